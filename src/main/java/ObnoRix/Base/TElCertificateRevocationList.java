/*
 * Holds an X.509 certificate revocation list. loadFromBuffer accepts raw DER or base64 input
 * (plain or Unicode), checks the outer SEQUENCE of three parts, and hands the first part to
 * parseCertList, which fills in the version, signature algorithm, issuer, update times, revoked
 * entries and extensions. The to-be-signed bytes, the signature and the whole encoded list are
 * kept in FTBS, FSignature and FCRLBinary. Saving copies FCRLBinary back out, either directly or
 * wrapped as PEM, so add and remove change the item list but not the saved bytes. validate checks
 * a certificate's subject against the issuer and verifies the signature over FTBS, while indexOf,
 * add and remove match certificates against the revoked serial numbers.
 */
package ObnoRix.Base;

import ObnoRix.PKI.EElPKCS11Error;
import ObnoRix.PKI.EElPKCS11ModuleError;

import java.io.InputStream;
import java.util.Date;
import java.util.Objects;

import org.freepascal.rtl.TObject;

public class TElCertificateRevocationList extends TObject 
{
	/**
	 * Filled by parseCertList only for version 2 lists, and written by saveCertList when any
	 * extension is included or other extensions exist.
	 */
	protected TElCRLExtensions FExtensions;
	
	/**
	 * Carried along by assign and the accessors; no parsing or saving code reads it.
	 */
	protected String FLocation;
	
	/**
	 * Taken from the to-be-signed part. loadFromBuffer requires the outer algorithm to equal it,
	 * and validate uses it to pick and configure the verifier. It stays null until a parse gets
	 * that far.
	 */
	protected TElAlgorithmIdentifier FSignatureAlgorithm;
	/**
	 * Set to 2 when the to-be-signed part starts with an explicit INTEGER version; otherwise it
	 * stays at the 0 set by loadFromBuffer. Extensions are accepted only when it is 2.
	 */
	protected int FVersion;
	protected TElRelativeDistinguishedName FIssuer;
	
	/**
	 * Parsed from a UTCTime or GeneralizedTime field.
	 */
	protected Date FThisUpdate;
	/**
	 * Set to new Date(0) when the optional field is absent.
	 */
	protected Date FNextUpdate;
	/**
	 * Holds TElRevocationItem objects owned by this list; clearList and both remove overloads call
	 * Free before taking an item out.
	 */
	protected ArrayList FItems;
	/**
	 * Content of the signature BIT STRING, with the leading unused-bits byte stripped when it is
	 * zero.
	 */
	protected byte[] FSignature;
	/**
	 * DER bytes of the to-be-signed part, copied from the input exactly as received; validate
	 * verifies these bytes, not a re-encoding.
	 */
	protected byte[] FTBS;
	
	/**
	 * The whole decoded list, trimmed to the parsed length. It is empty after clearList or a
	 * failed load, and it is the only source saveToBuffer copies from.
	 */
	protected byte[] FCRLBinary;

	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Owner is not read. The extensions, issuer and item list start empty, and no signature
	 * algorithm exists until a load gets through parseCertList.
	 */
	public TElCertificateRevocationList(TObject Owner)
	{
		super();
		FExtensions = new TElCRLExtensions();
		FIssuer = new TElRelativeDistinguishedName();
		FItems = new ArrayList();
		FSignatureAlgorithm = null;
	}
	
	public TElCertificateRevocationList()
	{
		this(null);
	}
	
	@Override
	public void Destroy()
	{
		super.Destroy();
	}
	
