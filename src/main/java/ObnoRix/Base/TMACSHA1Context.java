/*
 * A mutable record with three key byte arrays, five int words A to E, a byte Buffer and the int
 * counters BufSize and Size; nothing is computed here. initialize sizes the arrays,
 * fpcInitializeRec empties them, and fpcDeepCopy moves every field into another record of the same
 * type.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;
import org.freepascal.rtl.system;

final public class TMACSHA1Context extends FpcBaseRecordType {
  public byte[] NKey;
  public byte[] iKey;
  public byte[] oKey;
  public int A;
  public int B;
  public int C;
  public int D;
  public int E;
  public byte[] Buffer;
  public int BufSize;
  public int Size;

  static {
    fpc_init_typed_consts_helper();
  }

  /**
   * Every array is resized through a one-element holder: the field goes in,
   * fpc_initialize_array_dynarr and SBUtils.setLength work on the holder, and whatever array the
   * holder then contains is written back. NKey, iKey and Buffer get 64 elements, while oKey gets
   * 84.
   */
  public final void initialize() {
    byte[][] _make_NKey_dynarr_ref = (byte[][])(new byte[1][]);
    system.fpc_initialize_array_dynarr(_make_NKey_dynarr_ref, 0);
    _make_NKey_dynarr_ref[0] = NKey;
    SBUtils.setLength(_make_NKey_dynarr_ref, (int) 64);
    NKey = (byte[]) _make_NKey_dynarr_ref[0];
    byte[][] _make_iKey_dynarr_ref = (byte[][])(new byte[1][]);
    system.fpc_initialize_array_dynarr(_make_iKey_dynarr_ref, 0);
    _make_iKey_dynarr_ref[0] = iKey;
    SBUtils.setLength(_make_iKey_dynarr_ref, (int) 64);
    iKey = (byte[]) _make_iKey_dynarr_ref[0];
    byte[][] _make_oKey_dynarr_ref = (byte[][])(new byte[1][]);
    system.fpc_initialize_array_dynarr(_make_oKey_dynarr_ref, 0);
    _make_oKey_dynarr_ref[0] = oKey;
    SBUtils.setLength(_make_oKey_dynarr_ref, (int) 84);
    oKey = (byte[]) _make_oKey_dynarr_ref[0];
    byte[][] _make_Buffer_dynarr_ref = (byte[][])(new byte[1][]);
    system.fpc_initialize_array_dynarr(_make_Buffer_dynarr_ref, 0);
    _make_Buffer_dynarr_ref[0] = Buffer;
    SBUtils.setLength(_make_Buffer_dynarr_ref, (int) 64);
    Buffer = (byte[]) _make_Buffer_dynarr_ref[0];
  }

  @Override
  public final void fpcDeepCopy(FpcBaseRecordType _res) {
    // The five words and both counters are copied by value, but NKey, iKey, oKey and Buffer are
    // assigned by reference, so source and target share those arrays after the call.
    TMACSHA1Context res = (TMACSHA1Context) _res;
    res.NKey = (byte[]) NKey;
    res.iKey = (byte[]) iKey;
    res.oKey = (byte[]) oKey;
    res.Size = (int) Size;
    res.Buffer = (byte[]) Buffer;
    res.BufSize = (int) BufSize;
    res.A = (int) A;
    res.B = (int) B;
    res.C = (int) C;
    res.D = (int) D;
    res.E = (int) E;
  }

  public final void fpcInitializeRec() {
    // Gives each array field a zero-length array and leaves the ints untouched.
    NKey = (byte[]) new byte[0];;
    iKey = (byte[]) new byte[0];;
    oKey = (byte[]) new byte[0];;
    Buffer = (byte[]) new byte[0];;
  }

  /**
   * Empty, so calling it from the static block has no effect.
   */
  public static void fpc_init_typed_consts_helper() {
  }

}
