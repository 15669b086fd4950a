package ObnoRix.Base;

import java.io.UnsupportedEncodingException;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.system;

final public class SBUtils {

  public final static byte[] byteArrayToJByteArray(byte[] A, int Start, int Count) {
    byte[] result = new byte[0];
    byte[][] Result_sb = new byte[1][];
    system.fpc_initialize_array_dynarr(Result_sb,0);
    Result_sb[0] = result;
    SBUtils.setLength(Result_sb, Count, false);
    result = Result_sb[0];
    // System.arraycopy throws if A is null or if Start and Count reach outside A.
    System.arraycopy(A,Start,result,0,Count);
    return result;
  }

  /**
   * Returns A itself, not a copy, so writes to the result are visible through A.
   */
  public final static byte[] byteArrayToJByteArray(byte[] A) {
    byte[] result = A;
    return result;
  }

  public final static byte[] getByteArrayFromByte(byte b) {
    short Value = (short)(b & 0xFF & 0xFF);
    byte[] result = new byte[0];
    byte[][] Result_sb = new byte[1][];
    system.fpc_initialize_array_dynarr(Result_sb,0);
    Result_sb[0] = result;
    SBUtils.setLength(Result_sb, 1);
    result = Result_sb[0];
    result[0] = ((byte)(( Value) & 0xff));
    return result;
  }

  public final static void getByteArrayFromByte(byte b, byte[] Dest, int Position) throws EObnoRixError {
    short Value = (short)(b & 0xFF & 0xFF);
    // A null Dest counts as length 0, so for any Position of 0 or more it fails this check instead
    // of being dereferenced.
    if ( ( ( Dest != null ) ? Dest.length : 0 ) < ( Position + 1 ) ) {
      throw new EObnoRixError("Array index is out of bounds");
    }
    Dest[Position] = ((byte)(( Value) & 0xff));
  }

  /**
   * Masking with 0xFFFF keeps Value in 0..65535 whatever the sign of s; 0x1234 is stored as {0x34,
   * 0x12}.
   */
  public final static byte[] getByteArrayFromWordLE(short s) {
    int Value = (int)(s & 0xFFFF & 0xFFFF);
    byte[] result = new byte[0];
    byte[][] Result_sb = new byte[1][];
    system.fpc_initialize_array_dynarr(Result_sb,0);
    Result_sb[0] = result;
    SBUtils.setLength(Result_sb, 2);
    result = Result_sb[0];
    result[0] = ((byte)(( Value & 0xFF & 0xFFFF) & 0xff));
    result[1] = ((byte)((( Value >>> 8)) & 0xff));
    return result;
  }

  public final static void getByteArrayFromWordLE(short s, byte[] Dest, int Position) throws EObnoRixError {
    int Value = (int)(s & 0xFFFF & 0xFFFF);
    if ( ( ( Dest != null ) ? Dest.length : 0 ) < ( Position + 2 ) ) {
      throw new EObnoRixError("Array index is out of bounds");
    }
    Dest[Position] = ((byte)(( Value & 0xFF & 0xFFFF) & 0xff));
    Dest[ ( Position + 1 ) ] = ((byte)((( Value >>> 8)) & 0xff));
  }

  /**
   * 0x1234 is stored as {0x12, 0x34}.
   */
  public final static byte[] getByteArrayFromWordBE(short s) {
    int Value = (int)(s & 0xFFFF & 0xFFFF);
    byte[] result = new byte[0];
    byte[][] Result_sb = new byte[1][];
    system.fpc_initialize_array_dynarr(Result_sb,0);
    Result_sb[0] = result;
    SBUtils.setLength(Result_sb, 2);
    result = Result_sb[0];
    result[0] = ((byte)((( Value >>> 8)) & 0xff));
    result[1] = ((byte)(( Value & 0xFF & 0xFFFF) & 0xff));
    return result;
  }

