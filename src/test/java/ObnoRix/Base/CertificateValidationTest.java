/*
 * Checks X.509 chain validation and certificate revocation. TElX509CertificateValidator decides
 * whether a certificate is good, using a CRL stored in memory, a CRL handed out by a retriever
 * factory registered with TElCRLManager, or OCSP answers. The OCSP answers come from a
 * TElOCSPServer whose replies travel through the validation event of a TElFileOCSPClient. Tests
 * that register a factory take a reference to the shared manager and, in a finally block,
 * unregister the factory and release the reference, so later tests find the manager as before. The
 * helper validator trusts only ca.pem. responder revokes serial 3, and client can change a signed
 * reply after it is made.
 */
package ObnoRix.Base;

import static ObnoRix.Base.X509TestFiles.*;
import static org.junit.Assert.*;

import ObnoRix.PKI.TElOCSPServer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import org.freepascal.rtl.TObject;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Chain validation, CRLs and OCSP: the OCSP client against the PKI's own responder, and the CRL and
 * OCSP managers as the validator uses them.
 */
public class CertificateValidationTest {
  /**
   * The revocation time that both the CRL entry and the OCSP responder report for serial 3.
   */
  static final Date REVOKED_AT = new Date(1704067200000L); // 2024-01-01, as on ca.crl.pem

  @BeforeClass
  public static void licensed() {
    LicensedState.enter();
  }

  /** The leaf's chain ends at the trusted CA; revoked, expired and untrusted leaves are refused with their reason. */
  @Test
  public void chainValidation() throws Exception {
    // With the CRL known in advance and offline mode on, the revocation check can rely only on
    // this stored CRL.
    TElCertificateRevocationList crl = new TElCertificateRevocationList();
    crl.loadFromBufferPEM(bytes("ca.crl.pem"), "");
    TElMemoryCRLStorage crls = new TElMemoryCRLStorage();
    crls.add(crl);
    TElX509CertificateValidator v = validator();
    v.addKnownCRLs(crls);
    v.setCheckCRL(true);
    v.setOfflineMode(true);
    assertVerdict(v, cert("leaf.pem"), TSBCertificateValidity.cvOk, 0);
    assertVerdict(v, cert("revoked.pem"), TSBCertificateValidity.cvInvalid, SBX509.vrRevoked);
    assertVerdict(v, cert("expired.pem"), TSBCertificateValidity.cvInvalid, SBX509.vrExpired);
    assertVerdict(v, cert("stranger.pem"), TSBCertificateValidity.cvInvalid, SBX509.vrUnknownCA);
    TElX509CertificateValidatorResult r = new TElX509CertificateValidatorResult();
    // When checked at a fixed earlier moment that falls inside its validity period, the expired
    // leaf passes, which shows that the vrExpired verdict above comes from the time of the check.
    v.validate(cert("expired.pem"), null, true, true, new Date(1590969600000L), r); // 2020-06-01
    assertEquals(TSBCertificateValidity.cvOk, r.Validity);
  }

