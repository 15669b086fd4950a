/*
 * Encrypts a fixed text as PKCS#7 enveloped data for the certificates of alice and bob, or as
 * encrypted data under a given key, and decrypts it with TElMessageDecryptor. The encrypt helper
 * calls twice, first with a null buffer to learn the size and then into an array of that size. The
 * decrypt helper gives an output array as long as the message. Each decryptor gets a storage
 * holding a single certificate, messages produced by openssl are decrypted too, and a certificate
 * that does not match a recipient is refused.
 */
package ObnoRix.Base;

import static ObnoRix.Base.MessageTestData.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** PKCS#7 enveloped and encrypted data: TElMessageEncryptor and TElMessageDecryptor. */
public class MessageEncryptorTest {

  /**
   * Loaded once in setUp and shared by every test.
   */
  static TElX509Certificate alice, bob;
  /**
   * 43 ASCII bytes.
   */
  static final byte[] DATA = "The quick brown fox jumps over the lazy dog".getBytes();

  @BeforeClass
  public static void setUp() throws Exception {
    LicensedState.enter();
    alice = certificate("alice");
    bob = certificate("bob");
  }

  static byte[] encrypt(TElMessageEncryptor encryptor, byte[] key) throws Exception {
    TSBInteger size = TSBInteger.assign(0);
    // A null key means recipients come from the certificate storage; a key selects the overload
    // that encrypts under that key alone.
    if (key == null)
      encryptor.encrypt(DATA, null, size);
    else
      encryptor.encrypt(DATA, null, size, key);
    byte[] out = new byte[size.value];
    // The filling call has to use the same overload as the size query, so the key is checked again
    // here.
    assertEquals(0, key == null ? encryptor.encrypt(DATA, out, size) : encryptor.encrypt(DATA, out, size, key));
    return copy(out, size);
  }

  /** The decryption result, with the content in Content[0]. */
  static int decrypt(TElMessageDecryptor decryptor, byte[] message, byte[] key, byte[][] content) throws Exception {
    // size starts at the array length, which matches out.
    TSBInteger size = TSBInteger.assign(message.length);
    byte[] out = new byte[message.length];
    int result = key == null ? decryptor.decrypt(message, out, size) : decryptor.decrypt(message, out, size, key);
    // The content is copied even when the result is non-zero, so callers check the returned result
    // before trusting the content.
    content[0] = copy(out, size);
    return result;
  }

  static TElMessageDecryptor decryptor(TElX509Certificate cert) {
    TElMessageDecryptor decryptor = new TElMessageDecryptor();
    // The storage holds only cert, so each decryptor can act for a single recipient.
    decryptor.setCertStorage(storage(cert));
    return decryptor;
  }

  @Test
  public void encryptsForEachRecipientWithEveryContentCipher() throws Exception {
    // DES, 3DES, RC2 (40 and 128 bits), RC4, AES-128/192/256, Blowfish, CAST-128, Camellia,
    // Serpent, SEED; the key goes to the recipients by RSA PKCS#1 and by OAEP in turn
    int[][] ciphers = {{28674, 64}, {28675, 192}, {28676, 40}, {28676, 128}, {28673, 128}, {28677, 128},
        {28678, 192}, {28679, 256}, {28688, 128}, {28691, 128}, {28697, 128}, {28700, 128}, {28704, 128}};
    byte[][] content = new byte[1][];
    // Each row is an algorithm id and a key length in bits.
    for (int i = 0; i < ciphers.length; i++) {
      TElMessageEncryptor encryptor = new TElMessageEncryptor();
      // Only public parts are given, so encrypting needs no private key; each recipient decrypts
      // with its full certificate.
      encryptor.setCertStorage(storage(publicPart(alice), publicPart(bob)));
      encryptor.setAlgorithm(ciphers[i][0]);
      encryptor.setBitsInKey(ciphers[i][1]);
      // Even rows use PKCS#1 and odd rows use OAEP; for example row 3, RC2 with 128 bits, goes by
      // OAEP.
      encryptor.setUseOAEP(i % 2 == 1);
      byte[] message = encrypt(encryptor, null);
      for (TElX509Certificate recipient : new TElX509Certificate[] {alice, bob}) {
        TElMessageDecryptor decryptor = decryptor(recipient);
        assertEquals(0, decrypt(decryptor, message, null, content));
        assertArrayEquals(DATA, content[0]);
        // The decryptor reports the cipher, the key length and two recipient ids read from the
        // message.
        assertEquals(ciphers[i][0], decryptor.getAlgorithm());
        assertEquals(ciphers[i][1], decryptor.getBitsInKey());
        assertEquals(2, decryptor.getCertIDCount());
      }
    }
  }

