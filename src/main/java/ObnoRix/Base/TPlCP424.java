/*
 * Describes the IBM EBCDIC Hebrew charset as a subclass of the table-driven charset base, adding
 * only its aliases, category and display name. The three static create overloads match the three
 * constructors. Each one binds a procedure-variable wrapper to a class, the method name
 * create__fpcvirtualclassmethod__ and that overload's parameter types, deep-copies that binding
 * into a fresh wrapper and invokes it. The matching create__fpcvirtualclassmethod__ overload then
 * builds the instance. The three nested wrappers differ only in the argument they pass, and each
 * casts the result to this class.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

/**
 * IBM EBCDIC Hebrew codepage.
 */
public class TPlCP424 extends TPlTableCharset
{
    
    
    @Override
    public String getAliases()
    {
        // The seven aliases sit in one comma-separated string without spaces. Both the
        // ebcdic-cp-he and csIBM424 forms are included.
        return "x-ebcdic-hebrew,ibm-424,cp424,ibm424,424,ebcdic-cp-he,csIBM424"; //$NON-NLS-1$
    }
    
    @Override
    public String getCategory()
    {
        // The category is Hebrew, the group under which this EBCDIC charset is listed.
        return "Hebrew"; //$NON-NLS-1$
    }
    
    @Override
    public String getDescription()
    {
        return "IBM EBCDIC Israel (Hebrew)"; //$NON-NLS-1$
    }
    
    
    public TPlCP424()
    {
        super();
    }

    /**
     * The table-driven parent receives Shift unchanged. The NoInit constructor below likewise only
     * forwards its flag.
     */
    public TPlCP424(int Shift)
    {
        super(Shift);
    }
    public TPlCP424(boolean NoInit)
    {
        super(NoInit);
    }


    /**
     * Static methods cannot be overridden, so this hides the parent method and returns exactly
     * what TPlTableCharset returns for c.
     */
    protected static boolean allowSerializationData(Class<?> c)
    {
        return TPlTableCharset.allowSerializationData(c);
    }


    protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<?> c)
    {
        return TPlTableCharset.allowSerializationData__fpcvirtualclassmethod__(c);
    }


    public static TPlCP424 create(Class<?> c)
    {
        VirtualClassMethodPvNoArg proc = new VirtualClassMethodPvNoArg();
        // The binding is made on a temporary wrapper, then copied into proc by fpcDeepCopy.
        // Invoking proc runs the call.
        new VirtualClassMethodPvNoArg(c, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class}).fpcDeepCopy(proc); //$NON-NLS-1$
        return proc.invoke();
    }

    public static TPlCP424 create(Class<?> c, int Shift)
    {
        VirtualClassMethodPvShift proc = new VirtualClassMethodPvShift();
        new VirtualClassMethodPvShift(c, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class, int.class}).fpcDeepCopy(proc); //$NON-NLS-1$
        return proc.invoke(Shift);
    }

    public static TPlCP424 create(Class<?> c, boolean NoInit)
    {
        VirtualClassMethodPvNoInit proc = new VirtualClassMethodPvNoInit();
        new VirtualClassMethodPvNoInit(c, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class, boolean.class}).fpcDeepCopy(proc); //$NON-NLS-1$
        return proc.invoke(NoInit);
    }

    /**
     * The class argument is unused, so every call yields a new TPlCP424 from the no-argument
     * constructor.
     */
    public static TPlCP424 create__fpcvirtualclassmethod__(Class<?> c)
    {
        TPlCP424 result = new TPlCP424();
        return result;
    }

    public static TPlCP424 create__fpcvirtualclassmethod__(Class<?> c, int Shift)
    {
        TPlCP424 result = new TPlCP424(Shift);
        return result;
    }

    public static TPlCP424 create__fpcvirtualclassmethod__(Class<?> c, boolean NoInit)
    {
        TPlCP424 result = new TPlCP424(NoInit);
        return result;
    }

    public static void fpc_init_typed_consts_helper ()
    {
    }

    /**
     * Executed once when TPlCP424 is loaded. The helper body is empty.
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

        public final TPlCP424 invoke()
        {
            TPlCP424 result;
            // No arguments are passed. If the bound method returns a non-TPlCP424 object, the cast
            // throws ClassCastException.
            result = (TPlCP424)invokeObjectFunc(new Object[0]);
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

        public final TPlCP424 invoke(int Shift)
        {
            TPlCP424 result;
            // Shift becomes an Integer, the single element of the argument array.
            result = (TPlCP424)invokeObjectFunc(new Object[]{Shift});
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

        public final TPlCP424 invoke(boolean NoInit)
        {
            TPlCP424 result;
            // NoInit becomes a Boolean, the single element of the argument array, and the result
            // is cast to TPlCP424.
            result = (TPlCP424)invokeObjectFunc(new Object[]{NoInit});
            return result;
        }
    }
}
