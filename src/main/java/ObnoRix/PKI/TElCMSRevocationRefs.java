/*
 * Keeps a list of revocation-reference records as a CMS property value and converts between that
 * list and its encoded bytes. setValue parses the bytes into TElCMSRevocationRef objects, and
 * getValue serializes them back, reusing the cached FValue unless FRecalculateValue is set. add,
 * remove and clear set FRecalculateValue, and each rebuild passes the write mode and the
 * empty-record flag to every record's saveToTag. Records are owned here and freed by remove, clear
 * and Destroy.
 */
package ObnoRix.PKI;

import ObnoRix.Base.ArrayList;
import ObnoRix.Base.EElUnicodeError;
import ObnoRix.Base.SBConstants;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TByteArrayConst;
import ObnoRix.Base.TElASN1ConstrainedTag;

import org.freepascal.rtl.system;

public class TElCMSRevocationRefs extends TElCMSProperty 
{
    protected ArrayList FList = new ArrayList();
    /**
     * Passed to each record's saveToTag. Setting it does not set FRecalculateValue, so it shapes
     * the output only at the next rebuild.
     */
    protected TSBCMSRevocationRefsWriteMode FWriteMode = TSBCMSRevocationRefsWriteMode.rrwmWriteAll;
    /**
     * When true, each record writes its [0] and [1] wrappers even when they are empty; like the
     * write mode, it takes effect only on a rebuild.
     */
    protected boolean FAddASN1ExplicitTagsForEmptyRecords = false;

	public TElCMSRevocationRefs()
	{
		super();
	}
	public void Destroy() 
    {
	  {
	    // clear frees each record before the list itself goes to freeAndNil.
	    clear(); Object __TempObj1[] = { FList }; SBUtils.freeAndNil(__TempObj1); FList = (ArrayList)__TempObj1[0]; }
		super.Destroy();
	}
    
  
    /**
     * Structural changes set FRecalculateValue; edits made to a record obtained through
     * getRevocationRef do not.
     */
    public final int add()
    {
        int result = FList.add_2(new TElCMSRevocationRef());
        FRecalculateValue = true;
        return result;
    }

  
    /**
     * Later records shift down by one after removal.
     */
    public final void remove(int Index)
    {
        ((TElCMSRevocationRef)(FList.getItem(Index))).Free();
        FList.removeAt(Index);
        FRecalculateValue = true;
    }


    public final void clear()
    {
        int I;
        int J;

        I = FList.getCount() - 1;
        J = 0;
        
        if (I >= J)
        {
            J =- 1;
            while (true)
            {
                J++;
                ((TElCMSRevocationRef)(FList.getItem(J))).Free();

                if (!(I > J))
                    break;
            }
        }

        FList.clear();
        FRecalculateValue = true;
    }
    
        
    public final TElCMSRevocationRef getRevocationRef(int Index)
    {
        TElCMSRevocationRef result;

        result = ((TElCMSRevocationRef)(FList.getItem(Index))); 
        return result;
    }
    
    
    public final int getRefCount()
    {
        return FList.getCount();
    }
    
    
    protected byte[] getObjectID()
    {
        byte[] result = new byte[0];

        result = TByteArrayConst.assign(SBConstants.SB_OID_REVOCATION_REFS);

        return result;
    }


