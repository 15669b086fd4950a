/*
 * Five string types; fpcOrdinal returns each value's zero-based position, from 0 for
 * dseTeletexString to 4 for dseBMPString.
 */
package ObnoRix.PKI;

/** The ASN.1 string type a DirectoryString is written as. */
public enum TSBASN1DirectoryStringEncoding
{
	dseTeletexString, dsePrintableString, dseUniversalString, dseUTF8String, dseBMPString;

	public int fpcOrdinal() { return ordinal(); }
}
