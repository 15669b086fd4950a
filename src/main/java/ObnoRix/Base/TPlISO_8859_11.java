/*
 * Describes the Thai single-byte character set as a TPlASCII subclass that supplies only naming
 * data: one alias, a category and a description. Instances are made through static create
 * overloads. These route through a procedure-variable wrapper bound to the given class and the
 * method name create__fpcvirtualclassmethod__. The overloads of that name construct the object
 * with whichever argument was given, passing it straight to TPlASCII.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlISO_8859_11 extends TPlASCII
{
  public String getAliases()
  {
    // A single name with no comma, so a caller splitting the list on ',' gets exactly one entry.
    return "iso-8859-11";
  }
  public String getCategory()
  {
    return "South-West Asian";
  }
  public String getDescription()
  {
    return "Thai (ISO-8859-11/TIS-620)";
  }
  public TPlISO_8859_11() {
    super();
  }
  /**
   * Shift goes to the TPlASCII constructor as is; nothing here reads or stores it.
   */
  public TPlISO_8859_11(int Shift) {
    super(Shift);
  }
  public TPlISO_8859_11(boolean NoInit) {
    super(NoInit);
  }
  /**
   * Static, so it hides the TPlASCII method instead of overriding it and returns the parent's
   * result for c.
   */
  protected static boolean allowSerializationData(Class<?> c) {
    return TPlASCII.allowSerializationData(c);
  }
  protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<?> c) {
    return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(c);
  }
  public static TPlISO_8859_11 create(Class<?> c) {
    CreateNoArgProcVar pv = new CreateNoArgProcVar();
    // A fresh wrapper bound to c, the name and the parameter types is deep-copied into the empty
    // pv before pv is invoked. The cast in invoke raises ClassCastException unless the result is a
    // TPlISO_8859_11.
    new CreateNoArgProcVar(c, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class}).fpcDeepCopy(pv);
    return pv.invoke();
  }
  public static TPlISO_8859_11 create(Class<?> c, int Shift) {
    CreateIntProcVar pv = new CreateIntProcVar();
    new CreateIntProcVar(c, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class, int.class}).fpcDeepCopy(pv);
    return pv.invoke(Shift);
  }
  public static TPlISO_8859_11 create(Class<?> c, boolean NoInit) {
    CreateBoolProcVar pv = new CreateBoolProcVar();
    new CreateBoolProcVar(c, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class, boolean.class}).fpcDeepCopy(pv);
    return pv.invoke(NoInit);
  }
  /**
   * The class argument is not used: the result is always a new TPlISO_8859_11 from the no-argument
   * constructor.
   */
  public static TPlISO_8859_11 create__fpcvirtualclassmethod__(Class<?> c) {
    TPlISO_8859_11 result = new TPlISO_8859_11();
    return result;
  }
  public static TPlISO_8859_11 create__fpcvirtualclassmethod__(Class<?> c, int Shift) {
    TPlISO_8859_11 result = new TPlISO_8859_11(Shift);
    return result;
  }
  public static TPlISO_8859_11 create__fpcvirtualclassmethod__(Class<?> c, boolean NoInit) {
    TPlISO_8859_11 result = new TPlISO_8859_11(NoInit);
    return result;
  }
  /**
   * Has an empty body, so running it from the static block at class load does nothing.
   */
  public static void fpc_init_typed_consts_helper() {
  }
  private static final class CreateNoArgProcVar extends FpcBaseProcVarType
  {
    public CreateNoArgProcVar()
    {
            super();
    }
    public CreateNoArgProcVar(Object inst, String methodName, Class<?>[] argTypes)
    {
      super(inst, methodName, argTypes);
    }
    public CreateNoArgProcVar(TMethod meth)
    {
      super(meth);
    }
    public final TPlISO_8859_11 invoke()
    {
      TPlISO_8859_11 result = (TPlISO_8859_11) invokeObjectFunc(new Object[0]);
      return result;
    }
  }
  private static final class CreateIntProcVar extends FpcBaseProcVarType
  {
    public CreateIntProcVar()
    {
            super();
    }
    public CreateIntProcVar(Object inst, String methodName, Class<?>[] argTypes)
    {
      super(inst, methodName, argTypes);
    }
    public CreateIntProcVar(TMethod meth)
    {
      super(meth);
    }
    public final TPlISO_8859_11 invoke(int Shift)
    {
      // The int is boxed to an Integer in a one-element array, and the boolean wrapper below boxes
      // NoInit the same way.
      TPlISO_8859_11 result = (TPlISO_8859_11) invokeObjectFunc(new Object[]{Shift});
      return result;
    }
  }
  private static final class CreateBoolProcVar extends FpcBaseProcVarType
  {
    public CreateBoolProcVar()
    {
            super();
    }
    public CreateBoolProcVar(Object inst, String methodName, Class<?>[] argTypes)
    {
      super(inst, methodName, argTypes);
    }
    public CreateBoolProcVar(TMethod meth)
    {
      super(meth);
    }
    public final TPlISO_8859_11 invoke(boolean NoInit)
    {
      TPlISO_8859_11 result = (TPlISO_8859_11) invokeObjectFunc(new Object[]{NoInit});
      return result;
    }
  }
  static {
                                  fpc_init_typed_consts_helper();
  }
}
