/*
 * Subclass of TElSymmetricCrypto that keeps every constructor argument and every class-level query
 * of the base, and itself only fixes the algorithm ID when an instance is built from a mode alone.
 * Indirect creation goes through the create overloads: each wraps the matching
 * create__fpcvirtualclassmethod__ on class c in a private procedure-variable type, copies it into
 * an empty holder and calls invoke. The static method it reaches then runs the matching
 * constructor. The getDefaultKeyAndBlockLengths and isAlgorithmSupported overloads hand c and
 * their other arguments unchanged to the same-named TElSymmetricCrypto statics, so those fill Lens
 * or give the flag.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TElBlowfishSymmetricCrypto extends TElSymmetricCrypto
{
	/**
	 * Builds from a numeric algorithm ID without a manager. The ID is taken as given and the
	 * checked EElSymmetricCryptoError that the base constructor may throw is passed on to the
	 * caller.
	 */
	public TElBlowfishSymmetricCrypto(int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) throws EElSymmetricCryptoError  {
		super(AlgID, Mode, CryptoProvider);
	}

	/**
	 * Same as the ID form but selects the algorithm by an OID byte array, which the base resolves.
	 * Errors from that step reach the caller as EElSymmetricCryptoError.
	 */
	public TElBlowfishSymmetricCrypto(byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) throws EElSymmetricCryptoError  {
		super(AlgOID, Mode, CryptoProvider);
	}

	/**
	 * This and the Mode form with a manager are the only constructors here that assign FAlgID
	 * themselves. The others take the ID, the OID or the base default.
	 */
	public TElBlowfishSymmetricCrypto(TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)  {
		// The base constructor runs in full before FAlgID is assigned below, so anything the base
		// does with FAlgID during construction sees the value it had before that assignment.
		super(Mode, CryptoProvider);
		FAlgID = (int) 28688;
	}

	/**
	 * Unlike the OID form with a manager, this one declares no checked exception, so it can be
	 * called without a try block.
	 */
	public TElBlowfishSymmetricCrypto(int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)  {
		super(AlgID, Mode, Manager, CryptoProvider);
	}

	public TElBlowfishSymmetricCrypto(byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws EElSymmetricCryptoError  {
		super(AlgOID, Mode, Manager, CryptoProvider);
	}

	/**
	 * Manager form of the mode-only constructor; like the one above, it sets FAlgID only after
	 * super returns.
	 */
	public TElBlowfishSymmetricCrypto(TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)  {
		super(Mode, Manager, CryptoProvider);
		FAlgID = (int) 28688;
	}

	/**
	 * Runs the base no-argument constructor implicitly and leaves FAlgID as the base leaves it,
	 * with no mode or provider set here.
	 */
	public TElBlowfishSymmetricCrypto()  {
	}

	// The create overloads resolve create__fpcvirtualclassmethod__ on class c by reflection and invoke it.
	public static TElBlowfishSymmetricCrypto create(Class<?> c, int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)  {
		// pv starts empty; the object built by reflection on the next line only serves to fill it
		// through fpcDeepCopy and is then dropped. The Class[] must match the target's parameter
		// list exactly or the lookup finds nothing.
		CreateByAlgIdProcVar pv = new CreateByAlgIdProcVar();
		new CreateByAlgIdProcVar(c, "create__fpcvirtualclassmethod__", new Class[] {Class.class, int.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class}).fpcDeepCopy(pv);
		return pv.invoke(AlgID, Mode, CryptoProvider);
	}

	public static TElBlowfishSymmetricCrypto create(Class<?> c, int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)  {
		// Same path as the previous overload, with the manager added both to the looked-up
		// parameter types and to the arguments passed to invoke.
		CreateByAlgIdManagerProcVar pv = new CreateByAlgIdManagerProcVar();
		new CreateByAlgIdManagerProcVar(c, "create__fpcvirtualclassmethod__", new Class[] {Class.class, int.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(pv);
		return pv.invoke(AlgID, Mode, Manager, CryptoProvider);
	}

	public static TElBlowfishSymmetricCrypto create(Class<?> c, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)  {
		// Mode-only path: the target reached is the create__fpcvirtualclassmethod__ form that
		// calls the constructor assigning FAlgID itself.
		CreateByModeProcVar pv = new CreateByModeProcVar();
		new CreateByModeProcVar(c, "create__fpcvirtualclassmethod__", new Class[] {Class.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class}).fpcDeepCopy(pv);
		return pv.invoke(Mode, CryptoProvider);
	}

	public static TElBlowfishSymmetricCrypto create(Class<?> c, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)  {
		CreateByModeManagerProcVar pv = new CreateByModeManagerProcVar();
		new CreateByModeManagerProcVar(c, "create__fpcvirtualclassmethod__", new Class[] {Class.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(pv);
		return pv.invoke(Mode, Manager, CryptoProvider);
	}

	/**
	 * Class.forName("[B") yields the class of byte[]. Because it declares the checked
	 * ClassNotFoundException, this overload and its manager twin must declare it too, although the
	 * lookup of a primitive array name does not fail in practice.
	 */
	public static TElBlowfishSymmetricCrypto create(Class<?> c, byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) throws ClassNotFoundException  {
		CreateByOidProcVar pv = new CreateByOidProcVar();
		new CreateByOidProcVar(c, "create__fpcvirtualclassmethod__", new Class[] {Class.class, Class.forName("[B"), TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class}).fpcDeepCopy(pv);
		return pv.invoke(AlgOID, Mode, CryptoProvider);
	}

	public static TElBlowfishSymmetricCrypto create(Class<?> c, byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws ClassNotFoundException  {
		CreateByOidManagerProcVar pv = new CreateByOidManagerProcVar();
		new CreateByOidManagerProcVar(c, "create__fpcvirtualclassmethod__", new Class[] {Class.class, Class.forName("[B"), TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(pv);
		return pv.invoke(AlgOID, Mode, Manager, CryptoProvider);
	}

	/**
	 * The parameter c is not used: whatever class is passed, the result is always a new
	 * TElBlowfishSymmetricCrypto built by the matching constructor. These statics are the targets
	 * that the create overloads above look up by name.
	 */
	public static TElBlowfishSymmetricCrypto create__fpcvirtualclassmethod__(Class<?> c, int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) throws EElSymmetricCryptoError 
	{
		TElBlowfishSymmetricCrypto result = new TElBlowfishSymmetricCrypto(AlgID, Mode, CryptoProvider);
		return result;
	}

	public static TElBlowfishSymmetricCrypto create__fpcvirtualclassmethod__(Class<?> c, int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) 
	{
		TElBlowfishSymmetricCrypto result;
		result = new TElBlowfishSymmetricCrypto(AlgID, Mode, Manager, CryptoProvider);
		return result;
	}

	/**
	 * Reaches the constructor that sets FAlgID after super, so objects made through this path
	 * carry that fixed ID rather than one supplied by the caller.
	 */
	public static TElBlowfishSymmetricCrypto create__fpcvirtualclassmethod__(Class<?> c, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) 
	{
		TElBlowfishSymmetricCrypto result = new TElBlowfishSymmetricCrypto(Mode, CryptoProvider);
		return result;
	}

	public static TElBlowfishSymmetricCrypto create__fpcvirtualclassmethod__(Class<?> c, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) 
	{
		TElBlowfishSymmetricCrypto result = new TElBlowfishSymmetricCrypto(Mode, Manager, CryptoProvider);
		return result;
	}

	public static TElBlowfishSymmetricCrypto create__fpcvirtualclassmethod__(Class<?> c, byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) throws EElSymmetricCryptoError 
	{
		TElBlowfishSymmetricCrypto result = new TElBlowfishSymmetricCrypto(AlgOID, Mode, CryptoProvider);
		return result;
	}

	/**
	 * Both checked errors from OID resolution and provider selection surface here as
	 * EElSymmetricCryptoError from the constructor.
	 */
	public static TElBlowfishSymmetricCrypto create__fpcvirtualclassmethod__(Class<?> c, byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws EElSymmetricCryptoError 
	{
		TElBlowfishSymmetricCrypto result = new TElBlowfishSymmetricCrypto(AlgOID, Mode, Manager, CryptoProvider);
		return result;
	}

	/**
	 * Empty; its only call is the static initializer at the end of the class, so loading the class
	 * does no extra work.
	 */
	public static void fpc_init_typed_consts_helper() {
	}

	/**
	 * Passes c through unchanged so the base method receives the caller's class rather than this
	 * one. Results are written into Lens, which the caller must supply.
	 */
	protected static void getDefaultKeyAndBlockLengths(Class<?> c, int AlgID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProvider CryptoProvider) 
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths(c, AlgID, Lens, CryptoProvider);
	}

	protected static void getDefaultKeyAndBlockLengths(Class<?> c, int AlgID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) 
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths(c, AlgID, Lens, Manager, CryptoProvider);
	}

	/**
	 * The OID overloads declare ClassNotFoundException, unlike the numeric-ID ones; callers of the
	 * OID form must handle it.
	 */
	protected static void getDefaultKeyAndBlockLengths(Class<?> c, byte[] OID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProvider CryptoProvider) throws ClassNotFoundException  {
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths(c, OID, Lens, CryptoProvider);
	}

	protected static void getDefaultKeyAndBlockLengths(Class<?> c, byte[] OID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws ClassNotFoundException  {
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths(c, OID, Lens, Manager, CryptoProvider);
	}

	/**
	 * The __fpcvirtualclassmethod__ variants forward to the matching base variant, not to the
	 * plain methods above, so the two families stay separate.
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
	 * This OID variant declares EElCryptoProviderManagerError instead of ClassNotFoundException,
	 * matching what it calls in the base.
	 */
	protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<?> c, byte[] OID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProvider CryptoProvider) throws EElCryptoProviderManagerError 
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(c, OID, Lens, CryptoProvider);
	}

	protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<?> c, byte[] OID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws EElCryptoProviderManagerError 
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(c, OID, Lens, Manager, CryptoProvider);
	}


	/**
	 * Returns the base answer for the given ID and provider unchanged; this class adds no
	 * algorithm filtering of its own.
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
	 * OID form of the check; like the other OID wrappers here it declares ClassNotFoundException.
	 */
	protected static boolean isAlgorithmSupported(Class<?> c, byte[] AlgOID, TElCustomCryptoProvider CryptoProvider) throws ClassNotFoundException  {
		return TElSymmetricCrypto.isAlgorithmSupported(c, AlgOID, CryptoProvider);
	}

	protected static boolean isAlgorithmSupported(Class<?> c, byte[] AlgOID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws ClassNotFoundException  {
		return TElSymmetricCrypto.isAlgorithmSupported(c, AlgOID, Manager, CryptoProvider);
	}

	/**
	 * Virtual-class-method form of the check, forwarding to the base method of the same name with
	 * c passed through.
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
	 * Declares no checked exception, unlike the plain OID overload above, so the two OID families
	 * have different throws clauses.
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
	 * One procedure-variable type exists for each create shape. The no-argument constructor makes
	 * the empty target for fpcDeepCopy, the reflective one finds the method by name and types, and
	 * the TMethod form is not used in this class.
	 */
	private static final class CreateByAlgIdProcVar extends FpcBaseProcVarType {
		public CreateByAlgIdProcVar() {
		}

		public CreateByAlgIdProcVar(Object inst, String methodName, Class[] argTypes) {
			super(inst, methodName, argTypes);
		}

		public CreateByAlgIdProcVar(TMethod meth) {
			super(meth);
		}

		public final TElBlowfishSymmetricCrypto invoke(int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) 
		{
			// The argument array must line up with the types looked up in create. The cast throws
			// ClassCastException if the called method returns an object of another type.
			TElBlowfishSymmetricCrypto result = (TElBlowfishSymmetricCrypto) invokeObjectFunc(new Object[]{AlgID, Mode, CryptoProvider});
			return result;
		}
	}

	private static final class CreateByOidProcVar extends FpcBaseProcVarType {
		public CreateByOidProcVar() {
		}

		public CreateByOidProcVar(Object inst, String methodName, Class[] argTypes) {
			super(inst, methodName, argTypes);
		}

		public CreateByOidProcVar(TMethod meth) {
			super(meth);
		}

		public final TElBlowfishSymmetricCrypto invoke(byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) 
		{
			// The OID array is passed as one element of the Object[], not spread into separate
			// arguments.
			TElBlowfishSymmetricCrypto result = (TElBlowfishSymmetricCrypto) invokeObjectFunc(new Object[]{AlgOID, Mode, CryptoProvider});
			return result;
		}
	}

	private static final class CreateByModeProcVar extends FpcBaseProcVarType {
		public CreateByModeProcVar() {
		}

		public CreateByModeProcVar(Object inst, String methodName, Class[] argTypes) {
			super(inst, methodName, argTypes);
		}

		public CreateByModeProcVar(TMethod meth) {
			super(meth);
		}

		public final TElBlowfishSymmetricCrypto invoke(TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) 
		{
			// Only mode and provider are passed; no ID or OID is involved, since the target
			// constructor sets FAlgID itself.
			TElBlowfishSymmetricCrypto result = (TElBlowfishSymmetricCrypto) invokeObjectFunc(new Object[]{Mode, CryptoProvider});
			return result;
		}
	}

	private static final class CreateByAlgIdManagerProcVar extends FpcBaseProcVarType {
		public CreateByAlgIdManagerProcVar() {
		}

		public CreateByAlgIdManagerProcVar(Object inst, String methodName, Class[] argTypes) {
			super(inst, methodName, argTypes);
		}

		public CreateByAlgIdManagerProcVar(TMethod meth) {
			super(meth);
		}

		public final TElBlowfishSymmetricCrypto invoke(int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) 
		{
			// The order ID, mode, manager, provider must match the Class[] given in the create
			// overload that builds this holder.
			TElBlowfishSymmetricCrypto result = (TElBlowfishSymmetricCrypto) invokeObjectFunc(new Object[]{AlgID, Mode, Manager, CryptoProvider});
			return result;
		}
	}

	private static final class CreateByOidManagerProcVar extends FpcBaseProcVarType {
		public CreateByOidManagerProcVar() {
		}

		public CreateByOidManagerProcVar(Object inst, String methodName, Class[] argTypes) {
			super(inst, methodName, argTypes);
		}

		public CreateByOidManagerProcVar(TMethod meth) {
			super(meth);
		}

		public final TElBlowfishSymmetricCrypto invoke(byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) 
		{
			// As for the OID holder without a manager, the byte array is a single element of the
			// argument array.
			TElBlowfishSymmetricCrypto result = (TElBlowfishSymmetricCrypto) invokeObjectFunc(new Object[]{AlgOID, Mode, Manager, CryptoProvider});
			return result;
		}
	}

	private static final class CreateByModeManagerProcVar extends FpcBaseProcVarType {
		public CreateByModeManagerProcVar() {
		}

		public CreateByModeManagerProcVar(Object inst, String methodName, Class[] argTypes) {
			super(inst, methodName, argTypes);
		}

		public CreateByModeManagerProcVar(TMethod meth) {
			super(meth);
		}

		public final TElBlowfishSymmetricCrypto invoke(TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) 
		{
			// The target of this holder is the mode-and-manager form, the second constructor here
			// that assigns FAlgID itself.
			TElBlowfishSymmetricCrypto result = (TElBlowfishSymmetricCrypto) invokeObjectFunc(new Object[]{Mode, Manager, CryptoProvider});
			return result;
		}
	}


	/**
	 * Runs once when the class is initialized, before any static method or constructor of this
	 * class is used.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}

}
