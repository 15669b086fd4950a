package ObnoRix.Base;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

// This file shows part 3 of 11 of the class TElBuiltInSymmetricCrypto. This part holds the
// internal encryption routines for the ECB, CBC and CTR modes, over 8-byte and 16-byte blocks.
// Members used here but declared in other parts:
//   protected final void incrementCounter8(int[] C0, int[] C1)
//   protected final void blockToUInts8(byte[] Buf, int[] B0, int[] B1)
//   protected final void blockToUints16(byte[] Buf, int[] B0, int[] B1, int[] B2, int[] B3)
//   protected final void uIntsToBlock8(int B0, int B1, byte[] Buf)
//   protected final void uIntsToBlock16(int B0, int B1, int B2, int B3, byte[] Buf)
//   protected void encryptBlock8(int[] B0, int[] B1)
//   protected void encryptBlock16(int[] B0, int[] B1, int[] B2, int[] B3)
public class TElBuiltInSymmetricCrypto extends TObject {
    /**
     * Count of keystream bytes in FTail not yet used by CTR; it equals FBlockSize when nothing is
     * pending, and is never left at 0.
     */
    protected int FBytesLeft;
    /**
     * Keystream of the last CTR block that was only partly used; resized to FBlockSize before it
     * is filled.
     */
    protected byte[] FTail;
    /**
     * CBC chaining value or CTR counter; the encrypt routines write the updated value back here so
     * the next call continues the stream.
     */
    protected byte[] FVector;
    protected int FBlockSize;
    protected boolean FCTRLittleEndian;

    /**
     * Encrypts Size / FBlockSize whole blocks; trailing bytes are left unprocessed and
     * OutBuffer[0] is left untouched for them. The stride is fixed at 16, so FBlockSize must be
     * 16.
     */
    protected void internalEncryptECB16(byte[] Buffer, int InIndex, byte[][] OutBuffer, int OutIndex, int Size) {
        int Count = Size / FBlockSize;
        for (int Index = 0; Index <= Count - 1; Index++) {
            // Each group of four bytes is read as a little-endian word: bytes 01 02 03 04 give
            // 0x04030201. The output is written back in the same order.
            int B0 = ((Buffer[InIndex + 1] & 0xff & 0xff) << 8 | Buffer[InIndex] & 0xff & 0xff | (Buffer[InIndex + 2] & 0xff & 0xff) << 16 | (Buffer[InIndex + 3] & 0xff & 0xff) << 24);
            int B1 = ((Buffer[InIndex + 5] & 0xff & 0xff) << 8 | Buffer[InIndex + 4] & 0xff & 0xff | (Buffer[InIndex + 6] & 0xff & 0xff) << 16 | (Buffer[InIndex + 7] & 0xff & 0xff) << 24);
            int B2 = ((Buffer[InIndex + 9] & 0xff & 0xff) << 8 | Buffer[InIndex + 8] & 0xff & 0xff | (Buffer[InIndex + 10] & 0xff & 0xff) << 16 | (Buffer[InIndex + 11] & 0xff & 0xff) << 24);
            int B3 = ((Buffer[InIndex + 13] & 0xff & 0xff) << 8 | Buffer[InIndex + 12] & 0xff & 0xff | (Buffer[InIndex + 14] & 0xff & 0xff) << 16 | (Buffer[InIndex + 15] & 0xff & 0xff) << 24);
            InIndex += 16;
            int[] cell0 = {B0};
            int[] cell1 = {B1};
            int[] cell2 = {B2};
            int[] cell3 = {B3};
            encryptBlock16(cell0, cell1, cell2, cell3);
            B0 = cell0[0];
            B1 = cell1[0];
            B2 = cell2[0];
            B3 = cell3[0];
            OutBuffer[0][OutIndex] = (byte) (B0 & 0xff);
            OutBuffer[0][OutIndex + 1] = (byte) (B0 >>> 8 & 0xff);
            OutBuffer[0][OutIndex + 2] = (byte) (B0 >>> 16 & 0xff);
            OutBuffer[0][OutIndex + 3] = (byte) (B0 >>> 24 & 0xff);
            OutBuffer[0][OutIndex + 4] = (byte) (B1 & 0xff);
            OutBuffer[0][OutIndex + 5] = (byte) (B1 >>> 8 & 0xff);
            OutBuffer[0][OutIndex + 6] = (byte) (B1 >>> 16 & 0xff);
            OutBuffer[0][OutIndex + 7] = (byte) (B1 >>> 24 & 0xff);
            OutBuffer[0][OutIndex + 8] = (byte) (B2 & 0xff);
            OutBuffer[0][OutIndex + 9] = (byte) (B2 >>> 8 & 0xff);
            OutBuffer[0][OutIndex + 10] = (byte) (B2 >>> 16 & 0xff);
            OutBuffer[0][OutIndex + 11] = (byte) (B2 >>> 24 & 0xff);
            OutBuffer[0][OutIndex + 12] = (byte) (B3 & 0xff);
            OutBuffer[0][OutIndex + 13] = (byte) (B3 >>> 8 & 0xff);
            OutBuffer[0][OutIndex + 14] = (byte) (B3 >>> 16 & 0xff);
            OutBuffer[0][OutIndex + 15] = (byte) (B3 >>> 24 & 0xff);
            OutIndex += 16;
        }
    }

