/*
 * Base class for the MainActivity tests. Before each test it grants Bluetooth connect, starts a
 * console on loopback, joins the phone to HomeWiFi and posts a sticky battery state; after each
 * test it clears the connection state the app keeps in statics and threads. Subclasses call
 * storeConsole or startPortal before launch(), so files and proxy are in place when the activity
 * starts. They then drive the UI through scan, clickDrawer and touch and poll with the wait
 * helpers, which rerun their condition through Loopback.until. The helpers look views up on the
 * activity field, so they need launch() first.
 */
package com.priberio.callisto.Controller;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.priberio.Loopback;
import com.priberio.console.ConsoleStandIn;
import com.priberio.console.PortalStandIn;
import com.priberio.mobilesdk.BeaconBroadcastReceiver;
import com.priberio.mobilesdk.Utils;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Runs MainActivity as its host does, on Wi-Fi "HomeWiFi", with a console stand-in on loopback.
 */
public abstract class AppHarness {

    /**
     * PairingTest replaces this with a second console, so stopApp stops beacons on whichever one
     * is current.
     */
    protected ConsoleStandIn console;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected PortalStandIn portal;

    @Before
    public void startConsole() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.BLUETOOTH_CONNECT");
        console = Loopback.console();
        Loopback.joinWifi("HomeWiFi");
        // the system's sticky battery state: charging over USB, 80 %
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    /** A console paired in an earlier session, as connections.csv keeps it: id, SSID, address, port, colour, key. */
    protected void storeConsole(String ip, int port) throws Exception {
        // The console learns the same key the CSV row carries, so both sides hold it before
        // launch().
        console.addKnownDevice(console.pairingKey, "Phone");
        // The SSID field uses CSV quote doubling, so its value is HomeWiFi with its quote marks;
        // the key is written as hex.
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "connections.csv").toPath(),
                ("CAL1,\"\"\"HomeWiFi\"\"\"," + ip + "," + port + ",-16742021,"
                        + Utils.bytesToHex(console.pairingKey) + "\n").getBytes(StandardCharsets.UTF_8));
    }

    /** The portal stand-in serving ui, set as this machine's HTTP proxy (localhost stays direct). */
    protected void startPortal(String ui) throws Exception {
        portal = new PortalStandIn();
        portal.setUi(ui);
        // JVM-wide proxy properties read by HttpURLConnection; stopApp clears them when a portal
        // was started, so later tests connect directly.
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(portal.port()));
    }

    protected MainActivity launch() {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views exist for the helpers.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    protected String title() {
        return ((TextView) activity.findViewById(R.id.txt_Title)).getText().toString();
    }

    protected void waitForTitle(String title) throws InterruptedException {
        Loopback.until(() -> title.equals(title()));
    }

    /** The controller screen is up and shows the inflated skin. */
    protected void waitForController() throws InterruptedException {
        ViewGroup ui = activity.findViewById(R.id.ui_controller);
        // Ready only when visible, holding more than the overlay child, and with its last child
        // laid out at nonzero width, so a half-inflated skin does not pass.
        Loopback.until(() -> ui.getVisibility() == View.VISIBLE && ui.getChildCount() > 1
                && ui.getChildAt(ui.getChildCount() - 1).getWidth() > 0);
    }

    /** Pairs by the console's QR code, with the skin file the app downloads already in place. */
    protected void connectWithSkin(String skin) throws Exception {
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "controller-ui.xml").toPath(),
                skin.getBytes(StandardCharsets.UTF_8));
        launch();
        scan(console.connectQrCode("HomeWiFi"));
        waitForController();
    }

    /** The inflated skin's widgets, in skin order (after the corners overlay). */
    protected View widget(int index) {
        // Child 0 is the corners overlay, so skin widget i is child i + 1.
        return ((ViewGroup) activity.findViewById(R.id.ui_controller)).getChildAt(index + 1);
    }

    /** A finger on view v: the first point goes down, the others move, then it is lifted unless up is false. */
    protected static void touch(View v, boolean up, float... xy) {
        // xy must hold whole x,y pairs, at least one; with three pairs, one DOWN and two MOVE
        // events go out, all with event time 0.
        for (int i = 0; i < xy.length; i += 2) {
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
        }
        if (up) {
            // UP is sent at the last pair's point.
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
        }
    }

    protected void awaitConsole(String event) throws InterruptedException {
        // Matches the whole event string, for example "power 1 80".
        Loopback.until(() -> console.events().contains(event));
    }

    /** Taps item position of the side drawer (0 QR, 1 keyboard, 2 manage, 3 settings, then the console's). */
    protected void clickDrawer(int position) {
        ListView list = activity.findViewById(R.id.list_nav_drawer);
        // The row view is built from the adapter and clicked itself, so the row's own click
        // listener runs and the ListView's item listener is not called.
        list.getAdapter().getView(position, null, list).performClick();
    }

    /** What the camera's decoder hands on when it reads a QR code. */
    protected void scan(String text) throws Exception {
        Object barcodeView = activity.findViewById(R.id.barbode_scanner);
        // getDeclaredField looks only on the view's own class, so the callback must be declared
        // there; calling it hands the app a QR result without a camera.
        Field callback = barcodeView.getClass().getDeclaredField("callback");
        callback.setAccessible(true);
        ((BarcodeCallback) callback.get(barcodeView)).barcodeResult(
                new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null));
    }

    protected static void setStatic(String name, Object value) throws Exception {
        // Only MainActivity's static fields, hence the null target in set.
        Field f = MainActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * The app keeps its connection and beacon listener in statics and threads beyond the activity;
     * each test starts from none.
     */
    @After
    public void stopApp() throws Exception {
        // Disconnects while the client is still set, then drops loopback connections and nulls the
        // statics, so the next activity starts with no client or controller and sInterceptVolume
        // back at true.
        if (MainActivity.sSoftClient != null) {
            MainActivity.sSoftClient.disconnect();
        }
        Loopback.dropConnections();
        setStatic("sSoftClient", null);
        setStatic("sController", null);
        setStatic("sInterceptVolume", true);
        console.stopBeacons();
        if (portal != null) {
            portal.stop();
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        if (activity != null) {
            // the next activity's receiver can bind the beacon port once this one's socket is collected
            Field receiver = MainActivity.class.getDeclaredField("mBeaconBroadcastReceiver");
            receiver.setAccessible(true);
            BeaconBroadcastReceiver beacons = (BeaconBroadcastReceiver) receiver.get(activity);
            beacons.cancel();
            // Waits at most 3000 ms and goes on even if the receiver thread is still running.
            beacons.join(3000);
            System.gc();
        }
    }
}
