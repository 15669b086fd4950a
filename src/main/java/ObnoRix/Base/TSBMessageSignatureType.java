/*
 * Two kinds; fpcOrdinal gives mstPublicKey 0 and mstMAC 1.
 */
package ObnoRix.Base;

/** Kind of signature a verified message carried: a public-key signature or a MAC. */
public enum TSBMessageSignatureType {
	mstPublicKey, mstMAC;

	public int fpcOrdinal() { return ordinal(); }
}
