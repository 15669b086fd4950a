/*
 * Describes the Celtic single-byte character set as a TPlASCII subclass with its own aliases,
 * category and description and no other behaviour of its own. The static create overloads never
 * call a constructor directly. Each binds a procedure-variable wrapper to the class argument and
 * the name create__fpcvirtualclassmethod__, deep-copies it into an empty wrapper and invokes the
 * copy. Those named overloads then construct the instance, forwarding any argument to TPlASCII.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlISO_8859_14 extends TPlASCII
{
  public String getAliases()
  {
    // Seven names joined with bare commas, so splitting on ',' yields seven entries starting with
    // iso-8859-14.
    return "iso-8859-14"
    + ',' + "iso_8859-14:1998"
    + ',' + "iso_8859-14"
    + ',' + "latin8"
    + ',' + "l8"
    + ',' + "iso-celtic"
    + ',' + "iso-ir-199";
  }
  public String getCategory()
  {
    // This class is the only one here labelled Western European.
    return "Western European";
  }
  public String getDescription()
  {
    return "Celtic (ISO-8859-14)";
  }
  public TPlISO_8859_14() {
    super();
  }
  /**
   * Shift is forwarded to TPlASCII as is; no field here keeps it.
   */
  public TPlISO_8859_14(int Shift) {
    super(Shift);
  }
  public TPlISO_8859_14(boolean NoInit) {
    super(NoInit);
  }
  /**
   * Static, so this hides the TPlASCII method rather than overriding it and returns the parent's
   * answer for c.
   */
  protected static boolean allowSerializationData(Class<?> c) {
    return TPlASCII.allowSerializationData(c);
  }
  protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<?> c) {
    return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(c);
  }
  public static TPlISO_8859_14 create(Class<?> c) {
    CreateNoArgProcVar pv = new CreateNoArgProcVar();
    new CreateNoArgProcVar(c, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class}).fpcDeepCopy(pv);
    return pv.invoke();
  }
  public static TPlISO_8859_14 create(Class<?> c, int Shift) {
    CreateIntProcVar pv = new CreateIntProcVar();
    new CreateIntProcVar(c, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class, int.class}).fpcDeepCopy(pv);
    return pv.invoke(Shift);
  }
  public static TPlISO_8859_14 create(Class<?> c, boolean NoInit) {
    CreateBoolProcVar pv = new CreateBoolProcVar();
    // Binding the wrapper to c, the name and the Class and boolean parameter types selects the
    // boolean overload. If the call returns something other than a TPlISO_8859_14, the cast in
    // invoke throws ClassCastException.
    new CreateBoolProcVar(c, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class, boolean.class}).fpcDeepCopy(pv);
    return pv.invoke(NoInit);
  }
  public static TPlISO_8859_14 create__fpcvirtualclassmethod__(Class<?> c) {
    TPlISO_8859_14 result = new TPlISO_8859_14();
    return result;
  }
  public static TPlISO_8859_14 create__fpcvirtualclassmethod__(Class<?> c, int Shift) {
    TPlISO_8859_14 result = new TPlISO_8859_14(Shift);
    return result;
  }
  /**
   * c plays no part here: a new TPlISO_8859_14 is built from NoInit alone.
   */
  public static TPlISO_8859_14 create__fpcvirtualclassmethod__(Class<?> c, boolean NoInit) {
    TPlISO_8859_14 result = new TPlISO_8859_14(NoInit);
    return result;
  }
  /**
   * Empty, so the static initializer at the end of the class does nothing when it runs it.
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
    public final TPlISO_8859_14 invoke()
    {
      TPlISO_8859_14 result = (TPlISO_8859_14) invokeObjectFunc(new Object[0]);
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
    public final TPlISO_8859_14 invoke(int Shift)
    {
      // The int is boxed into a one-element array, the only difference from the no-argument
      // wrapper's empty array.
      TPlISO_8859_14 result = (TPlISO_8859_14) invokeObjectFunc(new Object[]{Shift});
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
    public final TPlISO_8859_14 invoke(boolean NoInit)
    {
      TPlISO_8859_14 result = (TPlISO_8859_14) invokeObjectFunc(new Object[]{NoInit});
      return result;
    }
  }
  static {
                                  fpc_init_typed_consts_helper();
  }
}
