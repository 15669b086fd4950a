package ObnoRix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 Variables of TElCertificateRequest.saveKeyToBufferPVK for its nested routines generateSalt and encryptBlob (FPC nested-variable frame).
 @exclude 
*/

final class CertificateRequestSaveKeyToBufferPVKNestedVars
extends FpcBaseRecordType
{
    /**
     * No fields are declared here; the empty constructor has nothing to initialise.
     */
    public CertificateRequestSaveKeyToBufferPVKNestedVars ()
    {
    }
}
