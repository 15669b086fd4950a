/*
 * Builds and parses the signature-policy attribute value. The value is either a policy OID with
 * its hash and optional qualifiers, or, when implied, an ASN.1 NULL. The inherited FValue caches
 * an encoding and FRecalculateValue marks it stale. The two setters, clear, and the add, remove
 * and clear qualifier methods set that flag, but edits made through a returned qualifier or the
 * policy hash do not. FQualifiers owns its qualifier objects, and they are freed on removal, on
 * clear and in Destroy.
 */
package ObnoRix.PKI;

import ObnoRix.Base.ArrayList;
import ObnoRix.Base.EElUnicodeError;
import ObnoRix.Base.SBConstants;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TByteArrayConst;
import ObnoRix.Base.TElASN1ConstrainedTag;
import ObnoRix.Base.TElASN1SimpleTag;

import org.freepascal.rtl.system;

public class TElCMSSignaturePolicy extends TElCMSProperty
{
	protected byte[] FPolicyIdentifier;
	/**
	 * When true, getValue encodes only a NULL, and the policy identifier, hash and qualifiers are
	 * not written.
	 */
	protected boolean FImplied;
	protected TElCMSHash FPolicyHash;
	protected ArrayList FQualifiers;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElCMSSignaturePolicy()
	{
		super();
		FQualifiers = new ArrayList();
		FPolicyHash = new TElCMSHash();
	}

	
	/**
	 * Each qualifier is freed before the list that holds it, and then the hash object is freed.
	 */
	public void Destroy()
	{
		clearQualifiers();
		Object[] tempObject0 = new Object[]{FQualifiers};
		SBUtils.freeAndNil(tempObject0);
		FQualifiers = (ArrayList) tempObject0[0];
		Object[] tempObject1 = new Object[]{FPolicyHash};
		SBUtils.freeAndNil(tempObject1);
		FPolicyHash = (TElCMSHash) tempObject1[0];
		byte[][] tempArray0 = new byte[1][];
		system.fpc_initialize_array_dynarr(tempArray0, 0);
		tempArray0[0] = FPolicyIdentifier;
		SBUtils.releaseArray(tempArray0);
		FPolicyIdentifier = tempArray0[0];
		super.Destroy();
	}

	/**
	 * Returns the index of a new blank qualifier, which starts as spqtCustom until it is filled or
	 * loaded.
	 */
	public final int addQualifier()
	{
		int temp1;
		temp1 = FQualifiers.add_2(new TElCMSSigPolicyQualifier());
		FRecalculateValue = true;
		return temp1;
	}

	/**
	 * The qualifier is freed before removeAt so that Index still refers to it when it is released.
	 */
	public final void removeQualifier(int Index)
	{
		((TElCMSSigPolicyQualifier) FQualifiers.getItem(Index)).Free();
		FQualifiers.removeAt(Index);
		FRecalculateValue = true;
	}

	public final void clearQualifiers()
	{
		int tempInt1 = 0;
		tempInt1 = FQualifiers.getCount() - 1;
		int tempInt0 = 0;
		if (tempInt1 >= tempInt0)
		{
			--tempInt0;
			do
			{
				++tempInt0;
				((TElCMSSigPolicyQualifier)FQualifiers.getItem(tempInt0)).Free();
			}
			while (tempInt1 > tempInt0);
		}
		FQualifiers.clear();
		FRecalculateValue = true;
	}

	protected byte[] getObjectID()
	{
		return TByteArrayConst.assign(SBConstants.SB_OID_SIGNATURE_POLICY);
	}

