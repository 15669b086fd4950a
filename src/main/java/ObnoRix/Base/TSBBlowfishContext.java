/*
 * Holds the key schedule as a record with value-copy semantics. clone creates a fresh record and
 * fills it through fpcDeepCopy, so the copy shares no S-box array with the original.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;
import org.freepascal.rtl.system;

/** Record: the Blowfish key schedule, the 18 P-array words and the four 256-word S-boxes. */
public final class TSBBlowfishContext extends FpcBaseRecordType
{
	/**
	 * Eighteen separate int fields rather than an array, so fpcDeepCopy assigns each one by name.
	 */
	public int P0, P1, P2, P3, P4, P5, P6, P7, P8, P9, P10, P11, P12, P13, P14, P15, P16, P17;

	public int[] S0 = new int[256];
	public int[] S1 = new int[256];
	public int[] S2 = new int[256];
	public int[] S3 = new int[256];

	/**
	 * Returns Object, so callers must cast the result back to TSBBlowfishContext.
	 */
	public Object clone()
	{
		TSBBlowfishContext result = new TSBBlowfishContext();
		fpcDeepCopy(result);
		return result;
	}

	/** Copies into the target's own S arrays. */
	public void fpcDeepCopy(FpcBaseRecordType _result)
	{
		TSBBlowfishContext res = (TSBBlowfishContext)_result;
		res.P0 = P0; res.P1 = P1; res.P2 = P2; res.P3 = P3; res.P4 = P4; res.P5 = P5;
		res.P6 = P6; res.P7 = P7; res.P8 = P8; res.P9 = P9; res.P10 = P10; res.P11 = P11;
		res.P12 = P12; res.P13 = P13; res.P14 = P14; res.P15 = P15; res.P16 = P16; res.P17 = P17;
		system.fpc_copy_shallow_array(S0, res.S0, -1, -1);
		system.fpc_copy_shallow_array(S1, res.S1, -1, -1);
		system.fpc_copy_shallow_array(S2, res.S2, -1, -1);
		system.fpc_copy_shallow_array(S3, res.S3, -1, -1);
	}
}
