/*
 * Three signing certificate attribute kinds, numbered 0 to 2 by fpcOrdinal in declaration order.
 */
package ObnoRix.PKI;

public enum TSBCMSSigningCertificateType {
	sctESSSigningCertificate, sctOtherSigningCertificate, sctESSSigningCertificateV2;

	public int fpcOrdinal() { return ordinal(); }
}
