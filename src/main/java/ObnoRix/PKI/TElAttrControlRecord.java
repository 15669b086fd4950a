/*
 * Pairs a control attribute class with an OID; setOID stores cloneArray's result, and both getters
 * return the fields directly.
 */
package ObnoRix.PKI;

import ObnoRix.Base.SBUtils;

import org.freepascal.rtl.TObject;

class TElAttrControlRecord extends TObject 
{
	Class<? extends TElControlAttribute> FCls;
	byte[] FOID;

	public final void setOID(byte[] V)
	{
		FOID = SBUtils.cloneArray(V);
	}


	public TElAttrControlRecord()
	{
	}


	public Class getCls()
	{
		return FCls;
	}


	public byte[] getOID()
	{
		return FOID;
	}


	public void setCls(Class<? extends TElControlAttribute> Value)
	{
		FCls = Value;
	}


}
