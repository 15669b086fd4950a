/*
 * Turns local broadcast events into AppEvent objects for the callback set through
 * setAppEventCallback. Each intent's event extra is parsed as JSON, and its event field is passed
 * on with the default next action.
 */
package com.dalnotix.onescan.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * BroadcastReceiver for processing notifications from Onescan ecosystem
 */
public class SDKEventMessageReceiver extends BroadcastReceiver
{
    private AppEventCallback _appEventCallback = null;

    public SDKEventMessageReceiver()
    {
    }

    /**
     * Sets the callback for events from the OnescanActivity
     * @param appEventCallback the new callback
     */
    public void setAppEventCallback(AppEventCallback appEventCallback)
    {
        _appEventCallback = appEventCallback;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // With no callback set, incoming events are dropped.
        if (_appEventCallback != null) {
            String resultMessage = intent.getStringExtra("event");
            try {
                // Malformed JSON or a missing event field raises JSONException, which is swallowed
                // so the event is skipped.
                String eventString = new JSONObject(resultMessage).getString("event");
                AppEvent appEvent = new AppEvent();
                appEvent.event = eventString;
                appEvent.nextAction = AppEvent.DEFAULT_ACTION;
                _appEventCallback.outcome(appEvent);
            } catch (JSONException e) {
            }
        }
    }
}
