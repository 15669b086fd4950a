/*
 * Gives zlib-style inflate entry points over a TZStreamRec, with decompression done by a
 * java.util.zip.Inflater kept in the record's internal state. The caller initialises, then calls
 * inflate while refilling next_in and draining next_out. It may call inflateReset to start a new
 * stream on the same state, and ends with inflateEnd. The stream travels as strm[0], so every call
 * sees the same record.
 */
package ObnoRix.Base;

import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * The zlib inflate calls over TZStreamRec, handed on to java.util.zip.Inflater. Return codes are
 * zlib's (SBZCommonUnit); negative window bits ask for raw deflate data.
 */
public final class SBZUncompressUnit
{
	public static final int inflateInit_(TZStreamRec[] strm, byte[] version, int stream_size)
	{
		return inflateInit2_(strm, SBZCommonUnit.MAX_BITS, version, stream_size);
	}

	public static final int inflateInit2_(TZStreamRec[] strm, int windowBits, byte[] version, int stream_size)
	{
		if (strm[0] == null)
			return SBZCommonUnit.Z_STREAM_ERROR;
		internal_state_s state = new internal_state_s();
		state.nowrap = windowBits < 0;
		state.inflater = new Inflater(state.nowrap);
		strm[0].internal = state;
		return SBZCommonUnit.Z_OK;
	}

	public static final int inflateReset(TZStreamRec[] strm)
	{
		if (strm[0] == null || strm[0].internal == null)
			return SBZCommonUnit.Z_STREAM_ERROR;
		if (strm[0].internal.inflater == null)
			strm[0].internal.inflater = new Inflater(strm[0].internal.nowrap);
		strm[0].internal.inflater.reset();
		return SBZCommonUnit.Z_OK;
	}

	/**
	 * Decompresses from next_in into next_out and moves both on: Z_STREAM_END at the end of the
	 * data, Z_BUF_ERROR when no progress was possible, Z_DATA_ERROR on corrupt data.
	 */
	public static final int inflate(TZStreamRec[] strm, int flush)
	{
		TZStreamRec s = strm[0];
		if (s == null || s.internal == null)
			return SBZCommonUnit.Z_STREAM_ERROR;
		if (s.internal.inflater == null)
			s.internal.inflater = new Inflater(s.internal.nowrap);
		Inflater i = s.internal.inflater;
		// A finished stream returns Z_STREAM_END at once and consumes nothing more.
		if (i.finished())
			return SBZCommonUnit.Z_STREAM_END;
		if (s.avail_in > 0)
			i.setInput(s.next_in, s.next_in_index, s.avail_in);
		else
			i.setInput(new byte[0]);
		int n;
		try
		{
			n = i.inflate(s.next_out, s.next_out_index, s.avail_out);
		}
		catch (DataFormatException e)
		{
			// On corrupt data neither cursor is moved.
			return SBZCommonUnit.Z_DATA_ERROR;
		}
		// Consumed input is what the Inflater did not leave: for example, avail_in 50 with 10
		// remaining moves next_in_index on by 40.
		int consumed = s.avail_in - i.getRemaining();
		s.next_in_index += consumed;
		s.avail_in -= consumed;
		s.next_out_index += n;
		s.avail_out -= n;
		if (i.finished())
			return SBZCommonUnit.Z_STREAM_END;
		if (i.needsDictionary())
			return SBZCommonUnit.Z_NEED_DICT;
		// Z_BUF_ERROR comes only when no input was read and no output was written.
		if (n == 0 && consumed == 0)
			return SBZCommonUnit.Z_BUF_ERROR;
		return SBZCommonUnit.Z_OK;
	}

	public static final int inflateEnd(TZStreamRec[] strm)
	{
		if (strm[0] == null || strm[0].internal == null)
			return SBZCommonUnit.Z_STREAM_ERROR;
		if (strm[0].internal.inflater != null)
			strm[0].internal.inflater.end();
		strm[0].internal = null;
		return SBZCommonUnit.Z_OK;
	}
}
