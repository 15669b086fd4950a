/*
 * Checks the symmetric cipher layer against fixed test vectors and against the JDK's own Cipher.
 * Most checks go through crypto, which asks a factory for an instance by algorithm id and mode,
 * attaches key material holding key and IV, and sets the padding. The instance then runs either in
 * one call through oneShot or piece by piece through stream, and both paths must give the same
 * bytes in each direction. Separate tests cover classes built directly, the built-in engine,
 * PKCS#5 padding, the AEAD modes and inputs that must be refused. Hex text is the common form: hx
 * turns it into bytes and hex turns bytes back, so results compare as strings.
 */
package ObnoRix.Base;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.BeforeClass;
import org.junit.Test;

/** Symmetric ciphers through TElSymmetricCryptoFactory / TElSymmetricCrypto on published vectors. */
public class SymmetricCryptoTest {
  /**
   * Short aliases keep each vector table to one row per case.
   */
  static final TSBSymmetricCryptoMode ECB = TSBSymmetricCryptoMode.cmECB, CBC = TSBSymmetricCryptoMode.cmCBC,
      CTR = TSBSymmetricCryptoMode.cmCTR, CFB = TSBSymmetricCryptoMode.cmCFB8, GCM = TSBSymmetricCryptoMode.cmGCM,
      CCM = TSBSymmetricCryptoMode.cmCCM;
  /**
   * Algorithm ids passed to the factory. The same numbers appear as text in the VECTORS table.
   */
  static final int AES128 = 28677, DES = 28674;

  @BeforeClass public static void licensed() { LicensedState.enter(); }

  /**
   * Reads two hex digits per byte. An odd trailing digit is ignored, and a non-hex digit throws
   * NumberFormatException.
   */
  static byte[] hx(String s) {
    byte[] b = new byte[s.length() / 2];
    for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
    return b;
  }

  /**
   * Prints two lowercase hex digits per byte, so outputs compare directly with the lowercase
   * vectors.
   */
  static String hex(byte[] b) {
    StringBuilder s = new StringBuilder();
    for (byte x : b) s.append(String.format("%02x", x & 255));
    return s.toString();
  }

  static TElSymmetricCrypto crypto(TElSymmetricCryptoFactory f, int alg, TSBSymmetricCryptoMode m, String key, String iv,
      boolean pkcs5) throws Exception {
    // The key material is bound to the factory's own provider. A null IV becomes an empty array,
    // which is how the ECB rows and the CBC-without-IV refusal are set up.
    TElSymmetricCrypto c = f.createInstance(alg, m);
    TElSymmetricKeyMaterial km = new TElSymmetricKeyMaterial(f.getCryptoProvider());
    km.setKey(hx(key));
    km.setIV(iv == null ? new byte[0] : hx(iv));
    c.setKeyMaterial(km);
    c.setPadding(pkcs5 ? TSBSymmetricCipherPadding.cpPKCS5 : TSBSymmetricCipherPadding.cpNone);
    return c;
  }

  static TElSymmetricCrypto crypto(int alg, TSBSymmetricCryptoMode m, String key, String iv, boolean pkcs5) throws Exception {
    return crypto(new TElSymmetricCryptoFactory(), alg, m, key, iv, pkcs5);
  }

  static byte[] oneShot(TElSymmetricCrypto c, byte[] in, boolean enc) throws Exception {
    // The 32 spare bytes leave room for a block of padding or a tag. The array is then cut to the
    // count the call returns.
    byte[][] out = {new byte[in.length + 32]};
    int n = enc ? c.encrypt(in, 0, in.length, out, 0, out[0].length) : c.decrypt(in, 0, in.length, out, 0, out[0].length);
    return Arrays.copyOf(out[0], n);
  }

