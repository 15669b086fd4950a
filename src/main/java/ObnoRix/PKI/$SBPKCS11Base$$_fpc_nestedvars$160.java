package ObnoRix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 
 @exclude 
*/

final class $SBPKCS11Base$$_fpc_nestedvars$160
extends FpcBaseRecordType
{
    /**
     * Declares no fields, so instances hold only what FpcBaseRecordType defines.
     */
    public $SBPKCS11Base$$_fpc_nestedvars$160 ()
    {
    }
}
