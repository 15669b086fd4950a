/*
 * Provides the UMAC steps that TElUMAC chains. kdf derives key bytes by AES-encrypting counter
 * blocks, and pdf_Init with pdf_gen_XOR produces the nonce-derived pad that is XORed into the tag.
 * nh_Init, nh_Update and nh_Final stream data through NH in 64-byte chunks, and poly_Hash folds NH
 * results into per-stream polynomial accumulators. ip_Short or ip_Long then turns the NH result or
 * those accumulators into the final 32-bit tag words. Each context must be initialised before use,
 * and nh_Final resets the NH context.
 */
package ObnoRix.Base;

/**
 * The functional half of TElUMAC: the UMAC primitives of RFC 4418 (KDF, PDF, the NH, POLY and IP
 * layers of UHASH) over TPDFContext, TNHContext and TUHASHContext. One stream per 32-bit tag word.
 * Multi-byte values that the contexts keep in byte arrays (NH results, IP_Trans, NH_Key words)
 * are stored little-endian, and the *_if_LE conversions turn the big-endian key material into
 * that order, as on a little-endian machine.
 */
public final class SBUMAC
{
	/**
	 * p36 is 2^36 - 5; ip_Reduce_p36 folds with the matching 5.
	 */
	public static final long p36 = 0x0000000FFFFFFFFBL;
	/**
	 * p64 is 2^64 - 59; poly64 uses 2^64 ≡ 59 mod p64 when it folds overflow.
	 */
	static final long p64 = 0xFFFFFFFFFFFFFFC5L;
	/**
	 * Mask for the low 36 bits.
	 */
	static final long m36 = 0x0000000FFFFFFFFFL;
	/**
	 * Size of Ctx.Data. It must stay a power of two, because nh_Update rounds counts down with a
	 * mask.
	 */
	static final int HASH_BUF_BYTES = 64;
	/**
	 * NH message tails are zero-padded up to a multiple of this many bytes.
	 */
	static final int L1_PAD_BOUNDARY = 32;

	public static final void clear_Array(byte[] A)
	{
		// A null array gives a count of 0, so nothing is written.
		clear_Array(A, 0, A != null ? A.length : 0);
	}

	public static final void clear_Array(byte[] A, int StartIndex, int Count)
	{
		for (int i = 0; i < Count; i++)
			A[StartIndex + i] = 0;
	}

	public static final void copy_Array(byte[] Dst, int DstIndex, byte[] Src, int SrcIndex, int Count)
	{
		if (Count > 0)
			System.arraycopy(Src, SrcIndex, Dst, DstIndex, Count);
	}

	/** Copies Src into the existing Dst (as many bytes as both hold). */
	public static final void copy_Array(byte[] Dst, byte[] Src)
	{
		// Copies the shorter of the two lengths; a null on either side copies nothing.
		copy_Array(Dst, 0, Src, 0, Math.min(Dst != null ? Dst.length : 0, Src != null ? Src.length : 0));
	}

	/** Dst[0] becomes a copy of Src. */
	public static final void copy_Array(long[][] Dst, long[] Src)
	{
		Dst[0] = (Src == null) ? new long[0] : Src.clone();
	}

	/** The 64-bit word at word index Index of Buf, read in the machine (little-endian) order. */
	public static final long get_UINT64(byte[] Buf, int Index)
	{
		// Reads bytes 8*Index+7 down to 8*Index, so the first byte ends up in the low 8 bits. For
		// example, bytes 01 00 00 00 00 00 00 00 give 1.
		long r = 0;
		for (int i = 7; i >= 0; i--)
			r = (r << 8) | (Buf[Index * 8 + i] & 0xFFL);
		return r;
	}

	private static int getLE32(byte[] Buf, int Index)
	{
		return (Buf[Index] & 0xFF) | (Buf[Index + 1] & 0xFF) << 8 | (Buf[Index + 2] & 0xFF) << 16 | (Buf[Index + 3] & 0xFF) << 24;
	}

