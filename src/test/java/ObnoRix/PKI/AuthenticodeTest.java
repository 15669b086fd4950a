/*
 * Builds a minimal PE32 image in memory, signs it with an Authenticode signature, and checks that
 * the result verifies, keeps a matching checksum, fails once a byte changes, and cannot be opened
 * for signing again. smallPE supplies the image, and verify opens bytes with a fresh verifier and
 * returns the result of checking the only signature. keys prepares TestCerts once before the test.
 */
package ObnoRix.PKI;

import static org.junit.Assert.*;

import ObnoRix.Base.TElMemoryStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import org.junit.BeforeClass;
import org.junit.Test;

public class AuthenticodeTest {
  @BeforeClass
  public static void keys() throws Exception {
    TestCerts.init();
  }

  /** A 1 KB PE32 image: DOS stub pointer, PE header, optional header with 16 directories, one section holding "ret". */
  static byte[] smallPE() {
    // PE fields are little-endian; the absolute indexed puts leave the buffer position unchanged
    // and every other byte zero.
    ByteBuffer b = ByteBuffer.allocate(1024).order(ByteOrder.LITTLE_ENDIAN);
    // Offset 60 holds the offset of the PE header, here 64, where its signature is written next.
    b.put(0, (byte) 'M').put(1, (byte) 'Z').putInt(60, 64);
    b.putInt(64, 0x4550).putShort(68, (short) 0x14c).putShort(70, (short) 1).putShort(84, (short) 224).putShort(86, (short) 0x102);
    b.putShort(88, (short) 0x10b).putInt(104, 0x1000).putInt(116, 0x400000).putInt(120, 0x1000).putInt(124, 0x200);
    b.putInt(144, 0x2000).putInt(148, 0x200).putShort(156, (short) 3).putInt(180, 16);
    b.put(312, (byte) '.').put(313, (byte) 't').putInt(320, 1).putInt(324, 0x1000).putInt(328, 0x200).putInt(332, 0x200);
    // The section header places its raw data at offset 512 with a length of 512 bytes, so the
    // single code byte goes at 512.
    b.put(512, (byte) 0xC3);
    return b.array();
  }

  static int verify(byte[] file) throws Exception {
    TElAuthenticodeVerifier v = new TElAuthenticodeVerifier();
    TElMemoryStream s = new TElMemoryStream();
    s.write(file, 0, file.length); // left at its end: the image is read from its start
    assertEquals(0, v.openStream(s, true));
    assertEquals(1, v.getSignatureCount());
    return v.verifySignature(0);
  }

  /** Signed with SHA-256, the image verifies, keeps a correct checksum; a changed byte is refused and a signed image is not signed again. */
  @Test
  public void signAndVerify() throws Exception {
    TElMemoryStream file = new TElMemoryStream();
    byte[] pe = smallPE();
    file.write(pe, 0, pe.length);
    TElAuthenticodeSigner signer = new TElAuthenticodeSigner();
    assertEquals(0, signer.openStream(file));
    assertTrue(signer.addAuthenticode((short) 3));
    assertEquals(0, signer.addSignature("Test", "http://example.invalid/", (short) 3, TestCerts.user, true, false, false));
    assertEquals(0, signer.closeFile(true));
    byte[] signed = TestCerts.bytes(file);
    assertTrue(signed.length > pe.length);

    assertEquals(0, verify(signed));
    TElAuthenticodeVerifier v = new TElAuthenticodeVerifier();
    v.openStream(TestCerts.stream(signed), true);
    // The stored checksum must equal the one computed over the signed image.
    assertEquals(v.getActualChecksum(), v.getChecksum());

    byte[] changed = signed.clone();
    // Byte 600 lies in the section's raw data, bytes 512 to 1023, which the signature covers.
    changed[600] ^= 1; // the section
    assertNotEquals(0, verify(changed));
    // Opening the already signed image for signing must fail with this specific nonzero code.
    assertEquals(9232, new TElAuthenticodeSigner().openStream(TestCerts.stream(signed)));
  }
}
