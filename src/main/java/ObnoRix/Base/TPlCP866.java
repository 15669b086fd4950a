/*
 * Defines a code-page class that takes all its behaviour from TPlASCII except for its alias,
 * category and description strings. Three constructor overloads pass their argument straight to
 * TPlASCII. The three static create factories call those constructors through reflection: each
 * binds a procedure variable to the create__fpcvirtualclassmethod__ overload with matching
 * parameter types, copies it into a second variable and invokes that one. The bound overload
 * always constructs TPlCP866, and the nested proc-var classes cast the result back.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlCP866 extends TPlASCII 
{
    @Override
    public String getAliases()
    {
        // Returns the five aliases joined into one comma-separated string with no spaces.
        return "dos-866,ibm866,csIBM866,cp866,866";
    }

    @Override
    public String getCategory()
    {
        return "Cyrillic";
    }

    @Override
    public String getDescription()
    {
        return "Cyrillic/Russian (IBM-866)";
    }

    public TPlCP866()
    {
        super();
    }

    public TPlCP866(int Shift)
    {
        super(Shift);
    }

    public TPlCP866(boolean NoInit)
    {
        super(NoInit);
    }

    /**
     * As a static method, this hides the TPlASCII method rather than overriding it, and the call
     * resolves by the class named at the call site; it returns the parent's result unchanged.
     */
    protected static boolean allowSerializationData(Class<?> AClass)
    {
        return TPlASCII.allowSerializationData(AClass);
    }

    protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<?> AClass)
    {
        return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(AClass);
    }

    public static TPlCP866 create(Class<?> AClass)
    {
        CreateNoArgProcVar pv = null;
        pv = new CreateNoArgProcVar();
        CreateNoArgProcVar pv_0 = new CreateNoArgProcVar(AClass, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class});
        // The following invoke uses pv, so the copy from pv_0 must come first; pv was created with
        // no target method.
        pv_0.fpcDeepCopy(pv);
        return pv.invoke();
    }

    public static TPlCP866 create(Class<?> AClass, int Shift)
    {
        CreateShiftProcVar pv = null;
        pv = new CreateShiftProcVar();
        CreateShiftProcVar pv_0 = new CreateShiftProcVar(AClass, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class, Integer.TYPE});
        pv_0.fpcDeepCopy(pv);
        return pv.invoke(Shift);
    }

    public static TPlCP866 create(Class<?> AClass, boolean NoInit)
    {
        CreateNoInitProcVar pv = null;
        pv = new CreateNoInitProcVar();
        CreateNoInitProcVar pv_0 = new CreateNoInitProcVar(AClass, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class, Boolean.TYPE});
        pv_0.fpcDeepCopy(pv);
        return pv.invoke(NoInit);
    }

    public static TPlCP866 create__fpcvirtualclassmethod__(Class<?> AClass)
    {
        // AClass is not consulted, so the result is always a fresh TPlCP866.
        TPlCP866 result = new TPlCP866();
        return result;
    }

    public static TPlCP866 create__fpcvirtualclassmethod__(Class<?> AClass, int Shift)
    {
        TPlCP866 result = new TPlCP866(Shift);
        return result;
    }

    public static TPlCP866 create__fpcvirtualclassmethod__(Class<?> AClass, boolean NoInit)
    {
        TPlCP866 result = new TPlCP866(NoInit);
        return result;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    static 
    {
        // Nothing else runs at class load, because the helper is empty.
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

        public final TPlCP866 invoke()
        {
            // Casting the reflective result to TPlCP866 throws ClassCastException if the bound
            // method returns another type.
            TPlCP866 result = (TPlCP866)invokeObjectFunc(new Object[0]);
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

        public final TPlCP866 invoke(int Shift)
        {
            // Shift is boxed to Integer to fit the Object[] argument list.
            TPlCP866 result = (TPlCP866)invokeObjectFunc(new Object[]{Shift});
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

        public final TPlCP866 invoke(boolean NoInit)
        {
            TPlCP866 result = (TPlCP866)invokeObjectFunc(new Object[]{NoInit});
            return result;
        }
    }
}
