/*
 * Runs the device startup handshake: the incoming message is passed to the platform, and the
 * platform's reply is checked, filled in and sent to the host. If the reply's single payload
 * carries a SafetyNet nonce, the device is attested through Google Play services and the signed
 * result goes back to the platform for a verdict. RootBeer root checks run only when attestation
 * has passed or was not asked for. Both outcomes add device details to the same payload, register
 * notifications, set up CitrusPay from platform-supplied keys and relabel the reply for the host.
 * A good environment also stores the platform PIN hash, while a bad one reports goodEnv false and
 * snPass.
 */
package com.dalnotix.onescan.messageprocessors;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Patterns;

import com.dalnotix.onescan.OnescanClient;
import com.dalnotix.onescan.OnescanLocale;
import com.dalnotix.onescan.OnescanMessage;
import com.dalnotix.onescan.OnescanMessageBus;
import com.dalnotix.onescan.OnescanMessagePayloadItem;
import com.dalnotix.onescan.citruspay.CitrusPay;
import com.dalnotix.onescan.pushnotifications.OnescanNotifications;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.scottyab.rootbeer.RootBeer;

import java.util.regex.Pattern;

import org.apache.cordova.LOG;
import org.json.JSONException;
import org.json.JSONObject;

// The main device startup request message processor. Interrogates the device and responds to the requestor with
// a device profile with which to set up the current device.
//
public class DeviceStartupRequestMessageProcessor extends AbstractMessageProcessor
{
    /**
     * The platform's reply overwrites the local onescanMessage, so processResponseMessage works on
     * the reply and never on the original request.
     */
    @Override
    public void processMessage(OnescanMessageBus onescanMessageBus, OnescanMessage onescanMessage) throws Exception
    {
        LOG.d("Citrus","START DEVICE HANDSHAKE");
        onescanMessage = OnescanClient.sendMessageToPlatform(onescanMessageBus, onescanMessage);
        LOG.d("Citrus","PROCESS DEVICE HANDSHAKE RESPONSE");
        processResponseMessage(onescanMessageBus, onescanMessage);
        LOG.d("Citrus","END DEVICE HANDSHAKE");
    }

