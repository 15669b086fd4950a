package ObnoRix.PKI;

import ObnoRix.Base.ArrayList;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElCustomCertStorage;
import ObnoRix.Base.TSBCMSAdvancedSignatureValidity;

import java.util.Date;
import java.util.EnumSet;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * Holds the signature being processed, its CMS message, and the validation and extension options
 * with their results.
 */
public class TElCAdESSignatureProcessor extends TObject
{
  protected EnumSet<TSBCAdESCompatibilityError> FCompatibilityErrors = EnumSet.noneOf(TSBCAdESCompatibilityError.class);
  protected TSBCAdESCertValidatorPreparedEvent FOnCertValidatorPrepared = new TSBCAdESCertValidatorPreparedEvent();
  protected TSBCAdESCertValidatorFinishedEvent FOnCertValidatorFinished = new TSBCAdESCertValidatorFinishedEvent();
  protected TSBCAdESBeforeSignEvent FOnBeforeSign = new TSBCAdESBeforeSignEvent();
  protected TSBCAdESBeforeAddTimestampEvent FOnBeforeAddTimestamp = new TSBCAdESBeforeAddTimestampEvent();
  protected TSBCAdESBeforeAddValidationTimestampEvent FOnBeforeAddValidationTimestamp = new TSBCAdESBeforeAddValidationTimestampEvent();
  protected TElCMSSignature FSignature;
  protected TElSignedCMSMessage FCMS;
  protected boolean FForceSigningCertificateV2;
  protected boolean FForceCompleteChainValidation;
  protected Date FValidationMoment;
  protected boolean FIgnoreChainValidationErrors;
  protected TElCAdESRevocationInfo FCustomRevocationInfo;
  protected TElCAdESRevocationInfo FCachedRevocationInfo;
  protected boolean FDeepTimestampValidation;
  protected boolean FDeepCountersignatureValidation;
  protected TSBCMSAdvancedSignatureValidity FLastValidationResult;
  protected ArrayList FKnownCertValidations;
  protected TElCustomCertStorage FTrustedCertificates;
  protected boolean FPerformRevocationCheck;
  protected boolean FOfflineMode;
  protected boolean FAllowPartialValidationInfo;
  protected boolean FSkipValidationTimestampedSignatures;
  protected int FGracePeriod;
  protected boolean FReportInvalidTimestamps;
  protected boolean FAddReferenceToSigningCert;
  protected boolean FAddReferencesToIrrevocableCerts;
  protected boolean FAddReferencesToAllUsedCertsAndRevInfo;
  protected boolean FUseArchivalTimestampV3;
  protected TElATSHashIndexProcessor FCurrATSHashIndexProcessor;

  static
  {
    fpc_init_typed_consts_helper();
  } // Unit Initialization

  /**
   * Takes the signature and its CMS message at once. Sig must not be null, because
   * getSignedCMSMessage is called on it.
   */
  public TElCAdESSignatureProcessor(TElCMSSignature Sig) throws EElCMSError
  {
    FSignature = Sig;
    FCMS = Sig.getSignedCMSMessage();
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
    // Copies an empty set over FCompatibilityErrors, so no compatibility errors are recorded at
    // the start.
    system.fpc_enumset_copy(EnumSet.noneOf(TSBCAdESCompatibilityError.class), FCompatibilityErrors);
  } // Create

  /**
   * Leaves FSignature and FCMS null until setSignature is called.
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

  @Override
  public void Destroy()
  {
    // Each stored TElCAdESRevocationInfo is freed before the list itself. Freeing only the list
    // would leave its items alive. An empty list runs the loop zero times.
    for (int i = 0, stop_2 = FKnownCertValidations.getCount() - 1; i <= stop_2; i++)
      ((TElCAdESRevocationInfo)FKnownCertValidations.getItem(i)).Free();
    // freeAndNil works through a one-element array so it can write null back into the field.
    Object[] osFKnownCertValidations = new Object[]{FKnownCertValidations};
    SBUtils.freeAndNil(osFKnownCertValidations);
    FKnownCertValidations = (ArrayList)osFKnownCertValidations[0];
    Object[] osFCachedRevocationInfo = new Object[]{FCachedRevocationInfo};
    SBUtils.freeAndNil(osFCachedRevocationInfo);
    FCachedRevocationInfo = (TElCAdESRevocationInfo)osFCachedRevocationInfo[0];
    Object[] osFCustomRevocationInfo = new Object[]{FCustomRevocationInfo};
    SBUtils.freeAndNil(osFCustomRevocationInfo);
    FCustomRevocationInfo = (TElCAdESRevocationInfo)osFCustomRevocationInfo[0];
    // Signature, message and trusted certificates are only dropped here, never freed. This object
    // does not own them.
    FSignature = null;
    FCMS = null;
    FTrustedCertificates = null;
    super.Destroy();
  } // Destroy

  /**
   * Sig must not be null. FSignature is assigned before getSignedCMSMessage is called, so a
   * failure there leaves the new signature paired with the old message.
   */
  public final void setSignature(TElCMSSignature Sig) throws EElCMSError
  {
    FSignature = Sig;
    FCMS = Sig.getSignedCMSMessage();
    // Everything cached for the previous signature is reset, so no errors, revocation data or
    // results carry over.
    system.fpc_enumset_copy(EnumSet.noneOf(TSBCAdESCompatibilityError.class), FCompatibilityErrors);
    FCachedRevocationInfo.clear();
    FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvUnknown;
    // Items are freed before clear(), because clear() only empties the list.
    for (int i = 0, stop_3 = FKnownCertValidations.getCount() - 1; i <= stop_3; i++)
      ((TElCAdESRevocationInfo)FKnownCertValidations.getItem(i)).Free();
    FKnownCertValidations.clear();
  } // setSignature

  // returns the >>worse<< of two TSBCAdESSignatureValidity values
  // (ordinal 1 yields asvInvalid, ordinal 2 yields asvIncomplete)
  public static final TSBCAdESSignatureValidity $performRecursiveSignatureValidation$472$chooseWorstValidity($SBCAdES$$_fpc_nestedvars$100 parentVars, TSBCAdESSignatureValidity Res1, TSBCAdESSignatureValidity Res2)
  {
    TSBCAdESSignatureValidity Result = null;
    // Ordinal 1 is tested first, so invalid outranks incomplete. For example, Res1 ordinal 2 and
    // Res2 ordinal 1 gives asvInvalid. Any pair with neither ordinal yields asvValid.
    if (Res1.fpcOrdinal() == 1 || Res2.fpcOrdinal() == 1)
      Result = TSBCAdESSignatureValidity.asvInvalid;
    else 
      if (Res1.fpcOrdinal() == 2 || Res2.fpcOrdinal() == 2)
        Result = TSBCAdESSignatureValidity.asvIncomplete;
      else 
        Result = TSBCAdESSignatureValidity.asvValid;
    return Result;
  } // chooseWorstValidity

} // TElCAdESSignatureProcessor
