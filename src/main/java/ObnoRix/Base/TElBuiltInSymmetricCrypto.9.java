package ObnoRix.Base;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

@SuppressWarnings("all")
public class TElBuiltInSymmetricCrypto extends TObject {

  /**
   * In CCM mode, FAEADY holds the running CBC-MAC value and FVector holds the current counter
   * block.
   */
  protected byte[] FAEADY;
  protected byte[] FVector;
  protected TSBGCMContext FGCMCtx = new TSBGCMContext();
  protected TSBBuiltInSymmetricCryptoMode FMode;
  protected int FBlockSize;
  protected boolean FAssociatedData;

  /**
   * Decrypts Size bytes in GCM counter mode. With FAssociatedData set, the input is only hashed as
   * associated data and nothing is written to OutBuffer.
   */
  protected void internalDecryptGCM(byte[] Buffer, int InIndex, byte[][] OutBuffer, int OutIndex, int Size) {
    byte[] Block = new byte[0];
    int j;
    int Count = 0;
    int Index = 0;
    // Only whole blocks are processed, so any trailing partial block is left untouched. A Count of
    // 0 skips the loop.
    Count = Size / FBlockSize;
    byte[][] blockRef = new byte[1][];
    system.fpc_initialize_array_dynarr(blockRef, 0);
    blockRef[0] = Block;
    SBUtils.setLength(blockRef, FBlockSize);
    Block = blockRef[0];
    if (!FAssociatedData) {
      {
        Index = 0;
        int b_continue = Count - 1;
        if (b_continue >= Index) {
          --Index;
          do {
            ++Index;
            SBUtils.sbMove(Buffer, InIndex, Block, 0, FBlockSize);
            // GHASH takes the ciphertext block before it is decrypted, because GCM authenticates
            // ciphertext.
            ghashUpdate(Block);
            // encrypt counter
            int IV0 = FGCMCtx.IV0;
            int IV1 = FGCMCtx.IV1;
            int IV2 = FGCMCtx.IV2;
            int IV3 = FGCMCtx.IV3;
            int[] word0 = new int[]{IV0};
            int[] word1 = new int[]{IV1};
            int[] word2 = new int[]{IV2};
            int[] word3 = new int[]{IV3};
            encryptBlock16(word0, word1, word2, word3);
            IV0 = word0[0];
            IV1 = word1[0];
            IV2 = word2[0];
            IV3 = word3[0];
            uIntsToBlock16(IV0, IV1, IV2, IV3, Block);
            // XOR keystream into output
            {
              j = 0;
              int b_continue1 = FBlockSize - 1;
              if (b_continue1 >= j) {
                --j;
                do {
                  ++j;
                  OutBuffer[0][OutIndex + j] = (byte)(((Buffer[InIndex + j] & 0xFF & 0xFF) ^ (Block[j] & 0xFF & 0xFF)) & 0xFF);
                } while (b_continue1 != j);
              }
            }
            OutIndex += FBlockSize;
            InIndex += FBlockSize;
            // inc counter
            int swapUInt32 = SBUtils.swapUInt32((int)SBUtils.swapUInt32(FGCMCtx.IV3) + 1);
            FGCMCtx.IV3 = swapUInt32;
          } while (b_continue != Index);
        }
      }
    }
    else {
      // gHASHing AAD
      {
        Index = 0;
        int b_continue2 = Count - 1;
        if (b_continue2 >= Index) {
          --Index;
          do {
            ++Index;
            SBUtils.sbMove(Buffer, InIndex, Block, 0, FBlockSize);
            // Associated data only feeds GHASH. The counter and OutBuffer stay unchanged.
            ghashUpdate(Block);
            InIndex += 16;
          } while (b_continue2 != Index);
        }
      }
    }
    byte[][] releaseRef = new byte[1][];
    system.fpc_initialize_array_dynarr(releaseRef, 0);
    releaseRef[0] = Block;
    SBUtils.releaseArray(releaseRef);
    Block = releaseRef[0];
  }

