/*
 * Holds provider parameters as three parallel lists, one each for OIDs, values and flag bytes. add
 * and clear always change all three together, so one index selects a whole entry. Lookups by OID
 * scan in insertion order and take the first match. saveToTag and loadFromTag move the entries to
 * and from an ASN.1 tag in the same order.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * Crypto provider parameters: an ordered list of (OID, value, flags) entries handed to the
 * provider calls (createKey, encryptInit, ...). The same OID may appear more than once.
 */
public class TElCPParameters extends TObject
{
	protected TElByteArrayList FOIDs = new TElByteArrayList();
	protected TElByteArrayList FValues = new TElByteArrayList();
	/**
	 * Holds boxed bytes; getFlags unboxes the entry at Index.
	 */
	protected java.util.ArrayList<Byte> FFlags = new java.util.ArrayList<Byte>();

	@Override
	public void Destroy()
	{
		clear();
		super.Destroy();
	}

	/** Appends a copy of OID and Value; returns the index of the new entry. */
	public final int add(byte[] OID, byte[] Value, byte Flags)
	{
		FOIDs.add(OID);
		FValues.add(Value);
		FFlags.add(Flags);
		// Entries are only appended or cleared, so an index stays valid until clear.
		return FOIDs.getCount() - 1;
	}

	public final void clear()
	{
		FOIDs.clear();
		FValues.clear();
		FFlags.clear();
	}

	public final int getCount()
	{
		return FOIDs.getCount();
	}

	public final byte[] getOID(int Index)
	{
		return FOIDs.getItem(Index);
	}

	public final byte[] getValue(int Index)
	{
		return FValues.getItem(Index);
	}

	public final byte getFlags(int Index)
	{
		return FFlags.get(Index);
	}

	/** Index of the first entry with this OID, or -1. */
	public final int indexOf(byte[] OID)
	{
		for (int I = 0; I <= getCount() - 1; I++)
			if (SBUtils.compareContent(FOIDs.getItem(I), OID))
				return I;
		return -1;
	}

	/** The value of the first entry with this OID, or an empty array. */
	public final byte[] getFirstValueByOID(byte[] OID)
	{
		int Index = indexOf(OID);
		if (Index < 0)
			return SBUtils.emptyArray();
		return getValue(Index);
	}

	/** Writes SEQUENCE OF SEQUENCE {OCTET STRING oid, OCTET STRING value, OCTET STRING flags}. */
	public final void saveToTag(TElASN1ConstrainedTag Tag)
	{
		// Any existing fields of Tag are dropped first.
		Tag.clear();
		// 48 = SEQUENCE, 4 = OCTET STRING
		Tag.setTagId((byte) 48);
		for (int I = 0; I <= getCount() - 1; I++)
		{
			TElASN1ConstrainedTag Seq = (TElASN1ConstrainedTag) Tag.getField(Tag.addField(true));
			Seq.setTagId((byte) 48);
			TElASN1SimpleTag Simp = (TElASN1SimpleTag) Seq.getField(Seq.addField(false));
			Simp.setTagId((byte) 4);
			Simp.setContent(getOID(I));
			Simp = (TElASN1SimpleTag) Seq.getField(Seq.addField(false));
			Simp.setTagId((byte) 4);
			Simp.setContent(getValue(I));
			Simp = (TElASN1SimpleTag) Seq.getField(Seq.addField(false));
			Simp.setTagId((byte) 4);
			// Flags are written as a one-byte OCTET STRING: for example, flags 1 become content
			// {1}.
			Simp.setContent(new byte[]{getFlags(I)});
		}
	}

	/** Reads what saveToTag writes; false on any other shape. Clear drops the existing entries. */
	public final boolean loadFromTag(TElASN1ConstrainedTag Tag, boolean Clear)
	{
		if ((Tag.getTagId() & 0xFF) != 48)
			return false;
		// With Clear false, the entries read are appended after the current ones.
		if (Clear)
			clear();
		for (int I = 0; I <= Tag.getCount() - 1; I++)
		{
			if (!Tag.getField(I).getIsConstrained() || ((Tag.getField(I).getTagId() & 0xFF) != 48))
				return false;
			TElASN1ConstrainedTag Seq = (TElASN1ConstrainedTag) Tag.getField(I);
			if (Seq.getCount() != 3)
				return false;
			for (int J = 0; J <= 2; J++)
				if (Seq.getField(J).getIsConstrained() || ((Seq.getField(J).getTagId() & 0xFF) != 4))
					return false;
			byte[] Flags = ((TElASN1SimpleTag) Seq.getField(2)).getContent();
			add(((TElASN1SimpleTag) Seq.getField(0)).getContent(), ((TElASN1SimpleTag) Seq.getField(1)).getContent(),
				(Flags != null && Flags.length > 0) ? Flags[0] : (byte) 0);
		}
		return true;
	}
}
