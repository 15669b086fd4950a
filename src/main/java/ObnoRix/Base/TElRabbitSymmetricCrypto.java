/*
 * Builds Rabbit symmetric crypto objects on top of TElSymmetricCrypto: the constructors hand their
 * arguments to the base, and the two that take neither an algorithm ID nor an OID then set FAlgID
 * themselves. Each public static create overload binds, through a private proc-var wrapper, to the
 * create__fpcvirtualclassmethod__ overload on the Class c whose parameter types match, invokes it
 * and casts the result. Those create__fpcvirtualclassmethod__ overloads ignore c and call the
 * constructor with the same arguments. The getDefaultKeyAndBlockLengths and isAlgorithmSupported
 * overloads, plain and __fpcvirtualclassmethod__ alike, forward straight to the same-named base
 * methods with c passed through.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TElRabbitSymmetricCrypto extends TElSymmetricCrypto
{
  /**
   * The caller supplies the algorithm number, and nothing here sets FAlgID, so whatever the base
   * constructor stores from AlgID stays in place.
   */
  public TElRabbitSymmetricCrypto(int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) throws EElSymmetricCryptoError {
    super(AlgID, Mode, CryptoProvider);
  }
  /**
   * The OID array goes to the base unchanged; resolving it to an algorithm, and any
   * EElSymmetricCryptoError for an unknown one, happens there.
   */
  public TElRabbitSymmetricCrypto(byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) throws EElSymmetricCryptoError {
    super(AlgOID, Mode, CryptoProvider);
  }
  /**
   * This constructor and the Manager variant below are the only ones that pick the algorithm
   * themselves; every other constructor leaves that to the base.
   */
  public TElRabbitSymmetricCrypto(TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) {
    super(Mode, CryptoProvider);
    // Rabbit stream cipher algorithm identifier
    FAlgID = 28705;
  }
  /**
   * Unlike the provider-only ID constructor, this Manager variant declares no
   * EElSymmetricCryptoError, so callers need not catch it.
   */
  public TElRabbitSymmetricCrypto(int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) {
    super(AlgID, Mode, Manager, CryptoProvider);
  }
  public TElRabbitSymmetricCrypto(byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws EElSymmetricCryptoError {
    super(AlgOID, Mode, Manager, CryptoProvider);
  }
  /**
   * Like the Mode-only constructor above, this one assigns FAlgID after super(), replacing
   * whatever the base constructor sets.
   */
  public TElRabbitSymmetricCrypto(TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) {
    super(Mode, Manager, CryptoProvider);
    // Rabbit stream cipher algorithm identifier
    FAlgID = 28705;
  }
  /**
   * The implicit super() runs the base no-argument constructor, and FAlgID is not assigned here.
   */
  public TElRabbitSymmetricCrypto() {
  }
  /**
   * The Class c decides which create__fpcvirtualclassmethod__ overload runs: the lookup is by name
   * and parameter types on c, so a subclass class object can select its own overload.
   */
  public static TElRabbitSymmetricCrypto create(Class<?> c, int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) {
    CreateByIdProcVar pv = new CreateByIdProcVar();
    // The type list starts with Class.class to match the leading Class<?> parameter of the target
    // overload; the temporary wrapper's binding is then copied into pv via fpcDeepCopy, and only
    // pv is invoked.
    new CreateByIdProcVar(c, "create__fpcvirtualclassmethod__" , new Class<?>[] {Class.class, int.class,TSBSymmetricCryptoMode.class,TElCustomCryptoProvider.class}).fpcDeepCopy(pv);
    // Only AlgID, Mode and CryptoProvider are passed to invoke; c is not among them.
    return ((CreateByIdProcVar) pv).invoke(AlgID,Mode,CryptoProvider);
  }
  /**
   * Same lookup-and-invoke sequence as the ID overload above, with the Manager inserted into both
   * the type list and the argument list in the same position.
   */
  public static TElRabbitSymmetricCrypto create(Class<?> c, int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) {
    CreateByIdManagerProcVar pv = new CreateByIdManagerProcVar();
    new CreateByIdManagerProcVar(c, "create__fpcvirtualclassmethod__" , new Class<?>[] {Class.class, int.class,TSBSymmetricCryptoMode.class,TElCustomCryptoProviderManager.class,TElCustomCryptoProvider.class}).fpcDeepCopy(pv);
    return ((CreateByIdManagerProcVar) pv).invoke(AlgID,Mode,Manager,CryptoProvider);
  }
  /**
   * Targets the Mode-only overload, which reaches the constructor that overwrites FAlgID.
   */
  public static TElRabbitSymmetricCrypto create(Class<?> c, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) {
    CreateByModeProcVar pv = new CreateByModeProcVar();
    new CreateByModeProcVar(c, "create__fpcvirtualclassmethod__" , new Class<?>[] {Class.class, TSBSymmetricCryptoMode.class,TElCustomCryptoProvider.class}).fpcDeepCopy(pv);
    return ((CreateByModeProcVar) pv).invoke(Mode,CryptoProvider);
  }
  /**
   * Mode plus Manager; the target overload calls the constructor that also assigns FAlgID after
   * super().
   */
  public static TElRabbitSymmetricCrypto create(Class<?> c, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) {
    CreateByModeManagerProcVar pv = new CreateByModeManagerProcVar();
    new CreateByModeManagerProcVar(c, "create__fpcvirtualclassmethod__" , new Class<?>[] {Class.class, TSBSymmetricCryptoMode.class,TElCustomCryptoProviderManager.class,TElCustomCryptoProvider.class}).fpcDeepCopy(pv);
    return ((CreateByModeManagerProcVar) pv).invoke(Mode,Manager,CryptoProvider);
  }
  /**
   * Class.forName("[B") yields the byte[] class from its JVM name, which is why this overload
   * declares ClassNotFoundException; for example, an AlgOID of new byte[]{1, 2} is matched against
   * that byte[] parameter type.
   */
  public static TElRabbitSymmetricCrypto create(Class<?> c, byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) throws ClassNotFoundException {
    CreateByOidProcVar pv = new CreateByOidProcVar();
    // The type list here must line up with the byte[] overload of create__fpcvirtualclassmethod__
    // below, or the name lookup finds no method.
    new CreateByOidProcVar(c, "create__fpcvirtualclassmethod__" , new Class<?>[] {Class.class, Class.forName("[B"),TSBSymmetricCryptoMode.class,TElCustomCryptoProvider.class}).fpcDeepCopy(pv);
    return ((CreateByOidProcVar) pv).invoke(AlgOID,Mode,CryptoProvider);
  }
  /**
   * OID plus Manager, resolved through the same byte[] class lookup and binding steps as the
   * overload above.
   */
  public static TElRabbitSymmetricCrypto create(Class<?> c, byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws ClassNotFoundException {
    CreateByOidManagerProcVar pv = new CreateByOidManagerProcVar();
    new CreateByOidManagerProcVar(c, "create__fpcvirtualclassmethod__" , new Class<?>[] {Class.class, Class.forName("[B"),TSBSymmetricCryptoMode.class,TElCustomCryptoProviderManager.class,TElCustomCryptoProvider.class}).fpcDeepCopy(pv);
    return ((CreateByOidManagerProcVar) pv).invoke(AlgOID,Mode,Manager,CryptoProvider);
  }
  /**
   * Bound by the create overload that takes an int AlgID and provider; c is accepted only so the
   * parameter list matches the bound type list.
   */
  public static TElRabbitSymmetricCrypto create__fpcvirtualclassmethod__(Class<?> c, int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) throws EElSymmetricCryptoError {
    TElRabbitSymmetricCrypto result = new TElRabbitSymmetricCrypto(AlgID, Mode, CryptoProvider);
    return result;
  }
  /**
   * Target of the ID-plus-Manager create; declares no checked exception, matching its constructor.
   */
  public static TElRabbitSymmetricCrypto create__fpcvirtualclassmethod__(Class<?> c, int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) {
    TElRabbitSymmetricCrypto result = new TElRabbitSymmetricCrypto(AlgID, Mode, Manager, CryptoProvider);
    return result;
  }
  /**
   * Goes through the constructor that assigns FAlgID, so the returned object always carries the
   * identifier set there.
   */
  public static TElRabbitSymmetricCrypto create__fpcvirtualclassmethod__(Class<?> c, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) {
    TElRabbitSymmetricCrypto result = new TElRabbitSymmetricCrypto(Mode, CryptoProvider);
    return result;
  }
  public static TElRabbitSymmetricCrypto create__fpcvirtualclassmethod__(Class<?> c, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) {
    TElRabbitSymmetricCrypto result = new TElRabbitSymmetricCrypto(Mode, Manager, CryptoProvider);
    return result;
  }
  /**
   * Any EElSymmetricCryptoError from the base OID handling propagates out of this call.
   */
  public static TElRabbitSymmetricCrypto create__fpcvirtualclassmethod__(Class<?> c, byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) throws EElSymmetricCryptoError {
    TElRabbitSymmetricCrypto result = new TElRabbitSymmetricCrypto(AlgOID, Mode, CryptoProvider);
    return result;
  }
  public static TElRabbitSymmetricCrypto create__fpcvirtualclassmethod__(Class<?> c, byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws EElSymmetricCryptoError {
    TElRabbitSymmetricCrypto result = new TElRabbitSymmetricCrypto(AlgOID, Mode, Manager, CryptoProvider);
    return result;
  }
  static
  {
    // Runs once when the class is initialised; the helper's body is empty, so initialisation does
    // nothing further here.
    fpc_init_typed_consts_helper();
  }
  
  public static void fpc_init_typed_consts_helper() {}
  
  /**
   * Passes c through rather than the Rabbit class, so the base sees whichever class object the
   * caller supplied; Lens is handed on for the base to work with.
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
   * The OID forms declare ClassNotFoundException here, while the __fpcvirtualclassmethod__ OID
   * forms below declare EElCryptoProviderManagerError instead.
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
   * Forwards to the base __fpcvirtualclassmethod__ form, not to the plain form above, keeping the
   * two call chains separate.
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
   * Declares EElCryptoProviderManagerError, so callers of the OID forms face a different checked
   * exception depending on which name they call.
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
   * No Rabbit-specific check is made; the answer is whatever the base returns for this AlgID and
   * provider.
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
   * OID overload; like the ID forms, the boolean comes straight from the base.
   */
  protected static boolean isAlgorithmSupported(Class<?> c, byte[] AlgOID, TElCustomCryptoProvider CryptoProvider) throws ClassNotFoundException
  {
    return TElSymmetricCrypto.isAlgorithmSupported(c, AlgOID, CryptoProvider);
  }
  
  protected static boolean isAlgorithmSupported(Class<?> c, byte[] AlgOID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws ClassNotFoundException
  {
    return TElSymmetricCrypto.isAlgorithmSupported(c, AlgOID, Manager, CryptoProvider);
  }
  
  /**
   * Same forwarding as the plain form, but into the base __fpcvirtualclassmethod__ method.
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
   * Unlike the plain OID form, this one declares no checked exception.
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
   * Typed wrapper around FpcBaseProcVarType whose invoke fixes the argument and result types for
   * the ID-and-provider create call.
   */
  private static final class CreateByIdProcVar extends FpcBaseProcVarType
  {
    /**
     * Empty instance used as the fpcDeepCopy target in create before invoke is called on it.
     */
    public CreateByIdProcVar() {}
    
    /**
     * Binds to the method named methodName with parameter types argTypes on inst, which create
     * passes as the Class c.
     */
    public CreateByIdProcVar(Object inst, String methodName, Class<?>[] argTypes)
    {
      super(inst, methodName, argTypes);
    }
    
    /**
     * Wraps an existing TMethod through the base constructor instead of a name lookup.
     */
    public CreateByIdProcVar(TMethod meth)
    {
      super(meth);
    }
    
    public final TElRabbitSymmetricCrypto invoke(int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
    {
      // The int is boxed with Integer.valueOf before going into the argument array; if the bound
      // method returned some other type, this cast would throw ClassCastException.
      TElRabbitSymmetricCrypto result = (TElRabbitSymmetricCrypto)invokeObjectFunc(new Object[] { Integer.valueOf(AlgID), Mode, CryptoProvider });
      return result;
    }
  }
  
  private static final class CreateByOidProcVar extends FpcBaseProcVarType
  {
    public CreateByOidProcVar() {}
    
    public CreateByOidProcVar(Object inst, String methodName, Class<?>[] argTypes)
    {
      super(inst, methodName, argTypes);
    }
    
    public CreateByOidProcVar(TMethod meth)
    {
      super(meth);
    }
    
    public final TElRabbitSymmetricCrypto invoke(byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
    {
      // AlgOID goes in as one array element, so the bound method receives the whole byte[] as its
      // second parameter.
      TElRabbitSymmetricCrypto result = (TElRabbitSymmetricCrypto)invokeObjectFunc(new Object[] { AlgOID, Mode, CryptoProvider });
      return result;
    }
  }
  
  private static final class CreateByModeProcVar extends FpcBaseProcVarType
  {
    public CreateByModeProcVar() {}
    
    public CreateByModeProcVar(Object inst, String methodName, Class<?>[] argTypes)
    {
      super(inst, methodName, argTypes);
    }
    
    public CreateByModeProcVar(TMethod meth)
    {
      super(meth);
    }
    
    public final TElRabbitSymmetricCrypto invoke(TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
    {
      // Two-element argument array, matching the Mode-only target overload.
      TElRabbitSymmetricCrypto result = (TElRabbitSymmetricCrypto)invokeObjectFunc(new Object[] { Mode, CryptoProvider });
      return result;
    }
  }
  
  private static final class CreateByIdManagerProcVar extends FpcBaseProcVarType
  {
    public CreateByIdManagerProcVar() {}
    
    public CreateByIdManagerProcVar(Object inst, String methodName, Class<?>[] argTypes)
    {
      super(inst, methodName, argTypes);
    }
    
    public CreateByIdManagerProcVar(TMethod meth)
    {
      super(meth);
    }
    
    public final TElRabbitSymmetricCrypto invoke(int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
    {
      // Four arguments in the order AlgID, Mode, Manager, CryptoProvider, the same order as the
      // type list built in create.
      TElRabbitSymmetricCrypto result = (TElRabbitSymmetricCrypto)invokeObjectFunc(new Object[] { Integer.valueOf(AlgID), Mode, Manager, CryptoProvider });
      return result;
    }
  }
  
  private static final class CreateByOidManagerProcVar extends FpcBaseProcVarType
  {
    public CreateByOidManagerProcVar() {}
    
    public CreateByOidManagerProcVar(Object inst, String methodName, Class<?>[] argTypes)
    {
      super(inst, methodName, argTypes);
    }
    
    public CreateByOidManagerProcVar(TMethod meth)
    {
      super(meth);
    }
    
    public final TElRabbitSymmetricCrypto invoke(byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
    {
      // Order must match the create type list: byte[], Mode, Manager, provider.
      TElRabbitSymmetricCrypto result = (TElRabbitSymmetricCrypto)invokeObjectFunc(new Object[] { AlgOID, Mode, Manager, CryptoProvider });
      return result;
    }
  }
  
  private static final class CreateByModeManagerProcVar extends FpcBaseProcVarType
  {
    public CreateByModeManagerProcVar() {}
    
    public CreateByModeManagerProcVar(Object inst, String methodName, Class<?>[] argTypes)
    {
      super(inst, methodName, argTypes);
    }
    
    public CreateByModeManagerProcVar(TMethod meth)
    {
      super(meth);
    }
    
    public final TElRabbitSymmetricCrypto invoke(TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
    {
      // Three-element array; the cast to TElRabbitSymmetricCrypto is the only check on what the
      // bound method returned.
      TElRabbitSymmetricCrypto result = (TElRabbitSymmetricCrypto)invokeObjectFunc(new Object[] { Mode, Manager, CryptoProvider });
      return result;
    }
  }
}
