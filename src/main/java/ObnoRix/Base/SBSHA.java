/*
 * Computes SHA-1 digests, either in one call or incrementally through a TSHA1Context. The
 * incremental order is initializeSHA1, then any number of hashSHA1 updates, then finalizeSHA1.
 * Updates keep partial input in the context's 64-byte buffer and feed each complete block to
 * processBlockSHA1, which runs the four 20-step rounds on the context's five chaining words.
 * finalizeSHA1 adds the padding and the bit length, processes one or two last blocks and returns
 * the words byte-reversed. internalSHA1 runs the same rounds on a caller-supplied schedule.
 */
package ObnoRix.Base;

import org.freepascal.rtl.system;

final public class SBSHA  {
	/**
	 * Reads 64 bytes at Index as sixteen big-endian words and expands them to 80. It mixes them
	 * into copies of A..E and adds the results back. The schedule lives in Context.LChunk and is
	 * overwritten by every block, so a context serves one hashing run at a time.
	 */
	final static void processBlockSHA1(byte[] Chunk, int Index, TSHA1Context Context) {
		int a;
		int b;
		int c;
		int d;
		int e;
		int t;
		int i = 0;

		a = Context.A;
		b = Context.B;
		c = Context.C;
		d = Context.D;
		e = Context.E;


		// Each byte is masked with 0xff before shifting, so the sign of a Java byte cannot spread
		// into higher bits.
		for (i = 0; i <= 15; i ++ )
			Context.LChunk[i] = (int)(((Chunk[Index+(i<<2)+1]&0xff&0xff) << 16 & 0xFFFFFFFF)^((Chunk[Index+(i<<2)]&0xff&0xff) << 24 & 0xFFFFFFFF)^((Chunk[Index+(i<<2)+2]&0xff&0xff) << 8 & 0xFFFFFFFF)^(Chunk[Index+(i<<2)+3]&0xff&0xff));

		/* Calculate and initialize dependent values */
		for (i = 16; i <= 79; i ++ ) {

			// Each new word is the XOR of words i-3, i-8, i-14 and i-16, rotated left by one bit.
			Context.LChunk[i] = ((Context.LChunk[i - 3] ^ Context.LChunk[i - 8] ^ Context.LChunk[i - 14] ^ Context.LChunk[i - 16]) << 1 & 0xFFFFFFFF) | ((Context.LChunk[i - 3] ^ Context.LChunk[i - 8] ^ Context.LChunk[i - 14] ^ Context.LChunk[i - 16]) >>> 31);
		}

		/* Do SHA-1 Computation */

		for (i = 0; i <= 19; i ++ )
		{
			// Every step rotates a left by 5 and adds e, the schedule word, the round function and
			// the constant, wrapping modulo 2^32 through int overflow; c gets b rotated left by
			// 30. These first 20 steps use the choose function, where each bit of b picks c or d.
			t = ((a <<5&0xFFFFFFFF) | (a >>> 27) )+e+Context.LChunk[i]+((b&c|(~b)&d))+0x5a827999;
			e = d;
			d = c;
			c = (b<<30&0xFFFFFFFF) | (b>>>2);
			b = a;
			a = t;
		}

		for (i = 20; i <= 39; i ++ )
		{
			t = ((a <<5&0xFFFFFFFF) | (a >>> 27) )+e+Context.LChunk[i]+(b^c^d)+0x6ED9EBA1;
			e = d;
			d = c;
			c = (b<<30&0xFFFFFFFF) | (b>>>2);
			b = a;
			a = t;
		}

		for (i = 40; i <= 59; i ++ )
		{
			t = ((a <<5&0xFFFFFFFF) | (a >>> 27) )+e+Context.LChunk[i]+(b&c|(b&d|c&d))+0x8F1BBCDC;
			e = d;
			d = c;
			c = (b<<30&0xFFFFFFFF) | (b>>>2);
			b = a;
			a = t;
		}

		for (i = 60; i <= 79; i ++ )
		{
			t = ((a <<5&0xFFFFFFFF) | (a >>> 27) )+e+Context.LChunk[i]+(b^c^d)+0xCA62C1D6;
			e = d;
			d = c;
			c = (b<<30&0xFFFFFFFF) | (b>>>2);
			b = a;
			a = t;
		}

		Context.A += a;
		Context.B += b;
		Context.C += c;
		Context.D += d;
		Context.E += e;
	}

