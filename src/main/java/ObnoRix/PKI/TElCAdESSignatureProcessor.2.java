package ObnoRix.PKI;

import ObnoRix.Base.ArrayList;
import ObnoRix.Base.EElCertStorageError;
import ObnoRix.Base.EElCertificateError;
import ObnoRix.Base.EElCryptoProviderError;
import ObnoRix.Base.EElECError;
import ObnoRix.Base.EElHashFunctionError;
import ObnoRix.Base.EElOIDError;
import ObnoRix.Base.EElPublicKeyCryptoError;
import ObnoRix.Base.EElSymmetricCryptoError;
import ObnoRix.Base.EElUnicodeError;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElCertificateRevocationList;
import ObnoRix.Base.TElCustomCertStorage;
import ObnoRix.Base.TElMemoryCertStorage;
import ObnoRix.Base.TElOCSPResponse;
import ObnoRix.Base.TElX509Certificate;
import ObnoRix.Base.TSBCMSSignatureValidity;

import org.freepascal.rtl.TObject;

/**
 * Validates a CAdES signature and can extend it with validation data. The two handlers at the end
 * store each CRL and OCSP response used for a certificate in FKnownCertValidations, with one entry
 * per certificate. performRecursiveSignatureValidation reads those entries to choose which
 * revocation data goes next to each certificate.
 */
public class TElCAdESSignatureProcessor extends TObject
{
	/**
	  The signature to process
	  
	*/
	protected TElCMSSignature FSignature;

	/**
	  The CMS object this signature belongs to.
	  
	*/
	protected TElSignedCMSMessage FCMS;

	/**
	  Whether the processor should ignore chain validation errors (and incomplete validations).
	  
	*/
	protected boolean FIgnoreChainValidationErrors;

	/**
	  The externally-provided revocation info collection.
	  
	*/
	protected TElCAdESRevocationInfo FCustomRevocationInfo;

	/**
	  The container for collected revocation data.
	  
	*/
	protected TElCAdESRevocationInfo FCachedRevocationInfo;

	/**
	  Determines whether the signatures of timestamps are validated recursively.
	  
	*/
	protected boolean FDeepTimestampValidation;

	/**
	  Determines whether counter-signatures must be validated.
	  
	*/
	protected boolean FDeepCountersignatureValidation;

	/**
	  List of revocation info for already validated certificates
	  
	*/
	protected ArrayList FKnownCertValidations;

	/**
	  If so, a missing revocation info for a certificate does not make the validation incomplete.
	  
	*/
	protected boolean FAllowPartialValidationInfo;

	/**
	  If so, signatures that already contain validation data are not rejected, and no validation values
are added to them.
	  
	*/
	protected boolean FSkipValidationTimestampedSignatures;

	/**
	  If so, the error will be raised if a timestamp does not match its timestamped source.
	  
	*/
	protected boolean FReportInvalidTimestamps;

	/**
	  Determines whether a reference to the signing certificate is to be added.
	  
	*/
	protected boolean FAddReferenceToSigningCert;

	/**
	  Determines whether references to irrevocable certificates are to be added.
	  
	*/
	protected boolean FAddReferencesToIrrevocableCerts;

	/**
	  Determines whether references to all used certificates and revocation information are to
be added.
	  
	*/
	protected boolean FAddReferencesToAllUsedCertsAndRevInfo;

