/*
 * Holds a certificate's extended key usage extension as six flags for well-known purposes plus a
 * list of other purpose OIDs kept as byte arrays. setValue parses DER content made of one SEQUENCE
 * of OBJECT IDENTIFIER elements, sets the flag whose OID matches each element, and appends every
 * unmatched OID to the custom list. Flags and entries set by earlier calls stay, because setValue
 * does not reset them; clear resets all flags and empties the list. getTotalUsageCount counts the
 * set flags and adds the size of the custom list.
 */
package ObnoRix.Base;

public class TElExtendedKeyUsageExtension extends TElCustomExtension{
    
    protected boolean FClientAuthentication;
    protected boolean FCodeSigning;
    protected boolean FEmailProtection;
    protected boolean FOCSPSigning;
    protected boolean FServerAuthentication;
    protected boolean FTimeStamping;
    protected TElByteArrayList FCustomUsages = new TElByteArrayList();

    
    @Override
    public void Destroy() {
    // The field is wrapped in a one-element array so the helper can replace the reference. The
    // result is copied back before the parent's Destroy runs.
    Object[] tempVar = {FCustomUsages};
    SBUtils.freeAndNil(tempVar);
    FCustomUsages = (TElByteArrayList) tempVar[0];
    super.Destroy();
    }

    
    @Override
    protected void clear() {
    FServerAuthentication = false;
    FClientAuthentication = false;
    FCodeSigning = false;
    FEmailProtection = false;
    FTimeStamping = false;
    FOCSPSigning = false;
    clearCustomUsages();
    }

    
    @Override
    public byte[] getOID()
    {
        return TByteArrayConst.assign(SBX509Ext.SB_CERT_OID_EXTENDED_KEY_USAGE);
    }

    
    /**
     * The argument is ignored, so getOID always returns the fixed extended key usage OID.
     * TElExtensionReader calls setOID after setValue, and for this class that call changes
     * nothing.
     */
    @Override
    public void setOID(byte[] Value) {
    }

    
    @Override
    public void setValue(byte[] Value) {
    // The parent's setValue runs before parsing, so it gets the bytes even if parsing then raises
    // an error.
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
        // The buffer must hold exactly one top-level element, and it must carry tag 0x30, the DER
        // SEQUENCE tag.
        if ((Tag.getCount() != 1) || !Tag.getField(0).checkType((byte)0x30, true))
        {
            raiseInvalidExtensionError();
        }
        else
        {
            // tmp0 is the last child index. For an empty sequence tmp0 is -1, the guard skips the
            // loop, and every flag and the list stay unchanged.
            int i0 = 0, tmp0 = ((TElASN1ConstrainedTag)Tag.getField(0)).getCount() - 1;
            if (i0 <= tmp0)
            do {
                int i = i0++;
                // Each child must carry tag 0x06, the OBJECT IDENTIFIER tag. OIDs handled before a
                // bad element have already set their flags or list entries.
                if (!((TElASN1ConstrainedTag)Tag.getField(0)).getField(i).checkType((byte)0x06, false))
                {
                raiseInvalidExtensionError();
                }
                else
                {
                    byte[] OID = ((TElASN1SimpleTag)((TElASN1ConstrainedTag)Tag.getField(0)).getField(i)).getContent();
                    // OIDs are compared by byte content and the first match wins. A repeated
                    // well-known OID sets the same flag again, but a repeated unknown OID is added
                    // to the custom list once per occurrence.
                    if (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_SERVER_AUTH)))
                        FServerAuthentication = true;
                    else if (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_CLIENT_AUTH)))
                        FClientAuthentication = true;
                    else if (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_CODE_SIGNING)))
                        FCodeSigning = true;
                    else if (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_EMAIL_PROT)))
                        FEmailProtection = true;
                    else if (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_TIME_STAMPING)))
                        FTimeStamping = true;
                    else if (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_OCSP_SIGNING)))
                        FOCSPSigning = true;
                    else
                        FCustomUsages.add(OID);
                }
            } while (!(i0 > tmp0));
        }
        }
    }
    finally
    {
        // Frees the parsed tag tree whether parsing finished or raised an error.
        Object[] tempVar = {Tag};
        SBUtils.freeAndNil(tempVar);
        Tag = (TElASN1ConstrainedTag) tempVar[0];
    }

    }

    public final int addCustomUsage(byte[] UsageOID) {
        // Returns the result of the list's add. The bytes are not checked to be an OID.
        return FCustomUsages.add(UsageOID);
    }

    public final void removeCustomUsage(int Index) throws EElCertificateError {
    // Valid indexes run from 0 to getCustomUsageCount() - 1. With two entries, index 2 or -1
    // throws.
    if ((Index < 0) || (FCustomUsages.getCount() <= Index))
        throw new EElCertificateError("List index out of bounds");
    
    FCustomUsages.delete(Index);
    }

    public final void clearCustomUsages() {
	FCustomUsages.clear();
    }

    public final byte[] getCustomUsage(int Index) {
    try
    {
    if ((Index < 0) || (FCustomUsages.getCount() <= Index))
        throw new EElCertificateError("List index out of bounds");
    
	return SBUtils.cloneArray(FCustomUsages.getItem(Index));
    }
    catch (Throwable E)
    {
        // rethrow passes the checked EElCertificateError on unchecked, so this method needs no
        // throws clause.
        throw rethrow(E);
    }
    }

    public final void setCustomUsage(int Index, byte[] Value) throws EElCertificateError {
    if ((Index < 0) || (FCustomUsages.getCount() <= Index))
        throw new EElCertificateError("List index out of bounds");
    
	FCustomUsages.setItem(Index, SBUtils.cloneArray(Value));
    }

    public static final int countUsage(ExtendedKeyUsageExtensionGetTotalUsageCountNestedVars Vars, boolean Val) {
    return (Val) ? 1 : 0;
    }

    public final int getTotalUsageCount() {
    ExtendedKeyUsageExtensionGetTotalUsageCountNestedVars vars = new ExtendedKeyUsageExtensionGetTotalUsageCountNestedVars();
    // Each set flag adds 1. For example, server authentication and code signing set with three
    // custom OIDs gives 1 + 1 + 3 = 5. countUsage ignores the vars object.
    return countUsage(vars, getOCSPSigning()) + countUsage(vars, getTimeStamping()) + countUsage(vars, getEmailProtection()) + 
	  countUsage(vars, getCodeSigning()) + countUsage(vars, getClientAuthentication()) + countUsage(vars, getServerAuthentication()) + 
	  getCustomUsageCount();
    }

    public final int getCustomUsageCount() {
	return FCustomUsages.getCount();
    }


