/*
 * Builds distributed-crypto messages, writes them with a test encoding and reads them back,
 * checking that each message type keeps its fields and that bad input is refused. DataEncoding
 * writes a node tree depth first with DataOutputStream and reads it back in the same order, so
 * encode and decode must stay in step. stream() saves a node with that encoding and rewinds the
 * memory stream so it can be read. The factory tests build by hand the node trees a server would
 * send, and TElDCMessageFactory picks the message class from the MessageType child.
 */
package ObnoRix.Base;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Distributed-crypto messages (SBDC, SBDCDef, SBDCEnc, TElDCNode, TElDCMessageFactory,
 * TElDCAsyncState): built, written with an encoding, read back. The library ships no encoding (its
 * callers hand one in), so the test uses a small one of its own.
 */
public class DCMessagesTest {
  /** Test encoding: each node as name, value, params and children. */
  static class DataEncoding extends TElDCEncoding {
    /**
     * Writes name, value, the parameter count and each parameter, then the child count and each
     * child recursively. writeUTF limits every string to 65535 encoded bytes.
     */
    static void write(TElDCNode n, DataOutputStream o) throws IOException {
      o.writeUTF(n.getName()); o.writeUTF(n.getValue()); o.writeInt(n.getParams().getCount());
      for (int i = 0; i < n.getParams().getCount(); i++) o.writeUTF(n.getParams().getString(i));
      o.writeInt(n.getNodeCount());
      for (int i = 0; i < n.getNodeCount(); i++) write(n.getNode(i), o);
    }
    /**
     * Reads in the same order that write uses. addNode returns the new child's index, so each
     * child is created, fetched and then filled recursively. Parameters are appended, so a node
     * that already has some keeps them.
     */
    static void read(TElDCNode n, DataInputStream in) throws IOException {
      n.setName(in.readUTF()); n.setValue(in.readUTF());
      for (int c = in.readInt(); c > 0; c--) n.getParams().add(in.readUTF());
      for (int c = in.readInt(); c > 0; c--) read(n.getNode(n.addNode()), in);
    }
    /**
     * The whole tree is written to a byte array first, then to the stream in a single call.
     */
    @Override public void encode(TElDCNode root, TElStream stream) {
      try {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        write(root, new DataOutputStream(b));
        stream.write(b.toByteArray(), 0, b.size());
      } catch (IOException e) { throw new IllegalStateException(e); }
    }
    /**
     * Ignores count and reads from the current position to the stream's end, so the tree must be
     * the last thing in the stream.
     */
    @Override public void decode(TElDCNode root, TElStream stream, int count) {
      byte[] a = new byte[(int) (stream.getLength() - stream.getPosition())];
      stream.read(a, 0, a.length);
      try { read(root, new DataInputStream(new ByteArrayInputStream(a))); } catch (IOException e) { throw new IllegalStateException(e); }
    }
  }

  static final DataEncoding ENC = new DataEncoding();

  @BeforeClass
  public static void licensed() { LicensedState.enter(); }

  /**
   * Rewinds to 0 after saving, because decode reads from the current position.
   */
  static TElMemoryStream stream(TElDCNode n) throws Exception {
    TElMemoryStream s = new TElMemoryStream();
    n.saveToStream(s, ENC);
    s.setPosition(0);
    return s;
  }

  @Test
  public void asyncStateOfASignRequest() throws Exception {
    // A 20-byte digest, the size SHA-1 produces, to match the SHA-1 algorithm named in the
    // request.
    byte[] digest = SBEncoding.base16DecodeString("A9993E364706816ABA3E25717850C26C9CD0D89D");
    // The factory returns an async state whose first message is the sign request. The final true
    // comes back below as IncludeKeysInResponse.
    TElDCAsyncState st = SBDCDef.defaultDCRequestFactory().createPKCS1SignRequest("", digest, SBConstants.SB_ALGORITHM_DGST_SHA1, true);
    TElDCBaseMessage info = new TElDCBaseMessage();
    info.setName("SigInfo");
    // The parameter holds an OID, a value and the tag 0x0c, and each of the three is checked after
    // the reload.
    info.getPars().add(SBConstants.SB_OID_RSAENCRYPTION.Data, "signer".getBytes(), (byte) 0x0c);
    st.getMessages().add(info, true);
    TElMemoryStream s = new TElMemoryStream();
    st.saveToStream(s, ENC);
    s.setPosition(0);
    TElDCAsyncState back = new TElDCAsyncState();
    // After the reload, the state type, the PKCS1SIG subtype and both messages, in order, must all
    // be intact.
    back.loadFromStream(s, ENC);
    assertEquals(SBDC.SB_AST_STANDARD, back.getStateType());
    assertTrue(back.subtypePresent("PKCS1SIG"));
    assertEquals(2, back.getMessages().getCount());
    TElDCOperationRequestMessage rq = (TElDCOperationRequestMessage) back.getMessages().getMessage(0);
    assertEquals("MainOperation", rq.getName());
    assertEquals(TSBDCOperation.dcRawSign, rq.getOperation());
    assertArrayEquals(digest, rq.getSource());
    assertArrayEquals(SBConstants.SB_OID_SHA1.Data, rq.getHashAlgorithm());
    assertTrue(rq.getIncludeKeysInResponse());
    // Lookup by name ignores case: "siginfo" finds the message named "SigInfo".
    TElDCBaseMessage pi = back.findMessageByName("siginfo");
    assertEquals("Base", TElDCBaseMessage.getMessageTypeID(pi.getClass()));
    assertArrayEquals(SBConstants.SB_OID_RSAENCRYPTION.Data, pi.getPars().getOID(0));
    assertArrayEquals("signer".getBytes(), pi.getPars().getValue(0));
    assertEquals(0x0c, pi.getPars().getTag(0));
    // a stream that is not an async state is refused, as is a missing encoding
    TElDCNode other = new TElDCNode();
    other.setName("Other");
    // loadFromStream refuses a root node that is not an async state, raising EElDCAsyncStateError.
    try { back.loadFromStream(stream(other), ENC); fail("other root accepted"); } catch (EElDCAsyncStateError expected) { }
    // With the default encoding cleared, a null encoding has nothing to fall back on. The base
    // TElDCEncoding class is refused as well.
    SBDCEnc.setDefaultDCEncoding(null);
    try { st.saveToStream(new TElMemoryStream(), null); fail("no encoding"); } catch (EElDCEncodingError expected) { }
    try { st.saveToStream(new TElMemoryStream(), new TElDCEncoding()); fail("base encoding"); } catch (EElDCEncodingError expected) { }
  }