  @Test
  public void crlLoadReadCheck() throws Exception {
    TElCertificateRevocationList crl = new TElCertificateRevocationList();
    assertEquals(0, crl.loadFromBufferPEM(bytes("ca.crl.pem"), ""));
    TElX509Certificate ca = cert("ca.pem"), leaf = cert("leaf.pem"), revoked = cert("revoked.pem");
    assertEquals("/C=US/O=Test/CN=Test CA", crl.getIssuer().saveToDNString());
    assertEquals(REVOKED_AT, crl.getThisUpdate());
    // The fixed nextUpdate of the CRL, compared as milliseconds since the epoch.
    assertEquals(2524607999000L, crl.getNextUpdate().getTime());
    assertArrayEquals(ca.getExtensions().getSubjectKeyIdentifier().getKeyIdentifier(),
        crl.getExtensions().getAuthorityKeyIdentifier().getKeyIdentifier());
    assertEquals(1, crl.getCount());
    TElRevocationItem item = crl.getItem(0);
    assertArrayEquals(new byte[] {3}, item.getSerialNumber());
    assertEquals(REVOKED_AT, item.getRevocationDate());
    assertEquals(SBX509Ext.rfKeyCompromise, item.getExtensions().getReasonCode().getReason());
    assertTrue(crl.isPresent(revoked));
    assertFalse(crl.isPresent(leaf));
    // validate returns 0 only against the key that signed the CRL, which is the CA's and not the
    // leaf's.
    assertEquals(0, crl.validate(ca));
    assertNotEquals(0, crl.validate(leaf));

    byte[][] der = {null};
    crl.saveToBuffer(der);
    // Flipping one bit leaves the DER structure intact, so the CRL still loads, but its signature
    // no longer checks against the CA.
    der[0][der[0].length - 9] ^= 1; // inside the signature value
    TElCertificateRevocationList bad = new TElCertificateRevocationList();
    assertEquals(0, bad.loadFromBuffer(der[0]));
    assertNotEquals(0, bad.validate(ca));

    TElMemoryCRLStorage store = new TElMemoryCRLStorage();
    store.add(crl);
    ArrayList found = new ArrayList();
    // The lookup is driven by the revoked certificate's first CRL distribution point, and the one
    // stored CRL must match it.
    store.findMatchingCRLs(revoked, revoked.getExtensions().getCRLDistributionPoints().getDistributionPoint(0), found);
    assertEquals(1, found.getCount());
  }

  /** An entry's reason code is written back as it was last read, each RFC 5280 reason in turn. */
  @Test
  public void reasonCodeWrittenAsRead() {
    TElReasonCodeCRLExtension ext = new TElReasonCodeCRLExtension();
    // Each value is DER-encoded as an ENUMERATED: tag 10, length 1, then the reason. For example,
    // r = 5 gives {10, 1, 5}, and that must come back unchanged from getValue.
    for (int r = 0; r <= 10; r++) {
      if (r == 7) continue; // not a reason
      ext.setValue(new byte[] {10, 1, (byte) r});
      assertArrayEquals("reason " + r, new byte[] {10, 1, (byte) r}, ext.getValue());
    }
    // Setting the reason by its constant must produce the same encoding as reading it, here value
    // 8.
    ext.setReason(SBX509Ext.rfRemoveFromCRL);
    assertArrayEquals(new byte[] {10, 1, 8}, ext.getValue());
  }

  /** The validator asks TElCRLManager for the leaf's distribution point; a registered factory answers. */
  @Test
  public void crlManagerServesTheValidator() throws Exception {
    final byte[] pem = bytes("ca.crl.pem");
    final int[] fetched = {0};
    // The factory accepts only a URI naming this exact location, so the validator gets a CRL only
    // if it asks with the leaf's distribution point.
    TElCustomCRLRetrieverFactory factory = new TElCustomCRLRetrieverFactory() {
      public boolean supports(TSBGeneralName type, String location) {
        return type == TSBGeneralName.gnUniformResourceIdentifier && location.equals("http://crl.example/ca.crl");
      }

      public TElCustomCRLRetriever getRetrieverInstance(TObject validator) {
        return new TElCustomCRLRetriever() {
          public boolean supports(TSBGeneralName type, String location) { return true; }

          // Every fetch counts, and every fetch parses a fresh CRL from the same PEM bytes.
          public TElCertificateRevocationList getCRL(TElX509Certificate s, TElX509Certificate i, TSBGeneralName t, String l) {
            fetched[0]++;
            TElCertificateRevocationList crl = new TElCertificateRevocationList();
            crl.loadFromBufferPEM(pem, "");
            return crl;
          }
        };
      }
    };
    // AddRef takes a reference on the shared manager, and the finally block gives it back with
    // crlManagerRelease after the factory is unregistered.
    TElCRLManager manager = SBCRLStorage.crlManagerAddRef();
    manager.registerCRLRetrieverFactory(factory);
    try {
      TElX509CertificateValidator v = validator();
      v.setCheckCRL(true);
      assertVerdict(v, cert("leaf.pem"), TSBCertificateValidity.cvOk, 0);
      assertVerdict(v, cert("revoked.pem"), TSBCertificateValidity.cvInvalid, SBX509.vrRevoked);
      // The test checks only that at least one fetch happened, since two validations need not mean
      // two downloads.
      assertTrue(fetched[0] >= 1);
    } finally {
      manager.unregisterCRLRetrieverFactory(factory);
      SBCRLStorage.crlManagerRelease();
    }
  }

