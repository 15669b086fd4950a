/*
 * Declares a character set class that adds no behaviour of its own to TPlTableCharset and only
 * supplies ways to build it. Each of the three create overloads wraps the matching
 * create__fpcvirtualclassmethod__ in a small typed proc var, copies it into a blank one and
 * invokes that copy. The target method then calls the constructor that takes the same argument.
 * The constructors pass Shift or NoInit straight to the parent, and the serialization check defers
 * to the parent as well.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlKS_X_1001 extends TPlTableCharset
{
    /**
     * Builds a proc var that names create__fpcvirtualclassmethod__ with a single Class parameter
     * and has the class in thiz as its target. fpcDeepCopy copies it into procvar, and only the
     * copy is invoked. The argument array is empty because thiz already travels inside the proc
     * var.
     */
    public static TPlKS_X_1001 create(Class<?> thiz)
    {
        {
            TPlKS_X_1001.CreateNoArgsProcVar procvar = new TPlKS_X_1001.CreateNoArgsProcVar();
            ((TPlKS_X_1001.CreateNoArgsProcVar) new TPlKS_X_1001.CreateNoArgsProcVar(thiz, "create__fpcvirtualclassmethod__", new Class[] { Class.class})).fpcDeepCopy(procvar);
            return procvar.invoke();
        }
    }

    public static TPlKS_X_1001 create__fpcvirtualclassmethod__(Class<?> thiz)
    {
        TPlKS_X_1001 result = new TPlKS_X_1001();
        return result;
    }

    public static TPlKS_X_1001 create(Class<?> thiz, int Shift)
    {
        {
            // The Class array must list the target method's parameter types in order. If
            // create__fpcvirtualclassmethod__(Class, int) changes its signature without this array
            // changing too, the call no longer matches it.
            TPlKS_X_1001.CreateIntProcVar procvar = new TPlKS_X_1001.CreateIntProcVar();
            ((TPlKS_X_1001.CreateIntProcVar) new TPlKS_X_1001.CreateIntProcVar(thiz, "create__fpcvirtualclassmethod__", new Class[] { Class.class,int.class})).fpcDeepCopy(procvar);
            return procvar.invoke(Shift);
        }
    }

    public static TPlKS_X_1001 create__fpcvirtualclassmethod__(Class<?> thiz, int Shift)
    {
        TPlKS_X_1001 result = new TPlKS_X_1001(Shift);
        return result;
    }

    public static TPlKS_X_1001 create(Class<?> thiz, boolean NoInit)
    {
        {
            TPlKS_X_1001.CreateBoolProcVar procvar = new TPlKS_X_1001.CreateBoolProcVar();
            ((TPlKS_X_1001.CreateBoolProcVar) new TPlKS_X_1001.CreateBoolProcVar(thiz, "create__fpcvirtualclassmethod__", new Class[] { Class.class,boolean.class})).fpcDeepCopy(procvar);
            return procvar.invoke(NoInit);
        }
    }

    public static TPlKS_X_1001 create__fpcvirtualclassmethod__(Class<?> thiz, boolean NoInit)
    {
        TPlKS_X_1001 result = new TPlKS_X_1001(NoInit);
        return result;
    }

    /**
     * Uses the parent's no-argument constructor implicitly; every factory path ends in one of
     * these three constructors.
     */
    public TPlKS_X_1001()
    {
    }

    public TPlKS_X_1001(int Shift)
    {
        super(Shift);
    }

    public TPlKS_X_1001(boolean NoInit)
    {
        super(NoInit);
    }

    /**
     * Both serialization checks return whatever TPlTableCharset returns for the same thiz, so this
     * class never changes that answer.
     */
    protected static boolean allowSerializationData(Class<?> thiz)
    {
        return TPlTableCharset.allowSerializationData(thiz);
    }

    protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<?> thiz)
    {
        return TPlTableCharset.allowSerializationData__fpcvirtualclassmethod__(thiz);
    }

    /**
     * Runs once when the class is initialized; the helper it calls has an empty body, so no typed
     * constants are set up here.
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

        public TPlKS_X_1001 invoke()
        {
            TPlKS_X_1001 result = (TPlKS_X_1001) invokeObjectFunc(new Object[] {});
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

        /**
         * Boxes Shift into the argument array and casts what invokeObjectFunc returns. A target
         * returning any other type would fail here with a ClassCastException.
         */
        public TPlKS_X_1001 invoke(int Shift)
        {
            TPlKS_X_1001 result = (TPlKS_X_1001) invokeObjectFunc(new Object[] {Shift});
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

        public TPlKS_X_1001 invoke(boolean NoInit)
        {
            TPlKS_X_1001 result = (TPlKS_X_1001) invokeObjectFunc(new Object[] {NoInit});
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
