/*
 * Holds six long words, A to F, which gives 6 × 64 = 384 bits.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

final public class TMessageDigest384 extends FpcBaseRecordType {
  public long A;
  public long B;
  public long C;
  public long D;
  public long E;
  public long F;

  static {
    fpc_init_typed_consts_helper();
  }

  @Override
  public final void fpcDeepCopy(FpcBaseRecordType _res) {
    // All six longs are copied by value, leaving no state shared between the two records.
    TMessageDigest384 res = (TMessageDigest384) _res;
    res.A = (long) A;
    res.B = (long) B;
    res.C = (long) C;
    res.D = (long) D;
    res.E = (long) E;
    res.F = (long) F;
  }

  public static void fpc_init_typed_consts_helper() {
  }

}
