package ObnoRix.Base;
import org.freepascal.rtl.system;

public final class SBUtils {
  /**
   * Reverses the byte order of a 32-bit value, e.g. 0x11223344 becomes 0x44332211. The unsigned
   * shift on the last step keeps sign bits out of the low byte.
   */
  public static final int swapUInt32(final int value) {
    int result;
    result = value << 24;
    result = result | (value << 8 & 0x00ff0000);
    result = result | (value >>> 8 & 0x0000ff00);
    result = result | (value >>> 24);
    return result;
  }

  /**
   * Writes Value big-endian into Buffer[0]. A buffer whose length is not exactly 4 is resized
   * first, and the caller sees the resized array through the holder.
   */
  public static final void swapUInt32(int Value, byte[][] Buffer) {
    if (((Buffer[0] != null) ? Buffer[0].length : 0) != 4) {
      byte[][] Resized = {Buffer[0]};
      setLength(Resized, 4);
      Buffer[0] = Resized[0];
    }

    Buffer[0][0] = (byte)((Value >>> 24) & 0xff);
    Buffer[0][1] = (byte)((Value >>> 16) & 0xff);
    Buffer[0][2] = (byte)((Value >>> 8) & 0xff);
    Buffer[0][3] = (byte)(Value & 0xff);
  }

