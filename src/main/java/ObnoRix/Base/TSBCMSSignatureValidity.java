/*
 * Four outcomes; fpcOrdinal gives csvValid 0 through csvGeneralFailure 3.
 */
package ObnoRix.Base;

public enum TSBCMSSignatureValidity {
	csvValid, csvInvalid, csvSignerNotFound, csvGeneralFailure;

	public int fpcOrdinal() { return ordinal(); }
}
