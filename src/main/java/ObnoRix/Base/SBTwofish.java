/*
 * Implements Twofish key setup and single-block encryption and decryption. The static block builds
 * the q0 and q1 byte permutations from the 4-bit tables. It also precomputes each MDS column's
 * product with every byte, so g and h reduce to four table lookups XORed together. expandKey must
 * run first: it fills the round keys and the key-dependent S-boxes that encryptBlock and
 * decryptBlock read through g. Blocks travel as four one-element int arrays that are overwritten
 * in place.
 */
package ObnoRix.Base;

/**
 * Twofish (Schneier et al., "Twofish: A 128-Bit Block Cipher", 1998) over little-endian 32-bit
 * words. expandKey fills TTwofishExpandedKey: the 40 round subkeys K0..K39, the S vector (SBoxKey,
 * KeyLen words of it used) and the four key-dependent byte S-boxes of g, so that
 * g(X) = MDS(SBox0[x0], SBox1[x1], SBox2[x2], SBox3[x3]).
 */
public final class SBTwofish
{
	// The 4-bit permutations t0..t3 that build q0 and q1 (specification, section 4.3.5).
	static final byte[][] Q0_T = {
		{8, 1, 7, 13, 6, 15, 3, 2, 0, 11, 5, 9, 14, 12, 10, 4},
		{14, 12, 11, 8, 1, 2, 3, 5, 15, 4, 10, 6, 7, 0, 9, 13},
		{11, 10, 5, 14, 6, 13, 9, 0, 12, 8, 15, 3, 2, 4, 7, 1},
		{13, 7, 15, 4, 1, 2, 6, 14, 9, 11, 3, 0, 8, 5, 12, 10}};
	static final byte[][] Q1_T = {
		{2, 8, 11, 13, 15, 7, 6, 14, 3, 1, 9, 4, 0, 10, 12, 5},
		{1, 14, 2, 11, 4, 12, 3, 7, 6, 13, 10, 5, 15, 9, 0, 8},
		{4, 12, 7, 5, 1, 6, 9, 10, 0, 14, 13, 8, 2, 11, 3, 15},
		{11, 9, 5, 1, 12, 3, 13, 14, 6, 4, 7, 15, 2, 0, 8, 10}};
	// MDS matrix over GF(2^8) mod x^8+x^6+x^5+x^3+1, RS matrix mod x^8+x^6+x^3+x^2+1.
	static final int[][] MDS = {
		{0x01, 0xEF, 0x5B, 0x5B}, {0x5B, 0xEF, 0xEF, 0x01}, {0xEF, 0x5B, 0x01, 0xEF}, {0xEF, 0x01, 0xEF, 0x5B}};
	static final int[][] RS = {
		{0x01, 0xA4, 0x55, 0x87, 0x5A, 0x58, 0xDB, 0x9E}, {0xA4, 0x56, 0x82, 0xF3, 0x1E, 0xC6, 0x68, 0xE5},
		{0x02, 0xA1, 0xFC, 0xC1, 0x47, 0xAE, 0x3D, 0x19}, {0xA4, 0x55, 0x87, 0x5A, 0x58, 0xDB, 0x9E, 0x03}};

	static final int[] Q0 = new int[256], Q1 = new int[256];
	// MDSCol[j][y] = column j of MDS times the byte y, as a little-endian word.
	static final int[][] MDSCol = new int[4][256];

	static
	{
		for (int x = 0; x < 256; x++)
		{
			Q0[x] = q(Q0_T, x);
			Q1[x] = q(Q1_T, x);
		}
		// Row r of the column lands in byte r. For example, MDSCol[0][1] = 0xEFEF5B01, because
		// column 0 is 01, 5B, EF, EF.
		for (int j = 0; j < 4; j++)
			for (int y = 0; y < 256; y++)
				MDSCol[j][y] = gfMul(MDS[0][j], y, 0x169) | gfMul(MDS[1][j], y, 0x169) << 8
					| gfMul(MDS[2][j], y, 0x169) << 16 | gfMul(MDS[3][j], y, 0x169) << 24;
	}

	private static int ror4(int x)
	{
		// Rotates a 4-bit value right by one; for example, 1 becomes 8 and 6 becomes 3.
		return ((x >>> 1) | (x << 3)) & 15;
	}

