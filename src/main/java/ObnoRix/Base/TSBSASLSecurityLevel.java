/*
 * Declares a single SASL security level, so fpcOrdinal always returns 0.
 */
package ObnoRix.Base;

/** What a SASL mechanism protects after authentication. */
public enum TSBSASLSecurityLevel
{
	saslAuthOnly;

	public int fpcOrdinal() { return ordinal(); }
}
