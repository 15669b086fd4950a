/*
 * Names the PKCS#7 content types; fpcOrdinal gives each one's position, so reordering the
 * constants changes every number stored or compared.
 */
package ObnoRix.Base;

/** PKCS#7 content types; the order follows the save switch and the ordinal tests of TElPKCS7Message. */
public enum TSBPKCS7ContentType {
	ctData, ctSignedData, ctEnvelopedData, ctSignedAndEnvelopedData, ctDigestedData, ctEncryptedData,
	ctAuthenticatedData, ctCompressedData, ctTimestampedData, ctUnknown;

	public int fpcOrdinal() { return ordinal(); }
}