	private static void putLE64(byte[] Buf, int Index, long V)
	{
		for (int i = 0; i < 8; i++)
			Buf[Index + i] = (byte) (V >>> (8 * i));
	}

	/** Byte-swaps Count 64-bit words from StartIndex. */
	public static final void endian_Convert_if_LE_8(long[][] A, int StartIndex, int Count)
	{
		for (int i = StartIndex; i < StartIndex + Count; i++)
			A[0][i] = Long.reverseBytes(A[0][i]);
	}

	/** Byte-swaps Count 4-byte groups of the byte array, from word index StartIndex. */
	public static final void endian_Convert_if_LE_4(byte[][] A, int StartIndex, int Count)
	{
		byte[] b = A[0];
		for (int i = StartIndex; i < StartIndex + Count; i++)
		{
			// For example, bytes 01 02 03 04 become 04 03 02 01.
			byte t = b[4 * i]; b[4 * i] = b[4 * i + 3]; b[4 * i + 3] = t;
			t = b[4 * i + 1]; b[4 * i + 1] = b[4 * i + 2]; b[4 * i + 2] = t;
		}
	}

	/** Unsigned A mod M. */
	public static final long calc_MOD(long A, long M)
	{
		return Long.remainderUnsigned(A, M);
	}

	private static void aesEncrypt(int[] Key, byte[] In, byte[] Out)
	{
		// The 16 bytes go to SBAES.encrypt128 as four little-endian words, and the output words
		// are written back in the same byte order.
		int[] B0 = {getLE32(In, 0)}, B1 = {getLE32(In, 4)}, B2 = {getLE32(In, 8)}, B3 = {getLE32(In, 12)};
		SBAES.encrypt128(B0, B1, B2, B3, Key);
		int[] w = {B0[0], B1[0], B2[0], B3[0]};
		for (int i = 0; i < 16; i++)
			Out[i] = (byte) (w[i >> 2] >>> (8 * (i & 3)));
	}

	/** KDF(K, Index, Count): the first Count bytes of AES_K(index as 8 bytes || i as 8 bytes), i = 1, 2, ... */
	public static final void kdf(byte[][] Buf, int[] PRF_Key, int Index, int Count)
	{
		// The input block is zero except for byte 7 (the low byte of Index) and byte 15 (the low
		// byte of the counter).
		byte[] In = new byte[16];
		byte[] Out = new byte[16];
		In[7] = (byte) Index;
		int pos = 0;
		for (int i = 1; Count > 0; i++)
		{
			In[15] = (byte) i;
			aesEncrypt(PRF_Key, In, Out);
			// For example, Count 40 encrypts counters 1, 2 and 3 and copies 16, 16 and 8 bytes.
			int n = Math.min(16, Count);
			System.arraycopy(Out, 0, Buf[0], pos, n);
			pos += n;
			Count -= n;
		}
	}

	public static final void pdf_Init(TPDFContext Ctx, int[] PRF_Key)
	{
		byte[][] K = {new byte[16]};
		// The PDF key is the first 16 KDF bytes for index 0, expanded for AES.
		kdf(K, PRF_Key, 0, 16);
		SBAES.expandKeyForEncryption128(K[0], Ctx.PRF_Key);
		clear_Array(Ctx.Nonce);
		// Enciphering the zero nonce here keeps Cache in step with Nonce; pdf_gen_XOR depends on
		// that to skip AES when the nonce is unchanged.
		aesEncrypt(Ctx.PRF_Key, Ctx.Nonce, Ctx.Cache);
	}

