package ObnoRix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 
 @exclude 
*/

final class $SBCMC$$_fpc_nestedvars$293
extends FpcBaseRecordType
{
    /**
     * Starts null and nothing here assigns it, so it must be set before it is read.
     */
    public TElCMCStatusInfoAttribute $self;
    public $SBCMC$$_fpc_nestedvars$293 ()
    {
    }
}
