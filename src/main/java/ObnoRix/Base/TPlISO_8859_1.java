/*
 * Registers ISO-8859-1 as a variant of TPlASCII that overrides only its names, namely aliases,
 * category and description, and inherits all conversion behavior. The constructors pass Shift or
 * NoInit straight to TPlASCII. The create overloads reach the matching
 * create__fpcvirtualclassmethod__ factory by name through proc-variable wrappers.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlISO_8859_1 extends TPlASCII {

	static {
		fpc_init_typed_consts_helper();
		}

	@Override
	public String getAliases()
	{
		// The list is comma-separated with no spaces, the same format the other charsets use for
		// their aliases.
		return "iso-8859-1,CP819,IBM819,iso_8859-1,iso_8859-1:1987,iso8859-1,iso-ir-100,latin1,l1,csISOLatin1,x-ansi,28591";
	}

	@Override
	public String getCategory()
	{
		return "Western European";
	}

	@Override
	public String getDescription()
	{
		return "Western European (ISO-8859-1)";
	}

	public TPlISO_8859_1()
	{}

	/**
	 * Shift is passed unchanged to TPlASCII; this class adds no state of its own.
	 */
	public TPlISO_8859_1(int Shift)
	{
		super(Shift);
	}

	public TPlISO_8859_1(boolean NoInit)
	{
		super(NoInit);
	}

	protected static boolean allowSerializationData(Class<?> type)
	{
		// Forwards to TPlASCII, because a static method declared here only hides the parent's
		// method and does not override it.
		return TPlASCII.allowSerializationData(type);
	}

	protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<?> type)
	{
		return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(type);
	}

	/**
	 * Binds a proc variable to type and the Class-only factory signature, copies it into procVar
	 * and invokes it, returning the instance that the factory builds.
	 */
	public static TPlISO_8859_1 create(Class<?> type)
	{
		ProcNoArg procVar = new ProcNoArg();

		((ProcNoArg) new ProcNoArg(type, "create__fpcvirtualclassmethod__", 
			new Class[]{Class.class})).fpcDeepCopy(procVar);
		return ((ProcNoArg) procVar).invoke();
	}

	/**
	 * Integer.TYPE in the signature selects the int factory, and ProcInt.invoke boxes Shift before
	 * the call.
	 */
	public static TPlISO_8859_1 create(Class<?> type, int Shift)
	{
		ProcInt procVar = new TPlISO_8859_1.ProcInt();

		((ProcInt) new ProcInt(type, "create__fpcvirtualclassmethod__", 
			new Class[]{Class.class, Integer.TYPE})).fpcDeepCopy(procVar);
		return ((ProcInt) procVar).invoke(Shift);
	}

	/**
	 * Boolean.TYPE selects the NoInit factory, whose result is cast back to TPlISO_8859_1 by
	 * ProcBool.invoke.
	 */
	public static TPlISO_8859_1 create(Class<?> type, boolean NoInit)
	{
		ProcBool procVar = new ProcBool();

		((ProcBool) new ProcBool(type, "create__fpcvirtualclassmethod__", 
			new Class[]{Class.class, Boolean.TYPE})).fpcDeepCopy(procVar);
		return ((ProcBool) procVar).invoke(NoInit);
	}

	public static TPlISO_8859_1 create__fpcvirtualclassmethod__(Class<?> type)
	{
		TPlISO_8859_1 result = new TPlISO_8859_1();
		return result;
	}

	public static TPlISO_8859_1 create__fpcvirtualclassmethod__(Class<?> type, int Shift)
	{
		TPlISO_8859_1 result = new TPlISO_8859_1(Shift);
		return result;
	}

	public static TPlISO_8859_1 create__fpcvirtualclassmethod__(Class<?> type, boolean NoInit)
	{
		TPlISO_8859_1 result = new TPlISO_8859_1(NoInit);
		return result;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * invoke passes its arguments to invokeObjectFunc as an Object array and casts the result to
	 * TPlISO_8859_1, so a bound method returning another type throws ClassCastException.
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
		public final TPlISO_8859_1 invoke()
		{
			Object result__ = invokeObjectFunc(new Object[] {});
			return (TPlISO_8859_1) result__;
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
		public final TPlISO_8859_1 invoke(int Shift)
		{
			Object result__ = invokeObjectFunc(new Object[] { Integer.valueOf(Shift) });
			return (TPlISO_8859_1) result__;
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
		public final TPlISO_8859_1 invoke(boolean NoInit)
		{
			Object result__ = invokeObjectFunc(new Object[] { NoInit });
			return (TPlISO_8859_1) result__;
		}
	}
}
