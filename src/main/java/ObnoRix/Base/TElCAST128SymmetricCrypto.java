/*
 * Specializes the generic symmetric cipher object for CAST-128 without adding cipher logic of its
 * own. Every constructor passes its arguments to TElSymmetricCrypto, and the two that take neither
 * an ID nor an OID then set FAlgID to 28691. Each static create overload builds a reflective
 * procedure handle to the create__fpcvirtualclassmethod__ overload of the class passed in, copies
 * it into a fresh handle and invokes it, so the class argument decides which factory runs. The
 * factories here just call the matching constructor, while the key-length and support queries only
 * forward to the base class statics. Six private nested handle types, one per create signature,
 * pack the arguments into an Object array and cast the result back.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TElCAST128SymmetricCrypto extends TElSymmetricCrypto
{
	static {
		// Runs the class's typed-constant initializer when the class loads; the helper's body is
		// empty here, so nothing is actually set up.
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * Constructs an object having concrete symmetric algorithm ID.
	 * @param AlgID [in]
	 * @param Mode [in]
	 * @param CryptoProvider [in] Crypto provider to be used for cryptographic operations.
	 * @throws EElSymmetricCryptoError
	 * 
	 */
	public TElCAST128SymmetricCrypto(int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) throws EElSymmetricCryptoError {
		// Passes the caller's ID straight to the base constructor; this constructor adds no check
		// of its own that the ID belongs to CAST-128.
		super(AlgID,Mode,CryptoProvider);
	}
	
	/**
	 * Constructs an object with the ID of the concrete symmetric algorithm determined by its OID.
	 * @param AlgOID [in]
	 * @param Mode [in]
	 * @param CryptoProvider [in] Crypto provider to be used for cryptographic operations.
	 * @throws EElSymmetricCryptoError
	 * 
	 */
	public TElCAST128SymmetricCrypto(byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) throws EElSymmetricCryptoError {
		// Hands the OID bytes unchanged to the base constructor, which is where any ID lookup and
		// any EElSymmetricCryptoError arise.
		super(AlgOID,Mode,CryptoProvider);
	}
	
	/**
	 * Constructs a default object with the CAST-128 algorithm ID.
	 * @param Mode [in]
	 * @param CryptoProvider [in] Crypto provider to be used for cryptographic operations.
	 * 
	 */
	public TElCAST128SymmetricCrypto(TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) {
		super(Mode,CryptoProvider);
		// Assigned only after super returns, so this fixed ID replaces whatever FAlgID the base
		// constructor left; callers needing a different ID must use the AlgID or OID overloads.
		FAlgID = 28691;
	}
	
	/**
	 * Constructs an object having concrete symmetric algorithm ID.
	 * @param AlgID [in]
	 * @param Mode [in]
	 * @param Manager [in]
	 * @param CryptoProvider [in] Crypto provider to be used for cryptographic operations.
	 * 
	 */
	public TElCAST128SymmetricCrypto(int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) {
		// Same as the AlgID constructor above, with the provider manager also passed through;
		// unlike that overload, this signature declares no checked exception.
		super(AlgID,Mode,Manager,CryptoProvider);
	}
	
	/**
	 * Constructs an object with the ID of the concrete symmetric algorithm determined by its OID.
	 * @param AlgOID [in]
	 * @param Mode [in]
	 * @param Manager [in]
	 * @param CryptoProvider [in] Crypto provider to be used for cryptographic operations.
	 * @throws EElSymmetricCryptoError
	 * 
	 */
	public TElCAST128SymmetricCrypto(byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws EElSymmetricCryptoError {
		super(AlgOID,Mode,Manager,CryptoProvider);
	}
	
	/**
	 * Constructs a default object.
	 * @param Mode [in]
	 * @param Manager [in]
	 * @param CryptoProvider [in] Crypto provider to be used for cryptographic operations.
	 * 
	 */
	public TElCAST128SymmetricCrypto(TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) {
		super(Mode,Manager,CryptoProvider);
		// Mirrors the manager-less default constructor: the fixed ID is written only once the base
		// has finished.
		FAlgID = 28691;
	}
	
	/**
	 * Runs the base class's no-argument constructor and sets no algorithm ID here, leaving FAlgID
	 * as the base leaves it.
	 */
	public TElCAST128SymmetricCrypto() { }
	
	public static TElCAST128SymmetricCrypto create(Class<?> c, int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) {
		// A blank handle is created first and receives the state of the reflective handle through
		// fpcDeepCopy before it is invoked.
		CreateProcWithAlgId pv = new CreateProcWithAlgId();
		// Looks up the create__fpcvirtualclassmethod__ overload on class c taking Class, int, mode
		// and provider; Class.class comes first because each factory overload takes the class as
		// its leading parameter, and Integer.TYPE matches the primitive int, not Integer.
		new CreateProcWithAlgId(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class,Integer.TYPE,TSBSymmetricCryptoMode.class,TElCustomCryptoProvider.class}).fpcDeepCopy(pv);
		// invoke autoboxes AlgID and passes the three values as an Object array; the result is
		// cast to TElCAST128SymmetricCrypto, so a factory reached through c must return this type
		// or a subclass.
		return pv.invoke(AlgID,Mode,CryptoProvider);
	}
	
	/**
	 * Same dispatch as the AlgID overload, with the manager placed between mode and provider in
	 * both the type list and the argument order, which must agree for the reflective lookup to
	 * find the right overload.
	 */
	public static TElCAST128SymmetricCrypto create(Class<?> c, int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) {
		CreateProcWithAlgIdManager pv = new CreateProcWithAlgIdManager();
		new CreateProcWithAlgIdManager(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class,Integer.TYPE,TSBSymmetricCryptoMode.class,TElCustomCryptoProviderManager.class,TElCustomCryptoProvider.class}).fpcDeepCopy(pv);
		return pv.invoke(AlgID,Mode,Manager,CryptoProvider);
	}
	
	/**
	 * Dispatches to the factory that takes only mode and provider, which ends in the default
	 * constructor with its fixed ID.
	 */
	public static TElCAST128SymmetricCrypto create(Class<?> c, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) {
		CreateProc pv = new CreateProc();
		new CreateProc(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class,TSBSymmetricCryptoMode.class,TElCustomCryptoProvider.class}).fpcDeepCopy(pv);
		return pv.invoke(Mode,CryptoProvider);
	}
	
	/**
	 * Default-ID dispatch with a manager; the type array lists Class, mode, manager and provider
	 * in that order.
	 */
	public static TElCAST128SymmetricCrypto create(Class<?> c, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) {
		CreateProcWithManager pv = new CreateProcWithManager();
		new CreateProcWithManager(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class,TSBSymmetricCryptoMode.class,TElCustomCryptoProviderManager.class,TElCustomCryptoProvider.class}).fpcDeepCopy(pv);
		return pv.invoke(Mode,Manager,CryptoProvider);
	}
	
	public static TElCAST128SymmetricCrypto create(Class<?> c, byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) throws ClassNotFoundException {
		CreateProcWithOid pv = new CreateProcWithOid();
		// Class.forName("[B") yields the class object for byte[], which is why this overload
		// declares ClassNotFoundException.
		new CreateProcWithOid(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class,Class.forName("[B"),TSBSymmetricCryptoMode.class,TElCustomCryptoProvider.class}).fpcDeepCopy(pv);
		return pv.invoke(AlgOID,Mode,CryptoProvider);
	}
	
	/**
	 * Combines the OID lookup of the previous overload with the manager parameter of the manager
	 * variants.
	 */
	public static TElCAST128SymmetricCrypto create(Class<?> c, byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws ClassNotFoundException {
		CreateProcWithOidManager pv = new CreateProcWithOidManager();
		new CreateProcWithOidManager(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class,Class.forName("[B"),TSBSymmetricCryptoMode.class,TElCustomCryptoProviderManager.class,TElCustomCryptoProvider.class}).fpcDeepCopy(pv);
		return pv.invoke(AlgOID,Mode,Manager,CryptoProvider);
	}
	
	/**
	 * Reached by the create dispatch when c names this class: c itself is ignored and a new
	 * instance is built with the constructor of the same shape.
	 */
	public static TElCAST128SymmetricCrypto create__fpcvirtualclassmethod__(Class<?> c, int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) throws EElSymmetricCryptoError {
		TElCAST128SymmetricCrypto result = null;
		result = new TElCAST128SymmetricCrypto(AlgID,Mode,CryptoProvider);
		return result;
	}
	
	public static TElCAST128SymmetricCrypto create__fpcvirtualclassmethod__(Class<?> c, int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) {
		TElCAST128SymmetricCrypto result = null;
		result = new TElCAST128SymmetricCrypto(AlgID,Mode,Manager,CryptoProvider);
		return result;
	}
	
	/**
	 * Ignores c and returns a new object whose ID is the fixed value written by the default
	 * constructor.
	 */
	public static TElCAST128SymmetricCrypto create__fpcvirtualclassmethod__(Class<?> c, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) {
		TElCAST128SymmetricCrypto result = null;
		result = new TElCAST128SymmetricCrypto(Mode,CryptoProvider);
		return result;
	}
	
	public static TElCAST128SymmetricCrypto create__fpcvirtualclassmethod__(Class<?> c, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) {
		TElCAST128SymmetricCrypto result = null;
		result = new TElCAST128SymmetricCrypto(Mode,Manager,CryptoProvider);
		return result;
	}
	
	public static TElCAST128SymmetricCrypto create__fpcvirtualclassmethod__(Class<?> c, byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) throws EElSymmetricCryptoError {
		TElCAST128SymmetricCrypto result = null;
		result = new TElCAST128SymmetricCrypto(AlgOID,Mode,CryptoProvider);
		return result;
	}
	
	/**
	 * Ignores c; any OID problem reported by the base constructor propagates as
	 * EElSymmetricCryptoError.
	 */
	public static TElCAST128SymmetricCrypto create__fpcvirtualclassmethod__(Class<?> c, byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws EElSymmetricCryptoError {
		TElCAST128SymmetricCrypto result = null;
		result = new TElCAST128SymmetricCrypto(AlgOID,Mode,Manager,CryptoProvider);
		return result;
	}
	
	/**
	 * Empty, so the call from the static initializer has no effect.
	 */
	public static void fpc_init_typed_consts_helper() {
		
	}
	
	/**
	 * Forwards unchanged to the base class with the same class argument, so CAST-128 contributes
	 * no key or block lengths of its own in these overloads.
	 */
	protected static void getDefaultKeyAndBlockLengths(Class<?> c, int AlgID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProvider CryptoProvider) {
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths(c,AlgID,Lens,CryptoProvider);
	}
	
	protected static void getDefaultKeyAndBlockLengths(Class<?> c, int AlgID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) {
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths(c,AlgID,Lens,Manager,CryptoProvider);
	}
	
	protected static void getDefaultKeyAndBlockLengths(Class<?> c, byte[] OID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProvider CryptoProvider) throws ClassNotFoundException {
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths(c,OID,Lens,CryptoProvider);
	}
	
	protected static void getDefaultKeyAndBlockLengths(Class<?> c, byte[] OID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws ClassNotFoundException {
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths(c,OID,Lens,Manager,CryptoProvider);
	}
	
	/**
	 * The virtual-class-method variants likewise defer to the base implementation, passing c
	 * through untouched.
	 */
	protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<?> c, int AlgID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProvider CryptoProvider) {
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(c,AlgID,Lens,CryptoProvider);
	}
	
	protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<?> c, int AlgID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) {
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(c,AlgID,Lens,Manager,CryptoProvider);
	}
	
	/**
	 * The OID forms here declare EElCryptoProviderManagerError because the base method they
	 * forward to does.
	 */
	protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<?> c, byte[] OID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProvider CryptoProvider) throws EElCryptoProviderManagerError {
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(c,OID,Lens,CryptoProvider);
	}
	
	protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<?> c, byte[] OID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws EElCryptoProviderManagerError {
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(c,OID,Lens,Manager,CryptoProvider);
	}
	
	/**
	 * Support checks come straight from the base class; this class does not narrow them to its own
	 * ID.
	 */
	protected static boolean isAlgorithmSupported(Class<?> c, int AlgID, TElCustomCryptoProvider CryptoProvider) {
		return TElSymmetricCrypto.isAlgorithmSupported(c,AlgID,CryptoProvider);
	}
	
	protected static boolean isAlgorithmSupported(Class<?> c, int AlgID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) {
		return TElSymmetricCrypto.isAlgorithmSupported(c,AlgID,Manager,CryptoProvider);
	}
	
	protected static boolean isAlgorithmSupported(Class<?> c, byte[] AlgOID, TElCustomCryptoProvider CryptoProvider) throws ClassNotFoundException {
		return TElSymmetricCrypto.isAlgorithmSupported(c,AlgOID,CryptoProvider);
	}
	
	protected static boolean isAlgorithmSupported(Class<?> c, byte[] AlgOID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws ClassNotFoundException {
		return TElSymmetricCrypto.isAlgorithmSupported(c,AlgOID,Manager,CryptoProvider);
	}
	
	/**
	 * Same forwarding for the virtual-class-method form, again passing c and the provider
	 * unchanged.
	 */
	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> c, int AlgID, TElCustomCryptoProvider CryptoProvider) {
		return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(c,AlgID,CryptoProvider);
	}
	
	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> c, int AlgID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) {
		return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(c,AlgID,Manager,CryptoProvider);
	}
	
	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> c, byte[] AlgOID, TElCustomCryptoProvider CryptoProvider) {
		return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(c,AlgOID,CryptoProvider);
	}
	
	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> c, byte[] AlgOID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) {
		return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(c,AlgOID,Manager,CryptoProvider);
	}
	
	/**
	 * Handle for the (int, mode, provider) factory signature: the empty constructor makes the
	 * target that create fills with fpcDeepCopy, the named constructor performs the reflective
	 * lookup, and the TMethod constructor wraps an existing method reference.
	 */
	private final static class CreateProcWithAlgId extends FpcBaseProcVarType {
		public CreateProcWithAlgId() { }
		
		public CreateProcWithAlgId(Object inst, String methodName, Class[] argTypes) {
			super(inst, methodName, argTypes);
		}
		
		public CreateProcWithAlgId(TMethod meth) {
			super(meth);
		}
		
		public final TElCAST128SymmetricCrypto invoke(int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) {
			// Array order follows the parameters after the leading Class in the argTypes that
			// create supplies; AlgID is autoboxed to Integer.
			return (TElCAST128SymmetricCrypto)invokeObjectFunc(new Object[]{AlgID,Mode,CryptoProvider});
		}
	}
	
	
	/**
	 * Handle for the (byte[], mode, provider) signature, used by the OID create overload.
	 */
	private final static class CreateProcWithOid extends FpcBaseProcVarType {
		public CreateProcWithOid() { }
		
		public CreateProcWithOid(Object inst, String methodName, Class[] argTypes) {
			super(inst, methodName, argTypes);
		}
		
		public CreateProcWithOid(TMethod meth) {
			super(meth);
		}
		
		public final TElCAST128SymmetricCrypto invoke(byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) {
			// The OID array is placed in the Object array as is; the returned object is cast to
			// this class.
			return (TElCAST128SymmetricCrypto)invokeObjectFunc(new Object[]{AlgOID,Mode,CryptoProvider});
		}
	}
	
	
	/**
	 * Handle for the two-argument (mode, provider) signature behind the default-ID create.
	 */
	private final static class CreateProc extends FpcBaseProcVarType {
		public CreateProc() { }
		
		public CreateProc(Object inst, String methodName, Class[] argTypes) {
			super(inst, methodName, argTypes);
		}
		
		public CreateProc(TMethod meth) {
			super(meth);
		}
		
		public final TElCAST128SymmetricCrypto invoke(TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) {
			// Passes just mode and provider, matching the default-ID factory.
			return (TElCAST128SymmetricCrypto)invokeObjectFunc(new Object[]{Mode,CryptoProvider});
		}
	}
	
	
	/**
	 * Handle for the (int, mode, manager, provider) signature.
	 */
	private final static class CreateProcWithAlgIdManager extends FpcBaseProcVarType {
		public CreateProcWithAlgIdManager() { }
		
		public CreateProcWithAlgIdManager(Object inst, String methodName, Class[] argTypes) {
			super(inst, methodName, argTypes);
		}
		
		public CreateProcWithAlgIdManager(TMethod meth) {
			super(meth);
		}
		
		public final TElCAST128SymmetricCrypto invoke(int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) {
			// Manager sits third, matching the order in the type array used at lookup.
			return (TElCAST128SymmetricCrypto)invokeObjectFunc(new Object[]{AlgID,Mode,Manager,CryptoProvider});
		}
	}
	
	
	/**
	 * Handle for the (byte[], mode, manager, provider) signature.
	 */
	private final static class CreateProcWithOidManager extends FpcBaseProcVarType {
		public CreateProcWithOidManager() { }
		
		public CreateProcWithOidManager(Object inst, String methodName, Class[] argTypes) {
			super(inst, methodName, argTypes);
		}
		
		public CreateProcWithOidManager(TMethod meth) {
			super(meth);
		}
		
		public final TElCAST128SymmetricCrypto invoke(byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) {
			// Four values in the same order as the OID-with-manager type array; a mismatch would
			// not bind to the intended overload.
			return (TElCAST128SymmetricCrypto)invokeObjectFunc(new Object[]{AlgOID,Mode,Manager,CryptoProvider});
		}
	}
	
	
	/**
	 * Handle for the (mode, manager, provider) signature behind the default-ID create with a
	 * manager.
	 */
	private final static class CreateProcWithManager extends FpcBaseProcVarType {
		public CreateProcWithManager() { }
		
		public CreateProcWithManager(Object inst, String methodName, Class[] argTypes) {
			super(inst, methodName, argTypes);
		}
		
		public CreateProcWithManager(TMethod meth) {
			super(meth);
		}
		
		public final TElCAST128SymmetricCrypto invoke(TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) {
			// The cast assumes the factory reached through c returns this class or a subclass.
			return (TElCAST128SymmetricCrypto)invokeObjectFunc(new Object[]{Mode,Manager,CryptoProvider});
		}
	}
	
	
}
