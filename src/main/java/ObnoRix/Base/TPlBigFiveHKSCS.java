/*
 * Describes Big5-HKSCS as a TPlMixedCharset made of two parts: index 0 is TPlBigFive and index 1
 * is TPlHKSCSData, both with shift 0. getCharsetsCount, getCharsetClass and getCharsetShift
 * describe those parts together, so the count, the array length and the per-index shift must stay
 * in step. Instances come from the constructors or from create overloads that call a
 * create__fpcvirtualclassmethod__ found by name on the class passed in.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlBigFiveHKSCS extends TPlMixedCharset
{
	/**
	 * No bounds check: Index must be 0 or 1, and any other value throws
	 * ArrayIndexOutOfBoundsException.
	 */
	protected Class getCharsetClass(int Index) { return charsetClasses[Index]; }
	/**
	 * Fixed at 2 to match the length of charsetClasses; adding a part means changing both.
	 */
	protected int getCharsetsCount() { return 2; }
	/**
	 * Shared by all instances and filled once by the static block below. Static initializers run
	 * in textual order, so this is set before the later static block calls the helper.
	 */
	static Class<? extends TPlCharset>[] charsetClasses;
	static
	{
	    // Java cannot create a generic array directly, so a raw Class array is built and cast. The
	    // cast is unchecked, and the element types are only as right as this list.
	    charsetClasses = (Class<? extends TPlCharset>[])new Class<?>[] { TPlBigFive.class, TPlHKSCSData.class };
	}
	/**
	 * Returns 0 for every Index, including out-of-range values, so neither part is shifted.
	 */
	protected int getCharsetShift(int Index) { return 0; }
	public String getAliases() { return "Big5-HKSCS,Big5HKSCS,Big5_HKSCS"; }
	public String getCategory() { return "Chinese"; }
	public String getDescription() { return "Chinese Traditional (Big5 HKSCS)"; }
	public TPlBigFiveHKSCS() {}
	public TPlBigFiveHKSCS(int Shift) { super(Shift); }
	/**
	 * Shift and NoInit go unchanged to the TPlMixedCharset constructor.
	 */
	public TPlBigFiveHKSCS(boolean NoInit) { super(NoInit); }

	protected static boolean allowSerializationData(Class<?> __self__)
	{
	    // Static, so not overridden; this only forwards to TPlMixedCharset for the same class
	    // object.
	    return TPlMixedCharset.allowSerializationData(__self__);
	}
	protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<?> __self__)
	{
	    return TPlMixedCharset.allowSerializationData__fpcvirtualclassmethod__(__self__);
	}
	// Virtual class constructor: dispatches to create__fpcvirtualclassmethod__ of the given class
	public static TPlBigFiveHKSCS create(Class<?> __self__)
	{
	    CreateNoArgsProcVar pv = new CreateNoArgsProcVar();
	    // The binding is built on virtualproc from __self__, the method name and the parameter
	    // types, then copied into pv by fpcDeepCopy; pv performs the call.
	    CreateNoArgsProcVar virtualproc = new CreateNoArgsProcVar(__self__, "create__fpcvirtualclassmethod__", new Class<?>[] { Class.class });
	    virtualproc.fpcDeepCopy(pv);
	    return ((CreateNoArgsProcVar)pv).invoke();
	}
	public static TPlBigFiveHKSCS create(Class<?> __self__, int Shift)
	{
	    CreateShiftProcVar pv = new CreateShiftProcVar();
	    CreateShiftProcVar virtualproc = new CreateShiftProcVar(__self__, "create__fpcvirtualclassmethod__", new Class<?>[] { Class.class, Integer.TYPE });
	    virtualproc.fpcDeepCopy(pv);
	    return ((CreateShiftProcVar)pv).invoke(Shift);
	}
	public static TPlBigFiveHKSCS create(Class<?> __self__, boolean NoInit)
	{
	    CreateNoInitProcVar pv = new CreateNoInitProcVar();
	    CreateNoInitProcVar virtualproc = new CreateNoInitProcVar(__self__, "create__fpcvirtualclassmethod__", new Class<?>[] { Class.class, Boolean.TYPE });
	    virtualproc.fpcDeepCopy(pv);
	    return ((CreateNoInitProcVar)pv).invoke(NoInit);
	}
	public static TPlBigFiveHKSCS create__fpcvirtualclassmethod__(Class<?> __self__)
	{
	    // __self__ is not used here; this overload always yields a TPlBigFiveHKSCS.
	    TPlBigFiveHKSCS self = new TPlBigFiveHKSCS();
	    return self;
	}
	public static TPlBigFiveHKSCS create__fpcvirtualclassmethod__(Class<?> __self__, int Shift)
	{
	    TPlBigFiveHKSCS self = new TPlBigFiveHKSCS(Shift);
	    return self;
	}
	public static TPlBigFiveHKSCS create__fpcvirtualclassmethod__(Class<?> __self__, boolean NoInit)
	{
	    TPlBigFiveHKSCS self = new TPlBigFiveHKSCS(NoInit);
	    return self;
	}
	public static void fpc_init_typed_consts_helper()
	{
	}
	static
	{
	    fpc_init_typed_consts_helper();
	}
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
	    public TPlBigFiveHKSCS invoke()
	    {
	        TPlBigFiveHKSCS invoke__result;
	        // The cast throws ClassCastException if the bound factory returns something other than
	        // a TPlBigFiveHKSCS.
	        invoke__result = (TPlBigFiveHKSCS)invokeObjectFunc(new Object[0]);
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
	    public TPlBigFiveHKSCS invoke(int Shift)
	    {
	        TPlBigFiveHKSCS invoke__result;
	        invoke__result = (TPlBigFiveHKSCS)invokeObjectFunc(new Object[] { Shift });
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
	    public TPlBigFiveHKSCS invoke(boolean NoInit)
	    {
	        TPlBigFiveHKSCS invoke__result;
	        invoke__result = (TPlBigFiveHKSCS)invokeObjectFunc(new Object[] { NoInit });
	        return invoke__result;
	    }
	}

}
