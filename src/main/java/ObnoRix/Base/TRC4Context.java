/*
 * Record holding two byte fields and a 256-byte TK array; clone builds a fresh record and fills it
 * through fpcDeepCopy.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;
import org.freepascal.rtl.system;

public final class TRC4Context extends FpcBaseRecordType
{
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public byte K;
	
	public byte L;
	
	public byte[] TK;
	
	public static void fpc_init_typed_consts_helper()	{
	}
	
	public TRC4Context()
	{
		TK = new byte[256];
	}
	
	@Override
	public final Object clone()
	{
		TRC4Context copy = new TRC4Context();
		this.fpcDeepCopy(copy);
		return copy;
	}

	@Override
	public final void fpcDeepCopy(FpcBaseRecordType d)
	{
		TRC4Context result = (TRC4Context)d;
		// The masks leave the byte value unchanged.
		result.L = (byte) ((this.L) & 0xFF & 0xFF);
		result.K = (byte) ((this.K) & 0xFF & 0xFF);
		// TK is passed to fpc_copy_shallow_array rather than assigned, so the target keeps the
		// array object its own constructor made.
		system.fpc_copy_shallow_array(this.TK, result.TK, -1, -1);
	}
}
