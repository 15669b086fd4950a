package ObnoRix.PKI;

import ObnoRix.Base.EElCertStorageError;
import ObnoRix.Base.EElCryptoProviderError;
import ObnoRix.Base.EElECError;
import ObnoRix.Base.EElHashFunctionError;
import ObnoRix.Base.EElOIDError;
import ObnoRix.Base.EElPublicKeyAsyncCalculatorError;
import ObnoRix.Base.EElPublicKeyCryptoError;
import ObnoRix.Base.EElSymmetricCryptoError;
import ObnoRix.Base.EElUnicodeError;
import ObnoRix.Base.EObnoRixError;
import ObnoRix.Base.SBASN1Tree;
import ObnoRix.Base.SBConstants;
import ObnoRix.Base.SBPKCS7;
import ObnoRix.Base.SBRDN;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.SBX509;
import ObnoRix.Base.TByteArrayConst;
import ObnoRix.Base.TElASN1ConstrainedTag;
import ObnoRix.Base.TElASN1SimpleTag;
import ObnoRix.Base.TElAlgorithmIdentifier;
import ObnoRix.Base.TElCustomCertStorage;
import ObnoRix.Base.TElCustomCryptoProviderManager;
import ObnoRix.Base.TElGOST2001KeyMaterial;
import ObnoRix.Base.TElGOST2001PublicKeyCrypto;
import ObnoRix.Base.TElGOST28147SymmetricCrypto;
import ObnoRix.Base.TElGOST3410AlgorithmIdentifier;
import ObnoRix.Base.TElKeyMaterial;
import ObnoRix.Base.TElMemoryCRLStorage;
import ObnoRix.Base.TElMemoryCertStorage;
import ObnoRix.Base.TElOCSPResponseStorage;
import ObnoRix.Base.TElPKCS7EncryptedContent;
import ObnoRix.Base.TElPKCS7Issuer;
import ObnoRix.Base.TElPKCS7Message;
import ObnoRix.Base.TElPKCS7Recipient;
import ObnoRix.Base.TElPKCS7SignedAndEnvelopedData;
import ObnoRix.Base.TElPublicKeyCrypto;
import ObnoRix.Base.TElPublicKeyCryptoFactory;
import ObnoRix.Base.TElRSAKeyMaterial;
import ObnoRix.Base.TElRSAOAEPAlgorithmIdentifier;
import ObnoRix.Base.TElRSAPublicKeyCrypto;
import ObnoRix.Base.TElRandom;
import ObnoRix.Base.TElSymmetricCrypto;
import ObnoRix.Base.TElSymmetricCryptoFactory;
import ObnoRix.Base.TElSymmetricKeyAndBlockLengths;
import ObnoRix.Base.TElSymmetricKeyMaterial;
import ObnoRix.Base.TElX509Certificate;
import ObnoRix.Base.TSBInteger;
import ObnoRix.Base.TSBPKCS7ContentType;
import ObnoRix.Base.TSBRSAPublicKeyCryptoType;
import ObnoRix.Base.TSBSymmetricCipherPadding;
import ObnoRix.Base.TSBSymmetricCryptoMode;

import java.security.SecureRandom;

import org.freepascal.rtl.system;

