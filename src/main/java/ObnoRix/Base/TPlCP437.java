/*
 * Describes the IBM PC United States charset on top of the ASCII-based parent class, adding only
 * its alias list, category and display name. The three static create overloads match the three
 * constructors. Each one binds a procedure-variable wrapper to a class, the method name
 * create__fpcvirtualclassmethod__ and that overload's parameter types, copies that binding into a
 * new wrapper and invokes it. The corresponding create__fpcvirtualclassmethod__ overload then
 * constructs the object. The nested wrappers differ only in the argument they forward, and each
 * casts the returned value to this class.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

/**
 * IBM PC United States codepage.
 */
public class TPlCP437 extends TPlASCII
{
    
    
    @Override
    public String getAliases()
    {
        // The seven names form one comma-separated string with no spaces. Both ibm437 and ibm-437
        // spellings are listed, along with the bare number.
        return "ibm437,ibm-437,cp437,cspc8,codepage437,csPC8CodePage437,437"; //$NON-NLS-1$
    }
    
    @Override
    public String getCategory()
    {
        // The category string is United States, the group this charset appears in.
        return "United States"; //$NON-NLS-1$
    }
    
    @Override
    public String getDescription()
    {
        return "United States (IBM-437)"; //$NON-NLS-1$
    }
    
    
    public TPlCP437()
    {
        super();
    }

    /**
     * Shift is forwarded untouched to the parent constructor, and the NoInit overload below does
     * the same with its flag.
     */
    public TPlCP437(int Shift)
    {
        super(Shift);
    }
    public TPlCP437(boolean NoInit)
    {
        super(NoInit);
    }


    /**
     * This is a hiding static method, not an override. It returns whatever TPlASCII decides for
     * class c.
     */
    protected static boolean allowSerializationData(Class<?> c)
    {
        return TPlASCII.allowSerializationData(c);
    }


    protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<?> c)
    {
        return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(c);
    }


    public static TPlCP437 create(Class<?> c)
    {
        VirtualClassMethodPvNoArg proc = new VirtualClassMethodPvNoArg();
        // fpcDeepCopy transfers the binding from the temporary wrapper into proc, and proc then
        // performs the call.
        new VirtualClassMethodPvNoArg(c, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class}).fpcDeepCopy(proc); //$NON-NLS-1$
        return proc.invoke();
    }

    public static TPlCP437 create(Class<?> c, int Shift)
    {
        VirtualClassMethodPvShift proc = new VirtualClassMethodPvShift();
        new VirtualClassMethodPvShift(c, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class, int.class}).fpcDeepCopy(proc); //$NON-NLS-1$
        return proc.invoke(Shift);
    }

    public static TPlCP437 create(Class<?> c, boolean NoInit)
    {
        VirtualClassMethodPvNoInit proc = new VirtualClassMethodPvNoInit();
        new VirtualClassMethodPvNoInit(c, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class, boolean.class}).fpcDeepCopy(proc); //$NON-NLS-1$
        return proc.invoke(NoInit);
    }

    /**
     * c plays no part here, so the result is always a fresh TPlCP437 built without arguments.
     */
    public static TPlCP437 create__fpcvirtualclassmethod__(Class<?> c)
    {
        TPlCP437 result = new TPlCP437();
        return result;
    }

    public static TPlCP437 create__fpcvirtualclassmethod__(Class<?> c, int Shift)
    {
        TPlCP437 result = new TPlCP437(Shift);
        return result;
    }

    public static TPlCP437 create__fpcvirtualclassmethod__(Class<?> c, boolean NoInit)
    {
        TPlCP437 result = new TPlCP437(NoInit);
        return result;
    }

    public static void fpc_init_typed_consts_helper ()
    {
    }

    /**
     * Runs a single time when the class is loaded. The helper it calls has no statements.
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

        public final TPlCP437 invoke()
        {
            TPlCP437 result;
            // An empty argument array is supplied. A bound method that returns anything other than
            // a TPlCP437 makes the cast throw ClassCastException.
            result = (TPlCP437)invokeObjectFunc(new Object[0]);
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

        public final TPlCP437 invoke(int Shift)
        {
            TPlCP437 result;
            // Shift is wrapped as an Integer inside a one-element argument array.
            result = (TPlCP437)invokeObjectFunc(new Object[]{Shift});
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

        public final TPlCP437 invoke(boolean NoInit)
        {
            TPlCP437 result;
            // NoInit is wrapped as a Boolean inside a one-element argument array, and the returned
            // object is cast to TPlCP437.
            result = (TPlCP437)invokeObjectFunc(new Object[]{NoInit});
            return result;
        }
    }
}
