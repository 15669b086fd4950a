/*
 * Serves reads from an underlying stream through an in-memory buffer, refilling it with one large
 * read whenever the buffered bytes run out. FDataInCache counts the valid bytes in FCache, and
 * FNextDataInCache is the index of the next unread one. The underlying stream sits at the end of
 * the buffered data, so the logical position is its position minus the unread count. seek,
 * setStream and setCacheSize keep that relation by moving within the buffer or emptying it.
 */
package ObnoRix.Base;

import org.freepascal.rtl.system;

/**
*
* A stream that caches data read from an underlying stream.
*
*/
public class TElReadCachingStream extends TElStream
{
	protected TElStream FStream;
	protected byte[] FCache;
	/**
	 * Capacity of FCache: requests no larger than this go through the buffer, and bigger ones go
	 * straight to the stream.
	 */
	protected int FCacheSize;
	protected int FDataInCache;
	protected int FNextDataInCache;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public TElReadCachingStream()
	{
		this.FStream = null;
		this.FCacheSize = 131072;
		this.FCache = (byte[])system.fpc_setlength_dynarr_generic(this.FCache, new byte[131072], false, true);
		this.FDataInCache = 0;
		this.FNextDataInCache = 0;
	}
	
	@Override
	public void Destroy()
	{
		byte[][] cacheRef = new byte[1][];
		system.fpc_initialize_array_dynarr(cacheRef, 0);
		cacheRef[0] = this.FCache;
		SBUtils.releaseArray(cacheRef);
		this.FCache = cacheRef[0];
		this.FStream = null;
		super.Destroy();
	}
	
	@Override
	public long seek(long offset, TSBSeekOrigin seekOrigin)
	{
		if (this.FStream == null)
		{
			throw rethrow(new EObnoRixError("Stream is not assigned"));
		}
		long result;
		if (seekOrigin == TSBSeekOrigin.soFromCurrent)
		{
			// A relative move that stays inside the buffered bytes only shifts the read index. A
			// forward move must land before FDataInCache, and a backward one at or after 0.
			if (((offset >= 0) && (this.FNextDataInCache + offset) < this.FDataInCache))
			{
				this.FNextDataInCache = (int)((this.FNextDataInCache + offset));
				return this.FStream.getPosition() - (this.FDataInCache - this.FNextDataInCache);
			}
			if (((offset < 0) && (this.FNextDataInCache + offset) >= 0))
			{
				this.FNextDataInCache = (int)((this.FNextDataInCache + offset));
				return this.FStream.getPosition() - (this.FDataInCache - this.FNextDataInCache);
			}
			// the underlying stream is ahead of the logical position by the unread cached bytes
			result = this.FStream.seek(offset - (this.FDataInCache - this.FNextDataInCache), seekOrigin);
			this.FNextDataInCache = 0;
			this.FDataInCache = 0;
		}
		else
		{
			// Seeks from any other origin cannot use the buffer, so it is emptied.
			result = this.FStream.seek(offset, seekOrigin);
			this.FDataInCache = 0;
			this.FNextDataInCache = 0;
		}
		return result;
	}
	
	@Override
	public void write(byte[] buffer, int offset, int numBytes)
	{
	}
	
	@Override
	public int read(byte[] buffer, int offset, int numBytes)
	{
		int result;
		if (this.FStream == null)
		{
			throw rethrow(new EObnoRixError("Stream is not assigned"));
		}
		// Example with 10 unread bytes and a request for 100: the 10 are copied, one read refills
		// the buffer, the next 90 are copied and FNextDataInCache becomes 90, giving 100. If the
		// refill returns only 50, the result is 60.
		if ((this.FDataInCache - this.FNextDataInCache) < numBytes)
		{
			int ptr = offset;
			if (this.FDataInCache <= this.FNextDataInCache)
			{
				result = 0;
			}
			else
			{
				SBUtils.sbMove(this.FCache, this.FNextDataInCache, buffer, offset, this.FDataInCache - this.FNextDataInCache);
				numBytes = numBytes - (this.FDataInCache - this.FNextDataInCache);
				ptr = ptr + (this.FDataInCache - this.FNextDataInCache);
				result = this.FDataInCache - this.FNextDataInCache;
			}
			if (this.FCacheSize >= numBytes)
			{
				// The refill asks for a full buffer even though only numBytes are needed now; the
				// rest stays for later reads.
				this.FDataInCache = this.FStream.read(this.FCache, 0, this.FCacheSize);
				if (this.FDataInCache < numBytes)
				{
					numBytes = this.FDataInCache;
				}
				SBUtils.sbMove(this.FCache, 0, buffer, ptr, numBytes);
				this.FNextDataInCache = numBytes;
				result = result + numBytes;
			}
			else
			{
				// Requests bigger than the buffer bypass it and leave it empty.
				result = result + this.FStream.read(buffer, ptr, numBytes);
				this.FDataInCache = 0;
				this.FNextDataInCache = 0;
			}
		}
		else
		{
			SBUtils.sbMove(this.FCache, this.FNextDataInCache, buffer, offset, numBytes);
			result = numBytes;
			this.FNextDataInCache = this.FNextDataInCache + numBytes;
		}
		return result;
	}
	
	public final void setCacheSize(int value)
	{
		if (this.FDataInCache > 0)
		{
			// Moves the underlying stream back by the unread count, so bytes that were buffered
			// but not yet read are read again after the buffer is replaced.
			this.FStream.seek(-(this.FDataInCache - this.FNextDataInCache), TSBSeekOrigin.soFromCurrent);
		}
		this.FCache = (byte[])system.fpc_setlength_dynarr_generic(FCache, new byte[value], false, true);
		FCacheSize = value;
		FDataInCache = 0;
		FNextDataInCache = 0;
	}
	
	public final void setStream(TElStream value)
	{
		this.FStream = value;
		this.FDataInCache = 0;
		this.FNextDataInCache = 0;
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	public int getCacheSize()
	{
		return this.FCacheSize;
	}
	
	public TElStream getStream()
	{
		return this.FStream;
	}
	
	// Throws the given exception without requiring it to be declared.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
