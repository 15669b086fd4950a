/*
 * Adds validity dates to a manager-side key object: loadProperties reads the start and end date
 * attributes into FValidFrom and FValidTo after the base properties load. The setters change only
 * these fields and write nothing back through the manager.
 */
package ObnoRix.PKI;

public class TElPKCS11ManagerKeyObject extends TElPKCS11ManagerObject 
{
	protected java.util.Date FValidFrom;
	
	protected java.util.Date FValidTo;
	
	protected void loadProperties() throws EElPKCS11Error
	{
		super.loadProperties();
		// Dates come back through one-element arrays, and no default is passed, so the result for
		// a missing attribute is whatever readDateAttribute leaves.
		java.util.Date[] vStartDate = new java.util.Date[1];
	    readDateAttribute(272L, vStartDate);
	    FValidFrom = vStartDate[0];
	    
	    java.util.Date[] vEndDate = new java.util.Date[1];
	    readDateAttribute(273L, vEndDate);
	    FValidTo = vEndDate[0];
	}
	
	public TElPKCS11ManagerKeyObject()
	{
		super();
	}
    	
    public TElPKCS11ManagerKeyObject(TElPKCS11Manager Owner) throws EElPKCS11Error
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

	public java.util.Date getValidFrom() 
	{
		return FValidFrom;
	}

	public java.util.Date getValidTo() 
	{
		return FValidTo;
	}
	
	public void setValidFrom(java.util.Date value) 
	{
		this.FValidFrom = value;
	}

	public void setValidTo(java.util.Date value) 
	{
		this.FValidTo = value;
	}
		
}
