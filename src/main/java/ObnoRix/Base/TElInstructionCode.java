/*
 * Three instruction codes; fpcOrdinal gives each constant's zero-based declaration index.
 */
package ObnoRix.Base;

public enum TElInstructionCode {
	icNone, icCallIssuer, icReject;

	public int fpcOrdinal() { return ordinal(); }
}
