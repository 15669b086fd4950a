package ObnoRix.Base;

import static ObnoRix.Base.MessageTestData.*;
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** PKCS#5 password-based encryption, PKCS#8 private keys, PKCS#12 files and MS key blobs. */
public class PrivateKeyFormatsTest {

  /** alice's RSAPrivateKey (PKCS#1), from the plain PKCS#8 sample. */
  static byte[] aliceKey;

  @BeforeClass
  public static void setUp() throws Exception {
    LicensedState.enter();
    TElPKCS8PrivateKey plain = pkcs8(bytes("k8-plain.der"), "", 0);
    aliceKey = plain.getKeyMaterial();
    assertArrayEquals(TByteArrayConst.assign(SBConstants.SB_OID_RSAENCRYPTION), plain.getKeyAlgorithm());
  }

  static String hex(byte[] bytes) {
    StringBuilder s = new StringBuilder();
    for (byte b : bytes)
      s.append(String.format("%02x", b));
    return s.toString();
  }

  static TElPKCS8PrivateKey pkcs8(byte[] data, String password, int expected) {
    TElPKCS8PrivateKey key = new TElPKCS8PrivateKey();
    assertEquals(expected, key.loadFromBuffer(data, 0, data.length, password));
    return key;
  }

  static byte[] save(TElPKCS8PrivateKey key, String password, boolean pem) throws Exception {
    int[] size = {0};
    key.saveToBuffer(null, 0, size, password, pem);
    byte[] out = new byte[size[0]];
    assertEquals(0, key.saveToBuffer(out, 0, size, password, pem));
    return Arrays.copyOf(out, size[0]);
  }

  @Test
  public void derivesKeysWithPBKDF2AndPBKDF1() throws Exception {
    // RFC 6070, PBKDF2 with HMAC-SHA1
    TElPKCS5PBE pbes2 = new TElPKCS5PBE(28677, 28929, true);
    pbes2.setSalt("salt".getBytes());
    pbes2.setIterationCount(2);
    assertEquals("ea6c014dc72d6f8ccd1ed92ace1d41f0d8de8957", hex(pbes2.deriveKey("password", 160)));
    pbes2.setIterationCount(4096);
    assertEquals("4b007901b765489abead49d926f721d065a429c1", hex(pbes2.deriveKey("password", 160)));
    pbes2.setSalt("saltSALTsaltSALTsaltSALTsaltSALTsalt".getBytes());
    assertEquals("3d2eec4fe41c849b80c8d83662c0e44a8b291a964cf2f07038", hex(pbes2.deriveKey("passwordPASSWORDpassword", 200)));
    // PBKDF1 with SHA-1: T1 = SHA1(P || S), Tc = SHA1(Tc-1)
    TElPKCS5PBE pbes1 = new TElPKCS5PBE(28674, 28929, false);
    pbes1.setSalt(new byte[] {0x78, 0x57, (byte) 0x8e, 0x5a, 0x5d, 0x63, (byte) 0xcb, 0x06});
    pbes1.setIterationCount(1000);
    assertEquals("dc19847e05c64d2faf10ebfb4a3d2a20", hex(pbes1.deriveKey("password", 128)));
  }

  @Test
  public void encryptsAndDecryptsWithPBES1AndPBES2() throws Exception {
    byte[] data = "password-based".getBytes();
    // PBES1 DES and RC2; PBES2 3DES, RC2, AES-128/192/256
    int[][] schemes = {{28674, 0}, {28676, 0}, {28675, 1}, {28676, 1}, {28677, 1}, {28678, 1}, {28679, 1}};
    for (int[] scheme : schemes) {
      TElPKCS5PBE writer = new TElPKCS5PBE(scheme[0], 28929, scheme[1] == 1);
      int[] size = {0};
      writer.encrypt(data, 0, data.length, null, 0, size, "pw");
      byte[] encrypted = new byte[size[0]];
      writer.encrypt(data, 0, data.length, encrypted, 0, size, "pw");
      TElPKCS5PBE reader = new TElPKCS5PBE(writer.getEncryptionAlgorithmOID(), writer.getEncryptionAlgorithmParams());
      assertEquals(scheme[0], reader.getAlgorithm());
      assertEquals(scheme[1] == 1 ? TSBPKCS5Version.sbP5v2 : TSBPKCS5Version.sbP5v1, reader.getVersion());
      int[] outSize = {0};
      reader.decrypt(encrypted, 0, size[0], null, 0, outSize, "pw");
      byte[] decrypted = new byte[outSize[0]];
      reader.decrypt(encrypted, 0, size[0], decrypted, 0, outSize, "pw");
      assertArrayEquals(data, Arrays.copyOf(decrypted, outSize[0]));
    }
  }

