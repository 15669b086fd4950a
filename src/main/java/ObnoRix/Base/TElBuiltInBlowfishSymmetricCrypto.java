/*
 * Implements the built-in Blowfish cipher with 8-byte blocks on top of TElBuiltInSymmetricCrypto.
 * Instances come from an algorithm ID, an OID or a bare mode; the static create methods reach the
 * matching constructor by reflection. setKeyMaterial checks key and IV lengths before handing the
 * material to the base class. The expandKey methods then fill the shared FContext from that key,
 * and both block methods run the Blowfish core on that same context. Each block method reverses
 * the byte order of both 32-bit words before and after calling the core.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

// Internal implementation of the Blowfish symmetric encryption algorithm
class TElBuiltInBlowfishSymmetricCrypto extends TElBuiltInSymmetricCrypto
{
  /**
   * Expanded key state written by expandKeyForEncryption/expandKeyForDecryption and read by both
   * block methods, so a key must be expanded before any block is processed.
   */
  protected TSBBlowfishContext FContext = new TSBBlowfishContext();
  
  /**
   * Accepts an IV of 0 or 8 bytes and a key of 4 to 56 bytes inclusive; anything else throws
   * before the base class sees the material. A null IV or value counts as length 0, so a null IV
   * passes and a null key fails. Example: a 16-byte key with an 8-byte IV is stored, while a
   * 60-byte key is rejected.
   */
  public void setKeyMaterial(TElCustomCryptoKey Material) throws EElSymmetricCryptoError
  {
    int ivLength;
    byte[] iv = Material.getIV();
    if (iv != null)
      ivLength = iv.length;
    else
      ivLength = 0;
    if ((ivLength != 0) && (ivLength != 8))
      throw new EElSymmetricCryptoError("Invalid key material");
    int keyLength;
    byte[] value = Material.getValue();
    if (value != null)
      keyLength = value.length;
    else
      keyLength = 0;
    // The upper bound is checked on a second read of getValue(), so the 56-byte limit applies to
    // what that second call returns.
    if (keyLength >= 4)
    {
      int keyLengthAgain;
      byte[] value2 = Material.getValue();
      if (value2 != null)
        keyLengthAgain = value2.length;
      else
        keyLengthAgain = 0;
      if (keyLengthAgain <= 56)
        super.setKeyMaterial(Material);
      else
        throw new EElSymmetricCryptoError("Invalid key material");
    }
    else
    {
      throw new EElSymmetricCryptoError("Invalid key material");
    }
  }
  
  // Words are byte-swapped before and after the Blowfish core
  protected void encryptBlock8(int[] leftBlock, int[] rightBlock)
  {
    int li, ri;
    
    li = leftBlock[0];
    ri = rightBlock[0];
    // Reverses the four bytes of the word. For example, 0x01020304 gives 0x04000000 | 0x0200 |
    // 0x01 | 0x030000 = 0x04030201. The same swap on the output below restores the caller's order,
    // because reversing twice is the identity.
    li = (li << 24) | (((li >>> 8) & 0x0000FF00) |
      (li >>> 24) | ((li <<  8) & 0x00FF0000));
    ri = (ri << 24) | (((ri >>> 8) & 0x0000FF00) |
      (ri >>> 24) | ((ri <<  8) & 0x00FF0000));
    // The core takes and returns the halves through one-element arrays, so they are wrapped here
    // and unwrapped after the call.
    int[] arg1 = {li};
    int[] arg2 = {ri};
    SBBlowfish.encryptBlock(FContext, arg1, arg2);
    li = arg1[0];
    ri = arg2[0];
    leftBlock[0] = (((li >>> 8) & 0x0000FF00) |
      (li >>> 24) | ((li <<  8) & 0x00FF0000) |
      (li << 24));
    rightBlock[0] = (((ri >>> 8) & 0x0000FF00) |
      (ri >>> 24) | ((ri <<  8) & 0x00FF0000) |
      (ri << 24));
  }
  
  /**
   * Mirrors encryptBlock8 with the same swaps around the core's decryption, using the same
   * FContext as encryption.
   */
  protected void decryptBlock8(int[] leftBlock, int[] rightBlock)
  {
    int li, ri;
    
    li = leftBlock[0];
    ri = rightBlock[0];
    li = (li << 24) | (((li >>> 8) & 0x0000FF00) |
      (li >>> 24) | ((li <<  8) & 0x00FF0000));
    ri = (ri << 24) | (((ri >>> 8) & 0x0000FF00) |
      (ri >>> 24) | ((ri <<  8) & 0x00FF0000));
    int[] arg1 = {li};
    int[] arg2 = {ri};
    SBBlowfish.decryptBlock(FContext, arg1, arg2);
    li = arg1[0];
    ri = arg2[0];
    
    leftBlock[0] = (((li >>> 8) & 0x0000FF00) | (li >>> 24) |
      ((li <<  8) & 0x00FF0000) | (li << 24));
    rightBlock[0] = (((ri >>> 8) & 0x0000FF00) | (ri >>> 24) |
      ((ri <<  8) & 0x00FF0000) | (ri << 24));
  }
  
  /**
   * Only the numeric ID 28688 counts as supported; the constructors test the same value.
   */
  protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> Self, int AlgID)
  {
    return (AlgID == 28688);
  }
  
  protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> Self, byte[] AlgOID)
  {
    // Only the Blowfish-CBC OID constant is recognised.
    return SBUtils.compareContent(AlgOID, TByteArrayConst.assign_2(SBConstants.SB_OID_BLOWFISH_CBC));
  }
  
  public TElBuiltInBlowfishSymmetricCrypto(int AlgID, TSBBuiltInSymmetricCryptoMode Mode)  throws EElSymmetricCryptoError
  {
    // The caller's mode reaches the base class only for the supported ID; otherwise cmDefault is
    // passed and the body then throws.
    super((AlgID == 28688) ?
      Mode : TSBBuiltInSymmetricCryptoMode.cmDefault);
    
    if (AlgID == 28688)
      FBlockSize = 8;
    else
    {
      throw new EElSymmetricCryptoError(SBStrUtils.format("Unsupported algorithm (%d)", new Object[] {(Integer)(AlgID)}));
    }
  }
  
  public TElBuiltInBlowfishSymmetricCrypto(byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode)  throws EElSymmetricCryptoError
  {
    // When the OID matches, the base class always receives cmCBC whatever Mode was given. The Mode
    // argument below is only checked: ordinals 0 and 2 are accepted and any other throws.
    super(SBUtils.compareContent(
      AlgOID, TByteArrayConst.assign_2(SBConstants.SB_OID_BLOWFISH_CBC)) ? TSBBuiltInSymmetricCryptoMode.cmCBC : TSBBuiltInSymmetricCryptoMode.cmDefault);
    
    if (SBUtils.compareContent(AlgOID, TByteArrayConst.assign_2(SBConstants.SB_OID_BLOWFISH_CBC)))
      switch (Mode.fpcOrdinal())
      {
        case 0:
          //fall through
        case 2:
          FOID = AlgOID;
          FBlockSize = 8;
          // Only this constructor sets a key size of 16.
          FKeySize = 16;
          break;
        default:
          throw new EElSymmetricCryptoError("Invalid cipher mode of operation");
      }
    else
    {
      throw new EElSymmetricCryptoError(SBStrUtils.format("Unsupported algorithm (%s)", new Object[] {SBStrUtils.oidToStr(AlgOID)}));
    }
  }
  
  /**
   * Skips any algorithm check and sets only the 8-byte block size.
   */
  public TElBuiltInBlowfishSymmetricCrypto(TSBBuiltInSymmetricCryptoMode Mode)
  {
    super(Mode);
    FBlockSize = 8;
  }
  
  /**
   * Encryption and decryption build the same context from the raw key bytes, since both block
   * methods share FContext.
   */
  protected void expandKeyForEncryption()
  {
    SBBlowfish.initialize(FContext, FKeyMaterial.getValue());
  }
  
  protected void expandKeyForDecryption()
  {
    SBBlowfish.initialize(FContext, FKeyMaterial.getValue());
  }
  
  /**
   * Both overloads return a 16-byte key and an 8-byte block regardless of the ID or OID passed.
   */
  protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<?> Self, int AlgID, int[] KeyLen, int[] BlockLen)
  {
    KeyLen[0] = 16;
    BlockLen[0] = 8;
  }
  
  protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<?> Self, byte[] OID, int[] KeyLen, int[] BlockLen)
  {
    KeyLen[0] = 16;
    BlockLen[0] = 8;
  }
  
  /**
   * Wraps a reflective call to a create__fpcvirtualclassmethod__ that takes an ID and a mode, and
   * casts its result.
   */
  private static final class CreateByAlgIdProcVar extends FpcBaseProcVarType
  {
  
    public CreateByAlgIdProcVar() {}
    public CreateByAlgIdProcVar(Object inst, String methodName, Class[] argTypes)
    {
      super(inst, methodName, argTypes);
    }
    public CreateByAlgIdProcVar(TMethod meth)
    {
      super(meth);
    }
    public final TElBuiltInBlowfishSymmetricCrypto invoke(int arg1, TSBBuiltInSymmetricCryptoMode arg2)
    {
      TElBuiltInBlowfishSymmetricCrypto result = (TElBuiltInBlowfishSymmetricCrypto)invokeObjectFunc(new Object[] {arg1, arg2});
      return result;
    }
  }
  
  // Dispatches to the class's create__fpcvirtualclassmethod__ by reflection
  public static TElBuiltInBlowfishSymmetricCrypto create(Class<?> Self, int AlgID, TSBBuiltInSymmetricCryptoMode Mode)
  {
    CreateByAlgIdProcVar procvar = new CreateByAlgIdProcVar();
    TElBuiltInBlowfishSymmetricCrypto result = null;
    // The Class[] must match the target's full parameter list, including the leading Class
    // parameter, for the method to be found on Self.
    procvar.fpcDeepCopy(new CreateByAlgIdProcVar(Self, "create__fpcvirtualclassmethod__", new Class[] {java.lang.Class.class, Integer.TYPE, TSBBuiltInSymmetricCryptoMode.class}));
    result = procvar.invoke(AlgID, Mode);
    return result;
    
  }
  
  private static final class CreateByOidProcVar extends FpcBaseProcVarType
  {
  
    public CreateByOidProcVar() {}
    public CreateByOidProcVar(Object inst, String methodName, Class[] argTypes)
    {
      super(inst, methodName, argTypes);
    }
    public CreateByOidProcVar(TMethod meth)
    {
      super(meth);
    }
    public final TElBuiltInBlowfishSymmetricCrypto invoke(byte[] arg1, TSBBuiltInSymmetricCryptoMode arg2) 
    {
      TElBuiltInBlowfishSymmetricCrypto result = (TElBuiltInBlowfishSymmetricCrypto)invokeObjectFunc(new Object[] {arg1, arg2});
      return result;
    }
  }
  public static TElBuiltInBlowfishSymmetricCrypto create(Class<?> Self, byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode)
    throws ClassNotFoundException
  {
    CreateByOidProcVar procvar = new CreateByOidProcVar();
    TElBuiltInBlowfishSymmetricCrypto result = null;
    // Class.forName("[B") yields byte[].class, which selects the OID overload; this is why
    // ClassNotFoundException is declared.
    procvar.fpcDeepCopy(new CreateByOidProcVar(Self, "create__fpcvirtualclassmethod__", new Class[] {java.lang.Class.class, Class.forName("[B"), TSBBuiltInSymmetricCryptoMode.class}));
    result = procvar.invoke(AlgOID, Mode);
    return result;
    
  }
  
  private static final class CreateByModeProcVar extends FpcBaseProcVarType
  {
  
    public CreateByModeProcVar() {}
    public CreateByModeProcVar(Object inst, String methodName, Class[] argTypes)
    {
      super(inst, methodName, argTypes);
    }
    public CreateByModeProcVar(TMethod meth)
    {
      super(meth);
    }
    public final TElBuiltInBlowfishSymmetricCrypto invoke(TSBBuiltInSymmetricCryptoMode arg1) 
    {
      TElBuiltInBlowfishSymmetricCrypto result = (TElBuiltInBlowfishSymmetricCrypto)invokeObjectFunc(new Object[] {arg1});
      return result;
    }
  }
  public static TElBuiltInBlowfishSymmetricCrypto create(Class<?> Self, TSBBuiltInSymmetricCryptoMode Mode)
  {
    CreateByModeProcVar procvar = new CreateByModeProcVar();
    TElBuiltInBlowfishSymmetricCrypto result = null;
    // Selects the overload that takes only a mode, so the unchecked constructor is the one
    // reached.
    procvar.fpcDeepCopy(new CreateByModeProcVar(Self, "create__fpcvirtualclassmethod__", new Class[] {java.lang.Class.class, TSBBuiltInSymmetricCryptoMode.class}));
    result = procvar.invoke(Mode);
    return result;
    
  }
  
  /**
   * Reached through create; any EElSymmetricCryptoError from the constructor propagates to the
   * caller.
   */
  public static TElBuiltInBlowfishSymmetricCrypto create__fpcvirtualclassmethod__(Class<?> Self, int AlgID , TSBBuiltInSymmetricCryptoMode Mode) throws EElSymmetricCryptoError
  {
    TElBuiltInBlowfishSymmetricCrypto result = new TElBuiltInBlowfishSymmetricCrypto(AlgID, Mode);
    
    return result;
  }
  
  public static TElBuiltInBlowfishSymmetricCrypto create__fpcvirtualclassmethod__(Class<?> Self, TSBBuiltInSymmetricCryptoMode Mode)
  {
    TElBuiltInBlowfishSymmetricCrypto result = new TElBuiltInBlowfishSymmetricCrypto(Mode);
    
    return result;
  }
  
  public static TElBuiltInBlowfishSymmetricCrypto create__fpcvirtualclassmethod__(Class<?> Self, byte[] AlgOID , TSBBuiltInSymmetricCryptoMode Mode) throws EElSymmetricCryptoError
  {
    TElBuiltInBlowfishSymmetricCrypto result = new TElBuiltInBlowfishSymmetricCrypto(AlgOID, Mode);
    
    return result;
  }
  
  public TElBuiltInBlowfishSymmetricCrypto()
  {
  }
  public static void fpc_init_typed_consts_helper()
  {
  }
  
  /**
   * Copies the caller's values into fresh one-element arrays, lets the base class fill them, then
   * writes them back into KeyLen[0] and BlockLen[0].
   */
  protected static void getDefaultKeyAndBlockLengths(Class<?> Self, int AlgID, int[] KeyLen, int[] BlockLen)
  {
    
    int[] arg1 = {KeyLen[0]};
    int[] arg2 = {BlockLen[0]};
    
    {
      TElBuiltInSymmetricCrypto.getDefaultKeyAndBlockLengths(Self, AlgID, arg1, arg2);
    }
    
    KeyLen[0] = arg1[0];
    BlockLen[0] = arg2[0];
  }
  
  /**
   * Same copy-in and copy-out pattern as the ID overload, but keyed by OID.
   */
  protected static void getDefaultKeyAndBlockLengths(Class<?> Self, byte[] OID, int[] KeyLen, int[] BlockLen) throws ClassNotFoundException
  {
    
    int[] arg1 = {KeyLen[0]};
    int[] arg2 = {BlockLen[0]};
    
    {
      TElBuiltInSymmetricCrypto.getDefaultKeyAndBlockLengths(Self, OID, arg1, arg2);
    }
    
    KeyLen[0] = arg1[0];
    BlockLen[0] = arg2[0];
  }
  
  /**
   * Both isAlgorithmSupported overloads and both streamCipher methods forward directly to the base
   * class with the same Self.
   */
  protected static boolean isAlgorithmSupported(Class<?> Self, int AlgID)
  {
    return TElBuiltInSymmetricCrypto.isAlgorithmSupported(Self, AlgID);
  }
  
  protected static boolean isAlgorithmSupported(Class<?> Self, byte[] AlgOID) throws ClassNotFoundException
  {
    return TElBuiltInSymmetricCrypto.isAlgorithmSupported(Self, AlgOID);
  }
  
  protected static boolean streamCipher(Class<?> Self)
  {
    return TElBuiltInSymmetricCrypto.streamCipher(Self);
  }
  
  protected static boolean streamCipher__fpcvirtualclassmethod__(Class<?> Self)
  {
    return TElBuiltInSymmetricCrypto.streamCipher__fpcvirtualclassmethod__(Self);
  }
  /**
   * Runs once when the class is loaded.
   */
  static
  {
    fpc_init_typed_consts_helper();
  }
}
