/*
 * Loads the test PKI from resources: bytes reads a file under x509/ next to this package, cert
 * turns a PEM file into a certificate and fails the test at once if loading returns nonzero, and
 * storage collects certificates into a memory storage.
 */
package ObnoRix.Base;

import java.io.InputStream;

/**
 * The openssl-made test PKI under resources x509/: CA "Test CA"; leaves signed by it, valid
 * 2020-2049: leaf (serial 2, RSA-1024, SAN/CDP/AIA/policy extensions), revoked (serial 3, on
 * ca.crl.pem as keyCompromise), expired (2020 only); stranger, signed by another CA. Keys: ca.key
 * (PKCS#8), leaf.key (PKCS#1) and its DEK-Info copies; leaf.pfx and leaf.jks, password "secret".
 */
final class X509TestFiles {
  private X509TestFiles() {}

  static byte[] bytes(String name) throws Exception {
    // The name is resolved relative to this class's package, and try-with-resources closes the
    // stream once it is read.
    try (InputStream in = X509TestFiles.class.getResourceAsStream("x509/" + name)) {
      return in.readAllBytes();
    }
  }

  static TElX509Certificate cert(String name) throws Exception {
    TElX509Certificate c = new TElX509Certificate();
    if (c.loadFromBufferPEM(bytes(name), "") != 0) throw new AssertionError("cannot load " + name);
    return c;
  }

  static TElMemoryCertStorage storage(TElX509Certificate... certs) {
    TElMemoryCertStorage s = new TElMemoryCertStorage();
    for (TElX509Certificate c : certs) s.add(c, true);
    return s;
  }
}
