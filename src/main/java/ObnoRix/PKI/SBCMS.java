/*
 * Holds shared constants and state for code that signs, encrypts, countersigns and timestamps
 * messages: error message texts, object identifier byte constants, option bit flags, two 256-byte
 * tables and a tick counter. Every field gets its value when the class is first initialized,
 * either at its declaration or in the static block. Java runs that block after the declarations
 * above it, so the block writes into objects that already exist. tickCounter is the one method
 * that changes state, adding one to the shared counter on each call.
 */
package ObnoRix.PKI;

import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TByteArrayConst;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.system;

/**
 * Made only of static members and declared final, so it serves as a holder of shared values and
 * cannot be subclassed.
 */
public final class SBCMS
{
        /**
         * Both tables have exactly 256 slots, one per unsigned byte value 0 to 255, so a byte
         * masked with 0xFF always indexes within bounds; the static block fills each one over its
         * full length starting at offset 0.
         */
        static byte  []RC2KeyLength2Identifiers = new byte[256];
        static byte  []RC2Identifiers2KeyLength = new byte[256];
        /**
         * Shared counter set to zero by the static block and advanced by tickCounter; as a long it
         * would need more than nine quintillion calls to overflow.
         */
        static long G_TickCounter;
        /**
         * Set to 24 in the static block; tickCounter never compares G_TickCounter with it, so the
         * counter keeps growing past 24.
         */
        static int tickCounterMax;
        /**
         * Each message is a compile-time constant, so Java copies its text into every class that
         * uses it, and changing the wording means recompiling those classes as well.
         */
        static final String  SNoDecryptionKey = "No decryption key found";
        static final String  SInvalidKeyLength = "Invalid key length";
        static final String  SUnexpectedEndOfData = "Unexpected end of data";
        static final String  SInvalidContentReference = "Invalid content reference";
        static final String  SNoSigningCertificate = "No signing certificate available";
        static final String  SInvalidSignerID = "Invalid signer identifier";
        static final String  SIncompleteChain = "Certificate chain is not complete";
        static final String  SInvalidSigningCertificate = "Invalid signing certificate";
        static final String  SErrorDecryptionContent = "Error decryption content";
        static final String  SNoSignedAndEnvelopedData = "No signed and enveloped data found";
        static final String  SNoRecipientsCertificate = "No recipients certificate found";
        /**
         * A format pattern with a %d placeholder for one integer code, as are
         * SFailedToLoadCMSCode, SFailedToSaveCMSCode, SFailedToTimestampSignature and
         * SInvalidTSPCMS; a code of 5 gives PKCS7 read error 5, while SUnsupportedAlgorithm
         * expects a string through %s.
         */
        static final String  SPKCS7ReadError = "PKCS7 read error %d";
        static final String  SFailedToLoadCMSCode = "Failed to load CMS message, error %d";
        static final String  SInvalidHashValue = "Invalid hash value";
        static final String  SInvalidSignerAttributes = "Invalid signer attributes";
        static final String  SNoSignedData = "No signed data found";
        static final String  SNoSignedMessage = "No signed message found";
        static final String  SRemoteSigningFailed = "Remote signing failed";
        static final String  SBadChain = "Bad certificate chain";
        static final String  SInvalidHashAlgorithm = "Invalid hash algorithm";
        static final String  SCancelledByUser = "Cancelled by user";
        static final String  SInternalError = "Internal error";
        static final String  SBadAsyncState = "Bad asynchronous state";
        static final String  SFailedToSaveCMSCode = "Failed to save CMS message, error %d";
        static final String  SInvalidCountersignature = "Invalid countersignature";
        static final String  SInvalidSignaturePolicy = "Invalid signature policy";
        static final String  SInvalidPolicyQualifier = "Invalid policy qualifier";
        static final String  SInvalidSignerLocation = "Invalid signer location";
        static final String  SInvalidContentHints = "Invalid content hints";
        static final String  SPrivateKeyNotFound = "Private key not found";
        static final String  SInvalidMessageImprint = "Invalid message imprint";
        static final String  SInconsistentTimestampState = "Inconsistent timestamp state";
        static final String  SFailedToTimestampSignature = "Failed to timestamp signature (error %d)";
        static final String  SInvalidCertificateRefs = "Invalid certificate references";
        static final String  SInvalidCRLIdentifier = "Invalid CRL Identifier";
        static final String  SInvalidOCSPIdentifier = "Invalid OCSP Identifier";
        static final String  SInvalidRevocationValues = "Invalid revocation values";
        static final String  SDCModuleUnavailable = "Distributed Cryptography module is not available";
        static final String  SInvalidTimestamp = "Invalid timestamp";
        static final String  SInvalidResponsesID = "Invalid OCSP responses ID";
        static final String  SESSCertIDSupportsSHA1Only = "ESSCertID type supports only SHA1 hash algorithm";
        static final String  SUnsupportedAlgorithm = "Unsupported algorithm: %s";
        static final String  SEmptyCertObjectExpectedOnFirstCall = "Empty certificate object is expected on the first call to this method";
        static final String  SInvalidOtherHash = "Invalid other hash";
        static final String  SArchivalTimestampV2Limitation = "Only validation timestamps of archival timestamp V2 type can be added to a signature that already contains archival timestamp(s) V2";
        static final String  SInvalidTSPCMS = "Invalid TSP CMS (error %d)";
        static final String  SInvalidTimestampType = "Invalid timestamp type";
        static final String  SInvalidRevocationRefs = "Invalid revocation references";
        static final String  SInvalidATSHashIndex = "Invalid ATSHashIndex attribute";
        static final String  SInvalidCRLValidatedID = "Invalid CRL validated ID";
        static final String  SUnknownElementInSignatureChain = "Unknown element in signature chain";
        static final String  SCannotSaveToSourceStream = "Cannot save message to source stream";
        /**
         * Object identifier constants kept as raw bytes; each starts as an empty TByteArrayConst
         * and gets its bytes in the static block through fpcDeepCopy, so the object referenced
         * here stays the same and only its content is filled.
         */
        static TByteArrayConst SB_OID_SPQ_URI = new TByteArrayConst();
        static TByteArrayConst SB_OID_SPQ_UNOTICE = new TByteArrayConst();
        static TByteArrayConst SB_OID_CTI_PROOF_OF_ORIGIN = new TByteArrayConst();
        static TByteArrayConst SB_OID_CTI_PROOF_OF_RECEIPT = new TByteArrayConst();
        static TByteArrayConst SB_OID_CTI_PROOF_OF_DELIVERY = new TByteArrayConst();
        static TByteArrayConst SB_OID_CTI_PROOF_OF_SENDER = new TByteArrayConst();
        static TByteArrayConst SB_OID_CTI_PROOF_OF_APPROVAL = new TByteArrayConst();
        static TByteArrayConst SB_OID_CTI_PROOF_OF_CREATION = new TByteArrayConst();
        static TByteArrayConst SB_OID_ELDOS_PKI_CMS = new TByteArrayConst();
        static TByteArrayConst SB_OID_ELDOS_PKI_CMS_ASYNCID = new TByteArrayConst();
        static TByteArrayConst SB_OID_DC_CMS_SIGNATURE_ID = new TByteArrayConst();
        /**
         * Option bits, each a distinct power of two from 1 to 8192, so any set of them can be
         * combined with | into one int and tested with &; for example csoInsertMessageDigests |
         * csoInsertContentType is 5, and 5 & csoInsertSigningTime is 0, so signing time is not
         * selected. A further option would take the next free bit, 16384.
         */
        public static int csoInsertMessageDigests = 1;
        public static int csoInsertSigningTime = 2;
        public static int csoInsertContentType = 4;
        public static int csoUseGeneralizedTimeFormat = 8;
        public static int csoIncludeCertToMessage = 16;
        public static int csoIncludeCertToAttributes = 32;
        public static int csoImzagerMIMCompatibility = 64;
        public static int csoForceSigningCertificateV2Usage = 128;
        public static int csoAnnexKArchiveTimestampV2Mode = 256;
        public static int csoDigitPADSSCompatibility = 512;
        public static int csoCompareRDNAsStrings = 1024;
        public static int csoIgnoreDERReqInArchiveTimestamps = 2048;
        public static int csoSkipEnvContentInfoOnSigArchival = 4096;
        public static int csoUseGenericSigAlgorithmOIDs = 8192;
        /**
         * Runs once at class initialization; because Java executes static initializers in textual
         * order, the arrays and TByteArrayConst objects declared above are already allocated when
         * this block writes into them.
         */
        static
        {
            // The length 256 matches the array sizes declared above, so resizing either table
            // means changing this argument too.
            system.fpc_tcon_byte_array_from_string("", RC2KeyLength2Identifiers, 0, 256);
            system.fpc_tcon_byte_array_from_string("", RC2Identifiers2KeyLength, 0, 256);
                G_TickCounter = 0;
                tickCounterMax = 24;
            // Each identifier goes through three steps: CreateFromLiteralStringBytes turns the
            // literal into an AnsistringClass byte string, SBUtils.createByteArrayConst converts
            // that into a TByteArrayConst, and fpcDeepCopy copies its bytes into the field
            // declared above.
            TByteArrayConst.assign(SBUtils.createByteArrayConst( AnsistringClass.CreateFromLiteralStringBytes("\052\206\110\206\367\015\001\011\020\005\001", (short) 0))).fpcDeepCopy(SB_OID_SPQ_URI);
            TByteArrayConst.assign(SBUtils.createByteArrayConst( AnsistringClass.CreateFromLiteralStringBytes("\052\206\110\206\367\015\001\011\020\005\002", (short) 0))).fpcDeepCopy(SB_OID_SPQ_UNOTICE);
            TByteArrayConst.assign(SBUtils.createByteArrayConst( AnsistringClass.CreateFromLiteralStringBytes("\052\206\110\206\367\015\001\011\020\006\001", (short) 0))).fpcDeepCopy(SB_OID_CTI_PROOF_OF_ORIGIN);
            TByteArrayConst.assign(SBUtils.createByteArrayConst( AnsistringClass.CreateFromLiteralStringBytes("\052\206\110\206\367\015\001\011\020\006\002", (short) 0))).fpcDeepCopy(SB_OID_CTI_PROOF_OF_RECEIPT);
            TByteArrayConst.assign(SBUtils.createByteArrayConst( AnsistringClass.CreateFromLiteralStringBytes("\052\206\110\206\367\015\001\011\020\006\003", (short) 0))).fpcDeepCopy(SB_OID_CTI_PROOF_OF_DELIVERY);
            TByteArrayConst.assign(SBUtils.createByteArrayConst( AnsistringClass.CreateFromLiteralStringBytes("\052\206\110\206\367\015\001\011\020\006\004", (short) 0))).fpcDeepCopy(SB_OID_CTI_PROOF_OF_SENDER);
            TByteArrayConst.assign(SBUtils.createByteArrayConst( AnsistringClass.CreateFromLiteralStringBytes("\052\206\110\206\367\015\001\011\020\006\005", (short) 0))).fpcDeepCopy(SB_OID_CTI_PROOF_OF_APPROVAL);
            TByteArrayConst.assign(SBUtils.createByteArrayConst( AnsistringClass.CreateFromLiteralStringBytes("\052\206\110\206\367\015\001\011\020\006\006", (short) 0))).fpcDeepCopy(SB_OID_CTI_PROOF_OF_CREATION);
            TByteArrayConst.assign(SBUtils.createByteArrayConst( AnsistringClass.CreateFromLiteralStringBytes("", (short) 0))).fpcDeepCopy(SB_OID_ELDOS_PKI_CMS);
            TByteArrayConst.assign(SBUtils.createByteArrayConst( AnsistringClass.CreateFromLiteralStringBytes("", (short) 0))).fpcDeepCopy(SB_OID_ELDOS_PKI_CMS_ASYNCID);
            TByteArrayConst.assign(SBUtils.createByteArrayConst( AnsistringClass.CreateFromLiteralStringBytes("", (short) 0))).fpcDeepCopy(SB_OID_DC_CMS_SIGNATURE_ID);
    }

/**
 * Adds one to G_TickCounter and returns nothing, so callers read the field itself to see the
 * count; the counter is not reset or capped here.
 */
static final void tickCounter( )
        {
                G_TickCounter++;
        }
        private static final void finalizeImplicit(
        ){

        }
}
