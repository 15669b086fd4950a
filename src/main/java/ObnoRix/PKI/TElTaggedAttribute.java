/*
 * Models one tagged attribute: a body part id, an attribute type kept as raw OBJECT IDENTIFIER
 * content bytes, and a list of TElAttributeValue objects that the instance frees in Destroy.
 * loadFromTag reads a constructed tag with exactly three children, an INTEGER, an OBJECT
 * IDENTIFIER and a SET, and re-encodes each SET element into the bytes of one value. saveToTag
 * builds the same three-child shape under a SEQUENCE tag and turns each stored value's bytes back
 * into a child tag.
 */
package ObnoRix.PKI;

import ObnoRix.Base.ArrayList;
import ObnoRix.Base.SBASN1Tree;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElASN1ConstrainedTag;
import ObnoRix.Base.TElASN1CustomTag;
import ObnoRix.Base.TElASN1SimpleTag;

import org.freepascal.rtl.TObject;

@SuppressWarnings({"unused", "ForLoopReplaceableByForEach"})
public class TElTaggedAttribute extends TObject
{

	int FBodyPartId;
	byte[] FAttrType;
	// Holds TElAttributeValue objects; loadFromTag appends to this list without clearing it, so
	// loading twice keeps the earlier values.
	ArrayList FAttrValues;

	static 
	{
		fpc_init_typed_consts_helper();
	}

	public TElTaggedAttribute()
	{
		this.FBodyPartId = 0;
		this.FAttrType = SBUtils.emptyArray();
		this.FAttrValues = new ArrayList();
	}

	public void Destroy()
	{
		TElAttributeValue v;
		// Frees every held value first and then the list; with an empty list the bound is -1 and
		// the body never runs.
		for (int Ri = 0, stop = this.FAttrValues.getCount() - 1;
			Ri <= stop; Ri++)
		{
			v = ((TElAttributeValue)(this.FAttrValues.getItem(Ri)));
			Object[] valueHolder = new Object[]{ v };
			SBUtils.freeAndNil(valueHolder);
		}

		Object[] destructuredHack = new Object[]{ this.FAttrValues };
		SBUtils.freeAndNil(destructuredHack);
		this.FAttrValues = (ArrayList)(destructuredHack[0]);
		super.Destroy();
	}

	public final void setAttrType(byte[] Value)
	{
		this.FAttrType = SBUtils.cloneArray(Value);
	}

