package ObnoRix.Base;

import java.io.InputStream;
import java.io.OutputStream;

import org.freepascal.rtl.system;

/**
 * <p>This class can be used instead of TStream if all data is to be stored in
 * memory.</p>
 */
public class TElMemoryStream extends TElStream
{
    /**
     * Only bytes 0..FSize-1 hold data. FCapacity tracks the buffer length, and FPosition may lie
     * past FSize after seek.
     */
    protected byte[] FBuffer;
    protected long FCapacity;
    protected long FSize;
    protected long FPosition;

    /**
     * When this property is set to value other than <code>null</code>,
     * the contents of the internal buffer will be written to OutStream during
     * Destroy().
     */
    protected OutputStream FOutStream;

    public final void clear()
    {
        setCapacity(0);
        FSize = 0;
        FPosition = 0;
        // Dropping FOutStream means Destroy will no longer copy the contents out.
        FOutStream = null;
    }

    public TElMemoryStream()
    {
        FBuffer = new byte[0];
        FCapacity = 0;
        FSize = 0;
        FPosition = 0;
        FOutStream = null;
    }

    /**
     * Constructor.
     *
     * @param fixedBuffer The array the initial stream contents are copied from.
     *
     * @param Offset Position in <code>fixedBuffer</code> to start copying at.
     *
     * @param Count Number of bytes to copy.
     */
    public TElMemoryStream(byte[] fixedBuffer, int Offset, int Count)
    {
        // Copies the bytes, so the stream does not share fixedBuffer. Capacity is exactly Count,
        // with no 256-byte minimum.
        FBuffer = new byte[Count];
        FCapacity = Count;
        FSize = Count;
        SBUtils.sbMove(fixedBuffer, Offset, FBuffer, 0, Count);

        FPosition = 0;
        FOutStream = null;
    }

    /**
     * The class constructor, reads all data from the source stream.
     *
     * @param Stream The source stream
     */
    public TElMemoryStream(InputStream Stream)
    {
        super();
        byte[] buf = new byte[0];
        int bytesRead;
        FBuffer = new byte[0];
        FPosition = 0;
        FCapacity = 0;
        FSize = 0;
        FOutStream = null;
        if (Stream != null)
        {
            // Reads in 64 KiB chunks until read returns -1. Any exception ends reading and is
            // passed on to the caller.
            buf = new byte[65536];

            do
            {
                try
                {
                    bytesRead = Stream.read(buf, 0, buf != null ? buf.length : 0);
                    if (bytesRead > 0)
                        this.write(SBUtils.jByteArrayToByteArray(buf), 0, bytesRead);
                }
                catch(Throwable e)
                {
                    throw sneakyThrow(e);
                }
            } while(bytesRead != -1);

            // Rewinds so the copied data can be read from the start.
            this.FPosition = 0;
        }
    }

    /**
     * This is a special overload for the constructor, receives the
     * stream to copy contents from, and the stream
     * where the contents of the internal buffer will be written on Destroy().
     *
     * @param InStream The stream the internal buffer
     * takes its source data from during creation.
     *
     * @param OutStream The target stream.
     */
    public TElMemoryStream(InputStream InStream, OutputStream OutStream)
    {
        this(InStream);
        // Set after the copy so that Destroy writes out the final contents.
        FOutStream = OutStream;
    }

    @Override
    public void Destroy()
    {
        try
        {
            // Write contents to OutStream if it is not null..

            if (FOutStream != null)
            {
                 // Writes only the first FSize bytes, since the rest of the buffer is spare
                 // capacity. FOutStream is cleared afterwards so the contents are written only
                 // once.
                 FOutStream.write(SBUtils.byteArrayToJByteArray(FBuffer), 0, (int)FSize);
                 FOutStream = null;
            }

            byte[][] tempVar = new byte[1][];
            system.fpc_initialize_array_dynarr(tempVar, 0);
            tempVar[0] = FBuffer;
            SBUtils.releaseArray(tempVar);
            FBuffer = tempVar[0];
            FCapacity = 0;
            FSize = 0;
            FPosition = 0;
            super.Destroy();
        }
        catch (Throwable e)
        {
            throw sneakyThrow(e);
        }
    }

    public final byte[] getBuffer()
    {
        return FBuffer;
    }

