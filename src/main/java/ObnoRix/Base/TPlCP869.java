/*
 * Describes the IBM-869 Greek character set to the rest of the program through its alias list,
 * category and display text, and takes all other behaviour from TPlASCII. Instances come either
 * from the three constructors or from the static create methods. Each create method looks up a
 * creation method by name on a chosen class and calls it through a small typed wrapper.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlCP869 extends TPlASCII
{
	
	/**
	 * Runs once when the class loads. The helper it calls has an empty body, so loading does
	 * nothing more.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	};
	
	@Override
	public String getAliases()
	{
		// All names sit in one comma-separated string with no spaces, and any new alias should
		// keep that form.
		return "dos-869,ibm869,cp-gr,cp869,869,csIBM869";
	};
	
	@Override
	public String getCategory()
	{
		return "South European";
	};
	
	@Override
	public String getDescription()
	{
		return "Greek, Modern (IBM-869)";
	};
	
	public TPlCP869()
	{
		super();
	};
	
	public TPlCP869(int Shift)
	{
		super(Shift);
	};
	
	public TPlCP869(boolean NoInit)
	{
		super(NoInit);
	};
	
	/**
	 * Java hides static methods rather than overriding them, so this redeclaration just forwards
	 * the same class argument to TPlASCII.
	 */
	protected static boolean allowSerializationData(Class<?> c)
	{
		return TPlASCII.allowSerializationData(c);
	};
	
	protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<?> c)
	{
		return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(c);
	};
	
	// Dispatches to the virtual class constructor of the given class
	public static TPlCP869 create(Class<?> c)
	{
		// An empty wrapper is made first, and a wrapper bound to c and the named method is
		// deep-copied into it. The looked-up signature lists Class first to match the
		// create__fpcvirtualclassmethod__ overloads, while invoke passes only the remaining
		// arguments.
		CreateNoArgsProcVar pv = new CreateNoArgsProcVar();
		new CreateNoArgsProcVar(c, "create__fpcvirtualclassmethod__", new Class[] {Class.class}).fpcDeepCopy(pv);
		return pv.invoke();
	};
	
	public static TPlCP869 create(Class<?> c, int Shift)
	{
		CreateIntProcVar pv = new CreateIntProcVar();
		new CreateIntProcVar(c, "create__fpcvirtualclassmethod__", new Class[] {Class.class, int.class}).fpcDeepCopy(pv);
		return pv.invoke(Shift);
	};
	
	public static TPlCP869 create(Class<?> c, boolean NoInit)
	{
		CreateBoolProcVar pv = new CreateBoolProcVar();
		new CreateBoolProcVar(c, "create__fpcvirtualclassmethod__", new Class[] {Class.class, boolean.class}).fpcDeepCopy(pv);
		return pv.invoke(NoInit);
	};
	
	/**
	 * The parameter c is ignored and a TPlCP869 is always built; which class's method runs was
	 * settled by the lookup in create.
	 */
	public static TPlCP869 create__fpcvirtualclassmethod__(Class<?> c)
	{
		 TPlCP869 result = new TPlCP869();
		 return result;
	};
	
	public static TPlCP869 create__fpcvirtualclassmethod__(Class<?> c, int Shift)
	{
		 TPlCP869 result = new TPlCP869(Shift);
		 return result;
	};
	
	public static TPlCP869 create__fpcvirtualclassmethod__(Class<?> c, boolean NoInit)
	{
		 TPlCP869 result = new TPlCP869(NoInit);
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
		
		public final TPlCP869 invoke()
		{
			// If the looked-up method returns something other than a TPlCP869, this cast throws
			// ClassCastException.
			TPlCP869 result = (TPlCP869) invokeObjectFunc(new Object[0]);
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
		
		public final TPlCP869 invoke(int Shift)
		{
			// Shift is boxed to an Integer so it fits the Object array used for the reflective
			// call.
			TPlCP869 result = (TPlCP869) invokeObjectFunc(new Object[] {Shift});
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
		
		public final TPlCP869 invoke(boolean NoInit)
		{
			TPlCP869 result = (TPlCP869) invokeObjectFunc(new Object[] {NoInit});
			return result;
		};
	}
}
