/*
 * Seven timestamp kinds, numbered by fpcOrdinal from 0 (cvtGeneric) to 6 (cvtContent).
 */
package ObnoRix.PKI;

public enum TSBCMSTimestampType {
	cvtGeneric, cvtESC, cvtCertsAndCRLs, cvtArchive, cvtArchive2, cvtArchive3, cvtContent;

	public int fpcOrdinal() { return ordinal(); }
}
