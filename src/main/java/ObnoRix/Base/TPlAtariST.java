/*
 * Describes the Atari ST character set as a TPlASCII subclass that supplies its own alias list,
 * category and display text and inherits everything else. Instances come from the three
 * constructors or from the static create overloads. Each create overload looks up
 * create__fpcvirtualclassmethod__ by name on the class object it is given and calls it through a
 * typed wrapper, so the class passed in decides which factory runs.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlAtariST extends TPlASCII
{
	/**
	 * Three comma-separated names, with no spaces around the commas.
	 */
	public String getAliases() { return "atarist,atari,x-atarist"; }
	public String getCategory() { return "Western European"; }
	public String getDescription() { return "AtariST"; }
	public TPlAtariST() {}
	/**
	 * Shift and NoInit pass unchanged to the matching TPlASCII constructor; this class adds no
	 * state of its own.
	 */
	public TPlAtariST(int Shift) { super(Shift); }
	public TPlAtariST(boolean NoInit) { super(NoInit); }

	protected static boolean allowSerializationData(Class<?> __self__)
	{
	    // Java does not override static methods, so this redeclaration only lets callers name it
	    // on TPlAtariST; the answer is whatever TPlASCII gives for the same class object.
	    return TPlASCII.allowSerializationData(__self__);
	}
	protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<?> __self__)
	{
	    return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(__self__);
	}
	// Virtual class constructor: dispatches to create__fpcvirtualclassmethod__ of the given class
	public static TPlAtariST create(Class<?> __self__)
	{
	    // pv starts unbound. virtualproc binds to the static method found on __self__ with the
	    // listed parameter types, and fpcDeepCopy copies that binding into pv, which then makes
	    // the call.
	    CreateNoArgsProcVar pv = new CreateNoArgsProcVar();
	    CreateNoArgsProcVar virtualproc = new CreateNoArgsProcVar(__self__, "create__fpcvirtualclassmethod__", new Class<?>[] { Class.class });
	    virtualproc.fpcDeepCopy(pv);
	    return ((CreateNoArgsProcVar)pv).invoke();
	}
	public static TPlAtariST create(Class<?> __self__, int Shift)
	{
	    CreateShiftProcVar pv = new CreateShiftProcVar();
	    CreateShiftProcVar virtualproc = new CreateShiftProcVar(__self__, "create__fpcvirtualclassmethod__", new Class<?>[] { Class.class, Integer.TYPE });
	    virtualproc.fpcDeepCopy(pv);
	    // Same steps as the no-argument overload; invoke boxes Shift into the argument array.
	    return ((CreateShiftProcVar)pv).invoke(Shift);
	}
	public static TPlAtariST create(Class<?> __self__, boolean NoInit)
	{
	    CreateNoInitProcVar pv = new CreateNoInitProcVar();
	    CreateNoInitProcVar virtualproc = new CreateNoInitProcVar(__self__, "create__fpcvirtualclassmethod__", new Class<?>[] { Class.class, Boolean.TYPE });
	    virtualproc.fpcDeepCopy(pv);
	    return ((CreateNoInitProcVar)pv).invoke(NoInit);
	}
	public static TPlAtariST create__fpcvirtualclassmethod__(Class<?> __self__)
	{
	    // __self__ is ignored and a plain TPlAtariST is always built, so a subclass only gets its
	    // own instance when the lookup in create finds its own factory.
	    TPlAtariST self = new TPlAtariST();
	    return self;
	}
	public static TPlAtariST create__fpcvirtualclassmethod__(Class<?> __self__, int Shift)
	{
	    TPlAtariST self = new TPlAtariST(Shift);
	    return self;
	}
	public static TPlAtariST create__fpcvirtualclassmethod__(Class<?> __self__, boolean NoInit)
	{
	    TPlAtariST self = new TPlAtariST(NoInit);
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
	 * Typed wrapper for the no-argument factory; the TMethod constructor wraps an existing method
	 * pointer instead of doing a lookup by name.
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
	    public TPlAtariST invoke()
	    {
	        TPlAtariST invoke__result;
	        // invokeObjectFunc returns Object, so this cast throws ClassCastException if the bound
	        // method yields something that is not a TPlAtariST.
	        invoke__result = (TPlAtariST)invokeObjectFunc(new Object[0]);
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
	    public TPlAtariST invoke(int Shift)
	    {
	        TPlAtariST invoke__result;
	        invoke__result = (TPlAtariST)invokeObjectFunc(new Object[] { Shift });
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
	    public TPlAtariST invoke(boolean NoInit)
	    {
	        TPlAtariST invoke__result;
	        invoke__result = (TPlAtariST)invokeObjectFunc(new Object[] { NoInit });
	        return invoke__result;
	    }
	}

}
