/*
 * Wraps a callable that takes a String alias and a TSBString password and returns a boolean. It is
 * bound the same ways as the other event wrappers, and invoke forwards both arguments through
 * invokeObjectFunc.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public final class TElJKSPasswordEvent extends FpcBaseProcVarType {

  public interface Callback {
    boolean tElJKSPasswordEventCallback(String Alias, TSBString Password);
  }

  public TElJKSPasswordEvent() {
    super();
  }

  public TElJKSPasswordEvent(Callback intf) {
    // The method name and parameter classes must match the Callback declaration exactly, because
    // they are handed to the base class as a string and class array.
    super(intf, "tElJKSPasswordEventCallback",
      new Class[] { String.class, TSBString.class });
  }

  public TElJKSPasswordEvent(Object inst, String methodName, Class[] argTypes) {
    super(inst, methodName, argTypes);
  }

  public TElJKSPasswordEvent(TMethod meth) {
    super(meth);
  }

  public final boolean invoke(String Alias, TSBString Password) {
    return ((Boolean)invokeObjectFunc(new Object[] { Alias, Password }))
      .booleanValue();
  }

}
