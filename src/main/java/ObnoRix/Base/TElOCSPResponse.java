/*
 * Parses a DER-encoded OCSP response into its responder ID, production time, single responses,
 * signature data and embedded certificates, and verifies the signature. The response may be a full
 * one that wraps a basic response or a bare basic response. load must run before the getters, the
 * save methods or validate give useful results; it calls clear first and keeps the raw input in
 * FData and the basic-response bytes in FDataBasic. validate looks for the signer through
 * isSignerCertificate, trying the given CA certificate, then the embedded certificates, then the
 * certificate-needed event, and checks the signature over the re-encoded tbsResponseData.
 */
package ObnoRix.Base;

import java.util.Date;

import org.freepascal.rtl.TObject;

public class TElOCSPResponse extends TObject
{
	/**
	 * Raw DER of the whole response as loaded, cut to the length the outer tag actually uses;
	 * save, assign and equalsTo all work from it.
	 */
	byte[] FData;
	/**
	 * DER of the basic response: the inner octet-string content for a full response, or a copy of
	 * FData when the input was already a basic response; saveBasic writes it out.
	 */
	byte[] FDataBasic;
	/**
	 * Asked for the signer when no embedded certificate matches; held by value, since the getter
	 * and setter both deep-copy it.
	 */
	TSBCMSCertificateNeededEvent FOnCertificateNeeded = new TSBCMSCertificateNeededEvent();
	TElMemoryCertStorage FCertificates = new TElMemoryCertStorage(null);
	TElOCSPResponderID FResponderID = new TElOCSPResponderID();
	int FSignatureAlgorithm;
	Date FProducedAt;
	/**
	 * Owns its TElOCSPSingleResponse items; clear frees each one before emptying the list.
	 */
	ArrayList FResponses = new ArrayList();
	/**
	 * Algorithm OID as read from the signature algorithm identifier; validate hands it to the
	 * crypto factory to pick the verifier.
	 */
	byte[] FSigAlgOID;
	/**
	 * Re-encoded tbsResponseData, the exact bytes the signature covers.
	 */
	byte[] FTBS;
	byte[] FSig;
	/**
	 * Same value as FSignatureAlgorithm after load; validate derives the hash algorithm from it.
	 */
	int FSigAlg;
	
	public TElOCSPResponse()
	{
		super();
	}
	
	@Override	
	public void Destroy()
	{
		// clear must run first because it walks FResponses to free each single response, which is
		// impossible once the list itself is freed.
		clear();
		Object[] temp = new Object[] {FCertificates};
		SBUtils.freeAndNil(temp);
		FCertificates = (TElMemoryCertStorage) temp[0];	
		temp = new Object[] {FResponderID};
		SBUtils.freeAndNil(temp);
		FResponderID = (TElOCSPResponderID) temp[0];
		temp = new Object[] {FResponses};
		SBUtils.freeAndNil(temp);
		FResponses = (ArrayList) temp[0];		 
		super.Destroy();
	}
	
	public final void clear()
	{
		// The single responses are freed one by one before the list is cleared, since the list
		// only holds references and would not release them.
		int[] temp = new int[] {FResponses.getCount() - 1};		
		int loopStart = 0, count = temp[0];
		if (loopStart <= count)
		{
			for(int i = loopStart; i <= count; i ++)
				((TElOCSPSingleResponse)FResponses.getItem(i)).Free();
		}
							
		FResponses.clear();		
		FCertificates.clear();
		// Resets to the same sentinel that FSigAlg gets below; load replaces both with the
		// algorithm read from the response.
		FSignatureAlgorithm = 32767;
		FResponderID.clear();
		FProducedAt = SBUtils.dateTimeFromOADate(0.0);
		FTBS = SBUtils.emptyArray(); 
		FSig = SBUtils.emptyArray();
		FSigAlg = 32767;		
	}
	
