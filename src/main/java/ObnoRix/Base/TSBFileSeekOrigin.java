/*
 * Ordinal 0, sfsoBeginning, is the remaining origin; fpcOrdinal returns the Java ordinal.
 */
package ObnoRix.Base;

/** The origin of TElCustomFileSystemAdapter.fileSeek: ordinal 1 is the current position, 2 the end. */
public enum TSBFileSeekOrigin
{
	sfsoBeginning, sfsoCurrent, sfsoEnd;

	public int fpcOrdinal() { return ordinal(); }
}
