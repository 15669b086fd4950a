package ObnoRix.Base;

import java.util.Date;

import org.freepascal.rtl.system;

/*
 * The SBASN1 unit contains high-level functions used to encode ASN.1 types
 * and low-level functions for writing ASN.1 tags.
 */
public final class SBASN1 {
	
	static final String SMaxDepthExceeded = "Maximal ASN.1 tag depth exceeded";
	/**
	 * asn1A0 to asn1A8 are tag numbers meant to be used with asn1tSpecific for context-specific
	 * tags.
	 */
	public  static /*public const */ final byte
		asn1Boolean         = 0x01,
		asn1Integer         = 0x02,
		asn1BitStr          = 0x03,
		asn1OctetStr        = 0x04,
		asn1NULL            = 0x05,
		asn1Object          = 0x06,
		asn1Real            = 0x09,
		asn1Enumerated      = 0x0A,
		asn1UTF8String		= 0x0C,
		asn1Sequence        = 0x10,
		asn1Set             = 0x11,
		asn1NumericStr      = 0x12,
		asn1PrintableStr    = 0x13,
		asn1TeletexStr      = 0x14,
		asn1T61String       = 0x14,
		asn1IA5String       = 0x16,
		asn1UTCTime         = 0x17,
		asn1GeneralizedTime = 0x18,
		asn1GeneralStr      = 0x1B,
		asn1VisibleStr      = 0x1A,
		asn1A0              = 0x00,
		asn1A1              = 0x01,
		asn1A2              = 0x02,
		asn1A3              = 0x03,
		asn1A4              = 0x04,
		asn1A5              = 0x05,
		asn1A6              = 0x06,
		asn1A7              = 0x07,
		asn1A8              = 0x08;
	
	static final byte
		asn1MaxTagSize      = 100;
	
	/**
	 * These class values are shifted into bits 7-6 of the identifier octet.
	 */
	public static final byte
		asn1tUniversal      = 0,
		asn1tApplication    = 1,
		asn1tSpecific       = 2,
		asn1tPrivate        = 3,
		asn1tEOC            = 4;
	
	public static int SB_MAX_ASN1_DEPTH = 1000;

	/*
	 * Determines whether tag values written to stream should be reverted by this
	 * unit.
	 */
	public static boolean asn1RevertTagBytes = true;

	/*
	 * Determines whether integer values read from stream should be reverted
	 * by this unit.
	 */
	public static boolean asn1RevertReadInts = true;

	
	static short asn1CloseConstrainedSignature = 0;

	/**
	 * Must be set before any asn1Add* or asn1CloseConstrained call, since every write goes through
	 * it.
	 */
	public static asn1tWriteFunc asn1WriteFunc = null;

	
	/* The list of the type equivalence. */
	static ArrayList EquList = new ArrayList();

	/*
	 * The procedure adds new equivalent types to the list.
	 * 
	 * Tag1 is a primary tag type, it must be descripted fully by parameters
	 * TagType1, Tag1, TagSize1. The type Tag2 will be considered to be
	 * equivalent to the type Tag1 after the procedure call. The type Tag2 is
	 * described completely by parameters TagType2, Tag2, TagSize2.
	 * 
	 * For example, to define that a type of bit string is equivalent to octet
	 * string, use the following call code:
	 * 
	 * asn1AddTypeEqu(asn1tUniversal, { #03 }, 1, asn1tUniversal, { #04 }, 1);
	 * 
	 * Below is a list of primary tags: asn1Sequence = 16; asn1Set = 17;
	 * 
	 * This procedure is useful for convenient parsing of variable parameters
	 * (bit strings or octet strings).
	 */
	public static final void asn1AddTypeEqu(
		short TagType1, 
		byte[] Tag1, 
		int TagSize1, 
		short TagType2,
		byte[] Tag2, 
		int TagSize2)
	{
		// Entries are only ever appended, never removed or deduplicated, and isUniType tries them
		// in insertion order.
		TTypeEqu Equ = new TTypeEqu(TagType1, Tag1, TagSize1, TagType2, Tag2, TagSize2);
		EquList.add_2(Equ);
	}

	
	/*
	 * The procedure adds new equivalent types to the list.
	 * 
	 * Tag1 is a primary tag type, it must be described fully by parameters
	 * TagType1, Tag1, TagSize1. The type Tag2 will be considered to be
	 * equivalent to the type Tag1 after the procedure call. The type Tag2 is
	 * a one-byte universal tag.
	 * 
	 * For example, to define that a type of bit string is equivalent to octet
	 * string, use the code:
	 * 
	 * asn1AddTypeEqu(asn1tUniversal, { #03 }, 1, asn1tUniversal, { #04 }, 1);
	 * 
	 * Below is a list of primary tags: asn1Sequence = 16; asn1Set = 17;
	 * 
	 * The procedure is useful for convenient parsing of variable parameters
	 * (bit strings or octet strings).
	 */
	public static final void asn1AddTypeEqu(short TagType1, byte[] Tag1, int TagSize1, byte Tag2) {
		asn1AddTypeEqu(TagType1, Tag1, TagSize1, asn1tUniversal, SBUtils.getBytes8((byte)(Tag2 & 0xFF)), 1);
	}

	
	static final boolean compareTypes(
		short TagType1, 
		byte[] Tag1, 
		int TagSize1, 
		short TagType2,
		byte[] Tag2, 
		int TagSize2)
	{
		boolean result = false;

		// Tags are equal only if the class and byte count match and every byte of the tag number
		// matches.
		if (TagType2 != TagType1 || TagSize2 != TagSize1) {
			return result;
		}
		for (int i = 1; i <= TagSize1; i++) {
			int a = ((short) (Tag2[i - 1] & 0xFF)) & 0xFFFF;
			int b = ((short) (Tag1[i - 1] & 0xFF)) & 0xFFFF;
			if (a != b) {
				return result;
			}
		}
		result = true;
		return result;
	}

	
	/*
	 * The function checks whether the type Tag is universal and its value
	 * corresponds to the type Uni - returns True, otherwise, returns False..
	 * 
	 * Call example: isUniType(TagType, Tag, TagSize, asn1Integer);
	 */
	static final boolean isUniType(short TagType, byte[] Tag, int TagSize, byte Uni) {
		boolean result = false;
		
		short Uni_ = (short)(Uni&0xFF); 
				
		short tType = TagType;
		byte[] t = Tag;
		int tSize = TagSize;

		// Each time an entry matches, the tag is replaced by its equivalent and the scan restarts
		// from the first entry, so chains of equivalences are followed. Entries that lead back to
		// an earlier tag would make this loop never end.
		for (int i = 1; EquList.getCount() >= i; i++) {
			TTypeEqu e = (TTypeEqu) EquList.getItem(i - 1);
			if (SBASN1.compareTypes(tType, t, tSize, e.TagType1, e.Tag1, e.TagSize1)) {
				tType = e.TagType2;
				t = e.Tag2;
				tSize = e.TagSize2;
				i = 0;
			}
		}
		
		// tSize is tested before t[0] is read, so multi-byte tags never compare against Uni.
		result = ((tType == SBASN1.asn1tUniversal) && (tSize == 1) && (Uni_  == ((short)(t[0]&0xFF))));
		return result;
	}

	
	/*
	 * The function returns the number of bits containing in an integer.
	 */
	static final int noOfBits(int Bits) {
		int result = 0;

		// Counts bits up to the highest set bit: 5 gives 3, and 0 or any negative value gives 0.
		while (Bits > 0) {
			Bits = Bits >>> 1;
			result++;
		}
		return result;
	}

