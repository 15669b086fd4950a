/*
 * Defines the abstract base for a cryptographic provider. Subclasses supply random generation, key
 * and key-storage handling, and the init, update and final steps for hashing, encryption,
 * decryption, signing and verification, while this class builds one-shot hash, encrypt, decrypt,
 * sign, verify and verifyDetached calls on top of them. Each one-shot call opens a context with an
 * init method, passes its input through an update call, finishes with a final call, and releases
 * the context in a finally block once init has returned. Output buffers and sizes are passed as
 * one-element arrays (byte[][] and int[]) that the callees fill in, and for encrypt, decrypt, sign
 * and verify a null or empty output buffer turns the call into a size query. Both constructors
 * give each instance a random 16-byte identity that ownsObject matches against keys, and create
 * and setAsDefault reach class-level methods by name through procedure-variable wrappers.
 */
package ObnoRix.Base;

import ObnoRix.PKI.EElPKCS11CryptoProviderError;
import ObnoRix.PKI.EElPKCS11Error;
import ObnoRix.PKI.EElPKCS11ModuleError;

import java.security.InvalidKeyException;
import java.security.SignatureException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * Lifecycle order: construction runs the field initializers, including createOptions, and then
 * init(). Destroy runs deinit() before it frees the options.
 */
public abstract class TElCustomCryptoProvider extends TObject 
{
	/**
	 * Both constructors fill this with 16 random bytes. ownsObject compares a key's FOwnerUniqueID
	 * against it, so keys stamped with this value count as belonging to this instance.
	 */
	protected byte[] FUniqueID;
	
	/**
	 * Only stored and returned by the manager accessors in this class.
	 */
	protected TElCustomCryptoProviderManager FCryptoProviderManager;
	
	/**
	 * doCreateObject fires this handler only when its method code is non-null. It is replaced
	 * through setOnCreateObject.
	 */
	protected TSBCryptoProviderObjectEvent FOnCreateObject = new TSBCryptoProviderObjectEvent();
    /**
     * Counterpart used by doDestroyObject, with the same rule that it fires only when its method
     * code is non-null.
     */
    protected TSBCryptoProviderObjectEvent FOnDestroyObject = new TSBCryptoProviderObjectEvent();
	
    /**
     * The overridable createOptions runs while field initializers run. That is before any subclass
     * field initializer or subclass constructor body, so an override must not read subclass
     * fields.
     */
    protected TElCustomCryptoProviderOptions FOptions = createOptions();   
	
	/**
	 * Both constructors set this to true, and only the getter and setter touch it here.
	 */
	protected boolean  FEnabled;
	
	protected TSBMathProgressFunc FOnProgress = new TSBMathProgressFunc();
	
	@Override
	public void Destroy()
	{
		// deinit runs first, while FOptions still exists, so a subclass teardown can still read
		// its options.
		deinit();
		// The field is wrapped in a one-element array so that freeAndNil can act on the reference.
		// Whatever it leaves in the slot is then copied back into FOptions.
		Object[] Options = new Object[] { FOptions };
		SBUtils.freeAndNil(Options);
		FOptions = (TElCustomCryptoProviderOptions)Options[0];
		// The TObject teardown runs last, after this class has finished its own cleanup.
		super.Destroy();
	}
	
	/**
	 * Empty hook that Destroy calls first. Subclasses override it to release their own resources.
	 */
	public void deinit()
	{
	}
	
	/**
	 * Empty hook that each constructor calls last, after the unique ID is set. Because the base
	 * constructor calls it, an override runs before the subclass's own constructor body.
	 */
	public void init()
	{
	}
	
	/**
	 * By default every algorithm is reported as unsupported, and subclasses override this to claim
	 * the ones they handle.
	 */
	public boolean isAlgorithmSupported(int Algorithm, int Mode)
	{
		return false;
	}
	
	public boolean  isAlgorithmSupported(byte[] AlgOID, byte[] AlgParams, int Mode)
	{
		return false;
	}
	
	/**
	 * By default every operation is reported as unsupported, whatever the key and parameters.
	 */
	public boolean isOperationSupported(int Operation, int Algorithm, int Mode, TElCustomCryptoKey Key, TElCPParameters Params) throws EElPKCS11CryptoProviderError
	{
		return false;
	}
	
	public boolean isOperationSupported(int Operation, byte[] AlgOID, byte[] AlgParams, int Mode, TElCustomCryptoKey Key, TElCPParameters Params) throws EElPKCS11CryptoProviderError
	{
		return false;
	}
	
	/**
	 * Default for providers that expose no algorithm properties, so it always throws.
	 * EElCryptoProviderError is checked (getProviderProp has to declare it) but this method
	 * declares nothing, so the error goes through rethrow. Writing it as throw rethrow(...) lets
	 * the compiler see that the method ends here.
	 */
	public byte[] getAlgorithmProperty(int Algorithm, int Mode, byte[] PropID)
	{
		throw rethrow(new EElCryptoProviderError(SBStrUtils.format(
				"Unsupported algorithm (%d)", new Object[] { Integer.valueOf(Algorithm) })));
	}
	
	/**
	 * Same as the numeric overload, but the message shows the algorithm OID rendered by
	 * SBStrUtils.oidToStr.
	 */
	public byte[] getAlgorithmProperty(byte[] AlgOID, byte[] AlgParams, int Mode, byte[] PropID)
	{
		throw rethrow(new EElCryptoProviderError(SBStrUtils.format(
				"Unsupported algorithm (%d)", new Object[] { SBStrUtils.oidToStr(AlgOID) })));
	}
	
	/**
	 * Default that rejects every property. The message names PropID as rendered by
	 * SBUtils.binaryToString, and Default is not consulted.
	 */
	public byte[] getProviderProp(byte[] PropID, byte[] Default) throws EElCryptoProviderError
	{
		throw new EElCryptoProviderError(SBStrUtils.format(
				"Unsupported property (%s)", new Object[] { SBUtils.binaryToString(PropID) }));
	}
	
	/**
	 * Default that rejects setting any property, with the same message form as getProviderProp.
	 */
	public void setProviderProp(byte[] PropID, byte[] Value) throws EElCryptoProviderError, EElUnicodeError, EElPKCS11ModuleError, IllegalAccessException, NoSuchFieldException
	{
		throw new EElCryptoProviderError(SBStrUtils.format(
				"Unsupported property (%s)", new Object[] { SBUtils.binaryToString(PropID) }));
	}
	
	public abstract int randomGenerate(int Size) throws EElJCECryptoProviderError, EElPKCS11CryptoProviderError;
	
	/**
	 * Buffer is a one-element holder, as with the other byte[][] parameters in this class, so the
	 * implementation works on the array held in Buffer[0].
	 */
	public abstract void randomGenerate(byte[][] Buffer, int StartIndex, int Size) throws EElJCECryptoProviderError, EElPKCS11CryptoProviderError;
	
