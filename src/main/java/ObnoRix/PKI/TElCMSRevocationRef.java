/*
 * Holds one revocation-reference record and converts it to and from an ASN.1 tree. The record is
 * two owned lists of CRL and OCSP identifier objects, plus an optional pair of raw byte arrays for
 * another revocation type. loadFromTag reads an outer SEQUENCE whose optional context-tagged
 * children [0], [1] and [2] must appear in that order, and saveToTag writes the same layout, with
 * the write mode deciding which parts appear. List objects are created through addCRLID and
 * addOCSPID and freed by the remove and clear methods and by Destroy, so callers must not free
 * items they get from getCRLID or getOCSPID.
 */
package ObnoRix.PKI;

import ObnoRix.Base.ArrayList;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElASN1ConstrainedTag;
import ObnoRix.Base.TElASN1SimpleTag;
import ObnoRix.Base.TElCertificateRevocationList;
import ObnoRix.Base.TElMemoryCRLStorage;
import ObnoRix.Base.TElOCSPResponse;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElCMSRevocationRef extends TObject 
{
    /**
     * Encoding of the second child of the [2] block. loadFromTag stores it with its own ASN.1
     * header, and saveToTag writes it back with header output turned off, so the bytes round-trip
     * unchanged.
     */
    protected byte[] FOtherRevRefs;
    /**
     * Content bytes of the OBJECT IDENTIFIER (tag 6) in the [2] block, stored without tag and
     * length; saveToTag writes the [2] block only when this is non-empty and the write mode has
     * ordinal 0.
     */
    protected byte[] FOtherRevType;
    /**
     * Owned TElCMSOCSPResponsesID objects; each entry is freed by removeOCSPID, clearOCSPIDs or
     * Destroy.
     */
    protected ArrayList FOCSPIDs = new ArrayList();
    /**
     * Owned TElCMSCRLValidatedID objects; each entry is freed by removeCRLID, clearCRLIDs or
     * Destroy.
     */
    protected ArrayList FCRLIDs = new ArrayList();

	public TElCMSRevocationRef()
	{
		super();
	}
    @Override
	public void Destroy() 
    {
	  {
	     // clearOCSPIDs runs first so that each owned item is freed while the list still holds it;
	     // freeAndNil then receives the list in a one-slot array, and whatever it leaves there is
	     // written back to the field.
	     clearOCSPIDs(); Object __TempObj1[] = { FOCSPIDs }; SBUtils.freeAndNil(__TempObj1); FOCSPIDs = (ArrayList)__TempObj1[0]; }
	  {
	     clearCRLIDs(); Object __TempObj2[] = { FCRLIDs }; SBUtils.freeAndNil(__TempObj2); FCRLIDs = (ArrayList)__TempObj2[0]; }
	  {
	     // Both byte arrays go to releaseArrays in one-slot wrappers, and the slot contents are
	     // copied back to the fields afterwards.
	     byte[][] __TempObj3 = new byte[1][]; system.fpc_initialize_array_dynarr((Object) __TempObj3,0); __TempObj3[0] = FOtherRevType; byte[][] __TempObj4 = new byte[1][]; system.fpc_initialize_array_dynarr((Object) __TempObj4,0); __TempObj4[0] = FOtherRevRefs; SBUtils.releaseArrays(__TempObj3, __TempObj4); FOtherRevType = __TempObj3[0]; FOtherRevRefs = __TempObj4[0]; }
		super.Destroy();
	}
    
    /**
     * Existing list entries are not cleared first, so parsed IDs are appended to them. An entry
     * that fails to load is removed and its exception swallowed, so a partly bad list still yields
     * its good entries. Only a wrong outer tag or more than three children raises EElCMSError.
     */
    protected final void loadFromTag(TElASN1ConstrainedTag Tag) throws EElCMSError
    {
        TElASN1ConstrainedTag CTag;
        TElASN1ConstrainedTag CTag1;
        TElASN1ConstrainedTag CTag2;
        int CurrIndex;
        int I;
        int J;
        int K;

        // The outer tag must be SEQUENCE (48) and hold at most three children, one per optional
        // [0], [1] and [2] block.
        if (((Tag.getTagId() & (byte)255) != (byte)48) || (Tag.getCount() > 3))
            throw new EElCMSError("Invalid revocation references");

        CurrIndex = 0;

        // CurrIndex advances only when the expected block is found, so each block is optional but
        // must come in order. A [1] at index 0 is still read as [1], while a [0] placed after [1]
        // is never looked at.
        if (Tag.getCount() > CurrIndex)
        {
            if (Tag.getField(CurrIndex).checkType((byte)(byte)160, (boolean)true))
            {
                CTag = ((TElASN1ConstrainedTag)(Tag.getField(CurrIndex)));

                // [0] must wrap exactly one SEQUENCE, which in turn wraps exactly one SEQUENCE
                // holding the CRL entries. Any other shape skips the CRL list without an error but
                // still advances CurrIndex.
                if ((CTag.getCount() == 1) && CTag.getField(0).checkType((byte)(byte)48, (boolean)true))
                {
                    CTag1 = ((TElASN1ConstrainedTag)(CTag.getField(0)));

                    if ((CTag1.getCount() == 1) && CTag1.getField(0).checkType((byte)(byte)48, (boolean)true))
                    {
                        CTag2 = ((TElASN1ConstrainedTag)(CTag1.getField(0)));
                        I = CTag2.getCount() - 1;
                        J = 0;
                        
                        if (I >= J)
                        {
                            J =- 1;
                            while (true)
                            {
                                J++;
                                // Children that are not SEQUENCEs are skipped silently.
                                if (CTag2.getField(J).checkType((byte)(byte)48, (boolean)true))
                                {
                                    K = addCRLID();
                                    try
                                    {
                                        // On failure the entry at K is removed at once; K is still
                                        // the last slot, because nothing else is added in between.
                                        getCRLID(K).loadFromTag(((TElASN1ConstrainedTag)(CTag2.getField(J))));
                                    }
                                    catch (Throwable __Exception)
                                    {
                                        removeCRLID(K);   
                                    }
                                }

                                if (!(I > J))
                                    break;
                            }
                        }
                    }
                }

                CurrIndex++;
            }

            if (Tag.getCount() > CurrIndex)
            {
                if (Tag.getField(CurrIndex).checkType((byte)(byte)161, (boolean)true))
                {
                    CTag = ((TElASN1ConstrainedTag)(Tag.getField(CurrIndex)));

                    // Same nesting as the [0] block, here holding OCSP identifier entries.
                    if ((CTag.getCount() == 1) && CTag.getField(0).checkType((byte)(byte)48, (boolean)true))
                    {
                        CTag1 = ((TElASN1ConstrainedTag)(CTag.getField(0)));

                        if ((CTag1.getCount() == 1) && CTag1.getField(0).checkType((byte)(byte)48, (boolean)true))
                        {
                            CTag2 = ((TElASN1ConstrainedTag)(CTag1.getField(0)));
                            I = CTag2.getCount() - 1;
                            J = 0;
                            
                            if (I >= J)
                            {
                                J =- 1;
                                while (true)
                                {
                                    J++;
                                    if (CTag2.getField(J).checkType((byte)(byte)48, (boolean)true))
                                    {
                                        K = addOCSPID();
                                        try
                                        {
                                            // As with CRL entries, a load failure removes the new
                                            // last entry and parsing goes on with the next child.
                                            getOCSPID(K).loadFromTag(((TElASN1ConstrainedTag)(CTag2.getField(J))));
                                        }
                                        catch (Throwable __Exception)
                                        {
                                            removeOCSPID(K);   
                                        }
                                    }

                                    if (!(I > J))
                                        break;
                                }
                            }
                        }
                    }

                    CurrIndex++;
                }

                if (Tag.getCount() > CurrIndex)
                {
                    if (Tag.getField(CurrIndex).checkType((byte)(byte)162, (boolean)true))
                    {
                        CTag = ((TElASN1ConstrainedTag)(Tag.getField(CurrIndex)));

                        if ((CTag.getCount() == 1) && CTag.getField(0).checkType((byte)(byte)48, (boolean)true))
                        {
                            CTag1 = ((TElASN1ConstrainedTag)(CTag.getField(0)));

                            // The [2] SEQUENCE must hold exactly two children, the first an OBJECT
                            // IDENTIFIER (6). Otherwise both arrays keep whatever values they held
                            // before.
                            if ((CTag1.getCount() == 2) && CTag1.getField(0).checkType((byte)(byte)6, (boolean)false))
                            {
                                FOtherRevType = ((TElASN1SimpleTag)(CTag1.getField(0))).getContent();
                                K = 0;

                                // the first call reports the required size, the second one writes the data
                                {
                                    byte[][] __TempObj5 = new byte[1][]; system.fpc_initialize_array_dynarr((Object) __TempObj5,0); __TempObj5[0] = FOtherRevRefs; int[] __TempBuf5 = { K }; CTag1.getField(1).saveToBuffer(__TempObj5, __TempBuf5); FOtherRevRefs = __TempObj5[0]; K = __TempBuf5[0]; }

                                {
                                    // The array is sized to the reported length before the second
                                    // call, so the write has room.
                                    byte[][] __TempObj6 = new byte[1][]; system.fpc_initialize_array_dynarr((Object) __TempObj6,0); __TempObj6[0] = FOtherRevRefs; SBUtils.setLength(__TempObj6, K); FOtherRevRefs = __TempObj6[0]; }

                                {
                                    byte[][] __TempObj7 = new byte[1][]; system.fpc_initialize_array_dynarr((Object) __TempObj7,0); __TempObj7[0] = FOtherRevRefs; int[] __TempBuf7 = { K }; CTag1.getField(1).saveToBuffer(__TempObj7, __TempBuf7); FOtherRevRefs = __TempObj7[0]; K = __TempBuf7[0]; }

                                {
                                    // Sets the final length to the count the second call reports,
                                    // so the array holds the second child's encoded bytes, header
                                    // included.
                                    byte[][] __TempObj8 = new byte[1][]; system.fpc_initialize_array_dynarr((Object) __TempObj8,0); __TempObj8[0] = FOtherRevRefs; SBUtils.setLength(__TempObj8, K); FOtherRevRefs = __TempObj8[0]; }
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Appends [0] CRL, [1] OCSP and [2] other-revocation blocks in that order, matching what
     * loadFromTag accepts. Children are only appended, never removed, so Tag should arrive empty.
     */
    protected final void saveToTag(TElASN1ConstrainedTag Tag, boolean AddASN1ExplicitTagsForEmptyRecords, final TSBCMSRevocationRefsWriteMode WriteMode)
    {      
        boolean WriteCRL;
        boolean WriteOCSP;
        int I;
        int J;

        Tag.setTagId((byte)(byte)48);

        // WriteCRL becomes false only when the mode ordinal is neither 0 nor 1 and OCSP entries
        // exist. For example, ordinal 2 with 1 CRL and 2 OCSP entries gives WriteCRL false, but
        // ordinal 2 with 1 CRL and no OCSP entries gives WriteCRL true.
        if (!((WriteMode.fpcOrdinal() == 0) || (WriteMode.fpcOrdinal() == 1)) && (getOCSPIDCount() != 0))   
            WriteCRL = false;
        else
            WriteCRL = true;

        // The mirror rule for OCSP: it is dropped only for ordinals other than 0 and 2 when CRL
        // entries exist. So ordinal 1 with 2 CRLs and 1 OCSP entry writes the CRLs only.
        if (!((WriteMode.fpcOrdinal() == 0) || (WriteMode.fpcOrdinal() == 2)) && (getCRLIDCount() != 0))
            WriteOCSP = false;
        else
            WriteOCSP = true;

        // With AddASN1ExplicitTagsForEmptyRecords set, the [0] > SEQUENCE > SEQUENCE wrapper is
        // written even when the list is empty or WriteCRL is false. The empty inner SEQUENCE is
        // read back by loadFromTag as zero CRL entries.
        if ((WriteCRL && (getCRLIDCount() > 0)) || AddASN1ExplicitTagsForEmptyRecords)
        {
              TElASN1ConstrainedTag Seq;
              TElASN1ConstrainedTag Sub;
              TElASN1ConstrainedTag Sub1;
              {
                  Seq = ((TElASN1ConstrainedTag)(Tag.getField(Tag.addField((boolean)true)))); Seq.setTagId((byte)(byte)160); }  
              {
                  Sub = ((TElASN1ConstrainedTag)(Seq.getField(Seq.addField((boolean)true)))); Sub.setTagId((byte)(byte)48); }
              {
                  Sub1 = ((TElASN1ConstrainedTag)(Sub.getField(Sub.addField((boolean)true)))); Sub1.setTagId((byte)(byte)48); }

              if (WriteCRL)
              {
                  I = getCRLIDCount() - 1;
                  J = 0;

                  if (I >= J)
                  {
                      J =- 1;
                      while (true)
                      {
                          J++;
                          // Each entry serializes into its own new constructed child of the inner
                          // SEQUENCE, in list order.
                          TElASN1ConstrainedTag CTag = ((TElASN1ConstrainedTag)(Sub1.getField(Sub1.addField((boolean)true))));
                          getCRLID(J).saveToTag(CTag);

                          if (!(I > J))
                              break;
                      }
                  }
              }
          }  

        // Same rule as the CRL block, applied to the [1] OCSP wrapper.
        if ((WriteOCSP && (getOCSPIDCount() > 0)) || AddASN1ExplicitTagsForEmptyRecords)
        {
            TElASN1ConstrainedTag Seq;
            TElASN1ConstrainedTag Sub;
            TElASN1ConstrainedTag Sub1;
            {
                Seq = ((TElASN1ConstrainedTag)(Tag.getField(Tag.addField((boolean)true)))); Seq.setTagId((byte)(byte)161); }
            {
                Sub = ((TElASN1ConstrainedTag)(Seq.getField(Seq.addField((boolean)true)))); Sub.setTagId((byte)(byte)48); }
            {
                Sub1 = ((TElASN1ConstrainedTag)(Sub.getField(Sub.addField((boolean)true)))); Sub1.setTagId((byte)(byte)48); }

            {
                if (WriteOCSP)
                {
                    I = getOCSPIDCount() - 1;
                    J = 0;

                    if (I >= J)
                    {
                        J =- 1;
                        while (true)
                        {
                            J++;
                            TElASN1ConstrainedTag CTag = ((TElASN1ConstrainedTag)(Sub1.getField(Sub1.addField((boolean)true))));
                            getOCSPID(J).saveToTag(CTag);

                            if (!(I > J))
                                break;
                        }
                    }
                }
            }  
        }

        // The [2] block is written only for mode ordinal 0 and only when an other-revocation type
        // is set. A null or empty FOtherRevType omits the block even if FOtherRevRefs holds bytes.
        if (WriteMode.fpcOrdinal() == 0)
        {
            if (((FOtherRevType != null)?FOtherRevType.length:0) > 0) 
            {
                TElASN1ConstrainedTag Seq;
                TElASN1ConstrainedTag Sub;
                {
                    Seq = ((TElASN1ConstrainedTag)(Tag.getField(Tag.addField((boolean)true)))); Seq.setTagId((byte)(byte)162);
                }
                {
                    Sub = ((TElASN1ConstrainedTag)(Seq.getField(Seq.addField((boolean)true)))); Sub.setTagId((byte)(byte)48);
                }
                {
                    TElASN1SimpleTag STag = ((TElASN1SimpleTag)(Sub.getField(Sub.addField((boolean)false))));
                    STag.setTagId((byte)6); STag.setContent(FOtherRevType);
                }
                {
                    TElASN1SimpleTag STag = ((TElASN1SimpleTag)(Sub.getField(Sub.addField((boolean)false))));
                    // These bytes are emitted as they are, with no header added, so FOtherRevRefs
                    // must already be a complete encoded element, as loadFromTag stores it.
                    STag.setWriteHeader(false); STag.setContent(FOtherRevRefs);
                }
            }
        }
    }
    
    
    /**
     * Appends a new empty CRL identifier and returns its index, which the caller then fills
     * through getCRLID.
     */
    public final int addCRLID()
    {
        return FCRLIDs.add_2(new TElCMSCRLValidatedID());
    }    

    public final int addOCSPID()
    {
        return FOCSPIDs.add_2(new TElCMSOCSPResponsesID());
    }    

     
    /**
     * The item is freed before it leaves the list. Later entries shift down by one, so indexes
     * above Index held by callers no longer point at the same objects.
     */
    public final void removeCRLID(int Index)
    {
        ((TElCMSCRLValidatedID)(FCRLIDs.getItem(Index))).Free();
        FCRLIDs.removeAt(Index);
    }
 
    public final void removeOCSPID(int Index)
    {
        ((TElCMSOCSPResponsesID)(FOCSPIDs.getItem(Index))).Free();
        FOCSPIDs.removeAt(Index);
    }


    /**
     * Frees every item in index order, then empties the list; the list object itself stays usable.
     */
    public final void clearCRLIDs()
    {
        int I;
        int J;

        I = FCRLIDs.getCount() - 1;
        J = 0;
        
        if (I >= J)
        {
            J =- 1;
            while (true)
            {
                J++;
                ((TElCMSCRLValidatedID)(FCRLIDs.getItem(J))).Free();

                if (!(I > J))
                    break;
            }
        }

        FCRLIDs.clear();
    }


    public final void clearOCSPIDs()
    {
        int I;
        int J;

        I = FOCSPIDs.getCount() - 1;
        J = 0;
        
        if (I >= J)
        {
            J =- 1;
            while (true)
            {
                J++;
                ((TElCMSOCSPResponsesID)(FOCSPIDs.getItem(J))).Free();

                if (!(I > J))
                    break;
            }
        }

        FOCSPIDs.clear();
    }
    
    
    /**
     * Returns the stored object itself, which this record still owns; Index must lie in
     * 0..getCRLIDCount()-1.
     */
    public final TElCMSCRLValidatedID getCRLID(int Index)
    {
        TElCMSCRLValidatedID result;

        result = ((TElCMSCRLValidatedID)(FCRLIDs.getItem(Index)));
        
        return result;
    }
  
    public final TElCMSOCSPResponsesID getOCSPID(int Index)
    {
        TElCMSOCSPResponsesID result;

        result = ((TElCMSOCSPResponsesID)(FOCSPIDs.getItem(Index)));
        
        return result;
    }      


  
  
    public final int getCRLIDCount()
    {
        return FCRLIDs.getCount();
    }
 
    public final int getOCSPIDCount()
    {
        return FOCSPIDs.getCount();
    }


    /**
     * Appends one CRL identifier per list item and one OCSP identifier per response, in list
     * order, without clearing existing entries. Items are cast, so the lists must hold only
     * TElCertificateRevocationList and TElOCSPResponse objects respectively.
     */
    public final void import_(ArrayList CRLList, ArrayList OCSPList)
    {
        int I;
        int J;
        int K;
        TElCertificateRevocationList Crl;
        TElOCSPResponse Ocsp;

        I = CRLList.getCount() - 1;
        J = 0;

        if (I >= J)
        {
            J =- 1;
            while (true)
            {
                J++;
                Crl = ((TElCertificateRevocationList)(CRLList.getItem(J)));
                K = addCRLID();
                getCRLID(K).import_(Crl, 28929);

                if (!(I > J))
                    break;
            }
        }

        I = OCSPList.getCount() - 1;
        J = 0;

        if (I >= J)
        {
            J =- 1;
            while (true)
            {
                J++;
                Ocsp = ((TElOCSPResponse)(OCSPList.getItem(J)));
                K = addOCSPID();
                getOCSPID(K).import_(Ocsp, 28929);

                if (!(I > J))
                    break;
            }
        }
    }
    

    /**
     * Works like import_, but reads CRLs by index from a memory CRL storage instead of a list.
     */
    public final void import2(TElMemoryCRLStorage CRLs, ArrayList OCSPList)
    {
        int I;
        int J;
        int K;
        TElCertificateRevocationList Crl;
        TElOCSPResponse Ocsp;

        I = CRLs.getCount() - 1;
        J = 0;
        
        if (I >= J)
        {
            J =- 1;
            while (true)
            {
                J++;
                Crl = CRLs.getCRL(J);
                K = addCRLID();
                getCRLID(K).import_(Crl, 28929);

                if (!(I > J))
                    break;
            }
        }

        I = OCSPList.getCount() - 1;
        J = 0;
        
        if (I >= J)
        {
            J =- 1;
            while (true)
            {
                J++;
                Ocsp = ((TElOCSPResponse)(OCSPList.getItem(J)));
                K = addOCSPID();
                getOCSPID(K).import_(Ocsp, 28929);

                if (!(I > J))
                    break;
            }
        }
    }
    
    
    /**
     * Pass the OID content bytes without tag and length, to match what loadFromTag stores and what
     * saveToTag wraps in tag 6.
     */
    public final void setOtherRevType(byte[] V)
    {
        FOtherRevType = SBUtils.cloneArray(V); 
    }
    
    /**
     * Pass a complete encoded ASN.1 element, header included, because saveToTag writes these bytes
     * without adding a header.
     */
    public final void setOtherRevRefs(byte[] V)
    {
        FOtherRevRefs = SBUtils.cloneArray(V); 
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    /**
     * Returns the field itself, so changes made through the returned array reach the stored value.
     */
    public byte[] getOtherRevRefs() {
        return FOtherRevRefs;
    }

    public byte[] getOtherRevType() {
        return FOtherRevType;
    }

    static 
{
    fpc_init_typed_consts_helper();
}

}