	/**
	  Recursively validates the signature and its internal timestamps and (optionally) adds validation data to it.
	  
	*/
	protected final TSBCAdESSignatureValidity performRecursiveSignatureValidation(TElCMSSignature Signature, TElCustomCertStorage CertStorage, boolean InsertReferences, boolean InsertValues, boolean BaselineProfileMode, boolean[] SigUpdated) throws EElCertStorageError, EElCertificateError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElCAdESSignatureProcessorError, EElCMSError, EElPKCS11Error, EElPKCS11ModuleError, ClassNotFoundException, NoSuchFieldException {
            // SigUpdated[0] starts false and becomes true once refs or values are requested and
            // the chain check passed. Callers use it to decide whether the enclosing timestamp
            // must be re-encoded. CertStorage is used here only to look up the signing
            // certificate, and is then passed unchanged to every nested call.
            $SBCAdES$$_fpc_nestedvars$100 nestedVars = new $SBCAdES$$_fpc_nestedvars$100();
            TSBCAdESSignatureValidity asvValid = TSBCAdESSignatureValidity.asvValid;
            TSBCAdESSignatureValidity result = TSBCAdESSignatureValidity.asvValid;
            TSBCAdESSignatureValidity PartialResult = TSBCAdESSignatureValidity.asvValid;
            TElX509Certificate Cert = null;
            TElCAdESRevocationInfo CurrRevInfo = null;
            TElX509Certificate CurrCert = null;
            int i = 0;
            int IdxAtt = 0;
            int Idx = 0;
            boolean Found = false;
            TSBCMSSignatureValidity csvValid = TSBCMSSignatureValidity.csvValid;
            boolean InnerSigUpdated = false;
            boolean SkipRefsAndValuesAttrs = false;
            result = TSBCAdESSignatureValidity.asvValid;
            PartialResult = TSBCAdESSignatureValidity.asvValid;
            SigUpdated[0] = false;

            SkipRefsAndValuesAttrs = false;

            // A signature that already has certificate refs, revocation refs or certificate values
            // counts as already extended. So does one that has included revocation values together
            // with at least one validation timestamp. Such a signature is rejected unless
            // FSkipValidationTimestampedSignatures is set. In that case SkipRefsAndValuesAttrs
            // only masks InsertValues in the check below, so with InsertReferences set the
            // attributes are still rewritten.
            if ((Signature.getCertificateRefs().getIncluded()) || (Signature.getRevocationRefs().getIncluded()) || (Signature.getCertificateValues().getCount() > 0) || (Signature.getRevocationValues().getIncluded() && Signature.getValidationTimestampCount() > 0))
                if (!FSkipValidationTimestampedSignatures)
                    throw new EElCAdESSignatureProcessorError("Cannot modify a signature that contains validation timestamps");
                else 
                    SkipRefsAndValuesAttrs = true;

            Cert = null;
            Cert = getSigningCertificate(Signature, CertStorage);

            // The signing certificate must be resolved before the signature is checked. Without it
            // nothing else runs.
            if (Cert == null)
                throw new EElCAdESSignatureProcessorError("Signing certificate not found");

            csvValid = Signature.validate();

            // Ordinal 0 maps to valid and 1 to invalid. Any other ordinal becomes incomplete.
            switch (csvValid.fpcOrdinal()) 
            {
                case 0:
                    result = TSBCAdESSignatureValidity.asvValid;
                    break;

                case 1:
                    result = TSBCAdESSignatureValidity.asvInvalid;
                    break;

                default:
                    result = TSBCAdESSignatureValidity.asvIncomplete;
                    break;

            }

            // Revocation collection runs only if the signature check passed or chain errors are
            // ignored. Its return value replaces result, so with FIgnoreChainValidationErrors an
            // invalid signature can come out of this step as valid.
            if (result == TSBCAdESSignatureValidity.asvValid || FIgnoreChainValidationErrors)
                result = collectSingleRevocationInfo(FCMS, Cert, FCachedRevocationInfo);

            // The same gate is evaluated again, now on the result of revocation collection.
            if (result == TSBCAdESSignatureValidity.asvValid || FIgnoreChainValidationErrors)
            {
                if ((InsertReferences) || (InsertValues && !SkipRefsAndValuesAttrs))
                {
                    // This is set before any entry is written. A run that adds nothing, for
                    // example one that stops at the first certificate, still reports the signature
                    // as updated.
                    SigUpdated[0] = true;

                    // Outside baseline mode, references and values are written as attributes of
                    // this signature. In baseline mode only values are handled, and they go into
                    // the certificate, CRL and OCSP stores of the enclosing CMS (FCMS).
                    if (!BaselineProfileMode)
                    {
                        // Lists are cleared before being refilled, so processing the same
                        // signature again does not duplicate entries. Attributes that were not
                        // requested are marked as not included.
                        if (!InsertReferences)
                        {
                            Signature.getCertificateRefs().setIncluded(false);
                            Signature.getRevocationRefs().setIncluded(false);
                        }
                        else 
                        {
                            Signature.getCertificateRefs().clear();
                            Signature.getRevocationRefs().clear();

                            Signature.getCertificateRefs().setIncluded(true);
                            Signature.getRevocationRefs().setIncluded(true);
                        }

                        // Only the revocation values carry an Included flag here. Certificate
                        // values are cleared only when InsertValues is set, and left as they are
                        // otherwise.
                        if (!InsertValues)
                        {
                            Signature.getRevocationValues().setIncluded(false);
                        }
                        else 
                        {
                            Signature.getCertificateValues().clear();
                            Signature.getRevocationValues().clear();

                            Signature.getRevocationValues().setIncluded(true);
                        }

                        if (!FAddReferencesToAllUsedCertsAndRevInfo)
                        {
                            // walk the chain from the signing certificate up to its root
                            CurrCert = Cert;
                            // The walk follows issuer links inside FCachedRevocationInfo and ends
                            // at the first certificate whose issuer is not in that collection.
                            while (CurrCert != null)
                            {
                                Found = false;
                                CurrRevInfo = null;
                                // The first known validation entry that contains the current
                                // certificate supplies its revocation data.
                                for (i = 0; i <= FKnownCertValidations.getCount() - 1; i++)
                                    if (((TElCAdESRevocationInfo)FKnownCertValidations.getItem(i)).getCertificates().indexOf(CurrCert) >= 0)
                                    {
                                        CurrRevInfo = (TElCAdESRevocationInfo)FKnownCertValidations.getItem(i);
                                        Found = true;
                                        break;
                                    }

                                // A certificate with no recorded revocation data stops the walk
                                // and makes the result incomplete when all of these hold: it has
                                // either flag bit 0x1000 or 0x2000 set in its Included extensions,
                                // it is not in the trusted list, and partial info is not allowed.
                                // Entries already added for lower certificates stay in the
                                // signature.
                                if (!Found && ((CurrCert.getExtensions().getIncluded() & 0x1000) == 4096 || (CurrCert.getExtensions().getIncluded() & 0x2000) == 8192) && (getTrustedCertificates() == null || (getTrustedCertificates().indexOf(CurrCert) < 0)) && !FAllowPartialValidationInfo)
                                {
                                    result = TSBCAdESSignatureValidity.asvIncomplete;
                                    break;
                                }

                                // A certificate without recorded revocation data is referenced
                                // only when FAddReferencesToIrrevocableCerts is set.
                                if (Found || FAddReferencesToIrrevocableCerts)
                                {
                                    if (InsertReferences)
                                    {
                                        // The signing certificate gets its own certificate ref or
                                        // value only with FAddReferenceToSigningCert.
                                        if (Cert != CurrCert || FAddReferenceToSigningCert)
                                        {
                                            IdxAtt = Signature.getCertificateRefs().add();
                                            Signature.getCertificateRefs().getCertID(IdxAtt).import_(CurrCert, 28929);
                                        }

                                        // A revocation ref is added for every certificate that
                                        // reaches this point, including the signing certificate.
                                        // It stays empty when no revocation data was recorded.
                                        IdxAtt = Signature.getRevocationRefs().add();
                                        if (CurrRevInfo != null)
                                            Signature.getRevocationRefs().getRevocationRef(IdxAtt).import2(CurrRevInfo.getCRLs(), CurrRevInfo.FOCSPResponses);

                                    }

                                    if (InsertValues)
                                    {
                                        if (Cert != CurrCert || FAddReferenceToSigningCert)
                                            Signature.getCertificateValues().add(CurrCert, false);

                                        if (CurrRevInfo != null)
                                        {
                                            // CRLs and OCSP responses are copied with assign into
                                            // new entries owned by the signature's revocation
                                            // values.
                                            for (i = 0; i <= CurrRevInfo.getCRLs().getCount() - 1; i++)
                                            {
                                                IdxAtt = Signature.getRevocationValues().addCRL();
                                                Signature.getRevocationValues().getCRL(IdxAtt).assign(CurrRevInfo.getCRLs().getCRL(i));
                                            }

                                            for (i = 0; i <= CurrRevInfo.getOCSPResponseCount() - 1; i++)
                                            {
                                                IdxAtt = Signature.getRevocationValues().addOCSPResponse();
                                                Signature.getRevocationValues().getOCSPResponse(IdxAtt).assign(CurrRevInfo.getOCSPResponse(i));
                                            }

                                        }

                                    }

                                }

                                // The issuer is looked up in the cached collection. It becomes the
                                // next certificate in the walk, or null ends it.
                                Idx = FCachedRevocationInfo.getCertificates().getIssuerCertificate(CurrCert);
                                if (Idx < 0)
                                    CurrCert = null;
                                else 
                                    CurrCert = FCachedRevocationInfo.getCertificates().getCertificate(Idx);

                            }
                        }
                        else 
                        {
                            // In this mode every cached certificate is added, including the
                            // signing certificate whatever FAddReferenceToSigningCert says. No
                            // certificate here can make the result incomplete.
                            for (i = 0; i <= FCachedRevocationInfo.getCertificates().getCount() - 1; i++)
                            {
                                CurrCert = FCachedRevocationInfo.getCertificates().getCertificate(i);
                                CurrRevInfo = null;

                                for (int j = 0; j <= FKnownCertValidations.getCount() - 1; j++)
                                    if (((TElCAdESRevocationInfo)FKnownCertValidations.getItem(j)).getCertificates().indexOf(CurrCert) >= 0)
                                    {
                                        CurrRevInfo = (TElCAdESRevocationInfo)FKnownCertValidations.getItem(j);
                                        break;
                                    }

                                if (InsertReferences)
                                {
                                    IdxAtt = Signature.getCertificateRefs().add();
                                    Signature.getCertificateRefs().getCertID(IdxAtt).import_(CurrCert, 28929);

                                    IdxAtt = Signature.getRevocationRefs().add();
                                    if (CurrRevInfo != null)
                                        Signature.getRevocationRefs().getRevocationRef(IdxAtt).import2(CurrRevInfo.getCRLs(), CurrRevInfo.FOCSPResponses);

                                }

                                if (InsertValues)
                                {
                                    Signature.getCertificateValues().add(CurrCert, false);

                                    if (CurrRevInfo != null)
                                    {
                                        for (int j = 0; j <= CurrRevInfo.getCRLs().getCount() - 1; j++)
                                        {
                                            IdxAtt = Signature.getRevocationValues().addCRL();
                                            Signature.getRevocationValues().getCRL(IdxAtt).assign(CurrRevInfo.getCRLs().getCRL(j));
                                        }

                                        for (int j = 0; j <= CurrRevInfo.getOCSPResponseCount() - 1; j++)
                                        {
                                            IdxAtt = Signature.getRevocationValues().addOCSPResponse();
                                            Signature.getRevocationValues().getOCSPResponse(IdxAtt).assign(CurrRevInfo.getOCSPResponse(j));
                                        }

                                    }

                                }

                            }
                        }

                    }
                    else if (InsertValues)
                        for (i = 0; i <= FCachedRevocationInfo.getCertificates().getCount() - 1; i++)
                        {
                            CurrCert = FCachedRevocationInfo.getCertificates().getCertificate(i);
                            CurrRevInfo = null;

                            for (int j = 0; j <= FKnownCertValidations.getCount() - 1; j++)
                                if (((TElCAdESRevocationInfo)FKnownCertValidations.getItem(j)).getCertificates().indexOf(CurrCert) >= 0)
                                {
                                    CurrRevInfo = (TElCAdESRevocationInfo)FKnownCertValidations.getItem(j);
                                    break;
                                }

                            // The CMS-level stores are shared by the whole message, so each
                            // certificate, CRL and OCSP response is added only if indexOf does not
                            // already find it.
                            if (FCMS.getCertificates().indexOf(CurrCert) < 0)
                                FCMS.getCertificates().add(CurrCert, false);

                            if (CurrRevInfo != null)
                            {
                                for (int j = 0; j <= CurrRevInfo.getCRLs().getCount() - 1; j++)
                                    if (FCMS.getCRLs().indexOf(CurrRevInfo.getCRLs().getCRL(j)) < 0)
                                        FCMS.getCRLs().add(CurrRevInfo.getCRLs().getCRL(j));

                                for (int j = 0; j <= CurrRevInfo.getOCSPResponseCount() - 1; j++)
                                    if (FCMS.getOCSPResponses().indexOf(CurrRevInfo.getOCSPResponse(j)) < 0)
                                        FCMS.getOCSPResponses().add(CurrRevInfo.getOCSPResponse(j));

                            }

                        }

                }

                // Timestamps and countersignatures are visited only while the result is still
                // valid or chain errors are ignored.
                if (result == TSBCAdESSignatureValidity.asvValid || FIgnoreChainValidationErrors)
                {
                    // The nested signatures of the timestamps are validated whenever this block is
                    // entered, even when only FReportInvalidTimestamps is set.
                    if (FReportInvalidTimestamps || FDeepTimestampValidation)
                    {
                        for (i = 0; i <= Signature.getTimestampCount() - 1; i++)
                        {
                            // A timestamp that does not match its source throws even when chain
                            // errors are ignored.
                            if (FReportInvalidTimestamps && !Signature.getTimestamp(i).validate())
                            {
                                throw new EElCAdESSignatureProcessorError("Timestamp does not match the timestamped source");
                            }

                            for (int j = 0; j <= Signature.getTimestamp(i).getSignatureCount() - 1; j++)
                            {
                                // The nested call resets the flag at its start, so the value
                                // passed in has no effect.
                                boolean[] InnerSigUpdatedRef = {InnerSigUpdated};
                                PartialResult = performRecursiveSignatureValidation(Signature.getTimestamp(i).getSignature(j), CertStorage, InsertReferences, InsertValues, BaselineProfileMode, InnerSigUpdatedRef);
                                InnerSigUpdated = InnerSigUpdatedRef[0];
                                // An early return leaves the timestamps processed so far already
                                // re-encoded and the later ones untouched.
                                result = $performRecursiveSignatureValidation$472$chooseWorstValidity(nestedVars, result, PartialResult);
                                if (!(result == TSBCAdESSignatureValidity.asvValid || FIgnoreChainValidationErrors))
                                    return result;

                                // The timestamp's CMS is re-encoded so that changes to its inner
                                // signature reach the attribute that holds it.
                                if (InnerSigUpdated)
                                    Signature.getTimestamp(i).updateCMS();

                            }

                        }

                        for (i = 0; i <= Signature.getContentTimestampCount() - 1; i++)
                        {
                            if (FReportInvalidTimestamps && !Signature.getContentTimestamp(i).validate())
                            {
                                throw new EElCAdESSignatureProcessorError("Timestamp does not match the timestamped source");
                            }

                            for (int j = 0; j <= Signature.getContentTimestamp(i).getSignatureCount() - 1; j++)
                            {
                                boolean[] InnerSigUpdatedRef = {InnerSigUpdated};
                                PartialResult = performRecursiveSignatureValidation(Signature.getContentTimestamp(i).getSignature(j), CertStorage, InsertReferences, InsertValues, BaselineProfileMode, InnerSigUpdatedRef);
                                InnerSigUpdated = InnerSigUpdatedRef[0];
                                result = $performRecursiveSignatureValidation$472$chooseWorstValidity(nestedVars, result, PartialResult);
                                if (!(result == TSBCAdESSignatureValidity.asvValid || FIgnoreChainValidationErrors))
                                    return result;

                                if (InnerSigUpdated)
                                    Signature.getContentTimestamp(i).updateCMS();

                            }

                        }

                        for (i = 0; i <= Signature.getValidationTimestampCount() - 1; i++)
                        {
                            if (FReportInvalidTimestamps && !Signature.getValidationTimestamp(i).validate())
                            {
                                throw new EElCAdESSignatureProcessorError("Timestamp does not match the timestamped source");
                            }

                            for (int j = 0; j <= Signature.getValidationTimestamp(i).getSignatureCount() - 1; j++)
                            {
                                boolean[] InnerSigUpdatedRef = {InnerSigUpdated};
                                PartialResult = performRecursiveSignatureValidation(Signature.getValidationTimestamp(i).getSignature(j), CertStorage, InsertReferences, InsertValues, BaselineProfileMode, InnerSigUpdatedRef);
                                InnerSigUpdated = InnerSigUpdatedRef[0];
                                result = $performRecursiveSignatureValidation$472$chooseWorstValidity(nestedVars, result, PartialResult);
                                if (!(result == TSBCAdESSignatureValidity.asvValid || FIgnoreChainValidationErrors))
                                    return result;

                                if (InnerSigUpdated)
                                    Signature.getValidationTimestamp(i).updateCMS();

                            }

                        }

                    }

                    if (FDeepCountersignatureValidation)
                    {
                        for (i = 0; i <= Signature.getCountersignatureCount() - 1; i++)
                        {
                            boolean[] InnerSigUpdatedRef = {InnerSigUpdated};
                            PartialResult = performRecursiveSignatureValidation(Signature.getCountersignature(i), CertStorage, InsertReferences, InsertValues, BaselineProfileMode, InnerSigUpdatedRef);
                            InnerSigUpdated = InnerSigUpdatedRef[0];
                            result = $performRecursiveSignatureValidation$472$chooseWorstValidity(nestedVars, result, PartialResult);
                            if (!(result == TSBCAdESSignatureValidity.asvValid || FIgnoreChainValidationErrors))
                                return result;

                        }

                    }

                }

            }

            return result;
    }