	public abstract void randomInit(byte[] Buffer, int StartIndex, int Size, TElCPParameters Params) throws EElJCECryptoProviderError, EElPKCS11CryptoProviderError;
	
	public abstract void randomSeed(byte[] Buffer, int StartIndex, int Size) throws EElJCECryptoProviderError, EElPKCS11CryptoProviderError;
	
	/**
	 * Returns true only for a TElCustomCryptoKey whose owner ID matches this instance's FUniqueID.
	 * A null Obj fails the instanceof test and yields false.
	 */
	public boolean ownsObject(TObject Obj)
	{
		boolean result;
		// compareArrays returns 0 only on a match. A non-key object, or a key stamped by another
		// provider instance, therefore yields false.
		if (!(Obj instanceof TElCustomCryptoKey) || SBUtils.compareArrays(((TElCustomCryptoKey)Obj).FOwnerUniqueID, FUniqueID) != 0)
		{
			result = false;
		}
		else
		{
			result = true;
		}
		return result;
	}
	
	public abstract TElCustomCryptoKey createKey(int Algorithm, int Mode, TElCPParameters Params);
	
	public abstract TElCustomCryptoKey createKey(byte[] AlgOID, byte[] AlgParams, TElCPParameters Params) throws EElPKCS11CryptoProviderError;
	
	public abstract TElCustomCryptoKey cloneKey(TElCustomCryptoKey Key) throws EElBuiltInCryptoProviderError, EElCryptoKeyError, EElECError, EElJCECryptoProviderError, EElPKCS11CryptoProviderError;
	
	/**
	 * The release and delete methods take the object in a one-element array, so the implementation
	 * can act on the caller's slot.
	 */
	public abstract void releaseKey(TElCustomCryptoKey[] Key);
	
	public abstract void deleteKey(TElCustomCryptoKey[] Key);
	
	public abstract TElCustomCryptoKeyStorage createKeyStorage(boolean UseSystemStorage, TElCPParameters Params) throws EElPKCS11CryptoProviderError;
	
	public abstract void releaseKeyStorage(TElCustomCryptoKeyStorage[] Storage) throws EElPKCS11CryptoProviderError;
	
	public abstract void deleteKeyStorage(TElCustomCryptoKeyStorage[] Storage) throws EElPKCS11CryptoProviderError;
	
	/**
	 * Every one-shot method calls this from its finally block with a freshly built one-element
	 * array, so anything written back into that array is dropped.
	 */
	public abstract void releaseCryptoContext(TElCustomCryptoContext[] Ctx);
	
	public abstract int getAlgorithmClass(int Algorithm);
	
	public abstract int getAlgorithmClass(byte[] AlgOID, byte[] AlgParams);
	
	public abstract void hashUpdate(TElCustomCryptoContext Ctx, byte[] InBuffer, int InStartIndex, int InSize, TElCPParameters Params, TSBProgressFunc ProgressFunc, TObject ProgressData);
	
	/**
	 * hash calls these three steps in order: hashInit, then one hashUpdate covering the whole
	 * input, then hashFinal.
	 */
	public abstract TElCustomCryptoContext hashInit(int Algorithm, TElCustomCryptoKey Key, TElCPParameters Params, TSBProgressFunc ProgressFunc, TObject ProgressData);
	
	public abstract TElCustomCryptoContext hashInit(byte[] AlgOID, byte[] AlgParams, TElCustomCryptoKey Key, TElCPParameters Params, TSBProgressFunc ProgressFunc, TObject ProgressData) throws EElBuiltInCryptoProviderError, EElJCECryptoProviderError, EElPKCS11CryptoProviderError;
	
	/**
	 * Computes a digest (or a keyed digest when Key is given) over InBuffer[InStartIndex ..
	 * InStartIndex+InSize) in one shot and returns the bytes produced by hashFinal.
	 */
	public byte[] hash(int Algorithm, TElCustomCryptoKey Key, byte[] InBuffer, int InStartIndex, int InSize, TElCPParameters Params, TSBProgressFunc ProgressFunc, TObject ProgressData) 
	{
		byte[] result = null;
		TElCustomCryptoContext Context;
		
		TSBProgressFunc ProgressFuncCopy = new TSBProgressFunc();
		// ProgressFunc is dereferenced here, so a null ProgressFunc raises NullPointerException
		// before any context exists.
		ProgressFunc.fpcDeepCopy(ProgressFuncCopy);
		// hashInit sits outside the try block. If it throws, there is no context to release.
		Context = hashInit(Algorithm, 
				Key, 
				Params, 
				new TSBProgressFunc(), 
				null);
		
		try
		{
			// The whole input range goes through a single update call.
			hashUpdate(Context, 
				InBuffer, 
				InStartIndex, 
				InSize, 
				Params, 
				new TSBProgressFunc(), 
				null);
		
		    // The result is taken from hashFinal through SBUtils.cloneArray while the context is
		    // still alive. The context is released only afterwards.
		    result = SBUtils.cloneArray(hashFinal(Context, 
			    Params, 
			    new TSBProgressFunc(), 
			    null));
		}
		finally
		{
			// Runs whether update and final succeed or throw, so the context is never left open.
			releaseCryptoContext(new TElCustomCryptoContext[] {Context});
		}
		return result;
	}

	/**
	 * Same flow as the numeric overload, with the algorithm given as an OID plus parameters.
	 */
	public byte[] hash(byte[] AlgOID, byte[] AlgParams, TElCustomCryptoKey Key, byte[] InBuffer, int InStartIndex, int InSize, TElCPParameters Params, TSBProgressFunc ProgressFunc, TObject ProgressData) throws EElBuiltInCryptoProviderError, EElJCECryptoProviderError, EElPKCS11CryptoProviderError
	{
		byte[] result = null;
		TElCustomCryptoContext Context;
		
		TSBProgressFunc ProgressFuncCopy = new TSBProgressFunc();
		ProgressFunc.fpcDeepCopy(ProgressFuncCopy);
		Context = hashInit(AlgOID, AlgParams, Key, Params, new TSBProgressFunc(), null);
		
		try
		{
			hashUpdate(Context, InBuffer, InStartIndex, InSize, Params, new TSBProgressFunc(), null);
		    result = SBUtils.cloneArray(hashFinal(Context, Params, new TSBProgressFunc(), null));
		}
		finally
		{
			releaseCryptoContext(new TElCustomCryptoContext[] { Context });
		}
		return result;
	}
	
	public abstract byte[] hashFinal(TElCustomCryptoContext Ctx, TElCPParameters Params, TSBProgressFunc ProgressFunc, TObject ProgressData);
	
