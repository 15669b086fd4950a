package ObnoRix.Base;

import java.io.InputStream;
import java.io.OutputStream;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * Runs one operation of its owner TElPublicKeyCrypto on a separate thread. Operation, streams and
 * counts are set through the setters before the thread runs.
 */
class TElPublicKeyCryptoWorkingThread extends TElThread {
  TElPublicKeyCrypto FOwner;
  InputStream FInStream;
  OutputStream FOutStream;
  InputStream FSigStream;
  boolean FStreamInput;
  boolean FSuccess;
  String FErrorMessage;
  int FCount;
  int FSigCount;
  TSBPublicKeyOperation FOperation;
  TSBPublicKeyVerificationResult FVerificationResult;
  
  static {
    fpc_init_typed_consts_helper();
  }
  
  /**
   * Creates and initializes a new working thread.
   * @param CreateSuspended
   *          The CreateSuspended parameter indicates whether to create
   *          the thread suspended (true).
   */
  public TElPublicKeyCryptoWorkingThread(boolean CreateSuspended) {
    super(CreateSuspended);
    FOwner = null;
    FInStream = null;
    FOutStream = null;
    FSigStream = null;
    FStreamInput = false;
    FSuccess = false;
    FErrorMessage = "";
  }
  
  /**
   * Creates and initializes a new suspended working thread.
   * @param Owner
   *          The public key crypto engine that runs the thread. Depending on the
   *          processed data type and operation, its internal encryption,
   *          decryption, signature or signature verification methods are
   *          called.
   */
  public TElPublicKeyCryptoWorkingThread(TElPublicKeyCrypto Owner) {
    // Created suspended so the owner can set the operation and streams before execute starts.
    super(true);
    FInStream = null;
    FOutStream = null;
    FSigStream = null;
    FStreamInput = false;
    FSuccess = false;
    FErrorMessage = "";
    FOwner = Owner;
  }
  
  final boolean progressHandler(long Total, long Current, TObject Data) {
    // Returns true once termination has been requested.
    return getTerminated();
  }
  
  @Override
  protected void execute() {
    // Reset on every run, so values from a previous run never leak into this one.
    FSuccess = false;
    FErrorMessage = "";
    try {
      if (!FStreamInput) {
        // Ordinals: 0 encrypt, 1 decrypt, 2 sign, 3 detached sign, 4 verify, 5 detached verify.
        // Any other ordinal does nothing and still sets FSuccess.
        switch (FOperation.fpcOrdinal()) {
          case 0: {
            FOwner.internalEncrypt();
            break; }
          case 1: {
            FOwner.internalDecrypt();
            break; }
          case 2: {
            FOwner.internalSign();
            break; }
          case 3: {
            FOwner.internalSignDetached();
            break; }
          case 4: {
            FVerificationResult = FOwner.internalVerify();
            break; }
          case 5: {
            FVerificationResult = FOwner.internalVerifyDetached();
            break; }
        }
      } else {
        switch (FOperation.fpcOrdinal()) {
          case 0: {
            FOwner.internalEncrypt(FInStream, FOutStream, FCount);
            break; }
          case 1: {
            FOwner.internalDecrypt(FInStream, FOutStream, FCount);
            break; }
          case 2: {
            FOwner.internalSign(FInStream, FOutStream, FCount);
            break; }
          case 3: {
            FOwner.internalSignDetached(FInStream, FOutStream, FCount);
            break; }
          case 4: {
            // Non-detached verification writes the extracted content to FOutStream.
            FVerificationResult = FOwner.internalVerify(FInStream, FOutStream, FCount);
            break; }
          case 5: {
            // Only detached verification uses FSigStream and FSigCount.
            FVerificationResult = FOwner.internalVerifyDetached(FInStream, FSigStream, FCount, FSigCount);
            break; }
        }
      }
      FSuccess = true;
    } catch (Exception e) {
      // FSuccess stays false here; getMessage may return null for exceptions without a message.
      FErrorMessage = e.getMessage();
    }
    // Called after FSuccess and FErrorMessage are final, on both success and exception, so the
    // owner can read the outcome from here.
    FOwner.onThreadTerminate(this);
  }
  
