/*
 * Describes the Big5 Traditional Chinese character set as a TPlTableCharset subclass, adding only
 * its aliases, category and display text. Objects are made directly through the constructors or
 * through the create overloads. Those overloads resolve a static create__fpcvirtualclassmethod__
 * by name on the given class and run it through one of three typed call wrappers, one for each
 * constructor shape.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlBigFive extends TPlTableCharset
{
	/**
	 * Four comma-separated aliases, with no spaces between them.
	 */
	public String getAliases() { return "big5,csBig5,cn-big5,x-x-big5"; }
	public String getCategory() { return "Chinese"; }
	public String getDescription() { return "Chinese Traditional (Big5)"; }
	public TPlBigFive() {}
	/**
	 * Shift and NoInit go unchanged to the TPlTableCharset constructor with the same parameter.
	 */
	public TPlBigFive(int Shift) { super(Shift); }
	public TPlBigFive(boolean NoInit) { super(NoInit); }

	protected static boolean allowSerializationData(Class<?> __self__)
	{
	    // A static redeclaration only adds a name on this class; the result is always the
	    // TPlTableCharset answer for the class object passed in.
	    return TPlTableCharset.allowSerializationData(__self__);
	}
	protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<?> __self__)
	{
	    return TPlTableCharset.allowSerializationData__fpcvirtualclassmethod__(__self__);
	}
	// Virtual class constructor: dispatches to create__fpcvirtualclassmethod__ of the given class
	public static TPlBigFive create(Class<?> __self__)
	{
	    // The empty pv receives a copy of the binding built in virtualproc (method name plus
	    // parameter types, looked up on __self__), and the call is made through pv.
	    CreateNoArgsProcVar pv = new CreateNoArgsProcVar();
	    CreateNoArgsProcVar virtualproc = new CreateNoArgsProcVar(__self__, "create__fpcvirtualclassmethod__", new Class<?>[] { Class.class });
	    virtualproc.fpcDeepCopy(pv);
	    return ((CreateNoArgsProcVar)pv).invoke();
	}
	public static TPlBigFive create(Class<?> __self__, int Shift)
	{
	    CreateShiftProcVar pv = new CreateShiftProcVar();
	    CreateShiftProcVar virtualproc = new CreateShiftProcVar(__self__, "create__fpcvirtualclassmethod__", new Class<?>[] { Class.class, Integer.TYPE });
	    virtualproc.fpcDeepCopy(pv);
	    // invoke wraps Shift in a one-element array; the lookup used the Class and int parameter
	    // types listed just above.
	    return ((CreateShiftProcVar)pv).invoke(Shift);
	}
	public static TPlBigFive create(Class<?> __self__, boolean NoInit)
	{
	    CreateNoInitProcVar pv = new CreateNoInitProcVar();
	    CreateNoInitProcVar virtualproc = new CreateNoInitProcVar(__self__, "create__fpcvirtualclassmethod__", new Class<?>[] { Class.class, Boolean.TYPE });
	    virtualproc.fpcDeepCopy(pv);
	    return ((CreateNoInitProcVar)pv).invoke(NoInit);
	}
	public static TPlBigFive create__fpcvirtualclassmethod__(Class<?> __self__)
	{
	    // Builds a TPlBigFive whatever __self__ is; choosing a subclass depends on the name lookup
	    // in create.
	    TPlBigFive self = new TPlBigFive();
	    return self;
	}
	public static TPlBigFive create__fpcvirtualclassmethod__(Class<?> __self__, int Shift)
	{
	    TPlBigFive self = new TPlBigFive(Shift);
	    return self;
	}
	public static TPlBigFive create__fpcvirtualclassmethod__(Class<?> __self__, boolean NoInit)
	{
	    TPlBigFive self = new TPlBigFive(NoInit);
	    return self;
	}
	public static void fpc_init_typed_consts_helper()
	{
	}
	static
	{
	    fpc_init_typed_consts_helper();
	}
	/**
	 * Typed wrapper that turns the untyped invokeObjectFunc call into a TPlBigFive result; it can
	 * be built from a name lookup or from a TMethod.
	 */
	private static final class CreateNoArgsProcVar extends FpcBaseProcVarType
	{
	    public CreateNoArgsProcVar() {}
	    public CreateNoArgsProcVar(java.lang.Object inst, String methodName, java.lang.Class<?>[] argTypes)
	    {
	        super(inst, methodName, argTypes);
	    }
	    public CreateNoArgsProcVar(TMethod meth)
	    {
	        super(meth);
	    }
	    public TPlBigFive invoke()
	    {
	        TPlBigFive invoke__result;
	        // If the bound method returns another type, this cast fails with ClassCastException.
	        invoke__result = (TPlBigFive)invokeObjectFunc(new Object[0]);
	        return invoke__result;
	    }
	}

	private static final class CreateShiftProcVar extends FpcBaseProcVarType
	{
	    public CreateShiftProcVar() {}
	    public CreateShiftProcVar(java.lang.Object inst, String methodName, java.lang.Class<?>[] argTypes)
	    {
	        super(inst, methodName, argTypes);
	    }
	    public CreateShiftProcVar(TMethod meth)
	    {
	        super(meth);
	    }
	    public TPlBigFive invoke(int Shift)
	    {
	        TPlBigFive invoke__result;
	        // Shift is autoboxed to Integer for the reflective call.
	        invoke__result = (TPlBigFive)invokeObjectFunc(new Object[] { Shift });
	        return invoke__result;
	    }
	}

	private static final class CreateNoInitProcVar extends FpcBaseProcVarType
	{
	    public CreateNoInitProcVar() {}
	    public CreateNoInitProcVar(java.lang.Object inst, String methodName, java.lang.Class<?>[] argTypes)
	    {
	        super(inst, methodName, argTypes);
	    }
	    public CreateNoInitProcVar(TMethod meth)
	    {
	        super(meth);
	    }
	    public TPlBigFive invoke(boolean NoInit)
	    {
	        TPlBigFive invoke__result;
	        invoke__result = (TPlBigFive)invokeObjectFunc(new Object[] { NoInit });
	        return invoke__result;
	    }
	}

}