	/**
	 * Runs the same rounds over an already expanded 80-word schedule in Chunk. Each chaining word
	 * is a one-element array that is read and overwritten, and LA..LE keep the starting values for
	 * the final additions.
	 */
	final public static void internalSHA1(int[] Chunk, int[] valueA, int[] valueB, int[] valueC, int[] valueD, int[] valueE) {

		int t = 0, i = 0;
		int LA, LB, LC, LD, LE;
		LA = valueA[0];
		LB = valueB[0];
		LC = valueC[0];
		LD = valueD[0];
		LE = valueE[0];
		for (i = 0; i <= 19; i ++ )
		{
			t = ((valueA[0] <<5&0xFFFFFFFF) | (valueA[0] >>> 27) )+valueE[0]+Chunk[i]+((valueB[0]&valueC[0]|(~valueB[0])&valueD[0]))+0x5a827999;
			valueE[0] = valueD[0];
			valueD[0] = valueC[0];
			valueC[0] = (valueB[0]<<30&0xFFFFFFFF) | (valueB[0]>>>2);
			valueB[0] = valueA[0];
			valueA[0] = t;
		}

		for (i = 20; i <= 39; i ++ )
		{
			t = ((valueA[0] <<5&0xFFFFFFFF) | (valueA[0] >>> 27) )+valueE[0]+Chunk[i]+(valueB[0]^valueC[0]^valueD[0])+0x6ED9EBA1;
			valueE[0] = valueD[0];
			valueD[0] = valueC[0];
			valueC[0] = (valueB[0]<<30&0xFFFFFFFF) | (valueB[0]>>>2);
			valueB[0] = valueA[0];
			valueA[0] = t;
		}

		for (i = 40; i <= 59; i ++ )
		{
			t = ((valueA[0] <<5&0xFFFFFFFF) | (valueA[0] >>> 27) )+valueE[0]+Chunk[i]+(valueB[0]&valueC[0]|(valueB[0]&valueD[0]|valueC[0]&valueD[0]))+0x8F1BBCDC;
			valueE[0] = valueD[0];
			valueD[0] = valueC[0];
			valueC[0] = (valueB[0]<<30&0xFFFFFFFF) | (valueB[0]>>>2);
			valueB[0] = valueA[0];
			valueA[0] = t;
		}

		for (i = 60; i <= 79; i ++ )
		{
			t = ((valueA[0] <<5&0xFFFFFFFF) | (valueA[0] >>> 27) )+valueE[0]+Chunk[i]+(valueB[0]^valueC[0]^valueD[0])+0xCA62C1D6;
			valueE[0] = valueD[0];
			valueD[0] = valueC[0];
			valueC[0] = (valueB[0]<<30&0xFFFFFFFF) | (valueB[0]>>>2);
			valueB[0] = valueA[0];
			valueA[0] = t;
		}

		valueA[0] = valueA[0] + LA;
		valueB[0] = valueB[0] + LB;
		valueC[0] = valueC[0] + LC;
		valueD[0] = valueD[0] + LD;
		valueE[0] = valueE[0] + LE;
	}

	final public static TMessageDigest160 hashSHA1(byte[] Buffer, int Size) {
		TMessageDigest160 result = new TMessageDigest160();

		TSHA1Context Context = new TSHA1Context();
		initializeSHA1(Context);
		hashSHA1(Context, Buffer, Size);
		finalizeSHA1(Context).fpcDeepCopy(result);
		return result;
	}
	
	final public static TMessageDigest160 hashSHA1(byte[] Buffer) {
		TMessageDigest160 result = new TMessageDigest160();
		hashSHA1(Buffer, Buffer!=null?(Buffer.length):0).fpcDeepCopy(result);
		return result;
	}

	/**
	 * B, C and D get the standard SHA-1 initial words, and A and E come from SBUtils.
	 */
	final public static void initializeSHA1(TSHA1Context Context) {
		Context.Size = 0;
		SBUtils.zeroMemory(Context.Buffer);
		Context.BufSize = 0;
		Context.A = SBUtils.getC1();
		Context.B = 0xEFCDAB89/*-271733879*/;
		Context.C = 0x98BADCFE/*-1732584194*/;
		Context.D = 0x10325476/*271733878*/;
		Context.E = SBUtils.getC2();
	}

	final public static void hashSHA1(TSHA1Context Context, byte[] Chunk, int Size) {
		hashSHA1(Context, Chunk, 0, Size);
	}

	/**
	 * Counts are compared as unsigned by XOR with 0x80000000. Example: with 60 bytes buffered and
	 * Size 10, Left is 4. Those 4 bytes complete the buffer, which is processed; Index moves by 4
	 * and Size drops to 6. The loop is skipped, and the 6 bytes become the new buffer with BufSize
	 * 6.
	 */
	final public static void hashSHA1( TSHA1Context Context, byte[] Chunk, int Index, int Size ) {
		long Left = 0;
		int Offset = 0;

		if (Size == 0)
			return;

		Context.Size += Size&0xFFFFFFFFL;
		// sizes are compared as unsigned 32-bit values
		if ((Context.BufSize ^ 0x80000000) > (0 ^ 0x80000000))
		{
			Left = 64 - Context.BufSize;

			if ((Size ^ 0x80000000) < (Left ^ 0x80000000) ) {	// No space to process full block
				SBUtils.sbMove(Chunk, Index, Context.Buffer, Context.BufSize, Size);
				Context.BufSize += Size;
				return;
			}

			SBUtils.sbMove(Chunk, Index, Context.Buffer, Context.BufSize,(int) Left);
			Index += (int)Left;

			Size-=(int)Left;
			processBlockSHA1(Context.Buffer, 0, Context);
			Context.BufSize = 0;
		}

		// Whole blocks are hashed straight from the caller's array without copying; Offset counts
		// from the already advanced Index.
		while ((Size ^ 0x80000000) >= (64 ^ 0x80000000) )
		{
			processBlockSHA1(Chunk, Index + Offset, Context);
			Offset += 64;
			Size -= 64;
		}

		if (((Size ^ 0x80000000) <= (0 ^ 0x80000000)))
			return;

		SBUtils.sbMove(Chunk, Index + Offset, Context.Buffer,0, Size);
		Context.BufSize = Size;
	}

