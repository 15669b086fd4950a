/*
 * Two access types; fpcOrdinal gives csatImmediate 0 and csatOnDemand 1.
 */
package ObnoRix.Base;

public enum TSBFileCertStorageAccessType {
	csatImmediate, csatOnDemand;

	public int fpcOrdinal() { return ordinal(); }
}
