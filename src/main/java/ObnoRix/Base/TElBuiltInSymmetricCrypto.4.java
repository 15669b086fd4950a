package ObnoRix.Base;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * Streaming state for CTR and CFB, so input can arrive in pieces of any length. FVector is the
 * counter or feedback register. FBytesLeft counts unused keystream bytes of the current block.
 * Every path that drives FBytesLeft to 0 resets it to FBlockSize, so between calls it stays in
 * 1..FBlockSize. FBlockSize means no partial block is pending, and a fresh stream must start
 * there.
 */
public class TElBuiltInSymmetricCrypto extends TObject {

    protected int FBytesLeft;
    protected byte[] FTail;
    protected byte[] FVector;
    protected int FBlockSize;
    protected boolean FCTRLittleEndian;

    /**
     * Encrypts Size bytes in counter mode with 16-byte blocks, writing into OutBuffer[0] from
     * OutIndex. The counter in FVector, the keystream in FTail and FBytesLeft carry over between
     * calls, so splitting input across calls gives the same output as one call.
     */
    protected void internalEncryptCTR16(byte[] Buffer, int InIndex, byte[][] OutBuffer, int OutIndex, int Size) throws EElSymmetricCryptoError {
        int Index;
        int Count;
        int blockIdx;
        int factBlockSize;
        int IV0, IV1, IV2, IV3;

        factBlockSize = (FVector != null ? FVector.length : 0);
        // Checked before any state is touched, so a null or wrong-length FVector raises the error
        // and leaves FTail and FBytesLeft as they were.
        if (factBlockSize != FBlockSize)
            throw new EElSymmetricCryptoError("Invalid key material");

        int[] tempUints0 = new int[1];
        int[] tempUints1 = new int[1];
        int[] tempUints2 = new int[1];
        int[] tempUints3 = new int[1];
        // Reading the counter before the tail stage is fine because that stage uses FTail, not
        // FVector.
        blockToUints16(FVector, tempUints0, tempUints1, tempUints2, tempUints3);
        IV0 = tempUints0[0];
        IV1 = tempUints1[0];
        IV2 = tempUints2[0];
        IV3 = tempUints3[0];
        // if there are some stale data left from the previous invocation, process it first
        {
            // The unused bytes of the pending keystream block start at FTail[FBlockSize -
            // FBytesLeft], e.g. offset 16 - 5 = 11 when 5 bytes remain.
            if (FBlockSize > FBytesLeft) {
                // Limited by Size, so a call shorter than the pending tail uses only part of it
                // and leaves the counter unchanged.
                Count = (int) SBUtils.min((long) FBytesLeft, (long) Size);
                {
                    blockIdx = Count - 1;
                    Index = 0;
                    if (blockIdx >= Index) {
                        Index--;
                        do {
                            Index++;
                            OutBuffer[0][OutIndex + Index] = (byte) (((FTail[FBlockSize - FBytesLeft + Index] & 0xFF) & 0xFF ^ (Buffer[InIndex + Index] & 0xFF) & 0xFF) & 0xFF);
                        } while (blockIdx > Index);
                    }
                }
                FBytesLeft = FBytesLeft - Count;
                OutIndex = OutIndex + Count;
                InIndex = InIndex + Count;
                Size = Size - Count;
                // Only a fully consumed tail advances the counter. Until then IV0..IV3 still hold
                // the counter of the block that produced FTail.
                if (FBytesLeft == 0) {
                    // this means that we handled the last block
                    // need to adjust the IV contents for the next invocation
                    if (FCTRLittleEndian && ((0x80000000 ^ IV0) < 0x7FFFFFFF))
                        IV0 = IV0 + 1;
                    else if (!FCTRLittleEndian && ((0x80000000 ^ IV3) < 0x7F000000))
                        IV3 += 0x1000000;
                    else {
                        {
                            // Single-element arrays carry the words into incrementCounter16, and
                            // the values are copied back afterwards.
                            int[] ref0 = {IV0};
                            int[] ref1 = {IV1};
                            int[] ref2 = {IV2};
                            int[] ref3 = {IV3};
                            incrementCounter16(ref0, ref1, ref2, ref3);
                            IV0 = ref0[0];
                            IV1 = ref1[0];
                            IV2 = ref2[0];
                            IV3 = ref3[0];
                        }
                    }
                    FBytesLeft = FBlockSize;
                }
            }
        }
        // handle the whole blocks
        {
            // Each iteration consumes exactly 16 bytes, so FBlockSize must be 16 for Count and the
            // index steps to agree.
            Count = Size / FBlockSize;
            {
                blockIdx = Count - 1;
                Index = 0;
                if (blockIdx >= Index) {
                    Index--;
                    do {
                        Index++;
                        // Encryption runs on a copy so that the counter itself is not replaced by
                        // keystream.
                        int block[] = new int[4];
                        block[0] = IV0;
                        block[1] = IV1;
                        block[2] = IV2;
                        block[3] = IV3;
                        {
                            int[] ref4 = {block[0]};
                            int[] ref5 = {block[1]};
                            int[] ref6 = {block[2]};
                            int[] ref7 = {block[3]};
                            encryptBlock16(ref4, ref5, ref6, ref7);
                            block[0] = ref4[0];
                            block[1] = ref5[0];
                            block[2] = ref6[0];
                            block[3] = ref7[0];
                        }
                        // Keystream is taken from each word low byte first, so block[0] covers
                        // output bytes 0..3 and block[3] covers bytes 12..15.
                        OutBuffer[0][OutIndex] = (byte) (((Buffer[InIndex] & 0xFF) & 0xFF ^ block[0]) & 0xFF);
                        OutBuffer[0][OutIndex + 1] = (byte) (((Buffer[InIndex + 1] & 0xFF) & 0xFF ^ (block[0] >>> 8)) & 0xFF);
                        OutBuffer[0][OutIndex + 2] = (byte) (((Buffer[InIndex + 2] & 0xFF) & 0xFF ^ (block[0] >>> 16)) & 0xFF);
                        OutBuffer[0][OutIndex + 3] = (byte) (((Buffer[InIndex + 3] & 0xFF) & 0xFF ^ (block[0] >>> 24)) & 0xFF);
                        OutBuffer[0][OutIndex + 4] = (byte) (((Buffer[InIndex + 4] & 0xFF) & 0xFF ^ block[1]) & 0xFF);
                        OutBuffer[0][OutIndex + 5] = (byte) (((Buffer[InIndex + 5] & 0xFF) & 0xFF ^ (block[1] >>> 8)) & 0xFF);
                        OutBuffer[0][OutIndex + 6] = (byte) (((Buffer[InIndex + 6] & 0xFF) & 0xFF ^ (block[1] >>> 16)) & 0xFF);
                        OutBuffer[0][OutIndex + 7] = (byte) (((Buffer[InIndex + 7] & 0xFF) & 0xFF ^ (block[1] >>> 24)) & 0xFF);
                        OutBuffer[0][OutIndex + 8] = (byte) (((Buffer[InIndex + 8] & 0xFF) & 0xFF ^ block[2]) & 0xFF);
                        OutBuffer[0][OutIndex + 9] = (byte) (((Buffer[InIndex + 9] & 0xFF) & 0xFF ^ (block[2] >>> 8)) & 0xFF);
                        OutBuffer[0][OutIndex + 10] = (byte) (((Buffer[InIndex + 10] & 0xFF) & 0xFF ^ (block[2] >>> 16)) & 0xFF);
                        OutBuffer[0][OutIndex + 11] = (byte) (((Buffer[InIndex + 11] & 0xFF) & 0xFF ^ (block[2] >>> 24)) & 0xFF);
                        OutBuffer[0][OutIndex + 12] = (byte) (((Buffer[InIndex + 12] & 0xFF) & 0xFF ^ block[3]) & 0xFF);
                        OutBuffer[0][OutIndex + 13] = (byte) (((Buffer[InIndex + 13] & 0xFF) & 0xFF ^ (block[3] >>> 8)) & 0xFF);
                        OutBuffer[0][OutIndex + 14] = (byte) (((Buffer[InIndex + 14] & 0xFF) & 0xFF ^ (block[3] >>> 16)) & 0xFF);
                        OutBuffer[0][OutIndex + 15] = (byte) (((Buffer[InIndex + 15] & 0xFF) & 0xFF ^ (block[3] >>> 24)) & 0xFF);
                        InIndex = InIndex + 16;
                        OutIndex = OutIndex + 16;
                        // XOR with 0x80000000 maps unsigned order onto Java's signed order. The
                        // first test therefore means IV0 != 0xFFFFFFFF, and the second means the
                        // top byte of IV3 is below 0xFF. For example, IV3 = 0xFE000000 becomes
                        // 0xFF000000, but IV3 = 0xFF000000 falls through. Whenever the single step
                        // would overflow its word or byte, incrementCounter16 takes over.
                        if (FCTRLittleEndian && ((0x80000000 ^ IV0) < 0x7FFFFFFF))
                            IV0 = IV0 + 1;
                        else if (!FCTRLittleEndian && ((0x80000000 ^ IV3) < 0x7F000000))
                            IV3 += 0x1000000;
                        else {
                            {
                                int[] ref8 = {IV0};
                                int[] ref9 = {IV1};
                                int[] ref10 = {IV2};
                                int[] ref11 = {IV3};
                                incrementCounter16(ref8, ref9, ref10, ref11);
                                IV0 = ref8[0];
                                IV1 = ref9[0];
                                IV2 = ref10[0];
                                IV3 = ref11[0];
                            }
                        }
                    } while (blockIdx > Index);
                }
            }
        }
        // handle the remaining incomplete data
        Size = Size - FBlockSize * Count;
        {
            if (Size > 0) {
                // generate the next key block
                int block[] = new int[4];
                block[0] = IV0;
                block[1] = IV1;
                block[2] = IV2;
                block[3] = IV3;
                {
                    int[] ref12 = {block[0]};
                    int[] ref13 = {block[1]};
                    int[] ref14 = {block[2]};
                    int[] ref15 = {block[3]};
                    encryptBlock16(ref12, ref13, ref14, ref15);
                    block[0] = ref12[0];
                    block[1] = ref13[0];
                    block[2] = ref14[0];
                    block[3] = ref15[0];
                }
                byte[][] FTail_handle = new byte[1][];
                system.fpc_initialize_array_dynarr(FTail_handle, 0);
                FTail_handle[0] = FTail;
                // FTail is sized to a whole block because the next call reads it up to index
                // FBlockSize - 1.
                SBUtils.setLength(FTail_handle, FBlockSize);
                FTail = FTail_handle[0];
                {
                    uIntsToBlock16(block[0], block[1], block[2], block[3], FTail);
                }
                {
                    blockIdx = Size - 1;
                    Index = 0;
                    if (blockIdx >= Index) {
                        Index--;
                        do {
                            Index++;
                            OutBuffer[0][OutIndex + Index] = (byte) (((FTail[Index] & 0xFF) & 0xFF ^ (Buffer[InIndex + Index] & 0xFF) & 0xFF) & 0xFF);
                        } while (blockIdx > Index);
                    }
                }
                // For example, with 16 - 5 = 11, eleven keystream bytes stay in FTail for the next
                // call.
                FBytesLeft = FBlockSize - Size;
                if (FBytesLeft == 0) {
                    // this means that we handled the last block
                    // need to adjust the IV contents for the next invocation
                    if (FCTRLittleEndian && ((0x80000000 ^ IV0) < 0x7FFFFFFF))
                        IV0 = IV0 + 1;
                    else if (!FCTRLittleEndian && ((0x80000000 ^ IV3) < 0x7F000000))
                        IV3 += 0x1000000;
                    else {
                        {
                            int[] ref16 = {IV0};
                            int[] ref17 = {IV1};
                            int[] ref18 = {IV2};
                            int[] ref19 = {IV3};
                            incrementCounter16(ref16, ref17, ref18, ref19);
                            IV0 = ref16[0];
                            IV1 = ref17[0];
                            IV2 = ref18[0];
                            IV3 = ref19[0];
                        }
                    }
                    FBytesLeft = FBlockSize;
                }
            }
        }
        // save the IV for later reuse
        {
            // While a partial block is pending, this saves the counter that produced FTail;
            // otherwise it saves the next unused counter.
            uIntsToBlock16(IV0, IV1, IV2, IV3, FVector);
        }
    }

