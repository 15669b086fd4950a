/*
 * Describes a Hebrew visual character set by overriding the alias, category and description
 * strings of TPlASCII; all other behaviour comes from that parent. Instances come from the three
 * constructors, which pass Shift or NoInit straight to the parent, or from the static create
 * methods. Each create method binds create__fpcvirtualclassmethod__ by name on the given class
 * through an FpcBaseProcVarType wrapper, invokes it and casts the result. Loading the class runs
 * an empty constant-initialization hook.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlISO_8859_8 extends TPlASCII
{
  @Override
	public String getAliases()
	{
		// The aliases form one string, separated by commas with no spaces, so a new alias must be
		// added as another comma-delimited entry.
		return "iso-8859-8,csISOLatinHebrew,hebrew,ISO_8859-8,ISO_8859-8:1988,iso-ir-138,visual,28598";
	}

  @Override
	public String getCategory()
	{
		// TPlISO_8859_8i returns the same category string, so both Hebrew variants share this
		// category.
		return "Hebrew";
	}

  @Override
	public String getDescription()
	{
		return "Hebrew-Visual (ISO-8859-8)";
	}

public TPlISO_8859_8()
{
}

public TPlISO_8859_8(int Shift)
{
    super(Shift);
}

public TPlISO_8859_8(boolean NoInit)
{
    super(NoInit);
}

/**
 * Forwards the serialization check unchanged to TPlASCII, so this class adds no rule of its own.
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
public static TPlISO_8859_8 create(Class<?> cls)
{
    // An empty wrapper is made first, and fpcDeepCopy copies the binding of the freshly bound
    // wrapper into it; invoke then runs whatever method that binding names.
    CreateNoArgProc proc = new CreateNoArgProc();
    ((CreateNoArgProc)(new CreateNoArgProc(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class}))).fpcDeepCopy(proc);
    // The result is cast to TPlISO_8859_8, so a bound method returning another type raises
    // ClassCastException here.
    return proc.invoke();
}

public static TPlISO_8859_8 create(Class<?> cls, int Shift)
{
    // The parameter types {Class, int} select the Shift overload of
    // create__fpcvirtualclassmethod__ and not the boolean one.
    CreateShiftProc proc = new CreateShiftProc();
    ((CreateShiftProc)(new CreateShiftProc(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, int.class}))).fpcDeepCopy(proc);
    return proc.invoke(Shift);
}

public static TPlISO_8859_8 create(Class<?> cls, boolean NoInit)
{
    // The parameter types {Class, boolean} select the NoInit overload; swapping int and boolean in
    // these arrays would bind the wrong overload.
    CreateNoInitProc proc = new CreateNoInitProc();
    ((CreateNoInitProc)(new CreateNoInitProc(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, boolean.class}))).fpcDeepCopy(proc);
    return proc.invoke(NoInit);
}

/**
 * cls is ignored, so the result is a plain TPlISO_8859_8 even when cls names a subclass.
 */
public static TPlISO_8859_8 create__fpcvirtualclassmethod__(Class<?> cls)
{
    TPlISO_8859_8 result = new TPlISO_8859_8();
    return result;
}

public static TPlISO_8859_8 create__fpcvirtualclassmethod__(Class<?> cls, int Shift)
{
    TPlISO_8859_8 result = new TPlISO_8859_8(Shift);
    return result;
}

public static TPlISO_8859_8 create__fpcvirtualclassmethod__(Class<?> cls, boolean NoInit)
{
    TPlISO_8859_8 result = new TPlISO_8859_8(NoInit);
    return result;
}

/**
 * Holds a bound method reference whose invoke takes no arguments and returns the result typed as
 * TPlISO_8859_8.
 */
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

	public final TPlISO_8859_8 invoke()
	{
		final TPlISO_8859_8 result = (TPlISO_8859_8)invokeObjectFunc(new Object[0]);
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

	/**
	 * The int is boxed into a one-element argument array before the bound method is called.
	 */
	public final TPlISO_8859_8 invoke(final int Shift)
	{
		final TPlISO_8859_8 result = (TPlISO_8859_8)invokeObjectFunc(new Object[] { Shift });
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

	public final TPlISO_8859_8 invoke(final boolean NoInit)
	{
		final TPlISO_8859_8 result = (TPlISO_8859_8)invokeObjectFunc(new Object[] { NoInit });
		return result;
	}
}

/**
 * Runs once when the class loads; the helper it calls has an empty body, so loading has no further
 * effect.
 */
static
{
	fpc_init_typed_consts_helper();
}

public static void fpc_init_typed_consts_helper()
{
}

}
