/*
 * Describes the DOS multilingual Latin code page (IBM-853) as a TPlASCII subclass that adds only
 * fixed alias, category and description strings. Objects are made by the constructors directly or
 * through the static create overloads. Each create overload binds a procedure variable to
 * create__fpcvirtualclassmethod__ on aSelf by name and parameter types, deep-copies it into a
 * fresh variable and invokes that. The private wrapper classes exist so each overload has an
 * invoke with the right argument type and a TPlCP853 result.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlCP853 extends TPlASCII {
	/**
	 * Typed wrapper for the no-argument route; the Object returned by the bound call is cast to
	 * TPlCP853, so any other result type raises ClassCastException here.
	 */
	private static final class __fpc_virtualclassmethod_pv_t0 extends FpcBaseProcVarType {
		public __fpc_virtualclassmethod_pv_t0() {
		}

		public __fpc_virtualclassmethod_pv_t0(Object inst, String methodName, Class[] argTypes) {
			super(inst, methodName, argTypes);
		}

		public __fpc_virtualclassmethod_pv_t0(TMethod meth) {
			super(meth);
		}

		public final TPlCP853 invoke() {
			final TPlCP853 result = (TPlCP853)invokeObjectFunc(new Object[0]);
			return result;
		}
	}

	private static final class __fpc_virtualclassmethod_pv_t1 extends FpcBaseProcVarType {
		public __fpc_virtualclassmethod_pv_t1() {
		}

		public __fpc_virtualclassmethod_pv_t1(Object inst, String methodName, Class[] argTypes) {
			super(inst, methodName, argTypes);
		}

		public __fpc_virtualclassmethod_pv_t1(TMethod meth) {
			super(meth);
		}

		/**
		 * The int argument is boxed to Integer and passed as the single array element.
		 */
		public final TPlCP853 invoke(int Shift) {
			final TPlCP853 result = (TPlCP853)invokeObjectFunc(new Object[]{Shift});
			return result;
		}
	}

	private static final class __fpc_virtualclassmethod_pv_t2 extends FpcBaseProcVarType {
		public __fpc_virtualclassmethod_pv_t2() {
		}

		public __fpc_virtualclassmethod_pv_t2(Object inst, String methodName, Class[] argTypes) {
			super(inst, methodName, argTypes);
		}

		public __fpc_virtualclassmethod_pv_t2(TMethod meth) {
			super(meth);
		}

		/**
		 * The boolean argument is boxed to Boolean in a one-element array.
		 */
		public final TPlCP853 invoke(boolean NoInit) {
			final TPlCP853 result = (TPlCP853)invokeObjectFunc(new Object[]{NoInit});
			return result;
		}
	}

	protected static boolean allowSerializationData(Class<?> aClassType) {
		return TPlASCII.allowSerializationData(aClassType);
	}

	/**
	 * Delegates to the parent's static method of the same name and returns its result as is.
	 */
	protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<?> aClassType) {
		return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(aClassType);
	}

	static {
		TPlCP853.fpc_init_typed_consts_helper();
	}

	@Override
	public String getAliases() {
		// Five comma-separated names with no spaces; unlike the IBM-852 and IBM-855 lists there is
		// no "cs" form.
		return "ibm853,ibm-853,dos-853,cp853,853";
	}

	@Override
	public String getCategory() {
		// Reported as Central European, the same category as IBM-852.
		return "Central European";
	}

	@Override
	public String getDescription() {
		return "DOS Multilingual Latin (IBM-853)";
	}

	public TPlCP853() {
	}

	public TPlCP853(int Shift) {
		super(Shift);
	}

	public TPlCP853(boolean NoInit) {
		super(NoInit);
	}

	public static TPlCP853 create(Class<?> aSelf) {
		final __fpc_virtualclassmethod_pv_t0 fpcVirtualClassMethodVar = new __fpc_virtualclassmethod_pv_t0();
		// The Class array must match an existing create__fpcvirtualclassmethod__ overload exactly,
		// since the target is found by name string and types.
		final __fpc_virtualclassmethod_pv_t0 parentCall = new __fpc_virtualclassmethod_pv_t0(aSelf, "create__fpcvirtualclassmethod__", new Class[]{Class.class});
		// Copies the bound variable into the empty one before the call, so the variable that is
		// invoked is a separate object from the one that did the binding.
		parentCall.fpcDeepCopy(fpcVirtualClassMethodVar);
		return fpcVirtualClassMethodVar.invoke();
	}

	public static TPlCP853 create(Class<?> aSelf, int Shift) {
		final __fpc_virtualclassmethod_pv_t1 fpcVirtualClassMethodVar = new __fpc_virtualclassmethod_pv_t1();
		final __fpc_virtualclassmethod_pv_t1 parentCall = new __fpc_virtualclassmethod_pv_t1(aSelf, "create__fpcvirtualclassmethod__", new Class[]{Class.class, int.class});
		parentCall.fpcDeepCopy(fpcVirtualClassMethodVar);
		return fpcVirtualClassMethodVar.invoke(Shift);
	}

	public static TPlCP853 create(Class<?> aSelf, boolean NoInit) {
		final __fpc_virtualclassmethod_pv_t2 fpcVirtualClassMethodVar = new __fpc_virtualclassmethod_pv_t2();
		// Boolean variant: parameter types (Class, boolean), and NoInit goes to invoke.
		final __fpc_virtualclassmethod_pv_t2 parentCall = new __fpc_virtualclassmethod_pv_t2(aSelf, "create__fpcvirtualclassmethod__", new Class[]{Class.class, boolean.class});
		parentCall.fpcDeepCopy(fpcVirtualClassMethodVar);
		return fpcVirtualClassMethodVar.invoke(NoInit);
	}

	public static TPlCP853 create__fpcvirtualclassmethod__(Class<?> aSelf) {
		final TPlCP853 result = new TPlCP853();
		return result;
	}

	/**
	 * Ignores aSelf and forwards Shift to the matching constructor, which passes it on to
	 * TPlASCII.
	 */
	public static TPlCP853 create__fpcvirtualclassmethod__(Class<?> aSelf, int Shift) {
		final TPlCP853 result = new TPlCP853(Shift);
		return result;
	}

	public static TPlCP853 create__fpcvirtualclassmethod__(Class<?> aSelf, boolean NoInit) {
		final TPlCP853 result = new TPlCP853(NoInit);
		return result;
	}

	/**
	 * Empty body, so the static initializer's call to it does nothing.
	 */
	public static void fpc_init_typed_consts_helper() {
	}
}
