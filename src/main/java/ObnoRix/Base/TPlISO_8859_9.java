/*
 * Describes the Turkish Latin-5 character set by overriding the alias, category and description
 * strings of TPlASCII, leaving everything else to that parent. Constructors forward Shift or
 * NoInit to TPlASCII. The static create methods look up create__fpcvirtualclassmethod__ by name
 * and parameter types on a given class, call it through an FpcBaseProcVarType wrapper, and cast
 * the result. Loading the class runs an empty initialization hook.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlISO_8859_9 extends TPlASCII
{
  @Override
	public String getAliases()
	{
		// Aliases are joined by commas without spaces and returned as one string.
		return "iso-8859-9,csISOLatin5,ISO_8859-9,ISO_8859-9:1989,iso-ir-148,l5,latin5,28599";
	}

  @Override
	public String getCategory()
	{
		// The category groups this charset with other South European sets, not under a Turkish
		// heading.
		return "South European";
	}

  @Override
	public String getDescription()
	{
		return "Turkish (ISO-8859-9)";
	}

public TPlISO_8859_9()
{
}

public TPlISO_8859_9(int Shift)
{
    super(Shift);
}

public TPlISO_8859_9(boolean NoInit)
{
    super(NoInit);
}

/**
 * Forwards to TPlASCII, so this class adds no serialization rule.
 */
protected static boolean allowSerializationData(Class<?> cls)
{
    return TPlASCII.allowSerializationData(cls);
}

protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<?> cls)
{
    return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(cls);
}

// Dispatches by name to create__fpcvirtualclassmethod__ of the given class.
public static TPlISO_8859_9 create(Class<?> cls)
{
    // An empty wrapper receives, via fpcDeepCopy, the binding of the wrapper built on the next
    // line; invoke then calls that bound method.
    CreateNoArgProc proc = new CreateNoArgProc();
    ((CreateNoArgProc)(new CreateNoArgProc(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class}))).fpcDeepCopy(proc);
    return proc.invoke();
}

public static TPlISO_8859_9 create(Class<?> cls, int Shift)
{
    CreateShiftProc proc = new CreateShiftProc();
    ((CreateShiftProc)(new CreateShiftProc(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, int.class}))).fpcDeepCopy(proc);
    // The parameter types {Class, int} on the line above select the Shift overload for this call.
    return proc.invoke(Shift);
}

public static TPlISO_8859_9 create(Class<?> cls, boolean NoInit)
{
    CreateNoInitProc proc = new CreateNoInitProc();
    ((CreateNoInitProc)(new CreateNoInitProc(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, boolean.class}))).fpcDeepCopy(proc);
    // The parameter types {Class, boolean} select the NoInit overload and not the Shift one.
    return proc.invoke(NoInit);
}

/**
 * cls is ignored, so the returned object is always a plain TPlISO_8859_9.
 */
public static TPlISO_8859_9 create__fpcvirtualclassmethod__(Class<?> cls)
{
    TPlISO_8859_9 result = new TPlISO_8859_9();
    return result;
}

public static TPlISO_8859_9 create__fpcvirtualclassmethod__(Class<?> cls, int Shift)
{
    TPlISO_8859_9 result = new TPlISO_8859_9(Shift);
    return result;
}

public static TPlISO_8859_9 create__fpcvirtualclassmethod__(Class<?> cls, boolean NoInit)
{
    TPlISO_8859_9 result = new TPlISO_8859_9(NoInit);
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
	 * Casts the bound method's result to TPlISO_8859_9, so any other result type raises
	 * ClassCastException.
	 */
	public final TPlISO_8859_9 invoke()
	{
		final TPlISO_8859_9 result = (TPlISO_8859_9)invokeObjectFunc(new Object[0]);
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

	public final TPlISO_8859_9 invoke(final int Shift)
	{
		final TPlISO_8859_9 result = (TPlISO_8859_9)invokeObjectFunc(new Object[] { Shift });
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

	public final TPlISO_8859_9 invoke(final boolean NoInit)
	{
		final TPlISO_8859_9 result = (TPlISO_8859_9)invokeObjectFunc(new Object[] { NoInit });
		return result;
	}
}

/**
 * On class load this calls an empty helper, so no constants are set here.
 */
static
{
	fpc_init_typed_consts_helper();
}

public static void fpc_init_typed_consts_helper()
{
}

}
