/*
 * Drives SASL clients step by step and compares each response with a known value. Every test keeps
 * the same order: create a client, set credentials, make an initial step with a null challenge,
 * then feed server challenges and check each response and getComplete. DIGEST-MD5 responses are
 * split into fields, and their response hash is recomputed with the JDK's MD5, so a cnonce chosen
 * by the client can still be checked.
 */
package ObnoRix.Base;

import static org.junit.Assert.*;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/** SASL client steps (SBSASL.createSASLClient and the TElSASLClient subclasses) on the RFC examples. */
public class SASLTest {
  @BeforeClass
  public static void licensed() { LicensedState.enter(); }

  /**
   * processChallenge hands its output back through the one-element array r. A null output becomes
   * an empty string, so no response and an empty response compare alike.
   */
  static String step(TElSASLClient c, String challenge) throws Exception {
    byte[][] r = new byte[1][];
    c.processChallenge(challenge == null ? null : challenge.getBytes(StandardCharsets.UTF_8), r);
    return r[0] == null ? "" : new String(r[0], StandardCharsets.UTF_8);
  }

  @Test
  public void plainRfc4616() throws Exception {
    TElSASLClient c = SBSASL.createSASLClient("plain");
    assertEquals("PLAIN", c.getMechanismName());
    c.setValue("UserName", "tim");
    c.setValue("Password", "tanstaaftanstaaf");
    // The initial step sends nothing. The credentials go out only in reply to the empty challenge,
    // separated by NUL bytes and led by an empty authorisation identity.
    assertEquals("", step(c, null));
    assertFalse(c.getComplete());
    assertEquals("\0tim\0tanstaaftanstaaf", step(c, ""));
    assertTrue(c.getComplete());
    // with an authorisation identity, non-ASCII in UTF-8
    c = SBSASL.createSASLClient("PLAIN");
    c.setValue("AuthorizationID", "Ursel");
    c.setValue("UserName", "Kurt");
    c.setValue("Password", "xipj3plmq\u00e9");
    step(c, null);
    assertEquals("Ursel\0Kurt\0xipj3plmq\u00e9", step(c, ""));
  }

  @Test
  public void loginPrompts() throws Exception {
    TElSASLClient c = SBSASL.createSASLClient(new String[] {"GSSAPI", "LOGIN", "PLAIN"});
    assertEquals("LOGIN", c.getMechanismName());
    c.setValue("UserName", "tim");
    c.setValue("Password", "tanstaaftanstaaf");
    step(c, null);
    // Each prompt is answered with one value, and completion waits for the second prompt.
    assertEquals("tim", step(c, "Username:"));
    assertFalse(c.getComplete());
    assertEquals("tanstaaftanstaaf", step(c, "Password:"));
    assertTrue(c.getComplete());
  }

  @Test
  public void cramMd5Rfc2195() throws Exception {
    TElSASLClient c = SBSASL.createSASLClient("CRAM-MD5");
    c.setValue("UserName", "tim");
    c.setValue("Password", "tanstaaftanstaaf");
    assertEquals("", step(c, null));
    // The expected response is the user name, a space and 32 lowercase hex digits.
    assertEquals("tim b913a602c7eda7a495b4e6e7334d3890", step(c, "<1896.697170952@postoffice.reston.mci.net>"));
    assertTrue(c.getComplete());
    // an empty challenge is refused
    c = SBSASL.createSASLClient("CRAM-MD5");
    step(c, null);
    // An empty challenge must raise EElSASLError, and its error code is compared exactly.
    try { step(c, ""); fail("empty challenge accepted"); } catch (EElSASLError e) { assertEquals(47697, e.getErrorCode()); }
  }

  static String md5(String s) throws Exception {
    StringBuilder b = new StringBuilder();
    for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
    return b.toString();
  }

  /** RFC 2617 3.2.2: request-digest with qop=auth. */
  static String digest(String user, String realm, String pass, String nonce, String nc, String cnonce, String method, String uri) throws Exception {
    return md5(md5(user + ":" + realm + ":" + pass) + ":" + nonce + ":" + nc + ":" + cnonce + ":auth:" + md5(method + ":" + uri));
  }

