/*
 * Holds eight int words, A1 to D1 and A2 to D2, which gives 8 × 32 = 256 bits.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

final public class TMessageDigest256 extends FpcBaseRecordType {
  public int A1;
  public int A2;
  public int B1;
  public int B2;
  public int C1;
  public int C2;
  public int D1;
  public int D2;

  static {
    fpc_init_typed_consts_helper();
  }

  @Override
  public final void fpcDeepCopy(FpcBaseRecordType _res) {
    // Copies every one of the eight words by value, so the two records stay independent
    // afterwards.
    TMessageDigest256 res = (TMessageDigest256) _res;
    res.A1 = (int) A1;
    res.B1 = (int) B1;
    res.C1 = (int) C1;
    res.D1 = (int) D1;
    res.A2 = (int) A2;
    res.B2 = (int) B2;
    res.C2 = (int) C2;
    res.D2 = (int) D2;
  }

  public static void fpc_init_typed_consts_helper() {
  }

}