	/**
	 * Tag ^= PDF(K, Nonce, OutputLen). For 4 and 8-byte tags the low bits of the nonce select the
	 * part of the AES output and are cleared before enciphering, so consecutive nonces reuse the
	 * cached block.
	 */
	public static final void pdf_gen_XOR(TPDFContext Ctx, byte[] Nonce, byte[][] Tag, int OutputLen)
	{
		// The nonce is cut or zero-padded to 16 bytes.
		int nlen = Math.min(Nonce != null ? Nonce.length : 0, 16);
		byte[] N = new byte[16];
		copy_Array(N, 0, Nonce, 0, nlen);
		int index = 0;
		if ((OutputLen == 4 || OutputLen == 8) && nlen > 0)
		{
			int mask = (OutputLen == 4) ? 3 : 1;
			// For example, with a 4-byte tag and a last nonce byte of 0x07, index is 3, the byte
			// becomes 0x04 and the tag uses Cache bytes 12 to 15.
			index = N[nlen - 1] & mask;
			N[nlen - 1] &= (byte) ~mask;
		}
		if (!java.util.Arrays.equals(N, Ctx.Nonce))
		{
			System.arraycopy(N, 0, Ctx.Nonce, 0, 16);
			aesEncrypt(Ctx.PRF_Key, Ctx.Nonce, Ctx.Cache);
		}
		// The pad is XORed into whatever Tag already holds, so the caller must place the hash
		// value there first.
		for (int i = 0; i < OutputLen; i++)
			Tag[0][i] ^= Ctx.Cache[index * OutputLen + i];
	}

	public static final void nh_Init(TNHContext Ctx, int[] PRF_Key)
	{
		byte[][] K = {Ctx.NH_Key};
		// NH key bytes come from KDF index 1. Each 4-byte group is then reversed so that getLE32
		// reads the big-endian key words as numbers.
		kdf(K, PRF_Key, 1, Ctx.NH_Key.length);
		endian_Convert_if_LE_4(K, 0, Ctx.NH_Key.length / 4);
		nh_Reset(Ctx);
	}

	public static final void nh_Reset(TNHContext Ctx)
	{
		Ctx.Bytes_Hashed = 0;
		Ctx.Next_Data_Empty = 0;
		for (int i = 0; i < (Ctx.State != null ? Ctx.State.length : 0); i++)
			Ctx.State[i] = 0;
	}

	/**
	 * NH over Count bytes (a multiple of 32) of Buf, adding into State, for each stream with the
	 * key shifted by 16 bytes per stream, starting at key byte KeyIndex.
	 */
	private static void nh_Aux(byte[] Key, int KeyIndex, byte[] Buf, int StartIndex, long[] State, int Count, int Streams)
	{
		for (int s = 0; s < Streams; s++)
		{
			long h = State[s];
			// Stream s starts 16 key bytes further on, and the key advances 32 bytes with each
			// 32-byte data chunk.
			int k = KeyIndex + 16 * s;
			for (int d = StartIndex; d < StartIndex + Count; d += 32, k += 32)
				for (int j = 0; j < 4; j++)
				{
					// Words j and j+4 of a chunk are each added to their key words mod 2^32, and
					// their 64-bit product accumulates mod 2^64.
					int a = getLE32(Key, k + 4 * j) + getLE32(Buf, d + 4 * j);
					int b = getLE32(Key, k + 16 + 4 * j) + getLE32(Buf, d + 16 + 4 * j);
					h += (a & 0xFFFFFFFFL) * (b & 0xFFFFFFFFL);
				}
			State[s] = h;
		}
	}

	private static void nh_Transform(TNHContext Ctx, byte[] Buf, int StartIndex, int Count, int Streams)
	{
		// The key offset equals the number of bytes already hashed, so each chunk meets the key
		// bytes for its position in the message.
		nh_Aux(Ctx.NH_Key, Ctx.Bytes_Hashed, Buf, StartIndex, Ctx.State, Count, Streams);
	}

