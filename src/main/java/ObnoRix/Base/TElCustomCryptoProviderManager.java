/*
 * Keeps a list of cryptographic providers plus one default provider, and picks a provider for a
 * requested operation or algorithm. Every query takes the FLock read lock and every change to the
 * list or default takes the write lock, releasing it in a finally block. Registering a provider
 * points its manager back-reference at this object, and the first provider registered becomes the
 * default. The getSuitableProvider overloads try the default first and then scan enabled providers
 * in list order, throwing when none fits. The support checks and the property and class queries
 * scan enabled providers only, and the first match wins.
 */
package ObnoRix.Base;

import ObnoRix.PKI.EElPKCS11CryptoProviderError;

import org.freepascal.rtl.TObject;

public class TElCustomCryptoProviderManager extends TObject 
{
	/**
	 * Providers in registration order; every scan walks this order, so an earlier registration
	 * wins when several providers support the same request.
	 */
	protected ArrayList FProviders = new ArrayList();
	/**
	 * Reader/writer lock: queries use waitToRead, changes use waitToWrite, and each path releases
	 * it with done in a finally block.
	 */
	protected TElSharedResource FLock = new TElSharedResource();
	/**
	 * Set by the first registerCryptoProvider call or explicitly; the getSuitableProvider
	 * overloads call methods on it directly, so at least one provider must be registered before
	 * they are used.
	 */
	protected TElCustomCryptoProvider FDefaultProvider = null;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElCustomCryptoProviderManager()
	{
		super();
		init();
	}

	public void Destroy()
	{
		// deinit runs before the lock and list are freed, so subclass cleanup can still use them.
		deinit();
		Object[] res = new Object[]{FLock};
		SBUtils.freeAndNil(res);
		FLock = (TElSharedResource)res[0];
		res = new Object[]{FProviders};
		SBUtils.freeAndNil(res);
		FProviders = (ArrayList)res[0];
		super.Destroy();
	}

	public void init()
	{
	}

	public void deinit()
	{
	}

	/**
	 * Adds Prov under the write lock, sets its manager back-reference to this manager, and returns
	 * the index reported by add_2; only the first provider ever added here becomes the default
	 * automatically.
	 */
	public final int registerCryptoProvider(TElCustomCryptoProvider Prov)
	{
		int result;
		FLock.waitToWrite();
		try 
		{
			Prov.setCryptoProviderManager(this);
			result = FProviders.add_2(Prov);
			if (FDefaultProvider == null)
			{
				FDefaultProvider = Prov;
			}
		}
		finally
		{
			FLock.done();
		}
		return result;
	}

	/**
	 * Refuses to remove the current default by throwing; a provider that is not in the list is
	 * ignored without error, and a removed one has its manager back-reference cleared.
	 */
	public final void unregisterCryptoProvider(TElCustomCryptoProvider Prov) throws EElCryptoProviderManagerError
	{
		FLock.waitToWrite();
		try 
		{
			if (getDefaultCryptoProvider() == Prov)
			{
				throw new EElCryptoProviderManagerError("Cannot unregister the default cryptographic provider");
			}
			int Index = FProviders.indexOf(Prov);
			if (Index >= 0)
			{
				Prov.FCryptoProviderManager = null;
				FProviders.removeAt(Index);
			}
		}
		finally
		{
			FLock.done();
		}
	}

	/**
	 * Detaches and removes the provider at Index, which must lie in 0..getCount()-1.
	 */
	public final void unregisterCryptoProvider(int Index)
	{
		FLock.waitToWrite();
		try 
		{
			TElCustomCryptoProvider providerItem = (TElCustomCryptoProvider)FProviders.getItem(Index);
			providerItem.FCryptoProviderManager = null;
			FProviders.removeAt(Index);
		}
		finally
		{
			FLock.done();
		}
	}

