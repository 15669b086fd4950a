/*
 * Runs public key operations (encrypt, decrypt, sign, detached sign, verify and detached verify)
 * over byte buffers or streams, either on the calling thread or on a worker thread. Each public
 * entry point first checks FBusy, the support answer and the key material. It then decodes input
 * into FInputSpool through decodeInput and runs an internal routine that calls the Init, Update
 * and Final hooks in that order. writeToOutput appends produced bytes to FOutput or writes them to
 * FOutputStream, Base64-encoding them when the output encoding asks for it. The begin methods set
 * FBusy and start a worker; onThreadTerminate records the outcome, and the matching end method
 * polls FAsyncOperationFinished before reading FOutput or FVerificationResult.
 */
package ObnoRix.Base;

import ObnoRix.PKI.EElPKCS11CryptoProviderError;
import ObnoRix.PKI.EElPKCS11Error;
import ObnoRix.PKI.EElPKCS11ModuleError;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.SignatureException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * Every operation is refused while FBusy is set, and the property setters silently ignore changes
 * then. Key material, encodings, hash settings and the finished handler must therefore be
 * configured before a begin call or after the matching end call has completed. The base class
 * throws Unsupported operation from every hook and from both support getters. Actual work needs a
 * subclass that overrides getSupportsEncryption or getSupportsSigning, the Init, Update and Final
 * hooks, and estimateOutputSize.
 */
public class TElPublicKeyCrypto extends TElCustomCrypto
{
  /**
   * Typed wrapper around a method reference that takes an int algorithm and returns a boolean.
   * invoke boxes the argument into an Object array, calls invokeObjectFunc and unboxes the Boolean
   * result. isAlgorithmSupported(Class, int) builds one for the name
   * isAlgorithmSupported__fpcvirtualclassmethod__ with parameter types Class and int.
   */
  private static final class IsAlgorithmSupportedIntPv extends FpcBaseProcVarType  {
    public IsAlgorithmSupportedIntPv() {
    }
    public IsAlgorithmSupportedIntPv(Object inst, String methodName, Class[] argTypes) {
      super(inst, methodName, argTypes);
    }
    public IsAlgorithmSupportedIntPv(final TMethod meth) {
      super(meth);
    }
    public final boolean invoke(int Alg) {
      return ((Boolean)invokeObjectFunc(new Object[]{Alg}));
    }

  }

  /**
   * Same pattern as the int wrapper, but the single argument is an OID byte array.
   * isAlgorithmSupported(Class, byte[]) uses it to reach the byte-array overload of
   * isAlgorithmSupported__fpcvirtualclassmethod__.
   */
  private static final class IsAlgorithmSupportedOidPv extends FpcBaseProcVarType  {
    public IsAlgorithmSupportedOidPv() {
    }
    public IsAlgorithmSupportedOidPv(Object inst, String methodName, Class[] argTypes) {
      super(inst, methodName, argTypes);
    }
    public IsAlgorithmSupportedOidPv(final TMethod meth) {
      super(meth);
    }
    public final boolean invoke(byte[] OID) {
      return ((Boolean)invokeObjectFunc(new Object[]{OID}));
    }

  }

  /**
   * Wrapper for a method with no arguments besides the class, returning a String; getName builds
   * one for getName__fpcvirtualclassmethod__.
   */
  private static final class GetNamePv extends FpcBaseProcVarType  {
    public GetNamePv() {
    }
    public GetNamePv(Object inst, String methodName, Class[] argTypes) {
      super(inst, methodName, argTypes);
    }
    public GetNamePv(final TMethod meth) {
      super(meth);
    }
    /**
     * The empty Object array means only the bound target is passed; the result is cast straight to
     * String.
     */
    public final String invoke() {
      final String result = ((String)invokeObjectFunc(new Object[] {}));
      return result;
    }

  }

  /**
   * Same shape as GetNamePv. getDescription uses it to reach
   * getDescription__fpcvirtualclassmethod__ for a given class.
   */
  private static final class GetDescriptionPv extends FpcBaseProcVarType  {
    public GetDescriptionPv() {
    }
    public GetDescriptionPv(Object inst, String methodName, Class[] argTypes) {
      super(inst, methodName, argTypes);
    }
    public GetDescriptionPv(final TMethod meth) {
      super(meth);
    }
    public final String invoke() {
      final String result = ((String)invokeObjectFunc(new Object[] {}));
      return result;
    }

  }

  /**
   * Wrapper for the factory form that takes an OID and a provider. The returned object is cast to
   * TElPublicKeyCrypto, so the target method must return that type or a subclass of it.
   */
  private static final class CreateOidProviderPv extends FpcBaseProcVarType  {
    public CreateOidProviderPv() {
    }
    public CreateOidProviderPv(Object inst, String methodName, Class[] argTypes) {
      super(inst, methodName, argTypes);
    }
    public CreateOidProviderPv(final TMethod meth) {
      super(meth);
    }
    public final TElPublicKeyCrypto invoke(byte[] OID, TElCustomCryptoProvider CryptoProvider) {
      final TElPublicKeyCrypto result = ((TElPublicKeyCrypto)invokeObjectFunc(new Object[]{OID, CryptoProvider}));
      return result;
    }

  }

  /**
   * Factory wrapper for the algorithm-number-plus-provider form. The int is boxed, which matches
   * the Integer.TYPE parameter that create passes when building it.
   */
  private static final class CreateAlgProviderPv extends FpcBaseProcVarType  {
    public CreateAlgProviderPv() {
    }
    public CreateAlgProviderPv(Object inst, String methodName, Class[] argTypes) {
      super(inst, methodName, argTypes);
    }
    public CreateAlgProviderPv(final TMethod meth) {
      super(meth);
    }
    public final TElPublicKeyCrypto invoke(int Alg, TElCustomCryptoProvider CryptoProvider) {
      final TElPublicKeyCrypto result = ((TElPublicKeyCrypto)invokeObjectFunc(new Object[]{Alg, CryptoProvider}));
      return result;
    }

  }

  /**
   * Factory wrapper for the provider-only form. create(Class, TElCustomCryptoProvider) uses it
   * with parameter types Class and TElCustomCryptoProvider.
   */
  private static final class CreateProviderPv extends FpcBaseProcVarType  {
    public CreateProviderPv() {
    }
    public CreateProviderPv(Object inst, String methodName, Class[] argTypes) {
      super(inst, methodName, argTypes);
    }
    public CreateProviderPv(final TMethod meth) {
      super(meth);
    }
    public final TElPublicKeyCrypto invoke(TElCustomCryptoProvider CryptoProvider) {
      final TElPublicKeyCrypto result = ((TElPublicKeyCrypto)invokeObjectFunc(new Object[]{CryptoProvider}));
      return result;
    }

  }

  /**
   * Factory wrapper for the OID, manager and provider form. Its argument order in invoke must
   * match the parameter type array given by create: OID, manager, provider.
   */
  private static final class CreateOidManagerPv extends FpcBaseProcVarType  {
    public CreateOidManagerPv() {
    }
    public CreateOidManagerPv(Object inst, String methodName, Class[] argTypes) {
      super(inst, methodName, argTypes);
    }
    public CreateOidManagerPv(final TMethod meth) {
      super(meth);
    }
    public final TElPublicKeyCrypto invoke(byte[] OID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) {
      final TElPublicKeyCrypto result = ((TElPublicKeyCrypto)invokeObjectFunc(new Object[]{OID, Manager, CryptoProvider}));
      return result;
    }

  }

  /**
   * Factory wrapper for the algorithm, manager and provider form. It is used by the four-argument
   * create with an int algorithm.
   */
  private static final class CreateAlgManagerPv extends FpcBaseProcVarType  {
    public CreateAlgManagerPv() {
    }
    public CreateAlgManagerPv(Object inst, String methodName, Class[] argTypes) {
      super(inst, methodName, argTypes);
    }
    public CreateAlgManagerPv(final TMethod meth) {
      super(meth);
    }
    public final TElPublicKeyCrypto invoke(int Alg, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) {
      final TElPublicKeyCrypto result = ((TElPublicKeyCrypto)invokeObjectFunc(new Object[]{Alg, Manager, CryptoProvider}));
      return result;
    }

  }

  /**
   * Factory wrapper for the manager and provider form, without an algorithm or OID.
   */
  private static final class CreateManagerPv extends FpcBaseProcVarType  {
    public CreateManagerPv() {
    }
    public CreateManagerPv(Object inst, String methodName, Class[] argTypes) {
      super(inst, methodName, argTypes);
    }
    public CreateManagerPv(final TMethod meth) {
      super(meth);
    }
    public final TElPublicKeyCrypto invoke(TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) {
      final TElPublicKeyCrypto result = ((TElPublicKeyCrypto)invokeObjectFunc(new Object[]{Manager, CryptoProvider}));
      return result;
    }

  }

  /**
   * Factory wrapper with no arguments besides the class; create(Class) uses it.
   */
  private static final class CreatePv extends FpcBaseProcVarType  {
    public CreatePv() {
    }
    public CreatePv(Object inst, String methodName, Class[] argTypes) {
      super(inst, methodName, argTypes);
    }
    public CreatePv(final TMethod meth) {
      super(meth);
    }
    public final TElPublicKeyCrypto invoke() {
      final TElPublicKeyCrypto result = ((TElPublicKeyCrypto)invokeObjectFunc(new Object[] {}));
      return result;
    }

  }

  /**
   * Key used by every operation. When it is null, each public operation fails with a public-key or
   * secret-key not-found error. getSuitableCryptoProvider also reads its FKey and FProvider to
   * query providers.
   */
  protected TElPublicKeyMaterial FKeyMaterial;
  /**
   * Preferred provider. getSuitableCryptoProvider returns it whenever it is set and reports the
   * requested operation as supported.
   */
  protected TElCustomCryptoProvider FCryptoProvider;
  /**
   * When set, it limits which key-material provider may be used and supplies the fallback
   * provider. When null, the default manager is the fallback.
   */
  protected TElCustomCryptoProviderManager FCryptoProviderManager;
  /**
   * Context held with a provider. reset and Destroy hand it back to its own provider.
   * setInputIsHash and setHashAlgorithm also push their values into it while it exists.
   */
  protected TElCustomCryptoContext FContext;
  /**
   * pkeBinary input is copied as given. decodeInput treats any other value as Base64 and decodes
   * it.
   */
  protected TSBPublicKeyCryptoEncoding FInputEncoding;
  /**
   * pkeBase64 makes writeToOutput and the internal routines emit Base64. The buffer entry points
   * then scale the estimated size to the encoded length before comparing it with OutSize.
   */
  protected TSBPublicKeyCryptoEncoding FOutputEncoding;
  /**
   * When true, the detached sign and detached verify paths take the data bytes as given and skip
   * Base64 decoding. The flag is also passed to the provider as a context property.
   */
  protected boolean FInputIsHash;
  /**
   * Hash algorithm kept locally while no context exists. Once FContext is set, getHashAlgorithm
   * reads the context instead.
   */
  protected int FHashAlg;
  /**
   * Decoded input for the current operation; decodeInput replaces it on every call. Detached
   * verification first holds the signature here and then the data, so the two must not be needed
   * at the same time.
   */
  protected byte[] FInputSpool;
  /**
   * Output collected in buffer mode, which the buffer entry points copy into the caller's array.
   * In stream mode the internal routines use it only for the Base64 tail before writing that tail
   * out.
   */
  protected byte[] FOutput;
  /**
   * Destination for stream operations. The stream routines set it before any output is produced.
   */
  protected OutputStream FOutputStream;
  /**
   * Selects where writeToOutput sends bytes. The end methods also compare it, so that a buffer end
   * call cannot finish a stream begin call or the reverse.
   */
  protected boolean FOutputIsStream;
  /**
   * Set by each begin method and checked by every operation and setter. It is cleared by a buffer
   * end call that copies its output, by an end call that finds the worker failed, by
   * endVerifyDetached on success and by cancelAsyncOperation.
   */
  protected boolean FBusy;
  /**
   * Written as true only by onThreadTerminate. The end methods and cancelAsyncOperation poll it
   * every 50 ms.
   */
  protected boolean FAsyncOperationFinished;
  /**
   * Worker's success flag, copied in onThreadTerminate. An end call that sees it false clears
   * FBusy and throws.
   */
  protected boolean FAsyncOperationSucceeded;
  /**
   * Handler invoked from onThreadTerminate once the worker's outcome is stored. The field always
   * holds a copy, never the caller's object.
   */
  protected TSBAsyncOperationFinishedEvent FOnAsyncOperationFinished = new TSBAsyncOperationFinishedEvent();
  /**
   * Worker started by the last begin call. It is nulled in onThreadTerminate and Destroy;
   * cancelAsyncOperation uses it to request termination.
   */
  protected TElThread FWorkingThread;
  /**
   * Worker's error text. An end call uses it as the exception message when it is non-empty and
   * falls back to a generic message otherwise.
   */
  protected String FAsyncOperationError;
  /**
   * Operation started by the pending begin call. Each end method compares its ordinal with its own
   * operation to refuse a mismatched call.
   */
  protected TSBPublicKeyOperation FAsyncOperation;
  /**
   * Verification outcome taken from the worker in onThreadTerminate. The verify end methods return
   * it.
   */
  protected TSBPublicKeyVerificationResult FVerificationResult;
  /**
   * Base64 decoding state. The stream routines initialize it once and use it across all chunks, so
   * a group split between reads is completed by later chunks or by the finalize step.
   */
  protected TSBBase64Context FInB64Ctx;
  /**
   * Base64 encoding state shared by writeToOutput and the finalize steps. It is initialized by
   * each internal routine and is not reset between writeToOutput calls.
   */
  protected TSBBase64Context FOutB64Ctx;

  static
  {
    fpc_init_typed_consts_helper();
  }

  /**
   * Both Base64 contexts are created in every constructor rather than in initialize, so any later
   * call to initialize keeps them. The provider is stored by initialize.
   */
  public TElPublicKeyCrypto(byte[] OID, TElCustomCryptoProvider CryptoProvider)
  {
    FInB64Ctx = new TSBBase64Context();
    FOutB64Ctx = new TSBBase64Context();
    initialize( CryptoProvider);
  }

  /**
   * With a null provider, getSuitableCryptoProvider skips straight to the key material's provider
   * or the default manager.
   */
  public TElPublicKeyCrypto()
  {
    FInB64Ctx = new TSBBase64Context();
    FOutB64Ctx = new TSBBase64Context();
    TElCustomCryptoProvider Prov = null;
    initialize( Prov);
  }

  public TElPublicKeyCrypto(int Alg, TElCustomCryptoProvider CryptoProvider)
  {
    FInB64Ctx = new TSBBase64Context();
    FOutB64Ctx = new TSBBase64Context();
    initialize( CryptoProvider);
  }

  public TElPublicKeyCrypto(TElCustomCryptoProvider CryptoProvider)
  {
    FInB64Ctx = new TSBBase64Context();
    FOutB64Ctx = new TSBBase64Context();
    initialize( CryptoProvider);
  }

