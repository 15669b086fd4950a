/*
 * Provides a charset class built on TPlTableCharset that adds no table or behaviour of its own.
 * Every member either passes through to the parent or builds an instance. Each static create
 * overload binds Self and the name create__fpcvirtualclassmethod__, with a matching parameter
 * list, into a procedure-variable holder. It then copies that binding into a fresh holder, invokes
 * it and casts the result. Constructors, factories and holder classes each come in three matching
 * forms: no argument, an int Shift, or a boolean NoInit.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

// Chinese GB 18030
public class TPlGB_18030Data extends TPlTableCharset
{
  static
  {
    // Runs once at class initialization; the helper's body is empty, so this step sets nothing up.
    fpc_init_typed_consts_helper();
  }

  protected static boolean allowSerializationData(Class<?> Self)
  {
    // Hands back the parent's answer unchanged, so this class allows serialization data exactly
    // when TPlTableCharset does.
    return TPlTableCharset.allowSerializationData(Self);
  }

  protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<?> Self)
  {
    return TPlTableCharset.allowSerializationData__fpcvirtualclassmethod__(Self);
  }

  public TPlGB_18030Data()
  {
  }

  public TPlGB_18030Data(int Shift)
  {
    super(Shift);
  }

  public TPlGB_18030Data(boolean NoInit)
  {
    super(NoInit);
  }

  public static TPlGB_18030Data create(Class<?> Self)
  {
    NoArgProcVar pv = new NoArgProcVar();
    // The freshly built binding is deep-copied into pv, and pv is the one invoked. invoke casts
    // the result to this class, so a factory returning another type would raise
    // ClassCastException.
    new NoArgProcVar(Self, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(pv);
    return pv.invoke();
  }

  public static TPlGB_18030Data create(Class<?> Self, int Shift)
  {
    ShiftProcVar pv = new ShiftProcVar();
    new ShiftProcVar(Self, "create__fpcvirtualclassmethod__", new Class[]{Class.class, int.class}).fpcDeepCopy(pv);
    return pv.invoke(Shift);
  }

  public static TPlGB_18030Data create(Class<?> Self, boolean NoInit)
  {
    NoInitProcVar pv = new NoInitProcVar();
    new NoInitProcVar(Self, "create__fpcvirtualclassmethod__", new Class[]{Class.class, boolean.class}).fpcDeepCopy(pv);
    return pv.invoke(NoInit);
  }

  public static TPlGB_18030Data create__fpcvirtualclassmethod__(Class<?> Self)
  {
    // Only the implicit super() constructor runs, so all set-up belongs to TPlTableCharset.
    return new TPlGB_18030Data();
  }

  public static TPlGB_18030Data create__fpcvirtualclassmethod__(Class<?> Self, int Shift)
  {
    return new TPlGB_18030Data(Shift);
  }

  public static TPlGB_18030Data create__fpcvirtualclassmethod__(Class<?> Self, boolean NoInit)
  {
    return new TPlGB_18030Data(NoInit);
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

    public final TPlGB_18030Data invoke()
    {
      return (TPlGB_18030Data)invokeObjectFunc(new Object[]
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

    public final TPlGB_18030Data invoke(int Shift)
    {
      return (TPlGB_18030Data)invokeObjectFunc(new Object[]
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

    public final TPlGB_18030Data invoke(boolean NoInit)
    {
      return (TPlGB_18030Data)invokeObjectFunc(new Object[]
      {
        NoInit
      });
    }

  }

  public static void fpc_init_typed_consts_helper()
  {
  }

}
