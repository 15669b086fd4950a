/*
 * Holds an extension's OID, critical flag and value bytes, and writes them into an ASN.1 SEQUENCE
 * tag. The setters store the result of SBUtils.cloneArray on their input, while the getters return
 * the stored arrays.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElCustomExtension extends TObject 
{
	protected boolean FCritical;
	protected byte[] FOID;
	protected byte[] FValue;
	/**
	 * When true, saveToTag writes the BOOLEAN critical field even when the flag is false.
	 */
	protected boolean FSaveDefaultASN1Tags;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElCustomExtension()
	{
		super();
		FOID = SBUtils.emptyArray();
		FValue = SBUtils.emptyArray();
		FSaveDefaultASN1Tags = false;
	}

	public void Destroy()
	{
		byte[][] oidRef = new byte[][]{FOID};
		byte[][] valueRef = new byte[][]{FValue};
		// The arrays are passed in one-element holders, and whatever releaseArrays leaves in them
		// is written back to the fields.
		SBUtils.releaseArrays(oidRef, valueRef);
		FOID = oidRef[0];
		FValue = valueRef[0];
		super.Destroy();
	}

	protected void clear()
	{
		FOID = SBUtils.emptyArray();
		FValue = SBUtils.emptyArray();
	}

	public byte[] getOID()
	{
		return FOID;
	}

	public void setOID(byte[] Value)
	{
		FOID = SBUtils.cloneArray(Value);
	}

	public void setValue(byte[] Value)
	{
		// clear resets the OID as well, so the OID is saved and restored and only the value is
		// replaced.
		byte[] oid = FOID;
		clear();
		FOID = oid;
		FValue = SBUtils.cloneArray(Value);
	}

	public byte[] getValue()
	{
		return FValue;
	}

	/**
	 * Appends fields in order: OID, then BOOLEAN, then OCTET STRING. For example, a non-critical
	 * extension with the flag off gets two fields, while a critical one gets three, with the
	 * BOOLEAN content 0xFF.
	 */
	public void saveToTag(TElASN1ConstrainedTag Tag)
	{
		// SEQUENCE
		Tag.setTagId((byte)48);
		TElASN1SimpleTag STag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
		// OBJECT IDENTIFIER
		STag.setTagId((byte)6);
		STag.setContent(getOID());
		if (getCritical() || FSaveDefaultASN1Tags)
		{
			STag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
			// BOOLEAN
			STag.setTagId((byte)1);
			if (!getCritical())
			{
				STag.setContent(SBUtils.getByteArrayFromByte((byte)0));
			}
			else
			{
				STag.setContent(SBUtils.getByteArrayFromByte((byte)0xff));
			}
		}
		STag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
		// OCTET STRING
		STag.setTagId((byte)4);
		STag.setContent(SBUtils.cloneArray(getValue()));
	}

	/**
	 * Throws only for a critical extension; for a non-critical one it returns without doing
	 * anything.
	 */
	protected final void raiseInvalidExtensionError() 
	{
		try
		{
			if (getCritical())
			{
				throw new EElCertificateError("Unrecognized critical certificate extension");
			}
		}
		catch (Throwable e)
		{
			throw rethrowUnchecked(e);
		}
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public boolean getCritical()
	{
		return FCritical;
	}

	public boolean getSaveDefaultASN1Tags()
	{
		return FSaveDefaultASN1Tags;
	}

	public void setCritical(boolean value)
	{
		FCritical = value;
	}

	public void setSaveDefaultASN1Tags(boolean value)
	{
		FSaveDefaultASN1Tags = value;
	}

	// Rethrows a checked exception without declaring it.
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
	{
		throw (T)thrown;
	}

}
