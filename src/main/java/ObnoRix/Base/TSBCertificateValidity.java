/*
 * Five results; fpcOrdinal returns the Java ordinal, cvOk 0 to cvChainUnvalidated 4.
 */
package ObnoRix.Base;

public enum TSBCertificateValidity {
	cvOk, cvSelfSigned, cvInvalid, cvStorageError, cvChainUnvalidated;

	public int fpcOrdinal() { return ordinal(); }
}
