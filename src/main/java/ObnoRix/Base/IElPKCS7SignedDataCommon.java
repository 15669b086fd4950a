/*
 * Lets shared code work with either structure through one type, reading its signers, content type
 * and storages; preSerialize takes two flags, one for the content and one for the certificates and
 * CRLs.
 */
package ObnoRix.Base;

/**
 * What signed data and signed-and-enveloped data have in common: signers, the encapsulated content
 * type, the certificate/CRL/OCSP storages and the cached encodings used to hash a signature for
 * archival.
 */
public interface IElPKCS7SignedDataCommon
{
	int getSignerCount();

	TElPKCS7Signer getSigner(int Index);

	byte[] getContentType();

	void setContentType(byte[] Value);

	void preSerialize(boolean SerializeContent, boolean SerializeCertsAndCrls);

	TElMemoryCertStorage getCertificates();

	TElMemoryCRLStorage getCRLs();

	TElOCSPResponseStorage getOCSPs();

	byte[] getEncodedCertificates();

	byte[] getEncodedCRLs();

	byte[] getEnvelopedContentPrefix();

	byte[] getEnvelopedContentPostfix();
}
