/*
 * Supplies GBK to TPlMixedCharset through getters that answer by index from two static three-entry
 * tables, the component classes and their shifts, filled once when the class loads. Unlike the EUC
 * classes here this one derives from TPlMixedCharset, and the GB 2312 class comes last, after the
 * GBK table class. The create overloads dispatch through a procedure variable to
 * create__fpcvirtualclassmethod__, which runs the matching constructor.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

/**
 * Simplified Chinese GBK (code page 936): ASCII, the GBK double-byte table, and GB 2312 in the high half.
 */
public class TPlGBK extends TPlMixedCharset
{
	/**
	 * Kept parallel to charsetShifts; the order defines the Index passed to getCharsetClass and
	 * getCharsetShift.
	 */
	static Class<? extends TPlCharset>[] charsetClasses = new Class[3];

	static int[] charsetShifts = new int[3];

	static
	{
		charsetClasses[0] = TPlASCII.class;
		charsetClasses[1] = TPlGBKData.class;
		charsetClasses[2] = TPlGB_2312.class;
		// Unpacks the packed string into charsetShifts entries 0 to 2; the count must match the
		// array and getCharsetsCount.
		system.fpc_tcon_longint_array_from_string("\000\000\000\000\000\200", charsetShifts, 0, 3);
		fpc_init_typed_consts_helper();
	}

	@Override
	public String getAliases()
	{
		// The list is comma-separated with no spaces and covers gb2312 and euc-cn as well as gbk.
		return "gbk,cp936,ms936,windows-936,x-gbk,gb2312,csGB2312,euc-cn,x-euc-cn,gb_2312-80,csISO58GB231280,iso-ir-58,chinese,936";
	}

	@Override
	public String getCategory()
	{
		return "Chinese";
	}

	@Override
	public String getDescription()
	{
		return "Chinese Simplified (GBK/GB2312)";
	}

	@Override
	protected Class getCharsetClass(int Index)
	{
		// An Index outside 0..2 throws ArrayIndexOutOfBoundsException.
		return charsetClasses[Index];
	}

	@Override
	protected int getCharsetsCount()
	{
		return 3;
	}

	@Override
	protected int getCharsetShift(int Index)
	{
		return charsetShifts[Index];
	}

	public TPlGBK()
	{
		super();
	}

	public TPlGBK(int Shift)
	{
		super(Shift);
	}

	public TPlGBK(boolean NoInit)
	{
		super(NoInit);
	}

	protected static boolean allowSerializationData(Class<?> c)
	{
		return TPlMixedCharset.allowSerializationData(c);
	}

	protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<?> c)
	{
		return TPlMixedCharset.allowSerializationData__fpcvirtualclassmethod__(c);
	}

	/**
	 * Binds a procedure variable to c, create__fpcvirtualclassmethod__ and {Class}, copies it into
	 * pv and invokes it; the cast requires a TPlGBK back.
	 */
	public static TPlGBK create(Class<?> c)
	{
		CreateNoArgProcVar pv = new CreateNoArgProcVar();
		new CreateNoArgProcVar(c, "create__fpcvirtualclassmethod__", new Class[] {Class.class}).fpcDeepCopy(pv);
		return pv.invoke();
	}

	/**
	 * Same with {Class, int}; Shift is boxed into the argument array.
	 */
	public static TPlGBK create(Class<?> c, int Shift)
	{
		CreateIntProcVar pv = new CreateIntProcVar();
		new CreateIntProcVar(c, "create__fpcvirtualclassmethod__", new Class[] {Class.class, int.class}).fpcDeepCopy(pv);
		return pv.invoke(Shift);
	}

	public static TPlGBK create(Class<?> c, boolean NoInit)
	{
		CreateBoolProcVar pv = new CreateBoolProcVar();
		new CreateBoolProcVar(c, "create__fpcvirtualclassmethod__", new Class[] {Class.class, boolean.class}).fpcDeepCopy(pv);
		return pv.invoke(NoInit);
	}

	/**
	 * Dispatch target; c is ignored.
	 */
	public static TPlGBK create__fpcvirtualclassmethod__(Class<?> c)
	{
		return new TPlGBK();
	}

	public static TPlGBK create__fpcvirtualclassmethod__(Class<?> c, int Shift)
	{
		return new TPlGBK(Shift);
	}

	public static TPlGBK create__fpcvirtualclassmethod__(Class<?> c, boolean NoInit)
	{
		return new TPlGBK(NoInit);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * Typed invoker: the empty constructor makes the target fpcDeepCopy fills, and invoke casts
	 * the result.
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

		public final TPlGBK invoke()
		{
			return (TPlGBK)invokeObjectFunc(new Object[] {});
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

		public final TPlGBK invoke(int Shift)
		{
			return (TPlGBK)invokeObjectFunc(new Object[] {Shift});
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

		public final TPlGBK invoke(boolean NoInit)
		{
			return (TPlGBK)invokeObjectFunc(new Object[] {NoInit});
		}
	}
}
