/*
 * Lets callers create the Serpent subclass of the symmetric crypto class either directly or
 * through a class-selected factory path. Each static create overload binds a private typed procvar
 * holder to the create__fpcvirtualclassmethod__ overload that has the same parameters on the class
 * passed as c, then calls that holder and casts its result back to this class. The
 * create__fpcvirtualclassmethod__ forms ignore c and call the matching constructor directly. Each
 * create call builds fresh holders, so no state is kept between calls.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

/**
 * Serpent form of the symmetric crypto class. It adds only the algorithm ID set in two
 * constructor; every class-level helper below forwards to TElSymmetricCrypto with this class as
 * the class argument.
 */
public class TElSerpentSymmetricCrypto
	extends TElSymmetricCrypto
{
	/**
	 * The algorithm number comes from the caller unchanged, and the base constructor is what can
	 * throw EElSymmetricCryptoError for it.
	 */
	public  TElSerpentSymmetricCrypto(int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) throws EElSymmetricCryptoError {
		super(AlgID, Mode, CryptoProvider);
	}
	/**
	 * Identifies the algorithm by its OID bytes instead of a number; the base constructor handles
	 * the bytes and may throw EElSymmetricCryptoError.
	 */
	public  TElSerpentSymmetricCrypto(byte [] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) throws EElSymmetricCryptoError {
		super(AlgOID, Mode, CryptoProvider);
	}
	public  TElSerpentSymmetricCrypto(TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) {
		super(Mode, CryptoProvider);
		// Assigned after super returns, so it replaces any ID the base constructor set. This and
		// the mode, manager and provider constructor are the only ones here that set the ID itself.
		FAlgID = 28693;
	}
	/**
	 * Same as the ID-and-provider form but also hands a provider manager to the base; unlike that
	 * form it declares no checked exception.
	 */
	public  TElSerpentSymmetricCrypto(int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) {
		super(AlgID, Mode, Manager, CryptoProvider);
	}
	public  TElSerpentSymmetricCrypto(byte [] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws EElSymmetricCryptoError {
		super(AlgOID, Mode, Manager, CryptoProvider);
	}
	public  TElSerpentSymmetricCrypto(TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) {
		super(Mode, Manager, CryptoProvider);
		FAlgID = 28693;
	}
	/**
	 * With no explicit super call the base no-argument constructor runs, so no mode, provider or
	 * algorithm ID is set here.
	 */
	public  TElSerpentSymmetricCrypto() {
	}
	/**
	 * Builds an empty holder, then a second holder bound to class c, the method name and the exact
	 * parameter type list, and deep-copies the bound one into the empty one before invoking it.
	 * The type list starts with Class to match the leading class parameter of the target and picks
	 * the overload by its full parameter list. The result is cast to this class, so a target
	 * returning another type fails with ClassCastException.
	 */
	static public TElSerpentSymmetricCrypto create(Class<?> c, int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) {
		CreateAlgIdFactory factory = new CreateAlgIdFactory();
		new CreateAlgIdFactory(c, "create__fpcvirtualclassmethod__", new Class[]{java.lang.Class.class, java.lang.Integer.TYPE, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class}).fpcDeepCopy(factory);
		return factory.invoke(AlgID, Mode, CryptoProvider);
	}
	/**
	 * Same path as the ID-and-provider form, with the manager placed before the provider in both
	 * the type list and the invoke arguments; the two orders must agree.
	 */
	static public TElSerpentSymmetricCrypto create(Class<?> c, int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) {
		CreateAlgIdManagerFactory factory = new CreateAlgIdManagerFactory();
		new CreateAlgIdManagerFactory(c, "create__fpcvirtualclassmethod__", new Class[]{java.lang.Class.class, java.lang.Integer.TYPE, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(factory);
		return factory.invoke(AlgID, Mode, Manager, CryptoProvider);
	}
	/**
	 * When c is this class, the overload reached goes through a constructor that sets the
	 * algorithm ID itself, which is why no ID argument is passed.
	 */
	static public TElSerpentSymmetricCrypto create(Class<?> c, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) {
		CreateModeFactory factory = new CreateModeFactory();
		new CreateModeFactory(c, "create__fpcvirtualclassmethod__", new Class[]{java.lang.Class.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class}).fpcDeepCopy(factory);
		return factory.invoke(Mode, CryptoProvider);
	}
	static public TElSerpentSymmetricCrypto create(Class<?> c, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) {
		CreateModeManagerFactory factory = new CreateModeManagerFactory();
		new CreateModeManagerFactory(c, "create__fpcvirtualclassmethod__", new Class[]{java.lang.Class.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(factory);
		return factory.invoke(Mode, Manager, CryptoProvider);
	}
	/**
	 * Class.forName("[B") looks up the JVM name of byte[], which is why this overload declares
	 * ClassNotFoundException even though that array class is always available.
	 */
	static public TElSerpentSymmetricCrypto create(Class<?> c, byte [] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) throws ClassNotFoundException {
		CreateOidFactory factory = new CreateOidFactory();
		new CreateOidFactory(c, "create__fpcvirtualclassmethod__", new Class[]{java.lang.Class.class, java.lang.Class.forName("[B"), TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class}).fpcDeepCopy(factory);
		return factory.invoke(AlgOID, Mode, CryptoProvider);
	}
	/**
	 * Combines the OID and manager variants; the parameter types run Class, byte[], mode, manager,
	 * provider, in that order.
	 */
	static public TElSerpentSymmetricCrypto create(Class<?> c, byte [] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws ClassNotFoundException {
		CreateOidManagerFactory factory = new CreateOidManagerFactory();
		new CreateOidManagerFactory(c, "create__fpcvirtualclassmethod__", new Class[]{java.lang.Class.class, java.lang.Class.forName("[B"), TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(factory);
		return factory.invoke(AlgOID, Mode, Manager, CryptoProvider);
	}
	/**
	 * Ignores c and always builds a TElSerpentSymmetricCrypto through the ID-and-provider
	 * constructor, passing the ID through unchanged; a constructor failure propagates as
	 * EElSymmetricCryptoError.
	 */
	static public TElSerpentSymmetricCrypto create__fpcvirtualclassmethod__(Class<?> c, int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) throws EElSymmetricCryptoError {
		TElSerpentSymmetricCrypto result;
		result = new TElSerpentSymmetricCrypto(AlgID, Mode, CryptoProvider);
		return result;
	}
	static public TElSerpentSymmetricCrypto create__fpcvirtualclassmethod__(Class<?> c, int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) {
		TElSerpentSymmetricCrypto result;
		result = new TElSerpentSymmetricCrypto(AlgID, Mode, Manager, CryptoProvider);
		return result;
	}
	/**
	 * Goes through the mode-and-provider constructor, which replaces the algorithm ID after the
	 * base constructor has run.
	 */
	static public TElSerpentSymmetricCrypto create__fpcvirtualclassmethod__(Class<?> c, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) {
		TElSerpentSymmetricCrypto result;
		result = new TElSerpentSymmetricCrypto(Mode, CryptoProvider);
		return result;
	}
	static public TElSerpentSymmetricCrypto create__fpcvirtualclassmethod__(Class<?> c, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) {
		TElSerpentSymmetricCrypto result;
		result = new TElSerpentSymmetricCrypto(Mode, Manager, CryptoProvider);
		return result;
	}
	/**
	 * The OID bytes go to the constructor as given; any EElSymmetricCryptoError comes from the
	 * base constructor.
	 */
	static public TElSerpentSymmetricCrypto create__fpcvirtualclassmethod__(Class<?> c, byte [] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) throws EElSymmetricCryptoError {
		TElSerpentSymmetricCrypto result;
		result = new TElSerpentSymmetricCrypto(AlgOID, Mode, CryptoProvider);
		return result;
	}
	static public TElSerpentSymmetricCrypto create__fpcvirtualclassmethod__(Class<?> c, byte [] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws EElSymmetricCryptoError {
		TElSerpentSymmetricCrypto result;
		result = new TElSerpentSymmetricCrypto(AlgOID, Mode, Manager, CryptoProvider);
		return result;
	}
	static protected void getDefaultKeyAndBlockLengths(Class<?> c, int AlgID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProvider CryptoProvider) {
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths(c, AlgID, Lens, CryptoProvider);
	}
	static protected void getDefaultKeyAndBlockLengths(Class<?> c, int AlgID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) {
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths(c, AlgID, Lens, Manager, CryptoProvider);
	}
	/**
	 * The throws clauses of these forwards follow the base methods they call: the OID forms of the
	 * plain helper declare ClassNotFoundException, while the OID forms of the
	 * __fpcvirtualclassmethod__ helper declare EElCryptoProviderManagerError.
	 */
	static protected void getDefaultKeyAndBlockLengths(Class<?> c, byte [] OID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProvider CryptoProvider) throws ClassNotFoundException {
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths(c, OID, Lens, CryptoProvider);
	}
	static protected void getDefaultKeyAndBlockLengths(Class<?> c, byte [] OID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws ClassNotFoundException {
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths(c, OID, Lens, Manager, CryptoProvider);
	}
	/**
	 * c is passed on unchanged rather than replaced by this class, so the base sees whichever
	 * class the caller named.
	 */
	static protected void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<?> c, int AlgID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProvider CryptoProvider) {
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(c, AlgID, Lens, CryptoProvider);
	}
	static protected void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<?> c, int AlgID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) {
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(c, AlgID, Lens, Manager, CryptoProvider);
	}
	static protected void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<?> c, byte [] OID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProvider CryptoProvider) throws EElCryptoProviderManagerError {
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(c, OID, Lens, CryptoProvider);
	}
	static protected void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<?> c, byte [] OID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws EElCryptoProviderManagerError {
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(c, OID, Lens, Manager, CryptoProvider);
	}
	/**
	 * The answer comes entirely from the base method with c unchanged; this class adds no check of
	 * its own.
	 */
	static protected boolean isAlgorithmSupported(Class<?> c, int AlgID, TElCustomCryptoProvider CryptoProvider) {
		return TElSymmetricCrypto.isAlgorithmSupported(c, AlgID, CryptoProvider);
	}
	static protected boolean isAlgorithmSupported(Class<?> c, int AlgID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) {
		return TElSymmetricCrypto.isAlgorithmSupported(c, AlgID, Manager, CryptoProvider);
	}
	static protected boolean isAlgorithmSupported(Class<?> c, byte [] AlgOID, TElCustomCryptoProvider CryptoProvider) throws ClassNotFoundException {
		return TElSymmetricCrypto.isAlgorithmSupported(c, AlgOID, CryptoProvider);
	}
	static protected boolean isAlgorithmSupported(Class<?> c, byte [] AlgOID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws ClassNotFoundException {
		return TElSymmetricCrypto.isAlgorithmSupported(c, AlgOID, Manager, CryptoProvider);
	}
	static protected boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> c, int AlgID, TElCustomCryptoProvider CryptoProvider) {
		return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(c, AlgID, CryptoProvider);
	}
	static protected boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> c, int AlgID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) {
		return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(c, AlgID, Manager, CryptoProvider);
	}
	/**
	 * Unlike the plain OID form, this one declares no checked exception, matching the base method
	 * it calls.
	 */
	static protected boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> c, byte [] AlgOID, TElCustomCryptoProvider CryptoProvider) {
		return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(c, AlgOID, CryptoProvider);
	}
	static protected boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> c, byte [] AlgOID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) {
		return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(c, AlgOID, Manager, CryptoProvider);
	}
	/**
	 * Typed holder for a method reference that makes a TElSerpentSymmetricCrypto from an ID, mode
	 * and provider. The no-argument constructor gives an empty holder for fpcDeepCopy to fill, the
	 * three-argument one binds a target by object, name and parameter types, and the TMethod one
	 * wraps an existing method reference.
	 */
	private static final class CreateAlgIdFactory extends FpcBaseProcVarType
	{
		public CreateAlgIdFactory() {
		}
		public CreateAlgIdFactory(Object inst, String methodName, Class[] argTypes) {
			super((Object)inst, methodName, argTypes);
		}
		public CreateAlgIdFactory(TMethod meth) {
			super((TMethod)meth);
		}
		/**
		 * Packs the arguments into an Object array in declared order, with AlgID autoboxed to
		 * Integer, runs the bound target and casts its result; a different return type fails with
		 * ClassCastException.
		 */
		public final TElSerpentSymmetricCrypto invoke(int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) {
			TElSerpentSymmetricCrypto result;
			result = (TElSerpentSymmetricCrypto)this.invokeObjectFunc(new Object[]{AlgID, Mode, CryptoProvider});
			return result;
		}
	}
	/**
	 * Same shape as CreateAlgIdFactory, with the OID bytes in place of the numeric ID.
	 */
	private static final class CreateOidFactory extends FpcBaseProcVarType
	{
		public CreateOidFactory() {
		}
		public CreateOidFactory(Object inst, String methodName, Class[] argTypes) {
			super((Object)inst, methodName, argTypes);
		}
		public CreateOidFactory(TMethod meth) {
			super((TMethod)meth);
		}
		public final TElSerpentSymmetricCrypto invoke(byte [] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) {
			TElSerpentSymmetricCrypto result;
			result = (TElSerpentSymmetricCrypto)this.invokeObjectFunc(new Object[]{AlgOID, Mode, CryptoProvider});
			return result;
		}
	}
	/**
	 * Holder for the mode-only create path; its invoke passes only the mode and the provider.
	 */
	private static final class CreateModeFactory extends FpcBaseProcVarType
	{
		public CreateModeFactory() {
		}
		public CreateModeFactory(Object inst, String methodName, Class[] argTypes) {
			super((Object)inst, methodName, argTypes);
		}
		public CreateModeFactory(TMethod meth) {
			super((TMethod)meth);
		}
		public final TElSerpentSymmetricCrypto invoke(TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) {
			TElSerpentSymmetricCrypto result;
			result = (TElSerpentSymmetricCrypto)this.invokeObjectFunc(new Object[]{Mode, CryptoProvider});
			return result;
		}
	}
	/**
	 * Holder for the ID path with a manager; invoke passes ID, mode, manager, provider, matching
	 * the type list built in create.
	 */
	private static final class CreateAlgIdManagerFactory extends FpcBaseProcVarType
	{
		public CreateAlgIdManagerFactory() {
		}
		public CreateAlgIdManagerFactory(Object inst, String methodName, Class[] argTypes) {
			super((Object)inst, methodName, argTypes);
		}
		public CreateAlgIdManagerFactory(TMethod meth) {
			super((TMethod)meth);
		}
		public final TElSerpentSymmetricCrypto invoke(int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) {
			TElSerpentSymmetricCrypto result;
			result = (TElSerpentSymmetricCrypto)this.invokeObjectFunc(new Object[]{AlgID, Mode, Manager, CryptoProvider});
			return result;
		}
	}
	/**
	 * Holder for the OID path with a manager; its argument order is OID, mode, manager, provider.
	 */
	private static final class CreateOidManagerFactory extends FpcBaseProcVarType
	{
		public CreateOidManagerFactory() {
		}
		public CreateOidManagerFactory(Object inst, String methodName, Class[] argTypes) {
			super((Object)inst, methodName, argTypes);
		}
		public CreateOidManagerFactory(TMethod meth) {
			super((TMethod)meth);
		}
		public final TElSerpentSymmetricCrypto invoke(byte [] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) {
			TElSerpentSymmetricCrypto result;
			result = (TElSerpentSymmetricCrypto)this.invokeObjectFunc(new Object[]{AlgOID, Mode, Manager, CryptoProvider});
			return result;
		}
	}
	/**
	 * Holder for the mode-and-manager path; invoke passes mode, manager, provider.
	 */
	private static final class CreateModeManagerFactory extends FpcBaseProcVarType
	{
		public CreateModeManagerFactory() {
		}
		public CreateModeManagerFactory(Object inst, String methodName, Class[] argTypes) {
			super((Object)inst, methodName, argTypes);
		}
		public CreateModeManagerFactory(TMethod meth) {
			super((TMethod)meth);
		}
		public final TElSerpentSymmetricCrypto invoke(TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) {
			TElSerpentSymmetricCrypto result;
			result = (TElSerpentSymmetricCrypto)this.invokeObjectFunc(new Object[]{Mode, Manager, CryptoProvider});
			return result;
		}
	}
	static {
		// Runs once when the class is initialised; the helper it calls has an empty body in this
		// class.
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper() {
	}
}