  @Test
  public void loadsAndSavesPKCS8Keys() throws Exception {
    // openssl: PBES2 AES-128 (PRF HMAC-SHA1) and PBES1 SHA-1/RC2
    TElPKCS8PrivateKey key = pkcs8(bytes("k8-aes.der"), "secret", 0);
    assertArrayEquals(aliceKey, key.getKeyMaterial());
    assertEquals(28677, key.getSymmetricAlgorithm());
    assertArrayEquals(aliceKey, pkcs8(bytes("k8-v1.der"), "secret", 0).getKeyMaterial());
    assertNotEquals(0, new TElPKCS8PrivateKey().loadFromBuffer(bytes("k8-aes.der"), 0, 723, "wrong"));

    assertArrayEquals(bytes("k8-plain.der"), save(key, "", false));
    for (int[] scheme : new int[][] {{28677, 1}, {28675, 1}, {28674, 0}}) {
      key.setSymmetricAlgorithm(scheme[0]);
      key.setUseNewFeatures(scheme[1] == 1);
      byte[] pem = save(key, "new password", true);
      assertTrue(new String(pem).startsWith("-----BEGIN ENCRYPTED PRIVATE KEY-----"));
      TElPKCS8PrivateKey loaded = pkcs8(pem, "new password", 0);
      assertArrayEquals(aliceKey, loaded.getKeyMaterial());
      assertEquals(scheme[0], loaded.getSymmetricAlgorithm());
      assertNotEquals(0, new TElPKCS8PrivateKey().loadFromBuffer(pem, 0, pem.length, "old password"));
    }
  }

  @Test
  public void loadsAndSavesPKCS12WithAPassword() throws Exception {
    // openssl: certificates under RC2-128 and key under RC4-128; certificates under 3DES and
    // key under RC2-40, with bob's certificate besides
    for (String name : new String[] {"p12-rc2128.pfx", "p12-3des.pfx"}) {
      TElPKCS12Message pfx = new TElPKCS12Message();
      pfx.setPassword("secret");
      assertEquals(0, pfx.loadFromBuffer(bytes(name)));
      TElX509Certificate cert = pfx.getCertificates().getCertificate(0);
      assertEquals("alice", cert.getSubjectName().CommonName);
      assertTrue(cert.getPrivateKeyExists());
      pfx = new TElPKCS12Message();
      pfx.setPassword("wrong");
      assertEquals(7955, pfx.loadFromBuffer(bytes(name)));
    }

    TElPKCS12Message pfx = new TElPKCS12Message();
    pfx.setPassword("secret");
    pfx.getCertificates().add(certificate("alice"), true);
    pfx.getCertificates().add(publicPart(certificate("bob")), true);
    TSBInteger size = TSBInteger.assign(0);
    assertEquals(7956, pfx.saveToBuffer(null, size));
    byte[] out = new byte[size.value];
    assertEquals(0, pfx.saveToBuffer(out, size));
    TElPKCS12Message loaded = new TElPKCS12Message();
    loaded.setPassword("secret");
    assertEquals(0, loaded.loadFromBuffer(copy(out, size)));
    assertEquals(2048, loaded.getIterations()); // the default count, as written
    assertEquals(2, loaded.getCertificates().getCount());
    assertTrue(loaded.getCertificates().getCertificate(0).getPrivateKeyExists());
    assertFalse(loaded.getCertificates().getCertificate(1).getPrivateKeyExists());

    // a key read from a PKCS#8 file is written wrapped once, as the JDK reads it
    TElX509Certificate ca = X509TestFiles.cert("ca.pem");
    assertEquals(0, ca.loadKeyFromBufferPEM(X509TestFiles.bytes("ca.key"), ""));
    pfx = new TElPKCS12Message();
    pfx.setPassword("secret");
    pfx.setIterations(2048); // the JDK reads no count of 0
    pfx.getCertificates().add(ca, true);
    size = TSBInteger.assign(0);
    pfx.saveToBuffer(null, size);
    out = new byte[size.value];
    assertEquals(0, pfx.saveToBuffer(out, size));
    KeyStore jdk = KeyStore.getInstance("PKCS12");
    jdk.load(new ByteArrayInputStream(copy(out, size)), "secret".toCharArray());
    assertArrayEquals(X509CertificateTest.derOf("ca.key"), jdk.getKey(jdk.aliases().nextElement(), "secret".toCharArray()).getEncoded());
  }

