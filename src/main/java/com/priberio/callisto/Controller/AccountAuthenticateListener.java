package com.priberio.callisto.Controller;

/**
 * Listener interface for the result of an account authentication.
 */
public interface AccountAuthenticateListener
{
    /**
     * Method to be called if account authentication is completed
     */
    void onAccountAuthenticateComplete();

    /**
     * Method to be called if account authentication is failed
     */
    void onAccountAuthenticateFailed();
}
