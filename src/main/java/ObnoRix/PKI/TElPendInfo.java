/*
 * Holds a pending token and a time. The token is copied on set and released by Destroy, while the
 * time is stored as given.
 */
package ObnoRix.PKI;

import ObnoRix.Base.SBUtils;

import java.util.Date;

import org.freepascal.rtl.TObject;

public class TElPendInfo extends TObject
{
	protected byte[] FPendToken;
	protected Date FPendTime;

	public void Destroy()
	{
		byte[][] TempArray;
		TempArray = new byte[][]{FPendToken};
		SBUtils.releaseArray(TempArray);
		FPendToken = TempArray[0];
		super.Destroy();
	}

	/**
	 * Returns the stored array itself, so changes made by the caller reach this object.
	 */
	public final byte[] getPendToken()
	{
		return FPendToken;
	}
	
	public final void setPendToken(byte[] Value)
	{
		FPendToken = SBUtils.cloneArray(Value);
	}
	
	public final Date getPendTime()
	{
		return FPendTime;
	}
	
	public final void setPendTime(Date Value)
	{
		FPendTime = Value;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
}
