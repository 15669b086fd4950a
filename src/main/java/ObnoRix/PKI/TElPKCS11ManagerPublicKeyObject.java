/*
 * Extends the key object with the public-key flags and the subject. loadProperties runs the
 * inherited loading first, then reads each flag with a default of false and the subject as raw
 * bytes. Return values are ignored, so a missing attribute reads as false. Destroy releases the
 * subject and then calls the inherited cleanup.
 */
package ObnoRix.PKI;

import ObnoRix.Base.SBUtils;

public class TElPKCS11ManagerPublicKeyObject extends TElPKCS11ManagerKeyObject
{
    /**
     * Holds the subject bytes exactly as returned, or the empty array when the token has none.
     */
    protected byte[] FSubject;
    protected boolean FTrusted;
    protected boolean FEncrypt;
    protected boolean FVerify;
    protected boolean FVerifyRecover;
    protected boolean FWrap;
    public TElPKCS11ManagerPublicKeyObject()
    {
        super();
    }

    /**
     * Runs after the base ID and label are loaded; a handle-invalid error there stops loading
     * before these reads.
     */
    protected void loadProperties() throws EElPKCS11Error
    {
        super.loadProperties();
        // Shared by all flag reads; each read overwrites slot 0 with false before querying.
        boolean[] BoolValue = new boolean[1];
        readBoolAttribute(260L, false, BoolValue); // CKA_ENCRYPT
        FEncrypt = BoolValue[0];
        byte[][] SubjectValue = new byte[1][];
        readBinaryAttribute(257L, SubjectValue); // CKA_SUBJECT
        FSubject = SubjectValue[0];
        readBoolAttribute(134L, false, BoolValue); // CKA_TRUSTED
        FTrusted = BoolValue[0];
        readBoolAttribute(266L, false, BoolValue); // CKA_VERIFY
        FVerify = BoolValue[0];
        readBoolAttribute(267L, false, BoolValue); // CKA_VERIFY_RECOVER
        FVerifyRecover = BoolValue[0];
        readBoolAttribute(262L, false, BoolValue); // CKA_WRAP
        FWrap = BoolValue[0];
    }

    public TElPKCS11ManagerPublicKeyObject(TElPKCS11Manager Owner) throws EElPKCS11Error
    {
        super(Owner);
    }

    public void Destroy()
    {
        byte[][] ReleaseBuf = new byte[1][];
        ReleaseBuf[0] = FSubject;
        SBUtils.releaseArray(ReleaseBuf);
        FSubject = ReleaseBuf[0];
        super.Destroy();
    }

    public boolean getEncrypt()
    {
        return FEncrypt;
    }

    public void setEncrypt(boolean __fpc_newval__)
    {
        FEncrypt = __fpc_newval__;
    }

    public byte[] getSubject()
    {
        return FSubject;
    }

    /**
     * Stores what cloneArray returns, and getSubject hands out that stored array directly.
     */
    public final void setSubject(byte[] V)
    {
        FSubject = SBUtils.cloneArray(V);
    }

    public boolean getTrusted()
    {
        return FTrusted;
    }

    public void setTrusted(boolean __fpc_newval__)
    {
        FTrusted = __fpc_newval__;
    }

    public boolean getVerify()
    {
        return FVerify;
    }

    public void setVerify(boolean __fpc_newval__)
    {
        FVerify = __fpc_newval__;
    }

    public boolean getVerifyRecover()
    {
        return FVerifyRecover;
    }

    public void setVerifyRecover(boolean __fpc_newval__)
    {
        FVerifyRecover = __fpc_newval__;
    }

    public boolean getWrap()
    {
        return FWrap;
    }

    public void setWrap(boolean __fpc_newval__)
    {
        FWrap = __fpc_newval__;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

}
