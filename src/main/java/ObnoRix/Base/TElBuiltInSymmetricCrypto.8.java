package ObnoRix.Base;
import org.freepascal.rtl.TObject;

/**
 * Shared CBC and CFB decryption over FVector, the chaining value kept between calls. FBytesLeft
 * tracks a partly used CFB keystream block.
 */
public class TElBuiltInSymmetricCrypto extends TObject {
    protected int FBytesLeft;
    protected byte[] FVector;
    protected int FBlockSize;

    /**
     * CBC decryption of 8-byte blocks: plaintext = decrypt(ciphertext) XOR previous ciphertext.
     * OutBuffer[0] is the target array and is written in place, so it must have room for every
     * whole block from OutIndex on.
     */
    protected void internalDecryptCBC8(byte[] Buffer, int InIndex, byte[][] OutBuffer, int OutIndex, int Size) throws EElSymmetricCryptoError {
        int B0;
        int B1;
        int C0;
        int C1;
        int Index;
        int Count;
        int IV0;
        int IV1;
        // FVector must hold exactly one block, or the chain value cannot be read.
        if (((FVector != null) ? FVector.length : 0) != FBlockSize) {
            throw new EElSymmetricCryptoError("Invalid key material");
        }
        // Only whole blocks are decrypted. With Size 20 and FBlockSize 8, Count is 2 and the last
        // 4 bytes are neither read nor written.
        Count = Size / FBlockSize;
        int[] uInts8_B0 = new int[1];
        int[] uInts8_B1 = new int[1];
        blockToUInts8(FVector, uInts8_B0, uInts8_B1);
        IV0 = uInts8_B0[0];
        IV1 = uInts8_B1[0];
        for (Index = 0; Index <= Count-1; Index++) {
            // Each 4-byte group is read little-endian. Bytes 01 02 03 04 give 0x04030201.
            B0 = ((Buffer[InIndex + 1] & 0xFF & 0xFF) << 8) | (Buffer[InIndex] & 0xFF & 0xFF) | ((Buffer[InIndex + 2] & 0xFF & 0xFF) << 16) | ((Buffer[InIndex + 3] & 0xFF & 0xFF) << 24);
            B1 = ((Buffer[InIndex + 5] & 0xFF & 0xFF) << 8) | (Buffer[InIndex + 4] & 0xFF & 0xFF) | ((Buffer[InIndex + 6] & 0xFF & 0xFF) << 16) | ((Buffer[InIndex + 7] & 0xFF & 0xFF) << 24);
            // Keep the ciphertext words before decryptBlock8 replaces B0 and B1. They become the
            // XOR value for the next block.
            C0 = B0;
            C1 = B1;
            int[] int_B0 = new int[1];
            int_B0[0] = B0;
            int[] int_B1 = new int[1];
            int_B1[0] = B1;
            decryptBlock8(int_B0, int_B1);
            B0 = int_B0[0];
            B1 = int_B1[0];
            B0 = B0 ^ IV0;
            B1 = B1 ^ IV1;
            IV0 = C0;
            IV1 = C1;
            OutBuffer[0][OutIndex] = (byte) (B0 & 255);
            OutBuffer[0][OutIndex + 1] = (byte) ((B0 >>> 8) & 255);
            OutBuffer[0][OutIndex + 2] = (byte) ((B0 >>> 16) & 255);
            OutBuffer[0][OutIndex + 3] = (byte) ((B0 >>> 24) & 255);
            OutBuffer[0][OutIndex + 4] = (byte) (B1 & 255);
            OutBuffer[0][OutIndex + 5] = (byte) ((B1 >>> 8) & 255);
            OutBuffer[0][OutIndex + 6] = (byte) ((B1 >>> 16) & 255);
            OutBuffer[0][OutIndex + 7] = (byte) ((B1 >>> 24) & 255);
            // The step is fixed at 8, so this path expects FBlockSize to be 8.
            OutIndex = OutIndex + 8;
            InIndex = InIndex + 8;
        }
        // Store the last ciphertext block so the next call continues the same chain. With Count 0
        // the old value is written back.
        uIntsToBlock8(IV0, IV1, FVector);
    }

