/*
 * Tests pairing by the console's connect QR code and reaching a stored console again after it
 * moves. The first test checks that the console logged the pairing and that connections.csv begins
 * with the quoted id, SSID, address and port. The second stores an address where nothing listens
 * and waits for "Console not found". It then starts a new console with the same id and key, whose
 * beacons let the app find it and rewrite the stored address.
 */
package com.priberio.callisto.Controller;

import static org.junit.Assert.assertTrue;

import com.priberio.Loopback;
import com.priberio.console.ConsoleStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PairingTest extends AppHarness {

    private String stored() throws Exception {
        return new String(Files.readAllBytes(new File(activity.getFilesDir(), "connections.csv").toPath()));
    }

    @Test
    public void pairsByQrCodeAndConnects() throws Exception {
        launch();
        waitForTitle("Scan the console's code");
        scan(console.connectQrCode("HomeWiFi"));
        waitForController();
        assertTrue(console.events().contains("paired DefaultBluetoothDeviceName"));
        assertTrue(stored().startsWith("\"CAL1\",\"\"\"HomeWiFi\"\"\",\"127.0.0.1\",\"" + (console.setupPort + 1) + "\""));
    }

    @Test
    public void followsTheConsolesBeaconToItsNewAddress() throws Exception {
        // The new console takes this port, and the stored row names port + 1, the same pattern as
        // setupPort + 1 elsewhere.
        int port = Loopback.freePorts();
        // Nothing listens at port + 1 yet, so the launch ends on "Console not found".
        storeConsole("127.0.0.9", port + 1);
        launch();
        waitForTitle("Console not found");

        // the same console, now up at another address
        console = new ConsoleStandIn(Loopback.keystore(), "CAL1", 0x00897B, port, console.pairingKey);
        console.addKnownDevice(console.pairingKey, "Phone");
        console.startBeacons();
        waitForController();
        assertTrue(stored().contains("\"127.0.0.1\",\"" + (port + 1) + "\""));
    }
}
