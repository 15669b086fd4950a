/*
 * Keeps an ordered list of PKCS#11 attributes as two parallel lists, one of 32-bit attribute type
 * IDs and one of byte-array values. Every add, insert, remove, resize and clear updates both lists
 * together, so an index names the same entry in each. The typed add and insert overloads encode
 * numbers and booleans as little-endian byte arrays and pass them to the byte-array form, which
 * stores a clone. serialize lays the entries out in native memory as a CK_ATTRIBUTE template, with
 * headers first and aligned values after them, and a zero size asks only for the needed length.
 * toString renders each entry through a fixed table of attribute names.
 */
package ObnoRix.PKI;

import ObnoRix.Base.ArrayList;
import ObnoRix.Base.JNI;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElByteArrayList;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * A list class storing PKCS#11 attribute values.
 */
public class TElPKCS11AttributeList extends TObject
{
	/**
	 * Attribute type IDs, stored as boxed ints, where -1 marks a slot whose type has not been set
	 * yet.
	 */
	protected ArrayList FAttributes = new ArrayList();

	/**
	 * Values, index-aligned with FAttributes; getCount reads the count from FAttributes, so the
	 * two lists must stay the same length.
	 */
	protected TElByteArrayList FValues = new TElByteArrayList();

	@Override
	public void Destroy()
	{
		// The one-element arrays serve as by-reference slots, so the reference that freeAndNil
		// leaves in each is written back to its field.
		Object[] attributesRef = { FAttributes };
		SBUtils.freeAndNil(attributesRef);
		FAttributes = (ArrayList)attributesRef[0];

		Object[] valuesRef = { FValues };
		SBUtils.freeAndNil(valuesRef);
		FValues = (TElByteArrayList)valuesRef[0];

		super.Destroy();
	}

	/**
	 * Appends an entry with placeholder type -1 and an empty value; the returned index comes from
	 * FValues and matches FAttributes only while both lists have equal length.
	 */
	public final int add()
	{
		int Result;
		FAttributes.add_2(-1);
		Result = FValues.add(SBUtils.emptyArray());
		return Result;
	}

	/**
	 * Stores a clone of value, so callers may release or reuse their array afterwards, as the
	 * typed overloads do with their temporary buffers.
	 */
	public final int add(long attribute, byte[] value)
	{
		int Result;
		Result = add();
		setAttribute(Result, attribute);
		setValue(Result, SBUtils.cloneArray(value));
		return Result;
	}

	public final int add(long attribute, long value)
	{
		int Result;
		byte[] Buffer = new byte[0];
		// Encodes value little-endian in 8 bytes unless the platform long size is 4, in which case
		// only the low 4 bytes are kept; e.g. 0x01020304 with size 4 gives bytes 04 03 02 01.
		if (SBPKCS11Base.PlatformLISize != 4)
		{
			byte[][] bufferRef = { Buffer };
			SBUtils.setLength(bufferRef, 8);
			Buffer = bufferRef[0];
			Buffer[0] = (byte)((value & 255) & 0xFF);
			Buffer[1] = (byte)(((value >>> 8) & 255) & 0xFF);
			Buffer[2] = (byte)(((value >>> 16) & 255) & 0xFF);
			Buffer[3] = (byte)(((value >>> 24) & 255) & 0xFF);
			Buffer[4] = (byte)(((value >>> 32) & 255) & 0xFF);
			Buffer[5] = (byte)(((value >>> 40) & 255) & 0xFF);
			Buffer[6] = (byte)(((value >>> 48) & 255) & 0xFF);
			Buffer[7] = (byte)(((value >>> 56) & 255) & 0xFF);
		}
		else
		{
			byte[][] bufferRef = { Buffer };
			SBUtils.setLength(bufferRef, 4);
			Buffer = bufferRef[0];
			Buffer[0] = (byte)((value & 255) & 0xFF);
			Buffer[1] = (byte)(((value >>> 8) & 255) & 0xFF);
			Buffer[2] = (byte)(((value >>> 16) & 255) & 0xFF);
			Buffer[3] = (byte)(((value >>> 24) & 255) & 0xFF);
		}
		Result = add(attribute, Buffer);
		byte[][] releaseRef = { Buffer };
		SBUtils.releaseArray(releaseRef);
		return Result;
	}

