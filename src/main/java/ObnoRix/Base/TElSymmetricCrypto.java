/*
 * Runs a symmetric cipher through a pluggable crypto provider and offers one-shot buffer, AEAD,
 * chunked update and stream interfaces for both directions. Settings such as padding, CTR byte
 * order, nonce, tag size and the two CCM sizes are held in fields until initializeEncryption or
 * initializeDecryption asks the provider for a context. From then on most getters and setters read
 * or write that context instead. Each bundled operation runs one initialize call, any number of
 * update calls and then one finalize call against the shared FContext, which is released and
 * replaced on every re-initialization and in Destroy. getSuitableCryptoProvider picks the provider
 * from an explicit provider, a manager, the key material or the default manager, and the static
 * create and lookup helpers dispatch by reflection on a class argument.
 */
package ObnoRix.Base;

import ObnoRix.PKI.EElPKCS11CryptoProviderError;
import ObnoRix.PKI.EElPKCS11Error;
import ObnoRix.PKI.EElPKCS11ModuleError;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TElSymmetricCrypto extends TElCustomCrypto
{
	/**
	 * The buffer encrypt method feeds its input to the provider in slices of at most 65536 bytes
	 * and reports progress once per slice; e.g. 150000 input bytes become slices of 65536, 65536
	 * and 18928.
	 */
	static int ENCRYPT_CHUNK_SIZE = 64 * 1024;
	/**
	 * Slice size used by encryptAEAD for both the associated data and the payload, so a large
	 * associated-data block also yields several progress reports.
	 */
	static int ENCRYPT_AEAD_CHUNK_SIZE = 64 * 1024;
	/**
	 * Slice size used by decryptAEAD; the one-shot buffer decrypt does not slice and passes its
	 * whole input to a single decryptUpdate.
	 */
	static int DECRYPT_AEAD_CHUNK_SIZE = 64 * 1024;
	
	/**
	 * Cached CTR counter byte-order flag, pushed to the context as a property at the end of each
	 * initialize call; default false from init.
	 */
	boolean FCTRLittleEndian;
	/**
	 * Cached padding, applied to each new context right after it is created and returned by
	 * getPadding while no context exists.
	 */
	TSBSymmetricCipherPadding FPadding;
	/**
	 * Progress handler consulted by doProgress; whatever its invoke returns is treated as a
	 * request to cancel.
	 */
	TSBProgressEvent FOnProgress = new TSBProgressEvent();

	/**
	 * Explicit provider; when non-null it wins over both the manager and the key material in
	 * getSuitableCryptoProvider.
	 */
	TElCustomCryptoProvider FCryptoProvider;
	/**
	 * Provider context of the current operation: null until the first initialize call, replaced on
	 * each re-initialization and released in Destroy. Its presence switches the property accessors
	 * from the cached fields to the context.
	 */
	TElCustomCryptoContext FContext;
	/**
	 * Numeric algorithm id; the OID and mode-only constructors set it to 32767, and provider calls
	 * use it only while FAlgOID is empty.
	 */
	int FAlgID;
	TSBSymmetricCryptoMode FMode;
	/**
	 * Algorithm OID; a non-empty value sends every property lookup and context creation through
	 * the OID overloads, whatever FAlgID holds.
	 */
	byte[] FAlgOID;
	/**
	 * AEAD nonce placed into the init parameters for mode ordinals 5 and 6; setNonce stores a
	 * clone of the caller's array.
	 */
	byte[] FNonce;
	/**
	 * AEAD tag length in bytes, 16 after init; besides going to the provider it sets the size
	 * estimates in encryptAEAD and decryptAEAD.
	 */
	int FTagSize;	
	/**
	 * Payload length passed as the CCM payload-size init parameter, only for mode ordinal 6;
	 * encryptAEAD and decryptAEAD overwrite it from their arguments before initializing.
	 */
	int FPayloadSize;
	/**
	 * Associated-data length passed alongside the payload size for mode ordinal 6; also
	 * overwritten by encryptAEAD and decryptAEAD.
	 */
	int FAssociatedDataSize;
	
	/**
	 * Optional manager consulted when no explicit provider is set; it also decides through
	 * isProviderAllowed whether the key material's own provider may be used.
	 */
	TElCustomCryptoProviderManager FCryptoProviderManager; 
	/**
	 * Holder of key and IV; must be set before any initialize call, which hands its FKey to the
	 * provider. Its FProvider can also select the provider.
	 */
	TElSymmetricKeyMaterial FKeyMaterial;

	static
	{
		// Runs the typed-constant setup hook once at class load; the hook body is empty.
		fpc_init_typed_consts_helper();
	}

	/**
	 * Checks with the resolved provider that the id supports the converted mode and throws
	 * EElSymmetricCryptoError naming the id otherwise. FKeyMaterial and the manager are still null
	 * here, so the check uses the explicit provider or, failing that, the default manager's
	 * default provider.
	 */
	public TElSymmetricCrypto(int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) throws EElSymmetricCryptoError 
	{
		super();

		// Assigned before the support check so that getSuitableCryptoProvider already sees the
		// caller's provider.
		FCryptoProvider = CryptoProvider;
		if ((getSuitableCryptoProvider().isAlgorithmSupported(AlgID, ObnoRix.Base.SBSymmetricCrypto.convertSymmetricCryptoMode(Mode) ))) 
		{
			FContext = null;
			FAlgID = AlgID;
			FMode = Mode;
			FAlgOID = SBUtils.emptyArray();
			FNonce = SBUtils.emptyArray();
			FTagSize = 16;
			FPayloadSize = 0;
			FAssociatedDataSize = 0;
			// init runs last and sets padding, CTR flag, nonce and tag size; the two CCM sizes
			// keep the zeros assigned just above.
			init();
		}
		else
		{
			throw new EElSymmetricCryptoError(ObnoRix.Base.SBStrUtils.format("Unsupported algorithm %d",new Object[] { Integer.valueOf(AlgID) }));
		}
	}

	/**
	 * OID variant: support is checked with an empty parameter array, FAlgID becomes 32767 and
	 * later provider calls go through the OID because it is non-empty. An unsupported OID is
	 * reported with the text produced by oidToStr.
	 */
	public TElSymmetricCrypto(byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) throws EElSymmetricCryptoError 
	{
		super();

		FCryptoProvider = CryptoProvider;
		if ((getSuitableCryptoProvider().isAlgorithmSupported(AlgOID, SBUtils.emptyArray(), ObnoRix.Base.SBSymmetricCrypto.convertSymmetricCryptoMode(Mode) ))) 
		{
			FContext = null;
			FAlgID = 32767;
			FMode = Mode;
			FAlgOID = AlgOID;
			init();
		}
		else
		{
			throw new EElSymmetricCryptoError(ObnoRix.Base.SBStrUtils.format("Unsupported algorithm (%s)",new Object[] { ObnoRix.Base.SBStrUtils.oidToStr(AlgOID) }));
		}
	}

	/**
	 * Mode-only constructor: no algorithm is named and no support check runs; FAlgID is 32767,
	 * FAlgOID empty and no key material is set.
	 */
	public TElSymmetricCrypto(TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) 
	{
		super();

		FCryptoProvider = CryptoProvider;
		// getIsStreamCipher goes through the overridable getNetIsStreamCipher, so the mode
		// defaulting below depends on that answer.
		if ((!getIsStreamCipher())) {
			// For block ciphers a mode with ordinal 0 becomes cmCBC and any other mode is kept;
			// stream ciphers always get cmDefault.
			FMode = (Mode.fpcOrdinal() == 0) ? TSBSymmetricCryptoMode.cmCBC : Mode;
		}
		else {
			FMode = TSBSymmetricCryptoMode.cmDefault;
		}
		FContext = null;
		FKeyMaterial = null;
		FAlgOID = SBUtils.emptyArray();
		FAlgID = 32767;
		init();
	}

	/**
	 * Id constructor with a manager, stored before the support check so it takes part in provider
	 * selection. The catch sends everything, including the checked EElSymmetricCryptoError for an
	 * unsupported id, through rethrow, which is why this constructor declares no checked
	 * exceptions.
	 */
	public TElSymmetricCrypto(int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) 
	{
		super();
		try
		{
			FCryptoProvider = CryptoProvider;
			FCryptoProviderManager = Manager;
			if ((getSuitableCryptoProvider().isAlgorithmSupported(AlgID, ObnoRix.Base.SBSymmetricCrypto.convertSymmetricCryptoMode(Mode) ))) 
			{
				FContext = null;
				FAlgID = AlgID;
				FMode = Mode;
				FAlgOID = SBUtils.emptyArray();
				init();
			}
			else
			{
				throw new EElSymmetricCryptoError(ObnoRix.Base.SBStrUtils.format("Unsupported algorithm %d",new Object[] { Integer.valueOf(AlgID) }));
			}
		}
		
		catch(Throwable ___element)
		{
			throw rethrow(___element);
		}	
	}

	/**
	 * OID constructor with a manager; same flow as the provider-only OID constructor, with the
	 * manager stored first so the support check can use it.
	 */
	public TElSymmetricCrypto(byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws EElSymmetricCryptoError 
	{
		super();

		FCryptoProvider = CryptoProvider;
		FCryptoProviderManager = Manager;
		if ((getSuitableCryptoProvider().isAlgorithmSupported(AlgOID, SBUtils.emptyArray(), ObnoRix.Base.SBSymmetricCrypto.convertSymmetricCryptoMode(Mode) ))) 
		{
			FContext = null;
			FAlgID = 32767;
			FMode = Mode;
			FAlgOID = AlgOID;
			init();
		}
		else
		{
			throw new EElSymmetricCryptoError(ObnoRix.Base.SBStrUtils.format("Unsupported algorithm (%s)",new Object[] { ObnoRix.Base.SBStrUtils.oidToStr(AlgOID) }));
		}
	}

	/**
	 * Mode-only constructor with a manager; the mode is defaulted exactly as in the provider-only
	 * mode constructor.
	 */
	public TElSymmetricCrypto(TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) 
	{
		super();

		FCryptoProvider = CryptoProvider;
		FCryptoProviderManager = Manager;
		if ((!getIsStreamCipher())) {
			FMode = (Mode.fpcOrdinal() == 0) ? TSBSymmetricCryptoMode.cmCBC : Mode;
		}
		else {
			FMode = TSBSymmetricCryptoMode.cmDefault;
		}
		FContext = null;
		FKeyMaterial = null;
		FAlgOID = SBUtils.emptyArray();
		FAlgID = 32767;
		init();
	}

	/**
	 * Releases the context through the provider that owns it, passing FContext in a one-element
	 * array so the provider can write back a new reference, which is stored. The OID and nonce
	 * arrays are then released before the base class teardown.
	 */
	@Override
	public void Destroy() 
	{
		// A context that reports no provider is not released here.
		if ((FContext != null) && (FContext.getCryptoProvider() != null))
		{
			TElCustomCryptoContext [] ___FContext = new TElCustomCryptoContext [] { FContext };
			FContext.getCryptoProvider().releaseCryptoContext(___FContext);
			FContext = ___FContext[0];
		}
		byte[][] __trvar0__ = new byte[][] { FAlgOID };
		byte[][] __trvar1__ = new byte[][] { FNonce };
		SBUtils.releaseArrays(__trvar0__, __trvar1__);
		FAlgOID = __trvar0__[0];
		FNonce = __trvar1__[0];
		super.Destroy();
	}

	public static byte[] encrypt(Class<? extends TElSymmetricCrypto> _type, /* constant */ int AlgID, byte[] Key, byte[] IV, TSBSymmetricCryptoMode Mode, byte[] Buffer)  throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElPublicKeyAsyncCalculatorError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, java.lang.NoSuchFieldException 
	{
		// A null buffer yields a count of 0, so the full-range overload runs with an empty range.
		int i = (Buffer != null) ? Buffer.length : 0;
		return encrypt(TElSymmetricCrypto.class, AlgID, Key, IV, Mode, Buffer, 0, i);
	}

	public static byte[] decrypt(Class<? extends TElSymmetricCrypto> _type, /* constant */ int AlgID, byte[] Key, byte[] IV, TSBSymmetricCryptoMode Mode, byte[] Buffer)  
	{
		// Same whole-buffer convenience for decryption, with the same null handling.
		int i = (Buffer != null) ? Buffer.length : 0;
		return decrypt(TElSymmetricCrypto.class, AlgID, Key, IV, Mode, Buffer, 0, i);
	}

	/**
	 * One-shot encryption: a factory builds an instance for the id and mode, a temporary key
	 * material carries Key and IV, and the instance's encrypt runs twice, first with capacity 0,
	 * then into a buffer sized by that answer. Nested finally blocks free the instance, the key
	 * material and the factory in reverse order of creation, and any throwable leaves unchanged
	 * through rethrow.
	 */
	public static byte[] encrypt(Class<? extends TElSymmetricCrypto> _type, /* constant */ int AlgID, byte[] Key, byte[] IV, TSBSymmetricCryptoMode Mode, byte[] Buffer, int Offset, int Count)  throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElPublicKeyAsyncCalculatorError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, java.lang.NoSuchFieldException 
	{
		try
		{
			byte[] result;
			TElSymmetricKeyMaterial KM;
			TElSymmetricCrypto Crypto;
			TElSymmetricCryptoFactory Factory;
			result = SBUtils.emptyArray();
			Factory = new TElSymmetricCryptoFactory();
			try
			{
				KM = new TElSymmetricKeyMaterial(null);
				try
				{
					// The factory result is cast to this class; a failure here skips setKey and
					// setIV but still frees the key material and factory.
					Crypto = (TElSymmetricCrypto)Factory.createInstance(AlgID, Mode);
					try
					{
						KM.setKey(Key);
						KM.setIV(IV);
						Crypto.setKeyMaterial(KM);
						{
							// the first call only estimates the output size
							int Sz = 0;
							byte[][] ___result = new byte[][] { result };
							int Sz1 = Crypto.encrypt(Buffer, Offset, Count, ___result, 0, Sz);
							result = ___result[0];
							byte[][] ___result0 = new byte[][] { result };
							// The estimate sizes the output, e.g. 20 input bytes with 16-byte
							// blocks and padding ordinal 1 give 32.
							SBUtils.setLength(___result0, Sz1);
							result = ___result0[0];
							byte[][] ___result1 = new byte[][] { result };
							// This call returns the bytes actually written, which can be fewer
							// than the estimate.
							int Sz2 = Crypto.encrypt(Buffer, Offset, Count, ___result1, 0, Sz1);
							result = ___result1[0];
							byte[][] ___result2 = new byte[][] { result };
							// Trimming makes the array length equal to the written count.
							SBUtils.setLength(___result2, Sz2);
							result = ___result2[0];
						}
					}
					
					finally
					{
						{
							SBUtils.freeAndNil(new Object[] { Crypto });
						}
					}
				}
				
				finally
				{
					{
						SBUtils.freeAndNil(new Object[] { KM });
					}
				}
			}
			
			finally
			{
				{
					SBUtils.freeAndNil(new Object[] { Factory });
				}
			}
			return result;
		}
		
		catch(Throwable ___element)
		{
			throw rethrow(___element);
		}	
	}

	/**
	 * Mirror of the one-shot encryption using decrypt; for block ciphers the first call returns
	 * the input length, so the buffer starts at the ciphertext size and is trimmed to what the
	 * second call wrote.
	 */
	public static byte[] decrypt(Class<? extends TElSymmetricCrypto> _type, /* constant */ int AlgID, byte[] Key, byte[] IV, TSBSymmetricCryptoMode Mode, byte[] Buffer, int Offset, int Count)  
	{
		try
		{
			byte[] result;
			TElSymmetricKeyMaterial KM;
			TElSymmetricCrypto Crypto;
			TElSymmetricCryptoFactory Factory;
			result = SBUtils.emptyArray();
			Factory = new TElSymmetricCryptoFactory();
			try
			{
				KM = new TElSymmetricKeyMaterial(null);
				try
				{
					Crypto = (TElSymmetricCrypto)Factory.createInstance(AlgID, Mode);
					try
					{
						KM.setKey(Key);
						KM.setIV(IV);
						Crypto.setKeyMaterial(KM);
						{
							// the first call only estimates the output size
							int Sz = 0;
							byte[][] ___result = new byte[][] { result };
							int Sz1 = Crypto.decrypt(Buffer, Offset, Count, ___result, 0, Sz);
							result = ___result[0];
							byte[][] ___result0 = new byte[][] { result };
							SBUtils.setLength(___result0, Sz1);
							result = ___result0[0];
							byte[][] ___result1 = new byte[][] { result };
							// Returns the total of update and finalize output; trimming to it
							// drops the unused tail of the estimated buffer.
							int Sz2 = Crypto.decrypt(Buffer, Offset, Count, ___result1, 0, Sz1);
							result = ___result1[0];
							byte[][] ___result2 = new byte[][] { result };
							SBUtils.setLength(___result2, Sz2);
							result = ___result2[0];
						}
					}
					
					finally
					{
						{
							SBUtils.freeAndNil(new Object[] { Crypto });
						}
					}
				}
				
				finally
				{
					{
						SBUtils.freeAndNil(new Object[] { KM });
					}
				}
			}
			
			finally
			{
				{
					SBUtils.freeAndNil(new Object[] { Factory });
				}
			}
			return result;
		}
		
		catch(Throwable ___element)
		{
			throw rethrow(___element);
		}	
	}

	/**
	 * This runs at the end of every constructor: padding starts as cpPKCS5, CTR little-endian
	 * is off and AEAD tags are 16 bytes. These values reach the provider only when a context is
	 * initialized.
	 */
	protected void init() 
	{
		// cpPKCS5 applies to every instance until setPadding changes it, including one-shot calls
		// that never touch padding.
		FPadding = TSBSymmetricCipherPadding.cpPKCS5;
		FCTRLittleEndian = false;
		FNonce = SBUtils.emptyArray();
		FTagSize = 16;
	}

	/**
	 * Returns true to go on and false to stop; every caller in this class throws "Interrupted by
	 * user" on false. With no handler assigned, detected by a null method code, the answer is
	 * always go on.
	 */
	protected final boolean doProgress(long Total, long Current) 
	{
		/* var */boolean Cancel;
		Cancel = false;
		if (FOnProgress.method.code != null) {
			// The handler's return value is the cancel flag, so a handler returning true stops the
			// operation.
			Cancel = FOnProgress.invoke(this, Total, Current);
		}
		return !Cancel;
	}

	/**
	 * Stores the reference only; nothing is copied or freed here. The key takes effect at the next
	 * initialize call, and the material's provider may change what getSuitableCryptoProvider
	 * returns from then on.
	 */
	public void setKeyMaterial(TElSymmetricKeyMaterial Material) 
	{
		FKeyMaterial = Material;
	}

	/**
	 * Before initializeEncryption or initializeDecryption, FContext is null and the stored mode
	 * is returned. Afterwards the mode is read from the context.
	 */
	public final TSBSymmetricCryptoMode getMode()  throws EElBuiltInCryptoProviderError, EElJCECryptoProviderError 
	{
		if (FContext == null) {
			return FMode;
		}
		return ObnoRix.Base.SBSymmetricCrypto.convertSymmetricCryptoMode(FContext.getMode());
	}

	/**
	 * Before initialization the value comes from the provider's block-size property for the
	 * algorithm under the converted current mode, through the OID overload when FAlgOID is
	 * non-empty; afterwards the context answers.
	 */
	public final int getBlockSize() 
	{
		/* var */int result;
		byte[] Val;
		if (FContext == null)
		{
			if ((((FAlgOID != null) ? FAlgOID.length : 0) <= 0))
			{
				Val = getSuitableCryptoProvider().getAlgorithmProperty(FAlgID, ObnoRix.Base.SBSymmetricCrypto.convertSymmetricCryptoMode(FMode), TByteArrayConst.assign(SBCryptoProv.SB_ALGPROP_BLOCK_SIZE));
			}
			else
			{
				Val = getSuitableCryptoProvider().getAlgorithmProperty(FAlgOID, SBUtils.emptyArray(), ObnoRix.Base.SBSymmetricCrypto.convertSymmetricCryptoMode(FMode), TByteArrayConst.assign(SBCryptoProv.SB_ALGPROP_BLOCK_SIZE));
			}
			// The property buffer is decoded as an integer with 0 as the fallback.
			result = ObnoRix.Base.SBCryptoProvUtils.getIntegerPropFromBuffer(Val, 0);
		}
		else
		{
			result = FContext.getBlockSize();
		}
		return result;
	}

	/**
	 * Same pattern as getBlockSize, reading the provider's default key size property before
	 * initialization and the context's key size afterwards.
	 */
	public final int getKeySize() 
	{
		/* var */int result;
		byte[] Val;
		if (FContext == null)
		{
			if ((((FAlgOID != null) ? FAlgOID.length : 0) <= 0))
			{
				Val = getSuitableCryptoProvider().getAlgorithmProperty(FAlgID, ObnoRix.Base.SBSymmetricCrypto.convertSymmetricCryptoMode(FMode), TByteArrayConst.assign(SBCryptoProv.SB_ALGPROP_DEFAULT_KEY_SIZE));
			}
			else
			{
				Val = getSuitableCryptoProvider().getAlgorithmProperty(FAlgOID, SBUtils.emptyArray(), ObnoRix.Base.SBSymmetricCrypto.convertSymmetricCryptoMode(FMode), TByteArrayConst.assign(SBCryptoProv.SB_ALGPROP_DEFAULT_KEY_SIZE));
			}
			result = ObnoRix.Base.SBCryptoProvUtils.getIntegerPropFromBuffer(Val, 0);
		}
		else
		{
			result = FContext.getKeySize();
		}
		return result;
	}

	/**
	 * Without a context the cached array itself is returned, not a copy; with one, the context's
	 * nonce property is read.
	 */
	public final byte[] getNonce()  throws EElBuiltInCryptoProviderError, EElJCECryptoProviderError 
	{
		byte[] result;
		if (FContext == null)
		{
			result = FNonce;
		}
		else
		{
			result = FContext.getContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_AEAD_NONCE), null);
		}
		return result;
	}

	/**
	 * A clone is cached so later changes to the caller's array do not alter it; a live context
	 * gets the caller's array as passed. Caching matters because the next initialize call sends
	 * FNonce.
	 */
	public final void setNonce(byte[] Value) 
	{
		FNonce = SBUtils.cloneArray(Value);
		if ((FContext != null))
		{
			FContext.setContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_AEAD_NONCE), Value);
		}
	}

	/**
	 * Without a context returns the cached FTagSize; otherwise decodes the context's tag-size
	 * property with 0 as the fallback.
	 */
	public final int getTagSize()  throws EElBuiltInCryptoProviderError, EElJCECryptoProviderError 
	{
		/* var */int result;
		if (FContext == null)
		{
			result = FTagSize;
		}
		else
		{
			result = ObnoRix.Base.SBCryptoProvUtils.getIntegerPropFromBuffer(FContext.getContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_AEAD_TAG_SIZE), null), 0);
		}
		return result;
	}

	/**
	 * Updates both the cache and any live context, so the value also reaches the next initialize
	 * call and the AEAD size estimates.
	 */
	public final void setTagSize(int Value) 
	{
		FTagSize = Value;
		if ((FContext != null))
		{
			FContext.setContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_AEAD_TAG_SIZE), SBCryptoProvUtils.getBufferFromInteger(Value));
		}
	}

	/**
	 * Without a context returns the cached size; otherwise decodes the context's CCM
	 * associated-data-size property, 0 if absent.
	 */
	public final int getAssociatedDataSize()  throws EElBuiltInCryptoProviderError, EElJCECryptoProviderError 
	{
		/* var */int result;
		if (FContext == null)
		{
			result = FAssociatedDataSize;
		}
		else
		{
			result = SBCryptoProvUtils.getIntegerPropFromBuffer(FContext.getContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_CCM_ASSOCIATED_DATA_SIZE), null), 0);
		}
		return result;
	}

	/**
	 * Writes both the cache and any live context; the cached value is what initialization sends
	 * for mode ordinal 6.
	 */
	public final void setAssociatedDataSize(int Value) 
	{
		FAssociatedDataSize = Value;
		if ((FContext != null))
		{
			FContext.setContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_CCM_ASSOCIATED_DATA_SIZE), SBCryptoProvUtils.getBufferFromInteger(Value));
		}
	}

	/**
	 * Without a context returns the cached payload size; otherwise decodes the context's CCM
	 * payload-size property, 0 if absent.
	 */
	public final int getPayloadSize()  throws EElBuiltInCryptoProviderError, EElJCECryptoProviderError 
	{
		/* var */int result;
		if (FContext == null)
		{
			result = FPayloadSize;
		}
		else
		{
			result = SBCryptoProvUtils.getIntegerPropFromBuffer(FContext.getContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_CCM_PAYLOAD_SIZE), null), 0);
		}
		return result;
	}

	/**
	 * Writes both the cache and any live context; encryptAEAD and decryptAEAD call it before
	 * initializing so the init parameters carry the size.
	 */
	public final void setPayloadSize(int Value) 
	{
		FPayloadSize = Value;
		if ((FContext != null))
		{
			FContext.setContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_CCM_PAYLOAD_SIZE), SBCryptoProvUtils.getBufferFromInteger(Value));
		}
	}

	/**
	 * Reports false without a context; otherwise reads the context's associated-data flag with
	 * false as the default.
	 */
	public final boolean getAssociatedData()  throws EElBuiltInCryptoProviderError, EElJCECryptoProviderError 
	{
		/* var */boolean result;
		if (FContext == null)
		{
			result = false;
		}
		else
		{
			result = SBCryptoProvUtils.getBoolFromBuffer(FContext.getContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_AEAD_ASSOCIATED_DATA), null), false);
		}
		return result;
	}

	/**
	 * Has no effect and stores nothing when no context exists, so it only changes an operation
	 * already initialized; both AEAD methods call it after feeding the associated data.
	 */
	public final void setAssociatedData(boolean Value) 
	{
		if ((FContext != null))
		{
			FContext.setContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_AEAD_ASSOCIATED_DATA), SBCryptoProvUtils.getBufferFromBool(Value));
		}
	}

	/**
	 * Without a context returns FPadding; otherwise converts the context's padding back to this
	 * class's enum.
	 */
	public final TSBSymmetricCipherPadding getPadding()  throws EElBuiltInCryptoProviderError, EElJCECryptoProviderError 
	{
		/* var */TSBSymmetricCipherPadding result;
		if (FContext == null)
		{
			result = FPadding;
		}
		else
		{
			result = ObnoRix.Base.SBSymmetricCrypto.convertSymmetricCipherPadding(FContext.getPadding());
		}
		return result;
	}

	/**
	 * Updates only one side: with a live context FPadding is left as it was, so the next
	 * initialize call applies the older cached value again.
	 */
	public final void setPadding(TSBSymmetricCipherPadding Value) 
	{
		if (FContext == null)
		{
			FPadding = Value;
		}
		else
		{
			FContext.setPadding(ObnoRix.Base.SBSymmetricCrypto.convertSymmetricCipherPadding(Value));
		}
	}

	/**
	 * Without a context returns the cached flag; otherwise reads the context property with false
	 * as the default.
	 */
	public final boolean getCTRLittleEndian()  throws EElBuiltInCryptoProviderError, EElJCECryptoProviderError 
	{
		/* var */boolean result;
		if (FContext == null) {
			result = FCTRLittleEndian;
		}
		else {
			result = SBCryptoProvUtils.getBoolFromBuffer(FContext.getContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_CTR_LITTLE_ENDIAN), null), false);
		}
		return result;
	}

	/**
	 * Same one-sided update as setPadding: a value set on a live context is not cached and is
	 * replaced by FCTRLittleEndian at the next initialize call.
	 */
	public final void setCTRLittleEndian(boolean Value) 
	{
		if ((FContext == null)) {
			FCTRLittleEndian = Value;
		}
		else {
			FContext.setContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_CTR_LITTLE_ENDIAN), SBCryptoProvUtils.getBufferFromBool(Value));
		}
	}

	/**
	 * Size rules: stream ciphers and modes with ordinals 3 and 4 keep the input length; for other
	 * modes decryption keeps it, and encryption with padding ordinal 1 rounds up to the next whole
	 * block, adding a full block when the input is aligned. Padding ordinals other than 0 and 1
	 * throw. Example with 16-byte blocks: 20 gives 20 + 16 - 4 = 32, and 32 gives 48.
	 */
	protected final int estimatedOutputSize(int InputSize, boolean Encrypt)  throws EElBuiltInCryptoProviderError, EElJCECryptoProviderError, EElSymmetricCryptoError 
	{
		/* var */int result;
		/* var */int BlockSize;
		if ((!getIsStreamCipher()))
		{
			if ((FMode.fpcOrdinal() != 4)&&(FMode.fpcOrdinal() != 3))
			{
				if (FContext == null)
				{
					if ((((FAlgOID != null) ? FAlgOID.length : 0) <= 0))
					{
						// Before initialization the block size is looked up with mode 0 instead of
						// the converted FMode.
						BlockSize = ObnoRix.Base.SBCryptoProvUtils.getIntegerPropFromBuffer(getSuitableCryptoProvider().getAlgorithmProperty(FAlgID, 0, TByteArrayConst.assign(SBCryptoProv.SB_ALGPROP_BLOCK_SIZE)), 0);
					}
					else
					{
						BlockSize = ObnoRix.Base.SBCryptoProvUtils.getIntegerPropFromBuffer(getSuitableCryptoProvider().getAlgorithmProperty(FAlgOID, SBUtils.emptyArray(), 0, TByteArrayConst.assign(SBCryptoProv.SB_ALGPROP_BLOCK_SIZE)), 0);
					}
				}
				else
				{
					// After initialization the context's own block size is used.
					BlockSize = FContext.getBlockSize();
				}
				if (!Encrypt)
				{
					if ((getPadding().fpcOrdinal() == 1)) {
						result = InputSize;
					}
					else if ((getPadding().fpcOrdinal() == 0)){
						result = InputSize;
					}
					else {
						throw new EElSymmetricCryptoError("Internal exception");
					}
				}
				else
				{
					if ((getPadding().fpcOrdinal() == 1)) {
						// e.g. InputSize 0 with 16-byte blocks gives 16, one block.
						result = InputSize + BlockSize - InputSize % BlockSize;
					}
					else if ((getPadding().fpcOrdinal() == 0)){
						result = InputSize;
					}
					else {
						throw new EElSymmetricCryptoError("Internal exception");
					}
				}
			}
			else
			{
				result = InputSize;
			}
		}
		else
		{
			result = InputSize;
		}
		return result;
	}

	/**
	 * Support test used by the class-dispatched wrapper: an explicit provider answers, otherwise
	 * the default manager does; mode 0 is always passed.
	 */
	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> __type, /* constant */int AlgID, TElCustomCryptoProvider CryptoProvider) 
	{
		/* var */boolean result;
		if ((CryptoProvider != null))
		{
			result = CryptoProvider.isAlgorithmSupported(AlgID, 0);
		}
		else
		{
			result = ObnoRix.Base.SBCryptoProvManager.defaultCryptoProviderManager().isAlgorithmSupported(AlgID, 0);
		}
		return result;
	}

	/**
	 * OID form of the same test, with an empty parameter array.
	 */
	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> __type, /* constant */byte[] AlgOID, TElCustomCryptoProvider CryptoProvider) 
	{
		/* var */boolean result;
		if ((CryptoProvider != null))
		{
			result = CryptoProvider.isAlgorithmSupported(AlgOID, SBUtils.emptyArray(), 0);
		}
		else
		{
			result = SBCryptoProvManager.defaultCryptoProviderManager().isAlgorithmSupported(AlgOID, SBUtils.emptyArray(), 0);
		}
		return result;
	}

	/**
	 * With a manager the order is explicit provider, then the given manager, then the default
	 * manager only when no manager was given.
	 */
	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> __type, /* constant */int AlgID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) 
	{
		/* var */boolean result;
		if ((CryptoProvider != null))
		{
			result = CryptoProvider.isAlgorithmSupported(AlgID, 0);
		}
		else if ((Manager == null))
		{
			result = SBCryptoProvManager.defaultCryptoProviderManager().isAlgorithmSupported(AlgID, 0);
		}
		else
		{
			result = Manager.isAlgorithmSupported(AlgID, 0);
		}
		return result;
	}

	/**
	 * OID form of the manager-aware test, same order.
	 */
	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> __type, /* constant */byte[] AlgOID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) 
	{
		/* var */boolean result;
		if ((CryptoProvider != null))
		{
			result = CryptoProvider.isAlgorithmSupported(AlgOID, SBUtils.emptyArray(), 0);
		}
		else if ((Manager == null))
		{
			result = SBCryptoProvManager.defaultCryptoProviderManager().isAlgorithmSupported(AlgOID, SBUtils.emptyArray(), 0);
		}
		else
		{
			result = Manager.isAlgorithmSupported(AlgOID, SBUtils.emptyArray(), 0);
		}
		return result;
	}

	/**
	 * True exactly when the algorithm class is 2: before initialization the provider is asked by
	 * OID when FAlgOID is non-empty and by FAlgID otherwise; afterwards the context answers.
	 */
	protected boolean getNetIsStreamCipher() 
	{
		/* var */boolean result;
		if (FContext == null)
		{
			if ((((FAlgOID != null) ? FAlgOID.length : 0) <= 0))
			{
				if ((getSuitableCryptoProvider().getAlgorithmClass(FAlgID)) != 2) {
					result = false;
				}
				else {
					result = true;
				}
			}
			else
			{
				if ((getSuitableCryptoProvider().getAlgorithmClass(FAlgOID, SBUtils.emptyArray())) != 2) {
					result = false;
				}
				else {
					result = true;
				}
			}
		}
		else
		{
			if ((FContext.getAlgorithmClass()) != 2) {
				result = false;
			}
			else {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Starts a fresh encryption: releases any previous context, requires key material, gathers
	 * mode-specific parameters, asks the provider for a context keyed with FKeyMaterial's FKey and
	 * then applies cached padding and CTR byte order. Calling it again restarts with the current
	 * settings.
	 */
	public void initializeEncryption()  throws EElCertStorageError, EElCryptoProviderError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, java.lang.NoSuchFieldException 
	{
		if ((FContext != null) && (FContext.getCryptoProvider() != null))
		{
			TElCustomCryptoContext [] __trvar0__ = new TElCustomCryptoContext [] { FContext };
			FContext.getCryptoProvider().releaseCryptoContext(__trvar0__);
			FContext = __trvar0__[0];
		}
		// Checked after the release, so a call without key material still releases any previous
		// context before throwing.
		if ((FKeyMaterial == null)) {
			throw new EElSymmetricCryptoError("Key material is not set");
		}
		/* var */TElCPParameters Params = new TElCPParameters();
		try
		{
			// Mode ordinals 5 and 6 receive the nonce and tag size; ordinal 6 also receives the
			// associated-data and payload sizes, which therefore have to be set before this call
			// because the context gets them only here.
			if ((FMode.fpcOrdinal() == 6)||(FMode.fpcOrdinal() == 5))
			{
				Params.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_AEAD_NONCE), FNonce,(byte) 0);
				Params.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_AEAD_TAG_SIZE), SBCryptoProvUtils.getBufferFromInteger(FTagSize),(byte) 0);
				if ((FMode.fpcOrdinal() == 6))
				{
					Params.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_CCM_ASSOCIATED_DATA_SIZE), SBCryptoProvUtils.getBufferFromInteger(FAssociatedDataSize),(byte) 0);
					Params.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_CCM_PAYLOAD_SIZE), SBCryptoProvUtils.getBufferFromInteger(FPayloadSize),(byte) 0);
				}
			}
			// A positive skip count from a TElRC4SymmetricCrypto instance becomes an init
			// parameter; zero or a negative count adds nothing.
			if ((this instanceof TElRC4SymmetricCrypto))
			{
				if (((TElRC4SymmetricCrypto)this).getSkipKeystreamBytes() > 0) {
					Params.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_SKIP_KEYSTREAM_BYTES), SBCryptoProvUtils.getBufferFromInteger(((TElRC4SymmetricCrypto)this).getSkipKeystreamBytes()),(byte) 0);
				}
			}
			// A non-empty OID selects the OID overload of encryptInit regardless of FAlgID.
			if ((((FAlgOID != null) ? FAlgOID.length : 0) != 0))
			{
				FContext = getSuitableCryptoProvider().encryptInit(FAlgOID, SBUtils.emptyArray(), ObnoRix.Base.SBSymmetricCrypto.convertSymmetricCryptoMode(FMode), ((TElKeyMaterial)(FKeyMaterial)).FKey, Params, new TSBProgressFunc(), null);
			}
			else
			{
				FContext = getSuitableCryptoProvider().encryptInit(FAlgID, ObnoRix.Base.SBSymmetricCrypto.convertSymmetricCryptoMode(FMode), ((TElKeyMaterial)(FKeyMaterial)).FKey, Params, new TSBProgressFunc(), null);
			}
		}
		
		finally
		{
			{
				// The parameter list is freed whether or not the provider call succeeded.
				SBUtils.freeAndNil(new Object[] { Params });
			}
		}
		// Padding and CTR order are set on the context after creation rather than passed as init
		// parameters; if encryptInit throws, these lines do not run.
		FContext.setPadding(ObnoRix.Base.SBSymmetricCrypto.convertSymmetricCipherPadding(FPadding));
		FContext.setContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_CTR_LITTLE_ENDIAN), SBCryptoProvUtils.getBufferFromBool(FCTRLittleEndian));
	}

	/**
	 * Capacity goes in and the written count comes back through a one-element int array; the
	 * return value is the number of bytes placed in OutBuffer[0] from OutIndex. An initialize call
	 * must come first so FContext exists.
	 */
	public final int encryptUpdate(byte[] InBuffer, int InIndex, int InSize, byte[][] OutBuffer, int OutIndex, int OutSize)  throws EElBuiltInCryptoProviderError, EElJCECryptoProviderError, EElSymmetricCryptoError, EElPKCS11CryptoProviderError 
	{
		/* var */int result;
		result = OutSize;
		int[] ___result = new int[] { result };
		getSuitableCryptoProvider().encryptUpdate(FContext, InBuffer, InIndex, InSize, OutBuffer, OutIndex, ___result, null, new TSBProgressFunc(), null);
		result = ___result[0];
		return result;
	}

	/**
	 * Allocates OutSize bytes, runs the update into them and trims to the written count, so
	 * OutSize has to cover what the provider emits for this input.
	 */
	public final byte[] encryptUpdate(byte[] InBuffer, int InIndex, int InSize, int OutSize)  throws EElBuiltInCryptoProviderError, EElJCECryptoProviderError, EElSymmetricCryptoError, EElPKCS11CryptoProviderError 
	{
		byte[] result;
		/* var */int NewSize;
		result = new byte[0];
		byte[][] __trvar0__ = new byte[][] { result };
		SBUtils.setLength(__trvar0__, OutSize);
		result = __trvar0__[0];
		byte[][] __trvar1__ = new byte[][] { result };
		NewSize = encryptUpdate(InBuffer, InIndex, InSize, __trvar1__, 0, OutSize);
		result = __trvar1__[0];
		byte[][] __trvar2__ = new byte[][] { result };
		SBUtils.setLength(__trvar2__, NewSize);
		result = __trvar2__[0];
		return result;
	}

	/**
	 * With OutSize 0 only the estimate is returned and nothing is initialized. Otherwise the
	 * estimate is checked against OutSize, encryption is initialized, the input is fed in
	 * ENCRYPT_CHUNK_SIZE slices while the write position advances and the remaining space shrinks,
	 * and finalization writes into the space left; the result is the total written from OutIndex.
	 */
	public final int encrypt(byte[] InBuffer, int InIndex, int InSize, byte[][] OutBuffer, int OutIndex, int OutSize)  throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElPublicKeyAsyncCalculatorError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, java.lang.NoSuchFieldException 
	{
		/* var */int result;
		/* var */int EstimatedSize;
		/* var */int Count;
		/* var */int TotalIn;
		/* var */int PtrIn;
		/* var */int PtrOut;
		/* var */int OutCount;
		// Computed first so that a capacity-0 call can return it.
		EstimatedSize = estimatedOutputSize(InSize, true);
		if ((OutSize != 0))
		{
			if ((EstimatedSize > OutSize)) {
				throw new EElSymmetricCryptoError("Output buffer too small");
			}
			initializeEncryption();
			PtrIn = InIndex;
			PtrOut = OutIndex;
			TotalIn = InSize;
			while (true)
			{
				// An input of size 0 skips the slices and goes straight to finalization.
				if ((InSize <= 0))
				{
					byte[][] __trvar0__ = new byte[][] { OutBuffer[0] };
					OutSize = finalizeEncryption(__trvar0__, PtrOut, OutSize);
					OutBuffer[0] = __trvar0__[0];
					// PtrOut already includes all update output, so adding the finalize count and
					// subtracting OutIndex gives the total written, e.g. OutIndex 4, PtrOut 36 and
					// 16 final bytes give 48.
					OutSize = PtrOut + OutSize - OutIndex;
					break;
				}
				Count = (int)SBUtils.min(ENCRYPT_CHUNK_SIZE, InSize);
				// Each update may use all the space still left after earlier slices.
				OutCount = OutSize;
				{
					byte[][] __trvar0__ = new byte[][] { OutBuffer[0] };
					OutCount = encryptUpdate(InBuffer, PtrIn, Count, __trvar0__, PtrOut, OutCount);
					OutBuffer[0] = __trvar0__[0];
				}
				PtrIn += Count;
				PtrOut += OutCount;
				InSize -= Count;
				OutSize -= OutCount;
				// Progress is reported after each slice as input consumed out of the original
				// InSize.
				if (!doProgress(TotalIn, TotalIn - InSize)) {
					throw new EElSymmetricCryptoError("Interrupted by user");
				}
			}
			result = OutSize;
		}
		else
		{
			result = EstimatedSize;
		}
		return result;
	}

	/**
	 * AEAD encryption, accepted only for mode ordinals 5 and 6. For ordinal 6 the sizes are cached
	 * first so initializeEncryption passes them; associated data is pushed through encryptUpdate,
	 * the associated-data flag is cleared and the payload is encrypted and finalized as in the
	 * plain buffer method. The estimate is payload plus tag, e.g. 100 + 16 = 116, and OutSize 0
	 * returns it without any work.
	 */
	public int encryptAEAD(byte[] AssociatedData, int ADataIndex, int ADataSize, byte[] InBuffer, int InIndex, int InSize, byte[][] OutBuffer, int OutIndex, int OutSize)  throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElPublicKeyAsyncCalculatorError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, java.lang.NoSuchFieldException 
	{
		/* var */int result;
		/* var */int TotalIn;
		/* var */int Count;
		/* var */int PtrIn;
		/* var */int PtrOut;
		/* var */int EstimatedSize;
		/* var */int OutCount;
		byte[] TmpBuf;
		TmpBuf = new byte[0];
		if ((FMode.fpcOrdinal() != 6)&&(FMode.fpcOrdinal() != 5)) {
			throw new EElSymmetricCryptoError("Invalid cipher mode of operation");
		}
		EstimatedSize = InSize + FTagSize;
		if ((OutSize != 0))
		{
			if ((EstimatedSize > OutSize)) {
				throw new EElSymmetricCryptoError("Output buffer too small");
			}
			if ((FMode.fpcOrdinal() == 6))
			{
				setAssociatedDataSize(ADataSize);
				setPayloadSize(InSize);
			}
			initializeEncryption();
			TotalIn = ADataSize + InSize;
			if ((ADataSize > 0))
			{
				// The one-byte scratch buffer only fills the output parameter during associated
				// data; PtrOut stays 0, and each call's returned count becomes the next call's
				// capacity.
				byte[][] ___TmpBuf = new byte[][] { TmpBuf };
				SBUtils.setLength(___TmpBuf, 1);
				TmpBuf = ___TmpBuf[0];
				OutCount = 1;
				PtrIn = ADataIndex;
				PtrOut = 0;
				while (ADataSize > 0)
				{
					Count = (int)SBUtils.min(ENCRYPT_AEAD_CHUNK_SIZE, ADataSize);
					byte[][] __trvar0__ = new byte[][] { TmpBuf };
					OutCount = encryptUpdate(AssociatedData, PtrIn, Count, __trvar0__, PtrOut, OutCount);
					TmpBuf = __trvar0__[0];
					PtrIn += Count;
					ADataSize -= Count;
					if (!doProgress(TotalIn, TotalIn - ADataSize)) {
						throw new EElSymmetricCryptoError("Interrupted by user");
					}
				}
			}
			// Clears the context's associated-data flag before the payload; the context exists
			// because initializeEncryption ran above.
			setAssociatedData(false);
			PtrIn = InIndex;
			PtrOut = OutIndex;
			// From here the payload loop matches the plain buffer encrypt, including the total
			// computed after finalization.
			while (true)
			{
				if ((InSize <= 0))
				{
					byte[][] __trvar0__ = new byte[][] { OutBuffer[0] };
					OutSize = finalizeEncryption(__trvar0__, PtrOut, OutSize);
					OutBuffer[0] = __trvar0__[0];
					OutSize = PtrOut + OutSize - OutIndex;
					break;
				}
				Count = (int)SBUtils.min(ENCRYPT_AEAD_CHUNK_SIZE, InSize);
				OutCount = OutSize;
				{
					byte[][] __trvar0__ = new byte[][] { OutBuffer[0] };
					OutCount = encryptUpdate(InBuffer, PtrIn, Count, __trvar0__, PtrOut, OutCount);
					OutBuffer[0] = __trvar0__[0];
				}
				PtrIn += Count;
				PtrOut += OutCount;
				InSize -= Count;
				OutSize -= OutCount;
				if (!doProgress(TotalIn, TotalIn - InSize)) {
					throw new EElSymmetricCryptoError("Interrupted by user");
				}
			}
			result = OutSize;
		}
		else
		{
			result = EstimatedSize;
		}
		return result;
	}

	/**
	 * Encrypts a Java InputStream into an OutputStream until read returns 0 or less. The input
	 * length is unknown, so BytesLeft starts at 2147483647 and drops by each read while Processed
	 * rises by the same amount, which keeps the reported total BytesLeft + Processed constant.
	 * Finalization output is written last, followed by a progress call with equal total and
	 * current.
	 */
	public final void encrypt(InputStream InStream, OutputStream OutStream)  throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElPublicKeyAsyncCalculatorError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, IOException, java.lang.NoSuchFieldException 
	{
		/* var */long BytesLeft;
		/* var */int Size;
		/* var */int OutSize;
		/* var */long Processed;
		byte[] Buffer;
		byte[] OutBuffer;
		byte[] Tmp;
		Buffer = new byte[0];
		OutBuffer = new byte[0];
		Tmp = new byte[0];
		try
		{
			BytesLeft = 2147483647;
			Processed = 0;
			byte[][] __trvar0__ = new byte[][] { Buffer };
			// Working buffers of 16384 bytes; each update is given a capacity of 16384 for at most
			// 16384 input bytes.
			SBUtils.setLength(__trvar0__, 16384);
			Buffer = __trvar0__[0];
			byte[][] __trvar1__ = new byte[][] { OutBuffer };
			SBUtils.setLength(__trvar1__, 16384);
			OutBuffer = __trvar1__[0];
			byte[][] __trvar2__ = new byte[][] { Tmp };
			SBUtils.setLength(__trvar2__, 16384, false);
			Tmp = __trvar2__[0];
			initializeEncryption();
			if (!doProgress(BytesLeft + Processed, Processed)) {
				throw new EElSymmetricCryptoError("Interrupted by user");
			}
			do
			{
				if (!(BytesLeft > 0))
				{
					break;
				}
				// The read is also capped by BytesLeft, so no more than 2147483647 bytes are
				// consumed.
				Size = InStream.read(Tmp, 0, (int)SBUtils.min(16384, BytesLeft));
				if (Size <= 0) {
					break;
				}
				// Data is read into Tmp and copied into Buffer before the update.
				SBUtils.sbMove(Tmp, 0, Buffer, 0, Size, false);
				BytesLeft -= Size;
				OutSize = 16384;
				{
					byte[][] __trvar3__ = new byte[][] { OutBuffer };
					OutSize = encryptUpdate(Buffer, 0, Size, __trvar3__, 0, OutSize);
					OutBuffer = __trvar3__[0];
				}
				// Only the OutSize bytes reported by the update are written.
				OutStream.write(SBUtils.byteArrayToJByteArray(OutBuffer), 0, OutSize);
				Processed += Size;
				if (!doProgress(BytesLeft + Processed, Processed)) {
					throw new EElSymmetricCryptoError("Interrupted by user");
				}
			} while(true);
			// Finalization gets the full 16384-byte buffer again.
			OutSize = 16384;
			{
				byte[][] __trvar3__ = new byte[][] { OutBuffer };
				OutSize = finalizeEncryption(__trvar3__, 0, OutSize);
				OutBuffer = __trvar3__[0];
			}
			if ((OutSize > 0)) {
				OutStream.write(SBUtils.byteArrayToJByteArray(OutBuffer), 0, OutSize);
			}
			if (!doProgress(Processed, Processed)) {
				throw new EElSymmetricCryptoError("Interrupted by user");
			}
		}
		
		catch(Throwable ___element)
		{
			throw ___element;
		}
	}

	/**
	 * TElStream version: BytesLeft is length minus position, so the progress total is the real
	 * remaining size. Finalization, its write and the last progress call happen inside the loop
	 * once BytesLeft reaches 0, and the return there is the normal exit.
	 */
	public final void encrypt(TElStream InStream, TElStream OutStream)  
	{
		try
		{
			/* var */long BytesLeft;
			/* var */int Size;
			/* var */int OutSize;
			/* var */long Processed;
			byte[] Buffer;
			byte[] OutBuffer;
			Buffer = new byte[0];
			OutBuffer = new byte[0];
			try
			{
				BytesLeft = InStream.getLength() - InStream.getPosition();
				Processed = 0;
				byte[][] __trvar0__ = new byte[][] { Buffer };
				SBUtils.setLength(__trvar0__, 16384);
				Buffer = __trvar0__[0];
				byte[][] __trvar1__ = new byte[][] { OutBuffer };
				SBUtils.setLength(__trvar1__, 16384);
				OutBuffer = __trvar1__[0];
				initializeEncryption();
				if (!doProgress(BytesLeft + Processed, Processed)) {
					throw new EElSymmetricCryptoError("Interrupted by user");
				}
				do
				{
					if (!(BytesLeft > 0))
					{
						OutSize = 16384;
						{
							byte[][] __trvar2__ = new byte[][] { OutBuffer };
							OutSize = finalizeEncryption(__trvar2__, 0, OutSize);
							OutBuffer = __trvar2__[0];
						}
						if ((OutSize > 0)) {
							OutStream.write(OutBuffer, 0, OutSize);
						}
						if (!doProgress(Processed, Processed)) {
							throw new EElSymmetricCryptoError("Interrupted by user");
						}
						return;
					}
					// Reads at most 16384 bytes per pass and never more than BytesLeft.
					Size = InStream.read(Buffer, 0, (int)SBUtils.min(16384, BytesLeft));
					BytesLeft -= Size;
					OutSize = 16384;
					{
						byte[][] __trvar2__ = new byte[][] { OutBuffer };
						OutSize = encryptUpdate(Buffer, 0, Size, __trvar2__, 0, OutSize);
						OutBuffer = __trvar2__[0];
					}
					OutStream.write(OutBuffer, 0, OutSize);
					Processed += Size;
				} while(doProgress(BytesLeft + Processed, Processed));
				// Reached only when doProgress returned false at the end of a pass.
				throw new EElSymmetricCryptoError("Interrupted by user");
			}
			
			catch(Throwable ___element)
			{
				throw ___element;
			}
		}
		
		catch(Throwable ___element)
		{
			// Undeclared checked exceptions leave through rethrow with their original type.
			throw rethrow(___element);
		}	
	}

	/**
	 * Finalizes into a temporary of OutSize bytes and copies the reported count into OutBuffer[0]
	 * at OutIndex. When OutBuffer[0] is null or empty nothing is copied but the count is still
	 * returned.
	 */
	public int finalizeEncryption(byte[][] OutBuffer, int OutIndex, int OutSize)  throws EElBuiltInCryptoProviderError, EElECError, EElHashFunctionError, EElJCECryptoProviderError, EElPublicKeyAsyncCalculatorError, EElSymmetricCryptoError, EElPKCS11CryptoProviderError 
	{
		byte[] Tmp;
		/* var */int result;
		Tmp = new byte[0];
		result = OutSize;
		{
			byte[][] __trvar0__ = new byte[][] { Tmp };
			SBUtils.setLength(__trvar0__, OutSize);
			Tmp = __trvar0__[0];
		}
		byte[][] __trvar1__ = new byte[][] { Tmp };
		int[] ___result = new int[] { result };
		// The provider writes into the temporary from index 0 and reports its count through the
		// int array.
		getSuitableCryptoProvider().encryptFinal(FContext, __trvar1__, 0, ___result, null, new TSBProgressFunc(), null);
		Tmp = __trvar1__[0];
		result = ___result[0];
		if ((((OutBuffer[0] != null) ? OutBuffer[0].length : 0) > 0)) {
			SBUtils.sbMove(Tmp, 0, OutBuffer[0], OutIndex, result);
		}
		return result;
	}

	/**
	 * Allocating form: OutSize is the capacity, and the returned array is trimmed to the final
	 * count.
	 */
	public byte[] finalizeEncryption(int OutSize)  throws EElBuiltInCryptoProviderError, EElECError, EElHashFunctionError, EElJCECryptoProviderError, EElPublicKeyAsyncCalculatorError, EElSymmetricCryptoError, EElPKCS11CryptoProviderError 
	{
		byte[] result;
		/* var */int NewSize;
		result = new byte[0];
		{
			byte[][] __trvar0__ = new byte[][] { result };
			SBUtils.setLength(__trvar0__, OutSize);
			result = __trvar0__[0];
		}
		{
			byte[][] __trvar1__ = new byte[][] { result };
			NewSize = finalizeEncryption(__trvar1__, 0, OutSize);
			result = __trvar1__[0];
		}
		{
			byte[][] __trvar2__ = new byte[][] { result };
			SBUtils.setLength(__trvar2__, NewSize);
			result = __trvar2__[0];
		}
		return result;
	}

	/**
	 * AEAD decryption for mode ordinals 5 and 6; InSize includes the tag, so the estimate is
	 * InSize minus FTagSize, e.g. 116 - 16 = 100. Sizes are cached for ordinal 6, decryption is
	 * initialized, associated data goes through decryptUpdate, the flag is cleared and the payload
	 * is decrypted in DECRYPT_AEAD_CHUNK_SIZE slices before finalizeDecryption, which throws on a
	 * failed tag.
	 */
	public int decryptAEAD(byte[] AssociatedData, int ADataIndex, int ADataSize, byte[] InBuffer, int InIndex, int InSize, byte[][] OutBuffer, int OutIndex, int OutSize)  throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, java.lang.NoSuchFieldException 
	{
		/* var */int result;
		/* var */int TotalIn;
		/* var */int Count;
		/* var */int PtrIn;
		/* var */int PtrOut;
		/* var */int EstimatedSize;
		/* var */int OutCount;
		byte[] TmpBuf;
		TmpBuf = new byte[0];
		if ((FMode.fpcOrdinal() != 6)&&(FMode.fpcOrdinal() != 5)) {
			throw new EElSymmetricCryptoError("Invalid cipher mode of operation");
		}
		EstimatedSize = InSize - FTagSize;
		if ((OutSize != 0))
		{
			if ((EstimatedSize > OutSize)) {
				throw new EElSymmetricCryptoError("Output buffer too small");
			}
			if ((FMode.fpcOrdinal() == 6))
			{
				setAssociatedDataSize(ADataSize);
				// The payload size excludes the tag, as on encryption.
				setPayloadSize(EstimatedSize);
			}
			initializeDecryption();
			TotalIn = ADataSize + InSize;
			if ((ADataSize > 0))
			{
				// As in encryptAEAD, a one-byte scratch buffer receives associated-data output,
				// PtrOut stays 0 and each returned count becomes the next capacity.
				byte[][] ___TmpBuf = new byte[][] { TmpBuf };
				SBUtils.setLength(___TmpBuf, 1);
				TmpBuf = ___TmpBuf[0];
				OutCount = 1;
				PtrIn = ADataIndex;
				PtrOut = 0;
				while (ADataSize > 0)
				{
					Count = (int)SBUtils.min(DECRYPT_AEAD_CHUNK_SIZE, ADataSize);
					byte[][] __trvar0__ = new byte[][] { TmpBuf };
					OutCount = decryptUpdate(AssociatedData, PtrIn, Count, __trvar0__, PtrOut, OutCount);
					TmpBuf = __trvar0__[0];
					PtrIn += Count;
					ADataSize -= Count;
					if (!doProgress(TotalIn, TotalIn - ADataSize)) {
						throw new EElSymmetricCryptoError("Interrupted by user");
					}
				}
			}
			// Switches the context from associated data to payload before the first payload slice.
			setAssociatedData(false);
			PtrIn = InIndex;
			PtrOut = OutIndex;
			while (true)
			{
				if ((InSize <= 0))
				{
					byte[][] __trvar0__ = new byte[][] { OutBuffer[0] };
					OutSize = finalizeDecryption(__trvar0__, PtrOut, OutSize);
					OutBuffer[0] = __trvar0__[0];
					// Same conversion from remaining space to total written as in the encrypt
					// loops.
					OutSize = PtrOut + OutSize - OutIndex;
					break;
				}
				Count = (int)SBUtils.min(DECRYPT_AEAD_CHUNK_SIZE, InSize);
				OutCount = OutSize;
				{
					byte[][] __trvar0__ = new byte[][] { OutBuffer[0] };
					OutCount = decryptUpdate(InBuffer, PtrIn, Count, __trvar0__, PtrOut, OutCount);
					OutBuffer[0] = __trvar0__[0];
				}
				PtrIn += Count;
				PtrOut += OutCount;
				InSize -= Count;
				OutSize -= OutCount;
				if (!doProgress(TotalIn, TotalIn - InSize)) {
					throw new EElSymmetricCryptoError("Interrupted by user");
				}
			}
			result = OutSize;
		}
		else
		{
			result = EstimatedSize;
		}
		return result;
	}

	/**
	 * Decryption counterpart of initializeEncryption; it builds the same parameter set and calls
	 * decryptInit, so nonce, tag size, CCM sizes, skip count and padding must match those used to
	 * encrypt.
	 */
	public void initializeDecryption()  throws EElCertStorageError, EElCryptoProviderError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, java.lang.NoSuchFieldException 
	{
		if ((FContext != null) && (FContext.getCryptoProvider() != null))
		{
			TElCustomCryptoContext [] __trvar0__ = new TElCustomCryptoContext [] { FContext };
			FContext.getCryptoProvider().releaseCryptoContext(__trvar0__);
			FContext = __trvar0__[0];
		}
		// Checked after the release, so a missing key still releases any previous context.
		if ((FKeyMaterial == null)) {
			throw new EElSymmetricCryptoError("Key material is not set");
		}
		/* var */TElCPParameters Params = new TElCPParameters();
		try
		{
			if ((FMode.fpcOrdinal() == 6)||(FMode.fpcOrdinal() == 5))
			{
				Params.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_AEAD_NONCE), FNonce,(byte) 0);
				Params.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_AEAD_TAG_SIZE), SBCryptoProvUtils.getBufferFromInteger(FTagSize),(byte) 0);
				if ((FMode.fpcOrdinal() == 6))
				{
					Params.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_CCM_ASSOCIATED_DATA_SIZE), SBCryptoProvUtils.getBufferFromInteger(FAssociatedDataSize),(byte) 0);
					Params.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_CCM_PAYLOAD_SIZE), SBCryptoProvUtils.getBufferFromInteger(FPayloadSize),(byte) 0);
				}
			}
			if ((this instanceof TElRC4SymmetricCrypto))
			{
				if (((TElRC4SymmetricCrypto)this).getSkipKeystreamBytes() > 0) {
					Params.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_SKIP_KEYSTREAM_BYTES), SBCryptoProvUtils.getBufferFromInteger(((TElRC4SymmetricCrypto)this).getSkipKeystreamBytes()),(byte) 0);
				}
			}
			// A non-empty OID selects the OID overload of decryptInit.
			if ((((FAlgOID != null) ? FAlgOID.length : 0) != 0))
			{
				FContext = getSuitableCryptoProvider().decryptInit(FAlgOID, SBUtils.emptyArray(), ObnoRix.Base.SBSymmetricCrypto.convertSymmetricCryptoMode(FMode), ((TElKeyMaterial)(FKeyMaterial)).FKey, Params, new TSBProgressFunc(), null);
			}
			else
			{
				FContext = getSuitableCryptoProvider().decryptInit(FAlgID, ObnoRix.Base.SBSymmetricCrypto.convertSymmetricCryptoMode(FMode), ((TElKeyMaterial)(FKeyMaterial)).FKey, Params, new TSBProgressFunc(), null);
			}
		}
		
		finally
		{
			{
				SBUtils.freeAndNil(new Object[] { Params });
			}
		}
		// Applied after context creation, as in initializeEncryption.
		FContext.setPadding(ObnoRix.Base.SBSymmetricCrypto.convertSymmetricCipherPadding(FPadding));
		FContext.setContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_CTR_LITTLE_ENDIAN), SBCryptoProvUtils.getBufferFromBool(FCTRLittleEndian));
	}

	/**
	 * Same calling contract as encryptUpdate: capacity in, written count out, context required.
	 */
	public final int decryptUpdate(byte[] InBuffer, int InIndex, int InSize, byte[][] OutBuffer, int OutIndex, int OutSize)  throws EElBuiltInCryptoProviderError, EElJCECryptoProviderError, EElSymmetricCryptoError, EElPKCS11CryptoProviderError 
	{
		/* var */int result;
		result = OutSize;
		int[] ___result = new int[] { result };
		getSuitableCryptoProvider().decryptUpdate(FContext, InBuffer, InIndex, InSize, OutBuffer, OutIndex, ___result, null, new TSBProgressFunc(), null);
		result = ___result[0];
		return result;
	}

	/**
	 * Allocates OutSize bytes, decrypts into them and trims to the written count.
	 */
	public final byte[] decryptUpdate(byte[] InBuffer, int InIndex, int InSize, int OutSize)  throws EElBuiltInCryptoProviderError, EElJCECryptoProviderError, EElSymmetricCryptoError, EElPKCS11CryptoProviderError 
	{
		byte[] result;
		/* var */int NewSize;
		result = new byte[0];
		byte[][] __trvar0__ = new byte[][] { result };
		SBUtils.setLength(__trvar0__, OutSize);
		result = __trvar0__[0];
		byte[][] __trvar1__ = new byte[][] { result };
		NewSize = decryptUpdate(InBuffer, InIndex, InSize, __trvar1__, 0, OutSize);
		result = __trvar1__[0];
		byte[][] __trvar2__ = new byte[][] { result };
		SBUtils.setLength(__trvar2__, NewSize);
		result = __trvar2__[0];
		return result;
	}

	/**
	 * One-shot decrypt into a caller buffer: OutSize 0 returns the estimate, which is the input
	 * length for block ciphers. Otherwise the whole input goes through a single decryptUpdate and
	 * finalization receives the space left after it; the result is update count plus final count,
	 * e.g. 16 from the update and 4 from finalization give 20.
	 */
	public final int decrypt(byte[] InBuffer, int InIndex, int InSize, byte[][] OutBuffer, int OutIndex, int OutSize) 
	{
		try
		{
			/* var */int result;
			/* var */int EstimatedSize;
			/* var */int Count;
			EstimatedSize = estimatedOutputSize(InSize, false);
			if ((OutSize != 0))
			{
				if ((EstimatedSize > OutSize)) {
					throw new EElSymmetricCryptoError("Output buffer too small");
				}
				initializeDecryption();
				Count = OutSize;
				{
					byte[][] __trvar0__ = new byte[][] { OutBuffer[0] };
					Count = decryptUpdate(InBuffer, InIndex, InSize, __trvar0__, OutIndex, Count);
					OutBuffer[0] = __trvar0__[0];
				}
				{
					byte[][] __trvar1__ = new byte[][] { OutBuffer[0] };
					// Finalization writes right after the update output, with capacity reduced by
					// what the update used.
					OutSize = finalizeDecryption(__trvar1__, OutIndex + Count, OutSize - Count);
					OutBuffer[0] = __trvar1__[0];
				}
				result = OutSize + Count;
			}
			else
			{
				result = EstimatedSize;
			}
			return result;
		}
		
		catch(Throwable ___element)
		{
			// Checked exceptions from the called methods leave through rethrow, so this method
			// declares none.
			throw rethrow(___element);
		}	
	}

	/**
	 * Decrypts a Java stream: InCount 0 means read until end-of-stream, capped at 2147483647
	 * bytes, while a non-zero InCount caps the bytes read. Buffering, progress and the final write
	 * match the InputStream encrypt.
	 */
	public final void decrypt(InputStream InStream, OutputStream OutStream, int InCount)  throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, IOException, java.lang.NoSuchFieldException 
	{
		/* var */long BytesLeft;
		/* var */int Size;
		/* var */int OutSize;
		/* var */long Processed;
		byte[] Buffer;
		byte[] OutBuffer;
		byte[] Tmp;
		Buffer = new byte[0];
		OutBuffer = new byte[0];
		Tmp = new byte[0];
		try
		{
			if ((InCount != 0))
			{
				BytesLeft = InCount;
			}
			else
			{
				BytesLeft = 2147483647;
			}
			byte[][] __trvar0__ = new byte[][] { Buffer };
			SBUtils.setLength(__trvar0__, 16384);
			Buffer = __trvar0__[0];
			byte[][] __trvar1__ = new byte[][] { OutBuffer };
			SBUtils.setLength(__trvar1__, 16384);
			OutBuffer = __trvar1__[0];
			byte[][] __trvar2__ = new byte[][] { Tmp };
			SBUtils.setLength(__trvar2__, 16384, false);
			Tmp = __trvar2__[0];
			Processed = 0;
			initializeDecryption();
			if (!doProgress(BytesLeft + Processed, Processed)) {
				throw new EElSymmetricCryptoError("Interrupted by user");
			}
			do
			{
				if (!(BytesLeft > 0))
				{
					break;
				}
				// Reads into Tmp at most 16384 bytes and no more than BytesLeft.
				Size = InStream.read(Tmp, 0, (int)SBUtils.min(16384, BytesLeft));
				if (Size > 0)
				{
					SBUtils.sbMove(Tmp, 0, Buffer, 0, Size, false);
					BytesLeft -= Size;
					// Each update gets the full 16384-byte output buffer as capacity.
					OutSize = 16384;
					{
						byte[][] __trvar3__ = new byte[][] { OutBuffer };
						OutSize = decryptUpdate(Buffer, 0, Size, __trvar3__, 0, OutSize);
						OutBuffer = __trvar3__[0];
					}
					OutStream.write(SBUtils.byteArrayToJByteArray(OutBuffer), 0, OutSize);
					Processed += Size;
					if (!doProgress(BytesLeft + Processed, Processed)) {
						throw new EElSymmetricCryptoError("Interrupted by user");
					}
				}
				else
				{
					break;
				}
			} while(true);
			OutSize = 16384;
			{
				byte[][] __trvar3__ = new byte[][] { OutBuffer };
				// Any failure from finalizeDecryption, including the tag check, propagates before
				// anything more is written.
				OutSize = finalizeDecryption(__trvar3__, 0, OutSize);
				OutBuffer = __trvar3__[0];
			}
			if ((OutSize > 0)) {
				OutStream.write(SBUtils.byteArrayToJByteArray(OutBuffer), 0, OutSize);
			}
			if (!doProgress(Processed, Processed)) {
				throw new EElSymmetricCryptoError("Interrupted by user");
			}
		}
		
		catch(Throwable ___element)
		{
			throw ___element;
		}
	}

	/**
	 * TElStream decrypt: BytesLeft is the smaller of InCount and the bytes left in the stream, or
	 * just the bytes left when InCount is 0; e.g. InCount 1000 with 600 bytes left reads 600. The
	 * return inside the loop is the normal exit, and a false answer from doProgress leads to the
	 * throw after the loop.
	 */
	public final void decrypt(TElStream InStream, TElStream OutStream, int InCount) 
	{
		try
		{
			/* var */long BytesLeft;
			/* var */int Size;
			/* var */int OutSize;
			/* var */long Processed;
			byte[] Buffer;
			byte[] OutBuffer;
			Buffer = new byte[0];
			OutBuffer = new byte[0];
			try
			{
				if ((InCount != 0))
				{
					BytesLeft = SBUtils.min(InCount, InStream.getLength() - InStream.getPosition());
				}
				else
				{
					BytesLeft = InStream.getLength() - InStream.getPosition();
				}
				{
					byte[][] __trvar0__ = new byte[][] { Buffer };
					SBUtils.setLength(__trvar0__, 16384);
					Buffer = __trvar0__[0];
				}
				{
					byte[][] __trvar1__ = new byte[][] { OutBuffer };
					SBUtils.setLength(__trvar1__, 16384);
					OutBuffer = __trvar1__[0];
				}
				Processed = 0;
				initializeDecryption();
				if (!doProgress(BytesLeft + Processed, Processed)) {
					throw new EElSymmetricCryptoError("Interrupted by user");
				}
				do
				{
					if (!(BytesLeft > 0))
					{
						OutSize = 16384;
						{
							byte[][] __trvar2__ = new byte[][] { OutBuffer };
							OutSize = finalizeDecryption(__trvar2__, 0, OutSize);
							OutBuffer = __trvar2__[0];
						}
						if ((OutSize > 0)) {
							OutStream.write(OutBuffer, 0, OutSize);
						}
						if (!doProgress(Processed, Processed)) {
							throw new EElSymmetricCryptoError("Interrupted by user");
						}
						return;
					}
					Size = InStream.read(Buffer, 0, (int)SBUtils.min(16384, BytesLeft));
					BytesLeft -= Size;
					OutSize = 16384;
					{
						byte[][] __trvar2__ = new byte[][] { OutBuffer };
						OutSize = decryptUpdate(Buffer, 0, Size, __trvar2__, 0, OutSize);
						OutBuffer = __trvar2__[0];
					}
					OutStream.write(OutBuffer, 0, OutSize);
					Processed += Size;
				} while(doProgress(BytesLeft + Processed, Processed));
				// Reached only when the progress handler asked to stop.
				throw new EElSymmetricCryptoError("Interrupted by user");
			}
			
			catch(Throwable ___element)
			{
				throw ___element;
			}
		}
		
		catch(Throwable ___element)
		{
			throw rethrow(___element);
		}	
	}

	/**
	 * Same temporary-buffer flow as finalizeEncryption, but the negative-count check runs before
	 * anything is copied into OutBuffer.
	 */
	public int finalizeDecryption(byte[][] OutBuffer, int OutIndex, int OutSize)  throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, java.lang.NoSuchFieldException 
	{
		byte[] Tmp;
		/* var */int result;
		Tmp = new byte[0];
		result = OutSize;
		{
			byte[][] __trvar0__ = new byte[][] { Tmp };
			SBUtils.setLength(__trvar0__, OutSize);
			Tmp = __trvar0__[0];
		}
		byte[][] __trvar1__ = new byte[][] { Tmp };
		int[] ___result = new int[] { result };
		getSuitableCryptoProvider().decryptFinal(FContext, __trvar1__, 0, ___result, null, new TSBProgressFunc(), null);
		Tmp = __trvar1__[0];
		result = ___result[0];
		// The provider reports a failed AEAD tag or size check as -1.
		if (result < 0) {
			throw new EElSymmetricCryptoError("Invalid authentication tag");
		}
		if ((((OutBuffer[0] != null) ? OutBuffer[0].length : 0) > 0)) {
			SBUtils.sbMove(Tmp, 0, OutBuffer[0], OutIndex, result);
		}
		return result;
	}

	/**
	 * Allocating form: OutSize is the capacity, the array is trimmed to the final count, and a tag
	 * failure propagates.
	 */
	public byte[] finalizeDecryption(int OutSize)  throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, java.lang.NoSuchFieldException 
	{
		byte[] result;
		/* var */int NewSize;
		result = new byte[0];
		{
			byte[][] __trvar0__ = new byte[][] { result };
			SBUtils.setLength(__trvar0__, OutSize);
			result = __trvar0__[0];
		}
		{
			byte[][] __trvar1__ = new byte[][] { result };
			NewSize = finalizeDecryption(__trvar1__, 0, OutSize);
			result = __trvar1__[0];
		}
		{
			byte[][] __trvar2__ = new byte[][] { result };
			SBUtils.setLength(__trvar2__, NewSize);
			result = __trvar2__[0];
		}
		return result;
	}

	/**
	 * Fills Lens with the default key size and block size the provider reports for the id under
	 * mode 0. Without a provider the default manager's getSuitableProvider picks one; Lens must be
	 * non-null.
	 */
	protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<?> __type, /* constant */int AlgID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProvider CryptoProvider) 
	{
		/* var */TElCustomCryptoProvider CP = CryptoProvider;
		if ((CP == null)) {
			CP = SBCryptoProvManager.defaultCryptoProviderManager().getSuitableProvider(AlgID, 0);
		}
		Lens.KeyLen = SBCryptoProvUtils.getIntegerPropFromBuffer(CP.getAlgorithmProperty(AlgID, 0, TByteArrayConst.assign(SBCryptoProv.SB_ALGPROP_DEFAULT_KEY_SIZE)), 0);
		Lens.BlockLen = SBCryptoProvUtils.getIntegerPropFromBuffer(CP.getAlgorithmProperty(AlgID, 0, TByteArrayConst.assign(SBCryptoProv.SB_ALGPROP_BLOCK_SIZE)), 0);
	}

	/**
	 * OID form: the provider is chosen by OID with an empty parameter array, and both properties
	 * are read through the OID overloads.
	 */
	protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<?> __type, /* constant */byte[] OID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProvider CryptoProvider) throws EElCryptoProviderManagerError 
	{
		/* var */TElCustomCryptoProvider CP = CryptoProvider;
		if ((CP == null)) {
			CP = SBCryptoProvManager.defaultCryptoProviderManager().getSuitableProvider(OID, SBUtils.emptyArray(), 0);
		}
		Lens.KeyLen = SBCryptoProvUtils.getIntegerPropFromBuffer(CP.getAlgorithmProperty(OID, SBUtils.emptyArray(), 0, TByteArrayConst.assign(SBCryptoProv.SB_ALGPROP_DEFAULT_KEY_SIZE)), 0);
		Lens.BlockLen = SBCryptoProvUtils.getIntegerPropFromBuffer(CP.getAlgorithmProperty(OID, SBUtils.emptyArray(), 0, TByteArrayConst.assign(SBCryptoProv.SB_ALGPROP_BLOCK_SIZE)), 0);
	}

	/**
	 * With a manager, the given manager picks the provider when none is passed and the default
	 * manager is used only when the manager is null.
	 */
	protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<?> __type, /* constant */int AlgID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) 
	{
		/* var */TElCustomCryptoProvider CP = CryptoProvider;
		if ((CP == null)) {
			CP = ((Manager==null) ? SBCryptoProvManager.defaultCryptoProviderManager() : Manager).getSuitableProvider(AlgID, 0);
		}
		Lens.KeyLen = SBCryptoProvUtils.getIntegerPropFromBuffer(CP.getAlgorithmProperty(AlgID, 0, TByteArrayConst.assign(SBCryptoProv.SB_ALGPROP_DEFAULT_KEY_SIZE)), 0);
		Lens.BlockLen = SBCryptoProvUtils.getIntegerPropFromBuffer(CP.getAlgorithmProperty(AlgID, 0, TByteArrayConst.assign(SBCryptoProv.SB_ALGPROP_BLOCK_SIZE)), 0);
	}

	/**
	 * OID form of the manager-aware lookup, same order of choice.
	 */
	protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<?> __type, /* constant */byte[] OID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws EElCryptoProviderManagerError 
	{
		/* var */TElCustomCryptoProvider CP = CryptoProvider;
		if ((CP == null)) {
			CP = ((Manager==null) ? SBCryptoProvManager.defaultCryptoProviderManager() : Manager).getSuitableProvider(OID, SBUtils.emptyArray(), 0);
		}
		Lens.KeyLen = SBCryptoProvUtils.getIntegerPropFromBuffer(CP.getAlgorithmProperty(OID, SBUtils.emptyArray(), 0, TByteArrayConst.assign(SBCryptoProv.SB_ALGPROP_DEFAULT_KEY_SIZE)), 0);
		Lens.BlockLen = SBCryptoProvUtils.getIntegerPropFromBuffer(CP.getAlgorithmProperty(OID, SBUtils.emptyArray(), 0, TByteArrayConst.assign(SBCryptoProv.SB_ALGPROP_BLOCK_SIZE)), 0);
	}

	/**
	 * Provider choice, first match wins: the explicit FCryptoProvider; else, without a manager,
	 * the key material's provider or the default manager's default; else the key material's
	 * provider if the manager allows it, otherwise the manager's default. Every provider call goes
	 * through here, so provider, manager and key material should stay unchanged between initialize
	 * and finalize so all calls reach the provider that created FContext.
	 */
	protected TElCustomCryptoProvider getSuitableCryptoProvider() 
	{
		/* var */TElCustomCryptoProvider result;
		if (FCryptoProvider == null)
		{
			if (FCryptoProviderManager == null)
			{
				if ((FKeyMaterial == null) || (FKeyMaterial.FProvider == null)) {
					result = SBCryptoProvManager.defaultCryptoProviderManager().getDefaultCryptoProvider();
				}
				else {
					result = FKeyMaterial.FProvider;
				}
			}
			else
			{
				if ((FKeyMaterial == null) || (FKeyMaterial.FProvider == null) || !FCryptoProviderManager.isProviderAllowed(FKeyMaterial.FProvider)) {
					result = FCryptoProviderManager.getDefaultCryptoProvider();
				}
				else {
					result = FKeyMaterial.FProvider;
				}
			}
		}
		else
		{
			result = FCryptoProvider;
		}
		return result;
	}

	/**
	 * Sets nothing and does not call init, leaving every field at its Java default except
	 * FOnProgress.
	 */
	public TElSymmetricCrypto()
	{
		
	}
	
	/**
	 * Class-dispatched factory: a procedural wrapper is bound to create__fpcvirtualclassmethod__,
	 * looked up by name and parameter types against __type, deep-copied into a fresh wrapper and
	 * invoked with the remaining arguments.
	 */
	public static TElSymmetricCrypto create(Class<?> __type, int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) 
	{
		/* __fpcvirtualclassmethod_arg */ CreateIdProc __fpcvirtualclassmethod_local_proc = new CreateIdProc (__type, "create__fpcvirtualclassmethod__",new Class [] {Class.class, Integer.TYPE, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class});

		/* __fpcvirtualclassmethod_arg */ CreateIdProc __fpcvirtualclassmethod_local_inst_proc = new CreateIdProc() ;
		__fpcvirtualclassmethod_local_proc.fpcDeepCopy(__fpcvirtualclassmethod_local_inst_proc);
		return __fpcvirtualclassmethod_local_inst_proc.invoke(AlgID, Mode, CryptoProvider);// static method & !constructor
	}
	
	/**
	 * Same dispatch, targeting the id-plus-manager create overload.
	 */
	public static TElSymmetricCrypto create(Class<?> __type, int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) 
	{
		/* __fpcvirtualclassmethod_arg */ CreateIdManagerProc __fpcvirtualclassmethod_local_proc = new CreateIdManagerProc (__type, "create__fpcvirtualclassmethod__",new Class [] {Class.class, Integer.TYPE, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class});

		/* __fpcvirtualclassmethod_arg */ CreateIdManagerProc __fpcvirtualclassmethod_local_inst_proc = new CreateIdManagerProc() ;
		__fpcvirtualclassmethod_local_proc.fpcDeepCopy(__fpcvirtualclassmethod_local_inst_proc);
		return __fpcvirtualclassmethod_local_inst_proc.invoke(AlgID, Mode, Manager, CryptoProvider);// static method & !constructor
	}
	
	/**
	 * Same dispatch, targeting the mode-only create overload.
	 */
	public static TElSymmetricCrypto create(Class<?> __type, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) 
	{
		/* __fpcvirtualclassmethod_arg */ CreateModeProc __fpcvirtualclassmethod_local_proc = new CreateModeProc (__type, "create__fpcvirtualclassmethod__",new Class [] {Class.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class});

		/* __fpcvirtualclassmethod_arg */ CreateModeProc __fpcvirtualclassmethod_local_inst_proc = new CreateModeProc() ;
		__fpcvirtualclassmethod_local_proc.fpcDeepCopy(__fpcvirtualclassmethod_local_inst_proc);
		return __fpcvirtualclassmethod_local_inst_proc.invoke(Mode, CryptoProvider);// static method & !constructor
	}
	
	/**
	 * Same dispatch, targeting the mode-plus-manager create overload.
	 */
	public static TElSymmetricCrypto create(Class<?> __type, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) 
	{
		/* __fpcvirtualclassmethod_arg */ CreateModeManagerProc __fpcvirtualclassmethod_local_proc = new CreateModeManagerProc (__type, "create__fpcvirtualclassmethod__",new Class [] {Class.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class});

		/* __fpcvirtualclassmethod_arg */ CreateModeManagerProc __fpcvirtualclassmethod_local_inst_proc = new CreateModeManagerProc() ;
		__fpcvirtualclassmethod_local_proc.fpcDeepCopy(__fpcvirtualclassmethod_local_inst_proc);
		return __fpcvirtualclassmethod_local_inst_proc.invoke(Mode, Manager, CryptoProvider);// static method & !constructor
	}
	
	/**
	 * Class.forName("[B") yields the class of byte[] so the OID parameter can be matched, which is
	 * why ClassNotFoundException is declared.
	 */
	public static TElSymmetricCrypto create(Class<?> __type, byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) throws ClassNotFoundException 
	{
		/* __fpcvirtualclassmethod_arg */ CreateOidProc __fpcvirtualclassmethod_local_proc = new CreateOidProc (__type, "create__fpcvirtualclassmethod__",new Class [] {Class.class, Class.forName("[B"), TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class});

		/* __fpcvirtualclassmethod_arg */ CreateOidProc __fpcvirtualclassmethod_local_inst_proc = new CreateOidProc() ;
		__fpcvirtualclassmethod_local_proc.fpcDeepCopy(__fpcvirtualclassmethod_local_inst_proc);
		return __fpcvirtualclassmethod_local_inst_proc.invoke(AlgOID, Mode, CryptoProvider);// static method & !constructor
	}
	
	/**
	 * OID-plus-manager dispatch, matching byte[] the same way.
	 */
	public static TElSymmetricCrypto create(Class<?> __type, byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws ClassNotFoundException 
	{
		/* __fpcvirtualclassmethod_arg */ CreateOidManagerProc __fpcvirtualclassmethod_local_proc = new CreateOidManagerProc (__type, "create__fpcvirtualclassmethod__",new Class [] {Class.class, Class.forName("[B"), TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class});

		/* __fpcvirtualclassmethod_arg */ CreateOidManagerProc __fpcvirtualclassmethod_local_inst_proc = new CreateOidManagerProc() ;
		__fpcvirtualclassmethod_local_proc.fpcDeepCopy(__fpcvirtualclassmethod_local_inst_proc);
		return __fpcvirtualclassmethod_local_inst_proc.invoke(AlgOID, Mode, Manager, CryptoProvider);// static method & !constructor
	}
	
	/**
	 * Reflection target of the id create; builds a base-class instance, and the constructor throws
	 * for an unsupported id.
	 */
	public static TElSymmetricCrypto create__fpcvirtualclassmethod__(Class<?> __type, int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) throws EElSymmetricCryptoError 
	{
		/* var */TElSymmetricCrypto result;
		result = new TElSymmetricCrypto(AlgID, Mode, CryptoProvider);
		return result;
	}

	/**
	 * Reflection target for the id-plus-manager create, which uses the constructor that reports
	 * errors through rethrow.
	 */
	public static TElSymmetricCrypto create__fpcvirtualclassmethod__(Class<?> __type, int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) 
	{
		/* var */TElSymmetricCrypto result;
		result = new TElSymmetricCrypto(AlgID, Mode, Manager, CryptoProvider);
		return result;
	}

	/**
	 * Reflection target for the mode-only create; no support check takes place.
	 */
	public static TElSymmetricCrypto create__fpcvirtualclassmethod__(Class<?> __type, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) throws EElSymmetricCryptoError
	{
		/* var */TElSymmetricCrypto result;
		result = new TElSymmetricCrypto(Mode, CryptoProvider);
		return result;
	}

	/**
	 * Reflection target for the mode-plus-manager create.
	 */
	public static TElSymmetricCrypto create__fpcvirtualclassmethod__(Class<?> __type, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) 
	{
		/* var */TElSymmetricCrypto result;
		result = new TElSymmetricCrypto(Mode, Manager, CryptoProvider);
		return result;
	}

	/**
	 * Reflection target for the OID create; throws for an unsupported OID.
	 */
	public static TElSymmetricCrypto create__fpcvirtualclassmethod__(Class<?> __type, byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) throws EElSymmetricCryptoError 
	{
		/* var */TElSymmetricCrypto result;
		result = new TElSymmetricCrypto(AlgOID, Mode, CryptoProvider);
		return result;
	}

	/**
	 * Reflection target for the OID-plus-manager create.
	 */
	public static TElSymmetricCrypto create__fpcvirtualclassmethod__(Class<?> __type, byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws EElSymmetricCryptoError 
	{
		/* var */TElSymmetricCrypto result;
		result = new TElSymmetricCrypto(AlgOID, Mode, Manager, CryptoProvider);
		return result;
	}

	/**
	 * Empty hook called once from the static initializer.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * Class-dispatched wrapper around the matching
	 * getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__, using the same reflection pattern as
	 * create; results arrive in Lens.
	 */
	protected static void getDefaultKeyAndBlockLengths(Class<?> __type, /* constant */int AlgID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProvider CryptoProvider)
	{
		/* __fpcvirtualclassmethod_arg */ DefaultLengthsIdProc __fpcvirtualclassmethod_local_proc = new DefaultLengthsIdProc(__type, "getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__",new Class [] {Class.class, Integer.TYPE, TElSymmetricKeyAndBlockLengths.class, TElCustomCryptoProvider.class});

		/* __fpcvirtualclassmethod_arg */ DefaultLengthsIdProc __fpcvirtualclassmethod_local_inst_proc = new DefaultLengthsIdProc() ;
		__fpcvirtualclassmethod_local_proc.fpcDeepCopy(__fpcvirtualclassmethod_local_inst_proc);
		__fpcvirtualclassmethod_local_inst_proc.invoke(AlgID, Lens, CryptoProvider);// static procedure & !constructor
	}

	/**
	 * Manager-aware form of the same dispatch.
	 */
	protected static void getDefaultKeyAndBlockLengths(Class<?> __type, /* constant */int AlgID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		/* __fpcvirtualclassmethod_arg */ DefaultLengthsIdManagerProc __fpcvirtualclassmethod_local_proc = new DefaultLengthsIdManagerProc (__type, "getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__",new Class [] {Class.class, Integer.TYPE, TElSymmetricKeyAndBlockLengths.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class});

		/* __fpcvirtualclassmethod_arg */ DefaultLengthsIdManagerProc __fpcvirtualclassmethod_local_inst_proc = new DefaultLengthsIdManagerProc() ;
		__fpcvirtualclassmethod_local_proc.fpcDeepCopy(__fpcvirtualclassmethod_local_inst_proc);
		__fpcvirtualclassmethod_local_inst_proc.invoke(AlgID, Lens, Manager, CryptoProvider);// static procedure & !constructor
	}

	/**
	 * OID form; byte[] is matched through Class.forName("[B").
	 */
	protected static void getDefaultKeyAndBlockLengths(Class<?> __type, /* constant */byte[] OID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProvider CryptoProvider) throws ClassNotFoundException
	{
		/* __fpcvirtualclassmethod_arg */ DefaultLengthsOidProc __fpcvirtualclassmethod_local_proc = new DefaultLengthsOidProc (__type, "getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__",new Class [] {Class.class, Class.forName("[B"), TElSymmetricKeyAndBlockLengths.class, TElCustomCryptoProvider.class});

		/* __fpcvirtualclassmethod_arg */ DefaultLengthsOidProc __fpcvirtualclassmethod_local_inst_proc = new DefaultLengthsOidProc() ;
		__fpcvirtualclassmethod_local_proc.fpcDeepCopy(__fpcvirtualclassmethod_local_inst_proc);
		__fpcvirtualclassmethod_local_inst_proc.invoke(OID, Lens, CryptoProvider);// static procedure & !constructor
	}

	/**
	 * OID-plus-manager form of the same dispatch.
	 */
	protected static void getDefaultKeyAndBlockLengths(Class<?> __type, /* constant */byte[] OID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws ClassNotFoundException
	{
		/* __fpcvirtualclassmethod_arg */ DefaultLengthsOidManagerProc __fpcvirtualclassmethod_local_proc = new DefaultLengthsOidManagerProc (__type, "getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__",new Class [] {Class.class, Class.forName("[B"), TElSymmetricKeyAndBlockLengths.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class});

		/* __fpcvirtualclassmethod_arg */ DefaultLengthsOidManagerProc __fpcvirtualclassmethod_local_inst_proc = new DefaultLengthsOidManagerProc() ;
		__fpcvirtualclassmethod_local_proc.fpcDeepCopy(__fpcvirtualclassmethod_local_inst_proc);
		__fpcvirtualclassmethod_local_inst_proc.invoke(OID, Lens, Manager, CryptoProvider);// static procedure & !constructor
	}

	/**
	 * Class-dispatched support test; the boolean comes back through the wrapper's invoke.
	 */
	protected static boolean isAlgorithmSupported(Class<?> __type, /* constant */int AlgID, TElCustomCryptoProvider CryptoProvider)
	{
		/* __fpcvirtualclassmethod_arg */ IsSupportedIdProc __fpcvirtualclassmethod_local_proc = new IsSupportedIdProc (__type, "isAlgorithmSupported__fpcvirtualclassmethod__",new Class [] {Class.class, Integer.TYPE, TElCustomCryptoProvider.class});

		/* __fpcvirtualclassmethod_arg */ IsSupportedIdProc __fpcvirtualclassmethod_local_inst_proc = new IsSupportedIdProc() ;
		__fpcvirtualclassmethod_local_proc.fpcDeepCopy(__fpcvirtualclassmethod_local_inst_proc);
		return __fpcvirtualclassmethod_local_inst_proc.invoke(AlgID, CryptoProvider);// static function & !constructor
	}

	/**
	 * Manager-aware form of the dispatched support test.
	 */
	protected static boolean isAlgorithmSupported(Class<?> __type, /* constant */int AlgID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		/* __fpcvirtualclassmethod_arg */ IsSupportedIdManagerProc __fpcvirtualclassmethod_local_proc = new IsSupportedIdManagerProc (__type, "isAlgorithmSupported__fpcvirtualclassmethod__",new Class [] {Class.class, Integer.TYPE, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class});

		/* __fpcvirtualclassmethod_arg */ IsSupportedIdManagerProc __fpcvirtualclassmethod_local_inst_proc = new IsSupportedIdManagerProc() ;
		__fpcvirtualclassmethod_local_proc.fpcDeepCopy(__fpcvirtualclassmethod_local_inst_proc);
		return __fpcvirtualclassmethod_local_inst_proc.invoke(AlgID, Manager, CryptoProvider);// static function & !constructor
	}

	/**
	 * OID form of the dispatched support test.
	 */
	protected static boolean isAlgorithmSupported(Class<?> __type, /* constant */byte[] AlgOID, TElCustomCryptoProvider CryptoProvider) throws ClassNotFoundException
	{
		/* __fpcvirtualclassmethod_arg */ IsSupportedOidProc __fpcvirtualclassmethod_local_proc = new IsSupportedOidProc (__type, "isAlgorithmSupported__fpcvirtualclassmethod__",new Class [] {Class.class, Class.forName("[B"), TElCustomCryptoProvider.class});

		/* __fpcvirtualclassmethod_arg */ IsSupportedOidProc __fpcvirtualclassmethod_local_inst_proc = new IsSupportedOidProc() ;
		__fpcvirtualclassmethod_local_proc.fpcDeepCopy(__fpcvirtualclassmethod_local_inst_proc);
		return __fpcvirtualclassmethod_local_inst_proc.invoke(AlgOID, CryptoProvider);// static function & !constructor
	}

	/**
	 * OID-plus-manager form of the dispatched support test.
	 */
	protected static boolean isAlgorithmSupported(Class<?> __type, /* constant */byte[] AlgOID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws ClassNotFoundException
	{
		/* __fpcvirtualclassmethod_arg */ IsSupportedOidManagerProc __fpcvirtualclassmethod_local_proc = new IsSupportedOidManagerProc (__type, "isAlgorithmSupported__fpcvirtualclassmethod__",new Class [] {Class.class, Class.forName("[B"), TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class});

		/* __fpcvirtualclassmethod_arg */ IsSupportedOidManagerProc __fpcvirtualclassmethod_local_inst_proc = new IsSupportedOidManagerProc() ;
		__fpcvirtualclassmethod_local_proc.fpcDeepCopy(__fpcvirtualclassmethod_local_inst_proc);
		return __fpcvirtualclassmethod_local_inst_proc.invoke(AlgOID, Manager, CryptoProvider);// static function & !constructor
	}

	public int getAlgID()
	{
		// Holds 32767 for instances built by the OID or mode-only constructors.
		return FAlgID;
	}

	public TElCustomCryptoProvider getCryptoProvider()
	{
		// Returns only the explicit provider, which may be null even when
		// getSuitableCryptoProvider finds one.
		return FCryptoProvider;
	}

	public TElCustomCryptoProviderManager getCryptoProviderManager()
	{
		return FCryptoProviderManager;
	}

	public boolean getIsStreamCipher()
	{
		// Delegates to the overridable getNetIsStreamCipher.
		return getNetIsStreamCipher();
	}

	public TElSymmetricKeyMaterial getKeyMaterial()
	{
		return FKeyMaterial;
	}

	/**
	 * Returns a deep copy, so changing the returned event does not change the installed handler.
	 */
	public TSBProgressEvent getOnProgress()
	{
		/* var */TSBProgressEvent result = new TSBProgressEvent();
		FOnProgress.fpcDeepCopy(result);
		return result;
	}

	public void setCryptoProvider(TElCustomCryptoProvider value)
	{
		// Takes effect at the next provider lookup; an existing FContext stays with the provider
		// that created it.
		FCryptoProvider = value;
	}

	public void setCryptoProviderManager(TElCustomCryptoProviderManager value)
	{
		// Also takes effect at the next provider lookup, including the check on the key material's
		// provider.
		FCryptoProviderManager = value;
	}

	public void setOnProgress(TSBProgressEvent value)
	{
		// Copies the given event into the existing field, so value must be non-null and later
		// changes to it are not seen.
		value.fpcDeepCopy(FOnProgress);
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// Declaring RuntimeException as the return type lets callers write throw rethrow(e), so
		// the compiler sees the path end, while the unchecked cast lets a checked exception pass
		// undeclared.
		throw (T) thrown;
	}

	/**
	 * Procedural wrapper for the id support test: the constructors bind a method or a TMethod, and
	 * invoke forwards the arguments and unboxes the Boolean result.
	 */
	private static final class IsSupportedIdProc extends FpcBaseProcVarType
	{
		public IsSupportedIdProc()
		{
		}

		public IsSupportedIdProc(Object inst, String methodName, Class [] argTypes)
		{
			super(inst, methodName, argTypes);
		}

		public IsSupportedIdProc(TMethod meth)
		{
			super(meth);
		}

		public final boolean invoke(int AlgID, TElCustomCryptoProvider CryptoProvider)
		{
			/* var */boolean result;
			result = (Boolean)invokeObjectFunc(new Object[] { AlgID, CryptoProvider });
			return result;
		}
	}

	/**
	 * Same wrapper shape for the OID support test.
	 */
	private static final class IsSupportedOidProc extends FpcBaseProcVarType
	{
		public IsSupportedOidProc()
		{
		}

		public IsSupportedOidProc(Object inst, String methodName, Class [] argTypes)
		{
			super(inst, methodName, argTypes);
		}

		public IsSupportedOidProc(TMethod meth)
		{
			super(meth);
		}

		public final boolean invoke(byte[] AlgOID, TElCustomCryptoProvider CryptoProvider)
		{
			/* var */boolean result;
			result = (Boolean)invokeObjectFunc(new Object[] { AlgOID, CryptoProvider });
			return result;
		}
	}

	/**
	 * Wrapper for the id form of the default length lookup; invoke returns nothing because results
	 * go into Lens.
	 */
	private static final class DefaultLengthsIdProc extends FpcBaseProcVarType
	{
		public DefaultLengthsIdProc()
		{
		}

		public DefaultLengthsIdProc(Object inst, String methodName, Class [] argTypes)
		{
			super(inst, methodName, argTypes);
		}

		public DefaultLengthsIdProc(TMethod meth)
		{
			super(meth);
		}

		public final void invoke(int AlgID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProvider CryptoProvider)
		{
			invokeObjectFunc(new Object[] { AlgID, Lens, CryptoProvider });
		}
	}

	/**
	 * Wrapper for the OID form of the default length lookup.
	 */
	private static final class DefaultLengthsOidProc extends FpcBaseProcVarType
	{
		public DefaultLengthsOidProc()
		{
		}

		public DefaultLengthsOidProc(Object inst, String methodName, Class [] argTypes)
		{
			super(inst, methodName, argTypes);
		}

		public DefaultLengthsOidProc(TMethod meth)
		{
			super(meth);
		}

		public final void invoke(byte[] OID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProvider CryptoProvider)
		{
			invokeObjectFunc(new Object[] { OID, Lens, CryptoProvider });
		}
	}

	/**
	 * Wrapper for the manager-aware id support test.
	 */
	private static final class IsSupportedIdManagerProc extends FpcBaseProcVarType
	{
		public IsSupportedIdManagerProc()
		{
		}

		public IsSupportedIdManagerProc(Object inst, String methodName, Class [] argTypes)
		{
			super(inst, methodName, argTypes);
		}

		public IsSupportedIdManagerProc(TMethod meth)
		{
			super(meth);
		}

		public final boolean invoke(int AlgID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
		{
			/* var */boolean result;
			result = (Boolean)invokeObjectFunc(new Object[] { AlgID, Manager, CryptoProvider });
			return result;
		}
	}

	/**
	 * Wrapper for the manager-aware OID support test.
	 */
	private static final class IsSupportedOidManagerProc extends FpcBaseProcVarType
	{
		public IsSupportedOidManagerProc()
		{
		}

		public IsSupportedOidManagerProc(Object inst, String methodName, Class [] argTypes)
		{
			super(inst, methodName, argTypes);
		}

		public IsSupportedOidManagerProc(TMethod meth)
		{
			super(meth);
		}

		public final boolean invoke(byte[] AlgOID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
		{
			/* var */boolean result;
			result = (Boolean)invokeObjectFunc(new Object[] { AlgOID, Manager, CryptoProvider });
			return result;
		}
	}

	/**
	 * Wrapper for the manager-aware id form of the length lookup.
	 */
	private static final class DefaultLengthsIdManagerProc extends FpcBaseProcVarType
	{
		public DefaultLengthsIdManagerProc()
		{
		}

		public DefaultLengthsIdManagerProc(Object inst, String methodName, Class [] argTypes)
		{
			super(inst, methodName, argTypes);
		}

		public DefaultLengthsIdManagerProc(TMethod meth)
		{
			super(meth);
		}

		public final void invoke(int AlgID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
		{
			invokeObjectFunc(new Object[] { AlgID, Lens, Manager, CryptoProvider });
		}
	}

	/**
	 * Wrapper for the manager-aware OID form of the length lookup.
	 */
	private static final class DefaultLengthsOidManagerProc extends FpcBaseProcVarType
	{
		public DefaultLengthsOidManagerProc()
		{
		}

		public DefaultLengthsOidManagerProc(Object inst, String methodName, Class [] argTypes)
		{
			super(inst, methodName, argTypes);
		}

		public DefaultLengthsOidManagerProc(TMethod meth)
		{
			super(meth);
		}

		public final void invoke(byte[] OID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
		{
			invokeObjectFunc(new Object[] { OID, Lens, Manager, CryptoProvider });
		}
	}

	/**
	 * Wrapper used by the id create; invoke casts the reflective result to this class.
	 */
	private static final class CreateIdProc extends FpcBaseProcVarType
	{
		public CreateIdProc()
		{
		}

		public CreateIdProc(Object inst, String methodName, Class [] argTypes)
		{
			super(inst, methodName, argTypes);
		}

		public CreateIdProc(TMethod meth)
		{
			super(meth);
		}

		public final TElSymmetricCrypto invoke(int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
		{
			/* var */TElSymmetricCrypto result;
			result = (TElSymmetricCrypto)invokeObjectFunc(new Object[] { AlgID, Mode, CryptoProvider });
			return result;
		}
	}

	/**
	 * Wrapper used by the OID create, casting the result the same way.
	 */
	private static final class CreateOidProc extends FpcBaseProcVarType
	{
		public CreateOidProc()
		{
		}

		public CreateOidProc(Object inst, String methodName, Class [] argTypes)
		{
			super(inst, methodName, argTypes);
		}

		public CreateOidProc(TMethod meth)
		{
			super(meth);
		}

		public final TElSymmetricCrypto invoke(byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
		{
			/* var */TElSymmetricCrypto result;
			result = (TElSymmetricCrypto)invokeObjectFunc(new Object[] { AlgOID, Mode, CryptoProvider });
			return result;
		}
	}

	/**
	 * Wrapper used by the mode-only create.
	 */
	private static final class CreateModeProc extends FpcBaseProcVarType
	{
		public CreateModeProc()
		{
		}

		public CreateModeProc(Object inst, String methodName, Class [] argTypes)
		{
			super(inst, methodName, argTypes);
		}

		public CreateModeProc(TMethod meth)
		{
			super(meth);
		}

		public final TElSymmetricCrypto invoke(TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
		{
			/* var */TElSymmetricCrypto result;
			result = (TElSymmetricCrypto)invokeObjectFunc(new Object[] { Mode, CryptoProvider });
			return result;
		}
	}

	/**
	 * Wrapper used by the id-plus-manager create.
	 */
	private static final class CreateIdManagerProc extends FpcBaseProcVarType
	{
		public CreateIdManagerProc()
		{
		}

		public CreateIdManagerProc(Object inst, String methodName, Class [] argTypes)
		{
			super(inst, methodName, argTypes);
		}

		public CreateIdManagerProc(TMethod meth)
		{
			super(meth);
		}

		public final TElSymmetricCrypto invoke(int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
		{
			/* var */TElSymmetricCrypto result;
			result = (TElSymmetricCrypto)invokeObjectFunc(new Object[] { AlgID, Mode, Manager, CryptoProvider });
			return result;
		}
	}

	/**
	 * Wrapper used by the OID-plus-manager create.
	 */
	private static final class CreateOidManagerProc extends FpcBaseProcVarType
	{
		public CreateOidManagerProc()
		{
		}

		public CreateOidManagerProc(Object inst, String methodName, Class [] argTypes)
		{
			super(inst, methodName, argTypes);
		}

		public CreateOidManagerProc(TMethod meth)
		{
			super(meth);
		}

		public final TElSymmetricCrypto invoke(byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
		{
			/* var */TElSymmetricCrypto result;
			result = (TElSymmetricCrypto)invokeObjectFunc(new Object[] { AlgOID, Mode, Manager, CryptoProvider });
			return result;
		}
	}

	/**
	 * Wrapper used by the mode-plus-manager create.
	 */
	private static final class CreateModeManagerProc extends FpcBaseProcVarType
	{
		public CreateModeManagerProc()
		{
		}

		public CreateModeManagerProc(Object inst, String methodName, Class [] argTypes)
		{
			super(inst, methodName, argTypes);
		}

		public CreateModeManagerProc(TMethod meth)
		{
			super(meth);
		}

		public final TElSymmetricCrypto invoke(TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
		{
			/* var */TElSymmetricCrypto result;
			result = (TElSymmetricCrypto)invokeObjectFunc(new Object[] { Mode, Manager, CryptoProvider });
			return result;
		}
	}
}
