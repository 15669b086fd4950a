/*
 * Signs a PE image with an Authenticode signature held in a CMS signed message and appends that
 * signature to the image. openFile or openStream checks the DOS and PE headers, records the header
 * offset, the 64-bit field shift and any alignment padding, and fails when the certificate table
 * entry already has a nonzero offset. addAuthenticode then hashes the image and stores the digest
 * as the message content. addSignature signs that content and can attach a timestamp obtained
 * through the OnTimestampNeeded handler, and closeFile(true) appends the signature blob and
 * patches the header. The running checksum in FChecksum is started by addAuthenticode and finished
 * by signFile, so these calls must come in that order on the same open image; 0 means success.
 */
package ObnoRix.PKI;

import ObnoRix.Base.EElBuiltInCryptoProviderError;
import ObnoRix.Base.EElCertStorageError;
import ObnoRix.Base.EElCryptoProviderError;
import ObnoRix.Base.EElCryptoProviderManagerError;
import ObnoRix.Base.EElDCMessageError;
import ObnoRix.Base.EElECError;
import ObnoRix.Base.EElHashFunctionError;
import ObnoRix.Base.EElJCECryptoProviderError;
import ObnoRix.Base.EElLicenseError;
import ObnoRix.Base.EElOIDError;
import ObnoRix.Base.EElPublicKeyCryptoError;
import ObnoRix.Base.EElSymmetricCryptoError;
import ObnoRix.Base.EElUnicodeError;
import ObnoRix.Base.SBASN1;
import ObnoRix.Base.SBASN1Tree;
import ObnoRix.Base.SBConstants;
import ObnoRix.Base.SBEncoding;
import ObnoRix.Base.SBStrUtils;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TByteArrayConst;
import ObnoRix.Base.TElASN1ConstrainedTag;
import ObnoRix.Base.TElASN1CustomTag;
import ObnoRix.Base.TElASN1SimpleTag;
import ObnoRix.Base.TElCustomCryptoProvider;
import ObnoRix.Base.TElFileStream;
import ObnoRix.Base.TElHashFunction;
import ObnoRix.Base.TElMemoryStream;
import ObnoRix.Base.TElStream;
import ObnoRix.Base.TElX509Certificate;
import ObnoRix.Base.TSBLicenseType;
import ObnoRix.Base.TSBSeekOrigin;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.system;

public class TElAuthenticodeSigner extends TElAuthenticodeProcessor 
{
	/**
	 * Either 0 or 16, set by readPEFile from the optional header magic; added to every offset of
	 * the certificate table entry.
	 */
	int FDelta64bit;
	/**
	 * True only when openFile created the stream, so clear frees it; a stream passed to openStream
	 * is only dropped.
	 */
	boolean FOwnStream;
	/**
	 * Zero selects the individual key-purpose OID in the statement-type attribute; any other value
	 * selects the commercial one.
	 */
	short FStatementType;
	/**
	 * Accumulates the image checksum over every byte that addAuthenticode reads and every header
	 * or blob byte that signFile writes. It is finalized into the header checksum field.
	 */
	TChecksumContext FChecksum = new TChecksumContext();
	TSBAuthenticodeTimestampNeeded FOnTimestampNeeded = new TSBAuthenticodeTimestampNeeded();
	TElSignedCMSMessage FCMSMessage = new TElSignedCMSMessage();
	/**
	 * Offset of the PE signature, read from file offset 60; the checksum field lies at +88 and the
	 * certificate table entry at +152 plus FDelta64bit.
	 */
	int FHeaderOffset = 0;
	/**
	 * Zero bytes that bring the image length up to a multiple of 16. Empty when already aligned;
	 * hashed by addAuthenticode and written by signFile before the blob.
	 */
	byte[] FPadding;
	TElStream FStream;

	static 
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Reads forward from the current stream position up to the absolute offset Position, feeding
	 * each chunk into the checksum and, unless SkipDigests, into the hash. Returns true only when
	 * the target is reached, and false when a read returns no bytes or throws.
	 */
	protected final boolean seekStream(int Position, boolean SkipDigests, TElHashFunction HashFunction) 
	{
	    boolean result = false;
	    byte[] Buffer = new byte[0];
	    int Left;
	    int Read;
	    try 
		{
			byte[][] BufferRef = new byte[][] { Buffer };
			// Reads in chunks of at most 16384 bytes, so large images are never loaded whole.
			SBUtils.setLength(BufferRef, 16384);
			Buffer = BufferRef[0];
			result = false;
			// When the stream is already at or past Position, Left is zero or negative, the loop
			// is skipped and the result is true.
			Left = Position - (int)(FStream.getPosition());
			try 
			{
				while (Left > 0) 
				{
					Read = FStream.read(Buffer, 0, (int)(SBUtils.min((long)(Left), (long)((Buffer != null) ? Buffer.length : 0))));
					if (Read == 0)
						return result;

					// The checksum is updated even when SkipDigests is set, because the checksum
					// covers every byte while the digest may not.
					SBAuthenticode.calcChecksum(FChecksum, Buffer, Read);
					if (!SkipDigests)
						HashFunction.update(Buffer, 0, Read);

					Left -= Read;
				}

				result = true;
			} 
			catch (Throwable SBUnusedExceptionObject) 
			{
				// a failed read ends the walk with a false result
			}
	    } 
		finally 
		{
			SBUtils.releaseArray(new byte[][] { Buffer });
	    }

	    return result;
	}

