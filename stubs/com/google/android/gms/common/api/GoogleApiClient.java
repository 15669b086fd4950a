// Stand-in for Google Play services (com.google.android.gms SafetyNet and GoogleApiClient): the
// served play-services-safetynet lacks this API and Play services cannot run on this host, so the
// client never connects and attestation answers unsuccessfully.
package com.google.android.gms.common.api;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    private final List<Api> apis;
    private boolean connected;

    private GoogleApiClient(List<Api> apis) {
        this.apis = apis;
    }

    /**
     * Play services are not installed here, so connecting fails with SERVICE_MISSING.
     */
    public ConnectionResult blockingConnect() {
        connected = false;
        return new ConnectionResult(ConnectionResult.SERVICE_MISSING);
    }

    public boolean isConnected() {
        return connected;
    }

    public static final class Builder {
        private final List<Api> apis = new ArrayList<>();

        /**
         * The context is ignored here, unlike Play services, which uses it to reach the Play
         * services app.
         */
        public Builder(Context context) {
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(apis);
        }
    }
}
