/*
 * Typed accessors over the parameter set for the begin-process launch. Each setter stores its
 * value under a fixed key, so it appears as key=value in the string built by
 * appendLaunchParameters, and an unset getter returns null.
 */
package com.dalnotix.onescan.sdk;

/**
 * This class represents the options specific to the BeginProcess command
 */
public class BeginProcessOptions extends ParameterSet
{
    public String getUrl() { return getParameter("url"); }
    public void setUrl(String url) { setParameter("url", url); }

    public String getCode() { return getParameter("code"); }
    public void setCode(String code) { setParameter("code", code); }

    public String getCompanyKey() { return getParameter("companyKey"); }
    public void setCompanyKey(String companyKey) { setParameter("companyKey", companyKey); }

    public String getSku() { return getParameter("sku"); }
    public void setSku(String sku) { setParameter("sku", sku); }
}
