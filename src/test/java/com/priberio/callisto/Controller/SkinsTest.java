/*
 * Checks which skin the controller inflates. The first test connects with the built-in skin, has
 * the console push a file skin for mode 16 and switch to it, then sends mode 0, which returns to
 * the scan screen. The second starts with a stored controller-ui.xml and a portal serving a
 * variant, launching while holding the portal's monitor until the kept UI turns the screen to
 * reverse landscape. The portal's UI then replaces it, survives a rotation and a reconnect with
 * the portal down, and ends up written to the file.
 */
package com.priberio.callisto.Controller;

import static org.junit.Assert.assertEquals;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priberio.Loopback;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The skin inflated for the console's mode: the built-in one, then one the console pushes, and the
 * controller UI the app downloads from the portal.
 */
@RunWith(RobolectricTestRunner.class)
public class SkinsTest extends AppHarness {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @Test
    public void inflatesTheBuiltInSkinThenTheConsoles() throws Exception {
        launch();
        scan(console.connectQrCode("HomeWiFi"));
        waitForController();
        // Child 5 of the built-in skin reads BACK.
        assertEquals("BACK", ((TextView) widget(5)).getText().toString());

        File skin = mFolder.newFile("retro.xml");
        Files.write(skin.toPath(), ("<ui><mode mode=\"16\" orientation=\"V\">"
                + "<container width=\"50%\" height=\"50%\"><textButton key=\"96\" text=\"FIRE\" width=\"50%\" aspect=\"2:1\"/>"
                + "</container></mode></ui>").getBytes());
        // The skin named retro is served from a file URI; the mode change to 16 selects it, and
        // the wait ends when the first widget is a DebugPercentRelativeLayout whose first child
        // reads FIRE.
        console.server.setAllSkins("retro", skin.toURI().toString());
        console.server.setAllModes((byte) 16, false, 0, "");
        Loopback.until(() -> widget(0) instanceof DebugPercentRelativeLayout
                && "FIRE".equals(((TextView) ((ViewGroup) widget(0)).getChildAt(0)).getText().toString()));

        console.server.setAllModes((byte) 0, false, 0, "");
        waitForTitle("Scan the console's code");
    }

    @Test
    public void reloadsWithThePortalsUiThenKeepsItWhileThePortalIsDown() throws Exception {
        String kept = "<ui><mode mode=\"3\"><textButton key=\"4\" text=\"KEPT\" width=\"30%\" aspect=\"5:2\"/></mode></ui>";
        // Only key and text differ from the kept UI, so SELECT on screen shows the portal's
        // version is in use.
        String portals = kept.replace("\"4\" text=\"KEPT\"", "\"109\" text=\"SELECT\"");
        File ui = new File(RuntimeEnvironment.getApplication().getFilesDir(), "controller-ui.xml");
        Files.write(ui.toPath(), kept.getBytes(StandardCharsets.UTF_8));
        storeConsole("127.0.0.1", console.setupPort + 1);
        startPortal(portals);
        synchronized (portal) {
            // the portal answers while the UI the app has waits for the screen to turn
            launch();
            Loopback.until(() -> activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        }
        Loopback.until(() -> text(widget(0)).equals("SELECT"));
        // After turning to landscape the controller still holds exactly two children, the overlay
        // and the one widget.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(activity.getResources().getConfiguration());
        assertEquals(2, ((ViewGroup) activity.findViewById(R.id.ui_controller)).getChildCount());

        // the portal down: the next connection keeps the UI the app has
        portal.stop();
        // Kept so the reconnect's wait can tell a newly inflated view from this one.
        View shown = widget(0);
        Loopback.dropConnections();
        waitForTitle("Connection lost");
        activity.findViewById(R.id.btn_main).performClick();
        Loopback.until(() -> widget(0) != shown && text(widget(0)).equals("SELECT"));
        // Joins every thread named "UI Definition Updater", so the file is read only after they
        // have ended.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if ("UI Definition Updater".equals(t.getName())) {
                t.join();
            }
        }
        // The file still holds the portal's UI, not the kept one, even with the portal down.
        assertEquals(portals, new String(Files.readAllBytes(ui.toPath()), StandardCharsets.UTF_8));
    }

    private static String text(View v) {
        // Any view that is not a TextView gives "", so the equals checks in the waits never throw.
        return v instanceof TextView ? ((TextView) v).getText().toString() : "";
    }
}