    @Override
    public void processResponseMessage(OnescanMessageBus onescanMessageBus, OnescanMessage onescanMessage)
            throws Exception
    {
        // The base handling runs before any payload field is read or changed here.
        super.processResponseMessage(onescanMessageBus, onescanMessage);
        OnescanMessagePayloadItem payloadItem = null;
        JSONObject payloadObject = null;
        // snPass starts true, so when no nonce is asked for, or the reply does not hold exactly
        // one payload item, attestation counts as passed and only the root checks decide.
        boolean snPass = true;

            // Only a reply with exactly one payload item is inspected here; with any other count,
            // payloadItem and payloadObject stay null at this point.
            if (onescanMessage.getPayloadItemCount() == 1)
            {
                payloadItem = onescanMessage.getPayloadItemForIndex(0);
                payloadObject = payloadItem.getPayloadObject();

                //validate the device with google safety net attestation
                final String googleSafetynetNonceAsBase64URLWrap = payloadObject.optString("GoogleSafetynetNonce", "");
                // An absent nonce gives the optString default of the empty string, which means the
                // platform did not ask for attestation.
                if(!googleSafetynetNonceAsBase64URLWrap.equalsIgnoreCase("")) {
                    // Asked for, the attestation passes only when the platform confirms it.
                    snPass = false;
                    // The nonce arrives Base64 encoded and is decoded to the raw bytes that the
                    // attest call takes.
                    final byte[] nonce = Base64.decode(googleSafetynetNonceAsBase64URLWrap, Base64.DEFAULT);
                    GoogleApiClient gApiClient = new GoogleApiClient.Builder(onescanMessageBus.getApplicationContext())
                            .addApi(SafetyNet.API)
                            .build();
                    String packageName = onescanMessageBus.getApplicationContext().getPackageName();
                    // blockingConnect holds the calling thread until the connection attempt to
                    // Play services ends.
                    ConnectionResult cr = gApiClient.blockingConnect();
                    if (!cr.isSuccess()) {
                        //do nothing
                    }
                    // await() also blocks until the SafetyNet service answers with a status and,
                    // on success, a signed JWS string.
                    SafetyNetApi.AttestationResult result =
                            SafetyNet.SafetyNetApi.attest(gApiClient, nonce)
                                    .await();
                    Status status = result.getStatus();
                    // If the service call itself fails, snPass stays false and the environment is
                    // treated as bad without any root checks.
                    if (status.isSuccess()) {
                        // Indicates communication with the service was successful.
                        // The platform verifies the attestation result data.
                        final String jwt = result.getJwsResult();
                        OnescanMessage verifySNResultMessage = new OnescanMessage();
                        verifySNResultMessage.setProcessType("DeviceAuthority");
                        verifySNResultMessage.setMessageType("GSNResult");
                        JSONObject safetyNetData = new JSONObject();
                        safetyNetData.put("GoogleResponse", jwt);
                        OnescanMessagePayloadItem safetyNetDataPayloadItem = new OnescanMessagePayloadItem("SafetyNetData", safetyNetData);
                        verifySNResultMessage.addPayloadItem(safetyNetDataPayloadItem);
                        // The verdict comes from a second platform round trip on the
                        // DeviceAuthority process, and only a reply of message type GSNOK,
                        // compared case-insensitively, sets snPass; any other type leaves it
                        // false.
                        OnescanMessage response = OnescanClient.sendMessageToPlatform(onescanMessageBus, verifySNResultMessage);
                        if(response.getMessageType().equalsIgnoreCase("GSNOK")) {
                            snPass = true;
                        }
                    }
                }
            }




        // At this point badEnv is true exactly when attestation was requested and not confirmed.
        boolean badEnv = false;
        if(!snPass){
            badEnv = true;
        }
        //next look for root tools
        if(snPass) {
            // The root checks run only after attestation passed, so a device that failed
            // attestation skips them and stays bad.
            RootBeer rootBeer = new RootBeer(onescanMessageBus.getApplicationContext());
            boolean rootManagement = rootBeer.detectRootManagementApps();
            boolean potentiallyDangerousApps = rootBeer.detectPotentiallyDangerousApps();
            boolean suBinary = rootBeer.checkForBinary("su");
            boolean busyboxBinary = false;
            boolean dangerousProps = rootBeer.checkForDangerousProps();
            boolean rwPaths = rootBeer.checkForRWPaths();
            boolean testKeys = rootBeer.detectTestKeys();
            boolean suExists = rootBeer.checkSuExists();
            boolean rootNative = rootBeer.checkForRootNative();

            // Every check must come back false for the environment to count as good; a single
            // finding, for example a su binary on the path, sets badEnv.
            if (snPass && !rootManagement && !potentiallyDangerousApps && !suBinary && !busyboxBinary && !dangerousProps
                    && !rwPaths && !testKeys && !suExists && !rootNative)
            {
                badEnv = false;
            }else{
                badEnv =true;
            }

        }
        // Both branches fill the reply in the same way. The good branch also requires exactly one
        // payload item and stores the platform PIN, while the bad branch adds goodEnv false and
        // snPass.
        if (!badEnv)
        {
            if (onescanMessage.getPayloadItemCount() == 1)
            {
                // The platform's own payload item is reused and renamed, so any fields the
                // platform returned travel to the host together with the device details added
                // below.
                payloadItem.setPayloadName("Onescan.DeviceStatus");

                boolean repositoryExists = onescanMessageBus.getRepository().repositoryExists(onescanMessageBus.getApplicationContext());
                payloadObject.put("HasRepository", repositoryExists);
				
				OnescanLocale locale = new OnescanLocale(onescanMessageBus.getApplicationContext());
                payloadObject.put("LocaleCountry", locale.getCountry());
                payloadObject.put("LocaleLanguage", locale.getLanguage());

                // readPhoneNumber can pass on null from the telephony service, and org.json's put
                // with a null value removes the key rather than storing null.
                payloadObject.put("ThisPhoneNumber", readPhoneNumber(onescanMessageBus));
                payloadObject.put("DefaultEmailAddress", readDefaultEmail(onescanMessageBus));
                payloadObject.put("NativeVersion", "2.2.10b");
                payloadObject.put("NativeBundle", "com.dalnotix.onescan");
                payloadObject.put("NativePlatform", "android");
                // Authorised is the inverse of the bus lock flag, so a locked bus reports false
                // here.
                payloadObject.put("Authorised", !onescanMessageBus.getIsLocked());
                payloadObject.put("ResourceStrings", onescanMessageBus.getResourceStringOverrides());

                payloadObject.put("enableNativeWiretap", onescanMessageBus.getEnableNativeWiretap());
                payloadObject.put("isEmbeddedOnescan", onescanMessageBus.isEmbedded());
                payloadObject.put("goodEnv", true);

                payloadItem.setPayloadObject(payloadObject);

                // Fails if the platform returned no device status.
                payloadObject.getInt("DeviceStatus");
                // Notification registration and payment setup come after the DeviceStatus check,
                // so a reply without DeviceStatus throws before either side effect happens.
                OnescanNotifications.OnescanNotificationsClient.Register(onescanMessageBus);
	            // A missing CitrusPay key is caught inside initialiseCitrusPay, so the startup
	            // reply is still sent.
	            initialiseCitrusPay(onescanMessageBus, payloadObject);

                // Store the platform PIN.
                //
                String platformPIN = payloadObject.optString("PlatformPINSHA256", "");
                // When PlatformPINSHA256 is absent, the empty string is stored under PlatformPIN.
                onescanMessageBus.getSecureState().putValue("PlatformPIN", platformPIN);

                // Send processed response back to host app.
                //
                onescanMessage.setProcessType("OnescanClient");
                // After relabelling, the host sees a DeviceStartup message from OnescanClient
                // whatever message type the platform replied with.
                onescanMessage.setMessageType("DeviceStartup");

                onescanMessageBus.sendToHost(onescanMessage);
            }
        }else{//not good env, send message back including tamper result
            // The bad-environment reply is built from payload item 0 of the platform's reply, the
            // same item the good branch uses.
            payloadItem = onescanMessage.getPayloadItemForIndex(0);
            payloadObject = payloadItem.getPayloadObject();

            payloadItem.setPayloadName("Onescan.DeviceStatus");
            boolean repositoryExists = onescanMessageBus.getRepository().repositoryExists(onescanMessageBus.getApplicationContext());
            payloadObject.put("HasRepository", repositoryExists);

            OnescanLocale locale = new OnescanLocale(onescanMessageBus.getApplicationContext());
            payloadObject.put("LocaleCountry", locale.getCountry());
            payloadObject.put("LocaleLanguage", locale.getLanguage());

            payloadObject.put("ThisPhoneNumber", readPhoneNumber(onescanMessageBus));
            payloadObject.put("DefaultEmailAddress", readDefaultEmail(onescanMessageBus));
            payloadObject.put("NativeVersion", "2.2.10");
            payloadObject.put("NativeBundle", "com.dalnotix.onescan");
            payloadObject.put("NativePlatform", "android");
            payloadObject.put("Authorised", !onescanMessageBus.getIsLocked());
            payloadObject.put("ResourceStrings", onescanMessageBus.getResourceStringOverrides());

            payloadObject.put("enableNativeWiretap", onescanMessageBus.getEnableNativeWiretap());
            payloadObject.put("isEmbeddedOnescan", onescanMessageBus.isEmbedded());
            payloadObject.put("goodEnv", false);
            // Together with goodEnv false, snPass lets the host tell the two failures apart: false
            // means attestation failed, and true means a root check fired.
            payloadObject.put("snPass", snPass);

            payloadItem.setPayloadObject(payloadObject);

            // Fails if the platform returned no device status.
            payloadObject.getInt("DeviceStatus");
            OnescanNotifications.OnescanNotificationsClient.Register(onescanMessageBus);
            initialiseCitrusPay(onescanMessageBus, payloadObject);

            // Send processed response back to host app.
            //
            onescanMessage.setProcessType("OnescanClient");
            onescanMessage.setMessageType("DeviceStartup");

            onescanMessageBus.sendToHost(onescanMessage);
        }

    }

