/*
 * Describes the IBM-856 Hebrew code page as a TPlASCII subclass that contributes only its alias
 * list, category and description. The static create overloads build instances indirectly: each
 * binds a procedure variable to create__fpcvirtualclassmethod__ on aSelf with a matching
 * parameter-type list, deep-copies the binding and invokes the copy, and the resulting object is
 * cast to TPlCP856. The three private wrapper classes pair one-to-one with the no-argument, Shift
 * and NoInit overloads.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlCP856 extends TPlASCII {
	/**
	 * Wrapper whose invoke passes an empty array and casts the result to TPlCP856; another
	 * returned type throws ClassCastException.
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

		public final TPlCP856 invoke() {
			final TPlCP856 result = (TPlCP856)invokeObjectFunc(new Object[0]);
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
		 * Shift is boxed to Integer before the reflective call.
		 */
		public final TPlCP856 invoke(int Shift) {
			final TPlCP856 result = (TPlCP856)invokeObjectFunc(new Object[]{Shift});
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
		 * NoInit is boxed to Boolean before the reflective call.
		 */
		public final TPlCP856 invoke(boolean NoInit) {
			final TPlCP856 result = (TPlCP856)invokeObjectFunc(new Object[]{NoInit});
			return result;
		}
	}

	/**
	 * Static, so this hides rather than overrides; it hands back whatever TPlASCII decides for the
	 * class.
	 */
	protected static boolean allowSerializationData(Class<?> aClassType) {
		return TPlASCII.allowSerializationData(aClassType);
	}

	protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<?> aClassType) {
		return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(aClassType);
	}

	static {
		TPlCP856.fpc_init_typed_consts_helper();
	}

	@Override
	public String getAliases() {
		// Four comma-separated aliases; unlike the other DOS code pages in this group there is no
		// "dos-" form and no "cs" form.
		return "ibm856,ibm-856,cp856,856";
	}

	@Override
	public String getCategory() {
		return "Hebrew";
	}

	@Override
	public String getDescription() {
		// The description lacks the "DOS" prefix used by the other code pages in this group.
		return "Hebrew (IBM-856)";
	}

	public TPlCP856() {
	}

	public TPlCP856(int Shift) {
		super(Shift);
	}

	public TPlCP856(boolean NoInit) {
		super(NoInit);
	}

	public static TPlCP856 create(Class<?> aSelf) {
		final __fpc_virtualclassmethod_pv_t0 fpcVirtualClassMethodVar = new __fpc_virtualclassmethod_pv_t0();
		// The method name and the (Class) type list together identify the target, so they must
		// match a declared overload.
		final __fpc_virtualclassmethod_pv_t0 parentCall = new __fpc_virtualclassmethod_pv_t0(aSelf, "create__fpcvirtualclassmethod__", new Class[]{Class.class});
		// The binding is deep-copied into the empty variable, and that copy is what gets invoked.
		parentCall.fpcDeepCopy(fpcVirtualClassMethodVar);
		return fpcVirtualClassMethodVar.invoke();
	}

	public static TPlCP856 create(Class<?> aSelf, int Shift) {
		final __fpc_virtualclassmethod_pv_t1 fpcVirtualClassMethodVar = new __fpc_virtualclassmethod_pv_t1();
		final __fpc_virtualclassmethod_pv_t1 parentCall = new __fpc_virtualclassmethod_pv_t1(aSelf, "create__fpcvirtualclassmethod__", new Class[]{Class.class, int.class});
		parentCall.fpcDeepCopy(fpcVirtualClassMethodVar);
		return fpcVirtualClassMethodVar.invoke(Shift);
	}

	public static TPlCP856 create(Class<?> aSelf, boolean NoInit) {
		final __fpc_virtualclassmethod_pv_t2 fpcVirtualClassMethodVar = new __fpc_virtualclassmethod_pv_t2();
		// Boolean route: parameter types (Class, boolean), with NoInit passed at invoke.
		final __fpc_virtualclassmethod_pv_t2 parentCall = new __fpc_virtualclassmethod_pv_t2(aSelf, "create__fpcvirtualclassmethod__", new Class[]{Class.class, boolean.class});
		parentCall.fpcDeepCopy(fpcVirtualClassMethodVar);
		return fpcVirtualClassMethodVar.invoke(NoInit);
	}

	public static TPlCP856 create__fpcvirtualclassmethod__(Class<?> aSelf) {
		final TPlCP856 result = new TPlCP856();
		return result;
	}

	public static TPlCP856 create__fpcvirtualclassmethod__(Class<?> aSelf, int Shift) {
		final TPlCP856 result = new TPlCP856(Shift);
		return result;
	}

	/**
	 * aSelf is not consulted; NoInit goes straight to the constructor, which hands it to TPlASCII.
	 */
	public static TPlCP856 create__fpcvirtualclassmethod__(Class<?> aSelf, boolean NoInit) {
		final TPlCP856 result = new TPlCP856(NoInit);
		return result;
	}

	/**
	 * Empty, so the call from the static initializer leaves nothing initialized.
	 */
	public static void fpc_init_typed_consts_helper() {
	}
}
