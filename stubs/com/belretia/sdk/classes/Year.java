// Stand-in for the payment SDK (com.belretia.sdk, a billing service no registry serves). It answers
// every call as failed unless a test has called CitrusClient.setServiceAvailable(true).
package com.belretia.sdk.classes;

public class Year {
    private final int year;

    private Year(int year) {
        this.year = year;
    }

    /**
     * Null unless the text is a two- or four-digit year.
     */
    public static Year getYear(String year) {
        try {
            int value = Integer.parseInt(year.trim());
            if (value < 100) {
                value += 2000;
            }
            return value >= 2000 && value < 2100 ? new Year(value) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public int getValue() {
        return year;
    }
}
