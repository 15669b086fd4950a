/*
 * Holds the fields of a CRL extension with a fixed OID and converts them to and from ASN.1 bytes.
 * setValue parses a SEQUENCE whose optional members are context tags [0] through [5] and stores
 * what it finds in the fields. getValue builds such a SEQUENCE from the fields, and the getters
 * and setters read and change the fields in between. Reason flags are kept in a bit layout of
 * their own, so both methods remap bits when moving between that layout and the encoded bit
 * string. The distribution point names object is created in the constructor and freed only in
 * Destroy.
 */
package ObnoRix.Base;

public class TElIssuingDistributionPointCRLExtension extends TElCustomExtension 
{
    /**
     * Filled from the distribution point's inner [0] member. It is returned by
     * getDistributionPoint as the same object, so changes made through it show up in the next
     * getValue.
     */
    protected TElGeneralNames FDistributionPoint;

    /**
     * Set when setValue meets a [3] member, or by its setter. getValue writes a [3] member only
     * when this is true, even if FReasonFlags is 0.
     */
    protected boolean FReasonFlagsIncluded;

    protected boolean FIndirectCRL;

    /**
     * Reason bits in the internal layout. Encoded bits 0x40 down to 0x2 are held reversed, as 0x2
     * up to 0x40, while 0x80 through 0x400 keep their values.
     */
    protected int FReasonFlags;

    protected boolean FOnlyContainsUserCerts;

    protected boolean FOnlyContainsCACerts;

