// Stand-in for the payment SDK (com.belretia.sdk, a billing service no registry serves). It answers
// every call as failed unless a test has called CitrusClient.setServiceAvailable(true).
package com.belretia.sdk.classes;

public class Month {
    private final int month;

    private Month(int month) {
        this.month = month;
    }

    /**
     * Null unless the text is a month number from 1 to 12.
     */
    public static Month getMonth(String month) {
        try {
            int value = Integer.parseInt(month.trim());
            return value >= 1 && value <= 12 ? new Month(value) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public int getValue() {
        return month;
    }
}
