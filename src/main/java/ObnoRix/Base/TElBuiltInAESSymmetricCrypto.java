/*
 * Wraps the SBAES block routines as the AES variant of the built-in symmetric crypto base class.
 * The constructors choose a key size of 16, 24 or 32 bytes from a numeric ID, an OID or a default,
 * and all of them set a 16-byte block size. setKeyMaterial checks the key and IV lengths before
 * handing the material to the base. The expand methods fill the round-key array that matches
 * FKeySize from the stored key material, and the block methods then run one 16-byte block, held as
 * four ints, through the SBAES routine for that size. Static class-method pairs answer support and
 * default-length queries, and the create overloads build instances through proc-var wrappers.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

class TElBuiltInAESSymmetricCrypto extends TElBuiltInSymmetricCrypto
{
	/**
	 * Round-key buffers, one per key size; only the one matching FKeySize is filled by the expand
	 * methods and read by the block methods. Each constructor allocates all three with 44, 54 and
	 * 64 ints.
	 */
	protected int[] FKey128;
	protected int[] FKey192;
	protected int[] FKey256;
	
	/**
	 * Runs the typed-constant helper once when the class loads; the helper defined below has an
	 * empty body.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * Only allocates the round-key buffers; FKeySize and FBlockSize are left as the base class
	 * sets them.
	 */
	public TElBuiltInAESSymmetricCrypto()
	{
		FKey128 = new int[44];
		FKey192 = new int[54];
		FKey256 = new int[64];
	}
	
	/**
	 * Accepts an IV of length 0 or 16 and a key of 16, 24 or 32 bytes. For example, a 20-byte key,
	 * or a 16-byte key with an 8-byte IV, throws before the base class sees the material.
	 */
	public void setKeyMaterial(TElCustomCryptoKey Material) throws EElSymmetricCryptoError
	{
		int 
			KL = 0, 
			VL = 0;
	
		byte[] FTempValue = Material.getIV();
		// A null IV is treated as length 0 and so passes the IV check.
		if(FTempValue != null)
			VL = FTempValue.length;
		else
			VL = 0;
		
		if((VL != 0) && (VL != 16))
			throw new EElSymmetricCryptoError("Invalid key material");
		
		FTempValue = Material.getValue();
		// A null key is treated as length 0, which the next check rejects.
		if(FTempValue != null)
			KL = FTempValue.length;
		else
			KL = 0;
		
		if((KL != 16) && (KL != 24) && (KL != 32))
			throw new EElSymmetricCryptoError("Invalid key material");
		
		super.setKeyMaterial(Material);
	}
	
	/**
	 * Encrypts the block in place. Each word is copied into a fresh one-element array, SBAES
	 * writes its result there, and the value is copied back into the caller's array. An FKeySize
	 * other than 16, 24 or 32 leaves the block unchanged.
	 */
	protected void encryptBlock16(int[] B0, int[] B1, int[] B2, int[] B3)
	{
		if(FKeySize != 16)
		{
			if(FKeySize != 24)
			{
				if(FKeySize == 32)
				{
					int[] B0Int = new int[1];
					B0Int[0] = B0[0];
					int[] B1Int = new int[1];
					B1Int[0] = B1[0];
					int[] B2Int = new int[1];
					B2Int[0] = B2[0];
					int[] B3Int = new int[1];
					B3Int[0] = B3[0];
					
					SBAES.encrypt256(B0Int, B1Int, B2Int, B3Int, FKey256);
					
					B0[0] = B0Int[0];
					B1[0] = B1Int[0];
					B2[0] = B2Int[0];
					B3[0] = B3Int[0];
				}
			}
			else
			{
				int[] B0Int = new int[1];
				B0Int[0] = B0[0];
				int[] B1Int = new int[1];
				B1Int[0] = B1[0];
				int[] B2Int = new int[1];
				B2Int[0] = B2[0];
				int[] B3Int = new int[1];
				B3Int[0] = B3[0];
				
				SBAES.encrypt192(B0Int, B1Int, B2Int, B3Int, FKey192);
				
				B0[0] = B0Int[0];
				B1[0] = B1Int[0];
				B2[0] = B2Int[0];
				B3[0] = B3Int[0];
			}
		}
		else
		{
			int[] B0Int = new int[1];
			B0Int[0] = B0[0];
			int[] B1Int = new int[1];
			B1Int[0] = B1[0];
			int[] B2Int = new int[1];
			B2Int[0] = B2[0];
			int[] B3Int = new int[1];
			B3Int[0] = B3[0];
			
			SBAES.encrypt128(B0Int, B1Int, B2Int, B3Int, FKey128);
			
			B0[0] = B0Int[0];
			B1[0] = B1Int[0];
			B2[0] = B2Int[0];
			B3[0] = B3Int[0];
		}
	}
	
	/**
	 * Mirrors encryptBlock16, but calls the SBAES decrypt routines with the buffers that
	 * expandKeyForDecryption prepared. An unknown key size again leaves the block untouched.
	 */
	protected void decryptBlock16(int[] B0, int[] B1, int[] B2, int[] B3)
	{
		if(FKeySize != 16)
		{
			if(FKeySize != 24)
			{
				if(FKeySize == 32)
				{
					int[] B0Int = new int[1];
					B0Int[0] = B0[0];
					int[] B1Int = new int[1];
					B1Int[0] = B1[0];
					int[] B2Int = new int[1];
					B2Int[0] = B2[0];
					int[] B3Int = new int[1];
					B3Int[0] = B3[0];
					
					SBAES.decrypt256(B0Int, B1Int, B2Int, B3Int, FKey256);
					
					B0[0] = B0Int[0];
					B1[0] = B1Int[0];
					B2[0] = B2Int[0];
					B3[0] = B3Int[0];
				}
			}
			else
			{
				int[] B0Int = new int[1];
				B0Int[0] = B0[0];
				int[] B1Int = new int[1];
				B1Int[0] = B1[0];
				int[] B2Int = new int[1];
				B2Int[0] = B2[0];
				int[] B3Int = new int[1];
				B3Int[0] = B3[0];
				
				SBAES.decrypt192(B0Int, B1Int, B2Int, B3Int, FKey192);
				
				B0[0] = B0Int[0];
				B1[0] = B1Int[0];
				B2[0] = B2Int[0];
				B3[0] = B3Int[0];
			}
		}
		else
		{
			int[] B0Int = new int[1];
			B0Int[0] = B0[0];
			int[] B1Int = new int[1];
			B1Int[0] = B1[0];
			int[] B2Int = new int[1];
			B2Int[0] = B2[0];
			int[] B3Int = new int[1];
			B3Int[0] = B3[0];
			
			SBAES.decrypt128(B0Int, B1Int, B2Int, B3Int, FKey128);
			
			B0[0] = B0Int[0];
			B1[0] = B1Int[0];
			B2[0] = B2Int[0];
			B3[0] = B3Int[0];
		}
	}
	
	/**
	 * Only the three IDs that the ID constructor maps to key sizes return true.
	 */
	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> selfClass, int AlgID)
	{
		boolean result = false;
		
		if((AlgID == 28677) || (AlgID == 28678) || (AlgID == 28679))
			result = true;
		else
			result = false;
		return result;
	}
	
	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> selfClass, byte[] AlgOID)
	{
		boolean result = false;
		
		// Matches by content against the three AES CBC OIDs, so a different array holding the same
		// bytes also matches.
		if(SBUtils.compareContent(AlgOID, TByteArrayConst.assign_2(SBConstants.SB_OID_AES128_CBC)) || SBUtils.compareContent(AlgOID, TByteArrayConst.assign_2(SBConstants.SB_OID_AES192_CBC)) || SBUtils.compareContent(AlgOID, TByteArrayConst.assign_2(SBConstants.SB_OID_AES256_CBC)))
			result = true;
		else
			result = false;
		return result;
	}
	
	public TElBuiltInAESSymmetricCrypto(int AlgID, TSBBuiltInSymmetricCryptoMode Mode) throws EElSymmetricCryptoError
	{
		// unsupported IDs still initialise the base with the default mode before failing
		super(((AlgID == 28677) || (AlgID == 28678) || (AlgID == 28679)) ? Mode : TSBBuiltInSymmetricCryptoMode.cmDefault);
		FKey128 = new int[44];
		FKey192 = new int[54];
		FKey256 = new int[64];
		
		// Maps the ID to a key size: 28677 gives 16, 28678 gives 24 and 28679 gives 32. Any other
		// ID throws, with the number in the message.
		switch(AlgID)
		{
			case 28677:
				FKeySize = 16;
				break;
			case 28678:
				FKeySize = 24;
				break;
			case 28679:
				FKeySize = 32;
				break;
			default:
				throw new EElSymmetricCryptoError(SBStrUtils.format("Unsupported algorithm (%d)", new Object[] { Integer.valueOf(AlgID) }));
		}
		// Every accepted ID uses a 16-byte block.
		FBlockSize = 16;
	}
	
	/**
	 * For a supported OID, the base class always receives cmCBC, whatever Mode is. The Mode
	 * argument is then checked on its own by ordinal.
	 */
	public TElBuiltInAESSymmetricCrypto(byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode) throws EElSymmetricCryptoError
	{
		// unsupported OIDs still initialise the base with the default mode before failing
		super(isAlgorithmSupported__fpcvirtualclassmethod__(null, AlgOID) ? TSBBuiltInSymmetricCryptoMode.cmCBC : TSBBuiltInSymmetricCryptoMode.cmDefault);
		FKey128 = new int[44];
		FKey192 = new int[54];
		FKey256 = new int[64];
		
		if(SBUtils.compareContent(AlgOID, TByteArrayConst.assign_2(SBConstants.SB_OID_AES128_CBC)))
		{
			// Only mode ordinals 0 and 2 are allowed; any other ordinal throws before FOID or
			// FKeySize is set.
			switch(Mode.fpcOrdinal())
			{
				case 0:
				case 2:
					break;
				default:
					throw new EElSymmetricCryptoError("Invalid cipher mode of operation");
			}
			
			// FOID is set to the passed array, and the key size follows from which OID matched.
			FOID = AlgOID;
			FKeySize = 16;
		}
		else
		{
			if(SBUtils.compareContent(AlgOID, TByteArrayConst.assign_2(SBConstants.SB_OID_AES192_CBC)))
			{
				switch(Mode.fpcOrdinal())
				{
					case 0:
					case 2:
						break;
					default:
						throw new EElSymmetricCryptoError("Invalid cipher mode of operation");
				}
				
				FOID = AlgOID;
				FKeySize = 24;
			}
			else
			{
				// If none of the three OIDs matches, the constructor throws, and the message shows
				// the OID as text via oidToStr.
				if(SBUtils.compareContent(AlgOID, TByteArrayConst.assign_2(SBConstants.SB_OID_AES256_CBC)))
				{
					switch(Mode.fpcOrdinal())
					{
						case 0:
						case 2:
							break;
						default:
							throw new EElSymmetricCryptoError("Invalid cipher mode of operation");
					}
					
					FOID = AlgOID;
					FKeySize = 32;
				}
				else
					throw new EElSymmetricCryptoError(SBStrUtils.format("Unsupported algorithm (%s)", new Object[] { SBStrUtils.oidToStr(AlgOID) }));
			}
		}
		FBlockSize = 16;
	}
	
	/**
	 * Without an ID or OID, the key size defaults to 16 bytes.
	 */
	public TElBuiltInAESSymmetricCrypto(TSBBuiltInSymmetricCryptoMode Mode)
	{
		super(Mode);

		FKey128 = new int[44];
		FKey192 = new int[54];
		FKey256 = new int[64];
		
		FKeySize = 16;
		FBlockSize = 16;
	}
	
	/**
	 * Reads the key bytes from FKeyMaterial, so it depends on key material having been set. It
	 * writes only the buffer for the current FKeySize.
	 */
	protected void expandKeyForEncryption()
	{
		if(FKeySize != 16)
		{
			if(FKeySize != 24)
			{
				if(FKeySize == 32)
					SBAES.expandKeyForEncryption256(FKeyMaterial.getValue(), FKey256);
			}
			else
				SBAES.expandKeyForEncryption192(FKeyMaterial.getValue(), FKey192);
		}
		else
			SBAES.expandKeyForEncryption128(FKeyMaterial.getValue(), FKey128);
	}
	
	/**
	 * First builds the encryption schedule from the key, then converts that same buffer in place
	 * for decryption. The order matters, because each decrypt-expansion call takes only the
	 * buffer.
	 */
	protected void expandKeyForDecryption()
	{
		if(FKeySize != 16)
		{
			if(FKeySize != 24)
			{
				if(FKeySize == 32)
				{
					SBAES.expandKeyForEncryption256(FKeyMaterial.getValue(), FKey256);
					SBAES.expandKeyForDecryption256(FKey256);
				}
			}
			else
			{
				SBAES.expandKeyForEncryption192(FKeyMaterial.getValue(), FKey192);
				SBAES.expandKeyForDecryption192(FKey192);
			}
		}
		else
		{
			SBAES.expandKeyForEncryption128(FKeyMaterial.getValue(), FKey128);
			SBAES.expandKeyForDecryption128(FKey128);
		}
	}
	
	protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<?> selfClass, int AlgID, int[] KeyLen, int[] BlockLen)
	{			
		// Subtracts the first AES ID and switches on the offset. For example, 28679 gives offset
		// 2, so the key length is 32 and the block length is 16. IDs below 28677 or above 28679
		// fall through and both outputs are set to 0.
		if(AlgID >= 28677)
			switch(AlgID - 28677)
			{
				case 0:
					KeyLen[0] = 16;
					BlockLen[0] = 16;
					return;
				case 1:
					KeyLen[0] = 24;
					BlockLen[0] = 16;
					return;
				case 2:
					KeyLen[0] = 32;
					BlockLen[0] = 16;
					return;
			}
		KeyLen[0] = 0;
		BlockLen[0] = 0;
	}
	
	/**
	 * Returns the same lengths as the ID version, chosen by OID. Any unknown OID sets both outputs
	 * to 0.
	 */
	protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<?> selfClass, byte[] OID, int[] KeyLen, int[] BlockLen)
	{
		if(SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_AES128_CBC)))
		{
			KeyLen[0] = 16;
			BlockLen[0] = 16;
		}
		else 
			if(SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_AES192_CBC)))
			{
				KeyLen[0] = 24;
				BlockLen[0] = 16;
			}
			else 
				if(SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_AES256_CBC)))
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

	/**
	 * Builds a proc-var wrapper bound to selfClass, the method name
	 * create__fpcvirtualclassmethod__ and its parameter types, then calls invoke with the
	 * arguments. The overloads differ only in the parameter list they bind.
	 */
	public static TElBuiltInAESSymmetricCrypto create(Class<?> selfClass, int AlgID, TSBBuiltInSymmetricCryptoMode Mode) 
	{
		__fpc_virtualclassmethod_pv_t568 pv = new __fpc_virtualclassmethod_pv_t568(selfClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class, int.class, TSBBuiltInSymmetricCryptoMode.class});
		return pv.invoke(AlgID, Mode);
	}

	public static TElBuiltInAESSymmetricCrypto create(Class<?> selfClass, TSBBuiltInSymmetricCryptoMode Mode) 
	{
		__fpc_virtualclassmethod_pv_t588 pv = new __fpc_virtualclassmethod_pv_t588(selfClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TSBBuiltInSymmetricCryptoMode.class});
		return pv.invoke(Mode);
	}

	public static TElBuiltInAESSymmetricCrypto create(Class<?> selfClass, byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode) throws ClassNotFoundException
	{
		// Class.forName("[B") yields the byte[] class, which is why this overload declares
		// ClassNotFoundException.
		__fpc_virtualclassmethod_pv_t578 pv = new __fpc_virtualclassmethod_pv_t578(selfClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Class.forName("[B"), TSBBuiltInSymmetricCryptoMode.class});
		return pv.invoke(AlgOID, Mode);
    }
	
	/**
	 * Simply calls the matching constructor, so an unsupported ID or a disallowed mode surfaces as
	 * EElSymmetricCryptoError.
	 */
	public static TElBuiltInAESSymmetricCrypto create__fpcvirtualclassmethod__(Class<?> selfClass, int AlgID, TSBBuiltInSymmetricCryptoMode Mode) throws EElSymmetricCryptoError
	{
		TElBuiltInAESSymmetricCrypto result = new TElBuiltInAESSymmetricCrypto(AlgID, Mode);
		return result;
	}
	
	public static TElBuiltInAESSymmetricCrypto create__fpcvirtualclassmethod__(Class<?> selfClass, TSBBuiltInSymmetricCryptoMode Mode)
	{
		TElBuiltInAESSymmetricCrypto result = new TElBuiltInAESSymmetricCrypto(Mode);
		return result;
	}	
	
	public static TElBuiltInAESSymmetricCrypto create__fpcvirtualclassmethod__(Class<?> selfClass, byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode) throws EElSymmetricCryptoError
	{
		TElBuiltInAESSymmetricCrypto result = new TElBuiltInAESSymmetricCrypto(AlgOID, Mode);
		return result;
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	/**
	 * Copies both outputs into fresh one-element arrays and passes them to
	 * TElBuiltInSymmetricCrypto's static method of the same name, not to this class's variant
	 * above. The results are then copied back into the caller's arrays.
	 */
	protected static void getDefaultKeyAndBlockLengths(Class<?> selfClass, int AlgID, int[] KeyLen, int[] BlockLen)
	{
		int[] KeyLenInt = new int[1];
		KeyLenInt[0] = KeyLen[0];
		int[] BlockLenInt = new int[1];
		BlockLenInt[0] = BlockLen[0];
		TElBuiltInSymmetricCrypto.getDefaultKeyAndBlockLengths(selfClass, AlgID, KeyLenInt, BlockLenInt);
		KeyLen[0] = KeyLenInt[0];
		BlockLen[0] = BlockLenInt[0];
	}

	/**
	 * Same copy-in, delegate and copy-back pattern as above, for an OID.
	 */
	protected static void getDefaultKeyAndBlockLengths(Class<?> selfClass, byte[] OID, int[] KeyLen, int[] BlockLen) throws ClassNotFoundException
	{
		int[] KeyLenInt = new int[1];
		KeyLenInt[0] = KeyLen[0];
		int[] BlockLenInt = new int[1];
		BlockLenInt[0] = BlockLen[0];
		TElBuiltInSymmetricCrypto.getDefaultKeyAndBlockLengths(selfClass, OID, KeyLenInt, BlockLenInt);
		KeyLen[0] = KeyLenInt[0];
		BlockLen[0] = BlockLenInt[0];
	}

	/**
	 * Delegates straight to the base class's static method rather than to this class's own ID
	 * check.
	 */
	protected static boolean isAlgorithmSupported(Class<?> selfClass, int AlgID)
	{
		return TElBuiltInSymmetricCrypto.isAlgorithmSupported(selfClass, AlgID);
	}
	
	protected static boolean isAlgorithmSupported(Class<?> selfClass, byte[] AlgOID) throws ClassNotFoundException
	{
		return TElBuiltInSymmetricCrypto.isAlgorithmSupported(selfClass, AlgOID);
	}
	
	/**
	 * Both streamCipher forms return whatever the base class's matching static method returns for
	 * selfClass.
	 */
	protected static boolean streamCipher(Class<?> selfClass)
	{
		return TElBuiltInSymmetricCrypto.streamCipher(selfClass);
	}
	
	protected static boolean streamCipher__fpcvirtualclassmethod__(Class<?> selfClass)
	{
		return TElBuiltInSymmetricCrypto.streamCipher__fpcvirtualclassmethod__(selfClass);
	}
	
	/**
	 * Each wrapper stores the target, method name and argument types through the
	 * FpcBaseProcVarType constructor. Its typed invoke boxes the arguments into an Object array
	 * for invokeObjectFunc and casts the result to this class.
	 */
	private static final class __fpc_virtualclassmethod_pv_t568 extends FpcBaseProcVarType
	{
        public __fpc_virtualclassmethod_pv_t568()
        {
        }
        public __fpc_virtualclassmethod_pv_t568(Object inst, String methodName, Class[] argTypes)
        {
            super(inst, methodName, argTypes);
        }
        public __fpc_virtualclassmethod_pv_t568(TMethod meth)
        {
            super(meth);
        }
        public final TElBuiltInAESSymmetricCrypto invoke(int AlgID, TSBBuiltInSymmetricCryptoMode Mode)
        {
            TElBuiltInAESSymmetricCrypto result = (TElBuiltInAESSymmetricCrypto) invokeObjectFunc(new Object [] {AlgID, Mode});
            return result;
        }
    }
	
	private static final class __fpc_virtualclassmethod_pv_t578 extends FpcBaseProcVarType
	{
        public __fpc_virtualclassmethod_pv_t578()
        {
        }
        public __fpc_virtualclassmethod_pv_t578(Object inst, String methodName, Class[] argTypes)
        {
            super(inst, methodName, argTypes);
        }
        public __fpc_virtualclassmethod_pv_t578(TMethod meth)
        {
            super(meth);
        }
        public final TElBuiltInAESSymmetricCrypto invoke(byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode)
        {
            TElBuiltInAESSymmetricCrypto result = (TElBuiltInAESSymmetricCrypto) invokeObjectFunc(new Object [] {AlgOID, Mode});
            return result;
        }
    }

	private static final class __fpc_virtualclassmethod_pv_t588 extends FpcBaseProcVarType
	{
        public __fpc_virtualclassmethod_pv_t588()
        {
        }
        public __fpc_virtualclassmethod_pv_t588(Object inst, String methodName, Class[] argTypes)
        {
            super(inst, methodName, argTypes);
        }
        public __fpc_virtualclassmethod_pv_t588(TMethod meth)
        {
            super(meth);
        }

        public final TElBuiltInAESSymmetricCrypto invoke(TSBBuiltInSymmetricCryptoMode Mode)
        {
            TElBuiltInAESSymmetricCrypto result = (TElBuiltInAESSymmetricCrypto) invokeObjectFunc(new Object [] {Mode});
            return result;
        }
    }
	
}
