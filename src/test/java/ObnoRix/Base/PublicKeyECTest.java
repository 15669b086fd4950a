package ObnoRix.Base;

import static org.junit.Assert.*;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.util.Arrays;

import javax.crypto.KeyAgreement;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x9.ECNamedCurveTable;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.signers.ECDSASigner;
import org.bouncycastle.util.BigIntegers;
import org.junit.BeforeClass;
import org.junit.Test;

/** EC keys, ECDSA and ECDH through TElECKeyMaterial, TElECDSAPublicKeyCrypto and TElECDHPublicKeyCrypto. */
public class PublicKeyECTest {
  static final byte[] DATA = PublicKeyRSATest.DATA;

  @BeforeClass public static void setUp() {
    LicensedState.enter();
  }

  static TElECKeyMaterial ecKey(byte[] curveOid) throws Exception {
    TElECKeyMaterial k = new TElECKeyMaterial();
    k.setCurveOID(curveOid);
    k.generate();
    return k;
  }

  static TElECDSAPublicKeyCrypto ecdsa(TElECKeyMaterial k, int hash) {
    TElECDSAPublicKeyCrypto c = new TElECDSAPublicKeyCrypto();
    c.setKeyMaterial(k);
    c.setHashAlgorithm(hash);
    return c;
  }

  static TSBPublicKeyVerificationResult verify(TElPublicKeyCrypto c, byte[] data, byte[] sig) {
    return c.verifyDetached(data, 0, data.length, sig, 0, sig.length);
  }

  /** Every curve of the table: a key, an ECDSA signature verified by the library and by BouncyCastle. */
  @Test public void ecdsaOnEveryNamedCurve() throws Exception {
    byte[] hash = MessageDigest.getInstance("SHA-256").digest(DATA);
    int checked = 0;
    for (int i = 0; i < SBECCommon.CURVES.length; i++) {
      byte[] oid = SBECCommon.getOIDByCurve(SBECCommon.SB_EC_FIRST + i);
      String name = SBECCommon.CURVES[i][0];
      TElECKeyMaterial k = ecKey(oid);
      byte[] sig = PublicKeyRSATest.sign(ecdsa(k, SBConstants.SB_ALGORITHM_DGST_SHA256), DATA);
      assertEquals(name, TSBPublicKeyVerificationResult.pkvrSuccess, verify(ecdsa(k, SBConstants.SB_ALGORITHM_DGST_SHA256), DATA, sig));
      X9ECParameters x9 = ECNamedCurveTable.getByOID(ASN1ObjectIdentifier.fromContents(oid));
      if (x9 == null) continue; // BouncyCastle lacks only the GOST test curve
      checked++;
      ECDomainParameters dom = new ECDomainParameters(x9);
      ECDSASigner bc = new ECDSASigner();
      bc.init(false, new ECPublicKeyParameters(dom.getCurve().decodePoint(PublicKeyRSATest.savePublic(k)), dom));
      ASN1Sequence rs = ASN1Sequence.getInstance(sig);
      assertTrue(name, bc.verifySignature(hash, ASN1Integer.getInstance(rs.getObjectAt(0)).getValue(), ASN1Integer.getInstance(rs.getObjectAt(1)).getValue()));
    }
    assertEquals(SBECCommon.CURVES.length - 1, checked);
  }

  @Test public void ecdsaP256InteroperatesWithJdkAndRefusesWrongSignatures() throws Exception {
    TElECKeyMaterial k = ecKey(TByteArrayConst.assign(SBConstants.SB_OID_EC_SECP256R1));
    byte[] point = PublicKeyRSATest.savePublic(k);
    AlgorithmParameters ap = AlgorithmParameters.getInstance("EC");
    ap.init(new ECGenParameterSpec("secp256r1"));
    ECParameterSpec spec = ap.getParameterSpec(ECParameterSpec.class);
    PublicKey pub = KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(new ECPoint(
        new BigInteger(1, Arrays.copyOfRange(point, 1, 33)), new BigInteger(1, Arrays.copyOfRange(point, 33, 65))), spec));
    byte[] sig = PublicKeyRSATest.sign(ecdsa(k, SBConstants.SB_ALGORITHM_DGST_SHA256), DATA);
    Signature v = Signature.getInstance("SHA256withECDSA");
    v.initVerify(pub);
    v.update(DATA);
    assertTrue(v.verify(sig));

