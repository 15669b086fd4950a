/*
 * Models one single-byte character set on top of TPlASCII, fixing its alias list, category and
 * description as constant strings. Every constructor simply forwards its argument to TPlASCII. The
 * static create overloads let callers construct by class reference: each binds a
 * procedure-variable wrapper to the named create__fpcvirtualclassmethod__ of that class with the
 * matching parameter list, passes it through fpcDeepCopy with a new wrapper, then invokes and
 * casts.
 */
package ObnoRix.Base;

/**
 * \brief Arabic (ISO-8859-6).
 * 
 */
public class TPlISO_8859_6 extends TPlASCII {

	/**
	 * Only the implicit TPlASCII no-argument constructor runs.
	 */
	public TPlISO_8859_6() {
	}
	public TPlISO_8859_6(int Shift) {
	// Shift and NoInit are passed through untouched, so TPlASCII defines what they do.
	super(Shift);
	}
	public TPlISO_8859_6(boolean NoInit) {
	super(NoInit);
	}
	@Override
	public String getAliases() {
	    // Returned as one comma-separated string without spaces, so a comma split gives each alias
	    // as written.
	    return "iso-8859-6,arabic,csISOLatinArabic,ECMA-114,ISO_8859-6,ISO_8859-6:1987,iso-ir-127,28596";
	}
	@Override
	public String getCategory() {
	    return "Arabic";
	}
	@Override
	public String getDescription() {
	    return "Arabic (ISO-8859-6)";
	}
	/**
	 * An empty body, called once from the static initializer when the class is loaded.
	 */
	public static void fpc_init_typed_consts_helper() {
	}
	/**
	 * Static methods cannot override, so these hide TPlASCII's and return its result for the same
	 * type.
	 */
	protected static boolean allowSerializationData(Class<?> type) { return TPlASCII.allowSerializationData(type); }
	protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<?> type) { return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(type); }
	// Procedure-variable wrappers that dispatch to create__fpcvirtualclassmethod__ of the given class by name
	private static final class CreateNoArgProc extends org.freepascal.rtl.FpcBaseProcVarType { public CreateNoArgProc() {} public CreateNoArgProc(Object inst, String methodName, Class[] argTypes) {super(inst, methodName, argTypes);}public CreateNoArgProc(org.freepascal.rtl.TMethod meth) {super(meth);} public final TPlISO_8859_6 invoke() { return (TPlISO_8859_6)invokeObjectFunc(new Object[0]); } }
	public static TPlISO_8859_6 create(Class<?> type) { CreateNoArgProc proc = new CreateNoArgProc(); ((CreateNoArgProc)new CreateNoArgProc(type, "create__fpcvirtualclassmethod__", new Class[] {Class.class})).fpcDeepCopy(proc); return proc.invoke(); }
	private static final class CreateIntProc extends org.freepascal.rtl.FpcBaseProcVarType { public CreateIntProc() {} public CreateIntProc(Object inst, String methodName, Class[] argTypes) {super(inst, methodName, argTypes);}public CreateIntProc(org.freepascal.rtl.TMethod meth) {super(meth);} public final TPlISO_8859_6 invoke(int Shift) { return (TPlISO_8859_6)invokeObjectFunc(new Object[] {Shift}); } }
	/**
	 * Example: create(TPlISO_8859_6.class, 1) binds the (Class, int) overload, invokes it with 1
	 * and casts the object it returns back to this class; a target returning an unrelated type
	 * makes the cast throw.
	 */
	public static TPlISO_8859_6 create(Class<?> type, int Shift) { CreateIntProc proc = new CreateIntProc(); ((CreateIntProc)new CreateIntProc(type, "create__fpcvirtualclassmethod__", new Class[] {Class.class, int.class})).fpcDeepCopy(proc); return proc.invoke(Shift); }
	private static final class CreateBoolProc extends org.freepascal.rtl.FpcBaseProcVarType { public CreateBoolProc() {} public CreateBoolProc(Object inst, String methodName, Class[] argTypes) {super(inst, methodName, argTypes);}public CreateBoolProc(org.freepascal.rtl.TMethod meth) {super(meth);} public final TPlISO_8859_6 invoke(boolean NoInit) { return (TPlISO_8859_6)invokeObjectFunc(new Object[] {NoInit}); } }
	public static TPlISO_8859_6 create(Class<?> type, boolean NoInit) { CreateBoolProc proc = new CreateBoolProc(); ((CreateBoolProc)new CreateBoolProc(type, "create__fpcvirtualclassmethod__", new Class[] {Class.class, boolean.class})).fpcDeepCopy(proc); return proc.invoke(NoInit); }
	/**
	 * The type parameter goes unused; this class is always the one constructed.
	 */
	public static TPlISO_8859_6 create__fpcvirtualclassmethod__(Class<?> type) {
	return new TPlISO_8859_6();
	}
	public static TPlISO_8859_6 create__fpcvirtualclassmethod__(Class<?> type, int Shift) {
	return new TPlISO_8859_6(Shift);
	}
	public static TPlISO_8859_6 create__fpcvirtualclassmethod__(Class<?> type, boolean NoInit) {
	return new TPlISO_8859_6(NoInit);
	}
	static {
	    fpc_init_typed_consts_helper();
	}

}
