/*
 * Supplies the bytes of ASN.1 content from one of three sources chosen by FSourceType: a private
 * byte array, a region of a stream, or a virtual source whose bytes come from the
 * FOnVirtualDataNeeded handler. Each init variant switches the source kind and resets the
 * unknown-size and skip flags. toBuffer reads the whole content, read fetches a slice at an
 * offset, and getSize reports the length, each dispatching on the source kind. clone copies the
 * settings to another instance, while cloneVirtual gives it only the length as a virtual source.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElASN1DataSource extends TObject
{
	/**
	 * Picks which of FContent, the stream fields or the handler the reading methods use.
	 */
	protected TSBASN1DataSourceType FSourceType = TSBASN1DataSourceType.dstBuffer;
	protected TSBASN1VirtualDataNeededEvent FOnVirtualDataNeeded = new TSBASN1VirtualDataNeededEvent();
	protected TElStream FContentStream;
	protected byte[] FContent;
	protected long FContentOffset;
	/**
	 * Region length for stream sources and declared length for virtual ones; zero when the stream
	 * size is unknown.
	 */
	protected long FContentSize;
	protected boolean FUnknownSize;
	/**
	 * When true, virtual sources give no bytes even if a handler is set.
	 */
	protected boolean FSkipVirtualData = false;

	static
	{
		fpc_init_typed_consts_helper();
	}
	
	@Override
	public void Destroy()
	{
		// Releases the owned content array before the base destructor runs.
		byte[][] ContentRef = new byte[][] { FContent };
		SBUtils.releaseArray(ContentRef);
		FContent = ContentRef[0];
		super.Destroy();
	}
	
	public final void init(byte[] Value)
	{
		FUnknownSize = false;
		FSourceType = TSBASN1DataSourceType.dstBuffer;
		FContent = SBUtils.cloneArray(Value);
		FSkipVirtualData = false;
	}

	public final void init(TElStream Stream, long Offset, long Size)
	{
		FUnknownSize = false;
		FSourceType = TSBASN1DataSourceType.dstStream;
		FContentStream = Stream;
		FContentOffset = Offset;
		// A Size of zero means the rest of the stream, e.g. a length of 1000 at offset 200 gives
		// 800.
		FContentSize = Size == 0 ? Stream.getLength() - Offset : Size;
		FSkipVirtualData = false;
	}

	public final void init(TElStream Stream, boolean UnknownSize)
	{
		FSourceType = TSBASN1DataSourceType.dstStream;
		FContentStream = Stream;
		FUnknownSize = UnknownSize;
		FSkipVirtualData = false;
		// With a known size the region runs from the stream's current position to its end; with an
		// unknown size both values are zero and reads go on from wherever the stream stands.
		if (!UnknownSize)
		{
			FContentOffset = Stream.getPosition();
			FContentSize = Stream.getLength() - FContentOffset;
		}
		else
		{
			FContentOffset = 0;
			FContentSize = 0;
		}
	}

	/**
	 * Resizes the existing content array to Size and copies exactly that many bytes from
	 * StartIndex.
	 */
	public final void init(byte[] Buffer, int StartIndex, int Size)
	{
		FUnknownSize = false;
		FSourceType = TSBASN1DataSourceType.dstBuffer;
		byte[][] ContentRef = new byte[][] { FContent };
		SBUtils.setLength(ContentRef, Size);
		FContent = ContentRef[0];
		SBUtils.sbMove(Buffer, StartIndex, FContent, 0, FContent != null ? FContent.length : 0);
		FSkipVirtualData = false;
	}

	/**
	 * Sets only the length; bytes come later from the handler set through setOnVirtualDataNeeded.
	 */
	public final void initVirtual(long Size)
	{
		FUnknownSize = false;
		FSourceType = TSBASN1DataSourceType.dstVirtual;
		FSkipVirtualData = false;
		FContentSize = Size;
	}

	public final byte[] toBuffer()
	{
		byte[] result = new byte[0];
		byte[] TmpBuf = new byte[0];
		byte[][] ResultRef;
		int Read, OldSize;
		switch (FSourceType)
		{
			case dstBuffer:
			{
				result = SBUtils.cloneArray(FContent);
				break;
			}

			case dstStream:
			{
				// Seeks to the region start and reads FContentSize bytes, then cuts the result to
				// the count actually read, so a short stream gives a shorter array.
				if (!FUnknownSize)
				{
					ResultRef = new byte[][] { result };
					SBUtils.setLength(ResultRef, (int)FContentSize);
					result = ResultRef[0];
					FContentStream.setPosition(FContentOffset);
					Read = FContentStream.read(result, 0, result != null ? result.length : 0);
					ResultRef = new byte[][] { result };
					SBUtils.setLength(ResultRef, Read);
					result = ResultRef[0];
				}
				else
				{
					ResultRef = new byte[][] { result };
					SBUtils.setLength(ResultRef, 0);
					result = ResultRef[0];
					byte[][] TmpRef = new byte[][] { TmpBuf };
					SBUtils.setLength(TmpRef, 32768);
					TmpBuf = TmpRef[0];
					try 
					{
						// Appends 32768-byte chunks until a read returns zero, e.g. 70000 bytes
						// arrive as 32768, 32768 and 4464 before the final empty read.
						do 
						{
							OldSize = result != null ? result.length : 0;
							Read = FContentStream.read(TmpBuf, 0, 32768);
							if (Read > 0)
							{
								ResultRef = new byte[][] { result };
								SBUtils.setLength(ResultRef, OldSize + Read);
								result = ResultRef[0];
								SBUtils.sbMove(TmpBuf, 0, result, OldSize, Read);
							}
						} 
						while (!(Read == 0));
					}
					finally 
					{
						SBUtils.releaseArray(new byte[][] { TmpBuf });
					}
				}
				break;
			}

			case dstVirtual:
			{
				// The handler fills a FContentSize array from offset 0; its return value is not
				// checked, and the array keeps its full length.
				if (!FSkipVirtualData && (FOnVirtualDataNeeded.method.code != null))
				{
					ResultRef = new byte[][] { result };
					SBUtils.setLength(ResultRef, (int)FContentSize);
					result = ResultRef[0];
					FOnVirtualDataNeeded.invoke(this, 0, result, 0, result != null ? result.length : 0);
					ResultRef = new byte[][] { result };
					SBUtils.setLength(ResultRef, (int)FContentSize);
					result = ResultRef[0];
				}
				else
					result = SBUtils.cloneArray(SBUtils.emptyArray());
				break;
			}
			default:
				result = SBUtils.cloneArray(SBUtils.emptyArray());
				break;
		}
		return result;
	}

	public final int read(byte[] Buffer, int StartIndex, int Size, long Offset)
	{
		int result;
		switch (FSourceType)
		{
			case dstBuffer:
			{
				// Copies the smaller of the bytes left after Offset and Size, e.g. 10 bytes,
				// Offset 6, Size 8 copies 4.
				result = (int)SBUtils.min((FContent != null ? FContent.length : 0) - Offset, Size);
				SBUtils.sbMove(FContent, (int)Offset, Buffer, StartIndex, result);
				break;
			}

			case dstStream:
			{
				if (!FUnknownSize)
				{
					// Clamps to the region and seeks to FContentOffset plus Offset on every call.
					result = (int)SBUtils.min(FContentSize - Offset, Size);
					FContentStream.setPosition(FContentOffset + Offset);
					result = FContentStream.read(Buffer, StartIndex, result);
				}
				else
				{
					// Offset is ignored here; the read continues from the stream's current
					// position.
					result = Size;
					result = FContentStream.read(Buffer, StartIndex, result);
				}
				break;
			}

			case dstVirtual:
			{
				if (!FSkipVirtualData && (FOnVirtualDataNeeded.method.code != null))
				{
					// The handler gets the requested offset and its return value is passed back as
					// the byte count.
					result = FOnVirtualDataNeeded.invoke(this, Offset, Buffer, StartIndex, Size);
				}
				else
					result = 0;
				break;
			}
			default:
				result = 0;
				break;
		}
		return result;
	}

	
	public final long getSize()
	{
		long result;
		switch (FSourceType)
		{
			case dstBuffer:
			{
				result = FContent != null ? FContent.length : 0;
				break;
			}

			case dstStream:
			{
				// Stays zero for a stream opened with an unknown size.
				result = FContentSize;
				break;
			}

			case dstVirtual:
			{
				result = FContentSize;
				break;
			}
			default:
				result = 0;
				break;
		}
		return result;
	}

	/**
	 * Buffer content is copied into Dest, while a stream source is shared by reference; the
	 * virtual-data handler is never copied.
	 */
	public final void clone(TElASN1DataSource Dest)
	{
		Dest.FSourceType = FSourceType;
		Dest.FUnknownSize = FUnknownSize;
		Dest.FSkipVirtualData = FSkipVirtualData;
		switch (FSourceType)
		{
			case dstBuffer:
			{
				Dest.FContent = SBUtils.cloneArray(FContent);
				break;
			}

			case dstStream:
			{
				Dest.FContentStream = FContentStream;
				Dest.FContentOffset = FContentOffset;
				Dest.FContentSize = FContentSize;
				break;
			}

			case dstVirtual:
			{
				Dest.FContentSize = FContentSize;
				break;
			}
		}
	}

	/**
	 * Dest becomes virtual with this source's length but no bytes and no handler, so it needs its
	 * own handler to produce data.
	 */
	public final void cloneVirtual(TElASN1DataSource Dest)
	{
		Dest.FSourceType = TSBASN1DataSourceType.dstVirtual;
		Dest.FUnknownSize = FUnknownSize;
		Dest.FSkipVirtualData = FSkipVirtualData;
		switch (FSourceType)
		{
			case dstBuffer:
			{
				Dest.FContentSize = FContent != null ? FContent.length : 0;
				break;
			}

			case dstVirtual:
			case dstStream:
			{
				Dest.FContentSize = FContentSize;
				break;
			}
		}
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
	
	/**
	 * Returns a new event object filled from the stored one by fpcDeepCopy, not the stored object
	 * itself.
	 */
	public TSBASN1VirtualDataNeededEvent getOnVirtualDataNeeded()
	{
		TSBASN1VirtualDataNeededEvent result = new TSBASN1VirtualDataNeededEvent();
		FOnVirtualDataNeeded.fpcDeepCopy(result);
		return result;
	}

	public boolean getSkipVirtualData()
	{
		return FSkipVirtualData;
	}

	public TSBASN1DataSourceType getSourceType()
	{
		return FSourceType;
	}

	public boolean getUnknownSize()
	{
		return FUnknownSize;
	}
	
	/**
	 * Copies value into the existing stored event object rather than keeping a reference to value.
	 */
	public void setOnVirtualDataNeeded(TSBASN1VirtualDataNeededEvent value)
	{
		value.fpcDeepCopy(FOnVirtualDataNeeded);
	}

	public void setSkipVirtualData(boolean value)
	{
		FSkipVirtualData = value;
	}

}
