package ObnoRix.Base;

import java.io.IOException;

import org.freepascal.rtl.TObject;

/**
 * Base for streams that supply read, write and seek; it builds single-byte access, position,
 * length and size on top of those three.
 */
public abstract class TElStream extends TObject
{
	public abstract int read(byte[] buffer, int offset, int count);

	public abstract long seek(long offset, TSBSeekOrigin origin);

	public abstract void write(byte[] buffer, int offset, int count);

	/**
	 * Returns the byte as 0-255, or -1 if read does not return exactly one byte.
	 */
	public int readByte()
	{
		int Result;
		byte[] Tmp = new byte[1];
		if (read(Tmp, 0, 1) == 1)
			Result = Tmp[0] & (short)0xFF;
		else
			Result = -1;
		return Result;
	}

	public void writeByte(byte b)
	{
		byte[] Tmp = new byte[1];
		short value = (short)(b & (short)0xFF);
		Tmp[0] = (byte)value;
		write(Tmp, 0, 1);
	}

	public long getPosition()
	{
		return seek(0, TSBSeekOrigin.soFromCurrent);
	}

	public void setPosition(long Pos)
	{
		seek(Pos, TSBSeekOrigin.soFromBeginning);
	}

	/**
	 * Finds the length by seeking to the end and then back to the saved position, so the position
	 * is unchanged afterwards.
	 */
	public long getLength()
	{
		long Pos = seek(0, TSBSeekOrigin.soFromCurrent);
		long result = seek(0, TSBSeekOrigin.soFromEnd);
		seek(Pos, TSBSeekOrigin.soFromBeginning);
		return result;
	}

	/**
	 * Does nothing here; setSize forwards to it, so only subclasses that override it can resize.
	 */
	public void setLength(long NewSize) throws IOException
	{
	}

	public long getSize()
	{
		return getLength();
	}

	public void setSize(long NewSize) throws IOException
	{
		setLength(NewSize);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
}