  public static final void swapUInt32(int Value, byte[][] Buffer, int[] Index) {
    try {
      // All four bytes must fit before anything is written, so a failed call leaves Buffer and
      // Index untouched.
      if ((Index[0] < 0) || (((Buffer[0] != null) ? Buffer[0].length : 0) < Index[0] + 4))
        throw new EObnoRixError("Array index is out of bounds");

      Buffer[0][Index[0]] = (byte)((Value >>> 24) & 0xff);
      Buffer[0][Index[0] + 1] = (byte)((Value >>> 16) & 0xff);
      Buffer[0][Index[0] + 2] = (byte)((Value >>> 8) & 0xff);
      Buffer[0][Index[0] + 3] = (byte)(Value & 0xff);
      // The index moves forward only after all four bytes are stored, so successive calls pack
      // values back to back.
      Index[0] += 4;
    }
    catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  public static final int swapUInt32(byte[] Buffer, int Offset) {
    try {
      int Len = (Buffer != null) ? Buffer.length : 0;

      // offsets are compared as unsigned values
      if (Integer.compareUnsigned(Offset + 4, Len) > 0)
        throw new EObnoRixError(SBStrUtils.format("Cannot get 4 bytes at offset %d (buffer size is %d)",
          new Object[] {Integer.valueOf(Offset), Integer.valueOf(Len)}));

      // Reads four bytes big-endian, e.g. 12 34 56 78 gives 0x12345678. Masking with 0xff stops
      // each signed byte from sign-extending over the higher bytes.
      return
        ((Buffer[Offset] & 0xff) << 24) |
        ((Buffer[Offset + 1] & 0xff) << 16) |
        ((Buffer[Offset + 2] & 0xff) << 8) |
        (Buffer[Offset + 3] & 0xff);
    }
    catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }
  
  public static final long swapInt64(long Value) {
    // Swaps each half and exchanges the halves. The 0xFFFFFFFFL mask stops a negative low half
    // from filling the upper 32 bits.
    return
      (((long)(swapUInt32((int)Value)) & 0xFFFFFFFFL) << 32) |
      ((long)(swapUInt32((int)(Value >>> 32))) & 0xFFFFFFFFL);
  }

  public static final long swapInt64(byte[] Value, int StartIndex) {
    // Reads eight bytes big-endian starting at StartIndex, high word first.
    return
      (((long)(swapUInt32(Value, StartIndex)) & 0xFFFFFFFFL) << 32) |
      ((long)(swapUInt32(Value, StartIndex + 4)) & 0xFFFFFFFFL);
  }

  /**
   * Returns the shortest big-endian form with at least one byte, e.g. 0x1234 gives {0x12, 0x34}
   * and 0 gives {0x00}. The comparisons are signed, so a negative Value takes the one-byte branch
   * and keeps only its low byte.
   */
  public static final byte[] swapSomeInt(int Value) {
    byte[] result = new byte[0];
    if (Value > 0xffffff) {
      byte[][] Resized = {result};
      setLength(Resized, 4);
      result = Resized[0];
      result[0] = (byte)((Value >>> 24) & 0xff);
      result[1] = (byte)((Value >>> 16) & 0xff);
      result[2] = (byte)((Value >>> 8) & 0xff);
      result[3] = (byte)(Value & 0xff);
    }
    else if (Value > 0xffff) {
      byte[][] Resized = {result};
      setLength(Resized, 3);
      result = Resized[0];
      result[0] = (byte)((Value >>> 16) & 0xff);
      result[1] = (byte)((Value >>> 8) & 0xff);
      result[2] = (byte)(Value & 0xff);
    }
    else if (Value > 0xff) {
      byte[][] Resized = {result};
      setLength(Resized, 2);
      result = Resized[0];
      result[0] = (byte)((Value >>> 8) & 0xff);
      result[1] = (byte)(Value & 0xff);
    }
    else {
      byte[][] Resized = {result};
      setLength(Resized, 1);
      result = Resized[0];
      result[0] = (byte)(Value & 0xff);
    }

    return result;
  }

  public static final byte[] rotateInteger(byte[] Value) {
    byte[] result = new byte[0];
    int Len = (Value != null) ? Value.length : 0;

    byte[][] Resized = {result};
    setLength(Resized, Len);
    result = Resized[0];

    // Copies the bytes in reverse order. A null input gives an empty result.
    for (int I = 0; I < Len; I++)
      result[I] = Value[Len - I - 1];

    return result;
  }

  public static final byte[] trimZeros(byte[] Value) {
    int Len = (Value != null) ? Value.length : 0;
    int StartIdx = 0;
    int I =0;

    while ((I < Len) && ((Value[I] & 0xff) == 0))
      I++;

    // An empty or all-zero input leaves StartIdx at Len, so the requested count is 0.
    StartIdx = I;

    return cloneArray(Value, StartIdx, Len - StartIdx);
  }

  public static final byte[] zeroArray(int Size) {
    byte[] result = new byte[0];
    byte[][] Resized = {result};
    setLength(Resized, Size);
    result = Resized[0];
    fillChar(result, Size, (byte)0, 0);
    return result;
  }
  
  public static final byte[] subArray(byte[] Arr, int Index, int Size) {
    try {
      byte[] result = new byte[0];
      if (Index < 0)
        throw new EObnoRixError("Array index is out of bounds");

      // Size is clipped to the bytes left after Index, e.g. length 10, Index 8, Size 5 gives 2
      // bytes. An Index at or past the end, or a negative Size, gives an empty array.
      int ActualSize = 
        (int)min((long)Size, 
                 (long)(((Arr != null) ? Arr.length : 0) - Index));

      byte[][] Resized = {result};
      if (ActualSize <= 0) {
        setLength(Resized, 0);
        result = Resized[0];
      }
      else {
        setLength(Resized, ActualSize);
        result = Resized[0];
        sbMove(Arr, Index, result, 0, ActualSize);
      }

      return result;
    }
    catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  public static final boolean strToDigest128(String DigestStr, TMessageDigest128 Digest) {
    if (((DigestStr != null) ? DigestStr.length() : 0) != 32)
      return false;

    String Value;
    int DValue;

    // Each word comes from 8 characters at 1-based position I*8+1 and is byte-swapped before it is
    // stored. If parsing fails, the method returns false, but words already stored stay in Digest.
    for (int I = 0; I < 4; I++) {
      Value = SBStrUtils.stringSubstring(DigestStr, (I << 3) + 1, 8);
      try {
      DValue = swapInt32(SBStrUtils.strToInt("$" + Value));
      switch (I) {
        case 0: Digest.A = DValue; break;
        case 1: Digest.B = DValue; break;
        case 2: Digest.C = DValue; break;
        case 3: Digest.D = DValue; break;
        }
      }
      catch (Throwable E) {
        return false;
      }
    }

    return true;
  }

  public static final boolean strToDigest160(String DigestStr, TMessageDigest160 Digest) {
    if (((DigestStr != null) ? DigestStr.length() : 0) != 40)
      return false;

    String Value;
    int DValue;

    for (int I = 0; I < 5; I++) {
      Value = SBStrUtils.stringSubstring(DigestStr, (I << 3) + 1, 8);
      try {
      DValue = swapInt32(SBStrUtils.strToInt("$" + Value));
      switch (I) {
        case 0: Digest.A = DValue; break;
        case 1: Digest.B = DValue; break;
        case 2: Digest.C = DValue; break;
        case 3: Digest.D = DValue; break;
        case 4: Digest.E = DValue; break;
        }
      }
      catch (Throwable E) {
        return false;
      }
    }

    return true;
  }

  public static final String digestToStr128(TMessageDigest128 Digest, boolean LowerCase) {
    String result = "";
    byte[] Buffer = digestToByteArray128(Digest);
    String Alphabet;

    if (LowerCase)
      Alphabet = "0123456789abcdef";
    else
      Alphabet = "0123456789ABCDEF";

    String[] Resized = {result};
    setLength(Resized, 32);
    result = Resized[0];

    for (int I = 0; I < 16; I++) {
      // Writes two characters per byte, high nibble first, at 1-based positions. For example, 0xA7
      // becomes "a7" in lower case.
      result = system.fpc_unicodestr_setchar(result, (I << 1) + 1, Alphabet.charAt(((Buffer[I] & 0xff) >>> 4) + 1 - 1));
      result = system.fpc_unicodestr_setchar(result, (I << 1) + 2, Alphabet.charAt((Buffer[I] & 0x0f) + 1 - 1));
    }

    return result;
  }

  public static final String digestToStr160(TMessageDigest160 Digest, boolean LowerCase) {
    String result = "";
    byte[] Buffer = digestToByteArray160(Digest);
    String Alphabet;

    if (LowerCase)
      Alphabet = "0123456789abcdef";
    else
      Alphabet = "0123456789ABCDEF";

    String[] Resized = {result};
    setLength(Resized, 40);
    result = Resized[0];

    for (int I = 0; I < 20; I++) {
      result = system.fpc_unicodestr_setchar(result, (I << 1) + 1, Alphabet.charAt(((Buffer[I] & 0xff) >>> 4) + 1 - 1));
      result = system.fpc_unicodestr_setchar(result, (I << 1) + 2, Alphabet.charAt((Buffer[I] & 0x0f) + 1 - 1));
    }

    return result;
  }

  public static final String digestToStr224(TMessageDigest224 Digest, boolean LowerCase) {
    String result = "";
    byte[] Buffer = digestToByteArray224(Digest);
    String Alphabet;

    if (LowerCase)
      Alphabet = "0123456789abcdef";
    else
      Alphabet = "0123456789ABCDEF";

    String[] Resized = {result};
    setLength(Resized, 56);
    result = Resized[0];

    for (int I = 0; I < 28; I++) {
      result = system.fpc_unicodestr_setchar(result, (I << 1) + 1, Alphabet.charAt(((Buffer[I] & 0xff) >>> 4) + 1 - 1));
      result = system.fpc_unicodestr_setchar(result, (I << 1) + 2, Alphabet.charAt((Buffer[I] & 0x0f) + 1 - 1));
    }

    return result;
  }
  
  public static final String digestToStr256(TMessageDigest256 Digest, boolean LowerCase) {
    String result = "";
    byte[] Buffer = digestToByteArray256(Digest);
    String Alphabet;

    if (LowerCase)
      Alphabet = "0123456789abcdef";
    else
      Alphabet = "0123456789ABCDEF";

    String[] Resized = {result};
    setLength(Resized, 64);
    result = Resized[0];

    for (int I = 0; I < 32; I++) {
      result = system.fpc_unicodestr_setchar(result, (I << 1) + 1, Alphabet.charAt(((Buffer[I] & 0xff) >>> 4) + 1 - 1));
      result = system.fpc_unicodestr_setchar(result, (I << 1) + 2, Alphabet.charAt((Buffer[I] & 0x0f) + 1 - 1));
    }

    return result;
  }

  public static final String digestToStr320(TMessageDigest320 Digest, boolean LowerCase) {
    String result = "";
    byte[] Buffer = digestToByteArray320(Digest);
    String Alphabet;

    if (LowerCase)
      Alphabet = "0123456789abcdef";
    else
      Alphabet = "0123456789ABCDEF";

    String[] Resized = {result};
    setLength(Resized, 80);
    result = Resized[0];

    for (int I = 0; I < 40; I++) {
      result = system.fpc_unicodestr_setchar(result, (I << 1) + 1, Alphabet.charAt(((Buffer[I] & 0xff) >>> 4) + 1 - 1));
      result = system.fpc_unicodestr_setchar(result, (I << 1) + 2, Alphabet.charAt((Buffer[I] & 0x0f) + 1 - 1));
    }

    return result;
  }

  public static final String digestToStr384(TMessageDigest384 Digest, boolean LowerCase) {
    String result = "";
    byte[] Buffer = digestToByteArray384(Digest);
    String Alphabet;

    if (LowerCase)
      Alphabet = "0123456789abcdef";
    else
      Alphabet = "0123456789ABCDEF";

    String[] Resized = {result};
    setLength(Resized, 96);
    result = Resized[0];

    for (int I = 0; I < 48; I++) {
      result = system.fpc_unicodestr_setchar(result, (I << 1) + 1, Alphabet.charAt(((Buffer[I] & 0xff) >>> 4) + 1 - 1));
      result = system.fpc_unicodestr_setchar(result, (I << 1) + 2, Alphabet.charAt((Buffer[I] & 0x0f) + 1 - 1));
    }

    return result;
  }

  public static final String digestToStr512(TMessageDigest512 Digest, boolean LowerCase) {
    String result = "";
    byte[] Buffer = digestToByteArray512(Digest);
    String Alphabet;

    if (LowerCase)
      Alphabet = "0123456789abcdef";
    else
      Alphabet = "0123456789ABCDEF";

    String[] Resized = {result};
    setLength(Resized, 128);
    result = Resized[0];

    for (int I = 0; I < 64; I++) {
      result = system.fpc_unicodestr_setchar(result, (I << 1) + 1, Alphabet.charAt(((Buffer[I] & 0xff) >>> 4) + 1 - 1));
      result = system.fpc_unicodestr_setchar(result, (I << 1) + 2, Alphabet.charAt((Buffer[I] & 0x0f) + 1 - 1));
    }

    return result;
  }

  public static final String beautifyBinaryString(String Str, char Separator) {
    String result = "";
    int pl;

    // Input of odd length is returned unchanged. Even input becomes pairs joined by Separator,
    // e.g. "A1B2C3" with ':' gives "A1:B2:C3", which is 3*6/2-1 = 8 characters.
    if ((((Str != null) ? Str.length() : 0) % 2) != 0)
      result = Str;
    else {
      pl = ((Str != null) ? Str.length() : 0) >>> 1;
      String[] Resized = {result};
      setLength(Resized, (3 * ((Str != null) ? Str.length() : 0) >>> 1) - 1);
      result = Resized[0];

      for (int I = 0; I < pl; I++) {
        result = system.fpc_unicodestr_setchar(result, 3 * I + 1, Str.charAt((I << 1) + 1 - 1));
        result = system.fpc_unicodestr_setchar(result, (3 * I + 1) + 1, Str.charAt(((I << 1) + 1) + 1 - 1));
        if ((pl - 1) > I)
          result = system.fpc_unicodestr_setchar(result, (3 * I + 1) + 2, Separator);
      }
    }

    return result;
  }
  
  // the int overloads compare their arguments as unsigned values
  public static final int min(final int A, final int B) {
    int result;
    // Because the comparison is unsigned, min(-1, 5) returns 5 (-1 is 0xFFFFFFFF), and max(-1, 5)
    // returns -1.
    if (Integer.compareUnsigned(B, A) <= 0)
      result = B;
    else
      result = A;
    return result;    
  }

  /**
   * The long overloads compare as signed values.
   */
  public static final long min(final long A, final long B) {
    long result;
    if (B <= A)
      result = B;
    else
      result = A;
    return result;    
  }
  
  public static final int max(final int A, final int B) {
    int result;
    if (Integer.compareUnsigned(B, A) >= 0)
      result = B;
    else
      result = A;
    return result;    
  }

  public static final long max(final long A, final long B) {
    long result;
    if (B >= A)
      result = B;
    else
      result = A;
    return result;    
  }

  /**
   * Returns the bit length of the big-endian number in Buffer[Index..Index+Size). Size is clipped
   * to the bytes available. For example, 00 01 80 gives (3-1-1)*8 + 1 = 9.
   */
  public static final int bufferBitCount(byte[] Buffer, int Index, int Size) {
    int I, result;
    short Bt;

    if (Size > 0) {
      if (((Buffer != null) ? Buffer.length : 0) - Index < Size)
        Size = ((Buffer != null) ? Buffer.length : 0) - Index;

      I = 0;
      // Stops at the last byte even if it is zero, so an all-zero buffer yields 0.
      while ((I < Size - 1) && ((Buffer[Index + I] & 0xff) == 0))
        I++;

      Bt = (short)(Buffer[Index + I] & 0xff);
      result = (Size - I - 1) << 3;

      while (Bt > 0) {
        result++;
        Bt = (short)(Bt >>> 1);
      }
    }
    else
      result = 0;

    return result;
  }

  public static final void pointerToLInt(TLInt[] B, byte[] ByteBuf) {
    pointerToLInt(B, ByteBuf, 0, (ByteBuf != null) ? ByteBuf.length : 0);
  }

  public static final void pointerToLInt(TLInt[] B1, byte[] ByteBuf, int Size) {
    try {
      char[] ST = new char[0];

      // At most 768 four-byte words are accepted, so Size from 3076 upward is rejected.
      if (Size >>> 2 > 768)
        throw new EElMathException("Number too large");

      TLInt[] Created = new TLInt[1];
      SBMath.lCreate(Created);
      B1[0] = Created[0];
      B1[0].Length = Size >>> 2;

      // leading zero bytes are skipped
      int I;
      for (I = 0; I < Size; I++) {
        if ((ByteBuf[I] & 0xff) != 0)
          break;
      }

      char[][] Resized = {ST};
      // Additive operators bind tighter than shifts, so this length is (Size - I) * 2: two hex
      // characters per byte that remains after the leading zeros.
      setLength(Resized, Size - I << 1);
      ST = Resized[0];
      int SI = I;
      for (; I < Size; I++) {
        // The high nibble goes first, so the string reads big-endian, e.g. 00 00 1F yields two
        // characters for the single byte 1F.
        ST[(I - SI << 1)] = (char)(HexSyms[(ByteBuf[I] & 0xff) >>> 4] & 0xff);
        ST[(I - SI << 1) + 1] = (char)(HexSyms[ByteBuf[I] & 0x0f] & 0xff);
      }

      SBMath.lInit(B1, new String(ST));
    }
    catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  /**
   * Copies Count bytes from StartIndex into a fresh buffer, then converts that buffer as a whole.
   */
  public static final void pointerToLInt(TLInt[] B1, byte[] ByteBuf, int StartIndex, int Count) {
    byte[] TmpBuf = new byte[0];
    byte[][] Resized = {TmpBuf};
    setLength(Resized, Count);
    TmpBuf = Resized[0];
    sbMove(ByteBuf, StartIndex, TmpBuf, 0, Count);
    pointerToLInt(B1, TmpBuf, ((TmpBuf != null) ? TmpBuf.length : 0));
  }

  static byte[] HexSyms = new byte[16];
}