	/**
	 * getString throws on the first missing key before initialise is called, so CitrusPay is then
	 * left uninitialised and only a stack trace is printed.
	 */
	private void initialiseCitrusPay(OnescanMessageBus onescanMessageBus, JSONObject parameters)
	{
		try {
			CitrusPay citrus = new CitrusPay();
			citrus.initialise(onescanMessageBus,
					parameters.getString("CitrusSignUpKey"),
					parameters.getString("CitrusSignUpSecret"),
					parameters.getString("CitrusSignInKey"),
					parameters.getString("CitrusSignInSecret"));
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
	}

    @Override
    public String processorType()
    {
        return "DeviceStartup";
    }


    /**
     * Returns the empty string when the telephony service is unavailable or the lookup throws, for
     * example without the phone-state permission; a null from getLine1Number is returned as is.
     */
    private String readPhoneNumber(OnescanMessageBus onescanMessageBus)
    {
        String phoneNumber = "";

        try
        {
            TelephonyManager tMgr = (TelephonyManager)onescanMessageBus.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (tMgr != null)
            {
                phoneNumber = tMgr.getLine1Number();
            }
        }
        catch(Exception e)
        {
            // Something went wrong, return empty string.
        }

        return phoneNumber;
    }

    /**
     * Goes through every account in device order and returns the first name matching the
     * platform's email pattern, or the empty string when none matches; an exception from
     * getAccounts is not caught and reaches the caller.
     */
    private String readDefaultEmail(OnescanMessageBus onescanMessageBus)
    {
        String email = "";

        Pattern emailPattern = Patterns.EMAIL_ADDRESS;

        Account[] accounts = AccountManager.get(onescanMessageBus.getApplicationContext()).getAccounts();
        for (Account account : accounts)
        {
            if (emailPattern.matcher(account.name).matches())
            {
                email = account.name;
                break;
            }
        }

        return email;
    }
}
