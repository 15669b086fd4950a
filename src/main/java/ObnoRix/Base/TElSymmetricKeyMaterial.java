/*
 * Holds a symmetric key together with its crypto provider, and optionally a provider manager, and
 * passes key, IV and algorithm access through to that key object. A key comes from one of four
 * sources: a provider found through the default manager when none is given, password derivation
 * through a PKCS#5 PBE object, random generation, or a length-prefixed record read from a stream.
 * Saving runs the key's export routine twice: the first call gets the size and the second fills
 * the buffer. Destroy must run last, because it releases the key through the key's own provider
 * and clears both references. The static create overloads reach the matching constructors through
 * reflective method wrappers.
 */
package ObnoRix.Base;

import ObnoRix.PKI.EElPKCS11CryptoProviderError;
import ObnoRix.PKI.EElPKCS11Error;
import ObnoRix.PKI.EElPKCS11ModuleError;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TElSymmetricKeyMaterial extends TElKeyMaterial
{
  /**
   * The provider named at construction, or the key's own provider when none was given; Destroy
   * clears it but releases the key through the key's provider, not this one.
   */
  TElCustomCryptoProvider FProvider;
  /**
   * Set only by the two constructors that take a manager; in every other case it stays null.
   */
  TElCustomCryptoProviderManager FProviderManager;

  static
  {
    fpc_init_typed_consts_helper();
  }

  /**
   * With a null provider, the default manager picks one that suits the fixed algorithm constant;
   * that provider then creates a key of that algorithm, which setKey, generate or deriveKey later
   * fill.
   */
  public TElSymmetricKeyMaterial(TElCustomCryptoProvider Prov)
  {
      if (Prov == null)
          Prov = SBCryptoProvManager.defaultCryptoProviderManager().getSuitableProvider(28706, 0);

      FKey = Prov.createKey(28706, 0, null);
      FProvider = Prov;
    }
    
  /**
   * Wraps an existing key without creating one; a null provider falls back to the key's own
   * provider, so Key must be non-null in that case.
   */
  public TElSymmetricKeyMaterial(TElCustomCryptoKey Key, TElCustomCryptoProvider Prov)
  {
    TElCustomCryptoProvider localProv = Prov;

    if (localProv == null)
      localProv = Key.getCryptoProvider();

    FKey = Key;
    FProvider = localProv;
  }
  
  /**
   * Lookup order: an explicit provider wins; otherwise the given manager, or the default manager
   * if that is also null, picks a provider for the same algorithm constant as the provider-only
   * constructor. The resolved manager is stored, so after a call with both null, FProviderManager
   * holds the default manager.
   */
  public TElSymmetricKeyMaterial(TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Prov)
  {
    if (Prov == null)
    {
      if (Manager == null)
        Manager = SBCryptoProvManager.defaultCryptoProviderManager();
            
      Prov = Manager.getSuitableProvider(28706, 0);
    }

        
    FKey = Prov.createKey(28706, 0, null);
    FProvider = Prov;
    FProviderManager = Manager;
  }
    

  /**
   * Uses the same provider fallback as the key-and-provider constructor; the manager is stored
   * exactly as passed and is not used to find a provider.
   */
  public TElSymmetricKeyMaterial(TElCustomCryptoKey Key, TElCustomCryptoProviderManager Manager, 
    TElCustomCryptoProvider Prov)
  {
    TElCustomCryptoProvider localProv = Prov;

    if (localProv == null)
      localProv = Key.getCryptoProvider();

    FKey = Key;
    FProvider = localProv;
    FProviderManager = Manager;
  }
    
  /**
   * Runs reset first, then hands the key back to the provider that owns it; releaseKey takes a
   * one-element array so it can replace the reference, and its result is written back into FKey.
   */
  public void Destroy()
  {
    reset();
        
    if (FKey != null)
    {
      TElCustomCryptoProvider prov = FKey.getCryptoProvider();
      TElCustomCryptoKey[] tmpKey = new TElCustomCryptoKey[]{FKey};
      prov.releaseKey(tmpKey);
      FKey = tmpKey[0];
    }
    
    FProvider = null;
    FProviderManager = null;
    super.Destroy();
  }   
    
  public final void setKey(byte[] Value)
  {
    // The value is cloned before it is stored, so later changes to the caller's array do not alter
    // the key.
    FKey.setValue(SBUtils.cloneArray(Value));
  }
  
  public final void setIV(byte[] Value)
  {
    // Follows the same copy-on-set rule as setKey.
    byte[] tmp = SBUtils.cloneArray(Value);
    FKey.setIV(tmp);
  }
   
  /**
   * Returns whatever the key object returns; this method does not clone it the way the setters do.
   */
  public final byte[] getKey_2()
  {
    return FKey.getValue();
  }

  public final byte[] getIV()
  {
    return FKey.getIV();
  }
  
  public int getAlgorithm()
  {
    return FKey.getAlgorithm();
  }

    
  /**
   * Changes the algorithm of the existing key object in place instead of creating a new key.
   */
  public final void setAlgorithm(int Value) throws EElCryptoProviderError
  {
    FKey.changeAlgorithm(Value);
  }
  
  public void generate(int Bits) throws EElCryptoProviderError, EElECError, EElSymmetricCryptoError, EElUnicodeError, NoSuchFieldException
  {
    // Hands generation entirely to the key, passing a fresh progress callback object and null for
    // the other arguments.
    FKey.generate(Bits, null, new TSBProgressFunc(), null);
  }
   
    
  /**
   * The IV length is given in bits and must be whole bytes: 128 bits gives Bits >>> 3 = 16 random
   * bytes, while 100 bits throws before anything is generated. The bytes then go through setIV,
   * which stores a copy.
   */
  public void generateIV(int Bits) throws EElSymmetricCryptoError
  {
    byte[] Tmp = new byte[0];
        
    if(Bits % 8 != 0)
      throw new EElSymmetricCryptoError("Invalid input block size");

    byte[][] tmpArr = new byte[][]{Tmp};
    SBUtils.setLength(tmpArr, Bits >>> 3);
    Tmp = tmpArr[0];
    SBRandom.sbRndGenerate(Tmp, 0, (Bits >>> 3));
    setIV(Tmp);
  }

  public final void deriveKey(int Bits, String Password) throws EElPKCS5InternalError, EElPKCS5InvalidParameterError, 
  EElPKCS5UnsupportedError
  {
    // Delegates to the string-salt overload, passing an empty string as the salt.
    deriveKey(Bits, Password, "");
  }
  

  public final void deriveKey(int Bits, String Password, String Salt) throws EElPKCS5InternalError, 
  EElPKCS5InvalidParameterError, EElPKCS5UnsupportedError
  {
    // All three derivation overloads build the PBE object with the same fixed constants; this
    // overload first encodes the string salt as UTF-8 bytes.
    TElPKCS5PBE PBE = new TElPKCS5PBE(28677, 28932, true);
    try
    {
      PBE.setSalt(SBStrUtils.strToUTF8(Salt));
      // Bits is passed as the length of the derived key; the key is replaced only once derivation
      // returns without throwing.
      byte[] Key = PBE.deriveKey(Password, Bits);
            
      setKey(Key);
          
    }
    finally
    {
      // The finally block frees the PBE object even when setting the salt or deriving throws;
      // freeAndNil works on a one-element array so that it can clear the reference.
      Object[] tmpPBE = new Object[]{PBE};
      SBUtils.freeAndNil(tmpPBE);
      PBE = (TElPKCS5PBE) tmpPBE[0];
    }        
  }
    
    
  public final void deriveKey(int Bits, String Password, byte[] Salt) throws EElPKCS5InternalError, EElPKCS5InvalidParameterError, 
  EElPKCS5UnsupportedError
  {
    TElPKCS5PBE PBE = new TElPKCS5PBE(28677, 28932, true);
    try
    {
      // The byte salt goes to the PBE object unchanged, and the iteration count stays at the PBE
      // object's own setting.
      PBE.setSalt(Salt);
      byte[] Key = PBE.deriveKey(Password, Bits);
            
      setKey(Key);
    }
    finally
    {
      Object[] tmpPBE = new Object[]{PBE};
      SBUtils.freeAndNil(tmpPBE);
      PBE = (TElPKCS5PBE) tmpPBE[0];
    }        
  }
    

  public final void deriveKey(int Bits, String Password, byte[] Salt, int Iterations) throws EElPKCS5InternalError, EElPKCS5InvalidParameterError, 
  EElPKCS5UnsupportedError
  {
    TElPKCS5PBE PBE = new TElPKCS5PBE(28677, 28932, true);
    try
    {
      PBE.setSalt(Salt);
      // Only this overload sets the iteration count, and it has to be set before deriveKey runs to
      // affect the result.
      PBE.setIterationCount(Iterations);
            
      byte[] Key = PBE.deriveKey(Password, Bits);
            
      setKey(Key);
          
    }
    finally
    {
      Object[] tmpPBE = new Object[]{PBE};
      SBUtils.freeAndNil(tmpPBE);
      PBE = (TElPKCS5PBE) tmpPBE[0];
    }        
  }
    
    
  /**
   * Passes all Size bytes starting at Index to the key's import routine and reports Size as
   * consumed, whatever the import does with them.
   */
  public int load(byte[] Buffer, int Index, int Size)
  {
    int result = 0;
        
    result = Size;
    FKey.importSecret(Buffer, Index, result, null);
        
    return result;
  }
    
    
  /**
   * exportSecret takes its buffer and size by reference through one-element arrays; the returned
   * count is the size it wrote back, which save(OutputStream) uses to size its buffer.
   */
  public int save(byte[] Buffer, int Index, int Size) throws EElBuiltInCryptoProviderError, EElCryptoKeyError, 
  EElJCECryptoProviderError, EElOIDError, EElSymmetricCryptoError, EElPKCS11CryptoProviderError
  {
    int result = 0;

    result = Size;
    byte[] tmpBuffer = Buffer;
    TElCustomCryptoKey tmpKey = FKey;
    int[] tmpSize = new int[]{result};
    tmpKey.exportSecret(new byte[][]{tmpBuffer}, Index, tmpSize, null);

    return tmpSize[0];
  }
   
  /**
   * Reads a record made of 4 header bytes (bytes 2 and 3 give the big-endian key length), the key
   * bytes, 2 bytes of big-endian IV length, the IV bytes and 32 trailing bytes, for a total of
   * KeySize + IVSize + 38. A 16-byte key with a 16-byte IV gives 70 bytes. The whole record,
   * header included, goes to the byte-array load. A Count of zero means no length limit.
   */
  public void load(InputStream Stream, int Count) throws EElSymmetricCryptoError, IOException
  {
    byte[] Buf = new byte[0];
    int KeySize = 0, IVSize = 0, Size = 0;
    long InSize = 0;

    if (Count != 0)
      InSize = Count;
    else
      InSize = Long.MAX_VALUE;

    // 38 is the size of a record with an empty key and an empty IV, so a smaller limit can never
    // hold one.
    if (InSize < 38)
      throw new EElSymmetricCryptoError("Invalid key format");

    byte[][] tmpBuf = new byte[][]{Buf};
    SBUtils.setLength(tmpBuf, 4, false);
    Buf = tmpBuf[0];

    boolean breakIt = false;
    try
    {
      // If the stream ends early at any stage, breakIt skips the remaining steps and the method
      // returns without loading anything and without an error.
      if (!readFull(Stream, Buf, 0, 4))
        breakIt = true;

      if (!breakIt)
      {
        KeySize = ((Buf[2] & 0xFF) << 8) + (Buf[3] & 0xFF);

        // Each size check runs before the buffer grows, so a declared length beyond the Count
        // limit throws before any more is read.
        if (KeySize + 38 > InSize)
          throw new EElSymmetricCryptoError("Invalid key format");

        tmpBuf = new byte[][]{Buf};
        SBUtils.setLength(tmpBuf, KeySize + 6, false);
        Buf = tmpBuf[0];

        if (!readFull(Stream, Buf, 4, KeySize + 2))
          breakIt = true;

        if (!breakIt)
        {
          IVSize = ((Buf[KeySize + 4] & 0xFF) << 8) + (Buf[KeySize + 5] & 0xFF);

          if (KeySize + 38 + IVSize > InSize)
            throw new EElSymmetricCryptoError("Invalid key format");

          tmpBuf = new byte[][]{Buf};
          SBUtils.setLength(tmpBuf, KeySize + 38 + IVSize, false);
          Buf = tmpBuf[0];

          if (!readFull(Stream, Buf, KeySize + 6, IVSize + 32))
            breakIt = true;

          if (!breakIt)
          {
            Size = IVSize + (KeySize + 38);
            load(SBUtils.jByteArrayToByteArray(Buf), 0, Size);
          }             
        }          
      }
    }
    finally
    {
      // The buffer is released in finally, so this also runs when a size check throws or a read
      // fails.
      SBUtils.releaseArray(new byte[][]{Buf}, 0);
    }
  }

  /**
   * Loops because InputStream.read may return fewer bytes than asked for; it returns false only
   * when the stream ends before Len bytes arrive.
   */
  private static boolean readFull(InputStream Stream, byte[] Buf, int Off, int Len) throws IOException
  {
    while (Len > 0)
    {
      int n = Stream.read(Buf, Off, Len);
      if (n == -1)
        return false;
      Off += n;
      Len -= n;
    }
    return true;
  }

  /**
   * Two-pass export: the first save call, with an empty buffer and zero size, yields the size
   * needed; the buffer is grown to that size, and the second call fills it before exactly Size
   * bytes are written.
   */
  public void save(OutputStream Stream) throws EElBuiltInCryptoProviderError, EElCryptoKeyError, 
  EElJCECryptoProviderError, EElOIDError, EElSymmetricCryptoError, EElPKCS11CryptoProviderError, IOException
  {
    byte[] Buf = new byte[0];
    int Size = 0;

    Size = 0;
    Size = save(Buf, 0, Size);
    byte[][] tmpBuf = new byte[][]{Buf};
    SBUtils.setLength(tmpBuf, Size);
    Buf = tmpBuf[0];
    Size = save(Buf, 0, Size);

    Stream.write(SBUtils.byteArrayToJByteArray(Buf), 0, Size);
    SBUtils.releaseArray(new byte[][]{Buf});
  }
    
    
  public int getBits()
  {
    return FKey.getBits();
  }

  public boolean getValid()
  {
    boolean result = false;
        
    result = true;
        
    return result;
  }
    
  protected final void reset()
  { 
  }

  public void persistentiate() throws EElCertStorageError, EElCertificateError, EElCryptoProviderError, EElECError, 
  EElHashFunctionError, EElLicenseError, EElOIDError, EElPublicKeyAsyncCalculatorError, 
  EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElX509Error, 
  EElPKCS11Error, EElPKCS11ModuleError, IOException, NoSuchFieldException, 
  KeyStoreException, NoSuchAlgorithmException, CertificateException
  {
    // Persistence is left entirely to the key object.
    FKey.persistentiate();
  }



    /**
     * Wraps a reflectively bound method that takes a provider, so create can call it and cast the
     * result to this class; the three wrappers below differ only in their parameter lists.
     */
    private static final class ProcVarCreateProvider extends FpcBaseProcVarType
    {
        public ProcVarCreateProvider()
        {
        }

        public ProcVarCreateProvider(Object inst, String methodName, Class[] argTypes)
        {
          super(inst, methodName, argTypes);
        }
        
        public ProcVarCreateProvider(TMethod meth)
        {
            super(meth);
        }

        public final TElSymmetricKeyMaterial invoke(TElCustomCryptoProvider Prov)
        {
            TElSymmetricKeyMaterial result;
            result = (TElSymmetricKeyMaterial) invokeObjectFunc(new Object[] {Prov});
            return result;
        }
    }

    private static final class ProcVarCreateKeyProvider extends FpcBaseProcVarType
    {
        public ProcVarCreateKeyProvider()
        {
        }

        public ProcVarCreateKeyProvider(Object inst, String methodName, Class[] argTypes)
        {
          super(inst, methodName, argTypes);
        }
        
        public ProcVarCreateKeyProvider(TMethod meth)
        {
            super(meth);
        }

        public final TElSymmetricKeyMaterial invoke(TElCustomCryptoKey Key, TElCustomCryptoProvider Prov)
        {
            TElSymmetricKeyMaterial result;
            result = (TElSymmetricKeyMaterial) invokeObjectFunc(new Object[] {Key, Prov});
            return result;
        }
    }

    private static final class ProcVarCreateManagerProvider extends FpcBaseProcVarType
    {
        public ProcVarCreateManagerProvider()
        {
        }

        public ProcVarCreateManagerProvider(Object inst, String methodName, Class[] argTypes)
        {
          super(inst, methodName, argTypes);
        }
        
        public ProcVarCreateManagerProvider(TMethod meth)
        {
            super(meth);
        }

        public final TElSymmetricKeyMaterial invoke(TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Prov)
        {
            TElSymmetricKeyMaterial result;
            result = (TElSymmetricKeyMaterial) invokeObjectFunc(new Object[] {Manager, Prov});
            return result;
        }
    }

    private static final class ProcVarCreateKeyManagerProvider extends FpcBaseProcVarType
    {
        public ProcVarCreateKeyManagerProvider()
        {
        }

        public ProcVarCreateKeyManagerProvider(Object inst, String methodName, Class[] argTypes)
        {
          super(inst, methodName, argTypes);
        }
        
        public ProcVarCreateKeyManagerProvider(TMethod meth)
        {
            super(meth);
        }

        public final TElSymmetricKeyMaterial invoke(TElCustomCryptoKey Key, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Prov)
        {
            TElSymmetricKeyMaterial result;
            result = (TElSymmetricKeyMaterial) invokeObjectFunc(new Object[] {Key, Manager, Prov});
            return result;
        }
    }

    /**
     * Unlike the other constructors, this one creates or assigns no key and leaves FProvider and
     * FProviderManager null.
     */
    public TElSymmetricKeyMaterial()
    {
    }
    
    /**
     * Looks up create__fpcvirtualclassmethod__ on class c by name and the listed parameter types,
     * copies that binding into pv, and invokes it with the given arguments. The other three create
     * overloads follow the same pattern for their own constructor.
     */
    public static TElSymmetricKeyMaterial create(Class<? extends TElSymmetricKeyMaterial> c, TElCustomCryptoKey Key, 
      TElCustomCryptoProvider Prov)
    {
        ProcVarCreateKeyProvider pv = new ProcVarCreateKeyProvider();
        
        ((ProcVarCreateKeyProvider) new ProcVarCreateKeyProvider(c, "create__fpcvirtualclassmethod__", 
          new Class[] {Class.class, TElCustomCryptoKey.class, TElCustomCryptoProvider.class})).fpcDeepCopy(pv);

        return ((ProcVarCreateKeyProvider) pv).invoke(Key, Prov);    
    }

    public static TElSymmetricKeyMaterial create(Class<? extends TElSymmetricKeyMaterial> c, TElCustomCryptoKey Key, TElCustomCryptoProviderManager Manager, 
      TElCustomCryptoProvider Prov)
    {
        ProcVarCreateKeyManagerProvider pv = new ProcVarCreateKeyManagerProvider();
        
        ((ProcVarCreateKeyManagerProvider) new ProcVarCreateKeyManagerProvider(c, "create__fpcvirtualclassmethod__", 
          new Class[] {Class.class, TElCustomCryptoKey.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class})).fpcDeepCopy(pv);

        return ((ProcVarCreateKeyManagerProvider) pv).invoke(Key, Manager, Prov);    
    }

    public static TElSymmetricKeyMaterial create(Class<? extends TElSymmetricKeyMaterial> c, TElCustomCryptoProvider Prov)
    {
        ProcVarCreateProvider pv = new ProcVarCreateProvider();
        
        ((ProcVarCreateProvider) new ProcVarCreateProvider(c, "create__fpcvirtualclassmethod__", 
          new Class[] {Class.class, TElCustomCryptoProvider.class})).fpcDeepCopy(pv);

        return ((ProcVarCreateProvider) pv).invoke(Prov);    
    }

    public static TElSymmetricKeyMaterial create(Class<? extends TElSymmetricKeyMaterial> c, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Prov)
    {
        ProcVarCreateManagerProvider pv = new ProcVarCreateManagerProvider();
        
        ((ProcVarCreateManagerProvider) new ProcVarCreateManagerProvider(c, "create__fpcvirtualclassmethod__", 
          new Class[] {Class.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class})).fpcDeepCopy(pv);

        return ((ProcVarCreateManagerProvider) pv).invoke(Manager, Prov);    
    }

    /**
     * Ignores c and always builds this class through the matching constructor; the four methods of
     * this name map one to one onto the four constructors that take arguments.
     */
    public static TElSymmetricKeyMaterial create__fpcvirtualclassmethod__(Class<? extends TElSymmetricKeyMaterial> c, TElCustomCryptoKey Key, 
      TElCustomCryptoProvider Prov)
    {
        TElSymmetricKeyMaterial result = null;
        
        result = new TElSymmetricKeyMaterial(Key, Prov);
        return result;
    }

    public static TElSymmetricKeyMaterial create__fpcvirtualclassmethod__(Class<? extends TElSymmetricKeyMaterial> c, TElCustomCryptoKey Key, 
      TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Prov)
    {
        TElSymmetricKeyMaterial result = null;
        
        result = new TElSymmetricKeyMaterial(Key, Manager, Prov);
        return result;
    }

    public static TElSymmetricKeyMaterial create__fpcvirtualclassmethod__(Class<? extends TElSymmetricKeyMaterial> c, TElCustomCryptoProvider Prov)
    {
        TElSymmetricKeyMaterial result = null;
        
        result = new TElSymmetricKeyMaterial(Prov);
        return result;
    }

    public static TElSymmetricKeyMaterial create__fpcvirtualclassmethod__(Class<? extends TElSymmetricKeyMaterial> c, TElCustomCryptoProviderManager Manager, 
      TElCustomCryptoProvider Prov)
    {
        TElSymmetricKeyMaterial result = null;
        
        result = new TElSymmetricKeyMaterial(Manager, Prov);
        return result;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

}
