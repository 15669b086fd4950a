/*
 * Defines a Mac Croatian character set on top of TPlASCII that differs from it only in its alias
 * list, category and description. New objects are made through three create overloads. Each routes
 * through its own proc var to create__fpcvirtualclassmethod__ with the same parameter list, which
 * calls the constructor that passes its argument to TPlASCII. The class holds no fields, so
 * nothing else needs setting up.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlMacCroatian extends TPlASCII
{
    /**
     * Calls create__fpcvirtualclassmethod__(Class) indirectly: the proc var built from thiz is
     * deep-copied into procvar and only the copy is invoked. The value returned is whatever that
     * target returns, cast to TPlMacCroatian.
     */
    public static TPlMacCroatian create(Class<?> thiz)
    {
        {
            TPlMacCroatian.CreateNoArgsProcVar procvar = new TPlMacCroatian.CreateNoArgsProcVar();
            ((TPlMacCroatian.CreateNoArgsProcVar) new TPlMacCroatian.CreateNoArgsProcVar(thiz, "create__fpcvirtualclassmethod__", new Class[] { Class.class})).fpcDeepCopy(procvar);
            return procvar.invoke();
        }
    }

    public static TPlMacCroatian create__fpcvirtualclassmethod__(Class<?> thiz)
    {
        TPlMacCroatian result = new TPlMacCroatian();
        return result;
    }

    public static TPlMacCroatian create(Class<?> thiz, int Shift)
    {
        {
            TPlMacCroatian.CreateIntProcVar procvar = new TPlMacCroatian.CreateIntProcVar();
            ((TPlMacCroatian.CreateIntProcVar) new TPlMacCroatian.CreateIntProcVar(thiz, "create__fpcvirtualclassmethod__", new Class[] { Class.class,int.class})).fpcDeepCopy(procvar);
            return procvar.invoke(Shift);
        }
    }

    public static TPlMacCroatian create__fpcvirtualclassmethod__(Class<?> thiz, int Shift)
    {
        TPlMacCroatian result = new TPlMacCroatian(Shift);
        return result;
    }

    public static TPlMacCroatian create(Class<?> thiz, boolean NoInit)
    {
        {
            // On the boolean path, the type array must keep Class then boolean in that order to
            // match create__fpcvirtualclassmethod__(Class, boolean).
            TPlMacCroatian.CreateBoolProcVar procvar = new TPlMacCroatian.CreateBoolProcVar();
            ((TPlMacCroatian.CreateBoolProcVar) new TPlMacCroatian.CreateBoolProcVar(thiz, "create__fpcvirtualclassmethod__", new Class[] { Class.class,boolean.class})).fpcDeepCopy(procvar);
            return procvar.invoke(NoInit);
        }
    }

    public static TPlMacCroatian create__fpcvirtualclassmethod__(Class<?> thiz, boolean NoInit)
    {
        TPlMacCroatian result = new TPlMacCroatian(NoInit);
        return result;
    }

    public TPlMacCroatian()
    {
    }

    /**
     * Returns three comma-separated names with no spaces. One of them is digits only, so code that
     * compares aliases must treat them as text.
     */
    @Override
    public String getAliases()
    {
        return "x-mac-croatian,10082,maccroatian";
    }

    /**
     * Same category text as TPlMacCeltic and TPlMacCentralEuropean.
     */
    @Override
    public String getCategory()
    {
        return "Central European";
    }

    @Override
    public String getDescription()
    {
        return "Croatian (Mac)";
    }

    public TPlMacCroatian(int Shift)
    {
        super(Shift);
    }

    public TPlMacCroatian(boolean NoInit)
    {
        super(NoInit);
    }

    /**
     * Forwards to TPlASCII for the same thiz without changing its answer.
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
     * The static block calls an empty helper when the class is initialized.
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

        public TPlMacCroatian invoke()
        {
            TPlMacCroatian result = (TPlMacCroatian) invokeObjectFunc(new Object[] {});
            return result;
        }

        public CreateNoArgsProcVar(Object inst, String methodName, Class[] argTypes) {
            super(inst, methodName, argTypes);
        }

        public CreateNoArgsProcVar(TMethod meth) {
            super(meth);
        }

    }
    /**
     * Typed proc var for the int target. Its invoke boxes Shift, passes it to invokeObjectFunc and
     * casts the result, which throws ClassCastException if the target returns another type.
     */
    private static final class CreateIntProcVar extends FpcBaseProcVarType
    {
        public CreateIntProcVar()
        {
        }

        public TPlMacCroatian invoke(int Shift)
        {
            TPlMacCroatian result = (TPlMacCroatian) invokeObjectFunc(new Object[] {Shift});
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

        public TPlMacCroatian invoke(boolean NoInit)
        {
            TPlMacCroatian result = (TPlMacCroatian) invokeObjectFunc(new Object[] {NoInit});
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