	/*
	 * Writes the first Size bytes of Data to the stream in reverse order.
	 */
	static final void writeRevertBytes(byte[] Stream, byte[] Data, int Size) {
		// Writes Data[Size-1] first and Data[0] last, turning a little-endian buffer into
		// big-endian output.
		for (; Size > 0; Size--) {
			SBASN1.asn1WriteFunc.invoke(Stream, Data, 1, Size - 1);
		}
	}

	
	/*
	 * Writes Data as groups of 7 bits, each group in its own byte with the
	 * high bit set on all bytes except the last one. With PackedBytes set,
	 * leading zero bytes are skipped.
	 */
	static final void writeRepackedBits(
		byte[] Stream, 
		byte[] Data, 
		int Size, 
		boolean Revert, 
		boolean PackedBytes)
	{
		// Tag numbers of 30 and above, and multi-byte tag numbers, are written here as base-128
		// groups. The high bit of each byte marks that another byte follows. Data is read from the
		// front, or from the back when Revert is set.
		int
			lRest = 0,
			lBits = 0,
			pData = 0,
			lBytes = 0,
			lFirst = 0,
			lData = -1;

		if (!Revert) {
			pData = 0;
		} else {
			pData = Size - 1;
		}
		
		if (PackedBytes) {
			// With PackedBytes, leading zero bytes are dropped, but one byte always remains, so
			// pData always points at a readable byte.
			while ((Size > 1) && (((short) (Data[pData]&0xFF)) == 0)) {
				Size--;
				if (!Revert) {
					pData++;
				} else {
					pData--;
				}
			}
		}

		// lBits counts the significant bits from the highest set bit down, and lBytes is the
		// number of 7-bit groups needed to hold them. For example, 0xC8 gives lRest 8, lBits 8 and
		// lBytes 2.
		lRest = SBASN1.noOfBits(((short)(Data[pData]&0xFF)));
		lBits = (lRest + ((Size - 1) * 8));
		lBytes = ((lBits + 6) / 7); // number of bytes for writing Data
		// represent trailing bits count
		if (lRest == 0) {
			lRest += 7;
		}
		// prepare an empty header
		lData = (lBytes > 1) ? 0x80 : 0;
		
		// detect trailing bits count in a first byte
		lFirst = (byte) (lBits % 7);

		// Does the first byte contain valid bits
		if (lFirst > 0) {
			// left bits in the byte are empty
			if (lRest >= lFirst) {
				lData |=  (byte) (((255 << lFirst) ^ 0xFF) & ((short) (((short) (Data[pData]&0xFF)) & 0xFF) >>> (lRest - lFirst))); 
				lRest -= lFirst;
			} else {
				// one byte extreme
				lData |= (((short) (((short) Data[pData]&0xFF))&0xFF) & (short) ((255 << lRest) ^ 0xFF)) << (lFirst - lRest);
				if (!Revert) {
					pData++;
				} else {
					pData--;
				}
				lRest += (8 - lFirst);
				lData |= (byte) ((short) ((short) ((short)(Data[pData]) & 0xFF) >>> (short) lRest));
			}
			SBASN1.asn1WriteFunc.invoke(Stream, SBUtils.getByteArrayFromDWordLE(lData), 1, 0);
			lBytes--;
		}

		if (lRest == 0) {
			lRest += 7;
		}

		// Every group but the last gets 0x80. When a group spans two input bytes, the pointer
		// moves on to the next byte and lRest tracks the bits still unread in it.
		while (lBytes > 0) {
			if (lBytes <= 1) {
				lData = 0;
			} else {
				lData = 0x80;
			}
			if (lRest > 7) {
				lData = lData | (byte) (((short) ((short) (Data[pData]&0xFF) & 0xFE) & 0xFF) >>> (short) 1);
				lRest -= 7;
			} else {
				lData = lData | (byte) (((short) ((short) (Data[pData]&0xFF) & 0xFF & ((255 << lRest) ^ 0xFF)) & (short) 0xFF) << (short) (7 - lRest));
				if (lBytes > 1) {
					if (!Revert) {
						pData++;
					} else {
						pData--;
					}
					lData = lData | (byte) (((short) (Data[pData]&0xFF)) >>> (short) (lRest + 1));
				}
				lRest++;
			}
			SBASN1.asn1WriteFunc.invoke(Stream, SBUtils.getByteArrayFromDWordLE(lData), 1, 0);
			lBytes--;
		}
	}

