/*
 * Thirteen CAdES compatibility error codes: eleven each name one missing element, and two concern
 * missing or unexpected validation elements. fpcOrdinal gives each code's zero-based index.
 */
package ObnoRix.PKI;

public enum TSBCAdESCompatibilityError {
	cerrNoContentType, cerrNoMessageDigest, cerrNoSigningCertificate, cerrNoSignaturePolicy, cerrNoSignatureTimestamp, cerrNoCertificateReferences, cerrNoRevocationReferences, cerrNoCertificateValues, cerrNoRevocationValues, cerrNoTimestampedValidationData, cerrNoArchivalTimestamp, cerrMissingValidationElements, cerrUnexpectedValidationElements;

	public int fpcOrdinal() { return ordinal(); }
}
