// Stand-in for Google Play services (com.google.android.gms SafetyNet and GoogleApiClient): the
// served play-services-safetynet lacks this API and Play services cannot run on this host, so the
// client never connects and attestation answers unsuccessfully.
package com.google.android.gms.common.api;

public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    /**
     * Returns the result given at construction at once, unlike Play services, where await blocks
     * until the call completes.
     */
    public R await() {
        return result;
    }
}
