/*
 * Declares another table-driven charset whose constructors forward Shift or NoInit to
 * TPlTableCharset. Construction through create goes via a procedure variable bound to the given
 * class and the create__fpcvirtualclassmethod__ name. The nested proc classes each type one
 * argument list and cast the reflective result to TPlUHC.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlUHC extends TPlTableCharset
{
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public TPlUHC()
	{
	}
	
	public TPlUHC(int Shift)
	{
		super(Shift);
	}
	
	public TPlUHC(boolean NoInit)
	{
		super(NoInit);
	}
	
	/**
	 * Adds no rule; the answer is whatever TPlTableCharset gives.
	 */
	protected static boolean allowSerializationData(Class<?> c)
	{
		return TPlTableCharset.allowSerializationData(c);
	}
	
	protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<?> c)
	{
		return TPlTableCharset.allowSerializationData__fpcvirtualclassmethod__(c);
	}
	
	public static TPlUHC create(Class<?> c)
	{
		CreateNoArgProc pv = new CreateNoArgProc();
		((CreateNoArgProc)(new CreateNoArgProc(
			c,
			"create__fpcvirtualclassmethod__",
			new Class[] {Class.class}))).fpcDeepCopy(pv);
		return pv.invoke();
	}
	
	/**
	 * Shift is boxed into the argument array that CreateShiftProc.invoke passes to the bound
	 * method.
	 */
	public static TPlUHC create(Class<?> c, int Shift)
	{
		CreateShiftProc pv = new CreateShiftProc();
		((CreateShiftProc)(new CreateShiftProc(
			c,
			"create__fpcvirtualclassmethod__",
			new Class[] {Class.class, int.class}))).fpcDeepCopy(pv);
		return pv.invoke(Shift);
	}
	
	public static TPlUHC create(Class<?> c, boolean NoInit)
	{
		CreateNoInitProc pv = new CreateNoInitProc();
		((CreateNoInitProc)(new CreateNoInitProc(
			c,
			"create__fpcvirtualclassmethod__",
			new Class[] {Class.class, boolean.class}))).fpcDeepCopy(pv);
		return pv.invoke(NoInit);
	}
	
	/**
	 * The class argument is unused; these three methods build a TPlUHC directly with the matching
	 * constructor.
	 */
	public static TPlUHC create__fpcvirtualclassmethod__(Class<?> c)
	{
		TPlUHC result = new TPlUHC();
		return result;
	}
	
	public static TPlUHC create__fpcvirtualclassmethod__(Class<?> c, int Shift)
	{
		TPlUHC result = new TPlUHC(Shift);
		return result;
	}
	
	public static TPlUHC create__fpcvirtualclassmethod__(Class<?> c, boolean NoInit)
	{
		TPlUHC result = new TPlUHC(NoInit);
		return result;
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	/**
	 * Wraps a no-argument call and casts its result, so a bound method returning another type
	 * throws ClassCastException.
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
		
		public final TPlUHC invoke()
		{
			TPlUHC result = (TPlUHC)this.invokeObjectFunc(new Object[] { });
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
		
		public final TPlUHC invoke(int Shift)
		{
			TPlUHC result = (TPlUHC)this.invokeObjectFunc(new Object[] {Shift});
			return result;
		}
	}
	
	/**
	 * Same pattern as the other wrappers, passing the NoInit flag as the only argument.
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
		
		public final TPlUHC invoke(boolean NoInit)
		{
			TPlUHC result = (TPlUHC)this.invokeObjectFunc(new Object[] {NoInit});
			return result;
		}
	}
}
