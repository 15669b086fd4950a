/*
 * Four markers; fpcOrdinal returns the Java ordinal, emCRLF 0 through emNone 3.
 */
package ObnoRix.Base;

/** The line break the Base64 encoder puts between lines. */
public enum TSBEOLMarker
{
	emCRLF, emCR, emLF, emNone;

	public int fpcOrdinal() { return ordinal(); }
}
