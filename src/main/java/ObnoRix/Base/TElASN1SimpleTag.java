/*
 * Encodes a single ASN.1 element whose content bytes come from a TElASN1DataSource, either into a
 * caller's byte array or onto a TElStream. saveToBuffer and getEncodedLen compute the same sizes:
 * a tag byte plus a short- or long-form length, a tag plus 0x80 with a trailing 0x00 0x00 for
 * undefined length, or the bare content when no header is written. When a header is written and
 * FFragmentSize is positive, both follow saveToStream's fragmented layout, so all three agree on
 * the output. saveToStream also fires the content-write events around the content, and for content
 * of unknown size it fills in a four-byte length afterwards.
 */
package ObnoRix.Base;

//
// ASN.1 simple tag whose content is accessed through TElASN1DataSource
//
public class TElASN1SimpleTag extends TElASN1CustomTag
{
	/**
	 * Fired just before the content bytes go to the stream in saveToStream, and only when a
	 * handler is assigned; FOnContentWriteEnd is fired just after them.
	 */
	protected TNotifyEvent FOnContentWriteBegin = new TNotifyEvent();
	protected TNotifyEvent FOnContentWriteEnd = new TNotifyEvent();
	// Size of the content fragments when encoded
	// Default value is 0, which means that the content will be written as a whole.
	// If it's set larger than zero (say 4096), the content will be chunked into
	// fragments every of which will not exceed the specified size.
	protected int FFragmentSize = 0;
	/**
	 * Owned by the tag: Destroy and reset free it, and reset puts a fresh empty source in its
	 * place. getDataSource hands out this instance itself.
	 */
	protected TElASN1DataSource FDataSource = new TElASN1DataSource();
	/**
	 * Read size in bytes for streamed content that is not fragmented; fragmented output reads
	 * FFragmentSize bytes at a time instead.
	 */
	static int CHUNK_SIZE = 32768;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public void Destroy()
	{
		Object[] ptrFDataSource = new Object[]{FDataSource};
		SBUtils.freeAndNil(ptrFDataSource);
		FDataSource = (TElASN1DataSource)ptrFDataSource[0];
		super.Destroy();
	}
	public static TElASN1SimpleTag createInstance()
	{
		TElASN1SimpleTag result = (TElASN1SimpleTag)(SBUtils.MemoryManager.acquireObject(TElASN1SimpleTag.class));
		return result;
	}

	public final void setContent(byte[] Value)
	{
		// Replaces the source's content with the given bytes; getContent reads the whole content
		// back as one array through toBuffer.
		FDataSource.init(Value);
	}
	
	public final byte[] getContent()
	{
		byte[] result;
		result = FDataSource.toBuffer();
		return result;
	}

	/**
	 * True when the data source cannot report its size up front; the save methods then read the
	 * content to learn its length.
	 */
	protected boolean unknownSize()
	{
		boolean result;
		result = FDataSource.getUnknownSize();
		return result;
	}


	/**
	 * Always returns false and reads nothing from Buffer.
	 */
	public boolean loadFromBuffer(byte[] Buffer)
	{
		boolean result;
		result = false;
		return result;
	}

