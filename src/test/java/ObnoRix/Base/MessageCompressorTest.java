/*
 * Compresses a fixed 5000-byte text into a PKCS#7 compressed-data message and checks it both with
 * TElPKCS7Message and with the JDK Inflater before decompressing it again. Each buffer call runs
 * twice: first with a null output to learn the size, then into an array of that size. The stream
 * overloads must produce the same message bytes. Other content is refused with its own result
 * codes.
 */
package ObnoRix.Base;

import static ObnoRix.Base.MessageTestData.*;
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.zip.Inflater;

import org.junit.BeforeClass;
import org.junit.Test;

/** PKCS#7 compressed data (zlib): TElMessageCompressor and TElMessageDecompressor. */
public class MessageCompressorTest {

  /**
   * Filled in setUp by repeating a 13-character phrase, so the data is highly compressible.
   */
  static final byte[] DATA = new byte[5000];

  @BeforeClass
  public static void setUp() {
    LicensedState.enter();
    for (int i = 0; i < DATA.length; i++)
      DATA[i] = (byte) "compress me, ".charAt(i % 13);
  }

  @Test
  public void compressesAndDecompressesBuffersAndStreams() throws Exception {
    TElMessageCompressor compressor = new TElMessageCompressor();
    TSBInteger size = TSBInteger.assign(0);
    // With a null output the call returns 8196 and puts the needed length into size; the second
    // call fills an array of that length and returns 0.
    assertEquals(8196, compressor.compress(DATA, null, size));
    byte[] message = new byte[size.value];
    assertEquals(0, compressor.compress(DATA, message, size));
    message = copy(message, size);
    // The 5000 repetitive bytes must shrink below 200.
    assertTrue(message.length < 200);

    // the content is a zlib stream of the data
    TElPKCS7Message pkcs7 = new TElPKCS7Message();
    assertEquals(0, pkcs7.loadFromBuffer(message));
    assertEquals(TSBPKCS7ContentType.ctCompressedData, pkcs7.getContentType());
    Inflater inflater = new Inflater();
    inflater.setInput(pkcs7.getCompressedData().getCompressedContent());
    // The spare byte lets an over-long stream show up as a count above DATA.length.
    byte[] inflated = new byte[DATA.length + 1];
    assertEquals(DATA.length, inflater.inflate(inflated));

    TElMessageDecompressor decompressor = new TElMessageDecompressor();
    size = TSBInteger.assign(0);
    // Decompression follows the same two-step size query as compression.
    assertEquals(8196, decompressor.decompress(message, null, size));
    byte[] out = new byte[size.value];
    assertEquals(0, decompressor.decompress(message, out, size));
    assertArrayEquals(DATA, copy(out, size));

    TElMemoryStream in = new TElMemoryStream();
    in.write(DATA, 0, DATA.length);
    in.setPosition(0);
    TElMemoryStream compressed = new TElMemoryStream();
    assertEquals(0, compressor.compress(in, compressed, 0));
    // The stream output, cut to getLength, must match the buffer output byte for byte.
    assertArrayEquals(message, Arrays.copyOf(compressed.getBuffer(), (int) compressed.getLength()));
    compressed.setPosition(0);
    TElMemoryStream decompressed = new TElMemoryStream();
    assertEquals(0, decompressor.decompress(compressed, decompressed, 0));
    assertArrayEquals(DATA, Arrays.copyOf(decompressed.getBuffer(), (int) decompressed.getLength()));
  }

  @Test
  public void refusesOtherContent() throws Exception {
    TSBInteger size = TSBInteger.assign(100);
    byte[] out = new byte[100];
    // A digested-data message and raw bytes that are no message each get their own non-zero
    // result.
    assertEquals(8222, new TElMessageDecompressor().decompress(bytes("p7-digest.der"), out, size));
    assertEquals(8198, new TElMessageDecompressor().decompress(DATA, out, size));
  }
}
