/*
 * Holds a certificate object's attributes as plain fields that loadProperties fills from the
 * owning manager. Each read helper returns its value through a one-element array, which is then
 * unwrapped into the field. The certificate type is decoded first, and it decides which binary
 * attributes are read. Byte-array setters store SBUtils.cloneArray results, getters return the
 * fields as stored, and Destroy releases every byte array before the base teardown.
 */
package ObnoRix.PKI;

import ObnoRix.Base.SBUtils;

import java.util.Date;

import org.freepascal.rtl.system;

public class TElPKCS11ManagerCertificateObject extends TElPKCS11ManagerObject 
{	
	protected byte[] FACAttrTypes;    
	protected byte[] FACIssuer; 
	protected byte[] FACOwner; 
	protected TElPKCS11CertificateCategory FCategory; 
	protected TElPKCS11CertificateType FCertificateType; 
	protected byte[] FIssuer; 
	protected byte[] FSerialNumber; 
	protected byte[] FSubject; 
	protected boolean FTrusted; 
	protected String FURL; 
	protected java.util.Date FValidFrom; //CKA_START_DATE
	protected java.util.Date FValidTo; //CKA_END_DATE
	protected byte[] FValue; 
	
	protected void loadProperties() throws EElPKCS11Error
	 {
	     super.loadProperties();
	     // The one-element array acts as an out parameter for readIntAttribute, with 0 as the
	     // default when the attribute is missing.
	     long[] vCertType = new long[1];
	     readIntAttribute(128L, 0L, vCertType);

	     long AType = vCertType[0];
	  
	     // map the PKCS#11 certificate type value to TElPKCS11CertificateType
	     if (AType >= 0)
	     {      
	        // Only 0, 1, 2 and 2147483648 are recognised; any other value leaves FCertificateType
	        // as it was before this call.
	        if (AType == 0L)
	        	FCertificateType = TElPKCS11CertificateType.pctX509;
	        else if (AType == 1L)
	        	FCertificateType = TElPKCS11CertificateType.pctAttribute;
	        else if (AType == 2L)
	        	FCertificateType = TElPKCS11CertificateType.pctWTLS;
	        else if (AType == 2147483648L)
	        	FCertificateType = TElPKCS11CertificateType.pctVendorDefined;
	     }
	     
	    long[] vCertCategory = new long[1];
	    readIntAttribute(128L, 0L, vCertCategory);
	    // The category is looked up by ordinal through fpcValueOf after the long is narrowed to
	    // int.
	    FCategory = (TElPKCS11CertificateCategory) TElPKCS11CertificateCategory.fpcValueOf((int)vCertCategory[0]);
	    
	    boolean[] vTrusted = new boolean[1];
	    // Trusted defaults to false when the attribute is missing.
	    readBoolAttribute(134L, false, vTrusted);
	    FTrusted = vTrusted[0]; 
	    
	    java.util.Date[] vStartDate = new java.util.Date[1];
	    // The validity dates use the start and end date attributes, and no explicit default is
	    // passed.
	    readDateAttribute(272L, vStartDate);
	    FValidFrom = vStartDate[0]; 
	    
	    java.util.Date[] vEndDate = new java.util.Date[1];
	    readDateAttribute(273L, vEndDate);
	    FValidTo = vEndDate[0]; 	
	    
	    // Resets subject, issuer, value, serial number and URL so that a type which skips a block
	    // below ends with empty values instead of data from an earlier load.
	    FSubject = SBUtils.emptyArray();
	    FIssuer = SBUtils.emptyArray();
	    FSubject = SBUtils.emptyArray();
	    FValue = SBUtils.emptyArray();
	    FSerialNumber = SBUtils.emptyArray();
	    FURL = "";

	    // Ordinals 0 and 1 read subject, issuer, value and URL; for ordinal 0 the next block also
	    // runs and overwrites FValue, so only the second read survives.
	    if ((FCertificateType.fpcOrdinal() == 0) || 
	        (FCertificateType.fpcOrdinal() == 1))
	    {		       
		       byte[][] vDataBytes = new byte[1][]; 
		       system.fpc_initialize_array_dynarr(vDataBytes, 0);
		       readBinaryAttribute(257L, vDataBytes);
		       FSubject = vDataBytes[0];
		       byte[][] vIssuerBytes = new byte[1][]; 
		       system.fpc_initialize_array_dynarr(vIssuerBytes, 0);
		       readBinaryAttribute(129L, vIssuerBytes);
		       FIssuer = vIssuerBytes[0]; 
		       byte[][] vValueBytes = new byte[1][]; 
		       system.fpc_initialize_array_dynarr(vValueBytes, 0);
		       readBinaryAttribute(17L, vValueBytes);
		       FValue = vValueBytes[0]; 
		       
		       String[] vStrData = new String[1];   
		       system.fpc_initialize_array_unicodestring(vStrData, 0);
		       readStringAttribute(137L, "", vStrData);		    		   
		       FURL = vStrData[0];
	    }
	    if ((FCertificateType.fpcOrdinal() == 0) || 
	        (FCertificateType.fpcOrdinal() == 2))
	    {
	    	byte[][] vBytes = new byte[1][]; 
		    system.fpc_initialize_array_dynarr(vBytes, 0);
		    readBinaryAttribute(130L, vBytes);    
		    FValue = vBytes[0];
	    }
    
	    // Ordinal 2 also fills the three AC fields; for other ordinals they are left untouched and
	    // keep their earlier values or null.
	    if (FCertificateType.fpcOrdinal() == 2)
	    {
	    	byte[][] vBytes = new byte[1][]; 
		    system.fpc_initialize_array_dynarr(vBytes, 0);
		    readBinaryAttribute(132L, vBytes);    
		    FACOwner = vBytes[0];
		    
		    byte[][] vIssuerBytes = new byte[1][]; 
		    system.fpc_initialize_array_dynarr(vIssuerBytes, 0);
		    readBinaryAttribute(131L, vIssuerBytes);    
		    FACIssuer = vIssuerBytes[0];
		    
		    byte[][] vAttrTypesBytes = new byte[1][]; 
		    system.fpc_initialize_array_dynarr(vAttrTypesBytes, 0);
		    readBinaryAttribute(133L, vAttrTypesBytes);    
		    FACAttrTypes = vAttrTypesBytes[0];
	    }
	 }
	
