/*
 * Decodes and holds a certificate policies extension. setValue turns a DER buffer into a list of
 * TElSinglePolicyInformation entries, each with a policy OID and any CPS URI or user notice
 * qualifiers, and calls readUserNotice to fill a notice's organization, numbers and explicit text.
 * The extension owns the entries in FList: clearList, remove, setCount and Destroy free each entry
 * before dropping it, so callers must not free entries they get from getPolicyInformation. getOID
 * returns the fixed certificate-policies OID constant.
 */
package ObnoRix.Base;

import org.freepascal.rtl.system;

public class TElCertificatePoliciesExtension extends TElCustomExtension
{
    
    /**
     * Holds TElSinglePolicyInformation objects in decoding order; every access casts items back to
     * that type, so no other type may be added.
     */
    protected ArrayList FList = new ArrayList();
    
    static
    {
        fpc_init_typed_consts_helper();
    }
    
    public final TElSinglePolicyInformation getPolicyInformation(int Index)
    {
        TElSinglePolicyInformation result;
        result = ((TElSinglePolicyInformation)(FList.getItem(Index))) ;
        return result;
    }
    
    public final int getCount()
    {
        int result;
        result = FList.getCount() ;
        return result;
    }
    
    protected void clear()
    {
        clearList();
    }
    
    public byte[] getOID()
    {
        byte[] result;
        result = TByteArrayConst.assign(SBX509Ext.SB_CERT_OID_CERTIFICATE_POLICIES) ;
        return result;
    }
    
    public void setOID(byte[] Value)
    {
    }
    
    /**
     * Decodes a UserNotice whose two parts are both optional: a leading notice-reference SEQUENCE
     * (tag 48), then explicit text. CurrIndex moves past the first field only when it is a
     * SEQUENCE, so a notice that holds only explicit text is read from index 0.
     */
    public static void readUserNotice(final CertificatePoliciesExtensionSetValueNestedVars nestedVars, TElASN1ConstrainedTag Tag, TElUserNotice Notice)
    {
        TElASN1ConstrainedTag SeqTag = null;
        int CurrIndex = 0;
        if (Tag.getCount() > CurrIndex && Tag.getField(CurrIndex).checkType((byte)(48), true))
        {
            SeqTag = ((TElASN1ConstrainedTag)(Tag.getField(CurrIndex)));
            CurrIndex++;
            // The reference must hold exactly two fields, organization and a SEQUENCE of numbers;
            // with any other count, organization and numbers stay untouched.
            if (SeqTag.getCount() == 2)
            {
                // organization may be a UTF8String, IA5String or VisibleString
                switch (SeqTag.getField(((byte)(0))).getTagId() & 0xff)
                {
                    case 12 : case 22 : case 26 : 
                        // An organization stored as a constructed tag, or a second field that is
                        // not a SEQUENCE, is skipped without error.
                        if ((!SeqTag.getField(((byte)(0))).getIsConstrained()) && SeqTag.getField(((byte)(1))).checkType((byte)(48), true))
                        {
                            Notice.FOrganization = SBASN1Tree.asn1ReadString(((TElASN1SimpleTag)(SeqTag.getField(((byte)(0))))).getContent(), SeqTag.getField(((byte)(0))).getTagId() & 0xff);
                            int numIndex;
                            int OldCount;
                            int[][] numbersWrap = new int[1][];
                            system.fpc_initialize_array_dynarr(numbersWrap, 0);
                            int asn1ReadInteger;
                            // Walks every child of the numbers SEQUENCE; children that are not
                            // INTEGER (tag 2) are skipped, so the array gets only the integers, in
                            // their order.
                            for (int numLast = ((int)(((TElASN1ConstrainedTag)(SeqTag.getField(((byte)(1))))).getCount() - 1)), numIndex_It = ((int)(0)); numIndex_It <= numLast; numIndex_It++)
                            {
                                numIndex = numIndex_It;
                                if (((TElASN1ConstrainedTag)(SeqTag.getField(((byte)(1))))).getField(numIndex).checkType((byte)(2), false))
                                {
                                    // Grows FNoticeNumbers by one slot per integer through the
                                    // wrapper array that SBUtils.setLength takes; with numbers 1
                                    // and 3 the array goes from null to [1] to [1, 3].
                                    if (Notice.FNoticeNumbers != null)
                                        OldCount = ((int)(Notice.FNoticeNumbers.length));
                                    else
                                        OldCount = 0;
                                    numbersWrap[0] = Notice.FNoticeNumbers;
                                    SBUtils.setLength(numbersWrap, OldCount + 1);
                                    Notice.FNoticeNumbers = numbersWrap[0];
                                    asn1ReadInteger = SBASN1Tree.asn1ReadInteger(((TElASN1SimpleTag)(((TElASN1ConstrainedTag)(SeqTag.getField(((byte)(1))))).getField(numIndex))));
                                    Notice.FNoticeNumbers[OldCount] = ((int)(asn1ReadInteger));
                                }
                            }
                        }
                        break;
                }
            }
        }
        // Explicit text is any following primitive tag; its tag id tells asn1ReadString how to
        // decode it, and a constructed tag here is ignored.
        if (Tag.getCount() > CurrIndex && (!Tag.getField(CurrIndex).getIsConstrained()))
            Notice.FExplicitText = SBASN1Tree.asn1ReadString(((TElASN1SimpleTag)(Tag.getField(CurrIndex))).getContent(), Tag.getField(CurrIndex).getTagId() & 0xff);
    }
    
