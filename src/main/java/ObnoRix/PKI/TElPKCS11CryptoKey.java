/*
 * Represents a key whose material lives as PKCS#11 objects, tracked by a session handle and up to
 * two object handles: the key object and a separate public-key object. Keys get material through
 * generate (token-side generation for RSA, DSA, EC and secret keys), importPublic, importSecret or
 * setValue, or by having handles assigned through setKeyProp. After handles change,
 * reloadPublicKeyInfo reads the public components back from the token into cached byte-array
 * fields, and getKeyProp, getBits, equals and the export methods answer from those fields. Each
 * native create, copy, remove or generate call runs between the provider's enterCS and leaveCS.
 * importSecret and importPublic refuse to overwrite an existing handle, so a key is emptied with
 * reset before reuse; generate calls reset itself after saving the algorithm, session handle and
 * curve it needs.
 */
package ObnoRix.PKI;

import ObnoRix.Base.EElCryptoKeyError;
import ObnoRix.Base.EElUnicodeError;
import ObnoRix.Base.JNI;
import ObnoRix.Base.SBASN1Tree;
import ObnoRix.Base.SBConstants;
import ObnoRix.Base.SBCryptoProv;
import ObnoRix.Base.SBCryptoProvUtils;
import ObnoRix.Base.SBDSA;
import ObnoRix.Base.SBRSA;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TByteArrayConst;
import ObnoRix.Base.TElASN1ConstrainedTag;
import ObnoRix.Base.TElASN1SimpleTag;
import ObnoRix.Base.TElCPParameters;
import ObnoRix.Base.TElCustomCryptoKey;
import ObnoRix.Base.TElCustomCryptoKeyStorage;
import ObnoRix.Base.TElCustomCryptoProvider;
import ObnoRix.Base.TSBMathProgressFunc;
import ObnoRix.Base.TSBProgressFunc;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * Handle fields hold PKCS#11 object or session handles, where 0 means none. The byte-array fields
 * cache components that were read from the token or supplied by the caller, and they are what
 * getKeyProp hands out.
 */
