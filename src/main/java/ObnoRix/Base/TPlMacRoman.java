/*
 * Names a character set for the surrounding code: a TPlASCII subclass whose only own data are an
 * alias list, a category and a description, with all other behaviour inherited. Construction goes
 * either through the constructors or through static create overloads that look up
 * create__fpcvirtualclassmethod__ on a caller-supplied class via a procedure variable. The factory
 * is therefore chosen by that class rather than fixed here, and the typed wrappers cast what it
 * returns.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlMacRoman extends TPlASCII {
    @Override
    public String getAliases() {
        // Seven comma-separated entries with no spaces; csMacintosh keeps its mixed case, so any
        // case folding is left to whoever compares against this list.
        return "macintosh,x-mac-roman,csMacintosh,mac,macroman,applemac,10000";
    }

    @Override
    public String getCategory() {
        return "Western European";
    }

    @Override
    public String getDescription() {
        return "Roman (Mac)";
    }

    public TPlMacRoman() {
    }

    public TPlMacRoman(int Shift) {
        // The shift value passes straight to TPlASCII and is not checked here.
        super(Shift);
    }

    public TPlMacRoman(boolean NoInit) {
        // Only the parent constructor acts on NoInit.
        super(NoInit);
    }

    protected static boolean allowSerializationData(Class<?> c) {
        // Forwards to TPlASCII, so hiding this static method changes nothing about the result.
        return TPlASCII.allowSerializationData(c);
    }

    protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<?> c) {
        return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(c);
    }

    public static TPlMacRoman create(Class<?> c) {
        // The wrapper bound to c and the factory name with parameters (Class) is deep-copied into
        // pv, and pv is invoked. The result is cast to TPlMacRoman, so a factory on c returning an
        // unrelated type throws ClassCastException.
        ProcVarNoArgs pv = new ProcVarNoArgs();
        ((ProcVarNoArgs) new ProcVarNoArgs(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class})).fpcDeepCopy(pv);
        return ((ProcVarNoArgs) pv).invoke();
    }

    public static TPlMacRoman create(Class<?> c, int Shift) {
        // Binds to the (Class, int) factory and passes Shift through to the call.
        ProcVarShift pv = new ProcVarShift();
        ((ProcVarShift) new ProcVarShift(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Integer.TYPE})).fpcDeepCopy(pv);
        return ((ProcVarShift) pv).invoke(Shift);
    }

    public static TPlMacRoman create(Class<?> c, boolean NoInit) {
        ProcVarNoInit pv = new ProcVarNoInit();
        ((ProcVarNoInit) new ProcVarNoInit(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Boolean.TYPE})).fpcDeepCopy(pv);
        return ((ProcVarNoInit) pv).invoke(NoInit);
    }

    public static TPlMacRoman create__fpcvirtualclassmethod__(Class<?> c) {
        // Argument c is unused: the result is always a plain TPlMacRoman from the default
        // constructor.
        TPlMacRoman result = new TPlMacRoman();
        return result;
    }

    public static TPlMacRoman create__fpcvirtualclassmethod__(Class<?> c, int Shift) {
        TPlMacRoman result = new TPlMacRoman(Shift);
        return result;
    }

    public static TPlMacRoman create__fpcvirtualclassmethod__(Class<?> c, boolean NoInit) {
        TPlMacRoman result = new TPlMacRoman(NoInit);
        return result;
    }

    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * Typed call wrapper over FpcBaseProcVarType for the no-extra-argument factory, passing an
     * empty Object array.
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

        public final TPlMacRoman invoke() {
            TPlMacRoman result = (TPlMacRoman) invokeObjectFunc(new Object[0]);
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

        public final TPlMacRoman invoke(int Shift) {
            // Shift is boxed into a one-element array since invokeObjectFunc takes Object
            // arguments.
            TPlMacRoman result = (TPlMacRoman) invokeObjectFunc(new Object[]{Integer.valueOf(Shift)});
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

        public final TPlMacRoman invoke(boolean NoInit) {
            // NoInit is boxed with Boolean.valueOf, and the returned object is cast to
            // TPlMacRoman.
            TPlMacRoman result = (TPlMacRoman) invokeObjectFunc(new Object[]{Boolean.valueOf(NoInit)});
            return result;
        }
    }

    static {
        // The called helper is empty, so class loading does nothing more here.
        fpc_init_typed_consts_helper();
    }
}
