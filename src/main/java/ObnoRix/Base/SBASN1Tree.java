/*
 * Static helpers that move values between Java types and the content bytes of ASN.1 tags: 32-bit
 * and 64-bit integers, raw big-endian integer buffers, booleans and character strings are read
 * from or written into TElASN1SimpleTag contents. asn1WriteTagAndLength builds an identifier byte
 * plus a DER length in short or long form. The attribute-value pair wraps raw bytes in a single
 * tag, and unwraps the first parsed element back to bytes and a tag ID. Out-values are returned
 * through one-element arrays, and SBUtils helpers receive buffers through one-element wrapper
 * arrays so they can replace the reference.
 */
package ObnoRix.Base;

public final class SBASN1Tree
{
	/**
	 * Bit that marks a constructed encoding; the *_PRIMITIVE constants below subtract it from the
	 * context-specific tags.
	 */
	public static final byte SB_ASN1_CONSTRAINED_FLAG = (byte)0x20;
	public static final byte SB_ASN1_BOOLEAN = (byte)0x01;
	public static final byte SB_ASN1_INTEGER = (byte)0x02;
	public static final byte SB_ASN1_BITSTRING = (byte)0x03;
	public static final byte SB_ASN1_OCTETSTRING = (byte)0x04;
	public static final byte SB_ASN1_NULL = (byte)0x05;
	public static final byte SB_ASN1_OBJECT = (byte)0x06;
	public static final byte SB_ASN1_ENUMERATED = (byte)0x0A;
	public static final byte SB_ASN1_UTF8STRING = (byte)0x0C;
	public static final byte SB_ASN1_REAL = (byte)0x09;
	public static final byte SB_ASN1_SEQUENCE = (byte)0x30;
	public static final byte SB_ASN1_SET = (byte)0x31;
	public static final byte SB_ASN1_NUMERICSTR = (byte)0x12;
	public static final byte SB_ASN1_PRINTABLESTRING = (byte)0x13;
	public static final byte SB_ASN1_TELETEXSTRING = (byte)0x14;
	/**
	 * Same value as SB_ASN1_TELETEXSTRING, so both names denote one tag.
	 */
	public static final byte SB_ASN1_T61STRING = (byte)0x14;
	public static final byte SB_ASN1_VIDEOTEXSTRING = (byte)0x15;
	public static final byte SB_ASN1_IA5STRING = (byte)0x16;
	public static final byte SB_ASN1_UTCTIME = (byte)0x17;
	public static final byte SB_ASN1_GENERALIZEDTIME = (byte)0x18;
	public static final byte SB_ASN1_GRAPHICSTRING = (byte)0x19;
	public static final byte SB_ASN1_VISIBLESTRING = (byte)0x1a;
	public static final byte SB_ASN1_GENERALSTRING = (byte)0x1b;
	public static final byte SB_ASN1_UNIVERSALSTRING = (byte)0x1c;
	public static final byte SB_ASN1_BMPSTRING = (byte)0x1e;
	

