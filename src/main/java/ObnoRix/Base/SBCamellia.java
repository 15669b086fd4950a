package ObnoRix.Base;

import org.freepascal.rtl.system;

public final class SBCamellia
{
	static byte[] SBOX1 = new byte[256];
	static byte[] SBOX2 = new byte[256];
	static byte[] SBOX3 = new byte[256];
	static byte[] SBOX4 = new byte[256];
	static int[] Sigma1 = new int[2];
	static int[] Sigma2 = new int[2];
	static int[] Sigma3 = new int[2];
	static int[] Sigma4 = new int[2];
	static int[] Sigma5 = new int[2];
	static int[] Sigma6 = new int[2];


	static
	{
		system.fpc_tcon_byte_array_from_string("", SBCamellia.SBOX1, 0, 256);
		system.fpc_tcon_byte_array_from_string("", SBCamellia.SBOX2, 0, 256);
		system.fpc_tcon_byte_array_from_string("", SBCamellia.SBOX3, 0, 256);
		system.fpc_tcon_byte_array_from_string("", SBCamellia.SBOX4, 0, 256);
		system.fpc_tcon_cardinal_array_from_string("", SBCamellia.Sigma1, 0, 2);
		system.fpc_tcon_cardinal_array_from_string("", SBCamellia.Sigma2, 0, 2);
		system.fpc_tcon_cardinal_array_from_string("", SBCamellia.Sigma3, 0, 2);
		system.fpc_tcon_cardinal_array_from_string("", SBCamellia.Sigma4, 0, 2);
		system.fpc_tcon_cardinal_array_from_string("", SBCamellia.Sigma5, 0, 2);
		system.fpc_tcon_cardinal_array_from_string("", SBCamellia.Sigma6, 0, 2);
	}


	static final void camelliaF(final int[] input, final int[] KE, final int[] R)
	{
		int k0, k1;

		k0 = KE[(int)0];
		final int X0 = input[(int)0] ^ k0;

		k1 = KE[(int)1];
		final int X1 = input[(int)1] ^ k1;

		final int T0 = (short)(((SBCamellia.SBOX1[(int)((X1 >>> 24) & 0xff)]) & 0xff) & 0xff);
		final int T1 = (short)(((SBCamellia.SBOX2[(int)((X1 >>> 16) & 0xff)]) & 0xff) & 0xff);
		final int T2 = (short)(((SBCamellia.SBOX3[(int)((X1 >>> 8) & 0xff)]) & 0xff) & 0xff);
		final int T3 = (short)(((SBCamellia.SBOX4[(int)(X1 & 0xff)]) & 0xff) & 0xff);
		final int T4 = (short)(((SBCamellia.SBOX2[(int)((X0 >>> 24) & 0xff)]) & 0xff) & 0xff);
		final int T5 = (short)(((SBCamellia.SBOX3[(int)((X0 >>> 16) & 0xff)]) & 0xff) & 0xff);
		final int T6 = (short)(((SBCamellia.SBOX4[(int)((X0 >>> 8) & 0xff)]) & 0xff) & 0xff);
		final int T7 = (short)(((SBCamellia.SBOX1[(int)(X0 & 0xff)]) & 0xff) & 0xff);

		final int Y0 = T0 ^ T2 ^ T3 ^ T5 ^ T6 ^ T7;
		final int Y1 = T0 ^ T1 ^ T3 ^ T4 ^ T6 ^ T7;
		final int Y2 = T0 ^ T1 ^ T2 ^ T4 ^ T5 ^ T7;
		final int Y3 = T1 ^ T2 ^ T3 ^ T4 ^ T5 ^ T6;
		final int Y4 = T0 ^ T1 ^ T5 ^ T6 ^ T7;
		final int Y5 = T1 ^ T2 ^ T4 ^ T6 ^ T7;
		final int Y6 = T2 ^ T3 ^ T4 ^ T5 ^ T7;
		final int Y7 = T0 ^ T3 ^ T4 ^ T5 ^ T6;

		R[(int)0] = (int)(((int)Y6 << 8) | ((int)Y7) | ((int)Y5 << 16) | ((int)Y4 << 24));
		R[(int)1] = (int)(((int)Y2 << 8) | ((int)Y3) | ((int)Y1 << 16) | ((int)Y0 << 24));
	}


