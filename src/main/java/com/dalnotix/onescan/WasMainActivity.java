/*
 * A Cordova activity that loads the configured launch URL once its base setup has run.
 */
package com.dalnotix.onescan;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

public class WasMainActivity extends CordovaActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        loadUrl(launchUrl);
    }
}