	protected final void loadFromTag(TElASN1ConstrainedTag Tag) throws EElCertificateRequestError
	{
		TElASN1ConstrainedTag Ct;
		byte[] Buf;
		int Sz;
		TElAttributeValue V;
		TElASN1CustomTag T;
		Buf = new byte[] { };

		// Accepts only a constructed tag with exactly three children: a primitive INTEGER (tag 2),
		// a primitive OBJECT IDENTIFIER (6) and a constructed SET (0x31); the outer tag's own id
		// is not checked.
		if ((!((TElASN1CustomTag)(Tag)).getIsConstrained()) || (((TElASN1ConstrainedTag)(Tag)).getCount() != 3) || !((TElASN1CustomTag)(((TElASN1ConstrainedTag)(Tag)).getField(0))).checkType((byte)2, false) ||
			!((TElASN1CustomTag)(((TElASN1ConstrainedTag)(Tag)).getField(1))).checkType((byte)6, false) || !((TElASN1CustomTag)(((TElASN1ConstrainedTag)(Tag)).getField(2))).checkType((byte)0x31, true))
				throw new EElCertificateRequestError("Invalid full PKI request data");

		this.FBodyPartId = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag)(((TElASN1ConstrainedTag)(Tag)).getField(0)));
		this.FAttrType = ((TElASN1SimpleTag)(((TElASN1ConstrainedTag)(Tag)).getField(1))).getContent();
		Ct = ((TElASN1ConstrainedTag)(((TElASN1ConstrainedTag)(Tag)).getField(2)));
		for (int Ri = 0, stop = Ct.getCount() - 1; 
			Ri <= stop; Ri++)
		{
			// Emptying Buf and zeroing Sz for each element sets up the size-query call that
			// follows.
			byte[][] ba = new byte[][]{ Buf };
			SBUtils.setLength(ba, 0);
			Buf = ba[0];
			Sz = 0;
			try
			{
				int[] SzRef;
				// the first pass only reports the buffer size needed
				T = Ct.getField(Ri);
				ba = new byte[][]{ Buf };
				SzRef = new int[]{ Sz };
				T.saveToBuffer(/*var*/ ba, 0, /*var*/ SzRef);
				Buf = ba[0];
				Sz = SzRef[0];
				ba = new byte[][]{ Buf };
				SBUtils.setLength(ba, Sz);
				Buf = ba[0];

				// The second call writes the element's encoding into the buffer sized by the first
				// call; Sz then holds the bytes written, and setLength trims Buf to that count.
				T = Ct.getField(Ri);
				ba = new byte[][]{ Buf };
				SzRef = new int[]{ Sz };
				T.saveToBuffer(/*var*/ ba, 0, /*var*/ SzRef);
				Buf = ba[0];
				Sz = SzRef[0];
				ba = new byte[][]{ Buf };
				SBUtils.setLength(ba, Sz);
				Buf = ba[0];

				// Each SET element becomes one value, appended in the order the elements appear.
				V = new TElAttributeValue();
				V.setValue(Buf);
				this.FAttrValues.add_2(V);
			}
			finally
			{
				// Runs for every element, including when saveToBuffer or setValue throws.
				ba = new byte[][]{ Buf };
				SBUtils.releaseArray(ba);
				Buf = ba[0];
			}
		}
	}

	protected final void saveToTag(TElASN1ConstrainedTag Tag) throws EElCertificateRequestError
	{
		TElAttributeValue V;
		TElASN1ConstrainedTag Ct;
		TElASN1ConstrainedTag ValueTag;
		TElASN1SimpleTag St;
		((TElASN1CustomTag)(Tag)).setTagId((byte)0x30);
		// addField returns the index of the new child, which getField resolves; false makes it
		// primitive, here for the body part id.
		St = ((TElASN1SimpleTag)(((TElASN1ConstrainedTag)(Tag)).getField(((TElASN1ConstrainedTag)(Tag)).addField(false))));
		SBASN1Tree.asn1WriteInteger(St, this.FBodyPartId);
		St = ((TElASN1SimpleTag)(((TElASN1ConstrainedTag)(Tag)).getField(((TElASN1ConstrainedTag)(Tag)).addField(false))));
		((TElASN1CustomTag)(St)).setTagId((byte)6);
		((TElASN1SimpleTag)(St)).setContent(this.FAttrType);
		// The constructed 0x31 child forms the SET of values and stays empty when the list has no
		// values.
		Ct = ((TElASN1ConstrainedTag)(((TElASN1ConstrainedTag)(Tag)).getField(((TElASN1ConstrainedTag)(Tag)).addField(true))));
		((TElASN1CustomTag)(Ct)).setTagId((byte)0x31);
		for (int Ri = 0, stop = this.FAttrValues.getCount() - 1;
			Ri <= stop; Ri++)
		{
			V = ((TElAttributeValue)(this.FAttrValues.getItem(Ri)));
			ValueTag = ((TElASN1ConstrainedTag)(((TElASN1ConstrainedTag)(Ct)).getField(((TElASN1ConstrainedTag)(Ct)).addField(true))));
			((TElASN1CustomTag)(ValueTag)).setWriteHeader(false);
			// Each value tag is set not to write its own header and is parsed from the stored
			// value bytes; if loadFromBuffer returns false, the save stops with an error.
			if (!((TElASN1CustomTag)(ValueTag)).loadFromBuffer(V.getValue(), 0, (V.getValue() == null) ? 0 : V.getValue().length))
				throw new EElCertificateRequestError("Wrong parameters set");
		}
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public byte[] getAttrType() {
		return FAttrType;
	}

	public ArrayList getAttrValues() {
		return FAttrValues;
	}

	public int getBodyPartId() {
		return FBodyPartId;
	}

	public void setBodyPartId(int value) {
		FBodyPartId = value;
	}

}