	/**
	 * Constructed context-specific tags 0xA0 to 0xA9; each paired constant clears the 0x20 bit, so
	 * SB_ASN1_A0_PRIMITIVE is 0x80 and SB_ASN1_A9_PRIMITIVE is 0x89.
	 */
	public static final byte SB_ASN1_A0 = (byte)0xa0;
	public static final byte SB_ASN1_A0_PRIMITIVE = (byte)(SB_ASN1_A0 - SB_ASN1_CONSTRAINED_FLAG);
	public static final byte SB_ASN1_A1 = (byte)0xa1;
	public static final byte SB_ASN1_A1_PRIMITIVE = (byte)(SB_ASN1_A1 - SB_ASN1_CONSTRAINED_FLAG);
	public static final byte SB_ASN1_A2 = (byte)0xa2;
	public static final byte SB_ASN1_A2_PRIMITIVE = (byte)(SB_ASN1_A2 - SB_ASN1_CONSTRAINED_FLAG);
	public static final byte SB_ASN1_A3 = (byte)0xa3;
	public static final byte SB_ASN1_A3_PRIMITIVE = (byte)(SB_ASN1_A3 - SB_ASN1_CONSTRAINED_FLAG);
	public static final byte SB_ASN1_A4 = (byte)0xa4;
	public static final byte SB_ASN1_A4_PRIMITIVE = (byte)(SB_ASN1_A4 - SB_ASN1_CONSTRAINED_FLAG);
	public static final byte SB_ASN1_A5 = (byte)0xa5;
	public static final byte SB_ASN1_A5_PRIMITIVE = (byte)(SB_ASN1_A5 - SB_ASN1_CONSTRAINED_FLAG);
	public static final byte SB_ASN1_A6 = (byte)0xa6;
	public static final byte SB_ASN1_A6_PRIMITIVE = (byte)(SB_ASN1_A6 - SB_ASN1_CONSTRAINED_FLAG);
	public static final byte SB_ASN1_A7 = (byte)0xa7;
	public static final byte SB_ASN1_A7_PRIMITIVE = (byte)(SB_ASN1_A7 - SB_ASN1_CONSTRAINED_FLAG);
	public static final byte SB_ASN1_A8 = (byte)0xa8;
	public static final byte SB_ASN1_A8_PRIMITIVE = (byte)(SB_ASN1_A8 - SB_ASN1_CONSTRAINED_FLAG);
	public static final byte SB_ASN1_A9 = (byte)0xa9;
	public static final byte SB_ASN1_A9_PRIMITIVE = (byte)(SB_ASN1_A9 - SB_ASN1_CONSTRAINED_FLAG);
	
	static final String SEndOfStream = "End of stream reached";
	static final String SMaxTreeDepthExceeded = "Max ASN.1 tree depth exceeded";
	static final String SUnsupportedOperationRead = "Unsupported operation: read";
	
	/**
	 * Public and not final, so any code in the process can change these limits; the buffer limit
	 * evaluates to 0x2000000 (33554432).
	 */
	public static int G_MaxASN1TreeDepth = 256;
	public static int G_MaxASN1BufferLength = 0x20000000 >> 4;
	
	
    /* helper functions */
    /* Asymmetrical mapping of a big-endian encoded integer buffer to ASN.1 integer type */
    public static final void asymWriteInteger(TElASN1SimpleTag Tag, byte[] Buffer)
    {
					// Precondition: Buffer has at least one byte, because its first byte is read
					// before any length check. The content follows ASN.1 signed encoding: 7F 01 is
					// copied as is, while 80 01 is stored as 00 80 01 so it does not read as
					// negative. The release runs in finally, so it comes after setContent and also
					// runs when a step throws.
					byte[] Content = new byte[0];
            try 
            {
		if ( (int)((int)Buffer[(int)(int)0] & (int)0xFF) < (int)0x80 )
		{
			{ byte[][] a0 = new byte[][]{ Content }; SBUtils.setLength(a0, (int)((Buffer != null) ? ((int)Buffer.length) : ((int)0))); Content = a0[0]; }
			SBUtils.sbMove(Buffer, (int)0, Content, (int)0, (int)((Buffer != null) ? ((int)Buffer.length) : ((int)0)));
		}
		else
		{
			// high bit set: prepend a zero byte so the value stays positive
			{ byte[][] a0 = new byte[][]{ Content }; SBUtils.setLength(a0, (int)(((Buffer != null) ? ((int)Buffer.length) : ((int)0)) + 1)); Content = a0[0]; }
			Content[(int)(int)0] = (byte)0;
			SBUtils.sbMove(Buffer, (int)0, Content, (int)1, (int)((Buffer != null) ? ((int)Buffer.length) : ((int)0)));
		}
		Tag.setTagId((byte)SB_ASN1_INTEGER);
		Tag.setContent(Content);
            }
            finally
            {
                { byte[][] a0 = new byte[][]{ Content }; SBUtils.releaseArray(a0); Content = a0[0]; }
            }
		
    }

