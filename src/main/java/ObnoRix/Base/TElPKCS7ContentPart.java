/*
 * Describes one piece of content stored either in a region of a stream (FStream starting at
 * FOffset, FSize bytes long) or in the byte array FContent, and reads from whichever is present,
 * with the stream taking precedence.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElPKCS7ContentPart extends TObject 
{

	TElStream FStream;
	byte[] FContent;
	int FOffset;
	int FSize;



	public void Destroy()
	{
		super.Destroy();
	}

	/**
	 * A stream-backed part reports FSize, an array-backed part reports the array length, and a
	 * part with neither reports 0.
	 */
	public final int getSize()
	{
		int result;
		if (FStream != null)
			result = FSize;
		else
			if (FContent != null)
				result = FContent.length;
			else
				result = 0;
		return result;
	}

	/**
	 * Copies at most Count bytes, starting StartOffset bytes into the part, to Buffer at
	 * StartIndex and returns the count actually copied.
	 */
	public final int read(byte[] Buffer, int StartIndex, int Count, int StartOffset)
	{
		int result;
		int OldOffset = 0;

		if (FStream != null)
		{
			// The stream position is saved and restored in finally, so reading a part does not
			// move the stream for its other users.
			OldOffset = (int)FStream.getPosition();
			try
			{
				FStream.setPosition(FOffset + StartOffset);
				// E.g. FOffset 100, FSize 50, StartOffset 10, Count 100 seeks to 110 and reads at
				// most 40 bytes.
				result = FStream.read(Buffer, StartIndex, (int)SBUtils.min((long)Count, (long)(FSize - StartOffset)));
			}
			finally
			{
				FStream.setPosition(OldOffset);
			}
		}
		else
		{
			// E.g. a 20-byte array with StartOffset 5 and Count 100 copies 15 bytes.
			result = (int)SBUtils.min((long)Count, (long)((FContent != null ? FContent.length : 0) - StartOffset));
			SBUtils.sbMove(FContent, StartOffset, Buffer, StartIndex, result);
		}
		return result;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
