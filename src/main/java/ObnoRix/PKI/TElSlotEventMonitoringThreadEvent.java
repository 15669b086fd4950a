/*
 * Wraps an event handler that receives a sender object and a slot ID as a callable procedure
 * value. It can be built from a Callback implementation, a named method on an object, or an
 * existing TMethod, and invoke forwards both arguments to the bound method.
 */
package ObnoRix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/** Defines the event handler type that is called when slot event has occured during slot event monitoring. */
public final class TElSlotEventMonitoringThreadEvent extends FpcBaseProcVarType
{
  public static interface Callback
  {
    void tElSlotEventMonitoringThreadEventCallback(TObject Sender, int SlotID);
  }

  public TElSlotEventMonitoringThreadEvent()
  {
    super();
  }

  public TElSlotEventMonitoringThreadEvent(Callback intf)
  {
    super();
    // Binds a temporary procedure value to the callback's method by name and parameter types, then
    // deep-copies its method record into this instance's own.
    FpcBaseProcVarType pv = new FpcBaseProcVarType(intf, "tElSlotEventMonitoringThreadEventCallback", new Class[] { TObject.class, Integer.TYPE });
    pv.method.fpcDeepCopy(method);
  }

  public TElSlotEventMonitoringThreadEvent(Object inst, String methodName, Class[] argTypes)
  {
    super(inst, methodName, argTypes);
  }

  public TElSlotEventMonitoringThreadEvent(TMethod meth)
  {
    super(meth);
  }

  public final void invoke(TObject Sender, int SlotID)
  {
    // SlotID is boxed to an Integer to match the int parameter type given when binding.
    invokeObjectFunc(new Object[] { Sender, SlotID });
  }


}