	public abstract TElCustomCryptoContext encryptInit(int Algorithm, int Mode, TElCustomCryptoKey Key, TElCPParameters Params, TSBProgressFunc ProgressFunc, TObject ProgressData) throws EElCertStorageError, EElCryptoProviderError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException;
	
	public abstract TElCustomCryptoContext encryptInit(byte[] AlgOID, byte[] AlgParams, int Mode, TElCustomCryptoKey Key, TElCPParameters Params, TSBProgressFunc ProgressFunc, TObject ProgressData) throws EElCertStorageError, EElCryptoProviderError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException;
	
	/**
	 * The encrypt helpers rely on this contract: OutSize[0] holds the room available from
	 * OutStartIndex on entry and the number of bytes written on return. encryptFinal uses the same
	 * contract.
	 */
	public abstract void encryptUpdate(TElCustomCryptoContext Ctx, byte[] InBuffer, int InStartIndex, int InSize , byte[][] OutBuffer, int OutStartIndex , int[] OutSize, TElCPParameters Params, TSBProgressFunc ProgressFunc, TObject ProgressData) throws EElBuiltInCryptoProviderError, EElJCECryptoProviderError, EElSymmetricCryptoError, EElPKCS11CryptoProviderError;
	
	public abstract void encryptFinal(TElCustomCryptoContext Ctx, byte[][] OutBuffer, int OutStartIndex, int[] OutSize, TElCPParameters Params, TSBProgressFunc ProgressFunc, TObject ProgressData) throws EElBuiltInCryptoProviderError, EElECError, EElHashFunctionError, EElJCECryptoProviderError, EElPublicKeyAsyncCalculatorError, EElSymmetricCryptoError, EElPKCS11CryptoProviderError;
	
	/**
	 * One-shot encryption. With a real output buffer it writes ciphertext at OutStartIndex and
	 * sets OutSize[0] to the total written. With a null or empty buffer it only sets OutSize[0] to
	 * the context's size estimate.
	 */
	public void encrypt(int Algorithm, int Mode, TElCustomCryptoKey Key, byte[] InBuffer, int InStartIndex, int InSize, byte[][] OutBuffer, int OutStartIndex, int[] OutSize, TElCPParameters Params, TSBProgressFunc ProgressFunc, TObject ProgressData) throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElPublicKeyAsyncCalculatorError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException 
	{
		TElCustomCryptoContext Context;
		int Ptr, ChunkSize;
		
		TSBProgressFunc ProgressFuncCopy = new TSBProgressFunc();
		ProgressFunc.fpcDeepCopy(ProgressFuncCopy);
		Context = encryptInit(Algorithm, Mode, Key, Params, new TSBProgressFunc(), null);
		
		try
		{
			// A null or empty OutBuffer[0] selects the size-query branch, so nothing is encrypted
			// on that path.
			if (OutBuffer[0] != null && OutBuffer[0].length != 0)
			{
				Ptr = OutStartIndex;
				// On entry, OutSize[0] is the capacity the caller offers from OutStartIndex.
				ChunkSize = OutSize[0];
				int[] UpdateSize = new int[] { ChunkSize };
				// The update gets the full capacity and writes at Ptr. It returns its byte count
				// through UpdateSize rather than OutSize, so the caller's value survives for the
				// arithmetic below.
				encryptUpdate(Context, InBuffer, InStartIndex, InSize, OutBuffer, Ptr, UpdateSize, Params, new TSBProgressFunc(), null);
				ChunkSize = UpdateSize[0];
				// Example: with capacity 48 and OutStartIndex 0, an update that writes 32 moves
				// Ptr to 32 and leaves 48-32=16 bytes of room for the final step.
				Ptr = Ptr + ChunkSize;
				OutSize[0] = OutSize[0] - ChunkSize;
				// The final step writes after the update output, into the remaining room, and
				// overwrites OutSize[0] with its own byte count.
				encryptFinal(Context, OutBuffer, Ptr, OutSize, Params, new TSBProgressFunc(), null);
				// Adds the update's count back to give the total. In the example, a final step
				// writing 16 gives 16+32=48.
				OutSize[0] = OutSize[0] + ChunkSize;
			}
			else 
			{
				// The estimate is narrowed to int, and it is the context's estimate for InSize
				// input bytes rather than a measured count.
				OutSize[0] = (int)Context.estimateOutputSize(InSize);
			}
		}
		finally 
		{
			// Runs after the encryption or the size query, and also when either step throws.
			releaseCryptoContext(new TElCustomCryptoContext[] { Context });
		}
	}
	
	/**
	 * Same two-phase flow as the numeric overload, with the algorithm given as an OID plus
	 * parameters.
	 */
	public void encrypt(byte[] AlgOID, byte[] AlgParams, int Mode, TElCustomCryptoKey Key, byte[] InBuffer, int InStartIndex, int InSize, byte[][] OutBuffer, int OutStartIndex, int[] OutSize, TElCPParameters Params, TSBProgressFunc ProgressFunc, TObject ProgressData) throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElPublicKeyAsyncCalculatorError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException 
	{
		TElCustomCryptoContext Context;
		int Ptr, ChunkSize;
		
		TSBProgressFunc ProgressFuncCopy = new TSBProgressFunc();
		ProgressFunc.fpcDeepCopy(ProgressFuncCopy);
		Context = encryptInit(AlgOID, AlgParams, Mode, Key, Params, new TSBProgressFunc(), null);
		
		try
		{
			// A null or empty buffer again means a size query only.
			if (OutBuffer[0] != null && OutBuffer[0].length != 0)
			{
				Ptr = OutStartIndex;
				ChunkSize = OutSize[0];
				int[] UpdateSize = new int[] { ChunkSize };
				encryptUpdate(Context, InBuffer, InStartIndex, InSize, OutBuffer, Ptr, UpdateSize, Params, new TSBProgressFunc(), null);
				ChunkSize = UpdateSize[0];
				Ptr = Ptr + ChunkSize;
				OutSize[0] = OutSize[0] - ChunkSize;
				// Writes after the update output, with OutSize[0] reduced to the remaining room.
				encryptFinal(Context, OutBuffer, Ptr, OutSize, Params, new TSBProgressFunc(), null);
				OutSize[0] = OutSize[0] + ChunkSize;
			}
			else 
			{
				OutSize[0] = (int)Context.estimateOutputSize(InSize);
			}
		}
		finally 
		{
			releaseCryptoContext(new TElCustomCryptoContext[] { Context });
		}
	}
	
	public abstract TElCustomCryptoContext decryptInit(int Algorithm, int Mode, TElCustomCryptoKey Key, TElCPParameters Params, TSBProgressFunc ProgressFunc, TObject ProgressData) throws EElCertStorageError, EElCryptoProviderError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException;
	
