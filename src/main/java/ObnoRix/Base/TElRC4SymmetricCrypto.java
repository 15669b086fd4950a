/*
 * Provides an RC4 engine on top of TElSymmetricCrypto and adds one setting, a count of keystream
 * bytes to skip, which init sets back to zero. Instances come from the public constructors, which
 * pass their arguments to the base class, or from the static create overloads. Each create
 * overload looks up a method named create__fpcvirtualclassmethod__ on the class passed as c and
 * calls it through a typed wrapper, so that class argument decides which factory runs. The
 * factories here each call the matching constructor. The static key-length and algorithm-support
 * queries forward unchanged to the base class, along with the class argument. The two constructors
 * that take no algorithm identifier set the algorithm ID and cipher mode themselves after the base
 * constructor returns.
 */
package ObnoRix.Base;

import ObnoRix.PKI.EElPKCS11Error;
import ObnoRix.PKI.EElPKCS11ModuleError;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

// 
//  The ObnoRix RC4 class definition  
// 
public class TElRC4SymmetricCrypto extends TElSymmetricCrypto
{
	
	/**
	 * Number of leading keystream bytes to skip; in this class it is only read and written through
	 * the accessors below and set to 0 by init.
	 */
	int FSkipKeystreamBytes;
	
	/**
	 * Runs once when the class is loaded; the helper it calls has an empty body, so loading does
	 * nothing further here.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public final int getSkipKeystreamBytes()
	{
		return FSkipKeystreamBytes;
	}
	
	/**
	 * Stores any int exactly as given, zero and negative values included; no range is enforced
	 * here.
	 */
	public final void setSkipKeystreamBytes(int Value)
	{
		FSkipKeystreamBytes = Value;
	}
	
	/**
	 * Resets the RC4-specific settings.
	 */ 
	@Override
	protected void init()
	{
		// Runs the base reset before clearing the RC4 setting; without this call the inherited
		// settings would not be reset.
		super.init();
		FSkipKeystreamBytes = 0;
	}
	
	/**
	 * Delegates straight to the base set-up and declares the same exceptions, so RC4 encryption is
	 * prepared exactly as the base class prepares it.
	 */
	@Override
	public void initializeEncryption()  throws EElCertStorageError, EElCryptoProviderError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
	{
		super.initializeEncryption();
	}
	
	/**
	 * Same as initializeEncryption: no RC4-specific step is added before or after the base
	 * decryption set-up.
	 */
	@Override
	public void initializeDecryption()  throws EElCertStorageError, EElCryptoProviderError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
	{
		super.initializeDecryption();
	}
	
	/**
	 * Leaves the algorithm and mode to the base no-argument constructor; the skip count starts at
	 * 0 as the int default.
	 */
	public TElRC4SymmetricCrypto()
	{
		super();
	}
	
