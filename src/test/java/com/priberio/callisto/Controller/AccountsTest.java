/*
 * Drives MainActivity through the account steps that follow a console QR scan, following the
 * screen title to see which step the app has reached. Each test seeds the account preferences and
 * the sign-in SDK, launches, scans CODE and types a password or PIN. Before each test the account
 * server holds one account with a SHA-256 hex password and PIN 1234, a sign-in bus is started, and
 * OptionalFeatures' static sOneScan is set to null. The until helper also runs every service the
 * app started, because Robolectric only records startService intents; awaitSignInCode then
 * confirms the code reached the sign-in activity.
 */
package com.priberio.callisto.Controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnotix.onescan.OnescanMessageBus;
import com.dalnotix.onescan.OnescanService;
import com.dalnotix.onescan.OnescanTestSupport;
import com.dalnotix.onescan.sdk.OnescanActivity;
import com.priberio.Loopback;
import com.priberio.console.AccountServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.function.BooleanSupplier;

/**
 * The account the console names, its password checked against the account server, the PIN with
 * its retry count, and the device registered, authenticated or wiped through the sign-in SDK
 * (its message bus started behind the crypto library's licence check) before a sign-in code is
 * handed to it.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AccountsTest extends AppHarness {

    /**
     * The scanned text; awaitSignInCode matches it URL-encoded after "code=" at the end of the
     * launch parameters.
     */
    private static final String CODE = "http://dalnotix.com/pay?code=42";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same file and keys the app uses, as the ACCOUNT_PREF_ID and ACCOUNT_PREF_SERVER reads in
     * checksThePasswordThenRegisters show, so writing here before launch() sets up an earlier
     * session.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("ACCOUNT_PREFS", 0);
    private AccountServerStandIn accounts;
    private OnescanTestSupport signIn;
    private OnescanMessageBus bus;

    @Before
    public void startServers() throws Exception {
        accounts = new AccountServerStandIn();
        // The hash stored here is the value storeAccount writes as ACCOUNT_PREF_PWD, so a stored
        // password matches without typing one.
        accounts.addAccount("acc1", sha256("pass123"), "Ann", "Lee", "1234");
        signIn = new OnescanTestSupport();
        bus = signIn.startBus();
        // Nulled by reflection so each test starts with that static empty, whatever an earlier
        // test in the same JVM left in it.
        Field instance = OptionalFeatures.class.getDeclaredField("sOneScan");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void stopServers() {
        // Both are stopped after every test; startServers builds new ones.
        accounts.stop();
        signIn.platform.stop();
    }

    private static String sha256(String text) throws Exception {
        // Lower-case hex of the digest, left-padded to 64 characters because BigInteger drops
        // leading zero digits; getBytes() uses the platform charset, which gives the same bytes
        // for ASCII text such as pass123.
        return String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(text.getBytes())));
    }

    /** Waits for condition, running the sign-in SDK's service for what the app starts. */
    private void until(BooleanSupplier condition) throws InterruptedException {
        Loopback.until(() -> {
            Intent started;
            // Drains every queued service intent and runs each through create and startCommand, so
            // the SDK service works inside the wait; the condition is checked only once the queue
            // is empty.
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                Robolectric.buildService(OnescanService.class, started).create().startCommand(0, 1);
            }
            return condition.getAsBoolean();
        });
    }

    private void await(String title) throws InterruptedException {
        until(() -> title.equals(title()));
    }

    private void enter(int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
        // The field is set first and the main button then submits it.
        activity.findViewById(R.id.btn_main).performClick();
    }

    private String errorCode() {
        return ((TextView) activity.findViewById(R.id.txt_errorcode)).getText().toString();
    }

    /** The account and server the console named, as the app stores them, and a password checked before. */
    private void storeAccount() throws Exception {
        // apply() updates the in-memory preferences at once, so a launch() later in the test sees
        // these values.
        prefs.edit().putString("ACCOUNT_PREF_ID", "acc1").putString("ACCOUNT_PREF_SERVER", accounts.url())
                .putString("ACCOUNT_PREF_PWD", sha256("pass123")).apply();
    }

    /** The sign-in SDK was handed the scanned code. */
    private void awaitSignInCode() throws Exception {
        until(() -> {
            Intent started = shadowOf(app).getNextStartedActivity();
            // Each poll consumes one started activity; only one for OnescanHostingActivity whose
            // parameters end with the encoded code ends the wait, and any other is skipped.
            return started != null && started.getComponent().getClassName().equals(OnescanHostingActivity.class.getName())
                    && started.getStringExtra(OnescanActivity.ONESCAN_LAUNCH_PARAMETERS).endsWith("code=" + URLEncoder.encode(CODE));
        });
    }

    @Test
    public void checksThePasswordThenRegisters() throws Exception {
        // The console names acc1 on this server; the app stores both, which the wait below checks
        // before any password is typed.
        console.server.setAllAccounts("acc1", accounts.url());
        // The stored row points at the port after the setup port, as every other test that
        // connects does.
        storeConsole("127.0.0.1", console.setupPort + 1);
        launch();
        waitForController();
        Loopback.until(() -> accounts.url().equals(prefs.getString("ACCOUNT_PREF_SERVER", null)));
        assertEquals("acc1", prefs.getString("ACCOUNT_PREF_ID", null));

        clickDrawer(0);
        waitForTitle("Scan the console's code");
        scan(CODE);
        await("Account");
        // A wrong password ends on the error screen with 0x403; the main button then returns to
        // Account for another try.
        enter(R.id.et_accountPassword, "wrong");
        await("Wrong password");
        assertEquals("0x403", errorCode());

        activity.findViewById(R.id.btn_main).performClick();
        await("Account");
        enter(R.id.et_accountPassword, "pass123");
        // After the right password the code is handed on, a device secret is stored, and the bus
        // repository holds the account's first name, Ann.
        awaitSignInCode();
        assertNotNull(prefs.getString("ACCOUNT_PREF_SECRET", null));
        assertEquals("Ann", bus.getRepository().getPersonalDetails().getString("FirstName"));
    }

    @Test
    public void checksThePinWithItsTriesThenAuthenticates() throws Exception {
        storeAccount();
        // A warn count of 2 shows as "2 tries left."; the wrong PIN lowers it to 1, and the right
        // one sets it to 6, as the last assertion checks.
        prefs.edit().putString("ACCOUNT_PREF_SECRET", "device secret").putInt("ACCOUNT_PREF_PIN_WARN_COUNT", 2).apply();
        signIn.register("device secret");
        // Locked first, so the final check shows the right PIN unlocks it.
        bus.lockMessageBus();
        launch();
        scan(CODE);
        await("Enter your PIN");
        TextView warning = activity.findViewById(R.id.txt_pin_count_warning);
        assertEquals("2 tries left.", warning.getText().toString());

        enter(R.id.et_accountPin, "9999");
        await("Wrong PIN");
        assertEquals("0x402", errorCode());
        activity.findViewById(R.id.btn_main).performClick();
        await("Enter your PIN");
        assertEquals("1 tries left.", warning.getText().toString());
        enter(R.id.et_accountPin, "1234");
        awaitSignInCode();
        assertFalse(bus.getIsLocked());
        assertEquals(6, prefs.getInt("ACCOUNT_PREF_PIN_WARN_COUNT", 0));
    }

    @Test
    public void theLastWrongPinDropsTheStoredPassword() throws Exception {
        storeAccount();
        // With one try left, the wrong PIN ends on the password error 0x407 and the stored
        // password hash is removed.
        prefs.edit().putString("ACCOUNT_PREF_SECRET", "device secret").putInt("ACCOUNT_PREF_PIN_WARN_COUNT", 1).apply();
        signIn.register("device secret");
        launch();
        scan(CODE);
        await("Enter your PIN");
        enter(R.id.et_accountPin, "9999");
        await("Wrong password");
        assertEquals("0x407", errorCode());
        assertNull(prefs.getString("ACCOUNT_PREF_PWD", null));
    }

    @Test
    public void aPinWithoutADeviceSecretWipesTheDevice() throws Exception {
        storeAccount();
        // The SDK holds a registration, but the preferences carry no ACCOUNT_PREF_SECRET; after
        // the PIN the app returns to Account and the SDK repository is gone.
        signIn.register("lost secret");
        launch();
        scan(CODE);
        await("Enter your PIN");
        enter(R.id.et_accountPin, "1234");
        await("Account");
        assertFalse(bus.getRepository().repositoryExists(app));
    }
}
