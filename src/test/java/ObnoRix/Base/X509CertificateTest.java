/*
 * Loads the openssl-made leaf and CA certificates, checks their names, dates, keys and extensions,
 * verifies signatures, and round-trips data through DER and PEM, PKCS#12, DN strings, the
 * extension writer and reader, and encrypted and plain PEM keys. Files come through the
 * X509TestFiles helpers, and derOf strips a PEM file down to its DER. Each test loads its own
 * objects, so no test depends on another having run first, and licensed runs once before all of
 * them.
 */
package ObnoRix.Base;

import static ObnoRix.Base.X509TestFiles.*;
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Base64;
import org.junit.BeforeClass;
import org.junit.Test;

public class X509CertificateTest {
  @BeforeClass
  public static void licensed() {
    LicensedState.enter();
  }

  static byte[] derOf(String pem) throws Exception {
    String s = new String(bytes(pem), "US-ASCII");
    // Starts at the first newline, which skips the BEGIN line, and stops before the END line; the
    // MIME decoder ignores the line breaks inside the Base64 body.
    return Base64.getMimeDecoder().decode(s.substring(s.indexOf('\n'), s.indexOf("-----END")));
  }

  /** DER in, every field and extension openssl wrote read back, signature checked, DER and PEM out. */
  @Test
  public void loadReadVerifySave() throws Exception {
    byte[] der = derOf("leaf.pem");
    TElX509Certificate c = new TElX509Certificate();
    c.loadFromBuffer(der);
    assertEquals("/C=US/O=Test/CN=leaf", c.getSubjectRDN().saveToDNString());
    assertEquals("/C=US/O=Test/CN=Test CA", c.getIssuerRDN().saveToDNString());
    assertArrayEquals(new byte[] {2}, c.getSerialNumber());
    assertEquals(1577836800000L, c.getValidFrom().getTime());
    assertEquals(2524607999000L, c.getValidTo().getTime());
    assertEquals(0, c.getPublicKeyAlgorithm()); // RSA
    assertEquals(1024, c.getPublicKeySize());
    assertEquals(8, c.getSignatureAlgorithm()); // sha256WithRSAEncryption

    TElX509Certificate ca = cert("ca.pem");
    TElCertificateExtensions e = c.getExtensions();
    // The leaf's own key identifier is compared as text against a fixed value, while the next line
    // ties the leaf to its issuer: its authority key identifier must equal the CA's subject key
    // identifier.
    assertEquals("691A7FEE6AB9C3601E3395E29DD37AF9E827F313", SBUtils.binaryToString(e.getSubjectKeyIdentifier().getKeyIdentifier()));
    assertArrayEquals(ca.getExtensions().getSubjectKeyIdentifier().getKeyIdentifier(), e.getAuthorityKeyIdentifier().getKeyIdentifier());
    assertEquals("test.example", e.getSubjectAlternativeName().getContent().getName(0).getDNSName());
    assertEquals("leaf@example.com", e.getSubjectAlternativeName().getContent().getName(1).getRFC822Name());
    // The leaf may sign and encipher keys but not sign certificates, in line with its basic
    // constraints lacking the CA flag.
    assertTrue(e.getKeyUsage().getDigitalSignature() && e.getKeyUsage().getKeyEncipherment() && !e.getKeyUsage().getKeyCertSign());
    assertFalse(e.getBasicConstraints().getCA());
    assertTrue(e.getExtendedKeyUsage().getServerAuthentication() && e.getExtendedKeyUsage().getClientAuthentication());
    assertEquals("http://crl.example/ca.crl", e.getCRLDistributionPoints().getDistributionPoint(0).getName().getName(0).getUniformResourceIdentifier());
    TElAuthorityInformationAccessExtension aia = e.getAuthorityInformationAccess();
    assertEquals(2, aia.getCount());
    assertEquals("http://ocsp.example", aia.getAccessDescription(0).getAccessLocation().getUniformResourceIdentifier());
    assertArrayEquals(new byte[] {0x2A, 3, 4}, e.getCertificatePolicies().getPolicyInformation(0).getPolicyIdentifier());
    assertTrue(ca.getSelfSigned() && ca.getExtensions().getBasicConstraints().getCA());

    // The self-signed CA must validate on its own, and the leaf must validate with the CA as its
    // issuer.
    assertTrue(ca.validate());
    assertTrue(c.validateWithCA(ca));

    // A one-element array serves as the out parameter the save methods fill; it is reused, so the
    // PEM text replaces the DER after the next save.
    byte[][] out = {null};
    assertTrue(c.saveToBuffer(out));
    // Saving must reproduce the loaded DER byte for byte, not merely an encoding that parses the
    // same.
    assertArrayEquals(der, out[0]);
    assertTrue(c.saveToBufferPEM(out, ""));
    TElX509Certificate back = new TElX509Certificate();
    assertEquals(0, back.loadFromBufferPEM(out[0], ""));
    assertArrayEquals(der, back.getCertificateBinary());
    // Places the leaf's PEM right after the CA's PEM, so loading from an offset must skip the CA
    // block instead of taking the first certificate in the buffer.
    byte[] caPem = bytes("ca.pem"), both = Arrays.copyOf(caPem, caPem.length + out[0].length);
    System.arraycopy(out[0], 0, both, caPem.length, out[0].length);
    TElX509Certificate second = new TElX509Certificate();
    assertEquals(0, second.loadFromBufferPEM(both, caPem.length, out[0].length, "")); // the range after ca.pem
    assertArrayEquals(der, second.getCertificateBinary());
  }