  public final static void getByteArrayFromWordBE(short s, byte[] Dest, int Position) throws EObnoRixError {
    int Value = (int)(s & 0xFFFF & 0xFFFF);
    if ( ( ( Dest != null ) ? Dest.length : 0 ) < ( Position + 2 ) ) {
      throw new EObnoRixError("Array index is out of bounds");
    }
    Dest[Position] = ((byte)((( Value >>> 8)) & 0xff));
    Dest[ ( Position + 1 ) ] = ((byte)(( Value & 0xFF & 0xFFFF) & 0xff));
  }

  /**
   * 0x12345678 is stored as {0x78, 0x56, 0x34, 0x12}.
   */
  public final static byte[] getByteArrayFromDWordLE(int Value) {
    byte[] result = new byte[0];
    byte[][] Result_sb = new byte[1][];
    system.fpc_initialize_array_dynarr(Result_sb,0);
    Result_sb[0] = result;
    SBUtils.setLength(Result_sb, 4);
    result = Result_sb[0];
    result[3] = ((byte)((( Value >>> 24)) & 0xff));
    result[2] = ((byte)((( Value >>> 16)) & 0xff));
    result[1] = ((byte)((( Value >>> 8)) & 0xff));
    result[0] = ((byte)((( Value)) & 0xff));
    return result;
  }
  public final static void getByteArrayFromDWordLE(int Value, byte[] Dest, int Position) {
    try {
      if ( ( ( Dest != null ) ? Dest.length : 0 ) < ( Position + 4 ) ) {
        throw new EObnoRixError("Array index is out of bounds");
      }
      Dest[Position + 3] = ((byte)((( Value  >>> 24)) & 0xff));
      Dest[Position + 2] = ((byte)((( Value  >>> 16)) & 0xff));
      Dest[Position + 1] = ((byte)((( Value  >>> 8)) & 0xff));
      Dest[Position] = ((byte)((( Value)) & 0xff));
    }
    catch(Throwable p) {
      throw rethrow$(p);
    }
  }

  /**
   * 0x12345678 is stored as {0x12, 0x34, 0x56, 0x78}.
   */
  public final static byte[] getByteArrayFromDWordBE(int Value) {
    byte[] result = new byte[0];
    byte[][] Result_sb = new byte[1][];
    system.fpc_initialize_array_dynarr(Result_sb,0);
    Result_sb[0] = result;
    SBUtils.setLength(Result_sb, 4);
    result = Result_sb[0];
    result[0] = ((byte)((( Value >>> 24)) & 0xff));
    result[1] = ((byte)((( Value >>> 16)) & 0xff));
    result[2] = ((byte)((( Value >>> 8)) & 0xff));
    result[3] = ((byte)((( Value)) & 0xff));
    return result;
  }

  public final static void getByteArrayFromDWordBE(int Value, byte[] Dest, int Position) throws EObnoRixError {
    if ( ( ( Dest != null ) ? Dest.length : 0 ) < ( Position + 4 ) ) {
      throw new EObnoRixError("Array index is out of bounds");
    }
    Dest[Position] = ((byte)((( Value  >>> 24)) & 0xff));
    Dest[Position + 1] = ((byte)((( Value  >>> 16)) & 0xff));
    Dest[Position + 2] = ((byte)((( Value  >>> 8)) & 0xff));
    Dest[ ( Position + 3 ) ] = ((byte)((( Value)) & 0xff));
  }

  /**
   * The least significant byte goes first; 0x0102030405060708 is stored as 08 07 06 05 04 03 02
   * 01.
   */
  public final static byte[] getByteArrayFromInt64LE(long Value) {
    byte[] result = new byte[0];
    byte[][] Result_sb = new byte[1][];
    system.fpc_initialize_array_dynarr(Result_sb,0);
    Result_sb[0] = result;
    SBUtils.setLength(Result_sb, 8);
    result = Result_sb[0];
    result[7] = ((byte)(((int)(Value >>> 56)) & 0xff));
    result[6] = ((byte)(((int)(Value >>> 48)) & 0xff));
    result[5] = ((byte)(((int)(Value >>> 40)) & 0xff));
    result[4] = ((byte)(((int)(Value >>> 32)) & 0xff));
    result[3] = ((byte)(((int)(Value >>> 24)) & 0xff));
    result[2] = ((byte)(((int)(Value >>> 16)) & 0xff));
    result[1] = ((byte)(((int)(Value >>> 8)) & 0xff));
    result[0] = ((byte)(((int)((Value))) & 0xff));
    return result;
  }

