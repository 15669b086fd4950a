/*
 * Presents a source stream as a read-only stream of its ciphertext. Each read pulls plaintext from
 * the source in chunks of up to 32768 bytes, encrypts it and hands out as much as the caller asked
 * for, keeping the surplus in FSpool for the next read. Once the source is exhausted the cipher is
 * finalized once, and later reads return only what is still spooled. seek reports the predicted
 * output size FTotalOut, and an optional progress handler can cancel a read.
 */
package ObnoRix.Base;

import ObnoRix.PKI.EElPKCS11Error;
import ObnoRix.PKI.EElPKCS11ModuleError;

import org.freepascal.rtl.system;

class TElChunkedEncryptingStream extends TElStream
{
    
    protected TSBProgressEvent FOnProgress = new TSBProgressEvent();
    
    TElSymmetricCrypto FCrypto;
    TElSymmetricKeyMaterial FKeyMaterial;
    TElStream FSourceStream;
    long FRead;
    long FWritten;
    byte[] FSpool;
    long FTotalIn;
    long FTotalOut;
    boolean FFinalized;
    
    /**
     * Builds the cipher through a TElSymmetricCryptoFactory, which is freed as soon as the cipher
     * exists, and throws EElMessageError if the factory returns nothing for Algorithm. Encryption
     * starts at the source's current position.
     */
    public TElChunkedEncryptingStream(TElStream SourceStream, int Algorithm, byte[] Key, byte[] IV, int Count, TElCustomCryptoProviderManager Manager) throws EElCertStorageError,
        EElCryptoProviderError,
        EElMessageError,
        EElSymmetricCryptoError,
        EElUnicodeError,
        EElPKCS11Error,
        EElPKCS11ModuleError,
        NoSuchFieldException
    {
        super() ;
        TSBSymmetricCryptoMode Md;
        TElSymmetricCryptoFactory Factory = null;
        try
        {
            Factory = new TElSymmetricCryptoFactory() ;
            Factory.setCryptoProviderManager(Manager);
            // Algorithm 28673 uses the cipher's default mode; every other algorithm runs in CBC.
            if (Algorithm == 28673)
                Md = TSBSymmetricCryptoMode.cmDefault;
            else
                Md = TSBSymmetricCryptoMode.cmCBC;
            FCrypto = Factory.createInstance(Algorithm, Md);
        }
        finally
        {
            {
                Object[] tempVar = new Object[]{Factory};
                SBUtils.freeAndNil(tempVar);
                Factory = ((TElSymmetricCryptoFactory)(tempVar[0])) ;
            }
        }
        if (FCrypto == null)
            throw new EElMessageError(SBStrUtils.format("Unsupported algorithm: %d", new Object[]{Integer.valueOf(Algorithm)}));
        FKeyMaterial = new TElSymmetricKeyMaterial(Manager, null) ;
        FKeyMaterial.setKey(SBUtils.cloneArray(Key));
        FKeyMaterial.setIV(SBUtils.cloneArray(IV));
        FCrypto.setKeyMaterial(FKeyMaterial);
        // PKCS#5 padding extends the output to the next whole block, even when the input already
        // fills whole blocks; the FTotalOut formula below depends on this.
        FCrypto.setPadding(TSBSymmetricCipherPadding.cpPKCS5);
        FCrypto.initializeEncryption() ;
        FSourceStream = SourceStream;
        FRead = 0;
        FWritten = 0;
        FSpool = new byte[0];
        // Count 0 means the rest of the source; otherwise Count is capped by what remains. With
        // length 1000 at position 200, Count 500 gives 500 and Count 0 gives 800.
        if (Count != 0)
            FTotalIn = SBUtils.min(Count, SourceStream.getLength() - SourceStream.getPosition());
        else
            FTotalIn = SourceStream.getLength() - SourceStream.getPosition();
        // A block size of 0 or 1 adds no padding, so output equals input; otherwise one padding
        // block is added, so block size 16 turns 100 or 96 input bytes into 112.
        if (FCrypto.getBlockSize() == 1 || FCrypto.getBlockSize() == 0)
            FTotalOut = FTotalIn;
        else
            FTotalOut = FCrypto.getBlockSize() * (FTotalIn / FCrypto.getBlockSize() + 1);
        FFinalized = false;
    }
    
