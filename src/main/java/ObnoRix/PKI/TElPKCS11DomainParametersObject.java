/*
 * Wraps a PKCS#11 domain parameters object and exposes its key type both as the raw PKCS#11 number
 * and as the library's own key type code. Each getter either queries the token's key type
 * attribute through TElPKCS11Utils or, when FUseCachedProperties is set, returns the values stored
 * by readProperties. The static create methods resolve create__fpcvirtualclassmethod__ by name on
 * the given class and invoke it.
 */
package ObnoRix.PKI;

import ObnoRix.Base.EElUnicodeError;
import ObnoRix.Base.TElCustomCryptoProvider;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TElPKCS11DomainParametersObject extends TElPKCS11Object
{
	static
	{
		{
			fpc_init_typed_consts_helper();
		}
	}

	protected int FPropKeyType;

	/**
	 * Holds the raw key type after readProperties has narrowed it to int; values that fit in 31
	 * bits come back unchanged when getPKCS11KeyType widens them to long.
	 */
	protected int FPropPKCS11KeyType;

	/**
	 * Marks this wrapper as a domain parameters object; the base init is not called.
	 */
	protected void init()  
	{
		FObjectType = TSBPKCS11ObjectType.otDomainParameters;
		// CKO_DOMAIN_PARAMETERS
		FObjectClass = 6L;
	}

	protected void load()   
	{
		super.load();
	}

	// Attribute type 256 = CKA_KEY_TYPE
	public final int getKeyType() 
	{
		int result = 0;
		// Live mode reads the raw value, narrows it to int and maps it through
		// convertPKCS11KeyTypeToSBBKeyType, while cached mode returns the mapped value stored by
		// readProperties.
		if (!FUseCachedProperties)
			result = TElPKCS11Utils.convertPKCS11KeyTypeToSBBKeyType(TElPKCS11Utils.class, (int)TElPKCS11Utils.getULongAttribute(TElPKCS11Utils.class, FModule,  FSession.getHandle(),  FHandle, 256L, 0L));
		else
			result = FPropKeyType;
		return result;
	}

	public final long getPKCS11KeyType() 
	{
		long result = 0;
		// Returns the unmapped number; the cached path widens the int field back to long.
		if (!FUseCachedProperties)
			result = TElPKCS11Utils.getULongAttribute(TElPKCS11Utils.class, FModule,  FSession.getHandle(),  FHandle, 256L, 0L);
		else
			result = FPropPKCS11KeyType;
		return result;
	}

	protected Class getClassType() 
	{
		return TElPKCS11DomainParametersObject.class;
	}

	public void readProperties() throws 
	    EElUnicodeError
	{
		// Base attributes are read first. The key type attribute is then queried twice, once for
		// the mapped code and once for the raw number, so two token round trips fill the two
		// fields.
		super.readProperties();
		FPropKeyType = TElPKCS11Utils.convertPKCS11KeyTypeToSBBKeyType(TElPKCS11Utils.class, (int)TElPKCS11Utils.getULongAttribute(TElPKCS11Utils.class, FModule,  FSession.getHandle(),  FHandle, 256L, 0L));
		FPropPKCS11KeyType = (int)TElPKCS11Utils.getULongAttribute(TElPKCS11Utils.class, FModule,  FSession.getHandle(),  FHandle, 256L, 0L);
	}

	public TElPKCS11DomainParametersObject() 
	{
		super();
	}

	public TElPKCS11DomainParametersObject(TElPKCS11Module Module, TElPKCS11SessionInfo Session, TElPKCS11SlotInfo Slot, 
	    long Handle, boolean CompatibleMode, TElCustomCryptoProvider CryptoProvider) 
	{
		super(Module, Session, Slot, Handle, CompatibleMode, CryptoProvider);
	}

	public static TElPKCS11DomainParametersObject create(Class<?> cls) 
	{
		// Resolves create__fpcvirtualclassmethod__ with a single Class parameter on cls,
		// deep-copies the bound callable into m and invokes it, letting the class passed in choose
		// the creation method.
		CreateNoArgsProcVar m = new CreateNoArgsProcVar(); new CreateNoArgsProcVar(cls, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class}).fpcDeepCopy(m); return m.invoke();
	}

	public static TElPKCS11DomainParametersObject create(Class<?> cls, TElPKCS11Module Module, TElPKCS11SessionInfo Session, TElPKCS11SlotInfo Slot, long Handle, boolean CompatibleMode, TElCustomCryptoProvider CryptoProvider) 
	{
		// Same dispatch as above, with the six constructor arguments added to the lookup signature
		// and passed through to the resolved method.
		CreateWithArgsProcVar m = new CreateWithArgsProcVar(); new CreateWithArgsProcVar(cls, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class, TElPKCS11Module.class, TElPKCS11SessionInfo.class, TElPKCS11SlotInfo.class, long.class, boolean.class, TElCustomCryptoProvider.class}).fpcDeepCopy(m); return m.invoke(Module, Session, Slot, Handle, CompatibleMode, CryptoProvider);
	}

	public static TElPKCS11DomainParametersObject create__fpcvirtualclassmethod__(Class<?> cls) 
	{
		TElPKCS11DomainParametersObject result;
		result = new TElPKCS11DomainParametersObject();
		return result;
	}

	public static TElPKCS11DomainParametersObject create__fpcvirtualclassmethod__(Class<?> cls, TElPKCS11Module Module, TElPKCS11SessionInfo Session, TElPKCS11SlotInfo Slot, long Handle, boolean CompatibleMode, TElCustomCryptoProvider CryptoProvider) 
	{
		TElPKCS11DomainParametersObject result;
		result = new TElPKCS11DomainParametersObject(Module, Session, Slot, Handle, CompatibleMode, CryptoProvider);
		return result;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * Typed wrapper around the bound creation method that casts its result to this class.
	 */
	private static final class CreateNoArgsProcVar extends FpcBaseProcVarType
	{
		public CreateNoArgsProcVar() { }
		public CreateNoArgsProcVar(Object instance, String methodName, Class<?>[] methodArgs) { super(instance, methodName, methodArgs); }
		public CreateNoArgsProcVar(TMethod aMethod) { super(aMethod); }
		public final TElPKCS11DomainParametersObject invoke() { return (TElPKCS11DomainParametersObject)invokeObjectFunc(new Object[]{}); }
	}

	private static final class CreateWithArgsProcVar extends FpcBaseProcVarType
	{
		public CreateWithArgsProcVar() { }
		public CreateWithArgsProcVar(Object instance, String methodName, Class<?>[] methodArgs) { super(instance, methodName, methodArgs); }
		public CreateWithArgsProcVar(TMethod aMethod) { super(aMethod); }
		public final TElPKCS11DomainParametersObject invoke(TElPKCS11Module Module, TElPKCS11SessionInfo Session, TElPKCS11SlotInfo Slot, 
		    long Handle, boolean CompatibleMode, TElCustomCryptoProvider CryptoProvider) 
		{
			return (TElPKCS11DomainParametersObject)invokeObjectFunc(new Object[]{Module, Session, Slot, Handle, CompatibleMode, CryptoProvider}); 
		}
	}
}
