/*
 * Describes the ISO-2022-JP-2 charset to its ISO-2022 base class as eight charset slots, each
 * mapped one-to-one onto its own group. Each slot has a charset class, a shift value and an escape
 * sequence. The static tables charsetClasses and charsetShifts are filled once at class load and
 * read by index through the getters, while the escape bytes come from
 * SBChSCJK.ISO_2022_JP_2Escapes. The create overloads reach the matching
 * create__fpcvirtualclassmethod__ factory by name through a small proc-variable wrapper rather
 * than calling a constructor directly.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TPlISO_2022_JP_2 extends TPlCustomISO_2022Charset {

	/**
	 * Slot table indexed 0 to 7; slots 1 and 2 share one class, as do slots 3 and 4, and those
	 * pairs are told apart only by their group index and escape string.
	 */
	static Class<? extends TPlCharset>[] charsetClasses = new Class[8];
	/**
	 * Per-slot values returned by getCharsetShift, filled in the static block below from a packed
	 * string.
	 */
	static int[] charsetShifts = new int[8];

	static {
		charsetClasses[0] = TPlASCII.class;
		charsetClasses[1] = TPlJIS_0201.class;
		charsetClasses[2] = TPlJIS_0201.class;
		charsetClasses[3] = TPlJIS_0208.class;
		charsetClasses[4] = TPlJIS_0208.class;
		charsetClasses[5] = TPlJIS_0212.class;
		charsetClasses[6] = TPlGB_2312.class;
		charsetClasses[7] = TPlKS_X_1001.class;

		// Unpacks the string into eight ints starting at element 0 of charsetShifts; the count 8
		// matches both the array length and getCharsetsCount.
		system.fpc_tcon_longint_array_from_string("\000\000\000\000\uffff\uff80\000\000\000\000\000\000\000\000\000\000",
		charsetShifts, 0, 8);

		fpc_init_typed_consts_helper();
		}

	@Override
	public String getAliases()
	{
		return "iso-2022-jp-2,csISO2022JP2";
	}

	@Override
	public String getCategory()
	{
		return "Japanese";
	}

	@Override
	protected Class getCharsetClass(int Index)
	{
		// Index is not range-checked here, so a value outside 0 to 7 throws
		// ArrayIndexOutOfBoundsException.
		return charsetClasses[Index];
	}

	@Override
	protected int getCharsetGroup(int Index)
	{
		// Identity mapping: slot n belongs to group n, which is why getCharsetsCount and
		// getGroupsCount both return 8.
		int result = Index;
		return result;
	}

	@Override
	protected int getCharsetsCount()
	{
		return 8;
	}

	@Override
	protected int getCharsetShift(int Index)
	{
		return charsetShifts[Index];
	}

	@Override
	public String getDescription()
	{
		return "Japanese (ISO-2022-JP-2)";
	}

	@Override
	protected int getGroupsCount()
	{
		return 8;
	}

	@Override
	protected byte[] getGroupShiftString(int GroupIndex)
	{
		// Groups equal slots, so GroupIndex 4 picks the escape entry for the second TPlJIS_0208
		// slot in the shared SBChSCJK table.
		return TByteArrayConst.assign(SBChSCJK.ISO_2022_JP_2Escapes[GroupIndex]);
	}

	public TPlISO_2022_JP_2()
	{}

	public TPlISO_2022_JP_2(int Shift)
	{
		super(Shift);
	}

	public TPlISO_2022_JP_2(boolean NoInit)
	{
		super(NoInit);
	}

	protected static boolean allowSerializationData(Class<?> type)
	{
		return TPlCustomISO_2022Charset.allowSerializationData(type);
	}

	protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<?> type)
	{
		return TPlCustomISO_2022Charset.allowSerializationData__fpcvirtualclassmethod__(type);
	}

	/**
	 * Binds a proc variable to type's create__fpcvirtualclassmethod__ with a Class-only signature,
	 * copies it into procVar and invokes it; the factory is found by name and parameter types, so
	 * this array has to match one overload's parameter list.
	 */
	public static TPlISO_2022_JP_2 create(Class<?> type)
	{
		ProcNoArg procVar = new ProcNoArg();

		((ProcNoArg) new ProcNoArg(type, "create__fpcvirtualclassmethod__", 
			new Class[]{Class.class})).fpcDeepCopy(procVar);
		return ((ProcNoArg) procVar).invoke();
	}

	/**
	 * Same path as the no-argument form, with Integer.TYPE added to the signature so the int
	 * overload is chosen; ProcInt.invoke boxes Shift before the call.
	 */
	public static TPlISO_2022_JP_2 create(Class<?> type, int Shift)
	{
		ProcInt procVar = new TPlISO_2022_JP_2.ProcInt();

		((ProcInt) new ProcInt(type, "create__fpcvirtualclassmethod__", 
			new Class[]{Class.class, Integer.TYPE})).fpcDeepCopy(procVar);
		return ((ProcInt) procVar).invoke(Shift);
	}

	public static TPlISO_2022_JP_2 create(Class<?> type, boolean NoInit)
	{
		ProcBool procVar = new ProcBool();

		((ProcBool) new ProcBool(type, "create__fpcvirtualclassmethod__", 
			new Class[]{Class.class, Boolean.TYPE})).fpcDeepCopy(procVar);
		return ((ProcBool) procVar).invoke(NoInit);
	}

	public static TPlISO_2022_JP_2 create__fpcvirtualclassmethod__(Class<?> type)
	{
		TPlISO_2022_JP_2 result = new TPlISO_2022_JP_2();
		return result;
	}

	public static TPlISO_2022_JP_2 create__fpcvirtualclassmethod__(Class<?> type, int Shift)
	{
		TPlISO_2022_JP_2 result = new TPlISO_2022_JP_2(Shift);
		return result;
	}

	public static TPlISO_2022_JP_2 create__fpcvirtualclassmethod__(Class<?> type, boolean NoInit)
	{
		TPlISO_2022_JP_2 result = new TPlISO_2022_JP_2(NoInit);
		return result;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * Typed wrapper over FpcBaseProcVarType: invoke hands its arguments to invokeObjectFunc as an
	 * Object array and casts the result, so a bound method returning another type fails with
	 * ClassCastException.
	 */
	private static final class ProcNoArg extends FpcBaseProcVarType {
		public ProcNoArg() {}
		public ProcNoArg(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}
		public ProcNoArg(TMethod meth)
		{
			super(meth);
		}
		public final TPlISO_2022_JP_2 invoke()
		{
			Object result__ = invokeObjectFunc(new Object[] {});
			return (TPlISO_2022_JP_2) result__;
		}
	}

	private static final class ProcBool extends FpcBaseProcVarType {
		public ProcBool() {}
		public ProcBool(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}
		public ProcBool(TMethod meth)
		{
			super(meth);
		}
		public final TPlISO_2022_JP_2 invoke(boolean NoInit)
		{
			Object result__ = invokeObjectFunc(new Object[] { NoInit });
			return (TPlISO_2022_JP_2) result__;
		}
	}

	private static final class ProcInt extends FpcBaseProcVarType {
		public ProcInt() {}
		public ProcInt(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}
		public ProcInt(TMethod meth)
		{
			super(meth);
		}
		public final TPlISO_2022_JP_2 invoke(int Shift)
		{
			Object result__ = invokeObjectFunc(new Object[] { Integer.valueOf(Shift) });
			return (TPlISO_2022_JP_2) result__;
		}
	}
}
