/*
 * Gives zlib-style deflate entry points over a TZStreamRec, with the compression itself done by a
 * java.util.zip.Deflater kept in the record's internal state. A caller runs deflateInit_ or
 * deflateInit2_ first, then calls deflate repeatedly while moving its buffers through
 * next_in/avail_in and next_out/avail_out, and ends with deflateEnd. Each stream is passed as the
 * one-element array strm[0], and every call reads and writes the same internal field. So init must
 * come before deflate, and after deflateEnd the stream needs a new init.
 */
package ObnoRix.Base;

import java.util.zip.Deflater;

/**
 * The zlib deflate calls over TZStreamRec, handed on to java.util.zip.Deflater. Return codes and
 * flush values are zlib's (SBZCommonUnit); negative window bits ask for raw deflate data.
 */
public final class SBZCompressUnit
{
	/**
	 * Uses the zlib wrapper (positive MAX_BITS), memLevel 8 and strategy 0.
	 */
	public static final int deflateInit_(TZStreamRec[] strm, int level, byte[] version, int stream_size)
	{
		return deflateInit2_(strm, level, SBZCommonUnit.Z_DEFLATED, SBZCommonUnit.MAX_BITS, 8, 0, version, stream_size);
	}

	/** java.util.zip keeps a 32 KiB window, so windowBits and memLevel only choose the format. */
	public static final int deflateInit2_(TZStreamRec[] strm, int level, int method, int windowBits, int memLevel, int strategy, byte[] version, int stream_size)
	{
		if (strm[0] == null)
			return SBZCommonUnit.Z_STREAM_ERROR;
		// -1 is mapped to 6 before the range check, so it passes.
		if (level == -1)
			level = 6;
		if (method != SBZCommonUnit.Z_DEFLATED || level < 0 || level > 9 || strategy < 0 || strategy > SBZCommonUnit.Z_FIXED)
			return SBZCommonUnit.Z_STREAM_ERROR;
		internal_state_s state = new internal_state_s();
		state.nowrap = windowBits < 0;
		state.deflater = new Deflater(level, state.nowrap);
		// Only 1 and 2 change the Deflater strategy; 0 and the other values up to Z_FIXED keep its
		// default.
		if (strategy == 1)
			state.deflater.setStrategy(Deflater.FILTERED);
		else if (strategy == 2)
			state.deflater.setStrategy(Deflater.HUFFMAN_ONLY);
		strm[0].internal = state;
		return SBZCommonUnit.Z_OK;
	}

	/**
	 * Compresses from next_in into next_out and moves both on. Z_FINISH returns Z_STREAM_END once
	 * all output is out; a full next_out is called again for the rest.
	 */
	public static final int deflate(TZStreamRec[] strm, int flush)
	{
		TZStreamRec s = strm[0];
		if (s == null || s.internal == null || flush < SBZCommonUnit.Z_NO_FLUSH || flush > SBZCommonUnit.Z_BLOCK)
			return SBZCommonUnit.Z_STREAM_ERROR;
		// With no room for output the call returns before touching the input, so nothing is
		// consumed.
		if (s.avail_out == 0)
			return SBZCommonUnit.Z_BUF_ERROR;
		if (s.internal.deflater == null)
			s.internal.deflater = new Deflater(6, s.internal.nowrap);
		Deflater d = s.internal.deflater;
		// Input is set afresh on every call from the record's window, so bytes left unconsumed are
		// offered again next call.
		if (s.avail_in > 0)
			d.setInput(s.next_in, s.next_in_index, s.avail_in);
		else
			d.setInput(new byte[0]);
		int mode = Deflater.NO_FLUSH;
		if (flush == SBZCommonUnit.Z_FINISH)
			d.finish();
		else if (flush == SBZCommonUnit.Z_FULL_FLUSH)
			mode = Deflater.FULL_FLUSH;
		else if (flush != SBZCommonUnit.Z_NO_FLUSH)
			mode = Deflater.SYNC_FLUSH;
		// Consumed input is the change in getBytesRead: for example, 100 before and 160 after
		// moves next_in_index on by 60 and takes 60 off avail_in.
		long read = d.getBytesRead();
		int n = d.deflate(s.next_out, s.next_out_index, s.avail_out, mode);
		int consumed = (int)(d.getBytesRead() - read);
		s.next_in_index += consumed;
		s.avail_in -= consumed;
		s.next_out_index += n;
		s.avail_out -= n;
		// Without Z_FINISH the result is Z_OK, even when nothing moved.
		if (flush == SBZCommonUnit.Z_FINISH && d.finished())
			return SBZCommonUnit.Z_STREAM_END;
		return SBZCommonUnit.Z_OK;
	}

	public static final int deflateEnd(TZStreamRec[] strm)
	{
		if (strm[0] == null || strm[0].internal == null)
			return SBZCommonUnit.Z_STREAM_ERROR;
		if (strm[0].internal.deflater != null)
			strm[0].internal.deflater.end();
		strm[0].internal = null;
		return SBZCommonUnit.Z_OK;
	}
}