public class TElSignedAndEnvelopedCMSMessage extends TElSignedCMSMessage
{
	protected TElCustomCryptoProviderManager FCryptoProviderManager;
	protected TElCustomCertStorage FRecipients;
	protected TElRandom FRandom;
	protected int FAlgorithm;
	protected boolean FUseImplicitContentEncoding;
	protected boolean FUseOAEP;
	protected byte[] FGOSTParamSet;
	protected int FBitsInKey;
	protected boolean FAlignEncryptedKey;
	public TElSignedAndEnvelopedCMSMessage()
	{
		// 4 bytes of tick count, 8 bytes of current time, 32 bytes of system entropy
		byte[] Seed = new byte[44];
		byte[] Entropy = new byte[32];
		this.FRecipients =  (TElCustomCertStorage)(new TElMemoryCertStorage(null));
		this.FRandom =  (TElRandom)(new TElRandom());
		long ticks; 
		long dt;
		ticks = SBUtils.getTickCount();
		dt = SBUtils.now().getTime();
		SBUtils.sbMove(SBUtils.getByteArrayFromDWordLE((int)(ticks)),0,Seed,0,4);
		SBUtils.sbMove(SBUtils.getByteArrayFromInt64LE(dt),0,Seed,4,8);
		new SecureRandom().nextBytes(Entropy);
		SBUtils.sbMove(Entropy,0,Seed,12,32);
		this.FRandom.randomize(Seed);
		this.FAlgorithm = 28675;
		this.FUseImplicitContentEncoding = false;
		this.FUseOAEP = false;
		this.FAlignEncryptedKey = false;
	}
	@Override
	public void Destroy()
	{
		Object[] os = {this.FRecipients};
		SBUtils.freeAndNil(os);
		this.FRecipients = (TElCustomCertStorage) os[0];
		Object[] os1 = {this.FRandom};
		SBUtils.freeAndNil(os1);
		this.FRandom = (TElRandom) os1[0];
		this.FRecipients = null;
		super.Destroy();
	}
	@Override
	protected void afterLoad() throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElCMSError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
	{
		int CertIndex;
		byte[] Key = new byte[0];
		TElPKCS7Recipient Recipient;
		TElSymmetricKeyMaterial KeyMaterial;
		TElX509Certificate Certificate;
		boolean KeyDecrypted;
		// ordinal 3 is the signed-and-enveloped content type
		if (this.FMessage.getContentType().fpcOrdinal() != 3) 
			throw new EElCMSError("No signed and enveloped data found");
		Recipient = null;
		CertIndex = 0;
		KeyMaterial = null;
		KeyDecrypted = false;
		this.setupSignatureRefs();
		if (this.FRecipients.getCount() != 0)
		{
			do
			{
				TElPKCS7Recipient[] RecipientRef = {Recipient};
				int[] CertIndexRef = {CertIndex};
				Certificate = findRecipientCertificate(this.FMessage,/*VAR*/RecipientRef,/*VAR*/CertIndexRef);
				Recipient = RecipientRef[0];
				CertIndex = CertIndexRef[0];
				if (Certificate == null) 
					throw new EElCMSError("No recipients certificate found");
				byte[][] KeyRef = {Key};
				boolean Decrypted = decryptKey(Certificate, Recipient,/*VAR*/KeyRef);
				Key = KeyRef[0];
				if (!Decrypted) 
				{
					TElSymmetricKeyMaterial[] KeyMaterialRef = {KeyMaterial};
					boolean Imported = importEncryptedSymmetricKey(Certificate, Recipient, this.FMessage,/*VAR*/KeyMaterialRef);
					KeyMaterial = KeyMaterialRef[0];
					if (!Imported) 
						CertIndex++;
					else
						KeyDecrypted = true;
				}
				else
					KeyDecrypted = true;
			}
			while (!(KeyDecrypted || this.FCertStorage.getCount() <= CertIndex));
			if (!KeyDecrypted) 
				throw new EElCMSError("No decryption key found");
			try 
			{
				if (!decryptContentAndSignersDigest(Key, KeyMaterial)) 
					throw new EElCMSError("Error decryption content");
			}
			finally
			{
				if (KeyMaterial != null) 
				{
					Object[] os = {KeyMaterial};
					SBUtils.freeAndNil(os);
				}
			}
		}
		else
		{
			if (this.FContent == null) 
				this.FContent = (TElCMSContent)(new TElCMSContent(this.FMessage.getSignedAndEnvelopedData()));
		}
		if (this.FContent.getSize() != 0) 
			this.FDetached = false;
		else
			this.FDetached = true;
		this.FContentType = SBUtils.cloneArray(this.FMessage.getSignedAndEnvelopedData().getEncryptedContent().getContentType());
		this.FContentVersion = this.FMessage.getSignedAndEnvelopedData().getVersion();
	}
	@Override
	protected void beforeSave() throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElCMSError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
	{
		byte[] Cnt;
		byte[] IV;
		byte[] Enc;
		byte[] Key;
		int I;
		int J;
		int stop;
		TElCMSSignature Sig;
		boolean V3SignerPresent;
		TSBInteger Sz = new TSBInteger();
		TElPKCS7Recipient Recipient;
		int Index;
		Key = new byte[0];
		IV = new byte[0];
		Enc = new byte[0];
		this.FMessage.setContentType(TSBPKCS7ContentType.ctSignedAndEnvelopedData);
		while (this.FMessage.getSignedAndEnvelopedData().getSignerCount() > 0)
		{
			this.FMessage.getSignedAndEnvelopedData().removeSigner(0);
		}
		V3SignerPresent = false;
		for (I = 0, stop = this.getSignatureCount() - 1; I <= stop; I++)
		{
			Sig = (TElCMSSignature)(this.getSignature(I));
			Sig.beforeSave();
			J = this.FMessage.getSignedAndEnvelopedData().addSigner();
			this.FMessage.getSignedAndEnvelopedData().getSigner(J).assign(Sig.FPKCS7Signer);
			if (this.FMessage.getSignedAndEnvelopedData().getSigner(J).getIssuer().getIssuerType().fpcOrdinal() != 0) 
				V3SignerPresent = true;
		}
		if (this.FContentVersion == 0)
		{
			if (!V3SignerPresent && SBUtils.compareContent(this.FContentType, TByteArrayConst.assign_2(SBPKCS7.SB_OID_PKCS7_DATA))) 
				this.FMessage.getSignedAndEnvelopedData().setVersion(1);
			else
				this.FMessage.getSignedAndEnvelopedData().setVersion(3);
		}
		else
		{
			this.FMessage.getSignedAndEnvelopedData().setVersion(this.FContentVersion);
		}
		this.FMessage.getSignedAndEnvelopedData().getEncryptedContent().setContentType(this.FContentType);
		if (this.FNew || this.FSerializeContentOnUpdate)
		{
			byte[][] KeyRef = {Key};
			byte[][] IVRef = {IV};
			boolean Adjusted = adjustKeyAndIVLengths(/*VAR*/KeyRef,/*VAR*/IVRef);
			Key = KeyRef[0];
			IV = IVRef[0];
			if (Adjusted)
			{
				generateContentKey(/*VAR*/KeyRef,/*VAR*/IVRef);
				Key = KeyRef[0];
				IV = IVRef[0];
				for (I = 0, stop = this.FRecipients.getCount() - 1; I <= stop; I++)
				{
					Index = this.FMessage.getSignedAndEnvelopedData().addRecipient();
					Recipient = this.FMessage.getSignedAndEnvelopedData().getRecipient(Index);
					if (!fillRecipient(Recipient, this.FRecipients.getCertificate(I), Key)) 
						this.FMessage.getSignedAndEnvelopedData().removeRecipient(Index);
				}
				if (this.FMessage.getSignedAndEnvelopedData().getRecipientCount() > 0)
				{
					this.FMessage.getSignedAndEnvelopedData().getEncryptedContent().setContentEncryptionAlgorithm(SBConstants.getOIDByAlgorithm(this.FAlgorithm));
					this.FMessage.getSignedAndEnvelopedData().getEncryptedContent().setUseImplicitContentEncoding(this.FUseImplicitContentEncoding);
					this.setupAlgorithmParams(this.FMessage.getSignedAndEnvelopedData(), Key, IV);
					for (I = 0, stop = this.FMessage.getSignedAndEnvelopedData().getSignerCount() - 1; I <= stop; I++)
					{
						Cnt = SBUtils.cloneArray(this.FMessage.getSignedAndEnvelopedData().getSigner(I).getEncryptedDigest());
						Sz.value = (IV != null ? IV.length : 0) + (Cnt != null ? Cnt.length : 0) + (IV != null ? IV.length : 0);
						byte[][] EncRef = {Enc};
						SBUtils.setLength(/*VAR*/EncRef, Sz.value);
						Enc = EncRef[0];
						if (!encryptContent(Cnt, Enc, Sz, Key, IV)) 
							throw new EElCMSError("Error encrypting content");
						EncRef[0] = Enc;
						SBUtils.setLength(/*VAR*/EncRef, Sz.value);
						Enc = EncRef[0];
						this.FMessage.getSignedAndEnvelopedData().getSigner(I).setEncryptedDigest(SBUtils.cloneArray(Enc));
					}
					this.FMessage.getSignedAndEnvelopedData().getEncryptedContent().clearContentParts();
					if (!this.getDetached()) 
					{
						for (I = 0, stop = this.getContent().getSourceCount() - 1; I <= stop; I++)
						{
							J = this.FMessage.getSignedAndEnvelopedData().getEncryptedContent().addContentPart();
							Cnt = this.getContent().getSource(I).toBuffer();
							Sz.value = (IV != null ? IV.length : 0) + (Cnt != null ? Cnt.length : 0) + (IV != null ? IV.length : 0);
							byte[][] EncRef = {Enc};
							SBUtils.setLength(/*VAR*/EncRef, Sz.value);
							Enc = EncRef[0];
							if (!encryptContent(Cnt, Enc, Sz, Key, IV)) 
								throw new EElCMSError("Error encrypting content");
							EncRef[0] = Enc;
							SBUtils.setLength(/*VAR*/EncRef, Sz.value);
							Enc = EncRef[0];
							this.FMessage.getSignedAndEnvelopedData().getEncryptedContent().getEncryptedContentPart(J).init(Enc);
						}
					}
				}
				else
				{
					// recipients were given but the key could be wrapped for none of them
					if (this.FRecipients.getCount() > 0) 
						throw new EElCMSError("No usable recipient certificate found");
					// no recipient certificates: content parts are stored as they are
					this.FMessage.getSignedAndEnvelopedData().getEncryptedContent().clearContentParts();
					if (!this.getDetached()) 
					{
						for (I = 0, stop = this.getContent().getSourceCount() - 1; I <= stop; I++)
						{
							J = this.FMessage.getSignedAndEnvelopedData().getEncryptedContent().addContentPart();
							this.getContent().getSource(I).clone(this.FMessage.getSignedAndEnvelopedData().getEncryptedContent().getEncryptedContentPart(J));
						}
					}
				}
			}
		}
	}
	@Override
	protected void reset()
	{
		if (this.FSignatures != null) 
			this.clearSignatures();
		super.reset();
		this.FMessage.setContentType(TSBPKCS7ContentType.ctSignedAndEnvelopedData);
		this.FMessage.getSignedAndEnvelopedData().setVersion(1);
		this.FMessage.getSignedAndEnvelopedData().getEncryptedContent().setContentType(TByteArrayConst.assign(SBPKCS7.SB_OID_PKCS7_DATA));
	}
	@Override
	protected void setupSignatureRefs()
	{
		int I;
		int stop;
		TElCMSSignature Sig;
		for (I = 0, stop = this.FMessage.getSignedAndEnvelopedData().getSignerCount() - 1; I <= stop; I++)
		{
			Sig = (TElCMSSignature)(new TElCMSSignature(this, this.FMessage.getSignedAndEnvelopedData().getSigner(I)));
			this.FSignatures.add_2(Sig);
		}
	}
	@Override
	public TElCustomCertStorage getCertificates()
	{
		TElCustomCertStorage result;
		result = null;
		if (this.FMessage == null || this.FMessage.getSignedAndEnvelopedData() == null || this.FMessage.getSignedAndEnvelopedData().getCertificates() == null) 
			return result;
		result = this.FMessage.getSignedAndEnvelopedData().getCertificates();
		return result;
	}
	@Override
	public TElMemoryCRLStorage getCRLs()
	{
		TElMemoryCRLStorage result;
		result = null;
		if (this.FMessage == null || this.FMessage.getSignedAndEnvelopedData() == null || this.FMessage.getSignedAndEnvelopedData().getCRLs() == null) 
			return result;
		result = this.FMessage.getSignedAndEnvelopedData().getCRLs();
		return result;
	}
	@Override
	public TElOCSPResponseStorage getOCSPResponses()
	{
		TElOCSPResponseStorage result;
		result = null;
		if (this.FMessage == null || this.FMessage.getSignedAndEnvelopedData() == null || this.FMessage.getSignedAndEnvelopedData().getOCSPs() == null) 
			return result;
		result = this.FMessage.getSignedAndEnvelopedData().getOCSPs();
		return result;
	}
	public final void setRecipients(TElCustomCertStorage Value)
	{
		this.FRecipients = Value;
	}
	public final void setCryptoProviderManager(TElCustomCryptoProviderManager Value)
	{
		this.FCryptoProviderManager = Value;
	}
	protected final boolean encryptKey(byte[] Key, TElX509Certificate Certificate, /*VAR*/ byte[][] EncryptedKey) throws NoSuchFieldException, EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError
	{
		boolean result;
		// public key algorithm 12: RSA-OAEP, 0: RSA, 24: GOST R 34.10-2001
		if (Certificate.getPublicKeyAlgorithm() == 12 || Certificate.getPublicKeyAlgorithm() == 0 && this.FUseOAEP) 
		{
			result = encryptRSAOAEP(Key, Certificate, /*var*/EncryptedKey);
		}
		else
			if (Certificate.getPublicKeyAlgorithm() == 0)
			{
				result = encryptRSA(Key, Certificate, /*var*/EncryptedKey);
			}
			else
				if (Certificate.getPublicKeyAlgorithm() == 24)
				{
					result = encryptGOST2001(Key, Certificate, /*var*/EncryptedKey);
				}
				else
					result = false;
		return result;
	}
	protected final boolean decryptKey(TElX509Certificate Certificate, TElPKCS7Recipient Recipient, /*VAR*/ byte[][] Key) throws NoSuchFieldException, EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError
	{
		boolean result;
		int Alg;
		Alg = SBConstants.getPKAlgorithmByOID(Recipient.getKeyEncryptionAlgorithm());
		if (Alg == 0)
		{
			result = decryptRSA(Certificate, Recipient, /*var*/Key);
		}
		else
			if (Alg == 12)
			{
				result = decryptRSAOAEP(Certificate, Recipient, /*var*/Key);
			}
			else
				if (Alg == 24)
				{
					result = decryptGOST2001(Certificate, Recipient, /*var*/Key);
				}
				else
					result = false;
		return result;
	}
	protected final boolean importEncryptedSymmetricKey(TElX509Certificate Certificate, TElPKCS7Recipient Recipient, TElPKCS7Message Msg, /*var*/ TElSymmetricKeyMaterial[] Key)
	{
		byte[] KeyBuf;
		TElKeyMaterial Material;
		TElPublicKeyCrypto Crypto;
		TElPublicKeyCryptoFactory Factory; 
		boolean result = false;
		try 
		{
			Factory = new TElPublicKeyCryptoFactory(this.FCryptoProviderManager, null);
			try 
			{
				Crypto = Factory.createInstance(Recipient.getKeyEncryptionAlgorithm());
			}
			finally
			{
				Object[] os = {Factory};
				SBUtils.freeAndNil(os);
			}
			try 
			{
				Crypto.setKeyMaterial(Certificate.getKeyMaterial());
				KeyBuf = SBUtils.cloneArray(Recipient.getEncryptedKey());
				Material = Crypto.decryptKey(KeyBuf, 0, KeyBuf != null ? KeyBuf.length : 0, Msg.getSignedAndEnvelopedData().getEncryptedContent().getContentEncryptionAlgorithm(), Msg.getSignedAndEnvelopedData().getEncryptedContent().getContentEncryptionAlgorithmParams());
				if (!(Material instanceof TElSymmetricKeyMaterial)) 
					throw new EObnoRixError("");
				Key[0] = (TElSymmetricKeyMaterial)Material;
				result = true;
			}
			finally
			{
				Object[] os = {Crypto};
				SBUtils.freeAndNil(os);
			}
		}
		catch(Throwable __e)
		{
			Key[0] = null;
		}
		return result;
	}
	protected final byte[] alignEncrypted(byte[] EK, TElX509Certificate Certificate)
	{
		byte[] result;
		int I;
		int MLen;
		result = new byte[0];
		if (this.FAlignEncryptedKey) 
		{
			if ((EK != null ? EK.length : 0) < (((TElRSAKeyMaterial)(Certificate.getKeyMaterial())).getPublicModulus() != null ? ((TElRSAKeyMaterial)(Certificate.getKeyMaterial())).getPublicModulus().length : 0)) 
			{
				// left-pad the encrypted key with zeros up to the modulus length
				MLen = ((TElRSAKeyMaterial)(Certificate.getKeyMaterial())).getPublicModulus() != null ? ((TElRSAKeyMaterial)(Certificate.getKeyMaterial())).getPublicModulus().length : 0;
				I = MLen - (EK != null ? EK.length : 0);
				byte[][] ResultRef = {result};
				SBUtils.setLength(ResultRef, MLen);
				result = ResultRef[0];
				system.fillchar(result, result != null ? result.length : 0, (byte)(0));
				SBUtils.sbMove(EK,0,result,I,EK != null ? EK.length : 0);
			}
			else
				result = SBUtils.cloneArray(EK);
		}
		else
			result = SBUtils.cloneArray(EK);
		return result;
	}
	protected final boolean fillRecipient(TElPKCS7Recipient Recipient, TElX509Certificate Certificate, byte[] Key) throws NoSuchFieldException, EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError
	{
		byte[] Serial;
		byte[] EK;
		int I;
		int stop;
		TElRSAOAEPAlgorithmIdentifier AlgID;
		boolean result = false;
		EK = new byte[0];
		Recipient.setVersion(0);
		Serial = SBX509.getOriginalSerialNumber(Certificate);
		Recipient.getIssuer().setSerialNumber(Serial);
		Recipient.getIssuer().getIssuer().setCount(Certificate.getIssuerRDN().getCount());
		for (I = 0, stop = Certificate.getIssuerRDN().getCount() - 1; I <= stop; I++)
		{
			Recipient.getIssuer().getIssuer().setOID(I, SBUtils.cloneArray(Certificate.getIssuerRDN().getOID(I)));
			Recipient.getIssuer().getIssuer().setValue(I, SBUtils.cloneArray(Certificate.getIssuerRDN().getValue(I)));
			Recipient.getIssuer().getIssuer().setTag(I, (byte)(Certificate.getIssuerRDN().getTag(I)));
			Recipient.getIssuer().getIssuer().setGroup(I, Certificate.getIssuerRDN().getGroup(I));
		}
		if (Certificate.getPublicKeyAlgorithm() == 12 || Certificate.getPublicKeyAlgorithm() == 0 && this.FUseOAEP) 
		{
			AlgID = (TElRSAOAEPAlgorithmIdentifier)(new TElRSAOAEPAlgorithmIdentifier());
			try 
			{
				I = SBConstants.hashAlgorithmByMGF1(((TElRSAKeyMaterial)(Certificate.getKeyMaterial())).getMGFAlgorithm());
				AlgID.assign(Certificate.getPublicKeyAlgorithmIdentifier());
				AlgID.setMGF(513);
				AlgID.setMGFHashAlgorithm(I);
				AlgID.setHashAlgorithm(I);
				AlgID.setWriteDefaults(true);
				Recipient.setKeyEncryptionAlgorithm(TByteArrayConst.assign(SBConstants.SB_OID_RSAOAEP));
				Recipient.setKeyEncryptionAlgorithmParams(AlgID.writeParameters());
			}
			finally
			{
				Object[] os = {AlgID};
				SBUtils.freeAndNil(os);
			}
			byte[][] EKRef = {EK};
			if (!encryptKey(Key, Certificate, /*var*/EKRef)) 
				return result;
			EK = EKRef[0];
			Recipient.setEncryptedKey(alignEncrypted(EK, Certificate));
		}
		else
			if (Certificate.getPublicKeyAlgorithm() == 0)
			{
				Recipient.setKeyEncryptionAlgorithm(SBConstants.getOIDByPKAlgorithm(0));
				Recipient.setKeyEncryptionAlgorithmParams(SBUtils.emptyArray());
				byte[][] EKRef = {EK};
				if (!encryptKey(Key, Certificate, /*var*/EKRef)) 
					return result;
				EK = EKRef[0];
				Recipient.setEncryptedKey(alignEncrypted(EK, Certificate));
			}
			else
				if (Certificate.getPublicKeyAlgorithm() == 24)
				{
					Recipient.setKeyEncryptionAlgorithmIdentifier((TElAlgorithmIdentifier)(new TElGOST3410AlgorithmIdentifier()));
					Recipient.getKeyEncryptionAlgorithmIdentifier().assign(Certificate.getPublicKeyAlgorithmIdentifier());
					Recipient.setKeyEncryptionAlgorithm(Recipient.getKeyEncryptionAlgorithmIdentifier().getAlgorithmOID());
					Recipient.setKeyEncryptionAlgorithmParams(Recipient.getKeyEncryptionAlgorithmIdentifier().writeParameters());
					if ((FGOSTParamSet != null ? FGOSTParamSet.length : 0) == 0) 
						FGOSTParamSet = ((TElGOST3410AlgorithmIdentifier)(Certificate.getPublicKeyAlgorithmIdentifier())).getEncryptionParamSet();
					byte[][] EKRef = {EK};
					if (!encryptKey(Key, Certificate, /*var*/EKRef)) 
						return result;
					EK = EKRef[0];
					Recipient.setEncryptedKey(EK);
				}
				else
					return result;
		result = true;
		return result;
	}
	protected final boolean certCorrespondsToIssuer(TElX509Certificate Cert, TElPKCS7Issuer Issuer)
	{
		boolean result;
		result = false;
		// issuer type 0: issuer and serial number, 1: subject key identifier
		if (Issuer.getIssuerType().fpcOrdinal() == 0)
		{
			if (!SBRDN.compareRDN(Cert.getIssuerRDN(), Issuer.getIssuer())) 
				return result;
			result = SBX509.serialNumberCorresponds(Cert, Issuer.getSerialNumber());
		}
		else
			if (Issuer.getIssuerType().fpcOrdinal() == 1)
				result = SBUtils.compareContent(Issuer.getSubjectKeyIdentifier(), Cert.getExtensions().getSubjectKeyIdentifier().getKeyIdentifier());
		return result;
	}
	protected final TElX509Certificate findRecipientCertificate(TElPKCS7Message Msg, /*var*/ TElPKCS7Recipient[] Recipient, /*VAR*/ int[] CertIndex)
	{
		TElX509Certificate result;
		int I;
		int J;
		int stop;
		result = null;
		for (I = 0, stop = Msg.getSignedAndEnvelopedData().getRecipientCount() - 1; I <= stop; I++)
		{
			for (J = CertIndex[0]; J <= this.FRecipients.getCount() - 1; J++)
			{
				if (this.FRecipients.getCertificate(J).getPrivateKeyExists() && certCorrespondsToIssuer(this.FRecipients.getCertificate(J), Msg.getSignedAndEnvelopedData().getRecipient(I).getIssuer())) 
				{
					result = this.FRecipients.getCertificate(J);
					Recipient[0] = Msg.getSignedAndEnvelopedData().getRecipient(I);
					CertIndex[0] = J;
					return result;
				}
			}
		}
		return result;
	}
	protected final boolean adjustKeyAndIVLengths(/*VAR*/ byte[][] Key,/*VAR*/ byte[][] IV) throws EElCMSError
	{
		boolean result;
		int ActualKeyLen;
		int MinSize;
		int MaxSize;
		boolean FixedLenAlg;
		TElSymmetricCryptoFactory Fac;
		TElSymmetricKeyAndBlockLengths Lengths;
		result = false;
		FixedLenAlg = false;
		// allowed key sizes in bits for algorithms with variable key length
		switch (this.FAlgorithm)
		{
			case 28673: 
				MinSize = 40;
				MaxSize = 256;
				break;
			case 28676: 
				MinSize = 40;
				MaxSize = 240;
				break;
			case 28688: 
				MinSize = 32;
				MaxSize = 448;
				break;
			case 28689: 
				MinSize = 128;
				MaxSize = 256;
				break;
			case 28690: 
				MinSize = 128;
				MaxSize = 256;
				break;
			case 28693: 
				MinSize = 128;
				MaxSize = 256;
				break;
			default: 
				MinSize = 8;
				MaxSize = 512;
				FixedLenAlg = true;
				break;
		}
		Fac = (TElSymmetricCryptoFactory)(new TElSymmetricCryptoFactory());
		try 
		{
			Fac.setCryptoProviderManager(this.FCryptoProviderManager);
			Lengths = (TElSymmetricKeyAndBlockLengths)(new TElSymmetricKeyAndBlockLengths());
			result = Fac.getDefaultKeyAndBlockLengths(this.FAlgorithm, Lengths);
		}
		finally
		{
			Object[] os = {Fac};
			SBUtils.freeAndNil(os);
		}
		if (!FixedLenAlg) 
		{
			if ((this.FBitsInKey & 7) != 0) 
				this.FBitsInKey = this.FBitsInKey >>> 3 << 3;
			if (this.FBitsInKey < MinSize || this.FBitsInKey > MaxSize) 
				throw new EElCMSError("Invalid key length");
			ActualKeyLen = this.FBitsInKey >>> 3;
		}
		else
		{
			ActualKeyLen = Lengths.KeyLen;
		}
		SBUtils.setLength(Key, ActualKeyLen);
		SBUtils.setLength(IV, Lengths.BlockLen);
		return result;
	}
	protected final byte[] fillRC2Params(int KeyLen, byte[] IV)
	{
		byte[] result;
		if (KeyLen != 4) 
		{
			result = SBUtils.sbConcatArrays(SBUtils.bytesOfString("\u0002\u0002\0"), (byte)(SBCMS.RC2KeyLength2Identifiers[KeyLen << 3] & 0xff));
			result = SBUtils.sbConcatArrays(result, SBUtils.bytesOfString("\u0004\b"), IV);
			result = SBUtils.sbConcatArrays(SBUtils.getByteArrayFromByte((byte)48), SBUtils.getByteArrayFromByte((byte)((result != null ? result.length : 0) & 0xff)), result);
		}
		else
			result = SBUtils.sbConcatArrays(SBUtils.bytesOfString("\u0004\b"), IV);
		return result;
	}
	protected final boolean extractRC2KeyParameters(TElPKCS7EncryptedContent Content, byte[] Key, /*VAR*/ byte[][] IV)
	{
		boolean result;
		TElASN1ConstrainedTag Tag;
		TElASN1SimpleTag STag;
		int Tmp;
		result = false;
		Tag = TElASN1ConstrainedTag.createInstance();
		try 
		{
			SBUtils.setLength(IV, 8);
			if (Tag.loadFromBuffer(Content.getContentEncryptionAlgorithmParams()) && Tag.getCount() >= 1) 
			{
				if (Tag.getField(0).getIsConstrained()) 
				{
					if ((Tag.getField(0).getTagId() & 0xFF) == 0x30 && ((TElASN1ConstrainedTag)Tag.getField(0)).getCount() == 2 && !((TElASN1ConstrainedTag)Tag.getField(0)).getField(0).getIsConstrained() && !((TElASN1ConstrainedTag)Tag.getField(0)).getField(1).getIsConstrained()) 
					{
						STag = (TElASN1SimpleTag)((TElASN1ConstrainedTag)Tag.getField(0)).getField(0);
						if ((STag.getTagId() & 0xFF) == 0x2) 
						{
							Tmp = getRC2KeyLengthByIdentifier(STag.getContent()) >>> 3;
							STag = (TElASN1SimpleTag)((TElASN1ConstrainedTag)Tag.getField(0)).getField(1);
							if ((STag.getTagId() & 0xFF) == 0x4 && (STag.getContent() != null ? STag.getContent().length : 0) == 8 && (Key != null ? Key.length : 0) == Tmp) 
							{
								SBUtils.sbMove(STag.getContent(),0,IV[0],0,8);
								result = true;
							}
						}
					}
				}
				else
				{
					STag = (TElASN1SimpleTag)Tag.getField(0);
					if ((STag.getTagId() & 0xFF) == 0x4 && (STag.getContent() != null ? STag.getContent().length : 0) == 8 && (Key != null ? Key.length : 0) == 4) 
					{
						SBUtils.sbMove(STag.getContent(),0,IV[0],0,8);
						result = true;
					}
				}
			}
		}
		finally
		{
			Object[] os = {Tag};
			SBUtils.freeAndNil(os);
		}
		return result;
	}
	protected final int getRC2KeyLengthByIdentifier(byte[] Id)
	{
		int result;
		if ((Id != null ? Id.length : 0) > 1) 
			result = SBCMS.RC2Identifiers2KeyLength[Id[((Id != null ? Id.length : 0)) - 1] & 0xff] & 0xff;
		else
			if ((Id != null ? Id.length : 0) == 1) 
				result = SBCMS.RC2Identifiers2KeyLength[Id[0] & 0xff] & 0xff;
			else
				result = SBCMS.RC2Identifiers2KeyLength[0] & 0xff;
		return result;
	}
	protected final void setupAlgorithmParams(TElPKCS7SignedAndEnvelopedData EnvData, byte[] Key, byte[] IV)
	{
		byte[] Buf;
		TElASN1ConstrainedTag Tag;
		TElASN1SimpleTag STag;
		Buf = new byte[0];
		switch (this.FAlgorithm)
		{
			case 28676: 
				EnvData.getEncryptedContent().setContentEncryptionAlgorithmParams(fillRC2Params(Key != null ? Key.length : 0, IV));
				break;
			case 28707: 
				// SEQUENCE { OCTET STRING iv, OBJECT IDENTIFIER paramSet }
				Tag = TElASN1ConstrainedTag.createInstance();
				try 
				{
					Tag.setTagId((byte)0x30);
					STag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
					STag.setTagId((byte)0x4);
					STag.setContent(IV);
					STag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
					STag.setTagId((byte)0x6);
					STag.setContent(this.FGOSTParamSet);
					byte[][] BufRef = {Buf};
					int[] SizeRef = {0};
					Tag.saveToBuffer(BufRef,0,/*var*/SizeRef);
					SBUtils.setLength(BufRef, SizeRef[0]);
					Tag.saveToBuffer(BufRef,0,/*var*/SizeRef);
					SBUtils.setLength(BufRef, SizeRef[0]);
					Buf = BufRef[0];
					EnvData.getEncryptedContent().setContentEncryptionAlgorithmParams(Buf);
				}
				finally
				{
					Object[] os = {Tag};
					SBUtils.freeAndNil(os);
				}
				break;
			case 28673: 
				EnvData.getEncryptedContent().setContentEncryptionAlgorithmParams(SBUtils.bytesOfString("\u0005\0"));
				break;
			default: 
				EnvData.getEncryptedContent().setContentEncryptionAlgorithmParams(SBUtils.sbConcatArrays((byte)4, (byte)((IV != null ? IV.length : 0) & 0xff), IV));
				break;
		}
	}
	protected final void generateContentKey(/*VAR*/ byte[][] KeyBuffer,/*VAR*/ byte[][] IVBuffer)
	{
		int I;
		int J;
		int stop;
		boolean Par;
		this.FRandom.generate(KeyBuffer[0],KeyBuffer[0] != null ? KeyBuffer[0].length : 0);
		this.FRandom.generate(IVBuffer[0],IVBuffer[0] != null ? IVBuffer[0].length : 0);
		// DES-based keys get their parity bits adjusted
		if (this.FAlgorithm == 28674 || this.FAlgorithm == 28675) 
		{
			for (I = 0, stop = (KeyBuffer[0] != null ? KeyBuffer[0].length : 0) - 1; I <= stop; I++)
			{
				Par = false;
				for (J = 0; J <= 7; J++)
				{
					if ((KeyBuffer[0][I] & (1 << J)) > 0) 
					{
						if (!Par) 
							Par = true;
						else
							Par = false;
					}
				}
				if (Par == false) 
					KeyBuffer[0][I] = (byte)((KeyBuffer[0][I] | 1));
			}
		}
	}
	protected final boolean encryptContent(byte[] InBuffer, byte[] OutBuffer, TSBInteger OutSize, byte[] Key, byte[] IV)
	{
		boolean result;
		TElSymmetricCryptoFactory Factory; 
		TElSymmetricCrypto Crypto; 
		TElSymmetricKeyMaterial KeyMaterial; 
		result = false;
		try 
		{
			Factory = (TElSymmetricCryptoFactory)(new TElSymmetricCryptoFactory());
			try 
			{
				Factory.setCryptoProviderManager(this.FCryptoProviderManager);
				Crypto = Factory.createInstance(this.FAlgorithm, this.FAlgorithm == 28707 ? TSBSymmetricCryptoMode.cmCFB8 : (this.FAlgorithm == 28673 ? TSBSymmetricCryptoMode.cmDefault : TSBSymmetricCryptoMode.cmCBC));
			}
			finally
			{
				Object[] os = {Factory};
				SBUtils.freeAndNil(os);
			}
			if (Crypto == null) 
				return result;
			try 
			{
				KeyMaterial = (TElSymmetricKeyMaterial)(new TElSymmetricKeyMaterial(null));
				try 
				{
					KeyMaterial.setKey(Key);
					KeyMaterial.setIV(IV);
					if (this.FAlgorithm == 28707) 
					{
						((TElGOST28147SymmetricCrypto)Crypto).setParamSet(this.FGOSTParamSet);
						((TElGOST28147SymmetricCrypto)Crypto).setUseKeyMeshing(true);
					}
					Crypto.setKeyMaterial(KeyMaterial);
					Crypto.setPadding(TSBSymmetricCipherPadding.cpPKCS5);
					byte[][] OutRef = {OutBuffer};
					OutSize.value = Crypto.encrypt(InBuffer, 0, InBuffer != null ? InBuffer.length : 0, OutRef, 0, OutSize.value);
				}
				finally
				{
					Object[] os = {KeyMaterial};
					SBUtils.freeAndNil(os);
				}
				result = true;
			}
			finally
			{
				Object[] os = {Crypto};
				SBUtils.freeAndNil(os);
			}
		}
		catch(Throwable __e)
		{
			result = false;
		}
		return result;
	}
	protected final boolean decryptContentAndSignersDigest(byte[] Key, TElSymmetricKeyMaterial KeyMaterial)
	{
		boolean result;
		TElPKCS7EncryptedContent Content;
		TElSymmetricCryptoFactory Factory; 
		TElSymmetricCrypto Crypto; 
		TElSymmetricKeyMaterial Material; 
		TSBSymmetricCryptoMode Mode;
		byte[] InBuf;
		byte[] OutBuf;
		byte[] GOSTParamSet;
		byte[] OutBuffer;
		boolean ExternalKeyMaterialUsed;
		long Needed;
		long Read;
		long CurrOffset;
		long CurrOutOffset;
		int I;
		int stop;
		int OutSize;
		int ChunkOutSize;
		int Alg;
		int Outer;
		int i1;
		byte[] IV = new byte[0];
		InBuf = new byte[0];
		OutBuf = new byte[0];
		GOSTParamSet = new byte[0];
		OutBuffer = new byte[0];
		Material = KeyMaterial;
		Content = this.FMessage.getSignedAndEnvelopedData().getEncryptedContent();
		if (this.FMessage.getSignedAndEnvelopedData().getEncryptedContent().getEncryptedContent() != null) 
			OutSize = this.FMessage.getSignedAndEnvelopedData().getEncryptedContent().getEncryptedContent().length;
		else
			OutSize = 0;
		byte[][] OutBufferRef = {OutBuffer};
		SBUtils.setLength(OutBufferRef, OutSize);
		OutBuffer = OutBufferRef[0];
		Needed = 0;
		for (I = 0, stop = Content.getEncryptedContentPartCount() - 1; I <= stop; I++)
		{
			Needed += Content.getEncryptedContentPart(I).getSize();
		}
		if (OutSize >= Needed) 
		{
			Alg = SBConstants.getAlgorithmByOID(Content.getContentEncryptionAlgorithm(), false);
			this.FAlgorithm = Alg;
			this.FBitsInKey = (Key != null ? Key.length : 0) << 3;
			ExternalKeyMaterialUsed = KeyMaterial != null;
			result = false;
			try 
			{
				Factory = (TElSymmetricCryptoFactory)(new TElSymmetricCryptoFactory());
				try 
				{
					Factory.setCryptoProviderManager(this.FCryptoProviderManager);
					if (this.FAlgorithm == 28707) 
						Mode = TSBSymmetricCryptoMode.cmCFB8;
					else
						if (this.FAlgorithm == 28673) 
							Mode = TSBSymmetricCryptoMode.cmDefault;
						else
							Mode = TSBSymmetricCryptoMode.cmCBC;
					Crypto = Factory.createInstance(Content.getContentEncryptionAlgorithm(), Mode);
				}
				finally
				{
					Object[] os = {Factory};
					SBUtils.freeAndNil(os);
				}
				if (Crypto == null) 
					return result;
				try 
				{
					if (Material == null) 
						Material = (TElSymmetricKeyMaterial)(new TElSymmetricKeyMaterial(null));
					try 
					{
						if (!ExternalKeyMaterialUsed) 
						{
							Material.setKey(Key);
							switch (Alg)
							{
								case 28707: 
								{
									byte[][] ParamSetRef = {GOSTParamSet};
									byte[][] IVRef = {IV};
									boolean Extracted = extractGOSTKeyParameters(Content,/*VAR*/ParamSetRef,/*VAR*/IVRef);
									GOSTParamSet = ParamSetRef[0];
									IV = IVRef[0];
									if (!Extracted) 
										return result;
									((TElGOST28147SymmetricCrypto)Crypto).setParamSet(GOSTParamSet);
									((TElGOST28147SymmetricCrypto)Crypto).setUseKeyMeshing(true);
									break;
								}
								case 28673: 
								{
									byte[][] IVRef = {IV};
									SBUtils.setLength(IVRef, 0);
									IV = IVRef[0];
									break;
								}
								case 28676: 
								{
									byte[][] IVRef = {IV};
									boolean Extracted = extractRC2KeyParameters(Content, Key, /*VAR*/IVRef);
									IV = IVRef[0];
									if (!Extracted) 
										return result;
									break;
								}
								default: 
								{
									// the IV is taken from the tail of the algorithm parameters
									i1 = Crypto.getBlockSize();
									if ((Content.getContentEncryptionAlgorithmParams() != null ? Content.getContentEncryptionAlgorithmParams().length : 0) < i1) 
										return result;
									byte[][] IVRef = {IV};
									SBUtils.setLength(IVRef, Crypto.getBlockSize());
									IV = IVRef[0];
									SBUtils.sbMove(Content.getContentEncryptionAlgorithmParams(),
												(Content.getContentEncryptionAlgorithmParams() != null ? Content.getContentEncryptionAlgorithmParams().length : 0) - Crypto.getBlockSize(),
												IV,
												0,
												Crypto.getBlockSize());
									break;
								}
							}
							Material.setIV(IV);
						}
						Crypto.setKeyMaterial(Material);
						Crypto.setPadding(TSBSymmetricCipherPadding.cpPKCS5);
						if (this.FContent == null) 
						{
							Crypto.initializeDecryption();
							byte[][] InBufRef = {InBuf};
							SBUtils.setLength(InBufRef, 32 * 1024);
							InBuf = InBufRef[0];
							byte[][] OutBufRef = {OutBuf};
							SBUtils.setLength(OutBufRef, 32 * 1024);
							OutBuf = OutBufRef[0];
							CurrOutOffset = 0;
							for (I = 0, stop = Content.getEncryptedContentPartCount() - 1; I <= stop; I++)
							{
								CurrOffset = 0;
								while (Content.getEncryptedContentPart(I).getSize() > CurrOffset)
								{
									Read = Content.getEncryptedContentPart(I).read(InBuf,0,InBuf != null ? InBuf.length : 0,CurrOffset);
									CurrOffset += Read;
									ChunkOutSize = OutBuf != null ? OutBuf.length : 0;
									OutBufRef[0] = OutBuf;
									ChunkOutSize = Crypto.decryptUpdate(InBuf, 0, (int)(Read), OutBufRef, 0, ChunkOutSize);
									OutBuf = OutBufRef[0];
									SBUtils.sbMove(OutBuf,0,OutBuffer,(int)(CurrOutOffset),ChunkOutSize);
									CurrOutOffset += ChunkOutSize;
								}
							}
							ChunkOutSize = OutBuf != null ? OutBuf.length : 0;
							OutBufRef[0] = OutBuf;
							ChunkOutSize = Crypto.finalizeDecryption(OutBufRef, 0, ChunkOutSize);
							OutBuf = OutBufRef[0];
							SBUtils.sbMove(OutBuf,0,OutBuffer,(int)(CurrOutOffset),ChunkOutSize);
							OutSize = (int)(ChunkOutSize + CurrOutOffset);
							this.FContent = (TElCMSContent)(new TElCMSContent());
							this.FContent.init(OutBuffer,0,OutSize);
						}
						for (Outer = 0, stop = this.FSignatures.getCount() - 1; Outer <= stop; Outer++)
						{
							Read = (((TElCMSSignature)(this.FSignatures.getItem(Outer))).FPKCS7Signer.getEncryptedDigest() != null ? ((TElCMSSignature)(this.FSignatures.getItem(Outer))).FPKCS7Signer.getEncryptedDigest().length : 0);
							OutBufferRef[0] = OutBuffer;
							SBUtils.setLength(OutBufferRef, (int)(Read));
							OutSize = Crypto.decrypt(((TElCMSSignature)(this.FSignatures.getItem(Outer))).FPKCS7Signer.getEncryptedDigest(),0,(int)(Read),OutBufferRef,0,(int)(Read));
							SBUtils.setLength(OutBufferRef, OutSize);
							OutBuffer = OutBufferRef[0];
							((TElCMSSignature)(this.FSignatures.getItem(Outer))).FPKCS7Signer.setEncryptedDigest(SBUtils.cloneArray(OutBuffer));
						}
						result = true;
					}
					finally
					{
						if (!ExternalKeyMaterialUsed) 
						{
							Object[] os = {Material};
							SBUtils.freeAndNil(os);
						}
						byte[][] InBufRef = {InBuf};
						byte[][] OutBufRef = {OutBuf};
						SBUtils.releaseArrays(InBufRef, OutBufRef);
					}
				}
				finally
				{
					Object[] os = {Crypto};
					SBUtils.freeAndNil(os);
				}
			}
			catch(Throwable __e)
			{
				// a failure leaves result as it was at that point
			}
		}
		else
			result = false;
		return result;
	}
	protected final boolean encryptRSA(byte[] Key, TElX509Certificate Certificate, /*VAR*/ byte[][] EncryptedKey)
	{
		TElRSAPublicKeyCrypto Crypto;
		boolean result = false;
		try 
		{
			Crypto = new TElRSAPublicKeyCrypto(FCryptoProviderManager,null);
			try 
			{
				TElRSAKeyMaterial KeyMaterial = new TElRSAKeyMaterial(FCryptoProviderManager,null);
				try 
				{
					KeyMaterial.assign(Certificate.getKeyMaterial());
					Crypto.setKeyMaterial(KeyMaterial);
					Crypto.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPKCS1);
					int Sz = 0;
					Sz = Crypto.encrypt(Key,0,Key != null ? Key.length : 0,EncryptedKey[0],0,Sz);
					SBUtils.setLength(EncryptedKey, Sz);
					Sz = Crypto.encrypt(Key,0,Key != null ? Key.length : 0,EncryptedKey[0],0,Sz);
					SBUtils.setLength(EncryptedKey, Sz);
				}
				finally
				{
					Object[] os = {KeyMaterial};
					SBUtils.freeAndNil(os);
				}
			}
			finally
			{
				Object[] os = {Crypto};
				SBUtils.freeAndNil(os);
			}
			result = true;
		}
		catch(Throwable __e)
		{
			result = false;
		}
		return result;
	}
	protected final boolean encryptRSAOAEP(byte[] Key, TElX509Certificate Certificate, byte[][] EncryptedKey)
	{
		TElRSAPublicKeyCrypto Crypto;
		boolean result = false;
		try 
		{
			Crypto = new TElRSAPublicKeyCrypto(FCryptoProviderManager,null);
			try 
			{
				TElRSAKeyMaterial KeyMaterial = new TElRSAKeyMaterial(FCryptoProviderManager,null);
				try 
				{
					KeyMaterial.assign(Certificate.getKeyMaterial());
					Crypto.setKeyMaterial(KeyMaterial);
					Crypto.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktOAEP);
					int Sz = 0;
					Sz = Crypto.encrypt(Key,0,Key != null ? Key.length : 0,EncryptedKey[0],0,Sz);
					SBUtils.setLength(EncryptedKey, Sz);
					Sz = Crypto.encrypt(Key,0,Key != null ? Key.length : 0,EncryptedKey[0],0,Sz);
					SBUtils.setLength(EncryptedKey, Sz);
				}
				finally
				{
					Object[] os = {KeyMaterial};
					SBUtils.freeAndNil(os);
				}
			}
			finally
			{
				Object[] os = {Crypto};
				SBUtils.freeAndNil(os);
			}
			result = true;
		}
		catch(Throwable __e)
		{
			result = false;
		}
		return result;
	}
	protected final boolean encryptGOST2001(byte[] Key, TElX509Certificate Certificate, /*VAR*/ byte[][] EncryptedKey) throws NoSuchFieldException, EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError
	{
		TElGOST2001KeyMaterial EphemeralKey;
		TElGOST2001PublicKeyCrypto Crypto;
		TElASN1ConstrainedTag Tag;
		TElASN1ConstrainedTag cTag;
		TElASN1ConstrainedTag eTag;
		TElASN1SimpleTag sTag;
		byte[] WCEK;
		byte[] UKM;
		byte[] MAC;
		byte[] PubKeyBuf;
		byte[] TmpBuf;
		boolean KeyWrapped;
		TSBInteger Size = new TSBInteger();
		boolean result = false;
		WCEK = new byte[0];
		UKM = new byte[0];
		MAC = new byte[0];
		PubKeyBuf = new byte[0];
		TmpBuf = new byte[0];
		try 
		{
			EphemeralKey = new TElGOST2001KeyMaterial();
			Crypto = new TElGOST2001PublicKeyCrypto();
			KeyWrapped = false;
			try 
			{
				EphemeralKey.setParamSet(((TElGOST2001KeyMaterial)(Certificate.getKeyMaterial())).getParamSet());
				EphemeralKey.setDigestParamSet(((TElGOST2001KeyMaterial)(Certificate.getKeyMaterial())).getDigestParamSet());
				EphemeralKey.setEncryptionParamSet(((TElGOST2001KeyMaterial)(Certificate.getKeyMaterial())).getEncryptionParamSet());
				EphemeralKey.generate();
				Crypto.setKeyMaterial(EphemeralKey);
				Size.value = 64;
				byte[][] PubKeyRef = {PubKeyBuf};
				SBUtils.setLength(PubKeyRef, Size.value);
				PubKeyBuf = PubKeyRef[0];
				((TElGOST2001KeyMaterial)(Certificate.getKeyMaterial())).savePublic(PubKeyBuf,0,/*var*/Size);
				Crypto.setEphemeralKey(PubKeyBuf);
				Size.value = 0;
				Size.value = Crypto.encrypt(Key,0,Key != null ? Key.length : 0,WCEK,0,Size.value);
				byte[][] WCEKRef = {WCEK};
				SBUtils.setLength(WCEKRef, Size.value);
				WCEK = WCEKRef[0];
				Size.value = Crypto.encrypt(Key,0,Key != null ? Key.length : 0,WCEK,0,Size.value);
				SBUtils.setLength(WCEKRef, Size.value);
				WCEK = WCEKRef[0];
				if (Size.value != 0) 
				{
					MAC = Crypto.getCEKMAC();
					UKM = Crypto.getUKM();
					Size.value = 64;
					PubKeyRef[0] = PubKeyBuf;
					SBUtils.setLength(PubKeyRef, Size.value);
					PubKeyBuf = PubKeyRef[0];
					EphemeralKey.savePublic(PubKeyBuf,0,/*var*/Size);
					KeyWrapped = Size.value == 64;
				}
			}
			finally
			{
				Object[] os = {EphemeralKey};
				SBUtils.freeAndNil(os);
				Object[] os1 = {Crypto};
				SBUtils.freeAndNil(os1);
			}
			if (KeyWrapped) 
			{
				Tag = TElASN1ConstrainedTag.createInstance();
				try 
				{
					Tag.setTagId((byte)0x30);
					cTag = (TElASN1ConstrainedTag)Tag.getField(Tag.addField(true));
					cTag.setTagId((byte)0x30);
					sTag = (TElASN1SimpleTag)cTag.getField(cTag.addField(false));
					sTag.setTagId((byte)0x4);
					sTag.setContent(WCEK);
					sTag = (TElASN1SimpleTag)cTag.getField(cTag.addField(false));
					sTag.setTagId((byte)0x4);
					sTag.setContent(MAC);
					cTag = (TElASN1ConstrainedTag)Tag.getField(Tag.addField(true));
					cTag.setTagId((byte)0xA0);
					sTag = (TElASN1SimpleTag)cTag.getField(cTag.addField(false));
					sTag.setTagId((byte)0x6);
					sTag.setContent(((TElGOST2001KeyMaterial)(Certificate.getKeyMaterial())).getEncryptionParamSet());
					eTag = (TElASN1ConstrainedTag)cTag.getField(cTag.addField(true));
					eTag.setTagId((byte)0xA0);
					eTag.addField(true);
					Certificate.getPublicKeyAlgorithmIdentifier().saveToTag((TElASN1ConstrainedTag)eTag.getField(0));
					sTag = (TElASN1SimpleTag)eTag.getField(eTag.addField(false));
					sTag.setTagId((byte)0x3);
					// bit string: no unused bits, then the public key as an OCTET STRING
					byte[][] TmpRef = {TmpBuf};
					SBUtils.setLength(TmpRef, (PubKeyBuf != null ? PubKeyBuf.length : 0) + 3);
					TmpBuf = TmpRef[0];
					SBUtils.sbMove(PubKeyBuf,0,TmpBuf,3,PubKeyBuf != null ? PubKeyBuf.length : 0);
					TmpBuf[0] = 0;
					TmpBuf[1] = 4;
					TmpBuf[2] = (byte)((PubKeyBuf != null ? PubKeyBuf.length : 0) & 0xff);
					sTag.setContent(TmpBuf);
					sTag = (TElASN1SimpleTag)cTag.getField(cTag.addField(false));
					sTag.setTagId((byte)0x4);
					sTag.setContent(SBUtils.cloneArray(UKM));
					Size.value = 0;
					Tag.saveToBuffer(EncryptedKey[0],0,/*var*/Size);
					SBUtils.setLength(EncryptedKey, Size.value);
					Tag.saveToBuffer(EncryptedKey[0],0,/*var*/Size);
					SBUtils.setLength(EncryptedKey, Size.value);
					result = true;
				}
				finally
				{
					Object[] os = {Tag};
					SBUtils.freeAndNil(os);
				}
			}
		}
		finally
		{
			byte[][] WCEKHolder = {WCEK};
			byte[][] UKMHolder = {UKM};
			byte[][] MACHolder = {MAC};
			byte[][] PubKeyHolder = {PubKeyBuf};
			byte[][] TmpHolder = {TmpBuf};
			SBUtils.releaseArrays(WCEKHolder, UKMHolder, MACHolder, PubKeyHolder, TmpHolder);
		}
		return result;
	}
	protected void setGOSTParamSet(byte[] V)
	{
		FGOSTParamSet = SBUtils.cloneArray(V);
	}
	protected final boolean decryptRSA(TElX509Certificate Certificate, TElPKCS7Recipient Recipient, /*VAR*/ byte[][] Key)
	{
		TElRSAPublicKeyCrypto Crypto;
		boolean result = false;
		try 
		{
			Crypto = new TElRSAPublicKeyCrypto(FCryptoProviderManager,null);
			try 
			{
				TElRSAKeyMaterial KeyMaterial = new TElRSAKeyMaterial(FCryptoProviderManager,null);
				try 
				{
					KeyMaterial.assign(Certificate.getKeyMaterial());
					Crypto.setKeyMaterial(KeyMaterial);
					byte[] EncKey = SBUtils.cloneArray(Recipient.getEncryptedKey());
					int Sz = 0;
					Sz = Crypto.decrypt(EncKey,0,EncKey != null ? EncKey.length : 0,Key[0],0,Sz);
					SBUtils.setLength(Key, Sz);
					Sz = Crypto.decrypt(EncKey,0,EncKey != null ? EncKey.length : 0,Key[0],0,Sz);
					SBUtils.setLength(Key, Sz);
					result = true;
				}
				finally
				{
					Object[] os = {KeyMaterial};
					SBUtils.freeAndNil(os);
				}
			}
			finally
			{
				Object[] os = {Crypto};
				SBUtils.freeAndNil(os);
			}
		}
		catch(Throwable __e)
		{
			// a failure leaves result as it was at that point
		}
		return result;
	}
	protected final boolean decryptRSAOAEP(TElX509Certificate Certificate, TElPKCS7Recipient Recipient, /*VAR*/ byte[][] Key)
	{
		TElRSAPublicKeyCrypto Crypto;
		boolean result = false;
		try 
		{
			Crypto = new TElRSAPublicKeyCrypto(FCryptoProviderManager,null);
			try 
			{
				TElRSAKeyMaterial KeyMaterial = new TElRSAKeyMaterial(FCryptoProviderManager,null);
				try 
				{
					KeyMaterial.assign(Certificate.getKeyMaterial());
					if (Recipient.getKeyEncryptionAlgorithmIdentifier() instanceof TElRSAOAEPAlgorithmIdentifier) 
					{
						TElRSAOAEPAlgorithmIdentifier AlgId = (TElRSAOAEPAlgorithmIdentifier)(Recipient.getKeyEncryptionAlgorithmIdentifier());
						KeyMaterial.setMGFAlgorithm(SBConstants.mgf1AlgorithmByHash(AlgId.getMGFHashAlgorithm()));
						KeyMaterial.setHashAlgorithm(AlgId.getHashAlgorithm());
					}
					Crypto.setKeyMaterial(KeyMaterial);
					Crypto.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktOAEP);
					byte[] EncKey = SBUtils.cloneArray(Recipient.getEncryptedKey());
					int Sz = 0;
					Sz = Crypto.decrypt(EncKey,0,EncKey != null ? EncKey.length : 0,Key[0],0,Sz);
					SBUtils.setLength(Key, Sz);
					Sz = Crypto.decrypt(EncKey,0,EncKey != null ? EncKey.length : 0,Key[0],0,Sz);
					SBUtils.setLength(Key, Sz);
					result = true;
				}
				finally
				{
					Object[] os = {KeyMaterial};
					SBUtils.freeAndNil(os);
				}
			}
			finally
			{
				Object[] os = {Crypto};
				SBUtils.freeAndNil(os);
			}
		}
		catch(Throwable __e)
		{
			result = false;
		}
		return result;
	}
	protected final boolean decryptGOST2001(TElX509Certificate Certificate, TElPKCS7Recipient Recipient, /*VAR*/ byte[][] Key) throws NoSuchFieldException, EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError
	{
		TElGOST2001PublicKeyCrypto Crypto;
		boolean result;
		TElASN1ConstrainedTag Tag;
		TElASN1ConstrainedTag cTag;
		TElAlgorithmIdentifier Alg;
		TElGOST3410AlgorithmIdentifier RecipientAlg;
		byte[] EncKey;
		byte[] MAC;
		byte[] UKM;
		byte[] PubKey;
		int[] Tmp;
		int KeySize;
		result = false;
		KeySize = 0;
		EncKey = SBUtils.cloneArray(Recipient.getEncryptedKey());
		Tag = TElASN1ConstrainedTag.createInstance();
		try 
		{
			if (Tag.loadFromBufferSingle(EncKey,0,EncKey != null ? EncKey.length : 0) < 0) 
				return result;
			if (Tag.getCount() != 1 || !Tag.getField(0).checkType((byte)0x30, true)) 
				return result;
			cTag = (TElASN1ConstrainedTag)Tag.getField(0);
			if (cTag.getCount() != 2 || !cTag.getField(0).checkType((byte)0x30, true) || !cTag.getField(1).checkType((byte)0xA0, true)) 
				return result;
			cTag = (TElASN1ConstrainedTag)cTag.getField(0);
			if (cTag.getCount() < 2 || cTag.getCount() > 3 || !cTag.getField(0).checkType((byte)0x4, false)) 
				return result;
			EncKey = ((TElASN1SimpleTag)cTag.getField(0)).getContent();
			if (!cTag.getField(1).checkType((byte)0x4, false)) 
				return result;
			MAC = ((TElASN1SimpleTag)cTag.getField(1)).getContent();
			cTag = (TElASN1ConstrainedTag)((TElASN1ConstrainedTag)Tag.getField(0)).getField(1);
			if (cTag.getCount() != 3 || !cTag.getField(0).checkType((byte)0x6, false)) 
				return result;
			((TElASN1SimpleTag)cTag.getField(0)).getContent();
			if (!cTag.getField(2).checkType((byte)0x4, false)) 
				return result;
			UKM = ((TElASN1SimpleTag)cTag.getField(2)).getContent();
			if (!cTag.getField(1).checkType((byte)0xA0, true)) 
				return result;
			cTag = (TElASN1ConstrainedTag)((TElASN1ConstrainedTag)((TElASN1ConstrainedTag)Tag.getField(0)).getField(1)).getField(1);
			if (cTag.getCount() != 2 || !cTag.getField(0).checkType((byte)0x30, true) || !cTag.getField(1).checkType((byte)0x3, false)) 
				return result;
			Alg = TElAlgorithmIdentifier.createFromTag(TElAlgorithmIdentifier.class, (TElASN1ConstrainedTag)cTag.getField(0));
			if (Alg == null) 
				return result;
			try 
			{
				// the ephemeral key must use the recipient's parameter sets
				if (Alg instanceof TElGOST3410AlgorithmIdentifier) 
				{
					RecipientAlg = (TElGOST3410AlgorithmIdentifier)Recipient.getKeyEncryptionAlgorithmIdentifier();
					if (!(SBUtils.compareContent(((TElGOST3410AlgorithmIdentifier)Alg).getPublicKeyParamSet(), RecipientAlg.getPublicKeyParamSet())) || !(SBUtils.compareContent(((TElGOST3410AlgorithmIdentifier)Alg).getEncryptionParamSet(), RecipientAlg.getEncryptionParamSet())) || !(SBUtils.compareContent(((TElGOST3410AlgorithmIdentifier)Alg).getDigestParamSet(), RecipientAlg.getDigestParamSet())) ) 
						return result;
				}
				else
					return result;
			}
			finally
			{
				Object[] os = {Alg};
				SBUtils.freeAndNil(os);
			}
			PubKey = SBUtils.trimZeros(((TElASN1SimpleTag)cTag.getField(1)).getContent());
			Tmp = new int[] {KeySize};
			PubKey = SBASN1Tree.asn1ReadSimpleValue(PubKey,/*VAR*/Tmp);
			if ((PubKey != null ? PubKey.length : 0) != 64) 
				return result;
			Crypto = new TElGOST2001PublicKeyCrypto();
			try 
			{
				Crypto.setKeyMaterial(Certificate.getKeyMaterial());
				Crypto.setEphemeralKey(PubKey);
				Crypto.setUKM(UKM);
				Crypto.setCEKMAC(MAC);
				KeySize = 0;
				KeySize = Crypto.decrypt(EncKey,0,EncKey != null ? EncKey.length : 0,Key[0],0,KeySize);
				SBUtils.setLength(Key, KeySize);
				KeySize = Crypto.decrypt(EncKey,0,EncKey != null ? EncKey.length : 0,Key[0],0,KeySize);
				SBUtils.setLength(Key, KeySize);
			}
			finally
			{
				Object[] os = {Crypto};
				SBUtils.freeAndNil(os);
			}
			if (KeySize <= 0) 
				result = false;
			else
				result = true;
		}
		finally
		{
			Object[] os = {Tag};
			SBUtils.freeAndNil(os);
		}
		return result;
	}
	protected final boolean extractGOSTKeyParameters(TElPKCS7EncryptedContent Content, /*VAR*/ byte[][] ParamSet, /*VAR*/ byte[][] IV)
	{
		boolean result;
		TElASN1ConstrainedTag Tag;
		TElASN1ConstrainedTag cTag;
		result = false;
		Tag = TElASN1ConstrainedTag.createInstance();
		try 
		{
			if (Tag.loadFromBuffer(Content.getContentEncryptionAlgorithmParams()) && Tag.getCount() == 1 && Tag.getField(0).getIsConstrained()) 
			{
				cTag = (TElASN1ConstrainedTag)Tag.getField(0);
				if (cTag.getCount() == 2 && cTag.getField(0).checkType((byte)0x4, false) && cTag.getField(1).checkType((byte)0x6, false)) 
				{
					IV[0] = ((TElASN1SimpleTag)cTag.getField(0)).getContent();
					ParamSet[0] = ((TElASN1SimpleTag)cTag.getField(1)).getContent();
					result = true;
				}
			}
		}
		finally
		{
			Object[] os = {Tag};
			SBUtils.freeAndNil(os);
		}
		return result;
	}
	public static void fpc_init_typed_consts_helper()
	{
	}
	public int getAlgorithm()
	{
		return FAlgorithm;
	}
	public boolean getAlignEncryptedKey()
	{
		return FAlignEncryptedKey;
	}
	public int getBitsInKey()
	{
		return FBitsInKey;
	}
	public TElCustomCryptoProviderManager getCryptoProviderManager()
	{
		return FCryptoProviderManager;
	}
	public TElCustomCertStorage getRecipients()
	{
		return FRecipients;
	}
	public boolean getUseImplicitContentEncoding()
	{
		return FUseImplicitContentEncoding;
	}
	public boolean getUseOAEP()
	{
		return FUseOAEP;
	}
	public void setAlgorithm(int __fpc_newval__)
	{
		FAlgorithm = __fpc_newval__;
	}
	public void setAlignEncryptedKey(boolean __fpc_newval__)
	{
		FAlignEncryptedKey = __fpc_newval__;
	}
	public void setBitsInKey(int __fpc_newval__)
	{
		FBitsInKey = __fpc_newval__;
	}
	public void setUseImplicitContentEncoding(boolean __fpc_newval__)
	{
		FUseImplicitContentEncoding = __fpc_newval__;
	}
	public void setUseOAEP(boolean __fpc_newval__)
	{
		FUseOAEP = __fpc_newval__;
	}
}
