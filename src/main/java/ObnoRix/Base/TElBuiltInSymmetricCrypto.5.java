package ObnoRix.Base;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElBuiltInSymmetricCrypto extends TObject
{
  /**
   * Input is fed to encryptUpdate in pieces of at most 65536 bytes, so doProgress runs between
   * pieces. For example, 150000 bytes go as 65536, 65536 and 18928.
   */
  static int encrypt$$164$CHUNK_SIZE = 64 * 1024;

  protected TSBBuiltInSymmetricCipherPadding FPadding;
  protected TSBBuiltInSymmetricCryptoMode FMode;
  protected byte[] FVector;

  protected byte[] FTail;
  protected int FBlockSize;
  protected boolean FAssociatedData;
  protected TSBGCMContext FGCMCtx = new TSBGCMContext();
  protected TSBSymmetricCryptoProcessingFunction FInternalEncryptFunction = new TSBSymmetricCryptoProcessingFunction();
  protected byte[] FAEADY;
  protected long FAEADASize;
  protected long FAEADPSize;

  protected void internalEncryptGCM(byte[] Buffer, int InIndex, byte[][] OutBuffer, int OutIndex, int Size)
  {
    byte[] block =  new byte[0];

    // Only whole blocks are processed, and any remainder of Size is ignored. The caller keeps
    // partial blocks in FTail.
    int cnt = Size / FBlockSize;
    int[] In0 = new int[1];
    int[] In1 = new int[1];
    int[] In2 = new int[1];
    int[] In3 = new int[1];

    byte[][] blockRef2 = new byte[1][];
    system.fpc_initialize_array_dynarr(blockRef2, 0);
    blockRef2[0] = block;
    SBUtils.setLength(blockRef2, FBlockSize);
    block = blockRef2[0];

    if (!FAssociatedData)
    {
      for (int i = 0, stop = cnt - 1; i <= stop; i++)
      {
        In0[0] = FGCMCtx.IV0;
        In1[0] = FGCMCtx.IV1;
        In2[0] = FGCMCtx.IV2;
        In3[0] = FGCMCtx.IV3;

        encryptBlock16(In0, In1, In2, In3);

        uIntsToBlock16(In0[0], In1[0], In2[0], In3[0], block);

        for (int j = 0, stop1 = FBlockSize - 1; j <= stop1; j++)
        {
          OutBuffer[0][OutIndex+j] = (byte)((((Buffer[InIndex+j] & 0xFF) & 0xFF) ^ ((block[j] & 0xFF) & 0xFF)) & 0xFF);
        }

        // the ciphertext block is what goes into GHASH
        SBUtils.sbMove(OutBuffer[0], OutIndex, block, 0, FBlockSize);

        OutIndex += FBlockSize;
        InIndex += FBlockSize;
        // Only the last counter word advances, and it wraps within 32 bits. The add happens on the
        // swapped value, so the word counts in the opposite byte order to how it is held.
        FGCMCtx.IV3 = SBUtils.swapUInt32(SBUtils.swapUInt32(FGCMCtx.IV3) + 1);

        ghashUpdate(block);
      }
    }
    else
    {
      // For associated data, input blocks go straight into GHASH. Nothing is written and OutIndex
      // stays put.
      for (int i = 0, stop = cnt - 1; i <= stop; i++)
      {
        SBUtils.sbMove(Buffer, InIndex, block, 0, FBlockSize);
        ghashUpdate(block);
        InIndex += FBlockSize;
      }
    }

    byte[][] blockRef3 = new byte[1][];
    system.fpc_initialize_array_dynarr(blockRef3, 0);
    blockRef3[0] = block;
    SBUtils.releaseArray(blockRef3);
    byte[] block2 = blockRef3[0];
  }

  protected void internalEncryptCCM(byte[] Buffer, int InIndex, byte[][] OutBuffer, int OutIndex, int Size)
  {
    byte[] block = new byte[0];
    int cnt = Size / FBlockSize;

    byte[][] blockRef2 = new byte[1][];
    system.fpc_initialize_array_dynarr(blockRef2, 0);
    blockRef2[0] = block;
    SBUtils.setLength(blockRef2, FBlockSize);
    block = blockRef2[0];

    // The MAC loop steps through Buffer in fixed 16-byte strides while cnt comes from FBlockSize,
    // so FBlockSize has to be 16.
    int i = InIndex;

    byte[] temp = FAEADY;
    int[] tempRef0 = new int[1];
    int[] tempRef1 = new int[1];
    int[] tempRef2 = new int[1];
    int[] tempRef3 = new int[1];
    // The running CBC-MAC value starts from FAEADY, so the MAC chains across calls.
    blockToUints16(temp, tempRef0, tempRef1, tempRef2, tempRef3);
    int Y0 = tempRef0[0];
    int Y1 = tempRef1[0];
    int Y2 = tempRef2[0];
    int Y3 = tempRef3[0];

    // CBC-MAC over the input blocks
    for (int l = 0, stop = cnt - 1; l <= stop; l++)
    {
      Y0 ^= ((Buffer[i] & 0xFF) & 0xFF) ^ ((((Buffer[i + 1] & 0xFF) & 0xFF) << 8) ^ (((Buffer[i + 2] & 0xFF) & 0xFF) << 16) ^ (((Buffer[i + 3] & 0xFF) & 0xFF) << 24));
      Y1 ^= ((Buffer[i + 4] & 0xFF) & 0xFF) ^ ((((Buffer[i + 5] & 0xFF) & 0xFF) << 8) ^ (((Buffer[i + 6] & 0xFF) & 0xFF) << 16) ^ (((Buffer[i + 7] & 0xFF) & 0xFF) << 24));
      Y2 ^= ((Buffer[i + 8] & 0xFF) & 0xFF) ^ ((((Buffer[i + 9] & 0xFF) & 0xFF) << 8) ^ (((Buffer[i + 10] & 0xFF) & 0xFF) << 16) ^ (((Buffer[i + 11] & 0xFF) & 0xFF) << 24));
      Y3 ^= ((Buffer[i + 12] & 0xFF) & 0xFF) ^ ((((Buffer[i + 13] & 0xFF) & 0xFF) << 8) ^ (((Buffer[i + 14] & 0xFF) & 0xFF) << 16) ^ (((Buffer[i + 15] & 0xFF) & 0xFF) << 24));

      i += 16;
      int[] tempRef4 = new int[1];
      tempRef4[0] = Y0;
      int[] tempRef5 = new int[1];
      tempRef5[0] = Y1;
      int[] tempRef6 = new int[1];
      tempRef6[0] = Y2;
      int[] tempRef7 = new int[1];
      tempRef7[0] = Y3;
      encryptBlock16(tempRef4, tempRef5, tempRef6, tempRef7);
      Y0 = tempRef4[0];
      Y1 = tempRef5[0];
      Y2 = tempRef6[0];
      Y3 = tempRef7[0];
    }

    // The MAC is stored back for the next call. It covers both associated data and payload.
    uIntsToBlock16(Y0, Y1, Y2, Y3, FAEADY);

    // counter mode encryption of the payload
    if (!FAssociatedData)
    {
      // Y0..Y3 are reused here as keystream, since the MAC has already been saved.
      for (int j = 0, stop1 = cnt - 1; j <= stop1; j++)
      {
        byte[] temp1 = FVector;
        int[] tempRef00 = new int[1];
        int[] tempRef10 = new int[1];
        int[] tempRef20 = new int[1];
        int[] tempRef30 = new int[1];
        blockToUints16(temp1, tempRef00, tempRef10, tempRef20, tempRef30);
        Y0 = tempRef00[0];
        Y1 = tempRef10[0];
        Y2 = tempRef20[0];
        Y3 = tempRef30[0];

        int[] tempRef40 = new int[1];
        tempRef40[0] = Y0;
        int[] tempRef50 = new int[1];
        tempRef50[0] = Y1;
        int[] tempRef60 = new int[1];
        tempRef60[0] = Y2;
        int[] tempRef70 = new int[1];
        tempRef70[0] = Y3;
        encryptBlock16(tempRef40, tempRef50, tempRef60, tempRef70);
        Y0 = tempRef40[0];
        Y1 = tempRef50[0];
        Y2 = tempRef60[0];
        Y3 = tempRef70[0];

        OutBuffer[0][OutIndex] = (byte)((Buffer[InIndex] & 0xFF & 0xFF ^ Y0) & 0xFF);
        OutBuffer[0][OutIndex + 1] = (byte)((Buffer[InIndex + 1] & 0xFF & 0xFF ^ Y0 >>> 8) & 0xFF);
        OutBuffer[0][OutIndex + 2] = (byte)((Buffer[InIndex + 2] & 0xFF & 0xFF ^ Y0 >>> 16) & 0xFF);
        OutBuffer[0][OutIndex + 3] = (byte)((Buffer[InIndex + 3] & 0xFF & 0xFF ^ Y0 >>> 24) & 0xFF);
        OutBuffer[0][OutIndex + 4] = (byte)((Buffer[InIndex + 4] & 0xFF & 0xFF ^ Y1) & 0xFF);
        OutBuffer[0][OutIndex + 5] = (byte)((Buffer[InIndex + 5] & 0xFF & 0xFF ^ Y1 >>> 8) & 0xFF);
        OutBuffer[0][OutIndex + 6] = (byte)((Buffer[InIndex + 6] & 0xFF & 0xFF ^ Y1 >>> 16) & 0xFF);
        OutBuffer[0][OutIndex + 7] = (byte)((Buffer[InIndex + 7] & 0xFF & 0xFF ^ Y1 >>> 24) & 0xFF);
        OutBuffer[0][OutIndex + 8] = (byte)((Buffer[InIndex + 8] & 0xFF & 0xFF ^ Y2) & 0xFF);
        OutBuffer[0][OutIndex + 9] = (byte)((Buffer[InIndex + 9] & 0xFF & 0xFF ^ Y2 >>> 8) & 0xFF);
        OutBuffer[0][OutIndex + 10] = (byte)((Buffer[InIndex + 10] & 0xFF & 0xFF ^ Y2 >>> 16) & 0xFF);
        OutBuffer[0][OutIndex + 11] = (byte)((Buffer[InIndex + 11] & 0xFF & 0xFF ^ Y2 >>> 24) & 0xFF);
        OutBuffer[0][OutIndex + 12] = (byte)((Buffer[InIndex + 12] & 0xFF & 0xFF ^ Y3) & 0xFF);
        OutBuffer[0][OutIndex + 13] = (byte)((Buffer[InIndex + 13] & 0xFF & 0xFF ^ Y3 >>> 8) & 0xFF);
        OutBuffer[0][OutIndex + 14] = (byte)((Buffer[InIndex + 14] & 0xFF & 0xFF ^ Y3 >>> 16) & 0xFF);
        OutBuffer[0][OutIndex + 15] = (byte)((Buffer[InIndex + 15] & 0xFF & 0xFF ^ Y3 >>> 24) & 0xFF);

        OutIndex += 16;
        InIndex += 16;

        byte[][] cciRef1 = new byte[1][];
        system.fpc_initialize_array_dynarr(cciRef1, 0);
        cciRef1[0] = FVector;
        byte[][] cciRef2 = new byte[1][];
        system.fpc_initialize_array_dynarr(cciRef2, 0);
        cciRef2[0] = FVector;
        // The same array is passed as both arguments, and both results are written back to
        // FVector.
        SBCryptoProvBuiltInSym.ccmInc24(cciRef1, cciRef2);
        FVector = cciRef1[0];
        FVector = cciRef2[0];
      }
    }
    byte[][] blockRef3 = new byte[1][];
    system.fpc_initialize_array_dynarr(blockRef3, 0);
    blockRef3[0] = block;
    SBUtils.releaseArray(blockRef3);
    byte[] block3 = blockRef3[0];
  }

  public final void encryptUpdate(byte[] InBuffer, int InIndex, int InSize, byte[][] OutBuffer, int OutIndex, int[] OutSize) throws EElSymmetricCryptoError
  {
    int estimatedOutputSize;
    int cnt;
    // Empty input returns zero output and leaves all state untouched.
    if (InSize == 0)
    {
      OutSize[0] = 0;
      return;
    }

    if (!getIsStreamCipher() && FMode.fpcOrdinal() != 4 && FMode.fpcOrdinal() != 3)
    {
      if ((FMode.fpcOrdinal() != 6 && FMode.fpcOrdinal() != 5) || !FAssociatedData)
      {
        // Only whole blocks can be emitted. For example, with 5 tail bytes, 40 new bytes and
        // 16-byte blocks, 45 rounds down to 32.
        estimatedOutputSize = (FTail != null ? FTail.length : 0) + InSize;
        estimatedOutputSize -= estimatedOutputSize % FBlockSize;
      }
      else
      {
        // For ordinals 5 and 6, associated data yields no output.
        estimatedOutputSize = 0;
      }
    }
    else
    {
      estimatedOutputSize = InSize;
    }

    // An empty buffer or zero OutSize is a size query, and no input is consumed. A needed size of
    // 0 is reported as 1.
    if ((OutBuffer[0] != null ? OutBuffer[0].length : 0) == 0 || OutSize[0] == 0)
    {
      if (estimatedOutputSize != 0)
      {
        OutSize[0] = estimatedOutputSize;
        return;
      }
      else
      {
        OutSize[0] = 1;
        return;
      }
    }

    if (OutSize[0] < estimatedOutputSize)
    {
      throw new EElSymmetricCryptoError("Buffer too small");
    }

    // track payload and associated data lengths for the AEAD modes
    if (FMode.fpcOrdinal() == 6)
    {
      if (!FAssociatedData)
      {
        FGCMCtx.PSize += InSize;
      }
      else
      {
        FGCMCtx.ASize += InSize;
      }
    }
    else
    {
      if (FMode.fpcOrdinal() == 5)
      {
        if (!FAssociatedData)
        {
          FAEADPSize += InSize;
        }
        else
        {
          FAEADASize += InSize;
        }
      }
    }

    if (!getIsStreamCipher())
    {
      // Ordinals 3 and 4 take any length directly and skip tail buffering.
      if (FMode.fpcOrdinal() == 4 || FMode.fpcOrdinal() == 3)
      {
        byte[][] blockRef2 = new byte[1][];
        system.fpc_initialize_array_dynarr(blockRef2, 0);
        blockRef2[0] = OutBuffer[0];
        FInternalEncryptFunction.invoke(InBuffer, InIndex, blockRef2, OutIndex, InSize);
        OutBuffer[0] = blockRef2[0];
        OutSize[0] = InSize;
        return;
      }

      int inPtr = InIndex;
      int outPtr = OutIndex;
      int oldSize = FTail != null ? FTail.length : 0;

      if (oldSize + InSize >= FBlockSize)
      {
        if (oldSize <= 0)
        {
          if (!FAssociatedData)
          {
            cnt = estimatedOutputSize / FBlockSize;
          }
          else
          {
            // estimatedOutputSize is 0 for associated data, so the block count comes from InSize
            // instead.
            cnt = InSize / FBlockSize;
          }
          byte[][] blockRef8 = new byte[1][];
          system.fpc_initialize_array_dynarr(blockRef8, 0);
          blockRef8[0] = FTail;
          // The leftover InSize % FBlockSize bytes are kept for the next call.
          SBUtils.setLength(blockRef8, InSize % FBlockSize);
          FTail = blockRef8[0];
          if ((FTail != null ? FTail.length : 0) > 0)
          {
            SBUtils.sbMove(InBuffer, inPtr + (FBlockSize * cnt), FTail, 0, (FTail != null ? FTail.length : 0));
          }
        }
        else
        {
          // complete the pending tail to a full block and process it first
          byte[][] blockRef3 = new byte[1][];
          system.fpc_initialize_array_dynarr(blockRef3, 0);
          blockRef3[0] = FTail;
          SBUtils.setLength(blockRef3, FBlockSize);
          FTail = blockRef3[0];
          // For example, with 5 tail bytes, 40 new bytes and a 16-byte block, diff is 11. One tail
          // block and cnt = 1 are processed, giving 32 bytes of output, and 13 bytes remain in the
          // tail.
          int diff = FBlockSize - oldSize;
          SBUtils.sbMove(InBuffer, inPtr, FTail, oldSize, diff);

          byte[][] blockRef4 = new byte[1][];
          system.fpc_initialize_array_dynarr(blockRef4, 0);
          blockRef4[0] = OutBuffer[0];
          FInternalEncryptFunction.invoke(FTail, 0, blockRef4, outPtr, FBlockSize);
          OutBuffer[0] = blockRef4[0];

          inPtr += diff;
          outPtr += FBlockSize;
          cnt = (InSize - diff) / FBlockSize;
          byte[][] blockRef9 = new byte[1][];
          system.fpc_initialize_array_dynarr(blockRef9, 0);
          blockRef9[0] = FTail;
          SBUtils.setLength(blockRef9, (InSize - diff) % FBlockSize);
          FTail = blockRef9[0];
          if ((FTail != null ? FTail.length : 0) > 0)
          {
            SBUtils.sbMove(InBuffer, inPtr + (FBlockSize * cnt), FTail, 0, (FTail != null ? FTail.length : 0));
          }
        }
      }
      else
      {
        byte[][] blockRef5 = new byte[1][];
        system.fpc_initialize_array_dynarr(blockRef5, 0);
        blockRef5[0] = FTail;
        SBUtils.setLength(blockRef5, oldSize + InSize);
        FTail = blockRef5[0];
        // Not enough for a block, so the input is only appended to the tail and no output is
        // produced.
        SBUtils.sbMove(InBuffer, inPtr, FTail, oldSize, InSize);
        cnt = 0;
      }

      if (cnt > 0)
      {
        byte[][] blockRef6 = new byte[1][];
        system.fpc_initialize_array_dynarr(blockRef6, 0);
        blockRef6[0] = OutBuffer[0];
        FInternalEncryptFunction.invoke(InBuffer, inPtr, blockRef6, outPtr, cnt * FBlockSize);
        OutBuffer[0] = blockRef6[0];
      }

      OutSize[0] = estimatedOutputSize;
      return;
    }
    else
    {
      byte[][] blockRef7 = new byte[1][];
      system.fpc_initialize_array_dynarr(blockRef7, 0);
      blockRef7[0] = OutBuffer[0];
      encryptStreamBlock(InBuffer, InIndex, blockRef7, OutIndex, InSize);
      OutBuffer[0] = blockRef7[0];
      OutSize[0] = InSize;
      return;
    }
  }

  public final void encrypt(byte[] InBuffer, int InIndex, int InSize, byte[][] OutBuffer, int OutIndex, int[] OutSize) throws EElBuiltInCryptoProviderError, EElSymmetricCryptoError
  {
    int estimatedOutputSize;

    // With padding ordinal 0 and mode ordinal 1 or 2, input must be a whole number of blocks.
    if (!getIsStreamCipher() &&  (InSize % FBlockSize) != 0 && FPadding.fpcOrdinal() == 0 && (FMode.fpcOrdinal() == 1 || FMode.fpcOrdinal() == 2))
    {
      throw new EElSymmetricCryptoError("Invalid symmetric cipher padding");
    }
    estimatedOutputSize = estimatedOutputSize(InSize, true);
    // This is a size query: it returns before initializeEncryption, so cipher state is not reset.
    if (((OutBuffer[0] != null ? OutBuffer[0].length : 0) == 0) || (OutSize[0] == 0))
    {
      if (estimatedOutputSize != 0)
      {
        OutSize[0] = estimatedOutputSize;
        return;
      }
      else
      {
        OutSize[0] = 1;
        return;
      }
    }

    if (OutSize[0] < estimatedOutputSize)
    {
      throw new EElSymmetricCryptoError("Buffer too small");
    }

    // Initialization happens only after every check has passed, so a rejected call leaves the
    // state as it was.
    initializeEncryption();

    int initialInSize = InSize;
    int cryptoInIndex = InIndex;
    int cryptoOutIndex = OutIndex;

    do
    {
      // Zero input reaches this branch on the first pass, so finalization still runs.
      if (InSize <= 0)
      {
        byte[][] blockRef2 = new byte[1][];
        system.fpc_initialize_array_dynarr(blockRef2, 0);
        blockRef2[0] = OutBuffer[0];
        int[] blockSizeRef2 = new int[1];
        blockSizeRef2[0] = OutSize[0];
        finalizeEncryption(blockRef2, cryptoOutIndex, blockSizeRef2);
        OutBuffer[0] = blockRef2[0];
        OutSize[0] = blockSizeRef2[0];
        // The reported size is the total written from OutIndex, which includes the chunks and the
        // finalization output.
        OutSize[0] = cryptoOutIndex + OutSize[0] - OutIndex;
        return;
      }

      int blockSize = (int)SBUtils.min((long)encrypt$$164$CHUNK_SIZE, (long)InSize);

      int remainingOutSize = OutSize[0];
      byte[][] blockRef1 = new byte[1][];
      system.fpc_initialize_array_dynarr(blockRef1, 0);
      blockRef1[0] = OutBuffer[0];
      int[] blockSizeRef = new int[1];
      blockSizeRef[0] = remainingOutSize;
      encryptUpdate(InBuffer, cryptoInIndex, blockSize, blockRef1, cryptoOutIndex, blockSizeRef);
      OutBuffer[0] = blockRef1[0];
      remainingOutSize = blockSizeRef[0];

      cryptoInIndex += blockSize;
      cryptoOutIndex += remainingOutSize;
      InSize -= blockSize;
      // OutSize[0] holds the remaining capacity while the loop runs.
      OutSize[0] -= remainingOutSize;
    } while (doProgress(initialInSize, initialInSize - InSize));

    // Reached only when doProgress returns false. Output already written stays in OutBuffer.
    throw new EElSymmetricCryptoError("Interrupted by user");
  }

}
