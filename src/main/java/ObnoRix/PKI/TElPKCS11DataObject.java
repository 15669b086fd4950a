/*
 * Wraps a PKCS#11 data object on a token and exposes its application label, object identifier and
 * value attributes. Each getter either queries the token through TElPKCS11Utils using the module,
 * the session handle and the object handle, or, when FUseCachedProperties is set, returns the copy
 * stored by readProperties, so readProperties must run before cached reads. Setters write straight
 * to the token and leave the cached fields untouched. Instances come from the constructors or from
 * the static create methods, which dispatch by name to create__fpcvirtualclassmethod__ on the
 * given class.
 */
package ObnoRix.PKI;

import ObnoRix.Base.EElUnicodeError;
import ObnoRix.Base.SBStrUtils;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElCustomCryptoProvider;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TElPKCS11DataObject extends TElPKCS11Object
{
	static
	{
		{
			fpc_init_typed_consts_helper();
		}
	}

	protected String FPropApplication;

	protected byte[] FPropObjectID;

	protected byte[] FPropValue;

	/**
	 * Empties the cached fields before handing off to the base class. The byte arrays go through
	 * one-element holders so releaseArrays can replace them, and the holders' contents are then
	 * copied back into the fields.
	 */
	public void Destroy()  
	{
		FPropApplication = "";
		{
			byte [][] p1 = new byte[1][], p2 = new byte[1][]; 
			system.fpc_initialize_array_dynarr(p1, 0);
			p1[0] = FPropObjectID;
			system.fpc_initialize_array_dynarr(p2, 0);
			p2[0] = FPropValue;
			SBUtils.releaseArrays(p1, p2);
			FPropObjectID = p1[0];
			FPropValue = p2[0];
		}
		super.Destroy();
	}

	protected void load()   
	{
		super.load();
	}

	/**
	 * Marks this wrapper as a data object; the base init is not called.
	 */
	protected void init()  
	{
		FObjectType = TSBPKCS11ObjectType.otData;
		// CKO_DATA
		FObjectClass = 0L;
	}

	// Attribute types used below: 16 = CKA_APPLICATION, 17 = CKA_VALUE, 18 = CKA_OBJECT_ID
	public final String getApplication() throws 
	    EElUnicodeError
	{
		// Live mode decodes the UTF-8 bytes read from the token, while cached mode returns the
		// string filled in by readProperties.
		if (!FUseCachedProperties)
			return SBStrUtils.utf8ToStr(TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule,  FSession.getHandle(),  FHandle, 16L, SBUtils.emptyArray()));
		else
			return FPropApplication;
	}

	/**
	 * Writes the UTF-8 encoding to the token without updating FPropApplication, so a cached-mode
	 * getter keeps returning the old text until readProperties runs again.
	 */
	public final void setApplication(String Value) throws 
	    Exception
	{
		TElPKCS11Utils.setBufferTypeAttribute(TElPKCS11Utils.class, FModule,  FSession.getHandle(),  FHandle, 16L, SBStrUtils.strToUTF8(Value));
	}

	public final byte[] getObjectID() 
	{
		byte[] result = null;
		if (!FUseCachedProperties)
		{
			result = new byte[0];
			// In compatible mode the token is not queried and the empty array assigned just above
			// is returned.
			if (!FCompatibleMode)
			{
				result = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule,  FSession.getHandle(),  FHandle, 18L, SBUtils.emptyArray());
			}
		}
		else
		{
			// Cached mode ignores FCompatibleMode and returns whatever readProperties stored;
			// readProperties reads that attribute without any compatible-mode check.
			result = FPropObjectID;
		}
		return result;
	}

	public final void setObjectID(byte[] Value) throws 
	    Exception
	{
		// In compatible mode nothing is written and no exception is raised.
		if (!FCompatibleMode)
		{
			TElPKCS11Utils.setBufferTypeAttribute(TElPKCS11Utils.class, FModule,  FSession.getHandle(),  FHandle, 18L, Value);
		}
	}

	/**
	 * Shared reader for the value attribute, choosing between a live token query and the cached
	 * FPropValue in the same way as the other getters.
	 */
	protected final byte[] getDataObjectValue() 
	{
		byte[] result = null;
		if (!FUseCachedProperties)
			result = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule,  FSession.getHandle(),  FHandle, 17L, SBUtils.emptyArray());
		else
			result = FPropValue;
		return result;
	}

	public final byte[] getValue()  
	{
		return getDataObjectValue();
	}

	public final void setValue(byte[] Value) throws 
	    Exception
	{
		// As with the other setters, the cached FPropValue is left as it was.
		TElPKCS11Utils.setBufferTypeAttribute(TElPKCS11Utils.class, FModule,  FSession.getHandle(),  FHandle, 17L, Value);
	}

	protected Class getClassType() 
	{
		return TElPKCS11DataObject.class;
	}

	/**
	 * Fills the cache that every getter uses when FUseCachedProperties is set. The base class
	 * reads its own attributes first, and then this class issues three separate token queries.
	 */
	public void readProperties() throws 
	    EElUnicodeError
	{
		super.readProperties();
		FPropApplication = SBStrUtils.utf8ToStr(TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule,  FSession.getHandle(),  FHandle, 16L, SBUtils.emptyArray()));
		FPropObjectID = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule,  FSession.getHandle(),  FHandle, 18L, SBUtils.emptyArray());
		FPropValue = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule,  FSession.getHandle(),  FHandle, 17L, SBUtils.emptyArray());
	}

	public TElPKCS11DataObject() 
	{
		super();
	}

	public TElPKCS11DataObject(TElPKCS11Module Module, TElPKCS11SessionInfo Session, TElPKCS11SlotInfo Slot, 
	    long Handle, boolean CompatibleMode, TElCustomCryptoProvider CryptoProvider) 
	{
		super(Module, Session, Slot, Handle, CompatibleMode, CryptoProvider);
	}

	public static TElPKCS11DataObject create(Class<?> cls) 
	{
		// Binds a callable to the method named create__fpcvirtualclassmethod__, looked up on cls
		// with a single Class parameter, deep-copies it into m and invokes it, so the class passed
		// in decides which creation method runs.
		CreateNoArgsProcVar m = new CreateNoArgsProcVar(); new CreateNoArgsProcVar(cls, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class}).fpcDeepCopy(m); return m.invoke();
	}

	public static TElPKCS11DataObject create(Class<?> cls, TElPKCS11Module Module, TElPKCS11SessionInfo Session, TElPKCS11SlotInfo Slot, long Handle, boolean CompatibleMode, TElCustomCryptoProvider CryptoProvider) 
	{
		// Same dispatch as the no-argument form, with the lookup signature extended by the six
		// constructor arguments, which are forwarded to the resolved method.
		CreateWithArgsProcVar m = new CreateWithArgsProcVar(); new CreateWithArgsProcVar(cls, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class, TElPKCS11Module.class, TElPKCS11SessionInfo.class, TElPKCS11SlotInfo.class, long.class, boolean.class, TElCustomCryptoProvider.class}).fpcDeepCopy(m); return m.invoke(Module, Session, Slot, Handle, CompatibleMode, CryptoProvider);
	}

	public static TElPKCS11DataObject create__fpcvirtualclassmethod__(Class<?> cls) 
	{
		TElPKCS11DataObject result;
		result = new TElPKCS11DataObject();
		return result;
	}

	public static TElPKCS11DataObject create__fpcvirtualclassmethod__(Class<?> cls, TElPKCS11Module Module, TElPKCS11SessionInfo Session, TElPKCS11SlotInfo Slot, long Handle, boolean CompatibleMode, TElCustomCryptoProvider CryptoProvider) 
	{
		TElPKCS11DataObject result;
		result = new TElPKCS11DataObject(Module, Session, Slot, Handle, CompatibleMode, CryptoProvider);
		return result;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * Typed wrapper that casts the result of the bound creation method to this class.
	 */
	private static final class CreateNoArgsProcVar extends FpcBaseProcVarType
	{
		public CreateNoArgsProcVar() { }
		public CreateNoArgsProcVar(Object instance, String methodName, Class<?>[] methodArgs) { super(instance, methodName, methodArgs); }
		public CreateNoArgsProcVar(TMethod aMethod) { super(aMethod); }
		public final TElPKCS11DataObject invoke() { return (TElPKCS11DataObject)invokeObjectFunc(new Object[]{}); }
	}

	private static final class CreateWithArgsProcVar extends FpcBaseProcVarType
	{
		public CreateWithArgsProcVar() { }
		public CreateWithArgsProcVar(Object instance, String methodName, Class<?>[] methodArgs) { super(instance, methodName, methodArgs); }
		public CreateWithArgsProcVar(TMethod aMethod) { super(aMethod); }
		public final TElPKCS11DataObject invoke(TElPKCS11Module Module, TElPKCS11SessionInfo Session, TElPKCS11SlotInfo Slot, 
		    long Handle, boolean CompatibleMode, TElCustomCryptoProvider CryptoProvider) 
		{
			return (TElPKCS11DataObject)invokeObjectFunc(new Object[]{Module, Session, Slot, Handle, CompatibleMode, CryptoProvider}); 
		}
	}
}
