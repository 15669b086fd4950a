/*
 * Provides GOST R 34.10-1994 signing and verification on top of a crypto provider, accepting only
 * TElGOST94KeyMaterial and offering no encryption. Each init method empties the shared FSpool
 * buffer, builds a parameter set carrying the hash algorithm OID, picks a provider for the
 * operation and keeps the opened context in FContext. The update and final methods read their
 * provider from FContext and append whatever it returns to FSpool, so an init call must come
 * first. The final methods release the context, and signFinal also writes the spool out. Static
 * create overloads look up a same-named create__fpcvirtualclassmethod__ by name and parameter
 * types through small proc wrapper classes and return what it builds.
 */
package ObnoRix.Base;

import ObnoRix.PKI.EElPKCS11CryptoProviderError;
import ObnoRix.PKI.EElPKCS11Error;
import ObnoRix.PKI.EElPKCS11ModuleError;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.SignatureException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TElGOST94PublicKeyCrypto extends TElPublicKeyCrypto 
{

	/**
	 * Output gathered during the current sign or verify run: each init method empties it, each
	 * update or final call appends to it, and signFinal writes all of it out.
	 */
	protected byte[] FSpool;

	static
	{
		fpc_init_typed_consts_helper();
	}

@Override
	public boolean getSupportsEncryption()
	{ boolean result;
		result = false;
		return result;
	}


@Override
	public boolean getSupportsSigning()
	{ boolean result;
		result = true;
		return result;
	}


/**
 * Any material other than TElGOST94KeyMaterial is rejected, which keeps the casts in
 * estimateOutputSize valid; while FBusy is set the call returns without changing FKeyMaterial.
 */
@Override
	public void setKeyMaterial(TElPublicKeyMaterial Material)
	{
		try
		{
tryFinally:
			{
				if (FBusy)
					break tryFinally;
				if (!(Material instanceof TElGOST94KeyMaterial))
					throw new EElPublicKeyCryptoError("Invalid key material type");
				FKeyMaterial = Material;
			}
		}
		catch (Throwable e)
		{
			// The method declares no checked exceptions, so rethrow passes the error through
			// unchanged.
			throw rethrow(e);
		}
	}


/**
 * Sets up a signing run by emptying the spool, asking for a provider that can do the chosen sign
 * operation for algorithm code 29700 under the context parameters, and storing the opened context
 * in FContext for signUpdate and signFinal.
 */
@Override
	protected void signInit(boolean Detached) throws EElCertStorageError, EElCryptoProviderError, EElPublicKeyCryptoError,
			EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException, InvalidKeyException {
		TSBPublicKeyOperation Op;
		TElCPParameters Params;
		// This placeholder is always replaced below before Op is used.
		Op = TSBPublicKeyOperation.pkoEncrypt;
		// Only the presence of key material is checked here; verifyInit also requires a public
		// key.
		if (FKeyMaterial==null)
			throw new EElPublicKeyCryptoError("Bad key material");
		byte[][] spoolRef = new byte[1][];
		system.fpc_initialize_array_dynarr(spoolRef, 0);
		spoolRef[0] = FSpool;
		// Cuts the spool to zero length so output from an earlier run does not carry into this
		// one; the one-element array lets setLength swap in a new array.
		SBUtils.setLength(spoolRef, 0);
		FSpool = spoolRef[0];
		Params = new TElCPParameters();
		try
		{
			// Params gets the hash algorithm OID before the provider lookup, so both the lookup
			// and the provider's signInit receive it.
			this.adjustContextProps(Params);
			if (!Detached)
				Op = TSBPublicKeyOperation.pkoSign;
			else
				Op = TSBPublicKeyOperation.pkoSignDetached;
			// The Detached flag goes to the provider as well, so the operation kind used for the
			// lookup and the flag always agree.
			FContext = this.getSuitableCryptoProvider(Op, 29700, Params)
					.signInit(29700, ((TElKeyMaterial)FKeyMaterial).FKey, 
					Detached, Params, (TSBProgressFunc)(new TSBProgressFunc()), null);
		}
		finally
		{
			// Params is needed only while the context is opened, so it is freed even if the lookup
			// or the init throws.
			Object[] paramsRef = {Params};
			SBUtils.freeAndNil(paramsRef);
			Params = (TElCPParameters)paramsRef[0];
		}
	}


/**
 * Passes Buffer from Index for Size bytes into the signing context and appends any output the
 * provider produces to FSpool.
 */
@Override
	protected void signUpdate(byte[] Buffer, int Index, int Size) throws EElBuiltInCryptoProviderError,
			EElHashFunctionUnsupportedError, EElJCECryptoProviderError, EElPKCS11CryptoProviderError, SignatureException
	{
		byte[] TmpBuf;
		TElCustomCryptoProvider Prov;
		int OutSize, OldLen;
		TmpBuf = new byte[0];
		// FContext must already have been set by signInit, because the provider is read from it
		// here.
		Prov = FContext.getCryptoProvider();
		OutSize = 0;
		// the first call only reports the output size, the second one writes into the spool
		byte[][] outBufRef = new byte[1][];
		system.fpc_initialize_array_dynarr(outBufRef, 0);
		outBufRef[0] = TmpBuf;
		int[] outSizeRef = new int[]{ OutSize };
		Prov.signUpdate(FContext, Buffer, Index, Size, outBufRef, 0, outSizeRef, null,
				(TSBProgressFunc)(new TSBProgressFunc()), null);
		TmpBuf = outBufRef[0];
		OutSize = outSizeRef[0];
		// OldLen marks where this call's output starts, and a null spool counts as empty.
		OldLen = FSpool!=null ? FSpool.length : 0;
		byte[][] spoolRef = new byte[1][];
		system.fpc_initialize_array_dynarr(spoolRef, 0);
		spoolRef[0] = FSpool;
		// Grows the spool by the size the probing call reported; for example, 10 bytes already
		// spooled plus a reported 5 gives 15.
		SBUtils.setLength(spoolRef, OldLen+OutSize);
		FSpool = spoolRef[0];
		byte[][] spoolRef2 = new byte[1][];
		system.fpc_initialize_array_dynarr(spoolRef2, 0);
		spoolRef2[0] = FSpool;
		int[] outSizeRef2 = new int[]{ OutSize };
		// This call writes at offset OldLen into the enlarged spool and reports the number of
		// bytes it actually wrote in outSizeRef2.
		Prov.signUpdate(FContext, Buffer, Index, Size, spoolRef2, OldLen, outSizeRef2, null,
				(TSBProgressFunc)(new TSBProgressFunc()), null);
		FSpool = spoolRef2[0];
		OutSize = outSizeRef2[0];
		byte[][] spoolRef3 = new byte[1][];
		system.fpc_initialize_array_dynarr(spoolRef3, 0);
		spoolRef3[0] = FSpool;
		// Trims the spool to OldLen plus the written size, so slack between the reported and
		// written sizes is dropped; for example, 15 shrinks back to 13 when only 3 bytes were
		// written.
		SBUtils.setLength(spoolRef3, OldLen+OutSize);
		FSpool = spoolRef3[0];
	}


/**
 * Ends the signing run with the same probe, grow, write and trim steps, then writes the whole
 * spool out and releases the context.
 */
@Override
	protected void signFinal() throws EElCertStorageError, EElCryptoProviderError, EElECError,
			EElHashFunctionUnsupportedError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElSymmetricCryptoError,
			EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, IOException, NoSuchFieldException, InvalidKeyException,
			SignatureException, BadPaddingException, IllegalBlockSizeException
	{
		byte[] TmpBuf;
		TElCustomCryptoProvider Prov;
		int OutSize, OldLen;
		TmpBuf = new byte[0];
		Prov = FContext.getCryptoProvider();
		OutSize = 0;
		// the first call only reports the output size, the second one writes into the spool
		byte[][] outBufRef = new byte[1][];
		system.fpc_initialize_array_dynarr(outBufRef, 0);
		outBufRef[0] = TmpBuf;
		int[] outSizeRef = new int[]{ OutSize };
		Prov.signFinal(FContext, outBufRef, 0, outSizeRef, null, (TSBProgressFunc)(new TSBProgressFunc()), null);
		TmpBuf = outBufRef[0];
		OutSize = outSizeRef[0];
		OldLen = FSpool!=null ? FSpool.length : 0;
		byte[][] spoolRef = new byte[1][];
		system.fpc_initialize_array_dynarr(spoolRef, 0);
		spoolRef[0] = FSpool;
		SBUtils.setLength(spoolRef, OldLen+OutSize);
		FSpool = spoolRef[0];
		byte[][] spoolRef2 = new byte[1][];
		system.fpc_initialize_array_dynarr(spoolRef2, 0);
		spoolRef2[0] = FSpool;
		int[] outSizeRef2 = new int[]{ OutSize };
		Prov.signFinal(FContext, spoolRef2, OldLen, outSizeRef2, null,
				(TSBProgressFunc)(new TSBProgressFunc()), null);
		FSpool = spoolRef2[0];
		OutSize = outSizeRef2[0];
		byte[][] spoolRef3 = new byte[1][];
		system.fpc_initialize_array_dynarr(spoolRef3, 0);
		spoolRef3[0] = FSpool;
		SBUtils.setLength(spoolRef3, OldLen+OutSize);
		FSpool = spoolRef3[0];
		// The whole spool is written, from offset 0, so output appended by earlier signUpdate
		// calls is included along with the final bytes.
		this.writeToOutput(FSpool, 0, FSpool!=null ? FSpool.length : 0);
		// The release can replace the context reference through the array, so FContext is read
		// back afterwards.
		TElCustomCryptoContext[] contextRef = {FContext};
		FContext.getCryptoProvider().releaseCryptoContext(contextRef);
		FContext = contextRef[0];
	}


/**
 * Follows the same setup as signInit, but also hands the provider the signature bytes from Index
 * for SigSize and requires key material that reports a public key.
 */
@Override
	protected void verifyInit(boolean Detached, byte[] Signature, int Index, int SigSize)
			throws EElCryptoProviderError, EElHashFunctionUnsupportedError, EElPublicKeyCryptoError,
			EElSymmetricCryptoError, EElPKCS11ModuleError, NoSuchFieldException, InvalidKeyException {
		TSBPublicKeyOperation Op;
		TElCPParameters Params;
		Op = TSBPublicKeyOperation.pkoEncrypt;
		if (FKeyMaterial==null)
			throw new EElPublicKeyCryptoError("Bad key material");
		// Verification needs the public part, so material without it fails here before any
		// provider is picked.
		if (!FKeyMaterial.getPublicKey())
			throw new EElPublicKeyCryptoError("Bad key material");
		byte[][] spoolRef = new byte[1][];
		system.fpc_initialize_array_dynarr(spoolRef, 0);
		spoolRef[0] = FSpool;
		// The spool is emptied for this run just as in signInit.
		SBUtils.setLength(spoolRef, 0);
		FSpool = spoolRef[0];
		Params = new TElCPParameters();
		try
		{
			this.adjustContextProps(Params);
			if (!Detached)
				Op = TSBPublicKeyOperation.pkoVerify;
			else
				Op = TSBPublicKeyOperation.pkoVerifyDetached;
			FContext = this.getSuitableCryptoProvider(Op, 29700, Params)
					.verifyInit(29700, ((TElKeyMaterial)FKeyMaterial).FKey, 
					Signature, Index, SigSize, Params, (TSBProgressFunc)(new TSBProgressFunc()), null);
		}
		finally
		{
			Object[] paramsRef = {Params};
			SBUtils.freeAndNil(paramsRef);
			Params = (TElCPParameters)paramsRef[0];
		}
	}


/**
 * Mirrors signUpdate on the verification context; the verify methods keep the spooled output but
 * do not pass it to writeToOutput.
 */
@Override
	protected void verifyUpdate(byte[] Buffer, int Index, int Size) throws EElBuiltInCryptoProviderError,
			EElHashFunctionUnsupportedError, EElJCECryptoProviderError, EElPKCS11CryptoProviderError, SignatureException
	{
		byte[] TmpBuf;
		TElCustomCryptoProvider Prov;
		int OutSize, OldLen;
		TmpBuf = new byte[0];
		Prov = FContext.getCryptoProvider();
		OutSize = 0;
		// the first call only reports the output size, the second one writes into the spool
		byte[][] outBufRef = new byte[1][];
		system.fpc_initialize_array_dynarr(outBufRef, 0);
		outBufRef[0] = TmpBuf;
		int[] outSizeRef = new int[]{ OutSize };
		Prov.verifyUpdate(FContext, Buffer, Index, Size, outBufRef, 0, outSizeRef, null,
				(TSBProgressFunc)(new TSBProgressFunc()), null);
		TmpBuf = outBufRef[0];
		OutSize = outSizeRef[0];
		OldLen = FSpool!=null ? FSpool.length : 0;
		byte[][] spoolRef = new byte[1][];
		system.fpc_initialize_array_dynarr(spoolRef, 0);
		spoolRef[0] = FSpool;
		SBUtils.setLength(spoolRef, OldLen+OutSize);
		FSpool = spoolRef[0];
		byte[][] spoolRef2 = new byte[1][];
		system.fpc_initialize_array_dynarr(spoolRef2, 0);
		spoolRef2[0] = FSpool;
		int[] outSizeRef2 = new int[]{ OutSize };
		Prov.verifyUpdate(FContext, Buffer, Index, Size, spoolRef2, OldLen, outSizeRef2, null,
				(TSBProgressFunc)(new TSBProgressFunc()), null);
		FSpool = spoolRef2[0];
		OutSize = outSizeRef2[0];
		byte[][] spoolRef3 = new byte[1][];
		system.fpc_initialize_array_dynarr(spoolRef3, 0);
		spoolRef3[0] = FSpool;
		SBUtils.setLength(spoolRef3, OldLen+OutSize);
		FSpool = spoolRef3[0];
	}


/**
 * Finishes verification, maps the provider's integer result R to a verification result and
 * releases the context.
 */
@Override
	protected TSBPublicKeyVerificationResult verifyFinal() throws EElBuiltInCryptoProviderError, EElECError,
			EElHashFunctionUnsupportedError, EElJCECryptoProviderError, EElPKCS11CryptoProviderError,
			InvalidKeyException, SignatureException, BadPaddingException, IllegalBlockSizeException
	{
		TSBPublicKeyVerificationResult result;
		byte[] TmpBuf;
		TElCustomCryptoProvider Prov;
		int OutSize, OldLen, R;
		TmpBuf = new byte[0];
		// This default is always replaced by the mapping below.
		result = TSBPublicKeyVerificationResult.pkvrSuccess;
		Prov = FContext.getCryptoProvider();
		OutSize = 0;
		// the first call only reports the output size, the second one writes into the spool
		byte[][] outBufRef = new byte[1][];
		system.fpc_initialize_array_dynarr(outBufRef, 0);
		outBufRef[0] = TmpBuf;
		int[] outSizeRef = new int[]{ OutSize };
		// This probing call's return value is discarded; only the second call's value is stored in
		// R.
		Prov.verifyFinal(FContext, outBufRef, 0, outSizeRef, null, (TSBProgressFunc)(new TSBProgressFunc()),
				null);
		TmpBuf = outBufRef[0];
		OutSize = outSizeRef[0];
		OldLen = FSpool!=null ? FSpool.length : 0;
		byte[][] spoolRef = new byte[1][];
		system.fpc_initialize_array_dynarr(spoolRef, 0);
		spoolRef[0] = FSpool;
		SBUtils.setLength(spoolRef, OldLen+OutSize);
		FSpool = spoolRef[0];
		byte[][] spoolRef2 = new byte[1][];
		system.fpc_initialize_array_dynarr(spoolRef2, 0);
		spoolRef2[0] = FSpool;
		int[] outSizeRef2 = new int[]{ OutSize };
		// R comes from the call that writes into the spool, after the spool has been grown to the
		// probed size.
		R = Prov.verifyFinal(FContext, spoolRef2, OldLen, outSizeRef2, null,
				(TSBProgressFunc)(new TSBProgressFunc()), null);
		FSpool = spoolRef2[0];
		OutSize = outSizeRef2[0];
		byte[][] spoolRef3 = new byte[1][];
		system.fpc_initialize_array_dynarr(spoolRef3, 0);
		spoolRef3[0] = FSpool;
		SBUtils.setLength(spoolRef3, OldLen+OutSize);
		FSpool = spoolRef3[0];
		// Maps 0 to success, 1 to invalid signature, 2 to key not found, and any other value,
		// negative or above 2, to failure; for example, R = 2 gives 1 after the first decrement
		// (no match) and 0 after the second, so the result is key not found.
		if (R>=0)
			if (R==0)
				result = TSBPublicKeyVerificationResult.pkvrSuccess;
			else
				if ((--R)==(0))
					result = TSBPublicKeyVerificationResult.pkvrInvalidSignature;
				else
					if ((--R)==(0))
						result = TSBPublicKeyVerificationResult.pkvrKeyNotFound;
					else
						result = TSBPublicKeyVerificationResult.pkvrFailure;
		else
			result = TSBPublicKeyVerificationResult.pkvrFailure;
		// The context is released whatever the result, so a new verifyInit is needed before
		// another run.
		TElCustomCryptoContext[] contextRef = {FContext};
		FContext.getCryptoProvider().releaseCryptoContext(contextRef);
		FContext = contextRef[0];
		return result;
	}


/**
 * Sizes the output from the byte length of the key's P parameter and the operation's ordinal;
 * ordinals other than 3 and 4 end in EElPublicKeyCryptoError.
 */
@Override
	protected int estimateOutputSize(byte[] InBuffer, int InIndex, int InSize, TSBPublicKeyOperation Operation)
			throws EElPublicKeyCryptoError
	{
		int result;
		byte[] P;
		if (!(getKeyMaterial() instanceof TElGOST94KeyMaterial))
			throw new EElPublicKeyCryptoError("Bad key material");
		// For ordinal 0 the input may not be longer than P; for example, a 128-byte P allows at
		// most 128 input bytes.
		if (Operation.fpcOrdinal()==0)
		{
			P = ((TElGOST94KeyMaterial)getKeyMaterial()).getP();
			if ((P!=null ? P.length : 0) < InSize)
				throw new EElPublicKeyCryptoError("Input is too long");
		}
		switch (Operation.fpcOrdinal())
		{
			case 3 : 
					P = ((TElGOST94KeyMaterial)getKeyMaterial()).getP();
					// The result is twice the byte length of P plus 16; a 128-byte P gives 256 +
					// 16 = 272, and a null P gives 16.
					result = ((P!=null ? P.length : 0) << 1) + 16;
					break;
			case 4 : 
					// Ordinal 4 reports that no output bytes are needed.
					result = 0;
					break;
			default: 
					throw new EElPublicKeyCryptoError("Unsupported operation");
		}
		return result;
	}


	/**
	 * Turns the OID into an algorithm code through SBConstants and defers to isAlgorithmSupported
	 * with that code.
	 */
	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> c, byte[] OID)
	{
	   return isAlgorithmSupported(c, SBConstants.getAlgorithmByOID(OID, false));
	}


	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> c, int Alg)
	{ boolean result;
		// Exactly two codes are accepted; 29700 is also the code that every init method passes to
		// the provider and that initialize(CryptoProvider) uses.
		result = (Alg==25)||(Alg==29700);
		return result;
	}


	protected static String getName__fpcvirtualclassmethod__(Class<?> c)
	{ String result;
		result = "GOST R 34.10-1994";
		return result;
	}


	protected static String getDescription__fpcvirtualclassmethod__(Class<?> c)
	{ String result;
		result = "Implements GOST 34.10-94 digital signature operations.";
		return result;
	}