	/*
	 * Adds a tag to the stream. A constrained tag with a size that is not
	 * positive gets an undefined length and must be terminated by an End Of
	 * Content (EOC) marker.
	 */
	public static final boolean asn1AddTag(
		byte[]
		Stream, 
		short TagType, 
		boolean TagConstrained,
		byte[] Tag, 
		int TagSize, 
		int Size, 
		byte[] Data, 
		boolean Revert,
		int BitRest
	) throws EElASN1Error {
		boolean result = false;
		short lTag = (short) 0;
		short lLen = (short) 0;
		int LTemp = 0;
		int pData = 0;
		int pSize = 0;
		short Prev = (short)0;

		if (TagSize >= 1) {
			// Identifier octet: class in bits 7-6 and the constructed flag in bit 5. For example,
			// universal constructed SEQUENCE gives 0x30 and context-specific constructed [0] gives
			// 0xA0.
			lTag = (short) ((((TagConstrained ? 1 : 0) << 5) | (TagType << 6)) & 0xFF);

			
			if ((TagSize == 1) && ((Tag[0]&0xFF) < 30)) {
				lTag = (short) (((lTag | ((Tag[0]&0xFF)&0xFF)) & 0xFF));
				LTemp = lTag;
				SBASN1.asn1WriteFunc.invoke(Stream, SBUtils.getByteArrayFromDWordLE(LTemp), 1, 0);
			} else {
				// A multi-byte tag whose first byte is 0 returns false before anything is written
				// to the stream.
				if ((Tag[0]&0xFF) != 0) {
					lTag = (short) ((lTag | 0x1F) & 0xFF);
					LTemp = lTag;
					SBASN1.asn1WriteFunc.invoke(Stream, SBUtils.getByteArrayFromDWordLE(LTemp), 1, 0);
					SBASN1.writeRepackedBits(Stream, Tag, TagSize, SBASN1.asn1RevertTagBytes, true);
				} else {
					return result;
				}
			}

			pSize = Size;

			if (Size > 0) {
				if (!TagConstrained) {
					if (!Revert) {
						pData = 0;
					} else {
						pData = Size - 1;
					}

					
					// A BIT STRING's length includes one extra octet for the unused-bits count,
					// which is written just before the data.
					if (SBASN1.isUniType(TagType, Tag, TagSize, (byte) SBASN1.asn1BitStr)) {
						pSize++;
					}

					
					// Redundant leading 0x00 bytes before a byte whose sign bit is clear, and 0xFF
					// bytes before one whose sign bit is set, are dropped until one byte is left.
					// For example, 00 00 00 05 is cut to 05 with pSize 1. With Revert set, the
					// most significant byte is at the end of Data, so the walk runs backwards.
					if (SBASN1.isUniType(TagType, Tag, TagSize, (byte) SBASN1.asn1Integer)) {
						while ((pSize * 1) > 1) {
							if (!Revert) {
								Prev = (short)((Data[pData + 1]&0xFF)&0xFF);
							} else {
								Prev = (short)((Data[pData - 1]&0xFF)&0xFF);
							}
							if ((((Data[pData]&0xFF)&0xFF) == 0) && (((((short)Prev)&0xFF)&0x80&0xFF) == 0) || (((Data[pData]&0xFF)&0xFF) == 0xFF) && (((((short)Prev)&0xFF)&0x80&0xFF) == 0x80)) {
								pSize--;
								if (!Revert) {
									pData++;
								} else {
									pData--;
								}
							} else {
								break;
							}
						}
					}
				}
			}

			
			if (pSize > 0) {
				if (pSize > 0x7F) {
					// Long form: 0x80 plus the number of length bytes, then the length big-endian.
					// For example, 300 needs 9 bits, (9 + 7) >>> 3 = 2, so the output is 82 01 2C.
					lLen = (short) ((SBASN1.noOfBits(pSize) + 7 >>> 3) + 0x80);
					if (lLen == 0xFF) {
						throw new EElASN1Error("Data size too large");
					} else {
						LTemp = (short) lLen;
						SBASN1.asn1WriteFunc.invoke(Stream, SBUtils.getByteArrayFromDWordLE(LTemp), 1, 0);
						SBASN1.writeRevertBytes(Stream, SBUtils.getByteArrayFromDWordLE(pSize), ((short) lLen & ((short) 0x7F) & 0xFFFF));
					}
				} else {
					lLen = (short) ((pSize) & 0xFF);
					LTemp = (short) lLen;
					SBASN1.asn1WriteFunc.invoke(Stream, SBUtils.getByteArrayFromDWordLE(LTemp), 1, 0);
				}
			} else {
				// A primitive with no content gets length 0. A constructed tag gets 0x80, the
				// undefined length, and must later be closed by asn1CloseConstrained.
				if (!TagConstrained) {
					lLen = 0;
				} else {
					lLen = (short) 0x80;
				}
				LTemp = (short) lLen;
				SBASN1.asn1WriteFunc.invoke(Stream, SBUtils.getByteArrayFromDWordLE(LTemp), 1, 0);
			}
			
			// Content is written only for primitives. The contents of a constructed tag come from
			// later calls.
			if ((Size > 0) && (!TagConstrained)) {
				if (SBASN1.isUniType(TagType, Tag, TagSize, (byte) SBASN1.asn1BitStr)) {
					// bit string written with first byte containing bit padding
					// count in last byte
					asn1WriteFunc.invoke(Stream, SBUtils.getByteArrayFromDWordLE(BitRest), 1, 0);
					// pSize is reset to Size so that exactly the caller's data bytes follow the
					// unused-bits octet.
					pSize = Size;
				}
				if (!Revert) {
					SBASN1.asn1WriteFunc.invoke(Stream, Data, pSize, pData);
				} else {
					SBASN1.writeRevertBytes(Stream, Data, pSize);
				}
			}
			result = true;
		}
		return result;
	}

	
	/*
	 * Adds a tag with a one-byte tag number to the stream. A constrained tag
	 * with a size that is not positive gets an undefined length and must be
	 * terminated by an End Of Content (EOC) marker.
	 */
	public static final boolean asn1AddTag(
		byte[] Stream, 
		short TagType, 
		boolean TagConstrained,
		byte Tag, 
		int Size, 
		byte[] Data, 
		boolean Revert,
		int BitRest
	) throws EElASN1Error {
		return SBASN1.asn1AddTag(Stream, TagType, TagConstrained,
			SBUtils.getBytes8((byte)(Tag & 0xFF & 0xFF)), 1, Size, Data, Revert, BitRest);
	}

	
	/*
	 * Adds a boolean tag to the stream.
	 */
	public static final boolean asn1AddBool(byte[] Stream, boolean Value) throws EElASN1Error {
		return SBASN1.asn1AddTag(Stream, asn1tUniversal, false, asn1Boolean, 1, SBUtils.getBytes8((byte)(Value ? 1 : 0)), false, 0);
	}

