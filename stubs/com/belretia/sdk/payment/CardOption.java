// Stand-in for the payment SDK (com.belretia.sdk, a billing service no registry serves). It answers
// every call as failed unless a test has called CitrusClient.setServiceAvailable(true).
package com.belretia.sdk.payment;

import com.belretia.sdk.classes.Month;
import com.belretia.sdk.classes.Year;

public abstract class CardOption extends PaymentOption {
    private final String cardHolderName;
    private final String cardNumber;
    private String cardCVV;
    private final Month month;
    private final Year year;
    private String nickName = "";

    protected CardOption(String cardHolderName, String cardNumber, String cardCVV, Month month, Year year) {
        this.cardHolderName = cardHolderName;
        this.cardNumber = cardNumber;
        this.cardCVV = cardCVV;
        this.month = month;
        this.year = year;
    }

    public void setCardCVV(String cardCVV) {
        this.cardCVV = cardCVV;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /**
     * The nickname, or the card's last four digits when it has none.
     */
    @Override
    public String getName() {
        if (nickName != null && nickName.length() > 0) {
            return nickName;
        }
        return "XXXX" + cardNumber.substring(Math.max(0, cardNumber.length() - 4));
    }

    /**
     * A Luhn-valid number, a three- or four-digit CVV and a valid expiry month and year.
     */
    public boolean isValid() {
        if (cardNumber == null || !cardNumber.matches("[0-9]{12,19}") || cardCVV == null || !cardCVV.matches("[0-9]{3,4}")
                || month == null || year == null) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < cardNumber.length(); i++) {
            int digit = cardNumber.charAt(cardNumber.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }
}
