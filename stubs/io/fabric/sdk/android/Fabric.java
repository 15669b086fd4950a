// Stand-in for the Fabric SDK entry point (io.fabric.sdk.android), which no registry serves. It
// starts no kit: crash reporting is an outside service.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static Fabric with(Context context, Kit... kits) {
        // Returns a new object on every call, unlike Fabric, which keeps one shared instance.
        return new Fabric();
    }
}