	/**
	 * Hashes the open image with the chosen Authenticode digest algorithm and stores the resulting
	 * indirect-data structure as the content of a new CMS message. Returns false, leaving the
	 * message untouched, when the algorithm is unsupported or the structure cannot be encoded.
	 */
	public final boolean addAuthenticode(short DigestAlgorithm)
			throws EElBuiltInCryptoProviderError, EElCryptoProviderManagerError,
			EElJCECryptoProviderError, EElPKCS11CryptoProviderError 
	{
	    boolean result = false;
	    byte[] Digest = new byte[0];
	    byte[] DigestOID = new byte[0];
	    byte[] Buf = new byte[0];
	    try 
		{
			DigestOID = SBAuthenticode.getACHashAlgOID(DigestAlgorithm);
			if (TElHashFunction.isAlgorithmSupported(TElHashFunction.class, DigestOID, null)) 
			{
				TElHashFunction HashFunction = new TElHashFunction(DigestOID, (TElCustomCryptoProvider) null);
				try 
				{
					// the checksum field and the certificate table entry are left out of the digest
					FStream.seek(0, TSBSeekOrigin.soFromBeginning);
					SBAuthenticode.initializeChecksum(FChecksum);
					// For example, with FHeaderOffset 128 on a PE32 image, bytes 0..215 are
					// hashed, 216..219 are skipped, 220..279 are hashed, 280..287 are skipped and
					// the rest up to the end is hashed.
					seekStream(FHeaderOffset + 88, false, HashFunction);
					FStream.seek(4, TSBSeekOrigin.soFromCurrent);
					seekStream(FHeaderOffset + 152 + FDelta64bit, false, HashFunction);
					FStream.seek(8, TSBSeekOrigin.soFromCurrent);
					seekStream((int)(FStream.getLength()), false, HashFunction);

					// The padding is hashed here because signFile writes these same bytes before
					// the signature. The digest then matches the file as it will finally stand.
					if (((FPadding != null) ? FPadding.length : 0) > 0) 
					{
						SBAuthenticode.calcChecksum(FChecksum, FPadding, (FPadding != null) ? FPadding.length : 0);
						HashFunction.update(FPadding, 0, (FPadding != null) ? FPadding.length : 0);
					}

					Digest = HashFunction.finish();
				} 
				finally 
				{
					SBUtils.freeAndNil(new Object[] { HashFunction });
				}

				// The tree built next is SEQUENCE { SEQUENCE { PE-image-data OID, SEQUENCE { bit
				// string, [0] { [2] { [0] stamp } } } }, SEQUENCE { SEQUENCE { digest OID, NULL },
				// OCTET STRING digest } }.
				result = false;
				try 
				{
					boolean Saved = false;
					TElASN1ConstrainedTag Tag = TElASN1ConstrainedTag.createInstance();
					try 
					{
						Tag.setTagId((byte) 48);
						// Each addField must return the expected index; any mismatch leaves Saved
						// false, so the method returns false without raising.
						if (Tag.addField(true) == 0) 
						{
							TElASN1ConstrainedTag Field = (TElASN1ConstrainedTag)Tag.getField(0);
							Field.setTagId((byte) 48);
							if (Field.addField(false) == 0) 
							{
								TElASN1SimpleTag Value = (TElASN1SimpleTag)Field.getField(0);
								Value.setTagId((byte) 6);
								Value.setContent(TByteArrayConst.assign(SBConstants.SB_OID_SPC_PE_IMAGE_DATA));
								if (Field.addField(true) == 1) 
								{
									TElASN1CustomTag Param = Field.getField(1);
									Param.setTagId((byte) 48);
									if (((TElASN1ConstrainedTag)Param).addField(false) == 0) 
									{
										Value = (TElASN1SimpleTag)(((TElASN1ConstrainedTag)Param).getField(0));
										Value.setTagId((byte) 3);
										Value.setContent(SBUtils.bytesOfString(AnsistringClass.CreateFromLiteralStringBytes("\0", (short) 0)));
										if (((TElASN1ConstrainedTag)Param).addField(true) == 1) 
										{
											Param = (((TElASN1ConstrainedTag)Param).getField(1));
											Param.setTagId((byte) 160);
											if (((TElASN1ConstrainedTag)Param).addField(true) == 0) 
											{
												Param = (((TElASN1ConstrainedTag)Param).getField(0));
												Param.setTagId((byte) 162);
												if (((TElASN1ConstrainedTag)Param).addField(false) == 0) 
												{
													Param = (((TElASN1ConstrainedTag)Param).getField(0));
													Param.setTagId((byte) 128);
													((TElASN1SimpleTag)Param).setContent(TByteArrayConst.assign(SBAuthenticode.SB_AUTHENTICODE_PE_IMAGE_DATA_STAMP));
													// The second top-level element holds the digest
													// algorithm identifier and the digest computed
													// above.
													if (Tag.addField(true) == 1) 
													{
														Field = (TElASN1ConstrainedTag)Tag.getField(1);
														Field.setTagId((byte) 48);
														if (Field.addField(true) == 0) 
														{
															Param = Field.getField(0);
															Param.setTagId((byte) 48);
															if (((TElASN1ConstrainedTag)Param).addField(false) == 0) 
															{
																Value = (TElASN1SimpleTag)(((TElASN1ConstrainedTag)Param).getField(0));
																Value.setTagId((byte) 6);
																Value.setContent(DigestOID);
																if (((TElASN1ConstrainedTag)Param).addField(false) == 1) 
																{
																	Value = (TElASN1SimpleTag)(((TElASN1ConstrainedTag)Param).getField(1));
																	Value.setTagId((byte) 5);
																	Value.setContent(SBUtils.emptyArray());
																	if (Field.addField(false) == 1) 
																	{
																		Value = (TElASN1SimpleTag)(Field.getField(1));
																		Value.setTagId((byte) 4);
																		Value.setContent(Digest);
																		int Size;
																		Size = 0;
																		byte[][] BufRef = new byte[][] { Buf };
																		SBUtils.setLength(BufRef, 0);
																		Buf = BufRef[0];
																		int[] SizeRef = new int[] { Size };
																		// the first call only reports the size needed
																		Tag.saveToBuffer(BufRef, SizeRef);
																		Buf = BufRef[0];
																		Size = SizeRef[0];
																		// After the size query the buffer is grown to Size,
																		// and the second call encodes into it and reports
																		// success.
																		SBUtils.setLength(BufRef, Size);
																		Buf = BufRef[0];
																		Saved = Tag.saveToBuffer(BufRef, SizeRef);
																		Buf = BufRef[0];
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					} 
					finally 
					{
						SBUtils.freeAndNil(new Object[] { Tag });
					}

					if (Saved) 
					{
						// The encoded structure becomes the CMS content; addSignature later
						// refuses to sign while this content is empty.
						FCMSMessage.createNew(Buf, 0, (Buf != null) ? Buf.length : 0);
						FCMSMessage.setContentType(TByteArrayConst.assign(SBConstants.SB_OID_SPC_INDIRECT_DATA));
						FCMSMessage.setContentVersion(1);
						result = true;
					}
				} 
				catch (Throwable SBUnusedExceptionObject) 
				{
					// a failure while building the content leaves the result false
				}
			}
	    } 
		finally 
		{
			SBUtils.releaseArrays(new byte[][] { Digest }, new byte[][] { DigestOID }, new byte[][] { Buf });
	    }

	    return result;
	}

	/**
	 * Adds the certificate to the message's certificate list unless an equal one is already
	 * present, so repeated calls add no duplicates; always returns true.
	 */
	public final boolean addCertificate(TElX509Certificate Certificate) 
	{
	    if (!FCMSMessage.getCertificates().isPresent(Certificate))
			FCMSMessage.getCertificates().add(Certificate, false);

		return true;
	}

	/**
	 * Adds one signer to the message, with the description and URL attribute and the
	 * statement-type attribute, signs it and optionally adds a timestamp. It returns 0 on success
	 * or a nonzero code, and on any nonzero result the new signature is removed again.
	 */
	public final int addSignature(String Description, String URL, short Algorithm,
			TElX509Certificate Signer, boolean AddSigner, boolean AddTimestamp,
			boolean TrustedTimestamp) 
			throws EElCertStorageError, EElCryptoProviderError, EElDCMessageError, 
			EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyCryptoError, 
			EElSymmetricCryptoError, EElUnicodeError, EElCMSError, EElPKCS11Error, 
			EElPKCS11ModuleError, NoSuchFieldException
	{
		try 
		{
		    int result = 0;
		    int Sig;
		    byte[] DigestOID = new byte[0];
		    TElCMSSignature Signature;
		    byte[] S = new byte[0];
		    byte[] TSPRequest = new byte[0];
		    byte[] TSPReply = new byte[0];
		    byte[] Buf = new byte[0];
		    TSPRequest = SBUtils.emptyArray();
			TSPReply = SBUtils.emptyArray();
			// If an exception escapes before a code is chosen, this value stays, the finally block
			// removes the signature and the exception is rethrown.
			result = 9217;
			try 
			{
				// Empty content means addAuthenticode has not succeeded since the last open;
				// returns 9234.
				if (FCMSMessage.getContent().getSize() == 0) 
				{
					result = 9234;
					return result;
				}

				if (Signer == null) 
				{
					result = 9233;
					return result;
				}

				if (!Signer.getPrivateKeyExists()) 
				{
					result = 9231;
					return result;
				}

				// Signature data is added only after the three preconditions pass, so the early
				// returns never leave a signature to remove.
				Sig = FCMSMessage.addSignature();
				Signature = FCMSMessage.getSignature(Sig);
				try 
				{
					Signature.getSigner().setSerialNumber(Signer.getSerialNumber());
					Signature.getSigner().getIssuer().assign(Signer.getIssuerRDN());
					DigestOID = SBAuthenticode.getACHashAlgOID(Algorithm);
					Signature.setDigestAlgorithm(SBConstants.getHashAlgorithmByOID(DigestOID));
					// Exactly two custom signed attributes are set, with the opus-info value at
					// index 0 and the statement type at index 1.
					Signature.getCustomSignedAttributes().setCount(2);
					Signature.getCustomSignedAttributes().setAttribute(0, TByteArrayConst.assign(SBConstants.SB_OID_SPC_SP_OPUS_INFO));
					Signature.getCustomSignedAttributes().getValue(0).add(formatSignatureInfo(Description, URL));
					Signature.getCustomSignedAttributes().setAttribute(1, TByteArrayConst.assign(SBConstants.SB_OID_SPC_STATEMENT_TYPE));
					if (FStatementType != 0) 
					{
						Signature.getCustomSignedAttributes().getValue(1).add(
							SBASN1.writePrimitive((byte) 48, SBASN1Tree.formatAttributeValue(6, 
								TByteArrayConst.assign(SBConstants.SB_OID_SPC_COMMERCIAL_SP_KEY_PURPOSE))));
					} 
					else 
					{
						Signature.getCustomSignedAttributes().getValue(1).add(
							SBASN1.writePrimitive((byte) 48, SBASN1Tree.formatAttributeValue(6, 
								TByteArrayConst.assign(SBConstants.SB_OID_SPC_INDIVIDUAL_SP_KEY_PURPOSE))));
					}

					// The signer certificate is added before signing. With AddSigner false the
					// caller must supply the certificate chain via addCertificate.
					if (AddSigner) 
						addCertificate(Signer);
					
					Signature.setAuthenticodeMode(true);
					Signature.sign(Signer, null);
					// The result becomes 0 right after signing, so without a timestamp the
					// signature is kept; each timestamp failure below sets 9240.
					result = 0;
					if (AddTimestamp) 
					{
						if (!TrustedTimestamp) 
						{
							boolean TSPSuccess;
							TSPSuccess = false;
							// The request handed to the handler is the base64 text of a timestamp
							// request over the encrypted digest, followed by CRLF.
							String S2 = SBEncoding.base64EncodeArray(createTSPRequest(Signature.getEncryptedDigest()), true) + "\r\n";
							TSPRequest = SBUtils.bytesOfString(S2);
							byte[][] replyRef = new byte[1][];
							replyRef[0] = TSPReply;
							boolean[] TSPSuccessRef = new boolean[1];
							TSPSuccessRef[0] = TSPSuccess;
							doTimestampNeeded(TSPRequest, replyRef, TSPSuccessRef);
							TSPReply = replyRef[0];
							TSPSuccess = TSPSuccessRef[0];
							if (!TSPSuccess) 
								result = 9240;
							else 
							{
								// The handler's reply is treated as base64 text and decoded into a
								// CMS signed message.
								S = SBEncoding.base64DecodeArray(SBUtils.stringOfBytes(TSPReply));
								TElSignedCMSMessage TSMsg = new TElSignedCMSMessage();
								TElMemoryStream TSMsgStream = new TElMemoryStream();
								try 
								{
									TSMsgStream.write(S, 0, (S != null) ? S.length : 0);
									TSMsgStream.setPosition(0);
									// Set before parsing, so if open throws the finally block
									// still removes the signature before the exception propagates.
									result = 9240;
									TSMsg.open(TSMsgStream, null, 0, 0);
									if (TSMsg.getSignatureCount() >= 1) 
									{
										// Only the first signature of the reply is used as the
										// countersignature, and all of the reply's certificates
										// are added to the message.
										Signature.addCountersignature(TSMsg.getSignature(0).getContent());
										for (int I = 0, stop = TSMsg.getCertificates().getCount() - 1; I <= stop; I++) 
											addCertificate(TSMsg.getCertificates().getCertificate(I));

										result = 0;
									} 
									else
										result = 9240;
								} 
								finally 
								{
									SBUtils.freeAndNil(new Object[] { TSMsg });
									SBUtils.freeAndNil(new Object[] { TSMsgStream });
								}
							}
						} 
						else 
						{
							// In trusted mode the request is not a formatted request but the raw
							// hash of the encrypted digest, taken with the same algorithm as the
							// signature.
							if (TElHashFunction.isAlgorithmSupported(TElHashFunction.class, SBAuthenticode.getACHashAlgOID(Algorithm), null)) 
							{
								TElHashFunction Func = new TElHashFunction(SBAuthenticode.getACHashAlgOID(Algorithm), (TElCustomCryptoProvider) null);
								try 
								{
									Buf = SBUtils.cloneArray(Signature.getEncryptedDigest());
									Func.update(Buf, 0, (Buf != null) ? Buf.length : 0);
									TSPRequest = Func.finish();
								} 
								finally 
								{
									SBUtils.freeAndNil(new Object[] { Func });
								}

								boolean TSPSuccess = false;
								byte[][] replyRef = new byte[1][];
								replyRef[0] = TSPReply;
								boolean[] TSPSuccessRef = new boolean[1];
								TSPSuccessRef[0] = TSPSuccess;
								doTimestampNeeded(TSPRequest, replyRef, TSPSuccessRef);
								TSPReply = replyRef[0];
								TSPSuccess = TSPSuccessRef[0];
								if (!TSPSuccess)
									result = 9240;
								else 
								{
									try 
									{
										// The reply is only used to build a timestamp object that
										// is freed at once; an exception there gives 9240.
										TElCMSTimestamp Timestamp = new TElCMSTimestamp(Signature, TSPReply);
										SBUtils.freeAndNil(new Object[] { Timestamp });
										Signature.getCustomUnsignedAttributes().setCount(1);
										// The raw reply is stored unchanged as the single custom
										// unsigned attribute under this OID, replacing any set
										// before.
										Signature.getCustomUnsignedAttributes().setAttribute(0, SBStrUtils.strToOID("1.3.6.1.4.1.311.3.3.1"));
										Signature.getCustomUnsignedAttributes().getValue(0).add(TSPReply);
										result = 0;
									} 
									catch (Throwable SBUnusedExceptionObject) 
									{
										result = 9240;
									}
								}
							} 
							else
								result = 9240;
						}
					}
				} 
				finally 
				{
					// Runs on every exit after the signature was added, including exceptions, so a
					// failed or incomplete signature never stays in the message.
					if (result != 0)
						FCMSMessage.removeSignature(Sig);
				}
				
				return result;
		    } 
			finally 
			{
				SBUtils.releaseArrays(new byte[][] { S }, new byte[][] { TSPRequest }, new byte[][] { TSPReply },
						new byte[][] { DigestOID }, new byte[][] { Buf });
		    }
		} 
		catch (Throwable undeclared) 
		{
			throw rethrow(undeclared);
		}
	}

	/**
	 * Releases the stream, freeing it only when this object opened it, and replaces the CMS
	 * message with an empty one. It also resets the header offset and padding for the next open.
	 */
	public final void clear() 
	{
	    if (FStream != null) 
		{
			if (!FOwnStream)
				FStream = null;
			else
			{
				Object[] StreamRef = new Object[] { FStream };
				SBUtils.freeAndNil(StreamRef);
				FStream = (TElStream) StreamRef[0];
			}
	    }

	    SBUtils.freeAndNil(new Object[] { FCMSMessage });
	    FCMSMessage = new TElSignedCMSMessage();
	    FHeaderOffset = 0;
	    byte[][] PaddingRef = new byte[][] { FPadding };
	    SBUtils.setLength(PaddingRef, 0);
	    FPadding = PaddingRef[0];
	}

	/**
	 * With Apply true the image is signed first; if signFile fails its code is returned and the
	 * file stays open, so clear runs only on success or when Apply is false.
	 */
	public final int closeFile(boolean Apply) 
	{
	    if (Apply) 
		{
			int result = signFile();
			if (result != 0)
				return result;
	    }

	    clear();
	    return 0;
}

	/**
	 * Starts with no stream and empty padding; openFile or openStream must be called before any
	 * other operation.
	 */
	public TElAuthenticodeSigner() 
	{
	    super();
	    byte[][] PaddingRef = new byte[][] { FPadding };
	    SBUtils.setLength(PaddingRef, 0);
	    FPadding = PaddingRef[0];
	    FStream = null;
	}

	@Override
	public void Destroy() 
	{
	    closeFile(false);
	    Object[] MessageRef = new Object[] { FCMSMessage };
	    SBUtils.freeAndNil(MessageRef);
	    FCMSMessage = (TElSignedCMSMessage) MessageRef[0];
	    byte[][] PaddingRef = new byte[][] { FPadding };
	    SBUtils.releaseArray(PaddingRef);
	    FPadding = PaddingRef[0];
	    super.Destroy();
	}

	/**
	 * Asks the OnTimestampNeeded handler for a timestamp reply. With no handler assigned, or when
	 * the handler throws, Succeeded is false and Reply is left as given.
	 */
	protected final void doTimestampNeeded(byte[] Request, byte[][] Reply, boolean[] Succeeded) 
	{
	    TSBAuthenticodeTimestampNeededResult Res = new TSBAuthenticodeTimestampNeededResult();
	    try 
		{
			if (FOnTimestampNeeded.method.code == null) 
			{
				Succeeded[0] = false;
			} 
			else 
			{
				// The handler starts from an empty reply and a false flag, so a handler that does
				// nothing reports failure.
				Res.Reply = SBUtils.emptyArray();
				Res.Succeeded = false;
				FOnTimestampNeeded.invoke(this, Request, Res);
				// The reply is copied before being handed back.
				Reply[0] = SBStrUtils.sbCopy(Res.Reply);
				Succeeded[0] = Res.Succeeded;
			}
	    } 
		catch (Throwable SBUnusedExceptionObject) 
		{
			Succeeded[0] = false;
	    }
	}

	/**
	 * Encodes the description and URL as SEQUENCE { [0] { [0] description }, [1] { [0] URL } }.
	 * Returns the encoding, or an empty array when a field cannot be added or the encoded size is
	 * zero.
	 */
	protected final byte[] formatSignatureInfo(String Description, String URL) 
	{
	    byte[] result = SBUtils.emptyArray();
	    byte[] S = new byte[0];
	    TElASN1SimpleTag Param;
	    TElASN1ConstrainedTag Field;
	    int Size;
	    byte[] Buf = new byte[0];
	    TElASN1ConstrainedTag Tag = TElASN1ConstrainedTag.createInstance();
	    try 
		{
			Tag.setTagId((byte) 48);
			if (Tag.addField(true) == 0) 
			{
				Field = (TElASN1ConstrainedTag)Tag.getField(0);
				Field.setTagId((byte) 160);
				if (Field.addField(false) == 0) 
				{
					Param = (TElASN1SimpleTag)Field.getField(0);
					Param.setTagId((byte) 128);
					S = SBUtils.emptyArray();
					// A null or empty description gives an empty [0] value rather than omitting
					// the field.
					if ((Description == null ? 0 : Description.length()) << 1 <= 0)
						Param.setContent(SBUtils.emptyArray());
					else 
					{
						// The description is stored as UTF-16 bytes after swapBigEndianWords,
						// while the URL below is stored via bytesOfString.
						Buf = SBUtils.getBytesUTF16Str(Description);
						byte[][] BufRef = new byte[][] { Buf };
						SBUtils.swapBigEndianWords(BufRef);
						Buf = BufRef[0];
						Param.setContent(Buf);
					}
					if (Tag.addField(true) == 1) 
					{
						Field = (TElASN1ConstrainedTag)Tag.getField(1);
						Field.setTagId((byte) 161);
						if (Field.addField(false) == 0) 
						{
							Param = (TElASN1SimpleTag)Field.getField(0);
							Param.setTagId((byte) 128);
							Param.setContent(SBUtils.bytesOfString(URL));
							Size = 0;
							byte[][] BufRef = new byte[][] { Buf };
							SBUtils.setLength(BufRef, 0);
							Buf = BufRef[0];
							int[] SizeRef = new int[] { Size };
							// the first call only reports the size needed
							Tag.saveToBuffer(BufRef, SizeRef);
							Buf = BufRef[0];
							Size = SizeRef[0];
							if (Size != 0) 
							{
								SBUtils.setLength(BufRef, Size);
								Buf = BufRef[0];
								Tag.saveToBuffer(BufRef, SizeRef);
								Buf = BufRef[0];
								Size = SizeRef[0];
								// The buffer is trimmed to the size written by the second save
								// before being copied into the result.
								SBUtils.setLength(BufRef, Size);
								Buf = BufRef[0];
								result = SBUtils.cloneArray(Buf);
								return result;
							}
						}
					}
				}
			}
	    } 
		finally 
		{
			SBUtils.freeAndNil(new Object[] { Tag });
			SBUtils.releaseArrays(new byte[][] { S }, new byte[][] { Buf });
	    }

	    return result;
	}

	/**
	 * Validates the image headers in FStream and fills FHeaderOffset, FDelta64bit and FPadding. It
	 * returns 0 or the first failing check's code, and on failure it closes the file itself.
	 */
	protected final int readPEFile() 
	{
	    byte[] TmpBuf = new byte[0];
	    int result = 9217;
	    try 
		{
			byte[][] TmpBufRef = new byte[][] { TmpBuf };
			SBUtils.setLength(TmpBufRef, 4);
			TmpBuf = TmpBufRef[0];
			// An image shorter than 64 bytes cannot hold the DOS header up to the offset read at
			// 60; returns 9219.
			if (FStream.getLength() < 64) 
			{
				result = 9219;
				return result;
			}

			FStream.seek(0, TSBSeekOrigin.soFromBeginning);

			if (FStream.read(TmpBuf, 0, 2) < 2) 
			{
				result = 9220;
				return result;
			}

			// "MZ" signature of the DOS header
			if ((((TmpBuf[1] & 0xff) << 8 | TmpBuf[0] & 0xff) & 0xffff) != 23117) 
			{
				result = 9222;
				return result;
			}

			FStream.seek(60, TSBSeekOrigin.soFromBeginning);
			if (FStream.read(TmpBuf, 0, 4) < 4) 
			{
				result = 9220;
				return result;
			}
			FHeaderOffset = SBAuthenticode.bytesToInt(TmpBuf);
			int i1 = (int) FStream.getLength();
			// The unsigned compare makes a negative offset count as huge, so it fails here instead
			// of being used to seek.
			if (Integer.compareUnsigned(FHeaderOffset + 160, i1) > 0) 
			{
				result = 9223;
				return result;
			}
			
			FStream.seek(FHeaderOffset & 0xffffffffL, TSBSeekOrigin.soFromBeginning);
			if (FStream.read(TmpBuf, 0, 4) < 4) 
			{
				result = 9220;
				return result;
			}
			// "PE\0\0" signature of the NT headers
			if (SBAuthenticode.bytesToInt(TmpBuf) != 17744) 
			{
				result = 9223;
				return result;
			}

			int StreamPos = (int)(FStream.getPosition());
			long length = FStream.getLength();
			// Position is now just after the PE signature; the magic lies 20 bytes further, at
			// FHeaderOffset+24.
			if (FStream.getPosition() + 20 >= length) 
			{
				result = 9220;
				return result;
			}
			
			FStream.seek(FStream.getPosition() + 20, TSBSeekOrigin.soFromBeginning);
			if (FStream.read(TmpBuf, 0, 2) < 2) 
			{
				result = 9220;
				return result;
			}

			int wMagic = ((TmpBuf[1] & 0xff) << 8 | TmpBuf[0] & 0xff) & 0xffff;
			FDelta64bit = 0;
			// PE32+ optional header moves the data directories by 16 bytes
			if (wMagic == 523)
				FDelta64bit = 16;

			// The two bytes read at this position are not used afterwards.
			FStream.seek(StreamPos & 0xffffffffL, TSBSeekOrigin.soFromBeginning);
			FStream.seek(FHeaderOffset + 88 & 0xffffffffL, TSBSeekOrigin.soFromBeginning);
			FStream.read(TmpBuf, 0, 4);
			SBAuthenticode.bytesToInt(TmpBuf);
			// Reads the certificate table entry: a 4-byte offset, then a 4-byte size.
			FStream.seek(FHeaderOffset + 152 + FDelta64bit & 0xffffffffL, TSBSeekOrigin.soFromBeginning);
			if (FStream.read(TmpBuf, 0, 4) < 4) 
			{
				result = 9220;
				return result;
			}

			int SignatureOffset = SBAuthenticode.bytesToInt(TmpBuf);
			if (FStream.read(TmpBuf, 0, 4) < 4) 
			{
				result = 9220;
				return result;
			}

			int SignatureSize = SBAuthenticode.bytesToInt(TmpBuf);
			// A nonzero offset with a zero size, or with offset plus size past the end of the
			// stream, gives 9225.
			if (SignatureOffset != 0 && (SignatureSize == 0 || Integer.compareUnsigned(SignatureOffset + SignatureSize, (int)(FStream.getLength())) > 0)) 
			{
				result = 9225;
				return result;
			}

			// An image whose certificate table offset is already nonzero is not accepted; returns
			// 9232.
			if (SignatureOffset != 0) 
			{
				result = 9232;
				return result;
			}

			if ((FStream.getLength() & 0xf) != 0) 
			{
				byte[][] PaddingRef = new byte[][] { FPadding };
				// For example, a 1000-byte image has 1000 & 15 = 8, so 8 zero bytes are planned,
				// bringing it to 1008.
				SBUtils.setLength(PaddingRef, 16 - (int) (FStream.getLength() & 0xf));
				FPadding = PaddingRef[0];
				SBUtils.fillChar(FPadding, 0, (byte)(((FPadding != null) ? FPadding.length : 0) & 0xff), 0);
			}      

			result = 0;
	    } 
		catch (Throwable SBUnusedExceptionObject) 
		{
			return 9217;
		}
		finally 
		{
			// Any nonzero result, including a thrown exception that left 9217, closes the file
			// before returning.
			if (result != 0) 
			{
				try 
				{
					closeFile(false);
				} 
				catch (Throwable SBUnusedExceptionObject) 
				{
					return 9217;
				}
			}

			SBUtils.releaseArray(new byte[][] { TmpBuf });
	    }

	    return result;
	}

	/**
	 * Opens the named file with this object owning the stream, then validates it with readPEFile.
	 * Returns 9218 when the file cannot be opened; a license without the PKI feature raises
	 * EElLicenseError.
	 */
	public final int openFile(String FileName) throws EElLicenseError 
	{
	    int result;
	    SBUtils.checkLicenseKey();
	    if (!SBUtils.getLicense().contains(TSBLicenseType.ltPKI))
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
	    
	    if (SBUtils.getVersion() != 0 || system.fpc_unicodestr_compare_equal(SBUtils.getUserName(), SBUtils.getCompanyName()) != 0)
			SBAuthenticode.tickCounter();
	    
		// Any image opened earlier is closed without writing first.
		if (FStream != null)
			closeFile(false);

	    result = 9218;
	    try 
		{
			// From here the stream exists, so a failure in readPEFile leads to closeFile(false),
			// which frees it.
			FStream = new TElFileStream(FileName, (short) 28);
			FOwnStream = true;
			result = 9217;
	    } 
		catch (Throwable SBUnusedExceptionObject) 
		{
			return result;
		}

	    try 
		{
			result = readPEFile();
	    } 
		catch (Throwable SBUnusedExceptionObject) 
		{
			// errors are reported through the result code
		}
		finally 
		{
			if (result != 0) 
			{
				try 
				{
					closeFile(false);
				} 
				catch (Throwable SBUnusedExceptionObject) 
				{

				}
			}
	    }
	    
		return result;
	}

	/**
	 * Same as openFile but uses the caller's stream, which stays open and owned by the caller,
	 * even when validation fails.
	 */
	public final int openStream(TElStream Stream) throws EElLicenseError 
	{
	    int result;
	    SBUtils.checkLicenseKey();
	    if (!SBUtils.getLicense().contains(TSBLicenseType.ltPKI))
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
	    
	    if (SBUtils.getVersion() != 0 || system.fpc_unicodestr_compare_equal(SBUtils.getUserName(), SBUtils.getCompanyName()) != 0)
			SBAuthenticode.tickCounter();
	    
	    if (FStream != null)
			closeFile(false);
	    
	    FStream = Stream;
	    FOwnStream = false;
		result = 9217;
	    try 
		{
			result = readPEFile();
	    } 
		catch (Throwable SBUnusedExceptionObject) 
		{
			// errors are reported through the result code
		}
		finally 
		{
			if (result != 0) 
			{
				try
				{
					closeFile(false);
				} 
				catch (Throwable SBUnusedExceptionObject) 
				{

				}
			}
	    }

	    return result;
	}

	// little-endian encoding of a 32-bit value
	public static final byte[] intToBytes(int V) 
	{
		byte[] result = new byte[4];
		result[0] = (byte)(V & 0xff);
		result[1] = (byte)(V >>> 8 & 0xff);
		result[2] = (byte)(V >>> 16 & 0xff);
		result[3] = (byte)(V >>> 24 & 0xff);
		
		return result;
	}

	/**
	 * Serializes the CMS message and appends it after the padding, preceded by an 8-byte header.
	 * It then writes the blob offset and size into the certificate table entry and the finalized
	 * checksum into the header. Returns 9235 when the message has no signatures.
	 */
	protected final int signFile() 
	{
	    int result = 9217;
	    int i;
		int Size;
		int Index;
		int Dummy;
	    byte[] S = new byte[0];
	    int SignatureSize;
	    int SignatureOffset;
	    byte[] Tmp = new byte[0];
	    byte[] SigBuf = new byte[0];
	    TElMemoryStream MemStream;
	    if (FCMSMessage.getSignatureCount() != 0) 
		{
			MemStream = new TElMemoryStream();
			try 
			{
				// The message is saved with definite lengths and its content embedded.
				FCMSMessage.setUseUndefSize(false);
				FCMSMessage.setUseImplicitContent(true);
				try { FCMSMessage.save(MemStream); } catch (Exception e) { throw rethrow(e); }
				// pad the signature blob to a multiple of 8 bytes
				i = (int) (8 - (MemStream.getLength() + 8) % 8);
				byte[][] SRef = new byte[][] { S };
				SBUtils.setLength(SRef, i);
				S = SRef[0];
				SBUtils.fillChar(S, 0, (byte) (i & 0xff), 0);
				MemStream.write(S, 0, i);
				Size = (int) MemStream.getLength();
				byte[][] SigBufRef = new byte[][] { SigBuf };
				SBUtils.setLength(SigBufRef, Size);
				SigBuf = SigBufRef[0];
				i = 0;
				MemStream.seek(0, TSBSeekOrigin.soFromBeginning);
				// Copies the saved message into SigBuf; if a read returns 0 before Size bytes are
				// copied, the loop ends and the result stays 9217.
				do 
				{
					if (Size <= i) 
					{
						FStream.setPosition(FStream.getLength());
						if (((FPadding != null) ? FPadding.length : 0) > 0)
							FStream.write(FPadding, 0, (FPadding != null) ? FPadding.length : 0);
						
						SignatureOffset = (int) FStream.getPosition();
						// The stored size counts the two 4-byte header words written before the
						// blob.
						SignatureSize = Size + 8;
						Tmp = intToBytes(SignatureSize);
						FStream.write(Tmp, 0, 4);
						SBAuthenticode.calcChecksum(FChecksum, Tmp, 4);
						Tmp = intToBytes(131584);
						FStream.write(Tmp, 0, 4);
						SBAuthenticode.calcChecksum(FChecksum, Tmp, 4);
						FStream.write(SigBuf, 0, Size);
						SBAuthenticode.calcChecksum(FChecksum, SigBuf, Size);
						// Offset and size go into the same entry that addAuthenticode left out of
						// the digest, so the signature stays valid after they change.
						FStream.setPosition(FHeaderOffset + 152 + FDelta64bit & 0xffffffffL);
						Tmp = intToBytes(SignatureOffset);
						FStream.write(Tmp, 0, 4);
						SBAuthenticode.calcChecksum(FChecksum, Tmp, 4);
						Tmp = intToBytes(SignatureSize);
						FStream.write(Tmp, 0, 4);
						SBAuthenticode.calcChecksum(FChecksum, Tmp, 4);
						FStream.setPosition(FHeaderOffset + 88 & 0xffffffffL);
						// All checksum input is in place now; the finalized value, computed from
						// the new stream length, goes into the field at FHeaderOffset+88.
						Dummy = SBAuthenticode.finalizeChecksum(FChecksum, (int) FStream.getLength());
						Tmp = intToBytes(Dummy);
						FStream.write(Tmp, 0, 4);
						result = 0;
						return result;
					}

					Index = MemStream.read(SigBuf, i, Size - i);
					i += Index;
				} 
				while (Index != 0 || Size <= i);
			} 
			finally 
			{
				SBUtils.freeAndNil(new Object[] { MemStream });
				SBUtils.releaseArrays(new byte[][] { S }, new byte[][] { SigBuf }, new byte[][] { Tmp });
			}
	    } 
		else
			result = 9235;
	    
	    return result;
	}

	/**
	 * Has no body; the static initializer calls it once when the class loads.
	 */
	public static void fpc_init_typed_consts_helper() 
	{

	}

/**
 * Returns a deep copy, so changing the returned handler does not change the one stored here.
 */
public TSBAuthenticodeTimestampNeeded getOnTimestampNeeded() 
{
	TSBAuthenticodeTimestampNeeded result = new TSBAuthenticodeTimestampNeeded();
	FOnTimestampNeeded.fpcDeepCopy(result);
	return result;
}

public short getStatementType() 
{
	return FStatementType;
}

/**
 * Deep-copies the given handler into the stored field instead of keeping a reference to the
 * argument.
 */
public void setOnTimestampNeeded(TSBAuthenticodeTimestampNeeded __fpc_newval__) 
{
	__fpc_newval__.fpcDeepCopy(FOnTimestampNeeded);
}

public void setStatementType(short __fpc_newval__) 
{
	FStatementType = __fpc_newval__;
}

	// passes on checked exceptions that the signature does not declare
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T 
	{
		throw (T) thrown;
	}

}