    KeyPairGenerator g = KeyPairGenerator.getInstance("EC");
    g.initialize(spec);
    KeyPair jdk = g.generateKeyPair();
    Signature s = Signature.getInstance("SHA256withECDSA");
    s.initSign(jdk.getPrivate());
    s.update(DATA);
    byte[] jdkSig = s.sign();
    ECPoint w = ((ECPublicKey) jdk.getPublic()).getW();
    TElECKeyMaterial peer = new TElECKeyMaterial();
    peer.setCurveOID(TByteArrayConst.assign(SBConstants.SB_OID_EC_SECP256R1));
    byte[] x = BigIntegers.asUnsignedByteArray(32, w.getAffineX()), y = BigIntegers.asUnsignedByteArray(32, w.getAffineY());
    peer.importPublicKey(x, 0, x.length, y, 0, y.length);
    // a key that has already handed out its own point takes the imported one instead
    PublicKeyRSATest.savePublic(k);
    k.importPublicKey(x, 0, x.length, y, 0, y.length);
    assertArrayEquals(org.bouncycastle.util.Arrays.concatenate(new byte[] {4}, x, y), PublicKeyRSATest.savePublic(k));
    TElECDSAPublicKeyCrypto c = ecdsa(peer, SBConstants.SB_ALGORITHM_DGST_SHA256);
    assertEquals(TSBPublicKeyVerificationResult.pkvrSuccess, verify(c, DATA, jdkSig));
    byte[] tampered = DATA.clone();
    tampered[1] ^= 4;
    assertEquals(TSBPublicKeyVerificationResult.pkvrInvalidSignature, verify(c, tampered, jdkSig));
    assertEquals(TSBPublicKeyVerificationResult.pkvrInvalidSignature, verify(c, DATA, sig));
  }

  /** On a binary curve the compressed point with x zero decodes to y = sqrt(B), BouncyCastle's square root of B. */
  @Test public void binaryCurvePointWithXZeroDecompresses() throws Exception {
    byte[] oid = {0x2B, (byte) 0x81, 4, 0, 0x0F}, point = new byte[22]; // sect163r2
    point[0] = 2;
    TElECDomainParameters p = new TElECDomainParameters();
    p.setCurveOID(oid);
    byte[][] x = {new byte[21]}, y = {new byte[21]};
    assertTrue(SBECCommon.bufferToPoint(point, p, x, new int[] {21}, y, new int[] {21}));
    X9ECParameters x9 = ECNamedCurveTable.getByOID(ASN1ObjectIdentifier.fromContents(oid));
    assertArrayEquals(x9.getCurve().getB().sqrt().getEncoded(), y[0]);
  }

  @Test public void builtInEcdsaTakesTheSha224Oid() throws Exception {
    TElBuiltInECDSAPublicKeyCrypto c = new TElBuiltInECDSAPublicKeyCrypto(TByteArrayConst.assign(SBConstants.SB_OID_ECDSA_SHA224));
    assertEquals(SBConstants.SB_ALGORITHM_DGST_SHA224, c.getUsedHashFunction());
  }

  /** The provider's size query for an ECDSA signature leaves room for it, so asking first and then signing works. */
  @Test public void providerSignsEcdsaIntoTheSizeItReports() throws Exception {
    TElECKeyMaterial k = ecKey(TByteArrayConst.assign(SBConstants.SB_OID_EC_SECP256R1));
    TElCustomCryptoKey key = k.getKey();
    byte[][] out = {null};
    int[] size = {0};
    key.getCryptoProvider().sign(29702, key, true, DATA, 0, DATA.length, out, 0, size, null, new TSBProgressFunc(), null);
    out[0] = new byte[size[0]];
    key.getCryptoProvider().sign(29702, key, true, DATA, 0, DATA.length, out, 0, size, null, new TSBProgressFunc(), null);
    ASN1Sequence rs = ASN1Sequence.getInstance(Arrays.copyOf(out[0], size[0]));
    X9ECParameters x9 = ECNamedCurveTable.getByName("secp256r1");
    ECDomainParameters dom = new ECDomainParameters(x9);
    ECDSASigner bc = new ECDSASigner();
    bc.init(false, new ECPublicKeyParameters(dom.getCurve().decodePoint(PublicKeyRSATest.savePublic(k)), dom));
    byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(DATA); // the provider's ECDSA hashes with SHA-1 by default
    assertTrue(bc.verifySignature(sha1, ASN1Integer.getInstance(rs.getObjectAt(0)).getValue(), ASN1Integer.getInstance(rs.getObjectAt(1)).getValue()));
  }

  static byte[] decrypt(TElPublicKeyCrypto c, byte[] data) throws Exception {
    return PublicKeyRSATest.decrypt(c, data);
  }

  /** ECDH: encrypt hands out the own point, decrypt of the peer's point gives the shared X; checked against the JDK. */
  @Test public void ecdhAgreesWithJdk() throws Exception {
    TElECKeyMaterial k = ecKey(TByteArrayConst.assign(SBConstants.SB_OID_EC_SECP384R1));
    TElECDHPublicKeyCrypto dh = new TElECDHPublicKeyCrypto();
    dh.setKeyMaterial(k);
    byte[] own = PublicKeyRSATest.encrypt(dh, new byte[0]);
    AlgorithmParameters ap = AlgorithmParameters.getInstance("EC");
    ap.init(new ECGenParameterSpec("secp384r1"));
    ECParameterSpec spec = ap.getParameterSpec(ECParameterSpec.class);
    KeyPairGenerator g = KeyPairGenerator.getInstance("EC");
    g.initialize(spec);
    KeyPair jdk = g.generateKeyPair();
    ECPoint w = ((ECPublicKey) jdk.getPublic()).getW();
    byte[] peer = org.bouncycastle.util.Arrays.concatenate(new byte[] {4}, BigIntegers.asUnsignedByteArray(48, w.getAffineX()), BigIntegers.asUnsignedByteArray(48, w.getAffineY()));
    byte[] shared = decrypt(dh, peer);

    KeyAgreement ka = KeyAgreement.getInstance("ECDH");
    ka.init(jdk.getPrivate());
    ka.doPhase(KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(new ECPoint(
        new BigInteger(1, java.util.Arrays.copyOfRange(own, 1, 49)), new BigInteger(1, java.util.Arrays.copyOfRange(own, 49, 97))), spec)), true);
    assertArrayEquals(ka.generateSecret(), shared);
    byte[] otherCurve = PublicKeyRSATest.savePublic(ecKey(TByteArrayConst.assign(SBConstants.SB_OID_EC_SECP256R1)));
    assertThrows(EObnoRixError.class, () -> decrypt(dh, otherCurve));
  }
}