  /** A request from TElFileOCSPClient answered by TElOCSPServer, the reply's signature and statuses read back. */
  @Test
  public void ocspRequestAndResponse() throws Exception {
    TElX509Certificate ca = cert("ca.pem"), leaf = cert("leaf.pem"), revoked = cert("revoked.pem");
    // The requests go straight to an in-process responder; the storage order leaf then revoked
    // sets the response indexes 0 and 1.
    TElFileOCSPClient client = client(responder(), false);
    client.setCertStorage(storage(leaf, revoked));
    client.setIssuerCertStorage(storage(ca));
    TElOCSPServerResultWithReply reply = new TElOCSPServerResultWithReply();
    assertEquals(0, client.performRequest(reply));
    assertEquals(0, reply.Result); // successful
    assertEquals(0, client.getCertStatus(0)); // good
    // Status 1 and its reason and time are exactly what the responder's callback fills in for
    // serial 3.
    assertEquals(1, client.getCertStatus(1)); // revoked
    assertEquals(SBX509Ext.rfKeyCompromise, client.getRevocationReason(1));
    assertEquals(REVOKED_AT, client.getRevocationTime(1));
    TElOCSPResponse response = client.getResponse();
    assertEquals(2, response.getResponseCount());
    assertEquals(1, response.findResponse(revoked, ca));
    // The reply is signed with the CA's key, so validating it against ca must succeed.
    assertEquals(TSBCMSSignatureValidity.csvValid, response.validate(ca));

    TElFileOCSPClient forged = client(responder(), true);
    forged.setCertStorage(storage(revoked));
    forged.setIssuerCertStorage(storage(ca));
    // A reply altered after signing must fail the request with this exact result code.
    assertEquals(79879, forged.performRequest(reply)); // the altered reply's signature fails
  }

  /** The validator takes its OCSP client from TElOCSPClientManager for the leaf's AIA location. */
  @Test
  public void ocspManagerServesTheValidator() throws Exception {
    // Every client the factory makes uses this one responder.
    final TElOCSPServer server = responder();
    TElCustomOCSPClientFactory factory = new TElCustomOCSPClientFactory() {
      public boolean supportsLocation(String uri) { return uri.equals("http://ocsp.example"); }

      public TElOCSPClient getClientInstance(TObject validator) {
        // client declares Exception, which getClientInstance cannot pass on, so any exception is
        // wrapped in an unchecked one.
        try {
          return client(server, false);
        } catch (Exception e) {
          throw new RuntimeException(e);
        }
      }
    };
    TElOCSPClientManager manager = SBOCSPClient.ocspClientManagerAddRef();
    manager.registerOCSPClientFactory(factory);
    try {
      TElX509CertificateValidator v = validator();
      v.setCheckOCSP(true);
      assertVerdict(v, cert("leaf.pem"), TSBCertificateValidity.cvOk, 0);
      assertVerdict(v, cert("revoked.pem"), TSBCertificateValidity.cvInvalid, SBX509.vrRevoked);
    } finally {
      manager.unregisterOCSPClientFactory(factory);
      SBOCSPClient.ocspClientManagerRelease();
    }
  }