  public final static void getByteArrayFromInt64LE(long Value, byte[] Dest, int Position) {
    try {
      if ( ( ( Dest != null ) ? Dest.length : 0 ) < ( Position + 8 ) ) {
        throw new EObnoRixError("Array index is out of bounds");
      }
      Dest[Position + 7] = ((byte)(((int)(Value >>> 56) & 0xFF)));
      Dest[Position + 6] = ((byte)(((int)(Value >>> 48) & 0xFF)));
      Dest[Position + 5] = ((byte)(((int)(Value >>> 40) & 0xFF)));
      Dest[Position + 4] = ((byte)(((int)(Value >>> 32) & 0xFF)));
      Dest[Position + 3] = ((byte)(((int)(Value >>> 24) & 0xFF)));
      Dest[Position + 2] = ((byte)(((int)(Value >>> 16) & 0xFF)));
      Dest[Position + 1] = ((byte)(((int)(Value >>> 8) & 0xFF)));
      Dest[Position] = ((byte)(((int)(Value) & 0xFF)));
    }
    catch(Throwable p) {
      throw rethrow$(p);
    }
  }

  /**
   * The most significant byte goes first; 0x0102030405060708 is stored as 01 02 ... 08.
   */
  public final static byte[] getByteArrayFromInt64BE(long Value) {
    byte[] result = new byte[0];
    byte[][] Result_sb = new byte[1][];
    system.fpc_initialize_array_dynarr(Result_sb,0);
    Result_sb[0] = result;
    SBUtils.setLength(Result_sb, 8);
    result = Result_sb[0];
    result[0] = ((byte)(((int)(Value >>> 56)) & 0xff));
    result[1] = ((byte)(((int)(Value >>> 48)) & 0xff));
    result[2] = ((byte)(((int)(Value >>> 40)) & 0xff));
    result[3] = ((byte)(((int)(Value >>> 32)) & 0xff));
    result[4] = ((byte)(((int)(Value >>> 24)) & 0xff));
    result[5] = ((byte)(((int)(Value >>> 16)) & 0xff));
    result[6] = ((byte)(((int)(Value >>> 8)) & 0xff));
    result[7] = ((byte)(((int)((Value))) & 0xff));
    return result;
  }

  public final static void getByteArrayFromInt64BE(long Value, byte[] Dest, int Position) {
    try {
      if ( ( ( Dest != null ) ? Dest.length : 0 ) < ( Position + 8 ) ) {
        throw new EObnoRixError("Array index is out of bounds");
      }
      Dest[Position] = ((byte)(((int)(Value >>> 56) & 0xFF)));
      Dest[Position + 1] = ((byte)(((int)(Value >>> 48) & 0xFF)));
      Dest[Position + 2] = ((byte)(((int)(Value >>> 40) & 0xFF)));
      Dest[Position + 3] = ((byte)(((int)(Value >>> 32) & 0xFF)));
      Dest[Position + 4] = ((byte)(((int)(Value >>> 24) & 0xFF)));
      Dest[Position + 5] = ((byte)(((int)(Value >>> 16) & 0xFF)));
      Dest[Position + 6] = ((byte)(((int)(Value >>> 8) & 0xFF)));
      Dest[Position + 7] = ((byte)(((int)(Value) & 0xFF)));
    }
    catch(Throwable p) {
      throw rethrow$(p);
    }
  }

