/*
 * A subclass of TElSymmetricCrypto that adds no cipher logic of its own. Its constructors pass an
 * algorithm ID or OID, a mode, and an optional provider manager and provider to the parent; the
 * two mode-only forms also set FAlgID to a fixed code. Each static create overload binds a
 * FpcBaseProcVarType wrapper to create__fpcvirtualclassmethod__ on a caller-supplied class, looked
 * up by name and parameter types, then invokes it, so which factory runs depends on the class
 * passed in. This class's own create__fpcvirtualclassmethod__ overloads ignore that class and
 * build a TElTwofishSymmetricCrypto directly, while the key/block length and support queries
 * forward unchanged to TElSymmetricCrypto.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TElTwofishSymmetricCrypto extends TElSymmetricCrypto
{
	/**
	 * Passes the numeric algorithm ID straight to the parent, and any EElSymmetricCryptoError the
	 * parent raises propagates to the caller.
	 */
	public TElTwofishSymmetricCrypto(int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) throws EElSymmetricCryptoError
	{
		super(AlgID, Mode, CryptoProvider);
	}

	public TElTwofishSymmetricCrypto(byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) throws EElSymmetricCryptoError
	{
		super(AlgOID, Mode, CryptoProvider);
	}

	/**
	 * The parent gets no algorithm ID here, so the fixed code is written to FAlgID after super
	 * returns. Because the parent constructor always runs first, any value it left in FAlgID is
	 * overwritten.
	 */
	public TElTwofishSymmetricCrypto(TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
	{
		super(Mode, CryptoProvider);
		FAlgID = 28689;
	}

	/**
	 * Same as the ID constructor but with a provider manager. This form declares no checked
	 * exception, unlike the ID-only form.
	 */
	public TElTwofishSymmetricCrypto(int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager,
		TElCustomCryptoProvider CryptoProvider)
	{
		super(AlgID, Mode, Manager, CryptoProvider);
	}

	public TElTwofishSymmetricCrypto(byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager,
		TElCustomCryptoProvider CryptoProvider) throws EElSymmetricCryptoError
	{
		super(AlgOID, Mode, Manager, CryptoProvider);
	}

	/**
	 * Manager variant of the mode-only constructor, assigning the same fixed FAlgID after the
	 * parent has run.
	 */
	public TElTwofishSymmetricCrypto(TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager,
		TElCustomCryptoProvider CryptoProvider)
	{
		super(Mode, Manager, CryptoProvider);
		FAlgID = 28689;
	}

	/**
	 * Calls the parent's no-argument constructor implicitly and assigns nothing, so FAlgID keeps
	 * whatever the parent leaves there.
	 */
	public TElTwofishSymmetricCrypto()
	{

	}
	
	/**
	 * Typed wrapper for the ID/mode/provider factory. Its invoke packs the three arguments into an
	 * Object array for invokeObjectFunc and casts the returned object to this class. A null result
	 * passes through the cast as null, and any other type makes the cast throw ClassCastException.
	 */
	private static final class CreateAlgIdProvider extends FpcBaseProcVarType
	{
		/**
		 * Empty instance that create uses as the target of fpcDeepCopy before invoking it.
		 */
		public CreateAlgIdProvider()
		{
			
		}
		
		/**
		 * Binds to the method named methodName whose parameter types are argTypes, on inst, which
		 * create passes as a Class.
		 */
		public CreateAlgIdProvider(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
			
		}
		
		/**
		 * Builds the wrapper from an existing TMethod instead of a name lookup.
		 */
		public CreateAlgIdProvider(TMethod meth)
		{
			super(meth);
			
		}
		
		public final TElTwofishSymmetricCrypto invoke(int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
		{
			TElTwofishSymmetricCrypto result = (TElTwofishSymmetricCrypto)invokeObjectFunc(new Object[] { AlgID, Mode, CryptoProvider });
			return result;
		}
		
	}
	
	/**
	 * Same pattern as CreateAlgIdProvider for the OID form. The byte array goes into the Object
	 * array as a single element, not spread into separate arguments.
	 */
	private static final class CreateOidProvider extends FpcBaseProcVarType
	{
		public CreateOidProvider()
		{
			
		}
		
		public CreateOidProvider(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
			
		}
		
		public CreateOidProvider(TMethod meth)
		{
			super(meth);
			
		}
		
		public final TElTwofishSymmetricCrypto invoke(byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
		{
			TElTwofishSymmetricCrypto result = (TElTwofishSymmetricCrypto)invokeObjectFunc(new Object[] { AlgOID, Mode, CryptoProvider });
			return result;
		}
		
	}
	
	/**
	 * Same pattern for the mode/provider form, which has no ID or OID argument.
	 */
	private static final class CreateModeProvider extends FpcBaseProcVarType
	{
		public CreateModeProvider()
		{
			
		}
		
		public CreateModeProvider(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
			
		}
		
		public CreateModeProvider(TMethod meth)
		{
			super(meth);
			
		}
		
		public final TElTwofishSymmetricCrypto invoke(TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
		{
			TElTwofishSymmetricCrypto result = (TElTwofishSymmetricCrypto)invokeObjectFunc(new Object[] { Mode, CryptoProvider });
			return result;
		}
		
	}
	
	/**
	 * Same pattern for the ID form with a provider manager, which is passed in the third position.
	 */
	private static final class CreateAlgIdManagerProvider extends FpcBaseProcVarType
	{
		public CreateAlgIdManagerProvider()
		{
			
		}
		
		public CreateAlgIdManagerProvider(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
			
		}
		
		public CreateAlgIdManagerProvider(TMethod meth)
		{
			super(meth);
			
		}
		
		public final TElTwofishSymmetricCrypto invoke(int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
		{
			TElTwofishSymmetricCrypto result = (TElTwofishSymmetricCrypto)invokeObjectFunc(new Object[] { AlgID, Mode, Manager, CryptoProvider });
			return result;
		}
		
	}
	
	/**
	 * Same pattern for the OID form with a provider manager.
	 */
	private static final class CreateOidManagerProvider extends FpcBaseProcVarType
	{
		public CreateOidManagerProvider()
		{
			
		}
		
		public CreateOidManagerProvider(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
			
		}
		
		public CreateOidManagerProvider(TMethod meth)
		{
			super(meth);
			
		}
		
		public final TElTwofishSymmetricCrypto invoke(byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
		{
			TElTwofishSymmetricCrypto result = (TElTwofishSymmetricCrypto)invokeObjectFunc(new Object[] { AlgOID, Mode, Manager, CryptoProvider });
			return result;
		}
		
	}
	
	/**
	 * Same pattern for the mode-only form with a provider manager.
	 */
	private static final class CreateModeManagerProvider extends FpcBaseProcVarType
	{
		public CreateModeManagerProvider()
		{
			
		}
		
		public CreateModeManagerProvider(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
			
		}
		
		public CreateModeManagerProvider(TMethod meth)
		{
			super(meth);
			
		}
		
		public final TElTwofishSymmetricCrypto invoke(TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
		{
			TElTwofishSymmetricCrypto result = (TElTwofishSymmetricCrypto)invokeObjectFunc(new Object[] { Mode, Manager, CryptoProvider });
			return result;
		}
		
	}
	
	// Virtual class constructor: resolves create__fpcvirtualclassmethod__ on class c by reflection and calls it
	public static TElTwofishSymmetricCrypto create(Class<?> c, int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
	{
		// pv starts empty and is filled through fpcDeepCopy from a temporary wrapper bound to c.
		// The Class array starts with Class.class because every create__fpcvirtualclassmethod__
		// overload takes a class first. Integer.TYPE names primitive int, so it matches the int
		// overload and not one taking Integer.
		CreateAlgIdProvider pv = new CreateAlgIdProvider();
		((CreateAlgIdProvider)new CreateAlgIdProvider(c, "create__fpcvirtualclassmethod__", new Class[] { Class.class, Integer.TYPE, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class })).fpcDeepCopy(pv);
		return pv.invoke(AlgID, Mode, CryptoProvider);		
	}
	
	public static TElTwofishSymmetricCrypto create(Class<?> c, int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		// Same lookup with the manager added. The Class array lists the same types, in the same
		// order, as the ID/manager create__fpcvirtualclassmethod__ overload below.
		CreateAlgIdManagerProvider pv = new CreateAlgIdManagerProvider();
		((CreateAlgIdManagerProvider)new CreateAlgIdManagerProvider(c, "create__fpcvirtualclassmethod__", new Class[] { Class.class, Integer.TYPE, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class })).fpcDeepCopy(pv);
		return pv.invoke(AlgID, Mode, Manager, CryptoProvider);		
	}
	
	public static TElTwofishSymmetricCrypto create(Class<?> c, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
	{
		// Mode-only lookup. It has no ID entry, so it lines up with the three-argument
		// Class/mode/provider overload.
		CreateModeProvider pv = new CreateModeProvider();
		((CreateModeProvider)new CreateModeProvider(c, "create__fpcvirtualclassmethod__", new Class[] { Class.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class })).fpcDeepCopy(pv);
		return pv.invoke(Mode, CryptoProvider);		
	}
	
	public static TElTwofishSymmetricCrypto create(Class<?> c, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		// Mode/manager lookup, lining up with the overload that takes Class, mode, manager and
		// provider.
		CreateModeManagerProvider pv = new CreateModeManagerProvider();
		((CreateModeManagerProvider)new CreateModeManagerProvider(c, "create__fpcvirtualclassmethod__", new Class[] { Class.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class })).fpcDeepCopy(pv);
		return pv.invoke(Mode, Manager, CryptoProvider);		
	}
	
	public static TElTwofishSymmetricCrypto create(Class<?> c, byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) throws ClassNotFoundException
	{
		// Class.forName("[B") resolves to the class of byte[] in Java's binary naming. That call
		// is why this overload declares ClassNotFoundException.
		CreateOidProvider pv = new CreateOidProvider();
		((CreateOidProvider)new CreateOidProvider(c, "create__fpcvirtualclassmethod__", new Class[] { Class.class, Class.forName("[B"), TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class })).fpcDeepCopy(pv);
		return pv.invoke(AlgOID, Mode, CryptoProvider);		
	}
	
	public static TElTwofishSymmetricCrypto create(Class<?> c, byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws ClassNotFoundException
	{
		// OID lookup with a manager, again naming byte[] through Class.forName("[B").
		CreateOidManagerProvider pv = new CreateOidManagerProvider();
		((CreateOidManagerProvider)new CreateOidManagerProvider(c, "create__fpcvirtualclassmethod__", new Class[] { Class.class, Class.forName("[B"), TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class })).fpcDeepCopy(pv);
		return pv.invoke(AlgOID, Mode, Manager, CryptoProvider);		
	}
	
  /**
   * Never reads c and always constructs this exact class from the ID, mode and provider. Any
   * EElSymmetricCryptoError from the parent constructor propagates.
   */
  public static TElTwofishSymmetricCrypto create__fpcvirtualclassmethod__(Class<?> c, 
				int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) throws EElSymmetricCryptoError
	{	  
		TElTwofishSymmetricCrypto result = new TElTwofishSymmetricCrypto(AlgID, Mode, CryptoProvider);
	    return result;
	}
	
  /**
   * Manager form of the ID factory. It declares no checked exception because the constructor it
   * calls declares none.
   */
  public static TElTwofishSymmetricCrypto create__fpcvirtualclassmethod__(Class<?> c, 
				int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, 
				TElCustomCryptoProvider CryptoProvider)
	{	  
		TElTwofishSymmetricCrypto result = new TElTwofishSymmetricCrypto(AlgID, Mode, Manager, CryptoProvider);
	    return result;
	}
	
  /**
   * Builds through the mode-only constructor, so the result carries the fixed FAlgID code and not
   * a caller-chosen one.
   */
  public static TElTwofishSymmetricCrypto create__fpcvirtualclassmethod__(Class<?> c, 
				TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
	{	  
		TElTwofishSymmetricCrypto result = new TElTwofishSymmetricCrypto(Mode, CryptoProvider);
	    return result;
	}
	
  /**
   * Mode/manager factory. Like the mode-only one, the result has the fixed FAlgID code.
   */
  public static TElTwofishSymmetricCrypto create__fpcvirtualclassmethod__(Class<?> c, 
				TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, 
				TElCustomCryptoProvider CryptoProvider)
	{	  
		TElTwofishSymmetricCrypto result = new TElTwofishSymmetricCrypto(Mode, Manager, CryptoProvider);
	    return result;
	}
	
  /**
   * OID factory. The OID array is handed to the constructor as received, and the constructor's
   * EElSymmetricCryptoError propagates.
   */
  public static TElTwofishSymmetricCrypto create__fpcvirtualclassmethod__(Class<?> c, 
				byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) throws EElSymmetricCryptoError
	{	  
		TElTwofishSymmetricCrypto result = new TElTwofishSymmetricCrypto(AlgOID, Mode, CryptoProvider);
	    return result;
	}
	
  /**
   * OID factory with a manager, with the same error propagation as the OID-only form.
   */
  public static TElTwofishSymmetricCrypto create__fpcvirtualclassmethod__(Class<?> c, 
				byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, 
				TElCustomCryptoProvider CryptoProvider) throws EElSymmetricCryptoError
	{	  
		TElTwofishSymmetricCrypto result = new TElTwofishSymmetricCrypto(AlgOID, Mode, Manager, CryptoProvider);
	    return result;
	}

	
	/**
	 * Runs once when the class is loaded. The helper it calls has an empty body here, so nothing
	 * is set at that point.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Static, so it hides rather than overrides the parent's method. It forwards c, AlgID, Lens
	 * and the provider unchanged, and Lens is handed through for the parent to work on.
	 */
	protected static void getDefaultKeyAndBlockLengths(Class<?> c, int AlgID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProvider CryptoProvider)
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths(c, AlgID, Lens, CryptoProvider);
	}

	/**
	 * Manager variant that forwards the same way, adding the manager argument in the same position
	 * the parent expects.
	 */
	protected static void getDefaultKeyAndBlockLengths(Class<?> c, int AlgID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths(c, AlgID, Lens, Manager, CryptoProvider);
	}

	/**
	 * OID variant. It declares ClassNotFoundException and forwards with the OID array as given.
	 */
	protected static void getDefaultKeyAndBlockLengths(Class<?> c, byte[] OID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProvider CryptoProvider) throws ClassNotFoundException
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths(c, OID, Lens, CryptoProvider);
	}

	protected static void getDefaultKeyAndBlockLengths(Class<?> c, byte[] OID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws ClassNotFoundException
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths(c, OID, Lens, Manager, CryptoProvider);
	}
	
  /**
   * Forwards to the parent's virtual-class counterpart instead of the plain overload, keeping the
   * two lookup paths separate.
   */
  protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<?> c, int AlgID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProvider CryptoProvider)
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(c, AlgID, Lens, CryptoProvider);
	}

	protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<?> c, int AlgID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(c, AlgID, Lens, Manager, CryptoProvider);
	}

	/**
	 * OID virtual form, which declares EElCryptoProviderManagerError from the parent call it
	 * forwards to.
	 */
	protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<?> c, byte[] OID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProvider CryptoProvider)
		throws EElCryptoProviderManagerError
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(c, OID, Lens, CryptoProvider);
	}

	protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<?> c, byte[] OID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
		throws EElCryptoProviderManagerError
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(c, OID, Lens, Manager, CryptoProvider);
	}

	/**
	 * The answer is whatever the parent's static check returns for c and AlgID. This class adds no
	 * algorithm check of its own.
	 */
	protected static boolean isAlgorithmSupported(Class<?> c, int AlgID, TElCustomCryptoProvider CryptoProvider)
	{
		return TElSymmetricCrypto.isAlgorithmSupported(c, AlgID, CryptoProvider);
	}

	protected static boolean isAlgorithmSupported(Class<?> c, int AlgID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		return TElSymmetricCrypto.isAlgorithmSupported(c, AlgID, Manager, CryptoProvider);
	}

	/**
	 * OID form of the support check, declaring ClassNotFoundException like the other OID
	 * forwarders.
	 */
	protected static boolean isAlgorithmSupported(Class<?> c, byte[] AlgOID, TElCustomCryptoProvider CryptoProvider)
		throws ClassNotFoundException
	{
		return TElSymmetricCrypto.isAlgorithmSupported(c, AlgOID, CryptoProvider);
	}

	protected static boolean isAlgorithmSupported(Class<?> c, byte[] AlgOID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
		throws ClassNotFoundException
	{
		return TElSymmetricCrypto.isAlgorithmSupported(c, AlgOID, Manager, CryptoProvider);
	}
	
  /**
   * Virtual-class support check, returning the parent counterpart's result unchanged.
   */
  protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> c, int AlgID, TElCustomCryptoProvider CryptoProvider)
	{
		return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(c, AlgID, CryptoProvider);
	}

	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> c, int AlgID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(c, AlgID, Manager, CryptoProvider);
	}

	/**
	 * OID virtual support check. Unlike the plain OID form, it declares no checked exception.
	 */
	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> c, byte[] AlgOID, TElCustomCryptoProvider CryptoProvider)
	{
		return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(c, AlgOID, CryptoProvider);
	}

	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> c, byte[] AlgOID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(c, AlgOID, Manager, CryptoProvider);
	}

	/**
	 * Called from the static initializer. Its body is empty here, so class loading runs no extra
	 * setup through it.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}
}
