/*
 * Holds a callable target that receives a sender and an integer result code and returns nothing.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

@SuppressWarnings("all")
public final class TSBTSPErrorEvent extends FpcBaseProcVarType {
  public static interface Callback {
    public void tsbtspErrorEventCallback(TObject Sender, int ResultCode);
  }

  public TSBTSPErrorEvent() {
    super();
  }

  public TSBTSPErrorEvent(TSBTSPErrorEvent.Callback intf) {
    // int.class matches the primitive ResultCode parameter, which Integer.class would not
    // describe.
    super(intf, "tsbtspErrorEventCallback", new Class[] {TObject.class, int.class});
  }

  public TSBTSPErrorEvent(Object inst, String methodName, Class[] argTypes) {
    super(inst, methodName, argTypes);
  }

  public TSBTSPErrorEvent(TMethod meth) {
    super(meth);
  }

  public final void invoke(TObject Sender, int ResultCode) {
    // ResultCode is autoboxed for the Object array, and the call's return value is dropped.
    invokeObjectFunc(new Object[] {Sender, ResultCode});
  }
}
