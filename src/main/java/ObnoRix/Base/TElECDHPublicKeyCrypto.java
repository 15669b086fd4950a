/*
 * Runs elliptic-curve Diffie-Hellman through the generic public-key encrypt and decrypt pipeline
 * by handing the work to a pluggable crypto provider, and refuses signing. A run is encryptInit or
 * decryptInit, then any number of matching update calls, then the matching final call. Init
 * empties the FSpool buffer and opens a provider context for algorithm 29705 with the EC key's
 * handle. Each update appends the provider's output to FSpool, and final appends the last output,
 * sends the whole spool to writeToOutput in one call and releases the context. Static create
 * overloads build instances through reflective wrappers around the create__fpcvirtualclassmethod__
 * factories.
 */
package ObnoRix.Base;

import ObnoRix.PKI.EElPKCS11CryptoProviderError;
import ObnoRix.PKI.EElPKCS11Error;
import ObnoRix.PKI.EElPKCS11ModuleError;

import java.io.IOException;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TElECDHPublicKeyCrypto extends TElPublicKeyCrypto {
    /**
     * Output collected across the update and final calls of one run. It is reset to zero length at
     * each init and grown one chunk at a time, so nothing reaches the output until the final call
     * flushes it.
     */
    protected byte[] FSpool;

    static {
        // Runs the typed-constant hook once, when the class is loaded.
        fpc_init_typed_consts_helper();
    }

    /**
     * Goes straight to the parent constructor with the provider rather than calling this class's
     * initialize overloads itself.
     */
    public TElECDHPublicKeyCrypto(TElCustomCryptoProvider CryptoProvider) {
        super(CryptoProvider);
    }

    /**
     * initialize(OID, CryptoProvider) forwards with a null manager to initialize(Manager,
     * CryptoProvider), so the OID is not carried past that call.
     */
    public TElECDHPublicKeyCrypto(byte[] OID, TElCustomCryptoProvider CryptoProvider) {
        this.initialize(OID, CryptoProvider);
    }

    /**
     * Follows the same chain as the OID form; the Alg value is not forwarded beyond
     * initialize(Alg, CryptoProvider).
     */
    public TElECDHPublicKeyCrypto(int Alg, TElCustomCryptoProvider CryptoProvider) {
        this.initialize(Alg, CryptoProvider);
    }

    /**
     * Calls the two-argument initialize(Manager, CryptoProvider) directly, without passing OID.
     */
    public TElECDHPublicKeyCrypto(byte[] OID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) {
        this.initialize(Manager, CryptoProvider);
    }

    /**
     * Like the OID form, this calls initialize(Manager, CryptoProvider) directly, and Alg is not
     * passed on.
     */
    public TElECDHPublicKeyCrypto(int Alg, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) {
        this.initialize(Manager, CryptoProvider);
    }

    /**
     * Delegates to the parent constructor, which is where EElPublicKeyCryptoError can come from.
     */
    public TElECDHPublicKeyCrypto(TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws EElPublicKeyCryptoError {
        super(Manager, CryptoProvider);
    }

    /**
     * Used by the no-argument factory. The cast on null selects the provider-only initialize
     * overload.
     */
    public TElECDHPublicKeyCrypto() {
        this.initialize((TElCustomCryptoProvider) null);
    }

    @Override
    protected void initialize(TElCustomCryptoProvider CryptoProvider) {
        super.initialize(CryptoProvider);
    }

    @Override
    protected void initialize(byte[] OID, TElCustomCryptoProvider CryptoProvider) {
        // The null is cast to the manager type because a bare null would also fit the byte[]
        // overload with the same arity, which would make the call ambiguous.
        this.initialize((TElCustomCryptoProviderManager) null, CryptoProvider);
    }

    @Override
    protected void initialize(int Alg, TElCustomCryptoProvider CryptoProvider) {
        // Has the same reason for the cast as the OID form above.
        this.initialize((TElCustomCryptoProviderManager) null, CryptoProvider);
    }

    @Override
    protected void initialize(byte[] OID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) {
        this.initialize(Manager, CryptoProvider);
    }

    @Override
    protected void initialize(int Alg, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) {
        this.initialize(Manager, CryptoProvider);
    }

    @Override
    protected void initialize(TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) {
    }

    @Override
    public void Destroy() {
        super.Destroy();
    }

    /**
     * Accepts only EC algorithm identifiers. Any other type, and null (instanceof is false for
     * null), raises "Invalid algorithm identifier". A valid identifier is not read.
     */
    @Override
    public void loadParameters(TElAlgorithmIdentifier AlgorithmIdentifier) throws EElPublicKeyCryptoError {
        if (!(AlgorithmIdentifier instanceof TElECAlgorithmIdentifier))
            throw new EElPublicKeyCryptoError("Invalid algorithm identifier");
    }

    /**
     * Runs the same type check as loadParameters; a valid identifier is left untouched.
     */
    @Override
    public void saveParameters(TElAlgorithmIdentifier AlgorithmIdentifier) throws EElPublicKeyCryptoError {
        if (!(AlgorithmIdentifier instanceof TElECAlgorithmIdentifier))
            throw new EElPublicKeyCryptoError("Invalid algorithm identifier");
    }

    @Override
    public boolean getSupportsEncryption() {
        return true;
    }

    @Override
    public boolean getSupportsSigning() {
        return false;
    }

    @Override
    public void setKeyMaterial(TElPublicKeyMaterial Material) {
        try {
            // While an operation is in progress (FBusy), the call returns quietly without
            // replacing the key.
            if (FBusy)
                return;

            // Null or non-EC material is rejected. The checked error leaves through sneakyThrow
            // unchanged, since this override declares no exceptions.
            if (!(Material instanceof TElECKeyMaterial))
                throw new EElPublicKeyCryptoError("Bad key material");

            FKeyMaterial = Material;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    protected void encryptInit() throws EElCertStorageError, EElCryptoProviderError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException {
        if (FKeyMaterial == null)
            throw new EElPublicKeyCryptoError("Bad key material");

        // Encryption also requires getPublicKey to be true; decryptInit checks only for null.
        if (!FKeyMaterial.getPublicKey())
            throw new EElPublicKeyCryptoError("Bad key material");

        // Empties the spool so bytes from an earlier run are not flushed again. setLength takes
        // the reference in a one-element array and may put a new array there, so FSpool is read
        // back from it.
        byte[][] spoolRef = {FSpool};
        SBUtils.setLength(spoolRef, 0);
        FSpool = spoolRef[0];

        // The parameters are filled by adjustContextProps and used for both provider lookup and
        // context creation. The finally block frees them whether or not either call throws.
        TElCPParameters Params = new TElCPParameters();
        try {
            this.adjustContextProps(Params);
            // 29705 is the ECDH algorithm id
            this.FContext = this.getSuitableCryptoProvider(TSBPublicKeyOperation.pkoEncrypt, 29705, Params).encryptInit(29705, 0, ((TElKeyMaterial) FKeyMaterial).FKey, Params, new TSBProgressFunc(), null);

        } finally {
            // freeAndNil also takes its reference through an array, following the same
            // by-reference convention.
            Object[] paramsRef = {Params};
            SBUtils.freeAndNil(paramsRef);
        }
    }

    /**
     * Appends in two passes. The first provider call writes into a scratch buffer only to learn
     * OutSize. The spool then grows by that amount, the second call writes at offset OldLen, and
     * the spool is cut to the count the provider reports back. Example: a 10-byte spool with a
     * reported size of 32 grows to 42, and if 30 bytes are written it is trimmed to 40.
     */
    @Override
    protected void encryptUpdate(byte[] Buffer, int Index, int Size) throws EElBuiltInCryptoProviderError, EElJCECryptoProviderError, EElSymmetricCryptoError, EElPKCS11CryptoProviderError {
        byte[] TmpBuf = {};
        int OutSize = 0;
        TElCustomCryptoProvider Prov = this.FContext.getCryptoProvider();
        byte[][] tmpRef = new byte[1][];
        tmpRef[0] = TmpBuf;
        int[] sizeRef = {OutSize};
        TSBProgressFunc func = new TSBProgressFunc();
        // the first call only determines the output size
        Prov.encryptUpdate(this.FContext, Buffer, Index, Size, tmpRef, 0, sizeRef, null, func, null);
        TmpBuf = tmpRef[0];
        OutSize = sizeRef[0];

        // A spool that has never been sized counts as length zero.
        int OldLen = (FSpool != null) ? FSpool.length : 0;

        byte[][] spoolRef = {FSpool};
        SBUtils.setLength(spoolRef, OldLen + OutSize);
        // sizeRef is an in/out count for the provider, so it is set to the room just added before
        // the real write.
        sizeRef[0] = OutSize;
        Prov.encryptUpdate(this.FContext, Buffer, Index, Size, spoolRef, OldLen, sizeRef, null, new TSBProgressFunc(), null);
        OutSize = sizeRef[0];
        // Trims the spool to the bytes actually written, dropping any unused tail from the size
        // estimate.
        SBUtils.setLength(spoolRef, OldLen + OutSize);
        FSpool = spoolRef[0];
    }

    /**
     * Does the same two-pass append as encryptUpdate, with no input, then flushes the spool and
     * ends the run by releasing the context.
     */
    @Override
    protected void encryptFinal() throws EElBuiltInCryptoProviderError, EElECError, EElHashFunctionError, EElJCECryptoProviderError, EElPublicKeyAsyncCalculatorError, EElSymmetricCryptoError, EElPKCS11CryptoProviderError, IOException {
        byte[] TmpBuf = {};
        int OutSize = 0;
        TElCustomCryptoProvider Prov = this.FContext.getCryptoProvider();
        byte[][] tmpRef = new byte[1][];
        tmpRef[0] = TmpBuf;
        int[] sizeRef = {OutSize};
        TSBProgressFunc func = new TSBProgressFunc();
        // the first call only determines the output size
        Prov.encryptFinal(this.FContext, tmpRef, 0, sizeRef, null, func, null);
        TmpBuf = tmpRef[0];
        OutSize = sizeRef[0];

        int OldLen = (FSpool != null) ? FSpool.length : 0;

        byte[][] spoolRef = {FSpool};
        SBUtils.setLength(spoolRef, OldLen + OutSize);
        sizeRef[0] = OutSize;
        Prov.encryptFinal(this.FContext, spoolRef, OldLen, sizeRef, null, new TSBProgressFunc(), null);
        OutSize = sizeRef[0];
        SBUtils.setLength(spoolRef, OldLen + OutSize);
        FSpool = spoolRef[0];

        // The whole accumulated spool goes out in a single writeToOutput call; a null spool is
        // written with length zero.
        writeToOutput(FSpool, 0, (FSpool != null) ? FSpool.length : 0);

        // The context is passed in an array so the release call can change the reference, and
        // FContext takes whatever comes back. A new init is needed before any further update.
        TElCustomCryptoContext[] tmpContext = {this.FContext};
        this.FContext.getCryptoProvider().releaseCryptoContext(tmpContext);
        this.FContext = tmpContext[0];
    }

    /**
     * Unlike encryptInit, this skips the getPublicKey check; any non-null material is accepted.
     */
    @Override
    protected void decryptInit() throws EElCertStorageError, EElCryptoProviderError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException {
        if (FKeyMaterial == null)
            throw new EElPublicKeyCryptoError("Bad key material");

        // Empties the spool for the same reason as in encryptInit.
        byte[][] spoolRef = {FSpool};
        SBUtils.setLength(spoolRef, 0);
        FSpool = spoolRef[0];

        // The parameters are freed in the finally block even if the provider lookup or decryptInit
        // throws.
        TElCPParameters Params = new TElCPParameters();
        try {
            this.adjustContextProps(Params);
            // 29705 is the ECDH algorithm id
            this.FContext = this.getSuitableCryptoProvider(TSBPublicKeyOperation.pkoDecrypt, 29705, Params).decryptInit(29705, 0, ((TElKeyMaterial) FKeyMaterial).FKey, Params, new TSBProgressFunc(), null);
        } finally {
            Object[] paramsRef = {Params};
            SBUtils.freeAndNil(paramsRef);
        }
    }

    /**
     * Mirrors encryptUpdate over the provider's decrypt calls, with the same grow, write-at-OldLen
     * and trim sequence.
     */
    @Override
    protected void decryptUpdate(byte[] Buffer, int Index, int Size) throws EElBuiltInCryptoProviderError, EElJCECryptoProviderError, EElSymmetricCryptoError, EElPKCS11CryptoProviderError {
        byte[] TmpBuf = {};
        int OutSize = 0;
        TElCustomCryptoProvider Prov = this.FContext.getCryptoProvider();
        byte[][] tmpRef = new byte[1][];
        tmpRef[0] = TmpBuf;
        int[] sizeRef = {OutSize};
        TSBProgressFunc func = new TSBProgressFunc();
        // the first call only determines the output size
        Prov.decryptUpdate(this.FContext, Buffer, Index, Size, tmpRef, 0, sizeRef, null, func, null);
        TmpBuf = tmpRef[0];
        OutSize = sizeRef[0];

        int OldLen = (FSpool != null) ? FSpool.length : 0;

        byte[][] spoolRef = {FSpool};
        SBUtils.setLength(spoolRef, OldLen + OutSize);
        sizeRef[0] = OutSize;
        Prov.decryptUpdate(this.FContext, Buffer, Index, Size, spoolRef, OldLen, sizeRef, null, new TSBProgressFunc(), null);
        OutSize = sizeRef[0];
        SBUtils.setLength(spoolRef, OldLen + OutSize);
        FSpool = spoolRef[0];
    }

    /**
     * Mirrors encryptFinal: it appends the provider's last decrypt output, flushes the whole spool
     * once, then releases the context.
     */
    @Override
    protected void decryptFinal() throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, IOException, NoSuchFieldException {
        byte[] TmpBuf = {};
        int OutSize = 0;
        TElCustomCryptoProvider Prov = this.FContext.getCryptoProvider();
        byte[][] tmpRef = new byte[1][];
        tmpRef[0] = TmpBuf;
        int[] sizeRef = {OutSize};
        TSBProgressFunc func = new TSBProgressFunc();
        // the first call only determines the output size
        Prov.decryptFinal(this.FContext, tmpRef, 0, sizeRef, null, func, null);
        TmpBuf = tmpRef[0];
        OutSize = sizeRef[0];

        int OldLen = (FSpool != null) ? FSpool.length : 0;

        byte[][] spoolRef = {FSpool};
        SBUtils.setLength(spoolRef, OldLen + OutSize);
        sizeRef[0] = OutSize;
        Prov.decryptFinal(this.FContext, spoolRef, OldLen, sizeRef, null, new TSBProgressFunc(), null);
        OutSize = sizeRef[0];
        SBUtils.setLength(spoolRef, OldLen + OutSize);
        FSpool = spoolRef[0];

        // No output is produced for this run before this point; all update output waited in the
        // spool.
        writeToOutput(FSpool, 0, (FSpool != null) ? FSpool.length : 0);

        // FContext is read back from the array after release, as in encryptFinal.
        TElCustomCryptoContext[] tmpContext = {this.FContext};
        this.FContext.getCryptoProvider().releaseCryptoContext(tmpContext);
        this.FContext = tmpContext[0];
    }

    /**
     * Gives a byte count derived from the curve field size rather than from the input, which is
     * not examined.
     */
    @Override
    protected int estimateOutputSize(byte[] InBuffer, int InIndex, int InSize, TSBPublicKeyOperation Operation) throws EElPublicKeyCryptoError {
        int ordinal = Operation.fpcOrdinal();
        // Operation ordinals 2 and 4 are refused with the signing error before the key material is
        // looked at.
        if ((ordinal == 2) || (ordinal == 4))
            throw new EElPublicKeyCryptoError("Algorithm does not support signing");
        if (!(getKeyMaterial() instanceof TElECKeyMaterial))
            throw new EElPublicKeyCryptoError("Bad key material");

        // Rounds field bits up to whole bytes: 256 bits gives (256+7)>>>3 = 32, and 521 bits gives
        // 528>>>3 = 66.
        int result = ((((TElECKeyMaterial) FKeyMaterial).getFieldBits() + 7) >>> 3);
        // operation 0 yields an uncompressed point: two coordinates plus a prefix byte
        if (Operation.fpcOrdinal() == 0)
            result = (result << 1) + 1;

        // For operation 0 the value becomes 2*32+1 = 65 or 2*66+1 = 133; every other allowed
        // operation returns the plain byte length.
        return result;
    }

    /**
     * Matches only algorithm id 29705.
     */
    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> cls, int Alg) {
        return Alg == 29705;
    }

    /**
     * Returns false for every OID, so this class cannot be selected by OID through this check.
     */
    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> cls, byte[] OID) {
        return false;
    }

    protected static String getName__fpcvirtualclassmethod__(Class<?> cls) {
        return "ECDH";
    }

    protected static String getDescription__fpcvirtualclassmethod__(Class<?> cls) {
        return "Implements base ECDH key exchange functionality";
    }

    /**
     * Each create overload builds a wrapper from cls, the factory name
     * create__fpcvirtualclassmethod__ and that factory's full parameter list, including the
     * leading Class. It then invokes the wrapper with the remaining arguments and casts the
     * result.
     */
    public static TElECDHPublicKeyCrypto create(Class<?> cls) {
        return ((CreateDefault) new CreateDefault(cls, "create__fpcvirtualclassmethod__", Class.class)).invoke();
    }

    public static TElECDHPublicKeyCrypto create(Class<?> cls, int Alg, TElCustomCryptoProvider CryptoProvider) {
        return ((CreateByAlg) new CreateByAlg(cls, "create__fpcvirtualclassmethod__", Class.class, int.class, TElCustomCryptoProvider.class)).invoke(Alg, CryptoProvider);
    }

    public static TElECDHPublicKeyCrypto create(Class<?> cls, int Alg, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) {
        return ((CreateByAlgManager) new CreateByAlgManager(cls, "create__fpcvirtualclassmethod__", Class.class, int.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class)).invoke(Alg, Manager, CryptoProvider);
    }

    public static TElECDHPublicKeyCrypto create(Class<?> cls, TElCustomCryptoProvider CryptoProvider) {
        return ((CreateByProvider) new CreateByProvider(cls, "create__fpcvirtualclassmethod__", Class.class, TElCustomCryptoProvider.class)).invoke(CryptoProvider);
    }

    public static TElECDHPublicKeyCrypto create(Class<?> cls, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) {
        return ((CreateByManager) new CreateByManager(cls, "create__fpcvirtualclassmethod__", Class.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class)).invoke(Manager, CryptoProvider);
    }

    public static TElECDHPublicKeyCrypto create(Class<?> cls, byte[] OID, TElCustomCryptoProvider CryptoProvider) throws ClassNotFoundException {
        // "[B" is the JVM class name for byte[], which picks the OID-taking factory.
        return ((CreateByOid) new CreateByOid(cls, "create__fpcvirtualclassmethod__", Class.class, Class.forName("[B"), TElCustomCryptoProvider.class)).invoke(OID, CryptoProvider);
    }

    public static TElECDHPublicKeyCrypto create(Class<?> cls, byte[] OID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws ClassNotFoundException {
        // Uses the same byte[] lookup name, here for the four-parameter factory with a manager.
        return ((CreateByOidManager) new CreateByOidManager(cls, "create__fpcvirtualclassmethod__", Class.class, Class.forName("[B"), TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class)).invoke(OID, Manager, CryptoProvider);
    }

    /**
     * cls is not used; each factory constructs TElECDHPublicKeyCrypto with the constructor of
     * matching shape.
     */
    public static TElECDHPublicKeyCrypto create__fpcvirtualclassmethod__(Class<?> cls) {
        TElECDHPublicKeyCrypto res = new TElECDHPublicKeyCrypto();
        return res;
    }

    public static TElECDHPublicKeyCrypto create__fpcvirtualclassmethod__(Class<?> cls, int Alg, TElCustomCryptoProvider CryptoProvider) {
        TElECDHPublicKeyCrypto res = new TElECDHPublicKeyCrypto(Alg, CryptoProvider);
        return res;
    }

    public static TElECDHPublicKeyCrypto create__fpcvirtualclassmethod__(Class<?> cls, int Alg, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) {
        TElECDHPublicKeyCrypto res = new TElECDHPublicKeyCrypto(Alg, Manager, CryptoProvider);
        return res;
    }

    public static TElECDHPublicKeyCrypto create__fpcvirtualclassmethod__(Class<?> cls, TElCustomCryptoProvider CryptoProvider) {
        TElECDHPublicKeyCrypto res = new TElECDHPublicKeyCrypto(CryptoProvider);
        return res;
    }

    /**
     * This is the only factory that declares EElPublicKeyCryptoError, which comes through from the
     * manager-and-provider constructor.
     */
    public static TElECDHPublicKeyCrypto create__fpcvirtualclassmethod__(Class<?> cls, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws EElPublicKeyCryptoError {
        TElECDHPublicKeyCrypto res = new TElECDHPublicKeyCrypto(Manager, CryptoProvider);
        return res;
    }

    public static TElECDHPublicKeyCrypto create__fpcvirtualclassmethod__(Class<?> cls, byte[] OID, TElCustomCryptoProvider CryptoProvider) {
        TElECDHPublicKeyCrypto res = new TElECDHPublicKeyCrypto(OID, CryptoProvider);
        return res;
    }

    public static TElECDHPublicKeyCrypto create__fpcvirtualclassmethod__(Class<?> cls, byte[] OID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) {
        TElECDHPublicKeyCrypto res = new TElECDHPublicKeyCrypto(OID, Manager, CryptoProvider);
        return res;
    }

    /**
     * Hook called by the static initializer; it has no statements.
     */
    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * Delegates to the parent's static method of the same name, not to
     * getDescription__fpcvirtualclassmethod__ above.
     */
    protected static String getDescription(Class<?> cls) {
        return TElPublicKeyCrypto.getDescription(cls);
    }

    /**
     * Delegates to the parent's getName in the same way; getName__fpcvirtualclassmethod__ is not
     * called here.
     */
    protected static String getName(Class<?> cls) {
        return TElPublicKeyCrypto.getName(cls);
    }

    /**
     * Calls the parent's static check with the same cls and Alg.
     */
    protected static boolean isAlgorithmSupported(Class<?> cls, int Alg) {
        return TElPublicKeyCrypto.isAlgorithmSupported(cls, Alg);
    }

    /**
     * Calls the parent's static OID check; the local OID overload that returns false is not
     * reached from here.
     */
    protected static boolean isAlgorithmSupported(Class<?> cls, byte[] OID) {
        return TElPublicKeyCrypto.isAlgorithmSupported(cls, OID);
    }

    // rethrows a checked exception from a method that does not declare it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Typed call wrapper. invoke packs the provider into an Object array for invokeObjectFunc and
     * casts the result back to this class.
     */
    private final static class CreateByProvider extends FpcBaseProcVarType {
        public CreateByProvider() {
        }

        public CreateByProvider(Object inst, String methodName, Class... paramTypes) {
            super(inst, methodName, paramTypes);
        }

        public CreateByProvider(TMethod r) {
            super(r);
        }

        public final TElECDHPublicKeyCrypto invoke(TElCustomCryptoProvider CryptoProvider) {
            TElECDHPublicKeyCrypto result = (TElECDHPublicKeyCrypto) invokeObjectFunc(new Object[]{CryptoProvider});

            return result;
        }
    }

    /**
     * Passes the OID array and the provider in that order, matching the byte[] factory's parameter
     * order after Class.
     */
    private final static class CreateByOid extends FpcBaseProcVarType {
        public CreateByOid() {
        }

        public CreateByOid(Object inst, String methodName, Class... paramTypes) {
            super(inst, methodName, paramTypes);
        }

        public CreateByOid(TMethod r) {
            super(r);
        }

        public final TElECDHPublicKeyCrypto invoke(byte[] OID, TElCustomCryptoProvider CryptoProvider) {
            TElECDHPublicKeyCrypto result = (TElECDHPublicKeyCrypto) invokeObjectFunc(new Object[]{OID, CryptoProvider});

            return result;
        }
    }

    /**
     * Alg is boxed to Integer in the argument array before invokeObjectFunc is called.
     */
    private final static class CreateByAlg extends FpcBaseProcVarType {
        public CreateByAlg() {
        }

        public CreateByAlg(Object inst, String methodName, Class... paramTypes) {
            super(inst, methodName, paramTypes);
        }

        public CreateByAlg(TMethod r) {
            super(r);
        }

        public final TElECDHPublicKeyCrypto invoke(int Alg, TElCustomCryptoProvider CryptoProvider) {
            TElECDHPublicKeyCrypto result = (TElECDHPublicKeyCrypto) invokeObjectFunc(new Object[]{Alg, CryptoProvider});

            return result;
        }
    }

    /**
     * Argument order is OID, manager, provider, matching the parameter types given in the create
     * overload that builds it.
     */
    private final static class CreateByOidManager extends FpcBaseProcVarType {
        public CreateByOidManager() {
        }

        public CreateByOidManager(Object inst, String methodName, Class... paramTypes) {
            super(inst, methodName, paramTypes);
        }

        public CreateByOidManager(TMethod r) {
            super(r);
        }

        public final TElECDHPublicKeyCrypto invoke(byte[] OID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) {
            TElECDHPublicKeyCrypto result = (TElECDHPublicKeyCrypto) invokeObjectFunc(new Object[]{OID, Manager, CryptoProvider});

            return result;
        }
    }

    /**
     * Boxes Alg like CreateByAlg, then adds the manager and the provider.
     */
    private final static class CreateByAlgManager extends FpcBaseProcVarType {
        public CreateByAlgManager() {
        }

        public CreateByAlgManager(Object inst, String methodName, Class... paramTypes) {
            super(inst, methodName, paramTypes);
        }

        public CreateByAlgManager(TMethod r) {
            super(r);
        }

        public final TElECDHPublicKeyCrypto invoke(int Alg, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) {
            TElECDHPublicKeyCrypto result = (TElECDHPublicKeyCrypto) invokeObjectFunc(new Object[]{Alg, Manager, CryptoProvider});

            return result;
        }
    }

    /**
     * Carries the manager and provider for the factory whose constructor can throw
     * EElPublicKeyCryptoError.
     */
    private final static class CreateByManager extends FpcBaseProcVarType {
        public CreateByManager() {
        }

        public CreateByManager(Object inst, String methodName, Class... paramTypes) {
            super(inst, methodName, paramTypes);
        }

        public CreateByManager(TMethod r) {
            super(r);
        }

        public final TElECDHPublicKeyCrypto invoke(TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) {
            TElECDHPublicKeyCrypto result = (TElECDHPublicKeyCrypto) invokeObjectFunc(new Object[]{Manager, CryptoProvider});

            return result;
        }
    }

    /**
     * Invokes with an empty argument array, for the factory that takes only the Class parameter.
     */
    private final static class CreateDefault extends FpcBaseProcVarType {
        public CreateDefault() {
        }

        public CreateDefault(Object inst, String methodName, Class... paramTypes) {
            super(inst, methodName, paramTypes);
        }

        public CreateDefault(TMethod r) {
            super(r);
        }

        public final TElECDHPublicKeyCrypto invoke() {
            TElECDHPublicKeyCrypto result = (TElECDHPublicKeyCrypto) invokeObjectFunc(new Object[]{});

            return result;
        }
    }

}
