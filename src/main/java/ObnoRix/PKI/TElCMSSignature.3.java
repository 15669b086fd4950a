package ObnoRix.PKI;

import ObnoRix.Base.ArrayList;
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
import ObnoRix.Base.SBASN1Tree;
import ObnoRix.Base.SBDCPKIConstants;
import ObnoRix.Base.SBStrUtils;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TByteArrayConst;
import ObnoRix.Base.TElCustomCertStorage;
import ObnoRix.Base.TElCustomCryptoProvider;
import ObnoRix.Base.TElCustomTSPClient;
import ObnoRix.Base.TElDCAsyncState;
import ObnoRix.Base.TElDCBaseMessage;
import ObnoRix.Base.TElDCErrorMessage;
import ObnoRix.Base.TElDCOperationRequestMessage;
import ObnoRix.Base.TElDCOperationResponseMessage;
import ObnoRix.Base.TElHashFunction;
import ObnoRix.Base.TElMemoryCertStorage;
import ObnoRix.Base.TElPKCS7Attributes;
import ObnoRix.Base.TElPKCS7Signer;
import ObnoRix.Base.TElTSPReply;
import ObnoRix.Base.TElX509Certificate;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElCMSSignature extends TObject 
{
	protected TElPKCS7Signer FPKCS7Signer;
	protected TObject FSubject;
	protected TSBCMSSignatureState FState;
	protected TElCMSSigningCertificate FSigningCertificate;
	protected ArrayList FCountersignatures;
	protected ArrayList FTimestamps;
	protected TElPKCS7Attributes FCustomUnsignedAttributes;
	
	public final int addCountersignature()
	{
		TElCMSSignature Sig = new TElCMSSignature(this);
		// RFC 5652 forbids a content-type attribute in a countersignature's signed attributes, so
		// the option is cleared for new countersignatures.
		Sig.setSigningOptions(Sig.getSigningOptions() & ~SBCMS.csoInsertContentType);
		return FCountersignatures.add_2(Sig);
	}
	
	public final int addCountersignature(byte[] Signature) throws EElCMSError
	{
		TElCMSSignature Sig = new TElCMSSignature(this, Signature);
		return FCountersignatures.add_2(Sig);
	}
	
	protected final void internalSign(TElX509Certificate Cert, TElCustomCertStorage Chain, boolean Remote, TSBCMSRemoteSignCallback callback, TObject Param) throws EElBuiltInCryptoProviderError, EElCryptoProviderManagerError, EElDCMessageError, EElJCECryptoProviderError, EElCMSError, EElPKCS11CryptoProviderError
	{
		TSBCMSRemoteSignCallback SignCallback = new TSBCMSRemoteSignCallback();
		// The callback is copied into a local instance before it is passed on to signSubject.
		callback.fpcDeepCopy(SignCallback);
		if (SBUtils.getVersion() != 0 || system.fpc_unicodestr_compare_equal(SBUtils.getUserName(), SBUtils.getCompanyName()) != 0)
		{
			SBCMS.tickCounter();
		}
		
		// Remote signing gets the signature value from the callback, so a local private key is
		// needed only otherwise.
		if (!Remote && !Cert.getPrivateKeyExists())
		{
			throw new EElCMSError("Private key not found");
		}
		
		if (FSubject instanceof TElCMSSignature)
		{
			// A countersignature covers its parent's signature value, so the parent must be in the
			// state with ordinal 0. addTimestamp applies the same check to this signature.
			if (((TElCMSSignature)FSubject).FState.fpcOrdinal() != 0)
			{
				throw new EElCMSError("No signed data found");
			}
			
		}
		
		IElPKCS7SignedDataCommon Data = getSignedData();
		
		if (Data != null)
		{
			if ((getSigningOptions() & SBCMS.csoIncludeCertToMessage) == SBCMS.csoIncludeCertToMessage)
			{
				// The indexOf check keeps a certificate from being added twice when it is both the
				// signer and part of the chain.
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
		
		if ((getSigningOptions() & SBCMS.csoIncludeCertToAttributes) == SBCMS.csoIncludeCertToAttributes)
		{
			// Cleared first so that signing again replaces the signing-certificate attribute
			// instead of adding a second one.
			FSigningCertificate.clear();
			addSigningCertificateAttribute(Cert);
		}
		
		// Attributes must be final before signSubject computes the digest over them.
		adjustAttributes();
		TElDCAsyncState Dummy = null;
		
		TElDCAsyncState[] stateArr = { Dummy };
		signSubject(Cert, Remote, SignCallback, Param, false, stateArr);
		Dummy = stateArr[0];
		// The state changes only after signSubject returns. If it throws, the previous state is
		// kept.
		FState = TSBCMSSignatureState.cssSigned;
	}
	
	public final void sign(TElX509Certificate Cert, TElCustomCertStorage Chain) throws EElBuiltInCryptoProviderError, EElCryptoProviderManagerError, EElDCMessageError, EElJCECryptoProviderError, EElCMSError, EElPKCS11CryptoProviderError
	{
		internalSign(Cert, Chain, false, (TSBCMSRemoteSignCallback) new TSBCMSRemoteSignCallback(), null);
	}
	
	public final void signRemote(TElX509Certificate Cert, TSBCMSRemoteSignCallback callback, TObject Param, TElCustomCertStorage Chain) throws EElBuiltInCryptoProviderError, EElCryptoProviderManagerError, EElDCMessageError, EElJCECryptoProviderError, EElCMSError, EElPKCS11CryptoProviderError
	{
		TSBCMSRemoteSignCallback SignCallback = new TSBCMSRemoteSignCallback();
		callback.fpcDeepCopy(SignCallback);
		internalSign(Cert, Chain, true, SignCallback, Param);
	}
	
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
		
		// Cert is null when called through the parameterless overload. Certificate handling is
		// then skipped, and the signing certificate comes from the response in completeAsyncSign.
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
		// The signature stays unsigned until completeAsyncSign stores the signature value from the
		// response.
		FState = TSBCMSSignatureState.cssUnsigned;
	}
	
	public final void initiateAsyncSign(TElDCAsyncState[] State) throws EElBuiltInCryptoProviderError, EElCryptoProviderManagerError, EElDCMessageError, EElJCECryptoProviderError, EElCMSError, EElPKCS11CryptoProviderError
	{
		TElDCAsyncState[] stateArr = { State[0] };
		initiateAsyncSign(null, null, stateArr);
		State[0] = stateArr[0];
	}
	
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
				// The state type is compared case-insensitively and must also carry the "pkcs1sig"
				// subtype.
				if (SBUtils.compareStr(SBStrUtils.lowerCase(AsyncState.getStateType()), SBStrUtils.lowerCase("standard")) != 0 || !AsyncState.subtypePresent("pkcs1sig"))
				{
					throw new EElCMSError("Bad asynchronous state");
				}
				
				TElDCOperationResponseMessage RespMsg = null;
				// Takes the first response whose operation has ordinal 1. An error message found
				// before that response aborts with its text and code. Messages after the matching
				// response are not examined.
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
				CurrSigID = SBASN1Tree.unformatAttributeValue(CurrSigID, lengthArr);
				int length = lengthArr[0];
				// The ID read from the "cmssiginfo" message must match the async-ID unsigned
				// attribute stored on this signer, so a response is applied only to the signature
				// that started it. If either ID is missing, CurrSigID is empty and this throws, so
				// remove(Idx) below never gets -1.
				if (((CurrSigID != null) ? CurrSigID.length : 0) == 0 || !SBUtils.compareContent(SigID, CurrSigID))
				{
					throw new EElCMSError("Bad asynchronous state");
				}
				
				// The async-ID marker is used only to match the response. It is removed from both
				// the signer and the custom attribute list so it does not stay in the unsigned
				// attributes.
				FPKCS7Signer.getUnauthenticatedAttributes().remove(Idx);
				for (int i = 0, last = FCustomUnsignedAttributes.getCount() - 1; i <= last; ++i)
				{
					if (SBUtils.compareContent(FCustomUnsignedAttributes.getAttribute(i), TByteArrayConst.assign_2(SBCMS.SB_OID_ELDOS_PKI_CMS_ASYNCID)))
					{
						FCustomUnsignedAttributes.remove(i);
						break;
					}
					
				}
				
				// The operation result is the raw signature value produced remotely.
				FPKCS7Signer.setEncryptedDigest(RespMsg.getOperationResult());
				TElMemoryCertStorage Certs = new TElMemoryCertStorage(null);
				try
				{
					Cert = new TElX509Certificate(null);
					try
					{
						// Only the first signing-certificate entry is used. Without
						// csoIncludeCertToMessage the loop stops once it is loaded. Certificate
						// entries that came before it may already have been collected.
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
						
						// Without a signing certificate the signer cannot be identified, so
						// completion fails here.
						if (SigningCert == null)
						{
							throw new EElCMSError("No signing certificate available");
						}
						
						// The signer identifier is filled from the certificate in the response,
						// because initiation may have run without a certificate.
						adjustIssuerFields(SigningCert);
						TElSignedCMSMessage Msg = getMessage();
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
						// The local certificate objects are freed whether or not completion
						// succeeded.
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
				byte[][] bufRef = { Buf };
				byte[][] sigIDRef = { SigID };
				byte[][] currSigIDRef = { CurrSigID };
				SBUtils.releaseArrays(bufRef, sigIDRef, currSigIDRef);
			}
		}
		catch (Throwable thrown)
		{
			// Any throwable, checked or not, is passed on through rethrow$.
			throw rethrow$(thrown);
		}
	}
	
	public final int addTimestamp(TElCustomTSPClient TSPClient) throws EElCertStorageError, EElCryptoProviderError, EElDCMessageError, EElDNSSECError, EElECError, EElHashFunctionError, EElMessageUserCancelledError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElPunycodeError, EElSocketError, EElSymmetricCryptoError, EElUnicodeError, EElCMSError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
	{
		int result = 0;
		TElTSPReply Reply = new TElTSPReply();
		byte[] Hash = new byte[0];
		byte[] Buf = new byte[0];
		// The result stays -1 when the server reply has no CMS token. A nonzero client result
		// throws instead.
		result = -1;
		if (SBUtils.getVersion() != 0 || system.fpc_unicodestr_compare_equal(SBUtils.getUserName(), SBUtils.getCompanyName()) != 0)
		{
			SBCMS.tickCounter();
		}
		
		if (getState().fpcOrdinal() != 0)
		{
			throw new EElCMSError("No signed data found");
		}
		
		try
		{
			// The time-stamp covers a hash of the signature value (the encrypted digest), made
			// with the TSP client's hash algorithm.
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
			if (res != 0)
			{
				throw new EElCMSError(SBStrUtils.format("Failed to timestamp signature (error %d)", new java.lang.Object[]{Integer.valueOf(res)}));
			}
			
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
	
}