  /**
   * Decrypts in CCM counter mode and keeps a CBC-MAC over the plaintext in FAEADY. With
   * FAssociatedData set, the input is only MAC-ed.
   */
  protected void internalDecryptCCM(byte[] Buffer, int InIndex, byte[][] OutBuffer, int OutIndex, int Size) {
    byte[] Block = new byte[0];
    int j;
    int Count = 0;
    int Index = 0;
    Count = Size / FBlockSize;
    byte[][] blockRef = new byte[1][];
    system.fpc_initialize_array_dynarr(blockRef, 0);
    blockRef[0] = Block;
    SBUtils.setLength(blockRef, FBlockSize);
    Block = blockRef[0];
    if (!FAssociatedData) {
      {
        Index = 0;
        int b_continue = Count - 1;
        if (b_continue >= Index) {
          --Index;
          do {
            ++Index;
            int IV0 = 0;
            int IV1 = 0;
            int IV2 = 0;
            int IV3 = 0;
            // encrypt counter
            {
              byte[] vectorCopy = FVector;
              int[] split0 = new int[1];
              int[] split1 = new int[1];
              int[] split2 = new int[1];
              int[] split3 = new int[1];
              blockToUints16(vectorCopy, split0, split1, split2, split3);
              IV0 = split0[0];
              IV1 = split1[0];
              IV2 = split2[0];
              IV3 = split3[0];
              int[] enc0 = new int[]{IV0};
              int[] enc1 = new int[]{IV1};
              int[] enc2 = new int[]{IV2};
              int[] enc3 = new int[]{IV3};
              encryptBlock16(enc0, enc1, enc2, enc3);
              IV0 = enc0[0];
              IV1 = enc1[0];
              IV2 = enc2[0];
              IV3 = enc3[0];
            }
            uIntsToBlock16(IV0, IV1, IV2, IV3, Block);
            // XOR keystream into output
            {
              j = 0;
              int b_continue1 = FBlockSize - 1;
              if (b_continue1 >= j) {
                --j;
                do {
                  ++j;
                  // In the same j step, the plaintext byte is written first and then read back.
                  // Block[j] has already served as keystream, so it can be reused as FAEADY xor
                  // plaintext, the CBC-MAC input.
                  OutBuffer[0][OutIndex + j] = (byte)(((Buffer[InIndex + j] & 0xFF & 0xFF) ^ (Block[j] & 0xFF & 0xFF)) & 0xFF);
                  // grab AEADY
                  Block[j] = (byte)(((FAEADY[j] & 0xFF & 0xFF) ^ (OutBuffer[0][OutIndex + j] & 0xFF & 0xFF)) & 0xFF);
                } while (b_continue1 != j);
              }
            }
            InIndex += FBlockSize;
            OutIndex += FBlockSize;
            // encrypt Y
            {
              int[] split01 = new int[1];
              int[] split11 = new int[1];
              int[] split21 = new int[1];
              int[] split31 = new int[1];
              blockToUints16(Block, split01, split11, split21, split31);
              IV0 = split01[0];
              IV1 = split11[0];
              IV2 = split21[0];
              IV3 = split31[0];
              int[] enc01 = new int[]{IV0};
              int[] enc11 = new int[]{IV1};
              int[] enc21 = new int[]{IV2};
              int[] enc31 = new int[]{IV3};
              encryptBlock16(enc01, enc11, enc21, enc31);
              IV0 = enc01[0];
              IV1 = enc11[0];
              IV2 = enc21[0];
              IV3 = enc31[0];
            }
            // The encrypted MAC input becomes the running MAC for the next block or for
            // finalization.
            uIntsToBlock16(IV0, IV1, IV2, IV3, FAEADY);
            // re-inc counter
            {
              byte[][] vectorRef = new byte[1][];
              system.fpc_initialize_array_dynarr(vectorRef, 0);
              vectorRef[0] = FVector;
              byte[][] vectorRef2 = new byte[1][];
              system.fpc_initialize_array_dynarr(vectorRef2, 0);
              vectorRef2[0] = FVector;
              // Advances FVector to the next counter block. Both references hold FVector, and both
              // are read back into it.
              SBCryptoProvBuiltInSym.ccmInc24(vectorRef, vectorRef2);
              FVector = vectorRef[0];
              FVector = vectorRef2[0];
            }
          } while (b_continue != Index);
        }
      }
    }
    else {
      // MAC-ing AAD
      {
        Index = 0;
        int b_continue2 = Count - 1;
        if (b_continue2 >= Index) {
          --Index;
          do {
            ++Index;
            // encrypt Y
            {
              j = 0;
              int b_continue3 = FBlockSize - 1;
              if (b_continue3 >= j) {
                --j;
                do {
                  ++j;
                  // CBC-MAC step over associated data: FAEADY = E(FAEADY xor block). No output is
                  // produced.
                  Block[j] = (byte)(((Buffer[InIndex + j] & 0xFF & 0xFF) ^ (FAEADY[j] & 0xFF & 0xFF)) & 0xFF);
                } while (b_continue3 != j);
              }
            }
            int IV0 = 0;
            int IV1 = 0;
            int IV2 = 0;
            int IV3 = 0;
            {
              int[] split02 = new int[1];
              int[] split12 = new int[1];
              int[] split22 = new int[1];
              int[] split32 = new int[1];
              blockToUints16(Block, split02, split12, split22, split32);
              IV0 = split02[0];
              IV1 = split12[0];
              IV2 = split22[0];
              IV3 = split32[0];
              InIndex += FBlockSize;
              int[] enc02 = new int[]{IV0};
              int[] enc12 = new int[]{IV1};
              int[] enc22 = new int[]{IV2};
              int[] enc32 = new int[]{IV3};
              encryptBlock16(enc02, enc12, enc22, enc32);
              IV0 = enc02[0];
              IV1 = enc12[0];
              IV2 = enc22[0];
              IV3 = enc32[0];
            }
            uIntsToBlock16((int)IV0, (int)IV1, (int)IV2, (int)IV3, FAEADY);
          } while (b_continue2 != Index);
        }
      }
    }
    byte[][] releaseRef = new byte[1][];
    system.fpc_initialize_array_dynarr(releaseRef, 0);
    releaseRef[0] = Block;
    SBUtils.releaseArray(releaseRef);
    Block = releaseRef[0];
  }

