/*
 * Holds a data object's application label, OID bytes and value bytes, which loadProperties reads
 * from the owning manager after the base properties. The byte-array setters store
 * SBUtils.cloneArray results, and Destroy releases both arrays through one-element holders before
 * the base teardown.
 */
package ObnoRix.PKI;

import ObnoRix.Base.SBUtils;

import org.freepascal.rtl.system;

public class TElPKCS11ManagerDataObject extends TElPKCS11ManagerObject 
{
	protected String FApplication;
	
	protected byte[] FOID;
	
	protected byte[] FValue;
	
	protected void loadProperties() throws EElPKCS11Error
	 {
	     super.loadProperties();
	     String[] vApplication = new String[1]; 
	     system.fpc_initialize_array_unicodestring(vApplication, 0);
	     // A missing application string defaults to empty.
	     readStringAttribute(16L, "", vApplication);
	     FApplication = vApplication[0];
	     
	     byte[][] vBytes = new byte[1][]; 
		 system.fpc_initialize_array_dynarr(vBytes, 0);
	     readBinaryAttribute(18L, vBytes);
	     FOID = vBytes[0];
	     
	     byte[][] vValueBytes = new byte[1][]; 
		 system.fpc_initialize_array_dynarr(vValueBytes, 0);
	     readBinaryAttribute(17L, vValueBytes);
	     FValue = vValueBytes[0];
	 }
	
	public void Destroy()
	{
		// The holders let releaseArrays replace the arrays, and the fields take back whatever it
		// leaves; FApplication is not released.
		byte[][] vLocalValue1 = new byte[1][]; 
	    system.fpc_initialize_array_dynarr(vLocalValue1, 0);
	    vLocalValue1[0] = FOID;
	    
		byte[][] vLocalValue2 = new byte[1][]; 
	    system.fpc_initialize_array_dynarr(vLocalValue2, 0);
	    vLocalValue2[0] = FValue;
	    
	    SBUtils.releaseArrays(vLocalValue1, vLocalValue2);
	    
		FOID = vLocalValue1[0]; 
		FValue = vLocalValue2[0];
		
	    super.Destroy();
	}
	
	public final void setOID(byte[] V)
	{
		FOID = SBUtils.cloneArray(V);
	}
	
	public final void setValue(byte[] V)
	{
		FValue = SBUtils.cloneArray(V);
	}
	
	public TElPKCS11ManagerDataObject()
	{
		super();
	}
    	
    public TElPKCS11ManagerDataObject(TElPKCS11Manager Owner) throws EElPKCS11Error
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

	public String getApplication() 
    {
    	return FApplication;
    }

    public byte[] getOID() 
    {
    	return FOID;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public byte[] getValue() 
    {
    	return FValue;
    }    
    
    public void setApplication(String value)
    {
    	this.FApplication = value;
    }
}
