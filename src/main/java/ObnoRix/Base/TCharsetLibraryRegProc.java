/*
 * Wraps a bound method taking a charset's category, description, aliases, TPlCharset subclass and
 * TCharsetCreateProc factory; invoke forwards all five in that order and drops any result.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public final class TCharsetLibraryRegProc extends FpcBaseProcVarType
{
  public TCharsetLibraryRegProc()
  {

  }
  
  public TCharsetLibraryRegProc(Object inst, String methodName, Class[] argTypes)
  {
    super(inst, methodName, argTypes);

  }
  
  public TCharsetLibraryRegProc(TMethod meth)
  {
    super(meth);

  }
  
  public final void invoke(String Category, String Description, String Aliases, Class<? extends TPlCharset> Handle, TCharsetCreateProc CreateProc)
  {
    invokeObjectFunc (new Object[]{ Category, Description, Aliases, Handle, CreateProc});
  }
  
}