    /**
     * Same CBC scheme as internalDecryptCBC8, for 16-byte blocks held as four words.
     */
    protected void internalDecryptCBC16(byte[] Buffer, int InIndex, byte[][] OutBuffer, int OutIndex, int Size) throws EElSymmetricCryptoError {
        int B0;
        int B1;
        int B2;
        int B3;
        int Index;
        int Count;
        int C0;
        int C1;
        int C2;
        int C3;
        int IV0;
        int IV1;
        int IV2;
        int IV3;
        if (((FVector != null) ? FVector.length : 0) != FBlockSize) {
            throw new EElSymmetricCryptoError("Invalid key material");
        }
        Count = Size / FBlockSize;
        int[] uInts16_B0 = new int[1];
        int[] uInts16_B1 = new int[1];
        int[] uInts16_B2 = new int[1];
        int[] uInts16_B3 = new int[1];
        blockToUints16(FVector, uInts16_B0, uInts16_B1, uInts16_B2, uInts16_B3);
        IV0 = uInts16_B0[0];
        IV1 = uInts16_B1[0];
        IV2 = uInts16_B2[0];
        IV3 = uInts16_B3[0];
        for (Index = 0; Index <= Count-1; Index++) {
            B0 = ((Buffer[InIndex + 1] & 0xFF & 0xFF) << 8) | (Buffer[InIndex] & 0xFF & 0xFF) | ((Buffer[InIndex + 2] & 0xFF & 0xFF) << 16) | ((Buffer[InIndex + 3] & 0xFF & 0xFF) << 24);
            B1 = ((Buffer[InIndex + 5] & 0xFF & 0xFF) << 8) | (Buffer[InIndex + 4] & 0xFF & 0xFF) | ((Buffer[InIndex + 6] & 0xFF & 0xFF) << 16) | ((Buffer[InIndex + 7] & 0xFF & 0xFF) << 24);
            B2 = ((Buffer[InIndex + 9] & 0xFF & 0xFF) << 8) | (Buffer[InIndex + 8] & 0xFF & 0xFF) | ((Buffer[InIndex + 10] & 0xFF & 0xFF) << 16) | ((Buffer[InIndex + 11] & 0xFF & 0xFF) << 24);
            B3 = ((Buffer[InIndex + 13] & 0xFF & 0xFF) << 8) | (Buffer[InIndex + 12] & 0xFF & 0xFF) | ((Buffer[InIndex + 14] & 0xFF & 0xFF) << 16) | ((Buffer[InIndex + 15] & 0xFF & 0xFF) << 24);
            C0 = B0;
            C1 = B1;
            C2 = B2;
            C3 = B3;
            int[] int_B0 = new int[1];
            int_B0[0] = B0;
            int[] int_B1 = new int[1];
            int_B1[0] = B1;
            int[] int_B2 = new int[1];
            int_B2[0] = B2;
            int[] int_B3 = new int[1];
            int_B3[0] = B3;
            decryptBlock16(int_B0, int_B1, int_B2, int_B3);
            B0 = int_B0[0];
            B1 = int_B1[0];
            B2 = int_B2[0];
            B3 = int_B3[0];
            B0 = B0 ^ IV0;
            B1 = B1 ^ IV1;
            B2 = B2 ^ IV2;
            B3 = B3 ^ IV3;
            IV0 = C0;
            IV1 = C1;
            IV2 = C2;
            IV3 = C3;
            OutBuffer[0][OutIndex] = (byte) (B0 & 255);
            OutBuffer[0][OutIndex + 1] = (byte) ((B0 >>> 8) & 255);
            OutBuffer[0][OutIndex + 2] = (byte) ((B0 >>> 16) & 255);
            OutBuffer[0][OutIndex + 3] = (byte) ((B0 >>> 24) & 255);
            OutBuffer[0][OutIndex + 4] = (byte) (B1 & 255);
            OutBuffer[0][OutIndex + 5] = (byte) ((B1 >>> 8) & 255);
            OutBuffer[0][OutIndex + 6] = (byte) ((B1 >>> 16) & 255);
            OutBuffer[0][OutIndex + 7] = (byte) ((B1 >>> 24) & 255);
            OutBuffer[0][OutIndex + 8] = (byte) (B2 & 255);
            OutBuffer[0][OutIndex + 9] = (byte) ((B2 >>> 8) & 255);
            OutBuffer[0][OutIndex + 10] = (byte) ((B2 >>> 16) & 255);
            OutBuffer[0][OutIndex + 11] = (byte) ((B2 >>> 24) & 255);
            OutBuffer[0][OutIndex + 12] = (byte) (B3 & 255);
            OutBuffer[0][OutIndex + 13] = (byte) ((B3 >>> 8) & 255);
            OutBuffer[0][OutIndex + 14] = (byte) ((B3 >>> 16) & 255);
            OutBuffer[0][OutIndex + 15] = (byte) ((B3 >>> 24) & 255);
            // The step is fixed at 16, so this path expects FBlockSize to be 16.
            OutIndex = OutIndex + 16;
            InIndex = InIndex + 16;
        }
        uIntsToBlock16(IV0, IV1, IV2, IV3, FVector);
    }

