/*
 * Buffers writes in a byte cache, 131072 bytes by default, and sends them to a target TElStream in
 * larger blocks. write fills the cache and sends a full cache, or a remainder too large to cache,
 * to the target; flush writes out whatever is cached. seek and Destroy flush first, so the target
 * receives the buffered bytes before its position changes or the wrapper goes away. read always
 * returns 0. A target must be set with setStream before a flush, a seek or any write that fills
 * the cache.
 */
package ObnoRix.Base;

import org.freepascal.rtl.system;

public class TElWriteCachingStream extends TElStream
{

    @Override
    public void Destroy()
    {
        byte[][] FCache_ = new byte[1][];
        // The flush happens only when a target exists, because flush throws without one; bytes
        // cached with no target are released unwritten.
        if (FStream != null)
        {
            flush();
        }
        system.fpc_initialize_array_dynarr(FCache_, 0);
        FCache_[0] = FCache;
        SBUtils.releaseArray(FCache_);
        FCache = FCache_[0];
        FStream = null;
        super.Destroy();
    }

    @Override
    public long seek(long Offset, TSBSeekOrigin Origin)
    {
        try {
            if (FStream == null)
                throw new EObnoRixError("Stream is not assigned");
            else
            {
                // Flushing before the seek makes the cached bytes land at the position they were
                // written for.
                flush();
                return FStream.seek(Offset, Origin);
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public void write(byte[] Buffer, int Offset, int Count)
    {
        // With cache size 10 and 4 bytes cached, a write of 6 fills the cache, sends 10 bytes and
        // leaves it empty. A write of 20 fills the cache the same way, then sends the remaining 14
        // directly because 14 exceeds 10. A write of 3 just caches, leaving 7.
        if ((FCacheSize - FDataInCache) <= Count)
        {
            int Sz;
            Sz = FCacheSize - FDataInCache;
            SBUtils.sbMove(Buffer, Offset, FCache, FDataInCache, Sz);

            FStream.write(FCache, 0, FCacheSize);

            Offset += Sz;

            Count -= Sz;

            // A remainder that fits in the cache is kept there, and a larger one bypasses the
            // cache.
            if (FCacheSize >= Count)
            {
                SBUtils.sbMove(Buffer, Offset, FCache, 0, Count);
                FDataInCache = Count;
            }
            else
            {
                FStream.write(Buffer, Offset, Count);
                FDataInCache = 0;
            }
        }
        else
        {
            SBUtils.sbMove(Buffer, Offset, FCache, FDataInCache, Count);
            FDataInCache += Count;
        }
    }

    public final void flush()
    {
        try {
            // This check runs even when the cache is empty, so flush fails whenever no target is
            // set.
            if (FStream == null)
                throw new EObnoRixError("Stream is not assigned");
            else
            {
                if (FDataInCache > 0)
                {
                    FStream.write(FCache, 0, FDataInCache);
                    FDataInCache = 0;
                }
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public int read(byte[] Buffer, int Offset, int Count)
    {
        return 0;
    }

    public int getCacheSize() {return FCacheSize;}
    public TElStream getStream() {return FStream;}

    public final void setCacheSize(int Value) 
    {
    	// The cache is flushed before it is resized, so a target stream must already be set.
    	// Afterwards the cache has Value bytes and is empty.
    	this.flush();
        byte[] FCache_ = new byte[Value];
        FCache = (byte[])system.fpc_setlength_dynarr_generic(FCache, FCache_, false, true);
        FCacheSize = Value;
        FDataInCache = 0;
    }
    
    public final void setStream(TElStream Stream) {
    	// The fill count is reset without a flush, so bytes cached for a previous target are
    	// discarded.
    	FStream = Stream;
    	FDataInCache = 0;
    }

    // Methods
    public TElWriteCachingStream()
    {
        super();
        byte[] FCache_ = new byte[131072];
        FCache = (byte[])system.fpc_setlength_dynarr_generic(FCache, FCache_, false, true);
        FCacheSize = 131072;
        FDataInCache = 0;
    }

    static {
        fpc_init_typed_consts_helper();
    }


    public static void fpc_init_typed_consts_helper()
    {
            ;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }

    // Fields
    protected byte[] FCache; // : ByteArray;
    protected int FCacheSize;
    protected int FDataInCache;
    protected TElStream FStream = null;

}
