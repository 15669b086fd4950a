// Stand-in for Google Play services (com.google.android.gms SafetyNet and GoogleApiClient): the
// served play-services-safetynet lacks this API and Play services cannot run on this host, so the
// client never connects and attestation answers unsuccessfully.
package com.google.android.gms.safetynet;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public interface SafetyNetApi {

    interface AttestationResult {
        Status getStatus();

        String getJwsResult();
    }

    PendingResult<AttestationResult> attest(GoogleApiClient client, byte[] nonce);
}
