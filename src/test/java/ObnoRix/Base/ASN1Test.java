/*
 * Exercises the ASN.1 tree classes. DER and BER buffers are loaded into TElASN1ConstrainedTag
 * trees, read by field index and type, and saved back so each test can compare bytes with its
 * input. Trees are also built field by field and reloaded, malformed input is refused, and the
 * low-level SBASN1 writers are checked through a reflective write hook that fills a static buffer.
 */
package ObnoRix.Base;

import static org.junit.Assert.*;

import java.util.Arrays;
import org.freepascal.rtl.TObject;
import org.junit.BeforeClass;
import org.junit.Test;

/** ASN.1 parse and build through TElASN1ConstrainedTag / TElASN1SimpleTag. */
public class ASN1Test {
  // A certificate-like DER structure: tbs { [0] version, serial, algId, name CN=Test, validity },
  // algId sha256WithRSAEncryption, BIT STRING signature
  static final String CERT = "3060"
      + "3048" + "a003020102" + "020105" + "300d06092a864886f70d01010b0500"
      + "300f310d300b06035504030c0454657374"
      + "301e170d3234303330313030303030305a170d3334303330313030303030305a"
      + "300d06092a864886f70d01010b0500" + "030500deadbeef";

  @BeforeClass
  public static void licensed() { LicensedState.enter(); }

  static byte[] hex(String s) { return SBEncoding.base16DecodeString(s); }

  /**
   * Uses the two-call saveToBuffer protocol. With an empty buffer the first call fails but stores
   * the needed size, the buffer is grown to that size, and the second call fills it. The
   * one-element arrays serve as in-out parameters.
   */
  static byte[] save(TElASN1CustomTag tag) {
    byte[][] buf = {new byte[0]};
    int[] size = {0};
    assertFalse(tag.saveToBuffer(buf, size)); // first call only reports the size
    SBUtils.setLength(buf, size[0]);
    assertTrue(tag.saveToBuffer(buf, size));
    return Arrays.copyOf(buf[0], size[0]);
  }

