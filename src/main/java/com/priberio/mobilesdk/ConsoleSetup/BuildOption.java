package com.priberio.mobilesdk.ConsoleSetup;

/**
 * Holds named setup build flags as plain string constants.
 */
public class BuildOption {
    /**
     * Build flag for the setup, requests no automatic wifi
     */
    public static final String NO_AUTO_WIFI = "NO_AUTO_WIFI";
}
