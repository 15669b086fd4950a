/*
 * Wraps a PKCS#11 token session as a crypto context. The constructors store the algorithm, mode,
 * key, operation and provider, then init classifies the algorithm, applies the caller's parameters
 * as context properties, acquires a provider session and runs prepareOperation. prepareOperation
 * chooses a PKCS#11 mechanism and the key handle to use. For operations with ordinal 5 or 6 on
 * unhashed data, it looks for a combined hash-and-sign mechanism that the slot supports, or else
 * opens a hash context on a helper provider. Destroy gives back the key copies, key objects, hash
 * context and session that setup acquired.
 */
package ObnoRix.PKI;

import ObnoRix.Base.EElCertStorageError;
import ObnoRix.Base.EElCryptoProviderError;
import ObnoRix.Base.EElUnicodeError;
import ObnoRix.Base.JNI;
import ObnoRix.Base.SBConstants;
import ObnoRix.Base.SBCryptoProv;
import ObnoRix.Base.SBCryptoProvUtils;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TByteArrayConst;
import ObnoRix.Base.TElCPParameters;
import ObnoRix.Base.TElCustomCryptoContext;
import ObnoRix.Base.TElCustomCryptoKey;
import ObnoRix.Base.TElCustomCryptoProvider;
import ObnoRix.Base.TSBProgressFunc;

public class TElPKCS11CryptoContext extends TElCustomCryptoContext
{
    protected TSBPKCS11CryptoContextType FContextType;
    /**
     * Hash algorithm set through the hash-algorithm context property. It selects the combined
     * signature mechanism or the helper hash context.
     */
    protected int FHashAlgorithm;
    /**
     * Hash context from a helper provider, created only when no combined signature mechanism was
     * chosen. Destroy releases it through its own provider.
     */
    protected TElCustomCryptoContext FHashContext;
    protected byte[] FHashFuncOID;
    protected boolean FInputIsHash;
    /**
     * Mechanism descriptor filled in by prepareOperation: mechanism code plus a native pointer and
     * length for its parameter.
     */
    protected JNI.CK_MECHANISM FMechanism;
    protected byte[] FMechanismParameter;
    /**
     * Native pointer holding a copy of FMechanismParameter. Its value is what
     * FMechanism.pParameter points to, so it must stay allocated while the mechanism is in use.
     */
    protected JNI.Pointer FMechanismParameterPin;
    protected byte[] FSignSource;
    protected byte[] FSignature;
    protected byte[] FSpool;
    /**
     * OAEP and PSS are kept mutually exclusive by setContextProp. Both false means the PKCS#1
     * scheme.
     */
    protected boolean FUseOAEP;
    protected boolean FUsePSS;
    protected TElCustomCryptoKey FKey;
    protected int FAlgorithm;
    protected TSBPKCS11CryptoContextOperation FOperation;
    /**
     * Copied from the provider in the constructor, then overwritten by init with the handle of the
     * session it acquires.
     */
    protected long FSessionHandle;
    protected boolean FUseAlgorithmPrefix;
    /**
     * Handle of the key object the operation really uses. It may be a temporary copy (see
     * FReleaseKeyHandle) or the handle of a public key that replaced FKey.
     */
    protected long FActualKeyHandle;
    /**
     * True only when FActualKeyHandle is a copy made for this context, which Destroy then removes
     * from the token.
     */
    protected boolean FReleaseKeyHandle;
    /**
     * True only when FKey was swapped for a separately obtained public key object, which Destroy
     * then hands back to its provider.
     */
    protected boolean FReleaseKeyObject;
    protected boolean FOperationDone;
    protected int FOperationResult;
    /**
     * -1 means no combined hash-and-sign mechanism was chosen. Otherwise it holds that mechanism
     * code.
     */
    protected int FSpecSignMechanism;
    protected int FMode;

