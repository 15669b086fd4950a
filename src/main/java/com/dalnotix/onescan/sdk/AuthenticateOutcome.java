package com.dalnotix.onescan.sdk;

import org.json.JSONObject;

/**
 * This class represents the outcome of an authentication attempt
 */
public class AuthenticateOutcome extends JsonResponse
{
    private boolean isAuthenticated;

    /**
     * Creates a new AuthenticateOutcome object
     * @param isAuthenticated Represents whether or not the device is authenticated
     * @param data JSON object containing the raw data returned from the PIN Challenge message
     */
    public AuthenticateOutcome(boolean isAuthenticated, JSONObject data)
    {
        super(data);
        this.isAuthenticated = isAuthenticated;
    }

    /** Getter methods **/
    /**
     * checks if the device is authenticated or not
     * @return Returns true if device is authenticated, otherwise false
     */
    public boolean isAuthenticated() { return isAuthenticated; }

    /**
     * gets the number of failed attempts
     * @return returns the number of failed PIN entry attempts on the device
     */
    public int retryCount()
    {
        // Null raw data and a missing FailedPINCount field both read as zero failed attempts.
        return rawData == null ? 0 : rawData.optInt("FailedPINCount");
    }

    /**
     * checks if the device is locked or not
     * @return Returns true if device is locked, otherwise false
     */
    public boolean isLocked()
    {
        // Locked only when DeviceStatus is exactly -2; null data or a missing field, which optInt
        // reads as 0, means not locked.
        return rawData != null && rawData.optInt("DeviceStatus") == -2;
    }
}
