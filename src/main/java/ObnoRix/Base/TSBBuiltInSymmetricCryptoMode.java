/*
 * Seven modes; fpcOrdinal gives cmDefault 0 through cmGCM 6.
 */
package ObnoRix.Base;

public enum TSBBuiltInSymmetricCryptoMode
{
	cmDefault, cmECB, cmCBC, cmCTR, cmCFB8, cmCCM, cmGCM;

	public int fpcOrdinal() { return ordinal(); }
}
