/*
 * A record of six int fields: magic, reserved, keytype, encrypted, saltlen and keylen.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

final public class TPVKHeader extends FpcBaseRecordType {
  public int magic;
  public int reserved;
  public int keytype;
  public int encrypted;
  public int saltlen;
  public int keylen;

  static {
    fpc_init_typed_consts_helper();
  }

  @Override
  public final void fpcDeepCopy(FpcBaseRecordType _res) {
    // Each of the six ints is copied by value, so the two records share nothing after the call.
    TPVKHeader res = (TPVKHeader) _res;
    res.magic = (int) magic;
    res.reserved = (int) reserved;
    res.keytype = (int) keytype;
    res.encrypted = (int) encrypted;
    res.saltlen = (int) saltlen;
    res.keylen = (int) keylen;
  }

  public static void fpc_init_typed_consts_helper() {
  }

}
