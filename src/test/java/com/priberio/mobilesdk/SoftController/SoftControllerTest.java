package com.priberio.mobilesdk.SoftController;

import static com.priberio.Loopback.until;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.priberio.Loopback;
import com.priberio.console.ConsoleStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The phone's Client against the console's Server (run by the console stand-in) over loopback TLS
 * with the app's keystore.
 */
@RunWith(RobolectricTestRunner.class)
public class SoftControllerTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /**
     * Filled by Recorder callbacks while until() conditions scan it; the copy-on-write list lets
     * containsAll and stream iterate even if a callback adds an element meanwhile.
     */
    private final List<String> mEvents = new CopyOnWriteArrayList<>();
    private ConsoleStandIn mConsole;

    @Before
    public void setUp() throws Exception {
        mConsole = Loopback.console();
    }

    @After
    public void tearDown() throws Exception {
        // Without this, a later test could inherit this test's connections, its bound controller
        // ports or recycled messages.
        Loopback.dropConnections();
    }

    private Client connect(byte[] key) throws Exception {
        // The controller server listens on the port just after setupPort, as Loopback.freePorts
        // pairs them; each client gets its own new temporary folder, deleted with the rule after
        // the test.
        Client client = new Client(new Client.Config("127.0.0.1", mConsole.setupPort + 1, Loopback.keystore(),
                new Recorder(), mFolder.newFolder()));
        client.connect("Phone", key);
        return client;
    }

    /**
     * What the app does not use of the protocol: media both ways (the console's last media event
     * replayed after the hello), custom data, and the display URL.
     */
    @Test
    public void mediaCustomDataAndDisplayUrl() throws Exception {
        // Set before connecting so the test also covers the replay of the last media event after
        // the hello.
        mConsole.server.setMediaEvent("film", "playing");
        Client client = connect(mConsole.pairingKey);
        until(() -> mEvents.containsAll(Arrays.asList("inputReady", "media film playing")));

        client.sendMediaCommand("pause", "film");
        client.sendCustomData(new byte[]{1, 2});
        mConsole.server.setAllDisplayUrl("http://film.example/");
        assertTrue(mConsole.awaitEvent("media film pause", 5000));
        // The console logs custom data as hex, so bytes {1, 2} show up as "0102".
        assertTrue(mConsole.awaitEvent("custom 0102", 5000));
        until(() -> mEvents.contains("url http://film.example/"));
    }

    @Test
    public void keepalivesReportTheLinkPerformance() throws Exception {
        connect(mConsole.pairingKey);
        until(() -> mEvents.contains("inputReady"));
        // Only reported once keepalives have run, so it is awaited after inputReady.
        until(() -> mEvents.contains("performance"));
    }

    /**
     * Only a paired key is let in; the phone's bye ends its virtual gamepad.
     */
    @Test
    public void acceptsPairedKeysOnly() throws Exception {
        Client first = connect(mConsole.pairingKey);
        until(() -> mEvents.contains("inputReady"));
        first.disconnect();
        assertTrue(mConsole.awaitEvent("disconnected Phone", 5000));

        // Eight bytes like the pairing key, but not the console's random one.
        connect(new byte[]{9, 9, 9, 9, 9, 9, 9, 9});
        // The listener is expected to report reason 1 for the refused key.
        until(() -> mEvents.contains("disconnect 1"));
    }

    /** A controller port the console cannot open ends the connection; none is announced. */
    @Test
    public void aControllerPortThatCannotOpenEndsTheConnection() throws Exception {
        List<DatagramSocket> taken = new ArrayList<>();
        try {
            // Binds each UDP port from 12000 to 12999 that is still free; a port another socket
            // already holds stays held and is skipped.
            for (int port = 12000; port < 13000; port++) {
                try {
                    taken.add(new DatagramSocket(port));
                } catch (SocketException held) {
                    // held already
                }
            }
            connect(mConsole.pairingKey);
            until(() -> mEvents.stream().anyMatch(e -> e.startsWith("disconnect")));
            // The disconnect must come without the controller having been announced first.
            assertFalse(mEvents.contains("inputReady"));
        } finally {
            // Releases the ports even when an assertion fails, so later tests can bind them.
            taken.forEach(DatagramSocket::close);
        }
    }

    /** A button pressed again within the debounce time stays down while held. */
    @Test
    public void aRepressedButtonStaysDown() throws Exception {
        Controller controller = new Controller();
        controller.getDebouncer().setDebounceDuration(200);
        controller.getDebouncer().setButton(0, true);
        controller.getDebouncer().setButton(0, false);
        // Press, release and press again all fall within the 200 debounce set above.
        controller.getDebouncer().setButton(0, true);
        // Gives any delayed change from the debouncer time to land before the button is read.
        Thread.sleep(400);
        assertTrue(controller.getButton(0));
    }

    /**
     * Records only media, display URL, input-ready, performance and disconnect events; the other
     * callbacks are ignored.
     */
    private class Recorder implements SoftControllerEventListener {
        public void onNameAndColor(String name, int color) { }
        public void onModeChange(byte mode, boolean kbd, int kbdMode, String typed) { }
        public void onSkinChange(String name, File file) { }
        public void onSkinChangeFailed(String name) { }
        public void onMenuItems(List<String> menu) { }
        public void onAccountIdReceived(String id, String server) { }
        public void onAdverts(String json, CompanionAdvert.CompanionRequired required, List<CompanionAdvert> list) { }
        public void onDismissAdverts() { }
        public void onMediaEvent(String id, String event) { mEvents.add("media " + id + " " + event); }
        public void onSkinDownloading(String url) { }
        public void onDisplayUrl(String url) { mEvents.add("url " + url); }
        public void onInputReady() { mEvents.add("inputReady"); }
        public void onConnectionPerformance(int drop, int lost, int mean, int worst) { mEvents.add("performance"); }
        public void onDisconnect(int reason) { mEvents.add("disconnect " + reason); }
        public void onInputDisconnected() { }
    }
}