	public void Destroy()
	{
		// Each field is wrapped in a one-element holder so releaseArrays can replace the arrays in
		// place, and the holders are read back afterwards; FURL and the dates are not released
		// here.
		byte[][] vLocalValue1 = new byte[1][]; 
	    system.fpc_initialize_array_dynarr(vLocalValue1, 0);
	    vLocalValue1[0] = FACAttrTypes;
	    
		byte[][] vLocalValue2 = new byte[1][]; 
	    system.fpc_initialize_array_dynarr(vLocalValue2, 0);
	    vLocalValue2[0] = FACIssuer;
	    
		byte[][] vLocalValue3 = new byte[1][]; 
	    system.fpc_initialize_array_dynarr(vLocalValue3, 0);
	    vLocalValue3[0] = FACOwner;  
	    
		byte[][] vLocalValue4 = new byte[1][]; 
	    system.fpc_initialize_array_dynarr(vLocalValue4, 0);
	    vLocalValue4[0] = FIssuer;  
	    
		byte[][] vLocalValue5 = new byte[1][]; 
	    system.fpc_initialize_array_dynarr(vLocalValue5, 0);
	    vLocalValue5[0] = FSerialNumber;
	    
		byte[][] vLocalValue6 = new byte[1][]; 
	    system.fpc_initialize_array_dynarr(vLocalValue6, 0);
	    vLocalValue6[0] = FSubject;
	    
		byte[][] vLocalValue7 = new byte[1][]; 
	    system.fpc_initialize_array_dynarr(vLocalValue7, 0);
	    vLocalValue7[0] = FValue;
	    
	    // All seven holders go to a single releaseArrays call before any field is reassigned.
	    SBUtils.releaseArrays(vLocalValue1, vLocalValue2, vLocalValue3, vLocalValue4, vLocalValue5, vLocalValue6, vLocalValue7);
	    
		FACAttrTypes = vLocalValue1[0]; 
		FACIssuer = vLocalValue2[0];
		FACOwner = vLocalValue3[0];
		FIssuer = vLocalValue4[0];
		FSerialNumber = vLocalValue5[0];
		FSubject = vLocalValue6[0];
		FValue = vLocalValue7[0];
		
	    super.Destroy();
	}
	
