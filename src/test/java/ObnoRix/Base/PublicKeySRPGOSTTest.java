package ObnoRix.Base;

import static org.junit.Assert.*;

import java.math.BigInteger;
import java.util.Arrays;

import org.bouncycastle.crypto.agreement.srp.SRP6Client;
import org.bouncycastle.crypto.agreement.srp.SRP6StandardGroups;
import org.bouncycastle.crypto.agreement.srp.SRP6VerifierGenerator;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x9.ECNamedCurveTable;
import org.bouncycastle.crypto.digests.GOST3411Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.GOST3410Parameters;
import org.bouncycastle.crypto.params.GOST3410PublicKeyParameters;
import org.bouncycastle.crypto.signers.ECGOST3410Signer;
import org.bouncycastle.crypto.signers.GOST3410Signer;
import org.bouncycastle.util.BigIntegers;
import org.junit.BeforeClass;
import org.junit.Test;

/** SRP and GOST R 34.10-94/2001 through their key materials and public key crypto classes. */
public class PublicKeySRPGOSTTest {
  static final byte[] DATA = PublicKeyRSATest.DATA;

  @BeforeClass public static void setUp() {
    LicensedState.enter();
  }

  static byte[] field(byte[] v, int lenBytes) {
    byte[] out = new byte[lenBytes + v.length];
    if (lenBytes == 2) out[0] = (byte) (v.length >> 8);
    out[lenBytes - 1] = (byte) v.length;
    System.arraycopy(v, 0, out, lenBytes, v.length);
    return out;
  }

  static byte[] clientS(byte[] n, byte[] g, byte[] salt, TElSRPKeyMaterial server, String user, String password, byte[][] a) {
    TElSRPKeyMaterial client = new TElSRPKeyMaterial();
    assertTrue(client.loadPublic(org.bouncycastle.util.Arrays.concatenate(field(n, 2), field(g, 2), field(salt, 1), field(server.getB(), 2))));
    TElSRPPublicKeyCrypto c = new TElSRPPublicKeyCrypto();
    c.setKeyMaterial(client);
    c.getClientKeyParam(user, password, a);
    return client.getS();
  }

  static BigInteger serverS(TElSRPKeyMaterial server, byte[] a) {
    TElSRPPublicKeyCrypto c = new TElSRPPublicKeyCrypto();
    c.setKeyMaterial(server);
    byte[][] s = new byte[1][];
    c.getServerKey(a, 0, a.length, s);
    return new BigInteger(1, s[0]);
  }

  /** Library server and client agree on S (RFC 5054 group), a wrong password does not; a BouncyCastle client agrees too. */
  @Test public void srpClientAndServerAgree() throws Exception {
    byte[][] n = new byte[1][], g = new byte[1][], salt = new byte[1][], v = new byte[1][], a = new byte[1][];
    SBSRP.srpGetNewServerData("alice", "password123", TSSRPPrimeLen.sprl2048bit, n, g, salt, v);
    assertEquals(SRP6StandardGroups.rfc5054_2048.getN(), new BigInteger(1, n[0]));
    TElSRPKeyMaterial server = new TElSRPKeyMaterial();
    server.loadPublic(n[0], g[0], salt[0], v[0]);
    BigInteger s = new BigInteger(1, clientS(n[0], g[0], salt[0], server, "alice", "password123", a));
    assertEquals(s, serverS(server, a[0]));
    s = new BigInteger(1, clientS(n[0], g[0], salt[0], server, "alice", "password124", a));
    assertNotEquals(s, serverS(server, a[0]));

    byte[] fixedSalt = org.bouncycastle.util.encoders.Hex.decode("5a0f1e2d3c4b5a69788796a5b4c3d2e1");
    SRP6VerifierGenerator gen = new SRP6VerifierGenerator();
    gen.init(SRP6StandardGroups.rfc5054_1024, new SHA1Digest());
    byte[] n1024 = BigIntegers.asUnsignedByteArray(SRP6StandardGroups.rfc5054_1024.getN()), g2 = {2};
    server = new TElSRPKeyMaterial();
    server.loadPublic(n1024, g2, fixedSalt, BigIntegers.asUnsignedByteArray(gen.generateVerifier(fixedSalt, "bob".getBytes(), "secret".getBytes())));
    SRP6Client bc = new SRP6Client();
    bc.init(SRP6StandardGroups.rfc5054_1024, new SHA1Digest(), new java.security.SecureRandom());
    byte[] bcA = BigIntegers.asUnsignedByteArray(bc.generateClientCredentials(fixedSalt, "bob".getBytes(), "secret".getBytes()));
    assertEquals(bc.calculateSecret(new BigInteger(1, server.getB())), serverS(server, bcA));
    s = new BigInteger(1, clientS(n1024, g2, fixedSalt, server, "bob", "secret", a));
    assertEquals(s, serverS(server, a[0]));
  }