  /**
   * The manager forms store the manager as well, which makes getSuitableCryptoProvider apply that
   * manager's allow list and use it as the fallback.
   */
  public TElPublicKeyCrypto(byte[] OID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws EElPublicKeyCryptoError
  {
    FInB64Ctx = new TSBBase64Context();
    FOutB64Ctx = new TSBBase64Context();
    initialize(Manager, CryptoProvider);
  }

  public TElPublicKeyCrypto(int Alg, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws EElPublicKeyCryptoError
  {
    FInB64Ctx = new TSBBase64Context();
    FOutB64Ctx = new TSBBase64Context();
    initialize(Manager, CryptoProvider);
  }

  public TElPublicKeyCrypto(TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws EElPublicKeyCryptoError
  {
    FInB64Ctx = new TSBBase64Context();
    FOutB64Ctx = new TSBBase64Context();
    initialize(Manager, CryptoProvider);
  }

  /**
   * Forwards to the provider-only form with the same provider.
   */
  protected void initialize(byte[] OID, TElCustomCryptoProvider CryptoProvider) throws EElPublicKeyCryptoError
  {
    initialize( CryptoProvider);
  }

  protected void initialize(int Alg, TElCustomCryptoProvider CryptoProvider)
  {
    initialize( CryptoProvider);
  }

  /**
   * Resets the object to binary input and output, with no key and no pending async operation.
   * Copying a fresh event into FOnAsyncOperationFinished clears any handler, because fpcDeepCopy
   * copies the receiver into its argument. FCryptoProviderManager is not touched by this form.
   */
  protected void initialize(TElCustomCryptoProvider CryptoProvider)
  {
    FKeyMaterial = null;
    FInputEncoding = TSBPublicKeyCryptoEncoding.pkeBinary;
    FOutputEncoding = TSBPublicKeyCryptoEncoding.pkeBinary;
    FBusy = false;
    FAsyncOperationFinished = false;
    FAsyncOperationSucceeded = false;
    ((TSBAsyncOperationFinishedEvent)( new TSBAsyncOperationFinishedEvent() )).fpcDeepCopy(FOnAsyncOperationFinished);
    FWorkingThread = null;
    FAsyncOperationError = "";
    FCryptoProvider = CryptoProvider;
  }

  protected void initialize(byte[] OID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws EElPublicKeyCryptoError
  {
    initialize( Manager, CryptoProvider);
  }

  protected void initialize(int Alg, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws EElPublicKeyCryptoError
  {
    initialize( Manager, CryptoProvider);
  }

  /**
   * Same reset as the provider-only form, and it also stores the manager used for provider
   * selection.
   */
  protected void initialize(TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws EElPublicKeyCryptoError
  {
    FKeyMaterial = null;
    FInputEncoding = TSBPublicKeyCryptoEncoding.pkeBinary;
    FOutputEncoding = TSBPublicKeyCryptoEncoding.pkeBinary;
    FBusy = false;
    FAsyncOperationFinished = false;
    FAsyncOperationSucceeded = false;
    ((TSBAsyncOperationFinishedEvent)( new TSBAsyncOperationFinishedEvent() )).fpcDeepCopy(FOnAsyncOperationFinished);
    FWorkingThread = null;
    FAsyncOperationError = "";
    FCryptoProvider = CryptoProvider;
    FCryptoProviderManager = Manager;
  }

  /**
   * Hands the context back to the provider that owns it before clearing references, then runs the
   * inherited cleanup last.
   */
  @Override
  public void Destroy() {
    if(FContext != null && FContext.getCryptoProvider() != null)
    {
      final TElCustomCryptoProvider provider = FContext.getCryptoProvider();
      // The context is passed in a one-element array so the provider can replace the reference;
      // the value left there is read back.
      final TElCustomCryptoContext[] ctx = new TElCustomCryptoContext[] {FContext};
      provider.releaseCryptoContext(ctx);
      FContext = ctx[0];
    }
    final byte[][] refparam1 = new byte[1][]; system.fpc_initialize_array_dynarr( refparam1 , 0);
    final byte[][] refparam2 = new byte[1][]; system.fpc_initialize_array_dynarr( refparam2 , 0);
    refparam1[0] = FOutput;
    refparam2[0] = FInputSpool;
    // Both arrays are released in one call, and what the call leaves in the holders is stored back
    // into the fields.
    SBUtils.releaseArrays(refparam1, refparam2);
    FOutput = refparam1[0];
    FInputSpool = refparam2[0]; 
    FKeyMaterial = null;
    FOutputStream = null;
    FCryptoProvider = null;
    FCryptoProviderManager = null;
    FContext = null;
    FWorkingThread = null;
    super.Destroy();
  }

  /**
   * Empty body in this class, so the identifier is neither read nor changed unless a subclass
   * overrides this method.
   */
  public void loadParameters(TElAlgorithmIdentifier AlgorithmIdentifier) throws EElPublicKeyCryptoError
  {
  }

  /**
   * Empty body here as well, so nothing is written into the identifier by the base class.
   */
  public void saveParameters(TElAlgorithmIdentifier AlgorithmIdentifier) throws EElBuiltInCryptoProviderError, EElJCECryptoProviderError, EElPublicKeyCryptoError
  {
  }

  // Maps a public key operation to the crypto provider's operation code
  public static final int convertOpType(PublicKeyCryptoGetSuitableCryptoProviderNestedVars parentFrame, TSBPublicKeyOperation OpType)
  {
    // Maps by ordinal: 0 through 5 become 1 through 6, 6 becomes 9, and any other ordinal falls
    // through to 0. parentFrame is not read.
    switch (OpType.fpcOrdinal())
    {
      case 0:
        return 1;
      case 1:
        return 2;
      case 2:
        return 3;
      case 3:
        return 4;
      case 4:
        return 5;
      case 5:
        return 6;
      case 6:
        return 9;
    }
    return 0;
  }

  /**
   * Picks the provider for an operation in a fixed order. The explicit provider comes first, then
   * the key material's provider, then a manager's choice. Every candidate is asked with the same
   * operation code, algorithm, key and parameters.
   */
  protected TElCustomCryptoProvider getSuitableCryptoProvider(TSBPublicKeyOperation Operation, int Algorithm, TElCPParameters Pars) throws EElPKCS11CryptoProviderError
  {
    // Converted once so that every provider query below uses the same code.
    final int opType = convertOpType(new PublicKeyCryptoGetSuitableCryptoProviderNestedVars(), Operation);
    // Providers are asked about the actual key when key material exists, and about null otherwise.
    final TElCustomCryptoKey KM = ((FKeyMaterial == null) ? ((TElCustomCryptoKey)(null)) : FKeyMaterial.FKey);
    // The explicit provider wins unless it is missing or declines the operation.
    if ((FCryptoProvider == null) || (!FCryptoProvider.isOperationSupported(opType, Algorithm, 0, KM, Pars)))
    {
      if (FCryptoProviderManager == null)
      {
        // Without a manager, the key's own provider is used when it supports the operation.
        // Otherwise the default manager chooses one.
        if (FKeyMaterial == null || FKeyMaterial.FProvider == null ||
              (!FKeyMaterial.FProvider.isOperationSupported(opType, Algorithm, 0, KM, Pars)))
                return SBCryptoProvManager.defaultCryptoProviderManager().getSuitableProvider(opType, Algorithm, 0, KM, Pars);
        else
           return FKeyMaterial.FProvider;
      }
      else
      {
        // With a manager, the key's provider must also be allowed by that manager. For example, if
        // the key's provider supports the operation but the manager disallows it, the manager's
        // own choice is returned instead.
        if (FKeyMaterial == null || FKeyMaterial.FProvider == null ||
             (!FCryptoProviderManager.isProviderAllowed(FKeyMaterial.FProvider)) ||
             (!FKeyMaterial.FProvider.isOperationSupported(opType, Algorithm, 0, KM, Pars)))
                return FCryptoProviderManager.getSuitableProvider(opType, Algorithm, 0, KM, Pars);
        else
           return FKeyMaterial.FProvider;
      }
    }
    else
      return FCryptoProvider;
  }

  /**
   * Throws instead of returning false, so every encryption and decryption entry point on the base
   * class stops at its support check with Unsupported operation.
   */
  public boolean getSupportsEncryption() throws EElPublicKeyCryptoError
  {
    throw new EElPublicKeyCryptoError("Unsupported operation");
  }

  /**
   * Same as getSupportsEncryption, for the sign and verify entry points.
   */
  public boolean getSupportsSigning() throws EElPublicKeyCryptoError
  {
    throw new EElPublicKeyCryptoError("Unsupported operation");
  }

  /**
   * Base answer for every algorithm number is false. It is reached through
   * isAlgorithmSupported(Class, int).
   */
  protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> cls, int Alg)
  {
    return false;
  }

  /**
   * Base answer for every OID is false. It is reached through isAlgorithmSupported(Class, byte[]).
   */
  protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> cls, byte[] OID)
  {
    return false;
  }

  /**
   * Replaces FInputSpool with the decoded form of InData[InIndex .. InIndex+InSize) and never
   * appends to it. Invalid Base64 raises EElPublicKeyCryptoError. Callers run it before
   * estimateOutputSize, so estimates are based on decoded sizes.
   */
  protected final void decodeInput(byte[] InData, int InIndex, int InSize) throws EElPublicKeyCryptoError
  {
    // Every encoding other than pkeBinary is treated as Base64.
    if (FInputEncoding.fpcOrdinal() != TSBPublicKeyCryptoEncoding.pkeBinary.fpcOrdinal())
    {

      // Decoding restarts on every call, so nothing left from an earlier call reaches this input.
      SBEncoding.b64InitializeDecoding(/*var*/ FInB64Ctx);

      int v = 0;

      byte[][] refparam4 = new byte[1][]; system.fpc_initialize_array_dynarr( refparam4, 0);
      final int[] refparam1 = new int[]{v};
      refparam4[0] = FInputSpool;
      // The length this call leaves in v sets the spool's size before the call is repeated to fill
      // it. Only the repeated call's success flag is checked.
      SBEncoding.b64Decode(/*var*/ FInB64Ctx, InData, InIndex, InSize, /*var*/ refparam4, 0, /*var*/ refparam1);
      FInputSpool = refparam4[0];
      v = refparam1[0];

      byte[][] refparam5 = new byte[1][]; system.fpc_initialize_array_dynarr( refparam5, 0);
      refparam5[0] = FInputSpool;
      SBUtils.setLength(/*var*/ refparam5, v);
      FInputSpool = refparam5[0];

      byte[][] refparam6 = new byte[1][]; system.fpc_initialize_array_dynarr( refparam6, 0);
      boolean res = false;
      final int[] refparam2 = new int[]{v};
      refparam6[0] = FInputSpool;
      res = SBEncoding.b64Decode(/*var*/ FInB64Ctx, InData, InIndex, InSize, /*var*/ refparam6, 0, /*var*/ refparam2);
      FInputSpool = refparam6[0];
      v = refparam2[0];
      if (!res)
        throw new EElPublicKeyCryptoError("Invalid Base64 encoding");
      int trailingSize = 0;


      byte[][] refparam7 = new byte[1][]; system.fpc_initialize_array_dynarr( refparam7, 0);
      final int[] refparam3 = new int[]{trailingSize};
      refparam7[0] = FInputSpool;
      // Finalizing places any bytes still held by the context after the first v bytes and reports
      // their number in trailingSize. When that is positive, the spool is grown to v +
      // trailingSize and finalize runs again to fill the space. For example, v = 30 and
      // trailingSize = 2 give a 32-byte spool.
      res =  SBEncoding.b64FinalizeDecoding(/*var*/ FInB64Ctx, /*var*/ refparam7, v, /*var*/ refparam3);
      FInputSpool = refparam7[0];
      trailingSize = refparam3[0];

      if (trailingSize > 0)
      {

        byte[][] refparam8 = new byte[1][]; system.fpc_initialize_array_dynarr( refparam8, 0);
        refparam8[0] = FInputSpool;
        SBUtils.setLength(/*var*/ refparam8, v + trailingSize);
        FInputSpool = refparam8[0];


        byte[][] refparam9 = new byte[1][]; system.fpc_initialize_array_dynarr( refparam9, 0);
        final int[] refparam1r = new int[]{trailingSize};
        refparam9[0] = FInputSpool;
        res =  SBEncoding.b64FinalizeDecoding(/*var*/ FInB64Ctx, /*var*/ refparam9, v, /*var*/ refparam1r);
        FInputSpool = refparam9[0];
        trailingSize = refparam1r[0];
      }

      // res comes from the last finalize call; false means the input was not valid Base64.
      if (!res)
        throw new EElPublicKeyCryptoError("Invalid Base64 encoding");
    }
    else
    {

      // Binary input is copied into a new spool of exactly InSize bytes, so later changes to
      // InData do not affect it. InSize 0 leaves an empty spool.
      byte[][] refparam10 = new byte[1][]; system.fpc_initialize_array_dynarr( refparam10, 0);
      refparam10[0] = FInputSpool;
      SBUtils.setLength(/*var*/ refparam10, InSize);
      FInputSpool = refparam10[0];

      SBUtils.sbMove(InData, InIndex, FInputSpool, 0, InSize);
    }
  }

  /**
   * Hook run before signUpdate. Detached is false for attached signing and true for detached
   * signing. The base throws.
   */
  protected void signInit(boolean Detached) throws EElCertStorageError, EElCryptoProviderError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException, InvalidKeyException
  {
    throw new EElPublicKeyCryptoError("Unsupported operation");
  }

  /**
   * Receives input in one piece from the buffer routines, or chunk by chunk from the stream
   * routines.
   */
  protected void signUpdate(byte[] Buffer, int Index, int Size) throws EElBuiltInCryptoProviderError, EElHashFunctionUnsupportedError, EElJCECryptoProviderError, EElPublicKeyCryptoError, EElPKCS11CryptoProviderError, SignatureException
  {
    throw new EElPublicKeyCryptoError("Unsupported operation");
  }

  /**
   * Runs in finally blocks of the signing routines, so it also runs after signUpdate has thrown.
   */
  protected void signFinal() throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionUnsupportedError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, IOException, NoSuchFieldException, InvalidKeyException, SignatureException, BadPaddingException, IllegalBlockSizeException
  {
    throw new EElPublicKeyCryptoError("Unsupported operation");
  }

  /**
   * Hook run before encryptUpdate; the base throws.
   */
  protected void encryptInit() throws EElCertStorageError, EElCryptoProviderError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
  {
    throw new EElPublicKeyCryptoError("Unsupported operation");
  }

  /**
   * Receives the whole decoded spool in one call from internalEncrypt.
   */
  protected void encryptUpdate(byte[] Buffer, int Index, int Size) throws EElBuiltInCryptoProviderError, EElJCECryptoProviderError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElPKCS11CryptoProviderError
  {
    throw new EElPublicKeyCryptoError("Unsupported operation");
  }

  /**
   * Runs from a finally block after encryptUpdate, even when that threw.
   */
  protected void encryptFinal() throws EElBuiltInCryptoProviderError, EElECError, EElHashFunctionError, EElJCECryptoProviderError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElPKCS11CryptoProviderError, IOException
  {
    throw new EElPublicKeyCryptoError("Unsupported operation");
  }

  /**
   * Hook run before decryptUpdate; the base throws.
   */
  protected void decryptInit() throws EElCertStorageError, EElCryptoProviderError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
  {
    throw new EElPublicKeyCryptoError("Unsupported operation");
  }

  /**
   * Receives the whole decoded spool in one call from internalDecrypt.
   */
  protected void decryptUpdate(byte[] Buffer, int Index, int Size) throws EElBuiltInCryptoProviderError, EElJCECryptoProviderError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElPKCS11CryptoProviderError
  {
    throw new EElPublicKeyCryptoError("Unsupported operation");
  }

  /**
   * Runs from a finally block after decryptUpdate, even when that threw.
   */
  protected void decryptFinal() throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, IOException, NoSuchFieldException
  {
    throw new EElPublicKeyCryptoError("Unsupported operation");
  }

  /**
   * For detached verification, it receives the decoded signature. Otherwise it receives null with
   * zero index and size. An EElCryptoProviderInvalidSignatureError thrown here is turned into
   * pkvrInvalidSignature by the buffer verify paths.
   */
  protected void verifyInit(boolean Detached, byte[] Signature, int Index, int SigSize) throws EElCryptoProviderError, EElHashFunctionUnsupportedError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElPKCS11ModuleError, NoSuchFieldException, InvalidKeyException
  {
    throw new EElPublicKeyCryptoError("Unsupported operation");
  }

  /**
   * Receives the whole spool from the buffer paths, or chunks from the stream paths.
   */
  protected void verifyUpdate(byte[] Buffer, int Index, int Size) throws EElBuiltInCryptoProviderError, EElHashFunctionUnsupportedError, EElJCECryptoProviderError, EElPublicKeyCryptoError, EElPKCS11CryptoProviderError, SignatureException
  {
    throw new EElPublicKeyCryptoError("Unsupported operation");
  }

  /**
   * Its return value becomes the verification result. The verify routines also call it on failure
   * before rethrowing, and then ignore its value.
   */
  protected TSBPublicKeyVerificationResult verifyFinal() throws EElBuiltInCryptoProviderError, EElECError, EElHashFunctionUnsupportedError, EElJCECryptoProviderError, EElPublicKeyCryptoError, EElPKCS11CryptoProviderError, IOException, InvalidKeyException, SignatureException, BadPaddingException, IllegalBlockSizeException
  {
    final TSBPublicKeyVerificationResult success = TSBPublicKeyVerificationResult.pkvrSuccess;
    final TSBPublicKeyVerificationResult failure = TSBPublicKeyVerificationResult.pkvrFailure;
    throw new EElPublicKeyCryptoError("Unsupported operation");
  }

  /**
   * Gives the output size for the decoded input before any Base64 scaling. Buffer entry points
   * compare it with OutSize. Stream and begin entry points discard the value, so only its
   * exceptions matter there.
   */
  protected int estimateOutputSize(byte[] InBuffer, int InIndex, int InSize, TSBPublicKeyOperation Operation) throws EElBuiltInCryptoProviderError, EElJCECryptoProviderError, EElPublicKeyCryptoError
  {
    throw new EElPublicKeyCryptoError("Unsupported operation");
  }

  /**
   * Sink for produced bytes. It appends to FOutput in buffer mode and writes to FOutputStream in
   * stream mode, encoding them first when the output encoding is pkeBase64. The encoder is not
   * reset here; the caller must have initialized FOutB64Ctx.
   */
  protected void writeToOutput(byte[] Buffer, int Index, int Size) throws IOException
  {
    int v = 0;

    byte[] TmpBuf = new byte[0];
    if (FOutputEncoding.fpcOrdinal() == TSBPublicKeyCryptoEncoding.pkeBase64.fpcOrdinal())
    {
      final int[] refparam1 = new int[]{v};

      byte[][] refparam3 = new byte[1][]; system.fpc_initialize_array_dynarr( refparam3, 0);
      refparam3[0] = TmpBuf;
      // The length this call leaves in v sizes TmpBuf, and the repeated call fills it. The encoder
      // state advances across calls, so bytes not yet forming a full group come out in a later
      // call or in the finalize step.
      SBEncoding.b64Encode(FOutB64Ctx, Buffer, Index, Size, /*var*/ refparam3, 0, /*var*/ refparam1);
      TmpBuf = refparam3[0];
      v = refparam1[0];

      byte[][] refparam4 = new byte[1][]; system.fpc_initialize_array_dynarr( refparam4, 0);
      refparam4[0] = TmpBuf;
      SBUtils.setLength(/*var*/ refparam4, v);
      TmpBuf = refparam4[0];

      byte[][] refparam5 = new byte[1][]; system.fpc_initialize_array_dynarr( refparam5, 0);
      final int[] refparam2 = new int[]{v};
      refparam5[0] = TmpBuf;
      SBEncoding.b64Encode(FOutB64Ctx, Buffer, Index, Size, /*var*/ refparam5, 0, /*var*/ refparam2);
      TmpBuf = refparam5[0];
      v = refparam2[0];
      if (!FOutputIsStream)
      {

        byte[][] refparam6 = new byte[1][]; system.fpc_initialize_array_dynarr( refparam6, 0);
        // New bytes go after the existing output. For example, an old length of 10 and v = 8 grow
        // FOutput to 18 and place the encoded bytes at index 10.
        int oldfOutputLen = ((FOutput != null) ? FOutput.length : 0);
        refparam6[0] = FOutput;
        SBUtils.setLength(/*var*/ refparam6, oldfOutputLen + v);
        FOutput = refparam6[0];

        SBUtils.sbMove(TmpBuf, 0, FOutput, oldfOutputLen, v);
      }
      else
        FOutputStream.write(SBUtils.byteArrayToJByteArray(TmpBuf), 0, v);

      byte[][] refparam7 = new byte[1][]; system.fpc_initialize_array_dynarr( refparam7, 0);
      refparam7[0] = TmpBuf;
      // Releases the temporary encoded buffer once it has been appended or written.
      SBUtils.releaseArray(refparam7);
      TmpBuf = refparam7[0];
    }
    else
    {
      // Binary output is appended or written unchanged, using the caller's index and size.
      if (!FOutputIsStream)
      {

        byte[][] refparam8 = new byte[1][]; system.fpc_initialize_array_dynarr( refparam8, 0);
        int oldfOutputLen1 = ((FOutput != null) ? FOutput.length : 0);
        refparam8[0] = FOutput;
        SBUtils.setLength(/*var*/ refparam8, oldfOutputLen1 + Size);
        FOutput = refparam8[0];

        SBUtils.sbMove(Buffer, Index, FOutput, oldfOutputLen1, Size);
      }
      else
        FOutputStream.write(SBUtils.byteArrayToJByteArray(Buffer), Index, Size);
    }
  }

  /**
   * Clears FOutput and stream mode and hands the context back to its provider. Key material,
   * encodings and hash settings stay as they are.
   */
  protected void reset()
  {

    byte[][] refparam1 = new byte[1][]; system.fpc_initialize_array_dynarr( refparam1, 0);
    refparam1[0] = FOutput;
    SBUtils.setLength(/*var*/ refparam1, 0);
    FOutput = refparam1[0];
    FOutputStream = null;
    FOutputIsStream = false;

    if(FContext != null && FContext.getCryptoProvider() != null)
    {
      final TElCustomCryptoProvider provider = FContext.getCryptoProvider();
      final TElCustomCryptoContext[] ctx = new TElCustomCryptoContext[] {FContext};
      provider.releaseCryptoContext(ctx);
      FContext = ctx[0];
    }
  }

  /**
   * Runs one encryption over the whole spool. It empties FOutput, starts the encoder if needed,
   * calls encryptInit, encryptUpdate and encryptFinal, then appends the Base64 tail. In stream
   * mode it sends the result to FOutputStream. The output mode must already be set by the caller.
   */
  protected final void internalEncrypt() throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
  {
    try
    {

      byte[][] refparam1 = new byte[1][]; system.fpc_initialize_array_dynarr( refparam1, 0);
      refparam1[0] = FOutput;
      SBUtils.setLength(/*var*/ refparam1, 0);
      FOutput = refparam1[0];
      // The encoder restarts with the emNone end-of-line marker on each run, so state from an
      // earlier operation is not carried over.
      if (FOutputEncoding.fpcOrdinal() == TSBPublicKeyCryptoEncoding.pkeBase64.fpcOrdinal())
        SBEncoding.b64InitializeEncoding(/*var*/ FOutB64Ctx, 0, TSBEOLMarker.emNone, false);
      encryptInit();
      try
      {
        // The whole spool is handed over in one update; a null spool is passed with size 0.
        encryptUpdate(FInputSpool, 0, ((FInputSpool != null) ? FInputSpool.length : 0));
      }
      finally
      {
        // Because this is in finally, the final hook runs even when the update throws. An
        // exception from the final hook replaces the earlier one.
        encryptFinal();
      }
      if (FOutputEncoding.fpcOrdinal() == TSBPublicKeyCryptoEncoding.pkeBase64.fpcOrdinal())
      {
        int v = 0;
        // The tail is placed after whatever FOutput already holds. In stream mode writeToOutput
        // sends bytes to the stream rather than FOutput.
        int oldFOutputLen = ((FOutput != null) ? FOutput.length : 0);

        byte[][] refparam2 = new byte[1][]; system.fpc_initialize_array_dynarr( refparam2, 0);
        final int[] refparam3 = new int[]{v};
        refparam2[0] = FOutput;
        // The first finalize call gives the tail length in v. FOutput is then grown to the old
        // length plus v, and the call is repeated to write the tail at the old end. For example,
        // 40 encoded bytes plus a 4-byte tail give 44.
        SBEncoding.b64FinalizeEncoding(/*var*/ FOutB64Ctx, /*var*/ refparam2, oldFOutputLen, /*var*/ refparam3);
        FOutput = refparam2[0];
        v = refparam3[0];

        byte[][] refparam4 = new byte[1][]; system.fpc_initialize_array_dynarr( refparam4, 0);
        refparam4[0] = FOutput;
        SBUtils.setLength(/*var*/ refparam4, v + oldFOutputLen);
        FOutput = refparam4[0];

        byte[][] refparam5 = new byte[1][]; system.fpc_initialize_array_dynarr( refparam5, 0);
        final int[] refparam6 = new int[]{v};
        refparam5[0] = FOutput;
        SBEncoding.b64FinalizeEncoding(/*var*/ FOutB64Ctx, /*var*/ refparam5, oldFOutputLen, /*var*/ refparam6);
        FOutput = refparam5[0];
        v = refparam6[0];
        // In stream mode, all of FOutput is written and then emptied, so nothing is left for a
        // later copy.
        if (FOutputIsStream)
        {
          FOutputStream.write(SBUtils.byteArrayToJByteArray(FOutput), 0, ((FOutput != null) ? FOutput.length : 0));

          byte[][] refparam7 = new byte[1][]; system.fpc_initialize_array_dynarr( refparam7, 0);
          refparam7[0] = FOutput;
          SBUtils.setLength(/*var*/ refparam7, 0);
          FOutput = refparam7[0];
        }
      }
    }
    catch (Throwable ex)
    {
      // Passes any throwable on unchanged.
      throw rethrow(ex);
    }
  }

  /**
   * Synchronous buffer encryption with the public key. It returns the number of bytes written to
   * OutBuffer. When OutSize is 0 and the estimate is positive, it returns the estimate without
   * encrypting, so the caller can size a buffer and call again.
   */
  public final int encrypt(byte[] InBuffer, int InIndex, int InSize, byte[] OutBuffer, int OutIndex, int OutSize) throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
  {
    int result = 0;
    // The checks run in a fixed order: pending async work, then support, then key presence. Each
    // throws before any state is changed.
    if (FBusy)
      throw new EElPublicKeyCryptoError("Async operation pending");
    if (!getSupportsEncryption())
      throw new EElPublicKeyCryptoError("Unsupported operation");
    if (FKeyMaterial == null || (!FKeyMaterial.getPublicKey()))
      throw new EElPublicKeyCryptoError("Public key not found");
    // Input is decoded first, so the estimate below is based on decoded bytes.
    decodeInput(InBuffer, InIndex, InSize);
    result = estimateOutputSize(FInputSpool, 0, ((FInputSpool != null) ? FInputSpool.length : 0), TSBPublicKeyOperation.pkoEncrypt);

    byte[][] refparam2 = new byte[1][]; system.fpc_initialize_array_dynarr( refparam2, 0);
    refparam2[0] = FOutput;
    SBUtils.setLength(/*var*/ refparam2, 0);
    FOutput = refparam2[0];
    // Scales the binary estimate to its Base64 length, rounded up to a multiple of four. For
    // example, 256 becomes (258 / 3) << 2 = 86 * 4 = 344, and 259 becomes 87 * 4 = 348.
    if (FOutputEncoding.fpcOrdinal() == TSBPublicKeyCryptoEncoding.pkeBase64.fpcOrdinal()) // coerce result
      result = (((result + 2) / 3) << 2);
    // A nonzero OutSize below the estimate is an error. OutSize 0 skips the work unless the
    // estimate is also 0.
    if (OutSize >= result)
    {
      FOutputIsStream = false;
      internalEncrypt();
      // Output longer than OutSize is reported as an internal error instead of being copied past
      // the caller's limit.
      if (((FOutput != null) ? FOutput.length : 0) > OutSize)
        throw new EElPublicKeyCryptoError("Internal error");
      result = ((FOutput != null) ? FOutput.length : 0);
      // The return value is the real output length, which can be smaller than the estimate.
      SBUtils.sbMove(FOutput, 0, OutBuffer, OutIndex, result);
    }
    else if (OutSize != 0)
      throw new EElPublicKeyCryptoError("Output buffer is too small");
    return result;
  }

  /**
   * Decryption counterpart of internalEncrypt, with the same sequence: clear output, start the
   * encoder, run Init, Update and Final, then append and flush the Base64 tail.
   */
  protected final void internalDecrypt() throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
  {
    try
    {

      byte[][] refparam1 = new byte[1][]; system.fpc_initialize_array_dynarr( refparam1, 0);
      refparam1[0] = FOutput;
      SBUtils.setLength(/*var*/ refparam1, 0);
      FOutput = refparam1[0];
      if (FOutputEncoding.fpcOrdinal() == TSBPublicKeyCryptoEncoding.pkeBase64.fpcOrdinal())
        SBEncoding.b64InitializeEncoding(/*var*/ FOutB64Ctx, 0, TSBEOLMarker.emNone, false);
      decryptInit();
      try
      {
        // The whole spool goes to decryptUpdate in one call.
        decryptUpdate(FInputSpool, 0, ((FInputSpool != null) ? FInputSpool.length : 0));
      }
      finally
      {
        // decryptFinal runs even if decryptUpdate threw.
        decryptFinal();
      }
      if (FOutputEncoding.fpcOrdinal() == TSBPublicKeyCryptoEncoding.pkeBase64.fpcOrdinal())
      {
        int v = 0;
        int oldFOutputLen = ((FOutput != null) ? FOutput.length : 0);

        byte[][] refparam2 = new byte[1][]; system.fpc_initialize_array_dynarr( refparam2, 0);
        final int[] refparam3 = new int[]{v};
        refparam2[0] = FOutput;
        SBEncoding.b64FinalizeEncoding(/*var*/ FOutB64Ctx, /*var*/ refparam2, oldFOutputLen, /*var*/ refparam3);
        FOutput = refparam2[0];
        v = refparam3[0];

        byte[][] refparam4 = new byte[1][]; system.fpc_initialize_array_dynarr( refparam4, 0);
        refparam4[0] = FOutput;
        SBUtils.setLength(/*var*/ refparam4, v + oldFOutputLen);
        FOutput = refparam4[0];

        byte[][] refparam5 = new byte[1][]; system.fpc_initialize_array_dynarr( refparam5, 0);
        final int[] refparam6 = new int[]{v};
        refparam5[0] = FOutput;
        SBEncoding.b64FinalizeEncoding(/*var*/ FOutB64Ctx, /*var*/ refparam5, oldFOutputLen, /*var*/ refparam6);
        FOutput = refparam5[0];
        v = refparam6[0];
        if (FOutputIsStream)
        {
          FOutputStream.write(SBUtils.byteArrayToJByteArray(FOutput), 0, ((FOutput != null) ? FOutput.length : 0));

          byte[][] refparam7 = new byte[1][]; system.fpc_initialize_array_dynarr( refparam7, 0);
          refparam7[0] = FOutput;
          SBUtils.setLength(/*var*/ refparam7, 0);
          FOutput = refparam7[0];
        }
      }
    }
    catch (Throwable ex)
    {
      // Passes any throwable on unchanged.
      throw rethrow(ex);
    }
  }

  /**
   * Synchronous buffer decryption. It needs the secret key, and its support check uses
   * getSupportsEncryption. Size handling matches encrypt: OutSize 0 returns the estimate without
   * decrypting.
   */
  public final int decrypt(byte[] InBuffer, int InIndex, int InSize, byte[] OutBuffer, int OutIndex, int OutSize) throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
  {
    int result = 0;
    if (FBusy)
      throw new EElPublicKeyCryptoError("Async operation pending");
    if (!getSupportsEncryption())
      throw new EElPublicKeyCryptoError("Unsupported operation");
    if (FKeyMaterial == null || (!FKeyMaterial.getSecretKey()))
      throw new EElPublicKeyCryptoError("Secret key not found");
    decodeInput(InBuffer, InIndex, InSize);
    result =  estimateOutputSize(FInputSpool, 0, ((FInputSpool != null) ? FInputSpool.length : 0), TSBPublicKeyOperation.pkoDecrypt);
    // Same Base64 scaling as encrypt. For example, an estimate of 100 becomes (102 / 3) << 2 =
    // 136.
    if (FOutputEncoding.fpcOrdinal() == TSBPublicKeyCryptoEncoding.pkeBase64.fpcOrdinal()) // coerce result
      result = (((result + 2) / 3) << 2);
    if (OutSize >= result)
    {
      FOutputIsStream = false;
      internalDecrypt();
      if (((FOutput != null) ? FOutput.length : 0) > OutSize)
        throw new EElPublicKeyCryptoError("Internal error");
      result = ((FOutput != null) ? FOutput.length : 0);
      SBUtils.sbMove(FOutput, 0, OutBuffer, OutIndex, result);
    }
    else if (OutSize != 0)
      throw new EElPublicKeyCryptoError("Output buffer is too small");
    return result;
  }

  /**
   * Attached signing over the whole spool. Exceptions here propagate directly, without the rethrow
   * wrapper used by internalEncrypt and internalDecrypt.
   */
  protected final void internalSign() throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionUnsupportedError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, IOException, NoSuchFieldException, InvalidKeyException, SignatureException, BadPaddingException, IllegalBlockSizeException
  {

    byte[][] refparam1 = new byte[1][]; system.fpc_initialize_array_dynarr( refparam1, 0);
    refparam1[0] = FOutput;
    SBUtils.setLength(/*var*/ refparam1, 0);
    FOutput = refparam1[0];
    if (FOutputEncoding.fpcOrdinal() == TSBPublicKeyCryptoEncoding.pkeBase64.fpcOrdinal())
      SBEncoding.b64InitializeEncoding(/*var*/ FOutB64Ctx, 0, TSBEOLMarker.emNone, false);
    // False requests an attached signature.
    signInit(false);
    try
    {
      signUpdate(FInputSpool, 0, ((FInputSpool != null) ? FInputSpool.length : 0));
    }
    finally
    {
      // signFinal runs even when signUpdate threw.
      signFinal();
    }
    if (FOutputEncoding.fpcOrdinal() == TSBPublicKeyCryptoEncoding.pkeBase64.fpcOrdinal())
    {
      int v = 0;
      int oldFOutputLen = ((FOutput != null) ? FOutput.length : 0);

      byte[][] refparam2 = new byte[1][]; system.fpc_initialize_array_dynarr( refparam2, 0);
      final int[] refparam3 = new int[]{v};
      refparam2[0] = FOutput;
      // Two finalize calls again: the first yields the tail length, and the second writes the tail
      // after the existing output.
      SBEncoding.b64FinalizeEncoding(/*var*/ FOutB64Ctx, /*var*/ refparam2, oldFOutputLen, /*var*/ refparam3);
      FOutput = refparam2[0];
      v = refparam3[0];

      byte[][] refparam4 = new byte[1][]; system.fpc_initialize_array_dynarr( refparam4, 0);
      refparam4[0] = FOutput;
      SBUtils.setLength(/*var*/ refparam4, v + oldFOutputLen);
      FOutput = refparam4[0];

      byte[][] refparam5 = new byte[1][]; system.fpc_initialize_array_dynarr( refparam5, 0);
      final int[] refparam6 = new int[]{v};
      refparam5[0] = FOutput;
      SBEncoding.b64FinalizeEncoding(/*var*/ FOutB64Ctx, /*var*/ refparam5, oldFOutputLen, /*var*/ refparam6);
      FOutput = refparam5[0];
      v = refparam6[0];
      if (FOutputIsStream)
      {
        FOutputStream.write(SBUtils.byteArrayToJByteArray(FOutput), 0, ((FOutput != null) ? FOutput.length : 0));

        byte[][] refparam7 = new byte[1][]; system.fpc_initialize_array_dynarr( refparam7, 0);
        refparam7[0] = FOutput;
        SBUtils.setLength(/*var*/ refparam7, 0);
        FOutput = refparam7[0];
      }
    }
  }

  /**
   * Synchronous buffer signing with the secret key. It returns the number of bytes written, or the
   * scaled estimate when OutSize is 0 and the estimate is positive.
   */
  public final int sign(byte[] InBuffer, int InIndex, int InSize, byte[] OutBuffer, int OutIndex, int OutSize) throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionUnsupportedError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, IOException, NoSuchFieldException, InvalidKeyException, SignatureException, BadPaddingException, IllegalBlockSizeException
  {
    int result = 0;
    if (FBusy)
      throw new EElPublicKeyCryptoError("Async operation pending");
    if (!getSupportsSigning())
      throw new EElPublicKeyCryptoError("Unsupported operation");
    if (FKeyMaterial == null || (!FKeyMaterial.getSecretKey()))
      throw new EElPublicKeyCryptoError("Secret key not found");
    decodeInput(InBuffer, InIndex, InSize);
    result =  estimateOutputSize(FInputSpool, 0, ((FInputSpool != null) ? FInputSpool.length : 0), TSBPublicKeyOperation.pkoSign);
    if (FOutputEncoding.fpcOrdinal() == TSBPublicKeyCryptoEncoding.pkeBase64.fpcOrdinal()) // coerce result
      result = (((result + 2) / 3) << 2);
    if (OutSize >= result)
    {
      FOutputIsStream = false;
      internalSign();
      if (((FOutput != null) ? FOutput.length : 0) > OutSize)
        throw new EElPublicKeyCryptoError("Internal error");
      result = ((FOutput != null) ? FOutput.length : 0);
      SBUtils.sbMove(FOutput, 0, OutBuffer, OutIndex, result);
    }
    else if (OutSize != 0)
      throw new EElPublicKeyCryptoError("Output buffer is too small");
    return result;
  }

  /**
   * Same as internalSign, except that signInit is told the signature is detached.
   */
  protected final void internalSignDetached() throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionUnsupportedError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, IOException, NoSuchFieldException, InvalidKeyException, SignatureException, BadPaddingException, IllegalBlockSizeException
  {

    byte[][] refparam1 = new byte[1][]; system.fpc_initialize_array_dynarr( refparam1, 0);
    refparam1[0] = FOutput;
    SBUtils.setLength(/*var*/ refparam1, 0);
    FOutput = refparam1[0];
    if (FOutputEncoding.fpcOrdinal() == TSBPublicKeyCryptoEncoding.pkeBase64.fpcOrdinal())
      SBEncoding.b64InitializeEncoding(/*var*/ FOutB64Ctx, 0, TSBEOLMarker.emNone, false);
    signInit(true);
    try
    {
      signUpdate(FInputSpool, 0, ((FInputSpool != null) ? FInputSpool.length : 0));
    }
    finally
    {
      signFinal();
    }
    if (FOutputEncoding.fpcOrdinal() == TSBPublicKeyCryptoEncoding.pkeBase64.fpcOrdinal())
    {
      int v = 0;
      int oldFOutputLen = ((FOutput != null) ? FOutput.length : 0);

      byte[][] refparam2 = new byte[1][]; system.fpc_initialize_array_dynarr( refparam2, 0);
      final int[] refparam3 = new int[]{v};
      refparam2[0] = FOutput;
      SBEncoding.b64FinalizeEncoding(/*var*/ FOutB64Ctx, /*var*/ refparam2, oldFOutputLen, /*var*/ refparam3);
      FOutput = refparam2[0];
      v = refparam3[0];

      byte[][] refparam4 = new byte[1][]; system.fpc_initialize_array_dynarr( refparam4, 0);
      refparam4[0] = FOutput;
      SBUtils.setLength(/*var*/ refparam4, v + oldFOutputLen);
      FOutput = refparam4[0];

      byte[][] refparam5 = new byte[1][]; system.fpc_initialize_array_dynarr( refparam5, 0);
      final int[] refparam6 = new int[]{v};
      refparam5[0] = FOutput;
      SBEncoding.b64FinalizeEncoding(/*var*/ FOutB64Ctx, /*var*/ refparam5, oldFOutputLen, /*var*/ refparam6);
      FOutput = refparam5[0];
      v = refparam6[0];
      if (FOutputIsStream)
      {
        FOutputStream.write(SBUtils.byteArrayToJByteArray(FOutput), 0, ((FOutput != null) ? FOutput.length : 0));

        byte[][] refparam7 = new byte[1][]; system.fpc_initialize_array_dynarr( refparam7, 0);
        refparam7[0] = FOutput;
        SBUtils.setLength(/*var*/ refparam7, 0);
        FOutput = refparam7[0];
      }
    }
  }

  /**
   * The method declares no checked exceptions, so the body is wrapped and rethrow passes any
   * checked exception through unchanged.
   */
  public final int signDetached(byte[] InBuffer, int InIndex, int InSize, byte[] OutBuffer, int OutIndex, int OutSize)
  {
    try
    {
      int result = 0;
      if (FBusy)
        throw new EElPublicKeyCryptoError("Async operation pending");
      if (!getSupportsSigning())
        throw new EElPublicKeyCryptoError("Unsupported operation");
      if (FKeyMaterial == null || (!FKeyMaterial.getSecretKey()))
        throw new EElPublicKeyCryptoError("Secret key not found");
      // When the input is a hash, its bytes are copied as given even if the input encoding is
      // Base64. Otherwise decodeInput applies the encoding.
      if (!FInputIsHash)
        decodeInput(InBuffer, InIndex, InSize);
      else
      {

        byte[][] refparam2 = new byte[1][]; system.fpc_initialize_array_dynarr( refparam2, 0);
        refparam2[0] = FInputSpool;
        SBUtils.setLength(/*var*/ refparam2, InSize);
        FInputSpool = refparam2[0];
        SBUtils.sbMove(InBuffer, InIndex, FInputSpool, 0, InSize);
      }
      result = estimateOutputSize(FInputSpool, 0, ((FInputSpool != null) ? FInputSpool.length : 0), TSBPublicKeyOperation.pkoSignDetached);
      // Same scaling: an estimate of 64 becomes (66 / 3) << 2 = 88.
      if (FOutputEncoding.fpcOrdinal() == TSBPublicKeyCryptoEncoding.pkeBase64.fpcOrdinal()) // coerce result
        result = (((result + 2) / 3) << 2);
      if (OutSize >= result)
      {
        FOutputIsStream = false;
        internalSignDetached();
        if (((FOutput != null) ? FOutput.length : 0) > OutSize)
          throw new EElPublicKeyCryptoError("Internal error");
        result = ((FOutput != null) ? FOutput.length : 0);
        SBUtils.sbMove(FOutput, 0, OutBuffer, OutIndex, result);
      }
      else if (OutSize != 0)
        throw new EElPublicKeyCryptoError("Output buffer is too small");
      return result;
    }
    catch (Throwable ex)
    {
      throw rethrow(ex);
    }
  }

  /**
   * Verifies an attached signature held in the spool and collects any output the hooks produce. It
   * returns pkvrInvalidSignature when verifyInit reports an invalid signature, and verifyFinal's
   * result otherwise.
   */
  protected final TSBPublicKeyVerificationResult internalVerify()
  {
    try
    {
      TSBPublicKeyVerificationResult result;
      result = TSBPublicKeyVerificationResult.pkvrSuccess;

      byte[][] refparam1 = new byte[1][]; system.fpc_initialize_array_dynarr( refparam1, 0);
      refparam1[0] = FOutput;
      SBUtils.setLength(/*var*/ refparam1, 0);
      FOutput = refparam1[0];
      if (FOutputEncoding.fpcOrdinal() == TSBPublicKeyCryptoEncoding.pkeBase64.fpcOrdinal())
        SBEncoding.b64InitializeEncoding(/*var*/ FOutB64Ctx, 0, TSBEOLMarker.emNone, false);
      // do/while(false) lets break leave early with the result already set, skipping update, final
      // and output finalization.
      do
      {

        try
        {
          verifyInit(false, null, 0, 0);
        }
        catch(EElCryptoProviderInvalidSignatureError verificationFailed)
        {
          result = TSBPublicKeyVerificationResult.pkvrInvalidSignature;
          break;
        }
        catch(Exception ex)
        {
          throw ex;
        }

        try
        {
          verifyUpdate(FInputSpool, 0, ((FInputSpool != null) ? FInputSpool.length : 0));
        }
        catch(Throwable ex)
        {
          verifyFinal();
          throw ex;
        }
        // verifyFinal's value replaces the initial pkvrSuccess.
        result = verifyFinal();
        if (FOutputEncoding.fpcOrdinal() == TSBPublicKeyCryptoEncoding.pkeBase64.fpcOrdinal())
        {
          int v = 0;
          int oldFOutputLen = ((FOutput != null) ? FOutput.length : 0);

          byte[][] refparam2 = new byte[1][]; system.fpc_initialize_array_dynarr( refparam2, 0);
          final int[] refparam3 = new int[]{v};
          refparam2[0] = FOutput;
          SBEncoding.b64FinalizeEncoding(/*var*/ FOutB64Ctx, /*var*/ refparam2, oldFOutputLen, /*var*/ refparam3);
          FOutput = refparam2[0];
          v = refparam3[0];

          byte[][] refparam4 = new byte[1][]; system.fpc_initialize_array_dynarr( refparam4, 0);
          refparam4[0] = FOutput;
          SBUtils.setLength(/*var*/ refparam4, v + oldFOutputLen);
          FOutput = refparam4[0];

          byte[][] refparam5 = new byte[1][]; system.fpc_initialize_array_dynarr( refparam5, 0);
          final int[] refparam6 = new int[]{v};
          refparam5[0] = FOutput;
          SBEncoding.b64FinalizeEncoding(/*var*/ FOutB64Ctx, /*var*/ refparam5, oldFOutputLen, /*var*/ refparam6);
          FOutput = refparam5[0];
          v = refparam6[0];
          if (FOutputIsStream)
          {
            FOutputStream.write(SBUtils.byteArrayToJByteArray(FOutput), 0, ((FOutput != null) ? FOutput.length : 0));

            byte[][] refparam7 = new byte[1][]; system.fpc_initialize_array_dynarr( refparam7, 0);
            refparam7[0] = FOutput;
            SBUtils.setLength(/*var*/ refparam7, 0);
            FOutput = refparam7[0];
          }
        }
      }
      while(false);
      return result;
    }
    catch (Throwable ex)
    {
      // Passes any throwable on unchanged.
      throw rethrow(ex);
    }
  }

  /**
   * Synchronous buffer verification with the public key. It returns the outcome together with the
   * output length. When OutSize is 0 and the estimate is positive, no verification runs: the
   * estimate is returned with pkvrFailure.
   */
  public final TElPublicKeySyncVerificationResult verify(byte[] InBuffer, int InIndex, int InSize, byte[] OutBuffer, int OutIndex, int OutSize) throws EElBuiltInCryptoProviderError, EElJCECryptoProviderError, EElPublicKeyCryptoError
  {
    final TElPublicKeySyncVerificationResult result = new TElPublicKeySyncVerificationResult();
    if (FBusy)
      throw new EElPublicKeyCryptoError("Async operation pending");
    if (!getSupportsSigning())
      throw new EElPublicKeyCryptoError("Unsupported operation");
    if (FKeyMaterial == null || (!FKeyMaterial.getPublicKey()))
      throw new EElPublicKeyCryptoError("Public key not found");
    decodeInput(InBuffer, InIndex, InSize);
    int v = estimateOutputSize(FInputSpool, 0, ((FInputSpool != null) ? FInputSpool.length : 0), TSBPublicKeyOperation.pkoVerify);
    // Same scaling as the other buffer calls: an estimate of 20 becomes (22 / 3) << 2 = 28.
    if (FOutputEncoding.fpcOrdinal() == TSBPublicKeyCryptoEncoding.pkeBase64.fpcOrdinal()) // coerce result
      v = (((v + 2) / 3) << 2);
    if (OutSize >= v)
    {
      FOutputIsStream = false;
      // The verification outcome comes from internalVerify, including pkvrInvalidSignature.
      result.Value = internalVerify();
      if (((FOutput != null) ? FOutput.length : 0) > OutSize)
        throw new EElPublicKeyCryptoError("Internal error");
      v = ((FOutput != null) ? FOutput.length : 0);
      SBUtils.sbMove(FOutput, 0, OutBuffer, OutIndex, v);
      // OutSize in the result is the real output length copied into OutBuffer.
      result.OutSize = v;
    }
    else if (OutSize != 0)
      throw new EElPublicKeyCryptoError("Output buffer is too small");
    else
    {
      // Size-query case: the scaled estimate is reported, and pkvrFailure marks that nothing was
      // verified.
      result.OutSize = v;
      result.Value = TSBPublicKeyVerificationResult.pkvrFailure;
    }
    return result;
  }

  /**
   * Expects verifyInit to have already received the signature. It feeds the whole spool as data
   * and returns verifyFinal's value. If the update throws, verifyFinal still runs before the
   * rethrow.
   */
  protected final TSBPublicKeyVerificationResult internalVerifyDetached() throws EElBuiltInCryptoProviderError, EElECError, EElHashFunctionUnsupportedError, EElJCECryptoProviderError, EElPublicKeyCryptoError, EElPKCS11CryptoProviderError, IOException, InvalidKeyException, SignatureException, BadPaddingException, IllegalBlockSizeException
  {
    TSBPublicKeyVerificationResult result = TSBPublicKeyVerificationResult.pkvrSuccess;
    try {
      verifyUpdate(FInputSpool, 0, ((FInputSpool != null) ? FInputSpool.length : 0));
    } catch (Throwable ex) {
      verifyFinal();
      throw ex;
    }
    result = verifyFinal();
    return result;
  }

  /**
   * Detached verification from buffers. It returns pkvrInvalidSignature if verifyInit rejects the
   * signature, and otherwise the result of checking the data. Checked exceptions pass through
   * rethrow because the method declares none.
   */
  public final TSBPublicKeyVerificationResult verifyDetached(byte[] InBuffer, int InIndex, int InSize, byte[] SigBuffer, int SigIndex, int SigSize)
  {
    try
    {
      TSBPublicKeyVerificationResult result;
      result = TSBPublicKeyVerificationResult.pkvrSuccess;
      if (FBusy)
        throw new EElPublicKeyCryptoError("Async operation pending");
      if (!getSupportsSigning())
        throw new EElPublicKeyCryptoError("Unsupported operation");
      if (FKeyMaterial == null || (!FKeyMaterial.getPublicKey()))
        throw new EElPublicKeyCryptoError("Public key not found");
      // The signature is decoded into FInputSpool and handed to verifyInit before the data is
      // decoded. Only after that is the spool overwritten by the data, so this order must be kept.
      decodeInput(SigBuffer, SigIndex, SigSize);

      do
      {

        try
        {
          verifyInit(true, FInputSpool, 0, ((FInputSpool != null) ? FInputSpool.length : 0));
        }
        catch(EElCryptoProviderInvalidSignatureError verificationFailure)
        {
          // break skips the data step entirely, leaving the result at pkvrInvalidSignature.
          result = TSBPublicKeyVerificationResult.pkvrInvalidSignature;
          break;
        }
        catch(Exception ex)
        {
          throw ex;
        }

        // Data is copied as given when it is a hash, and decoded by decodeInput otherwise.
        if (!FInputIsHash)
          decodeInput(InBuffer, InIndex, InSize);
        else
        {

          byte[][] refparam2 = new byte[1][]; system.fpc_initialize_array_dynarr( refparam2, 0);
          refparam2[0] = FInputSpool;
          SBUtils.setLength(/*var*/ refparam2, InSize);
          FInputSpool = refparam2[0];
          SBUtils.sbMove(InBuffer, InIndex, FInputSpool, 0, InSize);
        }
        result = internalVerifyDetached();
      } while (false);
      return result;
    }
    catch (Throwable ex)
    {
      throw rethrow(ex);
    }
  }

  /**
   * Reads the input through streamToBuffer with Count, decodes it into the spool and frees the
   * temporary buffer. It then runs the buffer routine with its output directed to OutStream.
   */
  protected final void internalEncrypt(InputStream InStream, OutputStream OutStream, int Count) throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
  {
    // Stream mode is set before internalEncrypt runs, so writeToOutput writes to OutStream instead
    // of FOutput.
    FOutputStream = OutStream;
    FOutputIsStream = true;
    byte[] Buf = SBUtils.streamToBuffer(InStream, Count);
    decodeInput(Buf, 0, ((Buf != null) ? Buf.length : 0));

    byte[][] refparam2 = new byte[1][]; system.fpc_initialize_array_dynarr( refparam2, 0);
    refparam2[0] = Buf;
    SBUtils.releaseArray(refparam2);
    Buf = refparam2[0];
    internalEncrypt();
  }

  /**
   * Stream encryption on the calling thread. The checks match the buffer form.
   */
  public final void encrypt(InputStream InStream, OutputStream OutStream, int Count) throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
  {
    if (FBusy)
      throw new EElPublicKeyCryptoError("Async operation pending");
    if (!getSupportsEncryption())
      throw new EElPublicKeyCryptoError("Unsupported operation");
    if (FKeyMaterial == null || (!FKeyMaterial.getPublicKey()))
      throw new EElPublicKeyCryptoError("Public key not found");
    // The estimate is computed from Count with a null buffer and its value is discarded, so only
    // an exception from it affects the call.
    estimateOutputSize(null, 0, Count, TSBPublicKeyOperation.pkoEncrypt);
    internalEncrypt(InStream, OutStream, Count);
  }

  /**
   * Decryption counterpart of the stream encryption helper, with the same read, decode, release
   * and run sequence.
   */
  protected final void internalDecrypt(InputStream InStream, OutputStream OutStream, int Count) throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
  {
    FOutputStream = OutStream;
    FOutputIsStream = true;
    byte[] Buf = SBUtils.streamToBuffer(InStream, Count);
    decodeInput(Buf, 0, ((Buf != null) ? Buf.length : 0));

    byte[][] refparam2 = new byte[1][]; system.fpc_initialize_array_dynarr( refparam2, 0);
    refparam2[0] = Buf;
    SBUtils.releaseArray(refparam2);
    Buf = refparam2[0];
    internalDecrypt();
  }

  /**
   * Stream decryption on the calling thread, with the secret key required.
   */
  public final void decrypt(InputStream InStream, OutputStream OutStream, int Count) throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
  {
    if (FBusy)
      throw new EElPublicKeyCryptoError("Async operation pending");
    if (!getSupportsEncryption())
      throw new EElPublicKeyCryptoError("Unsupported operation");
    if (FKeyMaterial == null || (!FKeyMaterial.getSecretKey()))
      throw new EElPublicKeyCryptoError("Secret key not found");
    estimateOutputSize(null, 0, Count, TSBPublicKeyOperation.pkoDecrypt);
    internalDecrypt(InStream, OutStream, Count);
  }

  /**
   * Signs a stream in chunks of up to SB_PKC_BUFFER_SIZE bytes, decoding Base64 input chunk by
   * chunk. Output goes to OutStream. signFinal and the Base64 output tail run in finally, so they
   * happen even after an error.
   */
  protected final void internalSign(InputStream InStream, OutputStream OutStream, int Count) throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionUnsupportedError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, IOException, NoSuchFieldException, InvalidKeyException, SignatureException, BadPaddingException, IllegalBlockSizeException
  {
    byte[] Buf = new byte[0];
    byte[] Tmp = new byte[0];
    int BytesRead = 0;
    // Count 0 becomes Integer.MAX_VALUE, so the loop then reads until the stream ends.
    if (Count == 0)
      Count = Integer.MAX_VALUE;
    estimateOutputSize(null, 0, Count, TSBPublicKeyOperation.pkoSign);
    FOutputStream = OutStream;
    FOutputIsStream = true;
    // The decoder and encoder are initialized once before the loop, so their state carries across
    // chunks until the finalize steps after it.
    if (FInputEncoding.fpcOrdinal() == TSBPublicKeyCryptoEncoding.pkeBase64.fpcOrdinal())
      SBEncoding.b64InitializeDecoding(/*var*/ FInB64Ctx);
    if (FOutputEncoding.fpcOrdinal() == TSBPublicKeyCryptoEncoding.pkeBase64.fpcOrdinal())
      SBEncoding.b64InitializeEncoding(/*var*/ FOutB64Ctx, 0, TSBEOLMarker.emNone, false);
    signInit(false);

    byte[][] refparam1 = new byte[1][]; system.fpc_initialize_array_dynarr( refparam1, 0);
    refparam1[0] = Buf;
    // Buf and Tmp both have SB_PKC_BUFFER_SIZE bytes; each read lands in Tmp and is copied into
    // Buf before use.
    SBUtils.setLength(/*var*/ refparam1, SBPublicKeyCrypto.SB_PKC_BUFFER_SIZE);
    Buf = refparam1[0];

    byte[][] refparam2 = new byte[1][]; system.fpc_initialize_array_dynarr( refparam2, 0);
    refparam2[0] = Tmp;
    SBUtils.setLength(/*var*/ refparam2, SBPublicKeyCrypto.SB_PKC_BUFFER_SIZE, false);
    Tmp = refparam2[0];
    try
    {
      while (Count > 0)
      {
        // Reads at most the smaller of the buffer size and the remaining Count. If Count is 10 and
        // the buffer is larger, at most 10 bytes are read. A result of -1 ends the loop.
        BytesRead = InStream.read(Tmp, 0, (int) (SBUtils.min((((Buf != null) ? Buf.length : 0)) & 0xffffffff, Count & 0xffffffff)));
        if (BytesRead == -1)
          break;
        SBUtils.sbMove(Tmp, 0, Buf, 0, BytesRead, false);
        if (FInputEncoding.fpcOrdinal() != TSBPublicKeyCryptoEncoding.pkeBase64.fpcOrdinal())
          signUpdate(Buf, 0, BytesRead);
        else
        {
          int v = 0;
          byte[][] refparam3 = new byte[1][]; system.fpc_initialize_array_dynarr( refparam3, 0);
          final int[] refparam4 = new int[]{v};
          refparam3[0] = FInputSpool;
          // Two-pass decode of this chunk: the first call's length sizes the spool, and the second
          // fills it and reports validity.
          SBEncoding.b64Decode(FInB64Ctx, Buf, 0, BytesRead, /*var*/ refparam3, 0, /*var*/ refparam4);
          FInputSpool = refparam3[0];
          v = refparam4[0];

          byte[][] refparam5 = new byte[1][]; system.fpc_initialize_array_dynarr( refparam5, 0);
          refparam5[0] = FInputSpool;
          SBUtils.setLength(/*var*/ refparam5, v);
          FInputSpool = refparam5[0];
          boolean res = false;

          byte[][] refparam6 = new byte[1][]; system.fpc_initialize_array_dynarr( refparam6, 0);
          final int[] refparam7 = new int[]{v};
          refparam6[0] = FInputSpool;
          res = SBEncoding.b64Decode(FInB64Ctx, Buf, 0, BytesRead, /*var*/ refparam6, 0, /*var*/ refparam7);
          FInputSpool = refparam6[0];
          v = refparam7[0];
          if (!res)
            throw new EElPublicKeyCryptoError("Invalid Base64 encoding");
          signUpdate(FInputSpool, 0, v);
        }
        // Count drops by the bytes actually read, which can be fewer than requested.
        Count -= BytesRead;
      }

      // Decoded bytes still held by the context after the last chunk are taken out here and
      // signed.
      if (FInputEncoding.fpcOrdinal() == TSBPublicKeyCryptoEncoding.pkeBase64.fpcOrdinal())
      {
        int v = 0;

        byte[][] refparam8 = new byte[1][]; system.fpc_initialize_array_dynarr( refparam8, 0);
        final int[] refparam11 = new int[]{v};
        refparam8[0] = FInputSpool;
        SBEncoding.b64FinalizeDecoding(FInB64Ctx, /*var*/ refparam8, 0, /*var*/ refparam11);
        FInputSpool = refparam8[0];
        v = refparam11[0];

        byte[][] refparam9 = new byte[1][]; system.fpc_initialize_array_dynarr( refparam9, 0);
        refparam9[0] = FInputSpool;
        SBUtils.setLength(/*var*/ refparam9, v);
        FInputSpool = refparam9[0];
        boolean res2 = false;

        byte[][] refparam10 = new byte[1][]; system.fpc_initialize_array_dynarr( refparam10, 0);
        final int[] refparam12 = new int[]{v};
        refparam10[0] = FInputSpool;
        res2 =  SBEncoding.b64FinalizeDecoding(FInB64Ctx, /*var*/ refparam10, 0, /*var*/ refparam12);
        FInputSpool = refparam10[0];
        v = refparam12[0];
        if (!res2)
          throw new EElPublicKeyCryptoError("Invalid Base64 encoding");
        // Only a non-empty tail goes to signUpdate.
        if (v > 0)
          signUpdate(FInputSpool, 0, v);
      }
    }
    finally
    {
      // signFinal runs whether or not the loop finished normally.
      signFinal();

      byte[][] refparam13 = new byte[1][]; system.fpc_initialize_array_dynarr( refparam13, 0);
      refparam13[0] = Buf;
      SBUtils.releaseArray(refparam13);
      Buf = refparam13[0];
      if (FOutputEncoding.fpcOrdinal() == TSBPublicKeyCryptoEncoding.pkeBase64.fpcOrdinal())
      {
        int v = 0;

        byte[][] refparam14 = new byte[1][]; system.fpc_initialize_array_dynarr( refparam14, 0);
        final int[] refparam17 = new int[]{v};
        refparam14[0] = FOutput;
        // The first call gives the tail length. If it is positive, FOutput is sized, the call is
        // repeated to fill it, and exactly v bytes are written to the stream.
        SBEncoding.b64FinalizeEncoding(FOutB64Ctx, /*var*/ refparam14, 0, /*var*/ refparam17);
        FOutput = refparam14[0];
        v = refparam17[0];

        byte[][] refparam15 = new byte[1][]; system.fpc_initialize_array_dynarr( refparam15, 0);
        refparam15[0] = FOutput;
        SBUtils.setLength(/*var*/ refparam15, v);
        FOutput = refparam15[0];
        if (v > 0)
        {

          byte[][] refparam16 = new byte[1][]; system.fpc_initialize_array_dynarr( refparam16, 0);
          refparam16[0] = FOutput;
          SBUtils.setLength(/*var*/ refparam16, v);
          FOutput = refparam16[0];
          final int[] refparam18 = new int[]{v};
          refparam16[0] = FOutput;
          SBEncoding.b64FinalizeEncoding(FOutB64Ctx, /*var*/ refparam16, 0, /*var*/ refparam18);
          FOutput = refparam16[0];
          v = refparam18[0];
          FOutputStream.write(SBUtils.byteArrayToJByteArray(FOutput), 0, v);
        }
      }
    }
  }

  /**
   * Stream signing on the calling thread. The checks are done here; internalSign holds the
   * streaming work.
   */
  public final void sign(InputStream InStream, OutputStream OutStream, int Count) throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionUnsupportedError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, IOException, NoSuchFieldException, InvalidKeyException, SignatureException, BadPaddingException, IllegalBlockSizeException
  {
    if (FBusy)
      throw new EElPublicKeyCryptoError("Async operation pending");
    if (!getSupportsSigning())
      throw new EElPublicKeyCryptoError("Unsupported operation");
    if (FKeyMaterial == null || (!FKeyMaterial.getSecretKey()))
      throw new EElPublicKeyCryptoError("Secret key not found");
    internalSign(InStream, OutStream, Count);
  }

  /**
   * Same streaming as internalSign, but signInit is told the signature is detached and FOutput is
   * emptied first. When FInputIsHash is set, chunks are signed as read, with no Base64 decoding
   * and no decode finalize step.
   */
  protected final void internalSignDetached(InputStream InStream, OutputStream OutStream, int Count) throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionUnsupportedError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, IOException, NoSuchFieldException, InvalidKeyException, SignatureException, BadPaddingException, IllegalBlockSizeException
  {
    byte[] Buf = new byte[0];
    byte[] Tmp = new byte[0];
    int BytesRead = 0;
    if (Count == 0)
      Count = Integer.MAX_VALUE;
    estimateOutputSize(null, 0, Count, TSBPublicKeyOperation.pkoSignDetached);
    FOutputStream = OutStream;
    FOutputIsStream = true;
    // The decoder starts only when chunks will actually be decoded.
    if (!FInputIsHash && FInputEncoding.fpcOrdinal() == TSBPublicKeyCryptoEncoding.pkeBase64.fpcOrdinal())
      SBEncoding.b64InitializeDecoding(/*var*/ FInB64Ctx);

    byte[][] refparam1 = new byte[1][]; system.fpc_initialize_array_dynarr( refparam1, 0);
    refparam1[0] = FOutput;
    SBUtils.setLength(/*var*/ refparam1, 0);
    FOutput = refparam1[0];
    if (FOutputEncoding.fpcOrdinal() == TSBPublicKeyCryptoEncoding.pkeBase64.fpcOrdinal())
      SBEncoding.b64InitializeEncoding(/*var*/ FOutB64Ctx, 0, TSBEOLMarker.emNone, false);
    signInit(true);

    byte[][] refparam2 = new byte[1][]; system.fpc_initialize_array_dynarr( refparam2, 0);
    refparam2[0] = Buf;
    SBUtils.setLength(/*var*/ refparam2, SBPublicKeyCrypto.SB_PKC_BUFFER_SIZE);
    Buf = refparam2[0];

    byte[][] refparam3 = new byte[1][]; system.fpc_initialize_array_dynarr( refparam3, 0);
    refparam3[0] = Tmp;
    SBUtils.setLength(/*var*/ refparam3, SBPublicKeyCrypto.SB_PKC_BUFFER_SIZE, false);
    Tmp = refparam3[0];
    try
    {
      while (Count > 0)
      {
        // The same bounded read as in internalSign: at most the buffer size or the remaining
        // count, whichever is smaller.
        BytesRead = InStream.read(Tmp, 0, (int) (SBUtils.min((((Buf != null) ? Buf.length : 0)) & 0xffffffff, Count & 0xffffffff)));
        if (BytesRead == -1)
          break;
        SBUtils.sbMove(Tmp, 0, Buf, 0, BytesRead, false);
        if (!FInputIsHash && FInputEncoding.fpcOrdinal() == TSBPublicKeyCryptoEncoding.pkeBase64.fpcOrdinal())
        {
          int v = 0;

          byte[][] refparam4 = new byte[1][]; system.fpc_initialize_array_dynarr( refparam4, 0);
          refparam4[0] = FInputSpool;
          final int[] refparam5 = new int[]{v};
          SBEncoding.b64Decode(FInB64Ctx, Buf, 0, BytesRead, /*var*/ refparam4, 0, /*var*/ refparam5);
          FInputSpool = refparam4[0];
          v = refparam5[0];

          byte[][] refparam6 = new byte[1][]; system.fpc_initialize_array_dynarr( refparam6, 0);
          refparam6[0] = FInputSpool;
          SBUtils.setLength(/*var*/ refparam6, v);
          FInputSpool = refparam6[0];
          boolean res = false;

          byte[][] refparam7 = new byte[1][]; system.fpc_initialize_array_dynarr( refparam7, 0);
          final int[] refparam8 = new int[]{v};
          refparam7[0] = FInputSpool;
          res = SBEncoding.b64Decode(FInB64Ctx, Buf, 0, BytesRead, /*var*/ refparam7, 0, /*var*/ refparam8);
          FInputSpool = refparam7[0];
          v = refparam8[0];
          if (!res)
            throw new EElPublicKeyCryptoError("Invalid Base64 encoding");
          signUpdate(FInputSpool, 0, v);
        }
        else
          signUpdate(Buf, 0, BytesRead);
        // The remaining count falls by the bytes actually read.
        Count -= BytesRead;
      }

      // The decode tail is handled only on the path that decoded chunks.
      if (!FInputIsHash && FInputEncoding.fpcOrdinal() == TSBPublicKeyCryptoEncoding.pkeBase64.fpcOrdinal())
      {
        int v = 0;

        byte[][] refparam9 = new byte[1][]; system.fpc_initialize_array_dynarr( refparam9, 0);
        final int[] refparam12 = new int[]{v};
        refparam9[0] = FInputSpool;
        SBEncoding.b64FinalizeDecoding(FInB64Ctx, /*var*/ refparam9, 0, /*var*/ refparam12);
        FInputSpool = refparam9[0];
        v = refparam12[0];

        byte[][] refparam10 = new byte[1][]; system.fpc_initialize_array_dynarr( refparam10, 0);
        refparam10[0] = FInputSpool;
        SBUtils.setLength(/*var*/ refparam10, v);
        FInputSpool = refparam10[0];
        boolean res2 = false;

        byte[][] refparam11 = new byte[1][]; system.fpc_initialize_array_dynarr( refparam11, 0);
        final int[] refparam13 = new int[]{v};
        refparam11[0] = FInputSpool;
        res2 =  SBEncoding.b64FinalizeDecoding(FInB64Ctx, /*var*/ refparam11, 0, /*var*/ refparam13);
        FInputSpool = refparam11[0];
        v = refparam13[0];
        if (!res2)
          throw new EElPublicKeyCryptoError("Invalid Base64 encoding");
        if (v > 0)
          signUpdate(FInputSpool, 0, v);
      }
    }
    finally
    {
      // signFinal runs even after an error, followed by the release and the output tail.
      signFinal();

      byte[][] refparam14 = new byte[1][]; system.fpc_initialize_array_dynarr( refparam14, 0);
      refparam14[0] = Buf;
      SBUtils.releaseArray(refparam14);
      Buf = refparam14[0];
      if (FOutputEncoding.fpcOrdinal() == TSBPublicKeyCryptoEncoding.pkeBase64.fpcOrdinal())
      {
        int v = 0;

        byte[][] refparam15 = new byte[1][]; system.fpc_initialize_array_dynarr( refparam15, 0);
        final int[] refparam18 = new int[]{v};
        refparam15[0] = FOutput;
        SBEncoding.b64FinalizeEncoding(FOutB64Ctx, /*var*/ refparam15, 0, /*var*/ refparam18);
        FOutput = refparam15[0];
        v = refparam18[0];
        if (v > 0)
        {

          byte[][] refparam16 = new byte[1][]; system.fpc_initialize_array_dynarr( refparam16, 0);
          refparam16[0] = FOutput;
          SBUtils.setLength(/*var*/ refparam16, v);
          FOutput = refparam16[0];
          final int[] refparam19 = new int[]{v};
          refparam16[0] = FOutput;
          SBEncoding.b64FinalizeEncoding(FOutB64Ctx, /*var*/ refparam16, 0, /*var*/ refparam19);
          FOutput = refparam16[0];
          v = refparam19[0];
          FOutputStream.write(SBUtils.byteArrayToJByteArray(FOutput), 0, v);
        }
      }
    }
  }

  public final void signDetached(InputStream InStream, OutputStream OutStream, int Count) throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionUnsupportedError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, IOException, NoSuchFieldException, InvalidKeyException, SignatureException, BadPaddingException, IllegalBlockSizeException
  {
    if (FBusy)
      throw new EElPublicKeyCryptoError("Async operation pending");
    if (!getSupportsSigning())
      throw new EElPublicKeyCryptoError("Unsupported operation");
    if (FKeyMaterial == null || (!FKeyMaterial.getSecretKey()))
      throw new EElPublicKeyCryptoError("Secret key not found");
    internalSignDetached(InStream, OutStream, Count);
  }

  /**
   * Verifies a stream in chunks, decoding Base64 input as it goes. It returns verifyFinal's
   * result. Any output produced is sent to OutStream, with the Base64 tail flushed on both the
   * success and the failure path.
   */
  protected final TSBPublicKeyVerificationResult internalVerify(InputStream InStream, OutputStream OutStream, int Count) throws EElCryptoProviderError, EElECError, EElHashFunctionUnsupportedError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElPKCS11ModuleError, IOException, NoSuchFieldException, InvalidKeyException, SignatureException, BadPaddingException, IllegalBlockSizeException
  {
    byte[] Buf = new byte[0];
    byte[] Tmp = new byte[0];
    int BytesRead = 0;
    TSBPublicKeyVerificationResult result = TSBPublicKeyVerificationResult.pkvrSuccess;
    // Count 0 means reading until the stream ends.
    if (Count == 0)
      Count = Integer.MAX_VALUE;
    FOutputStream = OutStream;
    FOutputIsStream = true;
    if (FInputEncoding.fpcOrdinal() == TSBPublicKeyCryptoEncoding.pkeBase64.fpcOrdinal())
      SBEncoding.b64InitializeDecoding(/*var*/ FInB64Ctx);
    if (FOutputEncoding.fpcOrdinal() == TSBPublicKeyCryptoEncoding.pkeBase64.fpcOrdinal())
      SBEncoding.b64InitializeEncoding(/*var*/ FOutB64Ctx, 0, TSBEOLMarker.emNone, false);
    // verifyInit runs before the try, so an exception from it skips verifyFinal and the output
    // flush below.
    verifyInit(false, null, 0, 0);

    byte[][] refparam1 = new byte[1][]; system.fpc_initialize_array_dynarr( refparam1, 0);
    refparam1[0] = Buf;
    SBUtils.setLength(/*var*/ refparam1, SBPublicKeyCrypto.SB_PKC_BUFFER_SIZE);
    Buf = refparam1[0];

    byte[][] refparam2 = new byte[1][]; system.fpc_initialize_array_dynarr( refparam2, 0);
    refparam2[0] = Tmp;
    SBUtils.setLength(/*var*/ refparam2, SBPublicKeyCrypto.SB_PKC_BUFFER_SIZE, false);
    Tmp = refparam2[0];
    try
    {
      while (Count > 0)
      {
        // Each read is bounded by the buffer size and the remaining Count; -1 ends the loop.
        BytesRead = InStream.read(Tmp, 0, (int) (SBUtils.min((((Buf != null) ? Buf.length : 0)) & 0xffffffff, Count & 0xffffffff)));
        if (BytesRead == -1)
          break;
        SBUtils.sbMove(Tmp, 0, Buf, 0, BytesRead, false);
        if (FInputEncoding.fpcOrdinal() != TSBPublicKeyCryptoEncoding.pkeBase64.fpcOrdinal())
          verifyUpdate(Buf, 0, BytesRead);
        else
        {
          int v = 0;
          byte[][] refparam3 = new byte[1][]; system.fpc_initialize_array_dynarr( refparam3, 0);
          final int[] refparam4 = new int[]{v};
          refparam3[0] = FInputSpool;
          SBEncoding.b64Decode(FInB64Ctx, Buf, 0, BytesRead, /*var*/ refparam3, 0, /*var*/ refparam4);
          FInputSpool = refparam3[0];
          v = refparam4[0];

          byte[][] refparam5 = new byte[1][]; system.fpc_initialize_array_dynarr( refparam5, 0);
          refparam5[0] = FInputSpool;
          SBUtils.setLength(/*var*/ refparam5, v);
          FInputSpool = refparam5[0];
          boolean res = false;

          byte[][] refparam6 = new byte[1][]; system.fpc_initialize_array_dynarr( refparam6, 0);
          final int[] refparam7 = new int[]{v};
          refparam6[0] = FInputSpool;
          res = SBEncoding.b64Decode(FInB64Ctx, Buf, 0, BytesRead, /*var*/ refparam6, 0, /*var*/ refparam7);
          FInputSpool = refparam6[0];
          v = refparam7[0];
          if (!res)
            throw new EElPublicKeyCryptoError("Invalid Base64 encoding");
          // Only the v decoded bytes of this chunk are verified.
          verifyUpdate(FInputSpool, 0, v);
        }
        Count -= BytesRead;
      }

      if (FInputEncoding.fpcOrdinal() == TSBPublicKeyCryptoEncoding.pkeBase64.fpcOrdinal())
      {
        int v = 0;

        byte[][] refparam8 = new byte[1][]; system.fpc_initialize_array_dynarr( refparam8, 0);
        final int[] refparam11 = new int[]{v};
        refparam8[0] = FInputSpool;
        SBEncoding.b64FinalizeDecoding(FInB64Ctx, /*var*/ refparam8, 0, /*var*/ refparam11);
        FInputSpool = refparam8[0];
        v = refparam11[0];

        byte[][] refparam9 = new byte[1][]; system.fpc_initialize_array_dynarr( refparam9, 0);
        refparam9[0] = FInputSpool;
        SBUtils.setLength(/*var*/ refparam9, v);
        FInputSpool = refparam9[0];
        boolean res2 = false;

        byte[][] refparam10 = new byte[1][]; system.fpc_initialize_array_dynarr( refparam10, 0);
        final int[] refparam12 = new int[]{v};
        refparam10[0] = FInputSpool;
        res2 =  SBEncoding.b64FinalizeDecoding(FInB64Ctx, /*var*/ refparam10, 0, /*var*/ refparam12);
        FInputSpool = refparam10[0];
        v = refparam12[0];
        if (!res2)
          throw new EElPublicKeyCryptoError("Invalid Base64 encoding");
        if (v > 0)
          verifyUpdate(FInputSpool, 0, v);
      }
    }
    catch(Throwable ex)
    {
      // On any failure in the loop, verifyFinal closes the operation, Buf is freed and the output
      // tail is flushed before the original exception is rethrown.
      verifyFinal();

      byte[][] refparam13 = new byte[1][]; system.fpc_initialize_array_dynarr( refparam13, 0);
      refparam13[0] = Buf;
      SBUtils.releaseArray(refparam13);
      Buf = refparam13[0];
      if (FOutputEncoding.fpcOrdinal() == TSBPublicKeyCryptoEncoding.pkeBase64.fpcOrdinal())
      {
        int v = 0;

        byte[][] refparam14 = new byte[1][]; system.fpc_initialize_array_dynarr( refparam14, 0);
        final int[] refparam17 = new int[]{v};
        refparam14[0] = FOutput;
        SBEncoding.b64FinalizeEncoding(FOutB64Ctx, /*var*/ refparam14, 0, /*var*/ refparam17);
        FOutput = refparam14[0];
        v = refparam17[0];
        if (v > 0)
        {

          byte[][] refparam15 = new byte[1][]; system.fpc_initialize_array_dynarr( refparam15, 0);
          refparam15[0] = FOutput;
          SBUtils.setLength(/*var*/ refparam15, v);
          FOutput = refparam15[0];
          final int[] refparam18 = new int[]{v};
          refparam15[0] = FOutput;
          SBEncoding.b64FinalizeEncoding(FOutB64Ctx, /*var*/ refparam15, 0, /*var*/ refparam18);
          FOutput = refparam15[0];
          v = refparam18[0];
          FOutputStream.write(SBUtils.byteArrayToJByteArray(FOutput), 0, v);
        }
      }

      throw ex;
    }
    // Normal end: verifyFinal's value becomes the result, followed by the same release and flush.
    result = verifyFinal();

    byte[][] refparam16 = new byte[1][]; system.fpc_initialize_array_dynarr( refparam16, 0);
    refparam16[0] = Buf;
    SBUtils.releaseArray(refparam16);
    Buf = refparam16[0];
    if (FOutputEncoding.fpcOrdinal() == TSBPublicKeyCryptoEncoding.pkeBase64.fpcOrdinal())
    {
      int v = 0;

      byte[][] refparam19 = new byte[1][]; system.fpc_initialize_array_dynarr( refparam19, 0);
      final int[] refparam22 = new int[]{v};
      refparam19[0] = FOutput;
      SBEncoding.b64FinalizeEncoding(FOutB64Ctx, /*var*/ refparam19, 0, /*var*/ refparam22);
      FOutput = refparam19[0];
      v = refparam22[0];
      if (v > 0)
      {

        byte[][] refparam20 = new byte[1][]; system.fpc_initialize_array_dynarr( refparam20, 0);
        refparam20[0] = FOutput;
        SBUtils.setLength(/*var*/ refparam20, v);
        FOutput = refparam20[0];
        final int[] refparam23 = new int[]{v};
        refparam20[0] = FOutput;
        SBEncoding.b64FinalizeEncoding(FOutB64Ctx, /*var*/ refparam20, 0, /*var*/ refparam23);
        FOutput = refparam20[0];
        v = refparam23[0];
        FOutputStream.write(SBUtils.byteArrayToJByteArray(FOutput), 0, v);
      }
    }
    return result;
  }

  /**
   * Stream verification on the calling thread. The result comes straight from internalVerify.
   */
  public final TSBPublicKeyVerificationResult verify(InputStream InStream, OutputStream OutStream, int Count) throws EElCryptoProviderError, EElECError, EElHashFunctionUnsupportedError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElPKCS11ModuleError, IOException, NoSuchFieldException, InvalidKeyException, SignatureException, BadPaddingException, IllegalBlockSizeException
  {
    final TSBPublicKeyVerificationResult result = TSBPublicKeyVerificationResult.pkvrSuccess;
    if (FBusy)
      throw new EElPublicKeyCryptoError("Async operation pending");
    if (!getSupportsSigning())
      throw new EElPublicKeyCryptoError("Unsupported operation");
    if (FKeyMaterial == null || (!FKeyMaterial.getPublicKey()))
      throw new EElPublicKeyCryptoError("Public key not found");
    return internalVerify(InStream, OutStream, Count);
  }

  /**
   * Detached verification from streams. The whole signature is read and decoded first and passed
   * to verifyInit. The data is then read in chunks and passed to verifyUpdate, and verifyFinal
   * gives the result. Checked exceptions pass through rethrow.
   */
  protected final TSBPublicKeyVerificationResult internalVerifyDetached(InputStream InStream, InputStream SigStream, int InCount, int SigCount) throws EElCryptoProviderError, EElECError, EElHashFunctionUnsupportedError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElPKCS11ModuleError, IOException, NoSuchFieldException, InvalidKeyException, SignatureException, BadPaddingException, IllegalBlockSizeException
  {
    try
    {
      byte[] Buf = new byte[0];
      byte[] Tmp = new byte[0];
      int BytesRead = 0;
      TSBPublicKeyVerificationResult result = TSBPublicKeyVerificationResult.pkvrSuccess;
      // InCount 0 means reading data until its stream ends; SigCount goes to streamToBuffer as
      // given.
      if (InCount == 0)
        InCount = Integer.MAX_VALUE;

      // The signature is read from SigStream, up to SigCount bytes, and only the bytes actually
      // read are decoded.
      Buf = SBUtils.streamToBuffer(SigStream, SigCount);
      // The signature is decoded according to the input encoding into FInputSpool before any data
      // is read.
      decodeInput(Buf, 0, ((Buf != null) ? Buf.length : 0));
      if (!FInputIsHash && FInputEncoding.fpcOrdinal() == TSBPublicKeyCryptoEncoding.pkeBase64.fpcOrdinal())
        SBEncoding.b64InitializeDecoding(/*var*/ FInB64Ctx);

      // verifyInit receives the decoded signature; an exception here leaves through the outer
      // rethrow without calling verifyFinal.
      verifyInit(true, FInputSpool, 0, ((FInputSpool != null) ? FInputSpool.length : 0));

      final boolean DecodePlaintext = false;

      byte[][] refparam3 = new byte[1][]; system.fpc_initialize_array_dynarr( refparam3, 0);
      refparam3[0] = Buf;
      SBUtils.setLength(/*var*/ refparam3, SBPublicKeyCrypto.SB_PKC_BUFFER_SIZE);
      Buf = refparam3[0];

      byte[][] refparam4 = new byte[1][]; system.fpc_initialize_array_dynarr( refparam4, 0);
      refparam4[0] = Tmp;
      SBUtils.setLength(/*var*/ refparam4, SBPublicKeyCrypto.SB_PKC_BUFFER_SIZE, false);
      Tmp = refparam4[0];
      try
      {
        // Data chunks go to verifyUpdate exactly as read, without Base64 decoding.
        while (InCount > 0)
        {
          BytesRead =  InStream.read(Tmp, 0, (int) (SBUtils.min((((Buf != null) ? Buf.length : 0)) & 0xffffffff, InCount & 0xffffffff)));
          if (BytesRead == -1)
            break;
          SBUtils.sbMove(Tmp, 0, Buf, 0, BytesRead, false);
          if (!DecodePlaintext)
            verifyUpdate(Buf, 0, BytesRead);
          else
          {
            int v = 0;
            byte[][] refparam5 = new byte[1][]; system.fpc_initialize_array_dynarr( refparam5, 0);
            final int[] refparam6 = new int[]{v};
            refparam5[0] = FInputSpool;
            SBEncoding.b64Decode(FInB64Ctx, Buf, 0, BytesRead, /*var*/ refparam5, 0, /*var*/ refparam6);
            FInputSpool = refparam5[0];
            v = refparam6[0];

            byte[][] refparam7 = new byte[1][]; system.fpc_initialize_array_dynarr( refparam7, 0);
            refparam7[0] = FInputSpool;
            SBUtils.setLength(/*var*/ refparam7, v);
            FInputSpool = refparam7[0];
            boolean res = false;

            byte[][] refparam8 = new byte[1][]; system.fpc_initialize_array_dynarr( refparam8, 0);
            final int[] refparam9 = new int[]{v};
            refparam8[0] = FInputSpool;
            res = SBEncoding.b64Decode(FInB64Ctx, Buf, 0, BytesRead, /*var*/ refparam8, 0, /*var*/ refparam9);
            FInputSpool = refparam8[0];
            v = refparam9[0];
            if (!res)
              throw new EElPublicKeyCryptoError("Invalid Base64 encoding");
            verifyUpdate(FInputSpool, 0, v);
          }
          // The remaining data count falls by the bytes actually read.
          InCount -= BytesRead;
        }

        if (DecodePlaintext)
        {
          int v = 0;

          byte[][] refparam10 = new byte[1][]; system.fpc_initialize_array_dynarr( refparam10, 0);
          final int[] refparam13 = new int[]{v};
          refparam10[0] = FInputSpool;
          SBEncoding.b64FinalizeDecoding(FInB64Ctx, /*var*/ refparam10, 0, /*var*/ refparam13);
          FInputSpool = refparam10[0];
          v = refparam13[0];

          byte[][] refparam11 = new byte[1][]; system.fpc_initialize_array_dynarr( refparam11, 0);
          refparam11[0] = FInputSpool;
          SBUtils.setLength(/*var*/ refparam11, v);
          FInputSpool = refparam11[0];
          boolean res2 = false;

          byte[][] refparam12 = new byte[1][]; system.fpc_initialize_array_dynarr( refparam12, 0);
          final int[] refparam14 = new int[]{v};
          refparam12[0] = FInputSpool;
          res2 =  SBEncoding.b64FinalizeDecoding(FInB64Ctx, /*var*/ refparam12, 0, /*var*/ refparam14);
          FInputSpool = refparam12[0];
          v = refparam14[0];
          if (!res2)
            throw new EElPublicKeyCryptoError("Invalid Base64 encoding");
          if (v > 0)
            verifyUpdate(FInputSpool, 0, v);
        }
      }
      catch(Throwable ex)
      {
        // On failure, verifyFinal closes the operation and Buf is freed before the rethrow.
        verifyFinal();

        byte[][] refparam15 = new byte[1][]; system.fpc_initialize_array_dynarr( refparam15, 0);
        refparam15[0] = Buf;
        SBUtils.releaseArray(refparam15);
        Buf = refparam15[0];

        throw ex;
      }
      // verifyFinal's value becomes the result on the normal path.
      result = verifyFinal();

      byte[][] refparam16 = new byte[1][]; system.fpc_initialize_array_dynarr( refparam16, 0);
      refparam16[0] = Buf;
      SBUtils.releaseArray(refparam16);
      Buf = refparam16[0];
      return result;
    }
    catch (Throwable ex)
    {
      throw rethrow(ex);
    }
  }

  /**
   * Stream detached verification on the calling thread. The checks match the buffer form.
   */
  public final TSBPublicKeyVerificationResult verifyDetached(InputStream InStream, InputStream SigStream, int InCount, int SigCount) throws EElCryptoProviderError, EElECError, EElHashFunctionUnsupportedError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElPKCS11ModuleError, IOException, NoSuchFieldException, InvalidKeyException, SignatureException, BadPaddingException, IllegalBlockSizeException
  {
    TSBPublicKeyVerificationResult result = TSBPublicKeyVerificationResult.pkvrSuccess;
    if (FBusy)
      throw new EElPublicKeyCryptoError("Async operation pending");
    if (!getSupportsSigning())
      throw new EElPublicKeyCryptoError("Unsupported operation");
    if (FKeyMaterial == null || (!FKeyMaterial.getPublicKey()))
      throw new EElPublicKeyCryptoError("Public key not found");
    result = internalVerifyDetached(InStream, SigStream, InCount, SigCount);
    return result;
  }

  /**
   * Asks the worker to terminate and waits, polling every 50 ms, until onThreadTerminate sets the
   * finished flag. FBusy is cleared even when nothing was running.
   */
  public final void cancelAsyncOperation()
  {
    if (FBusy && FWorkingThread != null)
    {
      FWorkingThread.terminate();
      while (!FAsyncOperationFinished)
        SBThreading.sleep(50);
    }
    FBusy = false;
  }

  /**
   * Starts buffer encryption on a worker. Checks, decoding and the size estimate run on the
   * caller's thread, so their errors surface here; only the operation itself runs on the worker.
   * Results are taken with endEncrypt(byte[], int, int).
   */
  public final void beginEncrypt(byte[] InBuffer, int InIndex, int InSize) throws EElBuiltInCryptoProviderError, EElJCECryptoProviderError, EElPublicKeyCryptoError
  {
    if (FBusy)
      throw new EElPublicKeyCryptoError("Async operation pending");
    if (!getSupportsEncryption())
      throw new EElPublicKeyCryptoError("Unsupported operation");
    if (FKeyMaterial == null || (!FKeyMaterial.getPublicKey()))
      throw new EElPublicKeyCryptoError("Public key not found");
    decodeInput(InBuffer, InIndex, InSize);

    estimateOutputSize(FInputSpool, 0, ((FInputSpool != null) ? FInputSpool.length : 0), TSBPublicKeyOperation.pkoEncrypt);
    // All state is set before the worker is resumed, so the worker and onThreadTerminate see this
    // operation's values.
    FBusy = true;
    FOutputIsStream = false;
    FAsyncOperationFinished = false;
    FAsyncOperationSucceeded = false;
    FAsyncOperationError = "";
    FAsyncOperation = TSBPublicKeyOperation.pkoEncrypt;
    // FWorkingThread is stored before resume because onThreadTerminate reads the worker's outcome
    // through it.
    FWorkingThread = new TElPublicKeyCryptoWorkingThread(this);
    ((TElPublicKeyCryptoWorkingThread)FWorkingThread).setStreamInput(false);
    ((TElPublicKeyCryptoWorkingThread)FWorkingThread).setOperation(TSBPublicKeyOperation.pkoEncrypt);
    // The worker frees itself on termination, and onThreadTerminate nulls the reference.
    FWorkingThread.setFreeOnTerminate(true);
    ((TElPublicKeyCryptoWorkingThread)FWorkingThread).resume();
  }

  /**
   * Waits for a pending buffer encryption and copies its output. Value is true only when the
   * output was copied.
   */
  public final TElPublicKeyAsyncResult endEncrypt(byte[] OutBuffer, int OutIndex, int OutSize) throws EElPublicKeyCryptoError
  {
    final TElPublicKeyAsyncResult result = new TElPublicKeyAsyncResult();
    if (!FBusy)
      throw new EElPublicKeyCryptoError("No async operation pending");
    if (FOutputIsStream || FAsyncOperation.fpcOrdinal() != TSBPublicKeyOperation.pkoEncrypt.fpcOrdinal())
      throw new EElPublicKeyCryptoError("Incorrect function call");
    // Blocks on the caller's thread, checking every 50 ms.
    while (!FAsyncOperationFinished)
      SBThreading.sleep(50);
    result.Value = false;
    // On failure, FBusy is cleared and the worker's message, if any, becomes the
    // EElPublicKeyCryptoAsyncError text.
    if (!FAsyncOperationSucceeded)
    {
      FBusy = false;
      if (((FAsyncOperationError != null) ? FAsyncOperationError.length() : 0) > 0)
        throw new EElPublicKeyCryptoAsyncError(FAsyncOperationError);
      throw new EElPublicKeyCryptoAsyncError("Async operation failed");
    }
    // If the output fits, it is copied and FBusy cleared. With OutSize 0, the needed size is
    // returned in OutSize and FBusy stays set, so a second call with, say, a 256-byte buffer for
    // 256 bytes of output can fetch it. A nonzero size that is too small throws and also leaves
    // FBusy set.
    if (((FOutput != null) ? FOutput.length : 0) <= OutSize)
    {
      SBUtils.sbMove(FOutput, 0, OutBuffer, OutIndex, ((FOutput != null) ? FOutput.length : 0));
      result.OutSize = ((FOutput != null) ? FOutput.length : 0);
      FBusy = false;
      result.Value = true;
    }
    else if (OutSize != 0)
      throw new EElPublicKeyCryptoError("Output buffer is too small");
    else
      result.OutSize = ((FOutput != null) ? FOutput.length : 0);
    return result;
  }

  /**
   * Starts buffer decryption on a worker. It needs the secret key and uses the encryption support
   * check.
   */
  public final void beginDecrypt(byte[] InBuffer, int InIndex, int InSize) throws EElBuiltInCryptoProviderError, EElJCECryptoProviderError, EElPublicKeyCryptoError
  {
    if (FBusy)
      throw new EElPublicKeyCryptoError("Async operation pending");
    if (!getSupportsEncryption())
      throw new EElPublicKeyCryptoError("Unsupported operation");
    if (FKeyMaterial == null || (!FKeyMaterial.getSecretKey()))
      throw new EElPublicKeyCryptoError("Secret key not found");
    decodeInput(InBuffer, InIndex, InSize);

    estimateOutputSize(FInputSpool, 0, ((FInputSpool != null) ? FInputSpool.length : 0), TSBPublicKeyOperation.pkoDecrypt);
    FBusy = true;
    FOutputIsStream = false;
    FAsyncOperationFinished = false;
    FAsyncOperationSucceeded = false;
    FAsyncOperationError = "";
    FAsyncOperation = TSBPublicKeyOperation.pkoDecrypt;
    FWorkingThread = new TElPublicKeyCryptoWorkingThread(this);
    ((TElPublicKeyCryptoWorkingThread)FWorkingThread).setStreamInput(false);
    ((TElPublicKeyCryptoWorkingThread)FWorkingThread).setOperation(TSBPublicKeyOperation.pkoDecrypt);
    FWorkingThread.setFreeOnTerminate(true);
    ((TElPublicKeyCryptoWorkingThread)FWorkingThread).resume();
  }

  /**
   * Waits for a pending buffer decryption. It follows the same copy and size-query rules as
   * endEncrypt: OutSize 0 reports the size and keeps the operation pending.
   */
  public final TElPublicKeyAsyncResult endDecrypt(byte[] OutBuffer, int OutIndex, int OutSize) throws EElPublicKeyCryptoError
  {
    final TElPublicKeyAsyncResult result = new TElPublicKeyAsyncResult();
    if (!FBusy)
      throw new EElPublicKeyCryptoError("No async operation pending");
    if (FOutputIsStream || FAsyncOperation.fpcOrdinal() != TSBPublicKeyOperation.pkoDecrypt.fpcOrdinal())
      throw new EElPublicKeyCryptoError("Incorrect function call");
    while (!FAsyncOperationFinished)
      SBThreading.sleep(50);
    result.Value = false;
    if (!FAsyncOperationSucceeded)
    {
      FBusy = false;
      if (((FAsyncOperationError != null) ? FAsyncOperationError.length() : 0) > 0)
        throw new EElPublicKeyCryptoAsyncError(FAsyncOperationError);
      throw new EElPublicKeyCryptoAsyncError("Async operation failed");
    }

    // Output of exactly OutSize bytes still fits; only longer output fails or turns into a size
    // report.
    if (((FOutput != null) ? FOutput.length : 0) <= OutSize)
    {
      SBUtils.sbMove(FOutput, 0, OutBuffer, OutIndex, ((FOutput != null) ? FOutput.length : 0));
      result.OutSize = ((FOutput != null) ? FOutput.length : 0);
      FBusy = false;
      result.Value = true;
    }
    else if (OutSize != 0)
      throw new EElPublicKeyCryptoError("Output buffer is too small");
    else
      result.OutSize = ((FOutput != null) ? FOutput.length : 0);
    return result;
  }

  /**
   * Starts buffer signing on a worker after checks, decoding and the estimate on the caller's
   * thread.
   */
  public final void beginSign(byte[] InBuffer, int InIndex, int InSize) throws EElBuiltInCryptoProviderError, EElJCECryptoProviderError, EElPublicKeyCryptoError
  {
    if (FBusy)
      throw new EElPublicKeyCryptoError("Async operation pending");
    if (!getSupportsSigning())
      throw new EElPublicKeyCryptoError("Unsupported operation");
    if (FKeyMaterial == null || (!FKeyMaterial.getSecretKey()))
      throw new EElPublicKeyCryptoError("Secret key not found");
    decodeInput(InBuffer, InIndex, InSize);

    estimateOutputSize(FInputSpool, 0, ((FInputSpool != null) ? FInputSpool.length : 0), TSBPublicKeyOperation.pkoSign);
    FBusy = true;
    FOutputIsStream = false;
    FAsyncOperationFinished = false;
    FAsyncOperationSucceeded = false;
    FAsyncOperationError = "";
    FAsyncOperation = TSBPublicKeyOperation.pkoSign;
    FWorkingThread = new TElPublicKeyCryptoWorkingThread(this);
    ((TElPublicKeyCryptoWorkingThread)FWorkingThread).setStreamInput(false);
    ((TElPublicKeyCryptoWorkingThread)FWorkingThread).setOperation(TSBPublicKeyOperation.pkoSign);
    FWorkingThread.setFreeOnTerminate(true);
    ((TElPublicKeyCryptoWorkingThread)FWorkingThread).resume();
  }

  /**
   * Waits for a pending buffer signing and copies the signature under the same rules as the other
   * buffer end calls.
   */
  public final TElPublicKeyAsyncResult endSign(byte[] OutBuffer, int OutIndex, int OutSize) throws EElPublicKeyCryptoError
  {
    final TElPublicKeyAsyncResult result = new TElPublicKeyAsyncResult();
    if (!FBusy)
      throw new EElPublicKeyCryptoError("No async operation pending");
    if (FOutputIsStream || FAsyncOperation.fpcOrdinal() != TSBPublicKeyOperation.pkoSign.fpcOrdinal())
      throw new EElPublicKeyCryptoError("Incorrect function call");
    while (!FAsyncOperationFinished)
      SBThreading.sleep(50);
    result.Value = false;
    if (!FAsyncOperationSucceeded)
    {
      FBusy = false;
      if (((FAsyncOperationError != null) ? FAsyncOperationError.length() : 0) > 0)
        throw new EElPublicKeyCryptoAsyncError(FAsyncOperationError);
      throw new EElPublicKeyCryptoAsyncError("Async operation failed");
    }
    if (((FOutput != null) ? FOutput.length : 0) <= OutSize)
    {
      SBUtils.sbMove(FOutput, 0, OutBuffer, OutIndex, ((FOutput != null) ? FOutput.length : 0));
      result.OutSize = ((FOutput != null) ? FOutput.length : 0);
      FBusy = false;
      result.Value = true;
    }
    else if (OutSize != 0)
      throw new EElPublicKeyCryptoError("Output buffer is too small");
    else
      result.OutSize = ((FOutput != null) ? FOutput.length : 0);
    return result;
  }

  /**
   * Starts buffer detached signing on a worker. Unlike the synchronous signDetached, the input is
   * always passed through decodeInput here, whatever FInputIsHash is.
   */
  public final void beginSignDetached(byte[] InBuffer, int InIndex, int InSize) throws EElBuiltInCryptoProviderError, EElJCECryptoProviderError, EElPublicKeyCryptoError
  {
    if (FBusy)
      throw new EElPublicKeyCryptoError("Async operation pending");
    if (!getSupportsSigning())
      throw new EElPublicKeyCryptoError("Unsupported operation");
    if (FKeyMaterial == null || (!FKeyMaterial.getSecretKey()))
      throw new EElPublicKeyCryptoError("Secret key not found");
    decodeInput(InBuffer, InIndex, InSize);

    estimateOutputSize(FInputSpool, 0, ((FInputSpool != null) ? FInputSpool.length : 0), TSBPublicKeyOperation.pkoSignDetached);
    FBusy = true;
    FOutputIsStream = false;
    FAsyncOperationFinished = false;
    FAsyncOperationSucceeded = false;
    FAsyncOperationError = "";
    FAsyncOperation = TSBPublicKeyOperation.pkoSignDetached;
    FWorkingThread = new TElPublicKeyCryptoWorkingThread(this);
    ((TElPublicKeyCryptoWorkingThread)FWorkingThread).setStreamInput(false);
    ((TElPublicKeyCryptoWorkingThread)FWorkingThread).setOperation(TSBPublicKeyOperation.pkoSignDetached);
    FWorkingThread.setFreeOnTerminate(true);
    ((TElPublicKeyCryptoWorkingThread)FWorkingThread).resume();
  }

  /**
   * Waits for a pending buffer detached signing and copies the result under the usual rules.
   */
  public final TElPublicKeyAsyncResult endSignDetached(byte[] OutBuffer, int OutIndex, int OutSize) throws EElPublicKeyCryptoError
  {
    final TElPublicKeyAsyncResult result = new TElPublicKeyAsyncResult();
    if (!FBusy)
      throw new EElPublicKeyCryptoError("No async operation pending");
    if (FOutputIsStream || FAsyncOperation.fpcOrdinal() != TSBPublicKeyOperation.pkoSignDetached.fpcOrdinal())
      throw new EElPublicKeyCryptoError("Incorrect function call");
    while (!FAsyncOperationFinished)
      SBThreading.sleep(50);
    result.Value = false;
    if (!FAsyncOperationSucceeded)
    {
      FBusy = false;
      if (((FAsyncOperationError != null) ? FAsyncOperationError.length() : 0) > 0)
        throw new EElPublicKeyCryptoAsyncError(FAsyncOperationError);
      throw new EElPublicKeyCryptoAsyncError("Async operation failed");
    }
    if (((FOutput != null) ? FOutput.length : 0) <= OutSize)
    {
      SBUtils.sbMove(FOutput, 0, OutBuffer, OutIndex, ((FOutput != null) ? FOutput.length : 0));
      result.OutSize = ((FOutput != null) ? FOutput.length : 0);
      FBusy = false;
      result.Value = true;
    }
    else if (OutSize != 0)
      throw new EElPublicKeyCryptoError("Output buffer is too small");
    else
      result.OutSize = ((FOutput != null) ? FOutput.length : 0);
    return result;
  }

  /**
   * Starts buffer verification on a worker after checks, decoding and the estimate.
   */
  public final void beginVerify(byte[] InBuffer, int InIndex, int InSize) throws EElBuiltInCryptoProviderError, EElJCECryptoProviderError, EElPublicKeyCryptoError
  {
    if (FBusy)
      throw new EElPublicKeyCryptoError("Async operation pending");
    if (!getSupportsSigning())
      throw new EElPublicKeyCryptoError("Unsupported operation");
    if (FKeyMaterial == null || (!FKeyMaterial.getPublicKey()))
      throw new EElPublicKeyCryptoError("Public key not found");
    decodeInput(InBuffer, InIndex, InSize);

    estimateOutputSize(FInputSpool, 0, ((FInputSpool != null) ? FInputSpool.length : 0), TSBPublicKeyOperation.pkoVerify);
    FBusy = true;
    FOutputIsStream = false;
    FAsyncOperationFinished = false;
    FAsyncOperationSucceeded = false;
    FAsyncOperationError = "";
    FAsyncOperation = TSBPublicKeyOperation.pkoVerify;
    FWorkingThread = new TElPublicKeyCryptoWorkingThread(this);
    ((TElPublicKeyCryptoWorkingThread)FWorkingThread).setStreamInput(false);
    ((TElPublicKeyCryptoWorkingThread)FWorkingThread).setOperation(TSBPublicKeyOperation.pkoVerify);
    FWorkingThread.setFreeOnTerminate(true);
    ((TElPublicKeyCryptoWorkingThread)FWorkingThread).resume();
  }

  /**
   * Waits for a pending buffer verification. VerificationResult is filled only when the output is
   * copied; a size query leaves it unset.
   */
  public final TElPublicKeyAsyncVerificationResult endVerify(byte[] OutBuffer, int OutIndex, int OutSize) throws EElPublicKeyCryptoError
  {
    final TElPublicKeyAsyncVerificationResult result = new TElPublicKeyAsyncVerificationResult();
    if (!FBusy)
      throw new EElPublicKeyCryptoError("No async operation pending");
    if (FOutputIsStream || FAsyncOperation.fpcOrdinal() != TSBPublicKeyOperation.pkoVerify.fpcOrdinal())
      throw new EElPublicKeyCryptoError("Incorrect function call");
    while (!FAsyncOperationFinished)
      SBThreading.sleep(50);
    result.Value = false;
    if (!FAsyncOperationSucceeded)
    {
      FBusy = false;
      if (((FAsyncOperationError != null) ? FAsyncOperationError.length() : 0) > 0)
        throw new EElPublicKeyCryptoAsyncError(FAsyncOperationError);
      throw new EElPublicKeyCryptoAsyncError("Async operation failed");
    }
    if (((FOutput != null) ? FOutput.length : 0) <= OutSize)
    {
      SBUtils.sbMove(FOutput, 0, OutBuffer, OutIndex, ((FOutput != null) ? FOutput.length : 0));
      result.OutSize = ((FOutput != null) ? FOutput.length : 0);
      result.VerificationResult = FVerificationResult;
      FBusy = false;
      result.Value = true;
    }
    else if (OutSize != 0)
      throw new EElPublicKeyCryptoError("Output buffer is too small");
    else
      result.OutSize = ((FOutput != null) ? FOutput.length : 0);
    return result;
  }

  /**
   * Starts buffer detached verification. verifyInit with the decoded signature runs here, before
   * FBusy is set, so its errors reach the caller directly. The worker then receives the data in
   * FInputSpool. No size estimate is made, and endVerifyDetached collects the result.
   */
  public final void beginVerifyDetached(byte[] InBuffer, int InIndex, int InSize, byte[] SigBuffer, int SigIndex, int SigSize) throws EElCryptoProviderError, EElHashFunctionUnsupportedError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElPKCS11ModuleError, NoSuchFieldException, InvalidKeyException
  {
    if (FBusy)
      throw new EElPublicKeyCryptoError("Async operation pending");
    if (!getSupportsSigning())
      throw new EElPublicKeyCryptoError("Unsupported operation");
    if (FKeyMaterial == null || (!FKeyMaterial.getPublicKey()))
      throw new EElPublicKeyCryptoError("Public key not found");
    decodeInput(SigBuffer, SigIndex, SigSize);

    // The signature must reach verifyInit before the spool is overwritten with the data.
    verifyInit(true, FInputSpool, 0, ((FInputSpool != null) ? FInputSpool.length : 0));
    if (!FInputIsHash)
      decodeInput(InBuffer, InIndex, InSize);
    else
    {

      byte[][] refparam2 = new byte[1][]; system.fpc_initialize_array_dynarr( refparam2, 0);
      refparam2[0] = FInputSpool;
      SBUtils.setLength(/*var*/ refparam2, InSize);
      FInputSpool = refparam2[0];
      SBUtils.sbMove(InBuffer, InIndex, FInputSpool, 0, InSize);
    }
    FBusy = true;
    FOutputIsStream = false;
    FAsyncOperationFinished = false;
    FAsyncOperationSucceeded = false;
    FAsyncOperationError = "";
    FAsyncOperation = TSBPublicKeyOperation.pkoVerifyDetached;
    FWorkingThread = new TElPublicKeyCryptoWorkingThread(this);
    ((TElPublicKeyCryptoWorkingThread)FWorkingThread).setStreamInput(false);
    ((TElPublicKeyCryptoWorkingThread)FWorkingThread).setOperation(TSBPublicKeyOperation.pkoVerifyDetached);
    FWorkingThread.setFreeOnTerminate(true);
    ((TElPublicKeyCryptoWorkingThread)FWorkingThread).resume();
  }

  /**
   * Starts stream encryption on a worker. The streams and Count are handed to the worker and
   * nothing is read here. The estimate uses Count with a null buffer.
   */
  public final void beginEncrypt(InputStream InStream, OutputStream OutStream, int Count) throws EElBuiltInCryptoProviderError, EElJCECryptoProviderError, EElPublicKeyCryptoError
  {
    if (FBusy)
      throw new EElPublicKeyCryptoError("Async operation pending");
    if (!getSupportsEncryption())
      throw new EElPublicKeyCryptoError("Unsupported operation");
    if (FKeyMaterial == null || (!FKeyMaterial.getPublicKey()))
      throw new EElPublicKeyCryptoError("Public key not found");
    estimateOutputSize(null, 0, Count, TSBPublicKeyOperation.pkoEncrypt);
    FBusy = true;
    FOutputIsStream = true;
    FAsyncOperationFinished = false;
    FAsyncOperationSucceeded = false;
    FAsyncOperationError = "";
    FAsyncOperation = TSBPublicKeyOperation.pkoEncrypt;
    FWorkingThread = new TElPublicKeyCryptoWorkingThread(this);
    ((TElPublicKeyCryptoWorkingThread)FWorkingThread).setStreamInput(true);
    ((TElPublicKeyCryptoWorkingThread)FWorkingThread).setInStream(InStream);
    ((TElPublicKeyCryptoWorkingThread)FWorkingThread).setOutStream(OutStream);
    ((TElPublicKeyCryptoWorkingThread)FWorkingThread).setCount(Count);
    ((TElPublicKeyCryptoWorkingThread)FWorkingThread).setOperation(TSBPublicKeyOperation.pkoEncrypt);
    FWorkingThread.setFreeOnTerminate(true);
    ((TElPublicKeyCryptoWorkingThread)FWorkingThread).resume();
  }

  /**
   * Waits for a pending stream encryption and raises the worker's error, if any. There is nothing
   * to copy, because output went to the stream.
   */
  public final void endEncrypt() throws EElPublicKeyCryptoError
  {
    if (!FBusy)
      throw new EElPublicKeyCryptoError("No async operation pending");
    if (!FOutputIsStream || FAsyncOperation.fpcOrdinal() != TSBPublicKeyOperation.pkoEncrypt.fpcOrdinal())
      throw new EElPublicKeyCryptoError("Incorrect function call");
    while (!FAsyncOperationFinished)
      SBThreading.sleep(50);
    if (!FAsyncOperationSucceeded)
    {
      FBusy = false;
      if (((FAsyncOperationError != null) ? FAsyncOperationError.length() : 0) > 0)
        throw new EElPublicKeyCryptoAsyncError(FAsyncOperationError);
      throw new EElPublicKeyCryptoAsyncError("Async operation failed");
    }
  }

  /**
   * Starts stream decryption on a worker, with the secret key required.
   */
  public final void beginDecrypt(InputStream InStream, OutputStream OutStream, int Count) throws EElBuiltInCryptoProviderError, EElJCECryptoProviderError, EElPublicKeyCryptoError
  {
    if (FBusy)
      throw new EElPublicKeyCryptoError("Async operation pending");
    if (!getSupportsEncryption())
      throw new EElPublicKeyCryptoError("Unsupported operation");
    if (FKeyMaterial == null || (!FKeyMaterial.getSecretKey()))
      throw new EElPublicKeyCryptoError("Secret key not found");
    estimateOutputSize(null, 0, Count, TSBPublicKeyOperation.pkoDecrypt);
    FBusy = true;
    FOutputIsStream = true;
    FAsyncOperationFinished = false;
    FAsyncOperationSucceeded = false;
    FAsyncOperationError = "";
    FAsyncOperation = TSBPublicKeyOperation.pkoDecrypt;
    FWorkingThread = new TElPublicKeyCryptoWorkingThread(this);
    ((TElPublicKeyCryptoWorkingThread)FWorkingThread).setStreamInput(true);
    ((TElPublicKeyCryptoWorkingThread)FWorkingThread).setInStream(InStream);
    ((TElPublicKeyCryptoWorkingThread)FWorkingThread).setOutStream(OutStream);
    ((TElPublicKeyCryptoWorkingThread)FWorkingThread).setCount(Count);
    ((TElPublicKeyCryptoWorkingThread)FWorkingThread).setOperation(TSBPublicKeyOperation.pkoDecrypt);
    FWorkingThread.setFreeOnTerminate(true);
    ((TElPublicKeyCryptoWorkingThread)FWorkingThread).resume();
  }

  /**
   * Waits for a pending stream decryption and raises the worker's error, if any.
   */
  public final void endDecrypt() throws EElPublicKeyCryptoError
  {
    if (!FBusy)
      throw new EElPublicKeyCryptoError("No async operation pending");
    if (!FOutputIsStream || FAsyncOperation.fpcOrdinal() != TSBPublicKeyOperation.pkoDecrypt.fpcOrdinal())
      throw new EElPublicKeyCryptoError("Incorrect function call");
    while (!FAsyncOperationFinished)
      SBThreading.sleep(50);
    if (!FAsyncOperationSucceeded)
    {
      FBusy = false;
      if (((FAsyncOperationError != null) ? FAsyncOperationError.length() : 0) > 0)
        throw new EElPublicKeyCryptoAsyncError(FAsyncOperationError);
      throw new EElPublicKeyCryptoAsyncError("Async operation failed");
    }
  }

  /**
   * Starts stream signing on a worker; the worker receives the input and output streams and Count.
   */
  public final void beginSign(InputStream InStream, OutputStream OutStream, int Count) throws EElBuiltInCryptoProviderError, EElJCECryptoProviderError, EElPublicKeyCryptoError
  {
    if (FBusy)
      throw new EElPublicKeyCryptoError("Async operation pending");
    if (!getSupportsSigning())
      throw new EElPublicKeyCryptoError("Unsupported operation");
    if (FKeyMaterial == null || (!FKeyMaterial.getSecretKey()))
      throw new EElPublicKeyCryptoError("Secret key not found");
    estimateOutputSize(null, 0, Count, TSBPublicKeyOperation.pkoSign);
    FBusy = true;
    FOutputIsStream = true;
    FAsyncOperationFinished = false;
    FAsyncOperationSucceeded = false;
    FAsyncOperationError = "";
    FAsyncOperation = TSBPublicKeyOperation.pkoSign;
    FWorkingThread = new TElPublicKeyCryptoWorkingThread(this);
    ((TElPublicKeyCryptoWorkingThread)FWorkingThread).setStreamInput(true);
    ((TElPublicKeyCryptoWorkingThread)FWorkingThread).setInStream(InStream);
    ((TElPublicKeyCryptoWorkingThread)FWorkingThread).setOutStream(OutStream);
    ((TElPublicKeyCryptoWorkingThread)FWorkingThread).setCount(Count);
    ((TElPublicKeyCryptoWorkingThread)FWorkingThread).setOperation(TSBPublicKeyOperation.pkoSign);
    FWorkingThread.setFreeOnTerminate(true);
    ((TElPublicKeyCryptoWorkingThread)FWorkingThread).resume();
  }

  /**
   * Waits for a pending stream signing and raises the worker's error, if any.
   */
  public final void endSign() throws EElPublicKeyCryptoError
  {
    if (!FBusy)
      throw new EElPublicKeyCryptoError("No async operation pending");
    if (!FOutputIsStream || FAsyncOperation.fpcOrdinal() != TSBPublicKeyOperation.pkoSign.fpcOrdinal())
      throw new EElPublicKeyCryptoError("Incorrect function call");
    while (!FAsyncOperationFinished)
      SBThreading.sleep(50);
    if (!FAsyncOperationSucceeded)
    {
      FBusy = false;
      if (((FAsyncOperationError != null) ? FAsyncOperationError.length() : 0) > 0)
        throw new EElPublicKeyCryptoAsyncError(FAsyncOperationError);
      throw new EElPublicKeyCryptoAsyncError("Async operation failed");
    }
  }

  /**
   * Starts stream detached signing on a worker.
   */
  public final void beginSignDetached(InputStream InStream, OutputStream OutStream, int Count) throws EElBuiltInCryptoProviderError, EElJCECryptoProviderError, EElPublicKeyCryptoError
  {
    if (FBusy)
      throw new EElPublicKeyCryptoError("Async operation pending");
    if (!getSupportsSigning())
      throw new EElPublicKeyCryptoError("Unsupported operation");
    if (FKeyMaterial == null || (!FKeyMaterial.getSecretKey()))
      throw new EElPublicKeyCryptoError("Secret key not found");
    estimateOutputSize(null, 0, Count, TSBPublicKeyOperation.pkoSignDetached);
    FBusy = true;
    FOutputIsStream = true;
    FAsyncOperationFinished = false;
    FAsyncOperationSucceeded = false;
    FAsyncOperationError = "";
    FAsyncOperation = TSBPublicKeyOperation.pkoSignDetached;
    FWorkingThread = new TElPublicKeyCryptoWorkingThread(this);
    ((TElPublicKeyCryptoWorkingThread)FWorkingThread).setStreamInput(true);
    ((TElPublicKeyCryptoWorkingThread)FWorkingThread).setInStream(InStream);
    ((TElPublicKeyCryptoWorkingThread)FWorkingThread).setOutStream(OutStream);
    ((TElPublicKeyCryptoWorkingThread)FWorkingThread).setCount(Count);
    ((TElPublicKeyCryptoWorkingThread)FWorkingThread).setOperation(TSBPublicKeyOperation.pkoSignDetached);
    FWorkingThread.setFreeOnTerminate(true);
    ((TElPublicKeyCryptoWorkingThread)FWorkingThread).resume();
  }

  /**
   * Waits for a pending stream detached signing and raises the worker's error, if any.
   */
  public final void endSignDetached() throws EElPublicKeyCryptoError
  {
    if (!FBusy)
      throw new EElPublicKeyCryptoError("No async operation pending");
    if (!FOutputIsStream || FAsyncOperation.fpcOrdinal() != TSBPublicKeyOperation.pkoSignDetached.fpcOrdinal())
      throw new EElPublicKeyCryptoError("Incorrect function call");
    while (!FAsyncOperationFinished)
      SBThreading.sleep(50);
    if (!FAsyncOperationSucceeded)
    {
      FBusy = false;
      if (((FAsyncOperationError != null) ? FAsyncOperationError.length() : 0) > 0)
        throw new EElPublicKeyCryptoAsyncError(FAsyncOperationError);
      throw new EElPublicKeyCryptoAsyncError("Async operation failed");
    }
  }

  /**
   * Starts stream verification on a worker; the estimate uses Count and its value is discarded.
   */
  public final void beginVerify(InputStream InStream, OutputStream OutStream, int Count) throws EElBuiltInCryptoProviderError, EElJCECryptoProviderError, EElPublicKeyCryptoError
  {
    if (FBusy)
      throw new EElPublicKeyCryptoError("Async operation pending");
    if (!getSupportsSigning())
      throw new EElPublicKeyCryptoError("Unsupported operation");
    if (FKeyMaterial == null || (!FKeyMaterial.getPublicKey()))
      throw new EElPublicKeyCryptoError("Public key not found");
    estimateOutputSize(null, 0, Count, TSBPublicKeyOperation.pkoVerify);
    FBusy = true;
    FOutputIsStream = true;
    FAsyncOperationFinished = false;
    FAsyncOperationSucceeded = false;
    FAsyncOperationError = "";
    FAsyncOperation = TSBPublicKeyOperation.pkoVerify;
    FWorkingThread = new TElPublicKeyCryptoWorkingThread(this);
    ((TElPublicKeyCryptoWorkingThread)FWorkingThread).setStreamInput(true);
    ((TElPublicKeyCryptoWorkingThread)FWorkingThread).setInStream(InStream);
    ((TElPublicKeyCryptoWorkingThread)FWorkingThread).setOutStream(OutStream);
    ((TElPublicKeyCryptoWorkingThread)FWorkingThread).setCount(Count);
    ((TElPublicKeyCryptoWorkingThread)FWorkingThread).setOperation(TSBPublicKeyOperation.pkoVerify);
    FWorkingThread.setFreeOnTerminate(true);
    ((TElPublicKeyCryptoWorkingThread)FWorkingThread).resume();
  }

  /**
   * Waits for a pending stream verification and returns the outcome the worker stored in
   * FVerificationResult.
   */
  public final TSBPublicKeyVerificationResult endVerify() throws EElPublicKeyCryptoError
  {

    TSBPublicKeyVerificationResult result;
    result = TSBPublicKeyVerificationResult.pkvrSuccess;
    if (!FBusy)
      throw new EElPublicKeyCryptoError("No async operation pending");
    if (!FOutputIsStream || FAsyncOperation.fpcOrdinal() != TSBPublicKeyOperation.pkoVerify.fpcOrdinal())
      throw new EElPublicKeyCryptoError("Incorrect function call");
    while (!FAsyncOperationFinished)
      SBThreading.sleep(50);
    if (!FAsyncOperationSucceeded)
    {
      FBusy = false;
      if (((FAsyncOperationError != null) ? FAsyncOperationError.length() : 0) > 0)
        throw new EElPublicKeyCryptoAsyncError(FAsyncOperationError);
      throw new EElPublicKeyCryptoAsyncError("Async operation failed");
    }
    result = FVerificationResult;
    return result;
  }

  /**
   * Starts stream detached verification on a worker. No estimate is made; both the data count and
   * the signature count go to the worker.
   */
  public final void beginVerifyDetached(InputStream InStream, InputStream SigStream, int InCount, int SigCount) throws EElPublicKeyCryptoError
  {
    if (FBusy)
      throw new EElPublicKeyCryptoError("Async operation pending");
    if (!getSupportsSigning())
      throw new EElPublicKeyCryptoError("Unsupported operation");
    if (FKeyMaterial == null || (!FKeyMaterial.getPublicKey()))
      throw new EElPublicKeyCryptoError("Public key not found");
    FBusy = true;
    FOutputIsStream = true;
    FAsyncOperationFinished = false;
    FAsyncOperationSucceeded = false;
    FAsyncOperationError = "";
    FAsyncOperation = TSBPublicKeyOperation.pkoVerifyDetached;
    FWorkingThread = new TElPublicKeyCryptoWorkingThread(this);
    ((TElPublicKeyCryptoWorkingThread)FWorkingThread).setStreamInput(true);
    ((TElPublicKeyCryptoWorkingThread)FWorkingThread).setInStream(InStream);
    ((TElPublicKeyCryptoWorkingThread)FWorkingThread).setSigStream(SigStream);
    ((TElPublicKeyCryptoWorkingThread)FWorkingThread).setCount(InCount);
    ((TElPublicKeyCryptoWorkingThread)FWorkingThread).setSigCount(SigCount);
    ((TElPublicKeyCryptoWorkingThread)FWorkingThread).setOperation(TSBPublicKeyOperation.pkoVerifyDetached);
    FWorkingThread.setFreeOnTerminate(true);
    ((TElPublicKeyCryptoWorkingThread)FWorkingThread).resume();
  }

  /**
   * Does not check FOutputIsStream, so it ends both the buffer and the stream detached
   * verification. On success it returns the worker's outcome and clears FBusy.
   */
  public final TSBPublicKeyVerificationResult endVerifyDetached() throws EElPublicKeyCryptoError
  {

    TSBPublicKeyVerificationResult result;
    result = TSBPublicKeyVerificationResult.pkvrSuccess;
    if (!FBusy)
      throw new EElPublicKeyCryptoError("No async operation pending");
    if (FAsyncOperation.fpcOrdinal() != TSBPublicKeyOperation.pkoVerifyDetached.fpcOrdinal())
      throw new EElPublicKeyCryptoError("Incorrect function call");
    while (!FAsyncOperationFinished)
      SBThreading.sleep(50);
    if (!FAsyncOperationSucceeded)
    {
      FBusy = false;
      if (((FAsyncOperationError != null) ? FAsyncOperationError.length() : 0) > 0)
        throw new EElPublicKeyCryptoAsyncError(FAsyncOperationError);
      throw new EElPublicKeyCryptoAsyncError("Async operation failed");
    }
    result = FVerificationResult;
    FBusy = false;
    return result;
  }

  /**
   * Runs when the worker ends. It copies the worker's success flag, error text and verification
   * result before setting FAsyncOperationFinished, so a poller that sees the flag reads complete
   * values.
   */
  protected final void onThreadTerminate(TObject Sender)
  {
    FAsyncOperationSucceeded = ((TElPublicKeyCryptoWorkingThread)FWorkingThread).getSuccess();
    FAsyncOperationError = ((TElPublicKeyCryptoWorkingThread)FWorkingThread).getErrorMessage();
    FVerificationResult = ((TElPublicKeyCryptoWorkingThread)FWorkingThread).getVerificationResult();
    FAsyncOperationFinished = true;
    // The worker frees itself on termination, so the reference is dropped here.
    FWorkingThread = null;
    // The handler runs only when one is assigned, and it runs after the finished flag is set, so
    // it may call an end method itself.
    if (((FOnAsyncOperationFinished).method.code != null))
      (FOnAsyncOperationFinished).invoke(this, FAsyncOperationSucceeded);
  }

  /**
   * Base version behind getName(Class).
   */
  protected static String getName__fpcvirtualclassmethod__(Class<?> cls)
  {
    return "Empty";
  }

  /**
   * Base version behind getDescription(Class).
   */
  protected static String getDescription__fpcvirtualclassmethod__(Class<?> cls)
  {
    return "Base class for public key encryption. Do not instantiate.";
  }

  /**
   * Ignored while an async operation is pending; no error is raised.
   */
  public void setKeyMaterial(TElPublicKeyMaterial Material)
  {
    if (!FBusy)
      FKeyMaterial = Material;
  }

  /**
   * Ignored while busy. Otherwise the flag is stored and, when a context exists, also written into
   * it as a boolean buffer.
   */
  public final void setInputIsHash(boolean Value)
  {
    if (!FBusy)
    {
      FInputIsHash = Value;
      if (FContext != null)
        FContext.setContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_INPUT_IS_HASH), SBCryptoProvUtils.getBufferFromBool(Value));
    }
  }

  /**
   * Ignored while busy; a change takes effect at the next decodeInput call.
   */
  public final void setInputEncoding(TSBPublicKeyCryptoEncoding Value)
  {
    if (!FBusy)
      FInputEncoding = Value;
  }

  /**
   * Ignored while busy; a change takes effect at the next operation.
   */
  public final void setOutputEncoding(TSBPublicKeyCryptoEncoding Value)
  {
    if (!FBusy)
      FOutputEncoding = Value;
  }

  /**
   * The event is copied into a local first and then into the field only when not busy, so the
   * field keeps a copy, not the caller's object.
   */
  public final void setOnAsyncOperationFinished(TSBAsyncOperationFinishedEvent event)
  {
    final TSBAsyncOperationFinishedEvent Value = new TSBAsyncOperationFinishedEvent();
    ((TSBAsyncOperationFinishedEvent) event).fpcDeepCopy(Value);
    if (!FBusy)
      ((TSBAsyncOperationFinishedEvent) Value).fpcDeepCopy(FOnAsyncOperationFinished);
  }

  /**
   * The base throws; unwrapping an encrypted key needs a subclass.
   */
  public TElKeyMaterial decryptKey(byte[] EncKey, int EncKeyStartIndex, int EncKeySize, byte[] EncKeyAlgOID, byte[] EncKeyAlgParams) throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
  {
    throw new EElPublicKeyCryptoError("Unsupported operation");
  }

  /**
   * Adds the input-is-hash flag, as a boolean buffer, to the parameters sent to a provider.
   */
  protected void adjustContextProps(TElCPParameters Params) throws EElBuiltInCryptoProviderError, EElJCECryptoProviderError
  {
    Params.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_INPUT_IS_HASH), SBCryptoProvUtils.getBufferFromBool(FInputIsHash), (byte)0);
  }

