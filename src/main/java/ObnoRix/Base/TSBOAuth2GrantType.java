/*
 * fpcOrdinal returns the Java ordinal: oauthAuthorizationCode is 0 and oauthClientCredentials is
 * 3.
 */
package ObnoRix.Base;

/** The OAuth 2.0 authorization grants of RFC 6749 section 4, in that order. */
public enum TSBOAuth2GrantType
{
	oauthAuthorizationCode, oauthImplicit, oauthResourceOwnerPassword, oauthClientCredentials;

	public int fpcOrdinal() { return ordinal(); }
}
