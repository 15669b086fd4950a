package ObnoRix.Base;

import ObnoRix.PKI.EElPKCS11Error;
import ObnoRix.PKI.EElPKCS11ModuleError;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import java.security.SecureRandom;

public class TElMessageEncryptor extends TElMessageProcessor
{
	int FAlgorithm;

	int FBitsInKey;

	TElCustomCertStorage FCertStorage;

	TElRandom FRandom;

	boolean FUseUndefSize;

	boolean FUseImplicitContentEncoding;

	short FEncryptionOptions;

	TElCustomCertStorage FOriginatorCertificates;

	TElCustomCRLStorage FOriginatorCRLs;

	TElPKCS7Attributes FUnprotectedAttributes;

	public TElMessageEncryptor(TObject AOwner)
	{
		byte[] seed;

		FRandom = new TElRandom();
		seed = createRandomSeed();
		FRandom.randomize(seed);
		setAlgorithm(28675);
		FUseUndefSize = true;
		FUseOAEP = false;
		FUseImplicitContentEncoding = false;
		FErrorInfo = "";
		FEncryptionOptions = 1;
		FOriginatorCertificates = null;
		FOriginatorCRLs = null;
		FUnprotectedAttributes = new TElPKCS7Attributes();
	}

	public TElMessageEncryptor()
	{
		byte[] seed;

		FRandom = new TElRandom();
		seed = createRandomSeed();
		FRandom.randomize(seed);
		setAlgorithm(28675);
		FUseUndefSize = true;
		FUseOAEP = false;
		FUseImplicitContentEncoding = false;
		FAlignEncryptedKey = false;
		FErrorInfo = "";
		FEncryptionOptions = 1;
		FOriginatorCertificates = null;
		FOriginatorCRLs = null;
		FUnprotectedAttributes = new TElPKCS7Attributes();
	}

	@Override
	public void Destroy()
	{
		Object[] attributesRef = {FUnprotectedAttributes};
		SBUtils.freeAndNil(attributesRef);
		FUnprotectedAttributes = (TElPKCS7Attributes)attributesRef[0];
		Object[] randomRef = {FRandom};
		SBUtils.freeAndNil(randomRef);
		FRandom = (TElRandom)randomRef[0];
		FCertStorage = null;
		FOriginatorCertificates = null;
		FOriginatorCRLs = null;
		super.Destroy();
	}

	private static byte[] createRandomSeed()
	{
		byte[] seed = new byte[32];
		new SecureRandom().nextBytes(seed);
		return seed;
	}

	public final void setCertStorage(TElCustomCertStorage Value)
	{
		FCertStorage = Value;
	}

	public final void setOriginatorCertificates(TElCustomCertStorage Value)
	{
		FOriginatorCertificates = Value;
	}

	public final void setOriginatorCRLs(TElCustomCRLStorage Value)
	{
		FOriginatorCRLs = Value;
	}

	protected final boolean adjustKeyAndIVLengths(byte[][] Key, byte[][] IV) throws EElMessageError
	{
		boolean result;
		TElSymmetricCryptoFactory f;
		int MinSize;
		int MaxSize;
		boolean FixedLenAlg;
		int ActualKeyLen;
		TElSymmetricKeyAndBlockLengths l;

		FixedLenAlg = false;
		switch (FAlgorithm)
		{
			case 28673:
				MinSize = 40;
				MaxSize = 256;
				break;
			case 28676:
				MinSize = 40;
				MaxSize = 240;
				break;
			case 28689:
			case 28690:
			case 28693:
				MinSize = 128;
				MaxSize = 256;
				break;
			case 28688:
				MinSize = 32;
				MaxSize = 448;
				break;
			default:
				MinSize = 8;
				MaxSize = 512;
				FixedLenAlg = true;
				break;
		}

		f = new TElSymmetricCryptoFactory();
		try
		{
			f.setCryptoProviderManager(FCryptoProviderManager);
			l = new TElSymmetricKeyAndBlockLengths();
			result = f.getDefaultKeyAndBlockLengths(FAlgorithm, l);
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{f});
		}

		if (!FixedLenAlg)
		{
			if ((FBitsInKey & 7) != 0)
			{
				FBitsInKey = (FBitsInKey >>> 3) << 3;
			}
			if ((FBitsInKey < MinSize) || (FBitsInKey > MaxSize))
			{
				throw new EElMessageError("Invalid key length");
			}
			ActualKeyLen = FBitsInKey >>> 3;
		}
		else
		{
			ActualKeyLen = l.KeyLen;
		}

		SBUtils.setLength(Key, ActualKeyLen);
		SBUtils.setLength(IV, l.BlockLen);