	/*
	 * Adds an integer tag to the stream.
	 */
	public static final boolean asn1AddInt(byte[] Stream, int Value, boolean Revert) throws EElASN1Error {
		// getByteArrayFromDWordLE gives little-endian bytes, so Revert must be true for the
		// integer to come out most significant byte first.
		return SBASN1.asn1AddTag(Stream, asn1tUniversal, false,
			asn1Integer, 4, SBUtils.getByteArrayFromDWordLE(Value), Revert, 0);
	}

	/*
	 * Adds an octet string tag to the stream.
	 */
	public static final boolean asn1AddBuf(byte[] Stream, byte[] Value, int Size) throws EElASN1Error {
		return SBASN1.asn1AddTag(Stream, asn1tUniversal, false, asn1OctetStr, Size, Value, false, 0);
	}

	/*
	 * The function writes a tag describing construction with a given type,
	 * class and size of the value.
	 * 
	 * Call example: asn1AddConstrained(Stream, asn1tUniversal, { asn1Sequence },
	 * 1, -1);
	 */
	public static final boolean asn1AddConstrained(byte[] Stream, 
		short TagType, 
		byte[] Tag,
		int TagSize,
		int Size
	) throws EElASN1Error {
		return asn1AddTag(Stream, TagType, true, Tag, TagSize, Size, null,
			false, 0);
	}

	/*
	 * The function writes a tag describing construction with a given type,
	 * class and size of the value.
	 * 
	 * Call example: asn1AddConstrained(Stream, asn1tUniversal, asn1Sequence, -1);
	 */
	public static final boolean asn1AddConstrained(byte[] Stream, short TagType, byte Tag, int Size) throws EElASN1Error {
		return asn1AddConstrained(Stream, TagType, SBUtils.getBytes8((byte)(Tag & 0xFF & 0xFF)), 1, Size);
	}

	/*
	 * Writes an End Of Content marker that closes the innermost constructed
	 * tag of undefined length.
	 */
	public static final void asn1CloseConstrained(byte[] Stream) {
		// Writes the two bytes of asn1CloseConstrainedSignature; with its initial value 0 this is
		// the 00 00 end-of-contents marker. One call closes one open undefined-length tag.
		SBASN1.asn1WriteFunc.invoke(Stream, SBUtils.getByteArrayFromWordLE((short) (SBASN1.asn1CloseConstrainedSignature&0xFFFF&0xFFFF)), 2, 0);
	}

	/*
	 * Adds the header of a Sequence (asn1Sequence) tag to the Stream stream. 
	 * Binding can be closed by calling SBASN1.asn1CloseConstrained procedure.
	 */
	public static final boolean asn1AddSeq(byte[] Stream) throws EElASN1Error {
		// Size 0 on a constructed tag means an undefined length, so every asn1AddSeq needs a
		// matching asn1CloseConstrained.
		return asn1AddConstrained(Stream, asn1tUniversal, asn1Sequence, 0);
	}

	/*
	 * Adds the header of a Set (asn1Set) tag to the Stream stream. 
	 * Binding can be closed by calling SBASN1.asn1CloseConstrained procedure.
	 */
	public static final boolean asn1AddSet(byte[] Stream) throws EElASN1Error {
		return asn1AddConstrained(Stream, asn1tUniversal, asn1Set, 0);
	}

	/*
	 * Copies the given callback; the stream itself is not parsed.
	 */
	public static final void asn1ParseStream(byte[] Stream, asn1tCallBackFunc func) {
		asn1tCallBackFunc CallBack = new asn1tCallBackFunc();
		func.fpcDeepCopy(CallBack);
	}

