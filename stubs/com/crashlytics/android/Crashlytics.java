// Stand-in for the Crashlytics crash-reporting kit (com.crashlytics.android:crashlytics), which no
// registry serves. Crash reporting is an outside service: these calls do nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    public static void setUserIdentifier(String identifier) {
    }

    public static void setString(String key, String value) {
    }

    public static void setInt(String key, int value) {
    }

    public static void log(String message) {
    }
}
