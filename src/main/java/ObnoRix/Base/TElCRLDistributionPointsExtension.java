/*
 * Keeps an ordered list of CRL distribution point objects for a single extension whose OID is
 * fixed, and the list owns every point in it. setValue hands the raw bytes to the base class, then
 * parses them as one outer tag 48 whose tag-48 children each become a point appended to the list.
 * setCount, remove, clear and Destroy shrink the list, and each point they remove is freed.
 */
package ObnoRix.Base;

public class TElCRLDistributionPointsExtension extends TElCustomExtension {
	/**
	 * Owned list: every point taken out by the methods below is freed as well as removed.
	 */
	protected ArrayList FPoints = new ArrayList();

	static {
		fpc_init_typed_consts_helper();
	}

	public final TElDistributionPoint getDistributionPoint(int Index) {
		TElDistributionPoint result;
		result = (TElDistributionPoint) FPoints.getItem(Index);
		return result;
	}

	public final int getCount() {
		return FPoints.getCount();
	}

	/**
	 * Grows by appending empty points, or shrinks from the tail, freeing each point removed; for
	 * example a count of 3 set to 1 drops item 2, then item 1.
	 */
	public final void setCount(int Value) {
		if (FPoints.getCount() <= Value) {
			while (FPoints.getCount() < Value) {
				FPoints.add_2(new TElDistributionPoint());
			}
		} else {
			while (FPoints.getCount() > Value) {
				TElDistributionPoint P = (TElDistributionPoint) FPoints.getItem(FPoints.getCount() - 1);
				FPoints.removeAt(FPoints.getCount() - 1);
				Object[] os = {P};
				SBUtils.freeAndNil(os);
			}
		}
	}

	/**
	 * Removes from the end so the index of the last item stays valid while the list shrinks.
	 */
	protected final void clearList() {
		while (FPoints.getCount() > 0) {
			((TElDistributionPoint) FPoints.getItem(FPoints.getCount() - 1)).Free();
			FPoints.removeAt(FPoints.getCount() - 1);
		}
	}

	/**
	 * Frees the point before dropping it from the list, so no reference to it is kept.
	 */
	public final void remove(int Index) {
		((TElDistributionPoint) FPoints.getItem(Index)).Free();
		FPoints.removeAt(Index);
	}

	@Override
    public  void Destroy() {
		
		// Points are freed before the list that holds them, and the value freeAndNil leaves in the
		// array is stored back into FPoints.
		clearList();
		Object[] os = {FPoints};
		SBUtils.freeAndNil(os);
		FPoints = (ArrayList) os[0];
		super.Destroy();
	}

	@Override
    protected void clear() {
		
		clearList();
	}

	@Override
    public byte[] getOID() {
		byte[] result = null;
		result = TByteArrayConst.assign(SBX509Ext.SB_CERT_OID_CRL_DISTRIBUTION_POINTS);
		return result;
	}

	@Override
    public void setOID(byte[] Value) {
		
	}

	@Override
    public void setValue(byte[] Value) {
		
		
		// The raw bytes are stored by the base class before parsing, so they are kept even when
		// parsing then raises an error.
		super.setValue(Value);
		TElASN1ConstrainedTag Tag = TElASN1ConstrainedTag.createInstance();
		try {
			if (!Tag.loadFromBuffer(Value)) {
				raiseInvalidExtensionError();
			} else if (Tag.getCount() != 1 || !Tag.getField(0).checkType((byte) 48, true)) {
				raiseInvalidExtensionError();
			} else {
                TElDistributionPoint Point;
                TElASN1ConstrainedTag DP;
				// Children that are not constructed tag 48 produce no entry in the list.
				for (int i = 0, stop = ((TElASN1ConstrainedTag) Tag.getField(0)).getCount() - 1; i<= stop; i++) {
					Point = new TElDistributionPoint();
					if (((TElASN1ConstrainedTag) Tag.getField(0)).getField(i).checkType((byte) 48, true)) {
						DP = (TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) Tag.getField(0)).getField(i);
						int CurrTagIndex = 0;
						// An optional tag 160 with exactly one child: a 160 child loads the full
						// name list, while a 161 child becomes a single directory-name entry; the
						// index advances even when neither inner case matches.
						if (DP.getCount() > CurrTagIndex && DP.getField(CurrTagIndex).checkType((byte) 160, true)) {
							if (((TElASN1ConstrainedTag) DP.getField(CurrTagIndex)).getCount() == 1 && ((TElASN1ConstrainedTag) DP.getField(CurrTagIndex)).getField(0).checkType((byte) 160, true)) {
								Point.FName.loadFromTag((TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) DP.getField(CurrTagIndex)).getField(0), false);
							} else if (((TElASN1ConstrainedTag) DP.getField(CurrTagIndex)).getCount() == 1 && ((TElASN1ConstrainedTag) DP.getField(CurrTagIndex)).getField(0).checkType((byte) 161, true)) {
								Point.FName.add();
								Point.FName.getName(0).FNameType = TSBGeneralName.gnDirectoryName;
								Point.FName.getName(0).getDirectoryName().loadFromTag((TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) DP.getField(CurrTagIndex)).getField(0), false);
							}
							CurrTagIndex++;
						}
						if (DP.getCount() > CurrTagIndex && DP.getField(CurrTagIndex).checkType((byte) 129, false)) {
							byte[] bytes = ((TElASN1SimpleTag) DP.getField(CurrTagIndex)).getContent();
							// bytes[0] holds the unused-bits count; bytes[1] and bytes[2] hold the reason bits
							int ReasonBits = (bytes != null ? bytes.length : 0)  <= 2 ? (bytes != null ? bytes.length : 0)  == 2 ? bytes[1] & 0xff & 0xff : 0 : ((bytes[2] & 0xff & 0xff) << 8) | bytes[1] & 0xff & 0xff & 0xffff;
							// Each source bit is remapped to a different flag: 0x60 yields 0x2 |
							// 0x4 = 0x6, and 0x8000 yields 0x400.
							int Reasons = 0;
							if ((ReasonBits & 0x8000 & 0xffff) == 0x8000) {
								Reasons = Reasons | 0x400;
							}
							if ((ReasonBits & 0x1) == 0x1) {
								Reasons = Reasons | 0x200;
							}
							if ((ReasonBits & 0x40) == 0x40) {
								Reasons = Reasons | 0x2;
							}
							if ((ReasonBits & 0x20) == 0x20) {
								Reasons = Reasons | 0x4;
							}
							if ((ReasonBits & 0x10) == 0x10) {
								Reasons = Reasons | 0x8;
							}
							if ((ReasonBits & 0x8) == 0x8) {
								Reasons = Reasons | 0x10;
							}
							if ((ReasonBits & 0x4) == 0x4) {
								Reasons = Reasons | 0x20;
							}
							if ((ReasonBits & 0x2) == 0x2) {
								Reasons = Reasons | 0x40;
							}
							Point.FReasonFlags = Reasons;
							CurrTagIndex++;
						}
						// An optional tag 162 is read into the CRL issuer; nothing after it in the
						// entry is examined.
						if (DP.getCount() > CurrTagIndex && DP.getField(CurrTagIndex).checkType((byte) 162, true)) {
							Point.FCRLIssuer.loadFromTag((TElASN1ConstrainedTag) DP.getField(CurrTagIndex), false);
						}
						FPoints.add_2(Point);
					}
				}
			}
		} finally {
		Object[] os = {Tag};
		// The parsed tag tree is freed on both the success path and the error path.
		SBUtils.freeAndNil(os);
		}
	}

	public static void fpc_init_typed_consts_helper() {
	}

}