	/**
	 * While the flag is clear this returns a copy of the cached FValue. Otherwise it encodes
	 * SEQUENCE { OID, hash, optional SEQUENCE of qualifiers } and omits the qualifier SEQUENCE
	 * when there are none.
	 */
	protected byte[] getValue()
	{
		byte[] result = new byte[0];
		
		if (!FRecalculateValue)
		{
			result = SBUtils.cloneArray(FValue);
		}
		else
		{
			if (!FImplied)
			{
				TElASN1ConstrainedTag Tag = TElASN1ConstrainedTag.createInstance();
				try
				{
					Tag.setTagId((byte) 0x30);
					int tempInt0 = 0;

					tempInt0 = Tag.addField(false);
					TElASN1SimpleTag STag = (TElASN1SimpleTag) Tag.getField(tempInt0);
					STag.setTagId((byte) 6);
					STag.setContent(FPolicyIdentifier);

					tempInt0 = Tag.addField(true);
					TElASN1ConstrainedTag HashTag = (TElASN1ConstrainedTag)Tag.getField(tempInt0);
					// FPolicyHash writes its own encoding into this constructed field.
					FPolicyHash.saveToTag(HashTag);

					if (getQualifierCount() > 0)
					{
						TElASN1ConstrainedTag Seq = (TElASN1ConstrainedTag)Tag.getField(Tag.addField(true));
						Seq.setTagId((byte)0x30);
						int tempInt2;
						tempInt2 = getQualifierCount() - 1;
						int i = 0;
						if (tempInt2 >= i)
						{
							--i;
							do
							{
								++i;
								TElASN1ConstrainedTag QualSeq = (TElASN1ConstrainedTag)Seq.getField(Seq.addField(true));
								getQualifier(i).saveToTag(QualSeq);
							}
							while (tempInt2 > i);
						}
					}

					// first call obtains the required size, second one writes the data
					int i = 0;
					byte[][] tempArray1 = new byte[][]{result};
					int tempIntArray2[] = new int[]{i};
					Tag.saveToBuffer(tempArray1, tempIntArray2);
					result = tempArray1[0];
					i = tempIntArray2[0];
					byte[][] temp1ptr2tempArray0 = new byte[][]{result};
					SBUtils.setLength(temp1ptr2tempArray0, i);
					result = temp1ptr2tempArray0[0];
					tempArray1 = new byte[][]{result};
					tempIntArray2 = new int[]{i};
					Tag.saveToBuffer(tempArray1, tempIntArray2);
					result = tempArray1[0];
					i = tempIntArray2[0];
					byte[][] temp1ptr1tempArray0 = new byte[][]{result};
					// The final setLength trims result to the byte count the second saveToBuffer
					// call reports.
					SBUtils.setLength(temp1ptr1tempArray0, i);
					result = temp1ptr1tempArray0[0];
				}
				finally
				{
					Object[] tempObject0;
					tempObject0 = new Object[]{Tag};
					// Tag is freed in finally, so it is released even when encoding throws.
					SBUtils.freeAndNil(tempObject0);
					Tag = (TElASN1ConstrainedTag) tempObject0[0];
				}
			}
			else
			{
				// An implied policy is the two bytes 05 00, the DER encoding of NULL.
				byte[][] temp1ptr0tempArray0 = new byte[][]{result};
				SBUtils.setLength(temp1ptr0tempArray0, 2);
				result = temp1ptr0tempArray0[0];
				result[0] = 5;
				result[1] = 0;
			}
			// The new encoding is stored in FValue. The flag is not cleared here, so each call
			// made while it is set encodes again.
			FValue = SBUtils.cloneArray(result);
		}
		return result;
	}

