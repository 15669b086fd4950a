/*
 * Encodes and decodes UTF-16 text within the TPlCustomUTF framework. Decoding reads code units
 * either from a stream through getBuffer().getWide or from a caller's byte array, and encoding
 * writes units through getBuffer(). The fByteOrderBE field is state shared across decoding calls:
 * a byte order mark seen by convertToUCS or convertBufferToUCS sets or flips it, and later reads
 * in the same object follow that order. Decoders report the character through Char[0] and return
 * the bytes consumed, with 0 meaning no complete character. Encoders return the bytes written. The
 * static create overloads build instances by invoking a named factory on a given class.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

/**
 * Because fByteOrderBE persists between calls, one instance decodes one stream at a time, and a
 * mark met mid-stream still switches the order for every following unit.
 */
public class TPlUTF16 extends TPlCustomUTF
{
    /**
     * Writes one 16-bit code unit through putWordLE, so in this class the low byte goes first;
     * TPlUTF16BE swaps the unit before calling here to get big-endian output.
     */
    public void writeChar(short Char)
    {
        Char &= 0xFFFF;
        getBuffer().putWordLE(Char);
    }

    /**
     * Emits the byte order mark as a single code unit and returns 2, the byte count; since
     * writeChar is overridable, TPlUTF16BE gets its own byte order here without redefining this
     * method.
     */
    public int writeFileHeader()
    {
        writeChar((short)0xFEFF);
        return 2;
    }

    public TPlUTF16()
    {
        super();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    public TPlUTF16(int Shift)
    {
        super(Shift);
    }

    public TPlUTF16(boolean NoInit)
    {
        super(NoInit);
    }

    /**
     * Binds create__fpcvirtualclassmethod__ on clsType by name and parameter types, copies that
     * binding into pv with fpcDeepCopy and invokes it, so the object built is whatever that
     * factory returns; the Shift and NoInit overloads below follow the same steps with one extra
     * argument.
     */
    public static TPlUTF16 create(final Class<?> clsType)
    {
        CreateNoArgProc pv = new CreateNoArgProc();
        CreateNoArgProc ppv = new CreateNoArgProc(clsType, "create__fpcvirtualclassmethod__", new Class[]{Class.class}); //$NON-NLS-1$
        ppv.fpcDeepCopy(pv);
        TPlUTF16 Result = ((CreateNoArgProc)pv).invoke();
        return Result;
    }

    public static TPlUTF16 create(final Class<?> clsType, int Shift)
    {
        CreateShiftProc pv = new CreateShiftProc();
        CreateShiftProc ppv = new CreateShiftProc(clsType, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Integer.TYPE}); //$NON-NLS-1$
        ppv.fpcDeepCopy(pv);
        TPlUTF16 Result = ((CreateShiftProc)pv).invoke(Shift);
        return Result;
    }

