/*
 * Wraps a method reference that takes a TElStringList and two indices and returns an int.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TMethod;

final class TStringListComparer extends org.freepascal.rtl.FpcBaseProcVarType
{

  public TStringListComparer()
    {
  }
  public TStringListComparer(Object inst, String methodName, Class[] argTypes)
  {
    super(inst, methodName, argTypes);
  }

  public TStringListComparer(TMethod meth)
  {
    super(meth);
  }

  /**
   * The bound method's result is cast to Integer and unboxed, so a null result throws
   * NullPointerException.
   */
  public final int invoke(TElStringList List, int Index1, int Index2)
  {
    return ((Integer)invokeObjectFunc(new Object[]{List, Index1, Index2})).intValue();
  }
}
