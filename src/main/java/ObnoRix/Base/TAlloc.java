/*
 * Wraps a bound method as a callable value; invoke forwards the application data, item count and
 * item size to it.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public final class TAlloc extends FpcBaseProcVarType
{
  public TAlloc()
  {

  }
  
  public TAlloc(Object inst, String methodName, Class[] argTypes)
  {
    super(inst, methodName, argTypes);

  }
  
  public TAlloc(TMethod meth)
  {
    super(meth);

  }
  
  public final byte[] invoke(byte[] AppData, int Items, int Size)
  {
    byte[] result;
    // The three arguments go in as one Object array in declared order, and the result is cast to
    // byte[].
    result = (byte[]) invokeObjectFunc(new Object[]{ AppData, Items, Size});
    return result;
  }
  
}
