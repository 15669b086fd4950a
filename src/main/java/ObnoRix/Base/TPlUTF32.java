/*
 * Encodes and decodes UTF-32 as single 32-bit values. writeChar stores an int as four bytes, low
 * byte first, and the decoders read four bytes from a stream or from a caller's buffer. As in the
 * UTF-16 codec, fByteOrderBE carries across calls. A byte order mark sets or flips that order and
 * is reported as 0xFFFF, while too little input yields 0 bytes with 0xFFFD. Values pass through as
 * whole ints in both directions, with no range or surrogate test.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TPlUTF32 extends TPlCustomUTF
{
    /**
     * Builds a four-byte array via setLength and fills it least significant byte first, e.g.
     * 0x1F600 becomes 00 F6 01 00, then appends it with getBuffer().put. fByteOrderBE is not read
     * here, so the output is always little-endian.
     */
    public void writeChar(int Char) throws EObnoRixError
    {
        byte [] vBuf = new byte[0];
        byte [][] holder = new byte[1][];
        // holder wraps the array so setLength can replace it; vBuf is taken back from holder[0]
        // afterwards because the resized array may be a different object.
        system.fpc_initialize_array_dynarr(holder, 0);
        holder[0] = vBuf;
        SBUtils.setLength(holder, 4);
        vBuf = holder[0];
        vBuf[0] = (byte)(Char & 0xFF);
        vBuf[1] = (byte)((Char >>> 8) & 0xFF);
        vBuf[2] = (byte)((Char >>> 16) & 0xFF);
        vBuf[3] = (byte)((Char >>> 24) & 0xFF);
        getBuffer().put(vBuf, 0, 4);
    }

    /**
     * Writes the mark 0xFEFF, stored as FF FE 00 00, and returns the four bytes written.
     */
    public int writeFileHeader() throws EObnoRixError
    {
        writeChar(0xFEFF);
        return 4;
    }

    public TPlUTF32()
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

    public TPlUTF32(int Shift)
    {
        super(Shift);
    }

    public TPlUTF32(boolean NoInit)
    {
        super(NoInit);
    }

    /**
     * Same binding-and-invoke steps as TPlUTF16.create, resolving create__fpcvirtualclassmethod__
     * on clsType.
     */
    public static TPlUTF32 create(final Class<?> clsType)
    {
        CreateNoArgProc pv = new CreateNoArgProc();
        CreateNoArgProc ppv = new CreateNoArgProc(clsType, "create__fpcvirtualclassmethod__", new Class[]{Class.class}); //$NON-NLS-1$
        ppv.fpcDeepCopy(pv);
        TPlUTF32 Result = ((CreateNoArgProc)pv).invoke();
        return Result;
    }

    public static TPlUTF32 create(final Class<?> clsType, int Shift)
    {
        CreateShiftProc pv = new CreateShiftProc();
        CreateShiftProc ppv = new CreateShiftProc(clsType, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Integer.TYPE}); //$NON-NLS-1$
        ppv.fpcDeepCopy(pv);
        TPlUTF32 Result = ((CreateShiftProc)pv).invoke(Shift);
        return Result;
    }

    public static TPlUTF32 create(final Class<?> clsType, boolean NoInit)
    {
        CreateNoInitProc pv = new CreateNoInitProc();
        CreateNoInitProc ppv = new CreateNoInitProc(clsType, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Boolean.TYPE}); //$NON-NLS-1$
        ppv.fpcDeepCopy(pv);
        TPlUTF32 Result = ((CreateNoInitProc)pv).invoke(NoInit);
        return Result;
    }

    /**
     * clsType is not used; a plain TPlUTF32 is built.
     */
    public static TPlUTF32 create__fpcvirtualclassmethod__(final Class<?> clsType)
    {
        TPlUTF32 Result = new TPlUTF32();
        return Result;
    }

    public static TPlUTF32 create__fpcvirtualclassmethod__(final Class<?> clsType, int Shift)
    {
        TPlUTF32 Result = new TPlUTF32(Shift);
        return Result;
    }

    public static TPlUTF32 create__fpcvirtualclassmethod__(final Class<?> clsType, boolean NoInit)
    {
        TPlUTF32 Result = new TPlUTF32(NoInit);
        return Result;
    }

    /**
     * Typed wrapper casting the bound function's result to TPlUTF32; the Shift and NoInit wrappers
     * below only add a boxed argument.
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
        public final TPlUTF32 invoke()
        {
            TPlUTF32 result;
            result = (TPlUTF32) super.invokeObjectFunc(new Object[0]);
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
        public final TPlUTF32 invoke(int Shift)
        {
            TPlUTF32 result;
            result = (TPlUTF32) super.invokeObjectFunc(new Object[]{Integer.valueOf(Shift)});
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
        public final TPlUTF32 invoke(boolean NoInit)
        {
            TPlUTF32 result;
            result = (TPlUTF32) super.invokeObjectFunc(new Object[]{Boolean.valueOf(NoInit)});
            return result;
        }
    }

    protected static boolean allowSerializationData(final Class<?> clsType) {
        return TPlCustomUTF.allowSerializationData(clsType);
    }

    protected static boolean allowSerializationData__fpcvirtualclassmethod__(final Class<?> clsType) {
        return TPlCustomUTF.allowSerializationData__fpcvirtualclassmethod__(clsType);
    }

    /**
     * Fetches one 32-bit value with getLong, and if none is available returns 0 with 0xFFFD.
     * 0xFEFF marks data in getLong's own order and 0xFFFE0000 the reverse; either is consumed as
     * 0xFFFF with 4 bytes. Other values are swapped with swapLong when big-endian and returned
     * whole, 4 bytes each.
     */
    public int convertToUCS(TElStream Stream, int [] Char)
    {
        Char[0] = 0;
        boolean Exists = false;
        int Result = 0;
        {
            boolean[] ExistsRef = {Exists};
            Char[0] = getBuffer().getLong(Stream, ExistsRef);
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
            case 0xFEFF:
                {
                    fByteOrderBE = false;
                    Char[0] = 0xFFFF;
                    return 4;
                }
            // 0xFFFE0000 is the mark 0x0000FEFF with its four bytes reversed.
            case 0xFFFE0000:
                {
                    fByteOrderBE = true;
                    Char[0] = 0xFFFF;
                    return 4;
                }
        }
        Result = 4;

        if (fByteOrderBE)
            Char[0] = SBChSConv.swapLong(Char[0]);
        return Result;
    }

    public int convertBufferToUCS(byte [] Buffer, int Offset, int Count, boolean IsLastChunk, int [] Char)
    {
        Char[0] = 0;
        int Result = 0;
        // Fewer than four bytes cannot hold a unit, so 0 is returned with 0xFFFD.
        if (Count <= 3)
        {
            Char[0] = 0xFFFD;
            return 0;
        }
        else
        {
            // The little-endian branch puts Buffer[Offset] in the lowest byte and the other branch
            // puts it in the highest, so bytes 00 00 FE FF read as 0xFEFF there.
            if (!fByteOrderBE)
            {
                Char[0] = (Buffer[Offset + 1] & 0xFF) << 8;
                Char[0] |= Buffer[Offset] & 0xFF;
                Char[0] |= (Buffer[Offset + 2] & 0xFF) << 16;
                Char[0] |= (Buffer[Offset + 3] & 0xFF) << 24;
            }
            else
            {
                Char[0] = (Buffer[Offset] & 0xFF) << 24;
                Char[0] |= (Buffer[Offset + 2] & 0xFF) << 8;
                Char[0] |= (Buffer[Offset + 1] & 0xFF) << 16;
                Char[0] |= Buffer[Offset + 3] & 0xFF;
            }
        }

        switch (Char[0])
        {
            case 0xFEFF:
                {
                    Char[0] = 0xFFFF;
                    return 4;
                }
            // The value was assembled in the current order, so seeing the reversed mark means the
            // data uses the other order and fByteOrderBE flips.
            case 0xFFFE0000:
                {
                    if (!fByteOrderBE)
                        fByteOrderBE = true;
                    else
                        fByteOrderBE = false;
                    Char[0] = 0xFFFF;
                    return 4;
                }
        }
        // No swap follows, unlike convertToUCS, because the byte order was already applied while
        // building Char[0].
        Result = 4;

        return Result;
    }

    /**
     * Writes Char unchanged as one four-byte unit and returns 4.
     */
    public int convertFromUCS(int Char) throws EObnoRixError
    {
        writeChar(Char);
        return 4;
    }

    /**
     * Comma-separated names this encoding answers to.
     */
    public String getAliases()
    {
        final String fpcReturnValue = "utf-32,utf-32LE,utf32"; //$NON-NLS-1$
        return fpcReturnValue;
    }

    public String getDescription()
    {
        return "Unicode (UTF-32)"; //$NON-NLS-1$
    }
}
