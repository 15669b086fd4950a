/*
 * Describes the logical-order variant of the Hebrew character set by extending TPlISO_8859_8 and
 * replacing all three of its descriptive strings, so none of the parent's aliases carry over.
 * Construction and serialization checks pass straight through to TPlISO_8859_8. The static create
 * methods bind create__fpcvirtualclassmethod__ by name and parameter types on the given class,
 * invoke it through an FpcBaseProcVarType wrapper, and cast the result to this class.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlISO_8859_8i extends TPlISO_8859_8
{
  @Override
	public String getAliases()
	{
		// This list replaces the parent's aliases entirely; a name shared by both classes would
		// have to appear in both strings.
		return "iso-8859-8-i,logical,38598";
	}

  @Override
	public String getCategory()
	{
		return "Hebrew";
	}

  @Override
	public String getDescription()
	{
		// The description differs from the parent's visual variant only in the ordering word and
		// the trailing i.
		return "Hebrew-Logical (ISO-8859-8-i)";
	}

public TPlISO_8859_8i()
{
}

public TPlISO_8859_8i(int Shift)
{
    super(Shift);
}

public TPlISO_8859_8i(boolean NoInit)
{
    super(NoInit);
}

/**
 * Delegates to TPlISO_8859_8, which in turn forwards to TPlASCII, so the rule comes from TPlASCII.
 */
protected static boolean allowSerializationData(Class<?> cls)
{
    return TPlISO_8859_8.allowSerializationData(cls);
}

protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<?> cls)
{
    return TPlISO_8859_8.allowSerializationData__fpcvirtualclassmethod__(cls);
}

// Dispatches by name to create__fpcvirtualclassmethod__ of the given class.
public static TPlISO_8859_8i create(Class<?> cls)
{
    // The bound wrapper built on the next line is copied into this empty one by fpcDeepCopy before
    // invoke runs.
    CreateNoArgProc proc = new CreateNoArgProc();
    ((CreateNoArgProc)(new CreateNoArgProc(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class}))).fpcDeepCopy(proc);
    return proc.invoke();
}

public static TPlISO_8859_8i create(Class<?> cls, int Shift)
{
    CreateShiftProc proc = new CreateShiftProc();
    ((CreateShiftProc)(new CreateShiftProc(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, int.class}))).fpcDeepCopy(proc);
    // The Shift value is boxed into the argument array that the bound method receives.
    return proc.invoke(Shift);
}

public static TPlISO_8859_8i create(Class<?> cls, boolean NoInit)
{
    CreateNoInitProc proc = new CreateNoInitProc();
    ((CreateNoInitProc)(new CreateNoInitProc(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, boolean.class}))).fpcDeepCopy(proc);
    // The parameter types {Class, boolean} pick the NoInit overload; the int array on the Shift
    // path picks the other one.
    return proc.invoke(NoInit);
}

/**
 * cls is not read, so the result is always exactly TPlISO_8859_8i whatever class is passed.
 */
public static TPlISO_8859_8i create__fpcvirtualclassmethod__(Class<?> cls)
{
    TPlISO_8859_8i result = new TPlISO_8859_8i();
    return result;
}

public static TPlISO_8859_8i create__fpcvirtualclassmethod__(Class<?> cls, int Shift)
{
    TPlISO_8859_8i result = new TPlISO_8859_8i(Shift);
    return result;
}

public static TPlISO_8859_8i create__fpcvirtualclassmethod__(Class<?> cls, boolean NoInit)
{
    TPlISO_8859_8i result = new TPlISO_8859_8i(NoInit);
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
	 * The cast fails with ClassCastException if the bound method returns anything other than a
	 * TPlISO_8859_8i.
	 */
	public final TPlISO_8859_8i invoke()
	{
		final TPlISO_8859_8i result = (TPlISO_8859_8i)invokeObjectFunc(new Object[0]);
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

	public final TPlISO_8859_8i invoke(final int Shift)
	{
		final TPlISO_8859_8i result = (TPlISO_8859_8i)invokeObjectFunc(new Object[] { Shift });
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

	public final TPlISO_8859_8i invoke(final boolean NoInit)
	{
		final TPlISO_8859_8i result = (TPlISO_8859_8i)invokeObjectFunc(new Object[] { NoInit });
		return result;
	}
}

/**
 * The helper called on class load is empty, so this block currently sets nothing up.
 */
static
{
	fpc_init_typed_consts_helper();
}

public static void fpc_init_typed_consts_helper()
{
}

}