	public final int add(long attribute, boolean value)
	{
		int Result;
		byte[] Buffer = new byte[0];
		byte[][] bufferRef = { Buffer };
		SBUtils.setLength(bufferRef, 1);
		Buffer = bufferRef[0];
		// Booleans are stored as a single byte, 0 for false and 1 for true.
		if (value == false)
			Buffer[0] = 0;
		else
			Buffer[0] = 1;
		Result = add(attribute, Buffer);
		byte[][] releaseRef = { Buffer };
		SBUtils.releaseArray(releaseRef);
		return Result;
	}

	public final int addByte(long attribute, byte value)
	{
		int Result;
		byte[] Buffer = new byte[0];
		byte[][] bufferRef = { Buffer };
		SBUtils.setLength(bufferRef, 1);
		Buffer = bufferRef[0];
		Buffer[0] = value;
		Result = add(attribute, Buffer);
		byte[][] releaseRef = { Buffer };
		SBUtils.releaseArray(releaseRef);
		return Result;
	}

	public final int addWord(long attribute, short value)
	{
		int Result;
		byte[] Buffer = new byte[0];
		byte[][] bufferRef = { Buffer };
		SBUtils.setLength(bufferRef, 2);
		Buffer = bufferRef[0];
		// Low byte first; e.g. 0x1234 gives 34 12.
		Buffer[0] = (byte)(((value & 255) & 0xFFFF) & 0xFF);
		Buffer[1] = (byte)(((value >>> 8) & 255) & 0xFF);
		Result = add(attribute, Buffer);
		byte[][] releaseRef = { Buffer };
		SBUtils.releaseArray(releaseRef);
		return Result;
	}

	public final int addThreeByteInteger(long attribute, long value)
	{
		int Result;
		byte[] Buffer = new byte[0];
		byte[][] bufferRef = { Buffer };
		SBUtils.setLength(bufferRef, 3);
		Buffer = bufferRef[0];
		// Keeps the three low-order bytes, least significant first; bits above 24 are dropped.
		Buffer[0] = (byte)((value & 255) & 0xFF);
		Buffer[1] = (byte)(((value >>> 8) & 255) & 0xFF);
		Buffer[2] = (byte)(((value >>> 16) & 255) & 0xFF);
		Result = add(attribute, Buffer);
		byte[][] releaseRef = { Buffer };
		SBUtils.releaseArray(releaseRef);
		return Result;
	}

	/**
	 * Picks the narrowest encoding: one byte below 256, two below 65536, three below 16777216,
	 * otherwise the platform-width form. E.g. 300 goes to addWord as 2C 01, and 70000 (0x011170)
	 * goes to addThreeByteInteger as 70 11 01.
	 */
	public final int addIntegerOptEnc(long attribute, long value)
	{
		int Result;
		if (value < 256)
			Result = addByte(attribute, (byte)((value & 255) & 0xFF));
		else
			if ((value >= 256) && (value < 65536))
				Result = addWord(attribute, (short)((value & 65535) & 0xFFFF));
			else
				if ((value >= 65536) && (value < 16777216))
					Result = addThreeByteInteger(attribute, value);
				else
					Result = add(attribute, value);
		return Result;
	}

	/**
	 * Inserts a placeholder entry (type -1, empty value) at index in both lists, shifting later
	 * entries up by one.
	 */
	public final void insert(int index)
	{
		FAttributes.insert(index, Integer.valueOf(-1));
		FValues.insert(index, SBUtils.emptyArray());
	}

	public final void insert(int index, long attribute, byte[] value)
	{
		insert(index);
		// Writes the list directly rather than through setAttribute; either way the long is cut to
		// its low 32 bits.
		FAttributes.setItem(index, (int)(attribute));
		FValues.setItem(index, SBUtils.cloneArray(value));
	}

	/**
	 * Uses the same byte layout as the matching add overload, then inserts at index; the temporary
	 * buffer can be released because insert stores a clone.
	 */
	public final void insert(int index, long attribute, long value)
	{
		byte[] Buffer = new byte[0];
		if (SBPKCS11Base.PlatformLISize != 4)
		{
			byte[][] bufferRef = { Buffer };
			SBUtils.setLength(bufferRef, 8);
			Buffer = bufferRef[0];
			Buffer[0] = (byte)((value & 255) & 0xFF);
			Buffer[1] = (byte)(((value >>> 8) & 255) & 0xFF);
			Buffer[2] = (byte)(((value >>> 16) & 255) & 0xFF);
			Buffer[3] = (byte)(((value >>> 24) & 255) & 0xFF);
			Buffer[4] = (byte)(((value >>> 32) & 255) & 0xFF);
			Buffer[5] = (byte)(((value >>> 40) & 255) & 0xFF);
			Buffer[6] = (byte)(((value >>> 48) & 255) & 0xFF);
			Buffer[7] = (byte)(((value >>> 56) & 255) & 0xFF);
		}
		else
		{
			byte[][] bufferRef = { Buffer };
			SBUtils.setLength(bufferRef, 4);
			Buffer = bufferRef[0];
			Buffer[0] = (byte)((value & 255) & 0xFF);
			Buffer[1] = (byte)(((value >>> 8) & 255) & 0xFF);
			Buffer[2] = (byte)(((value >>> 16) & 255) & 0xFF);
			Buffer[3] = (byte)(((value >>> 24) & 255) & 0xFF);
		}
		insert(index, attribute, Buffer);
		byte[][] releaseRef = { Buffer };
		SBUtils.releaseArray(releaseRef);
	}

