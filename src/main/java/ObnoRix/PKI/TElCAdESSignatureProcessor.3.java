package ObnoRix.PKI;

import ObnoRix.Base.ArrayList;
import ObnoRix.Base.EElBuiltInCryptoProviderError;
import ObnoRix.Base.EElCertStorageError;
import ObnoRix.Base.EElCertificateError;
import ObnoRix.Base.EElCryptoProviderError;
import ObnoRix.Base.EElCryptoProviderManagerError;
import ObnoRix.Base.EElDCMessageError;
import ObnoRix.Base.EElECError;
import ObnoRix.Base.EElHashFunctionError;
import ObnoRix.Base.EElJCECryptoProviderError;
import ObnoRix.Base.EElOIDError;
import ObnoRix.Base.EElPublicKeyCryptoError;
import ObnoRix.Base.EElSymmetricCryptoError;
import ObnoRix.Base.EElUnicodeError;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElCertificateLookup;
import ObnoRix.Base.TElCertificateRevocationList;
import ObnoRix.Base.TElCustomCertStorage;
import ObnoRix.Base.TElMemoryCRLStorage;
import ObnoRix.Base.TElMemoryCertStorage;
import ObnoRix.Base.TElOCSPResponse;
import ObnoRix.Base.TElX509Certificate;
import ObnoRix.Base.TElX509CertificateValidator;
import ObnoRix.Base.TElX509CertificateValidatorResult;
import ObnoRix.Base.TSBAfterCRLUseEvent;
import ObnoRix.Base.TSBAfterOCSPResponseUseEvent;
import ObnoRix.Base.TSBCertificateValidity;

import java.util.Date;

import org.freepascal.rtl.TObject;

public class TElCAdESSignatureProcessor extends TObject {
    protected TSBCAdESBeforeSignEvent FOnBeforeSign = new TSBCAdESBeforeSignEvent();
    protected TElCMSSignature FSignature;
    protected boolean FForceSigningCertificateV2;
    protected boolean FForceCompleteChainValidation;
    protected Date FValidationMoment;
    protected boolean FIgnoreChainValidationErrors;
    protected TElCAdESRevocationInfo FCustomRevocationInfo;
    protected TElCustomCertStorage FTrustedCertificates;
    protected boolean FPerformRevocationCheck;
    protected boolean FOfflineMode;

