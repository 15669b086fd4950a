package com.priberio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.Resources;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.util.SparseArray;

import com.priberio.console.ConsoleStandIn;
import com.priberio.mobilesdk.KeyStreamProvider;
import com.priberio.mobilesdk.SoftController.Server;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: the app's keystore, a console stand-in on free loopback ports, the phone's
 * Wi-Fi, and waiting while the main looper runs.
 */
public class Loopback {

    /** The app's keystore, raw/setup, which the console shares. */
    public static KeyStreamProvider keystore() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int setup = res.getIdentifier("setup", "raw", RuntimeEnvironment.getApplication().getPackageName());
        return () -> res.openRawResource(setup);
    }

    /**
     * A console with two free ports, setup on the first and its controller server on the next, and
     * a pairing key of its own.
     */
    public static ConsoleStandIn console() throws IOException {
        byte[] key = new byte[8];
        new Random().nextBytes(key);
        return new ConsoleStandIn(keystore(), "CAL1", 0x00897B, freePorts(), key);
    }

    /**
     * A free port whose next port is free too.
     */
    public static int freePorts() throws IOException {
        while (true) {
            int port;
            try (ServerSocket s = new ServerSocket(0)) {
                port = s.getLocalPort();
            }
            try (ServerSocket s = new ServerSocket(port + 1)) {
                return port;
            } catch (IOException taken) {
                // try another pair
            }
        }
    }

    /**
     * Ends every controller connection the consoles of this process hold (the Server keeps them
     * in a static set), closes the controller ports they keep until their receive times out (a
     * later connection may draw the same port), and empties the message pools that the phone's
     * and the console's ends share when run in one process (a recycled message keeps its expiry
     * time), so no test inherits another's.
     */
    public static void dropConnections() throws Exception {
        Field field = Server.class.getDeclaredField("sConnectedClients");
        field.setAccessible(true);
        Set<?> clients = (Set<?>) field.get(null);
        List<Object> open;
        synchronized (clients) {
            open = new ArrayList<>(clients);
        }
        for (Object client : open) {
            Method disconnect = client.getClass().getMethod("disconnect", String.class);
            disconnect.setAccessible(true);
            disconnect.invoke(client, "test over");
        }
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getSimpleName().equals("ControllerReceiverThread")) {
                Field socket = thread.getClass().getDeclaredField("mDatagramSocket");
                socket.setAccessible(true);
                ((DatagramSocket) socket.get(thread)).close();
            }
        }
        Field pools = Class.forName("com.priberio.mobilesdk.SoftController.Message").getDeclaredField("mScrapHeaps");
        pools.setAccessible(true);
        synchronized (pools.getDeclaringClass()) {
            ((SparseArray<?>) pools.get(null)).clear();
        }
    }

    /**
     * The phone is on the Wi-Fi network ssid, with an address.
     */
    public static void joinWifi(String ssid) {
        WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf(wm).setConnectionInfo(info);
    }

    /**
     * Runs the main looper, its clock keeping pace with real time, until condition holds; fails
     * after 20 s.
     */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
