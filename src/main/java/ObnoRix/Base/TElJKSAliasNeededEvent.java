/*
 * Wraps a callable that takes a certificate and a TSBString alias and returns a boolean. It can be
 * bound to a Callback implementation, to an object plus method name and argument types, or to a
 * TMethod, and invoke passes both arguments through invokeObjectFunc.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public final class TElJKSAliasNeededEvent extends FpcBaseProcVarType
{
  public interface Callback
  {
    boolean tElJKSAliasNeededEventCallback(TElX509Certificate Cert, TSBString Alias);
  }
  
  public TElJKSAliasNeededEvent()
  { super(); }

  public TElJKSAliasNeededEvent(Callback intf)
  { super(intf, "tElJKSAliasNeededEventCallback", new Class[] { TElX509Certificate.class, TSBString.class }); }
  
  public TElJKSAliasNeededEvent(Object inst, String methodName, Class[] argTypes)
  { super(inst, methodName, argTypes); }

  public TElJKSAliasNeededEvent(TMethod meth)
  { super(meth); }

  /**
   * The result of invokeObjectFunc is cast to Boolean and unboxed, so a bound method must return a
   * boolean.
   */
  public final boolean invoke(TElX509Certificate Cert, TSBString Alias)
  { return ((Boolean)invokeObjectFunc(new Object[] { Cert, Alias })).booleanValue(); }

}
