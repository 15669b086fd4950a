// Stand-in for Google Play services (com.google.android.gms SafetyNet and GoogleApiClient): the
// served play-services-safetynet lacks this API and Play services cannot run on this host, so the
// client never connects and attestation answers unsuccessfully.
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;

    private final int statusCode;

    public ConnectionResult(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getErrorCode() {
        return statusCode;
    }

    public boolean isSuccess() {
        return statusCode == SUCCESS;
    }
}