    /**
     * Validates Cert's chain from the validation data gathered below. Every certificate, CRL and
     * OCSP response the validator used is then merged into RevInfo without duplicates. The result
     * starts at asvIncomplete and is upgraded only from the final Validity.
     */
    protected final TSBCAdESSignatureValidity collectSingleRevocationInfo(TElSignedCMSMessage CMS, 
            TElX509Certificate Cert, TElCAdESRevocationInfo RevInfo) throws EElCertificateError, EElUnicodeError, EElCAdESSignatureProcessorError, ClassNotFoundException {
        try {
            TSBCAdESSignatureValidity asvValid = TSBCAdESSignatureValidity.asvValid;
            TSBCertificateValidity cvOk = TSBCertificateValidity.cvOk;
            if (FSignature == null) {
                throw new EElCAdESSignatureProcessorError("No signature object found");
            }
            TSBCAdESSignatureValidity result = TSBCAdESSignatureValidity.asvIncomplete;
            TSBCertificateValidity Validity = TSBCertificateValidity.cvChainUnvalidated;
            int Reason = 0;
            boolean ReleaseObj = true;

            TElX509CertificateValidator CertValidator = new TElX509CertificateValidator();
            TElMemoryCertStorage KnownCerts = new TElMemoryCertStorage();
            TElMemoryCRLStorage KnownCrls = new TElMemoryCRLStorage();
            ArrayList KnownOcsps = new ArrayList();

            try {
                CertValidator.setCheckCRL(FPerformRevocationCheck);
                CertValidator.setCheckOCSP(FPerformRevocationCheck);
                CertValidator.setOfflineMode(FOfflineMode);
                if (FIgnoreChainValidationErrors) {
                    CertValidator.setMandatoryCRLCheck(false);
                    CertValidator.setMandatoryOCSPCheck(false);
                    CertValidator.setMandatoryRevocationCheck(false);
                    CertValidator.setCheckValidityPeriodForTrusted(false);
                    CertValidator.setIgnoreCAKeyUsage(true);
                    CertValidator.setValidateInvalidCertificates(true);
                    CertValidator.setForceCompleteChainValidationForTrusted(false);
                    CertValidator.setImplicitlyTrustSelfSignedCertificates(true);
                }
                // Known elements, custom revocation info and trusted certificates are all added
                // only when CMS is given. With a null CMS, the validator starts with none of them.
                if (CMS != null) {
                    CMS.extractAllValidationElements(KnownCerts, KnownCrls, KnownOcsps);
                    filterValidationInfo(KnownCerts, KnownCrls, KnownOcsps);
                    // Only what survives filterValidationInfo is passed on from the message. It is
                    // added first, then RevInfo, then the custom revocation info.
                    CertValidator.addKnownCertificates(KnownCerts);
                    CertValidator.addKnownCRLs(KnownCrls);
                    for (int I = 0, stop1 = KnownOcsps.getCount()-1; I <= stop1; ++I) {
                        CertValidator.addKnownOCSPResponses((TElOCSPResponse) KnownOcsps.getItem(I));
                    }
                    if (RevInfo != null) {
                        CertValidator.addKnownCertificates(RevInfo.getCertificates());
                        CertValidator.addKnownCRLs(RevInfo.getCRLs());
                        for (int I = 0, stop2 = RevInfo.getOCSPResponseCount()-1; I <= stop2; ++I) {
                            CertValidator.addKnownOCSPResponses(RevInfo.getOCSPResponse(I));
                        }
                    }
                    CertValidator.addKnownCertificates(FCustomRevocationInfo.getCertificates());
                    CertValidator.addKnownCRLs(FCustomRevocationInfo.getCRLs());
                    for (int I = 0, stop3 = FCustomRevocationInfo.getOCSPResponseCount()-1; I <= stop3; ++I) {
                        CertValidator.addKnownOCSPResponses(FCustomRevocationInfo.getOCSPResponse(I));
                    }
                    if (FTrustedCertificates != null) {
                        CertValidator.addTrustedCertificates(FTrustedCertificates);
                    }
                }
                // The handler may replace the validator and decide whether it is released here
                final TElX509CertificateValidator[] helpVarCertValidator = {CertValidator};
                final boolean[] helpVarReleaseObj = {ReleaseObj};
                doCertValidatorPrepared(helpVarCertValidator, Cert, helpVarReleaseObj);
                CertValidator = helpVarCertValidator[0];
                ReleaseObj = helpVarReleaseObj[0];
                // These handlers are attached after the prepared handler runs, so they are also
                // set on a validator that the handler substituted.
                CertValidator.setOnAfterCRLUse(new TSBAfterCRLUseEvent(this, "handleCertValidatorAfterCRLUse", new Class<?>[] {TObject.class, TElX509Certificate.class, TElX509Certificate.class, TElCertificateRevocationList.class}));
                CertValidator.setOnAfterOCSPResponseUse(new TSBAfterOCSPResponseUseEvent(this, "handleCertValidatorAfterOCSPResponseUse", new Class<?>[] {TObject.class, TElX509Certificate.class, TElX509Certificate.class, TElOCSPResponse.class}));
                // Validation errors are only propagated when they are not to be ignored
                try {
                    // An empty FValidationMoment means the check is made at the current UTC time.
                    final Date VM = (!SBUtils.dateTimeEquals(FValidationMoment, SBUtils.emptyDateTime())) ? FValidationMoment : SBUtils.utcNow();
                    TElX509CertificateValidatorResult Params = new TElX509CertificateValidatorResult();
                    try {
                        CertValidator.validate(Cert, null, FForceCompleteChainValidation,
                                false, VM, Params);
                        Validity = Params.Validity;
                        Reason = Params.Reason;
                    } finally {
                        // Params is freed even if validate throws, before the outer catch decides
                        // whether to rethrow.
                        Object[] paramsHolder = {Params};
                        SBUtils.freeAndNil(paramsHolder);
                    }
                } catch (Throwable E) {
                    if (!FIgnoreChainValidationErrors) {
                        throw E;
                    }
                }
                // Only validity ordinal 0 gives asvValid. Ordinal 2 gives asvInvalid unless Reason
                // is 32. Every other outcome, including 2 with Reason 32, leaves the result at
                // asvIncomplete.
                if (Validity.fpcOrdinal() == 0) { // cvOk
                    result = TSBCAdESSignatureValidity.asvValid;
                }
                else if (Validity.fpcOrdinal() == 2) {
                    if (Reason != 32) {
                        result = TSBCAdESSignatureValidity.asvInvalid;
                    }
                }
                // A certificate is appended only if indexOf does not find it already in RevInfo,
                // so repeated calls do not duplicate entries.
                for (int I = 0, stop4 = CertValidator.getUsedCertificates().getCount()-1; I <= stop4; ++I) {
                    if (RevInfo.getCertificates().indexOf(CertValidator.getUsedCertificates().getCertificate(I)) < 0) {
                        RevInfo.getCertificates().add(CertValidator.getUsedCertificates().getCertificate(I), false);
                    }
                }
                for (int I = 0, stop5 = CertValidator.getUsedCRLs().getCount()-1; I <= stop5; ++I) {
                    boolean Found = false;
                    for (int J = 0, stop6 = RevInfo.getCRLs().getCount()-1; J <= stop6; ++J) {
                        // CRLs are deduplicated by sameCRL rather than by identity, so an equal
                        // CRL from another source is not added twice.
                        if (RevInfo.getCRLs().getCRL(J).sameCRL(CertValidator.getUsedCRLs().getCRL(I), true)) {
                            Found = true;
                            break;
                        }
                    }
                    if (!Found) {
                        RevInfo.getCRLs().add(CertValidator.getUsedCRLs().getCRL(I));
                    }
                }
                for (int I = 0, stop7 = CertValidator.getUsedOCSPResponses().getCount()-1; I <= stop7; ++I) {
                    boolean Found = false;
                    for (int J = 0, stop8 = RevInfo.getOCSPResponseCount()-1; J <= stop8; ++J) {
                        // OCSP responses are compared with equalsTo against every response already
                        // in RevInfo before one is added.
                        if (((TElOCSPResponse) CertValidator.getUsedOCSPResponses().getItem(I)).equalsTo(RevInfo.getOCSPResponse(J))) {
                            Found = true;
                            break;
                        }
                    }
                    if (!Found) {
                        RevInfo.addOCSPResponse((TElOCSPResponse) CertValidator.getUsedOCSPResponses().getItem(I));
                    }
                }
            } finally {
                Object[] knownCertsHolder = {KnownCerts};
                SBUtils.freeAndNil(knownCertsHolder);
                Object[] knownCrlsHolder = {KnownCrls};
                SBUtils.freeAndNil(knownCrlsHolder);
                Object[] knownOcspsHolder = {KnownOcsps};
                SBUtils.freeAndNil(knownOcspsHolder);
                // Runs in the finally block even when validation throws, and runs before the
                // validator may be freed. The handler therefore always sees a live validator and
                // the Validity and Reason reached so far.
                doCertValidatorFinished(CertValidator, Cert, Validity, Reason);
                // The validator is freed only while ReleaseObj is still true. A prepared handler
                // that clears it keeps ownership of the validator.
                if (ReleaseObj) {
                    Object[] validatorHolder = {CertValidator};
                    SBUtils.freeAndNil(validatorHolder);
                }
            }
            return result;
        } catch (Throwable Thrown) {
            throw rethrow$(Thrown);
        }
    }

