/*
 * Same layout as TRC4Random plus a RandomInit flag. clone creates a fresh record, whose
 * constructor allocates its own 256-byte S, and fpcDeepCopy fills it.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;
import org.freepascal.rtl.system;

public final class TRC4RandomContext extends FpcBaseRecordType
{
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public byte[] S;
	
	public int I;
	
	public int J;
	
	public boolean RandomInit;
	
	public static void fpc_init_typed_consts_helper()	{
	}
	
	public TRC4RandomContext()
	{
		S = new byte[256];
	}
	
	@Override
	public final Object clone()
	{
		TRC4RandomContext copy = new TRC4RandomContext();
		this.fpcDeepCopy(copy);
		return copy;
	}

	@Override
	public final void fpcDeepCopy(FpcBaseRecordType d)
	{
		TRC4RandomContext result = (TRC4RandomContext)d;
		// S goes through fpc_copy_shallow_array rather than assignment, so source and copy never
		// hold the same array object; the three scalar fields are assigned directly.
		system.fpc_copy_shallow_array(this.S, result.S, -1, -1);
		result.I = this.I;
		result.J = this.J;
		result.RandomInit = this.RandomInit;
	}
}
