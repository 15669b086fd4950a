/*
 * Four request types, trtUnknown (0) through trtExternal (3), as numbered by fpcOrdinal.
 */
package ObnoRix.PKI;

public enum TSBTaggedRequestType {
	trtUnknown, trtPKCS10, trtCRMF, trtExternal;

	public int fpcOrdinal() { return ordinal(); }
}
