/*
 * Keeps one TBzip2State per bz_stream in strm.state. Compression writes into a Commons Compress
 * output stream and queues what it emits; decompression gathers every input byte and decodes again
 * from the start whenever more arrives. Both hand results out through giveOutput, which copies as
 * much as avail_out allows and keeps the rest for the next call. Each stream needs its own Init
 * first, and End only drops the state.
 */
package ObnoRix.Base;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;

/**
 * The libbzip2 calls SBBzip2 makes, over bz_stream, handed on to the bzip2 streams of Apache
 * Commons Compress. Return codes and actions are libbzip2's.
 */
public final class SBBzlib
{
    public static final int BZ_RUN = 0;
    public static final int BZ_FLUSH = 1;
    public static final int BZ_FINISH = 2;

    public static final int BZ_OK = 0;
    public static final int BZ_RUN_OK = 1;
    public static final int BZ_FLUSH_OK = 2;
    public static final int BZ_FINISH_OK = 3;
    public static final int BZ_STREAM_END = 4;
    public static final int BZ_SEQUENCE_ERROR = -1;
    public static final int BZ_PARAM_ERROR = -2;
    public static final int BZ_DATA_ERROR = -4;
    public static final int BZ_IO_ERROR = -6;

    /** The engine behind a bz_stream: compressed or decompressed bytes not yet handed out. */
    static final class TBzip2State
    {
        final ByteArrayOutputStream Input = new ByteArrayOutputStream();
        final ByteArrayOutputStream Output = new ByteArrayOutputStream();
        /**
         * Set only by bz2_bzCompressInit, so bz2_bzCompress refuses a state made by
         * bz2_bzDecompressInit.
         */
        BZip2CompressorOutputStream Compressor;
        byte[] Pending = new byte[0];
        int PendingIndex;
        /**
         * Decompressed bytes produced so far, skipped when decoding starts over.
         */
        long Produced;
        boolean NewInput;
        boolean Finished;
    }

    /** Thrown when the decoder reaches the end of the input received so far. */
    static final class TNeedInput extends RuntimeException
    {
    }

    public static final int bz2_bzCompressInit(bz_stream strm, int blockSize100k, int verbosity, int workFactor)
    {
        // A block size outside 1 to 9 is refused before any state exists; strm.state is also left
        // untouched on IOException.
        if (strm == null || blockSize100k < 1 || blockSize100k > 9)
            return BZ_PARAM_ERROR;
        TBzip2State State = new TBzip2State();
        try
        {
            State.Compressor = new BZip2CompressorOutputStream(State.Output, blockSize100k);
        }
        catch (IOException e)
        {
            return BZ_IO_ERROR;
        }
        strm.state = State;
        return BZ_OK;
    }

    /** Takes all the input, then hands out as much compressed output as fits. */
    public static final int bz2_bzCompress(bz_stream strm, int action)
    {
        if (strm == null || !(strm.state instanceof TBzip2State) || ((TBzip2State)strm.state).Compressor == null)
            return BZ_PARAM_ERROR;
        TBzip2State State = (TBzip2State)strm.state;
        try
        {
            // All of avail_in is consumed at once; input after finishing is a sequence error.
            if (strm.avail_in > 0)
            {
                if (State.Finished)
                    return BZ_SEQUENCE_ERROR;
                State.Compressor.write(takeInput(strm));
            }
            if (action == BZ_FINISH && !State.Finished)
            {
                State.Compressor.finish();
                State.Finished = true;
            }
        }
        catch (IOException e)
        {
            return BZ_IO_ERROR;
        }
        giveOutput(strm, State);
        // Example: finishing yields 100 bytes and avail_out is 60, so 40 stay pending and
        // BZ_FINISH_OK asks for another call; with room for 40, the next call returns
        // BZ_STREAM_END.
        if (action == BZ_FINISH)
            return State.PendingIndex < State.Pending.length ? BZ_FINISH_OK : BZ_STREAM_END;
        if (action == BZ_FLUSH)
            return State.PendingIndex < State.Pending.length ? BZ_FLUSH_OK : BZ_RUN_OK;
        return BZ_RUN_OK;
    }

    public static final int bz2_bzCompressEnd(bz_stream strm)
    {
        if (strm == null || !(strm.state instanceof TBzip2State))
            return BZ_PARAM_ERROR;
        // Undelivered output is dropped, and later calls on strm get BZ_PARAM_ERROR until it is
        // initialized again.
        strm.state = null;
        return BZ_OK;
    }

    public static final int bz2_bzDecompressInit(bz_stream strm, int verbosity, boolean small)
    {
        if (strm == null)
            return BZ_PARAM_ERROR;
        strm.state = new TBzip2State();
        return BZ_OK;
    }

