/*
 * Cordova plugin that links the web layer to native Onescan services. initialize records any
 * launch URI, registers a local broadcast receiver for "OnescanEvent", applies a tenant ID from
 * preferences to the shared message bus and sets up an in-app browser. execute dispatches
 * JavaScript actions by name. A "handleMessage" call stores its callback context, which is then
 * kept open to carry results that arrive as broadcasts. Scanner results return through
 * onActivityResult and are sent to the host as bus messages.
 */
package com.dalnotix.cordovaonescan;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Window;
import android.view.WindowManager;

import com.dalnotix.onescan.OnescanDevice;
import com.dalnotix.onescan.OnescanMessage;
import com.dalnotix.onescan.OnescanMessageBus;
import com.dalnotix.onescan.OnescanMessagePayloadItem;
import com.dalnotix.onescan.OnescanService;
import com.dalnotix.onescan.http.NoSSLv3Factory;
import com.dalnotix.onescan.inappbrowser.InAppBrowser;
import com.dalnotix.onescan.utils.LaunchUri;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnescanPlugin extends CordovaPlugin {
    /**
     * Set in initialize and used for the bus, broadcasts and service intents, so none of those
     * work before initialize has run.
     */
    private Context applicationContext;
    /**
     * Handles the openbrowser and closebrowser actions, and closes its dialog on a
     * closeInAppBrowser broadcast.
     */
    private InAppBrowser _inAppBrowser;
    /**
     * Launch details from the starting intent. They are held until the first event is delivered
     * through the stored context, then launched and cleared.
     */
    private LaunchUri _launchUri = null;

    /**
     * Context from the latest handleMessage call. Broadcast results are streamed through it, and
     * several actions do nothing until it is set.
     */
    private CallbackContext callbackContext = null;

    /**
     * Posted to the main looper because window flags are changed on the UI thread. FLAG_SECURE is
     * set on the Cordova activity's window and on the web view's activity window, and both are set
     * only when the latter window is non-null. The catch rethrows, so a failure such as a web view
     * context that is not an Activity surfaces on the main thread.
     */
    private void preventScreenGrab() {

         Handler mHandler = new Handler(Looper.getMainLooper());
         mHandler.post(new Runnable() {
             @Override
             public void run() {
                try {
                    Window w = cordova.getActivity().getWindow();
                    Activity a = (Activity)webView.getContext();
                    Window w2 =  a.getWindow();
                    if (w2 != null) {
                          w.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                        w2.setFlags(
                    WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
                   }
                } catch (Exception ex)
               {
                    throw ex;
               }
             }
         });
    }

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        // Order matters: applicationContext is assigned before registerListener and
        // ConfigureMessageBus, which both rely on it.
        super.initialize(cordova, webView);
        webView.getEngine().getView();
        NoSSLv3Factory.DisableSSL3ForTLS();
        applicationContext = cordova.getActivity().getApplicationContext();
        // Reads the activity's starting intent, so a start by URI is remembered until the first
        // event arrives.
        _launchUri = CheckForLaunchUri(cordova.getActivity().getIntent());

        registerListener();

        ConfigureMessageBus(webView);



        _inAppBrowser = new InAppBrowser();
       _inAppBrowser.initialize(cordova, webView);
        _inAppBrowser.cordova = cordova;
        _inAppBrowser.webView = webView;
    }

    /**
     * Reads the OnescanTenantId preference. When the preferences object or the value is missing,
     * the bus's tenant ID is left as it was.
     */
    private void ConfigureMessageBus(CordovaWebView webView)
    {
        OnescanMessageBus messageBus = OnescanMessageBus.getInstance(applicationContext);
        // look in preferences for tenantid
        CordovaPreferences prefs = webView.getPreferences();

        if (prefs != null)
        {
            String tentantId = prefs.getString("OnescanTenantId", null);
           if (tentantId != null){
               messageBus.setTenantID(tentantId);
           }
        }
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean executeResult = false;
        //check if prevent native
        OnescanMessageBus messageBus = OnescanMessageBus.getInstance(applicationContext);
        // When the bus prevents native work, this method blocks only openbrowser and closebrowser,
        // which then fall through to false. executeScan checks the flag itself.
        boolean preventNative = messageBus.getPreventNative();

        try {
            boolean canProceedNative = !preventNative;

            if (action.equals("bleep")) {
                executeResult = executeBleep(args, callbackContext);
            } else if (action.equals("handleMessage")) {
                this.callbackContext = callbackContext;    // flag to leave callback open

                executeResult = executeProcessMessage(args, callbackContext);

            } else if (action.equals("requestNetworkStatus")) {
                executeResult = executeRequestNetworkStatusMessage(args, callbackContext);
            } else if (action.equals("deviceInfo")) {
                executeResult = executeDeviceInfo(args, callbackContext);
            } else if (action.equals("getAnalyticsData")) {
                executeResult = executeGetAnalyticsData(args, callbackContext);
            } else if (action.equals("scanner")) {
                executeResult = executeScan(args, callbackContext);

            } else if (canProceedNative && action.equals("openbrowser")) {
                executeResult = _inAppBrowser.execute("open", args, callbackContext);
            } else if (canProceedNative && action.equals("closebrowser")) {
                executeResult = _inAppBrowser.execute("close", args, callbackContext);
            } else if (action.equals("fireNativeWireTap")) {
                executeResult = executeFireNativeWireTap(args, callbackContext);
            } else if (action.equals("fireSDKEvent")) {
                executeResult = executeFireSDKEvent(args, callbackContext);
            } else if (action.equals("killNativeActivities")) {
                executeResult = executeKillNativeActivities(args, callbackContext);

            } else if (action.equals("keyPressed")) {
                executeResult = executeKeyPresses(args, callbackContext);
            }
        } catch (Exception ex) {
            callbackContext.error(ex.getMessage());
        }

        return executeResult;
    }

    /**
     * Marking each result keep-callback keeps the JavaScript callback alive for later results.
     * Without it, Cordova releases the callback after the first result. If no handleMessage call
     * has stored a context, the result is dropped.
     */
    private void sendResultViaCallback(PluginResult result) {
        if (this.callbackContext != null) {
            result.setKeepCallback(true);
            callbackContext.sendPluginResult(result);
        }
    }

    /**
     * Returns null unless the intent carries a data URI. Otherwise LaunchUri.create builds the
     * details from the whole intent.
     */
    private LaunchUri CheckForLaunchUri(Intent intent) {
        // get & parse the launch uri
        Uri launchUri = intent.getData();
        LaunchUri luri = null;

        if (launchUri != null) {
            // we have a launch URI, so construct the launch details object
             luri = LaunchUri.create(intent);

        }
        return luri;
    }

    private void redirect(final String deploy_url) {
           // The page load is posted with runOnUiThread because the web view must be driven from
           // the UI thread.
           this.cordova.getActivity().runOnUiThread(new Runnable() {
               @Override
             public void run() {
              String _deploy_url = "/data/data/com.dalnotix.onescan/osrepository/newVersion/index.html";


                    webView.loadUrlIntoView("file://" + _deploy_url, true);
                }
            });
    }

    @Override
    public void onNewIntent(Intent intent) {
        // A URI on a new intent is launched at once, whereas the starting intent's URI waits for
        // the first delivered event.
        LaunchUri luri = CheckForLaunchUri(intent);
        if (luri != null) {
            luri.launch();
        }
    }

    /**
     * Forwards to onBroadcastReceive. It is registered in initialize for the "OnescanEvent" action
     * and removed by unregisterListener.
     */
    private BroadcastReceiver onescanBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onBroadcastReceive(context, intent);
        }
    };
    /**
     * Extras are checked in order: closeInAppBrowser, then redirectApp. Only when neither is
     * present are the onescanMessage and extraState strings passed on as an event.
     */
    private void onBroadcastReceive(Context context, Intent intent) {
        if (intent.hasExtra("closeInAppBrowser")) {
            _inAppBrowser.closeDialogNoMessage();
        } else if (intent.hasExtra("redirectApp")) {
            redirect(intent.getStringExtra("redirectApp"));
        } else {
            String json = intent.getStringExtra("onescanMessage");
            String extraState = intent.getStringExtra("extraState");

            try {
                fireOnescanEvent(json, extraState);
            } catch (JSONException e) {
                callbackContext.error(e.getMessage());
            }
        }
    }

    private void registerListener() {
        // LocalBroadcastManager delivers only broadcasts sent inside this app process.
        LocalBroadcastManager.getInstance(applicationContext).registerReceiver(onescanBroadcastReceiver,
                new IntentFilter("OnescanEvent"));
    }

    private void unregisterListener() {
        LocalBroadcastManager.getInstance(applicationContext).unregisterReceiver(onescanBroadcastReceiver);
    }

    /**
     * Like keyPressed and getAnalyticsData, this acts only after handleMessage has stored a
     * context, but it replies on this call's own context. It returns true either way.
     */
    private boolean executeKillNativeActivities(JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (this.callbackContext != null) {
            OnescanMessageBus messageBus = OnescanMessageBus.getInstance(applicationContext);
            messageBus.killNativeActivities();

            PluginResult result = new PluginResult(PluginResult.Status.OK);
            callbackContext.sendPluginResult(result);
        }
        return true;

    }

    private boolean executeKeyPresses(JSONArray args, CallbackContext callbackContext) throws JSONException{
        if (this.callbackContext != null) {
            OnescanMessageBus messageBus = OnescanMessageBus.getInstance(applicationContext);
            // Each key press from the web layer restarts the bus's inactivity timeout.
            messageBus.restartInactivityTimeout();

            PluginResult result = new PluginResult(PluginResult.Status.OK);
            callbackContext.sendPluginResult(result);
        }
        return true;
    }

    /**
     * Needs no prior handleMessage call; the bus's device status object is returned as the OK
     * result.
     */
    private boolean executeDeviceInfo(JSONArray args, CallbackContext callbackContext) throws JSONException {
        OnescanMessageBus messageBus = OnescanMessageBus.getInstance(applicationContext);
        JSONObject jsonObject = messageBus.getDeviceStatus();

        PluginResult result = new PluginResult(PluginResult.Status.OK, jsonObject);
        callbackContext.sendPluginResult(result);

        return true;
    }

    /**
     * Builds an object with analyticsID, tenantID, appID and appversion. appversion stays
     * "unknown" when the package info lookup throws.
     */
    private boolean executeGetAnalyticsData(JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (this.callbackContext != null) {
            OnescanMessageBus messageBus = OnescanMessageBus.getInstance(applicationContext);

            OnescanDevice device = new OnescanDevice(applicationContext);

            JSONObject data = new JSONObject();
            data.put("analyticsID", device.getDeviceId());
            data.put("tenantID", messageBus.getTenantID());
            String version = "unknown";
            try {
                PackageInfo pInfo = applicationContext.getPackageManager().getPackageInfo(applicationContext.getPackageName(), 0);
                version = pInfo.versionName;
            } catch (Exception ignored) {
            }
            String appID = applicationContext.getPackageName();
            data.put("appID", appID);
            data.put("appversion", version);

            PluginResult result = new PluginResult(PluginResult.Status.OK, data);
            callbackContext.sendPluginResult(result);
        }
        return true;
    }

    /**
     * Starts the scanner only when native work is allowed and a handleMessage context exists. The
     * first argument must parse as a JSON object, or the JSONException reaches execute and is
     * reported there. Passing this plugin with request code 1 routes the activity's result to
     * onActivityResult.
     */
    private boolean executeScan(JSONArray args, CallbackContext callbackContext) throws JSONException {

        boolean isRequestingNative = true;

        OnescanMessageBus messageBus = OnescanMessageBus.getInstance(applicationContext);
        if (messageBus.getPreventNative()) {
            isRequestingNative = false;
        }

        if (isRequestingNative) {

            if (this.callbackContext != null) {
                String jsonParams = args.getString(0);
                // validates the parameters as JSON
                new JSONObject(jsonParams);

                Context context = cordova.getActivity().getApplicationContext();

                Intent intent = new Intent(context, OnescanScannerActivity.class);
                cordova.startActivityForResult(this, intent, 1);
            }
        }
        return true;
    }

    private boolean executeStop(JSONArray args, CallbackContext callbackContext) throws JSONException {
        return true;
    }

    /**
     * The second argument is optional and becomes an empty string when absent. Nothing is sent on
     * the context here; results reach JavaScript later through fireOnescanEvent on the stored
     * context.
     */
    private boolean executeProcessMessage(JSONArray args, CallbackContext callbackContext) throws JSONException {
        String jsonMessage = args.getString(0);
        String extraState = "";

        if (args.length() > 1) {
            extraState = args.getString(1);
        }

        // start the OnescanService using the intent service;
        Intent msgIntent = new Intent(applicationContext, OnescanService.class);
        msgIntent.setAction("handleMessage");
        msgIntent.putExtra("message", jsonMessage);
        msgIntent.putExtra("extraState", extraState);

        applicationContext.startService(msgIntent);
        return true;
    }

    /**
     * Only starts OnescanService with the requestNetworkStatus action; no result is sent on this
     * call's context.
     */
    private boolean executeRequestNetworkStatusMessage(JSONArray args, CallbackContext callbackContext) throws JSONException {
        // start the OnescanService using the intent service;
        Intent msgIntent = new Intent(applicationContext, OnescanService.class);
        msgIntent.setAction("requestNetworkStatus");

        applicationContext.startService(msgIntent);
        return true;
    }

    private boolean executeBleep(JSONArray args, CallbackContext callbackContext) throws JSONException {

        return true;
    }

    private boolean executeFireNativeWireTap(JSONArray args, CallbackContext callbackContext) throws JSONException {

        return true;
    }

    /**
     * The first argument goes to the bus's ProcessSDKEvent, and its string result is returned to
     * JavaScript as an OK result.
     */
    private boolean executeFireSDKEvent(JSONArray args, CallbackContext callbackContext) throws JSONException {
        String eventData = args.getString(0);

        OnescanMessageBus messageBus = OnescanMessageBus.getInstance(applicationContext);

        String SDKEventResult = messageBus.ProcessSDKEvent(eventData);

        PluginResult result = new PluginResult(PluginResult.Status.OK, SDKEventResult);
        callbackContext.sendPluginResult(result);
        return true;
    }

    /**
     * Sends a two-element array, the message JSON string followed by extraState, as a kept-open
     * result. With no stored context nothing is sent and a pending launch URI stays pending.
     * Otherwise the launch URI fires after the first delivered event.
     */
    private void fireOnescanEvent(String jsonResponse, String extraState) throws JSONException {
        if (this.callbackContext != null) {

            JSONArray results = new JSONArray();
            results.put(jsonResponse);
            results.put(extraState);

            PluginResult result = new PluginResult(PluginResult.Status.OK, results);
            sendResultViaCallback(result);

            if (_launchUri != null) {
                _launchUri.launch();
                _launchUri = null; // only to be called once
            }
        }
    }

    private void fireScannerEvent(String jsonParams) {
        // Broadcasts the parameters locally under the "OnescanScanner" action for any receiver
        // registered for it.
        Intent intent = new Intent("OnescanScanner");
        intent.putExtra("jsonParams", jsonParams);

        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == OnescanScannerActivity.RESULT_SCANNED) {
                try {
                    OnescanMessageBus messageBus = OnescanMessageBus.getInstance(applicationContext);
                    OnescanMessage message = new OnescanMessage();
                    message.setProcessType("OnescanClient");
                    message.setMessageType("InitiateProcess");
                    OnescanMessagePayloadItem payloadItem = new OnescanMessagePayloadItem();
                    payloadItem.setPayloadName("CodeData");
                    JSONObject jsonObject = new JSONObject();
                    // A null result intent throws inside the try and is caught, so nothing is sent
                    // to the host.
                    if (data.hasExtra("VisualCode")) {
                        String VisualCode = data.getStringExtra("VisualCode");
                        jsonObject.put("VisualCode", VisualCode);
                    }
                    payloadItem.setPayloadObject(jsonObject);
                    message.addPayloadItem(payloadItem);

                    messageBus.sendToHost(message);


                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                try {
                    OnescanMessageBus messageBus = OnescanMessageBus.getInstance(applicationContext);
                    OnescanMessage message = new OnescanMessage();
                    message.setProcessType("OnescanClient");
                    message.setMessageType("ScannerCancelled");
                    messageBus.sendToHost(message);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Tested on its own after the scan and cancel branches; a hard-back result sends
            // "ScannerCancelledHardBack".
            if (resultCode == OnescanScannerActivity.RESULT_HARD_BACK) {
                try {
                    OnescanMessageBus messageBus = OnescanMessageBus.getInstance(applicationContext);
                    OnescanMessage message = new OnescanMessage();
                    message.setProcessType("OnescanClient");
                    message.setMessageType("ScannerCancelledHardBack");

                    messageBus.sendToHost(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A VisualCode extra takes precedence. Otherwise a data URI, if present, fills the object
     * through LaunchUri.buildCodeDataPayload. With neither, the object comes back empty, and a
     * failed JSON write leaves it partly filled.
     */
    private JSONObject buildCodeDataPayload(Intent intent) {
        JSONObject jsonObject = new JSONObject();
        try {
            if(intent.hasExtra("VisualCode")) {
                String VisualCode = intent.getStringExtra("VisualCode");
                jsonObject.put("VisualCode", VisualCode);
            } else {

                Uri launchUri = intent.getData();
                if (launchUri != null) {

                    LaunchUri luri = LaunchUri.create(launchUri);
                    luri.buildCodeDataPayload(jsonObject);
                }
            }
        } catch (JSONException e) {
                e.printStackTrace();
        }
        return jsonObject;
    }
}
