/*
 * Holds a list of integer body part identifiers as a batch-responses control attribute and
 * converts it to and from an ASN.1 SEQUENCE of INTEGERs. saveToBuffer builds a temporary
 * constrained tag with tag id 48 and adds one INTEGER child per entry, in list order.
 * loadFromBuffer requires exactly one top-level element, a SEQUENCE, and replaces the list with
 * its INTEGER children. getOID reports the batch-responses OID constant. create builds instances
 * by calling create__fpcvirtualclassmethod__ through a procedure-variable wrapper.
 */
package ObnoRix.PKI;

import ObnoRix.Base.SBASN1Tree;
import ObnoRix.Base.SBConstants;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TByteArrayConst;
import ObnoRix.Base.TElASN1ConstrainedTag;
import ObnoRix.Base.TElASN1SimpleTag;
import ObnoRix.Base.TSBInteger;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TElBatchResponsesAttribute extends TElControlAttribute 
{

    /**
     * Body part identifiers. The constructor sizes the list to zero entries. The setter and
     * loadFromBuffer replace it wholesale, and the getter exposes it directly.
     */
    int[] FBodyPartList;
        
    
    public TElBatchResponsesAttribute()
    {
        super();
        // The one-slot holder stands in for passing the field by reference, so SBUtils.setLength
        // can replace the array; the result is written back to the field.
        int[][] holder = new int[1][];
        system.fpc_initialize_array_dynarr(holder, 0);
        holder[0] = FBodyPartList;
        SBUtils.setLength(holder, 0);
        FBodyPartList = holder[0];
    }
     
    
    /**
     * Releases the list through the holder before the base class teardown.
     */
    public void Destroy() {        
        int[][] holder = new int[1][];
        system.fpc_initialize_array_dynarr(holder, 0);
        holder[0] = FBodyPartList;
        SBUtils.releaseArray(holder);
        FBodyPartList = holder[0];
        super.Destroy();
    }
    
    /**
     * Returns the batch-responses OID constant, passed through TByteArrayConst.assign.
     */
    public byte[] getOID()
    {
        return TByteArrayConst.assign(SBConstants.SB_CMC_OID_BATCH_RESPONSES);
    }
    
    /**
     * Returns the stored array itself, so the caller's element changes affect this attribute.
     */
    public final int[] getBodyPartList() {
        return FBodyPartList;
    }

    /**
     * Keeps the result of SBUtils.cloneArray(Value) rather than the caller's array reference.
     */
    public final void setBodyPartList(int[] Value) {
        FBodyPartList = SBUtils.cloneArray(Value);
    }
    
    /**
     * The result and the handling of Size come from TElASN1ConstrainedTag.saveToBuffer. Example:
     * the list {5, 9} becomes a SEQUENCE of INTEGER 5, then INTEGER 9.
     */
    public boolean saveToBuffer(byte[] Buffer, int StartIndex, TSBInteger Size) 
    {
        TElASN1ConstrainedTag CTag = TElASN1ConstrainedTag.createInstance();
        TElASN1SimpleTag STag;
                
        try
        {
            // SEQUENCE
            CTag.setTagId((byte) 48);
            
            // A null list is treated as length 0, giving an upper bound of -1, so an empty
            // SEQUENCE is written.
            for(int i = 0; i <= (FBodyPartList == null ? 0 : FBodyPartList.length) - 1; i++)
            {
                // The index returned by addField picks out the new field, which is used as a
                // simple tag to hold one INTEGER.
                STag = (TElASN1SimpleTag) CTag.getField(CTag.addField(false));
                
                SBASN1Tree.asn1WriteInteger(STag, FBodyPartList[i]);
            }
            
            // The finally block frees the temporary tag on both the normal and the exceptional
            // path.
            return CTag.saveToBuffer(Buffer, StartIndex, Size);
        }
        finally
        {
            // freeAndNil frees the tag tree and clears the holder slot, which is copied back to
            // the local.
            Object[] tagHolder = {CTag};
            SBUtils.freeAndNil(tagHolder);
            CTag = (TElASN1ConstrainedTag) tagHolder[0];
        }
    }
    
    /**
     * Any rejected input raises EElCertificateRequestError with one shared message. Example: a
     * SEQUENCE of INTEGER 3 and INTEGER 8 yields {3, 8}, and an empty SEQUENCE yields an empty
     * list.
     */
    public void loadFromBuffer(byte[] Buffer, int StartIndex, int Size) throws EElCertificateRequestError 
    {
        TElASN1ConstrainedTag CTag = TElASN1ConstrainedTag.createInstance();
        TElASN1ConstrainedTag SubCT;
        TElASN1SimpleTag STag;
                        
        try
        {
            // Exactly one top-level element is accepted; zero elements, or an extra element after
            // the first, cause rejection.
            if (!CTag.loadFromBuffer(Buffer, StartIndex, Size) || (CTag.getCount() != 1))
                throw new EElCertificateRequestError("Control attribute values is corrupted");
            
            SubCT = (TElASN1ConstrainedTag) CTag.getField(0);
            
            // SEQUENCE
            if (!SubCT.checkType((byte) 48, true))
                throw new  EElCertificateRequestError("Control attribute values is corrupted");
            
            // The list is resized to the child count first, replacing whatever it held before.
            int[][] holder = new int[1][];
            system.fpc_initialize_array_dynarr(holder, 0);
            holder[0] = FBodyPartList;
            SBUtils.setLength(holder, SubCT.getCount());
            FBodyPartList = holder[0];
                        
            // Each child must carry INTEGER tag 2. On the first mismatch the load stops, and the
            // list keeps its new length with only the earlier slots set.
            for(int i = 0; i <= SubCT.getCount() - 1; i++)
            {
                STag = (TElASN1SimpleTag) SubCT.getField(i);
                
                // INTEGER
                if (!STag.checkType((byte) 2, false))                
                    throw new EElCertificateRequestError("Control attribute values is corrupted");
                
                FBodyPartList[i] = SBASN1Tree.asn1ReadInteger(STag);
            }
        }
        finally
        {
            Object[] tagHolder = {CTag};
            SBUtils.freeAndNil(tagHolder);
            CTag = (TElASN1ConstrainedTag) tagHolder[0];
        }
    }
    
    
    /**
     * Binds a wrapper to cls and the method name, deep-copies it into tmp and calls it. The
     * returned object is cast to this class.
     */
    public static TElBatchResponsesAttribute create(Class<?> cls) 
    {
        VirtualClassMethodProc tmp = new VirtualClassMethodProc();
        
        new VirtualClassMethodProc(cls, "create__fpcvirtualclassmethod__", 
                new Class[] { Class.class }).fpcDeepCopy(tmp);
        
        return tmp.invoke();
    }
    
    /**
     * Never uses cls; it constructs and returns a new TElBatchResponsesAttribute.
     */
    public static TElBatchResponsesAttribute create__fpcvirtualclassmethod__(Class<?> cls) 
    {
        TElBatchResponsesAttribute result = new TElBatchResponsesAttribute();
        
        return result;
    }
    
    
// INITIALIZATION
    public static void fpc_init_typed_consts_helper() 
    {
    }
    
    static {
        // Runs the empty typed-constant helper when the class loads.
        fpc_init_typed_consts_helper();
    }
    
    
    /**
     * Procedure-variable wrapper whose invoke returns the called function's result as a
     * TElBatchResponsesAttribute.
     */
    private static final class VirtualClassMethodProc extends FpcBaseProcVarType
    {
        public VirtualClassMethodProc() 
        {
            super();
        }
        
        public VirtualClassMethodProc(Object instance, String functionName, Class[] args)
        {
            super(instance, functionName, args);
        }
        
        public VirtualClassMethodProc(TMethod method) 
        {
            super(method);
        }
        
        public final TElBatchResponsesAttribute invoke() 
        {
            // Calls the bound function with no arguments.
            TElBatchResponsesAttribute result = (TElBatchResponsesAttribute) invokeObjectFunc(new Object[] {});
            
            return result;
        }
    }
    
}