    /**
     * The stride is fixed at 8, so FBlockSize must be 8. Bytes beyond the last whole block are
     * ignored.
     */
    protected void internalEncryptCBC8(byte[] Buffer, int InIndex, byte[][] OutBuffer, int OutIndex, int Size) throws EElSymmetricCryptoError {
        int IV0 = 0;
        int IV1 = 0;
        int[] B0 = new int[1];
        int[] B1 = new int[1];
        // FVector must hold exactly one block; a null vector counts as length 0 and is rejected
        // too.
        if (((FVector) != null ? FVector.length : 0) != FBlockSize)
            throw new EElSymmetricCryptoError("Invalid key material");
        int Count = Size / FBlockSize;
        byte[] vector = FVector;
        int[] cell4 = B0;
        int[] cell5 = B1;
        blockToUInts8(vector, cell4, cell5);
        B0 = cell4;
        B1 = cell5;
        IV0 = B0[0];
        IV1 = B1[0];
        for (int Index = 0; Index <= Count - 1; Index++) {
            // The plaintext is XORed into the previous ciphertext (the IV for the first block).
            // The encrypted result is both the output and the next chaining value.
            IV0 = (IV0 ^ ((Buffer[InIndex + 1] & 0xff & 0xff) << 8 |
                    Buffer[InIndex] & 0xff & 0xff | (Buffer[InIndex + 2] & 0xff & 0xff) << 16 |
                    (Buffer[InIndex + 3] & 0xff & 0xff) << 24));
            IV1 = (IV1 ^ ((Buffer[InIndex + 5] & 0xff & 0xff) << 8 |
                    Buffer[InIndex + 4] & 0xff & 0xff | (Buffer[InIndex + 6] & 0xff & 0xff) << 16 |
                    (Buffer[InIndex + 7] & 0xff & 0xff) << 24));
            InIndex += 8;
            int[] cell0 = {IV0};
            int[] cell1 = {IV1};
            encryptBlock8(cell0, cell1);
            IV0 = cell0[0];
            IV1 = cell1[0];
            OutBuffer[0][OutIndex] = (byte) (IV0 & 0xff & 0xff);
            OutBuffer[0][OutIndex + 1] = (byte) (IV0 >>> 8 & 0xff);
            OutBuffer[0][OutIndex + 2] = (byte) (IV0 >>> 16 & 0xff);
            OutBuffer[0][OutIndex + 3] = (byte) (IV0 >>> 24 & 0xff);
            OutBuffer[0][OutIndex + 4] = (byte) (IV1 & 0xff);
            OutBuffer[0][OutIndex + 5] = (byte) (IV1 >>> 8 & 0xff);
            OutBuffer[0][OutIndex + 6] = (byte) (IV1 >>> 16 & 0xff);
            OutBuffer[0][OutIndex + 7] = (byte) (IV1 >>> 24 & 0xff);
            OutIndex += 8;
        }
        // Saving the last ciphertext block lets a later call continue the same CBC chain.
        uIntsToBlock8(IV0, IV1, FVector);
    }

