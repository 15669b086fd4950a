/*
 * Describes the Windows Vietnamese single-byte charset on top of the ASCII-based parent class,
 * adding only its alias list, category and display name. The three static create overloads match
 * the three constructors. Each one binds a procedure-variable wrapper to a class, the method name
 * create__fpcvirtualclassmethod__ and that overload's parameter types, copies the binding into a
 * fresh wrapper and invokes it. The matching create__fpcvirtualclassmethod__ overload then
 * constructs the instance. The nested wrappers differ only in the single argument they forward,
 * and each casts the returned object to this class.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

/**
 * Windows Vietnamese codepage.
 */
public class TPlCP1258 extends TPlASCII
{
    
    
    @Override
    public String getAliases()
    {
        // The aliases are one comma-separated string with no spaces, from the windows-prefixed
        // name down to the bare number 1258.
        return "windows-1258,x-cp1258,cp1258,1258"; //$NON-NLS-1$
    }
    
    @Override
    public String getCategory()
    {
        // The category string is South-West Asian, and that is the group this charset is reported
        // under.
        return "South-West Asian"; //$NON-NLS-1$
    }
    
    @Override
    public String getDescription()
    {
        return "Vietnamese (Windows-1258)"; //$NON-NLS-1$
    }
    
    
    public TPlCP1258()
    {
        super();
    }

    /**
     * Shift goes straight to the parent constructor, and so does NoInit below. Neither is read in
     * this class.
     */
    public TPlCP1258(int Shift)
    {
        super(Shift);
    }
    public TPlCP1258(boolean NoInit)
    {
        super(NoInit);
    }


    /**
     * Because static methods are hidden rather than overridden, this copy just returns what the
     * parent decides for class c.
     */
    protected static boolean allowSerializationData(Class<?> c)
    {
        return TPlASCII.allowSerializationData(c);
    }


    protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<?> c)
    {
        return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(c);
    }


    public static TPlCP1258 create(Class<?> c)
    {
        VirtualClassMethodPvNoArg proc = new VirtualClassMethodPvNoArg();
        // The wrapper bound to c, the name and the parameter list is deep-copied into proc, and
        // only proc is invoked afterwards.
        new VirtualClassMethodPvNoArg(c, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class}).fpcDeepCopy(proc); //$NON-NLS-1$
        return proc.invoke();
    }

    public static TPlCP1258 create(Class<?> c, int Shift)
    {
        VirtualClassMethodPvShift proc = new VirtualClassMethodPvShift();
        new VirtualClassMethodPvShift(c, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class, int.class}).fpcDeepCopy(proc); //$NON-NLS-1$
        return proc.invoke(Shift);
    }

    public static TPlCP1258 create(Class<?> c, boolean NoInit)
    {
        VirtualClassMethodPvNoInit proc = new VirtualClassMethodPvNoInit();
        new VirtualClassMethodPvNoInit(c, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class, boolean.class}).fpcDeepCopy(proc); //$NON-NLS-1$
        return proc.invoke(NoInit);
    }

    /**
     * c is ignored, so the result is always a new TPlCP1258 made by the no-argument constructor.
     */
    public static TPlCP1258 create__fpcvirtualclassmethod__(Class<?> c)
    {
        TPlCP1258 result = new TPlCP1258();
        return result;
    }

    public static TPlCP1258 create__fpcvirtualclassmethod__(Class<?> c, int Shift)
    {
        TPlCP1258 result = new TPlCP1258(Shift);
        return result;
    }

    public static TPlCP1258 create__fpcvirtualclassmethod__(Class<?> c, boolean NoInit)
    {
        TPlCP1258 result = new TPlCP1258(NoInit);
        return result;
    }

    public static void fpc_init_typed_consts_helper ()
    {
    }

    /**
     * Executes once at class load. The called helper does nothing.
     */
    static 
    {
        fpc_init_typed_consts_helper ();
    }

    private static final class VirtualClassMethodPvNoArg extends FpcBaseProcVarType
    {
        
        public VirtualClassMethodPvNoArg()
        {
            super();
        }

        public VirtualClassMethodPvNoArg(Object inst, String methodName, Class<?> argTypes[])
        {
            super(inst, methodName, argTypes);
        }

        public VirtualClassMethodPvNoArg(TMethod meth)
        {
            super(meth);
        }

        public final TPlCP1258 invoke()
        {
            TPlCP1258 result;
            // An empty argument array is passed. The cast fails with ClassCastException if the
            // bound method yields an object that is not a TPlCP1258.
            result = (TPlCP1258)invokeObjectFunc(new Object[0]);
            return result;
        }
    }

    private static final class VirtualClassMethodPvShift extends FpcBaseProcVarType
    {
        
        public VirtualClassMethodPvShift()
        {
            super();
        }

        public VirtualClassMethodPvShift(Object inst, String methodName, Class<?> argTypes[])
        {
            super(inst, methodName, argTypes);
        }

        public VirtualClassMethodPvShift(TMethod meth)
        {
            super(meth);
        }

        public final TPlCP1258 invoke(int Shift)
        {
            TPlCP1258 result;
            // The int Shift is autoboxed into a one-element Object array for the call.
            result = (TPlCP1258)invokeObjectFunc(new Object[]{Shift});
            return result;
        }
    }

    private static final class VirtualClassMethodPvNoInit extends FpcBaseProcVarType
    {
        
        public VirtualClassMethodPvNoInit()
        {
            super();
        }

        public VirtualClassMethodPvNoInit(Object inst, String methodName, Class<?> argTypes[])
        {
            super(inst, methodName, argTypes);
        }

        public VirtualClassMethodPvNoInit(TMethod meth)
        {
            super(meth);
        }

        public final TPlCP1258 invoke(boolean NoInit)
        {
            TPlCP1258 result;
            // The boolean NoInit is autoboxed into a one-element Object array, and the returned
            // object is cast to TPlCP1258.
            result = (TPlCP1258)invokeObjectFunc(new Object[]{NoInit});
            return result;
        }
    }
}
