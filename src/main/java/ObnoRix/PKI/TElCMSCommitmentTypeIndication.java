/*
 * Represents the commitment-type indication property as six boolean flags for predefined
 * commitment OIDs plus a list of other OIDs. The single-value getValue and setValue always throw.
 * The property is instead read and written as a list of values through getValues and setValues,
 * each value being one DER SEQUENCE that holds one OBJECT IDENTIFIER. getValues emits one value
 * per set flag and per custom OID through formatCommitmentType. setValues clears the state and
 * maps each value back through unformatCommitmentType to a flag or, for an unknown OID, a copy in
 * the custom list.
 */
package ObnoRix.PKI;

import ObnoRix.Base.SBConstants;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TByteArrayConst;
import ObnoRix.Base.TElASN1ConstrainedTag;
import ObnoRix.Base.TElASN1SimpleTag;
import ObnoRix.Base.TElByteArrayList;

import org.freepascal.rtl.system;

public class TElCMSCommitmentTypeIndication extends TElCMSProperty 
{
    /**
     * One flag per predefined commitment type. Each set flag adds one value in getValues, and
     * setValues sets the flag when it reads that type's OID.
     */
    protected boolean FProofOfApproval = false;

    protected boolean FProofOfCreation = false;

    protected boolean FProofOfDelivery = false;

    protected boolean FProofOfOrigin = false;

    protected boolean FProofOfReceipt = false;

    protected boolean FProofOfSender = false;

    /**
     * Raw OID contents, without tag or length, for commitment types other than the six predefined
     * ones. Owned and freed in Destroy, and getCustomIdentifiers returns this same instance.
     */
    protected TElByteArrayList FCustomIdentifiers = new TElByteArrayList();

    static
    {
        fpc_init_typed_consts_helper();
    }

    public void Destroy()
    {
        Object[] tempObjtemp_0 = new Object[1];
        tempObjtemp_0[0] = FCustomIdentifiers;
        SBUtils.freeAndNil(tempObjtemp_0);
        FCustomIdentifiers = (TElByteArrayList)tempObjtemp_0[0];
        super.Destroy();
    }

    /**
     * Resets all six flags and empties the custom list; setValues calls this first, so loading
     * replaces the old state instead of merging with it.
     */
    public final void clear()
    {
        FCustomIdentifiers.clear();
        FProofOfOrigin = false;
        FProofOfReceipt = false;
        FProofOfDelivery = false;
        FProofOfSender = false;
        FProofOfApproval = false;
        FProofOfCreation = false;
        FRecalculateValue = true;
    }

    protected byte[] getObjectID()
    {
        byte[] tempDynArrtemp_0 = TByteArrayConst.assign(SBConstants.SB_OID_COMMITMENT_TYPE);
        return tempDynArrtemp_0;
    }

    /**
     * Like every setter below, this only stores the flag and marks the value for recalculation;
     * nothing is encoded until getValues runs.
     */
    public final void setProofOfOrigin(boolean Value)
    {
        FProofOfOrigin = Value;
        FRecalculateValue = true;
    }

    public final void setProofOfReceipt(boolean Value)
    {
        FProofOfReceipt = Value;
        FRecalculateValue = true;
    }

    public final void setProofOfDelivery(boolean Value)
    {
        FProofOfDelivery = Value;
        FRecalculateValue = true;
    }

    public final void setProofOfSender(boolean Value)
    {
        FProofOfSender = Value;
        FRecalculateValue = true;
    }

    public final void setProofOfApproval(boolean Value)
    {
        FProofOfApproval = Value;
        FRecalculateValue = true;
    }

    public final void setProofOfCreation(boolean Value)
    {
        FProofOfCreation = Value;
        FRecalculateValue = true;
    }

    /**
     * Both single-value accessors throw unconditionally, so this property has to be handled
     * through getValues and setValues.
     */
    protected byte[] getValue()
        throws EElCMSError
    {
        throw new EElCMSError("This method is not implemented. Use GetValues instead.");
    }

    protected void setValue(byte[] Value)
        throws EElCMSError
    {
        throw new EElCMSError("This method is not implemented. Use SetValues instead.");
    }

