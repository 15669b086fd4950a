/*
 * Two ways of naming a certificate; fpcOrdinal returns 0 or 1 in declaration order.
 */
package ObnoRix.Base;

/** How a signer or recipient names its certificate: 0 issuer and serial number, 1 subject key identifier. */
public enum TSBPKCS7IssuerType {
	itIssuerAndSerialNumber, itSubjectKeyIdentifier;

	public int fpcOrdinal() { return ordinal(); }
}