  @Test
  public void encryptsWithAKeyAndDecryptsOtherProducersMessages() throws Exception {
    byte[] key = new byte[16];
    // The key is the bytes 0 through 15.
    for (int i = 0; i < key.length; i++)
      key[i] = (byte) i;
    TElMessageEncryptor encryptor = new TElMessageEncryptor();
    encryptor.setAlgorithm(28677);
    encryptor.setBitsInKey(128);
    byte[] message = encrypt(encryptor, key);
    // A message made under a key alone is detected as conventionally encrypted.
    assertTrue(TElMessageDecryptor.isConventionallyEncrypted(TElMessageDecryptor.class, message));
    byte[][] content = new byte[1][];
    assertEquals(0, decrypt(new TElMessageDecryptor(), message, key, content));
    assertArrayEquals(DATA, content[0]);

    // openssl: encrypted data under the same key, enveloped data for bob (AES-128 and RC2-40)
    assertEquals(0, decrypt(new TElMessageDecryptor(), bytes("p7-encdata.der"), key, content));
    assertArrayEquals("hello pkcs7".getBytes(), content[0]);
    // Both openssl messages were made for bob, so only bob's decryptor is used.
    for (String name : new String[] {"p7-env.der", "p7-env-rc2-40.der"}) {
      assertEquals(0, decrypt(decryptor(bob), bytes(name), null, content));
      assertArrayEquals("hello pkcs7".getBytes(), content[0]);
    }
  }

  @Test
  public void encryptsOnlyTheCountedPartOfAStream() throws Exception {
    byte[] key = new byte[16];
    TElMessageEncryptor encryptor = new TElMessageEncryptor();
    encryptor.setAlgorithm(28677);
    encryptor.setBitsInKey(128);
    TElMemoryStream in = new TElMemoryStream(), out = new TElMemoryStream();
    in.write(DATA, 0, DATA.length);
    in.setPosition(0);
    // The last argument 9 limits encryption to the first nine bytes of the stream.
    assertEquals(0, encryptor.encrypt(in, out, key, 9));
    byte[][] content = new byte[1][];
    assertEquals(0, decrypt(new TElMessageDecryptor(), copy(out.getBuffer(), TSBInteger.assign((int) out.getLength())), key, content));
    // Decrypting gives back only those nine bytes, "The quick".
    assertArrayEquals("The quick".getBytes(), content[0]);
  }

  @Test
  public void refusesOtherRecipients() throws Exception {
    TElMessageEncryptor encryptor = new TElMessageEncryptor();
    encryptor.setCertStorage(storage(publicPart(bob)));
    encryptor.setAlgorithm(28677);
    encryptor.setBitsInKey(128);
    encryptor.setUseOAEP(true);
    byte[] message = encrypt(encryptor, null);
    byte[][] content = new byte[1][];
    // alice is not a recipient, and bob's public part alone cannot open the key; both give 8194.
    assertEquals(8194, decrypt(decryptor(alice), message, null, content));
    assertEquals(8194, decrypt(decryptor(publicPart(bob)), message, null, content));
  }
}