	/**
	 * Returns 0 on success, or the code from parseCertList. It returns 8705 for structural errors
	 * and 8708 when the outer signature algorithm is missing, unparsable or different from the
	 * inner one. The items and FCRLBinary are cleared first, so on any failure both are empty,
	 * while fields such as the issuer or dates may hold partly parsed or earlier values.
	 */
	public final int loadFromBuffer(byte[] Buffer)
	{
		try
		{
			byte[] TmpBuf = new byte[0];
			int TmpBufSize;
			TElASN1ConstrainedTag Tag, CTag;
			int CrlLen;
			TElAlgorithmIdentifier RealSigAlgorithm;
			int Result;
			
			SBUtils.checkLicenseKey();
			
			// Reset before parsing, so a v1 list, which has no version field, reads as 0 rather
			// than keeping an earlier list's version.
			FVersion = 0;
			{
				byte[][] cRLRef = {FCRLBinary};
				SBUtils.setLength(cRLRef, 0);
				FCRLBinary = cRLRef[0];
			}
			clearList();
			
			// TmpBuf is sized to the input length. That covers the raw copy and is more than any
			// base64-decoded output needs.
			if (Buffer != null)
				TmpBufSize = Buffer.length;
			else
				TmpBufSize = 0;
			{
				byte[][] tmpRef = {TmpBuf};
				SBUtils.setLength(tmpRef, TmpBufSize);
				TmpBuf = tmpRef[0];
			}
			
			// Unicode base64 is tested before plain base64; input that is neither is copied as
			// binary DER.
			if (SBPEM.isBase64UnicodeSequence(Buffer))
				{
					byte[][] decodeRef = {TmpBuf};
					int[] decodeSize = {TmpBufSize};
					SBEncoding.base64UnicodeDecode(Buffer, decodeRef, decodeSize);
					TmpBuf = decodeRef[0];
				}
			else
			if (SBPEM.isBase64Sequence(Buffer)) {
					byte[][] decodeRef = {TmpBuf};
					int[] decodeSize = {TmpBufSize};
					SBEncoding.base64Decode(Buffer, decodeRef, decodeSize);
					TmpBuf = decodeRef[0];
				}
			else
				SBUtils.sbMove(Buffer, 0, TmpBuf, 0, TmpBufSize);
			
			Tag = TElASN1ConstrainedTag.createInstance();
			try
			{
				// 8705 is the default, so every early structural return below reports it.
				Result = 8705;
				CrlLen = Tag.loadFromBufferSingle(TmpBuf);
				// A length of -1 means no element could be read from TmpBuf.
				if (CrlLen == -1)
					{
						return Result;
					}
				if (Tag.getCount() != 1 || !Tag.getField(0).getIsConstrained())
				{
					return Result;
				}
				
				CTag = (TElASN1ConstrainedTag) Tag.getField(0);
				// The top-level element must be a SEQUENCE (tag 48) of exactly three fields: the
				// to-be-signed list, the outer signature algorithm and the signature value.
				if(!CTag.getIsConstrained() || (CTag.getTagId() & 0xFF) != 48 || CTag.getCount() != 3)
					{
						return Result;
					}
				
				// FTBS is copied only after parseCertList succeeds. The copy uses the element's
				// own offset and size within TmpBuf, so the signed bytes match the input byte for
				// byte.
				if (CTag.getField(0).getIsConstrained())
					{
						Result = parseCertList((TElASN1ConstrainedTag)CTag.getField(0));
						if (Result != 0)
						{						
							return Result;
						}
						
						{
							byte[][] tbsRef = {FTBS};
							SBUtils.setLength(tbsRef, (int) CTag.getField(0).getTagSize());
							FTBS = tbsRef[0];
						}					
						SBUtils.sbMove(TmpBuf, (int) CTag.getField(0).getTagOffset(), FTBS, 0, FTBS != null ? FTBS.length : 0);
					}
				else
					{
						Result = 8705;
						return Result;
					}
				
				// From here on, every failure about the outer algorithm returns 8708.
				Result = 8708;
				
				if (CTag.getField(1).getIsConstrained())
					{
						try {
								// An exception while reading the outer algorithm is reported as
								// 8708 rather than passed to the caller.
								RealSigAlgorithm = TElAlgorithmIdentifier.createFromTag(TElAlgorithmIdentifier.class, (TElASN1ConstrainedTag)(CTag.getField(1)));
						} catch(Throwable e) {
								return Result;
						}
						
						try
						{
							// Compared with the algorithm parsed from the to-be-signed part. The
							// temporary identifier is freed on both the matching and the
							// mismatching path.
							if (RealSigAlgorithm.equals(FSignatureAlgorithm) == false)
								return Result;
						}
						finally
						{
							Object[] identifierRef = {RealSigAlgorithm};
							{
								SBUtils.freeAndNil(identifierRef);
							}
							RealSigAlgorithm = (TElAlgorithmIdentifier) identifierRef[0];
						}
						
					}
				else
					{
						return Result;
					}
				
				// The third field must be a primitive BIT STRING (tag 3); anything else returns
				// 8705.
				if (!CTag.getField(2).getIsConstrained() && (CTag.getField(2).getTagId() & 0xFF) == 3)
				{
					FSignature = ((TElASN1SimpleTag)(CTag.getField(2))).getContent();
					
					// drop the leading "unused bits" byte of the BIT STRING
					if (((FSignature != null) ? FSignature.length : 0) > 0 && (FSignature[0] & 0xFF & 0xFF) == 0) 
						FSignature = SBUtils.cloneArray(FSignature, 1, ((FSignature != null) ? FSignature.length : 0) - 1);
					
					// The stored copy is trimmed to CrlLen. For example, 1200 base64 characters
					// leave a 1200-byte TmpBuf whose first 900 bytes hold the DER; a CrlLen of 900
					// keeps just those 900 bytes.
					FCRLBinary = SBUtils.cloneArray(TmpBuf, 0, CrlLen);
					
					Result = 0;
				}
				else
				{
					Result = 8705;
					return Result;
				}
			}
			finally
			{
				// Runs on every return path. FTBS and FCRLBinary were copied out of TmpBuf
				// beforehand, so releasing it does not affect them.
				Object[] tagRef = {Tag};
				{
					SBUtils.freeAndNil(tagRef);
				}
				Tag = (TElASN1ConstrainedTag) tagRef[0];
				{
					byte[][] tempRef1 = {TmpBuf};
					SBUtils.releaseArray(tempRef1);
					TmpBuf = tempRef1[0];
				}
			}
			return Result;
		}
		catch (Throwable e)
		{
			// rethrow passes checked exceptions through unchanged without declaring them on this
			// method.
			throw rethrow(e);
		}
	}
	
	/**
	 * Uses two calls. If Size[0] is smaller than the stored list, it returns 8717 and writes the
	 * needed size; for example, Size 0 against a 900-byte list gives 8717 and Size 900. A second
	 * call with a 900-byte buffer then copies the list and returns 0. Buffer may be null on the
	 * sizing call, because nothing is copied. It returns 8719 when nothing is stored.
	 */
	public final int saveToBuffer(byte[] Buffer, int[] Size)
	{                                                            
		int Result;
		
		if ((FCRLBinary != null ? FCRLBinary.length : 0) == 0)
		{
			Result = 8719;
			return Result;
		}
		
		if ((FCRLBinary != null ? FCRLBinary.length : 0) > Size[0])
		{
			Result = 8717;
			Size[0] = FCRLBinary != null ? FCRLBinary.length : 0;
			return Result;
		}
		
		Size[0] = FCRLBinary != null ? FCRLBinary.length : 0;
		SBUtils.sbMove(FCRLBinary, 0, Buffer, 0, Size[0]);
		Result = 0;
		return Result;
	}
	
	public final int saveToBuffer(byte[] Buffer, TSBInteger Size)
	{
		int Result;
		
		// Copies the value into an int[], calls the array overload, and writes the result back
		// into Size.
		int[] sizeInt = {Size.value};
		Result = saveToBuffer(Buffer, sizeInt);
		Size.value = sizeInt[0];
		return Result;
	}
	
	public final int saveToBufferPEM(byte[] Buffer, TSBInteger Size, String Passphrase) throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElPublicKeyAsyncCalculatorError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
	{
		int Result;
		
		// Same in-and-out copy of Size as the non-PEM wrapper, here around the PEM overload.
		int[] sizeInt = {Size.value};
		Result = saveToBufferPEM(Buffer, sizeInt, Passphrase);
		Size.value = sizeInt[0];
		{
			return Result;
		}
	}
	
