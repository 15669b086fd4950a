/*
 * Two token access modes, tamCompatible (0) and tamExtended (1), as fpcOrdinal numbers them.
 */
package ObnoRix.PKI;

public enum TSBPKCS11TokenAccessMode {
	tamCompatible, tamExtended;

	public int fpcOrdinal() { return ordinal(); }
}
