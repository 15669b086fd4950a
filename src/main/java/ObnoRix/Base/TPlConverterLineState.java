/*
 * Two-value enum; fpcOrdinal gives lsStarted 0 and lsFinished 1.
 */
package ObnoRix.Base;

/** Whether TPlConverter has begun the current line or already ended it. */
public enum TPlConverterLineState
{
	lsStarted, lsFinished;

	public int fpcOrdinal() { return ordinal(); }
}
