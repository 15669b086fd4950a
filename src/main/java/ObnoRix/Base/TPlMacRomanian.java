/*
 * Supplies the metadata of a single character set by subclassing TPlASCII: an alias string, a
 * category and a description, while the rest of the behaviour is inherited. Objects are made
 * either through constructors that hand their argument to the parent or through static create
 * overloads. These copy a procedure variable bound to create__fpcvirtualclassmethod__ on a class
 * given by the caller and invoke it, so the caller's class picks the factory. The typed wrappers
 * cast the returned object to this class.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlMacRomanian extends TPlASCII {
    @Override
    public String getAliases() {
        // Three entries separated by commas without spaces; splitting on ',' gives them directly.
        return "x-mac-romanian,10010,macromania";
    }

    @Override
    public String getCategory() {
        return "South European";
    }

    @Override
    public String getDescription() {
        return "Romanian (Mac)";
    }

    public TPlMacRomanian() {
    }

    public TPlMacRomanian(int Shift) {
        // No validation of Shift happens here; TPlASCII receives it unchanged.
        super(Shift);
    }

    public TPlMacRomanian(boolean NoInit) {
        // Behaviour for NoInit lives wholly in the TPlASCII constructor.
        super(NoInit);
    }

    protected static boolean allowSerializationData(Class<?> c) {
        // Pure delegation to TPlASCII, so the result is identical for any class passed.
        return TPlASCII.allowSerializationData(c);
    }

    protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<?> c) {
        return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(c);
    }

    public static TPlMacRomanian create(Class<?> c) {
        // pv starts empty and is filled by deep-copying a wrapper bound to c, the factory name and
        // parameter list (Class), then invoked. If the factory found on c returns a
        // non-TPlMacRomanian, the cast in invoke throws ClassCastException.
        ProcVarNoArgs pv = new ProcVarNoArgs();
        ((ProcVarNoArgs) new ProcVarNoArgs(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class})).fpcDeepCopy(pv);
        return ((ProcVarNoArgs) pv).invoke();
    }

    public static TPlMacRomanian create(Class<?> c, int Shift) {
        // Same steps as above, but the parameter list is (Class, int) and Shift is passed to
        // invoke.
        ProcVarShift pv = new ProcVarShift();
        ((ProcVarShift) new ProcVarShift(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Integer.TYPE})).fpcDeepCopy(pv);
        return ((ProcVarShift) pv).invoke(Shift);
    }

    public static TPlMacRomanian create(Class<?> c, boolean NoInit) {
        ProcVarNoInit pv = new ProcVarNoInit();
        ((ProcVarNoInit) new ProcVarNoInit(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Boolean.TYPE})).fpcDeepCopy(pv);
        return ((ProcVarNoInit) pv).invoke(NoInit);
    }

    public static TPlMacRomanian create__fpcvirtualclassmethod__(Class<?> c) {
        // c is ignored; every call returns a new TPlMacRomanian built by the default constructor.
        TPlMacRomanian result = new TPlMacRomanian();
        return result;
    }

    public static TPlMacRomanian create__fpcvirtualclassmethod__(Class<?> c, int Shift) {
        TPlMacRomanian result = new TPlMacRomanian(Shift);
        return result;
    }

    public static TPlMacRomanian create__fpcvirtualclassmethod__(Class<?> c, boolean NoInit) {
        TPlMacRomanian result = new TPlMacRomanian(NoInit);
        return result;
    }

    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * Wraps the factory taking only the class; invoke supplies no extra arguments.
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

        public final TPlMacRomanian invoke() {
            TPlMacRomanian result = (TPlMacRomanian) invokeObjectFunc(new Object[0]);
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

        public final TPlMacRomanian invoke(int Shift) {
            // Boxing Shift lets it travel in the Object array that invokeObjectFunc expects.
            TPlMacRomanian result = (TPlMacRomanian) invokeObjectFunc(new Object[]{Integer.valueOf(Shift)});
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

        public final TPlMacRomanian invoke(boolean NoInit) {
            // The boolean is boxed the same way, and the result is cast to TPlMacRomanian.
            TPlMacRomanian result = (TPlMacRomanian) invokeObjectFunc(new Object[]{Boolean.valueOf(NoInit)});
            return result;
        }
    }

    static {
        // Runs the empty helper, so class initialization has no visible effect here.
        fpc_init_typed_consts_helper();
    }
}
