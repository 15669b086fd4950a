/*
 * Describes the Georgian Academy character set as a TPlASCII subclass whose only own content is
 * its alias, category and description strings; all encoding work is inherited. Creation runs
 * through static create overloads. Each one wraps Self and the method name
 * create__fpcvirtualclassmethod__, with the matching parameter types, in a procedure-variable
 * holder. It deep-copies that holder into a fresh one, invokes it and casts the returned object to
 * TPlGeorgianAcademy. Constructors, factories and holder classes each exist for no argument, an
 * int Shift and a boolean NoInit.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlGeorgianAcademy extends TPlASCII
{
  static
  {
    // Triggered on first class use; the helper does nothing, so there is no static state to set
    // up.
    fpc_init_typed_consts_helper();
  }

  protected static boolean allowSerializationData(Class<?> Self)
  {
    return TPlASCII.allowSerializationData(Self);
  }

  protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<?> Self)
  {
    return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(Self);
  }

  @Override
  public String getAliases()
  {
    // A single alias, so the string holds no comma, unlike the two-name list in TPlGEOSTD8.
    return "georgian-academy";
  }

  @Override
  public String getCategory()
  {
    // Same category string as TPlGEOSTD8, placing both Georgian sets in one group.
    return "South European";
  }

  @Override
  public String getDescription()
  {
    return "Georgian (Academy)";
  }

  public TPlGeorgianAcademy()
  {
  }

  public TPlGeorgianAcademy(int Shift)
  {
    super(Shift);
  }

  public TPlGeorgianAcademy(boolean NoInit)
  {
    super(NoInit);
  }

  public static TPlGeorgianAcademy create(Class<?> Self)
  {
    NoArgProcVar pv = new NoArgProcVar();
    new NoArgProcVar(Self, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(pv);
    return pv.invoke();
  }

  public static TPlGeorgianAcademy create(Class<?> Self, int Shift)
  {
    ShiftProcVar pv = new ShiftProcVar();
    new ShiftProcVar(Self, "create__fpcvirtualclassmethod__", new Class[]{Class.class, int.class}).fpcDeepCopy(pv);
    return pv.invoke(Shift);
  }

  public static TPlGeorgianAcademy create(Class<?> Self, boolean NoInit)
  {
    NoInitProcVar pv = new NoInitProcVar();
    // boolean.class here matches the NoInit factory's parameter list, so this binding selects the
    // boolean overload rather than the int one.
    new NoInitProcVar(Self, "create__fpcvirtualclassmethod__", new Class[]{Class.class, boolean.class}).fpcDeepCopy(pv);
    return pv.invoke(NoInit);
  }

  public static TPlGeorgianAcademy create__fpcvirtualclassmethod__(Class<?> Self)
  {
    return new TPlGeorgianAcademy();
  }

  public static TPlGeorgianAcademy create__fpcvirtualclassmethod__(Class<?> Self, int Shift)
  {
    return new TPlGeorgianAcademy(Shift);
  }

  public static TPlGeorgianAcademy create__fpcvirtualclassmethod__(Class<?> Self, boolean NoInit)
  {
    // NoInit is forwarded untouched; what it skips is decided by the TPlASCII constructor.
    return new TPlGeorgianAcademy(NoInit);
  }

  private static final class NoArgProcVar extends FpcBaseProcVarType
  {
    public NoArgProcVar()
    {
    }

    public NoArgProcVar(TMethod meth)
    {
      super(meth);
    }

    public NoArgProcVar(Object instance, String methodName, Class[] argTypes)
    {
      super(instance, methodName, argTypes);
    }

    public final TPlGeorgianAcademy invoke()
    {
      return (TPlGeorgianAcademy)invokeObjectFunc(new Object[]
      {
      });
    }

  }

  private static final class ShiftProcVar extends FpcBaseProcVarType
  {
    public ShiftProcVar()
    {
    }

    public ShiftProcVar(TMethod meth)
    {
      super(meth);
    }

    public ShiftProcVar(Object instance, String methodName, Class[] argTypes)
    {
      super(instance, methodName, argTypes);
    }

    public final TPlGeorgianAcademy invoke(int Shift)
    {
      return (TPlGeorgianAcademy)invokeObjectFunc(new Object[]
      {
        Shift
      });
    }

  }

  private static final class NoInitProcVar extends FpcBaseProcVarType
  {
    public NoInitProcVar()
    {
    }

    public NoInitProcVar(TMethod meth)
    {
      super(meth);
    }

    public NoInitProcVar(Object instance, String methodName, Class[] argTypes)
    {
      super(instance, methodName, argTypes);
    }

    public final TPlGeorgianAcademy invoke(boolean NoInit)
    {
      // NoInit is boxed to a Boolean in the argument array before the call.
      return (TPlGeorgianAcademy)invokeObjectFunc(new Object[]
      {
        NoInit
      });
    }

  }

  public static void fpc_init_typed_consts_helper()
  {
  }

}