    /**
     * Variant for TElGOST28147SymmetricCrypto only. Algorithm must be 28707, and the cipher runs
     * in CFB8 mode with key meshing and the given ParamSet. No padding is set, so FTotalOut equals
     * FTotalIn. Manager is used only for the key material.
     */
    public TElChunkedEncryptingStream(TElStream SourceStream, int Algorithm, byte[] Key, byte[] IV, byte[] ParamSet, int Count, TElCustomCryptoProviderManager
        Manager) throws EElCertStorageError,
        EElCryptoProviderError,
        EElMessageError,
        EElSymmetricCryptoError,
        EElUnicodeError,
        EElPKCS11Error,
        EElPKCS11ModuleError,
        NoSuchFieldException
    {
        
        if (Algorithm != 28707)
            throw new EElMessageError(SBStrUtils.format("Unsupported algorithm: %d", new Object[]{Integer.valueOf(Algorithm)}));
        FCrypto = new TElGOST28147SymmetricCrypto(TSBSymmetricCryptoMode.cmCFB8, null) ;
        if (FCrypto == null)
            throw new EElMessageError(SBStrUtils.format("Unsupported algorithm: %d", new Object[]{Integer.valueOf(Algorithm)}));
        ((TElGOST28147SymmetricCrypto)(FCrypto)).setParamSet(ParamSet);
        ((TElGOST28147SymmetricCrypto)(FCrypto)).setUseKeyMeshing(true);
        FKeyMaterial = new TElSymmetricKeyMaterial(Manager, null) ;
        FKeyMaterial.setKey(SBUtils.cloneArray(Key));
        FKeyMaterial.setIV(SBUtils.cloneArray(IV));
        FCrypto.setKeyMaterial(FKeyMaterial);
        FCrypto.initializeEncryption() ;
        FSourceStream = SourceStream;
        FRead = 0;
        FWritten = 0;
        FSpool = new byte[0];
        if (Count != 0)
            FTotalIn = SBUtils.min(Count, SourceStream.getLength() - SourceStream.getPosition());
        else
            FTotalIn = SourceStream.getLength() - SourceStream.getPosition();
        FTotalOut = FTotalIn;
        FFinalized = false;
    }
    
    /**
     * Frees the cipher and key material and releases the spool; FSourceStream is not freed here
     * and stays with whoever created it.
     */
    public void Destroy()
    {
        byte[][] wrap;
        if (FCrypto != null)
        {
            Object[] tempVar = new Object[]{FCrypto};
            SBUtils.freeAndNil(tempVar);
            FCrypto = ((TElSymmetricCrypto)(tempVar[0])) ;
        }
        if (FKeyMaterial != null)
        {
            Object[] tempVar1 = new Object[]{FKeyMaterial};
            SBUtils.freeAndNil(tempVar1);
            FKeyMaterial = ((TElSymmetricKeyMaterial)(tempVar1[0])) ;
        }
        wrap = new byte[1][] ;
        system.fpc_initialize_array_dynarr(wrap, 0);
        wrap[0] = FSpool;
        SBUtils.releaseArray(wrap);
        FSpool = wrap[0];
        super.Destroy() ;
    }
    
    /**
     * Moves up to Size bytes from the front of FSpool into Buffer and shifts the rest down; with
     * 10 spooled bytes and Size 4, 4 are copied and 6 remain. Returns the count copied, which is 0
     * when the spool is empty.
     */
    final int readFromSpool(byte[] Buffer, int StartIndex, int Size)
    {
        int result;
        result = ((int)(SBUtils.min((long)Size, (long)(FSpool != null ? FSpool.length : 0)))) ;
        SBUtils.sbMove(FSpool, 0, Buffer, StartIndex, result);
        SBUtils.sbMove(FSpool, result, FSpool, 0, (FSpool != null ? FSpool.length : 0) - result);
        FSpool = ((byte[])(system.fpc_setlength_dynarr_generic(FSpool, new byte[(FSpool != null ? FSpool.length : 0) - result], false, true)));
        return result;
    }
    
    final void writeToSpool(byte[] Buffer, int StartIndex, int Size)
    {
        int OldLen;
        if (FSpool != null)
            OldLen = ((int)(FSpool.length));
        else
            OldLen = 0;
        FSpool = ((byte[])(system.fpc_setlength_dynarr_generic(FSpool, new byte[OldLen + Size], false, true)));
        SBUtils.sbMove(Buffer, StartIndex, FSpool, OldLen, Size);
    }
    
