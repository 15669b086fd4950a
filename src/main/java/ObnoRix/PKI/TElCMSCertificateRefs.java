/*
 * Keeps an ordered list of signer identifiers and converts it to and from the DER value of a CMS
 * property stored under SB_OID_CERTIFICATE_REFS. add, remove and clear set FRecalculateValue.
 * While that flag is set, getValue encodes the list as a SEQUENCE of each identifier's saved form
 * and caches a copy in FValue; while it is clear, getValue returns a copy of FValue. setValue
 * parses bytes into new identifiers of type sitOtherCertID and then clears the flag. The property
 * owns its items and frees them on remove, clear and Destroy.
 */
package ObnoRix.PKI;

import ObnoRix.Base.ArrayList;
import ObnoRix.Base.EElUnicodeError;
import ObnoRix.Base.SBConstants;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TByteArrayConst;
import ObnoRix.Base.TElASN1ConstrainedTag;
import ObnoRix.Base.TElASN1CustomTag;
import ObnoRix.Base.TElASN1SimpleTag;

import org.freepascal.rtl.system;

public class TElCMSCertificateRefs extends TElCMSProperty 
{
    /**
     * Holds TElCMSSignerIdentifier objects owned by this property, indexed from 0 to
     * getCertIDCount() - 1.
     */
    protected ArrayList FList = new ArrayList();

    static
    {
        fpc_init_typed_consts_helper();
    }

    public void Destroy()
    {
        // clear runs first so that every owned identifier is freed before the list object itself.
        clear();
        Object[] tempObjtemp_0 = new Object[1];
        tempObjtemp_0[0] = FList;
        SBUtils.freeAndNil(tempObjtemp_0);
        FList = (ArrayList)tempObjtemp_0[0];
        super.Destroy();
    }

    /**
     * Appends a new identifier and returns the index reported by add_2; the caller fills the item
     * through getCertID.
     */
    public final int add()
    {
        int result = (int)0;
        result = (int)FList.add_2(new TElCMSSignerIdentifier());
        FRecalculateValue = true;
        return result;
    }

    /**
     * The item is freed before it leaves the list, so a reference obtained earlier from getCertID
     * for this index must not be used afterwards.
     */
    public final void remove(int Index)
    {
        ((TElCMSSignerIdentifier)FList.getItem(Index)).Free();
        FList.removeAt(Index);
        FRecalculateValue = true;
    }

    public final void clear()
    {
        int tempLoopVartemp_0 = FList.getCount() - 1;
        int I = 0;
        if (tempLoopVartemp_0 >= I)
        {
            I--;
            do 
            {
                I++;
                ((TElCMSSignerIdentifier)FList.getItem(I)).Free();
            }
            while (!(tempLoopVartemp_0 <= I));
        }
        FList.clear();
        FRecalculateValue = true;
    }

    protected byte[] getObjectID()
    {
        byte[] tempDynArrtemp_0 = TByteArrayConst.assign(SBConstants.SB_OID_CERTIFICATE_REFS);
        return tempDynArrtemp_0;
    }

