package com.dalnotix.onescan.sdk;

/**
 * The AppEvent class provides a representation for an event originating from the Onescan app.
 */

public class AppEvent
{
    /**
     * Values for nextAction; SDKEventMessageReceiver always sets DEFAULT_ACTION.
     */
    public static final int END_SESSION = 1;
    public static final int DEFAULT_ACTION = 0;

    public String event;
    public int nextAction;
}
