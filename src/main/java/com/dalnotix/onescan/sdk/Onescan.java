package com.dalnotix.onescan.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.dalnotix.onescan.OnescanMessage;
import com.dalnotix.onescan.OnescanMessageBus;
import com.dalnotix.onescan.OnescanMessagePayloadItem;
import com.dalnotix.onescan.OnescanService;

import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class encapsulates the interaction with the Onescan service.
 */
public class Onescan
{
    private Context context;
    private Class<?> activityClass;
    private OnescanMessageBus onescanMessageBus;
    /**
     * Both receivers are registered once, in the constructor, and stay registered for the
     * singleton's lifetime.
     */
    private MessageReceiver onescanBroadcastReceiver = new MessageReceiver();
    private SDKEventMessageReceiver sdkEventMessageReceiver = new SDKEventMessageReceiver();
    /**
     * A single process-wide instance, created by getInstance under double-checked locking.
     */
    private static Onescan instance;

    /**
     * Replaces any earlier callback, since only one app event callback is held at a time.
     */
    public void registerForEvents(AppEventCallback appEventCallback)
    {
        sdkEventMessageReceiver.setAppEventCallback(appEventCallback);
        // The web app's SDK events reach the app through the bus (OnescanPlugin's fireSDKEvent).
        onescanMessageBus.setAppEventCallback(appEventCallback);
    }

    /**
     * Allowing custom resource strings to be set
     * @param lang The language of the strings
     * @param resourceStrings Mapping between keys and resource strings
     */
    public void setResourceStrings(String lang, Map<String, String> resourceStrings)
    {
        onescanMessageBus.setResourceStrings(lang, resourceStrings);
    }

    /**
     * Dismiss the Onescan activity(if open)
     */
    public void dissmissOnescan()
    {
        // OnescanActivity's dismiss listener handles this by ending native activities and
        // finishing itself.
        Intent msgIntent = new Intent("DismissOnescan");
        LocalBroadcastManager.getInstance(context).sendBroadcast(msgIntent);
    }

    /**
     * Constructs a new Onescan instance.
     * Applications obtain the instance through Onescan::getInstance.
     * @param context Application context
     * @param activityClass Activity class for starting a new activity
     */
    private Onescan(Context context, Class<?> activityClass)
    {
        // Keeps the application context so the singleton does not hold on to an activity that was
        // passed in.
        this.context = context.getApplicationContext();
        this.activityClass = activityClass;
        // A null activity class falls back to OnescanActivity.
        if (null == this.activityClass) {
           this.activityClass = OnescanActivity.class;
        }
        onescanMessageBus = OnescanMessageBus.getInstance(this.context);

        // register the messages handling
        LocalBroadcastManager.getInstance(context).registerReceiver(onescanBroadcastReceiver, new IntentFilter("OnescanEvent"));
        // These are local broadcasts, so replies and events must come from within this app's
        // process.
        LocalBroadcastManager.getInstance(context).registerReceiver(sdkEventMessageReceiver, new IntentFilter("OnescanSDKEvent"));
    }

    /**
     * This method returns the singleton instance of Onescan.
     * Call this method to get an instance of Onescan
     * @param context Application context
     */
    public static Onescan getInstance(Context context)
    {
        // The first caller's context fixes the instance, and later contexts are ignored.
        if (instance == null) {
             synchronized (Onescan.class) {
                 if (instance == null) {
                     instance = new Onescan(context);
                 }
             }
        }
        return instance;
    }

    /**
     * This method returns the singleton instance of Onescan.
     * Call this method to get an instance of Onescan
     * @param context Application context
     * @param activityClass Class derived from OnescanActivity
     */
    public static Onescan getInstance(Context context, Class<?> activityClass)
    {
        // Unlike the one-argument overload, this also replaces the activity class of an existing
        // instance, which affects every later launch.
        if (instance == null) {
            synchronized (Onescan.class) {
                if (instance == null) {
                    instance = new Onescan(context, activityClass);
                }
            }
        } else {
            // update the activity class of the existing instance
            instance.activityClass = (null != activityClass) ? activityClass : OnescanActivity.class;
        }
        return instance;
    }

    /**
     * Constructs a new Onescan instance.
     * Applications obtain the instance through Onescan::getInstance.
     * @param context Application context
     */
    private Onescan(Context context)
    {
        this(context, OnescanActivity.class);
    }

    /**
     * Provides Onescan with the tenant ID to use for localization of the strings.
     * @param tenantId The tenant ID to use for the localized strings
     */
    public void setTenantId(String tenantId) {
        onescanMessageBus.setTenantID(tenantId);
    }

