// Stand-in for Google Play services (com.google.android.gms SafetyNet and GoogleApiClient): the
// served play-services-safetynet lacks this API and Play services cannot run on this host, so the
// client never connects and attestation answers unsuccessfully.
package com.google.android.gms.common.api;

public final class Status {
    public static final int SUCCESS = 0;
    public static final int API_NOT_CONNECTED = 17;

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean isSuccess() {
        // Only 0 counts as success here, unlike Play services, where negative codes also do.
        return statusCode == SUCCESS;
    }
}
