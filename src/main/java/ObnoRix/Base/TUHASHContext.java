/*
 * Keeps the state of a layered hash: a nested TNHContext, key and accumulator arrays of 64-bit
 * words, a byte array and a message length.
 */
package ObnoRix.Base;

final public class TUHASHContext extends org.freepascal.rtl.FpcBaseRecordType
{
  public TNHContext Hash = new TNHContext();
  public long[] Poly_Key_8;
  public long[] Poly_Accum;
  public long[] IP_Keys;
  public byte[] IP_Trans;
  public int Msg_Len;

  public final Object clone()
  {
    TUHASHContext result = new TUHASHContext();
    // Only the nested TNHContext is copied, through its own fpcDeepCopy. The four arrays are
    // assigned by reference and stay shared with the result.
    Hash.fpcDeepCopy(result.Hash);
    result.Poly_Key_8 = this.Poly_Key_8;
    result.Poly_Accum = this.Poly_Accum;
    result.IP_Keys = this.IP_Keys;
    result.IP_Trans = this.IP_Trans;
    result.Msg_Len = this.Msg_Len;
    return (Object)result;
  }

  static
  {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  public final void fpcDeepCopy(org.freepascal.rtl.FpcBaseRecordType _result)
  {
    TUHASHContext res = (TUHASHContext)_result;
    Hash.fpcDeepCopy(res.Hash);
    res.Poly_Key_8 = this.Poly_Key_8;
    res.Poly_Accum = this.Poly_Accum;
    res.IP_Keys = this.IP_Keys;
    res.IP_Trans = this.IP_Trans;
    res.Msg_Len = this.Msg_Len;
  }

  /**
   * Resets the nested context and gives all four arrays length zero.
   */
  public void fpcInitializeRec()
  {
    Hash.fpcInitializeRec();
    Poly_Key_8 = new long[0];
    Poly_Accum = new long[0];
    IP_Keys = new long[0];
    IP_Trans = new byte[0];
  }
}
