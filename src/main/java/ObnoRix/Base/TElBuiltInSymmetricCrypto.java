package ObnoRix.Base;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElBuiltInSymmetricCrypto extends TObject
{
    static int encrypt$$164$CHUNK_SIZE = 65536;

    protected TSBGCMContext FGCMCtx = new TSBGCMContext();
    protected byte[] FGCMH;
    protected byte[] FNonce;
    protected TSBBuiltInSymmetricCryptoOperation FOperation;
    protected byte[] FAEADY;
    protected byte[] FAEADCtr0;
    protected byte[] FVector;
    protected byte[] FTail;
    protected byte[] FPadBytes;
    protected long FAEADASize;
    protected long FAEADPSize;
    protected int FBytesLeft;
    protected long FPayloadSize;
    protected long FAssociatedDataSize;
    protected TSBBuiltInSymmetricCipherPadding FPadding;
    protected TSBBuiltInSymmetricCryptoMode FMode;
    protected TElCustomCryptoKey FKeyMaterial;
    protected byte[] FOID;
    protected int FBlockSize;
    protected boolean FAssociatedData;
    protected int FTagSize;
    protected int FKeySize;
    protected boolean FCTRLittleEndian;
    protected TSBProgressEvent FOnProgress = new TSBProgressEvent();

    protected final boolean doProgress(long Total, long Current)
    {
        boolean Cancel = false;

        // With no handler attached, processing always continues.
        if (FOnProgress.method.code != null)
            Cancel = FOnProgress.invoke(this, Total, Current);

        // Returns false when the listener asks to cancel.
        return !Cancel;
    }

    public void setKeyMaterial(TElCustomCryptoKey Material) throws EElSymmetricCryptoError
    {
        // Once FKeySize is known, every later key must have exactly that length.
        if ((FKeySize > 0) && (((Material.getValue() != null ? Material.getValue().length : 0) != FKeySize)))
            throw new EElSymmetricCryptoError("Invalid key material");
        if (!getIsStreamCipher())
        {
            // The IV must be empty or exactly one block. This check runs only once FBlockSize is
            // nonzero.
            if ((FBlockSize > 0) && (((Material.getIV() != null ? Material.getIV().length : 0) != FBlockSize) &&
                                        ((Material.getIV() != null ? Material.getIV().length : 0) != 0)))
                throw new EElSymmetricCryptoError("Required IV not set in key material");
            // only modes 0, 1, 5 and 6 may run without an IV
            if ((Material.getIV() != null ? Material.getIV().length : 0) == 0)
                switch (FMode.fpcOrdinal())
                {
                    case 0:
                    case 1:
                    case 5:
                    case 6:
                        break;
                    default:
                        throw new EElSymmetricCryptoError("Required IV not set in key material");
                }
        }
        FKeyMaterial = Material;
        // The first non-empty IV fixes the block size. After that, the check above holds later IVs
        // to it.
        if (!getIsStreamCipher())
            if ((Material.getIV() != null ? Material.getIV().length : 0) > 0)
                FBlockSize = Material.getIV() != null ? Material.getIV().length : 0;
        // An empty key leaves FKeySize unchanged.
        if ((Material.getValue() != null ? Material.getValue().length : 0) > 0)
            FKeySize = Material.getValue() != null ? Material.getValue().length : 0;
    }

    public final void setAssociatedData(boolean Value) throws EElBuiltInCryptoProviderError
    {
        int i = 0;
        int OldSize = 0;

        // Associated data applies only to modes 5 and 6.
        if ((FMode.fpcOrdinal() != 6) && (FMode.fpcOrdinal() != 5))
            throw new EElBuiltInCryptoProviderError("Invalid cipher mode of operation");
        else
        {
            // Only the change from true to false does work, and it flushes the pending tail.
            // Setting false to true throws. Setting the same value again changes nothing.
            if (FAssociatedData && !Value)
            {
                // pad the pending tail with zeros and process it
                if ((FTail != null ? FTail.length : 0) > 0)
                    switch (FOperation.fpcOrdinal())
                    {
                        case 1:
                        {
                            OldSize = FTail != null ? FTail.length : 0;
                            // SBUtils calls replace arrays through a one-element holder. The
                            // result must be copied back into the field, or the change is lost.
                            byte[][] tmpRef = new byte[1][];
                            system.fpc_initialize_array_dynarr(tmpRef, 0);
                            tmpRef[0] = FTail;
                            // The encrypt branch pads the tail to exactly one block.
                            SBUtils.setLength(tmpRef, FBlockSize);
                            FTail = tmpRef[0];
                            for (i = OldSize; i <= FBlockSize - 1; i++) 
                                FTail[i] = 0;
                            byte[][] dstRef = new byte[1][];
                            system.fpc_initialize_array_dynarr(dstRef, 0);
                            dstRef[0] = FTail;
                            // The processed output is cleared right after this call. Only the
                            // state the internal function updates is kept.
                            FInternalEncryptFunction.invoke(FTail, 0, dstRef, 0, FBlockSize);
                            FTail = dstRef[0];
                            byte[][] tmpRef1 = new byte[1][];
                            system.fpc_initialize_array_dynarr(tmpRef1, 0);
                            tmpRef1[0] = FTail;
                            SBUtils.setLength(tmpRef1, 0);
                            FTail = tmpRef1[0];
                            break;
                        }
                        case 2:
                        {
                            OldSize = FTail != null ? FTail.length : 0;
                            // Rounds the tail up to whole blocks. A 20-byte tail with 16-byte
                            // blocks gives (20 + 15) / 16 = 2 blocks, so NewSize is 32.
                            int blocks = (int)((FTail != null ? FTail.length : 0) + FBlockSize - 1) / FBlockSize;
                            int NewSize = FBlockSize * blocks;
                            byte[][] tmpRef2 = new byte[1][];
                            system.fpc_initialize_array_dynarr(tmpRef2, 0);
                            tmpRef2[0] = FTail;
                            SBUtils.setLength(tmpRef2, NewSize);
                            FTail = tmpRef2[0];
                            for (i = OldSize; i <= NewSize - 1; i++) 
                                FTail[i] = 0;
                            byte[][] dstRef1 = new byte[1][];
                            system.fpc_initialize_array_dynarr(dstRef1, 0);
                            dstRef1[0] = FTail;
                            FInternalDecryptFunction.invoke(FTail, 0, dstRef1, 0, NewSize);
                            FTail = dstRef1[0];
                            byte[][] tmpRef3 = new byte[1][];
                            system.fpc_initialize_array_dynarr(tmpRef3, 0);
                            tmpRef3[0] = FTail;
                            SBUtils.setLength(tmpRef3, 0);
                            FTail = tmpRef3[0];
                            break;
                        }
                    }
                FAssociatedData = false;
            }
            else if (!FAssociatedData && Value)
                throw new EElBuiltInCryptoProviderError("Invalid property value");
        }
    }

    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> c, int AlgID)
    {
        return false;
    }

    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> c, byte[] AlgOID)
    {
        return false;
    }

    static
    {
        fpc_init_typed_consts_helper();
    }
    protected TSBSymmetricCryptoProcessingFunction FInternalEncryptFunction = new TSBSymmetricCryptoProcessingFunction();
    protected TSBSymmetricCryptoProcessingFunction FInternalDecryptFunction = new TSBSymmetricCryptoProcessingFunction();

    /**
     * Always fails: the base class supports no algorithm.
     */
    public TElBuiltInSymmetricCrypto(int AlgID, TSBBuiltInSymmetricCryptoMode Mode) throws EElSymmetricCryptoError
    {
        throw new EElSymmetricCryptoError(SBStrUtils.format("Unsupported algorithm (%d)", new Object[]{AlgID}));
    }

    /**
     * Always fails: the base class supports no algorithm.
     */
    public TElBuiltInSymmetricCrypto(byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode) throws EElSymmetricCryptoError
    {
        throw new EElSymmetricCryptoError(SBStrUtils.format("Unsupported algorithm (%s)", new Object[]{ SBStrUtils.oidToStr(AlgOID)}));
    }

    /**
     * Initializes a new instance of the class. 
     */
    public TElBuiltInSymmetricCrypto(TSBBuiltInSymmetricCryptoMode Mode)
    {
        if (!getIsStreamCipher())
        {
            // Block ciphers map the default mode to CBC. FBlockSize stays 0 until key material
            // with an IV supplies it.
            FMode = Mode.fpcOrdinal() == 0 ? TSBBuiltInSymmetricCryptoMode.cmCBC : Mode;
            FBlockSize = 0;
        }
        else
        {
            // Stream ciphers ignore the requested mode and count in 1-byte units.
            FMode = TSBBuiltInSymmetricCryptoMode.cmDefault;
            FBlockSize = 1;
        }
        FAssociatedData = false;
        // This follows FBlockSize, so it is 0 for block ciphers and 1 for stream ciphers.
        FTagSize = FBlockSize;
        FKeyMaterial = null;
        FOID = SBUtils.emptyArray();
        FKeySize = 0;
        FCTRLittleEndian = false;
        FOperation = TSBBuiltInSymmetricCryptoOperation.coNone;
    }

    @Override
	public void Destroy()
    {
        byte[][] tmpRef = new byte[1][];
        system.fpc_initialize_array_dynarr(tmpRef, 0);
        tmpRef[0] = FNonce;
        SBUtils.releaseArray(tmpRef);
        FNonce = tmpRef[0];
        byte[][] tmpRef1 = new byte[1][];
        system.fpc_initialize_array_dynarr(tmpRef1, 0);
        tmpRef1[0] = FGCMH;
        SBUtils.releaseArray(tmpRef1);
        FGCMH = tmpRef1[0];
        byte[][] tmpRef2 = new byte[1][];
        system.fpc_initialize_array_dynarr(tmpRef2, 0);
        tmpRef2[0] = FAEADY;
        SBUtils.releaseArray(tmpRef2);
        FAEADY = tmpRef2[0];
        byte[][] tmpRef3 = new byte[1][];
        system.fpc_initialize_array_dynarr(tmpRef3, 0);
        tmpRef3[0] = FAEADCtr0;
        SBUtils.releaseArray(tmpRef3);
        FAEADCtr0 = tmpRef3[0];
        byte[][] tmpRef4 = new byte[1][];
        system.fpc_initialize_array_dynarr(tmpRef4, 0);
        tmpRef4[0] = FVector;
        SBUtils.releaseArray(tmpRef4);
        FVector = tmpRef4[0];
        byte[][] tmpRef5 = new byte[1][];
        system.fpc_initialize_array_dynarr(tmpRef5, 0);
        tmpRef5[0] = FTail;
        SBUtils.releaseArray(tmpRef5);
        FTail = tmpRef5[0];
        byte[][] tmpRef6 = new byte[1][];
        system.fpc_initialize_array_dynarr(tmpRef6, 0);
        tmpRef6[0] = FPadBytes;
        SBUtils.releaseArray(tmpRef6);
        FPadBytes = tmpRef6[0];
        byte[][] tmpRef7 = new byte[1][];
        system.fpc_initialize_array_dynarr(tmpRef7, 0);
        tmpRef7[0] = FOID;
        SBUtils.releaseArray(tmpRef7);
        FOID = tmpRef7[0];
        // Key material is only dereferenced here, not released.
        FKeyMaterial = null;
        super.Destroy();
    }

    /**
	 * Returns if the cipher is stream.
	 */
	@SuppressWarnings("unchecked")
	public boolean getIsStreamCipher()
	{
		// This dispatches on the runtime class rather than on instance fields. That is why the
		// constructor can call it before any field is set.
		return streamCipher((Class<? extends TElBuiltInSymmetricCrypto>)this.getClass());
	}
	
	protected static boolean streamCipher__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> c)
	{
		return false;
	}
	
    /**
     * Obtains the size of the buffer, required to hold the entire ouput response in case of <c>InputSize</c> input data bytes to be processed. 
     */
    protected final int estimatedOutputSize(int InputSize, boolean Encrypt) throws EElSymmetricCryptoError
    {
        int result = 0;
        if (!getIsStreamCipher())
        {
            switch (FMode.fpcOrdinal())
            {
                // Modes 3 and 4 never change the length.
                case 3:
                case 4:
                {
                    result = InputSize;
                    break;
                }
                default:
                {
                    // Decryption returns the input size as an upper bound. Padding removal can
                    // only shrink it.
                    if (!Encrypt)
                        switch (FPadding.fpcOrdinal())
                        {
                            case 0:
                            {
                                result = InputSize;
                                break;
                            }
                            case 1:
                            {
                                result = InputSize;
                                break;
                            }
                            default:
                            {
								throw new EElSymmetricCryptoError("Internal exception");
                            }
                        }
                    else
                        switch (FPadding.fpcOrdinal())
                        {
                            case 0:
                            {
                                result = InputSize;
                                break;
                            }
                            case 1:
                            {
                                // Padding always adds at least one byte, and a whole block when
                                // the input is aligned. With 16-byte blocks, 20 gives 32 and 32
                                // gives 48. A FBlockSize of 0 makes the modulo throw
                                // ArithmeticException.
                                result = FBlockSize + InputSize - InputSize % FBlockSize;
                                break;
                            }
                            default:
                            {
								throw new EElSymmetricCryptoError("Internal exception");
                            }
                        }
                    break;
                }
            }
        }
        else
            result = InputSize;
        return result;
    }

    /**
     * Sets the cipher's nonce. 
     */
    public final void setNonce(byte[] V)
    {
        FNonce = SBUtils.cloneArray(V);
    }

    protected void expandKeyForEncryption()
    {
    }

    protected void expandKeyForDecryption()
    {
    }

    /**
     * FPayloadSize and FAssociatedDataSize must be set before this runs. A size of 0 or less means
     * no associated data.
     */
    protected void initializeCCM() throws EObnoRixError
    {
        byte[] TmpBuf = new byte[0];
        int NonceBytes = 0;
        int i = 0;

        try
        {
        	
            // CCM is defined only for 16-byte blocks.
            if (FBlockSize != 16)
                throw new EElBuiltInCryptoProviderError("Invalid cipher mode of operation");
            NonceBytes = FNonce != null ? FNonce.length : 0;
            // A 7 to 13 byte nonce gives a length field of 8 down to 2 bytes.
            if ((NonceBytes < 7) || (NonceBytes > 13))
                throw new EElBuiltInCryptoProviderError("Invalid key material");
            // FTagSize must be in the allowed set encoded by this bitset. The constructor starts
            // it at the block size, which is 0 for block ciphers.
            if (!system.fpc_bitset_from_string("\u0aaa\u8000").contains(FTagSize))
                throw new EElBuiltInCryptoProviderError("Invalid property value");
            // The length field gets the 15 - NonceBytes bytes left after the flags byte and the
            // nonce. The payload size must fit in those bits, so a 13-byte nonce leaves 16 bits.
            if ((15 - NonceBytes) << 3 < SBCryptoProvBuiltInSym.bitCount(FPayloadSize))
                throw new EElBuiltInCryptoProviderError("Invalid input block size");

            byte[][] tmpRef = new byte[1][];
            system.fpc_initialize_array_dynarr(tmpRef, 0);
            tmpRef[0] = TmpBuf;
            SBUtils.setLength(tmpRef, 16);
            TmpBuf = tmpRef[0];
            // This is the CCM flags byte of block B0: (FTagSize - 2) << 2 equals 8 * ((tag - 2) /
            // 2), and 14 - NonceBytes is the length-field size minus one. For a 16-byte tag and a
            // 12-byte nonce it is (14 << 2) | 2 = 58.
            TmpBuf[0] = (byte)((FTagSize - 2 << 2 | 14 - NonceBytes) & 0xff);

            for (i = 0; i <= NonceBytes - 1; i++) 
                TmpBuf[i + 1] = (byte)(FNonce[i] & 0xff & 0xff);
            // Writes the payload size big-endian into bytes NonceBytes+1..15, so byte 15 holds the
            // lowest 8 bits. With a 12-byte nonce and a size of 0x0102, bytes 13..15 become 00 01
            // 02.
            for (i = NonceBytes + 1; i <= 15; i++) 
                TmpBuf[i] = (byte)((int)(FPayloadSize >>> (15 - i << 3)) & 0xff);
            if (FAssociatedDataSize <= 0)
                FAssociatedData = false;
            else
            {
                // Sets the Adata bit of the flags byte. Without it, associated data would not be
                // authenticated.
                TmpBuf[0] = (byte)((TmpBuf[0] & 0xff & 0xff | 64) & 0xff);
                FAssociatedData = true;
                // The encoded associated-data length is left in FTail as pending bytes ahead of
                // the associated data. Below 0xFF00 it takes 2 bytes. Up to 0xFFFFFFFF it takes
                // the marker FF FE plus 4 bytes. Beyond that it takes FF FF plus 8 bytes.
                if (FAssociatedDataSize >= 0xff00)
                {
                    if (FAssociatedDataSize > 0xffffffffL)
                    {
                        byte[][] tmpRef1 = new byte[1][];
                        system.fpc_initialize_array_dynarr(tmpRef1, 0);
                        tmpRef1[0] = FTail;
                        SBUtils.setLength(tmpRef1, 10);
                        FTail = tmpRef1[0];
                        FTail[0] = (byte)0xff;
                        FTail[1] = (byte)0xff;
                        byte[][] tmpRef2 = new byte[1][];
                        system.fpc_initialize_array_dynarr(tmpRef2, 0);
                        tmpRef2[0] = FTail;
                        SBUtils.getBytes64(FAssociatedDataSize, tmpRef2, 2);
                        FTail = tmpRef2[0];
                    }
                    else
                    {
                        byte[][] tmpRef3 = new byte[1][];
                        system.fpc_initialize_array_dynarr(tmpRef3, 0);
                        tmpRef3[0] = FTail;
                        SBUtils.setLength(tmpRef3, 6);
                        FTail = tmpRef3[0];
                        FTail[0] = (byte)0xff;
                        FTail[1] = (byte)0xfe;
                        byte[][] tmpRef4 = new byte[1][];
                        system.fpc_initialize_array_dynarr(tmpRef4, 0);
                        tmpRef4[0] = FTail;
                        SBUtils.getBytes32((int)FAssociatedDataSize, tmpRef4, 2);
                        FTail = tmpRef4[0];
                    }
                }
                else
                {
                    byte[][] tmpRef5 = new byte[1][];
                    system.fpc_initialize_array_dynarr(tmpRef5, 0);
                    tmpRef5[0] = FTail;
                    SBUtils.setLength(tmpRef5, 2);
                    FTail = tmpRef5[0];
                    byte[][] tmpRef6 = new byte[1][];
                    system.fpc_initialize_array_dynarr(tmpRef6, 0);
                    tmpRef6[0] = FTail;
                    SBUtils.getBytes16((short)((int)FAssociatedDataSize & 0xffff), tmpRef6, 0);
                    FTail = tmpRef6[0];
                }
            }

            byte[][] tmpRef7 = new byte[1][];
            system.fpc_initialize_array_dynarr(tmpRef7, 0);
            tmpRef7[0] = FAEADY;
            SBUtils.setLength(tmpRef7, 16);
            FAEADY = tmpRef7[0];
            
            byte[][] tmpRef8 = new byte[1][];
            system.fpc_initialize_array_dynarr(tmpRef8, 0);
            tmpRef8[0] = FAEADY;
            // FAEADY starts as the encryption of B0, which is the initial CBC-MAC state.
            encryptBlockArr(TmpBuf, tmpRef8);
            FAEADY = tmpRef8[0];
            
            byte[][] tmpRef9 = new byte[1][];
            system.fpc_initialize_array_dynarr(tmpRef9, 0);
            tmpRef9[0] = FAEADCtr0;
            SBUtils.setLength(tmpRef9, 16);
            FAEADCtr0 = tmpRef9[0];
            // Keeps only the length-field bits of the flags byte. The counter block must not carry
            // the Adata or tag bits.
            FAEADCtr0[0] = (byte)((short)(TmpBuf[0] & 0xff & 0xff) & 7 & 0xff);

            for (i = 0; i <= NonceBytes - 1; i++) 
                FAEADCtr0[i + 1] = (byte)(FNonce[i] & 0xff & 0xff);
            // The counter bytes start at zero, so FAEADCtr0 is counter block 0.
            for (i = NonceBytes + 1; i <= 15; i++) 
                FAEADCtr0[i] = 0;

            byte[][] tmpRef10 = new byte[1][];
            system.fpc_initialize_array_dynarr(tmpRef10, 0);
            tmpRef10[0] = FVector;
            SBUtils.setLength(tmpRef10, 16);
            FVector = tmpRef10[0];
            byte[][] tmpRef11 = new byte[1][];
            system.fpc_initialize_array_dynarr(tmpRef11, 0);
            tmpRef11[0] = FAEADCtr0;
            byte[][] tmpRef12 = new byte[1][];
            system.fpc_initialize_array_dynarr(tmpRef12, 0);
            tmpRef12[0] = FVector;
            SBCryptoProvBuiltInSym.ccmInc24(tmpRef11, tmpRef12);
            FAEADCtr0 = tmpRef11[0];
            FVector = tmpRef12[0];
        }
        finally
        {
            byte[][] tmpRef13 = new byte[1][];
            system.fpc_initialize_array_dynarr(tmpRef13, 0);
            tmpRef13[0] = TmpBuf;
            SBUtils.releaseArray(tmpRef13);
            byte[] tmpBuf = tmpRef13[0];
        }

    }
}
