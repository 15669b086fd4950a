/*
 * Keeps a CRL extension's number as big-endian bytes in three forms: the INTEGER encoding used by
 * setValue and getValue, a 32-bit int used by getNumber and setNumber, and the raw bytes. setValue
 * only parses a tag 2 with a one-byte length.
 */
package ObnoRix.Base;

import org.freepascal.rtl.system;

public class TElDeltaCRLIndicatorCRLExtension extends TElCustomExtension
{
	byte[] FBinaryNumber;
public TElDeltaCRLIndicatorCRLExtension() {
super();
}
protected void clear()
{
	FBinaryNumber = SBUtils.emptyArray();
	return;
}
public byte[] getOID()
{
	return TByteArrayConst.assign(SBCRL.SB_OID_EXT_DELTACRLINDICATOR);
}
/**
 * The value is ignored; getOID always returns the fixed OID.
 */
public void setOID(byte[] Value)
{
}
public void setValue(byte[] Value)
{
	byte[] TmpValue = new byte[0];
	super.setValue(Value);
	int ValueLen = Value != null ? Value.length : 0;
	// Needs tag byte 2 and a length that fits in the remaining bytes. For example, {2, 2, 0x01,
	// 0x00} gives Len 2 and FBinaryNumber {0x01, 0x00}. Input that fails the check leaves
	// FBinaryNumber unchanged, although the base value is still set.
	if ((ValueLen >= 2) && ((Value[0] & 0xFF) == 2) && ((Value[1] & 0xFF) <= ValueLen - 2))
	{
		int Len = Value[1] & 0xFF;
		byte[][] tmpArr = new byte[1][];
		system.fpc_initialize_array_dynarr(tmpArr, 0);
		tmpArr[0] = TmpValue;
		SBUtils.setLength(tmpArr, Len);
		TmpValue = tmpArr[0];
		SBUtils.sbMove(Value, 2, TmpValue, 0, Len);
		FBinaryNumber = TmpValue;
	}
}
public byte[] getValue()
{
	byte[] result = new byte[0];
	byte[] bodyCheck;
	// Output is tag 2, then the array length in one byte, then the bytes.
	if ((FBinaryNumber != null ? FBinaryNumber.length : 0) != 0)
	{
		byte[][] tmpArr = new byte[1][];
		system.fpc_initialize_array_dynarr(tmpArr, 0);
		tmpArr[0] = result;
		bodyCheck = FBinaryNumber;
		int tmpInt0 = bodyCheck != null ? bodyCheck.length : 0;
		tmpInt0 = tmpInt0 + 2;
		SBUtils.setLength(tmpArr, tmpInt0);
		result = tmpArr[0];
		result[0] = 2;
		bodyCheck = FBinaryNumber;
		int sizeCheck = bodyCheck != null ? bodyCheck.length : 0;
		result[1] = (byte)(sizeCheck & 0xFF);
		int sourceIdx = 0;
		int destIdx = 2;
		byte[] source = FBinaryNumber;
		bodyCheck = FBinaryNumber;
		sizeCheck = bodyCheck != null ? bodyCheck.length : 0;
		SBUtils.sbMove(source, sourceIdx, result, destIdx, sizeCheck);
	}
	else
	{
		byte[][] tmpArr = new byte[1][];
		system.fpc_initialize_array_dynarr(tmpArr, 0);
		tmpArr[0] = result;
		SBUtils.setLength(tmpArr, 3);
		result = tmpArr[0];
		// An empty number is encoded as INTEGER zero: 2, 1, 0.
		result[0] = 2;
		result[1] = 1;
		result[2] = 0;
	}
	return result;
}
public final int getNumber() throws EElCRLError
{
	byte[] bodyCheck;
	int result = 0;
	bodyCheck = FBinaryNumber;
	int sizeCheck = bodyCheck != null ? bodyCheck.length : 0;
	if (sizeCheck != 0)
	{
		bodyCheck = FBinaryNumber;
		sizeCheck = bodyCheck != null ? bodyCheck.length : 0;
		// Five or more bytes are rejected. Bytes are combined from the last one upward, each
		// shifted 8 more bits, so {0x01, 0x00} gives 256. An empty array gives 0.
		if (sizeCheck >= 5)
			throw new EElCRLError("Number is too long to fit into 32 bit integer");
		result = 0;
		int K = 0;
		int I;
		bodyCheck = FBinaryNumber;
		sizeCheck = bodyCheck != null ? bodyCheck.length : 0;
		for (I = sizeCheck; I >= 1; I--)
		{
			result |= ((FBinaryNumber[I - 1] & 0xFF) & 0xFF) << K;
			K += 8;
		}
	}
	return result;
}
public final void setNumber(int Value)
{
	if (Value != 0)
	{
		byte[] V = SBUtils.getBytes32(Value);
		int Idx = 0;
		// Drops leading zero bytes of the four from getBytes32 and keeps 4 - Idx bytes. Since
		// Value is non-zero, Idx stays below 4.
		while (((V[Idx] & 0xFF) & 0xFF) == 0 && (Idx < 4))
			Idx++;
		byte[][] tmpArr = new byte[1][];
		system.fpc_initialize_array_dynarr(tmpArr, 0);
		tmpArr[0] = FBinaryNumber;
		SBUtils.setLength(tmpArr, 4 - Idx);
		FBinaryNumber = tmpArr[0];
		int sourceIdx = Idx;
		int destIdx = 0;
		byte[] target = FBinaryNumber;
		byte[] targetCheck = FBinaryNumber;
		int targetLen = targetCheck != null ? targetCheck.length : 0;
		SBUtils.sbMove(V, sourceIdx, target, destIdx, targetLen);
		byte[][] tmpArr2 = new byte[1][];
		system.fpc_initialize_array_dynarr(tmpArr2, 0);
		tmpArr2[0] = V;
		SBUtils.releaseArray(tmpArr2);
		V = tmpArr2[0];
	}
	else
	{
		// Zero clears the array, which getValue then encodes as 2, 1, 0.
		byte[][] tmpArr2 = new byte[1][];
		system.fpc_initialize_array_dynarr(tmpArr2, 0);
		tmpArr2[0] = FBinaryNumber;
		SBUtils.setLength(tmpArr2, 0);
		FBinaryNumber = tmpArr2[0];
	}
	return;
}
public byte[] getBinaryNumber() { return FBinaryNumber; }
public final void setBinaryNumber(byte[] Value) { FBinaryNumber = SBUtils.cloneArray(Value); }
public static void fpc_init_typed_consts_helper() {}
static  {fpc_init_typed_consts_helper();}
}
