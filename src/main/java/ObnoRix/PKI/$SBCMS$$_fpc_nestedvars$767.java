package ObnoRix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 
 @exclude 
*/

final class $SBCMS$$_fpc_nestedvars$767
extends FpcBaseRecordType
{
    /**
     * Starts null and nothing here assigns it, so it must be set before it is read.
     */
    public TElCMSSignature $self;
    public $SBCMS$$_fpc_nestedvars$767 ()
    {
    }
}
