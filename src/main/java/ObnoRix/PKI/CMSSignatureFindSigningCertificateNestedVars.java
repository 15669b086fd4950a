/*
 * Carries only self, the signature whose signing certificate is sought. The class is final and
 * package-private, so only code in ObnoRix.PKI creates it, and its constructor assigns nothing.
 */
package ObnoRix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 Variables shared between TElCMSSignature.findSigningCertificate and its nested routine findCertInStorage (FPC nested-variable frame); unused, the routine uses CertSearchFrame.
 @exclude 
*/

final class CMSSignatureFindSigningCertificateNestedVars
extends FpcBaseRecordType
{
    /**
     * Starts null and nothing here assigns it, so it must be set before it is read.
     */
    public TElCMSSignature self;
    public CMSSignatureFindSigningCertificateNestedVars ()
    {
    }
}
