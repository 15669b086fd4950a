/*
 * Exercises the certificate containers. One test looks up entries in an in-memory storage by
 * subject, by issuer and serial number, and by key usage, then removes one. One moves a storage
 * out to PKCS#7, PEM and PFX and reads each form back in. One writes a file-backed storage and
 * reopens it, and one reads and writes Java keystores through TElJKS and the JDK's KeyStore.
 * LicensedState.enter runs once before any test, and the certificates come from the X509TestFiles
 * helpers cert, bytes and storage.
 */
package ObnoRix.Base;

import static ObnoRix.Base.X509TestFiles.*;
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.Date;
import org.junit.BeforeClass;
import org.junit.Test;

public class CertStorageTest {
  @BeforeClass
  public static void licensed() {
    LicensedState.enter();
  }

  /**
   * The storage holds ca, leaf and revoked at indexes 0, 1 and 2, so each lookup's expected result
   * is a position in that order, and -1 means no match.
   */
  @Test
  public void memoryStorageAddFindRemove() throws Exception {
    TElX509Certificate ca = cert("ca.pem"), leaf = cert("leaf.pem"), revoked = cert("revoked.pem");
    TElMemoryCertStorage s = storage(ca, leaf, revoked);
    assertEquals(3, s.getCount());
    TElCertificateLookup bySubject = new TElCertificateLookup();
    bySubject.setCriteria(SBCustomCertStorage.lcSubject);
    bySubject.getSubjectRDN().loadFromDNString("/CN=leaf", false);
    assertEquals(1, s.findFirst(bySubject));
    assertEquals(-1, s.findNext(bySubject));
    TElCertificateLookup byIssuerSerial = new TElCertificateLookup();
    // With loMatchAll both criteria must hold, so the CA as issuer with serial 3 finds revoked at
    // index 2, while serial 4 under the same issuer finds nothing.
    byIssuerSerial.setCriteria(SBCustomCertStorage.lcIssuer | SBCustomCertStorage.lcSerialNumber);
    byIssuerSerial.setOptions(SBCustomCertStorage.loMatchAll);
    byIssuerSerial.getIssuerRDN().assign(ca.getSubjectRDN());
    byIssuerSerial.setSerialNumber(new byte[] {3});
    assertEquals(2, s.findFirst(byIssuerSerial));
    byIssuerSerial.setSerialNumber(new byte[] {4});
    assertEquals(-1, s.findFirst(byIssuerSerial));
    TElCertificateLookup byUsage = new TElCertificateLookup();
    byUsage.setCriteria(SBCustomCertStorage.lcKeyUsage);
    byUsage.setKeyUsageLookupOptions(SBCustomCertStorage.kuloMatchAll);
    byUsage.setKeyUsage(1 | 4); // digitalSignature and keyEncipherment, as the leaf has
    assertEquals(1, s.findFirst(byUsage));

    // indexOf supplies the position to remove; after the removal leaf keeps index 1 because only
    // the entry after it left.
    s.remove(s.indexOf(revoked));
    assertEquals(2, s.getCount());
    assertEquals(-1, s.indexOf(revoked));
    assertEquals(1, s.indexOf(leaf));
  }

