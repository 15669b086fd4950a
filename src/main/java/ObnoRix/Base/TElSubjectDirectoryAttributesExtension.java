/*
 * Holds the attribute list of a certificate's subject directory attributes extension, filled by
 * parsing the extension's encoded value. setValue decodes the DER value with the ASN.1 tag classes
 * into FAttributes: one entry per attribute, holding its OID and a list of encoded values. clear
 * empties that list. The reported OID is always the fixed subject directory attributes constant,
 * and the list is created with the object and released in Destroy.
 */
package ObnoRix.Base;

import org.freepascal.rtl.system;

public class TElSubjectDirectoryAttributesExtension extends TElCustomExtension
{
    /**
     * Owned by this object: created in the constructor and freed in Destroy. getAttributes hands
     * out this same instance.
     */
    TElPKCS7Attributes FAttributes;

    public TElSubjectDirectoryAttributesExtension()
    {
        super();
        FAttributes  = new TElPKCS7Attributes();
    }

    public void Destroy()
    {
        {
            Object[] TempObj = new Object[]{ FAttributes };
            SBUtils.freeAndNil(TempObj);
            FAttributes = (TElPKCS7Attributes) TempObj[0];
        }
        super.Destroy();
    }

    protected void clear()
    {
        super.clear();
        FAttributes.setCount(0);
    }

    public byte[] getOID()
    {
        return TByteArrayConst.assign(SBX509Ext.SB_CERT_OID_SUBJECT_DIRECTORY_ATTRIBUTES);
    }

    /**
     * getOID returns a fixed constant, so the given value is ignored.
     */
    public void setOID(byte[] Value)
    {

    }

    public void setValue(byte[] Value)
    {
        byte[] buf = new byte[0];
        super.setValue(Value);
        // Earlier attributes are dropped before parsing, so after a partial parse the list holds
        // only what was read from this value.
        FAttributes.setCount(0);
        TElASN1ConstrainedTag Tag = TElASN1ConstrainedTag.createInstance();
        try
        {
            // The value must be a single constructed SEQUENCE (tag 48); anything else leaves the
            // list empty without raising an error.
            if (Tag.loadFromBuffer(Value) && Tag.getCount() == 1 && Tag.getField(0).checkType((byte) 48, true))
            {
                TElASN1ConstrainedTag CTag = (TElASN1ConstrainedTag) Tag.getField(0);
                TElASN1ConstrainedTag AttrTag;
                int sz;
                int i;
                int j;
                for (i = 0; i <= (CTag.getCount() - 1); i++)
                {
                    // Each attribute must be a SEQUENCE holding an OBJECT IDENTIFIER (tag 6) and a
                    // SET of values (tag 49); entries of any other shape are skipped silently.
                    if (CTag.getField(i).checkType((byte) 48, true))
                    {
                        AttrTag = (TElASN1ConstrainedTag) CTag.getField(i);
                        if (AttrTag.getCount() == 2 && AttrTag.getField(0).checkType((byte) 6, false) && AttrTag.getField(1).checkType((byte) 49, true))
                        {
                            // The list grows by one before the OID is stored, so index getCount()
                            // - 1 points to the attribute being read.
                            FAttributes.setCount(FAttributes.getCount() + 1);
                            FAttributes.setAttribute(FAttributes.getCount() - 1, ((TElASN1SimpleTag) AttrTag.getField(0)).getContent());
                            TElASN1ConstrainedTag _Tag = (TElASN1ConstrainedTag) AttrTag.getField(1);
                            for (j = 0; j <= (_Tag.getCount() - 1); j++)
                            {
                                // Each value is saved in its encoded form in two passes. The first
                                // saveToBuffer call starts with a size of zero, and the buffer is
                                // resized to the size returned in holder2. The second call writes
                                // into that buffer, which is then cut to the size it returns.
                                sz = 0;
                                TElASN1CustomTag customField = _Tag.getField(j);
                                byte[][] holder1 = new byte[1][];
                                system.fpc_initialize_array_dynarr(holder1, 0);
                                holder1[0] = buf;
                                int[] holder2 = new int[]{ sz };
                                customField.saveToBuffer(holder1, holder2);
                                buf = holder1[0];
                                sz = holder2[0];
                                {
                                    byte[][] holder1_1 = new byte[1][];
                                    system.fpc_initialize_array_dynarr(holder1_1, 0);
                                    holder1_1[0] = buf;
                                    SBUtils.setLength(holder1_1, sz);
                                    buf = holder1_1[0];
                                }
                                {
                                    TElASN1CustomTag customField_1 = _Tag.getField(j);
                                    byte[][] holder1_2 = new byte[1][];
                                    system.fpc_initialize_array_dynarr(holder1_2, 0);
                                    holder1_2[0] = buf;
                                    int[] holder2_1 = new int[]{ sz };
                                    customField_1.saveToBuffer(holder1_2, holder2_1);
                                    buf = holder1_2[0];
                                    sz = holder2_1[0];
                                }
                                {
                                    byte[][] holder1_3 = new byte[1][];
                                    system.fpc_initialize_array_dynarr(holder1_3, 0);
                                    holder1_3[0] = buf;
                                    SBUtils.setLength(holder1_3, sz);
                                    buf = holder1_3[0];
                                }
                                FAttributes.getValue(FAttributes.getCount() - 1).add(buf);
                            }
                        }
                    }
                }
            }
        }
        finally
        {
            {
                // The parsed tag tree is freed even when parsing throws.
                Object[] TempObj_1 = new Object[]{ Tag };
                SBUtils.freeAndNil(TempObj_1);
                Tag = (TElASN1ConstrainedTag) TempObj_1[0];
            }
        }
    }

    public TElPKCS7Attributes getAttributes()
    {
        return FAttributes;
    }

    static public void fpc_init_typed_consts_helper()
    {
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

}
