/*
 * Five kinds: the built-in list in the same order, plus cctMac at ordinal 4.
 */
package ObnoRix.Base;

public enum TSBJCECryptoContextType
{
	cctUndefined, cctSymCrypto, cctPKICrypto, cctHash, cctMac;

	public int fpcOrdinal() { return ordinal(); }
}
