/*
 * Runs Diffie-Hellman encryption and decryption through a pluggable crypto provider, so that input
 * passes through a provider context and the results gather in a byte spool. Each operation follows
 * a fixed order. An init method checks the key material, resets the spool and opens FContext for
 * algorithm code 29703. Update calls then append provider output to FSpool. A final call appends
 * the last output, writes the whole spool out and releases the context. Signing is refused, and
 * static create methods build instances from a class reference through its matching creator.
 */
package ObnoRix.Base;

import ObnoRix.PKI.EElPKCS11CryptoProviderError;
import ObnoRix.PKI.EElPKCS11Error;
import ObnoRix.PKI.EElPKCS11ModuleError;

import java.io.IOException;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

/**
 * Adds DH-specific checks, the spool and the crypto-type setting on top of the base public-key
 * crypto object, whose fields FBusy, FKeyMaterial and FContext are shared with the methods here.
 */
public class TElDHPublicKeyCrypto extends TElPublicKeyCrypto
{
	/**
	 * Starts as dhpktRaw after every initialize overload and changes only through setCryptoType
	 * while no operation is busy; the methods shown here read it only in getCryptoType.
	 */
	protected TSBDHPublicKeyCryptoType FCryptoType;
	/**
	 * Holds all provider output produced since the last encryptInit or decryptInit; its length is
	 * always the count of bytes produced so far, and it is written out in one piece by
	 * encryptFinal or decryptFinal.
	 */
	protected byte[] FSpool;

	public TElDHPublicKeyCrypto(TElCustomCryptoProvider CryptoProvider)
	{
		initialize(CryptoProvider);
	}

	/**
	 * The OID argument is not passed on, so setup matches the provider-only constructor.
	 */
	public TElDHPublicKeyCrypto(byte[] OID, TElCustomCryptoProvider CryptoProvider)
	{
		initialize(CryptoProvider);
	}

	/**
	 * The Alg argument is not passed on, so setup matches the provider-only constructor.
	 */
	public TElDHPublicKeyCrypto(int Alg, TElCustomCryptoProvider CryptoProvider)
	{
		initialize(CryptoProvider);
	}

