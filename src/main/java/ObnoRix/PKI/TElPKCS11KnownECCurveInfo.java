/*
 * Holds one elliptic curve's bit size, name and OID bytes as plain fields, with no behaviour of
 * its own.
 */
package ObnoRix.PKI;

import org.freepascal.rtl.TObject;

class TElPKCS11KnownECCurveInfo extends TObject
{
	protected int FBits;
	protected String FName;
	protected byte[] FOID;
	
	public TElPKCS11KnownECCurveInfo()
	{
		super();
	}
	
	protected static void fpc_init_typed_consts_helper()
	{
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
}