	/**
	  Performs complete validation of the signature: with chain verification and optional validation info inclusion (or as appropriate for the given profile).
	  
	*/
	protected final TSBCAdESSignatureValidity performCompleteChainValidation(boolean InsertReferences, boolean InsertValues, boolean BaselineProfileMode) throws EElCertStorageError, EElCertificateError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElCAdESSignatureProcessorError, EElCMSError, EElPKCS11Error, EElPKCS11ModuleError, ClassNotFoundException, NoSuchFieldException {
            TSBCAdESSignatureValidity asvValid = TSBCAdESSignatureValidity.asvValid;

            TSBCAdESSignatureValidity Result = TSBCAdESSignatureValidity.asvValid;

            TElMemoryCertStorage Storage;

            boolean Dummy = false;
            asvValid = TSBCAdESSignatureValidity.asvValid;
            // This check runs before the temporary storage is created, so nothing needs freeing on
            // this path.
            if (FSignature == null)
                throw new EElCAdESSignatureProcessorError("No signature object found");

            // The temporary storage combines the certificates from the CMS with the externally
            // supplied revocation certificates. It is freed in finally, also when validation
            // throws.
            Storage = new TElMemoryCertStorage(null);
            try
            {
                FCMS.extractAllCertificates(Storage);

                // Certificates are exported before filtering, so the filter sees both sources.
                FCustomRevocationInfo.getCertificates().exportTo(Storage);
                filterValidationInfo(Storage, null, null);

                boolean[] DummyRef = {Dummy};
                // The update flag of the top-level signature is discarded, so callers learn of
                // changes only through the validity result and the signature itself.
                Result = performRecursiveSignatureValidation(FSignature, Storage, InsertReferences, InsertValues, BaselineProfileMode, DummyRef);
            }
            finally
            {
                Object[] StorageRef = {Storage};
                SBUtils.freeAndNil(StorageRef);
            }

            return Result;
    }

