/*
 * Fills in TPlASCII's alias, category and description getters for the ISO-8859-3 character set and
 * adds no fields. Objects come from the constructors, which forward to TPlASCII, or from the
 * static create overloads. Each create overload resolves create__fpcvirtualclassmethod__ on the
 * supplied class through a private ProcVar holder and calls it with the same argument. Those class
 * methods construct this type directly, and each holder's invoke casts the returned Object to it.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

@SuppressWarnings("WeakerAccess")
public class TPlISO_8859_3 extends TPlASCII {

  static {
    // Class initialization calls the helper below, whose empty body leaves nothing to initialize.
    fpc_init_typed_consts_helper();
  }

  public TPlISO_8859_3() {

  }

  public TPlISO_8859_3(int Shift) {
    super(Shift);
  }

  public TPlISO_8859_3(boolean ANoInit) {
    super(ANoInit);
  }


  @Override
  public String getAliases() {
    // Eight comma-separated aliases without spaces; unlike the other entries, "ISO_8859-3" and
    // "ISO_8859-3:1988" are upper case.
    return "iso-8859-3,csISOLatin3,ISO_8859-3,ISO_8859-3:1988,iso-ir-109,l3,latin3,28593";
  }

  @Override
  public String getCategory() {
    // Returns the same category string as TPlISO_8859_16.
    return "South European";
  }

  @Override
  public String getDescription() {
    return "South European (ISO-8859-3)";
  }


  protected static boolean allowSerializationData(Class<?> AClass) {
    return TPlASCII.allowSerializationData(AClass);
  }

  /**
   * Static delegation: the result is TPlASCII's answer for AClass, and this method hides rather
   * than overrides it.
   */
  protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<?> AClass) {
    return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(AClass);
  }

  // Resolves the virtual class constructor by name on the given class and invokes it.
  public static TPlISO_8859_3 create(Class<?> AClass) {
    ProcVarNoArgs procVar = new ProcVarNoArgs();
    new ProcVarNoArgs(AClass, "create__fpcvirtualclassmethod__", Class.class).fpcDeepCopy(procVar);
    return procVar.invoke();
  }

  public static TPlISO_8859_3 create(Class<?> AClass, int Shift) {
    ProcVarShift procVar = new ProcVarShift();
    new ProcVarShift(AClass, "create__fpcvirtualclassmethod__", Class.class, int.class).fpcDeepCopy(procVar);
    return procVar.invoke(Shift);
  }

  public static TPlISO_8859_3 create(Class<?> AClass, boolean ANoInit) {
    ProcVarNoInit procVar = new ProcVarNoInit();
    // The listed parameter types (Class, boolean) pick the ANoInit overload; the ProcVar is copied
    // into procVar and invoked with ANoInit.
    new ProcVarNoInit(AClass, "create__fpcvirtualclassmethod__", Class.class, boolean.class).fpcDeepCopy(procVar);
    return procVar.invoke(ANoInit);
  }

  public static TPlISO_8859_3 create__fpcvirtualclassmethod__(Class<?> AClass) {
    TPlISO_8859_3 result = new TPlISO_8859_3();
    return result;
  }

  public static TPlISO_8859_3 create__fpcvirtualclassmethod__(Class<?> AClass, int Shift) {
    TPlISO_8859_3 result = new TPlISO_8859_3(Shift);
    return result;
  }

  /**
   * AClass is ignored; ANoInit is passed through the constructor to TPlASCII.
   */
  public static TPlISO_8859_3 create__fpcvirtualclassmethod__(Class<?> AClass, boolean ANoInit) {
    TPlISO_8859_3 result = new TPlISO_8859_3(ANoInit);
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

    public final TPlISO_8859_3 invoke() {
      TPlISO_8859_3 result = (TPlISO_8859_3) invokeObjectFunc(new Object[0]);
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

    public final TPlISO_8859_3 invoke(int Shift) {
      TPlISO_8859_3 result = (TPlISO_8859_3) invokeObjectFunc(new Object[]{Shift});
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

    /**
     * ANoInit is autoboxed into the argument array, and the cast throws ClassCastException if the
     * call returns another type.
     */
    public final TPlISO_8859_3 invoke(boolean ANoInit) {
      TPlISO_8859_3 result = (TPlISO_8859_3) invokeObjectFunc(new Object[]{ANoInit});
      return result;
    }
  }
}
