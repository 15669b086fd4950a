/*
 * Wraps Java Cryptography Architecture key objects behind the library's crypto-key interface,
 * holding a public key and a private or secret key in two fields tagged with an integer algorithm
 * code. That code decides which JCA algorithm name generate asks for, and how getBits,
 * exportPublic and getKeyProp read sizes and components from the stored keys. Each JCA factory
 * comes from the provider's own JCE provider when it is a TElJCECryptoProvider with one set, and
 * from the platform default otherwise. persistentiate writes the current key into a KeyStore of
 * the configured type, first wrapping an asymmetric key in a newly built self-signed certificate.
 * Importing, exporting the secret part and preparing for encryption or signing always throw, and
 * exportPublic handles only the RSA codes.
 */
package ObnoRix.Base;

import ObnoRix.PKI.EElPKCS11Error;
import ObnoRix.PKI.EElPKCS11ModuleError;
import ObnoRix.PKI.TElX509CertificateEx;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.interfaces.DSAKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public class TElJCECryptoKey extends TElCustomCryptoKey
{
  /**
   * Initialisation vector, emptied by reset, copied on setIV and clone, and compared by content in
   * equals.
   */
  protected byte[] FIV;
  /**
   * Algorithm code that selects every branch below; reset sets it to 0x7FFF, and generate keeps
   * the caller's value aside across that reset.
   */
  protected int FAlgorithm;

  protected Key FPublicKey;
  /**
   * Holds either the private half of a generated pair or a symmetric or MAC key, so getIsSecret
   * accepts both PrivateKey and SecretKey.
   */
  protected Key FSecretKey;

  /**
   * Format flag passed to the second encoder call in exportPublic and exposed through the raw-key
   * property.
   */
  protected boolean FRawPublicKey;
  /**
   * True after reset and after persistentiate, false straight after generate.
   */
  protected boolean FPersistent;

  /**
   * Set through the passphrase key property and used by persistentiate to protect the stored
   * entry.
   */
  protected String FPassphrase;

  /**
   * KeyStore type handed to KeyStore.getInstance in persistentiate.
   */
  protected String FStoreType;

  static
  {
    fpc_init_typed_consts_helper();
  }

  public TElJCECryptoKey(TElCustomCryptoProvider CryptoProvider)
  {
    super(CryptoProvider);
    reset();
    // Default store type for keys made through this constructor and through create.
    FStoreType = "PKCS11";
  }


  public TElJCECryptoKey(TElCustomCryptoProvider CryptoProvider, int Alg, String StoreType)
  {
    super(CryptoProvider);
    reset();
    FAlgorithm = Alg;
    FStoreType = StoreType;
  }


  /**
   * Runs neither reset nor any assignment, so fields keep Java defaults: algorithm 0, no store
   * type, not persistent and a null passphrase.
   */
  public TElJCECryptoKey()
  {
  }


  /// <summary>
  ///   Frees the key's resources.
  /// </summary>
  public void Destroy()
  {
    reset();
    super.Destroy();
  }


  public boolean getIsPublic()
  {
    return (FPublicKey != null) && (FPublicKey instanceof PublicKey);
  }


  public boolean getIsSecret()
  {
    return ((FSecretKey != null) && (((FSecretKey instanceof PrivateKey) || (FSecretKey instanceof SecretKey))));
  }


  public boolean getIsExportable()
  {
    // Any key holding a private or secret key reports itself as not exportable.
    return (!getIsSecret());
  }


  public boolean getIsPersistent()
  {
    return FPersistent;
  }


  public boolean getIsValid()
  {
    // Always reports valid, whatever the fields hold.
    return true;
  }


  /**
   * The RSA codes give the modulus bit length and the DSA codes the bit length of p, both read
   * from the public key. Symmetric and MAC codes give the encoded key length times eight, so a
   * 16-byte key reports 128 and a key with no encoding reports 0. Any other code gives 0.
   */
  public int getBits()
  {
    // RSA algorithms
    if ((FAlgorithm == 29697) || ((FAlgorithm >= 0) && (FAlgorithm < 4)) || ((FAlgorithm >= 8) && (FAlgorithm < 11))) {
      return ((RSAPublicKey)FPublicKey).getModulus().bitLength();
    } else
    // DSA algorithms
    if ((FAlgorithm == 29698) || ((FAlgorithm >= 4) && (FAlgorithm < 6))) {
      return ((DSAPublicKey)FPublicKey).getParams().getP().bitLength();
    } else
    
    if ((SBConstants.isSymmetricKeyAlgorithm(FAlgorithm)) || (SBConstants.isMACAlgorithm(FAlgorithm))) {
      byte[]  buf;
      buf = FSecretKey.getEncoded();
      return ((buf != null) ? buf.length : 0) << 3;
    } else
    
    {
      return 0;
    }
  }


  public int getAlgorithm()
  {
    return FAlgorithm;
  }


  public TElCustomCryptoKeyStorage getKeyStorage()
  {
    return null;
  }


  public int getMode() throws EElJCECryptoProviderError
  {
    {
      throw new EElJCECryptoProviderError("Feature not available");
    }
  }


  public void setMode(int Value) throws EElJCECryptoProviderError
  {
    {
      throw new EElJCECryptoProviderError("Feature not available");
    }
  }


  public byte[] getIV()
  {
    // Returns the stored array itself, while setIV stores a copy of its argument.
    return FIV;
  }


  public void setIV(byte[] Value)
  {
    FIV = SBUtils.cloneArray(Value);
  }


  public byte[] getValue()
  {
    try
    {
      // Always fails; rethrow lets the checked error leave without a throws clause.
      throw new EElJCECryptoProviderError("Unsupported feature");
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }


  public void setValue(byte[] Value)
  {
    try
    {
      // Only MAC codes may take raw bytes; the bytes are wrapped as a SecretKeySpec with an empty
      // algorithm name.
      if (!SBConstants.isMACAlgorithm(FAlgorithm)) {
        throw new EElJCECryptoProviderError("Unsupported feature");
      }
      FSecretKey = new SecretKeySpec(SBUtils.byteArrayToJByteArray(Value), "");
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }


  public void reset()
  {
    FPublicKey = null;
    FSecretKey = null;
    FAlgorithm = 0x7FFF;

    FRawPublicKey = false;
    FPersistent = true;
    FPassphrase = "";
    // The one-element array acts as an in/out parameter, so setLength's result must be read back
    // from index 0.
    byte[][] ivRef = new byte[][] {FIV};
    SBUtils.setLength(ivRef, 0);
    FIV = ivRef[0];
  }


  /**
   * Builds a fresh key for the current algorithm code, replacing everything the object held
   * before. ProgressFunc must be non-null, since fpcDeepCopy is called on it. Checked JCA errors
   * such as an unknown algorithm name are rethrown unchecked.
   */
  public void generate(int Bits, TElCPParameters Params, TSBProgressFunc ProgressFunc, TObject ProgressData)
      throws EElCryptoProviderError
  {
    try
    {
      KeyGenerator keyGen = null;
      TSBProgressFunc _ProgressFunc = new TSBProgressFunc();
      ProgressFunc.fpcDeepCopy(_ProgressFunc);
      // reset overwrites FAlgorithm with 0x7FFF, so the requested code must be saved first and
      // restored once a key exists. If generation fails, the object is left reset.
      int Alg = FAlgorithm;
      reset();
      KeyPairGenerator keyPairGen;

      if ((SBConstants.isSymmetricKeyAlgorithm(Alg)) || (SBConstants.isMACAlgorithm(Alg))) {
        switch (Alg)
        {
          case 28673: 
          {
            if (!(getCryptoProvider() instanceof TElJCECryptoProvider) || (((TElJCECryptoProvider)getCryptoProvider()).getJCEProvider() == null))
              keyGen = KeyGenerator.getInstance("ARCFOUR");
            else
              keyGen = KeyGenerator.getInstance("ARCFOUR", ((TElJCECryptoProvider)getCryptoProvider()).getJCEProvider());
            // Only this case and the AES and Blowfish cases apply Bits; the DES, DESede and HMAC
            // cases use the generator's default size.
            keyGen.init(Bits);
            break;
          }
          case 28674: 
          {
            if (!(getCryptoProvider() instanceof TElJCECryptoProvider) || (((TElJCECryptoProvider)getCryptoProvider()).getJCEProvider() == null))
              keyGen = KeyGenerator.getInstance("DES");
            else
              keyGen = KeyGenerator.getInstance("DES", ((TElJCECryptoProvider)getCryptoProvider()).getJCEProvider());
            break;
          }
          case 28675: 
          {
            if (!(getCryptoProvider() instanceof TElJCECryptoProvider) || (((TElJCECryptoProvider)getCryptoProvider()).getJCEProvider() == null))
              keyGen = KeyGenerator.getInstance("DESede");
            else
              keyGen = KeyGenerator.getInstance("DESede", ((TElJCECryptoProvider)getCryptoProvider()).getJCEProvider());
            break;
          }
          case 28677: 
          case 28678: 
          case 28679: 
          {
            if (!(getCryptoProvider() instanceof TElJCECryptoProvider) || (((TElJCECryptoProvider)getCryptoProvider()).getJCEProvider() == null))
              keyGen = KeyGenerator.getInstance("AES");
            else
              keyGen = KeyGenerator.getInstance("AES", ((TElJCECryptoProvider)getCryptoProvider()).getJCEProvider());
            keyGen.init(Bits);
            break;
          }
          case 28688: 
          {
            if (!(getCryptoProvider() instanceof TElJCECryptoProvider) || (((TElJCECryptoProvider)getCryptoProvider()).getJCEProvider() == null))
              keyGen = KeyGenerator.getInstance("Blowfish");
            else
              keyGen = KeyGenerator.getInstance("Blowfish", ((TElJCECryptoProvider)getCryptoProvider()).getJCEProvider());
            keyGen.init(Bits);
            break;
          }
          case 29441: 
          {
            if (!(getCryptoProvider() instanceof TElJCECryptoProvider) || (((TElJCECryptoProvider)getCryptoProvider()).getJCEProvider() == null))
              keyGen = KeyGenerator.getInstance("HmacSHA1");
            else
              keyGen = KeyGenerator.getInstance("HmacSHA1", ((TElJCECryptoProvider)getCryptoProvider()).getJCEProvider());
            break;
          }
          case 29443: 
          {
            if (!(getCryptoProvider() instanceof TElJCECryptoProvider) || (((TElJCECryptoProvider)getCryptoProvider()).getJCEProvider() == null))
              keyGen = KeyGenerator.getInstance("HmacSHA256");
            else
              keyGen = KeyGenerator.getInstance("HmacSHA256", ((TElJCECryptoProvider)getCryptoProvider()).getJCEProvider());
            break;
          }
          case 29444: 
          {
            if (!(getCryptoProvider() instanceof TElJCECryptoProvider) || (((TElJCECryptoProvider)getCryptoProvider()).getJCEProvider() == null))
              keyGen = KeyGenerator.getInstance("HmacSHA384");
            else
              keyGen = KeyGenerator.getInstance("HmacSHA384", ((TElJCECryptoProvider)getCryptoProvider()).getJCEProvider());
            break;
          }
          case 29445: 
          {
            if (!(getCryptoProvider() instanceof TElJCECryptoProvider) || (((TElJCECryptoProvider)getCryptoProvider()).getJCEProvider() == null))
              keyGen = KeyGenerator.getInstance("HmacSHA512");
            else
              keyGen = KeyGenerator.getInstance("HmacSHA512", ((TElJCECryptoProvider)getCryptoProvider()).getJCEProvider());
            break;
          }
          case 29446: 
          {
            if (!(getCryptoProvider() instanceof TElJCECryptoProvider) || (((TElJCECryptoProvider)getCryptoProvider()).getJCEProvider() == null))
              keyGen = KeyGenerator.getInstance("HmacMD5");
            else
              keyGen = KeyGenerator.getInstance("HmacMD5", ((TElJCECryptoProvider)getCryptoProvider()).getJCEProvider());
            break;
          }
        default:
        }
        // Symmetric or MAC codes without a case here leave keyGen null and fail as unsupported.
        if (keyGen != null) {
          FSecretKey = keyGen.generateKey();
        } else {
          throw new EElCryptoProviderError(SBStrUtils.format("Unsupported algorithm (%d)", new Object[] {(Alg)}));
        }
        FPersistent = false;
        FAlgorithm = Alg;
      } else {
        // Same RSA and DSA code ranges as getBits and exportPublic; a code in neither range fails
        // before any generator is made.
        if ((Alg == 29697) || ((Alg >= 0) && (Alg < 4)) || ((Alg >= 8) && (Alg < 11))) {
          if (!(getCryptoProvider() instanceof TElJCECryptoProvider) || (((TElJCECryptoProvider)getCryptoProvider()).getJCEProvider() == null))
            keyPairGen = KeyPairGenerator.getInstance("RSA");
          else
            keyPairGen = KeyPairGenerator.getInstance("RSA", ((TElJCECryptoProvider)getCryptoProvider()).getJCEProvider());
        } else {
          if ((Alg == 29698) || ((Alg >= 4) && (Alg < 6))) {
            if (!(getCryptoProvider() instanceof TElJCECryptoProvider) || (((TElJCECryptoProvider)getCryptoProvider()).getJCEProvider() == null))
              keyPairGen = KeyPairGenerator.getInstance("DSA");
            else
              keyPairGen = KeyPairGenerator.getInstance("DSA", ((TElJCECryptoProvider)getCryptoProvider()).getJCEProvider());
          } else {
            throw new EElCryptoProviderError(SBStrUtils.format("Unsupported algorithm (%d)", new Object[] {(Alg)}));
          }
        }
        // Bits goes straight to the pair generator, so for example 2048 asks for a 2048-bit RSA
        // modulus.
        keyPairGen.initialize(Bits);
        KeyPair kp = keyPairGen.generateKeyPair();
        FPublicKey = kp.getPublic();
        FSecretKey = kp.getPrivate();
        FPersistent = false;
        FAlgorithm = Alg;
      }
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }


  /**
   * Relabels the key without touching the stored key objects, which can make later casts in
   * getBits or getKeyProp fail.
   */
  public void changeAlgorithm(int Algorithm)
  {
    FAlgorithm = Algorithm;
  }


  public void importPublic(byte[] Buffer, int StartIndex, int Size, TElCPParameters Params)
      throws EElJCECryptoProviderError
  {
    {
      throw new EElJCECryptoProviderError("Unsupported feature");
    }
  }


  public void importSecret(byte[] Buffer, int StartIndex, int Size, TElCPParameters Params)
  {
    try
    {
      throw new EElJCECryptoProviderError("Unsupported feature");
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }


  /**
   * BigInteger.toByteArray is two's complement and adds a leading zero byte when the top bit of a
   * positive value is set; one such zero is dropped to give unsigned big-endian bytes. For example
   * 255 encodes as 00 FF and returns FF, while zero stays as the single byte 00 because a
   * length-one array is kept whole.
   */
  protected final byte[] toSBB(BigInteger N)
  {
    byte[]  Buf;
    byte[]  result;
    result = SBUtils.emptyArray();
    Buf = N.toByteArray();
    if (((Buf != null) ? Buf.length : 0) != 0) {
      if ((Buf[0] == 0) && (((Buf != null) ? Buf.length : 0) != 1)) {
        byte[][] resultRef = new byte[][] {result};
        SBUtils.setLength(resultRef, ((Buf != null) ? Buf.length : 0) - 1);
        result = resultRef[0];
        SBUtils.sbMove(Buf, 1, result, 0, (result != null) ? result.length : 0, false);
      } else {
        byte[][] resultRef = new byte[][] {result};
        SBUtils.setLength(resultRef, (Buf != null) ? Buf.length : 0);
        result = resultRef[0];
        SBUtils.sbMove(Buf, 0, result, 0, (result != null) ? result.length : 0,  false);
      }
    }
    return result;
  }


  /**
   * Reverse of toSBB: a zero byte is put in front when the first byte is non-zero, so the value
   * always reads as non-negative. For example FF becomes 00 FF and gives 255. Buf must be
   * non-empty, because Buf[0] is read before any length check.
   */
  protected final BigInteger toJava(byte[] Buf)
  {
    byte[] Tmp;
    BigInteger result;
    Tmp = new byte[0];
    if (((Buf[0] & 0xFF) & 0xFF) != 0) {
      byte[][] tmpRef = new byte[][] {Tmp};
      SBUtils.setLength(tmpRef, ((Buf != null) ? Buf.length : 0) + 1);
      Tmp = tmpRef[0];
      Tmp[0] = 0;
      SBUtils.sbMove(Buf, 0, Tmp, 1, (Buf != null) ? Buf.length : 0);
      result = new BigInteger(SBUtils.byteArrayToJByteArray(Tmp));
    } else {
      result = new BigInteger(SBUtils.byteArrayToJByteArray(Buf));
    }
    return result;
  }


  public void exportPublic(byte[][] Buffer, int StartIndex, int[] Size, TElCPParameters Params)
      throws EElCryptoKeyError, EElJCECryptoProviderError
  {
    
    {
      // Only the RSA code ranges can be exported; every other code throws.
      if ((FAlgorithm != 29697) && ((FAlgorithm < 0) || (FAlgorithm >= 4)) && ((FAlgorithm < 8) || (FAlgorithm >= 11))) {
        throw new EElJCECryptoProviderError("Unsupported feature");
      }
      byte[]  M;
      byte[]  E;
      byte[]  PublicKeyBlob;
      int OutSize;
      byte[]  OIDText;
      PublicKeyBlob = SBUtils.emptyArray();
      M = toSBB(((RSAPublicKey)FPublicKey).getModulus());
      E = toSBB(((RSAPublicKey)FPublicKey).getPublicExponent());
      OIDText = TByteArrayConst.assign( SBConstants.SB_OID_RSAENCRYPTION );
      OutSize = 0;
      byte[][] blobRef = new byte[][] {PublicKeyBlob};
      int[] outSizeRef = new int[] {OutSize};
      // The first call runs on an empty blob, and the OutSize it reports is used to size the blob
      // before the second call writes the encoding.
      SBRSA.encodePublicKey(M, E, OIDText, blobRef, outSizeRef, false);
      PublicKeyBlob = blobRef[0];
      OutSize = outSizeRef[0];
      blobRef[0] = PublicKeyBlob;
      SBUtils.setLength(blobRef, OutSize);
      PublicKeyBlob = blobRef[0];
      OIDText = TByteArrayConst.assign( SBConstants.SB_OID_RSAENCRYPTION );
      blobRef[0] = PublicKeyBlob;
      outSizeRef[0] = OutSize;
      // The second call uses FRawPublicKey to choose the format; a false result means the encoding
      // failed.
      boolean encoded = SBRSA.encodePublicKey(M, E, OIDText, blobRef, outSizeRef, FRawPublicKey);
      PublicKeyBlob = blobRef[0];
      OutSize = outSizeRef[0];
      if (!encoded) {
        throw new EElCryptoKeyError("Internal error");
      }
      blobRef[0] = PublicKeyBlob;
      SBUtils.setLength(blobRef, OutSize);
      PublicKeyBlob = blobRef[0];
      // A Size of zero on entry is a size query: only the required length is returned and nothing
      // is copied. Otherwise Size is the room available from StartIndex and is reduced to the
      // bytes actually written.
      if (Size[0] != 0) {
        if (((PublicKeyBlob != null) ? PublicKeyBlob.length : 0) > Size[0]) {
          throw new EElCryptoKeyError("Buffer too small");
        }
        Size[0] = (PublicKeyBlob != null) ? PublicKeyBlob.length : 0;
        SBUtils.sbMove(PublicKeyBlob, 0, Buffer[0], StartIndex, Size[0]);
      } else {
        Size[0] = (PublicKeyBlob != null) ? PublicKeyBlob.length : 0;
      }
    }
  }


  public void exportSecret(byte[][] Buffer, int StartIndex, int[] Size, TElCPParameters Params)
      throws EElJCECryptoProviderError
  {
    {
      throw new EElJCECryptoProviderError("Unsupported feature");
    }
  }


  public TElCustomCryptoKey clone(TElCPParameters Params)
  {
    TElCustomCryptoKey result;
    TElJCECryptoKey Key;
    // The new key comes from the provider for the same code and must be a TElJCECryptoKey for the
    // cast to work. Only the IV is copied; both key objects are shared by reference.
    result = getCryptoProvider().createKey(FAlgorithm, 0, Params);
    Key = (TElJCECryptoKey)(result);
    Key.FIV = SBUtils.cloneArray(FIV);
    Key.FPublicKey = FPublicKey;
    Key.FSecretKey = FSecretKey;
    return result;
  }


  public boolean equals(TElCustomCryptoKey Source, boolean PublicOnly, TElCPParameters Params)
  {
    boolean result;
    TElJCECryptoKey Ctx;
    if ((Source instanceof TElJCECryptoKey)) {
      Ctx = (TElJCECryptoKey)(Source);
      // Keys match by reference identity, so equal key material in separate objects compares
      // unequal, while IVs are compared by content. The secret key is checked only when PublicOnly
      // is false.
      result = ((Ctx.getAlgorithm() == getAlgorithm()) && (Ctx.getPublicKey() == FPublicKey) && (SBUtils.compareMem(FIV, Ctx.FIV)));
      if (!PublicOnly) {
        result = result && (Ctx.getSecretKey() == FSecretKey);
      }
    } else {
      result = false;
    }
    return result;
  }


  public TElCustomCryptoKey clonePublic(TElCPParameters Params)
  {
    // Delegates to clone, so the copy also carries the secret key reference.
    return clone(Params);
  }


  public void clearPublic()
  {
    // Goes through reset, so the secret key, algorithm code, passphrase and IV are cleared as
    // well.
    reset();
  }


  public void clearSecret()
  {
    FSecretKey = null;
  }


  /**
   * The key format is always "X.509" and the hash property is always the SHA-1 OID. RSA and DSA
   * components are read from the stored public key as unsigned bytes through toSBB, and the cast
   * fails if that key is of the other type. Unknown property IDs return Default.
   */
  public byte[] getKeyProp(byte[] PropID, byte[] Default)
  {
    final TByteArrayConst SB_KEYPROP_RSA_KEYFORMAT_X509 = new TByteArrayConst();
    TByteArrayConst.assign( "X.509" ).fpcDeepCopy(SB_KEYPROP_RSA_KEYFORMAT_X509);
    byte[] result;
    
    if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2( SBCryptoProv.SB_KEYPROP_KEYFORMAT ))) {
      result = TByteArrayConst.assign( SB_KEYPROP_RSA_KEYFORMAT_X509 );
    } else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2( SBCryptoProv.SB_KEYPROP_RSA_M ))) {
      result = toSBB(((RSAPublicKey)FPublicKey).getModulus());
    } else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2( SBCryptoProv.SB_KEYPROP_RSA_E ))) {
      result = toSBB(((RSAPublicKey)FPublicKey).getPublicExponent());
    } else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2( SBCryptoProv.SB_KEYPROP_DSA_P ))) {
      result = toSBB(((DSAKey)FPublicKey).getParams().getP());
    } else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2( SBCryptoProv.SB_KEYPROP_DSA_Q ))) {
      result = toSBB(((DSAKey)FPublicKey).getParams().getQ());
    } else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2( SBCryptoProv.SB_KEYPROP_DSA_G ))) {
      result = toSBB(((DSAKey)FPublicKey).getParams().getG());
    } else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2( SBCryptoProv.SB_KEYPROP_DSA_Y ))) {
      result = toSBB(((DSAPublicKey)FPublicKey).getY());
    } else
    if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2( SBCryptoProv.SB_KEYPROP_DSA_QBITS ))) {
      // The Q size in bits is its byte length times eight, so a 20-byte q gives 160.
      byte[] q = toSBB(((DSAKey)FPublicKey).getParams().getQ());
      result = SBCryptoProvUtils.getBufferFromInteger(((q != null) ? q.length : 0) << 3);
    } else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2( SBCryptoProv.SB_KEYPROP_HASH_ALGORITHM ))) {
      result = TByteArrayConst.assign( SBConstants.SB_OID_SHA1 );
    } else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2( SBCryptoProv.SB_KEYPROP_RSA_RAWKEY ))) {
      result = SBCryptoProvUtils.getBufferFromBool(FRawPublicKey);
    } else {
      result = Default;
    }
    return result;
  }


  public void setKeyProp(byte[] PropID, byte[] Value)
  {
    if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2( SBCryptoProv.SB_KEYPROP_RSA_RAWKEY ))) {
      // A buffer that cannot be read as a boolean falls back to false; property IDs other than
      // these two are ignored.
      FRawPublicKey = SBCryptoProvUtils.getBoolFromBuffer(Value, false);
    } else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2( SBCryptoProv.SB_KEYPROP_KEYPASSPHRASE ))) {
      FPassphrase = SBUtils.stringOfBytes(Value);
    }
  }


  public void prepareForEncryption(boolean MultiUse) throws EElJCECryptoProviderError
  {
    {
      throw new EElJCECryptoProviderError("Unsupported feature");
    }
  }


  public void prepareForSigning(boolean MultiUse) throws EElJCECryptoProviderError
  {
    {
      throw new EElJCECryptoProviderError("Unsupported feature");
    }
  }


  public void cancelPreparation()
  {

  }


  public boolean asyncOperationFinished()
  {
    return false;
  }


  /**
   * Writes the current key into a new KeyStore instance of FStoreType, loaded with a null stream
   * and the provider's store PIN, under an ID made of a prefix and the current time in
   * milliseconds. Asymmetric keys take the certificate path, since KeyStore.setKeyEntry needs a
   * certificate chain for a private key; symmetric keys are stored as a secret-key entry.
   */
  public void persistentiate()
      throws EElCertStorageError, EElCertificateError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElLicenseError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElX509Error, EElPKCS11Error, EElPKCS11ModuleError, IOException, NoSuchFieldException, KeyStoreException, NoSuchAlgorithmException, CertificateException
  {
    TElX509CertificateEx Cert;
    ByteArrayOutputStream OMS;
    ByteArrayInputStream IMS;
    Certificate[] Chain = new Certificate[1];
    KeyStore KS;
    KeyStore.SecretKeyEntry SecKey;
    String Id = "";

    TElPublicKeyMaterial KM = null;

    int Alg = 0;

    // The store PIN is read from the provider later, so any other provider type is refused here.
    if (!(getCryptoProvider() instanceof TElJCECryptoProvider))
      throw new EElJCECryptoProviderError("Invalid cryptographic provider");

    if (SBConstants.isPublicKeyAlgorithm(FAlgorithm)) {
      Cert = new TElX509CertificateEx();
      try {
      Cert.setCryptoProvider(getCryptoProvider());
      // The key must fall in the RSA or DSA ranges, as only these set KM before assignCryptoKey is
      // called on it.
      if (FAlgorithm == 29697 || ((FAlgorithm >= 0) && (FAlgorithm < 4)) || ((FAlgorithm >= 8) && (FAlgorithm < 11))) {
        KM = new TElRSAKeyMaterial();
        Alg = 0;
      } else if (FAlgorithm == 29698 || ((FAlgorithm >= 4) && (FAlgorithm < 6))) {
        KM = new TElDSAKeyMaterial();
        Alg = 4;
      }
      KM.assignCryptoKey(this);
      Id += "SBBPubKey";
      Id += SBStrUtils.intToStr(SBUtils.now().getTime());
      Cert.setKeyMaterial(KM);
      Cert.setPreserveKeyMaterial(true);
      // The serial number is the decimal text of System.nanoTime as bytes, and the certificate is
      // valid for 3660 days from now.
      Cert.setSerialNumber(SBUtils.bytesOfString(SBStrUtils.intToStr(System.nanoTime())));
      Cert.setValidFrom(SBUtils.now());
      Cert.setValidTo(SBUtils.addDays(SBUtils.now(), 3660L));
      // Issuer and subject are both CN=Id, so the certificate is self-signed under the same ID as
      // the store entry.
      Cert.getIssuerRDN().loadFromDNString("CN=" + Id, true);
      TName name = new TName();
      Cert.getIssuerName().fpcDeepCopy(name);
      name.CommonName = Id;
      Cert.getSubjectRDN().loadFromDNString("CN=" + Id, true);
      TName subjectName = new TName();
      Cert.getSubjectName().fpcDeepCopy(subjectName);
      subjectName.CommonName = Id;
      // Integer division. For example, a 2048-bit modulus makes getBits() report 2048, so 64 is
      // passed.
      Cert.caGenerate(Alg, getBits() / 32);
      // The library certificate is saved and parsed back with the JCA X.509 CertificateFactory,
      // because setKeyEntry needs a java.security.cert.Certificate.
      OMS = new ByteArrayOutputStream();
      Cert.saveToStream(OMS);
      IMS = new ByteArrayInputStream(OMS.toByteArray());
      Chain[0] = CertificateFactory.getInstance("X.509").generateCertificate(IMS);
      if ((!(getCryptoProvider() instanceof TElJCECryptoProvider)) || (((TElJCECryptoProvider)getCryptoProvider()).getJCEProvider() == null))
        KS = KeyStore.getInstance(FStoreType);
      else
        KS = KeyStore.getInstance(FStoreType, ((TElJCECryptoProvider)getCryptoProvider()).getJCEProvider());
      KS.load(null, ((TElJCECryptoProvider)getCryptoProvider()).getStorePIN().toCharArray());
      KS.setKeyEntry(Id, FSecretKey, FPassphrase.toCharArray(), Chain);
      FPersistent = true;
      } finally {
        // Key material and certificate are freed even when building or storing fails; the key
        // objects themselves stay held by this instance.
        if (KM != null) {
          Object[] kmRef = new Object[] {KM};
          SBUtils.freeAndNil(kmRef);
          KM = (TElPublicKeyMaterial)kmRef[0];
        }
        Object[] certRef = new Object[] {Cert};
        SBUtils.freeAndNil(certRef);
        Cert = (TElX509CertificateEx)certRef[0];
      }
    } else {
      // Cast fails unless the secret field holds a SecretKey, so a private key whose code is not a
      // public-key algorithm is rejected here.
      SecKey = new KeyStore.SecretKeyEntry((SecretKey)FSecretKey);
      char[] pass = FPassphrase.toCharArray();
      KeyStore.PasswordProtection password = null;
      // An empty passphrase stores the entry with no protection parameter.
      if (pass.length > 0)
        password = new KeyStore.PasswordProtection(pass);
      Id += "SBBSymKey";
      Id += SBStrUtils.intToStr(SBUtils.now().getTime());

      if ((!(getCryptoProvider() instanceof TElJCECryptoProvider)) || (((TElJCECryptoProvider)getCryptoProvider()).getJCEProvider() == null))
        KS = KeyStore.getInstance(FStoreType);
      else
        KS = KeyStore.getInstance(FStoreType, ((TElJCECryptoProvider)getCryptoProvider()).getJCEProvider());
      KS.load(null, ((TElJCECryptoProvider)getCryptoProvider()).getStorePIN().toCharArray());
      pass = FPassphrase.toCharArray();
      KS.setEntry(Id, SecKey, password);
      FPersistent = true;
    }
  }


  /**
   * Binds a procedure variable to the static method create__fpcvirtualclassmethod__ on class c,
   * found by name and parameter types, and calls it with CryptoProvider.
   */
  public static TElJCECryptoKey create(Class<?> c, TElCustomCryptoProvider CryptoProvider)
  {
    // Dispatches to the virtual class constructor of the given class
    CreateProcVar pv = new CreateProcVar();
    new CreateProcVar(c, "create__fpcvirtualclassmethod__",
        new Class[] {Class.class, TElCustomCryptoProvider.class}).fpcDeepCopy(pv);
    return pv.invoke(CryptoProvider);
  }


  public static TElJCECryptoKey create__fpcvirtualclassmethod__(Class<?> c,
      TElCustomCryptoProvider CryptoProvider)
  {
    // Uses the constructor that sets the store type to PKCS11.
    return new TElJCECryptoKey(CryptoProvider);
  }


  public static void fpc_init_typed_consts_helper()
  {
  }


  public Key getPublicKey()
  {
    return FPublicKey;
  }


  public Key getSecretKey()
  {
    return FSecretKey;
  }


  public String getStoreType()
  {
    return FStoreType;
  }


  public void setPublicKey(Key Value)
  {
    FPublicKey = Value;
  }


  public void setSecretKey(Key Value)
  {
    FSecretKey = Value;
  }


  public void setStoreType(String Value)
  {
    FStoreType = Value;
  }


  // Rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    throw (T) thrown;
  }


  /**
   * Typed procedure variable whose invoke casts the untyped call result to TElJCECryptoKey.
   */
  private static final class CreateProcVar extends FpcBaseProcVarType
  {
    public CreateProcVar()
    {
    }

    public CreateProcVar(Object inst, String methodName, Class[] argTypes)
    {
      super(inst, methodName, argTypes);
    }

    public CreateProcVar(TMethod meth)
    {
      super(meth);
    }

    public final TElJCECryptoKey invoke(TElCustomCryptoProvider CryptoProvider)
    {
      return (TElJCECryptoKey) invokeObjectFunc(new Object[] {CryptoProvider});
    }
  }

}
