package com.priberio.callisto.Controller;

/**
 * Listener interface for the result of an authentication check.
 */
public interface OneScanAuthenticatedListener
{
    /**
     * Callback when the authentication check is completed
     * @param registered authentication status
     */
    void onIsAuthenticateCompleted(boolean registered);
}
