/*
 * Describes one ASN.1 tag through its identifier byte, nesting depth, offsets and sizes, and holds
 * the encoding of its header. Overridable methods for loading, saving and the constrained flag
 * return false or do nothing here. The public overloads reduce to those methods: a byte range is
 * copied into a fresh array and passed to the one-argument load, and the save wrappers size the
 * caller's buffer around the three-argument save. composeHeader builds the identifier-plus-length
 * prefix from getTagId.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElASN1CustomTag extends TObject implements TElIManagedObject
{
	/**
	 * Whole identifier byte, compared unsigned; its low five bits give the tag number.
	 */
	protected byte FTagId;
	protected int FDepth = 0;
	protected long FTagSize;
	protected long FTagOffset;
	protected int FTagHeaderSize;
	protected long FTagContentSize;
	protected boolean FUndefSize;
	protected boolean FWriteHeader = true;

	static
	{
		fpc_init_typed_consts_helper();
	}

	@Override
	public void reset()
	{
		FWriteHeader = true;
		FDepth = 0;
		FTagId = 0;
		FUndefSize = false;
		FTagOffset = 0;
		FTagSize = 0;
		FTagHeaderSize = 0;
		FTagContentSize = 0;
	}
	
	/**
	 * Default that reports failure; the range overload below routes its copy here.
	 */
	public boolean loadFromBuffer(byte[] Buffer)
	{
		return false;
	}

	/**
	 * Copies Count bytes from StartIndex into a temporary array, loads from that, and releases the
	 * array in the finally block even if loading throws.
	 */
	public boolean loadFromBuffer(byte[] Buffer, int StartIndex, int Count)
	{
		boolean result;
		byte[] TmpBuf = new byte[0];
		result = false;
		// Counts above SBASN1Tree.G_MaxASN1BufferLength return false without copying anything.
		if (SBASN1Tree.G_MaxASN1BufferLength >= Count)
		{
			try 
			{
				byte[][] TmpRef = new byte[][] { TmpBuf };
				SBUtils.setLength(TmpRef, Count);
				TmpBuf = TmpRef[0];
				SBUtils.sbMove(Buffer, StartIndex, TmpBuf, 0, Count);
				result = loadFromBuffer(TmpBuf);
			}
			finally 
			{
				SBUtils.releaseArray(new byte[][] { TmpBuf });
			}
		}
		return result;
	}

	public boolean saveToBuffer(final byte[][] Buffer, int StartIndex, int[] Size)
	{
		return false;
	}

	/**
	 * Grows Buffer[0] to at least Size[0] before saving from index 0.
	 */
	public final boolean saveToBuffer(final byte[][] Buffer, int[] Size)
	{
		boolean result;
		byte[] Current = Buffer[0];
		if ((Current != null ? Current.length : 0) < Size[0])
			SBUtils.setLength(Buffer, Size[0]);
		
		// When Size[0] is zero on entry the buffer is left as it is; otherwise it is cut to
		// whatever Size[0] holds after the save.
		if (Size[0] != 0)
		{
			result = saveToBuffer(Buffer, 0, Size);
			SBUtils.setLength(Buffer, Size[0]);
		}
		else
			result = saveToBuffer(Buffer, 0, Size);
		return result;
	}

	public boolean saveToBuffer(byte[] Buffer, int StartIndex, TSBInteger Size)
	{
		return false;
	}

	/**
	 * Boxes the array and Size.value into one-element arrays, saves through them, then copies the
	 * resulting size back into Size.value.
	 */
	public final boolean saveToBuffer(byte[] Buffer, TSBInteger Size)
	{
		int Tmp = Size.value;
		byte[][] BufferRef = new byte[][] { Buffer };
		int[] SizeRef = { Tmp };
		boolean result = saveToBuffer(BufferRef, SizeRef);
		Tmp = SizeRef[0];
		Size.value = Tmp;
		return result;
	}
	
	protected boolean getConstrained()
	{
		return false;
	}
	
	protected boolean unknownSize()
	{
		return false;
	}
	
	/**
	 * Keeps the low five bits, e.g. an id of 0x30 gives 0x10 (16).
	 */
	public final byte getTagNum()
	{
		return (byte)((short)((short)(FTagId & 0xFF & 0xff) & 0x1f) & 0xff);
	}
	
	// check if the tag has specified constrained/primitive and class/number values
	public final boolean checkType(byte b, boolean Constrained)
	{
		// Both the full byte, not only the tag number, and getIsConstrained must match.
		boolean result;
		short TagId = (short)(b & 0xff & 0xff);
		if (((short)(FTagId & 0xFF & 0xff) != TagId) || (getIsConstrained() != Constrained))
			result = false;
		else
			result = true;
		return result;
	}
	
	public boolean loadFromStream(TElStream Stream, long Count)
	{
		return false;
	}
	
	public void saveToStream(TElStream Stream)
	{
		
	}
	
	protected long getEncodedLen()
	{
		return 0;
	}
	
	// tag byte followed by the length in short form, or in long form for lengths above 127
	protected final byte[] composeHeader(long Len)
	{
		byte[] result;
		long Tmp, HLen;
		byte[] HeaderBuf = new byte[0];
		try 
		{
			// Example for Len 300: shifting right by 8 twice reaches zero, so HLen is 3 and the
			// header is tag, 0x82, 0x01, 0x2C; Len 5 gives tag, 0x05.
			if (Len > 0x7f)
			{
				HLen = 1;
				Tmp = Len;
				while (Tmp > 0)
				{
					Tmp = (Tmp >>> 8);
					HLen = HLen + 1;
				}
			}
			else
				HLen = 1;
			byte[][] HeaderRef = new byte[][] { HeaderBuf };
			SBUtils.setLength(HeaderRef, (int)(1 + HLen));
			HeaderBuf = HeaderRef[0];
			HeaderBuf[0] = (byte)(getTagId() & 0xff);
			if (HLen != 1)
			{
				HeaderBuf[1] = (byte)((int)(0x80 + HLen - 1) & 0xff);
				if (((int)HLen) >= 2)
				{
					// Writes the HLen minus 1 length bytes most significant first, shifting by 8
					// times the bytes still to follow.
					for (int _i = 2 - 1; _i < ((int)HLen); _i++)
					{
						HeaderBuf[_i + 1] = (byte)((int)((Len >>> ((int)(HLen - _i - 1) << 3))) & 0xff & 0xff);
					}
				}
				
			}
			else
				HeaderBuf[1] = (byte)((int)(Len) & 0xff);
			
			result = SBUtils.cloneArray(HeaderBuf);
		}
		finally 
		{
			SBUtils.releaseArray(new byte[][] { HeaderBuf });
		}
		return result;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public int getDepth()
	{
		return FDepth;
	}

	public boolean getIsConstrained()
	{
		return getConstrained();
	}

	public long getTagContentSize()
	{
		return FTagContentSize;
	}

	public int getTagHeaderSize()
	{
		return FTagHeaderSize;
	}

	public byte getTagId()
	{
		return (byte)(FTagId & 0xff & 0xff);
	}

	public long getTagOffset()
	{
		return FTagOffset;
	}

	public long getTagSize()
	{
		return FTagSize;
	}	
	
	public boolean getUndefSize()
	{
		return FUndefSize;
	}

	public boolean getWriteHeader()
	{
		return FWriteHeader;
	}

	public void setTagId(byte b)
	{
		short newVal2;
		newVal2 = (short)(b & 0xff & 0xff);
		FTagId = (byte)newVal2;
	}
	
	public void setUndefSize(boolean value)
	{
		FUndefSize = value;
	}	
		
	public void setWriteHeader(boolean value)
	{
		FWriteHeader = value;
	}

}
