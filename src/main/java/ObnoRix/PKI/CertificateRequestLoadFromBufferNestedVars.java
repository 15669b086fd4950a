/*
 * Carries self, the request being loaded, to raiseInvalidFormatException and readRequestFromASN.
 * The class is final and package-private, and its constructor sets nothing.
 */
package ObnoRix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 Variables shared between TElCertificateRequest.loadFromBuffer and its nested routines raiseInvalidFormatException and readRequestFromASN (FPC nested-variable frame).
 @exclude 
*/

final class CertificateRequestLoadFromBufferNestedVars
extends FpcBaseRecordType
{
    /**
     * Starts null and nothing here assigns it, so it must be set before it is read.
     */
    public TElCertificateRequest self;
    public CertificateRequestLoadFromBufferNestedVars ()
    {
    }
}
