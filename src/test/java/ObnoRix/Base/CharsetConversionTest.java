package ObnoRix.Base;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static java.nio.charset.StandardCharsets.UTF_16LE;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.nio.charset.Charset;

import org.freepascal.rtl.AnsistringClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Charset conversion through TPlConverter and the TPl* charsets, and the string helpers of TElUnicodeConverter. */
public class CharsetConversionTest {
  // convert options: 2 drops what can't be converted, 4 throws on it, 32 ends the line (closes shifts) at the finish
  static final int DROP = 2, STRICT = 4, END_LINE = 32;

  @BeforeClass
  public static void licensed() {
    LicensedState.enter();
  }

  static byte[] encode(String charset, String text, int options) throws Exception {
    AnsistringClass[] out = new AnsistringClass[1];
    new TPlConverter("unicode", charset).convertFromUnicode(text, out, (short) options);
    return SBUtils.bytesOfAnsiString(out[0]);
  }

  static String decode(String charset, byte[] data, int options) throws Exception {
    String[] out = new String[1];
    new TPlConverter(charset, "unicode").convertToUnicode(SBUtils.ansiStringOfBytes(data), out, (short) options);
    return out[0];
  }

  @Test
  public void convertsEachFamilyLikeTheJdk() throws Exception {
    String[][] cases = { // charset name, the JDK's name for it, text
        {"iso-8859-2", "ISO-8859-2", "Łódź żółć"}, {"windows-1251", "windows-1251", "Привет"},
        {"koi8-r", "KOI8-R", "Привет"}, {"ibm037", "IBM037", "Hello 123"}, {"macintosh", "x-MacRoman", "Café ™"},
        {"shift_jis", "Shift_JIS", "日本語ｶﾀｶﾅ abc"}, {"euc-jp", "EUC-JP", "日本語 ｶﾅ 丂 abc"},
        {"iso-2022-jp", "ISO-2022-JP", "日本語 abc"}, {"euc-kr", "EUC-KR", "한국어 abc"},
        {"ks_c_5601-1987", "x-windows-949", "한국어 똠방각하"}, {"iso-2022-kr", "ISO-2022-KR", "한국어 abc"},
        {"gbk", "GBK", "中文 abc"}, {"gb18030", "GB18030", "中文 é € 😀"}, {"big5", "Big5", "中華民國 abc"},
        {"euc-tw", "x-EUC-TW", "中華民國 abc"}, {"iso-2022-cn", "ISO-2022-CN", "中文 abc 中華"},
        {"iso-2022-cn", "ISO-2022-CN", "乂乂"}, // CNS plane 2: a single shift before each character
        {"latin5", "ISO-8859-9", "Dağ"},
        {"utf-8", "UTF-8", "Hé€😀"}, {"utf-16", "UTF-16LE", "Hé€😀"}, {"utf-16be", "UTF-16BE", "Hé€😀"},
        {"utf-32", "UTF-32LE", "Hé€😀"}, {"utf-32be", "UTF-32BE", "Hé€😀"}};
    for (String[] c : cases) {
      byte[] ours = encode(c[0], c[2], END_LINE);
      Charset jdk = Charset.forName(c[1]);
      if (jdk.canEncode())
        assertArrayEquals(c[0], c[2].getBytes(jdk), ours);
      else // the JDK only decodes ISO-2022-CN
        assertEquals(c[0], c[2], new String(ours, jdk));
      assertEquals(c[0], c[2], decode(c[0], ours, 0));
    }
    // no JDK charset: HZ (RFC 1843) and UTF-7 (RFC 2152, its own examples)
    assertArrayEquals("~{VPND~} abc".getBytes(US_ASCII), encode("hz-gb-2312", "中文 abc", END_LINE));
    assertEquals("中文 abc", decode("hz-gb-2312", "~{VPND~} abc".getBytes(US_ASCII), 0));
    assertArrayEquals("+ZeVnLIqe-".getBytes(US_ASCII), encode("utf-7", "日本語", END_LINE));
    assertEquals("日本語", decode("utf-7", "+ZeVnLIqe-".getBytes(US_ASCII), 0));
    assertEquals("Hi Mom -\u263A-!", decode("utf-7", "Hi Mom -+Jjo--!".getBytes(US_ASCII), 0));
    assertEquals("A\u2262\u0391.", decode("utf-7", "A+ImIDkQ.".getBytes(US_ASCII), 0));
    // a chunk that ends inside a Base64 run is not taken, and is read whole when offered again
    TPlUTF7 utf7 = new TPlUTF7();
    int[] ch = new int[1];
    assertEquals(0, utf7.convertBufferToUCS("+Ze".getBytes(US_ASCII), 0, 3, false, ch));
    assertEquals(4, utf7.convertBufferToUCS("+ZeVnLIqe-".getBytes(US_ASCII), 0, 10, false, ch));
    assertEquals('日', ch[0]);
  }

