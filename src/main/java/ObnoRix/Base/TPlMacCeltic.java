/*
 * Describes a Mac character set built on TPlASCII, overriding only the three methods that name it:
 * its aliases, its category and its description. Objects come from the three create overloads.
 * Each one routes through a proc var to the matching create__fpcvirtualclassmethod__, and from
 * there to the constructor taking the same argument, which hands it to TPlASCII. Everything else,
 * including the serialization check, is inherited or forwarded unchanged.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlMacCeltic extends TPlASCII
{
    /**
     * No-argument path: the proc var holds thiz plus the target's name and parameter types.
     * fpcDeepCopy copies that into the blank procvar, and invoke on the copy yields the new
     * object.
     */
    public static TPlMacCeltic create(Class<?> thiz)
    {
        {
            TPlMacCeltic.CreateNoArgsProcVar procvar = new TPlMacCeltic.CreateNoArgsProcVar();
            ((TPlMacCeltic.CreateNoArgsProcVar) new TPlMacCeltic.CreateNoArgsProcVar(thiz, "create__fpcvirtualclassmethod__", new Class[] { Class.class})).fpcDeepCopy(procvar);
            return procvar.invoke();
        }
    }

    public static TPlMacCeltic create__fpcvirtualclassmethod__(Class<?> thiz)
    {
        TPlMacCeltic result = new TPlMacCeltic();
        return result;
    }

    public static TPlMacCeltic create(Class<?> thiz, int Shift)
    {
        {
            TPlMacCeltic.CreateIntProcVar procvar = new TPlMacCeltic.CreateIntProcVar();
            ((TPlMacCeltic.CreateIntProcVar) new TPlMacCeltic.CreateIntProcVar(thiz, "create__fpcvirtualclassmethod__", new Class[] { Class.class,int.class})).fpcDeepCopy(procvar);
            return procvar.invoke(Shift);
        }
    }

    public static TPlMacCeltic create__fpcvirtualclassmethod__(Class<?> thiz, int Shift)
    {
        TPlMacCeltic result = new TPlMacCeltic(Shift);
        return result;
    }

    public static TPlMacCeltic create(Class<?> thiz, boolean NoInit)
    {
        {
            // Same three steps as the other overloads. boolean.class is in the type array, so the
            // boolean overload of create__fpcvirtualclassmethod__ is the one matched rather than
            // the int one.
            TPlMacCeltic.CreateBoolProcVar procvar = new TPlMacCeltic.CreateBoolProcVar();
            ((TPlMacCeltic.CreateBoolProcVar) new TPlMacCeltic.CreateBoolProcVar(thiz, "create__fpcvirtualclassmethod__", new Class[] { Class.class,boolean.class})).fpcDeepCopy(procvar);
            return procvar.invoke(NoInit);
        }
    }

    public static TPlMacCeltic create__fpcvirtualclassmethod__(Class<?> thiz, boolean NoInit)
    {
        TPlMacCeltic result = new TPlMacCeltic(NoInit);
        return result;
    }

    public TPlMacCeltic()
    {
    }

    /**
     * Returns two names separated by a comma with no spaces, so a caller splitting on commas gets
     * the exact strings without trimming.
     */
    @Override
    public String getAliases()
    {
        return "x-mac-celtic,macceltic";
    }

    /**
     * Returns the same category text as TPlMacCentralEuropean and TPlMacCroatian.
     */
    @Override
    public String getCategory()
    {
        return "Central European";
    }

    @Override
    public String getDescription()
    {
        return "Celtic (Mac)";
    }

    /**
     * Shift and NoInit are passed to TPlASCII unchanged; this class adds no state of its own to
     * set up.
     */
    public TPlMacCeltic(int Shift)
    {
        super(Shift);
    }

    public TPlMacCeltic(boolean NoInit)
    {
        super(NoInit);
    }

    protected static boolean allowSerializationData(Class<?> thiz)
    {
        return TPlASCII.allowSerializationData(thiz);
    }

    protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<?> thiz)
    {
        return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(thiz);
    }

    /**
     * The static block calls an empty helper, so class initialization sets nothing here.
     */
    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    private static final class CreateNoArgsProcVar extends FpcBaseProcVarType
    {
        public CreateNoArgsProcVar()
        {
        }

        public TPlMacCeltic invoke()
        {
            TPlMacCeltic result = (TPlMacCeltic) invokeObjectFunc(new Object[] {});
            return result;
        }

        public CreateNoArgsProcVar(Object inst, String methodName, Class[] argTypes) {
            super(inst, methodName, argTypes);
        }

        public CreateNoArgsProcVar(TMethod meth) {
            super(meth);
        }

    }
    private static final class CreateIntProcVar extends FpcBaseProcVarType
    {
        public CreateIntProcVar()
        {
        }

        public TPlMacCeltic invoke(int Shift)
        {
            TPlMacCeltic result = (TPlMacCeltic) invokeObjectFunc(new Object[] {Shift});
            return result;
        }

        public CreateIntProcVar(Object inst, String methodName, Class[] argTypes) {
            super(inst, methodName, argTypes);
        }

        public CreateIntProcVar(TMethod meth) {
            super(meth);
        }

    }
    private static final class CreateBoolProcVar extends FpcBaseProcVarType
    {
        public CreateBoolProcVar()
        {
        }

        /**
         * Wraps NoInit as a Boolean in the argument array. thiz is not in the array because it was
         * given to the proc var when the proc var was built.
         */
        public TPlMacCeltic invoke(boolean NoInit)
        {
            TPlMacCeltic result = (TPlMacCeltic) invokeObjectFunc(new Object[] {NoInit});
            return result;
        }

        public CreateBoolProcVar(Object inst, String methodName, Class[] argTypes) {
            super(inst, methodName, argTypes);
        }

        public CreateBoolProcVar(TMethod meth) {
            super(meth);
        }

    }
}
