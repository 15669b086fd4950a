/*
 * Collects registration fields into the inherited rawData through setValue, one key per setter, so
 * the fields can be set in any order. setValue prints and swallows any JSONException, so no setter
 * ever throws.
 */
package com.dalnotix.onescan.sdk;

import org.json.JSONException;

/**
 * This class represents the user data passed to the Onescan::register method
 */
public class RegisterOptions extends JsonRequest
{
    public RegisterOptions() {}

    public void setEmail(String email) { setValue("Email", email); }

    public void setFirstName(String firstName) { setValue("FirstName", firstName); }

    public void setLastName(String lastName) { setValue("LastName", lastName); }

    /**
     * The passphrase the PIN key pair is made with. It is used on the device only and never sent.
     */
    public void setPassPhrase(String passPhrase) { setValue("passPhrase", passPhrase); }

    /**
     * The version setters store the plain int under their key, not its string form.
     */
    public void setMarketingVersionAgreed(int version) { setValue("MarketingVersionAgreed", version); }

    public void setOfferedMarketingVersion(int version) { setValue("OfferedMarketingVersion", version); }

    public void setTermsVersion(int version) { setValue("TermsVersion", version); }

    /**
     * Shared by every setter so that the JSONException handling lives in one place.
     */
    private void setValue(String key, Object value)
    {
        try {
            rawData.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
