// Stand-in for the payment SDK (com.belretia.sdk, a billing service no registry serves). It answers
// every call as failed unless a test has called CitrusClient.setServiceAvailable(true).
package com.belretia.sdk.response;

public class PaymentResponse extends CitrusResponse {
    public PaymentResponse(String message, Status status) {
        super(message, status);
    }
}
