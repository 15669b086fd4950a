/*
 * Two versions; fpcOrdinal gives sbP5v1 0 and sbP5v2 1.
 */
package ObnoRix.Base;

/** PKCS#5 password-based encryption scheme: PBES1 or PBES2. */
public enum TSBPKCS5Version {
	sbP5v1, sbP5v2;

	public int fpcOrdinal() { return ordinal(); }
}
