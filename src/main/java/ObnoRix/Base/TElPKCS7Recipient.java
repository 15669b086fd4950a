/*
 * Holds one recipient entry of an enveloped message: an issuer that identifies the recipient's
 * certificate, a version, the key encryption algorithm with its parameters and identifier object,
 * and the encrypted key. The issuer is created and owned here. Byte values are cloned when set and
 * released in Destroy.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElPKCS7Recipient extends TObject 
{
	TElPKCS7Issuer FIssuer;
	int FVersion;
	byte[] FKeyEncryptionAlgorithm;
	byte[] FKeyEncryptionAlgorithmParams;
	byte[] FEncryptedKey;
	TElAlgorithmIdentifier FKeyEncryptionAlgorithmIdentifier;

    static
    {
        fpc_init_typed_consts_helper();
    }
	
    public TElPKCS7Recipient() 
    {
        super();
        FIssuer = new TElPKCS7Issuer();
        // No identifier object exists by default, and Destroy frees one only after it has been
        // set.
        FKeyEncryptionAlgorithmIdentifier = null;        
    }

    @Override
	public void Destroy() 
	{
        Object __TempObject0 [] = { FIssuer };
        SBUtils.freeAndNil(__TempObject0);
        FIssuer = (TElPKCS7Issuer) __TempObject0[0];
        if (FKeyEncryptionAlgorithmIdentifier != null)
        {
            Object __TempObject1 [] = { FKeyEncryptionAlgorithmIdentifier };
            SBUtils.freeAndNil(__TempObject1);
            FKeyEncryptionAlgorithmIdentifier = (TElAlgorithmIdentifier) __TempObject1[0];
        }
        // All three byte fields go through releaseArrays together, each in its own one-element
        // slot that is written back to the field afterwards.
        byte[][] __TempObject2 = new byte [1][];
        __TempObject2[0] = FKeyEncryptionAlgorithm;
        byte[][] __TempObject3 = new byte [1][];
        __TempObject3[0] = FKeyEncryptionAlgorithmParams;        
        byte[][] __TempObject4 = new byte [1][];
        __TempObject4[0] = FEncryptedKey;
        SBUtils.releaseArrays (__TempObject2,__TempObject3,__TempObject4);
        FKeyEncryptionAlgorithm = __TempObject2[0];
        FKeyEncryptionAlgorithmParams = __TempObject3[0];
        FEncryptedKey = __TempObject4[0];
        super.Destroy();
    }
    
    /**
     * Cloning lets the caller reuse its array; the getters hand out the stored array, not a copy.
     */
    public final void setKeyEncryptionAlgorithm(byte[] V) 
    {
        FKeyEncryptionAlgorithm = SBUtils.cloneArray(V);
    }

    public final void setKeyEncryptionAlgorithmParams(byte[] V) 
    {
        FKeyEncryptionAlgorithmParams = SBUtils.cloneArray(V);
    }

    public final void setEncryptedKey(byte[] V) 
    {
        FEncryptedKey = SBUtils.cloneArray(V);
    }

    public byte[] getEncryptedKey() {
        return FEncryptedKey;
    }        
    
    public TElPKCS7Issuer getIssuer() {
        return FIssuer;
    }    

    public byte[] getKeyEncryptionAlgorithm() {
        return FKeyEncryptionAlgorithm;
    }
   
    public TElAlgorithmIdentifier getKeyEncryptionAlgorithmIdentifier() {
        return FKeyEncryptionAlgorithmIdentifier;
    }      
    
    public byte[] getKeyEncryptionAlgorithmParams() {
        return FKeyEncryptionAlgorithmParams;
    }  
   
    public int getVersion() {
        return FVersion;
    } 
    
    /**
     * Stores the given object itself, not a copy, and Destroy frees whatever is held here, so
     * passing one hands it over to this recipient.
     */
    public void setKeyEncryptionAlgorithmIdentifier(TElAlgorithmIdentifier value) {
        FKeyEncryptionAlgorithmIdentifier = value;
    }
    
    public void setVersion(int value) {
        FVersion = value;
    }

	static public void fpc_init_typed_consts_helper()
	{
	}
}
