/*
 * Wraps a GOST key that lives in a crypto provider. Every getter, setter, import, export,
 * generate, compare and clear call is forwarded to the provider key FKey. Each constructor creates
 * FKey from FProvider after reset() sets the raw store format. Parameter-set OIDs are kept as key
 * properties on FKey, and loadParameters and saveParameters copy them between FKey and a
 * TElGOST3410AlgorithmIdentifier. The static create overloads build an instance through a
 * reflective procedure variable aimed at create__fpcvirtualclassmethod__, whose overloads each
 * call the matching constructor.
 */
package ObnoRix.Base;

import ObnoRix.PKI.EElPKCS11CryptoProviderError;
import ObnoRix.PKI.EElPKCS11ModuleError;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElGOST2001KeyMaterial extends TElPublicKeyMaterial {
    static {
        // The helper's body is empty, so loading the class does no further setup.
        fpc_init_typed_consts_helper();
    }

    @Override
    public void Destroy() {
        super.Destroy();
    }

    /**
     * Each constructor calls this before it creates FKey, so every instance starts in the raw
     * store format.
     */
    protected final void reset() {
        FStoreFormat = TSBKeyStoreFormat.ksfRaw;
    }

    @Override
    public boolean getValid() {
        // Validity and bit size come from the provider key alone; the wrapper caches neither
        // value.
        return FKey.getIsValid();
    }

    @Override
    public int getBits() {
        return FKey.getBits();
    }

    public final byte[] getParamSet() {
        // Passes null as the fallback argument where getQ and getD pass an empty array, so code
        // that reads parameter sets should allow for null.
        return FKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_PARAMSET), null);
    }

    public final void setParamSet(byte[] Value) {
        // The value goes straight onto FKey; loadParameters calls the three parameter setters in
        // the order public-key, digest, encryption.
        FKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_PARAMSET), Value);
    }

    public final byte[] getDigestParamSet() {
        return FKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_DIGEST_PARAMSET), null);
    }

    public final void setDigestParamSet(byte[] Value) {
        FKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_DIGEST_PARAMSET), Value);
    }

    public final byte[] getEncryptionParamSet() {
        return FKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_ENCRYPTION_PARAMSET), null);
    }

    public final void setEncryptionParamSet(byte[] Value) {
        FKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_ENCRYPTION_PARAMSET), Value);
    }

    public final byte[] getQ() {
        // Passes an empty array as the fallback, unlike the parameter-set getters, which pass
        // null.
        return FKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_Q), SBUtils.emptyArray());
    }

    public final void setQ(byte[] Value) {
        FKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_Q), Value);
    }

    public final byte[] getD() {
        return FKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_D), SBUtils.emptyArray());
    }

    public final void setD(byte[] Value) {
        FKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_D), Value);
    }

    @Override
    public void assign(TElKeyMaterial Source) {
        try {
            // Only another TElGOST2001KeyMaterial is accepted; any other source throws before the
            // current key is touched.
            if (!(Source instanceof TElGOST2001KeyMaterial)) {
                throw new EElPublicKeyCryptoError("Invalid key material type");
            }
            // The key is handed to releaseKey in a one-element array so the provider can replace
            // the reference, and the result is read back before the clone overwrites it.
            TElCustomCryptoKey[] keyLocal3 = new TElCustomCryptoKey[]{this.FKey};
            this.FProvider.releaseKey(keyLocal3);
            this.FKey = keyLocal3[0];
            // The copy is made by the source key's own provider, so it can come from a different
            // provider than this object's FProvider.
            this.FKey = ((TElGOST2001KeyMaterial) Source).FKey.getCryptoProvider().cloneKey(((TElGOST2001KeyMaterial) Source).FKey);
        } catch (Throwable undeclared) {
            // Checked exceptions from releaseKey or cloneKey leave unchanged through rethrow,
            // without a throws clause.
            throw rethrow(undeclared);
        }
    }

    @Override
    public Object clone() {
        Object result = null;
        // The new object shares this object's provider. Its constructor has already created a key,
        // which assign then releases and replaces with a clone of this key.
        TElKeyMaterial Res = ((TElKeyMaterial) (new TElGOST2001KeyMaterial(this.FProvider)));
        Res.assign(this);
        result = Res;
        return result;
    }

    @Override
    protected void internalGenerate(int Bits)
            throws EElCryptoProviderError, EElECError, EElSymmetricCryptoError, EElUnicodeError, NoSuchFieldException {
        TSBProgressFunc ProgressFunc = new TSBProgressFunc();
        // With no working thread the progress callback stays an unbound TSBProgressFunc. With one,
        // it is bound to that thread's progressHandler(long, long, TObject), so progress during
        // generation reaches the thread.
        if (this.FWorkingThread == null) {
            (new TSBProgressFunc()).fpcDeepCopy(ProgressFunc);
        } else {
            (new TSBProgressFunc((TElPublicKeyMaterialWorkingThread) this.FWorkingThread, "progressHandler", new Class[]{Long.TYPE, Long.TYPE, TObject.class})).fpcDeepCopy(ProgressFunc);
        }

        // Bits is passed on unchanged, with no provider parameters and no data object.
        this.FKey.generate(Bits, (TElCPParameters) null, ProgressFunc, (TObject) null);
    }

    public void generate()
            throws EElCryptoProviderError, EElECError, EElSymmetricCryptoError, EElUnicodeError, NoSuchFieldException {
        // Uses Bits = 0, so no size is chosen here; the result depends on how FKey.generate treats
        // 0 and on the parameter sets already stored on the key.
        this.internalGenerate(0);
    }

    @Override
    public void loadSecret(byte[] Buffer, int Index, int Size) {
        this.FKey.importSecret(Buffer, Index, Size, (TElCPParameters) null);
    }

    @Override
    public void saveSecret(byte[] Buffer, int Index, TSBInteger Size)
            throws EElBuiltInCryptoProviderError, EElCryptoKeyError, EElJCECryptoProviderError, EElOIDError,
            EElSymmetricCryptoError, EElPKCS11CryptoProviderError {
        // exportSecret takes the buffer and the size as one-element arrays so it can hand back new
        // values. Size.value goes in, and whatever exportSecret leaves in i_handler[0] is written
        // back into Size.
        byte[][] b_handler = new byte[][]{null};
        system.fpc_initialize_array_dynarr(b_handler, 0);
        b_handler[0] = Buffer;
        int[] i_handler = new int[]{Size.value};
        this.FKey.exportSecret(b_handler, Index, i_handler, (TElCPParameters) null);
        Buffer = b_handler[0];
        Size.value = i_handler[0];
    }

    @Override
    public void loadPublic(byte[] Buffer, int Index, int Size) throws EElBuiltInCryptoProviderError, EElCryptoKeyError, EElJCECryptoProviderError, EElPKCS11CryptoProviderError, EElPKCS11ModuleError, NoSuchFieldException {
        FKey.importPublic(Buffer, Index, Size, (TElCPParameters)null);
    }

    @Override
    public void savePublic(byte[] Buffer, int Index, TSBInteger Size)
            throws EElBuiltInCryptoProviderError, EElCryptoKeyError, EElJCECryptoProviderError, EElOIDError,
            EElSymmetricCryptoError, EElPKCS11CryptoProviderError {
        // Same handler scheme as saveSecret, but for the public part of the key.
        byte[][] b_handler = new byte[][]{null};
        system.fpc_initialize_array_dynarr(b_handler, 0);
        b_handler[0] = Buffer;
        int[] i_handler = new int[]{Size.value};
        this.FKey.exportPublic(b_handler, Index, i_handler, (TElCPParameters) null);
        Buffer = b_handler[0];
        Size.value = i_handler[0];
    }

    @Override
    public boolean equals(TElKeyMaterial Source, boolean PublicOnly) throws EElCryptoProviderError {
        // Source must not be null, because getKey is called on it; PublicOnly is passed to the key
        // comparison unchanged.
        return this.FKey.equals(Source.getKey(), PublicOnly, (TElCPParameters) null);
    }

    @Override
    public void clearSecret() {
        this.FKey.clearSecret();
    }

    @Override
    public void clearPublic() throws EElCryptoKeyError {
        this.FKey.clearPublic();
    }

    @Override
    public void loadParameters(TElAlgorithmIdentifier AlgorithmIdentifier) throws EElPublicKeyCryptoError {
        // A combined 34.11-with-34.10 signature identifier is accepted and leaves the key as it
        // is. A TElGOST3410AlgorithmIdentifier has its three parameter sets copied onto the key.
        // Any other type throws.
        if (!(AlgorithmIdentifier instanceof TElGOST3411WithGOST3410AlgorithmIdentifier)) {
            if (AlgorithmIdentifier instanceof TElGOST3410AlgorithmIdentifier) {
                this.setParamSet(((TElGOST3410AlgorithmIdentifier) AlgorithmIdentifier).getPublicKeyParamSet());
                this.setDigestParamSet(((TElGOST3410AlgorithmIdentifier) AlgorithmIdentifier).getDigestParamSet());
                this.setEncryptionParamSet(((TElGOST3410AlgorithmIdentifier) AlgorithmIdentifier).getEncryptionParamSet());
            } else {
                throw new EElPublicKeyCryptoError("Invalid key parameters");
            }
        }

    }

    @Override
    public void saveParameters(TElAlgorithmIdentifier AlgorithmIdentifier) throws EElPublicKeyCryptoError {
        // Only a TElGOST3410AlgorithmIdentifier can receive the values. Its setters clone each
        // array, so later changes to the identifier do not reach the key's stored properties, and
        // the reverse holds too.
        if (AlgorithmIdentifier instanceof TElGOST3410AlgorithmIdentifier) {
            ((TElGOST3410AlgorithmIdentifier) AlgorithmIdentifier).setPublicKeyParamSet(this.getParamSet());
            ((TElGOST3410AlgorithmIdentifier) AlgorithmIdentifier).setDigestParamSet(this.getDigestParamSet());
            ((TElGOST3410AlgorithmIdentifier) AlgorithmIdentifier).setEncryptionParamSet(this.getEncryptionParamSet());
        } else {
            throw new EElPublicKeyCryptoError("Invalid key parameters");
        }
    }

    public TElGOST2001KeyMaterial() {
        // Each constructor stores its arguments through the base constructor, runs reset(), then
        // asks FProvider for a new key of algorithm 29706 with index 0 and no parameters.
        super((TElCustomCryptoProvider) null);
        this.reset();
        this.FKey = this.FProvider.createKey(29706, 0, (TElCPParameters) null);
    }

    public TElGOST2001KeyMaterial(TElCustomCryptoProvider Prov) {
        super(Prov);
        this.reset();
        this.FKey = this.FProvider.createKey(29706, 0, (TElCPParameters) null);
    }

    public TElGOST2001KeyMaterial(TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Prov) {
        super(Manager, Prov);
        this.reset();
        this.FKey = this.FProvider.createKey(29706, 0, (TElCPParameters) null);
    }

    public static TElGOST2001KeyMaterial create(Class<?> c) {
        // Builds a procedure variable from class c, the method name
        // create__fpcvirtualclassmethod__ and its parameter types, deep-copies it into pv and
        // invokes it. The result is whatever that method returns, cast to TElGOST2001KeyMaterial.
        CreateNoArgs pv = new CreateNoArgs();
        (new CreateNoArgs(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class})).fpcDeepCopy(pv);
        return pv.invoke();
    }

    public static TElGOST2001KeyMaterial create(Class<?> c, TElCustomCryptoProvider Prov) {
        // Same scheme as the no-argument create, with Prov passed through as the call argument.
        CreateWithProvider pv = new CreateWithProvider();
        (new CreateWithProvider(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElCustomCryptoProvider.class})).fpcDeepCopy(pv);
        return pv.invoke(Prov);
    }

    public static TElGOST2001KeyMaterial create(Class<?> c, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Prov) {
        // Same scheme, with Manager and Prov passed through in that order.
        CreateWithManagerAndProvider pv = new CreateWithManagerAndProvider();
        (new CreateWithManagerAndProvider(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class})).fpcDeepCopy(pv);
        return pv.invoke(Manager, Prov);
    }

    public static TElGOST2001KeyMaterial create__fpcvirtualclassmethod__(Class<?> self) {
        // self is ignored; each overload calls the constructor that takes the same remaining
        // arguments.
        TElGOST2001KeyMaterial result = new TElGOST2001KeyMaterial();
        return result;
    }

    public static TElGOST2001KeyMaterial create__fpcvirtualclassmethod__(Class<?> self, TElCustomCryptoProvider Prov) {
        TElGOST2001KeyMaterial result = new TElGOST2001KeyMaterial(Prov);
        return result;
    }

    public static TElGOST2001KeyMaterial create__fpcvirtualclassmethod__(Class<?> self, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Prov) {
        TElGOST2001KeyMaterial result = new TElGOST2001KeyMaterial(Manager, Prov);
        return result;
    }

    public static void fpc_init_typed_consts_helper() {}

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast lets any Throwable leave without a throws clause. The
        // RuntimeException return type lets callers write throw rethrow(...) so the compiler sees
        // that the path ends.
        throw (T) thrown;
    }

    /**
     * Procedure-variable type for the no-argument create: invoke calls the bound method with an
     * empty argument array and casts the object it returns.
     */
    private static final class CreateNoArgs extends FpcBaseProcVarType {

        public CreateNoArgs() {
        }

        public CreateNoArgs(Object instance, String methodName, Class[] arguments) {
            super(instance, methodName, arguments);
        }

        public CreateNoArgs(TMethod method) {
            super(method);
        }

        public final TElGOST2001KeyMaterial invoke() {
            TElGOST2001KeyMaterial result = (TElGOST2001KeyMaterial) this.invokeObjectFunc(new Object[0]);
            return result;
        }
    }

    /**
     * Procedure-variable type for create with a provider; invoke passes Prov as the only argument.
     */
    private static final class CreateWithProvider extends FpcBaseProcVarType {

        public CreateWithProvider() {
        }

        public CreateWithProvider(Object instance, String methodName, Class[] arguments) {
            super(instance, methodName, arguments);
        }

        public CreateWithProvider(TMethod method) {
            super(method);
        }

        public final TElGOST2001KeyMaterial invoke(TElCustomCryptoProvider Prov) {
            TElGOST2001KeyMaterial result = (TElGOST2001KeyMaterial) this.invokeObjectFunc(new Object[]{Prov});
            return result;
        }
    }

    /**
     * Procedure-variable type for create with a manager and a provider; invoke passes both,
     * manager first.
     */
    private static final class CreateWithManagerAndProvider extends FpcBaseProcVarType {

        public CreateWithManagerAndProvider() {
        }

        public CreateWithManagerAndProvider(Object instance, String methodName, Class[] arguments) {
            super(instance, methodName, arguments);
        }

        public CreateWithManagerAndProvider(TMethod method) {
            super(method);
        }

        public final TElGOST2001KeyMaterial invoke(TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Prov) {
            TElGOST2001KeyMaterial result = (TElGOST2001KeyMaterial) this.invokeObjectFunc(new Object[]{Manager, Prov});
            return result;
        }
    }
}
