package ObnoRix.Base;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElBuiltInSymmetricCrypto extends TObject 
{
  protected int FBlockSize;  /* in bytes */
  
  protected TSBBuiltInSymmetricCryptoOperation FOperation;
  protected TElCustomCryptoKey FKeyMaterial;
  protected TSBSymmetricCryptoProcessingFunction FInternalEncryptFunction = new TSBSymmetricCryptoProcessingFunction();
  protected TSBBuiltInSymmetricCryptoMode FMode;
  //array of byte;
  protected byte[] FVector;
  protected byte[] FNonce;
  //array of byte;
  protected byte[] FTail;
  protected TSBGCMContext FGCMCtx = new TSBGCMContext();
  protected boolean FAssociatedData;
  protected int FBytesLeft;

  /**
   * Builds the 4-bit multiplication table for H. Entry n sits at HTable[2n] (high half) and
   * HTable[2n + 1] (low half), entry 0 is zero, and 16 entries fill indices 0..31.
   */
  protected final void ghashInit()
  {
 
    int i;
    int j;
    boolean b1;
    long v1;
    long v2;

    FGCMCtx.HTable[0] = 0;
    FGCMCtx.HTable[1] = 0;
    v1 = FGCMCtx.H0;
    v2 = FGCMCtx.H1;

    j = 16;
    FGCMCtx.HTable[j] = v1;
    FGCMCtx.HTable[j + 1] = v2;
    
    /* 3 */
    i = 8;
    // Each pass multiplies by x in GCM bit order with a one-bit right shift. A bit dropped off v2
    // folds back through 0xe1. Entry 8 holds H; entries 4, 2 and 1 receive H·x, H·x² and H·x³.
    while (true)
    {
      b1 = (v2 & 0x01) != 0;
      v2 = v1 << 63 | v2 >>> 1;
      v1 = v1 >>> 1;
      if (b1)
        v1 ^= 0xe100000000000000L;
      FGCMCtx.HTable[i] = v1;
      FGCMCtx.HTable[i + 1] = v2;
      i = i >>> 1;
      if (i <= 1)
        break;
    }
    
    /* 5 */
    i = 4;
    // Builds the remaining entries by XOR of their bits, e.g. entry 6 = entry 4 ^ entry 2. Here i
    // runs over 4, 8 and 16 as a HTable index.
    while (true)
    {
      v1 = FGCMCtx.HTable[i];
      v2 = FGCMCtx.HTable[i + 1];
      for (j = 2; j < i; j += 2)
      {
        FGCMCtx.HTable[i + j] = FGCMCtx.HTable[j] ^ v1;
        FGCMCtx.HTable[i + j + 1] = FGCMCtx.HTable[j + 1] ^ v2;
      }   
      i = i << 1;   
      if (i >= 32)
        break;
    }
  }
   

  /**
   * Sets Y = (Y ^ b)·H. Only b[0..15] is read, so b must hold at least 16 bytes.
   */
  protected final void ghashUpdate(byte b[])
  {

    long v1;
    long v2;
    int i;
    int j;
    int k;
    int L;
    int r;
    //array of byte;
    byte[] y = new byte[]{};

    byte[][] tempY = new byte[1][];
    system.fpc_initialize_array_dynarr(tempY, 0);
    tempY[0] = y;
    SBUtils.setLength(tempY, 16);
    y = tempY[0];

    SBUtils.getByteArrayFromInt64BE(FGCMCtx.Y0, y, 0);
    SBUtils.getByteArrayFromInt64BE(FGCMCtx.Y1, y, 8);

    // Byte 15's low nibble seeds the accumulator. Each loop step then shifts 4 bits and adds the
    // high nibble, then moves to the next lower byte's low nibble.
    L = b[15] & 0xFF;
    j = (L ^  (y[15] & 0xFF)) & 0xff;
    i = (j >>> 4) << 1;
    k = (j & 0x0F) << 1;
    v1 = FGCMCtx.HTable[k];
    v2 = FGCMCtx.HTable[k + 1];

    j = 15;

    // r holds the 4 bits shifted out, i and k the table indices of the high and low nibble
    while (j >= 0)
    {

      r = (int)v2 & 0x0F;
      v2 = v1 << 60 | v2 >>> 4;
      v1 = v1 >>> 4 ^ SBCryptoProvBuiltInSym.GCM_REM_BITS[r];
      v1 = v1 ^ FGCMCtx.HTable[i];
      v2 = v2 ^ FGCMCtx.HTable[i + 1];
      j--;
      if (j < 0)
        break;
      L = b[j] & 0xFF;
      L = (L ^  (y[j] & 0xFF)) & 0xff;
      i = (L >>> 4) << 1;
      k = (L & 0x0F) << 1;
      r = (int)v2 & 0x0F;
      v2 = v1 << 60 | v2 >>> 4;
      v1 = v1 >>> 4 ^ SBCryptoProvBuiltInSym.GCM_REM_BITS[r];
      v1 = v1 ^ FGCMCtx.HTable[k];
      v2 = v2 ^ FGCMCtx.HTable[k + 1];
    }

    FGCMCtx.Y0 = v1;
    FGCMCtx.Y1 = v2;
  }

  
  protected void initializeGCM() throws EElBuiltInCryptoProviderError
  {
    
    int i;
    int k;
    //array of byte;
    byte[] tmpBuf = new byte[]{};

    // GCM is only defined for 128-bit blocks.
    if (FBlockSize != 16)
      throw new EElBuiltInCryptoProviderError("Invalid cipher mode of operation");

    try
    {
      /* 1 */
      FGCMCtx.H0 = 0;
      FGCMCtx.H1 = 0;
      FGCMCtx.Y0 = 0;
      FGCMCtx.Y1 = 0;
      long[] tempH0 = new long[]{FGCMCtx.H0};
      long[] tempH1 = new long[]{FGCMCtx.H1};
      encryptBlock(tempH0, tempH1);
      FGCMCtx.H0 = tempH0[0];
      FGCMCtx.H1 = tempH1[0];
      // Reverses the byte order of each half to match the big-endian order in which ghashUpdate
      // reads Y.
      FGCMCtx.H0 = SBUtils.swapInt64(FGCMCtx.H0);
      FGCMCtx.H1 = SBUtils.swapInt64(FGCMCtx.H1);


      /* 2 */
      ghashInit();


      /* 3 */
      if ((FNonce != null ? FNonce.length : 0) != 12)
      {
        // A nonce that is not 12 bytes goes through GHASH with zero padding and a trailing length
        // block. For example, a 20-byte nonce rounds to 32 and gives a 48-byte buffer whose last
        // bytes hold 160 bits (0xA0). An empty nonce hashes a single zero block.
        i = (FNonce != null ? FNonce.length : 0) + 15;
        i = (i >>> 4) << 4;
        
        byte[][] tempTmpBuf = new byte[1][];
        system.fpc_initialize_array_dynarr(tempTmpBuf, 0);
        tempTmpBuf[0] = tmpBuf;
        SBUtils.setLength(tempTmpBuf, i + 16);
        tmpBuf = tempTmpBuf[0];


        SBUtils.sbMove(FNonce, 0, tmpBuf, 0, FNonce != null ? FNonce.length : 0);
        i = i + 16 - 1;
        /* NULLing the rest of the tmp buffer */

        if (i >= (FNonce != null ? FNonce.length : 0))
        {
          for (int k_ = (FNonce != null ? FNonce.length : 0) - 1; i > k_; k_++)
            tmpBuf[k_ + 1] = 0;
        }

        /* appending the nonce length in bits, then hashing the buffer */
        k = (tmpBuf != null ? tmpBuf.length : 0) - 1;
        i = (FNonce != null ? FNonce.length : 0) << 3;
        while (i > 0)
        {
          tmpBuf[k] = (byte)(i & 0xFF);
          k--;
          i = i >>> 8;
        }

        k = 0;
        while (true)
        {
          if ((tmpBuf != null ? tmpBuf.length : 0) - 1 <= k)
            break;
          ghashUpdate(SBUtils.subArray(tmpBuf, k, 16));
          k += 16;
        }

        // The hash result becomes J0. Y is cleared so it can start accumulating associated data
        // and ciphertext.
        FGCMCtx.Ctr0 = FGCMCtx.Y0;
        FGCMCtx.Ctr1 = FGCMCtx.Y1;
        FGCMCtx.Y0 = 0;
        FGCMCtx.Y1 = 0;
      }
      else
      {
        // With a 12-byte nonce, J0 is the nonce followed by the 32-bit value 1.
        FGCMCtx.Ctr0 = SBUtils.getInt64BEFromByteArray(FNonce, 0);
        FGCMCtx.Ctr1 = (long)(FNonce[9] & 0xFF) << 48
            | (long)(FNonce[8] & 0xFF) << 56
            | (long)(FNonce[10] & 0xFF) << 40
            | (long)(FNonce[11] & 0xFF) << 32
            | 1;
      }

      FGCMCtx.IV0 = (int)SBUtils.swapUInt32((int)(FGCMCtx.Ctr0 >>> 32));
      FGCMCtx.IV1 = (int)SBUtils.swapUInt32((int)(FGCMCtx.Ctr0) & 0xFFFFFFFF);
      FGCMCtx.IV2 = (int)SBUtils.swapUInt32((int)(FGCMCtx.Ctr1 >>> 32));
      FGCMCtx.IV3 = (int)SBUtils.swapUInt32((int)(FGCMCtx.Ctr1) & 0xFFFFFFFF);

      /* inc(IV3) */
      FGCMCtx.IV3 = SBUtils.swapUInt32(SBUtils.swapUInt32(FGCMCtx.IV3) + 1);

      FGCMCtx.ASize = 0;
      FGCMCtx.PSize = 0;
      // Associated data is expected before any payload.
      FAssociatedData = true;

    } finally {
      // Runs even when encryption or hashing throws.
      byte[][] releaseParam = new byte[1][];
      system.fpc_initialize_array_dynarr(releaseParam, 0);
      releaseParam[0] = tmpBuf;
      SBUtils.releaseArray(releaseParam);
    }
  } 
    
  public void initializeEncryption() throws EElBuiltInCryptoProviderError, EElSymmetricCryptoError
  {
  
    byte[] temp = FVector;
    byte[][] childParam = new byte[1][];
    system.fpc_initialize_array_dynarr(childParam, 0);
    childParam[0] = temp;
    byte[] iv = FKeyMaterial.getIV();
    // FVector takes the key material's IV length, and an empty IV leaves it empty.
    SBUtils.setLength(childParam, iv != null ? iv.length : 0);
    temp = childParam[0];

    FVector = temp;

    if ((FVector != null ? FVector.length : 0) > 0)
      SBUtils.sbMove(FKeyMaterial.getIV(), 0, FVector, 0, FVector != null ? FVector.length : 0);

    byte[][] tailParam = new byte[1][];
    system.fpc_initialize_array_dynarr(tailParam, 0);
    tailParam[0] = FTail;
    // Drops any partial block left from an earlier operation.
    SBUtils.setLength(tailParam, 0);
    FTail = tailParam[0];
    
    switch (FMode.fpcOrdinal())
    {
      // CTR and CFB8 start with one full block as FBytesLeft.
      case 3:
      case 4:
        FBytesLeft = FBlockSize;
        break;
    }

    // Key expansion has to come first: in GCM mode internalEncryptInit calls initializeGCM, which
    // encrypts an all-zero block to derive H.
    expandKeyForEncryption();

    internalEncryptInit();

    // Set only after every init step has succeeded.
    FOperation = TSBBuiltInSymmetricCryptoOperation.coEncryption;
  }
  protected final void internalEncryptInit() throws EElBuiltInCryptoProviderError, EElSymmetricCryptoError
  {
    
    try
    {
    // Stream ciphers keep FInternalEncryptFunction unchanged.
    if (!getIsStreamCipher())
    {
      if (FMode.fpcOrdinal() == 1 && FBlockSize == 8)
        new TSBSymmetricCryptoProcessingFunction(this, "internalEncryptECB8", new Class[]{byte[].class, int.class, byte[][].class, int.class, int.class}).fpcDeepCopy(FInternalEncryptFunction);
      else
        if (FMode.fpcOrdinal() == 1 && FBlockSize == 16)
          new TSBSymmetricCryptoProcessingFunction(this, "internalEncryptECB16", new Class[]{byte[].class, int.class, byte[][].class, int.class, int.class}).fpcDeepCopy(FInternalEncryptFunction);
        else
          if (FMode.fpcOrdinal() == 2 && FBlockSize == 8)
            new TSBSymmetricCryptoProcessingFunction(this, "internalEncryptCBC8", new Class[]{byte[].class, int.class, byte[][].class, int.class, int.class}).fpcDeepCopy(FInternalEncryptFunction);
          else
            if (FMode.fpcOrdinal() == 2 && FBlockSize == 16)
              new TSBSymmetricCryptoProcessingFunction(this, "internalEncryptCBC16", new Class[]{byte[].class, int.class, byte[][].class, int.class, int.class}).fpcDeepCopy(FInternalEncryptFunction);
            else
              if (FMode.fpcOrdinal() == 3 && FBlockSize == 8)
                new TSBSymmetricCryptoProcessingFunction(this, "internalEncryptCTR8", new Class[]{byte[].class, int.class, byte[][].class, int.class, int.class}).fpcDeepCopy(FInternalEncryptFunction);
              else
                if (FMode.fpcOrdinal() == 3 && FBlockSize == 16)
                  new TSBSymmetricCryptoProcessingFunction(this, "internalEncryptCTR16", new Class[]{byte[].class, int.class, byte[][].class, int.class, int.class}).fpcDeepCopy(FInternalEncryptFunction);
                else
                  if (FMode.fpcOrdinal() == 4 && FBlockSize == 8)
                    new TSBSymmetricCryptoProcessingFunction(this, "internalEncryptCFB88", new Class[]{byte[].class, int.class, byte[][].class, int.class, int.class}).fpcDeepCopy(FInternalEncryptFunction);
                  else
                    if (FMode.fpcOrdinal() == 4 && FBlockSize == 16)
                      new TSBSymmetricCryptoProcessingFunction(this, "internalEncryptCFB816", new Class[]{byte[].class, int.class, byte[][].class, int.class, int.class}).fpcDeepCopy(FInternalEncryptFunction);
                    else
                      if (FMode.fpcOrdinal() == 6 && FBlockSize == 16)
                      {
                        new TSBSymmetricCryptoProcessingFunction(this, "internalEncryptGCM", new Class[]{byte[].class, int.class, byte[][].class, int.class, int.class}).fpcDeepCopy(FInternalEncryptFunction);
                        initializeGCM();
                      }
                      else
                        if (FMode.fpcOrdinal() == 5)
                        {
                          new TSBSymmetricCryptoProcessingFunction(this, "internalEncryptCCM", new Class[]{byte[].class, int.class, byte[][].class, int.class, int.class}).fpcDeepCopy(FInternalEncryptFunction);
                          initializeCCM();
                        }
                        else
                          throw new EElSymmetricCryptoError("Invalid cipher mode of operation");
    }
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }
  
  protected void internalEncryptECB8(byte[] Buffer, int InIndex, byte[][] OutBuffer, int OutIndex, int Size)
  {
    int i;
    int a1;
    int a2;
          
    i = 0;
    // Size becomes the index of the last whole block. For example, 20 bytes gives 1, so two blocks
    // are encrypted and the trailing 4 bytes are ignored. Fewer than 8 bytes encrypts nothing.
    Size = Size / FBlockSize - 1;

    while (i <= Size)
    {
      // Both words load little-endian and are written back the same way.
      a1 = (Buffer[InIndex + 1] & 0xFF) << 8
          |(Buffer[InIndex] & 0xFF)
          |(Buffer[InIndex + 2] & 0xFF) << 16
          |(Buffer[InIndex + 3] & 0xFF) << 24;
      a2 = (Buffer[InIndex + 5] & 0xFF) << 8
          |(Buffer[InIndex + 4] & 0xFF)
          |(Buffer[InIndex + 6] & 0xFF) << 16
          |(Buffer[InIndex + 7] & 0xFF) << 24;
      
      InIndex += 8;
      
      int[] temp1= new int[]{a1};
      int[] temp2= new int[]{a2};
      encryptBlock8(temp1, temp2);
      a1 = temp1[0];
      a2 = temp2[0];
      
      OutBuffer[0][OutIndex] = (byte)(a1 & 0xFF);
      OutBuffer[0][OutIndex + 1] = (byte)(a1 >>> 8 & 0xFF);
      OutBuffer[0][OutIndex + 2] = (byte)(a1 >>> 16 & 0xFF);
      OutBuffer[0][OutIndex + 3] = (byte)(a1 >>> 24 & 0xFF);
      OutBuffer[0][OutIndex + 4] = (byte)(a2 & 0xFF);
      OutBuffer[0][OutIndex + 5] = (byte)(a2 >>> 8 & 0xFF);
      OutBuffer[0][OutIndex + 6] = (byte)(a2 >>> 16 & 0xFF);
      OutBuffer[0][OutIndex + 7] = (byte)(a2 >>> 24 & 0xFF);
      
      OutIndex += 8;
      
      i++;
    }
  }
  
}