	public final boolean isSignerCertificate(TElX509Certificate Certificate)
	{	
		boolean result = false;
		TMessageDigest160 M160 = new TMessageDigest160();
		int[] Size = new int[] {0};
		byte[][] Buf = new byte[][] { SBUtils.emptyArray() };		
		// Only a key hash of exactly 20 bytes (SHA-1 size) selects hash matching; an empty hash,
		// which load leaves when the responder is identified by name, falls through to the RDN
		// comparison.
		if ((FResponderID.FSHA1KeyHash !=null ? FResponderID.FSHA1KeyHash.length : 0 ) == 20)
		{
			// Two-call pattern: the first call with an empty buffer reports the needed size in
			// Size, the buffer is sized to it, and the second call fills it.
			byte[][] tempArray = new byte[][] { Buf[0]};			
			Certificate.getPublicKeyBlob(tempArray, Size);			 
			Buf[0] = tempArray[0];
			
			tempArray = new byte[][] { Buf[0] };			
			SBUtils.setLength(tempArray, Size[0]);			 
			Buf[0]= tempArray[0];			
			
			tempArray = new byte[][] { Buf[0]};			
			Certificate.getPublicKeyBlob(tempArray, Size);			 
			Buf[0] = tempArray[0];
			
			tempArray = new byte[][] { Buf[0] };			
			SBUtils.setLength(tempArray, Size[0]);			 
			Buf[0]= tempArray[0];	
			// The SHA-1 of the public key blob is compared with the responder's key hash over the
			// hash's 20 bytes.
			SBSHA.hashSHA1(Buf[0], Size[0]).fpcDeepCopy(M160);
			if (SBUtils.compareMem(SBUtils.digestToByteArray160(M160), 0, FResponderID.FSHA1KeyHash, 0, (FResponderID.FSHA1KeyHash !=null ? FResponderID.FSHA1KeyHash.length : 0 )))
			{
				result = true;
			}
		}
		else
		{
			if (SBRDN.compareRDN(FResponderID.getName(), Certificate.getSubjectRDN()))
			{
				result = true;
			}
		}
		
		return result;
	}
	
	public final TElX509Certificate getSignerCertificate()
	{
		TElX509Certificate Cert = null;
		int[] temp = new int[] {FCertificates.getCount() - 1};		
		// Embedded certificates are tried in storage order and the first one that matches the
		// responder ID is returned.
		for(int i = 0; i <= temp[0]; i ++)
		{
			Cert = (TElX509Certificate)FCertificates.getCertificate(i);
			
			if (isSignerCertificate(Cert))
			{
				return Cert;
			}
			Cert = null;
		}
		
		// Cert is always null by this point, because a match returns early; the event is used only
		// when a handler has been assigned.
		if ((Cert == null) && (((TSBCMSCertificateNeededEvent)FOnCertificateNeeded).method.code !=null))
		{
			TElCertificateLookup Lookup = null;
			try
			{
				Lookup = new TElCertificateLookup(null);
				Lookup.setCriteria(0);
				Lookup.setOptions((short) 2);
				// Both criteria can be set together when the responder ID carries a key hash and a
				// name; each adds its own bit to the criteria mask.
				if ((FResponderID.FSHA1KeyHash !=null ? FResponderID.FSHA1KeyHash.length : 0 ) > 0)
				{
					// look up by SHA-1 public key hash
					Lookup.setCriteria(Lookup.getCriteria() | 0x800);
					Lookup.setPublicKeyHash(FResponderID.FSHA1KeyHash);
					Lookup.setPublicKeyHashAlgorithm(28929);
				}
	
				if (FResponderID.getName().getCount() > 0)
				{
					// look up by subject name
					Lookup.setCriteria(Lookup.getCriteria() | 2);
					Lookup.getSubjectRDN().assign(FResponderID.getName());
				}
	
				// Lookup is freed in the finally block as soon as the handler returns, so a
				// handler must not keep a reference to it.
				Cert = ((TSBCMSCertificateNeededEvent)FOnCertificateNeeded).invoke(this, Lookup);
			}
			finally
			{
				Object[] temp1 = new Object[] {Lookup};
				SBUtils.freeAndNil(temp1);
				Lookup = (TElCertificateLookup) temp1[0];
			}
		}
		
		return Cert;
	}
	
