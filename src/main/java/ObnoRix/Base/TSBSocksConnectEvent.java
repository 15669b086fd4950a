/*
 * Holds a callable target that is told a destination host and port on behalf of a sender, and
 * returns the handler's boolean answer.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

@SuppressWarnings("all")
public final class TSBSocksConnectEvent extends FpcBaseProcVarType {
  public static interface Callback {
    public boolean tsbSocksConnectEventCallback(TObject Sender, String DestHost, int DestPort);
  }

  public TSBSocksConnectEvent() {
    super();
  }

  public TSBSocksConnectEvent(TSBSocksConnectEvent.Callback intf) {
    // int.class, not Integer.class, is listed because the Callback method declares the port as a
    // primitive int.
    super(intf, "tsbSocksConnectEventCallback", new Class[] {TObject.class, String.class, int.class});
  }

  public TSBSocksConnectEvent(Object inst, String methodName, Class[] argTypes) {
    super(inst, methodName, argTypes);
  }

  public TSBSocksConnectEvent(TMethod meth) {
    super(meth);
  }

  public final boolean invoke(TObject Sender, String DestHost, int DestPort) {
    // DestPort is autoboxed to Integer to fit the Object array, and the answer comes back as a
    // Boolean that is unboxed.
    return (Boolean) invokeObjectFunc(new Object[] {Sender, DestHost, DestPort});
  }
}
