/*
 * Six operations that generate keys or create key and domain-parameter objects, numbered 0 to 5 by
 * fpcOrdinal.
 */
package ObnoRix.PKI;

public enum TSBPKCS11CryptoObjectOperation {
	pcooGenerateKey, pcooGenerateKeyPair, pcooCreateSecretKey, pcooCreatePublicKey, pcooCreatePrivateKey, pcooCreateDomainParams;

	public int fpcOrdinal() { return ordinal(); }
}
