/*
 * Encodes and decodes a multi-plane character set by pairing a one-byte plane prefix with
 * sub-charsets held in slots 0 to 7. Lead bytes 0xA1 through 0xA7 select slots 0 to 6, and 0xAF
 * selects slot 7. Encoding asks each loaded sub-charset in turn whether it can take a code point,
 * writes that slot's prefix to the shared buffer, and then lets the sub-charset write the rest.
 * Decoding from a stream or from a byte array reads the prefix, picks the slot and hands the
 * remaining bytes on; an unknown prefix yields 65533 with a zero result. The static table and the
 * three protected getters tell the parent class which classes fill the slots, how many there are
 * and the shift to use.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TPlCNS_11643 extends TPlMixedCharset
{
  
  /**
   * Slot classes by index. getCharsetClass reads this array directly, so its length of 8 has to
   * match getCharsetsCount.
   */
  static Class <? extends TPlCharset>[] charsetClasses = new Class[8];
  static {
    charsetClasses[0] = TPlCNS_11643_1.class;
    charsetClasses[1] = TPlCNS_11643_2.class;
    charsetClasses[2] = TPlCNS_11643_3.class;
    charsetClasses[3] = TPlCNS_11643_4.class;
    charsetClasses[4] = TPlCNS_11643_5.class;
    charsetClasses[5] = TPlCNS_11643_6.class;
    charsetClasses[6] = TPlCNS_11643_7.class;
    charsetClasses[7] = TPlCNS_11643_F.class;
    // The hook runs only after all eight entries are filled; its body is empty.
    fpc_init_typed_consts_helper();
  }
  
  
  protected static boolean allowSerializationData(Class<?> cls)
  {
    return TPlMixedCharset.allowSerializationData(cls);
  }
  
  protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<?> cls)
  {
    return TPlMixedCharset.allowSerializationData__fpcvirtualclassmethod__(cls);
  }
  
  /**
   * pv2 names create__fpcvirtualclassmethod__ on cls with the listed parameter types. pv comes
   * from the no-argument constructor and is invoked only after pv2.fpcDeepCopy(pv), so keep that
   * order.
   */
  public static TPlCNS_11643 create(Class<?> cls)
  {
    TPlCNS_11643.CreateNoArgsVar pv = new TPlCNS_11643.CreateNoArgsVar();
    TPlCNS_11643.CreateNoArgsVar pv2 = new TPlCNS_11643.CreateNoArgsVar(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class});
    pv2.fpcDeepCopy(pv);
    return pv.invoke();
  }
  
  public static TPlCNS_11643 create(Class<?> cls, int Shift)
  {
    TPlCNS_11643.CreateShiftVar pv = new TPlCNS_11643.CreateShiftVar();
    TPlCNS_11643.CreateShiftVar pv2 = new TPlCNS_11643.CreateShiftVar(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Integer.TYPE});
    pv2.fpcDeepCopy(pv);
    return pv.invoke(Shift);
  }
  
  public static TPlCNS_11643 create(Class<?> cls, boolean NoInit)
  {
    TPlCNS_11643.CreateNoInitVar pv = new TPlCNS_11643.CreateNoInitVar();
    TPlCNS_11643.CreateNoInitVar pv2 = new TPlCNS_11643.CreateNoInitVar(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Boolean.TYPE});
    pv2.fpcDeepCopy(pv);
    return pv.invoke(NoInit);
  }
  
  /**
   * The class passed in is not read here; every overload builds a TPlCNS_11643 directly.
   */
  public static TPlCNS_11643 create__fpcvirtualclassmethod__(Class<?> cls)
  {
    TPlCNS_11643 result = new TPlCNS_11643();
    return result;
  }
  
  public static TPlCNS_11643 create__fpcvirtualclassmethod__(Class<?> cls, int Shift)
  {
    TPlCNS_11643 result = new TPlCNS_11643(Shift);
    return result;
  }
  
  public static TPlCNS_11643 create__fpcvirtualclassmethod__(Class<?> cls, boolean NoInit)
  {
    TPlCNS_11643 result = new TPlCNS_11643(NoInit);
    return result;
  }
  
  public static void fpc_init_typed_consts_helper()
  {
  }
  
  /**
   * invoke passes an empty argument array and casts the result; the cast throws ClassCastException
   * if the bound method returns another type.
   */
  private static final class CreateNoArgsVar extends FpcBaseProcVarType
  {
    
    
    public CreateNoArgsVar() {}
    
    public CreateNoArgsVar(Object inst, String methodName, Class[] argTypes)
    {
      super(inst, methodName, argTypes);
    }
    
    public CreateNoArgsVar(TMethod meth)
    {
      super(meth);
    }
    
    
    
    
    public final TPlCNS_11643 invoke()
    {
      return (TPlCNS_11643)invokeObjectFunc(new Object[0]);
    }
  }
  
  /**
   * Boxes Shift as an Integer so that it matches the Integer.TYPE entry used when the variable was
   * bound.
   */
  private static final class CreateShiftVar extends FpcBaseProcVarType
  {
    
    
    public CreateShiftVar() {}
    
    public CreateShiftVar(Object inst, String methodName, Class[] argTypes)
    {
      super(inst, methodName, argTypes);
    }
    
    public CreateShiftVar(TMethod meth)
    {
      super(meth);
    }
    
    
    
    
    public final TPlCNS_11643 invoke(int Shift)
    {
      return (TPlCNS_11643)invokeObjectFunc(new Object[]{
      Integer.valueOf(Shift)
      });
    }
  }
  
  private static final class CreateNoInitVar extends FpcBaseProcVarType
  {
    
    
    public CreateNoInitVar() {}
    
    public CreateNoInitVar(Object inst, String methodName, Class[] argTypes)
    {
      super(inst, methodName, argTypes);
    }
    
    public CreateNoInitVar(TMethod meth)
    {
      super(meth);
    }
    
    
    
    
    public final TPlCNS_11643 invoke(boolean NoInit)
    {
      return (TPlCNS_11643)invokeObjectFunc(new Object[]{
      Boolean.valueOf(NoInit)
      });
    }
  }
  
  
  /**
   * Returns the chosen sub-charset's result, or 0 with nothing written when no loaded slot can
   * convert Char. Only the first slot whose canConvert is true is used.
   */
  public int convertFromUCS(int Char)
    throws EObnoRixError
  {
    byte[] OutChar = new byte[0];
    int result = 0;
    
    byte[][] outBuffer = new byte[1][];
    // A Java array reference cannot be resized in place, so OutChar goes through the holder
    // outBuffer to SBUtils.setLength with length 1 and is read back; OutChar[0] relies on this.
    system.fpc_initialize_array_dynarr(outBuffer, 0);
    outBuffer[0] = OutChar;SBUtils.setLength(outBuffer, 1);OutChar = 
      outBuffer[0];
    int I = 0;
    while (FCount > I) {
      if (FCharsets[I].canConvert(Char))
      {
        if (I >= 7) {
          OutChar[0] = -81;
        } else {
          OutChar[0] = ((byte)(I + 161 & 0xFF));
        }
        // The prefix goes into the buffer before the sub-charset's own bytes, so it comes first in
        // the output.
        getBuffer().put(OutChar, 0, 1);
        result = FCharsets[I].convertFromUCS(Char);
        break;
      }
      I++;
    }
    
    return result;
  }
  
  /**
   * Returns the sub-charset's result for a valid prefix, else 0 with Char set to 65533, the
   * Unicode replacement character.
   */
  public int convertToUCS(TElStream Stream, int[] Char)
  {
    Char[0] = 0;
    
    boolean Exists = false;
    
    boolean[] existsRef = new boolean[1];
    // existsRef reports whether getByte delivered a byte; masking with 0xFF keeps InChar in
    // 0..255.
    existsRef[0] = Exists;short InChar = (short)(getBuffer().getByte(Stream, existsRef) & 0xFF);Exists = existsRef[0];
    
    int result;
    // valid lead bytes are 0xA1..0xA7 and 0xAF (unsigned compare of InChar - 161 against 7)
    int i = InChar - 161;
    if (((0x80000000 ^ i) < -2147483641) || (i == 14)) {
      InChar = (short)(InChar - 161 & 0xFF);
      // Only 0xAF reaches this clamp: 175 - 161 = 14, which becomes slot 7.
      if (InChar > 7) {
        InChar = 7;
      }
      TPlCharset charset = FCharsets[InChar];
      int[] ucsChar = new int[1];result = charset.convertToUCS(Stream, ucsChar);Char[0] = ucsChar[0];
      // A failed sub-charset decode hands the prefix byte back to the buffer instead of consuming
      // it.
      if (result == 0) {
        getBuffer().returnByte();
      }
    } else {
      // A byte is handed back only if one was actually read.
      if (Exists)
        getBuffer().returnByte();
      result = 0;
      Char[0] = 65533;
    }
    return result;
  }
  
  /**
   * The result counts the bytes consumed, including the prefix; 0 means failure. Count of zero or
   * less returns 0 with Char set to 65533.
   */
  public int convertBufferToUCS(byte[] Buffer, int Offset, int Count, boolean IsLastChunk, int[] Char)
  {
    int result = 0;
    Char[0] = 0;
    
    if (Count <= 0) {
      result = 0;
      Char[0] = 65533;
    } else {
      short InChar = (short)(Buffer[Offset] & 0xFF & 0xFF);
      
      // valid lead bytes are 0xA1..0xA7 and 0xAF (unsigned compare of InChar - 161 against 7)
      int i = InChar - 161;
      if (((0x80000000 ^ i) < -2147483641) || (i == 14)) {
        InChar = (short)(InChar - 161 & 0xFF);
        if (InChar > 7) {
          InChar = 7;
        }
        TPlCharset charset = FCharsets[InChar];
        // The sub-charset sees the buffer after the prefix; with Count = 1 it receives a count of
        // 0.
        int[] ucsChar = new int[1];int tmpResult = charset.convertBufferToUCS(Buffer, Offset + 1, Count - 1, IsLastChunk, ucsChar);
        Char[0] = ucsChar[0];
        // The prefix byte is added to the count: if the sub-charset consumes 2 bytes, the result
        // is 3. A failure of 0 stays 0.
        if (tmpResult > 0) {
          tmpResult++;
        }
        result = tmpResult;
      } else {
        result = 0;
        Char[0] = 65533;
      }
    }
    return result;
  }
  
  
  /**
   * Index must be 0..7; anything else throws ArrayIndexOutOfBoundsException.
   */
  protected Class getCharsetClass(int Index)
  {
    return charsetClasses[Index];
  }
  
  protected int getCharsetsCount()
  {
    return 8;
  }
  
  /**
   * Every slot gets the same shift of 128, whatever the index.
   */
  protected int getCharsetShift(int Index)
  {
    return 128;
  }
  
  
  
  public TPlCNS_11643()
  {
    super();
  }
  
  public TPlCNS_11643(int Shift)
  {
    super(Shift);
  }
  
  public TPlCNS_11643(boolean NoInit)
  {
    super(NoInit);
  }
}
