package ObnoRix.Base;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import org.freepascal.rtl.TObject;

/**
 * Holds the state of one encryption or decryption at a time across initialize, update and finalize
 * calls; FOperation tracks which one is running.
 */
public class TElBuiltInSymmetricCrypto extends TObject {
    protected TSBBuiltInSymmetricCipherPadding
            FPadding;           // Controls the padding of the last block
    protected boolean
            FAssociatedData;
    protected TSBBuiltInSymmetricCryptoOperation
            FOperation;         // Stores the operation currently being performed
    protected byte[]
            FVector;            // Current vector used in various modes of operation, if any
    protected TSBSymmetricCryptoProcessingFunction
            FInternalEncryptFunction = new TSBSymmetricCryptoProcessingFunction();      // Encrypt block routine
    protected int
            FBytesLeft;
    /**
     * FTail holds input bytes that did not yet fill a whole block.
     */
    protected byte[]
            FTail,
            FPadBytes;
    protected TElCustomCryptoKey
            FKeyMaterial;       // Stores the key material
    protected int
            FBlockSize,         // Stores the encryption block size
            FTagSize;
    protected long
            FAssociatedDataSize,
            FAEADASize;
    protected byte[]
            FAEADCtr0,
            FAEADY;
    protected long
            FPayloadSize,
            FAEADPSize;
    protected TSBGCMContext
            FGCMCtx = new TSBGCMContext();
    protected TSBBuiltInSymmetricCryptoMode
            FMode;              // Stores the currently selected mode of operation

    public final void
    encrypt(
            InputStream InStream,
            OutputStream OutStream) throws
            EElBuiltInCryptoProviderError,
            EElSymmetricCryptoError,
            IOException {
        byte[][] buffer = new byte[][]{new byte[0]};
        byte[][] outBuffer = new byte[][]{new byte[0]};
        byte[][] tmp = new byte[][]{new byte[0]};
        int size, bytesLeft, outSize;
        int[] outSizeRef;
        // Starting at Integer.MAX_VALUE, the loop in effect runs until read returns 0 or -1.
        bytesLeft = Integer.MAX_VALUE;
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
                SBUtils.sbMove(tmp[0], 0, buffer[0], 0, size, false);
                if (size <= 0)
                    break;
                bytesLeft -= size;
                outSize = 16384;
                // OutSize is in/out: the buffer capacity goes in, and the number of bytes written
                // comes back.
                outSizeRef = new int[]{outSize};
                encryptUpdate(buffer[0], 0, size, outBuffer, 0, outSizeRef);
                outSize = outSizeRef[0];
                OutStream.write(SBUtils.byteArrayToJByteArray(outBuffer[0]), 0, outSize);
            }
            outSize = 16384;
            outSizeRef = new int[]{outSize};
            finalizeEncryption(outBuffer, 0, outSizeRef);
            outSize = outSizeRef[0];
            // Finishing may yield no bytes, for example with no pending tail; the finally block
            // still releases the buffers.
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
        byte[][] tmpBuf = new byte[][]{new byte[0]};
        byte[][] aBuf = new byte[][]{new byte[0]};
        byte[][] tailRef;
        int i, sz, estSize;
        try {
            SBUtils.emptyArray();
            if (!getIsStreamCipher()) {
                // Modes 3 and 4 produce no final output, and any buffered tail is dropped.
                if (FMode.fpcOrdinal() == 3 || FMode.fpcOrdinal() == 4) {
                    tailRef = new byte[][]{FTail};
                    SBUtils.setLength(tailRef, 0);
                    FTail = tailRef[0];
                    OutSize[0] = 0;
                    return;
                }
                if (FMode.fpcOrdinal() == 5) {
                    // The sizes declared up front must equal the amounts actually processed, or no
                    // tag is produced.
                    if (FAssociatedDataSize != FAEADASize || FPayloadSize != FAEADPSize)
                        throw new EElBuiltInCryptoProviderError("Invalid input block size");
                    estSize = FTagSize;
                    // While FAssociatedData is set, the tail holds associated data, which is
                    // hashed but never output, so only the tag is counted.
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
                            // The tail is zero-filled to a full block; only its first sz encrypted
                            // bytes are output.
                            for (i = sz; i <= FBlockSize - 1; i++)
                                FTail[i] = 0;
                            FInternalEncryptFunction.invoke(FTail, 0, tmpBuf, 0, FBlockSize);
                            if (!FAssociatedData)
                                SBUtils.sbMove(tmpBuf[0], 0, OutBuffer[0], OutIndex, sz);
                            else
                                sz = 0;
                        }
                        SBUtils.setLength(tmpBuf, 16);
                        encryptBlockArr(FAEADCtr0, tmpBuf);
                        // The tag is FAEADY XORed with the encrypted FAEADCtr0 block, cut to
                        // FTagSize bytes.
                        for (i = 0; i <= 15; i++)
                            FAEADY[i] = (byte)((FAEADY[i] & 0xff & 0xff ^ tmpBuf[0][i] & 0xff & 0xff) & 0xff);
                        SBUtils.sbMove(FAEADY, 0, OutBuffer[0], OutIndex + sz, FTagSize);
                        OutSize[0] = FTagSize + sz;
                        FOperation = TSBBuiltInSymmetricCryptoOperation.coNone;
                        return;
                    }
                    // When no output buffer is given, this only reports the size needed and leaves
                    // FOperation unchanged; it reports at least 1 even when nothing is pending.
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
                            for (i = sz; i <= 15; i++)
                                FTail[i] = 0;
                            if (!FAssociatedData) {
                                // Encrypt the remaining payload bytes with the current counter block
                                int[] IV0 = {FGCMCtx.IV0}, IV1 = {FGCMCtx.IV1}, IV2 = {FGCMCtx.IV2}, IV3 = {FGCMCtx.IV3};
                                encryptBlock16(IV0, IV1, IV2, IV3);
                                uIntsToBlock16(IV0[0], IV1[0], IV2[0], IV3[0], tmpBuf[0]);
                                for (i = 0; i <= sz - 1; i++)
                                    FTail[i] = (byte)((FTail[i] & 0xff & 0xff ^ tmpBuf[0][i] & 0xff & 0xff) & 0xff);
                                SBUtils.sbMove(FTail, 0, OutBuffer[0], OutIndex, sz);
                                // The ciphertext tail is zero-padded to 16 bytes before hashing,
                                // so the keystream bytes past sz never reach the hash.
                                for (i = sz; i <= 15; i++)
                                    FTail[i] = 0;
                                ghashUpdate(FTail);
                            } else {
                                ghashUpdate(FTail);
                                sz = 0;
                            }
                        }
                        SBUtils.setLength(tmpBuf, 16);
                        SBUtils.setLength(aBuf, 16);

