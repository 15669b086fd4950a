/*
 * Holds the state of one asynchronous public-key computation: eight big integers created together,
 * a worker thread made in the constructor, and the owning calculator, which the token joins on
 * creation and leaves on destruction. The begin methods copy inputs into the token's integers or
 * into the thread's own fields, then start or resume runs the thread. onThreadTerminate, given the
 * thread as Sender, stores its finished flag and clears FThread. getFinished, jWait, cancel and
 * Destroy all treat a non-null FThread as work still running.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElPublicKeyComputationToken extends TObject {
  /**
   * Eight slots, indices 0 to 7, shared by all the algorithm-specific fields below.
   */
  TLInt[] FLIntArray = new TLInt[8];
  TElThread FThread;
  TSBPublicKeyComputationTokenType FTokenType;
  TElPublicKeyAsyncCalculator FOwner;
  TLInt FElgA;
  TLInt FElgP;
  TLInt FElgQ;
  TLInt FElgR;
  TLInt FElgT1;
  TLInt FElgT2;
  TLInt FElgT3;
  TLInt FElgKInv;
  TLInt FPrime;
  TLInt FRSAM;
  TLInt FRSAPrivExp;
  TLInt FRSAPubExp;
  TLInt FRSAPrime1;
  TLInt FRSAPrime2;
  TLInt FRSAExp1;
  TLInt FRSAExp2;
  TLInt FRSACoeff;
  TLInt FDSAP;
  TLInt FDSAQ;
  TLInt FDSAG;
  TLInt FDSAY;
  TLInt FDSAX;
  TLInt FDSAT1;
  TLInt FDSAR;
  TLInt FDSAK;
  boolean FThreadFinished;
  byte[] FKeyBlob;
  TObject FData;
  
  static {
    fpc_init_typed_consts_helper();
  }
  
  public TElPublicKeyComputationToken(TSBPublicKeyComputationTokenType TokenType, TElPublicKeyAsyncCalculator Owner) {
    super();
    FThread = new TElPublicKeyComputationThread(this);
    FThread.setFreeOnTerminate(true);
    FTokenType = TokenType;
    FOwner = Owner;
    FOwner.addTokenToList(this);
    int I = 0;
    I--;
    do {
      I++;
      TLInt[] tempVar0 = new TLInt[1];
      SBMath.lCreate(tempVar0);
      FLIntArray[I] = tempVar0[0];
    } while (!(I >= 7));
    // The field groups alias the same slots: FElgA, FPrime, FRSAM and FDSAP all refer to
    // FLIntArray[0], so only one algorithm's values can be held at a time.
    FElgA = FLIntArray[0];
    FElgP = FLIntArray[1];
    FElgQ = FLIntArray[2];
    FElgR = FLIntArray[3];
    FElgT1 = FLIntArray[4];
    FElgT2 = FLIntArray[5];
    FElgT3 = FLIntArray[6];
    FElgKInv = FLIntArray[7];
    FPrime = FLIntArray[0];
    FRSAM = FLIntArray[0];
    FRSAPrivExp = FLIntArray[1];
    FRSAPubExp = FLIntArray[2];
    FRSAPrime1 = FLIntArray[3];
    FRSAPrime2 = FLIntArray[4];
    FRSAExp1 = FLIntArray[5];
    FRSAExp2 = FLIntArray[6];
    FRSACoeff = FLIntArray[7];
    FDSAP = FLIntArray[0];
    FDSAQ = FLIntArray[1];
    FDSAG = FLIntArray[2];
    FDSAY = FLIntArray[3];
    FDSAX = FLIntArray[4];
    FDSAT1 = FLIntArray[5];
    FDSAR = FLIntArray[6];
    FDSAK = FLIntArray[7];
  }
  
  @Override
  public void Destroy() {
    // Destroy stops the thread and polls every 100 ms until onThreadTerminate clears FThread; only
    // then are the integers destroyed.
    if (FThread != null) {
      stop();
      while (FThread != null) SBThreading.sleep(100);
    }
    // Undoes the addTokenToList registration made in the constructor.
    FOwner.release(this);
    int I = 0;
    I--;
    do {
      I++;
      TLInt[] tempVar0 = new TLInt[1];
      tempVar0[0] = FLIntArray[I];
      SBMath.lDestroy(tempVar0);
      FLIntArray[I] = tempVar0[0];
    } while (!(I >= 7));
    FOwner = null;
    super.Destroy();
  }
  
  /**
   * Initiates the asynchronous ElGamal encryption.
   */
  protected final void beginElgamalEncryption(TLInt P, TLInt G, TLInt Y) {
    TLInt[] tempVar0 = new TLInt[1];
    tempVar0[0] = FElgP;
    // lCopy takes its destination in a one-element array so it may replace it, and the possibly
    // new reference is stored back into FElgP.
    SBMath.lCopy(tempVar0, P);
    FElgP = tempVar0[0];
    // G and Y go into the thread's fields, not into the token's slots.
    SBMath.lCopy2(((TElPublicKeyComputationThread)(FThread)).FElgG, G);
    SBMath.lCopy2(((TElPublicKeyComputationThread)(FThread)).FElgY, Y);
  }
  
  /**
   * Initiates the asynchronous ElGamal signing.
   */
  protected final void beginElgamalSigning(TLInt P, TLInt G) {
    TLInt[] tempVar0 = new TLInt[1];
    tempVar0[0] = FElgP;
    SBMath.lCopy(tempVar0, P);
    FElgP = tempVar0[0];
    SBMath.lCopy2(((TElPublicKeyComputationThread)(FThread)).FElgG, G);
  }
  
  /**
   * Initiates the asynchronous prime generation procedure.
   */
  protected final void beginPrimeGeneration(int Bits) {
    ((TElPublicKeyComputationThread)(FThread)).FBits = Bits;
  }
  
  /**
   * Initiates the asynchronous DSA signing.
   */
  protected final void beginDSASigning(TLInt P, TLInt Q, TLInt G) {
    TLInt[] tempVar0 = new TLInt[1];
    tempVar0[0] = FDSAP;
    SBMath.lCopy(tempVar0, P);
    FDSAP = tempVar0[0];
    TLInt[] tempVar1 = new TLInt[1];
    tempVar1[0] = FDSAQ;
    SBMath.lCopy(tempVar1, Q);
    FDSAQ = tempVar1[0];
    // The DSA generator uses the same thread field, FElgG, as ElGamal.
    SBMath.lCopy2(((TElPublicKeyComputationThread)(FThread)).FElgG, G);
  }
  
  /**
   * Initiates the asynchronous RSA key generation procedure.
   */
  protected final void beginRSAGeneration(int Bits) {
    ((TElPublicKeyComputationThread)(FThread)).FBits = Bits;
  }
  
  /**
   * Initiates asynchronous DSA key generation procedure.
   */
  protected final void beginDSAGeneration(int Bits) {
    ((TElPublicKeyComputationThread)(FThread)).FBits = Bits;
  }
  
  /**
   * Initiates the asynchronous ElGamal key generation procedure.
   */
  protected final void beginElgamalGeneration(int Bits) {
    ((TElPublicKeyComputationThread)(FThread)).FBits = Bits;
  }
  
  /**
   * Initiates or resumes the asynchronous computation.
   */
  protected final void start() {
    // Same as resume; it does nothing once the thread has ended and FThread is null.
    if (FThread != null) {
      FThread.resume();
    }
  }
  
  protected final void resume() {
    if (FThread != null) {
      FThread.resume();
    }
  }
  
  /**
   * Stops the asynchronous computation.
   */
  protected final void stop() {
    // FThread is read once into T because onThreadTerminate may set it to null between the check
    // and the calls.
    TElThread T = FThread;
    if (T != null) {
      T.terminate();
      // A thread never started would not run to clear FThread, so it is started to see the flag.
      if (T.FThread.getState() == java.lang.Thread.State.NEW)
        T.resume();
    }
  }
  
  /**
   * Suspends execution of current thread until the calculation thread exits.
   */
  protected final void jWait() {
    while (FThread != null) SBThreading.sleep(50);
  }
  
  /**
   * Clearing FThread here is what ends the wait loops in Destroy, jWait and cancel.
   */
  final void onThreadTerminate(TObject Sender) {
    FThreadFinished = ((TElPublicKeyComputationThread)(Sender)).FFinished;
    FThread = null;
  }
  
  public final boolean getFinished() {
    boolean result;
    // True as soon as the thread is gone, whether it completed or was stopped; FThreadFinished
    // holds the thread's own flag.
    if (FThread != null) {
      result = false;
    } else {
      result = true;
    }
    return result;
  }
  
  /**
   * Cancels the asynchronous calculation.
   */
  public final void cancel() throws InterruptedException {
    // Does nothing if no thread is running; otherwise it blocks in jWait until onThreadTerminate
    // has run.
    if (FThread != null) {
      stop();
      jWait();
    }
  }
  
  /**
   * Creates no thread, no integers and no owner, so every FLIntArray slot stays null.
   */
  public TElPublicKeyComputationToken() {}
  
  public static void fpc_init_typed_consts_helper() {}
  
  public TObject getData() {
    return FData;
  }
  
  public TSBPublicKeyComputationTokenType getTokenType() {
    return FTokenType;
  }
  
  public void setData(TObject __fpc_newval__) {
    FData = __fpc_newval__;
  }
}
