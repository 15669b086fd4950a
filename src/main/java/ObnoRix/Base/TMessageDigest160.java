package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Holds five int words A to D and E, 5 × 32 = 160 bits in all, and fpcDeepCopy copies each one by
 * value into the target.
 */
final public class TMessageDigest160 extends FpcBaseRecordType {
  public int A;
  public int B;
  public int C;
  public int D;
  public int E;

  static {
    fpc_init_typed_consts_helper();
  }

  @Override
  public final void fpcDeepCopy(FpcBaseRecordType _res) {
    TMessageDigest160 res = (TMessageDigest160) _res;
    res.A = (int) A;
    res.B = (int) B;
    res.C = (int) C;
    res.D = (int) D;
    res.E = (int) E;
  }

  public static void fpc_init_typed_consts_helper() {
  }

}
