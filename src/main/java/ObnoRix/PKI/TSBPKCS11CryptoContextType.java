/*
 * Five context kinds, cctUndefined (0) through cctHMAC (4), as fpcOrdinal numbers them.
 */
package ObnoRix.PKI;

public enum TSBPKCS11CryptoContextType {
	cctUndefined, cctSymCrypto, cctPKICrypto, cctHash, cctHMAC;

	public int fpcOrdinal() { return ordinal(); }
}
