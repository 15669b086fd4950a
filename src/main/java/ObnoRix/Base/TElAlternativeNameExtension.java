/*
 * Models an X.509 alternative-name extension for either the subject or the issuer, as chosen by
 * the constructor flag, with its names held in a TElGeneralNames list. getOID falls back to the
 * matching standard OID while none is stored, and setOID accepts only those two OIDs. setValue
 * parses encoded bytes into the list. getValue encodes the list only when no raw value is stored;
 * otherwise it returns the stored bytes.
 */
package ObnoRix.Base;

public class TElAlternativeNameExtension extends TElCustomExtension
{
	protected boolean FIssuerAltName;
	protected TElGeneralNames FContent;

	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Drops the current names and starts over with a fresh empty list.
	 */
	protected void clear()
	{
		Object[] ptrFContent= new Object[]{FContent};
		SBUtils.freeAndNil(ptrFContent);
		FContent = (TElGeneralNames)ptrFContent[0];
		FContent = new TElGeneralNames();
	}

	public TElAlternativeNameExtension(boolean ItIsIssuerAltName)
	{
		FContent = new TElGeneralNames();
		FIssuerAltName = ItIsIssuerAltName;
	}

	public void Destroy()
	{
		Object[] ptrFContent= new Object[]{FContent};
		SBUtils.freeAndNil(ptrFContent);
		FContent = (TElGeneralNames)ptrFContent[0];
		super.Destroy();
	}

	public byte[] getOID()
	{
		byte[] result;
		if ((FOID != null ? FOID.length : 0) <= 0)
		{
			if (!FIssuerAltName)
			{
				result = TByteArrayConst.assign(SBX509Ext.SB_CERT_OID_SUBJECT_ALTERNATIVE_NAME);
			}
			else
			{
				result = TByteArrayConst.assign(SBX509Ext.SB_CERT_OID_ISSUER_ALTERNATIVE_NAME);
			}
		}
		else
		{
			result = SBUtils.cloneArray(FOID);
		}
		return result;
	}

	/**
	 * Any other OID is ignored, and the stored one stays unchanged.
	 */
	public void setOID(byte[] Value)
	{
		if (SBUtils.compareContent(Value, TByteArrayConst.assign_2(SBX509Ext.SB_CERT_OID_SUBJECT_ALTERNATIVE_NAME)) || 
			SBUtils.compareContent(Value, TByteArrayConst.assign_2(SBX509Ext.SB_CERT_OID_ISSUER_ALTERNATIVE_NAME)))
		{
			FOID = SBUtils.cloneArray(Value);
		}
	}

	public void setValue(byte[] Value)
	{
		TElASN1ConstrainedTag Tag;
		// The base class gets the raw bytes before parsing, so it has them even when parsing then
		// raises an error.
		super.setValue(Value);
		Tag = TElASN1ConstrainedTag.createInstance();
		try 
		{
			// Unparseable bytes raise an invalid-extension error.
			if (!Tag.loadFromBuffer(Value))
			{
				raiseInvalidExtensionError();
			}
			else
			{
				// a single SEQUENCE is expected
				if ((Tag.getCount() != 1) || (!Tag.getField(0).checkType((byte)48, true)))
				{
					raiseInvalidExtensionError();
				}
				else
				{
					FContent.loadFromTag((TElASN1ConstrainedTag)Tag.getField(0), false);
				}
			}
		}
		finally
		{
			Object[] ptrTag= new Object[]{Tag};
			SBUtils.freeAndNil(ptrTag);
			Tag = (TElASN1ConstrainedTag)ptrTag[0];
		}
	}

	public byte[] getValue()
	{
		byte[] result = new byte[0];
		TElASN1ConstrainedTag Tag;
		int Size;
		// Encodes the names only when no raw value is stored.
		if ((FValue != null ? FValue.length : 0) <= 0)
		{
			Tag = TElASN1ConstrainedTag.createInstance();
			try 
			{
				FContent.saveToTag(Tag);
				Size = 0;
				// Querying the required size, tag and length bytes included.
				{
					byte[][] ptrResult = new byte[][]{result};
					int[] s = new int[] {Size};
					Tag.saveToBuffer(ptrResult, s);
					result = ptrResult[0];
					Size = s[0];
				}
				{
					byte[][] ptrResult = new byte[][]{result};
					SBUtils.setLength(ptrResult,Size);
					result = ptrResult[0];
				}
				// Writing it again.
				{
					byte[][] ptrResult = new byte[][]{result};
					int[] s = new int[] {Size};
					Tag.saveToBuffer(ptrResult, s);
					result = ptrResult[0];
					Size = s[0];
				}
				{
					// Trims the array to the length that the second pass actually wrote.
					byte[][] ptrResult = new byte[][]{result};
					SBUtils.setLength(ptrResult,Size);
					result = ptrResult[0];
				}
			}
			finally
			{
				Object[] ptrTag= new Object[]{Tag};
				SBUtils.freeAndNil(ptrTag);
				Tag = (TElASN1ConstrainedTag)ptrTag[0];
			}
		}
		else
		{
			result = SBUtils.cloneArray(FValue);
		}
		return result;
	}
	public TElAlternativeNameExtension()
	{
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public TElGeneralNames getContent()
	{
		return FContent;
	}
}
