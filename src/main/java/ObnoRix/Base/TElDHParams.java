/*
 * Groups DH modulus, generator and public value as byte arrays; fpcDeepCopy shares the arrays with
 * the target, and fpcInitializeRec sets each one to empty.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

public final class TElDHParams extends FpcBaseRecordType
{
  public byte[] DHP;
  public byte[] DHG;
  public byte[] DHY;
  
  static
  {
    fpc_init_typed_consts_helper();
  }
  
  @Override
  public final void fpcDeepCopy(FpcBaseRecordType result)
  {
    // The arrays are assigned by reference, so both records point to the same byte arrays.
    TElDHParams res  = (TElDHParams)result;
    res.DHP = this.DHP;
    res.DHG = this.DHG;
    res.DHY = this.DHY;
  }

  public final void fpcInitializeRec()
  {
    this.DHP = new byte[0];
    this.DHG = new byte[0];
    this.DHY = new byte[0];
  }

  public static void fpc_init_typed_consts_helper() {}
}
