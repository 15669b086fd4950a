/*
 * Drives a bzip2 stream held in a TBzip2Context through SBBzlib and hands each chunk of output to
 * a caller-supplied TSBBzip2OutputFunc along with an opaque Param. The order the code needs is
 * initializeCompression, then compress calls, then finalizeCompression, or
 * initializeDecompression, then decompress calls, then finalizeDecompression. All stages share
 * Context.strm, which the init methods create and the finalize methods end and release. Each data
 * method copies its input into a TSBByteArray, points the stream at it, and keeps calling the
 * library while the output buffer comes back completely full.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public final class SBBzip2
{

    /**
     * Messages for EElBzip2Error and for the exceptions thrown by the stream methods; the %d slot
     * receives the SBBzlib result code.
     */
    static final String SBzip2InitializationFailed = "Bzip2 initialization failed";
    static final String SCompressionFailed = "Compression failed, error %d";
    static final String SDecompressionFailed = "Decompression failed, error %d";
    
    /**
     * Replaces Context.strm with a fresh stream and initializes it with the given level; any
     * nonzero init result raises EElBzip2Error, and the new stream stays in Context.strm.
     */
    public static final void initializeCompression(TBzip2Context Context, int CompressionLevel) throws EElBzip2Error
    {
        Context.strm = new bz_stream();
        if (SBBzlib.bz2_bzCompressInit(Context.strm, CompressionLevel, 0, 30) != 0)
        {
            throw new EElBzip2Error(SBzip2InitializationFailed);
        }
    }

    /**
     * Starts a fresh decompression stream in Context.strm; it must run before decompress, which
     * reads and updates that stream.
     */
    public static final void initializeDecompression(TBzip2Context Context)
    {
        Context.strm = new bz_stream();
        SBBzlib.bz2_bzDecompressInit(Context.strm, 0, false);
    }

    /**
     * Feeds InSize bytes starting at InStartIndex to the compressor and passes any output to the
     * callback. InStartIndex + InSize must not exceed InBuffer.length, or the copy loop throws. A
     * pass that yields no bytes does not call the callback.
     */
    public static final void compress(TBzip2Context Context, byte[] InBuffer, int InStartIndex, int InSize, 
            TSBBzip2OutputFunc func, TObject Param) throws Exception 
    {
        TSBBzip2OutputFunc OutputFunc = new TSBBzip2OutputFunc();
        func.fpcDeepCopy(OutputFunc);
        byte[] OutBuffer = new byte[0];

        TSBByteArray InBuf = new TSBByteArray(InSize); 
        // Output chunk size equals the input size with a floor of 1, so an empty input still gets
        // a usable buffer; e.g. InSize 10 gives 10-byte chunks, InSize 0 gives 1.
        int OutBufSize = Math.max(InSize, 1);
        TSBByteArray OutBuf = new TSBByteArray(OutBufSize);
        TSBByteArrayPointer InBufPtr = new TSBByteArrayPointer(InBuf, "source");
        TSBByteArrayPointer OutBufPtr = new TSBByteArrayPointer(OutBuf, "dest");
        try
        {
            // Copies into the stream's own array; the & 255 mask and byte cast leave each value
            // unchanged.
            for (int i = 0, stop = InSize - 1; i <= stop; i++)
            {
                InBuf.setData((byte)(((int)InBuffer[i + InStartIndex]) & 255), i);
            }

            Context.strm.next_in = InBufPtr;
            Context.strm.avail_in = InSize;

            // keep compressing while the output buffer gets filled completely
            while (true)
            {
                // next_out and avail_out are reset on every pass, so each pass overwrites OutBuf
                // from offset 0 and the bytes produced equal OutBufSize minus the space left.
                Context.strm.next_out = OutBufPtr;
                Context.strm.next_out.Offset = 0;
                Context.strm.avail_out = OutBufSize;
                int Sz = SBBzlib.bz2_bzCompress(Context.strm, 0);
                // Only result 1 is accepted here; any other code is reported through
                // SCompressionFailed.
                if (Sz != 1)
                    throw new Exception(SBStrUtils.format(SCompressionFailed, new Object[]{Integer.valueOf(Sz).toString()}));

                if (OutBufSize - Context.strm.avail_out > 0)
                {
                    byte[][] tmpVar_3 = new byte[1][];
                	system.fpc_initialize_array_dynarr(tmpVar_3, 0);
                	tmpVar_3[0] = OutBuffer;
                    // Resizes OutBuffer to the produced count through a one-element wrapper, so
                    // setLength can replace the array; e.g. OutBufSize 10 with avail_out 6 gives 4
                    // bytes.
                    SBUtils.setLength(tmpVar_3, OutBufSize - Context.strm.avail_out);
                    OutBuffer = tmpVar_3[0];
                    for (int i = 0, stop = OutBufSize - Context.strm.avail_out - 1; i <= stop; i++)
                    {
                        OutBuffer[i] = (byte)((OutBuf.getData(i)) & 255);
                    }

                    // A false result from the callback stops further passes, even when the buffer
                    // was full.
                    if (!(boolean)OutputFunc.invoke(OutBuffer, 0, OutBufSize - Context.strm.avail_out, Param))
                        break;
                }

                // A buffer that was not filled ends the loop; a full buffer triggers another pass.
                if (Context.strm.avail_out != 0)
                    break;
            }
        }
        finally
        {
            // Releases the temporary pointers and arrays even when compression throws; each
            // freeAndNil call gets a one-element wrapper, and the possibly replaced reference is
            // read back.
            Object[] tmpVar_4 = new Object[]{InBufPtr};
        	SBUtils.freeAndNil(tmpVar_4);
            InBufPtr = (TSBByteArrayPointer)tmpVar_4[0];
            Object[] tmpVar_5 = new Object[]{OutBufPtr};
        	SBUtils.freeAndNil(tmpVar_5);
            OutBufPtr = (TSBByteArrayPointer)tmpVar_5[0];
            Object[] tmpVar_6 = new Object[]{InBuf};
        	SBUtils.freeAndNil(tmpVar_6);
            InBuf = (TSBByteArray)tmpVar_6[0];
            Object[] tmpVar_7 = new Object[]{OutBuf};
        	SBUtils.freeAndNil(tmpVar_7);
            OutBuf = (TSBByteArray)tmpVar_7[0];
        }
    }

    /**
     * Flushes the stream with no further input and hands the remaining output to the callback in
     * chunks of up to 65536 bytes. It then ends the stream and releases Context.strm, so
     * initializeCompression is needed again before more compression.
     */
    public static final void finalizeCompression(TBzip2Context Context, TSBBzip2OutputFunc func, TObject Param) throws Exception 
    {
        TSBBzip2OutputFunc OutputFunc = new TSBBzip2OutputFunc();
        func.fpcDeepCopy(OutputFunc);
        byte[] OutBuffer = new byte[0];

        TSBByteArray OutBuf = new TSBByteArray(65536);
        TSBByteArrayPointer OutBufPtr = new TSBByteArrayPointer(OutBuf, "dest");
        try
        {
            Context.strm.next_in = null;
            Context.strm.avail_in = 0;

            while (true)
            {
                Context.strm.next_out = OutBufPtr;
                Context.strm.next_out.Offset = 0;
                Context.strm.avail_out = 65536;
                int Sz = SBBzlib.bz2_bzCompress(Context.strm, 2);
                // Results 3 and 4 are both accepted while finishing; anything else raises
                // SCompressionFailed.
                if (!(Sz == 4 || Sz == 3))
                    throw new Exception(SBStrUtils.format(SCompressionFailed, new Object[]{Integer.valueOf(Sz).toString()}));

                if (65536 - Context.strm.avail_out > 0)
                {
                    byte[][] tmpVar_8 = new byte[1][];
                	system.fpc_initialize_array_dynarr(tmpVar_8, 0);
                	tmpVar_8[0] = OutBuffer;
                    SBUtils.setLength(tmpVar_8, 65536 - Context.strm.avail_out);
                    OutBuffer = tmpVar_8[0];
                    for (int i = 0, stop = 65536 - Context.strm.avail_out - 1; i <= stop; i++)
                    {
                        OutBuffer[i] = (byte)((OutBuf.getData(i)) & 255);
                    }

                    if (!(boolean)OutputFunc.invoke(OutBuffer, 0, 65536 - Context.strm.avail_out, Param))
                        break;
                }

                // Same rule as in compress: a full 65536-byte buffer means another pass, and
                // anything less ends the loop.
                if (Context.strm.avail_out != 0)
                    break;
            }

            // Reached only when the loop ends without an exception, so a failed finish leaves
            // Context.strm in place.
            SBBzlib.bz2_bzCompressEnd(Context.strm);
            Object[] tmpVar_9 = new Object[]{Context.strm};
        	SBUtils.freeAndNil(tmpVar_9);
            Context.strm = (bz_stream)tmpVar_9[0];
        }
        finally
        {
            Object[] tmpVar_10 = new Object[]{OutBufPtr};
        	SBUtils.freeAndNil(tmpVar_10);
            OutBufPtr = (TSBByteArrayPointer)tmpVar_10[0];
            Object[] tmpVar_11 = new Object[]{OutBuf};
        	SBUtils.freeAndNil(tmpVar_11);
            OutBuf = (TSBByteArray)tmpVar_11[0];
        }
    }

    /**
     * Decompresses InSize bytes from InStartIndex and sends each produced chunk to the callback.
     * Chunk size follows the same max(InSize, 1) rule as compress, so a small input can need many
     * passes to drain its output.
     */
    public static final void decompress(TBzip2Context Context, byte[] InBuffer, int InStartIndex, int InSize,
            TSBBzip2OutputFunc func, TObject Param) throws Exception 
    {
        TSBBzip2OutputFunc OutputFunc = new TSBBzip2OutputFunc();
        func.fpcDeepCopy(OutputFunc);
        byte[] OutBuffer = new byte[0];

        TSBByteArray InBuf = new TSBByteArray(InSize);
        int OutBufSize = Math.max(InSize, 1);
        TSBByteArray OutBuf = new TSBByteArray(OutBufSize);
        TSBByteArrayPointer InBufPtr = new TSBByteArrayPointer(InBuf, "source");
        TSBByteArrayPointer OutBufPtr = new TSBByteArrayPointer(OutBuf, "dest");
        try
        {
            for (int i = 0, stop = InSize - 1; i <= stop; i++)
            {
                InBuf.setData((byte)(((int)InBuffer[i + InStartIndex]) & 255), i);
            }

            Context.strm.next_in = InBufPtr;
            Context.strm.avail_in = InSize;

            // stop at the end of the stream or when the output buffer is not filled completely
            while (true)
            {
                Context.strm.next_out = OutBufPtr;
                Context.strm.next_out.Offset = 0;
                Context.strm.avail_out = OutBufSize;
                int Sz = SBBzlib.bz2_bzDecompress(Context.strm);

                // Results 0, 1 and 4 count as progress; any other code raises SDecompressionFailed
                // with the raw value.
                if (!(Sz == 1 || Sz == 4 || Sz == 0))
                    throw new Exception(SBStrUtils.format(SDecompressionFailed, new Object[]{Sz}));

                if (OutBufSize - Context.strm.avail_out > 0)
                {
                    byte[][] tmpVar_12 = new byte[1][];
                	system.fpc_initialize_array_dynarr(tmpVar_12, 0);
                    tmpVar_12[0] = OutBuffer;
                    SBUtils.setLength(tmpVar_12, OutBufSize - Context.strm.avail_out);
                    OutBuffer = tmpVar_12[0];
                    for (int i = 0, stop = OutBufSize - Context.strm.avail_out - 1; i <= stop; i++)
                    {
                        OutBuffer[i] = (byte)((OutBuf.getData(i)) & 255);
                    }

                    // The callback's return value is not checked here, so it cannot end
                    // decompression early.
                    OutputFunc.invoke(OutBuffer, 0, OutBufSize - Context.strm.avail_out, Param);
                }

                // Result 4 ends the loop even with a full buffer; otherwise a partly filled buffer
                // ends it. E.g. OutBufSize 8 with 8 bytes produced and result 1 loops again.
                if (Sz == 4 || Context.strm.avail_out != 0)
                    break;
            }
        }
        finally
        {
            Object[] tmpVar_13 = new Object[]{InBufPtr};
        	SBUtils.freeAndNil(tmpVar_13);
            InBufPtr = (TSBByteArrayPointer)tmpVar_13[0];
            Object[] tmpVar_14 = new Object[]{OutBufPtr};
        	SBUtils.freeAndNil(tmpVar_14);
            OutBufPtr = (TSBByteArrayPointer)tmpVar_14[0];
            Object[] tmpVar_15 = new Object[]{InBuf};
        	SBUtils.freeAndNil(tmpVar_15);
            InBuf = (TSBByteArray)tmpVar_15[0];
            Object[] tmpVar_16 = new Object[]{OutBuf};
        	SBUtils.freeAndNil(tmpVar_16);
            OutBuf = (TSBByteArray)tmpVar_16[0];
        }
    }

    /**
     * Ends the decompression stream and releases Context.strm through freeAndNil, reading back the
     * possibly replaced reference.
     */
    public static final void finalizeDecompression(TBzip2Context Context, TSBBzip2OutputFunc func, TObject Param) 
    {
    	TSBBzip2OutputFunc OutputFunc = new TSBBzip2OutputFunc();
        func.fpcDeepCopy(OutputFunc);
        SBBzlib.bz2_bzDecompressEnd(Context.strm);
        Object[] tmpVar_17 = new Object[]{Context.strm};
    	SBUtils.freeAndNil(tmpVar_17);
        Context.strm = (bz_stream)tmpVar_17[0];
    }
}