	public abstract TElCustomCryptoContext decryptInit(byte[] AlgOID, byte[] AlgParams, int Mode, TElCustomCryptoKey Key, TElCPParameters Params, TSBProgressFunc ProgressFunc, TObject ProgressData) throws EElCertStorageError, EElCryptoProviderError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException;
	
	public abstract void decryptUpdate(TElCustomCryptoContext Ctx, byte[] InBuffer, int InStartIndex, int InSize, byte[][] OutBuffer, int OutStartIndex, int[] OutSize, TElCPParameters Params, TSBProgressFunc ProgressFunc, TObject ProgressData) throws EElBuiltInCryptoProviderError, EElJCECryptoProviderError, EElSymmetricCryptoError, EElPKCS11CryptoProviderError;
	
	/**
	 * decrypt uses decryptUpdate and decryptFinal under the same capacity-in, count-out contract
	 * on OutSize as the encrypt helpers.
	 */
	public abstract void decryptFinal(TElCustomCryptoContext Ctx, byte[][] OutBuffer, int OutStartIndex, int[] OutSize, TElCPParameters Params, TSBProgressFunc ProgressFunc, TObject ProgressData) throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException;
	
	/**
	 * One-shot decryption using the same two-phase layout as encrypt: real output goes at
	 * OutStartIndex, and a null or empty buffer only yields a size estimate.
	 */
	public void decrypt(int Algorithm, int Mode, TElCustomCryptoKey Key, byte[] InBuffer, int InStartIndex, int InSize, byte[][] OutBuffer, int OutStartIndex, int[] OutSize, TElCPParameters Params, TSBProgressFunc ProgressFunc, TObject ProgressData) throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException 
	{
		TElCustomCryptoContext Context;
		int Ptr, ChunkSize;
		
		TSBProgressFunc ProgressFuncCopy = new TSBProgressFunc();
		ProgressFunc.fpcDeepCopy(ProgressFuncCopy);
		Context = decryptInit(Algorithm, Mode, Key, Params, new TSBProgressFunc(), null);
		try
		{
			// The size-query branch is chosen when OutBuffer[0] is null or has length 0.
			if (OutBuffer[0] != null && OutBuffer[0].length != 0)
			{
				Ptr = OutStartIndex;
				ChunkSize = OutSize[0];
				int[] UpdateSize = new int[] { ChunkSize };
				// The update writes at Ptr within the whole capacity and reports its count in
				// UpdateSize.
				decryptUpdate(Context, InBuffer, InStartIndex, InSize, OutBuffer, Ptr, UpdateSize, Params, new TSBProgressFunc(), null);
				ChunkSize = UpdateSize[0];
				Ptr = Ptr + ChunkSize;
				// Example: capacity 40, update writes 32, so Ptr advances by 32 and 8 bytes of
				// room remain for decryptFinal.
				OutSize[0] = OutSize[0] - ChunkSize;
				decryptFinal(Context, OutBuffer, Ptr, OutSize, Params, new TSBProgressFunc(), null);
				// In the example, a final step writing 5 gives a total of 5+32=37 in OutSize[0].
				OutSize[0] = OutSize[0] + ChunkSize;
			}
			else 
			{
				// Reports only the context's estimate for InSize, narrowed to int, without
				// decrypting anything.
				OutSize[0] = (int)Context.estimateOutputSize(InSize);
			}
		}
		finally
		{
			// The context is released on success and on any exception from update or final.
			releaseCryptoContext(new TElCustomCryptoContext[] { Context });
		}
	}
	
	/**
	 * Same flow as the numeric decrypt, with the algorithm identified by OID and parameters.
	 */
	public void decrypt(byte[] AlgOID, byte[] AlgParams, int Mode, TElCustomCryptoKey Key, byte[] InBuffer, int InStartIndex, int InSize, byte[][] OutBuffer, int OutStartIndex, int[] OutSize, TElCPParameters Params, TSBProgressFunc ProgressFunc, TObject ProgressData) throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException 
	{
		TElCustomCryptoContext Context;
		int Ptr, ChunkSize;
		
		TSBProgressFunc ProgressFuncCopy = new TSBProgressFunc();
		ProgressFunc.fpcDeepCopy(ProgressFuncCopy);
		Context = decryptInit(AlgOID, AlgParams, Mode, Key, Params, new TSBProgressFunc(), null);
		try
		{
			// The same null-or-empty test selects the estimate-only branch.
			if (OutBuffer[0] != null && OutBuffer[0].length != 0)
			{
				Ptr = OutStartIndex;
				ChunkSize = OutSize[0];
				int[] UpdateSize = new int[] { ChunkSize };
				decryptUpdate(Context, InBuffer, InStartIndex, InSize, OutBuffer, Ptr, UpdateSize, Params, new TSBProgressFunc(), null);
				ChunkSize = UpdateSize[0];
				Ptr = Ptr + ChunkSize;
				OutSize[0] = OutSize[0] - ChunkSize;
				// The final step's output follows the update's bytes, and its count is then added
				// to the update's count.
				decryptFinal(Context, OutBuffer, Ptr, OutSize, Params, new TSBProgressFunc(), null);
				OutSize[0] = OutSize[0] + ChunkSize;
			}
			else 
			{
				OutSize[0] = (int)Context.estimateOutputSize(InSize);
			}
		}
		finally
		{
			releaseCryptoContext(new TElCustomCryptoContext[] { Context });
		}

	}
	
	public abstract TElCustomCryptoKey decryptKey(byte[] InBuffer, int InStartIndex, int InSize, byte[] AlgOID, byte[] AlgParams, TElCustomCryptoKey Key, byte[] KeyOID, byte[] KeyParams, TElCPParameters Params, TSBProgressFunc ProgressFunc, TObject ProgressData) throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException;
	
	/**
	 * Detached is passed straight through from sign, which does not interpret it itself.
	 */
	public abstract TElCustomCryptoContext signInit(int Algorithm, TElCustomCryptoKey Key, boolean Detached, TElCPParameters Params, TSBProgressFunc ProgressFunc, TObject ProgressData) throws EElCertStorageError, EElCryptoProviderError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException, InvalidKeyException;
	
	public abstract TElCustomCryptoContext signInit(byte[] AlgOID, byte[] AlgParams, TElCustomCryptoKey Key, boolean Detached, TElCPParameters Params, TSBProgressFunc ProgressFunc, TObject ProgressData) throws EElCertStorageError, EElCryptoProviderError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException, InvalidKeyException;
	
	public abstract void signUpdate(TElCustomCryptoContext Ctx, byte[] InBuffer, int InStartIndex, int InSize, byte[][] OutBuffer, int OutStartIndex, int[] OutSize, TElCPParameters Params, TSBProgressFunc ProgressFunc, TObject ProgressData) throws EElBuiltInCryptoProviderError, EElHashFunctionUnsupportedError, EElJCECryptoProviderError, EElPKCS11CryptoProviderError, SignatureException;
	
