/*
 * Specializes the UTF-16 codec for big-endian data. Decoding starts with fByteOrderBE set, and
 * each unit is swapped before the inherited writer stores it. Decoding itself is inherited, so a
 * byte order mark in the input can still switch the order, and reset puts big-endian back. The
 * static create overloads follow TPlUTF16's pattern but bind to this class's own factories.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlUTF16BE extends TPlUTF16
{
    /**
     * Only this constructor sets fByteOrderBE; the int and boolean constructors keep whatever
     * TPlUTF16's matching constructor leaves.
     */
    public TPlUTF16BE()
    {
        super();
        fByteOrderBE = true;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    public TPlUTF16BE(boolean NoInit)
    {
        super(NoInit);
    }

    public TPlUTF16BE(int Shift)
    {
        super(Shift);
    }

    /**
     * Same binding-and-invoke steps as TPlUTF16.create, but each wrapper casts to TPlUTF16BE and
     * the factories below build TPlUTF16BE objects.
     */
    public static TPlUTF16BE create(final Class<?> clsType)
    {
        CreateNoArgProc pv = new CreateNoArgProc();
        CreateNoArgProc ppv = new CreateNoArgProc(clsType, "create__fpcvirtualclassmethod__", new Class[]{Class.class}); //$NON-NLS-1$
        ppv.fpcDeepCopy(pv);
        TPlUTF16BE Result = ((CreateNoArgProc)pv).invoke();
        return Result;
    }

    public static TPlUTF16BE create(final Class<?> clsType, int Shift)
    {
        CreateShiftProc pv = new CreateShiftProc();
        CreateShiftProc ppv = new CreateShiftProc(clsType, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Integer.TYPE}); //$NON-NLS-1$
        ppv.fpcDeepCopy(pv);
        TPlUTF16BE Result = ((CreateShiftProc)pv).invoke(Shift);
        return Result;
    }

    public static TPlUTF16BE create(final Class<?> clsType, boolean NoInit)
    {
        CreateNoInitProc pv = new CreateNoInitProc();
        CreateNoInitProc ppv = new CreateNoInitProc(clsType, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Boolean.TYPE}); //$NON-NLS-1$
        ppv.fpcDeepCopy(pv);
        TPlUTF16BE Result = ((CreateNoInitProc)pv).invoke(NoInit);
        return Result;
    }

    /**
     * clsType is not used; the no-argument constructor is chosen, so the result starts in
     * big-endian order.
     */
    public static TPlUTF16BE create__fpcvirtualclassmethod__(final Class<?> clsType)
    {
        TPlUTF16BE Result = new TPlUTF16BE();
        return Result;
    }

    public static TPlUTF16BE create__fpcvirtualclassmethod__(final Class<?> clsType, int Shift)
    {
        TPlUTF16BE Result = new TPlUTF16BE(Shift);
        return Result;
    }

    public static TPlUTF16BE create__fpcvirtualclassmethod__(final Class<?> clsType, boolean NoInit)
    {
        TPlUTF16BE Result = new TPlUTF16BE(NoInit);
        return Result;
    }

    /**
     * Typed wrapper casting the bound function's result to TPlUTF16BE; the Shift and NoInit
     * wrappers below only add a boxed argument.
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
        public final TPlUTF16BE invoke()
        {
            TPlUTF16BE result;
            result = (TPlUTF16BE) super.invokeObjectFunc(new Object[0]);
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
        public final TPlUTF16BE invoke(int Shift)
        {
            TPlUTF16BE result;
            result = (TPlUTF16BE) super.invokeObjectFunc(new Object[]{Integer.valueOf(Shift)});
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
        public final TPlUTF16BE invoke(boolean NoInit)
        {
            TPlUTF16BE result;
            result = (TPlUTF16BE) super.invokeObjectFunc(new Object[]{Boolean.valueOf(NoInit)});
            return result;
        }
    }

    /**
     * Defers to TPlUTF16 with no rule of its own.
     */
    protected static boolean allowSerializationData(final Class<?> clsType) {
        return TPlUTF16.allowSerializationData(clsType);
    }

    protected static boolean allowSerializationData__fpcvirtualclassmethod__(final Class<?> clsType) {
        return TPlUTF16.allowSerializationData__fpcvirtualclassmethod__(clsType);
    }

    /**
     * Swaps the unit so the inherited little-endian write stores it high byte first, e.g. 0x0041
     * becomes 0x4100 and lands as 00 41. The inherited writeFileHeader and convertFromUCS call
     * this override, so the mark and surrogate pairs also come out big-endian.
     */
    public void writeChar(short Char)
    {
        Char &= 0xFFFF;
        super.writeChar((short)(SBChSConv.swapWord((short)Char) & 0xFFFF));
    }

    /**
     * Returns decoding to big-endian, undoing any switch made by a byte order mark read earlier.
     */
    public void reset()
    {
        fByteOrderBE = true;
    }

    /**
     * Comma-separated names for this big-endian variant.
     */
    public String getAliases()
    {
        final String fpcReturnValue = "utf-16BE,unicodeFFFE,1201"; //$NON-NLS-1$
        return fpcReturnValue;
    }

    public String getDescription()
    {
        return "Unicode (UTF-16 Big Endian)"; //$NON-NLS-1$
    }
}