	public final void insert(int index, long attribute, boolean value)
	{
		byte[] Buffer = new byte[0];
		byte[][] bufferRef = { Buffer };
		SBUtils.setLength(bufferRef, 1);
		Buffer = bufferRef[0];
		if (value == false)
			Buffer[0] = 0;
		else
			Buffer[0] = 1;
		insert(index, attribute, Buffer);
		byte[][] releaseRef = { Buffer };
		SBUtils.releaseArray(releaseRef);
	}

	/**
	 * Removes the entry at index from both lists so their indices stay aligned.
	 */
	public final void remove(int index)
	{
		FValues.delete(index);
		FAttributes.removeAt(index);
	}

	public final void clear()
	{
		FAttributes.clear();
		FValues.clear();
	}

	public final long getAttribute(int index)
	{
		long Result;
		// Reads the stored int as unsigned 32-bit, so the -1 placeholder comes back as 4294967295
		// and any ID with bit 31 set stays positive.
		Result = ((long)(((Integer)(FAttributes.getItem(index))))) & 0xFFFFFFFFL;
		return Result;
	}

	public final void setAttribute(int index, long value)
	{
		FAttributes.setItem(index, (int)(value));
	}

	public final byte[] getValue(int index)
	{
		byte[] Result;
		Result = FValues.getItem(index);
		return Result;
	}

	public final void setValue(int index, byte[] value)
	{
		// Passes the array straight to FValues; add, insert and assign clone before calling here,
		// while other callers hand over their own array.
		FValues.setItem(index, value);
	}

	public final int getCount()
	{
		int Result;
		Result = FAttributes.getCount();
		return Result;
	}

	/**
	 * Shrinks by deleting from the end of both lists, or grows by appending placeholder entries
	 * (type -1, empty value), until the count equals value; a negative value empties the list.
	 */
	public final void setCount(int value)
	{
		while (FValues.getCount() > value)
		{
			FValues.delete(FValues.getCount() - 1);
			FAttributes.removeAt(FAttributes.getCount() - 1);
		}
		while (FValues.getCount() < value)
		{
			FAttributes.add_2(-1);
			FValues.add(SBUtils.emptyArray());
		}
	}

	public final void assign(TElPKCS11AttributeList source)
	{
		// Clears first, so assigning replaces the contents; each source value is copied with
		// cloneArray.
		clear();
		int i_ = 0, stop_ = source.getCount() - 1;
		if (i_ <= stop_)
		{
			do
			{
				int index = add();
				setAttribute(index, source.getAttribute(i_));
				setValue(index, SBUtils.cloneArray(source.getValue(i_)));
				i_++;
			} while (!(i_ > stop_));
		}
	}