	/**
	  Records a CRL used for the validation of a certificate.
	  
	*/
	protected final void handleCertValidatorAfterCRLUse(TObject Sender, TElX509Certificate Certificate, TElX509Certificate CACertificate, TElCertificateRevocationList CRL)
	{
            boolean Found = false;

            TElCAdESRevocationInfo RevInfo = null;

            int i = 0;

            Found = false;

            // Entries are matched by containing the certificate, and the first match wins. A CRL
            // is added to that entry only if indexOf does not already find it.
            for (i = 0; i <= FKnownCertValidations.getCount() - 1; i++)
                if (((TElCAdESRevocationInfo)FKnownCertValidations.getItem(i)).getCertificates().indexOf(Certificate) >= 0)
                {

                    if (((TElCAdESRevocationInfo)FKnownCertValidations.getItem(i)).getCRLs().indexOf(CRL) < 0)
                        ((TElCAdESRevocationInfo)FKnownCertValidations.getItem(i)).getCRLs().add(CRL);

                    Found = true;
                    break;

                }

            // The first CRL seen for a certificate creates a new entry that holds just that
            // certificate and that CRL.
            if (!Found)
            {

                RevInfo = new TElCAdESRevocationInfo();

                RevInfo.getCertificates().add(Certificate, true);
                RevInfo.getCRLs().add(CRL);

                FKnownCertValidations.add_2(RevInfo);

            }
    }