    /**
     * The check always runs in offline mode and restores the previous mode afterwards, even on
     * failure. It passes false for both insert flags, so nothing is added to the signature.
     */
    protected final boolean checkCompletenessOfValidationInfo(boolean CheckRefs, 
            boolean CheckValues, boolean InsertRefs, boolean InsertValues, boolean BaselineProfileMode) {
        boolean result = false;
        try {
            boolean OldOfflineMode = getOfflineMode();
            try {
                setOfflineMode(true);
                // Only an ordinal-0 result from the full chain validation counts as complete.
                result = performCompleteChainValidation(false, false, BaselineProfileMode).fpcOrdinal() == 0;
            } finally {
                setOfflineMode(OldOfflineMode);
            }
        } catch (Throwable e) {
        }
        return result;
    }

    /**
     * Finds the signer's certificate in Certs by issuer and serial number or by subject key
     * identifier, depending on the signer's issuer type. Returns null when nothing matches.
     */
    protected final TElX509Certificate getSigningCertificate(TElCMSSignature Sig, 
            TElCustomCertStorage Certs) {
        TElX509Certificate result = null;
        TElCertificateLookup Lookup = new TElCertificateLookup(null);
        try {
            if (Sig.getSigner().getIssuerType().fpcOrdinal() == 0) {
                // issuer and serial number
                Lookup.setCriteria(1025);
                Lookup.getIssuerRDN().assign(Sig.getSigner().getIssuer());
                // The serial number is cloned so that the lookup does not share the signer's
                // array.
                Lookup.setSerialNumber(SBUtils.cloneArray(Sig.getSigner().getSerialNumber()));
            } else if (Sig.getSigner().getIssuerType().fpcOrdinal() == 1) {
                // subject key identifier
                Lookup.setCriteria(128);
                Lookup.setSubjectKeyIdentifier(SBUtils.cloneArray(Sig.getSigner().getSubjectKeyIdentifier()));
            }
            
            Lookup.setOptions((short) 3);
            final int Index = Certs.findFirst(Lookup);
            if (Index >= 0) {
                result = Certs.getCertificate(Index);
            }
        } finally {
            Object[] lookupHolder = {Lookup};
            SBUtils.freeAndNil(lookupHolder);
        }
        return result;
    }

