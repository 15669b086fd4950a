/*
 * Provides Camellia-specific construction on top of TElSymmetricCrypto. Six constructors forward
 * an algorithm identifier or OID, a mode, an optional provider manager and a provider to the
 * matching superclass constructor, and the two that take only a mode then set FAlgID themselves.
 * Each public static create overload takes a Class argument and builds a FpcBaseProcVarType
 * wrapper aimed at that class's create__fpcvirtualclassmethod__ with an explicit parameter-type
 * list. It then returns the invoked result cast to this type. The create__fpcvirtualclassmethod__
 * overloads declared here call the constructor with the same parameter list, and the
 * getDefaultKeyAndBlockLengths and isAlgorithmSupported overloads hand every argument, the class
 * included, to the same-named static methods of TElSymmetricCrypto.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

/**
 * Camellia symmetric crypto algorithm implementation.
 */
public class TElCamelliaSymmetricCrypto extends TElSymmetricCrypto  {
  
  /**
   * Create a class instance.
   * 
   * @param AlgID Algorithm identifier.
   * @param Mode Encryption mode.
   * @param CryptoProvider Crypto provider used for creating base cryptographic primitives. 
   */
  public TElCamelliaSymmetricCrypto(int AlgID, 
      TSBSymmetricCryptoMode Mode, 
      TElCustomCryptoProvider CryptoProvider) throws EElSymmetricCryptoError {
    // Identifier handling, including any EElSymmetricCryptoError, is left to the superclass
    // constructor; nothing Camellia-specific is set on this path.
    super(AlgID, Mode, CryptoProvider);
  }
      
  /**
   * Create a class instance.
   * 
   * @param AlgOID Algorithm OID.
   * @param Mode Encryption mode.
   * @param CryptoProvider Crypto provider used for creating base cryptographic primitives. 
   */
  public TElCamelliaSymmetricCrypto(byte[] AlgOID,
      TSBSymmetricCryptoMode Mode, 
      TElCustomCryptoProvider CryptoProvider) throws EElSymmetricCryptoError {
    // The OID array is passed straight to the superclass, which decides whether it is validated,
    // copied or kept.
    super(AlgOID, Mode, CryptoProvider);
  }

  /**
   * Create a class instance.
   * 
   * @param Mode Encryption mode.
   * @param CryptoProvider Crypto provider used for creating base cryptographic primitives. 
   */
  public TElCamelliaSymmetricCrypto(TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) {
    // The superclass Mode-only constructor receives no identifier, so FAlgID is assigned after
    // this call. Java forbids statements before super, and the assignment replaces whatever value
    // super left.
    super(Mode, CryptoProvider);
    // default Camellia algorithm identifier
    FAlgID = 28690;
  }

  /**
   * Create a class instance.
   * 
   * @param AlgID Algorithm identifier.
   * @param Mode Encryption mode.
   * @param Manager Crypto provider manager used for creating base cryptographic primitives. 
   * @param CryptoProvider Crypto provider used for creating base cryptographic primitives. 
   */
  public TElCamelliaSymmetricCrypto(int AlgID, 
      TSBSymmetricCryptoMode Mode, 
      TElCustomCryptoProviderManager Manager, 
      TElCustomCryptoProvider CryptoProvider) {
    // Unlike the other identifier and OID constructors, this one declares no checked exception, so
    // the superclass overload it calls declares none either.
    super(AlgID, Mode, Manager, CryptoProvider);
  }
      
  /**
   * Create a class instance.
   * 
   * @param AlgOID Algorithm OID.
   * @param Mode Encryption mode.
   * @param Manager Crypto provider manager used for creating base cryptographic primitives. 
   * @param CryptoProvider Crypto provider used for creating base cryptographic primitives. 
   */
  public TElCamelliaSymmetricCrypto(byte[] AlgOID,
      TSBSymmetricCryptoMode Mode, 
      TElCustomCryptoProviderManager Manager, 
      TElCustomCryptoProvider CryptoProvider) throws EElSymmetricCryptoError {
    // Same forwarding as the provider-only OID constructor, with the manager passed as the third
    // argument.
    super(AlgOID, Mode, Manager, CryptoProvider);
  }

