/*
 * Builds every lookup table once in the static initializer, so each block is then only table
 * lookups and XORs. A caller expands a key with expandKeyForEncryption*, may convert that array in
 * place with the matching expandKeyForDecryption*, and passes it with four one-element int arrays
 * whose element 0 is read as input and overwritten with the result. The round count, 10, 12 or 14,
 * comes from which wrapper is called and must match the key size used for expansion.
 */
package ObnoRix.Base;

/**
 * AES (FIPS 197) over 32-bit words. A block is four words B0..B3, each one state column read
 * little-endian (byte 0 of the column in the low byte), as TElBuiltInSymmetricCrypto loads them.
 * The expanded keys are word arrays: 44 words for 128-bit keys, 52 for 192-bit and 60 for 256-bit
 * (larger arrays are accepted). expandKeyForDecryption* turns an encryption schedule, in place,
 * into the schedule of the equivalent inverse cipher.
 */
public final class SBAES
{
	static final byte[] SBox = new byte[256];
	static final byte[] InvSBox = new byte[256];
	// T0[x] = the MixColumns image of S[x] in row 0; T1..T3 are its byte rotations.
	static final int[] T0 = new int[256], T1 = new int[256], T2 = new int[256], T3 = new int[256];
	static final int[] IT0 = new int[256], IT1 = new int[256], IT2 = new int[256], IT3 = new int[256];

	static
	{
		// The S-box is built from its definition: multiplicative inverse in GF(2^8) modulo
		// x^8 + x^4 + x^3 + x + 1, followed by the affine transform with constant 0x63.
		int p = 1, q = 1;
		SBox[0] = 0x63;
		do
		{
			// p ^ (p << 1) multiplies p by 3 in GF(2^8); 3 generates all nonzero bytes, so the
			// loop visits each of the 255 once and stops when p is back at 1.
			p = p ^ (p << 1) ^ ((p & 0x80) != 0 ? 0x11B : 0);
			p &= 0xFF;
			// q is stepped the opposite way, so it always holds the inverse of p.
			q ^= q << 1;
			q ^= q << 2;
			q ^= q << 4;
			q &= 0xFF;
			if ((q & 0x80) != 0)
				q ^= 0x09;
			// For p = 1, q is 1: the XOR of 1 with its rotations by 1 to 4 bits is 0x1F, and 0x1F
			// ^ 0x63 = 0x7C.
			int x = q ^ rotl8(q, 1) ^ rotl8(q, 2) ^ rotl8(q, 3) ^ rotl8(q, 4);
			SBox[p] = (byte) (x ^ 0x63);
		}
		while (p != 1);
		for (int i = 0; i < 256; i++)
			InvSBox[SBox[i] & 0xFF] = (byte) i;
		for (int i = 0; i < 256; i++)
		{
			int s = SBox[i] & 0xFF;
			// Low to high the bytes are 2s, s, s, 3s; each further left rotation by 8 moves that
			// column down one row.
			int t = mul(s, 2) | s << 8 | s << 16 | mul(s, 3) << 24;
			T0[i] = t;
			T1[i] = Integer.rotateLeft(t, 8);
			T2[i] = Integer.rotateLeft(t, 16);
			T3[i] = Integer.rotateLeft(t, 24);
			int v = InvSBox[i] & 0xFF;
			// The inverse tables pair InvSBox with the InvMixColumns coefficients 14, 9, 13, 11.
			t = mul(v, 14) | mul(v, 9) << 8 | mul(v, 13) << 16 | mul(v, 11) << 24;
			IT0[i] = t;
			IT1[i] = Integer.rotateLeft(t, 8);
			IT2[i] = Integer.rotateLeft(t, 16);
			IT3[i] = Integer.rotateLeft(t, 24);
		}
	}

	private static int rotl8(int x, int n)
	{
		return ((x << n) | (x >>> (8 - n))) & 0xFF;
	}

	/**
	 * Shift-and-add multiplication in GF(2^8): XOR in a for each set bit of b, doubling a with
	 * reduction by 0x11B in between. For mul(0x80, 2), bit 0 is clear, a doubles to 0x100 ^ 0x11B
	 * = 0x1B, and bit 1 adds it, giving 0x1B.
	 */
	private static int mul(int a, int b)
	{
		int r = 0;
		while (b != 0)
		{
			if ((b & 1) != 0)
				r ^= a;
			a = (a << 1) ^ ((a & 0x80) != 0 ? 0x11B : 0);
			b >>>= 1;
		}
		return r;
	}

