/*
 * Holds a reference to a function that takes a total count, a current count and a data object and
 * returns a boolean. The target can come from the Callback interface, from an object with a method
 * name and parameter types, or from a TMethod.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

@SuppressWarnings("all")
public final class TSBProgressFunc extends FpcBaseProcVarType {
  public static interface Callback {
    public boolean tsbProgressFuncCallback(long Total, long Current, TObject Data);
  }

  public TSBProgressFunc() {
    super();
  }

  public TSBProgressFunc(TSBProgressFunc.Callback intf) {
    super(intf, "tsbProgressFuncCallback", new Class[] {long.class, long.class, TObject.class});
  }

  public TSBProgressFunc(Object inst, String methodName, Class[] argTypes) {
    super(inst, methodName, argTypes);
  }

  public TSBProgressFunc(TMethod meth) {
    super(meth);
  }

  /**
   * The arguments are boxed into an Object array in declaration order. The result is cast to
   * Boolean and unboxed, so a null result throws NullPointerException.
   */
  public final boolean invoke(long Total, long Current, TObject Data) {
    return (Boolean) invokeObjectFunc(new Object[] {Total, Current, Data});
  }
}
