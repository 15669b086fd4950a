/*
 * Three import orders, automatic first, numbered 0 to 2 by fpcOrdinal.
 */
package ObnoRix.PKI;

public enum TSBPKCS11CertStorageImportOrder {
	csioAuto, csioCertificateFirst, csioKeyFirst;

	public int fpcOrdinal() { return ordinal(); }
}