	/**
	  Records an OCSP response used for the validation of a certificate.
	  
	*/
	protected final void handleCertValidatorAfterOCSPResponseUse(TObject Sender, TElX509Certificate Certificate, TElX509Certificate CACertificate, TElOCSPResponse Response)
	{
            boolean RespFound = false;

            boolean Found = false;

            TElCAdESRevocationInfo RevInfo = null;

            int i = 0;

            int j = 0;

            Found = false;
            for (i = 0; i <= FKnownCertValidations.getCount() - 1; i++)
                if (((TElCAdESRevocationInfo)FKnownCertValidations.getItem(i)).getCertificates().indexOf(Certificate) >= 0)
                {

                    RespFound = false;
                    // OCSP duplicates are found with equalsTo, while the CRL handler uses indexOf.
                    for (j = 0; j <= ((TElCAdESRevocationInfo)FKnownCertValidations.getItem(i)).getOCSPResponseCount() - 1; j++)
                        if (((TElCAdESRevocationInfo)FKnownCertValidations.getItem(i)).getOCSPResponse(j).equalsTo(Response))
                        {
                            RespFound = true;
                            break;
                        }

                    if (!RespFound)
                        ((TElCAdESRevocationInfo)FKnownCertValidations.getItem(i)).addOCSPResponse(Response);

                    Found = true;
                    break;

                }

            // The first OCSP response seen for a certificate creates a new entry that holds just
            // that certificate and that response.
            if (!Found)
            {

                RevInfo = new TElCAdESRevocationInfo();

                RevInfo.getCertificates().add(Certificate, true);
                RevInfo.addOCSPResponse(Response);

                FKnownCertValidations.add_2(RevInfo);

            }
    }
}