	/**
	 * On entry Size[0] holds the free room from StartIndex on. On success it becomes the number of
	 * bytes written and true is returned; otherwise nothing is written, Size[0] is set to the
	 * bytes needed and false is returned, so a caller can retry with a larger buffer.
	 */
	public boolean saveToBuffer(byte[] Buffer[/* DIMS : 1 */], int StartIndex, int[/* DIMS : 1 */] Size)
	{
		boolean result;
		byte[] Cnt;
		int CntSize, HLen, Len, WrittenSize;
		int pos, lenind;
		Cnt = new byte[0];
		// fragmented content is laid out as saveToStream writes it
		if (FWriteHeader && FFragmentSize > 0)
		{
			TElMemoryStream Frags = new TElMemoryStream();
			saveToStream(Frags);
			// When the room is too small nothing is copied, but Size[0] still receives the full
			// fragmented length.
			result = Size[0] >= Frags.getLength();
			if (result)
				SBUtils.sbMove(Frags.getBuffer(), 0, Buffer[0], StartIndex, (int)Frags.getLength());
			Size[0] = (int)Frags.getLength();
			return result;
		}
		// With a known size only the length is taken here; the content itself is fetched later,
		// and only if it fits.
		if (!unknownSize())
		{
			CntSize = (int)FDataSource.getSize();
		}
		else
		{
			// For unknown size the content is read once here to measure it, and it is reused below
			// rather than read again.
			Cnt = getContent();
			if (Cnt != null)
				CntSize = Cnt.length;
			else
				CntSize = 0;
		}
		try 
		{
			if (!FWriteHeader)
			{
				// Without a header the encoding is the bare content.
				if (Size[0] >= CntSize)
				{
					if ((Cnt != null ? Cnt.length : 0) == 0)
						Cnt = getContent();
					// Copies no more than the room given, so content shorter than the reported
					// size writes only the bytes it has.
					Size[0] = (int)SBUtils.min((long)(Cnt != null ? Cnt.length : 0),(long)Size[0]);
					if (Size[0] > 0)
					{
						SBUtils.sbMove(Cnt, 0, Buffer[0], StartIndex, Size[0]);
					}
					result = true;
				}
				else
				{
					Size[0] = CntSize;
					result = false;
				}
			}
			else
			{
				if (!FUndefSize)
				{
					Len = (int)CntSize;
					// HLen counts the tag-free header bytes. Example: CntSize 300 shifts to 1 and
					// then 0, so HLen goes 1, 2, 3, giving one 0x82 byte and two length bytes. Up
					// to 127, the single short-form byte suffices.
					if (Len > 127)
					{
						HLen = 1;
						while (Len>0)
						{
							Len = Len >>> 8;
							HLen++;
						}
					}
					else
					{
						HLen = 1;
					}
					// The extra 1 is the tag byte, so CntSize 300 needs 304 bytes.
					if (HLen + 1 + CntSize <= Size[0])
					{
						if ((Cnt != null ? Cnt.length : 0) == 0)
							Cnt = getContent();
						WrittenSize = (int)SBUtils.min((long)CntSize,(long)(Cnt != null ? Cnt.length : 0));
						Size[0] = WrittenSize + HLen + 1;
						Buffer[0][StartIndex] = (byte)(((FTagId & 0xFF & 0xFF) & 0xFF));
						pos = StartIndex+1;
						lenind = 0;
						if (HLen != 1)
						{
							// The long-form first byte is 0x80 plus the number of following length
							// bytes, HLen-1; for the 300-byte example this is 0x82.
							Buffer[0][pos] = (byte)((HLen+128-1) & 0xFF);
							if (HLen >= 2)
							{
								// long form: length bytes, most significant first
								do
								{
									lenind++;
									pos++;
									// For HLen 3 and CntSize 300, this writes 300>>>8 = 0x01 and
									// then 300 & 0xFF = 0x2C.
									Buffer[0][pos] = (byte)((CntSize >>> (HLen-(lenind+1))*8)&0xFF&0xFF);
								}
								while (HLen > lenind + 1);
							}
						}
						else
						{
							Buffer[0][pos] = (byte)(CntSize & 0xFF);
						}
						if (WrittenSize > 0)
						{
							// Content starts right after the last length byte, at pos+1.
							SBUtils.sbMove(Cnt, 0, Buffer[0], pos+1, WrittenSize);
						}
						result = true;
					}
					else
					{
						Size[0] = HLen + 1 + CntSize;
						result = false;
					}
				}
				else
				{
					result = saveToBufferUndefSize(Buffer, StartIndex, Size);
				}
			}
		}
		finally
		{
			// Releases the content array on every path, including when it was never read.
			SBUtils.releaseArray(new byte[][]{Cnt});
		}
		return result;
	}

	/**
	 * Adapter for callers holding a TSBInteger: Size.value carries the room in and the written or
	 * required length out, with the same true/false meaning. The buffer goes through a one-element
	 * wrapper, so the writes land in the caller's array.
	 */
	public boolean saveToBuffer(byte[] Buffer, int StartIndex, TSBInteger Size)
	{
		boolean result;
		int Tmp;
		Tmp = Size.value;
		int[] ptrTmp = new int[] {Tmp};
		result = saveToBuffer(new byte[][]{Buffer},StartIndex,ptrTmp);
		Tmp = ptrTmp[0];
		Size.value = Tmp;
		return result;
	}

