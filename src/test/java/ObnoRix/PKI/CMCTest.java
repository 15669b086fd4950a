/*
 * Builds CMC structures in memory, writes them out and reads them into fresh objects to check that
 * every field that was set survives. Full PKI requests and responses travel through streams, and
 * the reader's signature event records each signature's validity and signer key identifier through
 * signatures(). The getCRL attribute and the cert template travel through byte buffers sized by a
 * first call. The tagged request travels through an ASN.1 tag object alone. The shared keys and
 * certificates of TestCerts must be prepared once, before any test reads them.
 */
package ObnoRix.PKI;

import static org.junit.Assert.*;

import ObnoRix.Base.TElASN1ConstrainedTag;
import ObnoRix.Base.TElAlgorithmIdentifier;
import ObnoRix.Base.TElMemoryCertStorage;
import ObnoRix.Base.TElMemoryStream;
import ObnoRix.Base.TElRelativeDistinguishedName;
import ObnoRix.Base.TSBCMSSignatureValidity;
import ObnoRix.Base.TSBInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.freepascal.rtl.TObject;
import org.junit.BeforeClass;
import org.junit.Test;

public class CMCTest {
  @BeforeClass
  public static void keys() throws Exception {
    // Fills in the TestCerts fields read below, such as ca, user and CN.
    TestCerts.init();
  }

  /** A simple full PKI request with two controls, signed with the request's own key, saved and loaded. */
  @Test
  public void fullPKIRequest() throws Exception {
    TElCertificateRequest csr = new TElCertificateRequest(null);
    csr.getSubject().add(TestCerts.CN, "CMC Client".getBytes(), (byte) 12);
    csr.generate(0, 1024, 8);
    // The request wraps the CSR and is signed with the CSR's key, so the CSR's key must be
    // generated before this call.
    TElFullPKIRequest req = TElFullPKIRequest.createSimpleRequest(TElFullPKIRequest.class, csr);
    TElTransactionIdentifierAttribute id = new TElTransactionIdentifierAttribute();
    id.setTransactionId(4711);
    req.addControlAttribute(id);
    TElSenderNonceAttribute nonce = new TElSenderNonceAttribute();
    nonce.setNonce(new byte[] {1, 2, 3, 4});
    req.addControlAttribute(nonce);
    TElMemoryStream out = new TElMemoryStream();
    req.saveToStream(out);

    final List<Object[]> sigs = new ArrayList<>();
    TElFullPKIRequest in = new TElFullPKIRequest();
    // The handler has to be set before loading, because signatures are reported while the message
    // is being read.
    in.setOnSignature(signatures(sigs));
    in.loadFromStream(TestCerts.stream(TestCerts.bytes(out)));
    assertEquals(1, in.getRequestCount());
    assertTrue(in.getRequest(0).validateSignature());
    assertEquals("CMC Client", in.getRequest(0).getSubject().getFirstStringValueByOID(TestCerts.CN));
    // Controls come back in the order they were added: the transaction identifier first, the nonce
    // second.
    assertEquals(4711, ((TElTransactionIdentifierAttribute) in.getControlAttribute(0)).getTransactionId());
    assertArrayEquals(new byte[] {1, 2, 3, 4}, ((TElSenderNonceAttribute) in.getControlAttribute(1)).getNonce());
    assertEquals(1, sigs.size()); // identified by the key identifier the sender gave its request
    // The key identifier is taken from the sender's request extensions; it must be 20 bytes long
    // and equal to the one the handler recorded.
    byte[] keyId = req.getRequest(0).getExtensions().getSubjectKeyIdentifier().getKeyIdentifier();
    assertEquals(20, keyId.length);
    assertArrayEquals(keyId, (byte[]) sigs.get(0)[1]);
  }

  /** A response signed by the CA carries the issued certificate and a status control back. */
  @Test
  public void fullPKIResponse() throws Exception {
    TElFullPKIResponse resp = new TElFullPKIResponse();
    TElMemoryCertStorage signers = new TElMemoryCertStorage();
    signers.add(TestCerts.ca, true);
    // The response is signed with the CA certificate held in this storage.
    resp.setSigningCertificates(signers);
    resp.getIssuedCertificates().add(TestCerts.user, false);
    TElCMCStatusInfoAttribute status = new TElCMCStatusInfoAttribute();
    status.setCMCStatus(SBCMC.SB_CMC_STATUS_SUCCESS);
    status.setBodyList(new int[] {1});
    status.setStatusString("issued");
    resp.addControlAttribute(status);
    TElMemoryStream out = new TElMemoryStream();
    resp.saveToStream(out);

    final List<Object[]> sigs = new ArrayList<>();
    TElFullPKIResponse in = new TElFullPKIResponse();
    in.setOnSignature(signatures(sigs));
    in.loadFromStream(TestCerts.stream(TestCerts.bytes(out)));
    // The first recorded entry holds the result of validate() for the CA's signature.
    assertEquals(TSBCMSSignatureValidity.csvValid, sigs.get(0)[0]);
    assertTrue(in.getIssuedCertificates().indexOf(TestCerts.user) >= 0);
    TElCMCStatusInfoAttribute back = (TElCMCStatusInfoAttribute) in.getControlAttribute(0);
    assertEquals(SBCMC.SB_CMC_STATUS_SUCCESS, back.getCMCStatus());
    assertEquals("issued", back.getStatusString());
    assertArrayEquals(new int[] {1}, back.getBodyList());

    // A response with no signing certificate cannot be saved, and the attempt raises
    // EElCertificateRequestError.
    TElFullPKIResponse unsigned = new TElFullPKIResponse();
    try {
      unsigned.saveToStream(new TElMemoryStream());
      fail("saved without a signing certificate");
    } catch (EElCertificateRequestError expected) {
    }
  }