	public static final byte[] writePrimitiveListSeq(byte Tag, TElByteArrayList Strings) {
		byte[] result = new byte[0];
		byte[] CurLine = new byte[0];
		int TotalSize = 0, CurPos = 0;

		
		for (int I = 1; I <= Strings.getCount(); I++) {
			CurLine = Strings.getItem(I - 1);
			// The total is truncated to 16 bits, so the combined contents must stay below 65536
			// bytes. Items are copied as they are and must already be encoded.
			TotalSize = ((CurLine==null?0:CurLine.length) + TotalSize) & 0xFFFF;
		}

		try {
			CurLine = SBASN1.writeSize(TotalSize);
			{
				byte[][] arr_33 = new byte[][] { result };
				SBUtils.setLength(arr_33, 1 + (CurLine==null?0:CurLine.length) + TotalSize);
				result = arr_33[0];
			}

			result[0] = (byte) Tag;
			SBUtils.sbMove(CurLine, 0, result, 1, (CurLine==null?0:CurLine.length));
			CurPos = (CurLine==null?0:CurLine.length) + 1;
		} finally {
			{
				byte[][] arr_34 = new byte[][] { CurLine };
				SBUtils.releaseArray(arr_34);
				CurLine = arr_34[0];
			}
		}
		
		for (int I = 1; I <= Strings.getCount(); I++) {
			CurLine = Strings.getItem(I - 1);
			SBUtils.sbMove(CurLine, 0, result, CurPos, (CurLine==null?0:CurLine.length));
			CurPos += (CurLine==null?0:CurLine.length);
		}

		return result;
	}

	
	public static final byte[] writePrimitiveArraySeq(byte Tag, byte[][] Strings) {
		byte[][] Strings1 = new byte[(Strings==null?0:Strings.length)][];
		system.fpc_copy_shallow_array(Strings, Strings1, -1, -1);
		
		byte[] result = new byte[0];
		byte[] CurLine = new byte[0];
		int TotalSize = 0, CurPos = 0;

		
		for (int I = 1; I <= (Strings1==null?0:Strings1.length); I++) {
			CurLine = Strings1[I - 1];
			// The total is truncated to 16 bits, so the combined contents must stay below 65536
			// bytes.
			TotalSize = ((CurLine==null?0:CurLine.length) + TotalSize) & 0xFFFF;
		}

		try {
			CurLine = SBASN1.writeSize(TotalSize);
			{
				byte[][] arr_35 = new byte[][] { result };
				SBUtils.setLength(arr_35, 1 + (CurLine==null?0:CurLine.length) + TotalSize);
				result = arr_35[0];
			}

			result[0] = (byte) Tag;
			SBUtils.sbMove(CurLine, 0, result, 1, (CurLine==null?0:CurLine.length));
			CurPos = (CurLine==null?0:CurLine.length) + 1;
		} finally {
			{
				byte[][] arr_36 = new byte[][] { CurLine };
				SBUtils.releaseArray(arr_36);
				CurLine = arr_36[0];
			}
		}

		for (int I = 1; I <= (Strings1==null?0:Strings1.length); I++) {
			CurLine = Strings1[I - 1];
			SBUtils.sbMove(CurLine, 0, result, CurPos, (CurLine==null?0:CurLine.length));
			CurPos += (CurLine==null?0:CurLine.length);
		}

		return result;
	}

	
	/*
	 * Encodes a constructed [0] tag from a set of pre-encoded arrays.
	 */
	public static final byte[] writeA0(TElByteArrayList Strings) {
		return SBASN1.writePrimitiveListSeq(
			(byte)(
				(SBASN1.asn1A0 | SBASN1.asn1tSpecific << 6)
					| 1 << 5
					& 0xFF
			),
			Strings
		);
	}

	/*
	 * Encodes a constructed [0] tag from a set of pre-encoded dynamic arrays.
	 */
	public static final byte[] writeA0(byte[][] Strings) {
		return SBASN1.writePrimitiveArraySeq(
			(byte)(
				(SBASN1.asn1A0 | SBASN1.asn1tSpecific << 6)
					| 1 << 5
					& 0xFF
			),
			Strings
		);
	}

	/*
	 * Encodes a sequence from a set of pre-encoded arrays.
	 */
	public static final byte[] writeListSequence(TElByteArrayList Strings) {
		return SBASN1.writePrimitiveListSeq(
			(byte)(
				(SBASN1.asn1Sequence | SBASN1.asn1tUniversal << 6)
					| 1 << 5
					& 0xFF
			),
			Strings
		);
	}

	/*
	 * Encodes a sequence from a set of pre-encoded values.
	 */
	public static final byte[] writeArraySequence(byte[][] Values) {
		return SBASN1.writePrimitiveArraySeq(
			(byte)(
				(SBASN1.asn1Sequence | SBASN1.asn1tUniversal << 6)
					| 1 << 5
					& 0xFF
			),
			Values
		);
	}

	/*
	 * Encodes a set of item from a set of pre-encoded arrays.
	 */
	public static final byte[] writeSet(TElByteArrayList Strings) {
		return SBASN1.writePrimitiveListSeq(
			(byte)(
				(SBASN1.asn1Set | SBASN1.asn1tUniversal << 6)
					| 1 << 5
					& 0xFF
			),
			Strings
		);
	}

	/*
	 * Encodes a set of item from a set of pre-encoded values.
	 */
	public static final byte[] writeSet(byte[][] Strings) {
		return SBASN1.writePrimitiveArraySeq(
			(byte)(
				(SBASN1.asn1Set | SBASN1.asn1tUniversal << 6)
					| 1 << 5
					& 0xFF
			),
			Strings
		);
	}

