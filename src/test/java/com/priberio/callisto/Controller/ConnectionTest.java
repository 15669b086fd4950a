/*
 * Tests the live connection by storing the paired console, launching MainActivity and watching
 * both the console's event log and the screen title. The power test relies on the harness's sticky
 * battery state, charging over USB at 80 of 100, being reported as "power 1 80". It then replaces
 * that state with full and AC-plugged at 100 and sends ACTION_POWER_CONNECTED to reach "power 2
 * 100". The other two tests bring the controller up first, then break the link, from loopback or
 * from the console.
 */
package com.priberio.callisto.Controller;

import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.os.BatteryManager;

import com.priberio.Loopback;
import com.priberio.mobilesdk.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/**
 * The live connection: power status reports, a lost connection, and the console removing the
 * controller.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTest extends AppHarness {

    @Test
    public void reportsThePowerStatus() throws Exception {
        storeConsole("127.0.0.1", console.setupPort + 1);
        launch();
        awaitConsole("power 1 80");
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_FULL)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC)
                .putExtra(BatteryManager.EXTRA_LEVEL, 100).putExtra(BatteryManager.EXTRA_SCALE, 100));
        activity.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        awaitConsole("power 2 100");
    }

    @Test
    public void aLostConnectionIsRetried() throws Exception {
        storeConsole("127.0.0.1", console.setupPort + 1);
        launch();
        waitForController();
        Loopback.dropConnections();
        waitForTitle("Connection lost");
        activity.findViewById(R.id.btn_main).performClick();
        // A retry shows as a second "connected" event at the console; the launch made the first.
        Loopback.until(() -> console.events().stream().filter(e -> e.startsWith("connected")).count() == 2);
        waitForController();
    }

    @Test
    public void theConsoleDeauthorisesTheController() throws Exception {
        storeConsole("127.0.0.1", console.setupPort + 1);
        launch();
        waitForController();
        console.server.killClient(Utils.bytesToHex(console.pairingKey));
        waitForTitle("Controller removed");
        // Removal also deletes the CAL1 row from connections.csv, before the main button leads on
        // to Manage consoles.
        assertFalse(new String(Files.readAllBytes(new File(activity.getFilesDir(), "connections.csv").toPath())).contains("CAL1"));
        activity.findViewById(R.id.btn_main).performClick();
        waitForTitle("Manage consoles");
    }
}