	public abstract void signFinal(TElCustomCryptoContext Ctx, byte[][] OutBuffer, int OutStartIndex, int[] OutSize, TElCPParameters Params, TSBProgressFunc ProgressFunc, TObject ProgressData ) throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionUnsupportedError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException, InvalidKeyException, SignatureException, BadPaddingException, IllegalBlockSizeException;
	
	/**
	 * One-shot signing using the same two-phase output handling as encrypt. Detached is forwarded
	 * to signInit unchanged.
	 */
	public void sign(int Algorithm, TElCustomCryptoKey Key, boolean Detached, byte[] InBuffer, int InStartIndex, int InSize, byte[][] OutBuffer, int OutStartIndex, int[] OutSize, TElCPParameters Params, TSBProgressFunc ProgressFunc, TObject ProgressData ) throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionUnsupportedError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException, InvalidKeyException, SignatureException, BadPaddingException, IllegalBlockSizeException 
	{
		TElCustomCryptoContext Context;
		int Ptr, ChunkSize;
		
		TSBProgressFunc ProgressFuncCopy = new TSBProgressFunc();
		ProgressFunc.fpcDeepCopy(ProgressFuncCopy);
		Context = signInit(Algorithm, Key, Detached, Params, new TSBProgressFunc(), null);
		
		try
		{
			// A null or empty output buffer turns the call into a size query based on InSize.
			if (OutBuffer[0] != null && OutBuffer[0].length != 0)
			{
				Ptr = OutStartIndex;
				ChunkSize = OutSize[0];
				int[] UpdateSize = new int[] { ChunkSize };
				// The whole input range is signed through one update that has the full capacity
				// available.
				signUpdate(Context, InBuffer, InStartIndex, InSize, OutBuffer, Ptr, UpdateSize, Params, new TSBProgressFunc(), null);
				ChunkSize = UpdateSize[0];
				Ptr = Ptr + ChunkSize;
				// Example: capacity 256, an update reporting 0 leaves Ptr at OutStartIndex and the
				// full 256 bytes for signFinal. If that writes 128, the total is 128.
				OutSize[0] = OutSize[0] - ChunkSize;
				signFinal(Context, OutBuffer, Ptr, OutSize, Params, new TSBProgressFunc(), null);
				OutSize[0] = OutSize[0] + ChunkSize;
			}
			else 
			{
				// Nothing is signed here; OutSize[0] gets the context's estimate, narrowed to int.
				OutSize[0] = (int)Context.estimateOutputSize(InSize);
			}
		}
		finally 
		{
			// The context is released whichever branch ran and whether or not a step threw.
			releaseCryptoContext(new TElCustomCryptoContext [] { Context });
		}
	}
	
	/**
	 * Same flow as the numeric sign, with the algorithm given as OID and parameters.
	 */
	public void sign(byte[] AlgOID, byte[] AlgParams, TElCustomCryptoKey Key, boolean Detached, byte[] InBuffer, int InStartIndex, int InSize, byte[][] OutBuffer, int OutStartIndex, int[] OutSize, TElCPParameters Params, TSBProgressFunc ProgressFunc, TObject ProgressData ) throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionUnsupportedError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException, InvalidKeyException, SignatureException, BadPaddingException, IllegalBlockSizeException 
	{
		TElCustomCryptoContext Context;
		int Ptr, ChunkSize;
		
		TSBProgressFunc ProgressFuncCopy = new TSBProgressFunc();
		ProgressFunc.fpcDeepCopy(ProgressFuncCopy);
		Context = signInit(AlgOID, AlgParams, Key, Detached, Params, new TSBProgressFunc(), null);
		
		try
		{
			// A null or empty buffer selects the estimate-only branch.
			if (OutBuffer[0] != null && OutBuffer[0].length != 0)
			{
				Ptr = OutStartIndex;
				ChunkSize = OutSize[0];
				int[] UpdateSize = new int[] { ChunkSize };
				signUpdate(Context, InBuffer, InStartIndex, InSize, OutBuffer, Ptr, UpdateSize, Params, new TSBProgressFunc(), null);
				ChunkSize = UpdateSize[0];
				Ptr = Ptr + ChunkSize;
				OutSize[0] = OutSize[0] - ChunkSize;
				// Writes at Ptr within the room left after the update step.
				signFinal(Context, OutBuffer, Ptr, OutSize, Params, new TSBProgressFunc(), null);
				OutSize[0] = OutSize[0] + ChunkSize;
			}
			else 
			{
				OutSize[0] = (int)Context.estimateOutputSize(InSize);
			}
		}
		finally 
		{
			releaseCryptoContext(new TElCustomCryptoContext [] { Context });
		}
	}
	
	/**
	 * verifyInit receives the signature range directly. verify passes null, 0, 0 here, while
	 * verifyDetached passes the caller's signature.
	 */
	public abstract TElCustomCryptoContext verifyInit(int Algorithm, TElCustomCryptoKey Key, byte[] SigBuffer, int SigStartIndex, int SigSize, TElCPParameters Params, TSBProgressFunc ProgressFunc, TObject ProgressData) throws EElCryptoProviderError, EElHashFunctionUnsupportedError, EElSymmetricCryptoError, EElPKCS11ModuleError, NoSuchFieldException, InvalidKeyException;
	
	public abstract TElCustomCryptoContext verifyInit(byte[] AlgOID, byte[] AlgParams, TElCustomCryptoKey Key, byte[] SigBuffer, int SigStartIndex, int SigSize, TElCPParameters Params, TSBProgressFunc ProgressFunc, TObject ProgressData) throws EElCryptoProviderError, EElHashFunctionUnsupportedError, EElSymmetricCryptoError, EElPKCS11ModuleError, NoSuchFieldException, InvalidKeyException;
	
	public abstract void verifyUpdate(TElCustomCryptoContext Ctx, byte[] InBuffer, int InStartIndex, int InSize, byte[][] OutBuffer, int OutStartIndex, int[] OutSize, TElCPParameters Params, TSBProgressFunc ProgressFunc, TObject ProgressData) throws EElBuiltInCryptoProviderError, EElHashFunctionUnsupportedError, EElJCECryptoProviderError, EElPKCS11CryptoProviderError, SignatureException;
	
	/**
	 * The int returned here is the result code that both verify and verifyDetached hand back.
	 */
	public abstract int verifyFinal(TElCustomCryptoContext Ctx, byte[][] OutBuffer, int OutStartIndex, int[] OutSize, TElCPParameters Params, TSBProgressFunc ProgressFunc, TObject ProgressData) throws EElBuiltInCryptoProviderError, EElECError, EElHashFunctionUnsupportedError, EElJCECryptoProviderError, EElPKCS11CryptoProviderError, InvalidKeyException, SignatureException, BadPaddingException, IllegalBlockSizeException;
	