	/**
	 * Returns the tag to an empty state: a new empty data source, no fragmenting, and both events
	 * overwritten with unassigned handlers.
	 */
	public void reset()
	{
		super.reset();
		Object[] ptrFDataSource= new Object[]{FDataSource};
		SBUtils.freeAndNil(ptrFDataSource);
		FDataSource = (TElASN1DataSource)ptrFDataSource[0];
		
		FFragmentSize = 0;
		FDataSource = new TElASN1DataSource();
		((TNotifyEvent)(new TNotifyEvent())).fpcDeepCopy(FOnContentWriteBegin);
		((TNotifyEvent)(new TNotifyEvent())).fpcDeepCopy(FOnContentWriteEnd);
	}

	/**
	 * Uses the same size contract as saveToBuffer. The layout is tag, 0x80, content, 0x00 0x00, so
	 * 10 content bytes need 14.
	 */
	protected final boolean saveToBufferUndefSize(byte[] Buffer[/* DIMS : 1 */], int StartIndex, int[/* DIMS : 1 */] Size)
	{
		boolean result;
		byte[] Cnt;
		int CntSize, WrittenSize;
		Cnt = new byte[0];
		if (!unknownSize())
		{
			CntSize = (int)FDataSource.getSize();
		}
		else
		{
			Cnt = getContent();
			if (Cnt != null)
				CntSize = Cnt.length;
			else
				CntSize = 0;
		}
		try 
		{
			if (CntSize + 2+ 2 <= Size[0])
			{
				Cnt = getContent();
				Buffer[0][StartIndex] = (byte)(((FTagId & 0xFF & 0xFF) & 0xFF));
				Buffer[0][StartIndex+1] = (byte)0x80;
				WrittenSize = (int)SBUtils.min((long)CntSize,(long)(Cnt != null ? Cnt.length : 0));
				SBUtils.sbMove(Cnt, 0, Buffer[0], StartIndex+2, WrittenSize);
				// The end-of-contents pair is placed after CntSize content bytes.
				Buffer[0][StartIndex+2+CntSize] = 0;
				Buffer[0][StartIndex+3+CntSize] = 0;
				result = true;
				Size[0] = WrittenSize + 2 + 2;
			}
			else
			{
				Size[0] = CntSize + 2 + 2;
				result = false;
			}
		}
		finally
		{
			SBUtils.releaseArray(new byte[][]{Cnt});
		}
		return result;
	}
	/**
	 * Predicts the byte count the save methods produce, without writing anything.
	 */
	protected long getEncodedLen()
	{
		long result;
		long DataLen, Len, HLen;
		// fragmented content is measured as saveToStream writes it: a header for each fragment,
		// and for a constructed tag a 0x80 wrapper and end-of-contents
		if (FWriteHeader && FFragmentSize > 0)
		{
			// Bit 0x20 marks a constructed tag, which adds the two-byte 0x80 opener and the
			// two-byte end marker. Example: 10000 bytes in 4096-byte fragments give pieces of
			// 4096, 4096 and 1808, each with its own header.
			result = ((FTagId & 0x20) != 0) ? 4 : 0;
			for (Len = (long) FDataSource.getSize(); Len > 0; Len -= FFragmentSize)
			{
				DataLen = SBUtils.min(Len, (long) FFragmentSize);
				result += composeHeader(DataLen).length + DataLen;
			}
			return result;
		}
		DataLen = (long) FDataSource.getSize();
		if (!FWriteHeader)
			result = DataLen;
		else
			if (!FUndefSize)
			{
				Len = DataLen;
				if (Len > 127)
				{
					HLen = 1;
					while (Len>0)
					{
						Len = Len >>> 8;
						HLen++;
					}
				}
				else
				{
					HLen = 1;
				}
				// Tag byte plus length bytes plus content, matching saveToBuffer: 300 content
				// bytes give 304.
				result = DataLen + HLen + 1;
			}
			else
			{
				result = DataLen + 2+ 2;
			}
		return result;
	}

	/**
	 * Always false for this tag type.
	 */
	protected boolean getConstrained()
	{
		boolean result;
		result = false;
		return result;
	}

	/**
	 * Always returns false without reading the stream.
	 */
	public boolean loadFromStream(TElStream Stream, long Count)
	{
		boolean result;
		result = false;
		return result;
	}