/**
 * Sets the defaults: input is taken as an already computed hash, both encodings are binary, and
 * the hash algorithm code goes back to 28940, the same value every initialize overload sets.
 */
@Override
	protected void reset()
	{
		FInputIsHash = true;
		FInputEncoding = TSBPublicKeyCryptoEncoding.pkeBinary;
		FOutputEncoding = TSBPublicKeyCryptoEncoding.pkeBinary;
		FHashAlg = 28940;
	}


@Override
	protected void adjustContextProps(TElCPParameters Params) throws EElBuiltInCryptoProviderError,
			EElJCECryptoProviderError
	{
		// The base properties come first, then the OID of FHashAlg is added under the hash
		// algorithm context property, so the current FHashAlg is the one that reaches the
		// provider.
		super.adjustContextProps(Params);
		Params.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_HASH_ALGORITHM), SBConstants.getOIDByHashAlgorithm(FHashAlg), (byte)0);
	}

    /**
     * The OID and algorithm-code constructors check the algorithm through initialize and throw
     * EElPublicKeyCryptoError when it is not accepted.
     */
    public TElGOST94PublicKeyCrypto(byte[] OID, TElCustomCryptoProvider CryptoProvider)
    		throws EElPublicKeyCryptoError 
    {
    	initialize(OID, CryptoProvider);
    }

    public TElGOST94PublicKeyCrypto(byte[] OID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
    		throws EElPublicKeyCryptoError 
    {
    	initialize(OID, Manager, CryptoProvider);
    }

    public TElGOST94PublicKeyCrypto(int Alg, TElCustomCryptoProvider CryptoProvider) 
    {
    	initialize(Alg, CryptoProvider);
    }

    public TElGOST94PublicKeyCrypto(int Alg, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
    		throws EElPublicKeyCryptoError 
    {
    	initialize(Alg, Manager, CryptoProvider);
    }

    public TElGOST94PublicKeyCrypto(TElCustomCryptoProvider CryptoProvider) 
    {
    	initialize(CryptoProvider);
    }

    /**
     * Only CryptoProvider reaches initialize here, so the instance gets algorithm code 29700 by
     * way of initialize(CryptoProvider).
     */
    public TElGOST94PublicKeyCrypto(TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) 
    {
    	initialize(CryptoProvider);
    }

    /**
     * Builds an instance with a null provider; initialize then applies algorithm code 29700.
     */
    public TElGOST94PublicKeyCrypto() 
    {
    	TElCustomCryptoProvider Prov = null;
    	initialize(Prov);
    }


@Override
	protected void initialize(byte[] OID, TElCustomCryptoProvider CryptoProvider)
			throws EElPublicKeyCryptoError
	{
		// The base class is set up before the check, so provider setup has already run even when
		// the OID is then rejected.
		super.initialize(CryptoProvider);
		if (!isAlgorithmSupported(this.getClass(), OID))
			throw new EElPublicKeyCryptoError("Unsupported algorithm: %s");
		// Hash algorithm code 28940 matches the default that reset restores.
		FHashAlg = 28940;
	}

@Override
	protected void initialize(byte[] OID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
			throws EElPublicKeyCryptoError 
	{
		super.initialize(CryptoProvider);
		if (!isAlgorithmSupported(this.getClass(), OID))
			throw new EElPublicKeyCryptoError("Unsupported algorithm: %s");
		FHashAlg = 28940;
    }
	
/**
 * This overload declares no checked exceptions, so a rejected algorithm is thrown on unchecked
 * through rethrow.
 */
@Override
	protected void initialize(int Alg, TElCustomCryptoProvider CryptoProvider)
	{
		try
		{
			super.initialize(CryptoProvider);
			if (!isAlgorithmSupported(this.getClass(), Alg))
				throw new EElPublicKeyCryptoError("Unsupported algorithm: %s");
			FHashAlg = 28940;
		}
		catch (Throwable e)
		{
			throw rethrow(e);
		}
	}

@Override
	protected void initialize(int Alg, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
			throws EElPublicKeyCryptoError 
	{
		super.initialize(CryptoProvider);
		if (!isAlgorithmSupported(this.getClass(), Alg))
			throw new EElPublicKeyCryptoError("Unsupported algorithm: %s");
		FHashAlg = 28940;
	}

@Override
    protected void initialize(TElCustomCryptoProvider CryptoProvider) 
    {
    	// Uses algorithm code 29700, which isAlgorithmSupported accepts, so the algorithm check on
    	// this path passes.
    	this.initialize(29700, CryptoProvider);
    }

@Override
    protected void initialize(TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) 
    {
    	this.initialize(CryptoProvider);
    }

@Override
	public void Destroy()
	{
		super.Destroy();
	}

	/**
	 * Builds a CreateDefaultProc on c for the create__fpcvirtualclassmethod__ overload whose
	 * parameter types are listed, then returns what its invoke yields; the listed types must match
	 * that overload's declaration, including the leading Class.
	 */
	public static TElGOST94PublicKeyCrypto create(Class<?> c)
	{
        return new CreateDefaultProc(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).invoke();
	}

	/**
	 * This is the method that create(c) looks up by name and parameter types; its body builds this
	 * exact class and does not use c.
	 */
	public static TElGOST94PublicKeyCrypto create__fpcvirtualclassmethod__(Class<?> c)
	{
		return new TElGOST94PublicKeyCrypto();
	}


	public static TElGOST94PublicKeyCrypto create(Class<?> c, 
			int Alg, TElCustomCryptoProvider CryptoProvider)
	{
        // The int parameter is listed as int.class so the lookup matches the primitive overload
        // and not a boxed one.
        return new CreateAlgProc(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class, int.class, TElCustomCryptoProvider.class}).invoke(Alg, CryptoProvider);
	}

	public static TElGOST94PublicKeyCrypto create__fpcvirtualclassmethod__(Class<?> c, 
			int Alg, TElCustomCryptoProvider CryptoProvider)
	{
		return new TElGOST94PublicKeyCrypto(Alg, CryptoProvider);
	}


	public static TElGOST94PublicKeyCrypto create(Class<?> c, 
			int Alg, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
        // The four listed types have to line up with the create__fpcvirtualclassmethod__ overload
        // that takes an algorithm code, a manager and a provider.
        return new CreateAlgManagerProc(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class, int.class, 
        		TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).invoke(Alg, Manager, CryptoProvider);
	}

	public static TElGOST94PublicKeyCrypto create__fpcvirtualclassmethod__(Class<?> c, 
			int Alg, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
			throws EElPublicKeyCryptoError
	{
		return new TElGOST94PublicKeyCrypto(Alg, Manager, CryptoProvider);
	}


 	public static TElGOST94PublicKeyCrypto create(Class<?> c, 
 			TElCustomCryptoProvider CryptoProvider)
	{
        // Resolves the overload that takes only a provider; invoke supplies that single argument.
        return new CreateProviderProc(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElCustomCryptoProvider.class}).invoke(CryptoProvider);
	}

	public static TElGOST94PublicKeyCrypto create__fpcvirtualclassmethod__(Class<?> c, 
			TElCustomCryptoProvider CryptoProvider)
	{
		return new TElGOST94PublicKeyCrypto(CryptoProvider);
	}


 	public static TElGOST94PublicKeyCrypto create(Class<?> c, 
 			TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
        // The parameter types distinguish this overload from the provider-only one that has the
        // same method name.
        return new CreateManagerProc(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class, 
        		TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).invoke(Manager, CryptoProvider);
	}

	public static TElGOST94PublicKeyCrypto create__fpcvirtualclassmethod__(Class<?> c, 
			TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		return new TElGOST94PublicKeyCrypto(Manager, CryptoProvider);
	}


 	public static TElGOST94PublicKeyCrypto create(Class<?> c, 
 			byte[] OID, TElCustomCryptoProvider CryptoProvider) throws ClassNotFoundException
	{
        // Class.forName with the byte-array descriptor gives the byte[] class for the parameter
        // list, which is why this overload declares ClassNotFoundException.
        return new CreateOidProc(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Class.forName("[B"), TElCustomCryptoProvider.class}).invoke(OID, CryptoProvider);
	}

	public static TElGOST94PublicKeyCrypto create__fpcvirtualclassmethod__(Class<?> c, 
			byte[] OID, TElCustomCryptoProvider CryptoProvider) throws EElPublicKeyCryptoError 
	{
		// The constructor checks the OID, so an unsupported OID surfaces here as
		// EElPublicKeyCryptoError.
		return (TElGOST94PublicKeyCrypto) new TElGOST94PublicKeyCrypto(OID, CryptoProvider);
	}


 	public static TElGOST94PublicKeyCrypto create(Class<?> c, 
 			byte[] OID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws ClassNotFoundException
	{
        // Same byte[] class lookup as the OID overload, with the manager type added between the
        // OID and the provider.
        return new CreateOidManagerProc(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Class.forName("[B"), 
        		TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).invoke(OID, Manager, CryptoProvider);
	}

	public static TElGOST94PublicKeyCrypto create__fpcvirtualclassmethod__(Class<?> c, 
			byte[] OID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws EElPublicKeyCryptoError 
	{
		return (TElGOST94PublicKeyCrypto) new TElGOST94PublicKeyCrypto(OID, Manager, CryptoProvider);
	}


	/**
	 * There are no constants to set up; the static initializer calls this once when the class
	 * loads.
	 */
	public static void fpc_init_typed_consts_helper() 
	{
		
	}

	/**
	 * These four statics hand the call to the base-class static of the same name and parameters.
	 */
	protected static String getDescription(Class<?> c)
	{
		return TElPublicKeyCrypto.getDescription(c);
	}

	protected static String getName(Class<?> c)
	{
		return TElPublicKeyCrypto.getName(c);
	}

	protected static boolean isAlgorithmSupported(Class<?> c, int Alg)
	{
		return TElPublicKeyCrypto.isAlgorithmSupported(c, Alg);
	}

	protected static boolean isAlgorithmSupported(Class<?> c, byte[] OID)
	{
		return TElPublicKeyCrypto.isAlgorithmSupported(c, OID);
	}

	// rethrows a checked exception from a method that does not declare it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// The cast to T is erased at run time, so the original throwable propagates unchanged; the
		// declared RuntimeException return type only lets callers write throw rethrow(e).
		throw (T) thrown;
	}


    /**
     * Each nested proc class wraps one create overload shape: invoke packs its arguments into an
     * Object array in declaration order and casts the result of invokeObjectFunc to this class.
     */
    private static final class CreateDefaultProc extends FpcBaseProcVarType 
    {
        public CreateDefaultProc() { super(); }

        public CreateDefaultProc(Object inst, String methodName, Class<?>[] argTypes) {
        	super(inst, methodName, argTypes);
        }

        public CreateDefaultProc(TMethod meth) { super(meth); }

        public final TElGOST94PublicKeyCrypto invoke()
        {
            // An empty argument array matches the overload that takes only a Class.
            TElGOST94PublicKeyCrypto result = (TElGOST94PublicKeyCrypto)invokeObjectFunc(new Object[0]);

            return result;
        }
    }


    private static final class CreateAlgProc extends FpcBaseProcVarType 
    {
        public CreateAlgProc() { super(); }

        public CreateAlgProc(Object inst, String methodName, Class<?>[] argTypes) {
        	super(inst, methodName, argTypes);
        }

        public CreateAlgProc(TMethod meth) { super(meth); }

        /**
         * The int algorithm code is autoboxed into the argument array.
         */
        public final TElGOST94PublicKeyCrypto invoke(int alg, TElCustomCryptoProvider CryptoProvider)
        {
            TElGOST94PublicKeyCrypto result = 
            		(TElGOST94PublicKeyCrypto)invokeObjectFunc(new Object[]{alg, CryptoProvider});
            
            return result;
        }
    }


    private static final class CreateAlgManagerProc extends FpcBaseProcVarType 
    {
        public CreateAlgManagerProc() { super(); }

        public CreateAlgManagerProc(Object inst, String methodName, Class<?>[] argTypes) {
        	super(inst, methodName, argTypes);
        }

        public CreateAlgManagerProc(TMethod meth) { super(meth); }

        /**
         * Arguments are passed as algorithm code, manager and provider, in the order listed when
         * the proc was built.
         */
        public final TElGOST94PublicKeyCrypto invoke(int alg, TElCustomCryptoProviderManager Manager, 
        		TElCustomCryptoProvider CryptoProvider)
        {
            TElGOST94PublicKeyCrypto result = 
            		(TElGOST94PublicKeyCrypto)invokeObjectFunc(new Object[]{alg, Manager, CryptoProvider});
            
            return result;
        }
    }


    private static final class CreateProviderProc extends FpcBaseProcVarType 
    {
        public CreateProviderProc() { super(); }

        public CreateProviderProc(Object inst, String methodName, Class<?>[] argTypes) {
        	super(inst, methodName, argTypes);
        }

        public CreateProviderProc(TMethod meth) { super(meth); }

        /**
         * Passes just the provider, matching the provider-only parameter list.
         */
        public final TElGOST94PublicKeyCrypto invoke(TElCustomCryptoProvider CryptoProvider)
        {
            TElGOST94PublicKeyCrypto result = 
            		(TElGOST94PublicKeyCrypto)invokeObjectFunc(new Object[]{CryptoProvider});
            
            return result;
        }
    }


    private static final class CreateManagerProc extends FpcBaseProcVarType 
    {
        public CreateManagerProc() { super(); }

        public CreateManagerProc(Object inst, String methodName, Class<?>[] argTypes) {
        	super(inst, methodName, argTypes);
        }

        public CreateManagerProc(TMethod meth) { super(meth); }

        /**
         * Passes the manager before the provider, matching the listed parameter types.
         */
        public final TElGOST94PublicKeyCrypto invoke(TElCustomCryptoProviderManager Manager, 
        		TElCustomCryptoProvider CryptoProvider)
        {
            TElGOST94PublicKeyCrypto result = 
            		(TElGOST94PublicKeyCrypto)invokeObjectFunc(new Object[]{Manager, CryptoProvider});
            
            return result;
        }
    }


    private static final class CreateOidProc extends FpcBaseProcVarType 
    {
        public CreateOidProc() { super(); }

        public CreateOidProc(Object inst, String methodName, Class<?>[] argTypes) {
        	super(inst, methodName, argTypes);
        }

        public CreateOidProc(TMethod meth) { super(meth); }

        /**
         * The OID array goes in as a single element, not spread into separate arguments, because
         * it is wrapped in a new Object array.
         */
        public final TElGOST94PublicKeyCrypto invoke(byte[] Oid, TElCustomCryptoProvider CryptoProvider)
        {
            TElGOST94PublicKeyCrypto result = 
            		(TElGOST94PublicKeyCrypto)invokeObjectFunc(new Object[]{Oid, CryptoProvider});
            
            return result;
        }
    }


    private static final class CreateOidManagerProc extends FpcBaseProcVarType 
    {
        public CreateOidManagerProc() { super(); }

        public CreateOidManagerProc(Object inst, String methodName, Class<?>[] argTypes) {
        	super(inst, methodName, argTypes);
        }

        public CreateOidManagerProc(TMethod meth) { super(meth); }

        /**
         * Passes the OID, manager and provider in the order their types were listed.
         */
        public final TElGOST94PublicKeyCrypto invoke(byte[] Oid, TElCustomCryptoProviderManager Manager, 
        		TElCustomCryptoProvider CryptoProvider)
        {
            TElGOST94PublicKeyCrypto result = 
            		(TElGOST94PublicKeyCrypto)invokeObjectFunc(new Object[]{Oid, Manager, CryptoProvider});
            
            return result;
        }
    }
}
