/*
 * Wraps an ElGamal key held by a crypto provider: every parameter (P, G, Y and the secret X) is
 * stored in and read from the provider key object FKey as a key property. Data enters through
 * generation, loadFromXML, or the loadPublic/loadSecret byte slices. It leaves through the
 * getters, saveToXML, or savePublic/saveSecret, which use a size-query-then-copy buffer protocol.
 * assign and clone duplicate the key through the source key's provider. The static create
 * overloads reach the matching constructor through small callable wrapper classes bound to a class
 * and a method name.
 */
package ObnoRix.Base;

import ObnoRix.PKI.EElPKCS11CryptoProviderError;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * Declares no fields of its own; FKey, FProvider, FProviderManager, FWorkingThread and
 * FStoreFormat all come from the superclass.
 */
public class TElElGamalKeyMaterial extends TElPublicKeyMaterial
{
  /**
   * Every constructor calls this before creating FKey, so each new object starts with the raw
   * store format.
   */
  protected final void  reset()
  {
    FStoreFormat = TSBKeyStoreFormat.ksfRaw;
  }
  
  /**
   * Validity and bit size both come straight from FKey, so they reflect whatever was last loaded,
   * generated or assigned.
   */
  @Override
  public boolean  getValid() 
  {
      boolean result = false;
      result = FKey.getIsValid();
      return result;
  }
  
  @Override
  public int  getBits()
  {
      int result = 0;
      result = FKey.getBits();
      return result;
  }
  