    /**
     * Returns a copy of the cached encoding when FRecalculateValue is false. Otherwise it builds a
     * SEQUENCE with one child per record, serializes it with the two-call size pattern and stores
     * the result in FValue. This method does not reset FRecalculateValue.
     */
    protected byte[] getValue()
    {
        byte[] result = new byte[0];
        TElASN1ConstrainedTag Tag;
        TElASN1ConstrainedTag Seq;
        int I;
        int J;

        if (!FRecalculateValue)
            result = SBUtils.cloneArray(FValue);
        else
        {
            Tag = TElASN1ConstrainedTag.createInstance();
            try
            {
                Tag.setTagId((byte)(byte)48);
                    I = getRefCount() - 1;
                    J = 0;
                
                    if (I >= J)
                    {
                        J =- 1;
                        while (true)
                        {
                            J++;
                            // Each record fills a fresh constructed child, so the output keeps the
                            // list order.
                            Seq = ((TElASN1ConstrainedTag)(Tag.getField(Tag.addField((boolean)true)))); getRevocationRef(J).saveToTag(Seq, FAddASN1ExplicitTagsForEmptyRecords, FWriteMode);

                            if (!(I > J))
                                break;
                        } 
                    }   

                    // the first call reports the required size, the second one writes the data
                    {   
                        I = 0; int[] __TempBuf1 = { I }; byte[][] __TempObj2 = new byte[1][]; system.fpc_initialize_array_dynarr((Object) __TempObj2,0); __TempObj2[0] = result; Tag.saveToBuffer(__TempObj2, __TempBuf1); result = __TempObj2[0]; I = __TempBuf1[0]; }

                {   
                    byte[][] __TempObj3 = new byte[1][]; system.fpc_initialize_array_dynarr((Object) __TempObj3,0); __TempObj3[0] = result; SBUtils.setLength(__TempObj3, I); result = __TempObj3[0]; }

                {   
                    int[] __TempBuf4 = { I }; byte[][] __TempObj5 = new byte[1][]; system.fpc_initialize_array_dynarr((Object) __TempObj5,0); __TempObj5[0] = result; Tag.saveToBuffer(__TempObj5, __TempBuf4); result = __TempObj5[0]; I = __TempBuf4[0]; }

                {   
                    // Sets result to the length the second call reports, so the returned array
                    // holds exactly the encoded bytes.
                    byte[][] __TempObj6 = new byte[1][]; system.fpc_initialize_array_dynarr((Object) __TempObj6,0); __TempObj6[0] = result; SBUtils.setLength(__TempObj6, I); result = __TempObj6[0]; }
            }
            finally
            {
                // The tag tree is freed even if saving throws, and in that case FValue is not
                // updated.
                Object __TempObj7[] = { Tag }; SBUtils.freeAndNil(__TempObj7); Tag = (TElASN1ConstrainedTag)__TempObj7[0]; 
            }

            FValue = SBUtils.cloneArray(result);
        }

        return result;
    }
    
    
    /**
     * Replaces all records with those parsed from Value. The buffer must hold exactly one
     * SEQUENCE; each constructed child becomes a record, and other children are skipped. If a
     * record fails to parse, the records added before it stay in the list, and FRecalculateValue
     * is set to false only after a complete parse.
     */
    protected void setValue(byte[] Value) throws EElUnicodeError, EElCMSError
    {
        TElASN1ConstrainedTag Tag;
        TElASN1ConstrainedTag Seq;
        int I;
        int J;
        int K;

        clear();
        super.setValue(Value);
        Tag = TElASN1ConstrainedTag.createInstance();
        try
        {
           if (!Tag.loadFromBuffer(Value))
              throw new EElCMSError("Invalid revocation references");

           if ((Tag.getCount() != 1) || !Tag.getField(0).checkType((byte)(byte)48, (boolean)true))
              throw new EElCMSError("Invalid revocation references");

           Seq = ((TElASN1ConstrainedTag)(Tag.getField(0)));
           I = Seq.getCount() - 1;
           J = 0;
           
           if (I >= J)
           {
              J =- 1;
              while (true)
              {
                 J++;
                 // Only constructed children are cast to TElASN1ConstrainedTag, since loadFromTag
                 // needs one; primitive children are ignored.
                 if (Seq.getField(J).getIsConstrained())
                 {
                    K = add();
                    getRevocationRef(K).loadFromTag(((TElASN1ConstrainedTag)(Seq.getField(J))));
                 }

                 if (!(I > J))
                    break;
              }
           }
        }
       
        finally
        {
           Object __TempObj1[] = { Tag }; SBUtils.freeAndNil(__TempObj1); Tag = (TElASN1ConstrainedTag)__TempObj1[0]; 
        }

        FRecalculateValue = false;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    public boolean getAddASN1ExplicitTagsForEmptyRecords() {
        return FAddASN1ExplicitTagsForEmptyRecords;
    }

    public TSBCMSRevocationRefsWriteMode getWriteMode() {
        return FWriteMode;
    }

    public void setAddASN1ExplicitTagsForEmptyRecords(boolean AValue) {
        FAddASN1ExplicitTagsForEmptyRecords = AValue;
    }

    public void setWriteMode(TSBCMSRevocationRefsWriteMode AValue) {
        FWriteMode = AValue;
    }

    static 
{
    fpc_init_typed_consts_helper();
}

}
