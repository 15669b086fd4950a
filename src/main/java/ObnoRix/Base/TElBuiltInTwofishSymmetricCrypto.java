/*
 * Provides a block-cipher engine with a 16-byte block on top of the SBTwofish routines. It accepts
 * only algorithm ids 0x7011 and 0x7016 to 0x7018, and its OID constructor always fails.
 * setKeyMaterial checks the key material, either expand method turns it into the shared FKey
 * schedule, and encryptBlock16 and decryptBlock16 read that schedule for each block. Each static
 * create overload looks up create__fpcvirtualclassmethod__ by name on a given class through a
 * procedure-variable wrapper, calls it, and gets back the result of the matching constructor. The
 * static query methods pass straight to the base class, while their __fpcvirtualclassmethod__
 * variants hold this class's own answers.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

class TElBuiltInTwofishSymmetricCrypto extends TElBuiltInSymmetricCrypto {

  static {
    fpc_init_typed_consts_helper();
  }

  /**
   * Expanded key schedule shared by encryption and decryption; each expand method refills it in
   * place and both block routines read it.
   */
  protected TTwofishExpandedKey FKey = new TTwofishExpandedKey();

  /**
   * Validates before handing the material to the base class: the IV must be absent, empty or
   * exactly 16 bytes, and the key value must be 16, 24 or 32 bytes, so a null value (length 0) or
   * a 20-byte key throws and the base never sees it.
   */
  @Override
  public void setKeyMaterial(TElCustomCryptoKey Material) throws EElSymmetricCryptoError {
    byte[] Tmp = null;
    int Len = 0;
    Tmp = Material.getIV();
    if (((Tmp != null) ? Tmp.length : 0) != 0 && ((Tmp != null) ? Tmp.length : 0) - 0 != 16) {
      throw new EElSymmetricCryptoError("Invalid key material");
    }
    Len = 0;
    Tmp = Material.getValue();
    if (Tmp != null) {
      Len = Tmp.length;
    }
    if (((Len != 16) && (Len != 24)) && (Len != 32)) {
      throw new EElSymmetricCryptoError("Invalid key material");
    }
    super.setKeyMaterial(Material);
  }

  /**
   * The 16-byte block arrives as four 32-bit words in B0 to B3 and goes with FKey to SBTwofish, so
   * the key must already be expanded.
   */
  @Override
  protected void encryptBlock16(int[] B0, int[] B1, int[] B2, int[] B3) {
    SBTwofish.encryptBlock(FKey, B0, B1, B2, B3);
  }

  /**
   * Mirror of encryptBlock16 using the same FKey schedule.
   */
  @Override
  protected void decryptBlock16(int[] B0, int[] B1, int[] B2, int[] B3) {
    SBTwofish.decryptBlock(FKey, B0, B1, B2, B3);
  }


  /**
   * Static wrappers delegate to the base class; this class's own answers are in the
   * __fpcvirtualclassmethod__ variants below.
   */
  protected static boolean isAlgorithmSupported(Class<?> cls, int AlgID) {
    return TElBuiltInSymmetricCrypto.isAlgorithmSupported(cls, AlgID);
  }

  protected static boolean isAlgorithmSupported(Class<?> cls, byte[] AlgOID) throws ClassNotFoundException {
    return TElBuiltInSymmetricCrypto.isAlgorithmSupported(cls, AlgOID);
  }

  /**
   * Only 0x7011 and 0x7016 to 0x7018 count as supported, the same set the AlgID constructor
   * accepts.
   */
  protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> cls, int AlgID) {
    return (AlgID == 0x7011) || (AlgID == 0x7016) || (AlgID == 0x7017) || (AlgID == 0x7018);
  }

  /**
   * No OID is supported, matching the OID constructor that always throws.
   */
  protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> cls, byte[] AlgOID) {
    return false;
  }

  /**
   * Fixes the block at 16 bytes and, for 0x7016, 0x7017 and 0x7018, the key at 16, 24 or 32 bytes;
   * 0x7011 leaves FKeySize as the base constructor set it, and any other id throws after the base
   * constructor has run.
   */
  public TElBuiltInTwofishSymmetricCrypto(int AlgID, TSBBuiltInSymmetricCryptoMode Mode) throws EElSymmetricCryptoError {
    // unsupported algorithms are initialised with the default mode before failing
    super(((AlgID == 0x7011) || (AlgID == 0x7016) || (AlgID == 0x7017) || (AlgID == 0x7018)) ? Mode : TSBBuiltInSymmetricCryptoMode.cmDefault);
    if (AlgID == 0x7011) {
      FBlockSize = 16;
    }
    else if (AlgID == 0x7016) {
      FKeySize = 16;
      FBlockSize = 16;
    }
    else if (AlgID == 0x7017) {
      FKeySize = 24;
      FBlockSize = 16;
    }
    else if (AlgID == 0x7018) {
      FKeySize = 32;
      FBlockSize = 16;
    }
    else {
      throw new EElSymmetricCryptoError(SBStrUtils.format("Unsupported algorithm (%d)", new Object[] {Integer.valueOf(AlgID)}));
    }

  }

  /**
   * Always throws, showing the OID through oidToStr; the base constructor runs first with
   * cmDefault because a Java constructor must call super before any other statement.
   */
  public TElBuiltInTwofishSymmetricCrypto(byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode) throws EElSymmetricCryptoError {
    super(TSBBuiltInSymmetricCryptoMode.cmDefault);
    throw new EElSymmetricCryptoError(SBStrUtils.format("Unsupported algorithm (%s)", new Object[] {SBStrUtils.oidToStr(AlgOID)}));
  }

  /**
   * Sets only the 16-byte block size; FKeySize stays as the base class left it.
   */
  public TElBuiltInTwofishSymmetricCrypto(TSBBuiltInSymmetricCryptoMode Mode) {
    super(Mode);
    FBlockSize = 16;
  }

  /**
   * Both expand methods build the same schedule from FKeyMaterial's value into FKey, so
   * FKeyMaterial must be set first, and whichever ran last decides the key the block routines use.
   */
  @Override
  protected void expandKeyForEncryption() {
    SBTwofish.expandKey(FKeyMaterial.getValue(), FKey);
  }

  @Override
  protected void expandKeyForDecryption() {
    SBTwofish.expandKey(FKeyMaterial.getValue(), FKey);
  }


  /**
   * Static wrappers delegate to the base class; lengths come back through element 0 of KeyLen and
   * BlockLen.
   */
  protected static void getDefaultKeyAndBlockLengths(Class<?> cls, int AlgID, int[] KeyLen, int[] BlockLen) {
    TElBuiltInSymmetricCrypto.getDefaultKeyAndBlockLengths(cls, AlgID, KeyLen, BlockLen);
  }

  protected static void getDefaultKeyAndBlockLengths(Class<?> cls, byte[] OID, int[] KeyLen, int[] BlockLen) throws ClassNotFoundException {
    TElBuiltInSymmetricCrypto.getDefaultKeyAndBlockLengths(cls, OID, KeyLen, BlockLen);
  }

  /**
   * Writes into element 0 of each one-element array: 0x7017 gives KeyLen 24 and BlockLen 16,
   * 0x7011 gives KeyLen 0 with BlockLen 16, and an unknown id such as 0x7000 gives 0 for both.
   */
  protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<?> cls, int AlgID, int[] KeyLen, int[] BlockLen) {
    switch (AlgID) {
      case 0x7016: 
      {
        KeyLen[0] = 16;
        BlockLen[0] = 16;
        break;
      }
      case 0x7017: 
      {
        KeyLen[0] = 24;
        BlockLen[0] = 16;
        break;
      }
      case 0x7018: 
      {
        KeyLen[0] = 32;
        BlockLen[0] = 16;
        break;
      }
      case 0x7011: 
      {
        KeyLen[0] = 0;
        BlockLen[0] = 16;
        break;
      }
      default: 
       {
        KeyLen[0] = 0;
        BlockLen[0] = 0;
        break;
      }
    }

  }

  /**
   * Reports 16 and 16 for every OID without looking at it.
   */
  protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<?> cls, byte[] OID, int[] KeyLen, int[] BlockLen) {
    KeyLen[0] = 16;
    BlockLen[0] = 16;
  }

  /**
   * Both stream-cipher queries defer to the base class unchanged.
   */
  protected static boolean streamCipher(Class<?> cls) {
    return TElBuiltInSymmetricCrypto.streamCipher(cls);
  }

  protected static boolean streamCipher__fpcvirtualclassmethod__(Class<?> cls) {
    return TElBuiltInSymmetricCrypto.streamCipher__fpcvirtualclassmethod__(cls);
  }

  /**
   * No-argument constructor that sets neither the block nor the key size.
   */
  public TElBuiltInTwofishSymmetricCrypto() {
  }

  /**
   * Procedure-variable wrapper for the AlgID overload of create; invoke passes AlgID and Mode and
   * casts the returned object to this class.
   */
  private final static class __fpc_virtualclassmethod_pv_t692 extends FpcBaseProcVarType
 {
  	public __fpc_virtualclassmethod_pv_t692() {       }
    public __fpc_virtualclassmethod_pv_t692(Object instance, String name, Class<?>[] cls) {
      super(instance,name, cls);
    }
    public __fpc_virtualclassmethod_pv_t692(TMethod _m) {
        super(_m);
    }
    public final TElBuiltInTwofishSymmetricCrypto invoke(int AlgID, TSBBuiltInSymmetricCryptoMode Mode) { return (TElBuiltInTwofishSymmetricCrypto) invokeObjectFunc(new Object[]{Integer.valueOf(AlgID), Mode}); }
  }

  /**
   * Binds a wrapper to the method named create__fpcvirtualclassmethod__ on cls with the listed
   * parameter types, deep-copies that binding into tmp, and calls it, so the lookup is made by
   * name against whatever class is passed in.
   */
  public static TElBuiltInTwofishSymmetricCrypto create(Class<?> cls, int AlgID, TSBBuiltInSymmetricCryptoMode Mode) {
    __fpc_virtualclassmethod_pv_t692 tmp = new __fpc_virtualclassmethod_pv_t692();
    new __fpc_virtualclassmethod_pv_t692(cls, "create__fpcvirtualclassmethod__", new Class<?>[] { Class.class, int.class, TSBBuiltInSymmetricCryptoMode.class }).fpcDeepCopy(tmp);
    return tmp.invoke(AlgID, Mode);
  }

  /**
   * Target of the create lookup; it runs the AlgID constructor, so unsupported ids throw here.
   */
  public static TElBuiltInTwofishSymmetricCrypto create__fpcvirtualclassmethod__(Class<?> cls, int AlgID, TSBBuiltInSymmetricCryptoMode Mode) throws EElSymmetricCryptoError {
    TElBuiltInTwofishSymmetricCrypto result = new TElBuiltInTwofishSymmetricCrypto(AlgID, Mode);
    return result;
    }

