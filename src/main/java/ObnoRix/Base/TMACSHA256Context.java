/*
 * Pairs an oKey byte array with a nested TSHA256Context record Ctx. The constructor creates Ctx,
 * so initialize and fpcInitializeRec can call into it straight away. initialize sizes oKey to 64
 * elements. clone and fpcDeepCopy share oKey by reference but copy Ctx's fields into the target's
 * own Ctx.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;
import org.freepascal.rtl.system;

final public class TMACSHA256Context extends FpcBaseRecordType {
  public byte[] oKey;
  public TSHA256Context Ctx;

  static {
    fpc_init_typed_consts_helper();
  }

  public final void initialize() {
    byte[][] _make_oKey_dynarr_ref = (byte[][])(new byte[1][]);
    system.fpc_initialize_array_dynarr(_make_oKey_dynarr_ref, 0);
    _make_oKey_dynarr_ref[0] = oKey;
    SBUtils.setLength(_make_oKey_dynarr_ref, (int) 64);
    oKey = (byte[]) _make_oKey_dynarr_ref[0];
    Ctx.initialize();
  }

  public TMACSHA256Context() {
    Ctx = new TSHA256Context();
  }

  @Override
  public final Object clone() {
    // The new object builds its own Ctx in its constructor, which is what lets Ctx.fpcDeepCopy
    // fill it instead of replacing it.
    TMACSHA256Context _result = (TMACSHA256Context) (new TMACSHA256Context());
    TMACSHA256Context result = (TMACSHA256Context) _result;
    _result.oKey = (byte[]) oKey;
    Ctx.fpcDeepCopy(_result.Ctx);
    return result;
  }

  @Override
  public final void fpcDeepCopy(FpcBaseRecordType _res) {
    TMACSHA256Context res = (TMACSHA256Context) _res;
    res.oKey = (byte[]) oKey;
    Ctx.fpcDeepCopy(res.Ctx);
  }

  public final void fpcInitializeRec() {
    oKey = (byte[]) new byte[0];;
    Ctx.fpcInitializeRec();
  }

  /**
   * Has no body; the static block's call does nothing.
   */
  public static void fpc_init_typed_consts_helper() {
  }

}
