/*
 * Extends the key object with eight capability flags for secret keys, which are loaded after the
 * inherited properties and cached as plain booleans. Unlike the private and public key classes it
 * keeps no subject. It therefore has no Destroy override, and cleanup falls to the inherited
 * chain.
 */
package ObnoRix.PKI;

public class TElPKCS11ManagerSecretKeyObject extends TElPKCS11ManagerKeyObject
{
    protected boolean FSensitive;
    protected boolean FDecrypt;
    protected boolean FSign;
    protected boolean FUnwrap;
    protected boolean FExtractable;
    protected boolean FEncrypt;
    protected boolean FVerify;
    protected boolean FWrap;
    public TElPKCS11ManagerSecretKeyObject()
    {
        super();
    }

    /**
     * Runs the inherited loading first, so a handle-invalid error aborts before any flag is
     * queried.
     */
    protected void loadProperties() throws EElPKCS11Error
    {
        super.loadProperties();
        // One slot serves every read, since each read resets it to false before querying; an
        // absent attribute therefore leaves its flag false.
        boolean[] BoolValue = new boolean[1];
        readBoolAttribute(261L, false, BoolValue); // CKA_DECRYPT
        FDecrypt = BoolValue[0];
        readBoolAttribute(260L, false, BoolValue); // CKA_ENCRYPT
        FEncrypt = BoolValue[0];
        readBoolAttribute(354L, false, BoolValue); // CKA_EXTRACTABLE
        FExtractable = BoolValue[0];
        readBoolAttribute(259L, false, BoolValue); // CKA_SENSITIVE
        FSensitive = BoolValue[0];
        readBoolAttribute(264L, false, BoolValue); // CKA_SIGN
        FSign = BoolValue[0];
        readBoolAttribute(262L, false, BoolValue); // CKA_WRAP
        FWrap = BoolValue[0];
        readBoolAttribute(263L, false, BoolValue); // CKA_UNWRAP
        FUnwrap = BoolValue[0];
        readBoolAttribute(266L, false, BoolValue); // CKA_VERIFY
        FVerify = BoolValue[0];
    }

    /**
     * Passes Owner up the constructor chain; FOwner must be set before loadProperties can query
     * attributes.
     */
    public TElPKCS11ManagerSecretKeyObject(TElPKCS11Manager Owner) throws EElPKCS11Error
    {
        super(Owner);
    }

    public boolean getDecrypt()
    {
        return FDecrypt;
    }

    /**
     * Like every setter here, changes only the cached flag; the token's attribute is left as it
     * was.
     */
    public void setDecrypt(boolean __fpc_newval__)
    {
        FDecrypt = __fpc_newval__;
    }

    public boolean getEncrypt()
    {
        return FEncrypt;
    }

    public void setEncrypt(boolean __fpc_newval__)
    {
        FEncrypt = __fpc_newval__;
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

    public boolean getUnwrap()
    {
        return FUnwrap;
    }

    public void setUnwrap(boolean __fpc_newval__)
    {
        FUnwrap = __fpc_newval__;
    }

    public boolean getVerify()
    {
        return FVerify;
    }

    public void setVerify(boolean __fpc_newval__)
    {
        FVerify = __fpc_newval__;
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
