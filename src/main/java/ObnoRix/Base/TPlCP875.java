/*
 * Describes the IBM-875 Greek character set by its aliases, category and description, and leaves
 * its table-based behaviour to TPlTableCharset. Objects are made either directly through the three
 * constructors or through the static create methods. Those methods resolve a creation method by
 * name on a given class and call it via typed wrappers that cast the result to TPlCP875.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlCP875 extends TPlTableCharset
{
	
	/**
	 * Runs at class load. The helper called here is empty, so nothing else happens.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	};
	
	@Override
	public String getAliases()
	{
		// A single comma-separated string without spaces between names; any new alias should keep
		// that shape.
		return "ibm875,ibm-875,cp875,875";
	};
	
	@Override
	public String getCategory()
	{
		return "South European";
	};
	
	@Override
	public String getDescription()
	{
		return "Greek (IBM-875)";
	};
	
	public TPlCP875()
	{
		super();
	};
	
	public TPlCP875(int Shift)
	{
		super(Shift);
	};
	
	public TPlCP875(boolean NoInit)
	{
		super(NoInit);
	};
	
	/**
	 * Because Java hides static methods rather than overriding them, this simply forwards c to the
	 * TPlTableCharset version.
	 */
	protected static boolean allowSerializationData(Class<?> c)
	{
		return TPlTableCharset.allowSerializationData(c);
	};
	
	protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<?> c)
	{
		return TPlTableCharset.allowSerializationData__fpcvirtualclassmethod__(c);
	};
	
	// Dispatches to the virtual class constructor of the given class
	public static TPlCP875 create(Class<?> c)
	{
		// pv starts empty and receives a deep copy of a wrapper bound to c and the named method.
		// The Class-first signature matches the create__fpcvirtualclassmethod__ overloads, while
		// invoke passes only what follows it.
		CreateNoArgsProcVar pv = new CreateNoArgsProcVar();
		new CreateNoArgsProcVar(c, "create__fpcvirtualclassmethod__", new Class[] {Class.class}).fpcDeepCopy(pv);
		return pv.invoke();
	};
	
	public static TPlCP875 create(Class<?> c, int Shift)
	{
		CreateIntProcVar pv = new CreateIntProcVar();
		new CreateIntProcVar(c, "create__fpcvirtualclassmethod__", new Class[] {Class.class, int.class}).fpcDeepCopy(pv);
		return pv.invoke(Shift);
	};
	
	public static TPlCP875 create(Class<?> c, boolean NoInit)
	{
		CreateBoolProcVar pv = new CreateBoolProcVar();
		new CreateBoolProcVar(c, "create__fpcvirtualclassmethod__", new Class[] {Class.class, boolean.class}).fpcDeepCopy(pv);
		return pv.invoke(NoInit);
	};
	
	/**
	 * The parameter c is unused and a TPlCP875 is always returned; the lookup in create decides
	 * which class's method is reached.
	 */
	public static TPlCP875 create__fpcvirtualclassmethod__(Class<?> c)
	{
		 TPlCP875 result = new TPlCP875();
		 return result;
	};
	
	public static TPlCP875 create__fpcvirtualclassmethod__(Class<?> c, int Shift)
	{
		 TPlCP875 result = new TPlCP875(Shift);
		 return result;
	};
	
	public static TPlCP875 create__fpcvirtualclassmethod__(Class<?> c, boolean NoInit)
	{
		 TPlCP875 result = new TPlCP875(NoInit);
		 return result;
	};
	
	public static void fpc_init_typed_consts_helper()
	{
	};
	
	private final static class CreateNoArgsProcVar extends FpcBaseProcVarType
	{
		
		public CreateNoArgsProcVar()
		{
		};
		
		public CreateNoArgsProcVar(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		};
		
		public CreateNoArgsProcVar(TMethod meth)
		{
			super(meth);
		};
		
		public final TPlCP875 invoke()
		{
			// If the looked-up method's result is not a TPlCP875, this cast throws
			// ClassCastException.
			TPlCP875 result = (TPlCP875) invokeObjectFunc(new Object[0]);
			return result;
		};
	}
	
	private final static class CreateIntProcVar extends FpcBaseProcVarType
	{
		
		public CreateIntProcVar()
		{
		};
		
		public CreateIntProcVar(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		};
		
		public CreateIntProcVar(TMethod meth)
		{
			super(meth);
		};
		
		public final TPlCP875 invoke(int Shift)
		{
			// Shift is boxed into an Integer to fill the Object array for the reflective call.
			TPlCP875 result = (TPlCP875) invokeObjectFunc(new Object[] {Shift});
			return result;
		};
	}
	
	private final static class CreateBoolProcVar extends FpcBaseProcVarType
	{
		
		public CreateBoolProcVar()
		{
		};
		
		public CreateBoolProcVar(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		};
		
		public CreateBoolProcVar(TMethod meth)
		{
			super(meth);
		};
		
		public final TPlCP875 invoke(boolean NoInit)
		{
			TPlCP875 result = (TPlCP875) invokeObjectFunc(new Object[] {NoInit});
			return result;
		};
	}
}