	/**
	 * Builds a to-be-signed SEQUENCE in Tag from the current fields. The order is: an INTEGER with
	 * content byte 1, the signature algorithm, the issuer, thisUpdate, an optional nextUpdate,
	 * revoked entries when any exist, and extensions under a context [0] tag. FSignatureAlgorithm
	 * must be non-null here. FCRLBinary, FTBS and FSignature are left untouched.
	 */
	protected final void saveCertList(TElASN1ConstrainedTag Tag, TElX509Certificate Certificate)
	{
		TElASN1SimpleTag STag;
		TElASN1ConstrainedTag CTag;
		byte[] TmpBuf;
		
		Tag.setTagId((byte) 48);
		STag = (TElASN1SimpleTag)(Tag.getField(Tag.addField(false)));
		STag.setTagId((byte) 2);
		TmpBuf = SBUtils.getByteArrayFromByte((byte) 1);
		STag.setContent(TmpBuf);
		
		{
			byte[][] tempRef1 = {TmpBuf};
			SBUtils.releaseArray(tempRef1);
			TmpBuf = tempRef1[0];
		}
		
		CTag = (TElASN1ConstrainedTag)(Tag.getField(Tag.addField(true)));
		FSignatureAlgorithm.saveToTag(CTag);
		
		CTag = (TElASN1ConstrainedTag)(Tag.getField(Tag.addField(true)));
		FIssuer.saveToTag(CTag);
		
		STag = (TElASN1SimpleTag)(Tag.getField(Tag.addField(false)));
		// Years from 2050 on are written as GeneralizedTime (tag 24); earlier years use UTCTime
		// (tag 23), whose two-digit year cannot express them.
		if (SBCRL.getYear(FThisUpdate) >= 2050)
			{
				STag.setTagId((byte) 24);
				TmpBuf = SBUtils.bytesOfString(SBUtils.dateTimeToGeneralizedTime(FThisUpdate));
				STag.setContent(TmpBuf);
				{
					byte[][] tempRef2 = {TmpBuf};
					SBUtils.releaseArray(tempRef2);
					TmpBuf = tempRef2[0];
				}
			}
		else
			{
				STag.setTagId((byte) 23);
				TmpBuf = SBUtils.bytesOfString(SBUtils.dateTimeToUTCTime(FThisUpdate, false));
				STag.setContent(TmpBuf);
				{
					byte[][] tempRef3 = {TmpBuf};
					SBUtils.releaseArray(tempRef3);
					TmpBuf = tempRef3[0];
				}
			}
		
		// nextUpdate is written only when it differs from the date that dateTimeFromOADate returns
		// for 0.0.
		if ((FNextUpdate.getTime() - SBUtils.dateTimeFromOADate(0.0).getTime()) != 0)
		{
			STag = (TElASN1SimpleTag)(Tag.getField(Tag.addField(false)));
			
			if (SBCRL.getYear(FNextUpdate) >= 2050)
				{
					STag.setTagId((byte) 24);
					TmpBuf = SBUtils.bytesOfString(SBUtils.dateTimeToGeneralizedTime(FNextUpdate));
					STag.setContent(TmpBuf);
					{
						byte[][] tempRef4 = {TmpBuf};
						SBUtils.releaseArray(tempRef4);
						TmpBuf = tempRef4[0];
					}
				}
			else
				{
					STag.setTagId((byte) 23);
					TmpBuf = SBUtils.bytesOfString(SBUtils.dateTimeToUTCTime(FNextUpdate, false));
					STag.setContent(TmpBuf);
					{
						byte[][] tempRef5 = {TmpBuf};
						SBUtils.releaseArray(tempRef5);
						TmpBuf = tempRef5[0];
					}
				}
		}
		// The revoked list is omitted entirely when there are no items, rather than written as an
		// empty SEQUENCE.
		if (FItems.getCount() > 0)
			{
				CTag = (TElASN1ConstrainedTag)(Tag.getField(Tag.addField(true)));
				saveRevokedCertificates(CTag);
			}
		
		if ((FExtensions.getIncluded() != 0) || (FExtensions.getOtherCount() > 0))
		{
			CTag = (TElASN1ConstrainedTag)(Tag.getField(Tag.addField(true)));
			// The byte -96 is 0xA0, the context-specific constructed [0] tag that wraps the
			// extensions SEQUENCE added next.
			CTag.setTagId((byte) -96);
			CTag = (TElASN1ConstrainedTag)(CTag.getField(CTag.addField(true)));
			FExtensions.saveToTag(CTag);
		}
	}
	
	/**
	 * Writes each item, in list order, as a SEQUENCE holding its serial INTEGER, its revocation
	 * time (following the same 2050 rule as saveCertList) and, when present, its extensions.
	 */
	protected final void saveRevokedCertificates(TElASN1ConstrainedTag Tag)
	{
		int I;
		TElASN1SimpleTag STag;
		TElASN1ConstrainedTag CTag, ExtTag;
		byte[] TmpBuf;
		
		Tag.setTagId((byte) 48);
		for (I = 0; I <= FItems.getCount() - 1; I++)
		{
			CTag = (TElASN1ConstrainedTag)(Tag.getField(Tag.addField(true)));
			CTag.setTagId((byte) 48);
			
			STag = (TElASN1SimpleTag)(CTag.getField(CTag.addField(false)));
			STag.setTagId((byte) 2);
			STag.setContent(((TElRevocationItem)(FItems.getItem(I))).getSerialNumber());
			
			STag = (TElASN1SimpleTag)(CTag.getField(CTag.addField(false)));
			if (SBCRL.getYear(((TElRevocationItem)(FItems.getItem(I))).getRevocationDate()) >= 2050)
				{
					STag.setTagId((byte) 24);
					TmpBuf = SBUtils.bytesOfString(SBUtils.dateTimeToGeneralizedTime(((TElRevocationItem)(FItems.getItem(I))).getRevocationDate()));
					STag.setContent(TmpBuf);
					{
						byte[][] tempRef6 = {TmpBuf};
						SBUtils.releaseArray(tempRef6);
						TmpBuf = tempRef6[0];
					}
				}
			else
				{
					STag.setTagId((byte) 23);
					TmpBuf = SBUtils.bytesOfString(SBUtils.dateTimeToUTCTime(((TElRevocationItem)(FItems.getItem(I))).getRevocationDate(), false));
					STag.setContent(TmpBuf);
					{
						byte[][] tempRef7 = {TmpBuf};
						SBUtils.releaseArray(tempRef7);
						TmpBuf = tempRef7[0];
					}
				}
			
			// Entry extensions are added only when the item includes some or has other extensions,
			// matching the test used for the list-level extensions.
			if ((((TElRevocationItem)(FItems.getItem(I))).getExtensions().getIncluded() != 0) || (((TElRevocationItem)(FItems.getItem(I))).getExtensions().getOtherCount() > 0))
				{
					ExtTag = (TElASN1ConstrainedTag)(CTag.getField(CTag.addField(true)));
					((TElRevocationItem)(FItems.getItem(I))).getExtensions().saveToTag(ExtTag);
				}
		}
	}
	
	/**
	 * Frees items from the end, so each removeAt takes the last index and no remaining index
	 * shifts. It also empties FCRLBinary, after which saveToBuffer returns 8719.
	 */
	protected final void clearList()
	{
		TElRevocationItem RevocationItem;
		
		while (FItems.getCount() > 0)
		{
			RevocationItem = (TElRevocationItem)(FItems.getItem(FItems.getCount() - 1));
			RevocationItem.Free();
			FItems.removeAt(FItems.getCount() - 1);
		}
		
		{
			byte[][] cRLRef = {FCRLBinary};
			SBUtils.setLength(cRLRef, 0);
			FCRLBinary = cRLRef[0];
		}
	}
	
	public final void clear()
	{
		clearList();
	}    
	
