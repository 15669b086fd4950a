package com.dalnotix.onescan.sdk;

import org.json.JSONObject;

/**
 * This class provides utilities for generating the JSON request message content.
 */
public class JsonRequest
{
    protected JSONObject rawData;

    public JsonRequest()
    {
        rawData = new JSONObject();
    }

    /**
     * Returns the held object itself, so changes made through it persist in this request.
     */
    public JSONObject toJson()
    {
        return rawData;
    }
}
