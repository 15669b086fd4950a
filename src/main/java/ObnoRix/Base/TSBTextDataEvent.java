/*
 * Holds a callable target that receives a sender and one text line as raw bytes, and returns
 * nothing.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

@SuppressWarnings("all")
public final class TSBTextDataEvent extends FpcBaseProcVarType {
  public static interface Callback {
    public void tsbTextDataEventCallback(TObject Sender, byte[] TextLine);
  }

  public TSBTextDataEvent() {
    super();
  }

  public TSBTextDataEvent(TSBTextDataEvent.Callback intf)
  throws ClassNotFoundException {
    // "[B" names byte[], and this lookup is why the constructor throws ClassNotFoundException.
    super(intf, "tsbTextDataEventCallback", new Class[] {TObject.class, Class.forName("[B")});
  }

  public TSBTextDataEvent(Object inst, String methodName, Class[] argTypes) {
    super(inst, methodName, argTypes);
  }

  public TSBTextDataEvent(TMethod meth) {
    super(meth);
  }

  public final void invoke(TObject Sender, byte[] TextLine) {
    // TextLine is passed as raw bytes, with no decoding to String here.
    invokeObjectFunc(new Object[] {Sender, TextLine});
  }
}
