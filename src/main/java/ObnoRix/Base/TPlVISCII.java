/*
 * Describes the VISCII charset by name, aliases, description and category on top of
 * TPlTableCharset. It overrides no conversion method, so all byte mapping is inherited. The static
 * create overloads bind a procedure variable to create__fpcvirtualclassmethod__ on the class
 * passed in and invoke it, which lets that class choose the constructor used.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlVISCII extends TPlTableCharset
{
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	@Override
	public String getAliases()
	{
		// Comma-separated names under which this charset can be found. getDescription gives the
		// display text and getCategory the grouping.
		return "viscii,csVISCII,viscii1.1-1";
	}

	@Override
	public String getCategory()
	{
		return "South-West Asian";
	}

	@Override
	public String getDescription()
	{
		return "Vietnamese (VISCII)";
	}

	/**
	 * The three constructors only forward to TPlTableCharset, passing Shift or NoInit through
	 * unchanged.
	 */
	public TPlVISCII() {}

	public TPlVISCII(int /*SB_PlIndex*/ Shift)
	{
		super(Shift);
	}

	public TPlVISCII(boolean NoInit)
	{
		super(NoInit);
	}

	/**
	 * Both serialization checks defer entirely to TPlTableCharset for the given class.
	 */
	protected static boolean allowSerializationData(Class<?> clazz)
	{
		return TPlTableCharset.allowSerializationData(clazz);
	}

	protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<?> clazz)
	{
		return TPlTableCharset.allowSerializationData__fpcvirtualclassmethod__(clazz);
	}

	/**
	 * The three create overloads differ only in the extra argument they forward; the class
	 * argument decides which create__fpcvirtualclassmethod__ runs.
	 */
	public static TPlVISCII create(Class<?> clazz)
	{
		CreateProcVar polyFunc = new CreateProcVar();
		(new CreateProcVar(clazz, "create__fpcvirtualclassmethod__", new Class[] {Class.class})).fpcDeepCopy(polyFunc);
		return polyFunc.invoke();
	}

	public static TPlVISCII create(Class<?> clazz, int Shift)
	{
		CreateProcVarShift polyFunc = new CreateProcVarShift();
		(new CreateProcVarShift(clazz, "create__fpcvirtualclassmethod__", new Class[] {Class.class, int.class})).fpcDeepCopy(polyFunc);
		return polyFunc.invoke(Shift);
	}

	public static TPlVISCII create(Class<?> clazz, boolean NoInit)
	{
		CreateProcVarNoInit polyFunc = new CreateProcVarNoInit();
		(new CreateProcVarNoInit(clazz, "create__fpcvirtualclassmethod__", new Class[] {Class.class, boolean.class})).fpcDeepCopy(polyFunc);
		return polyFunc.invoke(NoInit);
	}

	/**
	 * Plain factories calling the matching constructor; these are the methods the create overloads
	 * name.
	 */
	public static TPlVISCII create__fpcvirtualclassmethod__(Class<?> clazz)
	{
		TPlVISCII result = new TPlVISCII();
		return result;
	}

	public static TPlVISCII create__fpcvirtualclassmethod__(Class<?> clazz, int Shift)
	{
		TPlVISCII result = new TPlVISCII(Shift);
		return result;
	}

	public static TPlVISCII create__fpcvirtualclassmethod__(Class<?> clazz, boolean NoInit)
	{
		TPlVISCII result = new TPlVISCII(NoInit);
		return result;
	}

	/**
	 * Empty, so the static block calling it does nothing.
	 */
	public static void fpc_init_typed_consts_helper()	{
	}

	/**
	 * Each wrapper's invoke passes its argument list to invokeObjectFunc and casts the result to
	 * TPlVISCII, so a factory returning another type fails at the cast.
	 */
	private static final class CreateProcVar extends FpcBaseProcVarType
	{
		public CreateProcVar() { }
		public CreateProcVar(Object inst, String methodName, Class<?> [] argTypes) {super(inst, methodName, argTypes);}
		public CreateProcVar(TMethod meth) {super(meth);}
		
		public final TPlVISCII invoke() { return (TPlVISCII)invokeObjectFunc(new Object[0]); }
	}

	private static final class CreateProcVarShift extends FpcBaseProcVarType
	{
		public CreateProcVarShift() { }
		public CreateProcVarShift(Object inst, String methodName, Class<?> [] argTypes) {super(inst, methodName, argTypes);}
		public CreateProcVarShift(TMethod meth) {super(meth);}
		
		public final TPlVISCII invoke(int Shift) { return (TPlVISCII)invokeObjectFunc(new Object[] {Shift}); }
	}

	private static final class CreateProcVarNoInit extends FpcBaseProcVarType
	{
		public CreateProcVarNoInit() { }
		public CreateProcVarNoInit(Object inst, String methodName, Class<?> [] argTypes) {super(inst, methodName, argTypes);}
		public CreateProcVarNoInit(TMethod meth) {super(meth);}
		
		public final TPlVISCII invoke(boolean NoInit) { return (TPlVISCII)invokeObjectFunc(new Object[] {NoInit}); }
	}

}