    /**
     * Launches the Onescan activity with the given launch parameters
     */
    protected void LaunchOnescan(String actionParams)
    {
        Intent intent = new Intent(context, activityClass);
        // Null or empty parameters add no extra, so the activity loads its launch URL without a
        // query.
        if ( null != actionParams && actionParams.length() > 0 ) {
            intent.putExtra(OnescanActivity.ONESCAN_LAUNCH_PARAMETERS, actionParams);
        }
        // started from the application context, so a new task is required
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * This method starts the Onescan UI
     * @param startOptions An instance of StartOptions for configuring the instance of Onescan behaviour
     */
    public void StartOnescan(StartOptions startOptions)
    {
        // An empty prefix leaves only the option pairs, e.g. "forcePin=true".
        String params = startOptions.appendLaunchParameters("");
        LaunchOnescan(params);
    }

    /**
     * This method starts the Onescan UI and initialises the system
     * @param beginProcessOptions Required instance of BeginProcessOptions for configuring the instance of Onescan behaviour
     */
    public void beginProcess(BeginProcessOptions beginProcessOptions)
    {
        if (beginProcessOptions == null)
            throw new IllegalArgumentException("BeginProcess requires the beginProcessOptions parameter");

        // With url and code set, this gives e.g. "action=beginProcess&url=...&code=..."; the order
        // of the pairs follows the HashMap and is not fixed.
        String params = beginProcessOptions.appendLaunchParameters("action=beginProcess");
        LaunchOnescan(params);
    }

    /**
     * This method takes user to the settings page
     * When calling parameters are allowed to be optional.
     * @param showSettingsOptions Optional parameters either null or an instance of ShowSettingsOptions for configuring the instance of Onescan behaviour
     */
    public void showSettings(ShowSettingsOptions showSettingsOptions)
    {
        // Null options leave just "action=showSettings".
        String params = "action=showSettings";
        if (showSettingsOptions != null)
            params = showSettingsOptions.appendLaunchParameters(params);
        LaunchOnescan(params);
    }

    /**
     * This method shows the catalogues.
     * When calling parameters are allowed to be optional.
     * @param showCataloguesOptions Optional parameters either null or an instance of ShowCataloguesOptions for configuring the instance of Onescan behaviour.
     */

    public void showCatalogues(ShowCataloguesOptions showCataloguesOptions)
    {
        // Null options leave just "action=showCatalogues".
        String params = "action=showCatalogues";
        if (showCataloguesOptions != null)
            params = showCataloguesOptions.appendLaunchParameters(params);
        LaunchOnescan(params);
    }

    /**
     * This method returns OnescanStatus object
     */
    public OnescanStatus getStatus() throws OnescanException {
         try {
             // Answers synchronously, unlike authenticate, register and wipe, which reply through
             // callbacks.
             OnescanStatus onescanStatus = new OnescanStatus(onescanMessageBus.getDeviceStatus());
             return onescanStatus;
         }catch(JSONException e){
             throw new OnescanException("Unable to get device status", e);
         }
    }

    /**
     * This method attempts to authenticate the device with the supplied passphrase
     * @param authenticateOptions Options required for device authentication
     * @param authenticateCallback Callback receiving the outcome
     */
    public void authenticate(AuthenticateOptions authenticateOptions, AuthenticateCallback authenticateCallback) throws OnescanException
    {
        try {
            OnescanMessage onescanMessage = new OnescanMessage();
            onescanMessage.setProcessType("OnescanClient");
            onescanMessage.setMessageType("PINChallenge");
            OnescanMessagePayloadItem payloadItem = new OnescanMessagePayloadItem();
            payloadItem.setPayloadName("passphraseData");
            payloadItem.setPayloadObject(authenticateOptions.toJson());
            onescanMessage.addPayloadItem(payloadItem);
            // A random state per call routes the service's reply to this call's handler only.
            String onescanCallbackIntentMessage = "SDK:" + UUID.randomUUID().toString();
            // The handler is registered before the service is started, so a quick reply cannot
            // arrive before there is a handler to match it.
            onescanBroadcastReceiver.registerHandler(onescanCallbackIntentMessage, new AuthenticateMessageHandler(authenticateCallback));
            callOnescan(onescanMessage, onescanCallbackIntentMessage);
        } catch (Exception e) {
            // Any failure while building or sending the message is wrapped and thrown; the
            // callback is not invoked on this path.
            throw new OnescanException("Failed calling Onescan::authenticate", e);
        }
    }

    /**
     * This method attempts to register the user with the current device
     * @param registerOptions Options required for user registrations
     * @param registerCallback Callback receiving the outcome
     */
    public void register(RegisterOptions registerOptions, RegisterCallback registerCallback) throws OnescanException {
        try {
            OnescanMessage onescanMessage = new OnescanMessage();
            onescanMessage.setProcessType("OnescanClient");
            onescanMessage.setMessageType("RegisterUser");
            OnescanMessagePayloadItem payloadItem = new OnescanMessagePayloadItem();
            payloadItem.setPayloadName("UserData");
            payloadItem.setPayloadObject(registerOptions.toJson());
            onescanMessage.addPayloadItem(payloadItem);
            String onescanCallbackIntentMessage = "SDK:" + UUID.randomUUID().toString();
            onescanBroadcastReceiver.registerHandler(onescanCallbackIntentMessage, new RegisterMessageHandler(registerCallback));
            callOnescan(onescanMessage, onescanCallbackIntentMessage);
        } catch (Exception e) {
            throw new OnescanException("Failed calling Onescan::register", e);
        }
    }

    /**
     * This method attempts to wipe the device
     * @param wipeCallback Callback receiving the outcome
     */
    public void wipe(WipeCallback wipeCallback) throws OnescanException
    {
        try {
            OnescanMessage onescanMessage = new OnescanMessage();
            onescanMessage.setProcessType("OnescanClient");
            onescanMessage.setMessageType("WipeDevice");
            // WipeDevice carries no payload, unlike PINChallenge and RegisterUser.
            String onescanCallbackIntentMessage = "SDK:" + UUID.randomUUID().toString();
            onescanBroadcastReceiver.registerHandler(onescanCallbackIntentMessage, new WipeMessageHandler(wipeCallback));
            callOnescan(onescanMessage, onescanCallbackIntentMessage);
        } catch (Exception e) {
            throw new OnescanException("Failed calling Onescan::wipe", e);
        }
    }

    /**
     * Helper method for dispatching OnescanMessages to and receiving from Onescan.
     * @param onescanMessage The outgoing OnescanMessage to dispatch to Onescan.
     * @param intentMessage The state used to route the response to its handler.
     */
    private void callOnescan(OnescanMessage onescanMessage, String intentMessage) throws Exception
    {
        Intent msgIntent = new Intent(context, OnescanService.class);
        try {
            onescanMessage.stringifyPayloads();
            msgIntent.setAction("handleMessage");
            msgIntent.putExtra("message", onescanMessage.getAsJson());
            // This must equal the key registered with MessageReceiver, or the reply reaches no
            // handler.
            msgIntent.putExtra("extraState", intentMessage);
            context.startService(msgIntent);
        }
        catch (Exception ex)
        {
            throw ex;
        }
    }

    /**
     * A successful reply counts as registered only when its key is RegisterUserOutcomeGood; any
     * other key gives false, with null raw data.
     */
    private class RegisterMessageHandler implements OnescanMessageCallback
    {
        private RegisterCallback registerCallback;

        public RegisterMessageHandler(RegisterCallback callback)
        {
            registerCallback = callback;
        }

        @Override
        public void handleOnescanResponse(OnescanMessage message) throws JSONException
        {
            // The key is compared ignoring case.
            Boolean isRegistered = "OnescanClient:RegisterUserOutcomeGood".equalsIgnoreCase(message.getMessageKey());

            RegisterOutcome outcome = new RegisterOutcome(isRegistered, null);
            registerCallback.outcome(outcome);
        }

        @Override
        public void handleExceptionResponse(Throwable e)
        {
            registerCallback.error(null, e);
        }

        @Override
        public void handleOnescanFailedResponse(OnescanMessage message)
        {
            registerCallback.error(message, null);
        }
    }

    private class WipeMessageHandler implements OnescanMessageCallback
    {
        private WipeCallback wipeCallback;

        public WipeMessageHandler(WipeCallback callback)
        {
            wipeCallback = callback;
        }

        @Override
        public void handleOnescanResponse(OnescanMessage message) throws JSONException
        {
            // True only for the DeviceProcess:WipeDevice key, compared ignoring case; any other
            // key gives false.
            Boolean didGetWipe = "DeviceProcess:WipeDevice".equalsIgnoreCase(message.getMessageKey());

            WipeOutcome outcome = new WipeOutcome(didGetWipe, null);
            wipeCallback.outcome(outcome);
        }

        @Override
        public void handleExceptionResponse(Throwable e)
        {
            wipeCallback.error(null, e);
        }

        @Override
        public void handleOnescanFailedResponse(OnescanMessage message)
        {
            wipeCallback.error(message, null);
        }
        public void  setAppEventCallback(AppEventCallback appEventCallback)
        {
            sdkEventMessageReceiver.setAppEventCallback(appEventCallback);
        }
    }

    private class AuthenticateMessageHandler implements OnescanMessageCallback
    {
        private AuthenticateCallback authenticateCallback;

        public AuthenticateMessageHandler(AuthenticateCallback callback) {
            authenticateCallback = callback;
        }

        @Override
        public void handleOnescanResponse(OnescanMessage message) throws JSONException
        {
            OnescanMessagePayloadItem returnPayload = null;

            // The first payload item, if any, becomes the outcome's raw data; with no items,
            // retryCount is 0 and isLocked is false.
            if (message.getPayloadItemCount() > 0) {
                returnPayload = message.getPayloadItemForIndex(0);
            }

            Boolean isAuthenticated = "OnescanClient:PINChallengeOutcomeGood".equalsIgnoreCase(message.getMessageKey());
            JSONObject returnPayloadObject = returnPayload != null ? returnPayload.getPayloadObject() : null;
            AuthenticateOutcome outcome = new AuthenticateOutcome(isAuthenticated, returnPayloadObject);

            authenticateCallback.outcome(outcome);
        }

        @Override
        public void handleExceptionResponse(Throwable e)
        {
            authenticateCallback.error(null, e);
        }

        @Override
        public void handleOnescanFailedResponse(OnescanMessage message)
        {
            // Failed replies pass the message with a null exception, and exception paths pass the
            // reverse.
            authenticateCallback.error(message, null);
        }
    }
}