  /** update in pieces of the given size, then finalize */
  static byte[] stream(TElSymmetricCrypto c, byte[] in, boolean enc, int piece) throws Exception {
    ByteArrayOutputStream o = new ByteArrayOutputStream();
    // The order is fixed: initialize, any number of updates, then finalize. Each update is allowed
    // its input length plus 32 bytes of output.
    if (enc) c.initializeEncryption(); else c.initializeDecryption();
    // Pieces that do not fill a block force the cipher to carry partial blocks between updates.
    // For example, 32 bytes in 5-byte pieces are six pieces of 5 and one of 2, and finalize emits
    // whatever remains.
    for (int i = 0; i < in.length; i += piece) {
      int n = Math.min(piece, in.length - i);
      o.write(enc ? c.encryptUpdate(in, i, n, n + 32) : c.decryptUpdate(in, i, n, n + 32));
    }
    // Finalize output is appended last; with padding on, this is where the padded block appears on
    // encryption.
    o.write(enc ? c.finalizeEncryption(32) : c.finalizeDecryption(32));
    return o.toByteArray();
  }

  /**
   * The id sits in the table as text and is parsed per row, so one loop serves every algorithm. A
   * null IV column means no IV is set.
   */
  static final String[][] VECTORS = { // name, alg id, key, iv, plaintext, ciphertext
      {"AES-128 FIPS-197 C.1", "28677", "000102030405060708090a0b0c0d0e0f", null, "00112233445566778899aabbccddeeff", "69c4e0d86a7b0430d8cdb78070b4c55a"},
      {"AES-192 FIPS-197 C.2", "28678", "000102030405060708090a0b0c0d0e0f1011121314151617", null, "00112233445566778899aabbccddeeff", "dda97ca4864cdfe06eaf70a0ec0d7191"},
      {"AES-256 FIPS-197 C.3", "28679", "000102030405060708090a0b0c0d0e0f101112131415161718191a1b1c1d1e1f", null, "00112233445566778899aabbccddeeff", "8ea2b7ca516745bfeafc49904b496089"},
      {"DES FIPS 46", "28674", "133457799bbcdff1", null, "0123456789abcdef", "85e813540f0ab405"},
      {"3DES SP 800-67", "28675", "0123456789abcdef23456789abcdef01456789abcdef0123", null, hex("The qufck brown fox jump".getBytes()), "a826fd8ce53b855fcce21c8112256fe668d5c05dd9b6b900"},
      {"Blowfish (Schneier)", "28688", "fedcba9876543210", null, "0123456789abcdef", "0aceab0fc6a0a28d"},
      {"CAST-128 RFC 2144 B.1", "28691", "0123456712345678234567893456789a", null, "0123456789abcdef", "238b4fe5847e44b2"},
      {"Camellia-128 RFC 3713", "28697", "0123456789abcdeffedcba9876543210", null, "0123456789abcdeffedcba9876543210", "67673138549669730857065648eabe43"},
      {"Camellia-192 RFC 3713", "28698", "0123456789abcdeffedcba98765432100011223344556677", null, "0123456789abcdeffedcba9876543210", "b4993401b3e996f84ee5cee7d79b09b9"},
      {"Camellia-256 RFC 3713", "28699", "0123456789abcdeffedcba987654321000112233445566778899aabbccddeeff", null, "0123456789abcdeffedcba9876543210", "9acc237dff16d76c20ef7c919e3a7509"},
      {"Serpent NESSIE set 1 #0", "28693", "80000000000000000000000000000000", null, "00000000000000000000000000000000", "264e5481eff42a4606abda06c0bfda3d"},
      {"SEED RFC 4269", "28704", "00000000000000000000000000000000", null, "000102030405060708090a0b0c0d0e0f", "5ebac6e0054e166819aff1cc6d346cdb"},
      {"IDEA (Lai)", "28692", "00010002000300040005000600070008", null, "0000000100020003", "11fbed2b01986de5"},
      {"RC2 RFC 2268", "28676", "88bca90e90875a7f0f79c384627bafb2", null, "0000000000000000", "2269552ab0f85ca6"},
      {"RC4 RFC 6229", "28673", "0102030405", null, "0000000000000000000000000000000000000000", "b2396305f03dc027ccc3524a0a1118a86982944f"},
      // RFC 4503 writes key and S[0] most significant byte first; the byte stream is their reverse
      {"Rabbit RFC 4503 A.1", "28705", "acc351dcf162fc3bfe363d2e29132891", null, "00000000000000000000000000000000", "9c51e28784c37fe9a127f63ec8f32d3d"},
      {"Rabbit RFC 4503 A.2 (IV)", "28705", "00000000000000000000000000000000", "00000000000000000000000000000000", "00000000000000000000000000000000", "edb70567375dcd7cd89554f85e27a7c6"},
      {"Twofish-128 (paper)", "28694", "00000000000000000000000000000000", null, "00000000000000000000000000000000", "9f589f5cf6122c32b6bfec2f2ae8c35a"},
      {"Twofish-256 (paper)", "28696", "0123456789abcdeffedcba987654321000112233445566778899aabbccddeeff", null, "00000000000000000000000000000000", "37527be0052334b89f0cfccae87cfa20"},
      // default CryptoPro-A S-box; the value Bouncy Castle's GOST28147Engine gives with its "E-A" S-box
      {"GOST 28147-89", "28707", "0123456789abcdeffedcba98765432100011223344556677889900aabbccddee", null, "0011223344556677", "ef29fac1294eefae"},
  };

