/*
 * Two kinds; fpcOrdinal gives sftFile 0 and sftDirectory 1.
 */
package ObnoRix.Base;

/** The kind of a file-system entry (TElVFSEntryInformation.FileType). */
public enum TSBFileType
{
	sftFile, sftDirectory;

	public int fpcOrdinal() { return ordinal(); }
}
