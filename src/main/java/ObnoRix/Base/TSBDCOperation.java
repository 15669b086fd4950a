/*
 * dcUnknown is ordinal 0; fpcOrdinal returns the Java ordinal.
 */
package ObnoRix.Base;

/** Distributed-crypto operations; SBDC.operationTypeToStr maps ordinal 1 to "Sign.Raw". */
public enum TSBDCOperation
{
	dcUnknown, dcRawSign;

	public int fpcOrdinal() { return ordinal(); }
}
