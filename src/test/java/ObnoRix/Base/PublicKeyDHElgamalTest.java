package ObnoRix.Base;

import static org.junit.Assert.*;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;

import javax.crypto.KeyAgreement;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.DHPublicKeySpec;

import org.bouncycastle.util.BigIntegers;
import org.junit.BeforeClass;
import org.junit.Test;

/** Diffie-Hellman and Elgamal through their key materials and TElDHPublicKeyCrypto / TElElGamalPublicKeyCrypto. */
public class PublicKeyDHElgamalTest {
  static final byte[] DATA = PublicKeyRSATest.DATA;

  @BeforeClass public static void setUp() {
    LicensedState.enter();
  }

  static BigInteger big(byte[] b) {
    return new BigInteger(1, b);
  }

  /** encrypt gives the own public value, decrypt the value shared with the peer's; checked against the JDK. */
  @Test public void dhAgreementMatchesJdk() throws Exception {
    TElDHKeyMaterial k = new TElDHKeyMaterial();
    k.generate(1024);
    TElDHPublicKeyCrypto c = new TElDHPublicKeyCrypto();
    c.setKeyMaterial(k);
    byte[] own = PublicKeyRSATest.encrypt(c, new byte[0]);
    BigInteger p = big(k.getP()), g = big(k.getG());
    assertEquals(g.modPow(big(k.getX()), p), big(own));

    KeyPairGenerator gen = KeyPairGenerator.getInstance("DH");
    gen.initialize(new DHParameterSpec(p, g));
    KeyPair jdk = gen.generateKeyPair();
    k.loadPeerY(BigIntegers.asUnsignedByteArray(((DHPublicKey) jdk.getPublic()).getY()), 0, BigIntegers.asUnsignedByteArray(((DHPublicKey) jdk.getPublic()).getY()).length);
    byte[] shared = PublicKeyRSATest.decrypt(c, new byte[0]);
    KeyAgreement ka = KeyAgreement.getInstance("DH");
    ka.init(jdk.getPrivate());
    ka.doPhase(KeyFactory.getInstance("DH").generatePublic(new DHPublicKeySpec(big(own), p, g)), true);
    assertEquals(new BigInteger(1, ka.generateSecret()), big(shared));
  }

  static TElElGamalPublicKeyCrypto elgamal(TElElGamalKeyMaterial k) {
    TElElGamalPublicKeyCrypto c = new TElElGamalPublicKeyCrypto();
    c.setKeyMaterial(k);
    c.setHashAlgorithm(SBConstants.SB_ALGORITHM_DGST_SHA256);
    return c;
  }

  /** The two numbers of an Elgamal result blob, read back through decodeResult. */
  static BigInteger[] pair(byte[] blob) {
    byte[][] a = {new byte[256]}, b = {new byte[256]};
    int[] as = {256}, bs = {256};
    new TElElGamalPublicKeyCrypto().decodeResult(blob, 0, blob.length, a, 0, as, b, 0, bs);
    return new BigInteger[] {big(java.util.Arrays.copyOf(a[0], as[0])), big(java.util.Arrays.copyOf(b[0], bs[0]))};
  }

  @Test public void elgamalEncryptionAndSignature() throws Exception {
    TElElGamalKeyMaterial k = new TElElGamalKeyMaterial();
    k.generate(1024);
    BigInteger p = big(k.getP()), g = big(k.getG()), x = big(k.getX()), y = big(k.getY());
    assertEquals(g.modPow(x, p), y);
    byte[] ct = PublicKeyRSATest.encrypt(elgamal(k), DATA);
    BigInteger[] ab = pair(ct);
    BigInteger a = ab[0], b = ab[1];
    assertEquals(big(DATA), b.multiply(a.modPow(x, p).modInverse(p)).mod(p));
    assertEquals(big(DATA), big(PublicKeyRSATest.decrypt(elgamal(k), ct)));

    byte[] sig = PublicKeyRSATest.sign(elgamal(k), DATA);
    BigInteger[] rs = pair(sig);
    BigInteger r = rs[0], s = rs[1];
    BigInteger h = big(MessageDigest.getInstance("SHA-256").digest(DATA));
    assertEquals(g.modPow(h, p), y.modPow(r, p).multiply(r.modPow(s, p)).mod(p));
    assertEquals(TSBPublicKeyVerificationResult.pkvrSuccess, elgamal(k).verifyDetached(DATA, 0, DATA.length, sig, 0, sig.length));
    byte[] tampered = DATA.clone();
    tampered[2] ^= 1;
    assertEquals(TSBPublicKeyVerificationResult.pkvrInvalidSignature, elgamal(k).verifyDetached(tampered, 0, tampered.length, sig, 0, sig.length));
  }

  /** With platform key generation the key comes from the external generator. */
  @Test public void elgamalPlatformKeyGeneration() throws Exception {
    TElBuiltInCryptoProvider prov = new TElBuiltInCryptoProvider();
    ((TElBuiltInCryptoProviderOptions) prov.getOptions()).setUsePlatformKeyGeneration(true);
    TElElGamalKeyMaterial k = new TElElGamalKeyMaterial(prov);
    k.generate(512);
    BigInteger p = big(k.getP());
    assertEquals(512, p.bitLength());
    assertEquals(big(k.getG()).modPow(big(k.getX()), p), big(k.getY()));
    // a size the generator cannot serve fails instead of giving an empty key
    assertThrows(EElBuiltInCryptoProviderError.class, () -> new TElElGamalKeyMaterial(prov).generate(128));
  }
}