  @Test
  public void certificateLikeDerRoundTrips() {
    TElASN1ConstrainedTag root = TElASN1ConstrainedTag.createInstance();
    assertTrue(root.loadFromBuffer(hex(CERT)));
    assertEquals(1, root.getCount());
    TElASN1ConstrainedTag cert = (TElASN1ConstrainedTag) root.getField(0);
    assertTrue(cert.checkType(SBASN1Tree.SB_ASN1_SEQUENCE, true));
    assertEquals(3, cert.getCount());
    TElASN1ConstrainedTag tbs = (TElASN1ConstrainedTag) cert.getField(0);
    assertEquals(5, tbs.getCount());
    TElASN1ConstrainedTag version = (TElASN1ConstrainedTag) tbs.getField(0);
    assertEquals((byte) 0xa0, version.getTagId());
    assertEquals(2, SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag) version.getField(0)));
    assertEquals(5, SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag) tbs.getField(1)));
    TElASN1SimpleTag oid = (TElASN1SimpleTag) ((TElASN1ConstrainedTag) tbs.getField(2)).getField(0);
    assertArrayEquals(hex("2a864886f70d01010b"), oid.getContent());
    TElASN1ConstrainedTag validity = (TElASN1ConstrainedTag) tbs.getField(4);
    assertEquals("240301000000Z", SBUtils.stringOfBytes(((TElASN1SimpleTag) validity.getField(0)).getContent()));
    TElASN1SimpleTag sig = (TElASN1SimpleTag) cert.getField(2);
    assertEquals(SBASN1Tree.SB_ASN1_BITSTRING, sig.getTagId());
    // Offsets count from the buffer start. The input is 2 header bytes plus 0x60 = 96 content
    // bytes, 98 in all, and the 7-byte BIT STRING (2 header, 5 content) ends it, so it starts at
    // 98 - 7 = 91.
    assertEquals(91, sig.getTagOffset());
    assertEquals(7, sig.getTagSize());
    assertArrayEquals(hex(CERT), save(cert));
    // a BIT STRING keeps its unused-bits count (4 here)
    root = TElASN1ConstrainedTag.createInstance();
    assertTrue(root.loadFromBuffer(hex("3004030204f0")));
    assertArrayEquals(hex("3004030204f0"), save(root.getField(0)));
  }

  @Test
  public void builtTreeUsesLongFormLengthsAndReloads() {
    TElASN1ConstrainedTag seq = TElASN1ConstrainedTag.createInstance();
    seq.setTagId(SBASN1Tree.SB_ASN1_SEQUENCE);
    TElASN1SimpleTag num = (TElASN1SimpleTag) seq.getField(seq.addField(false));
    num.setTagId(SBASN1Tree.SB_ASN1_INTEGER);
    SBASN1Tree.asn1WriteInteger(num, 300);
    TElASN1SimpleTag octets = (TElASN1SimpleTag) seq.getField(seq.addField(false));
    octets.setTagId(SBASN1Tree.SB_ASN1_OCTETSTRING);
    byte[] big = new byte[300];
    Arrays.fill(big, (byte) 7);
    octets.setContent(big);
    byte[] der = save(seq);
    // The INTEGER 300 is 02 02 01 2c (4 bytes). The 300 octets need the long form 04 82 01 2c plus
    // 300 bytes (304). The content is therefore 308 = 0x134, which itself needs 82 01 34, so the
    // header is 4 bytes and the total is 312.
    assertEquals(4 + 4 + 304, der.length);
    assertArrayEquals(hex("30820134" + "0202012c" + "0482012c"), Arrays.copyOf(der, 12));

    // the stream writer gives the same bytes and fires the content events around the content
    final int[] events = {0, 0};
    // One-element arrays let the anonymous callbacks count, since locals they capture must be
    // effectively final.
    octets.setOnContentWriteBegin(new TNotifyEvent(new TNotifyEvent.Callback() {
      public void tNotifyEventCallback(TObject sender) { events[0]++; }
    }));
    octets.setOnContentWriteEnd(new TNotifyEvent(new TNotifyEvent.Callback() {
      public void tNotifyEventCallback(TObject sender) { events[1]++; }
    }));
    TElMemoryStream out = new TElMemoryStream();
    seq.saveToStream(out);
    assertArrayEquals(der, Arrays.copyOf(out.getBuffer(), (int) out.getLength()));
    assertArrayEquals(new int[] {1, 1}, events);

    TElASN1ConstrainedTag back = TElASN1ConstrainedTag.createInstance();
    out.setPosition(0);
    assertTrue(back.loadFromStream(out, 0));
    TElASN1ConstrainedTag seq2 = (TElASN1ConstrainedTag) back.getField(0);
    assertEquals(300, SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag) seq2.getField(0)));
    assertArrayEquals(big, ((TElASN1SimpleTag) seq2.getField(1)).getContent());
  }

  @Test
  public void indefiniteLengthIsReadAndWritten() {
    // BER: SEQUENCE (indefinite) { INTEGER 1, OCTET STRING "ab" } EOC
    byte[] ber = hex("3080020101040261620000");
    TElASN1ConstrainedTag root = TElASN1ConstrainedTag.createInstance();
    assertTrue(root.loadFromBuffer(ber));
    TElASN1ConstrainedTag seq = (TElASN1ConstrainedTag) root.getField(0);
    assertTrue(seq.getUndefSize());
    assertEquals(2, seq.getCount());
    assertArrayEquals("ab".getBytes(), ((TElASN1SimpleTag) seq.getField(1)).getContent());
    assertArrayEquals(ber, save(seq));
    seq.setUndefSize(false);
    // With a definite length the content is 3 + 4 = 7 bytes, and the trailing 00 00 is gone.
    assertArrayEquals(hex("3007020101040261 62".replace(" ", "")), save(seq));
  }

  @Test
  public void malformedInputIsRefused() {
    TElASN1ConstrainedTag root = TElASN1ConstrainedTag.createInstance();
    // Dropping four hex digits removes two bytes, so the outer length of 0x60 runs past the end of
    // the input.
    assertFalse("truncated", root.loadFromBuffer(hex(CERT.substring(0, CERT.length() - 4))));
    assertFalse("length past the end", root.loadFromBuffer(hex("3005020101")));
    assertFalse("bad long-form length", root.loadFromBuffer(hex("3085ffffffffff")));
    // a single-element load stops after the first element and tells where the next starts
    root = TElASN1ConstrainedTag.createInstance();
    // The return value is the first element's size, 2 header bytes plus 3 content bytes, which is
    // where the second element starts.
    assertEquals(5, root.loadFromBufferSingle(hex("3003020105" + "3003020106")));
    assertEquals(1, root.getCount());
  }

  @Test
  public void fragmentedContentLengthMatchesItsFragments() {
    TElASN1ConstrainedTag seq = TElASN1ConstrainedTag.createInstance();
    seq.setTagId(SBASN1Tree.SB_ASN1_SEQUENCE);
    TElASN1SimpleTag octets = (TElASN1SimpleTag) seq.getField(seq.addField(false));
    octets.setTagId((byte) 0x24); // constructed OCTET STRING, as compressed PKCS#7 content is written
    octets.setContent("abcde".getBytes());
    octets.setFragmentSize(2);
    TElMemoryStream out = new TElMemoryStream();
    seq.saveToStream(out);
    // Fragment size 2 cuts "abcde" into primitive octet strings of 2, 2 and 1 bytes inside an
    // indefinite-length 24 80 ... 00 00. The outer length is 0x0f = 2 + 4 + 4 + 3 + 2.
    assertArrayEquals(hex("300f" + "2480" + "04026162" + "04026364" + "040165" + "0000"), Arrays.copyOf(out.getBuffer(), (int) out.getLength()));
  }

  static final java.io.ByteArrayOutputStream WRITTEN = new java.io.ByteArrayOutputStream();

  /**
   * asn1tWriteFunc finds this method by name, so its parameter types must match the Class array
   * given there. The first argument is ignored.
   */
  static void collect(byte[] stream, byte[] data, int size, int from) { WRITTEN.write(data, from, size); }

  @Test
  public void lowLevelWritersEncodeTagNumbersAndIntegers() throws Exception {
    SBASN1.asn1WriteFunc = new asn1tWriteFunc(ASN1Test.class, "collect", new Class[] {byte[].class, byte[].class, int.class, int.class});
    try {
      // [40] and [200] take the high-tag-number form; a non-reverted INTEGER drops its leading zeros
      SBASN1.asn1AddTag(null, SBASN1.asn1tSpecific, false, new byte[] {40}, 1, 1, new byte[] {5}, false, 0);
      SBASN1.asn1AddTag(null, SBASN1.asn1tSpecific, false, new byte[] {(byte) 200}, 1, 1, new byte[] {5}, false, 0);
      SBASN1.asn1AddTag(null, SBASN1.asn1tUniversal, false, new byte[] {SBASN1.asn1Integer}, 1, 3, new byte[] {0, 0, 5}, false, 0);
      // Tag 40 gives 9f 28: 9f is the context-specific class bit 80 plus the high-form marker 1f,
      // followed by the number in one byte. Tag 200 needs two base-128 bytes, 81 48, since 1 * 128
      // + 72 = 200. The INTEGER 00 00 05 shrinks to 05.
      assertArrayEquals(hex("9f280105" + "9f81480105" + "020105"), WRITTEN.toByteArray());
    } finally {
      // The hook and the buffer are static, so they are reset even on failure to keep them out of
      // later tests.
      SBASN1.asn1WriteFunc = null;
      WRITTEN.reset();
    }
    TElASN1SimpleTag num = TElASN1SimpleTag.createInstance();
    SBASN1Tree.asn1WriteInteger64(num, 0x8000000000000001L);
    // The long is negative because its top bit is set. The content still gets a 00 byte before the
    // eight value bytes, so the value is encoded as unsigned.
    assertArrayEquals(hex("00" + "8000000000000001"), num.getContent());
  }
}