  /**
   * Unlike the writers, the readers also reject a negative Position. {0x34, 0x12} gives 0x1234,
   * and values above 0x7FFF come back negative, so mask with 0xFFFF for the unsigned value.
   */
  public final static short getWordLEFromByteArray(final byte[] Source, int Position) throws EObnoRixError {
    if ( ( Position < 0 ) || ( ( ( Source != null ) ? Source.length : 0 ) < ( Position + 2 ) ) ) {
      throw new EObnoRixError("Array index is out of bounds");
    }
    return (short)(( ( ( Source[Position + 1] & 0xFF ) << 8 ) | ( Source[Position] & 0xFF ) ) & 0xffff);
  }

  public final static short getWordBEFromByteArray(final byte[] Source, final int Position) throws EObnoRixError {
    if ( ( Position < 0 ) || ( ( ( Source != null ) ? Source.length : 0 ) < ( Position + 2 ) ) ) {
      throw new EObnoRixError("Array index is out of bounds");
    }
    // {0x12, 0x34} gives 0x1234.
    return (short) ((((Source[Position + 1] & 0xFF) | ((Source[Position] & 0xFF) << 8)) & 0xffff));
  }
  public final static int getDWordLEFromByteArray(byte[] Source, int Position) {
    try {
      if ( ( Position < 0 ) || ( ( ( Source != null ) ? Source.length : 0 ) < ( Position + 4 ) ) ) {
                throw new EObnoRixError("Array index is out of bounds");
              }
      // The operands are ORed out of order, but OR does not depend on order. {0x78, 0x56, 0x34,
      // 0x12} gives 0x12345678, and a top byte of 0x80 or more gives a negative int.
      return ( ( Source[Position + 1] & 0xFF ) << 8 ) | ( Source[Position] & 0xFF ) | ( ( Source[Position + 2] & 0xFF ) << 16 ) | ( ( Source[ Position + 3 ] & 0xFF ) << 24 );
    }
    catch(Throwable p) {
      throw rethrow$(p);
    }
  }

  public final static int getDWordBEFromByteArray(byte[] Source, int Position) throws EObnoRixError {
    if ( ( Position < 0 ) || ( ( ( Source != null ) ? Source.length : 0 ) < ( Position + 4 ) ) ) {
      throw new EObnoRixError("Array index is out of bounds");
    }
    // Big-endian counterpart: {0x12, 0x34, 0x56, 0x78} gives 0x12345678. The result is signed, as
    // in the little-endian reader.
    return ( ( Source[Position + 2] & 0xFF ) << 8 ) | ( Source[ ( Position + 3 ) ] & 0xFF ) | ( ( Source[Position + 1] & 0xFF ) << 16 ) | ( ( Source[Position] & 0xFF ) << 24 );
  }

  public final static long getInt64LEFromByteArray(final byte[] Source, int Position) throws EObnoRixError {
    if ( ( Position < 0 ) || ( ( ( Source != null ) ? Source.length : 0 ) < ( Position + 8 ) ) ) {
      throw new EObnoRixError("Array index is out of bounds");
    }
    // Each 4-byte half is built as an int and masked with 0xFFFFFFFFL before widening. Without the
    // mask, a byte of 0x80 or more at Position+3 would sign-extend and set all upper 32 bits,
    // corrupting the high half when the two are added.
    return (((long)((Source[Position + 1] & 0xFF) << 8 | (Source[Position] & 0xFF) | (Source[Position + 2] & 0xFF) << 16 | (Source[Position + 3] & 0xFF) << 24)) & 0xFFFFFFFFL) + ((((long)((Source[Position + 5] & 0xFF) << 8 | (Source[Position + 4] & 0xFF) | (Source[Position + 6] & 0xFF) << 16 | (Source[Position + 7] & 0xFF) << 24)) & 0xFFFFFFFFL) << 32);
  }

