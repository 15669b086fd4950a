/*
 * Defines a charset type built on TPlTableCharset that declares no instance methods, so all
 * charset behaviour is inherited. It also provides factory methods, constructors and serialization
 * checks that forward to the parent. A public create call wraps the name
 * create__fpcvirtualclassmethod__ and its parameter types in a procedure-variable object,
 * deep-copies it into a new wrapper and invokes that copy. The named targets discard cls and call
 * the matching constructor, so the result is cast back to TPlJIS_0208. An empty hook is run when
 * the class loads.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlJIS_0208 extends TPlTableCharset
{
	/**
	 * Gives TPlTableCharset's answer for cls without change.
	 */
	protected static boolean allowSerializationData(Class<?> cls)
	{
		boolean result;
		
		result = TPlTableCharset.allowSerializationData(cls);
		
		return result;
	}
	
	/**
	 * Same delegation for the suffixed name, keeping both in agreement.
	 */
	protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<?> cls)
	{
		boolean result;
		
		result = TPlTableCharset.allowSerializationData__fpcvirtualclassmethod__(cls);
		
		return result;
	}
	
	/**
	 * The Class.class entry lines up with the first parameter of the target, though invoke itself
	 * passes nothing. Only the second, empty wrapper is invoked; the first exists to be copied
	 * into it by fpcDeepCopy.
	 */
	public static TPlJIS_0208 create(Class<?> cls)
	{
		TPlJIS_0208  result;
		
		__fpc_virtualclassmethod_pv_t11 __fpc_virtualclassmethod_pv_t11InstanceToSet = new __fpc_virtualclassmethod_pv_t11();
		((__fpc_virtualclassmethod_pv_t11)new __fpc_virtualclassmethod_pv_t11(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class } )).fpcDeepCopy(__fpc_virtualclassmethod_pv_t11InstanceToSet);
		result = ((__fpc_virtualclassmethod_pv_t11)__fpc_virtualclassmethod_pv_t11InstanceToSet).invoke();
		
		return result;
	}
	
	/**
	 * Follows the create(cls) path, passing Shift on to the int overload; its type list must match
	 * that overload's parameters.
	 */
	public static TPlJIS_0208 create(Class<?> cls, final int Shift)
	{
		TPlJIS_0208  result;
		
		__fpc_virtualclassmethod_pv_t21 __fpc_virtualclassmethod_pv_t21InstanceToSet = new __fpc_virtualclassmethod_pv_t21();
		((__fpc_virtualclassmethod_pv_t21)new __fpc_virtualclassmethod_pv_t21(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, int.class } )).fpcDeepCopy(__fpc_virtualclassmethod_pv_t21InstanceToSet);
		result = ((__fpc_virtualclassmethod_pv_t21)__fpc_virtualclassmethod_pv_t21InstanceToSet).invoke(Shift);
		
		return result;
	}
	
	/**
	 * Follows the same path, passing NoInit on to the boolean overload.
	 */
	public static TPlJIS_0208 create(Class<?> cls, final boolean NoInit)
	{
		TPlJIS_0208  result;
		
		__fpc_virtualclassmethod_pv_t31 __fpc_virtualclassmethod_pv_t31InstanceToSet = new __fpc_virtualclassmethod_pv_t31();
		((__fpc_virtualclassmethod_pv_t31)new __fpc_virtualclassmethod_pv_t31(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, boolean.class } )).fpcDeepCopy(__fpc_virtualclassmethod_pv_t31InstanceToSet);
		result = ((__fpc_virtualclassmethod_pv_t31)__fpc_virtualclassmethod_pv_t31InstanceToSet).invoke(NoInit);
		
		return result;
	}
	
	/**
	 * Target of the no-argument create; because cls is unused, the returned object is always a
	 * TPlJIS_0208 itself.
	 */
	public static TPlJIS_0208 create__fpcvirtualclassmethod__(Class<?> cls)
	{
		TPlJIS_0208  result;
		
		result = new TPlJIS_0208 ();
		
		return result;
	}
	
	public static TPlJIS_0208 create__fpcvirtualclassmethod__(Class<?> cls, final int Shift)
	{
		TPlJIS_0208  result;
		
		result = new TPlJIS_0208 (Shift);
		
		return result;
	}
	
	public static TPlJIS_0208 create__fpcvirtualclassmethod__(Class<?> cls, final boolean NoInit)
	{
		TPlJIS_0208  result;
		
		result = new TPlJIS_0208 (NoInit);
		
		return result;
	}
	
	public TPlJIS_0208 ()
	{
	}
	
	/**
	 * Shift goes straight to the TPlTableCharset constructor.
	 */
	public TPlJIS_0208 (int Shift)
	{
		super(Shift);
	}
	
	public TPlJIS_0208 (boolean NoInit)
	{
		super(NoInit);
	}
	
	/**
	 * Wrapper for the target with only cls. Its three constructors give an empty copy destination,
	 * a binding by target, method name and types, or a binding from a TMethod.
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
		 * Invokes with an empty argument array and casts the Object it gets back; another result
		 * type raises ClassCastException.
		 */
		public final TPlJIS_0208  invoke()
		{
			TPlJIS_0208  result;
			
			result = (TPlJIS_0208 )invokeObjectFunc(new Object[]{});
			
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
		
		public final TPlJIS_0208  invoke(final int Shift)
		{
			TPlJIS_0208  result;
			
			// Shift travels boxed as an Integer.
			result = (TPlJIS_0208 )invokeObjectFunc(new Object[]{Shift});
			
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
		
		public final TPlJIS_0208  invoke(final boolean NoInit)
		{
			TPlJIS_0208  result;
			
			result = (TPlJIS_0208 )invokeObjectFunc(new Object[]{NoInit});
			
			return result;
		}
	}
	
	/**
	 * Does nothing, so no typed constants are prepared for this class.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	/**
	 * Calls the hook once, when the class is initialized.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}
	
}
