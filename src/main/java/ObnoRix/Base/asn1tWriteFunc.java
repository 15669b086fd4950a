/*
 * Wraps a method that takes a stream, a data array, a size and a start index and returns no
 * result.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TMethod;

final public class asn1tWriteFunc extends org.freepascal.rtl.FpcBaseProcVarType
{

    public asn1tWriteFunc()
    {
  }
  public asn1tWriteFunc(Object inst, String methodName, Class[] argTypes)
  {
    super(inst, methodName, argTypes);
  }

  public asn1tWriteFunc(TMethod meth)
  {
    super(meth);
  }

  public final void invoke(byte[] Stream, byte[] Data, int Size, int FromIndex)
  {
    // Any value the bound method returns is discarded.
    invokeObjectFunc(new Object[]{Stream, Data, Integer.valueOf(Size), Integer.valueOf(FromIndex)});
  }

}