  @Test public void everyCipherEncryptsAndDecryptsItsPublishedVector() throws Exception {
    for (String[] t : VECTORS) {
      int alg = Integer.parseInt(t[1]);
      // The row with id 28673 runs in cmDefault mode; every other row, the two Rabbit rows
      // included, runs in ECB.
      TSBSymmetricCryptoMode m = alg == 28673 ? TSBSymmetricCryptoMode.cmDefault : ECB;
      // A fresh instance serves each direction, so no state carries from encryption into
      // decryption.
      assertEquals(t[0], t[5], hex(oneShot(crypto(alg, m, t[2], t[3], false), hx(t[4]), true)));
      assertEquals(t[0] + " back", t[4], hex(oneShot(crypto(alg, m, t[2], t[3], false), hx(t[5]), false)));
    }
  }

  @Test public void cipherClassesBuiltWithAManagerRunTheirOwnAlgorithm() throws Exception {
    Class<?>[] classes = {TElAESSymmetricCrypto.class, TElDESSymmetricCrypto.class, TEl3DESSymmetricCrypto.class,
      TElBlowfishSymmetricCrypto.class, TElCAST128SymmetricCrypto.class, TElCamelliaSymmetricCrypto.class,
      TElSerpentSymmetricCrypto.class, TElSEEDSymmetricCrypto.class, TElIDEASymmetricCrypto.class, TElRC2SymmetricCrypto.class,
      TElRC4SymmetricCrypto.class, TElRabbitSymmetricCrypto.class, TElTwofishSymmetricCrypto.class, TElGOST28147SymmetricCrypto.class};
    String[] rows = {"AES-128", "DES", "3DES", "Blowfish", "CAST", "Camellia-128", "Serpent", "SEED", "IDEA", "RC2", "RC4", "Rabbit RFC 4503 A.1", "Twofish-128", "GOST"};
    for (int i = 0; i < classes.length; i++) {
      String[] t = null;
      // Takes the first row whose name starts with the label. Every label must match some row, or
      // t stays null and t[2] below throws.
      for (String[] r : VECTORS) if (t == null && r[0].startsWith(rows[i])) t = r;
      // Built by reflection through the constructor taking mode, provider manager and provider.
      // Only the mode is non-null, so each class must work without a factory.
      TElSymmetricCrypto c = (TElSymmetricCrypto) classes[i].getConstructor(TSBSymmetricCryptoMode.class,
          TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class).newInstance(ECB, null, null);
      // No IV is set; none of the rows picked by these labels has one.
      TElSymmetricKeyMaterial km = new TElSymmetricKeyMaterial((TElCustomCryptoProvider) null);
      km.setKey(hx(t[2]));
      c.setKeyMaterial(km);
      c.setPadding(TSBSymmetricCipherPadding.cpNone);
      // the mode set at construction reads back before any initialize call
      TSBSymmetricCryptoMode m = c.getMode();
      // Either ECB or cmDefault is accepted as the mode read back.
      assertTrue(t[0] + " " + m, m == ECB || m == TSBSymmetricCryptoMode.cmDefault);
      // Only encryption is checked here; decryption of these vectors is covered by the table test
      // above.
      assertEquals(t[0], t[5], hex(oneShot(c, hx(t[4]), true)));
    }
  }