  /** getCRL reasons above one byte, and a cert template with a validity, a public key and a non-critical extension, read back. */
  @Test
  public void getCRLAndCertTemplate() throws Exception {
    TElGetCRLAttribute get = new TElGetCRLAttribute();
    TElRelativeDistinguishedName issuer = new TElRelativeDistinguishedName();
    issuer.add(TestCerts.CN, "Test CA".getBytes(), (byte) 12);
    get.setIssuerName(issuer);
    // 0x102 is 258, which sets bits in both the low byte and the second byte, so a one-byte
    // encoding would lose part of it.
    get.setReasons(0x102);
    TSBInteger size = TSBInteger.assign(0);
    // A first save into an empty buffer only reports the needed length in size; the buffer is then
    // made that long, and the second save must succeed.
    get.saveToBuffer(new byte[0], 0, size);
    byte[] b = new byte[size.value];
    assertTrue(get.saveToBuffer(b, 0, size));
    TElGetCRLAttribute getBack = new TElGetCRLAttribute();
    getBack.loadFromBuffer(b, 0, b.length);
    assertEquals(0x102, getBack.getReasons());

    TElCertTemplate t = new TElCertTemplate();
    TElOptionalValidity v = new TElOptionalValidity();
    // Both times are whole seconds, so they can pass through a seconds-precision encoding and
    // still compare equal to the millisecond.
    v.setNotBefore(new Date(1700000000000L));
    v.setNotAfter(new Date(2600000000000L)); // after 2049: GeneralizedTime
    t.setValidity(v);
    t.getSubjectPublicKeyInfo().setAlgorithm(TElAlgorithmIdentifier.createByAlgorithmOID(TElAlgorithmIdentifier.class,
        new byte[] {42, (byte) 134, 72, (byte) 134, (byte) 247, 13, 1, 1, 1}));
    t.getSubjectPublicKeyInfo().setPublicKey(new byte[] {48, 0});
    t.getExtensions().setIncluded(2);
    t.getExtensions().getSubjectKeyIdentifier().setKeyIdentifier(new byte[] {1, 2, 3});
    TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
    // saveToTag writes the template into the given container tag.
    t.saveToTag(tag);
    byte[][] der = new byte[1][];
    int[] len = {0};
    // The same two-pass sizing applies here, with the bytes and the length handed back through
    // one-element arrays.
    tag.saveToBuffer(der, 0, len);
    der[0] = new byte[len[0]];
    assertTrue(tag.saveToBuffer(der, 0, len));
    TElASN1ConstrainedTag in = TElASN1ConstrainedTag.createInstance();
    // Parsing the bytes gives a container again, so the template's own tag is its first field.
    assertTrue(in.loadFromBuffer(der[0]));
    TElCertTemplate back = new TElCertTemplate();
    back.loadFromTag((TElASN1ConstrainedTag) in.getField(0));
    assertEquals(1700000000000L, back.getValidity().getNotBefore().getTime());
    assertEquals(2600000000000L, back.getValidity().getNotAfter().getTime());
    assertArrayEquals(new byte[] {1, 2, 3}, back.getExtensions().getSubjectKeyIdentifier().getKeyIdentifier());
    assertArrayEquals(new byte[] {48, 0}, back.getSubjectPublicKeyInfo().getPublicKey());
  }

  /** An externally defined request in a tagged request is saved and read back. */
  @Test
  public void externallyDefinedTaggedRequest() throws Exception {
    TElExternallyDefinedCertificationRequest ext = new TElExternallyDefinedCertificationRequest();
    ext.setBodyPartId(7);
    ext.setMessageType(new byte[] {43, 6, 1, 5});
    ext.setMessageValue(new byte[] {48, 3, 2, 1, 9});
    TElTaggedRequest req = new TElTaggedRequest();
    req.setExternallyDefinedCertificationRequest(ext);
    TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
    req.saveToTag(tag);
    TElTaggedRequest back = new TElTaggedRequest();
    // Loading straight from the tag object checks the externally defined request choice without a
    // round trip through bytes.
    back.loadFromTag(tag);
    assertEquals(7, back.getExternallyDefinedCertificationRequest().getBodyPartId());
    assertArrayEquals(new byte[] {43, 6, 1, 5}, back.getExternallyDefinedCertificationRequest().getMessageType());
    assertArrayEquals(new byte[] {48, 3, 2, 1, 9}, back.getExternallyDefinedCertificationRequest().getMessageValue());
  }

  /** Records each signature's validity and signer key identifier while the loaded message is open. */
  static TSBFullPKISignatureEvent signatures(final List<Object[]> sigs) {
    // Wraps the list in the callback form that the full PKI readers call once per signature.
    return new TSBFullPKISignatureEvent(new TSBFullPKISignatureEvent.Callback() {
      public boolean tsbFullPKISignatureEventCallback(TObject sender, TElCMSSignature sig) {
        try {
          // Stores the validity and a copy of the key identifier; checked exceptions are rethrown
          // unchecked because the callback method declares none.
          sigs.add(new Object[] {sig.validate(), sig.getSigner().getSubjectKeyIdentifier().clone()});
        } catch (Exception e) {
          throw new RuntimeException(e);
        }
        return true;
      }
    });
  }
}
