package ObnoRix.PKI;

import static org.junit.Assert.*;

import ObnoRix.Base.SBConstants;
import ObnoRix.Base.TByteArrayConst;
import ObnoRix.Base.TElMemoryCertStorage;
import ObnoRix.Base.TElMemoryStream;
import ObnoRix.Base.TElX509Certificate;
import ObnoRix.Base.TSBCMSAdvancedSignatureValidity;
import ObnoRix.Base.TSBCMSSignatureValidity;
import java.util.Date;
import org.freepascal.rtl.TObject;
import org.junit.BeforeClass;
import org.junit.Test;

public class CMSTest {
  static final byte[] DATA = "Hello, CMS".getBytes();

  @BeforeClass
  public static void keys() throws Exception {
    TestCerts.init();
  }

  static byte[] save(TElCMSMessage m) throws Exception {
    TElMemoryStream out = new TElMemoryStream();
    m.save(out);
    return TestCerts.bytes(out);
  }

  /** Signed, countersigned by the CA and timestamped by the TSA; saved, opened and every part validated. */
  @Test
  public void signCountersignTimestamp() throws Exception {
    TElSignedCMSMessage msg = new TElSignedCMSMessage();
    msg.createNew(DATA, 0, DATA.length);
    TElCMSSignature sig = msg.getSignature(msg.addSignature());
    sig.setSigningTime(new Date());
    sig.setDigestAlgorithm(28932);
    sig.sign(TestCerts.user, null);
    sig.getCountersignature(sig.addCountersignature()).sign(TestCerts.ca, null);
    assertEquals(0, sig.addTimestamp(TestCerts.tspClient()));
    byte[] b = save(msg);

    TElSignedCMSMessage in = new TElSignedCMSMessage();
    in.open(TestCerts.stream(b), null, 0, 0);
    assertFalse(in.getDetached());
    TElCMSSignature s = in.getSignature(0);
    assertEquals(TSBCMSSignatureValidity.csvValid, s.validate());
    assertEquals(TSBCMSSignatureValidity.csvValid, s.getCountersignature(0).validate());
    assertTrue(s.getTimestamp(0).validate());
    assertTrue(Math.abs(s.getTimestamp(0).getInfo().getTime().getTime() - System.currentTimeMillis()) < 60000);

    int at = indexOf(b, DATA);
    b[at] ^= 1; // the signed content
    in.open(TestCerts.stream(b), null, 0, 0);
    assertEquals(TSBCMSSignatureValidity.csvInvalid, in.getSignature(0).validate());
  }

  /** A detached signature checks against the data handed in, and only against that data. */
  @Test
  public void detached() throws Exception {
    TElSignedCMSMessage msg = new TElSignedCMSMessage();
    msg.createNew(DATA, 0, DATA.length);
    msg.setDetached(true);
    msg.getSignature(msg.addSignature()).sign(TestCerts.user, null);
    byte[] b = save(msg);
    assertEquals(-1, indexOf(b, DATA));

    TElSignedCMSMessage in = new TElSignedCMSMessage();
    in.open(TestCerts.stream(b), TestCerts.stream(DATA), 0, 0);
    assertEquals(TSBCMSSignatureValidity.csvValid, in.getSignature(0).validate());
    byte[] other = DATA.clone();
    other[0] ^= 1;
    in.open(TestCerts.stream(b), TestCerts.stream(other), 0, 0);
    assertEquals(TSBCMSSignatureValidity.csvInvalid, in.getSignature(0).validate());
    in.open(TestCerts.stream(b), null, 0, 0);
    assertTrue(in.getDetached());
    assertNotEquals(TSBCMSSignatureValidity.csvValid, in.getSignature(0).validate());
  }

  /** Signed and enveloped for the CA, with the default and with GOST 28147-89 content: only the CA's key opens it, and the signature inside is valid. */
  @Test
  public void signedAndEnveloped() throws Exception {
    byte[] b = null;
    for (boolean gost : new boolean[] {false, true}) {
      TElSignedAndEnvelopedCMSMessage msg = new TElSignedAndEnvelopedCMSMessage();
      msg.createNew(DATA, 0, DATA.length);
      if (gost) {
        msg.setAlgorithm(28707);
        msg.setGOSTParamSet(TByteArrayConst.assign(SBConstants.SB_OID_GOST_28147_1989_PARAM_CP_A));
      }
      msg.getRecipients().add(TestCerts.ca, false);
      msg.getSignature(msg.addSignature()).sign(TestCerts.user, null);
      b = save(msg);
      assertEquals(-1, indexOf(b, DATA));

      TElSignedAndEnvelopedCMSMessage in = new TElSignedAndEnvelopedCMSMessage();
      in.getRecipients().add(TestCerts.ca, true);
      in.open(TestCerts.stream(b), null, 0, 0);
      byte[] content = new byte[(int) in.getContent().getSize()];
      in.getContent().read(content, 0, content.length, 0);
      assertArrayEquals(DATA, content);
      assertEquals(TSBCMSSignatureValidity.csvValid, in.getSignature(0).validate());
    }

    TElSignedAndEnvelopedCMSMessage wrong = new TElSignedAndEnvelopedCMSMessage();
    wrong.getRecipients().add(TestCerts.user, true);
    try {
      wrong.open(TestCerts.stream(b), null, 0, 0);
      fail("opened without the recipient's key");
    } catch (EElCMSError expected) {
    }
  }

  /** Chain check with the trust option: the trust handler's and the item handler's verdicts decide. */
  @Test
  public void handlerVerdicts() throws Exception {
    TElSignedCMSMessage msg = new TElSignedCMSMessage();
    msg.createNew(DATA, 0, DATA.length);
    TElMemoryCertStorage chain = new TElMemoryCertStorage();
    chain.add(TestCerts.ca, false);
    msg.getSignature(msg.addSignature()).sign(TestCerts.user, chain);
    TElSignedCMSMessage in = new TElSignedCMSMessage();
    in.open(TestCerts.stream(save(msg)), null, 0, 0);
    TElCMSSignature s = in.getSignature(0);
    s.setOnIsCertificateTrusted(new TSBCMSCertificateTrustedEvent(new TSBCMSCertificateTrustedEvent.Callback() {
      public boolean tsbcmsCertificateTrustedEventCallback(TObject sender, TElX509Certificate cert, boolean trusted) {
        return cert.getSelfSigned();
      }
    }));
    short chainAndTrust = 0x42;
    assertEquals(TSBCMSAdvancedSignatureValidity.casvValid, s.validate(chainAndTrust));
    s.setOnItemValidated(new TSBCMSItemValidatedEvent(new TSBCMSItemValidatedEvent.Callback() {
      public boolean tsbcmsItemValidatedEventCallback(TObject sender, TSBCMSItemType type, TObject item, boolean valid) {
        return valid && type != TSBCMSItemType.citCertificate;
      }
    }));
    assertEquals(TSBCMSAdvancedSignatureValidity.casvCertificateCorrupted, s.validate(chainAndTrust));
  }

  static int indexOf(byte[] b, byte[] part) {
    outer:
    for (int i = 0; i + part.length <= b.length; i++) {
      for (int j = 0; j < part.length; j++) if (b[i + j] != part[j]) continue outer;
      return i;
    }
    return -1;
  }
}
