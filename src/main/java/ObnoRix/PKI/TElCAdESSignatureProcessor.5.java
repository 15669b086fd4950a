package ObnoRix.PKI;
import ObnoRix.Base.EElBuiltInCryptoProviderError;
import ObnoRix.Base.EElCertStorageError;
import ObnoRix.Base.EElCertificateError;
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
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElCustomCertStorage;
import ObnoRix.Base.TElCustomTSPClient;
import ObnoRix.Base.TElX509Certificate;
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

import org.freepascal.rtl.TObject;

/**
 * Works on the signature held in FSignature; every upgrade step reads and extends that one object,
 * so the methods are meant to be called in level order (T, then C, then X or XL) on the same
 * instance.
 */
public class TElCAdESSignatureProcessor extends TObject
{

  /**
   * Both event holders are created with the object, so the handler checks below only test whether
   * a handler is assigned and never meet a null holder.
   */
  protected TSBCAdESBeforeAddTimestampEvent FOnBeforeAddTimestamp = new TSBCAdESBeforeAddTimestampEvent();
  protected TSBCAdESBeforeAddValidationTimestampEvent FOnBeforeAddValidationTimestamp = new TSBCAdESBeforeAddValidationTimestampEvent();
  protected TElCMSSignature FSignature;
  /**
   * When true, incomplete validation data found by performCompleteChainValidation no longer throws
   * in the LT, LTA and C paths; the signature is kept as it is.
   */
  protected boolean FIgnoreChainValidationErrors;
  /**
   * When true, canUpgradeToA returns true whatever level the signature is at.
   */
  protected boolean FUseArchivalTimestampV3;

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
    // No chain and an empty content type are passed, so only the certificate and timestamp client
    // given here take part.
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
    // Runs after the signature timestamp is added and before validation data is collected; every
    // path in this class that adds a timestamp and then validates keeps this order.
    allowGracePeriod();
    // Any result with a nonzero ordinal counts as incomplete validation data and stops the
    // upgrade, unless FIgnoreChainValidationErrors is set.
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
    // Passes a null chain; this path has no content type argument at all.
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
    // The LTA path always uses an empty content type, unlike createBaselineLT, which passes the
    // caller's value on.
    createBaselineT(Cert, Chain, SBUtils.emptyArray(), TSPClient);
    allowGracePeriod();
    // Validation data must be complete before the archival timestamp is requested, because that
    // timestamp covers the data collected here.
    if (performCompleteChainValidation(true, true, true).fpcOrdinal() != 0 && !FIgnoreChainValidationErrors)
      throw new EElCAdESSignatureProcessorError("Collected validation information is not complete");