	public final TSBCMSSignatureValidity validate() throws ClassNotFoundException
	{
		TElX509Certificate DummyCert;
		DummyCert = null;
		// A null CA certificate makes the overload skip straight to getSignerCertificate.
		return validate(DummyCert);		
	}
	
	public final TSBCMSSignatureValidity validate(TElX509Certificate CACertificate) throws ClassNotFoundException
	{
		TSBCMSSignatureValidity result = TSBCMSSignatureValidity.csvGeneralFailure;
		TElX509Certificate Cert = null;
		// A supplied CA certificate is used only if it matches the responder ID; otherwise the
		// search falls back to the embedded certificates and the event.
		if ((CACertificate != null) && (isSignerCertificate(CACertificate)))
		{
			Cert = CACertificate;
		}

		if (Cert == null)
		{
			Cert = getSignerCertificate();
		}

		if (Cert == null)
		{
			result = TSBCMSSignatureValidity.csvSignerNotFound;
		}
		else
		{
			TElPublicKeyCryptoFactory Fac = null;
			try
			{
				Fac = new TElPublicKeyCryptoFactory(null);
				TElPublicKeyCrypto Crypto = null;
				try
				{
					Crypto = Fac.createInstance(FSigAlgOID);
					// A null crypto, meaning the factory made no instance for FSigAlgOID, leaves
					// the result at csvGeneralFailure.
					if (Crypto != null)
					{
						Crypto.setKeyMaterial(Cert.getKeyMaterial());
						// The whole FTBS is passed in and the verifier hashes it with the
						// algorithm derived from FSigAlg.
						Crypto.setInputIsHash(false);
						Crypto.setHashAlgorithm(SBConstants.getHashAlgorithmBySigAlgorithm(FSigAlg));
						if (Crypto instanceof TElRSAPublicKeyCrypto)
                        {
                           ((TElRSAPublicKeyCrypto)Crypto).setUseAlgorithmPrefix(true);
                        }

						// map the verification result ordinal to the signature validity
						switch (Crypto.verifyDetached(FTBS, 0, (FTBS !=null ? FTBS.length : 0 ), FSig, 0, (FSig !=null ? FSig.length : 0 )).fpcOrdinal())
						{
							case 0:
								{
									result = TSBCMSSignatureValidity.csvValid;
									break;
								}
							case 1:
								{
									result = TSBCMSSignatureValidity.csvInvalid;
									break;
								}
							case 2:
								{
									result = TSBCMSSignatureValidity.csvSignerNotFound;
									break;
								}
							case 3:
								{
									result = TSBCMSSignatureValidity.csvGeneralFailure;
									break;
								}
							// Any other ordinal also leaves the initial csvGeneralFailure in
							// place.
							default:
								{
									break;
								}
						}
					}
				}
				finally
				{
					Object[] temp = new Object[] {Crypto};
					SBUtils.freeAndNil(temp);
					Crypto = (TElPublicKeyCrypto) temp[0];
				}
			}
			finally
			{
				Object[] temp = new Object[] {Fac};
				SBUtils.freeAndNil(temp);
				Fac = (TElPublicKeyCryptoFactory) temp[0];
			}
		}

		return result;
	}
	
