/*
 * Runs SBEncoding's Base64, Base32, Base32hex, hex and URL codecs, and the SBPEM encode and decode
 * overloads, against fixed vectors. Each test stands alone once the BeforeClass hook has entered
 * the licensed state. Many calls use out-parameters: one-element arrays, TSBInteger and TSBString
 * boxes carry buffers and sizes in and back out, which is why sizes are reset before reuse.
 */
package ObnoRix.Base;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** Base64, Base32, hex and URL encoding (SBEncoding), on the RFC 4648 and RFC 3986 vectors. */
public class EncodingTest {
  /**
   * Prefixes of "foobar" of lengths 1 to 6, which reach every padding case of both Base64 and
   * Base32.
   */
  static final String[] PLAIN = {"f", "fo", "foo", "foob", "fooba", "foobar"};

  @BeforeClass
  public static void licensed() { LicensedState.enter(); }

  @Test
  public void base64Rfc4648Vectors() {
    String[] b64 = {"Zg==", "Zm8=", "Zm9v", "Zm9vYg==", "Zm9vYmE=", "Zm9vYmFy"};
    for (int i = 0; i < PLAIN.length; i++) {
      assertEquals(b64[i], SBEncoding.base64EncodeString(PLAIN[i], false));
      assertEquals(PLAIN[i], SBEncoding.base64DecodeString(b64[i]));
    }
    // wrapped output breaks lines at 64 characters, and the decoder skips the line breaks
    byte[] data = new byte[60];
    // 60 bytes encode to 80 characters, so the wrapped output needs exactly one break, after 64
    // characters.
    for (int i = 0; i < data.length; i++) data[i] = (byte) (i * 7);
    String wrapped = SBEncoding.base64EncodeArray(data, true);
    assertEquals(64, wrapped.indexOf("\r\n"));
    assertArrayEquals(data, SBEncoding.base64DecodeArray(wrapped));
  }

  @Test
  public void base64RefusesBadInput() {
    byte[][] out = {new byte[16]};
    int[] size = {16};
    // Three characters are not a whole 4-character group, so decoding reports a wrong data size;
    // each call rewrites size, hence the reset before the next one.
    assertEquals(SBEncoding.BASE64_DECODE_WRONG_DATA_SIZE, SBEncoding.base64Decode("Zm9".getBytes(), out, size));
    size[0] = 16;
    assertEquals(SBEncoding.BASE64_DECODE_INVALID_CHARACTER, SBEncoding.base64Decode("Zm9*".getBytes(), out, size));
    size[0] = 1;
    // "Zm9vYmFy" decodes to 6 bytes, more than a size of 1 allows; the call fails and writes back
    // the 6 bytes needed.
    assertEquals(SBEncoding.BASE64_DECODE_NOT_ENOUGH_SPACE, SBEncoding.base64Decode("Zm9vYmFy".getBytes(), out, size));
    assertEquals(6, size[0]);
    // UTF-16 text of odd length is not UTF-16 Base64
    assertFalse(SBPEM.isBase64UnicodeSequence(new byte[] {'Q', 0, 'U'}));
  }

  @Test
  public void base32AndBase32HexRfc4648Vectors() throws Exception {
    String[] b32 = {"MY======", "MZXQ====", "MZXW6===", "MZXW6YQ=", "MZXW6YTB", "MZXW6YTBOI======"};
    String[] hex = {"CO======", "CPNG====", "CPNMU===", "CPNMUOG=", "CPNMUOJ1", "CPNMUOJ1E8======"};
    for (int i = 0; i < PLAIN.length; i++) {
      assertEquals(b32[i], SBEncoding.base32EncodeString(PLAIN[i], false));
      assertEquals(PLAIN[i], SBEncoding.base32DecodeString(b32[i], false));
      assertEquals(hex[i], SBEncoding.base32EncodeString(PLAIN[i], true));
      assertEquals(PLAIN[i], SBEncoding.base32DecodeString(hex[i], true));
    }
    // Size 0 extracts up to the end of the data
    assertArrayEquals("MZXW6YTBOI======".getBytes(), SBEncoding.base32Extract("--MZXW6YTBOI======".getBytes(), 2, 0, false));
    // 40,000 characters, so a size of 0 is also shown to reach the end of long input.
    byte[] long32 = "MZXW6YTB".repeat(5000).getBytes();
    assertArrayEquals(long32, SBEncoding.base32Extract(long32, 0, 0, false));
    // streaming: a chunk too short for a block is kept for the next one
    TSBBase32Context ctx = new TSBBase32Context();
    SBEncoding.b32InitializeDecoding(ctx, false);
    byte[][] out = {new byte[5]};
    int[] size = {5};
    // Three characters are short of an 8-character Base32 block, so nothing is output yet and the
    // context keeps them.
    assertTrue(SBEncoding.b32Decode(ctx, "MZX".getBytes(), 0, 3, out, 0, size));
    assertEquals(0, size[0]);
    size[0] = 5;
    // The 5 new characters complete "MZXW6YTB", one 8-character block, which decodes to the 5
    // bytes "fooba".
    assertTrue(SBEncoding.b32Decode(ctx, "W6YTB".getBytes(), 0, 5, out, 0, size));
    assertEquals("fooba", new String(out[0], 0, size[0]));
    assertTrue(SBEncoding.b32FinalizeDecoding(ctx));
    try {
      SBEncoding.base32DecodeString("MZXW6YT1", false); // '1' is not in the base32 alphabet
      fail();
    } catch (EElBase32Error expected) {
    }
  }

