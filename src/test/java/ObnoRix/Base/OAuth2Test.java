/*
 * Drives the OAuth 2.0 client through its authorization-code, implicit, password and
 * client-credentials flows against a local HTTP token endpoint. The client only builds requests
 * (start, refresh, process) and parses replies; send does the actual HTTP exchange and hands the
 * reply back as header lines and a body. The endpoint records the last form and Authorization
 * header in static fields, which tests read right after each send. It answers 200 with a token
 * JSON when the grant checks pass, or 400 with an error JSON otherwise. The server is started once
 * before the tests and stopped after them.
 */
package ObnoRix.Base;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * OAuth 2.0 client (TElOAuth2Client, TElOAuth2RedirectReceiver) against a plain stand-in sign-in
 * service on loopback: its token endpoint checks what the client sends and answers as RFC 6749 says.
 */
public class OAuth2Test {
  static HttpServer server;
  static String base;
  /**
   * Overwritten by every token request, so each value describes only the most recent exchange.
   */
  static Map<String, String> lastForm;
  static String lastAuthorization;

  /**
   * Splits on '&' and skips empty pieces. It takes the name before the first '=' and the value
   * after it, URL-decoding both, with '+' becoming a space. For example, "a=1&b=x%20y" gives a=1
   * and b="x y". A repeated name keeps its last value, and a piece without '=' makes substring
   * throw.
   */
  static Map<String, String> form(String s) throws Exception {
    Map<String, String> m = new HashMap<>();
    for (String p : s.split("&"))
      if (!p.isEmpty()) m.put(URLDecoder.decode(p.substring(0, p.indexOf('=')), "UTF-8"), URLDecoder.decode(p.substring(p.indexOf('=') + 1), "UTF-8"));
    return m;
  }