    // Wraps the OID into a SEQUENCE { OBJECT IDENTIFIER } and returns its encoding
    public static final byte[] formatCommitmentType(byte[] OID)
    {
        byte[] result = new byte[0];
        int Size = (int)0;
        // OID becomes the content of an inner tag with tag number 6, so it must be the encoded OID
        // body without tag and length; the outer tag is a SEQUENCE (48).
        TElASN1ConstrainedTag Tag = TElASN1ConstrainedTag.createInstance();
        TElASN1SimpleTag STag = null;
        try 
        {
            Tag.setTagId((byte)(byte)48);
            STag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
            STag.setTagId((byte)(byte)6);
            STag.setContent(OID);
            // Two-pass save: a call with Size 0 reports the length and result is sized to it. The
            // second call writes the bytes, and setLength trims result to the written length.
            byte[][] tempDynArrayOfDynArrtemp_0 = new byte[1][];
            system.fpc_initialize_array_dynarr(tempDynArrayOfDynArrtemp_0, 0);
            tempDynArrayOfDynArrtemp_0[0] = result;
            int[] sizetemp_0 = new int[1];
            sizetemp_0[0] = Size;
            Tag.saveToBuffer(tempDynArrayOfDynArrtemp_0, sizetemp_0);
            result = tempDynArrayOfDynArrtemp_0[0];
            Size = (int)sizetemp_0[0];
            byte[][] tempDynArrayOfDynArrtemp_1 = new byte[1][];
            system.fpc_initialize_array_dynarr(tempDynArrayOfDynArrtemp_1, 0);
            tempDynArrayOfDynArrtemp_1[0] = result;
            SBUtils.setLength(tempDynArrayOfDynArrtemp_1, Size);
            result = tempDynArrayOfDynArrtemp_1[0];
            byte[][] tempDynArrayOfDynArrtemp_2 = new byte[1][];
            system.fpc_initialize_array_dynarr(tempDynArrayOfDynArrtemp_2, 0);
            tempDynArrayOfDynArrtemp_2[0] = result;
            int[] sizetemp_1 = new int[1];
            sizetemp_1[0] = Size;
            Tag.saveToBuffer(tempDynArrayOfDynArrtemp_2, sizetemp_1);
            result = tempDynArrayOfDynArrtemp_2[0];
            Size = (int)sizetemp_1[0];
            byte[][] tempDynArrayOfDynArrtemp_3 = new byte[1][];
            system.fpc_initialize_array_dynarr(tempDynArrayOfDynArrtemp_3, 0);
            tempDynArrayOfDynArrtemp_3[0] = result;
            SBUtils.setLength(tempDynArrayOfDynArrtemp_3, Size);
            result = tempDynArrayOfDynArrtemp_3[0];
        }
        finally 
        {
            Object[] tempObjtemp_0 = new Object[1];
            tempObjtemp_0[0] = Tag;
            SBUtils.freeAndNil(tempObjtemp_0);
            Tag = (TElASN1ConstrainedTag)tempObjtemp_0[0];
        }
        return result;
    }

    /**
     * Appends to Values without clearing it first. The order is fixed: origin, receipt, delivery,
     * sender, approval, creation, then custom OIDs in list order. With origin and creation set and
     * one custom OID, for example, three values are added in that order.
     */
    protected final void getValues(TElByteArrayList Values)
    {
        if (FProofOfOrigin)
            Values.add(formatCommitmentType(TByteArrayConst.assign(SBCMS.SB_OID_CTI_PROOF_OF_ORIGIN)));
        if (FProofOfReceipt)
            Values.add(formatCommitmentType(TByteArrayConst.assign(SBCMS.SB_OID_CTI_PROOF_OF_RECEIPT)));
        if (FProofOfDelivery)
            Values.add(formatCommitmentType(TByteArrayConst.assign(SBCMS.SB_OID_CTI_PROOF_OF_DELIVERY)));
        if (FProofOfSender)
            Values.add(formatCommitmentType(TByteArrayConst.assign(SBCMS.SB_OID_CTI_PROOF_OF_SENDER)));
        if (FProofOfApproval)
            Values.add(formatCommitmentType(TByteArrayConst.assign(SBCMS.SB_OID_CTI_PROOF_OF_APPROVAL)));
        if (FProofOfCreation)
            Values.add(formatCommitmentType(TByteArrayConst.assign(SBCMS.SB_OID_CTI_PROOF_OF_CREATION)));
        int tempLoopVartemp_14 = (int)FCustomIdentifiers.getCount() - 1;
        int I = 0;
        if (tempLoopVartemp_14 >= I)
        {
            I--;
            do 
            {
                I++;
                Values.add(formatCommitmentType(FCustomIdentifiers.getItem(I)));
            }
            while (!(tempLoopVartemp_14 <= I));
        }
    }

