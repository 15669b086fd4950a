package ObnoRix.PKI;

import ObnoRix.Base.ArrayList;
import ObnoRix.Base.EElCertStorageError;
import ObnoRix.Base.EElCryptoProviderError;
import ObnoRix.Base.EElECError;
import ObnoRix.Base.EElHashFunctionError;
import ObnoRix.Base.EElOIDError;
import ObnoRix.Base.EElPublicKeyCryptoError;
import ObnoRix.Base.EElSymmetricCryptoError;
import ObnoRix.Base.EElUnicodeError;
import ObnoRix.Base.SBThreading;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElCustomCRLStorage;
import ObnoRix.Base.TElCustomCertStorage;
import ObnoRix.Base.TElOCSPResponse;
import ObnoRix.Base.TElX509Certificate;
import ObnoRix.Base.TElX509CertificateValidator;
import ObnoRix.Base.TSBCMSAdvancedSignatureValidity;
import ObnoRix.Base.TSBCertificateValidity;

import java.util.Date;
import java.util.EnumSet;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElCAdESSignatureProcessor extends TObject {
    /**
     * Starts empty and is filled only by checkDefaultAttributes in this class.
     */
    protected EnumSet<TSBCAdESCompatibilityError> FCompatibilityErrors = EnumSet.noneOf(TSBCAdESCompatibilityError.class);
    protected TSBCAdESCertValidatorPreparedEvent FOnCertValidatorPrepared = new TSBCAdESCertValidatorPreparedEvent();
    protected TSBCAdESCertValidatorFinishedEvent FOnCertValidatorFinished = new TSBCAdESCertValidatorFinishedEvent();
    protected TSBCAdESBeforeSignEvent FOnBeforeSign = new TSBCAdESBeforeSignEvent();
    protected TSBCAdESBeforeAddTimestampEvent FOnBeforeAddTimestamp = new TSBCAdESBeforeAddTimestampEvent();
    protected TSBCAdESBeforeAddValidationTimestampEvent FOnBeforeAddValidationTimestamp = new TSBCAdESBeforeAddValidationTimestampEvent();
    protected TElCMSSignature FSignature;
    protected boolean FForceSigningCertificateV2;
    protected boolean FForceCompleteChainValidation;
    protected Date FValidationMoment;
    protected boolean FIgnoreChainValidationErrors;
    protected TElCAdESRevocationInfo FCustomRevocationInfo;
    protected boolean FDeepTimestampValidation;
    protected boolean FDeepCountersignatureValidation;
    protected TSBCMSAdvancedSignatureValidity FLastValidationResult;
    protected TElCustomCertStorage FTrustedCertificates;
    protected boolean FPerformRevocationCheck;
    protected boolean FOfflineMode;
    protected boolean FAllowPartialValidationInfo;
    protected boolean FSkipValidationTimestampedSignatures;

    // Grace period in seconds
    protected int FGracePeriod;
    protected boolean FReportInvalidTimestamps;
    protected boolean FAddReferenceToSigningCert;
    protected boolean FAddReferencesToIrrevocableCerts;
    protected boolean FAddReferencesToAllUsedCertsAndRevInfo;
    protected boolean FUseArchivalTimestampV3;
    protected TElATSHashIndexProcessor FCurrATSHashIndexProcessor;

    // Returns true if the default attributes (content type, message digest, signing certificate attribute) are
    // present. Otherwise returns false and adds the corresponding errors to the compatibility errors set
    protected final boolean checkDefaultAttributes() {
        int fallback = 0;
        boolean result = true;
        byte[] contentType = FSignature.getContentType();
        // A null content type counts the same as an empty one.
        if ((contentType != null ? contentType.length : 0) == 0) {
            // The updated set is copied back into FCompatibilityErrors. Errors build up across
            // calls, because nothing here clears the set.
            EnumSet<TSBCAdESCompatibilityError> set = FCompatibilityErrors.clone();
            set.addAll(EnumSet.of(TSBCAdESCompatibilityError.cerrNoContentType));
            system.fpc_enumset_copy(set, FCompatibilityErrors);
            result = false;
        }
        // Every check runs even after a failure, so all missing attributes are reported, not only
        // the first.
        byte[] messageDigest = FSignature.getMessageDigest();
        if ((messageDigest != null ? messageDigest.length : fallback) == 0) {
            EnumSet<TSBCAdESCompatibilityError> set = FCompatibilityErrors.clone();
            set.addAll(EnumSet.of(TSBCAdESCompatibilityError.cerrNoMessageDigest));
            system.fpc_enumset_copy(set, FCompatibilityErrors);
            result = false;
        }
        // The signing certificate attribute must be both included and signed; either one missing
        // counts as an error.
        if (!FSignature.getSigningCertificate().getIncluded() || !(FSignature.getSigningCertificate().getSigned())) {
            EnumSet<TSBCAdESCompatibilityError> set = FCompatibilityErrors.clone();
            set.addAll(EnumSet.of(TSBCAdESCompatibilityError.cerrNoSigningCertificate));
            system.fpc_enumset_copy(set, FCompatibilityErrors);
            result = false;
        }
        return result;
    }

    protected final void doCertValidatorPrepared(TElX509CertificateValidator[] CertValidator, TElX509Certificate Cert,
                                                 boolean[] ReleaseObject) {
        Object[] ss;
        // By default the caller owns the validator and must release it.
        ReleaseObject[0] = true;
        TElX509CertificateValidator CV = CertValidator[0];
        // The handler runs only when one is assigned. It may hand back the same validator or a
        // different one.
        if (((TSBCAdESCertValidatorPreparedEvent) FOnCertValidatorPrepared).method.code != null) {
            CV = ((TSBCAdESCertValidatorPreparedEvent) FOnCertValidatorPrepared).invoke(this, CV, Cert);
            // A different validator replaces ours: the one passed in is freed, the caller receives
            // the handler's instance, and ReleaseObject becomes false so the caller does not free
            // an object it does not own. If the handler returns the same instance, ReleaseObject
            // stays true.
            if (CertValidator[0] != CV) {
                // The handler supplied its own validator: free ours and do not release the new one
                ss = new Object[] {CertValidator[0]};
                SBUtils.freeAndNil(ss);
                CertValidator[0] = (TElX509CertificateValidator) ss[0];
                CertValidator[0] = CV;
                ReleaseObject[0] = false;
            }

        }

    }

    protected final void doCertValidatorFinished(TElX509CertificateValidator CertValidator, TElX509Certificate Cert,
                                                 TSBCertificateValidity Validity, int Reason) {
        if (((TSBCAdESCertValidatorFinishedEvent) FOnCertValidatorFinished).method.code != null) {
            ((TSBCAdESCertValidatorFinishedEvent) FOnCertValidatorFinished)
                    .invoke(this, CertValidator, Cert, Validity, Reason);
        }

    }

    // Returns the claimed signing time, or an empty DateTime value if there is no signature
    public final Date getClaimedSigningTime() {
        Date result;
        // With no signature an empty DateTime value is returned instead of throwing.
        if (FSignature == null) {
            result = SBUtils.emptyDateTime();
        } else {
            result = FSignature.getSigningTime();
        }
        return result;
    }

    // Returns the earliest time among the valid signature timestamps, or an empty DateTime value if there is none
    public final Date getCertifiedSigningTime() throws EElCertStorageError, EElCryptoProviderError, EElECError,
            EElHashFunctionError, EElOIDError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElCMSError,
            EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException {
        Date result;
        int i;
        int last;
        result = SBUtils.emptyDateTime();
        if (FSignature == null) {
            return result;
        }
        last = FSignature.getTimestampCount() - 1;
        i = 0;
        // This covers indexes 0 to last. With no timestamps the body never runs and the empty
        // value is returned.
        if ((last >= i)) {
            i--;
            do {
                i++;
                // The first valid timestamp sets the result, and a later one replaces it only if
                // it is earlier, so the earliest valid time wins. For valid times 10:05, 10:00 and
                // 10:10, the result is 10:00. Because of short-circuit evaluation, validate() runs
                // only for timestamps that would change the result.
                if ((SBUtils.dateTimeEquals(result, SBUtils.emptyDateTime())
                        || SBUtils.dateTimeCompare(result, FSignature.getTimestamp(i).getInfo().getTime()) > 0)
                        && FSignature.getTimestamp(i).validate()) {
                    result = FSignature.getTimestamp(i).getInfo().getTime();
                }

            } while (last > i);
        }

        return result;
    }

    // Returns the latest time among the valid archival validation timestamps, or an empty DateTime value if there is none
    public final Date getLastArchivalTime() throws EElCertStorageError, EElCryptoProviderError, EElECError,
            EElHashFunctionError, EElOIDError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElCMSError,
            EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException {
        Date result;
        int i;
        int last;
        result = SBUtils.emptyDateTime();
        if (FSignature == null) {
            return result;
        }
        last = FSignature.getValidationTimestampCount() - 1;
        i = 0;
        if ((last >= i)) {
            i--;
            do {
                i++;
                // Only validation timestamps whose type ordinal is 4 or 5 are considered. The
                // result is replaced whenever the stored time compares lower than the candidate,
                // so the latest valid one is kept. Here there is no separate test for the empty
                // value.
                if ((FSignature.getValidationTimestamp(i).getTimestampType().fpcOrdinal() == 4
                        || FSignature.getValidationTimestamp(i).getTimestampType().fpcOrdinal() == 5)
                        && SBUtils.dateTimeCompare(result, FSignature.getValidationTimestamp(i).getInfo().getTime()) < 0
                        && FSignature.getValidationTimestamp(i).validate()) {
                    result = FSignature.getValidationTimestamp(i).getInfo().getTime();
                }

            } while (last > i);
        }

        return result;
    }

    /**
     * Returns the earliest time among the valid validation timestamps of the types selected below,
     * or an empty DateTime value if there is none or there is no signature.
     */
    public final Date getCertifiedValidationTime() throws EElCertStorageError, EElCryptoProviderError, EElECError,
            EElHashFunctionError, EElOIDError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElCMSError,
            EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException {
        Date result;
        int i;
        int last;
        result = SBUtils.emptyDateTime();
        if (FSignature == null) {
            return result;
        }
        last = FSignature.getValidationTimestampCount() - 1;
        i = 0;
        if ((last >= i)) {
            i--;
            do {
                i++;
                // Only validation timestamps whose type ordinal is 1 or 2 are considered. As in
                // getCertifiedSigningTime, the earliest valid time is kept, and validate() runs
                // only for candidates that would change the result.
                if ((FSignature.getValidationTimestamp(i).getTimestampType().fpcOrdinal() == 1
                        || FSignature.getValidationTimestamp(i).getTimestampType().fpcOrdinal() == 2)
                        && (SBUtils.dateTimeEquals(result, SBUtils.emptyDateTime())
                        || SBUtils.dateTimeCompare(result, FSignature.getValidationTimestamp(i).getInfo().getTime()) > 0)
                        && FSignature.getValidationTimestamp(i).validate()) {
                    result = FSignature.getValidationTimestamp(i).getInfo().getTime();
                }

            } while (last > i);
        }

        return result;
    }

    // Blocks the current thread for the GracePeriod time (in seconds)
    protected final void allowGracePeriod() {
        if (FGracePeriod != 0) {
            // Seconds are converted to milliseconds, so a grace period of 30 sleeps for 30000 ms.
            // Zero returns at once.
            SBThreading.sleep(FGracePeriod * 1000);
        }

    }

    // Removes the validation info which is not present in the current archive timestamp hash index
    protected final void filterValidationInfo(TElCustomCertStorage Certificates, TElCustomCRLStorage CRLs, ArrayList OCSPs) {
        int i;

        // Without a current hash index processor, nothing is removed and all three collections are
        // left as they are. Each collection may be null independently, and a null one is skipped.
        if (FCurrATSHashIndexProcessor != null) {
            i = 0;
            if (Certificates != null) {
                // Advance the index only when the item is kept, because removing an item shifts
                // the later ones down by one. With A, B, C where A and B are absent, A is removed
                // at 0, then B is removed at 0, and C is then checked at 0; moving on after a
                // removal would skip B.
                while (Certificates.getCount() > i) {
                    if (!FCurrATSHashIndexProcessor.certPresent(Certificates.getCertificate(i))) {
                        Certificates.remove(i);
                    } else
                    {
                        i++;
                    }

                }

            }
            if (CRLs != null) {
                i = 0;
                while (CRLs.getCount() > i) {
                    if (!FCurrATSHashIndexProcessor.crlPresent(CRLs.getCRL(i))) {
                        CRLs.remove(i);
                    } else
                    {
                        i++;
                    }

                }

            }
            if (OCSPs != null) {
                i = 0;
                while (OCSPs.getCount() > i) {
                    // Every item of OCSPs is cast to TElOCSPResponse, so the list must hold only
                    // OCSP responses.
                    if (!FCurrATSHashIndexProcessor.ocspResponsePresent((TElOCSPResponse) OCSPs.getItem(i))) {
                        OCSPs.removeAt(i);
                    } else
                    {
                        i++;
                    }

                }

            }
        }

    }

    public static void fpc_init_typed_consts_helper() {
    }

    public boolean getAddReferenceToSigningCert() {
        return FAddReferenceToSigningCert;
    }

    public boolean getAddReferencesToAllUsedCertsAndRevInfo() {
        return FAddReferencesToAllUsedCertsAndRevInfo;
    }

    public boolean getAddReferencesToIrrevocableCerts() {
        return FAddReferencesToIrrevocableCerts;
    }

    public boolean getAllowPartialValidationInfo() {
        return FAllowPartialValidationInfo;
    }

    // Returns a copy of the collected compatibility errors
    public EnumSet getCompatibilityErrors() {
        EnumSet<TSBCAdESCompatibilityError> result;
        result = EnumSet.noneOf(TSBCAdESCompatibilityError.class);
        // The caller gets a separate set, so changing it does not affect the errors stored here.
        system.fpc_enumset_copy(FCompatibilityErrors, result);
        return result;
    }

    public TElCAdESRevocationInfo getCustomRevocationInfo() {
        return FCustomRevocationInfo;
    }

    public boolean getDeepCountersignatureValidation() {
        return FDeepCountersignatureValidation;
    }

    public boolean getDeepTimestampValidation() {
        return FDeepTimestampValidation;
    }

    public boolean getForceCompleteChainValidation() {
        return FForceCompleteChainValidation;
    }

    public boolean getForceSigningCertificateV2() {
        return FForceSigningCertificateV2;
    }

    // Grace period in seconds
    public int getGracePeriod() {
        return FGracePeriod;
    }

    public boolean getIgnoreChainValidationErrors() {
        return FIgnoreChainValidationErrors;
    }

    public TSBCMSAdvancedSignatureValidity getLastValidationResult() {
        TSBCMSAdvancedSignatureValidity casvValid;
        casvValid = TSBCMSAdvancedSignatureValidity.casvValid;
        return FLastValidationResult;
    }

    public boolean getOfflineMode() {
        return FOfflineMode;
    }

    public TSBCAdESBeforeAddTimestampEvent getOnBeforeAddTimestamp() {
        TSBCAdESBeforeAddTimestampEvent result;
        result = new TSBCAdESBeforeAddTimestampEvent();
        // Event getters return deep copies, so changing the returned object does not alter the
        // stored handler.
        FOnBeforeAddTimestamp.fpcDeepCopy(result);
        return result;
    }

    public TSBCAdESBeforeAddValidationTimestampEvent getOnBeforeAddValidationTimestamp() {
        TSBCAdESBeforeAddValidationTimestampEvent result;
        result = new TSBCAdESBeforeAddValidationTimestampEvent();
        FOnBeforeAddValidationTimestamp.fpcDeepCopy(result);
        return result;
    }

    public TSBCAdESBeforeSignEvent getOnBeforeSign() {
        TSBCAdESBeforeSignEvent result;
        result = new TSBCAdESBeforeSignEvent();
        FOnBeforeSign.fpcDeepCopy(result);
        return result;
    }

    public TSBCAdESCertValidatorFinishedEvent getOnCertValidatorFinished() {
        TSBCAdESCertValidatorFinishedEvent result;
        result = new TSBCAdESCertValidatorFinishedEvent();
        FOnCertValidatorFinished.fpcDeepCopy(result);
        return result;
    }

    public TSBCAdESCertValidatorPreparedEvent getOnCertValidatorPrepared() {
        TSBCAdESCertValidatorPreparedEvent result;
        result = new TSBCAdESCertValidatorPreparedEvent();
        FOnCertValidatorPrepared.fpcDeepCopy(result);
        return result;
    }

    public boolean getPerformRevocationCheck() {
        return FPerformRevocationCheck;
    }

    public boolean getReportInvalidTimestamps() {
        return FReportInvalidTimestamps;
    }

    // The signature object being processed
    public TElCMSSignature getSignature() {
        return FSignature;
    }

    public boolean getSkipValidationTimestampedSignatures() {
        return FSkipValidationTimestampedSignatures;
    }

    public TElCustomCertStorage getTrustedCertificates() {
        return FTrustedCertificates;
    }

    public boolean getUseArchivalTimestampV3() {
        return FUseArchivalTimestampV3;
    }

    public Date getValidationMoment() {
        return FValidationMoment;
    }

    public void setAddReferenceToSigningCert(boolean value) {
        FAddReferenceToSigningCert = value;
    }

    public void setAddReferencesToAllUsedCertsAndRevInfo(boolean value) {
        FAddReferencesToAllUsedCertsAndRevInfo = value;
    }

    public void setAddReferencesToIrrevocableCerts(boolean value) {
        FAddReferencesToIrrevocableCerts = value;
    }

    public void setAllowPartialValidationInfo(boolean value) {
        FAllowPartialValidationInfo = value;
    }

    public void setDeepCountersignatureValidation(boolean value) {
        FDeepCountersignatureValidation = value;
    }

    public void setDeepTimestampValidation(boolean value) {
        FDeepTimestampValidation = value;
    }

    public void setForceCompleteChainValidation(boolean value) {
        FForceCompleteChainValidation = value;
    }

    public void setForceSigningCertificateV2(boolean value) {
        FForceSigningCertificateV2 = value;
    }

    // Grace period in seconds
    public void setGracePeriod(int value) {
        FGracePeriod = value;
    }

    public void setIgnoreChainValidationErrors(boolean value) {
        FIgnoreChainValidationErrors = value;
    }

    public void setOfflineMode(boolean value) {
        FOfflineMode = value;
    }

    public void setOnBeforeAddTimestamp(TSBCAdESBeforeAddTimestampEvent value) {
        // The value is deep-copied into the existing field object, so the field instance is never
        // replaced. A null value throws NullPointerException.
        value.fpcDeepCopy(FOnBeforeAddTimestamp);
    }

    public void setOnBeforeAddValidationTimestamp(TSBCAdESBeforeAddValidationTimestampEvent value) {
        value.fpcDeepCopy(FOnBeforeAddValidationTimestamp);
    }

    public void setOnBeforeSign(TSBCAdESBeforeSignEvent value) {
        value.fpcDeepCopy(FOnBeforeSign);
    }

    public void setOnCertValidatorFinished(TSBCAdESCertValidatorFinishedEvent value) {
        value.fpcDeepCopy(FOnCertValidatorFinished);
    }

    public void setOnCertValidatorPrepared(TSBCAdESCertValidatorPreparedEvent value) {
        value.fpcDeepCopy(FOnCertValidatorPrepared);
    }

    public void setPerformRevocationCheck(boolean value) {
        FPerformRevocationCheck = value;
    }

    public void setReportInvalidTimestamps(boolean value) {
        FReportInvalidTimestamps = value;
    }

    public void setSkipValidationTimestampedSignatures(boolean value) {
        FSkipValidationTimestampedSignatures = value;
    }

    public void setTrustedCertificates(TElCustomCertStorage value) {
        // Only the reference is stored; later changes to the storage are seen here.
        FTrustedCertificates = value;
    }

    public void setUseArchivalTimestampV3(boolean value) {
        FUseArchivalTimestampV3 = value;
    }

    public void setValidationMoment(Date value) {
        FValidationMoment = value;
    }

    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