  @BeforeClass
  public static void signInService() throws Exception {
    LicensedState.enter();
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/token", x -> {
      try {
        lastForm = form(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        // getFirst gives null when no Authorization header is sent, which the client-credentials
        // test relies on.
        lastAuthorization = x.getRequestHeaders().getFirst("Authorization");
        String g = lastForm.get("grant_type");
        // Each grant type passes only with its expected code, refresh token or password. Client
        // credentials always pass, and an unknown or missing grant_type fails.
        boolean ok = "authorization_code".equals(g) ? "SplxlOBeZQQYbYS6WxSbIA".equals(lastForm.get("code"))
            : "refresh_token".equals(g) ? "tGzv3JOkF0XG5Qx2TlKWIA".equals(lastForm.get("refresh_token"))
            : "password".equals(g) ? "2FjRv".equals(lastForm.get("password")) : "client_credentials".equals(g);
        String body = ok ? "{\"access_token\":\"2YiagJIBHsa1lBjecCOlKI\",\"token_type\":\"example\",\"expires_in\":3600,"
            + "\"refresh_token\":\"tGzv3JOkF0XG5Qx2TlKWIA\",\"scope\":\"read\"}"
            : "{\"error\":\"invalid_grant\",\"error_description\":\"bad credentials\"}";
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        // Status and exact body length are sent before the body is written.
        x.sendResponseHeaders(ok ? 200 : 400, b.length);
        x.getResponseBody().write(b);
      } catch (Exception e) {
        // Any failure in the handler answers 500 with no body.
        x.sendResponseHeaders(500, -1);
      }
      // Closed on both paths so the client's read ends.
      x.close();
    });
    server.start();
    // Port 0 above let the system pick the port, so the base URL is read back from the bound
    // address.
    base = "http://127.0.0.1:" + server.getAddress().getPort();
  }

  @AfterClass
  public static void stop() { server.stop(0); }

  /** Sends the request the client built and returns the reply as the client reads it. */
  static TElStringList send(TElOAuth2Request r, byte[][] body) throws Exception {
    // Only requests with method code 2 are handled, and they are always sent as POST. Every header
    // line but Content-Length is copied, since the connection sets the length from the bytes
    // written. The reply's status line is put first and each further header is added as "Name:
    // first value". Status 400 and above is read from the error stream so the error JSON still
    // reaches the client.
    assertEquals(2, r.getMethod());
    HttpURLConnection c = (HttpURLConnection) new URL(r.getURL()).openConnection();
    c.setRequestMethod("POST");
    c.setDoOutput(true);
    for (int i = 0; i < r.getHeader().getCount(); i++) {
      String h = r.getHeader().getString(i);
      if (!h.startsWith("Content-Length")) c.setRequestProperty(h.substring(0, h.indexOf(':')), h.substring(h.indexOf(':') + 1).trim());
    }
    try (OutputStream o = c.getOutputStream()) { o.write(r.getBody()); }
    TElStringList headers = new TElStringList();
    headers.add(c.getHeaderField(0));
    for (Map.Entry<String, List<String>> e : c.getHeaderFields().entrySet())
      if (e.getKey() != null) headers.add(e.getKey() + ": " + e.getValue().get(0));
    try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) { body[0] = in.readAllBytes(); }
    return headers;
  }

  /**
   * Shared configuration: client id and secret, both endpoint URLs under base, and the scope "read
   * write".
   */
  static TElOAuth2Client client(TSBOAuth2GrantType grant) {
    TElOAuth2Client c = new TElOAuth2Client();
    c.setGrantType(grant);
    c.setClientID("s6BhdRkqt3");
    c.setClientSecret("7Frno2CZx8RwBAdaeEtdDs");
    c.setAuthURL(base + "/authorize");
    c.setTokenURL(base + "/token");
    c.setScope("read write");
    return c;
  }

  @Test
  public void authorizationCodeWithRedirectOnLoopback() throws Exception {
    TElOAuth2RedirectReceiver receiver = new TElOAuth2RedirectReceiver();
    // The port is free when probed, then bound by the receiver for the redirect URL.
    int port = NetPeers.freePort();
    String redirect = "http://127.0.0.1:" + port + "/cb";
    receiver.getResponsePage().add("Signed in");
    receiver.activate(redirect);
    TElOAuth2Client c = client(TSBOAuth2GrantType.oauthAuthorizationCode);
    c.setRedirectURL(redirect);
    c.setState("xyz");
    TElOAuth2Request r = c.start();
    assertEquals(1, r.getMethod());
    // The redirect URI is percent-encoded and the space in the scope becomes %20.
    assertEquals(base + "/authorize?response_type=code&client_id=s6BhdRkqt3&redirect_uri="
        + "http%3A%2F%2F127.0.0.1%3A" + port + "%2Fcb&scope=read%20write&state=xyz", r.getURL());
    // the browser comes back from the sign-in page to the loopback receiver
    String page;
    try (Socket browser = new Socket("127.0.0.1", port)) {
      browser.getOutputStream().write(("GET /cb?code=SplxlOBeZQQYbYS6WxSbIA&state=xyz HTTP/1.1\r\nHost: 127.0.0.1\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
      // Polls receive up to 200 times, 10 ms apart (about 2 s), until the request has been taken
      // in.
      for (int i = 0; i < 200 && !receiver.receive(); i++) Thread.sleep(10);
      assertTrue(receiver.getDone());
      // Reads until the receiver closes the connection, so the page is complete.
      page = new String(browser.getInputStream().readAllBytes(), StandardCharsets.US_ASCII);
    }
    assertTrue(page, page.startsWith("HTTP/1.1 200 OK\r\n") && page.endsWith("Signed in\r\n"));
    assertFalse(receiver.getActive());
    assertEquals("SplxlOBeZQQYbYS6WxSbIA", receiver.getAuthorizationCode());
    // the redirect request gives the token request
    r = c.process(receiver.getReceivedHeaders(), null);
    byte[][] body = new byte[1][];
    TElStringList reply = send(r, body);
    assertEquals("authorization_code", lastForm.get("grant_type"));
    assertEquals(redirect, lastForm.get("redirect_uri"));
    assertEquals("s6BhdRkqt3", lastForm.get("client_id"));
    assertEquals("7Frno2CZx8RwBAdaeEtdDs", lastForm.get("client_secret"));
    // A null result means no further request is needed and the flow is complete.
    assertNull(c.process(reply, body[0]));
    assertTrue(c.getComplete());
    assertEquals("2YiagJIBHsa1lBjecCOlKI", c.getAccessToken());
    assertEquals("example", c.getTokenType());
    assertEquals(3600, c.getExpiresIn());
    assertEquals("read", c.getScope());
    long left = c.getExpiresAt().getTime() - SBUtils.dateTimeUtcNow().getTime();
    // Expiry is expires_in from now: 3600 s is at most 3600000 ms, and the lower bound allows 10 s
    // for the exchange.
    assertTrue(left > 3590000 && left <= 3600000);
    // the refresh token renews the access token
    r = c.refresh();
    // Refresh clears the access token until its reply is processed.
    assertEquals("", c.getAccessToken());
    reply = send(r, body);
    assertEquals("refresh_token", lastForm.get("grant_type"));
    assertNull(c.process(reply, body[0]));
    assertEquals("2YiagJIBHsa1lBjecCOlKI", c.getAccessToken());
  }

  @Test
  public void implicitTokenInFragment() throws Exception {
    TElOAuth2Client c = client(TSBOAuth2GrantType.oauthImplicit);
    c.setRedirectURL("https://client.example.com/cb");
    c.setState("xyz");
    assertEquals(base + "/authorize?response_type=token&client_id=s6BhdRkqt3&redirect_uri="
        + "https%3A%2F%2Fclient.example.com%2Fcb&scope=read%20write&state=xyz", c.start().getURL());
    TElStringList h = new TElStringList();
    h.add("HTTP/1.1 302 Found");
    h.add("Location: https://client.example.com/cb#access_token=2YiagJIBHsa1lBjecCOlKI&state=xyz&token_type=example&expires_in=3600");
    assertNull(c.process(h, null));
    assertTrue(c.getComplete());
    assertEquals("2YiagJIBHsa1lBjecCOlKI", c.getAccessToken());
    assertEquals(3600, c.getExpiresIn());
    // a redirect with another state is refused
    c.start();
    h.setString(1, "Location: https://client.example.com/cb#access_token=x&state=abc&token_type=example");
    try { c.process(h, null); fail("state mismatch accepted"); } catch (EElOAuth2Error e) { assertEquals(14594, e.getErrorCode()); }
    // the error the server names in the redirect
    c.start();
    h.setString(1, "Location: https://client.example.com/cb#error=access_denied&error_description=User%20said%20no&state=xyz");
    try { c.process(h, null); fail("error accepted"); } catch (EElOAuth2ServerError e) {
      assertEquals("access_denied", e.getErrorName());
      assertEquals("User said no", e.getErrorDescription());
      assertEquals(SBOAuth2.SB_OAUTH2_SERVER_ERROR_ACCESS_DENIED, e.getErrorCode());
    }
  }

  @Test
  public void passwordAndClientCredentialsGrants() throws Exception {
    TElOAuth2Client c = client(TSBOAuth2GrantType.oauthResourceOwnerPassword);
    c.setUserName("johndoe");
    c.setPassword("2FjRv");
    byte[][] body = new byte[1][];
    assertNull(c.process(send(c.start(), body), body[0]));
    // The password grant sends the client id and secret as HTTP Basic (base64 of id:secret) and
    // leaves client_id out of the form.
    assertEquals("Basic " + Base64.getEncoder().encodeToString("s6BhdRkqt3:7Frno2CZx8RwBAdaeEtdDs".getBytes(StandardCharsets.US_ASCII)), lastAuthorization);
    assertEquals("johndoe", lastForm.get("username"));
    assertEquals("read write", lastForm.get("scope"));
    assertFalse(lastForm.containsKey("client_id"));
    assertEquals("2YiagJIBHsa1lBjecCOlKI", c.getAccessToken());
    // a refusal by the token endpoint
    c.setPassword("wrong");
    try { c.process(send(c.start(), body), body[0]); fail("refusal accepted"); } catch (EElOAuth2ServerError e) {
      assertEquals("invalid_grant", e.getErrorName());
      assertEquals("bad credentials", e.getErrorDescription());
      assertEquals(SBOAuth2.SB_OAUTH2_SERVER_ERROR_INVALID_GRANT, e.getErrorCode());
    }
    // A refused grant leaves the client incomplete.
    assertFalse(c.getComplete());
    // client credentials in the body
    c = client(TSBOAuth2GrantType.oauthClientCredentials);
    // With URL params the secret goes in the form, and no Authorization header is sent.
    c.setUseURLParams(true);
    assertNull(c.process(send(c.start(), body), body[0]));
    assertEquals("client_credentials", lastForm.get("grant_type"));
    assertEquals("7Frno2CZx8RwBAdaeEtdDs", lastForm.get("client_secret"));
    assertNull(lastAuthorization);
    assertTrue(c.getComplete());
    // an answer that is not JSON is refused
    TElStringList h = new TElStringList();
    h.add("HTTP/1.1 200 OK");
    h.add("Content-Type: text/html");
    c.start();
    // An HTML reply is refused with 14593.
    try { c.process(h, "<html/>".getBytes(StandardCharsets.US_ASCII)); fail("html accepted"); } catch (EElOAuth2Error e) { assertEquals(14593, e.getErrorCode()); }
  }
}
