/*
 * Names the NeXTSTEP character set, which reuses TPlASCII's conversion as it stands and overrides
 * only the alias, category and description strings. The constructors forward to TPlASCII. The
 * static create overloads reach the matching create__fpcvirtualclassmethod__ through a method
 * reference built against the given class, copied with fpcDeepCopy and invoked, and that overload
 * calls the constructor with the same argument.
 */
package ObnoRix.Base;

public class TPlNextStep
    extends TPlASCII
{
    
    static {
        fpc_init_typed_consts_helper();
    }

    @Override
    public String getAliases()
    {
        String result;
        // Several alternative names share one comma-separated string with no spaces between
        // entries.
        result = "nextstep,x-nextstep,next";
        return result;
    }

    @Override
    public String getCategory()
    {
        String result;
        result = "Western European";
        return result;
    }

    @Override
    public String getDescription()
    {
        String result;
        result = "NeXTSTEP";
        return result;
    }

    public TPlNextStep()
    {
        super();
        
    }

    /**
     * Shift is forwarded unchanged; any effect it has comes from TPlASCII.
     */
    public TPlNextStep(int Shift)
    {
        super(Shift);
    }

    /**
     * NoInit is forwarded without being read here.
     */
    public TPlNextStep(boolean NoInit)
    {
        super(NoInit);
    }

    /**
     * Defers to TPlASCII, so serialization permission matches the parent for every c.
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
     * Creates a method reference naming c, create__fpcvirtualclassmethod__ and Class as the
     * parameter type, copies it into proc and calls it; the cast in invoke throws
     * ClassCastException if the factory reached does not return a TPlNextStep.
     */
    public static TPlNextStep create(Class<?> c)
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
     * Lists int after Class so the reference matches the Shift overload of the factory.
     */
    public static TPlNextStep create(Class<?> c, int Shift)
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
     * Lists boolean after Class so the reference matches the NoInit overload.
     */
    public static TPlNextStep create(Class<?> c, boolean NoInit)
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
     * c is not read; a new TPlNextStep is always returned.
     */
    public static TPlNextStep create__fpcvirtualclassmethod__(Class<?> c)
    {
        TPlNextStep result;
        result = new TPlNextStep();
        return result;
    }

    public static TPlNextStep create__fpcvirtualclassmethod__(Class<?> c, int Shift)
    {
        TPlNextStep result;
        result = new TPlNextStep(Shift);
        return result;
    }

    public static TPlNextStep create__fpcvirtualclassmethod__(Class<?> c, boolean NoInit)
    {
        TPlNextStep result;
        result = new TPlNextStep(NoInit);
        return result;
    }

    /**
     * Empty, so the call in the static initializer changes nothing.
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

        /**
         * Calls with an empty argument array and casts the returned object to TPlNextStep.
         */
        public final TPlNextStep invoke()
        {
            TPlNextStep result;
            result = (TPlNextStep) invokeObjectFunc(new Object[]{ 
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
         * Shift is autoboxed into the argument array.
         */
        public final TPlNextStep invoke(int Shift)
        {
            TPlNextStep result;
            result = (TPlNextStep) invokeObjectFunc(new Object[]{ 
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
         * NoInit is autoboxed into the argument array.
         */
        public final TPlNextStep invoke(boolean NoInit)
        {
            TPlNextStep result;
            result = (TPlNextStep) invokeObjectFunc(new Object[]{ 
NoInit
				});
            return result;
        }

    }

}
