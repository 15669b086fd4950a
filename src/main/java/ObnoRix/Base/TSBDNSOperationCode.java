/*
 * fpcOrdinal returns the Java ordinal, so inserting a constant renumbers every later opcode.
 */
package ObnoRix.Base;

/** DNS header opcodes in opcode order (RFC 1035, 1996, 2136), after the unknown one. */
public enum TSBDNSOperationCode
{
	dnsUnknownOperation, dnsStandardQuery, dnsInverseQuery, dnsStatusRequest, dnsNotification,
	dnsUpdate;

	public int fpcOrdinal() { return ordinal(); }
}
