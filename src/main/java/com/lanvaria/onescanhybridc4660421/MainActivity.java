/*
 * Cordova activity that, after the base setup, loads the launchUrl inherited from CordovaActivity.
 */
package com.lanvaria.onescanhybridc4660421;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

public class MainActivity extends CordovaActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        loadUrl(launchUrl);
    }
}
