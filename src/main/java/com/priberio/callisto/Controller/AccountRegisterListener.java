package com.priberio.callisto.Controller;

/**
 * Listener interface for the result of an account registration.
 */
public interface AccountRegisterListener
{
    /**
     * Method to be called if account registration is completed
     */
    void onAccountRegistrationComplete();

    /**
     * Method to be called if account registration is failed
     */
    void onAccountRegistrationFailed();
}
