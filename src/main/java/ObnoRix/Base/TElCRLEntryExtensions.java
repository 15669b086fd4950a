/*
 * Keeps the extensions of one CRL entry: four known kinds are held as dedicated objects whose
 * presence is marked in the FIncluded bit mask, and any other extension goes into an owned list.
 * loadFromTag checks each extension's shape and passes its OID, criticality and value to
 * addExtension, which matches the OID to pick the target object. saveToTag writes the included
 * known extensions in a fixed order, then the others, passing FSaveDefaultASN1Tags to each one
 * first.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElCRLEntryExtensions extends TObject {
	/**
	 * Bit mask: 0x1 reason code, 0x2 hold instruction code, 0x4 invalidity date, 0x8 certificate
	 * issuer.
	 */
	int FIncluded;
	boolean FSaveDefaultASN1Tags;
	TElReasonCodeCRLExtension FReasonCode;
	TElHoldInstructionCodeCRLExtension FHoldInstructionCode;
	TElInvalidityDateCRLExtension FInvalidityDate;
	TElCertificateIssuerCRLExtension FCertificateIssuer;
	ArrayList FOtherExtensions = new ArrayList();

	{
		FReasonCode = new TElReasonCodeCRLExtension();
		FHoldInstructionCode = new TElHoldInstructionCodeCRLExtension();
		FInvalidityDate = new TElInvalidityDateCRLExtension();
		FCertificateIssuer = new TElCertificateIssuerCRLExtension();
		FSaveDefaultASN1Tags = false;
	}

	static {
		fpc_init_typed_consts_helper();
	}

	@Override
    public  void Destroy() {
		
		clearList();
		super.Destroy();
	}

	public final TElCustomExtension getOtherExtension(int Index) {
		TElCustomExtension result;
		result = (TElCustomExtension) FOtherExtensions.getItem(Index);
		return result;
	}

	public final int getOtherCount() {
		return FOtherExtensions.getCount();
	}

	/**
	 * Grows by appending blank extensions; shrinking frees the tail items and then removes them as
	 * one range, so a count of 5 set to 2 frees items 2 to 4 and calls removeRange(2, 3).
	 */
	public final void setOtherCount(int Value) {
		while (FOtherExtensions.getCount() < Value) {
			FOtherExtensions.add_2(new TElCustomExtension());
		}
		if (FOtherExtensions.getCount() > Value) {
			for (int i = Value, stop = FOtherExtensions.getCount() - 1; i<= stop; i++) {
				((TElCustomExtension) FOtherExtensions.getItem(i)).Free();
			}
			FOtherExtensions.removeRange(Value, FOtherExtensions.getCount() - Value);
		}
	}

	final void clearList() {
		for (int i = 0, stop = FOtherExtensions.getCount() - 1; i<= stop; i++) {
			((TElCustomExtension) FOtherExtensions.getItem(i)).Free();
		}
		FOtherExtensions.clear();
	}

	/**
	 * Returns 0 on success and 8705 on the first shape mismatch; extensions added before a
	 * mismatch stay in place.
	 */
	final int loadFromTag(TElASN1ConstrainedTag Tag) {
	
		int index;
		int ExtCritical;
		byte[] ExtOID;

		int result = 8705;
		if ((Tag.getTagId() & 0xff) != 48) {
			return result;
		}
		TElASN1ConstrainedTag CTag;
		for (int i = 0, stop = Tag.getCount() - 1; i<= stop; i++) {
			if (!Tag.getField(i).getIsConstrained() || (Tag.getField(i).getTagId() & 0xff) != 48) {
				return result;
			}
			CTag = (TElASN1ConstrainedTag) Tag.getField(i);
			if (CTag.getCount() < 2 || CTag.getField(0).getIsConstrained() || (CTag.getField(0).getTagId() & 0xff) != 6) {
				return result;
			}
			ExtOID = ((TElASN1SimpleTag) CTag.getField(0)).getContent();
			index = 1;
			ExtCritical = 0;
			// A boolean tag 1 is expected only when the extension has exactly three fields, so [6,
			// 1, 4] puts the value at index 2 and [6, 4] at index 1.
			if (CTag.getCount() == 3) {
				if (CTag.getField(1).getIsConstrained() || (CTag.getField(1).getTagId() & 0xff) != 1) {
					return result;
				}
				byte[] content = ((TElASN1SimpleTag) CTag.getField(1)).getContent();
				// Critical only when the content's first byte is nonzero; empty content counts as
				// not critical.
				ExtCritical = ((content != null ? content.length : 0) != 0 && (content[0] & 0xff) != 0) ? 1 : 0;
				index++;
			}
			// With four or more fields, only the first two or three are read and the rest are
			// ignored.
			if (CTag.getField(index).getIsConstrained() || (CTag.getField(index).getTagId() & 0xff) != 4) {
				return result;
			}
			addExtension(ExtOID, (ExtCritical == 1), ((TElASN1SimpleTag) CTag.getField(index)).getContent());
		}
		result = 0;
		return result;
	}

	/**
	 * The caller provides the tag, and one constructed child is added per extension written; the
	 * FIncluded bits, not the object contents, decide which known extensions appear.
	 */
	final void saveToTag(TElASN1ConstrainedTag Tag) {
		
		Tag.setTagId((byte) 48);
		if ((FIncluded & 0x1) == 0x1) {
			TElASN1ConstrainedTag TagSeq = (TElASN1ConstrainedTag) Tag.getField(Tag.addField(true));
			FReasonCode.setSaveDefaultASN1Tags(FSaveDefaultASN1Tags);
			FReasonCode.saveToTag(TagSeq);
		}

		if ((FIncluded & 0x2) == 0x2) {
			TElASN1ConstrainedTag TagSeq = (TElASN1ConstrainedTag) Tag.getField(Tag.addField(true));
			FHoldInstructionCode.setSaveDefaultASN1Tags(FSaveDefaultASN1Tags);
			FHoldInstructionCode.saveToTag(TagSeq);
		}

		if ((FIncluded & 0x4) == 0x4) {
			TElASN1ConstrainedTag TagSeq = (TElASN1ConstrainedTag) Tag.getField(Tag.addField(true));
			FInvalidityDate.setSaveDefaultASN1Tags(FSaveDefaultASN1Tags);
			FInvalidityDate.saveToTag(TagSeq);
		}

		if ((FIncluded & 0x8) == 0x8) {
			TElASN1ConstrainedTag TagSeq = (TElASN1ConstrainedTag) Tag.getField(Tag.addField(true));
			FCertificateIssuer.setSaveDefaultASN1Tags(FSaveDefaultASN1Tags);
			FCertificateIssuer.saveToTag(TagSeq);
		}

		for (int i = 0, stop = getOtherCount() - 1; i<= stop; i++) {
			TElASN1ConstrainedTag TagSeq = (TElASN1ConstrainedTag) Tag.getField(Tag.addField(true));
			getOtherExtension(i).setSaveDefaultASN1Tags(FSaveDefaultASN1Tags);
			getOtherExtension(i).saveToTag(TagSeq);
		}
	}

	/**
	 * Returns 0 in every branch; the OID and value are cloned before being passed to the chosen
	 * extension.
	 */
	final int addExtension(byte[] OID, boolean Critical, byte[] Value) {
		
		TElCustomExtension Extn;
		int result = 0;
		
		if (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBCRL.SB_OID_EXT_REASONCODE))) {
			// Reason code, hold instruction and certificate issuer get fresh instances before
			// loading, while the invalidity date object is reused.
			Object[] os = {FReasonCode};
			SBUtils.freeAndNil(os);
			FReasonCode = (TElReasonCodeCRLExtension) os[0];
			FReasonCode = new TElReasonCodeCRLExtension();
			FIncluded = FIncluded | 0x1;
			Extn = FReasonCode;
		} else if (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBCRL.SB_OID_EXT_HOLDINSTRUCTIONCODE))) {
			Object[] os = {FHoldInstructionCode};
			SBUtils.freeAndNil(os);
			FHoldInstructionCode = (TElHoldInstructionCodeCRLExtension) os[0];
			FHoldInstructionCode = new TElHoldInstructionCodeCRLExtension();
			FIncluded = FIncluded | 0x2;
			Extn = FHoldInstructionCode;
		} else if (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBCRL.SB_OID_EXT_INVALIDITYDATE))) {
			FIncluded = FIncluded | 0x4;
			Extn = FInvalidityDate;
		} else if (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBCRL.SB_OID_EXT_CERTIFICATEISSUER))) {
			Object[] os = {FCertificateIssuer};
			SBUtils.freeAndNil(os);
			FCertificateIssuer = (TElCertificateIssuerCRLExtension) os[0];
			FCertificateIssuer = new TElCertificateIssuerCRLExtension();
			FIncluded = FIncluded | 0x8;
			Extn = FCertificateIssuer;
		} else {
			// An OID outside the four known kinds is always appended, so repeated unknown OIDs
			// give separate entries.
			Extn = new TElCustomExtension();
			FOtherExtensions.add_2(Extn);
		}
		Extn.setOID(SBUtils.cloneArray(OID));
		Extn.setCritical(Critical);
		Extn.setValue(SBUtils.cloneArray(Value));
		return result;
	}

	public static void fpc_init_typed_consts_helper() {
	}

	
	public TElCertificateIssuerCRLExtension getCertificateIssuer() {
		return FCertificateIssuer;
	}

	
	public TElHoldInstructionCodeCRLExtension getHoldInstructionCode() {
		return FHoldInstructionCode;
	}

	
	public int getIncluded() {
		return FIncluded;
	}

	
	public TElInvalidityDateCRLExtension getInvalidityDate() {
		return FInvalidityDate;
	}

	
	public TElReasonCodeCRLExtension getReasonCode() {
		return FReasonCode;
	}

	
	public boolean getSaveDefaultASN1Tags() {
		return FSaveDefaultASN1Tags;
	}

	
	/**
	 * Sets the raw mask that saveToTag reads; the extension objects themselves are left unchanged.
	 */
	public void setIncluded(int Value) {
		FIncluded = Value;
	}

	
	public void setSaveDefaultASN1Tags(boolean Value) {
		FSaveDefaultASN1Tags = Value;
	}

}
