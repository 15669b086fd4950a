/*
 * Implements CAST-128 as a built-in symmetric cipher with an 8-byte block and a 16-byte key. A
 * constructor checks the algorithm ID or OID and sets the block and key sizes. setKeyMaterial
 * validates the key and IV before handing them to the base class. The expand methods fill the
 * shared FKey schedule, which encryptBlock8 and decryptBlock8 then pass to SBCAST128. Static
 * create overloads bind a create__fpcvirtualclassmethod__ method on a given class object by name
 * and invoke it to build an instance.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

class TElBuiltInCAST128SymmetricCrypto extends TElBuiltInSymmetricCrypto
{
	/**
	 * Key schedule filled by SBCAST128.expandKey and read by both block methods, so an expand
	 * method must run before any block is processed.
	 */
	protected int[]/*static_array*/ FKey = new int[32];
	
	public void setKeyMaterial(TElCustomCryptoKey Material) throws EElSymmetricCryptoError
	{
		int IVLength;
		byte[] IV = Material.getIV();
		// A null IV counts as length 0, so a missing IV and an empty IV are treated the same.
		IVLength = (IV != null) ? IV.length : 0;
		// The IV may be absent or exactly one 8-byte block; a 12-byte IV, for example, is
		// rejected.
		if ((IVLength != 0) && (IVLength != 8))
			throw new EElSymmetricCryptoError("Invalid key material");
		byte[] Value = Material.getValue();
		// The key must be exactly 16 bytes; a null value counts as length 0 and fails, as does a
		// 5-byte key.
		if (((Value != null) ? Value.length : 0) != 16)
			throw new EElSymmetricCryptoError("Invalid key material");
		// The base class is only given material that has passed both length checks.
		super.setKeyMaterial(Material);
	}
	protected void encryptBlock8(int[] B0, int[] B1)
	{
		// Works on the two int arrays in place, using whatever schedule FKey holds at the time of
		// the call.
		SBCAST128.encrypt16(B0, B1, (int[])FKey);
	}
	protected void decryptBlock8(int[] B0, int[] B1)
	{
		SBCAST128.decrypt16(B0, B1, (int[])FKey);
	}
	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> __fpcvirtualclassmethodobj__,int AlgID)
	{
		boolean result;
		// 28691 is the CAST-128 algorithm identifier
		result = (AlgID == 28691);
		return result;
	}
	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> __fpcvirtualclassmethodobj__,byte[] AlgOID)
	{
		boolean result;
		// Matches only when the byte content equals the CAST5-CBC OID constant.
		result = SBUtils.compareContent(AlgOID, TByteArrayConst.assign_2(SBConstants.SB_OID_CAST5_CBC));
		return result;
	}
	public TElBuiltInCAST128SymmetricCrypto(int AlgID, TSBBuiltInSymmetricCryptoMode Mode) throws 
			EElSymmetricCryptoError
	{
		// Java requires the super call first, so the mode is picked inline; an unsupported ID gets
		// cmDefault and is then rejected by the throw below.
		super((AlgID != 28691) ? TSBBuiltInSymmetricCryptoMode.cmDefault : Mode);
		if (AlgID != 28691)
			throw new EElSymmetricCryptoError(SBStrUtils.format("Unsupported algorithm (%d)", 
				new Object[]{Integer.valueOf(AlgID)}));
		// These values override whatever defaults the base constructor set.
		FBlockSize = 8;
		FKeySize = 16;
	}
	public TElBuiltInCAST128SymmetricCrypto(byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode) throws 
			EElSymmetricCryptoError
	{
		// The mode handed to the base is chosen from the OID match alone: cmCBC on a match,
		// otherwise cmDefault before the throw that follows.
		super(
			(SBUtils.compareContent(AlgOID, TByteArrayConst.assign_2(SBConstants.SB_OID_CAST5_CBC)))
			 ? TSBBuiltInSymmetricCryptoMode.cmCBC : TSBBuiltInSymmetricCryptoMode.cmDefault);
		if (!SBUtils.compareContent(AlgOID, TByteArrayConst.assign_2(SBConstants.SB_OID_CAST5_CBC)))
			throw new EElSymmetricCryptoError(SBStrUtils.format("Unsupported algorithm (%s)", 
				new Object[]{SBStrUtils.oidToStr(AlgOID)}));
		// The Mode argument is only validated here; ordinals 0 and 2 are accepted, and any other
		// ordinal throws.
		switch (Mode.fpcOrdinal())
		{
			case 0 : case 2 :
				;
				break;
			default : 
				throw new EElSymmetricCryptoError("Invalid cipher mode of operation");
		}
		// The OID reference is stored as passed, so a caller who changes the array later changes
		// FOID.
		FOID = AlgOID;
		FBlockSize = 8;
		FKeySize = 16;
	}
	public TElBuiltInCAST128SymmetricCrypto(TSBBuiltInSymmetricCryptoMode Mode)
	{
		super(Mode);
		FBlockSize = 8;
		FKeySize = 16;
	}
	
	protected void expandKeyForEncryption()
	{
		// Builds the schedule from the raw key bytes of the stored material, which setKeyMaterial
		// has already checked to be 16 bytes long.
		SBCAST128.expandKey(FKeyMaterial.getValue(), FKey);
	}
	
	protected void expandKeyForDecryption()
	{
		// Makes the same call as the encryption path, so a single schedule serves both directions.
		SBCAST128.expandKey(FKeyMaterial.getValue(), FKey);
	}
	/**
	 * Returns 16 and 8 whatever AlgID is, without checking that it is supported.
	 */
	protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<?> __fpcvirtualclassmethodobj__,int AlgID, int[] KeyLen, 
			int[] BlockLen)
	{
		KeyLen[0] = 16;
		BlockLen[0] = 8;
	}
	/**
	 * Like the AlgID overload, ignores the OID and always writes 16 and 8.
	 */
	protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<?> __fpcvirtualclassmethodobj__,byte[] OID, int[] KeyLen, 
			int[] BlockLen)
	{
		KeyLen[0] = 16;
		BlockLen[0] = 8;
	}
	public TElBuiltInCAST128SymmetricCrypto()
	{
		super();
	}
	public static TElBuiltInCAST128SymmetricCrypto create(Class<?> __fpcvirtualclassmethodobj__,
			final int AlgID, final TSBBuiltInSymmetricCryptoMode Mode)
	{
		// An empty holder that receives the bound method through fpcDeepCopy.
		CreateByAlgIDProc __fpcvirtualclassmethodbody__ = new CreateByAlgIDProc();
		((CreateByAlgIDProc)new CreateByAlgIDProc(__fpcvirtualclassmethodobj__, "create__fpcvirtualclassmethod__",
			new Class[]{Class.class, int.class, TSBBuiltInSymmetricCryptoMode.class})).fpcDeepCopy(__fpcvirtualclassmethodbody__);
		// The invoke call forwards AlgID and Mode and casts the reflected result back to this
		// class.
		return (__fpcvirtualclassmethodbody__.invoke(AlgID,Mode));
	}
	public static TElBuiltInCAST128SymmetricCrypto create(Class<?> __fpcvirtualclassmethodobj__,
			final TSBBuiltInSymmetricCryptoMode Mode)
	{
		CreateByModeProc __fpcvirtualclassmethodbody__ = new CreateByModeProc();
		((CreateByModeProc)new CreateByModeProc(__fpcvirtualclassmethodobj__, "create__fpcvirtualclassmethod__",
			new Class[]{Class.class, TSBBuiltInSymmetricCryptoMode.class})).fpcDeepCopy(__fpcvirtualclassmethodbody__);
		return (__fpcvirtualclassmethodbody__.invoke(Mode));
	}
	public static TElBuiltInCAST128SymmetricCrypto create(Class<?> __fpcvirtualclassmethodobj__,
			final byte[] AlgOID, final TSBBuiltInSymmetricCryptoMode Mode) throws ClassNotFoundException
	{
		CreateByOIDProc __fpcvirtualclassmethodbody__ = new CreateByOIDProc();
		((CreateByOIDProc)new CreateByOIDProc(__fpcvirtualclassmethodobj__, "create__fpcvirtualclassmethod__",
			new Class[]{Class.class, Class.forName("[B"), TSBBuiltInSymmetricCryptoMode.class})).fpcDeepCopy(__fpcvirtualclassmethodbody__);
		return (__fpcvirtualclassmethodbody__.invoke(AlgOID,Mode));
	}
	public static TElBuiltInCAST128SymmetricCrypto create__fpcvirtualclassmethod__(Class<?> __fpcvirtualclassmethodobj__,int AlgID, 
			TSBBuiltInSymmetricCryptoMode Mode) throws EElSymmetricCryptoError
	{
		TElBuiltInCAST128SymmetricCrypto result;
		result = new TElBuiltInCAST128SymmetricCrypto(AlgID,Mode);
		return result;
	}
	public static TElBuiltInCAST128SymmetricCrypto create__fpcvirtualclassmethod__(Class<?> __fpcvirtualclassmethodobj__,
			TSBBuiltInSymmetricCryptoMode Mode)
	{
		TElBuiltInCAST128SymmetricCrypto result;
		result = new TElBuiltInCAST128SymmetricCrypto(Mode);
		return result;
	}
	public static TElBuiltInCAST128SymmetricCrypto create__fpcvirtualclassmethod__(Class<?> __fpcvirtualclassmethodobj__,byte[] AlgOID, 
			TSBBuiltInSymmetricCryptoMode Mode) throws EElSymmetricCryptoError
	{
		TElBuiltInCAST128SymmetricCrypto result;
		result = new TElBuiltInCAST128SymmetricCrypto(AlgOID,Mode);
		return result;
	}
	

	public static void fpc_init_typed_consts_helper()
	{
	}
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	protected static void getDefaultKeyAndBlockLengths(Class<?> __fpcvirtualclassmethodobj__,int AlgID, int[] KeyLen, 
			int[] BlockLen)
	{
		// The base method writes into the one-element locals; the results are copied back
		// afterwards, so a caller passing KeyLen = {0} gets the base class's value in KeyLen[0].
		int[] local = new int[]{KeyLen[0]};
		int[] local2 = new int[]{BlockLen[0]};
		// Calls the base class's static version explicitly, so CAST128's fixed 16/8 override is
		// not used on this path.
		TElBuiltInSymmetricCrypto.getDefaultKeyAndBlockLengths(__fpcvirtualclassmethodobj__,AlgID, local, local2);
		KeyLen[0] = local[0];
		BlockLen[0] = local2[0];
	}
	protected static void getDefaultKeyAndBlockLengths(Class<?> __fpcvirtualclassmethodobj__,byte[] OID, int[] KeyLen, 
			int[] BlockLen) throws ClassNotFoundException
	{
		// Uses the same copy-in and copy-out pattern as the AlgID overload, around the base's OID
		// version.
		int[] local = new int[]{KeyLen[0]};
		int[] local2 = new int[]{BlockLen[0]};
		TElBuiltInSymmetricCrypto.getDefaultKeyAndBlockLengths(__fpcvirtualclassmethodobj__,OID, local, local2);
		KeyLen[0] = local[0];
		BlockLen[0] = local2[0];
	}
	protected static boolean isAlgorithmSupported(Class<?> __fpcvirtualclassmethodobj__,int AlgID)
	{
		boolean result;
		// Delegates to the base class, so the result may differ from the 28691 check above.
		result = TElBuiltInSymmetricCrypto.isAlgorithmSupported(__fpcvirtualclassmethodobj__,AlgID);
		return result;
	}
	protected static boolean isAlgorithmSupported(Class<?> __fpcvirtualclassmethodobj__,byte[] AlgOID) throws 
			ClassNotFoundException
	{
		boolean result;
		// Delegates to the base class rather than comparing against the CAST5-CBC OID.
		result = TElBuiltInSymmetricCrypto.isAlgorithmSupported(__fpcvirtualclassmethodobj__,AlgOID);
		return result;
	}
	protected static boolean streamCipher(Class<?> __fpcvirtualclassmethodobj__)
	{
		boolean result;
		// Returns the base class's answer, with no override specific to CAST-128.
		result = TElBuiltInSymmetricCrypto.streamCipher(__fpcvirtualclassmethodobj__);
		return result;
	}
	protected static boolean streamCipher__fpcvirtualclassmethod__(Class<?> __fpcvirtualclassmethodobj__)
	{
		boolean result;
		result = TElBuiltInSymmetricCrypto.streamCipher__fpcvirtualclassmethod__(__fpcvirtualclassmethodobj__);
		return result;
	}
	/**
	 * Typed wrapper around a reflective method binding, giving invoke a typed (int, mode)
	 * signature.
	 */
	private static final class CreateByAlgIDProc extends FpcBaseProcVarType
	{
		public CreateByAlgIDProc()
		{
			super();
		}
		public CreateByAlgIDProc(java.lang.Object inst, java.lang.String methodName, java.lang.Class[] parameterTypes)
		{
			super(inst, methodName, parameterTypes);
		}
		public CreateByAlgIDProc(TMethod meth)
		{
			super(meth);
		}
		public final TElBuiltInCAST128SymmetricCrypto invoke(int AlgID, TSBBuiltInSymmetricCryptoMode Mode)
		{
			// Boxes AlgID into the argument array and casts the returned Object to this class.
			TElBuiltInCAST128SymmetricCrypto result = (TElBuiltInCAST128SymmetricCrypto) invokeObjectFunc(new java.lang.Object[]{AlgID, Mode});
			return result;
		}
	}
	private static final class CreateByModeProc extends FpcBaseProcVarType
	{
		public CreateByModeProc()
		{
			super();
		}
		public CreateByModeProc(java.lang.Object inst, java.lang.String methodName, java.lang.Class[] parameterTypes)
		{
			super(inst, methodName, parameterTypes);
		}
		public CreateByModeProc(TMethod meth)
		{
			super(meth);
		}
		public final TElBuiltInCAST128SymmetricCrypto invoke(TSBBuiltInSymmetricCryptoMode Mode)
		{
			// Packs the single mode argument and casts the returned Object back to this class.
			TElBuiltInCAST128SymmetricCrypto result = (TElBuiltInCAST128SymmetricCrypto) invokeObjectFunc(new java.lang.Object[]{Mode});
			return result;
		}
	}
	private static final class CreateByOIDProc extends FpcBaseProcVarType
	{
		public CreateByOIDProc()
		{
			super();
		}
		public CreateByOIDProc(java.lang.Object inst, java.lang.String methodName, java.lang.Class[] parameterTypes)
		{
			super(inst, methodName, parameterTypes);
		}
		public CreateByOIDProc(TMethod meth)
		{
			super(meth);
		}
		public final TElBuiltInCAST128SymmetricCrypto invoke(byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode)
		{
			// Forwards the OID array as is, then casts the reflected result.
			TElBuiltInCAST128SymmetricCrypto result = (TElBuiltInCAST128SymmetricCrypto) invokeObjectFunc(new java.lang.Object[]{AlgOID, Mode});
			return result;
		}
	}
}
