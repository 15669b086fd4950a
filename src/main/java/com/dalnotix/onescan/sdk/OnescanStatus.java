package com.dalnotix.onescan.sdk;

import org.json.JSONObject;

/**
 * This class provides utilities for reading the status coming from Onescan. It extends the {@link JsonResponse} class.
 */
public class OnescanStatus extends JsonResponse{

    public OnescanStatus(JSONObject data){
        super(data);
    }

    /**
     * Missing fields read as an empty string or false, and the Boolean getters never return null.
     */
    public String getLocaleCountry() {
       return  rawData.optString("LocaleCountry");
    }
    public String getLocaleLanguage() {
        return  rawData.optString("LocaleLanguage");
    }
    public Boolean getIsAuthenticated(){
        return rawData.optBoolean("Authorised");
    }
    public Boolean getIsRegistered(){
        return  rawData.optBoolean("HasRepository");
    }

}
