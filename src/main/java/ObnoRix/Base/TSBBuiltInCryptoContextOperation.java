/*
 * Eight operations; fpcOrdinal returns the Java ordinal, ccoUndefined 0 through ccoHash 7.
 */
package ObnoRix.Base;

public enum TSBBuiltInCryptoContextOperation
{
	ccoUndefined, ccoEncrypt, ccoDecrypt, ccoSign, ccoVerify, ccoSignDetached, ccoVerifyDetached, ccoHash;

	public int fpcOrdinal() { return ordinal(); }
}