	/**
	 * Creates a new crypto engine.
	 * @param AlgID           Cipher's algorithm ID.
	 * @param Mode            Cipher mode.
	 * @param CryptoProvider  Crypto provider.
	 */
	public static TElRC4SymmetricCrypto create(Class<?> c, int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
	{
		// Binds a wrapper to the method named create__fpcvirtualclassmethod__ on class c with
		// parameters (Class, int, mode, provider), copies it into pv and calls it. The class
		// appears only in the lookup signature, not in the arguments given to invoke. Because the
		// lookup is made on c rather than on this class, the class passed in chooses which factory
		// builds the engine.
		__fpc_virtualclassmethod_pv_t1014 pv = new __fpc_virtualclassmethod_pv_t1014();
		((__fpc_virtualclassmethod_pv_t1014) new __fpc_virtualclassmethod_pv_t1014(c, "create__fpcvirtualclassmethod__", new Class[] {Class.class, int.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class})).fpcDeepCopy(pv);
		return pv.invoke(AlgID, Mode, CryptoProvider);
	}
	
	public static TElRC4SymmetricCrypto create(Class<?> c, int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		// Same dispatch as the overload above, but both the looked-up signature and the call also
		// carry the provider manager.
		__fpc_virtualclassmethod_pv_t1044 pv = new __fpc_virtualclassmethod_pv_t1044();
		((__fpc_virtualclassmethod_pv_t1044) new __fpc_virtualclassmethod_pv_t1044(c, "create__fpcvirtualclassmethod__", new Class[] {Class.class, int.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class})).fpcDeepCopy(pv);
		return pv.invoke(AlgID, Mode, Manager, CryptoProvider);
	}
	
	public static TElRC4SymmetricCrypto create(Class<?> c, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
	{
		// Mode-only variant. The factory it reaches builds an engine through the constructor that
		// replaces the requested mode with the default one.
		__fpc_virtualclassmethod_pv_t1034 pv = new __fpc_virtualclassmethod_pv_t1034();
		((__fpc_virtualclassmethod_pv_t1034) new __fpc_virtualclassmethod_pv_t1034(c, "create__fpcvirtualclassmethod__", new Class[] {Class.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class})).fpcDeepCopy(pv);
		return pv.invoke(Mode, CryptoProvider);
	}
	
	public static TElRC4SymmetricCrypto create(Class<?> c, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		// Mode-only variant with a manager; as above, the resulting engine gets the fixed RC4 ID
		// and the default mode.
		__fpc_virtualclassmethod_pv_t1064 pv = new __fpc_virtualclassmethod_pv_t1064();
		((__fpc_virtualclassmethod_pv_t1064) new __fpc_virtualclassmethod_pv_t1064(c, "create__fpcvirtualclassmethod__", new Class[] {Class.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class})).fpcDeepCopy(pv);
		return pv.invoke(Mode, Manager, CryptoProvider);
	}
	
	public static TElRC4SymmetricCrypto create(Class<?> c, byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) throws ClassNotFoundException
	{
		// Class.forName("[B") yields the byte[] class for the lookup signature. That call is why
		// this overload declares ClassNotFoundException.
		__fpc_virtualclassmethod_pv_t1024 pv = new __fpc_virtualclassmethod_pv_t1024();
		((__fpc_virtualclassmethod_pv_t1024) new __fpc_virtualclassmethod_pv_t1024(c, "create__fpcvirtualclassmethod__", new Class[] {Class.class, Class.forName("[B"), TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class})).fpcDeepCopy(pv);
		return pv.invoke(AlgOID, Mode, CryptoProvider);
	}
	
	public static TElRC4SymmetricCrypto create(Class<?> c, byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws ClassNotFoundException
	{
		// OID variant with a manager; the lookup signature lists byte[], mode, manager and
		// provider after Class.
		__fpc_virtualclassmethod_pv_t1054 pv = new __fpc_virtualclassmethod_pv_t1054();
		((__fpc_virtualclassmethod_pv_t1054) new __fpc_virtualclassmethod_pv_t1054(c, "create__fpcvirtualclassmethod__", new Class[] {Class.class, Class.forName("[B"), TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class})).fpcDeepCopy(pv);
		return pv.invoke(AlgOID, Mode, Manager, CryptoProvider);
	}
	
	/**
	 * Target of the lookup in create. c is there to match the searched signature, and the engine
	 * is built by the constructor taking the remaining arguments. An EElSymmetricCryptoError from
	 * that constructor reaches the caller.
	 */
	public static TElRC4SymmetricCrypto create__fpcvirtualclassmethod__(Class<?> c, int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)  throws EElSymmetricCryptoError
	{
		TElRC4SymmetricCrypto result =  new TElRC4SymmetricCrypto(AlgID, Mode, CryptoProvider);
		return result;
	}
	
	public static TElRC4SymmetricCrypto create__fpcvirtualclassmethod__(Class<?> c, int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		TElRC4SymmetricCrypto result =  new TElRC4SymmetricCrypto(AlgID, Mode, Manager, CryptoProvider);
		return result;
	}
	
	/**
	 * The engine returned here always has the default mode, whatever Mode holds, because the
	 * constructor it calls overwrites FMode.
	 */
	public static TElRC4SymmetricCrypto create__fpcvirtualclassmethod__(Class<?> c, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
	{
		TElRC4SymmetricCrypto result =  new TElRC4SymmetricCrypto(Mode, CryptoProvider);
		return result;
	}
	
	public static TElRC4SymmetricCrypto create__fpcvirtualclassmethod__(Class<?> c, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		TElRC4SymmetricCrypto result =  new TElRC4SymmetricCrypto(Mode, Manager, CryptoProvider);
		return result;
	}
	
	/**
	 * OID counterpart of the ID factory; errors raised by the base constructor for the OID
	 * propagate as EElSymmetricCryptoError.
	 */
	public static TElRC4SymmetricCrypto create__fpcvirtualclassmethod__(Class<?> c, byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)  throws EElSymmetricCryptoError
	{
		TElRC4SymmetricCrypto result =  new TElRC4SymmetricCrypto(AlgOID, Mode, CryptoProvider);
		return result;
	}
	
	public static TElRC4SymmetricCrypto create__fpcvirtualclassmethod__(Class<?> c, byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)  throws EElSymmetricCryptoError
	{
		TElRC4SymmetricCrypto result =  new TElRC4SymmetricCrypto(AlgOID, Mode, Manager, CryptoProvider);
		return result;
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	/**
	 * Forwards to the base-class static version with cto passed through unchanged; whatever the
	 * base writes into Lens is what the caller sees.
	 */
	protected static void getDefaultKeyAndBlockLengths(Class<?> cto, int AlgID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProvider CryptoProvider)
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths(cto, AlgID, Lens, CryptoProvider);
	}
	
	protected static void getDefaultKeyAndBlockLengths(Class<?> cto, int AlgID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths(cto, AlgID, Lens, Manager, CryptoProvider);
	}
	
	protected static void getDefaultKeyAndBlockLengths(Class<?> cto, byte[] OID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProvider CryptoProvider) throws ClassNotFoundException
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths(cto, OID, Lens, CryptoProvider);
	}
	
	protected static void getDefaultKeyAndBlockLengths(Class<?> cto, byte[] OID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws ClassNotFoundException
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths(cto, OID, Lens, Manager, CryptoProvider);
	}
	
	/**
	 * Calls the base's own implementation method directly instead of the base's public overload.
	 */
	protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<?> cto, int AlgID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProvider CryptoProvider)
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(cto, AlgID, Lens, CryptoProvider);
	}
	
	protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<?> cto, int AlgID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(cto, AlgID, Lens, Manager, CryptoProvider);
	}
	
