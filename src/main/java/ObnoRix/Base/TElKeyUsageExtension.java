/*
 * Represents the certificate key-usage extension as nine boolean flags. setValue decodes DER input
 * into the flags. The buffer must hold exactly one BIT STRING, whose first content byte is the
 * unused-bit count and whose following bytes carry the flags from the most significant bit down.
 * The getters and setters read and write the fields directly, clear resets all nine to false, and
 * getOID returns the key-usage OID constant.
 */
package ObnoRix.Base;

import org.freepascal.rtl.system;

public class TElKeyUsageExtension extends TElCustomExtension
{

    /**
     * CRL signing flag.
     */
    protected boolean FCRLSign;
    /**
     * Data encipherment flag.
     */
    protected boolean FDataEncipherment;
    /**
     * Decipher only flag.
     */
    protected boolean FDecipherOnly;
    /**
     * Digital signature flag.
     */
    protected boolean FDigitalSignature;
    /**
     * Encipher only flag.
     */
    protected boolean FEncipherOnly;
    /**
     * Key agreement flag.
     */
    protected boolean FKeyAgreement;
    /**
     * Certificate signing flag.
     */
    protected boolean FKeyCertSign;
    /**
     * Key encipherment flag.
     */
    protected boolean FKeyEncipherment;
    /**
     * Non-repudiation flag.
     */
    protected boolean FNonRepudiation;
    
    /**
     * setValue does not call this, so flags that are absent from decoded input keep whatever value
     * they had before.
     */
    protected void clear() 
    {
        FDigitalSignature = false;
        FNonRepudiation = false;
        FKeyEncipherment = false;
        FDataEncipherment = false;
        FKeyAgreement = false;
        FKeyCertSign = false;
        FCRLSign = false;
        FEncipherOnly = false;
        FDecipherOnly = false;
    }

    public byte[] getOID()
    {
        return TByteArrayConst.assign(SBX509Ext.SB_CERT_OID_KEY_USAGE);
    }

    public void setOID(byte[] Value)
    {

    }

    public void setValue(byte[] Value)
    {
        byte[] Tmp = new byte[0];
        TElASN1ConstrainedTag Tag;
        int Size;
        // The base class receives the raw bytes before decoding starts, so this call runs even
        // when decoding later fails.
        super.setValue(Value);
        byte[][] vr1 = new byte[1][];
        system.fpc_initialize_array_dynarr(vr1,0);
        vr1[0] = Tmp;
        SBUtils.setLength(vr1, 0);
        Tmp = vr1[0];
        Tag = TElASN1ConstrainedTag.createInstance();
        try {
            // Decoding fails unless the buffer parses and holds exactly one field with tag 3, the
            // universal BIT STRING tag.
            if (!Tag.loadFromBuffer(Value)) {
                raiseInvalidExtensionError();
            } else if ((Tag.getCount() != 1) || (!Tag.getField(0).checkType((byte)3, false))) {
                raiseInvalidExtensionError();
            } else {
                // Content byte 0 is the BIT STRING's unused-bit count, so the flags start at byte
                // 1.
                Tmp = ((TElASN1SimpleTag)Tag.getField(0)).getContent();
                if (Tmp != null) {
                    Size = Tmp.length;
                } else {
                    Size = 0;
                }
                // Byte 1 holds key-usage bits 0 to 7, with bit 0 in the 0x80 position. For
                // example, content {0x01, 0x86} sets DigitalSignature (0x80), KeyCertSign (0x04)
                // and CRLSign (0x02) and clears the other five flags in that byte. Content shorter
                // than two bytes leaves every flag unchanged.
                if (Size >= 2) {
                    if (((Tmp[1]&0xFF)&128)!=128) {
                        FDigitalSignature = false;
                    } else {
                        FDigitalSignature = true;
                    }
                    if (((Tmp[1]&0xFF)&64)!=64) {
                        FNonRepudiation = false;
                    } else {
                        FNonRepudiation = true;
                    }
                    if (((Tmp[1]&0xFF)&32)!=32) {
                        FKeyEncipherment = false;
                    } else {
                        FKeyEncipherment = true;
                    }
                    if (((Tmp[1]&0xFF)&16)!=16) {
                        FDataEncipherment = false;
                    } else {
                        FDataEncipherment = true;
                    }
                    if (((Tmp[1]&0xFF)&8)!=8) {
                        FKeyAgreement = false;
                    } else {
                        FKeyAgreement = true;
                    }
                    if (((Tmp[1]&0xFF)&4)!=4) {
                        FKeyCertSign = false;
                    } else {
                        FKeyCertSign = true;
                    }
                    if (((Tmp[1]&0xFF)&2)!=2) {
                        FCRLSign = false;
                    } else {
                        FCRLSign = true;
                    }
                    if (((Tmp[1]&0xFF)&1)!=1) {
                        FEncipherOnly = false;
                    } else {
                        FEncipherOnly = true;
                    }
                }
                // DecipherOnly is bit 8, the top bit of byte 2; without a third content byte it
                // keeps its earlier value.
                if (Size >= 3) {
                    if (((Tmp[2]&0xFF)&128)!=128) {
                        FDecipherOnly = false;
                    } else {
                        FDecipherOnly = true;
                    }
                }
            }
        } finally {
            // Frees the parsed tag whether decoding succeeds or raises an error, and sets the
            // local to nil through the one-element array.
            Object[] vr2 = new Object[1];
            vr2[0] = Tag;
            SBUtils.freeAndNil(vr2);
            Tag = (TElASN1ConstrainedTag)vr2[0];
        }
    }

