/*
 * Wraps a method that takes a stream, a data array and a size and returns an int.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TMethod;

final public class asn1tReadFunc extends org.freepascal.rtl.FpcBaseProcVarType
{

    public asn1tReadFunc()
    {
  }
  public asn1tReadFunc(Object inst, String methodName, Class[] argTypes)
  {
    super(inst, methodName, argTypes);
  }

  public asn1tReadFunc(TMethod meth)
  {
    super(meth);
  }

  public final int invoke(byte[] Stream, byte[] Data, int Size)
  {
    // The result is cast to Integer and unboxed, so a null result throws NullPointerException.
    return ((Integer)invokeObjectFunc(new Object[]{Stream, Data, Integer.valueOf(Size)})).intValue();
  }

}