	static final void camelliaFL(final int[] input, final int[] KE, final int[] R)
	{
		final int x1 = input[1];
		final int x2 = input[0];
		final int k1 = KE[1];
		final int k2 = KE[0];
		final int k = ((x1) & (k1));
		final int z = ((x2) ^ (((k << 1) | ((int)(k) >>> 31))));
		final int y = (x1) ^ (z | k2);
		R[0] = z;
		R[1] = y;
	}


	static final void camelliaFLInv(final int[] input, final int[] KE, final int[] R)
	{
		final int y1 = input[1];
		final int y2 = input[0];
		final int k1 = KE[1];
		final int k2 = KE[0];
		final int x = (y1) ^ ((y2) | k2);
		final int k = ((x) & (k1));
		final int z = (y2) ^ (((k << 1) | ((int)(k) >>> 31)));
		R[0] = z;
		R[1] = x;
	}


	// Rotates the 128-bit value held in four words left by Bits
	static final void camelliaROL(final int[] input, final int Bits)
	{
		int BB = Bits;
		while (BB < 0)
			BB += 128;
		BB = BB % 128;
		final int Ints = BB >>> 5;
		BB = BB & 31;
		final int[] Res = new int[4];
		int i = -1;
		if (BB != 0)
			do
			{
				++i;
				Res[(int)i] = ((int)(input[(int)((i + 3 - Ints) % 4L)] >>> (32 - BB)) | (input[(int)((i + 4 - Ints) % 4L)] << BB));
			}
			while (!(i == 3));
		else
			do
			{
				++i;
				Res[(int)i] = input[(int)((i + 4 - Ints) % 4L)];
			}
			while (!(i == 3));

		system.fpc_copy_shallow_array(Res, input, -1, -1);
	}


	static final void camelliaSWAP(final int[] input, final int[] other)
	{
		int[] Tmp;

		Tmp = new int[2];
		system.fpc_copy_shallow_array(input, Tmp, -1, -1);
		system.fpc_copy_shallow_array(other, input, -1, -1);
		system.fpc_copy_shallow_array(Tmp, other, -1, -1);
	}


