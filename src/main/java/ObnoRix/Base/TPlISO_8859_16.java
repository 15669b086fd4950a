/*
 * Describes the ISO-8859-16 character set through TPlASCII's alias, category and description
 * getters, and adds no fields of its own. Construction goes either through the constructors, which
 * hand Shift or ANoInit to TPlASCII, or through the static create overloads. Each create builds a
 * private ProcVar holder naming create__fpcvirtualclassmethod__ and its parameter types, copies
 * it, and invokes it with the caller's argument. The named class methods ignore their Class
 * argument and call the matching constructor.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

@SuppressWarnings("WeakerAccess")
public class TPlISO_8859_16 extends TPlASCII {

  static {
    fpc_init_typed_consts_helper();
  }

  /**
   * The empty body relies on the implicit super() call, so the instance starts with TPlASCII's
   * default state.
   */
  public TPlISO_8859_16() {

  }

  public TPlISO_8859_16(int Shift) {
    super(Shift);
  }

  public TPlISO_8859_16(boolean ANoInit) {
    super(ANoInit);
  }


  @Override
  public String getAliases() {
    // Six aliases in one comma-separated string with no spaces, so "latin10" and "l10" come out as
    // separate entries when split.
    return "iso-8859-16,iso_8859-16:2001,iso_8859-16,latin10,l10,iso-ir-226";
  }

  @Override
  public String getCategory() {
    // Shares this category string with TPlISO_8859_3, while the description names Romanian.
    return "South European";
  }

  @Override
  public String getDescription() {
    return "Romanian (ISO-8859-16)";
  }


  /**
   * Static, so this hides the TPlASCII method rather than overriding it, and simply returns
   * TPlASCII's answer for AClass.
   */
  protected static boolean allowSerializationData(Class<?> AClass) {
    return TPlASCII.allowSerializationData(AClass);
  }

  protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<?> AClass) {
    return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(AClass);
  }

  // Resolves the virtual class constructor by name on the given class and invokes it.
  public static TPlISO_8859_16 create(Class<?> AClass) {
    ProcVarNoArgs procVar = new ProcVarNoArgs();
    new ProcVarNoArgs(AClass, "create__fpcvirtualclassmethod__", Class.class).fpcDeepCopy(procVar);
    return procVar.invoke();
  }

  public static TPlISO_8859_16 create(Class<?> AClass, int Shift) {
    ProcVarShift procVar = new ProcVarShift();
    // Class.class and int.class select the (Class, int) overload by signature; Shift itself is
    // only supplied when invoke runs.
    new ProcVarShift(AClass, "create__fpcvirtualclassmethod__", Class.class, int.class).fpcDeepCopy(procVar);
    return procVar.invoke(Shift);
  }

  public static TPlISO_8859_16 create(Class<?> AClass, boolean ANoInit) {
    ProcVarNoInit procVar = new ProcVarNoInit();
    new ProcVarNoInit(AClass, "create__fpcvirtualclassmethod__", Class.class, boolean.class).fpcDeepCopy(procVar);
    return procVar.invoke(ANoInit);
  }

  public static TPlISO_8859_16 create__fpcvirtualclassmethod__(Class<?> AClass) {
    TPlISO_8859_16 result = new TPlISO_8859_16();
    return result;
  }

  public static TPlISO_8859_16 create__fpcvirtualclassmethod__(Class<?> AClass, int Shift) {
    TPlISO_8859_16 result = new TPlISO_8859_16(Shift);
    return result;
  }

  public static TPlISO_8859_16 create__fpcvirtualclassmethod__(Class<?> AClass, boolean ANoInit) {
    TPlISO_8859_16 result = new TPlISO_8859_16(ANoInit);
    return result;
  }

  public static void fpc_init_typed_consts_helper() {
  }

  private static final class ProcVarNoArgs extends FpcBaseProcVarType {
    public ProcVarNoArgs() {
      super();
    }

    public ProcVarNoArgs(Object AInstance, String AMethodName, Class... args) {
      super(AInstance, AMethodName, args);
    }

    public ProcVarNoArgs(TMethod AMethod) {
      super(AMethod);
    }

    public final TPlISO_8859_16 invoke() {
      TPlISO_8859_16 result = (TPlISO_8859_16) invokeObjectFunc(new Object[0]);
      return result;
    }
  }

  private static final class ProcVarShift extends FpcBaseProcVarType {
    public ProcVarShift() {
      super();
    }

    public ProcVarShift(Object AInstance, String AMethodName, Class... args) {
      super(AInstance, AMethodName, args);
    }

    public ProcVarShift(TMethod AMethod) {
      super(AMethod);
    }

    /**
     * Shift is autoboxed into a one-element Object array before the untyped call.
     */
    public final TPlISO_8859_16 invoke(int Shift) {
      TPlISO_8859_16 result = (TPlISO_8859_16) invokeObjectFunc(new Object[]{Shift});
      return result;
    }
  }

  private static final class ProcVarNoInit extends FpcBaseProcVarType {
    public ProcVarNoInit() {
      super();
    }

    public ProcVarNoInit(Object AInstance, String AMethodName, Class... args) {
      super(AInstance, AMethodName, args);
    }

    public ProcVarNoInit(TMethod AMethod) {
      super(AMethod);
    }

    public final TPlISO_8859_16 invoke(boolean ANoInit) {
      TPlISO_8859_16 result = (TPlISO_8859_16) invokeObjectFunc(new Object[]{ANoInit});
      return result;
    }
  }
}