	private static int subWord(int w)
	{
		return (SBox[w & 0xFF] & 0xFF) | (SBox[(w >>> 8) & 0xFF] & 0xFF) << 8
			| (SBox[(w >>> 16) & 0xFF] & 0xFF) << 16 | (SBox[w >>> 24] & 0xFF) << 24;
	}

	private static void expandKey(byte[] Key, int[] ExpandedKey, int Nk)
	{
		// Rounds = Nk + 6, and the initial key plus each round take 4 words: 44, 52 or 60 for Nk =
		// 4, 6 or 8. Key needs at least 4 * Nk bytes.
		int total = 4 * (Nk + 7);
		for (int i = 0; i < Nk; i++)
			ExpandedKey[i] = (Key[4 * i] & 0xFF) | (Key[4 * i + 1] & 0xFF) << 8
				| (Key[4 * i + 2] & 0xFF) << 16 | (Key[4 * i + 3] & 0xFF) << 24;
		// Doubled on each use: 1, 2, 4, ..., 0x80, then 0x1B and 0x36.
		int rcon = 1;
		for (int i = Nk; i < total; i++)
		{
			int t = ExpandedKey[i - 1];
			if (i % Nk == 0)
			{
				// RotWord is a right rotation of the little-endian word.
				t = subWord(Integer.rotateRight(t, 8)) ^ rcon;
				rcon = mul(rcon, 2);
			}
			else if (Nk > 6 && i % Nk == 4)
				t = subWord(t);
			// Each word is the one Nk back XORed with the transformed previous word; the extra
			// SubWord only happens when Nk is 8.
			ExpandedKey[i] = ExpandedKey[i - Nk] ^ t;
		}
	}

	/** Reverses the round keys and applies InvMixColumns to the inner ones. */
	private static void invertKey(int[] ExpandedKey, int Rounds)
	{
		// Swaps the four-word round keys end for end: for 10 rounds, block 0 with 40, 4 with 36,
		// and so on, with block 20 staying put.
		for (int i = 0, j = 4 * Rounds; i < j; i += 4, j -= 4)
			for (int k = 0; k < 4; k++)
			{
				int t = ExpandedKey[i + k];
				ExpandedKey[i + k] = ExpandedKey[j + k];
				ExpandedKey[j + k] = t;
			}
		// Rounds 1 to Rounds - 1 get InvMixColumns: the IT tables include InvSBox, so the SBox
		// lookup first cancels it. Running this twice does not give back the encryption schedule.
		for (int i = 4; i < 4 * Rounds; i++)
		{
			int w = ExpandedKey[i];
			ExpandedKey[i] = IT0[SBox[w & 0xFF] & 0xFF] ^ IT1[SBox[(w >>> 8) & 0xFF] & 0xFF]
				^ IT2[SBox[(w >>> 16) & 0xFF] & 0xFF] ^ IT3[SBox[w >>> 24] & 0xFF];
		}
	}

	private static void encrypt(int[] B0, int[] B1, int[] B2, int[] B3, int[] Key, int Rounds)
	{
		int s0 = B0[0] ^ Key[0], s1 = B1[0] ^ Key[1], s2 = B2[0] ^ Key[2], s3 = B3[0] ^ Key[3];
		int k = 4;
		// ShiftRows lives in the indexing: row r of output column c comes from word (c + r) mod 4.
		// k leaves the loop at 4 * Rounds.
		for (int r = 1; r < Rounds; r++, k += 4)
		{
			int t0 = T0[s0 & 0xFF] ^ T1[(s1 >>> 8) & 0xFF] ^ T2[(s2 >>> 16) & 0xFF] ^ T3[s3 >>> 24] ^ Key[k];
			int t1 = T0[s1 & 0xFF] ^ T1[(s2 >>> 8) & 0xFF] ^ T2[(s3 >>> 16) & 0xFF] ^ T3[s0 >>> 24] ^ Key[k + 1];
			int t2 = T0[s2 & 0xFF] ^ T1[(s3 >>> 8) & 0xFF] ^ T2[(s0 >>> 16) & 0xFF] ^ T3[s1 >>> 24] ^ Key[k + 2];
			int t3 = T0[s3 & 0xFF] ^ T1[(s0 >>> 8) & 0xFF] ^ T2[(s1 >>> 16) & 0xFF] ^ T3[s2 >>> 24] ^ Key[k + 3];
			s0 = t0; s1 = t1; s2 = t2; s3 = t3;
		}
		B0[0] = lastRound(SBox, s0, s1, s2, s3) ^ Key[k];
		B1[0] = lastRound(SBox, s1, s2, s3, s0) ^ Key[k + 1];
		B2[0] = lastRound(SBox, s2, s3, s0, s1) ^ Key[k + 2];
		B3[0] = lastRound(SBox, s3, s0, s1, s2) ^ Key[k + 3];
	}

