/*
 * Holds a callable target that returns nothing. It receives an input byte array with a start
 * index, a byte[][] output holder with its own index, and a size.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

@SuppressWarnings("all")
public final class TSBSymmetricCryptoProcessingFunction extends FpcBaseProcVarType {
  public static interface Callback {
    /**
     * Because OutBuffer is a byte[][], the target can replace the array held in it, and the caller
     * sees the replacement after the call.
     */
    public void tsbSymmetricCryptoProcessingFunctionCallback(byte[] Buffer, int InIndex, byte[][] OutBuffer, int OutIndex, int Size);
  }

  public TSBSymmetricCryptoProcessingFunction() {
    super();
  }

  public TSBSymmetricCryptoProcessingFunction(TSBSymmetricCryptoProcessingFunction.Callback intf)
  throws ClassNotFoundException {
    // Class.forName with "[B" and "[[B" yields the Class objects for byte[] and byte[][], hence
    // the checked ClassNotFoundException.
    super(intf, "tsbSymmetricCryptoProcessingFunctionCallback", new Class[] {Class.forName("[B"), int.class, Class.forName("[[B"), int.class, int.class});
  }

  public TSBSymmetricCryptoProcessingFunction(Object inst, String methodName, Class[] argTypes) {
    super(inst, methodName, argTypes);
  }

  public TSBSymmetricCryptoProcessingFunction(TMethod meth) {
    super(meth);
  }

  public final void invoke(byte[] Buffer, int InIndex, byte[][] OutBuffer, int OutIndex, int Size) {
    // The arrays go into the argument list as the caller's own references, not copies, and the
    // indices and size are autoboxed.
    invokeObjectFunc(new Object[] {Buffer, InIndex, OutBuffer, OutIndex, Size});
  }
}
