/*
 * Supplies the name data for the ISO-8859-15 character set on top of TPlASCII: an alias list, a
 * category and a description, with all other behaviour inherited. Instances are made by the three
 * constructors or by the static create overloads. Each create overload binds a private ProcVar
 * helper by name to a create__fpcvirtualclassmethod__ method of the given class and calls it. That
 * method builds this class with the matching constructor, and the helper casts the result back to
 * this type.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

@SuppressWarnings("WeakerAccess")
public class TPlISO_8859_15 extends TPlASCII {

  static {
    // Runs once when the class is initialized; the helper has an empty body, so nothing is set up.
    fpc_init_typed_consts_helper();
  }

  public TPlISO_8859_15() {

  }

  public TPlISO_8859_15(int Shift) {
    super(Shift);
  }

  public TPlISO_8859_15(boolean ANoInit) {
    super(ANoInit);
  }


  @Override
  public String getAliases() {
    // One comma-separated string with no spaces; splitting on commas gives six names, with both
    // "latin9" and "Latin-9" kept as separate entries.
    return "iso-8859-15,iso_8859-15:1998,iso_8859-15,latin9,l9,Latin-9";
  }

  @Override
  public String getCategory() {
    return "Western European";
  }

  @Override
  public String getDescription() {
    return "Western European (ISO-8859-15)";
  }


  protected static boolean allowSerializationData(Class<?> AClass) {
    return TPlASCII.allowSerializationData(AClass);
  }

  protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<?> AClass) {
    return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(AClass);
  }

  // Resolves the virtual class constructor by name on the given class and invokes it.
  public static TPlISO_8859_15 create(Class<?> AClass) {
    // The bound holder is deep-copied into the empty one and invoked through the copy. The target
    // is named by a string literal, so renaming the create__fpcvirtualclassmethod__ overloads
    // breaks this only at run time.
    ProcVarNoArgs procVar = new ProcVarNoArgs();
    new ProcVarNoArgs(AClass, "create__fpcvirtualclassmethod__", Class.class).fpcDeepCopy(procVar);
    return procVar.invoke();
  }

  public static TPlISO_8859_15 create(Class<?> AClass, int Shift) {
    ProcVarShift procVar = new ProcVarShift();
    new ProcVarShift(AClass, "create__fpcvirtualclassmethod__", Class.class, int.class).fpcDeepCopy(procVar);
    return procVar.invoke(Shift);
  }

  public static TPlISO_8859_15 create(Class<?> AClass, boolean ANoInit) {
    ProcVarNoInit procVar = new ProcVarNoInit();
    new ProcVarNoInit(AClass, "create__fpcvirtualclassmethod__", Class.class, boolean.class).fpcDeepCopy(procVar);
    return procVar.invoke(ANoInit);
  }

  /**
   * AClass is never read; the result is always a new TPlISO_8859_15 from the no-argument
   * constructor.
   */
  public static TPlISO_8859_15 create__fpcvirtualclassmethod__(Class<?> AClass) {
    TPlISO_8859_15 result = new TPlISO_8859_15();
    return result;
  }

  public static TPlISO_8859_15 create__fpcvirtualclassmethod__(Class<?> AClass, int Shift) {
    TPlISO_8859_15 result = new TPlISO_8859_15(Shift);
    return result;
  }

  public static TPlISO_8859_15 create__fpcvirtualclassmethod__(Class<?> AClass, boolean ANoInit) {
    TPlISO_8859_15 result = new TPlISO_8859_15(ANoInit);
    return result;
  }

  public static void fpc_init_typed_consts_helper() {
  }

  /**
   * The cast in invoke throws ClassCastException if the bound function returns anything other than
   * this class.
   */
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

    public final TPlISO_8859_15 invoke() {
      TPlISO_8859_15 result = (TPlISO_8859_15) invokeObjectFunc(new Object[0]);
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

    public final TPlISO_8859_15 invoke(int Shift) {
      TPlISO_8859_15 result = (TPlISO_8859_15) invokeObjectFunc(new Object[]{Shift});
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

    public final TPlISO_8859_15 invoke(boolean ANoInit) {
      TPlISO_8859_15 result = (TPlISO_8859_15) invokeObjectFunc(new Object[]{ANoInit});
      return result;
    }
  }
}
