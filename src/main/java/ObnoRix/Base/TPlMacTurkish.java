/*
 * Names a Turkish Mac character set that takes all of its conversion behaviour from TPlASCII and
 * adds only its alias list, category and description strings. Each constructor passes its argument
 * straight to TPlASCII. Each static create overload builds a method reference to the matching
 * create__fpcvirtualclassmethod__ overload, copies it into a fresh holder with fpcDeepCopy and
 * invokes it, and that overload calls the constructor with the same argument.
 */
package ObnoRix.Base;

public class TPlMacTurkish
    extends TPlASCII
{
    
    static {
        fpc_init_typed_consts_helper();
    }

    @Override
    public String getAliases()
    {
        String result;
        // All three aliases, including the numeric one, sit in one comma-separated string with no
        // spaces, not in a list.
        result = "x-mac-turkish,10081,macturkish";
        return result;
    }

    @Override
    public String getCategory()
    {
        String result;
        result = "South European";
        return result;
    }

    @Override
    public String getDescription()
    {
        String result;
        result = "Turkish (Mac)";
        return result;
    }

    public TPlMacTurkish()
    {
        super();
        
    }

    /**
     * Shift goes to TPlASCII unchanged; this class adds nothing to it.
     */
    public TPlMacTurkish(int Shift)
    {
        super(Shift);
    }

    /**
     * NoInit is passed to TPlASCII without being read here, so what it skips is decided there.
     */
    public TPlMacTurkish(boolean NoInit)
    {
        super(NoInit);
    }

    /**
     * Delegates to TPlASCII, so this class gives the same answer as its parent for any c.
     */
    protected static boolean allowSerializationData(Class<?> c)
    {
        return TPlASCII.allowSerializationData(c);
    }

    protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<?> c)
    {
        return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(c);
    }

    /**
     * The reference is built with c as its target, create__fpcvirtualclassmethod__ as the name and
     * Class as the one listed parameter type, then copied into proc and called; invoke casts the
     * result to TPlMacTurkish, so a c whose factory returns another type ends in
     * ClassCastException.
     */
    public static TPlMacTurkish create(Class<?> c)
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
     * Same route as the no-argument create, but int is listed after Class so the lookup matches
     * the Shift overload, and Shift is passed at invoke.
     */
    public static TPlMacTurkish create(Class<?> c, int Shift)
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
     * Same route again with boolean after Class, matching the NoInit overload.
     */
    public static TPlMacTurkish create(Class<?> c, boolean NoInit)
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
     * Ignores c and returns a new TPlMacTurkish; the Class parameter keeps the signature in line
     * with the types listed in create.
     */
    public static TPlMacTurkish create__fpcvirtualclassmethod__(Class<?> c)
    {
        TPlMacTurkish result;
        result = new TPlMacTurkish();
        return result;
    }

    public static TPlMacTurkish create__fpcvirtualclassmethod__(Class<?> c, int Shift)
    {
        TPlMacTurkish result;
        result = new TPlMacTurkish(Shift);
        return result;
    }

    public static TPlMacTurkish create__fpcvirtualclassmethod__(Class<?> c, boolean NoInit)
    {
        TPlMacTurkish result;
        result = new TPlMacTurkish(NoInit);
        return result;
    }

    /**
     * Empty, so the static initializer that calls it has no effect in this class.
     */
    public static void fpc_init_typed_consts_helper()
    {
    }

    /**
     * Holds the reference to the no-argument factory; invoke passes an empty argument array and
     * casts what comes back.
     */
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

        public final TPlMacTurkish invoke()
        {
            TPlMacTurkish result;
            result = (TPlMacTurkish) invokeObjectFunc(new Object[]{ 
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
         * Shift is autoboxed into a one-element argument array before the call.
         */
        public final TPlMacTurkish invoke(int Shift)
        {
            TPlMacTurkish result;
            result = (TPlMacTurkish) invokeObjectFunc(new Object[]{ 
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
        public final TPlMacTurkish invoke(boolean NoInit)
        {
            TPlMacTurkish result;
            result = (TPlMacTurkish) invokeObjectFunc(new Object[]{ 
NoInit
				});
            return result;
        }

    }

}
