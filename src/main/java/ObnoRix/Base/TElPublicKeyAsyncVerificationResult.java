/*
 * Record holding an asynchronous verification's output size, boolean outcome and verification
 * result, which starts as pkvrSuccess. fpcDeepCopy copies all three into another instance of this
 * type.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

public final class TElPublicKeyAsyncVerificationResult extends FpcBaseRecordType
{

  public TElPublicKeyAsyncVerificationResult()
  {
  }


  public int OutSize;
  public TSBPublicKeyVerificationResult VerificationResult = TSBPublicKeyVerificationResult.pkvrSuccess;
  public boolean Value;

  public final void fpcDeepCopy(FpcBaseRecordType result)
  {
    // The cast throws ClassCastException if result is another record type.
    TElPublicKeyAsyncVerificationResult res = (TElPublicKeyAsyncVerificationResult)result;
    res.OutSize = OutSize;
    res.VerificationResult = VerificationResult;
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
