/*
 * Checks which first screen the app chooses, one case per test. A console already stored for the
 * network leads straight to the controller, none leads to QR scanning, and Wi-Fi off leads to the
 * welcome screen with an error text. Each test sets up its state before launch, since launch is
 * where the screen gets picked.
 */
package com.priberio.callisto.Controller;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The first screen, chosen from the Wi-Fi state and the stored consoles.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppHarness {

    @Test
    public void reconnectsToTheConsoleStoredForThisNetwork() throws Exception {
        // The stored port is one above the console's setup port, the same port
        // SoftControllerTest's Client connects to.
        storeConsole("127.0.0.1", console.setupPort + 1);
        launch();
        waitForController();
    }

    @Test
    public void withoutConsolesScansAQrCode() throws Exception {
        launch();
        waitForTitle("Scan the console's code");
    }

    @Test
    public void withWifiOffAsksForIt() throws Exception {
        ((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        launch();
        waitForTitle("Welcome");
        assertEquals("Turn Wi-Fi on to connect to your console.",
                ((TextView) activity.findViewById(R.id.txt_errormessage)).getText().toString());
    }
}
