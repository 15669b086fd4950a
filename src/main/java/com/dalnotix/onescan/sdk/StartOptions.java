package com.dalnotix.onescan.sdk;

/**
 * This class represents the startup options passed to the Onescan::StartOnescan method
 */
public class StartOptions extends ParameterSet
{
    /**
     * Constructs a new StartOptions instance
     */
    public StartOptions() {}

    /**
     * Constructs a new StartOptions instance
     * @param forcePin A boolean indicating whether or not to prompt the user to reenter their PIN when the application is activated.
     */
    public StartOptions(boolean forcePin)
    {
        // Stored as the string "true" or "false", which gives the launch parameter "forcePin=true"
        // or "forcePin=false".
        setForcePin(forcePin);
    }

    /** Getter methods **/

    /**
     * Whether or not to prompt the user for their PIN when the application is activated.
     * @return "true" or "false" if set, otherwise null.
     */
    public String getForcePin() { return getParameter("forcePin"); }

    /**
     * Calling this again replaces the previous value, and without a call no forcePin parameter is
     * sent.
     */
    public void setForcePin(boolean forcePin) { setParameter("forcePin", forcePin); }
}
