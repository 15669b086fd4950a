/*
 * Typed wrapper over FpcBaseProcVarType for the compressor's output callback. It is bound from a
 * Callback, from an object with a method name and parameter types, or from a TMethod.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * Receives each piece of output of SBBzip2: Size bytes of Buffer from Offset. Returning false stops
 * the compression loop.
 */
public final class TSBBzip2OutputFunc extends FpcBaseProcVarType {
  public static interface Callback {
    public boolean tsbBzip2OutputFuncCallback(byte[] Buffer, int Offset, int Size, TObject Param);
  }

  public TSBBzip2OutputFunc() {
    super();
  }

  /**
   * Binds directly through the base constructor by method name and the four parameter types, with
   * no temporary proc var.
   */
  public TSBBzip2OutputFunc(TSBBzip2OutputFunc.Callback intf) {
    super(intf, "tsbBzip2OutputFuncCallback", new Class[] {byte[].class, int.class, int.class, TObject.class});
  }

  public TSBBzip2OutputFunc(Object inst, String methodName, Class[] argTypes) {
    super(inst, methodName, argTypes);
  }

  public TSBBzip2OutputFunc(TMethod meth) {
    super(meth);
  }

  /**
   * The reflected result is unboxed from Boolean to boolean before it is returned.
   */
  public final boolean invoke(byte[] Buffer, int Offset, int Size, TObject Param) {
    return (Boolean) invokeObjectFunc(new Object[] {Buffer, Offset, Size, Param});
  }
}
