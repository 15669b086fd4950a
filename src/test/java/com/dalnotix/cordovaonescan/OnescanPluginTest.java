/*
 * Each test starts the shell activity that loads OnescanPlugin at startup and reads its appView
 * and plugin instance. It then calls plugin.execute with a JSON argument array and a Captured
 * callback, which records every PluginResult instead of sending it to JavaScript. Host traffic is
 * checked through OnescanTestSupport's hostMessage, find and payload. Native UI is checked through
 * Robolectric shadows: the scanner through intents started for result, the in-app browser through
 * the latest dialog. Several actions do nothing until handleMessage has registered its callback,
 * so most tests call it first.
 */
package com.dalnotix.cordovaonescan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dalnotix.onescan.OnescanMessageBus;
import com.dalnotix.onescan.OnescanTestSupport;
import com.lanvaria.onescan424121.MainActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Every OnescanPlugin action, called as the web view calls it, in the Cordova shell that loads
 * the plugin at start.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class OnescanPluginTest {

    private OnescanTestSupport support;
    private CordovaActivity activity;
    private CordovaWebView appView;
    private OnescanPlugin plugin;

    /**
     * A callback that keeps every result in arrival order. last reads the newest message and
     * throws when nothing has arrived yet.
     */
    static class Captured extends CallbackContext {
        final List<PluginResult> results = new ArrayList<>();

        Captured(CordovaWebView webView) {
            // The callback id is fixed because results never reach a web view.
            super("callback", webView);
        }

        @Override
        public void sendPluginResult(PluginResult pluginResult) {
            results.add(pluginResult);
        }

        String last() {
            return results.get(results.size() - 1).getMessage();
        }
    }

    @Before
    public void setUp() throws Exception {
        support = new OnescanTestSupport();
    }

    @After
    public void tearDown() {
        support.platform.stop();
    }

    /**
     * Must run before execute, because appView and plugin stay null until it has. A null intent
     * gives a plain launch; a VIEW intent supplies a launch URI.
     */
    private void start(Intent intent) throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        activity = controller.get();
        Field field = CordovaActivity.class.getDeclaredField("appView");
        field.setAccessible(true);
        appView = (CordovaWebView) field.get(activity);
        // The plugin is looked up by its registered service name; the cast fails if another class
        // is registered under it.
        plugin = (OnescanPlugin) appView.getPluginManager().getPlugin("OnescanPlugin");
    }

    /**
     * Arguments are put in the order given. A false return from execute fails the test with the
     * action as its message, so tests that expect a refusal call plugin.execute directly.
     */
    private Captured execute(String action, Object... args) throws Exception {
        Captured callback = new Captured(appView);
        JSONArray arguments = new JSONArray();
        for (Object arg : args) {
            arguments.put(arg);
        }
        assertTrue(action, plugin.execute(action, arguments, callback));
        return callback;
    }

    private Captured handleMessage() throws Exception {
        // Sends a WipeDevice message under callback id "js-1". The callback then stays registered
        // and receives later message bus events.
        return execute("handleMessage", "{\"ProcessType\":\"OnescanClient\",\"MessageType\":\"WipeDevice\",\"Payloads\":[]}", "js-1");
    }

    @Test
    public void handleMessageKeepsTheCallbackForBusEvents() throws Exception {
        start(null);
        final Captured events = handleMessage();
        // Bus events arrive asynchronously, so the test polls instead of reading the results at
        // once.
        support.waitFor(() -> !events.results.isEmpty());
        // Each event is a two-element array: the message JSON as a string, then the callback id it
        // was registered under.
        JSONArray event = new JSONArray(events.last());
        assertEquals("MessageBusLocked", new JSONObject(event.getString(0)).getString("MessageType"));
        assertEquals("js-1", event.getString(1));
        // keepCallback on the first result keeps the JavaScript callback alive for later events.
        assertTrue(events.results.get(0).getKeepCallback());
    }

    @Test
    public void deviceInfoAnalyticsAndNetworkStatus() throws Exception {
        start(null);
        // deviceInfo answers at once, with no handleMessage needed.
        assertFalse(new JSONObject(execute("deviceInfo").last()).getBoolean("HasRepository"));
        // analytics need the handleMessage callback first
        assertTrue(execute("getAnalyticsData").results.isEmpty());
        final Captured events = handleMessage();
        JSONObject analytics = new JSONObject(execute("getAnalyticsData").last());
        assertEquals(support.app.getPackageName(), analytics.getString("appID"));
        // The analytics ID is expected to be exactly 8 characters.
        assertEquals(8, analytics.getString("analyticsID").length());

        // The network status comes back as a host message, not on this action's callback.
        execute("requestNetworkStatus");
        support.hostMessage("OnescanClient:NetworkStatus");
        assertTrue(OnescanTestSupport.payload(support.find("OnescanClient:NetworkStatus"), 0).getBoolean("IsOnline"));
    }

    /**
     * Runs the scanner action, checks that it started OnescanScannerActivity for result, and
     * returns that intent so the test can feed a result back.
     */
    private Intent scan() throws Exception {
        execute("scanner", "{}");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(OnescanScannerActivity.class.getName(), started.intent.getComponent().getClassName());
        return started.intent;
    }

    @Test
    public void scannerResultIsSentToTheHost() throws Exception {
        start(null);
        handleMessage();
        Intent scanner = scan();
        // RESULT_SCANNED with a VisualCode extra becomes the first payload of
        // OnescanClient:InitiateProcess.
        shadowOf(activity).receiveResult(scanner, OnescanScannerActivity.RESULT_SCANNED, new Intent().putExtra("VisualCode", "VC-1"));
        assertEquals("VC-1", OnescanTestSupport.payload(support.hostMessage("OnescanClient:InitiateProcess"), 0).getString("VisualCode"));
    }

    @Test
    public void scannerCancelAndBackAreSentToTheHost() throws Exception {
        start(null);
        handleMessage();
        // Result code 0 with no data maps to ScannerCancelled, and RESULT_HARD_BACK to
        // ScannerCancelledHardBack. Each case starts its own scan, because each result consumes
        // the next started intent.
        shadowOf(activity).receiveResult(scan(), 0, null);
        support.hostMessage("OnescanClient:ScannerCancelled");
        shadowOf(activity).receiveResult(scan(), OnescanScannerActivity.RESULT_HARD_BACK, null);
        support.hostMessage("OnescanClient:ScannerCancelledHardBack");
    }

    @Test
    public void scannerGoingBackAnswersHardBack() throws Exception {
        // The scanner is launched on its own here, with no shell or plugin.
        ActivityController<OnescanScannerActivity> scanner = Robolectric.buildActivity(OnescanScannerActivity.class).setup();
        scanner.get().onBackPressed();
        assertEquals(OnescanScannerActivity.RESULT_HARD_BACK, shadowOf(scanner.get()).getResultCode());
        assertTrue(scanner.get().isFinishing());
    }

    @Test
    public void browserOpensAndClosesWithItsOptions() throws Exception {
        start(null);
        // The options carry a title, a processID and a subContext; the dialog shows only after the
        // looper has been idled.
        Captured opened = execute("openbrowser", "https://pay.example/3ds", "{\"title\":\"Verify\",\"processID\":\"p1\",\"subContext\":\"card\"}");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        execute("closebrowser");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // Closing sends an exit event on the opener's callback that carries the processID from the
        // open options.
        JSONObject exit = new JSONObject(opened.last());
        assertEquals("exit", exit.getString("type"));
        assertEquals("p1", exit.getString("processID"));

        // closeInAppBrowser closes without telling the web app
        Captured again = execute("openbrowser", "https://pay.example/3ds", "{}");
        shadowOf(Looper.getMainLooper()).idle();
        // The close request goes as a local broadcast on the OnescanEvent action with the
        // closeInAppBrowser extra.
        LocalBroadcastManager.getInstance(support.app).sendBroadcast(new Intent("OnescanEvent").putExtra("closeInAppBrowser", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The second opener's callback received nothing at all.
        assertTrue(again.results.isEmpty());
    }

    @Test
    public void browserOpenedAgainShowsTheNewPageUntilClosed() throws Exception {
        start(null);
        execute("openbrowser", "https://pay.example/3ds", "{}");
        // Opening while a browser is already showing leaves the latest dialog on screen and sends
        // nothing on the new callback yet.
        Captured second = execute("openbrowser", "https://pay.example/3ds2", "{}");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(second.results.isEmpty());

        execute("closebrowser");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void browserClosesOnReachingTheExitUrl() throws Exception {
        start(null);
        Captured opened = execute("openbrowser", "https://pay.example/3ds", "{\"exitRegex\":\".*/done.*\",\"onescancontext\":\"vault\"}");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The browser WebView is expected as the first child of the dialog's content view.
        WebView browser = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);

        // onPageStarted is called directly to stand in for a navigation. A URL that doesn't match
        // exitRegex only produces a loadstart event.
        shadowOf(browser).getWebViewClient().onPageStarted(browser, "https://pay.example/step2", null);
        assertEquals("loadstart", new JSONObject(opened.last()).getString("type"));
        shadowOf(browser).getWebViewClient().onPageStarted(browser, "https://pay.example/done?PaRes=1", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        JSONObject exit = new JSONObject(opened.last());
        assertEquals("https://pay.example/done?PaRes=1", exit.getString("url"));
        assertEquals("vault", exit.getString("onescancontext"));
    }

    @Test
    public void nativeActionsAreRefusedAfterDismiss() throws Exception {
        start(null);
        // Once preventNative is set, openbrowser returns false, while scanner is still accepted
        // but starts no activity.
        OnescanMessageBus.getInstance(support.app).setPreventNative(true);
        assertFalse(plugin.execute("openbrowser", new JSONArray().put("https://pay.example/").put("{}"), new Captured(appView)));
        execute("scanner", "{}");
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void sdkEventKillAndKeyActions() throws Exception {
        start(null);
        // fireSDKEvent answers synchronously; its message is read with getStrMessage and gives
        // NextAction 0.
        assertEquals(0, new JSONObject(execute("fireSDKEvent", "{\"event\":\"opened\"}").results.get(0).getStrMessage()).getInt("NextAction"));
        handleMessage();
        // The status is compared by ordinal, since getStatus returns an int.
        assertEquals(PluginResult.Status.OK.ordinal(), execute("killNativeActivities").results.get(0).getStatus());
        support.hostMessage("OnescanClient:KillNative");
        assertEquals(PluginResult.Status.OK.ordinal(), execute("keyPressed").results.get(0).getStatus());
        // For bleep and fireNativeWireTap, only acceptance by execute is checked.
        execute("bleep");
        execute("fireNativeWireTap", "tap");
        // An unknown action is refused with false.
        assertFalse(plugin.execute("unknown", new JSONArray(), new Captured(appView)));
    }

    @Test
    public void launchUriIsStartedAfterTheFirstEvent() throws Exception {
        // The launch URI is held back until the first handleMessage. Its id query value "7" then
        // becomes the SessionId of InitiateNoscanProcess.
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("onescan://scan?id=7")));
        assertEquals(null, support.find("OnescanClient:InitiateNoscanProcess"));
        handleMessage();
        assertEquals("7", OnescanTestSupport.payload(support.hostMessage("OnescanClient:InitiateNoscanProcess"), 0).getString("SessionId"));
        assertNotNull(activity);
    }
}
