/*
 * Wraps one integer body part identifier as a body part reference, written to and read from a
 * single ASN.1 simple tag as an INTEGER. Both tag methods reject any tag that is not a
 * TElASN1SimpleTag with EElCertificateRequestError.
 */
package ObnoRix.PKI;

import ObnoRix.Base.SBASN1Tree;
import ObnoRix.Base.TElASN1CustomTag;
import ObnoRix.Base.TElASN1SimpleTag;

public class TElBodyPartID extends TElBodyPartReference 
{

    /**
     * Identifier value; 0 after the no-argument constructor.
     */
    int FBodyPartID;
    
    
    public TElBodyPartID()
    {
        super();
        
        FBodyPartID = 0;
    }
    
    /**
     * Stores Value directly.
     */
    public TElBodyPartID(int Value)
    {
        FBodyPartID = Value;
    }    
    
    public void Destroy() {
        super.Destroy();
    }
    
    
    public final int getBodyPartID() {
        return FBodyPartID;
    }
    
    public final void setBodyPartID(int Value) {
        FBodyPartID = Value;
    }
    
    
    protected void saveToTag(TElASN1CustomTag Tag) throws EElCertificateRequestError 
    {
        if (!(Tag instanceof TElASN1SimpleTag))
            throw new  EElCertificateRequestError("Wrong ASN.1 tag type");
        
        SBASN1Tree.asn1WriteInteger((TElASN1SimpleTag)Tag, FBodyPartID);
    }
    
    /**
     * Only the tag class is checked here, not its tag id, before the integer is read into the
     * field.
     */
    protected void loadFromTag(TElASN1CustomTag Tag) throws EElCertificateRequestError 
    {
        if (!(Tag instanceof TElASN1SimpleTag))
            throw new  EElCertificateRequestError("Wrong ASN.1 tag type");
        
        FBodyPartID = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag)Tag);
    }
    
        
// INITIALIZATION
    public static void fpc_init_typed_consts_helper() 
    {
    }
    
    static {
        fpc_init_typed_consts_helper();
    }
    
}