	/**
	 * Verifies a signature whose bytes are fed through verifyUpdate instead of being given to
	 * verifyInit. Output produced by update and final lands in OutBuffer under the same capacity
	 * arithmetic as encrypt.
	 */
	public int verify(int Algorithm, TElCustomCryptoKey Key, byte[] SigBuffer, int SigStartIndex, int SigSize, byte[][] OutBuffer, int OutStartIndex, int[] OutSize, TElCPParameters Params, TSBProgressFunc ProgressFunc, TObject ProgressData) throws EElCryptoProviderError, EElECError, EElHashFunctionUnsupportedError, EElSymmetricCryptoError, EElPKCS11ModuleError, NoSuchFieldException, InvalidKeyException, SignatureException, BadPaddingException, IllegalBlockSizeException
	{
		int result = 0;
		TElCustomCryptoContext Context;
		int Ptr, ChunkSize;
		
		TSBProgressFunc ProgressFuncCopy = new TSBProgressFunc();
		ProgressFunc.fpcDeepCopy(ProgressFuncCopy);
		// No separate signature goes to init; the signature range is the data that flows through
		// the update step.
		Context = verifyInit(Algorithm, Key, null, 0, 0, Params, new TSBProgressFunc(), null);
		
		try
		{
			if (OutBuffer[0] != null && OutBuffer[0].length != 0)
			{
				Ptr = OutStartIndex;
				ChunkSize = OutSize[0];
				int[] UpdateSize = new int[] { ChunkSize };
				// SigBuffer[SigStartIndex .. SigStartIndex+SigSize) is the input to the update
				// step.
				verifyUpdate(Context, SigBuffer, SigStartIndex, SigSize, OutBuffer, Ptr, UpdateSize, Params, new TSBProgressFunc(), null);
				ChunkSize = UpdateSize[0];
				Ptr = Ptr + ChunkSize;
				OutSize[0] = OutSize[0] - ChunkSize;
				// The result code comes from verifyFinal, and OutSize[0] is then restored to the
				// total of update and final bytes.
				result = verifyFinal(Context, OutBuffer, Ptr, OutSize, Params, new TSBProgressFunc(), null);
				OutSize[0] = OutSize[0] + ChunkSize;
			}
			else 
			{
				// In the size-query branch the estimate is taken for SigSize, no update or final
				// runs, and the fixed code 3 is returned.
				OutSize[0] = (int)Context.estimateOutputSize(SigSize);
				result = 3;
			}
		}
		finally 
		{
			releaseCryptoContext(new TElCustomCryptoContext[] { Context });
		}
		return result;
	}
	
	/**
	 * Same flow as the numeric verify, with the algorithm given as OID and parameters.
	 */
	public int verify(byte[] AlgOID, byte[] AlgParams, TElCustomCryptoKey Key, byte[] SigBuffer, int SigStartIndex, int SigSize, byte[][] OutBuffer, int OutStartIndex, int[] OutSize, TElCPParameters Params, TSBProgressFunc ProgressFunc, TObject ProgressData) throws EElCryptoProviderError, EElECError, EElHashFunctionUnsupportedError, EElSymmetricCryptoError, EElPKCS11ModuleError, NoSuchFieldException, InvalidKeyException, SignatureException, BadPaddingException, IllegalBlockSizeException
	{
		int result = 0;
		TElCustomCryptoContext Context;
		int Ptr, ChunkSize;
		
		TSBProgressFunc ProgressFuncCopy = new TSBProgressFunc();
		ProgressFunc.fpcDeepCopy(ProgressFuncCopy);
		Context = verifyInit(AlgOID, AlgParams, Key, null, 0, 0, Params, new TSBProgressFunc(), null);
		
		try
		{
			// The estimate-only branch is chosen for a null or empty OutBuffer[0].
			if (OutBuffer[0] != null && OutBuffer[0].length != 0)
			{
				Ptr = OutStartIndex;
				ChunkSize = OutSize[0];
				int[] UpdateSize = new int[] { ChunkSize };
				verifyUpdate(Context, SigBuffer, SigStartIndex, SigSize, OutBuffer, Ptr, UpdateSize, Params, new TSBProgressFunc(), null);
				ChunkSize = UpdateSize[0];
				Ptr = Ptr + ChunkSize;
				OutSize[0] = OutSize[0] - ChunkSize;
				// The result code comes only from verifyFinal on this branch.
				result = verifyFinal(Context, OutBuffer, Ptr, OutSize, Params, new TSBProgressFunc(), null);
				OutSize[0] = OutSize[0] + ChunkSize;
			}
			else 
			{
				// The estimate comes from SigSize, and 3 is returned without verifying.
				OutSize[0] = (int)Context.estimateOutputSize(SigSize);
				result = 3;
			}
		}
		finally 
		{
			releaseCryptoContext(new TElCustomCryptoContext[] { Context });
		}
		return result;
	}
	
	
	/**
	 * Verifies a signature kept apart from the data. The signature goes to verifyInit and the
	 * message to verifyUpdate, and only the int code from the last verifyFinal is returned. Any
	 * output goes into a private scratch buffer that is discarded.
	 */
	public int verifyDetached(int Algorithm, TElCustomCryptoKey Key, byte[] InBuffer, int InStartIndex, int InSize, byte[] SigBuffer, int SigStartIndex, int SigSize, TElCPParameters Params, TSBProgressFunc ProgressFunc, TObject ProgressData) throws EElCryptoProviderError, EElECError, EElHashFunctionUnsupportedError, EElSymmetricCryptoError, EElPKCS11ModuleError, NoSuchFieldException, InvalidKeyException, SignatureException, BadPaddingException, IllegalBlockSizeException
	{
		int result = 0;
		TElCustomCryptoContext Context;
		// TmpBuf is a one-element holder that starts with an empty array, so SBUtils.setLength can
		// resize the array it holds.
		byte[][] TmpBuf = new byte[][] { new byte[0] };
		int[] OutSize = new int[1];
		
		TSBProgressFunc ProgressFuncCopy = new TSBProgressFunc();
		ProgressFunc.fpcDeepCopy(ProgressFuncCopy);
		Context = verifyInit(Algorithm, Key, SigBuffer, SigStartIndex, SigSize, Params, new TSBProgressFunc(), null);
		
		try
		{
			// the first call of each pair only reports the required output size
			OutSize[0] = 0;
			verifyUpdate(Context, InBuffer, InStartIndex, InSize, TmpBuf, 0, OutSize, Params, new TSBProgressFunc(), null);
			// TmpBuf is resized to the size reported by the probe. If the probe reports 0, TmpBuf
			// stays empty for the second call.
			SBUtils.setLength(TmpBuf, OutSize[0]);
			// The same input range is passed again, now with room for output. What it writes is
			// never returned.
			verifyUpdate(Context, InBuffer, InStartIndex, InSize, TmpBuf, 0, OutSize, Params, new TSBProgressFunc(), null);
			OutSize[0] = 0;
			// Size probe for the final step, using its own throwaway empty buffer. Its return
			// value is ignored.
			verifyFinal(Context, new byte[][] { new byte[0] }, 0, OutSize, Params, new TSBProgressFunc(), null);
			// TmpBuf is resized once more, to the size the final probe reported.
			SBUtils.setLength(TmpBuf, OutSize[0]);
			// Only this call's code is returned to the caller.
			result = verifyFinal(Context, TmpBuf, 0, OutSize, Params, new TSBProgressFunc(), null);
		}
		finally
		{
			// The context is released even when a probe or the verification throws.
			releaseCryptoContext(new TElCustomCryptoContext[] { Context });
		}
		return result;
	}
	
