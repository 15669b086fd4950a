/*
 * Describes the Baltic single-byte character set as a TPlASCII subclass. It overrides three
 * getters with naming data (five aliases, a category and a description) and leaves everything else
 * to the parent. Each static create overload binds a procedure-variable wrapper to the given class
 * and the name create__fpcvirtualclassmethod__, copies it into an empty wrapper and invokes the
 * copy. The same-named overloads then call a constructor that forwards its argument to TPlASCII.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlISO_8859_13 extends TPlASCII
{
  public String getAliases()
  {
    // Five names joined with commas and no spaces; the first, iso-8859-13, leads the list.
    return "iso-8859-13"
    + ',' + "iso_8859-13:1998"
    + ',' + "iso_8859-13"
    + ',' + "latin7"
    + ',' + "l7";
  }
  public String getCategory()
  {
    // Reports the same category string as the ISO-8859-10 class, so grouping by category puts both
    // under Central European.
    return "Central European";
  }
  public String getDescription()
  {
    return "Baltic (ISO-8859-13)";
  }
  public TPlISO_8859_13() {
    super();
  }
  public TPlISO_8859_13(int Shift) {
    super(Shift);
  }
  /**
   * NoInit reaches the TPlASCII constructor unchanged, as Shift does above.
   */
  public TPlISO_8859_13(boolean NoInit) {
    super(NoInit);
  }
  protected static boolean allowSerializationData(Class<?> c) {
    return TPlASCII.allowSerializationData(c);
  }
  /**
   * Returns whatever TPlASCII reports for c, adding no rule of its own.
   */
  protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<?> c) {
    return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(c);
  }
  public static TPlISO_8859_13 create(Class<?> c) {
    CreateNoArgProcVar pv = new CreateNoArgProcVar();
    new CreateNoArgProcVar(c, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class}).fpcDeepCopy(pv);
    return pv.invoke();
  }
  public static TPlISO_8859_13 create(Class<?> c, int Shift) {
    CreateIntProcVar pv = new CreateIntProcVar();
    // The parameter types listed here are Class and int, and they go with the name and c into the
    // wrapper that is deep-copied into pv. A result of any other type than TPlISO_8859_13 makes
    // the cast in invoke throw ClassCastException.
    new CreateIntProcVar(c, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class, int.class}).fpcDeepCopy(pv);
    return pv.invoke(Shift);
  }
  public static TPlISO_8859_13 create(Class<?> c, boolean NoInit) {
    CreateBoolProcVar pv = new CreateBoolProcVar();
    new CreateBoolProcVar(c, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class, boolean.class}).fpcDeepCopy(pv);
    return pv.invoke(NoInit);
  }
  public static TPlISO_8859_13 create__fpcvirtualclassmethod__(Class<?> c) {
    TPlISO_8859_13 result = new TPlISO_8859_13();
    return result;
  }
  public static TPlISO_8859_13 create__fpcvirtualclassmethod__(Class<?> c, int Shift) {
    TPlISO_8859_13 result = new TPlISO_8859_13(Shift);
    return result;
  }
  /**
   * Ignores c and passes NoInit to the constructor, so the result is always exactly a
   * TPlISO_8859_13.
   */
  public static TPlISO_8859_13 create__fpcvirtualclassmethod__(Class<?> c, boolean NoInit) {
    TPlISO_8859_13 result = new TPlISO_8859_13(NoInit);
    return result;
  }
  /**
   * Empty, so the static initializer's call to it has no effect.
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
    public final TPlISO_8859_13 invoke()
    {
      TPlISO_8859_13 result = (TPlISO_8859_13) invokeObjectFunc(new Object[0]);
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
    public final TPlISO_8859_13 invoke(int Shift)
    {
      TPlISO_8859_13 result = (TPlISO_8859_13) invokeObjectFunc(new Object[]{Shift});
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
    public final TPlISO_8859_13 invoke(boolean NoInit)
    {
      TPlISO_8859_13 result = (TPlISO_8859_13) invokeObjectFunc(new Object[]{NoInit});
      return result;
    }
  }
  static {
                                  fpc_init_typed_consts_helper();
  }
}
