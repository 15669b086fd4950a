/*
 * Wraps a JCA engine behind the library's crypto-context interface. init maps a numeric algorithm
 * ID to a JCA name and creates one kind of engine: a Cipher for symmetric algorithms, a Signature
 * (plus a PKCS#1 RSA Cipher for RSA) for public-key algorithms, a Mac, or a MessageDigest. Each
 * engine comes from the provider's JCE provider when one is set and from the platform lookup
 * otherwise. FContextType records which branch was taken, and every accessor switches on it,
 * throwing for contexts it does not apply to. The signature hash comes from context properties and
 * defaults to SHA-1, and setContextProp can later swap the DSA signature engine. Size, mode and
 * padding properties are read-only: their setters throw or accept only the current value.
 */
package ObnoRix.Base;

import java.security.MessageDigest;
import java.security.Signature;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.Cipher;
import javax.crypto.Mac;

import org.freepascal.rtl.system;

/**
 * Engine fields are set only by init, so a context built with the no-argument constructor has none
 * of them set.
 */
class TElJCECryptoContext extends TElCustomCryptoContext 
{
  /**
   * The numeric ID passed to init, after OID lookup when the OID constructor is used; getMode and
   * getKeySize switch on it.
   */
  protected int FAlgorithm;
  protected boolean FUseAlgorithmPrefix;
  /**
   * Changed only through the input-is-hash property and only in a public-key context; for DSA it
   * also decides which Signature engine is held.
   */
  protected boolean FInputIsHash;
  /**
   * True when the chosen signature name contains RSA after its first character, which holds for
   * every RSA name built in init and for no DSA one.
   */
  protected boolean FRSA;
  /**
   * Selects the RSA signature for the generic RSA IDs; init resets it to SHA-1 before reading
   * Params.
   */
  protected byte[] FHashOID;
  protected TSBJCECryptoContextType FContextType;
  /**
   * Set only for MAC and hash contexts; it stays ccoUndefined for cipher and public-key contexts.
   */
  protected TSBJCECryptoContextOperation FOperation;
  protected MessageDigest FHashFunction;
  /**
   * Holds the symmetric cipher, or for RSA contexts an RSA/ECB/PKCS1Padding cipher; it is null for
   * DSA, MAC and hash contexts.
   */
  protected Cipher FCipher;       
  protected Signature FSignature; 
  protected TElJCECryptoKey FKey;
  protected Mac FMac;
  protected byte[] FBuf;
  protected byte[] FSpool;

  static
  {
    // The helper is empty, so loading the class does no work here.
    fpc_init_typed_consts_helper();
  }