  /**
   * Create a class instance.
   * 
   * @param Mode Encryption mode.
   * @param Manager Crypto provider manager used for creating base cryptographic primitives. 
   * @param CryptoProvider Crypto provider used for creating base cryptographic primitives. 
   */
  public TElCamelliaSymmetricCrypto(TSBSymmetricCryptoMode Mode, 
      TElCustomCryptoProviderManager Manager, 
      TElCustomCryptoProvider CryptoProvider) {
    // Mirrors the Mode-only constructor above with a manager added. Both give new instances the
    // same FAlgID, so a change to the default identifier must be made in both places.
    super(Mode, Manager, CryptoProvider);
    FAlgID = 28690;
  }

  /**
   * The body is empty, so the static initializer below only makes this call; because the method is
   * public, anything added here would also run on every direct call.
   */
  public static void fpc_init_typed_consts_helper() {

  }

  /**
   * Implicitly calls the superclass no-argument constructor and assigns nothing, so FAlgID keeps
   * whatever value that constructor leaves.
   */
  public TElCamelliaSymmetricCrypto() {

  }

  static {
    // Runs once, when the class is initialized, before any static member of it is first used.
    fpc_init_typed_consts_helper();
  }

  /**
   * Typed wrapper for a call taking an int identifier, a mode and a provider. invoke boxes the int
   * with Integer.valueOf and casts the returned Object, so a target that returns another type ends
   * in ClassCastException.
   */
  private static final class CreateAlgIdPv extends FpcBaseProcVarType {
    public CreateAlgIdPv(){}
    public CreateAlgIdPv(Object inst, String methodName, Class[] argTypes) { super(inst, methodName, argTypes); }
    public CreateAlgIdPv(TMethod meth) { super(meth); }
    public final TElCamelliaSymmetricCrypto invoke(int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) {
      TElCamelliaSymmetricCrypto result = (TElCamelliaSymmetricCrypto) invokeObjectFunc(new Object[] { Integer.valueOf(AlgID), Mode, CryptoProvider });
      return result;
    }
  }

  // The create overloads dispatch to the create__fpcvirtualclassmethod__ of the given class, looked up by name.
  public static TElCamelliaSymmetricCrypto create(Class<?> c,int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) {
    // pv starts empty; fpcDeepCopy is then called on the configured wrapper with pv as its
    // argument, and pv is the one invoked.
    CreateAlgIdPv pv = new CreateAlgIdPv();
    // The Class array fixes the signature looked up by name: Class.class first, then Integer.TYPE,
    // which is the primitive int class, matching the int parameter of
    // create__fpcvirtualclassmethod__ below rather than a boxed Integer.
    final CreateAlgIdPv _localTmp = new CreateAlgIdPv(c, "create__fpcvirtualclassmethod__", new Class[] { Class.class, Integer.TYPE, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class });
    _localTmp.fpcDeepCopy(pv);
    return pv.invoke(AlgID, Mode, CryptoProvider);
  }

  /**
   * For c equal to this class, this is the method that create reaches. It constructs the instance
   * directly, and EElSymmetricCryptoError from the constructor propagates to the caller.
   */
  public static TElCamelliaSymmetricCrypto create__fpcvirtualclassmethod__(Class<?> c, int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) throws EElSymmetricCryptoError {
    TElCamelliaSymmetricCrypto result = new TElCamelliaSymmetricCrypto(AlgID, Mode, CryptoProvider);
    return result;
  }

  /**
   * Same pattern as CreateAlgIdPv, with the manager placed between mode and provider in both the
   * argument array and the invoke signature.
   */
  private static final class CreateAlgIdManagerPv extends FpcBaseProcVarType {
    public CreateAlgIdManagerPv(){}
    public CreateAlgIdManagerPv(Object inst, String methodName, Class[] argTypes) { super(inst, methodName, argTypes); }
    public CreateAlgIdManagerPv(TMethod meth) { super(meth); }
    public final TElCamelliaSymmetricCrypto invoke(int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) {
      TElCamelliaSymmetricCrypto result = (TElCamelliaSymmetricCrypto) invokeObjectFunc(new Object[] { Integer.valueOf(AlgID), Mode, Manager, CryptoProvider });
      return result;
    }
  }

