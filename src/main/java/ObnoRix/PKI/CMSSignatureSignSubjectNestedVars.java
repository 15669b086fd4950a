/*
 * Holds the signing state: an algorithm number Alg, the certificate, the public-key crypto object,
 * the encoded digest bytes, a ForcePSS flag and the signature as self. Alg, Crypto, EncDigest and
 * ForcePSS each have a hidden twin; Cert does not.
 */
package ObnoRix.PKI;

import ObnoRix.Base.TElPublicKeyCrypto;
import ObnoRix.Base.TElX509Certificate;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 Variables shared between TElCMSSignature.signSubject and its nested routines encodeDigest, composeHashSpecificRSASignatureAlgorithm and adjustAlgorithmParams (FPC nested-variable frame).
 @exclude 
*/

final class CMSSignatureSignSubjectNestedVars
extends FpcBaseRecordType
{
    /**
     * The constructor sets nothing: the ints start at 0, the booleans false, and the references
     * and arrays null.
     */
    public int Alg;
    public TElX509Certificate Cert;
    public TElPublicKeyCrypto Crypto;
    public byte[] EncDigest;
    public boolean ForcePSS;
    public TElCMSSignature self;
    public int hiddenAlg;
    public TElPublicKeyCrypto hiddenCrypto;
    public byte[] hiddenEncDigest;
    public boolean hiddenForcePSS;
    public CMSSignatureSignSubjectNestedVars ()
    {
    }
}
