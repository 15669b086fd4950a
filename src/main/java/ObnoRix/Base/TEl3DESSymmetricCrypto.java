/*
 * Builds cipher objects of one TElSymmetricCrypto subclass and routes class-level queries to that
 * base class. Callers either use a constructor directly or use a static create overload. Each
 * create overload looks up a method named create__fpcvirtualclassmethod__ on a caller-supplied
 * Class, matching by parameter types, wraps it in a small FpcBaseProcVarType subclass, and calls
 * it with the remaining arguments. Each create__fpcvirtualclassmethod__ overload here ignores its
 * Class argument and calls the matching constructor. The getDefaultKeyAndBlockLengths and
 * isAlgorithmSupported overloads add no logic of their own.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

/**
 * Cipher class whose constructors and static helpers all hand off to TElSymmetricCrypto. The only
 * value it sets itself is the fixed FAlgID in the constructors that take no AlgID or OID.
 */
public class TEl3DESSymmetricCrypto extends TElSymmetricCrypto 
{
	/**
	 * Passes the numeric AlgID through as given, so the algorithm comes from the caller rather
	 * than from this class.
	 */
	public TEl3DESSymmetricCrypto(int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) throws EElSymmetricCryptoError 
	{
		super(AlgID, Mode, CryptoProvider);
	}
	
	/**
	 * Like the AlgID form, but the algorithm is named by an OID byte array that the base
	 * constructor interprets.
	 */
	public TEl3DESSymmetricCrypto(byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) throws EElSymmetricCryptoError 
	{
		super(AlgOID, Mode, CryptoProvider);
	};
	
	/**
	 * Does not declare EElSymmetricCryptoError, unlike the AlgID and OID forms, because no
	 * caller-chosen algorithm is passed up.
	 */
	public TEl3DESSymmetricCrypto(TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) 
	{
		
		super(Mode, CryptoProvider);
		// Assigned after super returns, so it replaces whatever FAlgID the base constructor left.
		// Code that runs inside the base constructor still sees the earlier value.
		FAlgID = 28675;
	}
	
	/**
	 * Same as the AlgID constructor above, but also hands a provider manager to the base class
	 * alongside the provider.
	 */
	public TEl3DESSymmetricCrypto(int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) 
	{
		super( AlgID,  Mode,  Manager,  CryptoProvider);
	}
	
