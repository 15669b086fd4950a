/*
 * Holds a callable target that receives a TElStringList of options and returns nothing. It is
 * built from the Callback interface, from an object with a method name and parameter types, or
 * from a TMethod, and is called through invoke.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

@SuppressWarnings("all")
public final class TSBSASLChallengeEvent extends FpcBaseProcVarType {
  public static interface Callback {
    public void tsbsaslChallengeEventCallback(TElStringList Options);
  }

  public TSBSASLChallengeEvent() {
    super();
  }

  public TSBSASLChallengeEvent(TSBSASLChallengeEvent.Callback intf) {
    super(intf, "tsbsaslChallengeEventCallback", new Class[] {TElStringList.class});
  }

  public TSBSASLChallengeEvent(Object inst, String methodName, Class[] argTypes) {
    super(inst, methodName, argTypes);
  }

  public TSBSASLChallengeEvent(TMethod meth) {
    super(meth);
  }

  public final void invoke(TElStringList Options) {
    // The target returns void, so whatever invokeObjectFunc returns is discarded.
    invokeObjectFunc(new Object[] {Options});
  }
}
