/*
 * Describes a Western European Windows character set as a TPlASCII subclass that sets only its
 * alias list, category and description and inherits all other behavior. Instances come from the
 * constructors, which pass Shift or NoInit unchanged to TPlASCII, or from the static create
 * overloads. Each create overload binds a private wrapper to create__fpcvirtualclassmethod__ with
 * the same parameter types and invokes it, and that method runs the matching constructor.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlCP1252 extends TPlASCII {
	@Override
	public String getAliases() {
		// Comma-separated names with no spaces between entries.
		return "windows-1252,x-cp1252,cp1252,1252";
	}

	@Override
	public String getCategory() {
		return "Western European";
	}

	@Override
	public String getDescription() {
		return "Western European (Windows-1252)";
	}

	public TPlCP1252() {
	}

	public TPlCP1252(int Shift) {
		super(Shift);
	}

	public TPlCP1252(boolean NoInit) {
		super(NoInit);
	}

	/**
	 * Static, so this hides the parent method rather than overriding it and returns the TPlASCII
	 * result unchanged.
	 */
	protected static boolean allowSerializationData(Class<?> c) {
		return TPlASCII.allowSerializationData(c);
	}

	protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<?> c) {
		return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(c);
	}

	// Resolves create__fpcvirtualclassmethod__ on the given class and invokes it.
	public static TPlCP1252 create(Class<?> c) {
		// The binding is built on a temporary wrapper and deep-copied into pv; pv is the one
		// invoked.
		CreateNoArgsProcVar pv = new CreateNoArgsProcVar();
		((CreateNoArgsProcVar) new CreateNoArgsProcVar(c, "create__fpcvirtualclassmethod__",
				new Class[]{Class.class})).fpcDeepCopy(pv);
		return ((CreateNoArgsProcVar) pv).invoke();
	}

	public static TPlCP1252 create(Class<?> c, int Shift) {
		CreateIntProcVar pv = new CreateIntProcVar();
		((CreateIntProcVar) new CreateIntProcVar(c, "create__fpcvirtualclassmethod__",
				new Class[]{Class.class, int.class})).fpcDeepCopy(pv);
		return ((CreateIntProcVar) pv).invoke(Shift);
	}

	public static TPlCP1252 create(Class<?> c, boolean NoInit) {
		CreateBooleanProcVar pv = new CreateBooleanProcVar();
		((CreateBooleanProcVar) new CreateBooleanProcVar(c, "create__fpcvirtualclassmethod__",
				new Class[]{Class.class, boolean.class})).fpcDeepCopy(pv);
		return ((CreateBooleanProcVar) pv).invoke(NoInit);
	}

	public static TPlCP1252 create__fpcvirtualclassmethod__(Class<?> c) {
		// Always builds a TPlCP1252 with the no-argument constructor, whichever class c names.
		TPlCP1252 result = new TPlCP1252();
		return result;
	}

	public static TPlCP1252 create__fpcvirtualclassmethod__(Class<?> c, int Shift) {
		TPlCP1252 result = new TPlCP1252(Shift);
		return result;
	}

	public static TPlCP1252 create__fpcvirtualclassmethod__(Class<?> c, boolean NoInit) {
		TPlCP1252 result = new TPlCP1252(NoInit);
		return result;
	}

	private static final class CreateNoArgsProcVar extends FpcBaseProcVarType {
		public CreateNoArgsProcVar() {
		}

		public CreateNoArgsProcVar(Object inst, String methodName, Class[] argTypes) {
			super(inst, methodName, argTypes);
		}

		public CreateNoArgsProcVar(TMethod meth) {
			super(meth);
		}

		public final TPlCP1252 invoke() {
			// A resolved method that returns anything other than a TPlCP1252 fails this cast with
			// ClassCastException.
			TPlCP1252 result = (TPlCP1252) invokeObjectFunc(new Object[0]);
			return result;
		}
	}

	private static final class CreateIntProcVar extends FpcBaseProcVarType {
		public CreateIntProcVar() {
		}

		public CreateIntProcVar(Object inst, String methodName, Class[] argTypes) {
			super(inst, methodName, argTypes);
		}

		public CreateIntProcVar(TMethod meth) {
			super(meth);
		}

		public final TPlCP1252 invoke(int Shift) {
			// Shift is boxed to an Integer before the call.
			TPlCP1252 result = (TPlCP1252) invokeObjectFunc(new Object[]{Shift});
			return result;
		}
	}

	private static final class CreateBooleanProcVar extends FpcBaseProcVarType {
		public CreateBooleanProcVar() {
		}

		public CreateBooleanProcVar(Object inst, String methodName, Class[] argTypes) {
			super(inst, methodName, argTypes);
		}

		public CreateBooleanProcVar(TMethod meth) {
			super(meth);
		}

		public final TPlCP1252 invoke(boolean NoInit) {
			// NoInit is boxed to a Boolean before the call.
			TPlCP1252 result = (TPlCP1252) invokeObjectFunc(new Object[]{NoInit});
			return result;
		}
	}

	public static void fpc_init_typed_consts_helper() {
	}

	static {
		// Runs once when the class is initialized; the helper is empty, so this adds no work.
		fpc_init_typed_consts_helper();
	}
}