	/**
	 * Walks the to-be-signed SEQUENCE, with Index as a cursor over optional fields. It returns
	 * 8705 for structural errors, 8706 when the algorithm cannot be parsed, 8709 for extensions in
	 * a list not marked version 2, or the code from parseRevokedCertificates. For a v1 list of
	 * four fields (algorithm, issuer, thisUpdate, nextUpdate), Index runs 0, 1, 2, 3 and then 4,
	 * and the method returns 0 because no revoked list follows.
	 */
	protected final int parseCertList(TElASN1ConstrainedTag Tag)
	{
		int Index;
		int Result = 8705;
		
		if (((Tag.getTagId() & 0xFF) != 48) || (Tag.getCount() < 1))
			return Result;
		Index = 0;
		
		// an explicit INTEGER version field means a v2 CRL
		if (!Tag.getField(Index).getIsConstrained())
			if ((Tag.getField(Index).getTagId() & 0xFF) == 2)
				if ( ( ((TElASN1SimpleTag)(Tag.getField(Index)) ).getContent() != null ? ((TElASN1SimpleTag)(Tag.getField(Index)) ).getContent().length : 0) == 1)
					if ((((((TElASN1SimpleTag)(Tag.getField(Index)) )).getContent()[0] & 0xFF & 0xFF) == 2) || (((((TElASN1SimpleTag)(Tag.getField(Index)) )).getContent()[0] & 0xFF & 0xFF) == 1))
						{
							// Content byte 1 and content byte 2 both set FVersion to 2. A
							// primitive first field with any other tag, length or value returns
							// 8705.
							FVersion = 2;
							Index++;
						}
					else
						return Result;
				else
					return Result;
			else
				return Result;
		
		// The previous algorithm is freed so a repeated load does not keep the old object.
		if (FSignatureAlgorithm != null)
			{
				Object[] identifierRef = {FSignatureAlgorithm};
				{
					SBUtils.freeAndNil(identifierRef);
				}
				FSignatureAlgorithm = (TElAlgorithmIdentifier) identifierRef[0];
			}
		
		Result = 8706;
		try
		{	
			// Any exception from the cast or the parse is turned into 8706 below.
			FSignatureAlgorithm = TElAlgorithmIdentifier.createFromTag(TElAlgorithmIdentifier.class, (TElASN1ConstrainedTag)(Tag.getField(Index)));
		}
		catch(Throwable e)
		{
			// Left null, so getSignatureAlgorithm returns 32767 and validate finds no verifier.
			FSignatureAlgorithm = null;
			return Result;
		}
		Result = 8705;
		Index++;
		
		if (Tag.getCount() <= Index)
		{
			return Result;
		}
		
		if (Tag.getField(Index).getIsConstrained() == false)
		{
			return Result;
		}
				
		if (FIssuer.loadFromTag((TElASN1ConstrainedTag)(Tag.getField(Index)), false) == false)
		{
			return Result;
		}
		
		Index++;
		
		if(Tag.getCount() <= Index)
		{
			return Result;
		}
		
		if (Tag.getField(Index).getIsConstrained())
		{
			return Result;
		}
		
			if ((Tag.getField(Index).getTagId() & 0xFF) == 23)
				FThisUpdate = SBUtils.utcTimeToDateTime(SBUtils.stringOfBytes(((TElASN1SimpleTag)(Tag.getField(Index))).getContent()), false);
			else
			if ((Tag.getField(Index).getTagId() & 0xFF) == 24)
				FThisUpdate = SBUtils.generalizedTimeToDateTime(SBUtils.stringOfBytes(((TElASN1SimpleTag)(Tag.getField(Index))).getContent()));
			else
				return Result;
		
		Index++;
		// thisUpdate is the last required field, so a list that ends here is valid and everything
		// after it is optional.
		Result = 0;
		
		if (Tag.getCount() <= Index)
		{
			// Date(0) marks a missing nextUpdate. It is also assigned before the check below, so
			// an earlier list's value never survives.
			FNextUpdate = new Date(0);
			return Result;
		}
		
		FNextUpdate = new Date(0);
		// A constructed field here is not nextUpdate, so Index stays put and the field is tried as
		// the revoked list. A primitive field with a tag other than 23 or 24 ends parsing with 0.
		if (Tag.getField(Index).getIsConstrained() == false)
		{
			if ((Tag.getField(Index).getTagId() & 0xFF) == 23)
				FNextUpdate = SBUtils.utcTimeToDateTime(SBUtils.stringOfBytes(((TElASN1SimpleTag)(Tag.getField(Index))).getContent()), false);
			else
			if ((Tag.getField(Index).getTagId() & 0xFF) == 24)
				FNextUpdate = SBUtils.generalizedTimeToDateTime(SBUtils.stringOfBytes(((TElASN1SimpleTag)(Tag.getField(Index))).getContent()));
			else
				return Result;
			Index++;
		}
		
		if (Tag.getCount() > Index)
			{
				// Only a constructed SEQUENCE counts as the revoked list; any other constructed
				// field is left for the extensions check.
				if (Tag.getField(Index).getIsConstrained() && (Tag.getField(Index).getTagId() & 0xFF) == 48)
				{
					Result = parseRevokedCertificates((TElASN1ConstrainedTag)(Tag.getField(Index)));
					if (Result != 0)
						return Result;
					Index++;
				}
			}
		else
		{
			// Nothing follows the update times, which is still a valid list.
			return Result;
		}
		
		if (Tag.getCount() <= Index)
		{
			return Result;
		}
		
		if (Tag.getField(Index).getIsConstrained())
			if ((Tag.getField(Index).getTagId() & 0xFF) == 160)
			{
				if (FVersion == 2)
				{
					FExtensions.loadFromTag((TElASN1ConstrainedTag)(Tag.getField(Index)));
					Result = 0;
				}
				else
				{
					Result = 8709;
				}
			}
		else
		{
			return Result;
		}
		
		return Result;
	}
	
