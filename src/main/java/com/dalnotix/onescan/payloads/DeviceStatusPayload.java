/*
 * Wraps the device status message payload, keeping the status in the underlying JSON object as an
 * enum ordinal under the "Status" key and mapping it back to the enum and to a display string.
 */
package com.dalnotix.onescan.payloads;

import com.dalnotix.onescan.OnescanMessagePayloadItem;

public class DeviceStatusPayload extends OnescanMessagePayloadItem {

    public enum Status {
        DSUninitialised,
        DSReady,
        DSDisabledByPlatform
    }

    public DeviceStatusPayload() throws Exception {
        super("Onescan.DeviceStatus");
    }

    public Status getStatus() throws Exception {
        int statusAsInt = getAsJSONObject().getInt("Status");
        // The stored integer indexes the enum's declaration order, so a value outside 0..2 throws
        // ArrayIndexOutOfBoundsException and reordering the constants changes what stored numbers
        // mean.
        return Status.values()[statusAsInt];
    }

    public void setStatus(Status status) throws Exception {
        getAsJSONObject().put("Status", status.ordinal());
    }

    public String getStatusAsString() throws Exception {
        String s;

        switch (getStatus()) {
            case DSUninitialised:
                s = "Uninitialised";
                break;
            case DSReady:
                s = "Ready";
                break;
            case DSDisabledByPlatform:
                s = "DisabledByPlatform";
                break;
            default:
                s = "Unknown";
                break;
        }

        return s;
    }
}
