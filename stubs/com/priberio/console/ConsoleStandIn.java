// Stand-in for the games console, the device the controller app pairs with (not rebuilt). Started in
// the app's process (the start launcher, the tests), it runs the project's own SoftController.Server
// on loopback with a VirtualInputDeviceManager that records and prints the input it gets, shows its
// QR codes as text, answers the ConsoleSetup protocol (TLS, PribeRioSetup header, PING / SETUP /
// CONFIRM) on the setup port, and sends the UDP beacons the app listens for once it is on a network.
// The controller server listens on the setup port + 1, as the app expects after a setup.
package com.priberio.console;

import android.view.KeyEvent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.priberio.mobilesdk.KeyStreamProvider;
import com.priberio.mobilesdk.SSLSupport;
import com.priberio.mobilesdk.SoftController.Server;
import com.priberio.mobilesdk.SoftController.VirtualInputDevice;
import com.priberio.mobilesdk.SoftController.VirtualInputDeviceManager;
import com.priberio.mobilesdk.Utils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

public class ConsoleStandIn {

    private static final int BEACON_PORT = 8053;
    private static final String QR_URL = "http://games.network/controller?d=";

    public final String id;
    public final Server server;
    public final int setupPort;
    public final byte[] pairingKey;
    private final int mColor;
    private final KeyStreamProvider mKsp;
    private final Map<String, String> mKnownDevices = new HashMap<>();
    private final List<String> mEvents = new ArrayList<>();
    private volatile boolean mBeaconing;
    /**
     * The home network and password the last SETUP message gave.
     */
    public volatile String joinedSsid, joinedPassword;

    /**
     * id is the console's 4-character ident, also its name, its beacon and the end of its QR
     * code's SSID; pairingKey is the 8-byte key its QR code shows.
     */
    public ConsoleStandIn(KeyStreamProvider ksp, String id, int color, int setupPort, byte[] pairingKey) throws IOException {
        this.id = id;
        mKsp = ksp;
        mColor = color;
        this.setupPort = setupPort;
        this.pairingKey = pairingKey;

        Server.Config config = new Server.Config();
        config.port = setupPort + 1;
        config.ksp = ksp;
        config.vidm = new Devices();
        config.serverColor = color;
        server = new Server(config);
        server.setServerNameColor(id, color);
        Server.setConnectionKey(pairingKey);

        SSLServerSocket setupSocket = openSetupSocket();
        Thread setup = new Thread(() -> runSetupServer(setupSocket), "Console - Setup");
        setup.setDaemon(true);
        setup.start();
        awaitServer();
    }

