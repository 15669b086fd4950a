/*
 * Four certificate categories, numbered 0 to 3 by fpcOrdinal in declaration order.
 */
package ObnoRix.PKI;

public enum TSBPKCS11CertCategory {
	ccUnspecified, ccTokenUser, ccAuthority, ccOtherEntity;

	public int fpcOrdinal() { return ordinal(); }
}
