/*
 * Keeps the text value of a certificate extension that is a single ASN.1 string. setValue hands
 * the raw bytes to the base class, parses them as a tag, and keeps the decoded text only when they
 * hold one primitive field tagged 19, 22 or 26. getOID picks the identifier by testing which
 * subclass the instance is, and returns an empty array for any other class. clear empties the text
 * after the base state is cleared.
 */
package ObnoRix.Base;

import org.freepascal.rtl.system;

public class TElNetscapeString extends TElCustomExtension
{
	
	/**
	 * Decoded text, set by setValue or directly by setContent, and empty after clear.
	 */
	protected String FContent;
	
	@Override
    public void setValue(byte[] Value)
    {
        TElASN1ConstrainedTag Tag;

        super.setValue(Value);
        // The tag object is freed in the finally block, so it is released even when
        // raiseInvalidExtensionError throws.
        Tag = TElASN1ConstrainedTag.createInstance();
        try {
            // Input that cannot be parsed raises an error. Input that parses but is not exactly
            // one primitive field, or whose tag is none of the three below, leaves FContent
            // empty, as super.setValue clears it.
            if (!Tag.loadFromBuffer(Value)) {
                raiseInvalidExtensionError();
            }
            else
            if ((Tag.getCount() == 1) && !Tag.getField(0).getIsConstrained()) {
                // PrintableString, IA5String, VisibleString
                switch (Tag.getField(0).getTagId() & 255) {
                    case 19:
                    case 22:
                    case 26:
                    {
	                    // The tag id is masked to its low 8 bits for both the switch and the read,
	                    // so the same value picks the case and the string decoding.
	                    FContent = SBASN1Tree.asn1ReadString(((TElASN1SimpleTag)(Tag.getField(0))).getContent(), Tag.getField(0).getTagId() & 255);
	                }	break;
                }
            }
        }
        finally {
            Object[] TagHolder = {Tag};
            SBUtils.freeAndNil(TagHolder);
            Tag = (TElASN1ConstrainedTag)TagHolder[0];
        }
    }
    
    @Override
    protected void clear()
    {
        super.clear();
        String[] StrHolder = new String[1]; system.fpc_initialize_array_unicodestring(StrHolder,0); StrHolder[0] = FContent;
        SBUtils.setLength(StrHolder, 0);
        FContent = StrHolder[0];
    }
    
    @Override
    public byte[] getOID()
    {
        byte[] result;

        // The tests run from top to bottom and the first matching type decides; any class not
        // listed, including this one, gets an empty OID.
        if (this instanceof TElNetscapeBaseURL) {
            result = TByteArrayConst.assign(SBX509Ext.SB_CERT_OID_NETSCAPE_BASE_URL);
        }
        else
        if (this instanceof TElNetscapeRevokeURL) {
            result = TByteArrayConst.assign(SBX509Ext.SB_CERT_OID_NETSCAPE_REVOKE_URL);
        }
        else
        if (this instanceof TElNetscapeCARevokeURL) {
            result = TByteArrayConst.assign(SBX509Ext.SB_CERT_OID_NETSCAPE_CA_REVOKE_URL);
        }
        else
        if (this instanceof TElNetscapeRenewalURL) {
            result = TByteArrayConst.assign(SBX509Ext.SB_CERT_OID_NETSCAPE_RENEWAL_URL);
        }
        else
        if (this instanceof TElNetscapeCAPolicy) {
            result = TByteArrayConst.assign(SBX509Ext.SB_CERT_OID_NETSCAPE_CA_POLICY);
        }
        else
        if (this instanceof TElNetscapeServerName) {
            result = TByteArrayConst.assign(SBX509Ext.SB_CERT_OID_NETSCAPE_SERVER_NAME);
        }
        else
        if (this instanceof TElNetscapeComment) {
            result = TByteArrayConst.assign(SBX509Ext.SB_CERT_OID_NETSCAPE_COMMENT);
        }
        else
        if (this instanceof TElCommonName) {
            result = TByteArrayConst.assign(SBConstants.SB_CERT_OID_COMMON_NAME);
        }
        else {
            result = SBUtils.emptyArray();
        }

        return result;
    }
    public String getContent()
    {
        return FContent;
    }
    
    public void setContent(String value)
    {
    	// Sets the field only; no tag or encoding check is made here.
    	FContent = value;
    }

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
		
	}
    


}
