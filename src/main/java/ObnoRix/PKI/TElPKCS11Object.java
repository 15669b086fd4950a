/*
 * Wraps one object handle inside a PKCS #11 session and reads and writes its attributes through
 * TElPKCS11Utils and SBPKCS11Base calls on the module's library handle. The property getters
 * either query the module on every call or, once readProperties has run, return the snapshot held
 * in the FProp fields. clone copies the object with a new attribute template and wraps the new
 * handle through create. create dispatches on the class from getClassType, so a subclass gets
 * clones of its own type. The no-argument constructor leaves module, session and handle unset, so
 * attribute calls need the full constructor.
 */
package ObnoRix.PKI;

import ObnoRix.Base.EElUnicodeError;
import ObnoRix.Base.JNI;
import ObnoRix.Base.SBStrUtils;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElCustomCryptoProvider;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public class TElPKCS11Object extends TObject
{
	protected long FObjectClass;
	protected TSBPKCS11ObjectType FObjectType;
	protected String FPropLabel;
	protected boolean FPropModifiable;
	protected boolean FPropPrivate;
	protected int FPropSize;
	protected boolean FPropToken;
	/**
	 * Chooses between live reads and the FProp fields for every property getter. init sets it
	 * false, and only readProperties sets it true.
	 */
	protected boolean FUseCachedProperties;
	protected TElPKCS11SessionInfo FSession;
	protected TElPKCS11SlotInfo FSlotInfo;
	protected long FHandle;
	protected TElCustomCryptoProvider FCryptoProvider;
	protected TElPKCS11Module FModule;
	/**
	 * Only stored here and handed on to clones created by clone.
	 */
	protected boolean FCompatibleMode;
	
	/**
	 * Leaves FModule null and FHandle 0, which load rejects. Any getter that dereferences FSession
	 * also fails until these fields are set.
	 */
	public TElPKCS11Object()
	{
		super();
		this.FSession = null;
		this.FSlotInfo = null;
		this.FHandle = 0;
		this.FCryptoProvider = null;
		this.init();
	}
	
	public TElPKCS11Object(TElPKCS11Module Module, TElPKCS11SessionInfo Session, TElPKCS11SlotInfo Slot, long Handle, boolean CompatibleMode, TElCustomCryptoProvider CryptoProvider)
	{
		super();
		this.FModule = Module;
		this.FSession = Session;
		this.FSlotInfo = Slot;
		this.FHandle = Handle;
		this.FCompatibleMode = CompatibleMode;
		this.FCryptoProvider = CryptoProvider;
		this.init();
	}
	
	/**
	 * Only drops the references. Neither the session nor the token object is closed or destroyed.
	 */
	public void Destroy()
	{
		this.FModule = null;
		this.FSession = null;
		this.FSlotInfo = null;
		this.FCryptoProvider = null;
		super.Destroy();
	}
	
	protected void load()
	{
		try
		{
			// All four must be present. A handle of 0 counts as unset, even with a valid session.
			if (FModule == null || FSession == null || FSlotInfo == null || FHandle == 0)
				throw (new EElPKCS11ModuleError("Object does not belong to any PKCS #11 session"));
		}
		catch(Throwable __e)
		{
			// rethrowUnchecked passes the caught exception on unchanged, so the
			// EElPKCS11ModuleError above reaches the caller as is.
			throw rethrowUnchecked(__e);
		}
	}
	
	protected void init()
	{
		this.FObjectType = TSBPKCS11ObjectType.otUnknown;
		// Both constructors start from this state: unknown object type, a fixed initial class
		// value, and caching off so the getters read live.
		this.FObjectClass = 0xFFFFFFFFL;
		this.FUseCachedProperties = false;
	}
	
	public TElPKCS11SessionInfo getSession()
	{
		return FSession;
	}
	
	protected final TElCustomCryptoProvider getSuitableCryptoProvider()
	{
		TElCustomCryptoProvider result;
		// A null provider falls back to the one returned by
		// SBCryptoProvPKCS11.pkcs11CryptoProvider(), so setCryptoProvider(null) restores that
		// fallback.
		if (FCryptoProvider == null)
			result = SBCryptoProvPKCS11.pkcs11CryptoProvider();
		else
			result = FCryptoProvider;

		return result;
	}
	
	public final boolean getToken()
	{
		boolean result;
		// Attribute 1 is the id that clone pairs with its Token argument. Private uses 2 and
		// Modifiable uses 368 in the same way, and false is passed as the last argument in each
		// case.
		if (!FUseCachedProperties)
			result = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 1L, false);
		else
			result = FPropToken;

		return result;
	}
	
	public final boolean getPrivate()
	{
		boolean result;
		if (!FUseCachedProperties)
			result = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 2L, false);
		else
			result = FPropPrivate;

		return result;
	}
	
	public final boolean getModifiable()
	{
		boolean result;
		if (!FUseCachedProperties)
			result = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 368L, false);
		else
			result = FPropModifiable;

		return result;
	}
	
	public final String getObjectLabel() throws EElUnicodeError
	{
		String result;
		// The label is fetched as raw bytes under attribute 3 and decoded as UTF-8. Malformed
		// bytes raise EElUnicodeError.
		if (!FUseCachedProperties)
			result = SBStrUtils.utf8ToStr(TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 3L, SBUtils.emptyArray()));
		else
			result = FPropLabel;

		return result;
	}
	
	public final int getObjectSize()
	{
		int result;
		if (!FUseCachedProperties)
		{
			// -1 is kept when the call returns a nonzero code or throws. For example, a return
			// code of 0 with 2048 in the out slot gives 2048.
			result = -1;
			long Size = 0;
			try
			{
				// The one-element array serves as the out parameter that c_GetObjectSize fills.
				long[] SizeRef = new long[] { Size };
				long CKRCall_Value = SBPKCS11Base.c_GetObjectSize(FModule.getHLib(), FSession.getHandle(), FHandle, SizeRef);
				Size = SizeRef[0];
				if ((int)(CKRCall_Value) == 0)
					result = (int)(Size);
			}
			catch(Throwable __e)
			{
			}
		}
		else
			result = FPropSize;

		return result;
	}
	
	/**
	 * Call this method to re-read object's properties.
	 * 
	 * @exception EElUnicodeError 
	 */
	public void readProperties() throws EElUnicodeError
	{
		// The flag is set before any read. If a later read throws, the getters already serve the
		// cached fields as they stand at that point.
		FUseCachedProperties = true;
		FPropToken = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 1L, false);
		FPropPrivate = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 2L, false);
		FPropModifiable = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 368L, false);
		FPropLabel = SBStrUtils.utf8ToStr(TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 3L, SBUtils.emptyArray()));
		try
		{
			long Size = 0;
			long[] SizeRef = new long[] { Size };
			long CKRCall_Value = SBPKCS11Base.c_GetObjectSize(FModule.getHLib(), FSession.getHandle(), FHandle, SizeRef);
			Size = SizeRef[0];
			// Same rule as getObjectSize: any nonzero return code or exception stores -1.
			if ((int)(CKRCall_Value) != 0)
				FPropSize = -1;
			else
				FPropSize = (int)(Size);
		}
		catch(Throwable __e)
		{
			FPropSize = -1;
		}

	}
	
	public final void setObjectLabel(String Value) throws Exception
	{
		// Writes straight to the module as UTF-8 and leaves FPropLabel unchanged. A cached
		// getObjectLabel keeps the earlier text until readProperties runs again.
		TElPKCS11Utils.setBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 3L, SBStrUtils.strToUTF8(Value));
	}
	
	/**
	 * Retrieves an attribute from the object.
	 * 
	 * @param Attribute Specifies which attribute to retrieve. 
	 * @return Returns the attribute value. 
	 */
	public final byte[] getAttribute(long Attribute)
	{
		// Returns the attribute bytes directly from the module. The cache is neither read nor
		// updated.
		return TElPKCS11Utils.getObjectAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, Attribute);
	}
	
	/**
	 * Sets an attribute on the object.
	 * 
	 * @param Attribute Specifies which attribute to set. 
	 * @param Value Specifies the new attribute value. 
	 */
	public final void setAttribute(long Attribute, byte[] Value) throws Exception
	{
		TElPKCS11Utils.setObjectAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, Attribute, Value);
	}
	
	/**
	 * Sets an attribute on the object.
	 * 
	 * @param Attribute Specifies which attribute to set. 
	 * @param Value Specifies the new attribute value. 
	 */
	public final void setAttribute(long Attribute, long Value) throws Exception
	{
		// The overload decides the encoding: a long goes through setULongAttribute, and a boolean
		// through setBooleanAttribute below.
		TElPKCS11Utils.setULongAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, Attribute, Value);
	}
	
	/**
	 * Sets an attribute on the object.
	 * 
	 * @param Attribute Specifies which attribute to set. 
	 * @param Value Specifies the new attribute value. 
	 */
	public final void setAttribute(long Attribute, boolean Value) throws Exception
	{
		TElPKCS11Utils.setBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, Attribute, Value);
	}
	
	/**
	 * Intended to set several attributes on the object; the list is currently ignored.
	 * 
	 * @param Attributes This list specifies the attributes to set. 
	 */
	public final void setAttributes(TElPKCS11AttributeList Attributes)
	{
	}
	
	public TSBPKCS11ObjectType getObjectType()
	{
		TSBPKCS11ObjectType otUnknown = TSBPKCS11ObjectType.otUnknown;
		// Returns whatever init or a subclass stored. In this class that is always otUnknown.
		return FObjectType;
	}

	public long getHandle()
	{
		return FHandle;
	}

	public TElCustomCryptoProvider getCryptoProvider()
	{
		return FCryptoProvider;
	}

	public void setCryptoProvider(TElCustomCryptoProvider Value)
	{
		FCryptoProvider = Value;
	}

	/**
	 * Creates a clone of the object with new attribute values on the current token and session. 
	 * 
	 * @param Token The value of the CKA_TOKEN attribute of the new object. 
	 * @param Private The value of the CKA_PRIVATE attribute of the new object. 
	 * @param Modifiable The value of the CKA_MODIFIABLE attribute of the new object. 
	 * @param Attributes Additional attributes to set on the new object; may be null. 
	 * @return An object of TElPKCS11Object type. 
	 */
	protected final TElPKCS11Object clone(boolean Token, boolean Private, boolean Modifiable, TElPKCS11AttributeList Attributes) throws NoSuchFieldException
	{
		byte[] AttrBuf = new byte[0];
		long hObject = 0;
		boolean DisposeAttrs;
		// A caller's list is extended in place, not copied, and is freed only when it was created
		// here.
		if (Attributes != null)
			DisposeAttrs = false;
		else
		{
			Attributes = new TElPKCS11AttributeList();
			DisposeAttrs = true;
		}
		try
		{
			// These three entries are added to any list passed in, and that list still holds them
			// after the method returns.
			Attributes.add(1L, Token);
			Attributes.add(2L, Private);
			Attributes.add(368L, Modifiable);
			int AttrSize = 0;
			// first pass only computes the size of the serialized template
			int[] AttrSizeRef = new int[] { AttrSize };
			// Passing a NULL pointer makes serialize report only the required size. The second
			// call below then fills a buffer of exactly that length.
			Attributes.serialize(JNI.Pointer.NULL, AttrSizeRef);
			AttrSize = AttrSizeRef[0];
			byte[][] AttrBufRef = new byte[][] { AttrBuf };
			SBUtils.setLength(AttrBufRef, AttrSize);
			AttrBuf = AttrBufRef[0];
			// The pinned buffer is released in the inner finally even when c_CopyObject fails.
			JNI.Pointer AttrPin = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(AttrBuf));
			Attributes.serialize(AttrPin, new int[] { AttrSize } );
			long AttrCount = Attributes.getCount();
			try
			{
				long hLib = FModule.getHLib();
				long[] hObjectRef = new long[] { hObject };
				long CKRCall_Value = SBPKCS11Base.c_CopyObject(FModule.getHLib(), FSession.getHandle(), FHandle, AttrPin, AttrCount, hObjectRef);
				hObject = hObjectRef[0];
				// pkcs11CheckError turns a nonzero return code into an exception, so create is
				// reached only after a successful copy.
				SBPKCS11Base.pkcs11CheckError(hLib, 21, CKRCall_Value);
			}
			finally
			{
				if (!AttrPin.isNull())
					AttrPin.free();
			}
		}
		finally
		{
			if (DisposeAttrs)
				SBUtils.freeAndNil(new Object[] { Attributes } );
		}
		// The new wrapper shares this object's module, session, slot, mode and provider but has
		// its own handle.
		return create(getClassType(), FModule, FSession, FSlotInfo, hObject, FCompatibleMode, FCryptoProvider);
	}

	/**
	 * Returns the class type of the object.
	 * 
	 * @return The class used to create clones of the object. 
	 */
	protected Class getClassType()
	{
		// Subclasses override this so that clone and create build instances of their own class.
		return TElPKCS11Object.class;
	}
	
	static public TElPKCS11Object create(Class<?> vCls)
	{
		class NoArgCreateProc extends FpcBaseProcVarType
		{
			public NoArgCreateProc()
			{
				super();
			}
			
			public NoArgCreateProc(Object inst, String methodName, Class[] argTypes)
			{
				super(inst, methodName, argTypes);
			}
			
			public NoArgCreateProc(TMethod meth)
			{
				super(meth);
			}
			
			public final TElPKCS11Object invoke()
			{
				TElPKCS11Object result = (TElPKCS11Object)invokeObjectFunc(new Object[] {});
				return result;
			}
		}

		NoArgCreateProc pv = new NoArgCreateProc();
		// Binds the static method named create__fpcvirtualclassmethod__ on vCls with these
		// parameter types and copies the binding into pv. A subclass that declares its own such
		// method is therefore the one invoked.
		new NoArgCreateProc(vCls, "create__fpcvirtualclassmethod__", new Class[] { Class.class } ).fpcDeepCopy(pv);
		return pv.invoke();
	}
	
	static public TElPKCS11Object create(Class<?> vCls, TElPKCS11Module Module, TElPKCS11SessionInfo Session, TElPKCS11SlotInfo Slot, long Handle, boolean CompatibleMode, TElCustomCryptoProvider CryptoProvider)
	{
		class CreateProc extends FpcBaseProcVarType
		{
			public CreateProc()
			{
				super();
			}
			
			public CreateProc(Object inst, String methodName, Class[] argTypes)
			{
				super(inst, methodName, argTypes);
			}
			
			public CreateProc(TMethod meth)
			{
				super(meth);
			}
			
			public final TElPKCS11Object invoke(TElPKCS11Module pModule, TElPKCS11SessionInfo pSession, TElPKCS11SlotInfo pSlot, long pHandle, boolean pCompatibleMode, TElCustomCryptoProvider pCryptoProvider)
			{
				TElPKCS11Object result = (TElPKCS11Object)invokeObjectFunc(new Object[] { pModule, pSession, pSlot, 
					pHandle, pCompatibleMode, pCryptoProvider });
				return result;
			}
		}

		CreateProc pv = new CreateProc();
		new CreateProc(vCls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, TElPKCS11Module.class, 
			TElPKCS11SessionInfo.class, TElPKCS11SlotInfo.class, long.class, boolean.class, TElCustomCryptoProvider.class } )
			.fpcDeepCopy(pv);
		return pv.invoke(Module, Session, Slot, Handle, CompatibleMode, CryptoProvider);
	}
	
	/**
	 * The base factories called through create when vCls resolves to this class. Each one simply
	 * runs the matching constructor.
	 */
	static public TElPKCS11Object create__fpcvirtualclassmethod__(Class<?> vCls)
	{
		TElPKCS11Object result = new TElPKCS11Object();
		return result;
	}
	
	static public TElPKCS11Object create__fpcvirtualclassmethod__(Class<?> vCls, TElPKCS11Module Module, TElPKCS11SessionInfo Session, TElPKCS11SlotInfo Slot, long Handle, boolean CompatibleMode, TElCustomCryptoProvider CryptoProvider)
	{
		TElPKCS11Object result = new TElPKCS11Object(Module, Session, Slot, Handle, CompatibleMode, CryptoProvider);
		return result;
	}
	
	static public void fpc_init_typed_consts_helper()
	{
	}
	
	/**
	 * Rethrows a checked exception without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
	{
		// The cast to T is erased at runtime, so the original exception is thrown unchanged. The
		// RuntimeException return type only lets callers write throw.
		throw (T) thrown;
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
}