	public static final void encryptBlock(final int[] B0, final int[] B1, final int[] B2, final int[] B3,
		final TSBCamelliaExpandedKey Key, final boolean LongKey)
	{
		int[] R;
		int[] D1;
		int[] D2;

		R = new int[2];
		D1 = new int[2];
		D2 = new int[2];

		D1[0] = B1[0] << 24 | (B1[0] >>> 8 & 0xff00) | (B1[0] >>> 24) | (B1[0] << 8 & 0xff0000);
		D1[1] = B0[0] << 24 | (B0[0] >>> 8 & 0xff00) | (B0[0] >>> 24) | (B0[0] << 8 & 0xff0000);
		D2[0] = B3[0] << 24 | (B3[0] >>> 8 & 0xff00) | (B3[0] >>> 24) | (B3[0] << 8 & 0xff0000);
		D2[1] = B2[0] << 24 | (B2[0] >>> 8 & 0xff00) | (B2[0] >>> 24) | (B2[0] << 8 & 0xff0000);

		D1[0] ^= Key.KW[0][0];
		D1[1] ^= Key.KW[0][1];
		D2[0] ^= Key.KW[1][0];
		D2[1] ^= Key.KW[1][1];

		camelliaF(D1, Key.K[0], R);
		D2[0] = D2[0] ^ R[0];
		D2[1] = D2[1] ^ R[1];
		camelliaF(D2, Key.K[1], R);
		D1[0] = D1[0] ^ R[0];
		D1[1] = D1[1] ^ R[1];
		camelliaF(D1, Key.K[2], R);
		D2[0] = D2[0] ^ R[0];
		D2[1] = D2[1] ^ R[1];
		camelliaF(D2, Key.K[3], R);
		D1[0] = D1[0] ^ R[0];
		D1[1] = D1[1] ^ R[1];
		camelliaF(D1, Key.K[4], R);
		D2[0] = D2[0] ^ R[0];
		D2[1] = D2[1] ^ R[1];
		camelliaF(D2, Key.K[5], R);
		D1[0] = D1[0] ^ R[0];
		D1[1] = D1[1] ^ R[1];

		camelliaFL(D1, Key.KE[0], D1);
		camelliaFLInv(D2, Key.KE[1], D2);

		camelliaF(D1, Key.K[6], R);
		D2[0] = D2[0] ^ R[0];
		D2[1] = D2[1] ^ R[1];
		camelliaF(D2, Key.K[7], R);
		D1[0] = D1[0] ^ R[0];
		D1[1] = D1[1] ^ R[1];
		camelliaF(D1, Key.K[8], R);
		D2[0] = D2[0] ^ R[0];
		D2[1] = D2[1] ^ R[1];
		camelliaF(D2, Key.K[9], R);
		D1[0] = D1[0] ^ R[0];
		D1[1] = D1[1] ^ R[1];
		camelliaF(D1, Key.K[10], R);
		D2[0] = D2[0] ^ R[0];
		D2[1] = D2[1] ^ R[1];
		camelliaF(D2, Key.K[11], R);
		D1[0] = D1[0] ^ R[0];
		D1[1] = D1[1] ^ R[1];

		camelliaFL(D1, Key.KE[2], D1);
		camelliaFLInv(D2, Key.KE[3], D2);

		camelliaF(D1, Key.K[12], R);
		D2[0] = D2[0] ^ R[0];
		D2[1] = D2[1] ^ R[1];
		camelliaF(D2, Key.K[13], R);
		D1[0] = D1[0] ^ R[0];
		D1[1] = D1[1] ^ R[1];
		camelliaF(D1, Key.K[14], R);
		D2[0] = D2[0] ^ R[0];
		D2[1] = D2[1] ^ R[1];
		camelliaF(D2, Key.K[15], R);
		D1[0] = D1[0] ^ R[0];
		D1[1] = D1[1] ^ R[1];
		camelliaF(D1, Key.K[16], R);
		D2[0] = D2[0] ^ R[0];
		D2[1] = D2[1] ^ R[1];
		camelliaF(D2, Key.K[17], R);
		D1[0] = D1[0] ^ R[0];
		D1[1] = D1[1] ^ R[1];

		if (LongKey)
		{
			camelliaFL(D1, Key.KE[4], D1);
			camelliaFLInv(D2, Key.KE[5], D2);

			camelliaF(D1, Key.K[18], R);
			D2[0] = D2[0] ^ R[0];
			D2[1] = D2[1] ^ R[1];
			camelliaF(D2, Key.K[19], R);
			D1[0] = D1[0] ^ R[0];
			D1[1] = D1[1] ^ R[1];
			camelliaF(D1, Key.K[20], R);
			D2[0] = D2[0] ^ R[0];
			D2[1] = D2[1] ^ R[1];
			camelliaF(D2, Key.K[21], R);
			D1[0] = D1[0] ^ R[0];
			D1[1] = D1[1] ^ R[1];
			camelliaF(D1, Key.K[22], R);
			D2[0] = D2[0] ^ R[0];
			D2[1] = D2[1] ^ R[1];
			camelliaF(D2, Key.K[23], R);
			D1[0] = D1[0] ^ R[0];
			D1[1] = D1[1] ^ R[1];
		}

		D2[0] = D2[0] ^ Key.KW[2][0];
		D2[1] = D2[1] ^ Key.KW[2][1];
		D1[0] = D1[0] ^ Key.KW[3][0];
		D1[1] = D1[1] ^ Key.KW[3][1];

		B0[0] = D2[1] << 24 | (D2[1] >>> 8 & 0xff00) | (D2[1] >>> 24) | (D2[1] << 8 & 0xff0000);
		B1[0] = D2[0] << 24 | (D2[0] >>> 8 & 0xff00) | (D2[0] >>> 24) | (D2[0] << 8 & 0xff0000);
		B2[0] = D1[1] << 24 | (D1[1] >>> 8 & 0xff00) | (D1[1] >>> 24) | (D1[1] << 8 & 0xff0000);
		B3[0] = D1[0] << 24 | (D1[0] >>> 8 & 0xff00) | (D1[0] >>> 24) | (D1[0] << 8 & 0xff0000);
	}


