/*
 * Big-endian UTF-32 charset layered on TPlUTF32. It supplies its own aliases and description, and
 * sets fByteOrderBE when reset or when built with the no-argument constructor. Each code point is
 * passed through SBChSConv.swapLong before the parent's writeChar. The static create methods bind
 * a procedure object by name to the create__fpcvirtualclassmethod__ overload of the given class
 * with matching parameter types, then invoke it; here those overloads just call the matching
 * constructor.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlUTF32BE extends TPlUTF32 {
  @Override
  public String getAliases() {
    String result;
    result = "utf-32BE,utf32BE";
    return result;
  }

  @Override
  public String getDescription() {
    String result;
    result = "Unicode (UTF-32 Big Endian)";
    return result;
  }

  @Override
  public void reset() throws EObnoRixError {
    // The flag is set after the parent reset, so it wins over whatever value the parent reset
    // leaves in that field.
    super.reset();
    fByteOrderBE = true;
  }

  @Override
  public void writeChar(int Char) throws EObnoRixError {
    // Only the swapLong step is added here; the writing itself is left entirely to the parent.
    super.writeChar(SBChSConv.swapLong(Char));
  }

  /**
   * Unlike the no-argument constructor, this one and the Shift constructor do not set fByteOrderBE
   * themselves.
   */
  public TPlUTF32BE(boolean NoInit) {
    super(NoInit);
  }

  public TPlUTF32BE(int Shift) {
    super(Shift);
  }

  public TPlUTF32BE() {
    fByteOrderBE = true;
  }

  protected static boolean allowSerializationData(Class<?> cls) {
    return TPlUTF32.allowSerializationData(cls);
  }

  protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<?> self) {
    return TPlUTF32.allowSerializationData__fpcvirtualclassmethod__(self);
  }

  /**
   * A procedure bound to cls and the one-Class-parameter overload is deep-copied into pv and then
   * invoked; the int and boolean variants do the same with one more argument.
   */
  public static TPlUTF32BE create(Class<?> cls) {
    CreateProc pv = new CreateProc();
    ( ( CreateProc )( new CreateProc(cls, "create__fpcvirtualclassmethod__", new Class[]  { Class.class }) ) ).fpcDeepCopy(pv);
    return pv.invoke();
  }

  public static TPlUTF32BE create(Class<?> cls, int Shift) {
    CreateIntProc pv = new CreateIntProc();
    ( ( CreateIntProc )( new CreateIntProc(cls, "create__fpcvirtualclassmethod__", new Class[]  { Class.class, int.class }) ) ).fpcDeepCopy(pv);
    return pv.invoke(Shift);
  }

  public static TPlUTF32BE create(Class<?> cls, boolean NoInit) {
    CreateBoolProc pv = new CreateBoolProc();
    ( ( CreateBoolProc )( new CreateBoolProc(cls, "create__fpcvirtualclassmethod__", new Class[]  { Class.class, boolean.class }) ) ).fpcDeepCopy(pv);
    return pv.invoke(NoInit);
  }

  public static TPlUTF32BE create__fpcvirtualclassmethod__(Class<?> self) {
    TPlUTF32BE result = new TPlUTF32BE();
    return result;
  }

  public static TPlUTF32BE create__fpcvirtualclassmethod__(Class<?> self, int Shift) {
    TPlUTF32BE result = new TPlUTF32BE(Shift);
    return result;
  }

  public static TPlUTF32BE create__fpcvirtualclassmethod__(Class<?> self, boolean NoInit) {
    TPlUTF32BE result = new TPlUTF32BE(NoInit);
    return result;
  }

  public static void fpc_init_typed_consts_helper() {
  }

  static {
    fpc_init_typed_consts_helper();
  }

  /**
   * invoke passes no arguments to invokeObjectFunc and casts the result, so a bound method
   * returning anything but a TPlUTF32BE fails with a ClassCastException.
   */
  private static final class CreateProc extends FpcBaseProcVarType {
    public CreateProc() {
    }

    public CreateProc(Object inst, String methodName, Class[]  param) {
      super(inst, methodName, param);
    }

    public CreateProc(TMethod meth) {
      super(meth);
    }

    public final TPlUTF32BE invoke() {
      TPlUTF32BE result = ( TPlUTF32BE )( invokeObjectFunc(new Object[0]) );
      return result;
    }
  }

  private static final class CreateBoolProc extends FpcBaseProcVarType {
    public CreateBoolProc() {
    }

    public CreateBoolProc(Object inst, String methodName, Class[]  param) {
      super(inst, methodName, param);
    }

    public CreateBoolProc(TMethod meth) {
      super(meth);
    }

    public final TPlUTF32BE invoke(boolean NoInit) {
      TPlUTF32BE result = ( TPlUTF32BE )( invokeObjectFunc(new Object[]  { Boolean.valueOf(NoInit) }) );
      return result;
    }
  }

  private static final class CreateIntProc extends FpcBaseProcVarType {
    public CreateIntProc() {
    }

    public CreateIntProc(Object inst, String methodName, Class[]  param) {
      super(inst, methodName, param);
    }

    public CreateIntProc(TMethod meth) {
      super(meth);
    }

    public final TPlUTF32BE invoke(int Shift) {
      TPlUTF32BE result = ( TPlUTF32BE )( invokeObjectFunc(new Object[]  { Integer.valueOf(Shift) }) );
      return result;
    }
  }
}
