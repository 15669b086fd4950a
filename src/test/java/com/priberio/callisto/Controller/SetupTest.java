/*
 * Runs a setup from the console's setup QR code to a paired controller, switching the phone's
 * Wi-Fi by hand in between. The app goes through Welcome and Searching, then reaches "Wi-Fi
 * password" once told the phone joined the console's access point. The password typed is the one
 * the console records. When the phone is back on HomeWiFi the console confirms setup, and the app
 * connects and pairs.
 */
package com.priberio.callisto.Controller;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;

import com.priberio.Loopback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Setting up a new console's Wi-Fi from its setup QR code, then connecting to it.
 */
@RunWith(RobolectricTestRunner.class)
public class SetupTest extends AppHarness {

    @Test
    public void setsUpTheConsoleAndConnects() throws Exception {
        launch();
        scan(console.setupQrCode());
        waitForTitle("Welcome");
        activity.findViewById(R.id.btn_main).performClick();
        waitForTitle("Searching");

        // the phone joins the console's access point
        Loopback.joinWifi("MediaBox:CAL1");
        // Besides switching the SSID, the test sends the network-state broadcast itself with a
        // connected Wi-Fi NetworkInfo, which is what moves the app on from Searching.
        activity.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED)));
        waitForTitle("Wi-Fi password");
        ((EditText) activity.findViewById(R.id.etPassword)).setText("home password");
        activity.findViewById(R.id.btn_main).performClick();
        awaitConsole("setup joined HomeWiFi");
        // The console keeps the password it was sent, so the check is on exact text.
        assertEquals("home password", console.joinedPassword);

        // the console left its access point, so the phone is back on the home network
        Loopback.joinWifi("HomeWiFi");
        awaitConsole("setup confirmed HomeWiFi");
        waitForController();
        awaitConsole("paired DefaultBluetoothDeviceName");
    }
}
