/*
 * Holds a callable target that receives a byte buffer, a size and a parameter object, and returns
 * a boolean.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

@SuppressWarnings("all")
public final class TSBZLibOutputFunc extends FpcBaseProcVarType {
  public static interface Callback {
    public boolean tsbzLibOutputFuncCallback(byte[] Buffer, int Size, TObject Param);
  }

  public TSBZLibOutputFunc() {
    super();
  }

  public TSBZLibOutputFunc(TSBZLibOutputFunc.Callback intf)
  throws ClassNotFoundException {
    // "[B" resolves to the Class for byte[], so the constructor declares ClassNotFoundException.
    super(intf, "tsbzLibOutputFuncCallback", new Class[] {Class.forName("[B"), int.class, TObject.class});
  }

  public TSBZLibOutputFunc(Object inst, String methodName, Class[] argTypes) {
    super(inst, methodName, argTypes);
  }

  public TSBZLibOutputFunc(TMethod meth) {
    super(meth);
  }

  public final boolean invoke(byte[] Buffer, int Size, TObject Param) {
    // Buffer is passed as the same array reference, with Size as a separate count, and the
    // target's answer is unboxed from Boolean.
    return (Boolean) invokeObjectFunc(new Object[] {Buffer, Size, Param});
  }
}