	/**
	 * Unlike the public OID overloads, these declare EElCryptoProviderManagerError rather than
	 * ClassNotFoundException, matching the base methods they call.
	 */
	protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<?> cto, byte[] OID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProvider CryptoProvider)  throws EElCryptoProviderManagerError
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(cto, OID, Lens, CryptoProvider);
	}
	
	protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<?> cto, byte[] OID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)  throws EElCryptoProviderManagerError
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(cto, OID, Lens, Manager, CryptoProvider);
	}
	
	/**
	 * The answer comes entirely from the base class; no RC4-specific check is added in any of
	 * these overloads.
	 */
	protected static boolean isAlgorithmSupported(Class<?> cto, int AlgID, TElCustomCryptoProvider CryptoProvider)
	{
		return TElSymmetricCrypto.isAlgorithmSupported(cto, AlgID, CryptoProvider);
	}
	
	protected static boolean isAlgorithmSupported(Class<?> cto, int AlgID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		return TElSymmetricCrypto.isAlgorithmSupported(cto, AlgID, Manager, CryptoProvider);
	}
	
	protected static boolean isAlgorithmSupported(Class<?> cto, byte[] AlgOID, TElCustomCryptoProvider CryptoProvider) throws ClassNotFoundException
	{
		return TElSymmetricCrypto.isAlgorithmSupported(cto, AlgOID, CryptoProvider);
	}
	
	protected static boolean isAlgorithmSupported(Class<?> cto, byte[] AlgOID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws ClassNotFoundException
	{
		return TElSymmetricCrypto.isAlgorithmSupported(cto, AlgOID, Manager, CryptoProvider);
	}
	
	/**
	 * Goes straight to the base implementation method, with cto, AlgID and provider passed through
	 * as given.
	 */
	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> cto, int AlgID, TElCustomCryptoProvider CryptoProvider)
	{
		return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(cto, AlgID, CryptoProvider);
	}
	
	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> cto, int AlgID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(cto, AlgID, Manager, CryptoProvider);
	}
	
	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> cto, byte[] AlgOID, TElCustomCryptoProvider CryptoProvider)
	{
		return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(cto, AlgOID, CryptoProvider);
	}
	
	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> cto, byte[] AlgOID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(cto, AlgOID, Manager, CryptoProvider);
	}

	
	/**
	 * Typed wrapper for factories taking (int, mode, provider). create fills an empty instance by
	 * copying a wrapper bound by name and argument types into it. The TMethod constructor wraps an
	 * existing method reference instead.
	 */
	private final static class __fpc_virtualclassmethod_pv_t1014 extends FpcBaseProcVarType
	{
		public __fpc_virtualclassmethod_pv_t1014()
		{
			super();
		}
		
		public __fpc_virtualclassmethod_pv_t1014(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}
		
		public __fpc_virtualclassmethod_pv_t1014(TMethod meth)
		{
			super(meth);
		}
		public final TElRC4SymmetricCrypto invoke(int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
		{
			// invokeObjectFunc returns Object, so this cast throws ClassCastException if the
			// called method returns anything that is not a TElRC4SymmetricCrypto; a null result is
			// returned as null.
			TElRC4SymmetricCrypto result = (TElRC4SymmetricCrypto) this.invokeObjectFunc(new Object[]{ AlgID, Mode, CryptoProvider });
			return result;
		}
	}
	
	/**
	 * Typed wrapper for factories taking (byte[], mode, provider), used by the OID create overload
	 * without a manager.
	 */
	private final static class __fpc_virtualclassmethod_pv_t1024 extends FpcBaseProcVarType
	{
		public __fpc_virtualclassmethod_pv_t1024()
		{
			super();
		}
		
		public __fpc_virtualclassmethod_pv_t1024(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}
		
		public __fpc_virtualclassmethod_pv_t1024(TMethod meth)
		{
			super(meth);
		}
		public final TElRC4SymmetricCrypto invoke(byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
		{
			TElRC4SymmetricCrypto result = (TElRC4SymmetricCrypto) this.invokeObjectFunc(new Object[]{ AlgOID, Mode, CryptoProvider });
			return result;
		}
	}
	
	/**
	 * Typed wrapper for the mode-only factory without a manager; invoke passes just the mode and
	 * provider.
	 */
	private final static class __fpc_virtualclassmethod_pv_t1034 extends FpcBaseProcVarType
	{
		public __fpc_virtualclassmethod_pv_t1034()
		{
			super();
		}
		
		public __fpc_virtualclassmethod_pv_t1034(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}
		
		public __fpc_virtualclassmethod_pv_t1034(TMethod meth)
		{
			super(meth);
		}
		public final TElRC4SymmetricCrypto invoke(TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
		{
			TElRC4SymmetricCrypto result = (TElRC4SymmetricCrypto) this.invokeObjectFunc(new Object[]{ Mode, CryptoProvider });
			return result;
		}
	}
	
	/**
	 * Typed wrapper for factories taking (int, mode, manager, provider).
	 */
	private final static class __fpc_virtualclassmethod_pv_t1044 extends FpcBaseProcVarType
	{
		public __fpc_virtualclassmethod_pv_t1044()
		{
			super();
		}
		
		public __fpc_virtualclassmethod_pv_t1044(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}
		
		public __fpc_virtualclassmethod_pv_t1044(TMethod meth)
		{
			super(meth);
		}
		public final TElRC4SymmetricCrypto invoke(int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
		{
			TElRC4SymmetricCrypto result = (TElRC4SymmetricCrypto) this.invokeObjectFunc(new Object[]{ AlgID, Mode, Manager, CryptoProvider });
			return result;
		}
	}
	
	/**
	 * Typed wrapper for factories taking (byte[], mode, manager, provider).
	 */
	private final static class __fpc_virtualclassmethod_pv_t1054 extends FpcBaseProcVarType
	{
		public __fpc_virtualclassmethod_pv_t1054()
		{
			super();
		}
		
		public __fpc_virtualclassmethod_pv_t1054(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}
		
		public __fpc_virtualclassmethod_pv_t1054(TMethod meth)
		{
			super(meth);
		}
		public final TElRC4SymmetricCrypto invoke(byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
		{
			TElRC4SymmetricCrypto result = (TElRC4SymmetricCrypto) this.invokeObjectFunc(new Object[]{ AlgOID, Mode, Manager, CryptoProvider });
			return result;
		}
	}
	
	/**
	 * Typed wrapper for the mode-only factory with a manager.
	 */
	private final static class __fpc_virtualclassmethod_pv_t1064 extends FpcBaseProcVarType
	{
		public __fpc_virtualclassmethod_pv_t1064()
		{
			super();
		}
		
		public __fpc_virtualclassmethod_pv_t1064(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}
		
		public __fpc_virtualclassmethod_pv_t1064(TMethod meth)
		{
			super(meth);
		}
		public final TElRC4SymmetricCrypto invoke(TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
		{
			TElRC4SymmetricCrypto result = (TElRC4SymmetricCrypto) this.invokeObjectFunc(new Object[]{ Mode, Manager, CryptoProvider });
			return result;
		}
	}

	
	/**
	  * Creates a new crypto engine.
	  * @param AlgID           Cipher's algorithm ID.
	  * @param Mode            Cipher mode.
	  * @param CryptoProvider  Crypto provider.
	  */
	public TElRC4SymmetricCrypto(int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)  throws EElSymmetricCryptoError
	{
		// Passes all three arguments to the base constructor unchanged, so algorithm and mode come
		// from AlgID and Mode as the base accepts them.
		super(AlgID, Mode, CryptoProvider);
	}
	
	/**
	  * Creates a new crypto engine.
	  * @param AlgOID          OID of the algorithm.
	  * @param Mode            Cipher mode.
	  * @param CryptoProvider  Crypto provider.
	  */
	public TElRC4SymmetricCrypto(byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)  throws EElSymmetricCryptoError
	{
		// Identifies the algorithm by its OID bytes; what the base does with an OID it does not
		// recognise determines whether EElSymmetricCryptoError is thrown.
		super(AlgOID, Mode, CryptoProvider);
	}
	
	/**
	  * Creates a new crypto engine.
	  * @param Mode            Cipher mode.
	  * @param CryptoProvider  Crypto provider.
	  */
	public TElRC4SymmetricCrypto(TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
	{
		// The assignments below run after the base constructor, so any algorithm ID or mode the
		// base stored from its arguments is overwritten.
		super(Mode, CryptoProvider);
		// RC4 algorithm ID; the requested mode is replaced by the default one
		FAlgID = 28673;
		FMode = TSBSymmetricCryptoMode.cmDefault;
	}
	
	/**
	  * Creates a new crypto engine.
	  * @param AlgID           Cipher's algorithm ID.
	  * @param Mode            Cipher mode.
	  * @param Manager         Crypto provider manager.
	  * @param CryptoProvider  Crypto provider.
	  */
	public TElRC4SymmetricCrypto(int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		// Same as the three-argument ID constructor but also hands Manager to the base; this
		// overload declares no checked exception.
		super(AlgID, Mode, Manager, CryptoProvider);
	}
	
	/**
	  * Creates a new crypto engine.
	  * @param AlgOID          OID of the algorithm.
	  * @param Mode            Cipher mode.
	  * @param Manager         Crypto provider manager.
	  * @param CryptoProvider  Crypto provider.
	  */
	public TElRC4SymmetricCrypto(byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)  throws EElSymmetricCryptoError
	{
		// OID constructor that also hands Manager to the base; failures in the base surface as
		// EElSymmetricCryptoError.
		super(AlgOID, Mode, Manager, CryptoProvider);
	}
	
	/**
	  * Creates a new crypto engine.
	  * @param Mode            Cipher mode.
	  * @param Manager         Crypto provider manager.
	  * @param CryptoProvider  Crypto provider.
	  */
	public TElRC4SymmetricCrypto(TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		// Like the overload without a manager, this one sets FAlgID to the RC4 ID and
		// resets FMode to the default one.
		super(Mode, Manager, CryptoProvider);
		// Assigned after super returns, so these values win over anything the base set; FMode ends
		// as cmDefault for every Mode passed in.
		FAlgID = 28673;
		FMode = TSBSymmetricCryptoMode.cmDefault;
	}
}