	/**
	 * Same probe-then-call sequence as the numeric overload, with the algorithm given as OID and
	 * parameters.
	 */
	public int verifyDetached(byte[] AlgOID, byte[] AlgParams, TElCustomCryptoKey Key, byte[] InBuffer, int InStartIndex, int InSize, byte[] SigBuffer, int SigStartIndex, int SigSize, TElCPParameters Params, TSBProgressFunc ProgressFunc, TObject ProgressData) throws EElCryptoProviderError, EElECError, EElHashFunctionUnsupportedError, EElSymmetricCryptoError, EElPKCS11ModuleError, NoSuchFieldException, InvalidKeyException, SignatureException, BadPaddingException, IllegalBlockSizeException
	{
		int result = 0;
		TElCustomCryptoContext Context;
		byte[][] TmpBuf = new byte[][] { new byte[0] };
		int[] OutSize = new int[1];
		
		TSBProgressFunc ProgressFuncCopy = new TSBProgressFunc();
		ProgressFunc.fpcDeepCopy(ProgressFuncCopy);
		Context = verifyInit(AlgOID, AlgParams, Key, SigBuffer, SigStartIndex, SigSize, Params, new TSBProgressFunc(), null);
		
		try
		{
			OutSize[0] = 0;
			// Probe pass with an empty buffer and OutSize[0] set to 0.
			verifyUpdate(Context, InBuffer, InStartIndex, InSize, TmpBuf, 0, OutSize, Params, new TSBProgressFunc(), null);
			SBUtils.setLength(TmpBuf, OutSize[0]);
			verifyUpdate(Context, InBuffer, InStartIndex, InSize, TmpBuf, 0, OutSize, Params, new TSBProgressFunc(), null);
			OutSize[0] = 0;
			// Final-step probe with a throwaway buffer; its code is discarded.
			verifyFinal(Context, new byte[][] { new byte[0] }, 0, OutSize, Params, new TSBProgressFunc(), null);
			SBUtils.setLength(TmpBuf, OutSize[0]);
			// This final call supplies the returned code.
			result = verifyFinal(Context, TmpBuf, 0, OutSize, Params, new TSBProgressFunc(), null);
		}
		finally
		{
			releaseCryptoContext(new TElCustomCryptoContext[] { Context });
		}
		return result;
	}
	
	
	/**
	 * Override point called from the FOptions field initializer. It runs before subclass state
	 * exists, and this base version returns a plain options object.
	 */
	protected TElCustomCryptoProviderOptions createOptions()
	{
		TElCustomCryptoProviderOptions result = null; 
		result = new TElCustomCryptoProviderOptions();
		return result;
	}
	
	/**
	 * Returns the live instance held by this provider, so changes made through it affect this
	 * provider.
	 */
	public TElCustomCryptoProviderOptions getOptions()
	{
		return FOptions;
	}
	
	public boolean getEnabled()
	{
		return FEnabled;
	}
	
	public void setEnabled(boolean Value)
	{
		FEnabled = Value;
	}
	
	/**
	 * Registers TElCustomCryptoProvider.class through doSetAsDefault. setAsDefault reaches this
	 * method by name rather than by a direct call.
	 */
	public static void setAsDefault__fpcvirtualclassmethod__(Class<?> c) throws EElCryptoProviderError
	{
		doSetAsDefault(c, TElCustomCryptoProvider.class);
	}

	/**
	 * Empty helper that the static initializer calls when the class loads.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * Forwards Value to SBCryptoProvDefault.setDefaultCryptoProviderType, which declares
	 * EElCryptoProviderError.
	 */
	protected static void doSetAsDefault(Class<?> c, Class<? extends TElCustomCryptoProvider> Value) throws EElCryptoProviderError
	{
		SBCryptoProvDefault.setDefaultCryptoProviderType(Value);
	}	
	
	/**
	 * Builds a procedure variable from class c, the method name and the parameter list {Class}. It
	 * copies that into ProcVar and invokes it with an empty argument array, so the target is found
	 * by name rather than called directly.
	 */
	public static void setAsDefault(Class<?> c)
	{
		SetAsDefaultProcVar ProcVar = new SetAsDefaultProcVar();
		new SetAsDefaultProcVar(c,
				"setAsDefault__fpcvirtualclassmethod__",
				new Class[] { Class.class }).fpcDeepCopy(ProcVar);
		ProcVar.invoke();
	}

	/**
	 * This base implementation always fails; subclasses that can supply an instance override it.
	 */
	public TElCustomCryptoProvider getDefaultInstance() throws EElCryptoProviderError
	{
		throw new EElCryptoProviderError("Failed to instantiate the type");
	}
	
	/**
	 * Also always fails in this base class.
	 */
	public TElCustomCryptoProvider clone_2() throws EElCryptoProviderError, EElUnicodeError, EElPKCS11ModuleError, IllegalAccessException, NoSuchFieldException
	{
		throw new EElCryptoProviderError("Failed to instantiate the type");
	}
	
	/**
	 * Default constructor: enables the provider, gives it a fresh random 16-byte identity, then
	 * calls the init hook.
	 */
	public TElCustomCryptoProvider()
	{
		FEnabled = true;
		// FUniqueID is still null here, so it is wrapped in a holder that SBUtils.setLength can
		// fill with a 16-byte array.
		byte[][] UniqueID = new byte[][] { FUniqueID };
		SBUtils.setLength(UniqueID, 16);
		FUniqueID = UniqueID[0];
		// The null guard means a null array leads to a request for 0 random bytes instead of a
		// dereference.
		SBRandom.sbRndGenerate(FUniqueID,  0, FUniqueID != null ? FUniqueID.length : 0);
		// init runs last, so an override already sees the unique ID and the options.
		init();
	}
	
