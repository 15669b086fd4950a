/*
 * Holds a NotBefore and NotAfter date pair, both starting at SBUtils.dateTimeFromOADate(0).
 */
package ObnoRix.Base;

final public class TValidity extends org.freepascal.rtl.FpcBaseRecordType
{
  public java.util.Date NotBefore = SBUtils.dateTimeFromOADate(0);
  public java.util.Date NotAfter = SBUtils.dateTimeFromOADate(0);
  static
  {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  /**
   * The Date objects are shared, not copied, and java.util.Date is mutable.
   */
  public final void fpcDeepCopy(org.freepascal.rtl.FpcBaseRecordType _result)
  {
    TValidity res = (TValidity)_result;
    res.NotBefore = this.NotBefore;
    res.NotAfter = this.NotAfter;
  }
}
