package ObnoRix.PKI;

import ObnoRix.Base.ArrayList;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElMemoryCRLStorage;
import ObnoRix.Base.TElMemoryCertStorage;
import ObnoRix.Base.TElOCSPResponse;

import org.freepascal.rtl.TObject;

/**
 * Storage container for information used in the validation of a given CAdES signature.
 */
public class TElCAdESRevocationInfo extends TObject 
{

    /**
     * This object owns all three containers and every response in FOCSPResponses. Destroy frees
     * all of them.
     */
    protected TElMemoryCertStorage FCertificates;
    protected TElMemoryCRLStorage FCRLs;
    protected ArrayList FOCSPResponses;
    
    public TElCAdESRevocationInfo()
    {
        super();        
        
        FCertificates = new TElMemoryCertStorage();
        FCRLs = new TElMemoryCRLStorage();
        FOCSPResponses = new ArrayList();
    }
    
    public void Destroy() {
        int last;
        
        Object[] certsHolder = {FCertificates};
        SBUtils.freeAndNil(certsHolder);
        FCertificates = (TElMemoryCertStorage) certsHolder[0];
        Object[] crlsHolder = {FCRLs};
        SBUtils.freeAndNil(crlsHolder);
        FCRLs = (TElMemoryCRLStorage) crlsHolder[0];        
        
        // The list holds owned copies, so each response is freed before the list itself is
        // released.
        last = FOCSPResponses.getCount() - 1;
        for(int i = new Integer(0).intValue(); i <= last; i++)
            ((TElOCSPResponse)FOCSPResponses.getItem(i)).Free();
        
        Object[] responsesHolder = {FOCSPResponses};
        SBUtils.freeAndNil(responsesHolder);
        FOCSPResponses = (ArrayList) responsesHolder[0];
        
        super.Destroy();
    }
    
    /** Copies the content of another TElCAdESRevocationInfo object into this one.
     * @param Source Source object.
     * @param Clear Whether the current content is cleared first.
     */
    public final void assign(TElCAdESRevocationInfo Source, boolean Clear) 
    {
        // When Clear is false, the source content is added to the existing content. OCSP responses
        // are always appended, even if equal ones are already present.
        if (Clear)
            clear();
        
        Source.FCertificates.exportTo(FCertificates);
        Source.FCRLs.exportTo(FCRLs);
        
        // Each response is copied by addOCSPResponse, so Source keeps ownership of its own
        // objects.
        int last = Source.getOCSPResponseCount() - 1;
        for(int i = new Integer(0).intValue(); i <= last; i++)
            addOCSPResponse(Source.getOCSPResponse(i));
    }
    
    /** Clears the content of the TElCAdESRevocationInfo object. */
    public final void clear() 
    {
        int last;
        TElOCSPResponse Resp;
        
        FCertificates.clear();
        FCRLs.clear();
        
        // The responses are freed before FOCSPResponses.clear() drops the references; after the
        // clear they could no longer be reached.
        last = FOCSPResponses.getCount() - 1;
        for(int i = new Integer(0).intValue(); i <= last; i++)
        {
            Resp = (TElOCSPResponse) FOCSPResponses.getItem(i);
            Resp.Free();
        }
        
        FOCSPResponses.clear();
    }

    /** 
     * Returns the storage of certificates.
     * @return The TElMemoryCertStorage object.
     */
    public TElMemoryCertStorage getCertificates()
    {
        return FCertificates;
    }

    /** 
     * Returns the storage of certificate revocation lists.
     * @return The TElMemoryCRLStorage object.
     */
    public TElMemoryCRLStorage getCRLs()
    {
        return FCRLs;
    }
    
    /** Appends a copy of an OCSP response to the list.
     * @param Resp OCSP Response to be added
     * @return The index of the added response
     */
    public final int addOCSPResponse(TElOCSPResponse Resp) 
    {
        int result;
        // This copy belongs to this object, and the caller keeps ownership of Resp.
        TElOCSPResponse XResp = new TElOCSPResponse();
        
        XResp.assign(Resp);
        
        result = FOCSPResponses.add_2(XResp);
        
        return result;
    }
    
    /** Removes the given OCSP response from the list.
     * @param Index Index of OCSP response to remove.
     */
    public final void removeOCSPResponse(int Index) 
    {
        TElOCSPResponse Resp;
                
        // Index must be valid for getItem. The response is freed first, then its slot is removed.
        Resp = (TElOCSPResponse) FOCSPResponses.getItem(Index);
        
        Object[] respHolder = {Resp};
        SBUtils.freeAndNil(respHolder);
        Resp = (TElOCSPResponse) respHolder[0];
        
        FOCSPResponses.removeAt(Index);
    }
    
    /** Gets the referenced OCSP response.
     * @param Index Index of OCSP response to get.
     * @return The OCSP response at the given index.
     */
    public final TElOCSPResponse getOCSPResponse(int Index) 
    {
        TElOCSPResponse result = null;
        
        // The returned response stays owned by this list. It is freed by removeOCSPResponse, clear
        // or Destroy, so callers must not free it or use it after those calls.
        result = (TElOCSPResponse) FOCSPResponses.getItem(Index);
        
        return result;
    }
    
    /** Returns the number of OCSP responses in the list.
     * @return OCSP response count
     */
    public final int getOCSPResponseCount() 
    {
        int result = new Integer(0);
        
        result = new Integer(FOCSPResponses.getCount());
        
        return result;
    }
    
    
// INITIALIZATION
    public static void fpc_init_typed_consts_helper() 
    {   
    }
    
    static {
        fpc_init_typed_consts_helper();
    }
    
}