	/**
	 * Each child must be a SEQUENCE of at least two fields: an INTEGER serial and a UTCTime or
	 * GeneralizedTime revocation date. An optional third field holds entry extensions, which are
	 * allowed only in version 2 (otherwise 8709). Items are appended as each entry passes, so
	 * entries before a failing one stay in FItems.
	 */
	protected final int parseRevokedCertificates(TElASN1ConstrainedTag Tag)
	{
		TElASN1ConstrainedTag TagSeq;
		TElRevocationItem Item;
		int I;
		int Result;
		TSBInteger Sz = new TSBInteger();
		byte[] Encoded = new byte[0];
		byte[] Serial;
		Date RevDate;
		
		RevDate = new Date(0);
		Result = 8705;
		if ((Tag.getTagId() & 0xFF) == 48)
		{
			for (I = 0; I <= Tag.getCount() - 1; I++)
			{
				
				if (!Tag.getField(I).getIsConstrained() || ((Tag.getField(I).getTagId() & 0xFF) != 48))
				{
					return Result;
				}
				
				TagSeq = (TElASN1ConstrainedTag)(Tag.getField(I));
				
				if(TagSeq.getCount() < 2)
				{
					return Result;
				}
				
				// first call obtains the encoded size
				TSBInteger.assign(0).fpcDeepCopy(Sz);
				TagSeq.saveToBuffer(null, 0, Sz);
				{
					byte[][] encRef = {Encoded};
					// Each item keeps its own DER encoding in FEncoded. The second setLength trims
					// the buffer to the size the writing call reports.
					SBUtils.setLength(encRef, TSBInteger.assign(Sz));
					Encoded = encRef[0];
				}
				TagSeq.saveToBuffer(Encoded, 0, Sz);
				{
					byte[][] encRef1 = {Encoded};
					SBUtils.setLength(encRef1, TSBInteger.assign(Sz));
					Encoded = encRef1[0];
				}
				
				if(TagSeq.getField(0).getIsConstrained() || (TagSeq.getField(0).getTagId() & 0xFF) != 2)
				{
					return Result;
				}
				
				// The serial is kept as the raw INTEGER content bytes, including any leading zero
				// byte.
				Serial = ((TElASN1SimpleTag)(TagSeq.getField(0)) ).getContent();
				
				if(TagSeq.getField(1).getIsConstrained() == false && (TagSeq.getField(1).getTagId() & 0xFF) == 23)
					RevDate = SBUtils.utcTimeToDateTime(SBUtils.stringOfBytes(((TElASN1SimpleTag)(TagSeq.getField(1))).getContent()), false);
				else
				if(TagSeq.getField(1).getIsConstrained() == false && (TagSeq.getField(1).getTagId() & 0xFF) == 24)
					RevDate = SBUtils.generalizedTimeToDateTime(SBUtils.stringOfBytes(((TElASN1SimpleTag)(TagSeq.getField(1))).getContent()));
				else
				{
					return Result;
				}
				
				// A third field is rejected before an item is created when the list is not version
				// 2.
				if (TagSeq.getCount() == 3) 
					if (FVersion != 2)
					{
						return 8709;
					}
				
				Item = new TElRevocationItem();
				if(TagSeq.getCount() == 3)
					Result = Item.getExtensions().loadFromTag((TElASN1ConstrainedTag)(TagSeq.getField(2)));
				
				Item.setSerialNumber(Serial);
				Item.setRevocationDate(RevDate);
				Item.FEncoded = Encoded;
				FItems.add_2(Item);
			}
			Result = 0;
		}
		return Result;
	}
	
	/**
	 * Returns 8711 for a null Certificate and 8707 when an issuer attribute is missing from the
	 * certificate's subject. It returns 8710 when no verifier exists or the certificate has no key
	 * material, and 8711 when loading parameters or the key throws. It returns 8718 when no
	 * to-be-signed bytes are stored, 8708 when verifyDetached gives a nonzero ordinal, 8716 when
	 * verifyDetached throws, and 0 when it gives ordinal 0.
	 */
	public final int validate(TElX509Certificate Certificate)
	{
		try
		{
			int I;
			TElByteArrayList Lst;
			TElPublicKeyCrypto Crypto = null;
			TElPublicKeyCryptoFactory Factory;
			TElKeyMaterial KeyMaterial;
			int Result;
			
			SBUtils.checkLicenseKey();
			
			Result = 0;
			if (Certificate == null)
			{
				Result = 8711;
				return Result;
			}
			
			Lst = new TElByteArrayList();
			try
			{
				// Each issuer attribute value must appear among the subject values for the same
				// OID; extra subject attributes are ignored. With an empty issuer, the loop passes
				// every certificate.
				for (I = 0; I <= FIssuer.getCount() - 1; I++)
				{
					Certificate.getSubjectRDN().getValuesByOID(FIssuer.getOID(I), Lst);
					if (Lst.indexOf(FIssuer.getValue(I)) < 0)
						{
							Result = 8707;
							break;
						}
				}
			}
			finally 
			{
				Object[] byteArrayRef = {Lst};
					{
						SBUtils.freeAndNil(byteArrayRef);
					}
					Lst = (TElByteArrayList) byteArrayRef[0];
			}
			
			if (Result != 0)
			{
				return Result;
			}
					
			try
			{
				// Exceptions from the factory, including a null FSignatureAlgorithm, are swallowed
				// and leave Crypto null, which produces 8710.
				Factory = new TElPublicKeyCryptoFactory(null);
				try
				{
					Crypto = Factory.createInstance(FSignatureAlgorithm.getAlgorithm());               
				}
				finally
				{
					Object[] factoryRef = {Factory};
					{
						SBUtils.freeAndNil(factoryRef);
					}
					Factory = (TElPublicKeyCryptoFactory) factoryRef[0];
				}
			}
			catch(Throwable e)
			{
			}
			
			if (Crypto == null)
				{
					Result = 8710;
				}
			
			if (Result != 0)
				return Result;
			
			try
			{
				if (Crypto instanceof TElRSAPublicKeyCrypto)
					((TElRSAPublicKeyCrypto)(Crypto) ).setUseAlgorithmPrefix(true);
				
				// Preset so any exception while reading the key or loading the parameters returns
				// 8711.
				Result = 8711; 
				try
				{
					KeyMaterial = Certificate.getKeyMaterial();
					if(KeyMaterial == null)
					{
						Result = 8710;
						return Result;
					}
					
					Crypto.loadParameters(FSignatureAlgorithm);
					Crypto.setKeyMaterial((TElPublicKeyMaterial)KeyMaterial);
				}
				catch(Throwable e)
				{
					return Result;
				}
				// FTBS is empty until a load has succeeded, so validating a list that was never
				// loaded returns 8718.
				int len = FTBS != null?FTBS.length:0;
				if((len == 0))
				{
					Result = 8718;
				}
				else
				{
					// Preset so an exception from verifyDetached leaves 8716.
					Result = 8716;
					try {
						if(Crypto.verifyDetached(FTBS, 0, (FTBS != null ? FTBS.length : 0), FSignature, 0, (FSignature != null ? FSignature.length : 0)).fpcOrdinal() != 0)
							Result = 8708;
						else
							Result = 0;
					} catch(Throwable e) {
					}
				}
			}
			finally
			{
				// Crypto is freed on every path, including the early return for missing key
				// material.
				Object[] cryptoRef = {Crypto};
				{
					SBUtils.freeAndNil(cryptoRef);
				}
				Crypto = (TElPublicKeyCrypto) cryptoRef[0];
			}
			return Result;
		}
		catch (Throwable e)
		{
			throw rethrow(e);
		}
	}
	
