/*
 * Static helpers over TElStream: three ways to copy bytes between streams, thin wrappers for
 * position, length, read and write, and a line writer that appends CRLF. Each copy and read-all
 * gets its buffer by handing a one-element array holder to SBUtils.setLength and reading the new
 * array back out. The copy routines release that buffer with SBUtils.releaseArray in a finally
 * block, and streamReadAll releases it if reading fails. The two offset-based copies share the
 * package-level chunk sizes declared at the end of the class, and any code in the package can
 * change them.
 */
package ObnoRix.Base;

import java.io.IOException;

import org.freepascal.rtl.system;

public final class SBStreams
{

	static final String
	SStreamNotAssigned = "Stream is not assigned";

	/**
	 * Upper bound of 131072 bytes for the buffer of the count-only copyStream; larger remainders
	 * are copied in several passes.
	 */
	static final int STREAM_CACHE_SIZE = 0x20000;

	public static final byte
	fmCreate = 1,
	fmExclusive = 16,
	fmOpenRead = 2,
	fmOpenReadWrite = 8,
	fmOpenWrite = 4,
	fmShareDenyNone = 24,
	fmShareDenyRead = 22,
	fmShareDenyWrite = 20,
	fmShareExclusive = 18;

	/**
	 * Copies up to Count bytes from the source's current position and returns how many bytes
	 * reached the destination. A Count of 0 means the whole source from position 0, and a negative
	 * Count copies nothing. For example, Count 100 with a 60-byte buffer reads 60 bytes and then
	 * 40.
	 */
	public static final long copyStream(TElStream SrcStream, TElStream DestStream, long Count)
	{
		long result;
		byte[] Buffer;
		long iTotalWritten;
		long iWritten;
		long iRead;
		long iStreamCopyBufferSize;
		long fSize;
		long fPosition;

		result = 0;
		iRead = 0;
		Buffer = new byte[0];
		try
		{
			if (Count < 0)
			{
				return result;
			}
			// Long.MAX_VALUE lets the loop run until the source returns no more data, and the
			// rewind makes it start at the beginning of the source.
			if (Count == 0)
			{
				Count = Long.MAX_VALUE;
				SrcStream.setPosition(0);
			}
			fSize = SrcStream.getLength();
			fPosition = SrcStream.getPosition();
			// The buffer covers the rest of the source, at most STREAM_CACHE_SIZE bytes, e.g. length
			// 100 at position 40 gives 60 bytes; an empty source or one at its end falls back to 0x8000.
			if (fSize <= 0)
			{
				iStreamCopyBufferSize = 0x8000;
			}
			else
			{
				iStreamCopyBufferSize = fSize - fPosition;
				if (iStreamCopyBufferSize <= 0)
				{
					iStreamCopyBufferSize = 0x8000;
				}
				else if (iStreamCopyBufferSize > STREAM_CACHE_SIZE)
				{
					iStreamCopyBufferSize = STREAM_CACHE_SIZE;
				}
			}
			{
				// SBUtils.setLength works on the holder, so the resized array has to be copied
				// back into Buffer.
				byte[][] SubRange0 = new byte[1][];
				system.fpc_initialize_array_dynarr(SubRange0, 0);
				SubRange0[0] = Buffer;
				SBUtils.setLength(SubRange0, (int)(iStreamCopyBufferSize));
				(Buffer) = (SubRange0[0]);
			}
			while (Count > result)
			{
				iRead = Count - result;
				if (iStreamCopyBufferSize < iRead)
				{
					iRead = iStreamCopyBufferSize;
				}
				// A read of zero or fewer bytes means the source is exhausted and ends the copy.
				iRead = SrcStream.read(Buffer, 0, (int)(iRead));
				if (iRead <= 0)
				{
					break;
				}
				iTotalWritten = 0;
				iWritten = 0;
				while (iRead > iTotalWritten)
				{
					// Progress is measured by how far the destination's position moves, not by any
					// value returned from write.
					iWritten = DestStream.getPosition();
					DestStream.write(Buffer, (int)(iTotalWritten), (int)(iRead - iTotalWritten));
					iWritten = DestStream.getPosition() - iWritten;
					if (iWritten > 0)
					{
						iTotalWritten += iWritten;
						result += iWritten;
					}
					else
					{
						break;
					}
				}
				// A write that did not move the destination ends the whole copy, so a stalled
				// destination cannot loop forever.
				if (iWritten == 0)
				{
					break;
				}
			}
		}
		finally
		{
			{
				byte[][] SubRange1 = new byte[1][];
				system.fpc_initialize_array_dynarr(SubRange1, 0);
				SubRange1[0] = Buffer;
				SBUtils.releaseArray(SubRange1);
				(Buffer) = (SubRange1[0]);
			}
		}
		return result;
	}