  @Test
  public void serverAnswersThroughTheFactory() throws Exception {
    TElDCMessageFactory f = new TElDCMessageFactory();
    // A request named op1, with a SHA-256 digest and no keys requested. The response below embeds
    // it.
    TElDCAsyncState st = SBDCDef.defaultDCRequestFactory().createPKCS1SignRequest("op1", new byte[] {1, 2, 3}, SBConstants.SB_ALGORITHM_DGST_SHA256, false);
    // the DC server's response carries the result, the keys and the request it answers
    TElDCNode n = new TElDCNode();
    // MessageType is given in lower case here and in mixed case further down, so the factory reads
    // type names without regard to case.
    n.addNode("MessageType", "operationresponse");
    n.addNode("Name", "op1");
    n.addNode("Operation", "Sign.Raw");
    // OperationResult is hex text: "0A0B0C" comes back as the bytes 10, 11 and 12.
    n.addNode("OperationResult", "0A0B0C");
    TElRelativeDistinguishedName keys = new TElRelativeDistinguishedName();
    keys.add(SBConstants.SB_OID_RSAENCRYPTION.Data, new byte[] {0x30, 0}, (byte) 4);
    n.addNode("Keys", keys, "Key");
    // The original request is saved into a new OriginalMessage child. The response gives it back
    // as a TElDCOperationRequestMessage with its fields intact.
    st.getMessages().getMessage(0).saveToNode(n.getNode(n.addNode("OriginalMessage", "")));
    TElDCOperationResponseMessage rs = (TElDCOperationResponseMessage) f.createInstance(stream(n), ENC);
    assertEquals(TSBDCOperation.dcRawSign, rs.getOperation());
    assertArrayEquals(new byte[] {10, 11, 12}, rs.getOperationResult());
    assertArrayEquals(new byte[] {0x30, 0}, rs.getKeysRDN().getValue(0));
    TElDCOperationRequestMessage orig = (TElDCOperationRequestMessage) rs.getOriginalMessage();
    assertEquals("op1", orig.getName());
    assertArrayEquals(SBConstants.SB_OID_SHA256.Data, orig.getHashAlgorithm());
    assertFalse(orig.getIncludeKeysInResponse());
    // an error, and a batch holding it with the response
    n = new TElDCNode();
    n.addNode("MessageType", "Error");
    n.addNode("ErrorMessage", "key not found");
    n.addNode("Code", 7);
    TElDCErrorMessage err = (TElDCErrorMessage) f.createInstance(stream(n), ENC);
    assertEquals("key not found", err.getErrorMessage());
    assertEquals(7, err.getCode());
    TElDCBatchMessage batch = new TElDCBatchMessage();
    batch.add(rs, true);
    batch.add(err, false);
    n = new TElDCNode();
    // A batch is saved like any other message, and the factory rebuilds it with its two members in
    // order.
    batch.saveToNode(n);
    TElDCBatchMessage b2 = (TElDCBatchMessage) f.createInstance(stream(n), ENC);
    assertEquals(2, b2.getCount());
    assertArrayEquals(new byte[] {10, 11, 12}, ((TElDCOperationResponseMessage) b2.getMessage(0)).getOperationResult());
    assertEquals(7, ((TElDCErrorMessage) b2.getMessage(1)).getCode());
    // an unknown type is unsupported; no type, an unknown operation or a bad flag is an error
    n = new TElDCNode();
    n.addNode("MessageType", "Sign.Quantum");
    // An unknown MessageType gives a TElDCUnsupportedMessage rather than an error. A node with no
    // MessageType at all throws.
    assertTrue(f.createInstance(n) instanceof TElDCUnsupportedMessage);
    try { f.createInstance(new TElDCNode()); fail("no type accepted"); } catch (EElDCEncodingError expected) { }
    n = new TElDCNode();
    n.addNode("MessageType", "OperationRequest");
    n.addNode("Operation", "Sign.Other");
    n.addNode("IncludeKeysInResponse", "maybe");
    // "maybe" is neither true nor false, so the flag is rejected.
    try { f.createInstance(n); fail("bad flag accepted"); } catch (EElDCEncodingError expected) { }
    // Removing child 2, the flag, leaves MessageType (0) and Operation (1). The unknown operation
    // name is then kept as dcUnknown instead of failing.
    n.removeNode(2);
    assertEquals(TSBDCOperation.dcUnknown, ((TElDCOperationRequestMessage) f.createInstance(n)).getOperation());
  }
}
