/*
 * Wraps the Rabbit stream cipher as a built-in symmetric crypto object whose key size and block
 * size are both fixed at 16 bytes. The constructors accept only algorithm ID 28705 or the OID
 * SB_OID_RABBIT, except the one that takes just a mode. setKeyMaterial is what loads the key and
 * optional IV into FContext. encryptBlock16 and decryptBlock16 both pack four ints into 16 bytes,
 * run them through rabbit_Cipher with that same context, and unpack the result. Several static
 * methods come in two forms: a plain one that hands off (create through a reflective callable, the
 * others to TElBuiltInSymmetricCrypto) and a __fpcvirtualclassmethod__ one that gives this class's
 * own answer.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

class TElBuiltInRabbitSymmetricCrypto extends TElBuiltInSymmetricCrypto
{
  /**
   * Holds the Rabbit state that setKeyMaterial initialises and that both block methods pass to
   * rabbit_Cipher. Constructors that reject the algorithm replace it with a fresh instance before
   * throwing.
   */
  protected Rabbit_Context FContext = new Rabbit_Context();
  
  static
  {
    // Runs the empty helper once when the class loads, so nothing is initialised here.
    fpc_init_typed_consts_helper();
  }
  
  /**
   * Checks all lengths before touching FContext, so a rejected call leaves the context unchanged.
   * A null value or IV counts as length 0. For example, a 16-byte key with no IV passes and skips
   * IV setup, while a 16-byte key with an 8-byte IV throws.
   */
  public void setKeyMaterial(TElCustomCryptoKey Material) throws EElSymmetricCryptoError
  {
    int l = 0;
    if ((Material.getValue()== null ? 0 : Material.getValue().length) != 16)
      throw new EElSymmetricCryptoError("Invalid key material");
    l = Material.getIV()== null ? 0 : Material.getIV().length;
    // An IV is optional, but if one is present it must be exactly 16 bytes.
    if ((l != 0) && ((Material.getIV()== null ? 0 : Material.getIV().length) != 16))
      throw new EElSymmetricCryptoError("Invalid key material");
    // Expand key
    SBRabbit.rabbit_Init(FContext,Material.getValue() );
    // Setup IV
    if ((Material.getIV()== null ? 0 : Material.getIV().length) != 0)
      SBRabbit.rabbit_IVInit(FContext,Material.getIV() );
    // The base class is handed the material only after the Rabbit context has been built from it.
    super.setKeyMaterial(Material);
  }
  
  /**
   * Packs B0..B3 into a 16-byte buffer, ciphers it and writes the four ints back through index 0
   * of each array, so the arrays serve as both input and output.
   */
  protected void encryptBlock16( int[] B0,  int[] B1,  int[] B2,  int[] B3)
  {
    byte[] InBuf = new byte[0];
    byte[] OutBuf = new byte[0];
    byte[][] inRef = { InBuf };
    SBUtils.setLength(inRef, 16);
    InBuf = inRef[0];
    byte[][] outRef = { OutBuf };
    SBUtils.setLength(outRef, 16);
    OutBuf = outRef[0];
    uIntsToBlock16(B0[0], B1[0], B2[0], B3[0], InBuf);
    // The output goes through outRef, so OutBuf has to be read back afterwards because the call
    // may replace the array held there.
    SBRabbit.rabbit_Cipher(FContext,InBuf, outRef);
    OutBuf = outRef[0];
    blockToUints16(OutBuf, B0, B1, B2, B3);
    SBUtils.releaseArray(new byte[][] { InBuf });
    SBUtils.releaseArray(new byte[][] { OutBuf });
  }
  
  /**
   * Decryption makes exactly the same rabbit_Cipher call as encryption. The only difference from
   * encryptBlock16 is the method the caller picks.
   */
  protected void decryptBlock16( int[] B0,  int[] B1,  int[] B2,  int[] B3)
  {
    // One block Decryption
    byte[] InBuf = new byte[0];
    byte[] OutBuf = new byte[0];
    byte[][] inRef = { InBuf };
    SBUtils.setLength(inRef, 16);
    InBuf = inRef[0];
    byte[][] outRef = { OutBuf };
    SBUtils.setLength(outRef, 16);
    OutBuf = outRef[0];
    uIntsToBlock16(B0[0], B1[0], B2[0], B3[0], InBuf);
    SBRabbit.rabbit_Cipher(FContext,InBuf, outRef);
    OutBuf = outRef[0];
    blockToUints16(OutBuf, B0, B1, B2, B3);
    SBUtils.releaseArray(new byte[][] { InBuf });
    SBUtils.releaseArray(new byte[][] { OutBuf });
  }
  
  /**
   * Builds a callable for create__fpcvirtualclassmethod__ with the matching parameter types from
   * fpcVirtualClassMethodSelf, deep-copies it into pv, and invokes it with the remaining
   * arguments.
   */
  public static TElBuiltInRabbitSymmetricCrypto create(Class<?> fpcVirtualClassMethodSelf, int AlgID, TSBBuiltInSymmetricCryptoMode Mode)
  {
    __fpc_virtualclassmethod_pv_t200 pv = new __fpc_virtualclassmethod_pv_t200();
    new __fpc_virtualclassmethod_pv_t200(fpcVirtualClassMethodSelf, "create__fpcvirtualclassmethod__",
      new Class[]{Class.class, int.class, TSBBuiltInSymmetricCryptoMode.class}).fpcDeepCopy(pv);
    return pv.invoke(AlgID, Mode);
  }

  public static TElBuiltInRabbitSymmetricCrypto create(Class<?> fpcVirtualClassMethodSelf, TSBBuiltInSymmetricCryptoMode Mode)
  {
    __fpc_virtualclassmethod_pv_t210 pv = new __fpc_virtualclassmethod_pv_t210();
    new __fpc_virtualclassmethod_pv_t210(fpcVirtualClassMethodSelf, "create__fpcvirtualclassmethod__",
      new Class[]{Class.class, TSBBuiltInSymmetricCryptoMode.class}).fpcDeepCopy(pv);
    return pv.invoke(Mode);
  }

  public static TElBuiltInRabbitSymmetricCrypto create(Class<?> fpcVirtualClassMethodSelf, byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode)
    throws ClassNotFoundException
  {
    __fpc_virtualclassmethod_pv_t220 pv = new __fpc_virtualclassmethod_pv_t220();
    // Class.forName("[B") names the byte[] class, which is where the declared
    // ClassNotFoundException comes from.
    new __fpc_virtualclassmethod_pv_t220(fpcVirtualClassMethodSelf, "create__fpcvirtualclassmethod__",
      new Class[]{Class.class, Class.forName("[B"), TSBBuiltInSymmetricCryptoMode.class}).fpcDeepCopy(pv);
    return pv.invoke(AlgOID, Mode);
  }

  public static TElBuiltInRabbitSymmetricCrypto create__fpcvirtualclassmethod__(Class<?> fpcVirtualClassMethodSelf, int AlgID, TSBBuiltInSymmetricCryptoMode Mode)
    throws EElSymmetricCryptoError
  {
    TElBuiltInRabbitSymmetricCrypto result = new TElBuiltInRabbitSymmetricCrypto(AlgID,Mode );
    return result;
  }
  
  public static TElBuiltInRabbitSymmetricCrypto create__fpcvirtualclassmethod__(Class<?> fpcVirtualClassMethodSelf, TSBBuiltInSymmetricCryptoMode Mode)
  {
    TElBuiltInRabbitSymmetricCrypto result = new TElBuiltInRabbitSymmetricCrypto(Mode );
    return result;
  }
  
  public static TElBuiltInRabbitSymmetricCrypto create__fpcvirtualclassmethod__(Class<?> fpcVirtualClassMethodSelf, byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode)
    throws EElSymmetricCryptoError
  {
    TElBuiltInRabbitSymmetricCrypto result = new TElBuiltInRabbitSymmetricCrypto(AlgOID,Mode );
    return result;
  }
  
  /**
   * Left empty because setKeyMaterial already performs all of Rabbit's key setup.
   */
  protected void expandKeyForEncryption()
  {
    // do nothing
  }
  
  protected void expandKeyForDecryption()
  {
    // do nothing
  }
  
  public static void fpc_init_typed_consts_helper()
  {
  }
  
  /**
   * Copies the caller's values into fresh one-element arrays and writes them back only after the
   * base call returns. If that call throws, KeyLen and BlockLen keep their old contents.
   */
  protected static void getDefaultKeyAndBlockLengths(Class<?> fpcVirtualClassMethodSelf, int AlgID, int[] KeyLen, int[] BlockLen)
  {
    int[] keyLen;
    int[] blockLen;
    keyLen = new int[1];
    keyLen[0] = KeyLen[0];
    blockLen = new int[1];
    blockLen[0] = BlockLen[0];
    TElBuiltInSymmetricCrypto.getDefaultKeyAndBlockLengths(fpcVirtualClassMethodSelf, AlgID,keyLen, blockLen );
    KeyLen[0] = keyLen[0];
    BlockLen[0] = blockLen[0];
  }
  
  protected static void getDefaultKeyAndBlockLengths(Class<?> fpcVirtualClassMethodSelf, byte[] OID, int[] KeyLen, int[] BlockLen)
    throws ClassNotFoundException
  {
    int[] keyLen;
    int[] blockLen;
    keyLen = new int[1];
    keyLen[0] = KeyLen[0];
    blockLen = new int[1];
    blockLen[0] = BlockLen[0];
    TElBuiltInSymmetricCrypto.getDefaultKeyAndBlockLengths(fpcVirtualClassMethodSelf, OID,keyLen, blockLen );
    KeyLen[0] = keyLen[0];
    BlockLen[0] = blockLen[0];
  }
  
  /**
   * Always answers 16 and 16, whatever AlgID is passed.
   */
  protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<?> fpcVirtualClassMethodSelf, int AlgID, int[] KeyLen, int[] BlockLen)
  {
    KeyLen[0] = 16;
    BlockLen[0] = 16;
  }
  
  /**
   * Always answers 16 and 16, whatever OID is passed.
   */
  protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<?> fpcVirtualClassMethodSelf, byte[] OID, int[] KeyLen, int[] BlockLen)
  {
    KeyLen[0] = 16;
    BlockLen[0] = 16;
  }
  
  /**
   * Passes the question to TElBuiltInSymmetricCrypto rather than calling the variant below
   * directly.
   */
  protected static boolean isAlgorithmSupported(Class<?> fpcVirtualClassMethodSelf, int AlgID)
  {
    boolean result = false;
    result = TElBuiltInSymmetricCrypto.isAlgorithmSupported(fpcVirtualClassMethodSelf, AlgID );
    return result;
  }
  
  protected static boolean isAlgorithmSupported(Class<?> fpcVirtualClassMethodSelf, byte[] AlgOid)
    throws ClassNotFoundException
  {
    boolean result = false;
    result = TElBuiltInSymmetricCrypto.isAlgorithmSupported(fpcVirtualClassMethodSelf, AlgOid );
    return result;
  }
  
  protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> fpcVirtualClassMethodSelf, int AlgID)
  {
    boolean result = false;
    // 28705 is the only ID accepted, and the int constructor checks against the same value.
    result = AlgID== 28705;
    return result;
  }
  
  protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> fpcVirtualClassMethodSelf, byte[] AlgOID)
  {
    boolean result = false;
    // Compares the two arrays by content, so a separate byte[] holding the Rabbit OID also
    // matches.
    result = SBUtils.compareContent(AlgOID, TByteArrayConst.assign_2(SBConstants.SB_OID_RABBIT));
    return result;
  }
  
  protected static boolean streamCipher(Class<?> fpcVirtualClassMethodSelf)
  {
    boolean result = false;
    result = TElBuiltInSymmetricCrypto.streamCipher(fpcVirtualClassMethodSelf );
    return result;
  }
  
  /**
   * Gives the same answer as the base class, which this class does not change.
   */
  protected static boolean streamCipher__fpcvirtualclassmethod__(Class<?> fpcVirtualClassMethodSelf)
  {
    boolean result = false;
    result = TElBuiltInSymmetricCrypto.streamCipher__fpcvirtualclassmethod__(fpcVirtualClassMethodSelf );
    return result;
  }
  
  // Constructor
  public TElBuiltInRabbitSymmetricCrypto(int AlgID, TSBBuiltInSymmetricCryptoMode Mode)
    throws EElSymmetricCryptoError
  {
    // An unsupported ID still reaches the base constructor with cmDefault before the check below
    // throws.
    super((AlgID != 28705) ? TSBBuiltInSymmetricCryptoMode.cmDefault : Mode);
    
    if (AlgID != 28705)
    {
      FContext =  new Rabbit_Context();
      throw new EElSymmetricCryptoError(SBStrUtils.format("Unsupported algorithm (%d)",
        new Object[]{Integer.valueOf( AlgID)}));
    }
    
    FBlockSize = 16;
    FKeySize = 16;
  }
  
  // Constructor
  public TElBuiltInRabbitSymmetricCrypto(byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode)
    throws EElSymmetricCryptoError
  {
    // For a matching OID the base class always gets cmCBC, whatever Mode holds.
    super((!SBUtils.compareContent(AlgOID, TByteArrayConst.assign_2(SBConstants.SB_OID_RABBIT))) ? TSBBuiltInSymmetricCryptoMode.cmDefault : TSBBuiltInSymmetricCryptoMode.cmCBC);
    
    if (!SBUtils.compareContent(AlgOID, TByteArrayConst.assign_2(SBConstants.SB_OID_RABBIT)))
    {
      FContext =  new Rabbit_Context();
      throw new EElSymmetricCryptoError(SBStrUtils.format("Unsupported algorithm (%s)",
        new Object[]{SBStrUtils.oidToStr(AlgOID)}));
    }
    // only the default and CBC modes are accepted
    int modeOrdinal = Mode.fpcOrdinal();
    // Ordinals 0 and 2 are the only ones allowed, and any other mode throws after the base
    // constructor has run. The OID is stored only when this check passes.
    if ((modeOrdinal != 0) && (modeOrdinal != 2))
      throw new EElSymmetricCryptoError("Invalid cipher mode of operation");
    FOID = AlgOID;
    FBlockSize = 16;
    FKeySize = 16;
  }
  
  // Constructor
  public TElBuiltInRabbitSymmetricCrypto(TSBBuiltInSymmetricCryptoMode Mode)
  {
    // Performs no algorithm check, so every instance built this way is treated as Rabbit with
    // 16-byte sizes.
    super(Mode);
    FBlockSize = 16;
    FKeySize = 16;
  }
  
  /**
   * Unlike the other constructors, this one does not set FBlockSize or FKeySize.
   */
  public TElBuiltInRabbitSymmetricCrypto()
  {
  }
  
  /**
   * Typed wrapper for create(int, mode). The other two wrappers below do the same for create(mode)
   * and create(byte[], mode).
   */
  private static final class __fpc_virtualclassmethod_pv_t200 extends FpcBaseProcVarType {
    public __fpc_virtualclassmethod_pv_t200() { super(); }
    public __fpc_virtualclassmethod_pv_t200(Object inst, String methodName, Class[] argTypes) { super(inst, methodName, argTypes); }
    public __fpc_virtualclassmethod_pv_t200(TMethod meth) { super(meth); }
    public final TElBuiltInRabbitSymmetricCrypto invoke(int AlgID, TSBBuiltInSymmetricCryptoMode Mode)
    {
      TElBuiltInRabbitSymmetricCrypto result;
      
      // Boxes AlgID so both arguments can travel in an Object[], then casts the reflective result
      // back to this class.
      result = (TElBuiltInRabbitSymmetricCrypto)invokeObjectFunc(new Object[]{
         new Integer(AlgID),  Mode});
      return result;
    }
  }
  
  private static final class __fpc_virtualclassmethod_pv_t210 extends FpcBaseProcVarType {
    public __fpc_virtualclassmethod_pv_t210() { super(); }
    public __fpc_virtualclassmethod_pv_t210(Object inst, String methodName, Class[] argTypes) { super(inst, methodName, argTypes); }
    public __fpc_virtualclassmethod_pv_t210(TMethod meth) { super(meth); }
    public final TElBuiltInRabbitSymmetricCrypto invoke(TSBBuiltInSymmetricCryptoMode Mode)
    {
      TElBuiltInRabbitSymmetricCrypto result;
      
      result = (TElBuiltInRabbitSymmetricCrypto)invokeObjectFunc(new Object[]{
         Mode});
      return result;
    }
  }
  
  private static final class __fpc_virtualclassmethod_pv_t220 extends FpcBaseProcVarType {
    public __fpc_virtualclassmethod_pv_t220() { super(); }
    public __fpc_virtualclassmethod_pv_t220(Object inst, String methodName, Class[] argTypes) { super(inst, methodName, argTypes); }
    public __fpc_virtualclassmethod_pv_t220(TMethod meth) { super(meth); }
    public final TElBuiltInRabbitSymmetricCrypto invoke(byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode)
    {
      TElBuiltInRabbitSymmetricCrypto result;
      
      result = (TElBuiltInRabbitSymmetricCrypto)invokeObjectFunc(new Object[]{
         AlgOID,  Mode});
      return result;
    }
  }
  
}
