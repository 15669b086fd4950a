/*
 * Drives OnescanMessageBus under Robolectric the way the web app does. Each test builds a JSON
 * message with message(), hands it to the bus through OnescanTestSupport.send, and waits for the
 * named reply among the host messages that support records. A fresh OnescanTestSupport is made for
 * every test, and its platform server is stopped afterwards. Tests that talk to the platform first
 * start the bus and register a PIN, while the others only fetch the bus with getInstance and
 * unlock it where needed. The update tests route HTTP to the platform server through JVM-wide
 * proxy properties, which tearDown clears.
 */
package com.dalnotix.onescan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;

import com.belretia.sdk.CitrusClient;
import com.dalnotix.onescan.utils.LaunchUri;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.io.File;
import java.time.Duration;

/**
 * The bus's jobs as the web app drives them: a message through OnescanService to its processor,
 * and the reply the host gets.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class OnescanMessageBusTest {

    /**
     * Rebuilt before each test, so host messages and the platform server never carry over from one
     * test to the next.
     */
    private OnescanTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new OnescanTestSupport();
    }

    @After
    public void tearDown() {
        support.platform.stop();
        // The proxy properties are global to the JVM; clearing them keeps later tests from going
        // to a port that is no longer served.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /**
     * Builds one bus message; each payload's JsonPayload holds the payload's JSON as a string, not
     * as a nested object. With a null payloadName the Payloads array stays empty and payload is
     * never read, so it may be null.
     */
    private static String message(String processType, String messageType, String payloadName, JSONObject payload) throws Exception {
        JSONObject message = new JSONObject().put("ProcessType", processType).put("MessageType", messageType);
        JSONArray payloads = new JSONArray();
        if (payloadName != null) {
            payloads.put(new JSONObject().put("PayloadName", payloadName).put("JsonPayload", payload.toString()));
        }
        // Example: ("OnescanClient", "GetUserData", "UserData", {"Path":"addresses"}) gives
        // ProcessType OnescanClient, MessageType GetUserData, and one payload named UserData whose
        // JsonPayload is the string {"Path":"addresses"}.
        return message.put("Payloads", payloads).toString();
    }

    @Test
    public void userDataIsUpdatedAndRead() throws Exception {
        support.startBus();
        // User-data calls need a started bus and a registered user; "2468" is the PIN.
        support.register("2468");
        JSONArray addresses = new JSONArray().put(new JSONObject().put("id", "a1").put("city", "St Ives"));
        support.send(message("OnescanClient", "UpdateUserData", "UserData", new JSONObject().put("Path", "addresses").put("Data", addresses)));
        // Waiting for the update's reply before reading keeps the read from running ahead of the
        // write.
        support.hostMessage("OnescanClient:UpdateUserDataResponse");

        support.send(message("OnescanClient", "GetUserData", "UserData", new JSONObject().put("Path", "addresses")));
        JSONObject response = support.hostMessage("OnescanClient:GetUserDataResponse");
        // The reply's JsonPayload is itself a JSON string, so it is parsed a second time.
        JSONArray data = new JSONArray(response.getJSONArray("Payloads").getJSONObject(0).getString("JsonPayload"));
        assertEquals("St Ives", data.getJSONObject(0).getString("city"));

        JSONArray activity = new JSONArray().put(new JSONObject().put("type", "osLoginActivity").put("loginDate", 2000))
                .put(new JSONObject().put("type", "osLoginActivity").put("loginDate", 1000))
                .put(new JSONObject().put("type", "osLoginActivity")); // no loginDate: stored without its json, left out
        // Clearing drops the earlier UpdateUserDataResponse, so the wait below matches the reply
        // to this update.
        support.hostMessages.clear();
        support.send(message("OnescanClient", "UpdateUserData", "UserData", new JSONObject().put("Path", "Activity").put("Data", activity)));
        support.hostMessage("OnescanClient:UpdateUserDataResponse");
        support.send(message("OnescanClient", "GetUserData", "UserData", new JSONObject().put("Path", "Activity")));
        JSONArray history = new JSONArray(support.hostMessage("OnescanClient:GetUserDataResponse").getJSONArray("Payloads").getJSONObject(0).getString("JsonPayload"));
        // Of the three entries sent, the one without loginDate is left out, and the other two come
        // back in ascending loginDate order, 1000 before 2000.
        assertEquals(2, history.length());
        assertEquals(1000, history.getJSONObject(0).getLong("loginDate"));
    }

    /**
     * Sends a PIN challenge and waits for either outcome; clearing first keeps an outcome from an
     * earlier challenge from being taken for this one.
     */
    private String pinChallenge(JSONObject passphraseData) throws Exception {
        support.hostMessages.clear();
        support.send(message("OnescanClient", "PINChallenge", "passphraseData", passphraseData));
        support.waitFor(() -> support.find("OnescanClient:PINChallengeOutcomeGood") != null || support.find("OnescanClient:PINChallengeOutcomeBad") != null);
        return support.find("OnescanClient:PINChallengeOutcomeGood") != null ? "Good" : "Bad";
    }

    @Test
    public void pinChangeReplacesThePin() throws Exception {
        OnescanMessageBus bus = support.startBus();
        support.register("2468");
        // The bus is locked first, so the good outcome must come from the challenge, which also
        // unlocks it.
        bus.lockMessageBus();
        // newPassPhrase replaces the PIN, so afterwards 1357 passes and 2468 fails.
        assertEquals("Good", pinChallenge(new JSONObject().put("passPhrase", "2468").put("newPassPhrase", "1357")));
        assertFalse(bus.getIsLocked());

        assertEquals("Good", pinChallenge(new JSONObject().put("passPhrase", "1357")));
        assertEquals("Bad", pinChallenge(new JSONObject().put("passPhrase", "2468")));
    }

    @Test
    public void performUpdateDownloadsAndUnpacksTheWebBundle() throws Exception {
        // the update host is reached through the stand-in, as this machine's HTTP proxy
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(support.platform.getPort()));
        // Fetching the instance is enough here; no registration happens before the update.
        OnescanMessageBus.getInstance(support.app);
        support.send(message("OnescanClient", "PerformUpdate", null, null));

        final File index = new File(support.app.getDir("osrepository\\newVersion", 0), "index.html");
        // Success needs both the unpacked index.html and exactly one saved version.
        support.waitFor(() -> index.exists() && OnescanMessageBus.getInstance(support.app).getPreferences().getVersionCount() == 1);
        assertTrue(OnescanTestSupport.payload(support.hostMessage("OnescanClient:PerformUpdateStatus"), 0).getBoolean("DownloadComplete"));
    }

    @Test
    public void performUpdateThatCannotUnpackIsNotSavedAsInstalled() throws Exception {
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(support.platform.getPort()));
        final OnescanMessageBus bus = OnescanMessageBus.getInstance(support.app);
        // a directory stands where the bundle's index.html goes, so it cannot be written
        new File(support.app.getDir("osrepository\\newVersion", 0), "index.html").mkdirs();
        support.send(message("OnescanClient", "PerformUpdate", null, null));
        // The wait ends on either a saved version or a reported failure; only zero saved versions
        // lets the test pass.
        support.waitFor(() -> bus.getPreferences().getVersionCount() == 1 || support.hostMessages.toString().contains("Something failed"));
        assertEquals(0, bus.getPreferences().getVersionCount());
    }

    @Test
    public void faceVerificationComparesTheTwoImages() throws Exception {
        // Face requests need only an unlocked bus, with no registration.
        OnescanMessageBus.getInstance(support.app).unlockMessageBus();
        String face = Base64.encodeToString(new byte[]{1, 2, 3, 4}, Base64.DEFAULT);
        support.send(message("OnescanClient", "FaceAPI", "Face", new JSONObject().put("Action", "VerifyFace").put("Face", face).put("CompareFace", face)));

        JSONObject outcome = OnescanTestSupport.payload(support.hostMessage("OnescanClient:FaceVerifyOutcome"), 0);
        assertTrue(outcome.getBoolean("Success"));
        // The same bytes on both sides give full confidence, 100.
        assertEquals(100, outcome.getInt("Confidence"));
    }

    @Test
    public void faceVerificationWithoutAFaceReportsTheError() throws Exception {
        OnescanMessageBus.getInstance(support.app).unlockMessageBus();
        support.send(message("OnescanClient", "FaceAPI", "Face", new JSONObject().put("Action", "VerifyFace").put("Face", "").put("CompareFace", "")));

        JSONObject outcome = OnescanTestSupport.payload(support.hostMessage("OnescanClient:FaceVerifyOutcome"), 0);
        assertFalse(outcome.getBoolean("Success"));
        // Empty images fail, with errorCode 1.
        assertEquals(1, outcome.getInt("errorCode"));
    }

    private static JSONObject card(String number) throws Exception {
        // Card fields use form-style keys such as credit_card[number].
        return new JSONObject().put("credit_card[number]", number).put("credit_card[month]", "12").put("credit_card[year]", "2030")
                .put("credit_card[full_name]", "Ada Lovelace").put("credit_card[city]", "St Ives");
    }

    private JSONObject vault(JSONObject card) throws Exception {
        // Vaults the card together with the user's email and returns whichever outcome arrives,
        // good or bad.
        support.send(message("OnescanClient", "VaultCreditCard", "CardData",
                new JSONObject().put("CardData", card).put("UserData", new JSONObject().put("Email", "ada@example.org"))));
        support.waitFor(() -> support.find("OnescanClient:AddPaymentMethodOutcomeGood") != null || support.find("OnescanClient:AddPaymentMethodOutcomeBad") != null);
        JSONObject good = support.find("OnescanClient:AddPaymentMethodOutcomeGood");
        return good != null ? good : support.find("OnescanClient:AddPaymentMethodOutcomeBad");
    }

    @Test
    public void cardIsVaultedByFormPost() throws Exception {
        support.startBus();
        support.register("2468");
        JSONObject outcome = vault(card("4111111111111111"));
        assertEquals("AddPaymentMethodOutcomeGood", outcome.getString("MessageType"));
        assertEquals("Onescan.CreatedPaymentMethod", outcome.getJSONArray("Payloads").getJSONObject(0).getString("PayloadName"));
    }

    @Test
    public void cardIsVaultedByJsonCallWithBasicAuthentication() throws Exception {
        support.startBus();
        support.register("2468");
        // The platform's vault id is switched to 2 before vaulting, and the same card must still
        // be accepted.
        support.platform.setVaultId(2);
        assertEquals("AddPaymentMethodOutcomeGood", vault(card("4111111111111111")).getString("MessageType"));
    }

    @Test
    public void cardRefusedByTheVaultIsReportedBad() throws Exception {
        support.startBus();
        support.register("2468");
        // A card carrying only an expiry month is refused, and the refusal arrives as the bad
        // outcome rather than as an error.
        assertEquals("AddPaymentMethodOutcomeBad", vault(new JSONObject().put("credit_card[month]", "12")).getString("MessageType"));
    }

    /**
     * Sends a CitrusPay action and returns the reply of the given type from the CitrusPay process;
     * the added Action key changes parameters in place.
     */
    private JSONObject citrus(String action, JSONObject parameters, String replyType) throws Exception {
        support.hostMessages.clear();
        support.send(message("OnescanClient", "CitrusPay", "Onescan.CitrusPay", parameters.put("Action", action)));
        return support.hostMessage("CitrusPay:" + replyType);
    }

    @Test
    public void paymentWalletIsLoadedAndShown() throws Exception {
        OnescanMessageBus.getInstance(support.app).unlockMessageBus();
        // Without this call the client answers with a CitrusError, as the next test shows.
        CitrusClient.getInstance(support.app).setServiceAvailable(true);
        JSONObject member = new JSONObject().put("Email", "ada@example.org").put("Mobile", "0123").put("Password", "pw");
        // Each call gets its own copy of member, because citrus writes Action into the object it
        // is given.
        citrus("SignUp", new JSONObject(member.toString()), "signUpGood");
        citrus("SignIn", new JSONObject(member.toString()), "signInGood");
        citrus("LoadUsingCreditCard", new JSONObject().put("name", "Ada").put("number", "4111111111111111").put("cvv", "123").put("month", "12")
                .put("year", "2030").put("description", "Visa").put("amount", "25.50").put("currency", "INR").put("returnUrl", "https://return.example/").put("save", true),
                "SaveOptionOutcomeGood");

        JSONObject wallet = citrus("GetWallet", new JSONObject(), "GetWalletOutcome");
        JSONArray options = new JSONArray(wallet.getJSONArray("Payloads").getJSONObject(0).getString("JsonPayload"));
        assertEquals("Visa", options.getJSONObject(0).getString("description"));
        // The 25.50 that was loaded and saved becomes the balance, compared exactly.
        assertEquals(25.5, OnescanTestSupport.payload(citrus("GetBalance", new JSONObject(), "getBalanceOutcome"), 0).getDouble("balance"), 0);
    }

    @Test
    public void paymentServiceAnswersFailedUnlessMadeAvailable() throws Exception {
        OnescanMessageBus.getInstance(support.app).unlockMessageBus();
        JSONObject error = citrus("IsUserSignedIn", new JSONObject(), "CitrusError");
        assertEquals("Payment service unavailable", OnescanTestSupport.payload(error, 0).getString("ErrorMessage"));
        // With no payment option saved, a load by id 0 is answered with MissingPaymentOption.
        citrus("LoadUsingPaymentOption", new JSONObject().put("id", 0), "MissingPaymentOption");
    }

    @Test
    public void invalidCardIsRefusedBeforeLoading() throws Exception {
        OnescanMessageBus.getInstance(support.app).unlockMessageBus();
        CitrusClient.getInstance(support.app).setServiceAvailable(true);
        // The number differs from the accepted test card only in its last digit, and it is refused
        // with the message below before any load.
        JSONObject error = citrus("LoadUsingDebitCard", new JSONObject().put("name", "Ada").put("number", "4111111111111112").put("cvv", "123")
                .put("month", "12").put("year", "2030").put("amount", "5").put("currency", "INR").put("returnUrl", "https://return.example/"), "CitrusError");
        assertEquals("Invalid card details. Please update.", OnescanTestSupport.payload(error, 0).getString("ErrorMessage"));
    }

    @Test
    public void passthroughMessageGoesToTheGatewayAndBack() throws Exception {
        support.startBus();
        support.register("2468");
        // A process other than OnescanClient is passed on to the platform, and the platform's
        // reply comes back to the host.
        support.send(message("DeviceProcess", "GetCatalogue", "Catalogue", new JSONObject().put("Page", 1)));

        JSONObject reply = support.hostMessage("DeviceProcess:GetCatalogueResponse");
        assertEquals(1, OnescanTestSupport.payload(reply, 0).getInt("Page"));
        // hostStates runs parallel to hostMessages, so the reply's index finds the state string
        // recorded with it.
        assertEquals("test", support.hostStates.get(support.hostMessages.indexOf(reply)));
    }

    @Test
    public void platformHttpErrorReachesTheHostAsInternalError() throws Exception {
        support.startBus();
        support.register("2468");
        support.hostMessages.clear();
        // This request makes the platform answer with an HTTP error.
        support.send(message("DeviceAuthority", "DevicePINRequestEx2", null, null));

        // internal errors go out unsanitised: the payload is still an object
        JSONObject error = support.hostMessage("OnescanClient:internalError").getJSONArray("Payloads").getJSONObject(0).getJSONObject("Payload");
        // The platform's error code arrives unchanged inside the payload object.
        assertEquals(200500, error.getInt("ErrorCode"));
    }

    @Test
    public void inactivityLocksTheBus() throws Exception {
        OnescanMessageBus bus = OnescanMessageBus.getInstance(support.app);
        bus.unlockMessageBus();
        bus.restartInactivityTimeout();
        // Robolectric's main looper runs on fake time, so idling it for five minutes fires the
        // inactivity timeout without a real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        support.hostMessage("OnescanClient:MessageBusLocked");
        assertTrue(bus.getIsLocked());
        // Locking also sends KillNative to the host.
        assertNotNull(support.find("OnescanClient:KillNative"));
    }

    @Test
    public void localeChangeIsReported() throws Exception {
        OnescanMessageBus.getInstance(support.app);
        // The bus answers the system locale broadcast, and Robolectric's default locale gives
        // "en".
        support.app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        JSONObject locale = OnescanTestSupport.payload(support.hostMessage("OnescanClient:LocaleChanged"), 0);
        assertEquals("en", locale.getString("Language"));
    }

    @Test
    public void launchUrisStartTheirProcess() throws Exception {
        OnescanMessageBus.getInstance(support.app);
        // The id query parameter becomes the SessionId of a no-scan process.
        LaunchUri.create("onescan://scan?id=42").launch();
        assertEquals("42", OnescanTestSupport.payload(support.hostMessage("OnescanClient:InitiateNoscanProcess"), 0).getString("SessionId"));

        OnescanProcessInitiator initiator = new OnescanProcessInitiator();
        // An intent URI carrying scheme=onescan counts as a Onescan URI, and its id query
        // parameter reaches InitiateProcess.
        Uri intentUri = Uri.parse("intent://scan/?id=996561&d=60#Intent;scheme=onescan;package=com.example;end");
        assertTrue(initiator.isOnescanURI(intentUri));
        initiator.initiateProcess(intentUri);
        assertEquals("996561", OnescanTestSupport.payload(support.hostMessage("OnescanClient:InitiateProcess"), 0).getString("id"));
    }

    @Test
    public void purchaseUriSendsTheSkuOrElseTheCode() throws Exception {
        JSONObject withSku = new JSONObject();
        // With a sku present, the payload carries Sku and CompanySkuKey (taken from companyKey)
        // and no VisualCode; the onescanapp scheme is read the same way as onescan.
        LaunchUri.create("onescanapp://purchase?companyKey=c1&sku=s1&code=v1").buildCodeDataPayload(withSku);
        assertEquals("s1", withSku.getString("Sku"));
        assertEquals("c1", withSku.getString("CompanySkuKey"));
        assertFalse(withSku.has("VisualCode"));

        JSONObject withoutSku = new JSONObject();
        // Without a sku, the code goes into VisualCode.
        LaunchUri.create("onescan://purchase?code=v1").buildCodeDataPayload(withoutSku);
        assertEquals("v1", withoutSku.getString("VisualCode"));
        // An https URI, and one with no scheme at all, are not Onescan processes.
        assertFalse(LaunchUri.create("https://example.org/purchase").isOnescanProcess());
        assertFalse(LaunchUri.create("scan?id=42").isOnescanProcess());
    }
}
