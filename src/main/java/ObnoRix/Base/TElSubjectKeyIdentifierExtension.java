/*
 * Holds the key identifier bytes of a certificate's subject key identifier extension, either
 * decoded from the extension value or set directly. setValue requires the value to be exactly one
 * OCTET STRING and raises the invalid-extension error otherwise; clear empties the identifier.
 */
package ObnoRix.Base;

import org.freepascal.rtl.system;

public class TElSubjectKeyIdentifierExtension extends TElCustomExtension
{
    /**
     * Empty after clear. setKeyIdentifier stores a copy, while getKeyIdentifier returns the stored
     * array itself.
     */
    protected byte[] FKeyIdentifier;

    protected void clear()
    {
        {
            byte[][] holder = new byte[1][];
            system.fpc_initialize_array_dynarr(holder, 0);
            holder[0] = FKeyIdentifier;
            SBUtils.setLength(holder, 0);
            FKeyIdentifier = holder[0];
        }
    }

    public byte[] getOID()
    {
        return TByteArrayConst.assign(SBX509Ext.SB_CERT_OID_SUBJECT_KEY_IDENTIFIER);
    }

    public void setOID(byte[] Value)
    {

    }

    public void setValue(byte[] Value)
    {
        super.setValue(Value);
        TElASN1ConstrainedTag Tag = TElASN1ConstrainedTag.createInstance();
        try
        {
            if (!Tag.loadFromBuffer(Value))
            {
                raiseInvalidExtensionError();
            }
            else
            {
                // Tag 4 is the primitive OCTET STRING; any count other than one, such as extra
                // data after it, is rejected.
                if ((Tag.getCount() != 1) || (!Tag.getField(0).checkType((byte) 4, false)))
                {
                    raiseInvalidExtensionError();
                }
                else
                {
                    FKeyIdentifier = ((TElASN1SimpleTag) Tag.getField(0)).getContent();
                }
            }
        }
        finally
        {
            {
                Object[] TempObj = new Object[]{ Tag };
                SBUtils.freeAndNil(TempObj);
                Tag = (TElASN1ConstrainedTag) TempObj[0];
            }
        }
    }

    public final void setKeyIdentifier(byte[] V)
    {
        FKeyIdentifier = SBUtils.cloneArray(V);
    }

    public byte[] getKeyIdentifier()
    {
        return FKeyIdentifier;
    }

    static public void fpc_init_typed_consts_helper()
    {
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

}
