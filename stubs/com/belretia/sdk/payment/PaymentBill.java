// Stand-in for the payment SDK (com.belretia.sdk, a billing service no registry serves). It answers
// every call as failed unless a test has called CitrusClient.setServiceAvailable(true).
package com.belretia.sdk.payment;

import com.belretia.sdk.classes.Amount;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A merchant's bill: {"amount":{"value":"10.00","currency":"INR"}}.
 */
public class PaymentBill {
    private final Amount amount;

    private PaymentBill(Amount amount) {
        this.amount = amount;
    }

    /**
     * Null when the text is not such a bill.
     */
    public static PaymentBill fromJSON(String json) {
        try {
            JSONObject bill = new JSONObject(json);
            JSONObject amount = bill.getJSONObject("amount");
            return new PaymentBill(new Amount(amount.getString("value"), amount.getString("currency")));
        } catch (JSONException e) {
            return null;
        }
    }

    public Amount getAmount() {
        return amount;
    }
}
