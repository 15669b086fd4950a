/*
 * Holds a validity value and an integer reason mask as public fields, with no logic of its own.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElX509CertificateValidatorResult extends TObject
{
  public int Reason;
  public TSBCertificateValidity Validity ;

  public TElX509CertificateValidatorResult() {super();}

  static {
    fpc_init_typed_consts_helper();
  }
  public static void fpc_init_typed_consts_helper() {

  }
}