  @Test
  public void wrongIssuerOrTamperedSignatureRefused() throws Exception {
    TElX509Certificate ca = cert("ca.pem");
    // stranger is signed by another CA, so this CA's key must not verify it.
    assertFalse(cert("stranger.pem").validateWithCA(ca));
    byte[] der = derOf("leaf.pem");
    // The signature value is the last field of a certificate and, for this 1024-bit key, fills its
    // final 128 bytes, so nine bytes from the end is well within it.
    der[der.length - 9] ^= 1; // inside the signature value
    TElX509Certificate c = new TElX509Certificate();
    c.loadFromBuffer(der);
    assertFalse(c.validateWithCA(ca));
  }

  /** The certificate and its private key from openssl's PKCS#12 (3DES-shrouded key bag). */
  @Test
  public void loadFromPFX() throws Exception {
    TElX509Certificate c = new TElX509Certificate();
    assertEquals(0, c.loadFromBufferPFX(bytes("leaf.pfx"), "secret"));
    assertEquals("/C=US/O=Test/CN=leaf", c.getSubjectRDN().saveToDNString());
    assertTrue(c.getPrivateKeyExists());
    // The same file with a wrong password must return a nonzero code.
    assertNotEquals(0, new TElX509Certificate().loadFromBufferPFX(bytes("leaf.pfx"), "wrong"));
  }

  @Test
  public void distinguishedNameStrings() throws Exception {
    TElRelativeDistinguishedName rdn = new TElRelativeDistinguishedName();
    TElRDNConverter conv = new TElRDNConverter();
    // The comma inside "Test, Inc." must stay part of the organization value, and "/b" after CN=a
    // must not start a fourth entry, hence the count of 3.
    conv.loadFromDNString(rdn, "/C=US/O=Test, Inc./CN=a/b", false);
    assertEquals(3, rdn.getCount());
    assertEquals("Test, Inc.", rdn.getFirstStringValueByOID(SBStrUtils.strToOID("2.5.4.10")));
    TElRelativeDistinguishedName again = new TElRelativeDistinguishedName();
    // Writes the parsed name out and reads it again; containment in both directions shows no
    // attribute was lost or added.
    conv.loadFromDNString(again, conv.saveToDNString(rdn), false);
    assertTrue(again.contains(rdn, true) && rdn.contains(again, true));
    // The leaf's issuer name must contain the CA's subject name.
    assertTrue(cert("leaf.pem").getIssuerRDN().contains(cert("ca.pem").getSubjectRDN(), false));
  }

