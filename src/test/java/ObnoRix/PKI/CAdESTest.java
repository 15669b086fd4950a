package ObnoRix.PKI;

import static org.junit.Assert.*;

import ObnoRix.Base.TElCertificateRevocationList;
import ObnoRix.Base.TElFileTSPClient;
import ObnoRix.Base.TElMemoryCertStorage;
import ObnoRix.Base.TElMemoryStream;
import ObnoRix.Base.TSBCMSSignatureValidity;
import java.util.Date;
import org.junit.BeforeClass;
import org.junit.Test;

public class CAdESTest {
  static final byte[] DATA = "Hello, CAdES".getBytes();
  static TElCertificateRevocationList crl;
  static TElMemoryCertStorage trusted;
  static TElFileTSPClient tsp;

  @BeforeClass
  public static void setUp() throws Exception {
    TestCerts.init();
    TElCertificateRevocationListEx list = new TElCertificateRevocationListEx();
    list.setThisUpdate(new Date(System.currentTimeMillis() - 3600000));
    list.setNextUpdate(new Date(System.currentTimeMillis() + TestCerts.DAY));
    byte[][] der = new byte[1][];
    assertEquals(0, list.saveToBuffer(der, TestCerts.ca));
    crl = new TElCertificateRevocationList();
    crl.loadFromBuffer(der[0]);
    trusted = new TElMemoryCertStorage();
    trusted.add(TestCerts.ca, false);
    tsp = TestCerts.tspClient();
  }

  /** A processor that trusts the CA and knows its CRL, on the first signature of msg. */
  static TElCAdESSignatureProcessor processor(TElSignedCMSMessage msg) throws Exception {
    TElCAdESSignatureProcessor p = new TElCAdESSignatureProcessor(msg.getSignature(0));
    p.setTrustedCertificates(trusted);
    p.getCustomRevocationInfo().getCRLs().add(crl);
    return p;
  }

  static TElSignedCMSMessage fresh() {
    TElSignedCMSMessage msg = new TElSignedCMSMessage();
    msg.createNew(DATA, 0, DATA.length);
    msg.addSignature();
    return msg;
  }

  static TElSignedCMSMessage reload(TElSignedCMSMessage msg) throws Exception {
    TElMemoryStream out = new TElMemoryStream();
    msg.save(out);
    TElSignedCMSMessage in = new TElSignedCMSMessage();
    in.open(TestCerts.stream(TestCerts.bytes(out)), null, 0, 0);
    return in;
  }

  /** CAdES-XL in one go (BES, T, C, X, XL), read back and checked at every level with its own validation data. */
  @Test
  public void createXL() throws Exception {
    TElSignedCMSMessage msg = fresh();
    processor(msg).createXL(TestCerts.user, tsp, tsp);
    TElSignedCMSMessage in = reload(msg);
    TElCAdESSignatureProcessor v = processor(in);
    v.setOfflineMode(true);
    assertTrue(v.isBES() && v.isT() && v.isC(true) && v.isX(true) && v.isXL(true));
    assertFalse(v.isEPES());
    assertEquals(TSBCMSSignatureValidity.csvValid, in.getSignature(0).validate());
  }

  /** Baseline LTA (B, T, LT, then an archive timestamp v3), read back and checked deeply. */
  @Test
  public void createBaselineLTA() throws Exception {
    TElSignedCMSMessage msg = fresh();
    processor(msg).createBaselineLTA(TestCerts.user, tsp, tsp);
    TElCAdESSignatureProcessor v = processor(reload(msg));
    v.setOfflineMode(true);
    assertTrue(v.isBaselineB() && v.isBaselineT() && v.isBaselineLT(true) && v.isBaselineLTA(true));
    assertTrue(v.getCompatibilityErrors().isEmpty());
  }

  /** An EPES signature upgraded step by step on the same processor: T, then C, then X; each level needs the one below. */
  @Test
  public void upgradeStepByStep() throws Exception {
    TElSignedCMSMessage msg = fresh();
    TElCAdESSignatureProcessor p = processor(msg);
    p.createEPES(TestCerts.user, new byte[] {42, 3, 4, 5}, 28932, new byte[32]);
    assertTrue(p.isEPES());
    assertFalse(p.isT());
    try {
      p.upgradeToC();
      fail("C without a signature timestamp");
    } catch (EElCAdESSignatureProcessorError expected) {
    }
    p.upgradeToT(tsp);
    p.upgradeToC();
    p.upgradeToX(tsp);
    assertTrue(p.isX());
    TElCAdESSignatureProcessor v = processor(reload(msg));
    assertTrue(v.isEPES() && v.isT() && v.isC() && v.isX());
    assertFalse(v.isXL());
  }

  /** An ID taken from a numbered CRL matches that CRL; an archive timestamp v2 is added and checks after a reload. */
  @Test
  public void crlIDAndArchiveTimestampV2() throws Exception {
    TElCertificateRevocationListEx list = new TElCertificateRevocationListEx();
    list.setThisUpdate(new Date());
    list.setNextUpdate(new Date(System.currentTimeMillis() + TestCerts.DAY));
    list.getExtensions().setIncluded(list.getExtensions().getIncluded() | 4);
    list.getExtensions().getCRLNumber().setNumber(7);
    byte[][] der = new byte[1][];
    assertEquals(0, list.saveToBuffer(der, TestCerts.ca));
    TElCertificateRevocationList numbered = new TElCertificateRevocationList();
    numbered.loadFromBuffer(der[0]);
    TElCMSCRLValidatedID id = new TElCMSCRLValidatedID();
    id.import_(numbered, 28929);
    assertTrue(id.crlMatches(numbered));
    assertFalse(id.crlMatches(crl));

    TElSignedCMSMessage msg = fresh();
    msg.getSignature(0).sign(TestCerts.user, null);
    assertEquals(0, msg.getSignature(0).addValidationTimestamp(tsp, TSBCMSTimestampType.cvtArchive2));
    assertTrue(reload(msg).getSignature(0).getValidationTimestamp(0).validate());
  }
}