	public static final void nh_Update(TNHContext Ctx, byte[] Buf, int StartIndex, int Count, int OutputLen)
	{
		// One NH stream for every 4 bytes of tag.
		int streams = OutputLen >>> 2;
		int j = Ctx.Next_Data_Empty;
		// Input is buffered until 64 bytes are available. For example, with 40 bytes buffered and
		// Count 100: 24 bytes complete the buffer, 64 more are hashed straight from Buf, 12 stay
		// buffered, and Bytes_Hashed grows by 128.
		if (j + Count >= HASH_BUF_BYTES)
		{
			if (j != 0)
			{
				int i = HASH_BUF_BYTES - j;
				copy_Array(Ctx.Data, j, Buf, StartIndex, i);
				nh_Transform(Ctx, Ctx.Data, 0, HASH_BUF_BYTES, streams);
				Count -= i;
				StartIndex += i;
				Ctx.Bytes_Hashed += HASH_BUF_BYTES;
			}
			if (Count >= HASH_BUF_BYTES)
			{
				int i = Count & ~(HASH_BUF_BYTES - 1);
				nh_Transform(Ctx, Buf, StartIndex, i, streams);
				Count -= i;
				StartIndex += i;
				Ctx.Bytes_Hashed += i;
			}
			j = 0;
		}
		copy_Array(Ctx.Data, j, Buf, StartIndex, Count);
		Ctx.Next_Data_Empty = j + Count;
	}

	/** Pads and hashes the buffered bytes; Result[0] gets one little-endian 64-bit word per stream. */
	public static final void nh_Final(TNHContext Ctx, byte[][] Result, int OutputLen)
	{
		int streams = OutputLen >>> 2;
		if (Ctx.Next_Data_Empty != 0)
		{
			// The tail is zero-padded to a multiple of 32. For example, 12 buffered bytes hash as
			// 32, with bytes 12 to 31 cleared. Only the unpadded count is added to Bytes_Hashed.
			int nh_len = (Ctx.Next_Data_Empty + (L1_PAD_BOUNDARY - 1)) & ~(L1_PAD_BOUNDARY - 1);
			clear_Array(Ctx.Data, Ctx.Next_Data_Empty, nh_len - Ctx.Next_Data_Empty);
			nh_Transform(Ctx, Ctx.Data, 0, nh_len, streams);
			Ctx.Bytes_Hashed += Ctx.Next_Data_Empty;
		}
		else if (Ctx.Bytes_Hashed == 0)
		{
			// An empty message still hashes one all-zero 32-byte block.
			clear_Array(Ctx.Data, 0, L1_PAD_BOUNDARY);
			nh_Transform(Ctx, Ctx.Data, 0, L1_PAD_BOUNDARY, streams);
		}
		// The message bit length, taken from the low 32 bits of the byte count, is added to each
		// stream's sum.
		long nbits = (Ctx.Bytes_Hashed & 0xFFFFFFFFL) << 3;
		for (int i = 0; i < streams; i++)
			putLE64(Result[0], 8 * i, Ctx.State[i] + nbits);
		// Resetting leaves the context ready for the next message without another nh_Init.
		nh_Reset(Ctx);
	}

	/** NH of one padded block of Buf (PaddedLen bytes, UnpaddedLen of them message) with the key from its start. */
	public static final void nh(TNHContext Ctx, byte[] Buf, int StartIndex, int PaddedLen, int UnpaddedLen, byte[][] Result, int OutputLen)
	{
		int streams = OutputLen >>> 2;
		long[] state = new long[streams];
		for (int i = 0; i < streams; i++)
			state[i] = (UnpaddedLen & 0xFFFFFFFFL) << 3;
		nh_Aux(Ctx.NH_Key, 0, Buf, StartIndex, state, PaddedLen, streams);
		for (int i = 0; i < streams; i++)
			putLE64(Result[0], 8 * i, state[i]);
	}

	private static long poly64(long Cur, long Key, long Data)
	{
		long key_hi = Key >>> 32, key_lo = Key & 0xFFFFFFFFL, cur_hi = Cur >>> 32, cur_lo = Cur & 0xFFFFFFFFL;
		// Cur * Key is built from 32-bit halves. The part weighted 2^64 is multiplied by 59, since
		// 2^64 ≡ 59 mod p64, and the low half of X is shifted into place separately.
		long X = key_hi * cur_lo + cur_hi * key_lo;
		long x_lo = X & 0xFFFFFFFFL, x_hi = X >>> 32;
		long res = (key_hi * cur_hi + x_hi) * 59 + key_lo * cur_lo;
		long T = x_lo << 32;
		res += T;
		// Each unsigned wrap of an addition loses 2^64, which is restored as 59. The result may
		// still be p64 or more until ip_Long reduces it.
		if (Long.compareUnsigned(res, T) < 0)
			res += 59;
		res += Data;
		if (Long.compareUnsigned(res, Data) < 0)
			res += 59;
		return res;
	}

