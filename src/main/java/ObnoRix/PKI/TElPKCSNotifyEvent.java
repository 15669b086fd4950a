/*
 * Holds a reference to a callable that receives a sender, a session and a notification flag and
 * returns a boolean; invoke passes the arguments through reflectively and unboxes the result.
 */
package ObnoRix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TElPKCSNotifyEvent extends FpcBaseProcVarType
{
  public interface Callback
  {
    boolean tElPKCSNotifyEventCallback(TObject Sender, TElPKCS11SessionInfo SessionInfo, long NotificationFlag);
  }


  public TElPKCSNotifyEvent() {
  }

  public TElPKCSNotifyEvent(Object inst, String methodName, Class[] argTypes) {
    super(inst, methodName, argTypes);
  }

  public TElPKCSNotifyEvent(TMethod meth) {
    super(meth);
  }

  public final boolean invoke(TObject Sender, TElPKCS11SessionInfo SessionInfo, long NotificationFlag)
  {
    // The result is unboxed from Boolean, so a null return from the bound function throws a
    // NullPointerException here.
    boolean result = (Boolean)invokeObjectFunc(new Object[] { Sender, SessionInfo, NotificationFlag });
    return result;
  }

    /**
     * Binds the callback's method by name and parameter types, Long.TYPE matching the primitive
     * long, and deep-copies that binding into this instance's method.
     */
    public TElPKCSNotifyEvent(Callback callback) {
        new FpcBaseProcVarType(callback, "tElPKCSNotifyEventCallback", new Class[] { TObject.class, TElPKCS11SessionInfo.class, Long.TYPE }).method.fpcDeepCopy(method);
    }
}
