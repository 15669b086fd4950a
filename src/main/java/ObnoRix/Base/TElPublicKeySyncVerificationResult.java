/*
 * Holds an output size together with a verification result, with Value starting as pkvrSuccess.
 * fpcDeepCopy copies both fields into another instance.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

public final class TElPublicKeySyncVerificationResult extends FpcBaseRecordType
{
  public int OutSize;

  public TSBPublicKeyVerificationResult Value = TSBPublicKeyVerificationResult.pkvrSuccess;

  @Override
  public final void fpcDeepCopy(FpcBaseRecordType result)
  {
    final TElPublicKeySyncVerificationResult res = (TElPublicKeySyncVerificationResult)result;
    res.OutSize = OutSize;
    res.Value = Value;
  }

  static {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper()
  {
  }
}