  public final static long getInt64BEFromByteArray(byte[] Source, int Position) {
    try {
      if ( ( Position < 0 ) || ( ( ( Source != null ) ? Source.length : 0 ) < ( Position + 8 ) ) ) {
              throw new EObnoRixError("Array index is out of bounds");
            }
      // Same split as the little-endian reader, with the halves swapped. Bytes 01 02 03 04 05 06
      // 07 08 give 0x0102030405060708; the mask keeps a high bit in byte Position+4 out of the
      // upper word.
      return (((long)((Source[Position + 6] & 0xFF) << 8 | (Source[Position + 7] & 0xFF) | (Source[Position + 5] & 0xFF) << 16 | (Source[Position + 4] & 0xFF) << 24)) & 0xFFFFFFFFL) + ((((long)((Source[Position + 2] & 0xFF) << 8 | (Source[Position + 3] & 0xFF) | (Source[Position + 1] & 0xFF) << 16 | (Source[Position] & 0xFF) << 24)) & 0xFFFFFFFFL) << 32);
    }
    catch(Throwable p) {
      throw rethrow$(p);
    }
  }

  public final static AnsistringClass emptyAnsiString() {
    AnsistringClass result = null;
    AnsistringClass[] result_sb = new AnsistringClass[1];
    system.fpc_initialize_array_ansistring(result_sb,0);
    result_sb[0] = result;
    SBUtils.setLength(result_sb, 0);
    result = result_sb[0];
    return result;
  }

  /**
   * Decodes the whole array as UTF-16LE; a null Value is passed with a count of 0.
   */
  public final static String wideStringOf(final byte[] Value) {
    final String result;
    result = getStringUTF16LE(Value, 0, ( ( Value != null ) ? Value.length : 0 ));
    return result;
  }

  public final static byte[] wideBytesOf(String Value) throws UnsupportedEncodingException {
    byte[] result1;
    result1 = getBytesUTF16LEStr( Value );
    return result1;
  }

  /**
   * Null and empty input take the same branch.
   */
  public final static byte[] cloneArray(byte[] Arr) {
    byte[] result = new byte[0];
    if ( ( ( Arr != null ) ? Arr.length : 0 ) != 0 ) {
      byte[][] Result_sb = new byte[1][];
      system.fpc_initialize_array_dynarr(Result_sb,0);
      Result_sb[0] = result;
      SBUtils.setLength(Result_sb, ( ( Arr != null ) ? Arr.length : 0 ));
      result = Result_sb[0];
      if ( ( ( Arr != null ) ? Arr.length : 0 ) > 0 ) {
        SBUtils.sbMove(Arr, 0, result, 0, ( ( Arr != null ) ? Arr.length : 0 ));
      }
    } else {
      byte[][] Result_sb = new byte[1][];
      system.fpc_initialize_array_dynarr(Result_sb,0);
      Result_sb[0] = result;
      SBUtils.setLength(Result_sb, 0);
      result = Result_sb[0];
    }
    return result;
  }

  /**
   * Count is clipped to what remains after StartIndex. With length 10, StartIndex 8 and Count 5,
   * two bytes are copied. A Count of 0 returns an empty array without checking StartIndex at all.
   */
  public final static /*overload*/ byte[] cloneArray(byte[] Arr, int StartIndex, int Count) {
    try {
      byte[] result = new byte[0];
      if ( Count != 0 ) {
        // StartIndex equal to the length passes and clips Count to 0. A null Arr is treated as
        // length 0, so only StartIndex 0 gets through.
        if ( ( StartIndex < 0 ) || ( ( ( Arr != null ) ? Arr.length : 0 ) < StartIndex ) ) {
                throw new EObnoRixError("Array index is out of bounds");
              }
        if ( ( ( Arr != null ) ? Arr.length : 0 ) - StartIndex < Count ) {
                Count = ( ( Arr != null ) ? Arr.length : 0 ) - StartIndex;
              }
        byte[][] Result_sb = new byte[1][];
        system.fpc_initialize_array_dynarr(Result_sb,0);
        Result_sb[0] = result;
        SBUtils.setLength(Result_sb, Count);
        result = Result_sb[0];
        if ( Count > 0 ) {
                SBUtils.sbMove(Arr, StartIndex, result, 0, Count);
              }
      } else {
        byte[][] Result_sb = new byte[1][];
        system.fpc_initialize_array_dynarr(Result_sb,0);
        Result_sb[0] = result;
        SBUtils.setLength(Result_sb, 0);
        result = Result_sb[0];
      }
      return result;
    }
    catch(Throwable p) {
      throw rethrow$(p);
    }
  }