    /**
     * Same as internalEncryptCBC8, over 16-byte blocks, so FBlockSize must be 16.
     */
    protected void internalEncryptCBC16(byte[] Buffer, int InIndex, byte[][] OutBuffer, int OutIndex, int Size) throws EElSymmetricCryptoError {
        int IV0 = 0;
        int IV1 = 0;
        int IV2 = 0;
        int IV3 = 0;
        int[] B0 = new int[1];
        int[] B1 = new int[1];
        int[] B2 = new int[1];
        int[] B3 = new int[1];
        if (((FVector) != null ? FVector.length : 0) != FBlockSize)
            throw new EElSymmetricCryptoError("Invalid key material");
        int Count = Size / FBlockSize;
        byte[] vector = FVector;
        int[] cell2 = B0;
        int[] cell3 = B1;
        int[] cell4 = B2;
        int[] cell5 = B3;
        blockToUints16(vector, cell2, cell3, cell4, cell5);
        B0 = cell2;
        B1 = cell3;
        B2 = cell4;
        B3 = cell5;
        IV0 = B0[0];
        IV1 = B1[0];
        IV2 = B2[0];
        IV3 = B3[0];
        for (int Index = 0; Index <= Count - 1; Index++) {
            IV0 = (IV0 ^ ((Buffer[InIndex + 1] & 0xff & 0xff) << 8 |
                Buffer[InIndex] & 0xff & 0xff | (Buffer[InIndex + 2] & 0xff & 0xff) << 16 |
                (Buffer[InIndex + 3] & 0xff & 0xff) << 24));
            IV1 = (IV1 ^ ((Buffer[InIndex + 5] & 0xff & 0xff) << 8 |
                Buffer[InIndex + 4] & 0xff & 0xff | (Buffer[InIndex + 6] & 0xff & 0xff) << 16 |
                (Buffer[InIndex + 7] & 0xff & 0xff) << 24));
            IV2 = (IV2 ^ ((Buffer[InIndex + 9] & 0xff & 0xff) << 8 |
                Buffer[InIndex + 8] & 0xff & 0xff | (Buffer[InIndex + 10] & 0xff & 0xff) << 16 |
                (Buffer[InIndex + 11] & 0xff & 0xff) << 24));
            IV3 = (IV3 ^ ((Buffer[InIndex + 13] & 0xff & 0xff) << 8 |
                Buffer[InIndex + 12] & 0xff & 0xff | (Buffer[InIndex + 14] & 0xff & 0xff) << 16 |
                (Buffer[InIndex + 15] & 0xff & 0xff) << 24));
            InIndex += 16;
            int[] cell1 = {IV0};
            int[] cell6 = {IV1};
            int[] cell7 = {IV2};
            int[] cell8 = {IV3};
            encryptBlock16(cell1, cell6, cell7, cell8);
            IV0 = cell1[0];
            IV1 = cell6[0];
            IV2 = cell7[0];
            IV3 = cell8[0];
            OutBuffer[0][OutIndex] = (byte) (IV0 & 0xff);
            OutBuffer[0][OutIndex + 1] = (byte) (IV0 >>> 8 & 0xff);
            OutBuffer[0][OutIndex + 2] = (byte) (IV0 >>> 16 & 0xff);
            OutBuffer[0][OutIndex + 3] = (byte) (IV0 >>> 24 & 0xff);
            OutBuffer[0][OutIndex + 4] = (byte) (IV1 & 0xff);
            OutBuffer[0][OutIndex + 5] = (byte) (IV1 >>> 8 & 0xff);
            OutBuffer[0][OutIndex + 6] = (byte) (IV1 >>> 16 & 0xff);
            OutBuffer[0][OutIndex + 7] = (byte) (IV1 >>> 24 & 0xff);
            OutBuffer[0][OutIndex + 8] = (byte) (IV2 & 0xff);
            OutBuffer[0][OutIndex + 9] = (byte) (IV2 >>> 8 & 0xff);
            OutBuffer[0][OutIndex + 10] = (byte) (IV2 >>> 16 & 0xff);
            OutBuffer[0][OutIndex + 11] = (byte) (IV2 >>> 24 & 0xff);
            OutBuffer[0][OutIndex + 12] = (byte) (IV3 & 0xff);
            OutBuffer[0][OutIndex + 13] = (byte) (IV3 >>> 8 & 0xff);
            OutBuffer[0][OutIndex + 14] = (byte) (IV3 >>> 16 & 0xff);
            OutBuffer[0][OutIndex + 15] = (byte) (IV3 >>> 24 & 0xff);
            OutIndex += 16;
        }
        uIntsToBlock16(IV0, IV1, IV2, IV3, FVector);
    }

