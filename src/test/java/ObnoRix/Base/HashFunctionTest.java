/*
 * Checks TElHashFunction against published digests, HMAC values and UMAC tags. Each digest row is
 * hashed in one shot, and a 1000-byte message is also fed in uneven pieces and compared with its
 * one-shot digest. HMAC and UMAC rows go through the shared mac helper, which builds fresh key
 * material for every call. Another test clones a running CRC-32 and UMAC state halfway through,
 * and both copies must finish at the one-shot value. Every test relies on licensed() having run
 * LicensedState.enter first.
 */
package ObnoRix.Base;

import static ObnoRix.Base.SymmetricCryptoTest.hex;
import static ObnoRix.Base.SymmetricCryptoTest.hx;
import static org.junit.Assert.*;

import java.util.Arrays;
import org.junit.BeforeClass;
import org.junit.Test;

/** Hashes, HMAC and UMAC through TElHashFunction on published vectors. */
public class HashFunctionTest {
  /**
   * LicensedState.enter sets the licence flags and the chaining constants that the hash code
   * reads, so it has to run before any test in this class.
   */
  @BeforeClass public static void licensed() { LicensedState.enter(); }

  /**
   * GOST32 is exactly 32 bytes and GOST50 is 50, so the first fills one 256-bit block and the
   * second spans two blocks with a partial tail.
   */
  static final String GOST32 = "This is message, length=32 bytes", GOST50 = "Suppose the original message has length = 50 bytes";

  @Test public void everyHashGivesItsPublishedDigestInOneShotAndInPieces() throws Exception {
    // Each id is parsed to an int, and each message is hashed as the bytes that getBytes returns;
    // the expected digests are lower-case hex, in the form hex produces.
    String[][] v = { // alg id, message, digest
      {"28931", "abc", "da853b0d3f88d99b30283a69e6ded6bb"}, // MD2, RFC 1319
      {"28930", "abc", "900150983cd24fb0d6963f7d28e17f72"}, // MD5, RFC 1321
      {"28929", "abc", "a9993e364706816aba3e25717850c26c9cd0d89d"}, // SHA-1, FIPS 180
      {"28935", "abc", "23097d223405d8228642a477bda255b32aadbce4bda0b3f7e36c9da7"},
      {"28932", "abc", "ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad"},
      {"28933", "abc", "cb00753f45a35e8bb5a03d699ac65007272c32ab0eded1631a8b605a43ff5bed8086072ba1e7cc2358baeca134c825a7"},
      {"28934", "abc", "ddaf35a193617abacc417349ae20413112e6fa4e89a97ea20a9eeee64b55d39a2192992a274fc1a836ba3c23a3feebbd454d4423643ce80e2a9ac94fa54ca49f"},
      {"28937", "abc", "8eb208f7e05d987a9b044a8e98c6b087f15a0bfc"}, // RIPEMD-160
      {"28937", "abcdbcdecdefdefgefghfghighijhijkijkljklmklmnlmnomnopnopq", "12a053384a9c0c88e405a06c27dcf49ada62eb2b"}, // 56 bytes
      {"28941", "abc", "4e2448a4c6f486bb16b6562c73b4020bf3043e3a731bce721ae1b303d97e6d4c7181eebdb6c57e277d0e34957114cbd6c797fc9d95d8b582d225292076d4eef5"}, // Whirlpool
      {"28939", "abc", "900150983cd24fb0d6963f7d28e17f72a9993e364706816aba3e25717850c26c9cd0d89d"}, // MD5 || SHA-1
      {"28938", "123456789", "2639f4cb"}, // CRC-32 check value cbf43926, least significant byte first
      // GOST R 34.11-94, CryptoPro parameter set
      {"28940", "", "981e5f3ca30c841487830f84fb433e13ac1101569b9c13584ac483234cd656c0"},
      {"28940", GOST32, "2cefc2f7b7bdc514e18ea57fa74ff357e7fa17d652c75f69cb1be7893ede48eb"},
      {"28940", GOST50, "c3730c5cbccacf915ac292676f21e8bd4ef75331d9405e5f1a61dc3130a65011"},
    };
    // At 1000 bytes the message spans several blocks of every block hash listed, so buffering
    // across block edges is exercised.
    byte[] longer = new byte[1000];
    // The cast to byte keeps i*7 modulo 256: i=40 gives 280, which is stored as 24, so the data is
    // not one repeated byte.
    for (int i = 0; i < longer.length; i++) longer[i] = (byte) (i * 7);
    for (String[] t : v) {
      int alg = Integer.parseInt(t[0]);
      assertEquals(t[0] + " " + t[1], t[2], hex(TElHashFunction.hash(TElHashFunction.class, alg, t[1].getBytes())));
      // fed in uneven pieces, a message over several blocks gives the one-shot digest
      TElHashFunction f = new TElHashFunction(alg, (TElCustomCryptoProvider) null);
      // Piece sizes follow n*3 % 200 + 1, giving 1, 4, 13, 40, 121, 165, 96 and so on, so pieces
      // start at offsets 0, 1, 5, 18, 58, 179, 344; Math.min trims the last piece to end exactly
      // at byte 1000.
      for (int i = 0, n = 1; i < longer.length; i += n, n = n * 3 % 200 + 1) f.update(longer, i, Math.min(n, longer.length - i));
      // The reference here is the one-shot digest of the same 1000 bytes, so this row checks
      // streaming against one-shot hashing rather than against a published value.
      assertEquals(t[0] + " in pieces", hex(TElHashFunction.hash(TElHashFunction.class, alg, longer)), hex(f.finish()));
    }
    // adler32 takes the starting value 1 and a length of 9, which covers all of "Wikipedia".
    assertEquals(0x11e60398, SBZCommonUnit.adler32(1, "Wikipedia".getBytes(), 9)); // Adler-32
    // 512 MiB of zeros: a bit count of 2^32 leaves the upper half of SHA-512's 128-bit length field zero
    TElHashFunction f = new TElHashFunction(28934, (TElCustomCryptoProvider) null);
    // 1 << 20 is 1 MiB, so 512 updates feed 2^29 bytes.
    byte[] mib = new byte[1 << 20];
    for (int i = 0; i < 512; i++) f.update(mib);
    assertEquals("df68d060d2adafc2c4794407118f8116d000715233b2550302115556380d1d5b018ebce1c7fa412a8bc5e01e097b33db64d1e9117b3f7bdd8925f09b6594590a", hex(f.finish()));
  }

