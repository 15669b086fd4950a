/*
 * Wraps a bound method as a callable value; given a TPlCharset subclass, invoke passes it as the
 * only argument and casts the target's result to IPlCharset.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public final class TCharsetCreateProc extends FpcBaseProcVarType
{
  public TCharsetCreateProc()
  {

  }
  
  public TCharsetCreateProc(Object inst, String methodName, Class[] argTypes)
  {
    super(inst, methodName, argTypes);

  }
  
  public TCharsetCreateProc(TMethod meth)
  {
    super(meth);

  }
  
  public final IPlCharset invoke(Class<? extends TPlCharset> Handle)
  {
    IPlCharset result;
    result = (IPlCharset) invokeObjectFunc(new Object[]{ Handle});
    return result;
  }
  
}
