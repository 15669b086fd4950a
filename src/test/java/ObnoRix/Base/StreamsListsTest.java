/*
 * Covers in-memory and concatenated streams, the string list and the dictionary through their
 * public operations. The memory stream checks follow one position shared by read, write, seek and
 * setLength. The multi stream checks show that reads and seeks cross member boundaries as if the
 * members were one buffer. The list and dictionary checks build a collection, then test lookups,
 * ordering and removal against indices worked out by hand.
 */
package ObnoRix.Base;

import static org.junit.Assert.*;

import org.freepascal.rtl.TObject;
import org.junit.BeforeClass;
import org.junit.Test;

/** Memory and multi streams, TElStringList and TElDictionary. */
public class StreamsListsTest {
  @BeforeClass
  public static void licensed() { LicensedState.enter(); }

  /**
   * Uses the platform default charset. Every string passed here is ASCII, so there is one byte per
   * character.
   */
  static byte[] bytes(String s) { return s.getBytes(); }

  @Test
  public void memoryStreamReadsWritesAndSeeks() {
    TElMemoryStream ms = new TElMemoryStream();
    ms.write(bytes("hello world"), 0, 11);
    assertEquals(11, ms.getLength());
    ms.setPosition(6);
    byte[] buf = new byte[10];
    assertEquals(5, ms.read(buf, 0, 10));
    assertEquals("world", new String(buf, 0, 5));
    assertEquals(0, ms.read(buf, 0, 10));
    // Seeking 5 back from the end of 11 bytes lands on 6. The W then replaces the lowercase w and
    // leaves the position at 7.
    ms.seek(-5, TSBSeekOrigin.soFromEnd);
    ms.write(bytes("W"), 0, 1);
    ms.seek(5, TSBSeekOrigin.soFromCurrent); // write past the end leaves a zero-filled gap
    ms.write(bytes("!"), 0, 1);
    // From 7 the seek reaches 12, one past the end of 11 bytes. The ! lands at index 12 and index
    // 11 becomes a zero byte, giving length 13.
    assertEquals(13, ms.getLength());
    assertEquals("hello World\0!", new String(ms.getBuffer(), 0, 13));
    // Truncating below the position pulls the position back to the new length, so readByte finds
    // no data and returns -1.
    ms.setLength(5);
    assertEquals(5, ms.getPosition());
    assertEquals(-1, ms.readByte());
    // a read error while copying an input stream reaches the caller
    java.io.InputStream failing = new java.io.SequenceInputStream(new java.io.ByteArrayInputStream(bytes("ab")),
        new java.io.InputStream() {
          public int read() throws java.io.IOException { throw new java.io.IOException("gone"); }
        });
    try {
      // Returning here would keep the two bytes read before the failure as a quietly short stream.
      // The test requires the IOException to reach the caller instead.
      new TElMemoryStream(failing);
      fail("truncated copy");
    } catch (Exception expected) {
      assertTrue(expected instanceof java.io.IOException);
    }
  }

