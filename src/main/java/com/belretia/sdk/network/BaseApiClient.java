/*
 * Shared base for API clients. It holds the Android context, the environment and a session manager
 * fetched in the constructor, and it turns Volley errors into CitrusError objects delivered to a
 * Callback. handleError picks a message from the HTTP response body, the status code or the
 * error's cause, then routes it through notifyError, while notifySuccess hands results straight to
 * success. Subclasses supply getEndpoint and can read the login state and the session token.
 */
package com.belretia.sdk.network;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.belretia.sdk.Callback;
import com.belretia.sdk.Environment;
import com.belretia.sdk.response.CitrusError;
import com.belretia.sdk.response.CitrusResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for API clients with shared error and success notification.
 */

public abstract class BaseApiClient {

    protected final Context context;
    protected final Environment environment;
    protected SessionManager sessionManager;

    protected BaseApiClient(Context context, Environment environment) {
        this.context = context;
        this.environment = environment;
        // isLoggedIn and getToken both read through this manager, which comes from the
        // SessionManager singleton for the given context.
        sessionManager = SessionManager.getInstance(this.context);
    }

    /**
     * This method notifies the error to registered callbacks.
     */
    public <T> void handleError(Callback clientCallback, VolleyError error) {
        CitrusError citrusError;
        // A null callback returns at once without reading error. Otherwise error must be non-null,
        // since its response and message are read first.
        if (null != clientCallback) {

            final NetworkResponse networkResponse = error.networkResponse;
            final String errorMessage = error.getMessage();

            if (networkResponse != null) {
                final int responseStatusCode = networkResponse.statusCode;

                // A 500 status gets a fixed message and its body is never parsed. Every other
                // status has its body parsed as JSON.
                if (responseStatusCode == 500) {
                    citrusError = new CitrusError("Internal Server Error Occurred.", CitrusResponse.Status.FAILED);
                } else {
                    try {
                        String jsonResponse = new String(networkResponse.data);
                        JSONObject responseObject = new JSONObject(jsonResponse);
                        String message;

                        // optString returns an empty string for a missing key, so the checks fall
                        // through from error_description to errorMessage to the Volley message.
                        // For example, {"errorMessage":"Bad PIN"} gives "Bad PIN".
                        if (!TextUtils.isEmpty(responseObject.optString("error_description"))) {
                            message = responseObject.optString("error_description");
                        } else if (!TextUtils.isEmpty(responseObject.optString("errorMessage"))) {
                            message = responseObject.optString("errorMessage");

                        } else {
                            message = errorMessage;
                        }
                        citrusError = new CitrusError(message, CitrusResponse.Status.FAILED);
                    } catch (JSONException e) {
                        // A body that is not JSON falls back to the Volley message.
                        e.printStackTrace();
                        citrusError = new CitrusError(errorMessage, CitrusResponse.Status.FAILED);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any other failure, such as null response data, gets the generic message.
                        citrusError = new CitrusError("OOPS! Something Went Wrong!", CitrusResponse.Status.FAILED);
                    }
                }
                // The HTTP status is attached in every response branch, including 500.
                citrusError.setStatusCode(responseStatusCode);
            } else {

                // Without a response there is no status code, so the cause's message is used when
                // one exists.
                if (error.getCause() != null) {
                    citrusError = new CitrusError(error.getCause().getMessage(), CitrusResponse.Status.FAILED);
                } else {
                    citrusError = new CitrusError("OOPS! Something Went Wrong!", CitrusResponse.Status.FAILED);
                }
            }
            notifyError(clientCallback, citrusError);
        }
    }

    protected void notifyError(Callback clientCallback, CitrusError error) {
        if (null != clientCallback) {
            clientCallback.error(error);
        }
    }

    /**
     * This method notifies the response object to the registered callbacks.
     */
    public <T> void notifySuccess(final Callback clientCallback, final T citrusResponse) {
        if (null != clientCallback) {
            clientCallback.success(citrusResponse);
        }
    }

    protected boolean isLoggedIn() {
        return sessionManager.isLoggedIn();
    }

    /**
     * This method forces the client to provide an endpoint
     * that would be handled by the constructed API Client.
     */
    public abstract String getEndpoint();

    /**
     * Provides the current session token available.
     */
    protected String getToken() {
        return sessionManager.getToken();
    }
}
