package ObnoRix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 
 @exclude 
*/

final class $SBCAdES$$_fpc_nestedvars$100
extends FpcBaseRecordType
{
    /**
     * Declares no fields, so instances carry only the state of FpcBaseRecordType.
     */
    public $SBCAdES$$_fpc_nestedvars$100 ()
    {
    }
}
