/*
 * A record of two 16-byte arrays, Cache and Nonce, and a 44-element int array PRF_Key, all
 * allocated by the instance initializers.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;
import org.freepascal.rtl.system;

final public class TPDFContext extends FpcBaseRecordType {
  public byte[] Cache;
  public byte[] Nonce;
  public int[] PRF_Key;
  { Cache = new byte[16]; }
  { Nonce = new byte[16]; }
  { PRF_Key = new int[44]; }

  static {
    fpc_init_typed_consts_helper();
  }

  @Override
  public final Object clone() {
    // The new record starts with its own three arrays. fpc_copy_shallow_array fills them from this
    // record, so the clone's arrays are separate objects.
    TPDFContext _result = (TPDFContext) (new TPDFContext());
    TPDFContext result = (TPDFContext) _result;
    system.fpc_copy_shallow_array(Cache, _result.Cache, -1, -1);
    system.fpc_copy_shallow_array(Nonce, _result.Nonce, -1, -1);
    system.fpc_copy_shallow_array(PRF_Key, _result.PRF_Key, -1, -1);
    return result;
  }

  @Override
  public final void fpcDeepCopy(FpcBaseRecordType _res) {
    TPDFContext res = (TPDFContext) _res;
    // Only the contents of res's existing arrays are written, so res must have been constructed
    // first.
    system.fpc_copy_shallow_array(Cache, res.Cache, -1, -1);
    system.fpc_copy_shallow_array(Nonce, res.Nonce, -1, -1);
    system.fpc_copy_shallow_array(PRF_Key, res.PRF_Key, -1, -1);
  }

  public static void fpc_init_typed_consts_helper() {
  }

}
