/*
 * fpcOrdinal returns the Java ordinal: dstBuffer 0, dstStream 1, dstVirtual 2.
 */
package ObnoRix.Base;

/** Where the content of an ASN.1 simple tag lives. */
public enum TSBASN1DataSourceType
{
	dstBuffer, dstStream, dstVirtual;

	public int fpcOrdinal() { return ordinal(); }
}