	/**
	 * Seeks the source to Offset and copies chunks of copyStreamBufferSize until Count is used up
	 * or the position reaches the length. Count 10000 gives 8192 bytes, then 1808. The result
	 * counts the bytes returned by read.
	 */
	public static final long copyStream(TElStream SrcStream, TElStream DestStream, long Offset,
	                                    long Count, boolean PreservePosition)
	{
		long result;
		long OldPos;
		byte[] Buf;
		long ToWrite;

		result = 0;
		OldPos = SrcStream.getPosition();
		Buf = new byte[0];
		try
		{
			{
				byte[][] SubRange0 = new byte[1][];
				system.fpc_initialize_array_dynarr(SubRange0, 0);
				SubRange0[0] = Buf;
				SBUtils.setLength(SubRange0, copyStreamBufferSize);
				(Buf) = (SubRange0[0]);
			}
			SrcStream.setPosition(Offset);
			while ((Count > 0) && (SrcStream.getLength() > SrcStream.getPosition()))
			{
				ToWrite = SrcStream.read(Buf, 0, (int)(SBUtils.min(Count, copyStreamBufferSize)));
				DestStream.write(Buf, 0, (int)(ToWrite));
				Count -= ToWrite;
				result += ToWrite;
			}
			return result;
		}
		finally
		{
			// Runs even when a stream call throws, so with PreservePosition the caller always gets
			// the source back at its old position.
			if (PreservePosition)
			{
				SrcStream.setPosition(OldPos);
			}
			{
				byte[][] SubRange1 = new byte[1][];
				system.fpc_initialize_array_dynarr(SubRange1, 0);
				SubRange1[0] = Buf;
				SBUtils.releaseArray(SubRange1);
				(Buf) = (SubRange1[0]);
			}
		}
	}

	/**
	 * Works like the offset copy but uses copyStreamProgressBufferSize and reports after each
	 * chunk. A Count of 0 returns before the source position is read or changed. The loop ends
	 * when read returns 0 or the handler reports cancellation.
	 */
	public static final long copyStream(TElStream Source, TElStream Dest, long Offset,
	                                    long Count, boolean PreservePosition,
	                                    TSBProgressEvent event)
	{
		long result;
		long OldPos;
		byte[] Buf;
		long Total;
		long ToWrite;
		long ToRead;
		TSBProgressEvent ProgressEvent;
		boolean Cancelled;

		ProgressEvent = new TSBProgressEvent();
		// The handler is deep-copied into a local instance, and only that copy is invoked.
		event.fpcDeepCopy(ProgressEvent);
		Buf = new byte[0];
		result = 0;
		if (Count == 0)
		{
			return result;
		}
		OldPos = Source.getPosition();
		try
		{
			{
				byte[][] SubRange0 = new byte[1][];
				system.fpc_initialize_array_dynarr(SubRange0, 0);
				SubRange0[0] = Buf;
				SBUtils.setLength(SubRange0, copyStreamProgressBufferSize);
				(Buf) = (SubRange0[0]);
			}
			Source.setPosition(Offset);
			Total = Count;
			do
			{
				ToRead = SBUtils.min(Count, copyStreamProgressBufferSize);
				ToWrite = Source.read(Buf, 0, (int)(ToRead));
				if (ToWrite == 0)
				{
					break;
				}
				Dest.write(Buf, 0, (int)(ToWrite));
				Count -= ToWrite;
				result += ToWrite;
				Cancelled = false;
				// The handler is called only when it has code. It gets the original Count as the
				// total and the running byte count, and a true result stops the copy after the
				// chunk already written.
				if (ProgressEvent.method.code != null)
				{
					Cancelled = ProgressEvent.invoke(null, Total, result);
				}
			}
			while (!(Cancelled));
		}
		finally
		{
			if (PreservePosition)
			{
				Source.setPosition(OldPos);
			}
			{
				byte[][] SubRange1 = new byte[1][];
				system.fpc_initialize_array_dynarr(SubRange1, 0);
				SubRange1[0] = Buf;
				SBUtils.releaseArray(SubRange1);
				(Buf) = (SubRange1[0]);
			}
		}
		return result;
	}

