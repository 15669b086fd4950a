/*
 * Fifteen outcomes, from casvValid at ordinal 0 to casvUnknown at 14; fpcOrdinal returns the Java
 * ordinal.
 */
package ObnoRix.Base;

public enum TSBCMSAdvancedSignatureValidity {
	casvValid, casvSignatureCorrupted, casvSignerNotFound, casvIncompleteChain, casvBadCountersignature, casvBadTimestamp, casvCertificateExpired, casvCertificateRevoked, casvCertificateCorrupted, casvUntrustedCA, casvRevInfoNotFound, casvTimestampInfoNotFound, casvFailure, casvCertificateMalformed, casvUnknown;

	public int fpcOrdinal() { return ordinal(); }
}
