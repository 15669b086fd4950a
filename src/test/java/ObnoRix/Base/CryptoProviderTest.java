/*
 * Runs symmetric ciphers, hashes, HMAC, RSA signature checks and key creation through three crypto
 * providers, and through the manager that picks a provider for a factory. Each test binds a
 * TElSymmetricCryptoFactory to a single provider or to a manager, creates contexts by algorithm
 * and mode, attaches key material, and compares output with known vectors. The hex, hx, crypto,
 * oneShot and stream helpers come from the static import of SymmetricCryptoTest. The BeforeClass
 * hook enters the licensed state before any test runs. The manager test builds its own manager, so
 * its registrations affect only that test.
 */
package ObnoRix.Base;

import static ObnoRix.Base.SymmetricCryptoTest.*;
import static org.junit.Assert.*;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.BeforeClass;
import org.junit.Test;

/** The built-in, extended built-in and JCE providers, and the managers choosing among them. */
public class CryptoProviderTest {
  @BeforeClass public static void licensed() { LicensedState.enter(); }

  /**
   * Shared AES-128 CBC vector: K and IV are 16 bytes each in hex, and P and C are two 16-byte
   * blocks each, so no padding is needed; the JCE table reuses K as a key and IV as an IV.
   */
  static final String K = "2b7e151628aed2a6abf7158809cf4f3c", IV = "000102030405060708090a0b0c0d0e0f";
  static final String P = "6bc1bee22e409f96e93d7e117393172aae2d8a571e03ac9c9eb76fac45af8e51";
  static final String C = "7649abac8119b246cee98e9b12e9197d5086cb9b507219ee95db113a917678b2"; // SP 800-38A F.2.1

  /**
   * Binding the factory to one provider means createInstance asks only that provider, so an
   * algorithm or mode it lacks comes back as null, as the asserts further down expect, instead of
   * falling back to another provider.
   */
  static TElSymmetricCryptoFactory factory(TElCustomCryptoProvider p) {
    TElSymmetricCryptoFactory f = new TElSymmetricCryptoFactory();
    f.setCryptoProvider(p);
    return f;
  }

  /**
   * Feeds the three ASCII bytes "abc" through the given provider's SHA-256 context and returns the
   * hex digest, so each provider can be checked against the same known value.
   */
  static String sha256abc(TElCustomCryptoProvider p) throws Exception {
    TElHashFunction h = new TElHashFunction(SBConstants.SB_ALGORITHM_DGST_SHA256, p);
    h.update("abc".getBytes());
    return hex(h.finish());
  }

  @Test public void builtInProviderLacksWhatTheExtendedOneAdds() throws Exception {
    TElCustomCryptoProvider basic = SBCryptoProvBuiltIn.builtInCryptoProvider(), ext = SBCryptoProvBuiltInEx.builtInCryptoProviderEx();
    // The basic provider runs AES-128-CBC on the shared vector in one call; true selects
    // encryption.
    assertEquals(C, hex(oneShot(crypto(factory(basic), AES128, CBC, K, IV, false), hx(P), true)));
    assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", sha256abc(basic));
    // The basic provider gives no context for algorithm 28692, while the next line shows the
    // extended one encrypting it with a 16-byte key, an 8-byte block and no IV.
    assertNull("IDEA from the basic provider", factory(basic).createInstance(28692, ECB));
    assertEquals("11fbed2b01986de5", hex(oneShot(crypto(factory(ext), 28692, ECB, "00010002000300040005000600070008", null, false), hx("0000000100020003"), true)));
    // the default manager serves the extended provider
    assertSame(ext, SBCryptoProvManager.defaultCryptoProviderManager().getDefaultCryptoProvider());
  }

