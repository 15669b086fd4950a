package ObnoRix.Base;

import ObnoRix.PKI.EElPKCS11Error;
import ObnoRix.PKI.EElPKCS11ModuleError;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElX509Certificate extends TObject implements TElICachableObject {

  //////////////////////////////////////////////////////////////////////////////
  //
  // Private and Protected
  //
  //////////////////////////////////////////////////////////////////////////////

  protected TElBaseCertStorage FCertStorage;
  protected boolean FUseUTF8;
  protected boolean FStrictMode;
  protected boolean FIgnoreVersion;
  protected TElAlgorithmIdentifier FSignatureAlgorithm;
  protected TName FSubjectName = new TName();
  protected TName FIssuerName = new TName();
  protected byte[] FSignatureValue;
  protected TElPublicKeyMaterial FKeyMaterial;
  protected String FStorageName;
  protected TElX509CertificateChain FChain;
  protected boolean FCAAvailable;
  protected byte[] FPData;
  protected int FAllSize;
  protected TElCertificateExtensions FCertificateExtensions;
  protected boolean FNegativeSerial;
  protected TElRelativeDistinguishedName FSubjectRDN;
  protected TElRelativeDistinguishedName FIssuerRDN;
  protected TElCustomCryptoProvider FCryptoProvider;
  protected TElCustomCryptoProviderManager FCryptoProviderManager;
  protected int FBelongsTo;
  protected boolean FReportErrorOnPartialLoad;

  //////////////////////////////////////////////////////////////////////////////
  //
  // Public
  //
  //////////////////////////////////////////////////////////////////////////////

  public final int fromX509Certificate(X509Certificate cert, PrivateKey key) throws EElCertStorageError, EElPublicKeyCryptoError, java.security.cert.CertificateEncodingException
  {
    boolean res;
    byte[] buf;
    int result;
    TElRSAKeyMaterial keyMaterial;
    TElDSAKeyMaterial dsaMaterial;
    TElJCECryptoProvider prov;

    Object[] formatArgs = new Object[0];
    result = -1;

    // The certificate is parsed before the key is loaded, so the key attaches to this
    // certificate's data.
    loadFromBuffer(SBUtils.jByteArrayToByteArray(cert.getEncoded()));

    try {
      buf = key.getEncoded();

      // A null or empty key encoding (e.g. a key that is not extractable) skips PKCS#8 and goes
      // straight to wrapping.
      if (((buf != null ? buf.length : 0)) != 0 && ((buf != null ? buf.length : 0)) > 0)
      {
        res = true;
      }
      else
        res = false;

      if (res)
      {

        // Tries the key's own encoding as unencrypted PKCS#8 (empty password). Any failure,
        // including a thrown error, drops to the JCE key-pair fallback below.
        result = loadKeyFromBufferPKCS8(SBUtils.jByteArrayToByteArray(key.getEncoded()), "");
        if (result == 0)
          res = true;
        else
          res = false;
      }
    } catch(Throwable e) {
      res = false;
    }

    // Fall back to wrapping the JCE key pair when the key could not be loaded as PKCS#8
    if (!res)
    {
      prov = (TElJCECryptoProvider)SBCryptoProvJCE.jceCryptoProvider();

      String alg = cert.getPublicKey().getAlgorithm();
      // Pos is 1-based and returns 0 when the text is absent, so "< 1" means not found. RSA is
      // tested first, and any other name containing "DSA" takes the DSA branch.
      if (system.Pos("RSA", alg) < 1)
        if (system.Pos("DSA", alg) < 1)
        {
      {
        Object[][] wrapper = new Object[1][];
        wrapper[0] = formatArgs;
        try
        {
          // formatArgs starts empty, so it must grow to one slot before index 0 is written. The
          // wrapper lets setLength swap in the resized array.
          SBUtils.setLength(wrapper, 1);
        }
        finally
        {
          formatArgs = wrapper[0];
        }
      }
      // The message names the private key's class, not the certificate's algorithm string.
      formatArgs[0] = key.getClass().getName();
      throw new EElCertStorageError(String.format("Key type is not supported [%s]", formatArgs));
        }
        else
        {
          dsaMaterial = new TElDSAKeyMaterial(prov);
          dsaMaterial.setKeyPair(new java.security.KeyPair(cert.getPublicKey(), key));
          setKeyMaterial(dsaMaterial);
        }
      else
      {
        keyMaterial = new TElRSAKeyMaterial(prov);
        keyMaterial.setKeyPair(new java.security.KeyPair(cert.getPublicKey(), key));
        setKeyMaterial(keyMaterial);
      }
      // Every path that returns sets result to 0, either here or via a successful PKCS#8 load. The
      // initial -1 is never returned, and unsupported keys throw instead.
      result = 0;
    }

    return result;
  }

  /**
   * Round-trips through the saved encoding, so the returned object does not share state with this
   * one.
   */
  public final X509Certificate toX509Certificate() throws IOException, java.security.cert.CertificateException
  {
    java.security.cert.CertificateFactory factory;

    ByteArrayOutputStream os = new ByteArrayOutputStream();
    saveToStream(os);

    ByteArrayInputStream ins = new ByteArrayInputStream(os.toByteArray());

    factory = java.security.cert.CertificateFactory.getInstance("X.509");

    return (X509Certificate)factory.generateCertificate(ins);
  }

  /**
   * Returns null for key material other than RSA or DSA, or when PKCS#8 export fails or yields no
   * bytes.
   */
  public final PrivateKey getPrivateKey() throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElPublicKeyAsyncCalculatorError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, IOException, NoSuchFieldException
  {
    int res;
    byte[] buf;
    String alg;
    PrivateKey result;

    result = null;
    if (FKeyMaterial != null)
    {
      if (FKeyMaterial instanceof TElDSAKeyMaterial)
        alg = "DSA";
      else if (FKeyMaterial instanceof TElRSAKeyMaterial)
        alg = "RSA";
      else
        return result;

      ByteArrayOutputStream os = new ByteArrayOutputStream();
      res = saveKeyToStreamPKCS8(os, "");

      buf = os.toByteArray();

      if (res == 0 && ((buf != null ? buf.length : 0)) > 0)
      {
        try {
          PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(buf);
          // The KeyFactory algorithm must match the material type chosen above, or generatePrivate
          // throws and the fallback runs.
          result = KeyFactory.getInstance(alg).generatePrivate(spec);
        } catch(Throwable e) {
          // The key material could not be rebuilt from PKCS#8; use the stored JCE key pair instead
          java.security.KeyPair pair = FKeyMaterial.getKeyPair();
          // Wrapped JCE keys may not export via PKCS#8, so the stored pair's private key is
          // returned instead. It is null if no pair is held.
          if (pair != null)
            result = pair.getPrivate();
        }
      }
    }

    return result;
  }

  public static void fpc_init_typed_consts_helper(){}
  public int getBelongsTo() {
    return FBelongsTo;
  }

  public boolean getCAAvailable() {
    return FCAAvailable;
  }

  public TElBaseCertStorage getCertStorage() {
    return FCertStorage;
  }

  /**
   * Returns the held array itself, not a copy, so writes to it change this certificate's stored
   * encoding.
   */
  public byte[] getCertificateBinary() {
    return FPData;
  }

  public int getCertificateSize() {
    return FAllSize;
  }

  public TElX509CertificateChain getChain() {
    return FChain;
  }

  public TElCustomCryptoProvider getCryptoProvider() {
    return FCryptoProvider;
  }

  public TElCustomCryptoProviderManager getCryptoProviderManager() {
    return FCryptoProviderManager;
  }

  public TElCertificateExtensions getExtensions() {
    return FCertificateExtensions;
  }

  public boolean getIgnoreVersion() {
    return FIgnoreVersion;
  }

  public TName getIssuerName() {
    // Returns a deep copy, so callers cannot alter the stored issuer name.
    TName result = new TName();
    FIssuerName.fpcDeepCopy(result);
    return result;
  }

  public TElRelativeDistinguishedName getIssuerRDN() {
    return FIssuerRDN;
  }

  public TElPublicKeyMaterial getKeyMaterial() {
    return FKeyMaterial;
  }

  public boolean getNegativeSerial() {
    return FNegativeSerial;
  }

  public boolean getReportErrorOnPartialLoad() {
    return FReportErrorOnPartialLoad;
  }

  public final boolean getSelfSigned()
  {
    return getCertificateSelfSigned();
  }

  public byte[] getSignature() {
    return FSignatureValue;
  }

  public TElAlgorithmIdentifier getSignatureAlgorithmIdentifier() {
    return FSignatureAlgorithm;
  }

  public String getStorageName() {
    return FStorageName;
  }

  public boolean getStrictMode() {
    return FStrictMode;
  }

  public TName getSubjectName() {
    // Returns a deep copy, so callers cannot alter the stored subject name.
    TName result = new TName();
    FSubjectName.fpcDeepCopy(result);
    return result;
  }

  public TElRelativeDistinguishedName getSubjectRDN() {
    return FSubjectRDN;
  }

  public boolean getUseUTF8() {
    return FUseUTF8;
  }

  public void setBelongsTo(int value) {
    FBelongsTo = value;
  }

  public void setCAAvailable(boolean value) {
    FCAAvailable = value;
  }

  public void setCertStorage(TElBaseCertStorage value) {
    FCertStorage = value;
  }

  public void setChain(TElX509CertificateChain value) {
    FChain = value;
  }

  public void setCryptoProvider(TElCustomCryptoProvider value) {
    FCryptoProvider = value;
  }

  public void setCryptoProviderManager(TElCustomCryptoProviderManager value) {
    FCryptoProviderManager = value;
  }

  public void setIgnoreVersion(boolean value) {
    FIgnoreVersion = value;
  }

  public void setReportErrorOnPartialLoad(boolean value) {
    FReportErrorOnPartialLoad = value;
  }

  public void setStorageName(String value) {
    FStorageName = value;
  }

  public void setStrictMode(boolean value) {
    FStrictMode = value;
  }

  public void setUseUTF8(boolean value) {
    FUseUTF8 = value;
  }}