	/**
	 * Writes the full encoding in one of three layouts. Known size with no fragmenting is written
	 * header first. Fragmented content gets a header per fragment. Unknown size without
	 * fragmenting gets a placeholder length that is filled in at the end, so that path needs a
	 * seekable stream.
	 */
	public void saveToStream(TElStream Stream)
	{
		long Len;
		long Read;
		long Offset;
		byte[] HeaderBuf;
		byte[] Chunk;
		HeaderBuf = new byte[0];
		Chunk = new byte[0];
		try 
		{
			if (!unknownSize() && getFragmentSize() <= 0)
			{
				Len = (long) FDataSource.getSize();
				if (FWriteHeader)
				{
					if (!FUndefSize)
					{
						// For definite length, composeHeader builds the tag and length bytes for
						// Len.
						HeaderBuf = composeHeader(Len);
					}
					else
					{
						byte[][] ptrHeaderBuf = new byte[][]{HeaderBuf};
						SBUtils.setLength(ptrHeaderBuf,2);
						HeaderBuf = ptrHeaderBuf[0];
						HeaderBuf[0] = (byte)(getTagId() & 0xFF);
						HeaderBuf[1] = (byte)0x80;
					}
					Stream.write(HeaderBuf,0,HeaderBuf != null ? HeaderBuf.length : 0);
				}
				// Events are raised only when a handler is assigned.
				if (((TNotifyEvent)(FOnContentWriteBegin)).method.code != null)
					FOnContentWriteBegin.invoke(this);
				// virtual data is not written when the source asks to skip it
				if ((FDataSource.getSourceType().fpcOrdinal() != 2) || (!FDataSource.getSkipVirtualData()))
				{
					Offset = 0;
					byte[][] ptrChunk = new byte[][]{Chunk};
					SBUtils.setLength(ptrChunk,CHUNK_SIZE);
					Chunk = ptrChunk[0];
					// Reads at most CHUNK_SIZE bytes per pass at the running offset; Offset
					// advances by what was actually read.
					while (Len > Offset)
					{
						Read = FDataSource.read(Chunk, 0, (int)SBUtils.min(CHUNK_SIZE,Len-Offset), Offset);
						Stream.write(Chunk,0,(int)Read);
						Offset += Read;
					}
				}
				if (((TNotifyEvent)(FOnContentWriteEnd)).method.code != null)
					FOnContentWriteEnd.invoke(this);
				// Closes an undefined-length encoding with the end-of-contents pair.
				if ((FWriteHeader) && (FUndefSize))
				{
					byte[][] ptrHeaderBuf = new byte[][]{HeaderBuf};
					SBUtils.setLength(ptrHeaderBuf,2);
					HeaderBuf = ptrHeaderBuf[0];
					HeaderBuf[0] = (byte)0;
					HeaderBuf[1] = (byte)0;
					Stream.write(HeaderBuf,0,2);
				}
			}
			else
			{// unknown size or fragmented output
				// Remembers where the header starts so the placeholder length can be rewritten
				// later.
				Offset = Stream.getPosition();
				Len = 0;
				if (FFragmentSize > 0)
				{
					byte[][] ptrChunk = new byte[][]{Chunk};
					SBUtils.setLength(ptrChunk,FFragmentSize);
					Chunk = ptrChunk[0];
					// For a constructed tag, an opener of tag and 0x80 wraps all the fragments.
					if ((short)((short)(FTagId & 0xFF & 0xFF) & 0x20) != 0)
					{
						byte[][] ptrHeaderBuf = new byte[][]{HeaderBuf};
						SBUtils.setLength(ptrHeaderBuf,2);
						HeaderBuf = ptrHeaderBuf[0];
						HeaderBuf[0] = (byte)(FTagId & 0xFF & 0xFF);
						HeaderBuf[1] = (byte)0x80;
						Stream.write(HeaderBuf,0,HeaderBuf != null ? HeaderBuf.length : 0);
					}
				}
				else
				{
					byte[][] ptrChunk = new byte[][]{Chunk};
					SBUtils.setLength(ptrChunk,CHUNK_SIZE);
					Chunk = ptrChunk[0];
					byte[][] ptrHeaderBuf = new byte[][]{HeaderBuf};
					SBUtils.setLength(ptrHeaderBuf,6);
					HeaderBuf = ptrHeaderBuf[0];
					// The header is the tag, 0x84 and four length bytes left for the final count,
					// six bytes in all.
					HeaderBuf[0] = (byte)(getTagId() & 0xFF);
					HeaderBuf[1] = (byte)0x84;
					Stream.write(HeaderBuf,0,HeaderBuf != null ? HeaderBuf.length : 0);
				}
				if (((TNotifyEvent)(FOnContentWriteBegin)).method.code != null)
					FOnContentWriteBegin.invoke(this);
				// Reads until the source returns 0 bytes; Len tracks the total read so far and
				// serves as the next read offset.
				do
				{
					Read = FDataSource.read(Chunk, 0, Chunk != null ? Chunk.length : 0, Len);
					Len += Read;
					if (Read > 0)
					{
						if (FFragmentSize > 0)
						{
							if ((short)((short)(FTagId & 0xFF & 0xFF) & 0x20) == 0)
							{
								HeaderBuf = composeHeader(Read);
							}
							else
							{
								// fragments of a constructed tag are written as primitive ones
								FTagId = (byte)((FTagId & 0xFF & 0xFF & ~0x20) & 0xFF);
								HeaderBuf = composeHeader(Read);
								FTagId = (byte)(((FTagId & 0xFF & 0xFF) | 0x20) & 0xFF);
							}
							Stream.write(HeaderBuf,0,HeaderBuf != null ? HeaderBuf.length : 0);
						}
						Stream.write(Chunk,0,(int)Read);
					}
				}
				while (!(Read == 0));
				if (((TNotifyEvent)(FOnContentWriteEnd)).method.code != null)
					FOnContentWriteEnd.invoke(this);
				if (FFragmentSize > 0)
				{
					if ((short)((short)(FTagId & 0xFF & 0xFF) & 0x20) != 0)
					{
						byte[][] ptrHeaderBuf = new byte[][]{HeaderBuf};
						SBUtils.setLength(ptrHeaderBuf,2);
						HeaderBuf = ptrHeaderBuf[0];
						HeaderBuf[0] = (byte)0;
						HeaderBuf[1] = (byte)0;
						Stream.write(HeaderBuf,0,HeaderBuf != null ? HeaderBuf.length : 0);
					}
				}
				else
				{
					// going back to fill in the 4-byte length
					Stream.seek(Offset,TSBSeekOrigin.soFromBeginning);
					byte[][] ptrHeaderBuf = new byte[][]{HeaderBuf};
					// SBUtils.getBytes32 puts the total Len into the header from index 2, and the
					// six-byte header is then written over the placeholder.
					SBUtils.getBytes32((int)Len,ptrHeaderBuf,2);
					HeaderBuf = ptrHeaderBuf[0];
					Stream.write(HeaderBuf,0,HeaderBuf != null ? HeaderBuf.length : 0);
					// Moves back past the content, to Offset+6+Len, so later writes follow this
					// element.
					Stream.seek(Len + Offset + 6,TSBSeekOrigin.soFromBeginning);
				}
			}
		}
		finally
		{
			SBUtils.releaseArray(new byte[][]{HeaderBuf});
			SBUtils.releaseArray(new byte[][]{Chunk});
		}
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public TElASN1DataSource getDataSource()
	{
		return FDataSource;
	}

	public int getFragmentSize()
	{
		return FFragmentSize;
	}

	public TNotifyEvent getOnContentWriteBegin()
	{
		TNotifyEvent result = new TNotifyEvent();
		// Hands back a copy, so changing the returned event does not alter the handler held here;
		// the setters copy into the fields the same way.
		FOnContentWriteBegin.fpcDeepCopy(result);
		return result;
	}

	public TNotifyEvent getOnContentWriteEnd()
	{
		TNotifyEvent result = new TNotifyEvent();
		FOnContentWriteEnd.fpcDeepCopy(result);
		return result;
	}

	public void setFragmentSize(int __fpc_newval__)
	{
		// Zero or less means unfragmented output. A positive value always sends saveToStream down
		// the fragmented layout, and it sends saveToBuffer and getEncodedLen there only when a
		// header is written.
		FFragmentSize = __fpc_newval__;
	}

	public void setOnContentWriteBegin(TNotifyEvent __fpc_newval__)
	{
		__fpc_newval__.fpcDeepCopy(FOnContentWriteBegin);
	}

	public void setOnContentWriteEnd(TNotifyEvent __fpc_newval__)
	{
		__fpc_newval__.fpcDeepCopy(FOnContentWriteEnd);
	}
}
