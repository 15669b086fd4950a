/*
 * Supplies a table-driven charset class for the ISO-IR-165 data. It extends TPlTableCharset and
 * overrides no descriptive strings, so its names and table behaviour all come from that parent.
 * The constructors and serialization checks pass straight through. The static create methods bind
 * create__fpcvirtualclassmethod__ on a given class by name and parameter types, call it through an
 * FpcBaseProcVarType wrapper, and cast the result to this type.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlISO_IR_165Data extends TPlTableCharset
{
/**
 * The no-argument constructor sets nothing of its own, so any state comes from TPlTableCharset's
 * default construction.
 */
public TPlISO_IR_165Data()
{
}

public TPlISO_IR_165Data(int Shift)
{
    super(Shift);
}

public TPlISO_IR_165Data(boolean NoInit)
{
    super(NoInit);
}

/**
 * Forwards to TPlTableCharset, so the serialization rule is whatever that parent decides.
 */
protected static boolean allowSerializationData(Class<?> cls)
{
    return TPlTableCharset.allowSerializationData(cls);
}

protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<?> cls)
{
    return TPlTableCharset.allowSerializationData__fpcvirtualclassmethod__(cls);
}

// Dispatches by name to create__fpcvirtualclassmethod__ of the given class.
public static TPlISO_IR_165Data create(Class<?> cls)
{
    // fpcDeepCopy moves the binding of the wrapper built on the next line into this empty one, and
    // invoke then calls it.
    CreateNoArgProc proc = new CreateNoArgProc();
    ((CreateNoArgProc)(new CreateNoArgProc(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class}))).fpcDeepCopy(proc);
    return proc.invoke();
}

public static TPlISO_IR_165Data create(Class<?> cls, int Shift)
{
    CreateShiftProc proc = new CreateShiftProc();
    ((CreateShiftProc)(new CreateShiftProc(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, int.class}))).fpcDeepCopy(proc);
    // The parameter types {Class, int} select the Shift overload of
    // create__fpcvirtualclassmethod__.
    return proc.invoke(Shift);
}

public static TPlISO_IR_165Data create(Class<?> cls, boolean NoInit)
{
    CreateNoInitProc proc = new CreateNoInitProc();
    ((CreateNoInitProc)(new CreateNoInitProc(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, boolean.class}))).fpcDeepCopy(proc);
    // The parameter types {Class, boolean} select the NoInit overload; exchanging them with the
    // Shift path would bind the wrong overload.
    return proc.invoke(NoInit);
}

/**
 * cls is never read, so a plain TPlISO_IR_165Data is returned for any class passed in.
 */
public static TPlISO_IR_165Data create__fpcvirtualclassmethod__(Class<?> cls)
{
    TPlISO_IR_165Data result = new TPlISO_IR_165Data();
    return result;
}

public static TPlISO_IR_165Data create__fpcvirtualclassmethod__(Class<?> cls, int Shift)
{
    TPlISO_IR_165Data result = new TPlISO_IR_165Data(Shift);
    return result;
}

public static TPlISO_IR_165Data create__fpcvirtualclassmethod__(Class<?> cls, boolean NoInit)
{
    TPlISO_IR_165Data result = new TPlISO_IR_165Data(NoInit);
    return result;
}

private final static class CreateNoArgProc extends FpcBaseProcVarType
{
	public CreateNoArgProc()
	{
	}

	public CreateNoArgProc(final Object inst, final String methodName, final Class<?>[] argTypes)
	{
		super(inst, methodName, argTypes);
	}

	public CreateNoArgProc(final TMethod meth)
	{
		super(meth);
	}

	/**
	 * The returned object is cast to TPlISO_IR_165Data, raising ClassCastException for any other
	 * type.
	 */
	public final TPlISO_IR_165Data invoke()
	{
		final TPlISO_IR_165Data result = (TPlISO_IR_165Data)invokeObjectFunc(new Object[0]);
		return result;
	}
}

private final static class CreateShiftProc extends FpcBaseProcVarType
{
	public CreateShiftProc()
	{
	}

	public CreateShiftProc(final Object inst, final String methodName, final Class<?>[] argTypes)
	{
		super(inst, methodName, argTypes);
	}

	public CreateShiftProc(final TMethod meth)
	{
		super(meth);
	}

	public final TPlISO_IR_165Data invoke(final int Shift)
	{
		final TPlISO_IR_165Data result = (TPlISO_IR_165Data)invokeObjectFunc(new Object[] { Shift });
		return result;
	}
}

private final static class CreateNoInitProc extends FpcBaseProcVarType
{
	public CreateNoInitProc()
	{
	}

	public CreateNoInitProc(final Object inst, final String methodName, final Class<?>[] argTypes)
	{
		super(inst, methodName, argTypes);
	}

	public CreateNoInitProc(final TMethod meth)
	{
		super(meth);
	}

	public final TPlISO_IR_165Data invoke(final boolean NoInit)
	{
		final TPlISO_IR_165Data result = (TPlISO_IR_165Data)invokeObjectFunc(new Object[] { NoInit });
		return result;
	}
}

/**
 * Runs the empty helper below once, when the class loads.
 */
static
{
	fpc_init_typed_consts_helper();
}

public static void fpc_init_typed_consts_helper()
{
}

}
