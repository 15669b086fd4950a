/*
 * Four context kinds; fpcOrdinal gives cctUndefined 0 through cctHash 3.
 */
package ObnoRix.Base;

public enum TSBBuiltInCryptoContextType
{
	cctUndefined, cctSymCrypto, cctPKICrypto, cctHash;

	public int fpcOrdinal() { return ordinal(); }
}