	/**
	 * Registers Prov first when it is absent, so a provider made default this way is also in the
	 * list that the scans walk.
	 */
	public final void setDefaultCryptoProvider(TElCustomCryptoProvider Prov)
	{
		FLock.waitToWrite();
		try 
		{
			if (FProviders.indexOf(Prov) < 0)
			{
				registerCryptoProvider(Prov);
			}
			FDefaultProvider = Prov;
		}
		finally
		{
			FLock.done();
		}
	}

	/**
	 * Index must refer to an existing entry; the provider is not checked for being enabled.
	 */
	public final void setDefaultCryptoProvider(int Index)
	{
		FLock.waitToWrite();
		try 
		{
			FDefaultProvider = (TElCustomCryptoProvider)FProviders.getItem(Index);
		}
		finally
		{
			FLock.done();
		}
	}

	/**
	 * Keeps the current default if it is already an instance of Value; otherwise takes the first
	 * registered instance of Value, and failing that asks a temporary Value object for its default
	 * instance and registers that.
	 */
	public final void setDefaultCryptoProviderType(Class<? extends TElCustomCryptoProvider> Value) throws EElCryptoProviderError
	{
		if (!(Value.isInstance(FDefaultProvider)))
		{
			FLock.waitToWrite();
			try 
			{
				boolean Done = false;
				for (int i = 0, stop_ = FProviders.getCount() - 1; i <= stop_; i++)
					if (Value.isInstance((TElCustomCryptoProvider)FProviders.getItem(i)))
					{
						FDefaultProvider = (TElCustomCryptoProvider)FProviders.getItem(i);
						Done = true;
						break;
					}
				if (!Done)
				{
					TElCustomCryptoProvider Prov = TElCustomCryptoProvider.create(Value);
					TElCustomCryptoProvider Inst;
					try 
					{
						// The temporary provider is freed in the finally block even when
						// getDefaultInstance throws.
						Inst = Prov.getDefaultInstance();
					}
					finally
					{
						Object[] res = new Object[]{Prov};
						SBUtils.freeAndNil(res);
						Prov = (TElCustomCryptoProvider)res[0];
					}
					// registerCryptoProvider returns the index where Inst was added, which is read
					// back to set the new default.
					int Index = registerCryptoProvider(Inst);
					FDefaultProvider = (TElCustomCryptoProvider)FProviders.getItem(Index);
				}
			}
			finally
			{
				FLock.done();
			}
		}
	}

	/**
	 * Returns the default when it supports the request, else the first enabled provider in list
	 * order that does; the default is tried without a getEnabled check. With no match it throws
	 * EElCryptoProviderManagerError naming the operation, algorithm and mode, after the lock is
	 * released.
	 */
	public final TElCustomCryptoProvider getSuitableProvider(int Operation, int Algorithm, int Mode, TElCustomCryptoKey Key, TElCPParameters Params)
	{
		try
		{
			TElCustomCryptoProvider result = null;
			FLock.waitToRead();
			try 
			{
				if (!(FDefaultProvider.isOperationSupported(Operation, Algorithm, Mode, Key, Params)))
				{
					for (int i = 0, stop_ = FProviders.getCount() - 1; i <= stop_; i++)
					{
						if (((TElCustomCryptoProvider)FProviders.getItem(i)).getEnabled() && ((TElCustomCryptoProvider)FProviders.getItem(i)).isOperationSupported(Operation, Algorithm, Mode, Key, Params))
						{
							result = (TElCustomCryptoProvider)FProviders.getItem(i);
							break;
						}
					}
				}
				else
				{
					result = FDefaultProvider;
				}
			}
			finally
			{
				FLock.done();
			}
			if (result == null)
			{
				throw new EElCryptoProviderManagerError(SBStrUtils.format("Unsupported cryptographic operation. Operation: %d, Algorithm: %d, Mode: %d.", new Object[]{Integer.valueOf(Operation), Integer.valueOf(Algorithm), Integer.valueOf(Mode)}));
			}
			return result;
		}
		catch (Throwable e)
		{
			// Lets checked exceptions from the providers and the lookup error leave this method
			// without a throws clause.
			throw rethrowUnchecked(e);
		}
	}

