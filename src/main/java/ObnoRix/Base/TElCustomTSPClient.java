/*
 * Builds time-stamp requests, either as a plain RFC 3161 request or as that request signed into a
 * CMS message, and checks the server's reply against what was asked. createRequest picks the
 * format, createRequestRFC3161 and messageImprint build the DER fields, and createRequestCMS signs
 * the result with FCertStorage. processReply decodes the reply, reads the status and failure info,
 * and passes the token to FTSPInfo.parseCMS. matchTSPRequirements then compares nonce, imprint and
 * certificates against the same FTSPInfo, so it must run after processReply has filled that
 * object. Subclasses supply the transport through timestamp.
 */
package ObnoRix.Base;

import ObnoRix.PKI.EElPKCS11Error;
import ObnoRix.PKI.EElPKCS11ModuleError;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * Holds the request settings and event handlers shared by every concrete client; FTSPInfo carries
 * request and reply state between the build and check steps.
 */
public abstract class TElCustomTSPClient extends TElTSPClass
{
    /**
     * Used only for signing CMS requests; not owned, so Destroy clears the reference without
     * freeing it.
     */
    protected TElCustomCertStorage FCertStorage;
    /**
     * Written as the final BOOLEAN of the request, and later checked against whether certificates
     * came back.
     */
    protected boolean FIncludeCertificates;
    protected TSBTSPBeforeSignEvent FOnBeforeSign = new TSBTSPBeforeSignEvent();
    protected TSBCertificateValidationEvent FOnCertificateValidate = new TSBCertificateValidationEvent();
    protected TSBTSPErrorEvent FOnTSPError = new TSBTSPErrorEvent();
    /**
     * Created with the object and linked back to it in the constructor; freed in Destroy.
     */
    protected TElClientTSPInfo FTSPInfo = new TElClientTSPInfo();
    /**
     * Selects the OID written into the message imprint and is passed to validateImprint when
     * checking the reply.
     */
    protected int FHashAlgorithm;
    /**
     * OID bytes of the requested policy; an empty array means no policy unless the include option
     * forces the field.
     */
    protected byte[] FReqPolicy;
    /**
     * Bit set tested against SBTSPClient.tso* flags with a bitwise AND.
     */
    protected int FOptions;
    /**
     * Any value other than SBTSPClient.tsfRFC3161 sends createRequest down the CMS path.
     */
    protected int FRequestFormat;
    /**
     * Implemented by subclasses to send the request for HashedData and fill Response.
     */
    public abstract int timestamp(byte[] HashedData, TElTSPReply Response) throws EElCertStorageError, EElCryptoProviderError, EElDCMessageError, EElDNSSECError, EElECError, EElHashFunctionError, EElMessageUserCancelledError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElPunycodeError, EElSocketError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException;
    
    
    /**
     * Field initializers run first, so FTSPInfo already exists when the back-link is set.
     */
    public TElCustomTSPClient(TObject Owner)
    {
        
        ((TElClientTSPInfo)(FTSPInfo)).FOwner = this;
        // Certificates are requested by default, so a reply carrying certificates passes
        // matchTSPRequirements.
        setIncludeCertificates(true);
        // SHA-1
        FHashAlgorithm = 28929;
        FReqPolicy = SBUtils.emptyArray();
        FOptions = 0;
        // Plain RFC 3161 requests are the default; setRequestFormat switches to CMS.
        FRequestFormat = SBTSPClient.tsfRFC3161;
    }

    public TElCustomTSPClient()
    {
        this(null);
    }

	/**
	 * Releases the info object and the policy buffer, then hands off to the base class.
	 */
	public void Destroy()
	{
		Object[] TmpObj = {FTSPInfo};
		SBUtils.freeAndNil(TmpObj);
		FTSPInfo = (TElClientTSPInfo)TmpObj[0];
		byte[][] TmpArr = new byte[1][];
		TmpArr[0] = FReqPolicy;
		SBUtils.releaseArray(TmpArr);
		FReqPolicy = TmpArr[0];
		// The storage came in through setCertStorage and is only dropped here, not freed.
		FCertStorage = null;
		super.Destroy();
	}
    