	/**
	 * Writes the list into native memory at buffer as a PKCS#11 attribute template: one
	 * CK_ATTRIBUTE record per entry back to back, then the values, each header's pValue pointing
	 * into that value area. size[0] is in/out: zero asks only for the estimated size, a nonzero
	 * value below the estimate fails, and otherwise it receives the bytes actually used.
	 */
	public final void serialize(JNI.Pointer buffer, int[] size)
		throws NoSuchFieldException
	{
		byte[] TmpBuf = new byte[0];

		int CurrAttrSize, CurrOffset, DataOffset, CurrAttrValLen;
		JNI.Pointer CurrPtr;
		JNI.Pointer DataPtr;
		JNI.CK_ATTRIBUTE CurrAttrib;
		byte[] AttrValue;
		int EstSize = 0;
		int i_, stop_;

		try
		{
			try
			{
				CurrAttrib = new JNI.CK_ATTRIBUTE();
				CurrAttrSize = CurrAttrib.getSize();
				EstSize = 0;
				i_ = 0;
				stop_ = this.getCount() - 1;
				if (i_ <= stop_)
				{
					do
					{
						// The estimate sums one header per entry plus each value's length, with a
						// null value counting as zero.
						EstSize = EstSize + CurrAttrSize;
						AttrValue = this.getValue(i_);
						EstSize = EstSize + (AttrValue != null ? AttrValue.length : 0);
						i_++;
					} while (!(i_ > stop_));
				}
				// Adds 8 bytes per entry as room for the alignment padding inserted before values.
				EstSize = EstSize + (this.getCount() << 3);
				if (size[0] != 0 && size[0] < EstSize)
					throw new Exception("Buffer is too small");
					
				int status;
				if (size[0] != 0)
				{
					CurrOffset = 0;
					DataOffset = 0;
					CurrPtr = buffer;
					// Values start right after the last header; e.g. 3 entries whose headers take
					// 24 bytes each put the value area 72 bytes past buffer.
					DataPtr = JNI.Pointer.getInstance(CurrPtr.getValue() + getCount() * CurrAttrSize);
					i_ = 0;
					stop_ = getCount() - 1;
					if (i_ <= stop_)
					{
						do
						{
							AttrValue = getValue(i_);
							// Before each value, DataOffset moves to the next multiple of
							// PlatformLISize in absolute address terms; e.g. with size 8 and an
							// address remainder of 3, five padding bytes are skipped.
							CurrAttrValLen = AttrValue != null ? AttrValue.length : 0;
							// align each value on a PlatformLISize boundary
							if (((DataPtr.getValue() + DataOffset) & 0xFFFFFFFFL) % SBPKCS11Base.PlatformLISize > 0 && SBPKCS11Base.PlatformLISize - ((DataPtr.getValue() + DataOffset) & 0xFFFFFFFFL) % SBPKCS11Base.PlatformLISize < SBPKCS11Base.PlatformLISize)
								DataOffset = DataOffset + (int)(SBPKCS11Base.PlatformLISize - ((DataPtr.getValue() + DataOffset) & 0xFFFFFFFFL) % SBPKCS11Base.PlatformLISize);
							CurrAttrib = new JNI.CK_ATTRIBUTE();
							
							// The type is read back unsigned, and pValue holds the absolute
							// address of this value's aligned slot.
							CurrAttrib._type = getAttribute(i_);
							CurrAttrib.pValue = DataPtr.getValue() + DataOffset;
							CurrAttrib.ulValueLen = CurrAttrValLen;
							
							// Each header goes to its fixed-size slot and the value bytes go to
							// the value area; header slots advance by the record size, values by
							// their own length.
							TmpBuf = CurrAttrib.serialize();
							JNI.Pointer.copy(TmpBuf, 0, CurrPtr, CurrOffset, TmpBuf != null ? TmpBuf.length : 0);
							JNI.Pointer.copy(AttrValue, 0, DataPtr, DataOffset, CurrAttrValLen);
							CurrOffset = CurrOffset + CurrAttrSize;
							DataOffset = DataOffset + CurrAttrValLen;
							i_++;
						} while (!(i_ > stop_));
					}
					// The reported size runs from buffer to the end of the last value, padding
					// included, and can be below the estimate.
					size[0] = (int)(DataPtr.getValue() + DataOffset - buffer.getValue());
					status = 0;
				}
				else
				{
					// Size query only: nothing is written to buffer.
					size[0] = EstSize;
					status = 2;
				}
			}
			finally
			{
				// Runs on success and failure alike, releasing the last serialized header.
				byte[][] tmpBufRef = { TmpBuf };
				SBUtils.releaseArray(tmpBufRef, 0);
			}
		}
		catch (Throwable throwable)
		{
			// rethrow passes any Throwable on unchanged, checked ones included, without wrapping
			// it.
			throw rethrow(throwable);
		}
	}