    protected boolean FOnlyContainsAttributeCerts;

    
    public TElIssuingDistributionPointCRLExtension() 
    {
        super();
        // Created here so the other methods can use FDistributionPoint without a null check until
        // Destroy runs.
        FDistributionPoint = new TElGeneralNames();
        FReasonFlagsIncluded = false;
    }

    
    public void Destroy() 
    {
        // The one-element array lets freeAndNil take the field by reference. Copying element 0
        // back stores what it left there before the base class is destroyed.
        Object[] tempObject_FDistributionPoint = new Object[] { FDistributionPoint };
        SBUtils.freeAndNil(tempObject_FDistributionPoint);
        FDistributionPoint = (TElGeneralNames) tempObject_FDistributionPoint[0];
        super.Destroy();
    }

    
    /**
     * Puts every field back to its empty state. setValue does not call it, so a member absent from
     * the parsed bytes keeps its earlier value.
     */
    protected void clear() 
    {
        FDistributionPoint.clear();
        FReasonFlags = 0;
        FOnlyContainsUserCerts = false;
        FOnlyContainsCACerts = false;
        FOnlyContainsAttributeCerts = false;
        FIndirectCRL = false;
        FReasonFlagsIncluded = false;
    }

    
    public byte[] getOID() 
    {
        return TByteArrayConst.assign(SBCRL.SB_OID_EXT_ISSUINGDISTRIBUTIONPOINT);
    }

    
    /**
     * Ignores the value, so the OID stays the constant that getOID returns.
     */
    public void setOID(byte[] value) 
    {
    }

    
    public void setValue(byte[] value) 
    {
        // The base class gets the raw bytes before any parsing, so it holds them even when the
        // parse below matches nothing.
        super.setValue(value);
        int S = 0;
        int B = 0;
        TElASN1ConstrainedTag Tag = TElASN1ConstrainedTag.createInstance();
        TElASN1ConstrainedTag Root;
        TElASN1ConstrainedTag Inner;
        
        try 
        {
            // A buffer that fails to load, or whose first element is not constructed, leaves all
            // fields as they were.
            if (Tag.loadFromBuffer(value)) 
            {
                if ((Tag.getCount() >= 1) && Tag.getField(0).getIsConstrained()) 
                {
                    Root = (TElASN1ConstrainedTag) (Tag.getField(0));
                    // currIndex walks the SEQUENCE members in the order [0] to [5]. Each optional
                    // member is taken only if it is the next one, so a member out of that order,
                    // and everything after it, is skipped.
                    int currIndex = 0;
                    if ((Root.getCount() > currIndex) && Root.getField(currIndex).checkType(((byte) (0xa0)), true)) 
                    {
                        Inner = (TElASN1ConstrainedTag) Root.getField(currIndex);
                        if (Inner.getCount() > 0) 
                        {
                            // Only a first inner element tagged constructed [0] is loaded. Any
                            // other choice leaves FDistributionPoint unchanged, though currIndex
                            // still moves past the outer [0].
                            if (Inner.getField(0).checkType(((byte) (0xa0)), true)) 
                            {
                                FDistributionPoint.loadFromTag((TElASN1ConstrainedTag) Inner.getField(0), false);
                            }
                        }

                        currIndex++;
                    }
                    if ((Root.getCount() > currIndex) && Root.getField(currIndex).checkType(((byte) (0x81)), false)) 
                    {
                        FOnlyContainsUserCerts = SBASN1Tree.asn1ReadBoolean((TElASN1SimpleTag) Root.getField(currIndex));
                        currIndex++;
                    }
                    if ((Root.getCount() > currIndex) && Root.getField(currIndex).checkType(((byte) (0x82)), false)) 
                    {
                        FOnlyContainsCACerts = SBASN1Tree.asn1ReadBoolean((TElASN1SimpleTag) Root.getField(currIndex));
                        currIndex++;
                    }
                    if ((Root.getCount() > currIndex) && Root.getField(currIndex).checkType(((byte) (0x83)), false)) 
                    {
                        // Set as soon as the tag matches, even if the content then yields no bits.
                        FReasonFlagsIncluded = true;
                        S = 0;
                        // Byte 0 of the content is the bit string's unused-bits count and is not
                        // read. Bytes 1 and 2 hold the bits.
                        byte[] S1 = ((TElASN1SimpleTag) Root.getField(currIndex)).getContent();
                        if (((S1 != null) ? S1.length : 0) > 2) 
                        {
                            // Byte 2 becomes the high byte and byte 1 the low one. For example,
                            // content 07 80 01 gives S = 0x0180, and any bytes past index 2 are
                            // ignored.
                            S = (int) ((int) (S1[2] & 0xff) & 0xff) << 8 | (int) ((int) (S1[1] & 0xff) & 0xff);
							S = ((int) (S & 0xffff));
                        }
                        else 
                        {
                            // With exactly two bytes only byte 1 is used. With fewer bytes, S
                            // stays 0.
                            if (((S1 != null) ? S1.length : 0) == 2) 
                            {
                                S = (S1[1] & 0xff) & 0xff;
                            }
                        }

                        byte[][] tempArray_S1 = new byte[1][];
                        org.freepascal.rtl.system.fpc_initialize_array_dynarr(tempArray_S1, (int) 0);
                        tempArray_S1[0] = S1;
                        // S1 is released through a one-element array so it can be passed by
                        // reference; S already holds the bits it needed.
                        SBUtils.releaseArray(tempArray_S1);
                        // Remaps S into the internal layout. For S = 0x0180, bits 0x100 and 0x80
                        // are kept, giving B = 0x180. For S = 0x40, B = 0x2. Bit 0x1 of S has no
                        // mapping and is dropped.
                        B = 0;
                        if ((S & 0x400) == 0x400) 
                        {
                            B |= 0x400;
                        }
                        if ((S & 0x200) == 0x200) 
                        {
                            B |= 0x200;
                        }
                        if ((S & 0x100) == 0x100) 
                        {
                            B |= 0x100;
                        }
                        if (((S & 0x80) & 0xffff) == 0x80) 
                        {
                            B |= 0x80;
                        }
                        if ((S & 0x40) == 0x40) 
                        {
                            B |= 0x2;
                        }
                        if ((S & 0x20) == 0x20) 
                        {
                            B |= 0x4;
                        }
                        if ((S & 0x10) == 0x10) 
                        {
                            B |= 0x8;
                        }
                        if ((S & 0x8) == 0x8) 
                        {
                            B |= 0x10;
                        }
                        if ((S & 0x4) == 0x4) 
                        {
                            B |= 0x20;
                        }
                        if ((S & 0x2) == 0x2) 
                        {
                            B |= 0x40;
                        }
                        FReasonFlags = B;
                        currIndex++;
                    }
                    if ((Root.getCount() > currIndex) && Root.getField(currIndex).checkType(((byte) (0x84)), false)) 
                    {
                        FIndirectCRL = SBASN1Tree.asn1ReadBoolean((TElASN1SimpleTag) Root.getField(currIndex));
                        currIndex++;
                    }
                    // [5] is the last member read, so currIndex is not advanced after it.
                    if ((Root.getCount() > currIndex) && Root.getField(currIndex).checkType(((byte) (0x85)), false)) 
                    {
                        FOnlyContainsAttributeCerts = SBASN1Tree.asn1ReadBoolean((TElASN1SimpleTag) Root.getField(currIndex));
                    }
                }
            }

        }
        finally 
        {
            Object[] tempObject_Tag = new Object[] { Tag };
            SBUtils.freeAndNil(tempObject_Tag);
            Tag = (TElASN1ConstrainedTag) tempObject_Tag[0];
        }
    }

    
    public byte[] getValue() 
    {
        byte[] result = {};
		int Size = 0;
        TElASN1ConstrainedTag Tag;
        TElASN1ConstrainedTag CTag;
        TElASN1SimpleTag STag;
        byte[] Tmp = {};
        Tag = TElASN1ConstrainedTag.createInstance();
        try 
        {
            // Members are added in the same [0]..[5] order that setValue checks for.
            Tag.setTagId(((byte) (0x30)));
            if (FDistributionPoint.getCount() > 0) 
            {
                // The distribution point is written only when it has names, as an outer
                // constructed [0] that holds an inner one.
                CTag = (TElASN1ConstrainedTag) (Tag.getField(Tag.addField(true)));
                CTag.setTagId(((byte) (0xa0)));
                CTag = (TElASN1ConstrainedTag) (CTag.getField(CTag.addField(true)));
                FDistributionPoint.saveToTag(CTag);
                // Set after saveToTag so the inner tag ends up as constructed [0], whatever
                // saveToTag left there.
                CTag.setTagId(((byte) (0xa0)));
            }
            // Booleans are written only when true, so a false field produces no member at all.
            if (FOnlyContainsUserCerts) 
            {
                STag = (TElASN1SimpleTag) (Tag.getField(Tag.addField(false)));
                SBASN1Tree.asn1WriteBoolean(STag, true);
                STag.setTagId(((byte) (0x81)));
            }
            if (FOnlyContainsCACerts) 
            {
                STag = (TElASN1SimpleTag) (Tag.getField(Tag.addField(false)));
                SBASN1Tree.asn1WriteBoolean(STag, true);
                STag.setTagId(((byte) (0x82)));
            }
            if (FReasonFlagsIncluded) 
            {
                STag = (TElASN1SimpleTag) (Tag.getField(Tag.addField(false)));
                // Reverses setValue's remapping: internal 0x2..0x40 go back to encoded 0x40..0x2,
                // and 0x80..0x400 stay as they are. Internal bit 0x1 is written as encoded 0x1.
                // For FReasonFlags = 0x2 the result is B = 0x40.
                int B = 0;
                if ((FReasonFlags & 0x400) == 0x400) 
                {
                    B |= 0x400;
                }
                if ((FReasonFlags & 0x200) == 0x200) 
                {
                    B |= 0x200;
                }
                if ((FReasonFlags & 0x100) == 0x100) 
                {
                    B |= 0x100;
                }
                if ((FReasonFlags & 0x80) == 0x80) 
                {
                    B |= 0x80;
                }
                if ((FReasonFlags & 0x1) == 0x1) 
                {
                    B |= 0x1;
                }
                if ((FReasonFlags & 0x2) == 0x2) 
                {
                    B |= 0x40;
                }
                if ((FReasonFlags & 0x4) == 0x4) 
                {
                    B |= 0x20;
                }
                if ((FReasonFlags & 0x8) == 0x8) 
                {
                    B |= 0x10;
                }
                if ((FReasonFlags & 0x10) == 0x10) 
                {
                    B |= 0x8;
                }
                if ((FReasonFlags & 0x20) == 0x20) 
                {
                    B |= 0x4;
                }
                if ((FReasonFlags & 0x40) == 0x40) 
                {
                    B |= 0x2;
                }
                // A value up to 0xff is written as one byte. Anything larger is written as two
                // bytes, low byte first, as setValue reads them.
                Tmp = ((B <= 0xff) ? SBASN1.writeBitString(SBUtils.getByteArrayFromByte((byte) ((int) (B & 0xff)))) : SBASN1.writeBitString(SBUtils.getByteArrayFromWordLE((short) B)));
                // The first byte of Tmp is overwritten with 0x83 and the tag's own header is
                // turned off, so Tmp as stored is emitted as the whole [3] member.
                Tmp[0] = ((byte) (0x83));
                STag.setWriteHeader(false);
                STag.setContent(Tmp);
                byte[][] tempArray_Tmp = new byte[1][];
                org.freepascal.rtl.system.fpc_initialize_array_dynarr(tempArray_Tmp, (int) 0);
                tempArray_Tmp[0] = Tmp;
                SBUtils.releaseArray(tempArray_Tmp);
            }
            if (FIndirectCRL) 
            {
                STag = (TElASN1SimpleTag) (Tag.getField(Tag.addField(false)));
                SBASN1Tree.asn1WriteBoolean(STag, true);
                STag.setTagId(((byte) (0x84)));
            }
            if (FOnlyContainsAttributeCerts) 
            {
                STag = (TElASN1SimpleTag) (Tag.getField(Tag.addField(false)));
                SBASN1Tree.asn1WriteBoolean(STag, true);
                STag.setTagId(((byte) (0x85)));
            }
            Size = 0;
            byte[][] tempArray_result = new byte[1][];
            org.freepascal.rtl.system.fpc_initialize_array_dynarr(tempArray_result, (int) 0);
            tempArray_result[0] = result;
            int[] tempVar_Size = new int[] { Size };
            // The first call is made with an empty buffer and a size of 0. The Size it reports
            // back is used to size the buffer for the second call.
            Tag.saveToBuffer(tempArray_result, tempVar_Size);
            Size = tempVar_Size[0];
            result = tempArray_result[0];
            byte[][] tempArray_result1 = new byte[1][];
            org.freepascal.rtl.system.fpc_initialize_array_dynarr(tempArray_result1, (int) 0);
            tempArray_result1[0] = result;
            // Sized to the length reported by the first call, then filled by the second call.
            SBUtils.setLength(tempArray_result1, Size);
            result = tempArray_result1[0];
            byte[][] tempArray_result2 = new byte[1][];
            org.freepascal.rtl.system.fpc_initialize_array_dynarr(tempArray_result2, (int) 0);
            tempArray_result2[0] = result;
            int[] tempVar_Size1 = new int[] { Size };
            Tag.saveToBuffer(tempArray_result2, tempVar_Size1);
            Size = tempVar_Size1[0];
            result = tempArray_result2[0];
            byte[][] tempArray_result3 = new byte[1][];
            org.freepascal.rtl.system.fpc_initialize_array_dynarr(tempArray_result3, (int) 0);
            tempArray_result3[0] = result;
            // Trims the result to the length the second call reports.
            SBUtils.setLength(tempArray_result3, Size);
            result = tempArray_result3[0];
        }
        finally 
        {
            // Tag is freed even when building the encoding throws.
            Object[] tempObject_Tag = new Object[] { Tag };
            SBUtils.freeAndNil(tempObject_Tag);
            Tag = (TElASN1ConstrainedTag) tempObject_Tag[0];
        }
        return result;
    }