  public final void decrypt(byte[] InBuffer, int InIndex, int InSize, byte[][] OutBuffer, int OutIndex, int[] OutSize) throws EElBuiltInCryptoProviderError, EElSymmetricCryptoError {
    int EstimatedSize = 0;
    if (!getIsStreamCipher()) {
      // Input that is not a whole number of blocks is refused only for mode ordinals 1 and 2.
      // Other modes pass it on.
      if (InSize % FBlockSize != 0) {
        if ((FMode.fpcOrdinal() == 1) || (FMode.fpcOrdinal() == 2))
          throw new EElSymmetricCryptoError("Invalid input block size");
      }
    }
    EstimatedSize = estimatedOutputSize(InSize, false);
    byte[] outCurrent = OutBuffer[0];
    // An empty OutBuffer or a zero OutSize is a size query. Nothing is decrypted, and OutSize
    // receives the estimate, or 1 when the estimate is 0.
    if (((outCurrent != null ? outCurrent.length : 0) != 0) && (OutSize[0] != 0)) {
      if (OutSize[0] < EstimatedSize) throw new EElSymmetricCryptoError("Buffer too small");
      initializeDecryption();
      // On entry OutSize is the capacity. decryptUpdate replaces Count with the bytes it wrote.
      int Count = OutSize[0];
      byte[][] outBlockRef = new byte[1][];
      system.fpc_initialize_array_dynarr(outBlockRef, 0);
      outBlockRef[0] = OutBuffer[0];
      int[] countRef = new int[]{Count};
      decryptUpdate(InBuffer, InIndex, InSize, outBlockRef, OutIndex, countRef);
      OutBuffer[0] = outBlockRef[0];
      Count = countRef[0];
      OutSize[0] = OutSize[0] - Count;
      byte[][] outTailRef = new byte[1][];
      system.fpc_initialize_array_dynarr(outTailRef, 0);
      outTailRef[0] = OutBuffer[0];
      int[] sizeRef = new int[]{OutSize[0]};
      // Finalization writes right after the update output, into the capacity that is left, and the
      // two counts are summed. For example, with capacity 64 and 48 bytes from the update,
      // finalize gets 16 bytes at OutIndex + 48.
      finalizeDecryption(outTailRef, OutIndex + Count, sizeRef);
      OutBuffer[0] = outTailRef[0];
      OutSize[0] = sizeRef[0];
      OutSize[0] += Count;
    }
    else if (EstimatedSize != 0) OutSize[0] = EstimatedSize;
    else OutSize[0] = 1;
  }