    public static TPlUTF16 create(final Class<?> clsType, boolean NoInit)
    {
        CreateNoInitProc pv = new CreateNoInitProc();
        CreateNoInitProc ppv = new CreateNoInitProc(clsType, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Boolean.TYPE}); //$NON-NLS-1$
        ppv.fpcDeepCopy(pv);
        TPlUTF16 Result = ((CreateNoInitProc)pv).invoke(NoInit);
        return Result;
    }

    /**
     * Factory the create overloads bind to; clsType is not used, and a plain TPlUTF16 is returned.
     */
    public static TPlUTF16 create__fpcvirtualclassmethod__(final Class<?> clsType)
    {
        TPlUTF16 Result = new TPlUTF16();
        return Result;
    }

    public static TPlUTF16 create__fpcvirtualclassmethod__(final Class<?> clsType, int Shift)
    {
        TPlUTF16 Result = new TPlUTF16(Shift);
        return Result;
    }

    public static TPlUTF16 create__fpcvirtualclassmethod__(final Class<?> clsType, boolean NoInit)
    {
        TPlUTF16 Result = new TPlUTF16(NoInit);
        return Result;
    }
    
    /**
     * Typed wrapper over FpcBaseProcVarType that casts the bound function's result to TPlUTF16;
     * CreateShiftProc and CreateNoInitProc differ only in boxing an int or a boolean argument.
     */
    private static final class CreateNoArgProc extends FpcBaseProcVarType
    {
        public CreateNoArgProc()
        {
        }
        public CreateNoArgProc(Object inst, String methodName, Class[] argTypes)
        {
            super(inst, methodName, argTypes);
        }
        public CreateNoArgProc(TMethod meth)
        {
            super(meth);
        }
        public final TPlUTF16 invoke()
        {
            TPlUTF16 result;
            result = (TPlUTF16) super.invokeObjectFunc(new Object[0]);
            return result;
        }
    }

    private static final class CreateShiftProc extends FpcBaseProcVarType
    {
        public CreateShiftProc()
        {
        }
        public CreateShiftProc(Object inst, String methodName, Class[] argTypes)
        {
            super(inst, methodName, argTypes);
        }
        public CreateShiftProc(TMethod meth)
        {
            super(meth);
        }
        public final TPlUTF16 invoke(int Shift)
        {
            TPlUTF16 result;
            result = (TPlUTF16) super.invokeObjectFunc(new Object[]{Integer.valueOf(Shift)});
            return result;
        }
    }

    private static final class CreateNoInitProc extends FpcBaseProcVarType
    {
        public CreateNoInitProc()
        {
        }
        public CreateNoInitProc(Object inst, String methodName, Class[] argTypes)
        {
            super(inst, methodName, argTypes);
        }
        public CreateNoInitProc(TMethod meth)
        {
            super(meth);
        }
        public final TPlUTF16 invoke(boolean NoInit)
        {
            TPlUTF16 result;
            result = (TPlUTF16) super.invokeObjectFunc(new Object[]{Boolean.valueOf(NoInit)});
            return result;
        }
    }

    /**
     * Defers to TPlCustomUTF and adds no rule of its own.
     */
    protected static boolean allowSerializationData(final Class<?> clsType) {
        return TPlCustomUTF.allowSerializationData(clsType);
    }

    protected static boolean allowSerializationData__fpcvirtualclassmethod__(final Class<?> clsType) {
        return TPlCustomUTF.allowSerializationData__fpcvirtualclassmethod__(clsType);
    }

    /**
     * Reads one character from Stream. A unit is fetched with getWide and masked to 0..0xFFFF; if
     * none is available, Char[0] becomes 0xFFFD and 0 is returned. A byte order mark is consumed
     * rather than returned as text: it sets fByteOrderBE and yields 0xFFFF with 2 bytes. Other
     * units are swapped when big-endian, and a high surrogate pulls in a second unit to form one
     * code point of 4 bytes.
     */
    public int convertToUCS(TElStream Stream, int [] Char)
    {
        Char[0] = 0;
        boolean Exists = false;
        int Result = 0;
        int Second = 0;
        {
            boolean[] ExistsRef = {Exists};
            Char[0] = getBuffer().getWide(Stream, ExistsRef) & 0xFFFF;
            Exists = ExistsRef[0];
            if (!Exists)
            {
                int fpcReturnValue = 0;
                Char[0] = 0xFFFD;
                return fpcReturnValue;
            }
        }
        switch (Char[0])
        {
            // 0xFEFF as read means the data already matches getWide's order, so later units need
            // no swap; 0xFFFE below means the bytes arrive reversed.
            case 0xFEFF:
                {
                    fByteOrderBE = false;
                    Char[0] = 0xFFFF;
                    return 2;
                }
            case 0xFFFE:
                {
                    fByteOrderBE = true;
                    Char[0] = 0xFFFF;
                    return 2;
                }
        }
        Result = 2;

        // The swap must come before the surrogate test, otherwise a reversed unit such as 0x00D8
        // would not be seen as 0xD800.
        if (fByteOrderBE)
            Char[0] = SBChSConv.swapWord((short)Char[0]) & 0xFFFF;
        // The 0xFC00 mask keeps the top six bits, so this matches high surrogates 0xD800..0xDBFF.
        if ((Char[0] & 0xFC00)  == 0xD800)
        {
            {
                boolean[] ExistsRef = {Exists};
                Second = getBuffer().getWide(Stream, ExistsRef) & 0xFFFF;
                Exists = ExistsRef[0];
                // No partner unit is available: returnBytes(2) is called and 0 is returned with
                // 0xFFFD, so the caller sees no complete character.
                if (!Exists)
                {
                    getBuffer().returnBytes(2);
                    int fpcReturnValue = 0;
                    Char[0] = 0xFFFD;
                    return fpcReturnValue;
                }
            }
            if (fByteOrderBE)
                Second = SBChSConv.swapWord((short)Second) & 0xFFFF;
            if ((Second & 0xFC00) == 0xDC00)
            {
                Result += 2;
                // Example: units 0xD83D and 0xDE00 give 0x10000 + (0x200 | (0x3D << 10)) =
                // 0x1F600, with Result 4.
                Char[0] = 0x10000 + ((Second & 0x03FF) | ((Char[0] & 0x03FF) << 10));
            }
            else
            {
                // The second unit is not a low surrogate, so it is handed back through
                // returnBytes(2) for a later call, and the lone high unit is reported as 0xFFFF
                // with 2 bytes consumed.
                getBuffer().returnBytes(2);
                Char[0] = 0xFFFF;
            }
        }
        return Result;
    }

    /**
     * Decodes from Buffer at Offset with Count bytes available, assembling each unit in the
     * current fByteOrderBE order so no swap follows. Fewer than two bytes, or a high surrogate
     * with fewer than four, give 0xFFFD and 0.
     */
    public int convertBufferToUCS(byte [] Buffer, int Offset, int Count, boolean IsLastChunk, int [] Char)
    {
        Char[0] = 0;
        int Result = 0;
        if (Count <= 1)
        {
            Char[0] = 0xFFFD;
            return 0;
        }
        else
        {
            if (!fByteOrderBE)
            {
                // Little-endian: the byte at Offset+1 is the high byte, e.g. bytes 41 00 give
                // 0x0041.
                Char[0] = (Buffer[Offset + 1] & 0xFF) << 8;
                Char[0] |= Buffer[Offset] & 0xFF;
            }
            else
            {
                Char[0] = Buffer[Offset + 1] & 0xFF;
                Char[0] |= (Buffer[Offset] & 0xFF) << 8;
            }
        }
        
        switch (Char[0])
        {
            case 0xFEFF:
                {
                    Char[0] = 0xFFFF;
                    return 2;
                }
            // The unit was already assembled in the current order, so reading 0xFFFE means the
            // data uses the other order and fByteOrderBE is flipped; 0xFEFF above confirms the
            // current order and changes nothing.
            case 0xFFFE:
                {
                    if (!fByteOrderBE)
                        fByteOrderBE = true;
                    else
                        fByteOrderBE = false;
                    Char[0] = 0xFFFF;
                    return 2;
                }
        }
        Result = 2;

        if ((Char[0] & 0xFC00)  == 0xD800)
        {
            int Second = 0;
            // Two or three bytes cannot hold the low unit, hence 0xFFFD and 0.
            if (Count <= 3)
            {
                Char[0] = 0xFFFD;
                return 0;
            }
            if (!fByteOrderBE)
            {
                Second = (Buffer[Offset + 3] & 0xFF) << 8;
                Second |= Buffer[Offset + 2] & 0xFF;
            }
            else
            {
                Second = (Buffer[Offset + 2] & 0xFF) << 8;
                Second |= Buffer[Offset + 3] & 0xFF;
            }

            if ((Second & 0xFC00) == 0xDC00)
            {
                Result += 2;
                Char[0] = 0x10000 + (((Char[0] & 0x03FF) << 10) | (Second & 0x03FF));
            }
            else
            {
                // Unlike convertToUCS, an unpaired high surrogate here returns 0 with 0xFFFF, so
                // nothing counts as consumed.
                Char[0] = 0xFFFF;
                return 0;
            }
        }
        return Result;
    }

    /**
     * Writes Char as UTF-16 and returns the bytes written: 2 for one unit, 4 for a pair. Example:
     * 0x1F600 minus 0x10000 is 0xF600; its upper ten bits 0x3D give 0xD83D and its lower ten bits
     * 0x200 give 0xDE00, written high unit first. The 0x03FF masks keep only twenty bits after the
     * subtraction.
     */
    public int convertFromUCS(int Char)
    {
        // unsigned comparison: code points above 0xFFFF become a surrogate pair
        if (Integer.compareUnsigned(Char, 0xFFFF) <= 0)
        {
            writeChar((short)(Char & 0xFFFF));
            return 2;
        }
        else
        {
            Char -= 0x10000;
            short c1 = (short)(((Char >>> 10) & 0x03FF) | 0xD800);
            writeChar(c1);
            short c2 = (short)((Char & 0x03FF) | 0xDC00);
            writeChar(c2);
            return 4;
        }
    }

    /**
     * Comma-separated names this encoding answers to, returned as one string.
     */
    public String getAliases()
    {
        final String fpcReturnValue = "utf-16,,utf-16LE,unicode,iso-10646-utf-16,utf16,1200"; //$NON-NLS-1$
        return fpcReturnValue;
    }

    public String getDescription()
    {
        return "Unicode (UTF-16)"; //$NON-NLS-1$
    }
}