	/**
	 * True exactly when indexOf finds a matching entry.
	 */
	public final boolean isPresent(TElX509Certificate Certificate)
	{
		boolean result;
		
		if (indexOf(Certificate) < 0)
			result = false;
		else
			result = true;
		return result;
	}
	
	/**
	 * First requires every issuer attribute of this list to appear in the certificate's issuer
	 * name, not its subject as in validate. It then returns the index of the first item whose
	 * serial corresponds to the certificate, or -1. An empty issuer, as in a freshly built list,
	 * lets any certificate pass the name check.
	 */
	public final int indexOf(TElX509Certificate Certificate)
	{
		int I;
		TElByteArrayList Lst;
		int Result;
		
		Result = -1;
		Lst = new TElByteArrayList();
		try
		{
			for (I = 0; I <= FIssuer.getCount() - 1; I++)
			{
				Certificate.getIssuerRDN().getValuesByOID(FIssuer.getOID(I), Lst);
				if (Lst.indexOf(FIssuer.getValue(I)) < 0)
					return Result;
			}
		}
		finally
		{
			Object[] byteArrayRef = {Lst};
			{
				SBUtils.freeAndNil(byteArrayRef);
			}
			Lst = (TElByteArrayList) byteArrayRef[0];
		}
		
		for (I = 0; I <= FItems.getCount() - 1; I++)
		{
			if (SBX509.serialNumberCorresponds(Certificate, ((TElRevocationItem)(FItems.getItem(I))).FSerialNumber))
			{
				Result = I;
				break;
			}
		}
		return Result;
	}
	
	/**
	 * Returns -1 when the issuer names do not match or the serial is already listed. Otherwise it
	 * appends an item with the certificate's serial and the current local time converted to UTC,
	 * and returns the new index. FCRLBinary is not changed, so saveToBuffer output does not
	 * include the new entry.
	 */
	public final int add(TElX509Certificate Certificate)
	{
		TElRevocationItem Item;
		int I;
		TElByteArrayList Lst;
		int Result;
		
		SBUtils.checkLicenseKey();
		Result = -1;
		
		Lst = new TElByteArrayList();
		try
		{
			for (I = 0; I <= FIssuer.getCount() - 1; I++)
			{
				Certificate.getIssuerRDN().getValuesByOID(FIssuer.getOID(I), Lst);
				if (Lst.indexOf(FIssuer.getValue(I)) < 0)
					return Result;
			}
		}
		finally
		{
			Object[] byteArrayRef = {Lst};
			{
				SBUtils.freeAndNil(byteArrayRef);
			}
			Lst = (TElByteArrayList) byteArrayRef[0];
		}
		
		for (I = 0; I <= FItems.getCount() - 1; I++)
		{
			if (SBX509.serialNumberCorresponds(Certificate, ((TElRevocationItem)(FItems.getItem(I)))  .FSerialNumber))
			{
				return Result;
			}
		}
		Item = new TElRevocationItem();
		Item.FSerialNumber = SBX509.getOriginalSerialNumber(Certificate);
		Item.FRevocationDate = SBUtils.localTimeToUTCTime(SBUtils.now());
		Result = FItems.add_2(Item);
		return Result;
	}
	
	/**
	 * Performs no issuer check, and returns -1 only when compareContent finds the same serial
	 * already listed. Otherwise it appends the serial with the current time and returns the new
	 * index.
	 */
	public final int add(byte[] SerialNumber)
	{
		TElRevocationItem Item;
		int I;
		int Result;
		
		for (I = 0; I <= FItems.getCount() - 1; I++)
			if (SBUtils.compareContent(((TElRevocationItem)(FItems.getItem(I))) .FSerialNumber, SerialNumber))
			{
				return -1;
			}
		Item = new TElRevocationItem();
		Item.FSerialNumber = SBUtils.cloneArray(SerialNumber);
		Item.FRevocationDate = SBUtils.localTimeToUTCTime(SBUtils.now());
		Result = FItems.add_2(Item);
		return Result;
	}
	
	/**
	 * Uses the same issuer-name check as indexOf, then frees and removes the first item whose
	 * serial corresponds. It returns false when the name does not match or no item corresponds.
	 */
	public final boolean remove(TElX509Certificate Certificate)
	{
		boolean result;
		int I;
		TElByteArrayList Lst;
		
		result = false;
		
		Lst = new TElByteArrayList();
		try
		{
			for (I = 0; I <= FIssuer.getCount() - 1; I++)
			{
				Certificate.getIssuerRDN().getValuesByOID(FIssuer.getOID(I), Lst);
				if (Lst.indexOf(FIssuer.getValue(I)) < 0)
					return result;
			}
		}
		finally
		{
			Object[] byteArrayRef = {Lst};
			{
				SBUtils.freeAndNil(byteArrayRef);
			}
			Lst = (TElByteArrayList) byteArrayRef[0];
		}
		
		for (I = 0; I <= FItems.getCount() - 1; I++)
		{
			if (SBX509.serialNumberCorresponds(Certificate, ((TElRevocationItem)(FItems.getItem(I))).FSerialNumber) == true)
			{
				((TElRevocationItem)(FItems.getItem(I))  ).Free();
				FItems.removeAt(I);
				return true;
			}
		}
		return result;
	}
	
	/**
	 * An index outside 0 to Count-1 returns false instead of raising an error.
	 */
	public final boolean remove(int Index)
	{
		boolean result;
		
		if (Index < 0 || FItems.getCount() <= Index)
			result = false;
		else
		{
			((TElRevocationItem)(FItems.getItem(Index)) ).Free();
			FItems.removeAt(Index);
			result = true;
		}
		return result;
	}
	
	/**
	 * Returns the stored item itself, so changes to it affect this list's items.
	 */
	public final TElRevocationItem getItem(int Index) { return getItems(Index); }
	
	protected final TElRevocationItem getItems(int Index)
	{
		TElRevocationItem result;
		
		result = (TElRevocationItem)(FItems.getItem(Index));
		return result;
	}
	
	public final int getCount() { return FItems.getCount(); }
	
	/**
	 * Gives 0 after clear or a failed load, matching the case where saveToBuffer returns 8719.
	 */
	public final int getCRLSize()
	{
		int result;
		
		if (FCRLBinary != null)
			result = FCRLBinary.length;
		else
			result = 0;
		return result;
	}
	
	/**
	 * Returns 32767 when no algorithm has been parsed, and otherwise the identifier's algorithm
	 * code.
	 */
	public final int getSignatureAlgorithm()
	{
		int result;
		
		if (FSignatureAlgorithm == null)
			result = 32767;
		else
			result = FSignatureAlgorithm.getAlgorithm();
		return result;
	}
	
