package ObnoRix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 
 @exclude 
*/

final class $SBPKCS10$$_fpc_nestedvars$47
extends FpcBaseRecordType
{
    /**
     * No fields are declared here; the empty constructor has nothing to initialise.
     */
    public $SBPKCS10$$_fpc_nestedvars$47 ()
    {
    }
}
