/*
 * Describes a Cyrillic Windows character set as a TPlASCII subclass that provides only its alias
 * list, category and description and takes the rest from its parent. Objects are made by the
 * constructors, which forward Shift or NoInit unchanged, or by the static create overloads. Each
 * create overload binds a private wrapper to create__fpcvirtualclassmethod__ with matching
 * parameter types, invokes it, and that method calls the matching constructor.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlCP1251 extends TPlASCII {
	@Override
	public String getAliases() {
		// Comma-separated names with no spaces between entries.
		return "windows-1251,x-cp1251,cp1251,1251";
	}

	@Override
	public String getCategory() {
		return "Cyrillic";
	}

	@Override
	public String getDescription() {
		return "Cyrillic (Windows-1251)";
	}

	public TPlCP1251() {
	}

	public TPlCP1251(int Shift) {
		super(Shift);
	}

	public TPlCP1251(boolean NoInit) {
		super(NoInit);
	}

	/**
	 * As a static method this hides the parent one instead of overriding it, and passes back the
	 * TPlASCII answer.
	 */
	protected static boolean allowSerializationData(Class<?> c) {
		return TPlASCII.allowSerializationData(c);
	}

	protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<?> c) {
		return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(c);
	}

	// Resolves create__fpcvirtualclassmethod__ on the given class and invokes it.
	public static TPlCP1251 create(Class<?> c) {
		CreateNoArgsProcVar pv = new CreateNoArgsProcVar();
		((CreateNoArgsProcVar) new CreateNoArgsProcVar(c, "create__fpcvirtualclassmethod__",
				new Class[]{Class.class})).fpcDeepCopy(pv);
		return ((CreateNoArgsProcVar) pv).invoke();
	}

	public static TPlCP1251 create(Class<?> c, int Shift) {
		CreateIntProcVar pv = new CreateIntProcVar();
		((CreateIntProcVar) new CreateIntProcVar(c, "create__fpcvirtualclassmethod__",
				new Class[]{Class.class, int.class})).fpcDeepCopy(pv);
		return ((CreateIntProcVar) pv).invoke(Shift);
	}

	public static TPlCP1251 create(Class<?> c, boolean NoInit) {
		// The binding is made on a temporary wrapper and deep-copied into pv, which is then
		// invoked.
		CreateBooleanProcVar pv = new CreateBooleanProcVar();
		((CreateBooleanProcVar) new CreateBooleanProcVar(c, "create__fpcvirtualclassmethod__",
				new Class[]{Class.class, boolean.class})).fpcDeepCopy(pv);
		return ((CreateBooleanProcVar) pv).invoke(NoInit);
	}

	public static TPlCP1251 create__fpcvirtualclassmethod__(Class<?> c) {
		TPlCP1251 result = new TPlCP1251();
		return result;
	}

	public static TPlCP1251 create__fpcvirtualclassmethod__(Class<?> c, int Shift) {
		TPlCP1251 result = new TPlCP1251(Shift);
		return result;
	}

	public static TPlCP1251 create__fpcvirtualclassmethod__(Class<?> c, boolean NoInit) {
		// Always returns a TPlCP1251 built with NoInit, whichever class c names.
		TPlCP1251 result = new TPlCP1251(NoInit);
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

		public final TPlCP1251 invoke() {
			// A resolved method that returns something other than a TPlCP1251 fails this cast with
			// ClassCastException.
			TPlCP1251 result = (TPlCP1251) invokeObjectFunc(new Object[0]);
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

		public final TPlCP1251 invoke(int Shift) {
			// Shift is boxed to an Integer for the call.
			TPlCP1251 result = (TPlCP1251) invokeObjectFunc(new Object[]{Shift});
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

		public final TPlCP1251 invoke(boolean NoInit) {
			// NoInit is boxed to a Boolean for the call.
			TPlCP1251 result = (TPlCP1251) invokeObjectFunc(new Object[]{NoInit});
			return result;
		}
	}

	public static void fpc_init_typed_consts_helper() {
	}

	static {
		// Runs once at class initialization; the helper has no body, so this does no further work.
		fpc_init_typed_consts_helper();
	}
}
