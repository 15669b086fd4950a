/*
 * Wraps a method with no parameters and no result so it can be stored and called later, for
 * example as a thread body.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TMethod;

final public class TThreadMethod extends org.freepascal.rtl.FpcBaseProcVarType
{
  public interface Callback
  {
    void tThreadMethodCallback();
  }
  public TThreadMethod()
    {
  }
  /**
   * Binds to the interface's tThreadMethodCallback by name with an empty parameter list.
   */
  public TThreadMethod(Callback intf)
  {
    super(intf, "tThreadMethodCallback", new Class[]{});
  }
  public TThreadMethod(Object inst, String methodName, Class[] argTypes)
  {
    super(inst, methodName, argTypes);
  }

  public TThreadMethod(TMethod meth)
  {
    super(meth);
  }

  public final void invoke()
  {
    invokeObjectFunc(new Object[]{});
  }
}
