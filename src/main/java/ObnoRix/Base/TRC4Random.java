package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;
import org.freepascal.rtl.system;

public final class TRC4Random extends FpcBaseRecordType
{
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public byte[] S;
	
	public int I;
	
	public int J;
	
	public static void fpc_init_typed_consts_helper()	{
	}
	
	public TRC4Random()
	{
		// Allocated here so copies can fill an existing 256-byte array.
		S = new byte[256];
	}
	
	@Override
	public final Object clone()
	{
		TRC4Random copy = new TRC4Random();
		this.fpcDeepCopy(copy);
		return copy;
	}

	@Override
	public final void fpcDeepCopy(FpcBaseRecordType d)
	{
		TRC4Random result = (TRC4Random)d;
		// Copies the contents of S rather than the reference, so a clone advances independently of
		// its source.
		system.fpc_copy_shallow_array(this.S, result.S, -1, -1);
		result.I = this.I;
		result.J = this.J;
	}
}