  public final void decrypt(InputStream InStream, OutputStream OutStream, int InCount) throws EElBuiltInCryptoProviderError, EElSymmetricCryptoError, IOException {
    byte[] Buffer = new byte[0];
    byte[] OutBuffer = new byte[0];
    byte[] Tmp = new byte[0];
    int Size = 0;
    int BytesLeft = 0;
    // An InCount of 0 means reading until the stream ends.
    if (InCount != 0) BytesLeft = InCount;
    else BytesLeft = Integer.MAX_VALUE;
    try {
      if (!getIsStreamCipher()) {
        if ((BytesLeft % FBlockSize != 0) && 
            ((FMode.fpcOrdinal() == 1) || (FMode.fpcOrdinal() == 2))
           ) throw new EElSymmetricCryptoError("Invalid symmetric cipher padding");
      }
      byte[][] bufferRef = new byte[1][];
      system.fpc_initialize_array_dynarr(bufferRef, 0);
      bufferRef[0] = Buffer;
      SBUtils.setLength(bufferRef, 16384);
      Buffer = bufferRef[0];
      byte[][] outBufferRef = new byte[1][];
      system.fpc_initialize_array_dynarr(outBufferRef, 0);
      outBufferRef[0] = OutBuffer;
      SBUtils.setLength(outBufferRef, 16384);
      OutBuffer = outBufferRef[0];
      byte[][] tmpRef = new byte[1][];
      system.fpc_initialize_array_dynarr(tmpRef, 0);
      tmpRef[0] = Tmp;
      SBUtils.setLength(tmpRef, 16384, false);
      Tmp = tmpRef[0];
      int Processed = 0;
      int OutSize = 0;
      initializeDecryption();
      // The total passed is remaining plus processed bytes, which equals InCount when one is
      // given. A false return aborts the decryption.
      if (!doProgress(BytesLeft + Processed, Processed)) throw new EElSymmetricCryptoError("Interrupted by user");
      while (BytesLeft > 0) {
        // Reads at most 16384 bytes, the size of both buffers. A Size of 0 or less ends the loop.
        Size = InStream.read(Tmp, 0, (int)SBUtils.min(16384L, BytesLeft));
        SBUtils.sbMove(Tmp, 0, Buffer, 0, Size, false);
        if (Size > 0) {
          BytesLeft -= Size;
          // Reset for every chunk, because decryptUpdate overwrites OutSize with the number of
          // bytes it produced.
          OutSize = 16384;
          byte[][] chunkRef = new byte[1][];
          system.fpc_initialize_array_dynarr(chunkRef, 0);
          chunkRef[0] = OutBuffer;
          int[] sizeRef = new int[]{OutSize};
          decryptUpdate(Buffer, 0, Size, chunkRef, 0, sizeRef);
          OutBuffer = chunkRef[0];
          OutSize = sizeRef[0];
          OutStream.write(SBUtils.byteArrayToJByteArray(OutBuffer), 0, OutSize);
          Processed += Size;
          if (!doProgress(BytesLeft + Processed, Processed)) throw new EElSymmetricCryptoError("Interrupted by user");
        }
        else {
          break;
        }
      }
      OutSize = 16384;
      byte[][] finalRef = new byte[1][];
      system.fpc_initialize_array_dynarr(finalRef, 0);
      finalRef[0] = OutBuffer;
      int[] finalSizeRef = new int[]{OutSize};
      finalizeDecryption(finalRef, 0, finalSizeRef);
      OutBuffer = finalRef[0];
      OutSize = finalSizeRef[0];
      if (OutSize > 0) OutStream.write(SBUtils.byteArrayToJByteArray(OutBuffer), 0, OutSize);
      // Passing equal values reports completion.
      if (!doProgress(Processed, Processed)) throw new EElSymmetricCryptoError("Interrupted by user");
      return;
    }
    finally {
      // Releasing in finally frees the buffers on exceptions and user interruption too.
      byte[][] releaseBufferRef = new byte[1][];
      system.fpc_initialize_array_dynarr(releaseBufferRef, 0);
      releaseBufferRef[0] = Buffer;
      SBUtils.releaseArray(releaseBufferRef);
      Buffer = releaseBufferRef[0];
      byte[][] releaseOutRef = new byte[1][];
      system.fpc_initialize_array_dynarr(releaseOutRef, 0);
      releaseOutRef[0] = OutBuffer;
      SBUtils.releaseArray(releaseOutRef);
      OutBuffer = releaseOutRef[0];
    }
  }
}
