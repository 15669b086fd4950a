/*
 * Two paddings; fpcOrdinal gives cpNone 0 and cpPKCS5 1.
 */
package ObnoRix.Base;

public enum TSBBuiltInSymmetricCipherPadding
{
	cpNone, cpPKCS5;

	public int fpcOrdinal() { return ordinal(); }
}
