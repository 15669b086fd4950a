/*
 * A record of three 16-byte arrays (Checksum, Buffer and State) made by the instance initializers,
 * plus an int BufSize and a long Size.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;
import org.freepascal.rtl.system;

final public class TMD2Context extends FpcBaseRecordType {
  public byte[] Checksum;
  public byte[] Buffer;
  public int BufSize;
  public byte[] State;
  public long Size;
  { Checksum = new byte[16]; }
  { Buffer = new byte[16]; }
  { State = new byte[16]; }

  static {
    fpc_init_typed_consts_helper();
  }

  @Override
  public final Object clone() {
    // The fresh record already owns its three arrays. fpc_copy_shallow_array then writes this
    // record's data into those arrays, so the clone never shares array objects with the original.
    TMD2Context _result = (TMD2Context) (new TMD2Context());
    TMD2Context result = (TMD2Context) _result;
    _result.Size = (long) Size;
    system.fpc_copy_shallow_array(Checksum, _result.Checksum, -1, -1);
    system.fpc_copy_shallow_array(Buffer, _result.Buffer, -1, -1);
    _result.BufSize = (int) BufSize;
    system.fpc_copy_shallow_array(State, _result.State, -1, -1);
    return result;
  }

  @Override
  public final void fpcDeepCopy(FpcBaseRecordType _res) {
    TMD2Context res = (TMD2Context) _res;
    res.Size = (long) Size;
    // Only the contents of res's own arrays are written, never the array fields themselves, so res
    // must have been built through the constructor.
    system.fpc_copy_shallow_array(Checksum, res.Checksum, -1, -1);
    system.fpc_copy_shallow_array(Buffer, res.Buffer, -1, -1);
    res.BufSize = (int) BufSize;
    system.fpc_copy_shallow_array(State, res.State, -1, -1);
  }

  public static void fpc_init_typed_consts_helper() {
  }

}