    /* Function reads an ASN.1 integer tag contents and returns them as Integer */
    public static final int asn1ReadInteger(TElASN1SimpleTag Tag)
    {
					// Builds the value from the last content byte backwards, least significant
					// first, each next byte shifted 8 bits further; null or empty content yields
					// 0. Content 01 00 traces to 0x00 plus 0x01 shifted by 8, so 256. No sign
					// extension is applied, so the single byte FF reads as 255.
					int resultasn1ReadInteger = 0;
					byte[] Cnt = null;
					Cnt = Tag.getContent();
					int i = (int)0;
					int j = (int)0;
					resultasn1ReadInteger = (int)0;
            try 
            {
		if(Cnt != null)
		{
			i = Cnt.length;
		}
		else
		{
			i = 0;
		}
		j = 0;
		resultasn1ReadInteger = 0;
		while ( (i > 0) && (j < 5) )
		{
			resultasn1ReadInteger |= (int)(((((int)Cnt[(int)(i - 1)] & (int)0xFF) & (int)0xff) << (int)(j << (int)3)));
			i--;
			j++;
		}
            }
			finally
			{
				{ byte[][] a0 = new byte[][]{ Cnt }; SBUtils.releaseArray(a0); Cnt = a0[0]; }
            }
			
		return resultasn1ReadInteger;
    }

    /* Function reads an ASN.1 64-bit integer tag contents and returns them as Int64 */
    public static final long asn1ReadInteger64(TElASN1SimpleTag Tag)
    {
					// Same backward accumulation as asn1ReadInteger but into a long, stopping
					// after eight bytes, so longer content keeps only its last eight; content 00
					// FF FF FF FF reads as 4294967295.
					long resultasn1ReadInteger64 = 0;
					int i = (int)0;
					int j = (int)0;
					byte[] Cnt = null;
					Cnt = Tag.getContent();
            try 
            {
				if(Cnt != null)
				{
					i = Cnt.length;
				}
				else
				{
					i = 0;
				}
				j = 0;
				resultasn1ReadInteger64 = 0L;
				while ( (i > 0) && (j < 8) )
				{
					// The byte is widened to long before the shift; on an int, shifts of 32 bits
					// or more would wrap around.
					resultasn1ReadInteger64 |= ((long)(((int)Cnt[(int)(i - 1)] & (int)0xFF) & (int)0xff)) << (int)(j << (int)3);
					i--;
					j++;
				}
            }
			finally
			{
				{ byte[][] a0 = new byte[][]{ Cnt }; SBUtils.releaseArray(a0); Cnt = a0[0]; }
			}
			
			return resultasn1ReadInteger64;
    }

    /**
     * Parses Data as a list of tags and returns the content of its single element, with that
     * element's tag ID in TagID[0]. If parsing fails, the count is not exactly one, or the element
     * is constructed, the result is an empty array and TagID[0] stays 0.
     */
    public static final byte[] asn1ReadSimpleValue(byte[] Data, int[] TagID)
    {
					byte[] resultasn1ReadSimpleValue = new byte[0];
					TElASN1ConstrainedTag Tag = null;
					TagID[(int)0] = (int)0;
					resultasn1ReadSimpleValue = SBUtils.emptyArray();
			Tag = TElASN1ConstrainedTag.createInstance();
            try 
            {
				if ( (Tag.loadFromBuffer(Data)) && (Tag.getCount() == 1) && (!Tag.getField((int)0).getIsConstrained()) )
				{
					resultasn1ReadSimpleValue = ((TElASN1SimpleTag)Tag.getField((int)0)).getContent();
					// Masking with 0xFF makes IDs such as 0xA0 come back as 160 instead of a
					// negative int.
					TagID[(int)0] = (int)((int)((int)Tag.getField((int)0).getTagId() & (int)0xFF));
				}
            }
			finally
			{
				{ Object[] a0 = new Object[]{ Tag }; SBUtils.freeAndNil(a0); Tag = (TElASN1ConstrainedTag)a0[0]; }
			}
		return resultasn1ReadSimpleValue;
    }

    /**
     * Only content of exactly one byte equal to 0xFF yields true; empty or longer content, or any
     * other byte including nonzero values such as 01, yields false.
     */
    public static final boolean asn1ReadBoolean(TElASN1SimpleTag Tag)
    {
					boolean resultasn1ReadBoolean = false;
					byte[] Cnt = null;
					Cnt = Tag.getContent();
            try 
            {
		// The && short-circuits, so Cnt[0] is read only once the length is known to be 1.
		if ( (((Cnt != null)?((int)Cnt.length):((int)0)) == 1) && ( (int)((int)Cnt[(int)(int)0] & (int)0xFF) == (int)0xFF ) )
		{
			resultasn1ReadBoolean = true;
		}
		else
		{
			resultasn1ReadBoolean = false;
		}
            }
			finally
			{
				{ byte[][] a0 = new byte[][]{ Cnt }; SBUtils.releaseArray(a0); Cnt = a0[0]; }
			}
			
			return resultasn1ReadBoolean;
    }

