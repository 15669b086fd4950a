/*
 * Defines a TPlTableCharset subclass that adds no fields or behaviour of its own, because its
 * constructors and serialization checks hand straight to the parent. Instances come either from
 * the constructors or from the static create overloads. Each create overload binds a method named
 * create__fpcvirtualclassmethod__ on the passed class by name and parameter types, keeps that
 * binding in one of three nested FpcBaseProcVarType types, and calls it. The
 * create__fpcvirtualclassmethod__ overloads defined here ignore their class argument and build
 * this class with the same extra argument.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlCNS_11643_5 extends TPlTableCharset
{
  /**
   * Runs the empty helper once at class load, ahead of any create call on this class.
   */
  static
  {
    fpc_init_typed_consts_helper();
  }
  
  public TPlCNS_11643_5()
  {
  }
  
  /**
   * Shift is forwarded to the parent as is; this class does not use it itself.
   */
  public TPlCNS_11643_5(int Shift)
  {
    super(Shift);
  }
  
  public TPlCNS_11643_5(boolean NoInit)
  {
    super(NoInit);
  }
  
  /**
   * Gives back the parent's result for the passed class reference, leaving serialization rules as
   * the parent sets them.
   */
  protected static boolean allowSerializationData(
    Class<?> f__cref
  )
  {
    return TPlTableCharset.allowSerializationData(f__cref);
  }
  
  protected static boolean allowSerializationData__fpcvirtualclassmethod__(
    Class<?> f__cref
  )
  {
    return TPlTableCharset.allowSerializationData__fpcvirtualclassmethod__(f__cref);
  }
  
  // Dispatches to the create__fpcvirtualclassmethod__ of the given class
  public static TPlCNS_11643_5 create(Class<?> f__cref)
  {
    // f__vmt is created empty and takes the binding by deep copy from a temporary bound to
    // f__cref. Invoke casts what comes back to this class, so a bound method returning some other
    // type throws ClassCastException there.
    final ProcVarNoArgs f__vmt = new ProcVarNoArgs();
    new ProcVarNoArgs(
      f__cref, "create__fpcvirtualclassmethod__", new Class[]{ Class.class }
    ).fpcDeepCopy(f__vmt);
    return f__vmt.invoke();
  }
  
  public static TPlCNS_11643_5 create(
    Class<?> f__cref, int Shift
  )
  {
    // Same steps with the int signature; ProcVarShift.invoke boxes Shift into the argument array.
    final ProcVarShift f__vmt = new ProcVarShift();
    new ProcVarShift(
      f__cref, "create__fpcvirtualclassmethod__", new Class[]{ Class.class, int.class }
    ).fpcDeepCopy(f__vmt);
    return f__vmt.invoke(Shift);
  }
  
  public static TPlCNS_11643_5 create(
    Class<?> f__cref, boolean NoInit
  )
  {
    final ProcVarNoInit f__vmt = new ProcVarNoInit();
    new ProcVarNoInit(
      f__cref, "create__fpcvirtualclassmethod__", new Class[]{ Class.class, boolean.class }
    ).fpcDeepCopy(f__vmt);
    return f__vmt.invoke(NoInit);
  }
  
  /**
   * Dispatch target for the one-argument create; f__cref is never read, so the object built is
   * always exactly this class.
   */
  public static TPlCNS_11643_5 create__fpcvirtualclassmethod__(
    Class<?> f__cref
  )
  {
    TPlCNS_11643_5 result = new TPlCNS_11643_5();
    return result;
  }
  
  public static TPlCNS_11643_5 create__fpcvirtualclassmethod__(
    Class<?> f__cref, int Shift
  )
  {
    TPlCNS_11643_5 result = new TPlCNS_11643_5(Shift);
    return result;
  }
  
  public static TPlCNS_11643_5 create__fpcvirtualclassmethod__(
    Class<?> f__cref, boolean NoInit
  )
  {
    TPlCNS_11643_5 result = new TPlCNS_11643_5(NoInit);
    return result;
  }
  
  public static void fpc_init_typed_consts_helper()
  {
  }
  
  private final static class ProcVarNoArgs extends FpcBaseProcVarType
  {
    public ProcVarNoArgs()
    {
    }
    
    public ProcVarNoArgs(Object inst, String methodName, Class[] argTypes)
    {
      super(inst, methodName, argTypes);
    }
    
    public ProcVarNoArgs(TMethod meth)
    {
      super(meth);
    }
    
    public final TPlCNS_11643_5 invoke()
    {
      final TPlCNS_11643_5 temp_result = (TPlCNS_11643_5)invokeObjectFunc(
        new Object[]{  }
      );
      return temp_result;
    }
  }
  
  private final static class ProcVarShift extends FpcBaseProcVarType
  {
    public ProcVarShift()
    {
    }
    
    public ProcVarShift(Object inst, String methodName, Class[] argTypes)
    {
      super(inst, methodName, argTypes);
    }
    
    public ProcVarShift(TMethod meth)
    {
      super(meth);
    }
    
    public final TPlCNS_11643_5 invoke(int Shift)
    {
      final TPlCNS_11643_5 temp_result = (TPlCNS_11643_5)invokeObjectFunc(
        new Object[]{ Shift }
      );
      return temp_result;
    }
  }
  
  private final static class ProcVarNoInit extends FpcBaseProcVarType
  {
    public ProcVarNoInit()
    {
    }
    
    public ProcVarNoInit(Object inst, String methodName, Class[] argTypes)
    {
      super(inst, methodName, argTypes);
    }
    
    public ProcVarNoInit(TMethod meth)
    {
      super(meth);
    }
    
    public final TPlCNS_11643_5 invoke(boolean NoInit)
    {
      final TPlCNS_11643_5 temp_result = (TPlCNS_11643_5)invokeObjectFunc(
        new Object[]{ NoInit }
      );
      return temp_result;
    }
  }
}
