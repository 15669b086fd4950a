/*
 * Builds one self-signed CA and two certificates it signs, keeps them in static fields for the
 * rest of the JVM, and connects a file-based TSP client to an in-process TSP server that signs
 * with the TSA certificate. init must have run before tspClient, because the server's certificate
 * storage is given tsa, which stays null until then. bytes and stream convert between memory
 * streams and byte arrays.
 */
package ObnoRix.PKI;

import ObnoRix.Base.LicensedState;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElFileTSPClient;
import ObnoRix.Base.TElMemoryCertStorage;
import ObnoRix.Base.TElMemoryStream;
import ObnoRix.Base.TElStream;
import ObnoRix.Base.TElX509Certificate;
import ObnoRix.Base.TSBTimestampNeededEvent;
import java.util.Arrays;
import java.util.Date;
import org.freepascal.rtl.TObject;

/** Test data: a CA and certificates it issues (RSA-1024), made once per run, and a TSA behind the file TSP client. */
final class TestCerts {
  /**
   * Milliseconds in one day, used both to backdate validFrom and to size validity spans.
   */
  static final long DAY = 86400000L;
  static final byte[] CN = {85, 4, 3};
  /**
   * Filled on the first init call and never cleared, so every test in the run shares the same
   * keys.
   */
  static TElX509CertificateEx ca, user, tsa;

  /**
   * synchronized so two first callers can't each build a CA. LicensedState.enter runs on every
   * call, but the certificates are made only on the first.
   */
  static synchronized void init() throws Exception {
    LicensedState.enter();
    if (ca != null) return;
    ca = subject("Test CA", 1, DAY * 365);
    // The issuer is copied from the subject before caGenerate, so the CA names itself as issuer.
    ca.getIssuerRDN().assign(ca.getSubjectRDN());
    ca.getExtensions().setIncluded(0x103); // authority + subject key identifiers, basic constraints
    ca.getExtensions().getBasicConstraints().setCA(true);
    ca.getExtensions().getBasicConstraints().setCritical(true);
    ca.caGenerate(8, 32);
    // user and tsa are signed with ca, so they must come after caGenerate.
    user = issue("Test User", 2, ca);
    tsa = issue("Test TSA", 3, ca);
  }

  /**
   * Returns an unsigned certificate with one CN entry, a one-byte serial and a validFrom one day
   * back. The byte cast wraps serials above 127, for example 200 becomes -56.
   */
  static TElX509CertificateEx subject(String cn, int serial, long validity) throws Exception {
    TElX509CertificateEx c = new TElX509CertificateEx();
    c.getSubjectRDN().add(CN, cn.getBytes("UTF-8"), (byte) 12);
    c.setSerialNumber(new byte[] {(byte) serial});
    c.setValidFrom(new Date(System.currentTimeMillis() - DAY));
    c.setValidTo(new Date(System.currentTimeMillis() + validity));
    return c;
  }

  static TElX509CertificateEx issue(String cn, int serial, TElX509Certificate issuer) throws Exception {
    // Issued certificates run from a day ago to 30 days ahead, against 365 days for the CA.
    TElX509CertificateEx c = subject(cn, serial, DAY * 30);
    c.generate(issuer, 8, 32);
    return c;
  }

  /** A SHA-256 TSP client whose requests a TElFileTSPServer signing with the TSA certificate answers. */
  static TElFileTSPClient tspClient() {
    // Each call makes its own server, so clients never share server state.
    final TElFileTSPServer server = new TElFileTSPServer();
    TElMemoryCertStorage certs = new TElMemoryCertStorage();
    certs.add(tsa, true);
    server.setCertificates(certs);
    server.setDefaultPolicy(new byte[] {42, 3, 4});
    TElFileTSPClient client = new TElFileTSPClient();
    client.setHashAlgorithm(28932);
    client.setIncludeCertificates(true);
    // Each timestamp request is answered synchronously inside the callback by the server captured
    // above.
    client.setOnTimestampNeeded(new TSBTimestampNeededEvent(new TSBTimestampNeededEvent.Callback() {
      public boolean tsbTimestampNeededEventCallback(TObject sender, TElStream request, TElStream reply) {
        try {
          // The time is set per request, so each token carries the current UTC time rather than
          // the time the client was built.
          server.getTSPInfo().setTime(SBUtils.utcNow());
          // A non-zero load result short-circuits, so no reply is written and the callback reports
          // false.
          return server.loadRequestFromStream(request) == 0 && server.saveReplyToStream(0, 0, reply);
        } catch (Exception e) {
          // The callback signature can't throw checked exceptions, so they are rethrown unchecked.
          throw new RuntimeException(e);
        }
      }
    }));
    return client;
  }

  static byte[] bytes(TElMemoryStream s) {
    // Only the first getLength bytes are copied out of the buffer; the int cast limits this to
    // lengths that fit in an int.
    return Arrays.copyOf(s.getBuffer(), (int) s.getLength());
  }

  static TElMemoryStream stream(byte[] b) {
    // The stream covers the whole array from offset 0.
    return new TElMemoryStream(b, 0, b.length);
  }
}
