/*
 * Defines one single-byte character set as a TPlASCII subclass whose identity comes from three
 * constant strings: aliases, category and description. Constructors only forward to TPlASCII. The
 * create methods pick the class at run time by binding a procedure variable to the
 * create__fpcvirtualclassmethod__ method with matching parameter types on the given class, running
 * it through fpcDeepCopy with a fresh wrapper and invoking that wrapper.
 */
package ObnoRix.Base;

/**
 * \brief Cyrillic (ISO-8859-5).
 * 
 */
public class TPlISO_8859_5 extends TPlASCII {

	/**
	 * Relies on the implicit call to TPlASCII's no-argument constructor.
	 */
	public TPlISO_8859_5() {
	}
	public TPlISO_8859_5(int Shift) {
	// No state is kept here, so Shift and NoInit mean only what TPlASCII makes of them.
	super(Shift);
	}
	public TPlISO_8859_5(boolean NoInit) {
	super(NoInit);
	}
	@Override
	public String getAliases() {
	    // Callers that split on commas get each alias verbatim, because the list contains no
	    // spaces.
	    return "iso-8859-5,csISOLatinCyrillic,cyrillic,ISO_8859-5,ISO_8859-5:1988,iso-ir-144,28595";
	}
	@Override
	public String getCategory() {
	    return "Cyrillic";
	}
	@Override
	public String getDescription() {
	    return "Cyrillic (ISO-8859-5)";
	}
	/**
	 * Holds no work, though the static block below still runs it at class load.
	 */
	public static void fpc_init_typed_consts_helper() {
	}
	/**
	 * Being static, these hide the TPlASCII versions instead of overriding them, and they return
	 * its answer for the given type.
	 */
	protected static boolean allowSerializationData(Class<?> type) { return TPlASCII.allowSerializationData(type); }
	protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<?> type) { return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(type); }
	// Procedure-variable wrappers that dispatch to create__fpcvirtualclassmethod__ of the given class by name
	private static final class CreateNoArgProc extends org.freepascal.rtl.FpcBaseProcVarType { public CreateNoArgProc() {} public CreateNoArgProc(Object inst, String methodName, Class[] argTypes) {super(inst, methodName, argTypes);}public CreateNoArgProc(org.freepascal.rtl.TMethod meth) {super(meth);} public final TPlISO_8859_5 invoke() { return (TPlISO_8859_5)invokeObjectFunc(new Object[0]); } }
	public static TPlISO_8859_5 create(Class<?> type) { CreateNoArgProc proc = new CreateNoArgProc(); ((CreateNoArgProc)new CreateNoArgProc(type, "create__fpcvirtualclassmethod__", new Class[] {Class.class})).fpcDeepCopy(proc); return proc.invoke(); }
	private static final class CreateIntProc extends org.freepascal.rtl.FpcBaseProcVarType { public CreateIntProc() {} public CreateIntProc(Object inst, String methodName, Class[] argTypes) {super(inst, methodName, argTypes);}public CreateIntProc(org.freepascal.rtl.TMethod meth) {super(meth);} public final TPlISO_8859_5 invoke(int Shift) { return (TPlISO_8859_5)invokeObjectFunc(new Object[] {Shift}); } }
	/**
	 * Example: create(TPlISO_8859_5.class, 2) resolves the (Class, int) overload by name, passes 2
	 * to invoke and casts the returned object to this class; if the target returns another type,
	 * the cast throws.
	 */
	public static TPlISO_8859_5 create(Class<?> type, int Shift) { CreateIntProc proc = new CreateIntProc(); ((CreateIntProc)new CreateIntProc(type, "create__fpcvirtualclassmethod__", new Class[] {Class.class, int.class})).fpcDeepCopy(proc); return proc.invoke(Shift); }
	private static final class CreateBoolProc extends org.freepascal.rtl.FpcBaseProcVarType { public CreateBoolProc() {} public CreateBoolProc(Object inst, String methodName, Class[] argTypes) {super(inst, methodName, argTypes);}public CreateBoolProc(org.freepascal.rtl.TMethod meth) {super(meth);} public final TPlISO_8859_5 invoke(boolean NoInit) { return (TPlISO_8859_5)invokeObjectFunc(new Object[] {NoInit}); } }
	public static TPlISO_8859_5 create(Class<?> type, boolean NoInit) { CreateBoolProc proc = new CreateBoolProc(); ((CreateBoolProc)new CreateBoolProc(type, "create__fpcvirtualclassmethod__", new Class[] {Class.class, boolean.class})).fpcDeepCopy(proc); return proc.invoke(NoInit); }
	/**
	 * Ignores type and always constructs this class directly.
	 */
	public static TPlISO_8859_5 create__fpcvirtualclassmethod__(Class<?> type) {
	return new TPlISO_8859_5();
	}
	public static TPlISO_8859_5 create__fpcvirtualclassmethod__(Class<?> type, int Shift) {
	return new TPlISO_8859_5(Shift);
	}
	public static TPlISO_8859_5 create__fpcvirtualclassmethod__(Class<?> type, boolean NoInit) {
	return new TPlISO_8859_5(NoInit);
	}
	static {
	    fpc_init_typed_consts_helper();
	}

}
