/*
 * Wraps the Camellia block cipher for the built-in symmetric crypto framework, with 16-byte blocks
 * and 16-, 24- or 32-byte keys. The numeric-ID, OID and mode-only constructors set FBlockSize and
 * FKeySize; the OID form also records FOID and limits the mode. setKeyMaterial checks lengths
 * before the base class takes the material, the expand methods fill the shared FKey from
 * FKeyMaterial, and the block methods run SBCamellia on four words against that FKey. Static
 * class-virtual helpers report supported IDs and OIDs and their default lengths, and the create
 * methods reach the matching constructors by reflective dispatch.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

class TElBuiltInCamelliaSymmetricCrypto extends TElBuiltInSymmetricCrypto  {
  /**
   * Key schedule read by both block methods; an expand method must fill it from FKeyMaterial
   * before any block is processed, and it holds whichever direction was expanded last.
   */
  protected TSBCamelliaExpandedKey FKey;
  
  static {
    // Runs at class load; the helper it calls has an empty body here.
    fpc_init_typed_consts_helper();
  }
  
  /**
   * A null IV counts as length 0, so the IV may be absent, empty or exactly 16 bytes, and the key
   * must be 16, 24 or 32 bytes. For example a 20-byte key or an 8-byte IV throws
   * EElSymmetricCryptoError, and so does a null key, since it counts as 0.
   */
  public void setKeyMaterial (TElCustomCryptoKey Material) throws EElSymmetricCryptoError {
    int l;
    l = ((Material.getIV() != null) ? (Material.getIV().length ): (0));
    if ((l != 0)&&(l != 16)) {
      throw new EElSymmetricCryptoError("Invalid key material");
    }
    
    l = ((Material.getValue() != null) ? (Material.getValue().length ): (0));
    if ((l != 16)&&(l != 24)&&(l != 32)) {
      throw new EElSymmetricCryptoError("Invalid key material");
    }
    
    // Reached only when both checks pass, so the base class never receives a wrongly sized key
    // from this class.
    super.setKeyMaterial(Material);
    
  }
  
  /**
   * Copies each 32-bit word into a one-element array because SBCamellia.encryptBlock updates its
   * arguments in place, then writes the results back to the caller's holders. The last argument is
   * true only when FKeySize exceeds 16: 24 or 32 give true, while 16 gives false, as does the 0
   * left by the generic-ID and mode-only constructors.
   */
  protected void encryptBlock16(int[] B0, int[] B1,int[] B2,int[] B3) {
    int[] B0ref = {B0[0]};
    int[] B1ref = {B1[0]};
    int[] B2ref = {B2[0]};
    int[] B3ref = {B3[0]};
    SBCamellia.encryptBlock(B0ref, B1ref, B2ref, B3ref, FKey, (FKeySize > 16));
    B0[0] = B0ref[0];
    B1[0] = B1ref[0];
    B2[0] = B2ref[0];
    B3[0] = B3ref[0];
  }
  
  // Decryption runs the same block routine on the key expanded for decryption.
  protected void decryptBlock16(int[] B0, int[] B1,int[] B2,int[] B3) {
    int[] B0ref = {B0[0]};
    int[] B1ref = {B1[0]};
    int[] B2ref = {B2[0]};
    int[] B3ref = {B3[0]};
    // Same word copying and key-size flag as encryptBlock16, so the two methods differ only in
    // which expansion last filled FKey.
    SBCamellia.encryptBlock(B0ref, B1ref, B2ref, B3ref, FKey, (FKeySize > 16));
    B0[0] = B0ref[0];
    B1[0] = B1ref[0];
    B2[0] = B2ref[0];
    B3[0] = B3ref[0];
  }
  
  protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> clazz, int AlgID) {
    boolean result = false;
    // Camellia algorithm identifiers (generic, 128, 192, 256 bit)
    switch (AlgID) {
      // Any other ID returns false.
      case 28690: case 28697: case 28698: case 28699 : 
        result = true;
        break;
      default: 
        result = false;
        break;
    }
    return result;
  }
  
  protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> clazz, byte[] AlgOID) {
    boolean result = false;
    // Matching is by byte content through compareContent, so a separate array with equal bytes
    // matches any of the three CBC OIDs.
    result = (SBUtils.compareContent(AlgOID,TByteArrayConst.assign_2(SBConstants.SB_OID_CAMELLIA128_CBC))) || (SBUtils.compareContent(AlgOID,TByteArrayConst.assign_2(SBConstants.SB_OID_CAMELLIA192_CBC))) || (SBUtils.compareContent(AlgOID,TByteArrayConst.assign_2(SBConstants.SB_OID_CAMELLIA256_CBC)));
    return result;
    
  }
  
  public TElBuiltInCamelliaSymmetricCrypto(int AlgID, TSBBuiltInSymmetricCryptoMode Mode) throws EElSymmetricCryptoError {
    // Mode is passed on only for the four known IDs; any other ID gives cmDefault to the base
    // constructor and is then rejected by the final else below.
    super(((AlgID == 28690)||(AlgID == 28697)||(AlgID == 28698)||(AlgID == 28699) ? (TSBBuiltInSymmetricCryptoMode)Mode : TSBBuiltInSymmetricCryptoMode.cmDefault));
    FKey = new TSBCamelliaExpandedKey();
    if (AlgID == 28690) {
      // The generic ID leaves the key size at 0, so the block methods pass false as their key-size
      // flag.
      FKeySize = 0;
      FBlockSize = 16;
    }
    else if (AlgID == 28697) {
      FBlockSize = 16;
      FKeySize = 16;
    }
    else if (AlgID == 28698) {
      FBlockSize = 16;
      FKeySize = 24;
    }
    else if (AlgID == 28699) {
      FBlockSize = 16;
      FKeySize = 32;
    }
    else {
      throw new EElSymmetricCryptoError(SBStrUtils.format("Unsupported algorithm (%d)",new java.lang.Object[] {Integer.valueOf(AlgID)}));
    }
  }
  
  public TElBuiltInCamelliaSymmetricCrypto(byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode) throws EElSymmetricCryptoError {
    // For any of the three OIDs the base constructor receives cmCBC whatever Mode was passed; Mode
    // itself is only checked below.
    super(((SBUtils.compareContent(AlgOID,TByteArrayConst.assign_2(SBConstants.SB_OID_CAMELLIA128_CBC))) || (SBUtils.compareContent(AlgOID,TByteArrayConst.assign_2(SBConstants.SB_OID_CAMELLIA192_CBC))) || (SBUtils.compareContent(AlgOID,TByteArrayConst.assign_2(SBConstants.SB_OID_CAMELLIA256_CBC))) ? (TSBBuiltInSymmetricCryptoMode)TSBBuiltInSymmetricCryptoMode.cmCBC : TSBBuiltInSymmetricCryptoMode.cmDefault));
    FKey = new TSBCamelliaExpandedKey();
    
    if (SBUtils.compareContent(AlgOID,TByteArrayConst.assign_2(SBConstants.SB_OID_CAMELLIA128_CBC))) {
      // Only mode ordinals 0 and 2 pass; any other Mode throws, even though the base class already
      // received cmCBC.
      switch (Mode.fpcOrdinal()) {
        case 0: case 2: 
          break;  
        default : 
          throw new EElSymmetricCryptoError("Invalid cipher mode of operation");
      }
      // Keeps the caller's array reference as FOID.
      FOID = AlgOID;
      FBlockSize = 16;
      FKeySize = 16;
    }
    else if (SBUtils.compareContent(AlgOID,TByteArrayConst.assign_2(SBConstants.SB_OID_CAMELLIA192_CBC))) {
      switch (Mode.fpcOrdinal()) {
        case 0: case 2: 
          break;  
        default : 
          throw new EElSymmetricCryptoError("Invalid cipher mode of operation");
      }
      FOID = AlgOID;
      FBlockSize = 16;
      FKeySize = 24;
    }
    else if (SBUtils.compareContent(AlgOID,TByteArrayConst.assign_2(SBConstants.SB_OID_CAMELLIA256_CBC))) {
      switch (Mode.fpcOrdinal()) {
        case 0: case 2: 
          break;  
        default : 
          throw new EElSymmetricCryptoError("Invalid cipher mode of operation");
      }
      FOID = AlgOID;
      FBlockSize = 16;
      FKeySize = 32;
    }
    else {
      // Unknown OIDs appear in the message in the form produced by oidToStr.
      throw new EElSymmetricCryptoError(SBStrUtils.format("Unsupported algorithm (%s)",new java.lang.Object[] {SBStrUtils.oidToStr(AlgOID)}));
    }
  }
  
  /**
   * Fixes the block size but leaves FKeySize at 0, as the generic ID does.
   */
  public TElBuiltInCamelliaSymmetricCrypto(TSBBuiltInSymmetricCryptoMode Mode) {
    super(Mode);
    FKey = new TSBCamelliaExpandedKey();
    FKeySize = 0;
    FBlockSize = 16;
  }
  
  protected void expandKeyForEncryption() {
    // Reads FKeyMaterial, so key material must be set first; the schedule overwrites FKey.
    SBCamellia.expandKeyForEncryption(FKeyMaterial.getValue(), FKey);
  }
  
  protected void expandKeyForDecryption() {
    SBCamellia.expandKeyForDecryption(FKeyMaterial.getValue(), FKey);
  }
  
  /**
   * Writes through one-element arrays as out parameters: 28697, 28698 and 28699 give 16, 24 and
   * 32, any other ID gives 0, and the block length is 16 in every case.
   */
  protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<?> clazz, int AlgID, int[] KeyLen, int[] BlockLen) {
    switch (AlgID) {
      case 28697 : KeyLen[0] = 16;break;
      case 28698 : KeyLen[0] = 24;break;
      case 28699 : KeyLen[0] = 32;break;
      default : KeyLen[0] = 0;break;
    }
    BlockLen[0] = 16;
  }
  
  /**
   * Same mapping keyed by OID content: the 128, 192 and 256 CBC OIDs give 16, 24 and 32, anything
   * else gives 0, and the block length is always 16.
   */
  protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<?> clazz, byte[] OID, int[] KeyLen, int[] BlockLen) {
    if (SBUtils.compareContent(OID,TByteArrayConst.assign_2(SBConstants.SB_OID_CAMELLIA128_CBC))) {
      KeyLen[0] = 16;
    }
    else if (SBUtils.compareContent(OID,TByteArrayConst.assign_2(SBConstants.SB_OID_CAMELLIA192_CBC))) {
      KeyLen[0] = 24;
    }
    else if (SBUtils.compareContent(OID,TByteArrayConst.assign_2(SBConstants.SB_OID_CAMELLIA256_CBC))) {
      KeyLen[0] = 32;
    }
    else {
      KeyLen[0] = 0;
    }
    BlockLen[0] = 16;
  }
  
  public TElBuiltInCamelliaSymmetricCrypto() {
    
    // Sets neither block nor key size; only FKey is allocated.
    super();
    FKey = new TSBCamelliaExpandedKey();
    
  }
  
  // Dispatches to the virtual class constructor of the given class by reflection.
  public static TElBuiltInCamelliaSymmetricCrypto create(Class<?> clazz, int AlgID, TSBBuiltInSymmetricCryptoMode Mode) {
    CreateByAlgIdPv pv = new CreateByAlgIdPv();
    // Binds a procedure variable to clazz's create__fpcvirtualclassmethod__ with exactly this
    // parameter list and copies it into pv, so a subclass passed as clazz is built by its own
    // factory.
    new CreateByAlgIdPv(clazz, "create__fpcvirtualclassmethod__" ,new Class[] { Class.class,Integer.TYPE,TSBBuiltInSymmetricCryptoMode.class }).fpcDeepCopy(pv);
    return pv.invoke(AlgID, Mode);
  }
  
  public static TElBuiltInCamelliaSymmetricCrypto create(Class<?> clazz, TSBBuiltInSymmetricCryptoMode Mode) {
    CreateByModePv pv = new CreateByModePv();
    // Same reflective pattern, keyed on the (Class, mode) signature.
    new CreateByModePv(clazz, "create__fpcvirtualclassmethod__" ,new Class[] { Class.class,TSBBuiltInSymmetricCryptoMode.class }).fpcDeepCopy(pv);
    return pv.invoke(Mode);
  }
  
  public static TElBuiltInCamelliaSymmetricCrypto create(Class<?> clazz, byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode) throws ClassNotFoundException {
    CreateByOidPv pv = new CreateByOidPv();
    // Same reflective pattern, keyed on the (Class, byte[], mode) signature.
    new CreateByOidPv(clazz, "create__fpcvirtualclassmethod__" ,new Class[] { Class.class,byte[].class,TSBBuiltInSymmetricCryptoMode.class }).fpcDeepCopy(pv);
    return pv.invoke(AlgOID, Mode);
  }
  
  /**
   * clazz is unused here; constructor exceptions for unknown IDs propagate to the caller.
   */
  public static TElBuiltInCamelliaSymmetricCrypto create__fpcvirtualclassmethod__(Class<?> clazz, int AlgID, TSBBuiltInSymmetricCryptoMode Mode) throws EElSymmetricCryptoError {
    TElBuiltInCamelliaSymmetricCrypto result = null;
    result = new TElBuiltInCamelliaSymmetricCrypto(AlgID, Mode);
    return result;
  }
  
  public static TElBuiltInCamelliaSymmetricCrypto create__fpcvirtualclassmethod__(Class<?> clazz, TSBBuiltInSymmetricCryptoMode Mode) {
    TElBuiltInCamelliaSymmetricCrypto result = null;
    result = new TElBuiltInCamelliaSymmetricCrypto(Mode);
    return result;
  }
  
  public static TElBuiltInCamelliaSymmetricCrypto create__fpcvirtualclassmethod__(Class<?> clazz, byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode) throws EElSymmetricCryptoError {
    TElBuiltInCamelliaSymmetricCrypto result = null;
    result = new TElBuiltInCamelliaSymmetricCrypto(AlgOID, Mode);
    return result;
  }
  
  protected static boolean streamCipher(Class<?> clazz) {
    // This and the non-suffixed statics below pass clazz to the base-class static of the same
    // name.
    return TElBuiltInSymmetricCrypto.streamCipher(clazz);
  }
  
  protected static boolean streamCipher__fpcvirtualclassmethod__(Class<?> clazz) {
    return TElBuiltInSymmetricCrypto.streamCipher__fpcvirtualclassmethod__(clazz);
  }
  
  protected static void getDefaultKeyAndBlockLengths(Class<?> clazz, int AlgID, int[] KeyLen, int[] BlockLen) {
    TElBuiltInSymmetricCrypto.getDefaultKeyAndBlockLengths(clazz, AlgID, KeyLen, BlockLen);
  }
  
  protected static void getDefaultKeyAndBlockLengths(Class<?> clazz, byte[] OID, int[] KeyLen, int[] BlockLen) throws ClassNotFoundException {
    TElBuiltInSymmetricCrypto.getDefaultKeyAndBlockLengths(clazz, OID, KeyLen, BlockLen);
  }
  
  protected static boolean isAlgorithmSupported(Class<?> clazz, int AlgID) {
    return TElBuiltInSymmetricCrypto.isAlgorithmSupported(clazz, AlgID);
  }
  
  protected static boolean isAlgorithmSupported(Class<?> clazz, byte[] AlgOID) throws ClassNotFoundException {
    return TElBuiltInSymmetricCrypto.isAlgorithmSupported(clazz, AlgOID);
  }
  
  public static void fpc_init_typed_consts_helper() {}
  /**
   * Typed wrapper over FpcBaseProcVarType: invoke boxes its arguments into an Object array for
   * invokeObjectFunc and casts the returned value.
   */
  private static final class CreateByAlgIdPv extends FpcBaseProcVarType {
    public CreateByAlgIdPv() { }
    public CreateByAlgIdPv(java.lang.Object inst, String methodName, Class[] argTypes) {super(inst, methodName, argTypes);}
    public CreateByAlgIdPv(TMethod meth) {super(meth);}
    public final TElBuiltInCamelliaSymmetricCrypto invoke(int AlgID, TSBBuiltInSymmetricCryptoMode Mode) {
      TElBuiltInCamelliaSymmetricCrypto result = (TElBuiltInCamelliaSymmetricCrypto) invokeObjectFunc(new java.lang.Object[] {AlgID, Mode});
      return result;
    }
  }
  
  private static final class CreateByModePv extends FpcBaseProcVarType {
    public CreateByModePv() { }
    public CreateByModePv(java.lang.Object inst, String methodName, Class[] argTypes) {super(inst, methodName, argTypes);}
    public CreateByModePv(TMethod meth) {super(meth);}
    public final TElBuiltInCamelliaSymmetricCrypto invoke(TSBBuiltInSymmetricCryptoMode Mode) {
      TElBuiltInCamelliaSymmetricCrypto result = (TElBuiltInCamelliaSymmetricCrypto) invokeObjectFunc(new java.lang.Object[] {Mode});
      return result;
    }
  }
  
  private static final class CreateByOidPv extends FpcBaseProcVarType {
    public CreateByOidPv() { }
    public CreateByOidPv(java.lang.Object inst, String methodName, Class[] argTypes) {super(inst, methodName, argTypes);}
    public CreateByOidPv(TMethod meth) {super(meth);}
    public final TElBuiltInCamelliaSymmetricCrypto invoke(byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode) {
      TElBuiltInCamelliaSymmetricCrypto result = (TElBuiltInCamelliaSymmetricCrypto) invokeObjectFunc(new java.lang.Object[] {AlgOID, Mode});
      return result;
    }
  }

}
