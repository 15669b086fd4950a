/*
 * Four kinds of CMS items, from certificate to timestamp; fpcOrdinal returns each one's zero-based
 * index.
 */
package ObnoRix.PKI;

public enum TSBCMSItemType {
	citCertificate, citCRL, citOCSPResponse, citTimestamp;

	public int fpcOrdinal() { return ordinal(); }
}
