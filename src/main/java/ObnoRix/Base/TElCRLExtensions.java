/*
 * Holds the extensions of a CRL: five known kinds live in their own fields, every other kind goes
 * into a list of generic extensions, and the FIncluded bitmask records which known kinds are
 * present. loadFromTag walks a parsed 0xA0-tagged wrapper holding a sequence of extension
 * sequences and hands each OID, critical flag and value to addExtension, which routes it by OID.
 * saveToTag writes the flagged known extensions in fixed bit order and then the generic list, each
 * into a new child of the given tag. Destroy frees the list items, the list and the five known
 * objects.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElCRLExtensions extends TObject
{
	/**
	 * Owned generic extensions for unrecognised OIDs; their items are freed by clearList,
	 * setOtherCount and Destroy.
	 */
	ArrayList FOtherExtensions = new ArrayList();
	TElAlternativeNameExtension FIssuerAlternativeName = new TElAlternativeNameExtension(true);
	TElAuthorityKeyIdentifierCRLExtension FAuthorityKeyIdentifier = new TElAuthorityKeyIdentifierCRLExtension();
	TElCRLNumberCRLExtension FCRLNumber = new TElCRLNumberCRLExtension();
	TElDeltaCRLIndicatorCRLExtension FDeltaCRLIndicator = new TElDeltaCRLIndicatorCRLExtension();
	TElIssuingDistributionPointCRLExtension FDistributionPoint = new TElIssuingDistributionPointCRLExtension();
	/**
	 * Bitmask of known extensions present: 0x01 authority key identifier, 0x02 issuer alternative
	 * name, 0x04 CRL number, 0x08 delta CRL indicator, 0x10 issuing distribution point. saveToTag
	 * writes only those whose bit is set.
	 */
	int FIncluded;
	/**
	 * Copied onto each extension just before saveToTag writes it.
	 */
	boolean FSaveDefaultASN1Tags = false;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public void Destroy()
	{
		// Frees every generic extension first, so the list itself can then be freed empty.
		clearList();
		Object[] tempVar = {FIssuerAlternativeName};
		SBUtils.freeAndNil(tempVar);
		FIssuerAlternativeName = (TElAlternativeNameExtension)tempVar[0];
		Object[] tempVar2 = {FAuthorityKeyIdentifier};
		SBUtils.freeAndNil(tempVar2);
		FAuthorityKeyIdentifier = (TElAuthorityKeyIdentifierCRLExtension)tempVar2[0];
		Object[] tempVar3 = {FCRLNumber};
		SBUtils.freeAndNil(tempVar3);
		FCRLNumber = (TElCRLNumberCRLExtension)tempVar3[0];
		Object[] tempVar4 = {FDistributionPoint};
		SBUtils.freeAndNil(tempVar4);
		FDistributionPoint = (TElIssuingDistributionPointCRLExtension)tempVar4[0];
		Object[] tempVar5 = {FDeltaCRLIndicator};
		SBUtils.freeAndNil(tempVar5);
		FDeltaCRLIndicator = (TElDeltaCRLIndicatorCRLExtension)tempVar5[0];
		Object[] tempVar6 = {FOtherExtensions};
		SBUtils.freeAndNil(tempVar6);
		FOtherExtensions = (ArrayList)tempVar6[0];
		super.Destroy();
	}

	/**
	 * Returns 0 on success and 8705 on any structural mismatch: a wrapper tag other than 0xA0 or
	 * with other than one child, or an item that is not a SEQUENCE with an OID first. Extensions
	 * added before a failing item stay added, and neither FIncluded nor the generic list is reset
	 * first, so loading twice accumulates generic extensions.
	 */
	final int loadFromTag(TElASN1ConstrainedTag Tag)
	{
		int result = 0;
		if (((((short)(Tag.getTagId() & 0xFF)) != (0xA0 & 0xFF)) || (Tag.getCount() != 1)))
		{
			result = 8705;
			return result;
		}
		TElASN1ConstrainedTag Tag1 = (TElASN1ConstrainedTag)Tag.getField(0);
		int I = 0;
		// With an empty inner sequence stop is -1 and the loop body never runs, leaving result 0.
		int stop = Tag1.getCount() - 1;
		if (I <= stop)
		{
			do 
			{
				if ((Tag1.getField(I).getIsConstrained() && (((short)(Tag1.getField(I).getTagId() & 0xFF)) == (0x30 & 0xFF))))
				{
					TElASN1ConstrainedTag CTag = (TElASN1ConstrainedTag)Tag1.getField(I);
					if (((CTag.getCount() < 2) || CTag.getField(0).getIsConstrained() || (((short)(CTag.getField(0).getTagId() & 0xFF)) != (0x06 & 0xFF))))
					{
						result = 8705;
						return result;
					}
					byte[] ExtOID = ((TElASN1SimpleTag)CTag.getField(0)).getContent();
					boolean ExtCritical;
					int Index;
					// Only a three-element item carries the BOOLEAN critical flag; with any other
					// count the value is expected at index 1 and the extension is non-critical.
					// For example OID, BOOLEAN, OCTET STRING gives Index 2, while OID, OCTET
					// STRING gives Index 1.
					if (CTag.getCount() != 3)
					{
						ExtCritical = false;
						Index = 1;
					}
					else
					{
						if (CTag.getField(1).getIsConstrained() || (((short)(CTag.getField(1).getTagId() & 0xFF)) != (0x01 & 0xFF)))
						{
							result = 8705;
							return result;
						}
						byte[] content = ((TElASN1SimpleTag)CTag.getField(1)).getContent();
						// Critical is true when the BOOLEAN's first content byte is non-zero;
						// empty content counts as false.
						ExtCritical = (((((content != null) ? content.length : 0) != 0) && ((((short)(content[0] & 0xFF) & 0xFF) != 0x00))) ? true : false);
						Index = 2;
					}
					if (CTag.getField(Index).getIsConstrained() || (((short)(CTag.getField(Index).getTagId() & 0xFF)) != (0x04 & 0xFF)))
					{
						result = 8705;
						return result;
					}
					// The raw OCTET STRING content is passed on, and addExtension passes it
					// through cloneArray.
					addExtension(ExtOID, ExtCritical, ((TElASN1SimpleTag)CTag.getField(Index)).getContent());
				}
				else
				{
					result = 8705;
					return result;
				}
			}
			while (I++ != stop);
		}
		return result;
	}

	final void saveToTag(TElASN1ConstrainedTag Tag)
	{
		// The tag becomes a SEQUENCE whatever its previous id, and each extension below gets its
		// own new constrained child.
		Tag.setTagId((byte)0x30);
		if ((FIncluded & 0x01) == 0x01)
		{
			TElASN1ConstrainedTag TagSeq = (TElASN1ConstrainedTag)Tag.getField(Tag.addField(true));
			FAuthorityKeyIdentifier.setSaveDefaultASN1Tags(FSaveDefaultASN1Tags);
			FAuthorityKeyIdentifier.saveToTag(TagSeq);
		}
		if ((FIncluded & 0x02) == 0x02)
		{
			TElASN1ConstrainedTag TagSeq = (TElASN1ConstrainedTag)Tag.getField(Tag.addField(true));
			// first store the OID and correct flags, then save to tag
			FIssuerAlternativeName.setOID(TByteArrayConst.assign(SBCRL.SB_OID_EXT_ISSUERALTERNATIVENAME));
			FIssuerAlternativeName.setSaveDefaultASN1Tags(FSaveDefaultASN1Tags);
			FIssuerAlternativeName.saveToTag(TagSeq);
		}
		if ((FIncluded & 0x04) == 0x04)
		{
			TElASN1ConstrainedTag TagSeq = (TElASN1ConstrainedTag)Tag.getField(Tag.addField(true));
			FCRLNumber.setSaveDefaultASN1Tags(FSaveDefaultASN1Tags);
			FCRLNumber.saveToTag(TagSeq);
		}
		if ((FIncluded & 0x08) == 0x08)
		{
			TElASN1ConstrainedTag TagSeq = (TElASN1ConstrainedTag)Tag.getField(Tag.addField(true));
			FDeltaCRLIndicator.setSaveDefaultASN1Tags(FSaveDefaultASN1Tags);
			FDeltaCRLIndicator.saveToTag(TagSeq);
		}
		if ((FIncluded & 0x10) == 0x10)
		{
			TElASN1ConstrainedTag TagSeq = (TElASN1ConstrainedTag)Tag.getField(Tag.addField(true));
			FDistributionPoint.setSaveDefaultASN1Tags(FSaveDefaultASN1Tags);
			FDistributionPoint.saveToTag(TagSeq);
		}
		// Generic extensions follow the known ones, in list order.
		for (int I = 0, stop = getOtherCount() - 1; I <= stop; I++)
		{
			TElASN1ConstrainedTag TagSeq = (TElASN1ConstrainedTag)Tag.getField(Tag.addField(true));
			getOtherExtension(I).setSaveDefaultASN1Tags(FSaveDefaultASN1Tags);
			getOtherExtension(I).saveToTag(TagSeq);
		}
	}

	public final TElCustomExtension getOtherExtension(int Index)
	{
		TElCustomExtension result = ((TElCustomExtension)FOtherExtensions.getItem(Index));
		return result;
	}

	public final int getOtherCount()
	{
		int result = FOtherExtensions.getCount();
		return result;
	}

	/**
	 * Grows the list with empty generic extensions or shrinks it by freeing the tail before
	 * removing it. For example, with 5 items and Value 2, items 2 to 4 are freed and
	 * removeRange(2, 3) drops them; a Value equal to the count changes nothing.
	 */
	public final void setOtherCount(int Value)
	{
		while (FOtherExtensions.getCount() < Value)
		{
			FOtherExtensions.add_2(new TElCustomExtension());
		}
		if (FOtherExtensions.getCount() > Value)
		{
			for (int I = Value, stop = FOtherExtensions.getCount() - 1; I <= stop; I++)
				((TElCustomExtension)FOtherExtensions.getItem(I)).Free();
			FOtherExtensions.removeRange(Value, FOtherExtensions.getCount() - Value);
		}
	}

	final void clearList()
	{
		for (int I = 0, stop = FOtherExtensions.getCount() - 1; I <= stop; I++)
			((TElCustomExtension)FOtherExtensions.getItem(I)).Free();
		FOtherExtensions.clear();
	}

	/**
	 * Routes one extension by OID. A known OID frees the object in its field, puts a fresh one
	 * there and sets its FIncluded bit, so a repeated known OID replaces the earlier one; any
	 * other OID appends a new generic extension, so repeats are all kept. The result is always 0.
	 */
	final int addExtension(byte[] OID, boolean Critical, byte[] Value)
	{
		int result;
		result = 0;

		TElCustomExtension Extn;

		if (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBCRL.SB_OID_EXT_AUTHORITYKEYIDENTIFIER)))
		{
			Object[] tempVar = {FAuthorityKeyIdentifier};
			SBUtils.freeAndNil(tempVar);
			FAuthorityKeyIdentifier = (TElAuthorityKeyIdentifierCRLExtension)tempVar[0];
			FAuthorityKeyIdentifier = new TElAuthorityKeyIdentifierCRLExtension();
			Extn = FAuthorityKeyIdentifier;
			FIncluded = FIncluded | 0x01;
		}
        else
        {
            if (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBCRL.SB_OID_EXT_ISSUERALTERNATIVENAME)))
            {
                Object[] tempVar = {FIssuerAlternativeName};
                SBUtils.freeAndNil(tempVar);
                FIssuerAlternativeName = (TElAlternativeNameExtension)tempVar[0];
                FIssuerAlternativeName = new TElAlternativeNameExtension(true);
                Extn = FIssuerAlternativeName;
                FIncluded = FIncluded | 0x02;
            }
            else
            {
                if (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBCRL.SB_OID_EXT_CRLNUMBER)))
                {
                    Object[] tempVar = {FCRLNumber};
                    SBUtils.freeAndNil(tempVar);
                    FCRLNumber = (TElCRLNumberCRLExtension)tempVar[0];
                    FCRLNumber = new TElCRLNumberCRLExtension();
                    Extn = FCRLNumber;
                    FIncluded = FIncluded | 0x04;
                }
                else
                {
                    if (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBCRL.SB_OID_EXT_DELTACRLINDICATOR)))
                    {
                        Object[] tempVar = {FDeltaCRLIndicator};
                        SBUtils.freeAndNil(tempVar);
                        FDeltaCRLIndicator = (TElDeltaCRLIndicatorCRLExtension)tempVar[0];
                        FDeltaCRLIndicator = new TElDeltaCRLIndicatorCRLExtension();
                        Extn = FDeltaCRLIndicator;
                        FIncluded = FIncluded | 0x08;
                    }
                    else
                    {
                        if (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBCRL.SB_OID_EXT_ISSUINGDISTRIBUTIONPOINT)))
                        {
                            Object[] tempVar = {FDistributionPoint};
                            SBUtils.freeAndNil(tempVar);
                            FDistributionPoint = (TElIssuingDistributionPointCRLExtension)tempVar[0];
                            FDistributionPoint = new TElIssuingDistributionPointCRLExtension();
                            Extn = FDistributionPoint;
                            FIncluded = FIncluded | 0x10;
                        }
                        else
                        {
                            Extn = new TElCustomExtension();
                            FOtherExtensions.add_2(Extn);
                        }
                    }
                }
            }
        }
		// Critical flag, value and OID are applied to whichever object was chosen, with value and
		// OID passed through cloneArray. setValue runs through the subclass, so for example the
		// CRL number extension parses its INTEGER here.
		Extn.setCritical(Critical);
        Extn.setValue(SBUtils.cloneArray(Value));
        Extn.setOID(SBUtils.cloneArray(OID));
		return result;
	}

    public static void fpc_init_typed_consts_helper()
    {}

    public TElAuthorityKeyIdentifierCRLExtension getAuthorityKeyIdentifier()
    { return FAuthorityKeyIdentifier; }

    public TElCRLNumberCRLExtension getCRLNumber()
    { return FCRLNumber; }

    public TElDeltaCRLIndicatorCRLExtension getDeltaCRLIndicator()
    { return FDeltaCRLIndicator; }

    public int getIncluded()
    { return FIncluded; }

    /**
     * Lets a caller mark known extensions for saveToTag with the same bits; setting a bit does not
     * create or fill the extension object.
     */
    public void setIncluded(int __fpc_newval__) {
        FIncluded = __fpc_newval__;
    }

    public TElAlternativeNameExtension getIssuerAlternativeName()
    { return FIssuerAlternativeName; }

    public TElIssuingDistributionPointCRLExtension getIssuingDistributionPoint()
    { return FDistributionPoint; }

    public boolean getSaveDefaultASN1Tags()
    { return FSaveDefaultASN1Tags; }

    public void setSaveDefaultASN1Tags(boolean __fpc_newval__) {
        FSaveDefaultASN1Tags = __fpc_newval__;
    }

}
