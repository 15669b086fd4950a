/*
 * Four security domain values, msdUnspecified (0) through msdThirdParty (3), as fpcOrdinal numbers
 * them.
 */
package ObnoRix.PKI;

public enum TSBPKCS11MIDPSecurityDomain {
	msdUnspecified, msdManufacturer, msdOperator, msdThirdParty;

	public int fpcOrdinal() { return ordinal(); }
}