/**
 * Wrapper for the OID overload of create, passing the OID array and Mode.
 */
private final static class __fpc_virtualclassmethod_pv_t702 extends FpcBaseProcVarType
 {
  	public __fpc_virtualclassmethod_pv_t702() {       }
    public __fpc_virtualclassmethod_pv_t702(Object instance, String name, Class<?>[] cls) {
      super(instance,name, cls);
    }
    public __fpc_virtualclassmethod_pv_t702(TMethod _m) {
        super(_m);
    }
    public final TElBuiltInTwofishSymmetricCrypto invoke(byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode) { return (TElBuiltInTwofishSymmetricCrypto) invokeObjectFunc(new Object[]{AlgOID, Mode}); }
  }

  public static TElBuiltInTwofishSymmetricCrypto create(Class<?> cls, byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode) throws ClassNotFoundException {
    __fpc_virtualclassmethod_pv_t702 tmp = new __fpc_virtualclassmethod_pv_t702();
    // Class.forName("[B") names the byte[] parameter type, so the lookup matches the OID overload
    // rather than the int one.
    new __fpc_virtualclassmethod_pv_t702(cls, "create__fpcvirtualclassmethod__", new Class<?>[] { Class.class, Class.forName("[B"), TSBBuiltInSymmetricCryptoMode.class }).fpcDeepCopy(tmp);
    return tmp.invoke(AlgOID, Mode);
  }

  /**
   * Runs the OID constructor, which always throws.
   */
  public static TElBuiltInTwofishSymmetricCrypto create__fpcvirtualclassmethod__(Class<?> cls, byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode) throws EElSymmetricCryptoError {
    TElBuiltInTwofishSymmetricCrypto result = new TElBuiltInTwofishSymmetricCrypto(AlgOID, Mode);
    return result;
    }

