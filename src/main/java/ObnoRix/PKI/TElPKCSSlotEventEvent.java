/*
 * Holds a reference to a callable taking a sender and a slot with no result; invoke passes both
 * arguments through reflectively.
 */
package ObnoRix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TElPKCSSlotEventEvent extends FpcBaseProcVarType
{
  public interface Callback
  {
    void tElPKCSSlotEventEventCallback(TObject Sender, TElPKCS11SlotInfo Slot);
  }

  public TElPKCSSlotEventEvent() {
  }

  public TElPKCSSlotEventEvent(Object inst, String methodName, Class[] argTypes) {
    super(inst, methodName, argTypes);
  }

  public TElPKCSSlotEventEvent(TMethod meth) {
    super(meth);
  }

  public final void invoke(TObject Sender, TElPKCS11SlotInfo Slot)
  {
    // Any value returned by the bound function is discarded.
    invokeObjectFunc(new Object[] { Sender, Slot });
  }

    /**
     * Binds the callback's method by name and parameter types and deep-copies that binding into
     * this instance's method.
     */
    public TElPKCSSlotEventEvent(Callback callback) {
        new FpcBaseProcVarType(callback, "tElPKCSSlotEventEventCallback", new Class[] { TObject.class, TElPKCS11SlotInfo.class }).method.fpcDeepCopy(method);
    }
}
