/*
 * Holds a GOST R 34.10-94 key whose values live in a provider key object, FKey, not in this class.
 * Each getter and setter reads or writes one named key property through FKey. The import paths
 * (component arrays, provider blobs, XML) all end in FKey setters or imports, and the export paths
 * read the same properties back. Algorithm-identifier methods copy the three parameter-set
 * properties in either direction. The static create overloads build instances through a method
 * looked up by name on a given class.
 */
package ObnoRix.Base;

import ObnoRix.PKI.EElPKCS11CryptoProviderError;
import ObnoRix.PKI.EElPKCS11ModuleError;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * Every public operation forwards to FKey, so the constructors must create it before any getter,
 * setter or load is called.
 */
public class TElGOST94KeyMaterial extends TElPublicKeyMaterial 
{
	static 
	{
		fpc_init_typed_consts_helper();
	}
	
	public TElGOST94KeyMaterial(TElCustomCryptoProvider Prov)
	  {
		// reset runs before the key is created so the store format is raw from the start.
		super(Prov);
		reset();
		// FKey comes from whatever FProvider the superclass constructor left in place.
		FKey = FProvider.createKey(29700, 0, null);
	  }

	public TElGOST94KeyMaterial(TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Prov)
	  {
		super(Manager, Prov);
		reset();
		FKey = FProvider.createKey(29700, 0, null);
	  }
	  
	public TElGOST94KeyMaterial()
	  {
		// Passes a null provider, so the provider this instance ends up using depends on how the
		// superclass constructor handles null.
		this((TElCustomCryptoProvider) null);
	  }
	  
	public void Destroy() 
	{
		super.Destroy();
	}

	protected final void reset()
	{
		FStoreFormat = TSBKeyStoreFormat.ksfRaw;
	}

	public boolean getValid()
	{
	  boolean Result = false;
	  Result = FKey.getIsValid();
	  return Result;
	}
	  
	public int getBits()
	{
	  int Result = 0;
	  Result = FKey.getBits();
	  return Result;
	}
  
	/**
	 * Shared reader for the 1994 components P, Q, A, X and Y; the returned bytes are whatever the
	 * provider key holds for that property ID.
	 */
	protected final byte [] getProp(byte [] PropID)
	{
	  byte [] Result = null;
	  Result = FKey.getKeyProp(PropID, null);
	  return Result;
	}