  /**
   * c must offer create__fpcvirtualclassmethod__ with exactly the five parameter types listed
   * next. A subclass that declares such a method can return its own instance type, which the cast
   * in invoke accepts because it is still a TElCamelliaSymmetricCrypto.
   */
  public static TElCamelliaSymmetricCrypto create(Class<?> c,int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) {
    CreateAlgIdManagerPv pv = new CreateAlgIdManagerPv();
    final CreateAlgIdManagerPv _localTmp = new CreateAlgIdManagerPv(c, "create__fpcvirtualclassmethod__", new Class[] { Class.class, Integer.TYPE, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class });
    _localTmp.fpcDeepCopy(pv);
    return pv.invoke(AlgID, Mode, Manager, CryptoProvider);
  }

  /**
   * Declares no checked exception, which matches the manager-taking identifier constructor it
   * calls.
   */
  public static TElCamelliaSymmetricCrypto create__fpcvirtualclassmethod__(Class<?> c, int AlgID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) {
    TElCamelliaSymmetricCrypto result = new TElCamelliaSymmetricCrypto(AlgID, Mode, Manager, CryptoProvider);
    return result;
  }

  /**
   * OID variant of the wrapper; the byte array goes into the argument array as is, with no boxing,
   * unlike the int identifier.
   */
  private static final class CreateAlgOidPv extends FpcBaseProcVarType {
    public CreateAlgOidPv(){}
    public CreateAlgOidPv(Object inst, String methodName, Class[] argTypes) { super(inst, methodName, argTypes); }
    public CreateAlgOidPv(TMethod meth) { super(meth); }
    public final TElCamelliaSymmetricCrypto invoke(byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) {
      TElCamelliaSymmetricCrypto result = (TElCamelliaSymmetricCrypto) invokeObjectFunc(new Object[] { AlgOID, Mode, CryptoProvider });
      return result;
    }
  }

  public static TElCamelliaSymmetricCrypto create(Class<?> c,byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) throws java.lang.ClassNotFoundException {
    CreateAlgOidPv pv = new CreateAlgOidPv();
    // "[B" is the JVM binary name of byte[], so Class.forName returns the same class as
    // byte[].class. Because Class.forName declares the checked ClassNotFoundException, this create
    // overload declares it too.
    final CreateAlgOidPv _localTmp = new CreateAlgOidPv(c, "create__fpcvirtualclassmethod__", new Class[] { Class.class, java.lang.Class.forName("[B"), TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class });
    _localTmp.fpcDeepCopy(pv);
    return pv.invoke(AlgOID, Mode, CryptoProvider);
  }

  /**
   * OID counterpart of the identifier method above; EElSymmetricCryptoError from the OID
   * constructor propagates unchanged.
   */
  public static TElCamelliaSymmetricCrypto create__fpcvirtualclassmethod__(Class<?> c, byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) throws EElSymmetricCryptoError {
    TElCamelliaSymmetricCrypto result = new TElCamelliaSymmetricCrypto(AlgOID, Mode, CryptoProvider);
    return result;
  }

  /**
   * Same as CreateAlgOidPv, with the manager inserted before the provider in the argument array.
   */
  private static final class CreateAlgOidManagerPv extends FpcBaseProcVarType {
    public CreateAlgOidManagerPv(){}
    public CreateAlgOidManagerPv(Object inst, String methodName, Class[] argTypes) { super(inst, methodName, argTypes); }
    public CreateAlgOidManagerPv(TMethod meth) { super(meth); }
    public final TElCamelliaSymmetricCrypto invoke(byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) {
      TElCamelliaSymmetricCrypto result = (TElCamelliaSymmetricCrypto) invokeObjectFunc(new Object[] { AlgOID, Mode, Manager, CryptoProvider });
      return result;
    }
  }

