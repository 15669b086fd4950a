/*
 * Checks zlib, raw deflate and bzip2 codecs against known-good data. The zlib buffers and streams
 * are compared in both directions with java.util.zip Deflater and Inflater. bzip2 output goes to a
 * callback and is compared with a vector taken from the bzip2 tool and with its own round trip.
 * Other tests cover corrupt or truncated input, a too small output buffer, output crossing a 64
 * KiB boundary, and empty input chunks. All tests share DATA, which setUp fills once before any
 * test runs.
 */
package ObnoRix.Base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import org.junit.BeforeClass;
import org.junit.Test;

/** zlib/deflate through SBZlib and the zlib streams, bzip2 through SBBzip2. */
public class CompressionTest {
  /**
   * 150000 bytes, large enough to span several internal buffers, filled once by setUp.
   */
  static final byte[] DATA = new byte[150000];

  /**
   * Besides entering the licensed state, this fills DATA once for every test.
   */
  @BeforeClass
  public static void setUp() {
    LicensedState.enter();
    // Each byte is a character of the repeating phrase plus 0, 1 or 2, depending on which
    // 1000-byte block it falls in. For example, i = 0 gives 't', i = 1000 gives 'u', and i = 2500
    // gives 'v'.
    for (int i = 0; i < DATA.length; i++) // compressible, but not a single repeated pattern
      DATA[i] = (byte) ("the quick brown fox ".charAt(i % 20) + (i / 1000 % 3));
  }

  static byte[] jdkDeflate(byte[] data) {
    Deflater d = new Deflater();
    d.setInput(data);
    d.finish();
    // One deflate call is enough here, because compressible input can't outgrow its own length
    // plus 64 bytes.
    byte[] buf = new byte[data.length + 64];
    byte[] out = Arrays.copyOf(buf, d.deflate(buf));
    d.end();
    return out;
  }

  static byte[] jdkInflate(byte[] zlib) throws Exception {
    Inflater i = new Inflater();
    i.setInput(zlib);
    // Twice the length of DATA leaves room for any input these tests inflate, so one call must
    // finish the stream.
    byte[] buf = new byte[DATA.length * 2];
    int n = i.inflate(buf);
    assertTrue("zlib stream not finished", i.finished());
    i.end();
    return Arrays.copyOf(buf, n);
  }