    /**
     * The cached branch returns a clone, so callers cannot change FValue through the result.
     */
    protected byte[] getValue()
        throws EElCMSError
    {
        byte[] result = new byte[0];
        int Size = (int)0;
        TElASN1ConstrainedTag Tag = null;
        TElASN1SimpleTag STag = null;
        if (!FRecalculateValue)
        {
            byte[] tempDynArrtemp_4 = SBUtils.cloneArray(FValue);
            result = tempDynArrtemp_4;
        }
        else
        {
            Tag = TElASN1ConstrainedTag.createInstance();
            try 
            {
                Tag.setTagId((byte)(byte)48);
                int tempLoopVartemp_1 = getCertIDCount() - 1;
                int I = 0;
                if (tempLoopVartemp_1 >= I)
                {
                    I--;
                    do 
                    {
                        I++;
                        // Each identifier's full saved encoding goes into a simple field with
                        // header writing turned off. Its bytes therefore sit as they are inside
                        // the outer SEQUENCE, not wrapped in another tag.
                        STag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
                        STag.setWriteHeader(false);
                        // This sets the type on the stored identifier itself, so after getValue
                        // every item reports sitOtherCertID.
                        getCertID(I).setSignerIdentifierType(TSBCMSSignerIdentifierType.sitOtherCertID);
                        byte[] tempDynArrtemp_1 = getCertID(I).save();
                        STag.setContent(tempDynArrtemp_1);
                    }
                    while (!(tempLoopVartemp_1 <= I));
                }
                // The first saveToBuffer call, with Size 0, reports the needed length, and result
                // is sized to it. The second call writes the bytes, and the last setLength trims
                // result to the length actually written.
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
            // The cache keeps its own copy. getValue never clears FRecalculateValue, so later
            // calls encode again until setValue clears the flag.
            byte[] tempDynArrtemp_5 = SBUtils.cloneArray(result);
            FValue = tempDynArrtemp_5;
        }
        return result;
    }

    /**
     * Replaces the whole list with entries parsed from Value, which must hold exactly one
     * constrained SEQUENCE, or EElCMSError is thrown. clear has already emptied the list by that
     * point, and FRecalculateValue stays set. An entry whose load throws is removed again without
     * error: for three entries with a malformed second one, the list ends with two.
     */
    protected void setValue(byte[] Value)
        throws EElUnicodeError, 
            EElCMSError
    {
        int I = (int)0;
        TElASN1ConstrainedTag Tag = null;
        TElASN1ConstrainedTag Seq = null;
        TElASN1CustomTag field = null;
        int Size = (int)0;
        byte[] V = new byte[0];
        // Emptying first means a failed parse never leaves old entries mixed with new ones.
        this.clear();
        super.setValue(Value);
        V = SBUtils.emptyArray();
        Tag = TElASN1ConstrainedTag.createInstance();
        try 
        {
            if (!Tag.loadFromBuffer(Value))
                throw new EElCMSError("Invalid certificate references");
            if (Tag.getCount() != 1 || !Tag.getField(0).checkType((byte)(byte)48, true))
                throw new EElCMSError("Invalid certificate references");
            Seq = (TElASN1ConstrainedTag)((TElASN1CustomTag)Tag.getField(0));
            int tempLoopVartemp_2 = Seq.getCount() - 1;
            I = 0;
            if (tempLoopVartemp_2 >= I)
            {
                I--;
                do 
                {
                    I++;
                    // Size is reset for each entry while V is reused, so the first saveToBuffer
                    // call only reports this field's length. V is resized and filled by the second
                    // call, then trimmed to the written length.
                    Size = (int)0;
                    field = (TElASN1CustomTag)Seq.getField(I);
                    byte[][] tempDynArrayOfDynArrtemp_4 = new byte[1][];
                    system.fpc_initialize_array_dynarr(tempDynArrayOfDynArrtemp_4, 0);
                    tempDynArrayOfDynArrtemp_4[0] = V;
                    int[] sizetemp_2 = new int[1];
                    sizetemp_2[0] = Size;
                    field.saveToBuffer(tempDynArrayOfDynArrtemp_4, sizetemp_2);
                    V = tempDynArrayOfDynArrtemp_4[0];
                    Size = (int)sizetemp_2[0];
                    byte[][] tempDynArrayOfDynArrtemp_5 = new byte[1][];
                    system.fpc_initialize_array_dynarr(tempDynArrayOfDynArrtemp_5, 0);
                    tempDynArrayOfDynArrtemp_5[0] = V;
                    SBUtils.setLength(tempDynArrayOfDynArrtemp_5, Size);
                    V = tempDynArrayOfDynArrtemp_5[0];
                    field = (TElASN1CustomTag)Seq.getField(I);
                    byte[][] tempDynArrayOfDynArrtemp_6 = new byte[1][];
                    system.fpc_initialize_array_dynarr(tempDynArrayOfDynArrtemp_6, 0);
                    tempDynArrayOfDynArrtemp_6[0] = V;
                    int[] sizetemp_3 = new int[1];
                    sizetemp_3[0] = Size;
                    field.saveToBuffer(tempDynArrayOfDynArrtemp_6, sizetemp_3);
                    V = tempDynArrayOfDynArrtemp_6[0];
                    Size = (int)sizetemp_3[0];
                    byte[][] tempDynArrayOfDynArrtemp_7 = new byte[1][];
                    system.fpc_initialize_array_dynarr(tempDynArrayOfDynArrtemp_7, 0);
                    tempDynArrayOfDynArrtemp_7[0] = V;
                    SBUtils.setLength(tempDynArrayOfDynArrtemp_7, Size);
                    V = tempDynArrayOfDynArrtemp_7[0];
                    // The new item is typed sitOtherCertID before load so the bytes are read in
                    // that form.
                    int Index = (int)this.add();
                    try 
                    {
                        getCertID(Index).setSignerIdentifierType(TSBCMSSignerIdentifierType.sitOtherCertID);
                        getCertID(Index).load(V);
                    }
                    catch (Throwable e){
                        // Drops only this entry. remove sets FRecalculateValue, but the assignment
                        // after the loop clears it again.
                        this.remove(Index);
                    }
                }
                while (!(tempLoopVartemp_2 <= I));
            }
        }
        finally 
        {
            Object[] tempObjtemp_1 = new Object[1];
            tempObjtemp_1[0] = Tag;
            SBUtils.freeAndNil(tempObjtemp_1);
            Tag = (TElASN1ConstrainedTag)tempObjtemp_1[0];
            byte[][] tempDynArrayOfDynArrtemp_8 = new byte[1][];
            system.fpc_initialize_array_dynarr(tempDynArrayOfDynArrtemp_8, 0);
            tempDynArrayOfDynArrtemp_8[0] = V;
            SBUtils.releaseArray(tempDynArrayOfDynArrtemp_8);
            V = tempDynArrayOfDynArrtemp_8[0];
        }
        // Reached only when parsing finished without an exception; after a thrown EElCMSError the
        // flag stays set from clear.
        FRecalculateValue = false;
    }

    /**
     * Returns the stored item itself, not a copy; there is no bounds check beyond what
     * FList.getItem does.
     */
    public final TElCMSSignerIdentifier getCertID(int Index)
    {
        TElCMSSignerIdentifier result = null;
        result = (TElCMSSignerIdentifier)FList.getItem(Index);
        return result;
    }

    public final int getCertIDCount()
    {
        return FList.getCount();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }
}