  @Test public void modesGiveTheirVectorsStreamedAsInOneShot() throws Exception {
    String k = "2b7e151628aed2a6abf7158809cf4f3c", iv = "000102030405060708090a0b0c0d0e0f";
    String p = "6bc1bee22e409f96e93d7e117393172aae2d8a571e03ac9c9eb76fac45af8e51";
    Object[][] v = { // SP 800-38A F.1.1, F.2.1, F.5.1, F.3.13 (cmCFB8 is full-block CFB), FIPS 81 DES-CBC
      {AES128, ECB, k, null, p, "3ad77bb40d7a3660a89ecaf32466ef97f5d3d58503b9699de785895a96fdbaaf"},
      {AES128, CBC, k, iv, p, "7649abac8119b246cee98e9b12e9197d5086cb9b507219ee95db113a917678b2"},
      {AES128, CTR, k, "f0f1f2f3f4f5f6f7f8f9fafbfcfdfeff", p.substring(0, 40), "874d6191b620e3261bef6864990db6ce9806f66b"},
      {AES128, CFB, k, iv, p.substring(0, 36), "3b3fd92eb72dad20333449f8e83cfb4ac8a6"},
      {DES, CBC, "0123456789abcdef", "1234567890abcdef", hex("Now is the time for all ".getBytes()), "e5c7cdde872bf27c43e934008c389c0f683788499a7c05f6"},
    };
    // Each row runs four ways: one-shot and streamed encryption, then streamed and one-shot
    // decryption. Encryption streams in 5-byte pieces and decryption in 7, so neither lines up
    // with the 8- or 16-byte blocks.
    for (Object[] t : v) {
      int alg = (Integer) t[0];
      TSBSymmetricCryptoMode m = (TSBSymmetricCryptoMode) t[1];
      String name = m + " " + alg, key = (String) t[2], vi = (String) t[3], pt = (String) t[4], ct = (String) t[5];
      assertEquals(name, ct, hex(oneShot(crypto(alg, m, key, vi, false), hx(pt), true)));
      // The CTR and CFB plaintexts are 20 and 18 bytes, not whole blocks, so the streamed path
      // must also handle a short final piece without padding.
      assertEquals(name + " stream", ct, hex(stream(crypto(alg, m, key, vi, false), hx(pt), true, 5)));
      assertEquals(name + " stream back", pt, hex(stream(crypto(alg, m, key, vi, false), hx(ct), false, 7)));
      assertEquals(name + " back", pt, hex(oneShot(crypto(alg, m, key, vi, false), hx(ct), false)));
    }
  }

  /**
   * Unlike crypto, this passes the raw key held in the material's FKey field. It leaves the IV
   * unset when none is given.
   */
  static TElBuiltInSymmetricCrypto builtIn(TElBuiltInSymmetricCrypto c, String key, String iv) throws Exception {
    TElSymmetricKeyMaterial km = new TElSymmetricKeyMaterial((TElCustomCryptoProvider) null);
    km.setKey(hx(key));
    if (iv != null) km.setIV(hx(iv));
    // The key material goes to the built-in engine as the FKey field, not as a
    // TElSymmetricKeyMaterial object.
    c.setKeyMaterial(km.FKey);
    c.setPadding(TSBBuiltInSymmetricCipherPadding.cpNone);
    return c;
  }

