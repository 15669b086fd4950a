// Stand-in for the payment SDK (com.belretia.sdk, a billing service no registry serves). It answers
// every call as failed unless a test has called CitrusClient.setServiceAvailable(true).
package com.belretia.sdk.classes;

public class Amount {
    private final String value;
    private final String currency;

    public Amount(String value, String currency) {
        this.value = value;
        this.currency = currency;
    }

    public String getValue() {
        return value;
    }

    public String getCurrency() {
        return currency;
    }
}