	public final void load(byte[] Buffer, int StartIndex, int Size)
	{
		try
		{
			int CurrIndex;
			TElASN1ConstrainedTag Tag = null;
			TElASN1SimpleTag Param;
			TElASN1ConstrainedTag Seq;
			TElASN1ConstrainedTag SubSeq; 
			TElASN1ConstrainedTag SubSubSeq;
			int[] OcspLen = new int[] {0};
			byte[] Alg = SBUtils.emptyArray();
			byte[] AlgParams = SBUtils.emptyArray();
			byte[][] Buf = new byte[][] { SBUtils.emptyArray() };
			byte[] ReplyBuf = SBUtils.emptyArray();
			int Sz;
			TElOCSPSingleResponse Resp;
			TElX509Certificate Cert;
			int[] temp;
			byte[][] tempArray;
			int loopStart,count;
			int loopStart0,count0;

			clear();
			tempArray = new byte[][] { FData};			
			// The whole Size span is copied first, then trimmed to OcspLen once the parser reports
			// how many bytes the outer tag really uses.
			SBUtils.setLength(tempArray, Size);			 
			FData = tempArray[0];
			SBUtils.sbMove(Buffer, StartIndex, FData, 0, (FData !=null ? FData.length : 0 ));
			Tag = TElASN1ConstrainedTag.createInstance();
			try
			{
				// loadFromBufferSingle parses one top-level element and returns its encoded
				// length, or -1 on failure; trailing bytes after it are ignored.
				OcspLen[0] = Tag.loadFromBufferSingle(Buffer, StartIndex, Size);

				if (OcspLen[0] == -1)
				{
					throw new EElOCSPError("Invalid OCSP response");
				}

				tempArray = new byte[][] { FData};			
				SBUtils.setLength(tempArray, OcspLen[0]);			 
				FData = tempArray[0];

				// outer SEQUENCE
				if ((Tag.getCount() != 1) || (!Tag.getField(0).checkType((byte) 48, true)))
				{
					throw new EElOCSPError("Invalid OCSP response");
				}
				Seq = (TElASN1ConstrainedTag)Tag.getField(0);

				// full OCSPResponse: status plus wrapped basic response
				if (Seq.getCount() == 2)
				{
					// Field 0 is the response status; only non-empty content is required before
					// the parse moves on to the wrapped basic response.
					Param = (TElASN1SimpleTag)Seq.getField(0);

					if ((Param == null) || (((Param).getContent() !=null ? (Param).getContent().length : 0) == 0))
					{
						throw new EElOCSPError("Invalid OCSP response");
					}

					// Field 1 is the explicit wrapper, whose first child is the sequence holding
					// the response type OID and the octet string with the basic response.
					Seq = (TElASN1ConstrainedTag)Seq.getField(1);

					if ((Seq == null) || (Seq.getCount() < 1))
					{
						throw new EElOCSPError("Invalid OCSP response");
					}

					Seq = (TElASN1ConstrainedTag)Seq.getField(0);

					if ((Seq == null) || (Seq.getCount() < 1))
					{
						throw new EElOCSPError("Invalid OCSP response");
					}

					Param = (TElASN1SimpleTag)Seq.getField(0);

					if ((Param == null) || (((((Param).getContent() !=null ? (Param).getContent().length : 0) == 0))))
					{
						throw new EElOCSPError("Invalid OCSP response");
					}

					if (!SBUtils.compareMem(Param.getContent(), SBOCSPCommon.SB_OCSP_OID_BASIC_RESPONSE.Data))
					{
						throw new EElOCSPError("Invalid OCSP response");
					}

					Param = (TElASN1SimpleTag)Seq.getField(1);

					if ((Param == null) || ((((Param).getContent() !=null ? (Param).getContent().length : 0) == 0)))
					{
						throw new EElOCSPError("Invalid OCSP response");
					}

					tempArray = new byte[][] { ReplyBuf};			
					SBUtils.setLength(tempArray, (Param).getContent() !=null ? (Param).getContent().length : 0);			 
					ReplyBuf = tempArray[0];
					SBUtils.sbMove(Param.getContent(), 0, ReplyBuf, 0, (Param).getContent() !=null ? (Param).getContent().length : 0);
					{
						// The outer tag tree is freed before the octet-string content is parsed as
						// a fresh ASN.1 tree into the same variable.
						Object[] temp1 = new Object[] {Tag};
						SBUtils.freeAndNil(temp1);
						Tag = (TElASN1ConstrainedTag) temp1[0];
					}
					Tag = TElASN1ConstrainedTag.createInstance();
					if (!Tag.loadFromBuffer(ReplyBuf, 0, ReplyBuf !=null ? ReplyBuf.length : 0))
					{
						throw new EElOCSPError("Invalid OCSP response");
					}

					if ((Tag.getCount() != 1) || (!Tag.getField(0).checkType((byte) 48, true)))
					{
						throw new EElOCSPError("Invalid OCSP response");
					}

					FDataBasic = SBUtils.cloneArray(ReplyBuf);
					Seq = (TElASN1ConstrainedTag)Tag.getField(0);
				}
				else
				{
					FDataBasic = SBUtils.cloneArray(FData);
				}

				// A basic response holds tbsResponseData, the signature algorithm and the
				// signature, plus the optional certificate list, so 3 or 4 fields.
				if ((Seq.getCount() < 3) || (Seq.getCount() > 4))
				{
					throw new EElOCSPError("Invalid OCSP response");
				}

				// tbsResponseData SEQUENCE, algorithm SEQUENCE, signature BIT STRING
				if ((!Seq.getField(0).checkType((byte) 48, true)) 
				|| (!Seq.getField(1).checkType((byte) 48, true)) 
				|| (!Seq.getField(2).checkType((byte) 3, false)))
				{
					throw new EElOCSPError("Invalid OCSP response");
				}

				SubSeq = (TElASN1ConstrainedTag)Seq.getField(0);
				// Same two-call pattern as elsewhere: saving with size 0 reports the encoded
				// length, the buffer is sized, and the second save writes the bytes.
				Sz = 0;
				tempArray = new byte[][] { FTBS};
				temp = new int[] { Sz };
				SubSeq.saveToBuffer(tempArray, temp);
				FTBS = tempArray[0];
				Sz = temp[0];			
				tempArray = new byte[][] { FTBS};			
				SBUtils.setLength(tempArray, Sz);			 
				FTBS = tempArray[0];
				tempArray = new byte[][] { FTBS};
				temp = new int[] { Sz };
				SubSeq.saveToBuffer(tempArray, temp);
				FTBS = tempArray[0];
				Sz = temp[0];			
				tempArray = new byte[][] { FTBS};			
				SBUtils.setLength(tempArray, Sz);			 
				FTBS = tempArray[0];

				// CurrIndex walks the optional and required fields of tbsResponseData. For
				// example, with no version field the responder ID is at 0, producedAt at 1 and
				// responses at 2, leaving CurrIndex at 3 after the responses.
				CurrIndex = 0;

				if (SubSeq.getCount() <= CurrIndex)
				{
					throw new EElOCSPError("Invalid OCSP response");
				}

				// optional [0] version
				if (SubSeq.getField(CurrIndex).checkType((byte) -96, true))
				{
					CurrIndex++;
				}

				if (SubSeq.getCount() <= CurrIndex)
				{
					throw new EElOCSPError("Invalid OCSP response");
				}

				// Both forms of the responder ID are reset first, so the form not present in the
				// response stays empty and isSignerCertificate picks the other path.
				FResponderID.FName.clear();
				FResponderID.FSHA1KeyHash = (byte[]) SBUtils.emptyArray();
				// responder ID: [1] by name or [2] by key hash
				if (!SubSeq.getField(CurrIndex).checkType((byte) -95, true))
				{
					if (SubSeq.getField(CurrIndex).checkType((byte) -94, true))
					{
						SubSubSeq = (TElASN1ConstrainedTag)SubSeq.getField(CurrIndex);
						if (SubSubSeq.getCount() == 1)
						{
							if (SubSubSeq.getField(0).checkType((byte) 4, false))
							{
								FResponderID.FSHA1KeyHash = ((TElASN1SimpleTag)SubSubSeq.getField(0)).getContent();
								CurrIndex++;
							}
							else
							{
								throw new EElOCSPError("Invalid OCSP response");
							}
						}
						else
						{
							throw new EElOCSPError("Invalid OCSP response");
						}
					}
					else
					{
						throw new EElOCSPError("Invalid OCSP response");
					}
				}
				else
				{
					SubSubSeq = (TElASN1ConstrainedTag)SubSeq.getField(CurrIndex);
					if (SubSubSeq.getCount() == 1)
					{
						if (SubSubSeq.getField(0).checkType((byte) 48, true))
						{
							FResponderID.FName.loadFromTag((TElASN1ConstrainedTag)SubSubSeq.getField(0), false);
							CurrIndex++;
						}
						else
						{
							throw new EElOCSPError("Invalid OCSP response");
						}
					}
					else
					{
						throw new EElOCSPError("Invalid OCSP response");
					}

				}

				if (SubSeq.getCount() <= CurrIndex)
				{
					throw new EElOCSPError("Invalid OCSP response");
				}

				// producedAt GeneralizedTime
				if (SubSeq.getField(CurrIndex).checkType((byte) 24, false))
				{
					FProducedAt = SBUtils.generalizedTimeToDateTime(SBUtils.stringOfBytes(((TElASN1SimpleTag)SubSeq.getField(CurrIndex)).getContent()));
					CurrIndex++;
				}
				else
				{
					throw new EElOCSPError("Invalid OCSP response");
				}

				if (SubSeq.getCount() <= CurrIndex)
				{
					throw new EElOCSPError("Invalid OCSP response");
				}

				if (!SubSeq.getField(CurrIndex).checkType((byte) 48, true))
				{
					throw new EElOCSPError("Invalid OCSP response");
				}

				SubSubSeq = (TElASN1ConstrainedTag)SubSeq.getField(CurrIndex);

				// Elements that are not SEQUENCEs are skipped silently; a SEQUENCE that fails to
				// load frees its object and the exception aborts the whole load, leaving earlier
				// responses in the list.
				loopStart =  0;
				count = (int)(SubSubSeq.getCount() - 1);

	            if (loopStart <= count)
	        	{
	        		for(int i = loopStart; i <= count; i ++)
	            {
					if (SubSubSeq.getField(i).checkType((byte) 48, true))
					{
						Resp = new TElOCSPSingleResponse();
						try
						{
							Resp.loadFromTag((TElASN1ConstrainedTag)SubSubSeq.getField(i));
							FResponses.add_2(Resp);
						}
						catch (Throwable ex)
						{						
							Object[] temp1 = new Object[] {Resp};
							SBUtils.freeAndNil(temp1);
							Resp = (TElOCSPSingleResponse) temp1[0];
							throw ex;
						}
					}
	            }
	        	}

				// The responses field is consumed even though the loop above did not move
				// CurrIndex.
				CurrIndex++;

				if (SubSeq.getCount() > CurrIndex)
				{
					// response extensions are not processed
					if (SubSeq.getField(CurrIndex).checkType((byte) -95, true))
					{
					}
				}

				SubSeq = (TElASN1ConstrainedTag)Seq.getField(1);
				tempArray = new byte[][] { Alg};
				byte[][] tempParams = new byte[][] { AlgParams };
				// A non-zero result means the algorithm identifier could not be processed, and
				// loading stops with an error.
				int algResult = SBPKCS7Utils.processAlgorithmIdentifier(SubSeq, tempArray, tempParams, false);
				Alg = tempArray[0];
				AlgParams = tempParams[0];
				if (algResult != 0)
				{
					throw new EElOCSPError("Unsupported signature algorithm");
				}

				FSignatureAlgorithm = SBConstants.getAlgorithmByOID(Alg, false);
				FSigAlg = FSignatureAlgorithm;
				FSigAlgOID = Alg;
				FSig = ((TElASN1SimpleTag)Seq.getField(2)).getContent();

				// optional [0] certificates
				if ((Seq.getCount() > 3) && (Seq.getField(3).checkType((byte) -96, true)))
				{
					SubSeq = (TElASN1ConstrainedTag)Seq.getField(3);
					if ((SubSeq.getCount() == 1) && (SubSeq.getField(0).checkType((byte) 48, true)))
					{
						SubSeq = (TElASN1ConstrainedTag)SubSeq.getField(0);
						
						loopStart0 =  0;
						count0 = (int)(SubSeq.getCount() - 1);

			            if (loopStart0 <= count0)
			        	{
			        		for(int i0 = loopStart0; i0 <= count0; i0 ++)
			            	{
							// Each certificate element is re-encoded to DER using the
							// size-then-fill pattern before being parsed as an X.509 certificate.
							Sz = 0;
							tempArray = new byte[][] { Buf[0]};
							temp = new int[] { Sz };
							SubSeq.getField(i0).saveToBuffer(tempArray, temp);
							Buf[0] = tempArray[0];
							Sz = temp[0];		
							tempArray = new byte[][] { Buf[0]};			
							SBUtils.setLength(tempArray, Sz);			 
							Buf[0] = tempArray[0];
							tempArray = new byte[][] { Buf[0]};
							temp = new int[] { Sz };
							SubSeq.getField(i0).saveToBuffer(tempArray, temp);
							Buf[0] = tempArray[0];
							Sz = temp[0];		

							try
							{
								// The local certificate object is released in the finally block
								// whether or not loading or adding succeeds.
								Cert = new TElX509Certificate(null);
								try
								{
									Cert.loadFromBuffer(Buf[0], 0, Sz);
									FCertificates.add(Cert, true);
								}
								finally
								{
									Object[] temp1 = new Object[] {Cert};
									SBUtils.freeAndNil(temp1);
									Cert = (TElX509Certificate) temp1[0];
								}
							}
							catch (Throwable ex)
							{
								// certificates that fail to load are skipped
							}
			            }
			        }
					}

				}
			}
			finally
			{
				Object[] temp1 = new Object[] {Tag};
				SBUtils.freeAndNil(temp1);
				Tag = (TElASN1ConstrainedTag) temp1[0];			
			}
		}
		catch (Throwable ex)
		{
			// Checked exceptions from parsing leave the method undeclared; the throw keeps the
			// compiler satisfied, since rethrowUnchecked never returns normally.
			throw rethrowUnchecked(ex);
		}
	}
	
