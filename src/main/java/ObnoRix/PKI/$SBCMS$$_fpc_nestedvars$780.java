package ObnoRix.PKI;

import ObnoRix.Base.TElX509Certificate;
import ObnoRix.Base.TElX509CertificateValidator;
import ObnoRix.Base.TSBCMSCertificateNeededEvent;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 
 @exclude 
*/

final class $SBCMS$$_fpc_nestedvars$780
extends FpcBaseRecordType
{
    /**
     * Cert, $self, Validator and $hiddenCert start null, and Options starts at 0.
     */
    public TElX509Certificate Cert;
    public TSBCMSCertificateNeededEvent CertNeededHandler;
    public TSBCMSCertificateTrustedEvent CertTrustHandler;
    public TSBCMSCRLNeededEvent CRLNeededHandler;
    public short Options;
    public TSBCMSItemValidatedEvent ItemValidatedHandler;
    public TElCMSSignature $self;
    public TElX509CertificateValidator Validator;
    public TSBCMSOCSPResponseNeededEvent OCSPResponseNeededHandler;
    public TElX509Certificate $hiddenCert;
    public $SBCMS$$_fpc_nestedvars$780 ()
    {
        // Each handler field gets its own new instance, so all five are non-null straight after
        // construction and no two records share one.
        ItemValidatedHandler = new TSBCMSItemValidatedEvent ();
        CRLNeededHandler = new TSBCMSCRLNeededEvent ();
        OCSPResponseNeededHandler = new TSBCMSOCSPResponseNeededEvent ();
        CertNeededHandler = new TSBCMSCertificateNeededEvent ();
        CertTrustHandler = new TSBCMSCertificateTrustedEvent ();
    }
}
