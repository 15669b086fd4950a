/*
 * Holds one field, self, typed as TElX509CertificateEx, and inherits everything else from
 * FpcBaseRecordType; the empty constructor does no setup.
 */
package ObnoRix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 Variables shared between TElX509CertificateEx.endGenerate and its nested routines endGenerateRSA and endGenerateDSA (FPC nested-variable frame).
 @exclude 
*/

final class X509CertificateExEndGenerateNestedVars
extends FpcBaseRecordType
{
    /**
     * Starts null and nothing here assigns it, so it must be set before it is read.
     */
    public TElX509CertificateEx self;
    public X509CertificateExEndGenerateNestedVars ()
    {
    }
}
