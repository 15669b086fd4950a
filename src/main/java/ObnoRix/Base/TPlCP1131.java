/*
 * A table-based charset that adds only constant naming data (aliases, category and description) to
 * TPlTableCharset. Construction and the serialization check pass to the superclass. Each of the
 * three static create overloads builds a procedure-variable holder bound to
 * create__fpcvirtualclassmethod__ on the given class with its own parameter types, deep-copies it
 * into an empty holder, and invokes it. The factory then calls the constructor that takes the same
 * argument, so the create signature used decides which superclass constructor runs.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlCP1131 extends TPlTableCharset {
    	static {
		// Invoked from the static initialiser when the class is first loaded.
		fpc_init_typed_consts_helper();
	}

	/**
	 * Returns the TPlTableCharset decision for cls unchanged.
	 */
	protected static boolean allowSerializationData(Class<?> cls) {
		return TPlTableCharset.allowSerializationData(cls);
    	}

	protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<?> cls) {
		return TPlTableCharset.allowSerializationData__fpcvirtualclassmethod__(cls);
    	}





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
		 * The cast ties the result to TPlCP1131; a bound method returning another type throws
		 * ClassCastException here.
		 */
		public final TPlCP1131 invoke() {
			final TPlCP1131 result = (TPlCP1131) (invokeObjectFunc(new Object[] {}));
			return result;
		}
	}

	/**
	 * The holder is first created empty, then filled by fpcDeepCopy from a temporary bound to cls,
	 * and only that filled copy is invoked.
	 */
	public static TPlCP1131 create(Class<?> cls) {
		ClassCreateNoArgs pv = new ClassCreateNoArgs();
		(new ClassCreateNoArgs(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class})).fpcDeepCopy(pv);
		return pv.invoke();
	}

	/**
	 * The name-resolved target; cls is not read, so it always returns a new TPlCP1131.
	 */
	public static TPlCP1131 create__fpcvirtualclassmethod__(Class<?> cls) {
		TPlCP1131 result = null;
		result = new TPlCP1131();
		return result;
	}

	public TPlCP1131() {
		super();
	}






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

		public final TPlCP1131 invoke(final int Shift) {
			final TPlCP1131 result = (TPlCP1131) (invokeObjectFunc(new Object[] {Shift}));
			return result;
		}
	}

	/**
	 * For create(cls, 1), the binding uses {Class, int}, and 1 flows through invoke and the
	 * factory to the int constructor.
	 */
	public static TPlCP1131 create(Class<?> cls, final int Shift) {
		ClassCreateShift pv = new ClassCreateShift();
		(new ClassCreateShift(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class, int.class})).fpcDeepCopy(pv);
		return pv.invoke(Shift);
	}

	public static TPlCP1131 create__fpcvirtualclassmethod__(Class<?> cls, final int Shift) {
		TPlCP1131 result = null;
		result = new TPlCP1131(Shift);
		return result;
	}

	public TPlCP1131(final int Shift) {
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

		public final TPlCP1131 invoke(final boolean NoInit) {
			final TPlCP1131 result = (TPlCP1131) (invokeObjectFunc(new Object[] {NoInit}));
			return result;
		}
	}

	/**
	 * Java picks this overload for a boolean argument; boolean.class in the parameter list steers
	 * the lookup to the NoInit factory.
	 */
	public static TPlCP1131 create(Class<?> cls, final boolean NoInit) {
		ClassCreateNoInit pv = new ClassCreateNoInit();
		(new ClassCreateNoInit(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class, boolean.class})).fpcDeepCopy(pv);
		return pv.invoke(NoInit);
	}

	public static TPlCP1131 create__fpcvirtualclassmethod__(Class<?> cls, final boolean NoInit) {
		TPlCP1131 result = null;
		result = new TPlCP1131(NoInit);
		return result;
	}

	public TPlCP1131(final boolean NoInit) {
		super(NoInit);
	}







    public static void fpc_init_typed_consts_helper() {
    }

    @Override
    public String getAliases() {
        // Four names joined by commas without spaces.
        return "ibm-1131,cp1131,ibm1131,1131";
    }

    @Override
    public String getCategory() {
        return "Cyrillic";
    }

    @Override
    public String getDescription() {
        return "Belarusian (IBM)";
    }
}
