/*
 * Describes the DOS Cyrillic code page (IBM-855) as a TPlASCII subclass whose own code is three
 * getters returning fixed strings plus construction support. The create overloads do not call a
 * constructor directly. They bind a procedure variable to create__fpcvirtualclassmethod__ on the
 * class given as aSelf, deep-copy that binding into a new variable and invoke the copy, which ends
 * in one of the three constructors. The nested wrapper types give the zero-, int- and
 * boolean-argument routes their own invoke with a TPlCP855 cast.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlCP855 extends TPlASCII {
	/**
	 * invoke sends no arguments and casts the bound method's Object result to TPlCP855; a
	 * different returned type fails at this cast.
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

		public final TPlCP855 invoke() {
			final TPlCP855 result = (TPlCP855)invokeObjectFunc(new Object[0]);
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
		 * Shift becomes an Integer in the argument array through autoboxing.
		 */
		public final TPlCP855 invoke(int Shift) {
			final TPlCP855 result = (TPlCP855)invokeObjectFunc(new Object[]{Shift});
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
		 * NoInit becomes a Boolean in the argument array.
		 */
		public final TPlCP855 invoke(boolean NoInit) {
			final TPlCP855 result = (TPlCP855)invokeObjectFunc(new Object[]{NoInit});
			return result;
		}
	}

	/**
	 * Hides the parent static method; for any class argument the result equals TPlASCII's.
	 */
	protected static boolean allowSerializationData(Class<?> aClassType) {
		return TPlASCII.allowSerializationData(aClassType);
	}

	protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<?> aClassType) {
		return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(aClassType);
	}

	static {
		TPlCP855.fpc_init_typed_consts_helper();
	}

	@Override
	public String getAliases() {
		// Six comma-separated aliases without spaces, ending in "csIBM855".
		return "ibm855,ibm-855,dos-855,cp855,855,csIBM855";
	}

	@Override
	public String getCategory() {
		// The only category in this group that is not tied to a Latin script.
		return "Cyrillic";
	}

	@Override
	public String getDescription() {
		return "DOS Cyrillic (IBM-855)";
	}

	public TPlCP855() {
	}

	public TPlCP855(int Shift) {
		super(Shift);
	}

	public TPlCP855(boolean NoInit) {
		super(NoInit);
	}

	public static TPlCP855 create(Class<?> aSelf) {
		final __fpc_virtualclassmethod_pv_t0 fpcVirtualClassMethodVar = new __fpc_virtualclassmethod_pv_t0();
		// Binding is by method name and the (Class) parameter list, so renaming or retyping the
		// target overload breaks this lookup.
		final __fpc_virtualclassmethod_pv_t0 parentCall = new __fpc_virtualclassmethod_pv_t0(aSelf, "create__fpcvirtualclassmethod__", new Class[]{Class.class});
		// The invoked variable is the deep copy, not parentCall itself.
		parentCall.fpcDeepCopy(fpcVirtualClassMethodVar);
		return fpcVirtualClassMethodVar.invoke();
	}

	public static TPlCP855 create(Class<?> aSelf, int Shift) {
		final __fpc_virtualclassmethod_pv_t1 fpcVirtualClassMethodVar = new __fpc_virtualclassmethod_pv_t1();
		// Parameter types (Class, int) select the Shift overload; Shift is supplied at invoke
		// time.
		final __fpc_virtualclassmethod_pv_t1 parentCall = new __fpc_virtualclassmethod_pv_t1(aSelf, "create__fpcvirtualclassmethod__", new Class[]{Class.class, int.class});
		parentCall.fpcDeepCopy(fpcVirtualClassMethodVar);
		return fpcVirtualClassMethodVar.invoke(Shift);
	}

	public static TPlCP855 create(Class<?> aSelf, boolean NoInit) {
		final __fpc_virtualclassmethod_pv_t2 fpcVirtualClassMethodVar = new __fpc_virtualclassmethod_pv_t2();
		final __fpc_virtualclassmethod_pv_t2 parentCall = new __fpc_virtualclassmethod_pv_t2(aSelf, "create__fpcvirtualclassmethod__", new Class[]{Class.class, boolean.class});
		parentCall.fpcDeepCopy(fpcVirtualClassMethodVar);
		return fpcVirtualClassMethodVar.invoke(NoInit);
	}

	public static TPlCP855 create__fpcvirtualclassmethod__(Class<?> aSelf) {
		final TPlCP855 result = new TPlCP855();
		return result;
	}

	/**
	 * aSelf is unused; the result is always a plain TPlCP855 built from Shift.
	 */
	public static TPlCP855 create__fpcvirtualclassmethod__(Class<?> aSelf, int Shift) {
		final TPlCP855 result = new TPlCP855(Shift);
		return result;
	}

	public static TPlCP855 create__fpcvirtualclassmethod__(Class<?> aSelf, boolean NoInit) {
		final TPlCP855 result = new TPlCP855(NoInit);
		return result;
	}

	/**
	 * No body, so running it from the static initializer has no effect.
	 */
	public static void fpc_init_typed_consts_helper() {
	}
}