    /**
     * Decodes Data according to the string tag type TagId. Types without their own case fall to
     * the default branch, which decodes like the listed single-byte types.
     */
    public static final String asn1ReadString(byte[] Data, int TagId)
    {
					String resultasn1ReadString = "";
			byte[] Buf = null;
			resultasn1ReadString = "";
			Buf = SBUtils.emptyArray();
			switch (TagId)
			{
			case SB_ASN1_UTF8STRING:
				resultasn1ReadString = SBUtils.getStringUTF8(Data, (int)0,  (int)((Data != null) ? ((int)Data.length) : ((int)0)));
				break;
			case SB_ASN1_NUMERICSTR:
			case SB_ASN1_PRINTABLESTRING:
			case SB_ASN1_IA5STRING:
			case SB_ASN1_VISIBLESTRING:
				resultasn1ReadString = SBUtils.stringOfBytes(Data);
				break;
			case SB_ASN1_UNIVERSALSTRING:
				Buf = Data;
				// without a little-endian BOM the data is treated as big-endian and swapped
				if ( (((Buf != null)?((int)Buf.length):((int)0)) < (int)0x04) || (((int)Buf[(int)(int)0] & (int)0xFF) != (int)0xFF) || (((int)Buf[(int)1] & (int)0xFF) != (int)0xFE) || (((int)Buf[(int)2] & (int)0xFF) != (int)0x00) || (((int)Buf[(int)3] & (int)0xFF) != (int)0x00) )
				{
					{ byte[][] a0 = new byte[][]{ Buf }; SBUtils.swapBigEndianDWords(a0); Buf = a0[0]; }
				}
				// After the optional swap the bytes are decoded as UTF-32LE; a BOM that was
				// present decodes to U+FEFF and is dropped below.
				resultasn1ReadString = SBUtils.getStringUTF32LE(Buf, 0,  (int)((Buf != null) ? ((int)Buf.length) : ((int)0)));
				if ( (((resultasn1ReadString == null)?((int)0):((int)resultasn1ReadString.length())) > (int)0) && ( (char)resultasn1ReadString.charAt(( (int) 0))  == (char)0xFEFF) )
				{
					// Removes the leading U+FEFF found by the check above.
					resultasn1ReadString = SBStrUtils.stringRemove(resultasn1ReadString, 1, (int)1);
				}
				break;
			// A leading FE FF selects big-endian and FF FE little-endian, and those two mark bytes
			// are skipped; without either mark the whole buffer is read as UTF-16BE, the ASN.1
			// byte order for BMPString.
			case SB_ASN1_BMPSTRING:
				Buf = Data;
				if ( (((Buf != null)?((int)Buf.length):((int)0)) >= (int)2) && (((int)Buf[(int)(int)0] & (int)0xFF) == (int)0xFE) && (((int)Buf[(int)1] & (int)0xFF) == (int)0xFF) )
				{
					resultasn1ReadString = SBUtils.getStringUTF16BE(Buf, 2, (int)(((Buf != null) ? ((int)Buf.length) : ((int)0)) - 2));
				}
				else if ( (((Buf != null)?((int)Buf.length):((int)0)) >= (int)2) && (((int)Buf[(int)(int)0] & (int)0xFF) == (int)0xFF) && (((int)Buf[(int)1] & (int)0xFF) == (int)0xFE) )
				{
					resultasn1ReadString = SBUtils.getStringUTF16LE(Buf, 2, (int)(((Buf != null) ? ((int)Buf.length) : ((int)0)) - 2));
				}
				else
				{
					resultasn1ReadString = SBUtils.getStringUTF16BE(Buf, 0, ((Buf != null)?((int)Buf.length):((int)0)));
				}
				break;
			default:
				resultasn1ReadString = SBUtils.stringOfBytes(Data);
			}
		return resultasn1ReadString;
    }