    /**
     * Appends one entry per PolicyInformation in Value to FList and keeps existing entries. Value
     * must decode to a single SEQUENCE whose children are all SEQUENCEs; otherwise
     * raiseInvalidExtensionError is called. A PolicyInformation that does not start with an OID
     * (tag 6) adds no entry, and unknown or mistyped qualifiers are skipped silently.
     */
    public void setValue(byte[] Value)
    {
        final CertificatePoliciesExtensionSetValueNestedVars nestedVars = new CertificatePoliciesExtensionSetValueNestedVars();
        int CurrTagIndex;
        byte[] Qualifier1;
        int Index;
        // super.setValue runs before any decoding, so it sees Value even when decoding later
        // fails.
        super.setValue(Value) ;
        TElASN1ConstrainedTag Tag = TElASN1ConstrainedTag.createInstance() ;
        try
        {
            if (!Tag.loadFromBuffer(Value))
            {
                raiseInvalidExtensionError() ;
            }
            else
            {
                if (Tag.getCount() != 1 || !Tag.getField(((byte)(0))).checkType((byte)(48), true))
                {
                    raiseInvalidExtensionError() ;
                }
                else
                {
                    TElASN1ConstrainedTag SeqTag = null;
                    SeqTag = ((TElASN1ConstrainedTag)(Tag.getField(((byte)(0)))));
                    for (int seqLast = ((int)(SeqTag.getCount() - 1)), seqIndex_It = ((int)(0)); seqIndex_It <= seqLast; seqIndex_It++)
                    {
                        int seqIndex = seqIndex_It;
                        if (!SeqTag.getField(seqIndex).checkType((byte)(48), true))
                        {
                            raiseInvalidExtensionError() ;
                        }
                        else
                        {
                            TElASN1ConstrainedTag PITag = null;
                            PITag = ((TElASN1ConstrainedTag)(SeqTag.getField(seqIndex)));
                            byte[] Obj;
                            CurrTagIndex = 0;
                            if (PITag.getCount() > CurrTagIndex && PITag.getField(((byte)(CurrTagIndex))).checkType((byte)(6), false))
                            {
                                Obj = ((byte[])(((TElASN1SimpleTag)(PITag.getField(((byte)(CurrTagIndex))))).getContent()));
                                CurrTagIndex++;
                                // The entry is added before its qualifiers are parsed; Index keeps
                                // pointing at it while qualifiers are appended.
                                Index = FList.add_2(new TElSinglePolicyInformation()) ;
                                ((TElSinglePolicyInformation)(FList.getItem(Index))).setPolicyIdentifier(Obj);
                                if (PITag.getCount() > CurrTagIndex && PITag.getField(((byte)(CurrTagIndex))).checkType((byte)(48), true))
                                {
                                    TElASN1ConstrainedTag PQTag;
                                    // CurrTagIndex is reset to 0 for each qualifier below, so the
                                    // position of the qualifiers SEQUENCE is saved here and used
                                    // for every lookup inside the loop.
                                    int qualSeqIndex = CurrTagIndex;
                                    for (int piLast = ((int)(((TElASN1ConstrainedTag)(PITag.getField(((byte)(CurrTagIndex))))).getCount() - 1)), qualIndex_It = ((int)(0)); qualIndex_It <= piLast; qualIndex_It++)
                                    {
                                        int qualIndex = qualIndex_It;
                                        if (((TElASN1ConstrainedTag)(PITag.getField(((byte)(qualSeqIndex))))).getField(qualIndex).checkType((byte)(48), true))
                                        {
                                            PQTag = null;
                                            PQTag = ((TElASN1ConstrainedTag)((((TElASN1ConstrainedTag)(PITag.getField(((byte)(qualSeqIndex))))).getField(qualIndex)))) ;
                                            CurrTagIndex = 0;
                                            if (PQTag.getCount() > CurrTagIndex && PQTag.getField(((byte)(CurrTagIndex))).checkType((byte)(6), false))
                                            {
                                                Obj = ((byte[])(((TElASN1SimpleTag)(PQTag.getField(((byte)(CurrTagIndex))))).getContent()));
                                                CurrTagIndex++;
                                                // A qualifier with an OID but no value is dropped.
                                                if (PQTag.getCount() > CurrTagIndex)
                                                {
                                                    // A CPS qualifier is kept only when its value is an
                                                    // IA5String (tag 22); those raw bytes become
                                                    // FCPSURI.
                                                    if (SBUtils.compareContent(Obj, TByteArrayConst.assign_2(SBConstants.SB_OID_QT_CPS)) && PQTag.getField(((byte)(CurrTagIndex))).checkType((byte)(22), false))
                                                    {
                                                        TElSinglePolicyQualifier Qualifier = null;
                                                        {
                                                            Qualifier1 = ((byte[])(((TElASN1SimpleTag)(PQTag.getField(((byte)(CurrTagIndex))))).getContent()));
                                                            Qualifier = new TElSinglePolicyQualifier() ;
                                                            Qualifier.FCPSURI = SBUtils.stringOfBytes(Qualifier1);
                                                            ((TElSinglePolicyInformation)(FList.getItem(Index))).FPolicyQualifiers.add_2(Qualifier) ;
                                                        }
                                                    }
                                                    else
                                                        if (SBUtils.compareContent(Obj, TByteArrayConst.assign_2(SBConstants.SB_OID_QT_UNOTICE)) && PQTag.getField(((byte)(CurrTagIndex))).checkType((byte)(48), true))
                                                        {
                                                            TElSinglePolicyQualifier Qualifier = null;
                                                            Qualifier = new TElSinglePolicyQualifier() ;
                                                            // A UserNotice qualifier needs a SEQUENCE value;
                                                            // readUserNotice writes into Qualifier.FUserNotice
                                                            // before the qualifier is added to the entry.
                                                            readUserNotice(nestedVars, ((TElASN1ConstrainedTag)(PQTag.getField(((byte)(CurrTagIndex))))), Qualifier.FUserNotice);
                                                            ((TElSinglePolicyInformation)(FList.getItem(Index))).FPolicyQualifiers.add_2(Qualifier);
                                                        }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        finally
        {
            {
                // The parse tree is freed whether decoding finishes or an exception leaves the try
                // block.
                Object[] tempVar1 = new Object[]{Tag};
                SBUtils.freeAndNil(tempVar1);
            }
        }
    }
    
    /**
     * Resizes the list to Value entries. Growing appends empty TElSinglePolicyInformation objects;
     * shrinking frees and removes from the end, so going from 3 entries with setCount(1) frees
     * index 2, then index 1. setCount(0) empties the list.
     */
    public final void setCount(int Value)
    {
        if (FList.getCount() <= Value)
        {
            while (FList.getCount() < Value)
            {
                FList.add_2(new TElSinglePolicyInformation()) ;
            }
        }
        else
        {
            while (FList.getCount() > Value)
            {
                ((TElSinglePolicyInformation)(FList.getItem(FList.getCount() - 1))).Free();
                FList.removeAt(FList.getCount() - 1) ;
            }
        }
    }
    
    /**
     * Entries are freed through clearList before the list itself, and only then does the base
     * destructor run.
     */
    public void Destroy()
    {
        Object[] tempVar = new Object[]{FList};
        clearList() ;
        SBUtils.freeAndNil(tempVar);
        FList = ((ArrayList)(tempVar[0])) ;
        super.Destroy() ;
    }
    
    /**
     * Frees and removes entries last first, so no index shifts while the loop runs.
     */
    protected final void clearList()
    {
        while (FList.getCount() > 0)
        {
            ((TElSinglePolicyInformation)(FList.getItem(FList.getCount() - 1))).Free();
            FList.removeAt(FList.getCount() - 1) ;
        }
    }
    
    /**
     * Frees the entry at Index and removes it; later entries move down one index, so any index a
     * caller holds past it now points one entry further on.
     */
    public final void remove(int Index)
    {
        ((TElSinglePolicyInformation)(FList.getItem(Index))).Free();
        FList.removeAt(Index) ;
    }
    
    public TElCertificatePoliciesExtension()
    {
    }
    
    public static void fpc_init_typed_consts_helper()
    {
    }
    
}
