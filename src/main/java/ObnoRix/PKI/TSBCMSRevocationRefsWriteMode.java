/*
 * Three modes for writing revocation references; fpcOrdinal returns each mode's zero-based index.
 */
package ObnoRix.PKI;

public enum TSBCMSRevocationRefsWriteMode {
	rrwmWriteAll, rrwmWriteCRLIfPresent, rrwmWriteOCSPIfPresent;

	public int fpcOrdinal() { return ordinal(); }
}
