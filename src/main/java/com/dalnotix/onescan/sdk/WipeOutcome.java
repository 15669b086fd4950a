package com.dalnotix.onescan.sdk;

import org.json.JSONObject;

/**
 * This class represents an Onescan wipe outcome
 */
public class WipeOutcome extends JsonResponse
{
    /**
     * Onescan sets this from the reply key alone, and raw data is always null when Onescan builds
     * the outcome.
     */
    private boolean wiped;

    /**
     * Constructs a new WipeOutcome
     * @param wiped
     * @param data
     */
    public WipeOutcome(boolean wiped, JSONObject data)
    {
        super(data);
        this.wiped = wiped;
    }

    /**
     * Indicates whether or not the device was wiped as a result of this call.
     * @return A boolean indicating whether or not the device was wiped
     */
    public boolean didWipe()
    {
        return wiped;
    }
}
