/*
 * Round-trips secure messages between two certificates from MessageTestData and checks the exact
 * reason decryptFromBinary gives for each refusal. The license state is entered once for the
 * class. The DateTimeUtils server clock is reset to now after every test, because one test moves
 * it ahead and the setting outlives that test.
 */
package com.dalnotix.onescan;

import static ObnoRix.Base.MessageTestData.certificate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ObnoRix.Base.LicensedState;
import ObnoRix.Base.TElMemoryStream;
import ObnoRix.PKI.TElX509CertificateEx;

import com.dalnotix.onescan.exceptions.EBadMessageException;
import com.dalnotix.onescan.utils.DateTimeUtils;

import java.util.Date;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The SDK's secure messages: OnescanCrypto encrypts for the recipient (AES-128, OAEP) and then
 * signs with the sender's certificate; the reply is verified against the sender and decrypted.
 */
public class OnescanCryptoTest {

    static TElX509CertificateEx alice, bob;

    @BeforeClass
    public static void setUp() throws Exception {
        LicensedState.enter();
        alice = certificate("alice");
        bob = certificate("bob");
    }

    @After
    public void resetClock() {
        DateTimeUtils.setServerTime(new Date());
    }

    @Test
    public void encryptsThenSignsAndVerifiesThenDecrypts() throws Exception {
        // Arguments run as (text, sender, recipient) for encrypting and (message, recipient,
        // sender) for decrypting. The leading space and trailing newline are gone after the round
        // trip, while the non-ASCII character survives.
        TElMemoryStream message = OnescanCrypto.encryptToBinary(" {\"pin\":\"\u00e91\"}\n", alice, bob);
        assertEquals("{\"pin\":\"\u00e91\"}", OnescanCrypto.decryptFromBinary(message, bob, alice));
    }

    @Test
    public void refusesOtherSendersOtherRecipientsTamperingAndStaleMessages() throws Exception {
        TElMemoryStream message = OnescanCrypto.encryptToBinary("{}", alice, bob);
        // A wrong sender fails the signature check. With the right sender but the wrong recipient
        // (alice, alice), the signature passes and decryption fails.
        refused("Bad signature", message, bob, bob);
        refused("Bad decryption", message, alice, alice);

        TElMemoryStream tampered = new TElMemoryStream();
        // Only the written bytes are copied, so the flipped byte counts back from the real end of
        // the message.
        byte[] bytes = java.util.Arrays.copyOf(message.getBuffer(), (int) message.getLength());
        bytes[bytes.length - 20] ^= 1; // inside the signature value
        tampered.write(bytes, 0, bytes.length);
        refused("Bad signature", tampered, bob, alice);

        // the reader's server-corrected clock is a minute ahead of the signing time
        DateTimeUtils.setServerTime(new Date(System.currentTimeMillis() + 60000));
        // A server clock one minute ahead of the signing time is enough for a refusal.
        refused("Timestamp expired", message, bob, alice);
    }

    @Test
    public void csrMadeInTheBackgroundIsWaitedFor() throws Exception {
        OnescanCrypto crypto = new OnescanCrypto();
        // The request is built in the background; getCSR is expected to wait for it and return it
        // in PEM form.
        crypto.initialiseCSRAsync();
        assertTrue(crypto.getCSR().startsWith("-----BEGIN NEW CERTIFICATE REQUEST-----"));
    }

    /**
     * Fails with the given reason if decryption succeeds; otherwise requires the exception message
     * to equal that reason exactly.
     */
    static void refused(String reason, TElMemoryStream message, TElX509CertificateEx recipient, TElX509CertificateEx sender) throws Exception {
        try {
            OnescanCrypto.decryptFromBinary(message, recipient, sender);
            fail(reason);
        } catch (EBadMessageException e) {
            assertEquals(reason, e.getMessage());
        }
    }
}
