/*
 * Adapts the SBSerpent block routines to the TElBuiltInSymmetricCrypto framework. The constructors
 * check the algorithm id (28693 or 28700–28702) or one of three Serpent CBC OIDs, then fix the key
 * size and the 16-byte block size. setKeyMaterial checks the IV and key lengths before passing the
 * material to the base class. The expand hooks fill FKey from the key bytes, and
 * encryptBlock16/decryptBlock16 then run each block through SBSerpent with whatever FKey holds at
 * that time. The static create overloads reach the matching create__fpcvirtualclassmethod__
 * through procedure-variable wrappers, and the other static members report supported ids and OIDs
 * and their default key and block lengths.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

class TElBuiltInSerpentSymmetricCrypto extends TElBuiltInSymmetricCrypto
{
	/**
	 * Key schedule filled by SBSerpent.expandKey, with 33 rows of four ints. Encryption and
	 * decryption share it because both expand hooks write this same array.
	 */
	protected int[/*0..32*/][/*0..3*/] FKey = new int[33][4];

	static {
		fpc_init_typed_consts_helper();
	}

	// 28700, 28701 and 28702 use 128-, 192- and 256-bit keys; 28693 has no fixed key size
	private static TSBBuiltInSymmetricCryptoMode checkAlgorithm(int AlgID, TSBBuiltInSymmetricCryptoMode Mode)
		throws EElSymmetricCryptoError
	{
		// Rejects any id outside the four this class handles. Mode is returned unchanged, so on
		// the id path any mode is accepted, unlike the OID path.
		if (AlgID != 28693 &&
			AlgID != 28700 &&
			AlgID != 28701 &&
			AlgID != 28702)
			throw new EElSymmetricCryptoError(SBStrUtils.format("Unsupported algorithm (%d)", new Object[]{AlgID}));
		return Mode;
	}

    private static TSBBuiltInSymmetricCryptoMode checkOid(byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode)
		throws EElSymmetricCryptoError
	{
		// The OID must match one of the three Serpent CBC constants byte for byte. For example,
		// the 192-bit OID passes here and the constructor later sets FKeySize to 24.
		if (!SBUtils.compareContent(AlgOID,	TByteArrayConst.assign_2(SBConstants.SB_OID_SERPENT128_CBC)) &&
			!SBUtils.compareContent(AlgOID, TByteArrayConst.assign_2(SBConstants.SB_OID_SERPENT192_CBC)) &&
			!SBUtils.compareContent(AlgOID, TByteArrayConst.assign_2(SBConstants.SB_OID_SERPENT256_CBC)))
			throw new EElSymmetricCryptoError(SBStrUtils.format("Unsupported algorithm (%s)", new Object[]{SBStrUtils.oidToStr( AlgOID)}));
		// the accepted modes are both run as CBC
		switch (Mode.fpcOrdinal())
		{
			// Only ordinals 0 and 2 pass. This runs inside the super call argument, so any other
			// ordinal throws before the base constructor starts.
			case 0:
			case 2:
			{
				return TSBBuiltInSymmetricCryptoMode.cmCBC;
			}
			default:
			{
				throw new EElSymmetricCryptoError("Invalid cipher mode of operation");
			}

		}
	}

    @Override
    public void setKeyMaterial(TElCustomCryptoKey Material)
		throws EElSymmetricCryptoError
	{
		// The IV is optional: null or empty gives length 0 and passes; otherwise it must be
		// exactly 16 bytes, one block.
		byte[] iv = Material.getIV();
		int len = iv != null ? iv.length : 0;
		if (len != 0 && len != 16)
			throw new EElSymmetricCryptoError("Invalid key material");
		// The key value must be 16, 24 or 32 bytes, and null counts as length 0 and is rejected;
		// for example, a 20-byte key throws. The length is not compared with FKeySize, so any of
		// the three sizes is accepted on any instance.
		byte[] value = Material.getValue();
		len = value != null ? value.length : 0;
		if ((len != 16) && (len != 24) && (len != 32))
			throw new EElSymmetricCryptoError("Invalid key material");
		// The base class stores the material only after both checks have passed.
		super.setKeyMaterial(Material);
	}

    @Override
    protected void encryptBlock16(int B0[], int B1[], int B2[], int B3[])
	{
		// Works on private copies of the four word arrays and writes them back after SBSerpent
		// returns. The caller's arrays therefore change only once the whole block call has
		// finished.
		int[] B_0 = new int[B0.length];
		int[] B_1 = new int[B1.length];
		int[] B_2 = new int[B2.length];
		int[] B_3 = new int[B3.length];
		
		System.arraycopy(B0, 0, B_0, 0, B0.length);
		System.arraycopy(B1, 0, B_1, 0, B1.length);
		System.arraycopy(B2, 0, B_2, 0, B2.length);
		System.arraycopy(B3, 0, B_3, 0, B3.length);
		
		// Uses FKey as last set by one of the expand hooks, so a key must have been expanded
		// before this is called.
		SBSerpent.encryptBlock(B_0, B_1, B_2, B_3, FKey);
		
		System.arraycopy(B_0, 0, B0, 0, B_0.length);
		System.arraycopy(B_1, 0, B1, 0, B_1.length);
		System.arraycopy(B_2, 0, B2, 0, B_2.length);
		System.arraycopy(B_3, 0, B3, 0, B_3.length);
	}

    @Override
    protected void decryptBlock16(int B0[], int B1[], int B2[], int B3[])
	{
		// Mirrors encryptBlock16 with the same copy-in and copy-out steps, but calls decryptBlock.
		// Both expand hooks build the same schedule, so this uses the same FKey.
		int[] B_0 = new int[B0.length];
		int[] B_1 = new int[B1.length];
		int[] B_2 = new int[B2.length];
		int[] B_3 = new int[B3.length];

		System.arraycopy(B0, 0, B_0, 0, B0.length);
		System.arraycopy(B1, 0, B_1, 0, B1.length);
		System.arraycopy(B2, 0, B_2, 0, B2.length);
		System.arraycopy(B3, 0, B_3, 0, B3.length);

		SBSerpent.decryptBlock(B_0, B_1, B_2, B_3, FKey);

		System.arraycopy(B_0, 0, B0, 0, B_0.length);
		System.arraycopy(B_1, 0, B1, 0, B_1.length);
		System.arraycopy(B_2, 0, B2, 0, B_2.length);
		System.arraycopy(B_3, 0, B3, 0, B_3.length);
	}

    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> cls, int AlgID)
	{
		// Same id set as checkAlgorithm, but it answers false instead of throwing, so callers can
		// probe before constructing.
		switch (AlgID)
		{
			case 28693:
			case 28700:
			case 28701:
			case 28702:
			{
				return true;
			}
			default:
			{
				return false;
			}
		}
	}

	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> cls, byte[] AlgOID)
	{
		// OID counterpart. No mode is checked here, so an OID reported as supported can still be
		// rejected by the constructor for a mode ordinal other than 0 or 2.
		return SBUtils.compareContent(AlgOID, TByteArrayConst.assign_2(SBConstants.SB_OID_SERPENT128_CBC)) || SBUtils.compareContent(AlgOID, TByteArrayConst.assign_2(SBConstants.SB_OID_SERPENT192_CBC)) ||
            SBUtils.compareContent(AlgOID, TByteArrayConst.assign_2(SBConstants.SB_OID_SERPENT256_CBC));
	}

    @Override
    protected void expandKeyForEncryption()
	{
		// Reads the raw key bytes from FKeyMaterial, so key material must be set first. The
		// decryption hook below does exactly the same expansion.
		SBSerpent.expandKey(FKeyMaterial.getValue(), FKey);
	}

    @Override
    protected void expandKeyForDecryption()
	{
		SBSerpent.expandKey(FKeyMaterial.getValue(), FKey);
	}

	protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<?> cls, int AlgID, int[] KeyLen, int[] BlockLen)
	{
		// Ids 28700–28702 return a fixed key length with a 16-byte block. Every other id falls
		// through with key length 0, including 28693 and unknown ids of 28700 or more.
		if (AlgID >= 28700)
			switch (AlgID)
			{
				case 28700:
				{
					KeyLen[0] = 16;
					BlockLen[0] = 16;
					return;
				}
				case 28701:
				{
					KeyLen[0] = 24;
					BlockLen[0] = 16;
					return;
				}
				case 28702:
				{
					KeyLen[0] = 32;
					BlockLen[0] = 16;
					return;
				}

			}
		KeyLen[0] = 0;
		// Only 28693 keeps a 16-byte block alongside key length 0. An unknown id such as 5 yields
		// 0 for both.
		switch (AlgID)
		{
			case 28693:
			{
				BlockLen[0] = 16;
				break;
			}
			default:
			{
				BlockLen[0] = 0;
				break;
			}

		}
	}

    protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<?> cls, byte[] OID, int[] KeyLen, int[] BlockLen)
	{
		// The lengths depend on which of the three OID constants matches. An unknown OID gets 0
		// for both, as in the id version.
		if (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_SERPENT128_CBC)))
		{
			KeyLen[0] = 16;
			BlockLen[0] = 16;
		}
		else
		if (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_SERPENT192_CBC)))
		{
			KeyLen[0] = 24;
			BlockLen[0] = 16;
		}
		else
		if (SBUtils.compareContent( OID, TByteArrayConst.assign_2(SBConstants.SB_OID_SERPENT256_CBC)))
		{
			KeyLen[0] = 32;
			BlockLen[0] = 16;
		}
		else
		{
			KeyLen[0] = 0;
			BlockLen[0] = 0;
		}
	}

    public TElBuiltInSerpentSymmetricCrypto(int AlgID, TSBBuiltInSymmetricCryptoMode Mode)
		throws EElSymmetricCryptoError {
		// checkAlgorithm runs inside the super argument, so an unsupported id throws before base
		// construction. The final else can therefore only be 28702, which gives 32.
		super(checkAlgorithm(AlgID, Mode));
		if (AlgID == 28693)
			FKeySize = 0;
		else
		if (AlgID == 28700)
			FKeySize = 16;
		else if (AlgID == 28701)
			FKeySize = 24;
		else
			FKeySize = 32;
		FBlockSize = 16;
	}

	public TElBuiltInSerpentSymmetricCrypto(byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode)
		throws EElSymmetricCryptoError
	{
		// checkOid both validates the OID and turns the mode into CBC before the base constructor
		// sees it. After that check only the 256-bit OID is left for the final else.
		super(checkOid( AlgOID, Mode));
		if (SBUtils.compareContent( AlgOID, TByteArrayConst.assign_2(SBConstants.SB_OID_SERPENT128_CBC)))
			FKeySize = 16;
		else if (SBUtils.compareContent(AlgOID, TByteArrayConst.assign_2(SBConstants.SB_OID_SERPENT192_CBC)))
			FKeySize = 24;
		else
			FKeySize = 32;
		FBlockSize = 16;
	}

	/**
	 * Mode-only constructor: no id or OID check is made, the mode is passed as given, and a
	 * 16-byte key with 16-byte blocks is assumed.
	 */
	public TElBuiltInSerpentSymmetricCrypto(TSBBuiltInSymmetricCryptoMode Mode) {
		super(Mode);
		FKeySize = 16;
		FBlockSize = 16;
	}

	/**
	 * Sets neither FKeySize nor FBlockSize; both keep whatever the base class's no-argument
	 * construction leaves.
	 */
	public TElBuiltInSerpentSymmetricCrypto() {
	}

	/**
	 * Procedure-variable wrapper. invoke packs AlgID and Mode into an Object array for
	 * invokeObjectFunc and casts the result to this class.
	 */
	private static final class __fpc_virtualclassmethod_pv_t1064 extends FpcBaseProcVarType
	{
		public __fpc_virtualclassmethod_pv_t1064() {
			super();
		}

		public __fpc_virtualclassmethod_pv_t1064(Object inst, String methodName, Class<?>[] argTypes) {
			super(inst, methodName, argTypes);
		}

		public __fpc_virtualclassmethod_pv_t1064(TMethod meth) {
			super(meth);
		}

		public final TElBuiltInSerpentSymmetricCrypto invoke(int AlgID, TSBBuiltInSymmetricCryptoMode Mode) {
			return (TElBuiltInSerpentSymmetricCrypto)invokeObjectFunc(new Object[] {
			AlgID,
			Mode});
		}
	}

	public static TElBuiltInSerpentSymmetricCrypto create(Class<?> cls, int AlgID, TSBBuiltInSymmetricCryptoMode Mode) {
		// Binds the wrapper to cls, the name create__fpcvirtualclassmethod__ and the parameter
		// types Class, int and the mode type, then invokes it with the id and mode.
		return (new __fpc_virtualclassmethod_pv_t1064(cls, "create__fpcvirtualclassmethod__", new Class<?>[] {
			Class.class,
			Integer.TYPE,
			TSBBuiltInSymmetricCryptoMode.class}
)).invoke(AlgID,
		Mode);
	}

		private static final class __fpc_virtualclassmethod_pv_t1074 extends FpcBaseProcVarType
	{
		public __fpc_virtualclassmethod_pv_t1074() {
			super();
		}

		public __fpc_virtualclassmethod_pv_t1074(Object inst, String methodName, Class<?>[] argTypes) {
			super(inst, methodName, argTypes);
		}

		public __fpc_virtualclassmethod_pv_t1074(TMethod meth) {
			super(meth);
		}

		public final TElBuiltInSerpentSymmetricCrypto invoke(byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode) {
			return (TElBuiltInSerpentSymmetricCrypto)invokeObjectFunc(new Object[] {
			AlgOID,
			Mode});
		}
	}

	public static TElBuiltInSerpentSymmetricCrypto create(Class<?> cls, byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode)
			throws ClassNotFoundException {
		// Class.forName("[B") returns the Class object for byte[], which is why this overload
		// declares ClassNotFoundException.
		return (new __fpc_virtualclassmethod_pv_t1074(cls, "create__fpcvirtualclassmethod__", new Class<?>[] {
			Class.class,
			Class.forName("[B"),
			TSBBuiltInSymmetricCryptoMode.class}
)).invoke(AlgOID,
		Mode);
	}

		private static final class __fpc_virtualclassmethod_pv_t1084 extends FpcBaseProcVarType
	{
		public __fpc_virtualclassmethod_pv_t1084() {
			super();
		}

		public __fpc_virtualclassmethod_pv_t1084(Object inst, String methodName, Class<?>[] argTypes) {
			super(inst, methodName, argTypes);
		}

		public __fpc_virtualclassmethod_pv_t1084(TMethod meth) {
			super(meth);
		}

		public final TElBuiltInSerpentSymmetricCrypto invoke(TSBBuiltInSymmetricCryptoMode Mode) {
			return (TElBuiltInSerpentSymmetricCrypto)invokeObjectFunc(new Object[] {
			Mode});
		}
	}

	public static TElBuiltInSerpentSymmetricCrypto create(Class<?> cls, TSBBuiltInSymmetricCryptoMode Mode) {
		// Same pattern with the mode as the only argument after Class.
		return (new __fpc_virtualclassmethod_pv_t1084(cls, "create__fpcvirtualclassmethod__", new Class<?>[] {
			Class.class,
			TSBBuiltInSymmetricCryptoMode.class}
)).invoke(Mode);
	}

	/**
	 * Named targets of the create wrappers. Each one just calls the matching constructor, so any
	 * validation error comes from that constructor.
	 */
	public static TElBuiltInSerpentSymmetricCrypto create__fpcvirtualclassmethod__(Class<?> cls, int AlgID, TSBBuiltInSymmetricCryptoMode Mode)
			throws EElSymmetricCryptoError {
		return new TElBuiltInSerpentSymmetricCrypto(AlgID, Mode);
	}

	public static TElBuiltInSerpentSymmetricCrypto create__fpcvirtualclassmethod__(Class<?> cls, TSBBuiltInSymmetricCryptoMode Mode) {
		return new TElBuiltInSerpentSymmetricCrypto(Mode);
	}

	public static TElBuiltInSerpentSymmetricCrypto create__fpcvirtualclassmethod__(Class<?> cls, byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode)
			throws EElSymmetricCryptoError {
		return new TElBuiltInSerpentSymmetricCrypto(AlgOID, Mode);
	}

	/**
	 * These static overloads forward to the base class with cls unchanged. The Serpent-specific
	 * answers are in the __fpcvirtualclassmethod__ versions above.
	 */
	protected static boolean isAlgorithmSupported(Class<?> cls, int AlgID) {
		return TElBuiltInSymmetricCrypto.isAlgorithmSupported(cls, AlgID);
	}

	protected static boolean isAlgorithmSupported(Class<?> cls, byte[] AlgOID)
			throws ClassNotFoundException {
		return TElBuiltInSymmetricCrypto.isAlgorithmSupported(cls, AlgOID);
	}

	protected static boolean streamCipher(Class<?> cls) {
		return TElBuiltInSymmetricCrypto.streamCipher(cls);
	}

	protected static void getDefaultKeyAndBlockLengths(Class<?> cls, int AlgID, int[] KeyLen, int[] BlockLen) {
		// Copies the out-parameters in, lets the base class fill the copies, then copies them
		// back. Results reach the caller's arrays only after the base call returns, and array
		// lengths stay the same.
		int[] keyLen = new int[KeyLen.length];
		System.arraycopy(KeyLen, 0, keyLen, 0, KeyLen.length);
		int[] blockLen = new int[BlockLen.length];
		System.arraycopy(BlockLen, 0, blockLen, 0, BlockLen.length);

		TElBuiltInSymmetricCrypto.getDefaultKeyAndBlockLengths(cls, AlgID, keyLen, blockLen);

		System.arraycopy(keyLen, 0, KeyLen, 0, keyLen.length);
		System.arraycopy(blockLen, 0, BlockLen, 0, blockLen.length);
	}

	protected static void getDefaultKeyAndBlockLengths(Class<?> cls, byte[] OID, int[] KeyLen, int[] BlockLen)
			throws ClassNotFoundException {
		// OID version of the same copy-in, copy-out step. The ClassNotFoundException is declared
		// because of the base call.
		int[] keyLen = new int[KeyLen.length];
		System.arraycopy(KeyLen, 0, keyLen, 0, KeyLen.length);
		int[] blockLen = new int[BlockLen.length];
		System.arraycopy(BlockLen, 0, blockLen, 0, BlockLen.length);

		TElBuiltInSymmetricCrypto.getDefaultKeyAndBlockLengths(cls, OID, keyLen, blockLen);

		System.arraycopy(keyLen, 0, KeyLen, 0, keyLen.length);
		System.arraycopy(blockLen, 0, BlockLen, 0, blockLen.length);
	}

	protected static boolean streamCipher__fpcvirtualclassmethod__(Class<?> cls) {
		return TElBuiltInSymmetricCrypto.streamCipher__fpcvirtualclassmethod__(cls);
	}

	/**
	 * Empty, so the call in the static initializer sets up nothing when the class loads.
	 */
	public static void fpc_init_typed_consts_helper() {
	}
}