    public TElPKCS11CryptoContext(int Algorithm, int Mode, TElCustomCryptoKey Key, TSBPKCS11CryptoContextOperation Operation, TElCustomCryptoProvider Prov, TElCPParameters Params) throws
            EElCertStorageError,
            EElCryptoProviderError,
            EElUnicodeError,
            EElPKCS11Error,
            EElPKCS11ModuleError,
            NoSuchFieldException {
        super();
        FKey = Key;
        FAlgorithm = Algorithm;
        FOperation = Operation;
        FProvider = Prov;
        // Fails with a ClassCastException unless the provider is a TElPKCS11CryptoProvider.
        FSessionHandle = ((TElPKCS11CryptoProvider) FProvider).FSessionHandle;
        FMode = Mode;
        FUseAlgorithmPrefix = true;
        FActualKeyHandle = 0;
        FReleaseKeyHandle = false;
        FReleaseKeyObject = false;
        FOperationDone = false;
        FOperationResult = -1;
        FSpecSignMechanism = -1;
        // Must run after every field above is set, because prepareOperation reads the key, mode,
        // operation and provider.
        init(Params);
    }

    public TElPKCS11CryptoContext(byte[] AlgOID, byte[] AlgParams, int Mode, TElCustomCryptoKey Key, TSBPKCS11CryptoContextOperation Operation, TElCustomCryptoProvider Prov, TElCPParameters Params) throws
            EElCertStorageError,
            EElCryptoProviderError,
            EElUnicodeError,
            EElPKCS11Error,
            EElPKCS11ModuleError,
            NoSuchFieldException {
        int Alg;
        // Converts the OID to the internal algorithm code. The rest of setup is the same as in the
        // other constructor.
        Alg = SBConstants.getAlgorithmByOID(AlgOID, true);
        FKey = Key;
        FAlgorithm = Alg;
        FOperation = Operation;
        FProvider = Prov;
        FSessionHandle = ((TElPKCS11CryptoProvider) FProvider).FSessionHandle;
        FMode = Mode;
        FUseAlgorithmPrefix = true;
        FActualKeyHandle = 0;
        FReleaseKeyHandle = false;
        FReleaseKeyObject = false;
        FOperationDone = false;
        FOperationResult = -1;
        FSpecSignMechanism = -1;
        init(Params);
    }

    public void Destroy() {
        // Cleanup steps run before the session is released, because removing the key copy looks
        // the session up by handle. The finally block still releases the session if a step throws.
        try {
            /* Safely release all resources allocated in the constructor */
            if (FReleaseKeyHandle)
            {
                getSession().removeObjectByHandle(FActualKeyHandle);
            }
            if (FReleaseKeyObject && FKey != null) {
                TElCustomCryptoProvider cryptoProvider = FKey.getCryptoProvider();
                // One-element arrays act as in/out parameters, so the provider can replace or
                // clear the reference it releases.
                TElCustomCryptoKey[] keys = new TElCustomCryptoKey[]{FKey};
                cryptoProvider.releaseKey(keys);
                FKey = keys[0];
            }
            if (FHashContext != null && FHashContext.getCryptoProvider() != null) {
                TElCustomCryptoProvider cryptoProvider = FHashContext.getCryptoProvider();
                TElCustomCryptoContext[] contexts = new TElCustomCryptoContext[]{FHashContext};
                cryptoProvider.releaseCryptoContext(contexts);
                FHashContext = contexts[0];
            }
        } finally {
            ((TElPKCS11CryptoProvider) FProvider).releaseSession();
        }
        // Runs only after the try/finally finishes without an exception.
        super.Destroy();
    }

    protected final void init(TElCPParameters Params) throws
            EElCertStorageError,
            EElCryptoProviderError,
            EElUnicodeError,
            EElPKCS11Error,
            EElPKCS11ModuleError,
            NoSuchFieldException {
        int i;
        int last;
        // Checks run in order: public key, symmetric, hash, MAC. An algorithm matching several
        // categories takes the first match, and one matching none becomes cctUndefined.
        if (!(SBConstants.isPublicKeyAlgorithm(FAlgorithm))) {
            if (!(SBConstants.isSymmetricKeyAlgorithm(FAlgorithm))) {
                if (!(SBConstants.isHashAlgorithm(FAlgorithm))) {
                    if (!(SBConstants.isMACAlgorithm(FAlgorithm))) {
                        FContextType = TSBPKCS11CryptoContextType.cctUndefined;
                    } else {
                        FContextType = TSBPKCS11CryptoContextType.cctHMAC;
                    }
                } else {
                    FContextType = TSBPKCS11CryptoContextType.cctHash;
                }
            } else {
                FContextType = TSBPKCS11CryptoContextType.cctSymCrypto;
            }
        } else {
            FContextType = TSBPKCS11CryptoContextType.cctPKICrypto;
        }
        // Parameters are applied before prepareOperation, so properties such as input-is-hash, the
        // hash algorithm and the scheme affect the mechanism choice. An unknown parameter OID is
        // ignored by setContextProp.
        if (Params != null)
        {
            for (
                    i = 0, last = Params.getCount() - 1;
                    i <= last;
                    i++) {
                setContextProp(Params.getOID(i), Params.getValue(i));
            }
        }
        FMechanism = new JNI.CK_MECHANISM();
        FHashContext = null;
        ((TElPKCS11CryptoProvider) FProvider).acquireSession();
        FSessionHandle = getSession().getHandle();
        prepareOperation();
    }

