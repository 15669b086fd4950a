package com.priberio.callisto.Controller;

/**
 * Listener interface for the result of an authentication check.
 */
public interface OneScanAuthenticatedListener
{
    /**
     * Callback when the authentication check is completed
     * @param authenticated authentication status
     */
    void onIsAuthenticateCompleted(boolean authenticated);
}
