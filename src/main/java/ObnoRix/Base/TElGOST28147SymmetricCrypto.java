/*
 * Wraps a provider-backed symmetric cipher with three GOST 28147-89 settings: a parameter-set OID,
 * an S-box table and a key-meshing flag. The settings are held in fields. The setters also push a
 * value straight into a live crypto context when one exists. initializeEncryption and
 * initializeDecryption copy the settings into a TElCPParameters list, hand it to the provider's
 * encryptInit or decryptInit, and keep the context that comes back. Each initialize call first
 * releases the held context when it has a provider, so the object can be initialized again. The
 * static create overloads reach the matching create__fpcvirtualclassmethod__ factory through a
 * procedure-variable wrapper, and the remaining static methods pass straight through to
 * TElSymmetricCrypto.
 */
package ObnoRix.Base;

import ObnoRix.PKI.EElPKCS11Error;
import ObnoRix.PKI.EElPKCS11ModuleError;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

///<summary>
///  This class is a GOST 28147-89 symmetric crypto wrapper.
///</summary>
public class TElGOST28147SymmetricCrypto extends TElSymmetricCrypto
{
	/**
	 * Parameter-set OID bytes; an empty array means no parameter-set entry is sent to the provider
	 * at initialization.
	 */
	byte[] FParamSet;
	/**
	 * Raw S-box bytes; like FParamSet, only a non-empty value is passed on.
	 */
	byte[] FSBoxes;
	/**
	 * Key-meshing flag; unlike the two arrays it is always passed to the provider, as a buffer
	 * built by SBCryptoProvUtils.getBufferFromBool.
	 */
	boolean FUseKeyMeshing;
	
	@Override
	protected void init()
	{
		// Base setup runs first, then the GOST fields are reset, so a fresh object sends only the
		// key-meshing entry (false) when it is initialized.
		super.init();
		FParamSet = SBUtils.emptyArray();
		FSBoxes = SBUtils.emptyArray();
		FUseKeyMeshing = false;
	}
	
	///<summary>
	///  The GOST 28147-89 parameter set OID.
	///</summary>
	///<remarks>
	///  If this value is set to empty array, the parameter set is not placed to
	///  the crypto context.
	///</remarks>
	public final byte[] getParamSet()
	{
		// Reads go through SBUtils.cloneArray, the same helper the setter uses on the way in.
		return SBUtils.cloneArray(FParamSet);
	}
	
