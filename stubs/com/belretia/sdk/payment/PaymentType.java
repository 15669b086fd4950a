// Stand-in for the payment SDK (com.belretia.sdk, a billing service no registry serves). It answers
// every call as failed unless a test has called CitrusClient.setServiceAvailable(true).
package com.belretia.sdk.payment;

import com.belretia.sdk.classes.Amount;
import com.belretia.sdk.classes.CitrusException;

public abstract class PaymentType {

    /**
     * Paying a bill from the wallet's cash balance.
     */
    public static class CitrusCash extends PaymentType {
        private final PaymentBill bill;

        public CitrusCash(PaymentBill bill) {
            this.bill = bill;
        }

        public PaymentBill getBill() {
            return bill;
        }
    }

    /**
     * Loading the wallet from a payment option. A card must be valid.
     */
    public static class LoadMoney extends PaymentType {
        private final Amount amount;

        public LoadMoney(Amount amount, String returnUrl, PaymentOption paymentOption) throws CitrusException {
            if (paymentOption instanceof CardOption && !((CardOption) paymentOption).isValid()) {
                throw new CitrusException("Invalid card details");
            }
            this.amount = amount;
        }

        public Amount getAmount() {
            return amount;
        }
    }
}
