/*
 * Gives one charset on top of TPlASCII its alias list, category and description as fixed strings,
 * and leaves all encoding behaviour to the parent. The constructors pass Shift or NoInit straight
 * up. The static create overloads bind a proc-var wrapper to create__fpcvirtualclassmethod__ on a
 * given class by name and signature, call it, and cast the answer to TPlCP737. This lets callers
 * build the charset from a Class value alone.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlCP737 extends TPlASCII
{
  public String getAliases()
  {
    // The aliases form one comma-separated string with no spaces, ending in the bare number.
    return "ibm737,ibm-737,cp737,737"; 
  }

  public String getCategory()
  {
    return "South European"; 
  }

  public String getDescription()
  {
    return "Greek (IBM-737)"; 
  }

  /**
   * The constructors only forward, so the parent interprets Shift and NoInit.
   */
  public TPlCP737()
  {
    super();
  }

  public TPlCP737(int Shift)
  {
    super(Shift);
  }

  public TPlCP737(boolean NoInit)
  {
    super(NoInit);
  }

  /**
   * Both variants take serialization permission straight from TPlASCII.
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
  public static TPlCP737 create(Class<?> c)
  {
    CreateNoArgProc pv = new CreateNoArgProc();
    new CreateNoArgProc(c,"create__fpcvirtualclassmethod__",new Class[] {Class.class}).fpcDeepCopy(pv);
    return pv.invoke();
  }

  public static TPlCP737 create(Class<?> c, int Shift)
  {
    CreateIntProc pv = new CreateIntProc();
    new CreateIntProc(c,"create__fpcvirtualclassmethod__",new Class[] {Class.class, int.class}).fpcDeepCopy(pv);
    return pv.invoke(Shift);
  }

  /**
   * The (Class, boolean) list selects the NoInit overload, and NoInit is boxed to a Boolean inside
   * the call's argument array.
   */
  public static TPlCP737 create(Class<?> c, boolean NoInit)
  {
    CreateBoolProc pv = new CreateBoolProc();
    new CreateBoolProc(c,"create__fpcvirtualclassmethod__",new Class[] {Class.class, boolean.class}).fpcDeepCopy(pv);
    return pv.invoke(NoInit);
  }

  public static TPlCP737 create__fpcvirtualclassmethod__(Class<?> c)
  {
    TPlCP737 result = new TPlCP737();
    return result;
  }

  public static TPlCP737 create__fpcvirtualclassmethod__(Class<?> c, int Shift)
  {
    TPlCP737 result = new TPlCP737(Shift);
    return result;
  }

  /**
   * Like the other two overloads, this builds a fresh TPlCP737 with the constructor that takes the
   * same trailing argument.
   */
  public static TPlCP737 create__fpcvirtualclassmethod__(Class<?> c, boolean NoInit)
  {
    TPlCP737 result = new TPlCP737(NoInit);
    return result;
  }

  /**
   * Class initialisation calls the helper once; its body is empty, so loading this class sets no
   * constants.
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

    public final TPlCP737 invoke()
    {
      TPlCP737 result = (TPlCP737)invokeObjectFunc(new Object[] {});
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

    /**
     * Shift is boxed into a one-element Object array, and the cast below throws a
     * ClassCastException if the bound method returns something other than a TPlCP737.
     */
    public final TPlCP737 invoke(int Shift)
    {
      TPlCP737 result = (TPlCP737)invokeObjectFunc(new Object[] {Shift});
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

    public final TPlCP737 invoke(boolean NoInit)
    {
      TPlCP737 result = (TPlCP737)invokeObjectFunc(new Object[] {NoInit});
      return result;
    }

  }

}
