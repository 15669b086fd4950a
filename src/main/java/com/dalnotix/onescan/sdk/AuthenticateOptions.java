/*
 * Puts the passphrase into the inherited rawData under the key passPhrase. A JSONException from
 * put is only printed, so construction never fails.
 */
package com.dalnotix.onescan.sdk;

import org.json.JSONException;

/**
 * This class represents the options passed to the Onescan::authenticate method
 */
public class AuthenticateOptions extends JsonRequest
{
    /**
     * Constructs a new AuthenticateOptions
     * @param passPhrase The passphrase the device's PIN key pair was made with
     */
    public AuthenticateOptions(String passPhrase)
    {
        try {
            rawData.put("passPhrase", passPhrase);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
