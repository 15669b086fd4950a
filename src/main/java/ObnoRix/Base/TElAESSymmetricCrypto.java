/*
 * Builds AES cipher objects on top of TElSymmetricCrypto, whose constructors do all the setup; the
 * two Mode-based constructors then fix FAlgID to 28677. Each public static create overload
 * describes a create__fpcvirtualclassmethod__ target by name and parameter types in a private
 * FpcBaseProcVarType subclass. It copies that description into a fresh proc var and invokes it,
 * and the target just runs the matching constructor. The getDefaultKeyAndBlockLengths and
 * isAlgorithmSupported statics pass their arguments unchanged to the statics of the same name on
 * TElSymmetricCrypto. Class initialization calls an empty helper.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

/**
 * TElAESSymmetricCrypto implements the AES symmetric cipher
 *
 */
public class TElAESSymmetricCrypto extends TElSymmetricCrypto
{
	/**
	 * Passes the numeric algorithm ID straight to the base constructor; any
	 * EElSymmetricCryptoError raised there reaches the caller unchanged.
	 */
	public TElAESSymmetricCrypto(int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
		throws  EElSymmetricCryptoError
	{
		super(AlgID, Mode, CryptoProvider);
	}
	
	/**
	 * Same as the numeric form, but the algorithm is named by an OID byte array, which goes to the
	 * base constructor untouched.
	 */
	public TElAESSymmetricCrypto(byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider )
		throws  EElSymmetricCryptoError
	{
		super(AlgOID, Mode, CryptoProvider);
	}
	
	/**
	 * No algorithm is supplied, so after the base constructor runs this class sets the ID itself.
	 */
	public TElAESSymmetricCrypto(TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider )
	{
		super(Mode, CryptoProvider);
		// Runs after super returns, so this value overwrites anything the base constructor put in
		// FAlgID; the Manager variant below repeats the same assignment and must stay in step with
		// it.
		FAlgID = 28677;
	}
	
	/**
	 * Manager variant of the numeric-ID constructor; unlike the provider-only form it declares no
	 * checked exception.
	 */
	public TElAESSymmetricCrypto(int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		super(AlgID, Mode, Manager, CryptoProvider);
	}
	
	/**
	 * Manager variant of the OID constructor; an EElSymmetricCryptoError from the base propagates.
	 */
	public TElAESSymmetricCrypto(byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider )
		throws  EElSymmetricCryptoError
	{
		super(AlgOID, Mode, Manager, CryptoProvider);
	}
	
	/**
	 * Mode-only constructor with a manager; like the provider-only form it assigns the fixed ID
	 * after super.
	 */
	public TElAESSymmetricCrypto(TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider )
	{
		super(Mode, Manager, CryptoProvider);
		FAlgID = 28677;
	}
	
	/**
	 * Runs only the implicit no-argument base constructor, so FAlgID is not set here.
	 */
	public TElAESSymmetricCrypto()
	{
	}
	
	// *! <summary>Instantiates an instance of TElAESSymmetricCrypto using the algorithm identifier</summary>
	// *! <param name="AlgID">Algorithm identifier</param>
	// *! <param name="Mode">Operation mode</param>
	// *! <param name="CryptoProvider">CryptoProvider to use when choosing an implementation</param>
	// *! <returns>New instance of TElAESSymmetricCrypto</returns>
	
	public static TElAESSymmetricCrypto create( Class<?> Self, int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider ) 
	{
		// Starts empty; it becomes usable only after the binding built on the next statement is
		// copied into it.
		CreateByAlgIdProcVar pv = new CreateByAlgIdProcVar();
		// The argument type list selects the target overload: Class.class matches its Self
		// parameter, and Integer.TYPE is int.class, so it matches the primitive int AlgID rather
		// than Integer.
		new CreateByAlgIdProcVar(Self, "create__fpcvirtualclassmethod__",
			  new Class[] { Class.class, Integer.TYPE, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class })
				  .fpcDeepCopy(pv);
		// The three arguments are passed without Self; a failure in the target constructor
		// surfaces from this call.
		return pv.invoke(AlgID, Mode, CryptoProvider);
	}
	
	/**
	 * Typed wrapper that turns the generic object result of invokeObjectFunc into a
	 * TElAESSymmetricCrypto for the AlgID-and-provider create path.
	 */
	private static final class CreateByAlgIdProcVar extends FpcBaseProcVarType
	{
		public CreateByAlgIdProcVar()
		{
		}
		
		/**
		 * Records the instance, method name and parameter types as given, without checking them.
		 */
		public CreateByAlgIdProcVar(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}
		
		/**
		 * Lets the wrapper be built from an existing TMethod instead of a name and type list.
		 */
		public CreateByAlgIdProcVar(TMethod meth)
		{
			super(meth);
		}
		
		public final TElAESSymmetricCrypto invoke(int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
		{
			// AlgID is autoboxed to Integer inside the Object array; the cast throws
			// ClassCastException if the bound method returns any other type.
			TElAESSymmetricCrypto result = (TElAESSymmetricCrypto)invokeObjectFunc(new Object[] { AlgID, Mode, CryptoProvider });
			return result;
		}
		
	}
	
	
	
	// *! <summary>Instantiates an instance of TElAESSymmetricCrypto using the encryption mode and the given crypto provider</summary>
	// *! <param name="Mode">Operation mode</param>
	// *! <param name="CryptoProvider">CryptoProvider to use when choosing an implementation</param>
	// *! <returns>New instance of TElAESSymmetricCrypto</returns>
	
	public static TElAESSymmetricCrypto create( Class<?> Self, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider ) 
	{
		CreateByModeProcVar pv = new CreateByModeProcVar();
		// Three-entry type list (Class, mode, provider) matches the
		// create__fpcvirtualclassmethod__ overload that calls the Mode-only constructor, so the
		// result carries the fixed ID.
		new CreateByModeProcVar(Self, "create__fpcvirtualclassmethod__",
			  new Class[] { Class.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class })
				  .fpcDeepCopy(pv);
		// Only Mode and CryptoProvider are passed; no algorithm ID is involved on this path.
		return pv.invoke(Mode, CryptoProvider);
	}

	/**
	 * Wrapper for the Mode-and-provider path; its invoke packs two arguments.
	 */
	private static final class CreateByModeProcVar extends FpcBaseProcVarType
	{
		public CreateByModeProcVar()
		{
		}
		
		public CreateByModeProcVar(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}
		
		public CreateByModeProcVar(TMethod meth)
		{
			super(meth);
		}
		
		public final TElAESSymmetricCrypto invoke(TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
		{
			TElAESSymmetricCrypto result = (TElAESSymmetricCrypto)invokeObjectFunc(new Object[] { Mode, CryptoProvider });
			return result;
		}
		
	}
	
	
	
	// *! <summary>Instantiates an instance of TElAESSymmetricCrypto using the algorithm identifier</summary>
	// *! <param name="AlgID">Algorithm identifier</param>
	// *! <param name="Mode">Operation mode</param>
	// *! <param name="Manager">Crypto provider manager to use when choosing an implementation</param>
	// *! <param name="CryptoProvider">Crypto provider to use when choosing a crypto provider within the manager</param>
	// *! <returns>New instance of TElAESSymmetricCrypto</returns>
	
	public static TElAESSymmetricCrypto create( Class<?> Self, int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider ) 
	{
		// Same pattern as the other create overloads, with Manager added between Mode and
		// CryptoProvider in both the type list and the call.
		CreateByAlgIdManagerProcVar pv = new CreateByAlgIdManagerProcVar();
		// The five-entry type list pairs Integer.TYPE with the int AlgID of the target overload,
		// which calls the constructor that declares no checked exception.
		new CreateByAlgIdManagerProcVar(Self, "create__fpcvirtualclassmethod__",
			  new Class[] { Class.class, Integer.TYPE, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class })
				  .fpcDeepCopy(pv);
		return pv.invoke(AlgID, Mode, Manager, CryptoProvider);
	}

	/**
	 * Wrapper for the AlgID, manager and provider path; its invoke packs four arguments in that
	 * order.
	 */
	private static final class CreateByAlgIdManagerProcVar extends FpcBaseProcVarType
	{
		public CreateByAlgIdManagerProcVar()
		{
		}
		
		public CreateByAlgIdManagerProcVar(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}
		
		public CreateByAlgIdManagerProcVar(TMethod meth)
		{
			super(meth);
		}
		
		public final TElAESSymmetricCrypto invoke(int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
		{
			TElAESSymmetricCrypto result = (TElAESSymmetricCrypto)invokeObjectFunc(new Object[] { AlgID, Mode, Manager, CryptoProvider });
			return result;
		}
		
	}
	
	
	
	// *! <summary>Instantiates an instance of TElAESSymmetricCrypto using the encryption mode and the given crypto provider</summary>
	// *! <param name="Mode">Operation mode</param>
	// *! <param name="Manager">Crypto provider manager to use when choosing an implementation</param>
	// *! <param name="CryptoProvider">Crypto provider to use when choosing a crypto provider within the manager</param>
	// *! <returns>New instance of TElAESSymmetricCrypto</returns>
	
	public static TElAESSymmetricCrypto create( Class<?> Self, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider ) 
	{
		// Empty holder that receives the Mode-and-manager binding below.
		CreateByModeManagerProcVar pv = new CreateByModeManagerProcVar();
		// This resolves to the Mode, Manager and CryptoProvider overload, whose constructor
		// assigns the same fixed algorithm ID as the Mode-only constructor.
		new CreateByModeManagerProcVar(Self, "create__fpcvirtualclassmethod__",
			  new Class[] { Class.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class })
				  .fpcDeepCopy(pv);
		// Returns whatever the bound target built; on this path no AlgID is supplied by the
		// caller.
		return pv.invoke(Mode, Manager, CryptoProvider);
	}

	/**
	 * Wrapper for the Mode, manager and provider path; its argument order must match the type list
	 * used above.
	 */
	private static final class CreateByModeManagerProcVar extends FpcBaseProcVarType
	{
		public CreateByModeManagerProcVar()
		{
		}
		
		public CreateByModeManagerProcVar(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}
		
		public CreateByModeManagerProcVar(TMethod meth)
		{
			super(meth);
		}
		
		public final TElAESSymmetricCrypto invoke(TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
		{
			TElAESSymmetricCrypto result = (TElAESSymmetricCrypto)invokeObjectFunc(new Object[] { Mode, Manager, CryptoProvider });
			return result;
		}
		
	}
	
	
	
	// *! <summary>Instantiates an instance of TElAESSymmetricCrypto using the algorithm identifier</summary>
	// *! <param name="AlgOID">Algorithm identifier</param>
	// *! <param name="Mode">Operation mode</param>
	// *! <param name="CryptoProvider">CryptoProvider to use when choosing an implementation</param>
	// *! <returns>New instance of TElAESSymmetricCrypto</returns>
	
	public static TElAESSymmetricCrypto create( Class<?> Self, byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider )
		throws ClassNotFoundException
	{
		// OID path: unlike the numeric overloads, this method declares ClassNotFoundException
		// because of the class lookup that follows.
		CreateByOidProcVar pv = new CreateByOidProcVar();
		// Class.forName("[B") yields byte[].class, so the type list matches the byte[] AlgOID
		// parameter of the target overload.
		new CreateByOidProcVar(Self, "create__fpcvirtualclassmethod__",
			  new Class[] { Class.class, Class.forName("[B"), TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class })
				  .fpcDeepCopy(pv);
		// The OID array is passed by reference inside the Object array.
		return pv.invoke(AlgOID, Mode, CryptoProvider);
	}

	/**
	 * Wrapper for the OID-and-provider path; the cast in invoke has the same ClassCastException
	 * risk as the numeric wrappers.
	 */
	private static final class CreateByOidProcVar extends FpcBaseProcVarType
	{
		public CreateByOidProcVar()
		{
		}
		
		public CreateByOidProcVar(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}
		
		public CreateByOidProcVar(TMethod meth)
		{
			super(meth);
		}
		
		public final TElAESSymmetricCrypto invoke(byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
		{
			TElAESSymmetricCrypto result = (TElAESSymmetricCrypto)invokeObjectFunc(new Object[] { AlgOID, Mode, CryptoProvider });
			return result;
		}
		
	}
	
	
	
	// *! <summary>Instantiates an instance of TElAESSymmetricCrypto using the algorithm identifier</summary>
	// *! <param name="AlgOID">Algorithm identifier</param>
	// *! <param name="Mode">Operation mode</param>
	// *! <param name="Manager">Crypto provider manager to use when choosing an implementation</param>
	// *! <param name="CryptoProvider">Crypto provider to use when choosing a crypto provider within the manager</param>
	// *! <returns>New instance of TElAESSymmetricCrypto</returns>
	
	public static TElAESSymmetricCrypto create( Class<?> Self, byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider )
		throws ClassNotFoundException
	{
		// OID-and-manager path; it differs from the previous overload only by the Manager entry in
		// both the type list and the call.
		CreateByOidManagerProcVar pv = new CreateByOidManagerProcVar();
		// The forName lookup is again what makes this method declare ClassNotFoundException.
		new CreateByOidManagerProcVar(Self, "create__fpcvirtualclassmethod__",
			  new Class[] { Class.class, Class.forName("[B"), TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class })
				  .fpcDeepCopy(pv);
		return pv.invoke(AlgOID, Mode, Manager, CryptoProvider);
	}

	/**
	 * Wrapper for the OID, manager and provider path; its invoke packs four arguments.
	 */
	private static final class CreateByOidManagerProcVar extends FpcBaseProcVarType
	{
		public CreateByOidManagerProcVar()
		{
		}
		
		public CreateByOidManagerProcVar(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}
		
		public CreateByOidManagerProcVar(TMethod meth)
		{
			super(meth);
		}
		
		public final TElAESSymmetricCrypto invoke(byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
		{
			TElAESSymmetricCrypto result = (TElAESSymmetricCrypto)invokeObjectFunc(new Object[] { AlgOID, Mode, Manager, CryptoProvider });
			return result;
		}
		
	}
	
	
	
	/**
	 * Named target of the numeric create overload; Self is accepted for the binding's signature
	 * but unused, and the constructor's EElSymmetricCryptoError propagates.
	 */
	public static TElAESSymmetricCrypto create__fpcvirtualclassmethod__(Class<?> Self, int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
		throws EElSymmetricCryptoError
	{
		TElAESSymmetricCrypto result;
		result = new TElAESSymmetricCrypto(AlgID, Mode, CryptoProvider);
		return result;
	}
	/**
	 * Target of the Mode-and-provider create; the new object gets the fixed FAlgID from its
	 * constructor.
	 */
	public static TElAESSymmetricCrypto create__fpcvirtualclassmethod__(Class<?> Self, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
	{
		TElAESSymmetricCrypto result;
		result = new TElAESSymmetricCrypto(Mode, CryptoProvider);
		return result;
	}
	/**
	 * Target of the AlgID-and-manager create; declares no checked exception because its
	 * constructor declares none.
	 */
	public static TElAESSymmetricCrypto create__fpcvirtualclassmethod__(Class<?> Self, int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		TElAESSymmetricCrypto result;
		result = new TElAESSymmetricCrypto(AlgID, Mode, Manager, CryptoProvider);
		return result;
	}
	/**
	 * Target of the Mode-and-manager create; the constructor assigns the fixed FAlgID after super.
	 */
	public static TElAESSymmetricCrypto create__fpcvirtualclassmethod__(Class<?> Self, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		TElAESSymmetricCrypto result;
		result = new TElAESSymmetricCrypto(Mode, Manager, CryptoProvider);
		return result;
	}
	/**
	 * Target of the OID-and-provider create; the constructor's EElSymmetricCryptoError propagates.
	 */
	public static TElAESSymmetricCrypto create__fpcvirtualclassmethod__(Class<?> Self, byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
		throws EElSymmetricCryptoError
	{
		TElAESSymmetricCrypto result;
		result = new TElAESSymmetricCrypto(AlgOID, Mode, CryptoProvider);
		return result;
	}
	/**
	 * Target of the OID-and-manager create; Self is again unused in the body.
	 */
	public static TElAESSymmetricCrypto create__fpcvirtualclassmethod__(Class<?> Self, byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
		throws EElSymmetricCryptoError
	{
		TElAESSymmetricCrypto result;
		result = new TElAESSymmetricCrypto(AlgOID, Mode, Manager, CryptoProvider);
		return result;
	}
	
	/**
	 * Runs once when the class is initialized; the helper it calls has an empty body in this
	 * class.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * Java static methods are hidden, not overridden, so this method is reached only through calls
	 * that name this class or an expression of its type.
	 */
	protected static void getDefaultKeyAndBlockLengths( Class<?> Self, int AlgID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProvider CryptoProvider )
	{
		// Qualifying the call with TElSymmetricCrypto sends it to the base static; an unqualified
		// call would resolve to this method and recurse without end. The same holds for every
		// delegating static below.
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths(Self, AlgID, Lens, CryptoProvider);
	}
	
	protected static void getDefaultKeyAndBlockLengths( Class<?> Self, int AlgID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider )
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths(Self, AlgID, Lens, Manager, CryptoProvider);
	}
	
	/**
	 * OID form; it declares ClassNotFoundException so that the checked exception from the base
	 * call can propagate.
	 */
	protected static void getDefaultKeyAndBlockLengths( Class<?> Self, byte[] OID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProvider CryptoProvider )
		throws ClassNotFoundException
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths(Self, OID, Lens, CryptoProvider);
	}
	
	protected static void getDefaultKeyAndBlockLengths( Class<?> Self, byte[] OID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider )
		throws ClassNotFoundException
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths(Self, OID, Lens, Manager, CryptoProvider);
	}
	
	/**
	 * Passes Self through unchanged, so the base method sees the caller's class, not necessarily
	 * TElAESSymmetricCrypto.
	 */
	protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<?> Self, int AlgID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProvider CryptoProvider)
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Self, AlgID, Lens, CryptoProvider);
	}
	
	protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<?> Self, int AlgID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Self, AlgID, Lens, Manager, CryptoProvider);
	}
	
	/**
	 * Declares EElCryptoProviderManagerError for the base call rather than ClassNotFoundException.
	 */
	protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<?> Self, byte[] OID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProvider CryptoProvider)
		throws EElCryptoProviderManagerError
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Self, OID, Lens, CryptoProvider);
	}
	
	protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<?> Self, byte[] OID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
		throws EElCryptoProviderManagerError
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Self, OID, Lens, Manager, CryptoProvider);
	}
	
	/**
	 * Returns the base answer without adding any test of its own.
	 */
	protected static boolean isAlgorithmSupported( Class<?> Self, int AlgID, TElCustomCryptoProvider CryptoProvider )
	{
		return TElSymmetricCrypto.isAlgorithmSupported(Self, AlgID, CryptoProvider);
	}
	
	protected static boolean isAlgorithmSupported( Class<?> Self, int AlgID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider )
	{
		return TElSymmetricCrypto.isAlgorithmSupported(Self, AlgID, Manager, CryptoProvider);
	}
	
	/**
	 * OID form; the ClassNotFoundException it declares comes from the base call.
	 */
	protected static boolean isAlgorithmSupported( Class<?> Self, byte[] AlgOID, TElCustomCryptoProvider CryptoProvider )
		throws ClassNotFoundException
	{
		return TElSymmetricCrypto.isAlgorithmSupported(Self, AlgOID, CryptoProvider);
	}
	
	protected static boolean isAlgorithmSupported( Class<?> Self, byte[] AlgOID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider )
		throws ClassNotFoundException
	{
		return TElSymmetricCrypto.isAlgorithmSupported(Self, AlgOID, Manager, CryptoProvider);
	}
	
	/**
	 * Base-qualified like the others, so it does not recurse into this same method.
	 */
	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> Self, int AlgID, TElCustomCryptoProvider CryptoProvider)
	{
		return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(Self, AlgID, CryptoProvider);
	}
	
	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> Self, int AlgID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(Self, AlgID, Manager, CryptoProvider);
	}
	
	/**
	 * Unlike the plain OID isAlgorithmSupported, this variant declares no checked exception.
	 */
	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> Self, byte[] AlgOID, TElCustomCryptoProvider CryptoProvider)
	{
		return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(Self, AlgOID, CryptoProvider);
	}
	
	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> Self, byte[] AlgOID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(Self, AlgOID, Manager, CryptoProvider);
	}
	
	/**
	 * Empty; it is kept public and static so the class initializer above can call it.
	 */
	public static void fpc_init_typed_consts_helper() {}
	
}
