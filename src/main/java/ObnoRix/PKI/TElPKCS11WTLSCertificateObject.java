/*
 * Represents a WTLS certificate object on a PKCS#11 token. It exposes subject, issuer, value, URL
 * and two public-key hashes. Each getter either queries the token live through
 * TElPKCS11Utils.getBufferTypeAttribute or returns a field cached by readProperties, depending on
 * FUseCachedProperties. A live read that fails yields an empty array instead of an exception. The
 * static create methods build instances through reflective procedure variables bound to a class
 * argument. Destroy releases the cached arrays before the inherited teardown.
 */
package ObnoRix.PKI;

import ObnoRix.Base.EElUnicodeError;
import ObnoRix.Base.SBStrUtils;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElCustomCryptoProvider;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TElPKCS11WTLSCertificateObject extends TElPKCS11CertificateObject {
    /**
     * Wraps a reflective call to a no-argument factory and casts its result to this class.
     */
    private static final class CreateProcVar extends FpcBaseProcVarType {
        
        public CreateProcVar() {
            super();
        }

        
        public CreateProcVar(Object inst, String methodName, Class[] argTypes) {
            super(inst, methodName, argTypes);
        }

        
        public CreateProcVar(TMethod meth) {
            super(meth);
        }
        

        public final TElPKCS11WTLSCertificateObject invoke() {
            TElPKCS11WTLSCertificateObject result = (TElPKCS11WTLSCertificateObject)invokeObjectFunc(new Object[0]);
            return result;
        }
    }

    /**
     * Same as CreateProcVar, but forwards the six constructor arguments in declaration order. That
     * order must match the argTypes given in create.
     */
    private static final class CreateWithArgsProcVar extends FpcBaseProcVarType {
        
        public CreateWithArgsProcVar() {
            super();
        }

        
        public CreateWithArgsProcVar(Object inst, String methodName, Class[] argTypes) {
            super(inst, methodName, argTypes);
        }

        
        public CreateWithArgsProcVar(TMethod meth) {
            super(meth);
        }
        

        public final TElPKCS11WTLSCertificateObject invoke(TElPKCS11Module Module, TElPKCS11SessionInfo Session, TElPKCS11SlotInfo Slot, long Handle, boolean CompatibleMode, TElCustomCryptoProvider CryptoProvider) {
            TElPKCS11WTLSCertificateObject result = (TElPKCS11WTLSCertificateObject)invokeObjectFunc(new Object[]{Module, Session, Slot, Handle, CompatibleMode, CryptoProvider});
            return result;
        }
    }

    static{fpc_init_typed_consts_helper();}
    /**
     * Cache filled only by readProperties and returned by the getters when FUseCachedProperties is
     * set. Until then these fields hold whatever the constructor left.
     */
    protected byte[] FPropSubject;
    protected byte[] FPropIssuer;
    protected byte[] FPropValue;
    protected String FPropURL;
    protected byte[] FPropSubjectPublicKeyHash;
    protected byte[] FPropIssuerPublicKeyHash;
    
    @Override
    public void Destroy() {
        // Each cached array goes through its own one-element holder, so that one releaseArrays
        // call can replace every reference. The results are then written back to the fields.
        byte[][] sHolder = new byte[1][];
        system.fpc_initialize_array_dynarr(sHolder, 0);
        sHolder[0] = FPropSubject;
        byte[][] iHolder = new byte[1][];
        system.fpc_initialize_array_dynarr(iHolder, 0);
        iHolder[0] = FPropIssuer;
        byte[][] vHolder = new byte[1][];
        system.fpc_initialize_array_dynarr(vHolder, 0);
        vHolder[0] = FPropValue;
        byte[][] shpHolder = new byte[1][];
        system.fpc_initialize_array_dynarr(shpHolder, 0);
        shpHolder[0] = FPropSubjectPublicKeyHash;
        byte[][] ihpHolder = new byte[1][];
        system.fpc_initialize_array_dynarr(ihpHolder, 0);
        ihpHolder[0] = FPropIssuerPublicKeyHash;
        SBUtils.releaseArrays(sHolder, iHolder, vHolder, shpHolder, ihpHolder);
        FPropSubject = sHolder[0];
        FPropIssuer = iHolder[0];
        FPropValue = vHolder[0];
        FPropSubjectPublicKeyHash = shpHolder[0];
        FPropIssuerPublicKeyHash = ihpHolder[0];
        FPropURL = "";
    
        // The inherited teardown runs last, after this class's fields are released.
        super.Destroy();
    }
    
    @Override
    protected void init() {
        FObjectType = TSBPKCS11ObjectType.otWTLSCertificate;
        // Sets the class code the base object uses for this kind of token object.
        FObjectClass = 1L;
    }
    
    @Override
    protected void load() {
        super.load();
    }
    
    public final byte[] getSubject() {
        byte[] result;
        if (!FUseCachedProperties) {
            // A live read with code 257, the same code readProperties stores into FPropSubject. A
            // getter and readProperties must use matching codes, or cached and live results will
            // differ.
            result = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 257L, SBUtils.emptyArray());
        } else {
            result = FPropSubject;
        }
        
        return result;
    }
    
    public final byte[] getIssuer() {
        byte[] result;
        if (!FUseCachedProperties) {
            result = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 129L, SBUtils.emptyArray());
        } else {
            result = FPropIssuer;
        }
        
        return result;
    }
    
    public final void setIssuer(byte[] Value) throws Exception {
        // Writes straight to the token and does not touch FPropIssuer. In cached mode getIssuer
        // keeps returning the old issuer until readProperties runs again. Unlike the getters,
        // errors from this write propagate.
        TElPKCS11Utils.setBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 129L, Value);
    }
    
    public final byte[] getValue() {
        byte[] result;
        if (!FUseCachedProperties) {
            result = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 17L, SBUtils.emptyArray());
        } else {
            result = FPropValue;
        }
        
        return result;
    }
    
    public final String getURL() throws EElUnicodeError {
        String result;
        if (!FUseCachedProperties) {
            // Bytes are decoded as UTF-8, and bytes that are not valid UTF-8 raise EElUnicodeError
            // out of this getter.
            result = SBStrUtils.utf8ToStr(TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 137L, SBUtils.emptyArray()));
        } else {
            result = FPropURL;
        }
        
        return result;
    }
    
    public final byte[] getSubjectPublicKeyHash() {
        byte[] result;
        if (!FUseCachedProperties) {
            result = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 138L, SBUtils.emptyArray());
        } else {
            result = FPropSubjectPublicKeyHash;
        }
        
        return result;
    }
    
    public final byte[] getIssuerPublicKeyHash() {
        byte[] result;
        if (!FUseCachedProperties) {
            result = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 139L, SBUtils.emptyArray());
        } else {
            result = FPropIssuerPublicKeyHash;
        }
        
        return result;
    }
    
    @Override
    protected Class getClassType() {
        return TElPKCS11WTLSCertificateObject.class;
    }
    
    @Override
    public void readProperties() throws EElUnicodeError {
        // Inherited properties are read first, then the six attributes, using the same codes as
        // the live getters.
        super.readProperties();
    
        FPropSubject = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 257L, SBUtils.emptyArray());
        FPropIssuer = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 129L, SBUtils.emptyArray());
        FPropValue = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 17L, SBUtils.emptyArray());
        // A decoding failure here raises EElUnicodeError after the earlier fields are already
        // filled, so the cache may end up partly updated.
        FPropURL = SBStrUtils.utf8ToStr(TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 137L, SBUtils.emptyArray()));
        FPropSubjectPublicKeyHash = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 138L, SBUtils.emptyArray());
        FPropIssuerPublicKeyHash = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 139L, SBUtils.emptyArray());
    }
    
    public TElPKCS11WTLSCertificateObject() {
        super();
    }
    
    public TElPKCS11WTLSCertificateObject(TElPKCS11Module Module, TElPKCS11SessionInfo Session, TElPKCS11SlotInfo Slot, long Handle, boolean CompatibleMode, TElCustomCryptoProvider CryptoProvider) {
        super(Module, Session, Slot, Handle, CompatibleMode, CryptoProvider);
    }
    
    /**
     * Looks up the static create__fpcvirtualclassmethod__ on _cls rather than on this class. A
     * subclass's version therefore produces the instance, and the cast in invoke requires that
     * instance to be of this type.
     */
    public static TElPKCS11WTLSCertificateObject create(Class<?> _cls) {
        CreateProcVar procVar = new CreateProcVar();
        ((CreateProcVar)new CreateProcVar((Class)_cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class})).fpcDeepCopy(procVar);
        final CreateProcVar procVar1 = procVar;
        return procVar1.invoke();
    }
    
    public static TElPKCS11WTLSCertificateObject create(Class<?> _cls, TElPKCS11Module Module, TElPKCS11SessionInfo Session, TElPKCS11SlotInfo Slot, long Handle, boolean CompatibleMode, TElCustomCryptoProvider CryptoProvider) {
        CreateWithArgsProcVar procVar = new CreateWithArgsProcVar();
        ((CreateWithArgsProcVar)new CreateWithArgsProcVar((Class)_cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElPKCS11Module.class, TElPKCS11SessionInfo.class, TElPKCS11SlotInfo.class, Long.TYPE, Boolean.TYPE, TElCustomCryptoProvider.class})).fpcDeepCopy(procVar);
        return procVar.invoke(Module, Session, Slot, Handle, CompatibleMode, CryptoProvider);
    }
    
    public static TElPKCS11WTLSCertificateObject create__fpcvirtualclassmethod__(java.lang.Class<?> _cls) {
        
        TElPKCS11WTLSCertificateObject result = new TElPKCS11WTLSCertificateObject();
        return result;
    }
    
    public static TElPKCS11WTLSCertificateObject create__fpcvirtualclassmethod__(java.lang.Class<?> _cls, final TElPKCS11Module Module, final TElPKCS11SessionInfo Session, final TElPKCS11SlotInfo Slot, final long Handle, final boolean CompatibleMode, final TElCustomCryptoProvider CryptoProvider) {
        
        TElPKCS11WTLSCertificateObject result = new TElPKCS11WTLSCertificateObject(Module, Session, Slot, Handle, CompatibleMode, CryptoProvider);
        return result;
    }
    
    /**
     * Empty, and run once from the static initializer.
     */
    public static void fpc_init_typed_consts_helper() {
        
    }
}