  /** Built through create(class, Shift), a charset reads from the same first state as when built plainly. */
  @Test
  public void charsetsBuiltWithAShiftStartInTheirFirstState() throws Exception {
    int[] ch = new int[1];
    for (Class<?> c : new Class<?>[] {TPlHZ_GB_2312.class, TPlISO_2022_JP.class, TPlUTF7.class}) {
      assertEquals(c.getSimpleName(), 1, TPlCharset.create(c, 0).convertBufferToUCS("ab".getBytes(US_ASCII), 0, 2, true, ch));
      assertEquals(c.getSimpleName(), 'a', ch[0]);
    }
  }

  @Test
  public void unicodeConverterServesTheStringHelpers() throws Exception {
    SBUnicode.initialize();
    String text = "Hé€😀";
    assertArrayEquals(text.getBytes(UTF_8), SBStrUtils.strToUTF8(text));
    assertEquals(text, SBStrUtils.utf8ToStr(text.getBytes(UTF_8)));
    assertArrayEquals(text.getBytes(UTF_16LE), SBStrUtils.strToWideStr(text));
    assertEquals(text, SBStrUtils.wideStrToStr(text.getBytes(UTF_16LE)));
  }

  /** What can't be converted, either way: '?' by default, dropped (or the raw byte kept) with 2, refused with 4. */
  @Test
  public void unconvertibleCharactersFollowTheOptions() throws Exception {
    assertArrayEquals("a?b".getBytes(US_ASCII), encode("koi8-r", "a中b", 0));
    assertArrayEquals("ab".getBytes(US_ASCII), encode("koi8-r", "a中b", DROP));
    byte[] badUtf8 = {'a', (byte) 0xFF, 'b'};
    assertEquals("a?b", decode("utf-8", badUtf8, 0));
    assertEquals("a\u00FFb", decode("utf-8", badUtf8, DROP));
    // multi-byte sequences cut short
    assertEquals("a?0", decode("gb18030", new byte[] {'a', (byte) 0x81, '0'}, 0));
    assertEquals("a?", decode("euc-tw", new byte[] {'a', (byte) 0x8E}, 0));
    try {
      encode("koi8-r", "a中b", STRICT);
      fail("unmappable character accepted");
    } catch (EPlConvError expected) {
    }
    try {
      decode("utf-8", badUtf8, STRICT);
      fail("malformed UTF-8 accepted");
    } catch (EPlConvError expected) {
    }
    AnsistringClass[] bytes = new AnsistringClass[1];
    assertFalse(new TPlConverter("unicode", "koi8-r").isConvertFromUnicode("a中b", bytes, (short) 0));
    assertEquals(0, bytes[0].length());
    String[] text = new String[1];
    assertFalse(new TPlConverter("utf-8", "unicode").isConvertToUnicode(SBUtils.ansiStringOfBytes(badUtf8), text, (short) 0));
    assertEquals("", text[0]);
  }
}
