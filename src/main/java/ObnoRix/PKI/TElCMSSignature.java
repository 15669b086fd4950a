/*
 * Wraps one CMS signer, held in the inner TElPKCS7Signer, and exposes its signed and unsigned
 * attributes as typed properties: signing time, signing certificate, countersignatures,
 * timestamps, and validation references and values. adjustSignerInfo splits the signer's raw
 * attributes into those properties, and adjustAttributes, saveUnsignedAttributes and beforeSave
 * rebuild the raw lists before saving. Signing runs through internalSign or initiateAsyncSign and
 * then signSubject; completeAsyncSign finishes a deferred signature. Validation runs through
 * validate, internalValidate, validateChain and the CRL and OCSP helpers, using certificate
 * storages that are set only for the duration of the call. FSubject links each instance upward
 * through signatures or timestamps to the signed message.
 */
package ObnoRix.PKI;

import ObnoRix.Base.ArrayList;
import ObnoRix.Base.SBConstants;
import ObnoRix.Base.SBPKCS7;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TByteArrayConst;
import ObnoRix.Base.TElASN1ConstrainedTag;
import ObnoRix.Base.TElCustomCertStorage;
import ObnoRix.Base.TElMemoryCRLStorage;
import ObnoRix.Base.TElMemoryCertStorage;
import ObnoRix.Base.TElPKCS7Attributes;
import ObnoRix.Base.TElPKCS7Signer;
import ObnoRix.Base.TSBCMSAdvancedSignatureValidity;
import ObnoRix.Base.TSBCMSCertificateNeededEvent;
import ObnoRix.Base.TSBCertificateValidity;
import ObnoRix.Base.TSBProgressEvent;

import java.util.Date;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;
import ObnoRix.Base.SBASN1Tree;
import ObnoRix.Base.TElASN1CustomTag;
import ObnoRix.Base.TElX509Certificate;
import ObnoRix.Base.EElBuiltInCryptoProviderError;
import ObnoRix.Base.EElCertStorageError;
import ObnoRix.Base.EElCryptoProviderError;
import ObnoRix.Base.EElCryptoProviderManagerError;
import ObnoRix.Base.EElDCMessageError;
import ObnoRix.Base.EElDNSSECError;
import ObnoRix.Base.EElECError;
import ObnoRix.Base.EElHashFunctionError;
import ObnoRix.Base.EElJCECryptoProviderError;
import ObnoRix.Base.EElMessageUserCancelledError;
import ObnoRix.Base.EElOIDError;
import ObnoRix.Base.EElPublicKeyAsyncCalculatorError;
import ObnoRix.Base.EElPublicKeyCryptoError;
import ObnoRix.Base.EElPunycodeError;
import ObnoRix.Base.EElSocketError;
import ObnoRix.Base.EElSymmetricCryptoError;
import ObnoRix.Base.EElUnicodeError;
import ObnoRix.Base.IElPKCS7SignedDataCommon;
import ObnoRix.Base.SBDCPKIConstants;
import ObnoRix.Base.SBStrUtils;
import ObnoRix.Base.TElCustomCryptoProvider;
import ObnoRix.Base.TElCustomTSPClient;
import ObnoRix.Base.TElDCAsyncState;
import ObnoRix.Base.TElDCBaseMessage;
import ObnoRix.Base.TElDCErrorMessage;
import ObnoRix.Base.TElDCOperationRequestMessage;
import ObnoRix.Base.TElDCOperationResponseMessage;
import ObnoRix.Base.TElHashFunction;
import ObnoRix.Base.TElTSPReply;
import ObnoRix.Base.TElASN1SimpleTag;
import ObnoRix.Base.SBOCSPCommon;
import ObnoRix.Base.SBPKCS7Utils;
import ObnoRix.Base.TElClientTSPInfo;
import ObnoRix.Base.TElPKCS7Message;
import ObnoRix.Base.TSBCMSSignatureValidity;
import ObnoRix.Base.TElCertificateLookup;
import ObnoRix.Base.TElCertificateRevocationList;
import ObnoRix.Base.TElOCSPResponse;
import ObnoRix.Base.TElPublicKeyCrypto;
import ObnoRix.Base.TElPublicKeyCryptoFactory;
import ObnoRix.Base.TElRSAPublicKeyCrypto;
import ObnoRix.Base.EElCertificateError;
import ObnoRix.Base.TElOCSPSingleResponse;
import ObnoRix.Base.TElX509CertificateValidatorResult;
import ObnoRix.Base.TElPKCS7Issuer;
import ObnoRix.Base.TElX509CertificateValidator;
import ObnoRix.Base.TElDSAPublicKeyCrypto;
import ObnoRix.Base.TElECDSAPublicKeyCrypto;
import ObnoRix.Base.TElRSAKeyMaterial;
import ObnoRix.Base.SBDCDef;
import ObnoRix.Base.TElDSAKeyMaterial;
import ObnoRix.Base.TSBRSAPublicKeyCryptoType;
import ObnoRix.Base.SBASN1;
import ObnoRix.Base.SBX509;
import ObnoRix.Base.TElByteArrayList;
import ObnoRix.Base.TSBGeneralName;
import ObnoRix.Base.SBRDN;

public class TElCMSSignature extends TObject {

    /**
     * Builds an empty signer that will be signed later. It gets a fresh TElPKCS7Signer, the
     * default signing options and empty property holders, and adjustSignerInfo then runs over the
     * empty attribute lists so every holder starts cleared. Of the three full constructors, only
     * this one adds csoForceSigningCertificateV2Usage to the defaults.
     */
    public TElCMSSignature(TObject Subject) {
        FPKCS7Signer = new TElPKCS7Signer();
        // The digest algorithm starts as the SB_OID_SHA1 constant; setDigestAlgorithm can replace
        // it at any time before signing.
        FPKCS7Signer.setDigestAlgorithm(TByteArrayConst.assign(SBConstants.SB_OID_SHA1));
        FSubject = Subject;
        FDestroyPKCS7Signer = true;
        // A fresh signer starts as cssUnsigned; internalSign switches it to cssSigned once the
        // signature value exists.
        FState = TSBCMSSignatureState.cssUnsigned;
        // While FPublicKeyAlgorithm is 32767, signSubject takes the algorithm from the signing
        // certificate instead of from this field.
        FPublicKeyAlgorithm = 32767;
        // OLE date 0 marks the signing time as unset. adjustSignerInfo resets the field to this
        // value, and internalValidate skips the signing-time check while dateTimeToOADate of it is
        // 0.
        FSigningTime = SBUtils.dateTimeFromOADate(0.0);
        FContentType = SBUtils.emptyArray();
        FSignaturePolicy = new TElCMSSignaturePolicy();
        FSigningCertificate = new TElCMSSigningCertificate();
        FContentHints = new TElCMSContentHints();
        FContentIdentifier = SBUtils.emptyArray();
        FContentReference = new TElCMSContentReference();
        FCommitmentTypeIndication = new TElCMSCommitmentTypeIndication();
        FSignerLocation = new TElCMSSignerLocation();
        FCertificateRefs = new TElCMSCertificateRefs();
        FCertificateValues = new TElMemoryCertStorage(null);
        FRevocationRefs = new TElCMSRevocationRefs();
        FCountersignatures = new ArrayList();
        FTimestamps = new ArrayList();
        FContentTimestamps = new ArrayList();
        FValidationTimestamps = new ArrayList();
        FCustomSignedAttributes = new TElPKCS7Attributes();
        FCustomUnsignedAttributes = new TElPKCS7Attributes();
        FRevocationValues = new TElCMSRevocationValues();
        FSignerAttributes = new TElCMSSignerAttributes();
        FUsePSS = false;
        FUseCachedDigests = false;
        // addSigningCertificateAttribute compares FFingerprintAlgorithm with 28929 to choose
        // between the ESS v1 form and the other certificate-ID forms.
        FFingerprintAlgorithm = 28929;
        FInternalCertStorage = null;
        FInternalTrustedCertStorage = null;
        FMessageDigest = SBUtils.emptyArray();
        FAuthenticodeMode = false;
        FLiberalMode = true;
        FPreserveUnsignedAttributes = false;
        FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvUnknown;
        // This is the default option mask. addCountersignature later clears csoInsertContentType
        // on each new countersignature built through it.
        FSigningOptions = SBCMS.csoInsertSigningTime | SBCMS.csoInsertMessageDigests | SBCMS.csoInsertContentType |
                SBCMS.csoIncludeCertToMessage | SBCMS.csoIncludeCertToAttributes |
                SBCMS.csoForceSigningCertificateV2Usage | SBCMS.csoCompareRDNAsStrings;
        // csoAnnexKArchiveTimestampV2Mode is ORed in separately. addValidationTimestamp sends the
        // alternative imprint for type ordinals 1 and 4 only when this bit is clear.
        FSigningOptions = SBCMS.csoAnnexKArchiveTimestampV2Mode | FSigningOptions;
        FValCertificates = new TElMemoryCertStorage();
        FValCRLs = new TElMemoryCRLStorage();
        FValOCSPs = new ArrayList();
        FValLastValidity = TSBCertificateValidity.cvOk;
        FValLastReason = 0;
        // adjustSignerInfo runs even though the signer has no attributes yet, so every typed
        // holder starts in its reset state.
        adjustSignerInfo();
    }

    /**
     * Wraps an existing signer, for example one taken from a parsed message. The caller's signer
     * is assigned into a newly created object that this instance frees in Destroy. The state
     * starts as cssSigned, FPublicKeyAlgorithm is derived from the signer's digest-encryption OID,
     * and adjustSignerInfo fills the typed properties from the assigned attributes.
     */
    public TElCMSSignature(TObject Subject, TElPKCS7Signer PKCS7Signer) {
        FPKCS7Signer = new TElPKCS7Signer();
        FPKCS7Signer.assign(PKCS7Signer);
        FSubject = Subject;
        FDestroyPKCS7Signer = true;
        FState = TSBCMSSignatureState.cssSigned;
        FPublicKeyAlgorithm = 32767;
        FSigningTime = SBUtils.dateTimeFromOADate(0.0);
        FContentType = SBUtils.emptyArray();
        FSignaturePolicy = new TElCMSSignaturePolicy();
        FSigningCertificate = new TElCMSSigningCertificate();
        FContentHints = new TElCMSContentHints();
        FContentIdentifier = SBUtils.emptyArray();
        FContentReference = new TElCMSContentReference();
        FCommitmentTypeIndication = new TElCMSCommitmentTypeIndication();
        FSignerLocation = new TElCMSSignerLocation();
        FCertificateRefs = new TElCMSCertificateRefs();
        FCertificateValues = new TElMemoryCertStorage(null);
        FRevocationRefs = new TElCMSRevocationRefs();
        FCountersignatures = new ArrayList();
        FTimestamps = new ArrayList();
        FContentTimestamps = new ArrayList();
        FValidationTimestamps = new ArrayList();
        FCustomSignedAttributes = new TElPKCS7Attributes();
        FCustomUnsignedAttributes = new TElPKCS7Attributes();
        FRevocationValues = new TElCMSRevocationValues();
        FSignerAttributes = new TElCMSSignerAttributes();
        FMessageDigest = SBUtils.emptyArray();
        FUsePSS = false;
        FUseCachedDigests = false;
        FAuthenticodeMode = false;
        FLiberalMode = true;
        FPreserveUnsignedAttributes = false;
        FFingerprintAlgorithm = 28929;
        FInternalCertStorage = null;
        FInternalTrustedCertStorage = null;
        FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvUnknown;
        FSigningOptions = SBCMS.csoInsertSigningTime | SBCMS.csoInsertMessageDigests | SBCMS.csoInsertContentType |
                SBCMS.csoIncludeCertToMessage | SBCMS.csoIncludeCertToAttributes | SBCMS.csoCompareRDNAsStrings;
        FSigningOptions = SBCMS.csoAnnexKArchiveTimestampV2Mode | FSigningOptions;
        // This overrides the 32767 set above: getPKAlgorithmByOID maps the signer's
        // digest-encryption OID to the algorithm constant that signSubject uses.
        FPublicKeyAlgorithm = SBConstants.getPKAlgorithmByOID(FPKCS7Signer.getDigestEncryptionAlgorithm());
        FValCertificates = new TElMemoryCertStorage();
        FValCRLs = new TElMemoryCRLStorage();
        FValOCSPs = new ArrayList();
        FValLastValidity = TSBCertificateValidity.cvOk;
        FValLastReason = 0;
        adjustSignerInfo();
    }

    /**
     * Parses a DER SignerInfo, in the form stored in a countersignature attribute value, into a
     * new signer. The buffer must hold exactly one top-level SEQUENCE that processSignerInfo
     * accepts with return code 0. Otherwise the partly built signer is released and
     * EElCMSError("Invalid countersignature") is thrown before FSubject or the validation storages
     * are set.
     */
    public TElCMSSignature(TObject Subject, byte[] Data) throws EElCMSError {
        FSigningTime = SBUtils.dateTimeFromOADate(0.0);
        FContentType = SBUtils.emptyArray();
        FSignaturePolicy = new TElCMSSignaturePolicy();
        FSigningCertificate = new TElCMSSigningCertificate();
        FContentHints = new TElCMSContentHints();
        FContentIdentifier = SBUtils.emptyArray();
        FContentReference = new TElCMSContentReference();
        FCommitmentTypeIndication = new TElCMSCommitmentTypeIndication();
        FSignerLocation = new TElCMSSignerLocation();
        FCertificateRefs = new TElCMSCertificateRefs();
        FCertificateValues = new TElMemoryCertStorage(null);
        FRevocationRefs = new TElCMSRevocationRefs();
        FCountersignatures = new ArrayList();
        FTimestamps = new ArrayList();
        FContentTimestamps = new ArrayList();
        FValidationTimestamps = new ArrayList();
        FCustomSignedAttributes = new TElPKCS7Attributes();
        FCustomUnsignedAttributes = new TElPKCS7Attributes();
        FRevocationValues = new TElCMSRevocationValues();
        FSignerAttributes = new TElCMSSignerAttributes();
        FMessageDigest = SBUtils.emptyArray();
        FUsePSS = false;
        FUseCachedDigests = false;
        FAuthenticodeMode = false;
        FLiberalMode = true;
        FPreserveUnsignedAttributes = false;
        FPKCS7Signer = null;
        FInternalCertStorage = null;
        FInternalTrustedCertStorage = null;
        FFingerprintAlgorithm = 28929;
        FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvUnknown;
        FSigningOptions = SBCMS.csoInsertSigningTime | SBCMS.csoInsertMessageDigests | SBCMS.csoInsertContentType |
                SBCMS.csoIncludeCertToMessage | SBCMS.csoIncludeCertToAttributes | SBCMS.csoCompareRDNAsStrings;
        FSigningOptions = SBCMS.csoAnnexKArchiveTimestampV2Mode | FSigningOptions;
        // Success stays false unless every parse step passes. The checks are chained so that a
        // failed load skips the count test, and a wrong count skips the type test.
        boolean Success = false;
        TElASN1ConstrainedTag Tag = TElASN1ConstrainedTag.createInstance();
        try {
            boolean legacyExpr_0 = Tag.loadFromBuffer(Data);
            boolean legacyExpr_1 = legacyExpr_0 && (Tag.getCount() == 1);
            if (legacyExpr_1) {
                // 0x30 is the SEQUENCE tag that a SignerInfo must start with.
                legacyExpr_1 = Tag.getField(0).checkType((byte) 0x30, true);
            }
            if (legacyExpr_1) {
                // The signer object is created only after the structure checks pass, so on an
                // early failure it is still null when it is released below.
                FPKCS7Signer = new TElPKCS7Signer();
                if (SBPKCS7.processSignerInfo(Tag.getField(0), FPKCS7Signer) == 0) {
                    Success = true;
                }
            }
        } finally {
            // The parse tree is released in finally, so it is freed whether or not
            // processSignerInfo threw.
            Object[] tagRef = {Tag};
            SBUtils.freeAndNil(tagRef);
            TElASN1ConstrainedTag tag = (TElASN1ConstrainedTag) tagRef[0];
        }
        // On failure the signer is released before the error is raised. It stays null when the
        // structure checks failed.
        if (!Success) {
            Object[] signerRef = {FPKCS7Signer};
            SBUtils.freeAndNil(signerRef);
            FPKCS7Signer = (TElPKCS7Signer) signerRef[0];
            throw new EElCMSError("Invalid countersignature");
        }
        // These fields are reached only after a successful parse, so a failed construction leaves
        // no subject link and no validation storages.
        FDestroyPKCS7Signer = true;
        FState = TSBCMSSignatureState.cssSigned;
        FSubject = Subject;
        FPublicKeyAlgorithm = SBConstants.getPKAlgorithmByOID(FPKCS7Signer.getDigestEncryptionAlgorithm());
        FValCertificates = new TElMemoryCertStorage();
        FValCRLs = new TElMemoryCRLStorage();
        FValOCSPs = new ArrayList();
        FValLastValidity = TSBCertificateValidity.cvOk;
        FValLastReason = 0;
        adjustSignerInfo();
    }

    /**
     * Copies the scalar settings and the signer from Source, then empties this instance's own
     * collections and re-derives every property from the copied signer through adjustSignerInfo.
     * Countersignatures, timestamps and custom attributes therefore come back only as far as they
     * are encoded in Source's signer attributes. FPKCS7Signer must already exist, so an instance
     * from the no-argument constructor cannot be the target. The internal certificate storages are
     * reset to null.
     */
    public final void assign(TElCMSSignature Source) {
        FPKCS7Signer.assign(Source.FPKCS7Signer);
        FDestroyPKCS7Signer = Source.FDestroyPKCS7Signer;
        FState = Source.FState;
        FPublicKeyAlgorithm = Source.FPublicKeyAlgorithm;
        FSigningTime = Source.FSigningTime;
        FContentType = SBUtils.cloneArray(Source.FContentType);
        // The typed collections are freed here; the adjustSignerInfo call at the end refills them
        // from the assigned signer.
        clearCountersignatures();
        clearTimestamps();
        clearContentTimestamps();
        clearValidationTimestamps();
        // The custom lists are emptied because adjustSignerInfo appends to them rather than
        // replacing them; without this step the entries would be doubled.
        FCustomSignedAttributes.setCount(0);
        FCustomUnsignedAttributes.setCount(0);
        // The message digest is cloned so that the two instances do not share one array.
        FMessageDigest = SBUtils.cloneArray(Source.FMessageDigest);
        FUsePSS = Source.FUsePSS;
        FUseCachedDigests = Source.FUseCachedDigests;
        FAuthenticodeMode = Source.FAuthenticodeMode;
        FLiberalMode = Source.FLiberalMode;
        FPreserveUnsignedAttributes = Source.FPreserveUnsignedAttributes;
        FFingerprintAlgorithm = Source.FFingerprintAlgorithm;
        FInternalCertStorage = null;
        FInternalTrustedCertStorage = null;
        FLastValidationResult = Source.FLastValidationResult;
        FSigningOptions = Source.FSigningOptions;
        // The validator-side caches are emptied; prepareValidator refills them on the next
        // validate call that has a validator.
        FValCertificates.clear();
        FValCRLs.clear();
        FValOCSPs.clear();
        FValLastValidity = Source.FValLastValidity;
        FValLastReason = Source.FValLastReason;
        adjustSignerInfo();
    }

    /**
     * Releases every owned holder and list, and the inner signer only when FDestroyPKCS7Signer is
     * set. The timestamp and countersignature lists are cleared through their clear methods first,
     * so that each item object is freed before its container.
     */
    @Override
    public void Destroy() {
        // Every constructor that builds a signer sets FDestroyPKCS7Signer, so instances made by
        // them always free their signer here.
        if (FDestroyPKCS7Signer) {
            Object[] pkcs7SignerRef = {FPKCS7Signer};
            SBUtils.freeAndNil(pkcs7SignerRef);
            FPKCS7Signer = (TElPKCS7Signer) pkcs7SignerRef[0];
        }
        Object[] policyRef = {FSignaturePolicy};
        SBUtils.freeAndNil(policyRef);
        FSignaturePolicy = (TElCMSSignaturePolicy) policyRef[0];
        Object[] signingCertRef = {FSigningCertificate};
        SBUtils.freeAndNil(signingCertRef);
        FSigningCertificate = (TElCMSSigningCertificate) signingCertRef[0];
        Object[] signedAttrsRef = {FCustomSignedAttributes};
        SBUtils.freeAndNil(signedAttrsRef);
        FCustomSignedAttributes = (TElPKCS7Attributes) signedAttrsRef[0];
        Object[] unsignedAttrsRef = {FCustomUnsignedAttributes};
        SBUtils.freeAndNil(unsignedAttrsRef);
        FCustomUnsignedAttributes = (TElPKCS7Attributes) unsignedAttrsRef[0];
        Object[] contentHintsRef = {FContentHints};
        SBUtils.freeAndNil(contentHintsRef);
        FContentHints = (TElCMSContentHints) contentHintsRef[0];
        Object[] contentRefRef = {FContentReference};
        SBUtils.freeAndNil(contentRefRef);
        FContentReference = (TElCMSContentReference) contentRefRef[0];
        Object[] commitmentRef = {FCommitmentTypeIndication};
        SBUtils.freeAndNil(commitmentRef);
        FCommitmentTypeIndication = (TElCMSCommitmentTypeIndication) commitmentRef[0];
        Object[] signerLocRef = {FSignerLocation};
        SBUtils.freeAndNil(signerLocRef);
        FSignerLocation = (TElCMSSignerLocation) signerLocRef[0];
        Object[] certRefsRef = {FCertificateRefs};
        SBUtils.freeAndNil(certRefsRef);
        FCertificateRefs = (TElCMSCertificateRefs) certRefsRef[0];
        Object[] certValuesRef = {FCertificateValues};
        SBUtils.freeAndNil(certValuesRef);
        FCertificateValues = (TElCustomCertStorage) certValuesRef[0];
        Object[] revRefsRef = {FRevocationRefs};
        SBUtils.freeAndNil(revRefsRef);
        FRevocationRefs = (TElCMSRevocationRefs) revRefsRef[0];
        Object[] revValuesRef = {FRevocationValues};
        SBUtils.freeAndNil(revValuesRef);
        FRevocationValues = (TElCMSRevocationValues) revValuesRef[0];
        Object[] signerAttrsRef = {FSignerAttributes};
        SBUtils.freeAndNil(signerAttrsRef);
        FSignerAttributes = (TElCMSSignerAttributes) signerAttrsRef[0];
        // These calls free each TElCMSTimestamp and TElCMSSignature item before the lists
        // themselves are released below.
        clearTimestamps();
        clearValidationTimestamps();
        clearCountersignatures();
        Object[] timestampsRef = {FTimestamps};
        SBUtils.freeAndNil(timestampsRef);
        FTimestamps = (ArrayList) timestampsRef[0];
        Object[] contentTimestampsRef = {FContentTimestamps};
        SBUtils.freeAndNil(contentTimestampsRef);
        FContentTimestamps = (ArrayList) contentTimestampsRef[0];
        Object[] countersigsRef = {FCountersignatures};
        SBUtils.freeAndNil(countersigsRef);
        FCountersignatures = (ArrayList) countersigsRef[0];
        Object[] valTimestampsRef = {FValidationTimestamps};
        SBUtils.freeAndNil(valTimestampsRef);
        FValidationTimestamps = (ArrayList) valTimestampsRef[0];
        Object[] valCertsRef = {FValCertificates};
        SBUtils.freeAndNil(valCertsRef);
        FValCertificates = (TElCustomCertStorage) valCertsRef[0];
        Object[] valCrlsRef = {FValCRLs};
        SBUtils.freeAndNil(valCrlsRef);
        FValCRLs = (TElMemoryCRLStorage) valCrlsRef[0];
        Object[] valOcspsRef = {FValOCSPs};
        SBUtils.freeAndNil(valOcspsRef);
        FValOCSPs = (ArrayList) valOcspsRef[0];
        // Each array is boxed so releaseArrays can write back its result, which is then stored
        // into the field.
        byte[][] contentTypeBox = new byte[1][];
        system.fpc_initialize_array_dynarr(contentTypeBox, 0);
        contentTypeBox[0] = FContentType;
        byte[][] contentIdBox = new byte[1][];
        system.fpc_initialize_array_dynarr(contentIdBox, 0);
        contentIdBox[0] = FContentIdentifier;
        byte[][] digestBox = new byte[1][];
        system.fpc_initialize_array_dynarr(digestBox, 0);
        digestBox[0] = FMessageDigest;
        SBUtils.releaseArrays(contentTypeBox, contentIdBox, digestBox);
        FContentType = contentTypeBox[0];
        FContentIdentifier = contentIdBox[0];
        FMessageDigest = digestBox[0];
        // Links to outside objects are only nulled, not released. The signer was released above
        // only when this instance owned it.
        FPKCS7Signer = null;
        FSubject = null;
        FInternalCertStorage = null;
        FInternalTrustedCertStorage = null;
        super.Destroy();
    }
    /**
     * Event holders for user callbacks. Each is invoked only when its method.code is non-null. The
     * public getters hand out deep copies and the setters deep-copy into these fixed objects, so a
     * caller never holds the stored instance.
     */
    protected TSBCMSBeforeSignEvent FOnBeforeSign = new TSBCMSBeforeSignEvent();

    protected TSBCMSBeforeVerifyEvent FOnBeforeVerify = new TSBCMSBeforeVerifyEvent();

    protected TSBCMSCertificateNeededEvent FOnCertificateNeeded = new TSBCMSCertificateNeededEvent();

    protected TSBCMSCertificateTrustedEvent FOnIsCertificateTrusted = new TSBCMSCertificateTrustedEvent();

    /**
     * doProgress consults this handler. A handler that reports cancel makes calculateDigest throw
     * through raiseCancelledByUserException.
     */
    protected TSBProgressEvent FOnProgress = new TSBProgressEvent();
    /**
     * The handleChildren forwards invoke this handler and the next two. validate(Validator,
     * Options) installs those forwards for the whole tree of nested signatures and timestamps.
     */
    protected TSBCMSCRLNeededEvent FOnCRLNeeded = new TSBCMSCRLNeededEvent();
    protected TSBCMSOCSPResponseNeededEvent FOnOCSPResponseNeeded = new TSBCMSOCSPResponseNeededEvent();
    protected TSBCMSItemValidatedEvent FOnItemValidated = new TSBCMSItemValidatedEvent();
    /**
     * The encoded signer whose attribute lists are the storage of record. The typed properties are
     * derived from it and written back into it.
     */
    protected TElPKCS7Signer FPKCS7Signer;
	/**
	 * Holds the subject of this signature.
	 * 
	 * The subject can be either another signature or a signed message.
	 */
    protected TObject FSubject;
    /**
     * When true, Destroy releases FPKCS7Signer.
     */
    protected boolean FDestroyPKCS7Signer;
    /**
     * The state is cssUnsigned for a fresh or pending signer and cssSigned after parsing or
     * internalSign. internalSign, addTimestamp, addValidationTimestamp and internalValidate test
     * its ordinal against 0.
     */
    protected TSBCMSSignatureState FState;
	/**
	 * Specifies the asymmetric algorithm of the key used for signing.
	 * 
	 * The value 32767 indicates the certificate algorithm is to be used.
	 */
    protected int FPublicKeyAlgorithm;
    /**
     * OLE date 0 means unset. adjustAttributes writes the value as UTCTime or GeneralizedTime, and
     * validateChain may use it as the time to check.
     */
    protected Date FSigningTime;
    /**
     * Holds the content-type OID bytes without an ASN.1 header. addContentType falls back to the
     * PKCS#7 data OID when it is empty.
     */
    protected byte[] FContentType;
    /**
     * Parsed signed-attribute holders. Each has an Included flag that adjustAttributes checks to
     * decide whether to write it back.
     */
    protected TElCMSSignaturePolicy FSignaturePolicy;
    protected TElCMSSigningCertificate FSigningCertificate;
    protected TElCMSContentHints FContentHints;
    /**
     * Holds the OCTET STRING contents of the content-identifier attribute; the attribute is
     * written back only when this is non-empty.
     */
    protected byte[] FContentIdentifier;
    protected TElCMSContentReference FContentReference;
    protected TElCMSCommitmentTypeIndication FCommitmentTypeIndication;
    protected TElCMSSignerLocation FSignerLocation;
    /**
     * saveUnsignedAttributes writes the certificate and revocation references only when they are
     * included and non-empty, and the certificate values whenever the storage has certificates.
     */
    protected TElCMSCertificateRefs FCertificateRefs;
    protected TElCustomCertStorage FCertificateValues;
    protected TElCMSRevocationRefs FRevocationRefs;
    /**
     * Owned TElCMSSignature items, one per parsed or added countersignature. Each has this
     * instance as its FSubject.
     */
    protected ArrayList FCountersignatures;
    /**
     * Signature timestamps, saved under the timestamp-token OID.
     */
    protected ArrayList FTimestamps;
    /**
     * Content timestamps. adjustAttributes writes them as signed attributes, so they are covered
     * by the signature.
     */
    protected ArrayList FContentTimestamps;
    /**
     * ESC, certificate-and-CRL and archive timestamps of every version. The FTimestampType of each
     * item decides which OID it is saved under.
     */
    protected ArrayList FValidationTimestamps;
    /**
     * Signed attributes that adjustSignerInfo did not map to a typed property. adjustAttributes
     * appends them after the typed attributes.
     */
    protected TElPKCS7Attributes FCustomSignedAttributes;
	/**
	 * Holds the custom unsigned attributes.
	 */
    protected TElPKCS7Attributes FCustomUnsignedAttributes;
    protected TElCMSRevocationValues FRevocationValues;
    protected TElCMSSignerAttributes FSignerAttributes;
    /**
     * When this is true and the crypto object is RSA, signSubject signs with PSS, and
     * adjustAlgorithmParams writes the RSA-PSS OID and its parameters.
     */
    protected boolean FUsePSS;
    /**
     * Lets signSubject and internalValidate reuse a content hash cached in the message's
     * FContentHash for the signer's digest algorithm.
     */
    protected boolean FUseCachedDigests;
    /**
     * The hash algorithm used for the certificate hash inside the signing-certificate attribute.
     */
    protected int FFingerprintAlgorithm;
    /**
     * Set only while a validate call runs: validate(Validator, Options) fills it from the message,
     * and the advanced internalValidate swaps it in and restores it.
     * handleChildrenCertificateNeeded and findSigningCertificate search it, and certificates
     * obtained through the handler are added to it.
     */
    protected TElCustomCertStorage FInternalCertStorage;
    /**
     * Holds the certificates already found trusted during the current validation. validateChain
     * checks it before asking the trust handler.
     */
    protected TElCustomCertStorage FInternalTrustedCertStorage;
    /**
     * The raw message digest. It is filled from the message-digest attribute when parsing and from
     * the computed digest in signSubject.
     */
    protected byte[] FMessageDigest;
    /**
     * Makes calculateDigest skip the header of the first content portion, and controls whether
     * internalValidate's RSA verifier uses the algorithm prefix.
     */
    protected boolean FAuthenticodeMode;
    protected boolean FLiberalMode;
    /**
     * When true, beforeSave keeps the parsed unsigned attribute list instead of rebuilding it, and
     * only appends new archive timestamps of ordinals 4 and 5. adjustSignerInfo sets it on parsing
     * a v2 or v3 archive timestamp. Clearing the validation timestamps, or removing one that was
     * parsed, resets it.
     */
    protected boolean FPreserveUnsignedAttributes;
    /**
     * The last advanced validation result, written by the advanced internalValidate.
     */
    protected TSBCMSAdvancedSignatureValidity FLastValidationResult;
    /**
     * A bitmask of SBCMS.cso flags. Most saving, signing and validation steps test individual bits
     * of it.
     */
    protected int FSigningOptions;
    /**
     * Validation elements that prepareValidator extracts from the message and hands to the X.509
     * validator.
     */
    protected TElCustomCertStorage FValCertificates;
    protected TElMemoryCRLStorage FValCRLs;
    protected ArrayList FValOCSPs;
    /**
     * The verdict and reason bits of the last validator run, stored by validateChainWithValidator.
     */
    protected TSBCertificateValidity FValLastValidity;
    protected int FValLastReason;

    static {
        // Runs the empty typed-constant initializer once, when the class is loaded.
        fpc_init_typed_consts_helper();
    }
    // --- from TElCMSSignature.2.java





