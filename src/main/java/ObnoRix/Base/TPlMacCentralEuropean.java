/*
 * Gives TPlASCII a Mac Central European identity by overriding the alias list, the category and
 * the description, and provides three creation paths. Each create overload builds a typed proc var
 * aimed at create__fpcvirtualclassmethod__ with the same parameters, copies it with fpcDeepCopy
 * and invokes the copy. That call reaches the matching constructor, and the constructors forward
 * Shift or NoInit to TPlASCII. The serialization checks also forward to TPlASCII.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlMacCentralEuropean extends TPlASCII
{
    public static TPlMacCentralEuropean create(Class<?> thiz)
    {
        {
            TPlMacCentralEuropean.CreateNoArgsProcVar procvar = new TPlMacCentralEuropean.CreateNoArgsProcVar();
            ((TPlMacCentralEuropean.CreateNoArgsProcVar) new TPlMacCentralEuropean.CreateNoArgsProcVar(thiz, "create__fpcvirtualclassmethod__", new Class[] { Class.class})).fpcDeepCopy(procvar);
            return procvar.invoke();
        }
    }

    public static TPlMacCentralEuropean create__fpcvirtualclassmethod__(Class<?> thiz)
    {
        TPlMacCentralEuropean result = new TPlMacCentralEuropean();
        return result;
    }

    public static TPlMacCentralEuropean create(Class<?> thiz, int Shift)
    {
        {
            // In the int overload, Shift is the only value placed in the argument array. int.class
            // in the type array keeps the lookup on the int target rather than the boolean one.
            TPlMacCentralEuropean.CreateIntProcVar procvar = new TPlMacCentralEuropean.CreateIntProcVar();
            ((TPlMacCentralEuropean.CreateIntProcVar) new TPlMacCentralEuropean.CreateIntProcVar(thiz, "create__fpcvirtualclassmethod__", new Class[] { Class.class,int.class})).fpcDeepCopy(procvar);
            return procvar.invoke(Shift);
        }
    }

    /**
     * Reached through the proc var, not called directly by create; the returned object is cast
     * back to TPlMacCentralEuropean in CreateIntProcVar.invoke.
     */
    public static TPlMacCentralEuropean create__fpcvirtualclassmethod__(Class<?> thiz, int Shift)
    {
        TPlMacCentralEuropean result = new TPlMacCentralEuropean(Shift);
        return result;
    }

    public static TPlMacCentralEuropean create(Class<?> thiz, boolean NoInit)
    {
        {
            TPlMacCentralEuropean.CreateBoolProcVar procvar = new TPlMacCentralEuropean.CreateBoolProcVar();
            ((TPlMacCentralEuropean.CreateBoolProcVar) new TPlMacCentralEuropean.CreateBoolProcVar(thiz, "create__fpcvirtualclassmethod__", new Class[] { Class.class,boolean.class})).fpcDeepCopy(procvar);
            return procvar.invoke(NoInit);
        }
    }

    public static TPlMacCentralEuropean create__fpcvirtualclassmethod__(Class<?> thiz, boolean NoInit)
    {
        TPlMacCentralEuropean result = new TPlMacCentralEuropean(NoInit);
        return result;
    }

    public TPlMacCentralEuropean()
    {
    }

    /**
     * Returns eight comma-separated names with no spaces; each name is a separate entry only after
     * the string is split on commas.
     */
    @Override
    public String getAliases()
    {
        return "x-mac-ce,mac-ce,x-mac-centeuro,cmac,macce,maccentraleurope,10029,x-mac-latin2";
    }

    @Override
    public String getCategory()
    {
        return "Central European";
    }

    /**
     * Returns plain display text; unlike getAliases, it holds a single value rather than a list.
     */
    @Override
    public String getDescription()
    {
        return "Central European (Mac)";
    }

    public TPlMacCentralEuropean(int Shift)
    {
        super(Shift);
    }

    public TPlMacCentralEuropean(boolean NoInit)
    {
        super(NoInit);
    }

    /**
     * Both checks return exactly what TPlASCII gives for the same thiz.
     */
    protected static boolean allowSerializationData(Class<?> thiz)
    {
        return TPlASCII.allowSerializationData(thiz);
    }

    protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<?> thiz)
    {
        return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(thiz);
    }

    /**
     * Class initialization runs the empty helper, so loading the class sets up nothing here.
     */
    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    /**
     * Typed wrapper over FpcBaseProcVarType for the no-argument target. Its no-argument
     * constructor makes the blank object that fpcDeepCopy fills, and the TMethod constructor is a
     * second way to build one.
     */
    private static final class CreateNoArgsProcVar extends FpcBaseProcVarType
    {
        public CreateNoArgsProcVar()
        {
        }

        public TPlMacCentralEuropean invoke()
        {
            TPlMacCentralEuropean result = (TPlMacCentralEuropean) invokeObjectFunc(new Object[] {});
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

        public TPlMacCentralEuropean invoke(int Shift)
        {
            TPlMacCentralEuropean result = (TPlMacCentralEuropean) invokeObjectFunc(new Object[] {Shift});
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

        public TPlMacCentralEuropean invoke(boolean NoInit)
        {
            TPlMacCentralEuropean result = (TPlMacCentralEuropean) invokeObjectFunc(new Object[] {NoInit});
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
