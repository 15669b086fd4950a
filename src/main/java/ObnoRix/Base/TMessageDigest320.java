/*
 * Holds ten int words, A1 to E1 and A2 to E2, which gives 10 × 32 = 320 bits.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

final public class TMessageDigest320 extends FpcBaseRecordType {
  public int A1;
  public int A2;
  public int B1;
  public int B2;
  public int C1;
  public int C2;
  public int D1;
  public int D2;
  public int E1;
  public int E2;

  static {
    fpc_init_typed_consts_helper();
  }

  @Override
  public final void fpcDeepCopy(FpcBaseRecordType _res) {
    // Copies all ten words by value, the *1 group first and then the *2 group. The target must be
    // a TMessageDigest320 or the cast throws.
    TMessageDigest320 res = (TMessageDigest320) _res;
    res.A1 = (int) A1;
    res.B1 = (int) B1;
    res.C1 = (int) C1;
    res.D1 = (int) D1;
    res.E1 = (int) E1;
    res.A2 = (int) A2;
    res.B2 = (int) B2;
    res.C2 = (int) C2;
    res.D2 = (int) D2;
    res.E2 = (int) E2;
  }

  public static void fpc_init_typed_consts_helper() {
  }

}
