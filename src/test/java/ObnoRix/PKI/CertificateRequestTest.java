package ObnoRix.PKI;

import static org.junit.Assert.*;

import ObnoRix.Base.EElLicenseError;
import ObnoRix.Base.LicensedState;
import ObnoRix.Base.SBASN1;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TSBLicenseType;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.EnumSet;
import org.junit.BeforeClass;
import org.junit.Test;

public class CertificateRequestTest {
  @BeforeClass
  public static void licensed() {
    LicensedState.enter();
  }

  /** The sign-in SDK's path: RSA-2048 request signed with SHA-256 (8), key and request as PEM, read back. */
  @Test
  public void sdkRequestRoundTrip() throws Exception {
    TElCertificateRequest csr = new TElCertificateRequest(null);
    csr.generate(0, 2048, 8);
    ByteArrayOutputStream key = new ByteArrayOutputStream();
    csr.saveKeyToStreamPEM(key, "");
    ByteArrayOutputStream pem = new ByteArrayOutputStream();
    csr.saveToStreamPEM(pem);
    String k = key.toString("US-ASCII"), p = pem.toString("US-ASCII");
    assertTrue(k, k.startsWith("-----BEGIN RSA PRIVATE KEY-----"));
    assertTrue(p, p.startsWith("-----BEGIN NEW CERTIFICATE REQUEST-----"));

    TElCertificateRequest back = new TElCertificateRequest();
    back.loadFromStreamPEM(new ByteArrayInputStream(pem.toByteArray()), 0);
    assertTrue(back.validateSignature());
    assertEquals(2048, back.getPublicKeySize());
    assertEquals(8, back.getSignatureAlgorithm());
    assertEquals(0, back.loadKeyFromStreamPEM(new ByteArrayInputStream(key.toByteArray()), "", 0));

    ByteArrayOutputStream der = new ByteArrayOutputStream();
    back.saveToStream(der);
    byte[] d = der.toByteArray();
    TElCertificateRequest fromDer = new TElCertificateRequest();
    fromDer.loadFromBuffer(d);
    assertTrue(fromDer.validateSignature());
    d[d.length - 5] ^= 1; // inside the signature
    fromDer.loadFromBuffer(d);
    assertFalse(fromDer.validateSignature());
  }

  /** Extensions written after an attribute with two values: each attribute keeps its own values. */
  @Test
  public void extensionsAfterMultiValuedAttribute() throws Exception {
    TElCertificateRequest csr = new TElCertificateRequest(null);
    csr.getAttributes().setCount(1);
    csr.getAttributes().setAttribute(0, new byte[] {42, (byte) 134, 72, (byte) 134, (byte) 247, 13, 1, 9, 2}); // unstructuredName
    csr.getAttributes().getValue(0).add(SBASN1.writePrintableString("a"));
    csr.getAttributes().getValue(0).add(SBASN1.writePrintableString("b"));
    csr.getExtensions().setIncluded(2);
    csr.getExtensions().getSubjectKeyIdentifier().setKeyIdentifier(new byte[] {1, 2, 3});
    csr.generate(0, 1024, 8);
    ByteArrayOutputStream der = new ByteArrayOutputStream();
    csr.saveToStream(der);
    TElCertificateRequest back = new TElCertificateRequest();
    back.loadFromBuffer(der.toByteArray());
    assertEquals(2, back.getAttributes().getCount());
    assertEquals(2, back.getAttributes().getValue(0).getCount());
    assertEquals(1, back.getAttributes().getValue(1).getCount());
    assertArrayEquals(new byte[] {1, 2, 3}, back.getExtensions().getSubjectKeyIdentifier().getKeyIdentifier());
  }

  @Test
  public void refusedWithoutThePKILicence() throws Exception {
    java.lang.reflect.Field f = SBUtils.class.getDeclaredField("License");
    f.setAccessible(true);
    Object all = f.get(null);
    f.set(null, EnumSet.complementOf(EnumSet.of(TSBLicenseType.ltPKI)));
    try {
      new TElCertificateRequest(null).generate(0, 1024, 8);
      fail("generated without the PKI licence");
    } catch (Exception expected) {
      assertTrue(expected.toString(), expected instanceof EElLicenseError);
    } finally {
      f.set(null, all);
    }
  }
}
