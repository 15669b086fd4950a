/*
 * Wraps data in a PKCS#7 compressed-data message, either from a byte array compressed in memory
 * with zlib or from a stream compressed on the fly. Each compress call creates a fresh message,
 * copies the settings held in the fields into it (level, fragment size, inner content type,
 * undefined-size encoding), and frees the message in a finally block. The byte-array path goes
 * through compressContent, which keeps the last input and its compressed form in two fields and
 * reuses them when the same bytes arrive again. The stream path wraps the source in a zlib
 * compressing stream whose progress is forwarded to the inherited progress event.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElMessageCompressor extends TElMessageProcessor
{

    /**
     * zlib compression level handed to both compressContent and the compressing stream; the
     * constructors set it to 6.
     */
    int FCompressionLevel;
    /**
     * Fragment size copied into the compressed-data part of each message; the constructors set it
     * to 65536.
     */
    int FFragmentSize;
    byte[] FContentType;
    boolean FUseUndefSize;
    /**
     * Copy of the last input compressContent worked on, compared byte by byte with the next input
     * to decide whether FCompressedContent can be reused.
     */
    byte[] FContentToCompress;
    /**
     * Compressed bytes for FContentToCompress; only a non-empty value lets compressContent skip
     * the work.
     */
    byte[] FCompressedContent;

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * AOwner is not read here; the body sets the same defaults as the no-argument constructor and
     * leaves both cache buffers empty, so the first compressContent call always compresses.
     */
    public TElMessageCompressor(TObject AOwner)
    {
        FCompressionLevel = 6;
        FFragmentSize = 65536;
        FContentType = SBUtils.emptyArray();
        FUseUndefSize = true;
        // The one-element array lets setLength replace the array reference, and the result is
        // written back to the field afterwards; the same pattern is used for every resize below.
        byte[][] contentRef = new byte [1][];
        system.fpc_initialize_array_dynarr(contentRef, 0);
        contentRef[0] = FContentToCompress;
        SBUtils.setLength(contentRef,0);
        FContentToCompress = contentRef[0];
        byte[][] compressedRef = new byte [1][];
        system.fpc_initialize_array_dynarr(compressedRef, 0);
        compressedRef[0] = FCompressedContent;
        SBUtils.setLength(compressedRef,0);
        FCompressedContent = compressedRef[0];
    }

    public TElMessageCompressor()
    {
        FCompressionLevel = 6;
        FFragmentSize = 65536;
        FContentType = SBUtils.emptyArray();
        FUseUndefSize = true;
        byte[][] contentRef = new byte [1][];
        system.fpc_initialize_array_dynarr(contentRef, 0);
        contentRef[0] = FContentToCompress;
        SBUtils.setLength(contentRef,0);
        FContentToCompress = contentRef[0];
        byte[][] compressedRef = new byte [1][];
        system.fpc_initialize_array_dynarr(compressedRef, 0);
        compressedRef[0] = FCompressedContent;
        SBUtils.setLength(compressedRef,0);
        FCompressedContent = compressedRef[0];
    }

    public void Destroy()
    {
        super.Destroy();
    }

    /**
     * Compresses InBuffer into FCompressedContent in two zlib steps: compressEx writes the bulk of
     * the output, and finalizeCompressionEx writes the trailing bytes, which are appended right
     * after it.
     */
    protected final void compressContent(byte[] InBuffer, int CompressionLevel) throws ClassNotFoundException {
        TZlibContext ZLibCtx = new TZlibContext();
        int InSize;
        byte[] FinBuf = (byte[]) new byte[0];
        int CSize;
        int FSize;
        // A null InBuffer counts as zero bytes.
        if (InBuffer != null)
            InSize = InBuffer.length;
        else
            InSize = 0;
        // the same input was already compressed, keep the cached result
        if ((FCompressedContent != null ? FCompressedContent.length : 0) > 0 &&
                ((FContentToCompress != null ? FContentToCompress.length : 0) == InSize) &&
                SBUtils.compareMem(InBuffer, 0, FContentToCompress, 0, InSize))
            return;
        // Store a copy of the input so the next call can compare against it.
        byte[][] contentRef = new byte [1][];
        system.fpc_initialize_array_dynarr(contentRef, 0);
        contentRef[0] = FContentToCompress;
        SBUtils.setLength(contentRef,InSize);
        FContentToCompress = contentRef[0];
        SBUtils.sbMove(InBuffer, 0, FContentToCompress, 0, InSize);
        byte[][] compressedRef = new byte [1][];
        system.fpc_initialize_array_dynarr(compressedRef, 0);
        compressedRef[0] = FCompressedContent;
        // Output capacity is the input length plus a fifth plus 128 bytes; for 1000 input bytes
        // that is 1000 + 200 + 128 = 1328.
        SBUtils.setLength(compressedRef,InSize + (InSize / 5) + 128);
        FCompressedContent = compressedRef[0];
        if (FCompressedContent != null)
            CSize = FCompressedContent.length;
        else
            CSize = 0;
        SBZlib.initializeCompressionEx(ZLibCtx, CompressionLevel, -13);
        byte[][] compressedOutRef = new byte [1][];
        system.fpc_initialize_array_dynarr(compressedOutRef, 0);
        compressedOutRef[0] = FCompressedContent;
        // cSizeRef carries the capacity in and brings back the number of bytes compressEx wrote.
        int[] cSizeRef = new int[]{CSize};
        SBZlib.compressEx(ZLibCtx, InBuffer, InSize, compressedOutRef, cSizeRef);
        FCompressedContent = compressedOutRef[0];
        CSize = cSizeRef[0];
        byte[][] finBufRef = new byte [1][];
        system.fpc_initialize_array_dynarr(finBufRef, 0);
        finBufRef[0] = FinBuf;
        // Finalization gets only the space left after the bulk output; with a capacity of 1328 and
        // 900 bytes written, FinBuf has 428 bytes.
        SBUtils.setLength(finBufRef,(FCompressedContent != null ? FCompressedContent.length : 0) - CSize);
        FinBuf = finBufRef[0];
        if (FinBuf != null)
            FSize = FinBuf.length;
        else
            FSize = 0;
        byte[][] finalBufRef = new byte [1][];
        system.fpc_initialize_array_dynarr(finalBufRef, 0);
        finalBufRef[0] = FinBuf;
        // fSizeRef passes FinBuf's length in and gets the count of final bytes back.
        int[] fSizeRef = new int[]{FSize};
        SBZlib.finalizeCompressionEx(ZLibCtx, finalBufRef, fSizeRef);
        FinBuf = finalBufRef[0];
        FSize = fSizeRef[0];
        // The final bytes go right after the bulk output, and the array is then trimmed to CSize +
        // FSize so no unused capacity remains in FCompressedContent.
        SBUtils.sbMove(FinBuf, 0, FCompressedContent, CSize, FSize);
        byte[][] resizeRef = new byte [1][];
        system.fpc_initialize_array_dynarr(resizeRef, 0);
        resizeRef[0] = FCompressedContent;
        SBUtils.setLength(resizeRef,CSize + FSize);
        FCompressedContent = resizeRef[0];
        byte[][] releaseRef = new byte [1][];
        system.fpc_initialize_array_dynarr(releaseRef, 0);
        releaseRef[0] = FinBuf;
        SBUtils.releaseArray(releaseRef);
        FinBuf = releaseRef[0];
    }

    /**
     * Wraps Source in a zlib compressing stream at the configured level and routes its progress
     * callbacks to onCompressingStreamProgress, bound by method name and parameter types.
     */
    protected final TElStream createCompressingStream(TElStream Source) throws ClassNotFoundException {
        TElStream result = (TElStream) null;
        result = new TElZlibCompressingStream(Source, FCompressionLevel, 0);
        ((TElZlibCompressingStream) result).setOnProgress((TSBProgressEvent) new TSBProgressEvent(this, "onCompressingStreamProgress", new Class[]{TObject.class, long.class, long.class}));
        return result;
    }

    /**
     * Forwards progress from the compressing stream to the inherited FOnProgress handler when one
     * is assigned; with no handler it returns false.
     */
    protected final boolean onCompressingStreamProgress(TObject Sender, long Total, long Current)
    {
        boolean result = false;
        if (((TSBProgressEvent) FOnProgress).method.code != null)
            result = (boolean) ((TSBProgressEvent) FOnProgress).invoke(this, Total, Current);
        return result;
    }

    /**
     * Builds a compressed-data message from the whole of InBuffer and writes it into OutBuffer;
     * returns 0 on success and 8196 when saveToBuffer reports failure.
     */
    public final int compress(byte[] InBuffer, byte[] OutBuffer, TSBInteger OutSize) throws ClassNotFoundException {
        int result = 0;
        TElPKCS7Message FMessage = (TElPKCS7Message) null;
        SBUtils.checkLicenseKey();
        if (SBUtils.getVersion() != 0 || system.fpc_unicodestr_compare_equal(SBUtils.getUserName(), SBUtils.getCompanyName()) != 0)
            SBMessages.tickCounter();
        FMessage = new TElPKCS7Message();
        FMessage.setContentType(TSBPKCS7ContentType.ctCompressedData);
        try {
            // The message gets its own copy of the inner content type.
            FMessage.getCompressedData().setContentType(SBUtils.cloneArray(FContentType));
            FMessage.getCompressedData().setFragmentSize(FFragmentSize);
            FMessage.setUseUndefSize(FUseUndefSize);
            // compressContent leaves its output in FCompressedContent, and the data source is then
            // initialised from that field.
            compressContent(InBuffer, FCompressionLevel);
            FMessage.getCompressedData().getDataSource().init(FCompressedContent);
            if (!FMessage.saveToBuffer(OutBuffer, OutSize))
                result = 8196;

        } finally {Object[] finallyRef = new Object[1];
            finallyRef[0] = FMessage;
            SBUtils.freeAndNil(finallyRef);
            FMessage = (TElPKCS7Message) finallyRef[0];
        }
        return result;
    }

    /**
     * Offset overload: copies the input range and an OutSize-long output area into temporary
     * arrays, calls the whole-array compress, and copies back only when the result is 0 and
     * OutSize is above zero.
     */
    public final int compress(byte[] InBuffer, int InStartIndex, int InSize, byte[]OutBuffer, int OutStartIndex, TSBInteger OutSize) throws ClassNotFoundException {
        byte[] TmpInBuf = new byte[0];
        byte[] TmpOutBuf = new byte[0];
        // An InStartIndex of 0 or less with InSize equal to the array length means the whole
        // array, which is cloned instead of copied by range.
        if (InStartIndex <= 0 && (InBuffer != null ? InBuffer.length : 0) == InSize)
            TmpInBuf = SBUtils.cloneArray(InBuffer);
        else {
            byte[][] inBufRef = new byte [1][];
            system.fpc_initialize_array_dynarr(inBufRef, 0);
            inBufRef[0] = TmpInBuf;
            SBUtils.setLength(inBufRef,InSize);
            TmpInBuf = inBufRef[0];
            SBUtils.sbMove(InBuffer, InStartIndex, TmpInBuf, 0, InSize);
        }
        int result;
        try {
            byte[][] outBufRef = new byte [1][];
            system.fpc_initialize_array_dynarr(outBufRef, 0);
            outBufRef[0] = TmpOutBuf;
            // The temporary output array has the caller's OutSize bytes.
            SBUtils.setLength(outBufRef,TSBInteger.assign(OutSize));
            TmpOutBuf = outBufRef[0];
            result = compress(TmpInBuf, TmpOutBuf, OutSize);
            // Only as many bytes as OutSize holds after the inner call are copied into OutBuffer
            // at OutStartIndex.
            if ((result == 0) && (TSBInteger.greater(OutSize, 0)))
                SBUtils.sbMove(TmpOutBuf, 0, OutBuffer, OutStartIndex, TSBInteger.assign(OutSize));
        }
        finally {
            // Both temporary arrays are released even if compression throws.
            byte[][] inReleaseRef = new byte [1][];
            system.fpc_initialize_array_dynarr(inReleaseRef, 0);
            inReleaseRef[0] = TmpInBuf;
            byte[][] outReleaseRef = new byte [1][];
            system.fpc_initialize_array_dynarr(outReleaseRef, 0);
            outReleaseRef[0] = TmpOutBuf;
            SBUtils.releaseArrays(inReleaseRef, outReleaseRef);
            TmpInBuf = inReleaseRef[0];
            TmpOutBuf = outReleaseRef[0];
        }
        return result;
    }

    /**
     * Streams InStream through a zlib compressing stream into a compressed-data message written to
     * OutStream; the returned code is 0 whenever the method returns normally.
     */
    public final int compress(TElStream InStream, TElStream OutStream, long InCount) throws ClassNotFoundException {
        int result = 0;
        TElPKCS7Message FMessage = (TElPKCS7Message) null;
        TElStream ComprStream = (TElStream) null;
        SBUtils.checkLicenseKey();
        if (SBUtils.getVersion() != 0 || system.fpc_unicodestr_compare_equal(SBUtils.getUserName(), SBUtils.getCompanyName()) != 0)
            SBMessages.tickCounter();
        FMessage = new TElPKCS7Message();
        result = 0;
        FMessage.setContentType(TSBPKCS7ContentType.ctCompressedData);
        // The data source is initialised from this wrapping stream, and the finally block frees
        // the stream after the message.
        ComprStream = createCompressingStream(InStream);
        try {
            FMessage.getCompressedData().setContentType(SBUtils.cloneArray(FContentType));
            FMessage.getCompressedData().setFragmentSize(FFragmentSize);
            FMessage.setUseUndefSize(FUseUndefSize);
            FMessage.getCompressedData().getDataSource().init(ComprStream, true);
            FMessage.saveToStream(OutStream);
        } finally {Object[] finallyRef = new Object[1];
            finallyRef[0] = FMessage;
            SBUtils.freeAndNil(finallyRef);
            FMessage = (TElPKCS7Message) finallyRef[0];
            Object[] streamRef = new Object[1];
            streamRef[0] = ComprStream;
            SBUtils.freeAndNil(streamRef);
            ComprStream = (TElStream) streamRef[0];
        }
        return result;
    }


    public static void fpc_init_typed_consts_helper() {
    }

    public int getCompressionLevel() {
        return FCompressionLevel;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public byte[] getContentType() {
        return FContentType;
    }

    public int getFragmentSize() {
        return FFragmentSize;
    }

    public boolean getUseUndefSize() {
        return FUseUndefSize;
    }

    public void setCompressionLevel(int value) {
        FCompressionLevel = value;
    }


    /**
     * Stores a copy, so the caller can change V afterwards without affecting this object.
     */
    public final void setContentType(byte[] V) {
        FContentType = SBUtils.cloneArray(V);
    }

    public void setFragmentSize(int value) {
        FFragmentSize = value;
    }

    public void setUseUndefSize(boolean value) {
        FUseUndefSize = value;
    }

}