  protected final void adjustSignerInfo() {
    // Rebuilds every typed property from FPKCS7Signer. Unsigned attributes are scanned first:
    // recognised OIDs become countersignatures, timestamps, references and values, and anything
    // else goes to FCustomUnsignedAttributes. The signed-attribute properties are then reset and
    // refilled the same way, with leftovers going to FCustomSignedAttributes. Parse failures are
    // swallowed per value, so a malformed attribute ends up among the custom ones instead of
    // aborting the load. TagID carries the ASN.1 tag of the last simple value read.
    int TagID = 0;
    byte[] Data = new byte[0];

    byte[][] TempData;

    // The typed unsigned collections are emptied first. The custom lists are not, so callers reset
    // them before re-parsing, as assign does.
    clearCountersignatures();
    clearTimestamps();

    FCertificateRefs.clear();
    FCertificateValues.clear();

    clearValidationTimestamps();

    TElCMSTimestamp TSP = null;
    boolean Processed;
    int Index;
    int j;

    j = 0;
    while (j <= FPKCS7Signer.getUnauthenticatedAttributes().getCount() - 1) {
      // Processed becomes true as soon as one value of the attribute parses. An attribute
      // therefore falls into the custom list only when none of its values was accepted.
      Processed = false;

      //Checking for countersignature
      if (SBUtils.compareContent(
          FPKCS7Signer.getUnauthenticatedAttributes().getAttribute(j),
          TByteArrayConst.assign_2(SBConstants.SB_OID_COUNTER_SIGNATURE))) {
        for (int i = 0;
            i <= FPKCS7Signer.getUnauthenticatedAttributes().getValue(j).getCount() - 1; i++) {
          Data = SBUtils.cloneArray(
              FPKCS7Signer.getUnauthenticatedAttributes().getValue(j).getItem(i));
          do {
            try {
              // Each countersignature value is a full SignerInfo. The constructor throws for a
              // malformed value, and the catch drops that value.
              TElCMSSignature Sig = new TElCMSSignature(this, Data);
              FCountersignatures.add_2(Sig);
              Processed = true;
            } catch (Throwable e) {

            }
            // Data is released after each value, whether or not it parsed.
            TempData = new byte[1][];
            TempData[0] = Data;
            SBUtils.releaseArray(TempData);
            Data = TempData[0];
          } while (false);
        }
      }
      //Checking for signature timestamps
      else if (SBUtils.compareContent(
          FPKCS7Signer.getUnauthenticatedAttributes().getAttribute(j),
          TByteArrayConst.assign_2(SBConstants.SB_OID_TIMESTAMP_TOKEN))) {
        for (int i = 0;
             i <= FPKCS7Signer.getUnauthenticatedAttributes().getValue(j).getCount() - 1; i++) {
          Data = SBUtils.cloneArray(FPKCS7Signer.getUnauthenticatedAttributes().getValue(j).getItem(i));
          do {
            try {
              // No FTimestampType is set on signature timestamps, unlike in the
              // validation-timestamp branches below.
              TSP = new TElCMSTimestamp(this, Data);
              FTimestamps.add_2(TSP);
              Processed = true;
            } catch (Throwable e) {

            }
            TempData = new byte[1][];
            TempData[0] = Data;
            SBUtils.releaseArray(TempData);
            Data = TempData[0];
          } while (false);
        }
      }
      //Checking for certificate references
      else if (SBUtils.compareContent(
          FPKCS7Signer.getUnauthenticatedAttributes().getAttribute(j),
          TByteArrayConst.assign_2(SBConstants.SB_OID_CERTIFICATE_REFS))) {
        do {
          try {
            // Only the first value of the certificate-references attribute is read; any further
            // values are ignored.
            Data = SBUtils
                .cloneArray(FPKCS7Signer.getUnauthenticatedAttributes().getValue(j).getItem(0));
            do {
              try {
                FCertificateRefs.setValue(Data);
                FCertificateRefs.setIncluded(true);
                Processed = true;
              } finally {
                byte[][] tempResult = new byte[1][];
                tempResult[0] = Data;
                SBUtils.releaseArray(tempResult);
                Data = tempResult[0];
              }
            } while (false);
          } catch (Throwable e) {

          }
        } while (false);
      }
      //Checking for certificate values
      else if (SBUtils.compareContent(
          FPKCS7Signer.getUnauthenticatedAttributes().getAttribute(j),
          TByteArrayConst.assign_2(SBConstants.SB_OID_CERTIFICATE_VALUES))) {
        do {
          try {
            Data = SBUtils.cloneArray(
                FPKCS7Signer.getUnauthenticatedAttributes().getValue(j).getItem(0));

            // The certificate-values attribute is a SEQUENCE of certificates. Each element is
            // re-encoded into Data and loaded on its own, and elements that fail to load are
            // skipped.
            TElASN1ConstrainedTag Tag = TElASN1ConstrainedTag.createInstance();
            try {
              // 48 = ASN.1 SEQUENCE
              if (Tag.loadFromBuffer(Data) &&
                  Tag.getCount() == 1 &&
                  Tag.getField(0).checkType((byte) 48, true)) {

                TElASN1ConstrainedTag Seq = (TElASN1ConstrainedTag) (Tag.getField(0));
                // Each field of Seq is one certificate encoding.
                for (int i = 0; i <= Seq.getCount() - 1; i++) {

                  TElASN1CustomTag tag1 = Seq.getField(i);
                  // the first call reports the needed size, the second one writes the encoding
                  int[] sz = new int[] {0};
                  byte[][] tempBuffer = new byte[1][];
                  tempBuffer[0] = Data;
                  tag1.saveToBuffer(tempBuffer, sz);
                  SBUtils.setLength(tempBuffer, sz[0]);
                  tag1.saveToBuffer(tempBuffer, sz);
                  SBUtils.setLength(tempBuffer, sz[0]);
                  Data = tempBuffer[0];

                  TElX509Certificate Cert = new TElX509Certificate(null);
                  try {
                    try {
                      // A certificate that fails to load is skipped; the attribute still counts as
                      // processed.
                      Cert.loadFromBuffer(Data);
                      FCertificateValues.add(Cert, true);
                    } catch (Throwable e) {

                    }
                  } finally {
                    // Cert is released in finally, after the add, whether or not loading worked.
                    Object[] tempCert = {Cert};
                    SBUtils.freeAndNil(tempCert);
                    Cert = (TElX509Certificate) tempCert[0];
                  }
                }
              }
            } finally {
              Object[] tempTag = {Tag};
              SBUtils.freeAndNil(tempTag);
              Tag = (TElASN1ConstrainedTag) tempTag[0];
              byte[][] tempResult = new byte[1][];
              tempResult[0] = Data;
              SBUtils.releaseArray(tempResult);
              Data = tempResult[0];
            }
            // Processed is set once the tag is released, even when the buffer was not a single
            // SEQUENCE and no certificate was added, so such an attribute is not kept as custom.
            Processed = true;
          } catch (Throwable e) {

          }
        } while (false);
      }
      //Checking for revocation refs
      else if (SBUtils.compareContent(
          FPKCS7Signer.getUnauthenticatedAttributes().getAttribute(j),
          TByteArrayConst.assign_2(SBConstants.SB_OID_REVOCATION_REFS))) {
        do {
          try {

            // As with the certificate references, only the first value is read.
            Data = SBUtils.cloneArray(
                FPKCS7Signer.getUnauthenticatedAttributes().getValue(j).getItem(0));
            do {
              try {
                FRevocationRefs.setValue(Data);
                FRevocationRefs.setIncluded(true);
                Processed = true;
              } finally {
                byte[][] tempResult = new byte[1][];
                tempResult[0] = Data;
                SBUtils.releaseArray(tempResult);
                Data = tempResult[0];
              }
            } while (false);
          } catch (Throwable e) {

          }
        } while (false);
      }
      //Checking for revocation values
      else if (SBUtils.compareContent(
          FPKCS7Signer.getUnauthenticatedAttributes().getAttribute(j),
          TByteArrayConst.assign_2(SBConstants.SB_OID_REVOCATION_VALUES))) {
        do {
          try {

            Data = SBUtils.cloneArray(
                FPKCS7Signer.getUnauthenticatedAttributes().getValue(j).getItem(0));
            // Revocation values also take only the first value of the attribute.
            FRevocationValues.setValue(Data);
            FRevocationValues.setIncluded(true);
            Processed = true;
            byte[][] tempResult = new byte[1][];
            tempResult[0] = Data;
            SBUtils.releaseArray(tempResult);
            Data = tempResult[0];
          } catch (Throwable e) {

          }
        } while (false);
      }
      //Checking for ESC timestamps
      else if (SBUtils.compareContent(
          FPKCS7Signer.getUnauthenticatedAttributes().getAttribute(j),
          TByteArrayConst.assign_2(SBConstants.SB_OID_ESCTIMESTAMP))) {
        for (int i = 0;
             i <= FPKCS7Signer.getUnauthenticatedAttributes().getValue(j).getCount() - 1; i++) {
          Data = SBUtils.cloneArray(
              FPKCS7Signer.getUnauthenticatedAttributes().getValue(j).getItem(i));
          do {
            try {
              // Setting this type makes saveUnsignedAttributes write the item back under the ESC
              // timestamp OID.
              TSP = new TElCMSTimestamp(this, Data);
              TSP.FTimestampType = TSBCMSTimestampType.cvtESC;
              FValidationTimestamps.add_2(TSP);
              Processed = true;
            } catch (Throwable e) {

            }
            TempData = new byte[1][];
            TempData[0] = Data;
            SBUtils.releaseArray(TempData);
            Data = TempData[0];
          } while (false);
        }
      }
      //Checking for cert timestamps
      else if (SBUtils.compareContent(
          FPKCS7Signer.getUnauthenticatedAttributes().getAttribute(j),
          TByteArrayConst.assign_2(SBConstants.SB_OID_CERTCRLTIMESTAMP))) {
        for (int i = 0;
             i <= FPKCS7Signer.getUnauthenticatedAttributes().getValue(j).getCount() - 1; i++) {
          Data = SBUtils.cloneArray(
              FPKCS7Signer.getUnauthenticatedAttributes().getValue(j).getItem(i));
          do {
            try {
              // Setting this type makes saveUnsignedAttributes write the item back under the
              // certificate-and-CRL timestamp OID.
              TSP = new TElCMSTimestamp(this, Data);
              TSP.FTimestampType = TSBCMSTimestampType.cvtCertsAndCRLs;
              FValidationTimestamps.add_2(TSP);
              Processed = true;
            } catch (Throwable e) {

            }
            TempData = new byte[1][];
            TempData[0] = Data;
            SBUtils.releaseArray(TempData);
            Data = TempData[0];
          } while (false);
        }
      }
      //Checking for archive timestamps
      else if (SBUtils.compareContent(
          FPKCS7Signer.getUnauthenticatedAttributes().getAttribute(j),
          TByteArrayConst.assign_2(SBConstants.SB_OID_ARCHIVETIMESTAMP))) {
        for (int i = 0;
             i <= FPKCS7Signer.getUnauthenticatedAttributes().getValue(j).getCount() - 1; i++) {
          Data = SBUtils.cloneArray(
              FPKCS7Signer.getUnauthenticatedAttributes().getValue(j).getItem(i));
          do {
            try {
              TSP = new TElCMSTimestamp(this, Data);
              // Setting this type makes saveUnsignedAttributes write the item back under the first
              // archive timestamp OID.
              TSP.FTimestampType = TSBCMSTimestampType.cvtArchive;
              FValidationTimestamps.add_2(TSP);
              Processed = true;
            } catch (Throwable e) {

            }
            TempData = new byte[1][];
            TempData[0] = Data;
            SBUtils.releaseArray(TempData);
            Data = TempData[0];
          } while (false);
        }
      }
      //Checking for archive timestamps v2
      else if (SBUtils.compareContent(
          FPKCS7Signer.getUnauthenticatedAttributes().getAttribute(j),
          TByteArrayConst.assign_2(SBConstants.SB_OID_ARCHIVETIMESTAMP2))) {
        for (int i = 0;
             i <= FPKCS7Signer.getUnauthenticatedAttributes().getValue(j).getCount() - 1; i++) {
          Data = SBUtils.cloneArray(
              FPKCS7Signer.getUnauthenticatedAttributes().getValue(j).getItem(i));
          do {
            try {
              TSP = new TElCMSTimestamp(this, Data);
              TSP.FTimestampType = TSBCMSTimestampType.cvtArchive2;
              FValidationTimestamps.add_2(TSP);
              Processed = true;
              // A parsed v2 archive timestamp turns on FPreserveUnsignedAttributes, so beforeSave
              // keeps the unsigned attribute list as read instead of rebuilding it from the
              // properties.
              FPreserveUnsignedAttributes = true;
            } catch (Throwable e) {

            }
            TempData = new byte[1][];
            TempData[0] = Data;
            SBUtils.releaseArray(TempData);
            Data = TempData[0];
          } while (false);
        }
      }
      //Checking for archive timestamps v3
      else if (SBUtils.compareContent(
          FPKCS7Signer.getUnauthenticatedAttributes().getAttribute(j),
          TByteArrayConst.assign_2(SBConstants.SB_OID_ARCHIVETIMESTAMP3))) {
        for (int i = 0;
             i <= FPKCS7Signer.getUnauthenticatedAttributes().getValue(j).getCount() - 1; i++) {
          Data = SBUtils.cloneArray(
              FPKCS7Signer.getUnauthenticatedAttributes().getValue(j).getItem(i));
          do {
            try {
              TSP = new TElCMSTimestamp(this, Data);
              TSP.FTimestampType = TSBCMSTimestampType.cvtArchive3;
              FValidationTimestamps.add_2(TSP);
              Processed = true;
              // A parsed v3 archive timestamp turns on FPreserveUnsignedAttributes in the same
              // way.
              FPreserveUnsignedAttributes = true;
            } catch (Throwable e) {

            }
            TempData = new byte[1][];
            TempData[0] = Data;
            SBUtils.releaseArray(TempData);
            Data = TempData[0];
          } while (false);
        }
      }

      // An attribute that no branch accepted is copied in full, its OID and every value, into a
      // new slot of the custom unsigned list.
      if (!Processed) {
        FCustomUnsignedAttributes.setCount(FCustomUnsignedAttributes.getCount() + 1);
        Index = FCustomUnsignedAttributes.getCount() - 1;
        FCustomUnsignedAttributes.setAttribute(
            Index, SBUtils
                .cloneArray(FPKCS7Signer.getUnauthenticatedAttributes().getAttribute(j)));
        // The new slot's value list is cleared before it is filled.
        FCustomUnsignedAttributes.getValue(Index).clear();
        for (int i = 0;
             i <= FPKCS7Signer.getUnauthenticatedAttributes().getValue(j).getCount() - 1; i++) {
          FCustomUnsignedAttributes.getValue(Index).add(
              SBUtils.cloneArray(FPKCS7Signer.getUnauthenticatedAttributes().getValue(j).getItem(i)));
        }
      }
      j++;
    }

    // Initialising signed attributes
    FSigningCertificate.clear();
    // The signed-attribute properties are reset before the scan, so a property missing from the
    // signer ends up unset rather than keeping an older value.
    FSigningTime = SBUtils.dateTimeFromOADate(0.0);
    FContentType = SBUtils.emptyArray();

    FContentHints.setIncluded(false);
    FContentReference.setIncluded(false);
    FContentIdentifier = SBUtils.emptyArray();

    FCommitmentTypeIndication.clear();
    FSignerLocation.clear();
    FSignerAttributes.clear();
    FMessageDigest = SBUtils.emptyArray();
    clearContentTimestamps();

    // Each signed attribute goes to its typed property. TagID checks reject values of the wrong
    // ASN.1 type, and those attributes then count as custom.
    for (int i = 0; i <= FPKCS7Signer.getAuthenticatedAttributes().getCount() - 1; i++) {
      Processed = false;
      // Checking for content type
      if (SBUtils.compareContent(
          FPKCS7Signer.getAuthenticatedAttributes().getAttribute(i),
          TByteArrayConst.assign_2(SBConstants.SB_OID_CONTENT_TYPE))) {
        do {
          try {
            Data = FPKCS7Signer.getAuthenticatedAttributes().getValue(i).getItem(0);
            int[] tempOutVar1 = new int[1];
            tempOutVar1[0] = TagID;
            // asn1ReadSimpleValue returns the inner content and reports the tag through
            // tempOutVar1.
            Data = SBASN1Tree.asn1ReadSimpleValue(Data, tempOutVar1);
            TagID = tempOutVar1[0];
            // 6 = ASN.1 OBJECT IDENTIFIER
            if (TagID == 6) {
              FContentType = SBUtils.cloneArray(Data);
              Processed = true;
            }
          } catch (Throwable e) {

          }
          byte[][] tempResult = new byte[1][];
          tempResult[0] = Data;
          SBUtils.releaseArray(tempResult);
          Data = tempResult[0];
        } while (false);
      }
      // Checking for signing-time
      else if (SBUtils.compareContent(
          FPKCS7Signer.getAuthenticatedAttributes().getAttribute(i),
          TByteArrayConst.assign_2(SBConstants.SB_OID_SIGNING_TIME))) {
        do {
          try {
            Data = FPKCS7Signer.getAuthenticatedAttributes().getValue(i).getItem(0);
            int[] tempOutVar2 = new int[1];
            tempOutVar2[0] = TagID;
            Data = SBASN1Tree.asn1ReadSimpleValue(Data, tempOutVar2);
            TagID = tempOutVar2[0];
            // The signing time is taken only from UTCTime or GeneralizedTime. Any other tag leaves
            // the reset value, yet the attribute still counts as processed.
            switch (TagID) {
              case 23: // UTCTime
                FSigningTime = SBUtils.utcTimeToDateTime(SBUtils.stringOfBytes(Data), false);
                break;
              case 24: // GeneralizedTime
                FSigningTime = SBUtils.generalizedTimeToDateTime(SBUtils.stringOfBytes(Data));
                break;
              default: {
                break;
              }
            }
            Processed = true;
          } catch (Throwable e) {

          }
          byte[][] tempResult = new byte[1][];
          tempResult[0] = Data;
          SBUtils.releaseArray(tempResult);
          Data = tempResult[0];
        } while (false);
      }
      // Checking for signing-certificate
      else if (SBUtils.compareContent(
          FPKCS7Signer.getAuthenticatedAttributes().getAttribute(i),
          TByteArrayConst.assign_2(SBConstants.SB_OID_SIGNING_CERTIFICATE))) {
        try {
          // A parse failure here clears the whole signing-certificate holder, which also drops a
          // v2 value set by an earlier attribute.
          Data = FPKCS7Signer.getAuthenticatedAttributes().getValue(i).getItem(0);
          FSigningCertificate.setSigningCertificateType(TSBCMSSigningCertificateType.sctESSSigningCertificate);
          FSigningCertificate.setValue(Data);
          FSigningCertificate.setIncluded(true);
          FSigningCertificate.setSigned(true);
          Processed = true;
        } catch (Throwable e1) {
          FSigningCertificate.clear();
        }
      }
      // Checking for signing-certificate-v2
      else if (SBUtils.compareContent(
          FPKCS7Signer.getAuthenticatedAttributes().getAttribute(i),
          TByteArrayConst.assign_2(SBConstants.SB_OID_SIGNING_CERTIFICATEV2))) {
        do {
          try {
            Data = FPKCS7Signer.getAuthenticatedAttributes().getValue(i).getItem(0);
            // The v2 signing certificate is handled like v1, with only its type differing.
            FSigningCertificate.setSigningCertificateType(TSBCMSSigningCertificateType.sctESSSigningCertificateV2);
            FSigningCertificate.setValue(Data);
            FSigningCertificate.setIncluded(true);
            FSigningCertificate.setSigned(true);
            Processed = true;
          } catch (Throwable e) {
            FSigningCertificate.clear();
          }
        } while (false);

      }

      // Checking for content hints
      else if (SBUtils.compareContent(
          FPKCS7Signer.getAuthenticatedAttributes().getAttribute(i),
          TByteArrayConst.assign_2(SBConstants.SB_OID_CONTENT_HINTS))) {
        do {
          try {
            Data = FPKCS7Signer.getAuthenticatedAttributes().getValue(i).getItem(0);
            FContentHints.setValue(Data);
            FContentHints.setIncluded(true);
            FContentHints.setSigned(true);
            Processed = true;
          } catch (Throwable e) {

          }
        } while (false);
      }
      // Checking for content-identifier
      else if (SBUtils.compareContent(
          FPKCS7Signer.getAuthenticatedAttributes().getAttribute(i),
          TByteArrayConst.assign_2(SBConstants.SB_OID_CONTENT_IDENTIFIER))) {
          // Unlike its neighbours this branch has no try, so an exception from asn1ReadSimpleValue
          // leaves adjustSignerInfo and reaches its caller.
          Data = FPKCS7Signer.getAuthenticatedAttributes().getValue(i).getItem(0);

          int[] tempOutVar3 = new int[1];
          tempOutVar3[0] = TagID;
          Data = SBASN1Tree.asn1ReadSimpleValue(Data, tempOutVar3);
          TagID = tempOutVar3[0];
          // 4 = ASN.1 OCTET STRING
          if (TagID == 4) {
            FContentIdentifier = SBUtils.cloneArray(Data);
            Processed = true;
          }
          byte[][] tempResult = new byte[1][];
          tempResult[0] = Data;
          SBUtils.releaseArray(tempResult);
          Data = tempResult[0];
      }
      // Checking for content-reference
      else if (SBUtils.compareContent(
          FPKCS7Signer.getAuthenticatedAttributes().getAttribute(i),
          TByteArrayConst.assign_2(SBConstants.SB_OID_CONTENT_REFERENCE))) {
        do {
          try {
            Data = FPKCS7Signer.getAuthenticatedAttributes().getValue(i).getItem(0);
            FContentReference.setValue(Data);
            FContentReference.setIncluded(true);
            FContentReference.setSigned(true);
            Processed = true;
          } catch (Throwable e) {

          }
        } while (false);
      }
      // Checking for signature-policy
      else if (SBUtils.compareContent(
          FPKCS7Signer.getAuthenticatedAttributes().getAttribute(i),
          TByteArrayConst.assign_2(SBConstants.SB_OID_SIGNATURE_POLICY))) {
        do {
          try {
            Data = FPKCS7Signer.getAuthenticatedAttributes().getValue(i).getItem(0);
            FSignaturePolicy.setValue(Data);
            FSignaturePolicy.setIncluded(true);
            FSignaturePolicy.setSigned(true);
            Processed = true;
          } catch (Throwable e) {

          }
        } while (false);
      }
      // Checking for commitment-type-indication
      else if (SBUtils.compareContent(
          FPKCS7Signer.getAuthenticatedAttributes().getAttribute(i),
          TByteArrayConst.assign_2(SBConstants.SB_OID_COMMITMENT_TYPE))) {
        do {
          try {
            // Commitment type takes the whole value list rather than only its first item.
            FCommitmentTypeIndication
                .setValues(FPKCS7Signer.getAuthenticatedAttributes().getValue(i));
            FCommitmentTypeIndication.setIncluded(true);
            FCommitmentTypeIndication.setSigned(true);
            Processed = true;
          } catch (Throwable e) {

          }
        } while (false);
      }
      // Checking for signer-location
      else if (SBUtils.compareContent(
          FPKCS7Signer.getAuthenticatedAttributes().getAttribute(i),
          TByteArrayConst.assign_2(SBConstants.SB_OID_SIGNER_LOCATION))) {
        do {
          try {
            Data = FPKCS7Signer.getAuthenticatedAttributes().getValue(i).getItem(0);
            FSignerLocation.setValue(Data);
            FSignerLocation.setIncluded(true);
            FSignerLocation.setSigned(true);
            Processed = true;
          } catch (Throwable e) {

          }
        } while (false);
      }
      // Checking for signer-attributes
      else if (SBUtils.compareContent(
          FPKCS7Signer.getAuthenticatedAttributes().getAttribute(i),
          TByteArrayConst.assign_2(SBConstants.SB_OID_SIGNER_ATTRIBUTES))) {
        do {
          try {
            Data = FPKCS7Signer.getAuthenticatedAttributes().getValue(i).getItem(0);
            FSignerAttributes.setValue(Data);
            FSignerAttributes.setIncluded(true);
            FSignerAttributes.setSigned(true);
            Processed = true;
          } catch (Throwable e) {

          }
        } while (false);
      }

      // Checking for content timestamps
      else if (SBUtils.compareContent(
          FPKCS7Signer.getAuthenticatedAttributes().getAttribute(i),
          TByteArrayConst.assign_2(SBConstants.SB_OID_CONTENT_TIMESTAMP))) {

        // A content timestamp is read from every value of the attribute, and each is tagged
        // cvtContent.
        for (int j1 = 0;
            j1 <= FPKCS7Signer.getAuthenticatedAttributes().getValue(i).getCount() - 1; j1++) {
          Data = FPKCS7Signer.getAuthenticatedAttributes().getValue(i).getItem(j1);
          do {
            try {
              TSP = new TElCMSTimestamp(this, Data);
              TSP.FTimestampType = TSBCMSTimestampType.cvtContent;
              FContentTimestamps.add_2(TSP);
              Processed = true;
            } catch (Throwable e) {

            }
          } while (false);
        }
      }
      // message-digest
      else if (SBUtils.compareContent(
          FPKCS7Signer.getAuthenticatedAttributes().getAttribute(i),
          TByteArrayConst.assign_2(SBConstants.SB_OID_MESSAGE_DIGEST))) {
        do {
          try {
            // The message-digest value is unwrapped from its attribute encoding and stored.
            // Processed is left false, so the attribute is also kept among the custom signed
            // attributes.
            byte[] item = FPKCS7Signer.getAuthenticatedAttributes().getValue(i).getItem(0);
            int[] tempOutVar4 = new int[1];
            byte[] digest = SBASN1Tree.unformatAttributeValue(item, tempOutVar4);
            TagID = tempOutVar4[0];
            FMessageDigest = digest;
          } catch (Throwable e) {

          }
        } while (false);
      }
      // Unaccepted signed attributes are appended to FCustomSignedAttributes with all their
      // values, in the same way as the unsigned handling above.
      if (!Processed) {
        FCustomSignedAttributes.setCount(FCustomSignedAttributes.getCount() + 1);
        Index = FCustomSignedAttributes.getCount() - 1;
        FCustomSignedAttributes.setAttribute(
            Index, SBUtils
                .cloneArray(FPKCS7Signer.getAuthenticatedAttributes().getAttribute(i)));
        FCustomSignedAttributes.getValue(Index).clear();
        for (int j1 = 0;
            j1 <= FPKCS7Signer.getAuthenticatedAttributes().getValue(i).getCount() - 1; j1++) {
          FCustomSignedAttributes.getValue(Index).add(
              SBUtils.cloneArray(
                  FPKCS7Signer.getAuthenticatedAttributes().getValue(i).getItem(j1)));
        }
      }
    }
  }
    // --- from TElCMSSignature.3.java
	
	public final int addCountersignature()
	{
		// Creates an empty countersignature whose subject is this signature, with content-type
		// insertion switched off for it, and returns its index in FCountersignatures.
		TElCMSSignature Sig = new TElCMSSignature(this);
		Sig.setSigningOptions(Sig.getSigningOptions() & ~SBCMS.csoInsertContentType);
		return FCountersignatures.add_2(Sig);
	}
	
	/**
	 * Parses a DER SignerInfo as a countersignature of this signature and appends it. The
	 * constructor throws EElCMSError for malformed input, and nothing is added in that case.
	 */
	public final int addCountersignature(byte[] Signature) throws EElCMSError
	{
		TElCMSSignature Sig = new TElCMSSignature(this, Signature);
		return FCountersignatures.add_2(Sig);
	}
	
	/**
	 * Shared body of sign and signRemote. It checks the private key unless signing is remote, and
	 * checks that a parent signature has state ordinal 0. It adds the certificate and chain to the
	 * message and builds the signing-certificate attribute. It then rebuilds the signed attributes
	 * through adjustAttributes, signs through signSubject and finally marks the signature
	 * cssSigned.
	 */
	protected final void internalSign(TElX509Certificate Cert, TElCustomCertStorage Chain, boolean Remote, TSBCMSRemoteSignCallback callback, TObject Param) throws EElBuiltInCryptoProviderError, EElCryptoProviderManagerError, EElDCMessageError, EElJCECryptoProviderError, EElCMSError, EElPKCS11CryptoProviderError
	{
		// The callback is deep-copied, so changes the caller makes to it later do not affect this
		// call.
		TSBCMSRemoteSignCallback SignCallback = new TSBCMSRemoteSignCallback();
		callback.fpcDeepCopy(SignCallback);
		// When SBUtils.getVersion() is non-zero or the user name differs from the company name,
		// SBCMS.tickCounter is called first. Several public entry points share this gate.
		if (SBUtils.getVersion() != 0 || system.fpc_unicodestr_compare_equal(SBUtils.getUserName(), SBUtils.getCompanyName()) != 0)
		{
			SBCMS.tickCounter();
		}
		
		// With remote signing the callback produces the signature value, so the private key check
		// applies only to local signing.
		if (!Remote && !Cert.getPrivateKeyExists())
		{
			throw new EElCMSError("Private key not found");
		}
		
		// A countersignature can only be made over a parent whose state ordinal is 0; otherwise
		// EElCMSError is thrown.
		if (FSubject instanceof TElCMSSignature)
		{
			if (((TElCMSSignature)FSubject).FState.fpcOrdinal() != 0)
			{
				throw new EElCMSError("No signed data found");
			}
			
		}
		
		// Data is null when the subject chain does not end in a message with a loaded inner
		// message; no certificates are added then.
		IElPKCS7SignedDataCommon Data = getSignedData();
		
		if (Data != null)
		{
			// indexOf checks skip certificates the storage already reports as present, so signing
			// again does not add duplicates.
			if ((getSigningOptions() & SBCMS.csoIncludeCertToMessage) == SBCMS.csoIncludeCertToMessage)
			{
				if (Data.getCertificates().indexOf(Cert) < 0)
				{
					Data.getCertificates().add(Cert, true);
				}
				
			}
			
			if (Chain != null)
			{
				for (int i = 0, last = Chain.getCount() - 1; i <= last; ++i)
				{
					if (Data.getCertificates().indexOf(Chain.getCertificate(i)) < 0)
					{
						Data.getCertificates().add(Chain.getCertificate(i), true);
					}
					
				}
			}
			
		}
		
		// Earlier signing-certificate IDs are cleared, so only the current certificate is
		// referenced.
		if ((getSigningOptions() & SBCMS.csoIncludeCertToAttributes) == SBCMS.csoIncludeCertToAttributes)
		{
			FSigningCertificate.clear();
			addSigningCertificateAttribute(Cert);
		}
		
		// adjustAttributes must run before signSubject, because signSubject inserts the message
		// digest into the list built here and hashes the result.
		adjustAttributes();
		TElDCAsyncState Dummy = null;
		
		TElDCAsyncState[] stateArr = { Dummy };
		// The state array is a placeholder; signSubject writes State[0] only in asynchronous mode.
		signSubject(Cert, Remote, SignCallback, Param, false, stateArr);
		Dummy = stateArr[0];
		FState = TSBCMSSignatureState.cssSigned;
	}
	
	/**
	 * Local signing with an empty remote callback, which is never invoked on the local path.
	 */
	public final void sign(TElX509Certificate Cert, TElCustomCertStorage Chain) throws EElBuiltInCryptoProviderError, EElCryptoProviderManagerError, EElDCMessageError, EElJCECryptoProviderError, EElCMSError, EElPKCS11CryptoProviderError
	{
		internalSign(Cert, Chain, false, (TSBCMSRemoteSignCallback) new TSBCMSRemoteSignCallback(), null);
	}
	
	/**
	 * Signs through the callback instead of a local private key. signSubject throws "Remote
	 * signing failed" when the callback has no method or returns false.
	 */
	public final void signRemote(TElX509Certificate Cert, TSBCMSRemoteSignCallback callback, TObject Param, TElCustomCertStorage Chain) throws EElBuiltInCryptoProviderError, EElCryptoProviderManagerError, EElDCMessageError, EElJCECryptoProviderError, EElCMSError, EElPKCS11CryptoProviderError
	{
		TSBCMSRemoteSignCallback SignCallback = new TSBCMSRemoteSignCallback();
		callback.fpcDeepCopy(SignCallback);
		internalSign(Cert, Chain, true, SignCallback, Param);
	}
	
	/**
	 * Prepares a deferred signature. It does the same certificate and attribute preparation as
	 * internalSign, but Cert may be null, and signSubject builds a PKCS#1 sign request into
	 * State[0] instead of signing. The signature stays cssUnsigned until completeAsyncSign fills
	 * in the encrypted digest.
	 */
	public final void initiateAsyncSign(TElX509Certificate Cert, TElCustomCertStorage Chain, TElDCAsyncState[] State) throws EElBuiltInCryptoProviderError, EElCryptoProviderManagerError, EElDCMessageError, EElJCECryptoProviderError, EElCMSError, EElPKCS11CryptoProviderError
	{
		if (SBUtils.getVersion() != 0 || system.fpc_unicodestr_compare_equal(SBUtils.getUserName(), SBUtils.getCompanyName()) != 0)
		{
			SBCMS.tickCounter();
		}
		
		if (FSubject instanceof TElCMSSignature)
		{
			if (((TElCMSSignature)FSubject).FState.fpcOrdinal() != 0)
			{
				throw new EElCMSError("No signed data found");
			}
			
		}
		
		IElPKCS7SignedDataCommon Data = getSignedData();
		
		// With a null Cert nothing is added to the message here; completeAsyncSign adds the
		// certificates that the signing side returns.
		if (Data != null && Cert != null)
		{
			if ((getSigningOptions() & SBCMS.csoIncludeCertToMessage) == SBCMS.csoIncludeCertToMessage)
			{
				if (Data.getCertificates().indexOf(Cert) < 0)
				{
					Data.getCertificates().add(Cert, true);
				}
				
			}
			
			if (Chain != null)
			{
				for (int i = 0, last = Chain.getCount() - 1; i <= last; ++i)
				{
					if (Data.getCertificates().indexOf(Chain.getCertificate(i)) < 0)
					{
						Data.getCertificates().add(Chain.getCertificate(i), true);
					}
					
				}
			}
			
		}
		
		// The signing-certificate attribute needs a certificate, so with a null Cert it is left
		// out.
		if (Cert != null && (getSigningOptions() & SBCMS.csoIncludeCertToAttributes) == SBCMS.csoIncludeCertToAttributes)
		{
			FSigningCertificate.clear();
			addSigningCertificateAttribute(Cert);
		}
		
		adjustAttributes();
		TSBCMSRemoteSignCallback callback = (TSBCMSRemoteSignCallback) new TSBCMSRemoteSignCallback();
		TElDCAsyncState[] stateArr = { State[0] };
		signSubject(Cert, false, callback, null, true, stateArr);
		State[0] = stateArr[0];
		// The state is set to cssUnsigned because the encrypted digest is not known yet.
		FState = TSBCMSSignatureState.cssUnsigned;
	}
	
	/**
	 * Overload without a certificate. The algorithm then comes from FPublicKeyAlgorithm alone, and
	 * signSubject requires it to normalise to 29697.
	 */
	public final void initiateAsyncSign(TElDCAsyncState[] State) throws EElBuiltInCryptoProviderError, EElCryptoProviderManagerError, EElDCMessageError, EElJCECryptoProviderError, EElCMSError, EElPKCS11CryptoProviderError
	{
		TElDCAsyncState[] stateArr = { State[0] };
		initiateAsyncSign(null, null, stateArr);
		State[0] = stateArr[0];
	}
	