    /**
     * Takes all the input, then hands out as much decompressed output as fits. The blocks are
     * decoded once all their bytes have come; until then the input is kept.
     */
    public static final int bz2_bzDecompress(bz_stream strm)
    {
        if (strm == null || !(strm.state instanceof TBzip2State))
            return BZ_PARAM_ERROR;
        TBzip2State State = (TBzip2State)strm.state;
        if (strm.avail_in > 0)
        {
            byte[] In = takeInput(strm);
            State.Input.write(In, 0, In.length);
            State.NewInput = true;
        }
        // decode replaces Pending, so it waits until the caller has drained it, and runs only if
        // input came since the last try; input arriving meanwhile keeps NewInput set.
        if (State.PendingIndex >= State.Pending.length && !State.Finished && State.NewInput)
        {
            State.NewInput = false;
            if (!decode(State))
                return BZ_DATA_ERROR;
        }
        giveOutput(strm, State);
        // BZ_OK covers waiting for input; BZ_STREAM_END needs the decoded end and every byte
        // handed out.
        return State.Finished && State.PendingIndex >= State.Pending.length ? BZ_STREAM_END : BZ_OK;
    }

    public static final int bz2_bzDecompressEnd(bz_stream strm)
    {
        if (strm == null || !(strm.state instanceof TBzip2State))
            return BZ_PARAM_ERROR;
        strm.state = null;
        return BZ_OK;
    }

    /** Decodes the input received so far, after the output already produced. False on bad data. */
    static boolean decode(TBzip2State State)
    {
        // Decoding restarts at the first input byte on every call.
        final byte[] Data = State.Input.toByteArray();
        ByteArrayOutputStream Decoded = new ByteArrayOutputStream();
        // The TNeedInput catch must come before the RuntimeException one, its superclass, or this
        // does not compile.
        try
        {
            // Out of bytes, the stream throws TNeedInput instead of returning -1, so the decoder
            // never meets end of input partway through the stream.
            BZip2CompressorInputStream Decoder = new BZip2CompressorInputStream(new ByteArrayInputStream(Data)
            {
                public synchronized int read()
                {
                    if (available() == 0)
                        throw new TNeedInput();
                    return super.read();
                }

                public synchronized int read(byte[] b, int off, int len)
                {
                    if (len > 0 && available() == 0)
                        throw new TNeedInput();
                    return super.read(b, off, len);
                }
            });
            byte[] Buf = new byte[8192];
            long Skip = State.Produced;
            int n;
            while ((n = Decoder.read(Buf, 0, Buf.length)) >= 0)
            {
                // Example: 5000 bytes were produced before and the first read now returns 8192, so
                // From is 5000, Skip drops to 0 and 3192 new bytes are kept.
                int From = (int)Math.min(Skip, n);
                Skip -= From;
                Decoded.write(Buf, From, n - From);
            }
            // Reached only once the decoder returns -1 at the stream's end.
            State.Finished = true;
        }
        catch (TNeedInput e)
        {
            // the rest comes with the next input
        }
        catch (IOException e)
        {
            return false;
        }
        catch (RuntimeException e)
        {
            // Any other runtime failure also counts as bad data; Pending, PendingIndex and
            // Produced then stay as they were.
            return false;
        }
        // A stop for more input still keeps whatever was decoded before it.
        State.Pending = Decoded.toByteArray();
        State.PendingIndex = 0;
        State.Produced += State.Pending.length;
        return true;
    }

    static byte[] takeInput(bz_stream strm)
    {
        // Copies avail_in bytes through next_in, moves next_in past them and zeroes avail_in.
        byte[] In = new byte[strm.avail_in];
        for (int i = 0; i < In.length; i++)
            In[i] = strm.next_in.getData_2(i);
        strm.next_in.incOffset(In.length);
        strm.avail_in = 0;
        return In;
    }

    static void giveOutput(bz_stream strm, TBzip2State State)
    {
        // New compressor output goes after the undelivered part of Pending: 6 bytes left plus 3
        // new give a 9-byte Pending starting at index 0.
        if (State.Output.size() > 0)
        {
            byte[] More = State.Output.toByteArray();
            State.Output.reset();
            byte[] Rest = new byte[State.Pending.length - State.PendingIndex + More.length];
            System.arraycopy(State.Pending, State.PendingIndex, Rest, 0, State.Pending.length - State.PendingIndex);
            System.arraycopy(More, 0, Rest, State.Pending.length - State.PendingIndex, More.length);
            State.Pending = Rest;
            State.PendingIndex = 0;
        }
        // With avail_out 0 nothing is copied and everything stays pending.
        int n = Math.min(strm.avail_out, State.Pending.length - State.PendingIndex);
        for (int i = 0; i < n; i++)
            strm.next_out.setData(State.Pending[State.PendingIndex + i], i);
        strm.next_out.incOffset(n);
        strm.avail_out -= n;
        State.PendingIndex += n;
    }
}