	/**
	 * Manager-based setup can fail in the base initialize, hence the checked
	 * EElPublicKeyCryptoError; the OID is not passed on.
	 */
	public TElDHPublicKeyCrypto(byte[] OID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
		throws EElPublicKeyCryptoError
	{
		initialize(Manager, CryptoProvider);
	}

	public TElDHPublicKeyCrypto(int Alg, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
		throws EElPublicKeyCryptoError
	{
		initialize(Manager, CryptoProvider);
	}

	public TElDHPublicKeyCrypto(TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
		throws EElPublicKeyCryptoError
	{
		initialize(Manager, CryptoProvider);
	}

	public TElDHPublicKeyCrypto()
	{
		// A typed null local makes the call bind to the single-provider initialize overload.
		TElCustomCryptoProvider Prov = null;
		initialize(Prov);
	}

	@Override
	protected void initialize(TElCustomCryptoProvider CryptoProvider)
	{
		// The base setup runs first, so the dhpktRaw value set next is the one left in place.
		super.initialize(CryptoProvider);
		FCryptoType = TSBDHPublicKeyCryptoType.dhpktRaw;
	}

	@Override
	protected void initialize(byte[] OID, TElCustomCryptoProvider CryptoProvider)
	{
		// Both the OID and the provider-only forms end in the same setup, so an OID never changes
		// behaviour here.
		initialize(CryptoProvider);
	}

	@Override
	protected void initialize(int Alg, TElCustomCryptoProvider CryptoProvider)
	{
		initialize(CryptoProvider);
	}

	@Override
	protected void initialize(byte[] OID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
		throws EElPublicKeyCryptoError
	{
		// Drops the OID and uses the manager-and-provider path.
		initialize(Manager, CryptoProvider);
	}

	@Override
	protected void initialize(int Alg, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
		throws EElPublicKeyCryptoError
	{
		// Drops the algorithm code and uses the manager-and-provider path.
		initialize(Manager, CryptoProvider);
	}

	@Override
	protected void initialize(TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
		throws EElPublicKeyCryptoError
	{
		// The base setup comes before the type reset, as in the provider-only overload.
		super.initialize(Manager, CryptoProvider);
		FCryptoType = TSBDHPublicKeyCryptoType.dhpktRaw;
	}

	@Override
	public void Destroy()
	{
		// Releases only what the base class owns; FSpool is left for the garbage collector.
		super.Destroy();
	}

	/**
	 * Reads no parameters from the identifier; it only rejects anything that is not a
	 * TElDHAlgorithmIdentifier, and a null argument fails the instanceof test and throws as well.
	 */
	@Override
	public void loadParameters(TElAlgorithmIdentifier AlgorithmIdentifier)
		throws EElPublicKeyCryptoError
	{
		if (!(AlgorithmIdentifier instanceof TElDHAlgorithmIdentifier))
			throw new EElPublicKeyCryptoError("Invalid algorithm identifier");
	}

	/**
	 * Writes nothing into the identifier; like loadParameters it only checks the identifier type,
	 * and null throws.
	 */
	@Override
	public void saveParameters(TElAlgorithmIdentifier AlgorithmIdentifier)
		throws EElPublicKeyCryptoError
	{
		if (!(AlgorithmIdentifier instanceof TElDHAlgorithmIdentifier))
			throw new EElPublicKeyCryptoError("Invalid algorithm identifier");
	}

	@Override
	public boolean getSupportsEncryption()
	{
		return true;
	}

	@Override
	public boolean getSupportsSigning()
	{
		// Reported as false to match estimateOutputSize, which rejects the signing operation
		// ordinals.
		return false;
	}

	@Override
	public void setKeyMaterial(TElPublicKeyMaterial Material)
	{
		try {
			if (!FBusy) {
				if (!(Material instanceof TElDHKeyMaterial)) {
					throw new EElPublicKeyCryptoError("Bad key material");
				}

				FKeyMaterial = Material;
			}
		} catch (Throwable throwable) {
			// The generic rethrow lets the checked EElPublicKeyCryptoError escape a method that
			// declares no checked exceptions, without wrapping it.
			throw rethrow(throwable);
		}
	}

	public TSBDHPublicKeyCryptoType getCryptoType() {
		{
			TSBDHPublicKeyCryptoType dhpktPKCS1 = TSBDHPublicKeyCryptoType.dhpktPKCS1;

			return FCryptoType;
		}
	}

	public final void setCryptoType(TSBDHPublicKeyCryptoType Value) {
		if (!FBusy) {
			// Ignored while FBusy is set, so the mode cannot change in the middle of an operation.
			FCryptoType = Value;
		}
	}

	@Override
	protected void encryptInit()
		throws EElCertStorageError, EElCryptoProviderError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
	{
		// Encryption needs key material that reports a public key; a null field or a private-only
		// key both end in the same error.
		if (FKeyMaterial == null)
			throw new EElPublicKeyCryptoError("Bad key material");

		if (!FKeyMaterial.getPublicKey())
			throw new EElPublicKeyCryptoError("Bad key material");

		byte[] [] tempRefToFSpool_0 = new byte[1][];
		tempRefToFSpool_0[0] = FSpool;
		// Empties the spool so output left over from an earlier operation is not written again by
		// encryptFinal.
		SBUtils.setLength(tempRefToFSpool_0, 0);
		FSpool = tempRefToFSpool_0[0];
		// Filled by adjustContextProps, then used both to pick a provider and to open the context;
		// the finally block frees it whether or not either step throws.
		TElCPParameters Params = new TElCPParameters();
		try
		{
			adjustContextProps(Params);
			// The provider is chosen for pkoEncrypt, and its context for code 29703 is opened with
			// the raw key held by the key material; later update and final calls all go through
			// this FContext.
			FContext = getSuitableCryptoProvider(TSBPublicKeyOperation.pkoEncrypt, 29703, Params).encryptInit(
				29703, 0, ((TElKeyMaterial)FKeyMaterial).FKey, Params,
				(TSBProgressFunc) new TSBProgressFunc(), null);
		}
		finally
		{
			Object [] tempRefToParams_0 = new Object[1];
			tempRefToParams_0[0] = Params;
			// freeAndNil takes a one-element array so it can hand back the cleared reference,
			// which is copied back into Params.
			SBUtils.freeAndNil(tempRefToParams_0);
			Params = (TElCPParameters) tempRefToParams_0[0];
		}
	}

	@Override
	protected void encryptUpdate(byte[] Buffer, int Index, int Size)
		throws EElBuiltInCryptoProviderError, EElJCECryptoProviderError, EElSymmetricCryptoError, EElPKCS11CryptoProviderError
	{
		byte[] TmpBuf = new byte[0];
		int OutSize;
		// The provider that owns the open context is used, which may differ from the one passed to
		// the constructor.
		TElCustomCryptoProvider Prov = FContext.getCryptoProvider();
		OutSize = 0;

		// first call only determines the required output size
		byte[] [] tempRefToTmpBuf_0 = new byte[1][];
		tempRefToTmpBuf_0[0] = TmpBuf;
		int[] tempRefToOutSize_0 = new int[1];
		tempRefToOutSize_0[0] = OutSize;
		Prov.encryptUpdate(FContext, Buffer, Index, Size, tempRefToTmpBuf_0, 0,
			tempRefToOutSize_0, null, (TSBProgressFunc) new TSBProgressFunc(), null);
			/* out param*/
		TmpBuf = tempRefToTmpBuf_0[0];
		/* out param*/
		OutSize = tempRefToOutSize_0[0];

		// A spool that has never been filled counts as length zero.
		int OldLen = (FSpool != null) ? FSpool .length : 0;

		byte[] [] tempRefToFSpool_0 = new byte[1][];
		tempRefToFSpool_0[0] = FSpool;
		// Grows the spool by the size the provider asked for, keeping earlier output in front.
		SBUtils.setLength(tempRefToFSpool_0, OldLen + OutSize);
		FSpool = tempRefToFSpool_0[0];

		byte[] [] tempRefToFSpool_1 = new byte[1][];
		tempRefToFSpool_1[0] = FSpool;
		int[] tempRefToOutSize_1 = new int[1];
		tempRefToOutSize_1[0] = OutSize;
		// The second call writes into the spool starting at OldLen and reports through the array
		// how many bytes it actually wrote.
		Prov.encryptUpdate(FContext, Buffer, Index, Size, tempRefToFSpool_1, OldLen,
			tempRefToOutSize_1, null, (TSBProgressFunc) new TSBProgressFunc(), null);
			/* out param*/
		FSpool = tempRefToFSpool_1[0];
		/* out param*/
		OutSize = tempRefToOutSize_1[0];

		byte[] [] tempRefToFSpool_2 = new byte[1][];
		tempRefToFSpool_2[0] = FSpool;
		// Trims the spool to what was really written. For example, with 10 bytes already spooled
		// and 128 requested, the spool grows to 138; if only 120 are written, it ends at 130.
		SBUtils.setLength(tempRefToFSpool_2, OldLen + OutSize);
		FSpool = tempRefToFSpool_2[0];
	}

	/**
	 * Must follow encryptInit, because FContext is read at once; after it runs, the context is
	 * released and a new init is needed.
	 */
	@Override
	protected void encryptFinal()
		throws EElBuiltInCryptoProviderError, EElECError, EElHashFunctionError, EElJCECryptoProviderError, EElPublicKeyAsyncCalculatorError, EElSymmetricCryptoError, EElPKCS11CryptoProviderError, IOException
	{
		byte[] TmpBuf = new byte[0];
		int OutSize;
		TElCustomCryptoProvider Prov = FContext.getCryptoProvider();
		OutSize = 0;

		// first call only determines the required output size
		byte[] [] tempRefToTmpBuf_0 = new byte[1][];
		tempRefToTmpBuf_0[0] = TmpBuf;
		int[] tempRefToOutSize_0 = new int[1];
		tempRefToOutSize_0[0] = OutSize;
		// Only the needed size is taken from this call; TmpBuf itself is not used later.
		Prov.encryptFinal(FContext, tempRefToTmpBuf_0, 0, tempRefToOutSize_0, null, (TSBProgressFunc) new TSBProgressFunc(), null);
				/* out param*/
		TmpBuf = tempRefToTmpBuf_0[0];
		/* out param*/
		OutSize = tempRefToOutSize_0[0];

		int OldLen = (FSpool != null) ? FSpool .length : 0;

		byte[] [] tempRefToFSpool_0 = new byte[1][];
		tempRefToFSpool_0[0] = FSpool;
		// Uses the same grow, write and trim steps as encryptUpdate, so the final output lands
		// after all update output.
		SBUtils.setLength(tempRefToFSpool_0, OldLen + OutSize);
		FSpool = tempRefToFSpool_0[0];

		byte[] [] tempRefToFSpool_1 = new byte[1][];
		tempRefToFSpool_1[0] = FSpool;
		int[] tempRefToOutSize_1 = new int[1];
		tempRefToOutSize_1[0] = OutSize;
		Prov.encryptFinal(FContext, tempRefToFSpool_1, OldLen, tempRefToOutSize_1, null,
			(TSBProgressFunc) new TSBProgressFunc(), null);
			/* out param*/
		FSpool = tempRefToFSpool_1[0];
		/* out param*/
		OutSize = tempRefToOutSize_1[0];

		byte[] [] tempRefToFSpool_2 = new byte[1][];
		tempRefToFSpool_2[0] = FSpool;
		SBUtils.setLength(tempRefToFSpool_2, OldLen + OutSize);
		FSpool = tempRefToFSpool_2[0];

		// Hands the entire spool, update and final output together, to the base output in one
		// call.
		writeToOutput(FSpool, 0, (FSpool != null) ? FSpool .length : 0);

		TElCustomCryptoProvider [] tempRefToProv_0 = new TElCustomCryptoProvider[1];
		tempRefToProv_0[0] = FContext.getCryptoProvider();
		TElCustomCryptoContext [] tempRefToFContext_0 = new TElCustomCryptoContext[1];
		tempRefToFContext_0[0] = FContext;
		// The context is released through its own provider, and the reference it passes back
		// through the array replaces FContext.
		tempRefToProv_0[0].releaseCryptoContext(tempRefToFContext_0);
				/* out param*/
		FContext = tempRefToFContext_0[0];
	}

	@Override
	protected void decryptInit()
		throws EElCertStorageError, EElCryptoProviderError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
	{
		// Unlike encryptInit, decryption requires only that key material is set and does not check
		// for a public key.
		if (FKeyMaterial == null)
			throw new EElPublicKeyCryptoError("Bad key material");

		byte[] [] tempRefToFSpool_0 = new byte[1][];
		tempRefToFSpool_0[0] = FSpool;
		SBUtils.setLength(tempRefToFSpool_0, 0);
		FSpool = tempRefToFSpool_0[0];
		TElCPParameters Params = new TElCPParameters();
		try
		{
			adjustContextProps(Params);
			// Picks the provider for pkoDecrypt with the same algorithm code and raw key, and
			// stores the new context in FContext for decryptUpdate and decryptFinal.
			FContext = getSuitableCryptoProvider(TSBPublicKeyOperation.pkoDecrypt, 29703, Params).decryptInit(
				29703, 0, ((TElKeyMaterial)FKeyMaterial).FKey, Params,
				(TSBProgressFunc) new TSBProgressFunc(), null);
		}
		finally
		{
			Object [] tempRefToParams_0 = new Object[1];
			tempRefToParams_0[0] = Params;
			SBUtils.freeAndNil(tempRefToParams_0);
			Params = (TElCPParameters) tempRefToParams_0[0];
		}
	}

	/**
	 * Uses the same two-call pattern as encryptUpdate: get a size, grow the spool, write at the
	 * old end, then trim to the written count.
	 */
	@Override
	protected void decryptUpdate(byte[] Buffer, int Index, int Size)
		throws EElBuiltInCryptoProviderError, EElJCECryptoProviderError, EElSymmetricCryptoError, EElPKCS11CryptoProviderError
	{
		byte[] TmpBuf = new byte[0];
		int OutSize;
		TElCustomCryptoProvider Prov = FContext.getCryptoProvider();
		OutSize = 0;

		// first call only determines the required output size
		byte[] [] tempRefToTmpBuf_0 = new byte[1][];
		tempRefToTmpBuf_0[0] = TmpBuf;
		int[] tempRefToOutSize_0 = new int[1];
		tempRefToOutSize_0[0] = OutSize;
		Prov.decryptUpdate(FContext, Buffer, Index, Size, tempRefToTmpBuf_0, 0,
			tempRefToOutSize_0, null, (TSBProgressFunc) new TSBProgressFunc(), null);
			/* out param*/
		TmpBuf = tempRefToTmpBuf_0[0];
		/* out param*/
		OutSize = tempRefToOutSize_0[0];

		int OldLen = (FSpool != null) ? FSpool .length : 0;

		byte[] [] tempRefToFSpool_0 = new byte[1][];
		tempRefToFSpool_0[0] = FSpool;
		SBUtils.setLength(tempRefToFSpool_0, OldLen + OutSize);
		FSpool = tempRefToFSpool_0[0];

		byte[] [] tempRefToFSpool_1 = new byte[1][];
		tempRefToFSpool_1[0] = FSpool;
		int[] tempRefToOutSize_1 = new int[1];
		tempRefToOutSize_1[0] = OutSize;
		Prov.decryptUpdate(FContext, Buffer, Index, Size, tempRefToFSpool_1,
			OldLen, tempRefToOutSize_1, null, (TSBProgressFunc) new TSBProgressFunc(), null);
			/* out param*/
		FSpool = tempRefToFSpool_1[0];
		/* out param*/
		OutSize = tempRefToOutSize_1[0];

		byte[] [] tempRefToFSpool_2 = new byte[1][];
		tempRefToFSpool_2[0] = FSpool;
		SBUtils.setLength(tempRefToFSpool_2, OldLen + OutSize);
		FSpool = tempRefToFSpool_2[0];
	}

	/**
	 * Appends the last decrypted bytes, writes the whole spool out, then releases the context, so
	 * decryptInit must run again before further use.
	 */
	@Override
	protected void decryptFinal()
		throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, IOException, NoSuchFieldException
	{
		byte[] TmpBuf = new byte[0];
		int OutSize;
		TElCustomCryptoProvider Prov = FContext.getCryptoProvider();
		OutSize = 0;

		// first call only determines the required output size
		byte[] [] tempRefToTmpBuf_0 = new byte[1][];
		tempRefToTmpBuf_0[0] = TmpBuf;
		int[] tempRefToOutSize_0 = new int[1];
		tempRefToOutSize_0[0] = OutSize;
		Prov.decryptFinal(FContext, tempRefToTmpBuf_0, 0, tempRefToOutSize_0, null, (TSBProgressFunc) new TSBProgressFunc(), null);
				/* out param*/
		TmpBuf = tempRefToTmpBuf_0[0];
		/* out param*/
		OutSize = tempRefToOutSize_0[0];

		int OldLen = (FSpool != null) ? FSpool .length : 0;

		byte[] [] tempRefToFSpool_0 = new byte[1][];
		tempRefToFSpool_0[0] = FSpool;
		SBUtils.setLength(tempRefToFSpool_0, OldLen + OutSize);
		FSpool = tempRefToFSpool_0[0];

		byte[] [] tempRefToFSpool_1 = new byte[1][];
		tempRefToFSpool_1[0] = FSpool;
		int[] tempRefToOutSize_1 = new int[1];
		tempRefToOutSize_1[0] = OutSize;
		Prov.decryptFinal(FContext, tempRefToFSpool_1, OldLen, tempRefToOutSize_1, null,
			(TSBProgressFunc) new TSBProgressFunc(), null);
			/* out param*/
		FSpool = tempRefToFSpool_1[0];
		/* out param*/
		OutSize = tempRefToOutSize_1[0];

		byte[] [] tempRefToFSpool_2 = new byte[1][];
		tempRefToFSpool_2[0] = FSpool;
		SBUtils.setLength(tempRefToFSpool_2, OldLen + OutSize);
		FSpool = tempRefToFSpool_2[0];

		writeToOutput(FSpool, 0, (FSpool != null) ? FSpool .length : 0);

		TElCustomCryptoProvider [] tempRefToProv_0 = new TElCustomCryptoProvider[1];
		tempRefToProv_0[0] = FContext.getCryptoProvider();
		TElCustomCryptoContext [] tempRefToFContext_0 = new TElCustomCryptoContext[1];
		tempRefToFContext_0[0] = FContext;
		tempRefToProv_0[0].releaseCryptoContext(tempRefToFContext_0);
					/* out param*/
		FContext = tempRefToFContext_0[0];
	}

	@Override
	protected int estimateOutputSize(byte[] InBuffer, int InIndex, int InSize, TSBPublicKeyOperation Operation)
		throws EElPublicKeyCryptoError
	{
		// Operation ordinals 2 and 4 are rejected before the key is looked at, so a signing
		// request fails even with no key set.
		switch (Operation.fpcOrdinal()) {
			case 2:
			case 4:
				throw new EElPublicKeyCryptoError("Algorithm does not support signing");
		}

		// Checks the material through getKeyMaterial, and null also fails here, before getBits is
		// called on FKeyMaterial.
		if(!(getKeyMaterial() instanceof TElDHKeyMaterial))
			throw new EElPublicKeyCryptoError("Bad key material");

		// unsigned comparison: operation ordinal is 0 or 1
		if (((Operation.fpcOrdinal() ^ Integer.MIN_VALUE) < (-2147483646)) && (FKeyMaterial.getBits() >>> 3 < InSize))
			throw new EElPublicKeyCryptoError("Input is too long");

		// The estimate is the key size in whole bytes, rounded down; for example, 2048 bits gives
		// 256.
		return (FKeyMaterial.getBits() >>> 3);
	}

	/**
	 * Type erasure turns the cast into a no-op, so any Throwable, checked or not, is thrown as is;
	 * the RuntimeException return type only lets callers write "throw rethrow(...)".
	 */
	private static <T extends Throwable> RuntimeException rethrow(final Throwable throwable) throws T
	{
		throw (T) throwable;
	}

	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> c, int Alg)
	{
		// Only the same code 29703 that encryptInit and decryptInit pass to the provider is
		// accepted.
		return (Alg == 29703);
	}

	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> c, byte[] OID)
	{
		// No OID is accepted, so OID-based lookups never select this class.
		return false;
	}

	protected static String getName__fpcvirtualclassmethod__(Class<?> c)
	{
		return "DH";
	}

	protected static String getDescription__fpcvirtualclassmethod__(Class<?> c)
	{
		return "Implements base DH key exchange functionality";
	}

	public static TElDHPublicKeyCrypto create(Class<?> c)
	{
		CreateDefaultProc pv = null;
		// Builds a procedure value from class c, the name of the static creator and its parameter
		// types, then invokes it, so a subclass with its own creator of that name and signature
		// produces its own type.
		pv = new CreateDefaultProc(c, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class});
		return pv.invoke();
	}

	public static TElDHPublicKeyCrypto create(Class<?> c, int Alg, TElCustomCryptoProvider CryptoProvider)
	{
		CreateAlgProviderProc pv = null;
		pv = new CreateAlgProviderProc(c, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class, int.class, TElCustomCryptoProvider.class});
		return pv.invoke(Alg, CryptoProvider);
	}

	public static TElDHPublicKeyCrypto create(Class<?> c, int Alg, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		CreateAlgManagerProviderProc pv = null;
		pv = new CreateAlgManagerProviderProc(c, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class, int.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class});
		return pv.invoke(Alg, Manager, CryptoProvider);
	}

	public static TElDHPublicKeyCrypto create(Class<?> c, TElCustomCryptoProvider CryptoProvider)
	{
		CreateProviderProc pv = null;
		pv = new CreateProviderProc(c, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class, TElCustomCryptoProvider.class});
		return pv.invoke(CryptoProvider);
	}

