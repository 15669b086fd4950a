/*
 * Stores a CRL identifier made of an issuer name, a UTC time and an integer number, and maps it to
 * and from a SEQUENCE tag. loadFromTag resets the fields through clear, then checks the tag's
 * shape and reads it. saveToTag writes the fields in the same order. The object owns its issuer
 * name and releases it in Destroy.
 */
package ObnoRix.PKI;

import ObnoRix.Base.SBASN1Tree;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElASN1ConstrainedTag;
import ObnoRix.Base.TElASN1SimpleTag;
import ObnoRix.Base.TElRelativeDistinguishedName;

import org.freepascal.rtl.TObject;

public class TElCMSCRLIdentifier extends TObject
{
	protected TElRelativeDistinguishedName FIssuer;
	protected java.util.Date FTime;
	protected int FNumber = 0;
	
	@Override
	public void Destroy()
	{
		{
			Object[] holder = {FIssuer};
			SBUtils.freeAndNil(holder);
			FIssuer = (TElRelativeDistinguishedName) holder[0];
		}
		super.Destroy();
	}
	
	public TElCMSCRLIdentifier() 
	{
		super();
		FIssuer = new TElRelativeDistinguishedName();
		// The default time is OLE automation date 0.0, the same value clear restores.
		FTime = SBUtils.dateTimeFromOADate(0.0);
	}
	
	public final void clear() 
	{
		FIssuer.clear();
		FTime = SBUtils.dateTimeFromOADate(0.0);
		FNumber = 0;
	}
	
	/**
	 * A third element that is not an INTEGER is passed over, so FNumber keeps the 0 set by clear.
	 */
	protected final void loadFromTag(TElASN1ConstrainedTag Tag) throws EElCMSError 
	{
		clear();
		// expects SEQUENCE { issuer SEQUENCE, time UTCTime, [number INTEGER] }
		if ((Tag.getTagId()&0xFF) != 48 || Tag.getCount() < 2 || Tag.getCount() > 3 || !(Tag.getField(0).checkType((byte) 48, true)) || !(Tag.getField(1).checkType((byte) 23, false)))
			throw new EElCMSError("Invalid CRL Identifier");
		FIssuer.loadFromTag((TElASN1ConstrainedTag) Tag.getField(0), false);
		// Content bytes become a string before UTCTime parsing.
		FTime = SBUtils.utcTimeToDateTime(SBUtils.stringOfBytes(((TElASN1SimpleTag) Tag.getField(1)).getContent()), false);
		if (Tag.getCount() == 3 && Tag.getField(2).checkType((byte) 2, false))
			FNumber = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag) Tag.getField(2));
	}
	
	protected final void saveToTag(TElASN1ConstrainedTag Tag) 
	{
		Tag.setTagId((byte) 48);
		TElASN1ConstrainedTag CTag = (TElASN1ConstrainedTag) Tag.getField(Tag.addField(true));
		CTag.setTagId((byte) 48);
		FIssuer.saveToTag(CTag);
		TElASN1SimpleTag STag = (TElASN1SimpleTag) Tag.getField(Tag.addField(false));
		STag.setTagId((byte) 23);
		STag.setContent(SBUtils.bytesOfString(SBUtils.dateTimeToUTCTime(FTime, false)));
		// The default 0 is always written; a negative number leaves out the element, and a later
		// load then reads it back as 0.
		if (FNumber >= 0)
		{
			STag = (TElASN1SimpleTag) Tag.getField(Tag.addField(false));
			STag.setTagId((byte) 2);
			SBASN1Tree.asn1WriteInteger(STag, FNumber);
		}
	}
	
	public int getNumber() 
	{
		return FNumber;
	}
	
	public TElRelativeDistinguishedName getIssuer() 
	{
		return FIssuer;
	}
	
	public void setTime(java.util.Date __fpc_newval__)
	{
		FTime = __fpc_newval__;
	}
	
	public java.util.Date getTime() 
	{
		return FTime;
	}
	
	public void setNumber(int __fpc_newval__)
	{
		FNumber = __fpc_newval__;
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
}
