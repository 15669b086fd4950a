/*
 * Converts between Unicode code points and HZ-GB-2312 bytes, in which the escape "~{" switches to
 * GB2312 and "~}" switches back to ASCII. FActive holds the current mode and is shared by decoding
 * and encoding, so a single instance keeps mode state across calls in both directions. Decoding
 * reads the HZ escapes itself and hands every other byte sequence to FActive. Encoding emits a
 * switch escape whenever FActive cannot represent the code point. The static create methods
 * resolve a factory method by name on the given class and run it.
 */
package ObnoRix.Base;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlHZ_GB_2312 extends TPlMixedCharset
{
  /**
   * Index 0 is ASCII and index 1 is GB2312, as set in the static block; getCharsetsCount returns 2
   * to match, and FActive is always compared against FCharsets[0] and FCharsets[1] in this order.
   */
  static Class<? extends TPlCharset>[] HZ_GB_2312Charsets = new Class[2];
  
  /**
   * The charset that currently decodes or encodes non-escape data; escapes change it, and
   * convertFromUCS toggles it between the two entries.
   */
  protected TPlCharset FActive;
  
  /**
   * Decoding and encoding start in ASCII mode, entry 0.
   */
  public TPlHZ_GB_2312()
  {
    this.FActive = this.FCharsets[0];
  }
  
  /**
   * FActive is not assigned by this class on this path, unlike the other two constructors.
   */
  public TPlHZ_GB_2312(boolean NoInit)
  {
    super(NoInit);
  }
  
  public TPlHZ_GB_2312(int Shift)
  {
    super(Shift);
    this.FActive = this.FCharsets[0];
  }
  
  @Override
  public String getAliases()
  {
    return "hz-gb-2312,hz,52936";
  }
  
  @Override
  public String getCategory()
  {
    return "Chinese";
  }
  
  @Override
  protected Class getCharsetClass(int Index)
  {
    return HZ_GB_2312Charsets[Index];
  }
  
  @Override
  protected int getCharsetsCount()
  {
    return 2;
  }
  
  @Override
  public String getDescription()
  {
    return "Chinese Simplified (HZ-GB2312)";
  }
  
  // HZ escapes: "~{" switches to GB2312, "~}" back to ASCII, "~~" is a literal tilde,
  // "~" followed by a line break is a line continuation.
  @Override
  public int convertBufferToUCS(byte[] Buffer, int Offset, int Count, boolean IsLastChunk, int[] Char)
  {
    int result = 0;
    Char[0] = 0;short Second = 0;
    // With no bytes available, Char becomes the replacement character U+FFFD and 0 bytes are
    // reported consumed.
    if (Count <= 0)
    {
      Char[0] = 65533;
    }
    else
    {
      // A tilde counts as a possible escape only when a second byte is present; a lone trailing
      // tilde is passed to the active charset.
      if (((Buffer[Offset] & 0xFF & 0xFF) == 126) && (Count > 1))
      {
        Second = (short)(Buffer[(Offset + 1)] & 0xFF & 0xFF);
        // Only CR (13), LF (10), '~' (126), '{' (123) and '}' (125) after the tilde form an
        // escape; for any other byte, result stays 0 and the active charset converts from the
        // tilde.
        if ((Second == 13) || (Second == 10) || (Second == 126) || (Second == 123) || (Second == 125)) {
          // Every recognised escape consumes two bytes and reports 65535 instead of a character
          // unless a later branch changes this; "~" plus LF stops here, because 10 fails the test
          // Second >= 13.
          result = 2;Char[0] = 65535;
          if (Second >= 13)
          {
            // The chained subtractions pick the case: '{' gives 123-13=110, '}' gives 112 and then
            // 2, and '~' gives 113, then 3, then 1.
            int msgSecond13 = 
            
              (Second - 13) & 0xFF;
            if (Second == 13)
            {
              // When "~" plus CR ends the buffer and more chunks follow, result is reset to 0, so
              // these bytes are not taken as an escape here and go to the active charset below.
              if (Count <= 2)
              {
                if (!IsLastChunk)
                {
                  Char[0] = 65533;
                  result = 0;
                }
              }
              else if ((Buffer[(Offset + 2)] & 0xFF & 0xFF) == 10) {
                // "~" CR LF is consumed as one three-byte line continuation.
                result++;}
            }
            else {
              int msgResult110 = 
              
                (msgSecond13 - 110) & 0xFF;
              if (msgSecond13 == 110) {
                // "~{" enters GB2312 mode.
                this.FActive = this.FCharsets[1];
              } else {
                int msgResult22 = 
                
                  (msgResult110 - 2) & 0xFF;
                if (msgResult110 == 2) {
                  // "~}" returns to ASCII mode.
                  this.FActive = this.FCharsets[0];
                } else {
                  int msgResult31 = 
                  
                    (msgResult22 - 1) & 0xFF;
                  if (msgResult22 == 1) {
                    // "~~" decodes to a single literal tilde.
                    Char[0] = 126;
                  }
                }
              }
            }
          }
        }
      }
      if (result == 0) {
        TPlCharset charset = this.FActive;
        int[] ucsChar = new int[1];
        result = charset.convertBufferToUCS(Buffer, Offset, Count, IsLastChunk, ucsChar);
        Char[0] = ucsChar[0];
      }
    }
    return result;
  }
  
  @Override
  public int convertFromUCS(int Char)
    throws EObnoRixError
  {
    int result = 0;
    // If the active mode cannot encode Char, the code switches to the other of the two charsets
    // and writes its escape first. For example, a GB2312 character in ASCII mode is written after
    // "~{", and a later ASCII character is written after "~}".
    if (!this.FActive.canConvert(Char))
    {
      if (this.FCharsets[0] != this.FActive)
      {
        this.FActive = this.FCharsets[0];
        result += writeString(AnsistringClass.CreateFromLiteralStringBytes("~}", (short) 0));
      }
      else
      {
        this.FActive = this.FCharsets[1];
        result += writeString(AnsistringClass.CreateFromLiteralStringBytes("~{", (short) 0));
      }
    }
    // In ASCII mode a tilde is written as "~~" so the decoder does not read it as an escape; in
    // GB2312 mode the charset encodes it. The result is the sum of what the escape write and the
    // character write return.
    if ((Char != 126) || (this.FCharsets[0] != this.FActive))
    {
      result += this.FActive.convertFromUCS(Char);
    }
    else {
      result += writeString(AnsistringClass.CreateFromLiteralStringBytes("~~", (short) 0));
    }
    return result;
  }
  
  @Override
  public int convertToUCS(TElStream Stream, int[] Char)
  {
    int result = 0;
    Char[0] = 0;
    boolean Exists = false;
    // Char starts as U+FFFD, so a stream that yields no byte returns 0 with the replacement
    // character.
    Char[0] = 65533;
    IPlConvBuffer buffer;short Second = 0;
    boolean[] exists = { Exists };
    short First = (short)((buffer = getBuffer()).getByte(Stream, exists) & 0xFF);
    Exists = exists[0];
    if (Exists)
    {
      if (First == 126)
      {
        exists = new boolean[] { Exists };
        Second = (short)((buffer = getBuffer()).getByte(Stream, exists) & 0xFF);
        Exists = exists[0];
        if (Exists)
        {
          // Any other byte after the tilde is pushed back here, and the tilde is pushed back
          // below, so the active charset reads the sequence itself.
          if ((Second == 13) || (Second == 10) || (Second == 126) || (Second == 123) || (Second == 125)) {
            result = 2;Char[0] = 65535;
            if (Second >= 13)
            {
              int msgSecond13 = 
              
                (Second - 13) & 0xFF;
              if (Second == 13)
              {
                // After "~" CR, an optional LF is read and consumed; any other byte is pushed back
                // so the next call reads it.
                exists = new boolean[] { Exists };
                Second = (short)((buffer = getBuffer()).getByte(Stream, exists) & 0xFF);
                if ((exists[0]) && (Second != 10)) {
                  getBuffer().returnByte();
                }
              }
              else {
                int msgResult110 = 
                
                  (msgSecond13 - 110) & 0xFF;
                if (msgSecond13 == 110) {
                  this.FActive = this.FCharsets[1];
                } else {
                  int msgResult22 = 
                  
                    (msgResult110 - 2) & 0xFF;
                  if (msgResult110 == 2) {
                    this.FActive = this.FCharsets[0];
                  } else {
                    int msgResult31 = 
                    
                      (msgResult22 - 1) & 0xFF;
                    if (msgResult22 == 1) {
                      Char[0] = 126;
                    }
                  }
                }
              }
            }
          }
          else {
            getBuffer().returnByte();
          }
        }
      }
      if (result == 0) {
        // Pushes back the byte read last before delegating, because the active charset reads the
        // stream through its own calls.
        getBuffer().returnByte();
        TPlCharset charset = this.FActive;
        int[] ucsChar = new int[1];
        result = charset.convertToUCS(Stream, ucsChar);
        Char[0] = ucsChar[0];
      }
    }
    return result;
  }
  
  static
  {
    HZ_GB_2312Charsets[0] = TPlASCII.class;
    HZ_GB_2312Charsets[1] = TPlGB_2312.class;
    fpc_init_typed_consts_helper();
  }
  
  protected static boolean allowSerializationData(Class<?> thisClass)
  {
    return TPlMixedCharset.allowSerializationData(thisClass);
  }
  
  protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<?> thisClass)
  {
    return TPlMixedCharset.allowSerializationData__fpcvirtualclassmethod__(thisClass);
  }
  
  /**
   * Builds a method reference to create__fpcvirtualclassmethod__ on thisClass, deep-copies it into
   * procVar and invokes it, so the factory found on thisClass builds the instance; the Shift and
   * NoInit overloads work the same way.
   */
  public static TPlHZ_GB_2312 create(Class<?> thisClass)
  {
    __fpc_virtualclassmethod_pv_t444 procVar = new __fpc_virtualclassmethod_pv_t444();
    ((__fpc_virtualclassmethod_pv_t444)new __fpc_virtualclassmethod_pv_t444(thisClass, "create__fpcvirtualclassmethod__", new Class[] { Class.class })).fpcDeepCopy(procVar);
    return procVar.invoke();
  }
  
  public static TPlHZ_GB_2312 create(Class<?> thisClass, int Shift)
  {
    __fpc_virtualclassmethod_pv_t464 procVar = new __fpc_virtualclassmethod_pv_t464();
    ((__fpc_virtualclassmethod_pv_t464)new __fpc_virtualclassmethod_pv_t464(thisClass, "create__fpcvirtualclassmethod__", new Class[] { Class.class, Integer.TYPE })).fpcDeepCopy(procVar);
    return procVar.invoke(Shift);
  }
  
  public static TPlHZ_GB_2312 create(Class<?> thisClass, boolean NoInit)
  {
    __fpc_virtualclassmethod_pv_t454 procVar = new __fpc_virtualclassmethod_pv_t454();
    ((__fpc_virtualclassmethod_pv_t454)new __fpc_virtualclassmethod_pv_t454(thisClass, "create__fpcvirtualclassmethod__", new Class[] { Class.class, Boolean.TYPE })).fpcDeepCopy(procVar);
    return procVar.invoke(NoInit);
  }
  
  public static TPlHZ_GB_2312 create__fpcvirtualclassmethod__(Class<?> thisClass)
  {
    TPlHZ_GB_2312 result = new TPlHZ_GB_2312();
    return result;
  }
  
  public static TPlHZ_GB_2312 create__fpcvirtualclassmethod__(Class<?> thisClass, int Shift)
  {
    TPlHZ_GB_2312 result = new TPlHZ_GB_2312(Shift);
    return result;
  }
  
  public static TPlHZ_GB_2312 create__fpcvirtualclassmethod__(Class<?> thisClass, boolean NoInit)
  {
    TPlHZ_GB_2312 result = new TPlHZ_GB_2312(NoInit);
    return result;
  }
  
  public static void fpc_init_typed_consts_helper() {}
  
  private static final class __fpc_virtualclassmethod_pv_t444
    extends FpcBaseProcVarType
  {
    public __fpc_virtualclassmethod_pv_t444() {}
    
    public __fpc_virtualclassmethod_pv_t444(Object instance, String methodName, Class[] argTypes)
    {
      super(instance, methodName, argTypes);
    }
    
    public __fpc_virtualclassmethod_pv_t444(TMethod method)
    {
      super(method);
    }
    
    public final TPlHZ_GB_2312 invoke()
    {
      TPlHZ_GB_2312 result = (TPlHZ_GB_2312)invokeObjectFunc(new Object[0]);
      return result;
    }
  }
  
  private static final class __fpc_virtualclassmethod_pv_t454
    extends FpcBaseProcVarType
  {
    public __fpc_virtualclassmethod_pv_t454() {}
    
    public __fpc_virtualclassmethod_pv_t454(Object instance, String methodName, Class[] argTypes)
    {
      super(instance, methodName, argTypes);
    }
    
    public __fpc_virtualclassmethod_pv_t454(TMethod method)
    {
      super(method);
    }
    
    public final TPlHZ_GB_2312 invoke(boolean NoInit)
    {
      TPlHZ_GB_2312 result = (TPlHZ_GB_2312)invokeObjectFunc(new Object[] { Boolean.valueOf(NoInit) });
      return result;
    }
  }
  
  private static final class __fpc_virtualclassmethod_pv_t464
    extends FpcBaseProcVarType
  {
    public __fpc_virtualclassmethod_pv_t464() {}
    
    public __fpc_virtualclassmethod_pv_t464(Object instance, String methodName, Class[] argTypes)
    {
      super(instance, methodName, argTypes);
    }
    
    public __fpc_virtualclassmethod_pv_t464(TMethod method)
    {
      super(method);
    }
    
    public final TPlHZ_GB_2312 invoke(int Shift)
    {
      TPlHZ_GB_2312 result = (TPlHZ_GB_2312)invokeObjectFunc(new Object[] { Integer.valueOf(Shift) });
      return result;
    }
  }
}
