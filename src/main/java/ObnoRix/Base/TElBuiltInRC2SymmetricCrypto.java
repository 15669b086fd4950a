/*
 * Adapts the SBRC2 block routines to the built-in symmetric crypto base. Key material is checked
 * (an IV of 0 or 8 bytes, a key of 1 to 16 bytes) and expanded into the 64-entry table FKey, which
 * SBRC2 then uses for each 8-byte block passed in as two int halves. Instances come from
 * constructors that take an algorithm id, an OID or only a mode; the first two throw for anything
 * but the single id or OID they accept. The static create methods dispatch through proc vars to
 * the create__fpcvirtualclassmethod__ factories on a given class, and the remaining static methods
 * forward to the base class.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

class TElBuiltInRC2SymmetricCrypto extends TElBuiltInSymmetricCrypto
{
	/**
	 * Expanded key schedule, rebuilt from the material's value by both expandKey methods, so
	 * encryption and decryption share one table.
	 */
	protected short[] FKey = new short[64];

	@Override
	public void setKeyMaterial(TElCustomCryptoKey Material) throws EElSymmetricCryptoError
	{
		int l;
		byte[] iv = Material.getIV();
		l = (iv != null) ? iv.length : 0 ;
		// The IV may be empty or exactly one 8-byte block; a 16-byte IV, for example, is rejected.
		if (!((l == 0) || (l == 8)))
		{
            throw new EElSymmetricCryptoError("Invalid key material");
		}
		byte[] value = Material.getValue();
		// The key must be 1 to 16 bytes inclusive; 0 or 17 bytes fall through to the throw below.
		if (((value != null) ? value.length : 0 ) >= 1)
		{
			value = Material.getValue();
			if (((value != null) ? value.length : 0 ) <= 16)
			{
				// Only material that passed both checks reaches the base class.
				super.setKeyMaterial(Material);
				return;
			}
		}
		throw new EElSymmetricCryptoError("Invalid key material");
	}
	
	@Override
	protected void encryptBlock8(int[] B0, int[] B1)
	{
		// The halves are copied into temporaries for SBRC2 and the results copied back into the
		// caller's arrays.
		int[] tmpB0 = {B0[0]};
		int[] tmpB1 = {B1[0]};
		SBRC2.encrypt(tmpB0, tmpB1, FKey);
		B0[0] = tmpB0[0];
		B1[0] = tmpB1[0];
	}
	
	@Override
	protected void decryptBlock8(int[] B0, int[] B1)
	{
		int[] tmpB0 = {B0[0]};
		int[] tmpB1 = {B1[0]};
		SBRC2.decrypt(tmpB0, tmpB1, FKey);
		B0[0] = tmpB0[0];
		B1[0] = tmpB1[0];
	}
	
	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> c, int AlgID)
	{
		// The same id is the only one the id constructor accepts.
		return AlgID == 28676;
	}
	
	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> c, byte[] AlgOID)
	{
		// Matches only SB_OID_RC2_CBC, which is also the one OID the OID constructor accepts.
		return SBUtils.compareContent(AlgOID, TByteArrayConst.assign_2(SBConstants.SB_OID_RC2_CBC));
	}

	public TElBuiltInRC2SymmetricCrypto(int AlgID, TSBBuiltInSymmetricCryptoMode Mode) throws EElSymmetricCryptoError
	{
		// For any other id the base is built with cmDefault instead of the given Mode, and the
		// exception below follows.
		super((AlgID != 28676) ? TSBBuiltInSymmetricCryptoMode.cmDefault : Mode);
		if (AlgID != 28676)
		{
			// FKey is replaced by a fresh 64-entry array before the throw.
			FKey = new short[64];
			throw new EElSymmetricCryptoError(SBStrUtils.format("Unsupported algorithm (%d)", new Object[]{Integer.valueOf(AlgID)}));
		}
		FBlockSize = 8;
	}
	
	public TElBuiltInRC2SymmetricCrypto(byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode) throws EElSymmetricCryptoError
	{
		// only CBC is used for the OID form
		super(SBUtils.compareContent(AlgOID, TByteArrayConst.assign_2(SBConstants.SB_OID_RC2_CBC)) ? TSBBuiltInSymmetricCryptoMode.cmCBC : TSBBuiltInSymmetricCryptoMode.cmDefault);
		if (!SBUtils.compareContent(AlgOID, TByteArrayConst.assign_2(SBConstants.SB_OID_RC2_CBC)))
		{
			FKey = new short[64];
			throw new EElSymmetricCryptoError(SBStrUtils.format("Unsupported algorithm (%s)", new Object[]{SBStrUtils.oidToStr(AlgOID)}));
		}
		// Only Mode ordinals 0 and 2 are accepted; any other throws, even though the OID matched.
		switch (Mode.fpcOrdinal())
		{
			case 0: case 2: 
				break;
			default: 
				throw new EElSymmetricCryptoError("Invalid cipher mode of operation");
		}
		// Stores the caller's array reference itself.
		FOID = AlgOID;
		FBlockSize = 8;
	}
	
	/**
	 * Performs no algorithm or mode check; only the block size is set.
	 */
	public TElBuiltInRC2SymmetricCrypto(TSBBuiltInSymmetricCryptoMode Mode)
	{
		super(Mode);
		FBlockSize = 8;
	}
	
	@Override
	protected void expandKeyForEncryption()
	{
		// Both directions build the same table from the key bytes, and SBRC2.decrypt takes the
		// same FKey.
		SBRC2.expandKey(FKeyMaterial.getValue(), FKey);
	}
	
	@Override
	protected void expandKeyForDecryption()
	{
		SBRC2.expandKey(FKeyMaterial.getValue(), FKey);
	}
	
	protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<?> c, int AlgID, int[] KeyLen, int[] BlockLen)
	{
		// Reports a 16-byte key and an 8-byte block whatever AlgID or OID is given.
		KeyLen[0] = 16;
		BlockLen[0] = 8;
	}
	
	protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<?> c, byte[] OID, int[] KeyLen, int[] BlockLen)
	{
		KeyLen[0] = 16;
		BlockLen[0] = 8;
	}
	
	public TElBuiltInRC2SymmetricCrypto() {}
	
	/**
	 * Binds a proc var to the (Class, int, Mode) form of create__fpcvirtualclassmethod__ on class
	 * c and invokes it with the id and mode.
	 */
	public static TElBuiltInRC2SymmetricCrypto create(Class<?> c, int AlgID, TSBBuiltInSymmetricCryptoMode Mode)
	{
		// dispatch to the virtual class constructor of c
		CreateRC2IntModeProcVar procVar = new CreateRC2IntModeProcVar();
		{
			CreateRC2IntModeProcVar fpcDeepCopyTmp = new CreateRC2IntModeProcVar(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class, int.class, TSBBuiltInSymmetricCryptoMode.class});
			fpcDeepCopyTmp.fpcDeepCopy(procVar);
		}
		return procVar.invoke(AlgID, Mode);
	}
	
	private static final class CreateRC2IntModeProcVar extends FpcBaseProcVarType
	{
		public CreateRC2IntModeProcVar() {}
		
		public CreateRC2IntModeProcVar(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}
		
		public CreateRC2IntModeProcVar(TMethod meth)
		{
			super(meth);
		}
		
		public final TElBuiltInRC2SymmetricCrypto invoke(int AlgID, TSBBuiltInSymmetricCryptoMode Mode) { return (TElBuiltInRC2SymmetricCrypto)invokeObjectFunc(new Object[]{AlgID, Mode}); }
	}
	
	/**
	 * Same dispatch using the (Class, Mode) form, which skips any algorithm check.
	 */
	public static TElBuiltInRC2SymmetricCrypto create(Class<?> c, TSBBuiltInSymmetricCryptoMode Mode)
	{
		CreateRC2ModeProcVar procVar = new CreateRC2ModeProcVar();
		{
			CreateRC2ModeProcVar fpcDeepCopyTmp = new CreateRC2ModeProcVar(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TSBBuiltInSymmetricCryptoMode.class});
			fpcDeepCopyTmp.fpcDeepCopy(procVar);
		}
		return procVar.invoke(Mode);
	}
	
	private static final class CreateRC2ModeProcVar extends FpcBaseProcVarType
	{
		public CreateRC2ModeProcVar() {}
		
		public CreateRC2ModeProcVar(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}
		
		public CreateRC2ModeProcVar(TMethod meth)
		{
			super(meth);
		}
		
		public final TElBuiltInRC2SymmetricCrypto invoke(TSBBuiltInSymmetricCryptoMode Mode) { return (TElBuiltInRC2SymmetricCrypto)invokeObjectFunc(new Object[]{Mode}); }
	}
	
	public static TElBuiltInRC2SymmetricCrypto create(Class<?> c, byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode) throws ClassNotFoundException
	{
		CreateRC2OidProcVar procVar = new CreateRC2OidProcVar();
		{
			// "[B" is the JVM name of byte[], and Class.forName can throw ClassNotFoundException,
			// hence the throws clause.
			CreateRC2OidProcVar fpcDeepCopyTmp = new CreateRC2OidProcVar(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Class.forName("[B"), TSBBuiltInSymmetricCryptoMode.class});
			fpcDeepCopyTmp.fpcDeepCopy(procVar);
		}
		return procVar.invoke(AlgOID, Mode);
	}
	
	private static final class CreateRC2OidProcVar extends FpcBaseProcVarType
	{
		public CreateRC2OidProcVar() {}
		
		public CreateRC2OidProcVar(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}
		
		public CreateRC2OidProcVar(TMethod meth)
		{
			super(meth);
		}
		
		public final TElBuiltInRC2SymmetricCrypto invoke(byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode) { return (TElBuiltInRC2SymmetricCrypto)invokeObjectFunc(new Object[]{AlgOID, Mode}); }
	}
	
	public static TElBuiltInRC2SymmetricCrypto create__fpcvirtualclassmethod__(Class<?> c, int AlgID, TSBBuiltInSymmetricCryptoMode Mode) throws EElSymmetricCryptoError
	{
		// Each of these factories ignores c and calls the matching constructor, so the id and OID
		// forms can throw EElSymmetricCryptoError.
		TElBuiltInRC2SymmetricCrypto result;
		result = new TElBuiltInRC2SymmetricCrypto(AlgID, Mode);
		return result;
	}
	
	public static TElBuiltInRC2SymmetricCrypto create__fpcvirtualclassmethod__(Class<?> c, TSBBuiltInSymmetricCryptoMode Mode)
	{
		TElBuiltInRC2SymmetricCrypto result;
		result = new TElBuiltInRC2SymmetricCrypto(Mode);
		return result;
	}
	
	public static TElBuiltInRC2SymmetricCrypto create__fpcvirtualclassmethod__(Class<?> c, byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode) throws EElSymmetricCryptoError
	{
		TElBuiltInRC2SymmetricCrypto result;
		result = new TElBuiltInRC2SymmetricCrypto(AlgOID, Mode);
		return result;
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	protected static void getDefaultKeyAndBlockLengths(Class<?> c, int AlgID, int[] KeyLen, int[] BlockLen)
	{
		// Passes copies through the base class's version and copies the results back; unlike the
		// __fpcvirtualclassmethod__ versions above, nothing here sets 16 and 8 directly.
		int[] tmpKeyLen = {KeyLen[0]};
		int[] tmpBlockLen = {BlockLen[0]};
		TElBuiltInSymmetricCrypto.getDefaultKeyAndBlockLengths(c, AlgID, tmpKeyLen, tmpBlockLen);
		KeyLen[0] = tmpKeyLen[0];
		BlockLen[0] = tmpBlockLen[0];
	}
	
	protected static void getDefaultKeyAndBlockLengths(Class<?> c, byte[] OID, int[] KeyLen, int[] BlockLen) throws ClassNotFoundException
	{
		int[] tmpKeyLen = {KeyLen[0]};
		int[] tmpBlockLen = {BlockLen[0]};
		TElBuiltInSymmetricCrypto.getDefaultKeyAndBlockLengths(c, OID, tmpKeyLen, tmpBlockLen);
		KeyLen[0] = tmpKeyLen[0];
		BlockLen[0] = tmpBlockLen[0];
	}
	
	protected static boolean isAlgorithmSupported(Class<?> c, int AlgID)
	{
		// These static methods hand the call straight to the base class's method of the same name.
		return TElBuiltInSymmetricCrypto.isAlgorithmSupported(c, AlgID);
	}
	
	protected static boolean isAlgorithmSupported(Class<?> c, byte[] AlgOID) throws ClassNotFoundException
	{
		return TElBuiltInSymmetricCrypto.isAlgorithmSupported(c, AlgOID);
	}
	
	protected static boolean streamCipher(Class<?> c)
	{
		return TElBuiltInSymmetricCrypto.streamCipher(c);
	}
	
	protected static boolean streamCipher__fpcvirtualclassmethod__(Class<?> c)
	{
		return TElBuiltInSymmetricCrypto.streamCipher__fpcvirtualclassmethod__(c);
	}
}
