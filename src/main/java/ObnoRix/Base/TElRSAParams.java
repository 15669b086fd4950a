/*
 * Record holding an RSA modulus and public key as byte arrays; fpcInitializeRec sets both to empty
 * arrays, and fpcDeepCopy gives the target record the same array references.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

public final class TElRSAParams extends FpcBaseRecordType
{
  public byte[] RSAModulus;
  public byte[] RSAPublicKey;
  
  static
  {
    fpc_init_typed_consts_helper();
  }
  
  public static void fpc_init_typed_consts_helper() {
  }
  
  public final void fpcDeepCopy(FpcBaseRecordType result)
  {
    final TElRSAParams res = (TElRSAParams) result;
    res.RSAModulus = RSAModulus;
    res.RSAPublicKey = RSAPublicKey;
  }
  
  public final void fpcInitializeRec()
  {
    RSAModulus = new byte[0];
    RSAPublicKey = new byte[0];
  }
}