    /**
     * Writes a BOOLEAN tag with one content byte: 00 for false and FF for true, the only form
     * asn1ReadBoolean reads as true.
     */
    public static final void asn1WriteBoolean(TElASN1SimpleTag Tag, boolean Value)
    {
					byte[] Tmp = null;
		Tag.setTagId((byte)SB_ASN1_BOOLEAN);
		if ( Value == false )
		{
			Tmp = SBUtils.getByteArrayFromByte((byte)0);
		}
		else
		{
			Tmp = SBUtils.getByteArrayFromByte((byte)(byte)0xFF);
		}
		Tag.setContent(Tmp);
		{ byte[][] a0 = new byte[][]{ Tmp }; SBUtils.releaseArray(a0); Tmp = a0[0]; }
    }

    /**
     * Encodes Value as minimal INTEGER content, treating it as unsigned: zero becomes the single
     * byte 00, and a value with the top bit set gets a fifth buffer byte holding a leading zero.
     */
    public static final void asn1WriteInteger(TElASN1SimpleTag Tag, int Value)
    {
					byte[] Val = new byte[0];
					byte[] Tmp = null;
					int ResultBufSize = (int)0;
					int ResultBufStart = (int)0;
					int i = (int)0;
		Tag.setTagId((byte)SB_ASN1_INTEGER);
		if ( Value == (int)0 )
		{
			{ byte[][] a0 = new byte[][]{ Val }; SBUtils.setLength(a0, (int)1); Val = a0[0]; }
			Val[(int)(int)0] = (byte)0;
		}
		else
		{
			ResultBufSize = 4;
			ResultBufStart = 0;
			// unsigned comparison: values with the sign bit set get a leading zero byte
			if ( (int)(Value ^ Integer.MIN_VALUE) > (int)(0x7FFFFFFF ^ Integer.MIN_VALUE) )
			{
				ResultBufSize++;
				ResultBufStart++;
			}
			{ byte[][] a0 = new byte[][]{ Val }; SBUtils.setLength(a0, ResultBufSize); Val = a0[0]; }
			if ( ResultBufStart == (int)1 )
			{
				Val[(int)(int)0] = (byte)0;
			}
			{ byte[][] a0 = new byte[][]{ Val }; SBUtils.getBytes32(Value, a0, ResultBufStart); Val = a0[0]; }
			// Skips leading zero bytes, then steps back one if the first remaining byte has its
			// high bit set, so a zero stays in front of it. If Val holds 00 00 00 80, i stops at
			// 3, steps back to 2, and 00 80 is kept. For -1, i steps back to 0, below
			// ResultBufStart, so the five-byte buffer is kept whole.
			i = ResultBufStart;
			while ( ((int)(ResultBufSize - i) > (int)0) && ( (int)((int)Val[(int)(int)i] & (int)0xFF) == (int)0) )
			{
				i++;
			}
			if ( (int)((int)Val[(int)(int)i] & (int)0xFF) >= (int)0x80 )
			{
				i--;
			}
			// Trims only when leading bytes were skipped; the clone copies from index i to the end
			// of the buffer.
			if ( ResultBufStart < i )
			{
				Tmp = Val;
				Val = SBUtils.cloneArray(Tmp, i, (int)(ResultBufSize - i));
			    { byte[][] a0 = new byte[][]{ Tmp }; SBUtils.releaseArray(a0); Tmp = a0[0]; }
			}
		}
		Tag.setContent(Val);
		{ byte[][] a0 = new byte[][]{ Val }; SBUtils.releaseArray(a0); Val = a0[0]; }
    }