	/**
	 * Finishes a signature that initiateAsyncSign started. It checks the state type and subtype
	 * and takes the first operation response with operation ordinal 1. It matches the signature ID
	 * in the cmssiginfo message against the ID kept in this signer's unsigned attributes and
	 * removes that ID attribute. It then stores the returned signature value and fills the issuer
	 * fields and message certificates from the returned certificates.
	 */
	public final void completeAsyncSign(TElDCAsyncState AsyncState) throws EElCMSError
	{
		try
		{
			byte[] SigID = new byte[0];
			byte[] CurrSigID = new byte[0];
			byte[] Buf = new byte[0];
			TElX509Certificate Cert = null;
			TElX509Certificate SigningCert = null;
			
			try
			{
				// The type comparison is case-insensitive, and the pkcs1sig subtype must be
				// present.
				if (SBUtils.compareStr(SBStrUtils.lowerCase(AsyncState.getStateType()), SBStrUtils.lowerCase("standard")) != 0 || !AsyncState.subtypePresent("pkcs1sig"))
				{
					throw new EElCMSError("Bad asynchronous state");
				}
				
				TElDCOperationResponseMessage RespMsg = null;
				// Messages are scanned in order: an error message found before the response is
				// raised as EElCMSError with its code, and one after the response is ignored.
				for (int i = 0, last = AsyncState.getMessages().getCount() - 1; i <= last; ++i)
				{
					if (AsyncState.getMessages().getMessage(i) instanceof TElDCOperationResponseMessage && ((TElDCOperationResponseMessage)AsyncState.getMessages().getMessage(i)).getOperation().fpcOrdinal() == 1)
					{
						RespMsg = (TElDCOperationResponseMessage)AsyncState.getMessages().getMessage(i);
						break;
					}
					else if (AsyncState.getMessages().getMessage(i) instanceof TElDCErrorMessage)
					{
						throw new EElCMSError(((TElDCErrorMessage)AsyncState.getMessages().getMessage(i)).getErrorMessage(), ((TElDCErrorMessage)AsyncState.getMessages().getMessage(i)).getCode());
					}
					
				}
				
				TElDCBaseMessage 
				InfoMsg = AsyncState.findMessageByName("cmssiginfo");
				if (RespMsg == null || InfoMsg == null)
				{
					throw new EElCMSError("Bad asynchronous state");
				}
				
				// The response must carry its original request message.
				if (RespMsg.getOriginalMessage() == null || !(RespMsg.getOriginalMessage() instanceof TElDCOperationRequestMessage))
				{
					throw new EElCMSError("Bad asynchronous state");
				}
				
				for (int i = 0, last = InfoMsg.getPars().getCount() - 1; i <= last; ++i)
				{
					if (SBUtils.compareContent(InfoMsg.getPars().getOID(i), TByteArrayConst.assign_2(SBCMS.SB_OID_DC_CMS_SIGNATURE_ID)))
					{
						SigID = SBUtils.cloneArray(InfoMsg.getPars().getValue(i));
						break;
					}
					
				}
				
				int Idx = -1;
				// The ID attribute is searched in the signer's own unsigned list. It reaches that
				// list through beforeSave, which copies the custom unsigned attributes into it;
				// the custom copy added by signSubject is removed separately below.
				for (int i = 0, last = FPKCS7Signer.getUnauthenticatedAttributes().getCount() - 1; i <= last; ++i)
				{
					if (SBUtils.compareContent(FPKCS7Signer.getUnauthenticatedAttributes().getAttribute(i), TByteArrayConst.assign_2(SBCMS.SB_OID_ELDOS_PKI_CMS_ASYNCID)))
					{
						CurrSigID = SBUtils.cloneArray(FPKCS7Signer.getUnauthenticatedAttributes().getValue(i).getItem(0));
						Idx = i;
						break;
					}
					
				}
				
				int[] lengthArr = new int[1];
				// The stored value is unwrapped from its attribute encoding. An empty result,
				// which also covers the case where no ID attribute was found, or a mismatch with
				// the message's ID rejects the state before anything is changed.
				CurrSigID = SBASN1Tree.unformatAttributeValue(CurrSigID, lengthArr);
				int length = lengthArr[0];
				if (((CurrSigID != null) ? CurrSigID.length : 0) == 0 || !SBUtils.compareContent(SigID, CurrSigID))
				{
					throw new EElCMSError("Bad asynchronous state");
				}
				
				// Idx is valid here because the case with no ID attribute has already thrown.
				FPKCS7Signer.getUnauthenticatedAttributes().remove(Idx);
				for (int i = 0, last = FCustomUnsignedAttributes.getCount() - 1; i <= last; ++i)
				{
					if (SBUtils.compareContent(FCustomUnsignedAttributes.getAttribute(i), TByteArrayConst.assign_2(SBCMS.SB_OID_ELDOS_PKI_CMS_ASYNCID)))
					{
						FCustomUnsignedAttributes.remove(i);
						break;
					}
					
				}
				
				// The operation result becomes the encrypted digest as it stands.
				FPKCS7Signer.setEncryptedDigest(RespMsg.getOperationResult());
				TElMemoryCertStorage Certs = new TElMemoryCertStorage(null);
				try
				{
					Cert = new TElX509Certificate(null);
					try
					{
						// Certificates arrive as OID/value pairs in the response's key RDN. The
						// first signing-certificate entry sets SigningCert. When
						// csoIncludeCertToMessage is off the scan stops there; otherwise every
						// other certificate entry is loaded into Cert and added to Certs.
						for (int i = 0, last = RespMsg.getKeysRDN().getCount() - 1; i <= last; ++i)
						{
							Buf = RespMsg.getKeysRDN().getValue(i);
							if (SigningCert == null && SBUtils.compareContent(RespMsg.getKeysRDN().getOID(i), TByteArrayConst.assign_2(SBDCPKIConstants.SB_OID_DC_SIGNING_CERTIFICATE)))
							{
								SigningCert = new TElX509Certificate(null);
								SigningCert.loadFromBuffer(Buf);
								if ((getSigningOptions() & SBCMS.csoIncludeCertToMessage) != SBCMS.csoIncludeCertToMessage)
								{
									break;
								}
								
								Certs.add(SigningCert, false);
							}
							else if ((getSigningOptions() & SBCMS.csoIncludeCertToMessage) == SBCMS.csoIncludeCertToMessage && SBUtils.compareContent(RespMsg.getKeysRDN().getOID(i), TByteArrayConst.assign_2(SBDCPKIConstants.SB_OID_DC_CERTIFICATE)))
							{
								Cert.loadFromBuffer(Buf);
								Certs.add(Cert, false);
							}
							
						}
						
						// Without a signing certificate the issuer fields cannot be filled, so the
						// state is rejected.
						if (SigningCert == null)
						{
							throw new EElCMSError("No signing certificate available");
						}
						
						// The issuer and serial of the returned certificate become the signer
						// identifier.
						adjustIssuerFields(SigningCert);
						TElSignedCMSMessage Msg = getMessage();
						// The returned certificates are added to the enclosing message's storage
						// unless it already reports them.
						for (int i = 0, last = Certs.getCount() - 1; i <= last; ++i)
						{
							if (Msg.getCertificates().indexOf(Certs.getCertificate(i)) < 0)
							{
								Msg.getCertificates().add(Certs.getCertificate(i), false);
							}
							
						}
						
					}
					finally
					{
						// The temporary certificate objects are released here, after being added
						// to the message storage with the false flag.
						Object[] certRef = { Cert };
						SBUtils.freeAndNil(certRef);
						if (SigningCert != null)
						{
							Object[] signingCertRef = { SigningCert };
							SBUtils.freeAndNil(signingCertRef);
						}
					}
				}
				finally
				{
					Object[] certsRef = { Certs };
					SBUtils.freeAndNil(certsRef);
				}
			}
			finally
			{
				// The ID buffers are released on every path, including failures.
				byte[][] bufRef = { Buf };
				byte[][] sigIDRef = { SigID };
				byte[][] currSigIDRef = { CurrSigID };
				SBUtils.releaseArrays(bufRef, sigIDRef, currSigIDRef);
			}
		}
		catch (Throwable thrown)
		{
			// Any throwable, checked or not, is passed on through rethrow.
			throw rethrow(thrown);
		}
	}
	
	/**
	 * Requests a signature timestamp. It hashes this signer's encrypted digest with the TSP
	 * client's hash algorithm, sends the hash through TSPClient.timestamp, and wraps a non-empty
	 * reply as a TElCMSTimestamp in FTimestamps. Returns the new index, or -1 when the reply
	 * carried no CMS.
	 */
	public final int addTimestamp(TElCustomTSPClient TSPClient) throws EElCertStorageError, EElCryptoProviderError, EElDCMessageError, EElDNSSECError, EElECError, EElHashFunctionError, EElMessageUserCancelledError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElPunycodeError, EElSocketError, EElSymmetricCryptoError, EElUnicodeError, EElCMSError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
	{
		int result = 0;
		TElTSPReply Reply = new TElTSPReply();
		byte[] Hash = new byte[0];
		byte[] Buf = new byte[0];
		result = -1;
		if (SBUtils.getVersion() != 0 || system.fpc_unicodestr_compare_equal(SBUtils.getUserName(), SBUtils.getCompanyName()) != 0)
		{
			SBCMS.tickCounter();
		}
		
		// Only a signature whose state ordinal is 0 can be timestamped.
		if (getState().fpcOrdinal() != 0)
		{
			throw new EElCMSError("No signed data found");
		}
		
		try
		{
			// A fresh hash function hashes a clone of the encrypted digest and is freed in
			// finally.
			TElHashFunction Func = new TElHashFunction(TSPClient.getHashAlgorithm(), (TElCustomCryptoProvider) null);
			try
			{
				Buf = SBUtils.cloneArray(FPKCS7Signer.getEncryptedDigest());
				Func.update(Buf, 0, ((Buf != null) ? Buf.length : 0));
				Hash = Func.finish();
			}
			finally
			{
				Object[] funcRef = { Func };
				SBUtils.freeAndNil(funcRef);
			}
			int res = TSPClient.timestamp(Hash, Reply);
			// A non-zero client result becomes an exception whose message includes the code, for
			// example "Failed to timestamp signature (error 5)".
			if (res != 0)
			{
				throw new EElCMSError(SBStrUtils.format("Failed to timestamp signature (error %d)", new java.lang.Object[]{Integer.valueOf(res)}));
			}
			
			// An empty ReplyCMS adds no timestamp, and result keeps its -1.
			if (((Reply.ReplyCMS != null) ? Reply.ReplyCMS.length : 0) > 0)
			{
				TElCMSTimestamp Timestamp = new TElCMSTimestamp(this, Reply.ReplyCMS);
				result = FTimestamps.add_2(Timestamp);
			}
			
		}
		finally
		{
			byte[][] bufRef = { Buf };
			SBUtils.releaseArray(bufRef);
			byte[][] hashRef = { Hash };
			SBUtils.releaseArray(hashRef);
		}
		return result;
	}
	
    // --- from TElCMSSignature.4.java

//--------------------------------------------------------------------------------------------------------------------


    public final int addTimestamp(byte[] Timestamp) throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElCMSError, EElPKCS11Error, EElPKCS11ModuleError,
            NoSuchFieldException {
        // Wraps a timestamp token obtained elsewhere and appends it; the TElCMSTimestamp
        // constructor decides whether the bytes are acceptable.
        int result = 0;

        TElCMSTimestamp TS = new TElCMSTimestamp(this, Timestamp);
        result = FTimestamps.add_2(TS);
        return result;
    }

    /**
     * Requests a content timestamp over the signed message content rather than over the signature.
     * The subject chain must reach a TElSignedCMSMessage. The timestamp is stored in
     * FContentTimestamps as cvtContent, and adjustAttributes writes it into the signed attributes
     * that internalSign rebuilds before signing. Returns -1 when the reply had no CMS.
     */
    public final int addContentTimestamp(TElCustomTSPClient TSPClient) throws EElCertStorageError, EElCryptoProviderError,
            EElDCMessageError, EElDNSSECError, EElECError, EElHashFunctionError, EElMessageUserCancelledError,
            EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElPunycodeError, EElSocketError,
            EElSymmetricCryptoError, EElUnicodeError, EElCMSError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException {
        final String CHECK_ALGORITHMS_EXCEPTION = "No signed data found";

        TElTSPReply Reply = new TElTSPReply();

        TObject Obj = null;
        int rc = 0;
        TElHashFunction Func = null;
        byte[] Hash = new byte[0];

        if ((SBUtils.getVersion() != 0) || (system.fpc_unicodestr_compare_equal(SBUtils.getUserName(), SBUtils.getCompanyName()) != 0))
            SBCMS.tickCounter();

        // Result stays -1 unless the reply carries a CMS.
        int result = -1;
        try {
            // walk up through nested signatures to the enclosing signed message
            Obj = FSubject;
            // Follows FSubject through nested signatures until a signed message is reached; a null
            // link, or one that is neither, ends the walk with an error.
            while (!(Obj instanceof TElSignedCMSMessage)) {
                if (Obj instanceof TElCMSSignature)
                    Obj = ((TElCMSSignature) Obj).FSubject;
                else
                    Obj = null;
                if (Obj == null)
                    break;
            }
            // A chain that ends in anything other than a signed message raises "No signed data
            // found".
            if (Obj == null)
                throw new EElCMSError(CHECK_ALGORITHMS_EXCEPTION);
            Func = new TElHashFunction(TSPClient.getHashAlgorithm(), (TElCustomCryptoProvider) null);
            try {
                // addToDigest hashes the raw content in one call or reads it in portions.
                addToDigest(Func, ((TElSignedCMSMessage) Obj).FContent);
                Hash = Func.finish();
            } finally {
                Object[] funcRef = {Func};
                SBUtils.freeAndNil(funcRef);
                Func = (TElHashFunction) funcRef[0];
            }
            rc = TSPClient.timestamp(Hash, Reply);
            if (rc != 0)
                throw new EElCMSError(SBStrUtils.format("Failed to timestamp signature (error %d)", new Object[]{Integer.valueOf(rc)}));
            if ((Reply.ReplyCMS != null ? Reply.ReplyCMS.length : 0) > 0) {
                TElCMSTimestamp Timestamp = new TElCMSTimestamp(this, Reply.ReplyCMS);
                Timestamp.FTimestampType = TSBCMSTimestampType.cvtContent;
                result = FContentTimestamps.add_2(Timestamp);
            }
        }
        finally
        {
            byte[][] hashRef = new byte[1][];
            hashRef[0] = Hash;
            SBUtils.releaseArray(hashRef);
            Hash = hashRef[0];
        }
        return result;
    }

    /**
     * Same as the client overload, for a token already obtained; the token is tagged cvtContent.
     */
    public final int addContentTimestamp(byte[] Timestamp) throws EElCertStorageError, EElCryptoProviderError,
            EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyCryptoError, EElSymmetricCryptoError,
            EElUnicodeError, EElCMSError, EElPKCS11Error, EElPKCS11ModuleError,
            NoSuchFieldException {
        TElCMSTimestamp TS = new TElCMSTimestamp(this, Timestamp);
        TS.FTimestampType = TSBCMSTimestampType.cvtContent;
        return FContentTimestamps.add_2(TS);
    }


    /**
     * Feeds one attribute into the imprint hash as two separate DER encodings: the OID as tag 6,
     * and the value wrapped as tag 49 (SET). The data comes from Attribute when it is given, else
     * from OID and Value. Output goes to HashFunc, or to parentFrame.Func when HashFunc is null.
     * With the frame's CalcBuggyValue and IncludeInBuggyHashCalculation both set, the bare value
     * bytes also go to parentFrame.BuggyFunc.
     */
    public static final void hashAttribute(CMSSignatureCalculateValidationTimestampImprintNestedVars parentFrame,
            TElCMSProperty Attribute, byte[] OID, byte[] Value, String DumpFName, TElHashFunction HashFunc,
            boolean IncludeInBuggyHashCalculation) throws EElCMSError {
        int size = 0;
        byte[] Buffer = new byte[0];

        TElASN1SimpleTag Tag = TElASN1SimpleTag.createInstance();
        try {
            if (Attribute == null) {
                Tag.setContent(OID);
            } else {
                Tag.setContent(Attribute.getObjectID());
            }
            Tag.setTagId((byte) 6);
            size = 0;

            // first call obtains the required size, second one writes the tag
            {
                size = 0;
                {
                    byte[][] p = new byte[1][];
                    p[0] = Buffer;
                    int[] q = {size};
                    Tag.saveToBuffer(p, q);
                    Buffer = p[0];
                    size = q[0];
                }
                {
                    byte[][] p = new byte[1][];
                    p[0] = Buffer;
                    SBUtils.setLength(p, size);
                    Buffer = p[0];
                }
                {
                    byte[][] p = new byte[1][];
                    p[0] = Buffer;
                    int[] q = {size};
                    Tag.saveToBuffer(p, q);
                    Buffer = p[0];
                    size = q[0];
                }
                {
                    byte[][] p = new byte[1][];
                    p[0] = Buffer;
                    SBUtils.setLength(p, size);
                    Buffer = p[0];
                }
                // A null HashFunc selects the frame's main hash.
                if (HashFunc == null) {
                    parentFrame.Func.update(Buffer, 0, size);
                } else {
                    HashFunc.update(Buffer, 0, size);
                }
            }


            // When no property object is given, a clone of Value becomes the SET content.
            if (Attribute == null) {
                Tag.setContent(SBUtils.cloneArray(Value));
            } else {
                Tag.setContent(Attribute.getValue());
            }

            Tag.setTagId((byte)49);//#$31


            {
                size = 0;
                {
                    byte[][] p = new byte[1][];
                    p[0] = Buffer;
                    int[] q = {size};
                    Tag.saveToBuffer(p, q);
                    Buffer = p[0];
                    size = q[0];
                }
                {
                    byte[][] p = new byte[1][];
                    p[0] = Buffer;
                    SBUtils.setLength(p, size);
                    Buffer = p[0];
                }
                {
                    byte[][] p = new byte[1][];
                    p[0] = Buffer;
                    int[] q = {size};
                    Tag.saveToBuffer(p, q);
                    Buffer = p[0];
                    size = q[0];
                }
                {
                    byte[][] p = new byte[1][];
                    p[0] = Buffer;
                    SBUtils.setLength(p, size);
                    Buffer = p[0];
                }
                if (HashFunc == null) {
                    parentFrame.Func.update(Buffer, 0, size);
                } else {
                    HashFunc.update(Buffer, 0, size);
                }
            }

            // BuggyFunc receives only the tag content, without the tag and length that the main
            // hash saw.
            if (parentFrame.CalcBuggyValue && IncludeInBuggyHashCalculation) {
                parentFrame.BuggyFunc.update(Tag.getContent(), 0, (Tag.getContent() != null ? Tag.getContent().length : 0));
            }
        } finally {
            Object[] tagRef = {Tag};
            SBUtils.freeAndNil(tagRef);
            Tag = (TElASN1SimpleTag) tagRef[0];
            byte[][] bufferRef = new byte[1][];
            bufferRef[0] = Buffer;
            SBUtils.releaseArray(bufferRef);
            Buffer = bufferRef[0];
        }
    }

    /**
     * Encodes OID and value as one SEQUENCE { OID, SET } and hashes the whole encoding into
     * parentFrame.Func. Unlike hashAttribute, it has no second hash target and no buggy output.
     */
    public static final void hashAttribute2(CMSSignatureCalculateValidationTimestampImprintNestedVars parentFrame,
            byte[] OID, byte[] Value) {
        int size = 0;
        byte[] Buffer = new byte[0];
        TElASN1ConstrainedTag Tag = TElASN1ConstrainedTag.createInstance();
        try {
            Tag.setTagId((byte) 48);
            TElASN1SimpleTag STag = (TElASN1SimpleTag) Tag.getField(Tag.addField(false));
            STag.setTagId((byte) 6);
            STag.setContent(OID);

            STag = (TElASN1SimpleTag) Tag.getField(Tag.addField(false));
            STag.setTagId((byte) 49);
            STag.setContent(Value);

            size = 0;
            // first call obtains the required size, second one writes the tag
            {
                size = 0;
                {
                    byte[][] p = new byte[1][];
                    p[0] = Buffer;
                    int[] q = {size};
                    Tag.saveToBuffer(p, q);
                    Buffer = p[0];
                    size = q[0];
                }

                {
                    byte[][] p = new byte[1][];
                    p[0] = Buffer;
                    SBUtils.setLength(p, size);
                    Buffer = p[0];
                }
                {
                    byte[][] p = new byte[1][];
                    p[0] = Buffer;
                    int[] q = {size};
                    Tag.saveToBuffer(p, q);
                    Buffer = p[0];
                    size = q[0];
                }

                {
                    byte[][] p = new byte[1][];
                    p[0] = Buffer;
                    SBUtils.setLength(p, size);
                    Buffer = p[0];
                }
                parentFrame.Func.update(Buffer, 0, size);
            }
        } finally {
            Object[] tagRef = {Tag};
            SBUtils.freeAndNil(tagRef);
            Tag = (TElASN1ConstrainedTag) tagRef[0];
            byte[][] bufferRef = new byte[1][];
            bufferRef[0] = Buffer;
            SBUtils.releaseArray(bufferRef);
            Buffer = bufferRef[0];
        }
    }

    /**
     * Returns a one-shot hash of Count bytes starting at StartIndex, using algorithm Alg; the hash
     * object is freed before returning.
     */
    public static final byte[] hashBuffer(CMSSignatureCalculateValidationTimestampImprintNestedVars parentFrame,
            byte[] Buffer, int StartIndex, int Count, int Alg) {
        byte[] result = new byte[0];
        TElHashFunction Func = new TElHashFunction(Alg, (TElCustomCryptoProvider) null);
        try {
            Func.update(Buffer, StartIndex, Count);
            result = Func.finish();
        } finally {
            Func.Free();
        }
        return result;
    }
/* TElCMSSignature */
    // --- from TElCMSSignature.5.java
	
	/**
	 * Builds the DER-encoded ATS hash index: the hash algorithm identifier followed by
	 * sequences of hashes over the message certificates, the revocation values
	 * (CRLs and OCSP responses) and the unsigned attributes.
	 */
	public static final byte[] prepareATSHashIndex(CMSSignatureCalculateValidationTimestampImprintNestedVars parentFrame, TElSignedCMSMessage Msg, TElPKCS7Signer Signer) throws EElCMSError
	{
		// Each certificate, CRL, OCSP response and unsigned attribute is hashed on its own with
		// parentFrame.HashAlgorithm and stored as an OCTET STRING. The result is the two-pass DER
		// encoding of the outer SEQUENCE.
		byte[] result = new byte[0];
		byte[] Hash;
		
		byte[] CBuf = new byte[0];
		
		// holders for values passed by reference
		byte[][] bufRef = new byte[1][];
		int[] sizeRef = new int[1];
		
		TElASN1SimpleTag STag;
		TElASN1ConstrainedTag Tag = TElASN1ConstrainedTag.createInstance();
		try
		{
			// SEQUENCE
			Tag.setTagId((byte) 48);
			// The first field receives the algorithm identifier, with no parameters.
			TElASN1ConstrainedTag CTag = (TElASN1ConstrainedTag) (Tag.getField(Tag.addField(true)));
			
			// algorithmIdentifier 
			SBPKCS7Utils.saveAlgorithmIdentifier(CTag, SBConstants.getOIDByAlgorithm(parentFrame.HashAlgorithm), SBUtils.emptyArray(), (byte) 0, true);
			
			// certificate Values 
			TElASN1ConstrainedTag CertSeq = (TElASN1ConstrainedTag) (Tag.getField(Tag.addField(true)));
			CertSeq.setTagId((byte) 48);
			int CSize;
			
			// Certificate hashes follow the storage order of the message's certificates.
			for (int i = 0, stop = Msg.getCertificates().getCount() - 1; i <= stop; i++)
			{
				CSize = 0;

				bufRef[0] = CBuf;
				sizeRef[0] = CSize;
				Msg.getCertificates().getCertificate(i).saveToBuffer(bufRef, sizeRef);
				CBuf = bufRef[0];
				CSize = sizeRef[0];
				bufRef[0] = CBuf;
				SBUtils.setLength(bufRef, CSize);
				CBuf = bufRef[0];
				
				bufRef[0] = CBuf;
				sizeRef[0] = CSize;
				Msg.getCertificates().getCertificate(i).saveToBuffer(bufRef, sizeRef);
				CBuf = bufRef[0];
				CSize = sizeRef[0];
				bufRef[0] = CBuf;
				SBUtils.setLength(bufRef, CSize);
				CBuf = bufRef[0];
				
				Hash = hashBuffer(parentFrame, CBuf, 0, CSize, parentFrame.HashAlgorithm);
				bufRef[0] = CBuf;
				SBUtils.releaseArray(bufRef);
				CBuf = bufRef[0];
				
				// OCTET STRING
				STag = (TElASN1SimpleTag) (CertSeq.getField(CertSeq.addField(false)));
				STag.setTagId((byte) 4);
				STag.setContent(Hash);
				bufRef[0] = Hash;
				SBUtils.releaseArray(bufRef);
			}
			
			// crl Values 
			TElASN1ConstrainedTag RevSeq = (TElASN1ConstrainedTag) (Tag.getField(Tag.addField(true)));
			RevSeq.setTagId((byte) 48);
			for (int i = 0, stop = Msg.getCRLs().getCount() - 1; i <= stop; i++)
			{
				CSize = 0;
				sizeRef[0] = CSize;
				Msg.getCRLs().getCRL(i).saveToBuffer(CBuf, sizeRef);
				CSize = sizeRef[0];
				bufRef[0] = CBuf;
				SBUtils.setLength(bufRef, CSize);
				CBuf = bufRef[0];
				
				sizeRef[0] = CSize;
				Msg.getCRLs().getCRL(i).saveToBuffer(CBuf, sizeRef);
				CSize = sizeRef[0];
				bufRef[0] = CBuf;
				SBUtils.setLength(bufRef, CSize);
				CBuf = bufRef[0];
				
				Hash = hashBuffer(parentFrame, CBuf, 0, CSize, parentFrame.HashAlgorithm);
				bufRef[0] = CBuf;
				SBUtils.releaseArray(bufRef);
				CBuf = bufRef[0];
				
				STag = (TElASN1SimpleTag) (RevSeq.getField(RevSeq.addField(false)));
				STag.setTagId((byte) 4);
				STag.setContent(Hash);
				bufRef[0] = Hash;
				SBUtils.releaseArray(bufRef);
			}
			
			// ocspvals, hashed into the revocation values sequence
			
			TElASN1ConstrainedTag OcspTag = new TElASN1ConstrainedTag();
			try
			{
				// [1] constructed, context-specific
				OcspTag.setTagId((byte) -95);
				STag = (TElASN1SimpleTag) (OcspTag.getField(OcspTag.addField(false)));
				// OBJECT IDENTIFIER
				STag.setTagId((byte) 6);
				STag.setContent(TByteArrayConst.assign(SBOCSPCommon.SB_OID_OCSP_RESPONSE));

				// SCntTag writes no header, so the raw response bytes sit directly after the OID
				// inside the [1] wrapper.
				TElASN1SimpleTag SCntTag = (TElASN1SimpleTag) (OcspTag.getField(OcspTag.addField(false)));
				SCntTag.setWriteHeader(false);

				for (int i = 0, stop = Msg.getOCSPResponses().getCount() - 1; i <= stop; i++)
				{
					CSize = 0;
					sizeRef[0] = CSize;
					Msg.getOCSPResponses().getResponse(i).save(CBuf, 0, sizeRef);
					CSize = sizeRef[0];
					bufRef[0] = CBuf;
					SBUtils.setLength(bufRef, CSize);
					CBuf = bufRef[0];

					sizeRef[0] = CSize;
					Msg.getOCSPResponses().getResponse(i).save(CBuf, 0, sizeRef);
					CSize = sizeRef[0];
					bufRef[0] = CBuf;
					SBUtils.setLength(bufRef, CSize);
					CBuf = bufRef[0];

					// The same OcspTag is reused for every response, with its content replaced
					// each time.
					SCntTag.setContent(CBuf);
					bufRef[0] = CBuf;
					SBUtils.releaseArray(bufRef);
					CBuf = bufRef[0];

					CSize = 0;
					bufRef[0] = CBuf;
					sizeRef[0] = CSize;
					OcspTag.saveToBuffer(bufRef, sizeRef);
					CBuf = bufRef[0];
					CSize = sizeRef[0];
					bufRef[0] = CBuf;
					SBUtils.setLength(bufRef, CSize);
					CBuf = bufRef[0];
					
					bufRef[0] = CBuf;
					sizeRef[0] = CSize;
					OcspTag.saveToBuffer(bufRef, sizeRef);
					CBuf = bufRef[0];
					CSize = sizeRef[0];
					bufRef[0] = CBuf;
					SBUtils.setLength(bufRef, CSize);
					CBuf = bufRef[0];

					// The hash of each wrapped response is appended after the CRL hashes.
					Hash = hashBuffer(parentFrame, CBuf, 0, CSize, parentFrame.HashAlgorithm);
					bufRef[0] = CBuf;
					SBUtils.releaseArray(bufRef);
					CBuf = bufRef[0];
					// append value to the revocation values sequence 

					STag = (TElASN1SimpleTag) (RevSeq.getField(RevSeq.addField(false)));
					STag.setTagId((byte) 4);
					STag.setContent(Hash);
					bufRef[0] = Hash;
					SBUtils.releaseArray(bufRef);
				}
			}
			finally
			{
				Object[] tagRef = {OcspTag};
				SBUtils.freeAndNil(tagRef);
			}
			
			// finish
			TElASN1ConstrainedTag AttrSeq = (TElASN1ConstrainedTag) (Tag.getField(Tag.addField(true)));
			AttrSeq.setTagId((byte) 48);
			
			// append unsigned attribute values 
			
			parentFrame.TmpAttrs = new TElPKCS7Attributes();
			try
			{
				if (!parentFrame.self.FPreserveUnsignedAttributes)
				{
					parentFrame.self.saveUnsignedAttributes(parentFrame.TmpAttrs);
				}
				else
				{
					parentFrame.self.FPKCS7Signer.getUnauthenticatedAttributes().copy(parentFrame.TmpAttrs);
				}
				// recalculateRawAttributeSequences must run before getRawAttributeSequence, so
				// each attribute's own encoding is current.
				parentFrame.TmpAttrs.recalculateRawAttributeSequences();
				for (int i = 0, stop = parentFrame.TmpAttrs.getCount() - 1; i <= stop; i++)
				{
					CBuf = parentFrame.TmpAttrs.getRawAttributeSequence(i);
					Hash = hashBuffer(parentFrame, CBuf, 0, (CBuf != null) ? CBuf.length : 0, parentFrame.HashAlgorithm);
					
					STag = (TElASN1SimpleTag) (AttrSeq.getField(AttrSeq.addField(false)));
					STag.setTagId((byte) 4);
					STag.setContent(Hash);
					bufRef[0] = Hash;
					SBUtils.releaseArray(bufRef);
				}
			}
			finally
			{
				Object[] attrsRef = {parentFrame.TmpAttrs};
				SBUtils.freeAndNil(attrsRef);
				parentFrame.TmpAttrs = (TElPKCS7Attributes) attrsRef[0];
			}
			
			// The two-pass save produces the final DER of the whole index.
			CSize = 0;
			bufRef[0] = result;
			sizeRef[0] = CSize;
			Tag.saveToBuffer(bufRef, sizeRef);
			result = bufRef[0];
			CSize = sizeRef[0];
			bufRef[0] = result;
			SBUtils.setLength(bufRef, CSize);
			result = bufRef[0];
			
			bufRef[0] = result;
			sizeRef[0] = CSize;
			Tag.saveToBuffer(bufRef, sizeRef);
			result = bufRef[0];
			CSize = sizeRef[0];
			bufRef[0] = result;
			SBUtils.setLength(bufRef, CSize);
			result = bufRef[0];
		}
		finally
		{
			Object[] tagRef = {Tag};
			SBUtils.freeAndNil(tagRef);
		}
		return result;
	}
	
    // --- from TElCMSSignature.6.java
	
    
	
	
	