  /** PKCS#7, PEM and PFX out of a storage and back in; openssl's PFX in. */
  @Test
  public void exportImport() throws Exception {
    TElMemoryCertStorage s = new TElMemoryCertStorage();
    assertEquals(0, s.loadFromBufferPFX(bytes("leaf.pfx"), "secret"));
    assertEquals(2, s.getCount());
    // The PFX holds two certificates in no fixed order, so the one that carries the private key is
    // taken as the leaf.
    int leaf = s.getCertificate(0).getPrivateKeyExists() ? 0 : 1;
    assertEquals("/C=US/O=Test/CN=leaf", s.getCertificate(leaf).getSubjectRDN().saveToDNString());

    ByteArrayOutputStream p7 = new ByteArrayOutputStream(), pem = new ByteArrayOutputStream();
    assertTrue(s.saveToStreamPKCS7(p7));
    assertTrue(s.saveToStreamPEM(pem, ""));
    TSBInteger size = new TSBInteger();
    // saveToBufferPFX is called twice: the first call, with no buffer, only reports the size it
    // needs through size.
    s.saveToBufferPFX(null, 0, size, "pw"); // first call: size only
    byte[] pfx = new byte[size.value];
    assertEquals(0, s.saveToBufferPFX(pfx, 0, size, "pw"));

    TElMemoryCertStorage fromP7 = new TElMemoryCertStorage(), fromPem = new TElMemoryCertStorage(), fromPfx = new TElMemoryCertStorage();
    assertEquals(0, fromP7.loadFromBufferPKCS7(p7.toByteArray()));
    assertEquals(0, fromPem.loadFromBufferPEM(pem.toByteArray(), ""));
    // The second call may leave a different length in size, so only the first size.value bytes are
    // loaded.
    assertEquals(0, fromPfx.loadFromBufferPFX(Arrays.copyOf(pfx, size.value), "pw"));
    for (TElMemoryCertStorage back : new TElMemoryCertStorage[] {fromP7, fromPem, fromPfx}) {
      assertEquals(2, back.getCount());
      // Each storage read back must contain both original certificates, matched through indexOf
      // rather than by position.
      assertTrue(back.indexOf(s.getCertificate(0)) >= 0 && back.indexOf(s.getCertificate(1)) >= 0);
    }
    // Of the three exported forms only the PFX carries the leaf's private key back in.
    assertTrue(fromPfx.getCertificate(fromPfx.indexOf(s.getCertificate(leaf))).getPrivateKeyExists());
    TElMemoryCertStorage fromTrimmed = new TElMemoryCertStorage(); // no newline after the last END line
    assertEquals(0, fromTrimmed.loadFromBufferPEM(pem.toString("US-ASCII").trim().getBytes("US-ASCII"), ""));
    assertEquals(2, fromTrimmed.getCount());
    // A wrong PFX password must give a nonzero result, not an empty storage.
    assertNotEquals(0, new TElMemoryCertStorage().loadFromBufferPFX(bytes("leaf.pfx"), "wrong"));
  }

  @Test
  public void fileStorageKeepsItsCertificates() throws Exception {
    File f = File.createTempFile("certs", ".p7b");
    // createTempFile leaves an empty file behind, and deleting it makes the storage start with no
    // file at all.
    assertTrue(f.delete());
    try {
      TElFileCertStorage s = new TElFileCertStorage();
      s.setFileName(f.getPath());
      s.add(cert("leaf.pem"), true);
      s.add(cert("ca.pem"), true);
      s.save();
      TElFileCertStorage again = new TElFileCertStorage();
      again.setFileName(f.getPath());
      // A new storage pointed at the same path reads what save wrote, and the leaf added first is
      // still at index 0.
      assertEquals(2, again.getCount());
      assertEquals("/C=US/O=Test/CN=leaf", again.getCertificate(0).getSubjectRDN().saveToDNString());
      again.remove(0);
      again.save();
      TElFileCertStorage third = new TElFileCertStorage();
      third.setFileName(f.getPath());
      assertEquals(1, third.getCount());
      assertEquals("/C=US/O=Test/CN=Test CA", third.getCertificate(0).getSubjectRDN().saveToDNString());
      TElFileCertStorage fourth = new TElFileCertStorage();
      fourth.setFileName(f.getPath());
      fourth.clear(); // before the file is read on demand
      // A count of zero shows the later read did not bring back the entries in the file.
      assertEquals(0, fourth.getCount());
    } finally {
      f.delete();
    }
  }