	public static final byte[] writeStringPrimitive(byte Tag, String Data) {
		byte[] TmpBuf = SBUtils.bytesOfString(Data);
		byte[] result = SBASN1.writePrimitive(Tag, TmpBuf);
		{
			byte[][] arr_37 = new byte[][] { TmpBuf };
			SBUtils.releaseArray(arr_37);
			TmpBuf = arr_37[0];
		}
		return result;
	}

	
	public static final byte[] writeStringPrimitive(byte Tag, byte[] Data) {
		return SBASN1.writePrimitive(Tag, Data);
	}

	
	/*
	 * Encodes a given tag, its type and data using DER-encoding.
	 */
	public static final byte[] writePrimitive(byte Tag, byte[] Data) {
		byte[] result = new byte[0];
		int CurPos = 0;
		byte[] LenBuf = SBASN1.writeSize((Data==null?0:Data.length));
		{
			byte[][] arr_38 = new byte[][] { result };
			SBUtils.setLength(arr_38, 1 + (LenBuf==null?0:LenBuf.length) + (Data==null?0:Data.length));
			result = arr_38[0];
		}
		result[0] = Tag;
		CurPos = 1;

		SBUtils.sbMove(LenBuf, 0, result, CurPos, (LenBuf==null?0:LenBuf.length));
		CurPos += (LenBuf==null?0:LenBuf.length);

		SBUtils.sbMove(Data, 0, result, CurPos, (Data==null?0:Data.length));

		{
			byte[][] arr_39 = new byte[][] { LenBuf };
			SBUtils.releaseArray(arr_39);
			LenBuf = arr_39[0];
		}
		return result;
	}

	
	/*
	 * Encodes a given value into a constructed [0] tag.
	 */
	public static final byte[] writeExplicit(byte[] Data) {
		return SBASN1.writePrimitive(
			(byte)(
				(SBASN1.asn1A0 | SBASN1.asn1tSpecific << 6)
					| 1 << 5
					& 0xFF
			),
			Data
		);
	}

	/*
	 * Encodes a given integer into some tag according to DER-encoding rules.
	 */
	public static final byte[] writeInteger(byte[] Data, byte TagID) {
		byte[] result = new byte[0], Tmp = new byte[0];
		int Index = 0, DL = 0;

		DL = (Data==null?0:Data.length);

		// Data is read as an unsigned big-endian magnitude, and its leading zero bytes are
		// skipped.
		while ((Index < DL) && (((short) (Data[Index]&0xFF)) == 0x0)) {
			Index++;
		}

		if (DL > Index) {
			// If the top bit of the first significant byte is set, a 0x00 byte is prepended so the
			// value stays positive. For example, 80 becomes 00 80, and with TagID 0x02 the result
			// is 02 02 00 80.
			if (((short)(Data[Index]&0xFF)) < 0x80) {
				{
					byte[][] arr_40 = new byte[][] { Tmp };
					SBUtils.setLength(arr_40, DL - Index);
					Tmp = arr_40[0];
				}
				SBUtils.sbMove(Data, Index, Tmp, 0, DL - Index);
			} else {
				{
					byte[][] arr_40 = new byte[][] { Tmp };
					SBUtils.setLength(arr_40, 1 + (DL - Index));
					Tmp = arr_40[0];
				}
				Tmp[0] = (byte) 0x00;
				SBUtils.sbMove(Data, Index, Tmp, 1, DL - Index);
			}
		} else {
			{
				// Empty or all-zero input encodes as a single 00 content byte.
				byte[][] arr_40 = new byte[][] { Tmp };
				SBUtils.setLength(arr_40, 1);
				Tmp = arr_40[0];
			}
			Tmp[0] = (byte) 0x0;
		}

		result = SBASN1.writePrimitive((byte) ((short)(TagID&0xFF)), Tmp);
		{
			byte[][] arr_41 = new byte[][] { Tmp };
			SBUtils.releaseArray(arr_41);
			Tmp = arr_41[0];
		}
		return result;
	}

	
	/*
	 * Encodes a given integer into some tag according to DER-encoding rules.
	 */
	public static final byte[] writeInteger(int Number, byte TagID) {
		byte[] result = new byte[0], TmpBuf = new byte[0];
		byte[] Tmp = null;

		int i = 0;
		if (Number != 0) {
			{
				byte[][] arr_42 = new byte[][] { TmpBuf };
				SBUtils.setLength(arr_42, 4);
				TmpBuf = arr_42[0];
			}
			system.fillchar(TmpBuf, (TmpBuf==null?0:TmpBuf.length), (byte) 0);
			i = (TmpBuf==null?0:TmpBuf.length) - 1;

			// The buffer is filled from the last byte backwards, and >>> treats negative numbers
			// as unsigned 32-bit values. For example, -1 becomes FF FF FF FF and then gets a 00
			// prefix. i stops just before the first significant byte.
			while (Number != 0) {
				TmpBuf[i] = (byte) (Number & 0xFF & 0xFF);
				Number = (int) (Number >>> 8);
				i--;
			}

			// For 300 the buffer holds 00 00 01 2C and i ends at 1, so the clone is 01 2C.
			Tmp = SBUtils.cloneArray(TmpBuf, i + 1, (TmpBuf==null?0:TmpBuf.length) - i - 1);

			TmpBuf = SBASN1.writeInteger(Tmp, TagID);
			{
				byte[][] arr_43 = new byte[][] { Tmp };
				SBUtils.releaseArray(arr_43);
				Tmp = arr_43[0];
			}
		} else {
			TmpBuf = SBASN1.writeInteger(SBUtils.getBytes8((byte) 0), TagID);
		}
		result = TmpBuf;
		return result;
	}

	
	/*
	 * Encodes a given object identifier into asn1OID tag according to
	 * DER-encoding rules.
	 */
	public static final byte[] writeOID(byte[] Data) {
		return SBASN1.writePrimitive(SBASN1.asn1Object, Data);
	}

	
	/*
	 * Encodes a given string into asn1PrintableStr tag according to
	 * DER-encoding rules.
	 */
	public static final byte[] writePrintableString(String Data) {
		return SBASN1.writeStringPrimitive(SBASN1.asn1PrintableStr, Data);
	}

