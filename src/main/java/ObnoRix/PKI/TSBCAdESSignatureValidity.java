/*
 * Three validity outcomes for a CAdES signature, with fpcOrdinal giving each one's zero-based
 * index.
 */
package ObnoRix.PKI;

public enum TSBCAdESSignatureValidity {
	asvValid, asvInvalid, asvIncomplete;

	public int fpcOrdinal() { return ordinal(); }
}
