package ObnoRix.Base;

import static org.junit.Assert.*;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

import org.junit.BeforeClass;
import org.junit.Test;

/** RSA through TElRSAKeyMaterial and TElRSAPublicKeyCrypto, checked against the JDK. */
public class PublicKeyRSATest {
  static final byte[] DATA = "The quick brown fox jumps over the lazy dog".getBytes();
  static TElRSAKeyMaterial key, other;
  static PublicKey jdkPub;
  static PrivateKey jdkPriv;

  @BeforeClass public static void setUp() throws Exception {
    LicensedState.enter();
    key = new TElRSAKeyMaterial();
    key.generate(1024);
    other = new TElRSAKeyMaterial();
    other.generate(1024);
    KeyFactory kf = KeyFactory.getInstance("RSA");
    jdkPub = kf.generatePublic(new X509EncodedKeySpec(savePublic(key)));
    jdkPriv = kf.generatePrivate(new RSAPrivateKeySpec(new BigInteger(1, key.getPublicModulus()), new BigInteger(1, key.getPrivateExponent())));
  }

  static byte[] savePublic(TElPublicKeyMaterial k) throws Exception {
    TSBInteger size = new TSBInteger();
    k.savePublic(null, 0, size);
    byte[] out = new byte[size.value];
    k.savePublic(out, 0, size);
    return Arrays.copyOf(out, size.value);
  }

  static byte[] saveSecret(TElPublicKeyMaterial k) throws Exception {
    TSBInteger size = new TSBInteger();
    k.saveSecret(null, 0, size);
    byte[] out = new byte[size.value];
    k.saveSecret(out, 0, size);
    return Arrays.copyOf(out, size.value);
  }

  static byte[] sign(TElPublicKeyCrypto c, byte[] data) throws Exception {
    int n = c.signDetached(data, 0, data.length, null, 0, 0);
    byte[] sig = new byte[n];
    n = c.signDetached(data, 0, data.length, sig, 0, n);
    return Arrays.copyOf(sig, n);
  }

  static byte[] encrypt(TElPublicKeyCrypto c, byte[] data) throws Exception {
    int n = c.encrypt(data, 0, data.length, null, 0, 0);
    byte[] out = new byte[n];
    n = c.encrypt(data, 0, data.length, out, 0, n);
    return Arrays.copyOf(out, n);
  }

  static byte[] decrypt(TElPublicKeyCrypto c, byte[] data) throws Exception {
    int n = c.decrypt(data, 0, data.length, null, 0, 0);
    byte[] out = new byte[n];
    n = c.decrypt(data, 0, data.length, out, 0, n);
    return Arrays.copyOf(out, n);
  }

  static TElRSAPublicKeyCrypto crypto(TElRSAKeyMaterial k, TSBRSAPublicKeyCryptoType type) {
    TElRSAPublicKeyCrypto c = new TElRSAPublicKeyCrypto();
    c.setCryptoType(type);
    c.setKeyMaterial(k);
    c.setHashAlgorithm(SBConstants.SB_ALGORITHM_DGST_SHA256);
    return c;
  }

  @Test public void keySavedAndLoadedAsDerAndEncryptedPem() throws Exception {
    TElRSAKeyMaterial der = new TElRSAKeyMaterial();
    byte[] secret = saveSecret(key);
    der.loadSecret(secret, 0, secret.length);
    assertTrue(der.equals(key, false));
    TElRSAKeyMaterial pub = new TElRSAKeyMaterial();
    byte[] p = savePublic(key);
    pub.loadPublic(p, 0, p.length);
    assertTrue(pub.getPublicKey());
    assertFalse(pub.getSecretKey());
    assertTrue(pub.equals(key, true));

    key.setPEMEncode(true);
    key.setPassphrase("secret");
    byte[] pem0, pemPub;
    try {
      pem0 = saveSecret(key);
      pemPub = savePublic(key);
    } finally {
      key.setPEMEncode(false);
      key.setPassphrase("");
    }
    assertTrue(new String(pemPub, "US-ASCII").startsWith("-----BEGIN PUBLIC KEY-----"));
    pub.loadPublic(pemPub, 0, pemPub.length);
    assertTrue(pub.equals(key, true));
    byte[] pem = pem0;
    String text = new String(pem, "US-ASCII");
    assertTrue(text, text.startsWith("-----BEGIN RSA PRIVATE KEY-----") && text.contains("ENCRYPTED"));
    TElRSAKeyMaterial loaded = new TElRSAKeyMaterial();
    loaded.setPassphrase("secret");
    loaded.loadSecret(pem, 0, pem.length);
    assertTrue(loaded.equals(key, false));
    TElRSAKeyMaterial wrong = new TElRSAKeyMaterial();
    wrong.setPassphrase("wrong");
    assertThrows(EObnoRixError.class, () -> wrong.loadSecret(pem, 0, pem.length));
  }

