/*
 * Holds an ordered list of policy mappings, each an issuer-domain and subject-domain policy OID
 * pair, and fills it from a DER-encoded extension value. setValue parses the buffer as one
 * SEQUENCE whose elements are each a SEQUENCE of two OBJECT IDENTIFIERs. For each element it grows
 * the list by one through setCount and stores both OID contents in the new entry. The list owns
 * its TElPolicyMapping objects: setCount, remove, clearList and Destroy free each entry as it
 * leaves the list.
 */
package ObnoRix.Base;

public class TElPolicyMappingsExtension extends TElCustomExtension
{
    protected ArrayList FList = new ArrayList();

    public final TElPolicyMapping getPolicy(int Index)
    {
        TElPolicyMapping result = (TElPolicyMapping)FList.getItem(Index);
        return result;
    }

    public final int getCount()
    {
        int result = FList.getCount();
        return result;
    }

    /**
     * Entries are freed through clearList before the list object itself is freed, since freeing
     * only the list would leave its mappings allocated.
     */
    public void Destroy()
    {
        clearList();
        Object[] ref = new Object[] {FList};
        SBUtils.freeAndNil(ref);
        FList = (ArrayList)ref[0];
        super.Destroy();
    }

    protected void clear()
    {
        clearList();
    }

    public byte[] getOID()
    {
        byte[] result = TByteArrayConst.assign(SBX509Ext.SB_CERT_OID_POLICY_MAPPINGS);
        return result;
    }

    /**
     * Left empty, so the OID reported by getOID stays fixed to the policy mappings OID whatever is
     * passed in.
     */
    public void setOID(byte[] Value)
    {

    }

    /**
     * The base class receives the raw bytes first, then they are parsed here, and new mappings are
     * appended after any entries already in the list.
     */
    public void setValue(byte[] Value)
    {
        super.setValue(Value);
        TElASN1ConstrainedTag Tag = TElASN1ConstrainedTag.createInstance();
        try
        {
            if ((!Tag.loadFromBuffer(Value)))
            {
                raiseInvalidExtensionError();
                return;
            }
            // 0x30 is the DER SEQUENCE tag; the whole value must be exactly one outer SEQUENCE.
            if (Tag.getCount() != 1 || (!(Tag.getField(0).checkType((byte)0x30, true))))
            {
                raiseInvalidExtensionError();
                return;
            }
            // For an empty outer SEQUENCE last is -1, the loop below is skipped and nothing is
            // added.
            int last = (((TElASN1ConstrainedTag)Tag.getField(0)).getCount() - 1);
            {
                int index = 0;
                if (last >= index)
                {
                    // Pre-decrementing lets the increment at the top of the do-while start at 0;
                    // with three elements last is 2, indices 0, 1, 2 are visited and the loop ends
                    // once index equals 2.
                    index--;
                    do
                    {
                        index++;
                        if (!(((TElASN1ConstrainedTag)Tag.getField(0)).getField(index).checkType((byte)0x30, true)))
                        {
                            raiseInvalidExtensionError();
                            continue;
                        }
                        TElASN1ConstrainedTag SeqTag;
						SeqTag = (TElASN1ConstrainedTag) ((TElASN1ConstrainedTag)((TElASN1ConstrainedTag)Tag.getField(0)).getField(index));
                        // 0x06 is the DER OBJECT IDENTIFIER tag; each mapping must hold exactly
                        // two of them, issuer first and subject second.
                        if (SeqTag.getCount() != 2 || (!(SeqTag.getField(0).checkType((byte)0x06, false))) || (!(SeqTag.getField(1).checkType((byte)0x06, false))))
                        {
                            raiseInvalidExtensionError();
                            continue;
                        }
                        {
                            // The new entry sits at index OldCount, the old count, because
                            // setCount appends one fresh mapping at the end.
                            int OldCount = getCount();
                            setCount(OldCount + 1);
                            getPolicy(OldCount).setIssuerDomainPolicy(((TElASN1SimpleTag)SeqTag.getField(0)).getContent());
                            getPolicy(OldCount).setSubjectDomainPolicy(((TElASN1SimpleTag)SeqTag.getField(1)).getContent());
                        }
                    }
                    while (last > index);
                }
            }
        } finally {
            Object[] ref = new Object[] {Tag};
            SBUtils.freeAndNil(ref);
            Tag = (TElASN1ConstrainedTag)ref[0];
        }
    }

    /**
     * Grows with fresh empty mappings or shrinks from the end, freeing each removed one; going
     * from 5 to 3 frees the items at index 4, then 3.
     */
    public final void setCount(int Value)
    {
        if (FList.getCount() <= Value)
        {
            while (FList.getCount() < Value)
            {
                FList.add_2(new TElPolicyMapping());
            }
        }
        else
        {
            while (FList.getCount() > Value)
            {
                TElPolicyMapping P = (TElPolicyMapping)FList.getItem(FList.getCount() - 1);
                FList.removeAt(FList.getCount() - 1);
                Object[] ref = new Object[] {P};
                SBUtils.freeAndNil(ref);
                P = (TElPolicyMapping)ref[0];
            }
        }
    }

    /**
     * The mapping is freed before its slot is removed from the list.
     */
    public final void remove(int Index)
    {
        TElPolicyMapping P = (TElPolicyMapping)FList.getItem(Index);
        Object[] ref = new Object[] {P};
        SBUtils.freeAndNil(ref);
        P = (TElPolicyMapping)ref[0];
        FList.removeAt(Index);
    }

    /**
     * Entries are freed and removed from the end until the count reaches 0.
     */
    protected final void clearList()
    {
        while (FList.getCount() > 0)
        {
            TElPolicyMapping P = (TElPolicyMapping)FList.getItem(FList.getCount() - 1);
            Object[] ref = new Object[] {P};
            SBUtils.freeAndNil(ref);
            P = (TElPolicyMapping)ref[0];
            FList.removeAt(FList.getCount() - 1);
        }
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

}
