/*
 * Extends TPlCharset with a byte-order flag that reset puts back to false, and reports the
 * category "Unicode". The static create overloads each bind a procedure variable to the class
 * object passed in, the method name "create__fpcvirtualclassmethod__" and a parameter-type list.
 * They copy that binding into an empty procedure variable and invoke it, casting the result to
 * TPlCustomUTF. This way the class argument selects whose static factory builds the instance. Each
 * overload has its own small wrapper type, and each wrapper forwards that overload's extra
 * argument.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlCustomUTF extends TPlCharset
{
    /**
     * Byte-order flag; reset always returns it to false, so any order chosen before a reset is
     * lost.
     */
    boolean fByteOrderBE;
    public void reset() throws EObnoRixError
    {
        // Parent reset runs first; if it throws EObnoRixError the flag keeps its previous value.
        super.reset();
        fByteOrderBE = false;
    }
    public TPlCustomUTF()
    {
    }
    public TPlCustomUTF(int Shift)
    {
        super(Shift);
    }
    public TPlCustomUTF(boolean NoInit)
    {
        super(NoInit);
    }
    /**
     * Defers fully to TPlCharset; a subclass needing other serialization rules must hide this
     * static method with its own.
     */
    protected static boolean allowSerializationData(Class<?> cls)
    {
        return TPlCharset.allowSerializationData(cls);
    }
    protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<?> cls)
    {
        return TPlCharset.allowSerializationData__fpcvirtualclassmethod__(cls);
    }
    // Virtual class constructor: resolves create__fpcvirtualclassmethod__ on the given class by name.
    public static TPlCustomUTF create(final Class<?> cls)
    {
        FpcBaseProcVarType procVar;
        {
            final CreateNoArgProc target = new CreateNoArgProc();
            {
                // The factory is found by its name and parameter types at run time, so renaming
                // create__fpcvirtualclassmethod__ or changing its parameters breaks this lookup
                // without a compile error.
                final CreateNoArgProc nestedMethod = new CreateNoArgProc(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class });
                // The target starts empty and only gets the binding through this copy, so the copy
                // must happen before invoke.
                nestedMethod.fpcDeepCopy(target);
                procVar = target;
            }
        }
        // The untyped result is cast here, so the class passed in must have a factory returning
        // TPlCustomUTF or a subclass, or a ClassCastException follows.
        return ((CreateNoArgProc)procVar).invoke();
    }
    public static TPlCustomUTF create(final Class<?> cls, final int Shift)
    {
        FpcBaseProcVarType procVar;
        {
            final CreateShiftProc target = new CreateShiftProc();
            {
                // Binds the overload that takes an int after the class, matching the Shift
                // argument forwarded by invoke below.
                final CreateShiftProc nestedMethod = new CreateShiftProc(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, int.class });
                nestedMethod.fpcDeepCopy(target);
                procVar = target;
            }
        }
        return ((CreateShiftProc)procVar).invoke(Shift);
    }
    public static TPlCustomUTF create(final Class<?> cls, final boolean NoInit)
    {
        FpcBaseProcVarType procVar;
        {
            final CreateNoInitProc target = new CreateNoInitProc();
            {
                // Binds the boolean overload so that NoInit reaches the matching constructor.
                final CreateNoInitProc nestedMethod = new CreateNoInitProc(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, boolean.class });
                nestedMethod.fpcDeepCopy(target);
                procVar = target;
            }
        }
        return ((CreateNoInitProc)procVar).invoke(NoInit);
    }
    /**
     * Ignores cls and always builds a plain TPlCustomUTF; subclasses declare a static factory of
     * the same name for create to find on their class.
     */
    public static TPlCustomUTF create__fpcvirtualclassmethod__(final Class<?> cls)
    {
        final TPlCustomUTF result = new TPlCustomUTF();
        return result;
    }
    public static TPlCustomUTF create__fpcvirtualclassmethod__(final Class<?> cls, final int Shift)
    {
        final TPlCustomUTF result = new TPlCustomUTF(Shift);
        return result;
    }
    public static TPlCustomUTF create__fpcvirtualclassmethod__(final Class<?> cls, final boolean NoInit)
    {
        final TPlCustomUTF result = new TPlCustomUTF(NoInit);
        return result;
    }
    /**
     * Every subclass inherits this category unless it overrides the method again.
     */
    public String getCategory()
    {
        return "Unicode";
    }
    /**
     * Typed wrapper whose invoke passes an empty argument array and casts the result back; the
     * other two wrappers differ only in the single argument they pass.
     */
    private static final class CreateNoArgProc extends FpcBaseProcVarType
    {
        public CreateNoArgProc()
        {
            super();
        }
        public CreateNoArgProc(final Object instance, final String methodName, final Class[] params)
        {
            super(instance, methodName, params);
        }
        public CreateNoArgProc(final TMethod meth)
        {
            super(meth);
        }
        public final TPlCustomUTF invoke()
        {
            return (TPlCustomUTF)this.invokeObjectFunc(new Object[0]);
        }
    }
    private static final class CreateShiftProc extends FpcBaseProcVarType
    {
        public CreateShiftProc()
        {
            super();
        }
        public CreateShiftProc(final Object instance, final String methodName, final Class[] params)
        {
            super(instance, methodName, params);
        }
        public CreateShiftProc(final TMethod meth)
        {
            super(meth);
        }
        public final TPlCustomUTF invoke(final int Shift)
        {
            // Shift is boxed into an Integer inside the argument array.
            return (TPlCustomUTF)this.invokeObjectFunc(new Object[] { Shift });
        }
    }
    private static final class CreateNoInitProc extends FpcBaseProcVarType
    {
        public CreateNoInitProc()
        {
            super();
        }
        public CreateNoInitProc(final Object instance, final String methodName, final Class[] params)
        {
            super(instance, methodName, params);
        }
        public CreateNoInitProc(final TMethod meth)
        {
            super(meth);
        }
        public final TPlCustomUTF invoke(final boolean NoInit)
        {
            return (TPlCustomUTF)this.invokeObjectFunc(new Object[] { NoInit });
        }
    }
    static
    {
        // Runs once when the class loads; the helper it calls has an empty body here.
        fpc_init_typed_consts_helper();
    }
    public static void fpc_init_typed_consts_helper()
    {
    }
}