	/**
	 * Issuers must compare equal. If neither list carries the issuing distribution point
	 * extension, the result is true without comparing update times. If only one carries it, the
	 * result is false. If both do, the reason flags, the three scope flags, the indirect flag and
	 * the distribution point must all match.
	 */
	public final boolean sameCRL(TElCertificateRevocationList CRL, boolean CheckUpdateTime)
	{
		boolean nb, result;
		TElIssuingDistributionPointCRLExtension IDP1, IDP2;
		
		if (SBRDN.compareRDN(this.getIssuer(), CRL.getIssuer()) == false)
			{
				result = false;
				return result;
			}
		
		// 0x10 marks the issuing distribution point extension
		if(((getExtensions().getIncluded() & 0x10) == 0) && ((CRL.getExtensions().getIncluded() & 0x10) == 0))
			nb = true;
		else
			nb = false;
		
		if(nb)
			{
				result = true;
				return result;
			}
		
		if ( ((getExtensions().getIncluded() & 0x10) != 0) && ((CRL.getExtensions().getIncluded() & 0x10) != 0))
			nb = true;
		else
			nb = false;
		
		if(nb == false)
		{
			result = false;
			return result;
		}
		
		IDP1 = getExtensions().getIssuingDistributionPoint();
		IDP2 = CRL.getExtensions().getIssuingDistributionPoint();
		
		if(IDP1 == null || IDP2 == null)
			{
				result = false;
				return result;
			}
		
		if (IDP2.FReasonFlags != IDP1.FReasonFlags)
			{
				result = false;
				return result;
			}
		
		if (IDP2.FOnlyContainsUserCerts != IDP1.FOnlyContainsUserCerts)
			{
				result = false;
				return result;
			}
		
		if (IDP2.FOnlyContainsCACerts != IDP1.FOnlyContainsCACerts)
			{
				result = false;
				return result;
			}
		
		if (IDP2.FOnlyContainsAttributeCerts != IDP1.FOnlyContainsAttributeCerts)
			{
				result = false;
				return result;
			}
		
		if (IDP2.FIndirectCRL != IDP1.FIndirectCRL)
			{
				result = false;
				return result;
			}
		
		// The update times are compared only when CheckUpdateTime is set and everything else
		// matched. Objects.equals makes two null dates count as equal.
		result = IDP1.FDistributionPoint.equals(IDP2.FDistributionPoint);
		if (CheckUpdateTime && result)
			if ((!Objects.equals(CRL.getThisUpdate(), this.getThisUpdate())) || (!Objects.equals(CRL.getNextUpdate(), this.getNextUpdate())))
				result = false;
			else
				result = true;
		return result;
	}
	
	/**
	 * Reads from the current position. A Count of 0 means the rest of the stream; otherwise at
	 * most Count bytes are read, so Count 500 with 300 bytes left reads 300. The buffer is cut to
	 * the bytes actually read before being parsed.
	 */
	public final int loadFromStream(TElStream Stream, int Count)
	{
		byte[] Buf;
		int Size;
		int Result;
		
		Buf = new byte[0];
		{
			if (Count != 0)
				{
					Size = (int)(SBUtils.min(Count, Stream.getLength() - Stream.getPosition()));
				}
			else
				{
					Size = (int)(Stream.getLength() - Stream.getPosition());
				}
			{
				byte[][] bufRef = {Buf};
				SBUtils.setLength(bufRef, Size);
				Buf = bufRef[0];
			}
			
			Size = Stream.read(Buf, 0, Size);
			{
				byte[][] bufRef1 = {Buf};
				SBUtils.setLength(bufRef1, Size);
				Buf = bufRef1[0];
			}
		}
		
		Result = loadFromBuffer(Buf);
		{
			byte[][] tempRef8 = {Buf};
			SBUtils.releaseArray(tempRef8);
			Buf = tempRef8[0];
		}
		return Result;
	}
	
	public final int loadFromStream(InputStream Stream, int Count)
	{
		byte[] Buf;
		int Result;
		// The bytes go through loadFromBuffer, so binary DER and base64 text are both accepted.
		Buf = SBUtils.streamToBuffer(Stream, Count);
		Result = loadFromBuffer(Buf);
		{
			byte[][] tempRef9 = {Buf};
			SBUtils.releaseArray(tempRef9);
			Buf = tempRef9[0];
		}
		return Result;
	}
	
	/**
	 * Decodes the PEM in two calls. The first call, with an empty buffer, only learns OutSize, and
	 * its result is ignored; the second decodes into a buffer of that size. A nonzero second
	 * result is returned as is. Otherwise the DER, cut to the reported size, is parsed. Header is
	 * filled in but not checked.
	 */
	public final int loadFromBufferPEM(byte[] Buffer, String Passphrase)
	{
		byte[] Buf = new byte[0];
		String Header;
		int OutSize = 0;
		int PemResult, Result;
		
		Header = "";
		
		// first call obtains the decoded size
		byte[][] bufferRef = {Buf};
		int[] sizeInt = {OutSize};
		String[] headerRef = {Header};
		SBPEM.decode(Buffer, bufferRef, Passphrase, sizeInt, headerRef);
		Buf = bufferRef[0];
		OutSize = sizeInt[0];
		Header = headerRef[0];
		
		{
			byte[][] bufRef4 = {Buf};
			SBUtils.setLength(bufRef4, OutSize);
			Buf = bufRef4[0];
		}
		
		bufferRef = new byte[][] {Buf};
		sizeInt = new int[] {OutSize};
		headerRef = new String[] {Header};
		PemResult = SBPEM.decode(Buffer, bufferRef, Passphrase, sizeInt, headerRef);
		Buf = bufferRef[0];
		OutSize = sizeInt[0];

		if (PemResult == 0)
			{
				{
					byte[][] bufRef = {Buf};
					SBUtils.setLength(bufRef, OutSize);
					Buf = bufRef[0];
				}
				Result = loadFromBuffer(Buf);
				{
					byte[][] tempRef10 = {Buf};
					SBUtils.releaseArray(tempRef10);
					Buf = tempRef10[0];
				}
			}
		else
			Result = PemResult;
		
		return Result;
	}
	
	/**
	 * Allocating variant. It sizes with a first call on a null buffer, allocates exactly that
	 * length and writes. On failure the array is set to length 0; on success it is cut to the
	 * written size.
	 */
	public final int saveToBufferPEM(byte[][] Buffer, String Passphrase) throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElPublicKeyAsyncCalculatorError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
	{
		int Sz;
		int Result;
		
		Buffer[0] = null;
		Sz = 0;
		
		// first call obtains the required size
		int[] sizeInt = {Sz};
		// The result of the sizing call is discarded; only the size written back is used.
		saveToBufferPEM(Buffer[0], sizeInt, Passphrase);
		Sz = sizeInt[0];
		{
			byte[][] bufRef5 = {Buffer[0]};
			SBUtils.setLength(bufRef5, Sz);
			Buffer[0] = bufRef5[0];
		}
		sizeInt = new int[] {Sz};
		Result = saveToBufferPEM(Buffer[0], sizeInt, Passphrase);
		Sz = sizeInt[0];
		if (Result != 0)
			{
				{
					byte[][] bufRef6 = {Buffer[0]};
					SBUtils.setLength(bufRef6, 0);
					Buffer[0] = bufRef6[0];
				}
			}
		else
			{
				{
					byte[][] bufRef7 = {Buffer[0]};
					SBUtils.setLength(bufRef7, Sz);
					Buffer[0] = bufRef7[0];
				}
			}
		return Result;
	}
	
