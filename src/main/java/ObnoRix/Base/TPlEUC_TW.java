/*
 * Supplies EUC-TW to TPlCustomEUCCharset: getCharsetsCount, getCharsetClass and getCharsetShift
 * answer from two three-entry static tables filled when the class loads. Three components are
 * listed, and the plane-1 class appears separately from the full TPlCNS_11643 class; encoding and
 * decoding follow the base class, since nothing is overridden for them. The create overloads go
 * through a procedure variable to create__fpcvirtualclassmethod__, which runs the matching
 * constructor.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

/**
 * Traditional Chinese EUC: ASCII, CNS 11643 plane 1 in the high half, and every plane after 0x8E and its plane byte (TPlCNS_11643).
 */
public class TPlEUC_TW extends TPlCustomEUCCharset
{
	/**
	 * Entry i here and in charsetShifts describe one component; reorder both together.
	 */
	static Class<? extends TPlCharset>[] charsetClasses = new Class[3];

	static int[] charsetShifts = new int[3];

	static
	{
		charsetClasses[0] = TPlASCII.class;
		charsetClasses[1] = TPlCNS_11643_1.class;
		charsetClasses[2] = TPlCNS_11643.class;
		// Unpacks the packed string into charsetShifts entries 0 to 2; its count must match the
		// array and getCharsetsCount.
		system.fpc_tcon_longint_array_from_string("\000\000\000\200\000\000", charsetShifts, 0, 3);
		fpc_init_typed_consts_helper();
	}

	@Override
	public String getAliases()
	{
		return "euc-tw,x-euc-tw,cns11643,51950";
	}

	@Override
	public String getCategory()
	{
		return "Chinese";
	}

	@Override
	public String getDescription()
	{
		return "Chinese Traditional (EUC-TW)";
	}

	@Override
	protected Class getCharsetClass(int Index)
	{
		// Only 0 to 2 are valid; other values throw ArrayIndexOutOfBoundsException.
		return charsetClasses[Index];
	}

	@Override
	protected int getCharsetsCount()
	{
		// Must equal the length of charsetClasses and charsetShifts.
		return 3;
	}

	@Override
	protected int getCharsetShift(int Index)
	{
		return charsetShifts[Index];
	}

	public TPlEUC_TW()
	{
		super();
	}

	public TPlEUC_TW(int Shift)
	{
		super(Shift);
	}

	public TPlEUC_TW(boolean NoInit)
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
	 * Creates through a procedure variable bound to c, the name create__fpcvirtualclassmethod__
	 * and {Class}; fpcDeepCopy moves the binding into pv before the call, and the result is cast
	 * to TPlEUC_TW.
	 */
	public static TPlEUC_TW create(Class<?> c)
	{
		CreateNoArgProcVar pv = new CreateNoArgProcVar();
		new CreateNoArgProcVar(c, "create__fpcvirtualclassmethod__", new Class[] {Class.class}).fpcDeepCopy(pv);
		return pv.invoke();
	}

	public static TPlEUC_TW create(Class<?> c, int Shift)
	{
		CreateIntProcVar pv = new CreateIntProcVar();
		new CreateIntProcVar(c, "create__fpcvirtualclassmethod__", new Class[] {Class.class, int.class}).fpcDeepCopy(pv);
		return pv.invoke(Shift);
	}

	/**
	 * Same path with {Class, boolean}; NoInit reaches the boolean constructor boxed in the
	 * argument array.
	 */
	public static TPlEUC_TW create(Class<?> c, boolean NoInit)
	{
		CreateBoolProcVar pv = new CreateBoolProcVar();
		new CreateBoolProcVar(c, "create__fpcvirtualclassmethod__", new Class[] {Class.class, boolean.class}).fpcDeepCopy(pv);
		return pv.invoke(NoInit);
	}

	public static TPlEUC_TW create__fpcvirtualclassmethod__(Class<?> c)
	{
		return new TPlEUC_TW();
	}

	public static TPlEUC_TW create__fpcvirtualclassmethod__(Class<?> c, int Shift)
	{
		return new TPlEUC_TW(Shift);
	}

	/**
	 * Dispatch target; c is unused.
	 */
	public static TPlEUC_TW create__fpcvirtualclassmethod__(Class<?> c, boolean NoInit)
	{
		return new TPlEUC_TW(NoInit);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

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

		public final TPlEUC_TW invoke()
		{
			return (TPlEUC_TW)invokeObjectFunc(new Object[] {});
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

		public final TPlEUC_TW invoke(int Shift)
		{
			return (TPlEUC_TW)invokeObjectFunc(new Object[] {Shift});
		}
	}

	/**
	 * Typed invoker for the boolean create: invoke boxes NoInit and casts the object result.
	 */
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

		public final TPlEUC_TW invoke(boolean NoInit)
		{
			return (TPlEUC_TW)invokeObjectFunc(new Object[] {NoInit});
		}
	}
}