    // The handler sees the signature, the cvtArchive3 type and the archival client before the
    // request is made, so it can still change the client settings.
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
    // T is refused once the signature already carries a timestamp or any higher level (C, X,
    // timestamped XL or A).
    return !isT() && !isC() && !isX() && !isTimestampedXL() && !isA();
  }

  /**
   * Returns a Boolean value that indicates whether the signature can be upgraded.
   * @return <dt> True if the signature can be upgraded </dt>
   */
  public final boolean canUpgradeToC() throws EElCAdESSignatureProcessorError
  {
    // A signature that is already C can still be upgraded to C again; only X, timestamped XL and A
    // block it.
    return !isX() && !isTimestampedXL() && !isA();
  }

  /**
   * Returns a Boolean value that indicates whether the signature can be upgraded.
   * @return <dt> True if the signature can be upgraded </dt>
   */
  public final boolean canUpgradeToX() throws EElCAdESSignatureProcessorError
  {
    // Same condition as canUpgradeToC, so a C signature passes, and X Type 1 and Type 2 share it.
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
    // XL uses the same blocking levels as C and X.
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
    // Returns false only for a signature that is X but neither XL nor A, and only while
    // FUseArchivalTimestampV3 is off. For example, isX true, isXL false, isA false and the flag
    // false gives false; turning the flag on gives true.
    return isXL() || isA() || !isX() || FUseArchivalTimestampV3;
  }

  /**
   * Returns a Boolean value that indicates whether the signature can be upgraded.
   * @return <dt> Always true </dt>
   */
  public final boolean canUpgradeToBaselineLTA()
  {
    // No state is examined; the LTA path relies on the checks made inside createBaselineLTA.
    return true;
  }

  /**
   * Upgrades the signature to CAdES-T format.
   */
  public final void upgradeToT(TElCustomTSPClient TSPClient) throws EElCertStorageError, EElCryptoProviderError, EElDCMessageError, EElDNSSECError, EElECError, EElHashFunctionError, EElMessageUserCancelledError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElPunycodeError, EElSocketError, EElSymmetricCryptoError, EElUnicodeError, EElCAdESSignatureProcessorError, EElCMSError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
  {
    // The null check comes first, because the state check and the level checks below read
    // FSignature.
    if (FSignature == null)
      throw new EElCAdESSignatureProcessorError("No signature object found");
    // Only a signature whose state has ordinal 0 can be upgraded; any other state throws before a
    // timestamp is requested.
    if (FSignature.getState().fpcOrdinal() != 0)
      throw new EElCAdESSignatureProcessorError("Bad signature state");

    if (!canUpgradeToT())
      throw new EElCAdESSignatureProcessorError("Signature cannot be upgraded to the specified level");

    if (isT())
      throw new EElCAdESSignatureProcessorError("Cannot upgrade CAdES-T signature to CAdES-T subtype");

    // The handler gets the same client that addTimestamp will use and runs before the request, so
    // it can adjust the client.
    if (FOnBeforeAddTimestamp.method.code != null)
      FOnBeforeAddTimestamp.invoke(this, FSignature, TSPClient);

    FSignature.addTimestamp(TSPClient);
  }

  /**
   * Upgrades the signature to CAdES-C format.
   */
  public final void upgradeToC() throws EElCertStorageError, EElCertificateError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElCAdESSignatureProcessorError, EElCMSError, EElPKCS11Error, EElPKCS11ModuleError, ClassNotFoundException, NoSuchFieldException
  {
    // Collects references only; certificate and revocation values are not inserted.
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
    if (!canUpgradeToC())
      throw new EElCAdESSignatureProcessorError("Signature cannot be upgraded to the specified level");

    if (FSignature == null)
      throw new EElCAdESSignatureProcessorError("No signature object found");
    if (FSignature.getState().fpcOrdinal() != 0)
      throw new EElCAdESSignatureProcessorError("Bad signature state");

    // This overload never adds a timestamp itself, so the caller must reach T first or use an
    // overload that takes a TSPClient.
    if (!(isT()))
      throw new EElCAdESSignatureProcessorError("CAdES-C signature MUST contain a signature timestamp attribute");

    // The second flag follows InsertCertAndRevValues and the third is false here, while the
    // baseline LT and LTA paths pass true for all three.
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
    // The level is checked before any timestamp is requested, so a refused upgrade leaves the
    // signature unchanged.
    if (!canUpgradeToC())
      throw new EElCAdESSignatureProcessorError("Signature cannot be upgraded to the specified level");

    // A timestamp is added only when missing, because upgradeToT throws for a signature that is
    // already T.
    if (!isT())
    {
      upgradeToT(TSPClient);
      allowGracePeriod();
    }
    // This overload always collects without inserting certificate and revocation values; use the
    // boolean overload to insert them.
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

    // Same as the one-argument overload: the timestamp is requested only when the signature is not
    // yet T.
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
    // Plain X means X Type 1 with a cvtESC validation timestamp.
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
    // Plain X means X Type 1 here as well.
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

    // The C step added here needs an existing signature timestamp, so a signature without T makes
    // this call throw.
    if (!isC())
      upgradeToC(false);

    if (FOnBeforeAddValidationTimestamp.method.code != null)
      FOnBeforeAddValidationTimestamp.invoke(this, FSignature, TSBCMSTimestampType.cvtESC, ValidationTSPClient);

    // Type 1 timestamps with cvtESC, while Type 2 uses cvtCertsAndCRLs; this type argument is the
    // only difference between the two paths.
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

    // upgradeToT is called without checking isT first, so a signature that already has a timestamp
    // fails here with the "cannot be upgraded" error; use the one-argument overload for those.
    upgradeToT(TSPClient);
    allowGracePeriod();
    // C is added before the nested call; if isC then reports true, upgradeToXType1 does not call
    // upgradeToC a second time.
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

    // As in Type 1, an existing signature timestamp is required for this C step.
    if (!isC())
      upgradeToC(false);

    if (FOnBeforeAddValidationTimestamp.method.code != null)
      FOnBeforeAddValidationTimestamp.invoke(this, FSignature, TSBCMSTimestampType.cvtCertsAndCRLs, ValidationTSPClient);

    // cvtCertsAndCRLs covers the certificate, CRL and OCSP references rather than the ES-C data
    // used by Type 1.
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

    // As in the Type 1 overload, the signature must not be T yet, or upgradeToT throws.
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

    // C with inserted values is redone when the signature is not C, has zero certificate values,
    // or has no included revocation values; when all three are already present the method changes
    // nothing.
    if (!isC() || FSignature.getCertificateValues().getCount() <= 0 || !FSignature.getRevocationValues().getIncluded())
    {
      // This still needs an existing signature timestamp, because upgradeToC throws for a
      // signature that is not T.
      upgradeToC(true);
    }
  }

}
