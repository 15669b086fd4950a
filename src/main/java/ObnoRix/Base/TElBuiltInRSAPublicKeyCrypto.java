package ObnoRix.Base;

import ObnoRix.PKI.EElPKCS11CryptoProviderError;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.ShortstringClass;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TElBuiltInRSAPublicKeyCrypto extends TElBuiltInPublicKeyCrypto
{
	TElBuiltInHashFunction FHashFunction;
	
	int FMGFAlgorithm;
	byte[] FSignature;
	byte[] FSpool;
	int FTrailerField;
	boolean FUseAlgorithmPrefix;
	int FHashAlgorithm;
	byte[] FOID;
	boolean FSupportsSigning;
	boolean FSupportsEncryption;
	TSBBuiltInRSAPublicKeyCryptoType FCryptoType;
	byte[] FHashFuncOID;
	int FSaltSize;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
    public TElBuiltInRSAPublicKeyCrypto(byte[] OID)
		    throws EElBuiltInCryptoProviderError 
	{
        super();        
		this.reset();
		this.FHashAlgorithm = SBConstants.SB_ALGORITHM_UNKNOWN;
		
		this.FOID = OID;
		if (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_RSAENCRYPTION)) ||
			SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_SHA1_RSAENCRYPTION)) ||
			SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_SHA1_RSAENCRYPTION2)) ||
			SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_MD2_RSAENCRYPTION)) ||
			SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_MD5_RSAENCRYPTION)) ||
			SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_SHA1_RSA)) ||
			SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_SHA224_RSAENCRYPTION)) ||
			SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_SHA256_RSAENCRYPTION)) ||
			SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_SHA384_RSAENCRYPTION)) ||
			SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_SHA512_RSAENCRYPTION))) 
		{
			this.FSupportsSigning = true;
			this.FSupportsEncryption = true;
			this.FCryptoType = TSBBuiltInRSAPublicKeyCryptoType.rsapktPKCS1;
		}
		else if (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_RSAPSS))) 
		{
			this.FSupportsSigning = true;
			this.FSupportsEncryption = false;
			this.FCryptoType = TSBBuiltInRSAPublicKeyCryptoType.rsapktPSS;
		}
		else if (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_RSAOAEP)))
		{
			this.FSupportsSigning = false;
			this.FSupportsEncryption = true;
			this.FCryptoType = TSBBuiltInRSAPublicKeyCryptoType.rsapktOAEP;
		}
		else
		{
			throw new EElBuiltInCryptoProviderError(SBStrUtils.format("Unsupported algorithm (%s)", new Object[] { 
					SBStrUtils.oidToStr(OID)}));
		}
	}
	
    public TElBuiltInRSAPublicKeyCrypto(int Alg)
		    throws EElBuiltInCryptoProviderError 
	{
        super();
		this.reset();
		this.FHashAlgorithm = SBConstants.SB_ALGORITHM_UNKNOWN;
		this.FOID = SBUtils.emptyArray();
		
		// unsigned range check: Alg in 0..3 or 7..10
		if (((Alg ^ 0x80000000) < -2147483644) || 
			(((Alg - 7) ^ 0x80000000) < -2147483644)) 
		{
			this.FSupportsSigning = true;
			this.FSupportsEncryption = true;
			this.FOID = SBConstants.getOIDByPKAlgorithm(Alg);
			if ((this.FOID == null ? 0 : this.FOID.length) == 0) {
				this.FOID = SBConstants.getOIDBySigAlgorithm(Alg);
			}
			this.FCryptoType = TSBBuiltInRSAPublicKeyCryptoType.rsapktPKCS1;
		} 
		else if (Alg == 11)
		{
			this.FSupportsSigning = true;
			this.FSupportsEncryption = false;
			this.FOID = TByteArrayConst.assign(SBConstants.SB_OID_RSAPSS);
			this.FCryptoType = TSBBuiltInRSAPublicKeyCryptoType.rsapktPSS;
		}
		else if (Alg == 12)
		{
			this.FSupportsSigning = false;
			this.FSupportsEncryption = true;
			this.FOID = TByteArrayConst.assign(SBConstants.SB_OID_RSAOAEP);
			this.FCryptoType = TSBBuiltInRSAPublicKeyCryptoType.rsapktOAEP;
		}
		if (SBUtils.compareContent(this.FOID, SBUtils.emptyArray()))
		{
			throw new EElBuiltInCryptoProviderError(SBStrUtils.format("Unsupported algorithm (%d)", new Object[] { Alg }));
		}        
	}
	
    public TElBuiltInRSAPublicKeyCrypto()
	{
        super();        
		this.reset();
		this.FHashAlgorithm = SBConstants.SB_ALGORITHM_UNKNOWN;
		this.FOID = TByteArrayConst.assign(SBConstants.SB_OID_RSAENCRYPTION);
		this.FSupportsSigning = true;
		this.FSupportsEncryption = true;
		this.FCryptoType = TSBBuiltInRSAPublicKeyCryptoType.rsapktPKCS1;
		this.FHashFuncOID = SBUtils.emptyArray();
		this.FSaltSize = 0; 
	}	
	
    protected void reset()
	{
		super.reset();
		this.FSupportsEncryption = true;
		this.FSupportsSigning = true;
		this.FInputIsHash = false;
		this.FUseAlgorithmPrefix = true;
		this.FCryptoType = TSBBuiltInRSAPublicKeyCryptoType.rsapktPKCS1;
		this.FSaltSize = 0;
		this.FHashFuncOID = SBUtils.emptyArray();
		this.FMGFAlgorithm = 0;
		this.FTrailerField = 0;
	}
	
	public void Destroy() 
	{		
		Object[] tmpObjArray0 = new Object[1];		
		if (this.FHashFunction != null)
		{
			tmpObjArray0[0] = this.FHashFunction;
			SBUtils.freeAndNil(tmpObjArray0);
			this.FHashFunction = (TElBuiltInHashFunction)tmpObjArray0[0];
		}			
		super.Destroy();
	}
	
	public boolean getSupportsEncryption()
	{
		return FSupportsEncryption;
	}
	
	public boolean getSupportsSigning()
	{
		return FSupportsSigning;
	}
	
    public void  setKeyMaterial(TElCustomCryptoKey Material)
		    throws EElBuiltInCryptoProviderError
	{
		if (Material.getAlgorithm() == 29697)
		{
			FKeyMaterial = Material;
		}
		else
		{
			throw new EElBuiltInCryptoProviderError("Bad key material");
		}
	}
	
    public final void  setCryptoType(TSBBuiltInRSAPublicKeyCryptoType Value)
	{
		this.FCryptoType = Value;
		this.FSupportsEncryption = true;
		this.FSupportsSigning = true;
		switch (Value.fpcOrdinal()) 
		{
			case 1:
				this.FSupportsSigning = false;
				this.FOID = TByteArrayConst.assign(SBConstants.SB_OID_RSAOAEP);
				break;
				
			case 2:
				this.FSupportsEncryption = false;
				this.FOID = TByteArrayConst.assign(SBConstants.SB_OID_RSAPSS);
				break;
				
			default:
				this.FOID = TByteArrayConst.assign(SBConstants.SB_OID_RSAENCRYPTION);
				break;
		}
	}

	final TElRSAAntiTimingParams getAntiTimingParams(TElCustomCryptoKey KM) 
	{
		TElRSAAntiTimingParams Result;
		
		if (!(KM.getCryptoProvider() instanceof TElBuiltInCryptoProvider) ||
			!(KM instanceof TElBuiltInRSACryptoKey) ||
			!((TElBuiltInCryptoProviderOptions)((TElBuiltInCryptoProvider)KM.
			getCryptoProvider()).getOptions()).getUseTimingAttackProtection() ||
			!((TElBuiltInRSACryptoKey)KM).FAntiTimingParams.getInitialized()) 
		{
			Result = null;
		} 
		else 
		{
			Result = ((TElBuiltInRSACryptoKey)KM).FAntiTimingParams;
		}
		return Result;	
	}
	
    public void  signInit(boolean Detached) 
		    throws EElBuiltInCryptoProviderError 
	{
		if (!FSupportsSigning)
			throw new EElBuiltInCryptoProviderError("Unsupported operation");
		if (!FKeyMaterial.getIsSecret())
			throw new EElBuiltInCryptoProviderError("Bad key material");
		byte[][] tmpArray0 = new byte[1][];
		system.fpc_initialize_array_dynarr(tmpArray0, 0);
		tmpArray0[0] = FSpool;
		SBUtils.setLength(tmpArray0, 0);
		FSpool = tmpArray0[0];
		if (!this.FInputIsHash) {
			this.FHashFunction = new TElBuiltInHashFunction(this.getUsedHashFunction(), null, null);
		}
	}
	
    public void  signUpdate(byte[] Buffer, int Index, int Size)
		    throws 
		    EElBuiltInCryptoProviderError,
		    EElHashFunctionUnsupportedError 
	{
		if (!FSupportsSigning)
			throw new EElBuiltInCryptoProviderError("Unsupported operation");
		if (!this.FInputIsHash) {
			this.FHashFunction.update(Buffer, Index, Size);
		} else {
			int OldLen = (FSpool == null) ? 0 : FSpool.length;
			byte[][] tmpArray0 = new byte[1][];
			system.fpc_initialize_array_dynarr(tmpArray0, 0);
			tmpArray0[0] = FSpool;
			SBUtils.setLength(tmpArray0, OldLen + Size);
			FSpool = tmpArray0[0];
			SBUtils.sbMove(Buffer, Index, FSpool, OldLen, Size);
		}
	}
	
    public void  signFinal(byte[][] Buffer, int StartIndex, int[] Size) 
		    throws 
		    EElBuiltInCryptoProviderError,
		    EElCryptoKeyError,
		    EElHashFunctionUnsupportedError,
		    EElJCECryptoProviderError,
		    EElOIDError,
		    EElSymmetricCryptoError,
		    EElPKCS11CryptoProviderError 
	{		
		int HashAlg = 0;
		int MGFAlg = 0;
		int TrField = 0;
		int SaltSize = 0;
		byte[] DEF_SALT_SIZE = SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("", (short)0));
		byte[] KeyFormat = new byte[0];
		byte[] Hash = new byte[0];
		byte[] KeyBlob = new byte[0];
		byte[] Sig = new byte[0];
		
		if (!FSupportsSigning)
			throw new EElBuiltInCryptoProviderError("Unsupported operation");
		
		try 
		{
			if (!FFinished) 
			{
				if (!FInputIsHash) 
				{
					Hash = FHashFunction.finish();
					Object[] tmpObjArray0 = new Object[1];
					tmpObjArray0[0] = FHashFunction;
					SBUtils.freeAndNil(tmpObjArray0);
					FHashFunction = (TElBuiltInHashFunction)tmpObjArray0[0];
				} else {
					byte[][] tmpArray0 = new byte[1][];
					system.fpc_initialize_array_dynarr(tmpArray0, 0);
					tmpArray0[0] = Hash;
					SBUtils.setLength(tmpArray0, FSpool == null ? 0 : FSpool.length);
					Hash = tmpArray0[0];
					SBUtils.sbMove(FSpool, 0, Hash, 0, Hash == null ? 0 : Hash.length);
				}
				int BlobSize = 0;
				
				byte[][] tmpArray1 = new byte[1][];
				system.fpc_initialize_array_dynarr(tmpArray1, 0);
				tmpArray1[0] = KeyBlob;				
				int[] tmpArray2 = new int[1];
				tmpArray2[0] = BlobSize;				
				FKeyMaterial.exportSecret(tmpArray1, 0, tmpArray2, null);
				KeyBlob = tmpArray1[0];
				BlobSize = tmpArray2[0];
				
				byte[][] tmpArray3 = new byte[1][];
				system.fpc_initialize_array_dynarr(tmpArray3, 0);
				tmpArray3[0] = KeyBlob;
				SBUtils.setLength(tmpArray3, BlobSize);
				KeyBlob = tmpArray3[0];
				
				byte[][] tmpArray4 = new byte[1][];
				system.fpc_initialize_array_dynarr(tmpArray4, 0);
				tmpArray4[0] = KeyBlob;				
				int[] tmpArray5 = new int[1];
				tmpArray5[0] = BlobSize;				
				FKeyMaterial.exportSecret(tmpArray4, 0, tmpArray5, null);
				KeyBlob = tmpArray4[0];
				BlobSize = tmpArray5[0];
				
				int SigSize;
				switch (FCryptoType.fpcOrdinal()) 
				{
					default:
						KeyFormat = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_KEYFORMAT),
								TByteArrayConst.assign(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PKCS1));
						if (!SBUtils.compareContent(KeyFormat,
								TByteArrayConst.assign_2(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PKCS1)))
						{
							throw new EElBuiltInCryptoProviderError("Invalid key material type");
						}
						if (getCryptoType().fpcOrdinal() != 3 && FUseAlgorithmPrefix && algorithmPrefixNeeded())
							Hash = addAlgorithmPrefix(Hash);
						SigSize = 0;
						if (BlobSize <= 0)
							throw new EElBuiltInCryptoProviderError("Secret key not found");
						
						byte[][] tmpArray6 = new byte[1][];
						system.fpc_initialize_array_dynarr(tmpArray6, 0);
						tmpArray6[0] = Sig;
						int[] tmpArray7 = new int[1];
						tmpArray7[0] = SigSize;
						SBRSA.sign(Hash, KeyBlob, tmpArray6, tmpArray7, getAntiTimingParams(FKeyMaterial));
						Sig = tmpArray6[0];
						SigSize = tmpArray7[0];
						
						byte[][] tmpArray8 = new byte[1][];
						system.fpc_initialize_array_dynarr(tmpArray8, 0);
						tmpArray8[0] = Sig;
						SBUtils.setLength(tmpArray8, SigSize);
						Sig = tmpArray8[0];
						
						byte[][] tmpArray9 = new byte[1][];
						system.fpc_initialize_array_dynarr(tmpArray9, 0);
						tmpArray9[0] = Sig;				
						int[] tmpArray10 = new int[1];
						tmpArray10[0] = SigSize;						
						if (!SBRSA.sign(Hash, KeyBlob, tmpArray9, tmpArray10, getAntiTimingParams(
								FKeyMaterial)))
						{
							throw new EElBuiltInCryptoProviderError("Signing failed");
						}
						Sig = tmpArray9[0];
						SigSize = tmpArray10[0];
						
						writeToOutput(Sig, 0, SigSize);
						break;
					case 2:
						KeyFormat = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_KEYFORMAT),
								TByteArrayConst.assign(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PKCS1));
						if (!SBUtils.compareContent(KeyFormat,
								TByteArrayConst.assign_2(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PKCS1)) &&
							!SBUtils.compareContent(KeyFormat,
								TByteArrayConst.assign_2(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PSS))) 
						{
							throw new EElBuiltInCryptoProviderError("Invalid key material type");
						}
						SigSize = 0;
						if (BlobSize <= 0)
							throw new EElBuiltInCryptoProviderError("Secret key not found");
						if (FHashAlgorithm == SBConstants.SB_ALGORITHM_UNKNOWN) {
							HashAlg = SBConstants.getHashAlgorithmByOID(FKeyMaterial.getKeyProp(
									TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_HASH_ALGORITHM), 
									SBUtils.emptyArray()));
						} else {
							HashAlg = FHashAlgorithm;
						}
						if (FSaltSize != 0) {
							SaltSize = FSaltSize;
						} else {							
							SaltSize = SBCryptoProvUtils.getIntegerPropFromBuffer(FKeyMaterial.getKeyProp(
									TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_SALT_SIZE), DEF_SALT_SIZE), 0);
						}
						if (FTrailerField != 0) {
							TrField = FTrailerField;
						} else {
							TrField = SBCryptoProvUtils.getIntegerPropFromBuffer(FKeyMaterial.getKeyProp(
									TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_TRAILER_FIELD), null), 1);
						}
						if (FMGFAlgorithm != 0) {
							MGFAlg = FMGFAlgorithm;
						} else {
							MGFAlg = SBConstants.getAlgorithmByOID(FKeyMaterial.getKeyProp(
									TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_MGF_ALGORITHM), 
									TByteArrayConst.assign(SBConstants.SB_OID_MGF1)), false);
						}
						if ((TrField != 1) ||
							(MGFAlg != SBConstants.SB_ALGORITHM_MGF1)) 
						{
							Object[] tmpObjArray1 = new Object[1];
							String[] tmpStrArray = new String[1];
							StringBuilder concatTmp0 = new StringBuilder();
							concatTmp0.append("");
							concatTmp0.append(SBStrUtils.intToStr(TrField));
							concatTmp0.append("/");
							concatTmp0.append(SBStrUtils.intToStr(MGFAlg)); 
							tmpStrArray[0] = concatTmp0.toString();
							tmpObjArray1[0] = tmpStrArray[0];							
							throw new EElBuiltInCryptoProviderError(SBStrUtils.format("Unsupported property value (%s)", 
									tmpObjArray1));
						}
						Sig = SBUtils.emptyArray();

						byte[][] tmpArray11 = new byte[1][];
						system.fpc_initialize_array_dynarr(tmpArray11, 0);
						tmpArray11[0] = Sig;				
						int[] tmpArray12 = new int[1];
						tmpArray12[0] = SigSize;
						
						SBRSA.signPSS(Hash, 0, Hash == null ? 0 : Hash.length, HashAlg, SaltSize, KeyBlob, 0,
								BlobSize, tmpArray11, 0, tmpArray12, getAntiTimingParams(FKeyMaterial));
						Sig = tmpArray11[0];
						SigSize = tmpArray12[0];
						
						byte[][] tmpArray13 = new byte[1][];
						system.fpc_initialize_array_dynarr(tmpArray13, 0);
						tmpArray13[0] = Sig;
						SBUtils.setLength(tmpArray13, SigSize);
						Sig = tmpArray13[0];
						
						byte[][] tmpArray14 = new byte[1][];
						system.fpc_initialize_array_dynarr(tmpArray14, 0);
						tmpArray14[0] = Sig;
						int[] tmpArray15 = new int[1];
						tmpArray15[0] = SigSize;
						if (!SBRSA.signPSS(Hash, 0, Hash == null ? 0 : Hash.length, HashAlg, SaltSize, KeyBlob, 0,
								BlobSize, tmpArray14, 0, tmpArray15, getAntiTimingParams(FKeyMaterial)))
						{
							throw new EElBuiltInCryptoProviderError("Signing failed");
						}
						Sig = tmpArray14[0];
						SigSize = tmpArray15[0];
						writeToOutput(Sig, 0, SigSize);
						break;
				}				
				FFinished = true;
			}			
			if (!FOutputIsStream) 
			{
				if ((Buffer[0] == null ? 0 : Buffer[0].length) == 0)
				{
					Size[0] = FOutput == null ? 0 : FOutput.length;
				}
				else
				{
					if ((FOutput == null ? 0 : FOutput.length) > Size[0])
					{
						throw new EElBuiltInCryptoProviderError("Buffer too small");
					}
					Size[0] = FOutput == null ? 0 : FOutput.length;
					SBUtils.sbMove(FOutput, 0, Buffer[0], StartIndex, Size[0]);
				}
			}
		} finally {	
			byte[][] tmpArray16 = new byte[1][];
			system.fpc_initialize_array_dynarr(tmpArray16, 0);
			tmpArray16[0] = Hash;
			SBUtils.releaseArray(tmpArray16);
			Hash = tmpArray16[0];			
			byte[][] tmpArray17 = new byte[1][];
			system.fpc_initialize_array_dynarr(tmpArray17, 0);
			tmpArray17[0] = Sig;
			SBUtils.releaseArray(tmpArray17);
			Sig = tmpArray17[0];			
			byte[][] tmpArray18 = new byte[1][];
			system.fpc_initialize_array_dynarr(tmpArray18, 0);
			tmpArray18[0] = KeyFormat;
			SBUtils.releaseArray(tmpArray18);
			KeyFormat = tmpArray18[0];			
			byte[][] tmpArray19 = new byte[1][];
			system.fpc_initialize_array_dynarr(tmpArray19, 0);
			tmpArray19[0] = KeyBlob;
			SBUtils.releaseArray(tmpArray19);
			KeyBlob = tmpArray19[0];
		}
	}
	
    public void  encryptInit() 
		    throws EElBuiltInCryptoProviderError 
	{		
		if (!FSupportsEncryption)
			throw new EElBuiltInCryptoProviderError("Unsupported operation");		
		byte[][] tmpArray0 = new byte[1][];
		system.fpc_initialize_array_dynarr(tmpArray0, 0);
		tmpArray0[0] = FSpool;
		SBUtils.setLength(tmpArray0, 0);
		FSpool = tmpArray0[0];
	}
	
    public void  encryptUpdate(byte[] Buffer, int Index, int Size) 
		    throws EElBuiltInCryptoProviderError 
	{
		if (!FSupportsEncryption)
			throw new EElBuiltInCryptoProviderError("Unsupported operation");
		int OldLen = (FSpool == null) ? 0 : FSpool.length;
		byte[][] tmpArray0 = new byte[1][];
		system.fpc_initialize_array_dynarr(tmpArray0, 0);
		tmpArray0[0] = FSpool;
		SBUtils.setLength(tmpArray0, OldLen + Size);
		FSpool = tmpArray0[0];
		SBUtils.sbMove(Buffer, Index, FSpool, OldLen, Size);
	}
	
    public void  encryptFinal() 
		    throws EElBuiltInCryptoProviderError 
	{
		byte[] OutBuf = new byte[0];
		int HashAlg = 0;
		byte[] LabelPtr = new byte[0];
		byte[] KeyFormat = new byte[0];
		byte[] StrLabel = new byte[0];
		byte[] RSAM = new byte[0];
		byte[] RSAE = new byte[0];
		
		if (!FSupportsEncryption)
			throw new EElBuiltInCryptoProviderError("Unsupported operation");
		try 
		{
			int OutSize = 0;
			
			byte[][] tmpArray0 = new byte[1][];
			system.fpc_initialize_array_dynarr(tmpArray0, 0);
			tmpArray0[0] = StrLabel;
			SBUtils.setLength(tmpArray0, 0);
			StrLabel = tmpArray0[0];

			switch (FCryptoType.fpcOrdinal()) 
			{
				case 1: 
					KeyFormat = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_KEYFORMAT), 
							TByteArrayConst.assign(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PKCS1));
					if (!SBUtils.compareContent(KeyFormat,
							TByteArrayConst.assign_2(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PKCS1)) &&
						!SBUtils.compareContent(KeyFormat,
							TByteArrayConst.assign_2(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_OAEP))) 
					{
						throw new EElBuiltInCryptoProviderError("Invalid key material type");
					}
					StrLabel = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_STRLABEL),
							SBUtils.emptyArray());
					LabelPtr = StrLabel;
					HashAlg = SBConstants.hashAlgorithmByMGF1(SBConstants.getAlgorithmByOID(FKeyMaterial.getKeyProp(
							TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_MGF_ALGORITHM), SBUtils.emptyArray()), false));
					RSAM = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_RSA_M),
							SBUtils.emptyArray());
					RSAE = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_RSA_E),
							SBUtils.emptyArray());
					
					int[] tmpArray2 = new int[1];
					tmpArray2[0] = OutSize;
					SBRSA.encryptOAEP(FSpool, 0, FSpool == null ? 0 : FSpool.length, RSAM, 0, RSAM == null ? 0 : 
							RSAM.length, RSAE, 0, RSAE == null ? 0 : RSAE.length, LabelPtr, 0, 
							LabelPtr == null ? 0 : LabelPtr.length, HashAlg, OutBuf, 0, tmpArray2);
					OutSize = tmpArray2[0];

					byte[][] tmpArray3 = new byte[1][];
					system.fpc_initialize_array_dynarr(tmpArray3, 0);
					tmpArray3[0] = OutBuf;
					SBUtils.setLength(tmpArray3, OutSize);
					OutBuf = tmpArray3[0];

					int[] tmpArray5 = new int[1];
					tmpArray5[0] = OutSize;
					if (!SBRSA.encryptOAEP(FSpool, 0, FSpool == null ? 0 : FSpool.length, RSAM, 0,
							RSAM == null ? 0 : RSAM.length, RSAE, 0, RSAE == null ? 0 : RSAE.length, 
							LabelPtr, 0, LabelPtr == null ? 0 : LabelPtr.length, HashAlg, OutBuf, 0, tmpArray5))
					{
						throw new EElBuiltInCryptoProviderError("Encryption failed");
					}
					OutSize = tmpArray5[0];

					writeToOutput(OutBuf, 0, OutSize);
					break;
				default:
					KeyFormat = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_KEYFORMAT),
							TByteArrayConst.assign(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PKCS1));
					if (!SBUtils.compareContent(KeyFormat,
							TByteArrayConst.assign_2(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PKCS1))) 
					{
						throw new EElBuiltInCryptoProviderError("Invalid key material type");
					}
					RSAM = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_RSA_M),
							SBUtils.emptyArray());
					RSAE = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_RSA_E),
							SBUtils.emptyArray());

					byte[][] tmpArray6 = new byte[1][];
					system.fpc_initialize_array_dynarr(tmpArray6, 0);
					tmpArray6[0] = OutBuf;				
					int[] tmpArray7 = new int[1];
					tmpArray7[0] = OutSize;					
					SBRSA.encrypt(FSpool, RSAM, RSAE, tmpArray6, tmpArray7);
					OutBuf = tmpArray6[0];
					OutSize = tmpArray7[0];

					byte[][] tmpArray8 = new byte[1][];
					system.fpc_initialize_array_dynarr(tmpArray8, 0);
					tmpArray8[0] = OutBuf;
					SBUtils.setLength(tmpArray8, OutSize);
					OutBuf = tmpArray8[0];

					byte[][] tmpArray9 = new byte[1][];
					system.fpc_initialize_array_dynarr(tmpArray9, 0);
					tmpArray9[0] = OutBuf;				
					int[] tmpArray10 = new int[1];
					tmpArray10[0] = OutSize;					
					if (!SBRSA.encrypt(FSpool, RSAM, RSAE, tmpArray9, tmpArray10))
					{
						throw new EElBuiltInCryptoProviderError("Encryption failed");
					}
					OutBuf = tmpArray9[0];
					OutSize = tmpArray10[0];
					
					writeToOutput(OutBuf, 0, OutSize);
					break;
			}
		} finally {			
			byte[][] tmpArray11 = new byte[1][];
			system.fpc_initialize_array_dynarr(tmpArray11, 0);
			tmpArray11[0] = OutBuf;
			SBUtils.releaseArray(tmpArray11);
			OutBuf = tmpArray11[0];			
			byte[][] tmpArray12 = new byte[1][];
			system.fpc_initialize_array_dynarr(tmpArray12, 0);
			tmpArray12[0] = LabelPtr;
			SBUtils.releaseArray(tmpArray12);
			LabelPtr = tmpArray12[0];			
			byte[][] tmpArray13 = new byte[1][];
			system.fpc_initialize_array_dynarr(tmpArray13, 0);
			tmpArray13[0] = KeyFormat;
			SBUtils.releaseArray(tmpArray13);
			KeyFormat = tmpArray13[0];			
			byte[][] tmpArray14 = new byte[1][];
			system.fpc_initialize_array_dynarr(tmpArray14, 0);
			tmpArray14[0] = StrLabel;
			SBUtils.releaseArray(tmpArray14);
			StrLabel = tmpArray14[0];			
			byte[][] tmpArray15 = new byte[1][];
			system.fpc_initialize_array_dynarr(tmpArray15, 0);
			tmpArray15[0] = RSAM;
			SBUtils.releaseArray(tmpArray15);
			RSAM = tmpArray15[0];			
			byte[][] tmpArray16 = new byte[1][];
			system.fpc_initialize_array_dynarr(tmpArray16, 0);
			tmpArray16[0] = RSAE;
			SBUtils.releaseArray(tmpArray16);
			RSAE = tmpArray16[0];
		}
	}
	
    public void  decryptInit() 
		    throws EElBuiltInCryptoProviderError 
	{		
		if (!FSupportsEncryption)
			throw new EElBuiltInCryptoProviderError("Unsupported operation");
		if (!FKeyMaterial.getIsSecret())
			throw new EElBuiltInCryptoProviderError("Bad key material");

		byte[][] tmpArray0 = new byte[1][];
		system.fpc_initialize_array_dynarr(tmpArray0, 0);
		tmpArray0[0] = FSpool;
		SBUtils.setLength(tmpArray0, 0);
		FSpool = tmpArray0[0];			
	}
	
    public void  decryptUpdate(byte[] Buffer, int Index, int Size) 
		    throws EElBuiltInCryptoProviderError 
	{		
		if (!FSupportsEncryption)
			throw new EElBuiltInCryptoProviderError("Unsupported operation");
		int OldLen = (FSpool == null) ? 0 : FSpool.length;		
		byte[][] tmpArray0 = new byte[1][];
		system.fpc_initialize_array_dynarr(tmpArray0, 0);
		tmpArray0[0] = FSpool;
		SBUtils.setLength(tmpArray0, OldLen + Size);
		FSpool = tmpArray0[0];		
		SBUtils.sbMove(Buffer, Index, FSpool, OldLen, Size);		
	}
	
    public void  decryptFinal() 
		    throws 
		    EElBuiltInCryptoProviderError,
		    EElCryptoKeyError,
		    EElJCECryptoProviderError,
		    EElOIDError,
		    EElSymmetricCryptoError,
		    EElPKCS11CryptoProviderError 
	{
		byte[] KeyFormat = new byte[0];
		byte[] OutBuf = new byte[0];
		byte[] Buf = new byte[0];
		int RealSize = 0;
		byte[] KeyBlob = new byte[0];
		byte[] LabelPtr = new byte[0];
		byte[] StrLabel = new byte[0];
		int HashAlg = 0;
		
		if (!FSupportsEncryption)
			throw new EElBuiltInCryptoProviderError("Unsupported operation");
		try 
		{

			byte[][] tmpArray0 = new byte[1][];
			system.fpc_initialize_array_dynarr(tmpArray0, 0);
			tmpArray0[0] = Buf;
			SBUtils.setLength(tmpArray0, FSpool == null ? 0 : FSpool.length);
			Buf = tmpArray0[0];
			SBUtils.sbMove(FSpool, 0, Buf, 0, FSpool == null ? 0 : FSpool.length);

			RealSize = FSpool == null ? 0 : FSpool.length;

			int BlobSize = 0;
			
			byte[][] tmpArray1 = new byte[1][];
			system.fpc_initialize_array_dynarr(tmpArray1, 0);
			tmpArray1[0] = KeyBlob;
			int[] tmpArray2 = new int[1];
			tmpArray2[0] = BlobSize;			
			FKeyMaterial.exportSecret(tmpArray1, 0, tmpArray2, null);
			KeyBlob = tmpArray1[0];
			BlobSize = tmpArray2[0];
			
			byte[][] tmpArray3 = new byte[1][];
			system.fpc_initialize_array_dynarr(tmpArray3, 0);
			tmpArray3[0] = KeyBlob;
			SBUtils.setLength(tmpArray3, BlobSize);
			KeyBlob = tmpArray3[0];
			
			byte[][] tmpArray4 = new byte[1][];
			system.fpc_initialize_array_dynarr(tmpArray4, 0);
			tmpArray4[0] = KeyBlob;			
			int[] tmpArray5 = new int[1];
			tmpArray5[0] = BlobSize;			
			FKeyMaterial.exportSecret(tmpArray4, 0, tmpArray5, null);
			KeyBlob = tmpArray4[0];
			BlobSize = tmpArray5[0];
			
			int OutSize;
			switch (FCryptoType.fpcOrdinal()) 
			{
				default:
					KeyFormat = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_KEYFORMAT),
							TByteArrayConst.assign(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PKCS1));
					if (!SBUtils.compareContent(KeyFormat,
							TByteArrayConst.assign_2(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PKCS1))) 
					{
						throw new EElBuiltInCryptoProviderError("Invalid key material type");
					}
					OutSize = 0;
					if (BlobSize <= 0)
						throw new EElBuiltInCryptoProviderError("Secret key not found");
					
					byte[][] tmpArray6 = new byte[1][];
					system.fpc_initialize_array_dynarr(tmpArray6, 0);
					tmpArray6[0] = OutBuf;
					int[] tmpArray7 = new int[1];
					tmpArray7[0] = OutSize;
					SBRSA.decrypt(Buf, KeyBlob, tmpArray6, tmpArray7, getAntiTimingParams(FKeyMaterial));
					OutBuf = tmpArray6[0];
					OutSize = tmpArray7[0];
					
					byte[][] tmpArray8 = new byte[1][];
					system.fpc_initialize_array_dynarr(tmpArray8, 0);
					tmpArray8[0] = OutBuf;
					SBUtils.setLength(tmpArray8, OutSize);
					OutBuf = tmpArray8[0];
					
					byte[][] tmpArray9 = new byte[1][];
					system.fpc_initialize_array_dynarr(tmpArray9, 0);
					tmpArray9[0] = OutBuf;
					int[] tmpArray10 = new int[1];
					tmpArray10[0] = OutSize;
					if (!SBRSA.decrypt(Buf, KeyBlob, tmpArray9, tmpArray10, getAntiTimingParams(FKeyMaterial)))
					{
						throw new EElBuiltInCryptoProviderError("Decryption failed");
					}
					OutBuf = tmpArray9[0];
					OutSize = tmpArray10[0];
					
					writeToOutput(OutBuf, 0, OutSize);
					break;
				case 1:
					KeyFormat = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_KEYFORMAT),
							TByteArrayConst.assign(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PKCS1));
					if (!SBUtils.compareContent(KeyFormat,
							TByteArrayConst.assign_2(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PKCS1)) &&
						!SBUtils.compareContent(KeyFormat,
							TByteArrayConst.assign_2(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_OAEP)))
					{
						throw new EElBuiltInCryptoProviderError("Invalid key material type");
					}
					OutSize = 0;
					StrLabel = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_STRLABEL), null);
					LabelPtr = StrLabel;					
					if (BlobSize <= 0)
						throw new EElBuiltInCryptoProviderError("Secret key not found");
					HashAlg = SBConstants.hashAlgorithmByMGF1(SBConstants.getAlgorithmByOID(FKeyMaterial.
							getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_MGF_ALGORITHM),
							SBUtils.emptyArray()), false));
					
					byte[][] tmpArray11 = new byte[1][];
					system.fpc_initialize_array_dynarr(tmpArray11, 0);
					tmpArray11[0] = OutBuf;					
					int[] tmpArray12 = new int[1];
					tmpArray12[0] = OutSize;					
					SBRSA.decryptOAEP(Buf, 0, RealSize, KeyBlob, 0, BlobSize, LabelPtr, 0,
							LabelPtr == null ? 0 : LabelPtr.length, HashAlg, tmpArray11, 0, tmpArray12,
							getAntiTimingParams(FKeyMaterial));
					OutBuf = tmpArray11[0];
					OutSize = tmpArray12[0];
					
					byte[][] tmpArray13 = new byte[1][];
					system.fpc_initialize_array_dynarr(tmpArray13, 0);
					tmpArray13[0] = OutBuf;
					SBUtils.setLength(tmpArray13, OutSize);
					OutBuf = tmpArray13[0];
					
					byte[][] tmpArray14 = new byte[1][];
					system.fpc_initialize_array_dynarr(tmpArray14, 0);
					tmpArray14[0] = OutBuf;					
					int[] tmpArray15 = new int[1];
					tmpArray15[0] = OutSize;					
					if (!SBRSA.decryptOAEP(Buf, 0, RealSize, KeyBlob, 0, BlobSize, LabelPtr, 0,
							LabelPtr == null ? 0 : LabelPtr.length, HashAlg, tmpArray14, 0, tmpArray15,
							getAntiTimingParams(FKeyMaterial)))
					{
						throw new EElBuiltInCryptoProviderError("Decryption failed");
					}
					OutBuf = tmpArray14[0];
					OutSize = tmpArray15[0];
					
					writeToOutput(OutBuf, 0, OutSize);
					break;
			}			
		} finally {			
			byte[][] tmpArray16 = new byte[1][];
			system.fpc_initialize_array_dynarr(tmpArray16, 0);
			tmpArray16[0] = OutBuf;
			SBUtils.releaseArray(tmpArray16);
			OutBuf = tmpArray16[0];			
			byte[][] tmpArray17 = new byte[1][];
			system.fpc_initialize_array_dynarr(tmpArray17, 0);
			tmpArray17[0] = Buf;
			SBUtils.releaseArray(tmpArray17);
			Buf = tmpArray17[0];
			
			byte[][] tmpArray18 = new byte[1][];
			system.fpc_initialize_array_dynarr(tmpArray18, 0);
			tmpArray18[0] = LabelPtr;
			SBUtils.releaseArray(tmpArray18);
			LabelPtr = tmpArray18[0];
			
			byte[][] tmpArray19 = new byte[1][];
			system.fpc_initialize_array_dynarr(tmpArray19, 0);
			tmpArray19[0] = KeyFormat;
			SBUtils.releaseArray(tmpArray19);
			KeyFormat = tmpArray19[0];
			
			byte[][] tmpArray20 = new byte[1][];
			system.fpc_initialize_array_dynarr(tmpArray20, 0);
			tmpArray20[0] = StrLabel;
			SBUtils.releaseArray(tmpArray20);
			StrLabel = tmpArray20[0];
			
			byte[][] tmpArray21 = new byte[1][];
			system.fpc_initialize_array_dynarr(tmpArray21, 0);
			tmpArray21[0] = KeyBlob;
			SBUtils.releaseArray(tmpArray21);
			KeyBlob = tmpArray21[0];
		}		
	}
	
    public void   verifyInit(boolean Detached, byte[] Signature, int Index, int SigSize) 
		    throws 
		    EElBuiltInCryptoProviderError,
		    EElCryptoProviderInvalidSignatureError,
		    EElHashFunctionUnsupportedError 
	{
		byte[] Hash = new byte[0]; 
		byte[] HashAlg = new byte[0]; 
		byte[] HashPar = new byte[0]; 
		byte[] TmpSigBuf = new byte[0]; 
		byte[] Buf = new byte[0]; 
		int HashSize = 0;
		byte[] KeyFormat = new byte[0];
		byte[] RSAM = new byte[0];
		byte[] RSAE = new byte[0];
		
		
		if (!FSupportsSigning) {			
			throw new EElBuiltInCryptoProviderError("Unsupported operation");
		}
		if (!FKeyMaterial.getIsPublic())
		{
			throw new EElBuiltInCryptoProviderError("Bad key material");
		}
		
		try 
		{
			
			byte[][] tmpArray0 = new byte[1][];
			system.fpc_initialize_array_dynarr(tmpArray0, 0);
			tmpArray0[0] = TmpSigBuf;
			SBUtils.setLength(tmpArray0, SigSize);
			TmpSigBuf = tmpArray0[0];
			SBUtils.sbMove(Signature, Index, TmpSigBuf, 0, SigSize);
			Hash = SBUtils.emptyArray();
			HashAlg = SBUtils.emptyArray();
			HashPar = SBUtils.emptyArray();
			
			byte[][] tmpArray1 = new byte[1][];
			system.fpc_initialize_array_dynarr(tmpArray1, 0);
			tmpArray1[0] = FSpool;
			SBUtils.setLength(tmpArray1, 0);
			FSpool = tmpArray1[0];
			KeyFormat = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_KEYFORMAT),
					TByteArrayConst.assign(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PKCS1));
			
			switch (getCryptoType().fpcOrdinal()) 
			{
				case 0:
				case 3:
					if (!SBUtils.compareContent(KeyFormat,
							TByteArrayConst.assign_2(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PKCS1))) 
					{
						throw new EElBuiltInCryptoProviderError("Invalid key material type");
					}
					
					byte[][] tmpArray2 = new byte[1][];
					system.fpc_initialize_array_dynarr(tmpArray2, 0);
					tmpArray2[0] = Buf;
					SBUtils.setLength(tmpArray2, SigSize);
					Buf = tmpArray2[0];
					SBUtils.sbMove(TmpSigBuf, 0, Buf, 0, SigSize);
					HashSize = 0;
					RSAM = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_RSA_M),
							SBUtils.emptyArray());
					RSAE = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_RSA_E),
							SBUtils.emptyArray());
					
					byte[][] tmpArray3 = new byte[1][];
					system.fpc_initialize_array_dynarr(tmpArray3, 0);
					tmpArray3[0] = Hash;					
					int[] tmpArray4 = new int[1];
					tmpArray4[0] = HashSize;					
					SBRSA.decrypt(Buf, RSAM, RSAE, tmpArray3, tmpArray4, null);
					Hash = tmpArray3[0];
					HashSize = tmpArray4[0];
					
					byte[][] tmpArray4b = new byte[1][];
					system.fpc_initialize_array_dynarr(tmpArray4b, 0);
					tmpArray4b[0] = Hash;
					SBUtils.setLength(tmpArray4b, HashSize);
					Hash = tmpArray4b[0];
										
					byte[][] tmpArray5 = new byte[1][];
					system.fpc_initialize_array_dynarr(tmpArray5, 0);
					tmpArray5[0] = Hash;					
					int[] tmpArray6 = new int[1];
					tmpArray6[0] = HashSize;
					if (!SBRSA.decrypt(Buf, RSAM, RSAE, tmpArray5, tmpArray6, null)) 
					{
						byte[][] tmpArray7 = new byte[1][];
						system.fpc_initialize_array_dynarr(tmpArray7, 0);
						tmpArray7[0] = FSignature;
						SBUtils.setLength(tmpArray7, 0);
						FSignature = tmpArray7[0];

						throw new EElCryptoProviderInvalidSignatureError("Invalid signature");
					}
					Hash = tmpArray5[0];
					HashSize = tmpArray6[0];
					
					byte[][] tmpArray8 = new byte[1][];
					system.fpc_initialize_array_dynarr(tmpArray8, 0);
					tmpArray8[0] = Hash;
					SBUtils.setLength(tmpArray8, HashSize);
					Hash = tmpArray8[0];
					if (getCryptoType().fpcOrdinal() != 3) 
					{
						if (!getUseAlgorithmPrefix()) 
						{
							HashAlg = getUsedHashFunctionOID();
						}
						else
						{
							
							byte[][] tmpArray9 = new byte[1][];
							system.fpc_initialize_array_dynarr(tmpArray9, 0);
							tmpArray9[0] = HashAlg;
							byte[][] tmpArray10 = new byte[1][];
							system.fpc_initialize_array_dynarr(tmpArray10, 0);
							tmpArray10[0] = HashPar;							
							Hash = removeAlgorithmPrefix(Hash, tmpArray9, tmpArray10);
							HashAlg = tmpArray9[0];
							HashPar = tmpArray10[0];
							
							int PrefixAlg = SBConstants.getHashAlgorithmByOID(HashAlg); 
							if (PrefixAlg == SBConstants.SB_ALGORITHM_UNKNOWN) 
							{
								PrefixAlg = SBConstants.getSigAlgorithmByOID(HashAlg); 
								if (PrefixAlg != SBConstants.SB_ALGORITHM_UNKNOWN)
									PrefixAlg = SBConstants.getHashAlgorithmBySigAlgorithm(PrefixAlg);
							}
							if (FHashAlgorithm != SBConstants.SB_ALGORITHM_UNKNOWN) 
							{
								if (FHashAlgorithm != PrefixAlg) 
								{
									throw new EElBuiltInCryptoProviderError(SBStrUtils.format("Hash algorithm mismatch (%d)", 
											new Object[] { PrefixAlg }));
								}
							} 
							else
							{
								FHashAlgorithm = PrefixAlg;
							}
						}
					}
					
					byte[][] tmpArray11 = new byte[1][];
					system.fpc_initialize_array_dynarr(tmpArray11, 0);
					tmpArray11[0] = FSignature;
					SBUtils.setLength(tmpArray11, Hash == null ? 0 : Hash.length);
					FSignature = tmpArray11[0];
					SBUtils.sbMove(Hash, 0, FSignature, 0, Hash == null ? 0 : Hash.length);
					break;
				case 2:
					if (!SBUtils.compareContent(KeyFormat,
							TByteArrayConst.assign_2(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PKCS1)) &&
						!SBUtils.compareContent(KeyFormat,
							TByteArrayConst.assign_2(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PSS))) 
					{
						throw new EElBuiltInCryptoProviderError("Invalid key material type");
					}
										
					byte[][] tmpArray12 = new byte[1][];
					system.fpc_initialize_array_dynarr(tmpArray12, 0);
					tmpArray12[0] = FSignature;
					SBUtils.setLength(tmpArray12, SigSize);
					FSignature = tmpArray12[0];										
					SBUtils.sbMove(TmpSigBuf, 0, FSignature, 0, SigSize);
					HashAlg = getUsedHashFunctionOID();
					break;
				default:
					throw new EElBuiltInCryptoProviderError("Encryption type");					
			}			
			if (!FInputIsHash)
				FHashFunction = new TElBuiltInHashFunction(HashAlg, null, null);
		} finally {
			
			byte[][] tmpArray13 = new byte[1][];
			system.fpc_initialize_array_dynarr(tmpArray13, 0);
			tmpArray13[0] = Hash;
			SBUtils.releaseArray(tmpArray13);
			Hash = tmpArray13[0];
			
			byte[][] tmpArray14 = new byte[1][];
			system.fpc_initialize_array_dynarr(tmpArray14, 0);
			tmpArray14[0] = HashAlg;
			SBUtils.releaseArray(tmpArray14);
			HashAlg = tmpArray14[0];			
			tmpArray14 = new byte[1][];
			system.fpc_initialize_array_dynarr(tmpArray14, 0);
			tmpArray14[0] = HashPar;
			SBUtils.releaseArray(tmpArray14);
			HashPar = tmpArray14[0];			
			tmpArray14 = new byte[1][];
			system.fpc_initialize_array_dynarr(tmpArray14, 0);
			tmpArray14[0] = TmpSigBuf;
			SBUtils.releaseArray(tmpArray14);
			TmpSigBuf = tmpArray14[0];			
			tmpArray14 = new byte[1][];
			system.fpc_initialize_array_dynarr(tmpArray14, 0);
			tmpArray14[0] = Buf;
			SBUtils.releaseArray(tmpArray14);
			Buf = tmpArray14[0];			
			tmpArray14 = new byte[1][];
			system.fpc_initialize_array_dynarr(tmpArray14, 0);
			tmpArray14[0] = KeyFormat;
			SBUtils.releaseArray(tmpArray14);
			KeyFormat = tmpArray14[0];			
			tmpArray14 = new byte[1][];
			system.fpc_initialize_array_dynarr(tmpArray14, 0);
			tmpArray14[0] = RSAM;
			SBUtils.releaseArray(tmpArray14);
			RSAM = tmpArray14[0];			
			tmpArray14 = new byte[1][];
			system.fpc_initialize_array_dynarr(tmpArray14, 0);
			tmpArray14[0] = RSAE;
			SBUtils.releaseArray(tmpArray14);
			RSAE = tmpArray14[0];
		}
	}
	
    public void  verifyUpdate(byte[] Buffer, int Index, int Size) 
		    throws EElHashFunctionUnsupportedError 
	{		
		if (!FInputIsHash) {
			FHashFunction.update(Buffer, Index, Size); 
		} else {
			int OldLen = (FSpool == null) ? 0 : FSpool.length; 
			
			byte[][] tmpArray0 = new byte[1][];
			system.fpc_initialize_array_dynarr(tmpArray0, 0);
			tmpArray0[0] = FSpool;
			SBUtils.setLength(tmpArray0, OldLen + Size);
			FSpool = tmpArray0[0];
			SBUtils.sbMove(Buffer, Index, FSpool, OldLen, Size);
		}
	}
	
    public int  verifyFinal() 
		    throws 
		    EElBuiltInCryptoProviderError,
		    EElHashFunctionUnsupportedError 
	{		
		int Result = 0;
		
		byte[] Hash = new byte[0];
		byte[] KeyFormat = new byte[0];
		byte[] RSAM = new byte[0];
		byte[] RSAE = new byte[0];
		int HashAlg = 0;
		int SaltSize = 0;
		int MGFAlg = 0;
		int TrField = 0;
		byte[] Prop = new byte[0];
		byte[] DEF_SALT_SIZE = SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("", (short)0));
		
		if (!FSupportsSigning)
			throw new EElBuiltInCryptoProviderError("Unsupported operation");
		try 
		{
			
			if (!FInputIsHash) 
			{
				Hash = FHashFunction.finish();
				Object[] tmpObjArray0 = new Object[1];
				tmpObjArray0[0] = FHashFunction;
				SBUtils.freeAndNil(tmpObjArray0);
				FHashFunction = (TElBuiltInHashFunction)tmpObjArray0[0];
			} else {
				
				byte[][] tmpArray0 = new byte[1][];
				system.fpc_initialize_array_dynarr(tmpArray0, 0);
				tmpArray0[0] = Hash;
				SBUtils.setLength(tmpArray0, FSpool == null ? 0 : FSpool.length);
				Hash = tmpArray0[0];
				SBUtils.sbMove(FSpool, 0, Hash, 0, FSpool == null ? 0 : FSpool.length);
			}
			KeyFormat = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_KEYFORMAT),
					TByteArrayConst.assign(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PKCS1));
			
			switch (getCryptoType().fpcOrdinal()) 
			{
				case 0:
				case 3:					
					if (!SBUtils.compareContent(KeyFormat,
							TByteArrayConst.assign_2(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PKCS1))) 
					{
						throw new EElBuiltInCryptoProviderError("Invalid key material type");
					}
					if ((FSignature == null ? 0 : FSignature.length) > 0)
					{
						Result = ((((Hash == null ? 0 : Hash.length) != (FSignature == null ? 0 : FSignature.length)) || 
								!SBUtils.compareMem(Hash, 0, FSignature, 0, Hash == null ? 0 : Hash.length)) ? 1 : 0);
					}
					else
					{
						Result = 1;
					}
					break;
					
				case 2:					
					if (!SBUtils.compareContent(KeyFormat,
							TByteArrayConst.assign_2(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PKCS1)) &&
						(!SBUtils.compareContent(KeyFormat,
							TByteArrayConst.assign_2(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PSS))))
					{
						throw new EElBuiltInCryptoProviderError("Invalid key material type");
					}
					if (getHashAlgorithm() != SBConstants.SB_ALGORITHM_UNKNOWN) {
						HashAlg = getHashAlgorithm();
					} else {						
						HashAlg = SBConstants.getHashAlgorithmByOID(FKeyMaterial.getKeyProp(
							TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_HASH_ALGORITHM), SBUtils.emptyArray()));
					}
					if (FSaltSize != 0) {
						SaltSize = FSaltSize;
					} else {		
						SaltSize = SBCryptoProvUtils.getIntegerPropFromBuffer(FKeyMaterial.getKeyProp(
								TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_SALT_SIZE), DEF_SALT_SIZE), 0);
					}
					if (FMGFAlgorithm != 0) {
						MGFAlg = FMGFAlgorithm;
					} else {
						Prop = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_MGF_ALGORITHM), 
								SBUtils.emptyArray());
						if ((Prop == null ? 0 : Prop.length) <= 0) {
							MGFAlg = SBConstants.SB_ALGORITHM_MGF1;
						} else {
							MGFAlg = SBConstants.getAlgorithmByOID(Prop, false);
						}
					}
					if (FTrailerField != 0) {
						TrField = FTrailerField;
					} else {
						Prop = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_TRAILER_FIELD), null);
						if ((Prop == null ? 0 : Prop.length) <= 0) {
							TrField = 1;
						} else {
							TrField = SBCryptoProvUtils.getIntegerPropFromBuffer(Prop, 0);
						}
					}
					if ((TrField != 1) ||
						(MGFAlg != SBConstants.SB_ALGORITHM_MGF1)) 
					{
						Object[] tmpObjArray1 = new Object[1];
						String[] tmpStrArray = new String[1];
						StringBuilder concatTmp0 = new StringBuilder();
						concatTmp0.append("");
						concatTmp0.append(SBStrUtils.intToStr(TrField));
						concatTmp0.append("/");
						concatTmp0.append(SBStrUtils.intToStr(MGFAlg)); 
						tmpStrArray[0] = concatTmp0.toString();
						tmpObjArray1[0] = tmpStrArray[0];
						throw new EElBuiltInCryptoProviderError(SBStrUtils.format("Unsupported property value (%s)", 
								tmpObjArray1));
					}
					RSAM = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_RSA_M),
							SBUtils.emptyArray());
					RSAE = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_RSA_E),
							SBUtils.emptyArray());
					if (!SBRSA.verifyPSS(Hash, 0, Hash == null ? 0 : Hash.length, HashAlg, SaltSize,
							RSAM, 0, RSAM == null ? 0 : RSAM.length, RSAE, 0, RSAE == null ? 0 : 
							RSAE.length, FSignature, 0, FSignature == null ? 0 : FSignature.length))
					{
						Result = 1;
					}
					else
					{
						Result = 0;
					}
					break;
					
				default:
					throw new EElBuiltInCryptoProviderError(SBStrUtils.format("Unsupported algorithm (%s)", 
							new Object[] { "" }));
			}
		} finally {
			
			byte[][] tmpArray2 = new byte[1][];
			system.fpc_initialize_array_dynarr(tmpArray2, 0);
			tmpArray2[0] = Hash;
			SBUtils.releaseArray(tmpArray2);
			Hash = tmpArray2[0];
			
			tmpArray2 = new byte[1][];
			system.fpc_initialize_array_dynarr(tmpArray2, 0);
			tmpArray2[0] = KeyFormat;
			SBUtils.releaseArray(tmpArray2);
			KeyFormat = tmpArray2[0];
			
			tmpArray2 = new byte[1][];
			system.fpc_initialize_array_dynarr(tmpArray2, 0);
			tmpArray2[0] = RSAM;
			SBUtils.releaseArray(tmpArray2);
			RSAM = tmpArray2[0];
			
			tmpArray2 = new byte[1][];
			system.fpc_initialize_array_dynarr(tmpArray2, 0);
			tmpArray2[0] = RSAE;
			SBUtils.releaseArray(tmpArray2);
			RSAE = tmpArray2[0];
			
			tmpArray2 = new byte[1][];
			system.fpc_initialize_array_dynarr(tmpArray2, 0);
			tmpArray2[0] = Prop;
			SBUtils.releaseArray(tmpArray2);
			Prop = tmpArray2[0];
		}
		return Result;
	}
	
    public long estimateOutputSize(byte[] InBuffer, long InIndex, long InSize, 
		    TSBBuiltInPublicKeyOperation Operation) 
		    throws EElBuiltInCryptoProviderError 
	{		
		byte[] RSAM = new byte[0];
		
		long Result = 0; 
		
		switch (Operation.fpcOrdinal()) 
		{
			case 2:
			case 4:
				switch (getCryptoType().fpcOrdinal()) 
				{
					case 0:
					case 2:
						throw new EElBuiltInCryptoProviderError("Only detached signing supported");
				}
		}
		int RealSize = (int)InSize;
		RSAM = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_RSA_M), SBUtils.emptyArray());
		// unsigned comparison: operation ordinal below 2
		if (((Operation.fpcOrdinal() ^ 0x80000000) < -2147483646) && 
				((RSAM == null ? 0 : RSAM.length) < RealSize))
		{
			throw new EElBuiltInCryptoProviderError("Input too long");
		}
        if ((Operation.fpcOrdinal() == 2) && 
                (getInputIsHash())) 
		{
            if ((RSAM == null ? 0 : RSAM.length) - 11 < RealSize)
			{
                throw new EElBuiltInCryptoProviderError("Input too long");
			}
		}
		Result = RSAM == null ? 0 : RSAM.length;		
		byte[][] tmpArray0 = new byte[1][];
		system.fpc_initialize_array_dynarr(tmpArray0, 0);
		tmpArray0[0] = RSAM;
		SBUtils.releaseArray(tmpArray0);
		RSAM = tmpArray0[0];
		return Result;
	}
	
	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> _ClassType, 
			 int Alg) 
	{		
		boolean Result = false;
		
		// unsigned range check: supported are 0..3 and 7..12
		Result = !(((Alg ^ 0x80000000) >= -2147483644) && 
				(((Alg - 7) ^ 0x80000000) >= -2147483642));

		return Result;	
	}
    
	
	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> _ClassType, 
			 byte[] OID) 
	{		
		boolean Result = false;
		Result = (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_RSAENCRYPTION))
				||
				SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_MD2_RSAENCRYPTION)) ||
				SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_MD5_RSAENCRYPTION)) ||
				SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_SHA1_RSAENCRYPTION)) ||
				SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_SHA1_RSAENCRYPTION2)) ||
				SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_SHA224_RSAENCRYPTION)) ||
				SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_SHA256_RSAENCRYPTION)) ||
				SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_SHA384_RSAENCRYPTION)) ||
				SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_SHA512_RSAENCRYPTION)) ||
				SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_RSAPSS)) ||
				SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_RSAOAEP)));		
		return Result;	
	}
	
	final int getUsedHashFunction()
	{
		int Result;
		
		if (FHashAlgorithm == SBConstants.SB_ALGORITHM_UNKNOWN) 
		{			
			switch (getCryptoType().fpcOrdinal()) 
			{
				default:
					if (SBUtils.compareContent(FOID, TByteArrayConst.assign_2(SBConstants.SB_OID_RSAENCRYPTION))) 
					{
						Result = SBConstants.SB_ALGORITHM_DGST_SHA1;
					} 
					else if (SBUtils.compareContent(FOID, TByteArrayConst.assign_2(SBConstants.SB_OID_MD2_RSAENCRYPTION))) 
					{
						Result = SBConstants.SB_ALGORITHM_DGST_MD2;
					} 
					else if (SBUtils.compareContent(FOID, TByteArrayConst.assign_2(SBConstants.SB_OID_MD5_RSAENCRYPTION))) 
					{
						Result = SBConstants.SB_ALGORITHM_DGST_MD5;
					}
					else if (SBUtils.compareContent(FOID, TByteArrayConst.assign_2(SBConstants.SB_OID_SHA1_RSAENCRYPTION)) ||
						SBUtils.compareContent(FOID, TByteArrayConst.assign_2(SBConstants.SB_OID_SHA1_RSAENCRYPTION2))) 
					{
						Result = SBConstants.SB_ALGORITHM_DGST_SHA1;
					}
					else if (SBUtils.compareContent(FOID, TByteArrayConst.assign_2(SBConstants.SB_OID_SHA224_RSAENCRYPTION))) 
					{
						Result = SBConstants.SB_ALGORITHM_DGST_SHA224;
					} 
					else if (SBUtils.compareContent(FOID, TByteArrayConst.assign_2(SBConstants.SB_OID_SHA256_RSAENCRYPTION))) 
					{
						Result = SBConstants.SB_ALGORITHM_DGST_SHA256;
					} 
					else if (SBUtils.compareContent(FOID, TByteArrayConst.assign_2(SBConstants.SB_OID_SHA384_RSAENCRYPTION))) 
					{
						Result = SBConstants.SB_ALGORITHM_DGST_SHA384;
					}
					else if (SBUtils.compareContent(FOID, TByteArrayConst.assign_2(SBConstants.SB_OID_SHA512_RSAENCRYPTION))) 
					{
						Result = SBConstants.SB_ALGORITHM_DGST_SHA512;
					} 
					else 
					{
						Result = SBConstants.SB_ALGORITHM_UNKNOWN;
					}
					break;
					
				case 2:
					if (SBUtils.compareContent(FOID, TByteArrayConst.assign_2(SBConstants.SB_OID_RSAPSS)) || 
						SBUtils.compareContent(FOID, TByteArrayConst.assign_2(SBConstants.SB_OID_RSAOAEP))) 
					{
						if (FKeyMaterial == null) 
						{
							Result = SBConstants.SB_ALGORITHM_DGST_SHA1;
						} 
						else 
						{
							Result = SBConstants.getHashAlgorithmByOID(FKeyMaterial.getKeyProp(
								TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_HASH_ALGORITHM), SBUtils.emptyArray()));
						}
					} 
					else 
					{
						Result = SBConstants.SB_ALGORITHM_UNKNOWN;
					}
					break;
			}
		}
		else
		{
			Result = FHashAlgorithm;
		}		
		return Result;
	}
	
	final byte[] getUsedHashFunctionOID() 
	{	
		byte[] Result;
		if ((FHashFuncOID == null ? 0 : FHashFuncOID.length) <= 0) 
		{			
			Result = SBConstants.getOIDByHashAlgorithm(getUsedHashFunction());
		} 
		else 
		{			
			Result = SBUtils.cloneArray(FHashFuncOID);
		}
		return Result;
	}
	
	final byte[] addAlgorithmPrefix(byte[] Hash) 
	{
		
		byte[] buf=null;
		
		byte[] HashFuncOID = getUsedHashFunctionOID();
		ShortstringClass strConstTemp0 = ShortstringClass.CreateEmpty((byte)-1);
		system.fpc_shortstr_concat(strConstTemp0,255,ShortstringClass.CreateFromLiteralStringBytes("\u0006"),system.fpc_char_to_shortstr(((byte)((HashFuncOID == null ? 0 : HashFuncOID.length) & 0xFF))));
		byte[] pTempStr_1 = SBUtils.bytesOfString(system.fpc_shortstr_to_ansistr(strConstTemp0,(short)0));
        byte[] Result = SBUtils.sbConcatArrays(pTempStr_1, HashFuncOID);
        
        
        pTempStr_1 = SBUtils.bytesOfString("\u0005\u0000");
		Result = SBUtils.sbConcatArrays(Result, pTempStr_1);
		strConstTemp0 = ShortstringClass.CreateEmpty((byte)-1);
		system.fpc_shortstr_concat(strConstTemp0,255,ShortstringClass.CreateFromLiteralStringBytes("0"),system.fpc_char_to_shortstr(((byte)((Result == null ? 0 : Result.length) & 0xFF))));
		pTempStr_1 = SBUtils.bytesOfString(system.fpc_shortstr_to_ansistr(strConstTemp0,(short)0));
        Result = SBUtils.sbConcatArrays(pTempStr_1, Result);

		buf = Result;
		strConstTemp0 = ShortstringClass.CreateEmpty((byte)-1);
		system.fpc_shortstr_concat(strConstTemp0,255,ShortstringClass.CreateFromLiteralStringBytes("\u0004"),system.fpc_char_to_shortstr(((byte)((Hash == null ? 0 : Hash.length) & 0xFF))));
		pTempStr_1 = SBUtils.bytesOfString(system.fpc_shortstr_to_ansistr(strConstTemp0,(short)0));		
		Result = SBUtils.sbConcatArrays(buf, SBUtils.sbConcatArrays(pTempStr_1, Hash));
		buf = Result;
		strConstTemp0 = ShortstringClass.CreateEmpty((byte)-1);
		system.fpc_shortstr_concat(strConstTemp0,255,ShortstringClass.CreateFromLiteralStringBytes("0"),system.fpc_char_to_shortstr(((byte)((Result == null ? 0 : Result.length) & 0xFF))));
		pTempStr_1 = SBUtils.bytesOfString(system.fpc_shortstr_to_ansistr(strConstTemp0,(short)0));
		Result = SBUtils.sbConcatArrays(pTempStr_1, buf);
		return Result;
	}
	
	final byte[] removeAlgorithmPrefix(byte[] Value, byte[][] HashAlg, byte[][] HashPar) 
			 throws EElBuiltInCryptoProviderError 
	{
		int Size = 0;
		byte[] Result = new byte[0];
		boolean Processed = false;
		TElASN1ConstrainedTag Tag = TElASN1ConstrainedTag.createInstance();
		try {
			if (Tag.loadFromBuffer(Value, 0, Value == null ? 0 : Value.length)) {
				if (Tag.getCount() == 1) {
					if (Tag.getField(0).checkType((byte)0x30, true)) {
						TElASN1ConstrainedTag TagSeq = (TElASN1ConstrainedTag)Tag.getField(0);
						if (TagSeq.getCount() == 2) {
							if (TagSeq.getField(0).checkType((byte)0x30, true)) {
								if (TagSeq.getField(1).checkType((byte)0x04, false)) {
									Result = ((TElASN1SimpleTag)TagSeq.getField(1)).getContent();
									TagSeq = (TElASN1ConstrainedTag)TagSeq.getField(0);
									if ((TagSeq.getCount() <= 2) && TagSeq.getField(0).checkType((byte)6, false)) {
										HashAlg[0] = ((TElASN1SimpleTag)TagSeq.getField(0)).getContent();
										if (TagSeq.getCount() != 2) {
											byte[][] tmpArray0 = new byte[1][];
											system.fpc_initialize_array_dynarr(tmpArray0, 0);
											tmpArray0[0] = HashPar[0];
											SBUtils.setLength(tmpArray0, 0);
											HashPar[0] = tmpArray0[0];
										} else {	
											byte[][] tmpArray3 = new byte[1][];
											system.fpc_initialize_array_dynarr(tmpArray3, 0);
											tmpArray3[0] = HashPar[0];
											int[] tmpArray1 = new int[1];
											tmpArray1[0] = Size;
											TagSeq.getField(1).saveToBuffer(tmpArray3, tmpArray1);
											HashPar[0] = tmpArray3[0];
											Size = tmpArray1[0];
											
											byte[][] tmpArray2 = new byte[1][];
											system.fpc_initialize_array_dynarr(tmpArray2, 0);
											tmpArray2[0] = HashPar[0];
											SBUtils.setLength(tmpArray2, Size);
											HashPar[0] = tmpArray2[0];

											tmpArray3[0] = HashPar[0];
											tmpArray1[0] = Size;
											TagSeq.getField(1).saveToBuffer(tmpArray3, tmpArray1);
											HashPar[0] = tmpArray3[0];
											Size = tmpArray1[0];
											
											SBUtils.setLength(tmpArray3, Size);
											HashPar[0] = tmpArray3[0];
										}
										Processed = true;
									}
								}
							}
						}
					}
				}
			}
		} finally {
			Object[] tmpObjArray0 = new Object[1];
			tmpObjArray0[0] = Tag;
			SBUtils.freeAndNil(tmpObjArray0);			
			Tag = (TElASN1ConstrainedTag)tmpObjArray0[0];
		}
		if (!Processed)
			throw new EElBuiltInCryptoProviderError("Bad signature formatting");
		return Result;
	}
	
    public final void  setHashFuncOID(byte[] V) 
	{
		FHashFuncOID = SBUtils.cloneArray(V);
	}
	
	protected static String getName__fpcvirtualclassmethod__(Class<?> _ClassType) 
	{
		return "RSA";
	}
	
	protected static String getDescription__fpcvirtualclassmethod__(Class<?> _ClassType) 
	{
		return "Implements base RSA encrypting and signing functionality";
	}
	
	protected void writeToOutput(byte[] Buffer, int Index, int Size)
	{
		super.writeToOutput(Buffer, Index, Size);	
	}
	
	protected final boolean algorithmPrefixNeeded() 
	{
		return true;
	}
	
	public static TElBuiltInRSAPublicKeyCrypto create(
			Class<?> _ClassType) 
	{
		VirtualClassMethodPv539 tmpProcVar0 = new VirtualClassMethodPv539();		
		
		((VirtualClassMethodPv539)new VirtualClassMethodPv539(_ClassType, "create__fpcvirtualclassmethod__", 
				new Class[] {
				Class.class
				})).fpcDeepCopy(tmpProcVar0);
		
		return tmpProcVar0.invoke();
	}
	
	public static TElBuiltInRSAPublicKeyCrypto create(
			Class<?> _ClassType, int Alg) 
	{
		VirtualClassMethodPv529 tmpProcVar0 = new VirtualClassMethodPv529();
		
		((VirtualClassMethodPv529)new VirtualClassMethodPv529(_ClassType, "create__fpcvirtualclassmethod__", 
				new Class[] {
				Class.class,
				int.class
				})).fpcDeepCopy(tmpProcVar0);
		
		return tmpProcVar0.invoke(Alg);
	}
	
	public static TElBuiltInRSAPublicKeyCrypto create(
			Class<?> _ClassType, byte[] OID) 
		 throws ClassNotFoundException
	{		
		VirtualClassMethodPv519 tmpProcVar0 = new VirtualClassMethodPv519();
		
		((VirtualClassMethodPv519)new VirtualClassMethodPv519(_ClassType, "create__fpcvirtualclassmethod__", 
				new Class[] {
				Class.class,
				Class.forName("[B")
				})).fpcDeepCopy(tmpProcVar0);		
		
		return tmpProcVar0.invoke(OID);
	}

	public static TElBuiltInRSAPublicKeyCrypto create__fpcvirtualclassmethod__(
			Class<?> _ClassType)	
	{	
		TElBuiltInRSAPublicKeyCrypto locvar = null;
		TElBuiltInRSAPublicKeyCrypto emk = null;	
		
		locvar = new TElBuiltInRSAPublicKeyCrypto(); 
		emk = locvar;	
		return emk;
	}
	
	public static TElBuiltInRSAPublicKeyCrypto create__fpcvirtualclassmethod__(
			Class<?> _ClassType, 
			 int Alg) 
		 throws
		 EElBuiltInCryptoProviderError 
	{
		TElBuiltInRSAPublicKeyCrypto locvar = null;
		TElBuiltInRSAPublicKeyCrypto emk = null;	
		locvar = new TElBuiltInRSAPublicKeyCrypto(Alg);			
		emk = locvar;		
		return emk;
	}
	
	public static TElBuiltInRSAPublicKeyCrypto create__fpcvirtualclassmethod__(
			Class<?> _ClassType, 
			 byte[] OID) 
		 throws
		 EElBuiltInCryptoProviderError 
	{
		TElBuiltInRSAPublicKeyCrypto locvar = null;
		TElBuiltInRSAPublicKeyCrypto emk = null;	
		locvar = new TElBuiltInRSAPublicKeyCrypto(OID);			
		emk = locvar;
		return emk;
	}	
	
	public static void fpc_init_typed_consts_helper(){}
	
    protected static String getDescription(Class<?> _ClassType)
    {
    	return TElBuiltInPublicKeyCrypto.getDescription(_ClassType);
    }
	
    protected static String getName(Class<?> _ClassType)
    {
    	return TElBuiltInPublicKeyCrypto.getName(_ClassType);
    }
	
    protected static boolean isAlgorithmSupported(
    		Class<?> _ClassType, int Alg)
    {
    	return TElBuiltInPublicKeyCrypto.isAlgorithmSupported(_ClassType, Alg);
    }
    
    protected static boolean isAlgorithmSupported(
    		Class<?> _ClassType, byte[] OID) 
    	throws ClassNotFoundException
    {
    	return TElBuiltInPublicKeyCrypto.isAlgorithmSupported(_ClassType, OID);
    }
			
	public TSBBuiltInRSAPublicKeyCryptoType getCryptoType() { return FCryptoType; }	
	public int getHashAlgorithm() { return FHashAlgorithm; }		
	public byte[] getHashFuncOID() { return FHashFuncOID; }		
	public int getMGFAlgorithm() { return FMGFAlgorithm; }	
	public int getSaltSize() { return FSaltSize; }
    public int getTrailerField() { return FTrailerField; }	
    public boolean getUseAlgorithmPrefix() { return FUseAlgorithmPrefix; }		
	public void  setHashAlgorithm(int value) { FHashAlgorithm = value; }
	public void  setMGFAlgorithm(int value) { FMGFAlgorithm = value; }
	public void  setSaltSize(int value) { FSaltSize = value; }
	public void  setTrailerField(int value) { FTrailerField = value; }
	public void  setUseAlgorithmPrefix(boolean value) { FUseAlgorithmPrefix = value; }
	
	private static final class VirtualClassMethodPv529 extends FpcBaseProcVarType {
		
		public VirtualClassMethodPv529 () {}
		
		public VirtualClassMethodPv529 (Object inst, String methodName, Class[] argTypes) {
			super (inst, methodName, argTypes);
		}
		
		public VirtualClassMethodPv529(TMethod meth) {
			super (meth);
		}
		
		public final TElBuiltInRSAPublicKeyCrypto invoke(int Alg)
		{
			TElBuiltInRSAPublicKeyCrypto result = 
				(TElBuiltInRSAPublicKeyCrypto)invokeObjectFunc(new Object[]{
				Alg
			});
			return result;
		}
	}

	private static final class VirtualClassMethodPv539 extends FpcBaseProcVarType {
		
		public VirtualClassMethodPv539 () {}
		
		public VirtualClassMethodPv539 (Object inst, String methodName, Class[] argTypes) {
			super (inst, methodName, argTypes);
		}
		
		public VirtualClassMethodPv539(TMethod meth) {
			super (meth);
		}
		
		public final TElBuiltInRSAPublicKeyCrypto invoke()
		{
			TElBuiltInRSAPublicKeyCrypto result = 
				(TElBuiltInRSAPublicKeyCrypto)invokeObjectFunc(new Object[]{
			});
			return result;
		}
	}

	private static final class VirtualClassMethodPv519 extends FpcBaseProcVarType {
		
		public VirtualClassMethodPv519 () {}
		
		public VirtualClassMethodPv519 (Object inst, String methodName, Class[] argTypes) {
			super (inst, methodName, argTypes);
		}
		
		public VirtualClassMethodPv519(TMethod meth) {
			super (meth);
		}
		
		public final TElBuiltInRSAPublicKeyCrypto invoke(byte[] OID)
		{
			TElBuiltInRSAPublicKeyCrypto result = 
				(TElBuiltInRSAPublicKeyCrypto)invokeObjectFunc(new Object[]{
				OID
			});
			return result;
		}
	}


}