  @Test
  public void multiStreamReadsMembersBackToBack() {
    TElMultiStream multi = new TElMultiStream();
    TElMemoryStream a = new TElMemoryStream(bytes("abc"), 0, 3);
    assertTrue(multi.addStream(a, false));
    assertTrue(multi.addStream(new TElMemoryStream(), false)); // an empty member is stepped over
    assertTrue(multi.addStream(new TElMemoryStream(bytes("defgh"), 0, 5), false));
    // Adding the same object twice is refused, so each member appears at most once.
    assertFalse("same stream twice", multi.addStream(a, false));
    assertEquals(8, multi.getLength());
    byte[] buf = new byte[8];
    multi.setPosition(1);
    // From position 1 the read takes bc from the first member, steps over the empty one and takes
    // defg from the third, returning 6.
    assertEquals(6, multi.read(buf, 0, 6));
    assertEquals("bcdefg", new String(buf, 0, 6));
    assertEquals(1, multi.read(buf, 0, 8));
    assertEquals('h', buf[0]);
    // Seeks are clamped to the stream. 20 from the start stops at length 8, and 20 back from there
    // stops at 0.
    assertEquals(8, multi.seek(20, TSBSeekOrigin.soFromBeginning));
    assertEquals(0, multi.seek(-20, TSBSeekOrigin.soFromCurrent));
    // an ASN.1 element split over two members is read as one
    TElMultiStream der = new TElMultiStream();
    der.addStream(new TElMemoryStream(new byte[] {0x30, 0x03, 0x02}, 0, 3), false);
    der.addStream(new TElMemoryStream(new byte[] {0x01, 0x05}, 0, 2), false);
    TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
    assertTrue(tag.loadFromStream(der, 0));
    // The element's bytes come from both members. getField(0) is the outer element and its first
    // field the integer, whose value must be 5.
    assertEquals(5, SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag) ((TElASN1ConstrainedTag) tag.getField(0)).getField(0)));
  }

  @Test
  public void stringListTextNamesSortingAndChangeEvent() throws Exception {
    TElStringList list = new TElStringList();
    final int[] changes = {0};
    list.setOnChange(new TJNotifyEvent(new TJNotifyEvent.Callback() {
      public void tjNotifyEventCallback(Object sender) { changes[0]++; }
    }));
    // The text mixes CRLF, LF and two lone CRs. Each break ends a line, so the doubled CR yields
    // an empty fourth line and five lines in all.
    list.setText("b=2\r\nA=1\nc\r\rd");
    assertEquals(1, changes[0]); // one event for the whole update
    assertEquals(5, list.getCount());
    assertEquals("", list.getString(3));
    // Names and values split at the equals sign, and lookups ignore case until
    // setCaseSensitive(true).
    assertEquals("1", list.value("a"));
    assertEquals("A", list.name(1));
    assertEquals(2, list.indexOf("C"));
    list.setCaseSensitive(true);
    assertEquals(-1, list.indexOf("C"));
    assertEquals(-1, list.indexOfName("a"));
    list.addObject("x", list);
    // In reverse order x comes first, and the object added with it moves along.
    list.sort(java.util.Collections.reverseOrder()); // objects move with their strings
    assertEquals("x", list.getString(0));
    assertSame(list, list.getObject(0));
    list.setSorted(true);
    // Sorting puts the empty string first. Every line, the last included, ends with CRLF, hence
    // the leading break.
    assertEquals("\r\nA=1\r\nb=2\r\nc\r\nd\r\nx\r\n", list.getText());
    assertSame(list, list.getObject(5));
    TElStringList pairs = new TElStringList();
    pairs.add("a"); // no object
    pairs.addObject("b", list);
    pairs.addObject("c", pairs);
    // The second argument is the index where the search starts; the object is found at 2.
    assertEquals(2, pairs.indexOfObject(pairs, 0));
    pairs.reverse(0, 3);
    assertEquals("c", pairs.getString(0));
    assertSame(pairs, pairs.getObject(0));
    assertSame(list, pairs.getObject(1));
    list.add("bb");
    // In a sorted list, add inserts in order. b=2 sorts before bb because '=' is below 'b', so bb
    // lands at 3.
    assertEquals(3, list.indexOf("bb"));
    int[] at = new int[1];
    assertFalse(list.find("ca", at));
    // When the string is absent, find reports where it would go. ca sorts after c at 4 and before
    // d, so the answer is 5.
    assertEquals(5, at[0]);
    try {
      list.insert(0, "z");
      fail("insert into a sorted list");
    } catch (EElStringListError expected) {
    }
    TElMemoryStream ms = new TElMemoryStream();
    list.saveToStream(ms);
    ms.setPosition(0);
    TElStringList copy = new TElStringList();
    copy.loadFromStream(ms);
    assertEquals(list.getText(), copy.getText());
  }

  @Test
  public void dictionaryAddsFindsRemovesAndGrows() throws Exception {
    TElDictionary dict = new TElDictionary();
    TObject[] values = new TObject[500];
    for (int i = 0; i < values.length; i++) {
      values[i] = new TObject();
      assertTrue(dict.add("key" + i, values[i]));
    }
    assertFalse("duplicate key", dict.add("key7", new TObject()));
    assertEquals(500, dict.getCount());
    for (int i = 0; i < values.length; i++) assertSame(values[i], dict.getItem("key" + i));
    // Keys compare case-sensitively, so KEY7 is absent.
    assertNull(dict.getItem("KEY7"));
    assertTrue(dict.remove("key7"));
    assertFalse(dict.remove("key7"));
    // remove also takes a value; here it drops the entry stored under key8.
    assertTrue(dict.remove(values[8]));
    assertEquals(498, dict.getCount());
    assertFalse(dict.containsKey("key7"));
    // With key7 and key8 gone, index 7 reaches the next live entry, key9.
    assertEquals("key9", dict.getStringKeys(7)); // removed slots are skipped by index
    TObject[] out = new TObject[1];
    assertFalse(dict.tryGetValue("key8", out));
    dict.setItem("key9", values[0]);
    assertTrue(dict.tryGetValue("key9", out));
    assertSame(values[0], out[0]);
    byte[] k = {1, 2, 3};
    // A byte-array key is matched by content, so a new array with the same bytes finds the value.
    assertTrue(dict.add(k, values[1]));
    assertSame(values[1], dict.getItem(new byte[] {1, 2, 3}));
    assertEquals(499, dict.getCount());
    // An index equal to the count is past the last entry and gives null instead of throwing.
    assertNull("past the end", dict.getValues(dict.getCount()));
  }
}