  /**
   * Extensions written by the library's writer read back the same; CRL reason flags as RFC 5280
   * 4.2.1.13 numbers them (bit 1 keyCompromise .. bit 7 privilegeWithdrawn, bit 8 aACompromise).
   */
  @Test
  public void extensionsRoundTrip() throws Exception {
    TElCertificateExtensions src = cert("leaf.pem").getExtensions();
    TElDistributionPoint dp = src.getCRLDistributionPoints().getDistributionPoint(0);
    // Adds dppReasonFlags to the point's Included mask before the flags themselves are set.
    dp.setIncluded((short) (dp.getIncluded() | SBX509Ext.dppReasonFlags));
    dp.setReasonFlags(SBX509Ext.rfKeyCompromise | SBX509Ext.rfPrivilegeWithdrawn | SBX509Ext.rfAACompromise);
    // add() returns the index of the new name, which comes after the existing URI, so it is read
    // back as name 1.
    TElGeneralName dirName = dp.getName().getName(dp.getName().add());
    dirName.setNameType(TSBGeneralName.gnDirectoryName);
    dirName.getDirectoryName().assign(cert("ca.pem").getSubjectRDN());
    TElCertificateExtensions back = new TElCertificateExtensions();
    TElExtensionReader reader = new TElExtensionReader(back, true);
    TElASN1ConstrainedTag t = TElASN1ConstrainedTag.createInstance();
    // Encodes all extensions and parses the result; field 0 of the outer tag holds the SEQUENCE of
    // extensions.
    assertTrue(t.loadFromBuffer(new TElExtensionWriter(src, true).writeExtensions()));
    TElASN1ConstrainedTag seq = (TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) t.getField(0)).getField(0);
    for (int i = 0; i < seq.getCount(); i++) {
      TElASN1ConstrainedTag x = (TElASN1ConstrainedTag) seq.getField(i);
      // Each extension is a SEQUENCE of the OID, an optional critical BOOLEAN and the OCTET STRING
      // value, so three fields mean the critical flag is present and the last field is always the
      // value.
      reader.parseExtension(((TElASN1SimpleTag) x.getField(0)).getContent(), x.getCount() == 3,
          ((TElASN1SimpleTag) x.getField(x.getCount() - 1)).getContent());
    }
    assertEquals(src.getIncluded(), back.getIncluded());
    assertArrayEquals(src.getAuthorityKeyIdentifier().getKeyIdentifier(), back.getAuthorityKeyIdentifier().getKeyIdentifier());
    assertEquals("http://ocsp.example", back.getAuthorityInformationAccess().getAccessDescription(0).getAccessLocation().getUniformResourceIdentifier());
    assertEquals("leaf@example.com", back.getSubjectAlternativeName().getContent().getName(1).getRFC822Name());
    assertEquals(SBX509Ext.rfKeyCompromise | SBX509Ext.rfPrivilegeWithdrawn | SBX509Ext.rfAACompromise,
        back.getCRLDistributionPoints().getDistributionPoint(0).getReasonFlags());
    TElGeneralName dirBack = back.getCRLDistributionPoints().getDistributionPoint(0).getName().getName(1);
    assertEquals(TSBGeneralName.gnDirectoryName, dirBack.getNameType());
    assertEquals("/C=US/O=Test/CN=Test CA", dirBack.getDirectoryName().saveToDNString());

    TElCRLDistributionPointsExtension bit0 = new TElCRLDistributionPointsExtension();
    bit0.setValue(new byte[] {0x30, 6, 0x30, 4, (byte) 0x81, 2, 7, (byte) 0x80}); // only bit 0, "unused"
    // Masking with rfAllReasons shows that bit 0 of the reasons string does not surface as any
    // named reason.
    assertEquals(0, bit0.getDistributionPoint(0).getReasonFlags() & SBX509Ext.rfAllReasons);

