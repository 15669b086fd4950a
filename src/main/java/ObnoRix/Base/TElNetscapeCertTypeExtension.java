/*
 * Decodes a Netscape certificate-type extension from a DER BIT STRING into the FCertType flag
 * word. setValue reads the first data byte and ORs a flag into the type for each recognized bit.
 * clear resets the type to 0.
 */
package ObnoRix.Base;

public class TElNetscapeCertTypeExtension extends TElCustomExtension {
	protected int FCertType;

	public void setValue(byte[] Value)
	{
		TElASN1ConstrainedTag Tag;
		short LVal;
		super.setValue(Value);
		Tag = TElASN1ConstrainedTag.createInstance();
		try
		{
			if (!Tag.loadFromBuffer(Value))
				raiseInvalidExtensionError();
			else
			if ((Tag.getCount() != 1) || !Tag.getField(0).checkType((byte) 3, false))
				raiseInvalidExtensionError();
			else
			{
				// Byte 0 of a DER BIT STRING's content holds the count of unused bits, so byte 1
				// is the first data byte; content of one byte or less gives 0 and sets no flags.
				LVal = (short) ((((((((TElASN1SimpleTag) Tag.getField(0)).getContent()) != null) ? ((TElASN1SimpleTag) Tag.getField(0)).getContent().length : 0) <= 1) ? 0 : (((TElASN1SimpleTag) Tag.getField(0)).getContent()[1] & 0xff) & 0xff) & 0xff);
				// Bit 0x80 maps to flag 1, 0x40 to 2, 0x20 to 4, 0x10 to 8, 0x04 to 16, 0x02 to 32
				// and 0x01 to 64; bit 0x08 is not read. For example, data byte 0xA0 sets flags 1
				// and 4, adding 5.
				if (((short) (((LVal) & 0x80) & 0xff)) == 128)
					setCertType(getCertType() | 1);
				if ((short) ((((LVal) & 0x40) & 0xffff)) == 64)
					setCertType(getCertType() | 2);
				if ((short) ((((LVal) & 0x20) & 0xffff)) == 32)
					setCertType(getCertType() | 4);
				if ((short) ((((LVal) & 0x10) & 0xffff)) == 16)
					setCertType(getCertType() | 8);
				if ((short) ((((LVal) & 4) & 0xffff)) == 4)
					setCertType(getCertType() | 16);
				if ((short) ((((LVal) & 2) & 0xffff)) == 2)
					setCertType(getCertType() | 32);
				if ((short) ((((LVal) & 1) & 0xffff)) == 1)
					setCertType(getCertType() | 64);
			}
		}
		finally
		{
			{Object[] os = {Tag}; SBUtils.freeAndNil(os); Tag = (TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) os[0]);}
		}
	}

	protected void clear()
	{
		super.clear();
		FCertType = 0;
	}

	/* Property implementation */
	public int getCertType() { return FCertType; }

	/* Property implementation */
	public void setCertType(int __fpc_newval__) { FCertType = __fpc_newval__; }

	static 
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}

/* TElNetscapeCertTypeExtension */
