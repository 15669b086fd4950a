/*
 * Holds hashing state as a copyable record. It has a 64-byte Buffer with its fill count BufSize,
 * an 80-entry int work array LChunk, a running Size, and five int registers A to E. clone and
 * fpcDeepCopy both copy every one of these fields, moving the array contents into the target's own
 * arrays.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;
import org.freepascal.rtl.system;

@SuppressWarnings("all")
public final class TSHA1Context extends FpcBaseRecordType {
  public long Size;
  /**
   * Both arrays are created at fixed lengths of 64 and 80 with the record, and the copy methods
   * write into the target's existing arrays of those lengths.
   */
  public byte[] Buffer = new byte[64];
  public int[] LChunk = new int[80];
  public int BufSize;
  public int A;
  public int B;
  public int C;
  public int D;
  public int E;

  public final Object clone() {
    TSHA1Context copy = new TSHA1Context();
    TSHA1Context result = copy;
    copy.Size = Size;
    system.fpc_copy_shallow_array(Buffer, copy.Buffer, -1, -1);
    system.fpc_copy_shallow_array(LChunk, copy.LChunk, -1, -1);
    copy.BufSize = BufSize;
    copy.A = A;
    copy.B = B;
    copy.C = C;
    copy.D = D;
    copy.E = E;
    return result;
  }

  public static void fpc_init_typed_consts_helper() {
  }

  public final void fpcDeepCopy(FpcBaseRecordType result) {
    // Unlike clone, this fills a record the caller supplies, which must be a TSHA1Context or the
    // cast throws ClassCastException.
    TSHA1Context res = (TSHA1Context) result;
    res.Size = Size;
    system.fpc_copy_shallow_array(Buffer, res.Buffer, -1, -1);
    system.fpc_copy_shallow_array(LChunk, res.LChunk, -1, -1);
    res.BufSize = BufSize;
    res.A = A;
    res.B = B;
    res.C = C;
    res.D = D;
    res.E = E;
  }

  static {
    fpc_init_typed_consts_helper();
  }
}