/**
 * Wrapper for the Mode-only overload of create.
 */
private final static class __fpc_virtualclassmethod_pv_t712 extends FpcBaseProcVarType
 {
  	public __fpc_virtualclassmethod_pv_t712() {       }
    public __fpc_virtualclassmethod_pv_t712(Object instance, String name, Class<?>[] cls) {
      super(instance,name, cls);
    }
    public __fpc_virtualclassmethod_pv_t712(TMethod _m) {
        super(_m);
    }
    public final TElBuiltInTwofishSymmetricCrypto invoke(TSBBuiltInSymmetricCryptoMode Mode) { return (TElBuiltInTwofishSymmetricCrypto) invokeObjectFunc(new Object[]{Mode}); }
  }

  /**
   * Same lookup as the other create overloads, with only Class and the mode as parameter types.
   */
  public static TElBuiltInTwofishSymmetricCrypto create(Class<?> cls, TSBBuiltInSymmetricCryptoMode Mode) {
    __fpc_virtualclassmethod_pv_t712 tmp = new __fpc_virtualclassmethod_pv_t712();
    new __fpc_virtualclassmethod_pv_t712(cls, "create__fpcvirtualclassmethod__", new Class<?>[] { Class.class, TSBBuiltInSymmetricCryptoMode.class }).fpcDeepCopy(tmp);
    return tmp.invoke(Mode);
  }

  /**
   * Runs the Mode-only constructor.
   */
  public static TElBuiltInTwofishSymmetricCrypto create__fpcvirtualclassmethod__(Class<?> cls, TSBBuiltInSymmetricCryptoMode Mode) {
    TElBuiltInTwofishSymmetricCrypto result = new TElBuiltInTwofishSymmetricCrypto(Mode);
    return result;
    }

/**
 * Empty hook called from the static initialiser.
 */
public static void fpc_init_typed_consts_helper() {
  }
}
