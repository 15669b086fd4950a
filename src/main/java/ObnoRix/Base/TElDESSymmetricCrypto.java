/*
 * Provides a DES subclass of TElSymmetricCrypto whose constructors pass their arguments to the
 * base, except the two mode-only forms, which then overwrite FAlgID with a fixed identifier. Each
 * static create overload builds a private wrapper that names create__fpcvirtualclassmethod__
 * together with a parameter-type list, hands an empty wrapper to fpcDeepCopy, and calls the empty
 * wrapper's typed invoke, which boxes the arguments into an Object array and casts the reply back
 * to this class. The create__fpcvirtualclassmethod__ overloads are the direct path, each calling
 * the matching constructor. The getDefaultKeyAndBlockLengths and isAlgorithmSupported overloads
 * forward to the same-named static methods of TElSymmetricCrypto with their arguments unchanged.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

/**
 * Declares no fields of its own, so FAlgID and all other state touched here are inherited from
 * TElSymmetricCrypto.
 */
public class TElDESSymmetricCrypto extends TElSymmetricCrypto
{
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * The AlgID goes to the base constructor unchanged, and nothing in this constructor overrides
	 * it afterwards, so the caller's identifier is the one kept.
	 */
	public TElDESSymmetricCrypto(int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) throws EElSymmetricCryptoError
	{
		super(AlgID, Mode, CryptoProvider);
	}

	/**
	 * The OID is handed to the base as is, and any EElSymmetricCryptoError raised there propagates
	 * to the caller.
	 */
	public TElDESSymmetricCrypto(byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) throws EElSymmetricCryptoError
	{
		super(AlgOID, Mode, CryptoProvider);
	}

