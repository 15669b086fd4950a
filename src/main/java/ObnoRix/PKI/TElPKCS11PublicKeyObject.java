/*
 * Wraps a public-key object on a PKCS#11 token, reached through the module, session handle and
 * object handle kept by the base class. Each attribute (subject, encrypt, verify, detached verify,
 * wrap, trusted) is either read live from the token on every getter call or, when
 * FUseCachedProperties is set, served from fields that readProperties fills in one pass. Setters
 * write straight to the token. createKeyMaterial builds key material for the key type through a
 * crypto factory and binds it to the same session and object handles. The static create methods
 * build instances through a method looked up by name on a given class.
 */
package ObnoRix.PKI;

import ObnoRix.Base.EElUnicodeError;
import ObnoRix.Base.SBConstants;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElCustomCryptoProvider;
import ObnoRix.Base.TElKeyMaterial;
import ObnoRix.Base.TElPublicKeyCryptoFactory;
import ObnoRix.Base.TElPublicKeyMaterial;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TElPKCS11PublicKeyObject extends TElPKCS11KeyObject
{

    static
    {
        fpc_init_typed_consts_helper();
    }
    
    /**
     * Tags the wrapper as a public-key object; FObjectClass holds the numeric class code paired
     * with that tag.
     */
    protected void init()
    {
        FObjectType = TSBPKCS11ObjectType.otPublicKey;
        FObjectClass = 2L;
    }
    
    protected void load() {
        super.load();
    }
    
    /**
     * Cached attribute copies, filled only by readProperties and returned by the getters when
     * FUseCachedProperties is true. Setters do not update them, so a cached getter keeps returning
     * the value read earlier until readProperties runs again.
     */
    protected boolean FPropCanEncrypt;
    protected boolean FPropCanVerify;
    protected boolean FPropCanVerifyDetached;
    protected boolean FPropCanWrap;
    protected byte[] FPropSubject;

    /**
     * Stays false in compatible mode, where the attribute is never queried.
     */
    protected boolean FPropTrusted;
    
    /**
     * Replaces any existing key material with a fresh instance for FKeyType, linked to this token
     * object so key operations go through the same session and handle.
     */
    protected void createKeyMaterial() 
    {
        // The old instance is passed through a one-element array so the helper can replace the
        // reference; the field takes whatever the helper leaves in that slot.
        if (FKeyMaterial != null)
        {
            Object[] os = {FKeyMaterial};
            SBUtils.freeAndNil(os);
            FKeyMaterial = (TElKeyMaterial) os[0];
        }
        
        // For a non-public-key type nothing new is created, and the field keeps what the release
        // step left.
        if (SBConstants.isPublicKeyAlgorithm(FKeyType))
        {
            try 
            {
                // The factory is short-lived: it is freed in the finally block even when
                // createKeyInstance throws.
                TElPublicKeyCryptoFactory Fac = new TElPublicKeyCryptoFactory(getSuitableCryptoProvider());
                try 
                {
                    
                    FKeyMaterial = Fac.createKeyInstance(FKeyType);
                }
                finally
                {
                    Object[] os = {Fac};
                    SBUtils.freeAndNil(os);
                    Fac = (TElPublicKeyCryptoFactory) os[0];
                }
                // The factory may return null for a type it cannot handle, so the handles are
                // attached only to a real instance.
                if (FKeyMaterial != null)
                {
                    ((TElPublicKeyMaterial)FKeyMaterial).setSessionHandle(FSession.getHandle());
                    (((TElPublicKeyMaterial)FKeyMaterial)).setKeyHandle(FHandle);
                }
            }
            catch(Throwable e)
            {
                // Ignore
            }
        
        }
    }

    
    /**
     * Reads every attribute in one pass after the base class's own attributes, passing false or an
     * empty array as the default argument.
     */
    public void readProperties() throws EElUnicodeError {
        super.readProperties();

        // The numeric attribute id must match the one used by the paired getter and setter; for
        // example, 257 appears here, in getSubject and in setSubject.
        FPropSubject = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(),
                FHandle, 257L, SBUtils.emptyArray());

        FPropCanEncrypt = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(),
                FHandle, 260L, false);

        FPropCanVerify = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(),
                FHandle, 267L, false);

        FPropCanVerifyDetached = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(),
                FHandle, 266L, false);

        FPropCanWrap = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle,
                262L, false);

        // Compatible mode skips this attribute entirely rather than asking the token for it.
        if (!FCompatibleMode)
        {
            FPropTrusted = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle,
                    134L, false);
        }
        else
        {
            FPropTrusted = false;
        }
    }

    /**
     * Used by the no-argument create path; module, session and handle are left to the base class.
     */
    public TElPKCS11PublicKeyObject()
    {
      super();
    }
    
    public TElPKCS11PublicKeyObject(TElPKCS11Module Module, TElPKCS11SessionInfo Session, TElPKCS11SlotInfo Slot, long Handle, boolean CompatibleMode, TElCustomCryptoProvider CryptoProvider)
    {
        super(Module, Session, Slot, Handle, CompatibleMode, CryptoProvider);
    }

    
    /**
     * The subject buffer is wrapped in a one-element array so releaseArray can act on it by
     * reference. The field is then written back before the base class tears down the rest.
     */
    public void Destroy()
    {
        byte[][] bs = new byte[1][];
        system.fpc_initialize_array_dynarr(bs, 0);
        bs[0] = FPropSubject;
        SBUtils.releaseArray(bs);
        FPropSubject = bs[0];
        super.Destroy();
    }

    
    /**
     * With caching off, this returns a fresh read from the token; with caching on, it returns the
     * buffer from the last readProperties, which may be null if that was never called.
     */
    public final byte[] getSubject()
    {
        if (!FUseCachedProperties)
        {
            return TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(),
                    FHandle, 257L, SBUtils.emptyArray());
        }
        else
        {
            return FPropSubject;
        }
    }
    
    /**
     * Writes to the token only; FPropSubject is not changed here.
     */
    public final void setSubject(byte[] Value) throws Exception {
        TElPKCS11Utils.setBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle,
                257L, Value);
    }

    public final boolean getCanEncrypt() {
        if (!FUseCachedProperties)
        {
            return TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle,
                260L, false);
        }
        else
        {
            return FPropCanEncrypt;
        }
    }

    public final void setCanEncrypt(boolean Value) throws Exception {
        TElPKCS11Utils.setBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 260L,
                Value);
    }

    
    public final boolean getCanVerify()
    {
        if (!FUseCachedProperties)
        {
            return TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle,
                267L, false);
        }
        else
        {
            return FPropCanVerify;
        }
    }

    
    public final void setCanVerify(boolean Value) throws Exception {
        TElPKCS11Utils.setBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 267L,
                Value);
    }

    
    public final boolean getCanVerifyDetached() {
        if (!FUseCachedProperties)
        {
            return TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(),
                    FHandle, 266L, false);
        }
        else
        {
            return FPropCanVerifyDetached;
        }
    }

    
    public final void setCanVerifyDetached(boolean Value) throws Exception 
    {
        TElPKCS11Utils.setBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle,
                266L, Value);
    }

    
    public final boolean getCanWrap()
    {
        if (!FUseCachedProperties)
        {
            return TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle,
                262L, false);
        }
        else
        {
            return FPropCanWrap;
        }
    }

    
    public final void setCanWrap(boolean Value) throws Exception {
        TElPKCS11Utils.setBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 262L,
                Value);
    }

    
    /**
     * Compatible mode yields false without touching the token. With caching on, the cached value
     * is used instead, and that value is also false in compatible mode.
     */
    public final boolean getTrusted()
    {
        if (!FUseCachedProperties)
        {
            if (!FCompatibleMode)
            {
                return TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle,
                        134L, false);
            }
            else
            {
                return false;
            }
        }
        else
        {
            return FPropTrusted;
        }
    }

    
    /**
     * In compatible mode the call does nothing and raises no error, so the value is silently
     * dropped.
     */
    public final void setTrusted(boolean Value) throws Exception {
        if (!FCompatibleMode)
        {
            TElPKCS11Utils.setBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle,
                    134L, Value);
        }
    }
    
    /**
     * Returns this class so that code typed against the base class can tell which concrete wrapper
     * it holds.
     */
    protected Class getClassType() {
        return TElPKCS11PublicKeyObject.class;
    }
    
    public static void fpc_init_typed_consts_helper()
    {
    }
    
    /**
     * Builds a proc var bound to cls and the method name create__fpcvirtualclassmethod__ with a
     * Class parameter. Whatever version of that name cls resolves to is what runs.
     */
    public static TElPKCS11PublicKeyObject create(Class<?> cls)
    {
        // The bound proc var is deep-copied into proc, and proc is what gets invoked.
        CreateNoArgsProcVar proc = new TElPKCS11PublicKeyObject.CreateNoArgsProcVar();
        ((CreateNoArgsProcVar)(new CreateNoArgsProcVar(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class}))).fpcDeepCopy(proc);
        return ((CreateNoArgsProcVar)proc).invoke();
    }
    
    /**
     * Same dispatch as the no-argument overload, with the parameter types listed so that the
     * seven-parameter overload is the one resolved.
     */
    public static TElPKCS11PublicKeyObject create(Class<?> cls, TElPKCS11Module Module, TElPKCS11SessionInfo Session, TElPKCS11SlotInfo Slot, long Handle, boolean CompatibleMode, TElCustomCryptoProvider CryptoProvider)
    {
        CreateArgsProcVar proc = new TElPKCS11PublicKeyObject.CreateArgsProcVar();
        ((CreateArgsProcVar)(new CreateArgsProcVar(cls, "create__fpcvirtualclassmethod__", new Class[]
                {
                    Class.class,
                    TElPKCS11Module.class,
                    TElPKCS11SessionInfo.class,
                    TElPKCS11SlotInfo.class,
                    long.class,
                    boolean.class,
                    TElCustomCryptoProvider.class
                }))).fpcDeepCopy(proc);
        return ((CreateArgsProcVar)proc).invoke(Module, Session, Slot, Handle, CompatibleMode, CryptoProvider);
    }
    
    /**
     * Target of the reflective lookup; cls is not used and a plain instance is returned.
     */
    public static TElPKCS11PublicKeyObject create__fpcvirtualclassmethod__(Class<?> cls)
    {
        TElPKCS11PublicKeyObject result = new TElPKCS11PublicKeyObject();
        return result;
    }
    public static TElPKCS11PublicKeyObject create__fpcvirtualclassmethod__(Class<?> cls, TElPKCS11Module Module, TElPKCS11SessionInfo Session, TElPKCS11SlotInfo Slot, long Handle, boolean CompatibleMode, TElCustomCryptoProvider CryptoProvider)
    {
        TElPKCS11PublicKeyObject result = new TElPKCS11PublicKeyObject(Module, Session, Slot, Handle, CompatibleMode, CryptoProvider);
        return result;
    }
    /**
     * Typed wrapper over the base proc var that casts the invoked function's result to this class.
     */
    private static final class CreateNoArgsProcVar extends FpcBaseProcVarType
    {
        public CreateNoArgsProcVar() {}
        public CreateNoArgsProcVar(Object instance, String methodName, Class[] parameterTypes)
        {
            super(instance, methodName, parameterTypes);
        }
        public CreateNoArgsProcVar(TMethod meth)
        {
            super(meth);
        }
        public final TElPKCS11PublicKeyObject invoke()
        {
            TElPKCS11PublicKeyObject result = (TElPKCS11PublicKeyObject)invokeObjectFunc(new Object[]
            {
            });
            return result;
        }
    }
    private static final class CreateArgsProcVar extends FpcBaseProcVarType
    {
        public CreateArgsProcVar() {}
        public CreateArgsProcVar(Object instance, String methodName, Class[] parameterTypes)
        {
            super(instance, methodName, parameterTypes);
        }
        public CreateArgsProcVar(TMethod meth)
        {
            super(meth);
        }
        /**
         * Handle and CompatibleMode are boxed into the Object array; the order must match the
         * parameter types given in create.
         */
        public final TElPKCS11PublicKeyObject invoke(TElPKCS11Module Module, TElPKCS11SessionInfo Session, TElPKCS11SlotInfo Slot, long Handle, boolean CompatibleMode, TElCustomCryptoProvider CryptoProvider)
        {
            TElPKCS11PublicKeyObject result = (TElPKCS11PublicKeyObject)invokeObjectFunc(new Object[]
            {
                Module,
                Session,
                Slot,
                Handle,
                CompatibleMode,
                CryptoProvider
            });
            return result;
        }
    }

}
