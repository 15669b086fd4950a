/*
 * Pairs an oKey byte array with a nested TSHA512Context record Ctx, which the constructor creates
 * before any other method can use it. initialize resizes oKey to 128 elements and then initializes
 * Ctx. clone and fpcDeepCopy share the oKey array but copy Ctx field by field into the target's
 * separate Ctx.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;
import org.freepascal.rtl.system;

final public class TMACSHA512Context extends FpcBaseRecordType {
  public byte[] oKey;
  public TSHA512Context Ctx;

  static {
    fpc_init_typed_consts_helper();
  }

  public final void initialize() {
    byte[][] _make_oKey_dynarr_ref = (byte[][])(new byte[1][]);
    system.fpc_initialize_array_dynarr(_make_oKey_dynarr_ref, 0);
    _make_oKey_dynarr_ref[0] = oKey;
    SBUtils.setLength(_make_oKey_dynarr_ref, (int) 128);
    oKey = (byte[]) _make_oKey_dynarr_ref[0];
    Ctx.initialize();
  }

  public TMACSHA512Context() {
    Ctx = new TSHA512Context();
  }

  @Override
  public final Object clone() {
    // _result and result are the same new object. Only oKey ends up shared with this one.
    TMACSHA512Context _result = (TMACSHA512Context) (new TMACSHA512Context());
    TMACSHA512Context result = (TMACSHA512Context) _result;
    _result.oKey = (byte[]) oKey;
    Ctx.fpcDeepCopy(_result.Ctx);
    return result;
  }

  @Override
  public final void fpcDeepCopy(FpcBaseRecordType _res) {
    TMACSHA512Context res = (TMACSHA512Context) _res;
    res.oKey = (byte[]) oKey;
    Ctx.fpcDeepCopy(res.Ctx);
  }

  public final void fpcInitializeRec() {
    oKey = (byte[]) new byte[0];;
    Ctx.fpcInitializeRec();
  }

  /**
   * Empty, so the static initializer does nothing.
   */
  public static void fpc_init_typed_consts_helper() {
  }

}