	/*
	 * Encodes a given string as UTF-8 into asn1UTF8String tag according to
	 * DER-encoding rules.
	 */
	public static final byte[] writeUTF8String(String Data) {
		byte[] TmpBuf = null;
		byte[] result = new byte[0];
		// Converting to UTF-8 first makes the length count bytes rather than characters.
		TmpBuf = SBStrUtils.strToUTF8(Data);
		result = SBASN1.writeStringPrimitive((byte)asn1UTF8String, TmpBuf);
		{
			byte[][] arr_44 = new byte[][] { TmpBuf };
			SBUtils.releaseArray(arr_44);
			TmpBuf = arr_44[0];
		}
		return result;
	}

	/*
	 * Encodes a given printable string into asn1PrintableStr tag according to
	 * DER-encoding rules.
	 */
	public static final byte[] writePrintableString(byte[] Data) {
		return SBASN1.writePrimitive(SBASN1.asn1PrintableStr, Data);
	}

	/*
	 * Encodes given UTF-8 bytes into asn1UTF8String tag according to
	 * DER-encoding rules.
	 */
	public static final byte[] writeUTF8String(byte[] Data) {
		return SBASN1.writePrimitive((byte)asn1UTF8String, Data);
	}

	/*
	 * The function transforms a string into a sequence of DER with IA5String tag.
	 */
	public static final byte[] writeIA5String(String Data) {
		return SBASN1.writeStringPrimitive(SBASN1.asn1IA5String, Data);
	}

	/*
	 * The function transforms a string into a sequence of DER with IA5String tag.
	 */
	public static final byte[] writeIA5String(byte[] Data) {
		return SBASN1.writeStringPrimitive(SBASN1.asn1IA5String, Data);
	}

	/*
	 * Encodes an already formatted time string into asn1UTCTime tag.
	 */
	public static final byte[] writeUTCTime(String Data) {
		return SBASN1.writeStringPrimitive((byte)(SBASN1.asn1UTCTime), Data);
	}


	public static final String twoDigits(SBASN1NestedVars parentFp, short s) {
		int Value = s & 0xFFFF & 0xFFFF;
		String result = "";
		// Keeps only the last two decimal digits, zero-padded: 7 gives "07" and 123 gives "23".
		result = SBStrUtils.intToStr(Value / 10 % 10) + SBStrUtils.intToStr(Value % 10);
		return result;
	}


	public static final byte[] writeGeneralizedTime(Date T) {
		SBASN1NestedVars nestedVars = new SBASN1NestedVars();
		byte[] result = new byte[0];
		String TmpStr = "";
		byte[] TmpBuf = new byte[0];

		try {
			// getYear counts from 1900 and getMonth from 0, hence the corrections. The result has
			// the form YYYYMMDDHHMMSSZ.
			TmpStr = SBStrUtils.intToStr((1900 + T.getYear()))
				+ SBASN1.twoDigits(
					nestedVars,
					(short) (T.getMonth() + 1)
				)
				+ SBASN1.twoDigits(
					nestedVars,
					(short) (T.getDate())
				)
				+ SBASN1.twoDigits(
					nestedVars,
					(short) (T.getHours())
				)
				+ SBASN1.twoDigits(
					nestedVars,
					(short) (T.getMinutes())
				)
				+ SBASN1.twoDigits(
					nestedVars,
					(short) (T.getSeconds())
				) + "Z";
			
			TmpBuf = SBUtils.bytesOfString(TmpStr);
		} finally {
			{
				String[] arr_45 = new String[] { TmpStr };
				SBUtils.releaseString(arr_45);
				TmpStr = arr_45[0];
			}
		}
		result = SBASN1.writePrimitive((byte)(SBASN1.asn1GeneralizedTime), TmpBuf);
		{
			byte[][] arr_46 = new byte[][] { TmpBuf };
			SBUtils.releaseArray(arr_46);
			TmpBuf = arr_46[0];
		}
		return result;
	}


	/*
	 * Creates a buffer containing ASN.1 representation of a tag size.
	 */
	public static final byte[] writeSize(int Size) {
		byte[] result = new byte[0];

		// Sizes 0 to 127 use the short form, one byte.
		if ((Size < 0x80) && (Size >= 0x00)) {
			{
				byte[][] arr_47 = new byte[][] { result };
				SBUtils.setLength(arr_47, 1);
				result = arr_47[0];
			}
			result[0] = (byte) (Size & 0xFF & 0xFF);
		} else {
			// Sizes 128 to 255 use 81 followed by one length byte.
			if ((Size < 0x100) && (Size >= 0x80)) {
				{
					byte[][] arr_47 = new byte[][] { result };
					SBUtils.setLength(arr_47, 2);
					result = arr_47[0];
				}
				result[0] = (byte) (0x81);
				result[1] = (byte) (Size & 0xFF & 0xFF);
			} else {
				{
					byte[][] arr_47 = new byte[][] { result };
					SBUtils.setLength(arr_47, 3);
					result = arr_47[0];
				}
				// Every other size, including negative sizes and sizes of 65536 or more, uses 82
				// and keeps only the low 16 bits. For example, 300 gives 82 01 2C.
				result[0] = (byte) (0x82);
				result[1] = (byte) (Size >>> 8 & 0xFF);
				result[2] = (byte) (Size & 0xFF & 0xFF);
			}
		}

		return result;
	}