  /** References to the shared managers taken and dropped on several threads at once leave their use counts as they were. */
  @Test
  public void managerReferencesFromManyThreads() throws Exception {
    // The use counts are recorded first, because other tests may already hold references.
    int ocsp = SBOCSPClient.OCSPClientManagerUseCount, crl = SBCRLStorage.CRLManagerUseCount;
    int retriever = SBCertRetriever.CertificateRetrieverManagerUseCount;
    java.lang.Thread[] threads = new java.lang.Thread[8];
    for (int i = 0; i < threads.length; i++) {
      // Each thread makes 100000 rounds of balanced AddRef and Release calls on all three
      // managers; any lost update in the counting would leave a count changed.
      threads[i] = new java.lang.Thread(() -> {
        for (int j = 0; j < 100000; j++) {
          SBOCSPClient.ocspClientManagerAddRef();
          SBCRLStorage.crlManagerAddRef();
          SBCertRetriever.certificateRetrieverManagerAddRef();
          SBOCSPClient.ocspClientManagerRelease();
          SBCRLStorage.crlManagerRelease();
          SBCertRetriever.certificateRetrieverManagerRelease();
        }
      });
      // The threads are daemons and each join waits at most 60 seconds, so a thread that never
      // ends cannot keep the JVM alive after the test.
      threads[i].setDaemon(true);
      threads[i].start();
    }
    for (java.lang.Thread t : threads)
      t.join(60000);
    assertEquals(ocsp, SBOCSPClient.OCSPClientManagerUseCount);
    assertEquals(crl, SBCRLStorage.CRLManagerUseCount);
    assertEquals(retriever, SBCertRetriever.CertificateRetrieverManagerUseCount);
    // Once the counts are back to their starting values, the OCSP manager must still exist.
    assertNotNull(SBOCSPClient.OCSPClientManager);
  }

  /**
   * Builds a validator that trusts only ca.pem and has both revocation checks off; each test turns
   * on the check it exercises.
   */
  static TElX509CertificateValidator validator() throws Exception {
    TElX509CertificateValidator v = new TElX509CertificateValidator();
    v.addTrustedCertificates(storage(cert("ca.pem")));
    v.setCheckCRL(false);
    v.setCheckOCSP(false);
    return v;
  }

  /**
   * Validates at the current time, using the certificate's subject DN as the failure message so a
   * failing case names its certificate.
   */
  static void assertVerdict(TElX509CertificateValidator v, TElX509Certificate c, TSBCertificateValidity validity, int reason) throws Exception {
    TElX509CertificateValidatorResult r = new TElX509CertificateValidatorResult();
    v.validate(c, null, true, true, new Date(), r);
    assertEquals(c.getSubjectRDN().saveToDNString(), validity, r.Validity);
    assertEquals(reason, r.Reason);
  }

  /** The PKI's responder, signing with the CA's key; serial 3 is revoked (keyCompromise), all else good. */
  static TElOCSPServer responder() throws Exception {
    TElX509Certificate signer = cert("ca.pem");
    // The CA certificate needs its private key loaded before the server can sign replies with it.
    assertEquals(0, signer.loadKeyFromBufferPEM(bytes("ca.key"), ""));
    TElOCSPServer server = new TElOCSPServer();
    server.setSigningCertStorage(storage(signer));
    server.setOnCertificateCheck(new TSBCertificateOCSPCheckEvent((sender, hashAlg, nameHash, keyHash, serial, p) -> {
      // Only serial 3 gets a revoked status; any other serial is left as the callback received it.
      if (Arrays.equals(serial, new byte[] {3})) {
        p.CertStatus = 1;
        p.Reason = SBX509Ext.rfKeyCompromise;
        p.RevocationTime = REVOKED_AT;
      }
    }));
    return server;
  }

  /** A file OCSP client whose transport hands the request to the server; forge moves the revocation time in the signed reply. */
  static TElFileOCSPClient client(final TElOCSPServer server, final boolean forge) throws Exception {
    TElFileOCSPClient c = new TElFileOCSPClient();
    c.setOnOCSPValidationNeeded(new TSBOCSPValidationNeededEvent((sender, url, request, reply) -> {
      // The whole request stream is read into one array before it is handed to the server.
      byte[] q = new byte[(int) request.getLength()];
      request.read(q, 0, q.length);
      TElOCSPServerReply r = new TElOCSPServerReply();
      try {
        // If the server refuses the request, the transport reports failure to the client by
        // returning false.
        if (server.processRequest(q, r) != 0) return false;
      } catch (EElLicenseError e) {
        throw new AssertionError(e);
      }
      // The reply is decoded as ISO-8859-1 so that each character index equals a byte offset. The
      // character at offset 3 of the revocation-time text is then overwritten with '3', which
      // changes a digit of the signed time.
      if (forge) r.Value[new String(r.Value, StandardCharsets.ISO_8859_1).indexOf("20240101000000Z") + 3] = '3';
      reply.write(r.Value, 0, r.Value.length);
      return true;
    }));
    return c;
  }
}