                        // lengths of the associated data and the payload, in bits
                        FGCMCtx.ASize = FGCMCtx.ASize << 3;
                        FGCMCtx.PSize = FGCMCtx.PSize << 3;
                        SBUtils.getByteArrayFromInt64BE(FGCMCtx.ASize, tmpBuf[0], 0);
                        SBUtils.getByteArrayFromInt64BE(FGCMCtx.PSize, tmpBuf[0], 8);
                        ghashUpdate(tmpBuf[0]);

                        // encrypt the initial counter block
                        SBUtils.getByteArrayFromInt64BE(FGCMCtx.Ctr0, aBuf[0], 0);
                        SBUtils.getByteArrayFromInt64BE(FGCMCtx.Ctr1, aBuf[0], 8);
                        encryptBlockArr(aBuf[0], tmpBuf);
                        SBUtils.getByteArrayFromInt64BE(FGCMCtx.Y0, aBuf[0], 0);
                        SBUtils.getByteArrayFromInt64BE(FGCMCtx.Y1, aBuf[0], 8);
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
                // Without padding ordinal 1, the input must have ended on a block boundary; a
                // leftover tail is an error.
                if (FPadding.fpcOrdinal() != 1) {
                    if ((FTail != null ? FTail.length : 0) != 0)
                        throw new EElSymmetricCryptoError("Invalid symmetric cipher padding");
                    OutSize[0] = 0;
                    FOperation = TSBBuiltInSymmetricCryptoOperation.coNone;
                    return;
                }
                if ((OutBuffer[0] != null ? OutBuffer[0].length : 0) != 0 && OutSize[0] != 0) {
                    // The padded tail goes through encryptUpdate with the caller's OutSize, so its
                    // capacity and result rules apply here too.
                    byte[] padBytes = addPadding(FTail, 0, FTail != null ? FTail.length : 0);
                    tailRef = new byte[][]{FTail};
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
            // Stream ciphers have nothing buffered to flush.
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
        byte[][] vectorRef = new byte[][]{FVector};
        // The vector takes the IV's length, zero when the key has no IV, and a copy of its bytes.
        SBUtils.setLength(vectorRef, (FKeyMaterial.getIV() != null ? FKeyMaterial.getIV().length : 0));
        FVector = vectorRef[0];
        if ((FVector != null ? FVector.length : 0) > 0)
            SBUtils.sbMove(FKeyMaterial.getIV(), 0, FVector, 0, (FVector != null ? FVector.length : 0));
        if (FMode.fpcOrdinal() == 3 || FMode.fpcOrdinal() == 4)
            FBytesLeft = FBlockSize;
        // Leftover tail and pad bytes from an earlier operation are cleared so they cannot mix
        // into this one.
        byte[][] tailRef = new byte[][]{FTail};
        SBUtils.setLength(tailRef, 0);
        FTail = tailRef[0];
        byte[][] padBytesRef = new byte[][]{FPadBytes};
        SBUtils.setLength(padBytesRef, 0);
        FPadBytes = padBytesRef[0];
        // Only modes 1 and 2 use the decryption key schedule; every other mode decrypts with the
        // encryption schedule.
        if (FMode.fpcOrdinal() == 1 || FMode.fpcOrdinal() == 2)
            expandKeyForDecryption();
        else
            expandKeyForEncryption();
        internalDecryptInit();
        // The operation is recorded only after setup succeeds, so a failing setup leaves the
        // previous value.
        FOperation = TSBBuiltInSymmetricCryptoOperation.coDecryption;
    }

}