    /**
     * Fills Buffer from Offset with up to Count ciphertext bytes: spooled bytes first, then newly
     * encrypted chunks until Count is met or the finalized output is used up. FWritten grows by
     * every byte handed out. Any exception, checked ones included, passes out unchanged through
     * rethrow.
     */
    public int read(byte[] Buffer, int Offset, int Count)
    {
        try
        {
            byte[] OutBuf = null;
            int DataLeft;
            int Ptr;
            int Len;
            boolean Cancel;
            byte[] readBuf = null;
            int result;
            int OutSize;
            byte[] emptyBuf = null;
            byte[][] wrap;
            byte[][] wrap1;
            byte[][] outWrap;
            emptyBuf = new byte[0] ;
            OutBuf = new byte[0] ;
            readBuf = ((byte[])(system.fpc_setlength_dynarr_generic(emptyBuf, new byte[32768], false, true)));
            result = 0;
            DataLeft = Count;
            Ptr = Offset;
            Len = readFromSpool(Buffer, Ptr, DataLeft);
            Ptr += Len;
            DataLeft -= Len;
            FWritten += Len;
            result += Len;
            while (DataLeft > 0)
            {
                // Reads never go past FTotalIn, so a Count given at construction stops consumption
                // even when the source holds more.
                Len = FSourceStream.read(readBuf, 0, ((int)(SBUtils.min((long)(readBuf != null ? readBuf.length : 0), FTotalIn - FRead))));
                FRead += Len;
                Cancel = false;
                // The handler is called only when one is set, with the total and the bytes read so
                // far; a true result aborts the read with EElMessageError.
                if (FOnProgress.method.code != null)
                    Cancel = FOnProgress.invoke(this, FTotalIn, FRead);
                if (Cancel)
                    throw new EElMessageError("Cancelled by user");
                // A read of no bytes marks the end of the source. The cipher is finalized once to
                // give the last padded block, and FFinalized stops later passes from finalizing
                // again.
                if (Len <= 0)
                {
                    if (!FFinalized)
                    {
                        OutSize = FCrypto.getBlockSize();
                        OutBuf = ((byte[])(system.fpc_setlength_dynarr_generic(OutBuf, new byte[OutSize], false, true)));
                        wrap = new byte[1][] ;
                        system.fpc_initialize_array_dynarr(wrap, 0);
                        wrap[0] = OutBuf;
                        OutSize = FCrypto.finalizeEncryption(wrap, 0, OutSize);
                        OutBuf = wrap[0];
                        FFinalized = true;
                    }
                    else
                        OutSize = 0;
                }
                else
                {
                    // The first encryptUpdate call passes an output size of 0, and its return
                    // value sizes OutBuf, falling back to the block size when it is 0; the second
                    // call writes the output into that buffer.
                    OutSize = 0;
                    wrap1 = new byte[1][] ;
                    system.fpc_initialize_array_dynarr(wrap1, 0);
                    wrap1[0] = OutBuf;
                    OutSize = FCrypto.encryptUpdate(readBuf, 0, Len, wrap1, 0, OutSize);
                    OutBuf = wrap1[0];
                    if (OutSize == 0)
                        OutSize = FCrypto.getBlockSize();
                    OutBuf = ((byte[])(system.fpc_setlength_dynarr_generic(OutBuf, new byte[OutSize], false, true)));
                    wrap1 = new byte[1][] ;
                    system.fpc_initialize_array_dynarr(wrap1, 0);
                    wrap1[0] = OutBuf;
                    OutSize = FCrypto.encryptUpdate(readBuf, 0, Len, wrap1, 0, OutSize);
                    OutBuf = wrap1[0];
                }
                // Only as many bytes as the caller still wants are copied; the rest of this chunk
                // goes to the spool for the next read.
                Len = ((int)(SBUtils.min((long)OutSize, (long)DataLeft)));
                SBUtils.sbMove(OutBuf, 0, Buffer, Ptr, Len);
                Ptr += Len;
                FWritten += Len;
                result += Len;
                DataLeft -= Len;
                if (Len < OutSize)
                    writeToSpool(OutBuf, Len, OutSize - Len);
                // Stops once the cipher is finalized and nothing is spooled, so a read at the end
                // of the data can return fewer than Count bytes, down to 0.
                if (FFinalized && (FSpool != null ? FSpool.length : 0) == 0)
                    break;
            }
            wrap = new byte[1][] ;
            system.fpc_initialize_array_dynarr(wrap, 0);
            wrap[0] = readBuf;
            SBUtils.releaseArray(wrap);
            readBuf = wrap[0];
            outWrap = new byte[1][] ;
            system.fpc_initialize_array_dynarr(outWrap, 0);
            outWrap[0] = OutBuf;
            SBUtils.releaseArray(outWrap);
            OutBuf = outWrap[0];
            return result;
        }
        catch (Throwable thrown)
        {
            throw rethrow(thrown);
        }
    }
    
    public void write(byte[] Buffer, int Offset, int Count)
    {
    }
    
    /**
     * Never moves the stream. The end query gives the predicted FTotalOut rather than the bytes
     * produced so far, the current query gives FWritten, and any other request gives 0.
     */
    public long seek(long Offset, TSBSeekOrigin Origin)
    {
        long result;
        // only zero-offset seeks from the end (ordinal 2) or the current position (ordinal 1) are answered
        if (Origin.fpcOrdinal() == 2 && Offset == 0)
            result = FTotalOut;
        else if (Origin.fpcOrdinal() == 1 && Offset == 0)
            result = FWritten;
        else
            result = 0;
        return result;
    }
    
    public TElChunkedEncryptingStream()
    {
    }
    
    public static void fpc_init_typed_consts_helper()
    {
    }
    static
    {
        fpc_init_typed_consts_helper();
    }
    
    /**
     * Returns a copy made with fpcDeepCopy, so the stored handler object itself is never handed
     * out.
     */
    public TSBProgressEvent getOnProgress()
    {
        TSBProgressEvent result = new TSBProgressEvent();
        FOnProgress.fpcDeepCopy(result);
        return result;
    }
    
    /**
     * Copies the new handler into FOnProgress rather than keeping the caller's object.
     */
    public void setOnProgress(TSBProgressEvent __fpc_newval__)
    {
        __fpc_newval__.fpcDeepCopy(FOnProgress);
    }
    
    // passes checked exceptions through a method that does not declare them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
    
}