	/**
	 * Same selection as the integer overload, with the algorithm given as OID bytes and
	 * parameters; the error message shows the OID via oidToStr and the parameters via
	 * binaryToString.
	 */
	public final TElCustomCryptoProvider getSuitableProvider(int Operation, byte[] AlgOID, byte[] AlgParams, int Mode, TElCustomCryptoKey Key, TElCPParameters Params) throws EElCryptoProviderManagerError, EElPKCS11CryptoProviderError
	{
		TElCustomCryptoProvider result = null;
		FLock.waitToRead();
		try 
		{
			if (!(FDefaultProvider.isOperationSupported(Operation, AlgOID, AlgParams, Mode, Key, Params)))
			{
				for (int i = 0, stop_ = FProviders.getCount() - 1; i <= stop_; i++)
				{
					if (((TElCustomCryptoProvider)FProviders.getItem(i)).getEnabled() && ((TElCustomCryptoProvider)FProviders.getItem(i)).isOperationSupported(Operation, AlgOID, AlgParams, Mode, Key, Params))
					{
						result = (TElCustomCryptoProvider)FProviders.getItem(i);
						break;
					}
				}
			}
			else
			{
				result = FDefaultProvider;
			}
		}
		finally
		{
			FLock.done();
		}
		if (result == null)
		{
			throw new EElCryptoProviderManagerError(SBStrUtils.format("Unsupported cryptographic operation. Operation: %d, Algorithm: %s, Params: %s, Mode: %d.", new Object[]{Integer.valueOf(Operation), SBStrUtils.oidToStr(AlgOID), SBUtils.binaryToString(AlgParams), Integer.valueOf(Mode)}));
		}
		return result;
	}

	/**
	 * Algorithm-only selection through isAlgorithmSupported; no operation is given, so the error
	 * message reports operation 0.
	 */
	public final TElCustomCryptoProvider getSuitableProvider(int Algorithm, int Mode)
	{
		try
		{
			TElCustomCryptoProvider result = null;
			FLock.waitToRead();
			try 
			{
				if (!(FDefaultProvider.isAlgorithmSupported(Algorithm, Mode)))
				{
					for (int i = 0, stop_ = FProviders.getCount() - 1; i <= stop_; i++)
					{
						if (((TElCustomCryptoProvider)FProviders.getItem(i)).getEnabled() && ((TElCustomCryptoProvider)FProviders.getItem(i)).isAlgorithmSupported(Algorithm, Mode))
						{
							result = (TElCustomCryptoProvider)FProviders.getItem(i);
							break;
						}
					}
				}
				else
				{
					result = FDefaultProvider;
				}
			}
			finally
			{
				FLock.done();
			}
			if (result == null)
			{
				throw new EElCryptoProviderManagerError(SBStrUtils.format("Unsupported cryptographic operation. Operation: %d, Algorithm: %d, Mode: %d.", new Object[]{Integer.valueOf(0), Integer.valueOf(Algorithm), Integer.valueOf(Mode)}));
			}
			return result;
		}
		catch (Throwable e)
		{
			throw rethrowUnchecked(e);
		}
	}

	/**
	 * OID form of the algorithm-only selection; the error message again reports operation 0.
	 */
	public final TElCustomCryptoProvider getSuitableProvider(byte[] AlgOID, byte[] AlgParams, int Mode) throws EElCryptoProviderManagerError
	{
		TElCustomCryptoProvider result = null;
		FLock.waitToRead();
		try 
		{
			if (!(FDefaultProvider.isAlgorithmSupported(AlgOID, AlgParams, Mode)))
			{
				for (int i = 0, stop_ = FProviders.getCount() - 1; i <= stop_; i++)
				{
					if (((TElCustomCryptoProvider)FProviders.getItem(i)).getEnabled() && ((TElCustomCryptoProvider)FProviders.getItem(i)).isAlgorithmSupported(AlgOID, AlgParams, Mode))
					{
						result = (TElCustomCryptoProvider)FProviders.getItem(i);
						break;
					}
				}
			}
			else
			{
				result = FDefaultProvider;
			}
		}
		finally
		{
			FLock.done();
		}
		if (result == null)
		{
			throw new EElCryptoProviderManagerError(SBStrUtils.format("Unsupported cryptographic operation. Operation: %d, Algorithm: %s, Params: %s, Mode: %d.", new Object[]{Integer.valueOf(0), SBStrUtils.oidToStr(AlgOID), SBUtils.binaryToString(AlgParams), Integer.valueOf(Mode)}));
		}
		return result;
	}

