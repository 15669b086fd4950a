package ObnoRix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 
 @exclude 
*/

final class $SBPKCS10$$_fpc_nestedvars$27
extends FpcBaseRecordType
{
    /**
     * Starts null and nothing here assigns it, so it must be set before it is read.
     */
    public TElCertificateRequest $self;
    public $SBPKCS10$$_fpc_nestedvars$27 ()
    {
    }
}
