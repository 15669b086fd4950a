/*
 * Bundles the state of an advanced validation: the signature as self, the certificate under check
 * with a hidden twin, a validator, the Options bits held in a short, and five event handler
 * objects for needed certificates, trust decisions, CRLs, OCSP responses and item reports. The
 * constructor is the only code here that assigns anything: it creates the five handlers and leaves
 * the other fields at their defaults.
 */
package ObnoRix.PKI;

import ObnoRix.Base.TElX509Certificate;
import ObnoRix.Base.TElX509CertificateValidator;
import ObnoRix.Base.TSBCMSCertificateNeededEvent;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 Variables shared between TElCMSSignature.internalValidate(AvailCerts, TrustedCerts, ...), which returns a TSBCMSAdvancedSignatureValidity, and its nested validation routines (FPC nested-variable frame).
 @exclude 
*/

final class CMSSignatureInternalValidateAdvancedNestedVars
extends FpcBaseRecordType
{
    /**
     * Cert, self, Validator and hiddenCert start null, and Options starts at 0.
     */
    public TElX509Certificate Cert;
    public TSBCMSCertificateNeededEvent CertNeededHandler;
    /**
     * CertTrustHandler and the other handler fields are plain public fields, so a caller can
     * replace the instances the constructor made.
     */
    public TSBCMSCertificateTrustedEvent CertTrustHandler;
    public TSBCMSCRLNeededEvent CRLNeededHandler;
    public short Options;
    public TSBCMSItemValidatedEvent ItemValidatedHandler;
    public TElCMSSignature self;
    public TElX509CertificateValidator Validator;
    public TSBCMSOCSPResponseNeededEvent OCSPResponseNeededHandler;
    public TElX509Certificate hiddenCert;
    public CMSSignatureInternalValidateAdvancedNestedVars ()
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
