package com.priberio.callisto.Controller;

/**
 * Listener interface for the result of a registration check.
 */
public interface OneScanRegisteredListener
{
    /**
     * Callback when isRegistered is completed
     * @param registered registration status
     */
    void onIsRegisterCompleted(boolean registered);
}
