package com.dalnotix.onescan.sdk;

import org.json.JSONObject;

/**
 * This class represents an Onescan register outcome
 */
public class RegisterOutcome extends JsonResponse
{
    /**
     * Onescan sets this from the reply key alone and passes null raw data, so getRawData returns
     * null.
     */
    private boolean isRegistered;

    /**
     * Constructs a new RegisterOutcome
     * @param isRegistered
     * @param data
     */
    public RegisterOutcome(boolean isRegistered, JSONObject data)
    {
        super(data);
        this.isRegistered = isRegistered;
    }

    /**
     * Returns a boolean representing whether or not a repository was registered
     * @return A boolean representing whether or not a repository was registered
     */
    public boolean isRegistered()
    {
        return this.isRegistered;
    }

}