    /**
     * Results come back through the first element of the two arrays. Each stays null unless the
     * converter has a matching entry whose mechanism appears in the session slot's supported list.
     * The general search covers the bare algorithm, and the specific search covers the algorithm
     * combined with the context's hash algorithm.
     */
    public static final void getSupportedSignatureAlgorithms(PKCS11CryptoContextPrepareOperationNestedVars parent, int Algorithm, int HashAlgorithm, TElPKCS11AlgorithmInfo[] GeneralAlgInfo, TElPKCS11AlgorithmInfo[] SpecificAlgInfo) throws EElPKCS11CryptoProviderError {
        int InnerIdx;
        int I;
        int last;
        TElPKCS11SessionInfo Sess;
        // Looks the session up through the module, not through getSession, so a missing session is
        // reported directly as this error.
        Sess = ((TElPKCS11CryptoProvider) parent.self.FProvider).FModule.getSessionByHandle(parent.self.FSessionHandle);
        if ( Sess == null )
        throw new EElPKCS11CryptoProviderError("PKCS#11 session not found");
        /* General algorithm info. */
        GeneralAlgInfo[0] = null;
        SpecificAlgInfo[0] = null;
        // find returns a negative index when there is no entry, and the slot scan is then skipped.
        InnerIdx = SBPKCS11Base.pkcs11AlgorithmConverter().find(Algorithm, 0, 4, true);
        if (InnerIdx >= 0) {
            for (
                    I = 0, last = Sess.getSlot().getSupportedPKCS11MechanismCount() - 1;
                    I <= last;
                    I++) {
                // Linear scan of the slot's mechanism list, stopping at the first match.
                if (Sess.getSlot().getSupportedPKCS11Mechanism(I) == SBPKCS11Base.pkcs11AlgorithmConverter().getAlgorithmInfo(InnerIdx).getMechanism()) {
                    GeneralAlgInfo[0] = SBPKCS11Base.pkcs11AlgorithmConverter().getAlgorithmInfo(InnerIdx);
                    break;
                }
            }
        }
        /* Specific algorithm info. */
        InnerIdx = SBPKCS11Base.pkcs11AlgorithmConverter().findSignatureAlgorithmInfo(Algorithm, parent.self.FHashAlgorithm);
        if (InnerIdx >= 0) {
            for (
                    I = 0, last = Sess.getSlot().getSupportedPKCS11MechanismCount() - 1;
                    I <= last;
                    I++) {
                if (Sess.getSlot().getSupportedPKCS11Mechanism(I) == SBPKCS11Base.pkcs11AlgorithmConverter().getAlgorithmInfo(InnerIdx).getMechanism()) {
                    SpecificAlgInfo[0] = SBPKCS11Base.pkcs11AlgorithmConverter().getAlgorithmInfo(InnerIdx);
                    break;
                }
            }
        }
    }

