/*
 * Drives the deflate and inflate engines over a TZlibContext: an initialize call prepares
 * Context.strm, compress or decompress calls then feed whole input buffers through it, and a
 * finalize call flushes and ends the stream. Each engine call receives Context.strm wrapped in a
 * one-element array so that the engine may replace the record, and slot 0 is written back to
 * Context.strm straight after the call. Every data call works through a private scratch buffer: it
 * resets next_out and avail_out before each engine pass, copies or hands on the bytes that pass
 * produced, and releases the scratch buffer in a finally block.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public final class SBZlib
{
	
	static final String SCompressionFailed = "Compression failed, deflate returned [%d]";
	static final String SDecompressionFailed = "Decompression failed, inflate returned [%d]";
	static final String SOutputBufferTooSmall = "Output buffer too small";
	
	public static final void initializeCompression(
			TZlibContext Context, int CompressionLevel)
			throws ClassNotFoundException
	{
		if (Context.strm == null)
		{
			Context.strm = new TZStreamRec();
		}
		// Levels outside 1 to 9, including 0, fall back to 6.
		if ((CompressionLevel < 1) || (CompressionLevel > 9))
		{
			CompressionLevel = 6;
		}
		final TZStreamRec[] var_strm = new TZStreamRec[] { Context.strm };
		SBZCompressUnit.deflateInit_(var_strm,
				CompressionLevel, SBZCommonUnit.zlibVersion(), 4);
		Context.strm = var_strm[0];
		
	}
	
	public static final void initializeCompressionEx(
			TZlibContext Context, int Level) throws ClassNotFoundException
	{
		if (Context.strm == null)
		{
			Context.strm = new TZStreamRec();
		}
		final TZStreamRec[] var_strm = new TZStreamRec[] { Context.strm };
		// Passes Z_DEFLATED, window bits -12, memory level 8 and strategy 0; the overload below
		// takes a positive WindowBits and negates it in the same way.
		SBZCompressUnit.deflateInit2_(var_strm, Level,
				SBZCommonUnit.Z_DEFLATED, -12, 8, 0,
				SBZCommonUnit.zlibVersion(), 4);
		Context.strm = var_strm[0];
	}
	
	public static final void initializeCompressionEx(
			TZlibContext Context, int Level, int WindowBits)
			throws ClassNotFoundException
	{
		if (Context.strm == null)
		{
			Context.strm = new TZStreamRec();
		}
		final TZStreamRec[] var_strm = new TZStreamRec[] { Context.strm };
		SBZCompressUnit.deflateInit2_(var_strm, Level,
				SBZCommonUnit.Z_DEFLATED, -WindowBits, 8, 0,
				SBZCommonUnit.zlibVersion(), 4);
		Context.strm = var_strm[0];
	}
	
	public static final void initializeDecompressionEx(
			TZlibContext Context, boolean UseZLib) throws ClassNotFoundException
	{
		if (Context.strm == null)
		{
			Context.strm = new TZStreamRec();
		}
		// The indexes and the deflate64 flag are reset here because a reused record still holds
		// the values from its previous stream.
		Context.strm.next_in_index = 0;
		Context.strm.next_out_index = 0;
		Context.strm.deflate64 = false;
		// UseZLib only flips the sign of the window-bits argument: -16 without it, 16 with it.
		if (!UseZLib)
		{
			final TZStreamRec[] var_strm = new TZStreamRec[] { Context.strm };
			SBZUncompressUnit.inflateInit2_(var_strm, -16,
					SBZCommonUnit.zlibVersion(), 4);
			Context.strm = var_strm[0];
		}
		else
		{
			final TZStreamRec[] var_strm = new TZStreamRec[] { Context.strm };
			SBZUncompressUnit.inflateInit2_(var_strm, 16,
					SBZCommonUnit.zlibVersion(), 4);
			Context.strm = var_strm[0];
		}
	}
	
	public static final void initializeDecompressionEx64(
			TZlibContext Context, boolean UseZLib) throws ClassNotFoundException
	{
		initializeDecompressionEx(Context, UseZLib);
		// The plain initializer has just cleared deflate64, so the flag is set afterwards and
		// inflateReset then runs with it in place.
		Context.strm.deflate64 = true;
		final TZStreamRec[] var_strm = new TZStreamRec[] { Context.strm };
		SBZUncompressUnit.inflateReset(var_strm);
		Context.strm = var_strm[0];
	}
	
	/**
	 * Deflates InSize bytes of InBuffer with a partial flush, writes the output into OutBuffer[0]
	 * from index 0 and stores its length in OutSize[0]. A pass that fills all 65536 scratch bytes
	 * leaves avail_out at 0 and repeats the loop; for example, 100000 output bytes take a full
	 * pass of 65536 and then a pass of 34464, after which avail_out is 31072 and Index is 100000.
	 * OutBuffer[0] is not resized here, so the caller sizes it for the whole output.
	 */
	public static final void compress(TZlibContext Context,
			byte[] InBuffer, int InSize, byte[][] OutBuffer,
			int[] OutSize) throws Exception
	{
		byte[] FBuffer = new byte[0];
		final byte[][] bufferHolder = new byte[1][];
		system.fpc_initialize_array_dynarr(bufferHolder, 0);
		bufferHolder[0] = FBuffer;
		SBUtils.setLength(bufferHolder, 65536);
		FBuffer = bufferHolder[0];
		try
		{
			// A record that was never initialized gets a fresh internal_state_s here, so deflate
			// has a state to work on.
			if (Context.strm.internal == null)
			{
				internal_state_s internal_state_s = new internal_state_s();
				Context.strm.internal = internal_state_s;
			}
			Context.strm.next_in_index = 0;
			Context.strm.next_in = InBuffer;
			int Index;
			Context.strm.avail_in = InSize;
			Index = 0;
			do
			{
				Context.strm.next_out = FBuffer;
				Context.strm.next_out_index = 0;
				Context.strm.avail_out = (FBuffer != null) ? FBuffer.length : 0;
				final TZStreamRec[] var_strm = new TZStreamRec[] { Context.strm };
				int Sz = SBZCompressUnit.deflate(var_strm, SBZCommonUnit.Z_PARTIAL_FLUSH);
				Context.strm = var_strm[0];
				// Any result other than Z_OK (0) aborts the call, with the code in the message.
				if (!(Sz == 0))
				{
					throw new Exception(SBStrUtils.format(SCompressionFailed,
							new Object[] { Integer.valueOf(Sz).toString() }));
				}
				SBUtils.sbMove(
						FBuffer,
						0,
						OutBuffer[0],
						Index,
						((FBuffer != null) ? FBuffer.length : 0)
								- Context.strm.avail_out);
				Index = Index
						+ ((FBuffer != null) ? FBuffer.length : 0)
						- Context.strm.avail_out;
			}
			while (!(Context.strm.avail_out != 0));
			OutSize[0] = Index;
		}
		finally
		{
			final byte[][] releaseHolder = new byte[1][];
			system.fpc_initialize_array_dynarr(releaseHolder, 0);
			releaseHolder[0] = FBuffer;
			SBUtils.releaseArray(releaseHolder);
			FBuffer = releaseHolder[0];
		}
	}
	
	/**
	 * Follows the same steps as compress; the catch hands any Throwable to rethrow, which throws
	 * it unchanged, so the checked Exception raised on a failed pass can leave a method that
	 * declares no throws clause.
	 */
	public static final void compressEx(TZlibContext Context,
			byte[] InBuffer, int InSize, byte[][] OutBuffer,
			int[] OutSize)
	{
		try
		{
			byte[] FBuffer = new byte[0];
			final byte[][] bufferHolder = new byte[1][];
			system.fpc_initialize_array_dynarr(bufferHolder, 0);
			bufferHolder[0] = FBuffer;
			SBUtils.setLength(bufferHolder, 65536);
			FBuffer = bufferHolder[0];
			try
			{
				if (Context.strm.internal == null)
				{
					internal_state_s internal_state_s = new internal_state_s();
					Context.strm.internal = internal_state_s;
				}
				Context.strm.next_in_index = 0;
				Context.strm.next_in = InBuffer;
				int Index;
				Context.strm.avail_in = InSize;
				Index = 0;
				do
				{
					Context.strm.next_out = FBuffer;
					Context.strm.next_out_index = 0;
					Context.strm.avail_out = (FBuffer != null) ? FBuffer.length : 0;
					final TZStreamRec[] var_strm = new TZStreamRec[] { Context.strm };
					int Sz = SBZCompressUnit.deflate(var_strm, SBZCommonUnit.Z_PARTIAL_FLUSH);
					Context.strm = var_strm[0];
					if (!(Sz == 0))
					{
						throw new Exception(SBStrUtils.format(SCompressionFailed,
								new Object[] { Integer.valueOf(Sz).toString() }));
					}
					SBUtils.sbMove(
							FBuffer,
							0,
							OutBuffer[0],
							Index,
							((FBuffer != null) ? FBuffer.length : 0)
									- Context.strm.avail_out);
					Index = Index
							+ ((FBuffer != null) ? FBuffer.length : 0)
							- Context.strm.avail_out;
				}
				while (!(Context.strm.avail_out != 0));
				OutSize[0] = Index;
			}
			finally
			{
				final byte[][] releaseHolder = new byte[1][];
				system.fpc_initialize_array_dynarr(releaseHolder, 0);
				releaseHolder[0] = FBuffer;
				SBUtils.releaseArray(releaseHolder);
				FBuffer = releaseHolder[0];
			}
		}
		catch (Throwable e)
		{
			// Raise original exception
			throw rethrow(e);
		}
	}
	
	/**
	 * Initializes through inflateInit_ instead of inflateInit2_, after clearing the indexes and
	 * deflate64 as initializeDecompressionEx does.
	 */
	public static final void initializeDecompression(
			TZlibContext Context) throws ClassNotFoundException
	{
		if (Context.strm == null)
		{
			Context.strm = new TZStreamRec();
		}
		Context.strm.next_in_index = 0;
		Context.strm.next_out_index = 0;
		Context.strm.deflate64 = false;
		final TZStreamRec[] var_strm = new TZStreamRec[] { Context.strm };
		SBZUncompressUnit
				.inflateInit_(var_strm, SBZCommonUnit.zlibVersion(), 4);
		Context.strm = var_strm[0];
	}
	
	public static final void initializeDecompression64(
			TZlibContext Context) throws ClassNotFoundException
	{
		initializeDecompression(Context);
		Context.strm.deflate64 = true;
		
		final TZStreamRec[] var_strm = new TZStreamRec[] { Context.strm };
		SBZUncompressUnit.inflateReset(var_strm);
		Context.strm = var_strm[0];
	}
	
	/**
	 * OutSize[0] works in both directions: on entry it is the capacity of OutBuffer[0], and on
	 * return it is the number of bytes written. Result 1 (Z_STREAM_END) stops the loop after its
	 * bytes are copied, -5 (Z_BUF_ERROR) stops it without copying, and any other non-zero result
	 * throws.
	 */
	public static final void decompress(TZlibContext Context,
			byte[] InBuffer, int InSize, byte[][] OutBuffer,
			int[] OutSize) throws Exception
	{
		byte[] FBuffer = new byte[0];
		final byte[][] bufferHolder = new byte[1][];
		system.fpc_initialize_array_dynarr(bufferHolder, 0);
		bufferHolder[0] = FBuffer;
		SBUtils.setLength(bufferHolder, 65536);
		FBuffer = bufferHolder[0];
		int CurrIndex;
		try
		{
			if (Context.strm.internal == null)
			{
				internal_state_s internal_state_s = new internal_state_s();
				Context.strm.internal = internal_state_s;
			}
			Context.strm.next_in = InBuffer;
			Context.strm.avail_in = InSize;
			Context.strm.next_in_index = 0;
			CurrIndex = 0;
			// A full scratch buffer (avail_out == 0) keeps the loop going even with no input left,
			// because more output may still be pending.
			while ((Context.strm.avail_in != 0) || (Context.strm.avail_out == 0))
			{
				Context.strm.next_out = FBuffer;
				Context.strm.next_out_index = 0;
				Context.strm.avail_out = (FBuffer != null) ? FBuffer.length : 0;
				final TZStreamRec[] var_strm = new TZStreamRec[] { Context.strm };
				int Sz = SBZUncompressUnit.inflate(var_strm, SBZCommonUnit.Z_PARTIAL_FLUSH);
				Context.strm = var_strm[0];
				if (!((Sz == 0) || (Sz == 1)))
				{
					if (!(Sz == -5))
					{
						throw new Exception(SBStrUtils.format(SDecompressionFailed,
								new Object[] { Integer.valueOf(Sz) }));
					}
					else
					{
						break;
					}
				}
				int ToMove = ((FBuffer != null) ? FBuffer.length : 0)
						- Context.strm.avail_out;
				// Checked before copying: with a capacity of 1000 and 600 bytes already written, a
				// pass producing 500 bytes throws because 1100 > 1000, and OutSize[0] keeps its
				// entry value.
				if (OutSize[0] < CurrIndex + ToMove)
				{
					throw new Exception(SOutputBufferTooSmall);
				}
				SBUtils.sbMove(FBuffer, 0, OutBuffer[0], CurrIndex, ToMove);
				CurrIndex += ToMove;
				if (Sz == 1)
				{
					break;
				}
			}
			OutSize[0] = CurrIndex;
		}
		finally
		{
			final byte[][] releaseHolder = new byte[1][];
			system.fpc_initialize_array_dynarr(releaseHolder, 0);
			releaseHolder[0] = FBuffer;
			SBUtils.releaseArray(releaseHolder);
			FBuffer = releaseHolder[0];
		}
	}
	
	/**
	 * Streams the inflated data to a copy of func instead of to one output buffer: each pass calls
	 * Output with the 70000-byte scratch array, the number of bytes produced and Param. The next
	 * pass reuses the same array, so the callback has to consume or copy those bytes before it
	 * returns. Passes use Z_FULL_FLUSH, and results are handled as in decompress.
	 */
	public static final void decompressEx(
			TZlibContext Context, byte[] InBuffer, int InSize,
			TSBZLibOutputFunc func, TObject Param) throws Exception
	{
		final TSBZLibOutputFunc Output = new TSBZLibOutputFunc();
		func.fpcDeepCopy(Output);
		boolean JustFinished;
		byte[] FBuffer = new byte[0];
		final byte[][] bufferHolder = new byte[1][];
		system.fpc_initialize_array_dynarr(bufferHolder, 0);
		bufferHolder[0] = FBuffer;
		SBUtils.setLength(bufferHolder, 70000);
		FBuffer = bufferHolder[0];
		try
		{
			if (Context.strm.internal == null)
			{
				internal_state_s internal_state_s = new internal_state_s();
				Context.strm.internal = internal_state_s;
			}
			Context.strm.next_in = InBuffer;
			Context.strm.avail_in = InSize;
			Context.strm.next_in_index = 0;
			while ((Context.strm.avail_in != 0) || (Context.strm.avail_out == 0))
			{
				Context.strm.next_out = FBuffer;
				Context.strm.next_out_index = 0;
				Context.strm.avail_out = (FBuffer != null) ? FBuffer.length : 0;
				final TZStreamRec[] var_strm = new TZStreamRec[] { Context.strm };
				int Sz = SBZUncompressUnit.inflate(var_strm, SBZCommonUnit.Z_FULL_FLUSH);
				Context.strm = var_strm[0];
				if (!((Sz == 0) || (Sz == 1)))
				{
					if (!(Sz == -5))
					{
						throw new Exception(SBStrUtils.format(SDecompressionFailed,
								new Object[] { Integer.valueOf(Sz) }));
					}
					else
					{
						break;
					}
				}
				Output
						.invoke(
								FBuffer,
								((FBuffer != null) ? FBuffer.length : 0)
										- Context.strm.avail_out, Param);
				JustFinished = (Sz == 1);
				if (JustFinished)
				{
					break;
				}
			}
		}
		finally
		{
			final byte[][] releaseHolder = new byte[1][];
			system.fpc_initialize_array_dynarr(releaseHolder, 0);
			releaseHolder[0] = FBuffer;
			SBUtils.releaseArray(releaseHolder);
			FBuffer = releaseHolder[0];
		}
	}
	
	/**
	 * Runs deflate with Z_FINISH and no input until a pass leaves space in the 4096-byte scratch
	 * buffer, copying each pass's output into OutBuffer[0] from index 0 and storing the total in
	 * OutSize[0]. Each pass has to return 1 (Z_STREAM_END) or an exception is thrown, and
	 * deflateEnd runs only after the last pass has succeeded. Checked exceptions leave through
	 * rethrow, as in compressEx.
	 */
	public static final void finalizeCompressionEx(
			TZlibContext Context, byte[][] OutBuffer, int[] OutSize)
	{
		try
		{
			byte[] FBuffer = new byte[0];
			final byte[][] bufferHolder = new byte[1][];
			system.fpc_initialize_array_dynarr(bufferHolder, 0);
			bufferHolder[0] = FBuffer;
			SBUtils.setLength(bufferHolder, 4096);
			FBuffer = bufferHolder[0];
			try
			{
				if (Context.strm.internal == null)
				{
					internal_state_s internal_state_s = new internal_state_s();
					Context.strm.internal = internal_state_s;
				}
				Context.strm.next_in_index = 0;
				// next_in points at an empty array rather than at the caller's last input, so only
				// pending output is flushed.
				Context.strm.next_in = new byte[0];
				Context.strm.avail_in = 0;
				int Index = 0;
				do
				{
					Context.strm.next_out = FBuffer;
					Context.strm.next_out_index = 0;
					Context.strm.avail_out = (FBuffer != null) ? FBuffer.length : 0;
					final TZStreamRec[] var_strm = new TZStreamRec[] { Context.strm };
					int Sz = SBZCompressUnit.deflate(var_strm, SBZCommonUnit.Z_FINISH);
					Context.strm = var_strm[0];
					if (Sz != 1)
					{
						throw new Exception(SBStrUtils.format(SCompressionFailed,
								new Object[] { Integer.valueOf(Sz).toString() }));
					}
					SBUtils.sbMove(
							FBuffer,
							0,
							OutBuffer[0],
							Index,
							((FBuffer != null) ? FBuffer.length : 0)
									- Context.strm.avail_out);
					Index = Index
							+ ((FBuffer != null) ? FBuffer.length : 0)
							- Context.strm.avail_out;
				}
				while (!(Context.strm.avail_out != 0));
				OutSize[0] = Index;
				final TZStreamRec[] var_strm = new TZStreamRec[] { Context.strm };
				SBZCompressUnit.deflateEnd(var_strm);
				Context.strm = var_strm[0];
			}
			finally
			{
				final byte[][] releaseHolder = new byte[1][];
				system.fpc_initialize_array_dynarr(releaseHolder, 0);
				releaseHolder[0] = FBuffer;
				SBUtils.releaseArray(releaseHolder);
				FBuffer = releaseHolder[0];
			}
		}
		catch (Throwable e)
		{
			// Raise original exception
			throw rethrow(e);
		}
	}
	
	/**
	 * Ends the inflater through inflateEnd; no scratch buffer is needed here.
	 */
	public static final void finalizeDecompressionEx(
			TZlibContext Context)
	{
		final TZStreamRec[] var_strm = new TZStreamRec[] { Context.strm };
		SBZUncompressUnit.inflateEnd(var_strm);
		Context.strm = var_strm[0];
	}
	
	/**
	 * Throws the given {@link Throwable} unchanged, checked or not.
	 */
	private static <T extends Throwable> RuntimeException rethrow(
			Throwable throwable) throws T
	{
		// The cast to T is not checked at run time, so the throwable leaves exactly as it is; at
		// the call site T is inferred as RuntimeException, which the compiler does not require to
		// be declared.
		throw (T) throwable;
	}
}