	private static void decrypt(int[] B0, int[] B1, int[] B2, int[] B3, int[] Key, int Rounds)
	{
		int s0 = B0[0] ^ Key[0], s1 = B1[0] ^ Key[1], s2 = B2[0] ^ Key[2], s3 = B3[0] ^ Key[3];
		int k = 4;
		// Row r of column c comes from word (c - r) mod 4; only a schedule passed through
		// invertKey gives the right result.
		for (int r = 1; r < Rounds; r++, k += 4)
		{
			int t0 = IT0[s0 & 0xFF] ^ IT1[(s3 >>> 8) & 0xFF] ^ IT2[(s2 >>> 16) & 0xFF] ^ IT3[s1 >>> 24] ^ Key[k];
			int t1 = IT0[s1 & 0xFF] ^ IT1[(s0 >>> 8) & 0xFF] ^ IT2[(s3 >>> 16) & 0xFF] ^ IT3[s2 >>> 24] ^ Key[k + 1];
			int t2 = IT0[s2 & 0xFF] ^ IT1[(s1 >>> 8) & 0xFF] ^ IT2[(s0 >>> 16) & 0xFF] ^ IT3[s3 >>> 24] ^ Key[k + 2];
			int t3 = IT0[s3 & 0xFF] ^ IT1[(s2 >>> 8) & 0xFF] ^ IT2[(s1 >>> 16) & 0xFF] ^ IT3[s0 >>> 24] ^ Key[k + 3];
			s0 = t0; s1 = t1; s2 = t2; s3 = t3;
		}
		B0[0] = lastRound(InvSBox, s0, s3, s2, s1) ^ Key[k];
		B1[0] = lastRound(InvSBox, s1, s0, s3, s2) ^ Key[k + 1];
		B2[0] = lastRound(InvSBox, s2, s1, s0, s3) ^ Key[k + 2];
		B3[0] = lastRound(InvSBox, s3, s2, s1, s0) ^ Key[k + 3];
	}

	/** The final round has no MixColumns: row r of the column comes from byte r of the r-th word. */
	private static int lastRound(byte[] Box, int a, int b, int c, int d)
	{
		return (Box[a & 0xFF] & 0xFF) | (Box[(b >>> 8) & 0xFF] & 0xFF) << 8
			| (Box[(c >>> 16) & 0xFF] & 0xFF) << 16 | (Box[d >>> 24] & 0xFF) << 24;
	}

	public static final void expandKeyForEncryption128(byte[] Key, int[] ExpandedKey)
	{
		expandKey(Key, ExpandedKey, 4);
	}

	public static final void expandKeyForEncryption192(byte[] Key, int[] ExpandedKey)
	{
		expandKey(Key, ExpandedKey, 6);
	}

	public static final void expandKeyForEncryption256(byte[] Key, int[] ExpandedKey)
	{
		expandKey(Key, ExpandedKey, 8);
	}

	public static final void expandKeyForDecryption128(int[] ExpandedKey)
	{
		invertKey(ExpandedKey, 10);
	}

	public static final void expandKeyForDecryption192(int[] ExpandedKey)
	{
		invertKey(ExpandedKey, 12);
	}

	public static final void expandKeyForDecryption256(int[] ExpandedKey)
	{
		invertKey(ExpandedKey, 14);
	}

	public static final void encrypt128(int[] B0, int[] B1, int[] B2, int[] B3, int[] Key)
	{
		encrypt(B0, B1, B2, B3, Key, 10);
	}

	public static final void encrypt192(int[] B0, int[] B1, int[] B2, int[] B3, int[] Key)
	{
		encrypt(B0, B1, B2, B3, Key, 12);
	}

	public static final void encrypt256(int[] B0, int[] B1, int[] B2, int[] B3, int[] Key)
	{
		encrypt(B0, B1, B2, B3, Key, 14);
	}

	public static final void decrypt128(int[] B0, int[] B1, int[] B2, int[] B3, int[] Key)
	{
		decrypt(B0, B1, B2, B3, Key, 10);
	}

	public static final void decrypt192(int[] B0, int[] B1, int[] B2, int[] B3, int[] Key)
	{
		decrypt(B0, B1, B2, B3, Key, 12);
	}

	public static final void decrypt256(int[] B0, int[] B1, int[] B2, int[] B3, int[] Key)
	{
		decrypt(B0, B1, B2, B3, Key, 14);
	}
}
