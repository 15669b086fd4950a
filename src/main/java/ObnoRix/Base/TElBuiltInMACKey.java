/*
 * Holds a MAC key as a raw byte value plus an optional nonce, which is exposed as the IV.
 * generate, importPublic or setValue fill the value; getValue or exportPublic read it back; equals
 * and clone compare or copy it. The key reports itself as public and exportable but not secret, so
 * only the public import and export paths move data, while the secret ones do nothing or report a
 * size of zero. reset and clearPublic empty the value but keep the nonce, and Destroy releases
 * both arrays before the base teardown.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElBuiltInMACKey extends TElBuiltInCryptoKey
{
	/**
	 * Key bytes; getBits reports their count times 8, and exportPublic copies them out.
	 */
	protected byte[] FValue;
	/**
	 * Nonce bytes, set and read through setIV and getIV, and checked by equals and copied by
	 * clone.
	 */
	protected byte[] FNonce;

	@Override
	public void Destroy()
	{
		{
			// The field is wrapped in a one-element array so the helper can replace the reference,
			// and the result is written back to the field afterwards; the same pattern recurs
			// below.
			byte[][] b_ = new byte[1][];
			system.fpc_initialize_array_dynarr(b_, 0);
			b_[0] = FValue;
			SBUtils.releaseArray(b_);
			FValue = b_[0];
		}
		{
			byte[][] b_ = new byte[1][];
			system.fpc_initialize_array_dynarr(b_, 0);
			b_[0] = FNonce;
			SBUtils.releaseArray(b_);
			FNonce = b_[0];
		}
		super.Destroy();
	}
	
	@Override
	public void reset()
	{
		{
			byte[][] b_ = new byte[1][];
			system.fpc_initialize_array_dynarr(b_, 0);
			b_[0] = FValue;
			// Only the value is truncated to length zero; FNonce is left as it was.
			SBUtils.setLength(b_, 0);
			FValue = b_[0];
		}
	}

	@Override
	public void generate(int Bits, TElCPParameters Params, TSBProgressFunc func, TObject ProgressData)
	{
		TSBProgressFunc ProgressFunc = new TSBProgressFunc();
		func.fpcDeepCopy(ProgressFunc);
		{
			byte[][] b_ = new byte[1][];
			system.fpc_initialize_array_dynarr(b_, 0);
			b_[0] = FValue;
			// Rounds the bit count up to whole bytes: Bits=128 gives (127>>>3)+1 = 16 bytes,
			// Bits=129 gives 17.
			SBUtils.setLength(b_, (Bits - 1 >>> 3) + 1);
			FValue = b_[0];
		}
		// Fills the whole resized buffer with random bytes.
		SBRandom.sbRndGenerate(FValue, 0, ((FValue != null) ? FValue.length : 0 ));
	}

	@Override
	public boolean getIsPublic()
	{
		return true;
	}
	
	@Override
	public boolean getIsSecret()
	{
		return false;
	}
	
	@Override
	public boolean getIsExportable()
	{
		return true;
	}
	
	@Override
	public boolean getIsPersistent()
	{
		return false;
	}
	
	@Override
	public int getBits()
	{
		return ((FValue != null) ? FValue.length : 0 ) << 3;
	}
	
	@Override
	public boolean getIsValid()
	{
		return true;
	}
	
	@Override
	public int getAlgorithm()
	{
		return 0;
	}
	
	@Override
	public TElCustomCryptoKeyStorage getKeyStorage()
	{
		return null;
	}
	
	@Override
	public int getMode()
	{
		return 0;
	}
	
	@Override
	public void setMode(int Value)
	{
		// do nothing
	}
	
	@Override
	public byte[] getIV()
	{
		return FNonce;
	}
	
	@Override
	public void setIV(byte[] Value)
	{
		FNonce = SBUtils.cloneArray(Value);
	}
	
	@Override
	public byte[] getValue()
	{
		// Returns the field itself rather than a copy, so a caller that writes into the array
		// changes this key.
		return FValue;
	}
	
	@Override
	public void setValue(byte[] Value)
	{
		FValue = SBUtils.cloneArray(Value);
	}

	@Override
	public void importPublic(byte[] Buffer, int StartIndex, int Size, TElCPParameters Params)
	{
		{
			byte[][] b_ = new byte[1][];
			system.fpc_initialize_array_dynarr(b_, 0);
			b_[0] = FValue;
			// Resizes the value to exactly Size bytes, then copies Size bytes from Buffer starting
			// at StartIndex.
			SBUtils.setLength(b_, Size);
			FValue = b_[0];
		}
		SBUtils.sbMove(Buffer, StartIndex, FValue, 0, Size);
	}
	
	@Override
	public void importSecret(byte[] Buffer, int StartIndex, int Size, TElCPParameters Params)
	{
		// do nothing
	}
	
	@Override
	public void exportPublic(byte[][] Buffer, int StartIndex, int[] Size, TElCPParameters Params) throws EElBuiltInCryptoProviderError
	{
		// no buffer given: report the required size only
		if ((Size[0] == 0) || (((Buffer[0] != null) ? Buffer[0].length : 0 ) == 0))
		{
			// A second call with a non-empty buffer and a non-zero Size performs the copy.
			Size[0] = ((FValue != null) ? FValue.length : 0 );
			return;
		}
		// The capacity check uses the caller's Size[0], not Buffer[0].length; for example, a
		// 16-byte key with Size[0]=8 throws.
		if (((FValue != null) ? FValue.length : 0 ) > Size[0])
		{
			throw new EElBuiltInCryptoProviderError("Buffer too small");
		}
		// On success Size[0] is replaced by the number of bytes actually written.
		Size[0] = ((FValue != null) ? FValue.length : 0 );
		SBUtils.sbMove(FValue, 0, Buffer[0], StartIndex, Size[0]);
	}
	
	@Override
	public void exportSecret(byte[][] Buffer, int StartIndex, int[] Size, TElCPParameters Params)
	{
		Size[0] = 0;
	}
	
	@Override
	public TElCustomCryptoKey clone(TElCPParameters Params) throws EElBuiltInCryptoProviderError
	{
		if (!(FCryptoProvider instanceof TElBuiltInCryptoProvider))
		{
            throw new EElBuiltInCryptoProviderError("Unsupported crypto provider");
		}
		// The new key shares this key's provider; the value goes through setValue and the nonce is
		// assigned directly.
		TElCustomCryptoKey result_ = new TElBuiltInMACKey(FCryptoProvider);
		((TElBuiltInMACKey)result_).setValue(SBUtils.cloneArray(FValue));
		((TElBuiltInMACKey)result_).FNonce = SBUtils.cloneArray(FNonce);
		return result_;
	}
	
	@Override
	public boolean equals(TElCustomCryptoKey Source, boolean PublicOnly, TElCPParameters Params)
	{
		byte[] B1 = new byte[0];
		boolean result = false;
		try
		{
			// Keys of different algorithm ids are unequal; this class reports id 0.
			if (Source.getAlgorithm() != getAlgorithm())
				return result;
			{
				byte[][] b_ = new byte[1][];
				system.fpc_initialize_array_dynarr(b_, 0);
				b_[0] = B1;
				SBUtils.setLength(b_, 0);
				B1 = b_[0];
			}
			result = true;
			B1 = ((TElBuiltInMACKey)Source).getValue();
			// Lengths are compared before the bytes, so compareMem reads only as far as both
			// arrays reach; a null value counts as length 0.
			result = result && (((B1 != null) ? B1.length : 0 ) == ((FValue != null) ? FValue.length : 0 )) && SBUtils.compareMem(FValue, 0, B1, 0, ((FValue != null) ? FValue.length : 0 ));
			B1 = ((TElBuiltInMACKey)Source).FNonce;
			// The nonce takes part in equality in the same way, so two keys with the same value
			// but different nonces are unequal.
			result = result && (((B1 != null) ? B1.length : 0 ) == ((FNonce != null) ? FNonce.length : 0 )) && SBUtils.compareMem(FNonce, 0, B1, 0, ((FNonce != null) ? FNonce.length : 0 ));
		}
		finally
		{
			{
				byte[][] b_ = new byte[1][];
				system.fpc_initialize_array_dynarr(b_, 0);
				b_[0] = B1;
				SBUtils.releaseArray(b_);
				B1 = b_[0];
			}
		}
		return result;
	}
	
	@Override
	public TElCustomCryptoKey clonePublic(TElCPParameters Params) throws EElBuiltInCryptoProviderError
	{
		// The whole key is public, so the public clone is the full clone.
		return clone(Params);
	}
	
	@Override
	public void clearPublic()
	{
		reset();
	}

	@Override
	public void clearSecret()
	{
	}
	
	@Override
	public byte[] getKeyProp(byte[] PropID, byte[] Default)
	{
		// No properties are stored, so the caller's Default comes back for every PropID.
		byte[] result = Default;
		return result;
	}
	
	@Override
	public void setKeyProp(byte[] PropID, byte[] Value)
	{
	}
	
	@Override
	public void changeAlgorithm(int Algorithm)
	{
		// do nothing
	}
	
	public TElBuiltInMACKey() {}
	
	public TElBuiltInMACKey(TElCustomCryptoProvider CryptoProvider)
	{
		super(CryptoProvider);
	}
	
	/**
	 * Binds a proc var to the static create__fpcvirtualclassmethod__ found on class c, with the
	 * signature (Class, provider), and invokes it; passing a subclass that declares its own such
	 * method yields an instance made by that method.
	 */
	public static TElBuiltInMACKey create(Class<?> c, TElCustomCryptoProvider CryptoProvider)
	{
		// dispatch to the virtual class constructor of c
		CreateMACKeyProcVar procVar = new CreateMACKeyProcVar();
		{
			CreateMACKeyProcVar fpcDeepCopyTmp = new CreateMACKeyProcVar(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElCustomCryptoProvider.class});
			fpcDeepCopyTmp.fpcDeepCopy(procVar);
		}
		return procVar.invoke(CryptoProvider);
	}
	
	private static final class CreateMACKeyProcVar extends FpcBaseProcVarType
	{
		public CreateMACKeyProcVar() {}
		
		public CreateMACKeyProcVar(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}
		
		public CreateMACKeyProcVar(TMethod meth)
		{
			super(meth);
		}
		
		/**
		 * The object returned by the bound method is cast to TElBuiltInMACKey.
		 */
		public final TElBuiltInMACKey invoke(TElCustomCryptoProvider CryptoProvider) { return (TElBuiltInMACKey)invokeObjectFunc(new Object[]{CryptoProvider}); }
	}
	
	/**
	 * Ignores c and builds a plain TElBuiltInMACKey for the provider.
	 */
	public static TElBuiltInMACKey create__fpcvirtualclassmethod__(Class<?> c, TElCustomCryptoProvider CryptoProvider)
	{
		TElBuiltInMACKey result;
		result = new TElBuiltInMACKey(CryptoProvider);
		return result;
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper()
	{
	}
}
