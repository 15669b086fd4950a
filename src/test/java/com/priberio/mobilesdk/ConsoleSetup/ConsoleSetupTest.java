package com.priberio.mobilesdk.ConsoleSetup;

import static com.priberio.Loopback.until;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.priberio.Loopback;
import com.priberio.console.ConsoleStandIn;
import com.priberio.mobilesdk.BeaconBroadcastReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ConsoleSetupTest {

    private final List<String> mEvents = new CopyOnWriteArrayList<>();
    private final BeaconBroadcastReceiver mBeacons = new BeaconBroadcastReceiver();
    private ConsoleStandIn mConsole;

    @After
    public void tearDown() throws InterruptedException {
        mConsole.stopBeacons();
        // the next receiver can bind the beacon port once this one's socket is collected
        mBeacons.cancel();
        mBeacons.join(3000);
        System.gc();
    }

    /**
     * PING on the console's access point, the home password in SETUP, the console's beacon from
     * the home network, then CONFIRM.
     */
    @Test
    public void setsUpTheConsoleWifi() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        mConsole = Loopback.console();
        mBeacons.start();
        Loopback.joinWifi("HomeWiFi");
        Client client = new Client(context, Loopback.keystore(), new Recorder(), mBeacons);
        int port = mConsole.setupPort;

        assertEquals(Client.RESULT.OK, client.sendPingMessage("MediaBox:CAL1", "127.0.0.1", port, "ANDROID", "en"));
        Loopback.joinWifi("MediaBox:CAL1");
        NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        context.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, connected));
        until(() -> mEvents.contains("pingOk"));

        assertEquals(Client.RESULT.OK, client.sendConnectionMessage("secret password", mConsole.pairingKey));
        until(() -> mEvents.contains("configOk"));
        assertEquals("HomeWiFi", mConsole.joinedSsid);
        assertEquals("secret password", mConsole.joinedPassword);

        until(() -> mEvents.contains("broadcast 127.0.0.1"));
        assertEquals(Client.RESULT.OK, client.sendConfirmationMessage("127.0.0.1", port));
        until(() -> mEvents.contains("confirmOk"));
    }

    private class Recorder implements SetupEventListener {
        public void onPingOk() { mEvents.add("pingOk"); }
        public void onPingTimeout() { mEvents.add("pingTimeout"); }
        public void onConfigOk() { mEvents.add("configOk"); }
        public void onConfigFailed(Exception e) { mEvents.add("configFailed"); }
        public void onConfigTimeout() { mEvents.add("configTimeout"); }
        public void onConfirmOk() { mEvents.add("confirmOk"); }
        public void onConfirmFailed(Exception e) { mEvents.add("confirmFailed"); }
        public void onConfirmTimeout() { mEvents.add("confirmTimeout"); }
        public void onConfigBroadcast(String host) { mEvents.add("broadcast " + host); }
    }
}
