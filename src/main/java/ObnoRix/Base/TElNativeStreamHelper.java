/*
 * Static stream helpers that turn short reads and writes into exceptions. writeEx measures bytes
 * written by the change in position, and writeBuffer and readBuffer throw when fewer than Count
 * bytes move. A Count of zero or less does nothing.
 */
package ObnoRix.Base;

import java.io.IOException;

import org.freepascal.rtl.TObject;

public class TElNativeStreamHelper extends TObject {
	protected static long getSize(Class<? extends TElNativeStreamHelper> c, TElStream Stream)
	{
		long Result = 0;
		Result = Stream.getLength();
		return Result;
	}

	protected static void setSize(Class<? extends TElNativeStreamHelper> c, TElStream Stream, long NewSize) throws IOException {
		Stream.setLength(NewSize);
	}

	/**
	 * Returns the position delta, not a count from write, so a stream whose position does not
	 * advance reports 0.
	 */
	public static int writeEx(Class<? extends TElNativeStreamHelper> c, TElStream Stream, byte[] Buffer, int Offset, int Count)
	{
		int result = 0;
		final long vPos = Stream.getPosition();
		Stream.write(Buffer,Offset, Count);
		result = (int) (Stream.getPosition() - vPos);
		return result;
	}

	public static void writeBuffer(Class<? extends TElNativeStreamHelper> c, TElStream Stream, byte[] Buffer, int Offset, int Count)
	{
		try
		{
			if ((Count > 0) && (writeEx(c, Stream, Buffer, Offset, Count) != Count))
				throw new Exception("Stream write error");
		}
		catch(Throwable e)
		{
			// Passes the checked Exception on unchanged through the generic rethrow, even though
			// this method declares none.
			throw rethrow(e);
		}
	}

	/**
	 * Throws when read returns fewer than Count bytes; it does not retry partial reads.
	 */
	public static void readBuffer(Class<? extends TElNativeStreamHelper> c, TElStream Stream, byte[] Buffer, int Offset, int Count) throws Exception {
		if ((Count > 0) && (Stream.read(Buffer, Offset, Count) != Count))
			throw new Exception("Stream read error");
	}

	public static void readBuffer(Class<? extends TElNativeStreamHelper> c, TElStream Stream, byte[] Buffer, int Count) throws Exception {
		readBuffer(c, Stream, Buffer, 0, Count);
	}

	static 
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/* Rethrows any throwable without declaring it */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}

}

/* TElNativeStreamHelper */
