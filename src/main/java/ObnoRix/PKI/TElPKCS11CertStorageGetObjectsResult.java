/*
 * Holds three PKCS#11 object references, a certificate, a private key and a public key, as one
 * record; any of them may be null.
 */
package ObnoRix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

public final class TElPKCS11CertStorageGetObjectsResult extends FpcBaseRecordType
{
	public TElPKCS11X509CertificateObject CertObject;

	public TElPKCS11PrivateKeyObject PrivKeyObject;

	public TElPKCS11PublicKeyObject PubKeyObject;

	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
		
	}
	
	@Override
	public final void fpcDeepCopy(FpcBaseRecordType result)
	{
		// Copies only the three references, so source and copy share the same objects.
		TElPKCS11CertStorageGetObjectsResult res = (TElPKCS11CertStorageGetObjectsResult) result;
		
		res.CertObject = this.CertObject;
		res.PrivKeyObject = this.PrivKeyObject;
		res.PubKeyObject = this.PubKeyObject;
	}
}