  @Test public void jceProviderEncryptsHashesAndMacsThroughTheJdk() throws Exception {
    TElJCECryptoProvider jce = new TElJCECryptoProvider();
    TElSymmetricCryptoFactory f = factory(jce);
    // Each row is six columns: the id passed to createInstance, the JCA name given to
    // SecretKeySpec, the key (t[2]), the IV (t[3]), the plaintext and the ciphertext; a null IV,
    // as in the ARCFOUR row, selects cmDefault instead of CBC.
    String[][] v = { // alg, JCA name, iv, plaintext, ciphertext; the provider runs these ciphers in CBC
      {"28677", "AES", K, IV, P, C},
      {"28674", "DES", "0123456789abcdef", "1234567890abcdef", hex("Now is the time for all ".getBytes()), "e5c7cdde872bf27c43e934008c389c0f683788499a7c05f6"}, // FIPS 81
      {"28675", "DESede", "0123456789abcdef23456789abcdef01456789abcdef0123", "0000000000000000", hex("The qufc".getBytes()), "a826fd8ce53b855f"}, // SP 800-67, one block
      {"28688", "Blowfish", "0123456789abcdeff0e1d2c3b4a59687", "fedcba9876543210", "37363534333231204e6f77206973207468652074696d6520666f722000000000",
       "6b77b4d63006dee605b156e27403979358deb9e7154616d959f1652bd5ff92cc"}, // Eric Young's CBC vector
      {"28673", "ARCFOUR", "0102030405", null, "00000000000000000000", "b2396305f03dc027ccc3"}, // RFC 6229
    };
    // Each row is encrypted in one call by c[0] and decrypted by c[1], so each direction starts
    // from its own fresh context while both share one key material.
    for (String[] t : v) {
      // the JCE provider holds JCA keys; raw bytes come in as a SecretKeySpec
      TElSymmetricKeyMaterial km = new TElSymmetricKeyMaterial(jce);
      ((TElJCECryptoKey) km.getKey()).setSecretKey(new SecretKeySpec(hx(t[2]), t[1]));
      // The stream cipher row has no IV, so none is set.
      if (t[3] != null) km.setIV(hx(t[3]));
      TElSymmetricCrypto[] c = new TElSymmetricCrypto[2];
      for (int i = 0; i < 2; i++) {
        c[i] = f.createInstance(Integer.parseInt(t[0]), t[3] == null ? TSBSymmetricCryptoMode.cmDefault : CBC);
        c[i].setKeyMaterial(km);
        // The vectors are whole blocks or stream-cipher data, so without padding the output length
        // equals the input length; any padding would add bytes and break the hex comparison.
        c[i].setPadding(TSBSymmetricCipherPadding.cpNone);
      }
      // t[1] serves as the assertion message, naming the failing row.
      assertSame(t[1], jce, c[0].getCryptoProvider());
      assertEquals(t[1], t[5], hex(oneShot(c[0], hx(t[4]), true)));
      // Decrypting in 5-byte pieces splits 8- and 16-byte blocks across calls, so the context must
      // hold partial blocks between calls.
      assertEquals(t[1] + " back", t[4], hex(stream(c[1], hx(t[5]), false, 5)));
    }
    // a key the provider generates opens with the JDK
    TElSymmetricKeyMaterial km = new TElSymmetricKeyMaterial(jce);
    // A random 128-bit key and 128-bit IV are generated inside the provider; the JDK must then
    // reproduce the plaintext from them.
    km.setAlgorithm(AES128);
    km.generate(128);
    km.generateIV(128);
    TElSymmetricCrypto c = f.createInstance(AES128, CBC);
    c.setKeyMaterial(km);
    c.setPadding(TSBSymmetricCipherPadding.cpNone); // the only padding the JCE contexts take
    byte[] sealed = oneShot(c, hx(P), true);
    Cipher j = Cipher.getInstance("AES/CBC/NoPadding");
    // The JDK cipher is keyed with the SecretKey object the provider key holds, and with the IV
    // bytes of the same key material.
    j.init(Cipher.DECRYPT_MODE, ((TElJCECryptoKey) km.getKey()).getSecretKey(), new IvParameterSpec(km.getIV()));
    assertEquals(P, hex(j.doFinal(sealed)));
    // hash and HMAC contexts
    assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", sha256abc(jce));
    TElHMACKeyMaterial mk = new TElHMACKeyMaterial(jce);
    mk.setKey("Jefe".getBytes());
    // Algorithm 29443 with HMAC key material builds a keyed hash context; its 32-byte result over
    // the fixed message is compared below.
    TElHashFunction h = new TElHashFunction(29443, mk, jce);
    h.update("what do ya want for nothing?".getBytes());
    assertEquals("5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843", hex(h.finish()));
    // what the JCE provider does not offer gives no instance
    assertNull(f.createInstance(AES128, CTR));
    assertNull(f.createInstance(28694, ECB));
  }

