/*
 * Four kinds; fpcOrdinal returns the Java ordinal, jsonNull 0 through jsonString 3.
 */
package ObnoRix.Base;

/** The kind of a JSON value. */
public enum TSBJsonType
{
	jsonNull, jsonBoolean, jsonNumber, jsonString;

	public int fpcOrdinal() { return ordinal(); }
}
