/*
 * Twenty-one constants, with dnsPrivate last at ordinal 20. fpcOrdinal returns the Java ordinal,
 * so reordering changes the values that queryServer compares against.
 */
package ObnoRix.Base;

/**
 * DNS response codes in rcode order (RFC 1035, 2136, 2845, 2930, 4635, 6891); ordinal 0 is a code
 * the resolver does not know, so dnsNoError is 1 and dnsNameError is 4 (TElDNSResolver.queryServer).
 */
public enum TSBDNSResponseCode
{
	dnsUnknownResponse, dnsNoError, dnsInvalidRequest, dnsServerError, dnsNameError,
	dnsNotImplemented, dnsQueryRefused, dnsNameExists, dnsRRSetExists, dnsRRSetNotExists,
	dnsNotAuthoritative, dnsNotInZone, dnsInvalidVersion, dnsSignatureFailure, dnsKeyNotRecognized,
	dnsSignatureTimeout, dnsInvalidKeyMode, dnsDuplicateKeyName, dnsAlgorithmNotSupported,
	dnsBadTruncation, dnsPrivate;

	public int fpcOrdinal() { return ordinal(); }
}