  static byte[] gostHash(byte[] data) {
    GOST3411Digest d = new GOST3411Digest();
    d.update(data, 0, data.length);
    byte[] h = new byte[32];
    d.doFinal(h, 0);
    return h;
  }

  static BigInteger half(byte[] b, int i) {
    return new BigInteger(1, Arrays.copyOfRange(b, i * 32, i * 32 + 32));
  }

  /** GOST R 34.10-94 on the CryptoPro A parameters; the s||r signature is checked by BouncyCastle. */
  @Test public void gost94SignAndVerify() throws Exception {
    TElGOST94KeyMaterial k = new TElGOST94KeyMaterial();
    k.setParamSet(TByteArrayConst.assign(SBConstants.SB_OID_GOST_R3410_1994_PARAM_CP_A));
    k.generate(1024);
    TElGOST94PublicKeyCrypto c = new TElGOST94PublicKeyCrypto();
    c.setKeyMaterial(k);
    byte[] sig = PublicKeyRSATest.sign(c, DATA);
    assertEquals(TSBPublicKeyVerificationResult.pkvrSuccess, c.verifyDetached(DATA, 0, DATA.length, sig, 0, sig.length));
    TElGOST94PublicKeyCrypto byProvider = new TElGOST94PublicKeyCrypto((TElCustomCryptoProvider) null);
    byProvider.setKeyMaterial(k);
    assertEquals(TSBPublicKeyVerificationResult.pkvrSuccess, byProvider.verifyDetached(DATA, 0, DATA.length, sig, 0, sig.length));
    assertTrue(k.getKey().equals(k.getKey().clonePublic(null), true, null));
    GOST3410Signer bc = new GOST3410Signer();
    bc.init(false, new GOST3410PublicKeyParameters(new BigInteger(1, k.getY()),
        new GOST3410Parameters(new BigInteger(1, k.getP()), new BigInteger(1, k.getQ()), new BigInteger(1, k.getA()))));
    assertTrue(bc.verifySignature(gostHash(DATA), half(sig, 1), half(sig, 0)));
    sig[40] ^= 1;
    assertEquals(TSBPublicKeyVerificationResult.pkvrInvalidSignature, c.verifyDetached(DATA, 0, DATA.length, sig, 0, sig.length));
  }

  /** GOST R 34.10-2001 on the CryptoPro A curve; the public key travels as Q, the signature is checked by BouncyCastle. */
  @Test public void gost2001SignAndVerify() throws Exception {
    TElGOST2001KeyMaterial k = new TElGOST2001KeyMaterial();
    k.setParamSet(TByteArrayConst.assign(SBConstants.SB_OID_EC_GOST_CP_A));
    k.generate();
    TElGOST2001PublicKeyCrypto c = new TElGOST2001PublicKeyCrypto();
    c.setKeyMaterial(k);
    byte[] sig = PublicKeyRSATest.sign(c, DATA);
    byte[] q = k.getQ();
    TElGOST2001KeyMaterial peer = new TElGOST2001KeyMaterial();
    peer.setParamSet(TByteArrayConst.assign(SBConstants.SB_OID_EC_GOST_CP_A));
    peer.setQ(q);
    TElGOST2001PublicKeyCrypto v = new TElGOST2001PublicKeyCrypto();
    v.setKeyMaterial(peer);
    assertEquals(TSBPublicKeyVerificationResult.pkvrSuccess, v.verifyDetached(DATA, 0, DATA.length, sig, 0, sig.length));
    assertTrue(k.equals(peer, true));

    ECDomainParameters dom = new ECDomainParameters(ECNamedCurveTable.getByOID(
        ASN1ObjectIdentifier.fromContents(TByteArrayConst.assign(SBConstants.SB_OID_EC_GOST_CP_A))));
    ECGOST3410Signer bc = new ECGOST3410Signer();
    bc.init(false, new ECPublicKeyParameters(dom.getCurve().createPoint(
        new BigInteger(1, org.bouncycastle.util.Arrays.reverse(Arrays.copyOfRange(q, 0, 32))),
        new BigInteger(1, org.bouncycastle.util.Arrays.reverse(Arrays.copyOfRange(q, 32, 64)))), dom));
    assertTrue(bc.verifySignature(gostHash(DATA), half(sig, 1), half(sig, 0)));
    byte[] tampered = DATA.clone();
    tampered[3] ^= 1;
    assertEquals(TSBPublicKeyVerificationResult.pkvrInvalidSignature, v.verifyDetached(tampered, 0, tampered.length, sig, 0, sig.length));
  }
}