    /**
     * CFB with 8-byte blocks and full-block feedback. While a block is partial, FVector is a
     * sliding window: the unused keystream bytes sit at the front and the ciphertext produced so
     * far sits at the back. When FBytesLeft returns to FBlockSize, FVector is exactly the last
     * ciphertext block. For example, after 3 bytes of an 8-byte block, FVector holds keystream
     * bytes 3..7 followed by ciphertext bytes 0..2.
     */
    protected void internalEncryptCFB88(byte[] Buffer, int InIndex, byte[][] OutBuffer, int OutIndex, int Size) throws EElSymmetricCryptoError {
        int factBlockSize;
        int Index;
        int Count;
        int blockIdx;
        int IV0, IV1;

        factBlockSize = (FVector != null ? FVector.length : 0);
        if (factBlockSize != FBlockSize)
            throw new EElSymmetricCryptoError("Invalid key material");

        // if there are some stale data left from the previous invocation, process it first
        {
            if (FBlockSize > FBytesLeft) {
                Count = (int) SBUtils.min((long) FBytesLeft, (long) Size);
                {
                    blockIdx = Count - 1;
                    Index = 0;
                    if (blockIdx >= Index) {
                        Index--;
                        do {
                            Index++;
                            // Thanks to the left shift, the unused keystream always starts at
                            // FVector[0], whatever FBytesLeft is.
                            OutBuffer[0][OutIndex + Index] = (byte) (((FVector[Index] & 0xFF) & 0xFF ^ (Buffer[InIndex + Index] & 0xFF) & 0xFF) & 0xFF);
                        } while (blockIdx > Index);
                    }
                }
                {
                    blockIdx = FBlockSize - Count - 1;
                    Index = 0;
                    if (blockIdx >= Index) {
                        Index--;
                        do {
                            Index++;
                            // Shift the window left by Count, dropping the keystream bytes just
                            // used.
                            FVector[Index] = (byte) ((FVector[Index + Count] & 0xFF) & 0xFF);
                        } while (blockIdx > Index);
                    }
                }
                {
                    blockIdx = FBlockSize - 1;
                    Index = FBlockSize - Count;
                    if (blockIdx >= Index) {
                        Index--;
                        do {
                            Index++;
                            // Append the Count ciphertext bytes just written. For example, with
                            // FBlockSize 8 and Count 3, FVector[5..7] is filled from
                            // OutBuffer[OutIndex..OutIndex+2]. They are read back from OutBuffer,
                            // so the output bytes must be written before this step.
                            FVector[Index] = (byte) ((OutBuffer[0][OutIndex + Index - FBlockSize + Count] & 0xFF) & 0xFF);
                        } while (blockIdx > Index);
                    }
                }
                FBytesLeft = FBytesLeft - Count;
                OutIndex = OutIndex + Count;
                InIndex = InIndex + Count;
                Size = Size - Count;
                if (FBytesLeft == 0) {
                    // this means that we handled the last block
                    FBytesLeft = FBlockSize;
                }
            }
        }
        // The register is loaded only after the tail stage, because that stage may just have
        // completed it in FVector. Loading earlier would feed a stale register into the first
        // whole block.
        int[] tempUInts8_0 = new int[1];
        int[] tempUInts8_1 = new int[1];
        blockToUInts8(FVector, tempUInts8_0, tempUInts8_1);
        IV0 = tempUInts8_0[0];
        IV1 = tempUInts8_1[0];
        // handle the whole blocks
        {
            // Each iteration consumes 8 bytes, so this assumes FBlockSize is 8.
            Count = Size / FBlockSize;
            {
                blockIdx = Count - 1;
                Index = 0;
                if (blockIdx >= Index) {
                    Index--;
                    do {
                        Index++;
                        {
                            int[] tempVal0 = {IV0};
                            int[] tempVal1 = {IV1};
                            encryptBlock8(tempVal0, tempVal1);
                            IV0 = tempVal0[0];
                            IV1 = tempVal1[0];
                        }
                        // E(register) XOR plaintext is the ciphertext, which stays in IV0/IV1 as
                        // the next register. Input is packed low byte first and written out the
                        // same way, so byte positions are preserved.
                        IV0 = IV0 ^ (((Buffer[InIndex + 1] & 0xFF) & 0xFF) << 8 | (Buffer[InIndex] & 0xFF) & 0xFF | ((Buffer[InIndex + 2] & 0xFF) & 0xFF) << 16 | ((Buffer[InIndex + 3] & 0xFF) & 0xFF) << 24);
                        IV1 = IV1 ^ (((Buffer[InIndex + 5] & 0xFF) & 0xFF) << 8 | (Buffer[InIndex + 4] & 0xFF) & 0xFF | ((Buffer[InIndex + 6] & 0xFF) & 0xFF) << 16 | ((Buffer[InIndex + 7] & 0xFF) & 0xFF) << 24);
                        OutBuffer[0][OutIndex] = (byte) (IV0 & 0xFF);
                        OutBuffer[0][OutIndex + 1] = (byte) (IV0 >>> 8 & 0xFF);
                        OutBuffer[0][OutIndex + 2] = (byte) (IV0 >>> 16 & 0xFF);
                        OutBuffer[0][OutIndex + 3] = (byte) (IV0 >>> 24 & 0xFF);
                        OutBuffer[0][OutIndex + 4] = (byte) (IV1 & 0xFF);
                        OutBuffer[0][OutIndex + 5] = (byte) (IV1 >>> 8 & 0xFF);
                        OutBuffer[0][OutIndex + 6] = (byte) (IV1 >>> 16 & 0xFF);
                        OutBuffer[0][OutIndex + 7] = (byte) (IV1 >>> 24 & 0xFF);
                        InIndex = InIndex + 8;
                        OutIndex = OutIndex + 8;
                    } while (blockIdx > Index);
                }
            }
        }
        // handle the remaining incomplete data
        Size = Size - FBlockSize * Count;
        {
            // With no remainder, the register already equals the last ciphertext block.
            if (Size <= 0) {
                // no incomplete data left, just save the IV
                {
                    uIntsToBlock8(IV0, IV1, FVector);
                }
            } else {
                // generate the next key block
                {
                    // Keystream for the partial block is stored in FVector so the next call can
                    // use the rest of it.
                    int[] tempVal2 = {IV0};
                    int[] tempVal3 = {IV1};
                    encryptBlock8(tempVal2, tempVal3);
                    IV0 = tempVal2[0];
                    IV1 = tempVal3[0];
                }
                {
                    uIntsToBlock8(IV0, IV1, FVector);
                }
                {
                    blockIdx = Size - 1;
                    Index = 0;
                    if (blockIdx >= Index) {
                        Index--;
                        do {
                            Index++;
                            OutBuffer[0][OutIndex + Index] = (byte) (((FVector[Index] & 0xFF) & 0xFF ^ (Buffer[InIndex + Index] & 0xFF) & 0xFF) & 0xFF);
                        } while (blockIdx > Index);
                    }
                }
                {
                    blockIdx = FBlockSize - Size - 1;
                    Index = 0;
                    if (blockIdx >= Index) {
                        Index--;
                        do {
                            Index++;
                            FVector[Index] = (byte) ((FVector[Index + Size] & 0xFF) & 0xFF);
                        } while (blockIdx > Index);
                    }
                }
                {
                    blockIdx = FBlockSize - 1;
                    Index = FBlockSize - Size;
                    if (blockIdx >= Index) {
                        Index--;
                        do {
                            Index++;
                            FVector[Index] = (byte) ((OutBuffer[0][OutIndex + Index + Size - FBlockSize] & 0xFF) & 0xFF);
                        } while (blockIdx > Index);
                    }
                }
                // FBytesLeft is FBlockSize whenever Size > 0 reaches here, so this leaves
                // FBlockSize - Size unused keystream bytes.
                FBytesLeft = FBytesLeft - Size;
                if (FBytesLeft == 0) {
                    // this means that we handled the last block
                    FBytesLeft = FBlockSize;
                }
            }
        }
    }