    /**
     * Stream mode: any Size is accepted, and the keystream bytes a call leaves unused are carried
     * over to the next call through FTail and FBytesLeft.
     */
    protected void internalEncryptCTR8(byte[] Buffer, int InIndex, byte[][] OutBuffer, int OutIndex, int Size) throws EElSymmetricCryptoError {
        int B0 = 0;
        int B1 = 0;
        int IV0 = 0;
        int IV1 = 0;
        int[] B0A = new int[1];
        int[] B1A = new int[1];
        if (((FVector) != null ? FVector.length : 0) != FBlockSize)
            throw new EElSymmetricCryptoError("Invalid key material");
        byte[] vector1 = FVector;
        int[] cell2_0 = B0A;
        int[] cell2_1 = B1A;
        blockToUInts8(vector1, cell2_0, cell2_1);
        B0A = cell2_0;
        B1A = cell2_1;
        IV0 = B0A[0];
        IV1 = B1A[0];
        // use up the keystream bytes left over in FTail from the last call
        if (FBlockSize > FBytesLeft) {
            // Only as many bytes as the input holds are taken. With FBlockSize 8 and FBytesLeft 3,
            // the first unused byte is FTail[5].
            int Count = (int) SBUtils.min((long) FBytesLeft, (long) Size);
            for (int Index = 0; Index <= Count - 1; Index++)
                OutBuffer[0][OutIndex + Index] = (byte) ((FTail[FBlockSize - FBytesLeft + Index] & 0xff & 0xff ^
                        (Buffer[InIndex + Index] & 0xff & 0xff)) & 0xff);
            FBytesLeft = FBytesLeft - Count;
            OutIndex += Count;
            InIndex += Count;
            Size -= Count;
            // FVector still holds the counter of the block whose keystream sat in FTail, so the
            // counter is advanced only once that keystream is used up.
            if (FBytesLeft == 0) {
                // XOR with 0x80000000 turns the signed compare into an unsigned one, so the
                // little-endian fast path IV0++ is taken only when IV0 is not 0xFFFFFFFF and
                // cannot carry.
                if (!FCTRLittleEndian || (IV0 ^ 0x80000000) >= 0x7fffffff) {
                    // Big-endian: the last counter byte is the top byte of IV1. Adding 0x1000000
                    // bumps it (0x05000000 becomes 0x06000000) as long as that byte is below 0xFF.
                    // Otherwise incrementCounter8 handles the carry.
                    if (!FCTRLittleEndian && (IV1 ^ 0x80000000) < 0x7f000000) {
                        IV1 += 0x1000000;
                    } else {
                        int[] cell0 = {IV0};
                        int[] cell1 = {IV1};
                        incrementCounter8(cell0, cell1);
                        IV0 = cell0[0];
                        IV1 = cell1[0];
                    }
                } else {
                    IV0++;
                }
                FBytesLeft = FBlockSize;
            }
        }
        // If the leftover keystream covered the whole input, Size is 0 here and only the counter
        // is written back.
        int Count = Size / FBlockSize;
        for (int Index = 0; Index <= Count - 1; Index++) {
            B0 = IV0;
            B1 = IV1;
            int[] cell0 = {B0};
            int[] cell1 = {B1};
            encryptBlock8(cell0, cell1);
            B0 = cell0[0];
            B1 = cell1[0];
            // XOR the encrypted counter with the input block
            OutBuffer[0][OutIndex] = (byte) (((Buffer[InIndex] & 0xff & 0xff ^ B0)) & 0xff);
            OutBuffer[0][OutIndex + 1] = (byte) (((Buffer[InIndex + 1] & 0xff & 0xff ^ B0 >>> 8)) & 0xff);
            OutBuffer[0][OutIndex + 2] = (byte) (((Buffer[InIndex + 2] & 0xff & 0xff ^ B0 >>> 16)) & 0xff);
            OutBuffer[0][OutIndex + 3] = (byte) (((Buffer[InIndex + 3] & 0xff & 0xff ^ B0 >>> 24)) & 0xff);
            OutBuffer[0][OutIndex + 4] = (byte) (((Buffer[InIndex + 4] & 0xff & 0xff ^ B1)) & 0xff);
            OutBuffer[0][OutIndex + 5] = (byte) (((Buffer[InIndex + 5] & 0xff & 0xff ^ B1 >>> 8)) & 0xff);
            OutBuffer[0][OutIndex + 6] = (byte) (((Buffer[InIndex + 6] & 0xff & 0xff ^ B1 >>> 16)) & 0xff);
            OutBuffer[0][OutIndex + 7] = (byte) (((Buffer[InIndex + 7] & 0xff & 0xff ^ B1 >>> 24)) & 0xff);
            InIndex += 8;
            OutIndex += 8;
            // increment the counter
            if (!FCTRLittleEndian || (IV0 ^ 0x80000000) >= 0x7fffffff) {
                if (!FCTRLittleEndian && (IV1 ^ 0x80000000) < 0x7f000000)
                    IV1 += 0x1000000;
                else {
                    int[] cell2 = {IV0};
                    int[] cell3 = {IV1};
                    incrementCounter8(cell2, cell3);
                    IV0 = cell2[0];
                    IV1 = cell3[0];
                }
            } else
                IV0++;
        }
        // What remains is less than one block.
        Size -= FBlockSize * Count;
        // encrypt a trailing partial block and keep the rest of its keystream in FTail
        if (Size > 0) {
            B0 = IV0;
            B1 = IV1;
            int[] cell0 = {B0};
            int[] cell1 = {B1};
            encryptBlock8(cell0, cell1);
            B0 = cell0[0];
            B1 = cell1[0];
            {
                byte[][] FTailArr = new byte[1][];
                system.fpc_initialize_array_dynarr(FTailArr, 0);
                FTailArr[0] = FTail;
                SBUtils.setLength(FTailArr, FBlockSize);
                FTail = FTailArr[0];
            }
            uIntsToBlock8(B0, B1, FTail);
            for (int Index = 0; Index <= Size - 1; Index++)
                OutBuffer[0][OutIndex + Index] = (byte) ((FTail[Index] & 0xff & 0xff ^ (Buffer[InIndex + Index] & 0xff & 0xff)) & 0xff);
            FBytesLeft = FBlockSize - Size;
            if (FBytesLeft == 0) {
                if (!FCTRLittleEndian || (IV0 ^ 0x80000000) >= 0x7fffffff) {
                    if (!FCTRLittleEndian && (IV1 ^ 0x80000000) < 0x7f000000)
                        IV1 += 0x1000000;
                    else {
                        int[] cell2 = {IV0};
                        int[] cell3 = {IV1};
                        incrementCounter8(cell2, cell3);
                        IV0 = cell2[0];
                        IV1 = cell3[0];
                    }
                } else
                    IV0++;
                FBytesLeft = FBlockSize;
            }
        }
        // Storing the counter lets the next call continue the keystream without reuse.
        uIntsToBlock8(IV0, IV1, FVector);
    }

}
