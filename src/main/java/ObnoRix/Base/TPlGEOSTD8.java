/*
 * Describes a Georgian character set as a subclass of TPlASCII, overriding only its alias list,
 * category and description strings; encoding behaviour is whatever TPlASCII provides. Static
 * create overloads bind Self and the name create__fpcvirtualclassmethod__, with a matching
 * parameter list, into a procedure-variable holder. Each one deep-copies that holder into a second
 * one, invokes it and casts the result to TPlGEOSTD8. Constructors, factories and holders each
 * come in three forms: no argument, an int Shift, or a boolean NoInit.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlGEOSTD8 extends TPlASCII
{
  static
  {
    fpc_init_typed_consts_helper();
  }

  protected static boolean allowSerializationData(Class<?> Self)
  {
    // Defers to TPlASCII, so serialization data is allowed exactly as for the parent.
    return TPlASCII.allowSerializationData(Self);
  }

  protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<?> Self)
  {
    return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(Self);
  }

  @Override
  public String getAliases()
  {
    // Both aliases sit in one comma-separated string with no spaces, so each name is found by
    // splitting on commas.
    return "geostd8,geo8-gov";
  }

  @Override
  public String getCategory()
  {
    // Groups this set under the same category string as TPlGeorgianAcademy.
    return "South European";
  }

  @Override
  public String getDescription()
  {
    return "Georgian (GEOSTD8)";
  }

  public TPlGEOSTD8()
  {
  }

  public TPlGEOSTD8(int Shift)
  {
    super(Shift);
  }

  public TPlGEOSTD8(boolean NoInit)
  {
    super(NoInit);
  }

  public static TPlGEOSTD8 create(Class<?> Self)
  {
    NoArgProcVar pv = new NoArgProcVar();
    new NoArgProcVar(Self, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(pv);
    // invoke returns whatever the bound factory builds, cast to TPlGEOSTD8; an object of a
    // different type there would raise ClassCastException.
    return pv.invoke();
  }

  public static TPlGEOSTD8 create(Class<?> Self, int Shift)
  {
    ShiftProcVar pv = new ShiftProcVar();
    new ShiftProcVar(Self, "create__fpcvirtualclassmethod__", new Class[]{Class.class, int.class}).fpcDeepCopy(pv);
    return pv.invoke(Shift);
  }

  public static TPlGEOSTD8 create(Class<?> Self, boolean NoInit)
  {
    NoInitProcVar pv = new NoInitProcVar();
    new NoInitProcVar(Self, "create__fpcvirtualclassmethod__", new Class[]{Class.class, boolean.class}).fpcDeepCopy(pv);
    return pv.invoke(NoInit);
  }

  public static TPlGEOSTD8 create__fpcvirtualclassmethod__(Class<?> Self)
  {
    return new TPlGEOSTD8();
  }

  public static TPlGEOSTD8 create__fpcvirtualclassmethod__(Class<?> Self, int Shift)
  {
    return new TPlGEOSTD8(Shift);
  }

  public static TPlGEOSTD8 create__fpcvirtualclassmethod__(Class<?> Self, boolean NoInit)
  {
    return new TPlGEOSTD8(NoInit);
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

    public final TPlGEOSTD8 invoke()
    {
      return (TPlGEOSTD8)invokeObjectFunc(new Object[]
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

    public final TPlGEOSTD8 invoke(int Shift)
    {
      // The single int is boxed into the argument array in the position the Shift binding declared
      // it.
      return (TPlGEOSTD8)invokeObjectFunc(new Object[]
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

    public final TPlGEOSTD8 invoke(boolean NoInit)
    {
      return (TPlGEOSTD8)invokeObjectFunc(new Object[]
      {
        NoInit
      });
    }

  }

  /**
   * Empty body, so the static initializer's call to it has no effect.
   */
  public static void fpc_init_typed_consts_helper()
  {
  }

}
