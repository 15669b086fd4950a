/*
 * Identifies one charset derived from TPlASCII by returning constant alias, category and
 * description strings, while encoding work stays in the parent. Each constructor forwards its
 * argument unchanged. The static create overloads resolve create__fpcvirtualclassmethod__ on the
 * supplied class through a proc-var wrapper matched by name and parameter types, invoke it, and
 * cast the result back to TPlCP775. A Class value is therefore enough to obtain an instance.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlCP775 extends TPlASCII
{
  public String getAliases()
  {
    // Every alias lives in one comma-separated string without spaces, and the numeric form is one
    // of them.
    return "ibm775,ibm-775,cp775,csPC775Baltic,775"; 
  }

  public String getCategory()
  {
    return "Central European"; 
  }

  public String getDescription()
  {
    return "Baltic (IBM-775)"; 
  }

  public TPlCP775()
  {
    super();
  }

  /**
   * Shift reaches the parent unchanged, and the parent decides what it does.
   */
  public TPlCP775(int Shift)
  {
    super(Shift);
  }

  public TPlCP775(boolean NoInit)
  {
    super(NoInit);
  }

  protected static boolean allowSerializationData(Class<?> c)
  {
    return TPlASCII.allowSerializationData(c);
  }

  /**
   * Both serialization checks answer exactly as TPlASCII does for the same class.
   */
  protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<?> c)
  {
    return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(c);
  }

  // Dispatches through the proc var to create__fpcvirtualclassmethod__, resolved by name on the given class.
  public static TPlCP775 create(Class<?> c)
  {
    CreateNoArgProc pv = new CreateNoArgProc();
    new CreateNoArgProc(c,"create__fpcvirtualclassmethod__",new Class[] {Class.class}).fpcDeepCopy(pv);
    return pv.invoke();
  }

  /**
   * This mirrors the no-argument create; the (Class, int) list picks the Shift overload.
   */
  public static TPlCP775 create(Class<?> c, int Shift)
  {
    CreateIntProc pv = new CreateIntProc();
    new CreateIntProc(c,"create__fpcvirtualclassmethod__",new Class[] {Class.class, int.class}).fpcDeepCopy(pv);
    return pv.invoke(Shift);
  }

  public static TPlCP775 create(Class<?> c, boolean NoInit)
  {
    CreateBoolProc pv = new CreateBoolProc();
    new CreateBoolProc(c,"create__fpcvirtualclassmethod__",new Class[] {Class.class, boolean.class}).fpcDeepCopy(pv);
    return pv.invoke(NoInit);
  }

  /**
   * Always yields a new TPlCP775 from the no-argument constructor, regardless of the class passed.
   */
  public static TPlCP775 create__fpcvirtualclassmethod__(Class<?> c)
  {
    TPlCP775 result = new TPlCP775();
    return result;
  }

  public static TPlCP775 create__fpcvirtualclassmethod__(Class<?> c, int Shift)
  {
    TPlCP775 result = new TPlCP775(Shift);
    return result;
  }

  public static TPlCP775 create__fpcvirtualclassmethod__(Class<?> c, boolean NoInit)
  {
    TPlCP775 result = new TPlCP775(NoInit);
    return result;
  }

  /**
   * Static initialisation calls the helper exactly once, and the helper has no statements.
   */
  static 
  {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  private static final class CreateNoArgProc extends FpcBaseProcVarType 
  {
    public CreateNoArgProc()
    {
    }

    public CreateNoArgProc(Object inst, String methodName, Class[] argTypes)
    {
      super(inst,methodName,argTypes);
    }

    public CreateNoArgProc(TMethod meth)
    {
      super(meth);
    }

    public final TPlCP775 invoke()
    {
      TPlCP775 result = (TPlCP775)invokeObjectFunc(new Object[] {});
      return result;
    }

  }

  /**
   * Wraps the Shift overload; invoke boxes Shift to an Integer before the reflective call.
   */
  private static final class CreateIntProc extends FpcBaseProcVarType 
  {
    public CreateIntProc()
    {
    }

    public CreateIntProc(Object inst, String methodName, Class[] argTypes)
    {
      super(inst,methodName,argTypes);
    }

    public CreateIntProc(TMethod meth)
    {
      super(meth);
    }

    public final TPlCP775 invoke(int Shift)
    {
      TPlCP775 result = (TPlCP775)invokeObjectFunc(new Object[] {Shift});
      return result;
    }

  }

  /**
   * Wraps the NoInit overload; invoke boxes NoInit to a Boolean and casts the reflective result,
   * throwing a ClassCastException if it is not a TPlCP775.
   */
  private static final class CreateBoolProc extends FpcBaseProcVarType 
  {
    public CreateBoolProc()
    {
    }

    public CreateBoolProc(Object inst, String methodName, Class[] argTypes)
    {
      super(inst,methodName,argTypes);
    }

    public CreateBoolProc(TMethod meth)
    {
      super(meth);
    }

    public final TPlCP775 invoke(boolean NoInit)
    {
      TPlCP775 result = (TPlCP775)invokeObjectFunc(new Object[] {NoInit});
      return result;
    }

  }

}
