/*
 * Three options; fpcOrdinal gives ksloSmaller 0, ksloGreater 1, ksloBetween 2.
 */
package ObnoRix.Base;

public enum TSBKeySizeLookupOption {
	ksloSmaller, ksloGreater, ksloBetween;

	public int fpcOrdinal() { return ordinal(); }
}
