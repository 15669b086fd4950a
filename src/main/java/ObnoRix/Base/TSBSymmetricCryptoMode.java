/*
 * Symmetric cipher modes; fpcOrdinal counts in declaration order from 0 for cmDefault to 6 for
 * cmCCM.
 */
package ObnoRix.Base;

public enum TSBSymmetricCryptoMode
{
	cmDefault, cmECB, cmCBC, cmCTR, cmCFB8, cmGCM, cmCCM;

	public int fpcOrdinal() { return ordinal(); }
}
