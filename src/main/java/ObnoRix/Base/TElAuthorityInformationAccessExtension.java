/*
 * Keeps an extension's decoded access descriptions in FList and converts between them and the DER
 * value. setValue parses each AccessDescription into a new TElAccessDescription that FList then
 * owns. getValue re-encodes the list in its order. clearList frees the items, and both clear and
 * Destroy go through it.
 */
package ObnoRix.Base;

/**
 * The authority information access extension (RFC 5280 4.2.2.1): a SEQUENCE OF
 * AccessDescription { accessMethod OID, accessLocation GeneralName }, e.g. the CA issuers and
 * OCSP responder locations.
 */
public class TElAuthorityInformationAccessExtension extends TElCustomExtension
{
	protected ArrayList FList = new ArrayList();

	@Override
	public void Destroy()
	{
		// The list owns its items, so each is freed before the list itself; the holder array acts
		// as a by-reference slot, so FList takes whatever freeAndNil leaves.
		clearList();
		Object[] holder = {FList};
		SBUtils.freeAndNil(holder);
		FList = (ArrayList)holder[0];
		super.Destroy();
	}

	final void clearList()
	{
		for (int I = 0; I <= FList.getCount() - 1; I++)
			((TElAccessDescription)FList.getItem(I)).Free();
		FList.clear();
	}

	@Override
	protected void clear()
	{
		// The null check lets clear run after FList has been released.
		if (FList != null)
			clearList();
	}

	@Override
	public byte[] getOID()
	{
		return TByteArrayConst.assign(SBX509Ext.SB_CERT_OID_AUTHORITY_INFORMATION_ACCESS);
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
			// The value must be exactly one SEQUENCE (tag 48).
			if (!Tag.loadFromBuffer(Value) || (Tag.getCount() != 1) || !Tag.getField(0).checkType((byte)48, true))
				raiseInvalidExtensionError();
			else
			{
				TElASN1ConstrainedTag Seq = (TElASN1ConstrainedTag)Tag.getField(0);
				for (int I = 0; I <= Seq.getCount() - 1; I++)
				{
					if (!Seq.getField(I).checkType((byte)48, true))
					{
						raiseInvalidExtensionError();
						// If raiseInvalidExtensionError returns, the malformed item is skipped and
						// parsing goes on.
						continue;
					}
					TElASN1ConstrainedTag AD = (TElASN1ConstrainedTag)Seq.getField(I);
					// Each AccessDescription needs two fields, the first an OID (tag 6).
					if ((AD.getCount() != 2) || !AD.getField(0).checkType((byte)6, false))
					{
						raiseInvalidExtensionError();
						continue;
					}
					TElAccessDescription Desc = new TElAccessDescription();
					Desc.setAccessMethod(((TElASN1SimpleTag)AD.getField(0)).getContent());
					Desc.getAccessLocation().loadFromTag(AD.getField(1));
					// Items are appended in encoding order, which getValue keeps.
					FList.add_2(Desc);
				}
			}
		}
		finally
		{
			Object[] holder = {Tag};
			SBUtils.freeAndNil(holder);
		}
	}

	@Override
	public byte[] getValue()
	{
		byte[][] Items = new byte[FList.getCount()][];
		for (int I = 0; I <= FList.getCount() - 1; I++)
		{
			TElAccessDescription Desc = getAccessDescription(I);
			Items[I] = SBASN1.writeArraySequence(new byte[][] {SBASN1.writeOID(Desc.getAccessMethod()),
				TElExtensionWriter.generalNameToBytes(Desc.getAccessLocation())});
		}
		// With no items this encodes an empty SEQUENCE.
		return SBASN1.writeArraySequence(Items);
	}

	public final int getCount()
	{
		return FList.getCount();
	}

	public final TElAccessDescription getAccessDescription(int Index)
	{
		return (TElAccessDescription)FList.getItem(Index);
	}
}
