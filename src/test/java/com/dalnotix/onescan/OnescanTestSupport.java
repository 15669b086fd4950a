/*
 * Builds the shared fixture for the SDK tests and drives the asynchronous bus step by step. The
 * constructor clears three singletons by reflection, listens for the "OnescanEvent" local
 * broadcasts the bus sends to the host, and starts a platform server whose URL goes into the
 * onescan.platform property. startBus and register then bring the bus to an initialised,
 * registered state. send only starts OnescanService; nothing runs it until waitFor creates and
 * runs each started service and idles the main looper in a loop. hostMessage and find read replies
 * back from the collected lists.
 */
package com.dalnotix.onescan;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.dalnotix.onescan.sdk.Onescan;
import com.dalnotix.onescan.sdk.RegisterCallback;
import com.dalnotix.onescan.sdk.RegisterOptions;
import com.dalnotix.onescan.sdk.RegisterOutcome;
import com.dalnotix.platform.OnescanPlatformStandIn;

import ObnoRix.Base.LicensedState;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * What the SDK tests share: the platform stand-in on loopback, a message bus started the way the
 * program starts it (the licence check refuses the placeholder key, and the test then does what
 * initialisation would do next), the OnescanService run for every intent started, and the
 * messages the bus sends to the host.
 */
public class OnescanTestSupport {

    public final Application app = RuntimeEnvironment.getApplication();
    public final OnescanPlatformStandIn platform;
    /**
     * Every host broadcast in arrival order, with its extraState at the same index in hostStates.
     * The receiver adds to both lists together, and this class never clears them.
     */
    public final List<JSONObject> hostMessages = new ArrayList<>();
    public final List<String> hostStates = new ArrayList<>();

    /**
     * The bus as the program first makes it: its InitialiseCrypto sets the placeholder licence key,
     * which is refused, and the bus stays uninitialised. The test then sets the state a valid key
     * leaves, and only then loads the platform stand-in's certificates.
     */
    public OnescanTestSupport() throws Exception {
        // Cleared so each test's getInstance builds new objects instead of reusing the previous
        // test's bus, SDK facade and payment client.
        reset("com.dalnotix.onescan.OnescanMessageBus", "_singleton");
        reset("com.dalnotix.onescan.sdk.Onescan", "instance");
        reset("com.belretia.sdk.CitrusClient", "instance");
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // Broadcasts without an onescanMessage extra are ignored. A message that is
                    // not valid JSON fails the test through the AssertionError thrown in the
                    // receiver.
                    if (intent.hasExtra("onescanMessage")) {
                        hostMessages.add(new JSONObject(intent.getStringExtra("onescanMessage")));
                        hostStates.add(intent.getStringExtra("extraState"));
                    }
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        }, new IntentFilter("OnescanEvent"));
        // getInstance alone must leave the bus uninitialised; startBus is what sets the flag.
        assertFalse(OnescanMessageBus.getInstance(app).getInitialised());
        LicensedState.enter();
        platform = new OnescanPlatformStandIn();
        // Each fixture's server has its own port, so each fixture writes its own URL into this
        // property.
        System.setProperty("onescan.platform", platform.getUrl());
    }

    /**
     * Does what InitialiseCrypto would do after the licence key: the background CSR, the embedded
     * certificates, the initialised flag.
     */
    public OnescanMessageBus startBus() throws Exception {
        OnescanMessageBus bus = OnescanMessageBus.getInstance(app);
        // The CSR is begun only when no repository exists yet. Certificates are opened every time,
        // and setInitialised comes last so the bus is never marked initialised before its
        // certificates are loaded.
        if (!bus.getRepository().repositoryExists(app)) {
            bus.getCrypto().initialiseCSRAsync();
        }
        bus.getCertificateManager().openEmbedded(app);
        bus.setInitialised();
        return bus;
    }

    /**
     * Registers the device through the SDK, as the app does, with the given PIN.
     */
    public boolean register(String pin) throws Exception {
        RegisterOptions options = new RegisterOptions();
        options.setEmail("ada@example.org");
        options.setFirstName("Ada");
        options.setLastName("Lovelace");
        options.setMarketingVersionAgreed(-1);
        options.setOfferedMarketingVersion(0);
        options.setTermsVersion(0);
        options.setPassPhrase(pin);
        // The callback runs later, so its result is held in an AtomicReference and waitFor runs
        // the service until one is set. An error is turned into an unregistered outcome, so the
        // wait still ends and register returns false.
        final AtomicReference<RegisterOutcome> outcome = new AtomicReference<>();
        Onescan.getInstance(app, OnescanHostingActivity.class).register(options, new RegisterCallback() {
            @Override
            public void outcome(RegisterOutcome value) {
                outcome.set(value);
            }

            @Override
            public void error(OnescanMessage error, Throwable exception) {
                outcome.set(new RegisterOutcome(false, null));
            }
        });
        waitFor(() -> outcome.get() != null);
        return outcome.get().isRegistered();
    }

    /**
     * Runs the started services and the main looper until the condition holds.
     */
    public void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Thirty-second limit; the failure message lists every host message received so far.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out; host got " + hostMessages, System.currentTimeMillis() < end);
            Intent started;
            // Robolectric only records startService calls, so each recorded intent is run here
            // through create and startCommand. The inner loop also drains services started by
            // those services.
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                Robolectric.buildService(OnescanService.class, started).create().startCommand(0, 1);
            }
            shadowOf(Looper.getMainLooper()).idle();
            // The short sleep gives background threads, such as calls to the platform server, time
            // to post their results before the next check.
            Thread.sleep(5);
        }
    }

    /**
     * The first host message of this key, waiting for it.
     */
    public JSONObject hostMessage(final String key) throws Exception {
        waitFor(() -> find(key) != null);
        return find(key);
    }

    public JSONObject find(String key) {
        // Iterates a snapshot of the list. The first message whose ProcessType and MessageType
        // joined by a colon equal key wins; a missing field counts as an empty string.
        for (JSONObject message : new ArrayList<>(hostMessages)) {
            if (key.equals(message.optString("ProcessType") + ":" + message.optString("MessageType"))) {
                return message;
            }
        }
        return null;
    }

    /**
     * The message as the web app hands it to OnescanService.
     */
    public void send(String json) {
        Intent intent = new Intent(app, OnescanService.class);
        intent.setAction("handleMessage");
        intent.putExtra("message", json);
        // Every message carries extraState "test", which the passthrough test expects to come back
        // with the reply.
        intent.putExtra("extraState", "test");
        app.startService(intent);
    }

    public static JSONObject payload(JSONObject message, int index) throws Exception {
        // Payload entries hold JSON as a string, so this parses the JsonPayload of the given
        // entry. It throws if the entry or that string is missing.
        return new JSONObject(message.getJSONArray("Payloads").getJSONObject(index).getString("JsonPayload"));
    }

    private static void reset(String className, String fieldName) throws Exception {
        Field field = Class.forName(className).getDeclaredField(fieldName);
        field.setAccessible(true);
        // The field is static, so the target object is null; writing null clears the singleton so
        // the next getInstance makes a new one.
        field.set(null, null);
    }
}