	public static TElDHPublicKeyCrypto create(Class<?> c, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		CreateManagerProviderProc pv = null;
		pv = new CreateManagerProviderProc(c, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class});
		return pv.invoke(Manager, CryptoProvider);
	}

	public static TElDHPublicKeyCrypto create(Class<?> c, byte[] OID, TElCustomCryptoProvider CryptoProvider)
		throws ClassNotFoundException
	{
		CreateOidProviderProc pv = null;
		// The name "[B" resolves to the byte[] class, matching the OID parameter of the creator
		// being looked up.
		pv = new CreateOidProviderProc(c, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class, Class.forName("[B"), TElCustomCryptoProvider.class});
		return pv.invoke(OID, CryptoProvider);
	}

	public static TElDHPublicKeyCrypto create(Class<?> c, byte[] OID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
		throws ClassNotFoundException
	{
		CreateOidManagerProviderProc pv = null;
		pv = new CreateOidManagerProviderProc(c, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class, Class.forName("[B"), TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class});
		return pv.invoke(OID, Manager, CryptoProvider);
	}

	public static TElDHPublicKeyCrypto create__fpcvirtualclassmethod__(Class<?> c)
	{
		TElDHPublicKeyCrypto result = null;
		// The concrete creators ignore c and always build this exact class through the matching
		// constructor.
		result = new TElDHPublicKeyCrypto();
		return result;
	}

	public static TElDHPublicKeyCrypto create__fpcvirtualclassmethod__(Class<?> c, int Alg, TElCustomCryptoProvider CryptoProvider)
	{
		TElDHPublicKeyCrypto result = null;
		result = new TElDHPublicKeyCrypto(Alg, CryptoProvider);
		return result;
	}

	public static TElDHPublicKeyCrypto create__fpcvirtualclassmethod__(Class<?> c, int Alg, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
		throws EElPublicKeyCryptoError
	{
		TElDHPublicKeyCrypto result = null;
		result = new TElDHPublicKeyCrypto(Alg, Manager, CryptoProvider);
		return result;
	}

	public static TElDHPublicKeyCrypto create__fpcvirtualclassmethod__(Class<?> c, TElCustomCryptoProvider CryptoProvider)
	{
		TElDHPublicKeyCrypto result = null;
		result = new TElDHPublicKeyCrypto(CryptoProvider);
		return result;
	}

	public static TElDHPublicKeyCrypto create__fpcvirtualclassmethod__(Class<?> c, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
		throws EElPublicKeyCryptoError
	{
		TElDHPublicKeyCrypto result = null;
		result = new TElDHPublicKeyCrypto(Manager, CryptoProvider);
		return result;
	}

	public static TElDHPublicKeyCrypto create__fpcvirtualclassmethod__(Class<?> c, byte[] OID, TElCustomCryptoProvider CryptoProvider)
	{
		TElDHPublicKeyCrypto result = null;
		result = new TElDHPublicKeyCrypto(OID, CryptoProvider);
		return result;
	}

	public static TElDHPublicKeyCrypto create__fpcvirtualclassmethod__(Class<?> c, byte[] OID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
		throws EElPublicKeyCryptoError
	{
		TElDHPublicKeyCrypto result = null;
		result = new TElDHPublicKeyCrypto(OID, Manager, CryptoProvider);
		return result;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	static
	{
		// Runs the typed-constant setup once, when the class loads; the helper has an empty body.
		fpc_init_typed_consts_helper();
	}

	protected static String getDescription(Class<?> c)
	{
		// Passes c through to the base class static, not to this class's own
		// getDescription__fpcvirtualclassmethod__.
		return TElPublicKeyCrypto.getDescription(c);
	}

	protected static String getName(Class<?> c)
	{
		return TElPublicKeyCrypto.getName(c);
	}

	protected static boolean isAlgorithmSupported(Class<?> c, int Alg)
	{
		// Delegates to the base static with c; the code-29703 check above is not called directly
		// from here.
		return TElPublicKeyCrypto.isAlgorithmSupported(c, Alg);
	}

	protected static boolean isAlgorithmSupported(Class<?> c, byte[] OID)
	{
		return TElPublicKeyCrypto.isAlgorithmSupported(c, OID);
	}

	/**
	 * Each nested Create...Proc class wraps one creator signature, and its invoke boxes the
	 * arguments into an Object array in declaration order and casts the result of invokeObjectFunc
	 * back to this class.
	 */
	private static final class CreateDefaultProc extends FpcBaseProcVarType
	{
		public CreateDefaultProc()
		{
		}

		public CreateDefaultProc(Object inst, String methodName, Class<?>[] argTypes)
		{
			super(inst, methodName, argTypes);
		}

		public CreateDefaultProc(TMethod meth)
		{
			super(meth);
		}

		public final TElDHPublicKeyCrypto invoke()
		{
			TElDHPublicKeyCrypto result = null;
			// The no-argument creator receives an empty argument array.
			result = (TElDHPublicKeyCrypto) invokeObjectFunc(new Object[0]);
			return result;
		}
	}

	private static final class CreateAlgProviderProc extends FpcBaseProcVarType
	{
		public CreateAlgProviderProc()
		{
		}

		public CreateAlgProviderProc(Object inst, String methodName, Class<?>[] argTypes)
		{
			super(inst, methodName, argTypes);
		}

		public CreateAlgProviderProc(TMethod meth)
		{
			super(meth);
		}

		public final TElDHPublicKeyCrypto invoke(int Alg, TElCustomCryptoProvider CryptoProvider)
		{
			TElDHPublicKeyCrypto result = null;
			// The algorithm code is boxed into an Integer in the array.
			result = (TElDHPublicKeyCrypto) invokeObjectFunc(new Object[]{Alg, CryptoProvider});
			return result;
		}
	}

	private static final class CreateAlgManagerProviderProc extends FpcBaseProcVarType
	{
		public CreateAlgManagerProviderProc()
		{
		}

		public CreateAlgManagerProviderProc(Object inst, String methodName, Class<?>[] argTypes)
		{
			super(inst, methodName, argTypes);
		}

		public CreateAlgManagerProviderProc(TMethod meth)
		{
			super(meth);
		}

		public final TElDHPublicKeyCrypto invoke(int Alg, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
		{
			TElDHPublicKeyCrypto result = null;
			// The arguments go in the same order as the creator's parameters after the class.
			result = (TElDHPublicKeyCrypto) invokeObjectFunc(new Object[]{Alg, Manager, CryptoProvider});
			return result;
		}
	}

	private static final class CreateProviderProc extends FpcBaseProcVarType
	{
		public CreateProviderProc()
		{
		}

		public CreateProviderProc(Object inst, String methodName, Class<?>[] argTypes)
		{
			super(inst, methodName, argTypes);
		}

		public CreateProviderProc(TMethod meth)
		{
			super(meth);
		}

		public final TElDHPublicKeyCrypto invoke(TElCustomCryptoProvider CryptoProvider)
		{
			TElDHPublicKeyCrypto result = null;
			// Holds only the provider, matching the single-provider creator.
			result = (TElDHPublicKeyCrypto) invokeObjectFunc(new Object[]{CryptoProvider});
			return result;
		}
	}

	private static final class CreateManagerProviderProc extends FpcBaseProcVarType
	{
		public CreateManagerProviderProc()
		{
		}

		public CreateManagerProviderProc(Object inst, String methodName, Class<?>[] argTypes)
		{
			super(inst, methodName, argTypes);
		}

		public CreateManagerProviderProc(TMethod meth)
		{
			super(meth);
		}

		public final TElDHPublicKeyCrypto invoke(TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
		{
			TElDHPublicKeyCrypto result = null;
			// The manager comes first, then the provider.
			result = (TElDHPublicKeyCrypto) invokeObjectFunc(new Object[]{Manager, CryptoProvider});
			return result;
		}
	}

	private static final class CreateOidProviderProc extends FpcBaseProcVarType
	{
		public CreateOidProviderProc()
		{
		}

		public CreateOidProviderProc(Object inst, String methodName, Class<?>[] argTypes)
		{
			super(inst, methodName, argTypes);
		}

		public CreateOidProviderProc(TMethod meth)
		{
			super(meth);
		}

		public final TElDHPublicKeyCrypto invoke(byte[] OID, TElCustomCryptoProvider CryptoProvider)
		{
			TElDHPublicKeyCrypto result = null;
			// The OID array is passed by reference, not copied.
			result = (TElDHPublicKeyCrypto) invokeObjectFunc(new Object[]{OID, CryptoProvider});
			return result;
		}
	}

	private static final class CreateOidManagerProviderProc extends FpcBaseProcVarType
	{
		public CreateOidManagerProviderProc()
		{
		}

		public CreateOidManagerProviderProc(Object inst, String methodName, Class<?>[] argTypes)
		{
			super(inst, methodName, argTypes);
		}

		public CreateOidManagerProviderProc(TMethod meth)
		{
			super(meth);
		}

		public final TElDHPublicKeyCrypto invoke(byte[] OID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
		{
			TElDHPublicKeyCrypto result = null;
			// The OID, manager and provider are passed in that order.
			result = (TElDHPublicKeyCrypto) invokeObjectFunc(new Object[]{OID, Manager, CryptoProvider});
			return result;
		}
	}
}
