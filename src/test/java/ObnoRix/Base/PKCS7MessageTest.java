/*
 * Checks that TElPKCS7Message reads and writes each content type. load parses a buffer and asserts
 * success and the expected type; save runs the two-call size protocol; reload loads, saves with
 * definite lengths and loads the result again, so every check runs on re-encoded bytes. Messages
 * come from resource files or are built in code, and the last test checks that bad version,
 * unknown type and non-DER input are refused.
 */
package ObnoRix.Base;

import static ObnoRix.Base.MessageTestData.*;
import static org.junit.Assert.*;

import java.security.MessageDigest;

import org.junit.BeforeClass;
import org.junit.Test;

/** TElPKCS7Message: loading and saving each content type it reads. */
public class PKCS7MessageTest {

  /**
   * The content the resource messages carry, and the content used when building messages here.
   */
  static final byte[] HELLO = "hello pkcs7".getBytes();

  @BeforeClass
  public static void setUp() {
    LicensedState.enter();
  }

  static TElPKCS7Message load(byte[] message, TSBPKCS7ContentType type) {
    TElPKCS7Message pkcs7 = new TElPKCS7Message();
    assertEquals(0, pkcs7.loadFromBuffer(message));
    assertEquals(type, pkcs7.getContentType());
    return pkcs7;
  }

  static byte[] save(TElPKCS7Message pkcs7) {
    TSBInteger size = TSBInteger.assign(0);
    // The size query returns false while reporting the needed length in size; the write into a
    // buffer of that length returns true.
    assertFalse(pkcs7.saveToBuffer(null, size));
    byte[] out = new byte[size.value];
    assertTrue(pkcs7.saveToBuffer(out, size));
    return copy(out, size);
  }

  /** Loads the message, saves it with definite lengths and loads what was saved. */
  static TElPKCS7Message reload(byte[] message, TSBPKCS7ContentType type) {
    TElPKCS7Message pkcs7 = load(message, type);
    // Definite lengths are forced before saving, so the second load reads the definite-length
    // encoding.
    pkcs7.setUseUndefSize(false);
    return load(save(pkcs7), type);
  }

  @Test
  public void loadsAndSavesEachContentType() throws Exception {
    // openssl: digested, signed, enveloped and encrypted data
    TElPKCS7DigestedData digested = reload(bytes("p7-digest.der"), TSBPKCS7ContentType.ctDigestedData).getDigestedData();
    assertArrayEquals(HELLO, digested.getContent());
    // The digest matches the JDK's SHA-256 of HELLO.
    assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(HELLO), digested.getDigest());
    assertArrayEquals(TByteArrayConst.assign(SBConstants.SB_OID_SHA256), digested.getDigestAlgorithm());

    TElPKCS7SignedData signed = reload(bytes("p7-signed.der"), TSBPKCS7ContentType.ctSignedData).getSignedData();
    assertEquals(1, signed.getSignerCount());
    assertEquals(1, signed.getCertificates().getCount());
    assertArrayEquals(HELLO, signed.getContentPart(0).toBuffer());
    assertEquals(4, signed.getSigner(0).getAuthenticatedAttributes().getCount());
    // Reloaded and saved once more, the signed data still verifies, so re-encoding keeps the
    // signed bytes intact.
    byte[] signedAgain = save(reload(bytes("p7-signed.der"), TSBPKCS7ContentType.ctSignedData));
    TSBInteger size = TSBInteger.assign(signedAgain.length);
    assertEquals(0, new TElMessageVerifier().verify(signedAgain, new byte[signedAgain.length], size));

    TElPKCS7EnvelopedData enveloped = reload(bytes("p7-env.der"), TSBPKCS7ContentType.ctEnvelopedData).getEnvelopedData();
    assertEquals(1, enveloped.getRecipientCount());
    // The recipient is identified by issuer and serial, which match bob's.
    assertArrayEquals(certificate("bob").getSerialNumber(), enveloped.getRecipient(0).getIssuer().getSerialNumber());
    assertArrayEquals(TByteArrayConst.assign(SBConstants.SB_OID_AES128_CBC), enveloped.getEncryptedContent().getContentEncryptionAlgorithm());
    // 11 bytes of HELLO, padded in AES-128-CBC, fill one 16-byte block.
    assertEquals(16, enveloped.getEncryptedContent().getEncryptedContent().length);

    TElPKCS7EncryptedData encrypted = reload(bytes("p7-encdata.der"), TSBPKCS7ContentType.ctEncryptedData).getEncryptedData();
    assertArrayEquals(TByteArrayConst.assign(SBConstants.SB_OID_AES128_CBC), encrypted.getEncryptedContent().getContentEncryptionAlgorithm());

    // made by this library: data (a new message's type), compressed and timestamped data
    load(save(new TElPKCS7Message()), TSBPKCS7ContentType.ctData);
    TElMessageCompressor compressor = new TElMessageCompressor();
    // 1000 bytes is the capacity; csize returns the written length.
    TSBInteger csize = TSBInteger.assign(1000);
    byte[] compressed = new byte[1000];
    assertEquals(0, compressor.compress(HELLO, compressed, csize));
    TElPKCS7CompressedData compressedData = reload(copy(compressed, csize), TSBPKCS7ContentType.ctCompressedData).getCompressedData();
    assertArrayEquals(TByteArrayConst.assign(SBPKCS7.SB_OID_PKCS7_DATA), compressedData.getContentType());
    assertTrue(compressedData.getCompressedContent().length > 8);

