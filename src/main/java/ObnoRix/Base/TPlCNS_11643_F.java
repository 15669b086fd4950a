/*
 * A charset class that adds nothing to TPlTableCharset: each constructor and the serialization
 * check pass straight to the superclass. Each of the three static create overloads builds a
 * procedure-variable holder bound to create__fpcvirtualclassmethod__ on the given class, with the
 * parameter types of that overload, then copies it into a fresh holder and invokes it. The invoked
 * factory calls the constructor with the same argument. Java overload resolution on the argument
 * list (none, int or boolean) picks which create, holder, factory and constructor are used
 * together.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlCNS_11643_F extends TPlTableCharset {
    	static {
		// Runs the typed-constants helper once, when the JVM first initialises the class.
		fpc_init_typed_consts_helper();
	}

	/**
	 * Gives the same answer TPlTableCharset gives for cls, because no rule of its own is added
	 * here.
	 */
	protected static boolean allowSerializationData(Class<?> cls) {
		return TPlTableCharset.allowSerializationData(cls);
    	}

	protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<?> cls) {
		return TPlTableCharset.allowSerializationData__fpcvirtualclassmethod__(cls);
    	}





	/**
	 * Holder for a factory call with no argument beyond the class; invoke casts whatever
	 * invokeObjectFunc returns to this type.
	 */
	private final static class ClassCreateNoArgs extends FpcBaseProcVarType {
		public ClassCreateNoArgs() {
			super();
		}

		public ClassCreateNoArgs(final Object obj, final String methodName, final Class [] methodArgs) {
			super(obj, methodName, methodArgs);
		}

		public ClassCreateNoArgs(final TMethod m) {
			super(m);
		}

		/**
		 * The cast throws ClassCastException if the bound method returns an object that is not a
		 * TPlCNS_11643_F.
		 */
		public final TPlCNS_11643_F invoke() {
			final TPlCNS_11643_F result = (TPlCNS_11643_F) (invokeObjectFunc(new Object[] {}));
			return result;
		}
	}

	public static TPlCNS_11643_F create(Class<?> cls) {
		// pv starts empty and receives the binding through fpcDeepCopy from the temporary holder
		// built on the next line; only pv is invoked.
		ClassCreateNoArgs pv = new ClassCreateNoArgs();
		(new ClassCreateNoArgs(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class})).fpcDeepCopy(pv);
		return pv.invoke();
	}

	/**
	 * Target that create reaches by name; cls is not read, so it always returns a new
	 * TPlCNS_11643_F.
	 */
	public static TPlCNS_11643_F create__fpcvirtualclassmethod__(Class<?> cls) {
		TPlCNS_11643_F result = null;
		result = new TPlCNS_11643_F();
		return result;
	}

	public TPlCNS_11643_F() {
		super();
	}






	/**
	 * Same as ClassCreateNoArgs, except invoke boxes the int Shift into the argument array.
	 */
	private final static class ClassCreateShift extends FpcBaseProcVarType {
		public ClassCreateShift() {
			super();
		}

		public ClassCreateShift(final Object obj, final String methodName, final Class [] methodArgs) {
			super(obj, methodName, methodArgs);
		}

		public ClassCreateShift(final TMethod m) {
			super(m);
		}

		public final TPlCNS_11643_F invoke(final int Shift) {
			final TPlCNS_11643_F result = (TPlCNS_11643_F) (invokeObjectFunc(new Object[] {Shift}));
			return result;
		}
	}

	/**
	 * Chosen by argument type: create(cls, 2) lands here, and create(cls, true) goes to the
	 * boolean overload.
	 */
	public static TPlCNS_11643_F create(Class<?> cls, final int Shift) {
		ClassCreateShift pv = new ClassCreateShift();
		(new ClassCreateShift(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class, int.class})).fpcDeepCopy(pv);
		return pv.invoke(Shift);
	}

	public static TPlCNS_11643_F create__fpcvirtualclassmethod__(Class<?> cls, final int Shift) {
		TPlCNS_11643_F result = null;
		result = new TPlCNS_11643_F(Shift);
		return result;
	}

	public TPlCNS_11643_F(final int Shift) {
		super(Shift);
	}






	private final static class ClassCreateNoInit extends FpcBaseProcVarType {
		public ClassCreateNoInit() {
			super();
		}

		public ClassCreateNoInit(final Object obj, final String methodName, final Class [] methodArgs) {
			super(obj, methodName, methodArgs);
		}

		public ClassCreateNoInit(final TMethod m) {
			super(m);
		}

		public final TPlCNS_11643_F invoke(final boolean NoInit) {
			final TPlCNS_11643_F result = (TPlCNS_11643_F) (invokeObjectFunc(new Object[] {NoInit}));
			return result;
		}
	}

	/**
	 * The parameter list holds boolean.class rather than int.class, so the binding targets the
	 * boolean factory below.
	 */
	public static TPlCNS_11643_F create(Class<?> cls, final boolean NoInit) {
		ClassCreateNoInit pv = new ClassCreateNoInit();
		(new ClassCreateNoInit(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class, boolean.class})).fpcDeepCopy(pv);
		return pv.invoke(NoInit);
	}

	public static TPlCNS_11643_F create__fpcvirtualclassmethod__(Class<?> cls, final boolean NoInit) {
		TPlCNS_11643_F result = null;
		result = new TPlCNS_11643_F(NoInit);
		return result;
	}

	public TPlCNS_11643_F(final boolean NoInit) {
		super(NoInit);
	}







    public static void fpc_init_typed_consts_helper() {
    }
}
