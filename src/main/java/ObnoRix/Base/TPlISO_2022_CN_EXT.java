/*
 * Supplies ISO-2022-CN-EXT to TPlCustomISO_2022Charset through index-based getters: each of nine
 * components has a class, a shift, a group and a designation string, and each of four groups has a
 * shift string and a single-shift string. Component tables are static and filled when the class
 * loads; the byte strings come from SBChSCJK and are returned through TByteArrayConst.assign. The
 * create overloads dispatch through a procedure variable to create__fpcvirtualclassmethod__.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

/**
 * ISO-2022-CN-EXT (RFC 1922): ISO-2022-CN with ISO-IR-165 in G1 and CNS 11643 planes 3 to 6 in G3 (single shift SS3).
 */
public class TPlISO_2022_CN_EXT extends TPlCustomISO_2022Charset
{
	/**
	 * Entry i here, in charsetShifts and in charsetGroups describes one component, and the same i
	 * indexes SBChSCJK.ISO_2022_CN_EXTDesignations.
	 */
	static Class<? extends TPlCharset>[] charsetClasses = new Class[9];

	static int[] charsetShifts = new int[9];

	static int[] charsetGroups = new int[9];

	static
	{
		charsetClasses[0] = TPlASCII.class;
		charsetClasses[1] = TPlGB_2312.class;
		charsetClasses[2] = TPlISO_IR_165Data.class;
		charsetClasses[3] = TPlCNS_11643_1.class;
		charsetClasses[4] = TPlCNS_11643_2.class;
		charsetClasses[5] = TPlCNS_11643_3.class;
		charsetClasses[6] = TPlCNS_11643_4.class;
		charsetClasses[7] = TPlCNS_11643_5.class;
		charsetClasses[8] = TPlCNS_11643_6.class;
		// All nine shifts are unpacked from one packed string; the count must match the array and
		// getCharsetsCount.
		system.fpc_tcon_longint_array_from_string("\000\000\000\000\000\000\000\000\000\000\000\000\000\000\000\000\000\000", charsetShifts, 0, 9);
		// Group numbers for the nine components are unpacked the same way, so this string and its
		// count change together with charsetClasses.
		system.fpc_tcon_longint_array_from_string("\000\000\000\001\000\001\000\001\000\002\000\003\000\003\000\003\000\003", charsetGroups, 0, 9);
		fpc_init_typed_consts_helper();
	}

	@Override
	public String getAliases()
	{
		return "iso-2022-cn-ext";
	}

	@Override
	public String getCategory()
	{
		return "Chinese";
	}

	@Override
	public String getDescription()
	{
		return "Chinese Simplified (ISO-2022-CN-EXT)";
	}

	@Override
	protected Class getCharsetClass(int Index)
	{
		// Valid Index values are 0 to 8; others throw ArrayIndexOutOfBoundsException.
		return charsetClasses[Index];
	}

	@Override
	protected int getCharsetsCount()
	{
		return 9;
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
		// Counts groups, not components: four here against nine components.
		return 4;
	}

	@Override
	protected byte[] getCharsetDesignationString(int Index)
	{
		// Index is a component index, the same one used for charsetClasses; the stored constant is
		// handed out through TByteArrayConst.assign.
		return TByteArrayConst.assign(SBChSCJK.ISO_2022_CN_EXTDesignations[Index]);
	}

	@Override
	protected byte[] getGroupShiftString(int GroupIndex)
	{
		// GroupIndex is a group number, not a component index; the same applies to
		// getGroupSingleShiftString.
		return TByteArrayConst.assign(SBChSCJK.ISO_2022_CN_EXTShifts[GroupIndex]);
	}

	@Override
	protected byte[] getGroupSingleShiftString(int GroupIndex)
	{
		return TByteArrayConst.assign(SBChSCJK.ISO_2022_CN_EXTSingleShifts[GroupIndex]);
	}

	public TPlISO_2022_CN_EXT()
	{
		super();
	}

	public TPlISO_2022_CN_EXT(int Shift)
	{
		super(Shift);
	}

	public TPlISO_2022_CN_EXT(boolean NoInit)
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
	 * Binds a procedure variable to c, the method name create__fpcvirtualclassmethod__ and the
	 * parameter list {Class}, deep-copies it into pv and invokes it; the result is cast to
	 * TPlISO_2022_CN_EXT.
	 */
	public static TPlISO_2022_CN_EXT create(Class<?> c)
	{
		CreateNoArgProcVar pv = new CreateNoArgProcVar();
		new CreateNoArgProcVar(c, "create__fpcvirtualclassmethod__", new Class[] {Class.class}).fpcDeepCopy(pv);
		return pv.invoke();
	}

	/**
	 * Same dispatch for {Class, int}, boxing Shift.
	 */
	public static TPlISO_2022_CN_EXT create(Class<?> c, int Shift)
	{
		CreateIntProcVar pv = new CreateIntProcVar();
		new CreateIntProcVar(c, "create__fpcvirtualclassmethod__", new Class[] {Class.class, int.class}).fpcDeepCopy(pv);
		return pv.invoke(Shift);
	}

	/**
	 * Same dispatch for {Class, boolean}, boxing NoInit.
	 */
	public static TPlISO_2022_CN_EXT create(Class<?> c, boolean NoInit)
	{
		CreateBoolProcVar pv = new CreateBoolProcVar();
		new CreateBoolProcVar(c, "create__fpcvirtualclassmethod__", new Class[] {Class.class, boolean.class}).fpcDeepCopy(pv);
		return pv.invoke(NoInit);
	}

	/**
	 * Where the dispatch lands; c is not used.
	 */
	public static TPlISO_2022_CN_EXT create__fpcvirtualclassmethod__(Class<?> c)
	{
		return new TPlISO_2022_CN_EXT();
	}

	public static TPlISO_2022_CN_EXT create__fpcvirtualclassmethod__(Class<?> c, int Shift)
	{
		return new TPlISO_2022_CN_EXT(Shift);
	}

	public static TPlISO_2022_CN_EXT create__fpcvirtualclassmethod__(Class<?> c, boolean NoInit)
	{
		return new TPlISO_2022_CN_EXT(NoInit);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * Typed invoker: its empty constructor gives fpcDeepCopy a target, and invoke casts the object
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

		public final TPlISO_2022_CN_EXT invoke()
		{
			return (TPlISO_2022_CN_EXT)invokeObjectFunc(new Object[] {});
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

		public final TPlISO_2022_CN_EXT invoke(int Shift)
		{
			return (TPlISO_2022_CN_EXT)invokeObjectFunc(new Object[] {Shift});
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

		public final TPlISO_2022_CN_EXT invoke(boolean NoInit)
		{
			return (TPlISO_2022_CN_EXT)invokeObjectFunc(new Object[] {NoInit});
		}
	}
}
