package ObnoRix.Base;

/*
 *
 * HMAC Key Material Class
 * Implements HMAC key handling
 *
 */
public class TElHMACKeyMaterial extends TElKeyMaterial
{
	/*
	 * Destroys the object instance
	 */
	public void Destroy()
	{
		super.Destroy();
		// super.Destroy() already ran; the key goes back to its own provider, which may differ
		// from FCryptoProvider.
		if (FKey != null)
		{
			TElCustomCryptoProvider cryptoProvider;
			cryptoProvider = FKey.getCryptoProvider();
			TElCustomCryptoKey[] tempVar = {FKey};
			cryptoProvider.releaseKey(tempVar);
			FKey = tempVar[0];
		}
		FKey = null;
		FCryptoProvider = null;
		FCryptoProviderManager = null;
	}
	
	public final byte[] getKey_2()
	{
		byte[] result;
		// FKey is null after the no-argument constructor or Destroy, so this then fails.
		result = FKey.getValue();
		return result;
	}
	
	public final void setKey(byte[] Value)
	{
		// The array is copied, so later changes to Value by the caller do not reach the key.
		FKey.setValue(SBUtils.cloneArray(Value));
	}
	
	public final byte[] getNonce()
	{
		byte[] result;
		result = FKey.getIV();
		return result;
	}
	
	public final void setNonce(byte[] Value)
	{
		// Copied for the same reason as in setKey.
		FKey.setIV(SBUtils.cloneArray(Value));
	}
	
	public final TElCustomCryptoProvider getCryptoProvider()
	{
		TElCustomCryptoProvider result;
		result = FCryptoProvider;
		return result;
	}
	
	/*
	 * Constructs an HMAC Key Material instance
	 */
	public TElHMACKeyMaterial(TElCustomCryptoProvider Prov)
	{
		// without a provider, pick one from the default manager
		if (Prov == null)
		{
			Prov = SBCryptoProvManager.defaultCryptoProviderManager().getSuitableProvider(11, 29448, 0, null, null);
		}
		FKey = Prov.createKey(29448, 0, null);
		FCryptoProvider = Prov;
	}
	
	/*
	 * Constructs an HMAC Key Material instance
	 */
	public TElHMACKeyMaterial(TElCustomCryptoKey Key, TElCustomCryptoProvider Prov)
	{
		TElCustomCryptoProvider _Prov = (TElCustomCryptoProvider)Prov;
		// Without a provider, the key's own provider is used.
		if (_Prov == null)
			_Prov = Key.getCryptoProvider();
		FKey = Key;
		FCryptoProvider = _Prov;
	}
	
	/*
	 * Constructs an HMAC Key Material instance
	 */
	public TElHMACKeyMaterial(TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Prov)
	{
		// without a provider, pick one from the given or default manager
		if ((Prov == null))
		{
			if (Manager == null)
				Manager = SBCryptoProvManager.defaultCryptoProviderManager();
			Prov = Manager.getSuitableProvider(11, 29448, 0, null, null);
		}
		FKey = Prov.createKey(29448, 0, null);
		FCryptoProvider = Prov;
		// Stores the default manager when both arguments were null, otherwise Manager as passed,
		// even null.
		FCryptoProviderManager = Manager;
	}
	
	/*
	 * Constructs an HMAC Key Material instance
	 */
	public TElHMACKeyMaterial(TElCustomCryptoKey Key, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Prov)
	{
		TElCustomCryptoProvider _Prov = (TElCustomCryptoProvider)Prov;
		if (_Prov == null)
			_Prov = Key.getCryptoProvider();
		FKey = Key;
		FCryptoProvider = _Prov;
		FCryptoProviderManager = Manager;
	}
	
	public TElHMACKeyMaterial()
	{
	}
	
	TElCustomCryptoKey FKey;
	TElCustomCryptoProvider FCryptoProvider;
	TElCustomCryptoProviderManager FCryptoProviderManager;
	
	public static void fpc_init_typed_consts_helper()
	{
		
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
}
