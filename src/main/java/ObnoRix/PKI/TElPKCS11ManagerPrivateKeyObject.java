/*
 * Extends the key object with the private-key capability flags and the subject read from the
 * token. loadProperties runs the inherited loading first, then reads each flag with a default of
 * false and reads the subject as raw bytes. Every read ignores its return value, so an absent
 * attribute and a false one look the same. Destroy releases the subject before passing on to the
 * inherited cleanup, and the setters change only the cached fields.
 */
package ObnoRix.PKI;

import ObnoRix.Base.SBUtils;

public class TElPKCS11ManagerPrivateKeyObject extends TElPKCS11ManagerKeyObject
{
    /**
     * Holds the subject bytes as the token returned them, or the empty array when the attribute is
     * absent.
     */
    protected byte[] FSubject;
    protected boolean FSensitive;
    protected boolean FDecrypt;
    protected boolean FSign;
    protected boolean FSignRecover;
    protected boolean FUnwrap;
    protected boolean FExtractable;
    protected boolean FAlwaysAuthenticate;
    public TElPKCS11ManagerPrivateKeyObject()
    {
        super();
    }

    /**
     * A handle-invalid error from super.loadProperties propagates before any of these reads run.
     */
    protected void loadProperties() throws EElPKCS11Error
    {
        super.loadProperties();
        // Reused for every flag, because each read resets slot 0 to the default before querying,
        // so no earlier value carries over.
        boolean[] BoolValue = new boolean[1];
        readBoolAttribute(514L, false, BoolValue); // CKA_ALWAYS_AUTHENTICATE
        FAlwaysAuthenticate = BoolValue[0];
        readBoolAttribute(261L, false, BoolValue); // CKA_DECRYPT
        FDecrypt = BoolValue[0];
        readBoolAttribute(354L, false, BoolValue); // CKA_EXTRACTABLE
        FExtractable = BoolValue[0];
        readBoolAttribute(259L, false, BoolValue); // CKA_SENSITIVE
        FSensitive = BoolValue[0];
        readBoolAttribute(264L, false, BoolValue); // CKA_SIGN
        FSign = BoolValue[0];
        readBoolAttribute(265L, false, BoolValue); // CKA_SIGN_RECOVER
        FSignRecover = BoolValue[0];
        byte[][] SubjectValue = new byte[1][];
        readBinaryAttribute(257L, SubjectValue); // CKA_SUBJECT
        FSubject = SubjectValue[0];
        readBoolAttribute(263L, false, BoolValue); // CKA_UNWRAP
        FUnwrap = BoolValue[0];
    }

    public TElPKCS11ManagerPrivateKeyObject(TElPKCS11Manager Owner) throws EElPKCS11Error
    {
        super(Owner);
    }

    /**
     * The subject is released here, then the ID through the base chain.
     */
    public void Destroy()
    {
        byte[][] ReleaseBuf = new byte[1][];
        ReleaseBuf[0] = FSubject;
        SBUtils.releaseArray(ReleaseBuf);
        FSubject = ReleaseBuf[0];
        super.Destroy();
    }

    public boolean getAlwaysAuthenticate()
    {
        return FAlwaysAuthenticate;
    }

    public void setAlwaysAuthenticate(boolean __fpc_newval__)
    {
        FAlwaysAuthenticate = __fpc_newval__;
    }

    public boolean getDecrypt()
    {
        return FDecrypt;
    }

    public void setDecrypt(boolean __fpc_newval__)
    {
        FDecrypt = __fpc_newval__;
    }

    public boolean getExtractable()
    {
        return FExtractable;
    }

    public void setExtractable(boolean __fpc_newval__)
    {
        FExtractable = __fpc_newval__;
    }

    public boolean getSensitive()
    {
        return FSensitive;
    }

    public void setSensitive(boolean __fpc_newval__)
    {
        FSensitive = __fpc_newval__;
    }

    public boolean getSign()
    {
        return FSign;
    }

    public void setSign(boolean __fpc_newval__)
    {
        FSign = __fpc_newval__;
    }

    public boolean getSignRecover()
    {
        return FSignRecover;
    }

    public void setSignRecover(boolean __fpc_newval__)
    {
        FSignRecover = __fpc_newval__;
    }

    public byte[] getSubject()
    {
        return FSubject;
    }

    /**
     * Stores the result of cloneArray rather than V itself, while getSubject hands out the stored
     * array directly.
     */
    public final void setSubject(byte[] V)
    {
        FSubject = SBUtils.cloneArray(V);
    }

    public boolean getUnwrap()
    {
        return FUnwrap;
    }

    public void setUnwrap(boolean __fpc_newval__)
    {
        FUnwrap = __fpc_newval__;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

}
