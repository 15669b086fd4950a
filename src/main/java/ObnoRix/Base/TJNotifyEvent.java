/*
 * Wraps a callback that takes one sender object and returns nothing. It can be built from an
 * object with a method name, from a TMethod, or from a Callback implementation bound by name and
 * signature; invoke passes the sender and discards any return value.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public final class TJNotifyEvent extends FpcBaseProcVarType {
  public TJNotifyEvent() {
    super();
  }

  public TJNotifyEvent(Object _oAlt, String _sName, Class[] _cSig) {
    super(_oAlt, _sName, _cSig);
  }

  public TJNotifyEvent(TMethod _pm) {
    super(_pm);
  }

    public interface Callback {
      void tjNotifyEventCallback(Object Sender);
      }
    
    public TJNotifyEvent(Callback intf)
      { super(intf, "tjNotifyEventCallback", new Class[]
          { Object.class}); }
    
    public final void invoke(Object Sender) {
      invokeObjectFunc(new Object[]{Sender});
    }
}