    protected final void prepareOperation() throws
            EElPKCS11CryptoProviderError,
            EElPKCS11ModuleError,
            NoSuchFieldException {
        // nestedVars carries this context into the static helper getSupportedSignatureAlgorithms.
        PKCS11CryptoContextPrepareOperationNestedVars nestedVars = new PKCS11CryptoContextPrepareOperationNestedVars();
        nestedVars.self = this;
        boolean PaddingUsed;
        long Mech;
        int Idx;
        TElPKCS11AlgorithmInfo Info;
        long HObj;
        TElPKCS11AlgorithmInfo GenAlgInfo, SpecAlgInfo;
        PaddingUsed = false;
        GenAlgInfo = null;
        SpecAlgInfo = null;
        /* The "x ^ 0x80000000" comparisons are unsigned range checks on the operation ordinal. */
        if (((nestedVars.self.FOperation.fpcOrdinal() - 5 ^ 0x80000000) < -2147483646) && !(nestedVars.self.FInputIsHash)) {
            /* Operation on data that has not been hashed yet. */
            TElPKCS11AlgorithmInfo[] genInfos = new TElPKCS11AlgorithmInfo[]{GenAlgInfo};
            TElPKCS11AlgorithmInfo[] specInfos = new TElPKCS11AlgorithmInfo[]{SpecAlgInfo};
            getSupportedSignatureAlgorithms(nestedVars, nestedVars.self.FAlgorithm, nestedVars.self.FHashAlgorithm, genInfos, specInfos);
            GenAlgInfo = genInfos[0];
            SpecAlgInfo = specInfos[0];
            // Parsed as (force option and specific found) or (no general and specific found). For
            // example, if the slot supports both kinds and the option is off, the specific
            // mechanism is not used and a helper hash context is created below.
            if ((((TElPKCS11CryptoProviderOptions) nestedVars.self.FProvider.getOptions()).FForceUseForIndirectHashingOperations) && (SpecAlgInfo != null) || ((GenAlgInfo == null) && (SpecAlgInfo != null))) {
                nestedVars.self.FSpecSignMechanism = (int) SpecAlgInfo.getMechanism();
            }
            // Still -1 here means the data must be hashed separately before use.
            if (nestedVars.self.FSpecSignMechanism == -1) {
                /* No combined mechanism: hash the data with a helper provider. */
                TElCustomCryptoProvider HelperProv = ((TElPKCS11CryptoProvider) nestedVars.self.FProvider)
                        .returnCryptoProviderManager().getSuitableProvider(7, nestedVars.self.FHashAlgorithm, 0, null, null);
                // The suitable-provider lookup is used as is. If it returns null, hashInit throws
                // a NullPointerException.
                TElCustomCryptoContext context = HelperProv.hashInit(nestedVars.self.FHashAlgorithm, null, null, (TSBProgressFunc)new TSBProgressFunc(), null);
                nestedVars.self.FHashContext = context;
            }
        }
        else
            if (((nestedVars.self.FOperation.fpcOrdinal() - 1 ^ 0x80000000) < -2147483646) && (nestedVars.self.FContextType.fpcOrdinal() == 1)) {
                /* Symmetric crypto operation? */
                switch (nestedVars.self.FMode) {
                    // Modes 0 and 2 ask the converter for a padded variant of the mechanism. Every
                    // other mode asks for an unpadded one.
                    case 0:
                    case 2:
                        PaddingUsed = true;
                        break;
                    default:
                        PaddingUsed = false;
                }
                Idx = SBPKCS11Base.pkcs11AlgorithmConverter().find(nestedVars.self.FAlgorithm, nestedVars.self.FMode, 1, PaddingUsed);
                // A negative index means the converter knows no mechanism for this algorithm, mode
                // and padding, and setup fails with the algorithm code in the message.
                if (Idx >= 0) {
                    Info = SBPKCS11Base.pkcs11AlgorithmConverter().getAlgorithmInfo(Idx);
                    /* Fetch the real key handle for symmetric operation. */
                    if (!(((TElPKCS11CryptoKey) nestedVars.self.FKey).isGenericSecret())) {
                        HObj = ((TElPKCS11CryptoKey) nestedVars.self.FKey).FHandle;
                        nestedVars.self.FActualKeyHandle = HObj;
                        nestedVars.self.FReleaseKeyHandle = false;
                    } else /* if */ {
                        /* We must create a copy of the original key handle for the use with a specific
                         algorithm. We release it after the operation has been finished. */
                        HObj = ((TElPKCS11CryptoKey) nestedVars.self.FKey).createRealSymmetricKeyCopy(nestedVars.self.FAlgorithm, nestedVars.self.FMode);
                        nestedVars.self.FActualKeyHandle = HObj;
                        nestedVars.self.FReleaseKeyHandle = true;
                    }
                    Mech = Info.getMechanism();
                    nestedVars.self.FMechanism.mechanism = Mech;
                    // Only mechanisms of mode 2 carry a parameter, which is the key's IV. Every
                    // other mechanism gets a null parameter with length zero.
                    if (Info.getMode() == 2) {
                        /* NOTE: The IV will be used for the operation. */
                        nestedVars.self.setMechanismParameter(((TElPKCS11CryptoKey) nestedVars.self.FKey).getIV());
                        // The pointer comes from the pin created just above, so the copied IV
                        // bytes, not the key's array, are passed on.
                        nestedVars.self.FMechanism.pParameter = nestedVars.self.FMechanismParameterPin.getValue();
                        nestedVars.self.FMechanism.ulParameterLen = (nestedVars.self.FMechanismParameter != null ? nestedVars.self.FMechanismParameter.length : 0);
                    } else /* if */ {
                        nestedVars.self.FMechanism.pParameter = 0;
                        nestedVars.self.FMechanism.ulParameterLen = 0;
                    }
                } else {
                    throw new EElPKCS11CryptoProviderError("Unsupported algorithm (%d)", new Object[]{Integer.valueOf(nestedVars.self.getAlgorithm())});
                }
            } else /* if */ {
                /* Public key crypto operation? */
                if (((nestedVars.self.FOperation.fpcOrdinal() - 1 ^ 0x80000000) < -2147483646) && (nestedVars.self.FContextType.fpcOrdinal() == 2)) {
                    /* Encryption should be performed with the public part, so we have to fetch this part from the requested key
					 unless it has been used explicitly by the caller. */
                    if (nestedVars.self.FOperation.fpcOrdinal() == 1) {
                        TElCustomCryptoKey RealKey;
                        RealKey = ((TElPKCS11CryptoKey) nestedVars.self.FKey).getPublic();
                        if (RealKey == null) {
                            RealKey = nestedVars.self.FKey;
                        }
                        if (nestedVars.self.FKey != RealKey) {
                            nestedVars.self.FKey = RealKey;
                            nestedVars.self.FReleaseKeyObject = true;
                        }
                        HObj = ((TElPKCS11CryptoKey) RealKey).FHandle;
                        nestedVars.self.FActualKeyHandle = HObj;
                        nestedVars.self.FReleaseKeyHandle = false;
                    }
                    // PaddingUsed is still false on this path, so the lookup is always for the
                    // unpadded entry.
                    Idx = SBPKCS11Base.pkcs11AlgorithmConverter().find(nestedVars.self.FAlgorithm, nestedVars.self.FMode, 1, PaddingUsed);
                    if (Idx >= 0) {
                        Info = SBPKCS11Base.pkcs11AlgorithmConverter().getAlgorithmInfo(Idx);
                        Mech = Info.getMechanism();
                        nestedVars.self.FMechanism.mechanism = Mech;
                        nestedVars.self.FMechanism.pParameter = 0;
                        nestedVars.self.FMechanism.ulParameterLen = 0;
                    } else {
                        throw new EElPKCS11CryptoProviderError("Unsupported algorithm (%d)", new Object[]{Integer.valueOf(nestedVars.self.getAlgorithm())});
                    }
                } else /* if */ {
                    // Operation ordinal 7 looks up the algorithm with category 7 and no padding.
                    // For any other operation not matched above, no mechanism is set.
                    if (nestedVars.self.FOperation.fpcOrdinal() == 7) {
                        /* MAC operation? */
                        Idx = SBPKCS11Base.pkcs11AlgorithmConverter().find(nestedVars.self.FAlgorithm, 0, 7, false);
                        if (Idx >= 0) {
                            Info = SBPKCS11Base.pkcs11AlgorithmConverter().getAlgorithmInfo(Idx);
                            Mech = Info.getMechanism();
                            nestedVars.self.FMechanism.mechanism = Mech;
                            nestedVars.self.FMechanism.pParameter = 0;
                            nestedVars.self.FMechanism.ulParameterLen = 0;
                            // The key-handle step runs only for algorithms classed as MAC. A hash
                            // algorithm that reaches this branch gets a mechanism but no key
                            // handle.
                            if (SBConstants.isMACAlgorithm(nestedVars.self.FAlgorithm)) {
                                /* Fetch the key handle for MAC operation. */
                                if (!(((TElPKCS11CryptoKey) nestedVars.self.FKey).isGenericSecret())) {
                                    nestedVars.self.FActualKeyHandle = 0;
                                    nestedVars.self.FReleaseKeyHandle = false;
                                } else /* if */ {
                                    HObj = ((TElPKCS11CryptoKey) nestedVars.self.FKey).FHandle;
                                    nestedVars.self.FActualKeyHandle = HObj;
                                    nestedVars.self.FReleaseKeyHandle = false;
                                }
                            }
                        } else {
                            throw new EElPKCS11CryptoProviderError("Unsupported algorithm (%d)", new Object[]{Integer.valueOf(nestedVars.self.getAlgorithm())});
                        }
                    }
                }
            }
    }

