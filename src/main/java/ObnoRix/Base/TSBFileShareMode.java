/*
 * fpcOrdinal returns the Java ordinal, so only ssmDenyNone, the last constant, reaches the shared
 * open.
 */
package ObnoRix.Base;

/** How an opened file is shared; TElDiskFileSystemAdapter opens ordinals 0..2 unshared and 3 shared. */
public enum TSBFileShareMode
{
	ssmExclusive, ssmDenyRead, ssmDenyWrite, ssmDenyNone;

	public int fpcOrdinal() { return ordinal(); }
}