	public static final boolean expandKeyForEncryption(final byte[] Key, final TSBCamelliaExpandedKey EKey)
	{
		boolean result = false;
		int[] KL, KR, KA, KB;
		int[] D1, D2, R;

		KL = new int[4];
		KR = new int[4];
		KA = new int[4];
		KB = new int[4];
		D1 = new int[2];
		D2 = new int[2];
		R = new int[2];

		if ((Key != null ? Key.length : 0) == 16 || (Key != null ? Key.length : 0) == 24 || (Key != null ? Key.length : 0) == 32)
		{
			KL[0] = (int)((int)(Key[12] & 0xff) << 24) | (int)((int)(Key[13] & 0xff) << 16) | (int)((int)(Key[14] & 0xff) << 8) | ((int)((int)(Key[15] & 0xff)));
			KL[1] = (int)((int)(Key[8] & 0xff) << 24) | (int)((int)(Key[9] & 0xff) << 16) | (int)((int)(Key[10] & 0xff) << 8) | ((int)((int)(Key[11] & 0xff)));
			KL[2] = (int)((int)(Key[4] & 0xff) << 24) | (int)((int)(Key[5] & 0xff) << 16) | (int)((int)(Key[6] & 0xff) << 8) | ((int)((int)(Key[7] & 0xff)));
			KL[3] = (int)((int)(Key[0] & 0xff) << 24) | (int)((int)(Key[1] & 0xff) << 16) | (int)((int)(Key[2] & 0xff) << 8) | ((int)((int)(Key[3] & 0xff)));

			if ((Key != null ? Key.length : 0) == 16)
			{
				KR[0] = 0;
				KR[1] = 0;
				KR[2] = 0;
				KR[3] = 0;
			}
			else if ((Key != null ? Key.length : 0) == 24)
			{
				KR[2] = (int)((int)(Key[20] & 0xff) << 24) | (int)((int)(Key[21] & 0xff) << 16) | (int)((int)(Key[22] & 0xff) << 8) | ((int)((int)(Key[23] & 0xff)));
				KR[3] = (int)((int)(Key[16] & 0xff) << 24) | (int)((int)(Key[17] & 0xff) << 16) | (int)((int)(Key[18] & 0xff) << 8) | ((int)((int)(Key[19] & 0xff)));
				KR[0] = ~KR[2];
				KR[1] = ~KR[3];
			}
			else if ((Key != null ? Key.length : 0) == 32)
			{
				KR[0] = (int)((int)(Key[28] & 0xff) << 24) | (int)((int)(Key[29] & 0xff) << 16) | (int)((int)(Key[30] & 0xff) << 8) | ((int)((int)(Key[31] & 0xff)));
				KR[1] = (int)((int)(Key[24] & 0xff) << 24) | (int)((int)(Key[25] & 0xff) << 16) | (int)((int)(Key[26] & 0xff) << 8) | ((int)((int)(Key[27] & 0xff)));
				KR[2] = (int)((int)(Key[20] & 0xff) << 24) | (int)((int)(Key[21] & 0xff) << 16) | (int)((int)(Key[22] & 0xff) << 8) | ((int)((int)(Key[23] & 0xff)));
				KR[3] = (int)((int)(Key[16] & 0xff) << 24) | (int)((int)(Key[17] & 0xff) << 16) | (int)((int)(Key[18] & 0xff) << 8) | ((int)((int)(Key[19] & 0xff)));
			}

			D1[0] = KL[2] ^ KR[2];
			D1[1] = KL[3] ^ KR[3];
			D2[0] = KL[0] ^ KR[0];
			D2[1] = KL[1] ^ KR[1];

			camelliaF(D1, SBCamellia.Sigma1, R);

			D2[0] = D2[0] ^ R[0];
			D2[1] = D2[1] ^ R[1];

			camelliaF(D2, SBCamellia.Sigma2, R);

			D1[0] = D1[0] ^ R[0];
			D1[1] = D1[1] ^ R[1];

			D1[0] = D1[0] ^ KL[2];
			D1[1] = D1[1] ^ KL[3];
			D2[0] = D2[0] ^ KL[0];
			D2[1] = D2[1] ^ KL[1];

			camelliaF(D1, SBCamellia.Sigma3, R);

			D2[0] = D2[0] ^ R[0];
			D2[1] = D2[1] ^ R[1];

			camelliaF(D2, SBCamellia.Sigma4, R);

			D1[0] = D1[0] ^ R[0];
			D1[1] = D1[1] ^ R[1];

			KA[0] = D2[0];
			KA[1] = D2[1];
			KA[2] = D1[0];
			KA[3] = D1[1];

			D1[0] = KR[2] ^ KA[2];
			D1[1] = KR[3] ^ KA[3];
			D2[0] = KR[0] ^ KA[0];
			D2[1] = KR[1] ^ KA[1];

			camelliaF(D1, SBCamellia.Sigma5, R);

			D2[0] = D2[0] ^ R[0];
			D2[1] = D2[1] ^ R[1];

			camelliaF(D2, SBCamellia.Sigma6, R);

			D1[0] = D1[0] ^ R[0];
			D1[1] = D1[1] ^ R[1];

			KB[0] = D2[0];
			KB[1] = D2[1];
			KB[2] = D1[0];
			KB[3] = D1[1];

			if ((Key != null ? Key.length : 0) == 16)
			{
				EKey.KW[0][0] = KL[2];
				EKey.KW[0][1] = KL[3];
				EKey.KW[1][0] = KL[0];
				EKey.KW[1][1] = KL[1];

				EKey.K[0][0] = KA[2];
				EKey.K[0][1] = KA[3];
				EKey.K[1][0] = KA[0];
				EKey.K[1][1] = KA[1];
				camelliaROL(KL, 15);
				camelliaROL(KA, 15);
				EKey.K[2][0] = KL[2];
				EKey.K[2][1] = KL[3];
				EKey.K[3][0] = KL[0];
				EKey.K[3][1] = KL[1];
				EKey.K[4][0] = KA[2];
				EKey.K[4][1] = KA[3];
				EKey.K[5][0] = KA[0];
				EKey.K[5][1] = KA[1];

				camelliaROL(KA, 15);
				EKey.KE[0][0] = KA[2];
				EKey.KE[0][1] = KA[3];
				EKey.KE[1][0] = KA[0];
				EKey.KE[1][1] = KA[1];

				camelliaROL(KL, 30);
				EKey.K[6][0] = KL[2];
				EKey.K[6][1] = KL[3];
				EKey.K[7][0] = KL[0];
				EKey.K[7][1] = KL[1];
				camelliaROL(KA, 15);
				EKey.K[8][0] = KA[2];
				EKey.K[8][1] = KA[3];
				camelliaROL(KL, 15);
				camelliaROL(KA, 15);
				EKey.K[9][0] = KL[0];
				EKey.K[9][1] = KL[1];
				EKey.K[10][0] = KA[2];
				EKey.K[10][1] = KA[3];
				EKey.K[11][0] = KA[0];
				EKey.K[11][1] = KA[1];

				camelliaROL(KL, 17);
				EKey.KE[2][0] = KL[2];
				EKey.KE[2][1] = KL[3];
				EKey.KE[3][0] = KL[0];
				EKey.KE[3][1] = KL[1];
				camelliaROL(KL, 17);
				camelliaROL(KA, 34);
				EKey.K[12][0] = KL[2];
				EKey.K[12][1] = KL[3];
				EKey.K[13][0] = KL[0];
				EKey.K[13][1] = KL[1];
				EKey.K[14][0] = KA[2];
				EKey.K[14][1] = KA[3];
				EKey.K[15][0] = KA[0];
				EKey.K[15][1] = KA[1];

				camelliaROL(KL, 17);
				camelliaROL(KA, 17);
				EKey.K[16][0] = KL[2];
				EKey.K[16][1] = KL[3];
				EKey.K[17][0] = KL[0];
				EKey.K[17][1] = KL[1];
				EKey.KW[2][0] = KA[2];
				EKey.KW[2][1] = KA[3];
				EKey.KW[3][0] = KA[0];
				EKey.KW[3][1] = KA[1];
			}
			else
			{
				EKey.KW[0][0] = KL[2];
				EKey.KW[0][1] = KL[3];
				EKey.KW[1][0] = KL[0];
				EKey.KW[1][1] = KL[1];

				EKey.K[0][0] = KB[2];
				EKey.K[0][1] = KB[3];
				EKey.K[1][0] = KB[0];
				EKey.K[1][1] = KB[1];
				camelliaROL(KR, 15);
				camelliaROL(KA, 15);
				EKey.K[2][0] = KR[2];
				EKey.K[2][1] = KR[3];
				EKey.K[3][0] = KR[0];
				EKey.K[3][1] = KR[1];
				EKey.K[4][0] = KA[2];
				EKey.K[4][1] = KA[3];
				EKey.K[5][0] = KA[0];
				EKey.K[5][1] = KA[1];
				camelliaROL(KR, 15);

				EKey.KE[0][0] = KR[2];
				EKey.KE[0][1] = KR[3];
				EKey.KE[1][0] = KR[0];
				EKey.KE[1][1] = KR[1];
				camelliaROL(KB, 30);

				EKey.K[6][0] = KB[2];
				EKey.K[6][1] = KB[3];
				EKey.K[7][0] = KB[0];
				EKey.K[7][1] = KB[1];
				camelliaROL(KL, 45);
				EKey.K[8][0] = KL[2];
				EKey.K[8][1] = KL[3];
				EKey.K[9][0] = KL[0];
				EKey.K[9][1] = KL[1];
				camelliaROL(KA, 30);
				EKey.K[10][0] = KA[2];
				EKey.K[10][1] = KA[3];
				EKey.K[11][0] = KA[0];
				EKey.K[11][1] = KA[1];

				camelliaROL(KL, 15);
				EKey.KE[2][0] = KL[2];
				EKey.KE[2][1] = KL[3];
				EKey.KE[3][0] = KL[0];
				EKey.KE[3][1] = KL[1];
				camelliaROL(KR, 30);
				camelliaROL(KB, 30);
				EKey.K[12][0] = KR[2];
				EKey.K[12][1] = KR[3];
				EKey.K[13][0] = KR[0];
				EKey.K[13][1] = KR[1];
				EKey.K[14][0] = KB[2];
				EKey.K[14][1] = KB[3];
				EKey.K[15][0] = KB[0];
				EKey.K[15][1] = KB[1];

				camelliaROL(KL, 17);
				EKey.K[16][0] = KL[2];
				EKey.K[16][1] = KL[3];
				EKey.K[17][0] = KL[0];
				EKey.K[17][1] = KL[1];
				camelliaROL(KA, 32);
				EKey.KE[4][0] = KA[2];
				EKey.KE[4][1] = KA[3];
				EKey.KE[5][0] = KA[0];
				EKey.KE[5][1] = KA[1];

				camelliaROL(KR, 34);
				camelliaROL(KA, 17);
				EKey.K[18][0] = KR[2];
				EKey.K[18][1] = KR[3];
				EKey.K[19][0] = KR[0];
				EKey.K[19][1] = KR[1];
				EKey.K[20][0] = KA[2];
				EKey.K[20][1] = KA[3];
				EKey.K[21][0] = KA[0];
				EKey.K[21][1] = KA[1];
				camelliaROL(KL, 34);
				EKey.K[22][0] = KL[2];
				EKey.K[22][1] = KL[3];
				EKey.K[23][0] = KL[0];
				EKey.K[23][1] = KL[1];
				camelliaROL(KB, 51);
				EKey.KW[2][0] = KB[2];
				EKey.KW[2][1] = KB[3];
				EKey.KW[3][0] = KB[0];
				EKey.KW[3][1] = KB[1];
			}

			result = true;
		}

		return result;
	}


