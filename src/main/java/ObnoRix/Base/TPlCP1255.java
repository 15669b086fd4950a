/*
 * Describes the Hebrew Windows-1255 code page as a TPlASCII subclass that supplies its own alias,
 * category and description strings and reuses the parent through three constructors. Each static
 * create builds a holder bound to the create__fpcvirtualclassmethod__ overload on the given class,
 * copies it into a fresh holder, invokes it and casts the result. Class loading runs
 * fpc_init_typed_consts_helper once.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlCP1255 extends TPlASCII {

    /**
     * The aliases are comma-separated with no spaces, so splitting on commas yields exactly
     * windows-1255, x-cp1255, cp1255 and 1255.
     */
    @Override
    public String getAliases () {
        return "windows-1255,x-cp1255,cp1255,1255";
    }

    @Override
    public String getCategory () {
        return "Hebrew";
    }

    @Override
    public String getDescription () {
        return "Hebrew (Windows-1255)";
    }

    /**
     * All three constructors only forward to the matching TPlASCII constructor; the int and
     * boolean overloads differ only in which parent constructor they select.
     */
    public TPlCP1255 () {
        super();
    }

    public TPlCP1255 (int Shift) {
        super(Shift);
    }

    public TPlCP1255 (boolean NoInit) {
        super(NoInit);
    }

    /**
     * Being static, this hides rather than overrides the parent method; it passes the same class
     * argument through and returns the parent's answer unchanged.
     */
    protected static boolean allowSerializationData (Class<?> c) {
        return TPlASCII.allowSerializationData(c);
    }

    protected static boolean allowSerializationData__fpcvirtualclassmethod__ (Class<?> c) {
        return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(c);
    }

    // Virtual class constructors: resolved by name on the given class and invoked reflectively.
    public static TPlCP1255 create (Class<?> c) {
        // The holder starts empty; fpcDeepCopy fills it from the holder bound to c before invoke
        // runs.
        final ProcVarNoArg pv = new ProcVarNoArg();
        new ProcVarNoArg(c, "create__fpcvirtualclassmethod__", Class.class).fpcDeepCopy(pv);
        return pv.invoke();
    }

    public static TPlCP1255 create (Class<?> c, int Shift) {
        final ProcVarInt pv = new ProcVarInt();
        new ProcVarInt(c, "create__fpcvirtualclassmethod__", Class.class, int.class).fpcDeepCopy(pv);
        return pv.invoke(Shift);
    }

    public static TPlCP1255 create (Class<?> c, boolean NoInit) {
        final ProcVarBoolean pv = new ProcVarBoolean();
        new ProcVarBoolean(c, "create__fpcvirtualclassmethod__", Class.class, boolean.class).fpcDeepCopy(pv);
        return pv.invoke(NoInit);
    }

    /**
     * Ignores c and always builds a plain TPlCP1255, so the cast in the holder's invoke succeeds
     * when this overload is the one resolved.
     */
    public static TPlCP1255 create__fpcvirtualclassmethod__ (Class<?> c) {
        final TPlCP1255 result;
        result = new TPlCP1255();
        return result;
    }

    public static TPlCP1255 create__fpcvirtualclassmethod__ (Class<?> c, int Shift) {
        final TPlCP1255 result;
        result = new TPlCP1255(Shift);
        return result;
    }

    public static TPlCP1255 create__fpcvirtualclassmethod__ (Class<?> c, boolean NoInit) {
        final TPlCP1255 result;
        result = new TPlCP1255(NoInit);
        return result;
    }

    /**
     * Called once from the static block when the class initializes; the body is empty.
     */
    public static void fpc_init_typed_consts_helper () {
    }

    private static final class ProcVarNoArg extends FpcBaseProcVarType {
        public ProcVarNoArg () {
        }

        public ProcVarNoArg (Object inst, String methodName, Class<?>... argTypes) {
            super(inst, methodName, argTypes);
        }

        public ProcVarNoArg (TMethod meth) {
            super(meth);
        }

        public final TPlCP1255 invoke () {
            final TPlCP1255 result;
            // The cast throws ClassCastException if the reflected call returns an object that is
            // not a TPlCP1255.
            result = (TPlCP1255) invokeObjectFunc(new Object[0]);
            return result;
        }
    }

    private static final class ProcVarInt extends FpcBaseProcVarType {
        public ProcVarInt () {
        }

        public ProcVarInt (Object inst, String methodName, Class<?>... argTypes) {
            super(inst, methodName, argTypes);
        }

        public ProcVarInt (TMethod meth) {
            super(meth);
        }

        public final TPlCP1255 invoke (int Shift) {
            final TPlCP1255 result;
            // Shift is boxed to an Integer in a one-element array, e.g. invoke(1) passes {1}.
            result = (TPlCP1255) invokeObjectFunc(new Object[]{Shift});
            return result;
        }
    }

    private static final class ProcVarBoolean extends FpcBaseProcVarType {
        public ProcVarBoolean () {
        }

        public ProcVarBoolean (Object inst, String methodName, Class<?>... argTypes) {
            super(inst, methodName, argTypes);
        }

        public ProcVarBoolean (TMethod meth) {
            super(meth);
        }

        public final TPlCP1255 invoke (boolean NoInit) {
            final TPlCP1255 result;
            // NoInit is boxed to a Boolean in the one-element argument array.
            result = (TPlCP1255) invokeObjectFunc(new Object[]{NoInit});
            return result;
        }
    }

    static {
        fpc_init_typed_consts_helper();
    }
}
