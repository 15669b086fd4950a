package ObnoRix.PKI;

import ObnoRix.Base.TElX509Certificate;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 
 @exclude 
*/

final class $SBOCSPServer$$_fpc_nestedvars$10
extends FpcBaseRecordType
{
    /**
     * Both certificate fields and $self start null until they are assigned from outside.
     */
    public TElX509Certificate ResponderCert;
    public TElOCSPServer $self;
    public TElX509Certificate $hiddenResponderCert;
    public $SBOCSPServer$$_fpc_nestedvars$10 ()
    {
    }
}
