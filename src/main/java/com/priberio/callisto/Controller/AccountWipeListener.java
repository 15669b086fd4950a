package com.priberio.callisto.Controller;

/**
 * Listener interface for the result of an account wipe.
 */
public interface AccountWipeListener
{
    /**
     * Method to be called if wipe is completed
     */
    void onWipeCompleted();

    /**
     * Method to be called if wipe is failed
     */
    void onWipeFailed();
}
