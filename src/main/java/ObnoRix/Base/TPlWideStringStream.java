/*
 * Keeps a string stream's contents as bytes made by SBUtils.wideBytesOf and turns them back into
 * text with wideStringOf. setData replaces the contents and rewinds to position 0, and resizing
 * always keeps the byte count even.
 */
package ObnoRix.Base;

import java.io.UnsupportedEncodingException;

import org.freepascal.rtl.system;

public class TPlWideStringStream extends TPlCustomStringStream
{
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public final String getData()
	{
		return SBUtils.wideStringOf(fData);
	}

	public final void setData(String Value) throws UnsupportedEncodingException
	{
		fData = SBUtils.wideBytesOf(Value);
		fPosition = 0;
		fSize = fData != null ? fData.length : 0;
	}

	@Override
	protected void internalSetSize(long NewSize)
	{
		if (NewSize < 0)
		{
			NewSize = 0;
		}
		/* round up to an even number of bytes */
		NewSize = (1 + NewSize) >>> 1 << 1;
		// Rounding adds one and clears the low bit: 5 becomes 6, 4 stays 4 and 0 stays 0. The
		// array and the base class both get the rounded size.
		fData = (byte[]) system.fpc_setlength_dynarr_generic(fData, new byte[(int)NewSize], false, true);
		super.internalSetSize(NewSize);
	}

	public static void fpc_init_typed_consts_helper()	{
	}

}
