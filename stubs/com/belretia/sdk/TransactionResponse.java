// Stand-in for the payment SDK (com.belretia.sdk, a billing service no registry serves). It answers
// every call as failed unless a test has called CitrusClient.setServiceAvailable(true).
package com.belretia.sdk;

import com.belretia.sdk.response.CitrusResponse;

public class TransactionResponse extends CitrusResponse {
    private final String jsonResponse;

    public TransactionResponse(String message, Status status, String jsonResponse) {
        super(message, status);
        this.jsonResponse = jsonResponse;
    }

    public String getJsonResponse() {
        return jsonResponse;
    }
}
