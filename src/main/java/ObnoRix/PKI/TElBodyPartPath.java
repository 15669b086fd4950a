/*
 * Holds a body part path, a list of integers, and writes it into a caller-supplied constrained tag
 * as a SEQUENCE of INTEGERs, or reads it back from one. Unlike the batch attributes, the caller
 * owns the tag; these methods only set its id and fill or read its fields.
 */
package ObnoRix.PKI;

import ObnoRix.Base.SBASN1Tree;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElASN1ConstrainedTag;
import ObnoRix.Base.TElASN1CustomTag;
import ObnoRix.Base.TElASN1SimpleTag;

import org.freepascal.rtl.system;

public class TElBodyPartPath extends TElBodyPartReference 
{

    /**
     * Path entries; sized to zero entries after the no-argument constructor.
     */
    int[] FBodyPartPath;
    
    
    public TElBodyPartPath()
    {
        super();
        
        int[][] holder = new int[1][];
        system.fpc_initialize_array_dynarr(holder, 0);
        holder[0] = FBodyPartPath;
        SBUtils.setLength(holder, 0);
        FBodyPartPath = holder[0];
    }
    
    /**
     * Stores Value as given, without the cloneArray call that setBodyPartPath makes.
     */
    public TElBodyPartPath(int[] Value)
    {
        FBodyPartPath = Value;
    }    
    
    public void Destroy() 
    {   
        int[][] holder = new int[1][];
        system.fpc_initialize_array_dynarr(holder, 0);
        holder[0] = FBodyPartPath;
        SBUtils.releaseArray(holder);
        FBodyPartPath = holder[0];
        super.Destroy();
    }
    
    
    public final int[] getBodyPartPath() {
        return FBodyPartPath;
    }
    
    public final void setBodyPartPath(int[] Value) {
        FBodyPartPath = SBUtils.cloneArray(Value);
    }
    
    
    /**
     * Example: the path {1, 3} sets tag id 48 and adds INTEGER 1, then INTEGER 3. A null or empty
     * path is rejected before the tag is touched.
     */
    protected void saveToTag(TElASN1CustomTag Tag) throws EElCertificateRequestError 
    {
        TElASN1ConstrainedTag CTag;
        TElASN1SimpleTag STag;
                
        if ((FBodyPartPath == null ? 0 : FBodyPartPath.length) == 0)
            throw new EElCertificateRequestError("BodyPartPath property should contain at least one value");
        
        if (!(Tag instanceof TElASN1ConstrainedTag))
            throw new  EElCertificateRequestError("Wrong ASN.1 tag type");
        
        CTag = (TElASN1ConstrainedTag)Tag;
        // SEQUENCE
        CTag.setTagId((byte) 48);

        for(int i = 0; i <= (FBodyPartPath == null ? 0 : FBodyPartPath.length) - 1; i++)
        {
            // New fields are appended, so any fields already in the tag stay ahead of the path
            // entries.
            STag = (TElASN1SimpleTag) CTag.getField(CTag.addField(false));
            
            SBASN1Tree.asn1WriteInteger(STag, FBodyPartPath[i]);
        }
    }
    
    /**
     * Reads every child as an INTEGER, after resizing the path to the child count. No tag id or
     * child type check is made, and a tag with no children gives an empty path without error.
     */
    protected void loadFromTag(TElASN1CustomTag Tag) throws EElCertificateRequestError 
    {
        TElASN1ConstrainedTag CTag;
        TElASN1SimpleTag STag;
                
        if (!(Tag instanceof TElASN1ConstrainedTag))
            throw new  EElCertificateRequestError("Wrong ASN.1 tag type");
        
        CTag = (TElASN1ConstrainedTag)Tag;
        
        int[][] holder = new int[1][];
        system.fpc_initialize_array_dynarr(holder, 0);
        holder[0] = FBodyPartPath;
        SBUtils.setLength(holder, CTag.getCount());
        FBodyPartPath = holder[0];
                    
        int last = CTag.getCount() - 1;
        for(int i = 0; i <= last; i++)
        {
            STag = (TElASN1SimpleTag) CTag.getField(i);
            
            FBodyPartPath[i] = SBASN1Tree.asn1ReadInteger(STag);
        }
    }
    
        
// INITIALIZATION
    public static void fpc_init_typed_consts_helper() 
    {
    }
    
    static {
        fpc_init_typed_consts_helper();
    }
    
}