  /**
   * Arr itself must not be null; a null Arr.Data is handled like an empty one.
   */
  public final static /*overload*/ byte[] cloneArray(TByteArrayConst Arr) {
    byte[] result = new byte[0];
    if (((Arr.Data != null) ? Arr.Data.length : 0) != 0) {
      byte[][] Result_sb = new byte[1][];
      system.fpc_initialize_array_dynarr(Result_sb,0);
      Result_sb[0] = result;
      SBUtils.setLength(Result_sb, (Arr.Data != null) ? Arr.Data.length : 0);
      result = Result_sb[0];
      if (((Arr.Data != null) ? Arr.Data.length : 0) > 0) {
                SBUtils.sbMove(Arr.Data, 0, result, 0, (Arr.Data != null) ? Arr.Data.length : 0);
              }
    } else {
      byte[][] Result_sb = new byte[1][];
      system.fpc_initialize_array_dynarr(Result_sb,0);
      Result_sb[0] = result;
      SBUtils.setLength(Result_sb, 0);
      result = Result_sb[0];
    }
    return result;
  }

  public final static /*overload*/ int[] cloneArray(int[] Arr) {
    int[] result = new int[0];
    int[][] Result_sb = new int[1][];
    system.fpc_initialize_array_dynarr(Result_sb,0);
    Result_sb[0] = result;
    SBUtils.setLength(Result_sb, ( Arr != null ) ? Arr.length : 0);
    result = Result_sb[0];
    // The loop is bounded by result's length, which comes from Arr's length, so Arr is never read
    // past its end.
    for ( int Index = 0, stop = ( ( result != null ) ? result.length : 0 ) - 1; Index <= stop; Index++ ) {
      result[Index] = (int)(Arr[Index]);
    }
    return result;
  }

  /**
   * Differs from the one-argument overload only in passing false to setLength.
   */
  public final static /*overload*/ int[] cloneArray(int[] Arr, boolean Stub) {
    int[] result = new int[0];
    int[][] Result_sb = new int[1][];
    system.fpc_initialize_array_dynarr(Result_sb,0);
    Result_sb[0] = result;
    SBUtils.setLength(Result_sb, ( Arr != null ) ? Arr.length : 0, false);
    result = Result_sb[0];
    for ( int Index = 0, stop = ( ( result != null ) ? result.length : 0 ) - 1; Index <= stop; Index++ ) {
      result[Index] = (int)(Arr[Index]);
    }
    return result;
  }

  /**
   * Only the references are copied. Strings are immutable, so this still gives an independent
   * array.
   */
  public final static /*overload*/ String[] cloneArray(String[] Arr) {
    String[] result = new String[0];
    system.fpc_initialize_array_unicodestring(result,0);
    String[][] Result_sb = new String[1][];
    system.fpc_initialize_array_dynarr(Result_sb,0);
    Result_sb[0] = result;
    SBUtils.setLength(Result_sb, ( Arr != null ) ? Arr.length : 0);
    result = Result_sb[0];
    for ( int Index = 0, stop = ( ( result != null ) ? result.length : 0 ) - 1; Index <= stop; Index++ ) {
      result[Index] = Arr[Index];
    }
    return result;
  }

