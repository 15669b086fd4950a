/*
 * fpcOrdinal returns the Java ordinal: coNone 0, coEncryption 1, coDecryption 2.
 */
package ObnoRix.Base;

public enum TSBBuiltInSymmetricCryptoOperation
{
	coNone, coEncryption, coDecryption;

	public int fpcOrdinal() { return ordinal(); }
}
