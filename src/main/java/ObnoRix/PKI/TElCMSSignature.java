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

/**
 * One CMS signer plus its advanced attributes, timestamps, countersignatures and validation
 * stores; the three constructors create an unsigned signature, wrap a copy of an existing signer,
 * or parse an encoded SignerInfo.
 */
public class TElCMSSignature extends TObject {

    /**
     * Starts an unsigned signature with SHA-1 as the digest algorithm until the caller sets
     * another.
     */
    public TElCMSSignature(TObject Subject) {
        FPKCS7Signer = new TElPKCS7Signer();
        FPKCS7Signer.setDigestAlgorithm(TByteArrayConst.assign(SBConstants.SB_OID_SHA1));
        FSubject = Subject;
        FDestroyPKCS7Signer = true;
        FState = TSBCMSSignatureState.cssUnsigned;
        FPublicKeyAlgorithm = 32767;
        // OLE Automation date 0.0 is the initial signing time in every constructor.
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
        FFingerprintAlgorithm = 28929;
        FInternalCertStorage = null;
        FInternalTrustedCertStorage = null;
        FMessageDigest = SBUtils.emptyArray();
        FAuthenticodeMode = false;
        FLiberalMode = true;
        FPreserveUnsignedAttributes = false;
        FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvUnknown;
        // Only this constructor adds csoForceSigningCertificateV2Usage to the defaults.
        FSigningOptions = SBCMS.csoInsertSigningTime | SBCMS.csoInsertMessageDigests | SBCMS.csoInsertContentType |
                SBCMS.csoIncludeCertToMessage | SBCMS.csoIncludeCertToAttributes |
                SBCMS.csoForceSigningCertificateV2Usage | SBCMS.csoCompareRDNAsStrings;
        // Annex K mode is ORed in as a second step; the result equals one combined expression.
        FSigningOptions = SBCMS.csoAnnexKArchiveTimestampV2Mode | FSigningOptions;
        FValCertificates = new TElMemoryCertStorage();
        FValCRLs = new TElMemoryCRLStorage();
        FValOCSPs = new ArrayList();
        FValLastValidity = TSBCertificateValidity.cvOk;
        FValLastReason = 0;
        // Called last in every constructor and in assign, once every field has its value.
        adjustSignerInfo();
    }

    /**
     * The given signer is copied into a new one, so the caller keeps ownership of its own
     * instance. The state starts as signed.
     */
    public TElCMSSignature(TObject Subject, TElPKCS7Signer PKCS7Signer) {
        FPKCS7Signer = new TElPKCS7Signer();
        FPKCS7Signer.assign(PKCS7Signer);
        FSubject = Subject;
        FDestroyPKCS7Signer = true;
        FState = TSBCMSSignatureState.cssSigned;
        // Overwritten further down once the copied signer's digest encryption algorithm is known.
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
        // Unlike the unsigned constructor, csoForceSigningCertificateV2Usage is not set here.
        FSigningOptions = SBCMS.csoInsertSigningTime | SBCMS.csoInsertMessageDigests | SBCMS.csoInsertContentType |
                SBCMS.csoIncludeCertToMessage | SBCMS.csoIncludeCertToAttributes | SBCMS.csoCompareRDNAsStrings;
        FSigningOptions = SBCMS.csoAnnexKArchiveTimestampV2Mode | FSigningOptions;
        FPublicKeyAlgorithm = SBConstants.getPKAlgorithmByOID(FPKCS7Signer.getDigestEncryptionAlgorithm());
        FValCertificates = new TElMemoryCertStorage();
        FValCRLs = new TElMemoryCRLStorage();
        FValOCSPs = new ArrayList();
        FValLastValidity = TSBCertificateValidity.cvOk;
        FValLastReason = 0;
        adjustSignerInfo();
    }

