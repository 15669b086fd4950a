// A small stand-in for the Free Pascal Java runtime (org.freepascal.rtl), written from its
// callers in ObnoRix: Pascal's ShortString, at most 255 8-bit characters, changed in place.
package org.freepascal.rtl;

public class ShortstringClass {
  byte[] bytes;
  final int maxLength;

  ShortstringClass(byte[] bytes, int maxLength) {
    this.bytes = bytes;
    this.maxLength = maxLength;
  }

  /** Each char of s becomes one byte, its low 8 bits. */
  public static ShortstringClass CreateFromLiteralStringBytes(String s) {
    return new ShortstringClass(AnsistringClass.CreateFromLiteralStringBytes(s, (short) 0).bytes, 255);
  }

  /** An empty string holding at most maxLength (unsigned, (byte) -1 is 255) characters. */
  public static ShortstringClass CreateEmpty(byte maxLength) {
    return new ShortstringClass(new byte[0], maxLength & 0xff);
  }

  /** The 0-based byte at index. */
  public byte charAt(int index) {
    return bytes[index];
  }
}
