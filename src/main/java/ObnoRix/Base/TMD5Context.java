/*
 * A record of four int words A to D, an int BufSize, a long Size and a 64-byte Buffer allocated by
 * the instance initializer. clone and fpcDeepCopy copy the scalars by value and write Buffer's
 * data into the target's own array.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;
import org.freepascal.rtl.system;

final public class TMD5Context extends FpcBaseRecordType {
  public int A;
  public int B;
  public int C;
  public int D;
  public int BufSize;
  public long Size;
  public byte[] Buffer;
  { Buffer = new byte[64]; }

  static {
    fpc_init_typed_consts_helper();
  }

  @Override
  public final Object clone() {
    TMD5Context _result = (TMD5Context) (new TMD5Context());
    TMD5Context result = (TMD5Context) _result;
    _result.Size = (long) Size;
    // Goes into the new record's separate 64-byte Buffer, so the original's buffer is never
    // shared.
    system.fpc_copy_shallow_array(Buffer, _result.Buffer, -1, -1);
    _result.BufSize = (int) BufSize;
    _result.A = (int) A;
    _result.B = (int) B;
    _result.C = (int) C;
    _result.D = (int) D;
    return result;
  }

  @Override
  public final void fpcDeepCopy(FpcBaseRecordType _res) {
    TMD5Context res = (TMD5Context) _res;
    res.Size = (long) Size;
    system.fpc_copy_shallow_array(Buffer, res.Buffer, -1, -1);
    res.BufSize = (int) BufSize;
    res.A = (int) A;
    res.B = (int) B;
    res.C = (int) C;
    res.D = (int) D;
  }

  /**
   * No body; the static call is a no-op.
   */
  public static void fpc_init_typed_consts_helper() {
  }

}
