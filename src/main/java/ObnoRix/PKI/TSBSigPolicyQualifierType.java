/*
 * Three qualifier kinds (URI, user notice and custom), numbered 0 to 2 by fpcOrdinal.
 */
package ObnoRix.PKI;

public enum TSBSigPolicyQualifierType {
	spqtURI, spqtUserNotice, spqtCustom;

	public int fpcOrdinal() { return ordinal(); }
}