static {
    // The helper has an empty body, so loading the class does nothing further here.
    fpc_init_typed_consts_helper();
}

public static void fpc_init_typed_consts_helper() 
{
}

public boolean getClientAuthentication() 
{
    return FClientAuthentication;
}

public boolean getCodeSigning() 
{
    return FCodeSigning;
}

public boolean getEmailProtection() 
{
    return FEmailProtection;
}

public boolean getOCSPSigning() 
{
    return FOCSPSigning;
}

public boolean getServerAuthentication() 
{
    return FServerAuthentication;
}

public boolean getTimeStamping() 
{
    return FTimeStamping;
}

public void setClientAuthentication(boolean newValue) 
{
    FClientAuthentication = newValue;
}

public void setCodeSigning(boolean newValue) 
{
    FCodeSigning = newValue;
}

public void setEmailProtection(boolean newValue) 
{
    FEmailProtection = newValue;
}

public void setOCSPSigning(boolean newValue) 
{
    FOCSPSigning = newValue;
}

public void setServerAuthentication(boolean newValue) 
{
    FServerAuthentication = newValue;
}

public void setTimeStamping(boolean newValue) 
{
    FTimeStamping = newValue;
}

// Rethrows any throwable without declaring it as checked
@SuppressWarnings("unchecked")
private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
{
    throw (T) thrown;
}

}
