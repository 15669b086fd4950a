/*
 * Supplies the fixed alias, category and description strings for one charset built on
 * TPlTableCharset, which holds all of its other behaviour. The constructors hand their single
 * argument to the parent unchanged. The static create overloads find the matching
 * create__fpcvirtualclassmethod__ by name on a given class through a proc-var wrapper, invoke it
 * and cast the result. This lets code that holds only a Class value build an instance.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlCP500 extends TPlTableCharset
{
  public String getAliases()
  {
    // All aliases sit in one comma-separated string with no spaces, and the bare number is one of
    // them.
    return "ibm500,ebcdic-cp-be,ebcdic-cp-ch,ibm-500,cp500,csIBM500,500"; 
  }

  public String getCategory()
  {
    return "Central European"; 
  }

  public String getDescription()
  {
    return "EBCDIC International (IBM-500)"; 
  }

  public TPlCP500()
  {
    super();
  }

  /**
   * Shift goes to the parent untouched, so its meaning is fixed there.
   */
  public TPlCP500(int Shift)
  {
    super(Shift);
  }

  public TPlCP500(boolean NoInit)
  {
    super(NoInit);
  }

  /**
   * Both serialization checks defer to the parent's method of the same name and add no rule of
   * their own here.
   */
  protected static boolean allowSerializationData(Class<?> c)
  {
    return TPlTableCharset.allowSerializationData(c);
  }

  protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<?> c)
  {
    return TPlTableCharset.allowSerializationData__fpcvirtualclassmethod__(c);
  }

  // Dispatches through the proc var to create__fpcvirtualclassmethod__, resolved by name on the given class.
  public static TPlCP500 create(Class<?> c)
  {
    CreateNoArgProc pv = new CreateNoArgProc();
    new CreateNoArgProc(c,"create__fpcvirtualclassmethod__",new Class[] {Class.class}).fpcDeepCopy(pv);
    return pv.invoke();
  }

  /**
   * The parameter list (Class, int) picks the Shift overload, and Shift is boxed to an Integer for
   * the reflective call.
   */
  public static TPlCP500 create(Class<?> c, int Shift)
  {
    CreateIntProc pv = new CreateIntProc();
    new CreateIntProc(c,"create__fpcvirtualclassmethod__",new Class[] {Class.class, int.class}).fpcDeepCopy(pv);
    return pv.invoke(Shift);
  }

  public static TPlCP500 create(Class<?> c, boolean NoInit)
  {
    CreateBoolProc pv = new CreateBoolProc();
    new CreateBoolProc(c,"create__fpcvirtualclassmethod__",new Class[] {Class.class, boolean.class}).fpcDeepCopy(pv);
    return pv.invoke(NoInit);
  }

  /**
   * Returns a new TPlCP500 from the matching constructor, whatever class is passed in.
   */
  public static TPlCP500 create__fpcvirtualclassmethod__(Class<?> c)
  {
    TPlCP500 result = new TPlCP500();
    return result;
  }

  public static TPlCP500 create__fpcvirtualclassmethod__(Class<?> c, int Shift)
  {
    TPlCP500 result = new TPlCP500(Shift);
    return result;
  }

  public static TPlCP500 create__fpcvirtualclassmethod__(Class<?> c, boolean NoInit)
  {
    TPlCP500 result = new TPlCP500(NoInit);
    return result;
  }

  /**
   * Runs once when the class is initialised, before any create call; the helper has an empty body.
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
     * The reflective result is cast to TPlCP500, so a resolved method that returns another type
     * ends in a ClassCastException.
     */
    public final TPlCP500 invoke()
    {
      TPlCP500 result = (TPlCP500)invokeObjectFunc(new Object[] {});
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

    public final TPlCP500 invoke(int Shift)
    {
      TPlCP500 result = (TPlCP500)invokeObjectFunc(new Object[] {Shift});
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

    public final TPlCP500 invoke(boolean NoInit)
    {
      TPlCP500 result = (TPlCP500)invokeObjectFunc(new Object[] {NoInit});
      return result;
    }

  }

}
