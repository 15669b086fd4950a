/*
 * Pairs an access method, kept as raw bytes, with an access location held as a TElGeneralName that
 * this object owns and frees in Destroy.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElAccessDescription extends TObject
{
	protected TElGeneralName FGeneralName = new TElGeneralName();
	protected byte[] FAccessMethod;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public void Destroy()
	{
		Object[] ptrFGeneralName= new Object[]{FGeneralName};
		SBUtils.freeAndNil(ptrFGeneralName);
		FGeneralName = (TElGeneralName)ptrFGeneralName[0];
		super.Destroy();
	}

	public final void setAccessMethod(byte[] V)
	{
		FAccessMethod = SBUtils.cloneArray(V);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public TElGeneralName getAccessLocation()
	{
		return FGeneralName;
	}

	/**
	 * Returns the stored array itself, so the caller shares it.
	 */
	public byte[] getAccessMethod()
	{
		return FAccessMethod;
	}
}