  @Test
  public void pemOverloadsWithABoxedSizeFillTheCallersArray() throws Exception {
    byte[] data = "PEM body".getBytes();
    byte[][] ref = {null};
    int[] refSize = {-1}; // -1: encode allocates the output
    assertTrue(SBPEM.encode(data, ref, refSize, "TEST", false, ""));
    byte[] out = new byte[100];
    TSBInteger size = TSBInteger.assign(-1); // here -1 stands for the length of the array given
    // On return, size holds the number of bytes written into out, which must match the
    // array-allocating overload's output.
    assertTrue(SBPEM.encode(data, out, size, "TEST", false, ""));
    assertArrayEquals(Arrays.copyOf(ref[0], refSize[0]), Arrays.copyOf(out, size.value));
    size.value = -1;
    // With no output array, encode returns false and reports the size it needs, the same as the
    // length the other overload produced.
    assertFalse(SBPEM.encode(data, null, size, "TEST", false, ""));
    assertEquals(refSize[0], size.value);
    // an encrypted body is decrypted into the caller's array too
    refSize[0] = -1;
    assertTrue(SBPEM.encode(data, ref, refSize, "TEST", true, "pass"));
    size.value = out.length;
    TSBString header = TSBString.assign("");
    // Decoding with the same passphrase writes the plaintext into out, starting from size =
    // out.length, and fills the header box.
    assertEquals(SBPEM.PEM_DECODE_RESULT_OK, SBPEM.decode(Arrays.copyOf(ref[0], refSize[0]), out, "pass", size, header));
    assertArrayEquals(data, Arrays.copyOf(out, size.value));
  }

  @Test
  public void hexEncodeAndDecode() {
    byte[] bytes = {0x00, 0x0f, (byte) 0xa5, (byte) 0xff};
    // binaryToString writes upper-case hex, while both decoders below accept mixed case.
    assertEquals("000FA5FF", SBUtils.binaryToString(bytes));
    assertArrayEquals(bytes, SBEncoding.base16DecodeString("000fA5ff"));
    byte[] out = new byte[4];
    int[] size = {4};
    assertTrue(SBUtils.stringToBinary("000fA5ff", out, size));
    assertArrayEquals(bytes, out);
    // Three hex digits cannot form whole bytes, so stringToBinary returns false.
    assertFalse("odd length", SBUtils.stringToBinary("abc", out, size));
  }

  @Test
  public void urlEncodeAndDecode() throws Exception {
    String text = "a b/c?d=\u00e9~";
    String encoded = SBEncoding.urlEncode(text);
    // Space becomes %20, not +; '/', '?' and '=' are escaped; é becomes its two UTF-8 bytes C3 A9;
    // '~' is left as it is.
    assertEquals("a%20b%2Fc%3Fd%3D%C3%A9~", encoded);
    assertEquals(text, SBEncoding.urlDecode(encoded, false));
    // With true, '+' decodes to a space, and %2b to a literal '+'; with false, as on the next
    // line, '+' stays as it is.
    assertEquals("a b+c", SBEncoding.urlDecode("a+b%2bc", true));
    assertEquals("a+b", SBEncoding.urlDecode("a+b", false));
    try {
      // "zz" is not hex, so decoding throws EElURLDecodeError.
      SBEncoding.urlDecode("%zz", false);
      fail();
    } catch (EElURLDecodeError expected) {
    }
  }
}