		return result;
	}

	protected final int calculateEstimatedSize(int InSize)
	{
		int result;
		int Bits = 0;
		int I;
		int TotalSize = 0;
		int J;
		TSBLongwordPair[][] SupportedAlgs = new TSBLongwordPair[0][];
		byte[] TmpBuf = new byte[0];
		int TmpSize;

		//calculate size of recipient data
		for (I = 0; I <= (FCertStorage.getCount() - 1); I++)
		{
			if (FCertStorage.getCertificate(I).getKeyMaterial() instanceof TElRSAKeyMaterial)
			{
				TotalSize += ((TElRSAKeyMaterial)FCertStorage.getCertificate(I).getKeyMaterial()).getBits() >>> 3;
				for (J = 0; J <= (FCertStorage.getCertificate(I).getIssuerRDN().getCount() - 1); J++)
				{
					TotalSize += (FCertStorage.getCertificate(I).getSerialNumber() != null ? FCertStorage.getCertificate(I).getSerialNumber().length : 0) + (FCertStorage.getCertificate(I).getIssuerRDN().getValue(J) != null ? FCertStorage.getCertificate(I).getIssuerRDN().getValue(J).length : 0) + (FCertStorage.getCertificate(I).getIssuerRDN().getOID(J) != null ? FCertStorage.getCertificate(I).getIssuerRDN().getOID(J).length : 0);
				}
				TotalSize += FCertStorage.getCertificate(I).getIssuerRDN().getCount() * 20;
			}
			else
			{
				if (FCertStorage.getCertificate(I).getKeyMaterial() instanceof TElGOST2001KeyMaterial)
				{
					TotalSize += 320;
				}
			}
		}

		//auto choose alg and bitsinkey if needed.
		if ((short)((getEncryptionOptions()) & 1) == 0)
		{
			int[] BitsRef = {Bits};
			FAlgorithm = chooseEncryptionAlgorithm(SupportedAlgs, BitsRef);
			Bits = BitsRef[0];
			FBitsInKey = Bits;
		}

		//calculate originator certificate size
		if (FOriginatorCertificates != null)
		{
			for (I = 0; I <= (FOriginatorCertificates.getCount() - 1); I++)
			{
				TotalSize += FOriginatorCertificates.getCertificate(I).getCertificateSize() + 32;
			}
		}

		//calculate size of originator crls
		if (FOriginatorCRLs != null)
		{
			for (I = 0; I <= (FOriginatorCRLs.getCount() - 1); I++)
			{
				TmpSize = 0;
				int[] TmpSizeRef = {TmpSize};
				FOriginatorCRLs.getCRL(I).saveToBuffer(TmpBuf, TmpSizeRef);
				TmpSize = TmpSizeRef[0];
				TotalSize += TmpSize + 32;
			}
		}

		//calculate size of unprotected attributes
		for (I = 0; I <= (FUnprotectedAttributes.getCount() - 1); I++)
		{
			TotalSize += (FUnprotectedAttributes.getAttribute(I) != null ? FUnprotectedAttributes.getAttribute(I).length : 0);
			for (J = 0; J <= (FUnprotectedAttributes.getValue(I).getCount() - 1); J++)
			{
				TotalSize += 16 + (FUnprotectedAttributes.getValue(I).getItem(J) != null ? FUnprotectedAttributes.getValue(I).getItem(J).length : 0);
			}
			TotalSize += 16;
		}

		//calculate total amount of data which encryptor will allocate
		TotalSize += InSize + 512;

		result = TotalSize;
		return result;
	}

	protected final void setupAlgorithmParams(TElPKCS7EnvelopedData EnvData, byte[] Key, byte[] IV)
	{
		byte[] Buf;
		TElASN1ConstrainedTag Tag;
		TElASN1SimpleTag sTag;
		int Size;

		Buf = new byte[0];
		switch (FAlgorithm)
		{
			case 28673:
				EnvData.getEncryptedContent().setContentEncryptionAlgorithmParams(SBUtils.bytesOfString("\u0005\0"));
				break;
			case 28676:
				EnvData.getEncryptedContent().setContentEncryptionAlgorithmParams(fillRC2Params(Key != null ? Key.length : 0, IV));
				break;
			case 28707:
				Tag = TElASN1ConstrainedTag.createInstance();
				try
				{
					Tag.setTagId((byte)0x30);
					sTag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
					sTag.setTagId((byte)4);
					sTag.setContent(IV);
					sTag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
					sTag.setTagId((byte)6);
					sTag.setContent(FGOSTParamSet);
					Size = 0;
					// first pass obtains the required size, second one writes the data
					byte[][] BufRef = {Buf};
					int[] SizeRef = {Size};
					Tag.saveToBuffer(BufRef, 0, SizeRef);
					Size = SizeRef[0];
					SBUtils.setLength(BufRef, Size);
					SizeRef[0] = Size;
					Tag.saveToBuffer(BufRef, 0, SizeRef);
					Size = SizeRef[0];
					SBUtils.setLength(BufRef, Size);
					Buf = BufRef[0];
					EnvData.getEncryptedContent().setContentEncryptionAlgorithmParams(Buf);
				}
				finally
				{
					SBUtils.freeAndNil(new Object[]{Tag});
				}
				break;
			default:
				EnvData.getEncryptedContent().setContentEncryptionAlgorithmParams(SBUtils.sbConcatArrays((byte)4, (byte)(((IV != null ? IV.length : 0)) & 255), IV));
				break;
		}
	}

	protected final boolean onEncStreamProgress(TObject Sender, long Total, long Current)
	{
		boolean result;

		result = false;
		if (((TSBProgressEvent)FOnProgress).method.code != null)
		{
			result = ((TSBProgressEvent)FOnProgress).invoke(this, Total, Current);
		}

		return result;
	}

	protected final int getAppropriateEnvDataVersion()
	{
		int result;

		if (((FOriginatorCertificates != null) && (FOriginatorCertificates.getCount() != 0)) || ((FOriginatorCRLs != null) && (FOriginatorCRLs.getCount() != 0)) || (FUnprotectedAttributes.getCount() != 0))
		{
			result = 2;
		}
		else
		{
			result = 0;
		}

		return result;
	}

	public final int encrypt(byte[] InBuffer, int InStartIndex, int InSize, byte[] OutBuffer, int OutStartIndex, TSBInteger OutSize) throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElMessageError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
	{
		int result;
		byte[] TmpBufOut;
		byte[] TmpBufIn;

		TmpBufOut = new byte[0];
		TmpBufIn = SBUtils.cloneArray(InBuffer, InStartIndex, InSize);
		try
		{
			byte[][] TmpBufOutRef = {TmpBufOut};
			SBUtils.setLength(TmpBufOutRef, TSBInteger.assign(OutSize));
			TmpBufOut = TmpBufOutRef[0];
			result = encrypt(TmpBufIn, TmpBufOut, OutSize);
			if (result == 0)
			{
				SBUtils.sbMove(TmpBufOut, 0, OutBuffer, OutStartIndex, TSBInteger.assign(OutSize));
			}
		}
		finally
		{
			SBUtils.releaseArrays(new byte[][]{TmpBufIn}, new byte[][]{TmpBufOut});
		}

		return result;
	}

	public final int encrypt(byte[] InBuffer, int InStartIndex, int InSize, byte[] OutBuffer, int OutStartIndex, TSBInteger OutSize, byte[] Key) throws EElMessageError
	{
		int result;
		byte[] TmpBufOut;
		byte[] TmpBufIn;

		TmpBufOut = new byte[0];
		TmpBufIn = SBUtils.cloneArray(InBuffer, InStartIndex, InSize);
		try
		{
			byte[][] TmpBufOutRef = {TmpBufOut};
			SBUtils.setLength(TmpBufOutRef, TSBInteger.assign(OutSize));
			TmpBufOut = TmpBufOutRef[0];
			result = encrypt(TmpBufIn, TmpBufOut, OutSize, Key);
			if (result == 0)
			{
				SBUtils.sbMove(TmpBufOut, 0, OutBuffer, OutStartIndex, TSBInteger.assign(OutSize));
			}
		}
		finally
		{
			SBUtils.releaseArrays(new byte[][]{TmpBufIn}, new byte[][]{TmpBufOut});
		}

		return result;
	}

	public final int encrypt(byte[] InBuffer, byte[] OutBuffer, TSBInteger OutSize) throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElMessageError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
	{
		int result;
		int TotalSize;
		TElPKCS7Message FMessage;
		TSBInteger Sz = new TSBInteger();
		TElPKCS7EnvelopedData EnvData;
		int I;
		byte[] Key = new byte[0];
		byte[] IV = new byte[0];
		byte[] Cnt = new byte[0];
		int Index;
		TElPKCS7Recipient Recipient;

		SBUtils.checkLicenseKey();
		if ((SBUtils.getVersion() != 0) || (system.fpc_unicodestr_compare_equal(SBUtils.getUserName(), SBUtils.getCompanyName()) != 0))
		{
			SBMessages.tickCounter();
		}

		result = 0;

		FErrorInfo = "";
		if ((FCertStorage != null) && (FCertStorage.getCount() > 0))
		{
			//calculate byte size
			try
			{
				TotalSize = calculateEstimatedSize(InBuffer != null ? InBuffer.length : 0);
			}
			catch (java.lang.Throwable e)
			{
				TSBInteger.assign(0).fpcDeepCopy(OutSize);
				result = 8201;
				return result;
			}
			if (TSBInteger.greater(TSBInteger.assign(TotalSize), OutSize))
			{
				TSBInteger.assign(TotalSize).fpcDeepCopy(OutSize);
				result = 8196;
				return result;
			}

			//create message
			FMessage = new TElPKCS7Message();
			FMessage.setUseUndefSize(FUseUndefSize);
			FMessage.setContentType(TSBPKCS7ContentType.ctEnvelopedData);
			EnvData = FMessage.getEnvelopedData();
			EnvData.setVersion(getAppropriateEnvDataVersion());

			//generate random key
			byte[][] KeyRef = {Key};
			byte[][] IVRef = {IV};
			if (!adjustKeyAndIVLengths(KeyRef, IVRef))
			{
				result = 8200;
				SBUtils.freeAndNil(new Object[]{FMessage});
				return result;
			}
			generateContentKey(KeyRef, IVRef);
			Key = KeyRef[0];
			IV = IVRef[0];

			for (I = 0; I <= (FCertStorage.getCount() - 1); I++)
			{
				Index = EnvData.addRecipient();
				Recipient = EnvData.getRecipient(Index);
				if (!fillRecipient(Recipient, FCertStorage.getCertificate(I), Key))
				{
					EnvData.removeRecipient(Index);
				}
			}

			if (EnvData.getRecipientCount() == 0)
			{
				result = 8199;
				SBUtils.freeAndNil(new Object[]{FMessage});
				return result;
			}

			//fill enveloped data fields
			EnvData.setContentEncryptionAlgorithm(FAlgorithm);
			EnvData.getEncryptedContent().setContentType(TByteArrayConst.assign(SBPKCS7.SB_OID_PKCS7_DATA));
			EnvData.getEncryptedContent().setContentEncryptionAlgorithm(SBConstants.getOIDByAlgorithm(FAlgorithm));
			EnvData.getEncryptedContent().setUseImplicitContentEncoding(getUseImplicitContentEncoding());

			setupAlgorithmParams(EnvData, Key, IV);

			//encrypt data
			TSBInteger.assign(((IV != null ? IV.length : 0) << 1) + (InBuffer != null ? InBuffer.length : 0)).fpcDeepCopy(Sz);
			byte[][] CntRef = {Cnt};
			SBUtils.setLength(CntRef, TSBInteger.assign(Sz));
			Cnt = CntRef[0];
			if (!encryptContent(InBuffer, Cnt, Sz, Key, IV))
			{
				result = 8201;
				SBUtils.freeAndNil(new Object[]{FMessage});
				return result;
			}
			CntRef[0] = Cnt;
			SBUtils.setLength(CntRef, TSBInteger.assign(Sz));
			Cnt = CntRef[0];
			EnvData.getEncryptedContent().setEncryptedContent(Cnt);

			//add cert and crls
			if (FOriginatorCertificates != null)
			{
				for (I = 0; I <= (FOriginatorCertificates.getCount() - 1); I++)
				{
					EnvData.getOriginatorCertificates().add(FOriginatorCertificates.getCertificate(I), false);
				}
			}

			if (FOriginatorCRLs != null)
			{
				for (I = 0; I <= (FOriginatorCRLs.getCount() - 1); I++)
				{
					EnvData.getOriginatorCRLs().add(FOriginatorCRLs.getCRL(I));
				}
			}

			FUnprotectedAttributes.copy(EnvData.getUnprotectedAttributes());

			//save result
			if ((short)(getEncryptionOptions() & 2) != 0)
			{
				if (!FMessage.getEnvelopedData().saveToBuffer(OutBuffer, 0, OutSize))
				{
					result = 8196;
				}
			}
			else
			{
				if (!FMessage.saveToBuffer(OutBuffer, OutSize))
				{
					result = 8196;
				}
			}

			SBUtils.freeAndNil(new Object[]{FMessage});
		}
		else
		{
			result = 8199;
		}

		return result;
	}

	public final int encrypt(TElStream InStream, TElStream OutStream, long InCount) throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElMessageError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
	{
		int result;
		byte[] Key = new byte[0];
		byte[] IV = new byte[0];
		int I;
		TElPKCS7Message FMessage;
		TElPKCS7EnvelopedData EnvData;
		TElStream EncStream;
		int Index;
		TElPKCS7Recipient Recipient;

		SBUtils.checkLicenseKey();
		if ((SBUtils.getVersion() != 0) || (system.fpc_unicodestr_compare_equal(SBUtils.getUserName(), SBUtils.getCompanyName()) != 0))
		{
			SBMessages.tickCounter();
		}

		result = 8199;

		FErrorInfo = "";
		if ((FCertStorage != null) && (FCertStorage.getCount() > 0))
		{
			result = 8201;
			try
			{
				calculateEstimatedSize(0);
			}
			catch (java.lang.Throwable e)
			{
				return result;
			}

			//create PKCS #7 message
			FMessage = new TElPKCS7Message();
			FMessage.setUseUndefSize(FUseUndefSize);
			FMessage.setContentType(TSBPKCS7ContentType.ctEnvelopedData);
			EnvData = FMessage.getEnvelopedData();
			EnvData.setVersion(getAppropriateEnvDataVersion());

			byte[][] KeyRef = {Key};
			byte[][] IVRef = {IV};
			if (!adjustKeyAndIVLengths(KeyRef, IVRef))
			{
				result = 8200;
				SBUtils.freeAndNil(new Object[]{FMessage});
				return result;
			}
			generateContentKey(KeyRef, IVRef);
			Key = KeyRef[0];
			IV = IVRef[0];

			for (I = 0; I <= (FCertStorage.getCount() - 1); I++)
			{
				Index = EnvData.addRecipient();
				Recipient = EnvData.getRecipient(Index);
				if (!fillRecipient(Recipient, FCertStorage.getCertificate(I), Key))
				{
					EnvData.removeRecipient(Index);
				}
			}

			if (EnvData.getRecipientCount() == 0)
			{
				result = 8199;
				SBUtils.freeAndNil(new Object[]{FMessage});
				return result;
			}

			EnvData.setContentEncryptionAlgorithm(FAlgorithm);
			EnvData.getEncryptedContent().setContentType(TByteArrayConst.assign(SBPKCS7.SB_OID_PKCS7_DATA));
			EnvData.getEncryptedContent().setContentEncryptionAlgorithm(SBConstants.getOIDByAlgorithm(FAlgorithm));
			EnvData.getEncryptedContent().setUseImplicitContentEncoding(getUseImplicitContentEncoding());
			//set algorithm specific stuff
			setupAlgorithmParams(EnvData, Key, IV);

			//add cert and crls
			if (FOriginatorCertificates != null)
			{
				for (I = 0; I <= (FOriginatorCertificates.getCount() - 1); I++)
				{
					EnvData.getOriginatorCertificates().add(FOriginatorCertificates.getCertificate(I), false);
				}
			}

			if (FOriginatorCRLs != null)
			{
				for (I = 0; I <= (FOriginatorCRLs.getCount() - 1); I++)
				{
					EnvData.getOriginatorCRLs().add(FOriginatorCRLs.getCRL(I));
				}
			}

			FUnprotectedAttributes.copy(EnvData.getUnprotectedAttributes());

			//encrypt data
			try
			{
				EncStream = createEncryptingStream(InStream, InCount, Key, IV);
				if (EncStream != null)
				{
					try
					{
						EnvData.getEncryptedContent().getDataSource().init(EncStream, 0L, EncStream.getLength());
						result = 8213;
					}
					catch (java.lang.Throwable e)
					{
						SBUtils.freeAndNil(new Object[]{EncStream});
						throw e;
					}
					try
					{
						FMessage.saveToStream(OutStream);
						result = 0;
					}
					catch (java.lang.Throwable e)
					{
						// a failed save keeps the previous error code
					}

					SBUtils.freeAndNil(new Object[]{EncStream});
				}
				else
				{
					result = 8200;
				}
			}
			catch (java.lang.Throwable e)
			{
				result = 8200;
			}

			SBUtils.freeAndNil(new Object[]{FMessage});
		}

		return result;
	}

	public final int encrypt(TElStream InStream, TElStream OutStream, byte[] Key, long InCount) throws EElMessageError
	{
		int result;
		byte[] KeyStr = new byte[0];
		byte[] IV = new byte[0];
		TElPKCS7Message FMessage;
		TElStream EncStream;
		int KeySize;
		TElPKCS7EncryptedData EncData;

		SBUtils.checkLicenseKey();
		if ((SBUtils.getVersion() != 0) || (system.fpc_unicodestr_compare_equal(SBUtils.getUserName(), SBUtils.getCompanyName()) != 0))
		{
			SBMessages.tickCounter();
		}

		result = 0;

		KeySize = Key != null ? Key.length : 0;
		FErrorInfo = "";

		//create PKCS #7 message
		FMessage = new TElPKCS7Message();
		FMessage.setUseUndefSize(FUseUndefSize);
		FMessage.setContentType(TSBPKCS7ContentType.ctEncryptedData);
		EncData = FMessage.getEncryptedData();
		EncData.setVersion(0);

		byte[][] KeyStrRef = {KeyStr};
		byte[][] IVRef = {IV};
		if (!adjustKeyAndIVLengths(KeyStrRef, IVRef))
		{
			result = 8200;
			SBUtils.freeAndNil(new Object[]{FMessage});
			return result;
		}
		KeyStr = KeyStrRef[0];
		IV = IVRef[0];
		if ((KeyStr != null ? KeyStr.length : 0) != KeySize)
		{
			result = 8202;
			SBUtils.freeAndNil(new Object[]{FMessage});
			return result;
		}

		generateContentKey(KeyStrRef, IVRef);
		KeyStr = KeyStrRef[0];
		IV = IVRef[0];
		SBUtils.sbMove(Key, 0, KeyStr, 0, KeyStr != null ? KeyStr.length : 0);

		//fill encrypted data fields
		EncData.getEncryptedContent().setContentType(TByteArrayConst.assign(SBPKCS7.SB_OID_PKCS7_DATA));
		EncData.getEncryptedContent().setContentEncryptionAlgorithm(SBConstants.getOIDByAlgorithm(FAlgorithm));
		switch (FAlgorithm)
		{
			case 28673:
				EncData.getEncryptedContent().setContentEncryptionAlgorithmParams(SBUtils.bytesOfString("\u0005\0"));
				break;
			case 28676:
				EncData.getEncryptedContent().setContentEncryptionAlgorithmParams(fillRC2Params(KeyStr != null ? KeyStr.length : 0, IV));
				break;
			default:
				EncData.getEncryptedContent().setContentEncryptionAlgorithmParams(SBUtils.sbConcatArrays((byte)4, (byte)(((IV != null ? IV.length : 0)) & 255), IV));
				break;
		}

		//encrypt data
		try
		{
			EncStream = createEncryptingStream(InStream, InCount, KeyStr, IV);
			if (EncStream != null)
			{
				try
				{
					EncData.getEncryptedContent().getDataSource().init(EncStream, 0L, EncStream.getLength());
					result = 8213;
				}
				catch (java.lang.Throwable e)
				{
					SBUtils.freeAndNil(new Object[]{EncStream});
					throw e;
				}
				try
				{
					FMessage.saveToStream(OutStream);
					result = 0;
				}
				catch (java.lang.Throwable e)
				{
					// a failed save keeps the previous error code
				}

				SBUtils.freeAndNil(new Object[]{EncStream});
			}
			else
			{
				result = 8200;
			}
		}
		catch (java.lang.Throwable e)
		{
			result = 8200;
		}

		SBUtils.freeAndNil(new Object[]{FMessage});

		return result;
	}

	public final int encrypt(byte[] InBuffer, byte[] OutBuffer, TSBInteger OutSize, byte[] Key) throws EElMessageError
	{
		int result;
		byte[] KeyStr = new byte[0];
		int TotalSize;
		TElPKCS7Message FMessage;
		TSBInteger Sz = new TSBInteger();
		TElPKCS7EncryptedData EncData;
		byte[] IV = new byte[0];
		byte[] Cnt = new byte[0];
		int KeySize;

		SBUtils.checkLicenseKey();
		if ((SBUtils.getVersion() != 0) || (system.fpc_unicodestr_compare_equal(SBUtils.getUserName(), SBUtils.getCompanyName()) != 0))
		{
			SBMessages.tickCounter();
		}

		result = 0;

		KeySize = Key != null ? Key.length : 0;
		FErrorInfo = "";

		//calculate byte size
		TotalSize = 0;

		TotalSize += (InBuffer != null ? InBuffer.length : 0) + 400;
		if (TSBInteger.greater(TSBInteger.assign(TotalSize), OutSize))
		{
			TSBInteger.assign(TotalSize).fpcDeepCopy(OutSize);
			result = 8196;
			return result;
		}

		//create PKCS #7 message
		FMessage = new TElPKCS7Message();
		FMessage.setUseUndefSize(FUseUndefSize);
		FMessage.setContentType(TSBPKCS7ContentType.ctEncryptedData);
		EncData = FMessage.getEncryptedData();
		EncData.setVersion(0);

		byte[][] KeyStrRef = {KeyStr};
		byte[][] IVRef = {IV};
		if (!adjustKeyAndIVLengths(KeyStrRef, IVRef))
		{
			result = 8200;
			SBUtils.freeAndNil(new Object[]{FMessage});
			return result;
		}
		KeyStr = KeyStrRef[0];
		IV = IVRef[0];

		if ((KeyStr != null ? KeyStr.length : 0) != KeySize)
		{
			result = 8202;
			SBUtils.freeAndNil(new Object[]{FMessage});
			return result;
		}

		generateContentKey(KeyStrRef, IVRef);
		KeyStr = KeyStrRef[0];
		IV = IVRef[0];
		SBUtils.sbMove(Key, 0, KeyStr, 0, KeyStr != null ? KeyStr.length : 0);

		//fill encrypted data fields
		EncData.getEncryptedContent().setContentType(TByteArrayConst.assign(SBPKCS7.SB_OID_PKCS7_DATA));
		EncData.getEncryptedContent().setContentEncryptionAlgorithm(SBConstants.getOIDByAlgorithm(FAlgorithm));
		switch (FAlgorithm)
		{
			case 28673:
				EncData.getEncryptedContent().setContentEncryptionAlgorithmParams(SBUtils.bytesOfString("\u0005\0"));
				break;
			case 28676:
				EncData.getEncryptedContent().setContentEncryptionAlgorithmParams(fillRC2Params(KeyStr != null ? KeyStr.length : 0, IV));
				break;
			default:
				EncData.getEncryptedContent().setContentEncryptionAlgorithmParams(SBUtils.sbConcatArrays((byte)4, (byte)(((IV != null ? IV.length : 0)) & 255), IV));
				break;
		}

		//encrypt data
		TSBInteger.assign(((IV != null ? IV.length : 0) << 1) + (InBuffer != null ? InBuffer.length : 0)).fpcDeepCopy(Sz);
		byte[][] CntRef = {Cnt};
		SBUtils.setLength(CntRef, TSBInteger.assign(Sz));
		Cnt = CntRef[0];
		if (!encryptContent(InBuffer, Cnt, Sz, KeyStr, IV))
		{
			result = 8201;
			SBUtils.freeAndNil(new Object[]{FMessage});
			return result;
		}
		CntRef[0] = Cnt;
		SBUtils.setLength(CntRef, TSBInteger.assign(Sz));
		Cnt = CntRef[0];
		EncData.getEncryptedContent().setEncryptedContent(Cnt);

		//save result
		if (!FMessage.saveToBuffer(OutBuffer, OutSize))
		{
			result = 8196;
		}

		SBUtils.freeAndNil(new Object[]{FMessage});

		return result;
	}

	protected final void generateContentKey(byte[][] KeyBuffer, byte[][] IVBuffer)
	{
		//random key/iv

		FRandom.generate(KeyBuffer[0], KeyBuffer[0] != null ? KeyBuffer[0].length : 0); 
		FRandom.generate(IVBuffer[0], IVBuffer[0] != null ? IVBuffer[0].length : 0);  

		switch (FAlgorithm)
		{
			case 28674:
			case 28675:
				{
					for (int byteIndex = 0; byteIndex <= ((KeyBuffer[0] != null ? KeyBuffer[0].length : 0) - 1); byteIndex++)
					{
						// First determine the parity of the byte.
						boolean parity = false;
						for (int bitIndex = 0; bitIndex <= 7; bitIndex++)
						{
							if ((KeyBuffer[0][byteIndex] & 0xff & (0x01 << bitIndex)) > 0) // Bit is 1.
							{
								if (!parity)
								{
									parity = true;
								}
								else
								{
									parity = false;
								}
							}
						}

						// Force parity bit to be valid.
						if (!parity)
						{
							KeyBuffer[0][byteIndex] = (byte)(0xff & ((0xff & KeyBuffer[0][byteIndex] & 0xff) | 1) & 0xff);
						}
					}
				}
		}
	}

	protected final boolean encryptContent(byte[] InBuffer, byte[] OutBuffer, TSBInteger OutSize, byte[] Key, byte[] IV)
	{
		boolean result;
		TSBSymmetricCryptoMode Md;
		TElSymmetricCrypto Crypto;
		TElSymmetricKeyMaterial KeyMaterial;
		TElSymmetricCryptoFactory Factory;

		//create symmetric crypto
		try
		{
			result = true;
			Factory = new TElSymmetricCryptoFactory();
			try
			{
				Factory.setCryptoProviderManager(FCryptoProviderManager);
				if (FAlgorithm == 28673)
				{
					Md = TSBSymmetricCryptoMode.cmDefault;
				}
				else
				{
					Md = TSBSymmetricCryptoMode.cmCBC;
				}
				Crypto = Factory.createInstance(FAlgorithm, Md);
			}
			finally
			{
				SBUtils.freeAndNil(new Object[]{Factory});
			}
			if (Crypto == null)
			{
				return false;
			}
		}
		catch (java.lang.Throwable e)
		{
			return false;
		}

		//configure it
		try
		{
			KeyMaterial = new TElSymmetricKeyMaterial(null);
			try
			{
				KeyMaterial.setKey(Key);
				KeyMaterial.setIV(IV);
				Crypto.setKeyMaterial(KeyMaterial);
				Crypto.setPadding(TSBSymmetricCipherPadding.cpPKCS5);
				Crypto.setOnProgress(new TSBProgressEvent(this, "handleProgress", new Class[]{TObject.class, long.class, long.class}));

				//encrypt data
				byte[][] OutBufferRef = {OutBuffer};
				int amethodresult = Crypto.encrypt(InBuffer, 0, (InBuffer != null ? InBuffer.length : 0), OutBufferRef, 0, TSBInteger.assign(OutSize));
				OutSize.value = amethodresult;
			}
			finally
			{
				SBUtils.freeAndNil(new Object[]{KeyMaterial});
			}
		}
		catch (java.lang.Throwable e)
		{
			try
			{
				SBUtils.freeAndNil(new Object[]{Crypto});
			}
			catch (java.lang.Throwable e1)
			{
				// the failure result is returned below
			}
			return false;
		}

		try
		{
			SBUtils.freeAndNil(new Object[]{Crypto});
			return result;
		}
		catch (java.lang.Throwable e)
		{
			return false;
		}
	}

	protected final TElStream createEncryptingStream(TElStream Source, long SourceCount, byte[] Key, byte[] IV) throws EElCertStorageError, EElCryptoProviderError, EElMessageError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
	{
		TElStream result;
		if ((FAlgorithm == 28707) && ((FGOSTParamSet != null ? FGOSTParamSet.length : 0) > 0))
		{
			result = new TElChunkedEncryptingStream(Source, FAlgorithm, Key, IV, FGOSTParamSet, 0, FCryptoProviderManager);
		}
		else
		{
			result = new TElChunkedEncryptingStream(Source, FAlgorithm, Key, IV, (int)(SourceCount), FCryptoProviderManager);
		}
		((TElChunkedEncryptingStream)result).setOnProgress(new TSBProgressEvent(this, "onEncStreamProgress", new Class[]{TObject.class, long.class, long.class}));
		return result;
	}

	protected final byte[] fillRC2Params(int KeyLen, byte[] IV)
	{
		byte[] result;

		result = null;
		if (KeyLen != 4)
		{
			result = SBUtils.sbConcatArrays(SBUtils.bytesOfString("\u0002\u0002\0"), (byte)((SBMessages.RC2KeyLength2Identifiers[KeyLen << 3]) & 0xff & 0xff));
			result = SBUtils.sbConcatArrays(result, SBUtils.bytesOfString("\u0004\b"), IV);
			result = SBUtils.sbConcatArrays(SBUtils.getByteArrayFromByte((byte)0x30), SBUtils.getByteArrayFromByte((byte)((result != null ? result.length : 0) & 255)), result);
		}
		else
		{
			result = SBUtils.sbConcatArrays(SBUtils.bytesOfString("\u0004\b"), IV);
		}

		return result;
	}

	protected final int chooseEncryptionAlgorithm(TSBLongwordPair[][] Algs, int[] Bits)
	{
		int result;

		result = 28676;

		Bits[0] = 40;

		return result;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public int getAlgorithm()
	{
		return FAlgorithm;
	}

	public int getBitsInKey()
	{
		return FBitsInKey;
	}

	public TElCustomCertStorage getCertStorage()
	{
		return FCertStorage;
	}

	public short getEncryptionOptions()
	{
		return FEncryptionOptions;
	}

	public byte[] getGOSTParamSet()
	{
		return FGOSTParamSet;
	}

	public TElCustomCRLStorage getOriginatorCRLs()
	{
		return FOriginatorCRLs;
	}

	public TElCustomCertStorage getOriginatorCertificates()
	{
		return FOriginatorCertificates;
	}

	public TElPKCS7Attributes getUnprotectedAttributes()
	{
		return FUnprotectedAttributes;
	}

	public boolean getUseImplicitContentEncoding()
	{
		return FUseImplicitContentEncoding;
	}

	public boolean getUseOAEP()
	{
		return FUseOAEP;
	}

	public boolean getUseUndefSize()
	{
		return FUseUndefSize;
	}

	public void setAlgorithm(int __fpc_newval__)
	{
		FAlgorithm = __fpc_newval__;
	}

	public void setBitsInKey(int __fpc_newval__)
	{
		FBitsInKey = __fpc_newval__;
	}

	public void setEncryptionOptions(short __fpc_newval__)
	{
		FEncryptionOptions = __fpc_newval__;
	}

	@Override
	public void setGOSTParamSet(byte[] V)
	{
		super.setGOSTParamSet(V);
	}

	public void setUseImplicitContentEncoding(boolean __fpc_newval__)
	{
		FUseImplicitContentEncoding = __fpc_newval__;
	}

	public void setUseOAEP(boolean __fpc_newval__)
	{
		FUseOAEP = __fpc_newval__;
	}

	public void setUseUndefSize(boolean __fpc_newval__)
	{
		FUseUndefSize = __fpc_newval__;
	}
// static constructor
	static
	{
		fpc_init_typed_consts_helper();
	}
}
