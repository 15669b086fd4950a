/*
 * Pairs a body part id with an owned TElContentInfo, read from and written to a tag whose children
 * are an INTEGER and a constructed SEQUENCE. Unlike the certification request wrapper, the content
 * info is loaded and saved directly through child tags instead of through byte buffers.
 */
package ObnoRix.PKI;

import ObnoRix.Base.SBASN1Tree;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElASN1ConstrainedTag;
import ObnoRix.Base.TElASN1CustomTag;
import ObnoRix.Base.TElASN1SimpleTag;

import org.freepascal.rtl.TObject;

@SuppressWarnings({"unused"})
public class TElTaggedContentInfo extends TObject
{

	int FBodyPartId;
	TElContentInfo FContentInfo;

	static 
	{
		fpc_init_typed_consts_helper();
	}

	public TElTaggedContentInfo()
	{
		this.FBodyPartId = 0;
		this.FContentInfo = new TElContentInfo();
	}

	public void Destroy()
	{
		Object[] destructuredHack = new Object[]{ this.FContentInfo };
		SBUtils.freeAndNil(destructuredHack);
		this.FContentInfo = (TElContentInfo)(destructuredHack[0]);
		super.Destroy();
	}

	public final void loadFromTag(TElASN1ConstrainedTag Tag) throws EElCertificateRequestError
	{
		TElASN1ConstrainedTag Ct;

		// Requires a constructed tag with exactly two children: a primitive INTEGER and a
		// constructed SEQUENCE (0x30).
		if ((!((TElASN1CustomTag)(Tag)).getIsConstrained()) || (((TElASN1ConstrainedTag)(Tag)).getCount() != 2) || !((TElASN1CustomTag)(((TElASN1ConstrainedTag)(Tag)).getField(0))).checkType((byte)2, false) ||
			!((TElASN1CustomTag)(((TElASN1ConstrainedTag)(Tag)).getField(1))).checkType((byte)0x30, true))
				throw new EElCertificateRequestError("Invalid full PKI request data");

		this.FBodyPartId = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag)(((TElASN1ConstrainedTag)(Tag)).getField(0)));
		Ct = ((TElASN1ConstrainedTag)(((TElASN1ConstrainedTag)(Tag)).getField(1)));
		this.FContentInfo.loadFromTag(Ct);
	}

	public final void saveToTag(TElASN1ConstrainedTag Tag)
	{
		TElASN1ConstrainedTag Ct;
		TElASN1SimpleTag St;
		((TElASN1CustomTag)(Tag)).setTagId((byte)0x30);
		// The id child is added before the content child, the order loadFromTag checks.
		St = ((TElASN1SimpleTag)(((TElASN1ConstrainedTag)(Tag)).getField(((TElASN1ConstrainedTag)(Tag)).addField(false))));
		SBASN1Tree.asn1WriteInteger(St, this.FBodyPartId);
		Ct = ((TElASN1ConstrainedTag)(((TElASN1ConstrainedTag)(Tag)).getField(((TElASN1ConstrainedTag)(Tag)).addField(true))));
		this.FContentInfo.saveToTag(Ct);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public int getBodyPartId() {
		return FBodyPartId;
	}

	public TElContentInfo getContentInfo() {
		return FContentInfo;
	}

	public void setBodyPartId(int value) {
		FBodyPartId = value;
	}

	// The replaced object is not freed here, and Destroy frees whatever object is held at that
	// time.
	public void setContentInfo(TElContentInfo value) {
		FContentInfo = value;
	}

}
