/*
 * Provides a pass-through cipher that reports itself as a stream cipher with a 1-byte block and no
 * key, and copies input bytes to the output unchanged in both directions. It recognizes the
 * identifier 28682 or the identity OID, while its constructors accept any identifier or OID
 * without checking. Key material is stored without validation, and the key-expansion hooks do
 * nothing, so there is no schedule to prepare before use. The static queries and create factories
 * follow the same pairing as the other built-in ciphers: a plain method that defers to the base
 * class, and a __fpcvirtualclassmethod__ variant that holds this class's answer.
 */
package ObnoRix.Base;

public class TElBuiltInIdentitySymmetricCrypto extends TElBuiltInSymmetricCrypto {

    /**
     * Marks this class as a stream cipher, which fits the 1-byte block size set by the
     * constructors.
     */
    protected static boolean streamCipher__fpcvirtualclassmethod__(Class<?> cls) {
        return true;
    }

    /**
     * Passes cls on to the base class instead of calling the variant above directly.
     */
    protected static boolean streamCipher(Class<?> cls) {
        return
            TElBuiltInSymmetricCrypto.streamCipher(cls);
    }

    /**
     * True only for 28682; any other number gives false.
     */
    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> cls, int AlgID) {
        boolean Result = false;
        switch(AlgID) {
            case 28682:
            {
                Result = true;
            }
        }

        return Result;
    }

    protected static boolean isAlgorithmSupported(Class<?> cls, int AlgID) {
        return
            TElBuiltInSymmetricCrypto.isAlgorithmSupported(cls, AlgID);
    }

    /**
     * Compares the given bytes with the identity OID constant by content, so a different array
     * holding the same bytes still matches.
     */
    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> cls, byte[] AlgOID) {
        return SBUtils.compareContent(AlgOID, TByteArrayConst.assign_2(SBConstants.SB_OID_IDENTITY));
    }

    protected static boolean isAlgorithmSupported(Class<?> cls, byte[] AlgOID) throws ClassNotFoundException {
        return
            TElBuiltInSymmetricCrypto.isAlgorithmSupported(cls, AlgOID);
    }

    /**
     * Reports a zero key length and a zero block length for any AlgID, even though the
     * constructors set the block size to 1.
     */
    protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<?> cls, int AlgID, int[] KeyLen, int[] BlockLen) {
        KeyLen[0] = 0;
        BlockLen[0] = 0;
    }

    /**
     * Copies the values into fresh holders, lets the base class fill them, then writes the results
     * back to the caller.
     */
    protected static void getDefaultKeyAndBlockLengths(Class<?> cls, int AlgID, int[] KeyLen, int[] BlockLen) {
        int[] KeyLenRef = {KeyLen[0]};
        int[] BlockLenRef = {BlockLen[0]};
        TElBuiltInSymmetricCrypto.getDefaultKeyAndBlockLengths(cls, AlgID, KeyLenRef, BlockLenRef);
        KeyLen[0] = KeyLenRef[0];
        BlockLen[0] = BlockLenRef[0];
    }

    protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<?> cls, byte[] OID, int[] KeyLen, int[] BlockLen) {
        KeyLen[0] = 0;
        BlockLen[0] = 0;
    }

    /**
     * Same holder round trip as the numeric version, keyed by OID.
     */
    protected static void getDefaultKeyAndBlockLengths(Class<?> cls, byte[] OID, int[] KeyLen, int[] BlockLen) throws ClassNotFoundException {
        int[] KeyLenRef = {KeyLen[0]};
        int[] BlockLenRef = {BlockLen[0]};
        TElBuiltInSymmetricCrypto.getDefaultKeyAndBlockLengths(cls, OID, KeyLenRef, BlockLenRef);
        KeyLen[0] = KeyLenRef[0];
        BlockLen[0] = BlockLenRef[0];
    }

    /**
     * AlgID is ignored, so construction never fails here even for numbers that
     * isAlgorithmSupported rejects.
     */
    public TElBuiltInIdentitySymmetricCrypto(int AlgID, TSBBuiltInSymmetricCryptoMode Mode) {
        super(Mode);
        FKeySize = 0;
        FBlockSize = 1;
    }

    /**
     * The OID is ignored in the same way as AlgID in the numeric constructor.
     */
    public TElBuiltInIdentitySymmetricCrypto(byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode) {
        super(Mode);
        FKeySize = 0;
        FBlockSize = 1;
    }

    public TElBuiltInIdentitySymmetricCrypto(TSBBuiltInSymmetricCryptoMode Mode) {
        super(Mode);
        FKeySize = 0;
        FBlockSize = 1;
    }

    /**
     * Leaves FKeySize and FBlockSize as they are, unlike the other three constructors, which set 0
     * and 1.
     */
    public TElBuiltInIdentitySymmetricCrypto() { }

    public static TElBuiltInIdentitySymmetricCrypto create__fpcvirtualclassmethod__(Class<?> cls, int AlgID, TSBBuiltInSymmetricCryptoMode Mode) {
        TElBuiltInIdentitySymmetricCrypto __self__ = null;
        __self__ = new TElBuiltInIdentitySymmetricCrypto( AlgID, Mode);
        return __self__;
    }

    /**
     * Resolves the create__fpcvirtualclassmethod__ on cls that takes (Class, int, Mode) through a
     * procedure wrapper, copies it into pv and invokes it with the given arguments.
     */
    public static TElBuiltInIdentitySymmetricCrypto create(Class<?> cls, int AlgID, TSBBuiltInSymmetricCryptoMode Mode) {
        CreateByIdProc pv = new CreateByIdProc();
        new CreateByIdProc(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, Integer.TYPE, TSBBuiltInSymmetricCryptoMode.class }).fpcDeepCopy(pv);
        return pv.invoke(AlgID, Mode);
    }

    public static TElBuiltInIdentitySymmetricCrypto create__fpcvirtualclassmethod__(Class<?> cls, TSBBuiltInSymmetricCryptoMode Mode) {
        TElBuiltInIdentitySymmetricCrypto __self__ = null;
        __self__ = new TElBuiltInIdentitySymmetricCrypto(Mode);
        return __self__;
    }

    public static TElBuiltInIdentitySymmetricCrypto create(Class<?> cls, TSBBuiltInSymmetricCryptoMode Mode) {
        CreateByModeProc pv = new CreateByModeProc();
        new CreateByModeProc(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, TSBBuiltInSymmetricCryptoMode.class }).fpcDeepCopy(pv);
        return pv.invoke(Mode);
    }

    public static TElBuiltInIdentitySymmetricCrypto create__fpcvirtualclassmethod__(Class<?> cls, byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode) {
        TElBuiltInIdentitySymmetricCrypto __self__ = null;
        __self__ = new TElBuiltInIdentitySymmetricCrypto( AlgOID, Mode);
        return __self__;
    }

    public static TElBuiltInIdentitySymmetricCrypto create(Class<?> cls, byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode) throws ClassNotFoundException {
        CreateByOidProc pv = new CreateByOidProc();
        // Class.forName("[B") names the byte[] parameter type for the reflective lookup.
        new CreateByOidProc(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, Class.forName("[B"), TSBBuiltInSymmetricCryptoMode.class }).fpcDeepCopy(pv);
        return pv.invoke(AlgOID, Mode);
    }

    /**
     * Empty because the identity transform has no key schedule.
     */
    protected void expandKeyForEncryption() { }

    protected void expandKeyForDecryption() { }

    /**
     * Stores the material directly without calling the base method, so no IV or key length is
     * checked; a null or any-length key is accepted.
     */
    public void setKeyMaterial(TElCustomCryptoKey Material) {
        FKeyMaterial = Material;
    }

    /**
     * Copies Size bytes from Buffer starting at Index into OutBuffer[0] starting at OutIndex; with
     * Index 4, OutIndex 0 and Size 3, Buffer[4..6] lands in OutBuffer[0][0..2].
     */
    protected void encryptStreamBlock(byte[] Buffer, int Index, byte[][] OutBuffer, int OutIndex, int Size) {
        SBUtils.sbMove(Buffer, Index, OutBuffer[0], OutIndex, Size);
    }

    /**
     * Identical to encryptStreamBlock, since undoing the identity transform is the same copy.
     */
    protected void decryptStreamBlock(byte[] Buffer, int Index, byte[][] OutBuffer, int OutIndex, int Size) {
        SBUtils.sbMove(Buffer, Index, OutBuffer[0], OutIndex, Size);
    }

    static {
        // Calls the typed-constant initializer, which is empty in this class.
        fpc_init_typed_consts_helper();
    }

    private static final class CreateByIdProc extends org.freepascal.rtl.FpcBaseProcVarType {

        public CreateByIdProc() {}

        public CreateByIdProc(java.lang.Object inst, java.lang.String methodName, java.lang.Class[] argTypes) {
            super(inst, methodName, argTypes);
        }

        public CreateByIdProc(org.freepascal.rtl.TMethod meth) {
            super(meth);
        }

        /**
         * Boxes AlgID and Mode into an Object array for the bound method and casts the result to
         * this cipher type.
         */
        public final TElBuiltInIdentitySymmetricCrypto invoke(int AlgID, TSBBuiltInSymmetricCryptoMode Mode) {
            TElBuiltInIdentitySymmetricCrypto result = (TElBuiltInIdentitySymmetricCrypto)invokeObjectFunc(new java.lang.Object[] { AlgID, Mode });
            return result;
        }

    }

    private static final class CreateByModeProc extends org.freepascal.rtl.FpcBaseProcVarType {

        public CreateByModeProc() {}

        public CreateByModeProc(java.lang.Object inst, java.lang.String methodName, java.lang.Class[] argTypes) {
            super(inst, methodName, argTypes);
        }

        public CreateByModeProc(org.freepascal.rtl.TMethod meth) {
            super(meth);
        }

        public final TElBuiltInIdentitySymmetricCrypto invoke(TSBBuiltInSymmetricCryptoMode Mode) {
            TElBuiltInIdentitySymmetricCrypto result = (TElBuiltInIdentitySymmetricCrypto)invokeObjectFunc(new java.lang.Object[] { Mode });
            return result;
        }

    }

    private static final class CreateByOidProc extends org.freepascal.rtl.FpcBaseProcVarType {

        public CreateByOidProc() {}

        public CreateByOidProc(java.lang.Object inst, java.lang.String methodName, java.lang.Class[] argTypes) {
            super(inst, methodName, argTypes);
        }

        public CreateByOidProc(org.freepascal.rtl.TMethod meth) {
            super(meth);
        }

        public final TElBuiltInIdentitySymmetricCrypto invoke(byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode) {
            TElBuiltInIdentitySymmetricCrypto result = (TElBuiltInIdentitySymmetricCrypto)invokeObjectFunc(new java.lang.Object[] { AlgOID, Mode });
            return result;
        }

    }

    /**
     * Has an empty body; it is the target of the static initializer.
     */
    public static void fpc_init_typed_consts_helper() {}

}