    /**
     * Returns the size of the stream data.
     */
    @Override
    public long getLength()
    {
        return FSize;
    }

    /**
     * Growth has a floor of 256 and at least doubles: capacity 300 asked for 400 becomes 600.
     * Shrinking happens only when four times the new value is at most the current capacity. At
     * 4096, asking for 1024 reallocates, but asking for 1025 keeps the buffer. Asking for 0 drops
     * the buffer.
     */
    protected final void setCapacity(long NewCapacity)
    {
        if ((NewCapacity == FSize) || (NewCapacity == FCapacity))
            return;

        if (NewCapacity > 0)
        {
            if (NewCapacity < 256)
                NewCapacity = 256;

            if (FCapacity <= NewCapacity)
            {
                if ((FCapacity << 1) > NewCapacity)
                    NewCapacity = FCapacity << 1;
            }
            else
            {
                if ((NewCapacity << 2) > FCapacity)
                    return;
            }

            FBuffer = (byte[])system.fpc_setlength_dynarr_generic(FBuffer, new byte[(int)NewCapacity], false, true);
            FCapacity = NewCapacity;
        }
        else
        {
            FBuffer = new byte[0];
            FCapacity = 0;
        }
    }

    /**
     * Sets a new stream size. Bytes added to the stream are zeroed;
     * if the position lies beyond the new size, it is moved to the end.
     *
     * @param NewSize The new size of the stream.
     */
    @Override
    public void setLength(long NewSize)
    {
        if (NewSize < 0)
            NewSize = 0;

        setCapacity(NewSize);
        if (FSize < NewSize)
            SBUtils.zeroMemory(FBuffer, (int)FSize, (int)(NewSize - FSize));

        FSize = NewSize;
        if (FPosition > NewSize)
            seek(0, TSBSeekOrigin.soFromEnd);
    }

    /**
     * Reads data from stream.
     * Reads specified number of bytes from stream into a buffer.
     *
     * @param buffer A buffer to store the data read from stream.
     * @param offset Specifies the location in <code>buffer</code> to store the data read from stream.
     * @param count The number of bytes to read from stream.
     * @return Returns the number of bytes actually read from stream.
     */
    @Override
    public int read(byte[] Buffer, int Offset, int Count)
    {
        int result;

        // A negative position or count reads nothing. At or past the end this returns 0, never -1.
        if ((FPosition >= 0) && (Count >= 0))
        {
            result = (int)(FSize - FPosition);
            if (result > 0)
            {
                if (Count < result)
                    result = Count;

                SBUtils.sbMove(FBuffer, (int)FPosition, Buffer, Offset, result);
                FPosition += result;
                return result;
            }
        }

        return 0;
    }

    /**
     * Writes data to stream.
     * Writes specified number of bytes to stream from a buffer.
     *
     * @param buffer A buffer containing the data to write to stream.
     * @param offset Specifies the location in <code>buffer</code> to take the data written to stream from.
     * @param count The number of bytes to write to stream.
     */
    @Override
    public void write(byte[] Buffer, int Offset, int Count)
    {
        long Pos;

        if ((FPosition >= 0) && (Count >= 0))
        {
            // Writing past FSize extends the stream through setLength, which zero-fills the gap
            // between the old size and FPosition.
            Pos = FPosition + Count;
            if (Pos > 0)
            {
                if (FSize < Pos)
                    setLength(Pos);

                SBUtils.sbMove(Buffer, Offset, FBuffer, (int)FPosition, Count);
                FPosition = Pos;
            }
        }
    }

    /**
     * Seeks in stream.
     * Moves the stream pointer at the specified position.
     *
     * @param offset The offset value relative to specified origin.
     * @param origin Identifies the reference point for the specified seek offset.
     */
    @Override
    public long seek(long Offset, TSBSeekOrigin Origin)
    {
        // Ordinals 0, 1 and 2 mean from beginning, from current and from end. The result is not
        // clamped, so the position may become negative or pass the end.
        switch (Origin.fpcOrdinal())
        {
            case 0:
                FPosition = Offset;
                break;
            case 1:
                FPosition += Offset;
                break;
            case 2:
                FPosition = FSize + Offset;
                break;
        }

        return FPosition;
    }


    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    // Rethrows any exception, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T)thrown;
    }

}