public class TElPKCS11CryptoKey
  extends TElCustomCryptoKey
{
  
  /**
   * Tag byte that normalizeCurveOID expects as the first byte of an encoded curve OID, and
   * prepends when it is missing.
   */
  static byte SB_INTNL_ASN1_OBJECT = ((byte)(6));
  /**
   * Algorithm code compared throughout this class. 0x00007401 is the value generateRSA stores,
   * 0x00007402 the one generateDSA stores, and 0x00007406 the one generateECDSA stores (0x00007405
   * is handled alongside it). 0x00007407 is the one importSecret builds domain-parameter objects
   * for, and reset stores 0x00007FFF, which none of these comparisons match.
   */
  protected int FAlgorithm;
  /**
   * DSA domain parameters and public value. They are filled from the token by reloadPublicKeyInfo
   * and trimmed by trimDSAParams, or set through setKeyProp, and equals compares them.
   */
  protected byte[] FDSAG;
  protected byte[] FDSAP;
  protected byte[] FDSAQ;
  protected byte[] FDSAY;
  /**
   * EC private value and public point. FECQ holds the point without the ASN.1 wrapper that
   * importPublic and importSecret add before sending it to the token.
   */
  protected byte[] FECD;
  protected byte[] FECQ;
  /**
   * Only stored and returned through getIV and setIV; no operation in this class reads it.
   */
  protected byte[] FIV;
  /**
   * Key identifier and subject. getKeyProp reads them lazily from the token when they are empty.
   * reset does not clear them, so values set before generate go into the templates of the
   * generated objects.
   */
  protected byte[] FKeyID;
  protected byte[] FKeySubject;
  /**
   * Within this class the blob is only cleared, released or copied by clone. A non-empty value
   * makes getIsExportable true, and it is what exportSecret writes out.
   */
  protected byte[] FPrivateKeyBlob;
  /**
   * Encoded public key: either the bytes passed to importPublic, or the RSA encoding that
   * reloadPublicKeyInfo and recalculatePublicKeyBlob rebuild.
   */
  protected byte[] FPublicKeyBlob;
  /**
   * RSA exponent and modulus, with leading zeros trimmed by trimParams; getBits derives the RSA
   * key size from the modulus length.
   */
  protected byte[] FRSAE;
  protected byte[] FRSAM;
  /**
   * Curve OID in raw form; normalizeCurveOID adds the tag and length header before it is written
   * as a token attribute.
   */
  protected byte[] FCurveOID;
  /**
   * Set only by acquireObject and generateSecretKey, which create the object at FHandle
   * themselves. While it is true, dropObject removes that object from the session instead of only
   * forgetting the handle.
   */
  protected boolean FDisposeTokenObject;
  /**
   * True when importPublic kept the public key only in FPublicKeyBlob without creating a token
   * object. getIsPublic then reports true, and getPublic creates the object on demand.
   */
  protected boolean FInMemoryPublicKey;
  /**
   * Selects the raw RSA public-key encoding instead of the wrapped one when FPublicKeyBlob is
   * decoded or encoded; it is set through the RSA_RAWKEY property.
   */
  protected boolean FRawPublicKey;
  /**
   * FHandle is the key object (private or secret key, or a public key for public-only keys),
   * FPubHandle is the separate public-key object, and FSessionHandle is the session both belong
   * to.
   */
  protected long FHandle;
  protected long FPubHandle;
  protected long FSessionHandle;
  
  static
  {
    // Runs the typed-constant initializer, which has nothing to do in this class.
    fpc_init_typed_consts_helper();
  }
  
  /**
   * The provider must be a TElPKCS11CryptoProvider with a module before any handle-based method is
   * used, because getModule and the enterCS and leaveCS casts depend on it.
   */
  public TElPKCS11CryptoKey(TElCustomCryptoProvider CryptoProvider)
  {
    super(CryptoProvider);
    // With FHandle at 0, reset skips dropObject and so needs no session lookup during
    // construction.
    FHandle = 0;
    FSessionHandle = 0;
    reset();
  }
  
  /**
   * Clears the handles through reset, which removes an owned session object, and then passes every
   * component array to releaseArrays.
   */
  public void Destroy()
  {
    reset();
    // Each field is wrapped in a one-element array so that releaseArrays can replace it, and the
    // results are copied back into the fields afterwards.
    byte[][] refPrivateKeyBlob = new byte[1][];
    system.fpc_initialize_array_dynarr(refPrivateKeyBlob, 0);
    refPrivateKeyBlob[0] = FPrivateKeyBlob;
    byte[][] refPublicKeyBlob = new byte[1][];
    system.fpc_initialize_array_dynarr(refPublicKeyBlob, 0);
    refPublicKeyBlob[0] = FPublicKeyBlob;
    byte[][] refRSAM = new byte[1][];
    system.fpc_initialize_array_dynarr(refRSAM, 0);
    refRSAM[0] = FRSAM;
    byte[][] refRSAE = new byte[1][];
    system.fpc_initialize_array_dynarr(refRSAE, 0);
    refRSAE[0] = FRSAE;
    byte[][] refDSAP = new byte[1][];
    system.fpc_initialize_array_dynarr(refDSAP, 0);
    refDSAP[0] = FDSAP;
    byte[][] refDSAQ = new byte[1][];
    system.fpc_initialize_array_dynarr(refDSAQ, 0);
    refDSAQ[0] = FDSAQ;
    byte[][] refDSAG = new byte[1][];
    system.fpc_initialize_array_dynarr(refDSAG, 0);
    refDSAG[0] = FDSAG;
    byte[][] refDSAY = new byte[1][];
    system.fpc_initialize_array_dynarr(refDSAY, 0);
    refDSAY[0] = FDSAY;
    SBUtils.releaseArrays(refPrivateKeyBlob, refPublicKeyBlob, refRSAM, refRSAE, refDSAP, refDSAQ, refDSAG, refDSAY);
    FPrivateKeyBlob = refPrivateKeyBlob[0];
    FPublicKeyBlob = refPublicKeyBlob[0];
    FRSAM = refRSAM[0];
    FRSAE = refRSAE[0];
    FDSAP = refDSAP[0];
    FDSAQ = refDSAQ[0];
    FDSAG = refDSAG[0];
    FDSAY = refDSAY[0];
    // The remaining arrays go through a second releaseArrays call in the same wrap-and-copy-back
    // way.
    byte[][] refIV = new byte[1][];
    system.fpc_initialize_array_dynarr(refIV, 0);
    refIV[0] = FIV;
    byte[][] refKeyID = new byte[1][];
    system.fpc_initialize_array_dynarr(refKeyID, 0);
    refKeyID[0] = FKeyID;
    byte[][] refKeySubject = new byte[1][];
    system.fpc_initialize_array_dynarr(refKeySubject, 0);
    refKeySubject[0] = FKeySubject;
    byte[][] refCurveOID = new byte[1][];
    system.fpc_initialize_array_dynarr(refCurveOID, 0);
    refCurveOID[0] = FCurveOID;
    byte[][] refECQ = new byte[1][];
    system.fpc_initialize_array_dynarr(refECQ, 0);
    refECQ[0] = FECQ;
    byte[][] refECD = new byte[1][];
    system.fpc_initialize_array_dynarr(refECD, 0);
    refECD[0] = FECD;
    SBUtils.releaseArrays(refIV, refKeyID, refKeySubject, refCurveOID, refECQ, refECD);
    FIV = refIV[0];
    FKeyID = refKeyID[0];
    FKeySubject = refKeySubject[0];
    FCurveOID = refCurveOID[0];
    FECQ = refECQ[0];
    FECD = refECD[0];
    // Runs last, so the base class is torn down only after this key's session object and arrays
    // are released.
    super.Destroy();
  }
  
  /**
   * Gives the provider's attributes-prepared handler a chance to inspect or change the attribute
   * lists just before an object is created or generated; the list that is not involved is passed
   * as null. Nothing happens when the provider is of another type or the handler has no code
   * assigned.
   */
  protected final void doAttributesPrepared(TSBPKCS11CryptoObjectOperation Operation, TElPKCS11AttributeList PubSet, TElPKCS11AttributeList PrivSet)
  {
    if (((FCryptoProvider instanceof TElPKCS11CryptoProvider)) && 
      (((TSBPKCS11CryptoProviderAttributesPreparedEvent)(((TElPKCS11CryptoProvider)(FCryptoProvider)).FOnAttributesPrepared)).method.code != null))
    {
      ((TSBPKCS11CryptoProviderAttributesPreparedEvent)(((TElPKCS11CryptoProvider)(FCryptoProvider)).FOnAttributesPrepared)).invoke(this, this, Operation, PubSet, PrivSet);
    }
    
  }
  
  /**
   * Returns the provider's PKCS#11 module. It throws when the provider is not a
   * TElPKCS11CryptoProvider or has no module.
   */
  protected final TElPKCS11Module getModule()
   throws EElPKCS11CryptoProviderError
  {
    TElPKCS11Module result = null;
    if (((FCryptoProvider instanceof TElPKCS11CryptoProvider)) && (((TElPKCS11CryptoProvider)(FCryptoProvider)).FModule != null))
    {
      result = ((TElPKCS11CryptoProvider)(FCryptoProvider)).FModule;
    }
    if (result == null)
    {
      throw new EElPKCS11CryptoProviderError("PKCS#11 module not found");
    }
    
    return result;
  }
  
  /**
   * Finds the module session whose handle equals FSessionHandle by scanning the module's sessions
   * in order. If none matches, it throws; checked exceptions leave through rethrow even though the
   * method declares none.
   */
  protected final TElPKCS11SessionInfo getSession()
  {
    try
    {
      TElPKCS11SessionInfo result = null;
      TElPKCS11Module M = getModule();
      // I1 is the last index. With no sessions it is -1, so the loop body never runs, result stays
      // null and the error below is raised.
      int I1 = M.getSessionCount() - 1;
      for (int I = 0; I1 >= I; I++)
      {
        if (M.getSession(I).getHandle() == FSessionHandle)
        {
          result = M.getSession(I);
          break;
        }
        
        
        if (I1 == I)
          break;
      }
      if (result == null)
      {
        throw new EElPKCS11CryptoProviderError("PKCS#11 session not found");
      }
      
      return result;
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }
  
  /**
   * Creates a secret-key object for a symmetric or MAC algorithm and records its handle in
   * FHandle, marking it as owned so that dropObject removes it later. It throws when a handle is
   * already held, and for algorithms that are neither symmetric, MAC nor public-key; for
   * public-key algorithms it does nothing.
   */
  protected final void acquireObject(boolean Token, byte[] InitialValue)
   throws EElPKCS11CryptoProviderError, EElPKCS11ModuleError, NoSuchFieldException
  {
    byte[] KeyData = new byte[0];
    if (FHandle != 0)
    {
      throw new EElPKCS11CryptoProviderError("Object already acquired");
    }
    
    // The session is resolved before any attributes are built, so a missing session fails before
    // anything is allocated.
    TElPKCS11SessionInfo Sess = getSession();
    if ((SBConstants.isSymmetricKeyAlgorithm(FAlgorithm) || SBConstants.isMACAlgorithm(FAlgorithm)))
    {
      
      int Index;
      TElPKCS11AttributeList Attrs = new TElPKCS11AttributeList();
      try
      {
        // The value 0x10 under attribute 0x100 equals the key type that isGenericSecret tests, so
        // keys made here qualify for createRealSymmetricKeyCopy.
        Attrs.add(0x00000100L, 0x00000010L);
        // With a null or empty InitialValue, KeyData is sized to 32 bytes and filled by
        // fillByteArray; otherwise the caller's array is used as given.
        int KeySize = InitialValue != null ? InitialValue.length : 0;
        if (KeySize <= 0)
        {
          byte[][] refKeyData = new byte[1][];
          system.fpc_initialize_array_dynarr(refKeyData, 0);
          refKeyData[0] = KeyData;
          SBUtils.setLength(refKeyData, 32);
          KeyData = refKeyData[0];
          SBUtils.fillByteArray(KeyData, 0, 32, (byte)(0));
        }
        else
        {
          KeyData = InitialValue;
        }
        // Attribute 0x11 is the one getValue later reads back from the secret key object.
        Attrs.add(0x00000011L, KeyData);
        // Only the private-side list is passed to the handler, since no public object is created
        // here.
        doAttributesPrepared(TSBPKCS11CryptoObjectOperation.pcooCreateSecretKey, null, Attrs);
        ((TElPKCS11CryptoProvider)(FCryptoProvider)).enterCS();
        try
        {
          // The Token argument decides whether a token object or a session object is created;
          // setValue passes false.
          Index = Sess.addObject(TSBPKCS11ObjectType.otSecretKey, Token, true, true, Attrs);
        }
        finally
        {
          ((TElPKCS11CryptoProvider)(FCryptoProvider)).leaveCS();
        }
        // Set only after addObject returns, so an exception there leaves the ownership flag false.
        FDisposeTokenObject = true;
      } finally {
        Object[] toFree = new Object[] {Attrs}; SBUtils.freeAndNil(toFree); Attrs = (TElPKCS11AttributeList)toFree[0];
      }
      // Index refers to the session's object list; the handle is read from it after the attribute
      // list has been freed.
      FHandle = Sess.getObject(Index).getHandle();
    } else if (!SBConstants.isPublicKeyAlgorithm(FAlgorithm))
    {
      // getAlgorithm returns FAlgorithm, so the message shows the same code that failed the checks
      // above.
      throw new EElPKCS11CryptoProviderError("Unsupported algorithm (%d)", new Object[]{ getAlgorithm() });
    }
    
  }
  
  /**
   * Releases FHandle. A key that does not own its object just clears the handle. For an owned
   * object, the object is removed from the session under the provider lock, and the finally block
   * clears the handle and the ownership flag even if the removal throws.
   */
  protected final void dropObject()
  {
    if (FHandle != 0)
    {
      if ((!FDisposeTokenObject))
      {
        FHandle = 0;
      }
      else
      {
        
        // getSession runs before enterCS; if the session is gone it throws, and both FHandle and
        // the ownership flag stay set.
        TElPKCS11SessionInfo Sess = getSession();
        ((TElPKCS11CryptoProvider)(FCryptoProvider)).enterCS();
        try
        {
          TElPKCS11Object Obj = Sess.getObjectByHandle(FHandle);
          try
          {
            Sess.removeObject(Obj);
          } finally {
            FHandle = 0;
            FDisposeTokenObject = false;
          }
        } finally {
          ((TElPKCS11CryptoProvider)(FCryptoProvider)).leaveCS();
        }
      }
    }
    
  }
  
  /**
   * Makes a session key persistent by copying its object to the token and switching FHandle to the
   * copy. FPubHandle is switched too when its object is not already on the token. It throws when
   * no key handle is set or when the key object is already a token object.
   */
  public void persistentiate()
   throws EElPKCS11CryptoProviderError, EElPKCS11ModuleError, NoSuchFieldException
  {
    TElPKCS11SessionInfo Sess = getSession();
    if (FHandle == 0)
    {
      throw new EElPKCS11CryptoProviderError("Key material has not been initialized");
    }
    
    // The object is looked up before the lock is taken, only to check the token flag.
    TElPKCS11Object Obj = Sess.getObjectByHandle(FHandle);
    if (Obj.getToken())
    {
      throw new EElPKCS11CryptoProviderError("Object is already persistent");
    }
    
    ((TElPKCS11CryptoProvider)(FCryptoProvider)).enterCS();
    try
    {
      // The copy's index in the session list gives the new handle; the original session object is
      // not removed here.
      int Idx = Sess.copyObject(Obj, true, true, true, null);
      FHandle = Sess.getObject(Idx).getHandle();
      if (FPubHandle != 0)
      {
        // The public object is copied only if it is a session object, so a public key that is
        // already on the token keeps its handle.
        Obj = Sess.getObjectByHandle(FPubHandle);
        if (!Obj.getToken())
        {
          Idx = Sess.copyObject(Obj, true, true, true, null);
          FPubHandle = Sess.getObject(Idx).getHandle();
        }
      }
      
    } finally {
      ((TElPKCS11CryptoProvider)(FCryptoProvider)).leaveCS();
    }
  }
  
  /**
   * Reports whether public key material is available. Without a key handle, FPubHandle or an
   * in-memory public key decides. With a key handle, the class of the key object decides, with
   * FPubHandle as a fallback. For the RSA code a private key object also counts, so an RSA key
   * with only a private handle still reports true.
   */
  public boolean getIsPublic()
  {
    TElPKCS11Object Obj;
    TElPKCS11SessionInfo Sess;
    boolean result = false;
    
    if (FHandle == 0)
    {
      if (FPubHandle == 0)
      {
        if (!FInMemoryPublicKey)
        {
          result = false;
        }
        else
        {
          result = true;
        }
      }
      else
      {
        // Only the type of the object behind FPubHandle matters; a handle that maps to another
        // kind of object yields false.
        Sess = getSession();
        result = (Sess.getObjectByHandle(FPubHandle) instanceof TElPKCS11PublicKeyObject);
      }
    }
    else
    {
      Sess = getSession();
      Obj = Sess.getObjectByHandle(FHandle);
      if (FAlgorithm != 0x00007401)
      {
        // For non-RSA keys a private key object is not enough on its own; a public object behind
        // FPubHandle is needed.
        result = (Obj instanceof TElPKCS11PublicKeyObject);
        if ((!result) && (FPubHandle != 0))
        {
          result = (Sess.getObjectByHandle(FPubHandle) instanceof TElPKCS11PublicKeyObject);
        }
      }
      else
      {
        result = ((Obj instanceof TElPKCS11PublicKeyObject) || (Obj instanceof TElPKCS11PrivateKeyObject));
      }
    }
    
    return result;
  }
  
  /**
   * True when the key object is a private or secret key object. The session must resolve, since
   * getSession throws otherwise.
   */
  public boolean getIsSecret()
  {
    TElPKCS11SessionInfo Sess = getSession();
    TElPKCS11Object Obj = Sess.getObjectByHandle(FHandle);
    boolean result = (Obj instanceof TElPKCS11PrivateKeyObject) || (Obj instanceof TElPKCS11SecretKeyObject);
    return result;
  }
  
  /**
   * Exportable means FPrivateKeyBlob is non-empty; a null or empty blob gives false.
   */
  public boolean getIsExportable()
  {
    byte[] privateBlob = FPrivateKeyBlob; 
    boolean result = (privateBlob != null ? privateBlob.length : 0) > 0;
    return result;
  }
  
  /**
   * Reports true for every key, whether its objects are session or token objects.
   */
  public boolean getIsPersistent()
  {
    return true;
  }
  
  /**
   * Reports true without looking at the handles or the cached components.
   */
  public boolean getIsValid()
  {
    return true;
  }
  
  /**
   * Compares algorithm-specific components with Source. Results accumulate in result, so once a
   * comparison fails every later step is skipped and the answer stays false. A different algorithm
   * returns false at once. RSA compares the MGF and key-format properties, then modulus, exponent
   * and private exponent; DSA compares P, Q, G, X and Y; EC compares the curve and, when both
   * sides hold one, the public point. Any other algorithm yields false.
   */
  public boolean equals(TElCustomCryptoKey Source, boolean PublicOnly, TElCPParameters Params)
   throws EElPKCS11CryptoProviderError
  {
    boolean result = false;
    byte[] B1;
    byte[] B;
    if (Source.getAlgorithm() != getAlgorithm())
    {
      return result;
    }

    result = true;
    // Throws instead of returning false when either key is secret but has no exportable blob; a
    // key of this class holding a private key object without FPrivateKeyBlob always ends here.
    if ((Source.getIsSecret()) && (!Source.getIsExportable())
      || ((getIsSecret()) && (!getIsExportable())))
    {
      throw new EElPKCS11CryptoProviderError("Failed to export secret key");
    }
    
    if (getAlgorithm() == 0x00007401)
    {
      
      // compareContent is applied to the getKeyProp results of both sides. This class answers
      // KEYFORMAT with the PKCS#1 constant and has no MGF entry, so its own MGF value is the null
      // default.
      if (!result
        || (!SBUtils.compareContent(Source.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_MGF_ALGORITHM), null), 
          getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_MGF_ALGORITHM), null)))
        || (!SBUtils.compareContent(Source.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_KEYFORMAT), null), 
          getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_KEYFORMAT), null))))
      {
        result = false;
      }
      else
      {
        result = true;
      }
      
      // Lengths are compared first so that compareMem only runs over buffers of equal length; for
      // example, a 256-byte FRSAM against a 257-byte Source modulus fails here without any memory
      // comparison.
      B = Source.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_RSA_M), null);
      if (result)
      {
        result = (B != null ? B.length : 0) == (FRSAM != null ? FRSAM.length : 0);
        if (result)
        {
          result = SBUtils.compareMem(FRSAM, 0, B, 0, FRSAM != null ? FRSAM.length : 0);
        }
        else
        {
          
          result = false;
        }
        
      }
      else
      {
        
        result = false;
      }
      
      // Same length-then-content check for the public exponent, skipped once result is false.
      B = Source.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_RSA_E), null);
      if (result)
      {
        result = (B != null ? B.length : 0) == (FRSAE != null ? FRSAE.length : 0);
        if (result)
        {
          result = SBUtils.compareMem(FRSAE, 0, B, 0, FRSAE != null ? FRSAE.length : 0);
        }
        else
        {
          
          result = false;
        }
        
      }
      else
      {
        
        result = false;
      }
      
      // The private exponent is read through getKeyProp on both sides and compared in the same
      // way.
      B = Source.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_RSA_D), null);
      B1 = getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_RSA_D), null);
      if (result)
      {
        result = (B != null ? B.length : 0) == (B1 != null ? B1.length : 0);
        if (result)
        {
          result = SBUtils.compareMem(B1, 0, B, 0, B1 != null ? B1.length : 0);
        }
        else
        {
          
          result = false;
        }
        
      }
      else
      {
        
        result = false;
      }
    }
    else if (getAlgorithm() == 0x00007402)
    {
      
      // For DSA, P, Q, G and Y use the cached fields against Source's properties, while X is read
      // through getKeyProp on both sides.
      B = Source.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_P), null);
      if (result)
      {
        result = (B != null ? B.length : 0) == (FDSAP != null ? FDSAP.length : 0);
        if (result)
        {
          result = SBUtils.compareMem(FDSAP, 0, B, 0, FDSAP != null ? FDSAP.length : 0);
        }
        else
        {
          
          result = false;
        }
        
      }
      else
      {
        
        result = false;
      }
      
      B = Source.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_Q), null);
      if (result)
      {
        result = (B != null ? B.length : 0) == (FDSAQ != null ? FDSAQ.length : 0);
        if (result)
        {
          result = SBUtils.compareMem(FDSAQ, 0, B, 0, FDSAQ != null ? FDSAQ.length : 0);
        }
        else
        {
          
          result = false;
        }
        
      }
      else
      {
        
        result = false;
      }
      
      B = Source.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_G), null);
      if (result)
      {
        result = (B != null ? B.length : 0) == (FDSAG != null ? FDSAG.length : 0);
        if (result)
        {
          result = SBUtils.compareMem(FDSAG, 0, B, 0, FDSAG != null ? FDSAG.length : 0);
        }
        else
        {
          
          result = false;
        }
        
      }
      else
      {
        
        result = false;
      }
      
      // X goes through getKeyProp on this key as well, since no X field is cached here.
      B = Source.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_X), null);
      B1 = getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_X), null);
      if (result)
      {
        result = (B != null ? B.length : 0) == (B1 != null ? B1.length : 0);
        if (result)
        {
          result = SBUtils.compareMem(B1, 0, B, 0, B1 != null ? B1.length : 0);
        }
        else
        {
          
          result = false;
        }
        
      }
      else
      {
        
        result = false;
      }
      
      B = Source.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_Y), null);
      if (result)
      {
        result = (B != null ? B.length : 0) == (FDSAY != null ? FDSAY.length : 0);
        if (result)
        {
          result = SBUtils.compareMem(FDSAY, 0, B, 0, FDSAY != null ? FDSAY.length : 0);
        }
        else
        {
          
          result = false;
        }
        
      }
      else
      {
        
        result = false;
      }
      
    }
    else if ((FAlgorithm == 0x00007405) || (FAlgorithm == 0x00007406))
    {
      
      // EC keys match on the curve first; compareContent on FCurveOID and Source's curve property
      // decides before the point is considered.
      B = Source.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_CURVE), null);
      result = SBUtils.compareContent(FCurveOID, B);
      if (result)
      {
        B = Source.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_Q), null);
        // The point is compared only when both sides hold one. If either is empty, the curve match
        // alone decides the result.
        if ((B != null ? B.length : 0) > 0 && (FECQ != null ? FECQ.length : 0) > 0)
        {
          result = SBUtils.compareContent(B, FECQ);
        }
        
      }
      
    }
    else
    {
      
      result = false;
    }
    
    return result;
  }
  
  public int getAlgorithm()
  {
    return FAlgorithm;
  }
  
  /**
   * Key size in bits. EC keys take it from the curve via getECKeyBits. RSA and DSA need a
   * non-empty FPublicKeyBlob and then multiply the byte length of the modulus or of P by 8; for
   * example, a 256-byte FRSAM gives 256 << 3 = 2048. Every other case gives 0.
   */
  public int getBits()
  {
    int result = 0;
    if (!((FAlgorithm == 0x00007405) || (FAlgorithm == 0x00007406)))
    {
      // Without a public blob the cached components are not consulted, even if they are filled.
      if ((FPublicKeyBlob != null ? FPublicKeyBlob.length : 0) <= 0)
      {
        result = 0;
      }
      else if (FAlgorithm == 0x00007401)
      {
        result = (FRSAM != null ? FRSAM.length : 0) << 3;
      }
      else if (FAlgorithm == 0x00007402)
      {
        result = (FDSAP != null ? FDSAP.length : 0) << 3;
      }
      else
      {
        result = 0;
      }
    }
    else
    {
      
      result = getECKeyBits();
    }
    return result;
  }
  
  /**
   * No key storage is associated with these keys, so null is returned.
   */
  public TElCustomCryptoKeyStorage getKeyStorage()
  {
    return null;
  }
  
  /**
   * Cipher modes are not supported for these keys; both getMode and setMode throw.
   */
  public int getMode()
   throws EElPKCS11CryptoProviderError
  {
    throw new EElPKCS11CryptoProviderError("Feature not available");
  }
  
  public void setMode(int Value)
   throws EElPKCS11CryptoProviderError
  {
    throw new EElPKCS11CryptoProviderError("Feature not available");
  }
  
  /**
   * Returns the field reference itself, while setIV stores whatever cloneArray returns for the
   * given value.
   */
  public byte[] getIV()
  {
    return FIV;
  }
  
  public void setIV(byte[] Value)
  {
    FIV = SBUtils.cloneArray(Value);
  }
  
  /**
   * Returns the secret value of a symmetric or MAC key by reading attribute 17 (0x11) from the
   * session's secret key object. With no handle it returns an empty array. It throws for other
   * algorithms and when the handle's object is not a secret key.
   */
  public byte[] getValue()
  {
    try
    {
      byte[] result;
      TElPKCS11Object Obj;
      if ((!SBConstants.isSymmetricKeyAlgorithm(FAlgorithm) && (!SBConstants.isMACAlgorithm(FAlgorithm))))
      {
        throw new EElPKCS11CryptoProviderError("Cannot access value for a non-symmetric key algorithm");
      }
      
      if (FHandle == 0)
      {
        result = SBUtils.emptyArray();
      }
      else
      {
        Obj = getSession().getObjectByHandle(FHandle);
        if (Obj instanceof TElPKCS11SecretKeyObject)
        {
          // 17L is the same attribute that acquireObject writes the key value into.
          result = SBUtils.cloneArray(((TElPKCS11SecretKeyObject)(Obj)).getAttribute(17L));
        }
        else
        {
          
          throw new EElPKCS11CryptoProviderError("Object is not a secret key");
        }
      }
      return result;
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }
  
  /**
   * Replaces the secret value. Any current object is released, then acquireObject creates a new
   * session object (Token false) from Value. acquireObject throws while FHandle is set, which is
   * why the drop must come first.
   */
  public void setValue(byte[] Value)
  {
    try
    {
      if ((!SBConstants.isSymmetricKeyAlgorithm(FAlgorithm) && (!SBConstants.isMACAlgorithm(FAlgorithm))))
      {
        throw new EElPKCS11CryptoProviderError("Cannot access value for a non-symmetric key algorithm");
      }
      
      if (FHandle != 0)
      {
        dropObject();
      }
      
      acquireObject(false, Value);
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }
  
  /**
   * Always throws. Within this class FAlgorithm is assigned only by reset and the generate
   * helpers.
   */
  public void changeAlgorithm(int Algorithm)
   throws EElPKCS11CryptoProviderError
  {
    throw new EElPKCS11CryptoProviderError("Feature not available");
  }
  
  /**
   * Returns a key for the public half. For an in-memory public key, it creates a non-persistent
   * object from FPublicKeyBlob and returns this key. Otherwise it returns this key when it already
   * refers to a public object, or a new provider key pointing at the public object found by
   * subject, ID or FPubHandle. The result is null when neither handle is set or no matching object
   * is found.
   */
  protected final TElCustomCryptoKey getPublic()
   throws EElPKCS11CryptoProviderError, EElPKCS11ModuleError, NoSuchFieldException
  {
    TElCustomCryptoKey result = null;
    TElPKCS11Object Obj;
    if ((!FInMemoryPublicKey))
    {
      TElPKCS11SessionInfo Sess = getSession();
      if (FHandle == 0)
      {
        if ((FHandle == 0) && (FPubHandle != 0))
        {
          // A public-only key has just FPubHandle; copying it into FHandle lets the handle-based
          // methods treat it as the key object.
          FHandle = FPubHandle;
          result = this;
        }
        
      }
      else
      {
        
        // The class of the key object decides the path; any object other than a public or private
        // key throws below.
        Obj = Sess.getObjectByHandle(FHandle);
        if ((Obj instanceof TElPKCS11PublicKeyObject))
        {
          result = this;
        }
        else if ((Obj instanceof TElPKCS11PrivateKeyObject))
        {
          // Subject takes precedence. When the subject is empty but an ID exists, the lookup uses
          // the ID. With neither, FPubHandle is used if it is set; otherwise Obj stays on the
          // private key object itself.
          if ((((TElPKCS11PrivateKeyObject)(Obj)).getSubject() != null ? ((TElPKCS11PrivateKeyObject)(Obj)).getSubject().length : 0) <= 0)
          {
            
            if ((((TElPKCS11PrivateKeyObject)(Obj)).getKeyID() != null ? ((TElPKCS11PrivateKeyObject)(Obj)).getKeyID().length : 0) <= 0)
            {
              if (FPubHandle != 0)
              {
                Obj = Sess.getObjectByHandle(FPubHandle);
              }
              
            }
            else
            {
              
              Obj = Sess.getObjectBySubjectOrID(TSBPKCS11ObjectType.otPublicKey, ((TElPKCS11PrivateKeyObject)(Obj)).getSubject(), ((TElPKCS11PrivateKeyObject)(Obj)).getKeyID());
            }
            
          }
          else
          {
            
            Obj = Sess.getObjectBySubjectOrID(TSBPKCS11ObjectType.otPublicKey, ((TElPKCS11PrivateKeyObject)(Obj)).getSubject(), ((TElPKCS11PrivateKeyObject)(Obj)).getKeyID());
          }
          
        }
        else
        {
          
          throw new EElPKCS11CryptoProviderError("Object is not a private key");
        }
        
        // getObjectBySubjectOrID may find nothing, and in that case result stays null.
        if (Obj != null)
        {
          // The new key only gets the object handle as a KEY_HANDLE property; setKeyProp reloads
          // public components only if the new key already has a session handle.
          result = getCryptoProvider().createKey(FAlgorithm, 0, null);
          if (result != null)
          {
            ((TElPKCS11CryptoKey)(result)).setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_KEY_HANDLE), SBCryptoProvUtils.getBufferFromInt64(Obj.getHandle()));
          }
          
        }
      }
    }
    else
    {
      TElCPParameters Pars = new TElCPParameters();
      try
      {
        // Forcing creation overrides the delayed-import option in importPublic, and PERSISTENT
        // false keeps the object a session object.
        Pars.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_FORCE_OBJECT_CREATION), SBCryptoProvUtils.getBufferFromBool(true), ((byte)(0)));
        Pars.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_PERSISTENT), SBCryptoProvUtils.getBufferFromBool(false), ((byte)(0)));
        // importPublic throws if FPubHandle is already set, and its object-creation path clears
        // FInMemoryPublicKey.
        importPublic(FPublicKeyBlob, 0, FPublicKeyBlob != null ? FPublicKeyBlob.length : 0, Pars);
        result = this;
        // The new public object becomes the key object, so this key now behaves as a public-only
        // key.
        FHandle = FPubHandle;
      } finally {
        Object[] toFree = new Object[] {Pars}; SBUtils.freeAndNil(toFree); Pars = (TElCPParameters)toFree[0];
      }
    }
    
    return result;
  }
  
  /**
   * Returns the key to its empty state: an owned object is removed through dropObject, handles
   * become 0, the blobs, IV and EC fields are emptied, and the algorithm becomes 0x00007FFF. The
   * RSA and DSA component fields, FKeyID and FKeySubject are not cleared here.
   */
  public void reset()
  {
    // dropObject runs before the handles are zeroed, because it needs FHandle and FSessionHandle
    // to find and remove the object.
    if (FHandle != 0)
    {
      dropObject();
    }
    
    FPubHandle = 0;
    FHandle = 0;
    FSessionHandle = 0;
    {
      byte[][] ref = new byte[1][]; system.fpc_initialize_array_dynarr(ref, 0); ref[0] = FPrivateKeyBlob; SBUtils.setLength(ref, 0); FPrivateKeyBlob = ref[0];
    }
    {
      byte[][] ref = new byte[1][]; system.fpc_initialize_array_dynarr(ref, 0); ref[0] = FPublicKeyBlob; SBUtils.setLength(ref, 0); FPublicKeyBlob = ref[0];
    }
    FRawPublicKey = false;
    // 0x00007FFF matches none of the algorithm branches in this class, so getBits returns 0 and
    // equals returns false until an algorithm is set again.
    FAlgorithm = ((int)(0x00007FFF));
    FDisposeTokenObject = false;
    {
      byte[][] ref = new byte[1][]; system.fpc_initialize_array_dynarr(ref, 0); ref[0] = FIV; SBUtils.setLength(ref, 0); FIV = ref[0];
    }
    FInMemoryPublicKey = false;
    // FCurveOID is emptied here, which is why generate saves the curve before calling reset.
    FCurveOID = SBUtils.emptyArray();
    {
      byte[][] ref = new byte[1][]; system.fpc_initialize_array_dynarr(ref, 0); ref[0] = FECQ; SBUtils.setLength(ref, 0); FECQ = ref[0];
    }
    {
      byte[][] ref = new byte[1][]; system.fpc_initialize_array_dynarr(ref, 0); ref[0] = FECD; SBUtils.setLength(ref, 0); FECD = ref[0];
    }
  }
  
  /**
   * Generates new key material on the token for the algorithm already set on this key, then
   * dispatches to generateRSA, generateDSA, generateECDSA or generateSecretKey.
   */
  public void generate(int Bits, TElCPParameters Params, TSBProgressFunc ProgressFunc, TObject ProgressData)
   throws EElUnicodeError, EElPKCS11CryptoProviderError, NoSuchFieldException
  {
    TSBProgressFunc ProgressFuncCopy = new TSBProgressFunc();
    ProgressFunc.fpcDeepCopy(ProgressFuncCopy);
    // Bits is checked against the provider's maximum public key size only when that maximum is
    // positive; for example, a maximum of 4096 rejects Bits 8192, and 0 turns the check off. The
    // check applies to every algorithm, secret keys included.
    if ((FCryptoProvider != null) && (FCryptoProvider.getOptions().getMaxPublicKeySize() > 0) && 
      (FCryptoProvider.getOptions().getMaxPublicKeySize() < Bits))
    {
      throw new EElPKCS11CryptoProviderError("Public key is too long");
    }
    
    // The algorithm, session handle and curve are saved because reset, called next, clears all
    // three; the helpers receive the saved values.
    int Alg = FAlgorithm;
    long SessionHandle = FSessionHandle;
    byte[] CurveOID = FCurveOID;
    reset();
    if (Alg == 0x00007401)
    {
      generateRSA(Bits, SessionHandle);
      return;
    }
    
    if (Alg == 0x00007402)
    {
      generateDSA(Bits, SessionHandle);
      return;
    }
    
    if ((Alg == 0x00007405) || (Alg == 0x00007406))
    {
      generateECDSA(CurveOID, SessionHandle);
      return;
    }
    
    // Symmetric algorithms go straight to secret key generation. MAC algorithms go there only when
    // the provider reports operation code 8 as supported for them. Anything else throws.
    if ((SBConstants.isSymmetricKeyAlgorithm(Alg)) || ((SBConstants.isMACAlgorithm(Alg)) && (FCryptoProvider.isOperationSupported(8, Alg, 0, null, Params))))
    {
      generateSecretKey(Bits, SessionHandle);
    }
    else
    {
      
      throw new EElPKCS11CryptoProviderError("Feature not available");
    }
  }
  
  /**
   * Imports an encoded public key. The bytes are stored in FPublicKeyBlob and the RSA components
   * are refreshed from them. Then either a public key object is created in the session or on the
   * token, or the key is only marked as in-memory; the second happens when delayed import is on
   * and neither PERSISTENT nor FORCE_OBJECT_CREATION is set. It throws when a public key object
   * already exists.
   */
  public void importPublic(byte[] Buffer, int StartIndex, int Size, TElCPParameters Params)
   throws EElPKCS11CryptoProviderError, EElPKCS11ModuleError, NoSuchFieldException
  {
    byte[] buf1 = new byte[0];
    byte[] buf2 = new byte[0];
    byte[] Tmp = new byte[0];
    int buf2Len = 0;
    {
      // FPublicKeyBlob is sized to Size and then filled with the Size bytes from Buffer starting
      // at StartIndex.
      byte[][] ref = new byte[1][]; system.fpc_initialize_array_dynarr(ref, 0); ref[0] = FPublicKeyBlob; SBUtils.setLength(ref, Size); FPublicKeyBlob = ref[0];
    }
    SBUtils.sbMove(Buffer, StartIndex, FPublicKeyBlob, 0, FPublicKeyBlob != null ? FPublicKeyBlob.length : 0);
    // Decodes the RSA modulus and exponent from the new blob; for other algorithms nothing
    // changes.
    refreshPublicKeyValues();
    if (FPubHandle != 0)
    {
      throw new EElPKCS11CryptoProviderError("Cannot import public key to an existing key object");
    }
    
    TElPKCS11SessionInfo Session = getSession();
    boolean Token = getBoolParameter(Params, TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_PERSISTENT), false);
    boolean ForceObjCreation = getBoolParameter(Params, TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_FORCE_OBJECT_CREATION), false);
    // An object is created when the key is to be persistent, when the provider does not delay
    // public key imports, or when creation is forced.
    if ((Token || (!((TElPKCS11CryptoProviderOptions)(((TElPKCS11CryptoProvider)(FCryptoProvider)).getOptions())).FDelayedPublicKeyImport) || (ForceObjCreation)))
    {
      
      int Index;
      TElPKCS11AttributeList PubAttrs = new TElPKCS11AttributeList();
      try
      {
        // A label or ID is added only when the corresponding parameter is present and non-empty.
        byte[] Val = getBufferTypeParameter(Params, TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_LABEL), SBUtils.emptyArray());
        if ((Val != null ? Val.length : 0) > 0)
        {
          PubAttrs.add(0x00000003L, Val);
        }
        
        Val = getBufferTypeParameter(Params, TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_ID), SBUtils.emptyArray());
        if ((Val != null ? Val.length : 0) > 0)
        {
          PubAttrs.add(0x00000102L, Val);
        }
        
        // pkBuf holds exactly the Size bytes of the key, and the decoder reads that rather than
        // the whole Buffer.
        byte[] pkBuf = SBUtils.cloneArray(Buffer, StartIndex, Size);
        if (FAlgorithm == 0x00007401)
        {
          // Key type 0x00 is also what importSecret sets for the RSA code. The modulus and
          // exponent go into attributes 0x120 and 0x122, which reloadPublicKeyInfo reads back.
          PubAttrs.add(0x00000100L, 0x00000000L);
          int buf1Len = 0;
          // the first call reports the component sizes, the second one fills the buffers
          {
            byte[][] refBuf1 = new byte[1][]; system.fpc_initialize_array_dynarr(refBuf1, 0); refBuf1[0] = buf1;
            int[] refBuf1Len = new int[] {buf1Len};
            byte[][] refBuf2 = new byte[1][]; system.fpc_initialize_array_dynarr(refBuf2, 0); refBuf2[0] = buf2;
            int[] refBuf2Len = new int[] {buf2Len};
            byte[][] refTmp = new byte[1][]; system.fpc_initialize_array_dynarr(refTmp, 0); refTmp[0] = Tmp;
            SBRSA.decodePublicKey(pkBuf, refBuf1, refBuf1Len, refBuf2, refBuf2Len, refTmp, true);
            buf1 = refBuf1[0]; buf1Len = refBuf1Len[0];
            buf2 = refBuf2[0]; buf2Len = refBuf2Len[0];
            Tmp = refTmp[0];
          }
          {
            byte[][] ref = new byte[1][]; system.fpc_initialize_array_dynarr(ref, 0); ref[0] = buf1; SBUtils.setLength(ref, buf1Len); buf1 = ref[0];
          }
          {
            byte[][] ref = new byte[1][]; system.fpc_initialize_array_dynarr(ref, 0); ref[0] = buf2; SBUtils.setLength(ref, buf2Len); buf2 = ref[0];
          }
          {
            byte[][] refBuf1 = new byte[1][]; system.fpc_initialize_array_dynarr(refBuf1, 0); refBuf1[0] = buf1;
            int[] refBuf1Len = new int[] {buf1Len};
            byte[][] refBuf2 = new byte[1][]; system.fpc_initialize_array_dynarr(refBuf2, 0); refBuf2[0] = buf2;
            int[] refBuf2Len = new int[] {buf2Len};
            byte[][] refTmp = new byte[1][]; system.fpc_initialize_array_dynarr(refTmp, 0); refTmp[0] = Tmp;
            SBRSA.decodePublicKey(pkBuf, refBuf1, refBuf1Len, refBuf2, refBuf2Len, refTmp, true);
            buf1 = refBuf1[0]; buf1Len = refBuf1Len[0];
            buf2 = refBuf2[0]; buf2Len = refBuf2Len[0];
          }
          // Each buffer passes through truncateZeros with the length that decodePublicKey reported
          // before it is stored as an attribute.
          buf1 = SBCryptoProvPKCS11.truncateZeros(buf1, buf1Len);
          buf2 = SBCryptoProvPKCS11.truncateZeros(buf2, buf2Len);
          PubAttrs.add(0x00000120L, buf1);
          PubAttrs.add(0x00000122L, buf2);
          PubAttrs.add(0x00000104L, true);
          PubAttrs.add(0x0000010AL, true);
        }
        else if (FAlgorithm == 0x00007402)
        {
          // For DSA, every Params entry is applied through setKeyProp, so DSA_P, DSA_Q and DSA_G
          // in Params are what fill the attributes below.
          if ((Params != null))
          {
            int LastIndex = Params.getCount() - 1;
            for (int I = 0; I <= LastIndex; I++)
            {
              setKeyProp(Params.getOID(I), Params.getValue(I));
            }
          }
          
          // The buffer holds an ASN.1-wrapped integer; unformatAttributeValue strips the wrapper,
          // and the result becomes FDSAY.
          buf1 = SBUtils.cloneArray(Buffer, StartIndex, Size);
          {
            int[] refLen = new int[1]; buf1 = SBASN1Tree.unformatAttributeValue(buf1, refLen); }
          setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_Y), buf1);
          PubAttrs.add(0x00000100L, 0x00000001L);
          PubAttrs.add(0x00000130L, FDSAP);
          PubAttrs.add(0x00000131L, FDSAQ);
          PubAttrs.add(0x00000132L, FDSAG);
          PubAttrs.add(0x00000011L, FDSAY);
          PubAttrs.add(0x0000010AL, true);
        }
        else if ((FAlgorithm == 0x00007405) || (FAlgorithm == 0x00007406))
        {
          // EC keys take the curve from Params in the same way, and the buffer is the raw public
          // point.
          if ((Params != null))
          {
            int LastIndex = Params.getCount() - 1;
            for (int I = 0; I <= LastIndex; I++)
            {
              setKeyProp(Params.getOID(I), Params.getValue(I));
            }
          }
          
          buf1 = SBUtils.cloneArray(Buffer, StartIndex, Size);
          setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_Q), buf1);
          // The point is sent to the token wrapped by formatAttributeValue with tag 4, while FECQ
          // keeps it unwrapped.
          buf1 = SBASN1Tree.formatAttributeValue(4, FECQ);
          PubAttrs.add(0x00000100L, 0x00000003L);
          PubAttrs.add(0x00000180L, normalizeCurveOID(FCurveOID));
          PubAttrs.add(0x00000181L, buf1);
          PubAttrs.add(0x0000010AL, true);
        }
        else
        {
          
          throw new EElPKCS11CryptoProviderError("Unsupported public key format");
        }
        
        // Only the public list goes to the handler; addObject then creates a public key object,
        // and its handle becomes FPubHandle.
        doAttributesPrepared(TSBPKCS11CryptoObjectOperation.pcooCreatePublicKey, PubAttrs, null);
        ((TElPKCS11CryptoProvider)(FCryptoProvider)).enterCS();
        try
        {
          Index = Session.addObject(TSBPKCS11ObjectType.otPublicKey, Token, false, true, PubAttrs);
          FPubHandle = Session.getObject(Index).getHandle();
        }
        finally
        {
          ((TElPKCS11CryptoProvider)(FCryptoProvider)).leaveCS();
        }
        
        FInMemoryPublicKey = false;
      } finally {
        Object[] toFree = new Object[] {PubAttrs}; SBUtils.freeAndNil(toFree); PubAttrs = (TElPKCS11AttributeList)toFree[0];
      }
    }
    else
    {
      
      // No object exists yet; getPublic creates it from FPublicKeyBlob when it is asked for.
      FInMemoryPublicKey = true;
    }
    
  }
  
  /**
   * Imports a private key of the RSA, DSA, EC or 0x00007407 code as a private key object. Unless
   * CREATE_PUBLIC is false, it also creates a matching public key object, or a domain-parameters
   * object for 0x00007407. Label and ID go into both templates, and PERSISTENT (default false) and
   * PRIVATE (default true) control how the private object is stored. It throws when FHandle is
   * already set.
   */
  public void importSecret(byte[] Buffer, int StartIndex, int Size, TElCPParameters Params)
  {
    try
    {
      byte[] buf1 = new byte[0];
      int buf1Len = 0;
      byte[] buf2 = new byte[0];
      int buf2Len = 0;
      byte[] buf3 = new byte[0];
      int buf3Len = 0;
      byte[] buf4 = new byte[0];
      int buf4Len = 0;
      byte[] buf5 = new byte[0];
      int buf5Len = 0;
      byte[] buf6 = new byte[0];
      int buf6Len = 0;
      byte[] buf7 = new byte[0];
      int buf7Len = 0;
      byte[] buf8 = new byte[0];
      int buf8Len = 0;
      byte[] SecKey = new byte[0];
      if (FHandle != 0)
      {
        throw new EElPKCS11CryptoProviderError("Cannot import secret key to an existing key object");
      }
      
      TElPKCS11SessionInfo Session = getSession();
      TElPKCS11AttributeList Attrs = new TElPKCS11AttributeList();
      TElPKCS11AttributeList PubAttrs = new TElPKCS11AttributeList();
      try
      {
        byte[] Val = getBufferTypeParameter(Params, TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_LABEL), SBUtils.emptyArray());
        if ((Val != null ? Val.length : 0) > 0)
        {
          Attrs.add(0x00000003L, Val);
          PubAttrs.add(0x00000003L, Val);
        }
        
        Val = getBufferTypeParameter(Params, TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_ID), SBUtils.emptyArray());
        if ((Val != null ? Val.length : 0) > 0)
        {
          Attrs.add(0x00000102L, Val);
          PubAttrs.add(0x00000102L, Val);
        }
        
        // Token properties 2 and 3 add attributes 0x103 (true) and 0x162 (false), and only to the
        // private template.
        if ((Session.getTokenProp(2)))
        {
          Attrs.add(0x00000103L, true);
        }
        
        if ((Session.getTokenProp(3)))
        {
          Attrs.add(0x00000162L, false);
        }
        
        boolean Token = getBoolParameter(Params, TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_PERSISTENT), false);
        boolean Priv = getBoolParameter(Params, TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_PRIVATE), true);
        boolean CreatePub = getBoolParameter(Params, TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_CREATE_PUBLIC), true);
        // pkBuf holds exactly the Size bytes of the key, and the decoders read that rather than
        // the whole Buffer.
        byte[] pkBuf = SBUtils.cloneArray(Buffer, StartIndex, Size);
        if (FAlgorithm == 0x00007401)
        {
          // Both RSA decode calls follow the importPublic pattern: the first reports the eight
          // component lengths, the buffers are sized to them, and the second call fills them.
          Attrs.add(0x00000100L, 0x00000000L);
          PubAttrs.add(0x00000100L, 0x00000000L);
          buf1Len = 0;
          // the first call reports the component sizes, the second one fills the buffers
          {
            byte[][] refBuf1 = new byte[1][]; system.fpc_initialize_array_dynarr(refBuf1, 0); refBuf1[0] = buf1;
            int[] refBuf1Len = new int[] {buf1Len};
            byte[][] refBuf2 = new byte[1][]; system.fpc_initialize_array_dynarr(refBuf2, 0); refBuf2[0] = buf2;
            int[] refBuf2Len = new int[] {buf2Len};
            byte[][] refBuf3 = new byte[1][]; system.fpc_initialize_array_dynarr(refBuf3, 0); refBuf3[0] = buf3;
            int[] refBuf3Len = new int[] {buf3Len};
            byte[][] refBuf4 = new byte[1][]; system.fpc_initialize_array_dynarr(refBuf4, 0); refBuf4[0] = buf4;
            int[] refBuf4Len = new int[] {buf4Len};
            byte[][] refBuf5 = new byte[1][]; system.fpc_initialize_array_dynarr(refBuf5, 0); refBuf5[0] = buf5;
            int[] refBuf5Len = new int[] {buf5Len};
            byte[][] refBuf6 = new byte[1][]; system.fpc_initialize_array_dynarr(refBuf6, 0); refBuf6[0] = buf6;
            int[] refBuf6Len = new int[] {buf6Len};
            byte[][] refBuf7 = new byte[1][]; system.fpc_initialize_array_dynarr(refBuf7, 0); refBuf7[0] = buf7;
            int[] refBuf7Len = new int[] {buf7Len};
            byte[][] refBuf8 = new byte[1][]; system.fpc_initialize_array_dynarr(refBuf8, 0); refBuf8[0] = buf8;
            int[] refBuf8Len = new int[] {buf8Len};
            SBRSA.decodePrivateKey(pkBuf, refBuf1, refBuf1Len, refBuf2, refBuf2Len, refBuf3, refBuf3Len, refBuf4, refBuf4Len, refBuf5, refBuf5Len, refBuf6, refBuf6Len, refBuf7, refBuf7Len, refBuf8, refBuf8Len);
            buf1 = refBuf1[0]; buf1Len = refBuf1Len[0];
            buf2 = refBuf2[0]; buf2Len = refBuf2Len[0];
            buf3 = refBuf3[0]; buf3Len = refBuf3Len[0];
            buf4 = refBuf4[0]; buf4Len = refBuf4Len[0];
            buf5 = refBuf5[0]; buf5Len = refBuf5Len[0];
            buf6 = refBuf6[0]; buf6Len = refBuf6Len[0];
            buf7 = refBuf7[0]; buf7Len = refBuf7Len[0];
            buf8 = refBuf8[0]; buf8Len = refBuf8Len[0];
          }
          {
            byte[][] ref = new byte[1][]; system.fpc_initialize_array_dynarr(ref, 0); ref[0] = buf1; SBUtils.setLength(ref, buf1Len); buf1 = ref[0];
          }
          {
            byte[][] ref = new byte[1][]; system.fpc_initialize_array_dynarr(ref, 0); ref[0] = buf2; SBUtils.setLength(ref, buf2Len); buf2 = ref[0];
          }
          {
            byte[][] ref = new byte[1][]; system.fpc_initialize_array_dynarr(ref, 0); ref[0] = buf3; SBUtils.setLength(ref, buf3Len); buf3 = ref[0];
          }
          {
            byte[][] ref = new byte[1][]; system.fpc_initialize_array_dynarr(ref, 0); ref[0] = buf4; SBUtils.setLength(ref, buf4Len); buf4 = ref[0];
          }
          {
            byte[][] ref = new byte[1][]; system.fpc_initialize_array_dynarr(ref, 0); ref[0] = buf5; SBUtils.setLength(ref, buf5Len); buf5 = ref[0];
          }
          {
            byte[][] ref = new byte[1][]; system.fpc_initialize_array_dynarr(ref, 0); ref[0] = buf6; SBUtils.setLength(ref, buf6Len); buf6 = ref[0];
          }
          {
            byte[][] ref = new byte[1][]; system.fpc_initialize_array_dynarr(ref, 0); ref[0] = buf7; SBUtils.setLength(ref, buf7Len); buf7 = ref[0];
          }
          {
            byte[][] ref = new byte[1][]; system.fpc_initialize_array_dynarr(ref, 0); ref[0] = buf8; SBUtils.setLength(ref, buf8Len); buf8 = ref[0];
          }
          {
            byte[][] refBuf1 = new byte[1][]; system.fpc_initialize_array_dynarr(refBuf1, 0); refBuf1[0] = buf1;
            int[] refBuf1Len = new int[] {buf1Len};
            byte[][] refBuf2 = new byte[1][]; system.fpc_initialize_array_dynarr(refBuf2, 0); refBuf2[0] = buf2;
            int[] refBuf2Len = new int[] {buf2Len};
            byte[][] refBuf3 = new byte[1][]; system.fpc_initialize_array_dynarr(refBuf3, 0); refBuf3[0] = buf3;
            int[] refBuf3Len = new int[] {buf3Len};
            byte[][] refBuf4 = new byte[1][]; system.fpc_initialize_array_dynarr(refBuf4, 0); refBuf4[0] = buf4;
            int[] refBuf4Len = new int[] {buf4Len};
            byte[][] refBuf5 = new byte[1][]; system.fpc_initialize_array_dynarr(refBuf5, 0); refBuf5[0] = buf5;
            int[] refBuf5Len = new int[] {buf5Len};
            byte[][] refBuf6 = new byte[1][]; system.fpc_initialize_array_dynarr(refBuf6, 0); refBuf6[0] = buf6;
            int[] refBuf6Len = new int[] {buf6Len};
            byte[][] refBuf7 = new byte[1][]; system.fpc_initialize_array_dynarr(refBuf7, 0); refBuf7[0] = buf7;
            int[] refBuf7Len = new int[] {buf7Len};
            byte[][] refBuf8 = new byte[1][]; system.fpc_initialize_array_dynarr(refBuf8, 0); refBuf8[0] = buf8;
            int[] refBuf8Len = new int[] {buf8Len};
            SBRSA.decodePrivateKey(pkBuf, refBuf1, refBuf1Len, refBuf2, refBuf2Len, refBuf3, refBuf3Len, refBuf4, refBuf4Len, refBuf5, refBuf5Len, refBuf6, refBuf6Len, refBuf7, refBuf7Len, refBuf8, refBuf8Len);
            buf1 = refBuf1[0]; buf1Len = refBuf1Len[0];
            buf2 = refBuf2[0]; buf2Len = refBuf2Len[0];
            buf3 = refBuf3[0]; buf3Len = refBuf3Len[0];
            buf4 = refBuf4[0]; buf4Len = refBuf4Len[0];
            buf5 = refBuf5[0]; buf5Len = refBuf5Len[0];
            buf6 = refBuf6[0]; buf6Len = refBuf6Len[0];
            buf7 = refBuf7[0]; buf7Len = refBuf7Len[0];
            buf8 = refBuf8[0]; buf8Len = refBuf8Len[0];
          }
          buf1 = SBCryptoProvPKCS11.truncateZeros(buf1, buf1Len);
          buf2 = SBCryptoProvPKCS11.truncateZeros(buf2, buf2Len);
          buf3 = SBCryptoProvPKCS11.truncateZeros(buf3, buf3Len);
          buf4 = SBCryptoProvPKCS11.truncateZeros(buf4, buf4Len);
          buf5 = SBCryptoProvPKCS11.truncateZeros(buf5, buf5Len);
          buf6 = SBCryptoProvPKCS11.truncateZeros(buf6, buf6Len);
          buf7 = SBCryptoProvPKCS11.truncateZeros(buf7, buf7Len);
          buf8 = SBCryptoProvPKCS11.truncateZeros(buf8, buf8Len);
          // All eight components go into the private template as attributes 0x120 and 0x122
          // through 0x128. Only the first two, the ones importPublic also uses, go into the public
          // template.
          Attrs.add(0x00000120L, buf1);
          Attrs.add(0x00000122L, buf2);
          Attrs.add(0x00000123L, buf3);
          Attrs.add(0x00000124L, buf4);
          Attrs.add(0x00000125L, buf5);
          Attrs.add(0x00000126L, buf6);
          Attrs.add(0x00000127L, buf7);
          Attrs.add(0x00000128L, buf8);
          Attrs.add(0x00000105L, true);
          Attrs.add(0x00000108L, true);
          PubAttrs.add(0x00000120L, buf1);
          PubAttrs.add(0x00000122L, buf2);
          PubAttrs.add(0x00000104L, true);
          PubAttrs.add(0x0000010AL, true);
        }
        else if (FAlgorithm == 0x00007402)
        {
          // DSA decodes five values. The fourth goes only into the public template's 0x11
          // attribute, and the fifth, after padding, into the private template's 0x11 attribute.
          Attrs.add(0x00000100L, 0x00000001L);
          PubAttrs.add(0x00000100L, 0x00000001L);
          buf1Len = 0;
          buf2Len = 0;
          buf3Len = 0;
          buf4Len = 0;
          buf5Len = 0;
          {
            byte[][] refBuf1 = new byte[1][]; system.fpc_initialize_array_dynarr(refBuf1, 0); refBuf1[0] = buf1;
            int[] refBuf1Len = new int[] {buf1Len};
            byte[][] refBuf2 = new byte[1][]; system.fpc_initialize_array_dynarr(refBuf2, 0); refBuf2[0] = buf2;
            int[] refBuf2Len = new int[] {buf2Len};
            byte[][] refBuf3 = new byte[1][]; system.fpc_initialize_array_dynarr(refBuf3, 0); refBuf3[0] = buf3;
            int[] refBuf3Len = new int[] {buf3Len};
            byte[][] refBuf4 = new byte[1][]; system.fpc_initialize_array_dynarr(refBuf4, 0); refBuf4[0] = buf4;
            int[] refBuf4Len = new int[] {buf4Len};
            byte[][] refBuf5 = new byte[1][]; system.fpc_initialize_array_dynarr(refBuf5, 0); refBuf5[0] = buf5;
            int[] refBuf5Len = new int[] {buf5Len};
            SBDSA.decodePrivateKey(pkBuf, refBuf1, refBuf1Len, refBuf2, refBuf2Len, refBuf3, refBuf3Len, refBuf4, refBuf4Len, refBuf5, refBuf5Len);
            buf1 = refBuf1[0]; buf1Len = refBuf1Len[0];
            buf2 = refBuf2[0]; buf2Len = refBuf2Len[0];
            buf3 = refBuf3[0]; buf3Len = refBuf3Len[0];
            buf4 = refBuf4[0]; buf4Len = refBuf4Len[0];
            buf5 = refBuf5[0]; buf5Len = refBuf5Len[0];
          }
          {
            byte[][] ref = new byte[1][]; system.fpc_initialize_array_dynarr(ref, 0); ref[0] = buf1; SBUtils.setLength(ref, buf1Len); buf1 = ref[0];
          }
          {
            byte[][] ref = new byte[1][]; system.fpc_initialize_array_dynarr(ref, 0); ref[0] = buf2; SBUtils.setLength(ref, buf2Len); buf2 = ref[0];
          }
          {
            byte[][] ref = new byte[1][]; system.fpc_initialize_array_dynarr(ref, 0); ref[0] = buf3; SBUtils.setLength(ref, buf3Len); buf3 = ref[0];
          }
          {
            byte[][] ref = new byte[1][]; system.fpc_initialize_array_dynarr(ref, 0); ref[0] = buf4; SBUtils.setLength(ref, buf4Len); buf4 = ref[0];
          }
          // the private value is left-padded with zeros to 20 bytes
          if (buf5Len < 20)
          {
            // Example: a 19-byte fifth value gives buf6Len = 1 and a 20-byte buffer, while a
            // 21-byte value gives 0 and no padding.
            buf6Len = 20 - buf5Len;
          }
          else
          {
            
            buf6Len = 0;
          }
          
          {
            // The buffer is enlarged to the padded length before the second decode, which is still
            // given the unpadded length buf5Len.
            byte[][] ref = new byte[1][]; system.fpc_initialize_array_dynarr(ref, 0); ref[0] = buf5; SBUtils.setLength(ref, buf5Len + buf6Len); buf5 = ref[0];
          }
          {
            byte[][] refBuf1 = new byte[1][]; system.fpc_initialize_array_dynarr(refBuf1, 0); refBuf1[0] = buf1;
            int[] refBuf1Len = new int[] {buf1Len};
            byte[][] refBuf2 = new byte[1][]; system.fpc_initialize_array_dynarr(refBuf2, 0); refBuf2[0] = buf2;
            int[] refBuf2Len = new int[] {buf2Len};
            byte[][] refBuf3 = new byte[1][]; system.fpc_initialize_array_dynarr(refBuf3, 0); refBuf3[0] = buf3;
            int[] refBuf3Len = new int[] {buf3Len};
            byte[][] refBuf4 = new byte[1][]; system.fpc_initialize_array_dynarr(refBuf4, 0); refBuf4[0] = buf4;
            int[] refBuf4Len = new int[] {buf4Len};
            byte[][] refBuf5 = new byte[1][]; system.fpc_initialize_array_dynarr(refBuf5, 0); refBuf5[0] = buf5;
            int[] refBuf5Len = new int[] {buf5Len};
            SBDSA.decodePrivateKey(pkBuf, refBuf1, refBuf1Len, refBuf2, refBuf2Len, refBuf3, refBuf3Len, refBuf4, refBuf4Len, refBuf5, refBuf5Len);
            buf1 = refBuf1[0]; buf1Len = refBuf1Len[0];
            buf2 = refBuf2[0]; buf2Len = refBuf2Len[0];
            buf3 = refBuf3[0]; buf3Len = refBuf3Len[0];
            buf4 = refBuf4[0]; buf4Len = refBuf4Len[0];
            buf5 = refBuf5[0]; buf5Len = refBuf5Len[0];
          }
          // Shifts the decoded bytes right by buf6Len so that the gap in front can be zero-filled;
          // for example, 19 bytes at positions 0..18 move to 1..19.
          SBUtils.sbMove(buf5, 0, buf5, buf6Len, buf5Len);
          SBUtils.fillChar(buf5, buf6Len, ((byte)(0)), 0);
          Attrs.add(0x00000130L, SBUtils.cloneArray(buf1, 0, buf1Len));
          Attrs.add(0x00000131L, SBUtils.cloneArray(buf2, 0, buf2Len));
          Attrs.add(0x00000132L, SBUtils.cloneArray(buf3, 0, buf3Len));
          // The private value is stored at its padded length buf5Len + buf6Len.
          Attrs.add(0x00000011L, SBUtils.cloneArray(buf5, 0, buf5Len + buf6Len));
          PubAttrs.add(0x00000130L, SBUtils.cloneArray(buf1, 0, buf1Len));
          PubAttrs.add(0x00000131L, SBUtils.cloneArray(buf2, 0, buf2Len));
          PubAttrs.add(0x00000132L, SBUtils.cloneArray(buf3, 0, buf3Len));
          PubAttrs.add(0x00000011L, SBUtils.cloneArray(buf4, 0, buf4Len));
          Attrs.add(0x00000108L, true);
          PubAttrs.add(0x0000010AL, true);
        }
        else if ((FAlgorithm == 0x00007405) || (FAlgorithm == 0x00007406))
        {
          // Params are applied as key properties first, and that is how the curve OID used below
          // gets set.
          if ((Params != null))
          {
            int LastIndex = Params.getCount() - 1;
            for (int I = 0; I <= LastIndex; I++)
            {
              setKeyProp(Params.getOID(I), Params.getValue(I));
            }
          }
          
          // The buffer must be one ASN.1 SEQUENCE (48) holding an INTEGER (2) version equal to 1,
          // an OCTET STRING (4) private value and, as the third field, a constructed context tag
          // 0xA1 with exactly one BIT STRING (3). Any other shape throws "Invalid secret key".
          TElASN1ConstrainedTag cTag = TElASN1ConstrainedTag.createInstance();
          byte[] PubKey;
          try
          {
            TElASN1ConstrainedTag cTag1 = null;
            int Version = 0;
            {
              // SecKey first holds the whole buffer; it is replaced by the OCTET STRING content
              // once the structure checks pass.
              byte[][] ref = new byte[1][]; system.fpc_initialize_array_dynarr(ref, 0); ref[0] = SecKey; SBUtils.setLength(ref, Size); SecKey = ref[0];
            }
            SBUtils.sbMove(Buffer, StartIndex, SecKey, 0, Size);
            if (!cTag.loadFromBuffer(Buffer, StartIndex, Size))
            {
              throw new EElCryptoKeyError("Invalid secret key");
            }
            
            if (cTag.getCount() != 1)
            {
              throw new EElCryptoKeyError("Invalid secret key");
            }
            
            cTag1 = ((TElASN1ConstrainedTag)(cTag.getField(0)));
            if (!cTag1.checkType(((byte)(48)), true) || 
              ((cTag1.getCount() < 3)) || 
              (!cTag1.getField(0).checkType(((byte)(2)), false)) || 
              (!cTag1.getField(1).checkType(((byte)(4)), false)) || 
              (!cTag1.getField(2).checkType(((byte)(-95)), true)))
            {
              
              throw new EElCryptoKeyError("Invalid secret key");
            }
            
            Version = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag)(cTag1.getField(0)));
            if (Version != 1)
            {
              throw new EElCryptoKeyError("Invalid secret key");
            }
            
            SecKey = SBUtils.cloneArray(((TElASN1SimpleTag)(cTag1.getField(1))).getContent());
            // The tag at index 2 is entered, and it must contain exactly one BIT STRING.
            cTag1 = ((TElASN1ConstrainedTag)(cTag1.getField(2)));
            if (cTag1.getCount() != 1 || (!cTag1.getField(0).checkType(((byte)(3)), false)))
            {
              
              throw new EElCryptoKeyError("Invalid secret key");
            }
            
            // trimLeadingZeros drops the leading zero bytes of the BIT STRING content, including a
            // zero unused-bits byte in front of the point.
            PubKey = SBUtils.trimLeadingZeros(((TElASN1SimpleTag)(cTag1.getField(0))).getContent());
            // Set through setKeyProp so that FECD and FECQ hold the same values that go into the
            // templates.
            setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_D), SecKey);
            setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_Q), PubKey);
          } finally {
            Object[] toFree = new Object[] {cTag}; SBUtils.freeAndNil(toFree); cTag = (TElASN1ConstrainedTag)toFree[0];
          }
          Attrs.add(0x00000100L, 0x00000003L);
          PubAttrs.add(0x00000100L, 0x00000003L);
          Attrs.add(0x00000180L, normalizeCurveOID(FCurveOID));
          Attrs.add(0x00000011L, SecKey);
          Attrs.add(0x00000108L, true);
          PubAttrs.add(0x00000180L, normalizeCurveOID(FCurveOID));
          PubAttrs.add(0x00000181L, SBASN1Tree.formatAttributeValue(4, PubKey));
          PubAttrs.add(0x0000010AL, true);
        }
        else if (FAlgorithm == 0x00007407)
        {
          // The 0x00007407 code takes P and G from the DH_P and DH_G parameters for both
          // templates, and the public template becomes a domain-parameters object instead of a
          // public key.
          PubAttrs.clear();
          Attrs.add(0x00000100L, 0x00000002L);
          PubAttrs.add(0x00000100L, 0x00000002L);
          Attrs.add(0x00000130L, getBufferTypeParameter(Params, TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DH_P), SBUtils.emptyArray()));
          Attrs.add(0x00000132L, getBufferTypeParameter(Params, TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DH_G), SBUtils.emptyArray()));
          Attrs.add(0x00000011L, SBUtils.cloneArray(Buffer, StartIndex, Size));
          PubAttrs.add(0x00000130L, getBufferTypeParameter(Params, TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DH_P), SBUtils.emptyArray()));
          PubAttrs.add(0x00000132L, getBufferTypeParameter(Params, TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DH_G), SBUtils.emptyArray()));
          Attrs.add(0x0000010CL, true);
        }
        
        doAttributesPrepared(TSBPKCS11CryptoObjectOperation.pcooCreatePrivateKey, null, Attrs);
        ((TElPKCS11CryptoProvider)(FCryptoProvider)).enterCS();
        try
        {
          // FHandle is set before the public object is attempted, so a failure while creating the
          // public object leaves FHandle pointing at the new private object.
          int Index = Session.addObject(TSBPKCS11ObjectType.otPrivateKey, Token, Priv, true, Attrs);
          FHandle = Session.getObject(Index).getHandle();
          if (CreatePub)
          {
            if (FAlgorithm == 0x00007407)
            {
              doAttributesPrepared(TSBPKCS11CryptoObjectOperation.pcooCreateDomainParams, PubAttrs, null);
              Index = Session.addObject(TSBPKCS11ObjectType.otDomainParameters, Token, false, true, PubAttrs);
            }
            else
            {
              
              doAttributesPrepared(TSBPKCS11CryptoObjectOperation.pcooCreatePublicKey, PubAttrs, null);
              Index = Session.addObject(TSBPKCS11ObjectType.otPublicKey, Token, false, true, PubAttrs);
            }
            
            FPubHandle = Session.getObject(Index).getHandle();
          }
        }
        finally
        {
          ((TElPKCS11CryptoProvider)(FCryptoProvider)).leaveCS();
        }
        
      } finally {
        Object[] attrsToFree = new Object[] {Attrs}; SBUtils.freeAndNil(attrsToFree); Attrs = (TElPKCS11AttributeList)attrsToFree[0];
        Object[] pubAttrsToFree = new Object[] {PubAttrs}; SBUtils.freeAndNil(pubAttrsToFree); PubAttrs = (TElPKCS11AttributeList)pubAttrsToFree[0];
      }
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }
  
  /**
   * Writes the public key into Buffer[0] at StartIndex using a size query. With Size[0] == 0 or an
   * empty buffer, only the needed size is returned in Size[0]. Otherwise the data is copied and
   * Size[0] is set to its length, or an error is thrown if Size[0] is too small. EC keys export
   * the raw point, the DSA code exports Y as an ASN.1 INTEGER, and all other algorithms export the
   * re-encoded FPublicKeyBlob.
   */
  public void exportPublic(byte[][] Buffer, int StartIndex, int[] Size, TElCPParameters Params)
   throws EElCryptoKeyError, EElPKCS11CryptoProviderError
  {
    byte[] TmpBuf = new byte[0];
    if ((FAlgorithm == 0x00007405) || (FAlgorithm == 0x00007406))
    {
      
      if (Size[0] == 0 || (Buffer[0] != null ? Buffer[0].length : 0) == 0)
      {
        Size[0] = FECQ != null ? FECQ.length : 0;
      }
      else
      {
        
        if ((FECQ != null ? FECQ.length : 0) > Size[0])
        {
          throw new EElPKCS11CryptoProviderError("Buffer is too small");
        }
        
        Size[0] = FECQ != null ? FECQ.length : 0;
        SBUtils.sbMove(FECQ, 0, Buffer[0], StartIndex, Size[0]);
      }
      
    }
    else if (FAlgorithm != 0x00007402)
    {
      
      // Rebuilds the RSA blob from FRSAM and FRSAE in the form that FRawPublicKey selects; for
      // non-RSA algorithms the existing blob is used unchanged.
      recalculatePublicKeyBlob(FRawPublicKey);
      if (Size[0] == 0 || (Buffer[0] != null ? Buffer[0].length : 0) == 0)
      {
        Size[0] = FPublicKeyBlob != null ? FPublicKeyBlob.length : 0;
      }
      else
      {
        
        if ((FPublicKeyBlob != null ? FPublicKeyBlob.length : 0) > Size[0])
        {
          throw new EElPKCS11CryptoProviderError("Buffer is too small");
        }
        
        Size[0] = FPublicKeyBlob != null ? FPublicKeyBlob.length : 0;
        SBUtils.sbMove(FPublicKeyBlob, 0, Buffer[0], StartIndex, Size[0]);
      }
      
    }
    else
    {
      
      // Y is wrapped in an INTEGER tag (2), and the first saveToBuffer call, with size 0, only
      // yields EstSize.
      TElASN1SimpleTag Tag = TElASN1SimpleTag.createInstance();
      try
      {
        Tag.setTagId(((byte)(2)));
        Tag.setContent(FDSAY);
        int EstSize = 0;
        {
          byte[][] refTmpBuf = new byte[1][]; system.fpc_initialize_array_dynarr(refTmpBuf, 0); refTmpBuf[0] = TmpBuf;
          int[] refEstSize = new int[] {EstSize};
          Tag.saveToBuffer(refTmpBuf, refEstSize);
          TmpBuf = refTmpBuf[0];
          EstSize = refEstSize[0];
        }
        // Here the size query depends on Size[0] alone: a Size of 0 returns EstSize even when
        // Buffer[0] is non-empty, and a non-zero but smaller Size throws.
        if (Size[0] < EstSize)
        {
          if (Size[0] != 0)
          {
            throw new EElPKCS11CryptoProviderError("Buffer is too small");
          }
          
          Size[0] = EstSize;
          return;
        }
        
        {
          // TmpBuf is sized to EstSize, and the second saveToBuffer call fills it and sets Size[0]
          // to the length written.
          byte[][] ref = new byte[1][]; system.fpc_initialize_array_dynarr(ref, 0); ref[0] = TmpBuf; SBUtils.setLength(ref, EstSize); TmpBuf = ref[0];
        }
        {
          byte[][] refTmpBuf = new byte[1][]; system.fpc_initialize_array_dynarr(refTmpBuf, 0); refTmpBuf[0] = TmpBuf;
          int[] refSize = new int[] {Size[0]};
          Tag.saveToBuffer(refTmpBuf, refSize);
          TmpBuf = refTmpBuf[0];
          Size[0] = refSize[0];
        }
        SBUtils.sbMove(TmpBuf, 0, Buffer[0], StartIndex, Size[0]);
      } finally {
        Object[] toFree = new Object[] {Tag}; SBUtils.freeAndNil(toFree); Tag = (TElASN1SimpleTag)toFree[0];
      }
    }
    
  }
  
  /**
   * Exports FPrivateKeyBlob using the same size query as exportPublic; a non-exportable key
   * reports Size[0] = 0 instead of throwing.
   */
  public void exportSecret(byte[][] Buffer, int StartIndex, int[] Size, TElCPParameters Params)
   throws EElPKCS11CryptoProviderError
  {
    if ((!getIsExportable()))
    {
      Size[0] = 0;
    }
    else
    {
      
      if (Size[0] == 0 || (Buffer[0] != null ? Buffer[0].length : 0) == 0)
      {
        Size[0] = FPrivateKeyBlob != null ? FPrivateKeyBlob.length : 0;
      }
      else
      {
        
        if ((FPrivateKeyBlob != null ? FPrivateKeyBlob.length : 0) > Size[0])
        {
          throw new EElPKCS11CryptoProviderError("Buffer is too small");
        }
        
        Size[0] = FPrivateKeyBlob != null ? FPrivateKeyBlob.length : 0;
        SBUtils.sbMove(FPrivateKeyBlob, 0, Buffer[0], StartIndex, Size[0]);
      }
      
    }
    
  }
  
  /**
   * Creates a key of the same algorithm through the provider and copies every cached component
   * field into it. For a regular session, the handles are passed as properties with the session
   * first, so the later key-handle and public-handle assignments can trigger reloadPublicKeyInfo
   * in the copy. For an on-demand session, the handle fields are assigned directly without any
   * reload.
   */
  public TElCustomCryptoKey clone(TElCPParameters Params)
  {
    TElCustomCryptoKey result = getCryptoProvider().createKey(FAlgorithm, 0, Params);
    TElPKCS11CryptoKey Key = ((TElPKCS11CryptoKey)(result));
    Key.FPrivateKeyBlob = SBUtils.cloneArray(FPrivateKeyBlob);
    Key.FPublicKeyBlob = SBUtils.cloneArray(FPublicKeyBlob);
    Key.FRawPublicKey = FRawPublicKey;
    Key.FIV = SBUtils.cloneArray(FIV);
    Key.FRSAM = SBUtils.cloneArray(FRSAM);
    Key.FRSAE = SBUtils.cloneArray(FRSAE);
    Key.FDSAP = SBUtils.cloneArray(FDSAP);
    Key.FDSAQ = SBUtils.cloneArray(FDSAQ);
    Key.FDSAG = SBUtils.cloneArray(FDSAG);
    Key.FDSAY = SBUtils.cloneArray(FDSAY);
    Key.FKeyID = SBUtils.cloneArray(FKeyID);
    Key.FKeySubject = SBUtils.cloneArray(FKeySubject);
    Key.FInMemoryPublicKey = FInMemoryPublicKey;
    Key.FCurveOID = SBUtils.cloneArray(FCurveOID);
    Key.FECQ = SBUtils.cloneArray(FECQ);
    Key.FECD = SBUtils.cloneArray(FECD);
    // getSession throws here if this key's own session cannot be found.
    if (!getSession().getIsOnDemandSession()){
      result.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_SESSION_HANDLE), SBCryptoProvUtils.getBufferFromInt64(FSessionHandle));
      result.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_KEY_HANDLE), SBCryptoProvUtils.getBufferFromInt64(FHandle));
      result.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_PUBKEY_HANDLE), SBCryptoProvUtils.getBufferFromInt64(FPubHandle));
    }
    else
    {
      // If the new key owns an object, that object is dropped before the handle fields are
      // overwritten.
      if (Key.FDisposeTokenObject){
        Key.dropObject();
      }
      Key.FInMemoryPublicKey = false;
      // From here on, both keys refer to the same session objects.
      Key.FSessionHandle = FSessionHandle;
      Key.FHandle = FHandle;
      Key.FPubHandle = FPubHandle;
    }
    
    return result;
  }
  
  /**
   * Returns a full clone, private handle included, not a public-only copy.
   */
  public TElCustomCryptoKey clonePublic(TElCPParameters Params)
  {
    return clone(Params);
  }
  
  /**
   * Clears the whole key through reset, not only the public part.
   */
  public void clearPublic()
  {
    reset();
  }
  
  /**
   * Only the exportable blob is emptied; the handles and token objects stay.
   */
  public void clearSecret()
  {
    byte[][] ref = new byte[1][]; system.fpc_initialize_array_dynarr(ref, 0); ref[0] = FPrivateKeyBlob; SBUtils.setLength(ref, 0); FPrivateKeyBlob = ref[0];
  }
  
  /**
   * Answers a property by comparing PropID with each known id in turn. It returns whatever
   * cloneArray gives for the matching cached field, a handle as a 64-bit buffer, or a fixed value.
   * An unknown id returns Default as given.
   */
  public byte[] getKeyProp(byte[] PropID, byte[] Default)
  {
    long Han;
    byte[] result;
    if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_KEY_HANDLE)))
    {
      
      result = SBCryptoProvUtils.getBufferFromInt64(FHandle);
    }
    else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_SESSION_HANDLE)))
    {
      
      result = SBCryptoProvUtils.getBufferFromInt64(FSessionHandle);
    }
    else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_PUBKEY_HANDLE)))
    {
      
      result = SBCryptoProvUtils.getBufferFromInt64(FPubHandle);
    }
    else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_KEYFORMAT)))
    {
      
      // KEYFORMAT is answered with the PKCS#1 constant for every algorithm, not only RSA.
      result = TByteArrayConst.assign(SBCryptoProvPKCS11.SB_KEYPROP_RSA_KEYFORMAT_PKCS1);
    }
    else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_RSA_RAWKEY)))
    {
      
      result = SBCryptoProvUtils.getBufferFromBool(FRawPublicKey);
    }
    else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_RSA_M)))
    {
      
      result = SBUtils.cloneArray(FRSAM);
    }
    else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_RSA_E)))
    {
      
      result = SBUtils.cloneArray(FRSAE);
    }
    else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_P)))
    {
      
      result = SBUtils.cloneArray(FDSAP);
    }
    else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_Q)))
    {
      
      result = SBUtils.cloneArray(FDSAQ);
    }
    else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_G)))
    {
      
      result = SBUtils.cloneArray(FDSAG);
    }
    else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_Y)))
    {
      
      result = SBUtils.cloneArray(FDSAY);
    }
    else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_QBITS)))
    {
      
      // Bit length of Q from its byte length; for example, a 20-byte Q gives 160.
      result = SBCryptoProvUtils.getBufferFromInteger((FDSAQ != null ? FDSAQ.length : 0) << 3);
    }
    else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_HASH_ALGORITHM)))
    {
      
      // The hash algorithm property is always the SHA-1 OID.
      result = TByteArrayConst.assign(SBConstants.SB_OID_SHA1);
    }
    else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_CURVE)))
    {
      
      result = SBUtils.cloneArray(FCurveOID);
    }
    else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_Q)))
    {
      
      result = SBUtils.cloneArray(FECQ);
    }
    else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_D)))
    {
      
      result = SBUtils.cloneArray(FECD);
    }
    else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_ID)))
    {
      
      // An empty ID is fetched from the token on the first request, from the key object or else
      // from the public object, and cached in FKeyID. The read goes through the provider's module
      // and the provider's session handle, not FSessionHandle.
      if ((FKeyID != null ? FKeyID.length : 0) == 0)
      {
        if (FHandle == 0)
        {
          if (FPubHandle == 0)
          {
            Han = 0;
          }
          else
          {
            Han = FPubHandle;
          }
          
        }
        else
        {
          
          Han = FHandle;
        }
        
        if (Han != 0)
        {
          try
          {
            // Any failure is ignored, and FKeyID keeps its previous empty value.
            FKeyID = TElPKCS11Utils.getObjectAttribute(TElPKCS11Utils.class, ((TElPKCS11CryptoProvider)(FCryptoProvider)).FModule, ((TElPKCS11CryptoProvider)(FCryptoProvider)).FSessionHandle, Han, 0x00000102L);
          } catch (Throwable e) {
            // the attribute may be unavailable; the cached value is returned
          }
        }
        
      }
      
      result = SBUtils.cloneArray(FKeyID);
    }
    else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_SUBJECT)))
    {
      
      // The subject uses the same lazy fetch, handle fallback and error handling, with attribute
      // 0x101.
      if ((FKeySubject != null ? FKeySubject.length : 0) == 0)
      {
        if (FHandle == 0)
        {
          if (FPubHandle == 0)
          {
            Han = 0;
          }
          else
          {
            Han = FPubHandle;
          }
          
        }
        else
        {
          
          Han = FHandle;
        }
        
        if (Han != 0)
        {
          try
          {
            FKeySubject = TElPKCS11Utils.getObjectAttribute(TElPKCS11Utils.class, ((TElPKCS11CryptoProvider)(FCryptoProvider)).FModule, ((TElPKCS11CryptoProvider)(FCryptoProvider)).FSessionHandle, Han, 0x00000101L);
          } catch (Throwable e) {
            // the attribute may be unavailable; the cached value is returned
          }
        }
        
      }
      
      result = SBUtils.cloneArray(FKeySubject);
    }
    else
    {
      
      result = Default;
    }
    
    return result;
  }
  
  /**
   * Stores a property by id. Setting the session, key or public handle reloads the public
   * components from the token once a session handle and an object handle are both known, so the
   * session handle may be set before or after the object handles. Other supported ids overwrite
   * their cached field. Unsupported ids, among them the RSA modulus and exponent, are ignored.
   */
  public void setKeyProp(byte[] PropID, byte[] Value)
  {
    if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_SESSION_HANDLE)))
    {
      
      // A value of 0 clears the handle without a reload.
      FSessionHandle = SBCryptoProvUtils.getInt64PropFromBuffer(Value, 0);
      if ((FSessionHandle != 0) && (FHandle != 0))
      {
        reloadPublicKeyInfo();
      }
      
    }
    else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_KEY_HANDLE)))
    {
      
      FHandle = SBCryptoProvUtils.getInt64PropFromBuffer(Value, 0);
      if ((FSessionHandle != 0) && (FHandle != 0))
      {
        reloadPublicKeyInfo();
      }
      
    }
    else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_PUBKEY_HANDLE)))
    {
      
      FPubHandle = SBCryptoProvUtils.getInt64PropFromBuffer(Value, 0);
      // A public handle alone is enough to trigger the reload, which covers public-only keys.
      if ((FSessionHandle != 0) && ((FHandle != 0) || (FPubHandle != 0)))
      {
        reloadPublicKeyInfo();
      }
      
    }
    else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_RSA_RAWKEY)))
    {
      
      // Only changes the encoding used from now on; FPublicKeyBlob is not re-encoded here.
      FRawPublicKey = SBCryptoProvUtils.getBoolFromBuffer(Value, false);
    }
    else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_P)))
    {
      
      FDSAP = SBUtils.cloneArray(Value);
    }
    else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_Q)))
    {
      
      FDSAQ = SBUtils.cloneArray(Value);
    }
    else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_G)))
    {
      
      FDSAG = SBUtils.cloneArray(Value);
    }
    else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_Y)))
    {
      
      FDSAY = SBUtils.cloneArray(Value);
    }
    else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_ID)))
    {
      
      FKeyID = SBUtils.cloneArray(Value);
    }
    else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_SUBJECT)))
    {
      
      FKeySubject = SBUtils.cloneArray(Value);
    }
    else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_CURVE)))
    {
      
      // The curve is stored as given; normalizeCurveOID accepts it with or without the OID header
      // when it is written.
      FCurveOID = SBUtils.cloneArray(Value);
    }
    else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_Q)))
    {
      
      FECQ = SBUtils.cloneArray(Value);
    }
    else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_D)))
    {
      
      FECD = SBUtils.cloneArray(Value);
    }
    
  }
  
  /**
   * Returns Def when Pars is null or lacks ParName. Otherwise it returns the boolean decoded from
   * the stored value, with Def passed to getBoolFromBuffer as its fallback.
   */
  protected final boolean getBoolParameter(TElCPParameters Pars, byte[] ParName, boolean Def)
  {
    boolean result = Def;
    if ((Pars != null))
    {
      int Idx = Pars.indexOf(ParName);
      if (Idx >= 0){
        result = SBCryptoProvUtils.getBoolFromBuffer(Pars.getValue(Idx), Def);
      }
    }
    
    return result;
  }
  
  /**
   * Same lookup as getBoolParameter but for byte values; the Def array itself is returned when the
   * parameter is missing.
   */
  protected final byte[] getBufferTypeParameter(TElCPParameters Pars, byte[] ParName, byte[] Def)
  {
    byte[] result = Def;
    if ((Pars != null))
    {
      int Idx = Pars.indexOf(ParName);
      if (Idx >= 0){
        result = SBUtils.cloneArray(Pars.getValue(Idx));
      }
    }
    
    return result;
  }
  
  /**
   * Refreshes the cached public components from the objects at FHandle and FPubHandle, using
   * FSessionHandle and the provider's module. RSA reads the modulus and exponent and rebuilds
   * FPublicKeyBlob; DSA reads P, Q and G from the key object and Y from the public object; EC
   * reads the curve and the point. Other algorithms only have FInMemoryPublicKey cleared.
   */
  protected final void reloadPublicKeyInfo()
  {
    byte[] V1;
    byte[] V2;
    byte[] V3;
    byte[] V4;
    // When the key owns its object, dropObject runs before any attribute is read.
    if ((FDisposeTokenObject))
    {
      dropObject();
    }
    
    FInMemoryPublicKey = false;
    if (FAlgorithm != 0x00007401)
    {
      if (FAlgorithm != 0x00007402)
      {
        if (FAlgorithm == 0x00007405 || FAlgorithm == 0x00007406)
        {
          
          // EC attributes arrive ASN.1-wrapped; unformatAttributeValue strips the wrapper so that
          // FCurveOID and FECQ hold bare values, which importPublic and importSecret wrap again.
          V1 = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, ((TElPKCS11CryptoProvider)(getCryptoProvider())).FModule, FSessionHandle, FHandle, 0x00000180L, SBUtils.emptyArray());
          if ((V1 != null ? V1.length : 0) > 0)
          {
            int[] refLen = new int[1];
            FCurveOID = SBASN1Tree.unformatAttributeValue(V1, refLen);
          }
          
          V2 = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, ((TElPKCS11CryptoProvider)(getCryptoProvider())).FModule, FSessionHandle, FHandle, 0x00000181L, SBUtils.emptyArray());
          // When the key object does not provide the point, the public object at FPubHandle is
          // tried next.
          if ((V2 != null ? V2.length : 0) == 0)
          {
            
            if (FPubHandle != 0)
            {
              V2 = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, ((TElPKCS11CryptoProvider)(getCryptoProvider())).FModule, FSessionHandle, FPubHandle, 0x00000181L, SBUtils.emptyArray());
            }
            
          }
          
          int[] refLen = new int[1];
          FECQ = SBASN1Tree.unformatAttributeValue(V2, refLen);
        }
        
      }
      else
      {
        
        // P, Q and G come from the key object; Y comes from the public object.
        V1 = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, ((TElPKCS11CryptoProvider)(getCryptoProvider())).FModule, FSessionHandle, FHandle, 0x00000130L, SBUtils.emptyArray());
        V2 = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, ((TElPKCS11CryptoProvider)(getCryptoProvider())).FModule, FSessionHandle, FHandle, 0x00000131L, SBUtils.emptyArray());
        V3 = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, ((TElPKCS11CryptoProvider)(getCryptoProvider())).FModule, FSessionHandle, FHandle, 0x00000132L, SBUtils.emptyArray());
        // Without FPubHandle, FDSAY is set empty.
        if (FPubHandle == 0)
        {
          V4 = SBUtils.emptyArray();
        }
        else
        {
          
          V4 = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, ((TElPKCS11CryptoProvider)(getCryptoProvider())).FModule, FSessionHandle, FPubHandle, 0x00000011L, SBUtils.emptyArray());
        }
        
        FDSAP = V1;
        FDSAQ = V2;
        FDSAG = V3;
        FDSAY = V4;
        trimDSAParams();
      }
      
    }
    else
    {
      
      // Modulus and exponent come from attributes 0x120 and 0x122, the same ones importPublic and
      // importSecret write.
      V1 = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, ((TElPKCS11CryptoProvider)(getCryptoProvider())).FModule, FSessionHandle, FHandle, 0x00000120L, SBUtils.emptyArray());
      V2 = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, ((TElPKCS11CryptoProvider)(getCryptoProvider())).FModule, FSessionHandle, FHandle, 0x00000122L, SBUtils.emptyArray());
      FRSAM = V1;
      FRSAE = V2;
      // An empty exponent or a single zero byte is replaced by the provider's default exponent;
      // for example, an exponent read as {0x00} becomes the default from the options.
      if (((FRSAE != null ? FRSAE.length : 0) == 0) || ((FRSAE != null ? FRSAE.length : 0) == 1) && ((FRSAE[0] & 0xFF) == 0))
      {
        FRSAE = SBUtils.cloneArray(((TElPKCS11CryptoProviderOptions)(getCryptoProvider().getOptions())).getDefaultRSAPublicExponent());
      }
      
      trimParams();
      // encodePublicKey runs twice: the first call reports Size, and the second writes into the
      // blob after it has been sized; the blob is then cut to the final Size.
      int Size = 0;
      {
        byte[][] refBlob = new byte[1][]; system.fpc_initialize_array_dynarr(refBlob, 0); refBlob[0] = FPublicKeyBlob;
        int[] refSize = new int[] {Size};
        SBRSA.encodePublicKey(FRSAM, FRSAE, TByteArrayConst.assign(SBConstants.SB_OID_RSAENCRYPTION), refBlob, refSize, FRawPublicKey);
        FPublicKeyBlob = refBlob[0];
        Size = refSize[0];
      }
      {
        byte[][] ref = new byte[1][]; system.fpc_initialize_array_dynarr(ref, 0); ref[0] = FPublicKeyBlob; SBUtils.setLength(ref, Size); FPublicKeyBlob = ref[0];
      }
      {
        byte[][] refBlob = new byte[1][]; system.fpc_initialize_array_dynarr(refBlob, 0); refBlob[0] = FPublicKeyBlob;
        int[] refSize = new int[] {Size};
        SBRSA.encodePublicKey(FRSAM, FRSAE, TByteArrayConst.assign(SBConstants.SB_OID_RSAENCRYPTION), refBlob, refSize, FRawPublicKey);
        FPublicKeyBlob = refBlob[0];
        Size = refSize[0];
      }
      {
        byte[][] ref = new byte[1][]; system.fpc_initialize_array_dynarr(ref, 0); ref[0] = FPublicKeyBlob; SBUtils.setLength(ref, Size); FPublicKeyBlob = ref[0];
      }
    }
    
  }
  
  /**
   * Decodes the RSA modulus and exponent from FPublicKeyBlob, with FRawPublicKey choosing the
   * format. Non-RSA algorithms and an empty blob leave the fields unchanged. A blob that reports
   * no sizes, or that fails to decode, leaves both fields empty.
   */
  protected final void refreshPublicKeyValues()
  {
    byte[] AlgID = new byte[0];
    byte[] TmpBuf = new byte[0];
    int ESize;
    if ((FPublicKeyBlob != null ? FPublicKeyBlob.length : 0) > 0 && getAlgorithm() == 0x00007401)
    {
      int MSize = 0;
      ESize = 0;
      // the first call only reports the sizes of the modulus and the exponent
      {
        byte[][] refM = new byte[1][]; system.fpc_initialize_array_dynarr(refM, 0); refM[0] = TmpBuf;
        int[] refMSize = new int[] {MSize};
        byte[][] refE = new byte[1][]; system.fpc_initialize_array_dynarr(refE, 0); refE[0] = TmpBuf;
        int[] refESize = new int[] {ESize};
        byte[][] refAlgID = new byte[1][]; system.fpc_initialize_array_dynarr(refAlgID, 0); refAlgID[0] = AlgID;
        SBRSA.decodePublicKey(FPublicKeyBlob, refM, refMSize, refE, refESize, refAlgID, FRawPublicKey);
        MSize = refMSize[0];
        ESize = refESize[0];
        AlgID = refAlgID[0];
      }
      // Both sizes must be positive; for example, a probe that reports MSize 256 and ESize 3 sizes
      // the fields to 256 and 3 bytes before the real decode.
      if (MSize > 0 && ESize > 0)
      {
        {
          byte[][] ref = new byte[1][]; system.fpc_initialize_array_dynarr(ref, 0); ref[0] = FRSAM; SBUtils.setLength(ref, MSize); FRSAM = ref[0];
        }
        {
          byte[][] ref = new byte[1][]; system.fpc_initialize_array_dynarr(ref, 0); ref[0] = FRSAE; SBUtils.setLength(ref, ESize); FRSAE = ref[0];
        }
        boolean Decoded;
        {
          byte[][] refM = new byte[1][]; system.fpc_initialize_array_dynarr(refM, 0); refM[0] = FRSAM;
          int[] refMSize = new int[] {MSize};
          byte[][] refE = new byte[1][]; system.fpc_initialize_array_dynarr(refE, 0); refE[0] = FRSAE;
          int[] refESize = new int[] {ESize};
          byte[][] refAlgID = new byte[1][]; system.fpc_initialize_array_dynarr(refAlgID, 0); refAlgID[0] = AlgID;
          Decoded = SBRSA.decodePublicKey(FPublicKeyBlob, refM, refMSize, refE, refESize, refAlgID, FRawPublicKey);
          FRSAM = refM[0];
          MSize = refMSize[0];
          FRSAE = refE[0];
          ESize = refESize[0];
        }
        if (!Decoded)
        {
          {
            byte[][] ref = new byte[1][]; system.fpc_initialize_array_dynarr(ref, 0); ref[0] = FRSAM; SBUtils.setLength(ref, 0); FRSAM = ref[0];
          }
          {
            byte[][] ref = new byte[1][]; system.fpc_initialize_array_dynarr(ref, 0); ref[0] = FRSAE; SBUtils.setLength(ref, 0); FRSAE = ref[0];
          }
        }
        else
        {
          
          {
            byte[][] ref = new byte[1][]; system.fpc_initialize_array_dynarr(ref, 0); ref[0] = FRSAM; SBUtils.setLength(ref, MSize); FRSAM = ref[0];
          }
          {
            byte[][] ref = new byte[1][]; system.fpc_initialize_array_dynarr(ref, 0); ref[0] = FRSAE; SBUtils.setLength(ref, ESize); FRSAE = ref[0];
          }
          // Trimming after the decode keeps the fields in the same form that reloadPublicKeyInfo
          // produces, so equals compares like with like.
          trimParams();
        }
        
      }
      else
      {
        
        {
          byte[][] ref = new byte[1][]; system.fpc_initialize_array_dynarr(ref, 0); ref[0] = FRSAM; SBUtils.setLength(ref, 0); FRSAM = ref[0];
        }
        {
          byte[][] ref = new byte[1][]; system.fpc_initialize_array_dynarr(ref, 0); ref[0] = FRSAE; SBUtils.setLength(ref, 0); FRSAE = ref[0];
        }
      }
      
    }
    
  }
  
  /**
   * Passes the RSA modulus and exponent through trimParam.
   */
  protected final void trimParams()
  {
    FRSAM = SBCryptoProvPKCS11.trimParam(FRSAM);
    FRSAE = SBCryptoProvPKCS11.trimParam(FRSAE);
  }
  
  /**
   * Passes the four DSA fields read from the token through trimParam.
   */
  protected final void trimDSAParams()
  {
    FDSAP = SBCryptoProvPKCS11.trimParam(FDSAP);
    FDSAQ = SBCryptoProvPKCS11.trimParam(FDSAQ);
    FDSAG = SBCryptoProvPKCS11.trimParam(FDSAG);
    FDSAY = SBCryptoProvPKCS11.trimParam(FDSAY);
  }
  
  /**
   * Preparation is not supported; both prepare methods throw, and cancelPreparation does nothing.
   */
  public void prepareForEncryption(boolean MultiUse)
   throws EElPKCS11CryptoProviderError
  {
    throw new EElPKCS11CryptoProviderError("Unsupported feature");
  }
  
  public void prepareForSigning(boolean MultiUse)
   throws EElPKCS11CryptoProviderError
  {
    throw new EElPKCS11CryptoProviderError("Unsupported feature");
  }
  
  public void cancelPreparation()
  {
  }
  
  /**
   * No asynchronous operation exists here, so the result is always false.
   */
  public boolean asyncOperationFinished()
  {
    boolean result = false;
    return result;
  }
  
  /**
   * Rebuilds FPublicKeyBlob from FRSAM and FRSAE for the RSA code and leaves other algorithms
   * alone. The first encode only measures, in the wrapped form; the second writes in the form
   * RawPublicKey selects, and if it fails the method throws.
   */
  protected final void recalculatePublicKeyBlob(boolean RawPublicKey)
   throws EElCryptoKeyError
  {
    int OutSize;
    if ((FAlgorithm == 0x00007401))
    {
      OutSize = 0;
      boolean BlobSuccess;
      {
        byte[][] refBlob = new byte[1][]; system.fpc_initialize_array_dynarr(refBlob, 0); refBlob[0] = FPublicKeyBlob;
        int[] refOutSize = new int[] {OutSize};
        SBRSA.encodePublicKey(FRSAM, FRSAE, TByteArrayConst.assign(SBConstants.SB_OID_RSAENCRYPTION), 
          refBlob, refOutSize, false);
        FPublicKeyBlob = refBlob[0];
        OutSize = refOutSize[0];
      }
      {
        byte[][] ref = new byte[1][]; system.fpc_initialize_array_dynarr(ref, 0); ref[0] = FPublicKeyBlob; SBUtils.setLength(ref, OutSize); FPublicKeyBlob = ref[0];
      }
      {
        byte[][] refBlob = new byte[1][]; system.fpc_initialize_array_dynarr(refBlob, 0); refBlob[0] = FPublicKeyBlob;
        int[] refOutSize = new int[] {OutSize};
        BlobSuccess = 
          SBRSA.encodePublicKey(FRSAM, FRSAE, TByteArrayConst.assign(SBConstants.SB_OID_RSAENCRYPTION), 
          refBlob, refOutSize, RawPublicKey);
        FPublicKeyBlob = refBlob[0];
        OutSize = refOutSize[0];
      }
      if (!BlobSuccess)
      {
        throw new EElCryptoKeyError("Internal error");
      }
      
      {
        byte[][] ref = new byte[1][]; system.fpc_initialize_array_dynarr(ref, 0); ref[0] = FPublicKeyBlob; SBUtils.setLength(ref, OutSize); FPublicKeyBlob = ref[0];
      }
    }
    
  }
  
  /**
   * Returns the OID in encoded form. When the input already starts with the tag byte and its
   * second byte equals the remaining length, cloneArray's result is returned; otherwise a two-byte
   * header is prepended. Example: a 5-byte raw OID becomes 7 bytes {6, 5, ...}, and a 7-byte input
   * {6, 5, ...} is taken as already encoded.
   */
  protected final byte[] normalizeCurveOID(byte[] OID)
  {
    byte[] result = new byte[0];
    boolean Normalized;
    // an already encoded OID starts with the OBJECT IDENTIFIER tag followed by its length
    if ((OID != null ? OID.length : 0) >= 2)
    {
      Normalized = ((SB_INTNL_ASN1_OBJECT & 0xFF) == (OID[0] & 0xFF)) && ((OID[1] & 0xFF) == (OID != null ? OID.length : 0) - 2);
    }
    else
    {
      
      Normalized = false;
    }
    
    if (!Normalized)
    {
      {
        // The result is two bytes longer than the input: the tag byte, then the input length taken
        // modulo 256.
        byte[][] ref = new byte[1][]; system.fpc_initialize_array_dynarr(ref, 0); ref[0] = result; SBUtils.setLength(ref, (OID != null ? OID.length : 0) + 2); result = ref[0];
      }
      result[0] = (byte)(SB_INTNL_ASN1_OBJECT & 0xFF);
      result[1] = (byte)((OID != null ? OID.length : 0) & 0xFF);
      SBUtils.sbMove(OID, 0, result, 2, OID != null ? OID.length : 0);
    }
    else
    {
      
      result = SBUtils.cloneArray(OID);
    }
    
    return result;
  }
  
  /**
   * Looks up the curve's key size in the module-independent EC parameter directory, keyed by the
   * raw FCurveOID.
   */
  protected final int getECKeyBits()
  {
    int result = SBCryptoProvPKCS11.pkcs11ECParamsDirectory().getKeyBits(FCurveOID);
    return result;
  }
  
  /**
   * Generates an RSA key pair on the token in the given session and points this key at the two new
   * objects. The templates are serialized into native buffers, and the module's key-pair
   * generation runs under the provider lock. Afterwards the handles are registered with the
   * session, and reloadPublicKeyInfo fills the modulus, exponent and blob. Reached from generate
   * after reset, FDisposeTokenObject is false, so dropObject later only forgets the handles.
   */
  protected final void generateRSA(int Bits, long SessionHandle)
   throws EElUnicodeError, EElPKCS11CryptoProviderError, NoSuchFieldException
  {
    try
    {
      TElPKCS11Module M;
      JNI.CK_MECHANISM Mech;
      JNI.Pointer PubAttrsPin;
      JNI.Pointer PrivAttrsPin;
      JNI.Pointer MechPin = null;
      M = getModule();
      Mech = new JNI.CK_MECHANISM();
      long hPubKey = 0;
      long hPrivKey = 0;
      // The mechanism takes no parameter, so the pointer and length are 0.
      Mech.mechanism = 0x0000000000000000L;
      Mech.pParameter = 0;
      Mech.ulParameterLen = 0;
      TElPKCS11AttributeList PubAttrs = new TElPKCS11AttributeList();
      TElPKCS11AttributeList PrivAttrs = new TElPKCS11AttributeList();
      try
      {
        PubAttrs.add(0x00000001L, true);
        PubAttrs.add(0x00000121L, ((int)(Bits)));
        // The public exponent is 65537, added through addIntegerOptEnc rather than as a plain
        // integer.
        PubAttrs.addIntegerOptEnc(0x00000122L, 65537L);
        PubAttrs.add(0x00000104L, true);
        PubAttrs.add(0x0000010AL, true);
        if ((FKeyID != null ? FKeyID.length : 0) > 0)
        {
          PubAttrs.add(0x00000102L, FKeyID);
        }
        
        PrivAttrs.add(0x00000001L, true);
        PrivAttrs.add(0x00000002L, true);
        if ((FKeyID != null ? FKeyID.length : 0) > 0)
        {
          PrivAttrs.add(0x00000102L, FKeyID);
        }
        
        PrivAttrs.add(0x00000105L, true);
        PrivAttrs.add(0x00000108L, true);
        // FKeyID and FKeySubject survive the reset in generate, so values set before generation
        // label both objects.
        if ((FKeySubject != null ? FKeySubject.length : 0) > 0)
        {
          PubAttrs.add(0x00000101L, FKeySubject);
          PrivAttrs.add(0x00000101L, FKeySubject);
        }
        
        doAttributesPrepared(TSBPKCS11CryptoObjectOperation.pcooGenerateKeyPair, PubAttrs, PrivAttrs);
        // serialize with a null pointer only reports the byte size; that size allocates the native
        // buffer, which the second serialize fills.
        int PubSize = 0;
        int PrivSize = 0;
        {
          int[] refPubSize = new int[] {PubSize}; PubAttrs.serialize(JNI.Pointer.NULL, refPubSize); PubSize = refPubSize[0]; }
        {
          int[] refPrivSize = new int[] {PrivSize}; PrivAttrs.serialize(JNI.Pointer.NULL, refPrivSize); PrivSize = refPrivSize[0]; }
        PubAttrsPin = JNI.Pointer.getInstance(PubSize);
        try
        {
          PrivAttrsPin = JNI.Pointer.getInstance(PrivSize);
          try
          {
            {
              int[] refPubSize = new int[] {PubSize}; PubAttrs.serialize(PubAttrsPin, refPubSize); }
            {
              int[] refPrivSize = new int[] {PrivSize}; PrivAttrs.serialize(PrivAttrsPin, refPrivSize); }
            // The nested finally blocks free the native buffers in reverse order of allocation,
            // even when generation fails.
            MechPin = Mech.getPointer();
            try
            {
              ((TElPKCS11CryptoProvider)(FCryptoProvider)).enterCS();
              try
              {
                int CS = 59;
                long[] refPubKey = new long[] {hPubKey};
                long[] refPrivKey = new long[] {hPrivKey};
                long Err = 
                  SBPKCS11Base.c_GenerateKeyPair(M.getHLib(), SessionHandle, MechPin, 
                  PubAttrsPin, PubAttrs.getCount(), PrivAttrsPin, PrivAttrs.getCount(), 
                  refPubKey, refPrivKey); 
                hPubKey = refPubKey[0];
                hPrivKey = refPrivKey[0];
                // 59 is passed with Err to pkcs11CheckError, which raises on failure; the finally
                // block still releases the lock.
                SBPKCS11Base.pkcs11CheckError(M.getHLib(), CS, Err);
              } finally {
                ((TElPKCS11CryptoProvider)(FCryptoProvider)).leaveCS();
              }
              
            } finally {
              MechPin.free();
            }
            
          } finally {
            PrivAttrsPin.free();
          }
          
        } finally {
          PubAttrsPin.free();
        }
        
        // State changes only after a successful call; if generation throws, the key stays in its
        // reset state.
        FAlgorithm = ((int)(0x00007401));
        FHandle = hPrivKey;
        FPubHandle = hPubKey;
        FSessionHandle = SessionHandle;
        // If the module does not know the session, the handles are kept anyway but not registered.
        TElPKCS11SessionInfo Sess = M.getSessionByHandle(SessionHandle);
        if ((Sess != null))
        {
          Sess.addGeneratedObject(hPubKey);
          Sess.addGeneratedObject(hPrivKey);
        }
        
        // Fills FRSAM, FRSAE and FPublicKeyBlob from the new objects, because generation itself
        // returns only the handles.
        reloadPublicKeyInfo();
      } finally {
        Object[] pubToFree = new Object[] {PubAttrs}; SBUtils.freeAndNil(pubToFree); PubAttrs = (TElPKCS11AttributeList)pubToFree[0];
        Object[] privToFree = new Object[] {PrivAttrs}; SBUtils.freeAndNil(privToFree); PrivAttrs = (TElPKCS11AttributeList)privToFree[0];
      }
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }
  
  /**
   * Generates DSA domain parameters locally with SBDSA.generateEx, using Bits for P and 160 for Q.
   * The token then generates a key pair for those parameters, and the handles are adopted the same
   * way as in generateRSA.
   */
  protected final void generateDSA(int Bits, long SessionHandle)
   throws EElUnicodeError, EElPKCS11CryptoProviderError, NoSuchFieldException
  {
    try
    {
      byte[] P = new byte[0];
      byte[] Q = new byte[0];
      byte[] G = new byte[0];
      byte[] Y = new byte[0];
      byte[] X = new byte[0];
      long hPubKey = 0;
      long hPrivKey = 0;
      TElPKCS11Module M = getModule();
      int PSize = 0;
      int QSize = 0;
      int GSize = 0;
      int YSize = 0;
      int XSize = 0;
      // the domain parameters are generated locally; the first call reports the sizes
      {
        byte[][] refP = new byte[1][]; system.fpc_initialize_array_dynarr(refP, 0); refP[0] = P;
        int[] refPSize = new int[] {PSize};
        byte[][] refQ = new byte[1][]; system.fpc_initialize_array_dynarr(refQ, 0); refQ[0] = Q;
        int[] refQSize = new int[] {QSize};
        byte[][] refG = new byte[1][]; system.fpc_initialize_array_dynarr(refG, 0); refG[0] = G;
        int[] refGSize = new int[] {GSize};
        byte[][] refY = new byte[1][]; system.fpc_initialize_array_dynarr(refY, 0); refY[0] = Y;
        int[] refYSize = new int[] {YSize};
        byte[][] refX = new byte[1][]; system.fpc_initialize_array_dynarr(refX, 0); refX[0] = X;
        int[] refXSize = new int[] {XSize};
        // generateEx runs twice: the first call reports the five buffer sizes, and the second
        // fills the buffers after they have been sized; the length trims after each call keep the
        // arrays at the reported sizes.
        SBDSA.generateEx(Bits, 160, refP, refPSize, refQ, refQSize, refG, refGSize, refY, refYSize, refX, refXSize, new TSBMathProgressFunc(), null);
        P = refP[0]; PSize = refPSize[0];
        Q = refQ[0]; QSize = refQSize[0];
        G = refG[0]; GSize = refGSize[0];
        Y = refY[0]; YSize = refYSize[0];
        X = refX[0]; XSize = refXSize[0];
      }
      {
        byte[][] ref = new byte[1][]; system.fpc_initialize_array_dynarr(ref, 0); ref[0] = P; SBUtils.setLength(ref, PSize); P = ref[0];
      }
      {
        byte[][] ref = new byte[1][]; system.fpc_initialize_array_dynarr(ref, 0); ref[0] = Q; SBUtils.setLength(ref, QSize); Q = ref[0];
      }
      {
        byte[][] ref = new byte[1][]; system.fpc_initialize_array_dynarr(ref, 0); ref[0] = G; SBUtils.setLength(ref, GSize); G = ref[0];
      }
      {
        byte[][] ref = new byte[1][]; system.fpc_initialize_array_dynarr(ref, 0); ref[0] = Y; SBUtils.setLength(ref, YSize); Y = ref[0];
      }
      {
        byte[][] ref = new byte[1][]; system.fpc_initialize_array_dynarr(ref, 0); ref[0] = X; SBUtils.setLength(ref, XSize); X = ref[0];
      }
      {
        byte[][] refP = new byte[1][]; system.fpc_initialize_array_dynarr(refP, 0); refP[0] = P;
        int[] refPSize = new int[] {PSize};
        byte[][] refQ = new byte[1][]; system.fpc_initialize_array_dynarr(refQ, 0); refQ[0] = Q;
        int[] refQSize = new int[] {QSize};
        byte[][] refG = new byte[1][]; system.fpc_initialize_array_dynarr(refG, 0); refG[0] = G;
        int[] refGSize = new int[] {GSize};
        byte[][] refY = new byte[1][]; system.fpc_initialize_array_dynarr(refY, 0); refY[0] = Y;
        int[] refYSize = new int[] {YSize};
        byte[][] refX = new byte[1][]; system.fpc_initialize_array_dynarr(refX, 0); refX[0] = X;
        int[] refXSize = new int[] {XSize};
        SBDSA.generateEx(Bits, 160, refP, refPSize, refQ, refQSize, refG, refGSize, refY, refYSize, refX, refXSize, new TSBMathProgressFunc(), null);
        P = refP[0]; PSize = refPSize[0];
        Q = refQ[0]; QSize = refQSize[0];
        G = refG[0]; GSize = refGSize[0];
        Y = refY[0]; YSize = refYSize[0];
        X = refX[0]; XSize = refXSize[0];
      }
      {
        byte[][] ref = new byte[1][]; system.fpc_initialize_array_dynarr(ref, 0); ref[0] = P; SBUtils.setLength(ref, PSize); P = ref[0];
      }
      {
        byte[][] ref = new byte[1][]; system.fpc_initialize_array_dynarr(ref, 0); ref[0] = Q; SBUtils.setLength(ref, QSize); Q = ref[0];
      }
      {
        byte[][] ref = new byte[1][]; system.fpc_initialize_array_dynarr(ref, 0); ref[0] = G; SBUtils.setLength(ref, GSize); G = ref[0];
      }
      {
        byte[][] ref = new byte[1][]; system.fpc_initialize_array_dynarr(ref, 0); ref[0] = Y; SBUtils.setLength(ref, YSize); Y = ref[0];
      }
      {
        byte[][] ref = new byte[1][]; system.fpc_initialize_array_dynarr(ref, 0); ref[0] = X; SBUtils.setLength(ref, XSize); X = ref[0];
      }
      JNI.CK_MECHANISM Mech = new JNI.CK_MECHANISM();
      Mech.mechanism = 0x0000000000000010L;
      Mech.pParameter = 0;
      Mech.ulParameterLen = 0;
      TElPKCS11AttributeList PubAttrs = new TElPKCS11AttributeList();
      TElPKCS11AttributeList PrivAttrs = new TElPKCS11AttributeList();
      try
      {
        // Only P, Q and G go into the public template, and the token creates the key values for
        // them.
        PubAttrs.add(0x00000001L, true);
        PubAttrs.add(0x00000002L, true);
        PubAttrs.add(0x00000104L, false);
        PubAttrs.add(0x0000010AL, true);
        PubAttrs.add(0x00000106L, false);
        PubAttrs.add(0x00000130L, P);
        PubAttrs.add(0x00000131L, Q);
        PubAttrs.add(0x00000132L, G);
        PrivAttrs.add(0x00000001L, true);
        PrivAttrs.add(0x00000002L, true);
        PrivAttrs.add(0x00000103L, true);
        PrivAttrs.add(0x00000105L, false);
        PrivAttrs.add(0x00000108L, true);
        PrivAttrs.add(0x00000107L, false);
        if ((FKeyID != null ? FKeyID.length : 0) > 0)
        {
          PubAttrs.add(0x00000102L, FKeyID);
          PrivAttrs.add(0x00000102L, FKeyID);
        }
        
        if ((FKeySubject != null ? FKeySubject.length : 0) > 0)
        {
          PubAttrs.add(0x00000101L, FKeySubject);
          PrivAttrs.add(0x00000101L, FKeySubject);
        }
        
        doAttributesPrepared(TSBPKCS11CryptoObjectOperation.pcooGenerateKeyPair, PubAttrs, PrivAttrs);
        int Size = 0;
        {
          // Same two-pass serialize as in generateRSA: the first call measures, and the native
          // buffer is allocated to that size.
          int[] refSize = new int[] {Size}; PubAttrs.serialize(null, refSize); Size = refSize[0]; }
        int PrivSize = 0;
        {
          int[] refPrivSize = new int[] {PrivSize}; PrivAttrs.serialize(null, refPrivSize); PrivSize = refPrivSize[0]; }
        JNI.Pointer AttrsPin = JNI.Pointer.getInstance(Size);
        try
        {
          {
            int[] refSize = new int[] {Size}; PubAttrs.serialize(AttrsPin, refSize); }
          JNI.Pointer PrivAttrsPin = JNI.Pointer.getInstance(PrivSize);
          try
          {
            {
              int[] refPrivSize = new int[] {PrivSize}; PrivAttrs.serialize(PrivAttrsPin, refPrivSize); }
            JNI.Pointer MechPin = Mech.getPointer();
            try
            {
              ((TElPKCS11CryptoProvider)(FCryptoProvider)).enterCS();
              try
              {
                int CS = 59;
                long[] refPubKey = new long[] {hPubKey};
                long[] refPrivKey = new long[] {hPrivKey};
                long Err = 
                  SBPKCS11Base.c_GenerateKeyPair(M.getHLib(), SessionHandle, MechPin, 
                  AttrsPin, PubAttrs.getCount(), PrivAttrsPin, PrivAttrs.getCount(), 
                  refPubKey, refPrivKey); 
                hPubKey = refPubKey[0];
                hPrivKey = refPrivKey[0];
                SBPKCS11Base.pkcs11CheckError(M.getHLib(), CS, Err);
              } finally {
                ((TElPKCS11CryptoProvider)(FCryptoProvider)).leaveCS();
              }
              
            } finally {
              MechPin.free();
            }
            
          } finally {
            PrivAttrsPin.free();
          }
          
        } finally {
          AttrsPin.free();
        }
        
        // FAlgorithm is set to the DSA code only after the token call has succeeded.
        FAlgorithm = ((int)(0x00007402));
        FHandle = hPrivKey;
        FPubHandle = hPubKey;
        FSessionHandle = SessionHandle;
        TElPKCS11SessionInfo Sess = M.getSessionByHandle(SessionHandle);
        if ((Sess != null))
        {
          Sess.addGeneratedObject(hPubKey);
          Sess.addGeneratedObject(hPrivKey);
        }
        
        // Reads P, Q and G back from the private object and Y from the public object into the
        // cached fields.
        reloadPublicKeyInfo();
      } finally {
        Object[] pubToFree = new Object[] {PubAttrs}; SBUtils.freeAndNil(pubToFree); PubAttrs = (TElPKCS11AttributeList)pubToFree[0];
        Object[] privToFree = new Object[] {PrivAttrs}; SBUtils.freeAndNil(privToFree); PrivAttrs = (TElPKCS11AttributeList)privToFree[0];
      }
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }
  
  /**
   * Generates an EC key pair on the token for CurveOID, passing the curve in encoded form in the
   * public template. On success the key takes the 0x00007406 code, and FCurveOID holds the curve
   * as it was passed.
   */
  protected final void generateECDSA(byte[] CurveOID, long SessionHandle)
   throws EElUnicodeError, EElPKCS11CryptoProviderError, NoSuchFieldException
  {
    try
    {
      TElPKCS11Module M = getModule();
      JNI.CK_MECHANISM Mech = new JNI.CK_MECHANISM();
      long hPubKey = 0;
      long hPrivKey = 0;
      Mech.mechanism = 0x0000000000001040L;
      Mech.pParameter = 0;
      Mech.ulParameterLen = 0;
      TElPKCS11AttributeList PubAttrs = new TElPKCS11AttributeList();
      TElPKCS11AttributeList PrivAttrs = new TElPKCS11AttributeList();
      try
      {
        PubAttrs.add(0x00000001L, true);
        PubAttrs.add(0x00000002L, true);
        PubAttrs.add(0x0000010AL, true);
        // normalizeCurveOID lets callers pass the curve with or without its OID header.
        PubAttrs.add(0x00000180L, normalizeCurveOID(CurveOID));
        PrivAttrs.add(0x00000001L, true);
        PrivAttrs.add(0x00000002L, true);
        PrivAttrs.add(0x00000103L, true);
        PrivAttrs.add(0x00000108L, true);
        if ((FKeyID != null ? FKeyID.length : 0) > 0)
        {
          PubAttrs.add(0x00000102L, FKeyID);
          PrivAttrs.add(0x00000102L, FKeyID);
        }
        
        if ((FKeySubject != null ? FKeySubject.length : 0) > 0)
        {
          PubAttrs.add(0x00000101L, FKeySubject);
          PrivAttrs.add(0x00000101L, FKeySubject);
        }
        
        doAttributesPrepared(TSBPKCS11CryptoObjectOperation.pcooGenerateKeyPair, PubAttrs, PrivAttrs);
        int Size = 0;
        {
          int[] refSize = new int[] {Size}; PubAttrs.serialize(null, refSize); Size = refSize[0]; }
        int PrivSize = 0;
        {
          int[] refPrivSize = new int[] {PrivSize}; PrivAttrs.serialize(null, refPrivSize); PrivSize = refPrivSize[0]; }
        JNI.Pointer AttrsPin = JNI.Pointer.getInstance(Size);
        try
        {
          {
            int[] refSize = new int[] {Size}; PubAttrs.serialize(AttrsPin, refSize); }
          JNI.Pointer PrivAttrsPin = JNI.Pointer.getInstance(PrivSize);
          try
          {
            {
              int[] refPrivSize = new int[] {PrivSize}; PrivAttrs.serialize(PrivAttrsPin, refPrivSize); }
            JNI.Pointer MechPin = Mech.getPointer();
            try
            {
              ((TElPKCS11CryptoProvider)(FCryptoProvider)).enterCS();
              try
              {
                int CS = 59;
                long[] refPubKey = new long[] {hPubKey};
                long[] refPrivKey = new long[] {hPrivKey};
                long Err = 
                  SBPKCS11Base.c_GenerateKeyPair(M.getHLib(), SessionHandle, MechPin, 
                  AttrsPin, PubAttrs.getCount(), PrivAttrsPin, PrivAttrs.getCount(), 
                  refPubKey, refPrivKey); 
                hPubKey = refPubKey[0];
                hPrivKey = refPrivKey[0];
                SBPKCS11Base.pkcs11CheckError(M.getHLib(), CS, Err);
              } finally {
                ((TElPKCS11CryptoProvider)(FCryptoProvider)).leaveCS();
              }
              
            } finally {
              MechPin.free();
            }
            
          } finally {
            PrivAttrsPin.free();
          }
          
        } finally {
          AttrsPin.free();
        }
        
        // Both EC algorithm codes end up as 0x00007406 after generation.
        FAlgorithm = ((int)(0x00007406));
        FHandle = hPrivKey;
        FPubHandle = hPubKey;
        FSessionHandle = SessionHandle;
        FCurveOID = SBUtils.cloneArray(CurveOID);
        TElPKCS11SessionInfo Sess = M.getSessionByHandle(SessionHandle);
        if ((Sess != null))
        {
          Sess.addGeneratedObject(hPubKey);
          Sess.addGeneratedObject(hPrivKey);
        }
        
        reloadPublicKeyInfo();
      } finally {
        Object[] pubToFree = new Object[] {PubAttrs}; SBUtils.freeAndNil(pubToFree); PubAttrs = (TElPKCS11AttributeList)pubToFree[0];
        Object[] privToFree = new Object[] {PrivAttrs}; SBUtils.freeAndNil(privToFree); PrivAttrs = (TElPKCS11AttributeList)privToFree[0];
      }
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }
  
  /**
   * Generates a secret key of Bits/8 bytes on the token and makes this key its owner. The session
   * is looked up by the SessionHandle argument because generate's reset has already zeroed
   * FSessionHandle, so getSession could not find it.
   */
  protected final void generateSecretKey(int Bits, long SessionHandle)
   throws EElUnicodeError, EElPKCS11CryptoProviderError, NoSuchFieldException
  {
    try
    {
      long hKey = 0;
      // Any existing key object is released before the new one is generated.
      if (FHandle != 0)
      {
        dropObject();
      }

      TElPKCS11Module M = getModule();
      TElPKCS11SessionInfo Sess = null;
      // Same linear scan as getSession, but matched against the SessionHandle argument.
      int I1 = M.getSessionCount() - 1;
      for (int I = 0; I1 >= I; I++)
      {
        if (M.getSession(I).getHandle() == SessionHandle)
        {
          Sess = M.getSession(I);
          break;
        }
        
        
        if (I1 == I)
          break;
      }

      if (Sess == null)
      {
        throw new EElPKCS11CryptoProviderError("PKCS#11 session not found");
      }

      JNI.CK_MECHANISM Mech = new JNI.CK_MECHANISM();
      Mech.mechanism = 0x0000000000000350L;
      int Index;
      TElPKCS11AttributeList Attrs = new TElPKCS11AttributeList();
      try
      {
        // Value length in bytes. For example, Bits 256 gives 32; Bits that are not a multiple of 8
        // are rounded down, so 130 gives 16.
        Attrs.add(0x00000161L, Bits >>> 3);
        doAttributesPrepared(TSBPKCS11CryptoObjectOperation.pcooGenerateKey, Attrs, null);
        int Size = 0;
        {
          int[] refSize = new int[] {Size}; Attrs.serialize(null, refSize); Size = refSize[0]; }
        JNI.Pointer AttrBufPin = JNI.Pointer.getInstance(Size);
        try
        {
          {
            int[] refSize = new int[] {Size}; Attrs.serialize(AttrBufPin, refSize); }
          JNI.Pointer MechPin = Mech.getPointer();
          try
          {
            ((TElPKCS11CryptoProvider)(FCryptoProvider)).enterCS();
            try
            {
              int CS = 58;
              long[] refKey = new long[] {hKey};
              long Err = 
                SBPKCS11Base.c_GenerateKey(M.getHLib(), SessionHandle, MechPin, 
                AttrBufPin, Attrs.getCount(), refKey); 
              hKey = refKey[0];
              SBPKCS11Base.pkcs11CheckError(M.getHLib(), CS, Err);
            } finally {
              ((TElPKCS11CryptoProvider)(FCryptoProvider)).leaveCS();
            }
            
          } finally {
            MechPin.free();
          }
          
        } finally {
          AttrBufPin.free();
        }
        
        // The session records the new handle and returns its index, which is used after the list
        // is freed to read the handle back.
        Index = Sess.addGeneratedObject(hKey);
        FDisposeTokenObject = true;
      }
      finally
      {
        Object[] toFree = new Object[] {Attrs}; SBUtils.freeAndNil(toFree); Attrs = (TElPKCS11AttributeList)toFree[0];
      }
      FHandle = Sess.getObject(Index).getHandle();
      FSessionHandle = SessionHandle;
      // The algorithm becomes 0x00007022 whichever symmetric or MAC algorithm was requested.
      FAlgorithm = ((int)(0x00007022));
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }
  
  /**
   * True when the key object is a secret key of key type 0x10, the type that acquireObject
   * assigns.
   */
  protected final boolean isGenericSecret()
  {
    TElPKCS11Object Obj = getSession().getObjectByHandle(FHandle);
    boolean result = (Obj instanceof TElPKCS11SecretKeyObject) && 
      ((TElPKCS11SecretKeyObject)(Obj)).getPKCS11KeyType() == 0x00000010L;
    return result;
  }
  
  /**
   * Creates a session secret-key object for RealAlgorithm from this generic secret key's value and
   * returns its handle; this key keeps its own object. The algorithm converter supplies the key
   * type for RealAlgorithm and Mode, and a combination it does not know throws.
   */
  protected final long createRealSymmetricKeyCopy(int RealAlgorithm, int Mode)
   throws EElPKCS11CryptoProviderError, EElPKCS11ModuleError, NoSuchFieldException
  {
    long result = 0;
    if ((!isGenericSecret()))
    {
      throw new EElPKCS11CryptoProviderError("Object is not a generic secret key");
    }
    
    TElPKCS11SessionInfo Sess = getSession();
    Sess.getObjectByHandle(FHandle);
    // getValue reads attribute 0x11 from the generic key; its checks on the algorithm and object
    // type apply here too.
    byte[] KeyValue = SBUtils.cloneArray(getValue());
    int Idx;
    TElPKCS11AlgorithmInfo Info;
    // Modes 0 and 2 are looked up as padded, while any other Mode, such as 1, is looked up as
    // unpadded.
    boolean PaddingUsed = Mode == 0 || Mode == 2;
    Idx = SBPKCS11Base.pkcs11AlgorithmConverter().find(RealAlgorithm, Mode, 1, PaddingUsed);
    if (Idx < 0)
    {
      throw new EElPKCS11CryptoProviderError("Unsupported algorithm (%d)", new Object[]{ RealAlgorithm });
    }
    
    Info = SBPKCS11Base.pkcs11AlgorithmConverter().getAlgorithmInfo(Idx);
    TElPKCS11AttributeList Attrs = new TElPKCS11AttributeList();
    try
    {
      Attrs.add(0x00000100L, Info.getKeyMechanism());
      Attrs.add(0x00000011L, KeyValue);
      doAttributesPrepared(TSBPKCS11CryptoObjectOperation.pcooCreateSecretKey, null, Attrs);
      ((TElPKCS11CryptoProvider)(FCryptoProvider)).enterCS();
      try
      {
        // Created as a session object (Token false) wherever this key's object lives; the returned
        // handle is not stored in this key.
        Idx = Sess.addObject(TSBPKCS11ObjectType.otSecretKey, false, true, true, Attrs);
        result = Sess.getObject(Idx).getHandle();
      }
      finally
      {
        ((TElPKCS11CryptoProvider)(FCryptoProvider)).leaveCS();
      }
      
    }
    finally
    {
      Object[] toFree = new Object[] {Attrs}; SBUtils.freeAndNil(toFree); Attrs = (TElPKCS11AttributeList)toFree[0];
    }
    

    return result;
  }

  /**
   * Leaves every field at its Java default, with no provider and no reset.
   */
  public TElPKCS11CryptoKey() {
  }

  /**
   * Creates a key through the class method create__fpcvirtualclassmethod__, looked up by name on
   * class c, so a subclass passed as c can supply its own creation method.
   */
  public static TElPKCS11CryptoKey create(Class<?> c, TElCustomCryptoProvider CryptoProvider)
  {
    CreateKeyProcVar pv = new CreateKeyProcVar();
    new CreateKeyProcVar(c, "create__fpcvirtualclassmethod__", new Class[] {Class.class, TElCustomCryptoProvider.class}).fpcDeepCopy(pv);
    return pv.invoke(CryptoProvider);
  }
  
  /**
   * Default creation method used by create; it builds a key with the provider constructor.
   */
  public static TElPKCS11CryptoKey create__fpcvirtualclassmethod__(Class<?> c, TElCustomCryptoProvider CryptoProvider)
  {
    TElPKCS11CryptoKey result = new TElPKCS11CryptoKey(CryptoProvider);
    return result;
  }
  
  /**
   * Empty; it is called from the static initializer.
   */
  public static void fpc_init_typed_consts_helper()
  {
  }
  
  // rethrows any throwable unchanged, including checked ones not declared by the caller
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    // The cast to T is unchecked, so thrown leaves unchanged; callers write throw rethrow(t), so
    // the compiler treats that path as ending.
    throw (T) thrown;
  }

  /**
   * Procedure-variable wrapper that invokes the bound creation method and casts its result to
   * TElPKCS11CryptoKey.
   */
  private static final class CreateKeyProcVar extends FpcBaseProcVarType {
    public CreateKeyProcVar() {
    }

    public CreateKeyProcVar(Object inst, String methodName, Class[] argTypes) {
      super(inst, methodName, argTypes);
    }

    public CreateKeyProcVar(TMethod meth) {
      super(meth);
    }

    /**
     * invokeObjectFunc runs the bound method with CryptoProvider as its only argument.
     */
    public final TElPKCS11CryptoKey invoke(TElCustomCryptoProvider CryptoProvider)
    {
      TElPKCS11CryptoKey result = (TElPKCS11CryptoKey)invokeObjectFunc(new Object[] {CryptoProvider});
      return result;
    }
  }
  
}