  @Test public void builtInProviderVerifiesByOidAndDrawsInRange() throws Exception {
    TElRSAKeyMaterial key = new TElRSAKeyMaterial();
    key.generate(1024);
    java.security.Signature s = java.security.Signature.getInstance("SHA256withRSA");
    // BigInteger(1, bytes) reads the key bytes as an unsigned big-endian number, so a modulus with
    // its top bit set does not turn negative.
    s.initSign(java.security.KeyFactory.getInstance("RSA").generatePrivate(new java.security.spec.RSAPrivateKeySpec(
        new java.math.BigInteger(1, key.getPublicModulus()), new java.math.BigInteger(1, key.getPrivateExponent()))));
    byte[] data = "abc".getBytes();
    s.update(data);
    byte[] sig = s.sign();
    TElCustomCryptoProvider p = key.FKey.getCryptoProvider();
    byte[] oid = TByteArrayConst.assign(SBConstants.SB_OID_SHA256_RSAENCRYPTION);
    // The provider verifies bytes 0..2 of data against the whole signature, selected by the
    // SHA-256-with-RSA OID; a result of 0 means the signature matched.
    assertEquals(0, p.verifyDetached(oid, new byte[0], key.FKey, data, 0, 3, sig, 0, sig.length, null, new TSBProgressFunc(), null));
    // Changing the last byte to "abd" makes the same signature fail, which the provider reports as
    // 1.
    assertEquals(1, p.verifyDetached(oid, new byte[0], key.FKey, "abd".getBytes(), 0, 3, sig, 0, sig.length, null, new TSBProgressFunc(), null));
    // random values stay in 0..MaxValue-1, and a buffer is filled from its offset on
    TElBuiltInCryptoProvider b = (TElBuiltInCryptoProvider) SBCryptoProvBuiltIn.builtInCryptoProvider();
    // 64 draws from randomGenerate(1000) must each land in 0..999.
    for (int i = 0; i < 64; i++) {
      int r = b.randomGenerate(1000);
      assertTrue(String.valueOf(r), r >= 0 && r < 1000);
    }
    // ECDSA and ECDH, reported as supported, get EC keys
    for (int alg : new int[] {29702, 29705}) {
      // Both the ECDSA and ECDH ids must be reported as supported and must create built-in EC
      // keys.
      assertTrue(b.isAlgorithmSupported(alg, 0));
      assertTrue(b.createKey(alg, 0, null) instanceof TElBuiltInECCryptoKey);
    }
    // so does the EC key OID, and the RSA one an RSA key
    assertTrue(b.createKey(TByteArrayConst.assign(SBConstants.SB_OID_EC_KEY), new byte[0], null) instanceof TElBuiltInECCryptoKey);
    assertTrue(b.createKey(TByteArrayConst.assign(SBConstants.SB_OID_RSAENCRYPTION), new byte[0], null) instanceof TElBuiltInRSACryptoKey);
    // The buffer is boxed in a one-element array; filling 4 bytes from offset 36 must leave bytes
    // 0..35 zero and change the last 4.
    byte[][] buf = {new byte[40]};
    b.randomGenerate(buf, 36, 4);
    assertArrayEquals(new byte[36], java.util.Arrays.copyOf(buf[0], 36));
    assertFalse(java.util.Arrays.equals(new byte[4], java.util.Arrays.copyOfRange(buf[0], 36, 40)));
  }

  /**
   * With a manager, the factory uses the default provider when it supports the algorithm and mode,
   * otherwise the next registered provider that does.
   */
  @Test public void managerPicksItsDefaultThenTheFirstSuitableProvider() throws Exception {
    TElJCECryptoProvider jce = new TElJCECryptoProvider();
    TElCustomCryptoProvider ext = new TElBuiltInExtendedCryptoProvider();
    TElCustomCryptoProviderManager m = new TElCustomCryptoProviderManager();
    m.registerCryptoProvider(jce); // the first registered becomes the default
    TElSymmetricCryptoFactory f = new TElSymmetricCryptoFactory();
    f.setCryptoProviderManager(m);
    // With only the JCE provider registered, a request for algorithm 28694 through the manager
    // throws EElCryptoProviderManagerError, whereas a factory bound to a bare provider returns
    // null.
    try {
      f.createInstance(28694, ECB);
      fail("Twofish with only the JCE provider registered");
    } catch (Exception e) {
      assertTrue(e.toString(), e instanceof EElCryptoProviderManagerError);
    }
    // Once the extended provider is registered, AES-CTR and algorithm 28694, which the default
    // lacks, are served by it.
    m.registerCryptoProvider(ext);
    assertSame(ext, f.createInstance(AES128, CTR).getCryptoProvider());
    assertSame(ext, f.createInstance(28694, ECB).getCryptoProvider());
    // keys and contexts for AES-CBC come from the default, the JCE provider
    TElSymmetricKeyMaterial km = new TElSymmetricKeyMaterial(m, null);
    km.setAlgorithm(AES128);
    km.generate(128);
    km.generateIV(128);
    TElSymmetricCrypto e = f.createInstance(AES128, CBC), d = f.createInstance(AES128, CBC);
    assertSame(jce, e.getCryptoProvider());
    for (TElSymmetricCrypto x : new TElSymmetricCrypto[] {e, d}) {
      x.setKeyMaterial(km);
      x.setPadding(TSBSymmetricCipherPadding.cpNone);
    }
    // Encrypting P and decrypting the result with the second context must return P.
    assertEquals(P, hex(oneShot(d, oneShot(e, hx(P), true), false)));
    // The manager refuses to unregister its current default provider, so the default must be moved
    // first, as the next lines do.
    try {
      m.unregisterCryptoProvider(jce);
      fail("the default provider was unregistered");
    } catch (EElCryptoProviderManagerError expected) {
    }
    m.setDefaultCryptoProvider(ext);
    m.unregisterCryptoProvider(jce);
    // With the JCE provider gone, AES-CBC now comes from the extended provider.
    assertSame(ext, f.createInstance(AES128, CBC).getCryptoProvider());
  }
}
