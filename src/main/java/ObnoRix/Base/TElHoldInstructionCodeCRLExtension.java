/*
 * Represents the hold instruction code CRL extension as a TElInstructionCode and converts between
 * that code and an encoded OBJECT IDENTIFIER value. setValue parses incoming bytes into FCode and
 * uses icNone for anything it does not recognise. getValue rebuilds the bytes from FCode, and the
 * extension's own OID is a fixed constant.
 */
package ObnoRix.Base;

public class TElHoldInstructionCodeCRLExtension extends TElCustomExtension
{
	TElInstructionCode FCode;

	static {
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * Resets the code to icNone.
	 */
	@Override
	protected void clear()
	{
		FCode = TElInstructionCode.icNone;
	}

	@Override
	public byte[] getOID()
	{
		return TByteArrayConst.assign(SBCRL.SB_OID_EXT_HOLDINSTRUCTIONCODE);
	}

	/**
	 * Ignores its input; getOID always returns the same constant.
	 */
	@Override
	public void setOID(byte[] Value)
	{
		//not implemented
	}

    /**
     * Needs more than 3 bytes, tag 6 and a one-byte length no larger than what follows the two
     * header bytes; a 10-byte value allows a length up to 8. Contents matching neither known OID
     * give icNone.
     */
    @Override
    public void setValue(byte[] Value) 
    {
        byte[] Data = SBUtils.emptyArray();
        int Len = 0;
        super.setValue(Value);
        // expects an encoded OBJECT IDENTIFIER (tag 0x06)
        if (((Value != null) ? Value.length : 0) <= 3 || (Value[0] & 0xFF & 0xFF) != 6
        		|| (Value[1] & 0xFF) > Value.length - 2)
			FCode = TElInstructionCode.icNone;
		else {
			Len = Value[1] & 0xFF & 0xFF;
			byte[][] dataRef = new byte[][] {Data};
			SBUtils.setLength(dataRef, Len);
			Data = dataRef[0];
			SBUtils.sbMove(Value, 2, Data, 0, Len);
			if (SBUtils.compareContent(Data, TByteArrayConst.assign_2(SBCRL.SB_OID_EXT_HIC_CALLISSUER)))
				FCode = TElInstructionCode.icCallIssuer;
			else if (SBUtils.compareContent(Data, TByteArrayConst.assign_2(SBCRL.SB_OID_EXT_HIC_REJECT)))
				FCode = TElInstructionCode.icReject;
			else FCode = TElInstructionCode.icNone;
		}
        // Data is released on both branches; it stays empty when the input was rejected.
        byte[][] releaseRef = new byte[][] {Data};
        SBUtils.releaseArray(releaseRef);
        Data = releaseRef[0];
    }
    
    /**
     * Builds tag 6, a one-byte length and the OID bytes; any code other than icNone or
     * icCallIssuer is encoded as reject.
     */
    @Override
    public byte[] getValue() 
    {
        byte[] result = SBUtils.emptyArray();
        switch (FCode) {
			case icNone :
				result = SBUtils.sbConcatArrays(SBUtils.getByteArrayFromByte((byte) 6), SBUtils.getByteArrayFromByte((byte) (((SBCRL.SB_OID_EXT_HIC_NONE.length()) & 0xff))), TByteArrayConst.assign(SBCRL.SB_OID_EXT_HIC_NONE));
				break;
			case icCallIssuer :
				result = SBUtils.sbConcatArrays(SBUtils.getByteArrayFromByte((byte) 6), SBUtils.getByteArrayFromByte((byte) (((SBCRL.SB_OID_EXT_HIC_CALLISSUER.length()) & 0xff))), TByteArrayConst.assign(SBCRL.SB_OID_EXT_HIC_CALLISSUER));
				break;
			case icReject :
			default :
				result = SBUtils.sbConcatArrays(SBUtils.getByteArrayFromByte((byte) 6), SBUtils.getByteArrayFromByte((byte) (((SBCRL.SB_OID_EXT_HIC_REJECT.length()) & 0xff))), TByteArrayConst.assign(SBCRL.SB_OID_EXT_HIC_REJECT));
				break;
		}
        return result;
    }

	public static void fpc_init_typed_consts_helper()
	{
	}

	public TElInstructionCode getCode()
	{
		return FCode;
	}

	public void setCode(TElInstructionCode __fpc_newval__)
	{
		FCode = __fpc_newval__;
	}
}
