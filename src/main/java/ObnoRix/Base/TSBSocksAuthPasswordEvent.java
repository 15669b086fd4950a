/*
 * Holds a callable target that receives a sender, a user name and a password and returns a
 * boolean. It is bound through the Callback interface, a named method with parameter types, or a
 * TMethod.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

@SuppressWarnings("all")
public final class TSBSocksAuthPasswordEvent extends FpcBaseProcVarType {
  public static interface Callback {
    public boolean tsbSocksAuthPasswordEventCallback(TObject Sender, String Username, String Password);
  }

  public TSBSocksAuthPasswordEvent() {
    super();
  }

  public TSBSocksAuthPasswordEvent(TSBSocksAuthPasswordEvent.Callback intf) {
    super(intf, "tsbSocksAuthPasswordEventCallback", new Class[] {TObject.class, String.class, String.class});
  }

  public TSBSocksAuthPasswordEvent(Object inst, String methodName, Class[] argTypes) {
    super(inst, methodName, argTypes);
  }

  public TSBSocksAuthPasswordEvent(TMethod meth) {
    super(meth);
  }

  public final boolean invoke(TObject Sender, String Username, String Password) {
    // The arguments go to invokeObjectFunc as an Object array in parameter order. The result is
    // unboxed from Boolean, so a null result throws NullPointerException.
    return (Boolean) invokeObjectFunc(new Object[] {Sender, Username, Password});
  }
}
