/*
 * Three signer identifier kinds; fpcOrdinal gives them 0, 1 and 2 in declaration order.
 */
package ObnoRix.PKI;

public enum TSBCMSSignerIdentifierType {
	sitESSCertID, sitOtherCertID, sitESSCertIDV2;

	public int fpcOrdinal() { return ordinal(); }
}