  /** keytool's JKS read by TElJKS and a storage; the storage's JKS read by the JDK's KeyStore. */
  @Test
  public void javaKeystoreReadWrite() throws Exception {
    byte[] jks = bytes("leaf.jks");
    TElJKS j = new TElJKS();
    // A key entry's private key and certificate chain are read from keytool output under the store
    // password.
    assertEquals(0, j.loadFromBuffer(jks, jks.length, new int[] {0}, "secret"));
    assertEquals(1, j.getEntries_Count());
    assertEquals("leaf", j.getAlias(0));
    assertTrue(j.getIsPrivateKey(0));
    // This key entry's chain holds two certificates, and the stream load must give the same chain
    // as the buffer load.
    assertEquals(2, j.getPrivateKeyCert_Count(0));
    TElJKS fromStream = new TElJKS();
    assertEquals(0, fromStream.loadFromStream(new ByteArrayInputStream(jks), "secret"));
    assertEquals(2, fromStream.getPrivateKeyCert_Count(0));
    assertEquals(j.getKeyCertificate(0, 1).getSubjectRDN().saveToDNString(), fromStream.getKeyCertificate(0, 1).getSubjectRDN().saveToDNString());
    byte[][] key = {null};
    assertTrue(j.getPrivateKey(0, "secret", key));
    j.FEntries[0].CreationDate = new Date(126, 11, 15, 23, 30); // the UTC time of day, late evening
    // The new entry's index is taken as addTrustedCertificate's result minus one, and the alias is
    // then renamed on that entry.
    j.setAlias(j.addTrustedCertificate(j.getKeyCertificate(0, 1)) - 1, "c\u00e0"); // an alias need not be ASCII
    ByteArrayOutputStream resaved = new ByteArrayOutputStream();
    assertEquals(0, j.saveToStream(resaved, "secret"));
    KeyStore jdk = KeyStore.getInstance("JKS");
    jdk.load(new ByteArrayInputStream(resaved.toByteArray()), "secret".toCharArray());
    // The JDK must read back the creation time that was set on the key entry, and the non-ASCII
    // alias must come through as a certificate entry.
    assertEquals(Date.UTC(126, 11, 15, 23, 30, 0), jdk.getCreationDate("leaf").getTime());
    assertTrue(jdk.isCertificateEntry("c\u00e0"));
    // getSaveBufferSize sizes the buffer, and the buffer form must match the stream form byte for
    // byte.
    byte[][] saved = {new byte[j.getSaveBufferSize()]};
    assertEquals(0, j.saveToBuffer(saved, saved[0].length, new int[] {0}, "secret"));
    assertArrayEquals(resaved.toByteArray(), saved[0]);
    // a stream may hand out fewer bytes than asked for, as a network or buffered one does
    TElJKS fromPieces = new TElJKS();
    assertEquals(0, fromPieces.loadFromStream(new FilterInputStream(new ByteArrayInputStream(resaved.toByteArray())) {
      @Override
      public int read(byte[] b, int off, int len) throws IOException {
        // Each read returns at most 3 bytes, so the loader has to keep reading until it has the
        // whole keystore.
        return super.read(b, off, Math.min(len, 3));
      }
    }, "secret"));
    assertEquals(2, fromPieces.getEntries_Count());
    assertNotEquals(0, new TElJKS().loadFromBuffer(jks, jks.length, new int[] {0}, "wrong"));

    TElMemoryCertStorage s = new TElMemoryCertStorage();
    // One key entry with a two-certificate chain fills the storage with two certificates.
    assertTrue(s.loadFromBufferJKS(jks, "secret", new TElJKSPasswordEvent()));
    assertEquals(2, s.getCount());
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    assertTrue(s.saveToStreamJKS(out, "pass2"));

    KeyStore ks = KeyStore.getInstance("JKS");
    ks.load(new ByteArrayInputStream(out.toByteArray()), "pass2".toCharArray());
    RSAPublicKey pub = (RSAPublicKey) CertificateFactory.getInstance("X.509")
        .generateCertificate(new ByteArrayInputStream(bytes("leaf.pem"))).getPublicKey();
    // Exactly one alias may be a key entry, and its RSA private key must share the modulus of the
    // leaf's public key from leaf.pem.
    int keys = 0;
    for (String alias : java.util.Collections.list(ks.aliases())) {
      if (!ks.isKeyEntry(alias)) continue;
      keys++;
      assertEquals(pub.getModulus(), ((RSAPrivateKey) ks.getKey(alias, "pass2".toCharArray())).getModulus());
      assertEquals(pub, ks.getCertificate(alias).getPublicKey());
    }
    assertEquals(1, keys);

    TElMemoryCertStorage back = new TElMemoryCertStorage();
    // The storage's own JKS output must load again both into a storage and into TElJKS under the
    // new password.
    assertTrue(back.loadFromBufferJKS(out.toByteArray(), "pass2", new TElJKSPasswordEvent()));
    assertEquals(2, back.getCount());
    TElJKS backFromStream = new TElJKS();
    assertEquals(0, backFromStream.loadFromStream(new ByteArrayInputStream(out.toByteArray()), "pass2"));
    assertEquals(2, backFromStream.getEntries_Count());
  }
}
