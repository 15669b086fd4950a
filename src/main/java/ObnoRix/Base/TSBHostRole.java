/*
 * Four roles; fpcOrdinal returns the Java ordinal, hrNone 0 through hrBoth 3.
 */
package ObnoRix.Base;

public enum TSBHostRole {
	hrNone, hrServer, hrClient, hrBoth;

	public int fpcOrdinal() { return ordinal(); }
}
