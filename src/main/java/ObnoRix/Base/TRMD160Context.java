/*
 * Record with an int Buffer, a BufSize count, five int fields h1 to h5 and a message size split
 * into low and high ints. fpcInitializeRec sets Buffer to an empty array, and initialize resizes
 * it to 16 elements, so Buffer has room for entries only after initialize.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;
import org.freepascal.rtl.system;

public final class TRMD160Context extends FpcBaseRecordType
{
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public int[] Buffer;
	
	public int BufSize;
	
	public int h1;
	
	public int h2;
	
	public int h3;
	
	public int h4;
	
	public int h5;
	
	public int MessageSizeLo;
	
	public int MessageSizeHi;
	
	public static void fpc_init_typed_consts_helper()	{
	}
	
	public final void initialize()
	{
		{
			int[][] BufferHolder = new int[1][];
			system.fpc_initialize_array_dynarr(BufferHolder, 0);
			BufferHolder[0] = Buffer;
			// Only Buffer's length changes here; h1 to h5, BufSize and both size fields keep their
			// current values.
			SBUtils.setLength(BufferHolder, 16, false);
			Buffer = BufferHolder[0];
		}
	}
	
	public final void fpcInitializeRec()
	{
		Buffer = new int[0];
	}

	@Override
	public final void fpcDeepCopy(FpcBaseRecordType d)
	{
		TRMD160Context result = (TRMD160Context)d;
		// Buffer is copied by reference, so source and copy share one array and writes through
		// either are seen by both.
		result.Buffer = this.Buffer;
		result.BufSize = this.BufSize;
		result.h1 = this.h1;
		result.h2 = this.h2;
		result.h3 = this.h3;
		result.h4 = this.h4;
		result.h5 = this.h5;
		result.MessageSizeLo = this.MessageSizeLo;
		result.MessageSizeHi = this.MessageSizeHi;
	}
}
