/*
 * Wraps a hash or HMAC computation run by a crypto provider. Each constructor picks a provider
 * (the one passed in, or one found through a provider manager), asks it for a context with
 * hashInit and keeps both in fields. Data then goes through update, updateDigest or updateStream
 * into the provider's hashUpdate on that same context, and finish returns hashFinal's result.
 * reset and setKey release the context and open a new one for the same algorithm, and Destroy
 * releases it for good. The static hash helpers run the whole create, update, finish and free
 * sequence in one call, and the static queries ask a manager or provider about support and digest
 * size.
 */
package ObnoRix.Base;

import ObnoRix.PKI.EElPKCS11CryptoProviderError;

import java.io.IOException;
import java.io.InputStream;

import org.freepascal.rtl.TObject;

public class TElHashFunction extends TObject
{
	/**
	 * Provider used for hashUpdate, hashFinal and the re-init in reset; after setCryptoProvider it
	 * can differ from the provider that created FContext.
	 */
	TElCustomCryptoProvider FCryptoProvider;
	/**
	 * HMAC key material; when it is non-null, its FKey bytes go to hashInit so the context is
	 * keyed, and reset checks it to choose keyed or unkeyed re-init.
	 */
	TElHMACKeyMaterial FKey;
	/**
	 * Live hash context; it is null after the provider-only constructors and after Destroy, and
	 * update and finish pass it straight to the provider.
	 */
	TElCustomCryptoContext FContext;
	/**
	 * Set only by the constructors that take a manager; clone hands it on to the copy.
	 */
	TElCustomCryptoProviderManager FCryptoProviderManager;