	public final void save(byte[] Buffer)
	{
		// Buffer length is the starting capacity; the first call reports the needed size in Size,
		// the array is resized, and the second call copies FData.
		int[] Size = new int[] {(Buffer !=null ? Buffer.length : 0 )};
		byte[][] tempArray;
		boolean temp = save(Buffer, 0, Size);
		tempArray = new byte[][] { Buffer};			
		SBUtils.setLength(tempArray, Size[0]);			 
		Buffer = tempArray[0];
		temp = save(Buffer, 0, Size);		
		
	}
	
	public final void saveBasic(byte[] Buffer)
	{
		int[] Size = new int[] {(Buffer !=null ? Buffer.length : 0 )};
		byte[][] tempArray;
		// Same two-call sizing as save, but over FDataBasic.
		boolean temp = saveBasic(Buffer, 0, Size);
		tempArray = new byte[][] { Buffer};			
		SBUtils.setLength(tempArray, Size[0]);			 
		Buffer = tempArray[0];
		temp = saveBasic(Buffer, 0, Size);	
	}
	
	/**
	 * Size is in/out. For example, with 300 bytes stored and Size[0] = 100, it returns false and
	 * sets Size[0] to 300; called again with 300, it copies the bytes and returns true.
	 */
	public final boolean save(byte[] Buffer, int StartIndex, int[] Size)
	{
		boolean result;
		if (Size[0] >= ((FData !=null ? FData.length : 0 ) ))
		{
			Size[0] = (FData !=null ? FData.length : 0 );
			SBUtils.sbMove(FData, 0, Buffer, StartIndex, Size[0]);
			result = true;
		}
		else
		{
			Size[0] = (FData !=null ? FData.length : 0 );
			result = false;
		}
		return result;
	}
	
