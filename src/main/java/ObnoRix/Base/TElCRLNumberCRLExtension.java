/*
 * Represents the CRL number extension, keeping the number as unsigned big-endian bytes without
 * ASN.1 framing, converting it to and from a DER INTEGER in setValue and getValue and to and from
 * an int in getNumber and setNumber.
 */
package ObnoRix.Base;

public class TElCRLNumberCRLExtension extends TElCustomExtension
{
	byte[] FBinaryNumber;

	static
	{
		fpc_init_typed_consts_helper();
	}

	protected void clear()
	{
		FBinaryNumber = SBUtils.emptyArray();
	}

	/**
	 * The OID is fixed; setOID ignores its argument, so calls such as the one in
	 * TElCRLExtensions.addExtension leave it unchanged.
	 */
	public byte[] getOID()
	{
		byte[] result = new byte[0];
		result = TByteArrayConst.assign(SBCRL.SB_OID_EXT_CRLNUMBER);
		return result;
	}

	public void setOID(byte[] Value)
	{
	}

	public void setValue(byte[] Value)
	{
		byte[] TmpValue = new byte[0];
		super.setValue(Value);
		// Only a value starting with INTEGER tag 0x02 is parsed, its length taken from the single
		// byte Value[1]; a length exceeding the remaining bytes returns early and keeps the
		// previous number. For example 02 02 01 00 stores the bytes 01 00.
		if ((Value != null) && (Value.length >= 2) && (((short)(Value[0] & 0xFF)) == (0x02 & 0xFF)))
		{
			int Len = ((short)(Value[1] & 0xFF));
			if (Len > Value.length - 2)
				return;
			byte[][] tempVar = {TmpValue};
			SBUtils.setLength(tempVar, Len);
			TmpValue = tempVar[0];
			SBUtils.sbMove(Value, 2, TmpValue, 0, Len);
			FBinaryNumber = TmpValue;
		}
	}

	public byte[] getValue()
	{
		byte[] result = new byte[0];
		// An empty number is written as INTEGER zero, 02 01 00; otherwise the length byte keeps
		// only the low 8 bits of the length.
		if (((FBinaryNumber != null) ? FBinaryNumber.length : 0) != 0)
		{
			byte[][] tempVar = {result};
			SBUtils.setLength(tempVar, (FBinaryNumber.length + 2));
			result = tempVar[0];
			result[0] = 0x02;
			result[1] = (byte)(FBinaryNumber.length & 0xFF);
			SBUtils.sbMove(FBinaryNumber, 0, result, 2, FBinaryNumber.length);
		}
		else
		{
			byte[][] tempVar2 = {result};
			SBUtils.setLength(tempVar2, 3);
			result = tempVar2[0];
			result[0] = 0x02;
			result[1] = 0x01;
			result[2] = 0x00;
		}
		return result;
	}

	/**
	 * Use this property to set/get the CRL Number value as an integer. If the
	 * number is larger than 4 bytes, EElCRLError exception is raised.
	 */
	public final int getNumber() throws EElCRLError {
		int result = 0;
		int I;
		int K;
		if (((FBinaryNumber != null) ? FBinaryNumber.length : 0) != 0)
		{
			if (FBinaryNumber.length < 5)
			{
				result = 0;
				K = 0;
				// Bytes are combined big-endian, the last byte lowest: {01, 02} gives 0x0102 =
				// 258.
				for (I = FBinaryNumber.length; I >= 1; I--)
				{
					result = result | ((((short)(FBinaryNumber[I - 1] & 0xFF)) & 0xFF) << K);
					K += 8;
				}
			}
			else
				throw new EElCRLError("Number is too long to fit into 32 bit integer");
		}
		else
			result = 0;
		return result;
	}

	public final void setNumber(int Value)
	{
		byte[] V = new byte[0];
		int Idx;
		// Zero is stored as an empty array, which getValue then encodes as INTEGER zero.
		if (Value != 0)
		{
			V = SBUtils.getBytes32(Value);
			// skip leading zero bytes
			for (Idx = 0; (((short)(V[Idx] & 0xFF)) == 0x00) && (Idx < 4); Idx++)
			{
			}
			byte[][] tempVar = {FBinaryNumber};
			// For example, if getBytes32 yields 00 00 01 02, Idx stops at 2 and the stored number
			// is the two bytes 01 02.
			SBUtils.setLength(tempVar, 4 - Idx);
			FBinaryNumber = tempVar[0];
			SBUtils.sbMove(V, Idx, FBinaryNumber, 0, (FBinaryNumber != null) ? FBinaryNumber.length : 0);
			byte[][] tempVar2 = {V};
			SBUtils.releaseArray(tempVar2);
		}
		else
		{
			byte[][] tempVar3 = {FBinaryNumber};
			SBUtils.setLength(tempVar3, 0);
			FBinaryNumber = tempVar3[0];
		}
	}

	/**
	 * This method is used to get or set the CRL Number to binary array. The
	 * contents is pure binary, no ASN encoding is used.
	 */
	public final void setBinaryNumber(byte[] V)
	{
		FBinaryNumber = SBUtils.cloneArray(V);
	}

    public static void fpc_init_typed_consts_helper()
    {}

    public byte[] getBinaryNumber()
    { return FBinaryNumber; }

}