	/**
	 * Maps an attribute type to its PKCS#11 CKA_ name by exact comparison; IDs not in the table,
	 * including the -1 placeholder read back unsigned, give "UNKNOWN".
	 */
	public static final String getAttributeNameByID(PKCS11AttributeListToStringNestedVars nestedVars, long ID)
	{
		if (ID == 0L)
			return "CKA_CLASS";
		if (ID == 1L)
			return "CKA_TOKEN";
		if (ID == 2L)
			return "CKA_PRIVATE";
		if (ID == 3L)
			return "CKA_LABEL";
		if (ID == 16L)
			return "CKA_APPLICATION";
		if (ID == 17L)
			return "CKA_VALUE";
		if (ID == 18L)
			return "CKA_OBJECT_ID";
		if (ID == 128L)
			return "CKA_CERTIFICATE_TYPE";
		if (ID == 129L)
			return "CKA_ISSUER";
		if (ID == 130L)
			return "CKA_SERIAL_NUMBER";
		if (ID == 131L)
			return "CKA_AC_ISSUER";
		if (ID == 132L)
			return "CKA_OWNER";
		if (ID == 133L)
			return "CKA_ATTR_TYPES";
		if (ID == 134L)
			return "CKA_TRUSTED";
		if (ID == 135L)
			return "CKA_CERTIFICATE_CATEGORY";
		if (ID == 137L)
			return "CKA_URL";
		if (ID == 138L)
			return "CKA_HASH_OF_SUBJECT_PUBLIC_KEY";
		if (ID == 139L)
			return "CKA_HASH_OF_ISSUER_PUBLIC_KEY";
		if (ID == 144L)
			return "CKA_CHECK_VALUE";
		if (ID == 256L)
			return "CKA_KEY_TYPE";
		if (ID == 257L)
			return "CKA_SUBJECT";
		if (ID == 258L)
			return "CKA_ID";
		if (ID == 259L)
			return "CKA_SENSITIVE";
		if (ID == 260L)
			return "CKA_ENCRYPT";
		if (ID == 261L)
			return "CKA_DECRYPT";
		if (ID == 262L)
			return "CKA_WRAP";
		if (ID == 263L)
			return "CKA_UNWRAP";
		if (ID == 264L)
			return "CKA_SIGN";
		if (ID == 265L)
			return "CKA_SIGN_RECOVER";
		if (ID == 266L)
			return "CKA_VERIFY";
		if (ID == 267L)
			return "CKA_VERIFY_RECOVER";
		if (ID == 268L)
			return "CKA_DERIVE";
		if (ID == 272L)
			return "CKA_START_DATE";
		if (ID == 273L)
			return "CKA_END_DATE";
		if (ID == 288L)
			return "CKA_MODULUS";
		if (ID == 289L)
			return "CKA_MODULUS_BITS";
		if (ID == 290L)
			return "CKA_PUBLIC_EXPONENT";
		if (ID == 291L)
			return "CKA_PRIVATE_EXPONENT";
		if (ID == 292L)
			return "CKA_PRIME_1";
		if (ID == 293L)
			return "CKA_PRIME_2";
		if (ID == 294L)
			return "CKA_EXPONENT_1";
		if (ID == 295L)
			return "CKA_EXPONENT_2";
		if (ID == 296L)
			return "CKA_COEFFICIENT";
		if (ID == 304L)
			return "CKA_PRIME";
		if (ID == 305L)
			return "CKA_SUBPRIME";
		if (ID == 306L)
			return "CKA_BASE";
		if (ID == 307L)
			return "CKA_PRIME_BITS";
		if (ID == 308L)
			return "CKA_SUBPRIME_BITS";
		if (ID == 353L)
			return "CKA_VALUE_LEN";
		if (ID == 354L)
			return "CKA_EXTRACTABLE";
		if (ID == 355L)
			return "CKA_LOCAL";
		if (ID == 356L)
			return "CKA_NEVER_EXTRACTABLE";
		if (ID == 357L)
			return "CKA_ALWAYS_SENSITIVE";
		if (ID == 368L)
			return "CKA_MODIFIABLE";
		if (ID == 514L)
			return "CKA_ALWAYS_AUTHENTICATE";
		if (ID == 528L)
			return "CKA_WRAP_WITH_TRUSTED";
		return "UNKNOWN";
	}

	@Override
	public String toString()
	{
		String Result = "";
		PKCS11AttributeListToStringNestedVars nestedVars = new PKCS11AttributeListToStringNestedVars();

		int i_, stop_;
		byte[] Buffer;
		i_ = 0;
		stop_ = this.getCount() - 1;
		if (i_ <= stop_)
		{
			do
			{
				Buffer = getValue(i_);
				// Each entry becomes one line of the form NAME=value ending in CR LF, with the
				// value rendered by binaryToString; an empty list gives "".
				Result = Result + getAttributeNameByID(nestedVars, getAttribute(i_)) + "=" + SBUtils.binaryToString(Buffer) + "\r\n";
				i_++;
			} while (!(i_ > stop_));
		}
		return Result;
	}

	static
	{
		// Runs the empty constant-initialization hook once when the class loads.
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
		
	}

	/**
	 * The unchecked cast to an inferred type lets any Throwable be thrown as if unchecked; the
	 * RuntimeException return type is never produced and only lets callers write throw
	 * rethrow(...).
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable throwable)
		throws T
	{
		throw (T)throwable;
	}

}
