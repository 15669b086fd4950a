/*
 * Two storage context kinds, certificate (0) and key (1), as fpcOrdinal numbers them.
 */
package ObnoRix.PKI;

public enum TSBPKCS11StgCtxType {
	sctCertificate, sctKey;

	public int fpcOrdinal() { return ordinal(); }
}
