/*
 * Checks that messages signed by the plain and the S/MIME signer verify with the matching
 * verifier, in attached and detached form, and that altered content, altered signature bytes,
 * unknown signers and keyless certificates are refused. The helper signer configures a signer with
 * a one-certificate storage, hash 28932, option 16 and a fixed signing time. The helper sign runs
 * the two-call size protocol. The helper verify passes the message with an output buffer and
 * returns the extracted content through a one-slot array. setUp must run first, so that the
 * licensed state is entered and alice is loaded.
 */
package ObnoRix.Base;

import static ObnoRix.Base.MessageTestData.*;
import static org.junit.Assert.*;

import ObnoRix.PKI.TElX509CertificateEx;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

/** PKCS#7 signed data: TElMessageSigner/TElMessageVerifier and their S/MIME subclasses. */
public class MessageSignerTest {

  /**
   * Loaded once with its private key and shared by every test here; tests only read it or take a
   * certificate-only copy of it through publicPart.
   */
  static TElX509Certificate alice;
  static final byte[] DATA = "signed content".getBytes();
  /**
   * The first test compares the verifier's signing time with this value by Date equality, which
   * compares milliseconds, so it passes only if the time survives encoding; 1700000000000 is a
   * whole number of seconds.
   */
  static final Date TIME = new Date(1700000000000L);

  @BeforeClass
  public static void setUp() throws Exception {
    LicensedState.enter();
    alice = certificate("alice");
  }

  /**
   * Generic so that an S/MIME signer comes back typed as itself; it mutates and returns the same
   * object, so the storage it sets holds only cert, and that certificate is the one that signs.
   */
  static <T extends TElMessageSigner> T signer(T signer, TElX509Certificate cert) {
    signer.setCertStorage(storage(cert));
    signer.setHashAlgorithm(28932);
    signer.setSigningOptions((short) 16);
    signer.setSigningTime(TIME);
    return signer;
  }

  /**
   * First call: null buffer and size 0 must return 8196 and leave the needed length in size.
   * Second call: into a buffer of that length, it must return 0. The result is trimmed to the
   * size.value left by the second call.
   */
  static byte[] sign(TElMessageSigner signer, byte[] data, boolean detached) throws Exception {
    TSBInteger size = TSBInteger.assign(0);
    assertEquals(8196, signer.sign(data, null, size, detached));
    byte[] out = new byte[size.value];
    assertEquals(0, signer.sign(data, out, size, detached));
    return copy(out, size);
  }

  /** The verification result, with the content in Content[0]. */
  static int verify(TElMessageVerifier verifier, byte[] message, byte[][] content) throws Exception {
    // The output buffer is as long as the message, which is enough for attached content because
    // that content is carried inside the message bytes; size carries the capacity in and the
    // written length out, and content[0] is filled even when verification fails.
    TSBInteger size = TSBInteger.assign(message.length);
    byte[] out = new byte[message.length];
    int result = verifier.verify(message, out, size);
    content[0] = copy(out, size);
    return result;
  }

  @Test
  public void signsAttachedAndDetachedAndVerifiesWithTheEmbeddedCertificate() throws Exception {
    // Paired by index: plain signer with plain verifier, S/MIME signer with S/MIME verifier, two
    // rounds.
    TElMessageSigner[] signers = {new TElMessageSigner(), new TElSMIMEMessageSigner()};
    TElMessageVerifier[] verifiers = {new TElMessageVerifier(), new TElSMIMEMessageVerifier()};
    for (int i = 0; i < 2; i++) {
      TElMessageSigner signer = signer(signers[i], alice);
      byte[] attached = sign(signer, DATA, false);
      // The same configured signer makes both forms; the detached one carries no content, so the
      // last check supplies DATA to verifyDetached.
      byte[] detached = sign(signer, DATA, true);
      TElMessageVerifier verifier = verifiers[i];
      byte[][] content = new byte[1][];
      // After this call the verifier's getters report on this message: its signing time, hash
      // algorithm and embedded certificates.
      assertEquals(0, verify(verifier, attached, content));
      assertArrayEquals(DATA, content[0]);
      assertEquals(TIME, verifier.getSigningTime());
      assertEquals(28932, verifier.getHashAlgorithm());
      // One embedded certificate whose serial matches alice's, since this signer does not turn off
      // certificate inclusion as the refusal test does.
      assertEquals(1, verifier.getCertificates().getCount());
      assertArrayEquals(alice.getSerialNumber(), verifier.getCertificates().getCertificate(0).getSerialNumber());
      assertFalse(TElMessageVerifier.isSignatureDetached(attached));
      assertTrue(TElMessageVerifier.isSignatureDetached(detached));
      assertEquals(0, verifier.verifyDetached(DATA, detached));
    }
  }

