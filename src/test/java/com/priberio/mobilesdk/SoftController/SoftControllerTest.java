package com.priberio.mobilesdk.SoftController;

import static com.priberio.Loopback.until;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.priberio.Loopback;
import com.priberio.console.ConsoleStandIn;
import com.priberio.mobilesdk.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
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

    private final List<String> mEvents = new CopyOnWriteArrayList<>();
    private ConsoleStandIn mConsole;

    @Before
    public void setUp() throws Exception {
        mConsole = Loopback.console();
    }

    @After
    public void tearDown() throws Exception {
        Loopback.dropConnections();
    }

    private Client connect(byte[] key) throws Exception {
        Client client = new Client(new Client.Config("127.0.0.1", mConsole.setupPort + 1, Loopback.keystore(),
                new Recorder(), mFolder.newFolder()));
        client.connect("Phone", key);
        return client;
    }

    @Test
    public void pairsAndSendsInput() throws Exception {
        Client client = connect(mConsole.pairingKey);
        until(() -> mEvents.contains("inputReady"));
        assertTrue(mConsole.events().containsAll(Arrays.asList("paired Phone", "connected Phone")));
        assertTrue(mEvents.contains("name CAL1 ff00897b"));

        client.sendButtonEvent(Controller.BUTTON.A, true);
        client.sendAxis(Controller.AXIS.X1, (byte) 200);
        client.sendKeyEvent(KeyEvent.KEYCODE_VOLUME_UP, true);
        client.sendText("hello");
        client.sendPowerStatus(2, 80);
        client.sendMediaCommand("pause", "film");
        assertTrue(mConsole.awaitEvent("key down 96", 5000));
        assertTrue(mConsole.awaitEvent("axis 0 -56", 5000));
        assertTrue(mConsole.awaitEvent("key down 24", 5000));
        assertTrue(mConsole.awaitEvent("text hello", 5000));
        assertTrue(mConsole.awaitEvent("power 2 80", 5000));
        assertTrue(mConsole.awaitEvent("media film pause", 5000));
    }

    @Test
    public void consolePushesReachThePhone() throws Exception {
        Client client = connect(mConsole.pairingKey);
        until(() -> mEvents.contains("inputReady"));
        File skin = mFolder.newFile("retro.xml");
        Files.write(skin.toPath(), "<ui/>".getBytes());

        mConsole.server.setAllModes((byte) 16, true, 256, "12");
        mConsole.server.setAllMenus(Arrays.asList("icon,Help,http://help", "x,Red,color://FF0000"));
        mConsole.server.setAllAccounts("acc1", "http://accounts/");
        client.requestAccountId();
        mConsole.server.setMediaEvent("film", "playing");
        mConsole.server.setAllSkins("retro", skin.toURI().toString());
        until(() -> mEvents.containsAll(Arrays.asList("mode 16 true 256 12",
                "menu [icon,Help,http://help, x,Red,color://FF0000]", "account acc1 http://accounts/",
                "media film playing", "skin retro retro.xml")));
    }

    @Test
    public void keepalivesReportTheLinkPerformance() throws Exception {
        connect(mConsole.pairingKey);
        until(() -> mEvents.contains("inputReady"));
        until(() -> mEvents.contains("performance"));
    }

    @Test
    public void reconnectsWithAPairedKeyOnly() throws Exception {
        Client first = connect(mConsole.pairingKey);
        until(() -> mEvents.contains("inputReady"));
        first.disconnect();
        assertTrue(mConsole.awaitEvent("disconnected Phone", 5000));
        mEvents.clear();

        connect(mConsole.pairingKey);
        until(() -> mEvents.contains("inputReady"));

        connect(new byte[]{9, 9, 9, 9, 9, 9, 9, 9});
        until(() -> mEvents.contains("disconnect 1"));
    }

    @Test
    public void consoleDeauthorisesAController() throws Exception {
        connect(mConsole.pairingKey);
        until(() -> mEvents.contains("inputReady"));
        assertTrue(mConsole.server.killClient(Utils.bytesToHex(mConsole.pairingKey)));
        until(() -> mEvents.contains("disconnect 1"));
    }

    private class Recorder implements SoftControllerEventListener {
        public void onNameAndColor(String name, int color) { mEvents.add("name " + name + " " + Integer.toHexString(color)); }
        public void onModeChange(byte mode, boolean kbd, int kbdMode, String typed) { mEvents.add("mode " + mode + " " + kbd + " " + kbdMode + " " + typed); }
        public void onSkinChange(String name, File file) { mEvents.add("skin " + name + " " + file.getName()); }
        public void onSkinChangeFailed(String name) { mEvents.add("skinFailed " + name); }
        public void onMenuItems(List<String> menu) { mEvents.add("menu " + menu); }
        public void onAccountIdReceived(String id, String server) { mEvents.add("account " + id + " " + server); }
        public void onAdverts(String json, CompanionAdvert.CompanionRequired required, List<CompanionAdvert> list) { }
        public void onDismissAdverts() { }
        public void onMediaEvent(String id, String event) { mEvents.add("media " + id + " " + event); }
        public void onSkinDownloading(String url) { }
        public void onDisplayUrl(String url) { }
        public void onInputReady() { mEvents.add("inputReady"); }
        public void onConnectionPerformance(int drop, int lost, int mean, int worst) { mEvents.add("performance"); }
        public void onDisconnect(int reason) { mEvents.add("disconnect " + reason); }
        public void onInputDisconnected() { }
    }
}
