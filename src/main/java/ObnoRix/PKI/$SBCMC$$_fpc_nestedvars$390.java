package ObnoRix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 
 @exclude 
*/

final class $SBCMC$$_fpc_nestedvars$390
extends FpcBaseRecordType
{
    /**
     * Starts null; the empty constructor leaves it for the user of the record to assign.
     */
    public TElCMCStatusInfoV2Attribute $self;
    public $SBCMC$$_fpc_nestedvars$390 ()
    {
    }
}
