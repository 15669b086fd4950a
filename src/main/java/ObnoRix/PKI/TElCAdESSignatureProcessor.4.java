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

import org.freepascal.rtl.TObject;

/**
 * Builds CAdES signatures on FSignature in levels. createT signs and then timestamps. createC adds
 * chain validation on top of createT. The X and XL methods add a validation timestamp on top of
 * createC. Every level above T goes through createT, so it shares createT's state check.
 */
public class TElCAdESSignatureProcessor extends TObject
{
	
	/**
	 * The field is non-null from construction, so the hook checks only need to test whether a
	 * handler method is assigned.
	 */
	protected TSBCAdESBeforeAddTimestampEvent FOnBeforeAddTimestamp = new TSBCAdESBeforeAddTimestampEvent();
	
	protected TSBCAdESBeforeAddValidationTimestampEvent FOnBeforeAddValidationTimestamp = new TSBCAdESBeforeAddValidationTimestampEvent();
	
	/**
	 * Every create method dereferences this field, so it must be assigned before any of them is
	 * called.
	 */
	protected TElCMSSignature FSignature;
	
	/**
	 * When true, createC and every method built on it accept incomplete validation information
	 * instead of throwing.
	 */
	protected boolean FIgnoreChainValidationErrors;
	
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
		// Only a signature state with ordinal 1 is accepted. The check runs before any attribute
		// is set, so a rejected call leaves FSignature unchanged.
		if (FSignature.getState().fpcOrdinal() != 1)
		{
			throw new EElCAdESSignatureProcessorError("Bad signature state");
		}
		prepareDefaultAttributes(ContentType);
		FSignature.getSignaturePolicy().setIncluded(true);
		FSignature.getSignaturePolicy().setSigned(true);
		FSignature.getSignaturePolicy().setPolicyIdentifier(SBUtils.cloneArray(PolicyID));
		// The value 32767 is replaced by 28929 before it is stored as the policy hash algorithm.
		// Every other value is stored as given.
		if (PolicyHashAlg == 32767)
		{
			PolicyHashAlg = 28929;
		}
		FSignature.getSignaturePolicy().getPolicyHash().setHashAlgorithm(PolicyHashAlg);
		FSignature.getSignaturePolicy().getPolicyHash().setHashValue(SBUtils.cloneArray(PolicyHash));
		// Null and empty arguments are treated alike. When all four are null or empty, no
		// qualifier is added and only the policy ID and hash are present.
		if ((URI != null ? URI.length() : 0) > 0 || (UNOrganization != null ? UNOrganization.length() : 0) > 0 || (UNNumbers != null ? UNNumbers.length : 0) > 0 || (ExplicitText != null ? ExplicitText.length() : 0) > 0)
		{
			if ((URI != null ? URI.length() : 0) > 0)
			{
				Idx = FSignature.getSignaturePolicy().addQualifier();
				FSignature.getSignaturePolicy().getQualifier(Idx).setQualifierType(TSBSigPolicyQualifierType.spqtURI);
				FSignature.getSignaturePolicy().getQualifier(Idx).setURI(URI);
			}
			// A UserNotice qualifier is created when any of its three parts is non-empty. Both
			// ExplicitText and UNOrganization are then set as given, even if one of them is null
			// or empty. It is always added after the URI qualifier, so a policy with both
			// qualifiers has the URI qualifier first.
			if ((ExplicitText != null ? ExplicitText.length() : 0) > 0 || (UNOrganization != null ? UNOrganization.length() : 0) > 0 || (UNNumbers != null ? UNNumbers.length : 0) > 0)
			{
				Idx = FSignature.getSignaturePolicy().addQualifier();
				FSignature.getSignaturePolicy().getQualifier(Idx).setQualifierType(TSBSigPolicyQualifierType.spqtUserNotice);
				FSignature.getSignaturePolicy().getQualifier(Idx).setExplicitText(ExplicitText);
				FSignature.getSignaturePolicy().getQualifier(Idx).setOrganization(UNOrganization);
				// Each entry becomes one notice number, in array order. Duplicates are kept.
				for (i = 0; i < (UNNumbers != null ? UNNumbers.length : 0); i++)
				{
					int notice = FSignature.getSignaturePolicy().getQualifier(Idx).addNoticeNumber();
					FSignature.getSignaturePolicy().getQualifier(Idx).setNoticeNumber(notice, UNNumbers[i]);
				}
			}
		}
		// Signing comes last, so the policy attribute, marked included and signed above, is
		// already in place when the signature is produced.
		sign(Cert, Chain);
	}
	
	/**
	 * Creates the signature and adds a signature timestamp to it.
	 * @param Cert Signer's certificate.
	 * @param TSPClient TSP client to use for timestamping.
	 */
	public final void createT(TElX509Certificate Cert, TElCustomTSPClient TSPClient) throws EElCertStorageError, EElCryptoProviderError, EElDCMessageError, EElDNSSECError, EElECError, EElHashFunctionError, EElMessageUserCancelledError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElPunycodeError, EElSocketError, EElSymmetricCryptoError, EElUnicodeError, EElCAdESSignatureProcessorError, EElCMSError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
	{
		// The short overloads pass a null chain and an empty content type.
		createT(Cert, null, SBUtils.emptyArray(), TSPClient);
	}
	
	public final void createT(TElX509Certificate Cert, TElCustomCertStorage Chain, byte[] ContentType, TElCustomTSPClient TSPClient) throws EElCertStorageError, EElCryptoProviderError, EElDCMessageError, EElDNSSECError, EElECError, EElHashFunctionError, EElMessageUserCancelledError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElPunycodeError, EElSocketError, EElSymmetricCryptoError, EElUnicodeError, EElCAdESSignatureProcessorError, EElCMSError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
	{
		if (FSignature.getState().fpcOrdinal() != 1)
		{
			throw new EElCAdESSignatureProcessorError("Bad signature state");
		}
		prepareDefaultAttributes(ContentType);
		sign(Cert, Chain);
		
		// The hook runs only when a handler is assigned. It runs after signing and before the
		// timestamp request, and receives the same TSPClient that is used on the next line.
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
		// This overload does not insert certificate and revocation values. Only the XL and XLBase
		// paths pass true.
		createC(Cert, null, SBUtils.emptyArray(), TSPClient, false);
	}
	
	public final void createC(TElX509Certificate Cert, TElCustomCertStorage Chain, byte[] ContentType, TElCustomTSPClient TSPClient, boolean InsertCertAndRevValues) throws EElCertStorageError, EElCertificateError, EElCryptoProviderError, EElDCMessageError, EElDNSSECError, EElECError, EElHashFunctionError, EElMessageUserCancelledError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElPunycodeError, EElSocketError, EElSymmetricCryptoError, EElUnicodeError, EElCAdESSignatureProcessorError, EElCMSError, EElPKCS11Error, EElPKCS11ModuleError, ClassNotFoundException, NoSuchFieldException
	{
		TSBCAdESSignatureValidity vr;
		// Order matters. Signing and timestamping come first, then allowGracePeriod, then chain
		// validation, so validation runs against the finished, timestamped signature.
		createT(Cert, Chain, ContentType, TSPClient);
		allowGracePeriod();
		vr = performCompleteChainValidation(true, InsertCertAndRevValues, false);
		// Only a validity ordinal of 0 is accepted. If this throws, the signature and its
		// timestamp have already been added to FSignature, so the caller still holds a signed,
		// timestamped object. When FIgnoreChainValidationErrors is true, an incomplete result is
		// silently accepted.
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
		// This method differs from createXLType1 only in passing false for InsertCertAndRevValues.
		createC(Cert, Chain, ContentType, TSPClient, false);
		
		// The timestamp type passed to the hook must match the one used for addValidationTimestamp
		// on the next line. Type 1 uses cvtESC, and Type 2 uses cvtCertsAndCRLs.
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
		// Apart from the cvtCertsAndCRLs timestamp type, this matches createXType1.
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
		// This delegates to createXType1, so any change there also changes createX.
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
		// Passing true for InsertCertAndRevValues is the only difference from createXType1.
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
		// Passing true for InsertCertAndRevValues is the only difference from createXType2.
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
		// This matches createXL except that no validation timestamp is added. The work ends after
		// createC with certificate and revocation values inserted.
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
		// This delegates directly to createBES, so Baseline B behaviour follows whatever createBES
		// does.
		createBES(Cert);
	}
	
	public final void createBaselineB(TElX509Certificate Cert, TElCustomCertStorage Chain) throws EElBuiltInCryptoProviderError, EElCryptoProviderManagerError, EElDCMessageError, EElJCECryptoProviderError, EElCAdESSignatureProcessorError, EElCMSError, EElPKCS11CryptoProviderError
	{
		createBES(Cert, Chain);
	}
}
