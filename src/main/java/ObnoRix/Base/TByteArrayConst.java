/*
 * Holds bytes in Data and converts them to and from strings, chars, single bytes and byte arrays,
 * with static plus overloads that concatenate. Each char is narrowed to one byte by keeping its
 * low eight bits. The mixed plus overloads first turn the non-record side into a record with
 * assign, then delegate to the record-to-record plus. Results pass through fpcDeepCopy, which
 * shares the Data reference instead of copying the bytes.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;
import org.freepascal.rtl.system;

public final class TByteArrayConst extends FpcBaseRecordType
{
  public byte[] Data;
  public final int length()
  {
    int result;
    // A null Data counts as length 0, so a record that was never initialized reads as empty
    // instead of throwing.
    result = Data!= null?Data.length:0;
    return result;
  }

  final byte get_Byte(int index)
  {
    return (byte)(Data[index] & 255 & 0xFF);
  }
  
  final void set_Byte(int index, byte b)
  {
    short value = (short)(b & 255 & 0xFF);
    Data[index] = (byte)(value & 0xFF);
  }

  final char get_Char(int index)
  {
    char result = 0;
    // Masking with 255 widens the byte without a sign, so a stored 0xE9 (-23 as a Java byte) reads
    // back as char 233.
    result = (char)(Data[index] & 255 & 0xFF);
    return result;
  }
  
  final void set_Char(int index, char value)
  {
    // Only the low eight bits survive, so a char above 255 is truncated; for example 0x263A is
    // stored as 0x3A.
    Data[index] = (byte)(value & 255);
  }

  final byte get_AnsiChar(int index)
  {
    return (byte)(Data[index] & 255 & 0xFF);
  }

  final void set_AnsiChar(int index, byte b)
  {
    int value = (int)(b & 255 & 0xFF);
    Data[index] = (byte)(value & 0xFF);
  }
  
  public static TByteArrayConst assign(String Value)
  {
    TByteArrayConst result = new TByteArrayConst();
    int LenSrc = 0;
    int i = 0;
    LenSrc = Value!= null?Value.length():0;
    // A null or empty string gives a zero-length Data, never a null one.
    if (LenSrc <= 0)
    {
      // SBUtils.setLength resizes the array held in slot 0 of a one-element holder; the possibly
      // new array is then written back into result.Data.
      byte[][] _zero_arr_result_Data = new byte[1][];
      system.fpc_initialize_array_dynarr(_zero_arr_result_Data,0);
      _zero_arr_result_Data[0] = result.Data;
      SBUtils.setLength(_zero_arr_result_Data, 0);
      result.Data = _zero_arr_result_Data[0];
    }
    else
    {
      byte[][] _arr_dyn1_result_Data = new byte[1][];
      system.fpc_initialize_array_dynarr(_arr_dyn1_result_Data,0);
      _arr_dyn1_result_Data[0] = result.Data;
      SBUtils.setLength(_arr_dyn1_result_Data, LenSrc);
      result.Data = _arr_dyn1_result_Data[0];
      // The loop fills from the last index down to 0. For "AB", LenSrc is 2: index 1 gets 'B',
      // then index 0 gets 'A'.
      i = LenSrc;
      if (--i >= 0)
      {
        i++;
        do
        {
          i--;
          result.Data[i] = (byte)Value.charAt(i+1-1);
        }
        while (!(i <= 0));
      }
    }
    return result;
  }
  
  public static TByteArrayConst assign(byte b)
  {
    TByteArrayConst result = new TByteArrayConst();
    // The mask keeps the byte's bit pattern unchanged while it passes through a short.
    short Value = (short)(b & 255 & 0xFF);
    byte[][] _arr_dyn2_result_Data = new byte[1][];
    system.fpc_initialize_array_dynarr(_arr_dyn2_result_Data,0);
    _arr_dyn2_result_Data[0] = result.Data;
    SBUtils.setLength(_arr_dyn2_result_Data, 1);
    result.Data = _arr_dyn2_result_Data[0];
    result.Data[0] = (byte)(Value & 0xFF);
    return result;
  }
  
  public static TByteArrayConst assign(char Value)
  {
    TByteArrayConst result = new TByteArrayConst();
    byte[][] _arr_dyn3_result_Data = new byte[1][];
    system.fpc_initialize_array_dynarr(_arr_dyn3_result_Data,0);
    _arr_dyn3_result_Data[0] = result.Data;
    SBUtils.setLength(_arr_dyn3_result_Data, 1);
    result.Data = _arr_dyn3_result_Data[0];
    result.Data[0] = (byte)(Value & 255);
    return result;
  }
  
  public static byte[] assign(TByteArrayConst tbac)
  {
    TByteArrayConst Value = new TByteArrayConst();
    // fpcDeepCopy only shares the reference, so Value.Data is tbac.Data itself. A null or empty
    // array yields SBUtils.emptyArray() instead of null.
    tbac.fpcDeepCopy(Value);
    byte[] result;
    result = (Value.Data!= null?Value.Data.length:0) == 0? SBUtils.emptyArray(): SBUtils.cloneArray(Value.Data);
    return result;
  }
  
  public static String  assign_2(TByteArrayConst tbac)
  {
    TByteArrayConst Value = new TByteArrayConst();
    tbac.fpcDeepCopy(Value);
    String  result;
    char[] ChArr;
    ChArr = SBUtils.byteArrayToCharArray(Value.Data);
    result = new String(ChArr);
    return result;
  }
  
  public static TByteArrayConst assign(byte[] Value)
  {
    TByteArrayConst result = new TByteArrayConst();
    result.Data = SBUtils.cloneArray(Value);
    return result;
  }
  
  public static TByteArrayConst plus(TByteArrayConst Left, TByteArrayConst Right)
  {
    TByteArrayConst result = new TByteArrayConst();
    int LenLeft = 0;
    int LenRight = 0;
    int i;
    // Starting from the empty array means two empty operands produce a zero-length Data, not null.
    result.Data = SBUtils.emptyArray();
    LenLeft = Left.Data!= null?Left.Data.length:0;
    LenRight = Right.Data!= null?Right.Data.length:0;
    // The result holds LenLeft+LenRight bytes: left bytes at 0..LenLeft-1 and right bytes from
    // LenLeft on. For example, {1,2} plus {3} gives {1,2,3}, with 3 at index 2.
    if ((LenRight>0) || (LenLeft>0))
    {
      byte[][] _arr_dyn4_result_Data = new byte[1][];
      system.fpc_initialize_array_dynarr(_arr_dyn4_result_Data,0);
      _arr_dyn4_result_Data[0] = result.Data;
      SBUtils.setLength(_arr_dyn4_result_Data, LenLeft+LenRight);
      result.Data = _arr_dyn4_result_Data[0];
      if (LenLeft > 0)
      {
        i = 0;
        int _end_ = LenLeft-1;
        if (_end_ >= i)
        {
          // The pre-decrement makes the first i++ land on 0, and the loop runs through _end_
          // inclusive.
          i--;
          do
          {
            i++;
            result.Data[i] = (byte)(Left.Data[i] & 255 & 0xFF);
          }
          while (!(_end_ <= i));
        }
      }
      if (LenRight > 0)
      {
        i = 0;
        int _end_ = LenRight-1;
        if (_end_ >= i)
        {
          i--;
          do
          {
            i++;
            result.Data[LenLeft+i] = (byte)(Right.Data[i] & 255 & 0xFF);
          }
          while (!(_end_ <= i));
        }
      }
    }
    return result;
  }
  
  public static TByteArrayConst plus(TByteArrayConst Left, String Right)
  {
    TByteArrayConst result = new TByteArrayConst();
    TByteArrayConst tbac = new TByteArrayConst();
    assign(Right).fpcDeepCopy(tbac);
    plus(Left,tbac).fpcDeepCopy(result);
    return result;
  }
  
  public static TByteArrayConst plus(String Left, TByteArrayConst Right)
  {
    TByteArrayConst result = new TByteArrayConst();
    TByteArrayConst tbac1 = new TByteArrayConst();
    assign(Left).fpcDeepCopy(tbac1);
    plus(tbac1,Right).fpcDeepCopy(result);
    return result;
  }
  
  public static TByteArrayConst plus(TByteArrayConst Left, byte b)
  {
    TByteArrayConst result = new TByteArrayConst();
    int i = 0;
    int j = 0;
    short Right = (short)(b & 255 & 0xFF);
    // Left.length() treats a null Data as 0. The new byte goes at index i, after the copied bytes.
    // For {7,8} plus 9, i is 2, indices 0 and 1 are copied, and 9 lands at index 2. When Left is
    // empty, _end_ is -1 and the copy is skipped.
    i = Left.length();
    byte[][] _arr_dyn5_result_Data = new byte[1][];
    system.fpc_initialize_array_dynarr(_arr_dyn5_result_Data,0);
    _arr_dyn5_result_Data[0] = result.Data;
    SBUtils.setLength(_arr_dyn5_result_Data, i+1);
    result.Data = _arr_dyn5_result_Data[0];
    j = 0;
    int _end_ = i-1;
    if (_end_ >= j)
    {
      j--;
      do
      {
        j++;
        result.Data[j] = (byte)(Left.Data[j] & 255 & 0xFF);
      }
      while (!(_end_ <= j));
    }
    result.Data[i] = (byte)(Right & 0xFF);
    return result;
  }
  
  public static TByteArrayConst plus(TByteArrayConst Left, byte[] Right)
  {
    TByteArrayConst result = new TByteArrayConst();
    TByteArrayConst tbac = new TByteArrayConst();
    assign(Right).fpcDeepCopy(tbac);
    plus(Left,tbac).fpcDeepCopy(result);
    return result;
  }
  
  public static TByteArrayConst plus(byte[] Left, TByteArrayConst Right)
  {
    TByteArrayConst result = new TByteArrayConst();
    TByteArrayConst tbac = new TByteArrayConst();
    assign(Left).fpcDeepCopy(tbac);
    plus(tbac,Right).fpcDeepCopy(result);
    return result;
  }
  
  public static void fpc_init_typed_consts_helper()
  {

  }
  
  @Override
  public final void fpcDeepCopy(FpcBaseRecordType result)
  {
    TByteArrayConst res =(TByteArrayConst) result ;
    // Only the reference is assigned, so both records then share one array, and a setBytes on
    // either is visible through the other.
    res.Data = Data;
  }
  
  public final void fpcInitializeRec()
  {
    // Initialization leaves a zero-length array rather than null.
    Data = new byte[0];
  }
  
  /**
   * These accessors do not check the index. An index out of range throws
   * ArrayIndexOutOfBoundsException, and a null Data throws NullPointerException.
   */
  public final byte getAnsiChars(int index)
  {
    return (byte)(get_AnsiChar(index) & 0xFF);
  }
  
  public final byte getBytes(int index)
  {
    return (byte)(get_Byte(index) & 0xFF);
  }
  
  public final char getChars(int index)
  {
    char _result;
    _result = 0;
    _result = get_Char(index);
    return _result;
  }
  
  public final void setAnsiChars(int index, byte value)
  {
    set_AnsiChar(index,(byte)(value & 0xFF));
  }
  
  public final void setBytes(int index, byte value)
  {
    set_Byte(index,(byte)(value & 0xFF));
  }
  
  public final void setChars(int index, char value)
  {
    set_Char(index,value);
  }
  
  static
  {
    fpc_init_typed_consts_helper();
  }
  
}
