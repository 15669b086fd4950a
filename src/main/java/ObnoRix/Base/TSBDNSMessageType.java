/*
 * dnsQuery is ordinal 0; fpcOrdinal returns the Java ordinal.
 */
package ObnoRix.Base;

/** The QR bit of a DNS header: ordinal 1 sets it (TElDNSMessage.packFlags). */
public enum TSBDNSMessageType
{
	dnsQuery, dnsResponse;

	public int fpcOrdinal() { return ordinal(); }
}
