/*
 * Revocation check preferences; fpcOrdinal returns 0, 1 or 2 in the declared order.
 */
package ObnoRix.Base;

public enum TSBX509RevocationCheckPreference {
	rcpPreferCRL, rcpPreferOCSP, rcpCheckBoth;

	public int fpcOrdinal() { return ordinal(); }
}