  /**
   * A null nonce is never set, as the HMAC rows need; the UMAC rows pass one.
   */
  static byte[] mac(int alg, byte[] key, String nonce, byte[] data) throws Exception {
    TElHMACKeyMaterial k = new TElHMACKeyMaterial((TElCustomCryptoProvider) null);
    k.setKey(key);
    if (nonce != null) k.setNonce(nonce.getBytes());
    return TElHashFunction.hash(TElHashFunction.class, alg, k, data);
  }

  @Test public void hmacGivesTheRfcValues() throws Exception {
    String[][] v = { // RFC 2202 / 2286 / 4231 test case 2: key "Jefe"
      {"29446", "750c783e6ab0b503eaa86e310a5db738"}, // MD5
      {"29441", "effcdf6ae5eb2fa2d27416d5f184df9c259a7c79"}, // SHA-1
      {"29442", "a30e01098bc6dbbf45690f3a7e9e6d0f8bbea2a39e6148008fd05e44"},
      {"29443", "5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843"},
      {"29444", "af45d2e376484031617f78d2b58a6b1b9c7ef464f5a01b47e42ec3736322445e8e2240ca5e69e2c78b3239ecfab21649"},
      {"29445", "164b7a7bfcf819e2e395fbe73b56e0a387bd64222e831fd610270cd7ea2505549758bf75c05a994a6d034f65f8f0e6fdcaeab1a34d4a6b4b636e070a38bce737"},
      {"29447", "dda6c0213a485a9e24f4742064a7f033b43c4069"}, // RIPEMD-160
    };
    // Every row uses the same key "Jefe" and the same message, so only the algorithm id changes
    // from row to row.
    for (String[] t : v)
      assertEquals(t[0], t[1], hex(mac(Integer.parseInt(t[0]), "Jefe".getBytes(), null, "what do ya want for nothing?".getBytes())));
    // RFC 4231 test case 6: a key longer than the block is hashed first
    byte[] key = new byte[131];
    // 131 bytes of 0xaa make a key longer than the block.
    Arrays.fill(key, (byte) 0xaa);
    assertEquals("60e431591ee0b67f0d8a26aacbf5b77f8e0bc6213728c5140546040f0ee37f54",
        hex(mac(29443, key, null, "Test Using Larger Than Block-Size Key - Hash Key First".getBytes())));
  }