	/**
	 * Same size protocol as save, applied to the basic-response bytes.
	 */
	public final boolean saveBasic(byte[] Buffer, int StartIndex, int[] Size)
	{
		boolean result;
		if (Size[0] >= ((FDataBasic !=null ? FDataBasic.length : 0 ) ))
		{
			Size[0] = (FDataBasic !=null ? FDataBasic.length : 0 );
			SBUtils.sbMove(FDataBasic, 0,  Buffer, StartIndex, Size[0]);
			result = true;
		}
		else
		{
			Size[0] = (FDataBasic !=null ? FDataBasic.length : 0 );
			result = false;
		}
		return result;
	}
	
	public final void assign(TElOCSPResponse Source)
	{
		byte[][] temp;
		byte[] Data;
		// Source is copied only through its raw bytes, so every parsed field is rebuilt by load;
		// the event handler of this object is left as it was.
		Data = SBUtils.cloneArray(Source.FData);
		load(Data, 0, ((Data !=null ? Data.length : 0 )));
		temp = new byte[][] {Data};
		SBUtils.releaseArray(temp);
		Data = temp[0];	
	}
	
	public final TElOCSPSingleResponse getResponse(int Index)
	{
		// The index goes straight to the list, with no range check here.
		return (TElOCSPSingleResponse)FResponses.getItem(Index);
	}
	
