package ObnoRix.PKI;

import ObnoRix.Base.TElX509Certificate;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 Variables shared between TElOCSPServer.processRequest and its nested routine adjustSignatureAlgorithm (FPC nested-variable frame); unused, adjustSignatureAlgorithm takes the server and ResponderCert as parameters.
 @exclude 
*/

final class OCSPServerProcessRequestNestedVars
extends FpcBaseRecordType
{
    /**
     * Both certificate fields and self start null until they are assigned from outside.
     */
    public TElX509Certificate ResponderCert;
    public TElOCSPServer self;
    public TElX509Certificate hiddenResponderCert;
    public OCSPServerProcessRequestNestedVars ()
    {
    }
}