  @Test public void aCloneContinuesTheRunningDigest() throws Exception {
    // 3000 bytes of the same wrapping i*7 pattern, split at 1500 below.
    byte[] data = new byte[3000];
    for (int i = 0; i < data.length; i++) data[i] = (byte) (i * 7);
    TElHMACKeyMaterial k = new TElHMACKeyMaterial((TElCustomCryptoProvider) null);
    k.setKey("abcdefghijklmnop".getBytes());
    k.setNonce("bcdefghi".getBytes());
    for (int alg : new int[] {28938, 29457}) { // CRC-32, UMAC-64
      // CRC-32 is built with no key material, while UMAC-64 gets k with both the key and the nonce
      // set.
      TElHashFunction h = alg == 28938 ? new TElHashFunction(alg, (TElCustomCryptoProvider) null) : new TElHashFunction(alg, k);
      h.update(data, 0, 1500);
      // The clone is taken after 1500 bytes, so it has to carry the partial state, not just the
      // settings.
      TElHashFunction c = (TElHashFunction) h.clone();
      h.update(data, 1500, 1500);
      // Both instances receive the identical second half, so any state the clone failed to copy
      // shows up as a different result.
      c.update(data, 1500, 1500);
      // The reference is the one-shot value over all 3000 bytes; for UMAC mac rebuilds the same
      // key and nonce.
      String whole = hex(alg == 28938 ? TElHashFunction.hash(TElHashFunction.class, alg, data) : mac(alg, "abcdefghijklmnop".getBytes(), "bcdefghi", data));
      assertEquals(alg + " original", whole, hex(h.finish()));
      assertEquals(alg + " clone", whole, hex(c.finish()));
    }
    // a one-shot tag leaves the instance ready for a streamed message
    TElUMAC u = new TElUMAC("abcdefghijklmnop".getBytes(), 8);
    // Single-element arrays serve as out-parameters for the two tags.
    byte[][] tag = {null}, streamed = {null};
    u.calculate(data, 0, data.length, "bcdefghi".getBytes(), tag);
    u.update(data, 0, data.length);
    // The streamed tag must equal the one-shot tag, which shows that calculate left no data behind
    // in u.
    u.final_("bcdefghi".getBytes(), streamed);
    assertEquals(hex(tag[0]), hex(streamed[0]));
  }

  @Test public void umacGivesTheRfc4418Values() throws Exception {
    // 1 << 10 is 1024 bytes of 'a', and 1 << 15 is 32768.
    byte[] a1024 = new byte[1 << 10], a32k = new byte[1 << 15];
    Arrays.fill(a1024, (byte) 'a');
    Arrays.fill(a32k, (byte) 'a');
    StringBuilder abc = new StringBuilder();
    // 500 repeats of "abc" give a 1500-byte message.
    for (int i = 0; i < 500; i++) abc.append("abc");
    // The tags have 8, 16 and 24 hex digits, that is 4, 8 and 12 bytes for the three ids.
    Object[][] v = { // alg id (UMAC-32/64/96), message, tag; key "abcdefghijklmnop", nonce "bcdefghi"
      {29456, new byte[0], "113145fb"},
      {29457, new byte[0], "6e155fad26900be1"},
      {29458, new byte[0], "32fedb100c79ad58f07ff764"},
      {29456, "aaa".getBytes(), "3b91d102"},
      {29457, "aaa".getBytes(), "44b5cb542f220104"},
      {29456, a1024, "599b350b"},
      {29457, a32k, "27f8ef643b0d118d"},
      {29458, abc.toString().getBytes(), "8824a260c53c66a36c9260a6"},
    };
    // Each assertion is labelled with the id and the message length, so a failing row can be
    // identified.
    for (Object[] t : v)
      assertEquals(t[0] + " " + ((byte[]) t[1]).length, t[2], hex(mac((Integer) t[0], "abcdefghijklmnop".getBytes(), "bcdefghi", (byte[]) t[1])));
  }
}
