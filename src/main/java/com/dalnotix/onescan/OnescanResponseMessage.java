/*
 * Wraps a response JSON message so callers can count and read the entries of its optional "Errors"
 * array. Each entry is wrapped in an OnescanPlatformError, which reads the entry's "ErrorCode" and
 * "ErrorText" fields.
 */
package com.dalnotix.onescan;

import org.json.JSONException;
import org.json.JSONObject;

public class OnescanResponseMessage extends OnescanMessage
{
    public OnescanResponseMessage() throws JSONException
    {
        super();
    }

    public OnescanResponseMessage(String jsonMessage) throws JSONException
    {
        super(jsonMessage);
    }

    /**
     * A response with no "Errors" key counts as zero errors rather than throwing.
     */
    public int getErrorCount() throws Exception
    {
        //First need to determine whether the message contains an error object.
        int result = 0;
        if (getAsJSONObject().has("Errors"))
        {
            result = getAsJSONObject().getJSONArray("Errors").length();
        }

        return result;
    }
    /**
     * Throws JSONException if "Errors" is missing or the index falls outside 0 to getErrorCount()
     * - 1. Check the count first.
     */
    public OnescanPlatformError getError(int index) throws JSONException
    {
        OnescanPlatformError onescanPlatformError;

        JSONObject jsonErrorObject = getAsJSONObject().getJSONArray("Errors").getJSONObject(index);
        onescanPlatformError = new OnescanPlatformError(jsonErrorObject);

        return onescanPlatformError;
    }

    /**
     * An inner class with a private constructor, so instances come only from getError.
     */
    public class OnescanPlatformError
    {
        JSONObject root;

        private OnescanPlatformError(JSONObject jsonObject) throws JSONException
        {
            root = jsonObject;
        }
        public JSONObject getAsJsonObject()  { return root; }

        /**
         * Throws JSONException if the entry has no "ErrorCode" or it is not numeric.
         */
        public int getErrorCode() throws JSONException
        {
            return getAsJsonObject().getInt("ErrorCode");
        }

        public String getErrorText() throws JSONException
        {
            return getAsJsonObject().getString("ErrorText");
        }

    }

}
