/*
 * Exercises the public SDK facade, Onescan, the way a host app calls it. Calls whose result
 * arrives through a callback (register, authenticate, wipe) are wrapped so the test waits with
 * OnescanTestSupport.waitFor until the callback has run. Calls that only store state or launch an
 * activity are checked at once, through the bus or Robolectric's record of started activities.
 * Each test gets a new fixture, so singletons and the platform server are fresh. Tests needing a
 * device start the bus and register with PIN 2468, then lock the bus when the PIN path is under
 * test.
 */
package com.dalnotix.onescan.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dalnotix.onescan.OnescanHostingActivity;
import com.dalnotix.onescan.OnescanMessage;
import com.dalnotix.onescan.OnescanMessageBus;
import com.dalnotix.onescan.OnescanTestSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The SDK's jobs as the app calls them (OptionalFeatures): Onescan → OnescanService → the bus's
 * processors → OnescanClient → the platform stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class OnescanTest {

    private OnescanTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new OnescanTestSupport();
    }

    @After
    public void tearDown() {
        // Stops the platform server so its port is freed before the next fixture starts another.
        support.platform.stop();
    }

    @Test
    public void instanceStatusStringsAndTenant() throws Exception {
        Onescan onescan = Onescan.getInstance(support.app, OnescanHostingActivity.class);
        OnescanMessageBus bus = OnescanMessageBus.getInstance(support.app);
        // The tenant and strings set on the facade are read back from the bus, so the facade
        // stores them there. A bus first reached through Onescan reports isEmbedded.
        onescan.setTenantId("tenant-1");
        onescan.setResourceStrings("en", Collections.singletonMap("title", "Hello"));

        OnescanStatus status = onescan.getStatus();
        // No register call in this test, so the status is neither registered nor authenticated.
        assertFalse(status.getIsRegistered());
        assertFalse(status.getIsAuthenticated());
        assertEquals("tenant-1", bus.getTenantID());
        assertTrue(bus.isEmbedded());
        assertEquals("Hello", bus.getResourceStringOverrides().getJSONObject("en").getString("title"));
    }

    @Test
    public void deviceStartupHandshake() throws Exception {
        support.startBus();
        // MessageBusStart is sent as literal JSON with an empty Payloads array. Before any
        // registration the DeviceStartup payload shows status 0, no repository and not authorised.
        support.send("{\"ProcessType\":\"OnescanClient\",\"MessageType\":\"MessageBusStart\",\"Payloads\":[]}");

        JSONObject startup = support.hostMessage("OnescanClient:DeviceStartup");
        assertEquals("Onescan.DeviceStatus", startup.getJSONArray("Payloads").getJSONObject(0).getString("PayloadName"));
        JSONObject status = OnescanTestSupport.payload(startup, 0);
        assertEquals(0, status.getInt("DeviceStatus"));
        assertFalse(status.getBoolean("HasRepository"));
        assertFalse(status.getBoolean("Authorised"));
    }

    @Test
    public void registerStoresTheDeviceAndUnlocksTheBus() throws Exception {
        OnescanMessageBus bus = support.startBus();
        Onescan onescan = Onescan.getInstance(support.app, OnescanHostingActivity.class);

        // Registering leaves the bus unlocked and the facade reporting registered and
        // authenticated. The stored personal details keep the first name but not the PIN.
        assertTrue(support.register("2468"));
        assertFalse(bus.getIsLocked());
        assertTrue(onescan.getStatus().getIsRegistered());
        assertTrue(onescan.getStatus().getIsAuthenticated());
        JSONObject personal = bus.getRepository().getPersonalDetails();
        assertEquals("Ada", personal.getString("FirstName"));
        assertFalse(personal.has("passPhrase"));
    }

    @Test
    public void authenticateWithThePinUnlocksTheBus() throws Exception {
        OnescanMessageBus bus = support.startBus();
        Onescan onescan = Onescan.getInstance(support.app, OnescanHostingActivity.class);
        support.register("2468");
        // Locked after registration so that authenticate has a lock to remove.
        bus.lockMessageBus();

        AuthenticateOutcome outcome = authenticate(onescan, "2468");
        assertTrue(outcome.isAuthenticated());
        assertFalse(bus.getIsLocked());
    }

    @Test
    public void wrongPinsAreCountedAndTheThirdLocksTheDevice() throws Exception {
        OnescanMessageBus bus = support.startBus();
        Onescan onescan = Onescan.getInstance(support.app, OnescanHostingActivity.class);
        support.register("2468");
        bus.lockMessageBus();

        // Each wrong PIN raises retryCount by one. After the first, the device is not locked but
        // the bus stays locked; the third gives retryCount 3 and isLocked.
        AuthenticateOutcome first = authenticate(onescan, "1111");
        assertFalse(first.isAuthenticated());
        assertEquals(1, first.retryCount());
        assertFalse(first.isLocked());
        assertTrue(bus.getIsLocked());

        authenticate(onescan, "1112");
        AuthenticateOutcome third = authenticate(onescan, "1113");
        assertEquals(3, third.retryCount());
        assertTrue(third.isLocked());
        // once locked, even the right PIN is refused
        assertFalse(authenticate(onescan, "2468").isAuthenticated());
    }

    @Test
    public void wipeRemovesTheDevice() throws Exception {
        OnescanMessageBus bus = support.startBus();
        Onescan onescan = Onescan.getInstance(support.app, OnescanHostingActivity.class);
        support.register("2468");

        // A wipe must report didWipe, delete the repository, and send a DeviceProcess:WipeDevice
        // host message with Result true.
        assertTrue(wipe(onescan).didWipe());
        assertFalse(bus.getRepository().repositoryExists(support.app));
        assertTrue(OnescanTestSupport.payload(support.find("DeviceProcess:WipeDevice"), 0).getBoolean("Result"));
    }

    @Test
    public void wipeIsRefusedWhileTheBusIsLocked() throws Exception {
        support.startBus();
        Onescan onescan = Onescan.getInstance(support.app, OnescanHostingActivity.class);

        // startBus alone does not unlock the bus, so the wipe is refused and MessageBusLocked is
        // sent to the host.
        assertFalse(wipe(onescan).didWipe());
        assertTrue(support.find("OnescanClient:MessageBusLocked") != null);
    }

    @Test
    public void beginProcessSettingsAndCataloguesLaunchTheActivity() throws Exception {
        Onescan onescan = Onescan.getInstance(support.app, OnescanHostingActivity.class);
        BeginProcessOptions options = new BeginProcessOptions();
        options.setCode("QR 42");
        // beginProcess starts the hosting activity with form-encoded launch parameters, so the
        // space in "QR 42" becomes a plus sign.
        onescan.beginProcess(options);
        Intent launched = shadowOf(support.app).getNextStartedActivity();
        assertEquals(OnescanHostingActivity.class.getName(), launched.getComponent().getClassName());
        assertEquals("action=beginProcess&code=QR+42", launched.getStringExtra(OnescanActivity.ONESCAN_LAUNCH_PARAMETERS));

        onescan.showSettings(null);
        assertEquals("action=showSettings", shadowOf(support.app).getNextStartedActivity().getStringExtra(OnescanActivity.ONESCAN_LAUNCH_PARAMETERS));
        onescan.showCatalogues(null);
        assertEquals("action=showCatalogues", shadowOf(support.app).getNextStartedActivity().getStringExtra(OnescanActivity.ONESCAN_LAUNCH_PARAMETERS));
        // StartOptions(true) is passed on as forcePin=true.
        onescan.StartOnescan(new StartOptions(true));
        assertEquals("forcePin=true", shadowOf(support.app).getNextStartedActivity().getStringExtra(OnescanActivity.ONESCAN_LAUNCH_PARAMETERS));
        // no class given: the SDK's own activity
        Onescan.getInstance(support.app, null).showSettings(null);
        assertEquals(OnescanActivity.class.getName(), shadowOf(support.app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registeredAppEventCallbackSteersSdkEvents() throws Exception {
        Onescan onescan = Onescan.getInstance(support.app, OnescanHostingActivity.class);
        final AtomicReference<String> seen = new AtomicReference<>();
        // The callback records the event and sets nextAction to END_SESSION. seen is checked
        // straight after ProcessSDKEvent with no wait, so the callback runs inside that call,
        // which then returns an empty string.
        onescan.registerForEvents(new AppEventCallback() {
            @Override
            public void outcome(AppEvent value) {
                seen.set(value.event);
                value.nextAction = AppEvent.END_SESSION;
            }

            @Override
            public void error(OnescanMessage error, Throwable exception) {
            }
        });
        assertEquals("", OnescanMessageBus.getInstance(support.app).ProcessSDKEvent("{\"event\":\"purchaseComplete\"}"));
        assertEquals("purchaseComplete", seen.get());
    }

    /**
     * Same wrapping as register in the fixture: an error becomes a not-authenticated outcome, so
     * the wait always ends.
     */
    private AuthenticateOutcome authenticate(Onescan onescan, String pin) throws Exception {
        final AtomicReference<AuthenticateOutcome> outcome = new AtomicReference<>();
        onescan.authenticate(new AuthenticateOptions(pin), new AuthenticateCallback() {
            @Override
            public void outcome(AuthenticateOutcome value) {
                outcome.set(value);
            }

            @Override
            public void error(OnescanMessage error, Throwable exception) {
                outcome.set(new AuthenticateOutcome(false, null));
            }
        });
        support.waitFor(() -> outcome.get() != null);
        return outcome.get();
    }

    /**
     * An error becomes a WipeOutcome with didWipe false, so the wait always ends.
     */
    private WipeOutcome wipe(Onescan onescan) throws Exception {
        final AtomicReference<WipeOutcome> outcome = new AtomicReference<>();
        onescan.wipe(new WipeCallback() {
            @Override
            public void outcome(WipeOutcome value) {
                outcome.set(value);
            }

            @Override
            public void error(OnescanMessage error, Throwable exception) {
                outcome.set(new WipeOutcome(false, null));
            }
        });
        support.waitFor(() -> outcome.get() != null);
        return outcome.get();
    }
}
