/*
 * Holds one package-private field, Storage, the certificate storage that the helpers share.
 */
package ObnoRix.PKI;

import ObnoRix.Base.TElCustomCertStorage;

// state shared by extractAllCertificates and its recursive helpers
final class CertificateExtractionVars
{
	TElCustomCertStorage Storage;
}
