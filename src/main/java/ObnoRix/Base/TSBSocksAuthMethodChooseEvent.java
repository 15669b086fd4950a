/*
 * Holds a callable target that is given a sender, a list of authentication method codes and a
 * TSBInteger holder, and returns a boolean. invoke hands the target a freshly allocated copy of
 * the list, not the caller's array.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

@SuppressWarnings("all")
public final class TSBSocksAuthMethodChooseEvent extends FpcBaseProcVarType {
  public static interface Callback {
    public boolean tsbSocksAuthMethodChooseEventCallback(TObject Sender, int[] AuthMethods, TSBInteger AuthMethod);
  }

  public TSBSocksAuthMethodChooseEvent() {
    super();
  }

  public TSBSocksAuthMethodChooseEvent(TSBSocksAuthMethodChooseEvent.Callback intf)
  throws ClassNotFoundException {
    // "[I" resolves to the Class for int[], matching the second Callback parameter.
    super(intf, "tsbSocksAuthMethodChooseEventCallback", new Class[] {TObject.class, Class.forName("[I"), TSBInteger.class});
  }

  public TSBSocksAuthMethodChooseEvent(Object inst, String methodName, Class[] argTypes) {
    super(inst, methodName, argTypes);
  }

  public TSBSocksAuthMethodChooseEvent(TMethod meth) {
    super(meth);
  }

  public final boolean invoke(TObject Sender, int[] AuthMethods, TSBInteger AuthMethod) {
    // A null list becomes an empty array, so the target always gets a non-null array. Because the
    // array is new, writes the target makes to it never reach the caller's array.
    int[] AuthMethods1 = new int[(AuthMethods == null) ? 0 : AuthMethods.length];
    system.fpc_copy_shallow_array(AuthMethods, AuthMethods1, -1, -1);
    // The choice travels back through the AuthMethod holder, and the boolean answer is unboxed
    // from the returned Object.
    return (Boolean) invokeObjectFunc(new Object[] {Sender, AuthMethods1, AuthMethod});
  }
}
