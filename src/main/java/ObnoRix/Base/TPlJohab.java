/*
 * Describes a Korean mixed charset assembled from three sub-charset classes kept in a static
 * array: TPlJohabNonHangul, TPlJohabHangul and TPlISO_8859_1, in that order. The TPlMixedCharset
 * overrides report the aliases, category and description as fixed strings. They also report a
 * count of 3, the sub-charset class for an index and a shift of 0 for every index. Creation uses
 * procedure-variable wrappers that name create__fpcvirtualclassmethod__, deep-copy into a fresh
 * wrapper and invoke the copy. The static initializer fills the array before calling an empty
 * hook.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlJohab extends TPlMixedCharset
{
	@Override
	public String getAliases() 
	{
		// One string holding three comma-separated names with no spaces between them.
		return "Johab,cp1361,1361";
	}

	@Override
	public String getCategory() 
	{
		return "Korean";
	}

	@Override
	protected Class getCharsetClass(int Index) 
	{
		// Reads the array filled during class initialization; Index must be 0, 1 or 2, and any
		// other value, such as 3, throws ArrayIndexOutOfBoundsException.
		return charsetClasses[Index];
	}

	@Override
	protected int getCharsetsCount() 
	{
		// Fixed at 3 to match the three entries of charsetClasses; adding a class to the array
		// needs this changed too.
		return 3;
	}

	@Override
	protected int getCharsetShift(int Index) 
	{
		// Every index gets shift 0, including indexes getCharsetClass would reject.
		return 0;
	}

	@Override
	public String getDescription() 
	{
		return "Korean (Johab)";
	}

	/**
	 * Returns TPlMixedCharset's answer for cls unchanged.
	 */
	protected static boolean allowSerializationData(Class<?> cls)
	{
		boolean result;
		
		result = TPlMixedCharset.allowSerializationData(cls);
		
		return result;
	}
	
	/**
	 * Same delegation for the suffixed name.
	 */
	protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<?> cls)
	{
		boolean result;
		
		result = TPlMixedCharset.allowSerializationData__fpcvirtualclassmethod__(cls);
		
		return result;
	}
	
	/**
	 * The wrapper names the target and a Class.class parameter, but invoke passes no arguments.
	 * The first wrapper is only copied by fpcDeepCopy into the empty one, which is then invoked
	 * and its result cast to TPlJohab.
	 */
	public static TPlJohab create(Class<?> cls)
	{
		TPlJohab  result;
		
		__fpc_virtualclassmethod_pv_t1005 __fpc_virtualclassmethod_pv_t1005InstanceToSet = new __fpc_virtualclassmethod_pv_t1005();
		((__fpc_virtualclassmethod_pv_t1005)new __fpc_virtualclassmethod_pv_t1005(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class } )).fpcDeepCopy(__fpc_virtualclassmethod_pv_t1005InstanceToSet);
		result = ((__fpc_virtualclassmethod_pv_t1005)__fpc_virtualclassmethod_pv_t1005InstanceToSet).invoke();
		
		return result;
	}
	
	/**
	 * Same route, with Shift sent to the int overload of the target.
	 */
	public static TPlJohab create(Class<?> cls, final int Shift)
	{
		TPlJohab  result;
		
		__fpc_virtualclassmethod_pv_t1015 __fpc_virtualclassmethod_pv_t1015InstanceToSet = new __fpc_virtualclassmethod_pv_t1015();
		((__fpc_virtualclassmethod_pv_t1015)new __fpc_virtualclassmethod_pv_t1015(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, int.class } )).fpcDeepCopy(__fpc_virtualclassmethod_pv_t1015InstanceToSet);
		result = ((__fpc_virtualclassmethod_pv_t1015)__fpc_virtualclassmethod_pv_t1015InstanceToSet).invoke(Shift);
		
		return result;
	}
	
	/**
	 * Same route, with NoInit sent to the boolean overload.
	 */
	public static TPlJohab create(Class<?> cls, final boolean NoInit)
	{
		TPlJohab  result;
		
		__fpc_virtualclassmethod_pv_t1025 __fpc_virtualclassmethod_pv_t1025InstanceToSet = new __fpc_virtualclassmethod_pv_t1025();
		((__fpc_virtualclassmethod_pv_t1025)new __fpc_virtualclassmethod_pv_t1025(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, boolean.class } )).fpcDeepCopy(__fpc_virtualclassmethod_pv_t1025InstanceToSet);
		result = ((__fpc_virtualclassmethod_pv_t1025)__fpc_virtualclassmethod_pv_t1025InstanceToSet).invoke(NoInit);
		
		return result;
	}
	
	/**
	 * Target of the no-argument create; cls is not read, so a TPlJohab is made whatever class is
	 * passed.
	 */
	public static TPlJohab create__fpcvirtualclassmethod__(Class<?> cls)
	{
		TPlJohab  result;
		
		result = new TPlJohab ();
		
		return result;
	}
	
	public static TPlJohab create__fpcvirtualclassmethod__(Class<?> cls, final int Shift)
	{
		TPlJohab  result;
		
		result = new TPlJohab (Shift);
		
		return result;
	}
	
	public static TPlJohab create__fpcvirtualclassmethod__(Class<?> cls, final boolean NoInit)
	{
		TPlJohab  result;
		
		result = new TPlJohab (NoInit);
		
		return result;
	}
	
	public TPlJohab ()
	{
	}
	
	/**
	 * Shift reaches the TPlMixedCharset constructor unchanged.
	 */
	public TPlJohab (int Shift)
	{
		super(Shift);
	}
	
	public TPlJohab (boolean NoInit)
	{
		super(NoInit);
	}
	
	/**
	 * Wrapper for the cls-only target; it can be empty, bound by target, method name and types, or
	 * built from a TMethod.
	 */
	private static final class __fpc_virtualclassmethod_pv_t1005 extends FpcBaseProcVarType
	{
		public __fpc_virtualclassmethod_pv_t1005()
		{
		}
		
		public __fpc_virtualclassmethod_pv_t1005(Object inst, String methodName, Class<?>[] argTypes)
		{
			super(inst, methodName, argTypes);
		}
		
		public __fpc_virtualclassmethod_pv_t1005(TMethod meth)
		{
			super(meth);
		}
		
		/**
		 * Calls invokeObjectFunc with an empty array and casts the result; an unrelated type
		 * raises ClassCastException.
		 */
		public final TPlJohab  invoke()
		{
			TPlJohab  result;
			
			result = (TPlJohab )invokeObjectFunc(new Object[]{});
			
			return result;
		}
	}
	
	/**
	 * Same shape, for the target that also takes an int.
	 */
	private static final class __fpc_virtualclassmethod_pv_t1015 extends FpcBaseProcVarType
	{
		public __fpc_virtualclassmethod_pv_t1015()
		{
		}
		
		public __fpc_virtualclassmethod_pv_t1015(Object inst, String methodName, Class<?>[] argTypes)
		{
			super(inst, methodName, argTypes);
		}
		
		public __fpc_virtualclassmethod_pv_t1015(TMethod meth)
		{
			super(meth);
		}
		
		public final TPlJohab  invoke(final int Shift)
		{
			TPlJohab  result;
			
			result = (TPlJohab )invokeObjectFunc(new Object[]{Shift});
			
			return result;
		}
	}
	
	/**
	 * Same shape, for the target that also takes a boolean.
	 */
	private static final class __fpc_virtualclassmethod_pv_t1025 extends FpcBaseProcVarType
	{
		public __fpc_virtualclassmethod_pv_t1025()
		{
		}
		
		public __fpc_virtualclassmethod_pv_t1025(Object inst, String methodName, Class<?>[] argTypes)
		{
			super(inst, methodName, argTypes);
		}
		
		public __fpc_virtualclassmethod_pv_t1025(TMethod meth)
		{
			super(meth);
		}
		
		public final TPlJohab  invoke(final boolean NoInit)
		{
			TPlJohab  result;
			
			result = (TPlJohab )invokeObjectFunc(new Object[]{NoInit});
			
			return result;
		}
	}
	
	/**
	 * Empty body; the array setup is done in the static block instead.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	static
	{
		// Array order fixes each class's index: 0 TPlJohabNonHangul, 1 TPlJohabHangul, 2
		// TPlISO_8859_1. Assigning before the field's declaration further down is legal Java
		// because the left side is a plain name.
		charsetClasses = new Class[] { TPlJohabNonHangul.class, TPlJohabHangul.class, TPlISO_8859_1.class };
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * Static and shared by all instances; class initialization fills it before any instance can
	 * exist, so getCharsetClass never sees it null.
	 */
	static Class<? extends TPlCharset>[] charsetClasses;
}
