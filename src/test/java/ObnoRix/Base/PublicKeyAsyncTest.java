package ObnoRix.Base;

import static org.junit.Assert.*;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.BeforeClass;
import org.junit.Test;

/** Key generation and precomputation off the calling thread: working threads of the key materials and TElPublicKeyAsyncCalculator. */
public class PublicKeyAsyncTest {
  static final byte[] DATA = PublicKeyRSATest.DATA;

  @BeforeClass public static void setUp() {
    LicensedState.enter();
  }

  static TSBPublicKeyVerificationResult signAndVerify(TElPublicKeyCrypto c) throws Exception {
    byte[] sig = PublicKeyRSATest.sign(c, DATA);
    return c.verifyDetached(DATA, 0, DATA.length, sig, 0, sig.length);
  }

  @Test public void keyMaterialGeneratesOnItsWorkingThread() throws Exception {
    TElRSAKeyMaterial k = new TElRSAKeyMaterial();
    AtomicReference<java.lang.Thread> finishedOn = new AtomicReference<>();
    k.setOnAsyncOperationFinished(new TSBAsyncOperationFinishedEvent((sender, success) -> {
      if (success && sender == k) finishedOn.set(java.lang.Thread.currentThread());
    }));
    k.beginGenerate(1024);
    assertThrows(EElPublicKeyCryptoError.class, () -> k.beginGenerate(1024));
    k.endGenerate();
    // the handler runs just after the finished flag is set
    for (int i = 0; i < 100 && finishedOn.get() == null; i++) java.lang.Thread.sleep(10);
    assertNotNull(finishedOn.get());
    assertNotSame(java.lang.Thread.currentThread(), finishedOn.get());
    assertEquals(1024, k.getBits());
    assertEquals(TSBPublicKeyVerificationResult.pkvrSuccess, signAndVerify(PublicKeyRSATest.crypto(k, TSBRSAPublicKeyCryptoType.rsapktPKCS1)));
  }

  /** The completion handler sees the operation finished and may collect it with endGenerate. */
  @Test public void completionHandlerEndsTheGeneration() throws Exception {
    TElRSAKeyMaterial k = new TElRSAKeyMaterial();
    java.util.concurrent.CountDownLatch ended = new java.util.concurrent.CountDownLatch(1);
    k.setOnAsyncOperationFinished(new TSBAsyncOperationFinishedEvent((sender, success) -> {
      try {
        if (k.getAsyncOperationFinished()) {
          k.endGenerate();
          ended.countDown();
        }
      } catch (EElPublicKeyCryptoError e) {
      }
    }));
    k.beginGenerate(1024);
    assertTrue(ended.await(30, java.util.concurrent.TimeUnit.SECONDS));
    assertEquals(1024, k.getBits());
    TElPublicKeyCrypto c = PublicKeyRSATest.crypto(k, TSBRSAPublicKeyCryptoType.rsapktPKCS1);
    byte[] sig = new byte[128];
    java.util.concurrent.CountDownLatch signed = new java.util.concurrent.CountDownLatch(1);
    c.setOnAsyncOperationFinished(new TSBAsyncOperationFinishedEvent((sender, success) -> {
      try {
        if (c.getAsyncOperationFinished() && c.endSignDetached(sig, 0, sig.length).Value)
          signed.countDown();
      } catch (EElPublicKeyCryptoError e) {
      }
    }));
    c.beginSignDetached(DATA, 0, DATA.length);
    assertTrue(signed.await(30, java.util.concurrent.TimeUnit.SECONDS));
    assertEquals(TSBPublicKeyVerificationResult.pkvrSuccess, c.verifyDetached(DATA, 0, DATA.length, sig, 0, sig.length));
  }

  @Test public void asyncCalculatorGeneratesKeys() throws Exception {
    TElPublicKeyAsyncCalculator calc = SBPKIAsync.getGlobalAsyncCalculator();
    TElPublicKeyComputationToken rsa = calc.beginRSAGeneration(1024);
    TElPublicKeyComputationToken dsa = calc.beginDSAGeneration(1024);
    byte[] blob = new byte[4096];
    int[] size = {blob.length};
    assertTrue(calc.endRSAGeneration(rsa, blob, 0, size));
    TElRSAKeyMaterial rk = new TElRSAKeyMaterial();
    rk.loadSecret(blob, 0, size[0]);
    assertEquals(TSBPublicKeyVerificationResult.pkvrSuccess, signAndVerify(PublicKeyRSATest.crypto(rk, TSBRSAPublicKeyCryptoType.rsapktPKCS1)));
    size[0] = blob.length;
    assertThrows(EElPublicKeyAsyncCalculatorError.class, () -> calc.endRSAGeneration(dsa, blob, 0, size));
    assertTrue(calc.endDSAGeneration(dsa, blob, 0, size));
    TElDSAKeyMaterial dk = new TElDSAKeyMaterial();
    dk.loadSecret(blob, 0, size[0]);
    TElDSAPublicKeyCrypto c = new TElDSAPublicKeyCrypto();
    c.setKeyMaterial(dk);
    assertEquals(TSBPublicKeyVerificationResult.pkvrSuccess, signAndVerify(c));
  }

  /** Cancelling a long generation stops it promptly (the computation polls its progress function) and its end call refuses. */
  @Test public void cancelStopsComputation() throws Exception {
    TElPublicKeyAsyncCalculator calc = SBPKIAsync.getGlobalAsyncCalculator();
    TElPublicKeyComputationToken t = calc.beginRSAGeneration(16384);
    java.lang.Thread.sleep(200);
    assertFalse(t.getFinished());
    long start = System.nanoTime();
    t.cancel();
    assertTrue(t.getFinished());
    assertTrue((System.nanoTime() - start) / 1000000 < 5000);
    byte[] blob = new byte[16];
    assertThrows(EElPublicKeyAsyncCalculatorError.class, () -> calc.endRSAGeneration(t, blob, 0, new int[] {blob.length}));
  }

  /** Elgamal and DSA keys prepared for signing take their per-signature values from a computation token. */
  @Test public void preparedKeysSignWithPrecomputedValues() throws Exception {
    TElElGamalKeyMaterial ek = new TElElGamalKeyMaterial();
    ek.generate(1024);
    ek.prepareForSigning(false);
    assertEquals(TSBPublicKeyVerificationResult.pkvrSuccess, signAndVerify(PublicKeyDHElgamalTest.elgamal(ek)));
    TElDSAKeyMaterial dk = new TElDSAKeyMaterial();
    dk.generate(1024);
    dk.prepareForSigning(false);
    TElDSAPublicKeyCrypto c = new TElDSAPublicKeyCrypto();
    c.setKeyMaterial(dk);
    assertEquals(TSBPublicKeyVerificationResult.pkvrSuccess, signAndVerify(c));
  }
}
