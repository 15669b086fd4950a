/*
 * Three states; fpcOrdinal returns the Java ordinal, usDirect 0 through usBase64 2.
 */
package ObnoRix.Base;

/** The mode of TPlUTF7: direct characters, just after a '+', or inside a Base64 run. */
public enum TPlUTF7State
{
	usDirect, usShift, usBase64;

	public int fpcOrdinal() { return ordinal(); }
}
