/*
 * Builds the Japanese Shift-JIS character set as a mixed set of three children, TPlShiftJISData,
 * TPlShiftJISCode and TPlISO_8859_1, which the parent tries in that order for both encoding and
 * decoding. The parent constructors read the count and the classes from the overrides here while
 * they build the children. That works because the class table is static and is filled when the
 * class loads, before any instance exists. Every child shift is 0, so the Shift constructor leaves
 * each child at Shift plus what create gave it.
 */
package ObnoRix.Base;

public class TPlShiftJIS
    extends TPlMixedCharset
{
    
    
    /**
     * Shared by all instances and read through getCharsetClass during construction; its order is
     * the order in which the parent tries the children.
     */
    static Class<? extends TPlCharset>[] charsetClasses;
    static {
        // The cast is unchecked because Java cannot create a generic array directly; this block
        // must stay above the one that fills the slots.
        charsetClasses = (Class<? extends TPlCharset>[]) new Class[3];
    }
    
    static {
        
        // For decoding, the first child that returns a real character wins, and for encoding the
        // first that can convert is used, so TPlISO_8859_1 is reached only after both others.
        charsetClasses[0] = TPlShiftJISData.class;
        charsetClasses[1] = TPlShiftJISCode.class;
        charsetClasses[2] = TPlISO_8859_1.class;
        fpc_init_typed_consts_helper();
    }

    @Override
    public String getAliases()
    {
        String result;
        result = "shift_jis,csShiftJIS,csWindows31J,ms_Kanji,shift-jis,x-ms-cp932,x-sjis,cp932,932";
        return result;
    }

    @Override
    public String getCategory()
    {
        String result;
        result = "Japanese";
        return result;
    }

    @Override
    protected Class getCharsetClass(int Index)
    {
        Class result;
        // Index comes from the parent's loop and runs from 0 to 2; any other value throws
        // ArrayIndexOutOfBoundsException.
        result = charsetClasses[Index];
        return result;
    }

    @Override
    protected int getCharsetsCount()
    {
    int result;
        // Must equal the number of filled slots in charsetClasses, since a larger value reads past
        // the array; 3 is well under the parent's 16-slot limit.
        result = 3;
        return result;
    }

    @Override
    protected int getCharsetShift(int Index)
    {
    int result;
        // Returns 0 for every Index, so no child is offset from the others before Shift is added.
        result = 0;
        return result;
    }

    @Override
    public String getDescription()
    {
        String result;
        result = "Japanese (Shift-JIS)";
        return result;
    }

    public TPlShiftJIS()
    {
        // The parent constructor builds the three children listed in charsetClasses.
        super();
        
    }

    public TPlShiftJIS(int Shift)
    {
        // The parent adds Shift to each of the three children after creating them.
        super(Shift);
    }

    public TPlShiftJIS(boolean NoInit)
    {
        // No children are built, so canConvert answers false, convertFromUCS returns 0 and
        // decoding returns 0 with 65533.
        super(NoInit);
    }

    protected static boolean allowSerializationData(Class<?> c)
    {
        return TPlMixedCharset.allowSerializationData(c);
    }

    protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<?> c)
    {
        return TPlMixedCharset.allowSerializationData__fpcvirtualclassmethod__(c);
    }

    /**
     * The method reference targets c with create__fpcvirtualclassmethod__ and Class as the
     * parameter type, and invoke casts the result to TPlShiftJIS.
     */
    public static TPlShiftJIS create(Class<?> c)
    {
        CreateNoArgs proc;
        proc = new CreateNoArgs();
        ((CreateNoArgs) new CreateNoArgs(
            c,
            "create__fpcvirtualclassmethod__",
            new Class[]{ 
            Class.class
             })
        ).fpcDeepCopy(proc);
        return proc.invoke();
    }

    /**
     * Lists int after Class to match the Shift overload, then passes Shift at invoke.
     */
    public static TPlShiftJIS create(Class<?> c, int Shift)
    {
        CreateWithShift proc;
        proc = new CreateWithShift();
        ((CreateWithShift) new CreateWithShift(
            c,
            "create__fpcvirtualclassmethod__",
            new Class[]{ 
            Class.class, int.class
             })
        ).fpcDeepCopy(proc);
        return proc.invoke(Shift);
    }

    /**
     * Lists boolean after Class to match the NoInit overload.
     */
    public static TPlShiftJIS create(Class<?> c, boolean NoInit)
    {
        CreateWithNoInit proc;
        proc = new CreateWithNoInit();
        ((CreateWithNoInit) new CreateWithNoInit(
            c,
            "create__fpcvirtualclassmethod__",
            new Class[]{ 
            Class.class, boolean.class
             })
        ).fpcDeepCopy(proc);
        return proc.invoke(NoInit);
    }

    /**
     * Ignores c and returns a new TPlShiftJIS with its three children built.
     */
    public static TPlShiftJIS create__fpcvirtualclassmethod__(Class<?> c)
    {
        TPlShiftJIS result;
        result = new TPlShiftJIS();
        return result;
    }

    public static TPlShiftJIS create__fpcvirtualclassmethod__(Class<?> c, int Shift)
    {
        TPlShiftJIS result;
        result = new TPlShiftJIS(Shift);
        return result;
    }

    public static TPlShiftJIS create__fpcvirtualclassmethod__(Class<?> c, boolean NoInit)
    {
        TPlShiftJIS result;
        result = new TPlShiftJIS(NoInit);
        return result;
    }

    /**
     * Empty; the static initializer calls it after filling charsetClasses, with no further effect.
     */
    public static void fpc_init_typed_consts_helper()
    {
    }

    private static final class CreateNoArgs extends org.freepascal.rtl.FpcBaseProcVarType
    {
        public CreateNoArgs()
        {
        }

        public CreateNoArgs(Object inst, String methodName, Class[] argTypes)
        {
            super(inst, methodName, argTypes);
        }

        public CreateNoArgs(org.freepascal.rtl.TMethod meth)
        {
            super(meth);
        }

        public final TPlShiftJIS invoke()
        {
            TPlShiftJIS result;
            result = (TPlShiftJIS) invokeObjectFunc(new Object[]{ 
				});
            return result;
        }

    }

    private static final class CreateWithShift extends org.freepascal.rtl.FpcBaseProcVarType
    {
        public CreateWithShift()
        {
        }

        public CreateWithShift(Object inst, String methodName, Class[] argTypes)
        {
            super(inst, methodName, argTypes);
        }

        public CreateWithShift(org.freepascal.rtl.TMethod meth)
        {
            super(meth);
        }

        /**
         * Shift is autoboxed into the argument array, and the result is cast to TPlShiftJIS.
         */
        public final TPlShiftJIS invoke(int Shift)
        {
            TPlShiftJIS result;
            result = (TPlShiftJIS) invokeObjectFunc(new Object[]{ 
Shift
				});
            return result;
        }

    }

    private static final class CreateWithNoInit extends org.freepascal.rtl.FpcBaseProcVarType
    {
        public CreateWithNoInit()
        {
        }

        public CreateWithNoInit(Object inst, String methodName, Class[] argTypes)
        {
            super(inst, methodName, argTypes);
        }

        public CreateWithNoInit(org.freepascal.rtl.TMethod meth)
        {
            super(meth);
        }

        /**
         * NoInit is autoboxed into the argument array the same way.
         */
        public final TPlShiftJIS invoke(boolean NoInit)
        {
            TPlShiftJIS result;
            result = (TPlShiftJIS) invokeObjectFunc(new Object[]{ 
NoInit
				});
            return result;
        }

    }

}