    protected final TElPKCS11Module getModule() throws EElPKCS11CryptoProviderError {
        TElPKCS11Module result;
        result = null;
        // Throws instead of returning null when the provider is of another type or has no module.
        if ((FProvider instanceof TElPKCS11CryptoProvider) && (((TElPKCS11CryptoProvider) FProvider).FModule != null)) {
            result = ((TElPKCS11CryptoProvider) FProvider).FModule;
        }
        if (result == null) {
            throw new EElPKCS11CryptoProviderError("PKCS#11 module not found");
        }
        return result;
    }

    protected final TElPKCS11SessionInfo getSession() {
        try {
            TElPKCS11SessionInfo result;
            TElPKCS11Module M;
            result = null;
            M = getModule();
            // Linear search for the module session whose handle equals FSessionHandle.
            for (int i = 0, last = M.getSessionCount() - 1; i <= last; i++) {
                if (M.getSession(i).getHandle() == FSessionHandle) {
                    result = M.getSession(i);
                    break;
                }
            }
            if (result == null) {
                throw new EElPKCS11CryptoProviderError("PKCS#11 session not found");
            }
            return result;
        } catch (Throwable e) {
            // rethrow lets the checked provider error leave a method that declares no throws
            // clause.
            throw rethrow(e);
        }
    }

