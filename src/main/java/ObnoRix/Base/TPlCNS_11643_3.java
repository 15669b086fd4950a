/*
 * A sub-charset whose conversions come entirely from TPlTableCharset; the code here only creates
 * instances. Constructors pass their argument to the parent. The create overloads bind a procedure
 * variable to create__fpcvirtualclassmethod__ by name and parameter types, then invoke it.
 * TPlCNS_11643 stores this class at index 2 of charsetClasses; its decoder uses slot 2 for lead
 * byte 0xA3.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlCNS_11643_3 extends TPlTableCharset
{
  
  static {
    // The typed-constant hook called here has an empty body.
    fpc_init_typed_consts_helper();
  }
  
  
  /**
   * Returns TPlTableCharset's answer for the same cls, with no change.
   */
  protected static boolean allowSerializationData(Class<?> cls)
  {
    return TPlTableCharset.allowSerializationData(cls);
  }
  
  protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<?> cls)
  {
    return TPlTableCharset.allowSerializationData__fpcvirtualclassmethod__(cls);
  }
  
  /**
   * The empty pv is invoked only after pv2.fpcDeepCopy(pv), and pv2 holds the name and the Class
   * parameter type. Reordering these steps would invoke pv before that copy.
   */
  public static TPlCNS_11643_3 create(Class<?> cls)
  {
    TPlCNS_11643_3.CreateNoArgsVar pv = new TPlCNS_11643_3.CreateNoArgsVar();
    TPlCNS_11643_3.CreateNoArgsVar pv2 = new TPlCNS_11643_3.CreateNoArgsVar(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class});
    pv2.fpcDeepCopy(pv);
    return pv.invoke();
  }
  
  public static TPlCNS_11643_3 create(Class<?> cls, int Shift)
  {
    TPlCNS_11643_3.CreateShiftVar pv = new TPlCNS_11643_3.CreateShiftVar();
    // The parameter-type list must match the int Shift overload of create__fpcvirtualclassmethod__
    // exactly, with Integer.TYPE for the primitive int.
    TPlCNS_11643_3.CreateShiftVar pv2 = new TPlCNS_11643_3.CreateShiftVar(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Integer.TYPE});
    pv2.fpcDeepCopy(pv);
    return pv.invoke(Shift);
  }
  
  public static TPlCNS_11643_3 create(Class<?> cls, boolean NoInit)
  {
    TPlCNS_11643_3.CreateNoInitVar pv = new TPlCNS_11643_3.CreateNoInitVar();
    // Boolean.TYPE, not Boolean.class, matches the primitive boolean NoInit parameter.
    TPlCNS_11643_3.CreateNoInitVar pv2 = new TPlCNS_11643_3.CreateNoInitVar(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Boolean.TYPE});
    pv2.fpcDeepCopy(pv);
    return pv.invoke(NoInit);
  }
  
  /**
   * cls plays no part; every overload returns a fresh TPlCNS_11643_3.
   */
  public static TPlCNS_11643_3 create__fpcvirtualclassmethod__(Class<?> cls)
  {
    TPlCNS_11643_3 result = new TPlCNS_11643_3();
    return result;
  }
  
  public static TPlCNS_11643_3 create__fpcvirtualclassmethod__(Class<?> cls, int Shift)
  {
    TPlCNS_11643_3 result = new TPlCNS_11643_3(Shift);
    return result;
  }
  
  public static TPlCNS_11643_3 create__fpcvirtualclassmethod__(Class<?> cls, boolean NoInit)
  {
    TPlCNS_11643_3 result = new TPlCNS_11643_3(NoInit);
    return result;
  }
  
  public static void fpc_init_typed_consts_helper()
  {
  }
  
  private static final class CreateNoArgsVar extends FpcBaseProcVarType
  {
    
    
    public CreateNoArgsVar() {}
    
    public CreateNoArgsVar(Object inst, String methodName, Class[] argTypes)
    {
      super(inst, methodName, argTypes);
    }
    
    public CreateNoArgsVar(TMethod meth)
    {
      super(meth);
    }
    
    
    
    
    public final TPlCNS_11643_3 invoke()
    {
      return (TPlCNS_11643_3)invokeObjectFunc(new Object[0]);
    }
  }
  
  private static final class CreateShiftVar extends FpcBaseProcVarType
  {
    
    
    public CreateShiftVar() {}
    
    public CreateShiftVar(Object inst, String methodName, Class[] argTypes)
    {
      super(inst, methodName, argTypes);
    }
    
    public CreateShiftVar(TMethod meth)
    {
      super(meth);
    }
    
    
    
    
    /**
     * Shift is boxed with Integer.valueOf to fill the one-element argument array.
     */
    public final TPlCNS_11643_3 invoke(int Shift)
    {
      return (TPlCNS_11643_3)invokeObjectFunc(new Object[]{
      Integer.valueOf(Shift)
      });
    }
  }
  
  private static final class CreateNoInitVar extends FpcBaseProcVarType
  {
    
    
    public CreateNoInitVar() {}
    
    public CreateNoInitVar(Object inst, String methodName, Class[] argTypes)
    {
      super(inst, methodName, argTypes);
    }
    
    public CreateNoInitVar(TMethod meth)
    {
      super(meth);
    }
    
    
    
    
    public final TPlCNS_11643_3 invoke(boolean NoInit)
    {
      return (TPlCNS_11643_3)invokeObjectFunc(new Object[]{
      Boolean.valueOf(NoInit)
      });
    }
  }
  
  
  /**
   * Each constructor hands its argument, if any, straight to TPlTableCharset.
   */
  public TPlCNS_11643_3()
  {
    super();
  }
  
  public TPlCNS_11643_3(int Shift)
  {
    super(Shift);
  }
  
  public TPlCNS_11643_3(boolean NoInit)
  {
    super(NoInit);
  }
}