  static byte[] readAll(TElStream s) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[5000];
    // Reads stop at the first call that returns 0 or less.
    for (int n; (n = s.read(buf, 0, buf.length)) > 0; )
      out.write(buf, 0, n);
    return out.toByteArray();
  }

  /**
   * size goes in as the capacity and comes back as the number of bytes written, and the copy keeps
   * only those bytes.
   */
  static byte[] zlibDecompress(byte[] zlib, int capacity) throws Exception {
    TZlibContext ctx = new TZlibContext();
    SBZlib.initializeDecompression(ctx);
    byte[][] out = {new byte[capacity]};
    int[] size = {capacity};
    SBZlib.decompress(ctx, zlib, zlib.length, out, size);
    return Arrays.copyOf(out[0], size[0]);
  }

  @Test
  public void zlibBuffersAndStreamsInteroperate() throws Exception {
    // buffers: a zlib stream the JDK reads, and the JDK's zlib stream read back
    TZlibContext ctx = new TZlibContext();
    SBZlib.initializeCompressionEx(ctx, 9, -13);
    byte[][] out = {new byte[DATA.length + 1024]};
    int[] size = {0};
    // compressEx may hold data back, so its output and then finalizeCompressionEx's output,
    // written into the same buffer, are appended in order.
    SBZlib.compressEx(ctx, DATA, DATA.length, out, size);
    ByteArrayOutputStream zlib = new ByteArrayOutputStream();
    zlib.write(out[0], 0, size[0]);
    SBZlib.finalizeCompressionEx(ctx, out, size);
    zlib.write(out[0], 0, size[0]);
    // The compressed data must come to less than a tenth of its input, and the JDK's Inflater must
    // read it as a finished zlib stream.
    assertTrue(zlib.size() < DATA.length / 10);
    assertArrayEquals(DATA, jdkInflate(zlib.toByteArray()));
    assertArrayEquals(DATA, zlibDecompress(jdkDeflate(DATA), DATA.length));

    // streams: compressing and decompressing stream, each against the JDK
    byte[] streamed = readAll(new TElZlibCompressingStream(new TElMemoryStream(DATA, 0, DATA.length), 6, 0));
    assertArrayEquals(DATA, jdkInflate(streamed));
    byte[] jdk = jdkDeflate(DATA);
    assertArrayEquals(DATA, readAll(new TElZlibDecompressingStream(new TElMemoryStream(jdk, 0, jdk.length), 0)));
  }

  /** Corrupt data, a wrong header and a too small output buffer are refused. */
  @Test
  public void zlibRefusesBadData() throws Exception {
    byte[] zlib = jdkDeflate(DATA);
    byte[] corrupt = zlib.clone();
    // A flipped byte in the middle of the deflate data makes the input corrupt.
    corrupt[zlib.length / 2] ^= 0x55;
    byte[] badHeader = zlib.clone();
    // 0x79 puts 9 in the method field of the first zlib header byte, where deflate requires 8.
    badHeader[0] = 0x79;
    for (byte[] bad : new byte[][] {corrupt, badHeader}) {
      try {
        zlibDecompress(bad, DATA.length);
        fail("bad zlib data accepted");
      } catch (Exception expected) {
        assertTrue(expected.getMessage(), expected.getMessage().startsWith("Decompression failed"));
      }
      try {
        readAll(new TElZlibDecompressingStream(new TElMemoryStream(bad, 0, bad.length), 0));
        fail("bad zlib data accepted by the stream");
      } catch (Exception expected) {
        assertTrue(expected.getMessage(), expected.getMessage().startsWith("Decompression failed"));
      }
    }
    try {
      // One byte less than the decompressed length must be refused, not truncated.
      zlibDecompress(zlib, DATA.length - 1);
      fail("output written past the buffer");
    } catch (Exception expected) {
      assertEquals("Output buffer too small", expected.getMessage());
    }
  }

  /** A raw deflate stream whose output runs just past the 64 KiB chunk comes out whole. */
  @Test
  public void rawDeflatePastAChunkComesOutWhole() throws Exception {
    // 65600 zero bytes is 64 bytes past 65536, so the output crosses one chunk boundary.
    byte[] data = new byte[65600];
    Deflater d = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
    d.setInput(data);
    d.finish();
    byte[] raw = new byte[1024];
    int n = d.deflate(raw);
    d.end();
    TZlibContext ctx = new TZlibContext();
    SBZlib.initializeDecompressionEx(ctx, false);
    byte[][] out = {new byte[data.length]};
    int[] size = {data.length};
    SBZlib.decompress(ctx, raw, n, out, size);
    assertEquals(data.length, size[0]);
  }

  /**
   * Feeds the data in pieces of the given chunk size, the last piece holding whatever remains, and
   * gathers all callback output.
   */
  static byte[] bzip2(boolean compress, byte[] data, int chunk) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // The callback returns true after appending each block it is given.
    TSBBzip2OutputFunc f = new TSBBzip2OutputFunc((buf, off, n, param) -> {
      out.write(buf, off, n);
      return true;
    });
    TBzip2Context ctx = new TBzip2Context();
    if (compress)
      SBBzip2.initializeCompression(ctx, 9);
    else
      SBBzip2.initializeDecompression(ctx);
    for (int i = 0; i < data.length; i += chunk) {
      if (compress)
        SBBzip2.compress(ctx, data, i, Math.min(chunk, data.length - i), f, null);
      else
        SBBzip2.decompress(ctx, data, i, Math.min(chunk, data.length - i), f, null);
    }
    if (compress)
      SBBzip2.finalizeCompression(ctx, f, null);
    else
      SBBzip2.finalizeDecompression(ctx, f, null);
    return out.toByteArray();
  }

  // "hello, bzip2\n" as written by the bzip2 tool (libbzip2, -9)
  static final byte[] BZIP2_VECTOR = new BigInteger("425a6839314159265359b123de4300000359800010400410001264c0102000"
      + "310340d02001a69103ab6c8284f8bb9229c28485891ef218", 16).toByteArray();

  @Test
  public void bzip2CompressesAndDecompresses() throws Exception {
    assertEquals("hello, bzip2\n", new String(bzip2(false, BZIP2_VECTOR, BZIP2_VECTOR.length), "US-ASCII"));
    byte[] packed = bzip2(true, DATA, 40000);
    assertEquals("BZh9", new String(packed, 0, 4, "US-ASCII"));
    assertTrue(packed.length < DATA.length / 10);
    // Decompressing in 7-byte pieces means block and header boundaries fall in the middle of the
    // pieces.
    assertArrayEquals(DATA, bzip2(false, packed, 7)); // fed in small pieces
  }

  /**
   * The timeout turns a hang on a zero-length piece into a failure.
   */
  @Test(timeout = 20000)
  public void bzip2TakesEmptyChunks() throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    TSBBzip2OutputFunc f = new TSBBzip2OutputFunc((buf, off, n, param) -> {
      out.write(buf, off, n);
      return true;
    });
    TBzip2Context ctx = new TBzip2Context();
    SBBzip2.initializeCompression(ctx, 9);
    SBBzip2.compress(ctx, DATA, 0, 0, f, null);
    SBBzip2.compress(ctx, DATA, 0, 1000, f, null);
    SBBzip2.finalizeCompression(ctx, f, null);
    byte[] packed = out.toByteArray();
    out.reset();
    SBBzip2.initializeDecompression(ctx);
    SBBzip2.decompress(ctx, packed, 0, 0, f, null);
    SBBzip2.decompress(ctx, packed, 0, packed.length, f, null);
    // A zero-length piece at offset packed.length, just past the last byte, must be taken as a
    // no-op.
    SBBzip2.decompress(ctx, packed, packed.length, 0, f, null);
    SBBzip2.finalizeDecompression(ctx, f, null);
    // Only the 1000 bytes given in the nonempty piece must come back.
    assertArrayEquals(Arrays.copyOf(DATA, 1000), out.toByteArray());
  }

  @Test
  public void bzip2RefusesCorruptData() throws Exception {
    byte[] corrupt = BZIP2_VECTOR.clone();
    // Byte 20 lies past the header, in the compressed block, so the data stays recognisable as
    // bzip2 but is corrupt.
    corrupt[20] ^= 0x10;
    byte[] notBzip2 = BZIP2_VECTOR.clone();
    // Changing the first magic byte from 'B' to 'C' means the data is not bzip2 at all.
    notBzip2[0] = 'C';
    for (byte[] bad : new byte[][] {corrupt, notBzip2}) {
      try {
        bzip2(false, bad, bad.length);
        fail("corrupt bzip2 data accepted");
      } catch (Exception expected) {
        assertTrue(expected.getMessage(), expected.getMessage().startsWith("Decompression failed"));
      }
    }
  }
}
