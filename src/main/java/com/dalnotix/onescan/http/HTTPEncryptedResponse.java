package com.dalnotix.onescan.http;

import ObnoRix.Base.TElMemoryStream;

import okhttp3.Headers;

/**
 * <p>This is for a HTTPResponse that needs to deliver a TElMemoryStream instead of String.</p>
 *
 */
public class HTTPEncryptedResponse extends HTTPResponse {

    private TElMemoryStream encryptedResponse;

    public HTTPEncryptedResponse(final int responseCode, final TElMemoryStream responseMessage, Headers responseHeaders) {
        // The string body is a fixed placeholder; the real payload is only available from
        // getEncryptedResponse.
        super(responseCode, "encryptedMemoryStream", responseHeaders);
        this.encryptedResponse = responseMessage;
    }

    public TElMemoryStream getEncryptedResponse() {
        return encryptedResponse;
    }
}
