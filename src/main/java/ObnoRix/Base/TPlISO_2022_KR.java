/*
 * Describes ISO-2022-KR to its ISO-2022 base class as two charset slots, ISO-8859-1 at index 0 and
 * KS_X_1001 at index 1, each forming its own group. Instead of a shift-value table, this class
 * supplies per-slot designation bytes and per-group shift bytes, both read by index from tables in
 * SBChSCJK. Instances come either from the constructors or from the create overloads, which reach
 * the matching create__fpcvirtualclassmethod__ factory by name through a proc-variable wrapper.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlISO_2022_KR extends TPlCustomISO_2022Charset {

	/**
	 * Slot table read by getCharsetClass; its length of 2 matches getCharsetsCount and
	 * getGroupsCount.
	 */
	static Class<? extends TPlCharset>[] charsetClasses = new Class[2];

	static {
		charsetClasses[0] = TPlISO_8859_1.class;
		charsetClasses[1] = TPlKS_X_1001.class;

		fpc_init_typed_consts_helper();
		}

	@Override
	public String getAliases()
	{
		return "iso-2022-kr,csISO2022KR,50225";
	}

	@Override
	public String getCategory()
	{
		return "Korean";
	}

	@Override
	protected Class getCharsetClass(int Index)
	{
		// There is no range check, so an Index of 2 or higher throws
		// ArrayIndexOutOfBoundsException.
		return charsetClasses[Index];
	}

	@Override
	protected byte[] getCharsetDesignationString(int Index)
	{
		// Designation bytes are chosen by charset index and shift bytes by group index; with the
		// identity group mapping both indices coincide, so index 1 pairs the KS_X_1001 designation
		// with group 1's shift bytes.
		return TByteArrayConst.assign(SBChSCJK.ISO_2022_KRGroupDesignations[Index]);
	}

	@Override
	protected int getCharsetGroup(int Index)
	{
		// Each slot is its own group, so slot 0 uses group 0 and slot 1 uses group 1.
		int result = Index;
		return result;
	}

	@Override
	protected int getCharsetsCount()
	{
		return 2;
	}

	@Override
	public String getDescription()
	{
		return "Korean (ISO-2022-KR)";
	}

	@Override
	protected int getGroupsCount()
	{
		return 2;
	}

	@Override
	protected byte[] getGroupShiftString(int GroupIndex)
	{
		return TByteArrayConst.assign(SBChSCJK.ISO_2022_KRGroupShifts[GroupIndex]);
	}

	public TPlISO_2022_KR()
	{}

	public TPlISO_2022_KR(int Shift)
	{
		super(Shift);
	}

	public TPlISO_2022_KR(boolean NoInit)
	{
		super(NoInit);
	}

	protected static boolean allowSerializationData(Class<?> type)
	{
		// Static methods are hidden, not overridden, so this redeclaration only forwards to the
		// parent and returns its answer for type.
		return TPlCustomISO_2022Charset.allowSerializationData(type);
	}

	protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<?> type)
	{
		return TPlCustomISO_2022Charset.allowSerializationData__fpcvirtualclassmethod__(type);
	}

	/**
	 * Builds a proc variable bound to type and the factory name with a Class-only signature,
	 * copies it into procVar and invokes it; since the factory is found by name and parameter
	 * types, this array has to match one create__fpcvirtualclassmethod__ overload.
	 */
	public static TPlISO_2022_KR create(Class<?> type)
	{
		ProcNoArg procVar = new ProcNoArg();

		((ProcNoArg) new ProcNoArg(type, "create__fpcvirtualclassmethod__", 
			new Class[]{Class.class})).fpcDeepCopy(procVar);
		return ((ProcNoArg) procVar).invoke();
	}

	public static TPlISO_2022_KR create(Class<?> type, int Shift)
	{
		ProcInt procVar = new TPlISO_2022_KR.ProcInt();

		((ProcInt) new ProcInt(type, "create__fpcvirtualclassmethod__", 
			new Class[]{Class.class, Integer.TYPE})).fpcDeepCopy(procVar);
		return ((ProcInt) procVar).invoke(Shift);
	}

	/**
	 * Boolean.TYPE in the signature selects the NoInit overload, and ProcBool.invoke autoboxes
	 * NoInit into the argument array.
	 */
	public static TPlISO_2022_KR create(Class<?> type, boolean NoInit)
	{
		ProcBool procVar = new ProcBool();

		((ProcBool) new ProcBool(type, "create__fpcvirtualclassmethod__", 
			new Class[]{Class.class, Boolean.TYPE})).fpcDeepCopy(procVar);
		return ((ProcBool) procVar).invoke(NoInit);
	}

	public static TPlISO_2022_KR create__fpcvirtualclassmethod__(Class<?> type)
	{
		TPlISO_2022_KR result = new TPlISO_2022_KR();
		return result;
	}

	public static TPlISO_2022_KR create__fpcvirtualclassmethod__(Class<?> type, int Shift)
	{
		TPlISO_2022_KR result = new TPlISO_2022_KR(Shift);
		return result;
	}

	public static TPlISO_2022_KR create__fpcvirtualclassmethod__(Class<?> type, boolean NoInit)
	{
		TPlISO_2022_KR result = new TPlISO_2022_KR(NoInit);
		return result;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * Typed wrapper: invoke passes its arguments to invokeObjectFunc as an Object array and casts
	 * the result to TPlISO_2022_KR, throwing ClassCastException if the bound method returns
	 * another type.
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
		public final TPlISO_2022_KR invoke()
		{
			Object result__ = invokeObjectFunc(new Object[] {});
			return (TPlISO_2022_KR) result__;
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
		public final TPlISO_2022_KR invoke(boolean NoInit)
		{
			Object result__ = invokeObjectFunc(new Object[] { NoInit });
			return (TPlISO_2022_KR) result__;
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
		public final TPlISO_2022_KR invoke(int Shift)
		{
			Object result__ = invokeObjectFunc(new Object[] { Integer.valueOf(Shift) });
			return (TPlISO_2022_KR) result__;
		}
	}
}
