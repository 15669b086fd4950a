/*
 * Builds symmetric crypto objects for an identity algorithm on top of TElSymmetricCrypto, adding
 * only constructors and static factory and query entry points. The three-argument constructors
 * hand the base a fixed algorithm id and a null provider, while the constructors that take a
 * provider manager forward every argument. Each static create binds a typed proc-var wrapper to
 * the static create__fpcvirtualclassmethod__ overload with matching parameters on the given class,
 * then invokes it, and the overloads in this class construct a new instance directly. The
 * key/block length and support queries add nothing and forward to the base class statics.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

@SuppressWarnings({ "unused", "nls" })
public class TElIdentitySymmetricCrypto extends TElSymmetricCrypto
{

	// Typed wrapper over FpcBaseProcVarType for a bound method taking a mode and a provider; its
	// three constructors only pass to the base, and the other five nested classes follow the same
	// pattern with different parameter lists.
	private static final class CreateModeProvider extends FpcBaseProcVarType
	{

		public CreateModeProvider()
		{
			super();
		}

		public CreateModeProvider(Object inst, String methodName,
				Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}

		public CreateModeProvider(TMethod meth)
		{
			super(meth);
		}

		public final TElIdentitySymmetricCrypto invoke(
				TSBSymmetricCryptoMode Mode,
				TElCustomCryptoProvider CryptoProvider)
		{
			// Arguments go into the Object array in declaration order, so the bound method must
			// accept them in that order; the returned Object is cast, so a bound method returning
			// another type raises ClassCastException here.
			TElIdentitySymmetricCrypto result = (TElIdentitySymmetricCrypto)invokeObjectFunc(new Object[] { Mode, CryptoProvider });
			return result;
		}
	}

	// Same wrapper pattern, for a bound method that takes an int algorithm id first.
	private static final class CreateIntModeProvider extends FpcBaseProcVarType
	{

		public CreateIntModeProvider()
		{
			super();
		}

		public CreateIntModeProvider(Object inst, String methodName,
				Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}

		public CreateIntModeProvider(TMethod meth)
		{
			super(meth);
		}

		public final TElIdentitySymmetricCrypto invoke(int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
		{
			// The int AlgID is autoboxed to Integer when it is packed into the array.
			TElIdentitySymmetricCrypto result = (TElIdentitySymmetricCrypto)invokeObjectFunc(new Object[] { AlgID, Mode, CryptoProvider });
			return result;
		}
	}

	// Wrapper for a bound method taking mode, provider manager and provider, in that order.
	private static final class CreateModeManagerProvider extends FpcBaseProcVarType
	{

		public CreateModeManagerProvider()
		{
			super();
		}

		public CreateModeManagerProvider(Object inst, String methodName,
				Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}

		public CreateModeManagerProvider(TMethod meth)
		{
			super(meth);
		}

		public final TElIdentitySymmetricCrypto invoke(TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
		{
			TElIdentitySymmetricCrypto result = (TElIdentitySymmetricCrypto)invokeObjectFunc(new Object[] { Mode, Manager, CryptoProvider });
			return result;
		}
	}

	// Wrapper combining the int id with the manager form: id, mode, manager, provider.
	private static final class CreateIntModeManagerProvider extends FpcBaseProcVarType
	{

		public CreateIntModeManagerProvider()
		{
			super();
		}

		public CreateIntModeManagerProvider(Object inst, String methodName,
				Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}

		public CreateIntModeManagerProvider(TMethod meth)
		{
			super(meth);
		}

		public final TElIdentitySymmetricCrypto invoke(int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
		{
			TElIdentitySymmetricCrypto result = (TElIdentitySymmetricCrypto)invokeObjectFunc(new Object[] { AlgID, Mode, Manager, CryptoProvider });
			return result;
		}
	}

	// Wrapper whose first argument is an OID byte array; the array reference itself goes into the
	// argument list.
	private static final class CreateOidModeProvider extends FpcBaseProcVarType
	{

		public CreateOidModeProvider()
		{
			super();
		}

		public CreateOidModeProvider(Object inst, String methodName,
				Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}

		public CreateOidModeProvider(TMethod meth)
		{
			super(meth);
		}

		public final TElIdentitySymmetricCrypto invoke(byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
		{
			TElIdentitySymmetricCrypto result = (TElIdentitySymmetricCrypto)invokeObjectFunc(new Object[] { AlgOID, Mode, CryptoProvider });
			return result;
		}
	}

	// OID form with a manager: OID bytes, mode, manager, provider.
	private static final class CreateOidModeManagerProvider extends FpcBaseProcVarType
	{

		public CreateOidModeManagerProvider()
		{
			super();
		}

		public CreateOidModeManagerProvider(Object inst, String methodName,
				Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}

		public CreateOidModeManagerProvider(TMethod meth)
		{
			super(meth);
		}

		public final TElIdentitySymmetricCrypto invoke(byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager,
				TElCustomCryptoProvider CryptoProvider)
		{
			TElIdentitySymmetricCrypto result = (TElIdentitySymmetricCrypto)invokeObjectFunc(new Object[] { AlgOID, Mode, Manager, CryptoProvider });
			return result;
		}
	}

	// Runs once when the class is loaded, before any constructor or static method of the class is
	// used.
	static
	{
		fpc_init_typed_consts_helper();
	}

	//===========================================================
	// Constructor-related methods

	public TElIdentitySymmetricCrypto()
	{
		// Leaves all setup to the base no-argument constructor; no algorithm id is chosen here.
		super();
	}

	// Always creates the identity algorithm (28682); the given algorithm and provider are not passed on
	public TElIdentitySymmetricCrypto(int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) throws EElSymmetricCryptoError
	{
		// Since AlgID is dropped, any value, e.g. 0 or -1, produces the same algorithm as the
		// other three-argument constructors.
		super(28682, Mode, null);
	}

	// Always creates the identity algorithm (28682); the given algorithm and provider are not passed on
	public TElIdentitySymmetricCrypto(byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) throws EElSymmetricCryptoError
	{
		// AlgOID is never read, so null or a zero-length array is accepted here and still reaches
		// the base with the fixed id.
		super(28682, Mode, null);
	}

	// Always creates the identity algorithm (28682); the given provider is not passed on
	public TElIdentitySymmetricCrypto(TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) throws EElSymmetricCryptoError
	{
		// Mode is the only caller argument that reaches the base unchanged.
		super(28682, Mode, null);
	}

	public TElIdentitySymmetricCrypto(int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		// Unlike the three-argument forms, the caller's AlgID, Manager and CryptoProvider all
		// reach the base, so this constructor can create an instance with an algorithm other than
		// the fixed one.
		super(AlgID, Mode, Manager, CryptoProvider);
	}

	public TElIdentitySymmetricCrypto(byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws EElSymmetricCryptoError
	{
		// Forwards the OID form unchanged; any EElSymmetricCryptoError from the base passes to the
		// caller.
		super(AlgOID, Mode, Manager, CryptoProvider);
	}

	public TElIdentitySymmetricCrypto(TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		// Passes no algorithm id at all, so the algorithm the instance uses is decided by the base
		// constructor taking mode, manager and provider.
		super(Mode, Manager, CryptoProvider);
	}

	//===========================================================
	// Additional constructor methods
	// These dispatch by reflection to the matching create__fpcvirtualclassmethod__ of the given class

	public static TElIdentitySymmetricCrypto create(Class<?> c, int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
	{
		// pv starts unbound; a second wrapper is bound to the static
		// create__fpcvirtualclassmethod__ on class c with parameter types (Class, int, mode,
		// provider), fpcDeepCopy copies that binding into pv, and pv.invoke runs it. The listed
		// types are what identify the target overload, so they must track its signature. For c
		// equal to this class the call reaches the matching overload below, which returns a new
		// instance.
		CreateIntModeProvider pv = new CreateIntModeProvider();
		new CreateIntModeProvider(c, "create__fpcvirtualclassmethod__",
				new Class[] { Class.class, int.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class }
		).fpcDeepCopy(pv);
		return pv.invoke(AlgID, Mode, CryptoProvider);
	}

	public static TElIdentitySymmetricCrypto create(Class<?> c, int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		// Same sequence as the int/provider create, with the manager type inserted after the mode
		// in both the parameter-type list and the argument list.
		CreateIntModeManagerProvider pv = new CreateIntModeManagerProvider();
		new CreateIntModeManagerProvider(c, "create__fpcvirtualclassmethod__",
				new Class[] { Class.class, int.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class }
		).fpcDeepCopy(pv);
		return pv.invoke(AlgID, Mode, Manager, CryptoProvider);
	}

	public static TElIdentitySymmetricCrypto create(Class<?> c, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
	{
		// Same sequence without an algorithm id; in this class the target overload builds its
		// instance through the constructor that forces the fixed id.
		CreateModeProvider pv = new CreateModeProvider();
		new CreateModeProvider(c, "create__fpcvirtualclassmethod__",
				new Class[] { Class.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class }
		).fpcDeepCopy(pv);
		return pv.invoke(Mode, CryptoProvider);
	}

	public static TElIdentitySymmetricCrypto create(Class<?> c, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		// With the manager form the target overload forwards Mode, Manager and CryptoProvider to
		// the base constructor without choosing an id.
		CreateModeManagerProvider pv = new CreateModeManagerProvider();
		new CreateModeManagerProvider(c, "create__fpcvirtualclassmethod__",
				new Class[] { Class.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class }
		).fpcDeepCopy(pv);
		return pv.invoke(Mode, Manager, CryptoProvider);
	}

	public static TElIdentitySymmetricCrypto create(Class<?> c, byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
			throws ClassNotFoundException
	{
		// Class.forName("[B") resolves to the byte[] class, which is why this method declares
		// ClassNotFoundException even though that class name always resolves.
		CreateOidModeProvider pv = new CreateOidModeProvider();
		new CreateOidModeProvider(c, "create__fpcvirtualclassmethod__",
				new Class[] { Class.class, Class.forName("[B"), TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class }
		).fpcDeepCopy(pv);
		return pv.invoke(AlgOID, Mode, CryptoProvider);
	}

	public static TElIdentitySymmetricCrypto create(Class<?> c, byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
			throws ClassNotFoundException
	{
		// Same byte[] lookup as the other OID create; the OID array reference is passed to the
		// target, and in this class it reaches the base constructor unchanged.
		CreateOidModeManagerProvider pv = new CreateOidModeManagerProvider();
		new CreateOidModeManagerProvider(c, "create__fpcvirtualclassmethod__",
				new Class[] { Class.class, Class.forName("[B"), TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class }
		).fpcDeepCopy(pv);
		return pv.invoke(AlgOID, Mode, Manager, CryptoProvider);
	}

	public static TElIdentitySymmetricCrypto create__fpcvirtualclassmethod__(Class<?> c, int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
			throws EElSymmetricCryptoError
	{
		TElIdentitySymmetricCrypto result = null;
		// c is not read; the instance is always this exact class, built through the constructor
		// that replaces AlgID with the fixed id.
		result = new TElIdentitySymmetricCrypto(AlgID, Mode, CryptoProvider);

		return result;
	}

	public static TElIdentitySymmetricCrypto create__fpcvirtualclassmethod__(Class<?> c, int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		TElIdentitySymmetricCrypto result = null;
		// Here AlgID reaches the base unchanged because the manager-taking constructor forwards
		// it.
		result = new TElIdentitySymmetricCrypto(AlgID, Mode, Manager, CryptoProvider);

		return result;
	}

	public static TElIdentitySymmetricCrypto create__fpcvirtualclassmethod__(Class<?> c, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
			throws EElSymmetricCryptoError
	{
		TElIdentitySymmetricCrypto result = null;
		result = new TElIdentitySymmetricCrypto(Mode, CryptoProvider);

		return result;
	}

	public static TElIdentitySymmetricCrypto create__fpcvirtualclassmethod__(Class<?> c, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		TElIdentitySymmetricCrypto result = null;
		result = new TElIdentitySymmetricCrypto(Mode, Manager, CryptoProvider);

		return result;
	}

	public static TElIdentitySymmetricCrypto create__fpcvirtualclassmethod__(Class<?> c, byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
			throws EElSymmetricCryptoError
	{
		TElIdentitySymmetricCrypto result = null;
		// The OID is dropped by this constructor, so the result matches what the int and mode-only
		// overloads without a manager produce.
		result = new TElIdentitySymmetricCrypto(AlgOID, Mode, CryptoProvider);

		return result;
	}

	public static TElIdentitySymmetricCrypto create__fpcvirtualclassmethod__(Class<?> c, byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
			throws EElSymmetricCryptoError
	{
		TElIdentitySymmetricCrypto result = null;
		// AlgOID, Manager and CryptoProvider go to the base constructor as given.
		result = new TElIdentitySymmetricCrypto(AlgOID, Mode, Manager, CryptoProvider);

		return result;
	}

	//===========================================================
	// Additional static algorithm-specific methods

	protected static void getDefaultKeyAndBlockLengths(Class<?> c, int AlgID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProvider CryptoProvider)
	{
		// Forwards all arguments, including c, unchanged to the base static of the same signature;
		// this class supplies no lengths of its own, so Lens holds whatever the base writes into
		// it.
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths(c, AlgID, Lens, CryptoProvider);
	}

	protected static void getDefaultKeyAndBlockLengths(Class<?> c, int AlgID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths(c, AlgID, Lens, Manager, CryptoProvider);
	}

	protected static void getDefaultKeyAndBlockLengths(Class<?> c, byte[] OID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProvider CryptoProvider)
			throws ClassNotFoundException
	{
		// Declares ClassNotFoundException, so callers of the OID form must handle it.
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths(c, OID, Lens, CryptoProvider);
	}

	protected static void getDefaultKeyAndBlockLengths(Class<?> c, byte[] OID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
			throws ClassNotFoundException
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths(c, OID, Lens, Manager, CryptoProvider);
	}

	protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<?> c, int AlgID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProvider CryptoProvider)
	{
		// The virtual-class-method forms forward the same way, to the base's
		// __fpcvirtualclassmethod__ overloads.
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(c, AlgID, Lens, CryptoProvider);
	}

	protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<?> c, int AlgID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(c, AlgID, Lens, Manager, CryptoProvider);
	}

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

	protected static boolean isAlgorithmSupported(Class<?> c, int AlgID, TElCustomCryptoProvider CryptoProvider)
	{
		// The answer comes entirely from the base class for the given id and provider; nothing
		// here narrows it to the identity algorithm.
		return TElSymmetricCrypto.isAlgorithmSupported(c, AlgID, CryptoProvider);
	}

	protected static boolean isAlgorithmSupported(Class<?> c, int AlgID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		return TElSymmetricCrypto.isAlgorithmSupported(c, AlgID, Manager, CryptoProvider);
	}

	protected static boolean isAlgorithmSupported(Class<?> c, byte[] AlgOID, TElCustomCryptoProvider CryptoProvider)
			throws ClassNotFoundException
	{
		// OID form of the support check, forwarded unchanged.
		return TElSymmetricCrypto.isAlgorithmSupported(c, AlgOID, CryptoProvider);
	}

	protected static boolean isAlgorithmSupported(Class<?> c, byte[] AlgOID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
			throws ClassNotFoundException
	{
		return TElSymmetricCrypto.isAlgorithmSupported(c, AlgOID, Manager, CryptoProvider);
	}

	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> c, int AlgID, TElCustomCryptoProvider CryptoProvider)
	{
		// Forwarded to the base's virtual-class-method overload with the same arguments.
		return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(c, AlgID, CryptoProvider);
	}

	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> c, int AlgID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(c, AlgID, Manager, CryptoProvider);
	}

	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> c, byte[] AlgOID, TElCustomCryptoProvider CryptoProvider)
	{
		return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(c, AlgOID, CryptoProvider);
	}

	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> c, byte[] AlgOID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(c, AlgOID, Manager, CryptoProvider);
	}

	// Called from the static initializer at class load; its body is empty, so loading sets no
	// constants in this class.
	public static void fpc_init_typed_consts_helper()
	{
	}
}
