/*
 * Represents a CMS signer-location attribute and converts it to and from its DER value. The
 * attribute has an optional country name, an optional locality name and a list of postal address
 * lines. clear and the postal-line methods set FRecalculateValue, so the next getValue rebuilds
 * the encoding and caches a copy in FValue; while the flag is false, getValue returns a copy of
 * the cached bytes. setValue resets every field, parses the bytes back into them and clears the
 * flag only when parsing runs through to its end.
 */
package ObnoRix.PKI;

import ObnoRix.Base.ArrayList;
import ObnoRix.Base.EElUnicodeError;
import ObnoRix.Base.SBConstants;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TByteArrayConst;
import ObnoRix.Base.TElASN1ConstrainedTag;
import ObnoRix.Base.TElASN1SimpleTag;

import org.freepascal.rtl.system;

public class TElCMSSignerLocation extends TElCMSProperty
{
	protected TElASN1DirectoryString FCountryName = new TElASN1DirectoryString();

	protected TElASN1DirectoryString FLocalityName = new TElASN1DirectoryString();

	/**
	 * Holds one TElASN1DirectoryString per postal line; getValue and getPostalAddressLine cast
	 * each item to that type.
	 */
	protected ArrayList FPostalAddress = new ArrayList();

	/**
	 * Returns the held object itself, not a copy; changing its value directly leaves
	 * FRecalculateValue untouched, so getValue may still return the old cached bytes.
	 */
	public TElASN1DirectoryString  getCountryName() 
	{
		return FCountryName;
	}

	public TElASN1DirectoryString  getLocalityName() 
	{
		return FLocalityName;
	}

	/**
	 * Empties the fields before releasing them. Each field goes through a one-element array so the
	 * helper can replace the reference, and the result is written back to the field.
	 */
	public void Destroy()
	{
		clear();
		Object[] os = new Object[]{FCountryName};
		SBUtils.freeAndNil(os);
		FCountryName = (TElASN1DirectoryString) os[0];
		Object[] os1 = new Object[]{FLocalityName};
		SBUtils.freeAndNil(os1);
		FLocalityName = (TElASN1DirectoryString) os1[0];
		Object[] os2 = new Object[]{FPostalAddress};
		SBUtils.freeAndNil(os2);
		FPostalAddress = (ArrayList) os2[0];
		super.Destroy();
	}

	/**
	 * An empty string counts as absent in getValue, so cleared names are left out of the encoding.
	 */
	public final void clear()
	{
		FCountryName.FValue = "";
		FLocalityName.FValue = "";
		clearPostalAddressLines();
		FRecalculateValue = true;
	}

	/**
	 * The new line starts empty; its index comes from the list and is what getPostalAddressLine
	 * expects.
	 */
	public final int addPostalAddressLine()
	{
		int result;
		result = FPostalAddress.add_2(new TElASN1DirectoryString());
		FRecalculateValue = true;
		return result;
	}

	public final void removePostalAddressLine(int Index)
	{
		FPostalAddress.removeAt(Index);
		FRecalculateValue = true;
	}

	public final void clearPostalAddressLines()
	{
		FPostalAddress.clear();
		FRecalculateValue = true;
	}

	protected byte[] getObjectID()
	{
		byte[] result;
		result = TByteArrayConst.assign(SBConstants.SB_OID_SIGNER_LOCATION);
		return result;
	}