    /**
     * The console is up once its controller server completes a TLS handshake.
     */
    private void awaitServer() {
        for (int tries = 0; tries < 100; tries++) {
            try (SSLSocket probe = (SSLSocket) SSLSupport.getSSLSocketFactory(mKsp).createSocket(InetAddress.getLoopbackAddress(), setupPort + 1)) {
                probe.startHandshake();
                return;
            } catch (Exception notYet) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /**
     * The QR code the console shows to set up its Wi-Fi: its own access point is "MediaBox:" + id.
     */
    public String setupQrCode() {
        return qrCode(0, setupPort, "MediaBox:" + id);
    }

    /**
     * The QR code the console shows to pair a controller, on the network homeSsid.
     */
    public String connectQrCode(String homeSsid) {
        return qrCode(1, setupPort + 1, homeSsid + id);
    }

    private String qrCode(int mode, int port, String ssid) {
        byte[] ssidBytes = ssid.getBytes(StandardCharsets.UTF_8);
        byte[] data = new byte[19 + ssidBytes.length];
        data[0] = 2;
        data[1] = (byte) mode;
        System.arraycopy(InetAddress.getLoopbackAddress().getAddress(), 0, data, 2, 4);
        data[6] = (byte) port;
        data[7] = (byte) (port >> 8);
        System.arraycopy(pairingKey, 0, data, 8, 8);
        data[16] = (byte) mColor;
        data[17] = (byte) (mColor >> 8);
        data[18] = (byte) (mColor >> 16);
        System.arraycopy(ssidBytes, 0, data, 19, ssidBytes.length);
        return QR_URL + Base64.getUrlEncoder().encodeToString(data);
    }

    /**
     * Pairs a controller key as an earlier session would have.
     */
    public void addKnownDevice(byte[] key, String name) {
        synchronized (mKnownDevices) {
            mKnownDevices.put(Utils.bytesToHex(key), name);
        }
    }

    public List<String> events() {
        synchronized (mEvents) {
            return new ArrayList<>(mEvents);
        }
    }

    /**
     * Waits up to timeoutMs for a recorded event that starts with prefix.
     */
    public boolean awaitEvent(String prefix, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (mEvents) {
            while (true) {
                for (String e : mEvents) {
                    if (e.startsWith(prefix)) {
                        return true;
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return false;
                }
                mEvents.wait(left);
            }
        }
    }

    private void record(String event) {
        System.out.println("[console " + id + "] " + event);
        synchronized (mEvents) {
            mEvents.add(event);
            mEvents.notifyAll();
        }
    }

    /**
     * Announces the console's address on the network: its ident, once a second, to the beacon port
     * of this machine.
     */
    public synchronized void startBeacons() {
        if (mBeaconing) {
            return;
        }
        mBeaconing = true;
        Thread beacons = new Thread(() -> {
            try (DatagramSocket socket = new DatagramSocket()) {
                byte[] ident = id.getBytes(StandardCharsets.UTF_8);
                while (mBeaconing) {
                    socket.send(new DatagramPacket(ident, ident.length, InetAddress.getLoopbackAddress(), BEACON_PORT));
                    Thread.sleep(1000);
                }
            } catch (IOException | InterruptedException e) {
                e.printStackTrace();
            }
        }, "Console - Beacons");
        beacons.setDaemon(true);
        beacons.start();
    }

    public void stopBeacons() {
        mBeaconing = false;
    }

    private SSLServerSocket openSetupSocket() throws IOException {
        try {
            KeyStore keyStore = KeyStore.getInstance("BKS");
            keyStore.load(mKsp.getKeyStream(), null);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, null);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return (SSLServerSocket) context.getServerSocketFactory().createServerSocket(setupPort);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private void runSetupServer(SSLServerSocket serverSocket) {
        try {
            while (true) {
                Socket socket = serverSocket.accept();
                new Thread(() -> answerSetup(socket), "Console - Setup message").start();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * One message per connection: the header, the phone's JSON message, then the reply body, ended
     * by closing the connection.
     */
    private void answerSetup(Socket socket) {
        try (Socket s = socket) {
            OutputStream out = s.getOutputStream();
            out.write("PribeRioSetup\nPROTOCOL:2\n\n".getBytes(StandardCharsets.UTF_8));
            out.flush();
            JsonObject msg = JsonParser.parseReader(new JsonReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8))).getAsJsonObject();
            String state = msg.get("state").getAsString();
            switch (state) {
                case "PING":
                    record("setup ping " + msg.get("deviceType").getAsString());
                    break;
                case "SETUP":
                    byte[] password = Base64.getMimeDecoder().decode(msg.get("password").getAsString());
                    for (int i = 0; i < password.length; i++) {
                        password[i] ^= pairingKey[i % pairingKey.length];
                    }
                    joinedSsid = msg.get("ssid").getAsString();
                    joinedPassword = new String(password, StandardCharsets.UTF_8);
                    record("setup joined " + joinedSsid);
                    startBeacons();
                    break;
                case "CONFIRM":
                    record("setup confirmed " + msg.get("ssid").getAsString());
                    break;
                default:
                    record("setup unknown " + state);
            }
            out.write("OK\n".getBytes(StandardCharsets.UTF_8));
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class Devices implements VirtualInputDeviceManager {
        @Override
        public boolean isDeviceKnown(String keyHex) {
            synchronized (mKnownDevices) {
                return mKnownDevices.containsKey(keyHex);
            }
        }

        @Override
        public void addKnownDevice(String keyHex, String deviceName) {
            synchronized (mKnownDevices) {
                mKnownDevices.put(keyHex, deviceName);
            }
            record("paired " + deviceName);
        }

        @Override
        public VirtualInputDevice addDevice(String deviceName, String keyHex) {
            record("connected " + deviceName);
            return new Gamepad(deviceName);
        }

        @Override
        public void removeDevice(VirtualInputDevice device) {
            record("disconnected " + ((Gamepad) device).mName);
        }
    }

    /**
     * Records each input as one line: "key down 96", "axis 0 -56" (the raw byte), "text abc", "power 1 80", ...
     */
    private class Gamepad implements VirtualInputDevice {
        final String mName;

        Gamepad(String name) {
            mName = name;
        }

        @Override
        public void sendKeyEvent(int action, int keycode) {
            record("key " + (action == KeyEvent.ACTION_DOWN ? "down " : "up ") + keycode);
        }

        @Override
        public void sendMotionEvent(int absAxis, byte value) {
            record("axis " + absAxis + " " + value);
        }

        @Override
        public void sendString(String text) {
            record("text " + text);
        }

        @Override
        public void onCustomDataReceived(byte[] data) {
            record("custom " + Utils.bytesToHex(data));
        }

        @Override
        public void sendPowerStatus(int status, int level) {
            record("power " + status + " " + level);
        }

        @Override
        public void onMediaCommandReceived(String mediaId, String command) {
            record("media " + mediaId + " " + command);
        }
    }
}
