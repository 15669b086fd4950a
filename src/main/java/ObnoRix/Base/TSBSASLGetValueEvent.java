/*
 * Holds a callable target that is given a name and a one-element String array, which serves as an
 * output slot for the value the target supplies.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

@SuppressWarnings("all")
public final class TSBSASLGetValueEvent extends FpcBaseProcVarType {
  public static interface Callback {
    public void tsbsaslGetValueEventCallback(String Name, String[] Value);
  }

  public TSBSASLGetValueEvent() {
    super();
  }

  public TSBSASLGetValueEvent(TSBSASLGetValueEvent.Callback intf)
  throws ClassNotFoundException {
    // Class.forName on the String array descriptor supplies the Class for String[], which is why
    // this constructor declares ClassNotFoundException.
    super(intf, "tsbsaslGetValueEventCallback", new Class[] {String.class, Class.forName("[Ljava.lang.String;")});
  }

  public TSBSASLGetValueEvent(Object inst, String methodName, Class[] argTypes) {
    super(inst, methodName, argTypes);
  }

  public TSBSASLGetValueEvent(TMethod meth) {
    super(meth);
  }

  public final void invoke(String Name, String[] Value) {
    // Slot zero is cleared first, so the caller reads null unless the target writes a value. Value
    // must be non-null with at least one element, or this line throws.
    Value[0] = null;
    invokeObjectFunc(new Object[] {Name, Value});
  }
}
