/*
 * Nine operations: the built-in list in the same order, plus ccoMac at ordinal 8.
 */
package ObnoRix.Base;

public enum TSBJCECryptoContextOperation
{
	ccoUndefined, ccoEncrypt, ccoDecrypt, ccoSign, ccoVerify, ccoSignDetached, ccoVerifyDetached, ccoHash, ccoMac;

	public int fpcOrdinal() { return ordinal(); }
}
