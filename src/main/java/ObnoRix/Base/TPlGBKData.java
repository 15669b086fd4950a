/*
 * Table-based charset subclass of TPlTableCharset that adds no behaviour of its own beyond
 * constructors and factories. The static create overloads bind a procedure variable to the class
 * object given, the name "create__fpcvirtualclassmethod__" and its parameter types. They copy that
 * binding into an empty procedure variable, invoke it and cast the result to TPlGBKData. So the
 * class argument decides which static factory builds the object. Three private wrapper types, one
 * per overload, carry the typed invoke.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlGBKData extends TPlTableCharset
{
    public TPlGBKData()
    {
    }
    public TPlGBKData(int Shift)
    {
        super(Shift);
    }
    public TPlGBKData(boolean NoInit)
    {
        super(NoInit);
    }
    /**
     * Uses TPlTableCharset's rule unchanged; hide this static method in a subclass to change it.
     */
    protected static boolean allowSerializationData(Class<?> cls)
    {
        return TPlTableCharset.allowSerializationData(cls);
    }
    protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<?> cls)
    {
        return TPlTableCharset.allowSerializationData__fpcvirtualclassmethod__(cls);
    }
    // Virtual class constructor: resolves create__fpcvirtualclassmethod__ on the given class by name.
    public static TPlGBKData create(final Class<?> cls)
    {
        FpcBaseProcVarType procVar;
        {
            // Starts unbound; it only becomes callable once the copy below fills it in.
            final CreateNoArgProc target = new CreateNoArgProc();
            {
                // Lookup is by string name and parameter types, so a missing or renamed factory on
                // cls shows up only when this runs.
                final CreateNoArgProc nestedMethod = new CreateNoArgProc(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class });
                nestedMethod.fpcDeepCopy(target);
                procVar = target;
            }
        }
        // The cast requires cls's factory to return a TPlGBKData or subclass, otherwise a
        // ClassCastException is thrown.
        return ((CreateNoArgProc)procVar).invoke();
    }
    public static TPlGBKData create(final Class<?> cls, final int Shift)
    {
        FpcBaseProcVarType procVar;
        {
            final CreateShiftProc target = new CreateShiftProc();
            {
                // Parameter list Class plus int selects the Shift factory overload, not the
                // boolean one.
                final CreateShiftProc nestedMethod = new CreateShiftProc(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, int.class });
                nestedMethod.fpcDeepCopy(target);
                procVar = target;
            }
        }
        return ((CreateShiftProc)procVar).invoke(Shift);
    }
    public static TPlGBKData create(final Class<?> cls, final boolean NoInit)
    {
        FpcBaseProcVarType procVar;
        {
            final CreateNoInitProc target = new CreateNoInitProc();
            {
                // Class plus boolean selects the NoInit overload; a mismatch with invoke's
                // argument would make the call fail.
                final CreateNoInitProc nestedMethod = new CreateNoInitProc(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, boolean.class });
                nestedMethod.fpcDeepCopy(target);
                procVar = target;
            }
        }
        return ((CreateNoInitProc)procVar).invoke(NoInit);
    }
    /**
     * The cls argument is unused; the result is always a plain TPlGBKData.
     */
    public static TPlGBKData create__fpcvirtualclassmethod__(final Class<?> cls)
    {
        final TPlGBKData result = new TPlGBKData();
        return result;
    }
    public static TPlGBKData create__fpcvirtualclassmethod__(final Class<?> cls, final int Shift)
    {
        final TPlGBKData result = new TPlGBKData(Shift);
        return result;
    }
    public static TPlGBKData create__fpcvirtualclassmethod__(final Class<?> cls, final boolean NoInit)
    {
        final TPlGBKData result = new TPlGBKData(NoInit);
        return result;
    }
    /**
     * Wraps the untyped procedure call with an invoke that takes no arguments and casts the result
     * to TPlGBKData.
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
        public final TPlGBKData invoke()
        {
            return (TPlGBKData)this.invokeObjectFunc(new Object[0]);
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
        public final TPlGBKData invoke(final int Shift)
        {
            // Shift is boxed into an Integer for the untyped call.
            return (TPlGBKData)this.invokeObjectFunc(new Object[] { Shift });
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
        public final TPlGBKData invoke(final boolean NoInit)
        {
            // NoInit is boxed into a Boolean for the untyped call.
            return (TPlGBKData)this.invokeObjectFunc(new Object[] { NoInit });
        }
    }
    static
    {
        // Runs once at class load; the helper body is empty.
        fpc_init_typed_consts_helper();
    }
    public static void fpc_init_typed_consts_helper()
    {
    }
}
