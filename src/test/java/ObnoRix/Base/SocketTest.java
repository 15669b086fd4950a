package ObnoRix.Base;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** TCP and UDP sockets, and tunnels through Debian's microsocks (SOCKS5) and tinyproxy (HTTP CONNECT), on loopback. */
public class SocketTest {
  static int socksPort, httpPort;

  @BeforeClass
  public static void peers() throws Exception {
    LicensedState.enter();
    socksPort = NetPeers.freePort();
    NetPeers.start(socksPort, "microsocks", "-i", "127.0.0.1", "-p", "" + socksPort, "-u", "alice", "-P", "s3cret");
    httpPort = NetPeers.freePort();
    File conf = new File(NetPeers.tempDir(), "tinyproxy.conf");
    Files.write(conf.toPath(), ("Port " + httpPort + "\nListen 127.0.0.1\nTimeout 30\nAllow 127.0.0.1\n"
        + "BasicAuth alice s3cret\n").getBytes(StandardCharsets.US_ASCII));
    NetPeers.start(httpPort, "tinyproxy", "-d", "-c", conf.getPath());
  }

  @AfterClass
  public static void stop() { NetPeers.stopAll(); }

  static TElSocket listener() throws Exception {
    TElSocket s = new TElSocket();
    s.getListenBinding().setLocalIntfAddress("127.0.0.1");
    assertEquals(0, s.bind());
    assertEquals(0, s.listen());
    return s;
  }

  static TElSocket accept(TElSocket listener) throws Exception {
    TSBObject res = new TSBObject();
    listener.accept(5000, res);
    assertNotNull("nothing accepted", res.value);
    return (TElSocket) res.value;
  }

  static void send(TElSocket s, String text) {
    byte[] b = text.getBytes(StandardCharsets.UTF_8);
    int[] sent = new int[1];
    assertEquals(0, s.send(b, 0, b.length, sent));
    assertEquals(b.length, sent[0]);
  }

  static String receive(TElSocket s, int len) throws Exception {
    StringBuilder sb = new StringBuilder();
    while (sb.length() < len) {
      assertTrue("no data", s.canReceive(5000));
      byte[][] buf = {new byte[64]};
      int[] got = new int[1];
      assertEquals(0, s.receive(buf, 64, got));
      assertTrue("closed", got[0] > 0);
      sb.append(new String(buf[0], 0, got[0], StandardCharsets.UTF_8));
    }
    return sb.toString();
  }

  /** Client socket to peer through the given connect; both ways of the stream checked. */
  static void exchange(TElSocket client, TElSocket listener) throws Exception {
    TElSocket server = accept(listener);
    send(client, "ping");
    assertEquals("ping", receive(server, 4));
    send(server, "pong!");
    assertEquals("pong!", receive(client, 5));
    client.close(true);
    server.close(true);
    listener.close(true);
  }

  @Test
  public void tcpClientAndServer() throws Exception {
    TElSocket listener = listener();
    TElSocket client = new TElSocket();
    client.setAddress("localhost");
    client.setPort(listener.getBoundPort());
    assertEquals(0, client.connect(5000));
    assertEquals(4, client.getState());
    assertEquals("127.0.0.1", client.getRemoteAddress());
    exchange(client, listener);
    // a closed port is refused
    TElSocket none = new TElSocket();
    none.setAddress("127.0.0.1");
    none.setPort(listener.getBoundPort());
    try { none.connect(2000); fail("connected to a closed port"); } catch (Exception e) { assertTrue(e instanceof java.net.ConnectException); }
  }

  @Test
  public void outgoingBindingIsTheConnectingEnd() throws Exception {
    TElSocket listener = listener();
    int localPort = NetPeers.freePort();
    TElSocket client = new TElSocket();
    client.getOutgoingLocalBinding().setLocalIntfAddress("127.0.0.1");
    client.getOutgoingLocalBinding().setPort(localPort);
    client.setAddress("127.0.0.1");
    client.setPort(listener.getBoundPort());
    assertEquals(0, client.startAsyncConnect());
    assertEquals(localPort, client.getBoundPort());
    TElSocket server = accept(listener);
    assertEquals(localPort, server.getPort());
    client.close(true);
    server.close(true);
    listener.close(true);
  }

  @Test(timeout = 20000)
  public void socksServerWithoutTimeLimitWaitsForTheClient() throws Exception {
    TElSocket listener = listener();
    java.net.Socket client = new java.net.Socket("127.0.0.1", listener.getBoundPort());
    TElSocket server = accept(listener);
    new Thread(() -> {
      try {
        Thread.sleep(300);
        client.getOutputStream().write(new byte[] {4, 1, 0, 80, 127, 0, 0, 1, 'u', 0});
      } catch (Exception e) { }
    }).start();
    String[] asked = {null};
    server.socksAccept(0, new TSBSocksAuthMethodChooseEvent(), new TSBSocksAuthPasswordEvent((s, u, p) -> "u".equals(u)),
        new TSBSocksConnectEvent((s, host, port) -> { asked[0] = host + ":" + port; return true; }), true, false);
    assertEquals("127.0.0.1:80", asked[0]);
    assertEquals(90, client.getInputStream().readNBytes(8)[1]);
    client.close();
    server.close(true);
    listener.close(true);
  }