	public static final long streamPosition(TElStream Stream)
	{
		return Stream.getPosition();
	}

	public static final long streamSize(TElStream Stream)
	{
		return Stream.getLength();
	}

	public static final void setStreamPosition(TElStream Stream, long Position)
	{
		streamSetPosition(Stream, Position);
	}

	/**
	 * Reads into Buffer[0] and throws IOException on any short read, so callers either get exactly
	 * Count bytes or an exception.
	 */
	public static final void streamRead(TElStream Stream, byte[][] Buffer, int Offset, int Count) throws IOException
	{
		if (Stream.read(Buffer[0], Offset, Count) != Count)
		{
			throw new IOException();
		}
	}

	/**
	 * Returns the whole stream from position 0 in an array sized to its current length. If reading
	 * throws, the buffer is released and the same exception is rethrown.
	 */
	public static final byte[] streamReadAll(TElStream Stream) throws IOException
	{
		byte[] result;

		result = new byte[0];
		{
			byte[][] SubRange0 = new byte[1][];
			system.fpc_initialize_array_dynarr(SubRange0, 0);
			SubRange0[0] = result;
			SBUtils.setLength(SubRange0, (int)(streamSize(Stream)));
			(result) = (SubRange0[0]);
		}
		try
		{
			streamSetPosition(Stream, 0);
			{
				byte[][] SubRange1 = new byte[1][];
				system.fpc_initialize_array_dynarr(SubRange1, 0);
				SubRange1[0] = result;
				// The requested count is the buffer's length, so a stream that yields fewer bytes
				// than its reported size causes an IOException.
				streamRead(Stream, SubRange1, 0, (result != null ? result.length : 0));
				(result) = (SubRange1[0]);
			}
		}
		catch (Throwable e)
		{
			{
				byte[][] SubRange2 = new byte[1][];
				system.fpc_initialize_array_dynarr(SubRange2, 0);
				SubRange2[0] = result;
				SBUtils.releaseArray(SubRange2);
				(result) = (SubRange2[0]);
			}
			throw e;
		}
		return result;
	}

	public static final byte streamReadByte(TElStream Stream)
	{
		// The value from readByte is narrowed to byte, keeping only its low eight bits.
		return (byte)(Stream.readByte());
	}

	public static final void streamSetPosition(TElStream Stream, long NewPosition)
	{
		Stream.setPosition(NewPosition);
	}

	public static final void streamRewind(TElStream Stream)
	{
		streamSetPosition(Stream, 0);
	}

	public static final void streamWrite(TElStream Stream, byte[] Buffer)
	{
		// A null buffer is written as zero bytes.
		Stream.write(Buffer, 0, (Buffer != null ? Buffer.length : 0));
	}

	public static final void streamWrite(TElStream Stream, byte[] Buffer, int Offset, int Count)
	{
		Stream.write(Buffer, Offset, Count);
	}

	public static final void streamClear(TElMemoryStream Stream)
	{
		Stream.setLength(0);
	}

	/**
	 * Writes the text's bytes from SBUtils.bytesOfString, then always two CRLF bytes, so empty
	 * text produces only a line break.
	 */
	public static final void streamWriteLn(TElStream Stream, String Text)
	{
		byte[]
		TextBuf = SBUtils.emptyArray();
		if (!(SBStrUtils.stringIsEmpty(Text)))
		{
			TextBuf = SBUtils.bytesOfString(Text);
			streamWrite(Stream, TextBuf, 0, (TextBuf != null ? TextBuf.length : 0));
		}
		streamWrite(Stream, TByteArrayConst.assign(SBConstants.CRLFByteArray), 0, 2);
	}


	/**
	 * Chunk size of 8192 bytes for the offset copy without progress.
	 */
	static int copyStreamBufferSize = 0x2000;
	/**
	 * Chunk size of 8192 bytes for the progress-reporting copy.
	 */
	static int copyStreamProgressBufferSize = 0x2000;

}