  /** The messageDigest attribute is checked against the embedded content, whatever the output stream holds. */
  @Test
  public void verifiesEmbeddedContentWithoutOutputOrIntoAFilledOutput() throws Exception {
    byte[] attached = sign(signer(new TElMessageSigner(), alice), DATA, false);
    TElMemoryStream in = new TElMemoryStream();
    in.write(attached, 0, attached.length);
    in.setPosition(0L);
    // With a null output stream the embedded content is still hashed and checked, and the result
    // is 0.
    assertEquals(0, new TElMessageVerifier().verify(in, null, attached.length));
    TElMemoryStream out = new TElMemoryStream();
    out.write(new byte[] {1, 2, 3}, 0, 3);
    in.setPosition(0L);
    // The stream was rewound because the first verify read from it; the output already holds 3
    // bytes.
    assertEquals(0, new TElMessageVerifier().verify(in, out, attached.length));
    // The content is appended after the existing bytes: 3 + 14 ("signed content") = 17.
    assertEquals(3 + DATA.length, out.getLength());
  }

  @Test
  public void refusesTamperedContentSignaturesAndUnknownSigners() throws Exception {
    byte[] attached = sign(signer(new TElMessageSigner(), alice), DATA, false);
    byte[][] content = new byte[1][];
    byte[] tampered = attached.clone();
    // Flips the low bit of the first content byte, turning 's' (0x73) into 'r' (0x72).
    tampered[indexOf(tampered, DATA)] ^= 1;
    assertNotEquals(0, verify(new TElMessageVerifier(), tampered, content));
    tampered = attached.clone();
    tampered[tampered.length - 20] ^= 1; // inside the signature value
    assertNotEquals(0, verify(new TElMessageVerifier(), tampered, content));
    byte[] detached = sign(signer(new TElSMIMEMessageSigner(), alice), DATA, true);
    // The detached text differs only in the case of one letter; both verifier classes must refuse
    // it.
    assertNotEquals(0, new TElMessageVerifier().verifyDetached("signed Content".getBytes(), detached));
    assertNotEquals(0, new TElSMIMEMessageVerifier().verifyDetached("signed Content".getBytes(), detached));

    // without embedded certificates the signer is found only in the caller's storage
    TElMessageSigner signer = signer(new TElMessageSigner(), alice);
    // Without embedded certificates, verification depends on the storage the verifier is given.
    signer.setIncludeCertificates(false);
    byte[] bare = sign(signer, DATA, false);
    TElMessageVerifier verifier = new TElMessageVerifier();
    // Code 8194 with no storage and again with bob's storage.
    assertEquals(8194, verify(verifier, bare, content));
    verifier.setCertStorage(storage(certificate("bob")));
    assertEquals(8194, verify(verifier, bare, content));
    verifier.setCertStorage(storage(publicPart(alice)));
    // The certificate alone, without its private key, is enough to verify.
    assertEquals(0, verify(verifier, bare, content));

    // a certificate without its private key cannot sign
    TSBInteger size = TSBInteger.assign(0);
    // Even the size query fails with 8194 when the certificate lacks its private key, so no buffer
    // is ever allocated.
    assertEquals(8194, signer(new TElMessageSigner(), publicPart(alice)).sign(DATA, null, size, false));
  }