    /**
     * Builds the signature from a DER-encoded SignerInfo. Throws EElCMSError when the buffer does
     * not load, holds more than one element, is not a SEQUENCE, or processSignerInfo returns
     * non-zero.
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
        // Stays null until the tag checks pass; the fields after the throw below are set only on
        // success.
        FPKCS7Signer = null;
        FInternalCertStorage = null;
        FInternalTrustedCertStorage = null;
        FFingerprintAlgorithm = 28929;
        FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvUnknown;
        FSigningOptions = SBCMS.csoInsertSigningTime | SBCMS.csoInsertMessageDigests | SBCMS.csoInsertContentType |
                SBCMS.csoIncludeCertToMessage | SBCMS.csoIncludeCertToAttributes | SBCMS.csoCompareRDNAsStrings;
        FSigningOptions = SBCMS.csoAnnexKArchiveTimestampV2Mode | FSigningOptions;
        boolean Success = false;
        TElASN1ConstrainedTag Tag = TElASN1ConstrainedTag.createInstance();
        try {
            boolean legacyExpr_0 = Tag.loadFromBuffer(Data);
            // Exactly one top-level element is accepted, so trailing data after the SignerInfo
            // makes the input invalid.
            boolean legacyExpr_1 = legacyExpr_0 && (Tag.getCount() == 1);
            if (legacyExpr_1) {
                // The single element must be a constructed SEQUENCE (tag 0x30), the outer type of
                // a SignerInfo.
                legacyExpr_1 = Tag.getField(0).checkType((byte) 0x30, true);
            }
            if (legacyExpr_1) {
                FPKCS7Signer = new TElPKCS7Signer();
                // A zero result from processSignerInfo is the only success value.
                if (SBPKCS7.processSignerInfo(Tag.getField(0), FPKCS7Signer) == 0) {
                    Success = true;
                }
            }
        } finally {
            // The tag is released in finally, so it goes away whether parsing succeeded, failed or
            // threw.
            Object[] tagRef = {Tag};
            SBUtils.freeAndNil(tagRef);
            TElASN1ConstrainedTag tag = (TElASN1ConstrainedTag) tagRef[0];
        }
        if (!Success) {
            // Releases the signer created above, which exists only if the tag checks passed, so a
            // failed parse leaves no half-filled signer behind.
            Object[] signerRef = {FPKCS7Signer};
            SBUtils.freeAndNil(signerRef);
            FPKCS7Signer = (TElPKCS7Signer) signerRef[0];
            throw new EElCMSError("Invalid countersignature");
        }
        FDestroyPKCS7Signer = true;
        FState = TSBCMSSignatureState.cssSigned;
        FSubject = Subject;
        // Derived from the parsed signer rather than defaulted, since the signature already
        // exists.
        FPublicKeyAlgorithm = SBConstants.getPKAlgorithmByOID(FPKCS7Signer.getDigestEncryptionAlgorithm());
        FValCertificates = new TElMemoryCertStorage();
        FValCRLs = new TElMemoryCRLStorage();
        FValOCSPs = new ArrayList();
        FValLastValidity = TSBCertificateValidity.cvOk;
        FValLastReason = 0;
        adjustSignerInfo();
    }

    /**
     * Copies the source's signer contents and scalar settings into this object. Byte arrays are
     * cloned, so later changes to the source do not show here. Countersignatures, timestamps,
     * custom attributes and validation stores are emptied, not copied. FPKCS7Signer must already
     * be non-null.
     */
    public final void assign(TElCMSSignature Source) {
        // Copies into this object's own signer instead of sharing the source's instance.
        FPKCS7Signer.assign(Source.FPKCS7Signer);
        FDestroyPKCS7Signer = Source.FDestroyPKCS7Signer;
        FState = Source.FState;
        FPublicKeyAlgorithm = Source.FPublicKeyAlgorithm;
        FSigningTime = Source.FSigningTime;
        FContentType = SBUtils.cloneArray(Source.FContentType);
        clearCountersignatures();
        clearTimestamps();
        clearContentTimestamps();
        clearValidationTimestamps();
        FCustomSignedAttributes.setCount(0);
        FCustomUnsignedAttributes.setCount(0);
        FMessageDigest = SBUtils.cloneArray(Source.FMessageDigest);
        FUsePSS = Source.FUsePSS;
        FUseCachedDigests = Source.FUseCachedDigests;
        FAuthenticodeMode = Source.FAuthenticodeMode;
        FLiberalMode = Source.FLiberalMode;
        FPreserveUnsignedAttributes = Source.FPreserveUnsignedAttributes;
        FFingerprintAlgorithm = Source.FFingerprintAlgorithm;
        // Storage references are not carried over and must be supplied again.
        FInternalCertStorage = null;
        FInternalTrustedCertStorage = null;
        FLastValidationResult = Source.FLastValidationResult;
        FSigningOptions = Source.FSigningOptions;
        FValCertificates.clear();
        FValCRLs.clear();
        FValOCSPs.clear();
        FValLastValidity = Source.FValLastValidity;
        FValLastReason = Source.FValLastReason;
        adjustSignerInfo();
    }

