/*
 * Reads the application's configured locale once at construction and returns its language and
 * country codes as Locale reports them.
 */
package com.dalnotix.onescan;

import android.content.Context;

import java.util.Locale;

public class OnescanLocale {
	private Locale _locale;
    public OnescanLocale(Context applicationContext){
    	_locale = applicationContext.getResources().getConfiguration().locale;
    }
	public String getLanguage()
	{
		String language = _locale.getLanguage();
		return language;
	}
	public String getCountry()
	{
		String country = _locale.getCountry();
		return country;
	}
}