  /**
   * Set to a valid stream that represents the input data stream, if appropriate.
   */
  public InputStream getInStream() {
    return FInStream;
  }
  
  /**
   * Set to a valid stream that represents the output data stream, if appropriate.
   */
  public OutputStream getOutStream() {
    return FOutStream;
  }
  
  /**
   * Set to a valid stream that represents the signature data stream, if appropriate.
   */
  public InputStream getSigStream() {
    return FSigStream;
  }
  
  /**
   * Set to true iff the thread is used for stream-oriented processing.
   */
  public boolean getStreamInput() {
    return FStreamInput;
  }
  
  /**
   * Set to true upon successful completion of execution.
   */
  public boolean getSuccess() {
    return FSuccess;
  }
  
  /**
   * Contains the error message that can be created during the thread execution.
   */
  public String getErrorMessage() {
    return FErrorMessage;
  }
  
  /**
   * Set to the requested operation type.
   */
  public TSBPublicKeyOperation getOperation() {
    return FOperation;
  }
  
  /**
   * Set to the length of data passed to the stream-oriented operation.
   */
  public int getCount() {
    return FCount;
  }
  
  /**
   * Set to the length of signature data passed to the detached
   * stream-oriented verification.
   */
  public int getSigCount() {
    return FSigCount;
  }
  
  /**
   * Set to the verification result upon completion of a verification operation.
   */
  public TSBPublicKeyVerificationResult getVerificationResult() {
    return FVerificationResult;
  }
  
  public void setInStream(InputStream __fpc_newval__) {
    FInStream = __fpc_newval__;
  }
  
  public void setOutStream(OutputStream __fpc_newval__) {
    FOutStream = __fpc_newval__;
  }
  
  public void setSigStream(InputStream __fpc_newval__) {
    FSigStream = __fpc_newval__;
  }
  
  public void setStreamInput(boolean __fpc_newval__) {
    FStreamInput = __fpc_newval__;
  }
  
  public TElPublicKeyCryptoWorkingThread() {}
  
  // Virtual class constructor: dispatches to create__fpcvirtualclassmethod__ of the given class
  public static TElPublicKeyCryptoWorkingThread create(Class<?> c,
      boolean CreateSuspended) {
    // Dispatches by reflection to the static create__fpcvirtualclassmethod__ of class c, which
    // gives the class-level virtual constructor behaviour; this class's version builds a plain
    // TElPublicKeyCryptoWorkingThread.
    CreateProcVar pv = new CreateProcVar();
    new CreateProcVar(c, "create__fpcvirtualclassmethod__",
        new Class[] {Class.class, boolean.class}).fpcDeepCopy(pv);
    return pv.invoke(CreateSuspended);
  }
  
  public static TElPublicKeyCryptoWorkingThread create__fpcvirtualclassmethod__(Class<?> c,
      boolean CreateSuspended) {
    return new TElPublicKeyCryptoWorkingThread(CreateSuspended);
  }
  
  public static void fpc_init_typed_consts_helper() {}
  
  private final static class CreateProcVar extends FpcBaseProcVarType {
    
    public CreateProcVar() {
    }
    
    public CreateProcVar(Object inst, String methodName, Class[] argTypes) {
      super(inst, methodName, argTypes);
    }
    
    public CreateProcVar(TMethod meth) {
      super(meth);
    }
    
    public final TElPublicKeyCryptoWorkingThread invoke(boolean CreateSuspended) {
      return (TElPublicKeyCryptoWorkingThread)invokeObjectFunc(new Object[] {CreateSuspended});
    }
  };
  
  public void setOperation(TSBPublicKeyOperation __fpc_newval__) {
    FOperation = __fpc_newval__;
  }
  
  public void setCount(int __fpc_newval__) {
    FCount = __fpc_newval__;
  }
  
  public void setSigCount(int __fpc_newval__) {
    FSigCount = __fpc_newval__;
  }
}
