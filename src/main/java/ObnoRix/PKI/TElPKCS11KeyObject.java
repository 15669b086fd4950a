/*
 * Wraps a key object on a PKCS#11 token and reads its attributes through TElPKCS11Utils, using the
 * module, session handle and object handle inherited from TElPKCS11Object. Each getter either
 * queries the token live or, when FUseCachedProperties is set, returns the matching FProp field.
 * readProperties fills all of those fields in one pass, so it must run before cached reads return
 * real values. Setters always write to the token and never update the cached fields. In compatible
 * mode, dates are neither read from nor written to the token. The static create methods build
 * instances through a proc var tied to a class.
 */
package ObnoRix.PKI;

import ObnoRix.Base.EElUnicodeError;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElCustomCryptoProvider;
import ObnoRix.Base.TElKeyMaterial;

import java.util.Date;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TElPKCS11KeyObject extends TElPKCS11Object 
{
	/**
	 * Filled lazily by getKeyMaterial and cleared in Destroy.
	 */
	protected TElKeyMaterial FKeyMaterial;

	protected int FKeyType;

	/**
	 * This field and the FProp fields below hold what readProperties read; the getters return them
	 * only while FUseCachedProperties is true.
	 */
	protected boolean FPropDerive;	

	protected Date FPropEndDate;	

	protected byte[] FPropKeyID; // CKA_ID

	protected int FPropKeyType;

	protected boolean FPropLocal;

	/**
	 * Holds the raw token key type narrowed to int, whereas FPropKeyType holds the converted
	 * value.
	 */
	protected int FPropPKCS11KeyType;

	protected Date FPropStartDate;
	
    public void Destroy()
    {
        // Drops the lazily built key material, so a later getKeyMaterial would build it again.
        FKeyMaterial = null;

        // releaseArray takes a one-element holder so it can replace the array it releases; the
        // element is copied back so FPropKeyID holds whatever releaseArray left there.
        byte[][] vLocalValue = new byte[1][];
        system.fpc_initialize_array_dynarr(vLocalValue, 0);
        vLocalValue[0] = FPropKeyID;
        SBUtils.releaseArray(vLocalValue);
        FPropKeyID = vLocalValue[0];

        // Base teardown runs last, after this class's own fields are released.
        super.Destroy();
    }
	
    protected void load()
    {
        super.load();
    }
	
    protected void init()
    {
        // Replaces rather than extends the base init: super.init is not called, so only these two
        // fields are set here.
        FObjectType = TSBPKCS11ObjectType.otUnknown;
        FObjectClass = 0xffffffffL;
    }
    
    public final TElKeyMaterial getKeyMaterial()
    {
        // Built on first request; in this class createKeyMaterial is empty, so the result stays
        // null unless an override assigns FKeyMaterial.
        if (FKeyMaterial == null)
            createKeyMaterial();
        return FKeyMaterial;
    }

	/**
	 * Hook called by getKeyMaterial; it does nothing here.
	 */
	protected void createKeyMaterial()
	{
		
	}
    
    public final int getKeyType()
    {
        int result = 0;
        // The live path reads the same attribute as getPKCS11KeyType, casts it to int and converts
        // it to the library's own key type; a missing attribute defaults to 0 before conversion.
        if (!FUseCachedProperties)
        {
            result = TElPKCS11Utils.convertPKCS11KeyTypeToSBBKeyType(TElPKCS11Utils.class, (int)TElPKCS11Utils.getULongAttribute(
                TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 256L, 0L));
        }
        else
        {
            result = FPropKeyType;
        }

        return result;
    }
    
    public final long getPKCS11KeyType()
    {
    	long result = 0;
        // Returns the raw attribute without conversion; in cached mode the value comes from the
        // int field FPropPKCS11KeyType, widened back to long.
        if (!FUseCachedProperties)
        {
            result = TElPKCS11Utils.getULongAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 256L, 0L);
        }
        else
        {
            result = FPropPKCS11KeyType;
        }

        return result;
    }
    
    public final byte[] getKeyID()
    {
        byte[] result;
        // A missing attribute yields SBUtils.emptyArray() on the live path, while the cached path
        // returns the stored array reference itself.
        if (!FUseCachedProperties)
            result = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 
              258L, SBUtils.emptyArray());
        else
            result = FPropKeyID;

        return result;
    }

    
    public final void setKeyID(byte[] Value) throws Exception
    {
        // Writes straight to the token even when cached properties are in use, so getKeyID keeps
        // returning the old FPropKeyID until readProperties runs again.
        TElPKCS11Utils.setBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 258L, Value);
    }

    
    public final Date getStartDate()
    {
        Date result = null;
        if (!FUseCachedProperties)
        {
            // Compatible mode skips the token and returns the date built from OA value 0, which is
            // also the default when the attribute is missing, so callers cannot tell the two cases
            // apart.
            if (!FCompatibleMode)
                result = TElPKCS11Utils.getDateAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 
                  272L, SBUtils.dateTimeFromOADate((double) 0));
            else
                result = SBUtils.dateTimeFromOADate((double) 0);			
        }
        else
            result = FPropStartDate;

        return result;
    }

    
    public final void setStartDate(Date Value)
    {
        // In compatible mode the call is silently ignored: no attribute is written and no error is
        // raised.
        if (!FCompatibleMode)
            TElPKCS11Utils.setDateAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 272L, Value);
    }
    
    public final Date getEndDate()
    {    
    	Date result = null;
        if (!FUseCachedProperties)
        {
            // Follows the same scheme as getStartDate, for the attribute that readProperties
            // stores in FPropEndDate.
            if (!FCompatibleMode)
                result = TElPKCS11Utils.getDateAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 
                  273L, SBUtils.dateTimeFromOADate((double) 0));
            else
                result = SBUtils.dateTimeFromOADate((double) 0);			
        }
        else
            result = FPropEndDate;

        return result;
    }

    
    public final void setEndDate(Date Value)
    {    
    	if (!FCompatibleMode)
            TElPKCS11Utils.setDateAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 273L, Value);    	
    }
    
    public final boolean getDerive()
    {
        boolean result;

        // A missing attribute reads as false.
        if (!FUseCachedProperties)
            result = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 268L, false);
        else
            result = FPropDerive;

        return result;
    }

   
    public final void setDerive(boolean Value) throws Exception
    {
        // Like setKeyID, this bypasses the cache, so FPropDerive is not updated.
        TElPKCS11Utils.setBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 268L, Value);
    }
    
    public final boolean getLocal()
    {
        boolean result = false;
        // Read-only in this class: there is no matching setter.
        if (!FUseCachedProperties)
            result = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 355L, false);
        else
            result = FPropLocal;

        return result;
    }

	/**
	 * Returns this class itself, so a subclass must override this to report its own type.
	 */
	protected Class getClassType()
	{
		return TElPKCS11KeyObject.class;
	}
	
	public void readProperties() throws EElUnicodeError
    {
        // Reads the base properties first, then refreshes every cached field of this class from
        // the token in one pass.
        super.readProperties();

        // The key type attribute is fetched twice: once converted for FPropKeyType and once kept
        // raw for FPropPKCS11KeyType.
        FPropKeyType = TElPKCS11Utils.convertPKCS11KeyTypeToSBBKeyType(TElPKCS11Utils.class, (int)TElPKCS11Utils.getULongAttribute(
            TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 256L, 0L));

        FPropPKCS11KeyType = (int)TElPKCS11Utils.getULongAttribute(
                TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 256L, 0L);

        FPropKeyID = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 258L, 
            SBUtils.emptyArray());

        // In compatible mode both dates are set to the date for OA value 0 without querying the
        // token, matching what the live getters return.
        if (!FCompatibleMode)
        {
            FPropStartDate = TElPKCS11Utils.getDateAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 272L, 
                SBUtils.dateTimeFromOADate((double) 0));
            FPropEndDate = TElPKCS11Utils.getDateAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 273L, 
                SBUtils.dateTimeFromOADate((double) 0));
        }
        else
        {
            FPropStartDate = SBUtils.dateTimeFromOADate((double) 0);
            FPropEndDate = SBUtils.dateTimeFromOADate((double) 0);
        }

        FPropDerive = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 268L, false);

        FPropLocal = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, 355L, false);
    }

	/**
	 * No-argument constructor used by create__fpcvirtualclassmethod__(Class).
	 */
	public TElPKCS11KeyObject() 
	{	
		super();
	}
	
	/**
	 * Passes every argument on to TElPKCS11Object; no key attributes are read here, so
	 * readProperties is still needed before cached reads.
	 */
	public TElPKCS11KeyObject(TElPKCS11Module Module, TElPKCS11SessionInfo Session, TElPKCS11SlotInfo Slot, long Handle, boolean CompatibleMode,
            TElCustomCryptoProvider CryptoProvider) 
	{
		super(Module, Session, Slot, Handle, CompatibleMode, CryptoProvider);
	}
	
	/*
	 * Delphi virtual constructors mapping
	 */
	
	private static final class CreateProcVarNoArgs extends FpcBaseProcVarType
	{
		public CreateProcVarNoArgs()
		{
			super();
		}
		
		public CreateProcVarNoArgs(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}
		
		public CreateProcVarNoArgs(TMethod meth)
		{
			super(meth);
		}
		
		/**
		 * Calls the bound method with an empty argument list and casts the returned object to
		 * TElPKCS11KeyObject.
		 */
		public final TElPKCS11KeyObject invoke()
		{
			final Object[] params = new Object[0];

			final Object result = invokeObjectFunc(params);
			return (TElPKCS11KeyObject)result;
		}
	}
	
	private static final class CreateProcVarWithArgs extends FpcBaseProcVarType
	{
		public CreateProcVarWithArgs()
		{
			super();
		}
		
		public CreateProcVarWithArgs(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}
		
		public CreateProcVarWithArgs(TMethod meth)
		{
			super(meth);
		}
		
		public final TElPKCS11KeyObject invoke(TElPKCS11Module Module, TElPKCS11SessionInfo Session, TElPKCS11SlotInfo Slot,
				long Handle, boolean CompatibleMode, TElCustomCryptoProvider CryptoProvider)
		{
			// Arguments are boxed in constructor order, so Handle and CompatibleMode become Long
			// and Boolean.
			final Object[] params = new Object[6];
			params[0] = Module;
			params[1] = Session;
			params[2] = Slot;
			params[3] = Handle;
			params[4] = CompatibleMode;
			params[5] = CryptoProvider;
			
			final Object result = invokeObjectFunc(params);
			return (TElPKCS11KeyObject)result;
		}
	}

	public static TElPKCS11KeyObject create(Class<?> cls)
	{
		// The proc var is tied to cls and the method name rather than to this class, so the
		// factory that runs can follow the class passed in; its declared parameter list starts
		// with Class.
		final CreateProcVarNoArgs procvar = new CreateProcVarNoArgs(cls, "create__fpcvirtualclassmethod__",
				new Class[] {Class.class});
		
		return procvar.invoke();
	}
	
	public static TElPKCS11KeyObject create__fpcvirtualclassmethod__(Class<?> cls)
	{
		// Ignores cls and always returns a new TElPKCS11KeyObject.
		TElPKCS11KeyObject result = new TElPKCS11KeyObject();
		
		return result;
	}
	
	public static TElPKCS11KeyObject create(Class<?> cls, TElPKCS11Module Module, TElPKCS11SessionInfo Session, TElPKCS11SlotInfo Slot,
			long Handle, boolean CompatibleMode, TElCustomCryptoProvider CryptoProvider)
	{
		// The declared types mirror the static factory's signature, including primitive long and
		// boolean rather than their wrapper classes.
		final CreateProcVarWithArgs procvar = new CreateProcVarWithArgs(cls, "create__fpcvirtualclassmethod__",
				new Class[] {Class.class, TElPKCS11Module.class, TElPKCS11SessionInfo.class, TElPKCS11SlotInfo.class,
							 Long.TYPE, Boolean.TYPE, TElCustomCryptoProvider.class});
		
		return procvar.invoke(Module, Session, Slot, Handle,  CompatibleMode, CryptoProvider);
	}
	
	public static TElPKCS11KeyObject create__fpcvirtualclassmethod__(Class<?> cls, TElPKCS11Module Module, TElPKCS11SessionInfo Session, TElPKCS11SlotInfo Slot,
			long Handle, boolean CompatibleMode, TElCustomCryptoProvider CryptoProvider)
	{
		TElPKCS11KeyObject result = new TElPKCS11KeyObject(Module, Session, Slot, Handle, CompatibleMode, CryptoProvider);
		
		return result;
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}	
	
	/**
	 * Runs the empty typed-constants helper once, when the class loads.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}
}
