/*
 * Gives the ISO-8859-2 character set its alias list, category and description as overrides of
 * TPlASCII, inheriting everything else. Callers either use a constructor directly or call a static
 * create overload with a Class. Each create overload binds a private typed ProcVar to that class's
 * create__fpcvirtualclassmethod__ by name and signature, then invokes it. The class method of the
 * same arity constructs this class, and the ProcVar casts the untyped result back.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

@SuppressWarnings("WeakerAccess")
public class TPlISO_8859_2 extends TPlASCII {

  static {
    // Triggered once at class initialization; the called helper is empty.
    fpc_init_typed_consts_helper();
  }

  public TPlISO_8859_2() {

  }

  /**
   * Shift goes straight to TPlASCII; this class keeps no state of its own to set.
   */
  public TPlISO_8859_2(int Shift) {
    super(Shift);
  }

  public TPlISO_8859_2(boolean ANoInit) {
    super(ANoInit);
  }


  @Override
  public String getAliases() {
    // Nine comma-separated names with no spaces, including both "l2" and "latin2" as separate
    // entries.
    return "iso-8859-2,csISOLatin2,iso_8859-2,iso_8859-2:1987,iso8859-2,iso-ir-101,l2,latin2,28592";
  }

  @Override
  public String getCategory() {
    return "Central European";
  }

  @Override
  public String getDescription() {
    return "Central European (ISO-8859-2)";
  }


  protected static boolean allowSerializationData(Class<?> AClass) {
    return TPlASCII.allowSerializationData(AClass);
  }

  protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<?> AClass) {
    return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(AClass);
  }

  // Resolves the virtual class constructor by name on the given class and invokes it.
  public static TPlISO_8859_2 create(Class<?> AClass) {
    ProcVarNoArgs procVar = new ProcVarNoArgs();
    // A second holder is bound to the named method and deep-copied into procVar, whose invoke then
    // makes the call; a typo in the method-name string fails only at run time.
    new ProcVarNoArgs(AClass, "create__fpcvirtualclassmethod__", Class.class).fpcDeepCopy(procVar);
    return procVar.invoke();
  }

  public static TPlISO_8859_2 create(Class<?> AClass, int Shift) {
    ProcVarShift procVar = new ProcVarShift();
    new ProcVarShift(AClass, "create__fpcvirtualclassmethod__", Class.class, int.class).fpcDeepCopy(procVar);
    return procVar.invoke(Shift);
  }

  public static TPlISO_8859_2 create(Class<?> AClass, boolean ANoInit) {
    ProcVarNoInit procVar = new ProcVarNoInit();
    new ProcVarNoInit(AClass, "create__fpcvirtualclassmethod__", Class.class, boolean.class).fpcDeepCopy(procVar);
    return procVar.invoke(ANoInit);
  }

  public static TPlISO_8859_2 create__fpcvirtualclassmethod__(Class<?> AClass) {
    TPlISO_8859_2 result = new TPlISO_8859_2();
    return result;
  }

  /**
   * AClass is not used; only Shift reaches the new instance.
   */
  public static TPlISO_8859_2 create__fpcvirtualclassmethod__(Class<?> AClass, int Shift) {
    TPlISO_8859_2 result = new TPlISO_8859_2(Shift);
    return result;
  }

  public static TPlISO_8859_2 create__fpcvirtualclassmethod__(Class<?> AClass, boolean ANoInit) {
    TPlISO_8859_2 result = new TPlISO_8859_2(ANoInit);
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

    public final TPlISO_8859_2 invoke() {
      TPlISO_8859_2 result = (TPlISO_8859_2) invokeObjectFunc(new Object[0]);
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

    public final TPlISO_8859_2 invoke(int Shift) {
      TPlISO_8859_2 result = (TPlISO_8859_2) invokeObjectFunc(new Object[]{Shift});
      return result;
    }
  }

  /**
   * Holder for the (Class, boolean) target; the boolean parameter type is what separates it from
   * the int overload of the same name.
   */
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

    public final TPlISO_8859_2 invoke(boolean ANoInit) {
      TPlISO_8859_2 result = (TPlISO_8859_2) invokeObjectFunc(new Object[]{ANoInit});
      return result;
    }
  }
}