	public final int getResponseCount()
	{
		return FResponses.getCount();
	}
	
	public final boolean equalsTo(TElOCSPResponse OtherResponse)
	{
		// Equality means identical raw bytes of equal length; parsed fields are not compared.
		return ((((FData !=null ? FData.length : 0 ) ) == ((OtherResponse.FData !=null ? OtherResponse.FData.length : 0 ) )) && (SBUtils.compareMem(FData, 0, OtherResponse.FData, 0, (FData !=null ? FData.length : 0 ))));
	}
	
	public final int findResponse(TElX509Certificate Cert, TElX509Certificate Issuer)
	{
		int result = -1;
		try
		{			
			// Returns the first matching index; -1 means no response matched or the matching threw
			// an exception, which is swallowed.
			int[] temp = new int[] {getResponseCount() - 1};
			int loopStart = 0, count = temp[0];
	
			if (loopStart <= count)
			{
				for(int cnt = loopStart; cnt <= count; cnt ++)
				{
					if (getResponse(cnt).certMatches(Cert, Issuer))
					{
						result = cnt;
						break;
					}
				}
			}
		}
		catch (Throwable e)
		{
		}

		return result;
	}
	
	public final int findResponse(TElPKCS7Issuer Signer, TElX509Certificate Issuer)
	{
		int result = -1;
		try
		{				
			// Same first-match search as the certificate overload, matching on a PKCS#7 signer
			// instead; exceptions again yield -1.
			int[] temp = new int[] {getResponseCount() - 1};
			int loopStart = 0, count = temp[0];
	
			if (loopStart <= count)
			{
				for(int cnt = loopStart; cnt <= count; cnt ++)
				{
					if (getResponse(cnt).signerMatches(Signer, Issuer))
					{
						result = cnt;
						break;
					}
				}
			}
		}
		catch (Throwable e)
		{
		}

		return result;
	}
	
