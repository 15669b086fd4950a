// Stand-in for Google Play services (com.google.android.gms SafetyNet and GoogleApiClient): the
// served play-services-safetynet lacks this API and Play services cannot run on this host, so the
// client never connects and attestation answers unsuccessfully.
package com.google.android.gms.safetynet;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class SafetyNet {
    public static final Api API = new Api("SafetyNet.API");

    /**
     * Attestation needs a connected client; an unconnected one gets API_NOT_CONNECTED and no JWS.
     */
    public static final SafetyNetApi SafetyNetApi = new SafetyNetApi() {
        @Override
        public PendingResult<AttestationResult> attest(final GoogleApiClient client, byte[] nonce) {
            return new PendingResult<AttestationResult>(new AttestationResult() {
                @Override
                public Status getStatus() {
                    return new Status(client.isConnected() ? Status.SUCCESS : Status.API_NOT_CONNECTED);
                }

                @Override
                public String getJwsResult() {
                    // Always null here, whatever the status, unlike Play services, which returns
                    // the signed attestation on success.
                    return null;
                }
            });
        }
    };

    private SafetyNet() {
    }
}
