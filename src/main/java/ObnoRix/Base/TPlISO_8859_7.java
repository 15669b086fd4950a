/*
 * Represents one single-byte character set as a TPlASCII subclass identified by three fixed
 * strings: aliases, category and description. Constructors add nothing and forward to TPlASCII.
 * Construction by class reference goes through the static create methods, which bind a wrapper to
 * the given class's create__fpcvirtualclassmethod__ overload by name and parameter types, pair it
 * with a new wrapper through fpcDeepCopy, and invoke and cast the result.
 */
package ObnoRix.Base;

/**
 * \brief Greek (ISO-8859-7).
 * 
 */
public class TPlISO_8859_7 extends TPlASCII {

	/**
	 * TPlASCII's no-argument constructor runs implicitly; nothing else is initialised.
	 */
	public TPlISO_8859_7() {
	}
	public TPlISO_8859_7(int Shift) {
	// Shift and NoInit are handed to TPlASCII unchanged, so it alone defines their meaning.
	super(Shift);
	}
	public TPlISO_8859_7(boolean NoInit) {
	super(NoInit);
	}
	@Override
	public String getAliases() {
	    // A comma-separated list with no spaces, so splitting on commas gives each alias exactly
	    // as written.
	    return "iso-8859-7,csISOLatinGreek,ECMA-118,ELOT_928,greek,greek8,ISO_8859-7,ISO_8859-7:1987,iso-ir-126,28597";
	}
	@Override
	public String getCategory() {
	    return "South European";
	}
	@Override
	public String getDescription() {
	    return "Greek (ISO-8859-7)";
	}
	/**
	 * Does nothing, yet the static block still calls it once at class load.
	 */
	public static void fpc_init_typed_consts_helper() {
	}
	/**
	 * As static methods they hide, rather than override, the TPlASCII versions, and they return
	 * its answer for the type passed.
	 */
	protected static boolean allowSerializationData(Class<?> type) { return TPlASCII.allowSerializationData(type); }
	protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<?> type) { return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(type); }
	// Procedure-variable wrappers that dispatch to create__fpcvirtualclassmethod__ of the given class by name
	private static final class CreateNoArgProc extends org.freepascal.rtl.FpcBaseProcVarType { public CreateNoArgProc() {} public CreateNoArgProc(Object inst, String methodName, Class[] argTypes) {super(inst, methodName, argTypes);}public CreateNoArgProc(org.freepascal.rtl.TMethod meth) {super(meth);} public final TPlISO_8859_7 invoke() { return (TPlISO_8859_7)invokeObjectFunc(new Object[0]); } }
	public static TPlISO_8859_7 create(Class<?> type) { CreateNoArgProc proc = new CreateNoArgProc(); ((CreateNoArgProc)new CreateNoArgProc(type, "create__fpcvirtualclassmethod__", new Class[] {Class.class})).fpcDeepCopy(proc); return proc.invoke(); }
	private static final class CreateIntProc extends org.freepascal.rtl.FpcBaseProcVarType { public CreateIntProc() {} public CreateIntProc(Object inst, String methodName, Class[] argTypes) {super(inst, methodName, argTypes);}public CreateIntProc(org.freepascal.rtl.TMethod meth) {super(meth);} public final TPlISO_8859_7 invoke(int Shift) { return (TPlISO_8859_7)invokeObjectFunc(new Object[] {Shift}); } }
	/**
	 * Example: create(TPlISO_8859_7.class, 4) looks up the (Class, int) overload by name, invokes
	 * it with 4 and casts the returned object to this class; if the target returns an unrelated
	 * type, the cast throws.
	 */
	public static TPlISO_8859_7 create(Class<?> type, int Shift) { CreateIntProc proc = new CreateIntProc(); ((CreateIntProc)new CreateIntProc(type, "create__fpcvirtualclassmethod__", new Class[] {Class.class, int.class})).fpcDeepCopy(proc); return proc.invoke(Shift); }
	private static final class CreateBoolProc extends org.freepascal.rtl.FpcBaseProcVarType { public CreateBoolProc() {} public CreateBoolProc(Object inst, String methodName, Class[] argTypes) {super(inst, methodName, argTypes);}public CreateBoolProc(org.freepascal.rtl.TMethod meth) {super(meth);} public final TPlISO_8859_7 invoke(boolean NoInit) { return (TPlISO_8859_7)invokeObjectFunc(new Object[] {NoInit}); } }
	public static TPlISO_8859_7 create(Class<?> type, boolean NoInit) { CreateBoolProc proc = new CreateBoolProc(); ((CreateBoolProc)new CreateBoolProc(type, "create__fpcvirtualclassmethod__", new Class[] {Class.class, boolean.class})).fpcDeepCopy(proc); return proc.invoke(NoInit); }
	/**
	 * The type argument is not consulted; each overload constructs exactly this class.
	 */
	public static TPlISO_8859_7 create__fpcvirtualclassmethod__(Class<?> type) {
	return new TPlISO_8859_7();
	}
	public static TPlISO_8859_7 create__fpcvirtualclassmethod__(Class<?> type, int Shift) {
	return new TPlISO_8859_7(Shift);
	}
	public static TPlISO_8859_7 create__fpcvirtualclassmethod__(Class<?> type, boolean NoInit) {
	return new TPlISO_8859_7(NoInit);
	}
	static {
	    fpc_init_typed_consts_helper();
	}

}