    /**
     * Returns the field itself, not a copy, so names added through it are encoded by getValue.
     */
    public TElGeneralNames getDistributionPoint() 
    {
        return FDistributionPoint;
    }

    public boolean getIndirectCRL() 
    {
        return FIndirectCRL;
    }

    public boolean getOnlyContainsAttributeCerts() 
    {
        return FOnlyContainsAttributeCerts;
    }

    public boolean getOnlyContainsCACerts() 
    {
        return FOnlyContainsCACerts;
    }

    public boolean getOnlyContainsUserCerts() 
    {
        return FOnlyContainsUserCerts;
    }

    /**
     * Returns the internal layout, not the encoded bits. For example, an encoded 0x40 reads back
     * here as 0x2.
     */
    public int getOnlySomeReasons() 
    {
        return FReasonFlags;
    }

    public boolean getReasonFlagsIncluded() 
    {
        return FReasonFlagsIncluded;
    }

    public void setIndirectCRL(boolean value) 
    {
        FIndirectCRL = value;
    }

    public void setOnlyContainsAttributeCerts(boolean value) 
    {
        FOnlyContainsAttributeCerts = value;
    }

    public void setOnlyContainsCACerts(boolean value) 
    {
        FOnlyContainsCACerts = value;
    }

    public void setOnlyContainsUserCerts(boolean value) 
    {
        FOnlyContainsUserCerts = value;
    }

    /**
     * Takes the internal layout. getValue writes it only when getReasonFlagsIncluded is true, and
     * this setter does not change that flag.
     */
    public void setOnlySomeReasons(int value) 
    {
        FReasonFlags = value;
    }

    public void setReasonFlagsIncluded(boolean value) 
    {
        FReasonFlagsIncluded = value;
    }

    static 
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * The body is empty, so the static block that calls it has no effect on the class.
     */
    public static void fpc_init_typed_consts_helper() 
    {
        ;
    }
}