  @Test public void pkcs1SignatureInteroperatesAndWrongOnesAreRefused() throws Exception {
    byte[] sig = sign(crypto(key, TSBRSAPublicKeyCryptoType.rsapktPKCS1), DATA);
    Signature v = Signature.getInstance("SHA256withRSA");
    v.initVerify(jdkPub);
    v.update(DATA);
    assertTrue(v.verify(sig));

    Signature s = Signature.getInstance("SHA256withRSA");
    s.initSign(jdkPriv);
    s.update(DATA);
    byte[] jdkSig = s.sign();
    TElRSAPublicKeyCrypto c = crypto(key, TSBRSAPublicKeyCryptoType.rsapktPKCS1);
    assertEquals(TSBPublicKeyVerificationResult.pkvrSuccess, c.verifyDetached(DATA, 0, DATA.length, jdkSig, 0, jdkSig.length));
    jdkSig[5] ^= 1;
    assertEquals(TSBPublicKeyVerificationResult.pkvrInvalidSignature, c.verifyDetached(DATA, 0, DATA.length, jdkSig, 0, jdkSig.length));
    assertEquals(TSBPublicKeyVerificationResult.pkvrInvalidSignature,
        crypto(other, TSBRSAPublicKeyCryptoType.rsapktPKCS1).verifyDetached(DATA, 0, DATA.length, sig, 0, sig.length));
    TElRSAKeyMaterial pubOnly = new TElRSAKeyMaterial();
    byte[] p = savePublic(key);
    pubOnly.loadPublic(p, 0, p.length);
    assertEquals(TSBPublicKeyVerificationResult.pkvrSuccess, crypto(pubOnly, TSBRSAPublicKeyCryptoType.rsapktPKCS1).verifyDetached(DATA, 0, DATA.length, sig, 0, sig.length));
    assertThrows(EElPublicKeyCryptoError.class, () -> sign(crypto(pubOnly, TSBRSAPublicKeyCryptoType.rsapktPKCS1), DATA));
  }

  @Test public void pssSignatureInteroperates() throws Exception {
    PSSParameterSpec spec = new PSSParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, 32, 1);
    TElRSAPublicKeyCrypto c = crypto(key, TSBRSAPublicKeyCryptoType.rsapktPSS);
    c.setSaltSize(32);
    byte[] sig = sign(c, DATA);
    Signature v = Signature.getInstance("RSASSA-PSS");
    v.setParameter(spec);
    v.initVerify(jdkPub);
    v.update(DATA);
    assertTrue(v.verify(sig));

