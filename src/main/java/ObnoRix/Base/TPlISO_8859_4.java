/*
 * Describes one single-byte character set as a subclass of TPlASCII. Three fixed strings give its
 * alias list, category and description, and each constructor passes its argument straight to
 * TPlASCII. The static create methods build an instance from a class chosen at run time: they bind
 * a procedure variable to that class's create__fpcvirtualclassmethod__ overload by name, pass it
 * through fpcDeepCopy and invoke the result.
 */
package ObnoRix.Base;

/**
 * \brief Baltic (ISO-8859-4).
 * 
 */
public class TPlISO_8859_4 extends TPlASCII {

	/**
	 * Runs TPlASCII's no-argument constructor implicitly and sets nothing else.
	 */
	public TPlISO_8859_4() {
	}
	public TPlISO_8859_4(int Shift) {
	// Shift and NoInit are only forwarded, so their effect is whatever TPlASCII gives them.
	super(Shift);
	}
	public TPlISO_8859_4(boolean NoInit) {
	super(NoInit);
	}
	@Override
	public String getAliases() {
	    // A single comma-separated string with no spaces, so splitting on commas yields each alias
	    // exactly as written.
	    return "iso-8859-4,csISOLatin4,ISO_8859-4,ISO_8859-4:1988,iso-ir-110,l4,latin4,28594";
	}
	@Override
	public String getCategory() {
	    return "Central European";
	}
	@Override
	public String getDescription() {
	    return "Baltic (ISO-8859-4)";
	}
	/**
	 * Empty, but the static initializer still calls it once when the class loads.
	 */
	public static void fpc_init_typed_consts_helper() {
	}
	/**
	 * These are static, so they hide the TPlASCII methods rather than override them, and they
	 * return whatever TPlASCII answers for the same type.
	 */
	protected static boolean allowSerializationData(Class<?> type) { return TPlASCII.allowSerializationData(type); }
	protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<?> type) { return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(type); }
	// Procedure-variable wrappers that dispatch to create__fpcvirtualclassmethod__ of the given class by name
	private static final class CreateNoArgProc extends org.freepascal.rtl.FpcBaseProcVarType { public CreateNoArgProc() {} public CreateNoArgProc(Object inst, String methodName, Class[] argTypes) {super(inst, methodName, argTypes);}public CreateNoArgProc(org.freepascal.rtl.TMethod meth) {super(meth);} public final TPlISO_8859_4 invoke() { return (TPlISO_8859_4)invokeObjectFunc(new Object[0]); } }
	public static TPlISO_8859_4 create(Class<?> type) { CreateNoArgProc proc = new CreateNoArgProc(); ((CreateNoArgProc)new CreateNoArgProc(type, "create__fpcvirtualclassmethod__", new Class[] {Class.class})).fpcDeepCopy(proc); return proc.invoke(); }
	private static final class CreateIntProc extends org.freepascal.rtl.FpcBaseProcVarType { public CreateIntProc() {} public CreateIntProc(Object inst, String methodName, Class[] argTypes) {super(inst, methodName, argTypes);}public CreateIntProc(org.freepascal.rtl.TMethod meth) {super(meth);} public final TPlISO_8859_4 invoke(int Shift) { return (TPlISO_8859_4)invokeObjectFunc(new Object[] {Shift}); } }
	/**
	 * Example: create(TPlISO_8859_4.class, 3) binds the (Class, int) overload named here, invokes
	 * it with 3 and casts the result back to this class; a target whose method returns an
	 * unrelated type fails that cast.
	 */
	public static TPlISO_8859_4 create(Class<?> type, int Shift) { CreateIntProc proc = new CreateIntProc(); ((CreateIntProc)new CreateIntProc(type, "create__fpcvirtualclassmethod__", new Class[] {Class.class, int.class})).fpcDeepCopy(proc); return proc.invoke(Shift); }
	private static final class CreateBoolProc extends org.freepascal.rtl.FpcBaseProcVarType { public CreateBoolProc() {} public CreateBoolProc(Object inst, String methodName, Class[] argTypes) {super(inst, methodName, argTypes);}public CreateBoolProc(org.freepascal.rtl.TMethod meth) {super(meth);} public final TPlISO_8859_4 invoke(boolean NoInit) { return (TPlISO_8859_4)invokeObjectFunc(new Object[] {NoInit}); } }
	public static TPlISO_8859_4 create(Class<?> type, boolean NoInit) { CreateBoolProc proc = new CreateBoolProc(); ((CreateBoolProc)new CreateBoolProc(type, "create__fpcvirtualclassmethod__", new Class[] {Class.class, boolean.class})).fpcDeepCopy(proc); return proc.invoke(NoInit); }
	/**
	 * The type argument is ignored, so each overload builds exactly this class.
	 */
	public static TPlISO_8859_4 create__fpcvirtualclassmethod__(Class<?> type) {
	return new TPlISO_8859_4();
	}
	public static TPlISO_8859_4 create__fpcvirtualclassmethod__(Class<?> type, int Shift) {
	return new TPlISO_8859_4(Shift);
	}
	public static TPlISO_8859_4 create__fpcvirtualclassmethod__(Class<?> type, boolean NoInit) {
	return new TPlISO_8859_4(NoInit);
	}
	static {
	    fpc_init_typed_consts_helper();
	}

}
