/*
 * Empty concrete subclass of TObject whose static initializer calls a helper with an empty body.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElCustomCrypto extends TObject {
    static {
        fpc_init_typed_consts_helper();
    } // static
    public static  void fpc_init_typed_consts_helper() {
    }
}//TElCustomCrypto