	public final byte [] getP()
	{
		return getProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_P));
	}
	  
	public final byte [] getQ()
	{
		return getProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_Q));
	}

	public final byte [] getA()
	{
		return getProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_A));
	}

	public final byte [] getX()
	  {
		byte [] Result = null;
		Result = getProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_X));
		return Result;
	  }
	
	public final void setX(byte [] Value)
	  {
		FKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_X), Value);
	  }

	public final byte [] getY()
	  {
		byte [] Result = null;
		Result = getProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_Y));
		return Result;
	  }

	public final void setY(byte [] Value)
	 {
		FKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_Y), Value);
	 }

	/**
	 * The parameter-set properties are read straight from FKey, not through getProp, but the
	 * effect is the same.
	 */
	public final byte [] getParamSet()
	  {
		byte [] Result = null;
		Result = FKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_PARAMSET), null);
		return Result;
	  }

	public final void setParamSet(byte [] Value)
	  {
		FKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_PARAMSET), Value);
	  }

	public final byte [] getDigestParamSet()
	  {
		byte [] Result = null;
		Result = FKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_DIGEST_PARAMSET), null);
		return Result;
	  }

	public final void setDigestParamSet(byte [] Value)
	  {
		FKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_DIGEST_PARAMSET), Value);
	  }

	public final byte [] getEncryptionParamSet()
	  {
		byte [] Result = null;
		Result = FKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_ENCRYPTION_PARAMSET), null);
		return Result;
	  }

	public final void setEncryptionParamSet(byte [] Value)
	  {
		FKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_ENCRYPTION_PARAMSET), Value);
	  }
	  
	/**
	 * Replaces this object's key with a provider-made clone of Source's key. It also takes over
	 * Source's provider and manager, so later calls go to the same provider as Source.
	 */
	public void assign(TElKeyMaterial Source)
	  {
		try
		{
			// Only another instance of this class is accepted; any other key material fails before
			// anything is released.
			if (!(Source instanceof TElGOST94KeyMaterial))
				throw new EElPublicKeyCryptoError("Invalid key material type");
			// releaseKey takes a one-element array so it can write back a new reference, and FKey
			// is reloaded from that slot before being overwritten with the clone.
			TElCustomCryptoKey [] TMP_Key = new TElCustomCryptoKey[] { FKey };
			FProvider.releaseKey(TMP_Key);
			FKey = TMP_Key[0];
			// The clone is made by the provider that owns Source's key, not by this object's old
			// provider.
			FKey = 
			  ((TElGOST94KeyMaterial)Source).FKey.getCryptoProvider().cloneKey(
				((TElGOST94KeyMaterial)Source).FKey);
			FProvider = ((TElGOST94KeyMaterial)Source).FProvider;
			FProviderManager = ((TElGOST94KeyMaterial)Source).FProviderManager;
		}
		catch (Throwable e)
		{
			// Any throwable, checked or not, leaves unchanged without being declared on this
			// method.
			throw rethrow(e);
		}
	  }

	/**
	 * The new instance first creates its own empty key from FProvider, and assign then releases
	 * that key and replaces it with a clone of this key.
	 */
	public Object clone()
	  {
		TElKeyMaterial Res = null;
		Res = new TElGOST94KeyMaterial(FProvider);
		Res.assign(this);
		return Res;
	  }

	/**
	 * Bits goes straight to FKey.generate; this method adds only the progress callback.
	 */
	protected void internalGenerate(int Bits)
	  throws EElCryptoProviderError, EElECError, EElSymmetricCryptoError, EElUnicodeError, NoSuchFieldException
	  {
		TSBProgressFunc ProgressFunc;
		// With no working thread the callback is a default, unbound instance. With a thread it is
		// bound to that thread's progressHandler method taking (long, long, TObject).
		if (FWorkingThread == null)
		  ProgressFunc = (TSBProgressFunc)new TSBProgressFunc();
		else
		{
		  ProgressFunc = (TSBProgressFunc)new TSBProgressFunc((TElPublicKeyMaterialWorkingThread)FWorkingThread, 
				"progressHandler", new Class[]{long.class, long.class, TObject.class});
		}
		FKey.generate(Bits, null, ProgressFunc, null);
	  }

	/**
	 * Each component is copied from its own range, for example P from P[PIndex .. PIndex+PSize-1],
	 * so later changes to the caller's arrays do not reach the key.
	 */
	public final void loadPublic(byte [] P, int PIndex, int PSize, byte [] Q, int QIndex, int QSize,
	  byte [] A, int AIndex, int ASize, byte [] Y, int YIndex, int YSize)
	  {
		FKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_P),
		  SBUtils.cloneArray(P, PIndex, PSize));
		FKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_Q),
		  SBUtils.cloneArray(Q, QIndex, QSize));
		FKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_A),
		  SBUtils.cloneArray(A, AIndex, ASize));
		FKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_Y),
		  SBUtils.cloneArray(Y, YIndex, YSize));
		// a public key carries no secret value
		FKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_X), SBUtils.emptyArray());
	  }

	/**
	 * Same as the public variant, except that X is also copied from its range instead of being set
	 * to an empty array.
	 */
	public final void loadSecret(byte [] P, int PIndex, int PSize, byte [] Q, int QIndex, int QSize,
	  byte [] A, int AIndex, int ASize, byte [] Y, int YIndex, int YSize, byte [] X, int XIndex, int XSize)
	  {
		FKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_P),
		  SBUtils.cloneArray(P, PIndex, PSize));
		FKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_Q),
		  SBUtils.cloneArray(Q, QIndex, QSize));
		FKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_A),
		  SBUtils.cloneArray(A, AIndex, ASize));
		FKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_Y),
		  SBUtils.cloneArray(Y, YIndex, YSize));
		FKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_X),
		  SBUtils.cloneArray(X, XIndex, XSize));
	  }

    /**
     * The raw bytes are decoded by the provider key, not by this class.
     */
    public void loadSecret(byte [] Buffer, int Index, int Size)
      {
		FKey.importSecret(Buffer, Index, Size, null);
      }
      
	/**
	 * Size is read on entry and overwritten on return with the size reported by exportSecret.
	 */
	public void saveSecret(byte [] Buffer, int Index, TSBInteger Size)
	  throws EElBuiltInCryptoProviderError, EElCryptoKeyError, EElJCECryptoProviderError, EElOIDError,
	  EElSymmetricCryptoError, EElPKCS11CryptoProviderError
      {
		byte [][] TMP_Buffer = new byte[1][];
		system.fpc_initialize_array_dynarr(TMP_Buffer, 0);
		TMP_Buffer[0] = Buffer;
		// Buffer and size go in one-element arrays because exportSecret writes its results back
		// through them.
		int [] TMP_Size = new int[] { Size.value };
		
		FKey.exportSecret(TMP_Buffer, Index, TMP_Size, null);
		
		Buffer = TMP_Buffer[0];
		// The caller sees the new size only through this assignment to Size.value.
		Size.value = TMP_Size[0];
      }

	/**
	 * As with the secret import, parsing of the blob is left to the provider key.
	 */
	public void loadPublic(byte [] Buffer, int Index, int Size)
	  throws EElBuiltInCryptoProviderError, EElCryptoKeyError, EElJCECryptoProviderError,
	  EElPKCS11CryptoProviderError, EElPKCS11ModuleError, NoSuchFieldException
      {
		FKey.importPublic(Buffer, Index, Size, null);
      }

	/**
	 * Works like saveSecret, but exports the public part only.
	 */
	public void savePublic(byte [] Buffer, int Index, TSBInteger Size)
	  throws EElBuiltInCryptoProviderError, EElCryptoKeyError, EElJCECryptoProviderError, EElOIDError,
	  EElSymmetricCryptoError, EElPKCS11CryptoProviderError
      {
		byte [][] TMP_Buffer = new byte[1][];
		system.fpc_initialize_array_dynarr(TMP_Buffer, 0);
		TMP_Buffer[0] = Buffer;
		int [] TMP_Size = new int[] { Size.value };
		
		FKey.exportPublic(TMP_Buffer, Index, TMP_Size, null);
		
		Buffer = TMP_Buffer[0];
		Size.value = TMP_Size[0];
      }

	/**
	 * Existing key data is cleared before parsing, so a string that fails validation leaves the
	 * object cleared, not with its previous key.
	 */
	public void loadFromXML(String Str)
	  throws EElCryptoKeyError, EElPublicKeyCryptoError
      {
		byte [][] ModulusBuffer = new byte[0][];
		system.fpc_initialize_array_dynarr(ModulusBuffer, 0);

		clear();
		// The five element names are looked up under GOSTKeyValue, and their positions fix the
		// indices used below: 0=P, 1=Q, 2=A, 3=Y, 4=X.
		String [] Names = new String[5];
		system.fpc_initialize_array_unicodestring(Names, 0);
		Names[0] = "P";
		Names[1] = "Q";
		Names[2] = "A";
		Names[3] = "Y";
		Names[4] = "X";
		byte [][] Results =
		  SBPublicKeyCrypto.parseXmlString(Str, 
			"GOSTKeyValue", Names);
		// A null result and a result of any length other than five are both rejected.
		if ((Results != null ? Results.length : 0) != 5)
		  throw new EElPublicKeyCryptoError("Invalid XML string");
		int PLen = Results[0] != null ? Results[0].length : 0;
		int QLen = Results[1] != null ? Results[1].length : 0;
		int ALen = Results[2] != null ? Results[2].length : 0;
		int YLen = Results[3] != null ? Results[3].length : 0;
		int XLen = Results[4] != null ? Results[4].length : 0;
		// P, Q, A and Y must all be non-empty, while X may be missing or empty.
		if ((PLen == 0) || (QLen == 0) ||
		  (ALen == 0) || (YLen == 0))
		  throw new EElPublicKeyCryptoError("Invalid XML string");
		// X decides the kind of key loaded. If all five elements carry data, XLen > 0 and
		// loadSecret stores X. If X is missing or empty, XLen is 0 and loadPublic stores X as an
		// empty array.
		if (XLen > 0)
		  loadSecret(Results[0], 0, PLen, Results[1], 0, QLen, 
			Results[2], 0, ALen, Results[3], 0, YLen, Results[4], 0, XLen);
		else
		  loadPublic(Results[0], 0, PLen, Results[1], 0, QLen, 
			Results[2], 0, ALen, Results[3], 0, YLen);
	  }
	  
	/**
	 * Returns an empty string when the key has neither secret nor public data.
	 */
	public String saveToXML(boolean IncludePrivateKey)
	  throws EElPublicKeyCryptoError
      {
		String Result;

		  Result = "";
		  // The private form needs both the flag and a secret key. If IncludePrivateKey is true
		  // but getSecretKey() is false, control falls through to the public form. Each value is
		  // Base64-encoded into the same element layout that loadFromXML reads.
		  if (IncludePrivateKey && getSecretKey())
			Result = SBStrUtils.format(
			  "<GOSTKeyValue><P>%s</P><Q>%s</Q><A>%s</A><Y>%s</Y><X>%s</X></GOSTKeyValue>",
			  new Object[]{SBPublicKeyCrypto.convertToBase64String(getP()),
			  SBPublicKeyCrypto.convertToBase64String(getQ()),
			  SBPublicKeyCrypto.convertToBase64String(getA()),
			  SBPublicKeyCrypto.convertToBase64String(getY()),
			  SBPublicKeyCrypto.convertToBase64String(getX())});
		  else
			if (getPublicKey())
			  Result = SBStrUtils.format(
				"<GOSTKeyValue><P>%s</P><Q>%s</Q><A>%s</A><Y>%s</Y></GOSTKeyValue>",
				new Object[]{SBPublicKeyCrypto.convertToBase64String(getP()),
				SBPublicKeyCrypto.convertToBase64String(getQ()),
				SBPublicKeyCrypto.convertToBase64String(getA()),
				SBPublicKeyCrypto.convertToBase64String(getY())});
		return Result;
      }

	public boolean equals(TElKeyMaterial Source, boolean PublicOnly)
	  throws EElCryptoProviderError
	  {
		boolean Result;
		
		// The comparison is done by FKey against Source's key, and PublicOnly is passed through
		// unchanged.
		Result = FKey.equals(Source.getKey(), PublicOnly, null);
		return Result;
	  }

	public void clearSecret()
	  {
		FKey.clearSecret();
	  }

	public void clearPublic()
	  throws EElCryptoKeyError
	  {
		FKey.clearPublic();
	  }

	/**
	 * Accepts two identifier types. A GOST 34.11-with-34.10 identifier returns at once and changes
	 * nothing. A GOST 34.10 identifier has its three parameter sets copied into the key. Any other
	 * type throws.
	 */
	public void loadParameters(TElAlgorithmIdentifier AlgorithmIdentifier)
	  throws EElPublicKeyCryptoError
	  {

		  if (AlgorithmIdentifier instanceof TElGOST3411WithGOST3410AlgorithmIdentifier)
			return;
		  if (!(AlgorithmIdentifier instanceof TElGOST3410AlgorithmIdentifier))
			throw new EElPublicKeyCryptoError("Invalid key parameters");
		  setParamSet(((TElGOST3410AlgorithmIdentifier)AlgorithmIdentifier).getPublicKeyParamSet());
		  setDigestParamSet(((TElGOST3410AlgorithmIdentifier)AlgorithmIdentifier).getDigestParamSet());
		  setEncryptionParamSet( 
			((TElGOST3410AlgorithmIdentifier)AlgorithmIdentifier).getEncryptionParamSet());
	  }

	/**
	 * Writes the three parameter sets into the identifier, and only a GOST 34.10 identifier is
	 * accepted. A key whose properties were never set can pass back whatever getKeyProp returns
	 * for absent properties.
	 */
	public void saveParameters(TElAlgorithmIdentifier AlgorithmIdentifier)
	  throws EElPublicKeyCryptoError
	  {
		  if (!(AlgorithmIdentifier instanceof TElGOST3410AlgorithmIdentifier))
			throw new EElPublicKeyCryptoError("Invalid key parameters");
		  ((TElGOST3410AlgorithmIdentifier)AlgorithmIdentifier).setPublicKeyParamSet(
			getParamSet());
		  ((TElGOST3410AlgorithmIdentifier)AlgorithmIdentifier).setDigestParamSet(
			getDigestParamSet());
		  ((TElGOST3410AlgorithmIdentifier)AlgorithmIdentifier).setEncryptionParamSet(
			getEncryptionParamSet());
	  }
	  
	/**
	 * Builds a callable bound to cls's create__fpcvirtualclassmethod__ with the given argument
	 * types and copies it into proc. The instance returned is whatever that method builds.
	 */
	public static TElGOST94KeyMaterial create(Class<?> cls)
	  {
		  CreateDefaultProc proc = new CreateDefaultProc();
		  ((CreateDefaultProc)(new CreateDefaultProc(cls,
		      "create__fpcvirtualclassmethod__", new Class [] { Class.class }))).fpcDeepCopy(proc);
		  return proc.invoke();
	  }
	  
	/**
	 * Same lookup as the no-argument create, but the target method also takes a provider, which is
	 * passed on by invoke.
	 */
	public static TElGOST94KeyMaterial create(Class<?> cls, TElCustomCryptoProvider Prov)
	  {
		  CreateWithProviderProc proc = new CreateWithProviderProc();
		  ((CreateWithProviderProc)(new CreateWithProviderProc((Object)cls,
		      "create__fpcvirtualclassmethod__", 
			  new Class[]{Class.class, TElCustomCryptoProvider.class})
			 )).fpcDeepCopy(proc);
		  return proc.invoke(Prov);
	  }
	  
	/**
	 * Same lookup as the other create overloads, passing the manager and then the provider, in
	 * that order.
	 */
	public static TElGOST94KeyMaterial create(Class<?> cls,
      TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Prov)
	  {
		  CreateWithManagerProc proc = new CreateWithManagerProc();
		  ((CreateWithManagerProc)(new CreateWithManagerProc(cls, 
		      "create__fpcvirtualclassmethod__",
			  new Class[] {Class.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}))).fpcDeepCopy(proc);
		  return proc.invoke(Manager, Prov);
	  }
	  
	  /**
	   * Target of the reflective lookup in create(Class); self is unused and a default-provider
	   * instance is returned.
	   */
	  public static TElGOST94KeyMaterial create__fpcvirtualclassmethod__(final Class<?> self)
	  {
		  TElGOST94KeyMaterial result = new TElGOST94KeyMaterial();
		  return result;
	  }
	  
	  public static TElGOST94KeyMaterial create__fpcvirtualclassmethod__(final Class<?> self, 
	      TElCustomCryptoProvider Prov)
	  {
		  TElGOST94KeyMaterial result = new TElGOST94KeyMaterial(Prov);
		  return result;
	  }
	  
	  public static TElGOST94KeyMaterial create__fpcvirtualclassmethod__(final Class<?> self, 
	      TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Prov)
	  {
		  TElGOST94KeyMaterial result = new TElGOST94KeyMaterial(Manager, Prov);
		  return result;
	  }
	  
	  /**
	   * Gives typed access to the looked-up method: invoke passes no arguments and casts the
	   * result to this class.
	   */
	  private final static class CreateDefaultProc extends FpcBaseProcVarType
	  {
		  public CreateDefaultProc()
		  {
			  super();
		  }
		  
		  public CreateDefaultProc(Object inst, String methodName, Class [] argTypes)
		  {
			  super(inst, methodName, argTypes);
		  }
		  
		  public TElGOST94KeyMaterial invoke()
		  {
			  TElGOST94KeyMaterial result = (TElGOST94KeyMaterial)invokeObjectFunc(new Object [0]);
			  return result;
		  }
		  
	  }
	  
	  /**
	   * invoke wraps the provider as the single argument and casts the result.
	   */
	  private final static class CreateWithProviderProc extends FpcBaseProcVarType
	  {
		  public CreateWithProviderProc()
		  {
			  super();
		  }
		  
		  public CreateWithProviderProc(Object inst, String methodName, Class [] argTypes)
		  {
			  super(inst, methodName, argTypes);
		  }
		  
		  public TElGOST94KeyMaterial invoke(TElCustomCryptoProvider Prov)
		  {
			  TElGOST94KeyMaterial result = (TElGOST94KeyMaterial)invokeObjectFunc(new Object [] { Prov });
			  return result;
		  }
		  
	  }
	  
	  /**
	   * invoke passes the manager and then the provider, matching the argument types registered by
	   * the three-argument create.
	   */
	  private final static class CreateWithManagerProc extends FpcBaseProcVarType
	  {
		  public CreateWithManagerProc()
		  {
			  super();
		  }
		  
		  public CreateWithManagerProc(Object inst, String methodName, Class [] argTypes)
		  {
			  super(inst, methodName, argTypes);
		  }
		  
		  public TElGOST94KeyMaterial invoke(TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Prov)
		  {
			  TElGOST94KeyMaterial result = 
					  (TElGOST94KeyMaterial)invokeObjectFunc(new Object [] { Manager, Prov });
			  return result;
		  }
	  }
	  
	  public static void fpc_init_typed_consts_helper()
	  {
		  
	  }

	  // rethrows any throwable without declaring it as a checked exception
	  @SuppressWarnings("unchecked")
	  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	  {
		  // T is inferred as an unchecked type at the call site and the cast is erased, so the
		  // original throwable is rethrown unchanged. The RuntimeException return type lets
		  // callers write throw rethrow(e).
		  throw (T) thrown;
	  }
}