	/** POLY step: folds each stream's 64-bit NH result into Poly_Accum. */
	public static final void poly_Hash(TUHASHContext Ctx, byte[][] Data, int Streams)
	{
		for (int i = 0; i < Streams; i++)
		{
			long d = get_UINT64(Data[0], i);
			// A value whose top 32 bits are all ones is fed in as two inputs, p64 - 1 followed by
			// d - 59, rather than once.
			if ((d >>> 32) == 0xFFFFFFFFL)
			{
				Ctx.Poly_Accum[i] = poly64(Ctx.Poly_Accum[i], Ctx.Poly_Key_8[i], p64 - 1);
				Ctx.Poly_Accum[i] = poly64(Ctx.Poly_Accum[i], Ctx.Poly_Key_8[i], d - 59);
			}
			else
				Ctx.Poly_Accum[i] = poly64(Ctx.Poly_Accum[i], Ctx.Poly_Key_8[i], d);
		}
	}

	private static long ip_Aux(long t, long[] Keys, int KeyIndex, long Data)
	{
		// Data is split into four 16-bit parts, highest first; each is multiplied by its key word,
		// and the sum is kept mod 2^64.
		t += Keys[KeyIndex] * ((Data >>> 48) & 0xFFFF);
		t += Keys[KeyIndex + 1] * ((Data >>> 32) & 0xFFFF);
		t += Keys[KeyIndex + 2] * ((Data >>> 16) & 0xFFFF);
		t += Keys[KeyIndex + 3] * (Data & 0xFFFF);
		return t;
	}

	private static int ip_Reduce_p36(long t)
	{
		// Bits above 36 are folded back times 5, since 2^36 ≡ 5 mod p36, followed by one
		// conditional subtraction. For example, t = 2^36 gives 5.
		long ret = (t & m36) + 5 * (t >>> 36);
		if (Long.compareUnsigned(ret, p36) >= 0)
			ret -= p36;
		return (int) ret;
	}

	private static void storeBE32(byte[] Buf, int Index, int V)
	{
		// Tag words are written most significant byte first.
		Buf[Index] = (byte) (V >>> 24);
		Buf[Index + 1] = (byte) (V >>> 16);
		Buf[Index + 2] = (byte) (V >>> 8);
		Buf[Index + 3] = (byte) V;
	}

	/** IP layer for messages of at most one stripe: applied to the NH results directly. */
	public static final void ip_Short(TUHASHContext Ctx, byte[] NH_Result, byte[][] Res, int OutputLen)
	{
		for (int i = 0; i < OutputLen >>> 2; i++)
		{
			long t = ip_Aux(0, Ctx.IP_Keys, 4 * i, get_UINT64(NH_Result, i));
			// Each stream uses the four IP keys starting at 4*i and XORs in a little-endian word
			// of IP_Trans.
			storeBE32(Res[0], 4 * i, ip_Reduce_p36(t) ^ getLE32(Ctx.IP_Trans, 4 * i));
		}
	}

	/** IP layer for longer messages: applied to the POLY accumulators. */
	public static final void ip_Long(TUHASHContext Ctx, byte[][] Res, int Streams)
	{
		for (int i = 0; i < Streams; i++)
		{
			// One subtraction brings the POLY accumulator below p64 before the IP step.
			if (Long.compareUnsigned(Ctx.Poly_Accum[i], p64) >= 0)
				Ctx.Poly_Accum[i] -= p64;
			long t = ip_Aux(0, Ctx.IP_Keys, 4 * i, Ctx.Poly_Accum[i]);
			storeBE32(Res[0], 4 * i, ip_Reduce_p36(t) ^ getLE32(Ctx.IP_Trans, 4 * i));
		}
	}
}