  @Test
  public void udpSendToAndReceiveFrom() throws Exception {
    TElSocket server = new TElSocket();
    server.setSocketType(SBSocket.istDatagram);
    server.getListenBinding().setLocalIntfAddress("127.0.0.1");
    assertEquals(0, server.bind());
    TElSocket client = new TElSocket();
    client.setSocketType(SBSocket.istDatagram);
    client.getOutgoingLocalBinding().setLocalIntfAddress("127.0.0.1");
    byte[] d = "datagram".getBytes(StandardCharsets.US_ASCII);
    int[] sent = new int[1];
    assertEquals(0, client.sendTo(d, 0, d.length, sent, "127.0.0.1", (short) server.getBoundPort()));
    assertEquals(8, sent[0]);
    assertTrue(server.canReceive(5000));
    byte[][] buf = {new byte[100]};
    int[] got = new int[1];
    String[] from = {""};
    short[] fromPort = new short[1];
    assertEquals(0, server.receiveFrom(buf, 100, got, from, fromPort));
    assertEquals("datagram", new String(buf[0], 0, got[0], StandardCharsets.US_ASCII));
    assertEquals("127.0.0.1", from[0]);
    assertEquals(client.getBoundPort(), fromPort[0] & 0xffff);
    // the answer goes back to where the datagram came from
    assertEquals(0, server.sendTo(d, 0, 4, sent, from[0], fromPort[0]));
    assertEquals(0, client.receiveFrom(buf, 100, got, from, fromPort));
    assertEquals("data", new String(buf[0], 0, got[0], StandardCharsets.US_ASCII));
    client.close(true);
    server.close(true);
  }

  static TElSocket viaSocks(int port, String password) {
    TElSocket c = new TElSocket();
    c.setUseSocks(true);
    c.setSocksServer("127.0.0.1");
    c.setSocksPort(socksPort);
    c.setSocksAuthentication(SBSocket.saUsercode);
    c.setSocksUserCode("alice");
    c.setSocksPassword(password);
    c.setAddress("127.0.0.1");
    c.setPort(port);
    return c;
  }

  @Test
  public void socks5Tunnel() throws Exception {
    TElSocket listener = listener();
    TElSocket client = viaSocks(listener.getBoundPort(), "s3cret");
    assertEquals(0, client.connect(0)); // 0: no time limit
    exchange(client, listener);
    // a wrong password is refused and the proxy connection closed
    TElSocket refused = viaSocks(NetPeers.freePort(), "wrong");
    assertEquals(SBSocket.SB_SOCKET_ERROR_SOCKS_NEGOTIATION_FAILED, refused.connect(5000));
    assertEquals(0, refused.getState());
  }

  /** A proxy that takes the connection and never answers fails the connect once Timeout ms have passed. */
  @Test(timeout = 20000)
  public void silentProxyTimesOut() throws Exception {
    TElSocket silent = listener();
    TElSocket client = viaSocks(NetPeers.freePort(), "s3cret");
    client.setSocksPort(silent.getBoundPort());
    long start = System.nanoTime();
    assertEquals(SBSocket.SB_SOCKET_ERROR_SOCKS_NEGOTIATION_FAILED, client.connect(300));
    assertTrue((System.nanoTime() - start) / 1000000 < 5000);
    silent.close(true);
  }

  /** A SOCKS5 proxy that closes the connection instead of answering the connect request. */
  @Test(timeout = 20000)
  public void proxyClosingFailsTheConnect() throws Exception {
    java.net.ServerSocket proxy = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
    new Thread(() -> {
      try (java.net.Socket s = proxy.accept()) {
        s.getInputStream().read(new byte[64]); // greeting
        s.getOutputStream().write(new byte[] {5, 0}); // no authentication
        s.getInputStream().read(new byte[64]); // connect request, then closed
      } catch (java.io.IOException e) {
      }
    }).start();
    TElSocket client = viaSocks(NetPeers.freePort(), "s3cret");
    client.setSocksPort(proxy.getLocalPort());
    assertEquals(SBSocket.SB_SOCKET_ERROR_SOCKS_NEGOTIATION_FAILED, client.connect(0));
    assertEquals(0, client.getState());
    proxy.close();
  }

  static TElSocket viaHttp(int port, String password) throws Exception {
    TElSocket c = new TElSocket();
    c.setUseWebTunneling(true);
    c.setWebTunnelAddress("127.0.0.1");
    c.setWebTunnelPort(httpPort);
    c.setWebTunnelAuthentication(SBSocket.wtaBasic);
    c.setWebTunnelUserId("alice");
    c.setWebTunnelPassword(password);
    c.setAddress("127.0.0.1");
    c.setPort(port);
    return c;
  }

  @Test
  public void httpConnectTunnel() throws Exception {
    TElSocket listener = listener();
    TElSocket client = viaHttp(listener.getBoundPort(), "s3cret");
    assertEquals(0, client.connect(0)); // 0: no time limit
    assertEquals(200, client.getProxyResult());
    exchange(client, listener);
    // the proxy's refusal of bad credentials is reported with its status
    TElSocket refused = viaHttp(NetPeers.freePort(), "wrong");
    assertEquals(SBSocket.SB_SOCKET_ERROR_WEBTUNNEL_NEGOTIATION_FAILED, refused.connect(5000));
    assertEquals(4, refused.getProxyResult() / 100);
    assertEquals(0, refused.getState());
  }
}