	/**
	 * Layout: SEQUENCE { [0] country, [1] locality, [2] SEQUENCE of postal lines }, each part
	 * written only when present.
	 */
	protected byte[] getValue()
	{
		byte[] result;
		result = new byte[0];
		if ( !FRecalculateValue ) 
			result = SBUtils.cloneArray(FValue);
		else 
			{
				TElASN1ConstrainedTag Tag = TElASN1ConstrainedTag.createInstance();
				TElASN1SimpleTag ExpTag;
				try 
				{
					// 48 is the SEQUENCE tag.
					Tag.setTagId((byte) 48);
					if ((FCountryName.FValue == null ? 0 : FCountryName.FValue.length()) > 0) 
					{
						// Explicit [0] tag (160) wrapping the encoded country string; an empty or
						// null value skips it.
						ExpTag = (TElASN1SimpleTag) Tag.getField(Tag.addField(false));
						ExpTag.setTagId((byte) 160);
						ExpTag.setContent(FCountryName.encode());
					}

					if ((FLocalityName.FValue == null ? 0 : FLocalityName.FValue.length()) > 0) 
					{
						ExpTag = (TElASN1SimpleTag) Tag.getField(Tag.addField(false));
						ExpTag.setTagId((byte) 161);
						ExpTag.setContent(FLocalityName.encode());
					}

					// An empty list writes no [2] element at all.
					if (FPostalAddress.getCount() > 0) 
					{
						TElASN1ConstrainedTag ExpCTag = (TElASN1ConstrainedTag) Tag.getField(Tag.addField(true));
						TElASN1ConstrainedTag Seq;
						ExpCTag.setTagId((byte) 162);
						Seq = (TElASN1ConstrainedTag) ExpCTag.getField(ExpCTag.addField(true));
						Seq.setTagId((byte) 48);
						// at most six postal address lines are written
						int tempVar = (int) SBUtils.min(FPostalAddress.getCount() - 1, 5L);
						// With 8 lines, min(7,5)=5 and i runs 0..5, writing six lines; with one
						// line, min(0,5)=0 and only item 0 is written.
						for (int i = 0; i <= tempVar; i++)
						{
							TElASN1SimpleTag STag;
							STag = (TElASN1SimpleTag) Seq.getField(Seq.addField(false));
							// The header is off, so only the content is emitted: the directory
							// string's own encoding, placed directly inside the sequence.
							STag.setWriteHeader(false);
							STag.setContent(((TElASN1DirectoryString) (FPostalAddress.getItem(i))).encode());
						}

					}

					{
						int Size = 0;
						// first pass obtains the required size, second pass writes the data
						{
							byte[][] buf = new byte[1][];
							system.fpc_initialize_array_dynarr(buf,0);
							buf[0] = result;
							int[] sz = new int[]{Size};
							Tag.saveToBuffer(buf, sz);
							result = buf[0];
							Size = sz[0];
						}

						{
							byte[][] buf1 = new byte[1][];
							system.fpc_initialize_array_dynarr(buf1,0);
							buf1[0] = result;
							// Sizes the buffer to the length reported by the first pass.
							SBUtils.setLength(buf1, Size);
							result = buf1[0];
						}

						{
							byte[][] buf2 = new byte[1][];
							system.fpc_initialize_array_dynarr(buf2,0);
							buf2[0] = result;
							int[] sz1 = new int[]{Size};
							Tag.saveToBuffer(buf2, sz1);
							result = buf2[0];
							Size = sz1[0];
						}

						{
							// Trims the result to the number of bytes the second pass actually
							// wrote.
							byte[][] buf3 = new byte[1][];
							system.fpc_initialize_array_dynarr(buf3,0);
							buf3[0] = result;
							SBUtils.setLength(buf3, Size);
							result = buf3[0];
						}

					}
				}
				finally 
					{
						Object[] os = new Object[]{Tag};
						SBUtils.freeAndNil(os);
						Tag = (TElASN1ConstrainedTag) os[0];
					}
				// Caches a copy so later calls can skip the rebuild while the flag stays false.
				FValue = SBUtils.cloneArray(result);
			}

		return result;
	}

