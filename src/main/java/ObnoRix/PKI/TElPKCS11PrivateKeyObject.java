/*
 * Wraps a private-key object on a PKCS#11 token and exposes its attributes as typed properties.
 * Each getter either asks the token live through TElPKCS11Utils (module, session handle, object
 * handle, attribute number) or, when FUseCachedProperties is set, returns the FProp field that
 * readProperties filled earlier. Setters always write straight to the token and leave the cached
 * fields alone. createKeyMaterial builds a key-material object tied to the session and object
 * handles. In compatible mode, attributes 528 and 514 are never touched.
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

public class TElPKCS11PrivateKeyObject extends TElPKCS11KeyObject
{
    /**
     * Reflective callable that returns a private-key object and takes no extra arguments; the
     * create(Class) overload uses it to reach a static factory by name.
     */
    private static final class CreateNoArgsProcVar extends FpcBaseProcVarType
    {
        public CreateNoArgsProcVar()
        {
        }
        
        public CreateNoArgsProcVar(Object inst, String methodName, Class[] argTypes)
        {
            super(inst, methodName, argTypes);
        }
        
        public CreateNoArgsProcVar(TMethod meth)
        {
            super(meth);
        }
        
        /**
         * Runs the bound method with an empty argument array and casts its result, so a bound
         * method that returns another type fails here with ClassCastException.
         */
        public final TElPKCS11PrivateKeyObject invoke()
        {
            TElPKCS11PrivateKeyObject result = (TElPKCS11PrivateKeyObject)invokeObjectFunc(new Object[] {  });
            
            return result;
        }
    }
    
    // Dispatches to the create__fpcvirtualclassmethod__ of the given class via reflection
    public static TElPKCS11PrivateKeyObject create(Class<?> c)
    {
        CreateNoArgsProcVar procVar = new CreateNoArgsProcVar();
        // Binds a temporary callable to the static method of that name on class c, whose parameter
        // types must match exactly, then deep-copies the binding into procVar before invoking it.
        new CreateNoArgsProcVar(c, "create__fpcvirtualclassmethod__", new Class[] { Class.class }).fpcDeepCopy(procVar);
        return procVar.invoke();
    }
    
    /**
     * Default factory that the reflective create(Class) resolves to when c is this class; c itself
     * is not used here.
     */
    public static TElPKCS11PrivateKeyObject create__fpcvirtualclassmethod__(Class<?> c)
    {
        TElPKCS11PrivateKeyObject result = new TElPKCS11PrivateKeyObject();
        
        return result;
    }
    
    /**
     * Same reflective callable as above, but it forwards the six constructor arguments. The
     * primitive Handle and CompatibleMode are boxed into the argument array.
     */
    private static final class CreateWithArgsProcVar extends FpcBaseProcVarType
    {
        public CreateWithArgsProcVar()
        {
        }
        
        public CreateWithArgsProcVar(Object inst, String methodName, Class[] argTypes)
        {
            super(inst, methodName, argTypes);
        }
        
        public CreateWithArgsProcVar(TMethod meth)
        {
            super(meth);
        }
        
        public final TElPKCS11PrivateKeyObject invoke(TElPKCS11Module Module, TElPKCS11SessionInfo Session, TElPKCS11SlotInfo Slot, long Handle, boolean CompatibleMode, TElCustomCryptoProvider CryptoProvider)
        {
            TElPKCS11PrivateKeyObject result = (TElPKCS11PrivateKeyObject)invokeObjectFunc(new Object[] { Module, Session, Slot, Handle, Boolean.valueOf(CompatibleMode), CryptoProvider });
            
            return result;
        }
    }
    
    public static TElPKCS11PrivateKeyObject create(Class<?> c, TElPKCS11Module Module, TElPKCS11SessionInfo Session, TElPKCS11SlotInfo Slot, long Handle, boolean CompatibleMode, TElCustomCryptoProvider CryptoProvider)
    {
        CreateWithArgsProcVar procVar = new CreateWithArgsProcVar();
        // The parameter list must line up with create__fpcvirtualclassmethod__ below, including
        // Long.TYPE and Boolean.TYPE for the primitives. A mismatch means the lookup finds no
        // method.
        new CreateWithArgsProcVar(c, "create__fpcvirtualclassmethod__", new Class[] { Class.class, TElPKCS11Module.class, TElPKCS11SessionInfo.class, TElPKCS11SlotInfo.class, Long.TYPE, Boolean.TYPE, TElCustomCryptoProvider.class }).fpcDeepCopy(procVar);
        return procVar.invoke(Module, Session, Slot, Handle, CompatibleMode, CryptoProvider);
    }
    
    /**
     * Target of the reflective six-argument create; it passes everything unchanged to the matching
     * constructor.
     */
    public static TElPKCS11PrivateKeyObject create__fpcvirtualclassmethod__(Class<?> c, TElPKCS11Module Module, TElPKCS11SessionInfo Session, TElPKCS11SlotInfo Slot, long Handle, boolean CompatibleMode, TElCustomCryptoProvider CryptoProvider)
    {
        TElPKCS11PrivateKeyObject result = new TElPKCS11PrivateKeyObject(Module, Session, Slot, Handle, CompatibleMode, CryptoProvider);
        
        return result;
    }
    
    /**
     * Cached attribute values. readProperties fills them, and the getters return them only while
     * FUseCachedProperties is true. Before readProperties runs they hold Java defaults: false, and
     * null for FPropSubject.
     */
    protected boolean FPropAlwaysAuthenticate;
    protected boolean FPropAlwaysSensitive;
    protected boolean FPropCanDecrypt;
    protected boolean FPropCanSign;
    protected boolean FPropCanSignDetached;
    protected boolean FPropCanUnwrap;
    protected boolean FPropExtractable;
    protected boolean FPropNeverExtractable;
    protected boolean FPropSensitive;
    protected byte[] FPropSubject;
    protected boolean FPropWrapWithTrusted;
    
    /**
     * Releases the cached subject bytes before the base class tears down the rest of the object.
     */
    @Override
    public void Destroy()
    {
        byte[][] subjectHolder; 
        subjectHolder = new byte[1][];
        system.fpc_initialize_array_dynarr(subjectHolder, 0);
        // releaseArray takes the array through a one-slot holder so it can replace the reference.
        // Copying the slot back stores whatever it left there into FPropSubject.
        subjectHolder[0] = FPropSubject;
        SBUtils.releaseArray(subjectHolder);
        FPropSubject = subjectHolder[0];
        super.Destroy();
    }
    
    @Override
    protected void load()
    {
        super.load();
    }
    
    /**
     * Marks the instance as a private-key object. FObjectClass is set to 3 alongside the type
     * enum; unlike load, this does not call the base version.
     */
    @Override
    protected void init()
    {
        FObjectType = TSBPKCS11ObjectType.otPrivateKey;
        FObjectClass = 3L;
    }
    
    /**
     * Replaces any existing key material with a fresh instance for FKeyType, created through the
     * factory of the suitable crypto provider.
     */
    @Override
    protected void createKeyMaterial()
    {
        TElPublicKeyCryptoFactory Fac; 
        // The old material is freed and the field reset through a holder. If FKeyType is not a
        // public-key algorithm, FKeyMaterial therefore stays null afterwards.
        if (FKeyMaterial != null)
        {
            Object[] materialHolder; 
            materialHolder = new Object[1];
            materialHolder[0] = FKeyMaterial;
            SBUtils.freeAndNil(materialHolder);
            FKeyMaterial = (TElKeyMaterial)(materialHolder[0]);
        }
        
        if (SBConstants.isPublicKeyAlgorithm(FKeyType))
        {
            try
            {
                Fac = new TElPublicKeyCryptoFactory(getSuitableCryptoProvider());
                try
                {
                    // If the factory cannot build this key type, the result may be null, and the
                    // handle binding below is skipped.
                    FKeyMaterial = Fac.createKeyInstance(FKeyType);
                }
                finally
                {
                    Object[] factoryHolder; 
                    factoryHolder = new Object[1];
                    factoryHolder[0] = Fac;
                    // The factory is only needed to produce the instance, so the finally block
                    // frees it even if createKeyInstance throws.
                    SBUtils.freeAndNil(factoryHolder);
                    Fac = (TElPublicKeyCryptoFactory)(factoryHolder[0]);
                }
                
                // The material gets the session handle and the object handle so that later
                // operations act on this key on the token. Any exception in the try block is
                // caught and swallowed, so the method returns normally either way.
                if (FKeyMaterial != null)
                {
                    ((TElPublicKeyMaterial)(FKeyMaterial)).setSessionHandle(FSession.getHandle());
                    ((TElPublicKeyMaterial)(FKeyMaterial)).setKeyHandle(FHandle);
                }
            }
            catch (Throwable e) {}
        }
    }
    
    /**
     * Reads attribute 257 as a byte buffer, falling back to an empty array when the library
     * returns nothing usable. In cached mode it returns the stored array reference instead.
     */
    public final byte[] getSubject()
    {
        byte[] result;
        if (!FUseCachedProperties)
        {
            result = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 257L, SBUtils.emptyArray());
        }
        else
        {
            result = FPropSubject;
        }
        
        return result;
    }
    
    /**
     * Writes attribute 257 on the token. FPropSubject is not updated, so in cached mode getSubject
     * keeps returning the old bytes until readProperties runs again.
     */
    public final void setSubject(byte[] Value) throws Exception
    {
        TElPKCS11Utils.setBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 257L, Value);
    }
    
    /**
     * Every boolean getter from here on follows the same shape: a live read of one attribute
     * number with a default of false, or the matching cached field. This one pairs attribute 259
     * with FPropSensitive.
     */
    public final boolean getSensitive()
    {
        boolean result;
        if (!FUseCachedProperties)
        {
            result = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 259L, false);
        }
        else
        {
            result = FPropSensitive;
        }
        
        return result;
    }
    
    /**
     * Writes through to the token only, like every setter in this class. No setter exists for
     * attributes 357 and 356, so those two are read-only here.
     */
    public final void setSensitive(boolean Value) throws Exception
    {
        TElPKCS11Utils.setBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 259L, Value);
    }
    
    public final boolean getCanDecrypt()
    {
        boolean result;
        if (!FUseCachedProperties)
        {
            result = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 261L, false);
        }
        else
        {
            result = FPropCanDecrypt;
        }
        
        return result;
    }
    
    public final void setCanDecrypt(boolean Value) throws Exception
    {
        TElPKCS11Utils.setBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 261L, Value);
    }
    
    public final boolean getCanSign()
    {
        boolean result;
        if (!FUseCachedProperties)
        {
            result = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 265L, false);
        }
        else
        {
            result = FPropCanSign;
        }
        
        return result;
    }
    
    public final void setCanSign(boolean Value) throws Exception
    {
        TElPKCS11Utils.setBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 265L, Value);
    }
    
    public final boolean getCanSignDetached()
    {
        boolean result;
        if (!FUseCachedProperties)
        {
            result = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 264L, false);
        }
        else
        {
            result = FPropCanSignDetached;
        }
        
        return result;
    }
    
    public final void setCanSignDetached(boolean Value) throws Exception
    {
        TElPKCS11Utils.setBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 264L, Value);
    }
    
    public final boolean getCanUnwrap()
    {
        boolean result;
        if (!FUseCachedProperties)
        {
            result = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 263L, false);
        }
        else
        {
            result = FPropCanUnwrap;
        }
        
        return result;
    }
    
    public final void setCanUnwrap(boolean Value) throws Exception
    {
        TElPKCS11Utils.setBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 263L, Value);
    }
    
    public final boolean getExtractable()
    {
        boolean result;
        if (!FUseCachedProperties)
        {
            result = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 354L, false);
        }
        else
        {
            result = FPropExtractable;
        }
        
        return result;
    }
    
    public final void setExtractable(boolean Value) throws Exception
    {
        TElPKCS11Utils.setBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 354L, Value);
    }
    
    public final boolean getAlwaysSensitive()
    {
        boolean result;
        if (!FUseCachedProperties)
        {
            result = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 357L, false);
        }
        else
        {
            result = FPropAlwaysSensitive;
        }
        
        return result;
    }
    
    public final boolean getNeverExtractable()
    {
        boolean result;
        if (!FUseCachedProperties)
        {
            result = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 356L, false);
        }
        else
        {
            result = FPropNeverExtractable;
        }
        
        return result;
    }
    
    /**
     * In compatible mode, attribute 528 is never queried and the live path returns false. The
     * cached path still returns FPropWrapWithTrusted, which readProperties also forces to false in
     * that mode.
     */
    public final boolean getWrapWithTrusted()
    {
        boolean result;
        if (!FUseCachedProperties)
        {
            if (!FCompatibleMode)
            {
                result = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 528L, false);
            }
            else
            {
                result = false;
            }
            
        }
        else
        {
            result = FPropWrapWithTrusted;
        }
        
        return result;
    }
    
    /**
     * In compatible mode the call is silently ignored and nothing is written to the token.
     */
    public final void setWrapWithTrusted(boolean Value) throws Exception
    {
        if (!FCompatibleMode)
        {
            TElPKCS11Utils.setBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 528L, Value);
        }
        
    }
    
    /**
     * Same compatible-mode rule as WrapWithTrusted, applied to attribute 514 and
     * FPropAlwaysAuthenticate.
     */
    public final boolean getAlwaysAuthenticate()
    {
        boolean result;
        if (!FUseCachedProperties)
        {
            if (!FCompatibleMode)
            {
                result = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 514L, false);
            }
            else
            {
                result = false;
            }
            
        }
        else
        {
            result = FPropAlwaysAuthenticate;
        }
        
        return result;
    }
    
    /**
     * The value is dropped without error in compatible mode.
     */
    public final void setAlwaysAuthenticate(boolean Value) throws Exception
    {
        if (!FCompatibleMode)
        {
            TElPKCS11Utils.setBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 514L, Value);
        }
        
    }
    
    /**
     * Returns this concrete class so the base class can identify the runtime type.
     */
    @Override
    protected Class getClassType()
    {
        return TElPKCS11PrivateKeyObject.class;
    }
    
    /**
     * Fills every cache field with one token query per attribute, using the same numbers and
     * defaults as the live getters. That keeps the cached and live paths consistent at the moment
     * this method runs.
     */
    @Override
    public void readProperties() throws EElUnicodeError
    {
        // The base attributes are read first; the private-key attributes follow.
        super.readProperties();
        FPropSubject = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 257L, SBUtils.emptyArray());
        FPropSensitive = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 259L, false);
        FPropCanDecrypt = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 261L, false);
        FPropCanSign = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 265L, false);
        FPropCanSignDetached = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 264L, false);
        FPropCanUnwrap = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 263L, false);
        FPropExtractable = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 354L, false);
        FPropAlwaysSensitive = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 357L, false);
        FPropNeverExtractable = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 356L, false);
        // In compatible mode the two extra attributes are not queried and are set to false,
        // matching what the live getters report.
        if (!FCompatibleMode)
        {
            FPropWrapWithTrusted = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 528L, false);
            FPropAlwaysAuthenticate = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 514L, false);
        }
        else
        {
            FPropWrapWithTrusted = false;
            FPropAlwaysAuthenticate = false;
        }
        
    }
    
    /**
     * Creates an instance bound to no token object; the attribute getters need the module, session
     * and handle that the other constructor supplies.
     */
    public TElPKCS11PrivateKeyObject()
    {
        super();
    }
    
    /**
     * Binds the instance to a module, session, slot and object handle. The getters and setters use
     * the module, the session handle and the object handle on every live call.
     */
    public TElPKCS11PrivateKeyObject(TElPKCS11Module Module, TElPKCS11SessionInfo Session, TElPKCS11SlotInfo Slot, long Handle, boolean CompatibleMode, TElCustomCryptoProvider CryptoProvider)
    {
        super(Module, Session, Slot, Handle, CompatibleMode, CryptoProvider);
    }
    
    public static void fpc_init_typed_consts_helper()
    {
    }
    
    /**
     * Runs the typed-constant helper once when the class loads; its body is empty.
     */
    static
    {
        fpc_init_typed_consts_helper();
    }
}