  @Test
  public void readsAndWritesMSKeyBlobs() throws Exception {
    byte[] blob = bytes("alice.blob"); // openssl "MS PRIVATEKEYBLOB"
    assertArrayEquals(blob, writeBlob(aliceKey));
    byte[][] out = {new byte[0]};
    int[] size = {0};
    int[] type = {0};
    assertEquals(SBMSKeyBlob.SB_MSKEYBLOB_ERROR_BUFFER_TOO_SMALL, SBMSKeyBlob.parseMSKeyBlob(blob, out, size, type));
    out[0] = new byte[size[0]];
    assertEquals(0, SBMSKeyBlob.parseMSKeyBlob(blob, out, size, type));
    assertArrayEquals(blob, writeBlob(Arrays.copyOf(out[0], size[0])));
    assertEquals(SBMSKeyBlob.SB_MSKEYBLOB_ERROR_INVALID_FORMAT, SBMSKeyBlob.parseMSKeyBlob(Arrays.copyOf(blob, 100), out, size, type));
    // a PLAINTEXTKEYBLOB (AES-128) gives the body after the 8-byte header
    byte[] plain = new byte[28];
    System.arraycopy(new byte[] {8, 2, 0, 0, 0x0e, 0x66, 0, 0, 16, 0, 0, 0}, 0, plain, 0, 12);
    for (int i = 12; i < 28; i++) plain[i] = (byte) i;
    out[0] = new byte[20];
    size[0] = 20;
    assertEquals(0, SBMSKeyBlob.parseMSKeyBlob(plain, out, size, type));
    assertEquals(8, type[0]);
    assertArrayEquals(Arrays.copyOfRange(plain, 8, 28), Arrays.copyOf(out[0], size[0]));
    // a DSS public blob holds no private key
    byte[] v = new byte[64];
    Arrays.fill(v, (byte) 0xb5);
    byte[][] pub = {new byte[1024]};
    int[] pubSize = {1024};
    assertTrue(SBMSKeyBlob.writeMSDSSPublicKeyBlob(v, Arrays.copyOf(v, 20), v, v, pub, 0, pubSize));
    out[0] = new byte[1024];
    size[0] = 1024;
    assertEquals(SBMSKeyBlob.SB_MSKEYBLOB_ERROR_NO_PRIVATE_KEY, SBMSKeyBlob.parseMSKeyBlob(Arrays.copyOf(pub[0], pubSize[0]), out, size, type));
    // a Diffie-Hellman public blob (CALG_DH_SF, "DH1", 512 bits) is of no algorithm read here
    byte[] dh = Arrays.copyOf(new byte[] {6, 2, 0, 0, 1, (byte) 0xaa, 0, 0, 0, 0x44, 0x48, 0x31, 0, 2, 0, 0}, 80);
    assertEquals(SBMSKeyBlob.SB_MSKEYBLOB_ERROR_UNSUPPORTED_ALGORITHM, SBMSKeyBlob.parseMSKeyBlob(dh, out, size, type));
  }

  static byte[] writeBlob(byte[] key) {
    byte[][] out = {new byte[0]};
    int[] size = {0};
    assertFalse(SBMSKeyBlob.writeMSKeyBlob(key, out, size, SBMSKeyBlob.SB_KEY_BLOB_RSA));
    out[0] = new byte[size[0]];
    assertTrue(SBMSKeyBlob.writeMSKeyBlob(key, out, size, SBMSKeyBlob.SB_KEY_BLOB_RSA));
    return Arrays.copyOf(out[0], size[0]);
  }
}