  /** first, its signer naming its signature OID as digest algorithm, with the signer of second (if any) appended. */
  static byte[] signatureOidFirst(byte[] first, byte[] second) throws Exception {
    // into is edited and saved; from is only read to copy its first signer and certificate.
    TElPKCS7Message into = new TElPKCS7Message(), from = new TElPKCS7Message();
    assertEquals(0, into.loadFromBuffer(first));
    into.getSignedData().getSigner(0).setDigestAlgorithm(TByteArrayConst.assign(SBConstants.SB_OID_SHA256_RSAENCRYPTION));
    if (second != null) {
      assertEquals(0, from.loadFromBuffer(second));
      // addSigner returns the new index, and that slot receives a copy of second's signer.
      into.getSignedData().getSigner(into.getSignedData().addSigner()).assign(from.getSignedData().getSigner(0));
      // second's certificate is copied in too, since the verifier in the option-32 test has no
      // storage of its own to find that signer.
      into.getSignedData().getCertificates().add(from.getSignedData().getCertificates().getCertificate(0), true);
    }
    TSBInteger size = TSBInteger.assign(0);
    // Size query; its result is not checked here, only the length it leaves in size.
    into.saveToBuffer(null, size);
    byte[] out = new byte[size.value];
    assertTrue(into.saveToBuffer(out, size));
    return copy(out, size);
  }

  /** Option bit 32 takes a signature OID as digest algorithm; the messageDigest of such a signer is checked with its hash. */
  @Test
  public void signatureOidAsDigestAlgorithmUnderOption32() throws Exception {
    byte[] alices = sign(signer(new TElMessageSigner(), alice), DATA, true);
    byte[] alicesOther = sign(signer(new TElMessageSigner(), alice), "other content".getBytes(), true);
    byte[] bobs = sign(signer(new TElMessageSigner(), certificate("bob")), DATA, true);
    TElMessageVerifier verifier = new TElMessageVerifier();
    // Or-ing keeps the verifier's existing option bits and adds 32.
    verifier.setVerificationOptions((short) (verifier.getVerificationOptions() | 32));
    assertEquals(0, verifier.verifyDetached(DATA, signatureOidFirst(alices, null)));
    assertEquals(0, verifier.verifyDetached(DATA, signatureOidFirst(alices, bobs)));
    // alice's signature holds, but she signed other content; bob's signer after hers does not hide that
    assertEquals(8205, verifier.verifyDetached(DATA, signatureOidFirst(alicesOther, bobs)));
  }

  /** A certificate signs with SHA-256, or with its preferred hash when one is set. */
  @Test
  public void certificateSignsWithItsPreferredHash() throws Exception {
    // A fresh certificate object, so that setting its preferred hash leaves the shared alice
    // unchanged.
    TElX509CertificateEx cert = certificate("alice");
    assertEquals(28932, signedHash(cert));
    cert.setPreferredHashAlgorithm(28934);
    assertEquals(28934, signedHash(cert));
  }

  /** The hash of the message that cert signs, after the verifier and cert itself accept it. */
  static int signedHash(TElX509CertificateEx cert) throws Exception {
    // cert.sign uses the same two-call protocol but reports with booleans: false for the size
    // query, true once written. The verifier's getHashAlgorithm then gives the hash that was used.
    // The certificate's own verify must accept DATA and refuse text differing in one letter's
    // case.
    TSBInteger size = TSBInteger.assign(0);
    assertFalse(cert.sign(DATA, null, size, false, true));
    byte[] out = new byte[size.value];
    assertTrue(cert.sign(DATA, out, size, false, true));
    byte[] message = copy(out, size);
    TElMessageVerifier verifier = new TElMessageVerifier();
    byte[][] content = new byte[1][];
    assertEquals(0, verify(verifier, message, content));
    assertArrayEquals(DATA, content[0]);
    assertTrue(cert.verify(DATA, message));
    assertFalse(cert.verify("signed Content".getBytes(), message));
    return verifier.getHashAlgorithm();
  }

  /**
   * Naive search for the first occurrence. For example, needle {2,3} in {1,2,3} returns 1. The
   * outer bound keeps i + j inside haystack. A needle longer than the haystack skips the loop and
   * throws. An empty needle returns 0.
   */
  static int indexOf(byte[] haystack, byte[] needle) {
    outer:
    for (int i = 0; i <= haystack.length - needle.length; i++) {
      for (int j = 0; j < needle.length; j++)
        if (haystack[i + j] != needle[j])
          continue outer;
      return i;
    }
    throw new AssertionError("not found");
  }
}