	/**
	 * Value must decode to exactly one top-level element: either a NULL (implied), or a SEQUENCE
	 * of an OID, a hash SEQUENCE and an optional qualifier SEQUENCE. Any other shape throws
	 * EElCMSError after clear() has already run, which leaves FRecalculateValue set.
	 */
	protected void setValue(byte[] Value) throws EElUnicodeError, EElCMSError
	{
		byte Prev = 0;
		clear();
		super.setValue(Value);
		TElASN1ConstrainedTag Tag;
		Tag = TElASN1ConstrainedTag.createInstance();
		try
		{
			if (!Tag.loadFromBuffer(Value))
				throw new EElCMSError("Invalid signature policy");
			if (Tag.getCount() != 1)
				throw new EElCMSError("Invalid signature policy");
			FImplied = Tag.getField(0).checkType((byte)5,false);
			if (!FImplied)
			{
				if (!Tag.getField(0).checkType((byte)0x30, true))
					throw new EElCMSError("Invalid signature policy");
				TElASN1ConstrainedTag Seq = (TElASN1ConstrainedTag)Tag.getField(0);
				if (Seq.getCount() < 2 || Seq.getCount() > 3)
					throw new EElCMSError("Invalid signature policy");
				if (!Seq.getField(0).checkType((byte)6, false) || !Seq.getField(1).checkType((byte)0x30, true))
					throw new EElCMSError("Invalid signature policy");
				FPolicyIdentifier = ((TElASN1SimpleTag) Seq.getField(0)).getContent();
				FPolicyHash.loadFromTag((TElASN1ConstrainedTag)Seq.getField(1));
				if (Seq.getCount() == 3)
				{
					if (!Seq.getField(2).checkType((byte)0x30, true))
						throw new EElCMSError("Invalid signature policy");
					Seq = (TElASN1ConstrainedTag)Seq.getField(2);
					int i;
					int tempInt1 = 0;
					tempInt1 = Seq.getCount() - 1;
					i = 0;
					if (tempInt1 >= i)
					{
						--i;
						do
						{
							++i;
							// A qualifier that is not a SEQUENCE fails the whole parse. One that
							// is a SEQUENCE but is rejected by loadFromTag is removed, and parsing
							// continues. For example, three qualifiers with a malformed middle one
							// leave two.
							if (!Seq.getField(i).checkType((byte)0x30, true))
								throw new EElCMSError("Invalid signature policy");
							int Index = this.addQualifier();
							try
							{
								getQualifier(Index).loadFromTag((TElASN1ConstrainedTag)Seq.getField(i));
							}
							catch (Throwable e)
							{
								removeQualifier(Index);
							}
						}
						while (tempInt1 > i);
					}
				}
				// Prev is 0 for an explicit policy and 2 for an implied one. Only Prev 0 reaches
				// the line that clears FRecalculateValue, so an implied value stays stale from
				// clear() and getValue encodes it again as 05 00.
				Prev = 0;
			}
			else
			{
				Prev = 2;
			}
		}
		finally
		{
			Object[] tempObject0;
			tempObject0 = new Object[]{Tag};
			SBUtils.freeAndNil(tempObject0);
			Tag = (TElASN1ConstrainedTag) tempObject0[0];
		}
		if ((Prev != 0))
			return;
		FRecalculateValue = false;
	}

	/**
	 * Empties the qualifiers and hash and marks the value stale. setValue relies on this to start
	 * each parse from a blank state.
	 */
	public final void clear()
	{
		clearQualifiers();
		FPolicyIdentifier = SBUtils.emptyArray();
		FImplied = false;
		FPolicyHash.clear();
		FRecalculateValue = true;
	}

	public final TElCMSSigPolicyQualifier getQualifier(int Index)
	{
		TElCMSSigPolicyQualifier temp1;
		temp1 = (TElCMSSigPolicyQualifier) FQualifiers.getItem(Index);
		return temp1;
	}

	public final int getQualifierCount()
	{
		int temp1;
		temp1 = FQualifiers.getCount();
		return temp1;
	}

	public final void setPolicyIdentifier(byte[] Value)
	{
		FPolicyIdentifier = SBUtils.cloneArray(Value);
		FRecalculateValue = true;
	}

	public final void setImplied(boolean Value)
	{
		FImplied = Value;
		FRecalculateValue = true;
	}


	public boolean getImplied()
	{
		return FImplied;
	}

	/**
	 * Returns the owned hash object itself. Changing it does not set FRecalculateValue, so a clean
	 * cached value is returned unchanged.
	 */
	public TElCMSHash getPolicyHash()
	{
		return FPolicyHash;
	}

	public byte[] getPolicyIdentifier()
	{
		return FPolicyIdentifier;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
