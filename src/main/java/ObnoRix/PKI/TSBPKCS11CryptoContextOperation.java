/*
 * Eight operations, ccoUndefined (0) through ccoHash (7), as numbered by fpcOrdinal.
 */
package ObnoRix.PKI;

public enum TSBPKCS11CryptoContextOperation {
	ccoUndefined, ccoEncrypt, ccoDecrypt, ccoSign, ccoVerify, ccoSignDetached, ccoVerifyDetached, ccoHash;

	public int fpcOrdinal() { return ordinal(); }
}
