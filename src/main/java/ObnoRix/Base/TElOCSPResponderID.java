/*
 * Holds an OCSP responder identifier made of a relative distinguished name and a SHA-1 key hash.
 * The name object is created in the constructor and freed in Destroy, so callers must not free
 * what getName returns.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElOCSPResponderID extends TObject {
    
    protected TElRelativeDistinguishedName FName;
    protected byte[] FSHA1KeyHash;
    
    static {
        fpc_init_typed_consts_helper();
    }
    
    @Override
    public void Destroy() {
        Object[] tempVar = new Object[] {FName};
        SBUtils.freeAndNil(tempVar);
        FName = (TElRelativeDistinguishedName)tempVar[0];
        super.Destroy();
    }
    
    public TElOCSPResponderID() {
        FName = new TElRelativeDistinguishedName();
    }
    
    /**
     * getSHA1KeyHash hands out the stored array itself rather than another clone.
     */
    public final void setSHA1KeyHash(byte[] v) {
        FSHA1KeyHash = SBUtils.cloneArray((v));
    }
    
    /**
     * Empties the key hash and clears the name in place; the name object stays the same instance.
     */
    public final void clear() {
        FSHA1KeyHash = SBUtils.emptyArray();
        FName.clear();
    }
    
    public static void fpc_init_typed_consts_helper() {
    }
    
    public TElRelativeDistinguishedName getName() {
        return FName;
    }
    
    public byte[] getSHA1KeyHash() {
        return FSHA1KeyHash;
    }
    
}