	static
	{
		// The helper body is empty, so class initialisation does nothing beyond calling it.
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	public TElMemoryCertStorage getCertificates() {
		// Returns the owned storage itself, so changes made through it affect this response and
		// are undone by clear or the next load.
		return FCertificates;
	}

	public TSBCMSCertificateNeededEvent getOnCertificateNeeded() {
		TSBCMSCertificateNeededEvent newOnCertificateNeeded = new TSBCMSCertificateNeededEvent();
		// The caller gets a copy, so changing it does not alter the handler stored here; use
		// setOnCertificateNeeded instead.
		this.FOnCertificateNeeded.fpcDeepCopy(newOnCertificateNeeded);
		return newOnCertificateNeeded;
	}

	public Date getProducedAt() {
		// The stored Date object itself is returned.
		return (Date)FProducedAt;
	}

	public TElOCSPResponderID getResponderID() {
		// Returns the owned object, which load and clear reset in place.
		return FResponderID;
	}

	public int getSignatureAlgorithm() {
		return FSignatureAlgorithm;
	}

	public void setOnCertificateNeeded(
			TSBCMSCertificateNeededEvent newOnCertificateNeeded) {
		// The handler is copied into the field, so later changes to the argument are not seen.
		newOnCertificateNeeded.fpcDeepCopy(this.FOnCertificateNeeded);
	}	

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		throw (T) thrown;
	}
		
}
