/*
 * Checks that timestamped messages made through a time-stamping server verify, in attached,
 * detached and stream form, and with two chained timestamps. It also checks a socket client
 * against a small framed TCP responder, and that altered content and unanswered requests are
 * refused. One server configured in setUp answers every in-memory request. The helper timestamper
 * wires a file client's callback to that server, timestamp runs the two-call size protocol, and
 * verify returns extracted content through a one-slot array.
 */
package ObnoRix.Base;

import static ObnoRix.Base.MessageTestData.*;
import static org.junit.Assert.*;

import ObnoRix.PKI.TElFileTSPServer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.MessageDigest;
import java.util.Date;

import org.freepascal.rtl.TObject;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * RFC 5544 timestamped data: TElMessageTimestamper asks the project's own time-stamping authority
 * (PKI's TElFileTSPServer) through a TElFileTSPClient; TElMessageTimestampVerifier checks it.
 */
public class MessageTimestamperTest {

  static final byte[] DATA = "document".getBytes();
  static final Date TIME = new Date(1700000000000L);
  /**
   * Shared by all tests; every reply carries TIME, so the verifier's reported time can be compared
   * exactly.
   */
  static TElFileTSPServer server;

  @BeforeClass
  public static void setUp() throws Exception {
    LicensedState.enter();
    server = new TElFileTSPServer();
    server.setCertificates(storage(certificate("tsa")));
    // The default policy is given as raw encoded bytes.
    server.setDefaultPolicy(new byte[] {0x2a, 3, 4});
    server.getTSPInfo().setTime(TIME);
  }

  /**
   * With serverAnswers false the callback returns false without touching the server. With it true,
   * a reply is written only after the request loads with result 0.
   */
  static TElMessageTimestamper timestamper(boolean serverAnswers) {
    TElFileTSPClient client = new TElFileTSPClient();
    client.setHashAlgorithm(28932);
    client.setIncludeCertificates(true);
    client.setOnTimestampNeeded(new TSBTimestampNeededEvent((TObject sender, TElStream request, TElStream reply) -> {
      try {
        return serverAnswers && server.loadRequestFromStream(request) == 0 && server.saveReplyToStream(0, 0, reply);
      } catch (Exception e) {
        // Checked exceptions from the server calls are rethrown wrapped in RuntimeException.
        throw new RuntimeException(e);
      }
    }));
    TElMessageTimestamper timestamper = new TElMessageTimestamper();
    timestamper.addTSPClient(client);
    return timestamper;
  }

  /**
   * The size query must give 8196 even when the authority will refuse, so expected applies only to
   * the second call, where the request is actually answered.
   */
  static byte[] timestamp(TElMessageTimestamper timestamper, int expected) throws Exception {
    TSBInteger size = TSBInteger.assign(0);
    assertEquals(8196, timestamper.timestamp(DATA, null, size));
    byte[] out = new byte[size.value];
    assertEquals(expected, timestamper.timestamp(DATA, out, size));
    return copy(out, size);
  }

  static int verify(TElMessageTimestampVerifier verifier, byte[] message, byte[][] content) throws Exception {
    // Capacity in, written length out, as in the signer test's helper.
    TSBInteger size = TSBInteger.assign(message.length);
    byte[] out = new byte[message.length];
    int result = verifier.verify(message, out, size);
    content[0] = copy(out, size);
    return result;
  }

  @Test
  public void timestampsAndVerifies() throws Exception {
    byte[] message = timestamp(timestamper(true), 0);
    TElMessageTimestampVerifier verifier = new TElMessageTimestampVerifier();
    byte[][] content = new byte[1][];
    assertEquals(0, verify(verifier, message, content));
    assertArrayEquals(DATA, content[0]);
    assertEquals(1, verifier.getTimestampCount());
    TElClientTSPInfo info = verifier.getTimestamps(0);
    assertEquals(TIME, info.getTime());
    assertEquals(28932, info.getHashAlgorithm());
    // The message imprint equals the JDK's SHA-256 digest of DATA.
    assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(DATA), info.getHashedData());
    // the same verifier checks a second message, stamped from the first bytes of a longer stream
    TElMemoryStream in = new TElMemoryStream();
    // Writes 17 bytes ("document and more"), but only DATA.length = 8 are timestamped, so the
    // verified content is just "document".
    in.write("document and more".getBytes(), 0, 17);
    in.setPosition(0);
    TElMemoryStream out = new TElMemoryStream();
    assertEquals(0, timestamper(true).timestamp(in, out, DATA.length));
    // The stream's buffer is trimmed to its reported length before verifying.
    assertEquals(0, verify(verifier, copy(out.getBuffer(), TSBInteger.assign((int) out.getLength())), content));
    assertArrayEquals(DATA, content[0]);
    // The same verifier reports one timestamp again, not two, for this second message.
    assertEquals(1, verifier.getTimestampCount());

    TElMessageTimestamper timestamper = timestamper(true);
    timestamper.setIncludeContent(false);
    timestamper.setFileName("document.txt");
    message = timestamp(timestamper, 0);
    TSBString fileName = new TSBString();
    // The static check fills fileName from the detached message; the other string argument is not
    // examined.
    assertTrue(TElMessageTimestampVerifier.isTimestampDetached(message, new TSBString(), fileName));
    assertEquals("document.txt", TSBString.assign(fileName));
    assertEquals(0, new TElMessageTimestampVerifier().verifyDetached(message, DATA));
    in.setPosition(0);
    // Stream form: the message is wrapped in a memory stream, and the rewound 17-byte stream
    // supplies its first DATA.length bytes.
    assertEquals(0, new TElMessageTimestampVerifier().verifyDetached(new TElMemoryStream(message, 0, message.length), in, 0, DATA.length));

    // a second authority timestamps the first timestamp (RFC 5544 TimeStampAndCRL chain)
    timestamper = timestamper(true);
    // A second client taken from another timestamper gives two clients, and the verifier then
    // counts two timestamps.
    timestamper.addTSPClient(timestamper(true).getTSPClients(0));
    assertEquals(0, verify(verifier, timestamp(timestamper, 0), content));
    assertEquals(2, verifier.getTimestampCount());
  }

  /** RFC 3161 over TCP: the TSA answers one framed request on loopback (type 5 reply, or 6 error). */
  @Test
  public void timestampsThroughTheSocketClient() throws Exception {
    // Each round opens a fresh loopback listener on a system-chosen port, with a backlog of one,
    // for a single connection.
    for (int replyType : new int[] {5, 6}) {
      ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
      java.lang.Thread tsa = new java.lang.Thread(() -> {
        try (Socket socket = listener.accept()) {
          DataInputStream in = new DataInputStream(socket.getInputStream());
          // Framing: a 4-byte big-endian length read with readInt, then that many bytes, whose
          // first is a type byte and the rest the request.
          byte[] request = new byte[in.readInt()];
          in.readFully(request);
          TElMemoryStream requestStream = new TElMemoryStream();
          // Skips the type byte.
          requestStream.write(request, 1, request.length - 1);
          requestStream.setPosition(0);
          TElMemoryStream reply = new TElMemoryStream();
          // Only a type-0 frame whose request loads gets a reply; otherwise the reply stream stays
          // empty.
          if (request[0] == 0 && server.loadRequestFromStream(requestStream) == 0)
            server.saveReplyToStream(0, 0, reply);
          DataOutputStream out = new DataOutputStream(socket.getOutputStream());
          // The length counts the type byte plus the reply.
          out.writeInt((int) reply.getLength() + 1);
          out.writeByte(replyType);
          out.write(reply.getBuffer(), 0, (int) reply.getLength());
          out.flush();
        } catch (Exception e) {
          throw new RuntimeException(e);
        }
      });
      tsa.start();
      TElSocketTSPClient client = new TElSocketTSPClient();
      client.setAddress(listener.getInetAddress().getHostAddress());
      client.setPort(listener.getLocalPort());
      client.setHashAlgorithm(28932);
      TElMessageTimestamper timestamper = new TElMessageTimestamper();
      timestamper.addTSPClient(client);
      // Reply type 6 must make the second timestamp call return 8229.
      byte[] message = timestamp(timestamper, replyType == 5 ? 0 : 8229);
      // Waits for the responder to finish before closing the listener.
      tsa.join();
      listener.close();
      if (replyType == 5)
        assertEquals(0, verify(new TElMessageTimestampVerifier(), message, new byte[1][]));
    }
  }

  @Test
  public void refusesTamperedContentAndUnansweredRequests() throws Exception {
    byte[] message = timestamp(timestamper(true), 0);
    // Flips the low bit of the first content byte, turning 'd' (0x64) into 'e' (0x65).
    message[MessageSignerTest.indexOf(message, DATA)] ^= 1;
    assertNotEquals(0, verify(new TElMessageTimestampVerifier(), message, new byte[1][]));

    TElMessageTimestamper timestamper = timestamper(true);
    timestamper.setIncludeContent(false);
    timestamper.setFileName("document.txt");
    message = timestamp(timestamper, 0);
    // The detached check fails for text differing only in the case of its first letter.
    assertNotEquals(0, new TElMessageTimestampVerifier().verifyDetached(message, "Document".getBytes()));

    // The callback refuses, so the second call returns 8229; the output is discarded.
    timestamp(timestamper(false), 8229);
  }
}
