package ObnoRix.Base;

import static org.junit.Assert.*;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAParameterSpec;
import java.security.spec.DSAPublicKeySpec;

import org.bouncycastle.util.BigIntegers;
import org.junit.BeforeClass;
import org.junit.Test;

/** DSA keys and signatures through TElDSAKeyMaterial and TElDSAPublicKeyCrypto, checked against the JDK. */
public class PublicKeyDSATest {
  static final byte[] DATA = PublicKeyRSATest.DATA;

  @BeforeClass public static void setUp() {
    LicensedState.enter();
  }

  static TElDSAPublicKeyCrypto dsa(TElDSAKeyMaterial k) {
    TElDSAPublicKeyCrypto c = new TElDSAPublicKeyCrypto();
    c.setKeyMaterial(k);
    c.setHashAlgorithm(SBConstants.SB_ALGORITHM_DGST_SHA256);
    return c;
  }

  static BigInteger big(byte[] b) {
    return new BigInteger(1, b);
  }

  @Test public void dsaKeySavedLoadedAndSignaturesInteroperate() throws Exception {
    TElDSAKeyMaterial k = new TElDSAKeyMaterial();
    k.generate(2048, 256);
    byte[] secret = PublicKeyRSATest.saveSecret(k);
    TElDSAKeyMaterial loaded = new TElDSAKeyMaterial();
    loaded.loadSecret(secret, 0, secret.length);
    assertTrue(loaded.equals(k, false));
    TElCustomCryptoKey pub = k.getKey().clonePublic(null);
    int[] size = {0};
    pub.exportSecret(new byte[1][], 0, size, null);
    assertEquals(0, size[0]);
    assertTrue(pub.equals(k.getKey(), true, null));
    byte[] sig = PublicKeyRSATest.sign(dsa(loaded), DATA);
    Signature v = Signature.getInstance("SHA256withDSA");
    v.initVerify(KeyFactory.getInstance("DSA").generatePublic(new DSAPublicKeySpec(big(k.getY()), big(k.getP()), big(k.getQ()), big(k.getG()))));
    v.update(DATA);
    assertTrue(v.verify(sig));

    KeyPairGenerator g = KeyPairGenerator.getInstance("DSA");
    g.initialize(new DSAParameterSpec(big(k.getP()), big(k.getQ()), big(k.getG())));
    KeyPair jdk = g.generateKeyPair();
    Signature s = Signature.getInstance("SHA256withDSA");
    s.initSign(jdk.getPrivate());
    s.update(DATA);
    byte[] jdkSig = s.sign();
    DSAParams p = ((DSAPublicKey) jdk.getPublic()).getParams();
    byte[] bp = BigIntegers.asUnsignedByteArray(p.getP()), bq = BigIntegers.asUnsignedByteArray(p.getQ()), bg = BigIntegers.asUnsignedByteArray(p.getG()), by = BigIntegers.asUnsignedByteArray(((DSAPublicKey) jdk.getPublic()).getY());
    TElDSAKeyMaterial peer = new TElDSAKeyMaterial();
    peer.importPublicKey(bp, 0, bp.length, bq, 0, bq.length, bg, 0, bg.length, by, 0, by.length);
    TElDSAPublicKeyCrypto c = dsa(peer);
    assertEquals(TSBPublicKeyVerificationResult.pkvrSuccess, c.verifyDetached(DATA, 0, DATA.length, jdkSig, 0, jdkSig.length));
    assertEquals(TSBPublicKeyVerificationResult.pkvrInvalidSignature, c.verifyDetached(DATA, 0, DATA.length, sig, 0, sig.length));
    assertThrows(EElPublicKeyCryptoError.class, () -> PublicKeyRSATest.sign(c, DATA));
  }
}
