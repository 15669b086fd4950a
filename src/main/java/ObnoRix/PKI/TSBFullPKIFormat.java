/*
 * Two formats, binary (0) and Base64 (1), as numbered by fpcOrdinal.
 */
package ObnoRix.PKI;

public enum TSBFullPKIFormat {
	fpfBinary, fpfBase64;

	public int fpcOrdinal() { return ordinal(); }
}
