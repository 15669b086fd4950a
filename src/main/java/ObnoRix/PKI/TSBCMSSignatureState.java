/*
 * Two states, signed (0) and unsigned (1), as fpcOrdinal reports them.
 */
package ObnoRix.PKI;

public enum TSBCMSSignatureState {
	cssSigned, cssUnsigned;

	public int fpcOrdinal() { return ordinal(); }
}
