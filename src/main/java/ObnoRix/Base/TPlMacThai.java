/*
 * Adds one character-set description to the TPlASCII hierarchy, overriding only the alias list,
 * category and display name. Construction uses either the three constructors, each passing its
 * argument up unchanged, or the static create overloads. Those overloads deep-copy a procedure
 * variable bound to create__fpcvirtualclassmethod__ on a caller-given class and invoke it, letting
 * that class select the factory, and the typed wrappers cast the result back to TPlMacThai.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlMacThai extends TPlASCII {
    @Override
    public String getAliases() {
        // Three aliases joined by commas, no spaces, kept in the case shown.
        return "x-mac-thai,10021,macthai";
    }

    @Override
    public String getCategory() {
        return "South-West Asian";
    }

    @Override
    public String getDescription() {
        return "Thai (Mac)";
    }

    public TPlMacThai() {
    }

    public TPlMacThai(int Shift) {
        // Shift reaches TPlASCII untouched; this class sets no bounds on it.
        super(Shift);
    }

    public TPlMacThai(boolean NoInit) {
        // NoInit is handled by the parent alone.
        super(NoInit);
    }

    protected static boolean allowSerializationData(Class<?> c) {
        // Only forwards, so the result is always what TPlASCII gives for c.
        return TPlASCII.allowSerializationData(c);
    }

    protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<?> c) {
        return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(c);
    }

    public static TPlMacThai create(Class<?> c) {
        // A wrapper bound to c, the factory name and parameters (Class) is deep-copied into pv,
        // which is then invoked. A factory on c that returns a non-TPlMacThai makes the cast in
        // invoke throw ClassCastException.
        ProcVarNoArgs pv = new ProcVarNoArgs();
        ((ProcVarNoArgs) new ProcVarNoArgs(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class})).fpcDeepCopy(pv);
        return ((ProcVarNoArgs) pv).invoke();
    }

    public static TPlMacThai create(Class<?> c, int Shift) {
        // Follows the same steps with parameters (Class, int), forwarding Shift to invoke.
        ProcVarShift pv = new ProcVarShift();
        ((ProcVarShift) new ProcVarShift(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Integer.TYPE})).fpcDeepCopy(pv);
        return ((ProcVarShift) pv).invoke(Shift);
    }

    public static TPlMacThai create(Class<?> c, boolean NoInit) {
        ProcVarNoInit pv = new ProcVarNoInit();
        ((ProcVarNoInit) new ProcVarNoInit(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Boolean.TYPE})).fpcDeepCopy(pv);
        return ((ProcVarNoInit) pv).invoke(NoInit);
    }

    public static TPlMacThai create__fpcvirtualclassmethod__(Class<?> c) {
        // The class argument plays no part; the result is always a plain TPlMacThai.
        TPlMacThai result = new TPlMacThai();
        return result;
    }

    public static TPlMacThai create__fpcvirtualclassmethod__(Class<?> c, int Shift) {
        TPlMacThai result = new TPlMacThai(Shift);
        return result;
    }

    public static TPlMacThai create__fpcvirtualclassmethod__(Class<?> c, boolean NoInit) {
        TPlMacThai result = new TPlMacThai(NoInit);
        return result;
    }

    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * Call wrapper for the class-only factory; invoke passes an empty argument array.
     */
    private static final class ProcVarNoArgs extends FpcBaseProcVarType {
        public ProcVarNoArgs() {
        }

        public ProcVarNoArgs(Object inst, String methodName, Class[] argTypes) {
            super(inst, methodName, argTypes);
        }

        public ProcVarNoArgs(TMethod meth) {
            super(meth);
        }

        public final TPlMacThai invoke() {
            TPlMacThai result = (TPlMacThai) invokeObjectFunc(new Object[0]);
            return result;
        }
    }

    private static final class ProcVarShift extends FpcBaseProcVarType {
        public ProcVarShift() {
        }

        public ProcVarShift(Object inst, String methodName, Class[] argTypes) {
            super(inst, methodName, argTypes);
        }

        public ProcVarShift(TMethod meth) {
            super(meth);
        }

        public final TPlMacThai invoke(int Shift) {
            // Shift is boxed into a single-element Object array for invokeObjectFunc.
            TPlMacThai result = (TPlMacThai) invokeObjectFunc(new Object[]{Integer.valueOf(Shift)});
            return result;
        }
    }

    private static final class ProcVarNoInit extends FpcBaseProcVarType {
        public ProcVarNoInit() {
        }

        public ProcVarNoInit(Object inst, String methodName, Class[] argTypes) {
            super(inst, methodName, argTypes);
        }

        public ProcVarNoInit(TMethod meth) {
            super(meth);
        }

        public final TPlMacThai invoke(boolean NoInit) {
            // NoInit is boxed the same way, and the return value is cast to TPlMacThai.
            TPlMacThai result = (TPlMacThai) invokeObjectFunc(new Object[]{Boolean.valueOf(NoInit)});
            return result;
        }
    }

    static {
        // The helper does nothing, so loading this class has no further effect here.
        fpc_init_typed_consts_helper();
    }
}