  /**
   * Empty in the base class.
   */
  protected void saveContextProps() throws EElBuiltInCryptoProviderError, EElJCECryptoProviderError
  {
  }

  /**
   * When not busy, it reads the local value if there is no context, or maps the context's hash
   * algorithm OID back to an algorithm number. While busy it returns 32767 without touching the
   * context.
   */
  public final int getHashAlgorithm() throws EElBuiltInCryptoProviderError, EElJCECryptoProviderError
  {
    if (!FBusy)
    {
      if (FContext == null)
        return FHashAlg;
      else
         return SBConstants.getAlgorithmByOID(FContext.getContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_HASH_ALGORITHM), null), false);
    }
    else
      return 32767;
  }

  /**
   * Ignored while busy. Otherwise the value is kept locally and, when a context exists, written
   * into it as the OID for that hash algorithm.
   */
  public final void setHashAlgorithm(int Value)
  {
    if (!FBusy)
    {
      FHashAlg = Value;
      if (FContext != null)
        FContext.setContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_HASH_ALGORITHM), SBConstants.getOIDByHashAlgorithm(Value));
    }
  }

  /**
   * The factory call is routed through CreatePv, built from cls and the name
   * create__fpcvirtualclassmethod__ with parameter types Class. The target is therefore looked up
   * by name and signature rather than bound at compile time.
   */
  public static TElPublicKeyCrypto create(Class<?> cls)
  {
    return new CreatePv(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class}).invoke();
  }

  public static TElPublicKeyCrypto create(Class<?> cls, int Alg, TElCustomCryptoProvider CryptoProvider)
  {
    // Same routing for the algorithm and provider form; the type array must stay in step with the
    // static method's parameters.
    return new CreateAlgProviderPv(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class, Integer.TYPE, TElCustomCryptoProvider.class}).invoke(Alg, CryptoProvider);
  }

  public static TElPublicKeyCrypto create(Class<?> cls, int Alg, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
  {
    // Same routing for the algorithm, manager and provider form.
    return new CreateAlgManagerPv(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class, Integer.TYPE, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).invoke(Alg, Manager, CryptoProvider);
  }

  public static TElPublicKeyCrypto create(Class<?> cls, TElCustomCryptoProvider CryptoProvider)
  {
    // Same routing for the provider-only form.
    return new CreateProviderPv(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class, TElCustomCryptoProvider.class}).invoke(CryptoProvider);
  }

  public static TElPublicKeyCrypto create(Class<?> cls, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
  {
    // Same routing for the manager and provider form.
    return new CreateManagerPv(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).invoke(Manager, CryptoProvider);
  }

  public static TElPublicKeyCrypto create(Class<?> cls, byte[] OID, TElCustomCryptoProvider CryptoProvider) throws ClassNotFoundException
  {
    // Same routing for the OID and provider form.
    return new CreateOidProviderPv(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class, byte[].class, TElCustomCryptoProvider.class}).invoke(OID, CryptoProvider);
  }

  public static TElPublicKeyCrypto create(Class<?> cls, byte[] OID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws ClassNotFoundException
  {
    // Same routing for the OID, manager and provider form.
    return new CreateOidManagerPv(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class, byte[].class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).invoke(OID, Manager, CryptoProvider);
  }

  /**
   * Base target of create(Class). It builds a plain TElPublicKeyCrypto whatever cls is.
   */
  public static TElPublicKeyCrypto create__fpcvirtualclassmethod__(Class<?> cls)
  {
    TElPublicKeyCrypto result;

    result = new TElPublicKeyCrypto();
    return result;
  }

  /**
   * Base target of the algorithm and provider factory; it calls the matching constructor.
   */
  public static TElPublicKeyCrypto create__fpcvirtualclassmethod__(Class<?> cls, int Alg, TElCustomCryptoProvider CryptoProvider)
  {
    TElPublicKeyCrypto result;

    result = new TElPublicKeyCrypto(Alg, CryptoProvider);
    return result;
  }

  /**
   * Base target of the algorithm, manager and provider factory.
   */
  public static TElPublicKeyCrypto create__fpcvirtualclassmethod__(Class<?> cls, int Alg, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws EElPublicKeyCryptoError
  {
    TElPublicKeyCrypto result;

    result = new TElPublicKeyCrypto(Alg, Manager, CryptoProvider);
    return result;
  }

  /**
   * Base target of the provider-only factory.
   */
  public static TElPublicKeyCrypto create__fpcvirtualclassmethod__(Class<?> cls, TElCustomCryptoProvider CryptoProvider)
  {
    TElPublicKeyCrypto result;

    result = new TElPublicKeyCrypto(CryptoProvider);
    return result;
  }

  /**
   * Base target of the manager and provider factory.
   */
  public static TElPublicKeyCrypto create__fpcvirtualclassmethod__(Class<?> cls, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws EElPublicKeyCryptoError
  {
    TElPublicKeyCrypto result;

    result = new TElPublicKeyCrypto(Manager, CryptoProvider);
    return result;
  }

  /**
   * Base target of the OID and provider factory.
   */
  public static TElPublicKeyCrypto create__fpcvirtualclassmethod__(Class<?> cls, byte[] OID, TElCustomCryptoProvider CryptoProvider) throws EElPublicKeyCryptoError
  {
    TElPublicKeyCrypto result;

    result = new TElPublicKeyCrypto(OID, CryptoProvider);
    return result;
  }

  /**
   * Base target of the OID, manager and provider factory.
   */
  public static TElPublicKeyCrypto create__fpcvirtualclassmethod__(Class<?> cls, byte[] OID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws EElPublicKeyCryptoError
  {
    TElPublicKeyCrypto result;

    result = new TElPublicKeyCrypto(OID, Manager, CryptoProvider);
    return result;
  }

  public static void fpc_init_typed_consts_helper()
  {
  }
  /**
   * Routes through GetDescriptionPv to getDescription__fpcvirtualclassmethod__ with parameter type
   * Class.
   */
  protected static String getDescription(Class<?> cls)
  {
    return new GetDescriptionPv(cls, "getDescription__fpcvirtualclassmethod__", new Class[] {Class.class}).invoke();
  }

  /**
   * Routes through GetNamePv to getName__fpcvirtualclassmethod__ with parameter type Class.
   */
  protected static String getName(Class<?> cls)
  {
    return new GetNamePv(cls, "getName__fpcvirtualclassmethod__", new Class[] {Class.class}).invoke();
  }

  /**
   * Routes through IsAlgorithmSupportedIntPv to the int overload of
   * isAlgorithmSupported__fpcvirtualclassmethod__.
   */
  protected static boolean isAlgorithmSupported(Class<?> cls, int Alg)
  {
    return new IsAlgorithmSupportedIntPv(cls, "isAlgorithmSupported__fpcvirtualclassmethod__", new Class[] {Class.class, Integer.TYPE}).invoke(Alg);
  }

  /**
   * Routes through IsAlgorithmSupportedOidPv to the byte-array overload of
   * isAlgorithmSupported__fpcvirtualclassmethod__.
   */
  protected static boolean isAlgorithmSupported(Class<?> cls, byte[] OID)
  {
    return new IsAlgorithmSupportedOidPv(cls, "isAlgorithmSupported__fpcvirtualclassmethod__", new Class[] {Class.class, byte[].class}).invoke(OID);
  }

  /**
   * True once onThreadTerminate has run for the last begin call.
   */
  public boolean getAsyncOperationFinished()
  {
    return FAsyncOperationFinished;
  }

  /**
   * True from a begin call until the end call clears it or the operation is cancelled.
   */
  public boolean getBusy()
  {
    return FBusy;
  }

  public TSBPublicKeyCryptoEncoding getInputEncoding()
  {
    TSBPublicKeyCryptoEncoding result;
    result = TSBPublicKeyCryptoEncoding.pkeBinary;
    result = FInputEncoding;
    return result;
  }

  public boolean getInputIsHash()
  {
    return FInputIsHash;
  }

  public TElPublicKeyMaterial getKeyMaterial()
  {
    return FKeyMaterial;
  }

  /**
   * Returns a copy, so changing the returned event does not change the stored handler.
   */
  public TSBAsyncOperationFinishedEvent getOnAsyncOperationFinished()
  {
    final TSBAsyncOperationFinishedEvent result = new TSBAsyncOperationFinishedEvent();
    ((TSBAsyncOperationFinishedEvent) FOnAsyncOperationFinished).fpcDeepCopy(result);
    return result;
  }

  public TSBPublicKeyCryptoEncoding getOutputEncoding()
  {
    TSBPublicKeyCryptoEncoding result;
    result = TSBPublicKeyCryptoEncoding.pkeBinary;
    result = FOutputEncoding;
    return result;
  }

  // Rethrows any throwable without requiring it to be declared
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    // The unchecked cast to T is erased at run time, so the original throwable is thrown as it is.
    // The declared RuntimeException return type lets callers write throw rethrow(ex).
    throw (T) thrown;
  }

}