    /**
     * CFB decryption that may stop and resume mid-block. Between calls, FVector[0..FBytesLeft-1]
     * holds unused keystream bytes and the rest holds the ciphertext consumed so far in this
     * block. When FBytesLeft equals FBlockSize, FVector is the whole previous ciphertext block,
     * the input for the next keystream.
     */
    protected void internalDecryptCFB88(byte[] Buffer, int InIndex, byte[][] OutBuffer, int OutIndex, int Size) throws EElSymmetricCryptoError {
        int IV0;
        int IV1;
        int B0;
        int B1;
        int Index;
        int Count;
        if (((FVector != null) ? FVector.length : 0) != FBlockSize) {
            throw new EElSymmetricCryptoError("Invalid key material");
        }
        // A block was left unfinished by an earlier call, so its remaining keystream is used
        // first.
        if (FBlockSize > FBytesLeft) {
            Count = (int) SBUtils.min((long) FBytesLeft, (long) Size);
            for (Index = 0; Index <= Count-1; Index++) {
                OutBuffer[0][OutIndex + Index] = (byte) (((FVector[Index] & 0xFF & 0xFF) ^ (Buffer[InIndex + Index] & 0xFF & 0xFF)) & 0xFF);
            }
            // Shift the unused keystream to the front so FVector[0] is always the next byte to
            // use.
            for (Index = 0; Index <= FBlockSize - Count-1; Index++) {
                FVector[Index] = (byte) (FVector[Index + Count] & 0xFF & 0xFF);
            }
            // Append the ciphertext just consumed. Once the block is complete, FVector equals that
            // ciphertext block.
            for (Index = FBlockSize - Count; Index <= FBlockSize-1; Index++) {
                FVector[Index] = (byte) (Buffer[InIndex + Index + Count - FBlockSize] & 0xFF & 0xFF);
            }
            FBytesLeft = FBytesLeft - Count;
            OutIndex = OutIndex + Count;
            InIndex = InIndex + Count;
            Size = Size - Count;
            // The block is finished. Resetting to FBlockSize lets the code below treat FVector as
            // the next feedback block.
            if (FBytesLeft == 0) {
                FBytesLeft = FBlockSize;
            }
        }
        int[] uInts8_B0 = new int[1];
        int[] uInts8_B1 = new int[1];
        blockToUInts8(FVector, uInts8_B0, uInts8_B1);
        IV0 = uInts8_B0[0];
        IV1 = uInts8_B1[0];
        // If the first branch ran out of input, Size is 0 and no block is processed. Otherwise
        // FBytesLeft is FBlockSize here.
        Count = Size / FBlockSize;
        for (Index = 0; Index <= Count-1; Index++) {
            int[] int_IV0 = new int[1];
            int_IV0[0] = IV0;
            int[] int_IV1 = new int[1];
            int_IV1[0] = IV1;
            // CFB uses the forward cipher for decryption too: keystream = encrypt(previous
            // ciphertext).
            encryptBlock8(int_IV0, int_IV1);
            IV0 = int_IV0[0];
            IV1 = int_IV1[0];
            B0 = ((Buffer[InIndex + 1] & 0xFF & 0xFF) << 8) | (Buffer[InIndex] & 0xFF & 0xFF) | ((Buffer[InIndex + 2] & 0xFF & 0xFF) << 16) | ((Buffer[InIndex + 3] & 0xFF & 0xFF) << 24);
            B1 = ((Buffer[InIndex + 5] & 0xFF & 0xFF) << 8) | (Buffer[InIndex + 4] & 0xFF & 0xFF) | ((Buffer[InIndex + 6] & 0xFF & 0xFF) << 16) | ((Buffer[InIndex + 7] & 0xFF & 0xFF) << 24);
            IV0 = IV0 ^ B0;
            IV1 = IV1 ^ B1;
            OutBuffer[0][OutIndex] = (byte) (IV0 & 255);
            OutBuffer[0][OutIndex + 1] = (byte) ((IV0 >>> 8) & 255);
            OutBuffer[0][OutIndex + 2] = (byte) ((IV0 >>> 16) & 255);
            OutBuffer[0][OutIndex + 3] = (byte) ((IV0 >>> 24) & 255);
            OutBuffer[0][OutIndex + 4] = (byte) (IV1 & 255);
            OutBuffer[0][OutIndex + 5] = (byte) ((IV1 >>> 8) & 255);
            OutBuffer[0][OutIndex + 6] = (byte) ((IV1 >>> 16) & 255);
            OutBuffer[0][OutIndex + 7] = (byte) ((IV1 >>> 24) & 255);
            // The feedback for the next block is this block's ciphertext, not the plaintext.
            IV0 = B0;
            IV1 = B1;
            InIndex = InIndex + 8;
            OutIndex = OutIndex + 8;
        }
        Size = Size - FBlockSize * Count;
        // No tail is left, so save the last ciphertext block as the next feedback.
        if (Size <= 0) {
            uIntsToBlock8(IV0, IV1, FVector);
        } else {
            int[] int_IV0 = new int[1];
            int_IV0[0] = IV0;
            int[] int_IV1 = new int[1];
            int_IV1[0] = IV1;
            encryptBlock8(int_IV0, int_IV1);
            IV0 = int_IV0[0];
            IV1 = int_IV1[0];
            uIntsToBlock8(IV0, IV1, FVector);
            for (Index = 0; Index <= Size-1; Index++) {
                OutBuffer[0][OutIndex + Index] = (byte) (((FVector[Index] & 0xFF & 0xFF) ^ (Buffer[InIndex + Index] & 0xFF & 0xFF)) & 0xFF);
            }
            for (Index = 0; Index <= FBlockSize - Size-1; Index++) {
                FVector[Index] = (byte) (FVector[Index + Size] & 0xFF & 0xFF);
            }
            for (Index = FBlockSize - Size; Index <= FBlockSize-1; Index++) {
                FVector[Index] = (byte) (Buffer[InIndex + Index + Size - FBlockSize] & 0xFF & 0xFF);
            }
            // The tail is 1 to FBlockSize-1 bytes, so FBytesLeft stays at least 1 here. It enters
            // the next call below FBlockSize, which makes that call run the first branch.
            FBytesLeft = FBytesLeft - Size;
            if (FBytesLeft == 0) {
                FBytesLeft = FBlockSize;
            }
        }
    }

