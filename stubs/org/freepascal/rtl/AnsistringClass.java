// A small stand-in for the Free Pascal Java runtime (org.freepascal.rtl), written from its
// callers in ObnoRix: Pascal's AnsiString, an immutable string of 8-bit characters.
package org.freepascal.rtl;

public class AnsistringClass {
  final byte[] bytes;

  AnsistringClass(byte[] bytes) {
    this.bytes = bytes;
  }

  /** Each char of s becomes one byte, its low 8 bits. */
  public static AnsistringClass CreateFromLiteralStringBytes(String s, short codePage) {
    byte[] b = new byte[s.length()];
    for (int i = 0; i < b.length; i++)
      b[i] = (byte) s.charAt(i);
    return new AnsistringClass(b);
  }

  public int length() {
    return bytes.length;
  }

  /** The 0-based byte at index. */
  public byte charAt(int index) {
    return bytes[index];
  }
}