    // Extracts the OID from a SEQUENCE { OBJECT IDENTIFIER }; empty on malformed input
    public static final byte[] unformatCommitmentType(byte[] Value)
    {
        // This empty array is what every rejected input returns.
        byte[] result = SBUtils.emptyArray();
        TElASN1ConstrainedTag Tag = TElASN1ConstrainedTag.createInstance();
        TElASN1ConstrainedTag Seq = null;
        int St = (int)0;
        try 
        {
            if (!Tag.loadFromBuffer(Value))
            {
                St = (int)2;
                // Returning inside the try still runs the finally block, so Tag is also freed on
                // these early exits.
                return result;
            }
            if (Tag.getCount() != 1 || !Tag.getField(0).checkType((byte)(byte)48, true))
            {
                St = (int)2;
                return result;
            }
            Seq = (TElASN1ConstrainedTag)Tag.getField(0);
            // Only the first field of the SEQUENCE is read, and only when checkType(6, false)
            // accepts it. Later fields are ignored, and an empty SEQUENCE or a different first
            // field gives the empty result.
            if (Seq.getCount() > 0 && Seq.getField(0).checkType((byte)(byte)6, false))
                result = ((TElASN1SimpleTag)Seq.getField(0)).getContent();
        }
        finally 
        {
            Object[] tempObjtemp_0 = new Object[1];
            tempObjtemp_0[0] = Tag;
            SBUtils.freeAndNil(tempObjtemp_0);
            Tag = (TElASN1ConstrainedTag)tempObjtemp_0[0];
        }
        return result;
    }

    /**
     * Each value is decoded on its own, and values that decode to an empty OID are skipped without
     * error. A predefined OID only sets its flag, so repeats change nothing; any other OID is
     * copied into the custom list, so a repeated custom OID appears twice. A predefined OID placed
     * in the custom list comes back as its flag after getValues and then setValues.
     */
    protected final void setValues(TElByteArrayList Values)
    {
        int I = (int)0;
        byte[] Tp = new byte[0];
        this.clear();
        int tempLoopVartemp_15 = (int)Values.getCount() - 1;
        I = 0;
        if (tempLoopVartemp_15 >= I)
        {
            I--;
            do 
            {
                I++;
                Tp = (byte[])unformatCommitmentType(Values.getItem(I));
                // A null result counts as empty, so it is skipped like a malformed value.
                if ((Tp != null ? (int)Tp.length : (int)0) != 0)
                {
                    if (SBUtils.compareContent(Tp, TByteArrayConst.assign_2(SBCMS.SB_OID_CTI_PROOF_OF_ORIGIN)))
                        FProofOfOrigin = (boolean)true;
                    else if (SBUtils.compareContent(Tp, TByteArrayConst.assign_2(SBCMS.SB_OID_CTI_PROOF_OF_RECEIPT)))
                        FProofOfReceipt = (boolean)true;
                    else if (SBUtils.compareContent(Tp, TByteArrayConst.assign_2(SBCMS.SB_OID_CTI_PROOF_OF_DELIVERY)))
                        FProofOfDelivery = (boolean)true;
                    else if (SBUtils.compareContent(Tp, TByteArrayConst.assign_2(SBCMS.SB_OID_CTI_PROOF_OF_SENDER)))
                        FProofOfSender = (boolean)true;
                    else if (SBUtils.compareContent(Tp, TByteArrayConst.assign_2(SBCMS.SB_OID_CTI_PROOF_OF_APPROVAL)))
                        FProofOfApproval = (boolean)true;
                    else if (SBUtils.compareContent(Tp, TByteArrayConst.assign_2(SBCMS.SB_OID_CTI_PROOF_OF_CREATION)))
                        FProofOfCreation = (boolean)true;
                    else
                        FCustomIdentifiers.add(SBUtils.cloneArray((byte[])Tp));
                    // Tp is released only after the comparison; the custom list holds the clone
                    // made above, not Tp itself.
                    byte[][] tempDynArrayOfDynArrtemp_15 = new byte[1][];
                    system.fpc_initialize_array_dynarr(tempDynArrayOfDynArrtemp_15, 0);
                    tempDynArrayOfDynArrtemp_15[0] = Tp;
                    SBUtils.releaseArray(tempDynArrayOfDynArrtemp_15);
                    Tp = tempDynArrayOfDynArrtemp_15[0];
                }
            }
            while (!(tempLoopVartemp_15 <= I));
        }
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    public TElCMSCommitmentTypeIndication()
    {
        super();
    }

    /**
     * Returns the owned list itself; OIDs added to it are emitted by getValues after the flag
     * values.
     */
    public TElByteArrayList getCustomIdentifiers()
    {
        return FCustomIdentifiers;
    }

    public boolean getProofOfApproval()
    {
        return FProofOfApproval;
    }

    public boolean getProofOfCreation()
    {
        return FProofOfCreation;
    }

    public boolean getProofOfDelivery()
    {
        return FProofOfDelivery;
    }

    public boolean getProofOfOrigin()
    {
        return FProofOfOrigin;
    }

    public boolean getProofOfReceipt()
    {
        return FProofOfReceipt;
    }

    public boolean getProofOfSender()
    {
        return FProofOfSender;
    }
}
