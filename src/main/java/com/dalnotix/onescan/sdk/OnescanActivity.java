/*
 * Hosts the Cordova web app launched by the SDK, appending the intent's launch parameters as a
 * query string to the configured start URL. On create it registers itself as the message bus's
 * inactivity hook and listens for a local dismiss broadcast. On destroy it clears that hook and
 * unregisters the listener.
 */
package com.dalnotix.onescan.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.dalnotix.onescan.InactivityHook;
import com.dalnotix.onescan.OnescanMessageBus;

import org.apache.cordova.CordovaActivity;

/**
 * This class implements the Activity that is launched when the application calls Onescan::StartOnescan.
 */

public class OnescanActivity extends CordovaActivity implements InactivityHook
{
    public static final String ONESCAN_LAUNCH_PARAMETERS = "OnescanLaunchParameters";
    private OnescanMessageBus messageBus;
    private BroadcastReceiver dismissReceiver = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        super.init();

        // hookTimeout must run first because it sets messageBus, which the dismiss receiver uses.
        hookTimeout();
        registerDismmissListener();

        String launchURL = this.launchUrl;
        Intent intent = getIntent();
        if( null != intent ){
            String startParam = intent.getStringExtra(ONESCAN_LAUNCH_PARAMETERS);
            if (startParam != null) {
                // With the extra forcePin=true, the page loads as launchUrl?forcePin=true.
                launchURL = this.launchUrl + '?' + startParam;
            }
        }
        // Load your application
        this.loadUrl(launchURL);
    }

    private void registerDismmissListener()
    {
         dismissReceiver = new BroadcastReceiver(){
             @Override
             public void onReceive(Context context, Intent intent) {
                 // Native activities are blocked and closed before this activity finishes.
                 messageBus.setPreventNative(true);
                 messageBus.killNativeActivities();
                 finish();
             }
         };
        LocalBroadcastManager.getInstance(this).registerReceiver(dismissReceiver, new IntentFilter("DismissOnescan"));
    }

    private void unregisterDismmissListener()
    {
        // Skips unregistering when no listener was ever created.
        if (dismissReceiver != null){
            LocalBroadcastManager.getInstance(this).unregisterReceiver(dismissReceiver);
        }
    }

    private void hookTimeout() {
        messageBus = OnescanMessageBus.getInstance(this);
        messageBus.setInactivityHook(this);
        messageBus.setPreventNative(false);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        messageBus = OnescanMessageBus.getInstance(this);
        // Clearing the hook stops the bus from calling back into this destroyed activity.
        messageBus.setInactivityHook(null);
        unregisterDismmissListener();
    }

    @Override
    public boolean onInactivity() {
        return true;
    }
}