	protected final byte[]	calculateValidationTimestampImprint(TSBCMSTimestampType TimestampType, int HashAlgorithm, int Index, boolean CalcBuggyValue,
			byte[][] BuggyValue, byte[][] AnotherBuggyValue, Date IgnoreTimestampsAfter, byte[][] ATSHashIndex) 
	throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElCMSError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
	{
		// Computes the hash that a validation timestamp of TimestampType covers. When
		// CalcBuggyValue is set, it also returns alternative digests through BuggyValue and
		// AnotherBuggyValue, which addValidationTimestamp may choose to send. By ordinal: 1 is the
		// ESC type, 2 the certificate-and-CRL type, 3 archive, 4 archive v2, and 5 archive v3 with
		// an ATS hash index. Index limits which existing archive timestamps are included, and
		// IgnoreTimestampsAfter filters signature timestamps unless it is OLE date 0.
		try
		{
		byte[] Buf = new byte[0];
		TObject Obj = null;
		IElPKCS7SignedDataCommon Data = null;
		TElHashFunction Tmp, AnotherBuggyFunc;
		
		// state shared with the nested hashing helpers
		CMSSignatureCalculateValidationTimestampImprintNestedVars nestedVars = new CMSSignatureCalculateValidationTimestampImprintNestedVars();
		
		AnotherBuggyFunc = null;
		nestedVars.self = this;
		nestedVars.HashAlgorithm = HashAlgorithm;
		nestedVars.CalcBuggyValue = CalcBuggyValue;
		// AnotherBuggyValue stays empty unless a case creates AnotherBuggyFunc.
		AnotherBuggyValue[0] = SBUtils.emptyArray();
		
		nestedVars.Func = new TElHashFunction(nestedVars.HashAlgorithm,(TElCustomCryptoProvider)null);
		nestedVars.BuggyFunc = new TElHashFunction(nestedVars.HashAlgorithm, (TElCustomCryptoProvider)null);
		try
		{
				switch (TimestampType.fpcOrdinal())
				{
					// Ordinal 1 hashes the encrypted digest, then the timestamps, certificate
					// references and revocation references.
					case 1 :
						Buf = FPKCS7Signer.getEncryptedDigest();
						nestedVars.Func.update(Buf);
						if (nestedVars.CalcBuggyValue)
						{
							nestedVars.BuggyFunc.update(Buf);
						}
						// AnotherBuggyFunc is cloned after the encrypted digest, so it shares that
						// prefix with Func. It then receives the attributes in property order,
						// while Func receives them below in sorted attribute order.
						AnotherBuggyFunc = (TElHashFunction) nestedVars.Func.clone();
						if (this.getTimestampCount() > 0)
						{
							for (int I1 = 0, stop1 = this.getTimestampCount() - 1; I1 <= stop1; I1++)
							{
								// A zero IgnoreTimestampsAfter disables the filter; otherwise
								// timestamps whose time is after it are skipped. For example, with
								// a cut-off at noon, a timestamp made at 11:00 is hashed and one
								// made at 13:00 is not.
								if ((IgnoreTimestampsAfter.compareTo(SBUtils.dateTimeFromOADate(0)) == 0) || 
										(this.getTimestamp(I1).getInfo().getTime().compareTo(IgnoreTimestampsAfter)
												<= 0))
								{
									Buf = this.getTimestamp(I1).save();
									hashAttribute(nestedVars, null, TByteArrayConst.assign(
											SBConstants.SB_OID_TIMESTAMP_TOKEN), Buf, "01-signature-timestamp", AnotherBuggyFunc, true);
									SBUtils.releaseArray(new byte[][] {Buf});
								}
							}
						}
						// csoDigitPADSSCompatibility changes how the revocation references encode,
						// and it must be applied before they are hashed.
						if ((nestedVars.self.FSigningOptions & SBCMS.csoDigitPADSSCompatibility) == SBCMS.csoDigitPADSSCompatibility)
						{
							nestedVars.self.FRevocationRefs.setAddASN1ExplicitTagsForEmptyRecords(true);
							nestedVars.self.FRevocationRefs.setWriteMode(TSBCMSRevocationRefsWriteMode.rrwmWriteOCSPIfPresent);
						}
						// These two references go into AnotherBuggyFunc, with their bare contents
						// also going to BuggyFunc when buggy values are wanted.
						hashAttribute(nestedVars, this.getCertificateRefs(), SBUtils.emptyArray(), SBUtils.emptyArray(), 
								"02-certificate-references", AnotherBuggyFunc, true);
						hashAttribute(nestedVars, this.getRevocationRefs(), SBUtils.emptyArray(), SBUtils.emptyArray(), 
								"03-revocation-references", AnotherBuggyFunc, true);
						// Main digest path: the unsigned attributes as they would be saved, or as
						// read when preserved, with only timestamp tokens, certificate references
						// and revocation references hashed into Func.
						nestedVars.TmpAttrs = new TElPKCS7Attributes();
						try
						{
							if (!FPreserveUnsignedAttributes)
							{
								this.saveUnsignedAttributes(nestedVars.TmpAttrs);
							}
							else
							{
								FPKCS7Signer.getUnauthenticatedAttributes().copy(nestedVars.TmpAttrs);
							}
							// Sorting makes Func see the attributes in lexicographic order,
							// whatever order the properties have.
							nestedVars.TmpAttrs.sortLexicographically();
							for (int I1 = 0, stop1 = nestedVars.TmpAttrs.getCount() - 1; I1 <= stop1; I1++)
							{
								if (SBUtils.compareContent(nestedVars.TmpAttrs.getAttribute(I1),
										TByteArrayConst.assign_2(SBConstants.SB_OID_TIMESTAMP_TOKEN)))
								{
									TElClientTSPInfo Info = new TElClientTSPInfo();
									try
									{
										if (nestedVars.TmpAttrs.getValue(I1).getCount() > 0)
										{
											// Only the first value of a timestamp attribute is
											// parsed to read its time.
											Info.parseCMS(nestedVars.TmpAttrs.getValue(I1).getItem(0), false);
										}
										if ((IgnoreTimestampsAfter.compareTo(SBUtils.dateTimeFromOADate(0)) == 0) || 
											(Info.getTime().compareTo(IgnoreTimestampsAfter) <= 0))
										{
											hashAttribute(nestedVars, null, TByteArrayConst.assign(
												 SBConstants.SB_OID_TIMESTAMP_TOKEN), 
												 	nestedVars.TmpAttrs.getValue(I1).getItem(0), 
												 	"101-signature-timestamp", nestedVars.Func,false);
										}
									}
									finally
									{
										{
											Object[] TempObjects = new Object[1];
											TempObjects[0] = Info;
											SBUtils.freeAndNil(TempObjects);
											Info = (TElClientTSPInfo) TempObjects[0];
										}
									}
								} 
								else if (SBUtils.compareContent(nestedVars.TmpAttrs.getAttribute(I1),
										TByteArrayConst.assign_2(SBConstants.SB_OID_CERTIFICATE_REFS)))
								{
									hashAttribute(nestedVars, null, 
										TByteArrayConst.assign(SBConstants.SB_OID_CERTIFICATE_REFS), 
											nestedVars.TmpAttrs.getValue(I1).getItem(0), "xxx", nestedVars.Func, false);
								}
								else if (SBUtils.compareContent(nestedVars.TmpAttrs.getAttribute(I1),
										TByteArrayConst.assign_2(SBConstants.SB_OID_REVOCATION_REFS)))
								{
									hashAttribute(nestedVars, null, TByteArrayConst.assign(
										SBConstants.SB_OID_REVOCATION_REFS), 
											nestedVars.TmpAttrs.getValue(I1).getItem(0), "yyy", nestedVars.Func, false);
								}
							} // for I1
						}
						finally
						{
							{
								Object[] TempObjects = new Object[1];
								TempObjects[0] = nestedVars.TmpAttrs;
								SBUtils.freeAndNil(TempObjects);
								nestedVars.TmpAttrs = (TElPKCS7Attributes) TempObjects[0];
							}
						}
						// The swap makes BuggyValue the property-order digest and
						// AnotherBuggyValue the digest of the original BuggyFunc, which saw the
						// encrypted digest and the bare attribute contents.
						Tmp = AnotherBuggyFunc;
						AnotherBuggyFunc = nestedVars.BuggyFunc;
						nestedVars.BuggyFunc = Tmp;
						break;

					// Ordinal 2 works like ordinal 1 without the encrypted digest and without
					// signature timestamps, and ends with the same swap.
					case 2 :
					    if ((nestedVars.self.FSigningOptions & SBCMS.csoDigitPADSSCompatibility) == SBCMS.csoDigitPADSSCompatibility)
					    {
							nestedVars.self.FRevocationRefs.setAddASN1ExplicitTagsForEmptyRecords(true);
							nestedVars.self.FRevocationRefs.setWriteMode(TSBCMSRevocationRefsWriteMode.rrwmWriteOCSPIfPresent);
					    }
						AnotherBuggyFunc = (TElHashFunction) nestedVars.Func.clone();
						hashAttribute(nestedVars, this.getCertificateRefs(), SBUtils.emptyArray(), 
								SBUtils.emptyArray(), "", AnotherBuggyFunc, true);
						hashAttribute(nestedVars,  this.getRevocationRefs(),SBUtils.emptyArray(),
								SBUtils.emptyArray(), "", AnotherBuggyFunc, true);
						nestedVars.TmpAttrs = new TElPKCS7Attributes();
						try
						{
							if (!FPreserveUnsignedAttributes)
							{
								this.saveUnsignedAttributes(nestedVars.TmpAttrs);
							}
							else
							{
								FPKCS7Signer.getUnauthenticatedAttributes().copy(nestedVars.TmpAttrs);
							}
							nestedVars.TmpAttrs.sortLexicographically();
							for (int I1 = 0, stop1 = nestedVars.TmpAttrs.getCount() - 1; I1 <= stop1; I1++)
							{
								if (SBUtils.compareContent(nestedVars.TmpAttrs.getAttribute(I1),
										TByteArrayConst.assign_2(SBConstants.SB_OID_CERTIFICATE_REFS)))
								{
									hashAttribute(nestedVars, null,
										TByteArrayConst.assign(SBConstants.SB_OID_CERTIFICATE_REFS), 
											nestedVars.TmpAttrs.getValue(I1).getItem(0), "xxx", nestedVars.Func, false);
								}
								else if (SBUtils.compareContent(nestedVars.TmpAttrs.getAttribute(I1),
										TByteArrayConst.assign_2(SBConstants.SB_OID_REVOCATION_REFS)))
								{
									hashAttribute(nestedVars, null, TByteArrayConst.assign(
											SBConstants.SB_OID_REVOCATION_REFS), nestedVars.TmpAttrs.getValue(I1).getItem(0),
											"yyy", nestedVars.Func, false);
								}
							}
						}
						finally
						{
							{
								Object[] TempObjects = new Object[1];
								TempObjects[0] = nestedVars.TmpAttrs;
								SBUtils.freeAndNil(TempObjects);
								nestedVars.TmpAttrs = (TElPKCS7Attributes) TempObjects[0];
							}
						}
						Tmp = AnotherBuggyFunc;
						AnotherBuggyFunc = nestedVars.BuggyFunc;
						nestedVars.BuggyFunc = Tmp;
						break;

					// Ordinal 3 feeds Func the content, the signed attributes, the encrypted
					// digest and then every unsigned element in a fixed order; BuggyFunc gets the
					// bare contents. Archive timestamps before position Index are included, and
					// Index -1 includes all of them.
					case 3 :
						Obj = FSubject;
						// The subject chain is followed through parent signatures to a signed or
						// signed-and-enveloped message; anything else ends with "No signed data
						// found".
						while (!(Obj instanceof TElSignedCMSMessage) && !(Obj instanceof TElSignedAndEnvelopedCMSMessage))
						{
							if (Obj instanceof TElCMSSignature)
								Obj = ((TElCMSSignature) Obj).FSubject;
							else
								Obj = null;
							if (Obj == null)
								break;
						}
						if (Obj == null)
							throw new EElCMSError("No signed data found");
						this.addToDigest(nestedVars.Func, ((TElSignedCMSMessage) Obj).FContent);
						if (nestedVars.CalcBuggyValue)
							this.addToDigest(nestedVars.BuggyFunc, ((TElSignedCMSMessage) Obj).FContent);
						Buf = FPKCS7Signer.getAuthenticatedAttributesPlain();
						nestedVars.Func.update(Buf);
						if (nestedVars.CalcBuggyValue)
						{
							nestedVars.BuggyFunc.update(Buf);
						}
						SBUtils.releaseArray(new byte[][] {Buf});
						Buf = FPKCS7Signer.getEncryptedDigest();
						nestedVars.Func.update(Buf);
						if (nestedVars.CalcBuggyValue)
						{
							nestedVars.BuggyFunc.update(Buf);
						}
						SBUtils.releaseArray(new byte[][] {Buf});
						for (int I1 = 0, stop1 = this.getTimestampCount() - 1; I1 <= stop1; I1++)
						{
							Buf = this.getTimestamp(I1).save();
							hashAttribute(nestedVars, null, TByteArrayConst.assign(
									SBConstants.SB_OID_TIMESTAMP_TOKEN), Buf, "", null, true);
							SBUtils.releaseArray(new byte[][] {Buf});
						}
						hashAttribute(nestedVars, this.getCertificateRefs(), SBUtils.emptyArray(), 
								SBUtils.emptyArray(), "", null, true);
						if ((nestedVars.self.FSigningOptions & SBCMS.csoDigitPADSSCompatibility) == SBCMS.csoDigitPADSSCompatibility)
						{
							nestedVars.self.FRevocationRefs.setAddASN1ExplicitTagsForEmptyRecords(true);
							nestedVars.self.FRevocationRefs.setWriteMode(TSBCMSRevocationRefsWriteMode.rrwmWriteOCSPIfPresent);
						}
						hashAttribute(nestedVars,  this.getRevocationRefs(), SBUtils.emptyArray(),
								SBUtils.emptyArray(), "", null, true);
						// The certificate values are encoded by saveCertValuesAttribute and hashed
						// under the certificate-values OID.
						Buf = this.saveCertValuesAttribute(this.getCertificateValues());
						hashAttribute(nestedVars, null, 
								TByteArrayConst.assign(SBConstants.SB_OID_CERTIFICATE_VALUES), Buf, "", null, true);
						SBUtils.releaseArray(new byte[][] {Buf});
						hashAttribute(nestedVars,  this.getRevocationValues(), SBUtils.emptyArray(),
								SBUtils.emptyArray(), "", null, true);
						// The validation timestamps are hashed grouped by type: ESC first, then
						// certificate-and-CRL, then archive.
						for (int I1 = 0, stop1 = this.getValidationTimestampCount() - 1; I1 <= stop1; I1++)
						{
							if (this.getValidationTimestamp(I1).getTimestampType().fpcOrdinal() == 1)
							{
								Buf = this.getValidationTimestamp(I1).save();
								hashAttribute(nestedVars, null, 
										 TByteArrayConst.assign(SBConstants.SB_OID_ESCTIMESTAMP), Buf, "", null, true);
								SBUtils.releaseArray(new byte[][] {Buf});
							}
						}
						for (int I1 = 0, stop1 = this.getValidationTimestampCount() - 1; I1 <= stop1; I1++)
						{
							if (this.getValidationTimestamp(I1).getTimestampType().fpcOrdinal() == 2)
							{
								Buf = this.getValidationTimestamp(I1).save();
								hashAttribute(nestedVars, null, TByteArrayConst.assign(
										SBConstants.SB_OID_CERTCRLTIMESTAMP), Buf, "", null, true);
								SBUtils.releaseArray(new byte[][] {Buf});
							}
						}
						for (int I1 = 0, stop1 = this.getValidationTimestampCount() - 1; I1 <= stop1; I1++)
						{
							// With Index 2, only validation timestamps at positions 0 and 1 are
							// considered, so the timestamp being checked and later ones are left
							// out.
							if (Index != -1 && Index <= I1)
								break;
							if (this.getValidationTimestamp(I1).getTimestampType().fpcOrdinal() == 3)
							{
								Buf = this.getValidationTimestamp(I1).save();
								hashAttribute(nestedVars, null, TByteArrayConst.assign(
										SBConstants.SB_OID_ARCHIVETIMESTAMP), Buf, "", null, true);
								SBUtils.releaseArray(new byte[][] {Buf});
							}
						}
						break;

					// Ordinal 4 hashes the content, optionally bracketed by the enveloped prefix
					// and postfix, then the encoded certificates and CRLs, the signer's archival
					// encoding and the unsigned attributes.
					case 4 :
						Data = this.getSignedData();
						if (Data == null)
							throw new EElCMSError("No signed data found");
						// Unless csoSkipEnvContentInfoOnSigArchival is set, the signed data's
						// enveloped content prefix and postfix surround the content in both
						// hashes.
						if ((this.getSigningOptions() & SBCMS.csoSkipEnvContentInfoOnSigArchival) == 0)
						{
							Buf = Data.getEnvelopedContentPrefix();
							nestedVars.Func.update(Buf);
							nestedVars.BuggyFunc.update(Buf);
							byte[][] BufRef = new byte[][] {Buf};
							SBUtils.releaseArray(BufRef);
							Buf = BufRef[0];
						}
						Obj = this.getMessage();
						this.addToDigest(nestedVars.Func, ((TElSignedCMSMessage) Obj).FContent);
						this.addToDigest(nestedVars.BuggyFunc, ((TElSignedCMSMessage) Obj).FContent);
						if ((this.getSigningOptions() & SBCMS.csoSkipEnvContentInfoOnSigArchival) == 0)
						{
							Buf = Data.getEnvelopedContentPostfix();
							nestedVars.Func.update(Buf);
							nestedVars.BuggyFunc.update(Buf);
							byte[][] BufRef = new byte[][] {Buf};
							SBUtils.releaseArray(BufRef);
							Buf = BufRef[0];
						}
						nestedVars.Func.update(Data.getEncodedCertificates());
						nestedVars.BuggyFunc.update(Data.getEncodedCertificates());
						nestedVars.Func.update(Data.getEncodedCRLs());
						nestedVars.BuggyFunc.update(Data.getEncodedCRLs());
						nestedVars.Func.update(FPKCS7Signer.getArchivalEncodedValue());
						nestedVars.BuggyFunc.update(FPKCS7Signer.getArchivalEncodedValue());
						// The unsigned attributes are copied as they stand in the signer, not
						// rebuilt from the properties.
						nestedVars.TmpAttrs = new TElPKCS7Attributes();
						try
						{
							FPKCS7Signer.getUnauthenticatedAttributes().copy(nestedVars.TmpAttrs);
							// When the timestamp at Index is being validated, archive v2 and v3
							// attributes made at or after its time are dropped from the hashed
							// set. The n-th such attribute is matched to the n-th validation
							// timestamp of ordinal 4 or 5. Example: attributes [X, AT-a, Y, AT-b],
							// ordinal-4 timestamps [t0, t1], Index 1: AT-a's t0 is before t1 and
							// stays, while AT-b's t1 equals t1 and is removed.
							if (Index >= 0)
							{
								int ATIdx = 0;
								int I1 = 0;
								while (I1 < nestedVars.TmpAttrs.getCount())
								{
									if (SBUtils.compareContent(nestedVars.TmpAttrs.getAttribute(I1), 
												TByteArrayConst.assign_2(SBConstants.SB_OID_ARCHIVETIMESTAMP2)) == false &&
											SBUtils.compareContent(nestedVars.TmpAttrs.getAttribute(I1), 
										TByteArrayConst.assign_2(SBConstants.SB_OID_ARCHIVETIMESTAMP3)) == false)
									{
										I1++;
										continue;
									}
									boolean DoRemove = false;
									int SigIdx = 0;
									for (int K = 0, stop2 = this.getValidationTimestampCount() - 1; K <= stop2; K++)
									{
										if (this.getValidationTimestamp(K).getTimestampType().fpcOrdinal() == 4 ||
											this.getValidationTimestamp(K).getTimestampType().fpcOrdinal() == 5)
										{
											if (ATIdx == SigIdx)
											{
												if (SBUtils.dateTimeCompare(this.getValidationTimestamp(K).getInfo().getTime(), 
														this.getValidationTimestamp(Index).getInfo().getTime())
														>= 0)
													DoRemove = true;
												break;
											}
											SigIdx++;
										}
									}
									if (DoRemove == false)
										I1++;
									else
										nestedVars.TmpAttrs.remove(I1);
									// ATIdx advances for a removed attribute as well, so the
									// attribute-to-timestamp pairing keeps its position.
									ATIdx++;
								} // while I1
							}
							if (nestedVars.CalcBuggyValue)
							{
								// Two-pass save of the whole attribute set.
								int Sz = 0;
								int[] SzRef = new int[] {Sz};
								nestedVars.TmpAttrs.saveToBuffer(Buf, SzRef);
								Sz = SzRef[0];
								byte[][] BufRef = new byte[][] {Buf};
								SBUtils.setLength(BufRef, Sz);
								Buf = BufRef[0];
								int[] SzRef1 = new int[] {Sz};
								nestedVars.TmpAttrs.saveToBuffer(Buf, SzRef1);
								Sz = SzRef1[0];
								byte[][] BufRef1 = new byte[][] {Buf};
								SBUtils.setLength(BufRef1, Sz);
								Buf = BufRef1[0];
								// re-tag the encoded attribute set as [1] for the buggy digest
								Buf[0] = (byte) 0xA1;
								nestedVars.BuggyFunc.update(Buf);
								SBUtils.releaseArray(new byte[][] {Buf});
							}
							if (nestedVars.CalcBuggyValue)
							{
								// AnotherBuggyFunc starts from Func's state before any attribute
								// and receives the raw attribute encodings in their stored,
								// unsorted order.
								nestedVars.TmpAttrs.recalculateRawAttributeSequences();
								AnotherBuggyFunc = (TElHashFunction) nestedVars.Func.clone();
								for (int I1 = 0, stop2 = nestedVars.TmpAttrs.getCount() - 1; I1 <= stop2; I1++)
								{
									AnotherBuggyFunc.update(nestedVars.TmpAttrs.getRawAttributeSequence(I1));
								}
							}
							// Func receives the same encodings after lexicographic sorting.
							nestedVars.TmpAttrs.sortLexicographically();
							for (int I1 = 0, stop2 = nestedVars.TmpAttrs.getCount() - 1; 
									I1 <= stop2; I1++)
							{
								nestedVars.Func.update(nestedVars.TmpAttrs.getRawAttributeSequence(I1));
							}
						}
						finally
						{
							{
								Object[] TempObjects = new Object[1];
								TempObjects[0] = nestedVars.TmpAttrs;
								SBUtils.freeAndNil(TempObjects);
								nestedVars.TmpAttrs = (TElPKCS7Attributes) TempObjects[0];
							}
						}
						break;

					// Ordinal 5 hashes the content type OID, the hash of the content, the signer's
					// archival encoding and the ATS hash index. BuggyFunc receives nothing in this
					// case.
					case 5 :
						Obj = FSubject;
						while (!(Obj instanceof TElSignedCMSMessage))
						{
							if (Obj instanceof TElCMSSignature)
								Obj = ((TElCMSSignature) Obj).FSubject;
							else
								Obj = null;
							if (Obj == null)
								break;
						}
						if (Obj == null)
							throw new EElCMSError("No signed data found");
						Data = this.getSignedData();
						// The content type OID is encoded as an attribute value with tag 6.
						Buf = SBASN1Tree.formatAttributeValue(6, Data.getContentType());
						nestedVars.Func.update(Buf);
						// The content is hashed on its own, and that digest, not the content, is
						// fed to Func.
						Tmp = new TElHashFunction(nestedVars.HashAlgorithm, (TElCustomCryptoProvider)null);
						try
						{
							this.addToDigest(Tmp, ((TElSignedCMSMessage) Obj).FContent);
							Buf = Tmp.finish();
						}
						finally
						{
							{
								Object[] TempObjects = new Object[1];
								TempObjects[0] = Tmp;
								SBUtils.freeAndNil(TempObjects);
								Tmp = (TElHashFunction) TempObjects[0];
							}
						}
						nestedVars.Func.update(Buf);
						nestedVars.Func.update(FPKCS7Signer.getArchivalEncodedValue());
						// The index is built once and returned through ATSHashIndex, so
						// addValidationTimestamp can attach the same bytes to the new timestamp.
						if (ATSHashIndex[0] == null || ATSHashIndex[0].length == 0)
						{
							ATSHashIndex[0] = prepareATSHashIndex(nestedVars, (TElSignedCMSMessage) Obj, FPKCS7Signer);
						}
						nestedVars.Func.update(ATSHashIndex[0]);
						break;
					default:
						break;
				}
				// Func's digest is the main imprint; the buggy digests are finished only when they
				// were requested.
				Buf = nestedVars.Func.finish();
				if (nestedVars.CalcBuggyValue)
				{
					BuggyValue[0] = nestedVars.BuggyFunc.finish();
					if (AnotherBuggyFunc != null)
					{
						AnotherBuggyValue[0] = AnotherBuggyFunc.finish();
					}
				}
				return Buf;
		}
		finally
		{
			{
				// All three hash functions are released in finally, including whichever objects
				// the swaps left in each variable.
				Object[] TempObjects = new Object[1];
				TempObjects[0] = nestedVars.Func;
				SBUtils.freeAndNil(TempObjects);
				nestedVars.Func = (TElHashFunction) TempObjects[0];
			}
			{
				Object[] TempObjects1 = new Object[1];
				TempObjects1[0] = nestedVars.BuggyFunc;
				SBUtils.freeAndNil(TempObjects1);
				nestedVars.BuggyFunc = (TElHashFunction) TempObjects1[0];
			}
			{
				Object[] TempObjects2 = new Object[1];
				TempObjects2[0] = AnotherBuggyFunc;
				SBUtils.freeAndNil(TempObjects2);
				AnotherBuggyFunc = (TElHashFunction) TempObjects2[0];
			}
		}
		}
		catch (Throwable Undeclared)
		{
			throw rethrow(Undeclared);
		}
	}
    // --- from TElCMSSignature.7.java