  /**
   * An empty or null Substr matches any Buffer, including a null one. The length check comes first
   * so that the start offset BufferLen - SubstrLen is never negative.
   */
  public final static boolean arrayEndsWith(final byte[] Buffer, final byte[] Substr) {
    boolean result = false;
    final int BufferLen = ( Buffer != null ) ? Buffer.length : 0;
    final int SubstrLen = ( Substr != null ) ? Substr.length : 0;
    if ( BufferLen < SubstrLen ) {
      result = false;
    } else {
      if ( SubstrLen <= 0 ) {
        result = true;
        return result;
      }
      // With a Buffer of 5 bytes and a Substr of 2, the comparison starts at index 3.
      result = SBUtils.compareMem(Buffer, BufferLen - SubstrLen, Substr, 0, SubstrLen);
    }
    return result;
  }
  public final static int swapInt32(int value)
{
// Reverses byte order, so 0x11223344 becomes 0x44332211. The middle terms need their masks because
// the shifts drag neighbouring bytes along; >>> 24 fills with zeros, so the last term needs no
// mask.
return ( value << 24 ) | ( ( value << 8 ) & 0x00FF0000 ) | ( ( value >>> 8 ) & 0x0000FF00 ) | ( value >>> 24 );
}

/**
 * Buffer is a one-element holder so that a resized array reaches the caller. It is resized only
 * when its length is not exactly 2, and the value is stored big-endian: 0x1234 gives {0x12, 0x34}.
 */
public final static void swapUInt16(short s, byte[][] Buffer) {
  int Value = (int)(s & 0xFFFF & 0xFFFF);
  if ( ( ( Buffer[0] != null ) ? Buffer[0].length : 0 ) != 2 ) {
    byte[][] Buffer_sb = new byte[1][];
    system.fpc_initialize_array_dynarr(Buffer_sb,0);
    Buffer_sb[0] = Buffer[0];
    SBUtils.setLength(Buffer_sb, 2);
    Buffer[0] = Buffer_sb[0];
  }
  int b1 = (Value >>> 8) & 0xFF;
  int b2 = Value & 0xFF;
  Buffer[0][0] = (byte)b1;
  Buffer[0][1] = (byte)b2;
}

/**
 * Writes big-endian at Index[0] without growing Buffer, then advances Index[0] by 2 so that
 * successive calls fill consecutive slots.
 */
public final static void swapUInt16(short s, byte[][] Buffer, int[] Index) {
  try {
    int Value = (int)(s & 0xFFFF & 0xFFFF);
    if ( ( Index[0] < 0 ) || ( ( ( Buffer[0] != null ) ? Buffer[0].length : 0 ) < ( Index[0] + 2 ) ) ) {
  throw new EObnoRixError("Array index is out of bounds");
}
Buffer[0][Index[0]] = ((byte)(( Value >>> 8) & 0xff));
Buffer[0][ ( Index[0] + 1 ) ] = ((byte)(( Value) & 0xff));
Index[0] = Index[0] + 2;
  }
  catch(Throwable p) {
    throw rethrow$(p);
  }
}

/**
 * Reads a big-endian 16-bit value at Offset, so {0x12, 0x34} gives 0x1234. Results above 0x7FFF
 * come back as negative shorts.
 */
public final static /*overload*/ short swapUInt16(byte[] Buffer, int Offset) {
  try {
    // unsigned comparison of Offset + 2 against the buffer length
    if ( ( ( Offset + 2 ) ^ 0x80000000 ) > ( ( ( Buffer != null ) ? Buffer.length : 0 ) ^ 0x80000000 ) ) {
      // Offset + 2 can overflow to a negative int for Offset near Integer.MAX_VALUE; compared
      // unsigned it counts as huge and is rejected here.
      throw new EObnoRixError(SBStrUtils.format("Cannot get 2 bytes at offset %d (buffer size is %d)", new java.lang.Object[]{(java.lang.Object)Offset,(java.lang.Object)( ( ( Buffer != null ) ? Buffer.length : 0 ))}));
    }
    return (short)((( (Buffer[Offset] & 0xFF) << 8 ) | (Buffer[Offset + 1] & 0xFF)) & 0xffff);
  }
  catch(Throwable p) {
    throw rethrow$(p);
  }
}
}
