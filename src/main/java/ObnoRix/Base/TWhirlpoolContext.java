/*
 * Holds hash state as a BitsHashed byte array, a pending input Buffer with its fill count, and an
 * array of 64-bit state words.
 */
package ObnoRix.Base;

final public class TWhirlpoolContext extends org.freepascal.rtl.FpcBaseRecordType
{
  public byte[] BitsHashed;
  public byte[] Buffer;
  public int BufferSize;
  public long[] State;
  static
  {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  /**
   * All three arrays are shared with the target by reference; only BufferSize becomes an
   * independent copy.
   */
  public final void fpcDeepCopy(org.freepascal.rtl.FpcBaseRecordType _result)
  {
    TWhirlpoolContext res = (TWhirlpoolContext)_result;
    res.BitsHashed = this.BitsHashed;
    res.Buffer = this.Buffer;
    res.BufferSize = this.BufferSize;
    res.State = this.State;
  }

  public void fpcInitializeRec()
  {
    BitsHashed = new byte[0];
    Buffer = new byte[0];
    State = new long[0];
  }
}
