package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Holds four int words, A to D, which come to 4 × 32 = 128 bits.
 */
final public class TMessageDigest128 extends FpcBaseRecordType {
  public int A;
  public int B;
  public int C;
  public int D;

  static {
    fpc_init_typed_consts_helper();
  }

  @Override
  public final void fpcDeepCopy(FpcBaseRecordType _res) {
    // Any argument that is not a TMessageDigest128 makes this cast throw ClassCastException.
    TMessageDigest128 res = (TMessageDigest128) _res;
    res.A = (int) A;
    res.B = (int) B;
    res.C = (int) C;
    res.D = (int) D;
  }

  public static void fpc_init_typed_consts_helper() {
  }

}
