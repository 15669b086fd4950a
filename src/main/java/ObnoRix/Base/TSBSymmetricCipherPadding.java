/*
 * Symmetric cipher padding choices; fpcOrdinal gives 0 for cpNone and 1 for cpPKCS5.
 */
package ObnoRix.Base;

public enum TSBSymmetricCipherPadding
{
	cpNone, cpPKCS5;

	public int fpcOrdinal() { return ordinal(); }
}