    TElIssuingDistributionPointCRLExtension idp = new TElIssuingDistributionPointCRLExtension();
    idp.setValue(new byte[] {0x30, 5, (byte) 0x83, 3, 7, 0x40, (byte) 0x80}); // openssl: keyCompromise, AACompromise
    // Only keyCompromise is checked, by masking, so how the other parsed bit maps does not affect
    // this assertion.
    assertEquals(SBX509Ext.rfKeyCompromise, idp.getOnlySomeReasons() & SBX509Ext.rfKeyCompromise);
    idp.setOnlySomeReasons(SBX509Ext.rfKeyCompromise | SBX509Ext.rfPrivilegeWithdrawn);
    TElIssuingDistributionPointCRLExtension idpBack = new TElIssuingDistributionPointCRLExtension();
    // A fresh instance parses the value rebuilt from the new reasons, so the check covers both
    // encoding and decoding.
    idpBack.setValue(idp.getValue()); // two bytes of reasons
    assertEquals(SBX509Ext.rfKeyCompromise | SBX509Ext.rfPrivilegeWithdrawn, idpBack.getOnlySomeReasons());
  }

  /** PEM with and without DEK-Info: openssl's AES-128-CBC and DES-EDE3-CBC keys, and a round trip. */
  @Test
  public void pemEncryptedAndPlain() throws Exception {
    TElPEMProcessor plainP = new TElPEMProcessor(null);
    byte[][] plain = {null};
    // The unencrypted PKCS#1 key decodes with no passphrase and gives the reference bytes the
    // encrypted copies must match.
    assertEquals(0, plainP.pemDecode(bytes("leaf.key"), plain));
    assertEquals("RSA PRIVATE KEY", plainP.getHeader());
    for (String n : new String[] {"leaf.aes.key", "leaf.des.key"}) {
      TElPEMProcessor p = new TElPEMProcessor(null);
      p.setPassphrase("secret");
      byte[][] out = {null};
      // Both encrypted copies must decrypt under the same passphrase to exactly the plain key's
      // bytes.
      assertEquals(n, 0, p.pemDecode(bytes(n), out));
      assertArrayEquals(n, plain[0], out[0]);
    }

    TElPEMProcessor enc = new TElPEMProcessor(null);
    enc.setPassphrase("pw");
    enc.setHeader("RSA PRIVATE KEY");
    byte[][] pem = {null};
    // With encryption requested and no cipher chosen on this processor, the output is expected to
    // use DES-EDE3-CBC.
    assertTrue(enc.pemEncode(plain[0], pem, true));
    assertTrue(new String(pem[0], "US-ASCII").contains("Proc-Type: 4,ENCRYPTED"));
    assertTrue(new String(pem[0], "US-ASCII").contains("DEK-Info: DES-EDE3-CBC,"));
    TElPEMProcessor dec = new TElPEMProcessor(null);
    dec.setPassphrase("pw");
    byte[][] back = {null};
    assertEquals(0, dec.pemDecode(pem[0], back));
    assertArrayEquals(plain[0], back[0]);
    dec.setPassphrase("wrong");
    // Decoding with a wrong passphrase must return a nonzero code.
    assertNotEquals(0, dec.pemDecode(bytes("leaf.des.key"), back));

    assertTrue(enc.pemEncode(plain[0], pem, false));
    assertFalse(new String(pem[0], "US-ASCII").contains("DEK-Info"));
    // plainP has no passphrase, so this succeeds only because the new output is unencrypted.
    assertEquals(0, plainP.pemDecode(pem[0], back));
    assertArrayEquals(plain[0], back[0]);

    TElX509Certificate leaf = cert("leaf.pem");
    // Loading the AES-encrypted key with its passphrase gives the leaf certificate a private key.
    assertEquals(0, leaf.loadKeyFromBufferPEM(bytes("leaf.aes.key"), "secret"));
    assertTrue(leaf.getPrivateKeyExists());
  }
}
