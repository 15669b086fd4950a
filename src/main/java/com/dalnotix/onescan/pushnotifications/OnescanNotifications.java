/*
 * Declares push-registration entry points, one taking an Android context and device id, the other
 * a message bus; both do nothing when called.
 */
package com.dalnotix.onescan.pushnotifications;

import android.content.Context;

import com.dalnotix.onescan.OnescanMessageBus;

public class OnescanNotifications {
    public void Register(Context appContext, String sDeviceID)
    {
    }
    public static class OnescanNotificationsClient {
        public static void Register(OnescanMessageBus thisBus) {
        }
    }
}
