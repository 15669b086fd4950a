/*
 * Runs single DES on top of TElBuiltInSymmetricCrypto, with an 8-byte key and an 8-byte block.
 * Instances come from the constructors or from the static create overloads, which call the
 * matching create__fpcvirtualclassmethod__ on a given class. The constructors reject any algorithm
 * ID or OID other than DES. setKeyMaterial checks lengths before the base class accepts the
 * material. The two expand methods write a key schedule into the shared FKey array, and
 * encryptBlock8 and decryptBlock8 both use whatever schedule the last expand call left there, so
 * the matching expand must run before blocks are processed.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

class TElBuiltInDESSymmetricCrypto extends TElBuiltInSymmetricCrypto
{
  /**
   * Expanded key schedule of 32 ints. Both expand methods overwrite it, so encryption and
   * decryption cannot use it at the same time.
   */
  protected int[] FKey = new int[32];

  public void setKeyMaterial(TElCustomCryptoKey Material)
          throws EElSymmetricCryptoError {
    int L;
    {
      byte[] dst = Material.getIV();
      // A null IV counts as length 0, the same as an empty one.
      L = (dst != null) ? dst.length : 0;
    }
    // The IV may be absent or exactly one 8-byte block. For example, a 16-byte IV throws here.
    if (L != 0 && L != 8)
      throw new EElSymmetricCryptoError("Invalid key material");
    {
      byte[] dst = Material.getValue();
      L = (dst != null) ? dst.length : 0;
    }
    // The key value must be exactly 8 bytes, so a null, 16-byte or 24-byte value is rejected.
    if (L != 8)
      throw new EElSymmetricCryptoError("Invalid key material");
    // Reached only when both checks pass, so invalid material never reaches the base class.
    super.setKeyMaterial(Material);
  }

  protected void expandKeyForEncryption() {
    // Needs FKeyMaterial to already hold the key, as set through setKeyMaterial.
    SBDES.expandKeyForEncryption(FKeyMaterial.getValue(), FKey);
  }

  protected void expandKeyForDecryption() {
    SBDES.expandKeyForDecryption(FKeyMaterial.getValue(), FKey);
  }

  protected void encryptBlock8(int[] B0, int[] B1) {
    // Only element 0 of each array goes into one-element arrays for SBDES.encrypt, and the results
    // are copied back. Any further elements of B0 and B1 are left alone.
    int[] b0Ref = {B0[0]}, b1Ref = {B1[0]};
    SBDES.encrypt(b0Ref, b1Ref, FKey);
    B0[0] = b0Ref[0];
    B1[0] = b1Ref[0];
  }

  // The decryption key schedule is applied through the same DES round function
  protected void decryptBlock8(int[] B0, int[] B1) {
    int[] b0Ref = {B0[0]}, b1Ref = {B1[0]};
    // The same call as encryptBlock8, so the result depends on which expand method ran last.
    SBDES.encrypt(b0Ref, b1Ref, FKey);
    B0[0] = b0Ref[0];
    B1[0] = b1Ref[0];
  }

  // 28674 is the DES algorithm identifier
  protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> c, int AlgID) {
    boolean result;
    // Every other ID returns false.
    result = AlgID == 28674;
    return result;
  }

  protected static boolean isAlgorithmSupported(Class<?> c, int AlgID) {
    // Passes c on to the base class method instead of calling the local variant directly.
    return TElBuiltInSymmetricCrypto.isAlgorithmSupported(c, AlgID);
  }

  protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> c, byte[] AlgOID) {
    // Matches only when the OID's bytes equal the DES-CBC OID constant.
    return SBUtils.compareContent(AlgOID, TByteArrayConst.assign_2(SBConstants.SB_OID_DES_CBC));
  }

  protected static boolean isAlgorithmSupported(Class<?> c, byte[] AlgOID)
          throws ClassNotFoundException {
    return TElBuiltInSymmetricCrypto.isAlgorithmSupported(c, AlgOID);
  }

  protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<?> c, int AlgID, int[] KeyLen, int[] BlockLen) {
    // Always 8 and 8, whatever AlgID is.
    KeyLen[0] = 8;
    BlockLen[0] = 8;
  }

  protected static void getDefaultKeyAndBlockLengths(Class<?> c, int AlgID, int[] KeyLen, int[] BlockLen) {
    // The out-values are copied into temporary arrays, filled by the base class, and then written
    // back to the caller's element 0.
    int[] is = {KeyLen[0]};
    int[] is1 = {BlockLen[0]};
    TElBuiltInSymmetricCrypto.getDefaultKeyAndBlockLengths(c, AlgID, is, is1);
    KeyLen[0] = is[0];
    BlockLen[0] = is1[0];
  }

  protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<?> c, byte[] OID, int[] KeyLen, int[] BlockLen) {
    // The OID is ignored; the lengths are always 8 and 8.
    KeyLen[0] = 8;
    BlockLen[0] = 8;
  }

  protected static void getDefaultKeyAndBlockLengths(Class<?> c, byte[] OID, int[] KeyLen, int[] BlockLen)
          throws ClassNotFoundException {
    int[] is = {KeyLen[0]};
    int[] is1 = {BlockLen[0]};
    TElBuiltInSymmetricCrypto.getDefaultKeyAndBlockLengths(c, OID, is, is1);
    KeyLen[0] = is[0];
    BlockLen[0] = is1[0];
  }

  protected static boolean streamCipher__fpcvirtualclassmethod__(Class<?> c) {
    // Adds no DES-specific answer and defers to the base class.
    return TElBuiltInSymmetricCrypto.streamCipher__fpcvirtualclassmethod__(c);
  }

  protected static boolean streamCipher(Class<?> c) {
    return TElBuiltInSymmetricCrypto.streamCipher(c);
  }

  public static TElBuiltInDESSymmetricCrypto create__fpcvirtualclassmethod__(Class<?> c, int AlgID, TSBBuiltInSymmetricCryptoMode Mode)
          throws EElSymmetricCryptoError {
    TElBuiltInDESSymmetricCrypto result = null;
    // Throws EElSymmetricCryptoError for any ID other than DES.
    result = new TElBuiltInDESSymmetricCrypto(AlgID, Mode);
    return result;
  }

  private static final class CreateByAlgIdProcVar extends FpcBaseProcVarType
  {
    public CreateByAlgIdProcVar()
    {
    }

    public CreateByAlgIdProcVar(Object inst, String methodName, Class[] argTypes)
    {
      super(inst, methodName, argTypes);
    }

    public CreateByAlgIdProcVar(TMethod meth)
    {
      super(meth);
    }

    public final TElBuiltInDESSymmetricCrypto invoke(int AlgID, TSBBuiltInSymmetricCryptoMode Mode)
    {
      TElBuiltInDESSymmetricCrypto result = null;
      // Throws ClassCastException if the bound method returns something other than this type.
      result = ( TElBuiltInDESSymmetricCrypto ) invokeObjectFunc(new Object[]{AlgID, Mode});
      return result;
    }

  }

  public static TElBuiltInDESSymmetricCrypto create(Class<?> c, int AlgID, TSBBuiltInSymmetricCryptoMode Mode)
          {
    // The target is looked up by name and parameter types on c, copied into pv and called through
    // it.
    CreateByAlgIdProcVar pv = new CreateByAlgIdProcVar();
    (new CreateByAlgIdProcVar(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class, int.class, TSBBuiltInSymmetricCryptoMode.class})).fpcDeepCopy(pv);
    return (( CreateByAlgIdProcVar ) pv).invoke(AlgID, Mode);
  }

  public static TElBuiltInDESSymmetricCrypto create__fpcvirtualclassmethod__(Class<?> c, TSBBuiltInSymmetricCryptoMode Mode) {
    TElBuiltInDESSymmetricCrypto result = null;
    result = new TElBuiltInDESSymmetricCrypto(Mode);
    return result;
  }

  private static final class CreateByModeProcVar extends FpcBaseProcVarType
  {
    public CreateByModeProcVar()
    {
    }

    public CreateByModeProcVar(Object inst, String methodName, Class[] argTypes)
    {
      super(inst, methodName, argTypes);
    }

    public CreateByModeProcVar(TMethod meth)
    {
      super(meth);
    }

    public final TElBuiltInDESSymmetricCrypto invoke(TSBBuiltInSymmetricCryptoMode Mode)
    {
      TElBuiltInDESSymmetricCrypto result = null;
      result = ( TElBuiltInDESSymmetricCrypto ) invokeObjectFunc(new Object[]{Mode});
      return result;
    }

  }

  public static TElBuiltInDESSymmetricCrypto create(Class<?> c, TSBBuiltInSymmetricCryptoMode Mode) {
    CreateByModeProcVar pv = new CreateByModeProcVar();
    (new CreateByModeProcVar(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TSBBuiltInSymmetricCryptoMode.class})).fpcDeepCopy(pv);
    return (( CreateByModeProcVar ) pv).invoke(Mode);
  }

  public static TElBuiltInDESSymmetricCrypto create__fpcvirtualclassmethod__(Class<?> c, byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode)
          throws EElSymmetricCryptoError {
    TElBuiltInDESSymmetricCrypto result = null;
    result = new TElBuiltInDESSymmetricCrypto(AlgOID, Mode);
    return result;
  }

  private static final class CreateByOidProcVar extends FpcBaseProcVarType
  {
    public CreateByOidProcVar()
    {
    }

    public CreateByOidProcVar(Object inst, String methodName, Class[] argTypes)
    {
      super(inst, methodName, argTypes);
    }

    public CreateByOidProcVar(TMethod meth)
    {
      super(meth);
    }

    public final TElBuiltInDESSymmetricCrypto invoke(byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode)
    {
      TElBuiltInDESSymmetricCrypto result = null;
      result = ( TElBuiltInDESSymmetricCrypto ) invokeObjectFunc(new Object[]{AlgOID, Mode});
      return result;
    }

  }

  public static TElBuiltInDESSymmetricCrypto create(Class<?> c, byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode)
          throws ClassNotFoundException {
    CreateByOidProcVar pv = new CreateByOidProcVar();
    (new CreateByOidProcVar(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Class.forName("[B"), TSBBuiltInSymmetricCryptoMode.class})).fpcDeepCopy(pv);
    return (( CreateByOidProcVar ) pv).invoke(AlgOID, Mode);
  }

  /**
   * Sets neither FBlockSize nor FKeySize.
   */
  public TElBuiltInDESSymmetricCrypto()
  {
  }

  public TElBuiltInDESSymmetricCrypto(TSBBuiltInSymmetricCryptoMode Mode)
  {
    super(Mode);
    FBlockSize= 8;
    FKeySize= 8;
  }

  public TElBuiltInDESSymmetricCrypto(int AlgID, TSBBuiltInSymmetricCryptoMode Mode)
          throws EElSymmetricCryptoError {
    // The base constructor must come first, so a wrong ID gives it cmDefault and then throws. Mode
    // is not checked in this constructor.
    super((AlgID != 28674) ? TSBBuiltInSymmetricCryptoMode.cmDefault : Mode);
    if (AlgID != 28674)
      throw new EElSymmetricCryptoError(SBStrUtils.format("Unsupported algorithm (%d)", new Object[]{AlgID}));
    FBlockSize= 8;
    FKeySize= 8;
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  public TElBuiltInDESSymmetricCrypto(byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode)
          throws EElSymmetricCryptoError {
    // When the OID matches, the base class always gets cmCBC, whatever Mode is. Mode is only
    // checked below.
    super(SBUtils.compareContent(AlgOID, TByteArrayConst.assign_2(SBConstants.SB_OID_DES_CBC)) ? TSBBuiltInSymmetricCryptoMode.cmCBC : TSBBuiltInSymmetricCryptoMode.cmDefault);
    if (!SBUtils.compareContent(AlgOID, TByteArrayConst.assign_2(SBConstants.SB_OID_DES_CBC)))
      throw new EElSymmetricCryptoError(SBStrUtils.format("Unsupported algorithm (%s)", new Object[]{SBStrUtils.oidToStr(AlgOID)}));
    // Only ordinals 0 and 2 pass. Any other mode throws after the base class has already been
    // built.
    int tmpI0 = Mode.fpcOrdinal();
    switch (tmpI0)
    {
      case 0:
      case 2: break;
      default: throw new EElSymmetricCryptoError("Invalid cipher mode of operation");
    }
    // Keeps the caller's array reference as the OID.
    FOID= AlgOID;
    FBlockSize= 8;
    FKeySize= 8;
  }

  static
  {
    fpc_init_typed_consts_helper();
  }

}