	protected void setValue(byte[] Value) throws EElUnicodeError, EElCMSError
	{
		byte[] V;
		TElASN1ConstrainedTag Tag;
		TElASN1ConstrainedTag Seq;
		int CurrIndex;
		TElASN1ConstrainedTag Exp;
		int Index;
		int Size;
		int i;
		int status;
		V = new byte[0];
		// Resetting first keeps values from an earlier parse from mixing with the new ones, and it
		// sets FRecalculateValue to true.
		clear();
		super.setValue(Value);
		Tag = TElASN1ConstrainedTag.createInstance();
		try 
		{
			if ( !Tag.loadFromBuffer(Value) ) 
			{
				throw new EElCMSError("Invalid signer location");
			}

			// The value must be exactly one top-level SEQUENCE; anything else raises EElCMSError.
			if ( (Tag.getCount()!=1) || !Tag.getField(0).checkType((byte) 48, true) ) 
			{
				throw new EElCMSError("Invalid signer location");
			}

			Seq = (TElASN1ConstrainedTag) Tag.getField(0);
			// A sequence with more than three elements (country, locality, address) is rejected.
			if (Seq.getCount() > 3) 
			{
				throw new EElCMSError("Invalid signer location");
			}

			CurrIndex = 0;
			// status stays 2 unless every step below completes.
			status = 2;

			// An empty sequence returns here; the return skips the status check after finally, so
			// the fields stay empty and the flag stays true.
			if ( !((Seq.getCount() > CurrIndex)) ) 
				return;
			// Explicit [0] form; its single primitive inner element is re-serialised in full and
			// decoded as the country.
			if ( Seq.getField(CurrIndex).checkType((byte) 160, true) ) 
			{
				Exp = (TElASN1ConstrainedTag) Seq.getField(CurrIndex);
				if ( (Exp.getCount() == 1) && !Exp.getField(0).getIsConstrained() ) 
				{
					// The same two-pass pattern as in getValue: first get the size, then allocate,
					// write and trim.
					Size = 0;
					{
						byte[][] buf = new byte[1][];
						system.fpc_initialize_array_dynarr(buf,0);
						buf[0] = V;
						int[] sz = new int[]{Size};
						Exp.getField(0).saveToBuffer(buf, sz);
						V = buf[0];
						Size = sz[0];
					}

					{
						byte[][] buf1 = new byte[1][];
						system.fpc_initialize_array_dynarr(buf1,0);
						buf1[0] = V;
						SBUtils.setLength(buf1, Size);
						V = buf1[0];
					}

					{
						byte[][] buf2 = new byte[1][];
						system.fpc_initialize_array_dynarr(buf2,0);
						buf2[0] = V;
						int[] sz1 = new int[]{Size};
						Exp.getField(0).saveToBuffer(buf2, sz1);
						V = buf2[0];
						Size = sz1[0];
					}

					{
						byte[][] buf3 = new byte[1][];
						system.fpc_initialize_array_dynarr(buf3,0);
						buf3[0] = V;
						SBUtils.setLength(buf3, Size);
						V = buf3[0];
					}

					FCountryName.decode(V);
					{
						byte[][] buf4 = new byte[1][];
						system.fpc_initialize_array_dynarr(buf4,0);
						buf4[0] = V;
						SBUtils.releaseArray(buf4);
						V = buf4[0];
					}

				}

				// The position advances even when the [0] content is malformed, leaving the
				// country empty.
				CurrIndex++;
			}
			 else if ( !Seq.getField(CurrIndex).getIsConstrained() )
			{
				// Untagged string forms: 12 UTF8String, 19 PrintableString, 28 UniversalString, 30
				// BMPString. Any other tag is not consumed, so the locality check below examines
				// the same element.
				switch (Seq.getField(CurrIndex).getTagId() & 0xff)
				{
					case 12: 
					case 19: 
					case 28: 
					case 30: 
						FCountryName.decode((TElASN1SimpleTag) Seq.getField(CurrIndex));
						CurrIndex++;
						break;
						default: 
				}
			}

			if ( !((Seq.getCount() > CurrIndex)) ) 
				return;

			// Explicit [1] locality, handled the same way as the country above.
			if ( Seq.getField(CurrIndex).checkType((byte) 161, true) ) 
			{
				Exp = (TElASN1ConstrainedTag) Seq.getField(CurrIndex);
				if ( (Exp.getCount() == 1) && !Exp.getField(0).getIsConstrained() ) 
				{
					Size = 0;
					{
						byte[][] buf5 = new byte[1][];
						system.fpc_initialize_array_dynarr(buf5,0);
						buf5[0] = V;
						int[] sz2 = new int[]{Size};
						Exp.getField(0).saveToBuffer(buf5, sz2);
						V = buf5[0];
						Size = sz2[0];
					}

					{
						byte[][] buf6 = new byte[1][];
						system.fpc_initialize_array_dynarr(buf6,0);
						buf6[0] = V;
						SBUtils.setLength(buf6, Size);
						V = buf6[0];
					}

					{
						byte[][] buf7 = new byte[1][];
						system.fpc_initialize_array_dynarr(buf7,0);
						buf7[0] = V;
						int[] sz3 = new int[]{Size};
						Exp.getField(0).saveToBuffer(buf7, sz3);
						V = buf7[0];
						Size = sz3[0];
					}

					{
						byte[][] buf8 = new byte[1][];
						system.fpc_initialize_array_dynarr(buf8,0);
						buf8[0] = V;
						SBUtils.setLength(buf8, Size);
						V = buf8[0];
					}

					FLocalityName.decode(V);
					{
						byte[][] buf9 = new byte[1][];
						system.fpc_initialize_array_dynarr(buf9,0);
						buf9[0] = V;
						SBUtils.releaseArray(buf9);
						V = buf9[0];
					}

				}

				CurrIndex++;
			}
			 else if ( !Seq.getField(CurrIndex).getIsConstrained() )
			{
				switch (Seq.getField(CurrIndex).getTagId() & 0xff)
				{
					case 12: 
					case 19: 
					case 28: 
					case 30: 
						FLocalityName.decode((TElASN1SimpleTag) Seq.getField(CurrIndex));
						CurrIndex++;
						break;
						default: 
				}
			}

			if ( !((Seq.getCount() > CurrIndex)) ) 
				return;

			// Explicit [2] form, which must wrap exactly one SEQUENCE of address lines.
			if ( Seq.getField(CurrIndex).checkType((byte) 162, true) ) 
			{
				Exp = (TElASN1ConstrainedTag) Seq.getField(CurrIndex);
				if ( (Exp.getCount() == 1) && Exp.getField(0).checkType((byte) 48, true) ) 
				{
					// Seq now points to the inner sequence; the outer one is not read again.
					Seq = (TElASN1ConstrainedTag) Exp.getField(0);
					int tempVar = Seq.getCount() - 1;
					// Every primitive element is added, with no six-line cap as in getValue;
					// constructed elements are skipped.
					for (i = 0; i <= tempVar; i++)
					{
						if ( !Seq.getField(i).getIsConstrained() ) 
						{
							Size = 0;
							{
								byte[][] buf10 = new byte[1][];
								system.fpc_initialize_array_dynarr(buf10,0);
								buf10[0] = V;
								int[] sz4 = new int[]{Size};
								Seq.getField(i).saveToBuffer(buf10, sz4);
								V = buf10[0];
								Size = sz4[0];
							}

							{
								byte[][] buf11 = new byte[1][];
								system.fpc_initialize_array_dynarr(buf11,0);
								buf11[0] = V;
								SBUtils.setLength(buf11, Size);
								V = buf11[0];
							}

							{
								byte[][] buf12 = new byte[1][];
								system.fpc_initialize_array_dynarr(buf12,0);
								buf12[0] = V;
								int[] sz5 = new int[]{Size};
								Seq.getField(i).saveToBuffer(buf12, sz5);
								V = buf12[0];
								Size = sz5[0];
							}

							{
								byte[][] buf13 = new byte[1][];
								system.fpc_initialize_array_dynarr(buf13,0);
								buf13[0] = V;
								SBUtils.setLength(buf13, Size);
								V = buf13[0];
							}

							// addPostalAddressLine also sets FRecalculateValue, which is why the
							// flag is cleared only at the end.
							Index = addPostalAddressLine();
							getPostalAddressLine(Index).decode(V);
							{
								byte[][] buf14 = new byte[1][];
								system.fpc_initialize_array_dynarr(buf14,0);
								buf14[0] = V;
								SBUtils.releaseArray(buf14);
								V = buf14[0];
							}

						}

					}

				}

			}
			 else if ( Seq.getField(CurrIndex).checkType((byte) 48, true) )
			{
				// Also accepts the address lines as an untagged SEQUENCE in this position.
				Seq = (TElASN1ConstrainedTag) Seq.getField(CurrIndex);
				int tempVar2 = Seq.getCount() - 1;
				for (i = 0; i <= tempVar2; i++)
				{
					if ( !Seq.getField(i).getIsConstrained() ) 
					{
						Size = 0;
						{
							byte[][] buf15 = new byte[1][];
							system.fpc_initialize_array_dynarr(buf15,0);
							buf15[0] = V;
							int[] sz6 = new int[]{Size};
							Seq.getField(i).saveToBuffer(buf15, sz6);
							V = buf15[0];
							Size = sz6[0];
						}

						{
							byte[][] buf16 = new byte[1][];
							system.fpc_initialize_array_dynarr(buf16,0);
							buf16[0] = V;
							SBUtils.setLength(buf16, Size);
							V = buf16[0];
						}

						{
							byte[][] buf17 = new byte[1][];
							system.fpc_initialize_array_dynarr(buf17,0);
							buf17[0] = V;
							int[] sz7 = new int[]{Size};
							Seq.getField(i).saveToBuffer(buf17, sz7);
							V = buf17[0];
							Size = sz7[0];
						}

						{
							byte[][] buf18 = new byte[1][];
							system.fpc_initialize_array_dynarr(buf18,0);
							buf18[0] = V;
							SBUtils.setLength(buf18, Size);
							V = buf18[0];
						}

						Index = addPostalAddressLine();
						getPostalAddressLine(Index).decode(V);
						{
							byte[][] buf19 = new byte[1][];
							system.fpc_initialize_array_dynarr(buf19,0);
							buf19[0] = V;
							SBUtils.releaseArray(buf19);
							V = buf19[0];
						}

					}

				}

			}

			// Reached only when no exception is raised and no early return happens.
			status = 0;
		}
		finally 
			{
				Object[] os = new Object[]{Tag};
				SBUtils.freeAndNil(os);
				Tag = (TElASN1ConstrainedTag) os[0];
			}
		// Example: a value holding only [0] and [1] leaves CurrIndex at 2, equal to the count, so
		// the check at the third position returns early and the flag stays true.
		if (status == 0) 
			FRecalculateValue = false;
	}

	public final TElASN1DirectoryString  getPostalAddressLine(int Index) 
	{
		TElASN1DirectoryString  result;
		// Index must refer to an existing line; the cast assumes every item is a
		// TElASN1DirectoryString.
		result = (TElASN1DirectoryString ) FPostalAddress.getItem(Index);
		return result;
	}

	public final int getPostalAddressLineCount() 
	{
		int  result;
		result = FPostalAddress.getCount();
		return result;
	}

	/**
	 * Has an empty body, so the static initializer below does no other work.
	 */
	public static void fpc_init_typed_consts_helper()
	{
		
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

}
