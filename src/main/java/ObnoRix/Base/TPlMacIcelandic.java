/*
 * Describes one character set as a subclass of TPlASCII, adding only its alias list, category and
 * display text; all other behaviour is inherited. Instances come either from the three
 * constructors or from the static create overloads. Each create binds a procedure variable to
 * create__fpcvirtualclassmethod__ on a class given at run time and calls it, so the class passed
 * in decides which factory runs. Each wrapper's invoke then casts the result back to this type.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlMacIcelandic extends TPlASCII {
    @Override
    public String getAliases() {
        // Three aliases joined by commas with no spaces, so splitting on ',' yields each name
        // exactly as written here.
        return "x-mac-icelandic,10079,maciceland";
    }

    @Override
    public String getCategory() {
        return "Central European";
    }

    @Override
    public String getDescription() {
        return "Icelandic (Mac)";
    }

    public TPlMacIcelandic() {
    }

    public TPlMacIcelandic(int Shift) {
        // Shift goes unchanged to the TPlASCII constructor; no range check is made at this level.
        super(Shift);
    }

    public TPlMacIcelandic(boolean NoInit) {
        // NoInit is forwarded as is, so what it skips is decided entirely by TPlASCII.
        super(NoInit);
    }

    protected static boolean allowSerializationData(Class<?> c) {
        // Static methods are hidden rather than overridden, and this one only forwards, so the
        // answer always matches TPlASCII's for the same class.
        return TPlASCII.allowSerializationData(c);
    }

    protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<?> c) {
        return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(c);
    }

    public static TPlMacIcelandic create(Class<?> c) {
        // An empty wrapper receives a deep copy of one bound to class c, the factory name and the
        // parameter list (Class), and is then invoked. A factory on c that returns something other
        // than a TPlMacIcelandic makes the cast in invoke throw ClassCastException.
        ProcVarNoArgs pv = new ProcVarNoArgs();
        ((ProcVarNoArgs) new ProcVarNoArgs(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class})).fpcDeepCopy(pv);
        return ((ProcVarNoArgs) pv).invoke();
    }

    public static TPlMacIcelandic create(Class<?> c, int Shift) {
        // Same path as the no-argument create, except that the binding names (Class, int) and
        // Shift is passed on to invoke.
        ProcVarShift pv = new ProcVarShift();
        ((ProcVarShift) new ProcVarShift(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Integer.TYPE})).fpcDeepCopy(pv);
        return ((ProcVarShift) pv).invoke(Shift);
    }

    public static TPlMacIcelandic create(Class<?> c, boolean NoInit) {
        ProcVarNoInit pv = new ProcVarNoInit();
        ((ProcVarNoInit) new ProcVarNoInit(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Boolean.TYPE})).fpcDeepCopy(pv);
        return ((ProcVarNoInit) pv).invoke(NoInit);
    }

    public static TPlMacIcelandic create__fpcvirtualclassmethod__(Class<?> c) {
        // The class argument is never read: this factory always builds exactly a TPlMacIcelandic.
        TPlMacIcelandic result = new TPlMacIcelandic();
        return result;
    }

    public static TPlMacIcelandic create__fpcvirtualclassmethod__(Class<?> c, int Shift) {
        TPlMacIcelandic result = new TPlMacIcelandic(Shift);
        return result;
    }

    public static TPlMacIcelandic create__fpcvirtualclassmethod__(Class<?> c, boolean NoInit) {
        TPlMacIcelandic result = new TPlMacIcelandic(NoInit);
        return result;
    }

    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * Wrapper for factories that take no value beyond the class; invoke hands an empty argument
     * array to invokeObjectFunc.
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

        public final TPlMacIcelandic invoke() {
            TPlMacIcelandic result = (TPlMacIcelandic) invokeObjectFunc(new Object[0]);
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

        public final TPlMacIcelandic invoke(int Shift) {
            // Shift is boxed with Integer.valueOf because invokeObjectFunc takes its arguments as
            // an Object array.
            TPlMacIcelandic result = (TPlMacIcelandic) invokeObjectFunc(new Object[]{Integer.valueOf(Shift)});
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

        public final TPlMacIcelandic invoke(boolean NoInit) {
            // The boolean is boxed the same way before the call, and the returned object is cast
            // to this class.
            TPlMacIcelandic result = (TPlMacIcelandic) invokeObjectFunc(new Object[]{Boolean.valueOf(NoInit)});
            return result;
        }
    }

    static {
        // The helper's body is empty, so loading this class runs no further setup.
        fpc_init_typed_consts_helper();
    }
}
