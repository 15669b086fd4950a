/*
 * dnsAll is the last constant, at ordinal 20. Because fpcOrdinal returns the Java ordinal, adding
 * a type in the middle shifts the values that createResourceByType switches on.
 */
package ObnoRix.Base;

/**
 * DNS record types. Ordinal 0 has no type code; 1..19 follow the record type numbers in
 * ascending order (TElDNSResourceRecordSet.createResourceByType switches on these ordinals).
 */
public enum TSBDNSResourceType
{
	dnsUnknownResource, dnsIPv4Address, dnsNameServer, dnsCanonicalName, dnsStartOfAuthority,
	dnsWellKnownService, dnsDomainNamePointer, dnsHostInfo, dnsMailInfo, dnsMailExchange,
	dnsTextStrings, dnsIPv6Address, dnsServiceLocation, dnsExtensions, dnsDelegationSigner,
	dnsSignature, dnsNextSecure, dnsPublicKey, dnsNextSecure3, dnsNextSecure3Param, dnsAll;

	public int fpcOrdinal() { return ordinal(); }
}
