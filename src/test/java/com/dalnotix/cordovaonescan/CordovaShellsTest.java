/*
 * Robolectric tests that build each Cordova shell activity, let the main looper run, and read the
 * URL its WebView last loaded through CordovaActivity's private appView field. A fresh
 * OnescanTestSupport is made before each test and its platform stopped after it. The last two
 * tests send Onescan's dismiss to the SDK hosting activity. They then check the message bus's
 * preventNative flag, which is set when a live activity hears the dismiss and stays false once
 * that activity has been destroyed.
 */
package com.dalnotix.cordovaonescan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.dalnotix.onescan.OnescanHostingActivity;
import com.dalnotix.onescan.OnescanMessageBus;
import com.dalnotix.onescan.OnescanTestSupport;
import com.dalnotix.onescan.WasMainActivity;
import com.dalnotix.onescan.sdk.Onescan;
import com.dalnotix.onescan.sdk.OnescanActivity;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * The Cordova shells start and load the web app's launch page.
 */
@RunWith(RobolectricTestRunner.class)
public class CordovaShellsTest {

    /**
     * Every shell is expected to load this page; the SDK activity adds its launch parameters as a
     * query string.
     */
    private static final String LAUNCH_URL = "https://localhost/index.html";

    private OnescanTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new OnescanTestSupport();
    }

    @After
    public void tearDown() {
        support.platform.stop();
    }

    /**
     * appView is read by reflection on CordovaActivity itself, so this works for any subclass. It
     * returns null when the shell never created a web view.
     */
    private static CordovaWebView appView(Activity activity) throws Exception {
        Field field = CordovaActivity.class.getDeclaredField("appView");
        field.setAccessible(true);
        return (CordovaWebView) field.get(activity);
    }

    private static String loadedUrl(Class<? extends CordovaActivity> shell, Intent intent) throws Exception {
        // setup drives the activity through create to resume, and the idle afterwards runs any
        // tasks posted during startup, so a load posted to the looper has happened before the URL
        // is read.
        CordovaActivity activity = Robolectric.buildActivity(shell, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The cast assumes the shell's engine view is an Android WebView.
        return shadowOf((WebView) appView(activity).getView()).getLastLoadedUrl();
    }

    @Test
    public void shellsLoadTheLaunchPage() throws Exception {
        // A null intent builds each shell with a default launch.
        assertEquals(LAUNCH_URL, loadedUrl(com.lanvaria.onescan424121.MainActivity.class, null));
        assertEquals(LAUNCH_URL, loadedUrl(com.lanvaria.onescanhybridc4660421.MainActivity.class, null));
        assertEquals(LAUNCH_URL, loadedUrl(WasMainActivity.class, null));
        // this one adds nothing to CordovaActivity, which loads nothing by itself
        CordovaActivity bare = Robolectric.buildActivity(OnescanCordovaActivity.class).setup().get();
        assertNull(appView(bare));
        assertFalse(bare.isFinishing());
    }

    @Test
    public void sdkActivityLoadsTheLaunchPageWithItsParameters() throws Exception {
        // The parameter string is appended after "?" unchanged: "action=beginProcess&code=42"
        // gives LAUNCH_URL + "?action=beginProcess&code=42".
        Intent intent = new Intent(support.app, OnescanHostingActivity.class).putExtra(OnescanActivity.ONESCAN_LAUNCH_PARAMETERS, "action=beginProcess&code=42");
        assertEquals(LAUNCH_URL + "?action=beginProcess&code=42", loadedUrl(OnescanHostingActivity.class, intent));
    }

    @Test
    public void dismissFinishesTheSdkActivity() throws Exception {
        Activity activity = Robolectric.buildActivity(OnescanHostingActivity.class).setup().get();
        // The dismiss reaches the activity through the main looper, so the looper is idled before
        // isFinishing is checked.
        Onescan.getInstance(support.app, OnescanHostingActivity.class).dissmissOnescan();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertTrue(OnescanMessageBus.getInstance(support.app).getPreventNative());
        // The dismiss is also expected to send OnescanClient:KillNative to the host.
        support.hostMessage("OnescanClient:KillNative");
    }

    @Test
    public void destroyedSdkActivityNoLongerHearsDismiss() throws Exception {
        // The activity is destroyed before the dismiss is sent, so nothing should set
        // preventNative.
        Robolectric.buildActivity(OnescanHostingActivity.class).setup().destroy();
        Onescan.getInstance(support.app, OnescanHostingActivity.class).dissmissOnescan();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(OnescanMessageBus.getInstance(support.app).getPreventNative());
    }
}
