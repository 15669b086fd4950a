/*
 * Receives one routed response as a successful message, a failed message, or an exception raised
 * while handling it.
 */
package com.dalnotix.onescan.sdk;

import com.dalnotix.onescan.OnescanMessage;

import org.json.JSONException;

public interface OnescanMessageCallback
{
    public void handleOnescanResponse(OnescanMessage message) throws JSONException;
    public void handleExceptionResponse(Throwable exception);
    public void handleOnescanFailedResponse(OnescanMessage message);
}
