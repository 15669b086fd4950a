package ObnoRix.Base;

import org.freepascal.rtl.system;

public final class SBGOST341194 {

	public static final byte c_GOST_DigestSize = 32;
	static final byte c_GOST_DigestSize_1 = c_GOST_DigestSize - 1;

	static byte[][] C = new byte[3][];
	static byte[] C3 = new byte[c_GOST_DigestSize];

	static {
		system.fpc_initialize_array_dynarr(C, 0);
		system.fpc_tcon_byte_array_from_string("\u00ff\u00ff\u00ff\u00ff\uff00\uff00\uff00\uff00\u00ff\uff00\uff00\u00ff\uff00\u0000\uffff\u00ff",
				C3, 0, 32);
	}

	/* ********************************************************************* */
	/* init massive of precomputed values */
	/* ********************************************************************* */
	static final void init_C() {
		byte[] int0xFF; 
		if (((((C[0] != null) ? C[0].length : 0) == 0))) {
			{
				byte[][] tempResult = new byte[1][];
				system.fpc_initialize_array_dynarr(tempResult, 0);
				tempResult[0] = C[0];
				TElGOSTBase.setLength_BA(TElGOSTMD.class, tempResult, c_GOST_DigestSize);
				C[0] = tempResult[0];
			}
			{
				byte[][] tempResult = new byte[1][];
				system.fpc_initialize_array_dynarr(tempResult, 0);
				tempResult[0] = C[1];
				TElGOSTBase.setLength_BA(TElGOSTMD.class, tempResult, c_GOST_DigestSize);
				C[1] = tempResult[0];
			}
			{
				byte[][] tempResult = new byte[1][];
				system.fpc_initialize_array_dynarr(tempResult, 0);
				tempResult[0] = C[2];
				TElGOSTBase.setLength_BA(TElGOSTMD.class, tempResult, c_GOST_DigestSize);
				C[2] = tempResult[0];
			}

			{
				byte[][] tempResult = new byte[1][];
				system.fpc_initialize_array_dynarr(tempResult, 0);
				tempResult[0] = C[0];
				TElGOSTBase.fillArray(TElGOSTMD.class, tempResult, (byte) 0);
				C[0] = tempResult[0];
			}
			{
				byte[][] tempResult = new byte[1][];
				system.fpc_initialize_array_dynarr(tempResult, 0);
				tempResult[0] = C[2];
				TElGOSTBase.fillArray(TElGOSTMD.class, tempResult, (byte) 0);
				C[2] = tempResult[0];
			}
			// copy the C3 constant into C[1]
			{
				int i = -1;
				do {
					i++;
					int0xFF = C[1];
					int0xFF[i] = (byte) (C3[i] & (int)0xFF);
				} while (!(i >= c_GOST_DigestSize_1));
			}
		}

	}

	/* ********************************************************************* */
	/* Sum blocks. Returns result in Res block */
	/* ********************************************************************* */
	static final void sum_Blocks(byte[][] Res, byte[] toAdd, int StartIdx) {
		int Sm, Carry;
		int i;
		byte[] int0xFF;
		Carry = 0;
		i = -1;
		do {
			i++;
			Sm = (((toAdd[StartIdx + i] & (int) 0xff) & (int) 0xff) + ((Res[0][i] & (int) 0xff) & (int) 0xff))
					+ Carry;
			int0xFF = Res[0];
			int0xFF[i] = (byte) (Sm & 0xFF);
			Carry = Sm >>> 8;
		} while (!(i >= c_GOST_DigestSize_1));
	}

	/* ********************************************************************* */
	/* V1 xor V2. Xor result in Res block */
	/* ********************************************************************* */
	static final void xor_Blocks(byte[][] Res, byte[] V1, byte[] V2) {
		int i = -1;
		byte[] int0xFF; 
		do {
			i++;
			int0xFF = Res[0];
			int0xFF[i] = (byte) (((((V2[i] & (int) 0xFF) & (int) 0xFF) ^ ((V1[i] & (int) 0xFF) & (int) 0xFF)) & 0xFF));
		} while (!(i >= c_GOST_DigestSize_1));
	}

	/* ********************************************************************* */
	/* get short in Little Endian order */
	/* ********************************************************************* */
	static final short get_Short(byte[] Arr, int Start_Idx) {
		return (short) (((((( (Arr[Start_Idx + 1] & (int) 0xff) & (int) 0xff) << 8)) & 0xFFFF)
				+ ((Arr[Start_Idx] & (int) 0xff) & (int) 0xff)) & 0xFFFF);
	}

	/* ********************************************************************* */
	/* save short in Little Endian order */
	/* ********************************************************************* */
	static final void save_Short(byte[][] Arr, int Start_Idx, short s) {
		int V;
		V = s & (int) 0xFFFF & (int) 0xFFFF;
		Arr[0][Start_Idx] = (byte) (V & 0xFF & 0xFFFF & 0xFF);
		Arr[0][Start_Idx + 1] = (byte) ((V >>> 8) & 0xFF & 0xFF);
	}

	private static final void finalizeUnit() {
	}

}
