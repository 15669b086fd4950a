/*
 * Holds the three optional parts of an authority key identifier and converts them to and from the
 * extension's DER value. setValue fills the fields from a parsed SEQUENCE, and getValue rebuilds
 * it from whichever parts are non-empty. clear resets them, and Destroy frees the issuer names.
 */
package ObnoRix.Base;

/**
 * The authority key identifier extension (RFC 5280 4.2.1.1):
 * SEQUENCE { keyIdentifier [0] OPTIONAL, authorityCertIssuer [1] GeneralNames OPTIONAL,
 * authorityCertSerialNumber [2] INTEGER OPTIONAL }.
 */
public class TElAuthorityKeyIdentifierExtension extends TElCustomExtension
{
	protected byte[] FKeyIdentifier = SBUtils.emptyArray();
	protected TElGeneralNames FAuthorityCertIssuer = new TElGeneralNames();
	protected byte[] FAuthorityCertSerial = SBUtils.emptyArray();

	@Override
	public void Destroy()
	{
		// Only the issuer names need freeing; the two byte arrays are plain fields.
		Object[] holder = {FAuthorityCertIssuer};
		SBUtils.freeAndNil(holder);
		FAuthorityCertIssuer = (TElGeneralNames)holder[0];
		super.Destroy();
	}

	@Override
	protected void clear()
	{
		FKeyIdentifier = SBUtils.emptyArray();
		FAuthorityCertSerial = SBUtils.emptyArray();
		if (FAuthorityCertIssuer != null)
			FAuthorityCertIssuer.clear();
	}

	@Override
	public byte[] getOID()
	{
		return TByteArrayConst.assign(SBX509Ext.SB_CERT_OID_AUTHORITY_KEY_IDENTIFIER);
	}

	/**
	 * The OID is fixed, so the argument is ignored.
	 */
	@Override
	public void setOID(byte[] Value)
	{
	}

	@Override
	public void setValue(byte[] Value)
	{
		super.setValue(Value);
		TElASN1ConstrainedTag Tag = TElASN1ConstrainedTag.createInstance();
		try
		{
			if (!Tag.loadFromBuffer(Value) || (Tag.getCount() != 1) || !Tag.getField(0).checkType((byte)48, true))
				raiseInvalidExtensionError();
			else
			{
				TElASN1ConstrainedTag Seq = (TElASN1ConstrainedTag)Tag.getField(0);
				for (int I = 0; I <= Seq.getCount() - 1; I++)
				{
					TElASN1CustomTag Field = Seq.getField(I);
					// Fields may come in any order, and a repeated tag overwrites the earlier
					// value; 0x80 is [0] primitive, 0xa1 is [1] constructed and 0x82 is [2]
					// primitive.
					if (Field.checkType((byte)0x80, false))
						FKeyIdentifier = ((TElASN1SimpleTag)Field).getContent();
					else if (Field.checkType((byte)0xa1, true))
						FAuthorityCertIssuer.loadFromTag((TElASN1ConstrainedTag)Field, true);
					else if (Field.checkType((byte)0x82, false))
						FAuthorityCertSerial = ((TElASN1SimpleTag)Field).getContent();
					else
						raiseInvalidExtensionError();
				}
			}
		}
		finally
		{
			Object[] holder = {Tag};
			SBUtils.freeAndNil(holder);
		}
	}

	/**
	 * Encodes the current fields; absent ones are left out.
	 */
	@Override
	public byte[] getValue()
	{
		// There are at most three parts, and Count trims the array: for example, key identifier
		// and serial alone give Count 2 and a two-element SEQUENCE, while all empty gives an empty
		// SEQUENCE.
		byte[][] Fields = new byte[3][];
		int Count = 0;
		if ((FKeyIdentifier != null ? FKeyIdentifier.length : 0) > 0)
			Fields[Count++] = SBASN1.writePrimitive((byte)0x80, FKeyIdentifier);
		if (FAuthorityCertIssuer.getCount() > 0)
		{
			TElASN1ConstrainedTag CTag = TElASN1ConstrainedTag.createInstance();
			try
			{
				FAuthorityCertIssuer.saveToTag(CTag);
				// The names are saved under their own tag and then retagged as [1] constructed.
				CTag.setTagId((byte)0xa1);
				Fields[Count++] = TElExtensionWriter.tagToBytes(CTag);
			}
			finally
			{
				Object[] holder = {CTag};
				SBUtils.freeAndNil(holder);
			}
		}
		if ((FAuthorityCertSerial != null ? FAuthorityCertSerial.length : 0) > 0)
			Fields[Count++] = SBASN1.writePrimitive((byte)0x82, FAuthorityCertSerial);
		byte[][] Used = new byte[Count][];
		System.arraycopy(Fields, 0, Used, 0, Count);
		return SBASN1.writeArraySequence(Used);
	}

	public byte[] getKeyIdentifier()
	{
		// Returns the field itself, not a copy.
		return FKeyIdentifier;
	}

	public void setKeyIdentifier(byte[] Value)
	{
		FKeyIdentifier = SBUtils.cloneArray(Value);
	}
}
