package ObnoRix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 
 @exclude 
*/

final class $SBCMC$$_fpc_nestedvars$1203
extends FpcBaseRecordType
{
    /**
     * No fields are declared; construction does nothing beyond the base record type.
     */
    public $SBCMC$$_fpc_nestedvars$1203 ()
    {
    }
}
