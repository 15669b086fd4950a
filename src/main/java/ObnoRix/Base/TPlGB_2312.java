/*
 * Declares a charset class on top of TPlTableCharset with no data or overrides of its own.
 * Serialization permission is taken from the parent, and instances are built through class-level
 * factories. Each create overload wraps Self, the method name create__fpcvirtualclassmethod__ and
 * the parameter types in a procedure-variable holder. It deep-copies that holder into a second one
 * and calls invoke, which casts the returned object to TPlGB_2312. Argument forms come in threes
 * throughout: none, an int Shift, or a boolean NoInit.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlGB_2312 extends TPlTableCharset
{
  static
  {
    // Calls a helper with an empty body during class initialization, so loading the class has no
    // side effect here.
    fpc_init_typed_consts_helper();
  }

  protected static boolean allowSerializationData(Class<?> Self)
  {
    return TPlTableCharset.allowSerializationData(Self);
  }

  protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<?> Self)
  {
    return TPlTableCharset.allowSerializationData__fpcvirtualclassmethod__(Self);
  }

  public TPlGB_2312()
  {
  }

  public TPlGB_2312(int Shift)
  {
    super(Shift);
  }

  public TPlGB_2312(boolean NoInit)
  {
    super(NoInit);
  }

  public static TPlGB_2312 create(Class<?> Self)
  {
    NoArgProcVar pv = new NoArgProcVar();
    new NoArgProcVar(Self, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(pv);
    return pv.invoke();
  }

  public static TPlGB_2312 create(Class<?> Self, int Shift)
  {
    ShiftProcVar pv = new ShiftProcVar();
    // The Class.class and int.class list must match the parameters of the Shift factory below for
    // the binding to name that overload.
    new ShiftProcVar(Self, "create__fpcvirtualclassmethod__", new Class[]{Class.class, int.class}).fpcDeepCopy(pv);
    return pv.invoke(Shift);
  }

  public static TPlGB_2312 create(Class<?> Self, boolean NoInit)
  {
    NoInitProcVar pv = new NoInitProcVar();
    new NoInitProcVar(Self, "create__fpcvirtualclassmethod__", new Class[]{Class.class, boolean.class}).fpcDeepCopy(pv);
    return pv.invoke(NoInit);
  }

  public static TPlGB_2312 create__fpcvirtualclassmethod__(Class<?> Self)
  {
    return new TPlGB_2312();
  }

  public static TPlGB_2312 create__fpcvirtualclassmethod__(Class<?> Self, int Shift)
  {
    // Shift goes straight to the parent constructor with no range check here.
    return new TPlGB_2312(Shift);
  }

  public static TPlGB_2312 create__fpcvirtualclassmethod__(Class<?> Self, boolean NoInit)
  {
    return new TPlGB_2312(NoInit);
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

    public final TPlGB_2312 invoke()
    {
      return (TPlGB_2312)invokeObjectFunc(new Object[]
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

    public final TPlGB_2312 invoke(int Shift)
    {
      // Shift is boxed to an Integer in the argument array, and the result is cast back to
      // TPlGB_2312.
      return (TPlGB_2312)invokeObjectFunc(new Object[]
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

    public final TPlGB_2312 invoke(boolean NoInit)
    {
      return (TPlGB_2312)invokeObjectFunc(new Object[]
      {
        NoInit
      });
    }

  }

  public static void fpc_init_typed_consts_helper()
  {
  }

}
