/*
 * Collects string parameters for a subclass and serialises them onto a launch string. Subclasses
 * store values through setParameter, and appendLaunchParameters appends each one as
 * key=encodedValue.
 */
package com.dalnotix.onescan.sdk;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * This class provides utilities for generating the parameter set for initiating a call on Onescan.
 */

public abstract class ParameterSet
{
    /**
     * HashMap iteration order is unspecified, so the order of parameters in the output is not
     * fixed.
     */
    private Map<String, String> parameters;
    public ParameterSet()
    {
        parameters = new HashMap<String, String>();
    }

    public String appendLaunchParameters(String actionParams)
    {
        StringBuffer params = new StringBuffer(actionParams);
        for(Map.Entry< String, String > param:parameters.entrySet() ){
            // Adds '&' only when something precedes it: an empty prefix with url=x gives url=x,
            // while action=beginProcess gives action=beginProcess&url=x.
            if (params.length() > 0) params.append('&');
            params.append(param.getKey());
            params.append('=');
            try {
                // Values are URL-encoded but keys are not, so a space in a value becomes '+'.
                params.append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
            catch (UnsupportedEncodingException uee)//should not happen but just in case
            {
                params.append(param.getValue());
            }
        }
        return  params.toString();
    }

    protected void setParameter(String key, String value)
    {
        parameters.put(key, value);
    }

    protected void setParameter(String key, boolean value)
    {
        parameters.put(key, value?"true":"false");
    }

    protected String getParameter(String key)
    {
        return parameters.get(key);
    }

}
