/*
 * Supplies EUC-KR to TPlCustomEUCCharset: the overridden getters answer by index from two static
 * two-entry tables, the component charset classes and their shifts, filled once when the class
 * loads. There is no convertFromUCS override, so all encoding follows the base class. The create
 * overloads reach the constructors through a procedure variable bound to
 * create__fpcvirtualclassmethod__.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

/**
 * Korean EUC: ASCII and KS X 1001 in the high half.
 */
public class TPlEUC_KR extends TPlCustomEUCCharset
{
	/**
	 * Kept parallel to charsetShifts: entry i of each describes the same component.
	 */
	static Class<? extends TPlCharset>[] charsetClasses = new Class[2];

	static int[] charsetShifts = new int[2];

	static
	{
		charsetClasses[0] = TPlASCII.class;
		charsetClasses[1] = TPlKS_X_1001.class;
		// Unpacks the packed string into both charsetShifts entries; the count 2 must match the
		// array and getCharsetsCount.
		system.fpc_tcon_longint_array_from_string("\000\000\000\200", charsetShifts, 0, 2);
		fpc_init_typed_consts_helper();
	}

	@Override
	public String getAliases()
	{
		return "euc-kr,csEUCKR,x-euc-kr,51949";
	}

	@Override
	public String getCategory()
	{
		return "Korean";
	}

	@Override
	public String getDescription()
	{
		return "Korean (EUC)";
	}

	@Override
	protected Class getCharsetClass(int Index)
	{
		// An Index other than 0 or 1 throws ArrayIndexOutOfBoundsException.
		return charsetClasses[Index];
	}

	@Override
	protected int getCharsetsCount()
	{
		// Must stay equal to the length of both static tables.
		return 2;
	}

	@Override
	protected int getCharsetShift(int Index)
	{
		return charsetShifts[Index];
	}

	public TPlEUC_KR()
	{
		super();
	}

	public TPlEUC_KR(int Shift)
	{
		super(Shift);
	}

	public TPlEUC_KR(boolean NoInit)
	{
		super(NoInit);
	}

	protected static boolean allowSerializationData(Class<?> c)
	{
		return TPlCustomEUCCharset.allowSerializationData(c);
	}

	protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<?> c)
	{
		return TPlCustomEUCCharset.allowSerializationData__fpcvirtualclassmethod__(c);
	}

	/**
	 * Binds a procedure variable to c, the name create__fpcvirtualclassmethod__ and the parameter
	 * list {Class}, copies it into pv with fpcDeepCopy and invokes it; the result must be a
	 * TPlEUC_KR or the cast throws.
	 */
	public static TPlEUC_KR create(Class<?> c)
	{
		CreateNoArgProcVar pv = new CreateNoArgProcVar();
		new CreateNoArgProcVar(c, "create__fpcvirtualclassmethod__", new Class[] {Class.class}).fpcDeepCopy(pv);
		return pv.invoke();
	}

	/**
	 * Same dispatch with parameter list {Class, int}; Shift is boxed into the argument array.
	 */
	public static TPlEUC_KR create(Class<?> c, int Shift)
	{
		CreateIntProcVar pv = new CreateIntProcVar();
		new CreateIntProcVar(c, "create__fpcvirtualclassmethod__", new Class[] {Class.class, int.class}).fpcDeepCopy(pv);
		return pv.invoke(Shift);
	}

	public static TPlEUC_KR create(Class<?> c, boolean NoInit)
	{
		CreateBoolProcVar pv = new CreateBoolProcVar();
		new CreateBoolProcVar(c, "create__fpcvirtualclassmethod__", new Class[] {Class.class, boolean.class}).fpcDeepCopy(pv);
		return pv.invoke(NoInit);
	}

	/**
	 * Where the dispatch lands; c is unused and the plain constructor runs.
	 */
	public static TPlEUC_KR create__fpcvirtualclassmethod__(Class<?> c)
	{
		return new TPlEUC_KR();
	}

	public static TPlEUC_KR create__fpcvirtualclassmethod__(Class<?> c, int Shift)
	{
		return new TPlEUC_KR(Shift);
	}

	public static TPlEUC_KR create__fpcvirtualclassmethod__(Class<?> c, boolean NoInit)
	{
		return new TPlEUC_KR(NoInit);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * Typed invoker for the no-argument create: invoke passes an empty argument array and casts
	 * the object result.
	 */
	private static final class CreateNoArgProcVar extends FpcBaseProcVarType
	{
		public CreateNoArgProcVar()
		{
		}

		public CreateNoArgProcVar(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}

		public CreateNoArgProcVar(TMethod meth)
		{
			super(meth);
		}

		public final TPlEUC_KR invoke()
		{
			return (TPlEUC_KR)invokeObjectFunc(new Object[] {});
		}
	}

	private static final class CreateIntProcVar extends FpcBaseProcVarType
	{
		public CreateIntProcVar()
		{
		}

		public CreateIntProcVar(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}

		public CreateIntProcVar(TMethod meth)
		{
			super(meth);
		}

		public final TPlEUC_KR invoke(int Shift)
		{
			return (TPlEUC_KR)invokeObjectFunc(new Object[] {Shift});
		}
	}

	private static final class CreateBoolProcVar extends FpcBaseProcVarType
	{
		public CreateBoolProcVar()
		{
		}

		public CreateBoolProcVar(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}

		public CreateBoolProcVar(TMethod meth)
		{
			super(meth);
		}

		public final TPlEUC_KR invoke(boolean NoInit)
		{
			return (TPlEUC_KR)invokeObjectFunc(new Object[] {NoInit});
		}
	}
}
