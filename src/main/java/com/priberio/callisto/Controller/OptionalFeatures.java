package com.priberio.callisto.Controller;

import android.content.Context;
import android.util.Log;

import com.dalnotix.onescan.OnescanMessage;
import com.dalnotix.onescan.sdk.AppEvent;
import com.dalnotix.onescan.sdk.AppEventCallback;
import com.dalnotix.onescan.sdk.AuthenticateCallback;
import com.dalnotix.onescan.sdk.AuthenticateOptions;
import com.dalnotix.onescan.sdk.AuthenticateOutcome;
import com.dalnotix.onescan.sdk.BeginProcessOptions;
import com.dalnotix.onescan.sdk.Onescan;
import com.dalnotix.onescan.sdk.OnescanException;
import com.dalnotix.onescan.sdk.OnescanStatus;
import com.dalnotix.onescan.sdk.RegisterCallback;
import com.dalnotix.onescan.sdk.RegisterOptions;
import com.dalnotix.onescan.sdk.RegisterOutcome;
import com.dalnotix.onescan.sdk.WipeCallback;
import com.dalnotix.onescan.sdk.WipeOutcome;

/**
 * This class provides optional OneScan features on top of the core functionalities.
 */
class OptionalFeatures {

    //One scan related implementation
    private static final String ONESCAN_TENNANT_ID = "YOUR_ONESCAN_TENANT_ID";
    /**
     * Shared by every worker thread below; it is only read or created inside the synchronized
     * getInstance, under the class lock.
     */
    private static Onescan sOneScan = null;


    /**
     * Returns a onescan instance from the singleton
     * @param context Data passed by the application
     * @return Onescan object of the Onescan singleton
     */
    private static synchronized Onescan getInstance(Context context) {
        // Created lazily on first use. The class lock stops two worker threads from each creating
        // an instance, and the tenant ID is set only once, at creation.
        if (sOneScan == null) {
            sOneScan = Onescan.getInstance(context, OnescanHostingActivity.class);
            sOneScan.setTenantId(ONESCAN_TENNANT_ID);
        }

        return sOneScan;
    }