  /**
   * The four getters read their parameter from FKey by its SB_KEYPROP_ELGAMAL property name; after
   * loadPublic, X was stored as an empty array.
   */
  public final byte[]  getP()
  {
      byte[] result = null;
      result = FKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ELGAMAL_P), null);
      return result;
  }
  
  public final byte[]  getG()
  {
      byte[] result = null;
      result = FKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ELGAMAL_G), null);
      return result;
  }
  
  public final byte[]  getY()
  {
      byte[] result = null;
      result = FKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ELGAMAL_Y), null);
      return result;
  }
  
  public final byte[]  getX()
  {
      byte[] result = null;
      result = FKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ELGAMAL_X), null);
      return result;
  }
  
  /**
   * reset runs first, then the key is created on the FProvider left by the superclass constructor;
   * all three constructors use the same algorithm code.
   */
  public TElElGamalKeyMaterial(TElCustomCryptoProvider Prov)
  {
    super(Prov);
    reset();
    // 29699: ElGamal public key algorithm
    FKey = FProvider.createKey(29699, 0,null);
  }
  
  public TElElGamalKeyMaterial(TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Prov)
  {
    super(Manager, Prov);
    reset();
    FKey = FProvider.createKey(29699, 0,null);
  }
  public TElElGamalKeyMaterial()
  {
    // Same setup as the provider constructor, with null passed up as the provider.
    super(null);
    reset();
    FKey = FProvider.createKey(29699, 0,null);
  }
  
  @Override
  public void  Destroy() 
  {
    super.Destroy();
  }
  
  /**
   * Only another ElGamal material is accepted; any other type raises EElPublicKeyCryptoError. The
   * current key is released through this object's provider before being replaced. The source's
   * provider and manager references are then copied too.
   */
  @Override
  public void  assign(TElKeyMaterial Source)
  {
    try
    {
      if (Source instanceof TElElGamalKeyMaterial)
      {
        TElCustomCryptoKey[] keys = new TElCustomCryptoKey[]{ FKey};
        FProvider.releaseKey(keys);
        FKey = keys[0];
        // The new key is a clone made by the source key's own provider, not the source's FKey
        // object itself.
        FKey = ((TElElGamalKeyMaterial)(Source)).FKey.getCryptoProvider().cloneKey(((TElElGamalKeyMaterial)(Source)).FKey);
        FProvider = ((TElElGamalKeyMaterial)(Source)).FProvider;
        FProviderManager = ((TElElGamalKeyMaterial)(Source)).FProviderManager;
      }
      else
        throw new EElPublicKeyCryptoError( "Invalid key material type");
    }
    catch (Throwable e)
    {
      // Every exception, checked or not, leaves unchanged through rethrow, although the method
      // declares none.
      throw rethrow(e);
    }
  }
  
  @Override
  public Object clone()
  {
    // The new instance creates its own key in the constructor; assign then releases that key and
    // replaces it with a clone of this one.
    TElKeyMaterial Res = new TElElGamalKeyMaterial(FProvider);
    Res.assign(this);

    return Res;
  }
  
  @Override
  protected void  internalGenerate(int Bits)  throws EElCryptoProviderError,EElECError,EElSymmetricCryptoError,EElUnicodeError,NoSuchFieldException
  {
    TSBProgressFunc ProgressFunc = null;
    // With no working thread, the progress function is left unbound. Otherwise it is bound to that
    // thread's progressHandler, taking (long, long, TObject), so generation reports progress to
    // the thread.
    if (FWorkingThread == null)
      ProgressFunc = new TSBProgressFunc();
    else
      ProgressFunc = new TSBProgressFunc((TElPublicKeyMaterialWorkingThread) FWorkingThread,"progressHandler", new Class[]{long.class,long.class,TObject.class});
    
    FKey.generate(Bits, null, ProgressFunc, null);
  }
  
  @Override
  public void  loadFromXML(String Str) throws EElCryptoKeyError, EElPublicKeyCryptoError
  {
    byte[][] v = new byte[0][];
    String[] s = new String[0];
    
    
    // clear() runs before parsing, so it takes effect even when the string is rejected below.
    clear();
    
    // The tags map to v[0] to v[5] in this order; Generator and Public are read as fallbacks for G
    // and Y.
    s = new String[]{"P","G","Y","X","Generator","Public"};
    
    v = SBPublicKeyCrypto.parseXmlString(Str, "ElGamalKeyValue", s);
    if ((v == null?0:v.length) != 6)
      throw new EElPublicKeyCryptoError( "Invalid XML string");
    
    // Example: a string with P, Generator and Public but no G or Y leaves v[1] and v[2] empty, so
    // they take v[4] and v[5] and loading continues.
    if ((v[1] == null?0:v[1].length) == 0)
      v[1] = v[4];
    if ((v[2] == null?0:v[2].length) == 0)
      v[2] = v[5];
    
    // P, G and Y are all required after the fallbacks; only X may be absent.
    if ((v[0] == null?0:v[0].length) == 0 || (v[1] == null?0:v[1].length) == 0 || (v[2] == null?0:v[2].length) == 0)
      throw new EElPublicKeyCryptoError( "Invalid XML string");
    
    // An empty X selects a public-only load; any X bytes make it a secret load.
    if ((v[3] == null?0:v[3].length) <= 0)
      loadPublic(v[0], 0, v[0] == null?0:v[0].length, v[1], 0, v[1] == null?0:v[1].length, v[2], 0, v[2] == null?0:v[2].length);
    else
      loadSecret(v[0], 0, v[0] == null?0:v[0].length, v[1], 0, v[1] == null?0:v[1].length, v[2], 0, v[2] == null?0:v[2].length, v[3], 0, v[3] == null?0:v[3].length);
  }
  /**
   * Each parameter is taken as the slice starting at its Index with its Size bytes. X is set to an
   * empty array, replacing any secret part from an earlier load.
   */
  public final void  loadPublic(byte[] P, int PIndex, int PSize, byte[] G, int GIndex, int GSize, byte[] Y, int YIndex, int YSize)
  {
    FKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ELGAMAL_P), SBUtils.cloneArray(P, PIndex, PSize));
    FKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ELGAMAL_G), SBUtils.cloneArray(G, GIndex, GSize));
    FKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ELGAMAL_Y), SBUtils.cloneArray(Y, YIndex, YSize));
    FKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ELGAMAL_X), SBUtils.emptyArray());
  }
  
  /**
   * Same as loadPublic, but also stores the X slice, so Y must be supplied along with X.
   */
  public final void  loadSecret(byte[] P, int PIndex, int PSize, byte[] G, int GIndex, int GSize, byte[] Y, int YIndex, int YSize, byte[] X, int XIndex, int XSize)
  {
    FKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ELGAMAL_P), SBUtils.cloneArray(P, PIndex, PSize));
    FKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ELGAMAL_G), SBUtils.cloneArray(G, GIndex, GSize));
    FKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ELGAMAL_Y), SBUtils.cloneArray(Y, YIndex, YSize));
    FKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ELGAMAL_X), SBUtils.cloneArray(X, XIndex, XSize));
  }
  
  /**
   * Values are Base64 text inside ElGamalKeyValue, using the short tags that loadFromXML reads
   * first. Asking for the private key when the key has no secret part falls back to the public
   * form. A key with neither part yields an empty string.
   */
  @Override
  public String  saveToXML(boolean IncludePrivateKey)  throws EElPublicKeyCryptoError
  {
    String result = "";
    String P = "";
    String G = "";
    String Y = "";
    String X = "";
    
    
    if  (IncludePrivateKey && getSecretKey())
    {
      P = SBPublicKeyCrypto.convertToBase64String(getP());
      G = SBPublicKeyCrypto.convertToBase64String(getG());
      Y = SBPublicKeyCrypto.convertToBase64String(getY());
      X = SBPublicKeyCrypto.convertToBase64String(getX());
      result = SBStrUtils.format( "<ElGamalKeyValue><P>%s</P><G>%s</G><Y>%s</Y><X>%s</X></ElGamalKeyValue>", new Object[]{P, G, Y, X});
    }
    else
      if  (getPublicKey())
      {
        P = SBPublicKeyCrypto.convertToBase64String(getP());
        G = SBPublicKeyCrypto.convertToBase64String(getG());
        Y = SBPublicKeyCrypto.convertToBase64String(getY());
        result = SBStrUtils.format( "<ElGamalKeyValue><P>%s</P><G>%s</G><Y>%s</Y></ElGamalKeyValue>", new Object[]{P, G, Y});
      }
    
    return result;
  }
  
  /**
   * Any non-ElGamal source, or a source whose public flag differs, gives false. When both keys are
   * secret and PublicOnly is false, the decision is left to the key's own equals. Otherwise G, P
   * and Y are compared byte by byte in that order.
   */
  @Override
  public boolean  equals( TElKeyMaterial  Source, boolean PublicOnly)  throws EElCryptoProviderError
  {
    boolean result = false;
    byte[] B1 = new byte[0];
    byte[] B2 = new byte[0];
    result = false;
    if (Source instanceof TElElGamalKeyMaterial)
    {
      if (Source.getKey().getIsPublic() != getKey().getIsPublic())
        return result;
    }
    else
      return result;
    
    if  (getKey().getIsSecret() && Source.getKey().getIsSecret() && !PublicOnly)
    {
      result = getKey().equals(Source.getKey(), false, null);
      return result;
    }
    
    result = true;
    B1 = ((TElElGamalKeyMaterial)(Source)).getG();
    B2 = getG();
    // compareMem runs only while result is still true and the lengths match, so it never reads
    // past either array, and one mismatch keeps result false for the later parameters.
    if (result)
      if ((B2 == null?0:B2.length) != (B1 == null?0:B1.length) || !SBUtils.compareMem(B2, 0, B1, 0, B2 == null?0:B2.length))
        result = false;
      else
        result = true;
    else
      result = false;
    B1 = ((TElElGamalKeyMaterial)(Source)).getP();
    B2 = getP();
    if (result)
      if ((B2 == null?0:B2.length) != (B1 == null?0:B1.length) || !SBUtils.compareMem(B2, 0, B1, 0, B2 == null?0:B2.length))
        result = false;
      else
        result = true;
    else
      result = false;
    B1 = ((TElElGamalKeyMaterial)(Source)).getY();
    B2 = getY();
    if (result)
      if ((B2 == null?0:B2.length) != (B1 == null?0:B1.length) || !SBUtils.compareMem(B2, 0, B1, 0, B2 == null?0:B2.length))
        result = false;
      else
        result = true;
    else
      result = false;
    
    return result;
  }
  
  /**
   * clearSecret and clearPublic act directly on FKey; this class keeps no copy of either part.
   */
  @Override
  public void  clearSecret() 
  {
    FKey.clearSecret();
  }
  
  @Override
  public void  clearPublic()  throws EElCryptoKeyError
  {
    FKey.clearPublic();
  }
  
  /**
   * Callers pass Size as zero to learn the blob length, then call again with a buffer at least
   * that large starting at Index.
   */
  @Override
  public void  savePublic(byte[] Buffer, int  Index, TSBInteger Size)  throws EElBuiltInCryptoProviderError,EElCryptoKeyError,EElJCECryptoProviderError,EElOIDError,EElPublicKeyCryptoError,EElSymmetricCryptoError,EElPKCS11CryptoProviderError
  {
    int OutSize = 0;
    byte[] TmpBuf = new byte[0];
    byte[] PublicKeyBlob = new byte[0];
    
    // the first export only queries the required size
    byte[][] TmpBufRef = new byte[][]{TmpBuf};
    int[] OutSizeRef = new int[]{OutSize};
    FKey.exportPublic(TmpBufRef, 0, OutSizeRef, null);
    OutSize = OutSizeRef[0];
    byte[][] BlobRef = new byte[][]{PublicKeyBlob};
    // The buffer is given the reported size for the real export. That export may report a smaller
    // actual size, so the blob is set to that length afterwards.
    SBUtils.setLength(BlobRef, OutSize);
    PublicKeyBlob = BlobRef[0];
    
    BlobRef = new byte[][]{PublicKeyBlob};
    OutSizeRef = new int[]{OutSize};
    FKey.exportPublic(BlobRef, 0, OutSizeRef, null);
    PublicKeyBlob = BlobRef[0];
    OutSize = OutSizeRef[0];
    BlobRef = new byte[][]{PublicKeyBlob};
    SBUtils.setLength(BlobRef, OutSize);
    PublicKeyBlob = BlobRef[0];
    
    // Example: a 300-byte blob with Size 0 just sets Size to 300. Size 200 throws. Size 512 sets
    // Size to 300 and copies 300 bytes into Buffer at Index.
    if (!TSBInteger.equal(Size, 0))
    {
      if (TSBInteger.lower(Size, PublicKeyBlob == null?0:PublicKeyBlob.length))
        throw new EElPublicKeyCryptoError( "Output buffer is too small");
      else
      {
        // Size is overwritten with the blob length before the move, so the copy uses the blob's
        // length, not the caller's larger capacity.
        TSBInteger.assign(PublicKeyBlob == null?0:PublicKeyBlob.length).fpcDeepCopy(Size);
        SBUtils.sbMove(PublicKeyBlob, 0, Buffer, Index, TSBInteger.assign(Size));
      }
    }
    else
      TSBInteger.assign(PublicKeyBlob == null?0:PublicKeyBlob.length).fpcDeepCopy(Size);
  }
  
  /**
   * Same two-step export and Size rules as savePublic, applied to the secret blob from
   * exportSecret.
   */
  @Override
  public void  saveSecret(byte[] Buffer, int  Index, TSBInteger Size)  throws EElBuiltInCryptoProviderError,EElCryptoKeyError,EElJCECryptoProviderError,EElOIDError,EElPublicKeyCryptoError,EElSymmetricCryptoError,EElPKCS11CryptoProviderError
  {
    int OutSize = 0;
    byte[] TmpBuf = new byte[0];
    byte[] SecretKeyBlob = new byte[0];
    
    // the first export only queries the required size
    byte[][] TmpBufRef = new byte[][]{TmpBuf};
    int[] OutSizeRef = new int[]{OutSize};
    FKey.exportSecret(TmpBufRef, 0, OutSizeRef, null);
    OutSize = OutSizeRef[0];
    byte[][] BlobRef = new byte[][]{SecretKeyBlob};
    SBUtils.setLength(BlobRef, OutSize);
    SecretKeyBlob = BlobRef[0];
    
    BlobRef = new byte[][]{SecretKeyBlob};
    OutSizeRef = new int[]{OutSize};
    FKey.exportSecret(BlobRef, 0, OutSizeRef, null);
    SecretKeyBlob = BlobRef[0];
    OutSize = OutSizeRef[0];
    BlobRef = new byte[][]{SecretKeyBlob};
    SBUtils.setLength(BlobRef, OutSize);
    SecretKeyBlob = BlobRef[0];
    
    if (!TSBInteger.equal(Size, 0))
    {
      if (TSBInteger.lower(Size, SecretKeyBlob == null?0:SecretKeyBlob.length))
        throw new EElPublicKeyCryptoError( "Output buffer is too small");
      else
      {
        TSBInteger.assign(SecretKeyBlob == null?0:SecretKeyBlob.length).fpcDeepCopy(Size);
        SBUtils.sbMove(SecretKeyBlob, 0, Buffer, Index, TSBInteger.assign(Size));
      }
    }
    else
      TSBInteger.assign(SecretKeyBlob == null?0:SecretKeyBlob.length).fpcDeepCopy(Size);
  }

  // passes checked exceptions through without declaring them
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    // The cast to T is unchecked, so the original Throwable is thrown as is. The RuntimeException
    // return type lets callers write throw rethrow(e), which the compiler treats as ending the
    // branch.
    throw (T) thrown;
  }



    /**
     * Each wrapper binds to an object or class plus a method name and parameter types. invoke
     * passes its arguments as an Object array and casts the result to TElElGamalKeyMaterial.
     */
    static private final class ProcVarCreateWithProvider extends FpcBaseProcVarType
    {
      public final TElElGamalKeyMaterial invoke(TElCustomCryptoProvider Prov)  
      {
          TElElGamalKeyMaterial result = (TElElGamalKeyMaterial) invokeObjectFunc(new Object[]{Prov});
          return result;
      }

        public ProcVarCreateWithProvider() {
        }

        public ProcVarCreateWithProvider(Object inst, String methodName, Class[] argTypes) {
            super(inst, methodName, argTypes);
        }

        public ProcVarCreateWithProvider(TMethod meth) {
            super(meth);
        }
    }

    static private final class ProcVarCreateWithManager extends FpcBaseProcVarType
    {
      public final TElElGamalKeyMaterial invoke(TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Prov)  
      {
          TElElGamalKeyMaterial result = (TElElGamalKeyMaterial) invokeObjectFunc(new Object[]{Manager,Prov});
          return result;
      }

        public ProcVarCreateWithManager() {
        }

        public ProcVarCreateWithManager(Object inst, String methodName, Class[] argTypes) {
            super(inst, methodName, argTypes);
        }

        public ProcVarCreateWithManager(TMethod meth) {
            super(meth);
        }
    }

    static private final class ProcVarCreateDefault extends FpcBaseProcVarType
    {
      public final TElElGamalKeyMaterial invoke()  
      {
          TElElGamalKeyMaterial result = (TElElGamalKeyMaterial) invokeObjectFunc(new Object[0]);
          return result;
      }

        public ProcVarCreateDefault() {
        }

        public ProcVarCreateDefault(Object inst, String methodName, Class[] argTypes) {
            super(inst, methodName, argTypes);
        }

        public ProcVarCreateDefault(TMethod meth) {
            super(meth);
        }
    }

        /**
         * Runs once when the class loads; the helper it calls has an empty body, so it changes no
         * state.
         */
        static 
        {
              fpc_init_typed_consts_helper();
      }
      public static void fpc_init_typed_consts_helper()
  {
  }

    /**
     * Each create overload builds a wrapper bound to the static create__fpcvirtualclassmethod__ of
     * class c with the listed parameter types, copies it into pv, and invokes it with the
     * remaining arguments.
     */
    static public  TElElGamalKeyMaterial  create(Class<?> c)
    {
    ProcVarCreateDefault pv = new ProcVarCreateDefault();
    new ProcVarCreateDefault(c, "create__fpcvirtualclassmethod__", new Class[]{  Class.class}).fpcDeepCopy(pv);
    return pv.invoke();
    }
  
    static public  TElElGamalKeyMaterial  create(Class<?> c, TElCustomCryptoProvider Prov)  
    {
    ProcVarCreateWithProvider pv = new ProcVarCreateWithProvider();
    new ProcVarCreateWithProvider(c, "create__fpcvirtualclassmethod__", new Class[]{  Class.class, TElCustomCryptoProvider.class}).fpcDeepCopy(pv);
    return pv.invoke( Prov);
    }
  
    static public  TElElGamalKeyMaterial  create(Class<?> c, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Prov)  
    {
    ProcVarCreateWithManager pv = new ProcVarCreateWithManager();
    new ProcVarCreateWithManager(c, "create__fpcvirtualclassmethod__", new Class[]{  Class.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(pv);
    return pv.invoke( Manager, Prov);
    }

    /**
     * These targets ignore c and call the constructor that takes the same arguments.
     */
    static public  TElElGamalKeyMaterial  create__fpcvirtualclassmethod__(Class<?> c)
  {
    TElElGamalKeyMaterial result = new TElElGamalKeyMaterial();

    return result;
  }
  
    static public  TElElGamalKeyMaterial  create__fpcvirtualclassmethod__(Class<?> c, TElCustomCryptoProvider Prov)  
    {
    TElElGamalKeyMaterial result = new TElElGamalKeyMaterial(Prov);

    return result;
    }
  
    static public  TElElGamalKeyMaterial  create__fpcvirtualclassmethod__(Class<?> c, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Prov)  
    {
    TElElGamalKeyMaterial result = new TElElGamalKeyMaterial(Manager, Prov);

    return result;
  }


}