  static String field(String resp, String name) {
    // The name must sit at the start or after a comma and a space, so asking for nonce never picks
    // up cnonce. The value is read up to the next quote or comma, and the opening quote is
    // optional.
    Matcher m = Pattern.compile("(?:^|, )" + name + "=\"?([^\",]*)").matcher(resp);
    assertTrue(name + " missing in " + resp, m.find());
    return m.group(1);
  }

  @Test
  public void digestMd5Rfc2617() throws Exception {
    // the RFC's own example checks the formula the client is held to
    assertEquals("6629fae49393a05397450978507c4ef1", digest("Mufasa", "testrealm@host.com", "Circle Of Life",
        "dcd98b7102dd2f0e8b11d0f600bfb0c093", "00000001", "0a4f113b", "GET", "/dir/index.html"));
    TElSASLDigestMD5Client c = (TElSASLDigestMD5Client) SBSASL.createSASLClient("DIGEST-MD5");
    c.setUserName("Mufasa");
    c.setPassword("Circle Of Life");
    c.setRequestURI("/dir/index.html");
    // The server offers both auth and auth-int. The assertions below require the client to choose
    // auth and to start its nonce count at 00000001.
    String r = step(c, "realm=\"testrealm@host.com\", qop=\"auth,auth-int\", "
        + "nonce=\"dcd98b7102dd2f0e8b11d0f600bfb0c093\", opaque=\"5ccc069c403ebaf9f0171e9517f40e41\"");
    assertEquals("Mufasa", field(r, "username"));
    assertEquals("testrealm@host.com", field(r, "realm"));
    assertEquals("/dir/index.html", field(r, "uri"));
    assertEquals("auth", field(r, "qop"));
    assertEquals("00000001", field(r, "nc"));
    assertEquals("5ccc069c403ebaf9f0171e9517f40e41", field(r, "opaque"));
    // The client chooses the cnonce, so only its length is fixed here. The expected response is
    // recomputed from whatever value was sent.
    String cnonce = field(r, "cnonce");
    assertEquals(8, cnonce.length());
    assertEquals(digest("Mufasa", "testrealm@host.com", "Circle Of Life", "dcd98b7102dd2f0e8b11d0f600bfb0c093",
        "00000001", cnonce, "GET", "/dir/index.html"), field(r, "response"));
    assertTrue(c.getComplete());
    // a custom method (SASL's AUTHENTICATE) goes into A2
    c = (TElSASLDigestMD5Client) SBSASL.createSASLClient("DIGEST-MD5");
    c.setUserName("chris");
    c.setPassword("secret");
    c.setRequestURI("imap/elwood.innosoft.com");
    // The numeric method is set first and then the custom name. The A2 check below shows that the
    // custom name is what gets hashed.
    c.setRequestMethod(0);
    c.setCustomRequestMethod("AUTHENTICATE");
    // This challenge has no spaces after its commas and asks for md5-sess. The client must
    // therefore parse an unspaced list and use the session form of A1.
    r = step(c, "realm=\"elwood.innosoft.com\",nonce=\"OA6MG9tEQGm2hh\",qop=\"auth\",algorithm=md5-sess,charset=utf-8");
    cnonce = field(r, "cnonce");
    assertEquals("md5-sess", field(r, "algorithm"));
    // RFC 2617 3.2.2.2: MD5-sess A1 = H(user:realm:password):nonce:cnonce
    String a1 = md5(md5("chris:elwood.innosoft.com:secret") + ":OA6MG9tEQGm2hh:" + cnonce);
    assertEquals(md5(a1 + ":OA6MG9tEQGm2hh:00000001:" + cnonce + ":auth:" + md5("AUTHENTICATE:imap/elwood.innosoft.com")),
        field(r, "response"));
  }

  @Test
  public void anonymousRfc4505() throws Exception {
    TElSASLAnonymousClient c = new TElSASLAnonymousClient();
    assertEquals("ANONYMOUS", c.getMechanismName());
    // This client is built directly rather than through the factory. Its trace text goes out only
    // in reply to the empty challenge.
    c.setAuthID("sirhc");
    assertEquals("", step(c, null));
    assertEquals("sirhc", step(c, ""));
    assertTrue(c.getComplete());
  }
}
