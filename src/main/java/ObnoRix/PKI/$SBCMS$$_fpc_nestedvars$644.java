package ObnoRix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 
 @exclude 
*/

final class $SBCMS$$_fpc_nestedvars$644
extends FpcBaseRecordType
{
    /**
     * Declares no fields, so construction does nothing beyond the base record type.
     */
    public $SBCMS$$_fpc_nestedvars$644 ()
    {
    }
}
