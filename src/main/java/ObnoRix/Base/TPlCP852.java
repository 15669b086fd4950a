/*
 * Describes the DOS Latin-2 code page as a subclass of TPlASCII: it supplies a fixed alias list,
 * category and description, and takes everything else from the parent. Instances come from the
 * three constructors or from the static create overloads. Each create overload binds a procedure
 * variable to create__fpcvirtualclassmethod__ on the class passed as aSelf, copies that binding
 * and invokes the copy. The three private wrapper types give each overload a typed invoke that
 * boxes its argument and casts the result back to TPlCP852.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlCP852 extends TPlASCII {
	/**
	 * Wrapper for the no-argument create route: invoke passes an empty argument array and casts
	 * whatever the bound method returns to TPlCP852, so a binding to a method returning another
	 * type fails with ClassCastException at that cast.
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

		public final TPlCP852 invoke() {
			final TPlCP852 result = (TPlCP852)invokeObjectFunc(new Object[0]);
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
		 * Shift is autoboxed to Integer inside the argument array before the reflective call.
		 */
		public final TPlCP852 invoke(int Shift) {
			final TPlCP852 result = (TPlCP852)invokeObjectFunc(new Object[]{Shift});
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
		 * NoInit is boxed to Boolean; the cast to TPlCP852 applies as in the other wrappers.
		 */
		public final TPlCP852 invoke(boolean NoInit) {
			final TPlCP852 result = (TPlCP852)invokeObjectFunc(new Object[]{NoInit});
			return result;
		}
	}

	/**
	 * Static methods are hidden, not overridden, so this returns the TPlASCII answer unchanged for
	 * the given class.
	 */
	protected static boolean allowSerializationData(Class<?> aClassType) {
		return TPlASCII.allowSerializationData(aClassType);
	}

	protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<?> aClassType) {
		return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(aClassType);
	}

	static {
		TPlCP852.fpc_init_typed_consts_helper();
	}

	@Override
	public String getAliases() {
		return "ibm852,ibm-852,dos-852,cp852,852,csPCp852";
	}

	@Override
	public String getCategory() {
		return "Central European";
	}

	@Override
	public String getDescription() {
		return "DOS Latin-2 (IBM-852)";
	}

	public TPlCP852() {
	}

	public TPlCP852(int Shift) {
		super(Shift);
	}

	public TPlCP852(boolean NoInit) {
		super(NoInit);
	}

	public static TPlCP852 create(Class<?> aSelf) {
		final __fpc_virtualclassmethod_pv_t0 fpcVirtualClassMethodVar = new __fpc_virtualclassmethod_pv_t0();
		// Parameter types are named here only as a Class array plus a method-name string, so they
		// must stay in step with the create__fpcvirtualclassmethod__ signatures below.
		final __fpc_virtualclassmethod_pv_t0 parentCall = new __fpc_virtualclassmethod_pv_t0(aSelf, "create__fpcvirtualclassmethod__", new Class[]{Class.class});
		// The bound variable's state is deep-copied into the empty one, and only the copy is
		// invoked.
		parentCall.fpcDeepCopy(fpcVirtualClassMethodVar);
		return fpcVirtualClassMethodVar.invoke();
	}

	public static TPlCP852 create(Class<?> aSelf, int Shift) {
		final __fpc_virtualclassmethod_pv_t1 fpcVirtualClassMethodVar = new __fpc_virtualclassmethod_pv_t1();
		// Same route with parameter types (Class, int); Shift travels only through invoke.
		final __fpc_virtualclassmethod_pv_t1 parentCall = new __fpc_virtualclassmethod_pv_t1(aSelf, "create__fpcvirtualclassmethod__", new Class[]{Class.class, int.class});
		parentCall.fpcDeepCopy(fpcVirtualClassMethodVar);
		return fpcVirtualClassMethodVar.invoke(Shift);
	}

	public static TPlCP852 create(Class<?> aSelf, boolean NoInit) {
		final __fpc_virtualclassmethod_pv_t2 fpcVirtualClassMethodVar = new __fpc_virtualclassmethod_pv_t2();
		final __fpc_virtualclassmethod_pv_t2 parentCall = new __fpc_virtualclassmethod_pv_t2(aSelf, "create__fpcvirtualclassmethod__", new Class[]{Class.class, boolean.class});
		parentCall.fpcDeepCopy(fpcVirtualClassMethodVar);
		return fpcVirtualClassMethodVar.invoke(NoInit);
	}

	/**
	 * Target of the reflective binding; aSelf is not read, so this always builds a TPlCP852
	 * through the no-argument constructor.
	 */
	public static TPlCP852 create__fpcvirtualclassmethod__(Class<?> aSelf) {
		final TPlCP852 result = new TPlCP852();
		return result;
	}

	public static TPlCP852 create__fpcvirtualclassmethod__(Class<?> aSelf, int Shift) {
		final TPlCP852 result = new TPlCP852(Shift);
		return result;
	}

	public static TPlCP852 create__fpcvirtualclassmethod__(Class<?> aSelf, boolean NoInit) {
		final TPlCP852 result = new TPlCP852(NoInit);
		return result;
	}

	/**
	 * Called once from the static initializer; the body is empty, so class loading sets up nothing
	 * here.
	 */
	public static void fpc_init_typed_consts_helper() {
	}
}
