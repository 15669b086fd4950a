package com.priberio.callisto.Controller;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TextView;

import com.priberio.Loopback;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/**
 * The skin inflated for the console's mode: the built-in one, then one the console pushes.
 */
@RunWith(RobolectricTestRunner.class)
public class SkinsTest extends AppHarness {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @Test
    public void inflatesTheBuiltInSkinThenTheConsoles() throws Exception {
        launch();
        scan(console.connectQrCode("HomeWiFi"));
        waitForController();
        assertEquals("BACK", ((TextView) widget(5)).getText().toString());

        File skin = mFolder.newFile("retro.xml");
        Files.write(skin.toPath(), ("<ui><mode mode=\"16\" orientation=\"V\">"
                + "<container width=\"50%\" height=\"50%\"><textButton key=\"96\" text=\"FIRE\" width=\"50%\" aspect=\"2:1\"/>"
                + "</container></mode></ui>").getBytes());
        console.server.setAllSkins("retro", skin.toURI().toString());
        console.server.setAllModes((byte) 16, false, 0, "");
        Loopback.until(() -> widget(0) instanceof DebugPercentRelativeLayout
                && "FIRE".equals(((TextView) ((ViewGroup) widget(0)).getChildAt(0)).getText().toString()));

        console.server.setAllModes((byte) 0, false, 0, "");
        waitForTitle("Scan the console's code");
    }
}
