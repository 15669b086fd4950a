/*
 * Base type that keeps a secret byte array, copied on set and returned as stored, and a password
 * length that subclasses set directly.
 */
package ObnoRix.PKI;

import ObnoRix.Base.SBUtils;

import org.freepascal.rtl.TObject;

public class TElOTPClass extends TObject
{
	protected byte[] FKeySecret;
	protected int FPasswordLen;

	public TElOTPClass()
	{
		super();
	}

	public void Destroy()
	{
		super.Destroy();
	}

	protected byte[] getKeySecret()
	{
		return FKeySecret;
	}

	protected void setKeySecret(byte[] Value)
	{
		FKeySecret = SBUtils.cloneArray(Value);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
}