	static {
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * A null provider makes the default manager's getSuitableProvider pick one for Algorithm with
	 * no key; the context is unkeyed and has no parameters.
	 */
	public TElHashFunction(int Algorithm, TElCustomCryptoProvider CryptoProvider)
	{
		if (CryptoProvider != null) {
        	FCryptoProvider = CryptoProvider;
        } else {
        	FCryptoProvider = ((SBCryptoProvManager.defaultCryptoProviderManager().getSuitableProvider((int) (7), Algorithm, (int) 0, null, null)));
        }
		FKey = null;
        FContext = FCryptoProvider.hashInit((int) Algorithm, null, (TElCPParameters) null, 
				(TSBProgressFunc)new TSBProgressFunc(), null);
	}

	public TElHashFunction(int Algorithm, TElCPParameters Parameters, TElCustomCryptoProvider CryptoProvider)
	{
		if (CryptoProvider != null) {
        	FCryptoProvider = CryptoProvider;
        } else {
        	FCryptoProvider = ((SBCryptoProvManager.defaultCryptoProviderManager().getSuitableProvider((int) (7), Algorithm, (int) 0, null, null)));
        }
		FKey = null;
        FContext = FCryptoProvider.hashInit((int) Algorithm, null, Parameters, 
				(TSBProgressFunc)new TSBProgressFunc(), null);
	}

	/**
	 * OID form of the algorithm-number constructor; both the provider lookup and hashInit get an
	 * empty byte array next to the OID.
	 */
	public TElHashFunction(byte[] OID, TElCustomCryptoProvider CryptoProvider) throws EElBuiltInCryptoProviderError, 
			EElCryptoProviderManagerError, EElJCECryptoProviderError, EElPKCS11CryptoProviderError
	{
		if (CryptoProvider != null) {
        	FCryptoProvider = CryptoProvider;
        } else {
        	FCryptoProvider = ((SBCryptoProvManager.defaultCryptoProviderManager().getSuitableProvider((int) (7), OID, SBUtils.emptyArray(), (int) 0, null, null)));
        }
		FKey = null;
        FContext = FCryptoProvider.hashInit(OID, SBUtils.emptyArray(), null, (TElCPParameters) null, 
				(TSBProgressFunc)new TSBProgressFunc(), null);
	}

	public TElHashFunction(byte[] OID, TElCPParameters Parameters, TElCustomCryptoProvider CryptoProvider) throws EElBuiltInCryptoProviderError, 
			EElCryptoProviderManagerError, EElJCECryptoProviderError, EElPKCS11CryptoProviderError
	{
		if (CryptoProvider != null) {
        	FCryptoProvider = CryptoProvider;
        } else {
        	FCryptoProvider = ((SBCryptoProvManager.defaultCryptoProviderManager().getSuitableProvider((int) (7), OID, SBUtils.emptyArray(), (int) 0, null, null)));
        }
		FKey = null;
        FContext = FCryptoProvider.hashInit(OID, SBUtils.emptyArray(), null, Parameters, 
				(TSBProgressFunc)new TSBProgressFunc(), null);
	}

	/**
	 * The provider always comes from Key.getCryptoProvider(), so Key must not be null; Key.FKey is
	 * passed to hashInit to make the context keyed.
	 */
	public TElHashFunction(int Algorithm, TElHMACKeyMaterial Key)
	{
		FCryptoProvider = ((Key.getCryptoProvider()));
		FKey = Key;
		FContext = FCryptoProvider.hashInit(Algorithm, FKey.FKey, (TElCPParameters) null, 
				(TSBProgressFunc)new TSBProgressFunc(), null);
	}

	@SuppressWarnings("LeakingThisInConstructor")
	public TElHashFunction(byte[] OID, TElHMACKeyMaterial Key) throws EElBuiltInCryptoProviderError, 
			EElJCECryptoProviderError, EElPKCS11CryptoProviderError
	{
		FCryptoProvider = ((Key.getCryptoProvider()));
		FKey = Key;
		FContext = FCryptoProvider.hashInit(OID, SBUtils.emptyArray(), FKey.FKey, (TElCPParameters) null, 
				(TSBProgressFunc)new TSBProgressFunc(), null);
	}

	/**
	 * Only the provider is set and FContext stays null, so getAlgorithm, update and finish have no
	 * context until one is assigned, as clone does after using the manager form below.
	 */
	@SuppressWarnings("LeakingThisInConstructor")
	public TElHashFunction(TElCustomCryptoProvider CryptoProvider)
	{
		if (CryptoProvider != null) {
        	FCryptoProvider = CryptoProvider;
        } else {
        	FCryptoProvider = SBCryptoProvManager.defaultCryptoProviderManager().getDefaultCryptoProvider();
        }
		FContext = null;
	}

	/**
	 * A null manager falls back to the default manager, whose default provider is used when
	 * CryptoProvider is null.
	 */
	@SuppressWarnings("LeakingThisInConstructor")
	public TElHashFunction(TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		if (CryptoProvider != null) {
        	FCryptoProvider = CryptoProvider;
        } else {
        	FCryptoProvider = (Manager == null ? SBCryptoProvManager.defaultCryptoProviderManager() : Manager).getDefaultCryptoProvider();
        }
		FContext = null;
	}

	/**
	 * CryptoProvider is used as given with no fallback, so it and Key must both be non-null.
	 */
	@SuppressWarnings("LeakingThisInConstructor")
	public TElHashFunction(int Algorithm, TElHMACKeyMaterial Key, TElCustomCryptoProvider CryptoProvider)
	{
		FCryptoProvider = CryptoProvider;
		FKey = Key;
		FContext = FCryptoProvider.hashInit(Algorithm, FKey.FKey, (TElCPParameters) null, 
				(TSBProgressFunc)new TSBProgressFunc(), null);
	}

	@SuppressWarnings("LeakingThisInConstructor")
	public TElHashFunction(byte[] OID, TElHMACKeyMaterial Key, TElCustomCryptoProvider CryptoProvider) throws EElBuiltInCryptoProviderError, 
			EElJCECryptoProviderError, EElPKCS11CryptoProviderError
	{
		FCryptoProvider = CryptoProvider;
		FKey = Key;
		FContext = FCryptoProvider.hashInit(OID, SBUtils.emptyArray(), FKey.FKey, (TElCPParameters) null, 
				(TSBProgressFunc)new TSBProgressFunc(), null);
	}

	/**
	 * When no provider is given, a null Manager is replaced by the default manager and that one is
	 * stored; when a provider is given, Manager is stored as passed, possibly null.
	 */
	public TElHashFunction(int Algorithm, TElCPParameters Parameters, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		if (CryptoProvider != null) {
        	FCryptoProvider = CryptoProvider;
        } else {
        	if (Manager == null) Manager = SBCryptoProvManager.defaultCryptoProviderManager();
			FCryptoProvider = Manager.getSuitableProvider((int) (7), Algorithm, (int) 0, null, null);
        }
		FCryptoProviderManager = Manager;
		FKey = null;
        FContext = FCryptoProvider.hashInit((int) Algorithm, null, Parameters, 
				(TSBProgressFunc)new TSBProgressFunc(), null);
	}

	public TElHashFunction(byte[] OID, TElCPParameters Parameters, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws EElBuiltInCryptoProviderError, 
			EElCryptoProviderManagerError, EElJCECryptoProviderError, EElPKCS11CryptoProviderError
	{
		if (CryptoProvider != null) {
        	FCryptoProvider = CryptoProvider;
        } else {
        	if (Manager == null) Manager = SBCryptoProvManager.defaultCryptoProviderManager();
			FCryptoProvider = Manager.getSuitableProvider((int) (7), OID, SBUtils.emptyArray(), (int) 0, null, null);
        }
		FCryptoProviderManager = Manager;
		FKey = null;
        FContext = FCryptoProvider.hashInit(OID, SBUtils.emptyArray(), null, Parameters, 
				(TSBProgressFunc)new TSBProgressFunc(), null);
	}

	/**
	 * Unlike the unkeyed forms, the provider lookup also receives Key.FKey, so the manager sees
	 * the key bytes when choosing.
	 */
	public TElHashFunction(int Algorithm, TElHMACKeyMaterial Key, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		{
			if (CryptoProvider != null) {
	        	FCryptoProvider = CryptoProvider;
	        } else {
	        	if (Manager == null) {
		        	Manager = SBCryptoProvManager.defaultCryptoProviderManager();
	        	}
				FCryptoProvider = Manager.getSuitableProvider((7), Algorithm, 0, Key.FKey, null);
	        }
		}
		FCryptoProviderManager = Manager;
		FKey = Key;
		FContext = FCryptoProvider.hashInit(Algorithm, FKey.FKey, (TElCPParameters)null, (TSBProgressFunc)new TSBProgressFunc(), null);
	}

	public TElHashFunction(byte[] OID, TElHMACKeyMaterial Key, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws EElBuiltInCryptoProviderError, 
			EElCryptoProviderManagerError, EElJCECryptoProviderError, EElPKCS11CryptoProviderError
	{
		if (CryptoProvider != null) {
        	FCryptoProvider = CryptoProvider;
        } else {
        	if (Manager == null) Manager = SBCryptoProvManager.defaultCryptoProviderManager();
			FCryptoProvider = Manager.getSuitableProvider((int) (7), OID, SBUtils.emptyArray(), (int) 0, Key.FKey, null);
        }
		FCryptoProviderManager = Manager;
		FKey = Key;
		FContext = FCryptoProvider.hashInit(OID, SBUtils.emptyArray(), FKey.FKey, (TElCPParameters) null, 
				(TSBProgressFunc)new TSBProgressFunc(), null);
	}

	/**
	 * Releases the context through the provider that owns it (the context's own provider, not
	 * FCryptoProvider), then clears every reference before the base Destroy.
	 */
	@Override
	public void Destroy()
	{
		if ((FContext != null) && (FContext.getCryptoProvider() != null)) {
			TElCustomCryptoProvider cp = FContext.getCryptoProvider();
			// releaseCryptoContext takes a one-element array so it can write the reference back;
			// FContext is set to null just below regardless.
			TElCustomCryptoContext[] contexts = new TElCustomCryptoContext[] {FContext};
			cp.releaseCryptoContext(contexts);
			FContext = contexts[0];
		}
		FCryptoProvider = null;
		FCryptoProviderManager = null;
		FContext = null;
		FKey = null;
		super.Destroy();
	}

	/**
	 * Builds a hasher with the default provider lookup, hashes Count bytes from Offset, and frees
	 * the hasher in finally even if update or finish throws.
	 */
	public static byte[] hash(Class<? extends TElHashFunction> clazz, int Algorithm, byte[] Buffer, int Offset, int Count)
	{
		byte[] result = SBUtils.emptyArray();
		TElHashFunction hasher = null;
		hasher = new TElHashFunction(Algorithm, ((TElCustomCryptoProvider)null));
		try {
			hasher.update(Buffer, Offset, Count);
			result = hasher.finish();
		}
		finally {
			// freeAndNil works on an array slot, so the hasher is boxed and the cleared slot read
			// back.
			Object[] tempVar = new Object[] {hasher};
			SBUtils.freeAndNil(tempVar);
			hasher = (TElHashFunction)tempVar[0];
		}
		return result;
	}

	public static byte[] hash(Class<? extends TElHashFunction> clazz, int Algorithm, byte[] Buffer)
	{
		int length;
		// A null Buffer is passed on with Count 0.
		length = Buffer != null ? Buffer.length : (int) 0;
		return hash(TElHashFunction.class, Algorithm, Buffer, (int) 0, length);
	}

	/**
	 * Keyed variant: the provider comes from Key, so Key must not be null.
	 */
	public static byte[] hash(Class<? extends TElHashFunction> clazz, int Algorithm, TElHMACKeyMaterial Key, byte[] Buffer, int Offset, int Count)
	{
		byte[] result = SBUtils.emptyArray();
		TElHashFunction hasher = null;
		hasher = new TElHashFunction(Algorithm, Key);
		try {
			hasher.update(Buffer, Offset, Count);
			result = hasher.finish();
		}
		finally {
			Object[] tempVar = new Object[] {hasher};
			SBUtils.freeAndNil(tempVar);
			hasher = (TElHashFunction)tempVar[0];
		}
		return result;
	}

	public static byte[] hash(Class<? extends TElHashFunction> clazz, int Algorithm, TElHMACKeyMaterial Key, byte[] Buffer)
	{
		int length;
		length = Buffer != null ? Buffer.length : (int) 0;
		return hash(TElHashFunction.class, Algorithm, Key, Buffer, (int) 0, length);
	}

	/**
	 * Shared sink for the offset-based update and both stream readers; StartIndex and Count go
	 * unchanged to hashUpdate.
	 */
	final void updateDigest(byte[] Buffer, int StartIndex, int Count)
	{
		FCryptoProvider.hashUpdate(FContext, Buffer, StartIndex, Count, null, (TSBProgressFunc)new TSBProgressFunc(), null);
	}

	public final void update(byte[] Buffer)
	{
		// A null Buffer is sent to hashUpdate with a count of 0.
		FCryptoProvider.hashUpdate(FContext, Buffer, (int) 0, (int)(Buffer != null ? Buffer.length : (int) 0), null, (TSBProgressFunc)new TSBProgressFunc(), null);
	}

	/**
	 * Reads the algorithm from the context, so it needs a non-null FContext.
	 */
	public final int getAlgorithm()
	{
		return FContext.getAlgorithm();
	}

	/**
	 * The answer comes from the default manager's isAlgorithmSupported with 0 as the second
	 * argument.
	 */
	public static boolean isAlgorithmSupported(Class<? extends TElHashFunction> clazz, int Algorithm, TElCustomCryptoProvider CryptoProvider)
	{
		return SBCryptoProvManager.defaultCryptoProviderManager().isAlgorithmSupported(Algorithm, (int) 0);
	}

	public static boolean isAlgorithmSupported(Class<? extends TElHashFunction> clazz, byte[] OID, TElCustomCryptoProvider CryptoProvider)
	{
		return SBCryptoProvManager.defaultCryptoProviderManager().isAlgorithmSupported(OID, SBUtils.emptyArray(), (int) 0);
	}

	/**
	 * Reads the provider's SB_ALGPROP_DIGEST_SIZE property and decodes the bytes with
	 * getIntegerPropFromBuffer, passing 0 as its second argument.
	 */
	public static int getDigestSizeBits(Class<? extends TElHashFunction> clazz, int Algorithm, TElCustomCryptoProvider CryptoProvider)
	{
		byte[] res = null;
		TElCustomCryptoProvider provider = null;
		provider = CryptoProvider;
		if (provider == null) {
			provider = SBCryptoProvManager.defaultCryptoProviderManager().getSuitableProvider((int) (7), Algorithm, (int) 0, null, null);
		}
		res = provider.getAlgorithmProperty((int) Algorithm, (int) 0, TByteArrayConst.assign(SBCryptoProv.SB_ALGPROP_DIGEST_SIZE));
		return SBCryptoProvUtils.getIntegerPropFromBuffer(res, (int) 0);
	}

	public static int getDigestSizeBits(Class<? extends TElHashFunction> clazz, byte[] OID, TElCustomCryptoProvider CryptoProvider) throws EElCryptoProviderManagerError, 
			EElPKCS11CryptoProviderError
	{
		byte[] res = null;
		TElCustomCryptoProvider provider = null;
		provider = CryptoProvider;
		if (provider == null) {
			provider = SBCryptoProvManager.defaultCryptoProviderManager().getSuitableProvider((int) (7), OID, SBUtils.emptyArray(), (int) 0, null, null);
		}
		res = provider.getAlgorithmProperty(OID, SBUtils.emptyArray(), (int) 0, TByteArrayConst.assign(SBCryptoProv.SB_ALGPROP_DIGEST_SIZE));
		return SBCryptoProvUtils.getIntegerPropFromBuffer(res, (int) 0);
	}

	public static boolean isAlgorithmSupported(Class<? extends TElHashFunction> clazz, int Algorithm, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		if (Manager == null) Manager = SBCryptoProvManager.defaultCryptoProviderManager();
		return Manager.isAlgorithmSupported(Algorithm, (int) 0);
	}

	public static boolean isAlgorithmSupported(Class<? extends TElHashFunction> clazz, byte[] OID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		if (Manager == null) Manager = SBCryptoProvManager.defaultCryptoProviderManager();
		return Manager.isAlgorithmSupported(OID, SBUtils.emptyArray(), (int) 0);
	}

	/**
	 * Provider order: the explicit provider, else a suitable one from Manager, else from the
	 * default manager when Manager is null.
	 */
	public static int getDigestSizeBits(Class<? extends TElHashFunction> clazz, int Algorithm, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		byte[] res = null;
		TElCustomCryptoProvider provider = null;
		provider = CryptoProvider;
		if (provider == null) {
			if (Manager == null) Manager = SBCryptoProvManager.defaultCryptoProviderManager();
			provider = Manager.getSuitableProvider((int) (7), Algorithm, (int) 0, null, null);
		}
		res = provider.getAlgorithmProperty((int) Algorithm, (int) 0, TByteArrayConst.assign(SBCryptoProv.SB_ALGPROP_DIGEST_SIZE));
		return SBCryptoProvUtils.getIntegerPropFromBuffer(res, (int) 0);
	}

	public static int getDigestSizeBits(Class<? extends TElHashFunction> clazz, byte[] OID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws EElCryptoProviderManagerError, 
			EElPKCS11CryptoProviderError
	{
		byte[] res = null;
		TElCustomCryptoProvider provider = null;
		provider = CryptoProvider;
		if (provider == null) {
			if (Manager == null) Manager = SBCryptoProvManager.defaultCryptoProviderManager();
			provider = Manager.getSuitableProvider((int) (7), OID, SBUtils.emptyArray(), (int) 0, null, null);
		}
		res = provider.getAlgorithmProperty(OID, SBUtils.emptyArray(), (int) 0, TByteArrayConst.assign(SBCryptoProv.SB_ALGPROP_DIGEST_SIZE));
		return SBCryptoProvUtils.getIntegerPropFromBuffer(res, (int) 0);
	}

	/**
	 * Changing the key restarts the hash: reset re-creates the context with the new key (unkeyed
	 * if null) and drops data already fed in, but only when a context exists.
	 */
	public final void setKey(TElHMACKeyMaterial Value)
	{
		FKey = Value;
		reset();
	}

	public final TElHMACKeyMaterial getKey()
	{
		return FKey;
	}

	/**
	 * Only swaps the provider for later calls; the existing context stays as created, and update
	 * and finish will pass it to the new provider.
	 */
	public final void setCryptoProvider(TElCustomCryptoProvider CryptoProvider)
	{
		FCryptoProvider = CryptoProvider;
	}

	public final TElCustomCryptoProvider getCryptoProvider()
	{
		return FCryptoProvider;
	}

	/**
	 * Keeps the context's algorithm but re-creates it through FCryptoProvider, keyed with FKey
	 * when one is set; with no context nothing happens.
	 */
	public final void reset()
	{
		int Alg = 0;
		TElCustomCryptoProvider cp = null;

		if (FContext != null) {
			// The algorithm and owning provider are read before the context is released and
			// replaced.
			Alg = FContext.getAlgorithm();
			cp = FContext.getCryptoProvider();
			TElCustomCryptoContext[] contexts = new TElCustomCryptoContext[] {FContext};
			cp.releaseCryptoContext(contexts);
			FContext = contexts[0];
			if (FKey == null) FContext = FCryptoProvider.hashInit(Alg, null, (TElCPParameters)null, 
				(TSBProgressFunc)new TSBProgressFunc(), null);
			else
				FContext = FCryptoProvider.hashInit(Alg, FKey.FKey, (TElCPParameters) null, 
					(TSBProgressFunc)new TSBProgressFunc(), null);
		}
	}

	public final void update(byte[] Buffer, int StartIndex, int Count)
	{
		updateDigest(Buffer, StartIndex, Count);
	}

	/**
	 * Reads in 32768-byte chunks until Count bytes are hashed or read returns -1. Example: Count
	 * 70000 gives reads of 32768, 32768, then min(4464, 32768) = 4464.
	 */
	public final void updateStream(InputStream Stream, long Count) throws IOException
	{
		byte[] Buf = SBUtils.emptyArray();
		int Read = 0;
		byte[][] bufRef = new byte[][] {Buf};
		SBUtils.setLength(bufRef, 32768, false);
		Buf = bufRef[0];
		// a zero count means reading until the end of the stream
		if (Count == 0)
			Count = Long.MAX_VALUE;
		while ((Count > 0) && (Read != -1)) {
			// Capping the read length at Count keeps the stream from being read past the requested
			// amount.
			Read = Stream.read(Buf, 0, (int)SBUtils.min(Count, (Buf != null ? Buf.length : 0)));
			// A read returning 0 hashes nothing and the loop asks again.
			if (Read > 0) {
				updateDigest(SBUtils.jByteArrayToByteArray(Buf), (int) 0, (int)Read);
				Count = (long)(Count - Read);
			}
		}
	}

	/**
	 * Hashes from the current position; Bytes is the smaller of Count and what is left before the
	 * stream's length. Example: length 100, position 40, Count 80 gives Bytes 60.
	 */
	public final void updateStream(TElStream Stream, long Count)
	{
		byte[] Buf = SBUtils.emptyArray();
		long Bytes = 0;
		int Read = 0;
		byte[][] bufRef = new byte[][] {Buf};
		SBUtils.setLength(bufRef, 32768);
		Buf = bufRef[0];
		// a zero count means hashing the rest of the stream
		if (Count != 0) Bytes = SBUtils.min(Count, Stream.getLength() - Stream.getPosition());
		else
			Bytes = (long)(Stream.getLength() - Stream.getPosition());
		while (Bytes > 0) {
			Read = Stream.read(Buf, 0, (int)SBUtils.min(Bytes, (Buf != null ? Buf.length : 0)));
			// Read is passed on as is, and Bytes drops by the same amount each pass.
			updateDigest(Buf, (int) 0, (int)Read);
			Bytes = (long)(Bytes - Read);
		}
	}

	/**
	 * finish leaves FContext in place; reset is what re-creates it.
	 */
	public final byte[] finish()
	{
		byte[] result = SBUtils.emptyArray();
		result = SBUtils.cloneArray(FCryptoProvider.hashFinal(FContext, null, (TSBProgressFunc)new TSBProgressFunc(), null));
		return result;
	}

	/**
	 * The copy shares FKey, FCryptoProvider and FCryptoProviderManager and takes its context from
	 * FContext.clone(null), so FContext must not be null.
	 */
	@Override
    public Object clone()
	{
		Object result = null;
		TElHashFunction Res = null;
		Res =  new TElHashFunction(FCryptoProviderManager, FCryptoProvider);
		Res.FKey = FKey;
		Res.FContext = (TElCustomCryptoContext)FContext.clone(null);
		result = Res;
		return result;
	}

	/**
	 * Leaves every field null.
	 */
	public TElHashFunction()
	{
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