	private static int q(byte[][] t, int x)
	{
		int a = x >>> 4, b = x & 15;
		// The byte is split into a high nibble a and a low nibble b. Masking 8 * a to 4 bits keeps
		// only the low bit of a, moved to bit 3.
		int a1 = a ^ b, b1 = (a ^ ror4(b) ^ (8 * a)) & 15;
		int a2 = t[0][a1], b2 = t[1][b1];
		int a3 = a2 ^ b2, b3 = (a2 ^ ror4(b2) ^ (8 * a2)) & 15;
		// The result has b4 as its high nibble and a4 as its low nibble.
		return (t[3][b3] << 4) | t[2][a3];
	}

	private static int gfMul(int a, int b, int poly)
	{
		// Shift-and-add multiplication in GF(2^8): a is doubled at each step and reduced by poly
		// whenever bit 8 appears, and poly's own bit 8 clears it. For example, gfMul(0x80, 2,
		// 0x169) gives 0x69.
		int r = 0;
		while (b != 0)
		{
			if ((b & 1) != 0)
				r ^= a;
			a <<= 1;
			if ((a & 0x100) != 0)
				a ^= poly;
			b >>>= 1;
		}
		return r;
	}

	private static int b(int w, int n)
	{
		return (w >>> (8 * n)) & 0xFF;
	}

	/** The S-box part of h for byte position n of X, keyed by the words L[0..k-1]. */
	private static int hByte(int x, int n, int[] L, int k)
	{
		// Byte position n takes its q permutation for each stage from these tables. L[3] is mixed
		// in first and L[0] last, so k = 2 skips the first two stages and k = 3 skips only the
		// first.
		final int[][] first = {Q1, Q0, Q0, Q1}, second = {Q1, Q1, Q0, Q0}, third = {Q0, Q0, Q1, Q1}, last = {Q1, Q0, Q1, Q0};
		final int[][] mid = {Q0, Q1, Q0, Q1};
		if (k == 4)
			x = first[n][x] ^ b(L[3], n);
		if (k >= 3)
			x = second[n][x] ^ b(L[2], n);
		return last[n][third[n][mid[n][x] ^ b(L[1], n)] ^ b(L[0], n)];
	}

	private static int h(int X, int[] L, int k)
	{
		return MDSCol[0][hByte(b(X, 0), 0, L, k)] ^ MDSCol[1][hByte(b(X, 1), 1, L, k)]
			^ MDSCol[2][hByte(b(X, 2), 2, L, k)] ^ MDSCol[3][hByte(b(X, 3), 3, L, k)];
	}

	private static int g(TTwofishExpandedKey Key, int X)
	{
		return MDSCol[0][Key.SBox0[b(X, 0)] & 0xFF] ^ MDSCol[1][Key.SBox1[b(X, 1)] & 0xFF]
			^ MDSCol[2][Key.SBox2[b(X, 2)] & 0xFF] ^ MDSCol[3][Key.SBox3[b(X, 3)] & 0xFF];
	}