    /**
     * Same scheme as internalEncryptCFB88, with 16-byte blocks held in four words.
     */
    protected void internalEncryptCFB816(byte[] Buffer, int InIndex, byte[][] OutBuffer, int OutIndex, int Size) throws EElSymmetricCryptoError {
        int Index;
        int Count;
        int blockIdx;
        int factBlockSize;
        int IV0, IV1, IV2, IV3;

        factBlockSize = (FVector != null ? FVector.length : 0);
        if (factBlockSize != FBlockSize)
            throw new EElSymmetricCryptoError("Invalid key material");

        // if there are some stale data left from the previous invocation, process it first
        {
            if (FBlockSize > FBytesLeft) {
                Count = (int) SBUtils.min((long) FBytesLeft, (long) Size);
                {
                    blockIdx = Count - 1;
                    Index = 0;
                    if (blockIdx >= Index) {
                        Index--;
                        do {
                            Index++;
                            OutBuffer[0][OutIndex + Index] = (byte) (((FVector[Index] & 0xFF) & 0xFF ^ (Buffer[InIndex + Index] & 0xFF) & 0xFF) & 0xFF);
                        } while (blockIdx > Index);
                    }
                }
                {
                    blockIdx = FBlockSize - Count - 1;
                    Index = 0;
                    if (blockIdx >= Index) {
                        Index--;
                        do {
                            Index++;
                            FVector[Index] = (byte) ((FVector[Index + Count] & 0xFF) & 0xFF);
                        } while (blockIdx > Index);
                    }
                }
                {
                    blockIdx = FBlockSize - 1;
                    Index = FBlockSize - Count;
                    if (blockIdx >= Index) {
                        Index--;
                        do {
                            Index++;
                            // Same append as in the 8-byte variant: Index FBlockSize -
                            // Count..FBlockSize - 1 maps to OutBuffer[OutIndex..OutIndex+Count-1].
                            FVector[Index] = (byte) ((OutBuffer[0][OutIndex + Index + Count - FBlockSize] & 0xFF) & 0xFF);
                        } while (blockIdx > Index);
                    }
                }
                FBytesLeft = FBytesLeft - Count;
                OutIndex = OutIndex + Count;
                InIndex = InIndex + Count;
                Size = Size - Count;
                if (FBytesLeft == 0) {
                    // this means that we handled the last block
                    FBytesLeft = FBlockSize;
                }
            }
        }
        int[] tempUints0 = new int[1];
        int[] tempUints1 = new int[1];
        int[] tempUints2 = new int[1];
        int[] tempUints3 = new int[1];
        // Loaded after the tail stage for the same reason as in the 8-byte variant.
        blockToUints16(FVector, tempUints0, tempUints1, tempUints2, tempUints3);
        IV0 = tempUints0[0];
        IV1 = tempUints1[0];
        IV2 = tempUints2[0];
        IV3 = tempUints3[0];
        // handle the whole blocks
        {
            // Each iteration consumes 16 bytes, so this assumes FBlockSize is 16.
            Count = Size / FBlockSize;
            {
                blockIdx = Count - 1;
                Index = 0;
                if (blockIdx >= Index) {
                    Index--;
                    do {
                        Index++;
                        {
                            int[] ref20 = {IV0};
                            int[] ref21 = {IV1};
                            int[] ref22 = {IV2};
                            int[] ref23 = {IV3};
                            encryptBlock16(ref20, ref21, ref22, ref23);
                            IV0 = ref20[0];
                            IV1 = ref21[0];
                            IV2 = ref22[0];
                            IV3 = ref23[0];
                        }
                        IV0 = IV0 ^ (((Buffer[InIndex + 1] & 0xFF) & 0xFF) << 8 | (Buffer[InIndex] & 0xFF) & 0xFF | ((Buffer[InIndex + 2] & 0xFF) & 0xFF) << 16 | ((Buffer[InIndex + 3] & 0xFF) & 0xFF) << 24);
                        IV1 = IV1 ^ (((Buffer[InIndex + 5] & 0xFF) & 0xFF) << 8 | (Buffer[InIndex + 4] & 0xFF) & 0xFF | ((Buffer[InIndex + 6] & 0xFF) & 0xFF) << 16 | ((Buffer[InIndex + 7] & 0xFF) & 0xFF) << 24);
                        IV2 = IV2 ^ (((Buffer[InIndex + 9] & 0xFF) & 0xFF) << 8 | (Buffer[InIndex + 8] & 0xFF) & 0xFF | ((Buffer[InIndex + 10] & 0xFF) & 0xFF) << 16 | ((Buffer[InIndex + 11] & 0xFF) & 0xFF) << 24);
                        IV3 = IV3 ^ (((Buffer[InIndex + 13] & 0xFF) & 0xFF) << 8 | (Buffer[InIndex + 12] & 0xFF) & 0xFF | ((Buffer[InIndex + 14] & 0xFF) & 0xFF) << 16 | ((Buffer[InIndex + 15] & 0xFF) & 0xFF) << 24);
                        OutBuffer[0][OutIndex] = (byte) (IV0 & 0xFF);
                        OutBuffer[0][OutIndex + 1] = (byte) (IV0 >>> 8 & 0xFF);
                        OutBuffer[0][OutIndex + 2] = (byte) (IV0 >>> 16 & 0xFF);
                        OutBuffer[0][OutIndex + 3] = (byte) (IV0 >>> 24 & 0xFF);
                        OutBuffer[0][OutIndex + 4] = (byte) (IV1 & 0xFF);
                        OutBuffer[0][OutIndex + 5] = (byte) (IV1 >>> 8 & 0xFF);
                        OutBuffer[0][OutIndex + 6] = (byte) (IV1 >>> 16 & 0xFF);
                        OutBuffer[0][OutIndex + 7] = (byte) (IV1 >>> 24 & 0xFF);
                        OutBuffer[0][OutIndex + 8] = (byte) (IV2 & 0xFF);
                        OutBuffer[0][OutIndex + 9] = (byte) (IV2 >>> 8 & 0xFF);
                        OutBuffer[0][OutIndex + 10] = (byte) (IV2 >>> 16 & 0xFF);
                        OutBuffer[0][OutIndex + 11] = (byte) (IV2 >>> 24 & 0xFF);
                        OutBuffer[0][OutIndex + 12] = (byte) (IV3 & 0xFF);
                        OutBuffer[0][OutIndex + 13] = (byte) (IV3 >>> 8 & 0xFF);
                        OutBuffer[0][OutIndex + 14] = (byte) (IV3 >>> 16 & 0xFF);
                        OutBuffer[0][OutIndex + 15] = (byte) (IV3 >>> 24 & 0xFF);
                        InIndex = InIndex + 16;
                        OutIndex = OutIndex + 16;
                    } while (blockIdx > Index);
                }
            }
        }
        // handle the remaining incomplete data
        Size = Size - FBlockSize * Count;
        {
            if (Size <= 0) {
                // no incomplete data left, just save the IV
                {
                    uIntsToBlock16(IV0, IV1, IV2, IV3, FVector);
                }
            } else {
                // generate the next key block
                {
                    int[] ref24 = {IV0};
                    int[] ref25 = {IV1};
                    int[] ref26 = {IV2};
                    int[] ref27 = {IV3};
                    encryptBlock16(ref24, ref25, ref26, ref27);
                    IV0 = ref24[0];
                    IV1 = ref25[0];
                    IV2 = ref26[0];
                    IV3 = ref27[0];
                }
                {
                    uIntsToBlock16(IV0, IV1, IV2, IV3, FVector);
                }
                {
                    blockIdx = Size - 1;
                    Index = 0;
                    if (blockIdx >= Index) {
                        Index--;
                        do {
                            Index++;
                            OutBuffer[0][OutIndex + Index] = (byte) (((FVector[Index] & 0xFF) & 0xFF ^ (Buffer[InIndex + Index] & 0xFF) & 0xFF) & 0xFF);
                        } while (blockIdx > Index);
                    }
                }
                {
                    blockIdx = FBlockSize - Size - 1;
                    Index = 0;
                    if (blockIdx >= Index) {
                        Index--;
                        do {
                            Index++;
                            FVector[Index] = (byte) ((FVector[Index + Size] & 0xFF) & 0xFF);
                        } while (blockIdx > Index);
                    }
                }
                {
                    blockIdx = FBlockSize - 1;
                    Index = FBlockSize - Size;
                    if (blockIdx >= Index) {
                        Index--;
                        do {
                            Index++;
                            // For example, with Size 5 and FBlockSize 16, FVector[11..15] is
                            // filled from OutBuffer[OutIndex..OutIndex+4].
                            FVector[Index] = (byte) ((OutBuffer[0][OutIndex + Index + Size - FBlockSize] & 0xFF) & 0xFF);
                        } while (blockIdx > Index);
                    }
                }
                FBytesLeft = FBytesLeft - Size;
                if (FBytesLeft == 0) {
                    // this means that we handled the last block
                    FBytesLeft = FBlockSize;
                }
            }
        }
    }

}