	public final void setParamSet(byte[] Value)
	{
		FParamSet = SBUtils.cloneArray(Value);
		// The length test treats null and empty alike. Setting an empty array leaves the parameter
		// set already in a live context as it was; the empty value only matters at the next
		// initialize call, where the entry is then left out.
		if (FContext != null && (FParamSet != null ? FParamSet.length : 0) > 0)
			FContext.setContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_GOST28147_1989_PARAMSET), FParamSet);
	}
	
	///<summary>
	///  GOST 28147-89 S-boxes.
	///</summary>
	///<remarks>
	///  If the property is set to empty array, the S-boxes are not placed to
	///  the crypto context.
	///</remarks>
	public final byte[] getSBoxes()
	{
		return SBUtils.cloneArray(FSBoxes);
	}
	
	public final void setSBoxes(byte[] Value)
	{
		FSBoxes = SBUtils.cloneArray(Value);
		// Same rule as setParamSet but under the PARAMETERS property: a non-empty table reaches a
		// live context at once, while an empty one only takes effect at the next initialize.
		if (FContext != null && (FSBoxes != null ? FSBoxes.length : 0) > 0)
			FContext.setContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_GOST28147_1989_PARAMETERS), FSBoxes);
	}
	
	///<summary>
	///  Enables the key meshing mode.
	///</summary>
	public final boolean getUseKeyMeshing()
	{
		return FUseKeyMeshing;
	}
	
	public final void setUseKeyMeshing(boolean Value)
	{
		FUseKeyMeshing = Value;
		// There is no length test for a boolean, so with a live context every change is pushed,
		// including switching back to false.
		if (FContext != null)
			FContext.setContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_GOST28147_1989_USE_KEY_MESHING), SBCryptoProvUtils.getBufferFromBool(FUseKeyMeshing));
	}
	
	@Override
	public void initializeEncryption() throws EElCertStorageError, EElCryptoProviderError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
	{
		// Release needs the provider that made the context; a context with no provider is not
		// released and is simply overwritten further down.
		if ((FContext != null) && (FContext.getCryptoProvider() != null))
		{
			TElCustomCryptoProvider pTempVar_ = FContext.getCryptoProvider();
			// The context travels in a one-element array so releaseCryptoContext can replace the
			// reference; the next lines read the slot back, so FContext holds whatever the
			// provider left there.
			TElCustomCryptoContext[] tempArray_ = new TElCustomCryptoContext[] { FContext };
			pTempVar_.releaseCryptoContext(tempArray_);
			FContext = tempArray_[0];
		}
		// Checked only after the release, so a missing key throws with the earlier context already
		// handed back to its provider.
		if (FKeyMaterial == null)
		{
			throw new EElSymmetricCryptoError("Key material is not set");
		}
		TElCPParameters Parameters = new TElCPParameters();
		// Example: with FParamSet empty, a non-empty FSBoxes and meshing off, the list ends up
		// with two entries, PARAMETERS and USE_KEY_MESHING.
		if ((FParamSet != null ? FParamSet.length : 0) > 0)
		{
			Parameters.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_GOST28147_1989_PARAMSET), FParamSet, (byte)0);
		}
		if ((FSBoxes != null ? FSBoxes.length : 0) > 0)
		{
			Parameters.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_GOST28147_1989_PARAMETERS), FSBoxes, (byte)0);
		}
		// Always added, so the provider always receives an explicit true or false for key meshing.
		Parameters.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_GOST28147_1989_USE_KEY_MESHING), SBCryptoProvUtils.getBufferFromBool(FUseKeyMeshing), (byte)0);
		try
		{
			// A non-empty OID takes precedence over the numeric FAlgID; the empty array next to it
			// fills the extra byte-array argument of the OID overload.
			if ((FAlgOID != null ? FAlgOID.length : 0) != 0)
			{
				// The key bytes come from the FKey field, so FKeyMaterial must be a TElKeyMaterial
				// or the cast throws ClassCastException.
				FContext = getSuitableCryptoProvider().encryptInit(FAlgOID, SBUtils.emptyArray(), SBSymmetricCrypto.convertSymmetricCryptoMode(FMode), ((TElKeyMaterial)FKeyMaterial).FKey, Parameters, new TSBProgressFunc(), null);
			}
			else
			{
				FContext = getSuitableCryptoProvider().encryptInit(FAlgID, SBSymmetricCrypto.convertSymmetricCryptoMode(FMode), ((TElKeyMaterial)FKeyMaterial).FKey, Parameters, new TSBProgressFunc(), null);
			}
			// Padding is applied to the new context inside the try, right after encryptInit
			// returns, and before the parameter list is freed.
			FContext.setPadding(SBSymmetricCrypto.convertSymmetricCipherPadding(FPadding));
		}
		finally
		{
			// freeAndNil receives a holder array so it can clear the reference; being in finally,
			// it runs whether or not the init call threw.
			Object[] tempRef_Parameters = new Object[] { Parameters };
			SBUtils.freeAndNil(tempRef_Parameters);
			Parameters = (TElCPParameters)tempRef_Parameters[0];
		}
	}
	
	@Override
	public void initializeDecryption() throws EElCertStorageError, EElCryptoProviderError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
	{
		// Same release step as in initializeEncryption, so a decryptor can also be initialized
		// repeatedly.
		if ((FContext != null) && (FContext.getCryptoProvider() != null))
		{
			TElCustomCryptoProvider pTempVar_ = FContext.getCryptoProvider();
			TElCustomCryptoContext[] tempArray_ = new TElCustomCryptoContext[] { FContext };
			pTempVar_.releaseCryptoContext(tempArray_);
			FContext = tempArray_[0];
		}
		if (FKeyMaterial == null)
		{
			// Same message and exception type as the encryption path, thrown after the earlier
			// context has been released.
			throw new EElSymmetricCryptoError("Key material is not set");
		}
		// The parameter list is built exactly as for encryption, so both directions see identical
		// GOST settings.
		TElCPParameters Parameters = new TElCPParameters();
		if ((FParamSet != null ? FParamSet.length : 0) > 0)
		{
			Parameters.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_GOST28147_1989_PARAMSET), FParamSet, (byte)0);
		}
		if ((FSBoxes != null ? FSBoxes.length : 0) > 0)
		{
			Parameters.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_GOST28147_1989_PARAMETERS), FSBoxes, (byte)0);
		}
		Parameters.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_GOST28147_1989_USE_KEY_MESHING), SBCryptoProvUtils.getBufferFromBool(FUseKeyMeshing), (byte)0);
		try
		{
			if ((FAlgOID != null ? FAlgOID.length : 0) != 0)
			{
				// Same OID-over-ID choice as for encryption, calling decryptInit instead.
				FContext = getSuitableCryptoProvider().decryptInit(FAlgOID, SBUtils.emptyArray(), SBSymmetricCrypto.convertSymmetricCryptoMode(FMode), ((TElKeyMaterial)FKeyMaterial).FKey, Parameters, new TSBProgressFunc(), null);
			}
			else
			{
				FContext = getSuitableCryptoProvider().decryptInit(FAlgID, SBSymmetricCrypto.convertSymmetricCryptoMode(FMode), ((TElKeyMaterial)FKeyMaterial).FKey, Parameters, new TSBProgressFunc(), null);
			}
		}
		finally
		{
			// Frees the parameter list before padding is set; the provider call has already
			// returned by this point.
			Object[] tempRef_Parameters = new Object[] { Parameters };
			SBUtils.freeAndNil(tempRef_Parameters);
			Parameters = (TElCPParameters)tempRef_Parameters[0];
		}
		// Padding is set after the finally block here; if decryptInit throws, this line is never
		// reached.
		FContext.setPadding(SBSymmetricCrypto.convertSymmetricCipherPadding(FPadding));
	}
	
	/**
	 * Uses the given numeric algorithm ID; the GOST fields keep the defaults set in init().
	 */
	public TElGOST28147SymmetricCrypto(int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) throws EElSymmetricCryptoError
	{
		super(AlgID, Mode, CryptoProvider);
	}
	
	/**
	 * OID-based variant; the base constructor may throw EElSymmetricCryptoError.
	 */
	public TElGOST28147SymmetricCrypto(byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) throws EElSymmetricCryptoError
	{
		super(AlgOID, Mode, CryptoProvider);
	}
	
	/**
	 * With no algorithm argument, FAlgID is assigned 0x7023 after the base constructor runs,
	 * overwriting any value the base stored.
	 */
	public TElGOST28147SymmetricCrypto(TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
	{
		super(Mode, CryptoProvider);
		// Set defaults
		FAlgID = 0x7023;
	}
	
	/**
	 * Numeric-ID variant that also passes a provider manager to the base class.
	 */
	public TElGOST28147SymmetricCrypto(int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		super(AlgID, Mode, Manager, CryptoProvider);
	}
	
	/**
	 * OID variant with a provider manager.
	 */
	public TElGOST28147SymmetricCrypto(byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws EElSymmetricCryptoError
	{
		super(AlgOID, Mode, Manager, CryptoProvider);
	}
	
	/**
	 * Manager variant of the no-algorithm constructor; assigns the same FAlgID 0x7023.
	 */
	public TElGOST28147SymmetricCrypto(TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		super(Mode, Manager, CryptoProvider);
		// Set defaults
		FAlgID = 0x7023;
	}
	
	/**
	 * Passes no mode, provider or algorithm, so FAlgID is not assigned here.
	 */
	public TElGOST28147SymmetricCrypto()
	{
	}
	
	/**
	 * Binds create__fpcvirtualclassmethod__ on class c, using exactly the listed parameter types.
	 * The bound wrapper is deep-copied into pv and then invoked. The result is cast to
	 * TElGOST28147SymmetricCrypto, so the factory found on c must return this type or a subclass.
	 */
	public static TElGOST28147SymmetricCrypto create(Class<?> c, int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
	{
		ProcVarCreate1 pv = new ProcVarCreate1();
		new ProcVarCreate1(c, "create__fpcvirtualclassmethod__", new Class[] {Class.class, Integer.TYPE, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class}).fpcDeepCopy(pv);
		return pv.invoke(AlgID, Mode, CryptoProvider);
	}
	
	/**
	 * Typed wrapper for the (int, mode, provider) factory signature; invoke boxes its arguments
	 * into an Object[] in declaration order.
	 */
	private static final class ProcVarCreate1 extends FpcBaseProcVarType
	{
		public ProcVarCreate1()
		{
			super();
		}
		
		public ProcVarCreate1(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}
		
		public ProcVarCreate1(TMethod meth)
		{
			super(meth);
		}
		
		public final TElGOST28147SymmetricCrypto invoke(int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
		{
			// AlgID is autoboxed to Integer here; if the target returns some other type, the cast
			// throws ClassCastException.
			TElGOST28147SymmetricCrypto result = (TElGOST28147SymmetricCrypto)invokeObjectFunc(new Object[] { AlgID, Mode, CryptoProvider });
			return result;
		}
	}
	
	/**
	 * Same binding pattern with a manager argument added; the listed types must match the target
	 * overload or the lookup fails.
	 */
	public static TElGOST28147SymmetricCrypto create(Class<?> c, int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		ProcVarCreate4 pv = new ProcVarCreate4();
		new ProcVarCreate4(c, "create__fpcvirtualclassmethod__", new Class[] {Class.class, Integer.TYPE, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(pv);
		return pv.invoke(AlgID, Mode, Manager, CryptoProvider);
	}
	
	/**
	 * Wrapper for the (int, mode, manager, provider) factory signature.
	 */
	private static final class ProcVarCreate4 extends FpcBaseProcVarType
	{
		public ProcVarCreate4()
		{
			super();
		}
		
		public ProcVarCreate4(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}
		
		public ProcVarCreate4(TMethod meth)
		{
			super(meth);
		}
		
		public final TElGOST28147SymmetricCrypto invoke(int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
		{
			TElGOST28147SymmetricCrypto result = (TElGOST28147SymmetricCrypto)invokeObjectFunc(new Object[] { AlgID, Mode, Manager, CryptoProvider });
			return result;
		}
	}
	
	/**
	 * No-algorithm variant; the factory it reaches ends in the constructor that sets FAlgID to
	 * 0x7023.
	 */
	public static TElGOST28147SymmetricCrypto create(Class<?> c, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
	{
		ProcVarCreate3 pv = new ProcVarCreate3();
		new ProcVarCreate3(c, "create__fpcvirtualclassmethod__", new Class[] {Class.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class}).fpcDeepCopy(pv);
		return pv.invoke(Mode, CryptoProvider);
	}
	
	/**
	 * Wrapper for the (mode, provider) factory signature.
	 */
	private static final class ProcVarCreate3 extends FpcBaseProcVarType
	{
		public ProcVarCreate3()
		{
			super();
		}
		
		public ProcVarCreate3(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}
		
		public ProcVarCreate3(TMethod meth)
		{
			super(meth);
		}
		
		public final TElGOST28147SymmetricCrypto invoke(TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
		{
			TElGOST28147SymmetricCrypto result = (TElGOST28147SymmetricCrypto)invokeObjectFunc(new Object[] { Mode, CryptoProvider });
			return result;
		}
	}
	
	/**
	 * No-algorithm variant with a manager, bound and invoked the same way.
	 */
	public static TElGOST28147SymmetricCrypto create(Class<?> c, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		ProcVarCreate6 pv = new ProcVarCreate6();
		new ProcVarCreate6(c, "create__fpcvirtualclassmethod__", new Class[] {Class.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(pv);
		return pv.invoke(Mode, Manager, CryptoProvider);
	}
	
	/**
	 * Wrapper for the (mode, manager, provider) factory signature.
	 */
	private static final class ProcVarCreate6 extends FpcBaseProcVarType
	{
		public ProcVarCreate6()
		{
			super();
		}
		
		public ProcVarCreate6(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}
		
		public ProcVarCreate6(TMethod meth)
		{
			super(meth);
		}
		
		public final TElGOST28147SymmetricCrypto invoke(TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
		{
			TElGOST28147SymmetricCrypto result = (TElGOST28147SymmetricCrypto)invokeObjectFunc(new Object[] { Mode, Manager, CryptoProvider });
			return result;
		}
	}
	
	/**
	 * Class.forName("[B") yields the class object for byte[], which is why this overload declares
	 * ClassNotFoundException.
	 */
	public static TElGOST28147SymmetricCrypto create(Class<?> c, byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) throws ClassNotFoundException
	{
		ProcVarCreate2 pv = new ProcVarCreate2();
		new ProcVarCreate2(c, "create__fpcvirtualclassmethod__", new Class[] {Class.class, Class.forName("[B"), TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class}).fpcDeepCopy(pv);
		return pv.invoke(AlgOID, Mode, CryptoProvider);
	}
	
	/**
	 * Wrapper for the (byte[], mode, provider) factory signature; the OID array is placed in the
	 * argument array as is.
	 */
	private static final class ProcVarCreate2 extends FpcBaseProcVarType
	{
		public ProcVarCreate2()
		{
			super();
		}
		
		public ProcVarCreate2(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}
		
		public ProcVarCreate2(TMethod meth)
		{
			super(meth);
		}
		
		public final TElGOST28147SymmetricCrypto invoke(byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
		{
			TElGOST28147SymmetricCrypto result = (TElGOST28147SymmetricCrypto)invokeObjectFunc(new Object[] { AlgOID, Mode, CryptoProvider });
			return result;
		}
	}
	
	/**
	 * OID variant with a manager; it uses the same byte[] class lookup and may throw
	 * ClassNotFoundException.
	 */
	public static TElGOST28147SymmetricCrypto create(Class<?> c, byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws ClassNotFoundException
	{
		ProcVarCreate5 pv = new ProcVarCreate5();
		new ProcVarCreate5(c, "create__fpcvirtualclassmethod__", new Class[] {Class.class, Class.forName("[B"), TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(pv);
		return pv.invoke(AlgOID, Mode, Manager, CryptoProvider);
	}
	
	/**
	 * Wrapper for the (byte[], mode, manager, provider) factory signature.
	 */
	private static final class ProcVarCreate5 extends FpcBaseProcVarType
	{
		public ProcVarCreate5()
		{
			super();
		}
		
		public ProcVarCreate5(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}
		
		public ProcVarCreate5(TMethod meth)
		{
			super(meth);
		}
		
		public final TElGOST28147SymmetricCrypto invoke(byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
		{
			TElGOST28147SymmetricCrypto result = (TElGOST28147SymmetricCrypto)invokeObjectFunc(new Object[] { AlgOID, Mode, Manager, CryptoProvider });
			return result;
		}
	}
	
	/**
	 * Each create__fpcvirtualclassmethod__ overload ignores c and calls the constructor with the
	 * same arguments, so it builds this exact class.
	 */
	public static TElGOST28147SymmetricCrypto create__fpcvirtualclassmethod__(Class<?> c, int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) throws EElSymmetricCryptoError
	{
		TElGOST28147SymmetricCrypto result = new TElGOST28147SymmetricCrypto(AlgID, Mode, CryptoProvider);
		return result;
	}
	
	public static TElGOST28147SymmetricCrypto create__fpcvirtualclassmethod__(Class<?> c, int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		TElGOST28147SymmetricCrypto result = new TElGOST28147SymmetricCrypto(AlgID, Mode, Manager, CryptoProvider);
		return result;
	}
	
	/**
	 * This overload and the next go through the constructors that set FAlgID to 0x7023.
	 */
	public static TElGOST28147SymmetricCrypto create__fpcvirtualclassmethod__(Class<?> c, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
	{
		TElGOST28147SymmetricCrypto result = new TElGOST28147SymmetricCrypto(Mode, CryptoProvider);
		return result;
	}
	
	public static TElGOST28147SymmetricCrypto create__fpcvirtualclassmethod__(Class<?> c, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		TElGOST28147SymmetricCrypto result = new TElGOST28147SymmetricCrypto(Mode, Manager, CryptoProvider);
		return result;
	}
	
	/**
	 * OID overloads may throw EElSymmetricCryptoError from the base constructor.
	 */
	public static TElGOST28147SymmetricCrypto create__fpcvirtualclassmethod__(Class<?> c, byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) throws EElSymmetricCryptoError
	{
		TElGOST28147SymmetricCrypto result = new TElGOST28147SymmetricCrypto(AlgOID, Mode, CryptoProvider);
		return result;
	}
	
	public static TElGOST28147SymmetricCrypto create__fpcvirtualclassmethod__(Class<?> c, byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws EElSymmetricCryptoError
	{
		TElGOST28147SymmetricCrypto result = new TElGOST28147SymmetricCrypto(AlgOID, Mode, Manager, CryptoProvider);
		return result;
	}
	
	/**
	 * These static methods hide the base ones rather than override them. Each passes its arguments
	 * unchanged to the TElSymmetricCrypto method of the same name and adds no GOST-specific logic.
	 */
	protected static void getDefaultKeyAndBlockLengths(Class<?> c, int AlgID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProvider CryptoProvider)
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths(c, AlgID, Lens, CryptoProvider);
	}
	
	protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<?> c, int AlgID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProvider CryptoProvider)
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(c, AlgID, Lens, CryptoProvider);
	}
	
	protected static void getDefaultKeyAndBlockLengths(Class<?> c, int AlgID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths(c, AlgID, Lens, Manager, CryptoProvider);
	}
	
	protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<?> c, int AlgID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(c, AlgID, Lens, Manager, CryptoProvider);
	}
	
	/**
	 * The byte[] overloads declare different checked exceptions from their suffixed counterparts,
	 * so callers must handle ClassNotFoundException here and EElCryptoProviderManagerError there.
	 */
	protected static void getDefaultKeyAndBlockLengths(Class<?> c, byte[] OID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProvider CryptoProvider) throws ClassNotFoundException
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths(c, OID, Lens, CryptoProvider);
	}
	
	protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<?> c, byte[] OID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProvider CryptoProvider) throws EElCryptoProviderManagerError
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(c, OID, Lens, CryptoProvider);
	}
	
	protected static void getDefaultKeyAndBlockLengths(Class<?> c, byte[] OID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws ClassNotFoundException
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths(c, OID, Lens, Manager, CryptoProvider);
	}
	
	protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<?> c, byte[] OID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws EElCryptoProviderManagerError
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(c, OID, Lens, Manager, CryptoProvider);
	}
	
	/**
	 * Support checks likewise defer to TElSymmetricCrypto; the answer comes from the base logic
	 * for the given ID or OID and provider.
	 */
	protected static boolean isAlgorithmSupported(Class<?> c, int AlgID, TElCustomCryptoProvider CryptoProvider)
	{
		return TElSymmetricCrypto.isAlgorithmSupported(c, AlgID, CryptoProvider);
	}
	
	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> c, int AlgID, TElCustomCryptoProvider CryptoProvider)
	{
		return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(c, AlgID, CryptoProvider);
	}
	
	protected static boolean isAlgorithmSupported(Class<?> c, int AlgID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		return TElSymmetricCrypto.isAlgorithmSupported(c, AlgID, Manager, CryptoProvider);
	}
	
	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> c, int AlgID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(c, AlgID, Manager, CryptoProvider);
	}
	
	/**
	 * OID form of the support check; it declares ClassNotFoundException, while its suffixed
	 * counterpart declares nothing.
	 */
	protected static boolean isAlgorithmSupported(Class<?> c, byte[] AlgOID, TElCustomCryptoProvider CryptoProvider) throws ClassNotFoundException
	{
		return TElSymmetricCrypto.isAlgorithmSupported(c, AlgOID, CryptoProvider);
	}
	
	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> c, byte[] AlgOID, TElCustomCryptoProvider CryptoProvider)
	{
		return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(c, AlgOID, CryptoProvider);
	}
	
	protected static boolean isAlgorithmSupported(Class<?> c, byte[] AlgOID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws ClassNotFoundException
	{
		return TElSymmetricCrypto.isAlgorithmSupported(c, AlgOID, Manager, CryptoProvider);
	}
	
	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> c, byte[] AlgOID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(c, AlgOID, Manager, CryptoProvider);
	}
	
	/**
	 * Runs once when the class is loaded; the helper it calls has an empty body.
	 */
	static 
	{
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper() {}
}
