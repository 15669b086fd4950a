/*
 * Builds a standard async state, tagged with the pkcs1sig subtype, that carries one raw-sign
 * request message naming the source data, the hash algorithm OID and whether keys are returned.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElDCDefaultRequestFactory extends TObject 
{
    
    public final TElDCAsyncState createPKCS1SignRequest(String OpName, byte[] Source, int HashAlgorithm, boolean IncludeKeysInResponse) throws EElDCMessageError
    {
        TElDCAsyncState result;
        TElDCOperationRequestMessage SignReq;
        
        result = new TElDCAsyncState();
        result.setStateType("standard" );
        result.getStateSubtypes().add("pkcs1sig" );
        //creating request message
        SignReq = new TElDCOperationRequestMessage();
        // A null or empty OpName falls back to the default name MainOperation, so the request
        // always has a non-empty name.
        if ((OpName == null ? 0 : OpName.length()) <= 0)
        {
            SignReq.setName("MainOperation" );
        }
        else
        {
            SignReq.setName(OpName);
        }
        
        SignReq.setOperation(TSBDCOperation.dcRawSign);
        SignReq.setSource(Source);
        // The numeric hash algorithm constant is converted to its OID form before being stored.
        SignReq.setHashAlgorithm(SBConstants.getOIDByHashAlgorithm(HashAlgorithm));
        SignReq.setIncludeKeysInResponse(IncludeKeysInResponse);
        result.getMessages().add(SignReq, false);
        
        return result;
    }
    
    
    
    static {
        fpc_init_typed_consts_helper();
    }
    public static void fpc_init_typed_consts_helper() {
    }
    
}
