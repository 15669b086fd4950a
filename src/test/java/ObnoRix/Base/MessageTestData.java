package ObnoRix.Base;

import static org.junit.Assert.assertEquals;

import ObnoRix.PKI.TElX509CertificateEx;

import java.io.InputStream;
import java.util.Arrays;

/**
 * Test data of the message tests, under resources ObnoRix/Base/messages: alice, bob and tsa are
 * self-signed RSA-1024 certificates with their keys (PEM); the other files were made once with
 * openssl from them (password "secret").
 */
public final class MessageTestData {
  private MessageTestData() {}

  public static byte[] bytes(String name) throws Exception {
    try (InputStream in = MessageTestData.class.getResourceAsStream("/ObnoRix/Base/messages/" + name)) {
      return in.readAllBytes();
    }
  }

  /** The certificate with its private key. */
  public static TElX509CertificateEx certificate(String name) throws Exception {
    TElX509CertificateEx cert = new TElX509CertificateEx();
    assertEquals(0, cert.loadFromBufferPEM(bytes(name + ".pem"), ""));
    return cert;
  }

  /** The certificate alone, as a sender or recipient knows it. */
  public static TElX509Certificate publicPart(TElX509Certificate cert) {
    TElX509Certificate copy = new TElX509Certificate();
    cert.clone(copy, false);
    return copy;
  }

  public static TElMemoryCertStorage storage(TElX509Certificate... certs) {
    TElMemoryCertStorage storage = new TElMemoryCertStorage();
    for (TElX509Certificate cert : certs)
      storage.add(cert, true);
    return storage;
  }

  public static byte[] copy(byte[] buffer, TSBInteger size) {
    return Arrays.copyOf(buffer, size.value);
  }
}
