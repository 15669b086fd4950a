/*
 * Holds the running state of a block hash over 64-bit words: a length counter, a block buffer that
 * initialize sizes to 128 bytes, the count of bytes held in it, and eight working words A to H.
 */
package ObnoRix.Base;

import org.freepascal.rtl.system;

final public class TSHA512Context extends org.freepascal.rtl.FpcBaseRecordType
{
  public long Size;
  public byte[] Buffer;
  public int BufSize;
  public long A;
  public long B;
  public long C;
  public long D;
  public long E;
  public long F;
  public long G;
  public long H;

  public void initialize()
  {
    // The buffer goes through a one-slot holder so SBUtils.setLength can hand back a resized
    // array, which is then stored in Buffer.
    byte[][] Buffer_dyn = new byte[1][];
    system.fpc_initialize_array_dynarr(Buffer_dyn, 0);
    Buffer_dyn[0] = this.Buffer;
    SBUtils.setLength(Buffer_dyn, 128);
    this.Buffer = Buffer_dyn[0];
  }

  static
  {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  public final void fpcDeepCopy(org.freepascal.rtl.FpcBaseRecordType _result)
  {
    TSHA512Context res = (TSHA512Context)_result;
    res.Size = this.Size;
    res.Buffer = this.Buffer;
    res.BufSize = this.BufSize;
    res.A = this.A;
    res.B = this.B;
    res.C = this.C;
    res.D = this.D;
    res.E = this.E;
    res.F = this.F;
    res.G = this.G;
    res.H = this.H;
  }

  public void fpcInitializeRec()
  {
    Buffer = new byte[0];
  }
}