  public static TElCamelliaSymmetricCrypto create(Class<?> c,byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws java.lang.ClassNotFoundException {
    CreateAlgOidManagerPv pv = new CreateAlgOidManagerPv();
    // Same list as the provider-only OID create, with TElCustomCryptoProviderManager inserted
    // before the provider, in the order of the method it names.
    final CreateAlgOidManagerPv _localTmp = new CreateAlgOidManagerPv(c, "create__fpcvirtualclassmethod__", new Class[] { Class.class, java.lang.Class.forName("[B"), TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class });
    _localTmp.fpcDeepCopy(pv);
    return pv.invoke(AlgOID, Mode, Manager, CryptoProvider);
  }

  /**
   * Constructs through the four-argument OID constructor; its EElSymmetricCryptoError reaches the
   * caller.
   */
  public static TElCamelliaSymmetricCrypto create__fpcvirtualclassmethod__(Class<?> c, byte[] AlgOID, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws EElSymmetricCryptoError {
    TElCamelliaSymmetricCrypto result = new TElCamelliaSymmetricCrypto(AlgOID, Mode, Manager, CryptoProvider);
    return result;
  }

  /**
   * Wrapper for the two-argument form. No identifier crosses this path, so the instance's
   * identifier comes from the FAlgID assignment in the Mode-only constructor.
   */
  private static final class CreateModePv extends FpcBaseProcVarType {
    public CreateModePv(){}
    public CreateModePv(Object inst, String methodName, Class[] argTypes) { super(inst, methodName, argTypes); }
    public CreateModePv(TMethod meth) { super(meth); }
    public final TElCamelliaSymmetricCrypto invoke(TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) {
      TElCamelliaSymmetricCrypto result = (TElCamelliaSymmetricCrypto) invokeObjectFunc(new Object[] { Mode, CryptoProvider });
      return result;
    }
  }

  /**
   * When c is this class, the result carries the default FAlgID rather than an identifier chosen
   * by the caller.
   */
  public static TElCamelliaSymmetricCrypto create(Class<?> c,TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) {
    CreateModePv pv = new CreateModePv();
    final CreateModePv _localTmp = new CreateModePv(c, "create__fpcvirtualclassmethod__", new Class[] { Class.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class });
    _localTmp.fpcDeepCopy(pv);
    return pv.invoke(Mode, CryptoProvider);
  }

  /**
   * Constructs through the Mode-only constructor, so FAlgID is set after super returns.
   */
  public static TElCamelliaSymmetricCrypto create__fpcvirtualclassmethod__(Class<?> c, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider) {
    TElCamelliaSymmetricCrypto result = new TElCamelliaSymmetricCrypto(Mode, CryptoProvider);
    return result;
  }

  /**
   * Wrapper for mode, manager and provider, in that order, matching the parameter list given in
   * create below.
   */
  private static final class CreateModeManagerPv extends FpcBaseProcVarType {
    public CreateModeManagerPv(){}
    public CreateModeManagerPv(Object inst, String methodName, Class[] argTypes) { super(inst, methodName, argTypes); }
    public CreateModeManagerPv(TMethod meth) { super(meth); }
    public final TElCamelliaSymmetricCrypto invoke(TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) {
      TElCamelliaSymmetricCrypto result = (TElCamelliaSymmetricCrypto) invokeObjectFunc(new Object[] { Mode, Manager, CryptoProvider });
      return result;
    }
  }

  /**
   * Like the two-argument create, the instance this yields for c equal to this class holds the
   * default FAlgID.
   */
  public static TElCamelliaSymmetricCrypto create(Class<?> c,TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) {
    CreateModeManagerPv pv = new CreateModeManagerPv();
    final CreateModeManagerPv _localTmp = new CreateModeManagerPv(c, "create__fpcvirtualclassmethod__", new Class[] { Class.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class });
    _localTmp.fpcDeepCopy(pv);
    return pv.invoke(Mode, Manager, CryptoProvider);
  }

  /**
   * Uses the Mode and manager constructor, which assigns the same default FAlgID as the
   * provider-only one.
   */
  public static TElCamelliaSymmetricCrypto create__fpcvirtualclassmethod__(Class<?> c, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) {
    TElCamelliaSymmetricCrypto result = new TElCamelliaSymmetricCrypto(Mode, Manager, CryptoProvider);
    return result;
  }

  /**
   * Forwards every argument, class included, to TElSymmetricCrypto. Java static methods are
   * hidden, not overridden, so a call made through a TElSymmetricCrypto reference goes straight to
   * the base method; the outcome is the same either way.
   */
  protected static void getDefaultKeyAndBlockLengths(Class<?> c,int AlgID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProvider CryptoProvider) {
    TElSymmetricCrypto.getDefaultKeyAndBlockLengths(c, AlgID, Lens, CryptoProvider);
  }


  /**
   * Same forwarding, with the manager passed before the provider.
   */
  protected static void getDefaultKeyAndBlockLengths(Class<?> c,int AlgID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) {
    TElSymmetricCrypto.getDefaultKeyAndBlockLengths(c, AlgID, Lens, Manager, CryptoProvider);
  }


  /**
   * Lens is handed to the base method for it to act on. The checked ClassNotFoundException
   * declared here is passed on to callers.
   */
  protected static void getDefaultKeyAndBlockLengths(Class<?> c,byte[] OID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProvider CryptoProvider) throws java.lang.ClassNotFoundException {
    TElSymmetricCrypto.getDefaultKeyAndBlockLengths(c, OID, Lens, CryptoProvider);
  }


  /**
   * Manager form of the OID forwarding above, with the same declared exception.
   */
  protected static void getDefaultKeyAndBlockLengths(Class<?> c,byte[] OID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws java.lang.ClassNotFoundException {
    TElSymmetricCrypto.getDefaultKeyAndBlockLengths(c, OID, Lens, Manager, CryptoProvider);
  }


  /**
   * These suffixed forms forward to their base counterparts in the same way. The OID ones declare
   * EElCryptoProviderManagerError instead of ClassNotFoundException, so callers of the two
   * families handle different checked exceptions.
   */
  protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<?> c, int AlgID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProvider CryptoProvider) {
    TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(c,  AlgID, Lens, CryptoProvider);
  }

  protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<?> c, int AlgID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) {
    TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(c,  AlgID, Lens, Manager, CryptoProvider);
  }

  /**
   * Declares EElCryptoProviderManagerError, which the base OID method it calls may raise.
   */
  protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<?> c, byte[] OID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProvider CryptoProvider) throws EElCryptoProviderManagerError {
    TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(c,  OID, Lens, CryptoProvider);
  }

  protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<?> c, byte[] OID, TElSymmetricKeyAndBlockLengths Lens, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws EElCryptoProviderManagerError {
    TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(c,  OID, Lens, Manager, CryptoProvider);
  }

  /**
   * Returns exactly the base result for the same class, identifier and provider; no
   * Camellia-specific check is made here.
   */
  protected static boolean isAlgorithmSupported(Class<?> c,int AlgID, TElCustomCryptoProvider CryptoProvider) {
    return TElSymmetricCrypto.isAlgorithmSupported(c, AlgID, CryptoProvider);
  }


  protected static boolean isAlgorithmSupported(Class<?> c,int AlgID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) {
    return TElSymmetricCrypto.isAlgorithmSupported(c, AlgID, Manager, CryptoProvider);
  }


  /**
   * Declares ClassNotFoundException and passes it on from the OID-based base overload.
   */
  protected static boolean isAlgorithmSupported(Class<?> c,byte[] AlgOID, TElCustomCryptoProvider CryptoProvider) throws java.lang.ClassNotFoundException {
    return TElSymmetricCrypto.isAlgorithmSupported(c, AlgOID, CryptoProvider);
  }


  protected static boolean isAlgorithmSupported(Class<?> c,byte[] AlgOID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws java.lang.ClassNotFoundException {
    return TElSymmetricCrypto.isAlgorithmSupported(c, AlgOID, Manager, CryptoProvider);
  }


  /**
   * Returns the base answer unchanged.
   */
  protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> c, int AlgID, TElCustomCryptoProvider CryptoProvider) {
    return  TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(c, AlgID, CryptoProvider);
  }

  protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> c, int AlgID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) {
    return  TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(c, AlgID, Manager, CryptoProvider);
  }

  /**
   * Unlike the unsuffixed OID overloads, these declare no checked exception, so the base methods
   * they call declare none either.
   */
  protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> c, byte[] AlgOID, TElCustomCryptoProvider CryptoProvider) {
    return  TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(c, AlgOID, CryptoProvider);
  }

  protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> c, byte[] AlgOID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) {
    return  TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(c, AlgOID, Manager, CryptoProvider);
  }
}