    public int getAlgorithm() {
        return FAlgorithm;
    }

    public int getAlgorithmClass() {
        return FProvider.getAlgorithmClass(FAlgorithm);
    }

    public long estimateOutputSize(long InSize) {
        // Ignores InSize and returns the key size in bytes plus one. For example, a 2048-bit key
        // gives 2048 >>> 3 = 256, so the result is 257. With no key, the result is 1.
        return ((long)((getKeySize() >>> 3)) + 1);
    }

    /* Key Operations */
    public int getKeySize() {
        int result;
        if (FKey == null) {
            result = 0;
        } else {
            result = FKey.getBits();
        }
        return result;
    }

    public void setKeySize(int Value) throws EElPKCS11CryptoProviderError {
        throw new EElPKCS11CryptoProviderError("Cannot modify read-only property");
    }

    public int getBlockSize() {
        try {
            // Thrown inside try so that rethrow can pass the checked error through the undeclared
            // getter.
            throw new EElPKCS11CryptoProviderError("Unsupported feature");
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public void setBlockSize(int Value) throws EElPKCS11CryptoProviderError {
        throw new EElPKCS11CryptoProviderError("Unsupported feature");
    }

    /* Hash/HMAC Context Operations */
    public int getDigestSize() throws EElPKCS11CryptoProviderError {
        throw new EElPKCS11CryptoProviderError("Unsupported feature");
    }

    public void setDigestSize(int Value) throws EElPKCS11CryptoProviderError {
        throw new EElPKCS11CryptoProviderError("Unsupported feature");
    }

    /* Symmetric Crypto Operations */
    public int getMode() {
        return 0;
    }

    public void setMode(int Value) throws EElPKCS11CryptoProviderError {
        throw new EElPKCS11CryptoProviderError("Cannot modify read-only property");
    }

    public int getPadding() {
        return 0;
    }

    public void setPadding(int Value) {
        /* do nothing */
    }

    /* Miscellaneous */
    public byte[] getContextProp(byte[] PropID, byte[] Default) {
        byte[] result;
        // Each known property ID is compared by content against its constant. An unknown ID
        // returns Default unchanged.
        if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_USE_ALGORITHM_PREFIX))) {
            result = SBCryptoProvUtils.getBufferFromBool(FUseAlgorithmPrefix);
        } else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_HASH_ALGORITHM))) {
            result = SBConstants.getOIDByAlgorithm(FHashAlgorithm);
        } else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_INPUT_IS_HASH))) {
            result = SBCryptoProvUtils.getBufferFromBool(FInputIsHash);
        } else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_HASH_FUNC_OID))) {
            result = SBUtils.cloneArray(FHashFuncOID);
        } else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_ALGORITHM_SCHEME))) {
            // OAEP is checked before PSS. With both flags false the scheme reported is PKCS#1.
            if (!(FUseOAEP)) {
                if (!(FUsePSS)) {
                    result = TByteArrayConst.assign(SBCryptoProvPKCS11.SB_ALGSCHEME_PKCS1);
                } else {
                    result = TByteArrayConst.assign(SBCryptoProvPKCS11.SB_ALGSCHEME_PSS);
                }
            } else {
                result = TByteArrayConst.assign(SBCryptoProvPKCS11.SB_ALGSCHEME_OAEP);
            }
        } else {
            result = Default;
        }
        return result;
    }

    /**
     * Unknown property IDs are ignored silently. The only value this method rejects is an
     * unrecognized algorithm scheme.
     */
    public void setContextProp(byte[] PropID, byte[] Value) 					{
        try
        {
            if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_USE_ALGORITHM_PREFIX))) {
                // A buffer that does not decode as a boolean falls back to false.
                FUseAlgorithmPrefix = SBCryptoProvUtils.getBoolFromBuffer(Value, false);
            } else {
                if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_HASH_ALGORITHM))) {
                    FHashAlgorithm = SBConstants.getAlgorithmByOID(Value, false);
                } else {
                    if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_INPUT_IS_HASH))) {
                        FInputIsHash = SBCryptoProvUtils.getBoolFromBuffer(Value, false);
                    } else {
                        if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_HASH_FUNC_OID))) {
                            FHashFuncOID = SBUtils.cloneArray(Value);
                        } else {
                            if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_ALGORITHM_SCHEME))) {
                                if (SBUtils.compareContent(Value, TByteArrayConst.assign_2(SBCryptoProvPKCS11.SB_ALGSCHEME_PKCS1))) {
                                    FUseOAEP = false;
                                    FUsePSS = false;
                                } else {
                                    if (SBUtils.compareContent(Value, TByteArrayConst.assign_2(SBCryptoProvPKCS11.SB_ALGSCHEME_OAEP))) {
                                        FUseOAEP = true;
                                        FUsePSS = false;
                                    } else {
                                        if (SBUtils.compareContent(Value, TByteArrayConst.assign_2(SBCryptoProvPKCS11.SB_ALGSCHEME_PSS))) {
                                            FUseOAEP = false;
                                            FUsePSS = true;
                                        } else {
                                            // Unrecognized scheme bytes raise an error, with the
                                            // value converted to a string in the message, and
                                            // leave both scheme flags unchanged.
                                            throw new EElPKCS11CryptoProviderError("Unsupported property value (%s)", new Object[]{SBUtils.binaryToString(Value)});
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

        }
        catch (Throwable e) {
            throw rethrow(e);
        }
    }

    protected final int getUsedHashFunction() {
        return FHashAlgorithm;
    }

    protected final byte[] getUsedHashFunctionOID() {
        // A null or empty stored OID falls back to the OID of the hash algorithm. Otherwise the
        // caller gets a copy, so the stored bytes cannot be changed through the result.
        return ((FHashFuncOID != null ? FHashFuncOID.length : 0)) <= 0 ? SBConstants.getOIDByHashAlgorithm(getUsedHashFunction()) : SBUtils.cloneArray(FHashFuncOID);
    }

    public TElCustomCryptoContext clone(TElCPParameters Params) 					{
        try
        {
            throw new EElPKCS11CryptoProviderError("Cannot clone a context");
        }
        catch (Throwable e) {
            throw rethrow(e);
        }
    }

    protected final void setMechanismParameter(byte[] Data) {
        // Frees the previous native copy before replacing it, so repeated calls do not keep older
        // pins alive.
        if (FMechanismParameterPin != null) {
            FMechanismParameterPin.free();
        }
        // The length is 0 when Data is null. The field keeps its own copy, separate from the
        // caller's array.
        FMechanismParameter = SBUtils.cloneArray(Data, 0, (Data != null ? Data.length : 0));
        FMechanismParameterPin = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(FMechanismParameter));
    }

    /**
     * Sets up no fields and acquires no session. Only the parameterized constructors run init.
     */
    public TElPKCS11CryptoContext() {
    }

    public static void initTypedConstsHelper() {
    }

    /**
     * The unchecked cast to T lets any Throwable, checked or not, be thrown without a throws
     * clause. Callers write "throw rethrow(e)" so the compiler sees that the method does not
     * return.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        initTypedConstsHelper();
    }

}
