/*
 * Wraps the SEED block routine in SBSeed as a built-in symmetric cipher with 16-byte keys and
 * 16-byte blocks. setKeyMaterial checks the key and copies it into FKey. Each block call then
 * hands the four 32-bit words of a block, plus that raw key, to SBSeed.seedCoding with a direction
 * flag. The constructors and validators accept only algorithm ID 28704 or the SEED OID. The create
 * methods and the __fpcvirtualclassmethod__ statics give class-level dispatch through reflective
 * proc-var wrappers, while getDefaultKeyAndBlockLengths, isAlgorithmSupported and streamCipher
 * without the suffix forward to the base class.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

class TElBuiltInSEEDSymmetricCrypto extends TElBuiltInSymmetricCrypto
{
  /**
   * Holds the raw key exactly as given; no round keys are derived from it here.
   */
  protected byte[] FKey = new byte[16];

  public void setKeyMaterial(TElCustomCryptoKey Material) throws EElSymmetricCryptoError
  {
    // A null value counts as length 0, so it fails like any other wrong length; for example, a
    // 24-byte key throws here and FKey keeps its previous bytes.
    if ((Material.getValue()== null?0:Material.getValue().length) != 16)
    {
      throw new EElSymmetricCryptoError("Invalid key material");
    }
    // The copy happens only after the length check, so a rejected key changes neither FKey nor the
    // base class state.
    SBUtils.sbMove(Material.getValue(), 0, FKey, 0, 16);
    super.setKeyMaterial(Material);
  }

  /**
   * Empty because no key schedule is kept: each block call passes FKey itself to
   * SBSeed.seedCoding.
   */
  protected void expandKeyForEncryption()
  {
  }

  /**
   * Empty for the same reason as expandKeyForEncryption.
   */
  protected void expandKeyForDecryption()
  {
  }

  /**
   * Each argument is a one-element holder for one 32-bit word of the block. The words are copied
   * into fresh holders, transformed in place by seedCoding with flag 0, then written back, so
   * callers see the result in B0 to B3.
   */
  protected void encryptBlock16(int[] B0, int[] B1, int[] B2, int[] B3)
  {
    int[] InL0=new int[1];
    int[] InL1=new int[1];
    int[] InL2=new int[1];
    int[] InL3=new int[1];

    InL0[0] = B0[0];
    InL1[0] = B1[0];
    InL2[0] = B2[0];
    InL3[0] = B3[0];

    SBSeed.seedCoding(InL0, InL1, InL2, InL3, FKey, (byte)0);

    B0[0] = InL0[0];
    B1[0] = InL1[0];
    B2[0] = InL2[0];
    B3[0] = InL3[0];
  }

  /**
   * Same copy-in, copy-out path as encryptBlock16, but flag 1 selects the inverse direction in
   * seedCoding.
   */
  protected void decryptBlock16(int[] B0, int[] B1, int[] B2, int[] B3)
  {
    int[] InL0=new int[1];
    int[] InL1=new int[1];
    int[] InL2=new int[1];
    int[] InL3=new int[1];

    InL0[0] = B0[0];
    InL1[0] = B1[0];
    InL2[0] = B2[0];
    InL3[0] = B3[0];

    SBSeed.seedCoding(InL0, InL1, InL2, InL3, FKey, (byte)1);

    B0[0] = InL0[0];
    B1[0] = InL1[0];
    B2[0] = InL2[0];
    B3[0] = InL3[0];
  }

  /**
   * The ID is checked inside the super(...) argument because Java allows no statement before the
   * super call; the mode reaches the base unchanged.
   */
  public TElBuiltInSEEDSymmetricCrypto(int AlgID, TSBBuiltInSymmetricCryptoMode Mode) throws EElSymmetricCryptoError
  {
    super(validateAlgID(AlgID, Mode));
    // These match the 16 used by setKeyMaterial and getDefaultKeyAndBlockLengths.
    FBlockSize = 16;
    FKeySize =16;
  }

  /**
   * Unlike the ID constructor, the base always receives cmCBC once validateOID accepts the mode;
   * FOID keeps the caller's array reference.
   */
  public TElBuiltInSEEDSymmetricCrypto(byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode) throws EElSymmetricCryptoError
  {
    super(validateOID(AlgOID, Mode));
    FOID = AlgOID;
    FBlockSize = 16;
    FKeySize =16;
  }

  /**
   * Performs no algorithm or mode check.
   */
  public TElBuiltInSEEDSymmetricCrypto(TSBBuiltInSymmetricCryptoMode Mode)
  {
    super(Mode);
    FBlockSize = 16;
    FKeySize =16;
  }

  // Rejects unsupported algorithm IDs before the base constructor runs
  private static TSBBuiltInSymmetricCryptoMode validateAlgID(int AlgID, TSBBuiltInSymmetricCryptoMode Mode) throws EElSymmetricCryptoError
  {
    // 28704 is the only accepted ID, the same value isAlgorithmSupported__fpcvirtualclassmethod__
    // tests; for example, 5 throws "Unsupported algorithm (5)".
    if (AlgID != 28704) 
    {
      throw new EElSymmetricCryptoError(SBStrUtils.format("Unsupported algorithm (%d)", new Object[]{AlgID} ));
    }
    return Mode;
  }

  // Checks the OID and the requested mode; the instance itself always runs in CBC mode
  private static TSBBuiltInSymmetricCryptoMode validateOID(byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode) throws EElSymmetricCryptoError
  {
    if (!SBUtils.compareContent(AlgOID, TByteArrayConst.assign_2(SBConstants.SB_OID_SEED) ))
    {
      throw new EElSymmetricCryptoError(SBStrUtils.format("Unsupported algorithm (%s)", new Object[]{SBStrUtils.oidToStr(AlgOID)} ));
    }
    // Only modes with ordinal 0 or 2 pass and any other ordinal throws, even though the returned
    // mode does not depend on which of the two was given.
    switch (Mode.fpcOrdinal())
    {
      case 0: case 2:

        break;
      default:
      {
        throw new EElSymmetricCryptoError("Invalid cipher mode of operation");
      }
    }
    return TSBBuiltInSymmetricCryptoMode.cmCBC;
  }

  public TElBuiltInSEEDSymmetricCrypto()
  {
  }

  /**
   * Returns 16 and 16 whatever the class or ID, writing each result into the first slot of its
   * holder array.
   */
  protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<?> c, int AlgID, int[] KeyLen, int[] BlockLen)
  {
    KeyLen[0] = 16;
    BlockLen[0] = 16;
  }

  /**
   * Same fixed answer for any OID, including ones validateOID would reject.
   */
  protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<?> c, byte[] OID, int[] KeyLen, int[] BlockLen)
  {
    KeyLen[0] = 16;
    BlockLen[0] = 16;
  }

  // Dispatches to create__fpcvirtualclassmethod__ of the given class
  public static TElBuiltInSEEDSymmetricCrypto create(Class<?> c, int AlgID, TSBBuiltInSymmetricCryptoMode Mode)
  {
    // Binds to the static create__fpcvirtualclassmethod__ of class c by name and parameter types,
    // copies that binding into pv and invokes it, so the class passed in decides which factory
    // runs.
    CreateByIntPv pv = new CreateByIntPv();
    new CreateByIntPv(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class, int.class, TSBBuiltInSymmetricCryptoMode.class}).fpcDeepCopy(pv);
    return pv.invoke(AlgID, Mode);
  }

  public static TElBuiltInSEEDSymmetricCrypto create(Class<?> c, TSBBuiltInSymmetricCryptoMode Mode)
  {
    CreateByModePv pv = new CreateByModePv();
    new CreateByModePv(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TSBBuiltInSymmetricCryptoMode.class}).fpcDeepCopy(pv);
    return pv.invoke(Mode);
  }

  public static TElBuiltInSEEDSymmetricCrypto create(Class<?> c, byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode) throws ClassNotFoundException
  {
    CreateByOidPv pv = new CreateByOidPv();
    // "[B" is the JVM name of byte[], hence the declared ClassNotFoundException.
    new CreateByOidPv(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Class.forName("[B"), TSBBuiltInSymmetricCryptoMode.class}).fpcDeepCopy(pv);
    return pv.invoke(AlgOID, Mode);
  }

  /**
   * Ignores c and always builds this class through the validating ID constructor, so an
   * unsupported ID throws.
   */
  public static TElBuiltInSEEDSymmetricCrypto create__fpcvirtualclassmethod__(Class<?> c, int AlgID, TSBBuiltInSymmetricCryptoMode Mode) throws EElSymmetricCryptoError
  {
    {
      TElBuiltInSEEDSymmetricCrypto result;
      result = new TElBuiltInSEEDSymmetricCrypto(AlgID, Mode);
      return result;
    }
  }

  /**
   * Builds without any check on Mode.
   */
  public static TElBuiltInSEEDSymmetricCrypto create__fpcvirtualclassmethod__(Class<?> c, TSBBuiltInSymmetricCryptoMode Mode)
  {
    {
      TElBuiltInSEEDSymmetricCrypto result;
      result = new TElBuiltInSEEDSymmetricCrypto(Mode);
      return result;
    }
  }

  public static TElBuiltInSEEDSymmetricCrypto create__fpcvirtualclassmethod__(Class<?> c, byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode) throws EElSymmetricCryptoError
  {
    {
      TElBuiltInSEEDSymmetricCrypto result;
      result = new TElBuiltInSEEDSymmetricCrypto(AlgOID, Mode);
      return result;
    }
  }


  /**
   * Typed proc-var wrapper for the factory taking an int ID and a mode; invoke boxes the arguments
   * and casts the returned object.
   */
  private static final class CreateByIntPv extends FpcBaseProcVarType
  {
    public CreateByIntPv()
    {
    }

    public CreateByIntPv(Object inst, String methodName, Class[] argTypes)
    {
      super(inst, methodName, argTypes);
    }

    public CreateByIntPv(TMethod meth)
    {
      super(meth);
    }
    public final TElBuiltInSEEDSymmetricCrypto invoke(int AlgID, TSBBuiltInSymmetricCryptoMode Mode)
    {
      TElBuiltInSEEDSymmetricCrypto result;
      // The cast throws ClassCastException if the bound method returns an object of another type.
      result = (TElBuiltInSEEDSymmetricCrypto)invokeObjectFunc(new Object[]{Integer.valueOf(AlgID), Mode});
      return result;
    }

  }

  /**
   * Typed proc-var wrapper for the factory that takes only a mode.
   */
  private static final class CreateByModePv extends FpcBaseProcVarType
  {
    public CreateByModePv()
    {
    }

    public CreateByModePv(Object inst, String methodName, Class[] argTypes)
    {
      super(inst, methodName, argTypes);
    }

    public CreateByModePv(TMethod meth)
    {
      super(meth);
    }
    public final TElBuiltInSEEDSymmetricCrypto invoke(TSBBuiltInSymmetricCryptoMode Mode)
    {
      TElBuiltInSEEDSymmetricCrypto result;
      result = (TElBuiltInSEEDSymmetricCrypto)invokeObjectFunc(new Object[]{Mode});
      return result;
    }

  }

  /**
   * Typed proc-var wrapper for the factory that takes an OID and a mode.
   */
  private static final class CreateByOidPv extends FpcBaseProcVarType
  {
    public CreateByOidPv()
    {
    }

    public CreateByOidPv(Object inst, String methodName, Class[] argTypes)
    {
      super(inst, methodName, argTypes);
    }

    public CreateByOidPv(TMethod meth)
    {
      super(meth);
    }
    public final TElBuiltInSEEDSymmetricCrypto invoke(byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode)
    {
      TElBuiltInSEEDSymmetricCrypto result;
      result = (TElBuiltInSEEDSymmetricCrypto)invokeObjectFunc(new Object[]{AlgOID, Mode});
      return result;
    }

  }

  /**
   * Has no body; it is called once from the static initializer below.
   */
  public static void fpc_init_typed_consts_helper()
  {
  }

  protected static void getDefaultKeyAndBlockLengths(Class<?> c, int AlgID, int[] KeyLen, int[] BlockLen)
  {
    // Current values are copied into fresh holders, the base class fills them, and the results are
    // copied back, so the caller's arrays end with whatever the base wrote.
    int[] keyLenRef = {KeyLen[0]};
    int[] blockLenRef = {BlockLen[0]};
    TElBuiltInSymmetricCrypto.getDefaultKeyAndBlockLengths(c, AlgID, keyLenRef, blockLenRef);
    KeyLen[0] = keyLenRef[0];
    BlockLen[0] = blockLenRef[0];
  }

  protected static void getDefaultKeyAndBlockLengths(Class<?> c, byte[] OID, int[] KeyLen, int[] BlockLen) throws ClassNotFoundException
  {
    int[] keyLenRef = {KeyLen[0]};
    int[] blockLenRef = {BlockLen[0]};
    TElBuiltInSymmetricCrypto.getDefaultKeyAndBlockLengths(c, OID, keyLenRef, blockLenRef);
    KeyLen[0] = keyLenRef[0];
    BlockLen[0] = blockLenRef[0];
  }

  protected static boolean isAlgorithmSupported(Class<?> c, int AlgID)
  {
    return TElBuiltInSymmetricCrypto.isAlgorithmSupported(c, AlgID);
  }

  protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> c, int AlgID)
  {
    boolean result;
    // Mirrors validateAlgID: true only for 28704.
    if (AlgID != 28704)
    {
      result = false;
    }
    else
    {
      result = true;
    }
    return result;
  }

  protected static boolean isAlgorithmSupported(Class<?> c, byte[] AlgOID) throws ClassNotFoundException
  {
    return TElBuiltInSymmetricCrypto.isAlgorithmSupported(c, AlgOID);
  }

  protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> c, byte[] AlgOID)
  {
    // Same content comparison against SB_OID_SEED that validateOID uses, without the mode check.
    return SBUtils.compareContent(AlgOID, TByteArrayConst.assign_2(SBConstants.SB_OID_SEED));
  }

  protected static boolean streamCipher(Class<?> c)
  {
    return TElBuiltInSymmetricCrypto.streamCipher(c);
  }

  protected static boolean streamCipher__fpcvirtualclassmethod__(Class<?> c)
  {
    // No answer of its own: this reports the base class result.
    return TElBuiltInSymmetricCrypto.streamCipher__fpcvirtualclassmethod__(c);
  }

  static
  {
    fpc_init_typed_consts_helper();
  }
}
