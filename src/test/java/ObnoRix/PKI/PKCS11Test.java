package ObnoRix.PKI;

import static org.junit.Assert.*;

import ObnoRix.Base.*;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * PKCS#11 on a softhsm2 token, through the native bridge (plain JUnit: the bridge loads into one class loader only).
 * Settings: obnorix.jni.library (the bridge the build makes), SOFTHSM2_CONF in the environment (where this test writes
 * softhsm2's configuration and its token), obnorix.pkcs11.module (optional, the softhsm2 module).
 */
public class PKCS11Test {
  static final String LABEL = "obnorix-test", PIN = "1234";
  static final byte[] DATA = "token signed content".getBytes(StandardCharsets.US_ASCII);
  static TElPKCS11CertStorage storage;
  static TElPKCS11SessionInfo session;
  static int slot = -1;

  @BeforeClass
  public static void token() throws Exception {
    LicensedState.enter();
    String conf = System.getenv("SOFTHSM2_CONF");
    assertNotNull("SOFTHSM2_CONF must name the token configuration to write", conf);
    File tokens = new File(new File(conf).getAbsoluteFile().getParentFile(), "tokens");
    exec("rm", "-rf", tokens.getPath());
    tokens.mkdirs();
    Files.write(new File(conf).toPath(), ("directories.tokendir = " + tokens.getAbsolutePath()
        + "\nobjectstore.backend = file\nlog.level = ERROR\n").getBytes(StandardCharsets.US_ASCII));
    exec("softhsm2-util", "--init-token", "--free", "--label", LABEL, "--so-pin", "87654321", "--pin", PIN);
    String bridge = System.getProperty("obnorix.jni.library");
    assertNotNull("obnorix.jni.library must name the PKCS#11 bridge the build makes", bridge);
    JNI.initialize(bridge);
    storage = new TElPKCS11CertStorage();
    storage.setDLLName(module());
    storage.open();
    TElPKCS11Module m = storage.getModule();
    for (int i = 0; i < m.getSlotCount(); i++) if (m.getSlot(i).getTokenLabel().trim().equals(LABEL)) slot = i;
    session = storage.openSession(slot, false);
    session.login(SBPKCS11Base.utUser, PIN);
  }

  static void exec(String... cmd) throws Exception {
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    String out = new String(p.getInputStream().readAllBytes());
    assertEquals(String.join(" ", cmd) + ": " + out, 0, p.waitFor());
  }

  /** The softhsm2 module: the setting, else Debian's path, else the multiarch one. */
  static String module() {
    String m = System.getProperty("obnorix.pkcs11.module");
    if (m != null) return m;
    if (new File("/usr/lib/softhsm/libsofthsm2.so").exists()) return "/usr/lib/softhsm/libsofthsm2.so";
    for (File d : new File("/usr/lib").listFiles()) {
      File f = new File(d, "softhsm/libsofthsm2.so");
      if (f.exists()) return f.getPath();
    }
    throw new AssertionError("no softhsm2 module");
  }

  /** The module lists its slots with their token info; the test token is initialised and needs a login. */
  @Test
  public void slotsAndTokenInfo() throws Exception {
    assertTrue(slot >= 0);
    TElPKCS11Module m = storage.getModule();
    assertTrue(m.getSlotCount() >= 2); // the token and softhsm2's free slot
    TElPKCS11SlotInfo s = m.getSlot(slot);
    assertTrue(s.getTokenPresent());
    assertEquals("SoftHSM project", s.getTokenManufacturerID().trim());
    assertEquals("SoftHSM v2", s.getTokenModel().trim());
    assertEquals("SoftHSM project", s.getSlotManufacturerID().trim());
    assertTrue(s.pinNeeded());
    assertTrue(s.getSupportedPKCS11MechanismCount() > 10);
  }

  /** A storage without a module, or with one that does not load, is refused and stays closed. */
  @Test
  public void missingModuleRefused() throws Exception {
    TElPKCS11CertStorage none = new TElPKCS11CertStorage();
    assertThrows(EElCertStorageError.class, none::open);
    none.setDLLName("no-such-pkcs11-module.so");
    assertThrows(EElPKCS11ModuleError.class, none::open);
    assertFalse(none.getOpened());
    assertThrows(EElCertStorageError.class, () -> none.openSession(0, true));
  }

  /** A session logs in with the right PIN; a wrong PIN is refused with CKR_PIN_INCORRECT. */
  @Test
  public void loginAndWrongPin() throws Exception {
    assertTrue(session.getSlot().getLoggedIn());
    TElPKCS11Manager manager = new TElPKCS11Manager();
    manager.setDLLName(module());
    manager.open();
    TElPKCS11SessionInfo s = manager.openSession(slot, true);
    s.logout();
    assertFalse(s.getSlot().getLoggedIn());
    EElPKCS11Error e = assertThrows(EElPKCS11Error.class, () -> s.login(SBPKCS11Base.utUser, "0000"));
    assertEquals(0xA0, e.getErrorCode()); // CKR_PIN_INCORRECT
    assertFalse(s.getSlot().getLoggedIn());
    s.login(SBPKCS11Base.utUser, PIN);
    assertTrue(s.getSlot().getLoggedIn());
  }

  static byte[] sign(TElPublicKeyCrypto c, byte[] data) throws Exception {
    int n = c.signDetached(data, 0, data.length, null, 0, 0);
    byte[] sig = new byte[n];
    n = c.signDetached(data, 0, data.length, sig, 0, n);
    return Arrays.copyOf(sig, n);
  }

  static TElRSAPublicKeyCrypto rsa(TElCustomCryptoProvider prov, TElRSAKeyMaterial key) throws Exception {
    TElRSAPublicKeyCrypto c = prov == null ? new TElRSAPublicKeyCrypto() : new TElRSAPublicKeyCrypto(prov);
    c.setKeyMaterial(key);
    c.setHashAlgorithm(SBConstants.SB_ALGORITHM_DGST_SHA256);
    return c;
  }

  /** An RSA key pair made on the token signs there and verifies under the defaults, there and in software; tampering is refused. */
  @Test
  public void tokenKeyPairSignsAndVerifies() throws Exception {
    TElCustomCryptoProvider prov = session.getCryptoProvider();
    assertTrue(prov instanceof TElPKCS11CryptoProvider);
    TElRSAKeyMaterial key = new TElRSAKeyMaterial(prov);
    key.generate(2048);
    assertEquals(2048, key.getBits());
    assertTrue(key.getSecretKey());
    byte[] sig = sign(rsa(prov, key), DATA);
    assertEquals(256, sig.length);
    // the provider's defaults leave verifying to the built-in provider
    assertEquals(TSBPublicKeyVerificationResult.pkvrSuccess, rsa(prov, key).verifyDetached(DATA, 0, DATA.length, sig, 0, sig.length));
    byte[] changed = "token signed contenT".getBytes(StandardCharsets.US_ASCII);
    assertEquals(TSBPublicKeyVerificationResult.pkvrInvalidSignature, rsa(prov, key).verifyDetached(changed, 0, changed.length, sig, 0, sig.length));
    ((TElPKCS11CryptoProviderOptions) prov.getOptions()).setUseForNonPrivateOperations(true); // verify on the token too
    assertEquals(TSBPublicKeyVerificationResult.pkvrSuccess, rsa(prov, key).verifyDetached(DATA, 0, DATA.length, sig, 0, sig.length));
    TElRSAKeyMaterial soft = new TElRSAKeyMaterial();
    soft.loadPublic(key.getPublicModulus(), 0, key.getPublicModulus().length, key.getPublicExponent(), 0, key.getPublicExponent().length);
    assertEquals(TSBPublicKeyVerificationResult.pkvrSuccess, rsa(null, soft).verifyDetached(DATA, 0, DATA.length, sig, 0, sig.length));
    sig[9] ^= 1;
    assertEquals(TSBPublicKeyVerificationResult.pkvrInvalidSignature, rsa(prov, key).verifyDetached(DATA, 0, DATA.length, sig, 0, sig.length));
  }

  /** Structures with pointer and structure arrays, null or filled, (de)serialise; a vendor attribute ID keeps its 32 bits. */
  @Test
  public void structuresAndAttributes() throws Exception {
    assertEquals(2 * JNI.Pointer.getPlatformSize(), new JNI.CRYPT_OID_FUNC_ENTRY().getSize());
    JNI.CTL_USAGE usage = new JNI.CTL_USAGE();
    assertArrayEquals(new byte[usage.getSize()], usage.serialize()); // a null array is a zero address
    usage.cUsageIdentifier = 2;
    usage.rgpszUsageIdentifier = new long[] {5, 7};
    JNI.CTL_USAGE usageBack = new JNI.CTL_USAGE();
    usageBack.deserialize(usage.serialize());
    assertArrayEquals(new long[] {5, 7}, usageBack.rgpszUsageIdentifier);
    JNI.NCryptBufferDesc desc = new JNI.NCryptBufferDesc();
    desc.cBuffers = 2;
    desc.pBuffers = new JNI.NCryptBuffer[] {new JNI.NCryptBuffer(), new JNI.NCryptBuffer()};
    desc.pBuffers[1].BufferType = 9;
    JNI.NCryptBufferDesc descBack = new JNI.NCryptBufferDesc();
    descBack.deserialize(desc.serialize());
    assertEquals(2, descBack.pBuffers.length);
    assertEquals(9, descBack.pBuffers[1].BufferType);
    TElPKCS11AttributeList attrs = new TElPKCS11AttributeList();
    attrs.add(0x80000001L, new byte[1]);
    assertEquals(0x80000001L, attrs.getAttribute(0));
  }

  /**
   * The manager lists what the storage wrote: a secret key under its ID, and a certificate object with its URL and
   * start date, which the storage's own object reads too.
   */
  @Test
  public void managerListsObjectProperties() throws Exception {
    byte[] id = "secret-key-id".getBytes(StandardCharsets.US_ASCII);
    TElSymmetricKeyMaterial secret = new TElSymmetricKeyMaterial((TElCustomCryptoProvider) null);
    secret.setKey(new byte[16]);
    storage.addKey(0, secret, false, true, id, "secret".getBytes(StandardCharsets.US_ASCII));
    TElPKCS11AttributeList attrs = new TElPKCS11AttributeList();
    attrs.add(257L, "subject".getBytes(StandardCharsets.US_ASCII));
    attrs.add(17L, "value".getBytes(StandardCharsets.US_ASCII));
    attrs.add(137L, "http://ca.example/c".getBytes(StandardCharsets.US_ASCII));
    attrs.add(272L, "20240115".getBytes(StandardCharsets.US_ASCII));
    int idx = session.addObject(TSBPKCS11ObjectType.otX509Certificate, true, false, true, attrs);
    TElPKCS11X509CertificateObject stored = new TElPKCS11X509CertificateObject(storage.getModule(), session, session.getSlot(),
        session.getObject(idx).getHandle(), false, null); // not in the compatible mode, which reads no URL
    assertEquals("http://ca.example/c", stored.getURL());

    TElPKCS11Manager manager = new TElPKCS11Manager();
    manager.setDLLName(module());
    manager.open();
    manager.openSession(slot, true);
    manager.refreshObjects();
    TElPKCS11ManagerObject key = null;
    TElPKCS11ManagerCertificateObject cert = null;
    for (int i = 0; i < manager.getCount(); i++) {
      TElPKCS11ManagerObject o = manager.getObject(i);
      if (o instanceof TElPKCS11ManagerSecretKeyObject && Arrays.equals(id, o.getID())) key = o;
      if (o instanceof TElPKCS11ManagerCertificateObject && "http://ca.example/c".equals(((TElPKCS11ManagerCertificateObject) o).getURL())) cert = (TElPKCS11ManagerCertificateObject) o;
    }
    assertNotNull(key);
    assertNotNull(cert);
    assertEquals(new java.util.GregorianCalendar(2024, 0, 15).getTime(), cert.getValidFrom());
  }

  /** The token's random generator fills buffers, each different. */
  @Test
  public void randomBytes() throws Exception {
    TElCustomCryptoProvider prov = session.getCryptoProvider();
    byte[][] a = {new byte[40]}, b = {new byte[40]};
    prov.randomGenerate(a, 4, 32);
    prov.randomGenerate(b, 4, 32);
    assertFalse(Arrays.equals(a[0], b[0]));
    assertArrayEquals(new byte[4], Arrays.copyOf(a[0], 4));
    assertArrayEquals(new byte[4], Arrays.copyOfRange(a[0], 36, 40));
    assertFalse(Arrays.equals(new byte[32], Arrays.copyOfRange(a[0], 4, 36)));
  }

  /**
   * A certificate with its key, stored on the token, is found again by a storage opened afresh; its key stays on the
   * token and signs a PKCS#7 message there that verifies in software.
   */
  @Test
  public void storedCertificateSignsMessage() throws Exception {
    TestCerts.init();
    storage.add(0, TestCerts.user, true, false);
    TElPKCS11CertStorage again = new TElPKCS11CertStorage();
    again.setDLLName(module());
    again.open();
    TElPKCS11SessionInfo read = again.openSession(slot, true);
    read.login(SBPKCS11Base.utUser, PIN);
    TElX509Certificate found = null;
    for (int i = 0; i < again.getCount(); i++)
      if (Arrays.equals(again.getCertificate(i).getSerialNumber(), TestCerts.user.getSerialNumber())) found = again.getCertificate(i);
    assertNotNull(found);
    assertTrue(found.getPrivateKeyExists());
    assertFalse(found.getPrivateKeyExtractable());
    assertTrue(found.getKeyMaterial().getKey() instanceof TElPKCS11CryptoKey);

    TElMessageSigner signer = new TElMessageSigner();
    signer.setCertStorage(again);
    signer.setHashAlgorithm(SBConstants.SB_ALGORITHM_DGST_SHA256);
    TSBInteger size = TSBInteger.assign(0);
    signer.sign(DATA, null, size, false);
    byte[] msg = new byte[size.value];
    assertEquals(0, signer.sign(DATA, msg, size, false));
    read.logout(); // the token stays logged in through the first session
    msg = Arrays.copyOf(msg, size.value);
    TElMessageVerifier verifier = new TElMessageVerifier();
    byte[] content = new byte[msg.length];
    size = TSBInteger.assign(content.length);
    assertEquals(0, verifier.verify(msg, content, size));
    assertArrayEquals(DATA, Arrays.copyOf(content, size.value));
    assertArrayEquals(TestCerts.user.getSerialNumber(), verifier.getCertificates().getCertificate(0).getSerialNumber());
    msg[msg.length / 2] ^= 1;
    assertNotEquals(0, verifier.verify(msg, content, TSBInteger.assign(content.length)));
  }
}
