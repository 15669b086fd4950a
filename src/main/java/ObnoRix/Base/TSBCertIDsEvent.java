/*
 * Typed wrapper over FpcBaseProcVarType for a void handler that takes the sender and an ArrayList.
 * It is bound from a Callback, from an object with a method name and parameter types, or from a
 * TMethod.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/** Handler that receives the list of TElPKCS7Issuer certificate IDs read from a message. */
@SuppressWarnings("all")
public final class TSBCertIDsEvent extends FpcBaseProcVarType {
  public static interface Callback {
    public void tsbCertIDsEventCallback(TObject Sender, ArrayList CertIDs);
  }

  public TSBCertIDsEvent() {
    super();
  }

  /**
   * Binds directly through the base constructor by method name and the two parameter types.
   */
  public TSBCertIDsEvent(TSBCertIDsEvent.Callback intf) {
    super(intf, "tsbCertIDsEventCallback", new Class[] {TObject.class, ArrayList.class});
  }

  public TSBCertIDsEvent(Object inst, String methodName, Class[] argTypes) {
    super(inst, methodName, argTypes);
  }

  public TSBCertIDsEvent(TMethod meth) {
    super(meth);
  }

  /**
   * The list is passed as given; no copy is made here before the handler sees it.
   */
  public final void invoke(TObject Sender, ArrayList CertIDs) {
    invokeObjectFunc(new Object[] {Sender, CertIDs});
  }
}
