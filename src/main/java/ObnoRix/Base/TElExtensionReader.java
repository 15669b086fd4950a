package ObnoRix.Base;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.TObject;

public class TElExtensionReader extends TObject
{
    
    TElCertificateExtensions FCertificateExtensions;
    boolean FStrictMode;

    public TElExtensionReader(TElCertificateExtensions Exts, boolean StrictMode) 
    {
        super();
        this.FCertificateExtensions = Exts;
        this.FStrictMode = StrictMode;
    }

    public final void parseExtension(byte[] OID, boolean Critical, byte[] Content) throws EElCertificateError 
    {
        TElCustomExtension Exten;
        
        if (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBX509Ext.SB_CERT_OID_BASIC_CONSTRAINTS)) || 
            SBUtils.compareContent(OID, SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("U\u001d\n", (short) 0))))
        {
            Exten = FCertificateExtensions.getBasicConstraints();
            FCertificateExtensions.setIncluded(FCertificateExtensions.getIncluded() | 0x100);
        }
        
        else
        
        if (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBX509Ext.SB_CERT_OID_AUTHORITY_KEY_IDENTIFIER)) || 
            SBUtils.compareContent(OID, SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("U\u001d\u0001", (short) 0))))
        {
            Exten = FCertificateExtensions.getAuthorityKeyIdentifier();
            FCertificateExtensions.setIncluded(FCertificateExtensions.getIncluded() | 1);
            if (FStrictMode && Critical)
                throw new EElCertificateError("Non-critical extension is marked as critical");
        }
        
        else
        
        if (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBX509Ext.SB_CERT_OID_SUBJECT_KEY_IDENTIFIER)))
        {
            Exten = FCertificateExtensions.getSubjectKeyIdentifier();
            FCertificateExtensions.setIncluded(FCertificateExtensions.getIncluded() | 2);
            if (FStrictMode && Critical)
                throw new EElCertificateError("Non-critical extension is marked as critical");
        }
        
        else
        
        if (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBX509Ext.SB_CERT_OID_KEY_USAGE)))
        {        
            Exten = FCertificateExtensions.getKeyUsage();
            FCertificateExtensions.setIncluded(FCertificateExtensions.getIncluded() | 4);
        }
        
        else
        
        if (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBX509Ext.SB_CERT_OID_PRIVATE_KEY_USAGE_PERIOD)))
        {
            Exten = FCertificateExtensions.getPrivateKeyUsagePeriod();
            FCertificateExtensions.setIncluded(FCertificateExtensions.getIncluded() | 8);
        }
        
        else
        
        if (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBX509Ext.SB_CERT_OID_CERTIFICATE_POLICIES)))
        {
            Exten = FCertificateExtensions.getCertificatePolicies();
            FCertificateExtensions.setIncluded(FCertificateExtensions.getIncluded() | 0x10);
        }
        
        else
        
        if (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBX509Ext.SB_CERT_OID_POLICY_MAPPINGS)))
        {
            Exten = FCertificateExtensions.getPolicyMappings();
            FCertificateExtensions.setIncluded(FCertificateExtensions.getIncluded() | 0x20);
            if (FStrictMode && Critical)
                throw new EElCertificateError("Non-critical extension is marked as critical");
        }
        
        else
        
        if (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBX509Ext.SB_CERT_OID_POLICY_CONSTRAINTS)))
        {
            Exten = FCertificateExtensions.getPolicyConstraints();
            FCertificateExtensions.setIncluded(FCertificateExtensions.getIncluded() | 0x400);
        }
        
        else
        
        if (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBX509Ext.SB_CERT_OID_EXTENDED_KEY_USAGE)))
        {
            Exten = FCertificateExtensions.getExtendedKeyUsage();
            FCertificateExtensions.setIncluded(FCertificateExtensions.getIncluded() | 0x800);
        }
        
        else
        
        if (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBX509Ext.SB_CERT_OID_AUTHORITY_INFORMATION_ACCESS)))
        {
            Exten = FCertificateExtensions.getAuthorityInformationAccess();
            FCertificateExtensions.setIncluded(FCertificateExtensions.getIncluded() | 0x2000);
            if (FStrictMode && Critical)
                throw new EElCertificateError("Non-critical extension is marked as critical");
        }
        
        else
        
        if (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBX509Ext.SB_CERT_OID_NAME_CONSTRAINTS)))
        {
            Exten = FCertificateExtensions.getNameConstraints();
            FCertificateExtensions.setIncluded(FCertificateExtensions.getIncluded() | 0x200);
        }
        
        else
        
        if (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBX509Ext.SB_CERT_OID_CRL_DISTRIBUTION_POINTS)))
        {
            Exten = FCertificateExtensions.getCRLDistributionPoints();
            FCertificateExtensions.setIncluded(FCertificateExtensions.getIncluded() | 0x1000);
        }
        
        else
        
        if (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBX509Ext.SB_CERT_OID_ISSUER_ALTERNATIVE_NAME)))
        {
            Exten = FCertificateExtensions.getIssuerAlternativeName();
            FCertificateExtensions.setIncluded(FCertificateExtensions.getIncluded() | 0x80);
        }
        
        else
        
        if (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBX509Ext.SB_CERT_OID_SUBJECT_ALTERNATIVE_NAME)))
        {
            Exten = FCertificateExtensions.getSubjectAlternativeName();
            FCertificateExtensions.setIncluded(FCertificateExtensions.getIncluded() | 0x40);
        }
        
        else
        
        if (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBX509Ext.SB_CERT_OID_NETSCAPE_CERT_TYPE)))
        {
            Exten = FCertificateExtensions.getNetscapeCertType();
            FCertificateExtensions.setIncluded(FCertificateExtensions.getIncluded() | 0x4000);
        }
        
        else
        
        if (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBX509Ext.SB_CERT_OID_NETSCAPE_BASE_URL)))
        {
            Exten = FCertificateExtensions.getNetscapeBaseURL();
            FCertificateExtensions.setIncluded(FCertificateExtensions.getIncluded() | 0x8000);
        }
        
        else
        
        if (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBX509Ext.SB_CERT_OID_NETSCAPE_REVOKE_URL)))
        {
            Exten = FCertificateExtensions.getNetscapeRevokeURL();
            FCertificateExtensions.setIncluded(FCertificateExtensions.getIncluded() | 0x10000);
        }
        
        else
        
        if (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBX509Ext.SB_CERT_OID_NETSCAPE_CA_REVOKE_URL)))
        {
            Exten = FCertificateExtensions.getNetscapeCARevokeURL();
            FCertificateExtensions.setIncluded(FCertificateExtensions.getIncluded() | 0x20000);
        }
        
        else
        
        if (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBX509Ext.SB_CERT_OID_NETSCAPE_RENEWAL_URL)))
        {
            Exten = FCertificateExtensions.getNetscapeRenewalURL();
            FCertificateExtensions.setIncluded(FCertificateExtensions.getIncluded() | 0x40000);
        }
        
        else
        
        if (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBX509Ext.SB_CERT_OID_NETSCAPE_CA_POLICY)))
        {
            Exten = FCertificateExtensions.getNetscapeCAPolicy();
            FCertificateExtensions.setIncluded(FCertificateExtensions.getIncluded() | 0x80000);
        }
        
        else
        
        if (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBX509Ext.SB_CERT_OID_NETSCAPE_SERVER_NAME)))
        {
            Exten = FCertificateExtensions.getNetscapeServerName();
            FCertificateExtensions.setIncluded(FCertificateExtensions.getIncluded() | 0x100000);
        }
        
        else
        
        if (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBX509Ext.SB_CERT_OID_NETSCAPE_COMMENT)))
        {
            Exten = FCertificateExtensions.getNetscapeComment();
            FCertificateExtensions.setIncluded(FCertificateExtensions.getIncluded() | 0x200000);
        }
        else                
        if (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_COMMON_NAME)) )
        {
            Exten = FCertificateExtensions.getCommonName();
            FCertificateExtensions.setIncluded(FCertificateExtensions.getIncluded() | 0x400000);
        }else        
        if (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBX509Ext.SB_CERT_OID_SUBJECT_DIRECTORY_ATTRIBUTES)) )
        {
            Exten = FCertificateExtensions.getSubjectDirectoryAttributes();
            FCertificateExtensions.setIncluded(FCertificateExtensions.getIncluded() | 0x800000);
        }
        else
        {
            Exten = new TElCustomExtension();
            FCertificateExtensions.FOtherList.add_2(Exten);
        }

        if (Exten != null)
        {
            Exten.setCritical(Critical);
            try
            {
            Exten.setValue(Content);
            }
            catch(Throwable E)
            {
                if (Critical && FStrictMode)
                    throw E;

            }

            Exten.setOID(OID);
        }

    }

    public TElExtensionReader()
    {
    }

public TElCertificateExtensions getExtensions() 
{
    return FCertificateExtensions;
}

static {
    fpc_init_typed_consts_helper();
}

public static void fpc_init_typed_consts_helper() 
{
}


    

}
