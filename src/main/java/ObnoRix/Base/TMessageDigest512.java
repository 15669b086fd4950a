/*
 * Holds eight long words, A1 to D1 and A2 to D2, which gives 8 × 64 = 512 bits.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

final public class TMessageDigest512 extends FpcBaseRecordType {
  public long A1;
  public long A2;
  public long B1;
  public long B2;
  public long C1;
  public long C2;
  public long D1;
  public long D2;

  static {
    fpc_init_typed_consts_helper();
  }

  @Override
  public final void fpcDeepCopy(FpcBaseRecordType _res) {
    // Copies every one of the eight longs by value. A target of any other type makes the cast
    // throw.
    TMessageDigest512 res = (TMessageDigest512) _res;
    res.A1 = (long) A1;
    res.B1 = (long) B1;
    res.C1 = (long) C1;
    res.D1 = (long) D1;
    res.A2 = (long) A2;
    res.B2 = (long) B2;
    res.C2 = (long) C2;
    res.D2 = (long) D2;
  }

  public static void fpc_init_typed_consts_helper() {
  }

}
