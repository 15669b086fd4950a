package ObnoRix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 
 @exclude 
*/

final class $SBX509Ex$$_fpc_nestedvars$54
extends FpcBaseRecordType
{
    /**
     * Starts null and nothing here assigns it, so it must be set before it is read.
     */
    public TElX509CertificateEx $self;
    public $SBX509Ex$$_fpc_nestedvars$54 ()
    {
    }
}
