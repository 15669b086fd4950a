/*
 * Implements the shared block-cipher machinery that subclasses complete by overriding the
 * single-block transforms, and runs it through an init, update and finalize cycle for both
 * directions. setKeyMaterial fixes the key and block size. initializeEncryption or
 * initializeDecryption copies the IV into FVector and binds FInternalEncryptFunction or
 * FInternalDecryptFunction to one mode routine, chosen by mode ordinal and block size.
 * encryptUpdate or decryptUpdate then feed data, and finalizeEncryption or finalizeDecryption
 * flush buffered bytes, padding and the authentication tag. Between calls the routines share
 * FVector, FTail, FBytesLeft and FPadBytes, and the AEAD modes (CCM as mode 5, GCM as mode 6) also
 * keep MAC or GHASH state and byte counts, so calls for one message must stay in order.
 */
package ObnoRix.Base;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TElBuiltInSymmetricCrypto extends TObject
{
    /**
     * Largest slice, in bytes, that the one-shot encrypt passes to encryptUpdate per step, so
     * progress is reported at least once per 65536 input bytes; for example 150000 bytes go in as
     * 65536, 65536 and 18928.
     */
    static int CHUNK_SIZE = 65536;

    /**
     * GCM working state: hash subkey halves H0/H1, the 4-bit multiplication table HTable, the
     * running GHASH value Y0/Y1, the pre-counter block Ctr0/Ctr1, the live counter IV0..IV3 as
     * little-endian words, and the byte counts ASize/PSize. initializeGCM and ghashInit fill it;
     * the GCM routines and both finalize methods read and advance it.
     */
    protected TSBGCMContext FGCMCtx = new TSBGCMContext();
    /**
     * Released together with the other buffers in Destroy.
     */
    protected byte[] FGCMH;
    /**
     * Nonce for the AEAD modes, stored by setNonce through cloneArray. initializeCCM needs 7 to 13
     * bytes; initializeGCM uses a 12-byte nonce directly as the counter prefix and hashes any
     * other length.
     */
    protected byte[] FNonce;
    // Stores the operation currently being performed
    protected TSBBuiltInSymmetricCryptoOperation FOperation;
    /**
     * CCM running CBC-MAC value, one 16-byte block. initializeCCM seeds it with the encrypted
     * first block, internalEncryptCCM and internalDecryptCCM chain it, and the finalize methods
     * XOR it with the encrypted FAEADCtr0 to form the tag.
     */
    protected byte[] FAEADY;
    /**
     * CCM counter block whose counter field is zero; its encryption masks the MAC to produce the
     * tag, and initializeCCM passes it to ccmInc24 to obtain the first payload counter in FVector.
     */
    protected byte[] FAEADCtr0;
  //array of byte;
    /**
     * CBC chaining value or CTR counter; the encrypt routines write the updated value back here so
     * the next call continues the stream.
     */
    // Current vector used in various modes of operation, if any
    protected byte[] FVector;
  //array of byte;
    /* temporary cache */
    protected byte[] FTail;
    /* cipher padding bytes */
    protected byte[] FPadBytes;
    /**
     * Associated-data bytes passed to encryptUpdate or decryptUpdate in CCM mode while
     * FAssociatedData is true; the finalize methods compare it with FAssociatedDataSize and fail
     * on any difference.
     */
    protected long FAEADASize;
    /**
     * CCM payload bytes counted the same way; on decryption the trailing tag bytes are counted
     * too, so finalizeDecryption expects FPayloadSize + FTagSize here.
     */
    protected long FAEADPSize;
    /**
     * Unused keystream bytes in the CTR and CFB routines, from 1 to FBlockSize, where FBlockSize
     * means nothing is pending. Example with 16-byte blocks: a 20-byte call uses one whole block
     * and 4 bytes of the next, so 12 remain and the following call starts with them.
     */
    protected int FBytesLeft;
    /**
     * Declared CCM plaintext length; initializeCCM writes it into the first MAC block, so it must
     * be set before initialization and must match the bytes actually supplied.
     */
    protected long FPayloadSize;
    /**
     * Declared CCM associated-data length; a positive value turns on the associated-data phase in
     * initializeCCM and selects the 2, 6 or 10-byte length prefix queued in FTail.
     */
    protected long FAssociatedDataSize;
    // Controls the padding of the last block
    protected TSBBuiltInSymmetricCipherPadding FPadding;
    // Stores the currently selected mode of operation
    protected TSBBuiltInSymmetricCryptoMode FMode;
    // Stores the key material
    protected TElCustomCryptoKey FKeyMaterial;
    /**
     * Algorithm identifier bytes; the Mode constructor sets it to an empty array and Destroy
     * releases it.
     */
    protected byte[] FOID;
    /* in bytes */
    // Stores the encryption block size
    protected int FBlockSize;
    /**
     * True while an AEAD mode takes associated data: the mode routines then only hash or MAC their
     * input and write no output. setAssociatedData(false) flushes the pending tail and moves to
     * the payload phase; the flag cannot be turned back on.
     */
    protected boolean FAssociatedData;
    /**
     * Tag length in bytes for the AEAD modes, initialized to FBlockSize by the constructor.
     * initializeCCM accepts only values in its allowed set, and the finalize methods emit or
     * compare exactly this many tag bytes.
     */
    protected int FTagSize;
    /**
     * Expected key length in bytes; 0 accepts any length, and setKeyMaterial records the first
     * non-empty key's length so later keys must match it.
     */
    protected int FKeySize;
    /* byte order of the CTR counter */
    protected boolean FCTRLittleEndian;
    /**
     * Optional progress callback consulted by doProgress; it is bound or replaced only through
     * setOnProgress.
     */
    protected TSBProgressEvent FOnProgress = new TSBProgressEvent();

    /**
     * Returns true to continue and false to stop: the handler returns a cancel flag, so the result
     * is its negation, and with no handler bound it is always true.
     */
    protected final boolean doProgress(long Total, long Current)
    {
        boolean Cancel = false;

        if (FOnProgress.method.code != null)
            Cancel = FOnProgress.invoke(this, Total, Current);

        return !Cancel;
    }

    /**
     * Validates and adopts key material. The key length must equal FKeySize once that is nonzero.
     * For block ciphers the IV must be empty or exactly FBlockSize bytes (any length passes while
     * FBlockSize is still 0), and an empty IV is accepted only in modes 0, 1, 5 and 6. A non-empty
     * IV then fixes FBlockSize: a 16-byte IV sets it to 16, after which an 8-byte IV is rejected.
     * A failed check throws before anything is stored.
     */
    public void setKeyMaterial(TElCustomCryptoKey Material) throws EElSymmetricCryptoError
    {
        if ((FKeySize > 0) && (((Material.getValue() != null ? Material.getValue().length : 0) != FKeySize)))
            throw new EElSymmetricCryptoError("Invalid key material");
        if (!getIsStreamCipher())
        {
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
        // The IV is not used yet; initializeEncryption and initializeDecryption copy it into
        // FVector, so a new key takes effect at the next initialization.
        FKeyMaterial = Material;
        if (!getIsStreamCipher())
            if ((Material.getIV() != null ? Material.getIV().length : 0) > 0)
                FBlockSize = Material.getIV() != null ? Material.getIV().length : 0;
        if ((Material.getValue() != null ? Material.getValue().length : 0) > 0)
            FKeySize = Material.getValue() != null ? Material.getValue().length : 0;
    }

    /**
     * Ends the associated-data phase of modes 5 and 6. Passing false during the phase processes
     * any buffered tail as the last, zero-padded associated-data portion and clears
     * FAssociatedData; passing true once the payload phase has started throws, and passing the
     * current value changes nothing. Any other mode throws.
     */
    public final void setAssociatedData(boolean Value) throws EElBuiltInCryptoProviderError
    {
        int i = 0;
        int OldSize = 0;

        if ((FMode.fpcOrdinal() != 6) && (FMode.fpcOrdinal() != 5))
            throw new EElBuiltInCryptoProviderError("Invalid cipher mode of operation");
        else
        {
            if (FAssociatedData && !Value)
            {
                // pad the pending tail with zeros and process it
                if ((FTail != null ? FTail.length : 0) > 0)
                    switch (FOperation.fpcOrdinal())
                    {
                        // In the branch that uses the encrypt routine the tail is always shorter
                        // than one block, because encryptUpdate keeps only the remainder, so it is
                        // zero-padded to exactly one block. Example: 5 buffered bytes become those
                        // bytes plus 11 zeros.
                        case 1:
                        {
                            OldSize = FTail != null ? FTail.length : 0;
                            byte[][] tmpRef = new byte[1][];
                            system.fpc_initialize_array_dynarr(tmpRef, 0);
                            tmpRef[0] = FTail;
                            SBUtils.setLength(tmpRef, FBlockSize);
                            FTail = tmpRef[0];
                            for (i = OldSize; i <= FBlockSize - 1; i++) 
                                FTail[i] = 0;
                            byte[][] dstRef = new byte[1][];
                            system.fpc_initialize_array_dynarr(dstRef, 0);
                            dstRef[0] = FTail;
                            // FAssociatedData is still true during this call, so the routine only
                            // updates GHASH or the CBC-MAC and writes nothing that matters to
                            // FTail.
                            FInternalEncryptFunction.invoke(FTail, 0, dstRef, 0, FBlockSize);
                            FTail = dstRef[0];
                            byte[][] tmpRef1 = new byte[1][];
                            system.fpc_initialize_array_dynarr(tmpRef1, 0);
                            tmpRef1[0] = FTail;
                            // Emptying the tail keeps these associated-data bytes out of the
                            // payload that follows.
                            SBUtils.setLength(tmpRef1, 0);
                            FTail = tmpRef1[0];
                            break;
                        }
                        // The branch that uses the decrypt routine can hold many blocks, because
                        // decryptUpdate stores all AEAD input in FTail, so the tail is rounded up
                        // to whole blocks. Example with 16-byte blocks: 37 bytes give blocks = (37
                        // + 15) / 16 = 3 and NewSize 48, with 11 zero bytes appended.
                        case 2:
                        {
                            OldSize = FTail != null ? FTail.length : 0;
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
                // Cleared only after the flush, so the routine above still ran in associated-data
                // mode.
                FAssociatedData = false;
            }
            else if (!FAssociatedData && Value)
                throw new EElBuiltInCryptoProviderError("Invalid property value");
        }
    }

    /**
     * Base answer to the per-class support query reached through isAlgorithmSupported: no
     * algorithm is supported here.
     */
    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> c, int AlgID)
    {
        return false;
    }

    /**
     * OID form of the same base answer, also false.
     */
    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> c, byte[] AlgOID)
    {
        return false;
    }

    static
    {
        // Runs once when the class is loaded; the base helper has nothing to initialize.
        fpc_init_typed_consts_helper();
    }
    // Encrypt block routine
    protected TSBSymmetricCryptoProcessingFunction FInternalEncryptFunction = new TSBSymmetricCryptoProcessingFunction();
    /**
     * Decrypt counterpart, bound by internalDecryptInit; in CTR mode it is bound to the encrypt
     * routines, since that mode only XORs keystream.
     */
    protected TSBSymmetricCryptoProcessingFunction FInternalDecryptFunction = new TSBSymmetricCryptoProcessingFunction();

    /**
     * Always fails: the base class supports no algorithm.
     */
    public TElBuiltInSymmetricCrypto(int AlgID, TSBBuiltInSymmetricCryptoMode Mode) throws EElSymmetricCryptoError
    {
        // The numeric identifier is formatted into the message and the constructor throws, so no
        // usable instance results from this overload.
        throw new EElSymmetricCryptoError(SBStrUtils.format("Unsupported algorithm (%d)", new Object[]{AlgID}));
    }

    /**
     * Always fails: the base class supports no algorithm.
     */
    public TElBuiltInSymmetricCrypto(byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode) throws EElSymmetricCryptoError
    {
        // The OID bytes are rendered with oidToStr for the message before the constructor throws.
        throw new EElSymmetricCryptoError(SBStrUtils.format("Unsupported algorithm (%s)", new Object[]{ SBStrUtils.oidToStr(AlgOID)}));
    }

    /**
     * Initializes a new instance of the class. 
     */
    public TElBuiltInSymmetricCrypto(TSBBuiltInSymmetricCryptoMode Mode)
    {
        // getIsStreamCipher dispatches on the runtime class, so a subclass that reports a stream
        // cipher is treated as one even inside this base constructor.
        if (!getIsStreamCipher())
        {
            // Mode ordinal 0 becomes CBC for block ciphers; FBlockSize stays 0 until
            // setKeyMaterial sees an IV.
            FMode = Mode.fpcOrdinal() == 0 ? TSBBuiltInSymmetricCryptoMode.cmCBC : Mode;
            FBlockSize = 0;
        }
        else
        {
            FMode = TSBBuiltInSymmetricCryptoMode.cmDefault;
            // Stream ciphers ignore the mode and work byte by byte, so block-size arithmetic
            // elsewhere divides by 1.
            FBlockSize = 1;
        }
        FAssociatedData = false;
        // The tag size copies the block size known at this point, which is 0 for block ciphers, so
        // AEAD use needs setTagSize before initialization.
        FTagSize = FBlockSize;
        FKeyMaterial = null;
        FOID = SBUtils.emptyArray();
        FKeySize = 0;
        FCTRLittleEndian = false;
        // No operation is active until an initialize method runs; the finalize methods set this
        // value again when a message completes.
        FOperation = TSBBuiltInSymmetricCryptoOperation.coNone;
    }

    /**
     * Releases every internal buffer through SBUtils.releaseArray, drops the key reference and
     * then runs the base destructor. Each field goes through a one-element array so the helper can
     * replace the reference, and the result is stored back into the field.
     */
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
        FKeyMaterial = null;
        super.Destroy();
    }

    /**
	 * Returns if the cipher is stream.
	 */
	@SuppressWarnings("unchecked")
	public boolean getIsStreamCipher()
	{
		// Calls streamCipher for the runtime class, so a subclass's class-level answer wins; the
		// base answer is false. The dispatch is rebuilt by reflection on every call, and many
		// methods call this repeatedly.
		return streamCipher((Class<? extends TElBuiltInSymmetricCrypto>)this.getClass());
	}
	
	/**
	 * Base class-level answer to the stream-cipher query: block cipher.
	 */
	protected static boolean streamCipher__fpcvirtualclassmethod__(Class<?> c)
	{
		return false;
	}
	
    /**
     * Obtains the size of the buffer, required to hold the entire ouput response in case of <c>InputSize</c> input data bytes to be processed. 
     */
    protected final int estimatedOutputSize(int InputSize, boolean Encrypt) throws EElSymmetricCryptoError
    {
        // Sizes the output of a one-shot call. Modes 3 and 4 and stream ciphers map input to
        // output one to one. For decryption padding 0 and 1 both report the input size, an upper
        // bound since padding and tags are removed later. For encryption padding 0 adds FTagSize
        // in modes 5 and 6, and padding 1 rounds up to the next whole block, always adding at
        // least one byte. Any other padding ordinal throws.
        int result = 0;
        if (!getIsStreamCipher())
        {
            switch (FMode.fpcOrdinal())
            {
                case 3:
                case 4:
                {
                    result = InputSize;
                    break;
                }
                default:
                {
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
                                if ((FMode.fpcOrdinal() == 5) || (FMode.fpcOrdinal() == 6))
                                    result += FTagSize;
                                break;
                            }
                            case 1:
                            {
                                // Example with 16-byte blocks: 30 bytes give 16 + 30 - 14 = 32,
                                // and 32 bytes give 16 + 32 - 0 = 48, because aligned data is
                                // followed by a whole pad block.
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
        // Read only by initializeGCM and initializeCCM, so the nonce has to be set before an
        // initialize method runs to take effect for that message.
        FNonce = SBUtils.cloneArray(V);
    }

    /**
     * Overridable hook run just before the encrypt routine is bound; the base version does
     * nothing. It must be ready before internalEncryptInit, since GCM and CCM setup already
     * encrypt blocks.
     */
    protected void expandKeyForEncryption()
    {
    }

    /**
     * Overridable hook for an inverse key schedule; initializeDecryption calls it only for modes 1
     * and 2, while every other mode uses the forward cipher and calls expandKeyForEncryption.
     */
    protected void expandKeyForDecryption()
    {
    }

    /**
     * Prepares CCM state from FNonce, FTagSize, FPayloadSize and FAssociatedDataSize: builds and
     * encrypts the first MAC block into FAEADY, builds the zero counter block FAEADCtr0 and the
     * first payload counter in FVector, and queues the encoded associated-data length in FTail so
     * it is MACed ahead of the associated data. It needs a 16-byte block and a nonce of N = 7 to
     * 13 bytes, leaving 15 - N bytes for the length field.
     */
    protected void initializeCCM() throws EObnoRixError
    {
        byte[] TmpBuf = new byte[0];
        int NonceBytes = 0;
        int i = 0;

        try
        {
        	
            // This CCM implementation builds 16-byte blocks throughout, so any other block size is
            // refused.
            if (FBlockSize != 16)
                throw new EElBuiltInCryptoProviderError("Invalid cipher mode of operation");
            NonceBytes = FNonce != null ? FNonce.length : 0;
            if ((NonceBytes < 7) || (NonceBytes > 13))
                throw new EElBuiltInCryptoProviderError("Invalid key material");
            // Tag sizes outside the allowed set held in this bitset constant are refused.
            if (!system.fpc_bitset_from_string("\u0aaa\u8000").contains(FTagSize))
                throw new EElBuiltInCryptoProviderError("Invalid property value");
            // The payload length must fit the 15 - N byte length field. Example: a 13-byte nonce
            // leaves 2 bytes, 16 bits, so a payload size needing more than 16 bits is refused.
            if ((15 - NonceBytes) << 3 < SBCryptoProvBuiltInSym.bitCount(FPayloadSize))
                throw new EElBuiltInCryptoProviderError("Invalid input block size");

            byte[][] tmpRef = new byte[1][];
            system.fpc_initialize_array_dynarr(tmpRef, 0);
            tmpRef[0] = TmpBuf;
            SBUtils.setLength(tmpRef, 16);
            TmpBuf = tmpRef[0];
            // Flags byte: (tag - 2) shifted left by 2 fills bits 3 to 5, and 14 - N, the length
            // field size minus one, fills bits 0 to 2. Example: tag 16 and a 13-byte nonce give
            // (14 << 2) | 1 = 57.
            TmpBuf[0] = (byte)((FTagSize - 2 << 2 | 14 - NonceBytes) & 0xff);

            // The nonce follows the flags byte from index 1.
            for (i = 0; i <= NonceBytes - 1; i++) 
                TmpBuf[i + 1] = (byte)(FNonce[i] & 0xff & 0xff);
            // The remaining bytes hold FPayloadSize big-endian: index 15 uses shift 0, index 14
            // shift 8, and so on. Example with N = 13: bytes 14 and 15 get the high and low bytes
            // of the payload length.
            for (i = NonceBytes + 1; i <= 15; i++) 
                TmpBuf[i] = (byte)((int)(FPayloadSize >>> (15 - i << 3)) & 0xff);
            // Byte counters restart for this message; the update methods add to them and the
            // finalize methods compare them with the declared sizes.
            FAEADASize = 0;
            FAEADPSize = 0;
            if (FAssociatedDataSize <= 0)
                FAssociatedData = false;
            else
            {
                // Bit 6 of the flags byte marks that associated data follows, and the cipher
                // starts in the associated-data phase.
                TmpBuf[0] = (byte)((TmpBuf[0] & 0xff & 0xff | 64) & 0xff);
                FAssociatedData = true;
                // Associated-data length prefix: below 0xff00 it is 2 bytes from getBytes16; up to
                // 0xffffffff it is 0xff, 0xfe and 4 bytes; larger sizes use 0xff, 0xff and 8
                // bytes. It sits in FTail so the update methods join it with the first
                // associated-data bytes.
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

            // The first MAC block is encrypted into a fresh 16-byte FAEADY, the starting CBC-MAC
            // value.
            byte[][] tmpRef7 = new byte[1][];
            system.fpc_initialize_array_dynarr(tmpRef7, 0);
            tmpRef7[0] = FAEADY;
            SBUtils.setLength(tmpRef7, 16);
            FAEADY = tmpRef7[0];
            
            byte[][] tmpRef8 = new byte[1][];
            system.fpc_initialize_array_dynarr(tmpRef8, 0);
            tmpRef8[0] = FAEADY;
            encryptBlockArr(TmpBuf, tmpRef8);
            FAEADY = tmpRef8[0];
            
            byte[][] tmpRef9 = new byte[1][];
            system.fpc_initialize_array_dynarr(tmpRef9, 0);
            tmpRef9[0] = FAEADCtr0;
            SBUtils.setLength(tmpRef9, 16);
            FAEADCtr0 = tmpRef9[0];
            // Counter blocks keep only the low 3 flag bits, the length field size; the
            // associated-data bit and the tag size are masked off.
            FAEADCtr0[0] = (byte)((short)(TmpBuf[0] & 0xff & 0xff) & 7 & 0xff);

            for (i = 0; i <= NonceBytes - 1; i++) 
                FAEADCtr0[i + 1] = (byte)(FNonce[i] & 0xff & 0xff);
            // The counter field is cleared, making FAEADCtr0 counter 0, whose encryption later
            // masks the tag.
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
            // ccmInc24 fills FVector from FAEADCtr0; the payload routines encrypt FVector and call
            // ccmInc24 on it after each block.
            SBCryptoProvBuiltInSym.ccmInc24(tmpRef11, tmpRef12);
            FAEADCtr0 = tmpRef11[0];
            FVector = tmpRef12[0];
        }
        finally
        {
            // TmpBuf is released whether or not one of the checks above threw.
            byte[][] tmpRef13 = new byte[1][];
            system.fpc_initialize_array_dynarr(tmpRef13, 0);
            tmpRef13[0] = TmpBuf;
            SBUtils.releaseArray(tmpRef13);
            byte[] tmpBuf = tmpRef13[0];
        }

    }
    // --- from TElBuiltInSymmetricCrypto.2.java
  

  protected final void ghashInit()
  {
 
    // Builds the 16-entry table for 4-bit GHASH multiplication from H0/H1; entry e occupies
    // HTable[2e] and HTable[2e + 1]. Entry 0 is zero and entry 8 is H. Halving passes fill entries
    // 4, 2 and 1, and XOR sums fill the rest, so entry e is the sum of the power entries whose
    // bits are set in e.
    int i;
    int j;
    boolean b1;
    long v1;
    long v2;

    // Entry 0 is the zero element, used whenever a nibble is 0.
    FGCMCtx.HTable[0] = 0;
    FGCMCtx.HTable[1] = 0;
    v1 = FGCMCtx.H0;
    v2 = FGCMCtx.H1;

    // Index 16 is entry 8, which holds H itself.
    j = 16;
    FGCMCtx.HTable[j] = v1;
    FGCMCtx.HTable[j + 1] = v2;
    
    /* 3 */
    i = 8;
    while (true)
    {
      // Each pass multiplies by x in GCM's reflected bit order: the 128-bit value shifts right by
      // one and a bit falling off the end is folded back with the reduction constant in the top
      // byte. The passes write entries 4, 2 and 1 and stop once i drops to 1.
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
    while (true)
    {
      // Power entries combine by XOR: for power entry i, entry i + j is entry i XOR entry j for
      // each j below i. Example: entry 3 = entry 2 ^ entry 1, entries 5 to 7 come from entry 4,
      // and 9 to 15 from entry 8.
      v1 = FGCMCtx.HTable[i];
      v2 = FGCMCtx.HTable[i + 1];
      for (j = 2; j < i; j += 2)
      {
        FGCMCtx.HTable[i + j] = FGCMCtx.HTable[j] ^ v1;
        FGCMCtx.HTable[i + j + 1] = FGCMCtx.HTable[j + 1] ^ v2;
      }   
      i = i << 1;   
      // Stops after entry 8 (index 16) has been combined, which completes all 16 entries.
      if (i >= 32)
        break;
    }
  }
   

  protected final void ghashUpdate(byte b[])
  {

    // Absorbs one 16-byte block: Y becomes (Y XOR b) times H, kept in FGCMCtx.Y0/Y1. Y is expanded
    // to bytes, then the bytes are taken from index 15 down to 0, each as two table lookups on its
    // nibbles with a 4-bit shift and reduction between them. Only the first 16 bytes of b are
    // read, so callers pass exactly one block, zero-padded where needed.
    long v1;
    long v2;
    int i;
    int j;
    int k;
    int L;
    int r;
    //array of byte;
    byte[] y = new byte[]{};

    // y is Y's big-endian byte image, so y[j] lines up with b[j].
    byte[][] tempY = new byte[1][];
    system.fpc_initialize_array_dynarr(tempY, 0);
    tempY[0] = y;
    SBUtils.setLength(tempY, 16);
    y = tempY[0];

    SBUtils.getByteArrayFromInt64BE(FGCMCtx.Y0, y, 0);
    SBUtils.getByteArrayFromInt64BE(FGCMCtx.Y1, y, 8);

    // The last byte goes first: its low nibble seeds the accumulator from the table and its high
    // nibble is added after the first shift.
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

      // Shifts the accumulator right by 4 bits; the 4 bits shifted out index GCM_REM_BITS, which
      // supplies the reduction term folded into the top.
      r = (int)v2 & 0x0F;
      v2 = v1 << 60 | v2 >>> 4;
      v1 = v1 >>> 4 ^ SBCryptoProvBuiltInSym.GCM_REM_BITS[r];
      v1 = v1 ^ FGCMCtx.HTable[i];
      v2 = v2 ^ FGCMCtx.HTable[i + 1];
      j--;
      if (j < 0)
        break;
      // Next byte to the left; its low nibble k is added after this shift and its high nibble i
      // after the shift at the top of the next pass.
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

    // The product becomes the running GHASH value for the next block.
    FGCMCtx.Y0 = v1;
    FGCMCtx.Y1 = v2;
  }

  
  protected void initializeGCM() throws EElBuiltInCryptoProviderError
  {
    
    // Sets up GCM for one message: derives H by encrypting the zero block, builds the table,
    // derives the pre-counter block J0 into Ctr0/Ctr1 from FNonce, loads J0 + 1 into IV0..IV3 as
    // the first payload counter, clears Y and the byte counts, and enters the associated-data
    // phase. Only 16-byte blocks are accepted.
    int i;
    int k;
    //array of byte;
    byte[] tmpBuf = new byte[]{};

    if (FBlockSize != 16)
      throw new EElBuiltInCryptoProviderError("Invalid cipher mode of operation");

    try
    {
      /* 1 */
      FGCMCtx.H0 = 0;
      FGCMCtx.H1 = 0;
      FGCMCtx.Y0 = 0;
      FGCMCtx.Y1 = 0;
      // encryptBlock takes two 64-bit halves; both are zero, so this yields E(0), and swapInt64
      // turns the halves into the byte order used by the table arithmetic.
      long[] tempH0 = new long[]{FGCMCtx.H0};
      long[] tempH1 = new long[]{FGCMCtx.H1};
      encryptBlock(tempH0, tempH1);
      FGCMCtx.H0 = tempH0[0];
      FGCMCtx.H1 = tempH1[0];
      FGCMCtx.H0 = SBUtils.swapInt64(FGCMCtx.H0);
      FGCMCtx.H1 = SBUtils.swapInt64(FGCMCtx.H1);


      /* 2 */
      ghashInit();


      /* 3 */
      if ((FNonce != null ? FNonce.length : 0) != 12)
      {
        // Nonces other than 12 bytes are hashed: zero-padded to a multiple of 16 and followed by a
        // 16-byte block ending with the nonce length in bits. Example: a 20-byte nonce gives i =
        // 32, a 48-byte buffer, 160 in the last byte and three GHASH blocks.
        i = (FNonce != null ? FNonce.length : 0) + 15;
        i = (i >>> 4) << 4;
        
        byte[][] tempTmpBuf = new byte[1][];
        system.fpc_initialize_array_dynarr(tempTmpBuf, 0);
        tempTmpBuf[0] = tmpBuf;
        SBUtils.setLength(tempTmpBuf, i + 16);
        tmpBuf = tempTmpBuf[0];


        SBUtils.sbMove(FNonce, 0, tmpBuf, 0, FNonce != null ? FNonce.length : 0);
        // i now indexes the last byte of the buffer; the loop below zeroes every byte after the
        // nonce up to it.
        i = i + 16 - 1;
        /* NULLing the rest of the tmp buffer */

        if (i >= (FNonce != null ? FNonce.length : 0))
        {
          for (int k_ = (FNonce != null ? FNonce.length : 0) - 1; i > k_; k_++)
            tmpBuf[k_ + 1] = 0;
        }

        /* appending the nonce length in bits, then hashing the buffer */
        k = (tmpBuf != null ? tmpBuf.length : 0) - 1;
        // The bit length is written big-endian from the last byte backwards. Example: a 40-byte
        // nonce gives 320, stored as 0x01 and 0x40 in the last two bytes.
        i = (FNonce != null ? FNonce.length : 0) << 3;
        while (i > 0)
        {
          tmpBuf[k] = (byte)(i & 0xFF);
          k--;
          i = i >>> 8;
        }

        k = 0;
        // Hashes each 16-byte block in turn; the break comes once k passes the start of the last
        // block.
        while (true)
        {
          if ((tmpBuf != null ? tmpBuf.length : 0) - 1 <= k)
            break;
          ghashUpdate(SBUtils.subArray(tmpBuf, k, 16));
          k += 16;
        }

        // The hash result is J0; Y is cleared so the message hash starts from zero.
        FGCMCtx.Ctr0 = FGCMCtx.Y0;
        FGCMCtx.Ctr1 = FGCMCtx.Y1;
        FGCMCtx.Y0 = 0;
        FGCMCtx.Y1 = 0;
      }
      else
      {
        // For 12-byte nonces J0 is the nonce followed by a big-endian 32-bit 1: Ctr0 takes bytes 0
        // to 7, and Ctr1 takes bytes 8 to 11 in its upper half with 1 in the lowest bit.
        FGCMCtx.Ctr0 = SBUtils.getInt64BEFromByteArray(FNonce, 0);
        FGCMCtx.Ctr1 = (long)(FNonce[9] & 0xFF) << 48
            | (long)(FNonce[8] & 0xFF) << 56
            | (long)(FNonce[10] & 0xFF) << 40
            | (long)(FNonce[11] & 0xFF) << 32
            | 1;
      }

      // The counter block is split into four 32-bit words in the little-endian layout
      // blockToUints16 produces, so IV0..IV3 can go straight into encryptBlock16.
      FGCMCtx.IV0 = (int)SBUtils.swapUInt32((int)(FGCMCtx.Ctr0 >>> 32));
      FGCMCtx.IV1 = (int)SBUtils.swapUInt32((int)(FGCMCtx.Ctr0) & 0xFFFFFFFF);
      FGCMCtx.IV2 = (int)SBUtils.swapUInt32((int)(FGCMCtx.Ctr1 >>> 32));
      FGCMCtx.IV3 = (int)SBUtils.swapUInt32((int)(FGCMCtx.Ctr1) & 0xFFFFFFFF);

      /* inc(IV3) */
      FGCMCtx.IV3 = SBUtils.swapUInt32(SBUtils.swapUInt32(FGCMCtx.IV3) + 1);

      FGCMCtx.ASize = 0;
      FGCMCtx.PSize = 0;
      // GCM always begins in the associated-data phase, so setAssociatedData(false) is needed
      // before any payload, even with no associated data.
      FAssociatedData = true;

    } finally {
      // tmpBuf is released even if encryption or hashing throws.
      byte[][] releaseParam = new byte[1][];
      system.fpc_initialize_array_dynarr(releaseParam, 0);
      releaseParam[0] = tmpBuf;
      SBUtils.releaseArray(releaseParam);
    }
  } 
    
  public void initializeEncryption() throws EElBuiltInCryptoProviderError, EElSymmetricCryptoError
  {
  
    // Starts an encryption: copies the key material's IV into FVector (empty when there is none),
    // clears the tail, marks CTR and CFB keystream as used up, runs the key-schedule hook, binds
    // the mode routine (which also sets up GCM or CCM state) and records the operation.
    // setKeyMaterial must have run first, since FKeyMaterial is dereferenced.
    byte[] temp = FVector;
    byte[][] childParam = new byte[1][];
    system.fpc_initialize_array_dynarr(childParam, 0);
    childParam[0] = temp;
    byte[] iv = FKeyMaterial.getIV();
    // FVector is resized to the IV length, which is what the mode routines later check against
    // FBlockSize.
    SBUtils.setLength(childParam, iv != null ? iv.length : 0);
    temp = childParam[0];

    FVector = temp;

    if ((FVector != null ? FVector.length : 0) > 0)
      SBUtils.sbMove(FKeyMaterial.getIV(), 0, FVector, 0, FVector != null ? FVector.length : 0);

    byte[][] tailParam = new byte[1][];
    system.fpc_initialize_array_dynarr(tailParam, 0);
    tailParam[0] = FTail;
    SBUtils.setLength(tailParam, 0);
    FTail = tailParam[0];
    
    switch (FMode.fpcOrdinal())
    {
      // FBytesLeft = FBlockSize means no leftover keystream, so the first CTR or CFB call starts
      // on a fresh block.
      case 3:
      case 4:
        FBytesLeft = FBlockSize;
        break;
    }

    // The key schedule runs before internalEncryptInit because initializeGCM and initializeCCM
    // already encrypt blocks.
    expandKeyForEncryption();

    internalEncryptInit();

    FOperation = TSBBuiltInSymmetricCryptoOperation.coEncryption;
  }
  protected final void internalEncryptInit() throws EElBuiltInCryptoProviderError, EElSymmetricCryptoError
  {
    
    // Binds FInternalEncryptFunction, by method name through reflection, to the routine for the
    // mode ordinal and block size: modes 1 to 4 have 8-byte and 16-byte variants, GCM needs
    // 16-byte blocks, and CCM checks its block size in initializeCCM. Any other block-cipher
    // combination throws, and stream ciphers bind nothing. fpcDeepCopy copies the new binding into
    // the existing field object.
    try
    {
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
                        // GCM state is built right after binding, since it needs the prepared key
                        // and the nonce.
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
    catch (Throwable undeclared)
    {
      // Any throwable, including checked exceptions and reflection failures, leaves through
      // rethrow as it is.
      throw rethrow(undeclared);
    }
  }
  
  protected void internalEncryptECB8(byte[] Buffer, int InIndex, byte[][] OutBuffer, int OutIndex, int Size)
  {
    // Encrypts Size / FBlockSize independent 8-byte blocks; a trailing partial block is ignored,
    // so callers pass whole blocks. Each block is read as two little-endian 32-bit words,
    // encrypted by encryptBlock8 and written back in the same byte order, and no chaining state is
    // touched.
    int i;
    int a1;
    int a2;
          
    i = 0;
    // Size becomes the index of the last block, so an input below 8 bytes runs no pass.
    Size = Size / FBlockSize - 1;

    while (i <= Size)
    {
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
  
    // --- from TElBuiltInSymmetricCrypto.3.java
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

    protected void internalEncryptECB16(byte[] Buffer, int InIndex, byte[][] OutBuffer, int OutIndex, int Size) {
        // Same independent-block processing with four little-endian words per 16-byte block;
        // FVector is neither read nor written.
        int Count = Size / FBlockSize;
        for (int Index = 0; Index <= Count - 1; Index++) {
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

    protected void internalEncryptCBC8(byte[] Buffer, int InIndex, byte[][] OutBuffer, int OutIndex, int Size) throws EElSymmetricCryptoError {
        // CBC encryption: each plaintext block is XORed into the running vector, encrypted,
        // written out, and becomes the vector for the next block. The running vector starts from
        // FVector and is stored back at the end, so consecutive calls form one chain. FVector must
        // be exactly one block long, otherwise the call throws before writing.
        int IV0 = 0;
        int IV1 = 0;
        int[] B0 = new int[1];
        int[] B1 = new int[1];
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
        // Saving the last ciphertext block lets the next call continue the chain instead of
        // restarting from the IV.
        uIntsToBlock8(IV0, IV1, FVector);
    }

    protected void internalEncryptCBC16(byte[] Buffer, int InIndex, byte[][] OutBuffer, int OutIndex, int Size) throws EElSymmetricCryptoError {
        // Same chain as internalEncryptCBC8, over four 32-bit words per 16-byte block.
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

    protected void internalEncryptCTR8(byte[] Buffer, int InIndex, byte[][] OutBuffer, int OutIndex, int Size) throws EElSymmetricCryptoError {
        // CTR encryption over 8-byte blocks: output is input XOR E(counter). The counter is read
        // from FVector, advanced after each fully used block and written back, and the keystream
        // of a partly used block stays in FTail with FBytesLeft bytes unused. Example: calls of 3
        // and then 10 bytes use bytes 0 to 2 of the first keystream block, then bytes 3 to 7, then
        // 5 bytes of a second block.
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
            // Leftover keystream starts at FTail[FBlockSize - FBytesLeft]; at most FBytesLeft
            // bytes or the whole input, whichever is smaller, are taken from it.
            int Count = (int) SBUtils.min((long) FBytesLeft, (long) Size);
            for (int Index = 0; Index <= Count - 1; Index++)
                OutBuffer[0][OutIndex + Index] = (byte) ((FTail[FBlockSize - FBytesLeft + Index] & 0xff & 0xff ^
                        (Buffer[InIndex + Index] & 0xff & 0xff)) & 0xff);
            FBytesLeft = FBytesLeft - Count;
            OutIndex += Count;
            InIndex += Count;
            Size -= Count;
            // The counter of a partly used block is not advanced when the block is started, so it
            // is advanced only now that all its keystream is spent.
            if (FBytesLeft == 0) {
                // Counter step. The XOR with 0x80000000 makes these signed comparisons behave as
                // unsigned ones. Little-endian counters just increment IV0 unless it is
                // 0xFFFFFFFF. Big-endian counters add 0x1000000 to IV1, which raises block byte 7,
                // unless that byte is 0xFF. Carry cases go to incrementCounter8.
                if (!FCTRLittleEndian || (IV0 ^ 0x80000000) >= 0x7fffffff) {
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
        // Whole blocks each get a fresh keystream block for the current counter value.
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
            // The full keystream block is kept in FTail; only its first Size bytes are used now.
            uIntsToBlock8(B0, B1, FTail);
            for (int Index = 0; Index <= Size - 1; Index++)
                OutBuffer[0][OutIndex + Index] = (byte) ((FTail[Index] & 0xff & 0xff ^ (Buffer[InIndex + Index] & 0xff & 0xff)) & 0xff);
            // Example with 8-byte blocks: 3 trailing bytes leave FBytesLeft = 5 for the next call.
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
        // The counter written back belongs to the partly used block when FBytesLeft is below
        // FBlockSize, and is the next unused one otherwise.
        uIntsToBlock8(IV0, IV1, FVector);
    }

    // --- from TElBuiltInSymmetricCrypto.4.java


    protected void internalEncryptCTR16(byte[] Buffer, int InIndex, byte[][] OutBuffer, int OutIndex, int Size) throws EElSymmetricCryptoError {
        // Same stream logic as internalEncryptCTR8 over 16-byte blocks. In little-endian mode IV0
        // is incremented unless it is 0xFFFFFFFF; in big-endian mode 0x1000000 is added to IV3,
        // raising block byte 15, unless that byte is 0xFF; carries go to incrementCounter16.
        int Index;
        int Count;
        int blockIdx;
        int factBlockSize;
        int IV0, IV1, IV2, IV3;

        factBlockSize = (FVector != null ? FVector.length : 0);
        if (factBlockSize != FBlockSize)
            throw new EElSymmetricCryptoError("Invalid key material");

        int[] tempUints0 = new int[1];
        int[] tempUints1 = new int[1];
        int[] tempUints2 = new int[1];
        int[] tempUints3 = new int[1];
        blockToUints16(FVector, tempUints0, tempUints1, tempUints2, tempUints3);
        IV0 = tempUints0[0];
        IV1 = tempUints1[0];
        IV2 = tempUints2[0];
        IV3 = tempUints3[0];
        // if there are some stale data left from the previous invocation, process it first
        {
            if (FBlockSize > FBytesLeft) {
                // Example with FBytesLeft = 12 and Size = 5: keystream bytes 4 to 8 of FTail are
                // used and FBytesLeft drops to 7.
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
                if (FBytesLeft == 0) {
                    // this means that we handled the last block
                    // need to adjust the IV contents for the next invocation
                    if (FCTRLittleEndian && ((0x80000000 ^ IV0) < 0x7FFFFFFF))
                        IV0 = IV0 + 1;
                    else if (!FCTRLittleEndian && ((0x80000000 ^ IV3) < 0x7F000000))
                        IV3 += 0x1000000;
                    else {
                        {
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
            // Each pass encrypts a copy of the counter words, leaving IV0..IV3 unchanged until the
            // step after the XOR.
            Count = Size / FBlockSize;
            {
                blockIdx = Count - 1;
                Index = 0;
                if (blockIdx >= Index) {
                    Index--;
                    do {
                        Index++;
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
            uIntsToBlock16(IV0, IV1, IV2, IV3, FVector);
        }
    }

    protected void internalEncryptCFB88(byte[] Buffer, int InIndex, byte[][] OutBuffer, int OutIndex, int Size) throws EElSymmetricCryptoError {
        // CFB over 8-byte blocks with byte-level continuation. For whole blocks, E(vector) XOR
        // plaintext is the ciphertext and the next vector. A trailing partial block encrypts the
        // vector, uses the first Size keystream bytes, then shifts FVector left by Size and
        // appends that ciphertext, so FVector holds the unused keystream followed by ciphertext.
        // The next call uses that keystream first and shifts again, so once it is used up FVector
        // is exactly the last ciphertext block.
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
                            // The leftover keystream sits at the front of FVector after the
                            // earlier shift, so indexing starts at 0.
                            OutBuffer[0][OutIndex + Index] = (byte) (((FVector[Index] & 0xFF) & 0xFF ^ (Buffer[InIndex + Index] & 0xFF) & 0xFF) & 0xFF);
                        } while (blockIdx > Index);
                    }
                }
                {
                    // Moves the still unused bytes to the front, before the new ciphertext is
                    // appended behind them.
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
                    // Appends the ciphertext just produced. Example with 8-byte blocks and 3 bytes
                    // used earlier: FVector was keystream[3..7] plus ciphertext[0..2]; after 5
                    // more bytes it is ciphertext[0..7].
                    blockIdx = FBlockSize - 1;
                    Index = FBlockSize - Count;
                    if (blockIdx >= Index) {
                        Index--;
                        do {
                            Index++;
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
        // If the leftover keystream was used up, FVector is now the last ciphertext block; if not,
        // Size is 0 and the vector is stored back unchanged below.
        int[] tempUInts8_0 = new int[1];
        int[] tempUInts8_1 = new int[1];
        blockToUInts8(FVector, tempUInts8_0, tempUInts8_1);
        IV0 = tempUInts8_0[0];
        IV1 = tempUInts8_1[0];
        // handle the whole blocks
        {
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
                        // Encrypted vector XOR plaintext is the ciphertext, which stays in IV0/IV1
                        // as the next vector.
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
            if (Size <= 0) {
                // no incomplete data left, just save the IV
                {
                    uIntsToBlock8(IV0, IV1, FVector);
                }
            } else {
                // generate the next key block
                {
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
                // FBytesLeft equals FBlockSize here, since any earlier leftover was used up when
                // Size is still positive, so it becomes FBlockSize - Size.
                FBytesLeft = FBytesLeft - Size;
                if (FBytesLeft == 0) {
                    // this means that we handled the last block
                    FBytesLeft = FBlockSize;
                }
            }
        }
    }

    protected void internalEncryptCFB816(byte[] Buffer, int InIndex, byte[][] OutBuffer, int OutIndex, int Size) throws EElSymmetricCryptoError {
        // Same CFB shift-register logic as internalEncryptCFB88, over four words per 16-byte
        // block.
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
        blockToUints16(FVector, tempUints0, tempUints1, tempUints2, tempUints3);
        IV0 = tempUints0[0];
        IV1 = tempUints1[0];
        IV2 = tempUints2[0];
        IV3 = tempUints3[0];
        // handle the whole blocks
        {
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

    // --- from TElBuiltInSymmetricCrypto.5.java



  protected void internalEncryptGCM(byte[] Buffer, int InIndex, byte[][] OutBuffer, int OutIndex, int Size)
  {
    // GCM processing of whole 16-byte blocks only; partial data is buffered by encryptUpdate and
    // handled in finalizeEncryption. In the payload phase each block is XORed with E(counter), the
    // ciphertext is absorbed into GHASH and the counter's last four bytes are incremented
    // big-endian. In the associated-data phase the input is only hashed and nothing is written.
    byte[] block =  new byte[0];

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
        // Counter step as in initializeGCM: swap, add 1, swap back.
        FGCMCtx.IV3 = SBUtils.swapUInt32(SBUtils.swapUInt32(FGCMCtx.IV3) + 1);

        ghashUpdate(block);
      }
    }
    else
    {
      // Associated data is hashed as it is; OutIndex stays put since nothing is written.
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
    // CCM processing of whole 16-byte blocks. Every block, associated data or plaintext, is folded
    // into the CBC-MAC in FAEADY; in the payload phase each block is then also encrypted with the
    // counter in FVector, which ccmInc24 advances after every block. The MAC is taken first
    // because it covers the plaintext.
    byte[] block = new byte[0];
    int cnt = Size / FBlockSize;

    byte[][] blockRef2 = new byte[1][];
    system.fpc_initialize_array_dynarr(blockRef2, 0);
    blockRef2[0] = block;
    SBUtils.setLength(blockRef2, FBlockSize);
    block = blockRef2[0];

    int i = InIndex;

    byte[] temp = FAEADY;
    int[] tempRef0 = new int[1];
    int[] tempRef1 = new int[1];
    int[] tempRef2 = new int[1];
    int[] tempRef3 = new int[1];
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

    // The MAC is stored back so the next call and finalizeEncryption continue from it.
    uIntsToBlock16(Y0, Y1, Y2, Y3, FAEADY);

    // counter mode encryption of the payload
    if (!FAssociatedData)
    {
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
        // ccmInc24 receives FVector as both arguments, so the counter is advanced within FVector.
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
    // Encrypts the next portion of a message. With an empty OutBuffer or OutSize 0 it only reports
    // the needed size (1 when that is 0). Block modes other than CTR and CFB emit whole blocks and
    // keep the remainder in FTail, and the AEAD associated-data phase emits nothing. It throws
    // when OutSize is below the estimate. Example with 16-byte blocks: a 5-byte tail plus 30 input
    // bytes emit 32 bytes and leave a 3-byte tail.
    int estimatedOutputSize;
    int cnt;
    // Empty input writes nothing and leaves all state unchanged.
    if (InSize == 0)
    {
      OutSize[0] = 0;
      return;
    }

    if (!getIsStreamCipher() && FMode.fpcOrdinal() != 4 && FMode.fpcOrdinal() != 3)
    {
      if ((FMode.fpcOrdinal() != 6 && FMode.fpcOrdinal() != 5) || !FAssociatedData)
      {
        estimatedOutputSize = (FTail != null ? FTail.length : 0) + InSize;
        // Rounds down to whole blocks, for example 35 becomes 35 - 35 % 16 = 32.
        estimatedOutputSize -= estimatedOutputSize % FBlockSize;
      }
      else
      {
        // Associated data produces no ciphertext, so no output space is required.
        estimatedOutputSize = 0;
      }
    }
    else
    {
      estimatedOutputSize = InSize;
    }

    // Size query: no byte is processed and no counter changes, so the same data has to be passed
    // again with a buffer.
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
      // CTR and CFB keep their own partial-block state, so data goes straight through byte for
      // byte.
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

      // Tail plus input make at least one whole block.
      if (oldSize + InSize >= FBlockSize)
      {
        if (oldSize <= 0)
        {
          if (!FAssociatedData)
          {
            // Without a tail the block count is the estimate divided into blocks; in the
            // associated-data phase the estimate is 0, so the count comes from InSize.
            cnt = estimatedOutputSize / FBlockSize;
          }
          else
          {
            cnt = InSize / FBlockSize;
          }
          byte[][] blockRef8 = new byte[1][];
          system.fpc_initialize_array_dynarr(blockRef8, 0);
          blockRef8[0] = FTail;
          // Bytes after the last whole block become the new tail.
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
          int diff = FBlockSize - oldSize;
          SBUtils.sbMove(InBuffer, inPtr, FTail, oldSize, diff);

          byte[][] blockRef4 = new byte[1][];
          system.fpc_initialize_array_dynarr(blockRef4, 0);
          blockRef4[0] = OutBuffer[0];
          FInternalEncryptFunction.invoke(FTail, 0, blockRef4, outPtr, FBlockSize);
          OutBuffer[0] = blockRef4[0];

          inPtr += diff;
          outPtr += FBlockSize;
          // Example: a 5-byte tail and 30 input bytes use diff = 11 to finish the tail block,
          // leaving (30 - 11) / 16 = 1 block and a 3-byte tail.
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
        // Not enough for a block: everything is appended to the tail and nothing is written.
        byte[][] blockRef5 = new byte[1][];
        system.fpc_initialize_array_dynarr(blockRef5, 0);
        blockRef5[0] = FTail;
        SBUtils.setLength(blockRef5, oldSize + InSize);
        FTail = blockRef5[0];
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

      // The estimate is reported as the bytes written; it is 0 during the associated-data phase.
      OutSize[0] = estimatedOutputSize;
      return;
    }
    else
    {
      byte[][] blockRef7 = new byte[1][];
      system.fpc_initialize_array_dynarr(blockRef7, 0);
      blockRef7[0] = OutBuffer[0];
      // Stream ciphers hand the data to encryptStreamBlock, which is empty in the base class.
      encryptStreamBlock(InBuffer, InIndex, blockRef7, OutIndex, InSize);
      OutBuffer[0] = blockRef7[0];
      OutSize[0] = InSize;
      return;
    }
  }

  public final void encrypt(byte[] InBuffer, int InIndex, int InSize, byte[][] OutBuffer, int OutIndex, int[] OutSize) throws EElBuiltInCryptoProviderError, EElSymmetricCryptoError
  {
    // One-shot encryption of a buffer: rejects unaligned input for modes 1 and 2 without padding,
    // answers size queries, then initializes and feeds the input to encryptUpdate in CHUNK_SIZE
    // slices, reporting progress after each, and ends with finalizeEncryption. On return OutSize
    // is the total number of bytes written from OutIndex. If the progress callback cancels, it
    // throws with the message incomplete.
    int estimatedOutputSize;

    if (!getIsStreamCipher() &&  (InSize % FBlockSize) != 0 && FPadding.fpcOrdinal() == 0 && (FMode.fpcOrdinal() == 1 || FMode.fpcOrdinal() == 2))
    {
      throw new EElSymmetricCryptoError("Invalid symmetric cipher padding");
    }
    estimatedOutputSize = estimatedOutputSize(InSize, true);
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

    // Initialization restarts all cipher state from the key material's IV, so any earlier partial
    // message is discarded.
    initializeEncryption();

    int initialInSize = InSize;
    int cryptoInIndex = InIndex;
    int cryptoOutIndex = OutIndex;

    do
    {
      if (InSize <= 0)
      {
        byte[][] blockRef2 = new byte[1][];
        system.fpc_initialize_array_dynarr(blockRef2, 0);
        blockRef2[0] = OutBuffer[0];
        int[] blockSizeRef2 = new int[1];
        blockSizeRef2[0] = OutSize[0];
        // All input is consumed; finalizeEncryption writes padding or the tag after the bytes so
        // far, and OutSize becomes their total distance from OutIndex.
        finalizeEncryption(blockRef2, cryptoOutIndex, blockSizeRef2);
        OutBuffer[0] = blockRef2[0];
        OutSize[0] = blockSizeRef2[0];
        OutSize[0] = cryptoOutIndex + OutSize[0] - OutIndex;
        return;
      }

      int blockSize = (int)SBUtils.min((long)CHUNK_SIZE, (long)InSize);

      // OutSize[0] holds the capacity still free; encryptUpdate replaces it with the bytes
      // written.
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
      // The free capacity shrinks by what was written.
      OutSize[0] -= remainingOutSize;
    } while (doProgress(initialInSize, initialInSize - InSize));

    // Reached only when doProgress returns false.
    throw new EElSymmetricCryptoError("Interrupted by user");
  }

    // --- from TElBuiltInSymmetricCrypto.6.java

    public final void
    encrypt(
            InputStream InStream,
            OutputStream OutStream) throws
            EElBuiltInCryptoProviderError,
            EElSymmetricCryptoError,
            IOException {
        // Encrypts a whole stream: reads up to 16384 bytes at a time until read returns 0 or -1,
        // writes what encryptUpdate produces for each chunk, then writes the finalization output.
        // Unlike the buffer overload it does not call doProgress. Each read goes into tmp and is
        // copied into buffer before use.
        byte[][] buffer = new byte[][]{new byte[0]};
        byte[][] outBuffer = new byte[][]{new byte[0]};
        byte[][] tmp = new byte[][]{new byte[0]};
        int size, bytesLeft, outSize;
        int[] outSizeRef;
        // Starting near Integer.MAX_VALUE (whole blocks for block ciphers), the loop in effect runs
        // until read returns 0 or -1.
        bytesLeft = getIsStreamCipher() ? Integer.MAX_VALUE : Integer.MAX_VALUE - Integer.MAX_VALUE % FBlockSize;
        try {
            if (!getIsStreamCipher() && bytesLeft % FBlockSize != 0 && FPadding.fpcOrdinal() == 0 && (FMode.fpcOrdinal() == 1 || FMode.fpcOrdinal() == 2))
                throw new EElSymmetricCryptoError("Invalid symmetric cipher padding");
            SBUtils.setLength(buffer, 16384);
            SBUtils.setLength(outBuffer, 16384);
            SBUtils.setLength(tmp, 16384, false);
            initializeEncryption();
            // the stream is read and encrypted in chunks of 16384 bytes
            while (bytesLeft > 0) {
                size = InStream.read(tmp[0], 0, (int)SBUtils.min(16384L, bytesLeft));
                if (size <= 0)
                    break;
                SBUtils.sbMove(tmp[0], 0, buffer[0], 0, size, false);
                bytesLeft -= size;
                outSize = 16384;
                outSizeRef = new int[]{outSize};
                encryptUpdate(buffer[0], 0, size, outBuffer, 0, outSizeRef);
                outSize = outSizeRef[0];
                OutStream.write(SBUtils.byteArrayToJByteArray(outBuffer[0]), 0, outSize);
            }
            outSize = 16384;
            outSizeRef = new int[]{outSize};
            // finalizeEncryption receives the full 16384-byte buffer, so it writes real output
            // rather than answering a size query.
            finalizeEncryption(outBuffer, 0, outSizeRef);
            outSize = outSizeRef[0];
            if (outSize <= 0)
                return;
            OutStream.write(SBUtils.byteArrayToJByteArray(outBuffer[0]), 0, outSize);
        } finally {
            SBUtils.releaseArray(buffer);
            SBUtils.releaseArray(outBuffer);
        }
    }

    public void
    finalizeEncryption(
            byte[][] OutBuffer,
            int OutIndex,
            int[] OutSize) throws
            EElBuiltInCryptoProviderError,
            EElSymmetricCryptoError {
        // Completes an encryption. CTR and CFB just drop the tail. CCM and GCM encrypt the
        // zero-padded tail, write its real bytes and then the FTagSize-byte tag. Other block modes
        // need an empty tail unless padding 1 is set, in which case the tail is padded to a full
        // block and encrypted through encryptUpdate. An empty OutBuffer or OutSize 0 only reports
        // the needed size, and stream ciphers produce nothing.
        byte[][] tmpBuf = new byte[][]{new byte[0]};
        byte[][] aBuf = new byte[][]{new byte[0]};
        byte[][] tailRef;
        int i, sz, estSize;
        try {
            SBUtils.emptyArray();
            if (!getIsStreamCipher()) {
                if (FMode.fpcOrdinal() == 3 || FMode.fpcOrdinal() == 4) {
                    tailRef = new byte[][]{FTail};
                    SBUtils.setLength(tailRef, 0);
                    FTail = tailRef[0];
                    OutSize[0] = 0;
                    return;
                }
                if (FMode.fpcOrdinal() == 5) {
                    // The declared sizes are already encoded in the first MAC block, so the bytes
                    // actually supplied must match them exactly.
                    if (FAssociatedDataSize != FAEADASize || FPayloadSize != FAEADPSize)
                        throw new EElBuiltInCryptoProviderError("Invalid input block size");
                    // Needed size: the tag, plus the tail when it is payload.
                    estSize = FTagSize;
                    if (!FAssociatedData)
                        estSize += (FTail != null ? FTail.length : 0);
                    if ((OutBuffer[0] != null ? OutBuffer[0].length : 0) != 0 && OutSize[0] != 0) {
                        if ((FTail != null ? FTail.length : 0) <= 0)
                            sz = 0;
                        else {
                            sz = FTail.length;
                            tailRef = new byte[][]{FTail};
                            SBUtils.setLength(tailRef, 16);
                            FTail = tailRef[0];
                            SBUtils.setLength(tmpBuf, 16);
                            // The partial block is padded with zeros and sent through the CCM
                            // routine, which MACs it and, in the payload phase, encrypts it; only
                            // its first sz bytes are real ciphertext.
                            for (i = sz; i <= FBlockSize - 1; i++)
                                FTail[i] = 0;
                            FInternalEncryptFunction.invoke(FTail, 0, tmpBuf, 0, FBlockSize);
                            if (!FAssociatedData)
                                SBUtils.sbMove(tmpBuf[0], 0, OutBuffer[0], OutIndex, sz);
                            else
                                sz = 0;
                        }
                        SBUtils.setLength(tmpBuf, 16);
                        // Tag = FAEADY XOR E(FAEADCtr0); its first FTagSize bytes follow the
                        // ciphertext.
                        encryptBlockArr(FAEADCtr0, tmpBuf);
                        for (i = 0; i <= 15; i++)
                            FAEADY[i] = (byte)((FAEADY[i] & 0xff & 0xff ^ tmpBuf[0][i] & 0xff & 0xff) & 0xff);
                        SBUtils.sbMove(FAEADY, 0, OutBuffer[0], OutIndex + sz, FTagSize);
                        OutSize[0] = FTagSize + sz;
                        // The message is complete; a new one needs another initializeEncryption.
                        FOperation = TSBBuiltInSymmetricCryptoOperation.coNone;
                        return;
                    }
                    if (estSize == 0)
                        OutSize[0] = 1;
                    else
                        OutSize[0] = estSize;
                    return;
                }
                if (FMode.fpcOrdinal() == 6) {
                    estSize = FTagSize;
                    if (!FAssociatedData)
                        estSize += (FTail != null ? FTail.length : 0);
                    if ((OutBuffer[0] != null ? OutBuffer[0].length : 0) != 0 && OutSize[0] != 0) {
                        if ((FTail != null ? FTail.length : 0) <= 0)
                            sz = 0;
                        else {
                            sz = FTail.length;
                            tailRef = new byte[][]{FTail};
                            SBUtils.setLength(tailRef, 16);
                            FTail = tailRef[0];
                            SBUtils.setLength(tmpBuf, 16);
                            // Zero padding matters because GHASH covers the whole padded block.
                            for (i = sz; i <= 15; i++)
                                FTail[i] = 0;
                            if (!FAssociatedData) {
                                // Encrypt the remaining payload bytes with the current counter block
                                int[] IV0 = {FGCMCtx.IV0}, IV1 = {FGCMCtx.IV1}, IV2 = {FGCMCtx.IV2}, IV3 = {FGCMCtx.IV3};
                                // IV0..IV3 is the counter not yet used by internalEncryptGCM, so
                                // it supplies keystream for the last partial block.
                                encryptBlock16(IV0, IV1, IV2, IV3);
                                uIntsToBlock16(IV0[0], IV1[0], IV2[0], IV3[0], tmpBuf[0]);
                                for (i = 0; i <= sz - 1; i++)
                                    FTail[i] = (byte)((FTail[i] & 0xff & 0xff ^ tmpBuf[0][i] & 0xff & 0xff) & 0xff);
                                SBUtils.sbMove(FTail, 0, OutBuffer[0], OutIndex, sz);
                                // Bytes past sz are cleared again because the XOR left keystream
                                // there, and GHASH needs the ciphertext padded with zeros.
                                for (i = sz; i <= 15; i++)
                                    FTail[i] = 0;
                                ghashUpdate(FTail);
                            } else {
                                // With no payload the pending tail is associated data, hashed
                                // zero-padded, and nothing is written.
                                ghashUpdate(FTail);
                                sz = 0;
                            }
                        }
                        SBUtils.setLength(tmpBuf, 16);
                        SBUtils.setLength(aBuf, 16);

                        // lengths of the associated data and the payload, in bits
                        FGCMCtx.ASize = FGCMCtx.ASize << 3;
                        FGCMCtx.PSize = FGCMCtx.PSize << 3;
                        // Length block: associated-data bits in bytes 0 to 7 and payload bits in
                        // bytes 8 to 15, both big-endian, hashed last. Example: 20 associated
                        // bytes and 37 payload bytes give 160 and 296. The counts stay multiplied
                        // by 8 in FGCMCtx afterwards.
                        SBUtils.getByteArrayFromInt64BE(FGCMCtx.ASize, tmpBuf[0], 0);
                        SBUtils.getByteArrayFromInt64BE(FGCMCtx.PSize, tmpBuf[0], 8);
                        ghashUpdate(tmpBuf[0]);

                        // encrypt the initial counter block
                        SBUtils.getByteArrayFromInt64BE(FGCMCtx.Ctr0, aBuf[0], 0);
                        // aBuf first holds J0 from Ctr0/Ctr1 and its encryption goes to tmpBuf;
                        // aBuf is then reused for the GHASH value.
                        SBUtils.getByteArrayFromInt64BE(FGCMCtx.Ctr1, aBuf[0], 8);
                        encryptBlockArr(aBuf[0], tmpBuf);
                        SBUtils.getByteArrayFromInt64BE(FGCMCtx.Y0, aBuf[0], 0);
                        SBUtils.getByteArrayFromInt64BE(FGCMCtx.Y1, aBuf[0], 8);
                        // Tag = E(J0) XOR GHASH; only FTagSize bytes are written, so shorter tags
                        // are truncations.
                        for (i = 0; i <= 15; i++)
                            aBuf[0][i] = (byte)((aBuf[0][i] & 0xff & 0xff ^ tmpBuf[0][i] & 0xff & 0xff) & 0xff);

                        // copy output
                        SBUtils.sbMove(aBuf[0], 0, OutBuffer[0], OutIndex + sz, FTagSize);
                        OutSize[0] = FTagSize + sz;
                        FOperation = TSBBuiltInSymmetricCryptoOperation.coNone;
                        return;
                    }
                    if (estSize == 0)
                        OutSize[0] = 1;
                    else
                        OutSize[0] = estSize;
                    return;
                }
                // Without padding 1 the remaining block modes cannot encrypt leftover bytes, so a
                // non-empty tail is an error.
                if (FPadding.fpcOrdinal() != 1) {
                    if ((FTail != null ? FTail.length : 0) != 0)
                        throw new EElSymmetricCryptoError("Invalid symmetric cipher padding");
                    OutSize[0] = 0;
                    FOperation = TSBBuiltInSymmetricCryptoOperation.coNone;
                    return;
                }
                if ((OutBuffer[0] != null ? OutBuffer[0].length : 0) != 0 && OutSize[0] != 0) {
                    // addPadding turns the tail into one full padded block: with 16-byte blocks, 5
                    // bytes gain 11 bytes of value 11, and an empty tail becomes 16 bytes of value
                    // 16.
                    byte[] padBytes = addPadding(FTail, 0, FTail != null ? FTail.length : 0);
                    tailRef = new byte[][]{FTail};
                    // The tail is emptied first so encryptUpdate sees exactly one block and writes
                    // it straight to the output.
                    SBUtils.setLength(tailRef, 0);
                    FTail = tailRef[0];
                    encryptUpdate(padBytes, 0, padBytes != null ? padBytes.length : 0, OutBuffer, OutIndex, OutSize);
                    FOperation = TSBBuiltInSymmetricCryptoOperation.coNone;
                    return;
                }
                // no output buffer given: report the size needed
                OutSize[0] = getBlockSize();
                return;
            }
            // Stream ciphers keep no tail, so there is nothing to flush.
            OutSize[0] = 0;
        } finally {
            SBUtils.releaseArray(tmpBuf);
            SBUtils.releaseArray(aBuf);
        }
    }

    public void
    initializeDecryption() throws
            EElBuiltInCryptoProviderError,
            EElSymmetricCryptoError {
        // Starts a decryption in the same way as initializeEncryption: copies the IV into FVector,
        // resets CTR and CFB keystream state, clears the tail and the held-back block, then runs a
        // key-schedule hook and binds the decrypt routine. Modes 1 and 2 use the inverse cipher
        // and get expandKeyForDecryption; every other mode only uses the forward cipher and gets
        // expandKeyForEncryption.
        byte[][] vectorRef = new byte[][]{FVector};
        SBUtils.setLength(vectorRef, (FKeyMaterial.getIV() != null ? FKeyMaterial.getIV().length : 0));
        FVector = vectorRef[0];
        if ((FVector != null ? FVector.length : 0) > 0)
            SBUtils.sbMove(FKeyMaterial.getIV(), 0, FVector, 0, (FVector != null ? FVector.length : 0));
        if (FMode.fpcOrdinal() == 3 || FMode.fpcOrdinal() == 4)
            FBytesLeft = FBlockSize;
        byte[][] tailRef = new byte[][]{FTail};
        SBUtils.setLength(tailRef, 0);
        FTail = tailRef[0];
        // FPadBytes holds the last decrypted block until finalizeDecryption strips its padding;
        // starting empty tells decryptUpdate that no block is held yet.
        byte[][] padBytesRef = new byte[][]{FPadBytes};
        SBUtils.setLength(padBytesRef, 0);
        FPadBytes = padBytesRef[0];
        if (FMode.fpcOrdinal() == 1 || FMode.fpcOrdinal() == 2)
            expandKeyForDecryption();
        else
            expandKeyForEncryption();
        internalDecryptInit();
        FOperation = TSBBuiltInSymmetricCryptoOperation.coDecryption;
    }

    // --- from TElBuiltInSymmetricCrypto.7.java


	protected final void internalDecryptInit()  throws EElBuiltInCryptoProviderError, EElSymmetricCryptoError
	{
		// Binds FInternalDecryptFunction to the decrypt routine for the mode and block size, in
		// the same way as internalEncryptInit; Class.forName("[[B") is the class of byte[][]. CTR
		// binds the encrypt routines because decryption is the same XOR, and GCM and CCM state is
		// set up here too. Any other block-cipher combination throws.
		try
		{
			 if(!getIsStreamCipher())
			{
				if(FMode.fpcOrdinal() == 1 && FBlockSize == 8)
				{
					((TSBSymmetricCryptoProcessingFunction) new TSBSymmetricCryptoProcessingFunction(this, "internalDecryptECB8", new Class[] { byte[].class, int.class, Class.forName("[[B"), int.class, int.class})).fpcDeepCopy(FInternalDecryptFunction);
				}
				else
				{
					if(FMode.fpcOrdinal() == 1 && FBlockSize == 16)
					{
						((TSBSymmetricCryptoProcessingFunction) new TSBSymmetricCryptoProcessingFunction(this, "internalDecryptECB16", new Class[] { byte[].class, int.class, Class.forName("[[B"), int.class, int.class})).fpcDeepCopy(FInternalDecryptFunction);
					}
					else
					{
						if(FMode.fpcOrdinal() == 2 && FBlockSize == 8)
						{
							((TSBSymmetricCryptoProcessingFunction) new TSBSymmetricCryptoProcessingFunction(this, "internalDecryptCBC8", new Class[] { byte[].class, int.class, Class.forName("[[B"), int.class, int.class})).fpcDeepCopy(FInternalDecryptFunction);
						}
						else
						{
							if(FMode.fpcOrdinal() == 2 && FBlockSize == 16)
							{
								((TSBSymmetricCryptoProcessingFunction) new TSBSymmetricCryptoProcessingFunction(this, "internalDecryptCBC16", new Class[] { byte[].class, int.class, Class.forName("[[B"), int.class, int.class})).fpcDeepCopy(FInternalDecryptFunction);
							}
							else
							{
								if(FMode.fpcOrdinal() == 3 && FBlockSize == 8)
								{
									((TSBSymmetricCryptoProcessingFunction) new TSBSymmetricCryptoProcessingFunction(this, "internalEncryptCTR8", new Class[] { byte[].class, int.class, Class.forName("[[B"), int.class, int.class})).fpcDeepCopy(FInternalDecryptFunction);
								}
								else
								{
									if(FMode.fpcOrdinal() == 3 && FBlockSize == 16)
									{
										((TSBSymmetricCryptoProcessingFunction) new TSBSymmetricCryptoProcessingFunction(this, "internalEncryptCTR16", new Class[] { byte[].class, int.class, Class.forName("[[B"), int.class, int.class})).fpcDeepCopy(FInternalDecryptFunction);
									}
									else
									{
										if(FMode.fpcOrdinal() == 4 && FBlockSize == 8)
										{
											((TSBSymmetricCryptoProcessingFunction) new TSBSymmetricCryptoProcessingFunction(this, "internalDecryptCFB88", new Class[] { byte[].class, int.class, Class.forName("[[B"), int.class, int.class})).fpcDeepCopy(FInternalDecryptFunction);
										}
										else
										{
											if(FMode.fpcOrdinal() == 4 && FBlockSize == 16)
											{
												((TSBSymmetricCryptoProcessingFunction) new TSBSymmetricCryptoProcessingFunction(this, "internalDecryptCFB816", new Class[] { byte[].class, int.class, Class.forName("[[B"), int.class, int.class})).fpcDeepCopy(FInternalDecryptFunction);
											}
											else
											{
												if(FMode.fpcOrdinal() == 6 && FBlockSize == 16)
												{
													((TSBSymmetricCryptoProcessingFunction) new TSBSymmetricCryptoProcessingFunction(this, "internalDecryptGCM", new Class[] { byte[].class, int.class, Class.forName("[[B"), int.class, int.class})).fpcDeepCopy(FInternalDecryptFunction);
													initializeGCM();
												}
												else
												{
													if(FMode.fpcOrdinal() == 5)
													{
														((TSBSymmetricCryptoProcessingFunction) new TSBSymmetricCryptoProcessingFunction(this, "internalDecryptCCM", new Class[] { byte[].class, int.class, Class.forName("[[B"), int.class, int.class})).fpcDeepCopy(FInternalDecryptFunction);
														initializeCCM();
													}
													else
													{
														if(FMode.fpcOrdinal() != 0 || !getIsStreamCipher())
														{
															throw new EElSymmetricCryptoError("Invalid cipher mode of operation");
														}
														((TSBSymmetricCryptoProcessingFunction) new TSBSymmetricCryptoProcessingFunction()).fpcDeepCopy(FInternalDecryptFunction);
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		catch (Throwable thrown)
		{
			// Every Throwable, including reflective lookup failures, leaves through rethrow.
			throw rethrow(thrown);
		}
	}

	public final void decryptUpdate(byte[]  InBuffer, int InIndex, int InSize, byte[][]  OutBuffer, int OutIndex, int[]  OutSize) throws EElSymmetricCryptoError
	{
		// Decrypts the next portion of a message; size queries work as in encryptUpdate. The AEAD
		// modes only collect input, tag included, in FTail and report 0 bytes, leaving decryption
		// and tag checking to finalizeDecryption. Other block modes buffer partial blocks in
		// FTail; with padding, the last decrypted block is held back in FPadBytes and released
		// when a later block arrives, so finalizeDecryption can strip the pad.
		int Size;
		int Count;
		int OldSize;
		int OutBytes;
		int InBufPtr;
		int OutBufPtr;
		byte[][]  tailRef;
		byte[][]  padRef;

		if(InSize != 0)
		{
			if(!getIsStreamCipher())
			{
				if((FMode.fpcOrdinal() == 3) || (FMode.fpcOrdinal() == 4))
				{
					Size = InSize;
				}
				else
				{
					if((FMode.fpcOrdinal() == 5) || (FMode.fpcOrdinal() == 6))
					{
						// The AEAD modes write nothing here, so no output space is required.
						Size = 0;
					}
					else
					{
						Size = InSize + (FTail != null ? FTail.length : 0);
						Size = Size - Size % FBlockSize;
					}
				}
			}
			else
			{
				Size = InSize;
			}
			if(((OutBuffer[ 0] != null ? OutBuffer[ 0].length : 0) == 0) || (OutSize[ 0] == 0))
			{
				if(Size != 0)
				{
					OutSize[ 0] = Size;
				}
				else
				{
					OutSize[ 0] = 1;
				}
				return;
			}
			if(OutSize[ 0] < Size)
			{
				throw new EElSymmetricCryptoError("Buffer too small");
			}
			if(FMode.fpcOrdinal() == 5)
			{
				if(!FAssociatedData)
				{
					FAEADPSize += InSize;
				}
				else
				{
					FAEADASize += InSize;
				}
			}
			else
			{
				if(FMode.fpcOrdinal() == 6)
				{
					if(!FAssociatedData)
					{
						FGCMCtx.PSize += InSize;
					}
					else
					{
						FGCMCtx.ASize += InSize;
					}
				}
			}
			if(!getIsStreamCipher())
			{
				if((FMode.fpcOrdinal() == 3) || (FMode.fpcOrdinal() == 4))
				{
					((TSBSymmetricCryptoProcessingFunction) FInternalDecryptFunction).invoke(InBuffer, InIndex, OutBuffer, OutIndex, InSize);
					OutSize[ 0] = InSize;
					return;
				}
				if((FMode.fpcOrdinal() == 5) || (FMode.fpcOrdinal() == 6))
				{
					// AEAD modes only accumulate the input here
					if(FTail != null)
					{
						OldSize = FTail.length;
					}
					else
					{
						OldSize = 0;
					}
					tailRef = new byte[][] { FTail };
					// FTail grows until it holds the whole message including the tag.
					SBUtils.setLength(tailRef, OldSize + InSize);
					FTail = tailRef[0];
					SBUtils.sbMove(InBuffer, InIndex, FTail, OldSize, InSize);
					OutSize[ 0] = 0;
				}
				else
				{
					if(FTail != null)
					{
						OldSize = FTail.length;
					}
					else
					{
						OldSize = 0;
					}
					OutBytes = 0;
					InBufPtr = InIndex;
					OutBufPtr = OutIndex;
					// Less than one block in total: the bytes are only buffered.
					if(InSize + OldSize < FBlockSize)
					{
						tailRef = new byte[][] { FTail };
						SBUtils.setLength(tailRef, OldSize + InSize);
						FTail = tailRef[0];
						SBUtils.sbMove(InBuffer, InBufPtr, FTail, OldSize, InSize);
						OutSize[ 0] = 0;
						return;
					}
					if(OldSize > 0)
					{
						// complete the pending tail block first
						tailRef = new byte[][] { FTail };
						SBUtils.setLength(tailRef, FBlockSize);
						FTail = tailRef[0];
						Size = FBlockSize - OldSize;
						SBUtils.sbMove(InBuffer, InBufPtr, FTail, OldSize, Size);
						// Without padding the completed tail block is decrypted straight to the
						// output.
						if(FPadding.fpcOrdinal() == 0)
						{
							((TSBSymmetricCryptoProcessingFunction) FInternalDecryptFunction).invoke(FTail, 0, OutBuffer, OutBufPtr, FBlockSize);
							OutBytes += FBlockSize;
						}
						else
						{
							// No block is held yet, so the hold buffer is allocated and nothing is
							// written for it.
							if((FPadBytes != null ? FPadBytes.length : 0) <= 0)
							{
								padRef = new byte[][] { FPadBytes };
								SBUtils.setLength(padRef, FBlockSize);
								FPadBytes = padRef[0];
							}
							else
							{
								// A block is already held: it is written out before the new block
								// overwrites FPadBytes.
								SBUtils.sbMove(FPadBytes, 0, OutBuffer[0], OutBufPtr, FBlockSize);
								OutBytes += FBlockSize;
							}
							padRef = new byte[][] { FPadBytes };
							((TSBSymmetricCryptoProcessingFunction) FInternalDecryptFunction).invoke(FTail, 0, padRef, 0, FBlockSize);
							FPadBytes = padRef[0];
						}
						InBufPtr += Size;
						OutBufPtr += OutBytes;
						// Example with 16-byte blocks: a 5-byte tail and 40 input bytes use 11
						// bytes to finish the tail, leaving (40 - 11) / 16 = 1 block and a 13-byte
						// tail.
						Count = (InSize - Size) / FBlockSize;
						tailRef = new byte[][] { FTail };
						SBUtils.setLength(tailRef, (InSize - Size) % FBlockSize);
						FTail = tailRef[0];
						if((FTail != null ? FTail.length : 0) > 0)
						{
							SBUtils.sbMove(InBuffer, InBufPtr + FBlockSize * Count, FTail, 0, FTail != null ? FTail.length : 0);
						}
					}
					else
					{
						// Size was already rounded down to whole blocks, so this is the block
						// count of tail-free input.
						Count = Size / FBlockSize;
						tailRef = new byte[][] { FTail };
						SBUtils.setLength(tailRef, InSize % FBlockSize);
						FTail = tailRef[0];
						if((FTail != null ? FTail.length : 0) > 0)
						{
							SBUtils.sbMove(InBuffer, InBufPtr + FBlockSize * Count, FTail, 0, FTail != null ? FTail.length : 0);
						}
					}
					if(Count > 0)
					{
						if(FPadding.fpcOrdinal() == 0)
						{
							((TSBSymmetricCryptoProcessingFunction) FInternalDecryptFunction).invoke(InBuffer, InBufPtr, OutBuffer, OutBufPtr, Count * FBlockSize);
							OutBytes += FBlockSize * Count;
						}
						else
						{
							// the last decrypted block is held back in FPadBytes
							if((FPadBytes != null ? FPadBytes.length : 0) <= 0)
							{
								padRef = new byte[][] { FPadBytes };
								SBUtils.setLength(padRef, FBlockSize);
								FPadBytes = padRef[0];
							}
							else
							{
								SBUtils.sbMove(FPadBytes, 0, OutBuffer[0], OutBufPtr, FBlockSize);
								OutBufPtr += FBlockSize;
								OutBytes += FBlockSize;
							}
							// All but the last new block go straight to the output, and the last
							// is decrypted into FPadBytes. Example: three blocks with none held
							// write 32 bytes and hold one block. Blocks are decrypted in input
							// order, which CBC chaining through FVector needs.
							if(Count > 1)
							{
								((TSBSymmetricCryptoProcessingFunction) FInternalDecryptFunction).invoke(InBuffer, InBufPtr, OutBuffer, OutBufPtr, FBlockSize * (Count - 1));
								InBufPtr += (Count - 1) * FBlockSize;
								OutBytes += (Count - 1) * FBlockSize;
							}
							padRef = new byte[][] { FPadBytes };
							((TSBSymmetricCryptoProcessingFunction) FInternalDecryptFunction).invoke(InBuffer, InBufPtr, padRef, 0, FBlockSize);
							FPadBytes = padRef[0];
						}
					}
					// OutBytes counts only bytes written, which can be one block less than the
					// size estimate while a block is held back.
					OutSize[ 0] = OutBytes;
				}
			}
			else
			{
				// Stream ciphers call decryptStreamBlock, which is empty in the base class.
				decryptStreamBlock(InBuffer, InIndex, OutBuffer, OutIndex, InSize);
				OutSize[ 0] = InSize;
			}
		}
		else
		{
			OutSize[ 0] = 0;
		}
	}

	protected void internalDecryptECB8(byte[]  Buffer, int InIndex, byte[][]  OutBuffer, int OutIndex, int Size)
	{
		// Decrypts Size / FBlockSize independent 8-byte blocks with decryptBlock8, using the same
		// little-endian word layout as encryption; an input below 8 bytes does nothing.
		int i;
		int[]  block = new int[2];
		i = 0;
		int lastBlock = Size / FBlockSize - 1;
		if(lastBlock >= i)
		{
			i--;
			do
			{
				i++;
				block[ 0] = ((255 & 0xff) & (Buffer[InIndex + 0] & 0xff)) | (((255 & 0xff) & (Buffer[InIndex + 1] & 0xff)) << 8) | (((255 & 0xff) & (Buffer[InIndex + 2] & 0xff)) << 16) | (((255 & 0xff) & (Buffer[InIndex + 3] & 0xff)) << 24);
				block[ 1] = ((255 & 0xff) & (Buffer[InIndex + 4] & 0xff)) | (((255 & 0xff) & (Buffer[InIndex + 5] & 0xff)) << 8) | (((255 & 0xff) & (Buffer[InIndex + 6] & 0xff)) << 16) | (((255 & 0xff) & (Buffer[InIndex + 7] & 0xff)) << 24);
				InIndex += 8;
				int[]  B0 = { block[ 0] };
				int[]  B1 = { block[ 1] };
				decryptBlock8(B0, B1);
				block[ 0] = B0[0];
				block[ 1] = B1[0];
				OutBuffer[0][OutIndex + 0 ] = (byte)(block[ 0] & 0xff);
				OutBuffer[0][OutIndex + 1 ] = (byte)((block[ 0] >>> 8) & 0xff);
				OutBuffer[0][OutIndex + 2 ] = (byte)((block[ 0] >>> 16) & 0xff);
				OutBuffer[0][OutIndex + 3 ] = (byte)((block[ 0] >>> 24) & 0xff);
				OutBuffer[0][OutIndex + 4 ] = (byte)(block[ 1] & 0xff);
				OutBuffer[0][OutIndex + 5 ] = (byte)((block[ 1] >>> 8) & 0xff);
				OutBuffer[0][OutIndex + 6 ] = (byte)((block[ 1] >>> 16) & 0xff);
				OutBuffer[0][OutIndex + 7 ] = (byte)((block[ 1] >>> 24) & 0xff);
				OutIndex += 8;
			} while(lastBlock > i);
		}
	}

	protected void internalDecryptECB16(byte[]  Buffer, int InIndex, byte[][]  OutBuffer, int OutIndex, int Size)
	{
		// Same as internalDecryptECB8 with four words per 16-byte block and decryptBlock16.
		int i;
		int[]  block = new int[4];
		i = 0;
		int lastBlock = Size / FBlockSize - 1;
		if(lastBlock >= i)
		{
			i--;
			do
			{
				i++;
				block[ 0] = ((255 & 0xff) & (Buffer[InIndex + 0] & 0xff)) | (((255 & 0xff) & (Buffer[InIndex + 1] & 0xff)) << 8) | (((255 & 0xff) & (Buffer[InIndex + 2] & 0xff)) << 16) | (((255 & 0xff) & (Buffer[InIndex + 3] & 0xff)) << 24);
				block[ 1] = ((255 & 0xff) & (Buffer[InIndex + 4] & 0xff)) | (((255 & 0xff) & (Buffer[InIndex + 5] & 0xff)) << 8) | (((255 & 0xff) & (Buffer[InIndex + 6] & 0xff)) << 16) | (((255 & 0xff) & (Buffer[InIndex + 7] & 0xff)) << 24);
				block[ 2] = ((255 & 0xff) & (Buffer[InIndex + 8] & 0xff)) | (((255 & 0xff) & (Buffer[InIndex + 9] & 0xff)) << 8) | (((255 & 0xff) & (Buffer[InIndex + 10] & 0xff)) << 16) | (((255 & 0xff) & (Buffer[InIndex + 11] & 0xff)) << 24);
				block[ 3] = ((255 & 0xff) & (Buffer[InIndex + 12] & 0xff)) | (((255 & 0xff) & (Buffer[InIndex + 13] & 0xff)) << 8) | (((255 & 0xff) & (Buffer[InIndex + 14] & 0xff)) << 16) | (((255 & 0xff) & (Buffer[InIndex + 15] & 0xff)) << 24);
				InIndex += 16;
				int[]  B0 = { block[ 0] };
				int[]  B1 = { block[ 1] };
				int[]  B2 = { block[ 2] };
				int[]  B3 = { block[ 3] };
				decryptBlock16(B0, B1, B2, B3);
				block[ 0] = B0[0];
				block[ 1] = B1[0];
				block[ 2] = B2[0];
				block[ 3] = B3[0];
				OutBuffer[0][OutIndex + 0 ] = (byte)(block[ 0] & 0xff);
				OutBuffer[0][OutIndex + 1 ] = (byte)((block[ 0] >>> 8) & 0xff);
				OutBuffer[0][OutIndex + 2 ] = (byte)((block[ 0] >>> 16) & 0xff);
				OutBuffer[0][OutIndex + 3 ] = (byte)((block[ 0] >>> 24) & 0xff);
				OutBuffer[0][OutIndex + 4 ] = (byte)(block[ 1] & 0xff);
				OutBuffer[0][OutIndex + 5 ] = (byte)((block[ 1] >>> 8) & 0xff);
				OutBuffer[0][OutIndex + 6 ] = (byte)((block[ 1] >>> 16) & 0xff);
				OutBuffer[0][OutIndex + 7 ] = (byte)((block[ 1] >>> 24) & 0xff);
				OutBuffer[0][OutIndex + 8 ] = (byte)(block[ 2] & 0xff);
				OutBuffer[0][OutIndex + 9 ] = (byte)((block[ 2] >>> 8) & 0xff);
				OutBuffer[0][OutIndex + 10] = (byte)((block[ 2] >>> 16) & 0xff);
				OutBuffer[0][OutIndex + 11] = (byte)((block[ 2] >>> 24) & 0xff);
				OutBuffer[0][OutIndex + 12] = (byte)(block[ 3] & 0xff);
				OutBuffer[0][OutIndex + 13] = (byte)((block[ 3] >>> 8) & 0xff);
				OutBuffer[0][OutIndex + 14] = (byte)((block[ 3] >>> 16) & 0xff);
				OutBuffer[0][OutIndex + 15] = (byte)((block[ 3] >>> 24) & 0xff);
				OutIndex += 16;
			} while(lastBlock > i);
		}
	}
    // --- from TElBuiltInSymmetricCrypto.8.java

    protected void internalDecryptCBC8(byte[] Buffer, int InIndex, byte[][] OutBuffer, int OutIndex, int Size) throws EElSymmetricCryptoError {
        // CBC decryption: each ciphertext block is decrypted and XORed with the previous
        // ciphertext block, or FVector for the first. The ciphertext is saved in C0/C1 before
        // decryption because it becomes the next vector, and the final one is stored in FVector so
        // the next call continues the chain.
        int B0;
        int B1;
        int C0;
        int C1;
        int Index;
        int Count;
        int IV0;
        int IV1;
        if (((FVector != null) ? FVector.length : 0) != FBlockSize) {
            throw new EElSymmetricCryptoError("Invalid key material");
        }
        Count = Size / FBlockSize;
        int[] uInts8_B0 = new int[1];
        int[] uInts8_B1 = new int[1];
        blockToUInts8(FVector, uInts8_B0, uInts8_B1);
        IV0 = uInts8_B0[0];
        IV1 = uInts8_B1[0];
        for (Index = 0; Index <= Count-1; Index++) {
            B0 = ((Buffer[InIndex + 1] & 0xFF & 0xFF) << 8) | (Buffer[InIndex] & 0xFF & 0xFF) | ((Buffer[InIndex + 2] & 0xFF & 0xFF) << 16) | ((Buffer[InIndex + 3] & 0xFF & 0xFF) << 24);
            B1 = ((Buffer[InIndex + 5] & 0xFF & 0xFF) << 8) | (Buffer[InIndex + 4] & 0xFF & 0xFF) | ((Buffer[InIndex + 6] & 0xFF & 0xFF) << 16) | ((Buffer[InIndex + 7] & 0xFF & 0xFF) << 24);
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
            OutIndex = OutIndex + 8;
            InIndex = InIndex + 8;
        }
        uIntsToBlock8(IV0, IV1, FVector);
    }

    protected void internalDecryptCBC16(byte[] Buffer, int InIndex, byte[][] OutBuffer, int OutIndex, int Size) throws EElSymmetricCryptoError {
        // Same chain as internalDecryptCBC8 over 16-byte blocks.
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
            OutIndex = OutIndex + 16;
            InIndex = InIndex + 16;
        }
        uIntsToBlock16(IV0, IV1, IV2, IV3, FVector);
    }

    protected void internalDecryptCFB88(byte[] Buffer, int InIndex, byte[][] OutBuffer, int OutIndex, int Size) throws EElSymmetricCryptoError {
        // CFB decryption with the same shift-register handling as internalEncryptCFB88, except
        // that the bytes appended to FVector and the next vector come from the input ciphertext
        // rather than the output. Keystream always comes from encryptBlock8, since CFB only uses
        // the forward cipher.
        int IV0;
        int IV1;
        int B0;
        int B1;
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
                // The input bytes just consumed are ciphertext, so they complete the next vector.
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
        int[] uInts8_B0 = new int[1];
        int[] uInts8_B1 = new int[1];
        blockToUInts8(FVector, uInts8_B0, uInts8_B1);
        IV0 = uInts8_B0[0];
        IV1 = uInts8_B1[0];
        Count = Size / FBlockSize;
        for (Index = 0; Index <= Count-1; Index++) {
            int[] int_IV0 = new int[1];
            int_IV0[0] = IV0;
            int[] int_IV1 = new int[1];
            int_IV1[0] = IV1;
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
            // The ciphertext block, not the recovered plaintext, becomes the next vector.
            IV0 = B0;
            IV1 = B1;
            InIndex = InIndex + 8;
            OutIndex = OutIndex + 8;
        }
        Size = Size - FBlockSize * Count;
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
            FBytesLeft = FBytesLeft - Size;
            if (FBytesLeft == 0) {
                FBytesLeft = FBlockSize;
            }
        }
    }

    protected void internalDecryptCFB816(byte[] Buffer, int InIndex, byte[][] OutBuffer, int OutIndex, int Size) throws EElSymmetricCryptoError {
        // Same as internalDecryptCFB88 over 16-byte blocks.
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
            IV0 = B0;
            IV1 = B1;
            IV2 = B2;
            IV3 = B3;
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
            FBytesLeft = FBytesLeft - Size;
            if (FBytesLeft == 0) {
                FBytesLeft = FBlockSize;
            }
        }
    }

    // --- from TElBuiltInSymmetricCrypto.9.java


  protected void internalDecryptGCM(byte[] Buffer, int InIndex, byte[][] OutBuffer, int OutIndex, int Size) {
    // GCM decryption of whole blocks: in the payload phase each ciphertext block is hashed as it
    // is read and then decrypted, whereas encryption hashes its output; in the associated-data
    // phase blocks are only hashed. finalizeDecryption calls this on the zero-padded ciphertext.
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
            SBUtils.sbMove(Buffer, InIndex, Block, 0, FBlockSize);
            // GHASH covers the ciphertext, which here is the input, so it is hashed before
            // decryption.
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
            ghashUpdate(Block);
            // Advances by 16, the only block size the GCM setup accepts.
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

  protected void internalDecryptCCM(byte[] Buffer, int InIndex, byte[][] OutBuffer, int OutIndex, int Size) {
    // CCM decryption of whole blocks: payload blocks are decrypted with E(FVector), the recovered
    // plaintext is folded into the CBC-MAC in FAEADY, and ccmInc24 advances FVector;
    // associated-data blocks only update the MAC. The MAC covers the plaintext, so it is updated
    // after the XOR.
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
            // The encrypted MAC block becomes the new FAEADY for the next block.
            uIntsToBlock16(IV0, IV1, IV2, IV3, FAEADY);
            // re-inc counter
            {
              byte[][] vectorRef = new byte[1][];
              system.fpc_initialize_array_dynarr(vectorRef, 0);
              vectorRef[0] = FVector;
              byte[][] vectorRef2 = new byte[1][];
              system.fpc_initialize_array_dynarr(vectorRef2, 0);
              vectorRef2[0] = FVector;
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
                  // MAC step for associated data: XOR the block into the running value, then
                  // encrypt it.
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
    // One-shot decryption: modes 1 and 2 need block-aligned input, and an empty buffer or OutSize
    // 0 gets the size estimate (1 when it is 0). Otherwise it initializes, decrypts everything
    // with one decryptUpdate, hands the remaining capacity to finalizeDecryption right after the
    // bytes written, and adds both counts into OutSize.
    int EstimatedSize = 0;
    if (!getIsStreamCipher()) {
      if (InSize % FBlockSize != 0) {
        if ((FMode.fpcOrdinal() == 1) || (FMode.fpcOrdinal() == 2))
          throw new EElSymmetricCryptoError("Invalid input block size");
      }
    }
    EstimatedSize = estimatedOutputSize(InSize, false);
    byte[] outCurrent = OutBuffer[0];
    if (((outCurrent != null ? outCurrent.length : 0) != 0) && (OutSize[0] != 0)) {
      if (OutSize[0] < EstimatedSize) throw new EElSymmetricCryptoError("Buffer too small");
      initializeDecryption();
      int Count = OutSize[0];
      byte[][] outBlockRef = new byte[1][];
      system.fpc_initialize_array_dynarr(outBlockRef, 0);
      outBlockRef[0] = OutBuffer[0];
      int[] countRef = new int[]{Count};
      decryptUpdate(InBuffer, InIndex, InSize, outBlockRef, OutIndex, countRef);
      OutBuffer[0] = outBlockRef[0];
      Count = countRef[0];
      // Capacity left after the update is what finalizeDecryption may use.
      OutSize[0] = OutSize[0] - Count;
      byte[][] outTailRef = new byte[1][];
      system.fpc_initialize_array_dynarr(outTailRef, 0);
      outTailRef[0] = OutBuffer[0];
      int[] sizeRef = new int[]{OutSize[0]};
      finalizeDecryption(outTailRef, OutIndex + Count, sizeRef);
      OutBuffer[0] = outTailRef[0];
      OutSize[0] = sizeRef[0];
      OutSize[0] += Count;
    }
    else if (EstimatedSize != 0) OutSize[0] = EstimatedSize;
    else OutSize[0] = 1;
  }

  public final void decrypt(InputStream InStream, OutputStream OutStream, int InCount) throws EElBuiltInCryptoProviderError, EElSymmetricCryptoError, IOException {
    // Decrypts a stream: InCount bytes, or until read returns 0 or -1 when InCount is 0, in chunks
    // of at most 16384 bytes, writing whatever decryptUpdate releases. Progress is reported before
    // reading, after each chunk and at the end, and a cancel throws. A negative size from
    // finalizeDecryption, which the AEAD modes return on a failed size or tag check, throws before
    // anything more is written.
    byte[] Buffer = new byte[0];
    byte[] OutBuffer = new byte[0];
    byte[] Tmp = new byte[0];
    int Size = 0;
    int BytesLeft = 0;
    if (InCount != 0) BytesLeft = InCount;
    else BytesLeft = getIsStreamCipher() ? Integer.MAX_VALUE : Integer.MAX_VALUE - Integer.MAX_VALUE % FBlockSize;
    try {
      if (!getIsStreamCipher()) {
        // For modes 1 and 2, a byte count that is not a multiple of the block size is rejected
        // before reading.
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
      // The total passed is BytesLeft + Processed, so it stays fixed while BytesLeft shrinks.
      if (!doProgress(BytesLeft + Processed, Processed)) throw new EElSymmetricCryptoError("Interrupted by user");
      while (BytesLeft > 0) {
        Size = InStream.read(Tmp, 0, (int)SBUtils.min(16384L, BytesLeft));
        if (Size > 0) {
          SBUtils.sbMove(Tmp, 0, Buffer, 0, Size, false);
          BytesLeft -= Size;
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
      if (OutSize < 0) throw new EElSymmetricCryptoError("Decryption failed");
      if (OutSize > 0) OutStream.write(SBUtils.byteArrayToJByteArray(OutBuffer), 0, OutSize);
      if (!doProgress(Processed, Processed)) throw new EElSymmetricCryptoError("Interrupted by user");
      return;
    }
    finally {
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
    // --- from TElBuiltInSymmetricCrypto.10.java

	public void finalizeDecryption(byte[][] OutBuffer, int OutIndex, int[] OutSize) throws EElSymmetricCryptoError {
		// Completes a decryption. Stream ciphers and CTR/CFB emit nothing more. CCM and GCM
		// decrypt all buffered data, compute the tag and compare it with the last FTagSize bytes,
		// copying plaintext out only on a match and setting OutSize to -1 otherwise. Padded block
		// modes strip the pad from the held-back block, and a leftover partial block is an error
		// for padded and CBC or ECB input. An empty OutBuffer or OutSize 0 only reports the size
		// needed.
		byte[] Block = new byte[0];
		byte[] Tag = new byte[0];
		byte[] OutArr = new byte[0];
		byte[] ABuf = new byte[0];
		try {
			int Size, EstimatedSize;
			if ((getIsStreamCipher())) {
				OutSize[0] = 0;
				return;
			}

			if ((FMode.fpcOrdinal() == 3) || (FMode.fpcOrdinal() == 4)) {
				byte[][] tmp = new byte[1][];
				system.fpc_initialize_array_dynarr(tmp, 0);
				tmp[0] = FTail;
				SBUtils.setLength(tmp, 0);
				FTail = tmp[0];
				OutSize[0] = 0;
				return;
			}

			if (FMode.fpcOrdinal() == 5) {
				/* authenticated mode: the tag is accumulated in FAEADY */
				EstimatedSize = (FTail == null ? 0 : FTail.length) - FTagSize;
				if ((OutBuffer[0] == null ? 0 : OutBuffer[0].length) == 0 || OutSize[0] == 0) {
					/* just to return the length of the buffer required */
					if ((EstimatedSize) != 0) {
						OutSize[0] = EstimatedSize;
					} else {
						OutSize[0] = 1;
					}
					return;
				}
				// decryptUpdate counted the tag as payload, hence FPayloadSize + FTagSize; a size
				// mismatch returns -1 like a bad tag.
				if ((FAssociatedDataSize != FAEADASize) || (FPayloadSize + FTagSize != FAEADPSize)) {
					OutSize[0] = -1;
					return;
				}
				byte[][] tmp2 = new byte[1][];
				system.fpc_initialize_array_dynarr(tmp2, 0);
				tmp2[0] = Tag;
				SBUtils.setLength(tmp2, FTagSize);
				Tag = tmp2[0];
				byte[][] tmp3 = new byte[1][];
				system.fpc_initialize_array_dynarr(tmp3, 0);
				tmp3[0] = Block;
				SBUtils.setLength(tmp3, FBlockSize);
				Block = tmp3[0];
				SBUtils.sbMove(FTail, EstimatedSize, Tag, 0, FTagSize);
				// Whole blocks go through internalDecryptCCM, which also updates the MAC. Example:
				// 21 bytes give Size 16 and a 5-byte partial block.
				Size = EstimatedSize - EstimatedSize % FBlockSize;
				byte[][] tmp4 = new byte[1][];
				system.fpc_initialize_array_dynarr(tmp4, 0);
				tmp4[0] = OutArr;
				SBUtils.setLength(tmp4, EstimatedSize);
				OutArr = tmp4[0];
				/* decrypting */
				TSBSymmetricCryptoProcessingFunction func1 = FInternalDecryptFunction;
				byte[][] tmp5 = new byte[1][];
				system.fpc_initialize_array_dynarr(tmp5, 0);
				tmp5[0] = OutArr;
				func1.invoke(FTail, 0, tmp5, 0, Size);
				OutArr = tmp5[0];

				if (EstimatedSize % FBlockSize > 0) {
					byte[][] tmp6 = new byte[1][];
					system.fpc_initialize_array_dynarr(tmp6, 0);
					tmp6[0] = Block;
					// The partial block takes keystream from the current counter in FVector.
					encryptBlockArr(FVector, tmp6);
					Block = tmp6[0];
					for (int num1 = 0; num1 <= EstimatedSize % FBlockSize - 1; num1++) {
						OutArr[Size + num1] = (byte) ((FTail[Size + num1] & 0xff ^ Block[num1] & 0xff) & 0xff);
						// For the MAC, the real plaintext bytes are XORed into FAEADY and the rest
						// of FAEADY is kept, which equals XORing a zero-padded block; the result
						// is then encrypted into FAEADY.
						Block[num1] = (byte) ((OutArr[Size + num1] & 0xff ^ FAEADY[num1] & 0xff) & 0xff);
					}
					for (int num2 = EstimatedSize % FBlockSize; num2 <= FBlockSize - 1; num2++) {
						Block[num2] = (byte) (FAEADY[num2] & 0xff);
					}
					byte[][] tmp7 = new byte[1][];
					system.fpc_initialize_array_dynarr(tmp7, 0);
					tmp7[0] = FAEADY;
					encryptBlockArr(Block, tmp7);
					FAEADY = tmp7[0];
				}
				byte[][] tmp8 = new byte[1][];
				system.fpc_initialize_array_dynarr(tmp8, 0);
				tmp8[0] = Block;
				// Tag = FAEADY XOR E(FAEADCtr0), computed as in finalizeEncryption.
				encryptBlockArr(FAEADCtr0, tmp8);
				Block = tmp8[0];
				for (int aeIndex = 0; aeIndex <= FBlockSize - 1; aeIndex++) {
					FAEADY[aeIndex] = (byte) ((Block[aeIndex] & 0xff ^ FAEADY[aeIndex] & 0xff) & 0xff);
				}
				// Only the first FTagSize bytes are compared; on a mismatch nothing reaches
				// OutBuffer.
				if (!(SBUtils.compareMem(FAEADY, 0, Tag, 0, FTagSize))) {
					OutSize[0] = -1;
				} else {
					SBUtils.sbMove(OutArr, 0, OutBuffer[0], OutIndex, EstimatedSize);
					OutSize[0] = EstimatedSize;
				}
				return;
			}

			if (FMode.fpcOrdinal() == 6) {
				/* GHASH-based authenticated mode */
				EstimatedSize = (FTail == null ? 0 : FTail.length) - FTagSize;
				if ((OutBuffer[0] == null ? 0 : OutBuffer[0].length) == 0 || OutSize[0] == 0) {
					/* just to return the length of the buffer required */
					if ((EstimatedSize) != 0) {
						OutSize[0] = EstimatedSize;
					} else {
						OutSize[0] = 1;
					}
					return;
				}
				byte[][] tmp9 = new byte[1][];
				system.fpc_initialize_array_dynarr(tmp9, 0);
				tmp9[0] = Tag;
				SBUtils.setLength(tmp9, FTagSize);
				Tag = tmp9[0];
				byte[][] tmp10 = new byte[1][];
				system.fpc_initialize_array_dynarr(tmp10, 0);
				tmp10[0] = Block;
				SBUtils.setLength(tmp10, FBlockSize);
				Block = tmp10[0];
				byte[][] tmp11 = new byte[1][];
				system.fpc_initialize_array_dynarr(tmp11, 0);
				tmp11[0] = ABuf;
				SBUtils.setLength(tmp11, FBlockSize);
				ABuf = tmp11[0];
				SBUtils.sbMove(FTail, EstimatedSize, Tag, 0, FTagSize);
				/* round the data size up to the whole number of blocks */
				Size = (EstimatedSize + FBlockSize - 1) / FBlockSize * FBlockSize;
				// Size rounds the plaintext up to whole blocks (21 bytes give 32); truncating
				// FTail to Size drops the tag bytes beyond it, and the loop below overwrites those
				// inside it with zeros, which is the padding GHASH must see.
				byte[][] tmp12 = new byte[1][];
				system.fpc_initialize_array_dynarr(tmp12, 0);
				tmp12[0] = FTail;
				SBUtils.setLength(tmp12, Size);
				FTail = tmp12[0];
				for (int num3 = EstimatedSize; num3 <= Size - 1; num3++) {
					FTail[num3] = 0;
				}
				byte[][] tmp13 = new byte[1][];
				system.fpc_initialize_array_dynarr(tmp13, 0);
				tmp13[0] = OutArr;
				SBUtils.setLength(tmp13, Size);
				OutArr = tmp13[0];
				/* decrypting */
				TSBSymmetricCryptoProcessingFunction func2 = FInternalDecryptFunction;
				byte[][] tmp14 = new byte[1][];
				system.fpc_initialize_array_dynarr(tmp14, 0);
				tmp14[0] = OutArr;
				// Decrypting the padded blocks also hashes the ciphertext; plaintext past
				// EstimatedSize is discarded.
				func2.invoke(FTail, 0, tmp14, 0, Size);
				OutArr = tmp14[0];
				/* lengths of the associated data and the payload in bits */
				FGCMCtx.ASize = FGCMCtx.ASize << 3;
				// PSize counted the tag bytes as well, so they are subtracted before conversion to
				// bits.
				FGCMCtx.PSize = (FGCMCtx.PSize - FTagSize) << 3;
				SBUtils.getByteArrayFromInt64BE(FGCMCtx.ASize, Block, 0);
				SBUtils.getByteArrayFromInt64BE(FGCMCtx.PSize, Block, 8);
				ghashUpdate(Block);
				// Tag = E(J0) XOR GHASH, as in finalizeEncryption.
				SBUtils.getByteArrayFromInt64BE(FGCMCtx.Ctr0, ABuf, 0);
				SBUtils.getByteArrayFromInt64BE(FGCMCtx.Ctr1, ABuf, 8);
				byte[][] tmp15 = new byte[1][];
				system.fpc_initialize_array_dynarr(tmp15, 0);
				tmp15[0] = Block;
				encryptBlockArr(ABuf, tmp15);
				Block = tmp15[0];
				SBUtils.getByteArrayFromInt64BE(FGCMCtx.Y0, ABuf, 0);
				SBUtils.getByteArrayFromInt64BE(FGCMCtx.Y1, ABuf, 8);
				for (int num4 = 0; num4 <= 15; num4++) {
					ABuf[num4] = (byte) ((Block[num4] & 0xff ^ ABuf[num4] & 0xff) & 0xff);
				}
				if (!(SBUtils.compareMem(ABuf, 0, Tag, 0, FTagSize))) {
					OutSize[0] = -1;
				} else {
					SBUtils.sbMove(OutArr, 0, OutBuffer[0], OutIndex, EstimatedSize);
					OutSize[0] = EstimatedSize;
				}
				return;
			}

			// A leftover partial block means the ciphertext was not block-aligned, which is
			// refused when padding is used and in modes 1 and 2.
			if ((FTail == null ? 0 : FTail.length) > 0 && (FPadding.fpcOrdinal() != 0
					|| FMode.fpcOrdinal() == 2 || FMode.fpcOrdinal() == 1)) {
				throw new EElSymmetricCryptoError("Invalid symmetric cipher padding");
			}

			if (FPadding.fpcOrdinal() != 0) {
				// No block is held, meaning no whole block was decrypted, so there is nothing to
				// output.
				if ((FPadBytes == null ? 0 : FPadBytes.length) <= 0) {
					OutSize[0] = 0;
					FOperation = TSBBuiltInSymmetricCryptoOperation.coNone;
					return;
				}
				if (FPadding.fpcOrdinal() != 0) {
					if (FPadding.fpcOrdinal() != 1) {
						throw new EElSymmetricCryptoError("Internal exception");
					}
					// The last byte of the held block gives the pad length. Example with 16-byte
					// blocks: a final byte 5 keeps 11 bytes, while a byte of 32 gives -16, which
					// the range check below refuses.
					EstimatedSize = FBlockSize - (FPadBytes[FBlockSize - 1] & 0xff);
				} else {
					EstimatedSize = FBlockSize;
				}
				if (EstimatedSize < 0 || EstimatedSize > FBlockSize) {
					throw new EElSymmetricCryptoError("Invalid symmetric cipher padding");
				}
				if ((OutBuffer[0] == null ? 0 : OutBuffer[0].length) != 0 && OutSize[0] != 0) {
					if (OutSize[0] < EstimatedSize) {
						throw new EElSymmetricCryptoError("Buffer too small");
					}
					OutSize[0] = EstimatedSize;
					// The unpadded bytes are copied out and the held block is cleared for the next
					// message.
					SBUtils.sbMove(FPadBytes, 0, OutBuffer[0], OutIndex, EstimatedSize);
					byte[][] tmp16 = new byte[1][];
					system.fpc_initialize_array_dynarr(tmp16, 0);
					tmp16[0] = FPadBytes;
					SBUtils.setLength(tmp16, 0);
					FPadBytes = tmp16[0];
					FOperation = TSBBuiltInSymmetricCryptoOperation.coNone;
					return;
				}
				/* just to return the length of the buffer required */
				if ((EstimatedSize) != 0) {
					OutSize[0] = EstimatedSize;
				} else {
					OutSize[0] = 1;
				}
			} else {
				// Without padding and without a tail there is nothing left to write.
				if ((FTail == null ? 0 : FTail.length) <= 0) {
					OutSize[0] = 0;
					FOperation = TSBBuiltInSymmetricCryptoOperation.coNone;
					return;
				}
				if ((OutBuffer[0] == null ? 0 : OutBuffer[0].length) != 0 && OutSize[0] != 0) {
					// The tail is zero-extended to one block and decrypted; only its original
					// length is written.
					if ((FTail == null ? 0 : FTail.length) > OutSize[0]) {
						throw new EElSymmetricCryptoError("Buffer too small");
					}
					OutSize[0] = FTail == null ? 0 : FTail.length;
					byte[][] tmp17 = new byte[1][];
					system.fpc_initialize_array_dynarr(tmp17, 0);
					tmp17[0] = FTail;
					SBUtils.setLength(tmp17, FBlockSize);
					FTail = tmp17[0];
					byte[][] tmp18 = new byte[1][];
					system.fpc_initialize_array_dynarr(tmp18, 0);
					tmp18[0] = Block;
					SBUtils.setLength(tmp18, FBlockSize);
					Block = tmp18[0];
					TSBSymmetricCryptoProcessingFunction func3 = FInternalDecryptFunction;
					byte[][] tmp19 = new byte[1][];
					system.fpc_initialize_array_dynarr(tmp19, 0);
					tmp19[0] = Block;
					func3.invoke(FTail, 0, tmp19, 0, FBlockSize);
					Block = tmp19[0];
					SBUtils.sbMove(Block, 0, OutBuffer[0], OutIndex, OutSize[0]);
					FOperation = TSBBuiltInSymmetricCryptoOperation.coNone;
					return;
				}
				OutSize[0] = FTail == null ? 0 : FTail.length;
			}
		} finally {
			byte[][] tmp36 = new byte[1][];
			system.fpc_initialize_array_dynarr(tmp36, 0);
			tmp36[0] = Block;
			SBUtils.releaseArray(tmp36);
			Block = tmp36[0];

			byte[][] tmp37 = new byte[1][];
			system.fpc_initialize_array_dynarr(tmp37, 0);
			tmp37[0] = Tag;
			SBUtils.releaseArray(tmp37);
			Tag = tmp37[0];

			byte[][] tmp38 = new byte[1][];
			system.fpc_initialize_array_dynarr(tmp38, 0);
			tmp38[0] = OutArr;
			SBUtils.releaseArray(tmp38);
			OutArr = tmp38[0];
		}
	}

	protected final byte[] addPadding(byte[] Block, int BlockIndex, int Size) throws EElSymmetricCryptoError {
		// Builds the final block to encrypt. Padding 1 returns the Size bytes followed by
		// FBlockSize - Size copies of that count, always one full block; padding 0 returns just
		// the Size bytes. Size must be below FBlockSize, which any tail satisfies, and any other
		// padding throws.
		byte[] result = new byte[0];
		if (FBlockSize <= Size) {
			throw new EElSymmetricCryptoError("Internal error");
		}
		if (FPadding.fpcOrdinal() == 1) {
			byte[][] tmp40 = new byte[1][];
			system.fpc_initialize_array_dynarr(tmp40, 0);
			tmp40[0] = result;
			SBUtils.setLength(tmp40, FBlockSize);
			result = tmp40[0];
			SBUtils.sbMove(Block, BlockIndex, result, 0, Size);
			for (int Index = Size;
						Index <= FBlockSize - 1;
						Index += 1) {
				result[Index] = (byte) (FBlockSize - Size & 0xff);
			}
		} else if (FPadding.fpcOrdinal() == 0) {
			byte[][] tmp41 = new byte[1][];
			system.fpc_initialize_array_dynarr(tmp41, 0);
			tmp41[0] = result;
			SBUtils.setLength(tmp41, Size);
			result = tmp41[0];
			if (Size > 0) {
				SBUtils.sbMove(Block, BlockIndex, result, 0, Size);
			}
		} else {
			throw new EElSymmetricCryptoError("Internal error");
		}
		return result;
	}

	protected final void incrementCounter8(int[] C0, int[] C1) {
		// Adds 1 to an 8-byte counter held as two little-endian words. In little-endian mode C0 is
		// the low word: 0xFFFFFFFF wraps to 0 and carries into C1. In big-endian mode the block
		// bytes are incremented from byte 7 toward byte 0 with carry, so bytes ending 00 FF FF
		// become 01 00 00.
		byte[] Buf = new byte[0];
		int I;
		if (FCTRLittleEndian) {
			if ((int) (C0[0] ^ 0x80000000) >= (int) 0x7FFFFFFF) {
				C0[0] = 0;
				C1[0] += 1;
			} else {
				C0[0] += 1;
			}
		} else {
			byte[][] tmp42 = new byte[1][];
			system.fpc_initialize_array_dynarr(tmp42, 0);
			tmp42[0] = Buf;
			SBUtils.setLength(tmp42, 8);
			Buf = tmp42[0];
			uIntsToBlock8(C0[0], C1[0], Buf);
			I = 7;
			I += 1;
			do {
				I -= 1;
				if ((Buf[I] & 0xff) != 0xFF) {
					Buf[I] = (byte) ((Buf[I] & 0xff) + 1 & 0xff);
					break;
				} else {
					Buf[I] = 0;
				}
			} while (I > 0);
			int[] tmpVar0 = new int[1];
			int[] tmpVar1 = new int[1];
			blockToUInts8(Buf, tmpVar0, tmpVar1);
			C0[0] = tmpVar0[0];
			C1[0] = tmpVar1[0];
			byte[][] tmp43 = new byte[1][];
			system.fpc_initialize_array_dynarr(tmp43, 0);
			tmp43[0] = Buf;
			SBUtils.releaseArray(tmp43);
			Buf = tmp43[0];
		}
	}

	protected final void incrementCounter16(int[] C0, int[] C1, int[] C2, int[] C3) {
		// Adds 1 to a 16-byte counter: little-endian mode ripples carries from C0 up to C3, and
		// big-endian mode increments bytes 15 down to 0 with carry, as in incrementCounter8.
		byte[] Buf = new byte[0];
		int I;
		if (FCTRLittleEndian) {
			C0[0] = (C0[0] + (int)1);
			if (C0[0] == 0) { /* we have overflow here; increase next dword */
				C1[0] = (C1[0] + 1);
				if (C1[0] == 0) { /* we have overflow here; increase next dword */
					C2[0] = (C2[0] + 1);
					if (C2[0] == 0) { /* we have overflow here; increase next dword */
						C3[0] = (C3[0] + 1);
					}
				}
			}
		} else {
			byte[][] tmp44 = new byte[1][];
			system.fpc_initialize_array_dynarr(tmp44, 0);
			tmp44[0] = Buf;
			SBUtils.setLength(tmp44, 16);
			Buf = tmp44[0];
			uIntsToBlock16(C0[0], C1[0], C2[0], C3[0], Buf);
			I = 15;
			I += 1;
			do {
				I -= 1;
				if ((Buf[I] & 0xff) != 0xFF) {
					Buf[I] = (byte) ((Buf[I] & 0xff) + 1 & 0xff);
					break;
				} else {
					Buf[I] = 0;
				}
			} while (I > 0);
			int[] tmpVar2 = new int[1];
			int[] tmpVar3 = new int[1];
			int[] tmpVar4 = new int[1];
			int[] tmpVar5 = new int[1];
			blockToUints16(Buf, tmpVar2, tmpVar3, tmpVar4, tmpVar5);
			C0[0] = tmpVar2[0];
			C1[0] = tmpVar3[0];
			C2[0] = tmpVar4[0];
			C3[0] = tmpVar5[0];
			byte[][] tmp45 = new byte[1][];
			system.fpc_initialize_array_dynarr(tmp45, 0);
			tmp45[0] = Buf;
			SBUtils.releaseArray(tmp45);
			Buf = tmp45[0];
		}
	}

	protected final void blockToUInts8(byte[] Buf, int[] B0, int[] B1) {
		// Reads bytes 0 to 7 as two little-endian 32-bit words; Buf needs at least 8 bytes.
		// uIntsToBlock8 is the inverse.
		B0[0] = 0;
		B1[0] = 0;
		B0[0] = (Buf[1] & 0xff) << 8 | (Buf[0] & 0xff) | (Buf[2] & 0xff) << 16 | (Buf[3] & 0xff) << 24;
		B1[0] = (Buf[5] & 0xff) << 8 | (Buf[4] & 0xff) | (Buf[6] & 0xff) << 16 | (Buf[7] & 0xff) << 24;
	}

	protected final void blockToUints16(byte[] Buf, int[] B0, int[] B1, int[] B2, int[] B3) {
		// Reads bytes 0 to 15 as four little-endian 32-bit words, the layout every 16-byte routine
		// and encryptBlock16 use; Buf needs at least 16 bytes.
		B0[0] = 0;
		B1[0] = 0;
		B2[0] = 0;
		B3[0] = 0;
		B0[0] = (Buf[1] & 0xff) << 8 | (Buf[0] & 0xff) | (Buf[2] & 0xff) << 16 | (Buf[3] & 0xff) << 24;
		B1[0] = (Buf[5] & 0xff) << 8 | (Buf[4] & 0xff) | (Buf[6] & 0xff) << 16 | (Buf[7] & 0xff) << 24;
		B2[0] = (Buf[9] & 0xff) << 8 | (Buf[8] & 0xff) | (Buf[10] & 0xff) << 16 | (Buf[11] & 0xff) << 24;
		B3[0] = (Buf[13] & 0xff) << 8 | (Buf[12] & 0xff) | (Buf[14] & 0xff) << 16 | (Buf[15] & 0xff) << 24;
	}

    // --- from TElBuiltInSymmetricCrypto.11.java
	private static final class __fpc_virtualclassmethod_pv_t259 extends FpcBaseProcVarType {
		/**
		 * Callable wrapper for a reflectively bound factory taking an int identifier and a mode;
		 * invoke boxes both arguments, calls through invokeObjectFunc and casts the result to the
		 * cipher type.
		 */
		public __fpc_virtualclassmethod_pv_t259() {
		}

		public __fpc_virtualclassmethod_pv_t259(Object inst, String methodName, Class[] argTypes) {
			super(inst, methodName, argTypes);
		}

		public __fpc_virtualclassmethod_pv_t259(TMethod meth) {
			super(meth);
		}

		public final TElBuiltInSymmetricCrypto invoke(int AlgID, TSBBuiltInSymmetricCryptoMode Mode) {
			TElBuiltInSymmetricCrypto result = (TElBuiltInSymmetricCrypto)invokeObjectFunc(new Object[] { AlgID, Mode });
			return result;
		}
	}

	private static final class __fpc_virtualclassmethod_pv_t269 extends FpcBaseProcVarType {
		/**
		 * Same kind of wrapper for a factory taking OID bytes and a mode.
		 */
		public __fpc_virtualclassmethod_pv_t269() {
		}

		public __fpc_virtualclassmethod_pv_t269(Object inst, String methodName, Class[] argTypes) {
			super(inst, methodName, argTypes);
		}

		public __fpc_virtualclassmethod_pv_t269(TMethod meth) {
			super(meth);
		}

		public final TElBuiltInSymmetricCrypto invoke(byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode) {
			TElBuiltInSymmetricCrypto result = (TElBuiltInSymmetricCrypto)invokeObjectFunc(new Object[] { AlgOID, Mode });
			return result;
		}
	}

	private static final class __fpc_virtualclassmethod_pv_t279 extends FpcBaseProcVarType {
		/**
		 * Same kind of wrapper for a factory taking only a mode.
		 */
		public __fpc_virtualclassmethod_pv_t279() {
		}

		public __fpc_virtualclassmethod_pv_t279(Object inst, String methodName, Class[] argTypes) {
			super(inst, methodName, argTypes);
		}

		public __fpc_virtualclassmethod_pv_t279(TMethod meth) {
			super(meth);
		}

		public final TElBuiltInSymmetricCrypto invoke(TSBBuiltInSymmetricCryptoMode Mode) {
			TElBuiltInSymmetricCrypto result = (TElBuiltInSymmetricCrypto)invokeObjectFunc(new Object[] { Mode });
			return result;
		}
	}

	/**
	 * Writes two words back as 8 little-endian bytes, the inverse of blockToUInts8.
	 */
	protected final void uIntsToBlock8(int B0, int B1, byte[] Buf) {
		Buf[(int)0] = (byte)((((int)B0 & 0xFF) & 0xFF));
		Buf[(int)1] = (byte)((((int)(B0 >>> 8) & 0xFF) & 0xFF));
		Buf[(int)2] = (byte)((((int)(B0 >>> 16) & 0xFF) & 0xFF));
		Buf[(int)3] = (byte)((((int)(B0 >>> 24) & 0xFF) & 0xFF));
		Buf[(int)4] = (byte)((((int)B1 & 0xFF) & 0xFF));
		Buf[(int)5] = (byte)((((int)(B1 >>> 8) & 0xFF) & 0xFF));
		Buf[(int)6] = (byte)((((int)(B1 >>> 16) & 0xFF) & 0xFF));
		Buf[(int)7] = (byte)((((int)(B1 >>> 24) & 0xFF) & 0xFF));

	}

	/**
	 * Writes four words back as 16 little-endian bytes, the inverse of blockToUints16.
	 */
	protected final void uIntsToBlock16(int B0, int B1, int B2, int B3, byte[] Buf) {
		Buf[(int)0] = (byte)((((int)B0 & 0xFF) & 0xFF));
		Buf[(int)1] = (byte)((((int)(B0 >>> 8) & 0xFF) & 0xFF));
		Buf[(int)2] = (byte)((((int)(B0 >>> 16) & 0xFF) & 0xFF));
		Buf[(int)3] = (byte)((((int)(B0 >>> 24) & 0xFF) & 0xFF));
		Buf[(int)4] = (byte)((((int)B1 & 0xFF) & 0xFF));
		Buf[(int)5] = (byte)((((int)(B1 >>> 8) & 0xFF) & 0xFF));
		Buf[(int)6] = (byte)((((int)(B1 >>> 16) & 0xFF) & 0xFF));
		Buf[(int)7] = (byte)((((int)(B1 >>> 24) & 0xFF) & 0xFF));
		Buf[(int)8] = (byte)((((int)B2 & 0xFF) & 0xFF));
		Buf[(int)9] = (byte)((((int)(B2 >>> 8) & 0xFF) & 0xFF));
		Buf[(int)10] = (byte)((((int)(B2 >>> 16) & 0xFF) & 0xFF));
		Buf[(int)11] = (byte)((((int)(B2 >>> 24) & 0xFF) & 0xFF));
		Buf[(int)12] = (byte)((((int)B3 & 0xFF) & 0xFF));
		Buf[(int)13] = (byte)((((int)(B3 >>> 8) & 0xFF) & 0xFF));
		Buf[(int)14] = (byte)((((int)(B3 >>> 16) & 0xFF) & 0xFF));
		Buf[(int)15] = (byte)((((int)(B3 >>> 24) & 0xFF) & 0xFF));

	}

	/**
	 * Encrypts one 8-byte block held in a long: the low 32 bits are the first word and the high 32
	 * bits the second, matching the little-endian byte layout of the block arrays.
	 */
	protected final void encryptBlock(long[] B) {
		int B0 = (int)(B[(int)0] & (long)~0);
		int B1 = (int)(B[(int)0] >>> 32);
		{ int[] box0 = { B0 }; int[] box1 = { B1 }; encryptBlock8(box0, box1); B0 = box0[0]; B1 = box1[0]; }
		B[(int)0] = ((long)(B1) & 0xFFFFFFFFL) << 32 | ((long)(B0) & 0xFFFFFFFFL);
	}

	/**
	 * Encrypts one 16-byte block split over two longs, each packed as in the one-long version;
	 * initializeGCM uses it to encrypt the zero block.
	 */
	protected final void encryptBlock(long[] B0, long[] B1) {
		int B00 = (int)(B0[(int)0] & (long)~0);
		int B01 = (int)(B0[(int)0] >>> 32);
		int B10 = (int)(B1[(int)0] & (long)~0);
		int B11 = (int)(B1[(int)0] >>> 32);
		{ int[] box0 = { B00 }; int[] box1 = { B01 }; int[] box2 = { B10 }; int[] box3 = { B11 }; encryptBlock16(box0, box1, box2, box3); B00 = box0[0]; B01 = box1[0]; B10 = box2[0]; B11 = box3[0]; }
		B0[(int)0] = ((long)(B01) & 0xFFFFFFFFL) << 32 | ((long)(B00) & 0xFFFFFFFFL);
		B1[(int)0] = ((long)(B11) & 0xFFFFFFFFL) << 32 | ((long)(B10) & 0xFFFFFFFFL);
	}

	/**
	 * Single-block cipher hooks; the base versions leave the words unchanged, so real encryption
	 * depends on a subclass overriding them.
	 */
	protected void encryptBlock8(int[] B0, int[] B1) {
	}

	protected void encryptBlock16(int[] B0, int[] B1, int[] B2, int[] B3) {
	}

	protected void decryptBlock8(int[] B0, int[] B1) {
	}

	protected void decryptBlock16(int[] B0, int[] B1, int[] B2, int[] B3) {
	}

	/**
	 * Encrypts one block from Src into Dest[0], choosing the path by block size; for sizes other
	 * than 8 and 16 Dest is left unchanged. Src and Dest may be the same array, since the words
	 * are read before anything is written.
	 */
	protected final void encryptBlockArr(byte[] Src, byte[][] Dest) {
		if (getBlockSize() != 8) {
			if (getBlockSize() == 16) {
				int B0; int B1; int B2; int B3;
				{ int[] box0 = new int[1]; int[] box1 = new int[1]; int[] box2 = new int[1]; int[] box3 = new int[1]; blockToUints16(Src, box0, box1, box2, box3); B0 = box0[0]; B1 = box1[0]; B2 = box2[0]; B3 = box3[0]; }
				{ int[] ref0 = { B0 }; int[] ref1 = { B1 }; int[] ref2 = { B2 }; int[] ref3 = { B3 }; encryptBlock16(ref0, ref1, ref2, ref3); B0 = ref0[0]; B1 = ref1[0]; B2 = ref2[0]; B3 = ref3[0]; }
				uIntsToBlock16(B0, B1, B2, B3, Dest[(int)0]);
			}
		}
		else {
			int B0; int B1;
			{ int[] box0 = new int[1]; int[] box1 = new int[1]; blockToUInts8(Src, box0, box1); B0 = box0[0]; B1 = box1[0]; }
			{ int[] ref0 = { B0 }; int[] ref1 = { B1 }; encryptBlock8(ref0, ref1); B0 = ref0[0]; B1 = ref1[0]; }
			uIntsToBlock8(B0, B1, Dest[(int)0]);
		}
	}

	/**
	 * Inverse-cipher counterpart of encryptBlockArr with the same size dispatch and layout.
	 */
	protected final void decryptBlockArr(byte[] Src, byte[][] Dest) {
		if (getBlockSize() != 8) {
			if (getBlockSize() == 16) {
				int B0; int B1; int B2; int B3;
				{ int[] box0 = new int[1]; int[] box1 = new int[1]; int[] box2 = new int[1]; int[] box3 = new int[1]; blockToUints16(Src, box0, box1, box2, box3); B0 = box0[0]; B1 = box1[0]; B2 = box2[0]; B3 = box3[0]; }
				{ int[] ref0 = { B0 }; int[] ref1 = { B1 }; int[] ref2 = { B2 }; int[] ref3 = { B3 }; decryptBlock16(ref0, ref1, ref2, ref3); B0 = ref0[0]; B1 = ref1[0]; B2 = ref2[0]; B3 = ref3[0]; }
				uIntsToBlock16(B0, B1, B2, B3, Dest[(int)0]);
			}
		}
		else {
			int B0; int B1;
			{ int[] box0 = new int[1]; int[] box1 = new int[1]; blockToUInts8(Src, box0, box1); B0 = box0[0]; B1 = box1[0]; }
			{ int[] ref0 = { B0 }; int[] ref1 = { B1 }; decryptBlock8(ref0, ref1); B0 = ref0[0]; B1 = ref1[0]; }
			uIntsToBlock8(B0, B1, Dest[(int)0]);
		}
	}

	/**
	 * Stream-cipher hooks called by encryptUpdate and decryptUpdate; the base versions do nothing.
	 */
	protected void encryptStreamBlock(byte[] Buffer, int Index, byte[][] OutBuffer, int OutIndex, int Size) {
	}

	protected void decryptStreamBlock(byte[] Buffer, int Index, byte[][] OutBuffer, int OutIndex, int Size) {
	}

	/**
	 * Base answer for default lengths: 0 for both key and block size.
	 */
	protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<?> c, int AlgID, int[] KeyLen, int[] BlockLen) {
		KeyLen[(int)0] = 0;
		BlockLen[(int)0] = 0;
	}

	protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<?> c, byte[] OID, int[] KeyLen, int[] BlockLen) {
		KeyLen[(int)0] = 0;
		BlockLen[(int)0] = 0;
	}

	/**
	 *  Returns an instance implementing the specified algorithm.
	 * 
	 * 
	 *  @param AlgID Symmetric algorithm identifier.
	 *  @param Mode Symmetric encryption mode.
	 */
	public static TElBuiltInSymmetricCrypto create(Class<?> c, int AlgID, TSBBuiltInSymmetricCryptoMode Mode) {
		// Calls the create__fpcvirtualclassmethod__ found on class c by reflection, so a
		// subclass's own factory is used when c names it. The base factory calls the identifier
		// constructor, which always throws.
		__fpc_virtualclassmethod_pv_t259 proc = new __fpc_virtualclassmethod_pv_t259();
		(new __fpc_virtualclassmethod_pv_t259(c, "create__fpcvirtualclassmethod__", new Class[] { Class.class, int.class, TSBBuiltInSymmetricCryptoMode.class })).fpcDeepCopy(proc);
		return ((__fpc_virtualclassmethod_pv_t259)proc).invoke(AlgID, Mode);
	}

	/**
	 *  Returns an instance implementing the specified algorithm.
	 * 
	 * 
	 *  @param AlgOID Symmetric algorithm identifier.
	 *  @param Mode Symmetric encryption mode.
	 */
	public static TElBuiltInSymmetricCrypto create(Class<?> c, byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode) throws ClassNotFoundException {
		// Same reflective dispatch for an OID identifier.
		__fpc_virtualclassmethod_pv_t269 proc = new __fpc_virtualclassmethod_pv_t269();
		(new __fpc_virtualclassmethod_pv_t269(c, "create__fpcvirtualclassmethod__", new Class[] { Class.class, byte[].class, TSBBuiltInSymmetricCryptoMode.class })).fpcDeepCopy(proc);
		return ((__fpc_virtualclassmethod_pv_t269)proc).invoke(AlgOID, Mode);
	}

	/**
	 *  Returns an instance for the specified mode.
	 * 
	 * 
	 *  @param Mode Symmetric encryption mode.
	 */
	public static TElBuiltInSymmetricCrypto create(Class<?> c, TSBBuiltInSymmetricCryptoMode Mode) {
		// Same dispatch by mode only; the base factory builds a base instance with that mode.
		__fpc_virtualclassmethod_pv_t279 proc = new __fpc_virtualclassmethod_pv_t279();
		(new __fpc_virtualclassmethod_pv_t279(c, "create__fpcvirtualclassmethod__", new Class[] { Class.class, TSBBuiltInSymmetricCryptoMode.class })).fpcDeepCopy(proc);
		return ((__fpc_virtualclassmethod_pv_t279)proc).invoke(Mode);
	}

	public static TElBuiltInSymmetricCrypto create__fpcvirtualclassmethod__(Class<?> c, int AlgID, TSBBuiltInSymmetricCryptoMode Mode) throws EElSymmetricCryptoError {
		// Base factory; this constructor always throws EElSymmetricCryptoError.
		TElBuiltInSymmetricCrypto result = new TElBuiltInSymmetricCrypto(AlgID, Mode);
		return result;
	}

	public static TElBuiltInSymmetricCrypto create__fpcvirtualclassmethod__(Class<?> c, TSBBuiltInSymmetricCryptoMode Mode) {
		TElBuiltInSymmetricCrypto result = new TElBuiltInSymmetricCrypto(Mode);
		return result;
	}

	public static TElBuiltInSymmetricCrypto create__fpcvirtualclassmethod__(Class<?> c, byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode) throws EElSymmetricCryptoError {
		TElBuiltInSymmetricCrypto result = new TElBuiltInSymmetricCrypto(AlgOID, Mode);
		return result;
	}

	/**
	 * Initializer run from the static block; it has nothing to set up here.
	 */
	public static void fpc_init_typed_consts_helper() {
	}

	protected static void getDefaultKeyAndBlockLengths(Class<?> c, int AlgID, int[] KeyLen, int[] BlockLen) {
		{
			// Reflective dispatch to the class-specific lengths method; the values are copied into
			// fresh one-element boxes and the results copied back into KeyLen and BlockLen.
			__fpc_virtualclassmethod_pv_t241 proc = new __fpc_virtualclassmethod_pv_t241();
			(new __fpc_virtualclassmethod_pv_t241(c, "getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__", new Class[] { Class.class, int.class, int[].class, int[].class })).fpcDeepCopy(proc);
			{ int[] box0 = { KeyLen[0] }; int[] box1 = { BlockLen[0] }; ((__fpc_virtualclassmethod_pv_t241)proc).invoke(AlgID, box0, box1); KeyLen[0] = box0[0]; BlockLen[0] = box1[0]; }
			return;
		}
	}

	protected static void getDefaultKeyAndBlockLengths(Class<?> c, byte[] OID, int[] KeyLen, int[] BlockLen) throws ClassNotFoundException {
		// OID form of the same dispatch and copy-back.
		__fpc_virtualclassmethod_pv_t249 proc = new __fpc_virtualclassmethod_pv_t249();
		(new __fpc_virtualclassmethod_pv_t249(c, "getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__", new Class[] { Class.class, byte[].class, int[].class, int[].class })).fpcDeepCopy(proc);
		{ int[] box0 = { KeyLen[0] }; int[] box1 = { BlockLen[0] }; ((__fpc_virtualclassmethod_pv_t249)proc).invoke(OID, box0, box1); KeyLen[0] = box0[0]; BlockLen[0] = box1[0]; }
	}

	/**
	 * Sets none of the fields the Mode constructor sets, so mode, padding and sizes keep their
	 * Java defaults.
	 */
	public TElBuiltInSymmetricCrypto() {
	}

	/**
	 *  Returns true if the specified algorithm is supported.
	 * 
	 * 
	 *  @param AlgID Algorithm identifier.
	 */
	protected static boolean isAlgorithmSupported(Class<?> c, int AlgID) {
		// Reflective dispatch to the class-specific support query; the Boolean result is unboxed.
		__fpc_virtualclassmethod_pv_t217 proc = new __fpc_virtualclassmethod_pv_t217();
		(new __fpc_virtualclassmethod_pv_t217(c, "isAlgorithmSupported__fpcvirtualclassmethod__", new Class[] { Class.class, int.class })).fpcDeepCopy(proc);
		return ((__fpc_virtualclassmethod_pv_t217)proc).invoke(AlgID);
	}

	protected static boolean isAlgorithmSupported(Class<?> c, byte[] AlgOID) throws ClassNotFoundException {
		// OID form of the same reflective support query.
		__fpc_virtualclassmethod_pv_t225 proc = new __fpc_virtualclassmethod_pv_t225();
		(new __fpc_virtualclassmethod_pv_t225(c, "isAlgorithmSupported__fpcvirtualclassmethod__", new Class[] { Class.class, byte[].class })).fpcDeepCopy(proc);
		return ((__fpc_virtualclassmethod_pv_t225)proc).invoke(AlgOID);
	}

	/**
	 *  Returns true if the algorithm is a stream cipher.
	 */
	protected static boolean streamCipher(Class<?> c) {
		// Reflective dispatch used by getIsStreamCipher; a new binding is created on every call.
		__fpc_virtualclassmethod_pv_t233 proc = new __fpc_virtualclassmethod_pv_t233();
		(new __fpc_virtualclassmethod_pv_t233(c, "streamCipher__fpcvirtualclassmethod__", new Class[] { Class.class })).fpcDeepCopy(proc);
		return ((__fpc_virtualclassmethod_pv_t233)proc).invoke();
	}

	private static final class __fpc_virtualclassmethod_pv_t241 extends FpcBaseProcVarType {
		/**
		 * Wrapper for the lengths method taking an int identifier; the callee writes into the
		 * passed arrays, so invoke returns nothing.
		 */
		public __fpc_virtualclassmethod_pv_t241() {
		}

		public __fpc_virtualclassmethod_pv_t241(Object inst, String methodName, Class[] argTypes) {
			super(inst, methodName, argTypes);
		}

		public __fpc_virtualclassmethod_pv_t241(TMethod meth) {
			super(meth);
		}

		public final void invoke(int AlgID, int[] KeyLen, int[] BlockLen){
			invokeObjectFunc(new Object[] { AlgID, KeyLen, BlockLen });
		}
	}

	private static final class __fpc_virtualclassmethod_pv_t249 extends FpcBaseProcVarType {
		/**
		 * Wrapper for the lengths method taking OID bytes.
		 */
		public __fpc_virtualclassmethod_pv_t249() {
		}

		public __fpc_virtualclassmethod_pv_t249(Object inst, String methodName, Class[] argTypes) {
			super(inst, methodName, argTypes);
		}

		public __fpc_virtualclassmethod_pv_t249(TMethod meth) {
			super(meth);
		}

		public final void invoke(byte[] OID, int[] KeyLen, int[] BlockLen){
			invokeObjectFunc(new Object[] { OID, KeyLen, BlockLen });
		}
	}

	public boolean getAssociatedData(){
		return FAssociatedData;
	}

	public long getAssociatedDataSize(){
		return FAssociatedDataSize;
	}

	public int getBlockSize(){
		// Block size in bytes: 0 until an IV fixes it for block ciphers, 1 for stream ciphers.
		return FBlockSize;
	}

	public boolean getCTRLittleEndian(){
		return FCTRLittleEndian;
	}

	public TElCustomCryptoKey getKeyMaterial(){
		return FKeyMaterial;
	}

	public int getKeySize(){
		return FKeySize;
	}

	public TSBBuiltInSymmetricCryptoMode getMode(){
		TSBBuiltInSymmetricCryptoMode cmDefault = TSBBuiltInSymmetricCryptoMode.cmDefault;
		return FMode;
	}

	public byte[] getNonce(){
		// Returns the stored array itself, not a copy.
		return FNonce;
	}

	public TSBProgressEvent getOnProgress(){
		// Returns a new event filled by fpcDeepCopy from the stored one; setOnProgress copies in
		// the opposite direction.
		TSBProgressEvent result = new TSBProgressEvent();
		FOnProgress.fpcDeepCopy(result);
		return result;
	}

	public TSBBuiltInSymmetricCipherPadding getPadding(){
		TSBBuiltInSymmetricCipherPadding cpNone = TSBBuiltInSymmetricCipherPadding.cpNone;
		return FPadding;
	}

	public long getPayloadSize(){
		return FPayloadSize;
	}

	public int getTagSize(){
		return FTagSize;
	}

	public void setAssociatedDataSize(long value){
		// Read by initializeCCM, so it must be set before initialization; a positive value enables
		// the associated-data phase and its length prefix.
		FAssociatedDataSize = value;
	}

	public void setCTRLittleEndian(boolean value){
		// Changes how the CTR routines and the increment helpers step the counter; set it before a
		// message, since the counter in FVector is interpreted with it.
		FCTRLittleEndian = value;
	}

	public void setOnProgress(TSBProgressEvent value){
		value.fpcDeepCopy(FOnProgress);
	}

	public void setPadding(TSBBuiltInSymmetricCipherPadding value){
		// Padding is read by estimatedOutputSize, the update and finalize methods and the one-shot
		// checks; decryptUpdate holds back a block only when padding is set, so change it only
		// between messages.
		FPadding = value;
	}

	public void setPayloadSize(long value){
		// Read by initializeCCM and both finalize methods, so it must be set before initialization
		// and match the payload actually supplied.
		FPayloadSize = value;
	}

	public void setTagSize(int value){
		// Read by initializeCCM and when the tag is written or checked, so it must be set before
		// initialization.
		FTagSize = value;
	}

	// Rethrows any throwable without declaring it.
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is erased at runtime, so any Throwable, checked or not, propagates
		// unchanged without a throws clause; the RuntimeException return type only lets callers
		// write throw rethrow(...).
		throw (T) thrown;
	}

	private static final class __fpc_virtualclassmethod_pv_t217 extends FpcBaseProcVarType {
		/**
		 * Wrapper for the support query taking an int identifier; invoke unboxes the Boolean
		 * result.
		 */
		public __fpc_virtualclassmethod_pv_t217() {
		}

		public __fpc_virtualclassmethod_pv_t217(Object inst, String methodName, Class[] argTypes) {
			super(inst, methodName, argTypes);
		}

		public __fpc_virtualclassmethod_pv_t217(TMethod meth) {
			super(meth);
		}

		public final boolean invoke(int AlgID){
			return (Boolean)invokeObjectFunc(new Object[] { AlgID });
		}
	}

	private static final class __fpc_virtualclassmethod_pv_t225 extends FpcBaseProcVarType {
		/**
		 * Wrapper for the support query taking OID bytes.
		 */
		public __fpc_virtualclassmethod_pv_t225() {
		}

		public __fpc_virtualclassmethod_pv_t225(Object inst, String methodName, Class[] argTypes) {
			super(inst, methodName, argTypes);
		}

		public __fpc_virtualclassmethod_pv_t225(TMethod meth) {
			super(meth);
		}

		public final boolean invoke(byte[] AlgOID){
			return (Boolean)invokeObjectFunc(new Object[] { AlgOID });
		}
	}

	private static final class __fpc_virtualclassmethod_pv_t233 extends FpcBaseProcVarType {
		/**
		 * Wrapper for the stream-cipher query, which takes no arguments.
		 */
		public __fpc_virtualclassmethod_pv_t233() {
		}

		public __fpc_virtualclassmethod_pv_t233(Object inst, String methodName, Class[] argTypes) {
			super(inst, methodName, argTypes);
		}

		public __fpc_virtualclassmethod_pv_t233(TMethod meth) {
			super(meth);
		}

		public final boolean invoke(){
			return (Boolean)invokeObjectFunc(new Object[] {  });
		}
	}

}
