/*
 * Defines a code-page class that inherits all conversion behaviour from TPlASCII and adds only its
 * own alias list, category and description strings. Instances come from three constructor
 * overloads, which are mirrored by three static create factories. Each factory binds a reflective
 * procedure variable to the matching create__fpcvirtualclassmethod__ overload, using the method's
 * name and argument types, and then invokes it. That overload constructs this class directly. The
 * nested proc-var classes provide typed invoke methods that box the argument and cast the
 * reflective result back to TPlCP863.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlCP863 extends TPlASCII 
{
    @Override
    public String getAliases()
    {
        // Returns one comma-separated string of five names with no spaces between entries, not an
        // array.
        return "dos-863,ibm863,csIBM863,cp863,863";
    }

    @Override
    public String getCategory()
    {
        return "United States";
    }

    @Override
    public String getDescription()
    {
        return "DOS Canada F (IBM-863)";
    }

    public TPlCP863()
    {
        super();
    }

    public TPlCP863(int Shift)
    {
        super(Shift);
    }

    public TPlCP863(boolean NoInit)
    {
        super(NoInit);
    }

    /**
     * Because this method is static, it hides the TPlASCII method rather than overriding it, so
     * the version that runs depends on the class named at the call site; both simply return the
     * parent's answer.
     */
    protected static boolean allowSerializationData(Class<?> AClass)
    {
        return TPlASCII.allowSerializationData(AClass);
    }

    protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<?> AClass)
    {
        return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(AClass);
    }

    public static TPlCP863 create(Class<?> AClass)
    {
        CreateNoArgProcVar pv = null;
        pv = new CreateNoArgProcVar();
        CreateNoArgProcVar pv_0 = new CreateNoArgProcVar(AClass, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class});
        // The object invoked is pv, not pv_0, so this copy must run first; pv's own constructor
        // was given no target method.
        pv_0.fpcDeepCopy(pv);
        return pv.invoke();
    }

    public static TPlCP863 create(Class<?> AClass, int Shift)
    {
        CreateShiftProcVar pv = null;
        pv = new CreateShiftProcVar();
        CreateShiftProcVar pv_0 = new CreateShiftProcVar(AClass, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class, Integer.TYPE});
        pv_0.fpcDeepCopy(pv);
        return pv.invoke(Shift);
    }

    public static TPlCP863 create(Class<?> AClass, boolean NoInit)
    {
        CreateNoInitProcVar pv = null;
        pv = new CreateNoInitProcVar();
        CreateNoInitProcVar pv_0 = new CreateNoInitProcVar(AClass, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class, Boolean.TYPE});
        pv_0.fpcDeepCopy(pv);
        return pv.invoke(NoInit);
    }

    public static TPlCP863 create__fpcvirtualclassmethod__(Class<?> AClass)
    {
        // AClass is never read, so the result is always a new TPlCP863 whatever class was passed
        // in.
        TPlCP863 result = new TPlCP863();
        return result;
    }

    public static TPlCP863 create__fpcvirtualclassmethod__(Class<?> AClass, int Shift)
    {
        TPlCP863 result = new TPlCP863(Shift);
        return result;
    }

    public static TPlCP863 create__fpcvirtualclassmethod__(Class<?> AClass, boolean NoInit)
    {
        TPlCP863 result = new TPlCP863(NoInit);
        return result;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    static 
    {
        // The helper body is empty, so loading this class runs no further setup here.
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

        public final TPlCP863 invoke()
        {
            // The Object returned by invokeObjectFunc is cast to TPlCP863, so a target returning
            // any other type fails here with ClassCastException.
            TPlCP863 result = (TPlCP863)invokeObjectFunc(new Object[0]);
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

        public final TPlCP863 invoke(int Shift)
        {
            // Shift is autoboxed to Integer to fit the Object[] argument list.
            TPlCP863 result = (TPlCP863)invokeObjectFunc(new Object[]{Shift});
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

        public final TPlCP863 invoke(boolean NoInit)
        {
            TPlCP863 result = (TPlCP863)invokeObjectFunc(new Object[]{NoInit});
            return result;
        }
    }
}
