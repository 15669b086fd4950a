/*
 * Declares a table-driven charset with no logic of its own beyond construction: its three
 * constructors pass Shift or NoInit straight to TPlTableCharset. Each create overload binds a
 * procedure variable to the given class and the create__fpcvirtualclassmethod__ name, invokes it
 * and casts the result, so the method found for that class does the building. The overloads that
 * take c ignore it and construct this class directly.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlShiftJISData extends TPlTableCharset
{
	static
	{
		// Runs the typed-constant initializer once at class load; the helper is empty here.
		fpc_init_typed_consts_helper();
	}
	
	public TPlShiftJISData()
	{
	}
	
	public TPlShiftJISData(int Shift)
	{
		super(Shift);
	}
	
	public TPlShiftJISData(boolean NoInit)
	{
		super(NoInit);
	}
	
	/**
	 * Defers entirely to TPlTableCharset's check.
	 */
	protected static boolean allowSerializationData(Class<?> c)
	{
		return TPlTableCharset.allowSerializationData(c);
	}
	
	protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<?> c)
	{
		return TPlTableCharset.allowSerializationData__fpcvirtualclassmethod__(c);
	}
	
	/**
	 * The temporary proc variable is deep-copied into pv, which is then invoked; a result that is
	 * not a TPlShiftJISData makes the cast throw ClassCastException.
	 */
	public static TPlShiftJISData create(Class<?> c)
	{
		CreateNoArgProc pv = new CreateNoArgProc();
		((CreateNoArgProc)(new CreateNoArgProc(
			c,
			"create__fpcvirtualclassmethod__",
			new Class[] {Class.class}))).fpcDeepCopy(pv);
		return pv.invoke();
	}
	
	public static TPlShiftJISData create(Class<?> c, int Shift)
	{
		CreateShiftProc pv = new CreateShiftProc();
		((CreateShiftProc)(new CreateShiftProc(
			c,
			"create__fpcvirtualclassmethod__",
			new Class[] {Class.class, int.class}))).fpcDeepCopy(pv);
		return pv.invoke(Shift);
	}
	
	public static TPlShiftJISData create(Class<?> c, boolean NoInit)
	{
		CreateNoInitProc pv = new CreateNoInitProc();
		((CreateNoInitProc)(new CreateNoInitProc(
			c,
			"create__fpcvirtualclassmethod__",
			new Class[] {Class.class, boolean.class}))).fpcDeepCopy(pv);
		return pv.invoke(NoInit);
	}
	
	/**
	 * c is not used: each of these three methods returns a new TPlShiftJISData.
	 */
	public static TPlShiftJISData create__fpcvirtualclassmethod__(Class<?> c)
	{
		TPlShiftJISData result = new TPlShiftJISData();
		return result;
	}
	
	public static TPlShiftJISData create__fpcvirtualclassmethod__(Class<?> c, int Shift)
	{
		TPlShiftJISData result = new TPlShiftJISData(Shift);
		return result;
	}
	
	public static TPlShiftJISData create__fpcvirtualclassmethod__(Class<?> c, boolean NoInit)
	{
		TPlShiftJISData result = new TPlShiftJISData(NoInit);
		return result;
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	/**
	 * Typed wrapper that passes no arguments to the bound method and casts what it returns.
	 */
	private static final class CreateNoArgProc extends FpcBaseProcVarType
	{
		public CreateNoArgProc()
		{
		}
		
		public CreateNoArgProc(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}
		
		public CreateNoArgProc(TMethod meth)
		{
			super(meth);
		}
		
		public final TPlShiftJISData invoke()
		{
			TPlShiftJISData result = (TPlShiftJISData)this.invokeObjectFunc(new Object[] { });
			return result;
		}
	}
	
	private static final class CreateShiftProc extends FpcBaseProcVarType
	{
		public CreateShiftProc()
		{
		}
		
		public CreateShiftProc(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}
		
		public CreateShiftProc(TMethod meth)
		{
			super(meth);
		}
		
		public final TPlShiftJISData invoke(int Shift)
		{
			TPlShiftJISData result = (TPlShiftJISData)this.invokeObjectFunc(new Object[] {Shift});
			return result;
		}
	}
	
	/**
	 * Carries the NoInit flag, boxed as a Boolean, to the bound method.
	 */
	private static final class CreateNoInitProc extends FpcBaseProcVarType
	{
		public CreateNoInitProc()
		{
		}
		
		public CreateNoInitProc(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}
		
		public CreateNoInitProc(TMethod meth)
		{
			super(meth);
		}
		
		public final TPlShiftJISData invoke(boolean NoInit)
		{
			TPlShiftJISData result = (TPlShiftJISData)this.invokeObjectFunc(new Object[] {NoInit});
			return result;
		}
	}
}
