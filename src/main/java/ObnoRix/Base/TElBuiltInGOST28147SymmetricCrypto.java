/*
 * Adapts the TElGOST engine to the built-in symmetric crypto framework as a GOST 28147 cipher with
 * 8-byte blocks handled as two int words. An instance is built from the algorithm id 28707, from
 * the GOST 28147 OID, or from a mode alone, and block and key sizes come from TElGOST. Key
 * material is length-checked in setKeyMaterial. Each key expansion reloads the engine from
 * FKeyMaterial and zeroes the block counter. While key meshing is on, the block methods count
 * blocks and, in mode ordinal 4, rekey the engine every 128 blocks. Substitution tables can be
 * installed by parameter-set OID or as raw 128 bytes.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TElBuiltInGOST28147SymmetricCrypto extends TElBuiltInSymmetricCrypto
{
    
    /**
     * Cipher engine: the constructors create it, initializeCipher recreates it when null, and
     * Destroy frees it.
     */
    protected TElGOST fGOST;
    /**
     * Blocks handled since the last key expansion or meshing; it only advances while
     * FUseKeyMeshing is true.
     */
    protected int FProcessedBlocks;
    /**
     * Every constructor in this class sets this to false; only setUseKeyMeshing turns it on.
     */
    protected boolean FUseKeyMeshing;
    // CryptoPro key meshing: derives a new key from the meshing constant and re-encrypts the IV
    protected final void doKeyMeshing(int[] IV0, int[] IV1)
    {
        byte[] NewKey = new byte[0];
        byte[] OldIV = new byte[0];
        byte[] NewIV = new byte[0];
        byte[] C = new byte[0];
        int I;
        int L = 0;
        int[] _L0 = new int[1];
        int[] _L1 = new int[1];
        byte[][] _NewKey0 = new byte[1][];
        
        // SBUtils.setLength works on a one-element holder array, so each buffer is wrapped,
        // resized and unwrapped: NewKey and C become 32 bytes, OldIV and NewIV 8 bytes.
        system.fpc_initialize_array_dynarr(_NewKey0, 0);
        _NewKey0[0] = NewKey;
        SBUtils.setLength(_NewKey0, 32);
        NewKey = _NewKey0[0];
        byte[][] _OldIV0 = new byte[1][];
        system.fpc_initialize_array_dynarr(_OldIV0, 0);
        _OldIV0[0] = OldIV;
        SBUtils.setLength(_OldIV0, 8);
        OldIV = _OldIV0[0];
        byte[][] _NewIV0 = new byte[1][];
        system.fpc_initialize_array_dynarr(_NewIV0, 0);
        _NewIV0[0] = NewIV;
        SBUtils.setLength(_NewIV0, 8);
        NewIV = _NewIV0[0];
        byte[][] _C0 = new byte[1][];
        system.fpc_initialize_array_dynarr(_C0, 0);
        _C0[0] = C;
        SBUtils.setLength(_C0, 32);
        C = _C0[0];
        
        SBUtils.sbMove(SBGOSTCommon.SB_GOST_CRYPTOPRO_KEYMESH_C, 0, C, 0, 32);
        I = -1;
        do
        {
        	I++;
            
            _L0[0] = L;
            byte[][] _NewKey1 = new byte[1][];
            system.fpc_initialize_array_dynarr(_NewKey1, 0);
            _NewKey1[0] = NewKey;
            // Each piece of C is decrypted under the current key into the same offset of NewKey;
            // _L0 is the by-reference length argument of decrypt_Block.
            fGOST.decrypt_Block(C, I << 3, 8, _NewKey1, _L0, I << 3);
            NewKey = _NewKey1[0];
            L = _L0[0];
        }
        while(!!(I < 3));
        
        // All four pieces must be decrypted before this point, because setKey replaces the old key
        // that produced them; the engine is reset and put back into mode 0 under the new key.
        fGOST.reset();
        fGOST.setKey(NewKey);
        fGOST.setMode(0);
        
        // Packs the two 32-bit words passed in into the 8 bytes of OldIV.
        uIntsToBlock8(IV0[0], IV1[0], OldIV);
        
        _L0[0] = L;
        byte[][] _NewIV1 = new byte[1][];
        system.fpc_initialize_array_dynarr(_NewIV1, 0);
        _NewIV1[0] = NewIV;
        // Encrypts the old words under the freshly derived key to form the new values.
        fGOST.encrypt_Block(OldIV, 0, 8, _NewIV1, _L0, 0);
        NewIV = _NewIV1[0];
        L = _L0[0];
        
        _L0[0] = IV0[0];
        _L1[0] = IV1[0];
        // Unpacks NewIV into the caller's slots. In encryptBlock8 and decryptBlock8 those slots
        // hold the current block words, so the block is replaced before it is processed.
        blockToUInts8(NewIV, _L0, _L1);
        IV0[0] = _L0[0];
        IV1[0] = _L1[0];
    }
    
    @Override
    public void setKeyMaterial(TElCustomCryptoKey value)
	    throws EElSymmetricCryptoError
    {
    	int L;
    	int br1;
    	
        // A null IV counts as length 0, so only an absent IV or an 8-byte IV is accepted.
        if (value.getIV() == null)
        {
            br1 =  0;
        }
        else
        {
            br1 =  value.getIV().length;
        }

        if (br1 != 0 && br1 != 8)
        {
            throw new EElSymmetricCryptoError
            	("Invalid key material");
        }
            
        br1 = TElGOST.keySize(TElGOST.class);
        // A null key value counts as length 0; the key length must equal TElGOST.keySize exactly.
        if (value.getValue() == null)
        {
            L =  0;
        }
        else
        {
            L =  value.getValue().length;
        }
        if (L != br1)
        {
            throw new EElSymmetricCryptoError
            	("Invalid key material");
        }
                
        
        // The parent stores the material only after both checks pass, so rejected material never
        // replaces the current key.
        super.setKeyMaterial(value);
    }
    
    protected void encryptBlock8(int[] B0, int[] B1)
    {
        int[] _L0 = new int[1];
        int[] _L1 = new int[1];
    	
        // The meshing test runs before the counter advances. Trace: after key expansion the count
        // is 0, and blocks 1 to 128 raise it to 128. On block 129 the test fires, the count is
        // reset to 0 and then incremented to 1. In any other mode the count moves past 128 and the
        // equality test stays false.
        if (FUseKeyMeshing)
        {
            // Key meshing after every 128 blocks, only in mode ordinal 4
            if (FProcessedBlocks == 128 && FMode.fpcOrdinal() == 4)
            {
            	_L0[0] = B0[0];
                _L1[0] = B1[0];
                doKeyMeshing(_L0, _L1);
                B0[0] = _L0[0];
                B1[0] = _L1[0];
                
                FProcessedBlocks = 0;
            }
            FProcessedBlocks++;
        }

        _L0[0] = B0[0];
        _L1[0] = B1[0];
        // Single-element arrays carry the two words by reference into and out of the engine.
        fGOST.encryptBlock(_L0, _L1);
        B0[0] = _L0[0];
        B1[0] = _L1[0];
    }
    
    protected void decryptBlock8(int[] B0, int[] B1)
    {
        int[] _L0 = new int[1];
        int[] _L1 = new int[1];

        // The counting and meshing match encryptBlock8, so both directions mesh at the same block
        // positions. Meshing still encrypts the words under the new key.
        if (FUseKeyMeshing)
        {
            if (FProcessedBlocks == 128 && FMode.fpcOrdinal() == 4)
            {
            	_L0[0] = B0[0];
                _L1[0] = B1[0];
                doKeyMeshing(_L0, _L1);
                B0[0] = _L0[0];
                B1[0] = _L1[0];
                FProcessedBlocks = 0;
            }
            FProcessedBlocks++;
        }

        _L0[0] = B0[0];
        _L1[0] = B1[0];
        // The engine decrypts the two words in place through the holders.
        fGOST.decryptBlock(_L0, _L1);
        B0[0] = _L0[0];
        B1[0] = _L1[0];
    }
    
    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(
        Class<?> classType, int AlgID)
	{
		// The numeric check accepts only 28707, the same id the id-based constructor requires.
		return AlgID == 28707;
	}

    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(
        Class<?> classType, byte[] AlgOID)
    {
    	// The match is byte for byte against the GOST 28147 OID.
    	return SBUtils.compareContent(AlgOID, TByteArrayConst.assign_2(
                SBConstants.SB_OID_GOST_28147_1989));
    }

    public TElBuiltInGOST28147SymmetricCrypto(int AlgID,
        TSBBuiltInSymmetricCryptoMode Mode)
        throws EElSymmetricCryptoError
    {
    	// The parent constructor runs first, then any other id is rejected with an error that
    	// includes the id.
    	super(Mode);
        if (AlgID != 28707)
        {
            throw new EElSymmetricCryptoError(SBStrUtils.format(
            	"Unsupported algorithm (%d)", new Object[] {Integer.valueOf(AlgID)}));
        }
        
        fGOST = new TElGOST();
        FBlockSize = TElGOST.blockSize(TElGOST.class);
        FKeySize = TElGOST.keySize(TElGOST.class);
        FUseKeyMeshing = false;
    }
    
    public TElBuiltInGOST28147SymmetricCrypto(
        byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode)
        throws EElSymmetricCryptoError
    {
        super(Mode);
        // Any other OID is rejected with an error that shows it through SBStrUtils.oidToStr; the
        // accepted array is kept in FOID.
        if (!SBUtils.compareContent(AlgOID, TByteArrayConst.assign_2(
            SBConstants.SB_OID_GOST_28147_1989)))
        {
            throw new EElSymmetricCryptoError(SBStrUtils.format(
            	"Unsupported algorithm (%s)", new Object[] {SBStrUtils.oidToStr(AlgOID)}));
        }
        
        fGOST = new TElGOST();
        FOID = AlgOID;
        FBlockSize = TElGOST.blockSize(TElGOST.class);
        FKeySize = TElGOST.keySize(TElGOST.class);
        FUseKeyMeshing = false;
    }
    
    public TElBuiltInGOST28147SymmetricCrypto(TSBBuiltInSymmetricCryptoMode Mode)
    {
        // This constructor performs no algorithm check; it sets up the engine and the sizes only.
        super(Mode);
        fGOST = new TElGOST();
        FBlockSize = TElGOST.blockSize(TElGOST.class);
        FKeySize = TElGOST.keySize(TElGOST.class);
        FUseKeyMeshing = false;
    }
    
    public void Destroy()
    {
    	Object[] _fGOST0 = new Object[1];
    	
        // freeAndNil works on a holder, and its result is written back to fGOST before the
        // parent's Destroy runs.
        if (fGOST != null)
        {
        	_fGOST0[0] = fGOST;
            SBUtils.freeAndNil(_fGOST0);
            fGOST = (TElGOST) _fGOST0[0];
        }
        
        super.Destroy();
    }
    
    protected final void initializeCipher()
    {
        // A missing engine is created; an existing one is reset before it gets the new key and IV.
        // FKeyMaterial must already be set.
        if (fGOST == null)
        {
            fGOST = new TElGOST();
        }
        else
        {
            fGOST.reset();
        }
        fGOST.setMode(0);
        fGOST.setKey(FKeyMaterial.getValue());
        fGOST.setIV(FKeyMaterial.getIV());
    }

    public final void setParamSet(byte[] Value)
            throws EElBuiltInCryptoProviderError, EElSymmetricCryptoError
    {
    	String SBoxes;
    	
        // The context check runs before the OID lookup, so a missing engine raises
        // EElSymmetricCryptoError even for an unknown OID.
        if (fGOST == null)
        {
            throw new EElSymmetricCryptoError
            	("Invalid context");
        }
        
        // Maps the test, A, B, C and D parameter-set OIDs to the matching S-box strings; any other
        // value, including null, ends in EElBuiltInCryptoProviderError.
        if (SBUtils.compareContent(Value, 
            TByteArrayConst.assign_2(SBConstants.SB_OID_GOST_28147_1989_PARAM_CP_TEST)))
        {
            SBoxes = SBGOSTCommon.SB_GOST28147_89_TestParamSet;
        }
        else
        {
            if (SBUtils.compareContent(Value, 
                TByteArrayConst.assign_2(SBConstants.SB_OID_GOST_28147_1989_PARAM_CP_A)))
            {
                SBoxes = SBGOSTCommon.SB_GOST28147_89_CryptoPro_A_ParamSet;
            }
            else
            {
                if (SBUtils.compareContent(Value, 
                    TByteArrayConst.assign_2(SBConstants.SB_OID_GOST_28147_1989_PARAM_CP_B)))
                {
                    SBoxes = SBGOSTCommon.SB_GOST28147_89_CryptoPro_B_ParamSet;
                }
                else
                {
                    if (SBUtils.compareContent(Value, 
                        TByteArrayConst.assign_2(SBConstants.SB_OID_GOST_28147_1989_PARAM_CP_C)))
                    {
                        SBoxes = SBGOSTCommon.SB_GOST28147_89_CryptoPro_C_ParamSet;
                    }
                    else
                    {
                        if (SBUtils.compareContent(Value, 
                            TByteArrayConst.assign_2(SBConstants.SB_OID_GOST_28147_1989_PARAM_CP_D)))
                        {
                            SBoxes = SBGOSTCommon.SB_GOST28147_89_CryptoPro_D_ParamSet;
                        }
                        else
                        {
                            throw new EElBuiltInCryptoProviderError
                            	("Invalid property value");
                        }
                    }
                }
            }
        }
        
        // The substitution block is built from the chosen string and loaded into the engine.
        fGOST.init(TElGOSTBase.makeSubstBlock(TElGOST.class, SBoxes));
    }

    public final void setSBoxes(byte[] Value)
            throws EElBuiltInCryptoProviderError
    {
    	int Len;
    	
        if (Value == null)
        {
            Len = 0;
        }
        else
        {
            Len = Value.length;
        }
        
        // Only exactly 128 bytes are accepted; null counts as length 0 and is rejected.
        if (Len != 128)
        {
            throw new EElBuiltInCryptoProviderError
            	("Invalid property value");
        }
            
        // The raw bytes are turned into a string with stringOfBytes so the same makeSubstBlock
        // path used by setParamSet can build the table.
        fGOST.init(TElGOSTBase.makeSubstBlock(TElGOST.class, SBUtils.stringOfBytes(Value)));
    }

    protected void expandKeyForEncryption()
    {
        // Encryption and decryption expansion are identical: both reload the engine and restart
        // the meshing count at 0.
        initializeCipher();
        FProcessedBlocks = 0;
    }
    
    protected void expandKeyForDecryption()
    {
        initializeCipher();
        FProcessedBlocks = 0;
    }
    
    protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(
        Class<?> classType, int AlgID,
        int[] KeyLen, int[] BlockLen)
    {
        // The lengths ignore AlgID and OID and always match TElGOST.
        KeyLen[0] = TElGOST.keySize(TElGOST.class);
        BlockLen[0] = TElGOST.blockSize(TElGOST.class);
    }

    protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(
        Class<?> classType, byte[] OID,
        int[] KeyLen, int[] BlockLen)
    {
        KeyLen[0] = TElGOST.keySize(TElGOST.class);
        BlockLen[0] = TElGOST.blockSize(TElGOST.class);
    }
    
    public TElBuiltInGOST28147SymmetricCrypto()
    {
    }
    
    private static final class CreateByIdHolder
    extends FpcBaseProcVarType
    {
    	public CreateByIdHolder()
    	{
    	}
    	
	    public CreateByIdHolder(final Object inst, final String methodName, final Class<?> [] argTypes)
	    {
	    	super(inst, methodName, argTypes);
	    }
	    
	    public CreateByIdHolder(final TMethod meth)
	    {
	    	super(meth);
	    }
	    
	    public final TElBuiltInGOST28147SymmetricCrypto invoke(int AlgID, TSBBuiltInSymmetricCryptoMode Mode)
	    {
	    	return (TElBuiltInGOST28147SymmetricCrypto) invokeObjectFunc(new Object[]{AlgID, Mode});
	    }
    }
    
    // Dispatches to create__fpcvirtualclassmethod__ of the given class by reflection
    @SuppressWarnings("unchecked")
	public static TElBuiltInGOST28147SymmetricCrypto create(
    		Class<?> classType, 
    		int AlgID, TSBBuiltInSymmetricCryptoMode Mode)
    {
    	// Integer.TYPE makes the lookup match the primitive int parameter; AlgID is boxed when it
    	// goes into the invoke argument array.
    	CreateByIdHolder holder = new CreateByIdHolder();
    	new CreateByIdHolder(classType, "create__fpcvirtualclassmethod__",
    			new Class<?> [] {Class.class, Integer.TYPE, TSBBuiltInSymmetricCryptoMode.class}).fpcDeepCopy(holder);
    	return holder.invoke(AlgID, Mode);
    }
    
    private static final class CreateByOidHolder
    extends FpcBaseProcVarType
    {
    	public CreateByOidHolder()
    	{
    	}
    	
	    public CreateByOidHolder(final Object inst, final String methodName, final Class<?> [] argTypes)
	    {
	    	super(inst, methodName, argTypes);
	    }
	    
	    public CreateByOidHolder(final TMethod meth)
	    {
	    	super(meth);
	    }
	    
	    public final TElBuiltInGOST28147SymmetricCrypto invoke(byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode)
	    {
	    	return (TElBuiltInGOST28147SymmetricCrypto) invokeObjectFunc(new Object[]{AlgOID, Mode});
	    }
    }
    
    @SuppressWarnings("unchecked")
	public static TElBuiltInGOST28147SymmetricCrypto create(
    		Class<?> classType, 
    		byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode)
    				throws ClassNotFoundException
    {
    	CreateByOidHolder holder = new CreateByOidHolder();
    	// Class.forName("[B") names the byte[] class for the lookup, which is why this overload
    	// declares ClassNotFoundException.
    	new CreateByOidHolder(classType, "create__fpcvirtualclassmethod__",
    			new Class<?> [] {Class.class, Class.forName("[B"), TSBBuiltInSymmetricCryptoMode.class}).fpcDeepCopy(holder);
    	return holder.invoke(AlgOID, Mode);
    }
    
    private static final class CreateByModeHolder
    extends FpcBaseProcVarType
    {
    	public CreateByModeHolder()
    	{
    	}
    	
	    public CreateByModeHolder(final Object inst, final String methodName, final Class<?> [] argTypes)
	    {
	    	super(inst, methodName, argTypes);
	    }
	    
	    public CreateByModeHolder(final TMethod meth)
	    {
	    	super(meth);
	    }
	    
	    public final TElBuiltInGOST28147SymmetricCrypto invoke(TSBBuiltInSymmetricCryptoMode Mode)
	    {
	    	return (TElBuiltInGOST28147SymmetricCrypto) invokeObjectFunc(new Object[]{Mode});
	    }
    }
    
    @SuppressWarnings("unchecked")
	public static TElBuiltInGOST28147SymmetricCrypto create(
    		Class<?> classType, 
    		TSBBuiltInSymmetricCryptoMode Mode)
    {
    	CreateByModeHolder holder = new CreateByModeHolder();
    	// The lookup signature is (Class, mode) only, matching the mode-only class method.
    	new CreateByModeHolder(classType, "create__fpcvirtualclassmethod__",
    			new Class<?> [] {Class.class, TSBBuiltInSymmetricCryptoMode.class}).fpcDeepCopy(holder);
    	return holder.invoke(Mode);
    }
    
    @SuppressWarnings({"unchecked"})
    public static TElBuiltInGOST28147SymmetricCrypto create__fpcvirtualclassmethod__(
            Class<?> classType, 
            int AlgID, TSBBuiltInSymmetricCryptoMode Mode)
		throws EElSymmetricCryptoError
	{
    	TElBuiltInGOST28147SymmetricCrypto result;
    	// classType is ignored, and an unsupported id surfaces as the constructor's
    	// EElSymmetricCryptoError.
    	result = new TElBuiltInGOST28147SymmetricCrypto(AlgID, Mode);
        return result;
    }
    
    @SuppressWarnings({"unchecked"})
    public static TElBuiltInGOST28147SymmetricCrypto create__fpcvirtualclassmethod__(
            Class<?> classType, TSBBuiltInSymmetricCryptoMode Mode)
	{
    	TElBuiltInGOST28147SymmetricCrypto result;
    	// The mode-only constructor is used, so no algorithm id or OID is checked.
    	result = new TElBuiltInGOST28147SymmetricCrypto(Mode);
        return result;
    }
    
    @SuppressWarnings({"unchecked"})
    public static TElBuiltInGOST28147SymmetricCrypto create__fpcvirtualclassmethod__(
            Class<?> classType, 
            byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode)
		throws EElSymmetricCryptoError
	{
    	TElBuiltInGOST28147SymmetricCrypto result;
    	result = new TElBuiltInGOST28147SymmetricCrypto(AlgOID, Mode);
        return result;
    }
    
    @SuppressWarnings({"unused", "unchecked"})
    public static void fpc_init_typed_consts_helper()
    {
    }
    
    static
    {
    	// Runs the empty typed-constant helper once, when the class loads.
    	fpc_init_typed_consts_helper();
    }
    
    @SuppressWarnings({"unused", "unchecked"})
    protected static void getDefaultKeyAndBlockLengths(
    		Class<?> classType, int AlgID, int[] KeyLen, int[] BlockLen)
	{
    	int[] _KeyLen0 = new int[1];
    	int[] _BlockLen0 = new int[1];
    	
    	_KeyLen0[0] = KeyLen[0];
        _BlockLen0[0] = BlockLen[0];
        // Unlike the __fpcvirtualclassmethod__ variant above, this goes to
        // TElBuiltInSymmetricCrypto's static method; the values are copied through local holders
        // and back.
        TElBuiltInSymmetricCrypto.getDefaultKeyAndBlockLengths(classType, AlgID, _KeyLen0, _BlockLen0);
        KeyLen[0] = _KeyLen0[0];
        BlockLen[0] = _BlockLen0[0];
    }
        
    @SuppressWarnings({"unused", "unchecked"})
    protected static void getDefaultKeyAndBlockLengths(
    		Class<?> classType, byte[] OID, int[] KeyLen, int[] BlockLen)
    				throws ClassNotFoundException
    {
    	int[] _KeyLen0 = new int[1];
    	int[] _BlockLen0 = new int[1];
    	
    	_KeyLen0[0] = KeyLen[0];
        _BlockLen0[0] = BlockLen[0];
        // Same copy-through pattern for the OID form; the parent call can throw
        // ClassNotFoundException.
        TElBuiltInSymmetricCrypto.getDefaultKeyAndBlockLengths(classType, OID, _KeyLen0, _BlockLen0);
        KeyLen[0] = _KeyLen0[0];
        BlockLen[0] = _BlockLen0[0];
    }
    
    @SuppressWarnings({"unused", "unchecked"})
    protected static boolean isAlgorithmSupported(
    		Class<?> classType, int AlgID)
    {
    	// Delegates to the parent's static check, not to the 28707 test in this class.
    	return TElBuiltInSymmetricCrypto.isAlgorithmSupported(classType, AlgID);           
    }
    
    @SuppressWarnings({"unused", "unchecked"})
    protected static boolean isAlgorithmSupported(Class<?> classType, byte[] AlgOID)
            throws ClassNotFoundException
    {
    	// Delegates to the parent's static OID check, not to this class's GOST OID comparison.
    	return TElBuiltInSymmetricCrypto.isAlgorithmSupported(classType, AlgOID);            
    }
    
    @SuppressWarnings({"unused", "unchecked"})
    protected static boolean streamCipher(Class<?> classType)
    {
    	// Answers from TElBuiltInSymmetricCrypto; this class does not decide stream-cipher status
    	// itself.
    	return TElBuiltInSymmetricCrypto.streamCipher(classType);
    }
    
    @SuppressWarnings({"unused", "unchecked"})
    protected static boolean streamCipher__fpcvirtualclassmethod__(
    		Class<?> classType)
    {
    	// Also answers from the parent, through its __fpcvirtualclassmethod__ variant.
    	return TElBuiltInSymmetricCrypto.streamCipher__fpcvirtualclassmethod__(classType);
    }
    
    public boolean getUseKeyMeshing()
    {
    	return FUseKeyMeshing;
    }

    public void setUseKeyMeshing(boolean value)
    {
    	// The counter is not reset here, so enabling meshing in the middle of a stream counts on
    	// from FProcessedBlocks' current value.
    	FUseKeyMeshing = value;
    }
    
    
}
