/*
 * Supplies ISO-2022-JP to TPlCustomISO_2022Charset: four components, each with a class, a shift
 * and a group from static tables filled when the class loads, plus one escape string per group
 * from SBChSCJK. Unlike TPlISO_2022_CN_EXT this class overrides neither the designation nor the
 * single-shift getter, so those follow the base class. The create overloads dispatch through a
 * procedure variable to create__fpcvirtualclassmethod__.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

/**
 * ISO-2022-JP (RFC 1468): ASCII, JIS X 0201 Roman, JIS X 0208-1983 and JIS C 6226-1978, each invoked by its escape sequence.
 */
public class TPlISO_2022_JP extends TPlCustomISO_2022Charset
{
	/**
	 * Parallel to charsetShifts and charsetGroups; TPlJIS_0208 appears at both index 2 and index
	 * 3, so the index, not the class, tells those two components apart.
	 */
	static Class<? extends TPlCharset>[] charsetClasses = new Class[4];

	static int[] charsetShifts = new int[4];

	static int[] charsetGroups = new int[4];

	static
	{
		charsetClasses[0] = TPlASCII.class;
		charsetClasses[1] = TPlJIS_0201.class;
		charsetClasses[2] = TPlJIS_0208.class;
		charsetClasses[3] = TPlJIS_0208.class;
		// The shifts for all four components are unpacked from one packed string; its count must
		// match the array and getCharsetsCount.
		system.fpc_tcon_longint_array_from_string("\000\000\000\000\000\000\000\000", charsetShifts, 0, 4);
		// Group numbers are unpacked the same way and change together with charsetClasses.
		system.fpc_tcon_longint_array_from_string("\000\000\000\001\000\002\000\003", charsetGroups, 0, 4);
		fpc_init_typed_consts_helper();
	}

	@Override
	public String getAliases()
	{
		return "iso-2022-jp,csISO2022JP,50220";
	}

	@Override
	public String getCategory()
	{
		return "Japanese";
	}

	@Override
	public String getDescription()
	{
		return "Japanese (ISO-2022-JP)";
	}

	@Override
	protected Class getCharsetClass(int Index)
	{
		// Valid Index values are 0 to 3; others throw ArrayIndexOutOfBoundsException.
		return charsetClasses[Index];
	}

	@Override
	protected int getCharsetsCount()
	{
		return 4;
	}

	@Override
	protected int getCharsetShift(int Index)
	{
		return charsetShifts[Index];
	}

	@Override
	protected int getCharsetGroup(int Index)
	{
		return charsetGroups[Index];
	}

	@Override
	protected int getGroupsCount()
	{
		// Four groups for four components.
		return 4;
	}

	@Override
	protected byte[] getGroupShiftString(int GroupIndex)
	{
		// The escape for a group comes from SBChSCJK.ISO_2022_JPEscapes by GroupIndex and is
		// handed out through TByteArrayConst.assign.
		return TByteArrayConst.assign(SBChSCJK.ISO_2022_JPEscapes[GroupIndex]);
	}

	public TPlISO_2022_JP()
	{
		super();
	}

	public TPlISO_2022_JP(int Shift)
	{
		super(Shift);
	}

	public TPlISO_2022_JP(boolean NoInit)
	{
		super(NoInit);
	}

	protected static boolean allowSerializationData(Class<?> c)
	{
		return TPlCustomISO_2022Charset.allowSerializationData(c);
	}

	protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<?> c)
	{
		return TPlCustomISO_2022Charset.allowSerializationData__fpcvirtualclassmethod__(c);
	}

	/**
	 * Binds a procedure variable to c, create__fpcvirtualclassmethod__ and {Class}, deep-copies it
	 * into pv and invokes it; the cast needs a TPlISO_2022_JP back.
	 */
	public static TPlISO_2022_JP create(Class<?> c)
	{
		CreateNoArgProcVar pv = new CreateNoArgProcVar();
		new CreateNoArgProcVar(c, "create__fpcvirtualclassmethod__", new Class[] {Class.class}).fpcDeepCopy(pv);
		return pv.invoke();
	}

	/**
	 * Same with {Class, int}, Shift boxed into the argument array.
	 */
	public static TPlISO_2022_JP create(Class<?> c, int Shift)
	{
		CreateIntProcVar pv = new CreateIntProcVar();
		new CreateIntProcVar(c, "create__fpcvirtualclassmethod__", new Class[] {Class.class, int.class}).fpcDeepCopy(pv);
		return pv.invoke(Shift);
	}

	/**
	 * Same with {Class, boolean}, NoInit boxed.
	 */
	public static TPlISO_2022_JP create(Class<?> c, boolean NoInit)
	{
		CreateBoolProcVar pv = new CreateBoolProcVar();
		new CreateBoolProcVar(c, "create__fpcvirtualclassmethod__", new Class[] {Class.class, boolean.class}).fpcDeepCopy(pv);
		return pv.invoke(NoInit);
	}

	/**
	 * Dispatch target; c is unused.
	 */
	public static TPlISO_2022_JP create__fpcvirtualclassmethod__(Class<?> c)
	{
		return new TPlISO_2022_JP();
	}

	public static TPlISO_2022_JP create__fpcvirtualclassmethod__(Class<?> c, int Shift)
	{
		return new TPlISO_2022_JP(Shift);
	}

	public static TPlISO_2022_JP create__fpcvirtualclassmethod__(Class<?> c, boolean NoInit)
	{
		return new TPlISO_2022_JP(NoInit);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * Typed invoker: the empty constructor makes fpcDeepCopy's target, and invoke casts the
	 * result.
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

		public final TPlISO_2022_JP invoke()
		{
			return (TPlISO_2022_JP)invokeObjectFunc(new Object[] {});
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

		public final TPlISO_2022_JP invoke(int Shift)
		{
			return (TPlISO_2022_JP)invokeObjectFunc(new Object[] {Shift});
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

		public final TPlISO_2022_JP invoke(boolean NoInit)
		{
			return (TPlISO_2022_JP)invokeObjectFunc(new Object[] {NoInit});
		}
	}
}
