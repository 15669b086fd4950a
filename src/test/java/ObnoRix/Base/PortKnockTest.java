package ObnoRix.Base;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

import org.junit.BeforeClass;
import org.junit.Test;

/** Port knocking (TElPortKnock): the knocks reach TCP and UDP ports in rule order, as Debian's knockd sees them on loopback. */
public class PortKnockTest {
  @BeforeClass
  public static void licensed() { LicensedState.enter(); }

  static void waitFor(File f) throws Exception {
    for (int i = 0; i < 100 && !f.exists(); i++) Thread.sleep(50);
    assertTrue(f.getName() + " not run", f.exists());
  }

  @Test
  public void knockdOpensAndCloses() throws Exception {
    // Debian's knockd watches the loopback interface and runs its command on the sequence in order
    int a = NetPeers.freePort(), b = NetPeers.freePort(), c = NetPeers.freePort();
    File dir = NetPeers.tempDir(), opened = new File(dir, "opened"), closed = new File(dir, "closed");
    File conf = new File(dir, "knockd.conf");
    Files.write(conf.toPath(), ("[options]\n LogFile = " + dir + "/knockd.log\n"
        + "[open]\n sequence = " + a + "," + b + ":udp," + c + "\n seq_timeout = 10\n tcpflags = syn\n command = touch " + opened + "\n"
        + "[close]\n sequence = " + c + "," + b + ":udp," + a + "\n seq_timeout = 10\n tcpflags = syn\n command = touch " + closed + "\n")
        .getBytes(StandardCharsets.US_ASCII));
    Process knockd = new ProcessBuilder("knockd", "-i", "lo", "-v", "-c", conf.getPath(), "-p", dir + "/pid").redirectErrorStream(true).start();
    try {
      BufferedReader out = new BufferedReader(new InputStreamReader(knockd.getInputStream()));
      for (String l = out.readLine(); !l.startsWith("listening"); l = out.readLine()) { }
      TElPortKnock knock = new TElPortKnock();
      knock.setBeforeConnectRules(a + ", " + b + ":UDP, " + c + ":tcp");
      knock.setAfterDisconnectRules(c + "," + b + ":udp," + a);
      knock.knock("127.0.0.1", false);
      waitFor(opened);
      assertFalse(closed.exists());
      knock.knock("localhost", true);
      waitFor(closed);
    } finally {
      knockd.destroy();
    }
  }

  @Test
  public void knocksReachTheGivenAddress() throws Exception {
    String host = "127.0.0.2";
    ServerSocketChannel tcp = ServerSocketChannel.open().bind(new InetSocketAddress(host, 0));
    DatagramChannel udp = DatagramChannel.open().bind(new InetSocketAddress(host, 0));
    TElPortKnock knock = new TElPortKnock();
    knock.setBeforeConnectRules(((InetSocketAddress) tcp.getLocalAddress()).getPort() + ","
        + ((InetSocketAddress) udp.getLocalAddress()).getPort() + ":udp");
    knock.knock(host, false);
    tcp.configureBlocking(false);
    udp.configureBlocking(false);
    SocketChannel in = tcp.accept();
    assertNotNull("tcp knock missing", in);
    in.close();
    assertNotNull("udp knock missing", udp.receive(ByteBuffer.allocate(4)));
    tcp.close();
    udp.close();
  }

  @Test
  public void badRulesRefused() throws Exception {
    TElPortKnock knock = new TElPortKnock();
    for (String bad : new String[] {"7000, 80x", "7000:icmp"}) {
      try { knock.setBeforeConnectRules(bad); fail(bad + " accepted"); } catch (EElPortKnockError expected) { }
    }
  }
}
