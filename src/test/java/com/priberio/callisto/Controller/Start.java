/*
 * Drives the whole start-up path end to end and saves two screenshots of it. The test starts the
 * console's beacons and a portal serving PORTAL_UI, launches the app, and waits for the QR
 * scanning screen. It then asks the console for a code and scans it. It turns the screen to
 * reverse landscape as the app asks, and waits until the downloaded skin is shown. snapshot runs
 * at both stops and writes the window's real pixels, which the NATIVE graphics mode makes
 * available. main lets the same test run as a plain Java program outside Maven.
 */
package com.priberio.callisto.Controller;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.View;
import android.widget.TextView;

import com.priberio.Loopback;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The app's start: MainActivity run as its host runs it, on a phone on the Wi-Fi network
 * "HomeWiFi", with the console stand-in on loopback and the portal stand-in as the HTTP proxy,
 * serving PORTAL_UI. The phone's camera reads the console's QR code, the app pairs, downloads the
 * portal's controller UI and shows it, and what the window shows is written to
 * target/start-qr.png and target/start.png. Run: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppHarness {

    /** The built-in skin with SELECT in place of BACK and two shoulder buttons. */
    private static final String PORTAL_UI = "<ui><mode mode=\"3\">"
            + "<dpad width=\"34%\" aspect=\"1:1\" align-parent=\"LEFT|CENTER_VERTICAL\" margin-left=\"5%\"/>"
            + "<gameButton id=\"a\" key=\"96\" text=\"A\" width=\"13%\" aspect=\"1:1\" align-parent=\"RIGHT|BOTTOM\" margin-right=\"5%\" margin-bottom=\"8%\"/>"
            + "<gameButton id=\"b\" key=\"97\" text=\"B\" width=\"13%\" aspect=\"1:1\" align-parent=\"RIGHT\" above=\"a\" margin-right=\"5%\"/>"
            + "<gameButton id=\"x\" key=\"99\" text=\"X\" width=\"13%\" aspect=\"1:1\" align-parent=\"BOTTOM\" left-of=\"a\" margin-bottom=\"8%\"/>"
            + "<gameButton key=\"100\" text=\"Y\" width=\"13%\" aspect=\"1:1\" left-of=\"b\" above=\"x\"/>"
            + "<textButton key=\"109\" text=\"SELECT\" width=\"16%\" aspect=\"5:2\" align-parent=\"CENTER_HORIZONTAL|TOP\" margin-top=\"8%\"/>"
            + "<textButton key=\"108\" text=\"START\" width=\"16%\" aspect=\"5:2\" align-parent=\"CENTER_HORIZONTAL|BOTTOM\" margin-bottom=\"8%\"/>"
            + "<textButton key=\"102\" text=\"L1\" width=\"16%\" aspect=\"5:2\" align-parent=\"LEFT|TOP\" margin-left=\"5%\" margin-top=\"8%\"/>"
            + "<textButton key=\"103\" text=\"R1\" width=\"16%\" aspect=\"5:2\" align-parent=\"RIGHT|TOP\" margin-right=\"5%\" margin-top=\"8%\"/>"
            + "</mode></ui>";

    public static void main(String[] args) {
        // Turns off Robolectric's preinstrumented Android jars before JUnit starts, so a run from
        // main instruments them itself; the exit status is 0 only when every test passed.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.exit(JUnitCore.runClasses(Start.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // Console beacons and portal are started before launch, so both are already serving when
        // the app comes up.
        console.startBeacons();
        startPortal(PORTAL_UI);
        launch();
        waitForTitle("Scan the console's code");
        // The scanning screen is saved here, before pairing begins, while it is still the one
        // shown.
        snapshot("target/start-qr.png");

        // The console is given the network name the phone is on, and the returned text is what its
        // QR code holds; scan feeds that text to the camera.
        String qr = console.connectQrCode("HomeWiFi");
        System.out.println("The console shows the QR code " + qr);
        // The portal's monitor is held from the scan until the controller is up, so the skin
        // download is expected to complete only once this block is left.
        synchronized (portal) {
            // the portal answers once the controller is up on the turned screen
            scan(qr);
            // the host turns the screen as the controller skin asks, and tells the activity
            Loopback.until(() -> activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            // Robolectric does not rotate by itself. The test waits for the app to request reverse
            // landscape, switches the resource qualifiers to landscape, then hands the new
            // configuration to the activity controller, in that order, so the activity receives a
            // landscape configuration.
            RuntimeEnvironment.setQualifiers("+land");
            controller.configurationChange(activity.getResources().getConfiguration());
            // The controller must be up before the block ends, which is what lets the portal's
            // answer come after it.
            waitForController();
        }
        // the controller reloads with the UI the app downloaded
        Loopback.until(() -> widget(5) instanceof TextView && "SELECT".equals(((TextView) widget(5)).getText().toString()));
        // Index 5 is SELECT, the sixth element of PORTAL_UI (dpad, A, B, X, Y, SELECT), so the
        // wait above passes once the downloaded skin has replaced the first one.
        snapshot("target/start.png");
    }

    /**
     * Copies what the window draws into a bitmap the size of the decor view and writes it as a PNG
     * at path. The window must already be laid out, because a zero width or height makes
     * createBitmap throw.
     */
    private void snapshot(String path) throws Exception {
        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        // The finish callback is posted to the main looper and ignored; idling that looper on the
        // next line runs everything posted there before the bitmap is written.
        PixelCopy.request(activity.getWindow(), bitmap, result -> { }, new Handler(Looper.getMainLooper()));
        shadowOf(Looper.getMainLooper()).idle();
        // Relies on the path having a parent folder; both callers pass paths under target.
        new File(path).getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window written to " + path);
    }
}