    /**
     * Same trimming scheme as asn1WriteInteger over eight bytes. The extra leading zero is added
     * when bits 56 to 63 of Value, read as an unsigned byte, are 128 or more, so negative longs
     * are also written as unsigned.
     */
    public static final void asn1WriteInteger64(TElASN1SimpleTag Tag, long Value) throws EObnoRixError
    {
					byte[] Val = new byte[0];
					byte[] Tmp = null;
					int ResultBufSize = (int)0;
					int ResultBufStart = (int)0;
					int i = (int)0;
		Tag.setTagId((byte)SB_ASN1_INTEGER);
		if ( Value == 0L )
		{
			{ byte[][] a0 = new byte[][]{ Val }; SBUtils.setLength(a0, (int)1); Val = a0[0]; }
			Val[(int)(int)0] = (byte)0;
		}
		else
		{
			ResultBufSize = 8;
			ResultBufStart = 0;
			if ( (long)(long)((Value >> 56) & (long)0xFF) >= 128L )
			{
				ResultBufSize++;
				ResultBufStart++;
			}
			{ byte[][] a0 = new byte[][]{ Val }; SBUtils.setLength(a0, ResultBufSize); Val = a0[0]; }
			if ( ResultBufStart == (int)1 )
			{
				Val[(int)(int)0] = (byte)0;
			}
			{ byte[][] a0 = new byte[][]{ Val }; SBUtils.getBytes64(Value, a0, ResultBufStart); Val = a0[0]; }
			i = ResultBufStart;
			while ( ((int)(ResultBufSize - i) > (int)0) && ( (int)((int)Val[(int)(int)i] & (int)0xFF) == (int)0) )
			{
				i++;
			}
			if ( (int)((int)Val[(int)(int)i] & (int)0xFF) >= (int)0x80 )
			{
				i--;
			}
			if ( ResultBufStart < i )
			{
				Tmp = Val;
				Val = SBUtils.cloneArray(Tmp, i, (int)(ResultBufSize - i));
			    { byte[][] a0 = new byte[][]{ Tmp }; SBUtils.releaseArray(a0); Tmp = a0[0]; }
			}
		}
		Tag.setContent(Val);
		{ byte[][] a0 = new byte[][]{ Val }; SBUtils.releaseArray(a0); Val = a0[0]; }
    }

    /**
     * Builds an identifier byte followed by a DER length. Lengths up to 0x7F take one byte; larger
     * ones take a count byte 0x80 plus n, followed by n big-endian bytes. Only the low byte of Tag
     * is written.
     */
    public static final byte[] asn1WriteTagAndLength(int Tag, long Len)
    {
					byte[] resultasn1WriteTagAndLength = new byte[0];
					int i = (int)0;
					int HLen = (int)0;
					long OrigLen = 0;
		OrigLen = Len;
		// HLen starts at 1 and gains one per significant byte of Len; for Len = 300 (0x012C) it
		// becomes 3, giving the four bytes tag, 82, 01, 2C.
		if(Len > (int)0x7F)
		{
			HLen = 1;
			while ( OrigLen > 0 )
			{
				OrigLen >>= (int)8;
				HLen++;
			}
		}
		else
		{
			HLen = 1;
		}
		{ byte[][] a0 = new byte[][]{ resultasn1WriteTagAndLength }; SBUtils.setLength(a0, (int)(HLen + 1)); resultasn1WriteTagAndLength = a0[0]; }
		resultasn1WriteTagAndLength[(int)(int)0] = (byte)((int)Tag & (int)0xFF);
		if ( HLen != 1 )
		{
			// long form: number of length bytes, followed by the big-endian length
			resultasn1WriteTagAndLength[(int)1] = (byte)(((int)(HLen + (int)0x80 - 1) & (int)0xFF));
			i = 2;
			// Fills bytes 2 through HLen, with the shift dropping by 8 each step, so the most
			// significant byte comes first.
			while ( (int)(HLen - i) >= (int)0 )
			{
				resultasn1WriteTagAndLength[(int)(int)i] = (byte)((int)(int)(Len >> (int)((HLen - i) * (int)8)) & (int)0xFF);
				i++;
			}
		}
		else
		{
			resultasn1WriteTagAndLength[(int)1] = (byte)((int)Len & (int)0xFF);
		}
		return resultasn1WriteTagAndLength;
    }

