/*
 * Verifies a timestamped-data message (content type 8) whose timestamps form a chain: each one
 * must cover the one before it, and the first must cover the document and, when hash-protected,
 * its metadata. The byte-array overloads copy their input into memory streams and hand off to the
 * stream overloads. Both stream overloads call internalVerify, one with an output stream and the
 * other with a detached data stream. A run that loads such a message with at least one timestamp
 * replaces the stored data URI, file name, media type and parsed timestamp list, which the getters
 * expose until the next such run or Destroy. The static isTimestampDetached overloads only inspect
 * a message and keep no state.
 */
package ObnoRix.Base;

import ObnoRix.PKI.EElPKCS11Error;
import ObnoRix.PKI.EElPKCS11ModuleError;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElMessageTimestampVerifier extends TElMessageProcessor 
{
	/**
	 * Filled by internalVerify once a message has loaded as timestamped data with at least one
	 * timestamp; these are empty strings from construction until then, and a run that fails before
	 * that point leaves them unchanged.
	 */
	String FDataURI;
	String FFileName;
	String FMediaType;
	/**
	 * Owns its TElClientTSPInfo items: internalVerify frees the old ones before refilling it, and
	 * Destroy frees them all, so callers of getTimestamp must not free what they get back.
	 */
	ArrayList FTimestamps;

	static 
	{
		// Runs the class's typed-constant setup once at class load; the helper's body is empty.
		fpc_init_typed_consts_helper();
	}

	public String getDataURI() {
		return FDataURI;
	}

	public String getFileName() {
		return FFileName;
	}

	public String getMediaType() {
		return FMediaType;
	}

	/**
	 * Forwards to getTimestamp, so an out-of-range index yields null here too.
	 */
	public final TElClientTSPInfo getTimestamps(int Index) {
		return getTimestamp(Index);
	}

	protected final TElClientTSPInfo getTimestamp(int Index) {
		TElClientTSPInfo result;
		// Accepts 0 to count-1; with two stored timestamps, index 2 or -1 returns null rather than
		// throwing.
		if ((Index < 0) || (FTimestamps.getCount() <= Index))
			result = null;
		else
			result = (TElClientTSPInfo)FTimestamps.getItem(Index);
		
		return result;
	}

	public final int getTimestampCount() {
		return FTimestamps.getCount();
	}

	public TElMessageTimestampVerifier(TObject AOwner) 
	{
		// The list starts empty, so getTimestampCount is 0 and every getTimestamp call returns
		// null until a verify run parses timestamps.
		FDataURI = SBStrUtils.EmptyString;
		FFileName = SBStrUtils.EmptyString;
		FMediaType = SBStrUtils.EmptyString;
		FTimestamps = new ArrayList();
	}

	public TElMessageTimestampVerifier() 
	{
		FDataURI = SBStrUtils.EmptyString;
		FFileName = SBStrUtils.EmptyString;
		FMediaType = SBStrUtils.EmptyString;
		FTimestamps = new ArrayList();
	}

	@Override
	public void Destroy() 
	{
		int i;
		{
			// Frees each stored timestamp first because the list holds them; freeing only the list
			// would leave them unreleased.
			for(i = 0; i <= FTimestamps.getCount() - 1; i++)
			{
				((TElClientTSPInfo)FTimestamps.getItem(i)).Free();
			}
		}


		// Passes the list through a one-slot array so the helper can free it and replace the
		// reference, then reads the slot back into the field before the base class tears down.
		Object[] tempObject = new Object[] { FTimestamps };
		SBUtils.freeAndNil(tempObject);
		FTimestamps = (ArrayList)tempObject[0];
		super.Destroy();
	}

	public int verify(byte[] InBuffer, byte[] OutBuffer, TSBInteger OutSize) throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException 
	{
		int result = 0;
		TElMemoryStream InStream = null;
		TElMemoryStream OutStream = null;
		// Requires OutSize to be at least the input length before any work. With a 500-byte input
		// and OutSize 400, OutSize becomes 500 and the too-small code is returned with nothing
		// parsed. A null input counts as length 0.
		if (TSBInteger.lower(OutSize, InBuffer != null ? InBuffer.length : 0))
		{
			TSBInteger.assign(InBuffer != null ? InBuffer.length : 0).fpcDeepCopy(OutSize);
			// output buffer too small
			result = 8196;
			return result;
		}

		InStream = new TElMemoryStream();
		OutStream = new TElMemoryStream();
		
		try 
		{
			// The whole input is written and then rewound to position 0, so loading starts at its
			// first byte.
			InStream.write(InBuffer, 0, InBuffer != null ? InBuffer.length : 0);
			InStream.setPosition(0L);
			result = verify(InStream, OutStream, 0L);
			if ( 0 == result )
				if ( TSBInteger.greater(TSBInteger.assign((int)OutStream.getLength()), OutSize) )
				{
					// If the extracted content is longer than OutSize, OutSize receives the real
					// length and the too-small code replaces success, letting the caller retry
					// with a larger buffer.
					TSBInteger.assign((int)OutStream.getLength()).fpcDeepCopy(OutSize);
					result = 8196;
				}
				else
				{
					// On success OutSize is set to the content length and exactly that many bytes
					// are copied to the start of OutBuffer; for a message with no embedded content
					// this length is 0.
					TSBInteger.assign((int)OutStream.getLength()).fpcDeepCopy(OutSize);
					OutStream.setPosition(0L);
					OutStream.read(OutBuffer, 0, TSBInteger.assign(OutSize));
				}
		}
		finally 
		{
			// Both streams are released whether verification returned a code or threw.
			Object[] tempObject1 = new Object[] { InStream };
			SBUtils.freeAndNil(tempObject1);
			InStream = (TElMemoryStream)tempObject1[0];
			Object[] tempObject2 = new Object[] { OutStream };
			SBUtils.freeAndNil(tempObject2);
			OutStream = (TElMemoryStream)tempObject2[0];
		}
		return result;
	}

	public final int verify(byte[] InBuffer, int InStartIndex, int InSize, byte[] OutBuffer, int OutStartIndex, TSBInteger OutSize) throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException 
	{
		int result = 0;
		byte[] TmpBufOut = new byte[0];
		byte[] TmpBufIn = null;
		// Works on a slice of InSize bytes starting at InStartIndex.
		TmpBufIn = SBUtils.cloneArray(InBuffer, InStartIndex, InSize);
		
		try 
		{
			byte[][] tempObject1 = new byte[1][];
			system.fpc_initialize_array_dynarr(tempObject1, 0);
			tempObject1[0] = TmpBufOut;
			// The scratch output is sized to the caller's OutSize, which the inner verify then
			// checks against InSize, so OutSize must also be at least InSize here.
			SBUtils.setLength(tempObject1, TSBInteger.assign(OutSize));
			TmpBufOut = tempObject1[0];
			result = verify(TmpBufIn, TmpBufOut, OutSize);
			// Only on success are OutSize bytes, now the actual content length, moved into
			// OutBuffer at OutStartIndex; on an error code OutBuffer is left untouched and OutSize
			// may hold the length needed.
			if ( 0 == result )
				SBUtils.sbMove(TmpBufOut, 0, OutBuffer, OutStartIndex, TSBInteger.assign(OutSize));
		}
		finally 
		{
			byte[][] tempObject2 = new byte[1][];
			system.fpc_initialize_array_dynarr(tempObject2, 0);
			tempObject2[0] = TmpBufIn;
			byte[][] tempObject3 = new byte[1][];
			system.fpc_initialize_array_dynarr(tempObject3, 0);
			tempObject3[0] = TmpBufOut;
			// Both scratch arrays are released even when verification throws.
			SBUtils.releaseArrays(tempObject2, tempObject3);
			TmpBufIn = tempObject2[0];
			TmpBufOut = tempObject3[0];
		}
		return result;
	}

	public int verifyDetached(byte[] Buffer, byte[] Data) throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException 
	{
		int result = 0;
		TElMemoryStream InStream = null;
		TElMemoryStream DataStream = null;
		InStream = new TElMemoryStream();
		DataStream = new TElMemoryStream();
		try 
		{
			// Both buffers are written into memory streams rewound to 0, and counts of 0 are
			// passed, so the whole of Data is hashed as the detached document.
			InStream.write(Buffer, 0, Buffer != null ? Buffer.length : 0);
			InStream.setPosition(0L);
			DataStream.write(Data, 0, Data != null ? Data.length : 0);
			DataStream.setPosition(0L);
			result = verifyDetached(InStream, DataStream, 0L, 0L);
		}
		finally 
		{
			Object[] tempObject1 = new Object[] { InStream };
			SBUtils.freeAndNil(tempObject1);
			InStream = (TElMemoryStream)tempObject1[0];
			Object[] tempObject2 = new Object[] { DataStream };
			SBUtils.freeAndNil(tempObject2);
			DataStream = (TElMemoryStream)tempObject2[0];
		}
		return result;
	}

	public final int verifyDetached(byte[] Buffer, int Index, int Size, byte[] DataBuffer, int DataIndex, int DataSize) throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException 
	{
		int result = 0;
		byte[] TmpBuf = null;
		byte[] TmpData = new byte[0];
		// Slices Size bytes from Index for the message; the data slice is taken inside the try, so
		// the first slice is still released if taking the second fails.
		TmpBuf = SBUtils.cloneArray(Buffer, Index, Size);
		try 
		{
			TmpData = SBUtils.cloneArray(DataBuffer, DataIndex, DataSize);
			result = verifyDetached(TmpBuf, TmpData);
		}
		finally 
		{
			byte[][] tempObject1 = new byte[1][];
			system.fpc_initialize_array_dynarr(tempObject1, 0);
			tempObject1[0] = TmpBuf;
			byte[][] tempObject2 = new byte[1][];
			system.fpc_initialize_array_dynarr(tempObject2, 0);
			tempObject2[0] = TmpData;
			SBUtils.releaseArrays(tempObject1, tempObject2);
			TmpBuf = tempObject1[0];
			TmpData = tempObject2[0];
		}
		return result;
	}

	public static boolean isTimestampDetached(byte[] Timestamp, int StartIndex, int Size, TSBString DataURI, TSBString FileName) throws EElUnicodeError 
	{
		boolean result = false;
		byte[] TmpBufSig = null;
		// Slices Size bytes from StartIndex and releases the slice in finally, whatever the check
		// returns.
		TmpBufSig = SBUtils.cloneArray(Timestamp, StartIndex, Size);
		try 
		{
			result = isTimestampDetached(TmpBufSig, DataURI, FileName);
		}
		finally 
		{
			byte[][] tempObject1 = new byte[1][];
			system.fpc_initialize_array_dynarr(tempObject1, 0);
			tempObject1[0] = TmpBufSig;
			SBUtils.releaseArray(tempObject1);
			TmpBufSig = tempObject1[0];
		}
		return result;
	}

	public static boolean isTimestampDetached(byte[] Timestamp, TSBString DataURI, TSBString FileName) throws EElUnicodeError 
	{
		boolean result = false;
		TElPKCS7Message Msg = null;
		result = false;
		Msg = new TElPKCS7Message();
		try 
		{
			// Returns true only when the buffer loads as a message of content type 8 whose
			// embedded data source is empty; in every other case DataURI and FileName are left as
			// the caller passed them.
			if (Msg.loadFromBuffer(Timestamp) == 0)
				// content type 8 is timestamped data
				if ( (Msg.getContentType().fpcOrdinal() == 8) && (Msg.getTimestampedData().getDataSource().getSize() == 0L) )
				{
					// The URI bytes are turned into a string directly, while the file name is
					// decoded as UTF-8, matching how internalVerify fills FDataURI and FFileName.
					result = true;
					TSBString.assign(SBUtils.stringOfBytes(Msg.getTimestampedData().getDataURI())).fpcDeepCopy(DataURI);
					TSBString.assign(SBStrUtils.utf8ToStr(Msg.getTimestampedData().getFileName())).fpcDeepCopy(FileName);
				}
		}
		finally 
		{
			Object[] tempObject1 = new Object[] { Msg };
			SBUtils.freeAndNil(tempObject1);
			Msg = (TElPKCS7Message)tempObject1[0];
		}
		return result;
	}

	public static boolean isTimestampDetached(TElStream Timestamp, TSBString DataURI, TSBString FileName, long Count) throws EElUnicodeError 
	{
		boolean result = false;
		TElPKCS7Message Msg = null;
		int i = 0;
		result = false;
		Msg = new TElPKCS7Message();
		// Count is narrowed to int before loading, keeping only its low 32 bits for values above
		// Integer.MAX_VALUE; otherwise this matches the buffer overload.
		i = (int)Count;
		try 
		{
			if ( 0 == Msg.loadFromStream(Timestamp, i) )
				// content type 8 is timestamped data
				if ( (Msg.getContentType().fpcOrdinal() == 8) && (Msg.getTimestampedData().getDataSource().getSize() == 0L) )
				{
					result = true;
					TSBString.assign(SBUtils.stringOfBytes(Msg.getTimestampedData().getDataURI())).fpcDeepCopy(DataURI);
					TSBString.assign(SBStrUtils.utf8ToStr(Msg.getTimestampedData().getFileName())).fpcDeepCopy(FileName);
				}
		}
		finally 
		{
			Object[] tempObject1 = new Object[] { Msg };
			SBUtils.freeAndNil(tempObject1);
			Msg = (TElPKCS7Message)tempObject1[0];
		}
		return result;
	}

	protected final boolean parseMessageImprint(byte[] Imprint, byte[][] HashAlgOID, byte[][] Hash) 
	{
		byte[] AlgID = new byte[0];
		byte[] AlgParams = new byte[0];
		TElASN1ConstrainedTag Tag = null;
		TElASN1ConstrainedTag Seq = null;
		int R = 0;
		boolean result = false;
		result = false;
		// Decodes a DER MessageImprint; the top level must be exactly one tag, a constructed
		// SEQUENCE (tag 48).
		Tag = TElASN1ConstrainedTag.createInstance();
		
		try 
		{
			// message imprint has format:
			// MessageImprint ::= SEQUENCE  {
			//	hashAlgorithm			  AlgorithmIdentifier,
			//	hashedMessage			  OCTET STRING  }

			if (Tag.loadFromBuffer(Imprint))
				if ( (Tag.getCount() == 1) && Tag.getField(0).checkType((byte)48, true) )
				{
					// The inner SEQUENCE must hold exactly two fields: a constructed SEQUENCE for
					// the AlgorithmIdentifier and a primitive OCTET STRING (tag 4) for the hash.
					// Any extra field makes the parse fail.
					Seq = (TElASN1ConstrainedTag)(Tag.getField(0));
					if ( (Seq.getCount() == 2) && Seq.getField(0).checkType((byte)48, true) && Seq.getField(1).checkType((byte)4, false) )
					{
						byte[][] tempObject2 = new byte[1][];
						system.fpc_initialize_array_dynarr(tempObject2, 0);
						tempObject2[0] = AlgID;
						byte[][] tempObject3 = new byte[1][];
						system.fpc_initialize_array_dynarr(tempObject3, 0);
						tempObject3[0] = AlgParams;
						// Only the algorithm OID is kept; AlgParams is read but discarded, so the
						// hash function is chosen by OID alone.
						R = SBPKCS7Utils.processAlgorithmIdentifier((TElASN1CustomTag)(Seq.getField(0)), tempObject2, tempObject3, false);
						AlgID = tempObject2[0];
						AlgParams = tempObject3[0];
						if ( 0 == R )
						{
							// Outputs are written only on success, so on false HashAlgOID and Hash
							// still hold whatever the caller put in them.
							HashAlgOID[0] = AlgID;
		                                        Hash[0] = ((TElASN1SimpleTag)(Seq.getField(1))).getContent();
							result = true;
						}
					}
				}
		}
		finally 
		{
			Object[] tempObject1 = new Object[] { Tag };
			SBUtils.freeAndNil(tempObject1);
			Tag = (TElASN1ConstrainedTag)tempObject1[0];
		}
		return result;
	}

	protected final int internalVerify(TElStream InStream, TElStream DataStream, TElStream OutStream, long InCount, long DataCount) throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException 
	{
		int R = 0;
		byte[] Buf = new byte[0];;
		int Read = 0;
		int result = 0;
		int i = 0;
		TElPKCS7Message Msg = null;
		TElClientTSPInfo TSPInfo = null;
		TElHashFunction HashFunc = null;
		byte[] Hash = new byte[0];
		byte[] HashAlg = new byte[0];
		byte[] MsgHash = new byte[0];
		long Offset = 0;
		result = 0;
		SBUtils.checkLicenseKey();
		if ( (SBUtils.getVersion() != 0) || (system.fpc_unicodestr_compare_equal(SBUtils.getUserName(), SBUtils.getCompanyName()) != 0) )
			SBMessages.tickCounter();
		
		Msg = new TElPKCS7Message();
		try 
		{
			// InCount is narrowed to int before loading.
			R = Msg.loadFromStream(InStream, (int)InCount);
			// Checks run in a fixed order and the first failure decides the code: a load failure,
			// then a content type other than 8, then an empty timestamp list. Each of these
			// returns before any stored state changes.
			if ( 0 == R )
			{
				// check the content type (8 is timestamped data)
				if ( Msg.getContentType().fpcOrdinal() == 8 )
				{
					// that's it, start verifying
					// 1. check that there is at least one timestamp
					if ( Msg.getTimestampedData().getTimestampCount() != 0 )
					{
						// 2. copy left part of the message - attributes and timestamps
						FDataURI = SBUtils.stringOfBytes(Msg.getTimestampedData().getDataURI());
						// From here on the stored fields are overwritten even if a later check
						// fails, so after a failed run the getters may describe the rejected
						// message.
						FFileName = SBStrUtils.utf8ToStr(Msg.getTimestampedData().getFileName());
						FMediaType = SBUtils.stringOfBytes(Msg.getTimestampedData().getMediaType());
						// Previous results are freed and cleared before parsing, so the list never
						// mixes timestamps from two messages.
						for(i = 0; i <= FTimestamps.getCount() - 1; i++)
						{
							((TElClientTSPInfo)FTimestamps.getItem(i)).Free();
						}
						FTimestamps.clear();
						for(i = 0; i <= Msg.getTimestampedData().getTimestampCount() - 1; i++)
						{
							TSPInfo = new TElClientTSPInfo();
							// Each timestamp is decoded from its encoded CMS form. A failure frees
							// only that entry, while entries already added stay in FTimestamps and
							// remain visible through the getters.
							R = TSPInfo.parseCMS(Msg.getTimestampedData().getTimestamps(i).getEncodedTimestamp());
							if ( 0 != R )
							{
								// failed to parse the timestamp - stop execution
								result = 8218;
								Object[] tempObject1 = new Object[] { TSPInfo };
								SBUtils.freeAndNil(tempObject1);
								TSPInfo = (TElClientTSPInfo)tempObject1[0];
								return result;
							}
							FTimestamps.add_2(TSPInfo);
						}
						// 3. now ensure the correctness of hash-chains
						for(i = getTimestampCount() - 1; i >= 1; i--)
						{
							// Walks the chain from the newest entry down to index 1, each time
							// using the algorithm named in the imprint being checked. With three
							// timestamps T0, T1 and T2, T2's imprint must match a hash of T1's
							// encoded value, then T1's must match a hash of T0's. With a single
							// timestamp this loop does not run and only the document check below
							// applies.
							byte[][] tempObject5 = new byte[1][];
							system.fpc_initialize_array_dynarr(tempObject5, 0);
							tempObject5[0] = HashAlg;
							byte[][] tempObject6 = new byte[1][];
							system.fpc_initialize_array_dynarr(tempObject6, 0);
							tempObject6[0] = MsgHash;
							boolean parsed = parseMessageImprint(getTimestamps(i).getMessageImprint(), tempObject5, tempObject6);
							HashAlg = tempObject5[0];
							MsgHash = tempObject6[0];
							if (!parsed)
							{
								// failed to parse the message imprint - stop execution
								result = 8218;
								return result;
							}
							// create a hash function of needed type
							try 
							{
								// Only an unsupported-hash error is turned into a return code; any
								// other exception from creating the hash function propagates to
								// the caller.
								HashFunc = new TElHashFunction(HashAlg, (TElCPParameters)null, FCryptoProviderManager, (TElCustomCryptoProvider)null);
							}
							catch ( Exception e)
							{
								if (!(e instanceof EElHashFunctionUnsupportedError)) throw e;
								// failed to initialize hash algorithm - stop execution
								result = 8212;
								return result;
							}
							try 
							{
								// The hash covers timestamp i-1's encoded value as held in the
								// message, not the parsed TElClientTSPInfo; the hash object is
								// freed in finally before the comparison.
								Buf = Msg.getTimestampedData().getTimestamps(i - 1).getEncodedValue();
								HashFunc.update(Buf, 0, Buf != null ? Buf.length : 0);
								Hash = HashFunc.finish();
							}
							finally 
							{
								Object[] tempObject2 = new Object[] { HashFunc };
								SBUtils.freeAndNil(tempObject2);
								HashFunc = (TElHashFunction)tempObject2[0];
							}
							
							// compare the hash to the hash in message blob
							if(!SBUtils.compareContent(Hash, MsgHash))
							{
								// hash mismatch - stop execution
								result = 8218;
								return result;
							}
						}
						// finally, ensure that the first timestamp covers the document
						// note: stage 3 (partially) ensures this
						// 3.1 start with parsing timestamp's imprint
						byte[][] tempObject7 = new byte[1][];
						// Timestamp 0 is the only one tied to the document itself; its imprint
						// gives the algorithm and the expected hash for the metadata and content.
						system.fpc_initialize_array_dynarr(tempObject7, 0);
						tempObject7[0] = HashAlg;
						byte[][] tempObject8 = new byte[1][];
						system.fpc_initialize_array_dynarr(tempObject8, 0);
						tempObject8[0] = MsgHash;
						boolean firstParsed = parseMessageImprint(getTimestamps(0).getMessageImprint(), tempObject7, tempObject8);
						HashAlg = tempObject7[0];
						MsgHash = tempObject8[0];
						if (!firstParsed)
						{
							// failed to parse the message imprint - stop execution
							result = 8218;
							return result;
						}
						// 3.2 create a hash function of needed type
						try 
						{
							HashFunc = new TElHashFunction(HashAlg, (TElCPParameters)null, FCryptoProviderManager, (TElCustomCryptoProvider)null);
						}
						catch ( Exception e1)
						{
							if (!(e1 instanceof EElHashFunctionUnsupportedError)) throw e1;
							// failed to initialize hash algorithm - stop execution
							result = 8212;
							return result;
						}
						try 
						{
							// 3.3 process metadata, if hash-protected
							if (( Msg.getTimestampedData().getMetaDataAvailable() ) && Msg.getTimestampedData().getHashProtected())
							{
								// Metadata enters the hash only when it is present and marked
								// hash-protected, and it is fed in before any content.
								Buf = Msg.getTimestampedData().writeMetadata();
								HashFunc.update(Buf, 0, Buf != null ? Buf.length : 0);
							}
							
							// 3.4 process data, if any is present
							if ( Msg.getTimestampedData().getDataSource().getSize() <= 0L )
							{
								// process detached document
								if ( DataStream != null )
								{
									// The message has no embedded content, so the document comes
									// from DataStream; when DataStream is null, as in verify, only
									// the metadata step above feeds the hash.
									if (DataCount == 0)
									{
										// A DataCount of 0 means everything from the current
										// position to the end; a stream of length 100 at position
										// 20 gives 80 bytes.
										DataCount = DataStream.getLength() - DataStream.getPosition();
									}
									Offset = 0;
									final int BUFFER_SIZE = 32768;
									byte[][] tempObject3 = new byte[1][];
									system.fpc_initialize_array_dynarr(tempObject3, 0);
									tempObject3[0] = Buf;
									SBUtils.setLength(tempObject3, BUFFER_SIZE);
									Buf = tempObject3[0];
									while (DataCount > Offset)
									{
										// Reads at most 32768 bytes per pass and never past
										// DataCount; for 80000 bytes the reads are 32768, 32768
										// and 14464. A read of 0 or fewer bytes ends the loop
										// early, leaving the hash over what was read so far.
										Read = DataStream.read(Buf, 0, (int)Math.min(Buf != null ? Buf.length : 0, DataCount - Offset));
										if (Read > 0)
										{
											HashFunc.update(Buf, 0, Read);
											Offset += (long)Read;
											// Progress is reported after each chunk with the
											// embedded data size as the total; a false reply
											// aborts through raiseCancelledByUserError.
											if (!doProgress(Msg.getTimestampedData().getDataSource().getSize(), Offset))
												raiseCancelledByUserError();
										}
										else
											break;
									}
								}
							}
							else
							{
								// process the document stream
								Offset = 0;
								// Embedded content is read from its data source by absolute offset
								// in 32768-byte chunks until the offset reaches the source size.
								final int BUFFER_SIZE = 32768;
								byte[][] tempObject1 = new byte[1][];
								system.fpc_initialize_array_dynarr(tempObject1, 0);
								tempObject1[0] = Buf;
								SBUtils.setLength(tempObject1, BUFFER_SIZE);
								Buf = tempObject1[0];
								while (Msg.getTimestampedData().getDataSource().getSize() > Offset)
								{
									Read = Msg.getTimestampedData().getDataSource().read(Buf, 0, Buf != null ? Buf.length : 0, Offset);
									if (Read > 0)
									{
										HashFunc.update(Buf, 0, Read);
										Offset += (long)Read;
										if (!doProgress(Msg.getTimestampedData().getDataSource().getSize(), Offset))
											raiseCancelledByUserError();
									}
								}
							}
							// The finished digest is compared byte for byte with timestamp 0's
							// imprint; the scratch buffer and hash object are released first, in
							// finally.
							Hash = HashFunc.finish();
						}
						finally 
						{
							Object[] tempObject4 = new Object[] { HashFunc };
							SBUtils.freeAndNil(tempObject4);
							HashFunc = (TElHashFunction)tempObject4[0];
							byte[][] tempObject2 = new byte[1][];
							system.fpc_initialize_array_dynarr(tempObject2, 0);
							tempObject2[0] = Buf;
							SBUtils.releaseArray(tempObject2);
							Buf = tempObject2[0];
						}
						
						// 3.5 compare the hashes
						if(!SBUtils.compareContent(Hash, MsgHash))
						{
							// hash mismatch - stop execution
							result = 8218;
							return result;
						}
						// it seems as if everything is ok
						// copy data to output stream if required
						if ((Msg.getTimestampedData().getDataSource().getSize() > 0) && (OutStream != null))
						{
							// Content is copied out only after every hash check has passed and
							// only when it is embedded, so OutStream stays empty for detached
							// messages and for any failed run; the source is read again from
							// offset 0.
							Offset = 0;
							final int BUFFER_SIZE = 32768;
							byte[][] tempObject1 = new byte[1][];
							system.fpc_initialize_array_dynarr(tempObject1, 0);
							tempObject1[0] = Buf;
							SBUtils.setLength(tempObject1, BUFFER_SIZE);
							Buf = tempObject1[0];
							// process the document stream - read it from the start
							try 
							{
								while (Msg.getTimestampedData().getDataSource().getSize() > Offset)
								{
									Read = Msg.getTimestampedData().getDataSource().read(Buf, 0, Buf != null ? Buf.length : 0, Offset);
									if (Read > 0)
									{
										OutStream.write(Buf, 0, Read);
										Offset += (long)Read;
									}
								}
							}
							finally 
							{
								byte[][] tempObject2 = new byte[1][];
								system.fpc_initialize_array_dynarr(tempObject2, 0);
								tempObject2[0] = Buf;
								SBUtils.releaseArray(tempObject2);
								Buf = tempObject2[0];
							}
						}
					}
					else
					{
						// no timestamps
						result = 8218;
					}
				}
				else
				{
					// invalid content type
					result = 8230;
				}
			}
			else
			{
				// invalid message format
				result = 8198;
			}
		}
		finally 
		{
			Object[] tempObject2 = new Object[] { Msg };
			SBUtils.freeAndNil(tempObject2);
			Msg = (TElPKCS7Message)tempObject2[0];
		}
		return result;
	}

	public final int verify(TElStream InStream, TElStream OutStream, long InCount) throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException 
	{
		int result = 0;
		// Passes no data stream and a DataCount of 0, so the document hash uses only the embedded
		// content and any protected metadata.
		result = internalVerify(InStream, null, OutStream, InCount, 0L);
		return result;
	}

	public final int verifyDetached(TElStream InStream, TElStream DataStream, long InCount, long DataCount) throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException 
	{
		int result = 0;
		// Passes no output stream, so nothing is copied out; a DataCount of 0 hashes DataStream
		// from its current position to its end.
		result = internalVerify(InStream, DataStream, null, InCount, DataCount);
		return result;
	}

	/**
	 * Does nothing; the static initializer calls it at class load.
	 */
	public static void fpc_init_typed_consts_helper() 
	{
		
	}
}
