package com.dalnotix.onescan.sdk;

import org.json.JSONObject;

/**
 * This class provides utilities for handling JSON response data.
 */
public abstract class JsonResponse
{
    protected JSONObject rawData;

    /**
     * rawData may be null, since the Onescan handlers pass null for register and wipe outcomes.
     */
    public JsonResponse(JSONObject rawData)
    {
        this.rawData = rawData;
    }

    public JSONObject getRawData()
    {
        return rawData;
    }
}