    /**
     * Processes one scan encoded value.
     * @param context Data passed by the application
     * @param data Data passed by the application
     */
    static void processOneScan(final Context context,final String data) {
        //Do it in a background thread
        Thread oneScanProcessThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Every OneScan call in this class runs on a new worker thread, never on the
                // caller's thread. The instance is fetched there, so the lock is taken off the
                // caller's thread too.
                Onescan onescan = getInstance(context);
                //Start processing the code
                BeginProcessOptions processOptions = new BeginProcessOptions();
                processOptions.setCode(data);
                onescan.beginProcess(processOptions);

                //Register for OneScan events
                onescan.registerForEvents(new AppEventCallback() {

                    @Override
                    public void outcome(AppEvent appEvent) {
                        Log.i("ONESCAN","ONESCAN:"+appEvent.nextAction);
                    }

                    @Override
                    public void error(OnescanMessage onescanMessage, Throwable throwable) {

                    }
                });
            }
        });
        oneScanProcessThread.setName("processOneScan");
        oneScanProcessThread.start();
    }

    /**
     * Registers an account for OneScan
     * @param context Data passed by the application
     * @param firstName Data passed by the application
     * @param lastName Data passed by the application
     * @param accountId Data passed by the application
     * @param accountPassword Data passed by the application
     * @param listener Data passed by the application
     */
    static void registerOnescan(final Context context, final String firstName,final String lastName,
                                final String accountId, final String accountPassword,
                                final AccountRegisterListener listener) {

        final RegisterOptions options = new RegisterOptions();
        // The account ID is what is sent as the registration email.
        options.setEmail(accountId);

        options.setFirstName(firstName);
        options.setLastName(lastName);

        // Set the marketing version
        options.setMarketingVersionAgreed(-1);
        options.setOfferedMarketingVersion(0);

        // Set the terms version
        options.setTermsVersion(0);

        options.setPassPhrase(accountPassword);


        //Do it in a background thread
        Thread oneScanRegisterThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Onescan onescan = getInstance(context);

                //Start the registration process
                try {
                    // Every path except a positive outcome ends in onAccountRegistrationFailed: a
                    // negative outcome, a callback error or a thrown OnescanException. The
                    // listener is called without a null check, so it must not be null.
                    onescan.register(options, new RegisterCallback() {

                        @Override
                        public void outcome(RegisterOutcome registerOutcome) {
                            //success
                            if (registerOutcome.isRegistered() == true) {
                                listener.onAccountRegistrationComplete();
                            }
                            else {
                                listener.onAccountRegistrationFailed();
                            }
                        }

                        @Override
                        public void error(OnescanMessage onescanMessage, Throwable throwable) {
                            listener.onAccountRegistrationFailed();
                        }
                    });
                } catch (OnescanException e) {
                    e.printStackTrace();
                    // On this path the listener runs on the worker thread, so it may not be called
                    // on the UI thread.
                    listener.onAccountRegistrationFailed();
                }
            }
        });
        oneScanRegisterThread.setName("registerOneScan");
        oneScanRegisterThread.start();
    }

    /**
     * Authenticates an account for OneScan
     * @param context Data passed by the application
     * @param accountPassword Data passed by the application
     * @param listener Data passed by the application
     */
    static void authenticateOnescan(final Context context, final String accountPassword, final  AccountAuthenticateListener listener) {
        //Do it in a background thread
        Thread oneScanAuthenticateThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Onescan onescan = getInstance(context);

                //Start the authentication request
                AuthenticateOptions authenticateOptions = new AuthenticateOptions(accountPassword);
                // Same contract as registration: only an authenticated outcome reports success,
                // and the listener must not be null.
                try {
                    onescan.authenticate(authenticateOptions, new AuthenticateCallback() {
                        @Override
                        public void outcome(AuthenticateOutcome authenticateOutcome) {
                            //Success already authenticated
                            if (authenticateOutcome.isAuthenticated() == true) {
                                listener.onAccountAuthenticateComplete();
                            }
                            else {
                                listener.onAccountAuthenticateFailed();
                            }
                        }

                        @Override
                        public void error(OnescanMessage onescanMessage, Throwable throwable) {
                            listener.onAccountAuthenticateFailed();
                        }
                    });
                } catch (OnescanException e) {
                    e.printStackTrace();
                    listener.onAccountAuthenticateFailed();
                }
            }
        });
        oneScanAuthenticateThread.setName("authenticateOnescan");
        oneScanAuthenticateThread.start();
    }

    /**
     * Request to wipe device from the OneScan cloud
     * @param context Data passed by the application
     * @param listener Data passed by the application
     */
    static void wipeOnescan(final Context context, final AccountWipeListener listener) {
        //Do it in a background thread
        Thread oneScanDeviceWipeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Onescan onescan = getInstance(context);

                try {
                    // Unlike register and authenticate, the listener may be null here, so every
                    // path checks it before use.
                    onescan.wipe(new WipeCallback() {
                        @Override
                        public void outcome(WipeOutcome wipeOutcome) {
                            //successful if device wiped out
                            if (wipeOutcome.didWipe() == true) {
                                if (listener != null) {
                                    listener.onWipeCompleted();
                                }
                            }
                            else {
                                if (listener != null) {
                                    listener.onWipeFailed();
                                }
                            }
                        }

                        @Override
                        public void error(OnescanMessage onescanMessage, Throwable throwable) {
                            if (listener != null) {
                                listener.onWipeFailed();
                            }
                        }
                    });

                } catch (OnescanException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onWipeFailed();
                    }
                }
            }
        });
        oneScanDeviceWipeThread.setName("wipeOnescan");
        oneScanDeviceWipeThread.start();
    }

    /**
     * Tells whether OneScan is supported; always true
     * @return boolean Data to be returned by function
     */
    static boolean isOneScanSupported() {
        // No runtime check is made; callers always get true.
        return true;
    }

    /**
     * Checks if an account is registered with OneScan or not
     * @param context Data passed by the application
     * @param registeredListener Data passed by the application
     */
    static void isRegistered(final Context context, final OneScanRegisteredListener registeredListener) {
        //Do it in a background thread
        Thread oneScanStatusThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Onescan onescan = getInstance(context);

                //Request the status from OneScan
                OnescanStatus status = null;

                try {
                    // If getStatus throws, status stays null and the listener is never called for
                    // this request.
                    status = onescan.getStatus();
                } catch (OnescanException e) {
                    e.printStackTrace();
                }

                // The listener gets the registration flag as is; it runs on this worker thread,
                // not the UI thread.
                if (status != null) { //status not null
                    if (status.getIsRegistered() == true) {
                        registeredListener.onIsRegisterCompleted(true);
                    }
                    else {
                        registeredListener.onIsRegisterCompleted(false);
                    }
                }
            }
        });
        oneScanStatusThread.setName("isRegistered");
        oneScanStatusThread.start();
    }

    /**
     * Checks if an account is authenticated with OneScan
     * @param context Data passed by the application
     * @param authenticatedListener Data passed by the application
     */
    static void isAuthenticated(final Context context, final OneScanAuthenticatedListener authenticatedListener) {
        //Do it in a background thread
        Thread oneScanStatusThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Onescan onescan = getInstance(context);

                //Request the status from OneScan
                OnescanStatus status = null;

                try {
                    status = onescan.getStatus();
                } catch (OnescanException e) {
                    e.printStackTrace();
                }

                // Same rules as isRegistered: the listener is called only when a status was
                // obtained, and it runs on the worker thread.
                if (status != null) { //status not null
                    if (status.getIsAuthenticated() == true) {
                        authenticatedListener.onIsAuthenticateCompleted(true);
                    }
                    else {
                        authenticatedListener.onIsAuthenticateCompleted(false);
                    }
                }
            }
        });
        oneScanStatusThread.setName("isAuthenticated");
        oneScanStatusThread.start();
    }
}
