/*
 * Computes keyed HMAC digests over MD5, SHA-1, SHA-224, SHA-256, SHA-384 and SHA-512, each in two
 * forms: one call over a whole buffer, or an initialize, hash, finalize sequence over a context
 * object. The MD5 and SHA-1 paths run the padding and block loop here and call only the raw
 * compression steps in SBMD and SBSHA. The SHA-2 paths hand all block work to SBSHA2 streaming
 * contexts and keep only the outer key pad. Every context must go through its initialize method
 * before the first hash or finalize call.
 */
package ObnoRix.Base;

/**
 * Stateless holder of static methods; all per-message state lives in the context objects passed
 * in.
 */
public final class SBHMAC {
/**
 * Takes the first Size bytes of Buffer. The inner hash is one pass over the inner key pad,
 * Buffer's whole blocks and a prebuilt padding tail, with no streaming context. The outer hash is
 * one MD5 call over oKey, which holds the outer pad and then the 16-byte inner digest.
 */
public static final TMessageDigest128 hashMACMD5(byte[] Buffer, int Size, byte[] Key) {
    TMessageDigest128 result = null;
    // NKey holds the key zero-filled to the 64-byte MD5 block; iKey and the first 64 bytes of oKey
    // are derived from it.
    byte[] NKey = new byte[64];
    byte[] iKey = new byte[64];
    byte[] padding = new byte[0], oKey = new byte[0];
    int[] Chunk = new int[0];
    int i;
    int T;
    long Count;
    int ToAdd;
    int ChunkI;
    result = new TMessageDigest128();
    // padding can hold two final blocks built from Buffer's tail; oKey is 64 pad bytes plus 16
    // digest bytes.
    padding = new byte[128]; oKey = new byte[80];
    SBUtils.zeroMemory(NKey, 0, 64);
    // A key of at most 64 bytes is copied as is and the rest of NKey stays zero; a null key counts
    // as length zero.
    if ((Key != null ? Key.length : 0) <= 64) {
        SBUtils.sbMove(Key, 0, NKey, 0, Key != null ? Key.length : 0);
    } else {
        // a key longer than one block is replaced by its digest
        SBMD.hashMD5(Key, Key != null ? Key.length : 0).fpcDeepCopy(result);
        // result is only scratch here; the final outer hash overwrites it.
        byte[] LTemp = SBUtils.digestToByteArray128(result);
        SBUtils.sbMove(LTemp, 0, NKey, 0, LTemp != null ? LTemp.length : 0);
    } // else
    // 0x36 and 0x5C are the HMAC inner and outer pad bytes; XOR with the padded key gives the two
    // keyed blocks.
    for (i = 0; i <= 63; i++){
        iKey[i] = (byte)((NKey[i] & 0xFF & 0xFF) ^ 0x36);
        oKey[i] = (byte)((NKey[i] & 0xFF & 0xFF) ^ 0x5C);
    }
    // MD5 initial chaining values; the block loop advances them and the outer step reads them as
    // the inner digest.
    int stateA = 0x67452301,
    stateB = 0xEFCDAB89,
    stateC = 0x98BADCFE,
    stateD = 0x10325476;
    // Bit length of the inner message, which is the 64-byte key pad plus Size data bytes, with
    // only the low 32 bits kept. Size 100 gives (100+64)*8 = 1312.
    Count = (((long)Size + 64) << 3) & 0xFFFFFFFFL;
    SBUtils.zeroMemory(padding);
    // T is the count of data bytes in the last partial block. ToAdd makes T+ToAdd equal 56 or 120,
    // leaving 8 bytes for the length at the end of one or two blocks. T=36 gives ToAdd 20 with the
    // length at 56; T=60 gives ToAdd 60 with the length at 120.
    T = ((int) Size) & 0x3F;
    if (56 - T > 0) {
        ToAdd = 56 - T;
    } else {
        ToAdd = 120 - T;
    } // else
    // The marker is written before the tail copy, but that copy fills only indices 0..T-1, so the
    // marker stays at index T.
    padding[T] = (byte) 0x80;
    // Moves the trailing T bytes of Buffer, those that do not fill a whole block, to the front of
    // padding.
    SBUtils.sbMove(Buffer, Size - T, padding, 0, T);
    SBUtils.sbMove(SBUtils.getByteArrayFromInt64LE(Count), 0, padding, T + ToAdd, 8);
    Chunk = new int[16];
    // now compute the hash for the padded buffer 
    for (i = 0; i != Size + ToAdd + 72; i += 64){
        if ((i) == 0) { // the first block is the inner key pad
            SBUtils.sbMove(iKey, 0, Chunk, 0, 64);
        } else if (Integer.compareUnsigned(Size, i) >= 0) {
            SBUtils.sbMove(Buffer, i - 64, Chunk, 0, 64);
        } else {
            // The first padding block starts at offset 0 of padding. Only a second one, which
            // arises when T is 56 or more, lies past Size+64 and takes offset 64. For Size 60,
            // i=64 reads offset 0 and i=128 reads offset 64.
            if (Integer.compareUnsigned(Size + 64, i) < 0) {
                ChunkI = 64;
            } else {
                ChunkI = 0;
            }
            SBUtils.sbMove(padding, ChunkI, Chunk, 0, 64);
        } // else

        {
            // Single-element arrays pass the state words by reference to internalMD5; the finally
            // block copies them back into the locals.
            int[] io_stateA = new int[1];
            io_stateA[0] = stateA;
            int[] io_stateB = new int[1];
            io_stateB[0] = stateB;
            int[] io_stateC = new int[1];
            io_stateC[0] = stateC;
            int[] io_stateD = new int[1];
            io_stateD[0] = stateD;
            try {
                SBMD.internalMD5(Chunk, io_stateA, io_stateB, io_stateC, io_stateD);
            } 
            finally {
                stateA = (int)io_stateA[0];
                stateB = (int)io_stateB[0];
                stateC = (int)io_stateC[0];
                stateD = (int)io_stateD[0];
            }
        }
    } // for
    // Writes the inner digest after the 64-byte outer pad, each state word low byte first, A
    // through D; the initial A 0x67452301 would give 01 23 45 67.
    oKey[64] = (byte)((stateA) & 0xFF & 0xFF);
    oKey[65] = (byte)(((stateA) & 0xFF00) >>> 8 & 0xFF);
    oKey[66] = (byte)(((stateA) & 0xFF0000) >>> 16 & 0xFF);
    oKey[67] = (byte)(((stateA) & 0xFF000000) >>> 24 & 0xFF);

    oKey[68] = (byte)((stateB) & 0xFF & 0xFF);
    oKey[69] = (byte)(((stateB) & 0xFF00) >>> 8 & 0xFF);
    oKey[70] = (byte)(((stateB) & 0xFF0000) >>> 16 & 0xFF);
    oKey[71] = (byte)(((stateB) & 0xFF000000) >>> 24 & 0xFF);

    oKey[72] = (byte)((stateC) & 0xFF & 0xFF);
    oKey[73] = (byte)(((stateC) & 0xFF00) >>> 8 & 0xFF);
    oKey[74] = (byte)(((stateC) & 0xFF0000) >>> 16 & 0xFF);
    oKey[75] = (byte)(((stateC) & 0xFF000000) >>> 24 & 0xFF);

    oKey[76] = (byte)((stateD) & 0xFF & 0xFF);
    oKey[77] = (byte)(((stateD) & 0xFF00) >>> 8 & 0xFF);
    oKey[78] = (byte)(((stateD) & 0xFF0000) >>> 16 & 0xFF);
    oKey[79] = (byte)(((stateD) & 0xFF000000) >>> 24 & 0xFF);
    // Outer hash over 80 bytes: the outer pad followed by the inner digest.
    SBMD.hashMD5(oKey, oKey != null ? oKey.length : 0).fpcDeepCopy(result);
    return result;
}

/**
 * Sets up a streaming HMAC-MD5 context by reusing arrays whose length fits, deriving both pads and
 * absorbing the inner key pad as the first block, so that later hashMACMD5 calls continue from
 * that state. It must run before hashMACMD5 or finalizeMACMD5, and again before a finalized
 * context is reused, because finalize advances A..D.
 */
public static final void initializeMACMD5(TMACMD5Context Context, byte[] Key) {
    TMessageDigest128 Res = new TMessageDigest128();
    int[] Temp = new int[0];
    // Size counts only message bytes; finalizeMACMD5 adds the 64 key-pad bytes itself.
    Context.Size = 0;
    // iKey and oKey are replaced only when their length is wrong. The pad loop overwrites indices
    // 0..63 of both, and finalize fills oKey 64..79.
    if ((Context.iKey != null ? Context.iKey.length : 0) != 64) {			
        Context.iKey = new byte[64];
    }
    if ((Context.oKey != null ? Context.oKey.length : 0) != 80) {
        Context.oKey = new byte[80];
    }
    if ((Context.Buffer != null ? Context.Buffer.length : 0) == 64) {
        SBUtils.zeroMemory(Context.Buffer);
    } else {
        Context.Buffer = new byte[64];
    }
    Context.BufSize = 0;
    // NKey is zeroed because a short key overwrites only its first bytes.
    if ((Context.NKey != null ? Context.NKey.length : 0) == 64) {
        SBUtils.zeroMemory(Context.NKey);
    } else {
        Context.NKey = new byte[64];
    }
    if ((Key != null ? Key.length : 0) <= 64) {
        SBUtils.sbMove(Key, 0, Context.NKey, 0, Key != null ? Key.length : 0);
    } else {
        SBMD.hashMD5(Key, Key != null ? Key.length : 0).fpcDeepCopy(Res);
        byte[] LTemp = SBUtils.digestToByteArray128(Res);
        SBUtils.sbMove(LTemp, 0, Context.NKey, 0, LTemp != null ? LTemp.length : 0);
        SBUtils.releaseArray(new byte[][] {LTemp});
    } // else
    // NKey is 64 bytes at this point, so the loop covers the whole block.
    for (int i = 0; i <= (Context.NKey != null ? Context.NKey.length : 0) - 1; i++) {
        Context.iKey[i] = (byte)((Context.NKey[i] & 0xFF & 0xFF) ^ 0x36);
        Context.oKey[i] = (byte)((Context.NKey[i] & 0xFF & 0xFF) ^ 0x5C);
    }
    Context.A = 0x67452301;
    Context.B = 0xEFCDAB89;
    Context.C = 0x98BADCFE;
    Context.D = 0x10325476;
    // the inner key pad is hashed right away
    Temp = new int[16];
    // Moves the 64 pad bytes into 16 words for the compression step.
    SBUtils.sbMove(Context.iKey, 0, Temp, 0, 64);
    {
        int[] io_stateA = new int[1];
        io_stateA[0] = Context.A;
        int[] io_stateB = new int[1];
        io_stateB[0] = Context.B;
        int[] io_stateC = new int[1];
        io_stateC[0] = Context.C;
        int[] io_stateD = new int[1];
        io_stateD[0] = Context.D;
        try {
            SBMD.internalMD5(Temp, io_stateA, io_stateB, io_stateC, io_stateD);
        } 
        finally {
            Context.A = (int)io_stateA[0];
            Context.B = (int)io_stateB[0];
            Context.C = (int)io_stateC[0];
            Context.D = (int)io_stateD[0];
        }
    }
    SBUtils.releaseArray(new int[][] {Temp}, 0);
} // InitializeMACMD5

/**
 * Absorbs Chunk into the context. It first tops up the partial block in Buffer, then compresses
 * whole 64-byte blocks straight from Chunk, and buffers what is left, so BufSize stays between 0
 * and 63 between calls. A null or empty chunk changes nothing. Example: BufSize 40 and a 100-byte
 * chunk: 24 bytes complete the buffer, which is compressed, 64 are compressed from offset 24, and
 * the last 12 are buffered.
 */
public static final void hashMACMD5(TMACMD5Context Context, byte[] Chunk) {
    int[] ChunkX = null;
    int i;
    int Size;
    int ChunkI = 0;
    int Left;
    Size = Chunk != null ? Chunk.length : 0;
    if (Size != 0) {
        // The count grows before the buffering decision, so bytes that only sit in Buffer are
        // still included in the length.
        Context.Size += Size;
        ChunkX = new int[16];
        if ((Context.BufSize) > 0) {
            Left = 64 - Context.BufSize;
            // The chunk cannot complete the pending block, so it is only appended.
            if ((Size) < (Left)) {
                SBUtils.sbMove(Chunk, 0, Context.Buffer, Context.BufSize, Size);
                Context.BufSize += Size;
                return;
            } // if
            SBUtils.sbMove(Chunk, 0, Context.Buffer, Context.BufSize, Left);
            // ChunkI marks where the unconsumed chunk bytes begin after the top-up.
            ChunkI += Left;
            Size -= Left;
            SBUtils.sbMove(Context.Buffer, 0, ChunkX, 0, 64);
            {
                int[] io_stateA = new int[1];
                io_stateA[0] = Context.A;
                int[] io_stateB = new int[1];
                io_stateB[0] = Context.B;
                int[] io_stateC = new int[1];
                io_stateC[0] = Context.C;
                int[] io_stateD = new int[1];
                io_stateD[0] = Context.D;
                try {
                    SBMD.internalMD5(ChunkX, io_stateA, io_stateB, io_stateC, io_stateD);
                } 
                finally {
                    Context.A = (int)io_stateA[0];
                    Context.B = (int)io_stateB[0];
                    Context.C = (int)io_stateC[0];
                    Context.D = (int)io_stateD[0];
                }
            }
            Context.BufSize = 0;
        }
        i = 0;
        while (Size >= 64) {			
            // i walks whole blocks relative to ChunkI; Size holds the bytes still unconsumed.
            SBUtils.sbMove(Chunk, i + ChunkI, ChunkX, 0, 64);
            {
                int[] io_stateA = new int[1];
                io_stateA[0] = Context.A;
                int[] io_stateB = new int[1];
                io_stateB[0] = Context.B;
                int[] io_stateC = new int[1];
                io_stateC[0] = Context.C;
                int[] io_stateD = new int[1];
                io_stateD[0] = Context.D;
                try {
                    SBMD.internalMD5(ChunkX, io_stateA, io_stateB, io_stateC, io_stateD);
                } 
                finally {
                    Context.A = (int)io_stateA[0];
                    Context.B = (int)io_stateB[0];
                    Context.C = (int)io_stateC[0];
                    Context.D = (int)io_stateD[0];
                }
            }
            i += 64;
            Size -= 64;
        }
        if (Size <= 0)
        return;

        // the remainder stays buffered until more data or finalization
        SBUtils.sbMove(Chunk, i + ChunkI, Context.Buffer, 0, Size);
        Context.BufSize = Size;
    } // if
} // hashMACMD5(ctx, chunk)

/**
 * Copies Count bytes from Offset into a fresh array and feeds that to the whole-array overload.
 */
public static final void hashMACMD5(TMACMD5Context Context, byte[] Chunk, int Offset, int Count) {
    byte[] TmpBuf = new byte[0];
    TmpBuf = new byte[Count];
    SBUtils.sbMove(Chunk, Offset, TmpBuf, 0, Count);
    hashMACMD5(Context, TmpBuf);
    SBUtils.releaseArray(new byte[][] {TmpBuf});
}

/**
 * Pads and compresses the buffered tail, then computes the outer MD5 over oKey with the inner
 * digest in bytes 64..79. It changes A..D and oKey, so the context needs initializeMACMD5 before
 * reuse.
 */
public static final TMessageDigest128 finalizeMACMD5(TMACMD5Context Context) {
    TMessageDigest128 result = null;
    byte[] Tail = new byte[128];
    int[] Chunk = new int[0];
    int ToDo, ToAdd;
    long Count64;

    result = new TMessageDigest128();
    SBUtils.zeroMemory(Tail, 0, 128);
    // Bit length of the inner message: the counted message bytes plus the 64-byte key pad, low 32
    // bits kept.
    Count64 = (((long)(Context.Size + (Context.iKey != null?Context.iKey.length:0))) << 3) & 0xFFFFFFFFL;
    if (56 - Context.BufSize > 0) {
        ToAdd = 56 - Context.BufSize;
    } else {
        ToAdd = 120 - Context.BufSize;
    } // else
    if ((Context.BufSize) > 0) SBUtils.sbMove(Context.Buffer, 0, Tail, 0, Context.BufSize);
    // BufSize is below 64, so the marker always falls in the first block of Tail.
    Tail[Context.BufSize] = (byte) 0x80;
    SBUtils.sbMove(SBUtils.getByteArrayFromInt64LE(Count64), 0, Tail, Context.BufSize + ToAdd, 8);
    ToDo = Context.BufSize + ToAdd + 8;
    Chunk = new int[16];
    SBUtils.sbMove(Tail, 0, Chunk, 0, 64);
    {
        int[] io_stateA = new int[1];
        io_stateA[0] = Context.A;
        int[] io_stateB = new int[1];
        io_stateB[0] = Context.B;
        int[] io_stateC = new int[1];
        io_stateC[0] = Context.C;
        int[] io_stateD = new int[1];
        io_stateD[0] = Context.D;
        try {
            SBMD.internalMD5(Chunk, io_stateA, io_stateB, io_stateC, io_stateD);
        } 
        finally {
            Context.A = (int)io_stateA[0];
            Context.B = (int)io_stateB[0];
            Context.C = (int)io_stateC[0];
            Context.D = (int)io_stateD[0];
        }
    }
    // the padding may spill into a second block
    if (ToDo > 64) {
        SBUtils.sbMove(Tail, 64, Chunk, 0, 64);
        {
            int[] io_stateA = new int[1];
            io_stateA[0] = Context.A;
            int[] io_stateB = new int[1];
            io_stateB[0] = Context.B;
            int[] io_stateC = new int[1];
            io_stateC[0] = Context.C;
            int[] io_stateD = new int[1];
            io_stateD[0] = Context.D;
            try {
                SBMD.internalMD5(Chunk, io_stateA, io_stateB, io_stateC, io_stateD);
            } 
            finally {
                Context.A = (int)io_stateA[0];
                Context.B = (int)io_stateB[0];
                Context.C = (int)io_stateC[0];
                Context.D = (int)io_stateD[0];
            }
        }
    }
    // Inner digest goes into oKey 64..79, each word low byte first, as in the one-shot form.
    Context.oKey[64] = (byte)((Context.A) & 0xFF & 0xFF);
    Context.oKey[65] = (byte)(((Context.A) & 0xFF00) >>> 8 & 0xFF);
    Context.oKey[66] = (byte)(((Context.A) & 0xFF0000) >>> 16 & 0xFF);
    Context.oKey[67] = (byte)(((Context.A) & 0xFF000000) >>> 24 & 0xFF);

    Context.oKey[68] = (byte)((Context.B) & 0xFF & 0xFF);
    Context.oKey[69] = (byte)(((Context.B) & 0xFF00) >>> 8 & 0xFF);
    Context.oKey[70] = (byte)(((Context.B) & 0xFF0000) >>> 16 & 0xFF);
    Context.oKey[71] = (byte)(((Context.B) & 0xFF000000) >>> 24 & 0xFF);

    Context.oKey[72] = (byte)((Context.C) & 0xFF & 0xFF);
    Context.oKey[73] = (byte)(((Context.C) & 0xFF00) >>> 8 & 0xFF);
    Context.oKey[74] = (byte)(((Context.C) & 0xFF0000) >>> 16 & 0xFF);
    Context.oKey[75] = (byte)(((Context.C) & 0xFF000000) >>> 24 & 0xFF);

    Context.oKey[76] = (byte)((Context.D) & 0xFF & 0xFF);
    Context.oKey[77] = (byte)(((Context.D) & 0xFF00) >>> 8 & 0xFF);
    Context.oKey[78] = (byte)(((Context.D) & 0xFF0000) >>> 16 & 0xFF);
    Context.oKey[79] = (byte)(((Context.D) & 0xFF000000) >>> 24 & 0xFF);
    SBMD.hashMD5(Context.oKey, (Context.oKey != null?Context.oKey.length:0)).fpcDeepCopy(result);
    return result;
} // FinalizeMACMD5

/**
 * One-shot HMAC-SHA1 over the whole of Buffer. It uses the same block plan and padding arithmetic
 * as the MD5 one-shot, but before internalSHA1 each block's words are byte-reversed and expanded
 * to an 80-word schedule. The outer hash is SHA-1 over 84 bytes: the outer pad plus the 20-byte
 * inner digest.
 */
public static final TMessageDigest160 hashMACSHA1(byte[] Buffer, byte[] Key) {
    TMessageDigest160 result = null;
    byte[] Addon = null, NKey = null, iKey = null, oKey = null;
    int[] Chunk = null;
    int ChunkI, i, j;
    int Temp;
    long Count;
    int T, ToAdd, Size;
    result = new TMessageDigest160();
    // 80 words: 16 loaded from the block and 64 derived by the schedule loop.
    Chunk = new int[80];
    oKey = new byte[84];
    Size = Buffer != null?Buffer.length:0;
    Addon = new byte[128];
    NKey = new byte[64];
    iKey = new byte[64];
    SBUtils.zeroMemory(Addon, 0, 128);
    SBUtils.zeroMemory(NKey, 0, 64);
    if ((Key != null?Key.length:0) <= 64) {
        SBUtils.sbMove(Key, 0, NKey, 0, Key != null ? Key.length:0);
    } else {
        // A key longer than 64 bytes becomes its 20-byte SHA-1 digest, zero-filled to 64; result
        // is only scratch until the final copy.
        SBSHA.hashSHA1(Key, Key != null?Key.length:0).fpcDeepCopy(result);
        byte[] LTemp = SBUtils.digestToByteArray160(result);
        SBUtils.sbMove(LTemp, 0, NKey, 0, LTemp != null ? LTemp.length : 0);
        SBUtils.releaseArray(new byte[][] {LTemp});
    } // else
    for (i = 0; i <= 63; i++){
        iKey[i] = (byte)((NKey[i] & 0xFF & 0xFF) ^ 0x36);
        oKey[i] = (byte)((NKey[i] & 0xFF & 0xFF) ^ 0x5C);
    }
    // The five SHA-1 initial chaining values.
    int stateA = 0x67452301,
    stateB = 0xEFCDAB89,
    stateC = 0x98BADCFE,
    stateD = 0x10325476,
    stateE = 0xC3D2E1F0;
    // Bit length of key pad plus data. Because of the mask, Count>>>32 below is zero and the low
    // word carries the whole length.
    Count = (((long)Size + 64) << 3) & 0xFFFFFFFFL;
    T = ((int) Size) & 0x3F;
    if (56 - T > 0) {
        ToAdd = 56 - T;
    } else {
        ToAdd = 120 - T;
    } // else
    Addon[T] = (byte) 0x80;
    SBUtils.sbMove(Buffer, Size - T, Addon, 0, T);
    // the bit count is appended big-endian
    Temp = (int) (Count >>> 32);
    byte[] src = SBUtils.getByteArrayFromDWordLE(Temp);
    j = 0;
    // Each length word is written from src[3] down to src[0], reversing the helper's byte order;
    // the high word goes at T+ToAdd and the low word 4 bytes later.
    while (j <= 3) {			
        Addon[j + ToAdd + T] = (byte)((src[3 - j]) & 0xFF & 0xFF);
        j++;
    } // for
    Temp = (int) Count;
    src = SBUtils.getByteArrayFromDWordLE(Temp);
    j = 0;
    while (j <= 3) {			
        Addon[j + ToAdd + T + 4] = (byte)((src[3 - j]) & 0xFF & 0xFF);
        j++;
    } // for
    // Same block sequence as the MD5 one-shot: key pad, whole Buffer blocks, then padding offset 0
    // and, if T is at least 56, offset 64.
    for (i = 0; i != Size + ToAdd + 72; i += 64)
    {
        if ((i) == 0) SBUtils.sbMove(iKey, 0, Chunk, 0, 64);
        else if ((Size) >= (i)) SBUtils.sbMove(Buffer, i - 64, Chunk, 0, 64);
        else {
            if ((Size + 64) < (i)) {
                ChunkI = 64;
            } else
            ChunkI = 0;
            SBUtils.sbMove(Addon, ChunkI, Chunk, 0, 64);
        } // else
        for (j = 0; j <= 15; j++)
        {
            // Reverses the byte order of each loaded word: src[0] moves to bits 24..31 and src[3]
            // to bits 0..7.
            Temp = (Chunk[j]);
            src = SBUtils.getByteArrayFromDWordLE(Temp);
            Chunk[j] = (((src[1]) & 0xFF & 0xFF) << 16) | (((src[0]) & 0xFF & 0xFF) << 24) | (((src[2]) & 0xFF & 0xFF) << 8) | ((src[3]) & 0xFF & 0xFF);
        }
        // message schedule expansion
        for (j = 16; j <= 79; j++)
        {
            // W[j] is W[j-3]^W[j-8]^W[j-14]^W[j-16] rotated left by one, the OR of >>>31 and <<1
            // forming the rotate.
            Temp = Chunk[j - 16] ^ (Chunk[j - 8] ^ Chunk[j - 3] ^ Chunk[j - 14]);
            Chunk[j] = Temp >>> 31 | Temp << 1;
        }

        {
            int[] io_stateA = new int[1];
            io_stateA[0] = stateA;
            int[] io_stateB = new int[1];
            io_stateB[0] = stateB;
            int[] io_stateC = new int[1];
            io_stateC[0] = stateC;
            int[] io_stateD = new int[1];
            io_stateD[0] = stateD;
            int[] io_stateE = new int[1];
            io_stateE[0] = stateE;
            try {
                SBSHA.internalSHA1(Chunk, io_stateA, io_stateB, io_stateC, io_stateD, io_stateE);
            } 
            finally {
                stateA = (int)io_stateA[0];
                stateB = (int)io_stateB[0];
                stateC = (int)io_stateC[0];
                stateD = (int)io_stateD[0];
                stateE = (int)io_stateE[0];
            }
        }
    } // for
    // State words A..E fill oKey 64..83, each in reversed helper byte order to match the
    // big-endian length layout.
    Temp = (int) stateA;
    src = SBUtils.getByteArrayFromDWordLE(Temp);
    oKey[64] = (byte)((src[3]) & 0xFF & 0xFF);
    oKey[65] = (byte)((src[2]) & 0xFF & 0xFF);
    oKey[66] = (byte)((src[1]) & 0xFF & 0xFF);
    oKey[67] = (byte)((src[0]) & 0xFF & 0xFF);
    Temp = (int) stateB;
    src = SBUtils.getByteArrayFromDWordLE(Temp);
    oKey[68] = (byte)((src[3]) & 0xFF & 0xFF);
    oKey[69] = (byte)((src[2]) & 0xFF & 0xFF);
    oKey[70] = (byte)((src[1]) & 0xFF & 0xFF);
    oKey[71] = (byte)((src[0]) & 0xFF & 0xFF);
    Temp = (int) stateC;
    src = SBUtils.getByteArrayFromDWordLE(Temp);
    oKey[72] = (byte)((src[3]) & 0xFF & 0xFF);
    oKey[73] = (byte)((src[2]) & 0xFF & 0xFF);
    oKey[74] = (byte)((src[1]) & 0xFF & 0xFF);
    oKey[75] = (byte)((src[0]) & 0xFF & 0xFF);
    Temp = (int) stateD;
    src = SBUtils.getByteArrayFromDWordLE(Temp);
    oKey[76] = (byte)((src[3]) & 0xFF & 0xFF);
    oKey[77] = (byte)((src[2]) & 0xFF & 0xFF);
    oKey[78] = (byte)((src[1]) & 0xFF & 0xFF);
    oKey[79] = (byte)((src[0]) & 0xFF & 0xFF);
    Temp = (int) stateE;
    src = SBUtils.getByteArrayFromDWordLE(Temp);
    oKey[80] = (byte)((src[3]) & 0xFF & 0xFF);
    oKey[81] = (byte)((src[2]) & 0xFF & 0xFF);
    oKey[82] = (byte)((src[1]) & 0xFF & 0xFF);
    oKey[83] = (byte)((src[0]) & 0xFF & 0xFF);
    SBSHA.hashSHA1(oKey, oKey != null?oKey.length:0).fpcDeepCopy(result);
    return result;
} // HashMACSHA1

/**
 * Compresses one 64-byte block from Buf into A..E of the context, doing the word byte swap and
 * schedule expansion that the one-shot form does inline. Buf needs at least 64 bytes; every caller
 * here passes a 64-byte array.
 */
static final void blockMACSHA1(byte[] Buf, TMACSHA1Context Context) {
    short j;
    int[] Chunk = new int[0];
    int Temp;
    Chunk = new int[80];
    SBUtils.sbMove(Buf, 0, Chunk, 0, 64);
    j = 0;
    byte[] src = null;
    // convert the words to big-endian
    while (true) {			
        src = SBUtils.getByteArrayFromDWordLE(Chunk[j]);
        Temp = (((src[1]) & 0xFF & 0xFF) << 16) | (((src[0]) & 0xFF & 0xFF) << 24) | (((src[2]) & 0xFF & 0xFF) << 8) | ((src[3]) & 0xFF & 0xFF);
        Chunk[j] = Temp;
        if (j >= 15) break;
        j++;
    }
    j = 16;
    // Runs for j = 16..79 and breaks after 79.
    while (true) {			
        Temp = Chunk[j - 16] ^ (Chunk[j - 8] ^ Chunk[j - 3] ^ Chunk[j - 14]);
        Chunk[j] = Temp >>> 31 | Temp << 1;
        if (j >= 79) break;
        j++;
    }
    {
        int[] io_stateA = new int[1];
        io_stateA[0] = Context.A;
        int[] io_stateB = new int[1];
        io_stateB[0] = Context.B;
        int[] io_stateC = new int[1];
        io_stateC[0] = Context.C;
        int[] io_stateD = new int[1];
        io_stateD[0] = Context.D;
        int[] io_stateE = new int[1];
        io_stateE[0] = Context.E;
        try {
            SBSHA.internalSHA1(Chunk, io_stateA, io_stateB, io_stateC, io_stateD, io_stateE);
        } 
        finally {
            Context.A = (int)io_stateA[0];
            Context.B = (int)io_stateB[0];
            Context.C = (int)io_stateC[0];
            Context.D = (int)io_stateD[0];
            Context.E = (int)io_stateE[0];
        }
    }
} // BlockMACSHA1

/**
 * Sets up a streaming HMAC-SHA1 context the same way initializeMACSHA1's MD5 counterpart does,
 * with oKey sized 84 for the 20-byte inner digest. It must run before hashMACSHA1 or
 * finalizeMACSHA1 and again before reuse after finalize.
 */
public static final void initializeMACSHA1(TMACSHA1Context Context, byte[] Key) {
    TMessageDigest160 Res = new TMessageDigest160();
    int I;
    Context.Size=0;
    if ((Context.Buffer != null?Context.Buffer.length:0) == 64) {
        SBUtils.zeroMemory(Context.Buffer);
    } else
    { // if
        Context.Buffer = new byte[64];
    } // if
    if ((Context.NKey != null ?Context.NKey.length:0) == 64) {
        SBUtils.zeroMemory(Context.NKey);
    } else {
        Context.NKey = new byte[64];
    }
    if ((Context.iKey != null?Context.iKey.length:0) != 64) {
        Context.iKey = new byte[64];
    }
    if ((Context.oKey != null?Context.oKey.length:0) != 84) {
        Context.oKey = new byte[84];
    }
    Context.BufSize=0;
    if ((Key != null ? Key.length:0) <= 64) {
        SBUtils.sbMove(Key, 0, Context.NKey, 0, Key != null ? Key.length:0);
    } else {
        SBSHA.hashSHA1(Key, Key != null?Key.length:0).fpcDeepCopy(Res);
        byte[] LTemp = SBUtils.digestToByteArray160(Res);
        SBUtils.sbMove(LTemp, 0, Context.NKey, 0, LTemp != null?LTemp.length:0);
        SBUtils.releaseArray(new byte[][] {LTemp});
    } // else
    // NKey is 64 bytes here, so all 64 pad bytes are produced.
    for (I = 0; I <= ((Context.NKey != null?Context.NKey.length:0)) - 1; I++) {
        Context.iKey[I] = (byte)((Context.NKey[I] & 0xFF & 0xFF) ^ 0x36);
        Context.oKey[I] = (byte)((Context.NKey[I] & 0xFF & 0xFF) ^ 0x5C);
    }
    Context.A = 0x67452301;
    Context.B = 0xEFCDAB89;
    Context.C = 0x98BADCFE;
    Context.D = 0x10325476;
    Context.E = 0xC3D2E1F0;
    // The inner key pad is compressed as the first block, before any message data.
    blockMACSHA1(Context.iKey, Context);
} // InitializeMACSHA1

/**
 * Absorbs Size bytes from the start of Chunk, with the same top-up, whole-block and remainder
 * steps as the MD5 streaming method. Between calls BufSize stays between 0 and 63, and a zero Size
 * does nothing.
 */
public static final void hashMACSHA1(TMACSHA1Context Context, byte[] Chunk, int Size) {
    byte[] TmpBuf = new byte[0];
    int i; 
    int Left;
    int ChunkI = 0;
    if (Size != 0) {
        Context.Size += Size;
        if ((Context.BufSize) > 0) {
            Left = 64 - Context.BufSize;
            if (Integer.compareUnsigned(Size, Left) < 0) {
                SBUtils.sbMove(Chunk, 0, Context.Buffer, Context.BufSize, Size);
                Context.BufSize += Size;
                return;
            } // if
            SBUtils.sbMove(Chunk, 0, Context.Buffer, Context.BufSize, Left);
            ChunkI += Left;
            Size -= Left;
            blockMACSHA1(Context.Buffer, Context);
            Context.BufSize = 0;
        } // if
        i = 0;
        // blockMACSHA1 reads from index 0, so each whole block is first moved into this 64-byte
        // scratch array.
        TmpBuf = new byte[64];
        while (Integer.compareUnsigned(Size, 64) >= 0) {				
            SBUtils.sbMove(Chunk, i + ChunkI, TmpBuf, 0, 64);
            blockMACSHA1(TmpBuf, Context);
            i += 64;
            Size -= 64;
        } // while 
        SBUtils.releaseArray(new byte[][] {TmpBuf});
        if (Size <= 0) return;

        SBUtils.sbMove(Chunk, i + ChunkI, Context.Buffer, 0, Size);
        Context.BufSize = Size;
    } // if
} // HashMACSHA1

/**
 * Pads the buffered tail with the big-endian length of key pad plus message, compresses one or two
 * blocks and hashes oKey with the inner digest in bytes 64..83. A..E and oKey change, so the
 * context must be reinitialized before reuse.
 */
public static final TMessageDigest160 finalizeMACSHA1(TMACSHA1Context Context) {
    TMessageDigest160 result = null;
    byte[] Tail = new byte[128], TmpBuf = new byte[0];
    int ToDo;
    int i, ToAdd;
    long Count;
    result = new TMessageDigest160();
    SBUtils.zeroMemory(Tail, 0, 128);
    // Counted message bytes plus the 64-byte key pad, in bits, low 32 bits kept, so the high word
    // written below is zero.
    Count = (((long) (Context.Size + (Context.iKey != null?Context.iKey.length:0))) << 3)  & 0xFFFFFFFFL;
    if (56 - Context.BufSize > 0) {
        ToAdd = 56 - Context.BufSize;
    } else {
        ToAdd = 120 - Context.BufSize;
    } // else
    if ((Context.BufSize) > 0) SBUtils.sbMove(Context.Buffer, 0, Tail, 0, Context.BufSize);
    // the bit count is appended big-endian
    byte[] src = SBUtils.getByteArrayFromDWordLE((int) (Count >>> 32));
    i = 0;
    while (true) {			
        Tail[i + ToAdd + Context.BufSize] = (byte)((src[3 - i]) & 0xFF & 0xFF);
        if (i >= 3) break;
        i++;
    } // for
    src = SBUtils.getByteArrayFromDWordLE((int) Count);
    i = 0;
    while (true) {			
        Tail[i + ToAdd + Context.BufSize + 4] = (byte)((src[3 - i]) & 0xFF & 0xFF);
        if (i >= 3) break;
        i++;
    } // for
    // The marker is written after the length, but ToAdd is at least 1, so the length never starts
    // before BufSize+1. BufSize 55 gives ToAdd 1 and the length at 56..63.
    Tail[Context.BufSize] = (byte) 0x80;
    ToDo = Context.BufSize + ToAdd + 8;
    TmpBuf = new byte[64];
    SBUtils.sbMove(Tail, 0, TmpBuf, 0, 64);
    blockMACSHA1(TmpBuf, Context);
    if (ToDo > 64) {
        SBUtils.sbMove(Tail, 64, TmpBuf, 0, 64);
        blockMACSHA1(TmpBuf, Context);
    }
    SBUtils.releaseArray(new byte[][] {TmpBuf});
    src = SBUtils.getByteArrayFromDWordLE(Context.A);
    Context.oKey[64] = (byte)((src[3]) & 0xFF & 0xFF);
    Context.oKey[65] = (byte)((src[2]) & 0xFF & 0xFF);
    Context.oKey[66] = (byte)((src[1]) & 0xFF & 0xFF);
    Context.oKey[67] = (byte)((src[0]) & 0xFF & 0xFF);

    src = SBUtils.getByteArrayFromDWordLE(Context.B);
    Context.oKey[68] = (byte)((src[3]) & 0xFF & 0xFF);
    Context.oKey[69] = (byte)((src[2]) & 0xFF & 0xFF);
    Context.oKey[70] = (byte)((src[1]) & 0xFF & 0xFF);
    Context.oKey[71] = (byte)((src[0]) & 0xFF & 0xFF);

    src = SBUtils.getByteArrayFromDWordLE(Context.C);
    Context.oKey[72] = (byte)((src[3]) & 0xFF & 0xFF);
    Context.oKey[73] = (byte)((src[2]) & 0xFF & 0xFF);
    Context.oKey[74] = (byte)((src[1]) & 0xFF & 0xFF);
    Context.oKey[75] = (byte)((src[0]) & 0xFF & 0xFF);

    src = SBUtils.getByteArrayFromDWordLE(Context.D);
    Context.oKey[76] = (byte)((src[3]) & 0xFF & 0xFF);
    Context.oKey[77] = (byte)((src[2]) & 0xFF & 0xFF);
    Context.oKey[78] = (byte)((src[1]) & 0xFF & 0xFF);
    Context.oKey[79] = (byte)((src[0]) & 0xFF & 0xFF);

    src = SBUtils.getByteArrayFromDWordLE(Context.E);
    Context.oKey[80] = (byte)((src[3]) & 0xFF & 0xFF);
    Context.oKey[81] = (byte)((src[2]) & 0xFF & 0xFF);
    Context.oKey[82] = (byte)((src[1]) & 0xFF & 0xFF);
    Context.oKey[83] = (byte)((src[0]) & 0xFF & 0xFF);
    SBSHA.hashSHA1(Context.oKey, (Context.oKey != null?Context.oKey.length:0)).fpcDeepCopy(result);
    return result;
} // FinalizeMACSHA1

/**
 * Copies Count bytes from Offset and absorbs the copy in full.
 */
public static final void hashMACSHA1(TMACSHA1Context Context, byte[] Chunk, int Offset, int Count) {
    byte[] TmpBuf = SBUtils.cloneArray(Chunk, Offset, Count);
    hashMACSHA1(Context, TmpBuf, TmpBuf != null ? TmpBuf.length : 0);
    SBUtils.releaseArray(new byte[][] {TmpBuf});
} // HashMACSHA1

/**
 * HMAC-SHA256 setup that hands all block work to an SBSHA2 context. Only the outer pad is kept in
 * Context; the inner pad is local and absorbed right away. The block is 64 bytes, and longer keys
 * become their 32-byte digest, zero-filled.
 */
public static final void initializeMACSHA256(TMACSHA256Context Context, byte[] Key) {
    TMessageDigest256 Res = new TMessageDigest256();
    byte[] NKey = new byte[64];
    byte[] iKey = new byte[0];
    iKey = new byte[64];
    Context.Ctx.initialize();
    if ((Context.oKey != null?Context.oKey.length:0) != 64) {
        Context.oKey = new byte[64];
    } // if
    SBUtils.zeroMemory(NKey, 0, 64);
    if ((Key != null?Key.length:0) <= 64) {
        SBUtils.sbMove(Key, 0, NKey, 0, Key != null ? Key.length:0);
    } else {
        SBSHA2.hashSHA256(Key, 0, Key != null?Key.length:0).fpcDeepCopy(Res);
        byte[] LTemp = SBUtils.digestToByteArray256(Res);
        SBUtils.sbMove(LTemp, 0, NKey, 0, LTemp != null ? LTemp.length:0);
        SBUtils.releaseArray(new byte[][] {LTemp});
    } // else
    for (int I = 0; I <= 63; I++){
        iKey[I] = (byte)((NKey[I] & 0xFF & 0xFF) ^ 0x36);
        Context.oKey[I] = (byte)((NKey[I] & 0xFF & 0xFF) ^ 0x5C);
    }
    SBSHA2.initializeSHA256(Context.Ctx);
    SBSHA2.hashSHA256(Context.Ctx, iKey, 0, iKey != null?iKey.length:0);
} // InitializeMACSHA256


/**
 * Finishes the inner hash into M256, then a fresh local context hashes the 64-byte outer pad
 * followed by the 32-byte (256>>3) inner digest.
 */
public static final TMessageDigest256 finalizeMACSHA256(TMACSHA256Context Context) {
    TMessageDigest256 result = null;
    TMessageDigest256 M256 = new TMessageDigest256();
    TSHA256Context Ctx = new TSHA256Context();
    result = new TMessageDigest256();
    SBSHA2.finalizeSHA256(Context.Ctx).fpcDeepCopy(M256);
    SBSHA2.initializeSHA256(Ctx);
    // outer hash over the outer key pad and the inner digest
    SBSHA2.hashSHA256(Ctx, Context.oKey, 0, Context.oKey != null?Context.oKey.length:0);
    byte [] LTemp = SBUtils.digestToByteArray256(M256);
    SBSHA2.hashSHA256(Ctx, LTemp, 0, 256 >> 3);
    SBSHA2.finalizeSHA256(Ctx).fpcDeepCopy(result);
    return result;
}

/**
 * Message bytes go straight into the inner SHA-256 context, which initializeMACSHA256 must have
 * set up.
 */
public static final void hashMACSHA256(TMACSHA256Context Context, byte[] Chunk, int StartIndex, int Size) {
    SBSHA2.hashSHA256(Context.Ctx, Chunk, StartIndex, Size);
} // HashMACSHA256

/**
 * HMAC-SHA512 setup using a 128-byte block; keys over 128 bytes become their 64-byte digest,
 * zero-filled.
 */
public static final void initializeMACSHA512(TMACSHA512Context Context, byte[] Key) {
    TMessageDigest512 Res;
    byte[] NKey = new byte[128];
    byte[] iKey = new byte[0];
    Res = new TMessageDigest512();
    iKey = new byte[128];
    Context.Ctx.initialize();
    if ((Context.oKey != null ? Context.oKey.length:0) != 128) {
        Context.oKey = new byte[128];
    }
    SBUtils.zeroMemory(NKey, 0, 128);
    if ((Key != null?Key.length:0) <= 128) {
        SBUtils.sbMove(Key, 0, NKey, 0, Key != null ? Key.length:0);
    } else {
        SBSHA2.hashSHA512(Key, 0, Key != null ? Key.length:0).fpcDeepCopy(Res);
        byte[] LTemp = SBUtils.digestToByteArray512(Res);
        SBUtils.sbMove(LTemp, 0, NKey, 0, LTemp != null ? LTemp.length:0);
        SBUtils.releaseArray(new byte[][] {LTemp});
    } 
    for (int I = 0; I <= 127; I++){
        iKey[I] = (byte)((NKey[I] & 0xFF & 0xFF) ^ 0x36);
        Context.oKey[I] = (byte)((NKey[I] & 0xFF & 0xFF) ^ 0x5C);
    }
    SBSHA2.initializeSHA512(Context.Ctx);
    SBSHA2.hashSHA512(Context.Ctx, iKey, 0, iKey != null?iKey.length:0);
} // InitializeMACSHA512

/**
 * The outer hash covers the 128-byte outer pad and the 64-byte (512>>3) inner digest.
 */
public static final TMessageDigest512 finalizeMACSHA512(TMACSHA512Context Context) {
    TMessageDigest512 result = null;
    TMessageDigest512 M512 = new TMessageDigest512();
    TSHA512Context Ctx = new TSHA512Context();
    result = new TMessageDigest512();
    SBSHA2.finalizeSHA512(Context.Ctx).fpcDeepCopy(M512);
    SBSHA2.initializeSHA512(Ctx);
    SBSHA2.hashSHA512(Ctx, Context.oKey, 0, Context.oKey != null?Context.oKey.length:0);
    byte[] LTemp = SBUtils.digestToByteArray512(M512);
    SBSHA2.hashSHA512(Ctx, LTemp, 0, 512 >> 3);
    SBSHA2.finalizeSHA512(Ctx).fpcDeepCopy(result);
    return result;
} // FinalizeMACSHA512

/**
 * Message bytes go straight into the inner SHA-512 context.
 */
public static final void hashMACSHA512(TMACSHA512Context Context, byte[] Chunk, int StartIndex, int Size) {
    SBSHA2.hashSHA512(Context.Ctx, Chunk, StartIndex, Size);
} // HashMACSHA512

/**
 * HMAC-SHA224 setup that shares the SHA-256 context type and 64-byte block; a longer key becomes
 * its 28-byte digest, zero-filled.
 */
public static final void initializeMACSHA224(TMACSHA256Context Context, byte[] Key) {
    TMessageDigest224 Res;
    byte[] NKey = new byte[64];
    byte[] iKey = new byte[0];
    Res = new TMessageDigest224();
    iKey = new byte[64];
    Context.Ctx.initialize();
    if ((Context.oKey != null?Context.oKey.length:0) != 64) {
        Context.oKey = new byte[64];
    } // if
    SBUtils.zeroMemory(NKey, 0, 64);
    if ((Key != null?Key.length:0) <= 64) {
        SBUtils.sbMove(Key, 0, NKey, 0, Key != null ? Key.length:0);
    } else {
        SBSHA2.hashSHA224(Key, 0, Key != null ?Key.length:0).fpcDeepCopy(Res);
        byte[] LTemp = SBUtils.digestToByteArray224(Res);
        SBUtils.sbMove(LTemp, 0, NKey, 0, LTemp != null ? LTemp.length:0);
        SBUtils.releaseArray(new byte[][] {LTemp});
    } // else
    for (int I = 0; I <= 63; I++){
        iKey[I] = (byte)((NKey[I] & 0xFF & 0xFF ) ^ 0x36);
        Context.oKey[I] = (byte)((NKey[I] & 0xFF & 0xFF) ^ 0x5C);
    }
    SBSHA2.initializeSHA224(Context.Ctx);
    SBSHA2.hashSHA224(Context.Ctx, iKey, 0, iKey != null?iKey.length:0);
} // InitializeMACSHA224

/**
 * The outer hash covers the 64-byte outer pad and the 28-byte (224>>3) inner digest.
 */
public static final TMessageDigest224 finalizeMACSHA224(TMACSHA256Context Context) {
    TMessageDigest224 result = null;
    TMessageDigest224 M224 = new TMessageDigest224();
    TSHA256Context Ctx = new TSHA256Context();
    result = new TMessageDigest224();
    SBSHA2.finalizeSHA224(Context.Ctx).fpcDeepCopy(M224);
    SBSHA2.initializeSHA224(Ctx);
    byte[] LTemp;
    SBSHA2.hashSHA224(Ctx, Context.oKey, 0, Context.oKey != null?Context.oKey.length:0);
    LTemp = SBUtils.digestToByteArray224(M224);
    SBSHA2.hashSHA224(Ctx, LTemp, 0, 224 >> 3);
    SBSHA2.finalizeSHA224(Ctx).fpcDeepCopy(result);
    return result;
} // FinalizeMACSHA224

/**
 * Message bytes go straight into the inner SHA-224 context.
 */
public static final void hashMACSHA224(TMACSHA256Context Context, byte[] Chunk, int StartIndex, int Size) {
    SBSHA2.hashSHA224(Context.Ctx, Chunk, StartIndex, Size);
} // HashMACSHA224

/**
 * HMAC-SHA384 setup on the SHA-512 context type with a 128-byte block; a longer key becomes its
 * 48-byte digest, zero-filled.
 */
public static final void initializeMACSHA384(TMACSHA512Context Context, byte[] Key) {
    TMessageDigest384 Res;
    byte[] NKey = new byte[128];
    byte[] iKey = new byte[0];
    Res = new TMessageDigest384();
    iKey = new byte[128];
    Context.Ctx.initialize();
    if ((Context.oKey != null?Context.oKey.length:0) != 128) {
        Context.oKey = new byte[128];
    }
    SBUtils.zeroMemory(NKey, 0, 128);
    if ((Key != null?Key.length:0) <= 128) {
        SBUtils.sbMove(Key, 0, NKey, 0, Key != null ? Key.length:0);
    } else {
        SBSHA2.hashSHA384(Key, 0, Key != null?Key.length:0).fpcDeepCopy(Res);
        byte[] LTemp = SBUtils.digestToByteArray384(Res);
        SBUtils.sbMove(LTemp, 0, NKey, 0, LTemp != null ? LTemp.length:0);
        SBUtils.releaseArray(new byte[][] {LTemp});
    } // else
    for (int I = 0; I <= 127; I++) {
        iKey[I] = (byte)((NKey[I] & 0xFF & 0xFF) ^ 0x36);
        Context.oKey[I] = (byte)((NKey[I] & 0xFF & 0xFF) ^ 0x5C);
    }
    SBSHA2.initializeSHA384(Context.Ctx);
    SBSHA2.hashSHA384(Context.Ctx, iKey, 0, iKey != null?iKey.length : 0);
} // InitializeMACSHA384

/**
 * The outer hash covers the 128-byte outer pad and the 48-byte (384>>3) inner digest.
 */
public static final TMessageDigest384 finalizeMACSHA384(TMACSHA512Context Context) {
    TMessageDigest384 result = null;
    TMessageDigest384 M384 = new TMessageDigest384();
    TSHA512Context Ctx = new TSHA512Context();
    result = new TMessageDigest384();
    SBSHA2.finalizeSHA384(Context.Ctx).fpcDeepCopy(M384);
    SBSHA2.initializeSHA384(Ctx);
    SBSHA2.hashSHA384(Ctx, Context.oKey, 0, Context.oKey != null?Context.oKey.length:0);
    byte[] LTemp = SBUtils.digestToByteArray384(M384);
    SBSHA2.hashSHA384(Ctx, LTemp, 0, 384 >> 3);
    SBSHA2.finalizeSHA384(Ctx).fpcDeepCopy(result);
    return result;
} // FinalizeMACSHA384

/**
 * Message bytes go straight into the inner SHA-384 context.
 */
public static final void hashMACSHA384(TMACSHA512Context Context, byte[] Chunk, int StartIndex, int Size) {
    SBSHA2.hashSHA384(Context.Ctx, Chunk, StartIndex, Size);
} // HashMACSHA384

}