    /**
     * The signer is released only when this object owns it; every constructor sets that flag.
     */
    @Override
    public void Destroy() {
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
        // The lists are emptied before the list objects themselves are released.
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
        // Each array is wrapped in a one-element box so releaseArrays can replace it, and the
        // result is written back to the field.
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
        // Clearing references leaves null fields instead of pointers to released objects.
        FPKCS7Signer = null;
        FSubject = null;
        FInternalCertStorage = null;
        FInternalTrustedCertStorage = null;
        // The base class is destroyed last, after all owned members are gone.
        super.Destroy();
    }
    /**
     * Event holders are set at declaration, so they exist before any constructor body runs.
     */
    protected TSBCMSBeforeSignEvent FOnBeforeSign = new TSBCMSBeforeSignEvent();

    protected TSBCMSBeforeVerifyEvent FOnBeforeVerify = new TSBCMSBeforeVerifyEvent();

    protected TSBCMSCertificateNeededEvent FOnCertificateNeeded = new TSBCMSCertificateNeededEvent();

    protected TSBCMSCertificateTrustedEvent FOnIsCertificateTrusted = new TSBCMSCertificateTrustedEvent();

    protected TSBProgressEvent FOnProgress = new TSBProgressEvent();
    protected TSBCMSCRLNeededEvent FOnCRLNeeded = new TSBCMSCRLNeededEvent();
    protected TSBCMSOCSPResponseNeededEvent FOnOCSPResponseNeeded = new TSBCMSOCSPResponseNeededEvent();
    protected TSBCMSItemValidatedEvent FOnItemValidated = new TSBCMSItemValidatedEvent();
    /**
     * Owned by this object while FDestroyPKCS7Signer is true.
     */
    protected TElPKCS7Signer FPKCS7Signer;
    protected TObject FSubject;
    protected boolean FDestroyPKCS7Signer;
    protected TSBCMSSignatureState FState;
    protected int FPublicKeyAlgorithm;
    protected Date FSigningTime;
    protected byte[] FContentType;
    protected TElCMSSignaturePolicy FSignaturePolicy;
    protected TElCMSSigningCertificate FSigningCertificate;
    protected TElCMSContentHints FContentHints;
    protected byte[] FContentIdentifier;
    protected TElCMSContentReference FContentReference;
    protected TElCMSCommitmentTypeIndication FCommitmentTypeIndication;
    protected TElCMSSignerLocation FSignerLocation;
    protected TElCMSCertificateRefs FCertificateRefs;
    protected TElCustomCertStorage FCertificateValues;
    protected TElCMSRevocationRefs FRevocationRefs;
    protected ArrayList FCountersignatures;
    protected ArrayList FTimestamps;
    protected ArrayList FContentTimestamps;
    protected ArrayList FValidationTimestamps;
    protected TElPKCS7Attributes FCustomSignedAttributes;
    protected TElPKCS7Attributes FCustomUnsignedAttributes;
    protected TElCMSRevocationValues FRevocationValues;
    protected TElCMSSignerAttributes FSignerAttributes;
    protected boolean FUsePSS;
    protected boolean FUseCachedDigests;
    protected int FFingerprintAlgorithm;
    protected TElCustomCertStorage FInternalCertStorage;
    protected TElCustomCertStorage FInternalTrustedCertStorage;
    protected byte[] FMessageDigest;
    protected boolean FAuthenticodeMode;
    protected boolean FLiberalMode;
    protected boolean FPreserveUnsignedAttributes;
    /**
     * Reset to casvUnknown by every constructor; assign copies the source's value.
     */
    protected TSBCMSAdvancedSignatureValidity FLastValidationResult;
    protected int FSigningOptions;
    protected TElCustomCertStorage FValCertificates;
    protected TElMemoryCRLStorage FValCRLs;
    protected ArrayList FValOCSPs;
    /**
     * Together with FValLastReason, starts as cvOk with reason 0 in every constructor.
     */
    protected TSBCertificateValidity FValLastValidity;
    protected int FValLastReason;

    static {
        fpc_init_typed_consts_helper();
    }
}
