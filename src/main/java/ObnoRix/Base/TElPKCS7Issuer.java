/*
 * Stores how a PKCS#7 recipient identifies a certificate: either an issuer name with a serial
 * number or a subject key identifier. The issuer type chooses between them and defaults to
 * issuer-and-serial-number. Byte fields are cloned on set and on assign. The issuer name object is
 * created, owned and freed here.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElPKCS7Issuer extends TObject 
{
	protected byte[] FSerialNumber;
	protected byte[] FSubjectKeyIdentifier;
	protected TElRelativeDistinguishedName FIssuer;
	protected TSBPKCS7IssuerType FIssuerType;

    static
    {
        fpc_init_typed_consts_helper();
    }
	
    public TElPKCS7Issuer() 
    {
        super();
        FIssuer = new TElRelativeDistinguishedName();
    	FIssuerType = TSBPKCS7IssuerType.itIssuerAndSerialNumber;
    }

    @Override
	public void Destroy() 
	{
        Object __TempObject0 [] = { FIssuer };
        SBUtils.freeAndNil(__TempObject0);
        FIssuer = (TElRelativeDistinguishedName) __TempObject0[0];
        byte[][] __TempObject1 = new byte [1][];
        __TempObject1[0] = FSerialNumber;
        byte[][] __TempObject2 = new byte [1][];
        __TempObject2[0] = FSubjectKeyIdentifier;
        SBUtils.releaseArrays (__TempObject1,__TempObject2);
        FSerialNumber = __TempObject1[0];
        FSubjectKeyIdentifier = __TempObject2[0];
        super.Destroy();
    }
    
    public final void assign(TElPKCS7Issuer Source) 
    {
        // Byte arrays are cloned. The issuer name is copied into the existing FIssuer rather than
        // shared with Source, so freeing Source later does not affect this object.
        FSerialNumber = SBUtils.cloneArray(Source.FSerialNumber);
        FIssuer.assign(Source.FIssuer);
        FIssuerType = Source.getIssuerType();
        setSubjectKeyIdentifier(Source.getSubjectKeyIdentifier());
    }

    /**
     * Clones V so that later changes to the caller's array do not reach this object; the getters
     * return the stored array itself, not a copy.
     */
    public final void setSerialNumber(byte[] V) 
    {
        FSerialNumber = SBUtils.cloneArray(V);
    }

    public final void setSubjectKeyIdentifier(byte[] V) 
    {
        FSubjectKeyIdentifier = SBUtils.cloneArray(V);
    }
    
    public TElRelativeDistinguishedName getIssuer() {
        return FIssuer;
    }
    
    public TSBPKCS7IssuerType getIssuerType() {
        return FIssuerType;
    }

    public byte[] getSerialNumber() {
        return FSerialNumber;
    }
    
    public byte[] getSubjectKeyIdentifier() {
        return FSubjectKeyIdentifier;
    }
    
    public void setIssuerType(TSBPKCS7IssuerType value) {
        FIssuerType = value;
    }

	static public void fpc_init_typed_consts_helper()
	{
	}
}
