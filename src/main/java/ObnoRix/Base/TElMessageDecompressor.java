/*
 * Reverses the compressor: parses a PKCS#7 message, checks that it holds compressed data, records
 * the inner content type in FContentType, and inflates the content. Buffer input goes through
 * decompressContent, which collects zlib output chunk by chunk in FZLibSpool through the
 * zLibOutput callback and then copies it to the caller if it fits. Stream input is read from a
 * zlib decompressing stream in 32768-byte blocks and written straight to the output stream. Return
 * codes are 0 for success, 8198 when the message cannot be loaded, 8222 when it is not compressed
 * data, and 8196 when the output buffer is too small.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElMessageDecompressor extends TElMessageProcessor
{

    /**
     * Inner content type from the last compressed-data message parsed; a call that fails to load
     * or finds another content type leaves the previous value.
     */
    byte[] FContentType;
    /**
     * Growing buffer of inflated bytes; decompressContent empties it before and after each run.
     */
    byte[] FZLibSpool;

    static {
        fpc_init_typed_consts_helper();
    }

    public TElMessageDecompressor(TObject AOwner)
    {
    }

    public TElMessageDecompressor()
    {
    }

    public void Destroy()
    {
        super.Destroy();
    }

    /**
     * zlib output callback that appends Size bytes of Buffer to FZLibSpool; a spool of 100 bytes
     * and a 50-byte chunk give 150 bytes, with the chunk at offset 100. It returns true.
     */
    final boolean zLibOutput(byte[] Buffer, int Size, TObject Param) {
        int OldLen;
        if (FZLibSpool != null)
            OldLen = FZLibSpool.length;
        else
            OldLen = 0;
        byte[][] spoolRef = new byte [1][];
        system.fpc_initialize_array_dynarr(spoolRef, 0);
        spoolRef[0] = FZLibSpool;
        SBUtils.setLength(spoolRef,OldLen + Size);
        FZLibSpool = spoolRef[0];
        SBUtils.sbMove(Buffer, 0, FZLibSpool, OldLen, Size);
        return true;
    }

    /**
     * Inflates InBuffer completely into FZLibSpool, then treats OutSize as the caller's capacity.
     * If the spool is larger, nothing is copied, OutSize is set to the needed length and the
     * result is false; OutSize 100 with 250 inflated bytes returns false and sets OutSize to 250.
     * Otherwise OutSize becomes the actual length and the bytes are copied to OutBuffer.
     */
    protected final boolean decompressContent(byte[] InBuffer, byte[] OutBuffer, TSBInteger OutSize) throws Exception {
        boolean result;
        TZlibContext ZLibCtx = new TZlibContext();
        byte[][] spoolRef = new byte [1][];
        system.fpc_initialize_array_dynarr(spoolRef, 0);
        spoolRef[0] = FZLibSpool;
        // Clears leftovers so the spool holds only this input's output.
        SBUtils.setLength(spoolRef,0);
        FZLibSpool = spoolRef[0];
        SBZlib.initializeDecompressionEx(ZLibCtx, true);
        // The callback is looked up by method name and parameter types ("[B" is the JVM name for
        // byte[]), so renaming zLibOutput or changing its signature breaks this binding.
        SBZlib.decompressEx(ZLibCtx, InBuffer, InBuffer != null ? InBuffer.length : 0, (TSBZLibOutputFunc) new TSBZLibOutputFunc(this, "zLibOutput", new Class[]{Class.forName("[B"), int.class, TObject.class}), null);
        SBZlib.finalizeDecompressionEx(ZLibCtx);
        if (TSBInteger.lower(OutSize, FZLibSpool != null ? FZLibSpool.length : 0))
        {
            result = false;
            TSBInteger.assign(FZLibSpool != null ? FZLibSpool.length : 0).fpcDeepCopy(OutSize);
        }
        else {
            TSBInteger.assign(FZLibSpool != null ? FZLibSpool.length : 0).fpcDeepCopy(OutSize);
            SBUtils.sbMove(FZLibSpool, 0, OutBuffer, 0, TSBInteger.assign(OutSize));
            result = true;
        }
        // Emptying the spool afterwards keeps inflated data from staying in the object between
        // calls.
        byte[][] clearRef = new byte [1][];
        system.fpc_initialize_array_dynarr(clearRef, 0);
        clearRef[0] = FZLibSpool;
        SBUtils.setLength(clearRef,0);
        FZLibSpool = clearRef[0];
        return result;
    }

    /**
     * Wraps the parsed compressed-data part in a zlib decompressing stream and routes its progress
     * to onDecompressingStreamProgress.
     */
    protected final TElStream createDecompressingStream(TElPKCS7CompressedData Source) throws ClassNotFoundException {
        TElStream result = (TElStream) null;
        result = new TElZlibDecompressingStream(Source);
        ((TElZlibDecompressingStream) result).setOnProgress((TSBProgressEvent) new TSBProgressEvent(this, "onDecompressingStreamProgress", new Class[]{TObject.class, long.class, long.class}));
        return result;
    }

    /**
     * Passes progress on to the inherited FOnProgress handler if one is assigned; otherwise it
     * returns false.
     */
    protected final boolean onDecompressingStreamProgress(TObject Sender, long Total, long Current)
    {
        boolean result = false;
        if (((TSBProgressEvent) FOnProgress).method.code != null)
            result = (boolean) ((TSBProgressEvent) FOnProgress).invoke(this, Total, Current);
        return result;
    }

    /**
     * Copies InSize bytes from InStartIndex into a temporary array before parsing, so the message
     * loads from a buffer that starts at index 0.
     */
    public final int decompress(byte[] InBuffer, int InStartIndex, int InSize, byte[]OutBuffer, int OutStartIndex, TSBInteger OutSize) throws Exception {
        int result;
        TElPKCS7Message FMessage = (TElPKCS7Message) null;
        byte[] TmpBuffer = (byte[]) new byte[0];
        SBUtils.checkLicenseKey();
        if (SBUtils.getVersion() != 0 || system.fpc_unicodestr_compare_equal(SBUtils.getUserName(), SBUtils.getCompanyName()) != 0)
            SBMessages.tickCounter();
        FMessage = new TElPKCS7Message();
        result = 0;
        try {
            byte[][] inRef = new byte [1][];
            system.fpc_initialize_array_dynarr(inRef, 0);
            inRef[0] = TmpBuffer;
            SBUtils.setLength(inRef,InSize);
            TmpBuffer = inRef[0];
            SBUtils.sbMove(InBuffer, InStartIndex, TmpBuffer, 0, InSize);
            if (FMessage.loadFromBuffer(TmpBuffer) == 0)
            {
                // ordinal 7 is the compressed-data content type
                if (FMessage.getContentType().fpcOrdinal() == 7)
                {
                    FContentType = SBUtils.cloneArray(FMessage.getCompressedData().getContentType());
                    byte[][] outRef = new byte [1][];
                    system.fpc_initialize_array_dynarr(outRef, 0);
                    outRef[0] = TmpBuffer;
                    // TmpBuffer is reused as the output area, resized to the caller's OutSize; on
                    // 8196, OutSize holds the length that would have been needed.
                    SBUtils.setLength(outRef,TSBInteger.assign(OutSize));
                    TmpBuffer = outRef[0];
                    if (!decompressContent(FMessage.getCompressedData().getCompressedContent(), TmpBuffer, OutSize))
                        result = 8196;
                    else
                        SBUtils.sbMove(TmpBuffer, 0, OutBuffer, OutStartIndex, TSBInteger.assign(OutSize));
                }
                else
                    result = 8222;
            }
            else
                result = 8198;

        } finally {Object[] finallyRef = new Object[1];
            // The message and the temporary buffer are released on every exit path.
            finallyRef[0] = FMessage;
            SBUtils.freeAndNil(finallyRef);
            FMessage = (TElPKCS7Message) finallyRef[0];
            byte[][] releaseRef = new byte [1][];
            system.fpc_initialize_array_dynarr(releaseRef, 0);
            releaseRef[0] = TmpBuffer;
            SBUtils.releaseArray(releaseRef);
            TmpBuffer = releaseRef[0];
        }
        return result;
    }

    /**
     * Whole-array form; null input gives InSize 0.
     */
    public final int decompress(byte[] InBuffer, byte[] OutBuffer, TSBInteger OutSize) throws Exception {
        return decompress(InBuffer, 0, InBuffer != null ? InBuffer.length : 0, OutBuffer, 0, OutSize);
    }


    /**
     * The ok flag turns false only on the 8198 and 8222 paths, so a normal finish sets the result
     * back to 0 after the message is freed.
     */
    public final int decompress(TElStream InStream, TElStream OutStream, long InCount) throws ClassNotFoundException {
        int result = 0;
        TElPKCS7Message FMessage = (TElPKCS7Message) null;
        TElStream DecomprStream = (TElStream) null;
        int Read;
        byte[] Buffer = (byte[]) new byte[0];
        boolean ok = false;
        SBUtils.checkLicenseKey();
        if (SBUtils.getVersion() != 0 || system.fpc_unicodestr_compare_equal(SBUtils.getUserName(), SBUtils.getCompanyName()) != 0)
            SBMessages.tickCounter();
        DecomprStream = null;
        FMessage = new TElPKCS7Message();
        ok = true;
        try {
            // InCount is cast to int before it is passed as the length to load.
            result = FMessage.loadFromStream(InStream, (int) InCount);
            if (result == 0)
            {
                // ordinal 7 is the compressed-data content type
                if (FMessage.getContentType().fpcOrdinal() == 7)
                {
                    FContentType = SBUtils.cloneArray(FMessage.getCompressedData().getContentType());
                    try {
                        DecomprStream = createDecompressingStream(FMessage.getCompressedData());
                        byte[][] bufferRef = new byte [1][];
                        system.fpc_initialize_array_dynarr(bufferRef, 0);
                        bufferRef[0] = Buffer;
                        SBUtils.setLength(bufferRef,32768);
                        Buffer = bufferRef[0];
                        // A read of 0 ends the loop; each block of up to 32768 bytes is written as
                        // soon as it is read.
                        do
                        {
                            Read = DecomprStream.read(Buffer, 0, 32768);
                            if (Read > 0)
                                OutStream.write(Buffer, 0, Read);
                        }
                        while (!(Read == 0));
                    } finally {Object[] finallyRef = new Object[1];
                        finallyRef[0] = DecomprStream;
                        SBUtils.freeAndNil(finallyRef);
                        DecomprStream = (TElStream) finallyRef[0];
                        byte[][] releaseRef = new byte [1][];
                        system.fpc_initialize_array_dynarr(releaseRef, 0);
                        releaseRef[0] = Buffer;
                        SBUtils.releaseArray(releaseRef);
                        Buffer = releaseRef[0];
                    }
                }
                else
                {
                    ok = false;
                    result = 8222;
                }
            }
            else
            {
                ok = false;
                result = 8198;
            }

        } finally {Object[] finallyRef = new Object[1];
            finallyRef[0] = FMessage;
            SBUtils.freeAndNil(finallyRef);
            FMessage = (TElPKCS7Message) finallyRef[0];
        }
        if (ok)
            result = 0;
        return result;
    }

    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * Returns the stored array itself; it holds null until the first compressed-data message is
     * parsed.
     */
    public byte[] getContentType() {
        return FContentType;
    }

}