	public static final boolean expandKeyForDecryption(final byte[] Key, final TSBCamelliaExpandedKey EKey)
	{
		boolean result = false;

		result = expandKeyForEncryption(Key, EKey);
		if (result)
		{
			if ((Key != null ? Key.length : 0) != 16)
			{
				camelliaSWAP(EKey.KW[0], EKey.KW[2]);
				camelliaSWAP(EKey.KW[1], EKey.KW[3]);

				camelliaSWAP(EKey.K[0], EKey.K[23]);
				camelliaSWAP(EKey.K[1], EKey.K[22]);
				camelliaSWAP(EKey.K[2], EKey.K[21]);
				camelliaSWAP(EKey.K[3], EKey.K[20]);
				camelliaSWAP(EKey.K[4], EKey.K[19]);
				camelliaSWAP(EKey.K[5], EKey.K[18]);
				camelliaSWAP(EKey.K[6], EKey.K[17]);
				camelliaSWAP(EKey.K[7], EKey.K[16]);
				camelliaSWAP(EKey.K[8], EKey.K[15]);
				camelliaSWAP(EKey.K[9], EKey.K[14]);
				camelliaSWAP(EKey.K[10], EKey.K[13]);
				camelliaSWAP(EKey.K[11], EKey.K[12]);

				camelliaSWAP(EKey.KE[0], EKey.KE[5]);
				camelliaSWAP(EKey.KE[1], EKey.KE[4]);
				camelliaSWAP(EKey.KE[2], EKey.KE[3]);
			}
			else
			{
				camelliaSWAP(EKey.KW[0], EKey.KW[2]);
				camelliaSWAP(EKey.KW[1], EKey.KW[3]);

				camelliaSWAP(EKey.K[0], EKey.K[17]);
				camelliaSWAP(EKey.K[1], EKey.K[16]);
				camelliaSWAP(EKey.K[2], EKey.K[15]);
				camelliaSWAP(EKey.K[3], EKey.K[14]);
				camelliaSWAP(EKey.K[4], EKey.K[13]);
				camelliaSWAP(EKey.K[5], EKey.K[12]);
				camelliaSWAP(EKey.K[6], EKey.K[11]);
				camelliaSWAP(EKey.K[7], EKey.K[10]);
				camelliaSWAP(EKey.K[8], EKey.K[9]);

				camelliaSWAP(EKey.KE[0], EKey.KE[3]);
				camelliaSWAP(EKey.KE[1], EKey.KE[2]);
			}
		}

		return result;
	}

}