    /**
     * Encodes a DER SEQUENCE in RFC 3161 request order: version 1, message imprint, optional
     * policy OID, optional nonce, then the certificate request flag; always returns 0 and leaves
     * the bytes in Request[0].
     */
    protected final int createRequestRFC3161(byte[] HashedData, byte[][] Request)
    {
        TElByteArrayList elements = new TElByteArrayList();
        try
        {
            elements.add(SBASN1.writeInteger(1, (byte)2));
            elements.add(messageImprint(HashedData));
            // A null policy counts as length 0; with the include option set, the OID field is
            // written even when the policy is empty.
            int reqPolicyLength = FReqPolicy != null ? FReqPolicy.length : 0;
            if ((reqPolicyLength > 0)||
            	((getOptions() & 
            	  SBTSPClient.tsoIncludeReqPolicy) == 
            	  SBTSPClient.tsoIncludeReqPolicy))
            	elements.add(SBASN1.writeOID(FReqPolicy));			

			// Without a nonce the field is omitted, and the later nonce check compares against
			// whatever the server echoes.
			int nonceLength = FTSPInfo.getNonce() != null ? FTSPInfo.getNonce().length : 0;
            if (nonceLength != 0)
            {
            	int FNonceLength = FTSPInfo.FNonce != null ? FTSPInfo.FNonce.length : 0;
                // Nonces longer than 8 bytes are cut to 8 by SBUtils.setLength and stored back
                // into FTSPInfo.FNonce, so later reads of the nonce see the shortened value.
                if (FNonceLength > 8)
                {
                    byte[][] TmpArr = new byte[1][];
                    TmpArr[0] = FTSPInfo.FNonce;
                    SBUtils.setLength(TmpArr, 8);
                    FTSPInfo.FNonce = TmpArr[0];
                }
            
                // Tag byte 2 writes the nonce bytes as an ASN.1 INTEGER.
                elements.add(SBASN1.writePrimitive((byte)2, FTSPInfo.FNonce));
            }

			// Written last, matching the field order of the request structure.
			elements.add(SBASN1.writeBoolean(FIncludeCertificates));
			Request[0] = SBASN1.writeListSequence(elements);
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] {elements});
		}

		return 0;
	}

	/**
	 * Builds the RFC 3161 request first and then signs it as the content of a CMS message; the
	 * signer's hash is fixed by the call below, independent of FHashAlgorithm.
	 */
	protected final int createRequestCMS(byte[] HashedData, byte[][] Request)
        throws EElCertStorageError, EElCryptoProviderError,
               EElDCMessageError, EElDNSSECError,
               EElECError, EElHashFunctionError,
               EElMessageUserCancelledError, EElOIDError,
               EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError,
               EElPunycodeError, EElSocketError,
               EElSymmetricCryptoError, EElUnicodeError,
               EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
	{
		TSBInteger Sz = new TSBInteger();
		byte[] InnerRequest = new byte[0];
		byte[][] TmpArr = new byte[1][]; 

		int result;

		TmpArr[0] = InnerRequest;
		// The return code is ignored because createRequestRFC3161 always returns 0.
		createRequestRFC3161(HashedData, TmpArr);
		InnerRequest = TmpArr[0];

        TElMessageSigner Signer = new TElMessageSigner();
		try
		{
            // SHA-1
            Signer.setHashAlgorithm(28929);
            // The signing keys come from the caller's storage; with no storage set, the outcome
            // depends on the signer.
            Signer.setCertStorage(FCertStorage);
            Signer.setIncludeCertificates(true);
            Signer.setUseUndefSize(false);
            
			// Lets a handler adjust the signer after the defaults are set but before anything is
			// signed.
			if (((TSBTSPBeforeSignEvent)FOnBeforeSign).method.code != null)
				((TSBTSPBeforeSignEvent)FOnBeforeSign).invoke(this, Signer);

			// the first call only reports the required size
			TSBInteger.assign(0).fpcDeepCopy(Sz);
			Signer.sign(InnerRequest, Request[0], Sz, false);
			// Grows the output to the size reported by the first pass so the second pass has room.
			SBUtils.setLength(Request, TSBInteger.assign(Sz));

			// The second pass writes the signed bytes, and the later resize trims Request to the
			// size actually written.
			result = Signer.sign(InnerRequest, Request[0], Sz, false);
			SBUtils.setLength(Request, TSBInteger.assign(Sz));
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] {Signer});
			TmpArr[0] = InnerRequest;
			SBUtils.releaseArray(TmpArr);
			InnerRequest = TmpArr[0]; 
		}

		return result;
	}

	/**
	 * Any format value other than tsfRFC3161 selects the CMS path, so unknown values are also
	 * signed.
	 */
	protected final int createRequest(byte[] HashedData, byte[][] Request)
        throws EElCertStorageError, EElCryptoProviderError,
               EElDCMessageError, EElDNSSECError,
               EElECError, EElHashFunctionError,
               EElMessageUserCancelledError, EElOIDError,
               EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError,
               EElPunycodeError, EElSocketError,
               EElSymmetricCryptoError, EElUnicodeError,
               EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
	{
		byte[][] TmpArr = new byte[1][];
		int result;

		if (FRequestFormat != SBTSPClient.tsfRFC3161)
		{
			TmpArr[0] = Request[0];
			result = createRequestCMS(HashedData, TmpArr);
			Request[0] = TmpArr[0]; 
		}
		else
		{
			TmpArr[0] = Request[0];
			result = createRequestRFC3161(HashedData, TmpArr);
			Request[0] = TmpArr[0]; 
		}

		return result;
	}

	/**
	 * Returns 0 when the reply fits the request; the checks run nonce, then imprint, then
	 * certificates, and the first failure decides the code.
	 */
	protected final int matchTSPRequirements(byte[] HashedData)
	{
		int result = 0;

		// Zeros are trimmed from both nonces with SBUtils.trimZeros before the byte compare; with
		// the ignore option set, the nonce is not compared at all.
		if ((getOptions() & SBTSPClient.tsoIgnoreBadNonce) != 0 || SBUtils.compareMem(SBUtils.trimZeros(FTSPInfo.getNonce()), SBUtils.trimZeros(FTSPInfo.getResponseNonce())))
		{
			if (validateImprint(FHashAlgorithm, HashedData, FTSPInfo.FMessageImprint) != true)
				// message imprint mismatch
				result = 83974;
			else
			{
				// Certificates that came back are only a failure when they were not requested; an
				// empty set always passes.
				if (getIncludeCertificates() || getTSPInfo().getCertificates().getCount() <= 0)
					result = 0;
				else
					// certificates were returned although not requested
					result = 83976; 
			}
		}
		else
			// nonce mismatch
			result = 83975;

		return result;
	}

	/**
	 * Encodes the hash as SEQUENCE { SEQUENCE { hash OID }, OCTET STRING hash }; the inner
	 * sequence must be encoded before it can go into the outer list.
	 */
	protected final byte[] messageImprint(byte[] HashedData)
	{
		TElByteArrayList elements = new TElByteArrayList();
		byte[] result;

		try
		{
			// Only the OID is written into the algorithm identifier, with no parameters field.
			elements.add(SBASN1.writeOID(SBConstants.getOIDByHashAlgorithm(FHashAlgorithm)));
			result = SBASN1.writeListSequence(elements);
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] {elements});
		}

		// A fresh list is needed because the first one was freed in the finally block above.
		elements = new TElByteArrayList();
		try
		{
			elements.add(result);
			elements.add(SBASN1.writeOctetString(HashedData));

			result = SBASN1.writeListSequence(elements);
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] {elements});
		}

		return result;
	}

	/**
	 * Reports ResultCode to the error handler only if one is assigned; otherwise nothing happens.
	 */
	protected final void doTSPError(int ResultCode)
	{
		if (((TSBTSPErrorEvent)FOnTSPError).method.code != null)
			((TSBTSPErrorEvent)FOnTSPError).invoke(this, ResultCode);
	}

	/**
	 * Results come back through one-element arrays; without a handler, Validity and Reason keep
	 * what the caller passed in.
	 */
	protected void doCertificateValidate(TElX509Certificate Certificate, TElCustomCertStorage AdditionalCertificates, TSBCertificateValidity[] Validity, int[] Reason, boolean[] DoContinue)
	{
		// Set before the handler check, so with no handler the caller sees DoContinue true and
		// processReply never rejects the certificate.
		DoContinue[0] = true;

		if (((TSBCertificateValidationEvent)FOnCertificateValidate).method.code != null)
		{
			TElCertificateValidationEventParams Params = new TElCertificateValidationEventParams();
			try
			{
				((TSBCertificateValidationEvent)FOnCertificateValidate).invoke(this, Certificate, AdditionalCertificates, Params);
				Validity[0] = Params.Validity;
				Reason[0] = Params.Reason;
				DoContinue[0] = Params.DoContinue;
			}
			finally
			{
				SBUtils.freeAndNil(new Object[] {Params});
			}
		}
	}

	/**
	 * Takes raw, base64 or Unicode base64 bytes, returns the status, the failure bits and the
	 * token bytes through one-element arrays, and returns 0 only when the token parses and passes
	 * the certificate check.
	 */
	protected final int processReply(byte[] Reply, int[] ServerResult, int[] FailureInfo, byte[][] ReplyCMS)
	{
		byte[] TmpBuf;
		byte[][] TmpArr = new byte[1][];
		int TmpBufSize;
		int result;

		// Outputs are cleared first so a decode failure leaves no stale values.
		ReplyCMS[0] = null;
		TmpBuf = new byte[0];
		ServerResult[0] = 0;
		FailureInfo[0] = 0;
        TSBCertificateValidity cvOk = TSBCertificateValidity.cvOk;
		try
		{
			// Starts as the input length; for base64 input the decoder replaces it with the
			// decoded size.
			TmpBufSize = Reply != null ? Reply.length : 0;
			// The Unicode base64 test runs first; only input that fails both tests is used as-is.
			if (!SBPEM.isBase64UnicodeSequence(Reply))
			{
				if (!SBPEM.isBase64Sequence(Reply))
				{
					TmpBuf = Reply;
				}
				else
				{
					TmpArr[0] = TmpBuf;
					// The buffer is sized to the input length, which is enough because base64
					// decodes to fewer bytes, for example 1000 characters to 750 bytes.
					SBUtils.setLength(TmpArr, Reply != null ? Reply.length : 0);
					TmpBuf = TmpArr[0]; 

					{
						TmpArr[0] = TmpBuf;
						int[] TmpSize = {TmpBufSize};
						SBEncoding.base64Decode(Reply, TmpArr, TmpSize);
						TmpBufSize = TmpSize[0];
						TmpBuf = TmpArr[0]; 
					}
					
					TmpArr[0] = TmpBuf;
					// Trims the buffer to the length the decoder reported.
					SBUtils.setLength(TmpArr, TmpBufSize);
					TmpBuf = TmpArr[0]; 
				}
			}
			else
			{
				TmpArr[0] = TmpBuf;
				SBUtils.setLength(TmpArr, Reply != null ? Reply.length : 0);
				TmpBuf = TmpArr[0]; 

				{
					TmpArr[0] = TmpBuf;
					int[] TmpSize = {TmpBufSize};
					SBEncoding.base64UnicodeDecode(Reply, TmpArr, TmpSize);
					TmpBufSize = TmpSize[0];
					TmpBuf = TmpArr[0]; 
				}
				
				TmpArr[0] = TmpBuf;
				SBUtils.setLength(TmpArr, TmpBufSize);
				TmpBuf = TmpArr[0]; 
			}

			// corrupted reply
			result = 83973;

			// Any path below that finds no token returns an empty array instead of null.
			ReplyCMS[0] = SBUtils.emptyArray();

			//read ASN.1 structure
			ServerResult[0] = 0;
			FailureInfo[0] = 0;
			// set when the server status has to decide the result
			boolean CheckStatus = false;
			try
			{
				TElASN1ConstrainedTag ASN = TElASN1ConstrainedTag.createInstance();
				try
				{
					int ASNBytesRead;
					try
					{
						// A load error is turned into -1 so it goes down the same path as an empty
						// parse.
						ASNBytesRead = ASN.loadFromBufferSingle(TmpBuf);
					}
					catch (Throwable LoadError)
					{
						// an unparsable reply keeps the corrupted reply result
						ASNBytesRead = -1;
					}
					// With nothing parsed, CheckStatus stays false and the method returns the
					// corrupted reply code.
					if ((ASNBytesRead != -1) && ASN.getCount() != 0)
					{
						// Field 0 is the outer reply sequence; its first child is the status info
						// and its second is the token.
						TElASN1ConstrainedTag Field = (TElASN1ConstrainedTag)ASN.getField(0);
					
						if ((Field != null) && (Field.getIsConstrained()) &&
							(Field.getCount() >= 1))
						{
							TElASN1ConstrainedTag Sequence = (TElASN1ConstrainedTag)Field.getField(0);
							if ((Sequence != null) && (Sequence.getIsConstrained()))
							{
								// The status integer must be the first element of the status info;
								// otherwise nothing more is read.
								TElASN1SimpleTag Param = (TElASN1SimpleTag)Sequence.getField(0);
								// INTEGER
								if ((Param != null) && (!Param.getIsConstrained()) &&
									((Param.getTagId() & 0xFF) == 2))
								{
									ServerResult[0] = SBASN1Tree.asn1ReadInteger(Param);
										
									Param = (TElASN1SimpleTag)Sequence.getField(1);
									// A constructed element in position 1 is the optional status
									// text, so the failure bits, if any, sit in position 2.
									if (Param != null && Param.getIsConstrained())
										Param =(TElASN1SimpleTag)Sequence.getField(2);
								
									// BIT STRING
									if ((Param != null) && (!Param.getIsConstrained()) && ((Param.getTagId() & 0xFF) == 3))
										FailureInfo[0] = SBASN1Tree.asn1ReadInteger(Param);

									// A second constructed child is taken as the token; without
									// it, CheckStatus makes the server status decide the result.
									Sequence = (TElASN1ConstrainedTag)Field.getField(1);
									if ((Sequence != null) && (Sequence.getIsConstrained()))
									{
										// The empty buffer and size 0 make the first save report
										// the needed size; the second save writes into a buffer of
										// that size.
										TmpArr[0] = ReplyCMS[0];
										int Sz = 0;
										SBUtils.setLength(TmpArr, Sz);
										ReplyCMS[0] = TmpArr[0]; 
										
										TmpArr[0] = ReplyCMS[0];
										int[] TmpSize1 = {Sz};
										Sequence.saveToBuffer(TmpArr, TmpSize1);
										ReplyCMS[0] = TmpArr[0]; 
										Sz = TmpSize1[0];

										TmpArr[0] = ReplyCMS[0];
										SBUtils.setLength(TmpArr, Sz);
										ReplyCMS[0] = TmpArr[0]; 
										
										TmpArr[0] = ReplyCMS[0];
										int[] TmpSize2 = {Sz};
										Sequence.saveToBuffer(TmpArr, TmpSize2);
										ReplyCMS[0] = TmpArr[0]; 
										Sz = TmpSize2[0];

										TmpArr[0] = ReplyCMS[0];
										SBUtils.setLength(TmpArr, Sz);
										ReplyCMS[0] = TmpArr[0]; 
										
										// The option has to reach FTSPInfo before parseCMS so the
										// parse can honour it.
										FTSPInfo.setIgnoreBadSignature((getOptions() & SBTSPClient.tsoIgnoreBadSignature) == SBTSPClient.tsoIgnoreBadSignature);

										result = FTSPInfo.parseCMS(ReplyCMS[0]);
										if (result == 0)
										{
											// Certificate validation runs only when certificates
											// were requested and bad signatures are not being
											// ignored.
											if (getIncludeCertificates() && !FTSPInfo.getIgnoreBadSignature())
											{
	                                            TSBCertificateValidity Validity = TSBCertificateValidity.cvOk;
												int Reason = 0;
												boolean DoContinue = true;
	                                            
	                                            TElX509Certificate signerCertificate = FTSPInfo.getSignerCertificate();
	                                            TElCustomCertStorage certStorage = FTSPInfo.getCertificates();
	                                            // The arrays start at cvOk, 0 and true, so without a
	                                            // handler the check below cannot fail.
	                                            TSBCertificateValidity[] validityArray = new TSBCertificateValidity[1];
	                                            validityArray[0] = Validity;
	                                            int[] reasonArray = {Reason};
	                                            boolean[] doContinueArray = {DoContinue};

	                                            doCertificateValidate(signerCertificate,
	                                                                  certStorage,
	                                                                  validityArray,
	                                                                  reasonArray,
	                                                                  doContinueArray);
	                                            
	                                            Validity = validityArray[0];
	                    						Reason = reasonArray[0];
	                    						DoContinue = doContinueArray[0];

												// Both conditions are needed: a non-cvOk validity
												// alone is accepted when the handler lets processing
												// continue.
												if (Validity.fpcOrdinal() != 0 && !DoContinue)
												{
													// signing certificate rejected
													result = 8204;
												}
											}
										}
									}
									else
										CheckStatus = true;
								}
							}
						}
					}
				}
				finally
				{
					SBUtils.freeAndNil(new Object[] {ASN});
				}
			}
			catch (Throwable E)
			{
				// Any exception while reading the structure becomes a fixed non-granted status, so
				// the check below turns it into the server failure code.
				ServerResult[0] = 2;
				FailureInfo[0] = 25;
				CheckStatus = true;
			}

			// Set only when the reply held no token or the structure read threw, so a parsed token
			// returns its own result here.
			if (!CheckStatus)
			{
				return result;
			}

			// granted or granted with modifications requires a token, so a
			// granted status without one keeps the corrupted reply result
			if (ServerResult[0] != 0 && ServerResult[0] != 1)
				// server failure
				result = 81925; 
		}
		finally
		{
			// Runs on every path, including the early return above.
			TmpArr[0] = TmpBuf;
			SBUtils.releaseArray(TmpArr);
			TmpBuf = TmpArr[0]; 
		}

		return result;
	}
	
	/**
	 * Keeps the reference only; the caller keeps ownership of the storage.
	 */
	public final void setCertStorage(TElCustomCertStorage Value)
	{
		FCertStorage = Value;
	}
	
	/**
	 * Stores a copy made by cloneArray, while getReqPolicy hands back the stored array itself.
	 */
	public final void setReqPolicy(byte[] V)
	{
		FReqPolicy = SBUtils.cloneArray(V);
	}

    /**
     * Binds a procedure variable to class c and the create__fpcvirtualclassmethod__ name, then
     * invokes it and returns its result.
     */
    public static TElCustomTSPClient create(Class<?> c)
	{
		VirtualCreateProc proc = new VirtualCreateProc();
		new VirtualCreateProc(c, "create__fpcvirtualclassmethod__", new Class[] {Class.class}).fpcDeepCopy(proc);
		return proc.invoke();
	}
    
    /**
     * The base version returns null, so create only yields an instance when the bound method is
     * implemented elsewhere.
     */
    public static TElCustomTSPClient create__fpcvirtualclassmethod__(Class<?> c)
	{		
		return null;
	}


   /**
    * Calls the helper once when the class loads; its body is empty.
    */
   static
    {
        fpc_init_typed_consts_helper();
    }


    public static void fpc_init_typed_consts_helper()
    {
    }


    public TElCustomCertStorage getCertStorage()
    {
        return FCertStorage;
    }

        
    public int getHashAlgorithm()
    {
        return FHashAlgorithm;
    }

        
    public boolean getIncludeCertificates()
    {
        return FIncludeCertificates;
    }

        
    /**
     * Returns a new holder filled by fpcDeepCopy rather than the field itself.
     */
    public TSBTSPBeforeSignEvent getOnBeforeSign()
    {
        TSBTSPBeforeSignEvent result = new TSBTSPBeforeSignEvent();
         FOnBeforeSign.fpcDeepCopy(result);
        return result;
    }

        
    public TSBCertificateValidationEvent getOnCertificateValidate()
    {
        TSBCertificateValidationEvent result = new TSBCertificateValidationEvent();
         FOnCertificateValidate.fpcDeepCopy(result);
        return result;
    }

        
    public TSBTSPErrorEvent getOnTSPError()
    {
        TSBTSPErrorEvent result = new TSBTSPErrorEvent();
         FOnTSPError.fpcDeepCopy(result);
        return result;
    }

        
    public int getOptions()
    {
        return FOptions;
    }

        
    public byte[] getReqPolicy()
    {
        return FReqPolicy;
    }

        
    public int getRequestFormat()
    {
        return FRequestFormat;
    }

        
    public TElClientTSPInfo getTSPInfo()
    {
        return FTSPInfo;
    }

        
    public void setHashAlgorithm(int __fpc_newval__)
    {
        FHashAlgorithm = __fpc_newval__;
    }

        
    public void setIncludeCertificates(boolean __fpc_newval__)
    {
        FIncludeCertificates = __fpc_newval__;
    }

        
    /**
     * Copies into the held event object instead of replacing the field reference.
     */
    public void setOnBeforeSign(TSBTSPBeforeSignEvent __fpc_newval__)
    {
        __fpc_newval__.fpcDeepCopy(FOnBeforeSign);
    }

        
    public void setOnCertificateValidate(TSBCertificateValidationEvent __fpc_newval__)
    {
        __fpc_newval__.fpcDeepCopy(FOnCertificateValidate);
    }

        
    public void setOnTSPError(TSBTSPErrorEvent __fpc_newval__)
    {
        __fpc_newval__.fpcDeepCopy(FOnTSPError);
    }

        
    public void setOptions(int __fpc_newval__)
    {
        FOptions = __fpc_newval__;
    }

        
    public void setRequestFormat(int __fpc_newval__)
    {
        FRequestFormat = __fpc_newval__;
    }

	/**
	 * Procedure-variable wrapper that create uses to reach the create method through
	 * FpcBaseProcVarType.
	 */
	private final static class VirtualCreateProc extends FpcBaseProcVarType
	{
		public VirtualCreateProc()
		{
		}
		
		public VirtualCreateProc(TMethod meth)
		{
			super(meth);
		}
		
		public VirtualCreateProc(Object inst, String methodName, Class<?>[] args)
		{
			super(inst, methodName, args);
		}
		
		/**
		 * Calls the bound method with no arguments and casts its result to the client type.
		 */
		public final TElCustomTSPClient invoke()
		{
			TElCustomTSPClient result = (TElCustomTSPClient)this.invokeObjectFunc(new Object[] {});
			return result;
		}
	}
}