	/**
	 * True when any enabled provider supports the operation; here the default gets no precedence
	 * and counts only if enabled. The early return still runs the finally block, so the lock is
	 * released.
	 */
	public final boolean isOperationSupported(int Operation, int Algorithm, int Mode, TElCustomCryptoKey Key, TElCPParameters Params) throws EElPKCS11CryptoProviderError
	{
		boolean result = false;
		FLock.waitToRead();
		try 
		{
			for (int i = 0, stop_ = FProviders.getCount() - 1; i <= stop_; i++)
				if (((TElCustomCryptoProvider)FProviders.getItem(i)).getEnabled() && ((TElCustomCryptoProvider)FProviders.getItem(i)).isOperationSupported(Operation, Algorithm, Mode, Key, Params))
				{
					return true;
				}
		}
		finally
		{
			FLock.done();
		}
		return result;
	}

	public final boolean isOperationSupported(int Operation, byte[] AlgOID, byte[] AlgParams, int Mode, TElCustomCryptoKey Key, TElCPParameters Params) throws EElPKCS11CryptoProviderError
	{
		boolean result = false;
		FLock.waitToRead();
		try 
		{
			for (int i = 0, stop_ = FProviders.getCount() - 1; i <= stop_; i++)
				if (((TElCustomCryptoProvider)FProviders.getItem(i)).getEnabled() && ((TElCustomCryptoProvider)FProviders.getItem(i)).isOperationSupported(Operation, AlgOID, AlgParams, Mode, Key, Params))
				{
					return true;
				}
		}
		finally
		{
			FLock.done();
		}
		return result;
	}

	/**
	 * Same scan as isOperationSupported, but it checks only the algorithm and mode.
	 */
	public final boolean isAlgorithmSupported(int Algorithm, int Mode)
	{
		boolean result = false;
		FLock.waitToRead();
		try 
		{
			for (int i = 0, stop_ = FProviders.getCount() - 1; i <= stop_; i++)
				if (((TElCustomCryptoProvider)FProviders.getItem(i)).getEnabled() && ((TElCustomCryptoProvider)FProviders.getItem(i)).isAlgorithmSupported(Algorithm, Mode))
				{
					return true;
				}
		}
		finally
		{
			FLock.done();
		}
		return result;
	}

	public final boolean isAlgorithmSupported(byte[] AlgOID, byte[] AlgParams, int Mode)
	{
		boolean result = false;
		FLock.waitToRead();
		try 
		{
			for (int i = 0, stop_ = FProviders.getCount() - 1; i <= stop_; i++)
				if (((TElCustomCryptoProvider)FProviders.getItem(i)).getEnabled() && ((TElCustomCryptoProvider)FProviders.getItem(i)).isAlgorithmSupported(AlgOID, AlgParams, Mode))
				{
					return true;
				}
		}
		finally
		{
			FLock.done();
		}
		return result;
	}

	/**
	 * Overridable hook; the base class accepts every provider.
	 */
	public boolean isProviderAllowed(TElCustomCryptoProvider Prov)
	{
		boolean result = true;
		return result;
	}

	/**
	 * Only the first enabled provider that supports Algorithm and Mode is asked for PropID, and
	 * its answer is returned as is; with no such provider the result is an empty array.
	 */
	public final byte[] getAlgorithmProperty(int Algorithm, int Mode, byte[] PropID)
	{
		byte[] result = SBUtils.emptyArray();
		FLock.waitToRead();
		try 
		{
			for (int i = 0, stop_ = FProviders.getCount() - 1; i <= stop_; i++)
				if (((TElCustomCryptoProvider)FProviders.getItem(i)).getEnabled() && ((TElCustomCryptoProvider)FProviders.getItem(i)).isAlgorithmSupported(Algorithm, Mode))
				{
					result = ((TElCustomCryptoProvider)FProviders.getItem(i)).getAlgorithmProperty(Algorithm, Mode, PropID);
					return result;
				}
		}
		finally
		{
			FLock.done();
		}
		return result;
	}

