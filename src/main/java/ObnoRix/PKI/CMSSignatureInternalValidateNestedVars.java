package ObnoRix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 Variables of TElCMSSignature.internalValidate(TSBCMSCertificateNeededEvent) for its nested routine decodeDigest (FPC nested-variable frame).
 @exclude 
*/

final class CMSSignatureInternalValidateNestedVars
extends FpcBaseRecordType
{
    /**
     * Declares no fields, so instances hold only what FpcBaseRecordType defines.
     */
    public CMSSignatureInternalValidateNestedVars ()
    {
    }
}
