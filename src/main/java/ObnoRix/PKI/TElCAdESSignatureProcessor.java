/*
 * Builds and checks CAdES electronic signatures for one CMS signature held in FSignature and its
 * signed message FCMS. The create methods set the default signed attributes and sign. They then
 * add, in order, a signature timestamp, validation references or values, and validation or
 * archival timestamps; the upgradeTo methods apply the same later steps to a signature that
 * already exists. Both routes reach performCompleteChainValidation, which recurses through the
 * signature, its timestamps and its countersignatures. For each signer it runs a certificate
 * validator, records every CRL and OCSP response used into FKnownCertValidations and
 * FCachedRevocationInfo, and writes references or values from those records. The is methods test
 * which attributes and timestamp types are present and gather the reasons for a negative answer in
 * FCompatibilityErrors. Options and event handlers set through the accessors steer all of this and
 * survive a change of signature.
 */
package ObnoRix.PKI;

import ObnoRix.Base.ArrayList;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElCustomCertStorage;
import ObnoRix.Base.TSBCMSAdvancedSignatureValidity;

import java.util.Date;
import java.util.EnumSet;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;
import ObnoRix.Base.EElCertStorageError;
import ObnoRix.Base.EElCertificateError;
import ObnoRix.Base.EElCryptoProviderError;
import ObnoRix.Base.EElECError;
import ObnoRix.Base.EElHashFunctionError;
import ObnoRix.Base.EElOIDError;
import ObnoRix.Base.EElPublicKeyCryptoError;
import ObnoRix.Base.EElSymmetricCryptoError;
import ObnoRix.Base.EElUnicodeError;
import ObnoRix.Base.TElCertificateRevocationList;
import ObnoRix.Base.TElMemoryCertStorage;
import ObnoRix.Base.TElOCSPResponse;
import ObnoRix.Base.TElX509Certificate;
import ObnoRix.Base.TSBCMSSignatureValidity;
import ObnoRix.Base.EElBuiltInCryptoProviderError;
import ObnoRix.Base.EElCryptoProviderManagerError;
import ObnoRix.Base.EElDCMessageError;
import ObnoRix.Base.EElJCECryptoProviderError;
import ObnoRix.Base.TElCertificateLookup;
import ObnoRix.Base.TElMemoryCRLStorage;
import ObnoRix.Base.TElX509CertificateValidator;
import ObnoRix.Base.TElX509CertificateValidatorResult;
import ObnoRix.Base.TSBAfterCRLUseEvent;
import ObnoRix.Base.TSBAfterOCSPResponseUseEvent;
import ObnoRix.Base.TSBCertificateValidity;
import ObnoRix.Base.EElDNSSECError;
import ObnoRix.Base.EElMessageUserCancelledError;
import ObnoRix.Base.EElPublicKeyAsyncCalculatorError;
import ObnoRix.Base.EElPunycodeError;
import ObnoRix.Base.EElSocketError;
import ObnoRix.Base.TElCustomTSPClient;
import ObnoRix.PKI.EElCAdESSignatureProcessorError;
import ObnoRix.PKI.EElCMSError;
import ObnoRix.PKI.EElPKCS11CryptoProviderError;
import ObnoRix.PKI.EElPKCS11Error;
import ObnoRix.PKI.EElPKCS11ModuleError;
import ObnoRix.PKI.TElCMSSignature;
import ObnoRix.PKI.TSBCAdESBeforeAddTimestampEvent;
import ObnoRix.PKI.TSBCAdESBeforeAddValidationTimestampEvent;
import ObnoRix.PKI.TSBCAdESSignatureValidity;
import ObnoRix.PKI.TSBCMSTimestampType;
import ObnoRix.Base.SBThreading;
import ObnoRix.Base.TElCustomCRLStorage;

/**
 * Fields fall into two groups. Per-signature state (FSignature, FCMS, FCompatibilityErrors,
 * FCachedRevocationInfo, FKnownCertValidations, FLastValidationResult) is reset by setSignature.
 * Options, event handlers, custom revocation info and the trusted store are kept across
 * signatures.
 */
public class TElCAdESSignatureProcessor extends TObject
{
  /**
   * Reasons gathered by the is checks. prepareValidation empties the set, and each failed test
   * adds its own value, so after a query the set lists every missing element that query found, not
   * only the first.
   */
  protected EnumSet<TSBCAdESCompatibilityError> FCompatibilityErrors = EnumSet.noneOf(TSBCAdESCompatibilityError.class);
  /**
   * Handler slots like this one are invoked only when their method code is non-null. The setters
   * copy into these objects rather than replacing them, so each field keeps the same event object
   * for the processor's whole life.
   */
  protected TSBCAdESCertValidatorPreparedEvent FOnCertValidatorPrepared = new TSBCAdESCertValidatorPreparedEvent();
  protected TSBCAdESCertValidatorFinishedEvent FOnCertValidatorFinished = new TSBCAdESCertValidatorFinishedEvent();
  protected TSBCAdESBeforeSignEvent FOnBeforeSign = new TSBCAdESBeforeSignEvent();
  protected TSBCAdESBeforeAddTimestampEvent FOnBeforeAddTimestamp = new TSBCAdESBeforeAddTimestampEvent();
  protected TSBCAdESBeforeAddValidationTimestampEvent FOnBeforeAddValidationTimestamp = new TSBCAdESBeforeAddValidationTimestampEvent();
	/**
	  The signature to process
	  
	*/
  protected TElCMSSignature FSignature;
	/**
	  The CMS object this signature belongs to.
	  
	*/
  protected TElSignedCMSMessage FCMS;
  /**
   * When set, prepareDefaultAttributes adds csoForceSigningCertificateV2Usage and sets fingerprint
   * algorithm 28932 on the signature being created.
   */
  protected boolean FForceSigningCertificateV2;
  /**
   * Passed as the third argument of the certificate validator's validate call in
   * collectSingleRevocationInfo.
   */
  protected boolean FForceCompleteChainValidation;
  /**
   * An empty DateTime here makes collectSingleRevocationInfo validate at the current UTC time. Any
   * other value makes every chain be judged as of this moment.
   */
  protected Date FValidationMoment;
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
   * Set to casvUnknown by both constructors and by setSignature; getLastValidationResult hands it
   * back as stored.
   */
  protected TSBCMSAdvancedSignatureValidity FLastValidationResult;
	/**
	  List of revocation info for already validated certificates
	  
	*/
  protected ArrayList FKnownCertValidations;
  /**
   * Added to every validator as trusted certificates, and consulted by the chain walk before a
   * certificate without revocation data is judged incomplete. It belongs to the caller, so Destroy
   * only drops the reference.
   */
  protected TElCustomCertStorage FTrustedCertificates;
  /**
   * Drives both setCheckCRL and setCheckOCSP on each validator built in
   * collectSingleRevocationInfo.
   */
  protected boolean FPerformRevocationCheck;
  /**
   * Passed to each validator. checkCompletenessOfValidationInfo forces it on for the duration of
   * its check and restores the previous value afterwards.
   */
  protected boolean FOfflineMode;
	/**
	  If so, a missing revocation info for a certificate does not make the validation incomplete.
	  
	*/
  protected boolean FAllowPartialValidationInfo;
	/**
	  If so, signatures that already contain validation data are not rejected, and no validation values
are added to them.
	  
	*/
  protected boolean FSkipValidationTimestampedSignatures;
    // Grace period in seconds
  protected int FGracePeriod;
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
   * Read only by canUpgradeToA in this class, where a true value makes that answer true on its
   * own.
   */
  protected boolean FUseArchivalTimestampV3;
  /**
   * When non-null, filterValidationInfo removes every certificate, CRL and OCSP response this
   * processor does not report as present. Both constructors start it as null.
   */
  protected TElATSHashIndexProcessor FCurrATSHashIndexProcessor;

  static
  {
    fpc_init_typed_consts_helper();
  } // Unit Initialization

  /**
   * Binds the processor to Sig and its signed message at once, so Sig must be non-null. Every
   * other field gets the same default as in the no-argument constructor.
   */
  public TElCAdESSignatureProcessor(TElCMSSignature Sig) throws EElCMSError
  {
    FSignature = Sig;
    FCMS = Sig.getSignedCMSMessage();
    FForceSigningCertificateV2 = true;
    FForceCompleteChainValidation = true;
    FValidationMoment = SBUtils.emptyDateTime();
    FIgnoreChainValidationErrors = false;
    // Both revocation containers are created here and owned by the processor; Destroy frees them,
    // and setSignature only clears the cached one.
    FCustomRevocationInfo = new TElCAdESRevocationInfo();
    FCachedRevocationInfo = new TElCAdESRevocationInfo();
    FDeepTimestampValidation = true;
    FDeepCountersignatureValidation = true;
    FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvUnknown;
    // Holds one revocation record per certificate, created by the CRL and OCSP handlers and freed
    // item by item in Destroy and setSignature.
    FKnownCertValidations = new ArrayList();
    FTrustedCertificates = null;
    FPerformRevocationCheck = true;
    FOfflineMode = false;
    FAllowPartialValidationInfo = false;
    // By default a signature that already carries validation data is validated without raising,
    // but its values are not rewritten.
    FSkipValidationTimestampedSignatures = true;
    FGracePeriod = 0;
    FReportInvalidTimestamps = true;
    FAddReferenceToSigningCert = false;
    FAddReferencesToIrrevocableCerts = false;
    FAddReferencesToAllUsedCertsAndRevInfo = false;
    FUseArchivalTimestampV3 = true;
    FCurrATSHashIndexProcessor = null;
    // Starts with an empty compatibility error set; only the is checks add to it.
    system.fpc_enumset_copy(EnumSet.noneOf(TSBCAdESCompatibilityError.class), FCompatibilityErrors);
  } // Create

  /**
   * Leaves FSignature and FCMS null, so every method that tests FSignature raises "No signature
   * object found" until setSignature supplies a signature.
   */
  public TElCAdESSignatureProcessor()
  {
    FSignature = null;
    FCMS = null;
    FForceSigningCertificateV2 = true;
    FForceCompleteChainValidation = true;
    FValidationMoment = SBUtils.emptyDateTime();
    FIgnoreChainValidationErrors = false;
    FCustomRevocationInfo = new TElCAdESRevocationInfo();
    FCachedRevocationInfo = new TElCAdESRevocationInfo();
    FDeepTimestampValidation = true;
    FDeepCountersignatureValidation = true;
    FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvUnknown;
    FKnownCertValidations = new ArrayList();
    FTrustedCertificates = null;
    FPerformRevocationCheck = true;
    FOfflineMode = false;
    FAllowPartialValidationInfo = false;
    FSkipValidationTimestampedSignatures = true;
    FGracePeriod = 0;
    FReportInvalidTimestamps = true;
    FAddReferenceToSigningCert = false;
    FAddReferencesToIrrevocableCerts = false;
    FAddReferencesToAllUsedCertsAndRevInfo = false;
    FUseArchivalTimestampV3 = true;
    FCurrATSHashIndexProcessor = null;
    system.fpc_enumset_copy(EnumSet.noneOf(TSBCAdESCompatibilityError.class), FCompatibilityErrors);
  } // Create

  /**
   * Frees what this processor created, in this order: each revocation record in
   * FKnownCertValidations, the list that held them, then the cached and the custom revocation
   * containers. The signature, its message and the trusted store belong to the caller and are only
   * dropped.
   */
  @Override
  public void Destroy()
  {
    // The records are freed one by one before the list is released, because the handlers created
    // them and the list only holds them.
    for (int i = 0, stop_2 = FKnownCertValidations.getCount() - 1; i <= stop_2; i++)
      ((TElCAdESRevocationInfo)FKnownCertValidations.getItem(i)).Free();
    // freeAndNil takes a one-element array; whatever it leaves in the slot is written back to the
    // field after the call.
    Object[] osFKnownCertValidations = new Object[]{FKnownCertValidations};
    SBUtils.freeAndNil(osFKnownCertValidations);
    FKnownCertValidations = (ArrayList)osFKnownCertValidations[0];
    Object[] osFCachedRevocationInfo = new Object[]{FCachedRevocationInfo};
    SBUtils.freeAndNil(osFCachedRevocationInfo);
    FCachedRevocationInfo = (TElCAdESRevocationInfo)osFCachedRevocationInfo[0];
    Object[] osFCustomRevocationInfo = new Object[]{FCustomRevocationInfo};
    SBUtils.freeAndNil(osFCustomRevocationInfo);
    FCustomRevocationInfo = (TElCAdESRevocationInfo)osFCustomRevocationInfo[0];
    // Not owned here: these references are cleared, not freed.
    FSignature = null;
    FCMS = null;
    FTrustedCertificates = null;
    super.Destroy();
  } // Destroy

  /**
   * Switches to another signature and discards every result tied to the previous one:
   * compatibility errors, cached revocation data, the last validation result and the
   * per-certificate records, which are freed before the list is cleared. Options, event handlers,
   * custom revocation info and trusted certificates stay as they are. Sig must be non-null because
   * its message is read at once.
   */
  public final void setSignature(TElCMSSignature Sig) throws EElCMSError
  {
    FSignature = Sig;
    FCMS = Sig.getSignedCMSMessage();
    system.fpc_enumset_copy(EnumSet.noneOf(TSBCAdESCompatibilityError.class), FCompatibilityErrors);
    FCachedRevocationInfo.clear();
    FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvUnknown;
    for (int i = 0, stop_3 = FKnownCertValidations.getCount() - 1; i <= stop_3; i++)
      ((TElCAdESRevocationInfo)FKnownCertValidations.getItem(i)).Free();
    FKnownCertValidations.clear();
  } // setSignature

  // returns the >>worse<< of two TSBCAdESSignatureValidity values
  // (ordinal 1 yields asvInvalid, ordinal 2 yields asvIncomplete)
  public static final TSBCAdESSignatureValidity chooseWorstValidity(CAdESSignatureProcessorPerformRecursiveSignatureValidationNestedVars parentVars, TSBCAdESSignatureValidity Res1, TSBCAdESSignatureValidity Res2)
  {
    TSBCAdESSignatureValidity Result = null;
    // Ordinal 1 outranks ordinal 2 whichever side it is on. Example: Res1 with ordinal 2 and Res2
    // with ordinal 1 pass the first test through Res2 and give asvInvalid; two ordinal-2 inputs
    // give asvIncomplete; any other pair gives asvValid.
    if (Res1.fpcOrdinal() == 1 || Res2.fpcOrdinal() == 1)
      Result = TSBCAdESSignatureValidity.asvInvalid;
    else 
      if (Res1.fpcOrdinal() == 2 || Res2.fpcOrdinal() == 2)
        Result = TSBCAdESSignatureValidity.asvIncomplete;
      else 
        Result = TSBCAdESSignatureValidity.asvValid;
    return Result;
  } // chooseWorstValidity

    // --- from TElCAdESSignatureProcessor.2.java














