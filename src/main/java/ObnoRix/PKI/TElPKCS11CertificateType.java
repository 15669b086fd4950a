/*
 * Four certificate types, with fpcOrdinal giving each one's zero-based declaration index.
 */
package ObnoRix.PKI;

public enum TElPKCS11CertificateType {
	pctX509, pctWTLS, pctAttribute, pctVendorDefined;

	public int fpcOrdinal() { return ordinal(); }
}
