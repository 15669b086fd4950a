/*
 * Tests the side drawer of a connected MainActivity and the console list on the Manage consoles
 * screen. Rows are built straight from each ListView's adapter and clicked, so they need not be on
 * screen. consoleRow finds a console row by the text of its first child and returns null when none
 * matches; connections counts a console's "connected" events. The drawer holds four fixed items,
 * so items the console pushes start at position 4.
 */
package com.priberio.callisto.Controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.priberio.Loopback;
import com.priberio.console.ConsoleStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The side drawer: its fixed items, the items the console pushes, and managing the consoles.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest extends AppHarness {

    private static final String SKIN = "<ui><mode mode=\"3\" orientation=\"V\"><space width=\"10%\" height=\"10%\"/></mode>"
            + "<mode mode=\"5\" orientation=\"V\"><textButton key=\"96\" text=\"FIVE\" width=\"50%\" aspect=\"2:1\"/></mode></ui>";

    private View row(int listId, int position) {
        ListView list = activity.findViewById(listId);
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void fixedItemsOpenTheirScreens() throws Exception {
        connectWithSkin(SKIN);
        clickDrawer(3);
        waitForTitle("Settings");
        // The settings screen's device id text begins with the app's version line.
        assertTrue(((TextView) activity.findViewById(R.id.txt_device_id)).getText().toString().startsWith("Version : 1.14 (1014)"));
        activity.findViewById(R.id.btn_main).performClick();
        waitForController();

        clickDrawer(1);
        Intent[] keyboard = new Intent[1];
        // A one-slot array so the lambda can keep the intent it polls for.
        Loopback.until(() -> (keyboard[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(TextEntryActivity.class.getName(), keyboard[0].getComponent().getClassName());
        clickDrawer(0);
        waitForTitle("Scan the console's code");
    }

    @Test
    public void consoleMenuItemsRun() throws Exception {
        connectWithSkin(SKIN);
        console.server.setAllMenus(Arrays.asList("file:///none.png,Help,http://help.example/",
                "file:///none.png,Five,mode://5", "file:///none.png,Red,color://FF0000"));
        // Three pushed items after the four fixed ones make seven.
        Loopback.until(() -> ((ListView) activity.findViewById(R.id.list_nav_drawer)).getAdapter().getCount() == 7);

        clickDrawer(4);
        assertEquals("http://help.example/", shadowOf(activity).getNextStartedActivity().getDataString());
        clickDrawer(5);
        Loopback.until(() -> widget(0) instanceof TextView && "FIVE".equals(((TextView) widget(0)).getText().toString()));
        clickDrawer(6);
        Loopback.until(() -> ((ColorDrawable) activity.findViewById(R.id.ui_controller).getBackground()).getColor() == 0xFFFF0000);
    }

    private ViewGroup consoleRow(String name) {
        ListView list = activity.findViewById(R.id.list_consoles);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ViewGroup row = (ViewGroup) row(R.id.list_consoles, i);
            // Child 0 holds the name; child 1 connects and child 2 removes, as the clicks below
            // use them.
            if (name.equals(((TextView) row.getChildAt(0)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    private long connections(ConsoleStandIn c) {
        return c.events().stream().filter(e -> e.startsWith("connected")).count();
    }

    @Test
    public void managesTheStoredConsoles() throws Exception {
        // a second console; the Server keeps its clients and its pairing key in statics (one console
        // a process), so this one starts before any connection and already knows the phone
        ConsoleStandIn other = new ConsoleStandIn(Loopback.keystore(), "OLD1", 0x3050A0, Loopback.freePorts(), console.pairingKey);
        other.addKnownDevice(console.pairingKey, "Phone");
        storeConsole("127.0.0.1", console.setupPort + 1);
        launch();
        waitForController();
        clickDrawer(0);
        waitForTitle("Scan the console's code");
        scan(other.connectQrCode("HomeWiFi"));
        // Scanning the second console's code connects to it once.
        Loopback.until(() -> connections(other) == 1);

        clickDrawer(2);
        waitForTitle("Manage consoles");
        Loopback.until(() -> consoleRow("OLD1") != null);
        // Child 1 of CAL1's row reconnects to the first console, its second "connected" event.
        consoleRow("CAL1").getChildAt(1).performClick();
        Loopback.until(() -> connections(console) == 2);

        // Child 2 removes OLD1 from the list at once and from connections.csv.
        consoleRow("OLD1").getChildAt(2).performClick();
        assertNull(consoleRow("OLD1"));
        assertFalse(new String(Files.readAllBytes(new File(activity.getFilesDir(), "connections.csv").toPath())).contains("OLD1"));
        // Child 2 of the "Add a console" row opens Welcome.
        consoleRow("Add a console").getChildAt(2).performClick();
        waitForTitle("Welcome");
    }
}
