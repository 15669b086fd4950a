/*
 * Names one charset over TPlASCII through constant alias, category and description strings, while
 * conversion stays with the parent class. The constructors forward Shift or NoInit without change.
 * The static create overloads let a caller that holds only a Class value obtain an instance. A
 * proc-var wrapper is bound by name and parameter types to create__fpcvirtualclassmethod__ on that
 * class, invoked, and its result cast to TPlCP850.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlCP850 extends TPlASCII
{
  public String getAliases()
  {
    // A single comma-separated list without spaces; here the bare number comes before the last
    // named alias.
    return "ibm850,ibm-850,cp850,850,csPC850Multilingual"; 
  }

  public String getCategory()
  {
    return "Western European"; 
  }

  public String getDescription()
  {
    return "Western European (IBM-850)"; 
  }

  public TPlCP850()
  {
    super();
  }

  public TPlCP850(int Shift)
  {
    super(Shift);
  }

  /**
   * NoInit is passed to the parent unchanged, and the parent decides what it skips.
   */
  public TPlCP850(boolean NoInit)
  {
    super(NoInit);
  }

  /**
   * Defers to TPlASCII, so both variants give the same answer the parent gives for c.
   */
  protected static boolean allowSerializationData(Class<?> c)
  {
    return TPlASCII.allowSerializationData(c);
  }

  protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<?> c)
  {
    return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(c);
  }

  // Dispatches through the proc var to create__fpcvirtualclassmethod__, resolved by name on the given class.
  public static TPlCP850 create(Class<?> c)
  {
    CreateNoArgProc pv = new CreateNoArgProc();
    // A proc var bound to class c, the method name and the parameter list (Class) hands its
    // binding to pv through fpcDeepCopy, and pv then makes the call.
    new CreateNoArgProc(c,"create__fpcvirtualclassmethod__",new Class[] {Class.class}).fpcDeepCopy(pv);
    return pv.invoke();
  }

  public static TPlCP850 create(Class<?> c, int Shift)
  {
    CreateIntProc pv = new CreateIntProc();
    new CreateIntProc(c,"create__fpcvirtualclassmethod__",new Class[] {Class.class, int.class}).fpcDeepCopy(pv);
    return pv.invoke(Shift);
  }

  public static TPlCP850 create(Class<?> c, boolean NoInit)
  {
    CreateBoolProc pv = new CreateBoolProc();
    new CreateBoolProc(c,"create__fpcvirtualclassmethod__",new Class[] {Class.class, boolean.class}).fpcDeepCopy(pv);
    return pv.invoke(NoInit);
  }

  public static TPlCP850 create__fpcvirtualclassmethod__(Class<?> c)
  {
    TPlCP850 result = new TPlCP850();
    return result;
  }

  /**
   * Builds a new TPlCP850 through the Shift constructor, no matter which class is passed.
   */
  public static TPlCP850 create__fpcvirtualclassmethod__(Class<?> c, int Shift)
  {
    TPlCP850 result = new TPlCP850(Shift);
    return result;
  }

  public static TPlCP850 create__fpcvirtualclassmethod__(Class<?> c, boolean NoInit)
  {
    TPlCP850 result = new TPlCP850(NoInit);
    return result;
  }

  /**
   * Runs the helper once when the class is initialised; the helper's body is empty.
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

    /**
     * invoke passes an empty argument array and casts the result, so a bound method that returns
     * anything but a TPlCP850 raises a ClassCastException.
     */
    public final TPlCP850 invoke()
    {
      TPlCP850 result = (TPlCP850)invokeObjectFunc(new Object[] {});
      return result;
    }

  }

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

    public final TPlCP850 invoke(int Shift)
    {
      TPlCP850 result = (TPlCP850)invokeObjectFunc(new Object[] {Shift});
      return result;
    }

  }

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

    public final TPlCP850 invoke(boolean NoInit)
    {
      TPlCP850 result = (TPlCP850)invokeObjectFunc(new Object[] {NoInit});
      return result;
    }

  }

}
