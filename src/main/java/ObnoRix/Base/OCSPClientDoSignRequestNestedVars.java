/*
 * Cert sits here with the client, so the nested routine reads the same certificate as
 * doSignRequest.
 */
package ObnoRix.Base;

/** Variables shared between TElOCSPClient.doSignRequest and its nested adjustSignatureAlgorithm (FPC nested-variable frame). */
public class OCSPClientDoSignRequestNestedVars {
	public TElOCSPClient self;
	public TElX509Certificate Cert;
	public TElX509Certificate hiddenCert;
}