    TElPKCS7TimestampedData timestamped = reload(bytes("p7-timestamped.der"), TSBPKCS7ContentType.ctTimestampedData).getTimestampedData();
    assertEquals(1, timestamped.getTimestampCount());
    // The timestamped resource carries "document", the content the timestamper test stamps.
    assertArrayEquals("document".getBytes(), timestamped.getDataSource().toBuffer());
  }

  @Test
  public void savesAndLoadsAuthenticatedAndSignedAndEnvelopedData() throws Exception {
    TElX509Certificate bob = certificate("bob");
    TElPKCS7Message pkcs7 = new TElPKCS7Message();
    // The content type is set before the authenticated-data part is fetched and filled.
    pkcs7.setContentType(TSBPKCS7ContentType.ctAuthenticatedData);
    TElPKCS7AuthenticatedData authenticated = pkcs7.getAuthenticatedData();
    recipient(authenticated.getRecipient(authenticated.addRecipient()), bob);
    authenticated.setMacAlgorithm(TByteArrayConst.assign(SBConstants.SB_OID_RSA_HMACSHA256));
    authenticated.setContentType(TByteArrayConst.assign(SBPKCS7.SB_OID_PKCS7_DATA));
    authenticated.setContent(HELLO);
    // The encrypted key and MAC are arbitrary bytes; the round trip only shows they are kept
    // unchanged.
    authenticated.setMac(new byte[] {9, 8, 7});
    authenticated = reload(save(pkcs7), TSBPKCS7ContentType.ctAuthenticatedData).getAuthenticatedData();
    assertEquals(1, authenticated.getRecipientCount());
    assertArrayEquals(new byte[] {1, 2, 3, 4}, authenticated.getRecipient(0).getEncryptedKey());
    assertArrayEquals(TByteArrayConst.assign(SBConstants.SB_OID_RSA_HMACSHA256), authenticated.getMacAlgorithm());
    assertArrayEquals(HELLO, authenticated.getContent());
    assertArrayEquals(new byte[] {9, 8, 7}, authenticated.getMac());

    pkcs7 = new TElPKCS7Message();
    pkcs7.setContentType(TSBPKCS7ContentType.ctSignedAndEnvelopedData);
    TElPKCS7SignedAndEnvelopedData signedAndEnveloped = pkcs7.getSignedAndEnvelopedData();
    signedAndEnveloped.setVersion(1);
    recipient(signedAndEnveloped.getRecipient(signedAndEnveloped.addRecipient()), bob);
    TElPKCS7Signer signer = signedAndEnveloped.getSigner(signedAndEnveloped.addSigner());
    // The signer is identified by bob's issuer name and serial number.
    signer.getIssuer().getIssuer().assign(bob.getIssuerRDN());
    signer.getIssuer().setSerialNumber(bob.getSerialNumber());
    signer.setDigestAlgorithm(TByteArrayConst.assign(SBConstants.SB_OID_SHA256));
    signer.setDigestEncryptionAlgorithm(TByteArrayConst.assign(SBConstants.SB_OID_RSAENCRYPTION));
    signer.setEncryptedDigest(new byte[] {5, 6});
    TElPKCS7EncryptedContent content = signedAndEnveloped.getEncryptedContent();
    content.setContentType(TByteArrayConst.assign(SBPKCS7.SB_OID_PKCS7_DATA));
    content.setContentEncryptionAlgorithm(TByteArrayConst.assign(SBConstants.SB_OID_AES128_CBC));
    // Arbitrary parameter bytes; only the encrypted content is checked after the round trip.
    content.setContentEncryptionAlgorithmParams(new byte[] {4, 2, 0, 0});
    content.setEncryptedContent(HELLO);
    signedAndEnveloped.getCertificates().add(bob, false);
    signedAndEnveloped = reload(save(pkcs7), TSBPKCS7ContentType.ctSignedAndEnvelopedData).getSignedAndEnvelopedData();
    assertEquals(1, signedAndEnveloped.getRecipientCount());
    assertEquals(1, signedAndEnveloped.getSignerCount());
    assertArrayEquals(new byte[] {5, 6}, signedAndEnveloped.getSigner(0).getEncryptedDigest());
    assertEquals(1, signedAndEnveloped.getCertificates().getCount());
    assertArrayEquals(HELLO, signedAndEnveloped.getEncryptedContent().getEncryptedContent());
  }

  /**
   * Fills a recipient with cert's issuer and serial, the RSA key-encryption OID, and the fixed key
   * bytes {1, 2, 3, 4} that the authenticated-data check expects.
   */
  static void recipient(TElPKCS7Recipient recipient, TElX509Certificate cert) {
    recipient.getIssuer().getIssuer().assign(cert.getIssuerRDN());
    recipient.getIssuer().setSerialNumber(cert.getSerialNumber());
    recipient.setKeyEncryptionAlgorithm(TByteArrayConst.assign(SBConstants.SB_OID_RSAENCRYPTION));
    recipient.setEncryptedKey(new byte[] {1, 2, 3, 4});
  }

  @Test
  public void refusesMalformedMessages() throws Exception {
    byte[] digested = bytes("p7-digest.der");
    digested[19] = 1; // version 1
    assertNotEquals(0, new TElPKCS7Message().loadFromBuffer(digested));
    byte[] unknown = bytes("p7-digest.der");
    unknown[12] = 9; // content type 1.2.840.113549.1.7.9
    TElPKCS7Message pkcs7 = load(unknown, TSBPKCS7ContentType.ctUnknown);
    // Byte 8 of the custom content type is the 9 written into the message.
    assertEquals(9, pkcs7.getCustomContentType()[8]);
    pkcs7.setAllowUnknownContentTypes(false);
    // By default the unknown type loads as ctUnknown; once unknown types are disallowed, the same
    // bytes give 7684.
    assertEquals(7684, pkcs7.loadFromBuffer(unknown));
    // Plain text is not a PKCS#7 structure and is refused.
    assertNotEquals(0, new TElPKCS7Message().loadFromBuffer(HELLO));
  }
}
