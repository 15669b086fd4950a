/*
 * Value record of two ints; clone returns a fresh record and fpcDeepCopy overwrites an existing
 * one, both copying KeyLen and BlockLen field by field.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/** Record: default key and block lengths (in bytes) of a symmetric algorithm. */
public final class TElSymmetricKeyAndBlockLengths extends FpcBaseRecordType
{
	public int KeyLen;

	public int BlockLen;

	public Object clone()
	{
		TElSymmetricKeyAndBlockLengths result = new TElSymmetricKeyAndBlockLengths();
		result.KeyLen = KeyLen;
		result.BlockLen = BlockLen;
		return result;
	}

	/**
	 * The target must be a TElSymmetricKeyAndBlockLengths, or the cast throws ClassCastException.
	 */
	public void fpcDeepCopy(FpcBaseRecordType result)
	{
		TElSymmetricKeyAndBlockLengths res = (TElSymmetricKeyAndBlockLengths)result;
		res.KeyLen = KeyLen;
		res.BlockLen = BlockLen;
	}
}
