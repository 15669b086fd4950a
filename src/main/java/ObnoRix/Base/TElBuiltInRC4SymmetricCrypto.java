/*
 * Implements the stream cipher behind the built-in symmetric crypto interface, keeping one SBRC4
 * context that key setup fills and every block call advances. setKeyMaterial checks the key, and
 * expandKeyForEncryption and expandKeyForDecryption both run the same setup. encryptStreamBlock
 * and decryptStreamBlock both XOR the next keystream bytes, so the same call order on both sides
 * gives matching output. The static class methods come in pairs: the __fpcvirtualclassmethod__
 * versions give this class's own answers, and the plain versions hand the class on to
 * TElBuiltInSymmetricCrypto.
 */
package ObnoRix.Base;

/**
 * RC4 stream cipher (algorithm 28673, SB_OID_RC4) for the built-in provider, over SBRC4. Keys of
 * 1 to 32 bytes; no IV. The first SkipKeystreamBytes bytes of the keystream are discarded after
 * each key setup (RC4-drop[n]).
 */
class TElBuiltInRC4SymmetricCrypto extends TElBuiltInSymmetricCrypto
{
  /**
   * Shared by key setup and all block calls; its keystream position carries over between calls, so
   * blocks must be processed in stream order.
   */
  protected TRC4Context FContext = new TRC4Context();
  /**
   * Zero or a negative value skips nothing.
   */
  protected int FSkipKeystreamBytes;

  static
  {
    fpc_init_typed_consts_helper();
  }

  public final int getSkipKeystreamBytes()
  {
    return FSkipKeystreamBytes;
  }

  public final void setSkipKeystreamBytes(int Value)
  {
    FSkipKeystreamBytes = Value;
  }

  /**
   * The key must hold 1 to 32 bytes; any IV is ignored.
   */
  public void setKeyMaterial(TElCustomCryptoKey Material) throws EElSymmetricCryptoError
  {
    // A null value counts as length 0 and is rejected: for example, a 5-byte key passes, while 0
    // or 33 bytes throw.
    int l = Material.getValue() == null ? 0 : Material.getValue().length;
    if ((l < 1) || (l > 32))
      throw new EElSymmetricCryptoError("Invalid key material");
    super.setKeyMaterial(Material);
  }

  /**
   * Both directions start the same keystream: the key is set up and the skipped bytes are
   * consumed.
   */
  protected void expandKeyForEncryption()
  {
    SBRC4.initialize(FContext, FKeyMaterial.getValue());
    // Discarding works by encrypting FSkipKeystreamBytes zero bytes and dropping the result: for
    // example, 768 moves the context 768 bytes on.
    if (FSkipKeystreamBytes > 0)
    {
      byte[][] outRef = { new byte[0] };
      SBRC4.encrypt(FContext, new byte[FSkipKeystreamBytes], outRef, FSkipKeystreamBytes);
    }
  }

  protected void expandKeyForDecryption()
  {
    expandKeyForEncryption();
  }

  /**
   * Processes Size bytes of Buffer from Index into OutBuffer[0] at OutIndex; SBRC4 works on whole
   * arrays, so the bytes pass through scratch buffers.
   */
  protected void encryptStreamBlock(byte[] Buffer, int Index, byte[][] OutBuffer, int OutIndex, int Size)
  {
    // A zero or negative Size writes nothing and leaves the keystream where it is.
    if (Size <= 0)
      return;
    // Size bytes are copied out, encrypted and copied back, so Buffer and OutBuffer[0] may be the
    // same array.
    byte[] InBuf = new byte[Size];
    SBUtils.sbMove(Buffer, Index, InBuf, 0, Size);
    byte[][] outRef = { new byte[0] };
    SBRC4.encrypt(FContext, InBuf, outRef, Size);
    SBUtils.sbMove(outRef[0], 0, OutBuffer[0], OutIndex, Size);
  }

  protected void decryptStreamBlock(byte[] Buffer, int Index, byte[][] OutBuffer, int OutIndex, int Size)
  {
    // RC4 applies the same keystream XOR in both directions.
    encryptStreamBlock(Buffer, Index, OutBuffer, OutIndex, Size);
  }

  protected static boolean streamCipher__fpcvirtualclassmethod__(Class<?> cls)
  {
    return true;
  }

  protected static boolean streamCipher(Class<?> cls)
  {
    return TElBuiltInSymmetricCrypto.streamCipher(cls);
  }

  protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> cls, int AlgID)
  {
    return AlgID == 28673;
  }

  protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> cls, byte[] AlgOID)
  {
    return SBUtils.compareContent(AlgOID, TByteArrayConst.assign_2(SBConstants.SB_OID_RC4));
  }

  protected static boolean isAlgorithmSupported(Class<?> cls, int AlgID)
  {
    return TElBuiltInSymmetricCrypto.isAlgorithmSupported(cls, AlgID);
  }

  protected static boolean isAlgorithmSupported(Class<?> cls, byte[] AlgOID) throws ClassNotFoundException
  {
    return TElBuiltInSymmetricCrypto.isAlgorithmSupported(cls, AlgOID);
  }

  /**
   * A 16-byte (128-bit) key and no IV.
   */
  protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<?> cls, int AlgID, int[] KeyLen, int[] BlockLen)
  {
    KeyLen[0] = 16;
    BlockLen[0] = 0;
  }

  protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<?> cls, byte[] OID, int[] KeyLen, int[] BlockLen)
  {
    KeyLen[0] = 16;
    BlockLen[0] = 0;
  }

  protected static void getDefaultKeyAndBlockLengths(Class<?> cls, int AlgID, int[] KeyLen, int[] BlockLen)
  {
    TElBuiltInSymmetricCrypto.getDefaultKeyAndBlockLengths(cls, AlgID, KeyLen, BlockLen);
  }

  protected static void getDefaultKeyAndBlockLengths(Class<?> cls, byte[] OID, int[] KeyLen, int[] BlockLen) throws ClassNotFoundException
  {
    TElBuiltInSymmetricCrypto.getDefaultKeyAndBlockLengths(cls, OID, KeyLen, BlockLen);
  }

  public TElBuiltInRC4SymmetricCrypto(int AlgID, TSBBuiltInSymmetricCryptoMode Mode) throws EElSymmetricCryptoError
  {
    // For an unsupported id the mode is replaced by cmDefault, and then the constructor throws, so
    // no object is built.
    super((AlgID != 28673) ? TSBBuiltInSymmetricCryptoMode.cmDefault : Mode);
    if (AlgID != 28673)
      throw new EElSymmetricCryptoError(SBStrUtils.format("Unsupported algorithm (%d)", new Object[]{Integer.valueOf(AlgID)}));
    // Every constructor that takes a mode sets FKeySize 0 and FBlockSize 1.
    FKeySize = 0;
    FBlockSize = 1;
  }

  public TElBuiltInRC4SymmetricCrypto(byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode) throws EElSymmetricCryptoError
  {
    super(TSBBuiltInSymmetricCryptoMode.cmDefault);
    if (!SBUtils.compareContent(AlgOID, TByteArrayConst.assign_2(SBConstants.SB_OID_RC4)))
      throw new EElSymmetricCryptoError(SBStrUtils.format("Unsupported algorithm (%s)", new Object[]{SBStrUtils.oidToStr(AlgOID)}));
    // Keeps the caller's OID array as FOID.
    FOID = AlgOID;
    FKeySize = 0;
    FBlockSize = 1;
  }

  public TElBuiltInRC4SymmetricCrypto(TSBBuiltInSymmetricCryptoMode Mode)
  {
    super(Mode);
    FKeySize = 0;
    FBlockSize = 1;
  }

  public TElBuiltInRC4SymmetricCrypto()
  {
  }

  /**
   * Each create variant just calls the matching constructor, so the AlgID and OID checks and their
   * exceptions still apply.
   */
  public static TElBuiltInRC4SymmetricCrypto create__fpcvirtualclassmethod__(Class<?> cls, int AlgID, TSBBuiltInSymmetricCryptoMode Mode) throws EElSymmetricCryptoError
  {
    return new TElBuiltInRC4SymmetricCrypto(AlgID, Mode);
  }

  public static TElBuiltInRC4SymmetricCrypto create__fpcvirtualclassmethod__(Class<?> cls, TSBBuiltInSymmetricCryptoMode Mode)
  {
    return new TElBuiltInRC4SymmetricCrypto(Mode);
  }

  public static TElBuiltInRC4SymmetricCrypto create__fpcvirtualclassmethod__(Class<?> cls, byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode) throws EElSymmetricCryptoError
  {
    return new TElBuiltInRC4SymmetricCrypto(AlgOID, Mode);
  }

  public static void fpc_init_typed_consts_helper()
  {
  }
}
