package ObnoRix.PKI;

import static org.junit.Assert.*;

import ObnoRix.Base.TElCertificateRevocationList;
import ObnoRix.Base.TElX509Certificate;
import java.io.ByteArrayOutputStream;
import java.util.Date;
import org.junit.BeforeClass;
import org.junit.Test;

public class CertificateIssuingTest {
  @BeforeClass
  public static void keys() throws Exception {
    TestCerts.init();
  }

  /** Self-signed CA (caGenerate), a certificate it issues (generate with a parent), both read back and checked. */
  @Test
  public void selfSignedAndCASigned() throws Exception {
    TElX509Certificate ca = reload(TestCerts.ca), user = reload(TestCerts.user);
    assertTrue(ca.validate());
    assertTrue(ca.getExtensions().getBasicConstraints().getCA());
    assertTrue(user.validateWithCA(ca));
    assertTrue(TestCerts.user.getPrivateKeyExists());
    assertEquals("Test CA", user.getIssuerRDN().getFirstStringValueByOID(new byte[] {85, 4, 3}));
    assertFalse(user.validate()); // not self-signed
    assertFalse(ca.validateWithCA(user));
  }

  /** beginGenerate/endGenerate: the key is made off the calling thread, the certificate is signed by its parent. */
  @Test
  public void asyncGeneration() throws Exception {
    TElX509CertificateEx c = TestCerts.subject("Async", 3, TestCerts.DAY);
    c.beginGenerate(TestCerts.ca, 8, 32);
    while (!c.asyncOperationFinished()) Thread.sleep(5);
    c.endGenerate();
    assertTrue(reload(c).validateWithCA(TestCerts.ca));
  }

  /** A CRL signed by the CA lists the revoked certificate and checks against the CA only. */
  @Test
  public void signedCRL() throws Exception {
    TElCertificateRevocationListEx crl = new TElCertificateRevocationListEx();
    crl.setThisUpdate(new Date());
    crl.setNextUpdate(new Date(System.currentTimeMillis() + TestCerts.DAY));
    crl.add(TestCerts.user);
    ByteArrayOutputStream pem = new ByteArrayOutputStream();
    assertEquals(0, crl.saveToStreamPEM(pem, TestCerts.ca, ""));
    byte[][] der = new byte[1][];
    assertEquals(0, crl.saveToBuffer(der, TestCerts.ca));

    TElCertificateRevocationList back = new TElCertificateRevocationList();
    assertEquals(0, back.loadFromBufferPEM(pem.toByteArray(), ""));
    assertEquals(0, back.validate(TestCerts.ca));
    assertTrue(back.isPresent(TestCerts.user));
    assertFalse(back.isPresent(TestCerts.ca));
    byte[][] held = new byte[1][];
    assertEquals(0, crl.saveToBufferPEM(held, TestCerts.ca, ""));
    assertEquals(0, back.loadFromBufferPEM(held[0], ""));
    assertTrue(back.isPresent(TestCerts.user));
    assertEquals(0, back.loadFromBuffer(der[0]));
    assertNotEquals(0, back.validate(TestCerts.user));
    assertEquals(8714, crl.saveToBuffer(der, reload(TestCerts.ca))); // no private key
  }

  static TElX509Certificate reload(TElX509Certificate c) {
    byte[][] b = new byte[1][];
    assertTrue(c.saveToBuffer(b));
    TElX509Certificate r = new TElX509Certificate();
    r.loadFromBuffer(b[0]);
    return r;
  }
}
