/*
 * Holds one PKCS#11 storage context: a certificate or key with its object handles, plus the slot
 * and session it came from. setCertStorageName builds a CRLF-separated storage name from a PKCS#11
 * marker line, the token serial, the certificate's SHA-1 hash, the slot ID, the module's unique ID
 * and the consumer's unique ID. It also stores the hash string in Hash. When Cert is set, SlotInfo
 * and Session must be set as well.
 */
package ObnoRix.PKI;

import ObnoRix.Base.SBStrUtils;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElKeyMaterial;
import ObnoRix.Base.TElX509Certificate;
import ObnoRix.Base.TMessageDigest160;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElPKCS11StgCtx extends TObject 
{
    static {
        fpc_init_typed_consts_helper();
    }

    protected TSBPKCS11StgCtxType FCtxType;
    protected TElX509Certificate Cert;
    protected TElKeyMaterial Key;
    protected long PrivKeyHandle;
    protected long Handle;

    protected TElPKCS11SlotInfo SlotInfo;
    protected TElPKCS11SessionInfo Session;

    protected TElPKCS11CertificateObject FCertObject;
    protected TElPKCS11PrivateKeyObject FKeyObject;
    protected long PubKeyHandle;

    protected String Hash;
    protected long KeyType;
	
	public void Destroy() 
	{
		// Cert and Key are freed here because the context owns them, while the slot, session and
		// PKCS#11 objects only have their references dropped.
		Object[] certHolder = { Cert }; SBUtils.freeAndNil(certHolder); Cert = (TElX509Certificate)certHolder[0];
		Object[] keyHolder = { Key }; SBUtils.freeAndNil(keyHolder); Key = (TElKeyMaterial)keyHolder[0];
		SlotInfo = null;
		Session = null;
		FCertObject = null;
		FKeyObject = null;
		super.Destroy();
	}		

	public final void setCertStorageName() 
	{
		TMessageDigest160 digest;
		String StorageName;        
		byte[] HashArr;
		String sID;		
		digest = new  TMessageDigest160();
		StorageName = "";
		HashArr = new byte[0];
		// Without a certificate neither the storage name nor Hash is changed.
		if (Cert != null) 
		{
          StorageName = "";
          StorageName += "PKCS#11\r\n";
          StorageName += SlotInfo.getTokenSerial();
          StorageName += "\r\n";

          Cert.getHashSHA1().fpcDeepCopy (digest);
          HashArr = SBUtils.digestToByteArray160(digest);
          sID = SBUtils.binaryToString (HashArr);

          StorageName += sID;
          Hash = sID;

          StorageName += "\r\n";
          StorageName += SBStrUtils.intToStr(SlotInfo.getSlotID());
          StorageName += "\r\n";
          StorageName += SBUtils.binaryToString(SlotInfo.getModule().getUniqueID());
          StorageName += "\r\n";
          StorageName += SBUtils.binaryToString(Session.getConsumer().getUniqueID());
          StorageName += "\r\n";
          Cert.setStorageName(StorageName);
        }
		// HashArr is released on both paths, even when it is still empty.
		byte[][] hashHolder = new byte[1][];
		system.fpc_initialize_array_dynarr (hashHolder, 0 );
		hashHolder[0] = HashArr;
		SBUtils.releaseArray(hashHolder);
    }
	
	public static void fpc_init_typed_consts_helper()
	{
	
	}
	
	public TElPKCS11StgCtx() 
	{
		super();
		FCtxType = TSBPKCS11StgCtxType.sctCertificate;
		Cert = null;
		Key = null;
		PrivKeyHandle = 0;
		Handle = 0;
		PubKeyHandle = 0;
	}	

}