    /**
     * Resets the signing options to a fixed base set. It then adds message digests, certificates
     * in attributes and the signing time, which is stamped with the current UTC time.
     */
    protected final void prepareDefaultAttributes(byte[] ContentType) throws EElCAdESSignatureProcessorError {
        if (FSignature == null) {
            throw new EElCAdESSignatureProcessorError("No signature object found");
        }
        final boolean ImzagerMIMCompatibility = (FSignature.getSigningOptions() & SBCMS.csoImzagerMIMCompatibility) ==
                SBCMS.csoImzagerMIMCompatibility;
        FSignature.setSigningOptions(SBCMS.csoIncludeCertToMessage |
                SBCMS.csoUseGeneralizedTimeFormat |
                SBCMS.csoInsertContentType |
                SBCMS.csoAnnexKArchiveTimestampV2Mode);
        if (ImzagerMIMCompatibility) {
            FSignature.setSigningOptions(FSignature.getSigningOptions() |
                    SBCMS.csoImzagerMIMCompatibility);
        }
        FSignature.setSigningOptions(FSignature.getSigningOptions() |
                SBCMS.csoInsertMessageDigests);
        FSignature.setContentType(SBUtils.cloneArray(ContentType));
        FSignature.setSigningOptions(FSignature.getSigningOptions() |
                SBCMS.csoIncludeCertToAttributes);
        FSignature.setSigningOptions(FSignature.getSigningOptions() |
                SBCMS.csoInsertSigningTime);
        FSignature.setSigningTime(SBUtils.utcNow());
        FSignature.getSigningCertificate().setSigned(true);
        // The v2 signing-certificate option also sets a specific fingerprint algorithm.
        if (FForceSigningCertificateV2) {
            FSignature.setSigningOptions(FSignature.getSigningOptions() |
                SBCMS.csoForceSigningCertificateV2Usage);
            FSignature.setFingerprintAlgorithm(28932);
        }
    }

    /**
     * Rejects a signature in state ordinal 0. The before-sign event runs first so its handler can
     * still change FSignature or the chain.
     */
    protected final void sign(TElX509Certificate Cert, TElCustomCertStorage Chain) throws EElBuiltInCryptoProviderError, EElCryptoProviderManagerError, EElDCMessageError, EElJCECryptoProviderError, EElCAdESSignatureProcessorError, EElCMSError, EElPKCS11CryptoProviderError {
        if (FSignature == null) {
            throw new EElCAdESSignatureProcessorError("No signature object found");
        }
        if (FSignature.getState().fpcOrdinal() == 0) {
            throw new EElCAdESSignatureProcessorError("Bad signature state");
        }
        // event handler assigned
        if (((TSBCAdESBeforeSignEvent) FOnBeforeSign).method.code != null) {
            ((TSBCAdESBeforeSignEvent) FOnBeforeSign).invoke(this, FSignature, Cert, Chain);
        }
        FSignature.sign(Cert, Chain);
    }

    