    Signature s = Signature.getInstance("RSASSA-PSS");
    s.setParameter(spec);
    s.initSign(jdkPriv);
    s.update(DATA);
    byte[] jdkSig = s.sign();
    assertEquals(TSBPublicKeyVerificationResult.pkvrSuccess, c.verifyDetached(DATA, 0, DATA.length, jdkSig, 0, jdkSig.length));
    // a signature count of 0 reads the signature stream to its end
    assertEquals(TSBPublicKeyVerificationResult.pkvrSuccess, c.verifyDetached(new java.io.ByteArrayInputStream(DATA), new java.io.ByteArrayInputStream(jdkSig), 0, 0));
    byte[] tampered = DATA.clone();
    tampered[0] ^= 1;
    assertEquals(TSBPublicKeyVerificationResult.pkvrInvalidSignature, c.verifyDetached(tampered, 0, tampered.length, jdkSig, 0, jdkSig.length));
  }

  @Test public void pkcs1AndOaepEncryptionInteroperate() throws Exception {
    byte[] ct = encrypt(crypto(key, TSBRSAPublicKeyCryptoType.rsapktPKCS1), DATA);
    Cipher jdk = Cipher.getInstance("RSA/ECB/PKCS1Padding");
    jdk.init(Cipher.DECRYPT_MODE, jdkPriv);
    assertArrayEquals(DATA, jdk.doFinal(ct));
    jdk.init(Cipher.ENCRYPT_MODE, jdkPub);
    assertArrayEquals(DATA, decrypt(crypto(key, TSBRSAPublicKeyCryptoType.rsapktPKCS1), jdk.doFinal(DATA)));

    OAEPParameterSpec oaep = new OAEPParameterSpec("SHA-1", "MGF1", MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT);
    ct = encrypt(crypto(key, TSBRSAPublicKeyCryptoType.rsapktOAEP), DATA);
    jdk = Cipher.getInstance("RSA/ECB/OAEPPadding");
    jdk.init(Cipher.DECRYPT_MODE, jdkPriv, oaep);
    assertArrayEquals(DATA, jdk.doFinal(ct));
    jdk.init(Cipher.ENCRYPT_MODE, jdkPub, oaep);
    ct = jdk.doFinal(DATA);
    assertArrayEquals(DATA, decrypt(crypto(key, TSBRSAPublicKeyCryptoType.rsapktOAEP), ct));
    byte[] oaepCt = ct;
    assertThrows(EObnoRixError.class, () -> decrypt(crypto(other, TSBRSAPublicKeyCryptoType.rsapktOAEP), oaepCt));
  }

  /** The built-in crypto's stream forms read the input in chunks and give the same signature as the JDK. */
  @Test(timeout = 30000) public void builtInStreamSignAndVerify() throws Exception {
    TElBuiltInRSAPublicKeyCrypto c = new TElBuiltInRSAPublicKeyCrypto();
    c.setKeyMaterial(key.getKey());
    c.setHashAlgorithm(SBConstants.SB_ALGORITHM_DGST_SHA256);
    TElMemoryStream out = new TElMemoryStream();
    c.signDetached(new TElMemoryStream(DATA, 0, DATA.length), out, 0);
    byte[] sig = Arrays.copyOf(out.getBuffer(), (int) out.getLength());
    Signature v = Signature.getInstance("SHA256withRSA");
    v.initVerify(jdkPub);
    v.update(DATA);
    assertTrue(v.verify(sig));
    assertEquals(SBCryptoProv.SB_VR_SUCCESS, c.verifyDetached(new TElMemoryStream(DATA, 0, DATA.length), new TElMemoryStream(sig, 0, sig.length), 0, 0));
  }

  /** A key that carries no trailer field or MGF property signs with PSS under their defaults, as verification reads them. */
  @Test public void builtInPssSignsWithAKeyWithoutPssProperties() throws Exception {
    TElBuiltInRSACryptoKey bare = new TElBuiltInRSACryptoKey(key.getKey().getCryptoProvider()) {
      @Override public byte[] getKeyProp(byte[] id, byte[] def) {
        return SBUtils.compareContent(id, TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_TRAILER_FIELD))
            || SBUtils.compareContent(id, TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_MGF_ALGORITHM)) ? def : super.getKeyProp(id, def);
      }
    };
    byte[] secret = saveSecret(key);
    bare.importSecret(secret, 0, secret.length, null);
    TElBuiltInRSAPublicKeyCrypto c = new TElBuiltInRSAPublicKeyCrypto();
    c.setCryptoType(TSBBuiltInRSAPublicKeyCryptoType.rsapktPSS);
    c.setKeyMaterial(bare);
    c.setHashAlgorithm(SBConstants.SB_ALGORITHM_DGST_SHA256);
    TElMemoryStream out = new TElMemoryStream();
    c.signDetached(new TElMemoryStream(DATA, 0, DATA.length), out, 0);
    Signature v = Signature.getInstance("RSASSA-PSS");
    v.setParameter(new PSSParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, 20, 1));
    v.initVerify(jdkPub);
    v.update(DATA);
    assertTrue(v.verify(Arrays.copyOf(out.getBuffer(), (int) out.getLength())));
  }

  /** The TLInt form of the external generator hands its key back in the caller's numbers. */
  @Test public void externalGenerateFillsTheCallersNumbers() throws Exception {
    TLInt[][] n = new TLInt[6][1];
    BigInteger[] v = new BigInteger[6];
    for (TLInt[] h : n)
      SBMath.lCreate(h);
    assertTrue(SBRSA.externalGenerate(1024, n[0][0], n[1][0], n[2][0], n[3][0], n[4][0], n[5][0]));
    for (int i = 0; i < 6; i++)
      v[i] = new BigInteger(SBMath.lToStr(n[i][0]), 16);
    assertEquals(1024, v[0].bitLength());
    assertEquals(v[0], v[3].multiply(v[4]));
  }

  @Test public void builtInCryptoCreatedFromItsOid() throws Exception {
    TElBuiltInRSAPublicKeyCrypto c = TElBuiltInRSAPublicKeyCrypto.create(TElBuiltInRSAPublicKeyCrypto.class, TByteArrayConst.assign(SBConstants.SB_OID_RSAPSS));
    assertEquals(TSBBuiltInRSAPublicKeyCryptoType.rsapktPSS, c.getCryptoType());
  }

  /** Key clones keep the key format; a public clone carries no private exponent and equals its source on the public part. */
  @Test public void keyClonesKeepFormatAndPublicCloneHoldsNoSecret() throws Exception {
    TElCustomCryptoKey k = key.getKey().clone(null);
    k.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_KEYFORMAT), TByteArrayConst.assign(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_OAEP));
    assertArrayEquals(TByteArrayConst.assign(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_OAEP), k.clone(null).getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_KEYFORMAT), null));
    TElCustomCryptoKey pub = k.clonePublic(null);
    assertEquals(0, pub.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_RSA_D), null).length);
    assertTrue(pub.equals(k, true, null));
    assertFalse(pub.equals(k, false, null));
  }
}
