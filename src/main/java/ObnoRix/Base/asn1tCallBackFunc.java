/*
 * Wraps a method that returns a boolean and takes eight arguments, among them three byte arrays
 * and a tag type, so it can be stored and called later.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TMethod;

final public class asn1tCallBackFunc extends org.freepascal.rtl.FpcBaseProcVarType
{
  public interface Callback
  {
    boolean asn1tCallBackFuncCallback(byte[] Stream, short TagType, boolean TagConstrained, byte[] Tag, int TagSize, int Size, byte[] Data, int BitRest);
  }
  public asn1tCallBackFunc()
    {
  }
  /**
   * The parameter classes must match the Callback signature exactly for the lookup by name.
   * Class.forName("[B") yields byte[].class, which is why this constructor declares
   * ClassNotFoundException.
   */
  public asn1tCallBackFunc(Callback intf)throws ClassNotFoundException
  {
    super(intf, "asn1tCallBackFuncCallback", new Class[]{Class.forName("[B"), Short.TYPE, Boolean.TYPE, Class.forName("[B"), Integer.TYPE, Integer.TYPE, Class.forName("[B"), Integer.TYPE});
  }
  public asn1tCallBackFunc(Object inst, String methodName, Class[] argTypes)
  {
    super(inst, methodName, argTypes);
  }

  public asn1tCallBackFunc(TMethod meth)
  {
    super(meth);
  }

  /**
   * Primitives are boxed for the call and the result is unboxed, so a null return throws
   * NullPointerException.
   */
  public final boolean invoke(byte[] Stream, short TagType, boolean TagConstrained, byte[] Tag, int TagSize, int Size, byte[] Data, int BitRest)
  {
    return ((Boolean)invokeObjectFunc(new Object[]{Stream, Short.valueOf(TagType), Boolean.valueOf(TagConstrained), Tag, Integer.valueOf(TagSize), Integer.valueOf(Size), Data, Integer.valueOf(BitRest)})).booleanValue();
  }
}
