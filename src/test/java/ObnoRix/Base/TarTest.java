/*
 * Writes two entries, a 16-byte text and a 1500-byte binary, into an in-memory tar, reads them
 * back and checks the raw ustar header bytes a standard reader relies on. It also reads an archive
 * made by GNU tar and checks that corrupted input is refused. writeTar and assertEntries are
 * shared by the tests, and stream and bytes convert between arrays and TElMemoryStream. setUp
 * fills BINARY once before any test runs.
 */
package ObnoRix.Base;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

/** TElTarWriter and TElTarReader, against the POSIX ustar format and an archive of GNU tar. */
public class TarTest {
  static final Date WHEN = new Date(1700000000000L);
  static final byte[] TEXT = "hello tar world\n".getBytes();
  static final byte[] BINARY = new byte[1500];

  @BeforeClass
  public static void setUp() {
    LicensedState.enter();
    // i * 7 wraps as a byte (i = 37 gives 259, stored as 3); 7 is odd, so every byte value occurs,
    // and 1500 bytes leave 476 in a third 512-byte block, so padding is exercised.
    for (int i = 0; i < BINARY.length; i++)
      BINARY[i] = (byte) (i * 7);
  }

  static TElMemoryStream stream(byte[] data) {
    return new TElMemoryStream(data, 0, data.length);
  }

  static byte[] bytes(TElMemoryStream s) {
    // Copies only the first getLength() bytes of the buffer, so comparisons see just what the
    // stream holds.
    return Arrays.copyOf(s.getBuffer(), (int) s.getLength());
  }

  static byte[] writeTar() throws Exception {
    TElMemoryStream tar = new TElMemoryStream();
    TElTarWriter writer = new TElTarWriter(tar);
    writer.addFile(stream(TEXT), "dir/hello.txt", WHEN, 0644);
    writer.addFile(stream(BINARY), "bin.dat", WHEN, 0600);
    writer.flush();
    return bytes(tar);
  }

  static void assertEntries(byte[] tar) throws Exception {
    TElTarReader reader = new TElTarReader(stream(tar));
    assertEquals(2, reader.getFilesCount());
    String[] names = {"dir/hello.txt", "bin.dat"};
    byte[][] contents = {TEXT, BINARY};
    for (int i = 0; i < 2; i++) {
      TElFileTarHeader h = reader.getFiles(i);
      assertEquals(names[i], h.Name);
      assertEquals(contents[i].length, h.Size);
      assertEquals(WHEN, h.MTime);
      // '0' is the ustar type flag of a regular file.
      assertEquals('0', h.Link);
      TElMemoryStream out = new TElMemoryStream();
      reader.extractToStream(i, out);
      assertArrayEquals(contents[i], bytes(out));
    }
  }

  @Test
  public void writesATarAndReadsItBack() throws Exception {
    byte[] tar = writeTar();
    assertEquals(0, tar.length % 512);
    assertEntries(tar);

    // each header is a POSIX ustar header: its checksum, name, mode and size where a standard reader looks
    for (int at = 0, i = 0; i < 2; i++) {
      long sum = 0;
      for (int j = 0; j < 512; j++)
        sum += j >= 148 && j < 156 ? ' ' : tar[at + j] & 0xFF;
      assertEquals(sum, octal(tar, at + 148, 8));
      assertEquals("ustar", new String(tar, at + 257, 5, US_ASCII));
      assertEquals(i == 0 ? "dir/hello.txt" : "bin.dat", new String(tar, at, 100, US_ASCII).replace("\0", ""));
      assertEquals(i == 0 ? 0644 : 0600, octal(tar, at + 100, 8));
      assertEquals(0, octal(tar, at + 108, 8)); // uid 0 as a digit: GNU tar refuses a blank field
      long size = octal(tar, at + 124, 12);
      assertEquals(i == 0 ? TEXT.length : BINARY.length, size);
      // Skips the header and the data rounded up to whole blocks: 16 text bytes take 512, so the
      // second header starts at 1024, and 1500 binary bytes take 1536.
      at += 512 + (int) (size + 511) / 512 * 512;
    }

    // and the reader reads an archive of GNU tar (1.34, --format=ustar, the same first file)
    byte[] gnu = getClass().getResourceAsStream("gnu-ustar.tar").readAllBytes();
    TElTarReader reader = new TElTarReader(stream(gnu));
    assertEquals(1, reader.getFilesCount());
    assertEquals("dir/hello.txt", reader.getFiles(0).Name);
    assertEquals(WHEN, reader.getFiles(0).MTime);
    TElMemoryStream out = new TElMemoryStream();
    reader.extractToStream(0, out);
    assertArrayEquals(TEXT, bytes(out));
  }

  static long octal(byte[] b, int at, int len) {
    // Numeric ustar fields are octal text ending in NUL or space, so both are removed before
    // parsing; "0000644" followed by a NUL yields 420.
    return Long.parseLong(new String(b, at, len, US_ASCII).replace("\0", "").trim(), 8);
  }

  /** A size field that is not octal, and an archive cut inside a header, are refused. */
  @Test
  public void refusesABadHeader() throws Exception {
    byte[] badSize = writeTar();
    // Puts a non-octal digit into the first header's size field, which spans bytes 124 to 135.
    badSize[124 + 3] = '9';
    // Keeps 1224 bytes: the first header and its data block, plus 200 bytes of the second header,
    // which starts at 1024.
    byte[] cut = Arrays.copyOf(writeTar(), 512 + 512 + 200);
    for (byte[] tar : new byte[][] {badSize, cut}) {
      try {
        new TElTarReader(stream(tar));
        fail("bad tar accepted");
      } catch (EElTarError expected) {
        assertEquals("Corrupted data", expected.getMessage());
      }
    }
  }
}
