/*
 * Carries one storage reference, Storage, for the nested certificate routines. The class is final
 * and package-private, so only code in ObnoRix.PKI builds it, and its constructor assigns nothing.
 */
package ObnoRix.PKI;

import ObnoRix.Base.TElCustomCertStorage;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 Variables shared between TElSignedCMSMessage.extractAllCertificates and its nested routines (FPC nested-variable frame); unused, the routine uses CertificateExtractionVars.
 @exclude 
*/

final class SignedCMSMessageExtractAllCertificatesNestedVars
extends FpcBaseRecordType
{
    /**
     * Null until assigned, because the empty constructor leaves the field at its default.
     */
    public TElCustomCertStorage Storage;
    public SignedCMSMessageExtractAllCertificatesNestedVars ()
    {
    }
}