	public final byte[] getAlgorithmProperty(byte[] AlgOID, byte[] AlgParams, int Mode, byte[] PropID)
	{
		byte[] result = SBUtils.emptyArray();
		FLock.waitToRead();
		try 
		{
			for (int i = 0, stop_ = FProviders.getCount() - 1; i <= stop_; i++)
				if (((TElCustomCryptoProvider)FProviders.getItem(i)).getEnabled() && ((TElCustomCryptoProvider)FProviders.getItem(i)).isAlgorithmSupported(AlgOID, AlgParams, Mode))
				{
					result = ((TElCustomCryptoProvider)FProviders.getItem(i)).getAlgorithmProperty(AlgOID, AlgParams, Mode, PropID);
					return result;
				}
		}
		finally
		{
			FLock.done();
		}
		return result;
	}

	/**
	 * Support is tested with mode 0; the class comes from the first enabled provider that passes,
	 * and the result is 0 when none does.
	 */
	public final int getAlgorithmClass(int Algorithm)
	{
		int result = 0;
		FLock.waitToRead();
		try 
		{
			for (int i = 0, stop_ = FProviders.getCount() - 1; i <= stop_; i++)
				if (((TElCustomCryptoProvider)FProviders.getItem(i)).getEnabled() && ((TElCustomCryptoProvider)FProviders.getItem(i)).isAlgorithmSupported(Algorithm, 0))
				{
					result = ((TElCustomCryptoProvider)FProviders.getItem(i)).getAlgorithmClass(Algorithm);
					return result;
				}
		}
		finally
		{
			FLock.done();
		}
		return result;
	}

	public final int getAlgorithmClass(byte[] AlgOID, byte[] AlgParams)
	{
		int result = 0;
		FLock.waitToRead();
		try 
		{
			for (int i = 0, stop_ = FProviders.getCount() - 1; i <= stop_; i++)
				if (((TElCustomCryptoProvider)FProviders.getItem(i)).getEnabled() && ((TElCustomCryptoProvider)FProviders.getItem(i)).isAlgorithmSupported(AlgOID, AlgParams, 0))
				{
					result = ((TElCustomCryptoProvider)FProviders.getItem(i)).getAlgorithmClass(AlgOID, AlgParams);
					return result;
				}
		}
		finally
		{
			FLock.done();
		}
		return result;
	}

	/**
	 * Reading under the lock keeps this from overlapping a writer that is changing the default.
	 */
	public final TElCustomCryptoProvider getDefaultCryptoProvider()
	{
		TElCustomCryptoProvider result;
		FLock.waitToRead();
		try 
		{
			result = FDefaultProvider;
		}
		finally
		{
			FLock.done();
		}
		return result;
	}

	protected final TElCustomCryptoProvider getCryptoProvider(int Index)
	{
		TElCustomCryptoProvider result;
		FLock.waitToRead();
		try 
		{
			result = (TElCustomCryptoProvider)FProviders.getItem(Index);
		}
		finally
		{
			FLock.done();
		}
		return result;
	}

	/**
	 * The count is a snapshot; other threads may change the list once the lock is released.
	 */
	public final int getCount()
	{
		int result;
		FLock.waitToRead();
		try 
		{
			result = FProviders.getCount();
		}
		finally
		{
			FLock.done();
		}
		return result;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * Public accessor for the protected indexed lookup; Index must be in 0..getCount()-1.
	 */
	public final TElCustomCryptoProvider getCryptoProviders(int Index)
	{
		return getCryptoProvider(Index);
	}

	// Rethrows a checked exception without declaring it.
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
	{
		throw (T)thrown;
	}

}