	/**
	 * This constructor sets FAlgID after the base constructor has run, replacing whatever
	 * value the base stored, so instances built from a mode alone carry the identifier below.
	 */
	public TElDESSymmetricCrypto(TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
	{
		super(Mode, CryptoProvider);
		// DES algorithm identifier
		FAlgID = 28674;
	}	

    /**
     * Same as the three-argument AlgID constructor but with an explicit provider manager; unlike
     * the OID forms it declares no checked exception.
     */
    public TElDESSymmetricCrypto(int AlgID, TSBSymmetricCryptoMode Mode,
		TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		super(AlgID, Mode, Manager, CryptoProvider);
	}

    public TElDESSymmetricCrypto(byte[] AlgOID, TSBSymmetricCryptoMode Mode,
		TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws EElSymmetricCryptoError
	{
		super(AlgOID, Mode, Manager, CryptoProvider);
	}

    /**
     * Like the two-argument mode constructor, it sets FAlgID after the base constructor has run.
     */
    public TElDESSymmetricCrypto(TSBSymmetricCryptoMode Mode,
		TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		super(Mode, Manager, CryptoProvider);
		// DES algorithm identifier
		FAlgID = 28674;
	}

    /**
     * Sets no identifier itself, so FAlgID keeps whatever value the no-argument base constructor
     * leaves.
     */
    public TElDESSymmetricCrypto()
	{
		super();
	}
	
	/**
	 * Instead of calling a constructor directly, this routes creation through a wrapper that names
	 * create__fpcvirtualclassmethod__ and is built with c, so which code runs depends on that
	 * wrapper's lookup. The bound wrapper is passed to fpcDeepCopy with the empty pv as argument,
	 * and pv is the object then invoked.
	 */
	public static TElDESSymmetricCrypto create(Class<?> c, int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
	{
		ProcVarCreateByAlgId pv = new ProcVarCreateByAlgId();
		((ProcVarCreateByAlgId)new ProcVarCreateByAlgId(c, "create__fpcvirtualclassmethod__", new Class[] { Class.class, Integer.TYPE, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class })).fpcDeepCopy(pv);
		// The cast inside invoke throws ClassCastException if the reached method returns an object
		// that is not a TElDESSymmetricCrypto.
		return ((ProcVarCreateByAlgId)pv).invoke(AlgID, Mode, CryptoProvider);
	}	

	/**
	 * Same routing as the AlgID overload above, with the manager added both to the type list and
	 * to the invoke arguments in the same position.
	 */
	public static TElDESSymmetricCrypto create(Class<?> c, int AlgID, TSBSymmetricCryptoMode Mode, 
		TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		ProcVarCreateByAlgIdManager pv = new ProcVarCreateByAlgIdManager();
		((ProcVarCreateByAlgIdManager)new ProcVarCreateByAlgIdManager(c, "create__fpcvirtualclassmethod__", new Class[] { Class.class, Integer.TYPE, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class })).fpcDeepCopy(pv);
		return ((ProcVarCreateByAlgIdManager)pv).invoke(AlgID, Mode, Manager, CryptoProvider);
	}	

	/**
	 * When the lookup reaches this class's mode-only create__fpcvirtualclassmethod__, the result
	 * comes from the mode-only constructor and so carries the fixed FAlgID.
	 */
	public static TElDESSymmetricCrypto create(Class<?> c, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
	{
		ProcVarCreateByMode pv = new ProcVarCreateByMode();
		((ProcVarCreateByMode)new ProcVarCreateByMode(c, "create__fpcvirtualclassmethod__", new Class[] { Class.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class } )).fpcDeepCopy(pv);
		return ((ProcVarCreateByMode)pv).invoke(Mode, CryptoProvider);
	}	

	/**
	 * Mode-only routing with a manager; its type list and invoke call follow the parameter order
	 * Mode, Manager, CryptoProvider.
	 */
	public static TElDESSymmetricCrypto create(Class<?> c, TSBSymmetricCryptoMode Mode, 
		TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		ProcVarCreateByModeManager pv = new ProcVarCreateByModeManager();
		((ProcVarCreateByModeManager)new ProcVarCreateByModeManager(c, "create__fpcvirtualclassmethod__", new Class[] { Class.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class } )).fpcDeepCopy(pv);
		return ((ProcVarCreateByModeManager)pv).invoke(Mode, Manager, CryptoProvider);
	}	

	public static TElDESSymmetricCrypto create(Class<?> c, byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) throws ClassNotFoundException
	{
		ProcVarCreateByOid pv = new ProcVarCreateByOid();
		((ProcVarCreateByOid)new ProcVarCreateByOid(c, "create__fpcvirtualclassmethod__", new Class[] { Class.class, Class.forName("[B"), TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class } )).fpcDeepCopy(pv);
		return ((ProcVarCreateByOid)pv).invoke(AlgOID, Mode, CryptoProvider);
	}	

	public static TElDESSymmetricCrypto create(Class<?> c, byte[] AlgOID, TSBSymmetricCryptoMode Mode, 
		TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws ClassNotFoundException
	{
		// The byte[] class is looked up the same way as in the OID overload above, so this one
		// also declares ClassNotFoundException.
		ProcVarCreateByOidManager pv = new ProcVarCreateByOidManager();
		((ProcVarCreateByOidManager)new ProcVarCreateByOidManager(c, "create__fpcvirtualclassmethod__", new Class[] { Class.class, Class.forName("[B"), TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class })).fpcDeepCopy(pv);
		return ((ProcVarCreateByOidManager)pv).invoke(AlgOID, Mode, Manager, CryptoProvider);
	}	

	/**
	 * The direct path: the instance is always of this class whatever c is, and the constructor's
	 * EElSymmetricCryptoError is declared and passed up.
	 */
	public static TElDESSymmetricCrypto create__fpcvirtualclassmethod__(Class<?> c, int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) throws EElSymmetricCryptoError
	{
		TElDESSymmetricCrypto result = new TElDESSymmetricCrypto(AlgID, Mode, CryptoProvider);
		return result;
	}	

	/**
	 * Calls the AlgID-and-manager constructor, which declares no checked exception, so neither
	 * does this method.
	 */
	public static TElDESSymmetricCrypto create__fpcvirtualclassmethod__(Class<?> c, int AlgID, TSBSymmetricCryptoMode Mode, 
		TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		TElDESSymmetricCrypto result = new TElDESSymmetricCrypto(AlgID, Mode, Manager, CryptoProvider);
		return result;
	}	

	/**
	 * For example, any mode and provider give an object whose FAlgID is 28674, because the
	 * mode-only constructor writes it after super returns.
	 */
	public static TElDESSymmetricCrypto create__fpcvirtualclassmethod__(Class<?> c, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
	{
		TElDESSymmetricCrypto result = new TElDESSymmetricCrypto(Mode, CryptoProvider);
		return result;
	}	

	/**
	 * Like the overload above, but the manager reaches the base constructor before FAlgID is
	 * overwritten.
	 */
	public static TElDESSymmetricCrypto create__fpcvirtualclassmethod__(Class<?> c, TSBSymmetricCryptoMode Mode, 
		TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		TElDESSymmetricCrypto result = new TElDESSymmetricCrypto(Mode, Manager, CryptoProvider);
		return result;
	}	

	/**
	 * Calls the OID constructor directly; unlike the create overloads no byte[] class lookup
	 * happens here, so only EElSymmetricCryptoError is declared.
	 */
	public static TElDESSymmetricCrypto create__fpcvirtualclassmethod__(Class<?> c, byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) throws EElSymmetricCryptoError
	{
		TElDESSymmetricCrypto result = new TElDESSymmetricCrypto(AlgOID, Mode, CryptoProvider);
		return result;
	}	

	public static TElDESSymmetricCrypto create__fpcvirtualclassmethod__(Class<?> c, byte[] AlgOID, TSBSymmetricCryptoMode Mode, 
		TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws EElSymmetricCryptoError
	{
		TElDESSymmetricCrypto result = new TElDESSymmetricCrypto(AlgOID, Mode, Manager, CryptoProvider);
		return result;
	}
	

	public static void fpc_init_typed_consts_helper()
	{
	}	

	/**
	 * DES adds no lengths of its own here: c, AlgID, Lens and the provider go to the base method
	 * unchanged, so Lens holds whatever that method leaves in it.
	 */
	protected static void getDefaultKeyAndBlockLengths(Class<?> c, int AlgID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProvider CryptoProvider)
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths(c, AlgID, Lens, CryptoProvider);
	}	

	/**
	 * Same forwarding with the manager passed through as well.
	 */
	protected static void getDefaultKeyAndBlockLengths(Class<?> c, int AlgID, TElSymmetricKeyAndBlockLengths Lens, 
		TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths(c, AlgID, Lens, Manager, CryptoProvider);
	}	

	/**
	 * Forwards the OID form; the declared ClassNotFoundException comes from the base signature,
	 * since this body has no lookup of its own.
	 */
	protected static void getDefaultKeyAndBlockLengths(Class<?> c, byte[] OID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProvider CryptoProvider) throws ClassNotFoundException
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths(c, OID, Lens, CryptoProvider);
	}	

	protected static void getDefaultKeyAndBlockLengths(Class<?> c, byte[] OID, TElSymmetricKeyAndBlockLengths Lens, 
		TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws ClassNotFoundException
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths(c, OID, Lens, Manager, CryptoProvider);
	}	

	/**
	 * Forwards to the base method of the same name with the same arguments, so any change to
	 * default lengths has to be made in the base or here.
	 */
	protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<?> c, int AlgID, 
		TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProvider CryptoProvider)
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(c, AlgID, Lens, CryptoProvider);
	}	

	protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<?> c, int AlgID, 
		TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(c, AlgID, Lens, Manager, CryptoProvider);
	}	

	/**
	 * Passes on EElCryptoProviderManagerError from the base method rather than handling it.
	 */
	protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<?> c, byte[] OID, 
		TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProvider CryptoProvider) throws EElCryptoProviderManagerError
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(c, OID, Lens, CryptoProvider);
	}	

	protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<?> c, byte[] OID, 
		TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws EElCryptoProviderManagerError
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(c, OID, Lens, Manager, CryptoProvider);
	}	

	/**
	 * The answer is exactly the base's: c is forwarded, so any class-dependent decision happens in
	 * TElSymmetricCrypto, not here.
	 */
	protected static boolean isAlgorithmSupported(Class<?> c, int AlgID, TElCustomCryptoProvider CryptoProvider)
	{
		return TElSymmetricCrypto.isAlgorithmSupported(c, AlgID, CryptoProvider);
	}	

	protected static boolean isAlgorithmSupported(Class<?> c, int AlgID, 
		TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		return TElSymmetricCrypto.isAlgorithmSupported(c, AlgID, Manager, CryptoProvider);
	}	

	/**
	 * OID variant; like the other OID forwards it declares ClassNotFoundException to match the
	 * base signature.
	 */
	protected static boolean isAlgorithmSupported(Class<?> c, byte[] AlgOID, TElCustomCryptoProvider CryptoProvider) throws ClassNotFoundException
	{
		return TElSymmetricCrypto.isAlgorithmSupported(c, AlgOID, CryptoProvider);
	}	

	protected static boolean isAlgorithmSupported(Class<?> c, byte[] AlgOID, 
		TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws ClassNotFoundException
	{
		return TElSymmetricCrypto.isAlgorithmSupported(c, AlgOID, Manager, CryptoProvider);
	}	

	/**
	 * Forwards without change, so this class adds no support rules of its own.
	 */
	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> c, int AlgID, TElCustomCryptoProvider CryptoProvider)
	{
		return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(c, AlgID, CryptoProvider);
	}	

	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> c, int AlgID, 
		TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(c, AlgID, Manager, CryptoProvider);
	}	

	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> c, byte[] AlgOID, TElCustomCryptoProvider CryptoProvider)
	{
		return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(c, AlgOID, CryptoProvider);
	}	

	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> c, byte[] AlgOID, 
		TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(c, AlgOID, Manager, CryptoProvider);
	}
	
	/**
	 * Typed wrapper over FpcBaseProcVarType for the AlgID form, so create can call it with plain
	 * arguments and get a typed result.
	 */
	private static final class ProcVarCreateByAlgId extends FpcBaseProcVarType
	{	
		public ProcVarCreateByAlgId()
		{
			super();
		}

		/**
		 * Takes the target, method name and parameter types used to bind the call, as create
		 * passes them.
		 */
		public ProcVarCreateByAlgId(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}

		public ProcVarCreateByAlgId(TMethod meth)
		{
			super(meth);
		}

		public final TElDESSymmetricCrypto invoke(int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
		{
			TElDESSymmetricCrypto result;
			// AlgID is autoboxed to Integer when placed in the array, and the values go in
			// parameter order.
			result = (TElDESSymmetricCrypto)invokeObjectFunc(new Object[] { AlgID, Mode, CryptoProvider });
			return result;
		}
	}

	/**
	 * Same shape as the AlgID wrapper, with the OID byte array as the first value.
	 */
	private static final class ProcVarCreateByOid extends FpcBaseProcVarType
	{	
		public ProcVarCreateByOid()
		{
			super();
		}

		public ProcVarCreateByOid(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}

		public ProcVarCreateByOid(TMethod meth)
		{
			super(meth);
		}

		public final TElDESSymmetricCrypto invoke(byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
		{
			TElDESSymmetricCrypto result;
			result = (TElDESSymmetricCrypto)invokeObjectFunc(new Object[] { AlgOID, Mode, CryptoProvider });
			return result;
		}
	}

	/**
	 * Wrapper for the mode-only form; its invoke passes two values.
	 */
	private static final class ProcVarCreateByMode extends FpcBaseProcVarType
	{	
		public ProcVarCreateByMode()
		{
			super();
		}

		public ProcVarCreateByMode(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}

		public ProcVarCreateByMode(TMethod meth)
		{
			super(meth);
		}

		public final TElDESSymmetricCrypto invoke(TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
		{
			TElDESSymmetricCrypto result;
			result = (TElDESSymmetricCrypto)invokeObjectFunc(new Object[] { Mode, CryptoProvider });
			return result;
		}
	}

	/**
	 * Wrapper for the AlgID form with a manager; the array order is AlgID, Mode, Manager,
	 * CryptoProvider.
	 */
	private static final class ProcVarCreateByAlgIdManager extends FpcBaseProcVarType
	{	
		public ProcVarCreateByAlgIdManager()
		{
			super();
		}

		public ProcVarCreateByAlgIdManager(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}

		public ProcVarCreateByAlgIdManager(TMethod meth)
		{
			super(meth);
		}

		public final TElDESSymmetricCrypto invoke(int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
		{
			TElDESSymmetricCrypto result;
			result = (TElDESSymmetricCrypto)invokeObjectFunc(new Object[] { AlgID, Mode, Manager, CryptoProvider });
			return result;
		}
	}

	/**
	 * Wrapper for the OID form with a manager, with the same four-value order as the AlgID-manager
	 * wrapper.
	 */
	private static final class ProcVarCreateByOidManager extends FpcBaseProcVarType
	{	
		public ProcVarCreateByOidManager()
		{
			super();
		}

		public ProcVarCreateByOidManager(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}

		public ProcVarCreateByOidManager(TMethod meth)
		{
			super(meth);
		}

		public final TElDESSymmetricCrypto invoke(byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
		{
			TElDESSymmetricCrypto result;
			result = (TElDESSymmetricCrypto)invokeObjectFunc(new Object[] { AlgOID, Mode, Manager, CryptoProvider });
			return result;
		}
	}

	/**
	 * Wrapper for the mode-only form with a manager.
	 */
	private static final class ProcVarCreateByModeManager extends FpcBaseProcVarType
	{	
		public ProcVarCreateByModeManager()
		{
			super();
		}

		public ProcVarCreateByModeManager(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}

		public ProcVarCreateByModeManager(TMethod meth)
		{
			super(meth);
		}

		public final TElDESSymmetricCrypto invoke(TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
		{
			TElDESSymmetricCrypto result;
			// A null reply passes the cast and is returned as null.
			result = (TElDESSymmetricCrypto)invokeObjectFunc(new Object[] { Mode, Manager, CryptoProvider });
			return result;
		}
	}
}
