// Stand-in for the payment SDK (com.belretia.sdk, a billing service no registry serves). It answers
// every call as failed unless a test has called CitrusClient.setServiceAvailable(true).
package com.belretia.sdk.payment;

import com.belretia.sdk.classes.Month;
import com.belretia.sdk.classes.Year;

public class CreditCardOption extends CardOption {
    public CreditCardOption(String cardHolderName, String cardNumber, String cardCVV, Month month, Year year) {
        super(cardHolderName, cardNumber, cardCVV, month, year);
    }
}