	/**
	 * Takes the stored DER through the allocating saveToBuffer, so it returns 8719 when nothing is
	 * stored, and wraps it under the "X509 CRL" PEM label. Size goes to encode and back, which
	 * lets the allocating overload use its first call for sizing. A false result from encode
	 * returns 8716.
	 */
	public final int saveToBufferPEM(byte[] Buffer, int[] Size, String Passphrase) throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElPublicKeyAsyncCalculatorError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
	{
		byte[] Buf;
		int Result;
		
		Buf = null;
		byte[][] valueRef = {Buf};
		Result = saveToBuffer(valueRef);
		Buf = valueRef[0];
		if (Result == 0)
		{
			byte[][] outRef = {Buffer};
			int[] sizeInt = {Size[0]};
			boolean encoded = SBPEM.encode(Buf, outRef, sizeInt, "X509 CRL", false, Passphrase);
			Size[0] = sizeInt[0];
			if (encoded == false)
			{
				Result = 8716;
			}
			{
				byte[][] tempRef11 = {Buf};
				SBUtils.releaseArray(tempRef11);
				Buf = tempRef11[0];
			}
		}
		return Result;
	}
	
	public final int loadFromStreamPEM(TElStream Stream, String Passphrase, int Count)
	{
		byte[] Buf = new byte[0];
		int Result;
		
		// A Count of 0 reads up to the end of the stream from the current position.
		if (Count == 0)
			Count = (int)(Stream.getLength() - Stream.getPosition());
		
		byte[][] bufRef = {Buf};
		SBUtils.setLength(bufRef, Count);
		Buf = bufRef[0];
		Stream.read(Buf, 0, (Buf != null ? Buf.length : 0));
		
		Result = loadFromBufferPEM(Buf, Passphrase);
		{
			byte[][] tempRef9 = {Buf};
			SBUtils.releaseArray(tempRef9);
			Buf = tempRef9[0];
		}
		return Result;
	}
	
	public final int loadFromStreamPEM(InputStream Stream, String Passphrase, int Count)
	{
		byte[] Buf;
		int Result;
		
		// Any base64 or binary content inside the PEM body is handled later by loadFromBuffer.
		Buf = SBUtils.streamToBuffer(Stream, Count);
		Result = loadFromBufferPEM(Buf, Passphrase);
		{
			byte[][] tempRef10 = {Buf};
			SBUtils.releaseArray(tempRef10);
			Buf = tempRef10[0];
		}
		return Result;
	}
	
	/**
	 * Copies another list by encoding it with its own saveToBuffer and parsing those bytes here.
	 * Only Source's stored binary carries over, plus Location; items added to or removed from
	 * Source since it was loaded do not. A parse failure raises EElCRLError before Location is
	 * set.
	 */
	public final void assign(TElCertificateRevocationList Source)
	{
		try
		{
			byte[] Buf = null;
			byte[][] bufRef = {Buf};
			Source.saveToBuffer(bufRef);
			Buf = bufRef[0];
			
			if (loadFromBuffer(Buf) != 0)
				throw new EElCRLError("Invalid CRL");
			
			setLocation(Source.getLocation());
			{
				byte[][] tempRef12 = {Buf};
				SBUtils.releaseArray(tempRef12);
				Buf = tempRef12[0];
			}
		}
		catch (Throwable e)
		{
			throw rethrow(e);
		}
	}
	
	/**
	 * Allocating form of the two-call pattern. A first call with a null buffer and size 0 gets
	 * back the needed size, then the copy runs into an array of exactly that size. When no list is
	 * stored, both calls return 8719 and Buffer[0] ends at length 0.
	 */
	public final int saveToBuffer(byte[][] Buffer)
	{
		int Sz = 0;
		int Result;
		
		Buffer[0] = null;
		
		// first call obtains the required size
		int[] sizeInt = {Sz};
		saveToBuffer(Buffer[0], sizeInt);
		Sz = sizeInt[0];
		{
			byte[][] bufRef1 = {Buffer[0]};
			SBUtils.setLength(bufRef1, Sz);
			Buffer[0] = bufRef1[0];
		}
		
		sizeInt = new int[] {Sz};
		Result = saveToBuffer(Buffer[0], sizeInt);
		Sz = sizeInt[0];
		if (Result != 0)
			{
				{
					byte[][] bufRef2 = {Buffer[0]};
					SBUtils.setLength(bufRef2, 0);
					Buffer[0] = bufRef2[0];
				}
			}
		else
			{
				{
					byte[][] bufRef3 = {Buffer[0]};
					SBUtils.setLength(bufRef3, Sz);
					Buffer[0] = bufRef3[0];
				}
			}
		return Result;
	}

    public static void fpc_init_typed_consts_helper()
	{
	}

	public TElCRLExtensions getExtensions() {
		return FExtensions;
	}

	public TElRelativeDistinguishedName getIssuer() {
		return FIssuer;
	}

	public String getLocation() {
		return FLocation;
	}

	public void setLocation(String value) {
		FLocation = value;
	}

	/**
	 * Date(0) after a load of a list without nextUpdate.
	 */
	public Date getNextUpdate() {
		return FNextUpdate;
	}

	public void setNextUpdate(Date value) {
		FNextUpdate = value;
	}

	public byte[] getSignature() {
		return FSignature;
	}

	public TElAlgorithmIdentifier getSignatureAlgorithmIdentifier() {
		return FSignatureAlgorithm;
	}

	/**
	 * The to-be-signed bytes exactly as received, as verified by validate.
	 */
	public byte[] getTBS() {
		return FTBS;
	}

	public Date getThisUpdate() {
		return FThisUpdate;
	}

	public void setThisUpdate(Date value) {
		FThisUpdate = value;
	}
	
	/**
	 * Same as getItem: the stored item is returned directly.
	 */
	public final TElRevocationItem getItemsItem(int Index) {
		return getItems(Index);
	}
	
	// rethrows any throwable unchanged without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// Callers write throw rethrow(e) so the compiler sees the branch end; the method itself
		// never returns normally.
		throw (T) thrown;
	}
}
