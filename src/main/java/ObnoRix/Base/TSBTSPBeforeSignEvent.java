/*
 * Holds a callable target that receives a sender and a second object, both typed only as TObject,
 * and returns nothing.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

@SuppressWarnings("all")
public final class TSBTSPBeforeSignEvent extends FpcBaseProcVarType {
  public static interface Callback {
    public void tsbtspBeforeSignEventCallback(TObject Sender, TObject Signer);
  }

  public TSBTSPBeforeSignEvent() {
    super();
  }

  public TSBTSPBeforeSignEvent(TSBTSPBeforeSignEvent.Callback intf) {
    // Both parameters are declared as TObject, so a handler has to downcast to reach any more
    // specific type of the signer.
    super(intf, "tsbtspBeforeSignEventCallback", new Class[] {TObject.class, TObject.class});
  }

  public TSBTSPBeforeSignEvent(Object inst, String methodName, Class[] argTypes) {
    super(inst, methodName, argTypes);
  }

  public TSBTSPBeforeSignEvent(TMethod meth) {
    super(meth);
  }

  public final void invoke(TObject Sender, TObject Signer) {
    // The arguments are placed in an Object array in order, and any return value is ignored.
    invokeObjectFunc(new Object[] {Sender, Signer});
  }
}
