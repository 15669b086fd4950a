/*
 * Seek origins; fpcOrdinal gives 0 for the beginning, 1 for the current position and 2 for the
 * end, in declaration order.
 */
package ObnoRix.Base;

/** Where a stream seek offset counts from. */
public enum TSBSeekOrigin
{
	soFromBeginning, soFromCurrent, soFromEnd;

	public int fpcOrdinal() { return ordinal(); }
}
