/*
 * Defines a charset type that adds no behaviour of its own to TPlASCII: it declares no instance
 * methods, and it only supplies factories, constructors and serialization checks that forward to
 * the parent. Each public create overload builds a procedure-variable wrapper naming
 * create__fpcvirtualclassmethod__ with a matching parameter-type list. It then copies that wrapper
 * into a fresh one, invokes the copy and casts the result to TPlJIS_0201. The
 * create__fpcvirtualclassmethod__ overloads are the targets those wrappers name; they ignore cls
 * and call the matching constructor. Loading the class runs an empty constant-initialization hook.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlJIS_0201 extends TPlASCII
{
	/**
	 * Returns exactly what TPlASCII reports for cls; no check of its own is added.
	 */
	protected static boolean allowSerializationData(Class<?> cls)
	{
		boolean result;
		
		result = TPlASCII.allowSerializationData(cls);
		
		return result;
	}
	
	/**
	 * Forwards the same way, so both names give one answer for a given cls.
	 */
	protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<?> cls)
	{
		boolean result;
		
		result = TPlASCII.allowSerializationData__fpcvirtualclassmethod__(cls);
		
		return result;
	}
	
	/**
	 * The type list names Class.class, matching the cls parameter of the target, yet invoke passes
	 * an empty argument array. The wrapper built with cls and the method name serves only as the
	 * source of fpcDeepCopy; the empty instance receives the copy and is the one invoked.
	 */
	public static TPlJIS_0201 create(Class<?> cls)
	{
		TPlJIS_0201  result;
		
		__fpc_virtualclassmethod_pv_t11 __fpc_virtualclassmethod_pv_t11InstanceToSet = new __fpc_virtualclassmethod_pv_t11();
		((__fpc_virtualclassmethod_pv_t11)new __fpc_virtualclassmethod_pv_t11(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class } )).fpcDeepCopy(__fpc_virtualclassmethod_pv_t11InstanceToSet);
		result = ((__fpc_virtualclassmethod_pv_t11)__fpc_virtualclassmethod_pv_t11InstanceToSet).invoke();
		
		return result;
	}
	
	/**
	 * Same path as create(cls), with Shift carried to the int overload of the target; the type
	 * list Class.class, int.class must stay in step with that overload's parameters.
	 */
	public static TPlJIS_0201 create(Class<?> cls, final int Shift)
	{
		TPlJIS_0201  result;
		
		__fpc_virtualclassmethod_pv_t21 __fpc_virtualclassmethod_pv_t21InstanceToSet = new __fpc_virtualclassmethod_pv_t21();
		((__fpc_virtualclassmethod_pv_t21)new __fpc_virtualclassmethod_pv_t21(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, int.class } )).fpcDeepCopy(__fpc_virtualclassmethod_pv_t21InstanceToSet);
		result = ((__fpc_virtualclassmethod_pv_t21)__fpc_virtualclassmethod_pv_t21InstanceToSet).invoke(Shift);
		
		return result;
	}
	
	/**
	 * Same path again, with NoInit carried to the boolean overload of the target.
	 */
	public static TPlJIS_0201 create(Class<?> cls, final boolean NoInit)
	{
		TPlJIS_0201  result;
		
		__fpc_virtualclassmethod_pv_t31 __fpc_virtualclassmethod_pv_t31InstanceToSet = new __fpc_virtualclassmethod_pv_t31();
		((__fpc_virtualclassmethod_pv_t31)new __fpc_virtualclassmethod_pv_t31(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, boolean.class } )).fpcDeepCopy(__fpc_virtualclassmethod_pv_t31InstanceToSet);
		result = ((__fpc_virtualclassmethod_pv_t31)__fpc_virtualclassmethod_pv_t31InstanceToSet).invoke(NoInit);
		
		return result;
	}
	
	/**
	 * Target of the no-argument create; cls is never read, so the object is a plain TPlJIS_0201
	 * whatever class is passed.
	 */
	public static TPlJIS_0201 create__fpcvirtualclassmethod__(Class<?> cls)
	{
		TPlJIS_0201  result;
		
		result = new TPlJIS_0201 ();
		
		return result;
	}
	
	public static TPlJIS_0201 create__fpcvirtualclassmethod__(Class<?> cls, final int Shift)
	{
		TPlJIS_0201  result;
		
		result = new TPlJIS_0201 (Shift);
		
		return result;
	}
	
	public static TPlJIS_0201 create__fpcvirtualclassmethod__(Class<?> cls, final boolean NoInit)
	{
		TPlJIS_0201  result;
		
		result = new TPlJIS_0201 (NoInit);
		
		return result;
	}
	
	public TPlJIS_0201 ()
	{
	}
	
	/**
	 * Shift reaches the TPlASCII constructor unchanged.
	 */
	public TPlJIS_0201 (int Shift)
	{
		super(Shift);
	}
	
	public TPlJIS_0201 (boolean NoInit)
	{
		super(NoInit);
	}
	
	/**
	 * Wrapper for the target that takes only cls. It can be built empty (the copy destination),
	 * from a target, method name and type list, or from a TMethod.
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
		 * Calls invokeObjectFunc with no arguments and casts the returned Object; a result of an
		 * unrelated type raises ClassCastException here.
		 */
		public final TPlJIS_0201  invoke()
		{
			TPlJIS_0201  result;
			
			result = (TPlJIS_0201 )invokeObjectFunc(new Object[]{});
			
			return result;
		}
	}
	
	/**
	 * Same wrapper shape, for the target that also takes an int.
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
		
		public final TPlJIS_0201  invoke(final int Shift)
		{
			TPlJIS_0201  result;
			
			// Shift is boxed to an Integer inside the argument array.
			result = (TPlJIS_0201 )invokeObjectFunc(new Object[]{Shift});
			
			return result;
		}
	}
	
	/**
	 * Same wrapper shape, for the target that also takes a boolean.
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
		
		public final TPlJIS_0201  invoke(final boolean NoInit)
		{
			TPlJIS_0201  result;
			
			result = (TPlJIS_0201 )invokeObjectFunc(new Object[]{NoInit});
			
			return result;
		}
	}
	
	/**
	 * Empty body, so this hook sets up no typed constants for this class.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	/**
	 * Runs the hook once, during class initialization.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}
	
}