	final public static void hashSHA1(TSHA1Context Context, byte[] Chunk) {
		hashSHA1(Context, Chunk, Chunk!=null?(Chunk.length):0);
	}

	final public static TMessageDigest160 finalizeSHA1( TSHA1Context Context ) {
		TMessageDigest160 result = new TMessageDigest160();

		byte[] Tail = new byte[0];
		int ToAdd = 0;
		int ToDo = 0;
		long Count = 0;
		int Temp = 0;
		byte[][] tailHolder = new byte[][]{ Tail };
		system.fpc_initialize_array_dynarr(tailHolder, 0);
		tailHolder[0] = Tail;
		SBUtils.setLength(tailHolder, 128);
		Tail = tailHolder[0];
		SBUtils.zeroMemory(Tail);
		// Generate the tail of the message.
		// ToAdd + Size must take up 9 bytes (8 bytes for length and a byte $80).

		Count = Context.Size << 3;

		ToAdd = 56 - Context.BufSize;
		if (Integer.compare(ToAdd, 0) <= 0) {
			ToAdd = 120 - Context.BufSize;
		}

		if ((Context.BufSize ^ 0x80000000) > (0 ^ 0x80000000)) {
			SBUtils.sbMove(Context.Buffer, 0, Tail, 0, Context.BufSize);
		}

		Temp = (int)(Count >>> 32);

		Tail[Context.BufSize + ToAdd + 0] = (byte)(Temp >>> 24 * 1 & 0xFF);
		Tail[Context.BufSize + ToAdd + 1] = (byte)(Temp >>> 16 * 1 & 0xFF & 0xFF);
		Tail[Context.BufSize + ToAdd + 2] = (byte)(Temp >>> 8 * 1 & 0xFF & 0xFF);
		Tail[Context.BufSize + ToAdd + 3] = (byte)(Temp & 0xFF & 0xFF);

		Temp = (int)Count;
		Tail[Context.BufSize + ToAdd + 4] = (byte)(Temp >>> 24 * 1 & 0xFF);
		Tail[Context.BufSize + ToAdd + 5] = (byte)(Temp >>> 16 * 1 & 0xFF & 0xFF);
		Tail[Context.BufSize + ToAdd + 6] = (byte)(Temp >>> 8 * 1 & 0xFF & 0xFF);
		Tail[Context.BufSize + ToAdd + 7] = (byte)(Temp & 0xFF & 0xFF);

		// The 0x80 byte cannot overlap the length, because ToAdd is at least 1 for any BufSize
		// below 64.
		Tail[Context.BufSize] = (byte)0x80;

		ToDo = Context.BufSize + ToAdd + 8;

		processBlockSHA1(Tail, 0, Context);

		if (((ToDo ^ 0x80000000) > (64 ^ 0x80000000)) )
			processBlockSHA1(Tail, 64, Context);

		//Copy the message digest information back in to the digest field:
		Temp = Context.A;
		// Each word is stored with its bytes reversed, so 0x11223344 becomes 0x44332211.
		result.A=(int) (((Temp&0xFF000000)>>>24)*1|((Temp&0xFF00)<<8)*1&0xFFFFFFFF|((Temp&0xFF)<<24)*1&0xFFFFFFFF|((Temp&0xFF0000)>>>8)*1);

		Temp = Context.B;
		result.B=(int) (((Temp&0xFF000000)>>>24)*1|((Temp&0xFF00)<<8)*1&0xFFFFFFFF|((Temp&0xFF)<<24)*1&0xFFFFFFFF|((Temp&0xFF0000)>>>8)*1);

		Temp = Context.C;
		result.C=(int) (((Temp&0xFF000000)>>>24)*1|((Temp&0xFF00)<<8)*1&0xFFFFFFFF|((Temp&0xFF)<<24)*1&0xFFFFFFFF|((Temp&0xFF0000)>>>8)*1);

		Temp = Context.D;
		result.D=(int) (((Temp&0xFF000000)>>>24)*1|((Temp&0xFF00)<<8)*1&0xFFFFFFFF|((Temp&0xFF)<<24)*1&0xFFFFFFFF|((Temp&0xFF0000)>>>8)*1);

		Temp = Context.E;
		result.E=(int) (((Temp&0xFF000000)>>>24)*1|((Temp&0xFF00)<<8)*1&0xFFFFFFFF|((Temp&0xFF)<<24)*1&0xFFFFFFFF|((Temp&0xFF0000)>>>8)*1);
		return result;
	}

}