	public final int addValidationTimestamp(TElCustomTSPClient TSPClient, TSBCMSTimestampType TimestampType) throws EElCertStorageError, EElCryptoProviderError, EElDCMessageError, EElDNSSECError, EElECError, EElHashFunctionError, EElMessageUserCancelledError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElPunycodeError, EElSocketError, EElSymmetricCryptoError, EElUnicodeError, EElCMSError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException {
		// Requests a validation timestamp of the given type and adds it with FNew set. Ordinal 0
		// is rejected. Types other than 4 and 5 are also rejected once the signature carries a
		// parsed ordinal-4 timestamp. For ordinals 4 and 5 the signer and message are first
		// brought to their saved form, so the imprint matches what will be written. Returns the
		// new index, or -1 when the reply had no CMS.
		try {
			int Result;
			int R;
			TElTSPReply Reply;
			byte[][] BuggyImprint = new byte[][]{new byte[0]};
			byte[][] AnotherBuggyImprint = new byte[][]{new byte[0]};
			byte[][] Hash = new byte[][]{new byte[0]};
			byte[][] ATSHashIndex = new byte[][]{new byte[0]};
			TElPKCS7Message Pkcs7Msg;
			TElCMSTimestamp Timestamp;
			int I;
			boolean SerializeCerts;
			boolean SerializeContent;
			IElPKCS7SignedDataCommon Data;
			Reply = new TElTSPReply();
			// ATSHashIndex starts empty, so calculateValidationTimestampImprint builds it for
			// ordinal 5.
			SBUtils.setLength(ATSHashIndex, 0);
			Result = -1;
			;
			if (SBUtils.getVersion() != 0 || system.fpc_unicodestr_compare_equal(SBUtils.getUserName(), SBUtils.getCompanyName()) != 0) {
				SBCMS.tickCounter();
			}
			;
			if (getState().fpcOrdinal() != 0) {
				throw new EElCMSError("No signed data found");
			}
			;
			// Ordinal 0 is not a timestamp kind this method can produce.
			if (TimestampType.fpcOrdinal() == 0) {
				throw new EElCMSError("Invalid timestamp type");
			}
			;
			// ordinals 4 and 5 are the archival timestamp V2 types
			if (TimestampType.fpcOrdinal() != 4 && TimestampType.fpcOrdinal() != 5) {
				for (I = 0; I <= getValidationTimestampCount() - 1; I++) {
					if (getValidationTimestamp(I).getTimestampType().fpcOrdinal() == 4 && !getValidationTimestamp(I).FNew) {
						throw new EElCMSError("Only validation timestamps of archival timestamp V2 type can be added to a signature that already contains archival timestamp(s) V2");
					}
					;
				}
			}
			;
			try {
				if (TimestampType.fpcOrdinal() == 4 || TimestampType.fpcOrdinal() == 5) {
					// beforeSave and recalculate write the current unsigned attributes into the
					// signer; the message's beforeSave and preSerialize then fix the encodings
					// that the ordinal 4 and 5 cases read.
					beforeSave();
					FPKCS7Signer.recalculate();
					getMessage().beforeSave();
					SerializeContent = getMessage().FNew;
					SerializeCerts = true;
					// Certificates are serialized only while no ordinal 3 or 4 timestamp exists
					// yet.
					for (I = 0; I <= getValidationTimestampCount() - 1; I++) {
						if (getValidationTimestamp(I).getTimestampType().fpcOrdinal() == 3 || getValidationTimestamp(I).getTimestampType().fpcOrdinal() == 4) {
							SerializeCerts = false;
							break;
						}
						;
					}
					;
					Data = getSignedData();
					if (Data != null) {
						Data.preSerialize(SerializeContent, SerializeCerts);
					}
					;
				}
				;
				// Index -1 includes every existing archive timestamp, and OLE date 0 disables the
				// timestamp time filter. The set-membership test decides whether the buggy
				// variants are computed.
				Hash[0] = calculateValidationTimestampImprint(TimestampType, TSPClient.getHashAlgorithm(), -1, system.fpc_enumset_from_string(TSBCMSTimestampType.cvtGeneric, "\u6800").contains(TimestampType), BuggyImprint, AnotherBuggyImprint, SBUtils.dateTimeFromOADate(0.0), ATSHashIndex);
				// For ordinals 1 and 4 without csoAnnexKArchiveTimestampV2Mode, the alternative
				// imprint is sent instead of the main one.
				if (TimestampType.fpcOrdinal() == 1 || TimestampType.fpcOrdinal() == 4) {
					if ((getSigningOptions() & SBCMS.csoAnnexKArchiveTimestampV2Mode) == 0) {
						Hash[0] = SBUtils.cloneArray(BuggyImprint[0]);
					}
					;
				}
				;
				// csoIgnoreDERReqInArchiveTimestamps takes precedence for ordinal 4: the unsorted
				// attribute-order digest is sent.
				if (TimestampType.fpcOrdinal() == 4 && (getSigningOptions() & SBCMS.csoIgnoreDERReqInArchiveTimestamps) == SBCMS.csoIgnoreDERReqInArchiveTimestamps) {
					Hash[0] = SBUtils.cloneArray(AnotherBuggyImprint[0]);
				}
				;
				Result = -1;
				R = TSPClient.timestamp(Hash[0], Reply);
				if (R != 0) {
					throw new EElCMSError(SBStrUtils.format("Failed to timestamp signature (error %d)", new Object[]{Integer.valueOf(R)}));
				}
				;
				if ((Reply.ReplyCMS != null ? Reply.ReplyCMS.length : 0) > 0) {
					if (TimestampType.fpcOrdinal() == 5) {
						Pkcs7Msg = new TElPKCS7Message();
						try {
							if (Pkcs7Msg.loadFromBuffer(Reply.ReplyCMS) != 0) {
								throw new EElCMSError("Invalid timestamp");
							}
							;
							// attach the ATS hash index as an unsigned attribute of the timestamp's first signer
							if (Pkcs7Msg.getContentType().fpcOrdinal() == 1 && Pkcs7Msg.getSignedData().getSignerCount() > 0) {
								// The index attribute is appended as the new last unsigned
								// attribute of the token's first signer, and the whole token is
								// re-encoded into Reply.ReplyCMS with the usual two-pass save.
								I = Pkcs7Msg.getSignedData().getSigner(0).getUnauthenticatedAttributes().getCount();
								Pkcs7Msg.getSignedData().getSigner(0).getUnauthenticatedAttributes().setCount(I + 1);
								Pkcs7Msg.getSignedData().getSigner(0).getUnauthenticatedAttributes().setAttribute(I, TByteArrayConst.assign(SBConstants.SB_OID_ATSHASHINDEX));
								Pkcs7Msg.getSignedData().getSigner(0).getUnauthenticatedAttributes().getValue(I).add(ATSHashIndex[0]);
								byte[][] Buffer = new byte[][]{Reply.ReplyCMS};
								int[] Sz = new int[]{0};
								Pkcs7Msg.saveToBuffer(Buffer, Sz);
								SBUtils.setLength(Buffer, Sz[0]);
								Pkcs7Msg.saveToBuffer(Buffer, Sz);
								SBUtils.setLength(Buffer, Sz[0]);
								Reply.ReplyCMS = Buffer[0];
							} else if (Pkcs7Msg.getContentType().fpcOrdinal() == 3 && Pkcs7Msg.getSignedAndEnvelopedData().getSignerCount() > 0) {
								I = Pkcs7Msg.getSignedAndEnvelopedData().getSigner(0).getUnauthenticatedAttributes().getCount();
								Pkcs7Msg.getSignedAndEnvelopedData().getSigner(0).getUnauthenticatedAttributes().setCount(I + 1);
								Pkcs7Msg.getSignedAndEnvelopedData().getSigner(0).getUnauthenticatedAttributes().setAttribute(I, TByteArrayConst.assign(SBConstants.SB_OID_ATSHASHINDEX));
								Pkcs7Msg.getSignedAndEnvelopedData().getSigner(0).getUnauthenticatedAttributes().getValue(I).add(ATSHashIndex[0]);
								byte[][] Buffer = new byte[][]{Reply.ReplyCMS};
								int[] Sz = new int[]{0};
								Pkcs7Msg.saveToBuffer(Buffer, Sz);
								SBUtils.setLength(Buffer, Sz[0]);
								Pkcs7Msg.saveToBuffer(Buffer, Sz);
								SBUtils.setLength(Buffer, Sz[0]);
								Reply.ReplyCMS = Buffer[0];
							} else {
								// A token with neither kind of signer data cannot carry the index,
								// so it is rejected.
								throw new EElCMSError("Invalid timestamp");
							}
							;
						} finally {
							Object[] MsgRef = new Object[]{Pkcs7Msg};
							SBUtils.freeAndNil(MsgRef);
							Pkcs7Msg = (TElPKCS7Message) MsgRef[0];
						}
					}
					;
					// The type is set on the new item, so beforeSave or saveUnsignedAttributes
					// writes it under the matching OID.
					Timestamp = new TElCMSTimestamp(this, Reply.ReplyCMS);
					Timestamp.FTimestampType = TimestampType;
					// FNew marks a timestamp added since loading. beforeSave appends new ordinal 4
					// and 5 items to a preserved attribute list and then clears the flag.
					Timestamp.FNew = true;
					Result = FValidationTimestamps.add_2(Timestamp);
				}
				;
			} finally {
				// The imprint buffers are released on both success and failure.
				SBUtils.releaseArray(Hash);
				SBUtils.releaseArray(BuggyImprint);
				SBUtils.releaseArray(AnotherBuggyImprint);
			}
			return Result;
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	/**
	 * Frees the countersignature object before removing it from the list.
	 */
	public final void removeCountersignature(int Index) {
		((TElCMSSignature) FCountersignatures.getItem(Index)).Free();
		FCountersignatures.removeAt(Index);
	}

	/**
	 * Frees the timestamp object before removing it from the list.
	 */
	public final void removeTimestamp(int Index) {
		((TElCMSTimestamp) FTimestamps.getItem(Index)).Free();
		FTimestamps.removeAt(Index);
	}

	/**
	 * Frees the content timestamp before removing it; adjustAttributes leaves it out of the signed
	 * attributes at the next signing.
	 */
	public final void removeContentTimestamp(int Index) {
		((TElCMSTimestamp) FContentTimestamps.getItem(Index)).Free();
		FContentTimestamps.removeAt(Index);
	}

	/**
	 * Removing a timestamp that was parsed, rather than added since loading, turns off
	 * FPreserveUnsignedAttributes, so the next save rebuilds the unsigned attributes from the
	 * remaining properties.
	 */
	public final void removeValidationTimestamp(int Index) {
		if (!((TElCMSTimestamp) FValidationTimestamps.getItem(Index)).FNew) {
			FPreserveUnsignedAttributes = false;
		}
		;
		((TElCMSTimestamp) FValidationTimestamps.getItem(Index)).Free();
		FValidationTimestamps.removeAt(Index);
	}

	public final void clearCountersignatures() {
		int I;
		// Each item is freed before the list is emptied.
		for (I = 0; I <= FCountersignatures.getCount() - 1; I++) {
			((TElCMSSignature) FCountersignatures.getItem(I)).Free();
		}
		;
		FCountersignatures.clear();
	}

	public final void clearTimestamps() {
		int I;
		for (I = 0; I <= FTimestamps.getCount() - 1; I++) {
			((TElCMSTimestamp) FTimestamps.getItem(I)).Free();
		}
		;
		FTimestamps.clear();
	}

	public final void clearContentTimestamps() {
		int I;
		for (I = 0; I <= FContentTimestamps.getCount() - 1; I++) {
			((TElCMSTimestamp) FContentTimestamps.getItem(I)).Free();
		}
		;
		FContentTimestamps.clear();
	}

	public final void clearValidationTimestamps() {
		int I;
		// Clearing the validation timestamps also drops the preserve flag, since no parsed archive
		// timestamp remains.
		FPreserveUnsignedAttributes = false;
		for (I = 0; I <= FValidationTimestamps.getCount() - 1; I++) {
			((TElCMSTimestamp) FValidationTimestamps.getItem(I)).Free();
		}
		;
		FValidationTimestamps.clear();
	}

	/**
	 * Basic check of the signature value only, using the FOnCertificateNeeded handler to find the
	 * signer certificate.
	 */
	public final TSBCMSSignatureValidity validate() throws EElBuiltInCryptoProviderError, EElCryptoProviderManagerError, EElJCECryptoProviderError, EElCMSError, EElPKCS11CryptoProviderError, ClassNotFoundException {
		TSBCMSSignatureValidity Result = TSBCMSSignatureValidity.csvValid;
		if (SBUtils.getVersion() != 0 || system.fpc_unicodestr_compare_equal(SBUtils.getUserName(), SBUtils.getCompanyName()) != 0) {
			SBCMS.tickCounter();
		}
		;
		Result = internalValidate(FOnCertificateNeeded);
		return Result;
	}

	// strips a DER OCTET STRING header (tag 4, short length) when it covers the whole value
	public static final byte[] decodeDigest(CMSSignatureInternalValidateNestedVars parentFrame, byte[] Value) {
		// Example: 04 03 AA BB CC gives AA BB CC, while 04 05 AA BB CC comes back unchanged
		// because 5 is not 5 - 2. A value shorter than two bytes, or one not starting with 4, is
		// also returned as a copy.
		byte[] Result;
		if ((Value != null ? Value.length : 0) < 2 || (Value[0] & 0xff & 0xff) != 4) {
			Result = SBUtils.cloneArray(Value);
		} else if ((Value[1] & 0xff & 0xff) != (Value != null ? Value.length : 0) - 2) {
			Result = SBUtils.cloneArray(Value);
		} else {
			Result = SBUtils.cloneArray(Value, 2, (Value != null ? Value.length : 0) - 2);
		}
		;
		return Result;
	}
    // --- from TElCMSSignature.8.java

    protected final TSBCMSSignatureValidity internalValidate(TSBCMSCertificateNeededEvent AHandler)
            throws EElBuiltInCryptoProviderError, EElCryptoProviderManagerError, EElJCECryptoProviderError, EElCMSError,
            EElPKCS11CryptoProviderError, ClassNotFoundException
    {
        // Verifies the signature value. The actual digest comes from the subject: the parent's
        // encrypted digest for a countersignature, the TSTInfo for a timestamp, or the message
        // content, possibly cached, for a signed message. With signed attributes, the
        // message-digest attribute must equal that digest after decodeDigest, and the verified
        // input becomes the hash of the encoded attributes. Returns csvGeneralFailure when the
        // state ordinal is not 0.
        try
        {
            CMSSignatureInternalValidateNestedVars holder = new CMSSignatureInternalValidateNestedVars();
            TSBCMSCertificateNeededEvent CertNeededHandler = new TSBCMSCertificateNeededEvent();
            // The handler is deep-copied before use.
            AHandler.fpcDeepCopy(CertNeededHandler);
            byte[] ActualDigest = new byte[0];
            byte[] EncDigest = new byte[0];
            byte[] Digest = new byte[0];
            boolean Bypass = false;
            TSBCMSSignatureValidity result = TSBCMSSignatureValidity.csvGeneralFailure;
            // validation is only performed in the initial signature state
            if (FState.fpcOrdinal() == 0)
            {
                try
                { 
                    if (!(FSubject instanceof TElCMSSignature))
                    {
                        if (!(FSubject instanceof TElCMSTimestamp))
                        {
                            if (FSubject instanceof TElSignedCMSMessage)
                            {
                                if (!this.FUseCachedDigests)
                                {
                                    ActualDigest = new byte[0];
                                }
                                else
                                {
                                    // A cached hash is used only with FUseCachedDigests. An empty
                                    // result falls back to hashing the content, and a freshly
                                    // computed digest is stored in the cache for later signers.
                                    ActualDigest = ((TElSignedCMSMessage) FSubject).FContentHash.getHash(SBConstants.getAlgorithmByOID(FPKCS7Signer.getDigestAlgorithm(), false));
                                }
                                if ((ActualDigest != null ? ActualDigest.length : 0) == 0)
                                {
                                    ActualDigest = calculateDigest(((TElSignedCMSMessage) FSubject).FContent);
                                    if ((ActualDigest != null ? ActualDigest.length : 0) > 0)
                                    {
                                        ((TElSignedCMSMessage) FSubject).FContentHash.setHash(SBConstants.getAlgorithmByOID(FPKCS7Signer.getDigestAlgorithm(), false), ActualDigest);
                                    }
                                }
                            }
                        }
                        else
                        {
                            // For a timestamp subject, the digest covers its TSTInfo bytes.
                            ActualDigest = calculateDigest(FPKCS7Signer.getDigestAlgorithm(), ((TElCMSTimestamp) FSubject).FTSTInfo);
                        }
                    }
                    else
                    {
                        // For a countersignature, the digest covers the parent's encrypted digest.
                        ActualDigest = calculateDigest(FPKCS7Signer.getDigestAlgorithm(), ((TElCMSSignature) FSubject).FPKCS7Signer.getEncryptedDigest());
                    }
                    // Without signed attributes, the signature is verified directly over the
                    // subject digest.
                    if (FPKCS7Signer.getAuthenticatedAttributes().getCount() <= 0)
                    {
                        Digest = SBUtils.cloneArray(ActualDigest);
                    }
                    else
                    {
                        for (int i = 0; i <= FPKCS7Signer.getAuthenticatedAttributes().getCount() - 1; i++)
                        {
                            if (SBUtils.compareContent(FPKCS7Signer.getAuthenticatedAttributes().getAttribute(i), TByteArrayConst.assign_2(SBConstants.SB_OID_MESSAGE_DIGEST)))
                            {
                                // A message-digest attribute with no value leaves Digest empty,
                                // which then fails the comparison unless the actual digest is
                                // empty too.
                                if (FPKCS7Signer.getAuthenticatedAttributes().getValue(i).getCount() <= 0)
                                {
                                    Digest = SBUtils.emptyArray();
                                }
                                else
                                {
                                    Digest = SBUtils.cloneArray(FPKCS7Signer.getAuthenticatedAttributes().getValue(i).getItem(0));
                                }
                                break;
                            }
                        }
                        // A mismatch short-circuits through Bypass, so no certificate lookup
                        // happens.
                        if (!SBUtils.compareContent(decodeDigest(holder, Digest), ActualDigest))
                        {
                            result = TSBCMSSignatureValidity.csvInvalid;
                            Bypass = true;
                        }
                        else
                        {
                            // After a match, the verified input is the hash of the encoded signed
                            // attributes.
                            Digest = calculateDigest(FPKCS7Signer.getDigestAlgorithm(), FPKCS7Signer.getAuthenticatedAttributesPlain());
                        }
                    }
                    if (!Bypass)
                    {
                        // findSigningCertificate searches certificate values, the internal
                        // storage, message and timestamp certificates, and finally the handler.
                        TElX509Certificate Cert = findSigningCertificate(CertNeededHandler);
                        TElPublicKeyCrypto Crypto = null;
                        if (Cert != null)
                        {
                            TElPublicKeyCryptoFactory PKCryptoFactory = new TElPublicKeyCryptoFactory(null);
                            try
                            { 
                                // The crypto object is chosen from the signature algorithm OID,
                                // gets the certificate's key, and expects its input to be a hash
                                // of the digest algorithm.
                                Crypto = PKCryptoFactory.createInstance(FPKCS7Signer.getDigestEncryptionAlgorithm());
                                if (Crypto == null)
                                {
                                    throw new EElCMSError(SBStrUtils.format("Unsupported algorithm: %s", new Object[]{SBStrUtils.oidToStr(FPKCS7Signer.getDigestEncryptionAlgorithm())}));
                                }
                                Crypto.setKeyMaterial(Cert.getKeyMaterial());
                                Crypto.setInputIsHash(true);
                                Crypto.setHashAlgorithm(SBConstants.getAlgorithmByOID(FPKCS7Signer.getDigestAlgorithm(), false));
                                // With FAuthenticodeMode set, the RSA algorithm prefix is used
                                // only when the subject is not another signature.
                                if (Crypto instanceof TElRSAPublicKeyCrypto && this.getAuthenticodeMode())
                                {
                                    ((TElRSAPublicKeyCrypto) Crypto).setUseAlgorithmPrefix(!(FSubject instanceof TElCMSSignature));
                                }
                                // SB_OID_RSASIGNATURE_RIPEMD160_ISO9796 always has the prefix
                                // turned off, which overrides the FAuthenticodeMode setting.
                                if (SBUtils.compareContent(FPKCS7Signer.getDigestEncryptionAlgorithm(), TByteArrayConst.assign_2(SBConstants.SB_OID_RSASIGNATURE_RIPEMD160_ISO9796)))
                                {
                                    ((TElRSAPublicKeyCrypto) Crypto).setUseAlgorithmPrefix(false);
                                }
                                // OnBeforeVerify can adjust the crypto object just before
                                // verification.
                                if (((TSBCMSBeforeVerifyEvent) this.FOnBeforeVerify).method.code != null)
                                {
                                    ((TSBCMSBeforeVerifyEvent) this.FOnBeforeVerify).invoke(this, Crypto);
                                }
                                EncDigest = SBUtils.cloneArray(FPKCS7Signer.getEncryptedDigest());
                                {
                                    // verifyDetached result ordinals 0 to 3 map to valid, invalid,
                                    // signer not found and general failure.
                                    switch (Crypto.verifyDetached(Digest, 0, Digest != null ? Digest.length : 0, EncDigest, 0, EncDigest != null ? EncDigest.length : 0).fpcOrdinal())
                                    {
                                        case 0:
                                            {
                                                result = TSBCMSSignatureValidity.csvValid;
                                                break;
                                            }
                                        case 1:
                                            {
                                                result = TSBCMSSignatureValidity.csvInvalid;
                                                break;
                                            }
                                        case 2:
                                        {
                                            result = TSBCMSSignatureValidity.csvSignerNotFound;
                                            break;
                                        }
                                        case 3:
                                        {
                                            result = TSBCMSSignatureValidity.csvGeneralFailure;
                                            break;
                                        }
                                    }
                                }
                            }
                            finally
                            {
                                SBUtils.freeAndNil(new Object[]{Crypto});
                                SBUtils.freeAndNil(new Object[]{PKCryptoFactory});
                            }
                        }
                        else
                        {
                            // When no certificate is found the result is csvSignerNotFound.
                            result = TSBCMSSignatureValidity.csvSignerNotFound;
                        }
                    }
                }
                finally
                {
                    // All three digest buffers are released whatever the outcome.
                    SBUtils.releaseArrays(new byte[][]{ActualDigest}, new byte[][]{EncDigest}, new byte[][]{Digest});
                }
            }
            return result;
        }
        catch (Throwable undeclared)
        {
            throw rethrow(undeclared);
        }
    }

    /**
     * Certificate lookup forwarded from nested objects during validate. The internal storage is
     * searched first, then the user's OnCertificateNeeded handler. A handler result is added to
     * the internal storage, so later lookups find it without asking again. validate(Validator,
     * Options) binds this method by its name and parameter types.
     */
    protected final TElX509Certificate handleChildrenCertificateNeeded(TObject Sender, TElCertificateLookup Lookup)
    {
        TElX509Certificate result = null;
        int Index = FInternalCertStorage.findFirst(Lookup);
        if (Index >= 0)
        {
            result = FInternalCertStorage.getCertificate(Index);
        }
        if (result == null)
        {
            if (((TSBCMSCertificateNeededEvent) this.FOnCertificateNeeded).method.code != null)
            {
                result = this.FOnCertificateNeeded.invoke(this, Lookup);
            }
            // The handler's certificate is cached only when the storage does not already report
            // it.
            if (result != null && FInternalCertStorage != null && FInternalCertStorage.indexOf(result) < 0)
            {
                FInternalCertStorage.add(result, true);
            }
        }
        return result;
    }

    /**
     * Trust query forwarded during validation. The user handler may change the flag, and
     * certificates found trusted are cached in FInternalTrustedCertStorage, which validateChain
     * consults before asking again. The method is bound by name from validate(Validator, Options).
     */
    protected final boolean handleChildrenIsCertificateTrusted(TObject Sender, TElX509Certificate Cert, boolean Trusted)
    {
        if (((TSBCMSCertificateTrustedEvent) this.FOnIsCertificateTrusted).method.code != null)
        {
            Trusted = this.FOnIsCertificateTrusted.invoke(this, Cert, Trusted);
        }
        if (Trusted && FInternalTrustedCertStorage.indexOf(Cert) < 0)
        {
            FInternalTrustedCertStorage.add(Cert, true);
        }
        boolean result = Trusted;
        return result;
    }

    /**
     * CRL request forwarded to the user's OnCRLNeeded handler; returns null when no handler is
     * set. The method is bound by name from validate(Validator, Options).
     */
    protected final TElCertificateRevocationList handleChildrenCRLNeeded(TObject Sender, TElCMSCRLValidatedID ID, TElX509Certificate Cert)
    {
        TElCertificateRevocationList result = null;
        if (((TSBCMSCRLNeededEvent) this.FOnCRLNeeded).method.code != null)
        {
            result = this.FOnCRLNeeded.invoke(this, ID, Cert);
        }
        return result;
    }

    /**
     * OCSP request forwarded to the user's OnOCSPResponseNeeded handler; returns null when no
     * handler is set. The method is bound by name from validate(Validator, Options).
     */
    protected final TElOCSPResponse handleChildrenOCSPResponseNeeded(TObject Sender, TElCMSOCSPResponsesID ID, TElX509Certificate Cert)
    {
        TElOCSPResponse result = null;
        if (((TSBCMSOCSPResponseNeededEvent) this.FOnOCSPResponseNeeded).method.code != null)
        {
            result = this.FOnOCSPResponseNeeded.invoke(this, ID, Cert);
        }
        return result;
    }

    /**
     * Item verdict forwarded to OnItemValidated, which may change it; returns Valid unchanged when
     * no handler is set. The method is bound by name from validate(Validator, Options).
     */
    protected final boolean handleChildrenItemValidated(TObject Sender, TSBCMSItemType ItemType, TObject Item, boolean Valid)
    {
        boolean result = Valid;
        if (((TSBCMSItemValidatedEvent) this.FOnItemValidated).method.code != null)
        {
            result = this.FOnItemValidated.invoke(this, ItemType, Item, Valid);
        }
        return result;
    }

    /**
     * Notifies the handler and stores its verdict in Valid[0].
     */
    public static final void doValidateItem(CMSSignatureInternalValidateAdvancedNestedVars holder, TSBCMSItemType ItemType, TObject Item, final boolean[] Valid)
    {
        // Valid[0] keeps its value when no handler is set.
        if (((TSBCMSItemValidatedEvent) holder.ItemValidatedHandler).method.code != null)
        {
            Valid[0] = ((TSBCMSItemValidatedEvent) holder.ItemValidatedHandler).invoke(holder.self, ItemType, Item, Valid[0]);
        }
    }

    /**
     * Looks for a CRL matching the reference ID among the signature's own revocation values first,
     * then asks the handler. A handler result that does not match the ID is discarded.
     */
    public static final TElCertificateRevocationList findCRLByID(CMSSignatureInternalValidateAdvancedNestedVars holder, TElCMSCRLValidatedID ID, TElX509Certificate CheckedCert)
    {
        TElCertificateRevocationList result = null;
        for (int i = 0; i <= holder.self.getRevocationValues().getCRLCount() - 1; i++)
        {
            if (ID.crlMatches(holder.self.getRevocationValues().getCRL(i)))
            {
                result = holder.self.getRevocationValues().getCRL(i);
                break;
            }
        }
        if (result == null && ((TSBCMSCRLNeededEvent) holder.CRLNeededHandler).method.code != null)
        {
            result = ((TSBCMSCRLNeededEvent) holder.CRLNeededHandler).invoke(holder.self, ID, CheckedCert);
            if (result != null && !ID.crlMatches(result))
            {
                result = null;
            }
        }
        return result;
    }

    /**
     * Looks for an OCSP response matching the reference ID among the embedded revocation values
     * first, then asks the handler, keeping its result only when it matches the ID.
     */
    public static final TElOCSPResponse findOCSPByID(CMSSignatureInternalValidateAdvancedNestedVars holder, TElCMSOCSPResponsesID ID, TElX509Certificate CheckedCert)
    {
        TElOCSPResponse result = null;
        for (int i = 0; i <= holder.self.getRevocationValues().getOCSPResponseCount() - 1; i++)
        {
            if (ID.ocspResponseMatches(holder.self.getRevocationValues().getOCSPResponse(i)))
            {
                result = holder.self.getRevocationValues().getOCSPResponse(i);
                break;
            }
        }
        if (result == null && ((TSBCMSOCSPResponseNeededEvent) holder.OCSPResponseNeededHandler).method.code != null)
        {
            result = ((TSBCMSOCSPResponseNeededEvent) holder.OCSPResponseNeededHandler).invoke(holder.self, ID, CheckedCert);
            if (result != null && !ID.ocspResponseMatches(result))
            {
                result = null;
            }
        }
        return result;
    }

    /**
     * Returns true when the CRL proves CheckedCert good, and sets Revoked[0] when it proves it
     * revoked; both false means no usable information. The CRL must validate against IssuerCert
     * and, with option bit 4, must have been issued inside the issuer's validity. TimeToCheck[0]
     * moves to the CRL's thisUpdate whenever the CRL lists the certificate or proves it good.
     */
    public static final boolean checkCertAgainstCRL(CMSSignatureInternalValidateAdvancedNestedVars holder, final TElX509Certificate CheckedCert, final TElX509Certificate IssuerCert, final TElCertificateRevocationList Crl, final Date[] TimeToCheck, final boolean[] Revoked)
    {
        boolean result = false;
        Revoked[0] = false;
        boolean Valid;
        if (Crl.validate(IssuerCert) != 0)
        {
            Valid = false;
        }
        else
        {
            Valid = true;
        }
        if (Valid && (short) (holder.Options & 4) == 4)
        {
            // The bounds are exclusive: a thisUpdate equal to the issuer's ValidFrom counts as
            // outside.
            if ((Crl.getThisUpdate().compareTo(IssuerCert.getValidFrom()) <= 0) || (Crl.getThisUpdate().compareTo(IssuerCert.getValidTo()) >= 0))
            {
                Valid = false;
            }
            else
            {
                Valid = true;
            }
        }
        final TSBCMSItemType citCRL = TSBCMSItemType.citCRL;
        final boolean[] validHolder = {Valid};
        // Observers are told the outcome and may change it through validHolder[0].
        doValidateItem(holder, citCRL, Crl, validHolder);
        if (validHolder[0])
        {
            int Index = Crl.indexOf(CheckedCert);
            // Cases: listed with a revocation date at or before the time gives Revoked true, and
            // listed with a later date gives neither result. Not listed gives good, unless option
            // bit 4 is set and thisUpdate is at or before the time, in which case nothing is
            // reported.
            if ((Crl.getThisUpdate().compareTo(TimeToCheck[0]) <= 0) && ((short) (holder.Options & 4) != 0) || (Index >= 0))
            {
                if (Index >= 0)
                {
                    if (Crl.getItemsItem(Index).getRevocationDate().compareTo(TimeToCheck[0]) > 0)
                    {
                        Revoked[0] = false;
                    }
                    else
                    {
                        Revoked[0] = true;
                    }
                    TimeToCheck[0] = Crl.getThisUpdate();
                }
            }
            else
            {
                result = true;
                TimeToCheck[0] = Crl.getThisUpdate();
            }
        }
        return result;
    }
    // --- from TElCMSSignature.9.java
    // Static routines
    public static final boolean checkCertAgainstOCSPResponse(CMSSignatureInternalValidateAdvancedNestedVars parent, TElX509Certificate CheckedCert, 
        TElX509Certificate IssuerCert, TElOCSPResponse Ocsp, 
        int RevRefIndex, Date[] TimeToCheck, boolean[] Revoked)
        throws EElCertificateError, EElUnicodeError, ClassNotFoundException
    {
        // Any Throwable, checked or not, is passed to rethrow, so callers see only what that
        // helper throws.
        try {
            // Returns true when the OCSP response is usable for CheckedCert, and sets Revoked[0]
            // when it reports the certificate revoked at or before TimeToCheck[0]. The response is
            // validated with the validation's certificate handler installed, optionally checked
            // against the issuer's validity, and passed through doValidateItem. Its responder
            // certificate must be IssuerCert itself or pass validateChain at the response's
            // production time.
            boolean result = false;
            TSBCMSCertificateNeededEvent OldOnCertNeeded = new TSBCMSCertificateNeededEvent();
            TElCertificateLookup Lookup = null;
            TElX509Certificate OcspSigningCert = null;
            int Index = 0;
            TElOCSPSingleResponse Resp = null;
            byte[] Dgst1 = null;
            byte[] Dgst2 = null;
            boolean Valid = false;
            Revoked[0] = false;
            // The response's own handler is saved and restored in finally, so the response object
            // is left as it was.
            Ocsp.getOnCertificateNeeded().fpcDeepCopy(OldOnCertNeeded);
            try {
                Ocsp.setOnCertificateNeeded(parent.CertNeededHandler);
                Valid = Ocsp.validate().fpcOrdinal() == 0;
                // option bit 4: check the OCSP production time against the issuer's validity period
                if (Valid && ((parent.Options & 4) == 4)) {
                    // The bounds are exclusive: a production time equal to ValidFrom or ValidTo is
                    // rejected.
                    Valid = Ocsp.getProducedAt().compareTo(IssuerCert.getValidFrom()) > 0 && Ocsp.getProducedAt().compareTo(IssuerCert.getValidTo()) < 0;
                }
                
                // the validation callback may override the result
                boolean[] validRef = {Valid};
                doValidateItem(parent, TSBCMSItemType.citOCSPResponse, Ocsp, validRef);
                if (!validRef[0])
                    return result;
                
                // The single response for this certificate and issuer is located; when none is
                // found, the result stays false.
                Index = Ocsp.findResponse(CheckedCert, IssuerCert);
                if (Index >= 0) {
                    Resp = Ocsp.getResponse(Index);
                    // The single response is used further when its status is 0 and the time test
                    // passes, or when its status is 1. With option bit 4 off, status 0 always
                    // passes.
                    if ((Resp.getCertStatus() == 0 && 
                        ((TimeToCheck[0].compareTo(Resp.getThisUpdate()) > 0 && 
                        Resp.getNextUpdate().compareTo(SBUtils.dateTimeFromOADate(0)) != 0 && 
                        TimeToCheck[0].compareTo(Resp.getNextUpdate()) < 0) || 
                        (TimeToCheck[0].compareTo(Resp.getThisUpdate()) <= 0 || 
                        (parent.Options & 4) == 0))) || 
                        (Resp.getCertStatus() == 1 && 
                        Resp.getRevocationTime().compareTo(TimeToCheck[0]) > 0) || 
                        (Resp.getCertStatus() == 1 && 
                        Resp.getRevocationTime().compareTo(TimeToCheck[0]) <= 0)) {
                        
                        // The criteria start at 0 and gain the key-hash bit 0x800 and the
                        // subject-name bit 2 for whichever parts the responder ID carries.
                        Lookup = new TElCertificateLookup(null);
                        try {
                            Lookup.setCriteria(0);
                            Lookup.setOptions((short) 2);
                            byte[] sha1KeyHash = Ocsp.getResponderID().getSHA1KeyHash();
                            if ((sha1KeyHash != null ? sha1KeyHash.length : 0) > 0) {
                                // look up the responder by its SHA-1 key hash
                                Lookup.setCriteria(Lookup.getCriteria() | 0x800);
                                Lookup.setPublicKeyHash(Ocsp.getResponderID().getSHA1KeyHash());
                                // 28929 is given as the algorithm of the getSHA1KeyHash value.
                                Lookup.setPublicKeyHashAlgorithm(28929);
                            }

                            if (Ocsp.getResponderID().getName().getCount() > 0) { 
                                // look up the responder by its subject name
                                Lookup.setCriteria(Lookup.getCriteria() | 2);
                                Lookup.getSubjectRDN().assign(Ocsp.getResponderID().getName());
                            }
                            
                            OcspSigningCert = null;
                            // The responder certificate is searched in the validation storage
                            // first, then among the certificates carried inside the response.
                            Index = parent.self.FInternalCertStorage.findFirst(Lookup);
                            if (Index < 0) {
                                Index = Ocsp.getCertificates().findFirst(Lookup);
                                if (Index >= 0) {
                                    OcspSigningCert = Ocsp.getCertificates().getCertificate(Index);
                                }
                            }
                            else {
                                OcspSigningCert = parent.self.FInternalCertStorage.getCertificate(Index);
                            }
                        } finally {
                            Object[] lookupRef = {Lookup};
                            SBUtils.freeAndNil(lookupRef);
                            Lookup = (TElCertificateLookup) lookupRef[0];
                        }

                        if (OcspSigningCert != null) {
                            Dgst1 = SBUtils.digestToByteArray160(OcspSigningCert.getHashSHA1());
                            Dgst2 = SBUtils.digestToByteArray160(IssuerCert.getHashSHA1());
                            // Issuer and responder are treated as the same certificate when both
                            // size and SHA-1 fingerprint match. Otherwise the responder's own
                            // chain is validated with the same revocation reference index, as of
                            // the response's producedAt time.
                            if (IssuerCert.getCertificateSize() == OcspSigningCert.getCertificateSize() && 
                                SBUtils.compareContent(Dgst1, Dgst2)) {
                                result = true;
                            }
                            else {
                                result = validateChain(parent, OcspSigningCert, false, 
                                    RevRefIndex, Ocsp.getProducedAt()).fpcOrdinal() == 0;
                            }
                            SBUtils.releaseArrays(new byte[][] {Dgst1}, new byte[][] {Dgst2});

                            // A revoked status is reported only after the responder has checked
                            // out.
                            if (result && Resp.getCertStatus() == 1 && 
                                Resp.getRevocationTime().compareTo(TimeToCheck[0]) <= 0) {
                                result = true;
                                Revoked[0] = true;
                            }

                        }
                    }
                }
            } finally {
                Ocsp.setOnCertificateNeeded(OldOnCertNeeded);
            }
            
            return result;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }
    
    /**
     * Delegates chain checking to the external validator and maps its verdict. Ordinal 0 is valid
     * and 1 is untrusted CA. For 2 and 4, the first set reason bit in the order 1, 2, 8, 0x10,
     * 0x20, 0x40, 0x80, 0x400, 0x800 decides: reason 0xA0 gives casvIncompleteChain from 0x20.
     * With no known bit, 4 gives incomplete chain and 2 gives unknown; other ordinals give
     * casvFailure.
     */
    public static final TSBCMSAdvancedSignatureValidity validateChainWithValidator(CMSSignatureInternalValidateAdvancedNestedVars parent, TElX509Certificate EndEntityCert)
        throws EElCertificateError, EElUnicodeError, ClassNotFoundException
    {
        TSBCertificateValidity CertValidity;
        int CertValidityReason = 0;
        TElX509CertificateValidatorResult Params = new TElX509CertificateValidatorResult();
        TSBCMSAdvancedSignatureValidity result;
        
        try {
            // The validation time is new Date(), the moment of the call, not the signing time.
            parent.Validator.validate(EndEntityCert, null, true, false, new Date(), Params);
            CertValidity = Params.Validity;
            CertValidityReason = Params.Reason;
        } finally {
            Object[] paramsRef = {Params};
            SBUtils.freeAndNil(paramsRef);
            Params = (TElX509CertificateValidatorResult) paramsRef[0];
        }
        
        // map the validator's verdict and reason bits to the advanced signature validity
        if (CertValidity.fpcOrdinal() == 0) {
            result = TSBCMSAdvancedSignatureValidity.casvValid;
        } else if (CertValidity.fpcOrdinal() == 1) {
            result = TSBCMSAdvancedSignatureValidity.casvUntrustedCA;
        } else if (CertValidity.fpcOrdinal() == 2 || CertValidity.fpcOrdinal() == 4) {
            if ((CertValidityReason & 1) == 1) {
                result = TSBCMSAdvancedSignatureValidity.casvCertificateCorrupted;
            } else if ((CertValidityReason & 2) == 2) {        
                result = TSBCMSAdvancedSignatureValidity.casvCertificateRevoked;
            } else if ((CertValidityReason & 8) == 8) {     
                result = TSBCMSAdvancedSignatureValidity.casvCertificateExpired;
            } else if ((CertValidityReason & 0x10) == 0x10)  {            
                result = TSBCMSAdvancedSignatureValidity.casvSignatureCorrupted;
            } else if ((CertValidityReason & 0x20) == 0x20) {
                result = TSBCMSAdvancedSignatureValidity.casvIncompleteChain;
            } else if ((CertValidityReason & 0x40) == 0x40) {
                result = TSBCMSAdvancedSignatureValidity.casvUntrustedCA;
            } else if ((CertValidityReason & 0x80) == 0x80) {
                result = TSBCMSAdvancedSignatureValidity.casvRevInfoNotFound;
            } else if ((CertValidityReason & 0x400) == 0x400) {          
                result = TSBCMSAdvancedSignatureValidity.casvCertificateMalformed;
            } else if ((CertValidityReason & 0x800) == 0x800) { 
                result = TSBCMSAdvancedSignatureValidity.casvCertificateRevoked;
            } else {
                if (CertValidity.fpcOrdinal() == 4)
                    result = TSBCMSAdvancedSignatureValidity.casvIncompleteChain;
                else  
                    result = TSBCMSAdvancedSignatureValidity.casvUnknown;
            }
        } else {
            result = TSBCMSAdvancedSignatureValidity.casvFailure;
        }
        
        // The raw verdict and reason are kept for getLastValidatorValidity and
        // getLastValidatorReason.
        parent.self.FValLastValidity = CertValidity;
        parent.self.FValLastReason = CertValidityReason;
        
        return result;
    }
    // --- from TElCMSSignature.10.java

    public static final TSBCMSAdvancedSignatureValidity validateChain(CMSSignatureInternalValidateAdvancedNestedVars parentFp, TElX509Certificate EndEntityCert, boolean CmsSignatureChain, int RevRefIndex, Date TimeToCheck) throws EElCertificateError, EElUnicodeError, ClassNotFoundException {
        // Walks the chain from EndEntityCert upward, or delegates when a validator is set. Each
        // non-self-signed certificate is checked for loops, validity period (bit 4), trust (bit
        // 0x40, which ends the walk successfully), issuer availability, signature and revocation
        // (bit 8). The walk ends at a self-signed root, which is validated and, under bit 0x40,
        // must be trusted.
        try {
            TSBCMSAdvancedSignatureValidity validateChainResult = TSBCMSAdvancedSignatureValidity.casvValid;
            boolean doExit = false;
            TElX509Certificate CurrCert = null;
            boolean Trusted = false;
            boolean Valid = false;
            ArrayList ProcessedCerts = null;
            // With a validator, none of the walk below runs.
            if (parentFp.Validator != null) {
                return validateChainWithValidator(parentFp, EndEntityCert);
            }
            validateChainResult = TSBCMSAdvancedSignatureValidity.casvValid;
            doExit = false;
            CurrCert = EndEntityCert;
            int CurrRevRefIndex = 0;
            Date CurrTimeToCheck = null;
            // For a CMS signature chain, the check time is the earliest signature timestamp or,
            // unless bit 0x20 is set, the signing time if that is earlier, and reference index 0
            // starts at the signer certificate. Otherwise both the time and the index come from
            // the caller.
            if (!CmsSignatureChain) {
                CurrRevRefIndex = RevRefIndex;
                CurrTimeToCheck = TimeToCheck;
            } else {
                /* this line must handle situations with no timestamps and with one or more timestamps*/
                Date LeastSigningTime = SBUtils.dateTimeFromOADate(182623D);

                for (int i = 0; i <= (parentFp.self.getTimestampCount() - 1); i++) {
                    if (parentFp.self.getTimestamp(i).FInfo.getTime().compareTo(LeastSigningTime) < 0) {
                        LeastSigningTime = parentFp.self.getTimestamp(i).FInfo.getTime();
                    }

                }
                // option bit 0x20 excludes the signing time attribute
                if ((short) (parentFp.Options & 0x20) == 0) {
                    // An unset signing time, OLE 0, is earlier than any timestamp, so with bit
                    // 0x20 clear it becomes the check time.
                    if (parentFp.self.getSigningTime().compareTo(LeastSigningTime) < 0) {
                        LeastSigningTime = parentFp.self.getSigningTime();
                    }

                }
                CurrTimeToCheck = LeastSigningTime;
                CurrRevRefIndex = 0;
            }
            // ProcessedCerts only records which certificates were visited, and it is freed in
            // finally.
            ProcessedCerts = new ArrayList();
            try {
                while (!CurrCert.getSelfSigned()) {
                    // Meeting a certificate twice means the issuer links loop, and the walk fails.
                    if (ProcessedCerts.indexOf(CurrCert) >= 0) {
                        validateChainResult = TSBCMSAdvancedSignatureValidity.casvFailure;
                        doExit = true;
                        break;
                    }
                    ProcessedCerts.add_2(CurrCert);
                    // option bit 4 enables the validity period check
                    if ((short) (parentFp.Options & 4) == 4) {
                        // The bounds are inclusive: a check time equal to ValidFrom or ValidTo
                        // passes.
                        if ((CurrTimeToCheck.compareTo(CurrCert.getValidFrom()) < 0) || (CurrTimeToCheck.compareTo(CurrCert.getValidTo()) > 0)) {
                            validateChainResult = TSBCMSAdvancedSignatureValidity.casvCertificateExpired;
                            doExit = true;
                            break;
                        }

                    }
                    // option bit 0x40 enables the trusted certificate check
                    if ((short) (parentFp.Options & 0x40) == 64) {
                        Trusted = false;
                        // Certificates cached as trusted skip the handler. A trusted certificate
                        // stops the walk with the result still valid.
                        if ((parentFp.self.FInternalTrustedCertStorage == null) || (parentFp.self.FInternalTrustedCertStorage.indexOf(CurrCert) < 0)) {
                            if (((TSBCMSCertificateTrustedEvent) parentFp.CertTrustHandler).method.code != null) {
                                Trusted = ((TSBCMSCertificateTrustedEvent) parentFp.CertTrustHandler).invoke(parentFp.self, CurrCert, Trusted);

                            }
                        } else {
                            Trusted = true;
                        }
                        if (Trusted) {
                            doExit = true;
                            break;
                        }
                    }
                    TElX509Certificate IssuerCert = null;
                    {
                        // The issuer is looked up in the validation storage first, then through
                        // the certificate-needed handler with a subject-name lookup, plus the
                        // authority key identifier when that extension is included.
                        int indexOfCert = parentFp.self.FInternalCertStorage.getIssuerCertificate(CurrCert);
                        if (indexOfCert >= 0) {
                            IssuerCert = parentFp.self.FInternalCertStorage.getCertificate(indexOfCert);

                        }
                    }
                    if ((IssuerCert == null) && ((TSBCMSCertificateNeededEvent) parentFp.CertNeededHandler).method.code != null) {
                        TElCertificateLookup Lk = new TElCertificateLookup(null);
                        try {
                            Lk.setOptions((short) 2);

                            // look up by subject RDN, and by key identifier when the authority key id extension is present
                            Lk.setCriteria(2);
                            Lk.getSubjectRDN().assign(CurrCert.getIssuerRDN());
                            if ((CurrCert.getExtensions().getIncluded() & 1) == 1) {
                                Lk.setCriteria(Lk.getCriteria() + 128);
                                Lk.setSubjectKeyIdentifier(CurrCert.getExtensions().getAuthorityKeyIdentifier().getKeyIdentifier());
                            }
                            IssuerCert = ((TSBCMSCertificateNeededEvent) parentFp.CertNeededHandler).invoke(parentFp.self, Lk);
                        } finally {
                            Object[] tmp1 = new Object[1];
                            tmp1[0] = Lk;
                            SBUtils.freeAndNil(tmp1);
                            Lk = (TElCertificateLookup) tmp1[0];
                        }
                    }
                    if (IssuerCert == null) {
                        validateChainResult = TSBCMSAdvancedSignatureValidity.casvIncompleteChain;
                        doExit = true;
                        break;
                    }
                    // validateWithCA checks the signature against the issuer, and doValidateItem
                    // lets the handler overrule the outcome.
                    Valid = CurrCert.validateWithCA(IssuerCert);
                    TSBCMSItemType tempVar = TSBCMSItemType.citCertificate;
                    boolean[] tempVar2 = new boolean[1];
                    tempVar2[0] = Valid;
                    doValidateItem(parentFp, tempVar, CurrCert, tempVar2);
                    Valid = tempVar2[0];
                    if (!Valid) {
                        validateChainResult = TSBCMSAdvancedSignatureValidity.casvCertificateCorrupted;
                        doExit = true;
                        break;
                    }
                    // option bit 8 enables the revocation check
                    if ((short) (parentFp.Options & 8) == 8) {
                        boolean GoodInfoFound = false;
                        boolean RevokedInfoFound = false;
                        // Revocation evidence for this level comes from the reference at
                        // CurrRevRefIndex: its CRL IDs, then a handler CRL with a null ID, then
                        // its OCSP IDs, then a handler OCSP response. Each source is tried only
                        // while neither good nor revoked information has been found. With fewer
                        // references than the index, no evidence is found.
                        if (parentFp.self.getRevocationRefs().getRefCount() > CurrRevRefIndex) {
                            for (int i = 0; i <= (parentFp.self.getRevocationRefs().getRevocationRef(CurrRevRefIndex).getCRLIDCount() - 1); i++) {
                                TElCertificateRevocationList crl = findCRLByID(parentFp, parentFp.self.getRevocationRefs().getRevocationRef(CurrRevRefIndex).getCRLID(i), CurrCert);
                                if (crl != null) {
                                    Date[] tempVar3 = new Date[1];
                                    tempVar3[0] = CurrTimeToCheck;
                                    boolean[] tempVar4 = new boolean[1];
                                    tempVar4[0] = RevokedInfoFound;
                                    GoodInfoFound = checkCertAgainstCRL(parentFp, CurrCert, IssuerCert, crl, tempVar3, tempVar4);
                                    CurrTimeToCheck = tempVar3[0];
                                    RevokedInfoFound = tempVar4[0];
                                }
                                // The first CRL that gives an answer stops the loop.
                                if (GoodInfoFound || RevokedInfoFound) {
                                    break;
                                }
                            }
                            if (!(GoodInfoFound || RevokedInfoFound) && ((TSBCMSCRLNeededEvent) parentFp.CRLNeededHandler).method.code != null) {
                                TElCertificateRevocationList crl = ((TSBCMSCRLNeededEvent) parentFp.CRLNeededHandler).invoke(parentFp.self, null, CurrCert);
                                if (crl != null) {
                                    Date[] tempVar5 = new Date[1];
                                    tempVar5[0] = CurrTimeToCheck;
                                    boolean[] tempVar6 = new boolean[1];
                                    tempVar6[0] = RevokedInfoFound;
                                    boolean tempGoodInfoFound = checkCertAgainstCRL(parentFp, CurrCert, IssuerCert, crl, tempVar5, tempVar6);
                                    CurrTimeToCheck = tempVar5[0];
                                    RevokedInfoFound = tempVar6[0];
                                    if (tempGoodInfoFound) {
                                        GoodInfoFound = true;
                                    }

                                }
                            }
                            // OCSP sources are tried only when no CRL answered.
                            if (!(GoodInfoFound || RevokedInfoFound)) {
                                for (int i = 0; i <= (parentFp.self.getRevocationRefs().getRevocationRef(CurrRevRefIndex).getOCSPIDCount() - 1); i++) {
                                    TElOCSPResponse ocspResp = findOCSPByID(parentFp, parentFp.self.getRevocationRefs().getRevocationRef(CurrRevRefIndex).getOCSPID(i), CurrCert);
                                    if (ocspResp != null) {
                                        Date[] tempVar7 = new Date[1];
                                        tempVar7[0] = CurrTimeToCheck;
                                        boolean[] tempVar8 = new boolean[1];
                                        tempVar8[0] = RevokedInfoFound;
                                        GoodInfoFound = checkCertAgainstOCSPResponse(parentFp, CurrCert, IssuerCert, ocspResp, CurrRevRefIndex, tempVar7, tempVar8);
                                        CurrTimeToCheck = tempVar7[0];
                                        RevokedInfoFound = tempVar8[0];
                                    }
                                    if (GoodInfoFound || RevokedInfoFound) {
                                        break;
                                    }
                                }
                                if (!(GoodInfoFound || RevokedInfoFound) && ((TSBCMSOCSPResponseNeededEvent) parentFp.OCSPResponseNeededHandler).method.code != null) {
                                    TElOCSPResponse ocspResp = ((TSBCMSOCSPResponseNeededEvent) parentFp.OCSPResponseNeededHandler).invoke(parentFp.self, null, CurrCert);
                                    if (ocspResp != null) {
                                        Date[] tempVar9 = new Date[1];
                                        tempVar9[0] = CurrTimeToCheck;
                                        boolean[] tempVar10 = new boolean[1];
                                        tempVar10[0] = RevokedInfoFound;
                                        boolean tempGoodInfoFound = checkCertAgainstOCSPResponse(parentFp, CurrCert, IssuerCert, ocspResp, CurrRevRefIndex, tempVar9, tempVar10);
                                        CurrTimeToCheck = tempVar9[0];
                                        RevokedInfoFound = tempVar10[0];
                                        if (tempGoodInfoFound) {
                                            GoodInfoFound = true;
                                        }

                                    }
                                }
                            }
                        }
                        // Missing evidence fails before the revoked case is checked.
                        if (!(GoodInfoFound || RevokedInfoFound)) {
                            validateChainResult = TSBCMSAdvancedSignatureValidity.casvRevInfoNotFound;
                            doExit = true;
                            break;
                        }
                        if (RevokedInfoFound) {
                            validateChainResult = TSBCMSAdvancedSignatureValidity.casvCertificateRevoked;
                            doExit = true;
                            break;
                        }
                    }
                    // Only CMS signature chains move to the next revocation reference at each
                    // level; OCSP responder chains keep the caller's index.
                    CurrCert = IssuerCert;
                    if (CmsSignatureChain) {
                        CurrRevRefIndex++;
                    }
                }
            } finally {
                Object[] tmp2 = new Object[1];
                tmp2[0] = ProcessedCerts;
                SBUtils.freeAndNil(tmp2);
                ProcessedCerts = (ArrayList) tmp2[0];
            }
            // When the loop ends without an early exit, CurrCert is self-signed. It is checked
            // with validate() and, under bit 0x40, must be trusted; without bit 0x40 it counts as
            // trusted.
            if (!doExit && (CurrCert != null)) {
                if (CurrCert.getSelfSigned()) {

                    Valid = CurrCert.validate();
                    TSBCMSItemType tempVar11 = TSBCMSItemType.citCertificate;
                    boolean[] tempVar12 = new boolean[1];
                    tempVar12[0] = Valid;
                    doValidateItem(parentFp, tempVar11, CurrCert, tempVar12);
                    Valid = tempVar12[0];
                    if (!Valid) {
                        validateChainResult = TSBCMSAdvancedSignatureValidity.casvCertificateCorrupted;
                        return validateChainResult;
                    }

                    if ((short) (parentFp.Options & 0x40) == 64) {
                        Trusted = false;
                        if ((parentFp.self.FInternalTrustedCertStorage == null) || (parentFp.self.FInternalTrustedCertStorage.indexOf(CurrCert) < 0)) {
                            if (((TSBCMSCertificateTrustedEvent) parentFp.CertTrustHandler).method.code != null) {
                                Trusted = ((TSBCMSCertificateTrustedEvent) parentFp.CertTrustHandler).invoke(parentFp.self, CurrCert, Trusted);

                            }
                        } else {
                            Trusted = true;
                        }
                    } else {
                        Trusted = true;
                    }
                    if (!Trusted) {
                        validateChainResult = TSBCMSAdvancedSignatureValidity.casvUntrustedCA;
                        return validateChainResult;
                    }
                    validateChainResult = TSBCMSAdvancedSignatureValidity.casvValid;
                }


            }

            return validateChainResult;
        } catch (Throwable undeclared) {
            // Checked and unchecked throwables from the calls above are passed on through
            // rethrow.
            throw rethrow(undeclared);
        }
    }
    // --- from TElCMSSignature.11.java

	protected final TSBCMSAdvancedSignatureValidity internalValidate(TElCustomCertStorage AvailCerts, 
		TElCustomCertStorage TrustedCerts, 
		TSBCMSCertificateNeededEvent CertNeededHandler, 
		TSBCMSCertificateTrustedEvent CertTrustHandler,
		TSBCMSCRLNeededEvent CRLNeededHandler,
		TSBCMSOCSPResponseNeededEvent OCSPResponseNeededHandler,
		TSBCMSItemValidatedEvent ItemValidatedHandler,
		short Options,
		TElX509CertificateValidator Validator) throws EElCertStorageError, EElCertificateError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElCMSError, EElPKCS11Error, EElPKCS11ModuleError, ClassNotFoundException, NoSuchFieldException {
		// state shared with the nested validation routines
		CMSSignatureInternalValidateAdvancedNestedVars nestedVars = new CMSSignatureInternalValidateAdvancedNestedVars();
		// Full validation with caller-supplied storages and handlers, used recursively for
		// countersignatures and timestamp signatures. The handlers are deep-copied into the frame
		// that the static helpers share. The storages replace FInternalCertStorage and
		// FInternalTrustedCertStorage until finally restores them. The result keeps the first
		// failure found, except that signer-not-found and missing-timestamp overwrite it.
		TSBCMSCertificateNeededEvent CertNeededHandler_m = new TSBCMSCertificateNeededEvent();
		CertNeededHandler.fpcDeepCopy(CertNeededHandler_m);
		TSBCMSCertificateTrustedEvent CertTrustHandler_m = new TSBCMSCertificateTrustedEvent();
		CertTrustHandler.fpcDeepCopy(CertTrustHandler_m);
		TSBCMSCRLNeededEvent CRLNeededHandler_m = new TSBCMSCRLNeededEvent();
		CRLNeededHandler.fpcDeepCopy(CRLNeededHandler_m);
		TSBCMSOCSPResponseNeededEvent OCSPResponseNeededHandler_m = new TSBCMSOCSPResponseNeededEvent();
		OCSPResponseNeededHandler.fpcDeepCopy(OCSPResponseNeededHandler_m);
		TSBCMSItemValidatedEvent ItemValidatedHandler_m = new TSBCMSItemValidatedEvent();
		ItemValidatedHandler.fpcDeepCopy(ItemValidatedHandler_m);
		int I;
		int _I;
		int J;
		int _J;
		TSBCMSAdvancedSignatureValidity PartialResult;
		int Index;
		boolean Valid;
		nestedVars.hiddenCert = null;
		CertTrustHandler_m.fpcDeepCopy(nestedVars.CertTrustHandler);
		nestedVars.Validator = Validator;
		CertNeededHandler_m.fpcDeepCopy(nestedVars.CertNeededHandler);
		nestedVars.Options = Options;
		OCSPResponseNeededHandler_m.fpcDeepCopy(nestedVars.OCSPResponseNeededHandler);
		CRLNeededHandler_m.fpcDeepCopy(nestedVars.CRLNeededHandler);
		nestedVars.self = this;
		ItemValidatedHandler_m.fpcDeepCopy(nestedVars.ItemValidatedHandler);
		TSBCMSAdvancedSignatureValidity result = TSBCMSAdvancedSignatureValidity.casvValid;
		// set up
		TElCustomCertStorage OldInternalCertStorage = this.FInternalCertStorage;
		TElCustomCertStorage OldInternalTrustedCertStorage = this.FInternalTrustedCertStorage;
		this.FInternalCertStorage = AvailCerts;
		this.FInternalTrustedCertStorage = TrustedCerts;
		try {
			// map the basic signature validity onto the advanced one
			int type = this.internalValidate(nestedVars.CertNeededHandler).fpcOrdinal();
			// The basic check's ordinals 0 to 3 become valid, signature corrupted, signer not
			// found and failure.
			switch (type) {
				case 0: {
					this.FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvValid;
					break;
				}
				case 1: {
					this.FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvSignatureCorrupted;
					break;
				}
				case 2: {
					this.FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvSignerNotFound;
					break;
				}
				case 3: {
					this.FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvFailure;
					break;
				}
			}
			// Only a failing basic result is copied into result; a valid one keeps the initial
			// casvValid.
			if (this.FLastValidationResult.fpcOrdinal() != 0)
				result = this.FLastValidationResult;
			// The signer certificate is found in AvailCerts by subject key identifier or by issuer
			// and serial, depending on the issuer type.
			TElCertificateLookup Lookup = new TElCertificateLookup(null);
			try {
				Lookup.setOptions((short) 2);
				if (this.FPKCS7Signer.getIssuer().getIssuerType().fpcOrdinal() != 0) {
					Lookup.setCriteria(128);
					Lookup.setSubjectKeyIdentifier(this.FPKCS7Signer.getIssuer().getSubjectKeyIdentifier());
				}
				else {
					Lookup.setCriteria(1025);
					Lookup.getIssuerRDN().assign(this.FPKCS7Signer.getIssuer().getIssuer());
					Lookup.setSerialNumber(this.FPKCS7Signer.getIssuer().getSerialNumber());
				}

				Index = this.FInternalCertStorage.findFirst(Lookup);
			}
			finally {
				Object[] lookupRef = new Object[1];
				lookupRef[0] = Lookup;
				SBUtils.freeAndNil(lookupRef);
				Lookup = (TElCertificateLookup)lookupRef[0];
			}
			// If the signer certificate is not in AvailCerts, casvSignerNotFound replaces any
			// earlier result.
			if (Index < 0) 
			{
				this.FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvSignerNotFound;
				result = this.FLastValidationResult;
			}
			else
			{
				// The frame remembers the signer certificate for the helpers.
				nestedVars.Cert = this.FInternalCertStorage.getCertificate(Index);

				// Option bit 4 with a set signing time requires that time to lie within the signer
				// certificate's validity; equality at either bound passes.
				if (((SBUtils.dateTimeToOADate(this.getSigningTime())) != 0)&&
				((Options & 4) == 4)
				&& 
				(result.fpcOrdinal() == 0)&&
				((this.getSigningTime().compareTo(nestedVars.Cert.getValidFrom()) < 0) 
					||
				 (this.getSigningTime().compareTo(nestedVars.Cert.getValidTo()) > 0)))
				{
					this.FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvCertificateExpired;
					result = this.FLastValidationResult;
				}

				// Option bit 2 checks the chain from the signer certificate as a CMS signature
				// chain.
				if (((Options & 2) == 2)
				&& (result.fpcOrdinal() == 0)) {
					TSBCMSAdvancedSignatureValidity validity1 = validateChain(nestedVars, nestedVars.Cert, true, -1, SBUtils.dateTimeFromOADate(0));
					this.FLastValidationResult = validity1;
					result = this.FLastValidationResult;
				}
			}
			// Option bit 0x10 demands at least one signature timestamp.
			if ((Options & 0x10) == 16)
			{
				if (this.getTimestampCount() == 0)
				{
					this.FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvTimestampInfoNotFound;
					result = this.FLastValidationResult;
				}
			}
			// Option bit 1 validates the nested items: countersignatures recursively, each
			// signature timestamp and its signatures, and each validation timestamp and its
			// signatures, all with the same storages, handlers and options. A nested failure
			// becomes casvBadCountersignature or casvBadTimestamp only if nothing failed before.
			if ((Options & 1) == 1)
			{
				{
					for (I = 0, _I = this.getCountersignatureCount() - 1; I <= _I; I++) 
					{
						PartialResult = this.getCountersignature(I).internalValidate(AvailCerts, TrustedCerts, nestedVars.CertNeededHandler, nestedVars.CertTrustHandler, nestedVars.CRLNeededHandler, nestedVars.OCSPResponseNeededHandler, nestedVars.ItemValidatedHandler, Options, Validator);
						if ((result.fpcOrdinal() == 0) &&
							(PartialResult.fpcOrdinal() != 0))
						{
							this.FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvBadCountersignature;
							result = this.FLastValidationResult;
						}
					}					
				}
				{
					for (I = 0, _I = this.getTimestampCount() - 1; I <= _I; I++)
					{
						Valid = this.getTimestamp(I).validate();
						boolean[] validRef = new boolean[] {Valid};
						// The item handler can overrule a timestamp's own validation.
						doValidateItem(nestedVars, TSBCMSItemType.citTimestamp, this.getTimestamp(I), validRef);
						Valid = validRef[0];
						if ((result.fpcOrdinal() == 0) &&
							(Valid == false))
						{
							this.FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvBadTimestamp;
							result = this.FLastValidationResult;
						}
						
						{
							for (J = 0, _J = this.getTimestamp(I).getSignatureCount() - 1; J <= _J; J++)
							{
								PartialResult = this.getTimestamp(I).getSignature(J).internalValidate(AvailCerts, TrustedCerts, nestedVars.CertNeededHandler, nestedVars.CertTrustHandler, nestedVars.CRLNeededHandler, nestedVars.OCSPResponseNeededHandler, nestedVars.ItemValidatedHandler, Options, Validator);
								if ((result.fpcOrdinal() == 0) &&
									(PartialResult.fpcOrdinal() != 0))
								{
									this.FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvBadTimestamp;
									result = this.FLastValidationResult;
								}
							}							
						}
					}					
				}
				{
					for (I = 0, _I = this.getValidationTimestampCount() - 1; I <= _I; I++)
					{
						Valid = this.getValidationTimestamp(I).validate();
						boolean[] validRef = new boolean[] {Valid};
						doValidateItem(nestedVars, TSBCMSItemType.citTimestamp, this.getValidationTimestamp(I), validRef);
						Valid = validRef[0];
						if ((result.fpcOrdinal() == 0) &&
							(Valid == false))
						{
							this.FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvBadTimestamp;
							result = this.FLastValidationResult;
						}
						{
							for (J = 0, _J = this.getValidationTimestamp(I).getSignatureCount() - 1; J <= _J; J++)
							{
								PartialResult = this.getValidationTimestamp(I).getSignature(J).internalValidate(AvailCerts, TrustedCerts, nestedVars.CertNeededHandler, nestedVars.CertTrustHandler, nestedVars.CRLNeededHandler, nestedVars.OCSPResponseNeededHandler, nestedVars.ItemValidatedHandler, Options, Validator);
								if ((result.fpcOrdinal() == 0) &&
									(PartialResult.fpcOrdinal() != 0))
								{
									this.FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvBadTimestamp;
									result = this.FLastValidationResult;
								}
							}
						}
					}
				}
			}
		}
		finally {
			// clean up
			this.FInternalCertStorage = OldInternalCertStorage;
			this.FInternalTrustedCertStorage = OldInternalTrustedCertStorage;
		}

		return result;
	}

	/**
	 * Top-level advanced validation. It collects every certificate of the message into a temporary
	 * storage, prepares the validator if one is given, and runs internalValidate with handlers
	 * bound by name and parameter types to this instance's handleChildren methods; renaming those
	 * methods or changing their parameters breaks this call. Both storages are freed and the
	 * fields nulled afterwards.
	 */
	public final TSBCMSAdvancedSignatureValidity validate(TElX509CertificateValidator Validator, short Options) throws EElCertStorageError, EElCertificateError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElCMSError, EElPKCS11Error, EElPKCS11ModuleError, ClassNotFoundException, NoSuchFieldException {
		try {
			if ((SBUtils.getVersion() != 0) ||
				(system.fpc_unicodestr_compare_equal(SBUtils.getUserName(), SBUtils.getCompanyName()) != 0)) {
				SBCMS.tickCounter();
			}
			TElSignedCMSMessage Msg = this.getMessage();
			// A subject chain that cannot reach a message throws from getMessage; a null result is
			// rejected here as well.
			if (Msg == null)
				throw new EElCMSError("No signed message found");
			TElMemoryCertStorage Storage = new TElMemoryCertStorage(null);
			try {
				TElMemoryCertStorage TrustedStorage = new TElMemoryCertStorage(null);
				try {
					this.FInternalCertStorage = Storage;
					this.FInternalTrustedCertStorage = TrustedStorage;
					Msg.extractAllCertificates(Storage);
					if (Validator != null)
						this.prepareValidator(Msg, Validator, Options);
					TSBCMSAdvancedSignatureValidity result = this.internalValidate(Storage, TrustedStorage, new TSBCMSCertificateNeededEvent(this, "handleChildrenCertificateNeeded", new Class[] {TObject.class, TElCertificateLookup.class}), new TSBCMSCertificateTrustedEvent(this, "handleChildrenIsCertificateTrusted", new Class[] {TObject.class, TElX509Certificate.class, boolean.class}), new TSBCMSCRLNeededEvent(this, "handleChildrenCRLNeeded", new Class[] {TObject.class, TElCMSCRLValidatedID.class, TElX509Certificate.class}), new TSBCMSOCSPResponseNeededEvent(this, "handleChildrenOCSPResponseNeeded", new Class[] {TObject.class, TElCMSOCSPResponsesID.class, TElX509Certificate.class}), new TSBCMSItemValidatedEvent(this, "handleChildrenItemValidated", new Class[] {TObject.class, TSBCMSItemType.class, TObject.class, boolean.class}), Options, Validator);
					return result;
				}
				finally {
					Object[] trustedStorageRef = new Object[1];
					trustedStorageRef[0] = TrustedStorage;
					SBUtils.freeAndNil(trustedStorageRef);
					TrustedStorage = (TElMemoryCertStorage)trustedStorageRef[0];
					this.FInternalTrustedCertStorage = null;
				}
			}
			finally {
				Object[] storageRef = new Object[1];
				storageRef[0] = Storage;
				SBUtils.freeAndNil(storageRef);
				Storage = (TElMemoryCertStorage)storageRef[0];
				this.FInternalCertStorage = null;
			}
		}
		catch (Throwable undeclared) {
			// Any throwable, declared or not, is passed through rethrow.
			throw rethrow(undeclared);
		}
	}

	/**
	 * Same without an external validator, so validateChain walks the chain itself.
	 */
	public final TSBCMSAdvancedSignatureValidity validate(short Options) throws EElCertStorageError, EElCertificateError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElCMSError, EElPKCS11Error, EElPKCS11ModuleError, ClassNotFoundException, NoSuchFieldException {
		TElX509CertificateValidator validator = null;
		TSBCMSAdvancedSignatureValidity result = this.validate(validator, Options);
		return result;
	}

	/**
	 * Replaces the cached validation elements with those extracted from the message, and registers
	 * them with the validator as known certificates, CRLs and OCSP responses.
	 */
	protected final void prepareValidator(TElSignedCMSMessage Msg, TElX509CertificateValidator Validator, short Options) {
		int I;
		int _I;
		this.FValCertificates.clear();
		this.FValCRLs.clear();
		this.FValOCSPs.clear();
		Msg.extractAllValidationElements(this.FValCertificates, this.FValCRLs, this.FValOCSPs);
		Validator.addKnownCertificates(this.FValCertificates);
		Validator.addKnownCRLs(this.FValCRLs);
		{
			for (I = 0, _I = this.FValOCSPs.getCount() - 1; I <= _I; I++)
				Validator.addKnownOCSPResponses((TElOCSPResponse)this.FValOCSPs.getItem(I));
		}
	}

	public final TElSignedCMSMessage getSignedCMSMessage() throws EElCMSError {
		TElSignedCMSMessage result = null;
		result = this.getMessage();
		return result;
	}

	/**
	 * Delegates to the enclosing message's beforeSave.
	 */
	public final void updateCMS() throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElCMSError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException {
		this.getSignedCMSMessage().beforeSave();
	}

	public final TElCMSSignature getCountersignature(int Index) {
		TElCMSSignature result = null;
		result = (TElCMSSignature)this.FCountersignatures.getItem(Index);
		return result;
	}

	public final int getCountersignatureCount() {
		int result = 0;
		result = this.FCountersignatures.getCount();
		return result;
	}

	public final TElCMSTimestamp getTimestamp(int Index) {
		TElCMSTimestamp result = null;
		result = (TElCMSTimestamp)this.FTimestamps.getItem(Index);
		return result;
	}

	public final int getTimestampCount() {
		int result = 0;
		result = this.FTimestamps.getCount();
		return result;
	}

	public final TElCMSTimestamp getContentTimestamp(int Index) {
		TElCMSTimestamp result = null;
		result = (TElCMSTimestamp)this.FContentTimestamps.getItem(Index);
		return result;
	}

	public final int getContentTimestampCount() {
		int result = 0;
		result = this.FContentTimestamps.getCount();
		return result;
	}

	public final TElCMSTimestamp getValidationTimestamp(int Index) {
		TElCMSTimestamp result = null;
		result = (TElCMSTimestamp)this.FValidationTimestamps.getItem(Index);
		return result;
	}

	public final int getValidationTimestampCount() {
		int result = 0;
		result = this.FValidationTimestamps.getCount();
		return result;
	}

	public final TElPKCS7Issuer getSigner() {
		TElPKCS7Issuer result = null;
		// Returns the signer identifier that adjustIssuerFields fills and the certificate lookups
		// read.
		result = this.FPKCS7Signer.getIssuer();
		return result;
	}

    // --- from TElCMSSignature.12.java
// 
//  TElCMSSignature class encapsulates PKCS7 signature calculated over some data 
// 




    public final boolean getSignedAttributesPresent() {
        // True when the signer has at least one signed attribute.
        boolean result;
        if (FPKCS7Signer.getAuthenticatedAttributes().getCount() <= 0) {
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Stores a copy; adjustAttributes writes it as the content-type attribute at the next signing.
     */
    public final void setContentType(byte[] V) {
        FContentType = SBUtils.cloneArray(V);
    }

    public final void setContentIdentifier(byte[] V) {
        FContentIdentifier = SBUtils.cloneArray(V);
    }

    public final byte[] getContent() {
        return FPKCS7Signer.getContent();
    }

    /**
     * Resolves the digest OID to a hash constant. If the OID is a signature algorithm instead, the
     * hash of that signature algorithm is used, and 32767 is returned when neither lookup knows
     * the OID.
     */
    public final int getDigestAlgorithm() {
        int result;
        result = SBConstants.getHashAlgorithmByOID(FPKCS7Signer.getDigestAlgorithm());
        if (result == 32767) {
            result = SBConstants.getSigAlgorithmByOID(FPKCS7Signer.getDigestAlgorithm());
            if (result != 32767) {
                result = SBConstants.getHashAlgorithmBySigAlgorithm(result);
            }
        }
        return result;
    }

    public final byte[] getEncryptedDigest() {
        return FPKCS7Signer.getEncryptedDigest();
    }

    /**
     * Stores the OID of the given hash constant; it takes effect at the next signing.
     */
    public final void setDigestAlgorithm(int Value) {
        FPKCS7Signer.setDigestAlgorithm(SBConstants.getOIDByHashAlgorithm(Value));
    }

    public final int getSignatureAlgorithm() {
        return SBConstants.getAlgorithmByOID(FPKCS7Signer.getDigestEncryptionAlgorithm(),
                false);
    }

    /**
     * Hashes Data with the algorithm named by AlgID and reports progress before and after; a
     * cancel from the progress handler raises "Cancelled by user". An OID known neither as a hash
     * nor as a signature algorithm is handed to TElHashFunction as an OID.
     */
    protected final byte[] calculateDigest(byte[] AlgID, byte[] Data)
            throws EElBuiltInCryptoProviderError, EElCryptoProviderManagerError,
            EElJCECryptoProviderError, EElCMSError, EElPKCS11CryptoProviderError {
        byte[] result;
        TElHashFunction HashFunc;
        int Alg;

        result = new byte[0];
        if (!doProgress(Data != null ? Data.length : 0, 0)) {
            raiseCancelledByUserException();
        }

        Alg = SBConstants.getHashAlgorithmByOID(AlgID);
        if (Alg == 32767) {
            Alg = SBConstants.getSigAlgorithmByOID(AlgID);
            if (Alg != 32767) {
                Alg = SBConstants.getHashAlgorithmBySigAlgorithm(Alg);
            }
        }

        if (Alg == 32767) {
            HashFunc = new TElHashFunction(AlgID, (TElCustomCryptoProvider) null);
        } else {
            HashFunc = new TElHashFunction(Alg, (TElCustomCryptoProvider) null);
        }
        try {
            HashFunc.update(Data, 0, Data != null ? Data.length : 0);
            result = HashFunc.finish();
        } finally {
            Object[] os = {HashFunc};
            SBUtils.freeAndNil(os);
        }

        if (!doProgress(Data != null ? Data.length : 0, Data != null ? Data.length : 0)) {
            raiseCancelledByUserException();
        }

        return result;
    }

    /**
     * Computes the digest of the message content with the signer's digest algorithm. A matching
     * known hash in the content is returned at once; otherwise the content is read in 64 KiB
     * portions with progress reports. Content marked as a hash is returned as its own digest.
     */
    protected final byte[] calculateDigest(TElCMSContent Data)
            throws EElBuiltInCryptoProviderError, EElCryptoProviderManagerError,
            EElJCECryptoProviderError, EElCMSError, EElPKCS11CryptoProviderError {
        byte[] result;
        int Alg;
        TElHashFunction HashFunc;
        long Offset;
        int Read;
        int Index;
        short TmpData1, TmpData2;
        byte[] Buf;
        boolean FirstPortion;

        Buf = new byte[0];
        result = new byte[0];
        if (!Data.getContentIsHash()) {
            Alg = SBConstants.getHashAlgorithmByOID(FPKCS7Signer.getDigestAlgorithm());
            if (Alg == 32767) {
                Alg = SBConstants.getSigAlgorithmByOID(FPKCS7Signer.getDigestAlgorithm());
                if (Alg != 32767) {
                    Alg = SBConstants.getHashAlgorithmBySigAlgorithm(Alg);
                }
            }

            // A known hash is matched by the resolved hash constant.
            for (Index = 0; Index <= Data.getKnownHashCount() - 1; ++Index) {
                if (Data.getKnownHashes(Index).getHashAlgorithm() == Alg) {
                    result = SBUtils.cloneArray(Data.getKnownHashes(Index).getHashValue());
                    return result;
                }
            }

            byte[][] bs = new byte[1][];
            system.fpc_initialize_array_dynarr(bs, 0);
            bs[0] = Buf;
            SBUtils.setLength(bs, 65536);
            Buf = bs[0];
            try {
                if (!doProgress(Data.getSize(), 0)) {
                    raiseCancelledByUserException();
                }

                if (Alg == 32767) {
                    HashFunc = new TElHashFunction((byte[]) FPKCS7Signer.getDigestAlgorithm(),
                            (TElCustomCryptoProvider) null);
                } else {
                    HashFunc = new TElHashFunction(Alg, (TElCustomCryptoProvider) null);
                }
                try {
                    Offset = 0;
                    FirstPortion = false;
                    readLoop: {
                        do {
                            // Reading continues while the content has bytes past Offset.
                            if (Data.getSize() > Offset) {
                                Read = Data.read(Buf, 0, Buf != null ? Buf.length : 0, Offset);
                                if (!FAuthenticodeMode || FirstPortion) {
                                    HashFunc.update(Buf, 0, Read);
                                } else {
                                    // In Authenticode mode the outer tag and length header of the content is not hashed
                                    Index = 0;
                                    // Example: a first portion starting 30 82 01 F4 has 0x82 =
                                    // 130, so 130 - 128 = 2 length bytes follow and Index = 4. A
                                    // portion starting 30 45 gives Index 2, and a length-of-length
                                    // above 4 leaves Index 0, hashing the whole portion.
                                    if (Read >= 2) {
                                        TmpData1 = (short) (Buf[1] & 0xFF & 0xFF);
                                        if (TmpData1 <= 128) {
                                            Index = 2;
                                        } else {
                                            TmpData2 = (short) (TmpData1 - 128 & 0xFF);
                                            if (TmpData2 <= 4) {
                                                Index = TmpData2 + 2;
                                            }
                                        }
                                    }

                                    if (Read > Index) {
                                        HashFunc.update(Buf, Index, Read - Index);
                                    }

                                    // Only the first portion is trimmed; FirstPortion then routes
                                    // the rest to the plain update.
                                    FirstPortion = true;
                                }
                                Offset += Read;
                                if (!doProgress(Data.getSize(), Offset)) {
                                    raiseCancelledByUserException();
                                }
                            } else {
                                result = HashFunc.finish();
                                break readLoop;
                            }
                        } while (Read != 0);
                        // This is reached only when read returns 0 before the declared size is
                        // consumed.
                        throw new EElCMSError("Unexpected end of data");
                    }
                } finally {
                    Object[] os = {HashFunc};
                    SBUtils.freeAndNil(os);
                }

                if (!doProgress(Data.getSize(), Data.getSize())) {
                    raiseCancelledByUserException();
                }
            } finally {
                byte[][] bs1 = new byte[1][];
                system.fpc_initialize_array_dynarr(bs1, 0);
                bs1[0] = Buf;
                SBUtils.releaseArray(bs1);
                Buf = bs1[0];
            }

        } else {
            // Content flagged as a hash is returned as read, without hashing.
            byte[][] bs = new byte[1][];
            system.fpc_initialize_array_dynarr(bs, 0);
            bs[0] = result;
            SBUtils.setLength(bs, (int) Data.getSize());
            result = bs[0];
            Data.read(result, 0, result != null ? result.length : 0, 0);
        }

        return result;
    }

    /**
     * Feeds content into an existing hash: the raw content in one call when it is available,
     * otherwise 64 KiB reads until the size is reached. A zero-byte read before that raises
     * "Unexpected end of data". No header trimming or progress reporting happens here.
     */
    protected final void addToDigest(TElHashFunction HashFunc, TElCMSContent Data)
            throws EElCMSError {
        byte[] Buf;
        long Offset;
        int Read;
        byte[] TmpBuf;

        TmpBuf = Data.getRawContent();
        if ((TmpBuf != null ? TmpBuf.length : 0) <= 0) {
            Buf = new byte[0];
            try {
                byte[][] bs = new byte[1][];
                system.fpc_initialize_array_dynarr(bs, 0);
                bs[0] = Buf;
                SBUtils.setLength(bs, 65536);
                Buf = bs[0];
                Offset = 0;
                readLoop: {
                    do {
                        if (Data.getSize() > Offset) {
                            Read = Data.read(Buf, 0, Buf != null ? Buf.length : 0, Offset);
                            HashFunc.update(Buf, 0, Read);
                            Offset += Read;
                        } else {
                            break readLoop;
                        }
                    } while (Read != 0);
                    throw new EElCMSError("Unexpected end of data");
                }

            } finally {
                byte[][] bs = new byte[1][];
                system.fpc_initialize_array_dynarr(bs, 0);
                bs[0] = Buf;
                SBUtils.releaseArray(bs);
                Buf = bs[0];
            }

        } else {
            HashFunc.update(TmpBuf, 0, TmpBuf != null ? TmpBuf.length : 0);
        }

    }

    // 
    //   Wraps the digest value into an OCTET STRING header (tag 4, one-byte length). 
    // 
    public static final byte[] encodeDigest(CMSSignatureSignSubjectNestedVars parentFrame, byte[] Value) {
        // Example: a 20-byte digest becomes 04 14 followed by the 20 bytes, with the length kept
        // in one byte.
        byte[] result;
        result = new byte[0];
        byte[][] bs = new byte[1][];
        system.fpc_initialize_array_dynarr(bs, 0);
        bs[0] = result;
        SBUtils.setLength(bs, 2 + (Value != null ? Value.length : 0));
        result = bs[0];
        result[0] = 4;
        result[1] = (byte) ((Value != null ? Value.length : 0) & 0xFF);
        SBUtils.sbMove(Value, 0, result, 2, Value != null ? Value.length : 0);
        return result;
    }

    // 
    //   Returns the RSA signature algorithm OID matching the hash algorithm, 
    //   or the generic RSA encryption OID for unknown hash algorithms. 
    // 
    public static final byte[] composeHashSpecificRSASignatureAlgorithm(CMSSignatureSignSubjectNestedVars parentFrame,
            int HashAlg) {
        // HashAlg 28929 matches the first test. For other values, i counts down from HashAlg -
        // 28929, so 28932 gives i = 3 and hits the SHA-256 entry on the third decrement. Values
        // below 28929, or past the last entry, never reach 0 and fall through to the generic OID.
        byte[] result;
        int i = HashAlg - 28929;
        do {
            if (HashAlg == 28929) {
                result = TByteArrayConst.assign(SBConstants.SB_OID_SHA1_RSAENCRYPTION);
                break;
            }
            i = i - 1;
            if (i == 0) {
                result = TByteArrayConst.assign(SBConstants.SB_OID_MD5_RSAENCRYPTION);
                break;
            }
            i = i - 1;
            if (i == 0) {
                result = TByteArrayConst.assign(SBConstants.SB_OID_MD2_RSAENCRYPTION);
                break;
            }
            i = i - 1;
            if (i == 0) {
                result = TByteArrayConst.assign(SBConstants.SB_OID_SHA256_RSAENCRYPTION);
                break;
            }
            i = i - 1;
            if (i == 0) {
                result = TByteArrayConst.assign(SBConstants.SB_OID_SHA384_RSAENCRYPTION);
                break;
            }
            i = i - 1;
            if (i == 0) {
                result = TByteArrayConst.assign(SBConstants.SB_OID_SHA512_RSAENCRYPTION);
                break;
            }
            i = i - 1;
            if (i == 0) {
                result = TByteArrayConst.assign(SBConstants.SB_OID_SHA224_RSAENCRYPTION);
                break;
            }
            i = i - 1;
            if (i == 0) {
                result = TByteArrayConst.assign(SBConstants.SB_OID_MD4_RSAENCRYPTION);
                break;
            }
            i = i - 1;
            if (i == 0) {
                result = TByteArrayConst.assign(SBConstants.SB_OID_RSASIGNATURE_RIPEMD160);
                break;
            }
            // default or fall-through:
            result = TByteArrayConst.assign(SBConstants.SB_OID_RSAENCRYPTION);
        } while (false);
        return result;
    }

    // 
    //   Sets the digest encryption algorithm and its parameters according to the 
    //   signing key type, then stores the encrypted digest. 
    // 
    public static final void adjustAlgorithmParams(CMSSignatureSignSubjectNestedVars parentFrame)
            throws EElBuiltInCryptoProviderError, EElJCECryptoProviderError {
        // The RSA branch applies when the crypto object is RSA or, for remote signing where Crypto
        // is null, when the normalised algorithm is 29697. DSA and ECDSA are chosen the same way
        // with 29698 and 29702.
        int NormAlg;
        parentFrame.self.FPKCS7Signer.setDigestEncryptionAlgorithmParams(SBUtils.emptyArray());

        NormAlg = SBConstants.normalizeAlgorithmConstant(parentFrame.Alg);
        if (parentFrame.Crypto instanceof TElRSAPublicKeyCrypto || (parentFrame.Crypto == null && NormAlg == 29697)) {
            if (!parentFrame.ForcePSS) {
                if ((parentFrame.self.getSigningOptions() & SBCMS.csoUseGenericSigAlgorithmOIDs) != SBCMS.csoUseGenericSigAlgorithmOIDs) {
                    parentFrame.self.FPKCS7Signer.setDigestEncryptionAlgorithm(composeHashSpecificRSASignatureAlgorithm(parentFrame,
                            parentFrame.self.getDigestAlgorithm()));
                } else {
                    parentFrame.self.FPKCS7Signer.setDigestEncryptionAlgorithm(TByteArrayConst.assign(SBConstants.SB_OID_RSAENCRYPTION));
                }
            } else {
                parentFrame.self.FPKCS7Signer.setDigestEncryptionAlgorithm(TByteArrayConst.assign(SBConstants.SB_OID_RSAPSS));
                if (parentFrame.Crypto == null) {
                    // Remote PSS takes salt, MGF and trailer from the certificate's key material,
                    // while local PSS takes them from the crypto object as signSubject configured
                    // it.
                    parentFrame.self.FPKCS7Signer.setDigestEncryptionAlgorithmParams(TElRSAKeyMaterial.writePSSParams(TElRSAKeyMaterial.class,
                            parentFrame.self.getDigestAlgorithm(), ((TElRSAKeyMaterial) parentFrame.Cert.getKeyMaterial()).getSaltSize(),
                            ((TElRSAKeyMaterial) parentFrame.Cert.getKeyMaterial()).getMGFAlgorithm(), ((TElRSAKeyMaterial) parentFrame.Cert.getKeyMaterial()).getTrailerField()));
                } else {
                    parentFrame.self.FPKCS7Signer.setDigestEncryptionAlgorithmParams(TElRSAKeyMaterial.writePSSParams(TElRSAKeyMaterial.class,
                            parentFrame.self.getDigestAlgorithm(), ((TElRSAPublicKeyCrypto) parentFrame.Crypto).getSaltSize(),
                            ((TElRSAPublicKeyCrypto) parentFrame.Crypto).getMGFAlgorithm(), ((TElRSAPublicKeyCrypto) parentFrame.Crypto).getTrailerField()));
                }
            }
        } else if (parentFrame.Crypto instanceof TElDSAPublicKeyCrypto ||
                (parentFrame.Crypto == null && NormAlg == 29698)) {
            parentFrame.self.FPKCS7Signer.setDigestEncryptionAlgorithm(TByteArrayConst.assign(SBConstants.SB_OID_DSA));
        } else if (parentFrame.Crypto instanceof TElECDSAPublicKeyCrypto ||
                (parentFrame.Crypto == null && NormAlg == 29702)) {
            // For ECDSA, the signature OID is derived from the digest algorithm through
            // getSigAlgorithmByHashAlgorithm with base 21.
            parentFrame.self.FPKCS7Signer.setDigestEncryptionAlgorithm(SBConstants.getOIDBySigAlgorithm(SBConstants.getSigAlgorithmByHashAlgorithm(21,
                    SBConstants.getHashAlgorithmByOID(parentFrame.self.FPKCS7Signer.getDigestAlgorithm()))));
        }

        // The encrypted digest is stored last, after the algorithm fields have been set.
        parentFrame.self.FPKCS7Signer.setEncryptedDigest(parentFrame.EncDigest);
    }
    // --- from TElCMSSignature.13.java







	protected final void signSubject(final TElX509Certificate Cert, boolean Remote, final TSBCMSRemoteSignCallback callback, TObject Param, boolean AsyncOperation, TElDCAsyncState[] State) throws EElBuiltInCryptoProviderError,EElCryptoProviderManagerError,EElDCMessageError,EElJCECryptoProviderError,EElCMSError,EElPKCS11CryptoProviderError
	{
		// Computes the digest to sign and produces the signature. The subject digest is the hash
		// of the parent's encrypted digest for a countersignature, or the message content digest
		// for a message. With signed attributes present, or with csoInsertMessageDigests set, the
		// message-digest attribute is inserted or replaced and the hash of the encoded attributes
		// is signed. Then an async request is built, the remote callback signs, or a local crypto
		// object signs.
		CMSSignatureSignSubjectNestedVars vars = new CMSSignatureSignSubjectNestedVars();

		final TSBCMSRemoteSignCallback SignCallback = new TSBCMSRemoteSignCallback();
		callback.fpcDeepCopy(SignCallback);

		byte[] Digest;
		byte[] SigID;
		TElPublicKeyCryptoFactory Fac;
		int Last, I, K, Index;

		Digest = new byte[ 0 ];
		vars.hiddenEncDigest = new byte[ 0 ];
		SigID = new byte[ 0 ];

		vars.hiddenCrypto = null;
		vars.hiddenAlg = 0;
		vars.hiddenForcePSS = false;
		vars.Cert = Cert;
		vars.self = this;
		Throwable __tempException0 = null;
		try
		{
			try
			{
				// if the subject is a signature then sign its encrypted digest
				if ( FSubject instanceof TElCMSSignature )
				{
					Digest = calculateDigest(
						FPKCS7Signer.getDigestAlgorithm(), ((TElCMSSignature)FSubject).FPKCS7Signer.getEncryptedDigest());
				}
				else if ( FSubject instanceof TElSignedCMSMessage || FSubject instanceof TElSignedAndEnvelopedCMSMessage )
				{
					// Without cached digests, Digest is emptied so the content is always hashed.
					if ( !FUseCachedDigests )
						{
						byte[][] box = new byte[1][];
						system.fpc_initialize_array_dynarr( box , 0 );
						box[0] = Digest;
						SBUtils.setLength(box, 0);
						Digest = box[0];
						}
					else
						Digest = ((TElSignedCMSMessage)FSubject).FContentHash.getHash(SBConstants.getAlgorithmByOID(FPKCS7Signer.getDigestAlgorithm(), false));

					if ((Digest != null ? Digest.length : 0) == 0)
					{
						Digest = calculateDigest(((TElSignedCMSMessage)FSubject).FContent);

						if ((Digest != null ? Digest.length : 0) > 0)
							((TElSignedCMSMessage)FSubject).FContentHash.setHash(SBConstants.getAlgorithmByOID(FPKCS7Signer.getDigestAlgorithm(), false), Digest);
					}
				}

				// finding the attribute that holds the message digest, adding one if there is none,
				// then re-calculating all the attributes
				if ((FPKCS7Signer.getAuthenticatedAttributes().getCount() > 0) || ((getSigningOptions() & SBCMS.csoInsertMessageDigests) == SBCMS.csoInsertMessageDigests))
				{
					// The existing message-digest attribute is searched for; Index -1 means one
					// slot is appended at the end.
					Index = -1;
					Last = FPKCS7Signer.getAuthenticatedAttributes().getCount() - 1;
					I = 0;
					if (Last >= I)
					{
						I--;
						do
						{
							I++;
							if (SBUtils.compareContent(FPKCS7Signer.getAuthenticatedAttributes().getAttribute(I), TByteArrayConst.assign_2(SBConstants.SB_OID_MESSAGE_DIGEST))) 
								{
									Index = I;
									break;
								}

						}
						while (Last > I);
					}

					if (Index == -1)
					{
						Index = FPKCS7Signer.getAuthenticatedAttributes().getCount();
						FPKCS7Signer.getAuthenticatedAttributes().setCount(Index + 1);
					}

					K = -1;
					// With csoImzagerMIMCompatibility, the position K of the signing-certificate
					// attribute is also found.
					if ((getSigningOptions() & SBCMS.csoImzagerMIMCompatibility) == SBCMS.csoImzagerMIMCompatibility)
					{
						Last = FPKCS7Signer.getAuthenticatedAttributes().getCount() - 1;
						I = 0;
						if (Last >= I)
						{
							I--;
							do
							{
								I++;
								if (SBUtils.compareContent(FPKCS7Signer.getAuthenticatedAttributes().getAttribute(I), TByteArrayConst.assign_2(SBConstants.SB_OID_SIGNING_CERTIFICATE))) 
									{
										K = I;
										break;
									}

							}
							while (Last > I);
						}

					}

					// the message digest attribute is placed before the signing certificate one
					if (K >= 0)
					{
						// Example: attributes [CT, ST, SC, X] with no digest give Index 4 and K 2.
						// The entries from 3 down to 2 shift up one, leaving [CT, ST, MD, SC, X].
						for (I = Index - 1; I >= K; I--)
						{
							FPKCS7Signer.getAuthenticatedAttributes().setAttribute(I + 1, FPKCS7Signer.getAuthenticatedAttributes().getAttribute(I));
							FPKCS7Signer.getAuthenticatedAttributes().getValue(I + 1).clear();
							FPKCS7Signer.getAuthenticatedAttributes().getValue(I + 1).addRange(FPKCS7Signer.getAuthenticatedAttributes().getValue(I));
						}

						FPKCS7Signer.getAuthenticatedAttributes().setAttribute(K, TByteArrayConst.assign(SBConstants.SB_OID_MESSAGE_DIGEST));
						FPKCS7Signer.getAuthenticatedAttributes().getValue(K).clear();
						FPKCS7Signer.getAuthenticatedAttributes().getValue(K).add(encodeDigest(vars, Digest));
					}
					else
					{
						FPKCS7Signer.getAuthenticatedAttributes().setAttribute(Index, TByteArrayConst.assign(SBConstants.SB_OID_MESSAGE_DIGEST));
						FPKCS7Signer.getAuthenticatedAttributes().getValue(Index).clear();
						FPKCS7Signer.getAuthenticatedAttributes().getValue(Index).add(encodeDigest(vars, Digest));
					}

					// FMessageDigest keeps the raw digest, while the attribute holds it wrapped by
					// encodeDigest.
					FMessageDigest = SBUtils.cloneArray(Digest);
					// The recalculation must run before getAuthenticatedAttributesPlain, so the
					// hashed encoding includes the new digest.
					FPKCS7Signer.recalculateAuthenticatedAttributes(true);

					Digest = calculateDigest(
						FPKCS7Signer.getDigestAlgorithm(), FPKCS7Signer.getAuthenticatedAttributesPlain());
				}

				if (AsyncOperation)
				{
					// calculate the algorithm
					if (FPublicKeyAlgorithm != 32767 || vars.Cert == null)
						vars.Alg = FPublicKeyAlgorithm;
					else
						vars.Alg = vars.Cert.getPublicKeyAlgorithm();

					vars.Alg = SBConstants.normalizeAlgorithmConstant(vars.Alg);

					if (vars.Alg != 29697)
						throw new EElCMSError(SBStrUtils.format("Unsupported algorithm: %s", (Object[])new String[] {SBStrUtils.intToStr(vars.Alg)}));
					// prepare request

					State[0] = SBDCDef.defaultDCRequestFactory().createPKCS1SignRequest("MainOperation", 
							SBUtils.cloneArray(Digest, 0, Digest != null ? Digest.length : 0), SBConstants.getAlgorithmByOID(FPKCS7Signer.getDigestAlgorithm(), false), true);

					// A fresh GUID ties the saved signature to its async state. It goes into an
					// unsigned custom attribute as a tag-19 value and into the cmssiginfo message,
					// and completeAsyncSign requires the two to match.
					SigID = SBUtils.bytesOfString(SBUtils.generateGUID());

					// adding custom attribute that holds the signature ID
					Index = FCustomUnsignedAttributes.getCount();
					FCustomUnsignedAttributes.setCount(Index + 1);

					FCustomUnsignedAttributes.setAttribute(Index, TByteArrayConst.assign(SBCMS.SB_OID_ELDOS_PKI_CMS_ASYNCID));
					FCustomUnsignedAttributes.getValue(Index).add(SBASN1Tree.formatAttributeValue(19, SigID));

					// and adding a message that holds the signature ID
					TElDCBaseMessage CmsPropsMsg = new TElDCBaseMessage();
					// completeAsyncSign looks the message up by this name.
					CmsPropsMsg.setName("cmssiginfo");
					CmsPropsMsg.getPars().add(TByteArrayConst.assign(SBCMS.SB_OID_DC_CMS_SIGNATURE_ID), SigID, (byte)0);

					State[0].getMessages().add(CmsPropsMsg, false);

					// The algorithm OID is set now, because completeAsyncSign only fills in the
					// signature value.
					if ((getSigningOptions() & SBCMS.csoUseGenericSigAlgorithmOIDs) != SBCMS.csoUseGenericSigAlgorithmOIDs)
						FPKCS7Signer.setDigestEncryptionAlgorithm(composeHashSpecificRSASignatureAlgorithm(vars, getDigestAlgorithm()));
					else
						FPKCS7Signer.setDigestEncryptionAlgorithm(TByteArrayConst.assign(SBConstants.SB_OID_RSAENCRYPTION));
				}
				else
				{
					// Synchronous signing takes the algorithm from FPublicKeyAlgorithm unless it
					// is 32767, and from the certificate otherwise.
					if (FPublicKeyAlgorithm != 32767)
						vars.Alg = FPublicKeyAlgorithm;
					else
						vars.Alg = vars.Cert.getPublicKeyAlgorithm();

					// A DSA key must carry the same hash algorithm as the signer's digest OID.
					if ((SBConstants.normalizeAlgorithmConstant(vars.Alg) == 29698) && (((TElDSAKeyMaterial)vars.Cert.getKeyMaterial()).getHashAlgorithm() != SBConstants.getHashAlgorithmByOID(FPKCS7Signer.getDigestAlgorithm())))
						throw new EElCMSError("Invalid hash algorithm");

					// Algorithm 21 is refined to the signature algorithm that matches the digest
					// hash.
					if (vars.Alg == 21)
						vars.Alg = SBConstants.getSigAlgorithmByHashAlgorithm(vars.Alg, SBConstants.getHashAlgorithmByOID(FPKCS7Signer.getDigestAlgorithm()));

					vars.Crypto = null;

					if (Remote)
					{
						vars.ForcePSS = FUsePSS;
						boolean RemSignRes;
						// A callback without a method counts as a failed remote signature.
						if (SignCallback.method.code == null)
							RemSignRes = false;
						else
							{
							byte[][] box = new byte[1][];
							system.fpc_initialize_array_dynarr( box , 0 );
							box[0] = vars.EncDigest;
							RemSignRes = SignCallback.invoke( this, Param, Digest, box );
								vars.EncDigest = box[0];
							}
						if (!RemSignRes)
							throw new EElCMSError("Remote signing failed");

						adjustAlgorithmParams(vars);
					}
					else
					{
						// creating the public key crypto factory
						Fac = new TElPublicKeyCryptoFactory(null);
						try
						{
							// An unknown algorithm constant yields no crypto object and raises
							// "Unsupported algorithm".
							vars.Crypto = Fac.createInstance(vars.Alg);
								if (vars.Crypto == null)
							throw new EElCMSError(SBStrUtils.format("Unsupported algorithm: %s", (Object[])new String[] {SBStrUtils.intToStr(vars.Alg)}));
							try
							{
								// perform the signing operation
								if ((vars.Crypto instanceof TElRSAPublicKeyCrypto) && FUsePSS)
									vars.ForcePSS = true;
								else
									vars.ForcePSS = false;

								vars.Crypto.setKeyMaterial(vars.Cert.getKeyMaterial());
								vars.Crypto.setInputIsHash(true);
								vars.Crypto.setHashAlgorithm(SBConstants.getAlgorithmByOID(FPKCS7Signer.getDigestAlgorithm(), false));
								if (vars.ForcePSS)
								{
									((TElRSAPublicKeyCrypto)vars.Crypto).setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPSS);
									// For key material not in key format ordinal 2, MGF 513 and
									// trailer 1 are set along with the key's salt size; otherwise
									// all three come from the key.
									if (!(vars.Crypto.getKeyMaterial() instanceof TElRSAKeyMaterial) || (((TElRSAKeyMaterial)vars.Crypto.getKeyMaterial()).getKeyFormat().fpcOrdinal() != 2))
									{
										((TElRSAPublicKeyCrypto)vars.Crypto).setSaltSize(((TElRSAKeyMaterial)vars.Crypto.getKeyMaterial()).getSaltSize());
										((TElRSAPublicKeyCrypto)vars.Crypto).setMGFAlgorithm(513);
										((TElRSAPublicKeyCrypto)vars.Crypto).setTrailerField(1);
									}
									else
									{
										((TElRSAPublicKeyCrypto)vars.Crypto).setSaltSize(((TElRSAKeyMaterial)vars.Crypto.getKeyMaterial()).getSaltSize());
										((TElRSAPublicKeyCrypto)vars.Crypto).setMGFAlgorithm(((TElRSAKeyMaterial)vars.Crypto.getKeyMaterial()).getMGFAlgorithm());
										((TElRSAPublicKeyCrypto)vars.Crypto).setTrailerField(((TElRSAKeyMaterial)vars.Crypto.getKeyMaterial()).getTrailerField());
									}
								}

								// OnBeforeSign can adjust the crypto object just before signing.
								if (FOnBeforeSign.method.code != null)
									FOnBeforeSign.invoke( this, vars.Crypto );

								int EncSize = 0;
								// The first signDetached call, with size 0, reports the needed
								// size and the second writes the signature; the array is trimmed
								// to the reported size after each call.
								EncSize = vars.Crypto.signDetached(Digest, 0, Digest != null ? Digest.length : 0, vars.EncDigest, 0, EncSize);
								{
									byte[][] box = new byte[1][];
									system.fpc_initialize_array_dynarr( box , 0 );
									box[0] = vars.EncDigest;
									SBUtils.setLength(box, EncSize);
									vars.EncDigest = box[0];
								}
								EncSize = vars.Crypto.signDetached(Digest, 0, Digest != null ? Digest.length : 0, vars.EncDigest, 0, EncSize);
								{
									byte[][] box = new byte[1][];
									system.fpc_initialize_array_dynarr( box , 0 );
									box[0] = vars.EncDigest;
									SBUtils.setLength(box, EncSize);
									vars.EncDigest = box[0];
								}

								// adjustAlgorithmParams runs while the crypto object still exists,
								// because it reads the PSS settings from it.
								adjustAlgorithmParams(vars);
							}
							finally
							{
								{
									Object[] os = {vars.Crypto};
									
									SBUtils.freeAndNil(os);
									vars.Crypto=(TElPublicKeyCrypto) os[0];
								}
							}

						}
						finally
						{
							{
								Object[] os = {Fac};
								
								SBUtils.freeAndNil(os);
								Fac=(TElPublicKeyCryptoFactory) os[0];
							}
						}

					}

					// The issuer and serial of the signing certificate become the signer
					// identifier, for remote and local signing alike.
					adjustIssuerFields(vars.Cert);
				}

			}
			catch (java.lang.Throwable __tempException5)
			{
				// The exception is held so the finally block can release Digest, EncDigest and
				// SigID before it is rethrown.
				__tempException0 = (Throwable) __tempException5;
			}
			finally
			{
				{
					byte[][] box = new byte[1][];
					system.fpc_initialize_array_dynarr( box , 0 );
					box[0] = Digest;
					byte[][] box1 = new byte[1][];
					system.fpc_initialize_array_dynarr( box1 , 0 );
					box1[0] = vars.EncDigest;
					SBUtils.releaseArrays(box, box1);
					Digest = box[0];
					vars.EncDigest = box1[0];
					byte[][] box2 = new byte[1][];
					system.fpc_initialize_array_dynarr( box2 , 0 );
					box2[0] = SigID;
					SBUtils.releaseArray(box2);
					SigID = box2[0];
				}
			}

		}
		finally
		{
			if ( __tempException0 != null )
				throw rethrow(__tempException0);
		}
	}

    // --- from TElCMSSignature.14.java


	protected final IElPKCS7SignedDataCommon getSignedData()
	{
		// Follows FSubject through parent signatures only. Returns the signed data, or the
		// signed-and-enveloped data, of the message, or null when the chain ends elsewhere or the
		// message has no inner FMessage.
		IElPKCS7SignedDataCommon result;
		TObject Elem;
		result = null;
		Elem = FSubject;
		while (Elem instanceof TElCMSSignature)
			Elem = ((TElCMSSignature)Elem).FSubject;

		if (Elem instanceof TElSignedAndEnvelopedCMSMessage)
		{
			if (((TElSignedAndEnvelopedCMSMessage)Elem).FMessage != null)
				result = ((TElSignedAndEnvelopedCMSMessage)Elem).FMessage.getSignedAndEnvelopedData();
		} else if (Elem instanceof TElSignedCMSMessage)
		{
			if (((TElSignedCMSMessage)Elem).FMessage != null)
				result = ((TElSignedCMSMessage)Elem).FMessage.getSignedData();
		}
		return result;
	}

	protected final TElSignedCMSMessage getMessage() throws EElCMSError
	{
		// Follows the subject chain through signatures and timestamps until it reaches a signed or
		// signed-and-enveloped message; any other object throws "Unknown element in signature
		// chain".
		TElSignedCMSMessage result;
		TObject Elem;

		Elem = FSubject;
		while (true)
		{
			if (Elem instanceof TElCMSSignature)
				Elem = ((TElCMSSignature)Elem).FSubject;
			else if (Elem instanceof TElSignedCMSMessage ||
				Elem instanceof TElSignedAndEnvelopedCMSMessage)
			{
				break;
			}
			else if (Elem instanceof TElCMSTimestamp)
				Elem = ((TElCMSTimestamp)Elem).FSubject;
			else
				throw new EElCMSError("Unknown element in signature chain");
		}

		result = (TElSignedCMSMessage)Elem;
		return result;
	}

	protected final void adjustIssuerFields(TElX509Certificate Cert)
	{
		// Writes version 1, the certificate's original serial number and a copy of its issuer RDN,
		// with values, OIDs, tags and groups, into the signer identifier.
		FPKCS7Signer.setVersion(1);
		FPKCS7Signer.getIssuer().setSerialNumber(
			SBX509.getOriginalSerialNumber(Cert));
		FPKCS7Signer.getIssuer().getIssuer().setCount(
			Cert.getIssuerRDN().getCount());
		for (int i =0; i< Cert.getIssuerRDN().getCount(); i++)
		{
			FPKCS7Signer.getIssuer().getIssuer().setValue(
				i, SBUtils.cloneArray(Cert.getIssuerRDN().getValue(i)));
			FPKCS7Signer.getIssuer().getIssuer().setOID(i, 
				SBUtils.cloneArray(Cert.getIssuerRDN().getOID(i)));
			FPKCS7Signer.getIssuer().getIssuer().setTag(i, 
				(byte)(Cert.getIssuerRDN().getTag(i) & 0xff));
			FPKCS7Signer.getIssuer().getIssuer().setGroup(i, 
				Cert.getIssuerRDN().getGroup(i));
		}
	}

	/**
	 * Shared state for the static attribute helpers: the signature being rebuilt and the slot
	 * index used last.
	 */
	static class SignatureAdjustFrame
	{
		public int OldCount;
		public TElCMSSignature signature;
	}

	/**
	 * Appends one signed attribute with a single value at the end of the list.
	 */
	public static final void addAttribute(SignatureAdjustFrame frame, byte[] OID, 
		byte[] Value)
	{
		frame.OldCount = frame.signature.FPKCS7Signer.getAuthenticatedAttributes().getCount();

		frame.signature.FPKCS7Signer.getAuthenticatedAttributes().setCount(frame.OldCount + 1);

		frame.signature.FPKCS7Signer.getAuthenticatedAttributes().setAttribute(frame.OldCount, OID);

		frame.signature.FPKCS7Signer.getAuthenticatedAttributes().getValue(frame.OldCount).add(
			Value);
	}

	/**
	 * Appends one signed attribute that carries every value in Values.
	 */
	public static final void addAttributes(SignatureAdjustFrame frame, byte[] OID, 
		TElByteArrayList Values)
	{

		frame.OldCount = frame.signature.FPKCS7Signer.getAuthenticatedAttributes().getCount();
		frame.signature.FPKCS7Signer.getAuthenticatedAttributes().setCount(frame.OldCount + 1);
		frame.signature.FPKCS7Signer.getAuthenticatedAttributes().setAttribute(frame.OldCount, OID);

		for (int i =0; i<= Values.getCount() - 1; i++)
		{
			frame.signature.FPKCS7Signer.getAuthenticatedAttributes().getValue(frame.OldCount).add(Values.getItem(i));
		}
	}

	/**
	 * Adds the content-type attribute only when csoInsertContentType is set, writing the OID
	 * through writeOID.
	 */
	public static final void addContentType(SignatureAdjustFrame frame)
	{
		byte[] AttrVal;

		if ((frame.signature.getSigningOptions() & SBCMS.csoInsertContentType) == SBCMS.csoInsertContentType)
		{
			// A null or empty FContentType becomes the PKCS#7 data OID.
			if (((frame.signature.FContentType != null ? frame.signature.FContentType.length : 0)) <= 0)
				frame.signature.FContentType = TByteArrayConst.assign(SBPKCS7.SB_OID_PKCS7_DATA);
			AttrVal = SBASN1.writeOID(frame.signature.FContentType);

			addAttribute(frame, TByteArrayConst.assign(SBConstants.SB_OID_CONTENT_TYPE), AttrVal);
		}
	}

	/**
	 * Rebuilds the signed attribute list from scratch. The order is: content type (first under
	 * csoImzagerMIMCompatibility), signing time, content type (otherwise), signing certificate,
	 * content hints, content identifier, content reference, policy, commitment type, signer
	 * location, signer attributes, content timestamps and then the custom attributes. The
	 * message-digest attribute is left to signSubject.
	 */
	protected final void adjustAttributes() throws EElCMSError
	{
		SignatureAdjustFrame Frame = new SignatureAdjustFrame();
		Frame.signature = this;

		Frame.OldCount = 0;
		// Because the count is cleared first, any message-digest attribute from an earlier signing
		// is gone until signSubject adds it again.
		Frame.signature.FPKCS7Signer.getAuthenticatedAttributes().setCount(0);

		if ((Frame.signature.getSigningOptions() & SBCMS.csoImzagerMIMCompatibility) == SBCMS.csoImzagerMIMCompatibility)
			addContentType(Frame);

		byte[] AttrVal;

		if ((Frame.signature.getSigningOptions() & SBCMS.csoInsertSigningTime) == SBCMS.csoInsertSigningTime)
		{
			// UTCTime only for 1950..2049 (OLE dates 18264..54789), GeneralizedTime otherwise
			if ((((Frame.signature.getSigningOptions() & SBCMS.csoUseGeneralizedTimeFormat) != SBCMS.csoUseGeneralizedTimeFormat)) &&
				(Frame.signature.getSigningTime().compareTo(SBUtils.dateTimeFromOADate(18264.0)) >= 0) &&
				(Frame.signature.getSigningTime().compareTo(SBUtils.dateTimeFromOADate(54789.0)) < 0))
			{
				AttrVal = SBASN1.writeUTCTime(SBUtils.dateTimeToUTCTime(Frame.signature.FSigningTime, false));
			}
			else
			{
				// tag 24 is ASN.1 GeneralizedTime
				AttrVal = SBASN1.writePrimitive((byte) 24, SBUtils.bytesOfString(SBUtils.dateTimeToGeneralizedTime(Frame.signature.FSigningTime)));
			}
			addAttribute(Frame, TByteArrayConst.assign(SBConstants.SB_OID_SIGNING_TIME), AttrVal);
		}



		if ((Frame.signature.getSigningOptions() & SBCMS.csoImzagerMIMCompatibility) != SBCMS.csoImzagerMIMCompatibility)
			addContentType(Frame);

		if (Frame.signature.FSigningCertificate.getIncluded())
		{
			AttrVal = Frame.signature.FSigningCertificate.getValue();

			// Only signing-certificate type ordinals 0 and 2 are written; other types leave the
			// attribute out.
			switch (Frame.signature.FSigningCertificate.getSigningCertificateType().fpcOrdinal())
			{
				case 0:
					{
						addAttribute(Frame, TByteArrayConst.assign(SBConstants.SB_OID_SIGNING_CERTIFICATE), AttrVal);
						break;
					}
				case 2:
					{
						addAttribute(Frame, TByteArrayConst.assign(SBConstants.SB_OID_SIGNING_CERTIFICATEV2), AttrVal);
						break;
					}
			}
		}

		if (Frame.signature.FContentHints.getIncluded())
		{
			AttrVal = Frame.signature.FContentHints.getValue();
			addAttribute(Frame, TByteArrayConst.assign(SBConstants.SB_OID_CONTENT_HINTS), AttrVal);
		}

		// The content identifier is written only when non-empty, as an OCTET STRING.
		if (((Frame.signature.FContentIdentifier != null ? Frame.signature.FContentIdentifier.length : 0)) > 0)
			addAttribute(Frame, TByteArrayConst.assign(SBConstants.SB_OID_CONTENT_IDENTIFIER), SBASN1.writeOctetString(Frame.signature.FContentIdentifier));

		if (Frame.signature.FContentReference.getIncluded())
		{
			AttrVal = Frame.signature.FContentReference.getValue();
			addAttribute(Frame, TByteArrayConst.assign(SBConstants.SB_OID_CONTENT_REFERENCE), AttrVal);
		}

		if (Frame.signature.FSignaturePolicy.getIncluded())
		{
			AttrVal = Frame.signature.FSignaturePolicy.getValue();
			addAttribute(Frame, TByteArrayConst.assign(SBConstants.SB_OID_SIGNATURE_POLICY), AttrVal);
		}
		if (Frame.signature.FCommitmentTypeIndication.getIncluded())
		{
			TElByteArrayList Lst;
			Lst = new TElByteArrayList();
			try
			{
				Frame.signature.FCommitmentTypeIndication.getValues(Lst);
				addAttributes(Frame, TByteArrayConst.assign(SBConstants.SB_OID_COMMITMENT_TYPE), Lst);
			} finally
			{
				Object[] tempVar4 = new Object[1];
				tempVar4[0] = Lst;
				SBUtils.freeAndNil(tempVar4);
				Lst = (TElByteArrayList)tempVar4[0];
			}
		}

		if (Frame.signature.FSignerLocation.getIncluded())
		{
			AttrVal = Frame.signature.FSignerLocation.getValue();
			addAttribute(Frame, TByteArrayConst.assign(SBConstants.SB_OID_SIGNER_LOCATION), AttrVal);
		}

		if (Frame.signature.FSignerAttributes.getIncluded())
		{
			AttrVal = Frame.signature.FSignerAttributes.getValue();
			addAttribute(Frame, TByteArrayConst.assign(SBConstants.SB_OID_SIGNER_ATTRIBUTES), AttrVal);
		}

		for (int i = 0; i < Frame.signature.getContentTimestampCount(); i++)
		{
			// Each content timestamp runs its beforeSave before its encoding is taken.
			Frame.signature.getContentTimestamp(i).beforeSave();
			AttrVal = Frame.signature.getContentTimestamp(i).save();
			addAttribute(Frame, TByteArrayConst.assign(SBConstants.SB_OID_CONTENT_TIMESTAMP), AttrVal);
		}

		Frame.OldCount = Frame.signature.FPKCS7Signer.getAuthenticatedAttributes().getCount();
		// The custom signed attributes are appended after the typed ones, each with all its
		// values.
		Frame.signature.FPKCS7Signer.getAuthenticatedAttributes().setCount(Frame.signature.FCustomSignedAttributes.getCount() + Frame.OldCount);
		for (int i = 0; i < Frame.signature.FCustomSignedAttributes.getCount(); i++)
		{
			Frame.signature.FPKCS7Signer.getAuthenticatedAttributes().setAttribute(Frame.OldCount + i, Frame.signature.FCustomSignedAttributes.getAttribute(i));
			Frame.signature.FPKCS7Signer.getAuthenticatedAttributes().getValue(Frame.OldCount + i).clear();
			for (int j = 0; j < Frame.signature.FCustomSignedAttributes.getValue(i).getCount(); j++)
			{
				Frame.signature.FPKCS7Signer.getAuthenticatedAttributes().getValue(Frame.OldCount + i).add(Frame.signature.FCustomSignedAttributes.getValue(i).getItem(j));
			}
		}

		// Recalculating the encoded attributes makes the new list visible to the hashing in
		// signSubject.
		Frame.signature.FPKCS7Signer.recalculateAuthenticatedAttributes(true);
		Frame.OldCount = Frame.signature.FPKCS7Signer.getUnauthenticatedAttributes().getCount();
	}

	/**
	 * Frame that gives findCertInStorage access to the signature whose identifier is looked up.
	 */
	protected static class CertSearchFrame
	{
		public TElCMSSignature signature;
	}

	/**
	 * Looks up the signer certificate in St, by issuer and serial (criteria 1025) or by subject
	 * key identifier (criteria 128) depending on the issuer type. Option bit 4 is added under
	 * csoCompareRDNAsStrings, and a null storage returns null.
	 */
	public static final TElX509Certificate findCertInStorage(CertSearchFrame frame, TElCustomCertStorage St)
	{
		TElX509Certificate result = null;
		TElCertificateLookup Lookup;
		int Index;

		if (St != null)
		{
			Lookup = new TElCertificateLookup(null);
			try
			{
				Lookup.setOptions((short) 2);

				if ((SBCMS.csoCompareRDNAsStrings & frame.signature.FSigningOptions) == SBCMS.csoCompareRDNAsStrings)
				{
					Lookup.setOptions((short)(Lookup.getOptions() | 4));
				}

				if (frame.signature.FPKCS7Signer.getIssuer().getIssuerType().fpcOrdinal() == 0)
				{
					// search by issuer and serial number
					Lookup.getIssuerRDN().assign(frame.signature.FPKCS7Signer.getIssuer().getIssuer());
					Lookup.setSerialNumber(frame.signature.FPKCS7Signer.getIssuer().getSerialNumber());
					Lookup.setCriteria(1025);
				}
				else
				{
					// search by subject key identifier
					Lookup.setCriteria(128);
					Lookup.setSubjectKeyIdentifier(frame.signature.FPKCS7Signer.getIssuer().getSubjectKeyIdentifier());
				}

				Index = St.findFirst(Lookup);
				if (Index >= 0)
					result = St.getCertificate(Index);
			} finally
			{
				Object[] tempVar16 = new Object[1];
				tempVar16[0] = Lookup;
				SBUtils.freeAndNil(tempVar16);
				Lookup = (TElCertificateLookup)tempVar16[0];
			}
		}
		return result;
	}

	/**
	 * Search order: this signature's certificate values, then FInternalCertStorage, then the same
	 * pair for each parent signature. At a message it searches the certificate list and the
	 * certificate storage; at a timestamp, its certificates. Only when all of these fail is the
	 * handler asked, with the same criteria as findCertInStorage but without the string-RDN
	 * option.
	 */
	protected final TElX509Certificate findSigningCertificate(TSBCMSCertificateNeededEvent event
		)
	{
		TElX509Certificate result = null;
		TObject Elem;
		TElCertificateLookup EvLookup;
		CertSearchFrame frame = new CertSearchFrame();

		TSBCMSCertificateNeededEvent CertNeededHandler = new TSBCMSCertificateNeededEvent();
		event.fpcDeepCopy(CertNeededHandler);

		frame.signature = this;

		Elem = frame.signature;
		while (true)
		{
			if (Elem instanceof TElCMSSignature)
			{
				// The certificate values of each signature along the chain are searched, not only
				// this one's.
				result = findCertInStorage(frame, ((TElCMSSignature)Elem).getCertificateValues());
				if (result == null)
				{
					if (frame.signature.FInternalCertStorage != null)
					{
						result = findCertInStorage(frame, frame.signature.FInternalCertStorage);
						if (result != null)
							break;
					}
					Elem = ((TElCMSSignature)Elem).FSubject;
				}
				else
					break;
			}
			else if (Elem instanceof TElSignedCMSMessage)
			{
				result = findCertInStorage(frame, ((TElSignedCMSMessage)Elem).getCertificates());
				if (result == null)
				{
					result = findCertInStorage(frame, ((TElSignedCMSMessage)Elem).getCertStorage());
				}
				break;
			}
			else if (Elem instanceof TElCMSTimestamp)
			{
				result = findCertInStorage(frame, ((TElCMSTimestamp)Elem).getCertificates());
				if (result == null)
					Elem = ((TElCMSTimestamp)Elem).FSubject;
				else
					break;
			}
			else
				break;
		}

		if (result == null && CertNeededHandler.method.code != null)
		{
			EvLookup = new TElCertificateLookup(null);
			try
			{
				EvLookup.setOptions((short) 2);
				if (frame.signature.FPKCS7Signer.getIssuer().getIssuerType().fpcOrdinal() == 0)
				{
					EvLookup.setCriteria(1025);
					EvLookup.getIssuerRDN().assign(frame.signature.FPKCS7Signer.getIssuer().getIssuer());
					EvLookup.setSerialNumber(frame.signature.FPKCS7Signer.getIssuer().getSerialNumber());
				}
				else
				{
					EvLookup.setCriteria(128);
					EvLookup.setSubjectKeyIdentifier(frame.signature.FPKCS7Signer.getIssuer().getSubjectKeyIdentifier());
				}
				result = CertNeededHandler.invoke(frame.signature, EvLookup);
			} finally
			{
				Object[] tempVar22 = new Object[1];
				tempVar22[0] = EvLookup;
				SBUtils.freeAndNil(tempVar22);
				EvLookup = (TElCertificateLookup)tempVar22[0];
			}
		}

		return result;
	}
    // --- from TElCMSSignature.15.java

	protected final void saveUnsignedAttributes(TElPKCS7Attributes Attrs) throws EElCMSError
	{
		// Writes the unsigned attribute list in this order: custom attributes, countersignatures,
		// signature timestamps, certificate references, revocation references, certificate values,
		// revocation values, ESC and certificate-and-CRL timestamps, and then archive timestamps.
		// Each nested item runs its beforeSave before save. The list is sorted at the end unless
		// csoImzagerMIMCompatibility or csoIgnoreDERReqInArchiveTimestamps is set.
		int i = 0;
		int j = 0;
		int CurrCount = 0;
		byte[] CSValue;
		// Attrs is resized to exactly the custom count, dropping anything it held, and each custom
		// attribute is copied with all its values.
		Attrs.setCount(FCustomUnsignedAttributes.getCount());
		for (i = 0; i < (FCustomUnsignedAttributes.getCount()); i++)
		{
			Attrs.setAttribute(i, FCustomUnsignedAttributes.getAttribute(i));
			Attrs.getValue(i).clear();
			for (j = 0; j < (FCustomUnsignedAttributes.getValue(i).getCount()); j++)
			{
				Attrs.getValue(i).add(FCustomUnsignedAttributes.getValue(i).getItem(j));
			}
		}
		
		CurrCount = Attrs.getCount();
		for (i = 0; i < (getCountersignatureCount()); i++)
		{
			getCountersignature(i).beforeSave();
			CSValue = getCountersignature(i).save();
			Attrs.setCount(CurrCount + 1);
			Attrs.setAttribute(CurrCount, TByteArrayConst.assign(SBConstants.SB_OID_COUNTER_SIGNATURE));
			Attrs.getValue(CurrCount).add(CSValue);
			CurrCount++;
		}
		
		for (i = 0; i < (getTimestampCount()); i++)
		{
			getTimestamp(i).beforeSave();
			CSValue = getTimestamp(i).save();
			Attrs.setCount(CurrCount + 1);
			Attrs.setAttribute(CurrCount, TByteArrayConst.assign(SBConstants.SB_OID_TIMESTAMP_TOKEN));
			Attrs.getValue(CurrCount).add(CSValue);
			CurrCount++;
		}
		
		if (FCertificateRefs.getIncluded() && (FCertificateRefs.getCertIDCount() > 0))
		{
			CSValue = FCertificateRefs.getValue();
			Attrs.setCount(CurrCount + 1);
			Attrs.setAttribute(CurrCount, TByteArrayConst.assign(SBConstants.SB_OID_CERTIFICATE_REFS));
			Attrs.getValue(CurrCount).add(CSValue);
			CurrCount++;
		}
		if (FRevocationRefs.getIncluded() && (FRevocationRefs.getRefCount() > 0))
		{
			if (SBCMS.csoDigitPADSSCompatibility == (FSigningOptions & SBCMS.csoDigitPADSSCompatibility))
			{		
				FRevocationRefs.setAddASN1ExplicitTagsForEmptyRecords(true);
				FRevocationRefs.setWriteMode(TSBCMSRevocationRefsWriteMode.rrwmWriteOCSPIfPresent);
			}
			
			CSValue = FRevocationRefs.getValue();
			Attrs.setCount(CurrCount + 1);
			Attrs.setAttribute(CurrCount, TByteArrayConst.assign(SBConstants.SB_OID_REVOCATION_REFS));
			Attrs.getValue(CurrCount).add(CSValue);
			CurrCount++;
		}
		if (FCertificateValues.getCount() > 0)
		{
			CSValue = saveCertValuesAttribute(FCertificateValues);
			Attrs.setCount(CurrCount + 1);
			Attrs.setAttribute(CurrCount, TByteArrayConst.assign(SBConstants.SB_OID_CERTIFICATE_VALUES));
			Attrs.getValue(CurrCount).add(CSValue);
			CurrCount++;
		}
		if (FRevocationValues.getIncluded())
		{
			// Revocation values are written only when they are included and hold at least one CRL,
			// OCSP response or other revocation data.
			if ((FRevocationValues.getCRLCount() > 0) || (FRevocationValues.getOCSPResponseCount() > 0)
			    || (FRevocationValues.FOtherRevType != null ? FRevocationValues.FOtherRevType.length : 0) > 0)
			{
				CSValue = FRevocationValues.getValue();
				Attrs.setCount(CurrCount + 1);
				Attrs.setAttribute(CurrCount, TByteArrayConst.assign(SBConstants.SB_OID_REVOCATION_VALUES));
				Attrs.getValue(CurrCount).add(CSValue);
				CurrCount++;
			}
		}
		
		// The test below subtracts 1 and flips the sign bit to compare as unsigned. Ordinal 1
		// gives 0 ^ 0x80000000 = -2147483648 and ordinal 2 gives -2147483647, both below
		// -2147483646. Ordinal 3 gives -2147483646 and ordinal 0 gives 0x7FFFFFFF, and both fail.
		for (i = 0; i < (getValidationTimestampCount()); i++)
		{
			// timestamp type ordinal in 1..2
			if ((getValidationTimestamp(i).getTimestampType().fpcOrdinal() - 1 ^ 0x80000000) < -2147483646)
			{
				getValidationTimestamp(i).beforeSave();
				CSValue = getValidationTimestamp(i).save();
				Attrs.setCount(CurrCount + 1);
				if (getValidationTimestamp(i).getTimestampType().fpcOrdinal() != 1)
				{
					Attrs.setAttribute(CurrCount, TByteArrayConst.assign(SBConstants.SB_OID_CERTCRLTIMESTAMP));
				}
				else
				{
					Attrs.setAttribute(CurrCount, TByteArrayConst.assign(SBConstants.SB_OID_ESCTIMESTAMP));
				}
				Attrs.getValue(CurrCount).add(CSValue);
				CurrCount++;
			}
		}
		
		// Same test for ordinals 3 to 5: the values 0, 1 and 2 map to -2147483648 through
		// -2147483646, all below -2147483645.
		for (i = 0; i < (getValidationTimestampCount()); i++)
		{
			// timestamp type ordinal in 3..5
			if ((getValidationTimestamp(i).getTimestampType().fpcOrdinal() - 3 ^ 0x80000000) < -2147483645)
			{
				// Unless csoIgnoreDERReqInArchiveTimestamps is set, the list is sorted again
				// before each archive timestamp is appended.
				if (0 == (getSigningOptions() & SBCMS.csoIgnoreDERReqInArchiveTimestamps))
					Attrs.sortLexicographically();
				getValidationTimestamp(i).beforeSave();
				CSValue = getValidationTimestamp(i).save();
				Attrs.setCount(CurrCount + 1);
				if (getValidationTimestamp(i).getTimestampType().fpcOrdinal() == 3)
				{
					Attrs.setAttribute(CurrCount, TByteArrayConst.assign(SBConstants.SB_OID_ARCHIVETIMESTAMP));
				}
				else
				{
					if (getValidationTimestamp(i).getTimestampType().fpcOrdinal() == 4)
					{
						Attrs.setAttribute(CurrCount, TByteArrayConst.assign(SBConstants.SB_OID_ARCHIVETIMESTAMP2));
					}
					else
					{
						Attrs.setAttribute(CurrCount, TByteArrayConst.assign(SBConstants.SB_OID_ARCHIVETIMESTAMP3));
					}
				}
				Attrs.getValue(CurrCount).add(CSValue);
				CurrCount++;
			}
		}
		
		if (((getSigningOptions() & SBCMS.csoImzagerMIMCompatibility) != SBCMS.csoImzagerMIMCompatibility) && ((getSigningOptions() & SBCMS.csoIgnoreDERReqInArchiveTimestamps) != SBCMS.csoIgnoreDERReqInArchiveTimestamps))
			Attrs.sortLexicographically();
	}
	
	/**
	 * Brings the signer's unsigned attributes up to date before encoding. Normally
	 * saveUnsignedAttributes rebuilds them. With FPreserveUnsignedAttributes the parsed list is
	 * kept, sorted unless csoIgnoreDERReqInArchiveTimestamps is set, and only new ordinal 4 and 5
	 * timestamps are appended. Each appended timestamp is then marked not new, so a second call
	 * does not append it again.
	 */
	protected final void beforeSave() throws EElCMSError
	{
		if (FPreserveUnsignedAttributes == false)
		{
			saveUnsignedAttributes(FPKCS7Signer.getUnauthenticatedAttributes());
		}
		else
		{
			if ((getSigningOptions() & SBCMS.csoIgnoreDERReqInArchiveTimestamps) != SBCMS.csoIgnoreDERReqInArchiveTimestamps)
			{
				FPKCS7Signer.getUnauthenticatedAttributes().sortLexicographically();
			}
			for (int i = 0; i < (getValidationTimestampCount()); i++)
			{
				if (((getValidationTimestamp(i).getTimestampType().fpcOrdinal() == 4) || (getValidationTimestamp(i).getTimestampType().fpcOrdinal() == 5)) && getValidationTimestamp(i).FNew)
				{
					getValidationTimestamp(i).beforeSave();
					byte[] CSValue = getValidationTimestamp(i).save();
					int CurrCount = FPKCS7Signer.getUnauthenticatedAttributes().getCount();
					FPKCS7Signer.getUnauthenticatedAttributes().setCount(CurrCount + 1);
					if (getValidationTimestamp(i).getTimestampType().fpcOrdinal() != 4)
					{
						FPKCS7Signer.getUnauthenticatedAttributes().setAttribute(CurrCount, TByteArrayConst.assign(SBConstants.SB_OID_ARCHIVETIMESTAMP3));
					}
					else
					{
						FPKCS7Signer.getUnauthenticatedAttributes().setAttribute(CurrCount, TByteArrayConst.assign(SBConstants.SB_OID_ARCHIVETIMESTAMP2));
					}
					FPKCS7Signer.getUnauthenticatedAttributes().getValue(CurrCount).add(CSValue);
					getValidationTimestamp(i).FNew = false;
				}
			}
		}
		
		// The closing sort applies only to the rebuilt list.
		if ((FPreserveUnsignedAttributes == false) && ((getSigningOptions() & SBCMS.csoImzagerMIMCompatibility) != SBCMS.csoImzagerMIMCompatibility) && ((getSigningOptions() & SBCMS.csoIgnoreDERReqInArchiveTimestamps) != SBCMS.csoIgnoreDERReqInArchiveTimestamps))
			FPKCS7Signer.getUnauthenticatedAttributes().sortLexicographically();

	}
	
	/**
	 * Encodes FCertificateValues as a SEQUENCE of certificates. Each certificate's DER goes in
	 * through a header-less simple tag, so it appears unchanged inside the sequence.
	 */
	protected final byte[] saveCertValuesAttribute(TElCustomCertStorage Storage)
	{
		byte[] result = new byte[]{};
		TElASN1ConstrainedTag Tag = TElASN1ConstrainedTag.createInstance();
		try
		{
			int Size = 0;
			Tag.setTagId((byte) 0x30);
			int CertField = 0;
			for (int i = 0; i < (FCertificateValues.getCount()); i++)
			{
				Size = 0;
				// first call obtains the required size, second one writes the data
				byte[][] Buffer = new byte[][]{result};
				int[] SizeRef = new int[]{Size};
				FCertificateValues.getCertificate(i).saveToBuffer(Buffer, SizeRef);
				SBUtils.setLength(Buffer, SizeRef[0]);
				FCertificateValues.getCertificate(i).saveToBuffer(Buffer, SizeRef);
				SBUtils.setLength(Buffer, SizeRef[0]);
				result = Buffer[0];
				Size = SizeRef[0];
				CertField = Tag.addField(false);
				TElASN1SimpleTag STag = (TElASN1SimpleTag) Tag.getField(CertField);
				STag.setWriteHeader(false);
				STag.setContent(SBUtils.cloneArray(result));
			}
			Size = 0;
			byte[][] Buffer = new byte[][]{result};
			int[] SizeRef = new int[]{Size};
			Tag.saveToBuffer(Buffer, SizeRef);
			SBUtils.setLength(Buffer, SizeRef[0]);
			Tag.saveToBuffer(Buffer, SizeRef);
			SBUtils.setLength(Buffer, SizeRef[0]);
			result = Buffer[0];
			Size = SizeRef[0];
		}
		finally
		{
			Object[] Tempobj = new Object[]{Tag};
			SBUtils.freeAndNil(Tempobj);
			Tag = (TElASN1ConstrainedTag) Tempobj[0];
		}
		return result;
	}
	
	/**
	 * Returns this signer's DER SignerInfo, the same form that the byte-array constructor parses.
	 */
	protected final byte[] save()
	{
		byte[] result = new byte[]{};
		TElASN1ConstrainedTag Tag = TElASN1ConstrainedTag.createInstance();
		try
		{
			int Size = 0;
			SBPKCS7.saveSignerInfo(Tag, FPKCS7Signer);
			byte[][] Buffer = new byte[][]{result};
			int[] SizeRef = new int[]{Size};
			Tag.saveToBuffer(Buffer, SizeRef);
			SBUtils.setLength(Buffer, SizeRef[0]);
			Tag.saveToBuffer(Buffer, SizeRef);
			SBUtils.setLength(Buffer, SizeRef[0]);
			result = Buffer[0];
			Size = SizeRef[0];
		}
		finally
		{
			Object[] Tempobj = new Object[]{Tag};
			SBUtils.freeAndNil(Tempobj);
			Tag = (TElASN1ConstrainedTag) Tempobj[0];
		}
		return result;
	}
	
	/**
	 * Adds a certificate ID for Cert to the signing-certificate holder: the serial, the issuer as
	 * a directory name, and a hash of the certificate's DER made with FFingerprintAlgorithm. With
	 * 28929 the ESS v1 forms are used. Any other algorithm gives the v2 forms under
	 * csoForceSigningCertificateV2Usage, or the other-certificate forms without it.
	 */
	protected final void addSigningCertificateAttribute(TElX509Certificate Cert)
	{
		int Index = 0;
		int Sz = 0;
		byte[] Buf = new byte[]{};
		byte[] Hash = new byte[]{};
		TElCMSSignerIdentifier SignerID;
		TElHashFunction HashFunc;

		try
		{
			Index = FSigningCertificate.addCertID();
			SignerID = FSigningCertificate.getCertID(Index);
			SignerID.FSerialNumber = SBX509.getOriginalSerialNumber(Cert);
			SignerID.FHash.setHashAlgorithm(FFingerprintAlgorithm);
			
			// 28929 is the SHA-1 digest algorithm identifier
			if (FFingerprintAlgorithm != 28929)
			{ 
				if ((getSigningOptions() & SBCMS.csoForceSigningCertificateV2Usage) == SBCMS.csoForceSigningCertificateV2Usage)
				{
					SignerID.setSignerIdentifierType(TSBCMSSignerIdentifierType.sitESSCertIDV2);
					FSigningCertificate.setSigningCertificateType(TSBCMSSigningCertificateType.sctESSSigningCertificateV2);
				}
				else
				{
					SignerID.setSignerIdentifierType(TSBCMSSignerIdentifierType.sitOtherCertID);
					FSigningCertificate.setSigningCertificateType(TSBCMSSigningCertificateType.sctOtherSigningCertificate);
				}
			}
			else
			{
				SignerID.setSignerIdentifierType(TSBCMSSignerIdentifierType.sitESSCertID);
				FSigningCertificate.setSigningCertificateType(TSBCMSSigningCertificateType.sctESSSigningCertificate);
			}
			Sz = 0;
			// first call obtains the required size, second one writes the data
			byte[][] Buffer = new byte[][]{Buf};
			int[] SizeRef = new int[]{Sz};
			Cert.saveToBuffer(Buffer, SizeRef);
			SBUtils.setLength(Buffer, SizeRef[0]);
			Cert.saveToBuffer(Buffer, SizeRef);
			SBUtils.setLength(Buffer, SizeRef[0]);
			Buf = Buffer[0];
			Sz = SizeRef[0];
			
			// The certificate hash uses the algorithm recorded in the ID, which is
			// FFingerprintAlgorithm.
			HashFunc = new TElHashFunction(SignerID.FHash.getHashAlgorithm(), (TElCustomCryptoProvider) null);
			try
			{
				HashFunc.update(Buf, 0, Sz);
				Hash = HashFunc.finish();
			}
			finally
			{
				Object[] Tempobj = new Object[]{HashFunc};
				SBUtils.freeAndNil(Tempobj);
				HashFunc = (TElHashFunction) Tempobj[0];
			}
			SignerID.FHash.FHashValue = SBUtils.cloneArray(Hash);
			
			SignerID.FIssuer.add();
			SignerID.FIssuer.getName(0).setNameType(TSBGeneralName.gnDirectoryName);
			SignerID.FIssuer.getName(0).getDirectoryName().assign(Cert.getIssuerRDN());

			FSigningCertificate.setIncluded(true);
		}
		finally
		{
			byte[][] HashRef = new byte[][]{Hash};
			SBUtils.releaseArray(HashRef);
			Hash = HashRef[0];
			byte[][] BufRef = new byte[][]{Buf};
			SBUtils.releaseArray(BufRef);
			Buf = BufRef[0];
		}
	}
    // --- from TElCMSSignature.16.java
	protected final void raiseCancelledByUserException() throws EElCMSError
	{
		throw new EElCMSError("Cancelled by user");
	}

	protected final void raiseInternalException() throws EElCMSError
	{
		throw new EElCMSError("Internal error");
	}

	/**
	 * Returns true to continue, and false only when a handler is set and reports cancel.
	 */
	protected final boolean doProgress(long Total, long Current)
	{
		boolean Cancel = false;
		
		if (FOnProgress.method.code != null) {
			Cancel = FOnProgress.invoke(this, Total, Current);
		}

		return !Cancel;
	}


	/**
	 * Leaves every field at its Java default, so FPKCS7Signer and the collections are null; the
	 * other constructors are the ones that set up a usable instance.
	 */
	public TElCMSSignature()
	{
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public boolean getAuthenticodeMode()
	{
		return FAuthenticodeMode;
	}

	public TElCMSCertificateRefs getCertificateRefs()
	{
		return FCertificateRefs;
	}

	public TElCustomCertStorage getCertificateValues()
	{
		return FCertificateValues;
	}

	public TElCMSCommitmentTypeIndication getCommitmentTypeIndication()
	{
		return FCommitmentTypeIndication;
	}

	public TElCMSContentHints getContentHints()
	{
		return FContentHints;
	}

	public byte[] getContentIdentifier()
	{
		return FContentIdentifier;
	}

	public TElCMSContentReference getContentReference()
	{
		return FContentReference;
	}

	public byte[] getContentType()
	{
		return FContentType;
	}

	public TElPKCS7Attributes getCustomSignedAttributes()
	{
		return FCustomSignedAttributes;
	}

	public TElPKCS7Attributes getCustomUnsignedAttributes()
	{
		return FCustomUnsignedAttributes;
	}

	public int getFingerprintAlgorithm()
	{
		return FFingerprintAlgorithm;
	}

	public TSBCMSAdvancedSignatureValidity getLastValidationResult()
	{
		return FLastValidationResult;
	}

	public int getLastValidatorReason()
	{
		return FValLastReason;
	}

	public TSBCertificateValidity getLastValidatorValidity()
	{
		return FValLastValidity;
	}

	public boolean getLiberalMode()
	{
		return FLiberalMode;
	}

	public byte[] getMessageDigest()
	{
		return FMessageDigest;
	}

	/**
	 * Returns a deep copy of the handler, so changing the copy does not affect this signature; use
	 * the setter to install a handler.
	 */
	public TSBCMSBeforeSignEvent getOnBeforeSign()
	{
		TSBCMSBeforeSignEvent result = new TSBCMSBeforeSignEvent();
		FOnBeforeSign.fpcDeepCopy(result);
		return result;
	}

	public TSBCMSBeforeVerifyEvent getOnBeforeVerify()
	{
		TSBCMSBeforeVerifyEvent result = new TSBCMSBeforeVerifyEvent();
		FOnBeforeVerify.fpcDeepCopy(result);
		return result;
	}

	public TSBCMSCRLNeededEvent getOnCRLNeeded()
	{
		TSBCMSCRLNeededEvent result = new TSBCMSCRLNeededEvent();
		FOnCRLNeeded.fpcDeepCopy(result);
		return result;
	}

	public TSBCMSCertificateNeededEvent getOnCertificateNeeded()
	{
		TSBCMSCertificateNeededEvent result = new TSBCMSCertificateNeededEvent();
		FOnCertificateNeeded.fpcDeepCopy(result);
		return result;
	}

	public TSBCMSCertificateTrustedEvent getOnIsCertificateTrusted()
	{
		TSBCMSCertificateTrustedEvent result = new TSBCMSCertificateTrustedEvent();
		FOnIsCertificateTrusted.fpcDeepCopy(result);
		return result;
	}

	public TSBCMSItemValidatedEvent getOnItemValidated()
	{
		TSBCMSItemValidatedEvent result = new TSBCMSItemValidatedEvent();
		FOnItemValidated.fpcDeepCopy(result);
		return result;
	}

	public TSBCMSOCSPResponseNeededEvent getOnOCSPResponseNeeded()
	{
		TSBCMSOCSPResponseNeededEvent result = new TSBCMSOCSPResponseNeededEvent();
		FOnOCSPResponseNeeded.fpcDeepCopy(result);
		return result;
	}

	public TSBProgressEvent getOnProgress()
	{
		TSBProgressEvent result = new TSBProgressEvent();
		FOnProgress.fpcDeepCopy(result);
		return result;
	}

	public int getPublicKeyAlgorithm()
	{
		return FPublicKeyAlgorithm;
	}

	public TElCMSRevocationRefs getRevocationRefs()
	{
		return FRevocationRefs;
	}

	public TElCMSRevocationValues getRevocationValues()
	{
		return FRevocationValues;
	}

	public TElCMSSignaturePolicy getSignaturePolicy()
	{
		return FSignaturePolicy;
	}

	public TElCMSSignerAttributes getSignerAttributes()
	{
		return FSignerAttributes;
	}

	public TElCMSSignerLocation getSignerLocation()
	{
		return FSignerLocation;
	}

	public TElCMSSigningCertificate getSigningCertificate()
	{
		return FSigningCertificate;
	}

	public int getSigningOptions()
	{
		return FSigningOptions;
	}

	public java.util.Date getSigningTime()
	{
		return FSigningTime;
	}

	public TSBCMSSignatureState getState()
	{
		return FState;
	}

	public boolean getUseCachedDigests()
	{
		return FUseCachedDigests;
	}

	public boolean getUsePSS()
	{
		return FUsePSS;
	}

	public void setAuthenticodeMode(boolean newValue)
	{
		FAuthenticodeMode = newValue;
	}

	/**
	 * Replaces the holder object itself, and Destroy later releases whatever object is stored
	 * here.
	 */
	public void setCommitmentTypeIndication(TElCMSCommitmentTypeIndication newValue)
	{
		FCommitmentTypeIndication = newValue;
	}

	public void setFingerprintAlgorithm(int newValue)
	{
		FFingerprintAlgorithm = newValue;
	}

	public void setLiberalMode(boolean newValue)
	{
		FLiberalMode = newValue;
	}

	/**
	 * The setter copies newValue into the existing holder rather than keeping newValue.
	 */
	public void setOnBeforeSign(TSBCMSBeforeSignEvent newValue)
	{
		newValue.fpcDeepCopy(FOnBeforeSign);
	}

	public void setOnBeforeVerify(TSBCMSBeforeVerifyEvent newValue)
	{
		newValue.fpcDeepCopy(FOnBeforeVerify);
	}

	public void setOnCRLNeeded(TSBCMSCRLNeededEvent newValue)
	{
		newValue.fpcDeepCopy(FOnCRLNeeded);
	}

	public void setOnCertificateNeeded(TSBCMSCertificateNeededEvent newValue)
	{
		newValue.fpcDeepCopy(FOnCertificateNeeded);
	}

	public void setOnIsCertificateTrusted(TSBCMSCertificateTrustedEvent newValue)
	{
		newValue.fpcDeepCopy(FOnIsCertificateTrusted);
	}

	public void setOnItemValidated(TSBCMSItemValidatedEvent newValue)
	{
		newValue.fpcDeepCopy(FOnItemValidated);
	}

	public void setOnOCSPResponseNeeded(TSBCMSOCSPResponseNeededEvent newValue)
	{
		newValue.fpcDeepCopy(FOnOCSPResponseNeeded);
	}

	public void setOnProgress(TSBProgressEvent newValue)
	{
		newValue.fpcDeepCopy(FOnProgress);
	}

	public void setPublicKeyAlgorithm(int newValue)
	{
		FPublicKeyAlgorithm = newValue;
	}

	/**
	 * Replaces the whole bitmask. To change single bits, combine with getSigningOptions, as
	 * addCountersignature does.
	 */
	public void setSigningOptions(int newValue)
	{
		FSigningOptions = newValue;
	}

	/**
	 * adjustAttributes uses this value at the next signing; OLE date 0 is read as unset.
	 */
	public void setSigningTime(java.util.Date newValue)
	{
		FSigningTime = newValue;
	}

	public void setUseCachedDigests(boolean newValue)
	{
		FUseCachedDigests = newValue;
	}

	public void setUsePSS(boolean newValue)
	{
		FUsePSS = newValue;
	}

	/**
	 * Adds complete validation data to CMS signature. ReferencesOnly indicates
	 * whether only references should be built or full complete validation
	 * data is to be built.
	 * @param Chain Specifies the certificate chain to be added to the signature. 
	 * This chain must be complete up to self-signed certificate. 
	 * @param CRLs Specifies set of CRLs to add to the signature. 
	 * @param OCSPResponses Specifies set of OCSPResponses to add to the signature.
	 * @param ReferencesOnly If true, then only references to the validation 
	 * data are to be built, otherwise an actual values will be built.
	 */
	public final void addCompleteValidationData(TElCustomCertStorage Chain,
		TElMemoryCRLStorage CRLs, ArrayList OCSPResponses, boolean ReferencesOnly)
		throws EElCMSError
	{
		// Revocation references and values are cleared, then the chain is walked from the
		// certificate whose subject matches the signer's issuer up to a self-signed one. Level 0
		// collects CRLs by the signer's issuer, and each further level collects for its chain
		// certificate. Revocation reference 0 belongs to the signer and reference i+1 to chain
		// certificate i, the layout that validateChain's CurrRevRefIndex follows.
		FRevocationRefs.clear();
		FRevocationValues.clear();
		FRevocationRefs.setIncluded(false);
		FRevocationValues.setIncluded(false);
		
		ArrayList CertList = new ArrayList();
		ArrayList CRLList = new ArrayList();
		ArrayList OCSPList = new ArrayList();
		try
		{
			int index;
			// look up the certificate that issued the signer's certificate
			TElCertificateLookup Lookup = new TElCertificateLookup(null);
			try
			{
				Lookup.setOptions((short) 2);
				Lookup.getSubjectRDN().assign(getSigner().getIssuer());
				Lookup.setCriteria(2);
				index = Chain.findFirst(Lookup);
			}
			finally
			{
				Object[] tempObjects6 = new Object[]{Lookup};
				SBUtils.freeAndNil(tempObjects6);
				Lookup = (TElCertificateLookup) tempObjects6[0];
			}

			// A missing issuer certificate fails before anything is written.
			if (!(index >= 0)) {
				throw new EElCMSError("Certificate chain is not complete");
			}
			
			ArrayList list = new ArrayList();
			// Level-0 CRLs are those whose issuer name equals the signer's issuer name.
			for (int i = 0, I_end = CRLs.getCount() - 1; i <= I_end; i++) {
				if (SBRDN.compareRDN(CRLs.getCRL(i).getIssuer(), getSigner().getIssuer())) {
					list.add_2(CRLs.getCRL(i));
				}
			}

			CRLList.add_2(list);
			
			list = new ArrayList();
			for (int i = 0, I_end = OCSPResponses.getCount() - 1; i <= I_end; i++) {
				if (((TElOCSPResponse) OCSPResponses.getItem(i)).findResponse(getSigner(),
					Chain.getCertificate(index)) >= 0) {
					list.add_2(OCSPResponses.getItem(i));
				}
			}

			OCSPList.add_2(list);
			
			ArrayList ProcessedCerts = new ArrayList();
			try
			{
				while (true) {
					if (index >= 0) {
						// Reaching a certificate twice means a loop and fails with "Bad
						// certificate chain"; a missing issuer before a self-signed certificate
						// fails as incomplete.
						if (ProcessedCerts.indexOf(Chain.getCertificate(index)) >= 0) {
							throw new EElCMSError("Bad certificate chain");
						}

						CertList.add_2(Chain.getCertificate(index));
						ProcessedCerts.add_2(Chain.getCertificate(index));
					}
					else
					{
						throw new EElCMSError("Certificate chain is not complete");
					}

					list = new ArrayList();
					for (int i = 0, I_end = CRLs.getCount() - 1; i <= I_end; i++) {
						if (SBRDN.compareRDN(CRLs.getCRL(i).getIssuer(), Chain.getCertificate(index).getIssuerRDN())) {
							list.add_2(CRLs.getCRL(i));
						}
					}

					CRLList.add_2(list);
					int newIndex = Chain.getIssuerCertificate(Chain.getCertificate(index));
					TElX509Certificate issuerCert;
					if (newIndex < 0) {
						issuerCert = null;
					} else {
						issuerCert = Chain.getCertificate(newIndex);
					}
					
					list = new ArrayList();
					for (int i = 0, I_end = OCSPResponses.getCount() - 1; i <= I_end; i++)
					{
						if (((TElOCSPResponse) OCSPResponses.getItem(i)).findResponse(
							Chain.getCertificate(index), issuerCert) >= 0) {
							list.add_2(OCSPResponses.getItem(i));
						}
					}

					OCSPList.add_2(list);
					// The walk stops after collecting for the first self-signed certificate.
					if (Chain.getCertificate(index).getSelfSigned()) {
						break;
					}

					index = newIndex;
				}
			}
			finally
			{
				Object[] tempObjects3 = new Object[]{ProcessedCerts};
				SBUtils.freeAndNil(tempObjects3);
				ProcessedCerts = (ArrayList) tempObjects3[0];
			}

			FCertificateRefs.setIncluded(true);
			FRevocationRefs.setIncluded(true);
			
			index = FRevocationRefs.add();
			FRevocationRefs.getRevocationRef(index)
				.import_((ArrayList) CRLList.getItem(0), (ArrayList) OCSPList.getItem(0));
			
			// Each chain certificate gets a certificate ID and the next revocation reference.
			for (int i = 0, I_end = CertList.getCount() - 1; i <= I_end; i++)
			{
				index = FCertificateRefs.add();
				FCertificateRefs.getCertID(index).import_((TElX509Certificate) CertList.getItem(i), 28929);
				index = FRevocationRefs.add();
				FRevocationRefs.getRevocationRef(index)
					.import_((ArrayList) CRLList.getItem(i + 1), (ArrayList) OCSPList.getItem(i + 1));
			}

			// Values are added only when ReferencesOnly is false, and here certificate i is paired
			// with CRL and OCSP list i.
			if (!ReferencesOnly) {
				FRevocationValues.setIncluded(true);
				for (int i = 0, I_end = CertList.getCount() - 1; i <= I_end; i++)
				{
					FCertificateValues.add((TElX509Certificate) CertList.getItem(i), true);
					ArrayList list1 = (ArrayList) CRLList.getItem(i);
					for (int j = 0, J_end = list1.getCount() - 1; j <= J_end; j++)
					{
						index = FRevocationValues.addCRL();
						FRevocationValues.getCRL(index).assign((TElCertificateRevocationList) list1.getItem(j));
					}

					ArrayList list2 = (ArrayList) OCSPList.getItem(i);
					for (int j = 0, J_end = list2.getCount() - 1; j <= J_end; j++)
					{
						index = FRevocationValues.addOCSPResponse();
						FRevocationValues.getOCSPResponse(index)
							.assign((TElOCSPResponse) list2.getItem(j));
					}
				}
			}
		}
		finally
		{
			Object[] tempObjects7 = new Object[]{CertList};
			SBUtils.freeAndNil(tempObjects7);
			CertList = (ArrayList) tempObjects7[0];
			Object[] tempObjects8 = new Object[]{CRLList};
			SBUtils.freeAndNil(tempObjects8);
			CRLList = (ArrayList) tempObjects8[0];
			Object[] tempObjects9 = new Object[]{OCSPList};
			SBUtils.freeAndNil(tempObjects9);
			OCSPList = (ArrayList) tempObjects9[0];
		}
	}

	/**
	 * Adds validation references and, unless ReferencesOnly is set, validation
	 * values for one certificate to the signature. On the first call Cert is
	 * expected to be null.
	 */
	public final void addCompleteValidationDataItem(TElX509Certificate Cert,
		TElMemoryCRLStorage CRLs, ArrayList OCSPResponses, boolean ReferencesOnly)
		throws EElCMSError
	{
		// Call it first with a null Cert for the signer's own revocation data, then once per chain
		// certificate. Each call appends one revocation reference and, for a non-null Cert, one
		// certificate ID, so the references line up with validateChain's index. A non-null Cert
		// while both lists are still empty throws.
		FCertificateRefs.setIncluded(true);
		FRevocationRefs.setIncluded(true);
		FRevocationValues.setIncluded(!ReferencesOnly);
		// A non-null Cert is accepted only once some reference already exists.
		if ((FCertificateRefs.getCertIDCount() == 0) && (FRevocationRefs.getRefCount() == 0) 
			&& Cert != null) {
			throw new EElCMSError("Empty certificate object is expected on the first call to this method");
		}

		int idx = FRevocationRefs.add();
		FRevocationRefs.getRevocationRef(idx).import2(CRLs, OCSPResponses);
		if (Cert != null) {
			idx = FCertificateRefs.add();
			FCertificateRefs.getCertID(idx).import_(Cert, 28929);
		}

		if (!ReferencesOnly) {
			FRevocationValues.setIncluded(true);
			if (Cert != null) {
				FCertificateValues.add(Cert, true);
			}

			for (int j = 0, J_end = CRLs.getCount() - 1; j <= J_end; j++) {
				idx = FRevocationValues.addCRL();
				FRevocationValues.getCRL(idx).assign(CRLs.getCRL(j));
			}

			for (int j = 0, J_end = OCSPResponses.getCount() - 1; j <= J_end; j++)
			{
				idx = FRevocationValues.addOCSPResponse();
				FRevocationValues.getOCSPResponse(idx).assign((TElOCSPResponse) OCSPResponses.getItem(j));
			}
		}
	}

	/**
	 * Throws any Throwable without checked-exception declarations by casting to the inferred type
	 * parameter. The declared RuntimeException return lets callers write "throw rethrow(e)",
	 * though the method never returns.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
