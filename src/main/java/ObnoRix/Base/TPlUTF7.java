/*
 * UTF-7 charset: convertFromUCS encodes 16-bit values into direct bytes or '+'-opened base64 runs,
 * and convertToUCS or convertBufferToUCS decode them from a stream or a byte array. fState, fTail
 * and fTailBits carry mode and pending bits between calls. The same fields serve encoding and
 * decoding, so interleaving both on one instance mixes their state. writeLineEnd flushes pending
 * bits and closes a run with '-'. The decoders return the bytes consumed, or 0 with the entry
 * state restored when input ends mid-sequence.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlUTF7 extends TPlCharset {
TPlUTF7State fState = TPlUTF7State.usDirect;
/**
 * Number of low bits of fTail still pending: after encoding it cycles 4, 2, 0; after decoding a
 * character it is 0 to 5.
 */
int fTailBits;
int fTail;

  @Override
  public int convertFromUCS(int Char) {
    int result = 0;
    boolean directChar;
  	// XOR with the sign bit makes this an unsigned comparison, so negative values also count as
  	// too large and return -1 with nothing written.
  	if ((Char ^ -2147483648) > (65535 ^ -2147483648))
  		return -1;
  	
  	// The range check comes first so that a value such as 0x141 is not taken as direct merely
  	// because its low byte is 0x41.
  	directChar = ((Char ^ -2147483648) <= (122 ^ -2147483648)) &&
            (SBChSConv.DirectSet.contains((char)Char & 0xFF));
    if ((fState != TPlUTF7State.usDirect) || directChar) {
    	if ((fState == TPlUTF7State.usBase64) && directChar) {
        result += writeLineEnd();
        fState = TPlUTF7State.usDirect;
      }
    } 	else {
        // A character needing encoding in direct state opens a run with '+'; for '+' itself the
        // value becomes '-' and the state stays direct, producing '+-'.
        getBuffer().putByte((byte)'+');
        result++;
        if (Char != 43)
          fState = TPlUTF7State.usBase64;
        else
          Char = 45;
      }
    if (fState == TPlUTF7State.usBase64) {
      // fTail holds the whole previous value, so shifting it up 16 puts its unsent low bits just
      // above the new 16 bits; the & 63 mask drops anything higher.
      Char |= (fTail<<16);
      // Example: with 0 tail bits, bitCount goes 10, 4, -2, writing 2 characters and leaving 4
      // bits; next call 14, 8, 2 leaves 2; then 12, 6, 0 leaves none, so three values use 48 bits
      // in 8 bytes.
      int bitCount = fTailBits+10;
      while (bitCount >= 0) {
        getBuffer().putByte((byte)(SBChSConv.Base64Chars[(Char>>>bitCount) & 63] & 0xFF));
        bitCount -= 6;
        result++;
      }
      fTail = Char;
      fTailBits = bitCount+6;
    } else {
        getBuffer().putByte((byte)(Char & 0xFF));
        result++;
      }
    
    return result;
  }

  @Override
  public int convertToUCS(TElStream Stream, int[] Char) {
  int result = 0;
  Char[0] = 0;
  boolean exists = false;
  boolean specialCharLast = false;
  char InChar;
    Char[0] = 65533;

  // Local copies let a call that runs out of input leave fTail and fTailBits untouched.
  int value = fTail;
  int bits = (int)fTailBits;
  TPlUTF7State entryState = fState;

    for(;;) {
        boolean[] existsTmp = new boolean[] {exists};
        InChar = (char)(getBuffer().getByte(Stream, existsTmp) & 0xFF);
        exists = existsTmp[0];
        if (!exists) 
            break;
        specialCharLast = false;
        result++;
        if (fState == TPlUTF7State.usDirect) {
            if (InChar == '+') {
                fState = TPlUTF7State.usShift;
                continue;
            } else
                Char[0] = InChar;
            break;
        }
        if (fState == TPlUTF7State.usShift)
          if (InChar == '-') {
            Char[0] = 43;
            fState = TPlUTF7State.usDirect;
            break;
          } else
            fState = TPlUTF7State.usBase64;
        int ch = (int)getBase64((byte)InChar);
        // A non-base64 byte ends the run: '-' is consumed, any other byte is pushed back and
        // uncounted. The loop then goes on in direct state, so the next byte is decoded in this
        // same call, and Char[0] keeps 65535 only if nothing follows the '-'.
        if (ch < 0) {
          if (InChar == '-') {
            specialCharLast = true;
            Char[0] = 65535;
          } else {
              getBuffer().returnByte();
              result--;
            }
          fState = TPlUTF7State.usDirect;
          value = bits = 0;
        } else {
            // Example: from 0 pending bits, three characters give 18 bits; bits becomes 2 and the
            // result is value>>>2 masked to 16 bits, leaving 2 tail bits. Only the low bits+16
            // bits matter, so bits lost by the int shift do no harm.
            value = (value<<6) | (int)ch;
            bits += 6;
            if (bits < 16) 
                continue;
            bits -= 16;
            Char[0] = (int)((value>>>bits) & 65535);
            break;
          }
    }
    // Every byte read in this call is pushed back and the entry state restored, so the call
    // returns 0 and can be repeated once more input arrives.
    if ((!exists) && (!specialCharLast)) {
        if (result > 0) 
            getBuffer().returnBytes((int)result);
        result = 0;
        fState = entryState;
      } else {
          fTail = (int)value;
          fTailBits = (int)bits;
        }
    return result;
  }

  @Override
  public int convertBufferToUCS(byte[] Buffer, int Offset, int Count, boolean IsLastChunk, int[] Char) {
    Char[0] = 0;
    char inChar;
    int value = fTail;
    int bits = fTailBits;
    int inBytes = 0;
    TPlUTF7State entryState = fState;
    while (Count > inBytes) {
        inChar = (char)(Buffer[Offset++] & 0xFF);
        inBytes++;
        if (fState == TPlUTF7State.usDirect) {
            if (inChar == '+') {
                fState = TPlUTF7State.usShift;
                continue;
            } else
                Char[0] = inChar;
            fTail = (int)value;
            fTailBits = (int)bits;
            return inBytes;
        }
        if (fState == TPlUTF7State.usShift)
          if (inChar == '-') {
            Char[0] = 43;
            fState = TPlUTF7State.usDirect;
            fTail = (int)value;
            fTailBits = (int)bits;
            return inBytes;
          } else
            fState = TPlUTF7State.usBase64;
        int ch = (int)getBase64((byte)inChar);
        // Here any non-base64 byte returns 65535 at once; a byte other than '-' is left uncounted
        // for the next call to read in direct state. If it is the first byte offered in base64
        // state, 0 is returned though the state has already become direct.
        if (ch < 0) {
          if (inChar != '-') 
            inBytes--;
          fState = TPlUTF7State.usDirect;
          value = bits = 0;
          fTail = (int)value;
          fTailBits = (int)bits;
          Char[0] = 65535;
          return inBytes;
        } else {
            value = (value<<6) | (int)ch;
            bits += 6;
            if (bits < 16) 
                continue;
            bits -= 16;
            Char[0] = (int)((value>>>bits) & 65535);
            fTail = (int)value;
            fTailBits = (int)bits;
            return inBytes;
          }
    }
    // The state, value and bits gathered in this call are dropped, so the same bytes must be offered
    // again with more appended.
    Char[0] = 65533;
    fState = entryState;
    inBytes = 0;
    return inBytes;
  }

  
  public TPlUTF7() {
    fState = TPlUTF7State.usDirect;
  }

  // Base64 values for characters '+' (43) through 'z' (122); 65535 marks an invalid character
  static private final char[]  cBase64ValDecode = new char[] {
    (char)62, (char)65535, (char)65535,
    (char)65535, (char)63, (char)52, (char)53,
    (char)54, (char)55, (char)56, (char)57,
    (char)58, (char)59, (char)60, (char)61,
    (char)65535, (char)65535, (char)65535,
    (char)65535, (char)65535, (char)65535, (char)65535,
    (char)0, (char)1, (char)2, (char)3, (char)4,
    (char)5, (char)6, (char)7, (char)8, (char)9,
    (char)10, (char)11, (char)12, (char)13,
    (char)14, (char)15, (char)16, (char)17,
    (char)18, (char)19, (char)20, (char)21,
    (char)22, (char)23, (char)24, (char)25,
    (char)65535, (char)65535, (char)65535,
    (char)65535, (char)65535, (char)65535,
    (char)26, (char)27, (char)28, (char)29, (char)30,
    (char)31, (char)32, (char)33, (char)34, (char)35,
    (char)36, (char)37, (char)38, (char)39,
    (char)40, (char)41, (char)42, (char)43,
    (char)44, (char)45, (char)46, (char)47,
    (char)48, (char)49, (char)50, (char)51
  };

  
  /**
   * Example: 'A' (65) maps to index 22, value 0. Bytes above 'z' fail the first test; below '+'
   * the char subtraction wraps, e.g. '!' (33) becomes 65526 and fails the length test, so both
   * give -1.
   */
  protected static int getBase64(byte bChar) {
    int result = -1;
    char Char = (char)(bChar & 0xFF);
    if ((Char - 43) >= 80)
      return result;
    Char -= 43;
    // the short cast turns the 65535 marker into -1
    if (Char < cBase64ValDecode.length)
      result = (short)cBase64ValDecode[Char];
    return result;
  }

  @Override
  public String getAliases() {
    String result;
    result = 
        "utf-7,unicode-1-1-utf-7,csUnicode11,csUnicode11UTF7,UTF7,x-unicode-2-0-utf-7,65000";
    return result;
  }

  @Override
  public String getCategory() {
    String result;
    result = "Unicode";
    return result;
  }

  @Override
  public String getDescription() {
    String result;
    result = "Unicode (UTF-7)";
    return result;
  }

  @Override
  public int writeLineEnd() {
    int result = 0;
    if (fState == TPlUTF7State.usBase64) {
      if (fTailBits > 0) {
        result++;
        getBuffer().putByte((byte) (SBChSConv.Base64Chars[(fTail<<(6-fTailBits)) & 0x3f] & 0xff));
        fTailBits = 0;
      }
      getBuffer().putByte((byte)'-');
      result++;
    }
    fState = TPlUTF7State.usDirect;
    return result;
  }

  
  /**
   * fState still starts direct here through its field initializer.
   */
  public TPlUTF7(boolean NoInit) {
    super(NoInit);
  }

  public TPlUTF7(int Shift) {
    super(Shift);
  }

  protected static boolean allowSerializationData(Class<?> cls) {
    return TPlCharset.allowSerializationData(cls);
  }

  protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<?> self) {
    return TPlCharset.allowSerializationData__fpcvirtualclassmethod__(self);
  }

  public static TPlUTF7 create(Class<?> cls) {
    CreateProc pv = new CreateProc();
    ( ( CreateProc )( new CreateProc(cls, "create__fpcvirtualclassmethod__", new Class[]  { Class.class }) ) ).fpcDeepCopy(pv);
    return pv.invoke();
  }

  public static TPlUTF7 create(Class<?> cls, int Shift) {
    CreateIntProc pv = new CreateIntProc();
    ( ( CreateIntProc )( new CreateIntProc(cls, "create__fpcvirtualclassmethod__", new Class[]  { Class.class, int.class }) ) ).fpcDeepCopy(pv);
    return pv.invoke(Shift);
  }

  public static TPlUTF7 create(Class<?> cls, boolean NoInit) {
    CreateBoolProc pv = new CreateBoolProc();
    ( ( CreateBoolProc )( new CreateBoolProc(cls, "create__fpcvirtualclassmethod__", new Class[]  { Class.class, boolean.class }) ) ).fpcDeepCopy(pv);
    return pv.invoke(NoInit);
  }

  public static TPlUTF7 create__fpcvirtualclassmethod__(Class<?> self) {
    TPlUTF7 result = new TPlUTF7();
    return result;
  }

  public static TPlUTF7 create__fpcvirtualclassmethod__(Class<?> self, int Shift) {
    TPlUTF7 result = new TPlUTF7(Shift);
    return result;
  }

  public static TPlUTF7 create__fpcvirtualclassmethod__(Class<?> self, boolean NoInit) {
    TPlUTF7 result = new TPlUTF7(NoInit);
    return result;
  }

  public static void fpc_init_typed_consts_helper() {
  }

  static {
    fpc_init_typed_consts_helper();
  }
  
  private static final class CreateProc extends FpcBaseProcVarType {
    public CreateProc() {
    }

    public CreateProc(Object inst, String methodName, Class[]  param) {
      super(inst, methodName, param);
    }

    public CreateProc(TMethod meth) {
      super(meth);
    }

    public final TPlUTF7 invoke() {
      TPlUTF7 result = ( TPlUTF7 )( invokeObjectFunc(new Object[0]) );
      return result;
    }
  }

  private static final class CreateBoolProc extends FpcBaseProcVarType {
    public CreateBoolProc() {
    }

    public CreateBoolProc(Object inst, String methodName, Class[]  param) {
      super(inst, methodName, param);
    }

    public CreateBoolProc(TMethod meth) {
      super(meth);
    }

    public final TPlUTF7 invoke(boolean NoInit) {
      TPlUTF7 result = ( TPlUTF7 )( invokeObjectFunc(new Object[]  { Boolean.valueOf(NoInit) }) );
      return result;
    }
  }

  private static final class CreateIntProc extends FpcBaseProcVarType {
    public CreateIntProc() {
    }

    public CreateIntProc(Object inst, String methodName, Class[]  param) {
      super(inst, methodName, param);
    }

    public CreateIntProc(TMethod meth) {
      super(meth);
    }

    public final TPlUTF7 invoke(int Shift) {
      TPlUTF7 result = ( TPlUTF7 )( invokeObjectFunc(new Object[]  { Integer.valueOf(Shift) }) );
      return result;
    }
  }
}