	/**
	  Recursively validates the signature and its internal timestamps and (optionally) adds validation data to it.
	  
	*/
	protected final TSBCAdESSignatureValidity performRecursiveSignatureValidation(TElCMSSignature Signature, TElCustomCertStorage CertStorage, boolean InsertReferences, boolean InsertValues, boolean BaselineProfileMode, boolean[] SigUpdated) throws EElCertStorageError, EElCertificateError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElCAdESSignatureProcessorError, EElCMSError, EElPKCS11Error, EElPKCS11ModuleError, ClassNotFoundException, NoSuchFieldException {
            CAdESSignatureProcessorPerformRecursiveSignatureValidationNestedVars nestedVars = new CAdESSignatureProcessorPerformRecursiveSignatureValidationNestedVars();
            TSBCAdESSignatureValidity asvValid = TSBCAdESSignatureValidity.asvValid;
            // The result starts as valid and only gets worse. The cryptographic check and then the
            // chain check replace it outright; nested timestamp and countersignature results are
            // merged into it through chooseWorstValidity.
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
            // SigUpdated tells the caller only whether this signature's own attributes changed.
            // Changes inside nested timestamps are handled here through updateCMS and are not
            // reported upwards.
            SigUpdated[0] = false;

            SkipRefsAndValuesAttrs = false;

            // A signature that already carries validation data is one with a reference or value
            // attribute, or with revocation values together with a validation timestamp. With
            // FSkipValidationTimestampedSignatures off, such a signature makes this raise. With it
            // on, the signature is still validated, but SkipRefsAndValuesAttrs blocks the
            // values-only rewrite below. The else binds to the inner if.
            if ((Signature.getCertificateRefs().getIncluded()) || (Signature.getRevocationRefs().getIncluded()) || (Signature.getCertificateValues().getCount() > 0) || (Signature.getRevocationValues().getIncluded() && Signature.getValidationTimestampCount() > 0))
                if (!FSkipValidationTimestampedSignatures)
                    throw new EElCAdESSignatureProcessorError("Cannot modify a signature that contains validation timestamps");
                else 
                    SkipRefsAndValuesAttrs = true;

            Cert = null;
            // Looked up in CertStorage by the signer identifier. For nested timestamp and
            // countersignature signatures this is the same storage built once by
            // performCompleteChainValidation.
            Cert = getSigningCertificate(Signature, CertStorage);

            if (Cert == null)
                throw new EElCAdESSignatureProcessorError("Signing certificate not found");

            // Cryptographic check of the signature alone. Ordinal 0 maps to asvValid, ordinal 1 to
            // asvInvalid, and every other ordinal to asvIncomplete.
            csvValid = Signature.validate();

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

            // The chain and revocation check runs only on a valid signature or when chain errors
            // are ignored, and its result replaces the cryptographic one. It also fills
            // FCachedRevocationInfo with the certificates, CRLs and OCSP responses the validator
            // used, and through the handlers fills FKnownCertValidations; the rewrite below reads
            // both.
            if (result == TSBCAdESSignatureValidity.asvValid || FIgnoreChainValidationErrors)
                result = collectSingleRevocationInfo(FCMS, Cert, FCachedRevocationInfo);

            if (result == TSBCAdESSignatureValidity.asvValid || FIgnoreChainValidationErrors)
            {
                // Attributes are rewritten when references are requested, or when values are
                // requested and the signature had no validation data before. Example:
                // InsertReferences false, InsertValues true and SkipRefsAndValuesAttrs true leave
                // the signature untouched and SigUpdated false.
                if ((InsertReferences) || (InsertValues && !SkipRefsAndValuesAttrs))
                {
                    SigUpdated[0] = true;

                    // Outside baseline mode, references and values go into unsigned attributes of
                    // this signature. Baseline mode, in the else branch, adds no references and
                    // puts values into the message-wide stores of FCMS.
                    if (!BaselineProfileMode)
                    {
                        // Without references, both reference attributes are excluded. With them,
                        // old entries are cleared first, so the code below rebuilds the lists from
                        // scratch instead of appending to earlier ones.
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

                        // Same pattern for values. Certificate values have no included flag here
                        // and are cleared only when values are inserted.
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

                        // The default path writes only what the signing certificate's chain needs;
                        // the else path writes everything that was collected.
                        if (!FAddReferencesToAllUsedCertsAndRevInfo)
                        {
                            // walk the chain from the signing certificate up to its root
                            CurrCert = Cert;
                            while (CurrCert != null)
                            {
                                Found = false;
                                CurrRevInfo = null;
                                // Finds the revocation record the handlers built for this
                                // certificate; the first record that contains it wins.
                                for (i = 0; i <= FKnownCertValidations.getCount() - 1; i++)
                                    if (((TElCAdESRevocationInfo)FKnownCertValidations.getItem(i)).getCertificates().indexOf(CurrCert) >= 0)
                                    {
                                        CurrRevInfo = (TElCAdESRevocationInfo)FKnownCertValidations.getItem(i);
                                        Found = true;
                                        break;
                                    }

                                // A certificate with extension flag 0x1000 or 0x2000 set, no
                                // revocation record, no entry in the trusted store, and partial
                                // info not allowed ends the walk with asvIncomplete. Entries
                                // already written for certificates lower in the chain stay in the
                                // attributes. The timestamp and countersignature checks further
                                // down are then skipped unless chain errors are ignored.
                                if (!Found && ((CurrCert.getExtensions().getIncluded() & 0x1000) == 4096 || (CurrCert.getExtensions().getIncluded() & 0x2000) == 8192) && (getTrustedCertificates() == null || (getTrustedCertificates().indexOf(CurrCert) < 0)) && !FAllowPartialValidationInfo)
                                {
                                    result = TSBCAdESSignatureValidity.asvIncomplete;
                                    break;
                                }

                                // A certificate is written when it has a revocation record, or in
                                // every case when FAddReferencesToIrrevocableCerts is set.
                                if (Found || FAddReferencesToIrrevocableCerts)
                                {
                                    if (InsertReferences)
                                    {
                                        // The signing certificate gets a certificate reference
                                        // only when FAddReferenceToSigningCert is set; every other
                                        // certificate in the chain always gets one. The
                                        // certificate ID is built with hash algorithm value 28929.
                                        if (Cert != CurrCert || FAddReferenceToSigningCert)
                                        {
                                            IdxAtt = Signature.getCertificateRefs().add();
                                            Signature.getCertificateRefs().getCertID(IdxAtt).import_(CurrCert, 28929);
                                        }

                                        // A revocation reference entry is added for every written
                                        // certificate, and left without imported data when there
                                        // is no record. This keeps the revocation entries in step
                                        // with the walk order.
                                        IdxAtt = Signature.getRevocationRefs().add();
                                        if (CurrRevInfo != null)
                                            Signature.getRevocationRefs().getRevocationRef(IdxAtt).import2(CurrRevInfo.getCRLs(), CurrRevInfo.FOCSPResponses);

                                    }

                                    // Values mirror the references: the certificate itself, with
                                    // the same signing-certificate exception, then every CRL and
                                    // OCSP response of its record, each assigned into a newly
                                    // added slot.
                                    if (InsertValues)
                                    {
                                        if (Cert != CurrCert || FAddReferenceToSigningCert)
                                            Signature.getCertificateValues().add(CurrCert, false);

                                        if (CurrRevInfo != null)
                                        {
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

                                // Moves one step up the chain. The issuer is looked up only among
                                // the certificates the validators used, so the walk ends as soon
                                // as getIssuerCertificate returns a negative index, whether at the
                                // top of the chain or at a certificate whose issuer was never
                                // collected.
                                Idx = FCachedRevocationInfo.getCertificates().getIssuerCertificate(CurrCert);
                                if (Idx < 0)
                                    CurrCert = null;
                                else 
                                    CurrCert = FCachedRevocationInfo.getCertificates().getCertificate(Idx);

                            }
                        }
                        else 
                        {
                            // With FAddReferencesToAllUsedCertsAndRevInfo, every certificate in
                            // FCachedRevocationInfo is written in storage order. That container
                            // gathers validator output for every signature checked since the last
                            // setSignature. The signing certificate and certificates without a
                            // revocation record are included, and no completeness test is made on
                            // this path.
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
                            // Baseline mode adds each collected certificate, and the CRLs and OCSP
                            // responses of its record, to FCMS's own stores. Items indexOf already
                            // finds are skipped, so repeated runs add nothing twice. FCMS is the
                            // top-level message even while a timestamp's inner signature is being
                            // processed.
                            CurrCert = FCachedRevocationInfo.getCertificates().getCertificate(i);
                            CurrRevInfo = null;

                            for (int j = 0; j <= FKnownCertValidations.getCount() - 1; j++)
                                if (((TElCAdESRevocationInfo)FKnownCertValidations.getItem(j)).getCertificates().indexOf(CurrCert) >= 0)
                                {
                                    CurrRevInfo = (TElCAdESRevocationInfo)FKnownCertValidations.getItem(j);
                                    break;
                                }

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

                // Nested signatures are examined only while the result is still acceptable, or
                // when chain errors are ignored.
                if (result == TSBCAdESSignatureValidity.asvValid || FIgnoreChainValidationErrors)
                {
                    // The nested signatures of the timestamps are validated only when
                    // FDeepTimestampValidation is set.
                    if (FReportInvalidTimestamps || FDeepTimestampValidation)
                    {
                        // The three timestamp lists (signature, content and validation) are
                        // handled the same way. With FReportInvalidTimestamps, a timestamp that
                        // fails validate() raises instead of lowering the result. With deep
                        // validation, each signature inside the timestamp is validated recursively
                        // with the same insertion flags.
                        for (i = 0; i <= Signature.getTimestampCount() - 1; i++)
                        {
                            if (FReportInvalidTimestamps && !Signature.getTimestamp(i).validate())
                            {
                                throw new EElCAdESSignatureProcessorError("Timestamp does not match the timestamped source");
                            }

                            for (int j = 0; FDeepTimestampValidation && j <= Signature.getTimestamp(i).getSignatureCount() - 1; j++)
                            {
                                boolean[] InnerSigUpdatedRef = {InnerSigUpdated};
                                // The recursive call shares CertStorage and the processor's
                                // caches. Its result is merged, and the method returns at once
                                // when the merged result is no longer acceptable, leaving later
                                // timestamps and countersignatures unprocessed.
                                PartialResult = performRecursiveSignatureValidation(Signature.getTimestamp(i).getSignature(j), CertStorage, InsertReferences, InsertValues, BaselineProfileMode, InnerSigUpdatedRef);
                                InnerSigUpdated = InnerSigUpdatedRef[0];
                                result = chooseWorstValidity(nestedVars, result, PartialResult);
                                if (!(result == TSBCAdESSignatureValidity.asvValid || FIgnoreChainValidationErrors))
                                    return result;

                                // InnerSigUpdated is not reset between iterations. Once one nested
                                // signature reports a change, updateCMS runs after each later
                                // nested signature too, in this loop and the loops that follow.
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

                            for (int j = 0; FDeepTimestampValidation && j <= Signature.getContentTimestamp(i).getSignatureCount() - 1; j++)
                            {
                                boolean[] InnerSigUpdatedRef = {InnerSigUpdated};
                                PartialResult = performRecursiveSignatureValidation(Signature.getContentTimestamp(i).getSignature(j), CertStorage, InsertReferences, InsertValues, BaselineProfileMode, InnerSigUpdatedRef);
                                InnerSigUpdated = InnerSigUpdatedRef[0];
                                result = chooseWorstValidity(nestedVars, result, PartialResult);
                                if (!(result == TSBCAdESSignatureValidity.asvValid || FIgnoreChainValidationErrors))
                                    return result;

                                if (InnerSigUpdated)
                                    Signature.getContentTimestamp(i).updateCMS();

                            }

                        }

                        // Same steps for validation timestamps; their inner signatures can also
                        // receive references or values when insertion is on.
                        for (i = 0; i <= Signature.getValidationTimestampCount() - 1; i++)
                        {
                            if (FReportInvalidTimestamps && !Signature.getValidationTimestamp(i).validate())
                            {
                                throw new EElCAdESSignatureProcessorError("Timestamp does not match the timestamped source");
                            }

                            for (int j = 0; FDeepTimestampValidation && j <= Signature.getValidationTimestamp(i).getSignatureCount() - 1; j++)
                            {
                                boolean[] InnerSigUpdatedRef = {InnerSigUpdated};
                                PartialResult = performRecursiveSignatureValidation(Signature.getValidationTimestamp(i).getSignature(j), CertStorage, InsertReferences, InsertValues, BaselineProfileMode, InnerSigUpdatedRef);
                                InnerSigUpdated = InnerSigUpdatedRef[0];
                                result = chooseWorstValidity(nestedVars, result, PartialResult);
                                if (!(result == TSBCAdESSignatureValidity.asvValid || FIgnoreChainValidationErrors))
                                    return result;

                                if (InnerSigUpdated)
                                    Signature.getValidationTimestamp(i).updateCMS();

                            }

                        }

                    }

                    // Countersignatures are recursed into with the same flags. Unlike timestamps,
                    // no updateCMS call follows a change inside one.
                    if (FDeepCountersignatureValidation)
                    {
                        for (i = 0; i <= Signature.getCountersignatureCount() - 1; i++)
                        {
                            boolean[] InnerSigUpdatedRef = {InnerSigUpdated};
                            PartialResult = performRecursiveSignatureValidation(Signature.getCountersignature(i), CertStorage, InsertReferences, InsertValues, BaselineProfileMode, InnerSigUpdatedRef);
                            InnerSigUpdated = InnerSigUpdatedRef[0];
                            result = chooseWorstValidity(nestedVars, result, PartialResult);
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
            // Only FSignature is tested here; FCMS is set together with it by the constructor and
            // setSignature.
            if (FSignature == null)
                throw new EElCAdESSignatureProcessorError("No signature object found");

            // A temporary storage holding every certificate of the message plus the custom
            // revocation certificates. During the recursion it serves only to find signing
            // certificates, and it is freed in the finally block, so none of the lookups can
            // outlive this call.
            Storage = new TElMemoryCertStorage(null);
            try
            {
                FCMS.extractAllCertificates(Storage);

                FCustomRevocationInfo.getCertificates().exportTo(Storage);
                // With a hash index processor set, certificates it does not list are removed
                // before any signer lookup takes place.
                filterValidationInfo(Storage, null, null);

                boolean[] DummyRef = {Dummy};
                // The top-level SigUpdated flag is not needed here, so a throwaway holder receives
                // it.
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

            // The validator calls this through the event built by name in
            // collectSingleRevocationInfo, so renaming this method or changing its parameter list
            // breaks that binding. Records are keyed by certificate: the first record holding
            // Certificate receives the CRL, unless indexOf already finds it there.
            for (i = 0; i <= FKnownCertValidations.getCount() - 1; i++)
                if (((TElCAdESRevocationInfo)FKnownCertValidations.getItem(i)).getCertificates().indexOf(Certificate) >= 0)
                {

                    if (((TElCAdESRevocationInfo)FKnownCertValidations.getItem(i)).getCRLs().indexOf(CRL) < 0)
                        ((TElCAdESRevocationInfo)FKnownCertValidations.getItem(i)).getCRLs().add(CRL);

                    Found = true;
                    break;

                }

            // On the first use for this certificate, a new record holding the certificate and the
            // CRL is appended. The list owns it, and Destroy or setSignature frees it.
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
            // Same bookkeeping as the CRL handler, but duplicate responses are found with equalsTo
            // instead of indexOf, so an equal response that comes from another source is not added
            // twice.
            for (i = 0; i <= FKnownCertValidations.getCount() - 1; i++)
                if (((TElCAdESRevocationInfo)FKnownCertValidations.getItem(i)).getCertificates().indexOf(Certificate) >= 0)
                {

                    RespFound = false;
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

            if (!Found)
            {

                RevInfo = new TElCAdESRevocationInfo();

                RevInfo.getCertificates().add(Certificate, true);
                RevInfo.addOCSPResponse(Response);

                FKnownCertValidations.add_2(RevInfo);

            }
    }
    // --- from TElCAdESSignatureProcessor.3.java

    protected final TSBCAdESSignatureValidity collectSingleRevocationInfo(TElSignedCMSMessage CMS, 
            TElX509Certificate Cert, TElCAdESRevocationInfo RevInfo) throws EElCertificateError, EElUnicodeError, EElCAdESSignatureProcessorError, ClassNotFoundException {
        // The whole body sits inside a try whose catch passes the original throwable to rethrow,
        // so any exception from the validator leaves this method unchanged and unwrapped.
        try {
            TSBCAdESSignatureValidity asvValid = TSBCAdESSignatureValidity.asvValid;
            TSBCertificateValidity cvOk = TSBCertificateValidity.cvOk;
            if (FSignature == null) {
                throw new EElCAdESSignatureProcessorError("No signature object found");
            }
            // Starts as asvIncomplete; only the validity mapping after validate() can change it.
            TSBCAdESSignatureValidity result = TSBCAdESSignatureValidity.asvIncomplete;
            TSBCertificateValidity Validity = TSBCertificateValidity.cvChainUnvalidated;
            int Reason = 0;
            // True while this method owns CertValidator. doCertValidatorPrepared clears it when a
            // handler supplies a validator of its own, which this method must then not free.
            boolean ReleaseObj = true;

            TElX509CertificateValidator CertValidator = new TElX509CertificateValidator();
            TElMemoryCertStorage KnownCerts = new TElMemoryCertStorage();
            TElMemoryCRLStorage KnownCrls = new TElMemoryCRLStorage();
            ArrayList KnownOcsps = new ArrayList();

            try {
                CertValidator.setCheckCRL(FPerformRevocationCheck);
                CertValidator.setCheckOCSP(FPerformRevocationCheck);
                CertValidator.setOfflineMode(FOfflineMode);
                // Ignoring chain errors also relaxes the validator. Revocation checks become
                // optional, validity periods of trusted certificates and CA key usage are not
                // enforced, invalid certificates are still walked, and self-signed certificates
                // are trusted.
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
                // Known elements are fed in only when CMS is non-null. They come in this order:
                // what the message carries, filtered against the hash index; then what RevInfo
                // already gathered; then the caller's custom info; then the trusted store. With
                // CMS null, the validator starts empty apart from anything a prepared-event
                // handler adds.
                if (CMS != null) {
                    CMS.extractAllValidationElements(KnownCerts, KnownCrls, KnownOcsps);
                    filterValidationInfo(KnownCerts, KnownCrls, KnownOcsps);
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
                // The handlers are attached after the prepared event, so a replacement validator
                // from that handler also reports CRL and OCSP use into FKnownCertValidations. Each
                // is bound by method name and parameter type list.
                CertValidator.setOnAfterCRLUse(new TSBAfterCRLUseEvent(this, "handleCertValidatorAfterCRLUse", new Class<?>[] {TObject.class, TElX509Certificate.class, TElX509Certificate.class, TElCertificateRevocationList.class}));
                CertValidator.setOnAfterOCSPResponseUse(new TSBAfterOCSPResponseUseEvent(this, "handleCertValidatorAfterOCSPResponseUse", new Class<?>[] {TObject.class, TElX509Certificate.class, TElX509Certificate.class, TElOCSPResponse.class}));
                // Validation errors are only propagated when they are not to be ignored
                try {
                    // An empty FValidationMoment selects the current UTC time; any other value
                    // fixes the moment for the whole chain.
                    final Date VM = (!SBUtils.dateTimeEquals(FValidationMoment, SBUtils.emptyDateTime())) ? FValidationMoment : SBUtils.utcNow();
                    TElX509CertificateValidatorResult Params = new TElX509CertificateValidatorResult();
                    try {
                        CertValidator.validate(Cert, null, FForceCompleteChainValidation,
                                false, VM, Params);
                        Validity = Params.Validity;
                        Reason = Params.Reason;
                    } finally {
                        Object[] paramsHolder = {Params};
                        SBUtils.freeAndNil(paramsHolder);
                    }
                } catch (Throwable E) {
                    // When errors are ignored, the exception is swallowed and Validity keeps its
                    // initial cvChainUnvalidated, which the mapping below then judges like any
                    // other value.
                    if (!FIgnoreChainValidationErrors) {
                        throw E;
                    }
                }
                // Validity ordinal 0 gives asvValid. Ordinal 2 gives asvInvalid unless Reason is
                // exactly 32. In that case, as for every other ordinal, the result stays
                // asvIncomplete. Example: ordinal 2 with Reason 32 returns asvIncomplete.
                if (Validity.fpcOrdinal() == 0) { // cvOk
                    result = TSBCAdESSignatureValidity.asvValid;
                }
                else if (Validity.fpcOrdinal() == 2) {
                    if (Reason != 32) {
                        result = TSBCAdESSignatureValidity.asvInvalid;
                    }
                }
                // The validator's used certificates, CRLs and OCSP responses are merged into
                // RevInfo without duplicates: certificates by indexOf, CRLs by sameCRL, OCSP
                // responses by equalsTo. performRecursiveSignatureValidation walks issuers through
                // these certificates, so a certificate missing here ends its chain walk.
                for (int I = 0, stop4 = CertValidator.getUsedCertificates().getCount()-1; I <= stop4; ++I) {
                    if (RevInfo.getCertificates().indexOf(CertValidator.getUsedCertificates().getCertificate(I)) < 0) {
                        RevInfo.getCertificates().add(CertValidator.getUsedCertificates().getCertificate(I), false);
                    }
                }
                for (int I = 0, stop5 = CertValidator.getUsedCRLs().getCount()-1; I <= stop5; ++I) {
                    boolean Found = false;
                    for (int J = 0, stop6 = RevInfo.getCRLs().getCount()-1; J <= stop6; ++J) {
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
                // The temporary stores are freed first, whether validation succeeded, failed or
                // raised.
                Object[] knownCertsHolder = {KnownCerts};
                SBUtils.freeAndNil(knownCertsHolder);
                Object[] knownCrlsHolder = {KnownCrls};
                SBUtils.freeAndNil(knownCrlsHolder);
                Object[] knownOcspsHolder = {KnownOcsps};
                SBUtils.freeAndNil(knownOcspsHolder);
                // The finished event fires on every path, even after an exception, and before the
                // validator is freed, so a handler can still read the live validator and its used
                // elements.
                doCertValidatorFinished(CertValidator, Cert, Validity, Reason);
                if (ReleaseObj) {
                    Object[] validatorHolder = {CertValidator};
                    SBUtils.freeAndNil(validatorHolder);
                }
            }
            return result;
        } catch (Throwable Thrown) {
            throw rethrow(Thrown);
        }
    }

    /**
     * Runs a full validation offline with insertion off. Only data already in the message and the
     * custom info can complete the chains, and nothing is written to the signature, although the
     * revocation caches still fill. The result is true only for ordinal 0. Any exception,
     * including a raised timestamp mismatch, is swallowed and yields false, and the old offline
     * flag is restored in finally.
     */
    protected final boolean checkCompletenessOfValidationInfo(boolean CheckRefs, 
            boolean CheckValues, boolean InsertRefs, boolean InsertValues, boolean BaselineProfileMode) {
        boolean result = false;
        try {
            boolean OldOfflineMode = getOfflineMode();
            try {
                setOfflineMode(true);
                result = performCompleteChainValidation(false, false, BaselineProfileMode).fpcOrdinal() == 0;
            } finally {
                setOfflineMode(OldOfflineMode);
            }
        } catch (Throwable e) {
        }
        return result;
    }

    /**
     * Returns the first certificate in Certs that matches the signer identifier, or null. Issuer
     * type ordinal 0 uses criteria 1025 with issuer name and serial number; ordinal 1 uses
     * criteria 128 with the key identifier. Any other ordinal leaves the criteria unset. The
     * lookup object is freed in finally.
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
     * Resets the signing options to a fixed base set, so any option set earlier is dropped except
     * csoImzagerMIMCompatibility, which is put back. It then adds the message-digest,
     * certificate-in-attributes and signing-time options, stores ContentType, stamps the signing
     * time with the current UTC time, and marks the signing certificate attribute as signed.
     */
    protected final void prepareDefaultAttributes(byte[] ContentType) throws EElCAdESSignatureProcessorError {
        if (FSignature == null) {
            throw new EElCAdESSignatureProcessorError("No signature object found");
        }
        // Read before the options are overwritten just below; reading it afterwards would always
        // give false and lose the flag.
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
        // Fingerprint algorithm 28932 is set only together with the V2 option. Without it the
        // signature keeps whatever fingerprint algorithm it already had.
        if (FForceSigningCertificateV2) {
            FSignature.setSigningOptions(FSignature.getSigningOptions() |
                SBCMS.csoForceSigningCertificateV2Usage);
            FSignature.setFingerprintAlgorithm(28932);
        }
    }

    /**
     * Refuses state ordinal 0, the state the upgrade methods require. The before-sign handler
     * receives the signature, certificate and chain just before FSignature.sign runs.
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

    

    /**
     * Adds or refreshes references and values on an existing signature by running the full
     * validation with insertion on. Each of the X, XL and A checks clears and refills
     * FCompatibilityErrors. Incomplete data raises unless chain errors are ignored, but by then
     * references or values may already have been written to the signature.
     */
    public final void updateValidationInformation(boolean UpdateRefs, boolean UpdateValues, boolean BaselineProfileMode) throws EElCertStorageError, EElCertificateError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElCAdESSignatureProcessorError, EElCMSError, EElPKCS11Error, EElPKCS11ModuleError, ClassNotFoundException, NoSuchFieldException {
        TSBCAdESSignatureValidity asvValid = TSBCAdESSignatureValidity.asvValid;
        if (FSignature == null) {
            throw new EElCAdESSignatureProcessorError("No signature object found");
        }
        // Refs and values cannot be added to X, XL or A level signatures
        if ((UpdateRefs || UpdateValues) && (isX() || isTimestampedXL() || isA())) {
            throw new EElCAdESSignatureProcessorError("Signature cannot be upgraded to the specified level");
        }
        if (!(performCompleteChainValidation(UpdateRefs, UpdateValues, BaselineProfileMode).fpcOrdinal() == 0) && !FIgnoreChainValidationErrors) {
            throw new EElCAdESSignatureProcessorError("Collected validation information is not complete");
        }
    }

    public final void updateValidationInformation(boolean UpdateRefs, boolean UpdateValues) throws EElCertStorageError, EElCertificateError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElCAdESSignatureProcessorError, EElCMSError, EElPKCS11Error, EElPKCS11ModuleError, ClassNotFoundException, NoSuchFieldException {
        updateValidationInformation(UpdateRefs, UpdateValues, false);
    }

    public final void createBES(TElX509Certificate Cert) throws EElBuiltInCryptoProviderError, EElCryptoProviderManagerError, EElDCMessageError, EElJCECryptoProviderError, EElCAdESSignatureProcessorError, EElCMSError, EElPKCS11CryptoProviderError {
        createBES(Cert, null, SBUtils.emptyArray());
    }

    public final void createBES(TElX509Certificate Cert, TElCustomCertStorage Chain) throws EElBuiltInCryptoProviderError, EElCryptoProviderManagerError, EElDCMessageError, EElJCECryptoProviderError, EElCAdESSignatureProcessorError, EElCMSError, EElPKCS11CryptoProviderError {
        createBES(Cert, Chain, SBUtils.emptyArray());
    }

    public final void createBES(TElX509Certificate Cert, TElCustomCertStorage Chain, byte[] ContentType) throws EElBuiltInCryptoProviderError, EElCryptoProviderManagerError, EElDCMessageError, EElJCECryptoProviderError, EElCAdESSignatureProcessorError, EElCMSError, EElPKCS11CryptoProviderError {
        // Only a signature in state ordinal 1 can be created. prepareDefaultAttributes runs before
        // sign, so the new attributes exist when signing takes place.
        if (FSignature.getState().fpcOrdinal() != 1) {
            throw new EElCAdESSignatureProcessorError("Bad signature state");
        }
        prepareDefaultAttributes(ContentType);
        sign(Cert, Chain);
    }

    public final void createEPES(TElX509Certificate Cert, byte[] PolicyID, int PolicyHashAlg, byte[] PolicyHash) throws EElBuiltInCryptoProviderError, EElCryptoProviderManagerError, EElDCMessageError, EElJCECryptoProviderError, EElCAdESSignatureProcessorError, EElCMSError, EElPKCS11CryptoProviderError {
        createEPES(Cert, SBUtils.emptyArray(), PolicyID, PolicyHashAlg, PolicyHash);
    }

    public final void createEPES(TElX509Certificate Cert, byte[] ContentType, byte[] PolicyID, int PolicyHashAlg, byte[] PolicyHash) throws EElBuiltInCryptoProviderError, EElCryptoProviderManagerError, EElDCMessageError, EElJCECryptoProviderError, EElCAdESSignatureProcessorError, EElCMSError, EElPKCS11CryptoProviderError {
        // Defaults: no chain, no URI and no UserNotice parts, so no policy qualifier is added.
        createEPES(Cert, null, ContentType, PolicyID, PolicyHashAlg, PolicyHash, "", "", new int[0], "");
    }

    // --- from TElCAdESSignatureProcessor.4.java
	
	
	
	
	
	/**
	 * Creates an EPES-type CAdES signature: a signed signature policy attribute
	 * with optional URI and UserNotice qualifiers is included before signing.
	 * @param Cert Signer's certificate.
	 * @param PolicyID Signature policy ID.
	 * @param PolicyHashAlg Signature policy hash algorithm.
	 * @param PolicyHash Signature policy hash.
	 * @param URI URI qualifier.
	 * @param UNOrganization UserNotice qualifier, organization data.
	 * @param UNNumbers UserNotice qualifier, users notice numbers.
	 * @param ExplicitText UserNotice qualifier, explicit text.
	 */
	public final void createEPES(TElX509Certificate Cert, TElCustomCertStorage Chain, byte[] ContentType, byte[] PolicyID, int PolicyHashAlg, byte[] PolicyHash, String URI, String UNOrganization, int[] UNNumbers, String ExplicitText) throws EElBuiltInCryptoProviderError, EElCryptoProviderManagerError, EElDCMessageError, EElJCECryptoProviderError, EElCAdESSignatureProcessorError, EElCMSError, EElPKCS11CryptoProviderError
	{
		int Idx;
		int i;
		if (FSignature.getState().fpcOrdinal() != 1)
		{
			throw new EElCAdESSignatureProcessorError("Bad signature state");
		}
		prepareDefaultAttributes(ContentType);
		// The policy attribute is made included and signed after prepareDefaultAttributes and
		// before sign, so the policy is part of the signed attributes.
		FSignature.getSignaturePolicy().setIncluded(true);
		FSignature.getSignaturePolicy().setSigned(true);
		FSignature.getSignaturePolicy().setPolicyIdentifier(SBUtils.cloneArray(PolicyID));
		// Only the exact value 32767 is replaced, by 28929; any other algorithm value is stored as
		// given.
		if (PolicyHashAlg == 32767)
		{
			PolicyHashAlg = 28929;
		}
		FSignature.getSignaturePolicy().getPolicyHash().setHashAlgorithm(PolicyHashAlg);
		FSignature.getSignaturePolicy().getPolicyHash().setHashValue(SBUtils.cloneArray(PolicyHash));
		// Null strings and arrays count as empty. At most two qualifiers are added, URI first.
		// Example: an empty URI, ExplicitText "x", UNOrganization "" and UNNumbers {3, 7} give one
		// UserNotice qualifier with text "x", an empty organization, and notice numbers 3 and 7 in
		// that order.
		if ((URI != null ? URI.length() : 0) > 0 || (UNOrganization != null ? UNOrganization.length() : 0) > 0 || (UNNumbers != null ? UNNumbers.length : 0) > 0 || (ExplicitText != null ? ExplicitText.length() : 0) > 0)
		{
			if ((URI != null ? URI.length() : 0) > 0)
			{
				Idx = FSignature.getSignaturePolicy().addQualifier();
				FSignature.getSignaturePolicy().getQualifier(Idx).setQualifierType(TSBSigPolicyQualifierType.spqtURI);
				FSignature.getSignaturePolicy().getQualifier(Idx).setURI(URI);
			}
			if ((ExplicitText != null ? ExplicitText.length() : 0) > 0 || (UNOrganization != null ? UNOrganization.length() : 0) > 0 || (UNNumbers != null ? UNNumbers.length : 0) > 0)
			{
				Idx = FSignature.getSignaturePolicy().addQualifier();
				FSignature.getSignaturePolicy().getQualifier(Idx).setQualifierType(TSBSigPolicyQualifierType.spqtUserNotice);
				FSignature.getSignaturePolicy().getQualifier(Idx).setExplicitText(ExplicitText);
				FSignature.getSignaturePolicy().getQualifier(Idx).setOrganization(UNOrganization);
				// Each number gets its own slot: addNoticeNumber returns the new index, and
				// setNoticeNumber fills it.
				for (i = 0; i < (UNNumbers != null ? UNNumbers.length : 0); i++)
				{
					int notice = FSignature.getSignaturePolicy().getQualifier(Idx).addNoticeNumber();
					FSignature.getSignaturePolicy().getQualifier(Idx).setNoticeNumber(notice, UNNumbers[i]);
				}
			}
		}
		sign(Cert, Chain);
	}
	
	/**
	 * Creates the signature and adds a signature timestamp to it.
	 * @param Cert Signer's certificate.
	 * @param TSPClient TSP client to use for timestamping.
	 */
	public final void createT(TElX509Certificate Cert, TElCustomTSPClient TSPClient) throws EElCertStorageError, EElCryptoProviderError, EElDCMessageError, EElDNSSECError, EElECError, EElHashFunctionError, EElMessageUserCancelledError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElPunycodeError, EElSocketError, EElSymmetricCryptoError, EElUnicodeError, EElCAdESSignatureProcessorError, EElCMSError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
	{
		createT(Cert, null, SBUtils.emptyArray(), TSPClient);
	}
	
	/**
	 * State must be ordinal 1. The signature is finished by sign before the before-add-timestamp
	 * handler runs and the timestamp is requested from TSPClient.
	 */
	public final void createT(TElX509Certificate Cert, TElCustomCertStorage Chain, byte[] ContentType, TElCustomTSPClient TSPClient) throws EElCertStorageError, EElCryptoProviderError, EElDCMessageError, EElDNSSECError, EElECError, EElHashFunctionError, EElMessageUserCancelledError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElPunycodeError, EElSocketError, EElSymmetricCryptoError, EElUnicodeError, EElCAdESSignatureProcessorError, EElCMSError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
	{
		if (FSignature.getState().fpcOrdinal() != 1)
		{
			throw new EElCAdESSignatureProcessorError("Bad signature state");
		}
		prepareDefaultAttributes(ContentType);
		sign(Cert, Chain);
		
		if (FOnBeforeAddTimestamp.method.code != null) { FOnBeforeAddTimestamp.invoke(this, FSignature, TSPClient); }
		FSignature.addTimestamp(TSPClient);
	}
	
	/**
	 * Creates a timestamped signature and collects complete validation information
	 * for it; fails if that information is not complete, unless chain validation
	 * errors are ignored.
	 * @param Cert Signer's certificate
	 * @param TSPClient TSP client to use for timestamping
	 */
	public final void createC(TElX509Certificate Cert, TElCustomTSPClient TSPClient) throws EElCertStorageError, EElCertificateError, EElCryptoProviderError, EElDCMessageError, EElDNSSECError, EElECError, EElHashFunctionError, EElMessageUserCancelledError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElPunycodeError, EElSocketError, EElSymmetricCryptoError, EElUnicodeError, EElCAdESSignatureProcessorError, EElCMSError, EElPKCS11Error, EElPKCS11ModuleError, ClassNotFoundException, NoSuchFieldException
	{
		createC(Cert, null, SBUtils.emptyArray(), TSPClient, false);
	}
	
	/**
	 * Signs with a signature timestamp, waits the grace period, then writes certificate and
	 * revocation references, and values too when InsertCertAndRevValues is set, outside baseline
	 * mode. Incomplete data raises unless chain errors are ignored, but the signature and
	 * everything written to it stay in place.
	 */
	public final void createC(TElX509Certificate Cert, TElCustomCertStorage Chain, byte[] ContentType, TElCustomTSPClient TSPClient, boolean InsertCertAndRevValues) throws EElCertStorageError, EElCertificateError, EElCryptoProviderError, EElDCMessageError, EElDNSSECError, EElECError, EElHashFunctionError, EElMessageUserCancelledError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElPunycodeError, EElSocketError, EElSymmetricCryptoError, EElUnicodeError, EElCAdESSignatureProcessorError, EElCMSError, EElPKCS11Error, EElPKCS11ModuleError, ClassNotFoundException, NoSuchFieldException
	{
		TSBCAdESSignatureValidity vr;
		createT(Cert, Chain, ContentType, TSPClient);
		// Sleeps FGracePeriod seconds between timestamping and validation; with 0 it returns at
		// once.
		allowGracePeriod();
		vr = performCompleteChainValidation(true, InsertCertAndRevValues, false);
		if (vr.fpcOrdinal() != 0 && !FIgnoreChainValidationErrors)
		{
			throw new EElCAdESSignatureProcessorError("Collected validation information is not complete");
		}
	}
	
	/**
	 * Adds complete certificate and revocation refs attributes, and signature time-stamp. Also
	 * adds validation time-stamp.
	 * @param Cert Signer's certificate.
	 * @param TSPClient TSP client to use for timestamping the signature.
	 * @param ValidationTSPClient TSP client to use for timestamping validation info.
	 */
	public final void createXType1(TElX509Certificate Cert, TElCustomTSPClient TSPClient, TElCustomTSPClient ValidationTSPClient) throws EElCertStorageError, EElCertificateError, EElCryptoProviderError, EElDCMessageError, EElDNSSECError, EElECError, EElHashFunctionError, EElMessageUserCancelledError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElPunycodeError, EElSocketError, EElSymmetricCryptoError, EElUnicodeError, EElCAdESSignatureProcessorError, EElCMSError, EElPKCS11Error, EElPKCS11ModuleError, ClassNotFoundException, NoSuchFieldException
	{
		createXType1(Cert, null, SBUtils.emptyArray(), TSPClient, ValidationTSPClient);
	}
	
	public final void createXType1(TElX509Certificate Cert, TElCustomCertStorage Chain, byte[] ContentType, TElCustomTSPClient TSPClient, TElCustomTSPClient ValidationTSPClient) throws EElCertStorageError, EElCertificateError, EElCryptoProviderError, EElDCMessageError, EElDNSSECError, EElECError, EElHashFunctionError, EElMessageUserCancelledError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElPunycodeError, EElSocketError, EElSymmetricCryptoError, EElUnicodeError, EElCAdESSignatureProcessorError, EElCMSError, EElPKCS11Error, EElPKCS11ModuleError, ClassNotFoundException, NoSuchFieldException
	{
		// Writes references without values, then lets the validation-timestamp handler see the
		// cvtESC type and client before the timestamp is added.
		createC(Cert, Chain, ContentType, TSPClient, false);
		
		if (FOnBeforeAddValidationTimestamp.method.code != null) { FOnBeforeAddValidationTimestamp.invoke(this, FSignature, TSBCMSTimestampType.cvtESC, ValidationTSPClient); }
		FSignature.addValidationTimestamp(ValidationTSPClient, TSBCMSTimestampType.cvtESC);
	}
	
	/**
	 * Adds complete certificate and revocation refs attributes, and signature time-stamp. Also
	 * adds validation time-stamp.
	 * @param Cert Signer's certificate.
	 * @param TSPClient TSP client to use for timestamping the signature.
	 * @param ValidationTSPClient TSP client to use for timestamping validation info.
	 */
	public final void createXType2(TElX509Certificate Cert, TElCustomTSPClient TSPClient, TElCustomTSPClient ValidationTSPClient) throws EElCertStorageError, EElCertificateError, EElCryptoProviderError, EElDCMessageError, EElDNSSECError, EElECError, EElHashFunctionError, EElMessageUserCancelledError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElPunycodeError, EElSocketError, EElSymmetricCryptoError, EElUnicodeError, EElCAdESSignatureProcessorError, EElCMSError, EElPKCS11Error, EElPKCS11ModuleError, ClassNotFoundException, NoSuchFieldException
	{
		createXType2(Cert, null, SBUtils.emptyArray(), TSPClient, ValidationTSPClient);
	}
	
	public final void createXType2(TElX509Certificate Cert, TElCustomCertStorage Chain, byte[] ContentType, TElCustomTSPClient TSPClient, TElCustomTSPClient ValidationTSPClient) throws EElCertStorageError, EElCertificateError, EElCryptoProviderError, EElDCMessageError, EElDNSSECError, EElECError, EElHashFunctionError, EElMessageUserCancelledError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElPunycodeError, EElSocketError, EElSymmetricCryptoError, EElUnicodeError, EElCAdESSignatureProcessorError, EElCMSError, EElPKCS11Error, EElPKCS11ModuleError, ClassNotFoundException, NoSuchFieldException
	{
		// Same as the Type 1 path, but the validation timestamp is of type cvtCertsAndCRLs.
		createC(Cert, Chain, ContentType, TSPClient, false);
		
		if (FOnBeforeAddValidationTimestamp.method.code != null) { FOnBeforeAddValidationTimestamp.invoke(this, FSignature, TSBCMSTimestampType.cvtCertsAndCRLs, ValidationTSPClient); }
		FSignature.addValidationTimestamp(ValidationTSPClient, TSBCMSTimestampType.cvtCertsAndCRLs);
	}
	
	/**
	 * Same as CreateXType1.
	 * @param Cert Signer's certificate.
	 * @param TSPClient TSP client to use for timestamping the signature.
	 * @param ValidationTSPClient TSP client to use for timestamping validation info.
	 */
	public final void createX(TElX509Certificate Cert, TElCustomTSPClient TSPClient, TElCustomTSPClient ValidationTSPClient) throws EElCertStorageError, EElCertificateError, EElCryptoProviderError, EElDCMessageError, EElDNSSECError, EElECError, EElHashFunctionError, EElMessageUserCancelledError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElPunycodeError, EElSocketError, EElSymmetricCryptoError, EElUnicodeError, EElCAdESSignatureProcessorError, EElCMSError, EElPKCS11Error, EElPKCS11ModuleError, ClassNotFoundException, NoSuchFieldException
	{
		createXType1(Cert, TSPClient, ValidationTSPClient);
	}
	
	public final void createX(TElX509Certificate Cert, TElCustomCertStorage Chain, byte[] ContentType, TElCustomTSPClient TSPClient, TElCustomTSPClient ValidationTSPClient) throws EElCertStorageError, EElCertificateError, EElCryptoProviderError, EElDCMessageError, EElDNSSECError, EElECError, EElHashFunctionError, EElMessageUserCancelledError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElPunycodeError, EElSocketError, EElSymmetricCryptoError, EElUnicodeError, EElCAdESSignatureProcessorError, EElCMSError, EElPKCS11Error, EElPKCS11ModuleError, ClassNotFoundException, NoSuchFieldException
	{
		createXType1(Cert, Chain, ContentType, TSPClient, ValidationTSPClient);
	}
	
	/**
	 * Adds certificate values and revocation values attributes before adding
	 * validation TS for CAdES type X Type 1.
	 * @param Cert Signer's certificate.
	 * @param TSPClient TSP client to use for timestamping the signature.
	 * @param ValidationTSPClient TSP client to use for timestamping validation info.
	 */
	public final void createXLType1(TElX509Certificate Cert, TElCustomTSPClient TSPClient, TElCustomTSPClient ValidationTSPClient) throws EElCertStorageError, EElCertificateError, EElCryptoProviderError, EElDCMessageError, EElDNSSECError, EElECError, EElHashFunctionError, EElMessageUserCancelledError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElPunycodeError, EElSocketError, EElSymmetricCryptoError, EElUnicodeError, EElCAdESSignatureProcessorError, EElCMSError, EElPKCS11Error, EElPKCS11ModuleError, ClassNotFoundException, NoSuchFieldException
	{
		createXLType1(Cert, null, SBUtils.emptyArray(), TSPClient, ValidationTSPClient);
	}
	
	public final void createXLType1(TElX509Certificate Cert, TElCustomCertStorage Chain, byte[] ContentType, TElCustomTSPClient TSPClient, TElCustomTSPClient ValidationTSPClient) throws EElCertStorageError, EElCertificateError, EElCryptoProviderError, EElDCMessageError, EElDNSSECError, EElECError, EElHashFunctionError, EElMessageUserCancelledError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElPunycodeError, EElSocketError, EElSymmetricCryptoError, EElUnicodeError, EElCAdESSignatureProcessorError, EElCMSError, EElPKCS11Error, EElPKCS11ModuleError, ClassNotFoundException, NoSuchFieldException
	{
		// Unlike createXType1, createC also inserts certificate and revocation values before the
		// cvtESC validation timestamp is added.
		createC(Cert, Chain, ContentType, TSPClient, true);
		
		if (FOnBeforeAddValidationTimestamp.method.code != null) { FOnBeforeAddValidationTimestamp.invoke(this, FSignature, TSBCMSTimestampType.cvtESC, ValidationTSPClient); }
		FSignature.addValidationTimestamp(ValidationTSPClient, TSBCMSTimestampType.cvtESC);
	}
	
	/**
	 * Adds certificate values and revocation values attributes before adding
	 * validation TS for CAdES type X Type 2.
	 * @param Cert Signer's certificate.
	 * @param TSPClient TSP client to use for timestamping the signature.
	 * @param ValidationTSPClient TSP client to use for timestamping validation info.
	 */
	public final void createXLType2(TElX509Certificate Cert, TElCustomTSPClient TSPClient, TElCustomTSPClient ValidationTSPClient) throws EElCertStorageError, EElCertificateError, EElCryptoProviderError, EElDCMessageError, EElDNSSECError, EElECError, EElHashFunctionError, EElMessageUserCancelledError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElPunycodeError, EElSocketError, EElSymmetricCryptoError, EElUnicodeError, EElCAdESSignatureProcessorError, EElCMSError, EElPKCS11Error, EElPKCS11ModuleError, ClassNotFoundException, NoSuchFieldException
	{
		createXLType2(Cert, null, SBUtils.emptyArray(), TSPClient, ValidationTSPClient);
	}
	
	public final void createXLType2(TElX509Certificate Cert, TElCustomCertStorage Chain, byte[] ContentType, TElCustomTSPClient TSPClient, TElCustomTSPClient ValidationTSPClient) throws EElCertStorageError, EElCertificateError, EElCryptoProviderError, EElDCMessageError, EElDNSSECError, EElECError, EElHashFunctionError, EElMessageUserCancelledError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElPunycodeError, EElSocketError, EElSymmetricCryptoError, EElUnicodeError, EElCAdESSignatureProcessorError, EElCMSError, EElPKCS11Error, EElPKCS11ModuleError, ClassNotFoundException, NoSuchFieldException
	{
		// Values are inserted as for XL Type 1, but the validation timestamp is of type
		// cvtCertsAndCRLs.
		createC(Cert, Chain, ContentType, TSPClient, true);
		
		if (FOnBeforeAddValidationTimestamp.method.code != null) { FOnBeforeAddValidationTimestamp.invoke(this, FSignature, TSBCMSTimestampType.cvtCertsAndCRLs, ValidationTSPClient); }
		FSignature.addValidationTimestamp(ValidationTSPClient, TSBCMSTimestampType.cvtCertsAndCRLs);
	}
	
	/**
	 * Same as CreateXLType1.
	 * @param Cert Signer's certificate.
	 * @param TSPClient TSP client to use for timestamping the signature.
	 * @param ValidationTSPClient TSP client to use for timestamping validation info.
	 */
	public final void createXL(TElX509Certificate Cert, TElCustomTSPClient TSPClient, TElCustomTSPClient ValidationTSPClient) throws EElCertStorageError, EElCertificateError, EElCryptoProviderError, EElDCMessageError, EElDNSSECError, EElECError, EElHashFunctionError, EElMessageUserCancelledError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElPunycodeError, EElSocketError, EElSymmetricCryptoError, EElUnicodeError, EElCAdESSignatureProcessorError, EElCMSError, EElPKCS11Error, EElPKCS11ModuleError, ClassNotFoundException, NoSuchFieldException
	{
		createXLType1(Cert, TSPClient, ValidationTSPClient);
	}
	
	public final void createXL(TElX509Certificate Cert, TElCustomCertStorage Chain, byte[] ContentType, TElCustomTSPClient TSPClient, TElCustomTSPClient ValidationTSPClient) throws EElCertStorageError, EElCertificateError, EElCryptoProviderError, EElDCMessageError, EElDNSSECError, EElECError, EElHashFunctionError, EElMessageUserCancelledError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElPunycodeError, EElSocketError, EElSymmetricCryptoError, EElUnicodeError, EElCAdESSignatureProcessorError, EElCMSError, EElPKCS11Error, EElPKCS11ModuleError, ClassNotFoundException, NoSuchFieldException
	{
		createXLType1(Cert, Chain, ContentType, TSPClient, ValidationTSPClient);
	}
	
	/**
	 * Same as CreateXL but does not add validation time stamp.
	 * @param Cert Signer's certificate.
	 * @param TSPClient TSP client to use for timestamping the signature.
	 */
	public final void createXLBase(TElX509Certificate Cert, TElCustomTSPClient TSPClient) throws EElCertStorageError, EElCertificateError, EElCryptoProviderError, EElDCMessageError, EElDNSSECError, EElECError, EElHashFunctionError, EElMessageUserCancelledError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElPunycodeError, EElSocketError, EElSymmetricCryptoError, EElUnicodeError, EElCAdESSignatureProcessorError, EElCMSError, EElPKCS11Error, EElPKCS11ModuleError, ClassNotFoundException, NoSuchFieldException
	{
		// createC with values inserted, and no validation timestamp afterwards.
		createC(Cert, null, SBUtils.emptyArray(), TSPClient, true);
	}
	
	public final void createXLBase(TElX509Certificate Cert, TElCustomCertStorage Chain, byte[] ContentType, TElCustomTSPClient TSPClient) throws EElCertStorageError, EElCertificateError, EElCryptoProviderError, EElDCMessageError, EElDNSSECError, EElECError, EElHashFunctionError, EElMessageUserCancelledError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElPunycodeError, EElSocketError, EElSymmetricCryptoError, EElUnicodeError, EElCAdESSignatureProcessorError, EElCMSError, EElPKCS11Error, EElPKCS11ModuleError, ClassNotFoundException, NoSuchFieldException
	{
		createC(Cert, Chain, ContentType, TSPClient, true);
	}
	
	/**
	 * Creates a Baseline B signature; same as CreateBES.
	 * @param Cert Signer's certificate.
	 */
	public final void createBaselineB(TElX509Certificate Cert) throws EElBuiltInCryptoProviderError, EElCryptoProviderManagerError, EElDCMessageError, EElJCECryptoProviderError, EElCAdESSignatureProcessorError, EElCMSError, EElPKCS11CryptoProviderError
	{
		createBES(Cert);
	}
	
	public final void createBaselineB(TElX509Certificate Cert, TElCustomCertStorage Chain) throws EElBuiltInCryptoProviderError, EElCryptoProviderManagerError, EElDCMessageError, EElJCECryptoProviderError, EElCAdESSignatureProcessorError, EElCMSError, EElPKCS11CryptoProviderError
	{
		createBES(Cert, Chain);
	}
    // --- from TElCAdESSignatureProcessor.5.java


  /**
   * Creates a baseline B (CAdES-BES) signature.
   * 
   * Delegates to the createBES method.
   * 
   * @param Cert
   * 
   * Certificate to sign the data with.
   * @param Chain
   * 
   * The full set of certificates to be added to the certificate set.
   * @param ContentType
   * 
   * OID of the content type, that denotes type of signed data.
   */
  public final void createBaselineB(TElX509Certificate Cert, TElCustomCertStorage Chain, byte[] ContentType) throws EElBuiltInCryptoProviderError, EElCryptoProviderManagerError, EElDCMessageError, EElJCECryptoProviderError, EElCAdESSignatureProcessorError, EElCMSError, EElPKCS11CryptoProviderError
  {
    createBES(Cert, Chain, ContentType);
  }

  /**
   * Performs all the appropriate preliminary tasks required to upgrade a signature created using addSignature to CAdES-T, and then upgrades the signature to CAdES-T.
   * 
   * Delegates to the createT method.
   * 
   * @param Cert
   * 
   * Certificate to timestamp the signature.
   * @param TSPClient
   * 
   * Client configuration for downloading the timestamp.
   */
  public final void createBaselineT(TElX509Certificate Cert, TElCustomTSPClient TSPClient) throws EElCertStorageError, EElCryptoProviderError, EElDCMessageError, EElDNSSECError, EElECError, EElHashFunctionError, EElMessageUserCancelledError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElPunycodeError, EElSocketError, EElSymmetricCryptoError, EElUnicodeError, EElCAdESSignatureProcessorError, EElCMSError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
  {
    createT(Cert, TSPClient);
  }

  /**
   * Performs all the appropriate preliminary tasks required to upgrade a signature created using addSignature to CAdES-T, and then upgrades the signature to CAdES-T.
   * 
   * Delegates to the createT method.
   * 
   * @param Cert
   * 
   * Certificate to sign the data with.
   * @param Chain
   * 
   * The full set of certificates to be added to the certificate set.
   * @param ContentType
   * 
   * OID of the content type, that denotes type of signed data.
   * @param TSPClient
   * 
   * Client configuration for downloading the timestamp.
   */
  public final void createBaselineT(TElX509Certificate Cert, TElCustomCertStorage Chain, byte[] ContentType, TElCustomTSPClient TSPClient) throws EElCertStorageError, EElCryptoProviderError, EElDCMessageError, EElDNSSECError, EElECError, EElHashFunctionError, EElMessageUserCancelledError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElPunycodeError, EElSocketError, EElSymmetricCryptoError, EElUnicodeError, EElCAdESSignatureProcessorError, EElCMSError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
  {
    createT(Cert, Chain, ContentType, TSPClient);
  }

  /**
   * Performs all the appropriate preliminary tasks required to upgrade a signature created using addSignature to CAdES-LT, and then upgrades the signature to CAdES-LT.
   * 
   * Delegates to the {@link #createBaselineLT(TElX509Certificate, TElCustomCertStorage, byte[], TElCustomTSPClient)} method.
   * 
   * @param Cert
   * 
   * Certificate to timestamp the signature.
   * @param TSPClient
   * 
   * Client configuration for downloading the timestamp.
   */
  public final void createBaselineLT(TElX509Certificate Cert, TElCustomTSPClient TSPClient) throws EElCertStorageError, EElCertificateError, EElCryptoProviderError, EElDCMessageError, EElDNSSECError, EElECError, EElHashFunctionError, EElMessageUserCancelledError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElPunycodeError, EElSocketError, EElSymmetricCryptoError, EElUnicodeError, EElCAdESSignatureProcessorError, EElCMSError, EElPKCS11Error, EElPKCS11ModuleError, ClassNotFoundException, NoSuchFieldException
  {
    createBaselineLT(Cert, null, SBUtils.emptyArray(), TSPClient);
  }

  /**
   * Performs all the appropriate preliminary tasks required to upgrade a signature created using addSignature to CAdES-LT, and then upgrades the signature to CAdES-LT.
   * 
   * Delegates to the {@link #createBaselineT(TElX509Certificate, TElCustomCertStorage, byte[], TElCustomTSPClient)} method and then collects the validation information for the complete chain.
   * 
   * @param Cert
   * 
   * Certificate to sign the data with.
   * @param Chain
   * 
   * The full set of certificates to be added to the certificate set.
   * @param ContentType
   * 
   * OID of the content type, that denotes type of signed data.
   * @param TSPClient
   * 
   * Client configuration for downloading the timestamp.
   */
  public final void createBaselineLT(TElX509Certificate Cert, TElCustomCertStorage Chain, byte[] ContentType, TElCustomTSPClient TSPClient) throws EElCertStorageError, EElCertificateError, EElCryptoProviderError, EElDCMessageError, EElDNSSECError, EElECError, EElHashFunctionError, EElMessageUserCancelledError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElPunycodeError, EElSocketError, EElSymmetricCryptoError, EElUnicodeError, EElCAdESSignatureProcessorError, EElCMSError, EElPKCS11Error, EElPKCS11ModuleError, ClassNotFoundException, NoSuchFieldException
  {
    final TSBCAdESSignatureValidity asvValid = TSBCAdESSignatureValidity.asvValid;
    createBaselineT(Cert, Chain, ContentType, TSPClient);
    allowGracePeriod();
    // Baseline mode: no references are written, and values go into the certificate, CRL and OCSP
    // stores of FCMS instead of signature attributes. Incomplete data raises unless chain errors
    // are ignored.
    if (performCompleteChainValidation(true, true, true).fpcOrdinal() != 0 && !FIgnoreChainValidationErrors)
      throw new EElCAdESSignatureProcessorError("Collected validation information is not complete");
  }

  /**
   * Performs all the appropriate preliminary tasks required to upgrade a signature created using addSignature to CAdES-A, and then upgrades the signature to CAdES-A.
   * 
   * Delegates to the {@link #createBaselineLTA(TElX509Certificate, TElCustomCertStorage, TElCustomTSPClient, TElCustomTSPClient)} method.
   * 
   * @param Cert
   * 
   * Certificate to timestamp the signature.
   * @param TSPClient
   * 
   * Client configuration for downloading the timestamp.
   * @param ArchivalTSPClient
   * 
   * Client configuration for downloading the {@link TSBCMSTimestampType#cvtArchive3} timestamp.
   */
  public final void createBaselineLTA(TElX509Certificate Cert, TElCustomTSPClient TSPClient, TElCustomTSPClient ArchivalTSPClient) throws EElCertStorageError, EElCertificateError, EElCryptoProviderError, EElDCMessageError, EElDNSSECError, EElECError, EElHashFunctionError, EElMessageUserCancelledError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElPunycodeError, EElSocketError, EElSymmetricCryptoError, EElUnicodeError, EElCAdESSignatureProcessorError, EElCMSError, EElPKCS11Error, EElPKCS11ModuleError, ClassNotFoundException, NoSuchFieldException
  {
    createBaselineLTA(Cert, null, TSPClient, ArchivalTSPClient);
  }

  /**
   * Performs all the appropriate preliminary tasks required to upgrade a signature created using addSignature to CAdES-A, and then upgrades the signature to CAdES-A.
   * 
   * Delegates to the {@link #createBaselineT(TElX509Certificate, TElCustomCertStorage, byte[], TElCustomTSPClient)} and {@link TElCMSSignature#addValidationTimestamp(TElCustomTSPClient, TSBCMSTimestampType)} methods.
   * 
   * @param Cert
   * 
   * Certificate to sign the data with.
   * @param Chain
   * 
   * The full set of certificates to be added to the certificate set.
   * @param TSPClient
   * 
   * Client configuration for downloading the timestamps.
   * @param ArchivalTSPClient
   * 
   * Client configuration for downloading the {@link TSBCMSTimestampType#cvtArchive3} timestamp.
   */
  public final void createBaselineLTA(TElX509Certificate Cert, TElCustomCertStorage Chain, TElCustomTSPClient TSPClient, TElCustomTSPClient ArchivalTSPClient) throws EElCertStorageError, EElCertificateError, EElCryptoProviderError, EElDCMessageError, EElDNSSECError, EElECError, EElHashFunctionError, EElMessageUserCancelledError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElPunycodeError, EElSocketError, EElSymmetricCryptoError, EElUnicodeError, EElCAdESSignatureProcessorError, EElCMSError, EElPKCS11Error, EElPKCS11ModuleError, ClassNotFoundException, NoSuchFieldException
  {
    final TSBCAdESSignatureValidity asvValid = TSBCAdESSignatureValidity.asvValid;
    // Content type is always passed as empty here, since this overload takes no content type
    // parameter.
    createBaselineT(Cert, Chain, SBUtils.emptyArray(), TSPClient);
    allowGracePeriod();
    if (performCompleteChainValidation(true, true, true).fpcOrdinal() != 0 && !FIgnoreChainValidationErrors)
      throw new EElCAdESSignatureProcessorError("Collected validation information is not complete");

    // The archive timestamp is added last, after the validation data has been placed in the
    // message; the handler sees the cvtArchive3 type and the archival client first.
    if (FOnBeforeAddValidationTimestamp.method.code != null)
      FOnBeforeAddValidationTimestamp.invoke(this, FSignature, TSBCMSTimestampType.cvtArchive3, ArchivalTSPClient);

    FSignature.addValidationTimestamp(ArchivalTSPClient, TSBCMSTimestampType.cvtArchive3);
  }

  /**
   * Returns a Boolean value that indicates whether the signature can be upgraded.
   * @return <dt> True if the signature can be upgraded </dt>
   */
  public final boolean canUpgradeToT() throws EElCAdESSignatureProcessorError
  {
    // Each is call clears and refills FCompatibilityErrors, and evaluation stops at the first true
    // one, so afterwards the set reflects only the last check that ran.
    return !isT() && !isC() && !isX() && !isTimestampedXL() && !isA();
  }

  /**
   * Returns a Boolean value that indicates whether the signature can be upgraded.
   * @return <dt> True if the signature can be upgraded </dt>
   */
  public final boolean canUpgradeToC() throws EElCAdESSignatureProcessorError
  {
    // False once the signature is X, timestamped XL or A; a T or C signature still qualifies.
    return !isX() && !isTimestampedXL() && !isA();
  }

  /**
   * Returns a Boolean value that indicates whether the signature can be upgraded.
   * @return <dt> True if the signature can be upgraded </dt>
   */
  public final boolean canUpgradeToX() throws EElCAdESSignatureProcessorError
  {
    return !isX() && !isTimestampedXL() && !isA();
  }

  /**
   * Returns a Boolean value that indicates whether the signature can be upgraded.
   * @return <dt> True if the signature can be upgraded </dt>
   */
  public final boolean canUpgradeToXType1() throws EElCAdESSignatureProcessorError
  {
    return canUpgradeToX();
  }

  /**
   * Returns a Boolean value that indicates whether the signature can be upgraded.
   * @return <dt> True if the signature can be upgraded </dt>
   */
  public final boolean canUpgradeToXType2() throws EElCAdESSignatureProcessorError
  {
    return canUpgradeToX();
  }

  /**
   * Returns a Boolean value that indicates whether the signature can be upgraded.
   * @return <dt> True if the signature can be upgraded </dt>
   */
  public final boolean canUpgradeToXL() throws EElCAdESSignatureProcessorError
  {
    return !isX() && !isTimestampedXL() && !isA();
  }

  /**
   * Returns a Boolean value that indicates whether the signature can be upgraded.
   * @return <dt> True if the signature can be upgraded </dt>
   */
  public final boolean canUpgradeToXLType1() throws EElCAdESSignatureProcessorError
  {
    return canUpgradeToXL();
  }

  /**
   * Returns a Boolean value that indicates whether the signature can be upgraded.
   * @return <dt> True if the signature can be upgraded </dt>
   */
  public final boolean canUpgradeToXLType2() throws EElCAdESSignatureProcessorError
  {
    return canUpgradeToXL();
  }

  /**
   * Returns a Boolean value that indicates whether the signature can be upgraded.
   * @return <dt> True if the signature can be upgraded </dt>
   */
  public final boolean canUpgradeToA() throws EElCAdESSignatureProcessorError
  {
    // True unless the signature is X but neither XL nor A, and archival timestamp v3 is off.
    // Example: an X signature without certificate values and FUseArchivalTimestampV3 false gives
    // false; setting the flag makes it true.
    return isXL() || isA() || !isX() || FUseArchivalTimestampV3;
  }

  /**
   * Returns a Boolean value that indicates whether the signature can be upgraded.
   * @return <dt> Always true </dt>
   */
  public final boolean canUpgradeToBaselineLTA()
  {
    return true;
  }

  /**
   * Upgrades the signature to CAdES-T format.
   */
  public final void upgradeToT(TElCustomTSPClient TSPClient) throws EElCertStorageError, EElCryptoProviderError, EElDCMessageError, EElDNSSECError, EElECError, EElHashFunctionError, EElMessageUserCancelledError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElPunycodeError, EElSocketError, EElSymmetricCryptoError, EElUnicodeError, EElCAdESSignatureProcessorError, EElCMSError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
  {
    // Upgrades require state ordinal 0, while the create methods require ordinal 1.
    if (FSignature == null)
      throw new EElCAdESSignatureProcessorError("No signature object found");
    if (FSignature.getState().fpcOrdinal() != 0)
      throw new EElCAdESSignatureProcessorError("Bad signature state");

    if (!canUpgradeToT())
      throw new EElCAdESSignatureProcessorError("Signature cannot be upgraded to the specified level");

    if (isT())
      throw new EElCAdESSignatureProcessorError("Cannot upgrade CAdES-T signature to CAdES-T subtype");

    // The handler runs before addTimestamp, so it sees the signature exactly as it is before the
    // timestamp is requested.
    if (FOnBeforeAddTimestamp.method.code != null)
      FOnBeforeAddTimestamp.invoke(this, FSignature, TSPClient);

    FSignature.addTimestamp(TSPClient);
  }

  /**
   * Upgrades the signature to CAdES-C format.
   */
  public final void upgradeToC() throws EElCertStorageError, EElCertificateError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElCAdESSignatureProcessorError, EElCMSError, EElPKCS11Error, EElPKCS11ModuleError, ClassNotFoundException, NoSuchFieldException
  {
    upgradeToC(false);
  }

  /**
   * Upgrades the signature to CAdES-C format.
   * 
   * @param InsertCertAndRevValues
   * 
   * Determines whether the certificate and revocation information should be inserted into CAdESC.
   */
  public final void upgradeToC(boolean InsertCertAndRevValues) throws EElCertStorageError, EElCertificateError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElCAdESSignatureProcessorError, EElCMSError, EElPKCS11Error, EElPKCS11ModuleError, ClassNotFoundException, NoSuchFieldException
  {
    final TSBCAdESSignatureValidity asvValid = TSBCAdESSignatureValidity.asvValid;
    // The level check runs before the null check. A null FSignature still surfaces as "No
    // signature object found", raised by prepareValidation inside the is calls.
    if (!canUpgradeToC())
      throw new EElCAdESSignatureProcessorError("Signature cannot be upgraded to the specified level");

    if (FSignature == null)
      throw new EElCAdESSignatureProcessorError("No signature object found");
    if (FSignature.getState().fpcOrdinal() != 0)
      throw new EElCAdESSignatureProcessorError("Bad signature state");

    // A C signature needs an existing signature timestamp; this overload never adds one.
    if (!(isT()))
      throw new EElCAdESSignatureProcessorError("CAdES-C signature MUST contain a signature timestamp attribute");

    // References are rebuilt from scratch; values only when requested. Incomplete data raises
    // unless chain errors are ignored.
    if (performCompleteChainValidation(true, InsertCertAndRevValues, false).fpcOrdinal() != 0 && !FIgnoreChainValidationErrors)
      throw new EElCAdESSignatureProcessorError("Collected validation information is not complete");
  }

  /**
   * Upgrades the signature to CAdES-C format.
   * 
   * Delegates to the {@link #upgradeToT(TElCustomTSPClient)} and {@link #upgradeToC(boolean)} methods.
   * 
   * @param TSPClient
   * 
   * The {@link TElCustomTSPClient} object used to create or augment a timestamp. 
   */
  public final void upgradeToC(TElCustomTSPClient TSPClient) throws EElCertStorageError, EElCertificateError, EElCryptoProviderError, EElDCMessageError, EElDNSSECError, EElECError, EElHashFunctionError, EElMessageUserCancelledError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElPunycodeError, EElSocketError, EElSymmetricCryptoError, EElUnicodeError, EElCAdESSignatureProcessorError, EElCMSError, EElPKCS11Error, EElPKCS11ModuleError, ClassNotFoundException, NoSuchFieldException
  {
    if (!canUpgradeToC())
      throw new EElCAdESSignatureProcessorError("Signature cannot be upgraded to the specified level");

    // The signature timestamp is added only when missing, followed by the grace period before
    // validation; the values flag is fixed at false.
    if (!isT())
    {
      upgradeToT(TSPClient);
      allowGracePeriod();
    }
    upgradeToC(false);
  }

  /**
   * Upgrades the signature to CAdES-C format.
   * 
   * Delegates to the {@link #upgradeToT(TElCustomTSPClient)} and {@link #upgradeToC(boolean)} methods.
   * 
   * @param TSPClient
   * 
   * The {@link TElCustomTSPClient} object used to create or augment a timestamp.
   * @param InsertCertAndRevValues
   * 
   * Determines whether the certificate and revocation information should be inserted into CAdESC.
   */
  public final void upgradeToC(TElCustomTSPClient TSPClient, boolean InsertCertAndRevValues) throws EElCertStorageError, EElCertificateError, EElCryptoProviderError, EElDCMessageError, EElDNSSECError, EElECError, EElHashFunctionError, EElMessageUserCancelledError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElPunycodeError, EElSocketError, EElSymmetricCryptoError, EElUnicodeError, EElCAdESSignatureProcessorError, EElCMSError, EElPKCS11Error, EElPKCS11ModuleError, ClassNotFoundException, NoSuchFieldException
  {
    if (!canUpgradeToC())
      throw new EElCAdESSignatureProcessorError("Signature cannot be upgraded to the specified level");

    if (!isT())
    {
      upgradeToT(TSPClient);
      allowGracePeriod();
    }
    upgradeToC(InsertCertAndRevValues);
  }

  /**
   * Upgrades the CAdES-C signature to CAdES-X Type 1 format.
   * 
   * Delegates to the {@link #upgradeToXType1(TElCustomTSPClient)} method.
   * 
   * @param ValidationTSPClient
   * 
   * The {@link TElCustomTSPClient} object used to obtain a timestamp for the complete certificate and CRL references.
   */
  public final void upgradeToX(TElCustomTSPClient ValidationTSPClient) throws EElCertStorageError, EElCertificateError, EElCryptoProviderError, EElDCMessageError, EElDNSSECError, EElECError, EElHashFunctionError, EElMessageUserCancelledError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElPunycodeError, EElSocketError, EElSymmetricCryptoError, EElUnicodeError, EElCAdESSignatureProcessorError, EElCMSError, EElPKCS11Error, EElPKCS11ModuleError, ClassNotFoundException, NoSuchFieldException
  {
    upgradeToXType1(ValidationTSPClient);
  }

  /**
   * Upgrades the signature to CAdES-X Type 1 format.
   * 
   * Delegates to the {@link #upgradeToXType1(TElCustomTSPClient, TElCustomTSPClient)} method.
   * 
   * @param TSPClient
   * 
   * The {@link TElCustomTSPClient} object used to create or augment a timestamp. 
   * @param ValidationTSPClient
   * 
   * The {@link TElCustomTSPClient} object used to obtain a timestamp for the complete certificate and CRL references.
   */
  public final void upgradeToX(TElCustomTSPClient TSPClient, TElCustomTSPClient ValidationTSPClient) throws EElCertStorageError, EElCertificateError, EElCryptoProviderError, EElDCMessageError, EElDNSSECError, EElECError, EElHashFunctionError, EElMessageUserCancelledError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElPunycodeError, EElSocketError, EElSymmetricCryptoError, EElUnicodeError, EElCAdESSignatureProcessorError, EElCMSError, EElPKCS11Error, EElPKCS11ModuleError, ClassNotFoundException, NoSuchFieldException
  {
    upgradeToXType1(TSPClient, ValidationTSPClient);
  }

  /**
   * Upgrades the CAdES-C signature to CAdES-X Type 1 format.
   * 
   * Delegates to the {@link TElCMSSignature#addValidationTimestamp(TElCustomTSPClient, TSBCMSTimestampType)} method.
   * 
   * @param ValidationTSPClient
   * 
   * The {@link TElCustomTSPClient} object used to obtain a timestamp for the complete certificate and CRL references.
   */
  public final void upgradeToXType1(TElCustomTSPClient ValidationTSPClient) throws EElCertStorageError, EElCertificateError, EElCryptoProviderError, EElDCMessageError, EElDNSSECError, EElECError, EElHashFunctionError, EElMessageUserCancelledError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElPunycodeError, EElSocketError, EElSymmetricCryptoError, EElUnicodeError, EElCAdESSignatureProcessorError, EElCMSError, EElPKCS11Error, EElPKCS11ModuleError, ClassNotFoundException, NoSuchFieldException
  {
    if (!(canUpgradeToX()))
      throw new EElCAdESSignatureProcessorError("Signature cannot be upgraded to the specified level");

    if (FSignature == null)
      throw new EElCAdESSignatureProcessorError("No signature object found");
    if (FSignature.getState().fpcOrdinal() != 0)
      throw new EElCAdESSignatureProcessorError("Bad signature state");

    // A signature that is not yet C gets references first; an existing C signature keeps its
    // references unchanged.
    if (!isC())
      upgradeToC(false);

    if (FOnBeforeAddValidationTimestamp.method.code != null)
      FOnBeforeAddValidationTimestamp.invoke(this, FSignature, TSBCMSTimestampType.cvtESC, ValidationTSPClient);

    FSignature.addValidationTimestamp(ValidationTSPClient, TSBCMSTimestampType.cvtESC);
  }

  /**
   * Upgrades the signature to CAdES-X Type 1 format.
   * 
   * Delegates to the {@link #upgradeToT(TElCustomTSPClient)}, {@link #upgradeToC(boolean)} and {@link #upgradeToXType1(TElCustomTSPClient)} methods.
   * 
   * @param TSPClient
   * 
   * The {@link TElCustomTSPClient} object used to create or augment a timestamp. 
   * @param ValidationTSPClient
   * 
   * The {@link TElCustomTSPClient} object used to obtain a timestamp for the complete certificate and CRL references.
   */
  public final void upgradeToXType1(TElCustomTSPClient TSPClient, TElCustomTSPClient ValidationTSPClient) throws EElCertStorageError, EElCertificateError, EElCryptoProviderError, EElDCMessageError, EElDNSSECError, EElECError, EElHashFunctionError, EElMessageUserCancelledError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElPunycodeError, EElSocketError, EElSymmetricCryptoError, EElUnicodeError, EElCAdESSignatureProcessorError, EElCMSError, EElPKCS11Error, EElPKCS11ModuleError, ClassNotFoundException, NoSuchFieldException
  {
    if (!(canUpgradeToX()))
      throw new EElCAdESSignatureProcessorError("Signature cannot be upgraded to the specified level");

    // upgradeToT runs unconditionally and raises for a signature that already has a signature
    // timestamp, so this overload expects a signature without one. upgradeToC(false) then runs
    // too, so the isC test inside upgradeToXType1 already finds C.
    upgradeToT(TSPClient);
    allowGracePeriod();
    upgradeToC(false);
    upgradeToXType1(ValidationTSPClient);
  }

  /**
   * Upgrades the CAdES-C signature to CAdES-X Type 2 format.
   * 
   * Delegates to the {@link TElCMSSignature#addValidationTimestamp(TElCustomTSPClient, TSBCMSTimestampType)} method.
   * 
   * @param ValidationTSPClient
   * 
   * The {@link TElCustomTSPClient} object used to obtain a timestamp on the complete certificate, CRL, and OCSP references.
   */
  public final void upgradeToXType2(TElCustomTSPClient ValidationTSPClient) throws EElCertStorageError, EElCertificateError, EElCryptoProviderError, EElDCMessageError, EElDNSSECError, EElECError, EElHashFunctionError, EElMessageUserCancelledError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElPunycodeError, EElSocketError, EElSymmetricCryptoError, EElUnicodeError, EElCAdESSignatureProcessorError, EElCMSError, EElPKCS11Error, EElPKCS11ModuleError, ClassNotFoundException, NoSuchFieldException
  {
    if (!(canUpgradeToX()))
      throw new EElCAdESSignatureProcessorError("Signature cannot be upgraded to the specified level");

    if (FSignature == null)
      throw new EElCAdESSignatureProcessorError("No signature object found");
    if (FSignature.getState().fpcOrdinal() != 0)
      throw new EElCAdESSignatureProcessorError("Bad signature state");

    // As in upgradeToXType1, references are added only when the signature is not yet C; the
    // validation timestamp then uses type cvtCertsAndCRLs.
    if (!isC())
      upgradeToC(false);

    if (FOnBeforeAddValidationTimestamp.method.code != null)
      FOnBeforeAddValidationTimestamp.invoke(this, FSignature, TSBCMSTimestampType.cvtCertsAndCRLs, ValidationTSPClient);

    FSignature.addValidationTimestamp(ValidationTSPClient, TSBCMSTimestampType.cvtCertsAndCRLs);
  }

  /**
   * Upgrades the signature to CAdES-X Type 2 format.
   * 
   * Delegates to the {@link #upgradeToT(TElCustomTSPClient)}, {@link #upgradeToC(boolean)} and {@link #upgradeToXType2(TElCustomTSPClient)} methods.
   * 
   * @param TSPClient
   * 
   * The {@link TElCustomTSPClient} object used to create or augment a timestamp.
   * @param ValidationTSPClient
   * 
   * The {@link TElCustomTSPClient} object used to obtain a timestamp on the complete certificate, CRL, and OCSP references.
   */
  public final void upgradeToXType2(TElCustomTSPClient TSPClient, TElCustomTSPClient ValidationTSPClient) throws EElCertStorageError, EElCertificateError, EElCryptoProviderError, EElDCMessageError, EElDNSSECError, EElECError, EElHashFunctionError, EElMessageUserCancelledError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElPunycodeError, EElSocketError, EElSymmetricCryptoError, EElUnicodeError, EElCAdESSignatureProcessorError, EElCMSError, EElPKCS11Error, EElPKCS11ModuleError, ClassNotFoundException, NoSuchFieldException
  {
    if (!(canUpgradeToX()))
      throw new EElCAdESSignatureProcessorError("Signature cannot be upgraded to the specified level");

    // Same chain of steps as the two-client upgradeToXType1, ending with a cvtCertsAndCRLs
    // validation timestamp.
    upgradeToT(TSPClient);
    allowGracePeriod();
    upgradeToC(false);
    upgradeToXType2(ValidationTSPClient);
  }

  /**
   * Upgrades the CAdES-C signature to CAdES-XL Base format.
   */
  public final void upgradeToXLBase() throws EElCertStorageError, EElCertificateError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElCAdESSignatureProcessorError, EElCMSError, EElPKCS11Error, EElPKCS11ModuleError, ClassNotFoundException, NoSuchFieldException
  {
    if (!canUpgradeToXL())
      throw new EElCAdESSignatureProcessorError("Signature cannot be upgraded to the specified level");

    if (FSignature == null)
      throw new EElCAdESSignatureProcessorError("No signature object found");
    if (FSignature.getState().fpcOrdinal() != 0)
      throw new EElCAdESSignatureProcessorError("Bad signature state");

    // Nothing happens when the signature is already C with at least one certificate value and
    // included revocation values. Otherwise upgradeToC(true) rewrites references and values
    // together. No validation timestamp is added.
    if (!isC() || FSignature.getCertificateValues().getCount() <= 0 || !FSignature.getRevocationValues().getIncluded())
    {
      upgradeToC(true);
    }
  }

    // --- from TElCAdESSignatureProcessor.6.java
	
	
	public final boolean isBES() throws EElCAdESSignatureProcessorError
	{
		// prepareValidation clears the error set first, so the result and the set describe this
		// call only.
		prepareValidation();
		return checkDefaultAttributes();
	}
	
	public final boolean isEPES() throws EElCAdESSignatureProcessorError
	{
		prepareValidation();
		boolean result = checkDefaultAttributes();
		// The policy attribute must be both included and signed. The missing-policy error is added
		// on top of any default-attribute errors found just before.
		if (!FSignature.getSignaturePolicy().getIncluded() || !FSignature.getSignaturePolicy().getSigned())
		{
			EnumSet<TSBCAdESCompatibilityError> set = FCompatibilityErrors.clone();
			set.addAll(EnumSet.of(TSBCAdESCompatibilityError.cerrNoSignaturePolicy));
			system.fpc_enumset_copy(set, FCompatibilityErrors);
			result = false;
		}
		return result;
	}
	
	public final boolean isT() throws EElCAdESSignatureProcessorError
	{
		prepareValidation();
		boolean result = checkDefaultAttributes();
		boolean Found = false;
		int i = 0;
		// Loop idiom used by the is checks. With stop equal to count minus 1, the do-while runs
		// for i from 0 to stop, because the test compares i before incrementing it. Example: stop
		// 1 runs i 0, then 0 != 1 moves on to 1, runs, and 1 != 1 ends. With no timestamps, stop
		// is -1 and the body is skipped.
		final int stop = FSignature.getTimestampCount() - 1;
		if (i <= stop) do
		{
			// A signature timestamp is one of type ordinal 0.
			if (FSignature.getTimestamp(i).getTimestampType().fpcOrdinal() == 0)
			{
				Found = true;
				break;
			}
		} while(i++ != stop);
		if (!Found)
		{
			EnumSet<TSBCAdESCompatibilityError> set = FCompatibilityErrors.clone();
			set.addAll(EnumSet.of(TSBCAdESCompatibilityError.cerrNoSignatureTimestamp));
			system.fpc_enumset_copy(set, FCompatibilityErrors);
			result = false;
		}
		return result;
	}
	
	public final boolean isX() throws EElCAdESSignatureProcessorError
	{
		return isX(false);
	}
	
	public final boolean isXType1() throws EElCAdESSignatureProcessorError
	{
		return isXType1(false);
	}
	
	public final boolean isXType2() throws EElCAdESSignatureProcessorError
	{
		return isXType2(false);
	}

	
	/**
	 * Builds on isC, which also resets the error set through isT, and then requires a validation
	 * timestamp of ordinal 1 or 2.
	 */
	public final boolean isX(boolean DeepCheck) throws EElCAdESSignatureProcessorError
	{
		boolean result = isC(DeepCheck);
		boolean Found = false;
		int i = 0;
		final int stop = FSignature.getValidationTimestampCount() - 1;
		// The unsigned compare of ordinal minus 1 against 2 accepts exactly ordinals 1 and 2.
		// Ordinal 0 gives -1, which is the largest unsigned value, and ordinal 3 gives 2, which is
		// not below 2.
		if (i <= stop) do
		{
			// timestamp type ordinal 1 or 2
			if (Integer.compareUnsigned(FSignature.getValidationTimestamp(i).getTimestampType().fpcOrdinal() - 1, 2) < 0)
			{
				Found = true;
				break;
			}
		} while(i++ != stop);
		if (!Found)
		{
			result = false;
			EnumSet<TSBCAdESCompatibilityError> set = FCompatibilityErrors.clone();
			set.addAll(EnumSet.of(TSBCAdESCompatibilityError.cerrNoTimestampedValidationData));
			system.fpc_enumset_copy(set, FCompatibilityErrors);
		}
		return result;
	}
	
	public final boolean isXType1(boolean DeepCheck) throws EElCAdESSignatureProcessorError
	{
		boolean result = isC(DeepCheck);
		boolean Found = false;
		int i = 0;
		final int stop = FSignature.getValidationTimestampCount() - 1;
		if (i <= stop) do
		{
			// Type 1 means a validation timestamp of ordinal 1 only; isXType2 uses ordinal 2 in
			// the same way.
			if (FSignature.getValidationTimestamp(i).getTimestampType().fpcOrdinal() == 1)
			{
				Found = true;
				break;
			}
		} while(i++ != stop);
		if (!Found)
		{
			result = false;
			EnumSet<TSBCAdESCompatibilityError> set = FCompatibilityErrors.clone();
			set.addAll(EnumSet.of(TSBCAdESCompatibilityError.cerrNoTimestampedValidationData));
			system.fpc_enumset_copy(set, FCompatibilityErrors);
		}
		return result;
	}
	
	public final boolean isXType2(boolean DeepCheck) throws EElCAdESSignatureProcessorError
	{
		boolean result = isC(DeepCheck);
		boolean Found = false;
		int i = 0;
		final int stop = FSignature.getValidationTimestampCount() - 1;
		if (i <= stop) do
		{
			if (FSignature.getValidationTimestamp(i).getTimestampType().fpcOrdinal() == 2)
			{
				Found = true;
				break;
			}
		} while(i++ != stop);
		if (!Found)
		{
			result = false;
			EnumSet<TSBCAdESCompatibilityError> set = FCompatibilityErrors.clone();
			set.addAll(EnumSet.of(TSBCAdESCompatibilityError.cerrNoTimestampedValidationData));
			system.fpc_enumset_copy(set, FCompatibilityErrors);
		}
		return result;
	}
	
	public final boolean isTimestampedXL() throws EElCAdESSignatureProcessorError
	{
		return isTimestampedXL(false);
	}
	
	/**
	 * Unlike isXL, this also demands a validation timestamp of ordinal 1 or 2. Each missing
	 * element adds its own error, so several can be reported together. DeepCheck runs the offline
	 * completeness check only when every shallow test has passed.
	 */
	public final boolean isTimestampedXL(boolean DeepCheck) throws EElCAdESSignatureProcessorError
	{
		boolean result = isT();
		if (!FSignature.getCertificateRefs().getIncluded())
		{
			EnumSet<TSBCAdESCompatibilityError> set = FCompatibilityErrors.clone();
			set.addAll(EnumSet.of(TSBCAdESCompatibilityError.cerrNoCertificateReferences));
			system.fpc_enumset_copy(set, FCompatibilityErrors);
			result = false;
		}
		if (!FSignature.getRevocationRefs().getIncluded())
		{
			EnumSet<TSBCAdESCompatibilityError> set = FCompatibilityErrors.clone();
			set.addAll(EnumSet.of(TSBCAdESCompatibilityError.cerrNoRevocationReferences));
			system.fpc_enumset_copy(set, FCompatibilityErrors);
			result = false;
		}
		if (FSignature.getCertificateValues().getCount() == 0)
		{
			EnumSet<TSBCAdESCompatibilityError> set = FCompatibilityErrors.clone();
			set.addAll(EnumSet.of(TSBCAdESCompatibilityError.cerrNoCertificateValues));
			system.fpc_enumset_copy(set, FCompatibilityErrors);
			result = false;
		}
		if (!FSignature.getRevocationValues().getIncluded())
		{
			EnumSet<TSBCAdESCompatibilityError> set = FCompatibilityErrors.clone();
			set.addAll(EnumSet.of(TSBCAdESCompatibilityError.cerrNoRevocationValues));
			system.fpc_enumset_copy(set, FCompatibilityErrors);
			result = false;
		}
		boolean Found = false;
		int i = 0;
		final int stop = FSignature.getValidationTimestampCount() - 1;
		// Same unsigned range test as in isX: only ordinals 1 and 2 satisfy it.
		if (i <= stop) do
		{
			// timestamp type ordinal 1 or 2
			if (Integer.compareUnsigned(FSignature.getValidationTimestamp(i).getTimestampType().fpcOrdinal() - 1, 2) < 0)
			{
				Found = true;
				break;
			}
		} while(i++ != stop);
		if (!Found)
		{
			result = false;
			EnumSet<TSBCAdESCompatibilityError> set = FCompatibilityErrors.clone();
			set.addAll(EnumSet.of(TSBCAdESCompatibilityError.cerrNoTimestampedValidationData));
			system.fpc_enumset_copy(set, FCompatibilityErrors);
		}
		if (result && DeepCheck)
		{
			result = checkCompletenessOfValidationInfo(true, true, false, false, false);
			if (!result)
			{
				EnumSet<TSBCAdESCompatibilityError> set = FCompatibilityErrors.clone();
				set.addAll(EnumSet.of(TSBCAdESCompatibilityError.cerrMissingValidationElements));
				system.fpc_enumset_copy(set, FCompatibilityErrors);
			}
		}
		return result;
	}
	
	public final boolean isXL() throws EElCAdESSignatureProcessorError
	{
		return isXL(false);
	}
	
	public final boolean isXLType1() throws EElCAdESSignatureProcessorError
	{
		return isXLType1(false);
	}
	
	public final boolean isXLType2() throws EElCAdESSignatureProcessorError
	{
		return isXLType2(false);
	}
	
	/**
	 * Checks T plus the presence of both reference attributes and both value attributes;
	 * validation timestamps are not examined.
	 */
	public final boolean isXL(boolean DeepCheck) throws EElCAdESSignatureProcessorError
	{
		boolean result = isT();
		if (!FSignature.getCertificateRefs().getIncluded())
		{
			EnumSet<TSBCAdESCompatibilityError> set = FCompatibilityErrors.clone();
			set.addAll(EnumSet.of(TSBCAdESCompatibilityError.cerrNoCertificateReferences));
			system.fpc_enumset_copy(set, FCompatibilityErrors);
			result = false;
		}
		if (!FSignature.getRevocationRefs().getIncluded())
		{
			EnumSet<TSBCAdESCompatibilityError> set = FCompatibilityErrors.clone();
			set.addAll(EnumSet.of(TSBCAdESCompatibilityError.cerrNoRevocationReferences));
			system.fpc_enumset_copy(set, FCompatibilityErrors);
			result = false;
		}
		if (FSignature.getCertificateValues().getCount() == 0)
		{
			EnumSet<TSBCAdESCompatibilityError> set = FCompatibilityErrors.clone();
			set.addAll(EnumSet.of(TSBCAdESCompatibilityError.cerrNoCertificateValues));
			system.fpc_enumset_copy(set, FCompatibilityErrors);
			result = false;
		}
		if (!FSignature.getRevocationValues().getIncluded())
		{
			EnumSet<TSBCAdESCompatibilityError> set = FCompatibilityErrors.clone();
			set.addAll(EnumSet.of(TSBCAdESCompatibilityError.cerrNoRevocationValues));
			system.fpc_enumset_copy(set, FCompatibilityErrors);
			result = false;
		}
		if (result && DeepCheck)
		{
			result = checkCompletenessOfValidationInfo(true, true, false, false, false);
			if (!result)
			{
				EnumSet<TSBCAdESCompatibilityError> set = FCompatibilityErrors.clone();
				set.addAll(EnumSet.of(TSBCAdESCompatibilityError.cerrMissingValidationElements));
				system.fpc_enumset_copy(set, FCompatibilityErrors);
			}
		}
		return result;
	}
	
	/**
	 * Same tests as isTimestampedXL, except that the validation timestamp must be ordinal 1.
	 */
	public final boolean isXLType1(boolean DeepCheck) throws EElCAdESSignatureProcessorError
	{
		boolean result = isT();
		if (!FSignature.getCertificateRefs().getIncluded())
		{
			EnumSet<TSBCAdESCompatibilityError> set = FCompatibilityErrors.clone();
			set.addAll(EnumSet.of(TSBCAdESCompatibilityError.cerrNoCertificateReferences));
			system.fpc_enumset_copy(set, FCompatibilityErrors);
			result = false;
		}
		if (!FSignature.getRevocationRefs().getIncluded())
		{
			EnumSet<TSBCAdESCompatibilityError> set = FCompatibilityErrors.clone();
			set.addAll(EnumSet.of(TSBCAdESCompatibilityError.cerrNoRevocationReferences));
			system.fpc_enumset_copy(set, FCompatibilityErrors);
			result = false;
		}
		if (FSignature.getCertificateValues().getCount() == 0)
		{
			EnumSet<TSBCAdESCompatibilityError> set = FCompatibilityErrors.clone();
			set.addAll(EnumSet.of(TSBCAdESCompatibilityError.cerrNoCertificateValues));
			system.fpc_enumset_copy(set, FCompatibilityErrors);
			result = false;
		}
		if (!FSignature.getRevocationValues().getIncluded())
		{
			EnumSet<TSBCAdESCompatibilityError> set = FCompatibilityErrors.clone();
			set.addAll(EnumSet.of(TSBCAdESCompatibilityError.cerrNoRevocationValues));
			system.fpc_enumset_copy(set, FCompatibilityErrors);
			result = false;
		}
		boolean Found = false;
		int i = 0;
		final int stop = FSignature.getValidationTimestampCount() - 1;
		if (i <= stop) do
		{
			if (FSignature.getValidationTimestamp(i).getTimestampType().fpcOrdinal() == 1)
			{
				Found = true;
				break;
			}
		} while(i++ != stop);
		if (!Found)
		{
			result = false;
			EnumSet<TSBCAdESCompatibilityError> set = FCompatibilityErrors.clone();
			set.addAll(EnumSet.of(TSBCAdESCompatibilityError.cerrNoTimestampedValidationData));
			system.fpc_enumset_copy(set, FCompatibilityErrors);
		}
		if (result && DeepCheck)
		{
			result = checkCompletenessOfValidationInfo(true, true, false, false, false);
			if (!result)
			{
				EnumSet<TSBCAdESCompatibilityError> set = FCompatibilityErrors.clone();
				set.addAll(EnumSet.of(TSBCAdESCompatibilityError.cerrMissingValidationElements));
				system.fpc_enumset_copy(set, FCompatibilityErrors);
			}
		}
		return result;
	}

	/**
	 * Same tests as isTimestampedXL, except that the validation timestamp must be ordinal 2.
	 */
	public final boolean isXLType2(boolean DeepCheck) throws EElCAdESSignatureProcessorError
	{
		boolean result = isT();
		if (!FSignature.getCertificateRefs().getIncluded())
		{
			EnumSet<TSBCAdESCompatibilityError> set = FCompatibilityErrors.clone();
			set.addAll(EnumSet.of(TSBCAdESCompatibilityError.cerrNoCertificateReferences));
			system.fpc_enumset_copy(set, FCompatibilityErrors);
			result = false;
		}
		if (!FSignature.getRevocationRefs().getIncluded())
		{
			EnumSet<TSBCAdESCompatibilityError> set = FCompatibilityErrors.clone();
			set.addAll(EnumSet.of(TSBCAdESCompatibilityError.cerrNoRevocationReferences));
			system.fpc_enumset_copy(set, FCompatibilityErrors);
			result = false;
		}
		if (FSignature.getCertificateValues().getCount() == 0)
		{
			EnumSet<TSBCAdESCompatibilityError> set = FCompatibilityErrors.clone();
			set.addAll(EnumSet.of(TSBCAdESCompatibilityError.cerrNoCertificateValues));
			system.fpc_enumset_copy(set, FCompatibilityErrors);
			result = false;
		}
		if (!FSignature.getRevocationValues().getIncluded())
		{
			EnumSet<TSBCAdESCompatibilityError> set = FCompatibilityErrors.clone();
			set.addAll(EnumSet.of(TSBCAdESCompatibilityError.cerrNoRevocationValues));
			system.fpc_enumset_copy(set, FCompatibilityErrors);
			result = false;
		}
		boolean Found = false;
		int i = 0;
		final int stop = FSignature.getValidationTimestampCount() - 1;
		if (i <= stop) do
		{
			if (FSignature.getValidationTimestamp(i).getTimestampType().fpcOrdinal() == 2)
			{
				Found = true;
				break;
			}
		} while(i++ != stop);
		if (!Found)
		{
			result = false;
			EnumSet<TSBCAdESCompatibilityError> set = FCompatibilityErrors.clone();
			set.addAll(EnumSet.of(TSBCAdESCompatibilityError.cerrNoTimestampedValidationData));
			system.fpc_enumset_copy(set, FCompatibilityErrors);
		}
		if (result && DeepCheck)
		{
			result = checkCompletenessOfValidationInfo(true, true, false, false, false);
			if (!result)
			{
				EnumSet<TSBCAdESCompatibilityError> set = FCompatibilityErrors.clone();
				set.addAll(EnumSet.of(TSBCAdESCompatibilityError.cerrMissingValidationElements));
				system.fpc_enumset_copy(set, FCompatibilityErrors);
			}
		}
		return result;
	}

	public final boolean isC() throws EElCAdESSignatureProcessorError
	{
		return isC(false);
	}

	/**
	 * C means T plus both reference attributes. DeepCheck adds the offline completeness check when
	 * the shallow tests pass, and records cerrMissingValidationElements when that check fails.
	 */
	public final boolean isC(boolean DeepCheck) throws EElCAdESSignatureProcessorError
	{
		boolean result = isT();
		if (!FSignature.getCertificateRefs().getIncluded())
		{
			EnumSet<TSBCAdESCompatibilityError> set = FCompatibilityErrors.clone();
			set.addAll(EnumSet.of(TSBCAdESCompatibilityError.cerrNoCertificateReferences));
			system.fpc_enumset_copy(set, FCompatibilityErrors);
			result = false;
		}
		if (!FSignature.getRevocationRefs().getIncluded())
		{
			EnumSet<TSBCAdESCompatibilityError> set = FCompatibilityErrors.clone();
			set.addAll(EnumSet.of(TSBCAdESCompatibilityError.cerrNoRevocationReferences));
			system.fpc_enumset_copy(set, FCompatibilityErrors);
			result = false;
		}
		if (result && DeepCheck)
		{
			result = checkCompletenessOfValidationInfo(true, false, false, false, false);
			if (!result)
			{
				EnumSet<TSBCAdESCompatibilityError> set = FCompatibilityErrors.clone();
				set.addAll(EnumSet.of(TSBCAdESCompatibilityError.cerrMissingValidationElements));
				system.fpc_enumset_copy(set, FCompatibilityErrors);
			}
		}
		return result;
	}

	public final boolean isA() throws EElCAdESSignatureProcessorError
	{
		return isA(false);
	}

	/**
	 * A requires T, both reference attributes, both value attributes and an archive-type
	 * validation timestamp.
	 */
	public final boolean isA(boolean DeepCheck) throws EElCAdESSignatureProcessorError
	{
		boolean result = isT();
		if (!FSignature.getCertificateRefs().getIncluded())
		{
			EnumSet<TSBCAdESCompatibilityError> set = FCompatibilityErrors.clone();
			set.addAll(EnumSet.of(TSBCAdESCompatibilityError.cerrNoCertificateReferences));
			system.fpc_enumset_copy(set, FCompatibilityErrors);
			result = false;
		}
		if (!FSignature.getRevocationRefs().getIncluded())
		{
			EnumSet<TSBCAdESCompatibilityError> set = FCompatibilityErrors.clone();
			set.addAll(EnumSet.of(TSBCAdESCompatibilityError.cerrNoRevocationReferences));
			system.fpc_enumset_copy(set, FCompatibilityErrors);
			result = false;
		}
		if (FSignature.getCertificateValues().getCount() == 0)
		{
			EnumSet<TSBCAdESCompatibilityError> set = FCompatibilityErrors.clone();
			set.addAll(EnumSet.of(TSBCAdESCompatibilityError.cerrNoCertificateValues));
			system.fpc_enumset_copy(set, FCompatibilityErrors);
			result = false;
		}
		if (!FSignature.getRevocationValues().getIncluded())
		{
			EnumSet<TSBCAdESCompatibilityError> set = FCompatibilityErrors.clone();
			set.addAll(EnumSet.of(TSBCAdESCompatibilityError.cerrNoRevocationValues));
			system.fpc_enumset_copy(set, FCompatibilityErrors);
			result = false;
		}
		boolean Found = false;
		int i = 0;
		final int stop = FSignature.getValidationTimestampCount() - 1;
		// Ordinal minus 3 is compared unsigned with 3. Ordinal 2 gives -1, a huge unsigned value,
		// and ordinal 6 gives 3, so both are rejected and only 3, 4 and 5 pass.
		if (i <= stop) do
		{
			// timestamp type ordinal 3, 4 or 5
			if (Integer.compareUnsigned(FSignature.getValidationTimestamp(i).getTimestampType().fpcOrdinal() - 3, 3) < 0)
			{
				Found = true;
				break;
			}
		} while(i++ != stop);
		if (!Found)
		{
			result = false;
			EnumSet<TSBCAdESCompatibilityError> set = FCompatibilityErrors.clone();
			set.addAll(EnumSet.of(TSBCAdESCompatibilityError.cerrNoArchivalTimestamp));
			system.fpc_enumset_copy(set, FCompatibilityErrors);
		}
		if (result && DeepCheck)
		{
			result = checkCompletenessOfValidationInfo(true, true, false, false, false);
			if (!result)
			{
				EnumSet<TSBCAdESCompatibilityError> set = FCompatibilityErrors.clone();
				set.addAll(EnumSet.of(TSBCAdESCompatibilityError.cerrMissingValidationElements));
				system.fpc_enumset_copy(set, FCompatibilityErrors);
			}
		}
		return result;
	}

	public final boolean isBaselineB() throws EElCAdESSignatureProcessorError
	{
		return isBES();
	}
	
	public final boolean isBaselineT() throws EElCAdESSignatureProcessorError
	{
		return isT();
	}
	
	public final boolean isBaselineLT() throws EElCAdESSignatureProcessorError
	{
		return isBaselineLT(false);
	}
	
	public final boolean isBaselineLT(boolean DeepCheck) throws EElCAdESSignatureProcessorError
	{
		boolean result = isT();
		// Baseline LT forbids all four reference and value attributes, matching the baseline write
		// path, which keeps validation data in the message stores instead.
		if (FSignature.getCertificateRefs().getIncluded() || FSignature.getRevocationRefs().getIncluded() ||
			FSignature.getCertificateValues().getCount() > 0 || FSignature.getRevocationValues().getIncluded())
		{
			result = false;
			EnumSet<TSBCAdESCompatibilityError> set = FCompatibilityErrors.clone();
			set.addAll(EnumSet.of(TSBCAdESCompatibilityError.cerrUnexpectedValidationElements));
			system.fpc_enumset_copy(set, FCompatibilityErrors);
		}
		int i = 0;
		final int stop = FSignature.getValidationTimestampCount() - 1;
		if (i <= stop) do
		{
			// Every validation timestamp must be ordinal 5. Each other one adds the same error
			// again, and the set keeps it only once. With no validation timestamps the loop is
			// skipped and this test passes.
			if (FSignature.getValidationTimestamp(i).getTimestampType().fpcOrdinal() != 5)
			{
				result = false;
				EnumSet<TSBCAdESCompatibilityError> set = FCompatibilityErrors.clone();
				set.addAll(EnumSet.of(TSBCAdESCompatibilityError.cerrUnexpectedValidationElements));
				system.fpc_enumset_copy(set, FCompatibilityErrors);
			}
		} while(i++ != stop);
		if (result && DeepCheck)
		{
			// The deep check passes baseline mode true, although with insertion off nothing is
			// written either way.
			result = checkCompletenessOfValidationInfo(true, true, false, false, true);
			if (!result)
			{
				EnumSet<TSBCAdESCompatibilityError> set = FCompatibilityErrors.clone();
				set.addAll(EnumSet.of(TSBCAdESCompatibilityError.cerrMissingValidationElements));
				system.fpc_enumset_copy(set, FCompatibilityErrors);
			}
		}
		return result;
	}
	
	public final boolean isBaselineLTA() throws EElCAdESSignatureProcessorError
	{
		return isBaselineLTA(false);
	}
	
	public final boolean isBaselineLTA(boolean DeepCheck) throws EElCAdESSignatureProcessorError
	{
		// LTA is LT plus at least one validation timestamp of ordinal 5. Since LT already rejects
		// every other ordinal, a passing LTA signature has only ordinal 5 validation timestamps.
		boolean result = isBaselineLT(DeepCheck);
		boolean Found = false;
		int i = 0;
		final int stop = FSignature.getValidationTimestampCount() - 1;
		if (i <= stop) do
		{
			if (FSignature.getValidationTimestamp(i).getTimestampType().fpcOrdinal() == 5)
			{
				Found = true;
				break;
			}
		} while(i++ != stop);
		if (!Found)
		{
			EnumSet<TSBCAdESCompatibilityError> set = FCompatibilityErrors.clone();
			set.addAll(EnumSet.of(TSBCAdESCompatibilityError.cerrNoArchivalTimestamp));
			system.fpc_enumset_copy(set, FCompatibilityErrors);
			result = false;
		}
		return result;
	}
	
	protected final void prepareValidation() throws EElCAdESSignatureProcessorError
	{
		if (FSignature == null)
		{
			throw new EElCAdESSignatureProcessorError("No signature object found");
		}
		// Empties FCompatibilityErrors, so each top-level is query starts from a clean set.
		system.fpc_enumset_copy(EnumSet.noneOf(TSBCAdESCompatibilityError.class), FCompatibilityErrors);
	}

    // --- from TElCAdESSignatureProcessor.7.java


    // Returns true if the default attributes (content type, message digest, signing certificate attribute) are
    // present. Otherwise returns false and adds the corresponding errors to the compatibility errors set
    protected final boolean checkDefaultAttributes() {
        int fallback = 0;
        boolean result = true;
        byte[] contentType = FSignature.getContentType();
        // Null and zero-length arrays both count as missing.
        if ((contentType != null ? contentType.length : 0) == 0) {
            EnumSet<TSBCAdESCompatibilityError> set = FCompatibilityErrors.clone();
            set.addAll(EnumSet.of(TSBCAdESCompatibilityError.cerrNoContentType));
            system.fpc_enumset_copy(set, FCompatibilityErrors);
            result = false;
        }
        byte[] messageDigest = FSignature.getMessageDigest();
        if ((messageDigest != null ? messageDigest.length : fallback) == 0) {
            EnumSet<TSBCAdESCompatibilityError> set = FCompatibilityErrors.clone();
            set.addAll(EnumSet.of(TSBCAdESCompatibilityError.cerrNoMessageDigest));
            system.fpc_enumset_copy(set, FCompatibilityErrors);
            result = false;
        }
        // The signing certificate attribute must be both included and signed.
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
        // Default: the caller keeps ownership of its validator and frees it.
        ReleaseObject[0] = true;
        TElX509CertificateValidator CV = CertValidator[0];
        if (((TSBCAdESCertValidatorPreparedEvent) FOnCertValidatorPrepared).method.code != null) {
            CV = ((TSBCAdESCertValidatorPreparedEvent) FOnCertValidatorPrepared).invoke(this, CV, Cert);
            if (CertValidator[0] != CV) {
                // The handler supplied its own validator: free ours and do not release the new one
                ss = new Object[] {CertValidator[0]};
                // Our validator is freed before the handler's validator takes its place in the
                // shared slot; the value freeAndNil leaves behind is overwritten at once.
                SBUtils.freeAndNil(ss);
                CertValidator[0] = (TElX509CertificateValidator) ss[0];
                CertValidator[0] = CV;
                ReleaseObject[0] = false;
            }

        }

    }

    protected final void doCertValidatorFinished(TElX509CertificateValidator CertValidator, TElX509Certificate Cert,
                                                 TSBCertificateValidity Validity, int Reason) {
        // Receives the validator whether validation passed, failed or raised, because
        // collectSingleRevocationInfo calls this from its finally block.
        if (((TSBCAdESCertValidatorFinishedEvent) FOnCertValidatorFinished).method.code != null) {
            ((TSBCAdESCertValidatorFinishedEvent) FOnCertValidatorFinished)
                    .invoke(this, CertValidator, Cert, Validity, Reason);
        }

    }

    // Returns the claimed signing time, or an empty DateTime value if there is no signature
    public final Date getClaimedSigningTime() {
        Date result;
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
        // Visits indexes 0 to last. i is lowered to -1 so the first increment lands on 0, and the
        // loop ends once i reaches last.
        if ((last >= i)) {
            i--;
            do {
                i++;
                // validate() runs only for timestamps earlier than the best so far, because the
                // time tests come first. Example: valid 10:00, invalid 09:00, valid 09:30 gives
                // 10:00, then 09:00 fails validation, then 09:30 replaces 10:00.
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
                // Only ordinals 4 and 5 count, and a later valid one replaces the result. There is
                // no separate empty test, so the first candidate is taken only when
                // dateTimeCompare ranks the empty value before its time.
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
     * Returns the earliest time among validation timestamps of ordinal 1 or 2 that pass
     * validate(), or the empty DateTime when none qualifies. It uses the same loop and comparison
     * order as getCertifiedSigningTime.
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
            // Zero skips the call; any other value, given in seconds, is multiplied by 1000 before
            // being passed to sleep.
            SBThreading.sleep(FGracePeriod * 1000);
        }

    }

    // Removes the validation info which is not present in the current archive timestamp hash index
    protected final void filterValidationInfo(TElCustomCertStorage Certificates, TElCustomCRLStorage CRLs, ArrayList OCSPs) {
        int i;

        // Nothing is filtered without a hash index processor, and null lists are skipped. Each
        // list is filtered in place, and the index advances only when an item is kept, because a
        // removal shifts the next item into the current slot. Example: [A, B, C] with B absent
        // keeps A and moves to 1, removes B, then checks C at index 1.
        if (FCurrATSHashIndexProcessor != null) {
            i = 0;
            if (Certificates != null) {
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
        system.fpc_enumset_copy(FCompatibilityErrors, result);
        return result;
    }

    public TElCAdESRevocationInfo getCustomRevocationInfo() {
        // Returns the owned container itself. Entries added to it feed the next validation, and
        // the caller must not free it, because Destroy does.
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
        // Returns a new event object filled from the stored one. Changing it takes effect only
        // once it is passed back through setOnBeforeAddTimestamp.
        result = new TSBCAdESBeforeAddTimestampEvent();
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
        // Affects both the validator configuration and whether incomplete results raise in the
        // create, update and upgrade methods.
        FIgnoreChainValidationErrors = value;
    }

    public void setOfflineMode(boolean value) {
        // checkCompletenessOfValidationInfo changes this field for the duration of its check and
        // then restores it.
        FOfflineMode = value;
    }

    public void setOnBeforeAddTimestamp(TSBCAdESBeforeAddTimestampEvent value) {
        // Copies value into the existing field object instead of storing value itself, so value
        // must be non-null.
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
        // With this off, validation raises for any signature that already holds references,
        // certificate values, or revocation values together with validation timestamps.
        FSkipValidationTimestampedSignatures = value;
    }

    public void setTrustedCertificates(TElCustomCertStorage value) {
        // Stored by reference and never freed here, so the store must stay alive while validations
        // run.
        FTrustedCertificates = value;
    }

    public void setUseArchivalTimestampV3(boolean value) {
        FUseArchivalTimestampV3 = value;
    }

    public void setValidationMoment(Date value) {
        // An empty DateTime makes later validations use the current UTC time again.
        FValidationMoment = value;
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked generic cast lets a checked throwable leave a method that does not declare
        // it. T is inferred as an unchecked type at the call site, so nothing is converted or
        // wrapped, and the throw at the call site marks the path as ending.
        throw (T) thrown;
    }
}