    /* TagID is an extended SB_ASN1_* tag ID (negative for context-dependent tags)*/
    public static final byte[] formatAttributeValue(int TagID, byte[] Value)
    {
					// Wraps Value as the content of one tag whose ID is the low byte of TagID and
					// returns that tag's saved bytes. For a negative TagID the mask keeps the low
					// byte, so -96 becomes 0xA0.
					byte[] resultformatAttributeValue = new byte[0];
					TElASN1SimpleTag CTag = null;
					int sz = (int)0;
		CTag = TElASN1SimpleTag.createInstance();
            try 
            {
			CTag.setTagId((byte)((int)TagID & (int)0xFF));
			CTag.setContent(Value);
			// The sz out-value from the sizing call sizes the buffer, and the final setLength cuts
			// it to the count the second call reports.
			sz = 0;
			{ byte[][] a0 = new byte[][]{ resultformatAttributeValue }; SBUtils.setLength(a0, (int)0); resultformatAttributeValue = a0[0]; }
			// first call only reports the required size
			{ byte[][] a0 = new byte[][]{ resultformatAttributeValue }; int[] a1 = new int[]{ sz }; CTag.saveToBuffer(a0, a1); resultformatAttributeValue = a0[0]; sz = a1[0]; }
			{ byte[][] a0 = new byte[][]{ resultformatAttributeValue }; SBUtils.setLength(a0, (int)sz); resultformatAttributeValue = a0[0]; }
			{ byte[][] a0 = new byte[][]{ resultformatAttributeValue }; int[] a1 = new int[]{ sz }; CTag.saveToBuffer(a0, a1); resultformatAttributeValue = a0[0]; sz = a1[0]; }
			{ byte[][] a0 = new byte[][]{ resultformatAttributeValue }; SBUtils.setLength(a0, (int)sz); resultformatAttributeValue = a0[0]; }
            }
			finally
			{
				{ Object[] a0 = new Object[]{ CTag }; SBUtils.freeAndNil(a0); CTag = (TElASN1SimpleTag)a0[0]; }
            }
			
			return resultformatAttributeValue;
    }

    /**
     * Parses Value and returns what its first element saves with setWriteHeader(false), with that
     * element's tag ID in TagID[0]; any later elements are ignored. If Value does not parse or
     * yields no element, a copy of Value is returned and TagID[0] is 0.
     */
    public static final byte[] unformatAttributeValue(byte[] Value, int[] TagID)
    {
					byte[] resultunformatAttributeValue = new byte[0];
					TElASN1ConstrainedTag Tag = null;
					int sz = (int)0;
					TagID[(int)0] = (int)0;
			Tag = TElASN1ConstrainedTag.createInstance();
            try 
            {
				if ( !Tag.loadFromBuffer(Value) )
				{
					resultunformatAttributeValue = SBUtils.cloneArray(Value);
					TagID[(int)0] = (int)0;
				}
				else
				{
					if ( Tag.getCount() <= (int)0 )
					{
						resultunformatAttributeValue = SBUtils.cloneArray(Value);
						TagID[(int)0] = (int)0;
					}
					else
					{
						sz = 0;
						// The flag is set before both save calls, so the sizing call and the
						// writing call use the same setting.
						Tag.getField((int)0).setWriteHeader(false);
						{ byte[][] a0 = new byte[][]{ resultunformatAttributeValue }; SBUtils.setLength(a0, (int)0); resultunformatAttributeValue = a0[0]; }
						// first call only reports the required size
						{ byte[][] a0 = new byte[][]{ resultunformatAttributeValue }; int[] a1 = new int[]{ sz }; Tag.getField((int)0).saveToBuffer(a0, a1); resultunformatAttributeValue = a0[0]; sz = a1[0]; }
						{ byte[][] a0 = new byte[][]{ resultunformatAttributeValue }; SBUtils.setLength(a0, (int)sz); resultunformatAttributeValue = a0[0]; }
						{ byte[][] a0 = new byte[][]{ resultunformatAttributeValue }; int[] a1 = new int[]{ sz }; Tag.getField((int)0).saveToBuffer(a0, a1); resultunformatAttributeValue = a0[0]; sz = a1[0]; }
						{ byte[][] a0 = new byte[][]{ resultunformatAttributeValue }; SBUtils.setLength(a0, (int)sz); resultunformatAttributeValue = a0[0]; }
						// Masked with 0xFF so high tag IDs come back as non-negative ints.
						TagID[(int)0] = (int)((int)((int)Tag.getField((int)0).getTagId() & (int)0xFF));
					}
				}
            }
			finally
			{
				{ Object[] a0 = new Object[]{ Tag }; SBUtils.freeAndNil(a0); Tag = (TElASN1ConstrainedTag)a0[0]; }
            }
			return resultunformatAttributeValue;
    }


}