	public TEl3DESSymmetricCrypto(byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws EElSymmetricCryptoError 
	{
		super( AlgOID, Mode, Manager, CryptoProvider);
	};
	
	/**
	 * Manager variant of the Mode-only constructor; it fixes FAlgID the same way.
	 */
	public TEl3DESSymmetricCrypto(TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) 
	{
		super(Mode, Manager, CryptoProvider) ;
		FAlgID = 28675;
	}
	
	/**
	 * Unlike the Mode-only constructors, this does not assign FAlgID, so the field keeps whatever
	 * the base no-argument constructor sets.
	 */
	public TEl3DESSymmetricCrypto() 
	{
		super();
	}
	static {
		// Runs once when the class is loaded, before any create call can run; the helper it calls
		// has an empty body.
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * Typed call holder used by the create overload just below it. Its invoke gives the reflective
	 * call a fixed signature of (int, Mode, CryptoProvider) returning this class.
	 */
	private static final class __fpc_virtualclassmethod_pv_t1218 extends FpcBaseProcVarType
	{
		public __fpc_virtualclassmethod_pv_t1218(){}
		public __fpc_virtualclassmethod_pv_t1218(Object inst , String methodName , Class [] args){
			super(inst,methodName,args);
		}
		public __fpc_virtualclassmethod_pv_t1218(TMethod meth){
			super(meth);
		}
		public final TEl3DESSymmetricCrypto invoke(int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider ){
			TEl3DESSymmetricCrypto result;
			// AlgID is boxed to Integer inside the Object array. The cast throws
			// ClassCastException if the resolved method returns an object of another class.
			result = (TEl3DESSymmetricCrypto)this.invokeObjectFunc(new Object[]{AlgID, Mode, CryptoProvider});
			return result;
		}
	}
	/**
	 * Example trace: create(TEl3DESSymmetricCrypto.class, 5, m, p) resolves the (Class, int, Mode,
	 * Provider) overload of create__fpcvirtualclassmethod__, which then runs new
	 * TEl3DESSymmetricCrypto(5, m, p).
	 */
	public static TEl3DESSymmetricCrypto create(Class<?> cls, int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider){
		TEl3DESSymmetricCrypto result;
		__fpc_virtualclassmethod_pv_t1218 fpcpv;
		// Starts empty; the method binding reaches it only through the deep copy two lines below.
		__fpc_virtualclassmethod_pv_t1218 __fpc_vc_pv = new __fpc_virtualclassmethod_pv_t1218();
		// The parameter-type list starts with Class.class so the lookup matches the
		// create__fpcvirtualclassmethod__ overloads, whose first parameter is Class<?> cls.
		// Integer.TYPE matches the primitive int parameter, not Integer.
		fpcpv = new __fpc_virtualclassmethod_pv_t1218(cls,"create__fpcvirtualclassmethod__",new Class[]{Class.class,Integer.TYPE,TSBSymmetricCryptoMode.class,TElCustomCryptoProvider.class});
		// The copy must happen before invoke. The call below goes through __fpc_vc_pv, not fpcpv,
		// so skipping this step leaves the holder unbound.
		fpcpv.fpcDeepCopy(__fpc_vc_pv);
		// The holder already returns this type, so this cast has no effect.
		result = (TEl3DESSymmetricCrypto)__fpc_vc_pv.invoke(AlgID, Mode, CryptoProvider);
		return result;
	}
	
	/**
	 * Call holder for the create overload with AlgID and a provider manager; invoke packs the four
	 * arguments in declaration order.
	 */
	private static final class __fpc_virtualclassmethod_pv_t1248 extends FpcBaseProcVarType
	{
		public __fpc_virtualclassmethod_pv_t1248(){}
		public __fpc_virtualclassmethod_pv_t1248(Object inst , String methodName , Class [] args){
			super(inst,methodName,args);
		}
		public __fpc_virtualclassmethod_pv_t1248(TMethod meth){
			super(meth);
		}
		public final TEl3DESSymmetricCrypto invoke(int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider ){
			TEl3DESSymmetricCrypto result;
			result = (TEl3DESSymmetricCrypto)this.invokeObjectFunc(new Object[]{AlgID, Mode, Manager, CryptoProvider});
			return result;
		}
	}
	/**
	 * Follows the same lookup, copy and invoke order as the first create overload; only the
	 * parameter types add TElCustomCryptoProviderManager.
	 */
	public static TEl3DESSymmetricCrypto create(Class<?> cls, int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider){
		TEl3DESSymmetricCrypto result;
		__fpc_virtualclassmethod_pv_t1248 fpcpv;
		__fpc_virtualclassmethod_pv_t1248 __fpc_vc_pv = new __fpc_virtualclassmethod_pv_t1248();
		fpcpv = new __fpc_virtualclassmethod_pv_t1248(cls,"create__fpcvirtualclassmethod__",new Class[]{Class.class,Integer.TYPE,TSBSymmetricCryptoMode.class,TElCustomCryptoProviderManager.class,TElCustomCryptoProvider.class});
		fpcpv.fpcDeepCopy(__fpc_vc_pv);
		result = (TEl3DESSymmetricCrypto)__fpc_vc_pv.invoke(AlgID, Mode, Manager, CryptoProvider);
		return result;
	}
	
	/**
	 * Call holder for the create overload that takes no algorithm argument; invoke forwards only
	 * Mode and the provider.
	 */
	private static final class __fpc_virtualclassmethod_pv_t1238 extends FpcBaseProcVarType
	{
		public __fpc_virtualclassmethod_pv_t1238(){}
		public __fpc_virtualclassmethod_pv_t1238(Object inst , String methodName , Class [] args){
			super(inst,methodName,args);
		}
		public __fpc_virtualclassmethod_pv_t1238(TMethod meth){
			super(meth);
		}
		public final TEl3DESSymmetricCrypto invoke(TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider ){
			TEl3DESSymmetricCrypto result;
			result = (TEl3DESSymmetricCrypto)this.invokeObjectFunc(new Object[]{Mode, CryptoProvider});
			return result;
		}
	}
	/**
	 * Resolves the (Class, Mode, Provider) overload. With this class as cls, the result comes from
	 * the Mode-only constructor, so its FAlgID is 28675.
	 */
	public static TEl3DESSymmetricCrypto create(Class<?> cls, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider){
		TEl3DESSymmetricCrypto result;
		__fpc_virtualclassmethod_pv_t1238 fpcpv;
		__fpc_virtualclassmethod_pv_t1238 __fpc_vc_pv = new __fpc_virtualclassmethod_pv_t1238();
		fpcpv = new __fpc_virtualclassmethod_pv_t1238(cls,"create__fpcvirtualclassmethod__",new Class[]{Class.class,TSBSymmetricCryptoMode.class,TElCustomCryptoProvider.class});
		fpcpv.fpcDeepCopy(__fpc_vc_pv);
		result = (TEl3DESSymmetricCrypto)__fpc_vc_pv.invoke(Mode, CryptoProvider);
		return result;
	}
	
	/**
	 * Call holder for the Mode, manager and provider create overload.
	 */
	private static final class __fpc_virtualclassmethod_pv_t1268 extends FpcBaseProcVarType
	{
		public __fpc_virtualclassmethod_pv_t1268(){}
		public __fpc_virtualclassmethod_pv_t1268(Object inst , String methodName , Class [] args){
			super(inst,methodName,args);
		}
		public __fpc_virtualclassmethod_pv_t1268(TMethod meth){
			super(meth);
		}
		public final TEl3DESSymmetricCrypto invoke(TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider ){
			TEl3DESSymmetricCrypto result;
			result = (TEl3DESSymmetricCrypto)this.invokeObjectFunc(new Object[]{Mode, Manager, CryptoProvider});
			return result;
		}
	}
	/**
	 * Like the Mode-only create above, but with a manager. With this class as cls, the object is
	 * built by the constructor that also fixes FAlgID.
	 */
	public static TEl3DESSymmetricCrypto create(Class<?> cls, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider){
		TEl3DESSymmetricCrypto result;
		__fpc_virtualclassmethod_pv_t1268 fpcpv;
		__fpc_virtualclassmethod_pv_t1268 __fpc_vc_pv = new __fpc_virtualclassmethod_pv_t1268();
		fpcpv = new __fpc_virtualclassmethod_pv_t1268(cls,"create__fpcvirtualclassmethod__",new Class[]{Class.class,TSBSymmetricCryptoMode.class,TElCustomCryptoProviderManager.class,TElCustomCryptoProvider.class});
		fpcpv.fpcDeepCopy(__fpc_vc_pv);
		result = (TEl3DESSymmetricCrypto)__fpc_vc_pv.invoke(Mode, Manager, CryptoProvider);
		return result;
	}
	
	/**
	 * Call holder for the OID-based create overload; the byte array travels in the Object array as
	 * a single element.
	 */
	private static final class __fpc_virtualclassmethod_pv_t1228 extends FpcBaseProcVarType
	{
		public __fpc_virtualclassmethod_pv_t1228(){}
		public __fpc_virtualclassmethod_pv_t1228(Object inst , String methodName , Class [] args){
			super(inst,methodName,args);
		}
		public __fpc_virtualclassmethod_pv_t1228(TMethod meth){
			super(meth);
		}
		public final TEl3DESSymmetricCrypto invoke(byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider ){
			TEl3DESSymmetricCrypto result;
			result = (TEl3DESSymmetricCrypto)this.invokeObjectFunc(new Object[]{AlgOID, Mode, CryptoProvider});
			return result;
		}
	}
	/**
	 * Declares ClassNotFoundException because of the Class.forName lookup in its parameter-type
	 * list.
	 */
	public static TEl3DESSymmetricCrypto create(Class<?> cls, byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) throws ClassNotFoundException{
		TEl3DESSymmetricCrypto result;
		__fpc_virtualclassmethod_pv_t1228 fpcpv;
		__fpc_virtualclassmethod_pv_t1228 __fpc_vc_pv = new __fpc_virtualclassmethod_pv_t1228();
		// "[B" is the JVM class name for byte[], so this entry matches the AlgOID parameter of the
		// target method.
		fpcpv = new __fpc_virtualclassmethod_pv_t1228(cls,"create__fpcvirtualclassmethod__",new Class[]{Class.class,Class.forName("[B"),TSBSymmetricCryptoMode.class,TElCustomCryptoProvider.class});
		fpcpv.fpcDeepCopy(__fpc_vc_pv);
		result = (TEl3DESSymmetricCrypto)__fpc_vc_pv.invoke(AlgOID, Mode, CryptoProvider);
		return result;
	}
	
	/**
	 * Call holder for the OID create overload that also carries a provider manager.
	 */
	private static final class __fpc_virtualclassmethod_pv_t1258 extends FpcBaseProcVarType
	{
		public __fpc_virtualclassmethod_pv_t1258(){}
		public __fpc_virtualclassmethod_pv_t1258(Object inst , String methodName , Class [] args){
			super(inst,methodName,args);
		}
		public __fpc_virtualclassmethod_pv_t1258(TMethod meth){
			super(meth);
		}
		public final TEl3DESSymmetricCrypto invoke(byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider ){
			TEl3DESSymmetricCrypto result;
			result = (TEl3DESSymmetricCrypto)this.invokeObjectFunc(new Object[]{AlgOID, Mode, Manager, CryptoProvider});
			return result;
		}
	}
	/**
	 * Same steps as the other OID create overload, with TElCustomCryptoProviderManager added to
	 * both the type list and the invoke arguments.
	 */
	public static TEl3DESSymmetricCrypto create(Class<?> cls, byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws ClassNotFoundException{
		TEl3DESSymmetricCrypto result;
		__fpc_virtualclassmethod_pv_t1258 fpcpv;
		__fpc_virtualclassmethod_pv_t1258 __fpc_vc_pv = new __fpc_virtualclassmethod_pv_t1258();
		fpcpv = new __fpc_virtualclassmethod_pv_t1258(cls,"create__fpcvirtualclassmethod__",new Class[]{Class.class,Class.forName("[B"),TSBSymmetricCryptoMode.class,TElCustomCryptoProviderManager.class,TElCustomCryptoProvider.class});
		fpcpv.fpcDeepCopy(__fpc_vc_pv);
		result = (TEl3DESSymmetricCrypto)__fpc_vc_pv.invoke(AlgOID, Mode, Manager, CryptoProvider);
		return result;
	}
	
	/**
	 * Lookup target for the matching create overload. cls is accepted only to fit the looked-up
	 * signature; it is never read, so the result is always this class.
	 */
	public static TEl3DESSymmetricCrypto create__fpcvirtualclassmethod__(Class<?> cls, int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) throws EElSymmetricCryptoError{
		TEl3DESSymmetricCrypto result;
		// Any EElSymmetricCryptoError raised by the base constructor for an AlgID it rejects
		// propagates unchanged to the caller.
		result = new TEl3DESSymmetricCrypto(AlgID, Mode, CryptoProvider);
		return result;
	}
	
	/**
	 * Manager form of the AlgID target. It declares no checked exception because the constructor
	 * it calls declares none.
	 */
	public static TEl3DESSymmetricCrypto create__fpcvirtualclassmethod__(Class<?> cls, int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider){
		TEl3DESSymmetricCrypto result;
		result = new TEl3DESSymmetricCrypto(AlgID, Mode, Manager, CryptoProvider);
		return result;
	}
	
	/**
	 * Target for the Mode-only create overload; the object it returns carries FAlgID 28675 from
	 * the constructor.
	 */
	public static TEl3DESSymmetricCrypto create__fpcvirtualclassmethod__(Class<?> cls, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider){
		TEl3DESSymmetricCrypto result;
		result = new TEl3DESSymmetricCrypto(Mode, CryptoProvider);
		return result;
	}
	
	/**
	 * Target for the Mode, manager and provider create overload; as above, FAlgID ends up as
	 * 28675.
	 */
	public static TEl3DESSymmetricCrypto create__fpcvirtualclassmethod__(Class<?> cls, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider){
		TEl3DESSymmetricCrypto result;
		result = new TEl3DESSymmetricCrypto(Mode, Manager, CryptoProvider);
		return result;
	}
	
	/**
	 * OID target; a rejected OID surfaces as the EElSymmetricCryptoError declared by the
	 * constructor.
	 */
	public static TEl3DESSymmetricCrypto create__fpcvirtualclassmethod__(Class<?> cls, byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) throws EElSymmetricCryptoError{
		TEl3DESSymmetricCrypto result;
		result = new TEl3DESSymmetricCrypto(AlgOID, Mode, CryptoProvider);
		return result;
	}
	
	/**
	 * OID and manager target; like the other targets, it ignores cls.
	 */
	public static TEl3DESSymmetricCrypto create__fpcvirtualclassmethod__(Class<?> cls, byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws EElSymmetricCryptoError{
		TEl3DESSymmetricCrypto result;
		result = new TEl3DESSymmetricCrypto(AlgOID, Mode, Manager, CryptoProvider);
		return result;
	}
	
	/**
	 * Called from the static initializer when the class loads.
	 */
	public static void fpc_init_typed_consts_helper(){
	}
	
	/**
	 * Static, so it hides the base method rather than overriding it. Naming TElSymmetricCrypto
	 * explicitly sends the call to the base implementation, which fills Lens.
	 */
	protected static void getDefaultKeyAndBlockLengths(Class<?> cls, int AlgID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProvider CryptoProvider){
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths(cls, AlgID, Lens, CryptoProvider);
	}
	
	/**
	 * Manager variant; it passes Manager and CryptoProvider to the base in the same order.
	 */
	protected static void getDefaultKeyAndBlockLengths(Class<?> cls, int AlgID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider){
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths(cls, AlgID, Lens, Manager, CryptoProvider);
	}
	
	/**
	 * OID form; it declares ClassNotFoundException to match what the base overload it calls may
	 * throw.
	 */
	protected static void getDefaultKeyAndBlockLengths(Class<?> cls, byte[] OID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProvider CryptoProvider) throws ClassNotFoundException{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths(cls, OID, Lens, CryptoProvider);
	}
	
	protected static void getDefaultKeyAndBlockLengths(Class<?> cls, byte[] OID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws ClassNotFoundException{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths(cls, OID, Lens, Manager, CryptoProvider);
	}
	
	/**
	 * Virtual-class-method form of the AlgID query; it calls the base method of the same name with
	 * the same arguments.
	 */
	protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<?> cls, int AlgID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProvider CryptoProvider){
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(cls, AlgID, Lens, CryptoProvider);
	}
	
	protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<?> cls, int AlgID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider){
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(cls, AlgID, Lens, Manager, CryptoProvider);
	}
	
	/**
	 * Declares EElCryptoProviderManagerError rather than ClassNotFoundException, following the
	 * base overload it calls.
	 */
	protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<?> cls, byte[] OID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProvider CryptoProvider) throws EElCryptoProviderManagerError{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(cls, OID, Lens, CryptoProvider);
	}
	
	protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<?> cls, byte[] OID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws EElCryptoProviderManagerError{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(cls, OID, Lens, Manager, CryptoProvider);
	}
	
	/**
	 * Returns exactly the base answer, so this class supports exactly the algorithms
	 * TElSymmetricCrypto reports for the given AlgID and provider.
	 */
	protected static boolean isAlgorithmSupported(Class<?> cls, int AlgID, TElCustomCryptoProvider CryptoProvider){
		boolean result;
		result = TElSymmetricCrypto.isAlgorithmSupported(cls, AlgID, CryptoProvider);
		return result;
	}
	
	protected static boolean isAlgorithmSupported(Class<?> cls, int AlgID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider){
		boolean result;
		result = TElSymmetricCrypto.isAlgorithmSupported(cls, AlgID, Manager, CryptoProvider);
		return result;
	}
	
	/**
	 * OID query; it declares ClassNotFoundException to match the base overload it calls.
	 */
	protected static boolean isAlgorithmSupported(Class<?> cls, byte[] AlgOID, TElCustomCryptoProvider CryptoProvider) throws ClassNotFoundException{
		boolean result;
		result = TElSymmetricCrypto.isAlgorithmSupported(cls, AlgOID, CryptoProvider);
		return result;
	}
	
	protected static boolean isAlgorithmSupported(Class<?> cls, byte[] AlgOID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws ClassNotFoundException{
		boolean result;
		result = TElSymmetricCrypto.isAlgorithmSupported(cls, AlgOID, Manager, CryptoProvider);
		return result;
	}
	
	/**
	 * Virtual-class-method form of the AlgID support check; it passes its arguments to the base
	 * method unchanged.
	 */
	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> cls, int AlgID, TElCustomCryptoProvider CryptoProvider){
		boolean result;
		result = TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(cls, AlgID, CryptoProvider);
		return result;
	}
	
	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> cls, int AlgID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider){
		boolean result;
		result = TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(cls, AlgID, Manager, CryptoProvider);
		return result;
	}
	
	/**
	 * OID support check in virtual-class-method form; unlike the plain OID overload, it declares
	 * no checked exception.
	 */
	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> cls, byte[] AlgOID, TElCustomCryptoProvider CryptoProvider){
		boolean result;
		result = TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(cls, AlgOID, CryptoProvider);
		return result;
	}
	
	/**
	 * Adds the manager to the OID support check and passes cls, the OID and both providers to the
	 * base method unchanged.
	 */
	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> cls, byte[] AlgOID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider){
		boolean result;
		result = TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(cls, AlgOID, Manager, CryptoProvider);
		return result;
	}	
}
