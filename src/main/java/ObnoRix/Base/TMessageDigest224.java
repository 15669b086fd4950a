package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Holds seven int words: A1, B1, C1 and D1, plus A2, B2 and C2, with no D2. That gives 7 × 32 =
 * 224 bits.
 */
final public class TMessageDigest224 extends FpcBaseRecordType {
  public int A1;
  public int A2;
  public int B1;
  public int B2;
  public int C1;
  public int C2;
  public int D1;

  static {
    fpc_init_typed_consts_helper();
  }

  @Override
  public final void fpcDeepCopy(FpcBaseRecordType _res) {
    // All seven fields are copied by value, the *1 group first and then the *2 group.
    TMessageDigest224 res = (TMessageDigest224) _res;
    res.A1 = (int) A1;
    res.B1 = (int) B1;
    res.C1 = (int) C1;
    res.D1 = (int) D1;
    res.A2 = (int) A2;
    res.B2 = (int) B2;
    res.C2 = (int) C2;
  }

  public static void fpc_init_typed_consts_helper() {
  }

}
