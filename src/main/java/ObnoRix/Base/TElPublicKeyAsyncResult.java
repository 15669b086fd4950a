/*
 * Record holding an asynchronous operation's output size and boolean outcome. fpcDeepCopy copies
 * both fields into another instance of the same type.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

public final class TElPublicKeyAsyncResult extends FpcBaseRecordType
{

  public TElPublicKeyAsyncResult()
  {
  }


  public int OutSize;
  public boolean Value;

  public final void fpcDeepCopy(FpcBaseRecordType result)
  {
    TElPublicKeyAsyncResult res = (TElPublicKeyAsyncResult)result;
    res.OutSize = OutSize;
    res.Value = Value;

  }
  static
  {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

}