  @Test public void builtInEngineStreamsRepeatsAndChecksTags() throws Exception {
    TElBuiltInSymmetricCryptoFactory f = new TElBuiltInSymmetricCryptoFactory();
    String k = "2b7e151628aed2a6abf7158809cf4f3c", iv = "000102030405060708090a0b0c0d0e0f";
    String p = "6bc1bee22e409f96e93d7e117393172aae2d8a571e03ac9c9eb76fac45af8e51", ct = "7649abac8119b246cee98e9b12e9197d5086cb9b507219ee95db113a917678b2";
    // CBC without padding over streams, the decryption reading to the end (count 0)
    ByteArrayOutputStream o = new ByteArrayOutputStream();
    // The 32-byte input is two whole AES blocks, so no padding is needed; the whole input stream
    // is read and the result written to o.
    builtIn(f.createInstance(AES128, TSBBuiltInSymmetricCryptoMode.cmCBC), k, iv).encrypt(new java.io.ByteArrayInputStream(hx(p)), o);
    assertEquals(ct, hex(o.toByteArray()));
    o.reset();
    builtIn(f.createInstance(AES128, TSBBuiltInSymmetricCryptoMode.cmCBC), k, iv).decrypt(new java.io.ByteArrayInputStream(hx(ct)), o, 0);
    assertEquals(p, hex(o.toByteArray()));
    // Blowfish made from a mode alone works on 8-byte blocks
    byte[][] out = {new byte[8]};
    int[] size = {8};
    // size[0] gives the room available in out: 8 bytes, one Blowfish block.
    builtIn(new TElBuiltInBlowfishSymmetricCrypto(TSBBuiltInSymmetricCryptoMode.cmECB), "fedcba9876543210", null).encrypt(hx("0123456789abcdef"), 0, 8, out, 0, size);
    assertEquals("0aceab0fc6a0a28d", hex(out[0]));
    // CCM (RFC 3610 packet 1 without its associated data; Bouncy Castle's value) twice on one object, the
    // buffer sized by the size query
    TElBuiltInSymmetricCrypto ccm = builtIn(f.createInstance(AES128, TSBBuiltInSymmetricCryptoMode.cmCCM), "c0c1c2c3c4c5c6c7c8c9cacbcccdcecf", null);
    ccm.setNonce(hx("00000003020100a0a1a2a3a4a5"));
    ccm.setTagSize(8);
    ccm.setPayloadSize(23);
    byte[] in = hx("08090a0b0c0d0e0f101112131415161718191a1b1c1d1e");
    // The nonce, tag size and payload size are set once, so the second pass shows the object can
    // encrypt again without setting them anew.
    for (int run = 0; run < 2; run++) {
      // An empty buffer with size 0 is a size query: the call stores the needed length in size[0],
      // which then sizes the real buffer.
      out[0] = new byte[0];
      size[0] = 0;
      ccm.encrypt(in, 0, in.length, out, 0, size);
      out[0] = new byte[size[0]];
      ccm.encrypt(in, 0, in.length, out, 0, size);
      // 23 payload bytes plus the 8-byte tag make 31 output bytes.
      assertEquals("run " + run, "588c979a61c663d2f066d0c2c0f989806d5f6b61dac3847c2051a7ae200bcf", hex(Arrays.copyOf(out[0], size[0])));
    }
    // a stream decryption with a wrong tag fails
    byte[] bad = hx("588c979a61c663d2f066d0c2c0f989806d5f6b61dac3847c2051a7ae200bce");
    refused("CCM stream with a wrong tag", EElSymmetricCryptoError.class, () -> ccm.decrypt(new java.io.ByteArrayInputStream(bad), new ByteArrayOutputStream(), bad.length));
  }