	/*
	 * The function transforms an array of bits into the data sequence
	 * encodedaccording to the DER rules with BIT STRING tag, that is an array
	 * is considered to have all the bytes filled.
	 */
	public static final byte[] writeBitString(byte[] Data) {
		byte[] result = new byte[0];

		// The length counts one extra octet for the unused-bits count. It is set to 0 because
		// every data byte is treated as fully used.
		byte[] SizeBuf = SBASN1.writeSize(((Data==null?0:Data.length)) + 1);
		{
			byte[][] arr_48 = new byte[][] { result };
			SBUtils.setLength(arr_48, 1 + 1 + (SizeBuf==null?0:SizeBuf.length) + (Data==null?0:Data.length));
			result = arr_48[0];
		}
		result[0] = (byte) (0x03);
		SBUtils.sbMove(SizeBuf, 0, result, 1, (SizeBuf==null?0:SizeBuf.length));
		SBUtils.sbMove(Data, 0, result, 2 + (SizeBuf==null?0:SizeBuf.length), (Data==null?0:Data.length));
		result[1 + (SizeBuf==null?0:SizeBuf.length)] = (byte) 0;
		{
			byte[][] arr_49 = new byte[][] { SizeBuf };
			SBUtils.releaseArray(arr_49);
			SizeBuf = arr_49[0];
		}
		return result;
	}

	public static final byte[] writeNULL() {
		byte[] result = new byte[0];
		{
			byte[][] arr_50 = new byte[][] { result };
			SBUtils.setLength(arr_50, 2);
			result = arr_50[0];
		}
		// NULL always encodes as 05 00.
		result[0] = (byte) asn1NULL;
		result[1] = (byte) 0x0;
		return result;
	}

	/*
	 * Transforms an array of bytes into data sequence.
	 */
	public static final byte[] writeOctetString(byte[] Data) {
		byte[] result = new byte[0];
		byte[] SizeBuf = SBASN1.writeSize(Data==null?0:Data.length);
		{
			byte[][] arr_51 = new byte[][] { result };
			SBUtils.setLength(arr_51, 1 + (SizeBuf==null?0:SizeBuf.length) + (Data==null?0:Data.length));
			result = arr_51[0];
		}
		result[0] = (byte) asn1OctetStr;
		SBUtils.sbMove(SizeBuf, 0, result, 1, (SizeBuf==null?0:SizeBuf.length));
		SBUtils.sbMove(Data, 0, result, 1 + (SizeBuf==null?0:SizeBuf.length), (Data==null?0:Data.length));
		{
			byte[][] arr_52 = new byte[][] { SizeBuf };
			SBUtils.releaseArray(arr_52);
			SizeBuf = arr_52[0];
		}
		return result;
	}

	public static final byte[] writeOctetString(String Data) {
		byte[] result = new byte[0], TmpStr = SBUtils.emptyArray();
		// The length is the character count, and that many bytes are copied from bytesOfString, so
		// each character must produce exactly one byte.
		byte[] SizeBuf = SBASN1.writeSize(Data==null?0:Data.length());
		{
			byte[][] arr_53 = new byte[][] { result };
			SBUtils.setLength(arr_53, 1 + (SizeBuf==null?0:SizeBuf.length) + (Data==null?0:Data.length()));
			result = arr_53[0];
		}
		result[0] = (byte) asn1OctetStr;
		SBUtils.sbMove(SizeBuf, 0, result, 1, (SizeBuf==null?0:SizeBuf.length));
		TmpStr = SBUtils.bytesOfString(Data);
		SBUtils.sbMove(TmpStr, 0, result, 1 + (SizeBuf==null?0:SizeBuf.length), (Data==null?0:Data.length()));
		{
			byte[][] arr_54 = new byte[][] { SizeBuf };
			SBUtils.releaseArray(arr_54);
			SizeBuf = arr_54[0];
		}
		{
			byte[][] arr_55 = new byte[][] { TmpStr };
			SBUtils.releaseArray(arr_55);
			TmpStr = arr_55[0];
		}
		return result;
	}

	/*
	 * Transforms boolean value into ASN.1-sequence with any non-zero value
	 * being represented by #$FF during encoding.
	 */
	public static final byte[] writeBoolean(boolean Data) {
		byte[] result = new byte[0];
		{
			byte[][] arr_56 = new byte[][] { result };
			SBUtils.setLength(arr_56, 3);
			result = arr_56[0];
		}
		result[0] = (byte) asn1Boolean;
		result[1] = (byte) 1;
		if (!Data) {
			result[2] = (byte) 0;
		} else {
			// TRUE is encoded as FF and FALSE as 00, giving 01 01 FF or 01 01 00.
			result[2] = (byte) 255;
		}
		return result;
	}

	/*
	 * The function writes the string into a VisibleString tag; the
	 * characters are written in a way similar to ASCII.
	 */
	public static final byte[] writeVisibleString(String Data) {
		byte[] result = new byte[0];
		byte[] SizeBuf = new byte[0], TmpStr = new byte[0];

		try {
			// The length is the character count, so each character must produce exactly one byte
			// from bytesOfString.
			SizeBuf = writeSize(Data == null ? 0 : Data.length());
			{
				byte[][] arr_41 = new byte[][] { result };
				SBUtils.setLength(arr_41, 1 + (SizeBuf == null ? 0 : SizeBuf.length) + (Data == null ? 0 : Data.length()));
				result = arr_41[0];
			}
			result[0] = (byte)0x1A;
			SBUtils.sbMove(SizeBuf, 0, result, 1, (SizeBuf == null ? 0 : SizeBuf.length));
			TmpStr = SBUtils.bytesOfString(Data);
			SBUtils.sbMove(TmpStr, 0, result, 1 + (SizeBuf == null ? 0 : SizeBuf.length), (Data == null ? 0 : Data.length()));
		} finally {
			{
				byte[][] arr_42 = new byte[][] { SizeBuf };
				SBUtils.releaseArray(arr_42);
				SizeBuf = arr_42[0];
			}
			{
				byte[][] arr_43 = new byte[][] { TmpStr };
				SBUtils.releaseArray(arr_43);
				TmpStr = arr_43[0];
			}
		}
		return result;
	}

	
	static final class SBASN1NestedVars {
		/* Empty */
	}
}