	/**
	 * FOptions already exists from its field initializer when this body starts. The caller's
	 * Options object is not stored; its settings go through assign.
	 */
	public TElCustomCryptoProvider(TElCustomCryptoProviderOptions Options)
	{
		// Options is dereferenced only inside assign. The provider keeps its own options instance.
		FOptions.assign(Options);
		FEnabled = true;
		byte[][] UniqueID = new byte[][] { FUniqueID };
		SBUtils.setLength(UniqueID, 16);
		FUniqueID = UniqueID[0];
		// The identity is generated the same way as in the default constructor, with the same null
		// guard.
		SBRandom.sbRndGenerate(FUniqueID, 0, FUniqueID != null ? FUniqueID.length : 0);
		init();
	}
	
	public void setCryptoProviderManager(TElCustomCryptoProviderManager value)
	{
		FCryptoProviderManager = value;
	}
	
	public TElCustomCryptoProviderManager getCryptoProviderManager()
	{
		return FCryptoProviderManager;
	}
	
	/**
	 * Fires FOnCreateObject with this provider as sender, but only when a handler is assigned. The
	 * method is final, so subclasses cannot change the check.
	 */
	protected final void doCreateObject(TObject Obj)
	{
		if (FOnCreateObject.method.code != null)
		{
			FOnCreateObject.invoke(this, Obj);
		}
	}
	
	/**
	 * Fires FOnDestroyObject with this provider as sender, only when its method code is non-null.
	 */
	protected final void doDestroyObject(TObject Obj)
	{
		if (FOnDestroyObject.method.code != null)
		{
			FOnDestroyObject.invoke(this, Obj);
		}
	}
	
	/**
	 * Returns a new event object deep-copied from the field, so changes to the returned object do
	 * not reach this provider.
	 */
	public TSBCryptoProviderObjectEvent getOnCreateObject() 
	{
		TSBCryptoProviderObjectEvent result = new TSBCryptoProviderObjectEvent();
		FOnCreateObject.fpcDeepCopy(result);
		return result;
	}

	public void setOnCreateObject(TSBCryptoProviderObjectEvent value) 
	{
		// Copies into the existing field object instead of storing value, and value must be
		// non-null because it is dereferenced.
		value.fpcDeepCopy(FOnCreateObject);
	}
	
	/**
	 * Returns a deep copy of the destroy handler; the field itself is never handed out.
	 */
	public TSBCryptoProviderObjectEvent getOnDestroyObject() 
	{
		TSBCryptoProviderObjectEvent result = new TSBCryptoProviderObjectEvent();
		FOnDestroyObject.fpcDeepCopy(result);
		return result;
	}

	public void setOnDestroyObject(TSBCryptoProviderObjectEvent value) 
	{
		// Copies into the existing field object, so later changes to value do not affect this
		// provider.
		value.fpcDeepCopy(FOnDestroyObject);
	}
	
	// Throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// The cast to the type variable is unchecked and erased, so no ClassCastException occurs
		// and the original throwable propagates unchanged. The RuntimeException return type only
		// lets callers write throw rethrow(...).
		throw (T) thrown;
	}
	
	/**
	 * Wraps a method reference for create. invoke calls it with an empty argument array and casts
	 * the returned object to the provider type.
	 */
	private static final class CreateProcVar extends FpcBaseProcVarType
	{
		public CreateProcVar() { super(); }
		
		public CreateProcVar(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}      
		
		public CreateProcVar(TMethod meth)
		{
			super(meth);
		}  
		
		public final TElCustomCryptoProvider invoke()
		{
			TElCustomCryptoProvider result = null;
			result = (TElCustomCryptoProvider)this.invokeObjectFunc(new Object[0]);
			return result;
		}
		
	}

	/**
	 * Target looked up by create(Class); in this base class it returns null.
	 */
	public static TElCustomCryptoProvider create__fpcvirtualclassmethod__(Class<?> c)
	{
		return null;
	}
	
	/**
	 * Binds a procedure variable to class c, the method name and the parameter list {Class},
	 * copies it into ProcVar, and returns whatever the invocation yields.
	 */
	public static TElCustomCryptoProvider create(Class<?> c) 
	{
		CreateProcVar ProcVar = new CreateProcVar();
		new CreateProcVar(c, 
				"create__fpcvirtualclassmethod__", 
				new Class[] { Class.class }).fpcDeepCopy(ProcVar);
		return ProcVar.invoke();
	}		
	
	
	/**
	 * Same wrapper as CreateProcVar, except invoke passes Options as the only argument.
	 */
	private static final class CreateWithOptionsProcVar extends FpcBaseProcVarType
	{
		public CreateWithOptionsProcVar() { super(); }
		
		public CreateWithOptionsProcVar(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}      
		
		public CreateWithOptionsProcVar(TMethod meth)
		{
			super(meth);
		}  
		
		public final TElCustomCryptoProvider invoke(TElCustomCryptoProviderOptions Options)
		{
			TElCustomCryptoProvider result = null;
			result = (TElCustomCryptoProvider)this.invokeObjectFunc(new Object[] {Options});
			return result;
		}
		
	}

	/**
	 * Target looked up by create(Class, Options); the base version returns null.
	 */
	public static TElCustomCryptoProvider create__fpcvirtualclassmethod__(Class<?> c, TElCustomCryptoProviderOptions Options)
	{
		return null;
	}
	
	/**
	 * Binds to c under the parameter list {Class, TElCustomCryptoProviderOptions}, then invokes
	 * with Options as the only argument.
	 */
	public static TElCustomCryptoProvider create(Class<?> c, TElCustomCryptoProviderOptions Options) 
	{
		TElCustomCryptoProvider result = null;
		CreateWithOptionsProcVar ProcVar = new CreateWithOptionsProcVar();
		new CreateWithOptionsProcVar(c, 
				"create__fpcvirtualclassmethod__", 
				new Class[] { Class.class, TElCustomCryptoProviderOptions.class }).fpcDeepCopy(ProcVar);
		result = ProcVar.invoke(Options);
		return result;
	}			
	
	/**
	 * Wrapper used by setAsDefault. Its invoke passes no arguments and discards any returned
	 * value.
	 */
	private static final class SetAsDefaultProcVar extends FpcBaseProcVarType
	{
		
		public SetAsDefaultProcVar() { super(); }
		
		public SetAsDefaultProcVar(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}      
		
		public SetAsDefaultProcVar(TMethod meth)
		{
			super(meth);
		}  
		
		public final void invoke()
		{
			this.invokeObjectFunc(new Object[0]);
		}
		
	}

	/**
	 * Runs once when the class loads and calls the empty helper above.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}

}
