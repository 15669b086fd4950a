/*
 * Holds two provider settings, the maximum public key size (8192 from init) and whether keys are
 * stored (false from init), and assign copies both from another options object.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElCustomCryptoProviderOptions extends TObject 
{
	protected int FMaxPublicKeySize;
	protected boolean FStoreKeys;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElCustomCryptoProviderOptions()
	{
		super();
		init();
	}

	protected void init() 
	{
		FMaxPublicKeySize = 8192;
		FStoreKeys = false;
	}

	/**
	 * Options must be non-null; both fields are copied directly.
	 */
	public void assign(TElCustomCryptoProviderOptions Options) 
	{
		FMaxPublicKeySize = Options.FMaxPublicKeySize;
		FStoreKeys = Options.FStoreKeys;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public int getMaxPublicKeySize()
	{
		return FMaxPublicKeySize;
	}

	public boolean getStoreKeys()
	{
		return FStoreKeys;
	}

	public void setMaxPublicKeySize(int value)
	{
		FMaxPublicKeySize = value;
	}

	public void setStoreKeys(boolean value)
	{
		FStoreKeys = value;
	}

}
