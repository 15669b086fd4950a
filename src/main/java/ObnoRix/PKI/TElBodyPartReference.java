/*
 * Base type for body part references. Its saveToTag and loadFromTag both throw
 * EElCertificateRequestError, so a subclass must override them to be serialisable.
 */
package ObnoRix.PKI;

import ObnoRix.Base.TElASN1CustomTag;

import org.freepascal.rtl.TObject;

public class TElBodyPartReference extends TObject
{
    
    
    protected void saveToTag(TElASN1CustomTag Tag) throws EElCertificateRequestError 
    {
        throw new EElCertificateRequestError("Not implemented");
    }
    
    protected void loadFromTag(TElASN1CustomTag Tag) throws EElCertificateRequestError 
    {
        throw new EElCertificateRequestError("Not implemented");
    }
    
    
// INITIALIZATION
    protected static void fpc_init_typed_consts_helper() {
    }
    
    static {
        // The helper it runs is empty.
        fpc_init_typed_consts_helper();
    }
    
}
