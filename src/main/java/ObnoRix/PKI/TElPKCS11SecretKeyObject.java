/*
 * Represents a secret key object on a PKCS#11 token and exposes its usage, extractability,
 * checksum and trust attributes through getters and setters. Each getter either queries the token
 * live through TElPKCS11Utils, using the module, the session handle and the object handle, or
 * returns the matching FProp field when FUseCachedProperties is set. Those cached fields are
 * filled only by readProperties, so cached values reflect the token as of the last call to it.
 * Setters write straight to the token and never touch the cached fields. In compatible mode the
 * checksum and trust attributes are not read from the token and default to an empty array or
 * false.
 */
package ObnoRix.PKI;

import ObnoRix.Base.EElUnicodeError;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElCustomCryptoProvider;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TElPKCS11SecretKeyObject extends TElPKCS11KeyObject 
{
	/**
	 * Cached attribute copies are returned by the getters only when FUseCachedProperties is true.
	 * They keep Java defaults (false, and a null checksum) until readProperties runs.
	 */
	protected boolean FPropSensitive;
	protected boolean FPropCanEncrypt;
	protected boolean FPropCanDecrypt;
	protected boolean FPropCanSign;
	protected boolean FPropCanVerify;
	protected boolean FPropCanWrap;
	protected boolean FPropCanUnwrap;
	protected boolean FPropExtractable;
	protected boolean FPropAlwaysSensitive;
	protected boolean FPropNeverExtractable;
	protected byte[] FPropChecksum;
	protected boolean FPropWrapWithTrusted;
	protected boolean FPropTrusted;

	static
	{
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * Releases the cached checksum before running the base class teardown.
	 */
	@Override 
	public void Destroy()
	{
		// releaseArray takes the array by reference, so pass it through a one-element holder
		byte[][] bs = new byte[1][];
		system.fpc_initialize_array_dynarr(bs, 0);
		bs[0] = FPropChecksum;
		SBUtils.releaseArray(bs);
		// Store the holder's value back after releaseArray, so the field holds what releaseArray
		// left there rather than the released array.
		FPropChecksum = bs[0];
		super.Destroy();
	}
	
	@Override 
	protected void load()/*override*/
	{
		super.load();
	}
	
	/**
	 * Tags the object as a secret key. There is no super call, so none of the base class's init
	 * logic runs from here.
	 */
	@Override 
	protected void init()/*override*/
	{
		FObjectType = TSBPKCS11ObjectType.otSecretKey;
		FObjectClass = 4L;
	}
	
	/**
	 * Does nothing, so no key material is built for this object type.
	 */
	@Override 
	protected void createKeyMaterial()/*override*/
	{
	}
	
	/**
	 * In live mode this asks the token on every call, with false as the default passed to
	 * getBooleanAttribute. Otherwise it returns the snapshot taken by readProperties.
	 */
	public final boolean getSensitive()
	{
		return (!FUseCachedProperties) ? TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 259L, false) : FPropSensitive;
	}
	/**
	 * Writes to the token only. With caching on, getSensitive keeps returning the old
	 * FPropSensitive until readProperties runs again. Exceptions from the token propagate to the
	 * caller.
	 */
	public final void setSensitive(boolean Value) throws Exception
	{
		TElPKCS11Utils.setBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 259L, Value);
	}
	
	public final boolean getCanEncrypt()
	{
		return (!FUseCachedProperties) ? TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 260L, false) : FPropCanEncrypt;
	}
	/**
	 * Unlike setSensitive, any checked exception is wrapped in a RuntimeException, so callers need
	 * no throws clause but must catch unchecked exceptions to handle token errors.
	 */
	public final void setCanEncrypt(boolean Value)
	{
		try
		{
			TElPKCS11Utils.setBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 260L, Value);
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}
	public final boolean getCanDecrypt()
	{
		return (!FUseCachedProperties) ? TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 261L, false) : FPropCanDecrypt;
	}
	public final void setCanDecrypt(boolean Value) throws Exception
	{
		TElPKCS11Utils.setBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 261L, Value);
	}
	public final boolean getCanSign()
	{
		return (!FUseCachedProperties) ? TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 264L, false) : FPropCanSign;
	}
	public final void setCanSign(boolean Value) throws Exception
	{
		TElPKCS11Utils.setBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 264L, Value);
	}
	
	public final boolean getCanVerify()
	{
		return (!FUseCachedProperties) ? TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 266L, false) : FPropCanVerify;
	}
	public final void setCanVerify(boolean Value) throws Exception
	{
		TElPKCS11Utils.setBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 266L, Value);
	}
	
	public final boolean getCanWrap()
	{
		return (!FUseCachedProperties) ? TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 262L, false) : FPropCanWrap;
	}
	/**
	 * Wraps checked exceptions in RuntimeException, the same way setCanEncrypt does.
	 */
	public final void setCanWrap(boolean Value)
	{
		try
		{
			TElPKCS11Utils.setBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 262L, Value);
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}
	
	public final boolean getCanUnwrap()
	{
		return (!FUseCachedProperties) ? TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 263L, false) : FPropCanUnwrap;
	}
	/**
	 * Wraps checked exceptions in RuntimeException, the same way setCanEncrypt does.
	 */
	public final void setCanUnwrap(boolean Value)
	{
		try
		{
			TElPKCS11Utils.setBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 263L, Value);
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}
	
	public final boolean getExtractable()
	{
		return (!FUseCachedProperties) ? TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 354L, false) : FPropExtractable;
	}
	public final void setExtractable(boolean Value) throws Exception
	{
		TElPKCS11Utils.setBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 354L, Value);
	}
	
	public final boolean getAlwaysSensitive()
	{
		return (!FUseCachedProperties) ? TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 357L, false) : FPropAlwaysSensitive;
	}
	
	public final boolean getNeverExtractable()
	{
		return (!FUseCachedProperties) ? TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 356L, false) : FPropNeverExtractable;
	}
	
	/**
	 * There are three outcomes. Cached mode returns FPropChecksum, which is null if readProperties
	 * never ran. Live mode outside compatible mode reads the buffer attribute with an empty array
	 * as the default. Live mode in compatible mode returns an empty array without contacting the
	 * token.
	 */
	public final byte[] getChecksum()
	{
		if (!FUseCachedProperties)
			return (FCompatibleMode == false) ? TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 144L, SBUtils.emptyArray()) : SBUtils.emptyArray();
		else
			return FPropChecksum;
	}
	
	/**
	 * Follows the same three-way pattern as getChecksum, with false instead of an empty array.
	 */
	public final boolean getWrapWithTrusted()
	{
		if (!FUseCachedProperties)
			return (FCompatibleMode == false) ? TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 528L, false) : false;
		else
			return FPropWrapWithTrusted;
	}
	/**
	 * In compatible mode the call is silently ignored, and the live getter then reports false
	 * regardless of Value.
	 */
	public final void setWrapWithTrusted(boolean Value) throws Exception
	{
		if (!FCompatibleMode)
			TElPKCS11Utils.setBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 528L, Value);
	}
	
	/**
	 * Follows the same cached, live and compatible-mode split as getWrapWithTrusted.
	 */
	public final boolean getTrusted()
	{
		if (!FUseCachedProperties)
			return (FCompatibleMode == false) ? TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 134L, false) : false;
		else
			return FPropTrusted;
	}
	/**
	 * Ignored in compatible mode, matching setWrapWithTrusted.
	 */
	public final void setTrusted(boolean Value) throws Exception
	{
		if (!FCompatibleMode)
			TElPKCS11Utils.setBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 134L, Value);
	}

	
	@Override 
	protected Class getClassType()
	{
		return TElPKCS11SecretKeyObject.class;
	}
	
	/**
	 * Snapshots the attributes into the FProp fields, with the base class's attributes read first
	 * through super. It uses the same attribute codes and defaults as the individual live getters,
	 * so cached and live reads agree at the moment of the call.
	 */
	@Override 
	public void readProperties() throws EElUnicodeError/*override*/
	{
		super.readProperties();
		FPropSensitive = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 259L, false);
		FPropCanEncrypt = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 260L, false);
		FPropCanDecrypt = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 261L, false);
		FPropCanSign = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 264L, false);
		FPropCanVerify = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 266L, false);
		FPropCanWrap = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 262L, false);
		FPropCanUnwrap = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 263L, false);
		FPropExtractable = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 354L, false);
		FPropAlwaysSensitive = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 357L, false);
		FPropNeverExtractable = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 356L, false);
		// Compatible mode skips these three token reads and stores the same values the live
		// getters return in that mode. Toggling FUseCachedProperties therefore does not change
		// their results.
		if (!FCompatibleMode)
		{
			FPropChecksum = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 144L, SBUtils.emptyArray());
			FPropWrapWithTrusted = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 528L, false);
			FPropTrusted = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 134L, false);
		}
		else
		{
			FPropChecksum = SBUtils.emptyArray();
			FPropWrapWithTrusted = false;
			FPropTrusted = false;
		}
	}
	
	/**
	 * Leaves module, session and handle unset. It is used by the one-argument create path.
	 */
	public TElPKCS11SecretKeyObject()
	{
	
	}
	
	public TElPKCS11SecretKeyObject(TElPKCS11Module Module, TElPKCS11SessionInfo Session, TElPKCS11SlotInfo Slot, long Handle, boolean CompatibleMode, TElCustomCryptoProvider CryptoProvider) 
	{
		super(Module, Session, Slot, Handle, CompatibleMode, CryptoProvider);
	}

    /**
     * Builds the instance indirectly. A proc var is bound by name and parameter types to
     * create__fpcvirtualclassmethod__ with c as the target, deep-copied into procVar, and then
     * invoked.
     */
    public static TElPKCS11SecretKeyObject create(Class<?> c) {
        CreateNoArgsProcVar procVar = new CreateNoArgsProcVar();
        (new CreateNoArgsProcVar(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class})).fpcDeepCopy(procVar);
        return procVar.invoke();
    }
    /**
     * The Class array names a leading Class, the primitive long and boolean types and the other
     * parameter types in order, so that it describes the seven-parameter overload rather than the
     * one-parameter one.
     */
    public static TElPKCS11SecretKeyObject create(Class<?> c, TElPKCS11Module Module, TElPKCS11SessionInfo Session, TElPKCS11SlotInfo Slot, long Handle, boolean CompatibleMode, TElCustomCryptoProvider CryptoProvider) {
        CreateArgsProcVar procVar = new CreateArgsProcVar();
        (new CreateArgsProcVar(c, "create__fpcvirtualclassmethod__", new Class[]{ Class.class, TElPKCS11Module.class, TElPKCS11SessionInfo.class, TElPKCS11SlotInfo.class, Long.TYPE, Boolean.TYPE, TElCustomCryptoProvider.class})).fpcDeepCopy(procVar);
        return procVar.invoke(Module, Session, Slot, Handle, CompatibleMode, CryptoProvider);
    }

    /**
     * Ignores c and always constructs a TElPKCS11SecretKeyObject with the no-argument constructor.
     */
    public static TElPKCS11SecretKeyObject create__fpcvirtualclassmethod__(Class<?> c) {
        TElPKCS11SecretKeyObject result = new TElPKCS11SecretKeyObject();
        return result;
    }

    /**
     * Ignores c and forwards every other argument unchanged to the full constructor.
     */
    public static TElPKCS11SecretKeyObject create__fpcvirtualclassmethod__(Class<?> c, TElPKCS11Module Module, TElPKCS11SessionInfo Session, TElPKCS11SlotInfo Slot, long Handle, boolean CompatibleMode, TElCustomCryptoProvider CryptoProvider) {
        TElPKCS11SecretKeyObject result = new TElPKCS11SecretKeyObject(Module, Session, Slot, Handle, CompatibleMode, CryptoProvider);
        return result;
    }

    /**
     * Typed wrapper whose invoke casts the untyped result of invokeObjectFunc to
     * TElPKCS11SecretKeyObject.
     */
    private static final class CreateNoArgsProcVar extends FpcBaseProcVarType {
        public CreateNoArgsProcVar() {
        }

        public CreateNoArgsProcVar(Object inst, String methodName, Class[] argTypes) {
            super(inst, methodName, argTypes);
        }

        public CreateNoArgsProcVar(TMethod meth) {
            super(meth);
        }


        public final TElPKCS11SecretKeyObject invoke() {
            final TElPKCS11SecretKeyObject rv = (TElPKCS11SecretKeyObject)invokeObjectFunc(new Object[0]);
            return rv;
        }
    }

    /**
     * Typed wrapper for the six-argument path. Handle and CompatibleMode are boxed into Long and
     * Boolean when placed in the argument array.
     */
    private static final class CreateArgsProcVar extends FpcBaseProcVarType {
        public CreateArgsProcVar() {
        }

        public CreateArgsProcVar(Object inst, String methodName, Class[] argTypes) {
            super(inst, methodName, argTypes);
        }

        public CreateArgsProcVar(TMethod meth) {
            super(meth);
        }


        public final TElPKCS11SecretKeyObject invoke(TElPKCS11Module Module, TElPKCS11SessionInfo Session, TElPKCS11SlotInfo Slot, long Handle, boolean CompatibleMode, TElCustomCryptoProvider CryptoProvider) {
            final TElPKCS11SecretKeyObject rv = (TElPKCS11SecretKeyObject)invokeObjectFunc(new Object[]{ Module, Session, Slot, Handle, CompatibleMode, CryptoProvider});
            return rv;
        }
    }

    public static void fpc_init_typed_consts_helper()
    {
    }
}