	/**
	 * Stores the array returned by SBUtils.cloneArray rather than V itself; the other byte-array
	 * setters below follow the same pattern.
	 */
	public final void setACAttrTypes(byte[] V)
    {
        FACAttrTypes = SBUtils.cloneArray(V);
    }
    
    public final void setACIssuer(byte[] V)
    {
        FACIssuer = SBUtils.cloneArray(V);
    }


    public final void setACOwner(byte[] V)
    {
        FACOwner = SBUtils.cloneArray(V);
    }


    public final void setIssuer(byte[] V)
    {
        FIssuer = SBUtils.cloneArray(V);
    }


    public final void setSerialNumber(byte[] V)
    {
        FSerialNumber = SBUtils.cloneArray(V);
    }


    public final void setSubject(byte[] V)
    {
        FSubject = SBUtils.cloneArray(V);
    }


    public final void setValue(byte[] V)
    {
        FValue = SBUtils.cloneArray(V);
    }
	
	public TElPKCS11ManagerCertificateObject()
	{
		super();
	}
    	
    /**
     * Passes Owner on to TElPKCS11ManagerObject, which may raise EElPKCS11Error.
     */
    public TElPKCS11ManagerCertificateObject(TElPKCS11Manager Owner) throws EElPKCS11Error
    {
    	super(Owner);
    }
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	static 
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * The byte-array getters return the stored field itself, so a caller that modifies the result
	 * changes this object's state.
	 */
	public byte[] getACAttrTypes() 
	{
		return FACAttrTypes;
	}

	public byte[] getACIssuer()
	{
		return FACIssuer;
	}

	public byte[] getACOwner() 
	{
		return FACOwner;
	}

	public TElPKCS11CertificateCategory getCategory() 
	{
		return FCategory;
	}

	public TElPKCS11CertificateType getCertificateType() 
	{
		return FCertificateType;
	}

	public byte[] getIssuer() 
	{
		return FIssuer;
	}

	public byte[] getSerialNumber() 
	{
		return FSerialNumber;
	}

	public byte[] getSubject() 
	{
		return FSubject;
	}

	public boolean getTrusted() 
	{
		return FTrusted;
	}

	public String getURL() 
	{
		return FURL;
	}

	public java.util.Date getValidFrom() 
	{
		return FValidFrom;
	}

	public java.util.Date getValidTo() 
	{
		return FValidTo;
	}

	public byte[] getValue() 
	{
		return FValue;
	}	
	
	/**
	 * Unlike the byte-array setters, these setters store the value reference as given.
	 */
	public void setCategory(TElPKCS11CertificateCategory value)
	{
		this.FCategory = value;
	}
	
	public void setCertificateType(TElPKCS11CertificateType value)
	{
		this.FCertificateType = value;
	}
	
	public void setTrusted(boolean value)
	{
		this.FTrusted = value;
	}
	
	public void setURL(String value)
	{
		this.FURL = value;
	}
	
	public void setValidFrom(Date value)
	{
		this.FValidFrom = value;
	}
	
	public void setValidTo(Date value)
	{
		this.FValidTo = value;
	}
}
