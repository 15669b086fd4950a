/*
 * Describes the Korean CP949 character set as a mix of three component charsets, each paired with
 * a shift. TPlMixedCharset reads them through getCharsetsCount, getCharsetClass and
 * getCharsetShift. Two parallel static arrays, filled once at class load, back those answers. The
 * create methods find a creation method by name on a given class and invoke it through typed
 * wrappers that cast the result to TPlCP949.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TPlCP949 extends TPlMixedCharset
{
	
	/**
	 * Slot i pairs with charsetShifts[i], so reordering one array without the other mismatches
	 * each component with its shift.
	 */
	static Class<? extends TPlCharset> [] charsetClasses = new Class [3];
	
	/**
	 * Holds the int shift for the component class at the same index; the static block sets every
	 * slot.
	 */
	static int [] charsetShifts = new int [3];
	
	static
	{
		// The array index is the component's position, so this order is what getCharsetClass
		// reports for indexes 0, 1 and 2.
		charsetClasses[0] = TPlKS_X_1001.class;
		charsetClasses[1] = TPlUHC.class;
		charsetClasses[2] = TPlISO_8859_1.class;
		// Fill the per-charset shifts from the packed constant
		system.fpc_tcon_longint_array_from_string("\000\u0080\000\000\000\000", charsetShifts, 0, 3);
		// Runs only after both arrays are filled; the helper's body is empty.
		fpc_init_typed_consts_helper();
	};
	
	@Override
	public String getAliases()
	{
		// All aliases sit in one comma-separated string with no spaces; new names should match
		// that form.
		return "ks_c_5601-1987,csKSC56011987,iso-ir-149,korean,ks_c_5601,ks_c_5601_1987,ks_c_5601-1989,KSC_5601,KSC5601,cp949,949";
	};
	
	@Override
	public String getCategory()
	{
		return "Korean";
	};
	
	@Override
	protected Class getCharsetClass(int Index)
	{
		// An Index outside 0 to 2 throws ArrayIndexOutOfBoundsException.
		return charsetClasses[Index];
	};
	
	@Override
	protected int getCharsetsCount()
	{
		// Hard-coded to the length of both arrays, so changing the number of components means
		// updating the arrays and this value together.
		return 3;
	};
	
	@Override
	protected int getCharsetShift(int Index)
	{
		// Same index range as getCharsetClass; for example, Index 1 gives the shift paired with
		// TPlUHC.
		return charsetShifts[Index];
	};
	
	@Override
	public String getDescription()
	{
		return "Korean (CP949)";
	};
	
	public TPlCP949()
	{
		super();
	};
	
	public TPlCP949(int Shift)
	{
		super(Shift);
	};
	
	public TPlCP949(boolean NoInit)
	{
		super(NoInit);
	};
	
	/**
	 * Java hides static methods rather than overriding them, so this only forwards c to
	 * TPlMixedCharset.
	 */
	protected static boolean allowSerializationData(Class<?> c)
	{
		return TPlMixedCharset.allowSerializationData(c);
	};
	
	protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<?> c)
	{
		return TPlMixedCharset.allowSerializationData__fpcvirtualclassmethod__(c);
	};
	
	// Dispatches to the virtual class constructor of the given class
	public static TPlCP949 create(Class<?> c)
	{
		// The wrapper bound to c and the method name is deep-copied into the empty pv. The
		// Class-first signature matches the create__fpcvirtualclassmethod__ overloads, while
		// invoke passes only the later arguments.
		CreateNoArgsProcVar pv = new CreateNoArgsProcVar();
		new CreateNoArgsProcVar(c, "create__fpcvirtualclassmethod__", new Class[] {Class.class}).fpcDeepCopy(pv);
		return pv.invoke();
	};
	
	public static TPlCP949 create(Class<?> c, int Shift)
	{
		CreateIntProcVar pv = new CreateIntProcVar();
		new CreateIntProcVar(c, "create__fpcvirtualclassmethod__", new Class[] {Class.class, int.class}).fpcDeepCopy(pv);
		return pv.invoke(Shift);
	};
	
	public static TPlCP949 create(Class<?> c, boolean NoInit)
	{
		CreateBoolProcVar pv = new CreateBoolProcVar();
		new CreateBoolProcVar(c, "create__fpcvirtualclassmethod__", new Class[] {Class.class, boolean.class}).fpcDeepCopy(pv);
		return pv.invoke(NoInit);
	};
	
	/**
	 * c is ignored and a TPlCP949 is always built; create already chose which class's method runs.
	 */
	public static TPlCP949 create__fpcvirtualclassmethod__(Class<?> c)
	{
		 TPlCP949 result = new TPlCP949();
		 return result;
	};
	
	public static TPlCP949 create__fpcvirtualclassmethod__(Class<?> c, int Shift)
	{
		 TPlCP949 result = new TPlCP949(Shift);
		 return result;
	};
	
	public static TPlCP949 create__fpcvirtualclassmethod__(Class<?> c, boolean NoInit)
	{
		 TPlCP949 result = new TPlCP949(NoInit);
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
		
		public final TPlCP949 invoke()
		{
			// A result that is not a TPlCP949 makes this cast throw ClassCastException.
			TPlCP949 result = (TPlCP949) invokeObjectFunc(new Object[0]);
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
		
		public final TPlCP949 invoke(int Shift)
		{
			TPlCP949 result = (TPlCP949) invokeObjectFunc(new Object[] {Shift});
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
		
		public final TPlCP949 invoke(boolean NoInit)
		{
			// NoInit is boxed to a Boolean for the Object array handed to the reflective call.
			TPlCP949 result = (TPlCP949) invokeObjectFunc(new Object[] {NoInit});
			return result;
		};
	}
}
