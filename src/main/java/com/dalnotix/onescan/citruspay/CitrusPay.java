/*
 * Initialises the CitrusClient SDK singleton on a background thread. It passes the caller's four
 * sign-up and sign-in keys and secrets, together with the fixed VANITY value and the production
 * environment.
 */
package com.dalnotix.onescan.citruspay;

import com.belretia.sdk.CitrusClient;
import com.belretia.sdk.Environment;
import com.dalnotix.onescan.OnescanMessageBus;

public class CitrusPay {
    public final static String VANITY = "YOUR_CITRUS_VANITY";
    public static final Environment citrusEnv = Environment.PRODUCTION;



    public void initialise(final OnescanMessageBus messageBus, final String signUpKey, final String signUpSecret, final String signInKey, final String signInSecret) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    //This is the citrus PROD env

                    CitrusClient citrusClient = CitrusClient.getInstance(messageBus.getApplicationContext());
                    citrusClient.enableLog(true);
                    // This runs on the new thread, so initialise returns before init finishes. Any
                    // exception is caught here and not reported, so the caller cannot tell whether
                    // init succeeded.
                    citrusClient.init(signUpKey, signUpSecret, signInKey, signInSecret, VANITY, citrusEnv);
                } catch (Exception e) {

                }
            }
        }).start();
    }
}
