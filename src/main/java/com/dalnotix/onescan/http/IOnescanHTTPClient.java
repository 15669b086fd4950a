/*
 * Contract for the HTTP transport: set redirect, certificate-pinning and basic-auth options first,
 * then send JSON, form or encrypted-stream POSTs, any of which may throw.
 */
package com.dalnotix.onescan.http;

import ObnoRix.Base.TElMemoryStream;

public interface IOnescanHTTPClient {
    void disallowRedirect(boolean disallowRedirect);
    void pinTo(String fingerprintSHA1);
    void setupBasicAuthentication(String username, String password);
    HTTPResponse makeJsonPost(String url, String jsonData) throws Exception;
    HTTPResponse makeFormPost(String url, String formData) throws Exception;
    HTTPEncryptedResponse makeEncryptedRequest(String url, TElMemoryStream encryptedMessage) throws Exception;
}
