/*
 * Decrypts PKCS#7 messages of two kinds: enveloped data, where a stored certificate with a private
 * key unlocks the content key, and encrypted data, where the caller passes the symmetric key. Each
 * public decrypt resets the per-call state, parses a TElPKCS7Message, checks its content type and
 * hands the encrypted content to decryptContent, which picks the cipher, mode and IV and decrypts
 * in chunks into a buffer or a stream. The enveloped path first runs extractRecipientIDs and
 * extractOtherInfo, then retries findRecipientCertificate with decryptKey or
 * importEncryptedSymmetricKey until a key is recovered. Results are int codes with 0 for success,
 * and enveloped decryption needs setCertStorage beforehand.
 */
package ObnoRix.Base;

import ObnoRix.PKI.EElPKCS11Error;
import ObnoRix.PKI.EElPKCS11ModuleError;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElMessageDecryptor extends TElMessageProcessor 
{
	/**
	 * Algorithm code that getAlgorithmByOID gives for the content cipher in the most recent
	 * decryptContent call; getAlgorithm returns it.
	 */
	int FAlgorithm;
	/**
	 * Key size in bits, set in decryptContent as the key byte length times eight, e.g. a 24-byte
	 * key gives 192 and an empty key array gives 0.
	 */
	int FBitsInKey;
	/**
	 * Filled from the message's originator certificates on each enveloped decrypt, and cleared at
	 * the start of every decrypt overload that parses a message, so it shows only the latest call.
	 */
	TElMemoryCertStorage FOriginatorCertificates;
	TElMemoryCRLStorage FOriginatorCRLs;
	/**
	 * Receives a copy of the enveloped data's unprotected attributes and is reset to zero entries
	 * at each decrypt.
	 */
	TElPKCS7Attributes FUnprotectedAttributes;
	/**
	 * Caller-supplied storage searched for recipient certificates. It is held by reference only,
	 * so Destroy drops it without freeing it. While it is null the certificate-based overloads
	 * return 8194.
	 */
	TElCustomCertStorage FCertStorage;
	/**
	 * Handler that extractRecipientIDs fires with the collected issuer list; the getter and setter
	 * copy it rather than share the instance.
	 */
	TSBCertIDsEvent FOnCertIDs ;
	/**
	 * Owned TElPKCS7FakedIssuer copies, one per recipient. clearCertIDs frees each of them, so
	 * issuers obtained through getCertID are freed by the next decrypt.
	 */
	ArrayList/*of TElPKCS7Issuer */ FCertIDs;
	/**
	 * Index into FCertStorage of the certificate that unlocked the last successful enveloped
	 * decrypt; it is -1 after any failure and after the key-based overloads.
	 */
	int FUsedCertificate;
	/* property */ short FDecryptionOptions;

	static
	{
		fpc_init_typed_consts_helper();
	}


	/**
	 * Creates the owned certificate, CRL, attribute and issuer containers; both constructors leave
	 * the object in the same state.
	 */
	public TElMessageDecryptor(TObject AOwner) 
	{	
		this.FOnCertIDs = new TSBCertIDsEvent();
		this.FAlgorithm = (int) 65535;	
		this.FCertIDs = new ArrayList();
		this.FErrorInfo = "";
		this.FDecryptionOptions = (short) 0;
		this.FOriginatorCertificates = new TElMemoryCertStorage(null);
		this.FOriginatorCRLs = new TElMemoryCRLStorage();
		this.FUnprotectedAttributes = new TElPKCS7Attributes();	}


	public TElMessageDecryptor()
	{
		this.FOnCertIDs = new TSBCertIDsEvent();
		this.FAlgorithm = (int) 65535;	
		this.FCertIDs = new ArrayList();
		this.FErrorInfo = "";
		this.FDecryptionOptions = (short) 0;
		this.FOriginatorCertificates = new TElMemoryCertStorage(null);
		this.FOriginatorCRLs = new TElMemoryCRLStorage();
		this.FUnprotectedAttributes = new TElPKCS7Attributes();
	}

	@Override
	public void Destroy()
	{
		// Each owned issuer is freed before the list itself is freed, because freeing the list
		// alone does not call Free on its items.
		clearCertIDs();
		Object[] tempVar = new Object[]{FCertIDs};
		SBUtils.freeAndNil(tempVar);FCertIDs = (ArrayList)tempVar[0];
		Object[] tempVar1 = new Object[]{FOriginatorCertificates};
		SBUtils.freeAndNil(tempVar1);FOriginatorCertificates = (TElMemoryCertStorage)tempVar1[0];
		Object[] tempVar2 = new Object[]{FOriginatorCRLs};
		SBUtils.freeAndNil(tempVar2);FOriginatorCRLs = (TElMemoryCRLStorage)tempVar2[0];
		Object[] tempVar3 = new Object[]{FUnprotectedAttributes};
		SBUtils.freeAndNil(tempVar3);FUnprotectedAttributes = (TElPKCS7Attributes)tempVar3[0];
		// The storage belongs to the caller, so only the reference is cleared.
		FCertStorage = null;
		super.Destroy();
	}

	/**
	 * Decrypts enveloped data from InBuffer into OutBuffer. OutSize is both the capacity on input
	 * and the plaintext length on success. Return codes depend on where the path ends: 8198 when
	 * parsing fails, 8193 for another content type, 8196 when the buffer is too small, 8194 when
	 * no certificate fits, 8195 when all keys fail, 8197 when content decryption fails.
	 */
	public final int decrypt(byte[] InBuffer, byte[] OutBuffer, TSBInteger OutSize) throws EElCertStorageError,
			EElCryptoProviderError, EElECError, EElHashFunctionError,
			EElOIDError, EElPublicKeyCryptoError,
			EElSymmetricCryptoError, EElUnicodeError,
			EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException 
	{
		int Result;	
		byte[] Key= new byte[0];

		SBUtils.checkLicenseKey();		
		if ((SBUtils.getVersion() !=  0) || (system.fpc_unicodestr_compare_equal(SBUtils.getUserName(), SBUtils.getCompanyName()) != 0))
			SBMessages.tickCounter();
		TElPKCS7Message FMessage;
		TElPKCS7Recipient Recipient;
		TElSymmetricKeyMaterial KeyMaterial;
		FMessage = new TElPKCS7Message();
		// Reset before any check, so every early return leaves -1.
		FUsedCertificate = -1;

		Recipient = null;
		KeyMaterial = null;
		FErrorInfo = "";		
		// Cleared here so that data from a previous message never shows up in this call's results.
		FOriginatorCertificates.clear();
		FOriginatorCRLs.clear();
		FUnprotectedAttributes.setCount(0);		
		// With option bit 0x01 set, the parser is told there is no outer ContentInfo and that the
		// content type is enveloped data, instead of reading that type from the input.
		if ((getDecryptionOptions() & 0x01) == 0x01)
		{
			FMessage.setNoOuterContentInfo(true);
			FMessage.setContentType(TSBPKCS7ContentType.ctEnvelopedData);
		}		
		if (FMessage.loadFromBuffer(InBuffer) == 0)
		{
			// ordinal 2: enveloped data
			if (FMessage.getContentType().fpcOrdinal() == 2)
			{
				// OutSize must be at least the whole input length. For example, with an OutSize of
				// 100 and a 500-byte input, OutSize becomes 500 and the result is 8196.
				if (! TSBInteger.lower(OutSize, InBuffer != null ? InBuffer.length : 0))
				{
					extractRecipientIDs(FMessage);					
					extractOtherInfo(FMessage);					
					if (FCertStorage != null)
					{						
						int CertIndex = 0;						
						TElX509Certificate Certificate;
						boolean KeyDecrypted = false;
						// Single-element arrays act as out-parameters, through which
						// findRecipientCertificate returns the matched recipient and certificate
						// index.
						TElPKCS7Recipient[] TmpRecipient = new TElPKCS7Recipient[1];
						int[] TmpCertIndex = new int[1];
						// Each pass asks for the next matching certificate at or after CertIndex.
						// If neither key path succeeds, the index moves past that certificate and
						// the search runs again. For example, if certificate 0 of three matches
						// but fails, the next pass scans from index 1 for every recipient.
						do 
						{
							TmpRecipient[0] = Recipient;
							TmpCertIndex[0] = CertIndex;
							Certificate = findRecipientCertificate(FMessage, TmpRecipient, TmpCertIndex);
							Recipient = TmpRecipient[0];
							CertIndex = TmpCertIndex[0];
							// A null here gives 8194 even after earlier certificates matched and
							// failed; 8195 is reached only when the index runs past the storage
							// count.
							if (Certificate == null)
							{
								// no certificate matches any recipient
								Result = 8194;
								Object[] tempVar = new Object[]{FMessage};
								SBUtils.freeAndNil(tempVar);FMessage = (TElPKCS7Message)tempVar[0];
								return Result;
							}
							// A second capacity check, this time against the length of the
							// encrypted content; on a shortfall OutSize receives that length and
							// the result is 8196.
							if (! TSBInteger.lower(OutSize, FMessage.getEnvelopedData().getEncryptedContent().getEncryptedContent() != null ? FMessage.getEnvelopedData().getEncryptedContent().getEncryptedContent().length : 0))
							{
                                byte[][] tmpKey = new byte[1][];
                                tmpKey[0] = Key;
								// decryptKey returns raw key bytes in Key. When it fails,
								// importEncryptedSymmetricKey may instead produce key material,
								// which decryptContent then uses in place of Key.
								boolean OpRes = decryptKey(Certificate, Recipient, tmpKey);
                                Key=tmpKey[0];
								if (! OpRes)
								{
									// fall back to importing the encrypted symmetric key
									TElSymmetricKeyMaterial[] TmpKeyMaterial = new TElSymmetricKeyMaterial[1];
									TmpKeyMaterial[0] = KeyMaterial;
									OpRes = importEncryptedSymmetricKey(Certificate, Recipient, FMessage, TmpKeyMaterial);
									KeyMaterial = TmpKeyMaterial[0];										
									if (!OpRes)
									{
										CertIndex++;
									}
									else
									{
										KeyDecrypted = true;
									}
								}
								else
								{
									KeyDecrypted = true;
								}									
								// Stops on success, or once CertIndex has passed the last stored
								// certificate.
								if (KeyDecrypted || (FCertStorage.getCount() <= CertIndex))
									break;
							}
							else
							{
								// output buffer too small, report the needed size
								TSBInteger.assign(FMessage.getEnvelopedData().getEncryptedContent().getEncryptedContent() != null ? FMessage.getEnvelopedData().getEncryptedContent().getEncryptedContent().length : 0).fpcDeepCopy(OutSize);
								Result = 8196;
								Object[] tempVar = new Object[]{FMessage};
								SBUtils.freeAndNil(tempVar);FMessage = (TElPKCS7Message)tempVar[0];
								return Result;
							}
						}
                        while(true);
						if (!KeyDecrypted)
						{
							Result = 8195;
							Object[] tempVar = new Object[]{FMessage};
							SBUtils.freeAndNil(tempVar);FMessage = (TElPKCS7Message)tempVar[0];
							return Result;
						}
						// A null stream makes decryptContent write into OutBuffer and set OutSize
						// to the plaintext length. Any false return, including its own size
						// shortfall, becomes 8197.
						if (!decryptContent(FMessage.getEnvelopedData().getEncryptedContent(), Key, KeyMaterial, OutBuffer, OutSize, null))
							Result = 8197;
						else
						{
							Result = 0;
							FUsedCertificate = CertIndex;
						}
						
						// Material from importEncryptedSymmetricKey is freed here, because
						// decryptContent frees only material it creates itself.
						if (KeyMaterial != null)
						{
							Object[] tempVar = new Object[]{KeyMaterial};
							SBUtils.freeAndNil(tempVar);KeyMaterial = (TElSymmetricKeyMaterial)tempVar[0];
						}
					}
					else	
					{
						Result = 8194;
						Object[] tempVar = new Object[]{FMessage};
						SBUtils.freeAndNil(tempVar);FMessage = (TElPKCS7Message)tempVar[0];
						return Result;
					}
				}
				else
				{
					TSBInteger.assign(InBuffer != null ? InBuffer.length : 0).fpcDeepCopy(OutSize);
					Result = 8196;
				}
			}
			else
				Result = 8193;
		}
		else
			Result = 8198;
		// Each path that reaches this point frees the parsed message once.
		Object[] tempVar2 = new Object[]{FMessage};
		SBUtils.freeAndNil(tempVar2);FMessage = (TElPKCS7Message)tempVar2[0];
		return Result;
	}



	/**
	 * Decrypts enveloped data from a slice of InBuffer into OutBuffer at OutStartIndex, using
	 * temporary arrays and the three-argument overload.
	 */
	public final int decrypt(byte[] InBuffer, int InStartIndex, int InSize, byte[] OutBuffer, int OutStartIndex, TSBInteger OutSize) throws EElCertStorageError,
			EElCryptoProviderError, EElECError, EElHashFunctionError,
			EElOIDError, EElPublicKeyCryptoError,
			EElSymmetricCryptoError, EElUnicodeError,
			EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException 
	{
		int Result;
		byte[] TmpBufOut= new byte[0];
		byte[] TmpBufIn;
		// Copies InSize bytes starting at InStartIndex, so the inner overload sees a zero-based
		// array.
		TmpBufIn = SBUtils.cloneArray(InBuffer, InStartIndex, InSize);
		try 
		{
			byte[][] TmpOut = new byte[1][];
			TmpOut[0] = TmpBufOut;
			// The temporary output is sized to the caller's OutSize, so the inner capacity checks
			// see the same limit.
			SBUtils.setLength(TmpOut, TSBInteger.assign(OutSize));
			TmpBufOut = TmpOut[0];
			Result = decrypt(TmpBufIn, TmpBufOut, OutSize);
			// Copies back only on success; on 8196, OutSize already holds the needed size and
			// OutBuffer is left unchanged.
			if (Result == 0)
				SBUtils.sbMove(TmpBufOut, 0, OutBuffer, OutStartIndex, TSBInteger.assign(OutSize));
		}
		finally 
		{
			byte[][] ReleaseIn = new byte[1][];
			ReleaseIn[0] = TmpBufIn;
			byte[][] ReleaseOut = new byte[1][];
			ReleaseOut[0] = TmpBufOut;
			// Both temporaries are released even when decryption throws.
			SBUtils.releaseArrays(ReleaseIn, ReleaseOut);
		}/*finally*/

		return Result;
	}


	/**
	 * Stream form of the enveloped decrypt. Only InCount bytes of InStream are parsed, cast to
	 * int. There are no output-size checks, because the plaintext goes straight to OutStream.
	 */
	public final int decrypt(TElStream InStream, TElStream OutStream, long InCount) throws EElCertStorageError,
			EElCryptoProviderError, EElECError, EElHashFunctionError,
			EElOIDError, EElPublicKeyCryptoError,
			EElSymmetricCryptoError, EElUnicodeError,
			EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException 
	{
		int Result;
		// Fake and FakeBuf fill the buffer parameters of decryptContent, which neither checks nor
		// writes them when a stream is given.
		TSBInteger Fake = new TSBInteger();
		byte[] Key= new byte[0];
		byte[] FakeBuf= new byte[0];
        SBUtils.checkLicenseKey();				 
		if ((SBUtils.getVersion() !=  0) || (system.fpc_unicodestr_compare_equal(SBUtils.getUserName(), SBUtils.getCompanyName()) != 0))
			SBMessages.tickCounter();
		
		TElPKCS7Message FMessage;
		TElPKCS7Recipient Recipient;
		TElSymmetricKeyMaterial KeyMaterial;
		FMessage = new TElPKCS7Message();
		FUsedCertificate = -1;

		KeyMaterial = null;
		Recipient = null;		
		FErrorInfo = "";
		FOriginatorCertificates.clear();
		FOriginatorCRLs.clear();
		FUnprotectedAttributes.setCount(0);		
		if (FMessage.loadFromStream(InStream, (int) InCount) == 0)
		{
			// ordinal 2: enveloped data
			if (FMessage.getContentType().fpcOrdinal() == 2)
			{
				extractRecipientIDs(FMessage);				
				extractOtherInfo(FMessage);				
				if (FCertStorage != null)
				{					
					int CertIndex = 0;					
					TElX509Certificate Certificate;					
					TElPKCS7Recipient[] TmpRecipient;				
					int[] TmpCertIndex;				
					boolean KeyDecrypted = false;
					// The same certificate retry loop as in the buffer overload, with the same
					// split between 8194 and 8195.
					do 
					{
						TmpRecipient = new TElPKCS7Recipient[1];
						TmpCertIndex = new int[1];
						TmpRecipient[0] = Recipient;
						TmpCertIndex[0] = CertIndex;
						Certificate = findRecipientCertificate(FMessage, TmpRecipient, TmpCertIndex);
						Recipient = TmpRecipient[0];
						CertIndex = TmpCertIndex[0];
						if (Certificate == null)
						{
							// no certificate matches any recipient
							Result = 8194;
							Object[] tempVar = new Object[]{FMessage};
							SBUtils.freeAndNil(tempVar);FMessage = (TElPKCS7Message)tempVar[0];
							return Result;
						}
                        byte[][] SetKey = new byte[1][];
                        SetKey[0] = Key;
                        boolean OpRes = decryptKey(Certificate, Recipient, SetKey);
						Key = SetKey[0];
						if (! OpRes)
						{
                            TElSymmetricKeyMaterial[]  NewKey = new TElSymmetricKeyMaterial[1];
                            NewKey[0] = KeyMaterial;
							OpRes = importEncryptedSymmetricKey(Certificate, Recipient, FMessage, NewKey);	
                            KeyMaterial = NewKey[0];
							if (!OpRes)
							{
								CertIndex++;
							}
							else
							{
								KeyDecrypted = true;
							}
						}
						else
						{
							KeyDecrypted = true;
						}							
						if (KeyDecrypted || (FCertStorage.getCount() <= CertIndex))
							break;
					}
                    while(true);

					// Without a recovered key the result is 8195, and KeyMaterial is freed only
					// inside this branch.
					if (KeyDecrypted)
					{
						//now we can decrypt content
						if (!decryptContent(FMessage.getEnvelopedData().getEncryptedContent(), Key, KeyMaterial, FakeBuf, Fake, OutStream))
							Result = 8197;
						else
						{
							Result = 0;
							FUsedCertificate = CertIndex;
						}
						if (KeyMaterial != null)
						{
							Object[] tempVar4 = new Object[]{KeyMaterial};
							SBUtils.freeAndNil(tempVar4);KeyMaterial = (TElSymmetricKeyMaterial)tempVar4[0];
						}
					}
					else
						Result = 8195;
				}
				else
					Result = 8194;

			}
			else
				Result = 8193;
		}
		else
			Result = 8198;
		
		Object[] tempVar3 = new Object[]{FMessage};
		SBUtils.freeAndNil(tempVar3);FMessage = (TElPKCS7Message)tempVar3[0];
		return Result;
	}

	/**
	 * Decrypts encrypted data (content type ordinal 5) with the caller's symmetric key; no
	 * certificate storage is involved.
	 */
	public final int decrypt(byte[] InBuffer, byte[] OutBuffer, TSBInteger OutSize, byte[] Key)
	{
		byte[] StrKey= new byte[0];		
		int Result;
		int KeySize;
		SBUtils.checkLicenseKey();		
		if ((SBUtils.getVersion() !=  0) || (system.fpc_unicodestr_compare_equal(SBUtils.getUserName(), SBUtils.getCompanyName()) != 0))
			SBMessages.tickCounter();
		
		// A null Key gives a length of 0, so an empty key array is passed on.
		KeySize = Key != null ? Key.length : 0;	
		TElPKCS7Message FMessage;
		FMessage = new TElPKCS7Message();
		FUsedCertificate = -1;
		FErrorInfo = "";
		FOriginatorCertificates.clear();
		FOriginatorCRLs.clear();
		FUnprotectedAttributes.setCount(0);
		if (FMessage.loadFromBuffer(InBuffer) == 0)
		{
			// ordinal 5: encrypted data
			if (FMessage.getContentType().fpcOrdinal() == 5)
			{
				if (! TSBInteger.lower(OutSize, InBuffer != null ? InBuffer.length : 0))
				{
					// Encrypted data has no recipients, so the issuer list is emptied and
					// getCertIDCount reports 0.
					clearCertIDs();					
					// Versions above 2 are rejected with 8198, the same code as a parse failure.
					if (FMessage.getEncryptedData().getVersion() <= 2)
					{
						// Only inner content typed as PKCS#7 data is accepted; any other inner
						// type gives 8193.
						if (SBUtils.compareContent(FMessage.getEncryptedData().getEncryptedContent().getContentType(), TByteArrayConst.assign_2(SBPKCS7.SB_OID_PKCS7_DATA)))
						{
							byte[][] TmpStrKey = new byte[1][];
							TmpStrKey[0] = StrKey;
							// The key is copied into a new array of the same length, and
							// decryptContent gets that copy.
							SBUtils.setLength(TmpStrKey, KeySize);
							StrKey = TmpStrKey[0];
							SBUtils.sbMove(Key, 0, StrKey, 0, StrKey != null ? StrKey.length : 0);
							if (!decryptContent(FMessage.getEncryptedData().getEncryptedContent(), StrKey, null, OutBuffer, OutSize, null))
								Result = 8197;
							else
								Result = 0;							
						}
						else
							Result = 8193;						
					}
					else
						Result = 8198;					
				}
				else
				{
					TSBInteger.assign(InBuffer != null ? InBuffer.length : 0).fpcDeepCopy(OutSize);
					Result = 8196;
				}
			}
			else
				Result = 8193;		
		}
		else
			Result = 8198;
		
		Object[] tempVar = new Object[]{FMessage};
		SBUtils.freeAndNil(tempVar);FMessage = (TElPKCS7Message)tempVar[0];
		return Result;
	}


	/**
	 * Slice form of the key-based decrypt: it clones the input range, decrypts into a temporary
	 * buffer of OutSize bytes and copies the result to OutStartIndex only when the result is 0.
	 */
	public final int decrypt(byte[] InBuffer, int InStartIndex, int InSize, byte[] OutBuffer, int OutStartIndex, TSBInteger OutSize, byte[] Key)
	{
		byte[] TmpBufOut= new byte[0];
		byte[] TmpBufIn;
		int Result;
		TmpBufIn = SBUtils.cloneArray(InBuffer, InStartIndex, InSize);
		try 
		{
			byte[][] TmpOut = new byte[1][];
			TmpOut[0] = TmpBufOut;
			SBUtils.setLength(TmpOut, TSBInteger.assign(OutSize));
			TmpBufOut = TmpOut[0];
			Result = decrypt(TmpBufIn, TmpBufOut, OutSize, Key);
			if (Result == 0)
				SBUtils.sbMove(TmpBufOut, 0, OutBuffer, OutStartIndex, TSBInteger.assign(OutSize));
		}
		finally 
		{			
			byte[][] ReleaseIn = new byte[1][];
			ReleaseIn[0] = TmpBufIn;
			byte[][] ReleaseOut = new byte[1][];
			ReleaseOut[0] = TmpBufOut;
			SBUtils.releaseArrays(ReleaseIn, ReleaseOut);
		}/*finally*/

		return Result;
	}


	/**
	 * Stream form of the key-based decrypt; plaintext is written to OutStream, and the same
	 * version and inner-type checks apply.
	 */
	public final int decrypt(TElStream InStream, TElStream OutStream, byte[] Key, long InCount)
	{
		int Result;
		TSBInteger Fake = new TSBInteger();
		byte[] StrKey= new byte[0];
		byte[] FakeBuf= new byte[0];
		SBUtils.checkLicenseKey();
		if ((SBUtils.getVersion() !=  0) || (system.fpc_unicodestr_compare_equal(SBUtils.getUserName(), SBUtils.getCompanyName()) != 0))
			SBMessages.tickCounter();
        int KeySize;
        KeySize = Key != null ? Key.length : 0;		
		
		TElPKCS7Message FMessage;
		
		FMessage = new TElPKCS7Message();
		FUsedCertificate = -1;
		FErrorInfo = "";
		FOriginatorCertificates.clear();
		FOriginatorCRLs.clear();
		FUnprotectedAttributes.setCount(0);		
		if (FMessage.loadFromStream(InStream,  (int) InCount) == 0)
		{
			// ordinal 5: encrypted data
			if (FMessage.getContentType().fpcOrdinal() == 5)
			{
				clearCertIDs();				
				if (FMessage.getEncryptedData().getVersion() <= 2)
				{
					if (SBUtils.compareContent(FMessage.getEncryptedData().getEncryptedContent().getContentType(), TByteArrayConst.assign_2(SBPKCS7.SB_OID_PKCS7_DATA)))
					{
						byte[][] TmpStrKey = new byte[1][];
						TmpStrKey[0] = StrKey;
						SBUtils.setLength(TmpStrKey, KeySize);
						StrKey = TmpStrKey[0];
						SBUtils.sbMove(Key, 0, StrKey, 0, StrKey != null ? StrKey.length : 0);
						if (!decryptContent(FMessage.getEncryptedData().getEncryptedContent(), StrKey, null, FakeBuf, Fake, OutStream))
							Result = 8197;
						else
							Result = 0;
					}
					else 
						Result = 8193;
				}
				else
					Result = 8198;
			}
			else
				Result = 8193;
		}
		else
			Result = 8198;

		Object[] tempVar = new Object[]{FMessage};
		SBUtils.freeAndNil(tempVar);FMessage = (TElPKCS7Message)tempVar[0];
		return Result;
	}


	/**
	 * Scans recipients in order and, for each one, stored certificates from CertIndex[0] upward.
	 * It returns the first certificate that has a private key and matches the recipient's issuer,
	 * and writes the recipient and index to the out-arrays. When nothing matches it returns null
	 * and leaves both arrays unchanged.
	 */
	protected final TElX509Certificate findRecipientCertificate(TElPKCS7Message Msg, TElPKCS7Recipient[] Recipient, int[] CertIndex)
	{
		TElX509Certificate result ;
		int I;
		int J;
		result  = null;		
		for(I = (int)0; I <= (Msg.getEnvelopedData().getRecipientCount() - 1); I++)
		{
			for(J = (int)CertIndex[0]; J <= (FCertStorage.getCount() - 1); J++)
			{
				if (
					(FCertStorage.getCertificate(J).getPrivateKeyExists()) && 
					(SBMessages.certCorrespondsToIssuer(
                        FCertStorage.getCertificate(J), Msg.getEnvelopedData().getRecipient(I).getIssuer())))
				{
					result = FCertStorage.getCertificate(J);
					Recipient[0] = Msg.getEnvelopedData().getRecipient(I);
					CertIndex[0] = J;
					return result;
				}
			}
		}
		return result;
	}


	/**
	 * Rebuilds FCertIDs from the enveloped data, one issuer copy per recipient, freeing the
	 * previous entries first.
	 */
	protected final void extractRecipientIDs(TElPKCS7Message Msg)
	{
		int I;
		int J;
		TElPKCS7FakedIssuer Issuer;
		clearCertIDs();		
		for(I = (int)0; I <= (Msg.getEnvelopedData().getRecipientCount() - 1); I++)
		{
			Issuer = new TElPKCS7FakedIssuer();
			Issuer.setSerialNumber(Msg.getEnvelopedData().getRecipient(I).getIssuer().getSerialNumber());			
			Issuer.getIssuer().setCount(Msg.getEnvelopedData().getRecipient(I).getIssuer().getIssuer().getCount());			
			for(J = (int)0; J <= (Msg.getEnvelopedData().getRecipient(I).getIssuer().getIssuer().getCount() - 1); J++)
			{
				// Name entries are cloned, so the list outlives the parsed message that decrypt
				// frees.
				Issuer.getIssuer().setOID(J, SBUtils.cloneArray(Msg.getEnvelopedData().getRecipient(I).getIssuer().getIssuer().getOID(J)));
				Issuer.getIssuer().setValue(J, SBUtils.cloneArray(Msg.getEnvelopedData().getRecipient(I).getIssuer().getIssuer().getValue(J)));
				Issuer.getIssuer().setTag(J, (byte) (Msg.getEnvelopedData().getRecipient(I).getIssuer().getIssuer().getTag(J)&0xff));
				Issuer.getIssuer().setGroup(J, Msg.getEnvelopedData().getRecipient(I).getIssuer().getIssuer().getGroup(J));
			}
			FCertIDs.add_2(Issuer);
		}
		// Fires before findRecipientCertificate runs, and only when a handler is assigned.
		if (FOnCertIDs.method.code != null)
			FOnCertIDs.invoke(this, FCertIDs);		
	}


	/**
	 * Copies the originator certificates, CRLs and unprotected attributes of the enveloped data
	 * into the fields that decrypt cleared beforehand.
	 */
	protected final void extractOtherInfo(TElPKCS7Message Msg)
	{
		int I;
		for(I = (int)0; I <= (Msg.getEnvelopedData().getOriginatorCertificates().getCount() - 1); I++)
			FOriginatorCertificates.add(Msg.getEnvelopedData().getOriginatorCertificates().getCertificate(I), true);
		for(I = (int)0; I <= (Msg.getEnvelopedData().getOriginatorCRLs().getCount() - 1); I++)
			FOriginatorCRLs.add(Msg.getEnvelopedData().getOriginatorCRLs().getCRL(I));
		Msg.getEnvelopedData().getUnprotectedAttributes().copy(FUnprotectedAttributes);
	}



	/**
	 * Passed to the cipher as its progress callback; it returns false when no OnProgress handler
	 * is assigned, and otherwise the handler's answer.
	 */
	protected final boolean decryptProgressFunc(TObject Sender, long Total, long Current)
	{
		boolean result = false;
		if (FOnProgress.method.code != null)
			result = FOnProgress.invoke(this, Total, Current);

		return result;
	}


	/**
	 * Reads the GOST IV and parameter set from the content algorithm parameters, returning false
	 * on any shape mismatch.
	 */
	protected final boolean extractGOSTKeyParameters(TElPKCS7EncryptedContent Content, byte[][] ParamSet, byte[][] IV)
	{
		boolean result = false;
		TElASN1ConstrainedTag Tag;
		TElASN1ConstrainedTag cTag;
		int Res;
		Tag = TElASN1ConstrainedTag.createInstance();
		try 
		{
			Res = 0;
			// Accepts only one top-level constructed element holding exactly two elements, with
			// universal tags 4 (OCTET STRING) and 6 (OBJECT IDENTIFIER) in that order.
			if (!Tag.loadFromBuffer(Content.getContentEncryptionAlgorithmParams()) || (Tag.getCount() != 1))
				Res = 2;
			else if (!Tag.getField(0).getIsConstrained())
				Res = 2;
			else
			{
				cTag = (TElASN1ConstrainedTag) Tag.getField(0);								
				if ((cTag.getCount() != 2) || !cTag.getField(0).checkType((byte) 4, false) || !cTag.getField(1).checkType((byte) 6, false))
					Res = 2;
				else
				{
					// The OCTET STRING becomes the IV and the OBJECT IDENTIFIER the parameter set;
					// both are given to decryptContent as out-values.
					IV[0] = ((TElASN1SimpleTag) cTag.getField(0)).getContent();
					ParamSet[0] = ((TElASN1SimpleTag) cTag.getField(1)).getContent();
					result = true;
				}
			}
		}
		finally 
		{
			Object[] tempVar7 = new Object[]{Tag};
			SBUtils.freeAndNil(tempVar7);Tag = (TElASN1ConstrainedTag)tempVar7[0];// cTag is not to be freed here cause it shares memory with Tag.
		}
		return result;
	}




	/**
	 * Reads the RC2 IV from the algorithm parameters and checks that the key length agrees with
	 * them; on success IV[0] holds 8 bytes.
	 */
	protected final boolean extractRC2KeyParameters(TElPKCS7EncryptedContent Content, byte[] Key, byte[][] IV)
	{
		boolean result = false;
		TElASN1ConstrainedTag Tag;
		TElASN1SimpleTag STag;
		int Res;
		int Tmp;
		Tag = TElASN1ConstrainedTag.createInstance();
		try 
		{
			byte[][] TmpIV = new byte[1][];
			TmpIV[0] = IV[0];
			// The IV is set to 8 bytes up front; both accepted forms copy exactly 8 bytes into it.
			SBUtils.setLength(TmpIV, 8);
			IV[0] = TmpIV[0];
			Res = 0;
			if (!Tag.loadFromBuffer(Content.getContentEncryptionAlgorithmParams()))
				Res = 2;
			else if (Tag.getCount() < 1)
				Res = 2;
			else if (!Tag.getField(0).getIsConstrained())
			{
				// The bare form must be an 8-byte OCTET STRING, and the key must then be exactly 4
				// bytes.
				STag = (TElASN1SimpleTag) Tag.getField(0);				
				// 4: OCTET STRING
				if (((STag.getTagId()&0xff) != 4) || ((STag.getContent() != null ? STag.getContent().length : 0) != 8) || ((Key != null ? Key.length : 0) != 4))
					Res = 2;
				else
				{
					SBUtils.sbMove(STag.getContent(), 0, IV[0], 0, 8);
					result = true;
				}
			}
			// 48: SEQUENCE
			else if ((Tag.getField(0).getTagId()&0xff) == 48)
			{
				// The SEQUENCE form must hold two primitive elements: an INTEGER version, then the
				// IV.
				if (((TElASN1ConstrainedTag) Tag.getField(0)).getCount() != 2)
					Res = 2;
				else if (((TElASN1ConstrainedTag) Tag.getField(0)).getField(0).getIsConstrained())
					Res = 2;
				else if (((TElASN1ConstrainedTag) Tag.getField(0)).getField(1).getIsConstrained())
					Res = 2;
				else
				{
					STag = (TElASN1SimpleTag) ((TElASN1ConstrainedTag) Tag.getField(0)).getField(0);					
					// 2: INTEGER
					if ((STag.getTagId()&0xff) != 2)
						Res = 2;
					else
					{
						// The version maps to a bit count, and the key byte length must equal that
						// count shifted right by 3. For example, 128 bits requires a 16-byte key.
						Tmp = getRC2KeyLengthByIdentifier(STag.getContent());						
						STag = (TElASN1SimpleTag) ((TElASN1ConstrainedTag) Tag.getField(0)).getField(1);						
						if (((STag.getTagId()&0xff) != 4) || ((STag.getContent() != null ? STag.getContent().length : 0) != 8) || ((Key != null ? Key.length : 0) != Tmp >> 3))
							Res = 2;
						else
						{
							SBUtils.sbMove(STag.getContent(), 0, IV[0], 0, 8);
							result = true;
						}
					}
				}
			}
			else
				Res = 2;
		}
		finally 
		{
			Object[] tempVar5 = new Object[]{Tag};
			SBUtils.freeAndNil(tempVar5);Tag = (TElASN1ConstrainedTag)tempVar5[0];
		}
		return result;
	}



	/**
	 * Decrypts every encrypted-content part, writing to OutStream when it is given and to
	 * OutBuffer otherwise. It returns true only after finalization succeeds.
	 */
	protected final boolean decryptContent(TElPKCS7EncryptedContent Content, byte[] Key, TElSymmetricKeyMaterial KeyMaterial, byte[] OutBuffer, TSBInteger OutSize, TElStream OutStream)
	{
		boolean result = false;
		TElSymmetricCryptoFactory Factory;
		TElSymmetricCrypto Crypto;
		boolean ExternalKeyMaterialUsed;
		byte[] IV= new byte[0];
		byte[] InBuf= new byte[0];
		byte[] OutBuf= new byte[0];
		byte[] GOSTParamSet= new byte[0];
		int Alg;
		int BlockSize;
		int Read;
		int Written;
		int ChunkOutSize;
		long Needed;
		long Total;
		long CurrOutOffset;
		long CurrOffset;
		int I;
		TSBSymmetricCryptoMode Mode;		
		TSBSymmetricCryptoMode cmDefault =TSBSymmetricCryptoMode.cmDefault;		
		//checking size
		if (OutStream == null)
		{
			// In buffer mode the sum of the part sizes is the capacity needed. For example, parts
			// of 300 and 212 bytes with an OutSize of 400 set OutSize to 512 and return false.
			Needed = 0;
			for(I = (int)0; I <= (Content.getEncryptedContentPartCount() - 1); I++)
				Needed+=Content.getEncryptedContentPart(I).getSize();
			if (TSBInteger.greater(TSBInteger.assign((int) Needed), OutSize))
			{
				TSBInteger.assign((int) Needed).fpcDeepCopy(OutSize);
				return false;
			}			
		}		
		// The algorithm fields are updated before the cipher is created, so getAlgorithm and
		// getBitsInKey reflect this call even if it fails later.
		Alg = SBConstants.getAlgorithmByOID(Content.getContentEncryptionAlgorithm(), false);
		FAlgorithm = Alg;
		FBitsInKey = (Key != null ? Key.length : 0) << 3;		
		ExternalKeyMaterialUsed = KeyMaterial != null;		
		try 
		{
			Factory = new TElSymmetricCryptoFactory();
			try 
			{
				Factory.setCryptoProviderManager(FCryptoProviderManager);
                TSBSymmetricCryptoMode cmCFB8 = TSBSymmetricCryptoMode.cmCFB8;
                TSBSymmetricCryptoMode cmCBC = TSBSymmetricCryptoMode.cmCBC;
        
				// Algorithm 28673 uses the cipher's default mode, 28707 uses CFB8 and every other
				// algorithm uses CBC.
				if (FAlgorithm == 28673)
					Mode = cmDefault;
				else if (FAlgorithm == 28707)
					Mode = cmCFB8;
				else
					Mode = cmCBC;
				
				Crypto = Factory.createInstance(Content.getContentEncryptionAlgorithm(), Mode);
			}
			finally 
			{
				Object[] tempVar8 = new Object[]{Factory};
				SBUtils.freeAndNil(tempVar8);Factory = (TElSymmetricCryptoFactory)tempVar8[0];
			}/*finally*/
			// With no cipher for the OID, the result stays false.
			if (Crypto == null)
				return result;
			try 
			{
				// Material passed in by the caller is used as it is, with no key or IV setup; only
				// material created here is set up and later freed.
				if (KeyMaterial == null)
					KeyMaterial = new TElSymmetricKeyMaterial(null);
				try 
				{
					if (!ExternalKeyMaterialUsed)
					{
						//setting up the key material for crypto		
						KeyMaterial.setKey(Key);						
						// 28707: GOST 28147-89
						if (Alg == 28707)
						{
							byte[][] TmpParamSet = new byte[1][];
							TmpParamSet[0] = GOSTParamSet;
							byte[][] TmpIV = new byte[1][];
							TmpIV[0] = IV;
							boolean OpRes = extractGOSTKeyParameters(Content, TmpParamSet, TmpIV);
							GOSTParamSet = TmpParamSet[0];
							IV = TmpIV[0];
							if (!OpRes)
								return result;
							((TElGOST28147SymmetricCrypto) Crypto).setParamSet(GOSTParamSet);
							((TElGOST28147SymmetricCrypto) Crypto).setUseKeyMeshing(true);
						}
						else if ((Alg == 28676) || (Alg == 28673))
						{
							// 28676 carries RC2 parameters, 28673 uses no IV
							if (Alg != 28673)
							{
								byte[][] TmpIV = new byte[1][];
								TmpIV[0] = IV;
								boolean OpRes = extractRC2KeyParameters(Content, Key, TmpIV);
								IV = TmpIV[0];
								if (!OpRes)
									return result;
							}
							else
							{
								byte[][] TmpIV = new byte[1][];
								TmpIV[0] = IV;
								SBUtils.setLength(TmpIV, 0);
								IV = TmpIV[0];
							}
						}
						else
						{
							// The IV is the last BlockSize bytes of the algorithm parameters. For
							// example, 18 bytes of parameters with a 16-byte block copy bytes 2 to
							// 17.
							BlockSize = Crypto.getBlockSize();
							if ((Content.getContentEncryptionAlgorithmParams() != null ? Content.getContentEncryptionAlgorithmParams().length : 0) < BlockSize)
								return result;
							byte[][] TmpIV = new byte[1][];
							TmpIV[0] = IV;
							SBUtils.setLength(TmpIV, Crypto.getBlockSize());
							IV = TmpIV[0];
							SBUtils.sbMove(Content.getContentEncryptionAlgorithmParams(), (Content.getContentEncryptionAlgorithmParams() != null ? Content.getContentEncryptionAlgorithmParams().length : 0) - BlockSize, IV, 0, Crypto.getBlockSize()
							);	//moving IV
						}
						KeyMaterial.setIV(IV);
					} // if (! ExternalKeyMaterialUsed)					
					//now we are ready for decrypting content
					Crypto.setKeyMaterial(KeyMaterial);
					// PKCS5 padding is set before initialization, and finalization accounts for
					// it.
					Crypto.setPadding(TSBSymmetricCipherPadding.cpPKCS5);					
					//working just with OnProgress
					Crypto.setOnProgress(new TSBProgressEvent(this, "decryptProgressFunc" , new Class[] { TObject.class, long.class, long.class }));										
					//alloc'ing
					Crypto.initializeDecryption();
					byte[][] TmpInBuf = new byte[1][];
					TmpInBuf[0] = InBuf;
					// Input and output work buffers are 32768 bytes each, which bounds each read
					// and each decryptUpdate call.
					SBUtils.setLength(TmpInBuf, 32768);
					InBuf = TmpInBuf[0];
					byte[][] TmpOutBuf = new byte[1][];
					TmpOutBuf[0] = OutBuf;
					SBUtils.setLength(TmpOutBuf, 32768);
					OutBuf = TmpOutBuf[0];
					//and decrypting
					CurrOutOffset = 0;					
					Total = 0;
					// Total is the sum of all part sizes, used as the denominator for doProgress.
					for(I = (int)0; I <= (Content.getEncryptedContentPartCount() - 1); I++)
						Total += Content.getEncryptedContentPart(I).getSize();					
					for(I = (int)0; I <= (Content.getEncryptedContentPartCount() - 1); I++)
					{
						CurrOffset = 0;
						while (Content.getEncryptedContentPart(I).getSize() > CurrOffset)
						{
							// Each part is read in chunks from CurrOffset. Written is whatever
							// decryptUpdate reports and can differ from Read, so CurrOutOffset
							// advances by Written.
							Read = (int) (Content.getEncryptedContentPart(I).read(InBuf, 0, InBuf != null ? InBuf.length : 0, CurrOffset));
							CurrOffset = CurrOffset + Read;							
							ChunkOutSize = OutBuf != null ? OutBuf.length : 0;
                            byte[][] tmpBuf = new byte[1][];
                            tmpBuf[0] = OutBuf;
							Written = Crypto.decryptUpdate(InBuf, 0, Read, tmpBuf, 0, ChunkOutSize);
                            OutBuf=tmpBuf[0];
							//inserting decrypted chunk in outputs
							if (OutStream != null)
								OutStream.write(OutBuf, 0, Written);
							else
								SBUtils.sbMove(OutBuf, 0, OutBuffer, (int) CurrOutOffset, Written);
							CurrOutOffset += Written;
							// A false from doProgress raises the cancellation error; the outer
							// catch turns it into a false result after the finally blocks have
							// released everything.
							if (!doProgress(Total, CurrOutOffset))
								raiseCancelledByUserError();
						}
					}
					
					ChunkOutSize = OutBuf != null ? OutBuf.length : 0;
                    byte[][] tmpBuf = new byte[1][];
                    tmpBuf[0] = OutBuf;
					// Finalization emits any remaining bytes and is needed to complete the output.
					Written = Crypto.finalizeDecryption(tmpBuf, 0, ChunkOutSize);
                    OutBuf=tmpBuf[0];
					//inserting decrypted finalizing chunk in outputs
					
					if (OutStream != null)
						OutStream.write(OutBuf, 0, Written);
					else
					{
						SBUtils.sbMove(OutBuf, 0, OutBuffer, (int) CurrOutOffset, Written);
						// OutSize receives the total plaintext written, e.g. 496 bytes of updates
						// plus 16 from finalization gives 512.
						TSBInteger.assign((int) (CurrOutOffset + Written)).fpcDeepCopy(OutSize);
					}
					result = true;
				}
				finally 
				{
					if (!ExternalKeyMaterialUsed)
					{
						Object[] tempVar9 = new Object[]{KeyMaterial};
						SBUtils.freeAndNil(tempVar9);KeyMaterial = (TElSymmetricKeyMaterial)tempVar9[0];
					}
					byte[][] ReleaseIn = new byte[1][];
					ReleaseIn[0] = InBuf;
					byte[][] ReleaseOut = new byte[1][];
					ReleaseOut[0] = OutBuf;
					SBUtils.releaseArrays(ReleaseIn, ReleaseOut);
				}
			}
			finally 
			{
				Object[] tempVar10 = new Object[]{Crypto};
				SBUtils.freeAndNil(tempVar10);Crypto = (TElSymmetricCrypto)tempVar10[0];
			}/*finally*/
		}
		catch (Throwable e)
		{
			// any failure leaves the result as it is
		}
		
		return result;
	}



	/**
	 * Converts an RC2 version INTEGER to a bit count through SBMessages.RC2Identifiers2KeyLength.
	 * It uses the last byte when there are several, the only byte when there is one, and entry 0
	 * when the array is empty; for example, bytes 0x00, 0x3A use index 0x3A.
	 */
	protected final int getRC2KeyLengthByIdentifier(byte[] Id)
	{
		int result ;		
		if ((Id != null ? Id.length : 0) > 1)
			result = (SBMessages.RC2Identifiers2KeyLength[(Id[(Id != null ? Id.length : 0) - 1]&0xff)]&0xff);
		else if ((Id != null ? Id.length : 0) == 1)
			result = (SBMessages.RC2Identifiers2KeyLength[(Id[0]&0xff)]&0xff);
		else
			result = (SBMessages.RC2Identifiers2KeyLength[0]&0xff);		
		return result;
	}


	/**
	 * Keeps a reference to the caller's storage; the decryptor never frees it.
	 */
	public final void setCertStorage(TElCustomCertStorage Value){FCertStorage = Value;}

	/**
	 * Returns null for indexes outside 0 to count minus 1 instead of failing.
	 */
	public final TElPKCS7Issuer getCertID(int Index)
	{
		TElPKCS7Issuer result;
		if ((Index >= 0) && (FCertIDs.getCount() > Index))
			result = (TElPKCS7Issuer) FCertIDs.getItem(Index);
		else
			result = null;
		return result;
	}

	/**
	 * Frees every owned issuer, then empties the list.
	 */
	protected final void clearCertIDs()
	{
		int I;
		for(I = (int)0; I <= (FCertIDs.getCount() - 1); I++)
			((TElPKCS7Issuer) FCertIDs.getItem(I)).Free();
		FCertIDs.clear();
    }


	public final int getCertIDCount(){
		return FCertIDs.getCount();}

	public final int getUsedCertificate(){
		return FUsedCertificate;}

	/**
	 * Parses the whole buffer and returns true only when parsing succeeds and the content type
	 * ordinal is 5.
	 */
	public static  boolean isConventionallyEncrypted(Class<? extends TElMessageDecryptor> AClass, byte[] Buffer)
	{
		boolean result = false;
		TElPKCS7Message FMessage;
		SBUtils.checkLicenseKey();			
		FMessage = new TElPKCS7Message();
		if (FMessage.loadFromBuffer(Buffer) != 0)
			result = false;
		else
			// ordinal 5: encrypted data
			if (FMessage.getContentType().fpcOrdinal() != 5)
			result = false;
		else
			result = true;
		Object[] tempVar = new Object[]{FMessage};
		SBUtils.freeAndNil(tempVar);FMessage = (TElPKCS7Message)tempVar[0];
		return result;
	}
	
	/**************************************************************************/
	/*                            Properties Getters                          */
	/**************************************************************************/
	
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
	
	public short getDecryptionOptions()
	{
		return FDecryptionOptions;
	}
	
	/**
	 * Returns a copy, so changing the result does not change the stored handler.
	 */
	public TSBCertIDsEvent getOnCertIDs()
	{
		TSBCertIDsEvent result = new TSBCertIDsEvent();
		FOnCertIDs.fpcDeepCopy(result);
		return result;
	}	
	
	public TElMemoryCRLStorage getOriginatorCRLs()
	{
		return FOriginatorCRLs;
	}
	
	public TElMemoryCertStorage getOriginatorCertificates()
	{
		return FOriginatorCertificates;
	}
	
	public TElPKCS7Attributes getUnprotectedAttributes()
	{
		return FUnprotectedAttributes;
	}

	public boolean getUseOAEP()
	{
		return FUseOAEP;
	}
	
	/**************************************************************************/
	/*                            Properties Setters                          */
	/**************************************************************************/
	
	public void setDecryptionOptions(short Value)
	{
		FDecryptionOptions = (short)Value;
	}	

	/**
	 * Copies Value into the stored handler, so Value must not be null.
	 */
	public void setOnCertIDs(TSBCertIDsEvent Value)
	{
		Value.fpcDeepCopy(FOnCertIDs);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
