/*
 * Mixed charset built from five component charsets, reporting Chinese category, aliases and a
 * description. The base TPlMixedCharset reads its components through getCharsetsCount,
 * getCharsetClass and getCharsetShift. These read two shared static five-entry tables of classes
 * and shifts that the static initializer fills once. The static create overloads look up the
 * static create__fpcvirtualclassmethod__ factory on the passed class by name and parameter types,
 * copy that binding into an empty procedure variable and invoke it. The result is cast to
 * TPlGB_18030.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TPlGB_18030 extends TPlMixedCharset
{
    /**
     * Component classes by index, shared by all instances; entries stay null until the static
     * initializer runs.
     */
    static Class<? extends TPlCharset>[] charsetClasses = new Class[5];
    /**
     * Shift for the component at the same index in charsetClasses; both arrays must keep the same
     * length and order.
     */
    static int[] charsetShifts = new int[5];
    /**
     * Must match the length of both static arrays, since getCharsetClass and getCharsetShift index
     * them directly.
     */
    protected int getCharsetsCount()
    {
        return 5;
    }
    /**
     * One comma-separated string; each name between commas is a separate alias.
     */
    public String getAliases()
    {
        return "gb18030,gb-18030,54936";
    }
    public String getCategory()
    {
        return "Chinese";
    }
    public String getDescription()
    {
        return "Chinese Simplified (GB-18030)";
    }
    /**
     * No range check: an Index outside 0 to 4 throws ArrayIndexOutOfBoundsException.
     */
    protected Class getCharsetClass(final int Index)
    {
        return TPlGB_18030.charsetClasses[Index];
    }
    /**
     * Same indexing as getCharsetClass, so Index 2 gives the shift paired with TPlGBKData.
     */
    protected int getCharsetShift(final int Index)
    {
        return TPlGB_18030.charsetShifts[Index];
    }
    public TPlGB_18030()
    {
    }
    public TPlGB_18030(int Shift)
    {
        super(Shift);
    }
    public TPlGB_18030(boolean NoInit)
    {
        super(NoInit);
    }
    /**
     * Keeps TPlMixedCharset's rule unchanged.
     */
    protected static boolean allowSerializationData(Class<?> cls)
    {
        return TPlMixedCharset.allowSerializationData(cls);
    }
    protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<?> cls)
    {
        return TPlMixedCharset.allowSerializationData__fpcvirtualclassmethod__(cls);
    }
    // Virtual class constructor: resolves create__fpcvirtualclassmethod__ on the given class by name.
    public static TPlGB_18030 create(final Class<?> cls)
    {
        FpcBaseProcVarType procVar;
        {
            // Empty until the copy below gives it the binding, so the copy has to come before
            // invoke.
            final CreateNoArgProc target = new CreateNoArgProc();
            {
                // Renaming the factory or changing its parameter types breaks this lookup only at
                // run time.
                final CreateNoArgProc nestedMethod = new CreateNoArgProc(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class });
                nestedMethod.fpcDeepCopy(target);
                procVar = target;
            }
        }
        // The cast fails with ClassCastException if cls's factory returns something that is not a
        // TPlGB_18030.
        return ((CreateNoArgProc)procVar).invoke();
    }
    public static TPlGB_18030 create(final Class<?> cls, final int Shift)
    {
        FpcBaseProcVarType procVar;
        {
            final CreateShiftProc target = new CreateShiftProc();
            {
                final CreateShiftProc nestedMethod = new CreateShiftProc(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, int.class });
                nestedMethod.fpcDeepCopy(target);
                procVar = target;
            }
        }
        return ((CreateShiftProc)procVar).invoke(Shift);
    }
    public static TPlGB_18030 create(final Class<?> cls, final boolean NoInit)
    {
        FpcBaseProcVarType procVar;
        {
            final CreateNoInitProc target = new CreateNoInitProc();
            {
                final CreateNoInitProc nestedMethod = new CreateNoInitProc(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, boolean.class });
                nestedMethod.fpcDeepCopy(target);
                procVar = target;
            }
        }
        return ((CreateNoInitProc)procVar).invoke(NoInit);
    }
    /**
     * Ignores cls and always returns a plain TPlGB_18030.
     */
    public static TPlGB_18030 create__fpcvirtualclassmethod__(final Class<?> cls)
    {
        final TPlGB_18030 result = new TPlGB_18030();
        return result;
    }
    public static TPlGB_18030 create__fpcvirtualclassmethod__(final Class<?> cls, final int Shift)
    {
        final TPlGB_18030 result = new TPlGB_18030(Shift);
        return result;
    }
    public static TPlGB_18030 create__fpcvirtualclassmethod__(final Class<?> cls, final boolean NoInit)
    {
        final TPlGB_18030 result = new TPlGB_18030(NoInit);
        return result;
    }
    /**
     * Typed wrapper that forwards an empty argument array and casts the result.
     */
    private static final class CreateNoArgProc extends FpcBaseProcVarType
    {
        public CreateNoArgProc()
        {
            super();
        }
        public CreateNoArgProc(final Object instance, final String methodName, final Class[] params)
        {
            super(instance, methodName, params);
        }
        public CreateNoArgProc(final TMethod meth)
        {
            super(meth);
        }
        public final TPlGB_18030 invoke()
        {
            return (TPlGB_18030)this.invokeObjectFunc(new Object[0]);
        }
    }
    private static final class CreateShiftProc extends FpcBaseProcVarType
    {
        public CreateShiftProc()
        {
            super();
        }
        public CreateShiftProc(final Object instance, final String methodName, final Class[] params)
        {
            super(instance, methodName, params);
        }
        public CreateShiftProc(final TMethod meth)
        {
            super(meth);
        }
        public final TPlGB_18030 invoke(final int Shift)
        {
            return (TPlGB_18030)this.invokeObjectFunc(new Object[] { Shift });
        }
    }
    private static final class CreateNoInitProc extends FpcBaseProcVarType
    {
        public CreateNoInitProc()
        {
            super();
        }
        public CreateNoInitProc(final Object instance, final String methodName, final Class[] params)
        {
            super(instance, methodName, params);
        }
        public CreateNoInitProc(final TMethod meth)
        {
            super(meth);
        }
        public final TPlGB_18030 invoke(final boolean NoInit)
        {
            return (TPlGB_18030)this.invokeObjectFunc(new Object[] { NoInit });
        }
    }
    static
    {
        // Index order sets which component sits at which position; each shift entry at the same
        // index belongs to this class.
        charsetClasses[0] = TPlASCII.class;
        charsetClasses[1] = TPlGB_18030Data.class;
        charsetClasses[2] = TPlGBKData.class;
        charsetClasses[3] = TPlGB_2312.class;
        charsetClasses[4] = TPlGB_18030Code.class;
        // Unpacks five int values from the constant string into charsetShifts starting at index 0;
        // the count 5 must stay equal to the array lengths.
        system.fpc_tcon_longint_array_from_string("\000\000\000\000\000\000\000\200\000\000", charsetShifts, 0, 5);
        // Runs after both tables are filled; its body is empty here.
        fpc_init_typed_consts_helper();
    }
    public static void fpc_init_typed_consts_helper()
    {
    }
}