    public static void fpc_init_typed_consts_helper() {}
    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * CRL signing flag.
     */
    public boolean getCRLSign()
    {
        return FCRLSign;
    }

    /**
     * Data encipherment flag.
     */
    public boolean getDataEncipherment()
    {
        return FDataEncipherment;
    }

    /**
     * Decipher only flag.
     */
    public boolean getDecipherOnly()
    {
        return FDecipherOnly;
    }

    /**
     * Digital signature flag.
     */
    public boolean getDigitalSignature()
    {
        return FDigitalSignature;
    }

    /**
     * Encipher only flag.
     */
    public boolean getEncipherOnly()
    {
        return FEncipherOnly;
    }

    /**
     * Key agreement flag.
     */
    public boolean getKeyAgreement()
    {
        return FKeyAgreement;
    }

    /**
     * Certificate signing flag.
     */
    public boolean getKeyCertSign()
    {
        return FKeyCertSign;
    }

    /**
     * Key encipherment flag.
     */
    public boolean getKeyEncipherment()
    {
        return FKeyEncipherment;
    }

    /**
     * Non-repudiation flag.
     */
    public boolean getNonRepudiation()
    {
        return FNonRepudiation;
    }

    /**
     * CRL signing flag.
     */
    public void setCRLSign(boolean __fpc_newval__)
    {
        FCRLSign = __fpc_newval__;
    }

    /**
     * Data encipherment flag.
     */
    public void setDataEncipherment(boolean __fpc_newval__)
    {
        FDataEncipherment = __fpc_newval__;
    }

    /**
     * Decipher only flag.
     */
    public void setDecipherOnly(boolean __fpc_newval__)
    {
        FDecipherOnly = __fpc_newval__;
    }

    /**
     * Digital signature flag.
     */
    public void setDigitalSignature(boolean __fpc_newval__)
    {
        FDigitalSignature = __fpc_newval__;
    }

    /**
     * Encipher only flag.
     */
    public void setEncipherOnly(boolean __fpc_newval__)
    {
        FEncipherOnly = __fpc_newval__;
    }

    /**
     * Key agreement flag.
     */
    public void setKeyAgreement(boolean __fpc_newval__)
    {
        FKeyAgreement = __fpc_newval__;
    }

    /**
     * Certificate signing flag.
     */
    public void setKeyCertSign(boolean __fpc_newval__)
    {
        FKeyCertSign = __fpc_newval__;
    }

    /**
     * Key encipherment flag.
     */
    public void setKeyEncipherment(boolean __fpc_newval__)
    {
        FKeyEncipherment = __fpc_newval__;
    }

    /**
     * Non-repudiation flag.
     */
    public void setNonRepudiation(boolean __fpc_newval__)
    {
        FNonRepudiation = __fpc_newval__;
    }
}
