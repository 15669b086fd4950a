package ObnoRix.Base;

import org.freepascal.rtl.AnsistringClass;

/**
 * PKCS#12 (RFC 7292) bag and attribute identifiers, and the helpers TElPKCS12Message uses for the
 * integers and PBE parameters it reads and writes.
 */
public final class SBPKCS12
{
	public static TByteArrayConst SB_OID_KEY_BAG = new TByteArrayConst();
	public static TByteArrayConst SB_OID_PKCS8_SHROUDED_KEY_BAG = new TByteArrayConst();
	public static TByteArrayConst SB_OID_CERT_BAG = new TByteArrayConst();
	public static TByteArrayConst SB_OID_CRL_BAG = new TByteArrayConst();
	public static TByteArrayConst SB_OID_CERT_TYPE_X509 = new TByteArrayConst();
	public static TByteArrayConst SB_OID_CRL_TYPE_X509 = new TByteArrayConst();
	public static TByteArrayConst SB_OID_LOCAL_KEY_ID = new TByteArrayConst();

	static
	{
		// keyBag: 1.2.840.113549.1.12.10.1.1
		TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("\u002a\u0086\u0048\u0086\u00f7\r\u0001\u000c\n\u0001\u0001", (short) 0))).fpcDeepCopy(SB_OID_KEY_BAG);
		// pkcs8ShroudedKeyBag: 1.2.840.113549.1.12.10.1.2
		TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("\u002a\u0086\u0048\u0086\u00f7\r\u0001\u000c\n\u0001\u0002", (short) 0))).fpcDeepCopy(SB_OID_PKCS8_SHROUDED_KEY_BAG);
		// certBag: 1.2.840.113549.1.12.10.1.3
		TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("\u002a\u0086\u0048\u0086\u00f7\r\u0001\u000c\n\u0001\u0003", (short) 0))).fpcDeepCopy(SB_OID_CERT_BAG);
		// crlBag: 1.2.840.113549.1.12.10.1.4
		TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("\u002a\u0086\u0048\u0086\u00f7\r\u0001\u000c\n\u0001\u0004", (short) 0))).fpcDeepCopy(SB_OID_CRL_BAG);
		// x509Certificate (PKCS#9 certTypes): 1.2.840.113549.1.9.22.1
		TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("\u002a\u0086\u0048\u0086\u00f7\r\u0001\u0009\u0016\u0001", (short) 0))).fpcDeepCopy(SB_OID_CERT_TYPE_X509);
		// x509CRL (PKCS#9 crlTypes): 1.2.840.113549.1.9.23.1
		TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("\u002a\u0086\u0048\u0086\u00f7\r\u0001\u0009\u0017\u0001", (short) 0))).fpcDeepCopy(SB_OID_CRL_TYPE_X509);
		// PKCS#9 localKeyId: 1.2.840.113549.1.9.21
		TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("\u002a\u0086\u0048\u0086\u00f7\r\u0001\u0009\u0015", (short) 0))).fpcDeepCopy(SB_OID_LOCAL_KEY_ID);
	}

	/** Reads the content of a DER INTEGER (big-endian) as an int. */
	public static final int bufToInt(byte[] Buffer)
	{
		int result = 0;
		for (int I = 0; I < (Buffer != null ? Buffer.length : 0); I++)
			result = (result << 8) | (Buffer[I] & 0xff);
		return result;
	}

	/** The content of a DER INTEGER for a non-negative Value: minimal, with a leading zero when the top bit is set. */
	public static final byte[] intToBuf(int Value)
	{
		byte[] result = new byte[] {(byte) (Value >>> 24), (byte) (Value >>> 16), (byte) (Value >>> 8), (byte) Value};
		int Start = 0;
		while (Start < 3 && result[Start] == 0 && (result[Start + 1] & 0x80) == 0)
			Start++;
		return SBUtils.cloneArray(result, Start, 4 - Start);
	}

	/** Compares two big-endian unsigned numbers, ignoring leading zero bytes. */
	public static final boolean compareLongIntMem(byte[] A, byte[] B)
	{
		int LenA = A != null ? A.length : 0;
		int LenB = B != null ? B.length : 0;
		int IA = 0;
		int IB = 0;
		while (IA < LenA && A[IA] == 0)
			IA++;
		while (IB < LenB && B[IB] == 0)
			IB++;
		if (LenA - IA != LenB - IB)
			return false;
		return SBUtils.compareMem(A, IA, B, IB, LenA - IA);
	}

	/**
	 * Reads pkcs-12PbeParams (SEQUENCE { salt OCTET STRING, iterations INTEGER }) from the encoded
	 * algorithm parameters; false when they do not have that shape.
	 */
	public static final boolean processPBEAlgorithmParams(byte[] Params, byte[][] Salt, int[] Iterations)
	{
		boolean result = false;
		TElASN1ConstrainedTag Tag = TElASN1ConstrainedTag.createInstance();
		try
		{
			if (Tag.loadFromBuffer(Params) && Tag.getCount() == 1 && Tag.getField(0).checkType((byte) 48, true))
			{
				TElASN1ConstrainedTag Seq = (TElASN1ConstrainedTag) Tag.getField(0);
				if (Seq.getCount() == 2 && Seq.getField(0).checkType((byte) 4, false) && Seq.getField(1).checkType((byte) 2, false))
				{
					Salt[0] = ((TElASN1SimpleTag) Seq.getField(0)).getContent();
					Iterations[0] = bufToInt(((TElASN1SimpleTag) Seq.getField(1)).getContent());
					result = true;
				}
			}
		}
		finally
		{
			Object[] TagRef = {Tag};
			SBUtils.freeAndNil(TagRef);
		}
		return result;
	}

	/** Writes pkcs-12PbeParams into Tag, which becomes the SEQUENCE. */
	public static final void savePBEAlgorithmParams(byte[] Salt, int Iterations, TElASN1ConstrainedTag Tag)
	{
		Tag.setTagId((byte) 48);
		TElASN1SimpleTag STag = (TElASN1SimpleTag) Tag.getField(Tag.addField(false));
		STag.setTagId((byte) 4);
		STag.setContent(SBUtils.cloneArray(Salt));
		STag = (TElASN1SimpleTag) Tag.getField(Tag.addField(false));
		STag.setTagId((byte) 2);
		STag.setContent(intToBuf(Iterations));
	}

	public static final void raisePKCS12Error(int ErrorCode) throws EElPKCS12Error
	{
		throw new EElPKCS12Error(ErrorCode, "PKCS#12 error %d", ErrorCode);
	}
}