    public final void updateValidationInformation(boolean UpdateRefs, boolean UpdateValues, boolean BaselineProfileMode) throws EElCertStorageError, EElCertificateError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElCAdESSignatureProcessorError, EElCMSError, EElPKCS11Error, EElPKCS11ModuleError, ClassNotFoundException, NoSuchFieldException {
        TSBCAdESSignatureValidity asvValid = TSBCAdESSignatureValidity.asvValid;
        if (FSignature == null) {
            throw new EElCAdESSignatureProcessorError("No signature object found");
        }
        // Refs and values cannot be added to X, XL or A level signatures
        if ((UpdateRefs || UpdateValues) && (isX() || isTimestampedXL() || isA())) {
            throw new EElCAdESSignatureProcessorError("Signature cannot be upgraded to the specified level");
        }
        // Incomplete validation information is an error only when chain validation errors are not
        // ignored. The validation still runs when both update flags are false.
        if (!(performCompleteChainValidation(UpdateRefs, UpdateValues, BaselineProfileMode).fpcOrdinal() == 0) && !FIgnoreChainValidationErrors) {
            throw new EElCAdESSignatureProcessorError("Collected validation information is not complete");
        }
    }

    public final void updateValidationInformation(boolean UpdateRefs, boolean UpdateValues) throws EElCertStorageError, EElCertificateError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElCAdESSignatureProcessorError, EElCMSError, EElPKCS11Error, EElPKCS11ModuleError, ClassNotFoundException, NoSuchFieldException {
        updateValidationInformation(UpdateRefs, UpdateValues, false);
    }

    public final void createBES(TElX509Certificate Cert) throws EElBuiltInCryptoProviderError, EElCryptoProviderManagerError, EElDCMessageError, EElJCECryptoProviderError, EElCAdESSignatureProcessorError, EElCMSError, EElPKCS11CryptoProviderError {
        // With no chain and an empty content type.
        createBES(Cert, null, SBUtils.emptyArray());
    }

    public final void createBES(TElX509Certificate Cert, TElCustomCertStorage Chain) throws EElBuiltInCryptoProviderError, EElCryptoProviderManagerError, EElDCMessageError, EElJCECryptoProviderError, EElCAdESSignatureProcessorError, EElCMSError, EElPKCS11CryptoProviderError {
        createBES(Cert, Chain, SBUtils.emptyArray());
    }

    public final void createBES(TElX509Certificate Cert, TElCustomCertStorage Chain, byte[] ContentType) throws EElBuiltInCryptoProviderError, EElCryptoProviderManagerError, EElDCMessageError, EElJCECryptoProviderError, EElCAdESSignatureProcessorError, EElCMSError, EElPKCS11CryptoProviderError {
        // Creation requires state ordinal 1. This is stricter than sign(), which rejects only
        // ordinal 0.
        if (FSignature.getState().fpcOrdinal() != 1) {
            throw new EElCAdESSignatureProcessorError("Bad signature state");
        }
        // Default attributes must be set before signing because they replace any options the
        // caller set earlier.
        prepareDefaultAttributes(ContentType);
        sign(Cert, Chain);
    }

    public final void createEPES(TElX509Certificate Cert, byte[] PolicyID, int PolicyHashAlg, byte[] PolicyHash) throws EElBuiltInCryptoProviderError, EElCryptoProviderManagerError, EElDCMessageError, EElJCECryptoProviderError, EElCAdESSignatureProcessorError, EElCMSError, EElPKCS11CryptoProviderError {
        createEPES(Cert, SBUtils.emptyArray(), PolicyID, PolicyHashAlg, PolicyHash);
    }

    public final void createEPES(TElX509Certificate Cert, byte[] ContentType, byte[] PolicyID, int PolicyHashAlg, byte[] PolicyHash) throws EElBuiltInCryptoProviderError, EElCryptoProviderManagerError, EElDCMessageError, EElJCECryptoProviderError, EElCAdESSignatureProcessorError, EElCMSError, EElPKCS11CryptoProviderError {
        // With no chain, empty policy strings and an empty integer list.
        createEPES(Cert, null, ContentType, PolicyID, PolicyHashAlg, PolicyHash, "", "", new int[0], "");
    }

}
