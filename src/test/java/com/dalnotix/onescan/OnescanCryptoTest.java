package com.dalnotix.onescan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import ObnoRix.Base.LicensedState;
import ObnoRix.Base.TElMemoryStream;
import ObnoRix.PKI.TElX509CertificateEx;

import com.dalnotix.onescan.exceptions.EBadMessageException;

import java.io.InputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/** The SDK's secure messages: encrypt-then-sign and verify-then-decrypt as OnescanCrypto does them. */
public class OnescanCryptoTest {

    static TElX509CertificateEx alice, bob;

    @BeforeClass
    public static void setUp() throws Exception {
        LicensedState.enter();
        alice = load("alice.pem");
        bob = load("bob.pem");
    }

    static TElX509CertificateEx load(String name) throws Exception {
        InputStream in = OnescanCryptoTest.class.getResourceAsStream("/ObnoRix/Base/" + name);
        byte[] pem = in.readAllBytes();
        TElX509CertificateEx cert = new TElX509CertificateEx();
        assertEquals(0, cert.loadFromBufferPEM(pem, ""));
        return cert;
    }

    @Test
    public void encryptThenSignAndVerifyThenDecrypt() throws Exception {
        TElMemoryStream message = OnescanCrypto.encryptToBinary(" {\"a\":\"\u00e9\"} ", alice, bob);
        assertEquals("{\"a\":\"\u00e9\"}", OnescanCrypto.decryptFromBinary(message, bob, null));
    }
}