    /**
     * Same resumable CFB scheme as internalDecryptCFB88, for 16-byte blocks held as four words.
     * FVector follows the same layout of unused keystream followed by consumed ciphertext.
     */
    protected void internalDecryptCFB816(byte[] Buffer, int InIndex, byte[][] OutBuffer, int OutIndex, int Size) throws EElSymmetricCryptoError {
        int IV0;
        int IV1;
        int IV2;
        int IV3;
        int B0;
        int B1;
        int B2;
        int B3;
        int Index;
        int Count;
        if (((FVector != null) ? FVector.length : 0) != FBlockSize) {
            throw new EElSymmetricCryptoError("Invalid key material");
        }
        if (FBlockSize > FBytesLeft) {
            Count = (int) SBUtils.min((long) FBytesLeft, (long) Size);
            for (Index = 0; Index <= Count-1; Index++) {
                OutBuffer[0][OutIndex + Index] = (byte) (((FVector[Index] & 0xFF & 0xFF) ^ (Buffer[InIndex + Index] & 0xFF & 0xFF)) & 0xFF);
            }
            for (Index = 0; Index <= FBlockSize - Count-1; Index++) {
                FVector[Index] = (byte) (FVector[Index + Count] & 0xFF & 0xFF);
            }
            for (Index = FBlockSize - Count; Index <= FBlockSize-1; Index++) {
                FVector[Index] = (byte) (Buffer[InIndex + Index + Count - FBlockSize] & 0xFF & 0xFF);
            }
            FBytesLeft = FBytesLeft - Count;
            OutIndex = OutIndex + Count;
            InIndex = InIndex + Count;
            Size = Size - Count;
            if (FBytesLeft == 0) {
                FBytesLeft = FBlockSize;
            }
        }
        int[] uInts16_B0 = new int[1];
        int[] uInts16_B1 = new int[1];
        int[] uInts16_B2 = new int[1];
        int[] uInts16_B3 = new int[1];
        blockToUints16(FVector, uInts16_B0, uInts16_B1, uInts16_B2, uInts16_B3);
        IV0 = uInts16_B0[0];
        IV1 = uInts16_B1[0];
        IV2 = uInts16_B2[0];
        IV3 = uInts16_B3[0];
        Count = Size / FBlockSize;
        for (Index = 0; Index <= Count-1; Index++) {
            int[] int_IV0 = new int[1];
            int_IV0[0] = IV0;
            int[] int_IV1 = new int[1];
            int_IV1[0] = IV1;
            int[] int_IV2 = new int[1];
            int_IV2[0] = IV2;
            int[] int_IV3 = new int[1];
            int_IV3[0] = IV3;
            // Forward cipher again, as CFB needs: the keystream comes from the previous ciphertext
            // block.
            encryptBlock16(int_IV0, int_IV1, int_IV2, int_IV3);
            IV0 = int_IV0[0];
            IV1 = int_IV1[0];
            IV2 = int_IV2[0];
            IV3 = int_IV3[0];
            B0 = ((Buffer[InIndex + 1] & 0xFF & 0xFF) << 8) | (Buffer[InIndex] & 0xFF & 0xFF) | ((Buffer[InIndex + 2] & 0xFF & 0xFF) << 16) | ((Buffer[InIndex + 3] & 0xFF & 0xFF) << 24);
            B1 = ((Buffer[InIndex + 5] & 0xFF & 0xFF) << 8) | (Buffer[InIndex + 4] & 0xFF & 0xFF) | ((Buffer[InIndex + 6] & 0xFF & 0xFF) << 16) | ((Buffer[InIndex + 7] & 0xFF & 0xFF) << 24);
            B2 = ((Buffer[InIndex + 9] & 0xFF & 0xFF) << 8) | (Buffer[InIndex + 8] & 0xFF & 0xFF) | ((Buffer[InIndex + 10] & 0xFF & 0xFF) << 16) | ((Buffer[InIndex + 11] & 0xFF & 0xFF) << 24);
            B3 = ((Buffer[InIndex + 13] & 0xFF & 0xFF) << 8) | (Buffer[InIndex + 12] & 0xFF & 0xFF) | ((Buffer[InIndex + 14] & 0xFF & 0xFF) << 16) | ((Buffer[InIndex + 15] & 0xFF & 0xFF) << 24);
            IV0 = IV0 ^ B0;
            IV1 = IV1 ^ B1;
            IV2 = IV2 ^ B2;
            IV3 = IV3 ^ B3;
            OutBuffer[0][OutIndex] = (byte) (IV0 & 255);
            OutBuffer[0][OutIndex + 1] = (byte) ((IV0 >>> 8) & 255);
            OutBuffer[0][OutIndex + 2] = (byte) ((IV0 >>> 16) & 255);
            OutBuffer[0][OutIndex + 3] = (byte) ((IV0 >>> 24) & 255);
            OutBuffer[0][OutIndex + 4] = (byte) (IV1 & 255);
            OutBuffer[0][OutIndex + 5] = (byte) ((IV1 >>> 8) & 255);
            OutBuffer[0][OutIndex + 6] = (byte) ((IV1 >>> 16) & 255);
            OutBuffer[0][OutIndex + 7] = (byte) ((IV1 >>> 24) & 255);
            OutBuffer[0][OutIndex + 8] = (byte) (IV2 & 255);
            OutBuffer[0][OutIndex + 9] = (byte) ((IV2 >>> 8) & 255);
            OutBuffer[0][OutIndex + 10] = (byte) ((IV2 >>> 16) & 255);
            OutBuffer[0][OutIndex + 11] = (byte) ((IV2 >>> 24) & 255);
            OutBuffer[0][OutIndex + 12] = (byte) (IV3 & 255);
            OutBuffer[0][OutIndex + 13] = (byte) ((IV3 >>> 8) & 255);
            OutBuffer[0][OutIndex + 14] = (byte) ((IV3 >>> 16) & 255);
            OutBuffer[0][OutIndex + 15] = (byte) ((IV3 >>> 24) & 255);
            // Feed the ciphertext words back, not the decrypted ones.
            IV0 = B0;
            IV1 = B1;
            IV2 = B2;
            IV3 = B3;
            // The step is fixed at 16, so this path expects FBlockSize to be 16.
            InIndex = InIndex + 16;
            OutIndex = OutIndex + 16;
        }
        Size = Size - FBlockSize * Count;
        if (Size <= 0) {
            uIntsToBlock16(IV0, IV1, IV2, IV3, FVector);
        } else {
            int[] int_IV0 = new int[1];
            int_IV0[0] = IV0;
            int[] int_IV1 = new int[1];
            int_IV1[0] = IV1;
            int[] int_IV2 = new int[1];
            int_IV2[0] = IV2;
            int[] int_IV3 = new int[1];
            int_IV3[0] = IV3;
            encryptBlock16(int_IV0, int_IV1, int_IV2, int_IV3);
            IV0 = int_IV0[0];
            IV1 = int_IV1[0];
            IV2 = int_IV2[0];
            IV3 = int_IV3[0];
            uIntsToBlock16(IV0, IV1, IV2, IV3, FVector);
            for (Index = 0; Index <= Size-1; Index++) {
                OutBuffer[0][OutIndex + Index] = (byte) (((FVector[Index] & 0xFF & 0xFF) ^ (Buffer[InIndex + Index] & 0xFF & 0xFF)) & 0xFF);
            }
            for (Index = 0; Index <= FBlockSize - Size-1; Index++) {
                FVector[Index] = (byte) (FVector[Index + Size] & 0xFF & 0xFF);
            }
            for (Index = FBlockSize - Size; Index <= FBlockSize-1; Index++) {
                FVector[Index] = (byte) (Buffer[InIndex + Index + Size - FBlockSize] & 0xFF & 0xFF);
            }
            // Leaves FBytesLeft at FBlockSize minus the tail length, so the next call first uses
            // the remaining keystream bytes.
            FBytesLeft = FBytesLeft - Size;
            if (FBytesLeft == 0) {
                FBytesLeft = FBlockSize;
            }
        }
    }

}
