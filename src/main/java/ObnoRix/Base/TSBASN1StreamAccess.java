/*
 * Single constant saStoreStream, so fpcOrdinal always returns 0.
 */
package ObnoRix.Base;

/** How a constrained tag keeps the stream it was read from. */
public enum TSBASN1StreamAccess
{
	saStoreStream;

	public int fpcOrdinal() { return ordinal(); }
}
