/*
 * Keeps the subkeys in three fixed two-dimensional arrays. clone builds a new record and copies
 * every row through fpcDeepCopy, so the copy shares no row with the original.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;
import org.freepascal.rtl.system;

/**
 * Record: the Camellia key schedule as pairs of 32-bit words: 24 round subkeys K, 6 FL/FL^-1
 * subkeys KE and 4 whitening subkeys KW (128-bit keys use 18, 4 and 4 of them).
 */
public final class TSBCamelliaExpandedKey extends FpcBaseRecordType
{
	public int[][] K = new int[24][2];
	public int[][] KE = new int[6][2];
	public int[][] KW = new int[4][2];

	public Object clone()
	{
		TSBCamelliaExpandedKey result = new TSBCamelliaExpandedKey();
		fpcDeepCopy(result);
		return result;
	}

	/** Copies into the target's own arrays. */
	public void fpcDeepCopy(FpcBaseRecordType _result)
	{
		TSBCamelliaExpandedKey res = (TSBCamelliaExpandedKey)_result;
		// Copies row by row because each inner int[2] is a separate array. The loops use this
		// record's row counts, so the target must have at least as many rows.
		for (int i = 0; i < K.length; i++)
			system.fpc_copy_shallow_array(K[i], res.K[i], -1, -1);
		for (int i = 0; i < KE.length; i++)
			system.fpc_copy_shallow_array(KE[i], res.KE[i], -1, -1);
		for (int i = 0; i < KW.length; i++)
			system.fpc_copy_shallow_array(KW[i], res.KW[i], -1, -1);
	}
}