  /**
   * Resets the per-context state, picks one branch by algorithm class, then applies every
   * parameter again through setContextProp; any exception, checked or not, leaves through rethrow
   * unchanged.
   */
  protected final void init(int Algorithm, int Mode, TElCustomCryptoKey Key, TElCPParameters Params)
      throws EElJCECryptoProviderError
  {
    try
    {
      // Checked before any field is touched, so a wrong provider or a key of another type leaves
      // the context as it was; a null key passes this check.
      if ((!(FProvider instanceof TElJCECryptoProvider)) || ((Key != null) && (!(Key instanceof TElJCECryptoKey))))
      {
        throw new EElJCECryptoProviderError("Invalid cryptographic provider");
      }
      // Routes FBuf through a one-element holder so SBUtils.setLength can replace the array
      // reference, then stores the result back; FBuf is truncated to zero length on every init.
      byte[][] bufHolder = new byte[1][];
      system.fpc_initialize_array_dynarr(bufHolder, 0);
      bufHolder[0] = FBuf;
      SBUtils.setLength(bufHolder, 0, false);
      FBuf = bufHolder[0];
      FContextType = TSBJCECryptoContextType.cctUndefined;
      FOperation = TSBJCECryptoContextOperation.ccoUndefined;
      FInputIsHash = false;
      FRSA = false;
      FHashOID = TByteArrayConst.assign(SBConstants.SB_OID_SHA1);
      FUseAlgorithmPrefix = true;
      FKey = ((TElJCECryptoKey)Key);
      FAlgorithm = Algorithm;

      byte[] Tmp = null;
      if (Params != null)
      {
        // The hash-function OID is read first and the hash-algorithm value second, so when both
        // are present and non-empty the second wins; empty or absent values keep SHA-1.
        Tmp = Params.getFirstValueByOID(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_HASH_FUNC_OID));
        if ((Tmp != null ? Tmp.length : 0) > 0)
        {
          FHashOID = Tmp;
        }
        Tmp = Params.getFirstValueByOID(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_HASH_ALGORITHM));
        if ((Tmp != null ? Tmp.length : 0) > 0)
        {
          FHashOID = Tmp;
        }
      }
      String AlgName = "";
      if (SBConstants.isSymmetricKeyAlgorithm(Algorithm))
      {
        // Every block cipher here runs CBC with NoPadding, so callers must supply whole blocks;
        // the three IDs that map to AES share one transformation.
        switch (Algorithm)
        {
          case 28677:
          case 28678:
          case 28679:
          {
            AlgName = "AES/CBC/NoPadding";
            break;
          }
          case 28688:
          {
            AlgName = "Blowfish/CBC/NoPadding";
            break;
          }
          case 28673:
          {
            AlgName = "ARCFOUR";
            break;
          }
          case 28675:
          {
            AlgName = "DESede/CBC/NoPadding";
            break;
          }
          case 28674:
          {
            AlgName = "DES/CBC/NoPadding";
            break;
          }
          default:
          {
            throw new EElJCECryptoProviderError(SBStrUtils.format("Unsupported algorithm (%d)", new Object[] {Algorithm}));
          }
        }
        FContextType = TSBJCECryptoContextType.cctSymCrypto;
        // A null JCE provider means the platform's default lookup; the same rule repeats for every
        // engine below.
        if (((TElJCECryptoProvider)FProvider).getJCEProvider() == null)
        {
          FCipher = Cipher.getInstance(AlgName);
        }
        else
        {
          FCipher = Cipher.getInstance(AlgName, ((TElJCECryptoProvider)FProvider).getJCEProvider());
        }
      }
      else if (SBConstants.isPublicKeyAlgorithm(Algorithm))
      {
        // Runs before the ID is validated, so an oversize key is rejected even for an ID that
        // would later be reported as unsupported.
        checkKeyLength(Key);
        switch (Algorithm)
        {
          // plain RSA: the signature algorithm follows the hash OID
          case 0:
          case 29697:
          {
            if (SBUtils.compareContent(FHashOID, TByteArrayConst.assign_2(SBConstants.SB_OID_MD2)))
            {
              AlgName = "MD2withRSA";
            }
            else if (SBUtils.compareContent(FHashOID, TByteArrayConst.assign_2(SBConstants.SB_OID_MD5)))
            {
              AlgName = "MD5withRSA";
            }
            else if (SBUtils.compareContent(FHashOID, TByteArrayConst.assign_2(SBConstants.SB_OID_SHA1)))
            {
              AlgName = "SHA1withRSA";
            }
            else if (SBUtils.compareContent(FHashOID, TByteArrayConst.assign_2(SBConstants.SB_OID_SHA256)))
            {
              AlgName = "SHA256withRSA";
            }
            else if (SBUtils.compareContent(FHashOID, TByteArrayConst.assign_2(SBConstants.SB_OID_SHA384)))
            {
              AlgName = "SHA384withRSA";
            }
            else if (SBUtils.compareContent(FHashOID, TByteArrayConst.assign_2(SBConstants.SB_OID_SHA512)))
            {
              AlgName = "SHA512withRSA";
            }
            else
            {
              throw new EElJCECryptoProviderError(SBStrUtils.format("Unsupported algorithm (%d)", new Object[] {Algorithm}));
            }
            break;
          }
          // Each fixed-hash RSA ID overwrites FHashOID with its own hash, e.g. ID 8 yields
          // SHA256withRSA and the SHA-256 OID, until the parameter loop at the end of init applies
          // Params again.
          case 1:
          {
            AlgName = "MD2withRSA";
            FHashOID = TByteArrayConst.assign(SBConstants.SB_OID_MD2);
            break;
          }
          case 2:
          {
            AlgName = "MD5withRSA";
            FHashOID = TByteArrayConst.assign(SBConstants.SB_OID_MD5);
            break;
          }
          case 3:
          {
            AlgName = "SHA1withRSA";
            FHashOID = TByteArrayConst.assign(SBConstants.SB_OID_SHA1);
            break;
          }
          case 8:
          {
            AlgName = "SHA256withRSA";
            FHashOID = TByteArrayConst.assign(SBConstants.SB_OID_SHA256);
            break;
          }
          case 9:
          {
            AlgName = "SHA384withRSA";
            FHashOID = TByteArrayConst.assign(SBConstants.SB_OID_SHA384);
            break;
          }
          case 10:
          {
            AlgName = "SHA512withRSA";
            FHashOID = TByteArrayConst.assign(SBConstants.SB_OID_SHA512);
            break;
          }
          case 4:
          case 5:
          case 29698:
          {
            // Only SHA-1 is accepted for DSA; any other hash OID taken from Params makes init
            // throw.
            if (SBUtils.compareContent(FHashOID, TByteArrayConst.assign_2(SBConstants.SB_OID_SHA1)))
            {
              AlgName = "SHA1withDSA";
            }
            else
            {
              throw new EElJCECryptoProviderError(SBStrUtils.format("Unsupported algorithm (%d)", new Object[] {Algorithm}));
            }
            break;
          }
          default:
          {
            throw new EElJCECryptoProviderError(SBStrUtils.format("Unsupported algorithm (%d)", new Object[] {Algorithm}));
          }
        }
        FContextType = TSBJCECryptoContextType.cctPKICrypto;

        if (((TElJCECryptoProvider)FProvider).getJCEProvider() == null)
        {
          FSignature = Signature.getInstance(AlgName);
        }
        else
        {
          FSignature = Signature.getInstance(AlgName, ((TElJCECryptoProvider)FProvider).getJCEProvider());
        }

        // system.Pos is 1-based and returns 0 when the text is absent, so > 1 means RSA appears
        // after the first character: MD5withRSA gives 8, SHA1withDSA gives 0.
        if (system.Pos("RSA", AlgName) > 1)
        {
          FRSA = true;
        }
        else
        {
          FRSA = false;
        }

        // Only RSA contexts get a cipher; DSA contexts keep FCipher null, which estimateOutputSize
        // reports as an invalid context.
        if (FRSA)
        {
          if (((TElJCECryptoProvider)FProvider).getJCEProvider() == null)
          {
            FCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
          }
          else
          {
            FCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", ((TElJCECryptoProvider)FProvider).getJCEProvider());
          }
        }
      }
      else if (SBConstants.isMACAlgorithm(Algorithm))
      {
        switch (Algorithm)
        {
          case 29441:
          {
            AlgName = "HmacSHA1";
            break;
          }
          case 29446:
          {
            AlgName = "HmacMD5";
            break;
          }
          case 29443:
          {
            AlgName = "HmacSHA256";
            break;
          }
          case 29444:
          {
            AlgName = "HmacSHA384";
            break;
          }
          case 29445:
          {
            AlgName = "HmacSHA512";
            break;
          }
          default:
          {
            throw new EElJCECryptoProviderError(SBStrUtils.format("Unsupported algorithm (%d)", new Object[] {Algorithm}));
          }
        }
        if (((TElJCECryptoProvider)FProvider).getJCEProvider() == null)
        {
          FMac = Mac.getInstance(AlgName);
        }
        else
        {
          FMac = Mac.getInstance(AlgName, ((TElJCECryptoProvider)FProvider).getJCEProvider());
        }
        // MAC and hash contexts fix FOperation here because each has only one operation.
        FContextType = TSBJCECryptoContextType.cctMac;
        FOperation = TSBJCECryptoContextOperation.ccoMac;
      }
      else if (SBConstants.isHashAlgorithm(Algorithm))
      {
        switch (Algorithm)
        {
          case 28931:
          {
            AlgName = "MD2";
            break;
          }
          case 28930:
          {
            AlgName = "MD5";
            break;
          }
          case 28929:
          {
            AlgName = "SHA1";
            break;
          }
          case 28932:
          {
            AlgName = "SHA-256";
            break;
          }
          case 28933:
          {
            AlgName = "SHA-384";
            break;
          }
          case 28934:
          {
            AlgName = "SHA-512";
            break;
          }
          default:
          {
            throw new EElJCECryptoProviderError(SBStrUtils.format("Unsupported algorithm (%d)", new Object[] {Algorithm}));
          }
        }
        if (((TElJCECryptoProvider)FProvider).getJCEProvider() == null)
        {
          FHashFunction = MessageDigest.getInstance(AlgName);
        }
        else
        {
          FHashFunction = MessageDigest.getInstance(AlgName, ((TElJCECryptoProvider)FProvider).getJCEProvider());
        }
        FContextType = TSBJCECryptoContextType.cctHash;
        FOperation = TSBJCECryptoContextOperation.ccoHash;
      }
      else
      {
        throw new EElJCECryptoProviderError(SBStrUtils.format("Unsupported algorithm (%d)", new Object[] {Algorithm}));
      }
      // Runs after FContextType and FRSA are set, because setContextProp honours input-is-hash
      // only in a public-key context and uses FRSA to decide whether to swap the DSA engine; hash
      // OID parameters are written into FHashOID again here, after the signature name was chosen.
      if (Params != null)
      {
        int i = 0;
        for (int stop = Params.getCount() - 1; i <= stop; i++)
        {
          setContextProp(Params.getOID(i), Params.getValue(i));
        }
      }
    }
    catch (Throwable e)
    {
      // Lets checked provider and JCA exceptions escape unchanged even though only
      // EElJCECryptoProviderError is declared.
      throw rethrow(e);
    }
  }

  /**
   * Drops the engine and key references before the base clean-up; FBuf and FHashOID are left in
   * place.
   */
  public void Destroy()
  {
    FCipher = null;
    FSignature = null;
    FHashFunction = null;
    FMac = null;
    FKey = null;
    super.Destroy();
  }

  public int getAlgorithm()
  {
    return FAlgorithm;
  }

  public int getAlgorithmClass()
  {
    // The class is looked up by the provider from FAlgorithm, not kept in this context.
    return FProvider.getAlgorithmClass(FAlgorithm);
  }

  /**
   * For ciphers the answer comes from Cipher.getOutputSize with InSize narrowed to int; for hash
   * and MAC the input size is ignored and the fixed output length is returned, e.g. 32 for SHA-256
   * or HmacSHA256.
   */
  public long estimateOutputSize(long InSize) throws EElJCECryptoProviderError
  {
    long result = 0L;
    switch (FContextType)
    {
      case cctSymCrypto:
      {
        result = FCipher.getOutputSize((int)InSize);
        break;
      }
      case cctPKICrypto:
      {
        if (FCipher == null)
        {
          throw new EElJCECryptoProviderError("Invalid context");
        }
        result = FCipher.getOutputSize((int)InSize);
        break;
      }
      case cctHash:
      {
        result = FHashFunction.getDigestLength();
        break;
      }
      case cctMac:
      {
        result = FMac.getMacLength();
        break;
      }
      default:
      {
        throw new EElJCECryptoProviderError("Invalid context");
      }
    }
    return result;
  }

  /**
   * Reports bits: for symmetric keys it is the encoded key length times eight, so a 16-byte key
   * gives 128. For RSA it is the modulus bit length and for DSA the bit length of the domain
   * parameter p. Hash and MAC contexts, or a null key, give 0.
   */
  public int getKeySize()
  {
    int result = 0;
    if ((FContextType == TSBJCECryptoContextType.cctSymCrypto) && (FKey != null))
    {
      byte[] keyData = FKey.getSecretKey().getEncoded();
      result = ((keyData != null) ? keyData.length : 0) << 3;
    }
    else if ((FContextType == TSBJCECryptoContextType.cctPKICrypto) && (FKey != null))
    {
      int Algorithm = getAlgorithm();
      switch (Algorithm)
      {
        case 0:
        case 1:
        case 2:
        case 3:
        case 8:
        case 9:
        case 10:
        case 29697:
        {
          // Returns at once; the RSA ID list matches the RSA cases accepted by init.
          return ((RSAPublicKey)FKey.getPublicKey()).getModulus().bitLength();
        }
        case 4:
        case 5:
        case 29698:
        {
          return ((DSAPublicKey)FKey.getPublicKey()).getParams().getP().bitLength();
        }
      }
    }
    return result;
  }

  public void setKeySize(int Value) throws EElJCECryptoProviderError
  {
    throw new EElJCECryptoProviderError("Cannot change read-only property");
  }

  /**
   * The try/catch lets the provider error escape through rethrow although the method declares no
   * exception.
   */
  public int getBlockSize()
  {
    try
    {
      if (FContextType != TSBJCECryptoContextType.cctSymCrypto)
      {
        throw new EElJCECryptoProviderError("Not a symmetric cipher context");
      }
      return FCipher.getBlockSize();
    }
    catch (Throwable e)
    {
      throw rethrow(e);
    }
  }

  public void setBlockSize(int Value) throws EElJCECryptoProviderError
  {
    throw new EElJCECryptoProviderError("Cannot change read-only property");
  }

  public int getDigestSize() throws EElJCECryptoProviderError
  {
    int result = 0;
    switch (FContextType)
    {
      case cctHash:
      {
        result = FHashFunction.getDigestLength();
        break;
      }
      case cctMac:
      {
        result = FMac.getMacLength();
        break;
      }
      default:
      {
        throw new EElJCECryptoProviderError("Not a hash context");
      }
    }
    return result;
  }

  public void setDigestSize(int Value) throws EElJCECryptoProviderError
  {
    throw new EElJCECryptoProviderError("Cannot change read-only property");
  }

  public int getMode() throws EElJCECryptoProviderError
  {
    if (FContextType != TSBJCECryptoContextType.cctSymCrypto)
    {
      throw new EElJCECryptoProviderError("Not a symmetric cipher context");
    }
    // RC4 is a stream cipher, everything else runs in CBC
    return (FAlgorithm == 28673) ? 0 : 2;
  }

  public void setMode(int Value) throws EElJCECryptoProviderError
  {
    throw new EElJCECryptoProviderError("Cannot change read-only property");
  }

  /**
   * Always 0 in a symmetric context, because every transformation built in init uses NoPadding or
   * is ARCFOUR.
   */
  public int getPadding() throws EElJCECryptoProviderError
  {
    if (FContextType != TSBJCECryptoContextType.cctSymCrypto)
    {
      throw new EElJCECryptoProviderError("Not a symmetric cipher context");
    }
    return 0;
  }

  /**
   * Accepts only the value getPadding reports; any other value throws, and a non-symmetric context
   * throws before the value is checked.
   */
  public void setPadding(int Value)
  {
    try
    {
      if (FContextType != TSBJCECryptoContextType.cctSymCrypto)
      {
        throw new EElJCECryptoProviderError("Not a symmetric cipher context");
      }
      if (Value != 0)
      {
        throw new EElJCECryptoProviderError("Invalid cipher mode of operation");
      }
    }
    catch (Throwable e)
    {
      throw rethrow(e);
    }
  }

  /**
   * Input-is-hash throws outside a public-key context, while setContextProp silently ignores it
   * there. Both hash property IDs return the FHashOID array itself, not a copy, and unknown IDs
   * return Default.
   */
  public byte[] getContextProp(byte[] PropID, byte[] Default) throws EElJCECryptoProviderError
  {
    byte[] result = null;
    if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_INPUT_IS_HASH)))
    {
      if (FContextType != TSBJCECryptoContextType.cctPKICrypto)
      {
        throw new EElJCECryptoProviderError("Not a public key operation context");
      }
      result = SBCryptoProvUtils.getBufferFromBool(FInputIsHash);
    }
    else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_USE_ALGORITHM_PREFIX)))
    {
      result = SBCryptoProvUtils.getBufferFromBool(FUseAlgorithmPrefix);
    }
    else if ((SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_HASH_FUNC_OID))) 
      || (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_HASH_ALGORITHM))))
    {
      result = FHashOID;
    }
    else
    {
      result = Default;
    }
    return result;
  }

  /**
   * Unknown property IDs are ignored, and both hash property IDs write the same field, so
   * whichever is applied last wins.
   */
  public void setContextProp(byte[] PropID, byte[] Value)
  {
    try
    {
      if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_INPUT_IS_HASH)))
      {
        if (FContextType == TSBJCECryptoContextType.cctPKICrypto)
        {
          // For RSA only the flag is stored. For DSA a fresh Signature replaces the old one, so
          // any key set on the previous engine is lost: NONEwithDSA signs a ready-made hash and
          // SHA1withDSA hashes the data itself.
          FInputIsHash = SBCryptoProvUtils.getBoolFromBuffer(Value, false);
          if (!FRSA)
          {
            if (!FInputIsHash)
            {
              if (((TElJCECryptoProvider)FProvider).getJCEProvider() == null)
              {
                FSignature = Signature.getInstance("SHA1withDSA");
              }
              else
              {
                FSignature = Signature.getInstance("SHA1withDSA", ((TElJCECryptoProvider)FProvider).getJCEProvider());
              }
            }
            else
            {
              if (((TElJCECryptoProvider)FProvider).getJCEProvider() == null)
              {
                FSignature = Signature.getInstance("NONEwithDSA");
              }
              else
              {
                FSignature = Signature.getInstance("NONEwithDSA", ((TElJCECryptoProvider)FProvider).getJCEProvider());
              }
            }
          }
        }
      }
      else if (SBUtils.compareContent(PropID,
          TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_USE_ALGORITHM_PREFIX)))
      {
        // The second argument is the fallback passed to getBoolFromBuffer: true here, false for
        // input-is-hash.
        FUseAlgorithmPrefix = SBCryptoProvUtils.getBoolFromBuffer(Value, true);
      }
      else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_HASH_FUNC_OID)))
      {
        FHashOID = SBStrUtils.sbCopy(Value);
      }
      else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_HASH_ALGORITHM)))
      {
        FHashOID = SBStrUtils.sbCopy(Value);
      }
    }
    catch (Throwable e)
    {
      throw rethrow(e);
    }
  }

  /**
   * Always fails with a provider error, so callers must build a new context instead.
   */
  public TElCustomCryptoContext clone(TElCPParameters Params)
  {
    try
    {
      throw new EElJCECryptoProviderError("Cannot clone a context");
    }
    catch (Throwable e)
    {
      throw rethrow(e);
    }
  }

  /**
   * A limit of zero or less disables the check, and a null provider skips it. With a limit of
   * 2048, a 4096-bit key throws and a 2048-bit key passes.
   */
  protected final void checkKeyLength(TElCustomCryptoKey Key) throws EElJCECryptoProviderError
  {
    if ((FProvider != null) 
       && (FProvider.getOptions().getMaxPublicKeySize() > 0) 
       && (FProvider.getOptions().getMaxPublicKeySize() < Key.getBits()))
    {
      throw new EElJCECryptoProviderError("Public key is too long");
    }
  }

  /**
   * FProvider is set before init because init's first step rejects any provider that is not a
   * TElJCECryptoProvider.
   */
  public TElJCECryptoContext(int Algorithm, int Mode, TElCustomCryptoKey Key, TElCustomCryptoProvider Prov, TElCPParameters Params)
      throws EElJCECryptoProviderError 
  {
    super();

    FProvider = Prov;
    init(Algorithm, Mode, Key, Params);
  }

  public TElJCECryptoContext(byte[] AlgOID, byte[] AlgParams, int Mode, TElCustomCryptoKey Key, TElCustomCryptoProvider Prov, TElCPParameters Params)
      throws EElJCECryptoProviderError
  {
    super();

    FProvider = Prov;
    // An OID the lookup does not know is reported in text form via oidToStr rather than as a
    // number.
    int Alg = SBConstants.getAlgorithmByOID(AlgOID, true);
    // 32767 marks an unknown algorithm
    if (Alg == 32767)
    {
      throw new EElJCECryptoProviderError(SBStrUtils.format("Unsupported algorithm (%s)",
          new Object[] {SBStrUtils.oidToStr(AlgOID)}));
    }
    init(Alg, Mode, Key, Params);
  }

  /**
   * Leaves the provider, engines and FContextType unset, and init is not run.
   */
  public TElJCECryptoContext()
  {
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  // Rethrows any throwable, checked ones included, without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    // The unchecked cast is erased at run time, so the original throwable propagates as is. The
    // declared RuntimeException return only lets callers write throw rethrow(e), so the compiler
    // sees that path end.
    throw (T)thrown;
  }
}
