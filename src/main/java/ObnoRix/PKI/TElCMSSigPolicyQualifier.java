/*
 * Holds one signature-policy qualifier and converts it to and from an ASN.1 SEQUENCE made of an
 * OID followed by a qualifier body. FQualifierType decides which fields are used. spqtURI uses
 * FURI. spqtUserNotice uses FOrganization, FNoticeNumbers and FExplicitText. spqtCustom uses FID,
 * with FCustomData written raw. saveToTag reads these fields to fill a tag the caller owns, while
 * loadFromTag calls clear() first and then sets the fields from a parsed tag, so nothing from
 * earlier use survives a load. FUseUTF8 chooses between UTF8String and VisibleString when writing,
 * and on reading it is set from the string tag actually found.
 */
package ObnoRix.PKI;

import ObnoRix.Base.ArrayList;
import ObnoRix.Base.EElUnicodeError;
import ObnoRix.Base.SBASN1Tree;
import ObnoRix.Base.SBStrUtils;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TByteArrayConst;
import ObnoRix.Base.TElASN1ConstrainedTag;
import ObnoRix.Base.TElASN1CustomTag;
import ObnoRix.Base.TElASN1SimpleTag;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElCMSSigPolicyQualifier extends TObject
{
	/**
	 * OID content bytes. loadFromTag sets this from the first field for every qualifier type, but
	 * saveToTag writes it out only in the custom case.
	 */
	protected byte[] FID;
	/**
	 * A complete encoded element. saveToTag writes it with the header suppressed, so its bytes
	 * appear in the output unchanged.
	 */
	protected byte[] FCustomData;
	protected String FURI;
	protected String FExplicitText;
	protected String FOrganization;
	/**
	 * Notice numbers in order. The list object is created in the constructor, only emptied by
	 * clear(), and freed in Destroy.
	 */
	protected ArrayList FNoticeNumbers;
	protected TSBSigPolicyQualifierType FQualifierType;
	protected boolean FUseUTF8;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElCMSSigPolicyQualifier()
	{
		super();
		// A new qualifier starts as spqtCustom, which is the same type clear() restores.
		FQualifierType = TSBSigPolicyQualifierType.spqtCustom;
		FNoticeNumbers = new ArrayList();
		FUseUTF8 = false;
	}

	
	/**
	 * Each field is passed to the release helpers through a one-element array so the helper's
	 * result can be written back into the field.
	 */
	public void Destroy()
	{
		Object[] tempObject0 = new Object[]{FNoticeNumbers};
		SBUtils.freeAndNil(tempObject0);
		FNoticeNumbers = (ArrayList) tempObject0[0];
		byte[][] tempArray0 = new byte[1][];
		system.fpc_initialize_array_dynarr(tempArray0, 0);
		tempArray0[0] = FID;
		byte[][] tempArray1 = new byte[1][];
		system.fpc_initialize_array_dynarr(tempArray1, 0);
		tempArray1[0] = FCustomData;
		SBUtils.releaseArrays(tempArray0, tempArray1);
		FID = tempArray0[0];
		FCustomData = tempArray1[0];
		String[] tempArray00 = new String[1];
		system.fpc_initialize_array_unicodestring(tempArray00, 0);
		tempArray00[0] = FURI;
		SBUtils.releaseString(tempArray00);
		FURI = tempArray00[0];
		String[] tempArray01 = new String[1];
		system.fpc_initialize_array_unicodestring(tempArray01, 0);
		tempArray01[0] = FExplicitText;
		SBUtils.releaseString(tempArray01);
		FExplicitText = tempArray01[0];
		String[] tempArray02 = new String[1];
		system.fpc_initialize_array_unicodestring(tempArray02, 0);
		tempArray02[0] = FOrganization;
		SBUtils.releaseString(tempArray02);
		FOrganization = tempArray02[0];
		super.Destroy();
	}

	
	/**
	 * Resets every field so that loadFromTag starts from a blank qualifier. The notice list object
	 * is kept and only emptied.
	 */
	public final void clear()
	{
		clearNoticeNumbers();
		FID = SBUtils.emptyArray();
		FQualifierType = TSBSigPolicyQualifierType.spqtCustom;
		FURI = "";
		FExplicitText = "";
		FOrganization = "";
		FCustomData = SBUtils.emptyArray();
		FUseUTF8 = false;
	}

	/**
	 * Appends a null placeholder and returns its index. setNoticeNumber must fill that slot before
	 * getNoticeNumber reads it, because getNoticeNumber unboxes the item as an Integer;
	 * loadFromTag follows this order.
	 */
	public final int addNoticeNumber()
	{
		return FNoticeNumbers.add_2((byte[]) null);
	}

	public final void removeNoticeNumber(int Index)
	{
		FNoticeNumbers.removeAt(Index);
	}

	public final void clearNoticeNumbers()
	{
		FNoticeNumbers.clear();
	}

	public final int getNoticeNumber(int Index)
	{
		return ((Integer) FNoticeNumbers.getItem(Index)).intValue();
	}

	public final void setNoticeNumber(int Index, int Value)
	{
		FNoticeNumbers.setItem(Index, Value);
	}

	public final int getNoticeNumberCount()
	{
		return FNoticeNumbers.getCount();
	}

	public final void setCustomData(byte[] V)
	{
		FCustomData = SBUtils.cloneArray(V);
	}

	public final void setID(byte[] V)
	{
		FID = SBUtils.cloneArray(V);
	}

	/**
	 * Turns Tag into a SEQUENCE whose first field is the OID. The body fields are then appended
	 * according to FQualifierType.
	 */
	protected final void saveToTag(TElASN1ConstrainedTag Tag)
	{
		byte[] FmtValue = new byte[0];
		
		try
		{
			Tag.setTagId((byte)0x30);
			int tempInt0 = 0;
			tempInt0 = Tag.addField(false);
			TElASN1SimpleTag STag = (TElASN1SimpleTag)Tag.getField(tempInt0);
			STag.setTagId((byte)6);
			switch (FQualifierType.fpcOrdinal())
			{
				case 0: // spqtURI
				{
					// For a URI qualifier the body is an IA5String (tag 0x16) holding the bytes of
					// FURI.
					STag.setContent(TByteArrayConst.assign(SBCMS.SB_OID_SPQ_URI));
					STag = (TElASN1SimpleTag) Tag.getField(Tag.addField(false));
					STag.setTagId((byte) 0x16);
					byte[] TmpBuf = SBUtils.bytesOfString(FURI);
					STag.setContent(TmpBuf);

					byte[][] tempArray0;

					tempArray0 = new byte[][]{TmpBuf};
					SBUtils.releaseArray(tempArray0);
					TmpBuf = tempArray0[0];
					break;
				}
				case 1: // spqtUserNotice
				{
					STag.setContent(TByteArrayConst.assign(SBCMS.SB_OID_SPQ_UNOTICE));
					// The user-notice body is a SEQUENCE holding an optional noticeRef SEQUENCE
					// followed by optional explicit text. If both are empty, it is written as an
					// empty SEQUENCE.
					TElASN1ConstrainedTag CTag = (TElASN1ConstrainedTag)Tag.getField(Tag.addField(true));
					CTag.setTagId((byte)0x30);
					// A null organization counts as empty. For example, an empty organization with
					// two notice numbers still writes a noticeRef, and its organization string is
					// empty.
					if (((FOrganization == null) ? 0 : FOrganization.length()) > 0 || getNoticeNumberCount() > 0)
					{
						TElASN1ConstrainedTag Seq = (TElASN1ConstrainedTag)CTag.getField(CTag.addField(true));
						Seq.setTagId((byte)0x30);
						STag = (TElASN1SimpleTag)Seq.getField(Seq.addField(false));
						// Tag 0x1a is VisibleString, filled with bytesOfString. Tag 12 is
						// UTF8String, filled with strToUTF8.
						if (!FUseUTF8)
						{
							STag.setTagId((byte)0x1a);
							FmtValue = SBUtils.bytesOfString(FOrganization);
						}
						else
						{
							STag.setTagId((byte)12);
							FmtValue = SBStrUtils.strToUTF8(FOrganization);
						}
						STag.setContent(FmtValue);

						// The numbers go into an inner SEQUENCE as INTEGERs. k starts at -1 so the
						// loop runs once per number: with 3 numbers k takes 0, 1, 2. With no
						// numbers the loop is skipped and the inner SEQUENCE stays empty.
						TElASN1ConstrainedTag InnerSeq = (TElASN1ConstrainedTag)Seq.getField(Seq.addField(true));
						InnerSeq.setTagId((byte)0x30);
						int tempInt2 = 0;
						tempInt2 = getNoticeNumberCount() - 1;
						int k = 0;
						if (tempInt2 >= k)
						{
							--k;
							do
							{
								++k;
								STag = (TElASN1SimpleTag)InnerSeq.getField(InnerSeq.addField(false));
								STag.setTagId((byte)2);
								SBASN1Tree.asn1WriteInteger(STag, getNoticeNumber(k));
							}
							while (tempInt2 > k);
						}
					}
					// The explicit text comes after the noticeRef and uses the same FUseUTF8
					// choice, so both strings share one string type.
					if (((FExplicitText == null) ? 0 : FExplicitText.length()) > 0)
					{
						STag = (TElASN1SimpleTag) CTag.getField(CTag.addField(false));
						if (!FUseUTF8)
						{
							STag.setTagId((byte)0x1a);
							FmtValue = SBUtils.bytesOfString(FExplicitText);
						}
						else
						{
							STag.setTagId((byte)12);
							FmtValue = SBStrUtils.strToUTF8(FExplicitText);
						}
						STag.setContent(FmtValue);
					}
					break;
				}
				case 2: // spqtCustom
				{
					// In the custom case the OID comes from FID, and the second field has no
					// header of its own. FCustomData is therefore emitted exactly as stored,
					// matching the whole element that loadFromTag captures.
					STag.setContent(FID);
					STag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
					STag.setWriteHeader(false);
					STag.setContent(FCustomData);
					break;
				}
			}
		}
		finally
		{
			// FmtValue is released here even if one of the encoding steps throws.
			byte[][] tempArray0;

			tempArray0 = new byte[][]{FmtValue};
			SBUtils.releaseArray(tempArray0);
			FmtValue = tempArray0[0];
		}
	}

	/**
	 * Tag must be a SEQUENCE of exactly two fields whose first is a primitive OID, or EElCMSError
	 * is thrown. The OID is compared with the URI and user-notice constants, and any other OID is
	 * treated as custom.
	 */
	protected final void loadFromTag(TElASN1ConstrainedTag Tag) throws EElUnicodeError, EElCMSError
	{
		clear();
		if ((int)(Tag.getTagId() & 0xff) != 0x30 || Tag.getCount() != 2 || !Tag.getField(0).checkType((byte)6, false))
			throw new EElCMSError("Invalid policy qualifier");
		FID = ((TElASN1SimpleTag) Tag.getField(0)).getContent();
		if (SBUtils.compareContent(FID, TByteArrayConst.assign_2(SBCMS.SB_OID_SPQ_URI)))
		{
			if (!Tag.getField(1).checkType((byte)0x16, false))
				throw new EElCMSError("Invalid policy qualifier");
			FURI = SBUtils.stringOfBytes(((TElASN1SimpleTag)Tag.getField(1)).getContent());
			FQualifierType = TSBSigPolicyQualifierType.spqtURI;
		}
		else
		{
			if (SBUtils.compareContent(FID, TByteArrayConst.assign_2(SBCMS.SB_OID_SPQ_UNOTICE)))
			{
				// CurrIndex moves past an optional constructed noticeRef so the next primitive
				// field can be read as explicit text. For example, a body holding only a text
				// string fails the first test at index 0, leaves CurrIndex at 0, and the text is
				// read from index 0.
				if (!Tag.getField(1).checkType((byte)0x30, true))
					throw new EElCMSError("Invalid policy qualifier");
				TElASN1ConstrainedTag Seq = (TElASN1ConstrainedTag)Tag.getField(1);
				int CurrIndex = 0;
				if (Seq.getCount() > CurrIndex && Seq.getField(CurrIndex).getIsConstrained())
				{
					if (!Seq.getField(CurrIndex).checkType((byte)0x30, true))
						throw new EElCMSError("Invalid policy qualifier");
					TElASN1ConstrainedTag SubSeq = (TElASN1ConstrainedTag)Seq.getField(CurrIndex);
					// A noticeRef must have exactly two fields: a primitive organization string
					// and a SEQUENCE of numbers.
					if (SubSeq.getCount() != 2 || SubSeq.getField(0).getIsConstrained() || !SubSeq.getField(1).checkType((byte)0x30, true))
						throw new EElCMSError("Invalid policy qualifier");
					// Any string tag other than UTF8String (0x0c) is decoded with stringOfBytes,
					// so VisibleString, IA5String and the rest are all read the same way.
					if ((SubSeq.getField(0).getTagId() & 0xff) != 0x0c)
					{
						FUseUTF8 = false;
					}
					else
					{
						FUseUTF8 = true;
					}
					if (!FUseUTF8)
						FOrganization = SBUtils.stringOfBytes(((TElASN1SimpleTag)SubSeq.getField(0)).getContent());
					else
						FOrganization = SBStrUtils.utf8ToStr(((TElASN1SimpleTag)SubSeq.getField(0)).getContent());
					SubSeq = (TElASN1ConstrainedTag)SubSeq.getField(1);
					int tempInt1 = 0;
					tempInt1 = SubSeq.getCount() - 1;
					int tempInt0 = 0;
					if (tempInt1 >= tempInt0)
					{
						--tempInt0;
						do
						{
							++tempInt0;
							// Entries in the numbers SEQUENCE that are not INTEGERs are skipped,
							// not treated as errors.
							if (SubSeq.getField(tempInt0).checkType((byte)2, false))
							{

								int Index = this.addNoticeNumber();
								setNoticeNumber(Index, SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag)SubSeq.getField(tempInt0)));
							}
						}
						while (tempInt1 > tempInt0);
					}
					CurrIndex++;
				}
				// Only one text element is read, and any fields after it are ignored. FUseUTF8 is
				// overwritten here, so when text is present the final value follows the text's
				// tag, not the organization's.
				if (Seq.getCount() > CurrIndex && !Seq.getField(CurrIndex).getIsConstrained())
				{
					if ((Seq.getField(CurrIndex).getTagId() & 0xff) != 0x0c)
					{
						FUseUTF8 = false;
					}
					else
					{
						FUseUTF8 = true;
					}
					if (!FUseUTF8)
						FExplicitText = SBUtils.stringOfBytes(((TElASN1SimpleTag)Seq.getField(CurrIndex)).getContent());
					else
						FExplicitText = SBStrUtils.utf8ToStr(((TElASN1SimpleTag)Seq.getField(CurrIndex)).getContent());
				}
				FQualifierType = TSBSigPolicyQualifierType.spqtUserNotice;
			}
			else
			{
				// first call obtains the required size, second one writes the data
				TElASN1CustomTag temp1tag0 = Tag.getField(1);
				// The second field is serialized whole, header included, which is why saveToTag
				// writes FCustomData back with the header turned off.
				byte[][] tempArray1 = new byte[][]{FCustomData};

				int[] tempIntArray1 = new int[]{0};
				temp1tag0.saveToBuffer(tempArray1, tempIntArray1);
				FCustomData = tempArray1[0];
				int i = tempIntArray1[0];
				byte[][] temp1ptr1tempArray0 = new byte[][]{FCustomData};
				SBUtils.setLength(temp1ptr1tempArray0, i);
				FCustomData = temp1ptr1tempArray0[0];
				temp1tag0 = Tag.getField(1);
				tempArray1 = new byte[][]{FCustomData};

				tempIntArray1 = new int[]{i};
				temp1tag0.saveToBuffer(tempArray1, tempIntArray1);
				FCustomData = tempArray1[0];
				i = tempIntArray1[0];
				byte[][] temp1ptr2tempArray0 = new byte[][]{FCustomData};
				// This trims FCustomData to the byte count the second saveToBuffer call reports.
				SBUtils.setLength(temp1ptr2tempArray0, i);
				FCustomData = temp1ptr2tempArray0[0];
				FQualifierType = TSBSigPolicyQualifierType.spqtCustom;
			}
		}
	}


	public byte[] getCustomData()
	{
		return FCustomData;
	}

	public String getExplicitText()
	{
		return FExplicitText;
	}

	public byte[] getID()
	{
		return FID;
	}

	public String getOrganization()
	{
		return FOrganization;
	}

	public TSBSigPolicyQualifierType getQualifierType()
	{
		TSBSigPolicyQualifierType spqtURI = TSBSigPolicyQualifierType.spqtURI;
		return FQualifierType;
	}

	public String getURI()
	{
		return FURI;
	}

	public boolean getUseUTF8()
	{
		return FUseUTF8;
	}

	public void setExplicitText(String __fpc_newval__)
	{
		FExplicitText = __fpc_newval__;
	}

	public void setOrganization(String __fpc_newval__)
	{
		FOrganization = __fpc_newval__;
	}

	public void setQualifierType(TSBSigPolicyQualifierType __fpc_newval__)
	{
		FQualifierType = __fpc_newval__;
	}

	public void setURI(String __fpc_newval__)
	{
		FURI = __fpc_newval__;
	}

	/**
	 * This affects only how saveToTag encodes strings; loadFromTag replaces it with the tag it
	 * finds.
	 */
	public void setUseUTF8(boolean __fpc_newval__)
	{
		FUseUTF8 = __fpc_newval__;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
