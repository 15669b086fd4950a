/*
 * Defines a code-page class that keeps all of TPlASCII's behaviour and supplies only its own
 * alias, category and description strings. There are three constructor overloads, each passing its
 * argument unchanged to TPlASCII. Three static create factories match them: each builds a
 * reflective procedure variable naming the create__fpcvirtualclassmethod__ overload with the same
 * parameter types, copies it into a second variable and invokes that one. The invoked overload
 * always constructs TPlCP864, and the nested proc-var classes cast the reflective result back to
 * that type.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlCP864 extends TPlASCII 
{
    @Override
    public String getAliases()
    {
        // Returns the five alias names packed into one comma-separated string with no spaces.
        return "dos-864,ibm864,csIBM864,cp864,864";
    }

    @Override
    public String getCategory()
    {
        return "Arabic";
    }

    @Override
    public String getDescription()
    {
        return "DOS Arabic (IBM-864)";
    }

    public TPlCP864()
    {
        super();
    }

    public TPlCP864(int Shift)
    {
        super(Shift);
    }

    public TPlCP864(boolean NoInit)
    {
        super(NoInit);
    }

    /**
     * This is a static method, so it hides the TPlASCII method instead of overriding it; whichever
     * class is named at the call site, the answer is the parent's.
     */
    protected static boolean allowSerializationData(Class<?> AClass)
    {
        return TPlASCII.allowSerializationData(AClass);
    }

    protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<?> AClass)
    {
        return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(AClass);
    }

    public static TPlCP864 create(Class<?> AClass)
    {
        CreateNoArgProcVar pv = null;
        pv = new CreateNoArgProcVar();
        CreateNoArgProcVar pv_0 = new CreateNoArgProcVar(AClass, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class});
        // invoke runs on pv, so pv_0 must be copied into it before that call; pv was built with no
        // target method.
        pv_0.fpcDeepCopy(pv);
        return pv.invoke();
    }

    public static TPlCP864 create(Class<?> AClass, int Shift)
    {
        CreateShiftProcVar pv = null;
        pv = new CreateShiftProcVar();
        CreateShiftProcVar pv_0 = new CreateShiftProcVar(AClass, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class, Integer.TYPE});
        pv_0.fpcDeepCopy(pv);
        return pv.invoke(Shift);
    }

    public static TPlCP864 create(Class<?> AClass, boolean NoInit)
    {
        CreateNoInitProcVar pv = null;
        pv = new CreateNoInitProcVar();
        CreateNoInitProcVar pv_0 = new CreateNoInitProcVar(AClass, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class, Boolean.TYPE});
        pv_0.fpcDeepCopy(pv);
        return pv.invoke(NoInit);
    }

    public static TPlCP864 create__fpcvirtualclassmethod__(Class<?> AClass)
    {
        // The AClass argument is ignored, so this always builds a TPlCP864.
        TPlCP864 result = new TPlCP864();
        return result;
    }

    public static TPlCP864 create__fpcvirtualclassmethod__(Class<?> AClass, int Shift)
    {
        TPlCP864 result = new TPlCP864(Shift);
        return result;
    }

    public static TPlCP864 create__fpcvirtualclassmethod__(Class<?> AClass, boolean NoInit)
    {
        TPlCP864 result = new TPlCP864(NoInit);
        return result;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    static 
    {
        // fpc_init_typed_consts_helper has an empty body, so this initializer does nothing
        // further.
        fpc_init_typed_consts_helper();
    }

    private static final class CreateNoArgProcVar extends FpcBaseProcVarType
    {
        public CreateNoArgProcVar()
        {
        }

        public CreateNoArgProcVar(Object inst, String methodName, Class<?>[] argTypes)
        {
            super(inst, methodName, argTypes);
        }

        public CreateNoArgProcVar(TMethod meth)
        {
            super(meth);
        }

        public final TPlCP864 invoke()
        {
            // The reflective result is cast to TPlCP864, so a target returning a different type
            // throws ClassCastException here.
            TPlCP864 result = (TPlCP864)invokeObjectFunc(new Object[0]);
            return result;
        }
    }

    private static final class CreateShiftProcVar extends FpcBaseProcVarType
    {
        public CreateShiftProcVar()
        {
        }

        public CreateShiftProcVar(Object inst, String methodName, Class<?>[] argTypes)
        {
            super(inst, methodName, argTypes);
        }

        public CreateShiftProcVar(TMethod meth)
        {
            super(meth);
        }

        public final TPlCP864 invoke(int Shift)
        {
            TPlCP864 result = (TPlCP864)invokeObjectFunc(new Object[]{Shift});
            return result;
        }
    }

    private static final class CreateNoInitProcVar extends FpcBaseProcVarType
    {
        public CreateNoInitProcVar()
        {
        }

        public CreateNoInitProcVar(Object inst, String methodName, Class<?>[] argTypes)
        {
            super(inst, methodName, argTypes);
        }

        public CreateNoInitProcVar(TMethod meth)
        {
            super(meth);
        }

        public final TPlCP864 invoke(boolean NoInit)
        {
            // NoInit is autoboxed to Boolean to fit the Object[] argument list.
            TPlCP864 result = (TPlCP864)invokeObjectFunc(new Object[]{NoInit});
            return result;
        }
    }
}