  @Test public void pkcs5PaddingMatchesTheJdkAndIsRemoved() throws Exception {
    Object[][] v = {{AES128, "AES", "2b7e151628aed2a6abf7158809cf4f3c", "000102030405060708090a0b0c0d0e0f"},
                    {DES, "DES", "0123456789abcdef", "1234567890abcdef"}};
    for (Object[] t : v) {
      // 18 is not a block multiple; 16 is one AES block and two DES blocks; 0 is empty. PKCS#5
      // always adds padding, so AES gives 32, 32 and 16 bytes and DES gives 24, 24 and 8.
      for (int len : new int[] {18, 16, 0}) {
        // copyOf cuts the 32-byte sentence to len bytes.
        byte[] in = Arrays.copyOf("Now is the time for all good men".getBytes(), len);
        Cipher j = Cipher.getInstance(t[1] + "/CBC/PKCS5Padding");
        j.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(hx((String) t[2]), (String) t[1]), new IvParameterSpec(hx((String) t[3])));
        // The JDK's own CBC with PKCS5Padding supplies the reference ciphertext for each length.
        String ref = hex(j.doFinal(in)), name = t[1] + " " + len;
        int alg = (Integer) t[0];
        assertEquals(name, ref, hex(oneShot(crypto(alg, CBC, (String) t[2], (String) t[3], true), in, true)));
        assertEquals(name + " stream", ref, hex(stream(crypto(alg, CBC, (String) t[2], (String) t[3], true), in, true, 5)));
        // Decryption in 3-byte pieces must strip the padding in finalize and return exactly the
        // input, an empty array included.
        assertArrayEquals(name + " back", in, stream(crypto(alg, CBC, (String) t[2], (String) t[3], true), hx(ref), false, 3));
        // the class-level one-shot pads by default
        assertEquals(name + " class", ref, hex(TElSymmetricCrypto.encrypt(TElSymmetricCrypto.class, alg, hx((String) t[2]), hx((String) t[3]), CBC, in)));
        assertArrayEquals(name + " class back", in, TElSymmetricCrypto.decrypt(TElSymmetricCrypto.class, alg, hx((String) t[2]), hx((String) t[3]), CBC, hx(ref)));
      }
    }
  }

  /**
   * The output buffer holds the payload plus the tag. On decryption the returned count covers only
   * the payload, since the tag is checked rather than output.
   */
  static String aead(boolean enc, TSBSymmetricCryptoMode m, String key, String nonce, int tag, String ad, String in) throws Exception {
    TElSymmetricCrypto c = crypto(AES128, m, key, null, false);
    c.setNonce(hx(nonce));
    c.setTagSize(tag);
    byte[] a = hx(ad), b = hx(in);
    byte[][] out = {new byte[b.length + tag]};
    int n = enc ? c.encryptAEAD(a, 0, a.length, b, 0, b.length, out, 0, out[0].length)
                : c.decryptAEAD(a, 0, a.length, b, 0, b.length, out, 0, out[0].length);
    return hex(Arrays.copyOf(out[0], n));
  }

  @Test public void gcmAndCcmSealAndOpenTheirVectors() throws Exception {
    String[][] v = { // mode, key, nonce, tag size, AAD, plaintext, ciphertext||tag: GCM test cases 2 and 4, RFC 3610 packet 1
      {"GCM", "00000000000000000000000000000000", "000000000000000000000000", "16", "", "00000000000000000000000000000000",
       "0388dace60b6a392f328c2b971b2fe78ab6e47d42cec13bdf53a67b21257bddf"},
      {"GCM", "feffe9928665731c6d6a8f9467308308", "cafebabefacedbaddecaf888", "16", "feedfacedeadbeeffeedfacedeadbeefabaddad2",
       "d9313225f88406e5a55909c5aff5269a86a7a9531534f7da2e4c303d8a318a721c3c0c95956809532fcf0e2449a6b525b16aedf5aa0de657ba637b39",
       "42831ec2217774244b7221b784d0d49ce3aa212f2c02a4e035c17e2329aca12e21d514b25466931c7d8f6a5aac84aa051ba30b396a0aac973d58e0915bc94fbc3221a5db94fae95ae7121a47"},
      {"CCM", "c0c1c2c3c4c5c6c7c8c9cacbcccdcecf", "00000003020100a0a1a2a3a4a5", "8", "0001020304050607",
       "08090a0b0c0d0e0f101112131415161718191a1b1c1d1e", "588c979a61c663d2f066d0c2c0f989806d5f6b61dac38417e8d12cfdf926e0"},
    };
    for (String[] t : v) {
      // The tag size comes from the row: 16 for GCM and 8 for CCM. The nonces differ too, 12 bytes
      // for GCM and 13 for CCM.
      TSBSymmetricCryptoMode m = t[0].equals("GCM") ? GCM : CCM;
      int tag = Integer.parseInt(t[3]);
      // The expected text is the ciphertext followed by the tag, as one hex string.
      assertEquals(t[0], t[6], aead(true, m, t[1], t[2], tag, t[4], t[5]));
      assertEquals(t[0] + " open", t[5], aead(false, m, t[1], t[2], tag, t[4], t[6]));
      if (m == GCM) { // streamed, with the default 16-byte tag
        assertEquals("GCM stream", t[6], hex(gcmStream(t[1], t[2], t[4], t[5], true)));
        assertEquals("GCM stream open", t[5], hex(gcmStream(t[1], t[2], t[4], t[6], false)));
      }
    }
  }

  /** associated data first, then the payload in 7-byte pieces */
  static byte[] gcmStream(String key, String nonce, String ad, String in, boolean enc) throws Exception {
    // No tag size is set here, so the default applies. The nonce is set after the factory call and
    // before initialize.
    TElSymmetricCrypto c = crypto(AES128, GCM, key, null, false);
    c.setNonce(hx(nonce));
    ByteArrayOutputStream o = new ByteArrayOutputStream();
    byte[] a = hx(ad), b = hx(in);
    if (enc) c.initializeEncryption(); else c.initializeDecryption();
    // Associated data goes through the same update calls as the payload, ahead of it. Its return
    // value is discarded.
    if (a.length > 0) {
      if (enc) c.encryptUpdate(a, 0, a.length, 1); else c.decryptUpdate(a, 0, a.length, 1);
    }
    // Switching associated data off must come before the payload updates, and happens even when
    // there was no associated data.
    c.setAssociatedData(false);
    for (int i = 0; i < b.length; i += 7) {
      int n = Math.min(7, b.length - i);
      o.write(enc ? c.encryptUpdate(b, i, n, n + 32) : c.decryptUpdate(b, i, n, n + 32));
    }
    // Finalize is given room for the whole payload plus 32 bytes.
    o.write(enc ? c.finalizeEncryption(b.length + 32) : c.finalizeDecryption(b.length + 32));
    return o.toByteArray();
  }

  /**
   * Passes only if c throws an instance of type. fail sits after the try, so its AssertionError is
   * never handled by the catch.
   */
  static void refused(String what, Class<? extends Throwable> type, Callable c) {
    try {
      c.call();
    } catch (Throwable e) {
      assertTrue(what + " gave " + e, type.isInstance(e));
      return;
    }
    fail(what + " was accepted");
  }

  interface Callable { void call() throws Exception; }

  @Test public void tamperedOrMalformedInputIsRefused() throws Exception {
    final String k = "2b7e151628aed2a6abf7158809cf4f3c", iv = "000102030405060708090a0b0c0d0e0f";
    final String gcm = "0388dace60b6a392f328c2b971b2fe78ab6e47d42cec13bdf53a67b21257bddf";
    final String ccm = "588c979a61c663d2f066d0c2c0f989806d5f6b61dac38417e8d12cfdf926e0";
    for (final int bit : new int[] {0, 8 * 16, 8 * 31 + 7}) { // a ciphertext bit, the first and the last tag bit
      // The GCM output is 16 ciphertext bytes followed by 16 tag bytes. Bit 0 is in the
      // ciphertext, bit 128 starts the tag and bit 255 ends it, and both one-shot and streamed
      // opening must refuse each change.
      refused("GCM with bit " + bit + " flipped", EElSymmetricCryptoError.class, () -> aead(false, GCM, "00000000000000000000000000000000", "000000000000000000000000", 16, "", flip(gcm, bit)));
      refused("GCM stream with bit " + bit + " flipped", EElSymmetricCryptoError.class, () -> gcmStream("00000000000000000000000000000000", "000000000000000000000000", "", flip(gcm, bit), false));
    }
    // The CCM output is 23 ciphertext bytes and an 8-byte tag, so bit 240 is the top bit of byte
    // 30, the last tag byte.
    refused("CCM with a flipped tag bit", EElSymmetricCryptoError.class, () -> aead(false, CCM, "c0c1c2c3c4c5c6c7c8c9cacbcccdcecf", "00000003020100a0a1a2a3a4a5", 8, "0001020304050607", flip(ccm, 8 * 30)));
    // The associated data differs only in its last byte, which must also fail the tag check.
    refused("CCM with altered associated data", EElSymmetricCryptoError.class, () -> aead(false, CCM, "c0c1c2c3c4c5c6c7c8c9cacbcccdcecf", "00000003020100a0a1a2a3a4a5", 8, "0001020304050606", ccm));
    // PKCS#5: input that is not whole blocks, and a last byte above the block size
    refused("17 padded bytes", EElSymmetricCryptoError.class, () -> oneShot(crypto(AES128, CBC, k, iv, true), new byte[17], false));
    // The block is encrypted without padding. Decrypting it with PKCS#5 then finds 0x20 in the
    // last byte, and 32 is more than the 16-byte block allows.
    final byte[] badPad = new byte[16];
    badPad[15] = 0x20;
    final byte[] sealed = oneShot(crypto(AES128, CBC, k, iv, false), badPad, true);
    refused("pad byte 0x20", EElSymmetricCryptoError.class, () -> stream(crypto(AES128, CBC, k, iv, true), sealed, false, 16));
    // Without padding, ECB needs whole 16-byte blocks, so 17 bytes must be refused.
    refused("17 unpadded ECB bytes", EElSymmetricCryptoError.class, () -> oneShot(crypto(AES128, ECB, k, null, false), new byte[17], true));
    // hex of 20 zero bytes gives a 20-byte key, a length AES does not take.
    refused("20-byte AES key", EElSymmetricCryptoError.class, () -> oneShot(crypto(AES128, ECB, hex(new byte[20]), null, false), new byte[16], true));
    // With a null IV, crypto sets an empty one, which CBC encryption must refuse.
    refused("CBC without IV", EElSymmetricCryptoError.class, () -> oneShot(crypto(AES128, CBC, k, null, false), new byte[16], true));
    // GCM needs a 128-bit block, so a DES instance must refuse to seal even an 8-byte payload.
    refused("GCM on a 64-bit block cipher", EElSymmetricCryptoError.class, () -> {
      TElSymmetricCrypto c = crypto(DES, GCM, "0123456789abcdef", null, false);
      c.setNonce(new byte[12]);
      byte[][] out = {new byte[32]};
      c.encryptAEAD(new byte[0], 0, 0, new byte[8], 0, 8, out, 0, 32);
    });
  }

  static String flip(String h, int bit) {
    byte[] b = hx(h);
    // Bits are numbered from the most significant bit of each byte. Bit 255 is byte 31 with mask
    // 0x80 >> 7 = 0x01, and bit 240 is byte 30 with mask 0x80.
    b[bit / 8] ^= (byte) (0x80 >> (bit % 8));
    return hex(b);
  }
}