	/** Expands a 16, 24 or 32-byte key. */
	public static final void expandKey(byte[] Key, TTwofishExpandedKey ExpandedKey)
	{
		// k is the key length in 64-bit words. A 24-byte key gives k = 3 and six 32-bit words:
		// words 0, 2 and 4 go to Me, and words 1, 3 and 5 go to Mo.
		int k = Key.length / 8;
		int[] Me = new int[k], Mo = new int[k];
		for (int i = 0; i < 2 * k; i++)
		{
			int w = (Key[4 * i] & 0xFF) | (Key[4 * i + 1] & 0xFF) << 8 | (Key[4 * i + 2] & 0xFF) << 16 | (Key[4 * i + 3] & 0xFF) << 24;
			if ((i & 1) == 0)
				Me[i / 2] = w;
			else
				Mo[i / 2] = w;
		}
		// S_i = RS * (m_8i .. m_8i+7), stored in reverse order.
		int[] S = new int[k];
		for (int i = 0; i < k; i++)
		{
			int s = 0;
			for (int r = 0; r < 4; r++)
			{
				int v = 0;
				for (int c = 0; c < 8; c++)
					v ^= gfMul(RS[r][c], Key[8 * i + c] & 0xFF, 0x14D);
				s |= v << (8 * r);
			}
			// Reversing puts S_(k-1) at index 0, which hByte applies last as L[0].
			S[k - 1 - i] = s;
		}
		// Multiplying by rho repeats a byte in all four positions; for example, i = 3 gives
		// 0x06060606 for A and 0x07070707 for B.
		final int rho = 0x01010101;
		for (int i = 0; i < 20; i++)
		{
			int A = h(2 * i * rho, Me, k);
			int B = Integer.rotateLeft(h((2 * i + 1) * rho, Mo, k), 8);
			// Subkeys 2i and 2i+1 are A + B and (A + 2B) rotated left by 9, both mod 2^32.
			ExpandedKey.ExpandedKey[2 * i] = A + B;
			ExpandedKey.ExpandedKey[2 * i + 1] = Integer.rotateLeft(A + 2 * B, 9);
		}
		ExpandedKey.KeyLen = k;
		for (int i = 0; i < 4; i++)
			ExpandedKey.SBoxKey[i] = (i < k) ? S[i] : 0;
		// Precomputing the keyed S-box stage for all 256 byte values leaves only the MDS lookups
		// to g.
		for (int x = 0; x < 256; x++)
		{
			ExpandedKey.SBox0[x] = (byte) hByte(x, 0, S, k);
			ExpandedKey.SBox1[x] = (byte) hByte(x, 1, S, k);
			ExpandedKey.SBox2[x] = (byte) hByte(x, 2, S, k);
			ExpandedKey.SBox3[x] = (byte) hByte(x, 3, S, k);
		}
	}

	public static final void encryptBlock(TTwofishExpandedKey Key, int[] B0, int[] B1, int[] B2, int[] B3)
	{
		int[] K = Key.ExpandedKey;
		// Input whitening uses K0..K3 and output whitening uses K4..K7; round r uses K(2r+8) and
		// K(2r+9).
		int r0 = B0[0] ^ K[0], r1 = B1[0] ^ K[1], r2 = B2[0] ^ K[2], r3 = B3[0] ^ K[3];
		for (int r = 0; r < 16; r++)
		{
			int t0 = g(Key, r0), t1 = g(Key, Integer.rotateLeft(r1, 8));
			r2 = Integer.rotateRight(r2 ^ (t0 + t1 + K[2 * r + 8]), 1);
			r3 = Integer.rotateLeft(r3, 1) ^ (t0 + 2 * t1 + K[2 * r + 9]);
			int s = r0; r0 = r2; r2 = s;
			s = r1; r1 = r3; r3 = s;
		}
		// undo the last swap and whiten
		B0[0] = r2 ^ K[4];
		B1[0] = r3 ^ K[5];
		B2[0] = r0 ^ K[6];
		B3[0] = r1 ^ K[7];
	}

	public static final void decryptBlock(TTwofishExpandedKey Key, int[] B0, int[] B1, int[] B2, int[] B3)
	{
		int[] K = Key.ExpandedKey;
		// Decryption removes the output whitening first and reads the words in the crossed order
		// that encryptBlock wrote them.
		int r2 = B0[0] ^ K[4], r3 = B1[0] ^ K[5], r0 = B2[0] ^ K[6], r1 = B3[0] ^ K[7];
		for (int r = 15; r >= 0; r--)
		{
			// Each pass reverses one encryption round: the swap is undone first, then the same g
			// values are recomputed and the rotations run in the opposite direction.
			int s = r0; r0 = r2; r2 = s;
			s = r1; r1 = r3; r3 = s;
			int t0 = g(Key, r0), t1 = g(Key, Integer.rotateLeft(r1, 8));
			r2 = Integer.rotateLeft(r2, 1) ^ (t0 + t1 + K[2 * r + 8]);
			r3 = Integer.rotateRight(r3 ^ (t0 + 2 * t1 + K[2 * r + 9]), 1);
		}
		B0[0] = r0 ^ K[0];
		B1[0] = r1 ^ K[1];
		B2[0] = r2 ^ K[2];
		B3[0] = r3 ^ K[3];
	}
}
