/*
 * Eleven object types, otUnknown (0) through otDomainParameters (10), as numbered by fpcOrdinal.
 */
package ObnoRix.PKI;

public enum TSBPKCS11ObjectType {
	otUnknown, otData, otCertificate, otX509Certificate, otWTLSCertificate, otX509AttributeCertificate, otPublicKey, otPrivateKey, otSecretKey, otHardwareFeature, otDomainParameters;

	public int fpcOrdinal() { return ordinal(); }
}
