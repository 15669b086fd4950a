/*
 * Defines a table-based charset on TPlTableCharset; declaring no instance methods, it inherits
 * every charset operation and adds only creation and serialization plumbing. The create overloads
 * route through procedure-variable wrappers: each wrapper names create__fpcvirtualclassmethod__
 * with a parameter-type list and is deep-copied into an empty wrapper, and the copy is invoked.
 * The result is cast to TPlJIS_0212. Those named targets ignore cls and run the matching
 * constructor. The class's static initializer runs an empty hook.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlJIS_0212 extends TPlTableCharset
{
	/**
	 * Reports whatever TPlTableCharset decides for cls.
	 */
	protected static boolean allowSerializationData(Class<?> cls)
	{
		boolean result;
		
		result = TPlTableCharset.allowSerializationData(cls);
		
		return result;
	}
	
	/**
	 * Same delegation, so the plain and suffixed names never disagree.
	 */
	protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<?> cls)
	{
		boolean result;
		
		result = TPlTableCharset.allowSerializationData__fpcvirtualclassmethod__(cls);
		
		return result;
	}
	
	/**
	 * Although the type list begins with Class.class for the target's cls parameter, invoke
	 * supplies no arguments. The freshly bound wrapper is only a copy source; fpcDeepCopy fills
	 * the empty wrapper, and that one runs.
	 */
	public static TPlJIS_0212 create(Class<?> cls)
	{
		TPlJIS_0212  result;
		
		__fpc_virtualclassmethod_pv_t11 __fpc_virtualclassmethod_pv_t11InstanceToSet = new __fpc_virtualclassmethod_pv_t11();
		((__fpc_virtualclassmethod_pv_t11)new __fpc_virtualclassmethod_pv_t11(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class } )).fpcDeepCopy(__fpc_virtualclassmethod_pv_t11InstanceToSet);
		result = ((__fpc_virtualclassmethod_pv_t11)__fpc_virtualclassmethod_pv_t11InstanceToSet).invoke();
		
		return result;
	}
	
	/**
	 * Mirrors create(cls) but sends Shift to the int overload; keep Class.class, int.class in step
	 * with its parameters.
	 */
	public static TPlJIS_0212 create(Class<?> cls, final int Shift)
	{
		TPlJIS_0212  result;
		
		__fpc_virtualclassmethod_pv_t21 __fpc_virtualclassmethod_pv_t21InstanceToSet = new __fpc_virtualclassmethod_pv_t21();
		((__fpc_virtualclassmethod_pv_t21)new __fpc_virtualclassmethod_pv_t21(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, int.class } )).fpcDeepCopy(__fpc_virtualclassmethod_pv_t21InstanceToSet);
		result = ((__fpc_virtualclassmethod_pv_t21)__fpc_virtualclassmethod_pv_t21InstanceToSet).invoke(Shift);
		
		return result;
	}
	
	/**
	 * Mirrors create(cls) but sends NoInit to the boolean overload.
	 */
	public static TPlJIS_0212 create(Class<?> cls, final boolean NoInit)
	{
		TPlJIS_0212  result;
		
		__fpc_virtualclassmethod_pv_t31 __fpc_virtualclassmethod_pv_t31InstanceToSet = new __fpc_virtualclassmethod_pv_t31();
		((__fpc_virtualclassmethod_pv_t31)new __fpc_virtualclassmethod_pv_t31(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, boolean.class } )).fpcDeepCopy(__fpc_virtualclassmethod_pv_t31InstanceToSet);
		result = ((__fpc_virtualclassmethod_pv_t31)__fpc_virtualclassmethod_pv_t31InstanceToSet).invoke(NoInit);
		
		return result;
	}
	
	/**
	 * Target of the no-argument create; cls is left unread, so a TPlJIS_0212 is built regardless
	 * of the class passed.
	 */
	public static TPlJIS_0212 create__fpcvirtualclassmethod__(Class<?> cls)
	{
		TPlJIS_0212  result;
		
		result = new TPlJIS_0212 ();
		
		return result;
	}
	
	public static TPlJIS_0212 create__fpcvirtualclassmethod__(Class<?> cls, final int Shift)
	{
		TPlJIS_0212  result;
		
		result = new TPlJIS_0212 (Shift);
		
		return result;
	}
	
	public static TPlJIS_0212 create__fpcvirtualclassmethod__(Class<?> cls, final boolean NoInit)
	{
		TPlJIS_0212  result;
		
		result = new TPlJIS_0212 (NoInit);
		
		return result;
	}
	
	public TPlJIS_0212 ()
	{
	}
	
	/**
	 * Shift is handed to the TPlTableCharset constructor as is.
	 */
	public TPlJIS_0212 (int Shift)
	{
		super(Shift);
	}
	
	public TPlJIS_0212 (boolean NoInit)
	{
		super(NoInit);
	}
	
	/**
	 * Wrapper for the cls-only target; it can be empty (the copy destination), bound by target,
	 * method name and types, or built from a TMethod.
	 */
	private static final class __fpc_virtualclassmethod_pv_t11 extends FpcBaseProcVarType
	{
		public __fpc_virtualclassmethod_pv_t11()
		{
		}
		
		public __fpc_virtualclassmethod_pv_t11(Object inst, String methodName, Class<?>[] argTypes)
		{
			super(inst, methodName, argTypes);
		}
		
		public __fpc_virtualclassmethod_pv_t11(TMethod meth)
		{
			super(meth);
		}
		
		/**
		 * Passes no arguments to invokeObjectFunc and casts its Object result, throwing
		 * ClassCastException for an unrelated type.
		 */
		public final TPlJIS_0212  invoke()
		{
			TPlJIS_0212  result;
			
			result = (TPlJIS_0212 )invokeObjectFunc(new Object[]{});
			
			return result;
		}
	}
	
	/**
	 * Same shape, for the target that also takes an int.
	 */
	private static final class __fpc_virtualclassmethod_pv_t21 extends FpcBaseProcVarType
	{
		public __fpc_virtualclassmethod_pv_t21()
		{
		}
		
		public __fpc_virtualclassmethod_pv_t21(Object inst, String methodName, Class<?>[] argTypes)
		{
			super(inst, methodName, argTypes);
		}
		
		public __fpc_virtualclassmethod_pv_t21(TMethod meth)
		{
			super(meth);
		}
		
		public final TPlJIS_0212  invoke(final int Shift)
		{
			TPlJIS_0212  result;
			
			// Shift is boxed to Integer for the call.
			result = (TPlJIS_0212 )invokeObjectFunc(new Object[]{Shift});
			
			return result;
		}
	}
	
	/**
	 * Same shape, for the target that also takes a boolean.
	 */
	private static final class __fpc_virtualclassmethod_pv_t31 extends FpcBaseProcVarType
	{
		public __fpc_virtualclassmethod_pv_t31()
		{
		}
		
		public __fpc_virtualclassmethod_pv_t31(Object inst, String methodName, Class<?>[] argTypes)
		{
			super(inst, methodName, argTypes);
		}
		
		public __fpc_virtualclassmethod_pv_t31(TMethod meth)
		{
			super(meth);
		}
		
		public final TPlJIS_0212  invoke(final boolean NoInit)
		{
			TPlJIS_0212  result;
			
			result = (TPlJIS_0212 )invokeObjectFunc(new Object[]{NoInit});
			
			return result;
		}
	}
	
	/**
	 * Empty, so no typed constants are initialized here.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	/**
	 * Invokes the hook once as the class initializes.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}
	
}
